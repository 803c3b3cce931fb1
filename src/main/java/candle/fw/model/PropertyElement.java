package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.util.FailedOperationException;

import com.objectspace.jgl.Queue;

import java.util.BitSet;

/**  
 * The <code>PropertyElement</code> class represents a subset of PBased which 
 * is a <b>Name/Value</b> pair that supports easy cloning and efficient pooling
 * for maximum performance and efficient memory management
 * 
 * @see candle.fw.model.PBased
 * @see candle.fw.model.PropertySet
 * @see java.io.Serializable
 * @see java.lang.Cloneable#Cloneable()
 * @see java.lang.Object#Object()
 */
public class PropertyElement implements Model
{
	public	static final String	copyright			= FW_Globals.IBMCopyright;

	/**
	 * The <code>Attributes</code> defines a set of constants (to index into a 
	 * <code>BitSet</code>) to be used by the <code>getAttributes()</code>, 
	 * <code>setAttribute()</code>, <code>setAttributes()</code> and 
	 * <code>hasAttribute()</code> methods.
	 *
	 */
	public static interface Attributes
	{
		/**
		 * Identifies a transient (as opposed to persistent) PropertyElement
		 */
		public	static	final		int			TRANSIENT			= 0;
		
		/**
		 * Identifies a private PropertyElement
		 */
		public	static	final		int			PRIVATE				= 1;
		
		/**
		 * Identifies an immutable PropertyElement
		 */
		public	static	final		int			IMMUTABLE			= 2;
		
		/**
		 * Identifies a PropertyElement that cannot be removed from its instance
		 *  (but can have its value changed)
		 */
		public	static	final		int			NOT_REMOVEABLE		= 3;
		
		/**
		 * Identifies a PropertyElement that is not observable
		 */
		public	static	final		int			NOT_OBSERVABLE		= 4;
		
		/**
		 * Identifies a PropertyElement value that is the default
		 */
		public	static	final		int			DEFAULT_VALUE		= 5;
		
		/**
		 * Identifies that this PropertyElement's value has not been changed/accessed since 
		 *  its owning PBased instance was originally loaded
		 */
		public	static	final		int			PERSISTENT			= 6;
		
		/**
		 * Identifies that this PropertyElement's value has been changed/accessed since 
		 *  its owning PBased instance was originally loaded
		 */
		public	static	final		int			UNCOMMITTED			= 7;
		
		/**
		 * Identifies that this PropertyElement has not been "reverse engineered"
		 */
		public	static	final		int			UNRESOLVED			= 8;
		
		public	static	final		int			RESERVED9			= 9;
		public	static	final		int			RESERVED10			= 10;
		public	static	final		int			RESERVED11			= 11;
		public	static	final		int			RESERVED12			= 12;
		public	static	final		int			RESERVED13			= 13;
		public	static	final		int			RESERVED14			= 14;
		public	static	final		int			RESERVED15			= 15;
		
		public	static	final		int			USER16				= 16;
		public	static	final		int			USER17				= 17;
		public	static	final		int			USER18				= 18;
		public	static	final		int			USER19				= 19;
		public	static	final		int			USER20				= 20;
		public	static	final		int			USER21				= 21;
		public	static	final		int			USER22				= 22;
		public	static	final		int			USER23				= 23;
		public	static	final		int			USER24				= 24;
		public	static	final		int			USER25				= 25;
		public	static	final		int			USER26				= 26;
		public	static	final		int			USER27				= 27;
		public	static	final		int			USER28				= 28;
		public	static	final		int			USER29				= 29;
		public	static	final		int			USER30				= 30;
		public	static	final		int			USER31				= 31;
	}

// Object pooling section
	private static int OBJECT_POOL_MAX_SIZE = 10;
	/**
	 * The pool is a shared static queue, taken from and given back to by requests of several
	 * threads (so under the class's lock), and it holds at most OBJECT_POOL_MAX_SIZE recycled
	 * instances.
	 */
	private static Queue objectPool = new Queue();
	
	public static synchronized PropertyElement make(String name,Object value)
	{
		PropertyElement	propertyElement		= null;
		
		if ((name == null) || (value == null))
		{
			throw new NullPointerException();
		}
		
		if (objectPool.size() > 0)
		{
			// See if there's one you can use...
			try
			{
				// A pooled instance keeps its cleared BitSet from before, so make(name,value) can
				// hand back an element with an empty but non-null attributes set. A fresh element
				// has null attributes instead.
				propertyElement	= (PropertyElement)objectPool.pop(); 
				propertyElement.setName(name);
				propertyElement.setValue(value);
			}
			catch (Exception exception)
			{
				propertyElement	= new PropertyElement(name,value);
			}
		}
		else
		{
			propertyElement	= new PropertyElement(name,value);
		}

		return(propertyElement);
	}
	
	public static synchronized PropertyElement make(String name,Object value,BitSet attributes)
	{
		PropertyElement	propertyElement		= make(name,value);
		// This replaces whatever attribute set a pooled instance carried.
		propertyElement.setAttributes(attributes);
		return(propertyElement);
	}

	private String		name;
	private Object		value;
	private BitSet		attributes;
	private transient int			hashValue;
	private static final long serialVersionUID = 262144L;

	/**
	 * PropertyElement's constructor that creates a property element via the 
	 * specified name and value
	 *
	 * @param name <code>String</code> identifying the name of this PropertyElement
	 * @param value the <code>Object</code> to be associated with the 
	 *        specified name
	 *
	 * @exception java.lang.NullPointerException thrown if the specified name
	 *            or value is null
	 */
	public PropertyElement(String name,Object value)
	{
		// do this check early on since it's a possible point of failure
		if ((name == null) || (value == null))
		{
			throw new NullPointerException();
		}

		this.name			= name;
		this.value		= value;
	}

	/**
	 * PropertyElement's constructor that creates a property element via the 
	 * specified name and value and attributes
	 *
	 * @param name <code>String</code> identifying the name of this PropertyElement
	 * @param value the <code>Object</code> to be associated with the 
	 *        specified name
	 * @param attributes the <code>BitSet</code> to be associated with this 
	 *        PropertyElement
	 *
	 * @exception java.lang.NullPointerException thrown if the specified name
	 *            or value is null
	 */
	public PropertyElement(String name,Object value,BitSet attributes)
	{
		// do this check early on since it's a possible point of failure
		if ((name == null) || (value == null))
		{
			throw new NullPointerException();
		}

		this.name			= name;
		this.value			= value;
		this.attributes	= attributes;
	}

	public PropertyElement(PropertyElement o)
	{
		// do this check early on since it's a possible point of failure
		if (o == null)
		{
			throw new NullPointerException();
		}
		
		copy(o,true);
	}
	
	public PropertyElement(PropertyElement other,boolean deep)
	{
		// do this check early on since it's a possible point of failure
		if (other == null)
		{
			throw new NullPointerException();
		}
		
		copy(other,deep);
	}

	/**
	 * Accessor method to allow the calling class to retrieve the current name that
	 * its instance has
	 * 
	 * @return name <code>String</code> identifying the name of this PropertyElement
	 *
	 * @see java.lang.String
	 */
	public String getName()
	{
		return(name);
	}
	
	void setName(String newName)
	{
		if (newName != null)
		{
			name = newName;
			// Resetting the cached hash to zero makes hashCode recompute it from the new name.
			hashValue=0;
		}
		else
		{
			throw new NullPointerException();
		}
	}

	public Object getValue()
	{
		return(value);
	}
	
	public void setValue(Object newValue)
	{
		if (newValue != null)
		{
			value = newValue;
		}
		else
		{
			throw new NullPointerException();
		}
	}

	/**
	 * Accessor method to allow the calling class to retrieve the current attributes
	 *  that its instance has
	 * 
	 * @return name <code>BitSet</code> identifying the attributes of this PropertyElement
	 *
	 * @see java.util.BitSet
	 */
	public BitSet getAttributes()
	{
		return(attributes);
	}
	
	public boolean hasAttribute(int attribute)
	{
		boolean	result	= false;
		
		if (attributes != null)
		{
			try
			{
				// hasAttribute answers false rather than throwing when there are no attributes,
				// and an index that BitSet rejects also gives false.
				result	= attributes.get(attribute);
			}
			catch (IndexOutOfBoundsException exception)
			{
				result	= false;
			}
		}

		return(result);
	}
	
	public void setAttributes(BitSet newAttributes)
	{
		attributes = newAttributes;
	}
	
	/**
	 * Sets an attribute for this property element
	 *
	 * @param attribute <code>int</code> identifying the value of the attribute to 
	 *        be set
	 *    
     * @see	java.util.BitSet#set(int)
	 */
	public void setAttribute(int attribute)
	{
		if (attributes == null)
		{
			attributes	= new BitSet();
		}
		attributes.set(attribute);
	}
	
	/**
	 * Removes/Clears an attribute from this property element
	 *
	 * @param attribute <code>int</code> identifying the value of the attribute to 
	 *        be removed
	 *    
     * @see	java.util.BitSet#clear(int)
	 */
	public void removeAttribute(int attribute)
	{
		if (attributes != null)
		{
			attributes.clear(attribute);
		}
	}
	
	/**
	 * Equality and hashing use only the name, so two elements with the same name but different
	 * values are equal.
	 */
	public boolean equals(Object obj)
	{
		if (this==obj)
			return true;
		if (obj==null || this.getClass()!=obj.getClass())
			return false;
		if (name.equals(((PropertyElement)obj).name))
			return true;
		else
			return false;
	}
	
	public Object clone() throws CloneNotSupportedException
	{
		Object		cloneVersion		= null;
		
		try
		{
			cloneVersion	= cloneShallow();
		}
		catch (Exception exception)
		{
			cloneVersion	= null;
		}
		
		return(cloneVersion);
	}
	
	public Object cloneShallow() throws CloneNotSupportedException
	{
		PropertyElement		cloneVersion		= null;
		
		try
		{
			cloneVersion	= new PropertyElement(this,false);
		}
		catch (Exception exception)
		{
			cloneVersion	= null;
		}
		
		return(cloneVersion);
	}
	
	public Object cloneDeep() throws CloneNotSupportedException
	{
		PropertyElement		cloneVersion		= null;
		
		try
		{
			cloneVersion	= new PropertyElement(this,true);
		}
		catch (Exception exception)
		{
			cloneVersion	= null;
		}
		
		return(cloneVersion);
	}

	public void copy(PropertyElement other,boolean deep) 
	{
		if (other == null)
		{
			throw new NullPointerException();
		}
		
		// do we need to deep copy?
		if (deep)
		{
			// For a deep copy, the fields are taken from a deep clone of other, so this instance
			// does not share the source's value and attributes objects. If the clone returns null,
			// the copy fails.
			PropertyElement otherCopy = (PropertyElement)ObjectCloneHelper.cloneDeep(other);
			if (otherCopy != null)
			{
				other = otherCopy;
			}
			else
			{
				throw new FailedOperationException();
			}
		}

		this.name		= other.name;
		this.hashValue	= 0;
		this.value		= other.value;
		// On a shallow copy the BitSet is shared, so later changes to the attributes through
		// either element affect both.
		this.attributes	= other.attributes;
	}
	
	public int hashCode() 
	{
		// Zero means "not yet computed". A name whose hash is really 0 is simply recomputed on
		// every call.
		if (hashValue == 0) // lazy initialization
		{
			hashValue=name.hashCode();
		}
		return hashValue;
	}
	
	public String toString()
	{
		return(name);
	}
	
	// recycling method
	public static synchronized void release(PropertyElement other)
	{
		if (other == null)
		{
			throw new IllegalArgumentException("specified argument is null");
		}
		
		// Once the pool is full, a released element is not kept.
		if (objectPool.size() < OBJECT_POOL_MAX_SIZE)
		{
			// Recycled elements are blanked with a non-null placeholder value, which keeps the
			// rule that value is never null.
			other.name						= "";
			other.value                 	= void.class; 		// any default object
			if (other.attributes != null)
			{
				// The BitSet is cleared in place, so any other element that still shares it after
				// a shallow copy loses its attributes too.
				other.attributes.clear();  // turn off all bits
			}
			other.hashValue					= 0;
			objectPool.push(other);
		}
	}

	/**
	 * This constructor leaves name and value null. Such an element fails in equals and hashCode
	 * until its fields are set.
	 */
	private PropertyElement()
	{
	}

}
