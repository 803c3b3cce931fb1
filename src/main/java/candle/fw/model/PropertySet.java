package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.properties.FW_Properties;
import candle.fw.resources.KfwBundle;
import candle.fw.util.ConditionalEnumerationFix;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedValue;
import candle.kjr.JR_Utility;
import candle.kjr.util.Typed;

import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.UnaryPredicate;

import java.util.BitSet;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A collection of {@link PropertyElement} objects, identified by their property name. There can only be
 * one same-named property per instance of this class.
 * @see PropertyElement
 */
public class PropertySet extends Object
  implements MutablePBased, Model, NamedValue, Typed
{
  public final static String copyright =
    FW_Globals.IBMCopyright;

  /**
   * These are the sizes used by the no-argument constructor. getUnion also relies on them for the
   * set it creates.
   */
  public static final int DEFAULT_CAPACITY = 23;
  public static final float DEFAULT_LOAD_FACTOR = 0.75f;

  // property path delimiter separates the elements in the property path
  public static final String PATH_DELIM = "/";


  private HashSet set;
  /**
   * This field is transient, so the overriding set is lost on serialization and comes back null.
   */
  private transient PropertySet overridingProperties;

  /**
   * This value is 262144, that is 256 shifted left by 10.
   */
  private static final long serialVersionUID = 256L << 10;

  /**
   * Create a PropertySet instance with a specific capacity and load factor.
   * @param capacity
   * @param loadFactor
   * @exception IllegalArgumentException if either argument is &lt;= 0.
   */
  public PropertySet(int capacity, float loadFactor) {
    super();
    if ( capacity <= 0 || loadFactor <= 0 )
      throw new IllegalArgumentException();
    set = new HashSet(JR_Utility.EqualTo, false, capacity, loadFactor);
  } /* PropertySet() */

  /**
   * Create a PropertySet instance with a specific capacity, and a default load factor.
   * @param capacity
   * @exception IllegalArgumentException if argument is &lt;= 0.
   */
  public PropertySet(int capacity) {
    this(capacity, DEFAULT_LOAD_FACTOR);
  } /* PropertySet() */

  /**
   * Create a PropertySet instance by cloning an existing one, using a deep copy for the properties.
   * @param source
   */
  public PropertySet(PropertySet source ) {
    copy( source, true );
  }

  /**
   * Create a PropertySet instance by cloning an existing one, with a specified a deep or shallow copy
   * boolean for the properties.
   * @param source
   * @param deep Create a deep copy of this PropertySet.
   */
  public PropertySet(PropertySet source, boolean deep ) {
    copy( source, deep );
  }

  /**
   * Create a default PropertySet instance.
   */
  public PropertySet() {
    this(DEFAULT_CAPACITY, DEFAULT_LOAD_FACTOR);
  } /* PropertySet() */


  /**
   * The property will be looked for in this object and returned if found.
   * Otherwise, null is returned.
   *
   * @return the value of the named property from this object
   * or null if the property was not found.
   */
  public Object getProperty(String propName) {
    Object value;
    PropertyElement propElem = getPropertyElement(propName);
    if (propElem != null)
      value = propElem.getValue();
    else
      value = null;
    return value;
  } /* getProperty() */

  /**
   * The property will be looked for in this object and returned if found.
   * Otherwise, the default value is returned.
   *
   * @return the value of the named property from this object
   * or the default value if the property was not found.
   */
  public Object getProperty(String propName, Object defaultValue) {
    Object value;
    PropertyElement propElem = getPropertyElement(propName);
    if (propElem != null)
      value = propElem.getValue();
    else
      value = defaultValue;
    return value;
  } /* getProperty() */

  /**
   * The property will be looked for in the overriding property set if overriding and there is one,
   * and then in this object. If not found, the default value is returned.
   *
   * @return the value of the named property from this object
   * or the default value if the property was not found.
   */
  public Object getProperty(String propName, Object defaultValue, boolean overriding) {
    Object value = null;
    // The overriding set is searched recursively with overriding still true, so chained overrides
    // are walked to the end. A null default is passed down so that a miss there falls back to this
    // set and not to the caller's default.
    if (overriding && overridingProperties!=null)
      value = overridingProperties.getProperty(propName, null, overriding);
    // A null from the override chain means "not found", so it falls through to this set. Since
    // putProperty rejects null values, a stored null cannot hide a value here.
    if (value==null)
      value = getProperty(propName, defaultValue);
    return value;
  } /* getProperty() */

  public PropertyElement getPropertyElement(String propName) {
    if (propName == null)
      throw new NullPointerException();
    Object value = null;
    PropertyElement propElem, storedPropElem;
    // The lookup key is a pooled PropertyElement built from the name alone, with void.class
    // standing in for the value. The set matches on JR_Utility.EqualTo, so a stored element is
    // found by name whatever its value type. The key is released straight after the lookup, so it
    // must never be kept or returned.
    propElem = PropertyElement.make( propName, void.class );
    storedPropElem = (PropertyElement) set.get( propElem );
    PropertyElement.release( propElem );
    return storedPropElem;
  } /* getPropertyElement() */

  /**
   * @param name must not be null.
   * @param valObj must not be null.
   * @return the property's old value if it is already present; otherwise, return null.
   * @exception NullPointerException if the <b>name</b> or <b>valObj</b> is null.
   */
  public Object putProperty(String name, Object valObj) {
    if (name == null)
      throw new NullPointerException("name is null");
    if (valObj == null)
      throw new NullPointerException("value for name " + name + " is null");

    Object old = null;
    // isPropertyPath always returns false, so names containing PATH_DELIM are currently stored as
    // plain flat names.
    if ( isPropertyPath(name) ) {
      old = putPropertyWithPath(name, valObj);
    }
    else {
      // An existing element is updated in place. This keeps its attributes, which a new
      // PropertyElement would drop.
      PropertyElement pElem = getPropertyElement(name);
      if (pElem != null) {
        // attribute 2 marks a property that must not be replaced
        if (pElem.hasAttribute(2) )
          throw new IllegalAccessError("Property " + name + " cannot be modified");
        old = pElem.getValue();
        pElem.setValue(valObj);
      } else {
        // The name is new, so a fresh element is added with no attributes.
        set.put( new PropertyElement(name, valObj) );
      }
    }
    return old;
  } /* putProperty() */

  /**
   * 
   * @see MutablePBased#putProperty(String, boolean)
   */
  public Object putProperty(String propName, boolean val) {
    return putProperty(propName, Boolean.valueOf(val));
  } /* putProperty() */

  /**
   * @see MutablePBased#putProperty(String, boolean, boolean)
   */
  public Object putProperty(String propName, boolean val, boolean overriding ) {
    return putProperty(propName, Boolean.valueOf(val), overriding);
  } /* putProperty() */

  /** 
   *
   * @see MutablePBased#putProperty(String, char)
   */
  public Object putProperty(String propName, char val) {
    return putProperty(propName, new Character(val));
  } /* putProperty() */

  /**
   * @see MutablePBased#putProperty(String, char, boolean)
   */
  public Object putProperty(String propName, char val, boolean overriding ) {
    return putProperty(propName, new Character(val), overriding);
  } /* putProperty() */

  /** 
   *
   * @see MutablePBased#putProperty(String, byte)
   */
  public Object putProperty(String propName, byte val) {
    return putProperty(propName, new Byte(val));
  } /* putProperty() */
  
  /**
   * @see MutablePBased#putProperty(String, byte, boolean)
   */
  public Object putProperty(String propName, byte val, boolean overriding ) {
    return putProperty(propName, new Byte(val), overriding);
  } /* putProperty() */
  

  /** 
   *
   * @see MutablePBased#putProperty(String, short)
   */
  public Object putProperty(String propName, short val) {
    return putProperty(propName, new Short(val));
  } /* putProperty() */
  
  /**
   * @see MutablePBased#putProperty(String, short, boolean)
   */
  public Object putProperty(String propName, short val, boolean overriding ) {
    return putProperty(propName, new Short(val), overriding);
  } /* putProperty() */
  

  /** 
   *
   * @see MutablePBased#putProperty(String, int)
   */
  public Object putProperty(String propName, int val) {
    return putProperty(propName, new Integer(val));
  } /* putProperty() */
  
  /**
   * @see MutablePBased#putProperty(String, int, boolean)
   */
  public Object putProperty(String propName, int val, boolean overriding ) {
    return putProperty(propName, new Integer(val), overriding);
  } /* putProperty() */
  

  /** 
   *
   * @see MutablePBased#putProperty(String, long)
   */
  public Object putProperty(String propName, long val) {
    return putProperty(propName, new Long(val));
  } /* putProperty() */

  /**
   * @see MutablePBased#putProperty(String, long, boolean)
   */
  public Object putProperty(String propName, long val, boolean overriding ) {
    return putProperty(propName, new Long(val), overriding);
  } /* putProperty() */
  

  /** 
   *
   * @see MutablePBased#putProperty(String, float)
   */
  public Object putProperty(String propName, float val) {
    return putProperty(propName, new Float(val));
  } /* putProperty() */

  /**
   * @see MutablePBased#putProperty(String, float, boolean)
   */
  public Object putProperty(String propName, float val, boolean overriding ) {
    return putProperty(propName, new Float(val), overriding);
  } /* putProperty() */

  
  /** 
   *
   * @see MutablePBased#putProperty(String, double)
   */
  public Object putProperty(String propName, double val) {
    return putProperty(propName, new Double(val));
  } /* putProperty() */
  
  /**
   * @see MutablePBased#putProperty(String, double, boolean)
   */
  public Object putProperty(String propName, double val, boolean overriding ) {
    return putProperty(propName, new Double(val), overriding);
  } /* putProperty() */
  
  // non-interface put method
  public PropertyElement putPropertyElement(PropertyElement elem) {
    if (elem == null)
      throw new NullPointerException();
    // Unlike putProperty, the given element replaces the stored one, attributes included. The
    // replaced element is returned, or null if the name was new.
    PropertyElement pElem = (PropertyElement)set.get( elem );
    // attribute 2 marks a property that must not be replaced
    if (pElem != null && pElem.hasAttribute(2) )
      throw new IllegalAccessError("Property " + elem.getName() + " cannot be modified");
    set.put( elem );
    return pElem;
  } /* putProperty() */

  /**
   * @return this PropertySet after adding properties from the target PropertySet.
   * @see #getUnion
   */
  public PropertySet addProperties(PBased target) {
    return setUnion(target);
  } /* addProperties() */

  /**
   * Returns the union, without modifying this PropertySet, of this PropertySet
   * and the target PBased.
   * @exception NullPointerException if the target argument is null.
   * @exception IllegalArgumentException if the target's property set does not contain
   * a PropertySet.
   * @see #setUnion
   */
  public PropertySet getUnion(PBased target) {
    if ( target == null )
      throw new NullPointerException();
    PropertySet unionSet = null;
    PBased pBased = target.getProperties();
    if ( pBased instanceof PropertySet ) {
      unionSet = new PropertySet();
      // The two sets are joined by name. unionSet keeps the HashSet that union returns; elements
      // present in both sets are not copied.
      unionSet.set = set.union( ((PropertySet)pBased).set );
    }
    else
      throw new IllegalArgumentException("Specified argument does not contain PropertySet");
    return unionSet;
  } /* getUnion() */

  /**
   * Sets the union of this PropertySet and the target PBased.
   * @exception NullPointerException if the target argument is null.
   * @exception IllegalArgumentException if the target's property set does not contain
   * a PropertySet.
   * @see #getUnion
   */
  public PropertySet setUnion(PBased target) {
    PropertySet unionSet = getUnion(target);
    if (unionSet != null)
      set = unionSet.set;
    return this;
  } /* setUnion() */

  
  /**
   * Check to see if the named property has the specified attribute set.
   */
  public boolean propertyHasAttribute(String name, int attr) {
    if ( name == null )
      throw new NullPointerException();
    PropertyElement propElem = getPropertyElement(name);
    if (propElem != null)
      return propElem.hasAttribute(attr);
    else
      throw new NoSuchElementException("Specified property: " + name + " not found.");
  } /* propertyHasAttribute() */


  /**
   * Set the property attributes for the named property.
   */
  public void setPropertyAttributes(String name, BitSet attrs) {
    if (name == null )
      throw new NullPointerException();
    PropertyElement propElem = getPropertyElement(name);
    if (propElem != null) {
      propElem.setAttributes(attrs);
    } else {
      throw new NoSuchElementException("Specified property: " + name + " not found.");
    }
  } /* setPropertyAttributes() */


  /**
   * Add a property attribute to those the named property has.
   */
  public void setPropertyAttribute(String name, int attr) {
    if (name == null)
      throw new NullPointerException();
    PropertyElement propElem = getPropertyElement(name);
    if (propElem != null) {
      propElem.setAttribute(attr);
    } else {
      throw new NoSuchElementException("Specified property: " + name + " not found.");
    }
  } /* setPropertyAttribute() */

  /**
   * Remove an attribute from the named property.
   */
  public void removePropertyAttribute(String name, int attr) {
    if (name == null)
      throw new NullPointerException();
    PropertyElement propElem = getPropertyElement(name);
    if (propElem != null) {
      propElem.removeAttribute(attr);
    } else {
      throw new NoSuchElementException("Specified property: " + name + " not found.");
    }
  } /* removePropertyAttribute() */


  /**
   * Remove all attributes from the named property.
   */
  public void resetPropertyAttributes(String name) {
    if (name == null)
      throw new NullPointerException();
    PropertyElement propElem = getPropertyElement(name);
    if (propElem != null) {
      propElem.setAttributes(null);
    } else {
      throw new NoSuchElementException("Specified property: " + name + " not found.");
    }
  } /* resetPropertyAttributes() */

  /**
   * If the named property exists in the collection of properties then it is removed.
   * If the named property has the do-not-remove attribute,
   * then an IllegalAccessError is thrown. If the named property cannot be found, then nothing is done.
   */
  public void removeProperty(String propName) {
    if (propName == null)
      throw new NullPointerException();
    if ( isPropertyPath(propName) ) {
      removePropertyWithPath(propName);
    }
    else {
      PropertyElement propElem = getPropertyElement(propName);
      if (propElem != null) {
        // attribute 3 marks a property that must not be removed
        if (propElem.hasAttribute(3)) {
          throw new IllegalAccessError("Property " + propName + " cannot be removed");
        }
        else {
          // Removal also uses a fresh name-only key, so the stored element is matched by name. At
          // most one element goes, because names are unique within the set.
          set.remove( PropertyElement.make( propName, void.class ), 1);
        }
      }
    }
  } /* removeProperty() */

  /**
   * Remove all properties.
   * @see #removeProperty(String)
   */
  public void removeAllProperties() {
    set.clear();
  } /* removeAllProperties() */

  // begin interface NamedValue, Model, Typed
  /**
   * @see NamedValue#getValue(String)
   */
  public Object getValue(String name) {
    return getValue(name, true);
  } /* getValue() */

  /**
   * @see NamedValue#getValue(String, boolean)
   */
  public Object getValue(String name, boolean useDefaultValue) {
    // useDefaultValue is not used here, so both overloads behave the same.
    return getProperty(name);
  } /* getValue() */

  /**
   * @see NamedValue#putValue(String, Object)
   */
  public Object putValue(String name, Object value) {
    return putProperty(name, value);
  } /* putValue() */

  /**
   * @see Model#getType(String)
   */
  public Class getType(String name) {
    Class type;
    Object args = getProperty(name);
    if (args != null)
      type = args.getClass();
    else
      type = null;
    return type;
  } /* getType() */

  /**
   * @see Typed#getType()
   */
  public String getType() {
    String classname;
    // The type name is read from property "-1021A" first, and "-1021" is used only when that is
    // absent. A value that is not a String throws ClassCastException.
    if ((classname = (String)getProperty("-1021A")) == null)
      classname = (String)getProperty("-1021");
    return classname;
  } /* getType() */
  // end NamedValue, Model, Typed interface implementation


  /**
   * @see MutablePBased#containsProperty(String)
   */
  public boolean containsProperty(String propName) {
    PropertyElement propElem = getPropertyElement(propName);
    return propElem != null;
  } /* containsProperty() */
  
  /**
   * @see MutablePBased#propertyCount()
   */
  public int propertyCount() {
    return size();
  } /* propertyCount() */
  
  /**
   * Return the number of property elements in this set. The return value does not
   * accommodate the number of property set elements in property set elements.
   * @return number of elements or 0 if absent.
   */
  public int size() {
    return set.size();
  }
  
  /**
   * Is the property set empty? Does not check subordinate/overriding properties from other property sets.
   * @return true if the property set is empty; otherwise, return false.
   */
  public boolean isEmpty() {
    return set.isEmpty();
  } /* isEmpty() */
  
  /**
   * @return an Enumeration of Pair instances, with each instance's first and second members being
   * String instances containing the visible property name, excluding private properties.
   * @see #propertyNames()
   */
  public Enumeration propertyDisplayNames() {
    Vector nameDisplayNameList = new Vector(set.size());
    if ( set.size() > 0 ) {
      Enumeration possibleNames = set.elements();
      while (possibleNames.hasMoreElements()) {
        PropertyElement propElem = (PropertyElement) possibleNames.nextElement();
        // Attribute privacy check
        if (!isPrivate(propElem)) {
          nameDisplayNameList.addElement(new Pair(propElem.getName(), propElem.getName()));
        }
      }
    }
    return nameDisplayNameList.elements();
  } /* propertyDisplayNames() */


  private boolean isPrivate(PropertyElement propElem) {
    boolean isPrivate = false;
    // attribute 1 marks a private property
    if (!propElem.hasAttribute(1)) {
      // A name is private if it carries attribute 1, matches an entry in EXCLUDE_FROM_CONTEXT, or
      // equals the bundle string KFWf001. The bundle check is only reached when
      // EXCLUDE_FROM_CONTEXT is non-empty.
      for(int i = 0; i < FW_Properties.EXCLUDE_FROM_CONTEXT.length; i++) {
        String name = propElem.getName();
        if (name == null)
          return true;
        String nameToCompare = FW_Properties.EXCLUDE_FROM_CONTEXT[i];
        if (name.equals(nameToCompare) || name.equals(KfwBundle.getBundle().getString("KFWf001")) ) {
          isPrivate = true;
          break;
        }
      }
    }
    else {
      isPrivate = true;
    }
    return isPrivate;
  } /* isPrivate() */
  
  
  /**
   * @return an Enumeration of Strings that are the visible (ie, not private) property names.
   * @see #propertyDisplayNames()
   */
  public Enumeration propertyNames() {
    Vector nameList = new Vector(set.size());
    if ( set.size() > 0 ) {
      Enumeration possibleNames = set.elements();
      PropertyElement propElem;
      while (possibleNames.hasMoreElements()) {
        propElem = (PropertyElement) possibleNames.nextElement();
        // Only attribute 1 is checked here, so names hidden by propertyDisplayNames through the
        // exclusion list still show up in this list.
        if (!propElem.hasAttribute(1))
          nameList.addElement(propElem.getName());
      }
    }
    return nameList.elements();
  } /* propertyNames() */



  /**
   * @return an Enumeration of non-Private PropertyElements from this map
   */
  public Enumeration propertyElements() {
    Enumeration pElems = set.elements();
    
    // filter out private entries
    return new ConditionalEnumerationFix( pElems, new UnaryPredicate() {
		public boolean execute(Object o) {
			if (!((PropertyElement)o).hasAttribute(1))
				return true;
			else
				return false;
		}});
  } /* propertyElements() */



  /* (non-Javadoc)
 * @see java.lang.Object#equals(java.lang.Object)
 */
public boolean equals(Object obj) {
    if ( this == obj )
      return true;
    if ( obj == null || this.getClass() != obj.getClass() )
      return false;
    // Two PropertySets are equal only when they share the same HashSet object, as after
    // setProperties. Sets built apart are never equal, even with identical contents.
    if ( set == ((PropertySet) obj).set)
      return true;
    else
      return false;
} /* equals() */

  /** Return a clone of this object (shallow), but with new structure. ie, the properties and
   * attributes can be manipulated by the new object.
   */
  public Object clone()
      throws CloneNotSupportedException
  {
    Object clone = null;
    try {
      // Any failure during the copy is swallowed, so the caller gets null instead of an exception.
      clone = cloneShallow();
    }
    catch ( Exception ex ) {}
    return clone;
  } /* clone() */


  /* (non-Javadoc)
 * @see MutablePBased#cloneShallow()
 */
public Object cloneShallow()
    throws CloneNotSupportedException
  {
    PropertySet ps = null;
    try {
      ps = new PropertySet(this, false);
    }
    catch ( Exception ex ) {
    }
    return ps;
  } /* cloneShallow() */


  /* (non-Javadoc)
 * @see MutablePBased#cloneDeep()
 */
public Object cloneDeep()
    throws CloneNotSupportedException
  {
    PropertySet ps = null;
    try {
      ps = new PropertySet(this, true);
    }
    catch ( Exception ex ) {
    }
    return ps;
  } /* cloneDeep() */



  /**
   * Copies <b>target</b> into this class instance.
   * @param target
   * @param deepCopy boolean
   */

  public void copy( PropertySet target, boolean deepCopy ) {
    if (target == null)
      throw new NullPointerException();
    // A source with a null set leaves this set unassigned. The copy constructors skip the default
    // constructor, so set then stays null.
    if (target.set != null) {
      if (deepCopy)
        set = (HashSet) ObjectCloneHelper.cloneDeep( target.set );
      else
        set = (HashSet) ObjectCloneHelper.cloneShallow(target.set);
      // A failed clone is reported as FailedOperationException, rather than leaving a null set
      // behind.
      if (set == null)
        throw new FailedOperationException();
    }
  } /* copy() */


  /* (non-Javadoc)
 * @see java.lang.Object#hashCode()
 */
public int hashCode() {
    // The hash is taken from the contents, not from the set's identity. Two unequal sets with the
    // same contents can therefore share a hash code.
    return set.hashCode();
  } /* hashCode() */
  
  
  /* (non-Javadoc)
 * @see java.lang.Object#toString()
 */
public String toString() {
    StringBuffer toStr = new StringBuffer();

    // Make the first line of the output be the fully qualified classname along with the HashCode
    toStr.append( "\n" + getClass().getName() + "@" + Integer.toHexString( hashCode() ) + "\n" );

    java.util.Enumeration elements = propertyElements();
    String blanks = "                                         "; 
    while( elements.hasMoreElements() ) {
      PropertyElement pElement = (PropertyElement) elements.nextElement();
      String propertyName = pElement.getName();  
      Object propertyValue = pElement.getValue();

      //do the alignment on the name
      int namelen = propertyName.length(); 
      toStr.append( propertyName.toString() );
      // Names are padded to a 21-character column. A name of 5 characters gets 16 blanks; names
      // over 19 characters get a fixed 4-blank gap.
      if (namelen > 19)
        toStr.append( "    ");
      else
        toStr.append(blanks.substring(0, 21-namelen));
        
      //do the alignment on the class name
      int classNameLeng = propertyValue.getClass().getName().toString().length();
      toStr.append(propertyValue.getClass().getName().toString());
      // Class names are padded to 28 characters the same way. A class name over 26 characters gets
      // 4 blanks instead.
      if (classNameLeng > 26)
        toStr.append( "    ");
      else
        toStr.append(blanks.substring(0, 28-classNameLeng));
      toStr.append( propertyValue.toString() );
      toStr.append( "\n" ); // separate each item
    }
  
    return toStr.toString();  
  } /* toString() */


  /************* BEGIN interface PBased implementation *******/
  public PBased getProperties() {
    return this;
  } /* getProperties() */
  

  public PBased getOverridingProperties() {
    return overridingProperties;
  } /* getOverridingProperties() */


  /**
   * @see candle.fw.model.PBased#setProperties(PBased)
   */
  public void setProperties( PBased props ) {
    if (props == null)
      throw new NullPointerException();
    if (!(props instanceof PropertySet) )
      throw new IllegalArgumentException();
    // This set and props now share one HashSet, so later changes through either one are seen by
    // both.
    set = ((PropertySet) props).set; 
  } /* setProperties() */

  /**
   * Set the overriding properties of this property set.
   */
  public void setOverridingProperties(PBased props) {
    // tolerate null
    if (props == null || props instanceof PropertySet) {
      overridingProperties = (PropertySet)props;
    } else {
      throw new IllegalArgumentException();
    }
  } /* setOverridingProperties() */


  /************* END interface PBased implementation ******/


  /*
   * property path utility methods
   */

  /**
   * Test the property name for the path syntax, which is properties nested
   * for some depth, and separated by delimiters (like directories of files).
   * The path syntax is currently not recognized, so this always returns false.
   */
  static boolean isPropertyPath(String propName) {
    return false;
  } /* isPropertyPath() */



  // parse the path into its component between the delimiters, starting at the beginning
  private static Vector parsePathForNames(String propPath) {
    if (propPath == null)
      throw new NullPointerException();
    Vector names = new Vector(3);
    StringTokenizer toker = new StringTokenizer(propPath, PATH_DELIM);
    while(toker.hasMoreTokens())
      names.addElement(toker.nextToken());
    return names;
  } /* parsePathForNames() */


  /**
   * Collect the unbroken chain of property elements along the path.
   * @return null if the path has no names, else the vector of elements found
   */
  private Vector parsePathForElements(String propPath) {
    if (propPath == null)
      throw new NullPointerException();

    Vector elems = null;
    Vector names = parsePathForNames(propPath);
    Object propValue;
    PBased pBased = this;
    int len;

    // An empty path, or one made only of delimiters, yields null. Callers treat this as an invalid
    // path.
    if ( (len = names.size()) == 0 )
      return elems;
    else
      elems = new Vector(len);
    int i;
    for (i=0; i<len; i++) {
      propValue = pBased.getProperty( (String) names.elementAt(i) );
      if (propValue != null) {
        elems.addElement( new PropertyElement((String)names.elementAt(i), propValue));
        // Walking continues only through PBased values. A non-PBased value is allowed only at the
        // last name in the path.
        if ( propValue instanceof PBased )
          pBased = (PBased) propValue;
        else if (i < len-1) {
          // only can fall off the end on the last element
          throw new IllegalArgumentException("Interior property value not PBased");
        }
      } else { // we fell off the end
        // A missing name ends the walk early, so the vector holds only the prefix of the path that
        // exists.
        break;
      }
    } // end forloop
    return elems;
  } /* parsePathForElements() */


  /**
   * Find the PBased for the next first level down in the propPath,
   * and put the property with the last name in the propPath
   */
  private Object putPropertyWithPath(String propPath, Object propValue) {
    String propName;
    MutablePBased mutPBased;
    Vector names = parsePathForNames(propPath);
    Object oldValue = null;
    PBased targetPBased;
    Vector propElems = parsePathForElements(propPath);
    int len;

    if (propElems == null || (len = propElems.size()) <= 0)
      throw new IllegalArgumentException("Invalid property path specification");
    // With a single element, that element's value is taken as the target container. This throws
    // ClassCastException if the value is not PBased.
    if (len == 1)
      targetPBased = (PBased) ((PropertyElement)propElems.elementAt(0)).getValue();
    else
      targetPBased= (PBased) ((PropertyElement) propElems.elementAt(len - 2)).getValue();

    // havent actually gotten to the last level yet when len is > 1, so roll
    // back and set property into that last pbased
    if (targetPBased instanceof MutablePBased) {
      mutPBased = (MutablePBased) targetPBased;
      // The name put into the target is always the last name in the path, even when the walk
      // stopped early. An unresolved middle is therefore skipped, not created.
      propName = (String)names.elementAt( names.size() - 1 );
      oldValue = mutPBased.putProperty(propName, propValue);
    }
    else {
      throw new IllegalArgumentException("Interior property value not MutablePBased");
    }
    return oldValue;
  } /* putPropertyWithPath() */


  // verify that the path is terminating, and if so, remove the property.
  // Need n elements to go down n-1 levels...
  private void removePropertyWithPath(String propPath) {
    String propName;
    MutablePBased mutPBased;
    int len;
    Vector propElems = parsePathForElements( propPath );
    PBased targetPBased;

    if ( propElems == null || (len = propElems.size()) <= 0 )
      throw new IllegalArgumentException( "Invalid property path specification");
    if (len == 1)
      removeProperty( ((PropertyElement) propElems.elementAt(0)).getName() );
    else {
      targetPBased= (PBased) ((PropertyElement) propElems.elementAt(len - 2)).getValue();
      if ( !(targetPBased instanceof MutablePBased) ) {
        throw new IllegalArgumentException("Interior property value not MutablePBased");
      }
    
      // havent actually gotten to the last level yet when len is > 1, so roll
      // back and remove property for the last pbased
      mutPBased = (MutablePBased) targetPBased;
      // The last element found is removed from its parent. When the path was only partly resolved,
      // this is not the path's final name.
      propName = ((PropertyElement) propElems.elementAt(len-1)).getName();
      Object propValue = ((PropertyElement) propElems.elementAt(len-1)).getValue();
      mutPBased.removeProperty(propName);
    }
  } /* removePropertyWithPath() */


  /**
   * @see MutablePBased#getProperty(String, boolean)
   */
  public Object getProperty(String name, boolean withOverrides) {
    // Only one level of override is consulted here. This is unlike getProperty(String, Object,
    // boolean), which follows the whole chain.
    Object prop = null;
    if (withOverrides && overridingProperties!=null)
      prop = overridingProperties.getProperty(name);
    if (prop==null)
      prop = getProperty(name);
    return prop;
  } /* getProperty() */

  /**
   * @see MutablePBased#putProperty(String, Object, boolean)
   */
  public Object putProperty(String name, Object value, boolean useOverrides) {
    // With useOverrides set, the value goes into the overriding set, which is created lazily on
    // first use. This set itself is left unchanged, so it keeps its own value under the same name.
    Object oldValue = null;
    if (useOverrides) {
      if (overridingProperties==null) {
        overridingProperties = new PropertySet();
      }
      oldValue = overridingProperties.putProperty(name, value);
    } else {
      oldValue = putProperty(name, value);
    }
    return oldValue;
  } /* putProperty() */

} /* class PropertySet */
