package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedValue;
import candle.kjr.util.Typed;

import com.objectspace.jgl.UnaryPredicate;

import java.util.BitSet;
import java.util.Enumeration;
import java.util.EventListener;

/**
 * Property based model
 */
public class PBasedModel implements MutablePBased, Model, NamedValue, Typed, FactoryBased {
	public static final String copyright = 
		FW_Globals.IBMCopyright;

		
	/** Operation codes passed to notifyListeners.
	 */
	private interface Operation {
		static final int ADD_PROPERTY    = 0;
		static final int CHANGE_PROPERTY = 1;
		static final int REMOVE_PROPERTY = 2;
	}


	/** Attributes
	 */
	private static BitSet INVARIANTS = null;

	//=========================== data =======================================

	/** object listener management.
	 */
	transient protected PBasedListenerDispatcher listeners;	

	/** property set. */
	private PropertySet properties;

	/** auxilliary for hashCode();
	 */
	private transient int hashValue;
	//=========================== data end ===================================
	
	private static final long serialVersionUID = 262144L;

	/** New PBasedModel.
	 *  @param id the model id
	 *  @param name the model name
	 *  @param type the model type
	 */
	public PBasedModel(Object id, String name, String type) {
		if (id == null || name == null || type == null)
			throw new NullPointerException();

		// Id and name are stored with the INVARIANTS attributes, while the type goes through plain
		// putProperty and gets none; listeners are still null here, so construction fires no
		// events.
		properties = new PropertySet();
		properties.putPropertyElement(
			new PropertyElement ("-1020", id, INVARIANTS));
		properties.putPropertyElement(
			new PropertyElement ("-1021", name, INVARIANTS));
		properties.putProperty("-1022", type);
		// The default object type comes from the name, not from the type argument.
		setDefaultObjectType(properties, name);
	}
	
    /** New PBasedModel
     *  @param id the model id
     *  @param name the model name
     */
    public PBasedModel(Object id, String name) {
        if(id==null || name==null)
            throw new NullPointerException();
            
        properties = new PropertySet();
        properties.putPropertyElement(
            new PropertyElement ("-1020", id, INVARIANTS));
        properties.putPropertyElement(
            new PropertyElement ("-1021",name, INVARIANTS));
        setDefaultObjectType(properties,name);	
    }
    
	/**
	 * Pbased model for a given display name.
	 *
	 */
	public PBasedModel(String name) {
		if(name==null)
			throw new NullPointerException();
            
		properties = new PropertySet();
		// With no id supplied, the class name plus identity hash of this instance serves as the
		// id; it is built directly so that neither the overriding toString nor hashCode is
		// reached during construction.
		properties.putPropertyElement(
			new PropertyElement ("-1020", getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this)), INVARIANTS));
		properties.putPropertyElement(
			new PropertyElement ("-1021",name, INVARIANTS));
		setDefaultObjectType(properties,name);
	}
	
	public PBasedModel() {
		properties = new PropertySet();
		properties.putPropertyElement(
			new PropertyElement ("-1020", getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this)), INVARIANTS));
		properties.putPropertyElement(
			new PropertyElement ("-1021",getClass().getName(), INVARIANTS));
		setDefaultObjectType(properties,getClass().getName());
	}
	
	/**
	 * Store the unqualified part of the given name as the object type.
	 */
	private void setDefaultObjectType(PropertySet propertySet, String objectType) {
		// Only the text after the last dot is kept, so "a.b.Model" becomes "Model"; a name without
		// a dot is kept whole.
		String txt = objectType;
		int index = objectType.lastIndexOf(".");
		if(index>=0)
			txt = objectType.substring(index+1);
		propertySet.putPropertyElement(
			new PropertyElement ("-1021A", txt,	INVARIANTS));
	}

	static {
		// The static block runs before any constructor, so every element built with INVARIANTS
		// carries bits 3 and 4.
		INVARIANTS = new BitSet();
		INVARIANTS.set(3);
		INVARIANTS.set(4);
	}

	//========================================================================
	/** Copy Constructor.
	 */
	public PBasedModel(PBasedModel source) {
		// The copy constructors leave properties null when the source has none, and they copy no
		// listeners or cached hash.
		copy(source, true);
	}
	/** Copy Constructor.
	 */
	public PBasedModel(PBasedModel source, boolean deep) {
		copy(source, deep);
	}

	//========================================================================
	/** From Model.
	 *
	 * @param special contains special initialization properties
	 */
	public Object initialize(MutablePBased special) 	throws InvalidObjException {
		if(special == null) {
			throw new IllegalArgumentException();
		}
        // This adopts the given set itself and does not copy it, so later changes to special's
        // properties show in this model; setProperties rejects anything that is not a PropertySet.
        setProperties(special.getProperties());
		return this;
	}
	/** From Model.
	 */
	public void dumpModel(String headline) {
	}

	//========================================================================
	/** Get a property by key.
	 */
	public Object getProperty(String key) {
		return properties.getProperty(key);
	}
	/** Get a property by key.
	 */
	public Object getProperty(String key, Object dflt) {
		return properties.getProperty(key, dflt);
	}
	/** Get a property by key.
	 */
	public Object getProperty(String key, Object dflt, boolean ignoreOveriding) {
		return properties.getProperty(key, dflt, ignoreOveriding);
	}
	/** Get the interal property set.
	 */
	public PBased getProperties() {
		return properties;
	}
	/** Get the interal overriding property set (may be null).
	 *
	 * @return null if no properties are set
	 */
	public PBased getOverridingProperties() {
		PBased ps = getProperties();
		if(ps!=null) {
			return ps.getOverridingProperties();
		}
		return null;
	}
	/** Get PropertyEntry by key.
	 */
	public PropertyElement getPropertyElement(String key) {
		return properties.getPropertyElement(key);
	}
	/** Set the internal property set.
	 */
	public void setProperties(PBased ps) {
		if (ps == null)
			throw new NullPointerException();
		if (!(ps instanceof PropertySet))
			throw new IllegalArgumentException();
		// Listeners stay registered across the swap and are not told about the replaced
		// properties.
		this.properties = (PropertySet)ps;
	}
	/** Set the overriding properties.
	 *
     * @param ps property set
	 */
	public void setOverridingProperties(PBased ps) {
		PBased po = getProperties();
        // Nothing happens when the current set is not mutable.
        if(po instanceof MutablePBased)
		    ((MutablePBased)po).setOverridingProperties(ps);
	}
	/** Put a property.
	 */
	public Object putProperty(String key, Object value) {
		Object old = properties.putProperty(key, value);
		notifyForAddChange(old, key, value, false);
		return old;
	}

	/** Put a boolean property.
	 */
	public Object putProperty(String key, boolean value) {
		return putProperty(key, value?Boolean.TRUE:Boolean.FALSE);
	}
	/** Put a boolean property.
	 */
	public Object putProperty(String key, boolean value, boolean ignoreOveriding) {
		return putProperty(key, value?Boolean.TRUE:Boolean.FALSE, ignoreOveriding);
	}
	/** Put a character property.
	 */
	public Object putProperty(String key, char value) {
		return putProperty(key, new Character(value));
	}
	/** Put a character property.
	 */
	public Object putProperty(String key, char value, boolean ignoreOveriding) {
		return putProperty(key, new Character(value), ignoreOveriding);
	}
	/** Put a byte property.
	 */
	public Object putProperty(String key, byte value) {
		return putProperty(key, new Byte(value));
	}
	/** Put a byte property.
	 */
	public Object putProperty(String key, byte value, boolean ignoreOveriding) {
		return putProperty(key, new Byte(value), ignoreOveriding);
	}
	/** Put a short property.
	 */
	public Object putProperty(String key, short value) {
		return putProperty(key, new Short(value));
	}
	/** Put a short property.
	 */
	public Object putProperty(String key, short value, boolean ignoreOveriding) {
		return putProperty(key, new Short(value), ignoreOveriding);
	}
	/** Put a integer property.
	 */
	public Object putProperty(String key, int value) {
		return putProperty(key, new Integer(value));
	}
	/** Put a integer property.
	 */
	public Object putProperty(String key, int value, boolean ignoreOveriding) {
		return putProperty(key, new Integer(value), ignoreOveriding);
	}
	/** Put a long property.
	 */
	public Object putProperty(String key, long value) {
		return putProperty(key, new Long(value));
	}
	/** Put a long property.
	 */
	public Object putProperty(String key, long value, boolean ignoreOveriding) {
		return putProperty(key, new Long(value), ignoreOveriding);
	}
	/** Put a float property.
	 */
	public Object putProperty(String key, float value) {
		return putProperty(key, new Float(value));
	}
	/** Put a float property.
	 */
	public Object putProperty(String key, float value, boolean ignoreOveriding) {
		return putProperty(key, new Float(value), ignoreOveriding);
	}
	/** Put a double property.
	 */
	public Object putProperty(String key, double value) {
		return putProperty(key, new Double(value));
	}
	/** Put a double property.
	 */
	public Object putProperty(String key, double value, boolean ignoreOveriding) {
		return putProperty(key, new Double(value), ignoreOveriding);
	}
	/** Put a property element.
	 */
	public PropertyElement putPropertyElement(PropertyElement pe) {
		// Elements put directly also bypass listener notification.
		return properties.putPropertyElement(pe);
	}
	/** Get a property by key.
	 */
	public Object getProperty(String key, boolean ignoreOveriding) {
		return properties.getProperty(key, ignoreOveriding);
	}

	/** Put a property.
	 */
	public Object putProperty(String key, Object value, boolean ignoreOveriding) {
		Object old = properties.putProperty(key, value, ignoreOveriding);
		notifyForAddChange(old, key, value, ignoreOveriding);
		return old;
	}
	/** Check for attribute by key.
	 */
	public boolean propertyHasAttribute(String key, int attribute) {
		return properties.propertyHasAttribute(key, attribute);
	}
	/** Set the property attributes.
	 */
	public void setPropertyAttributes(String key, BitSet attr) {
		properties.setPropertyAttributes(key, attr);
	}
	/** Add am attribute to a property.
	 */
	public void setPropertyAttribute(String key, int attr) {
		properties.setPropertyAttribute(key, attr);
	}
	/** Remove an attribute from a a property.
	 */
	public void removePropertyAttribute(String key, int attr) {
		properties.removePropertyAttribute(key, attr);
	}
	/** Reset all property bits to false.
	 */
	public void resetPropertyAttributes(String key) {
		properties.resetPropertyAttributes(key);
	}
	/** Remove a property by key.
	 */
	public void removeProperty(String key) {
		PropertyElement pe = getPropertyElement(key);
		if(pe!=null) {
			properties.removeProperty(key);
			// The element is looked up before removal because its attribute bits and value are
			// gone from the set afterwards; the event carries the removed value.
			if(!pe.hasAttribute(4)) {
				notifyListeners(Operation.REMOVE_PROPERTY, key, pe.getValue(), false);
			}
		}
	}
	/** Get the real value of a property.
	 * @param key key
	 * @return the resolved value
	 */
	public Object getValue(String key) {
		return getValue(key, true);
	}
	/** Get the real value of a property.
	 * @param key key
	 * @return the resolved value
	 */
	public Object getValue(String key, boolean resolve) {
		return properties.getValue(key, resolve);
	}
	/** Put an directly value to a property.<BR>
	 * This will also resolve property indirection. 
	 * @param key key
	 * @param value the new value
	 * @return the previous value
	 */
	public Object putValue(String key, Object value) {
		// putValue writes straight to the property set and, unlike putProperty, sends no
		// notification.
		return properties.putValue(key, value);
	}
	/** Get the class of the value.<BR> 
	 * This will also resolve property indirection. 
	 * @param key key
	 * @return the resolved class
	 */
	public Class getType(String key) {
		return properties.getType(key);
	}
	/** Get type of the related object.
	 *
	 * @return class name
	 */
	public String getType() {
		// Prefer the short type name, fall back to the full name.
		String tip = (String)properties.getProperty("-1021A");
		// Models built without the short type key fall back to the full name.
		if (tip == null) {
			tip = (String)properties.getProperty("-1021");
		}
		return tip;
	}

	/** Return number of properties
	 * @return number
	 */
	public int propertyCount() {
		return properties.size();
	}
	/** Return if a property is stored by key.
	 */
	public boolean containsProperty(String key) {
		return properties.containsProperty(key);
	}
	/**
	 * Returns an enumeration of the properties names in this table.
	 * @return an enumeration of the properties names in this table
	 * @see Enumeration
	 */
	public Enumeration propertyNames() {
		return properties.propertyNames();
	}
	/**
	 * Returns an enumeration of the display names in this table.
	 * @return an enumeration of the display names in this table
	 * @see Enumeration
	 */
	public Enumeration propertyDisplayNames() {
		return properties.propertyDisplayNames();
	}
	/**
     * Return a enumeration of property elements.
	 * @return enumeration of property elements
	 * @see Enumeration
	 */
	public Enumeration propertyElements() {
		return properties.propertyElements();
	}
	
	//========================================================================
	/** AbstractObject listener management.
	 * @param l object listener
	 */
	public void addPBasedListener(Listener l) {
		// The dispatcher is created lazily on the first listener; it is transient, so a
		// deserialized model has no listeners until one is added again.
		if(listeners==null)
			listeners = new PBasedListenerDispatcher();
		listeners.addListener(l);
	}
	/** AbstractObject listener management.
	 * @param l object listener
	 * @param context to be passed to listener on callback
	 */
	public void addPBasedListener(Listener l, Object context) {
		if(listeners==null)
			listeners = new PBasedListenerDispatcher();
		listeners.addListener(l, context);
	}
	/** AbstractObject listener management.
	 * @param l object listener
	 * @param p event predicate
	 */
	public void addPBasedListener(Listener l, UnaryPredicate p) {
		if(listeners==null)
			listeners = new PBasedListenerDispatcher();
		listeners.addListener(l, p);
	}
	/** AbstractObject listener management.
	 * @param l object listener
	 * @param context to be passed to listener on callback
	 * @param p event predicate
	 */
	public void addPBasedListener(Listener l, Object context, UnaryPredicate p) {
		if(listeners==null)
			listeners = new PBasedListenerDispatcher();
		listeners.addListener(l, context, p);
	}
	/** AbstractObject listener management.
	 * @param l object listener
	 */
	public void removePBasedListener(Listener l) {
		if(listeners!=null)
			listeners.removeListener(l);
	}
	/** Suspend listeners notification.
	 */
	public void suspendListenerNotification() {
		// Suspend and resume do nothing when no listener has been added yet.
		if(listeners!=null)
			listeners.suspend();
	}
	/** Resume listeners notification.
	 */
	public void resumeListenerNotification() {
		if(listeners!=null)
			listeners.resume();
	}
	
	//========================================================================
	/** Clone the object.
	 *
	 * @return the cloned object
	 */
	public Object clone() {
		Object ret = null;
		// Any failure during cloning is swallowed, so callers must expect null instead of an
		// exception.
		try {
			ret = cloneShallow();
		} catch (Exception x) {}               
		return ret;
	}
	/** Clone the object shallowly.
	 *
	 * @return the cloned object
	 */
	public Object cloneShallow() throws CloneNotSupportedException {
		PBasedModel ret = null;
		try {
			ret = new PBasedModel(this, false);
		} catch (Exception x) {}               
		return ret;
	}
	/** Clone the object deeply.
	 *
	 * @return the cloned object
	 */
	public Object cloneDeep() throws CloneNotSupportedException {
		PBasedModel ret = null;
		try {
			ret = new PBasedModel(this, true);
		} catch (Exception x) {}               
		return ret;
	}
	
	//========================================================================
	/** Copy the object.
	 */
	public void copy(PBasedModel source, boolean cloneall) {
		if(source==null)
			throw new NullPointerException();

		if(source.getProperties()!=null) {
	    	if(cloneall) {
				properties = (PropertySet)ObjectCloneHelper.cloneDeep(source.getProperties());
	    	}
        	else {
	    		properties = (PropertySet)ObjectCloneHelper.cloneShallow(source.getProperties());
	    	}
	    	// A null result from the clone helper is turned into a FailedOperationException so the
	    	// model is never left without its properties after a copy.
	    	if(properties==null)
				throw new FailedOperationException();
		}
	}
	
	//================================== debug ================================
	/** Dump the contents.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		// The header uses hashCode, which fills the hash cache as a side effect.
		buf.append(getClass().getName() + "@" + Integer.toHexString(hashCode()) + "\n");
		buf.append(properties.toString());
		return buf.toString();
	}

	//==============================object====================================
	/** Compare models by class id and name.
	 * @param other the object to be compared to
	 * @return true if the models are equivalent, false otherwise
	 */
	public boolean equals(Object other) {
		if(this == other)
			return true;
		// Requiring the exact same class keeps equals symmetric between this class and its
		// subclasses.
		if(other == null || getClass() != other.getClass())
		       return false;
		   	   
		PBasedModel that = (PBasedModel)other;
		// equals compares only the "-1020" and "-1021" values and assumes the other model has
		// both; a model whose "-1020" was removed makes this call throw NullPointerException.
		Object name_obj = that.getProperty("-1020");
		if(!name_obj.equals(getProperty("-1020")))
			return false;
		name_obj = that.getProperty("-1021");
		if(!name_obj.equals(getProperty("-1021")))
			return false;
		return true;
	}

	/** Compute the hashCode of the object.
	 * Properties are NOT included in the hash computation,
	 * which is ONLY based on the PBaseds ClassId and Name.
	 *
	 * @return integer hash value.
	 */
	public int hashCode() {
		// The hash is cached in a transient field and zero means not yet computed, so a model
		// whose key text hashes to zero recomputes every call; after deserialization it starts
		// again from zero and is rebuilt on first use.
		if(hashValue!=0)
			return hashValue;
		   
		// Get the ID String
		String info = null;
		Object obj = null;
       
		if((obj=getProperty("-1020"))!=null) {
			info = obj.toString();
		}
		// If "-1020" is missing but "-1021" is present, info is null here and the concatenation
		// yields text starting with "null", which is still hashed.
		if((obj=getProperty("-1021"))!=null) {
			info += obj.toString();
		}
		if(info!=null && info.length()>0) {
			int i = 0;
			char chars[] = info.toCharArray();
			// Each character folds into the running value as h = 37 * h + c, overflowing silently;
			// for "ab" this gives 37 * 97 + 98 = 3687.
			for (int len2 = info.length(); len2 > 0; len2--)
				hashValue = 37 * hashValue + chars[i++];
		}
		return hashValue;
	}
	
	//===================PUBLIC INTERFACE to allow notification==================
	/** Interface which should be supported by all
	 * entities besed on this model actually providing
	 * the object related services.
	 */
	public interface Notifier extends BaseNotifier {
		void addPBasedListener(Listener l);
		void addPBasedListener(Listener l, Object context);
		void addPBasedListener(Listener l, UnaryPredicate p);
		void addPBasedListener(Listener l, Object context,
				UnaryPredicate p);
		void removePBasedListener(Listener l);
	}
	/** Public listener interface.
	 */
	public static interface Listener extends EventListener {
	   	public void propertyChanged(PBasedEvent e);
	   	public void propertyAdded(PBasedEvent e);
	   	public void propertyRemoved(PBasedEvent e);
	}
	
	//========================= private ======================================
	/** Notify the listeners.
	 */
	private void notifyForAddChange(Object old, String key, Object value, 
		boolean ignoreOverriding) {
		if(listeners==null || listeners.listenerCount()<=0)
			return;
			
		// Properties carrying attribute 4 are reported only when the overriding layer is being
		// bypassed; attribute 4 is one of the two bits in INVARIANTS, so the id, name and short
		// type set by the constructors are normally silent.
		if(ignoreOverriding || !propertyHasAttribute(key, 4)) {
			// An add reports the new value, while a change reports the previous one, so listeners
			// receive the old value on change events.
			Object obj = (old==null)?value:old;
			// A key whose previous value was null is reported as an add rather than a change.
			int oper = (old==null)?Operation.ADD_PROPERTY:Operation.CHANGE_PROPERTY;
			notifyListeners(oper, key, obj, ignoreOverriding);
		}
	}
	/** Notify the listeners.
	 * @param operation an operation such as Operation.ADD_PROPERTY,
	 * or Operation.CHANGE_PROPERTY, etc.
	 * @param key property key
	 * @param value property value
	 * @param ignoreOverriding passed on to the listeners in the event
	 */
	private void notifyListeners(int operation, 
		String key, Object value, boolean ignoreOverriding) {
		if(listeners==null || listeners.listenerCount()<=0)
			return;

		// Each notification gets a fresh three-entry set holding the key, the value and the
		// ignoreOverriding flag under fixed keys that listeners read back from the event.
		PropertySet ps = new PropertySet(3);
		ps.putProperty("-15030", key);
		ps.putProperty("-15040", value);
		ps.putProperty("-15045", ignoreOverriding);
		PBasedEvent e = new PBasedEvent(this, ps);
		// Operation codes other than the three known ones send no event.
		switch(operation) {
			case Operation.ADD_PROPERTY:
				listeners.propertyAdded(e);
				break;
			case Operation.CHANGE_PROPERTY:
				listeners.propertyChanged(e);
				break;
			case Operation.REMOVE_PROPERTY:
				listeners.propertyRemoved(e);
				break;
		}
	}
}
