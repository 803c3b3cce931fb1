package candle.fw.functions;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBasedModel;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.Functor;
import candle.fw.util.MethodNotSupportedException;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.text.DecimalFormat;

import javax.swing.ImageIcon;
import javax.swing.text.JTextComponent;

/**
 * The AbstractFunctor represents the functionality common to all functors.  It 
 * stores the properties which define the functor, and contains many methods for
 * interacting with those properties  
 * 
 * <b>Properties:</b>
 * <pre>
 *      -1020		Id
 *      -1022		Name Id
 *      -1023		Description Id
 *      -1032		Context Affinity
 *      -1036       Is User Editable
 *      -3000		ICON Base
 *      -17500		Supported Types
 *      -17501		Parameter Types
 *      -17502		Return Type
 *      -17503		Editor Class
 *      -17504		Evaluator Class
 *      -17505		Comparator Class
 *      -17506		Predicate Mapper Class
 *      -17507		Is Eval Against Rows
 *      -17508		Is Column Function
 * 		-17509		Predicate Formatter
 *		-17510		Functor Editor Component
 * 		-17512		Queries flag
 *		-17513		Situations flag
 * 		-17514		LineOneRestricted flag
 * 		-17515		SingleTableRestricted flag
 * 		-17516	    Adaptive situations flag
 * 		-17517	    Navfind flag
 * 		-17518		Establish baseline flag
 * 		-17519		Key condition flag
 * </pre>
 * 
 **/

public class AbstractFunctor extends PBasedModel implements FactoryBased, FunctorEditor {

// ----------------------------------------------------------------------------
// Constants
// ----------------------------------------------------------------------------

                                
	/** The IBM copyright string */
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

    /**
     * Shared formatter for the default locale; it is read only to get the decimal separator below.
     */
    static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat();
	/**
	 * Captured once when the class loads, so a later change of the default locale does not change
	 * this separator.
	 */
	static final char decimalSep =
		AbstractFunctor.DECIMAL_FORMAT.getDecimalFormatSymbols().
			getDecimalSeparator();

// ----------------------------------------------------------------------------
// Kernel Variables
// ----------------------------------------------------------------------------

	private static Object myContext = null;
	/**
	 * Set per instance through setG11NValue; together with needsQuotedG11NParm it decides whether
	 * quoteIfNeeded adds quotes.
	 */
	private boolean isG11NVal = false;
	/**
	 * Lazily filled from property -17500 on the first call to getSupportedTypes and never rebuilt
	 * afterwards, so later property changes are not seen.
	 */
	private Class[] supportedTypes = null;
	/**
	 * Lazily filled from property -17501 on the first call to getParameterTypes; after that it is
	 * never null.
	 */
	private Class[] parameterTypes = null;
    
    static Unit unit = null;

    static {
        // Trace unit shared by the methods of this class; every traced method enters it and must
        // leave through exit or exitFunction.
        unit = new Unit("AbstractFunctor", "candle.fw.functions", "1.23");
    }

// ----------------------------------------------------------------------------
// Initialization / Termination
// ----------------------------------------------------------------------------

	/**
	 * Constructs an uninitialized AbstractFunctor.  Initialize with the 
	 * initialize method to supply the required properties.
	 */
	public AbstractFunctor() { 
        Function function = unit.entry(entryOf.Public,"AbstractFunctor()");
        function.exit();
    }
	
	/**
	 * Initializes the AbstractFunctor by copying the properties of the
	 * supplied object.
	 *
	 * @param props a MutablePBased (Interface) containing the properties 
	 * 				which define the Functor
	 * @throws InvalidObjException if an invalid properties set is supplied.
	 */

	public Object initialize(MutablePBased props) throws InvalidObjException {
        Function function = unit.entry(entryOf.Public,"initialize(MutablePBased)");
		
		// Only the property set is taken from props; the cached type arrays are not reset here, so
		// initialize should run before any type accessor is called.
		setProperties(props.getProperties());
		
		return function.exitFunction(this);
	}

// ----------------------------------------------------------------------------
// Accessor Methods
// ----------------------------------------------------------------------------

	/**
	 * Returns the current Context Object
	 * @return the current Context Object
	 */
	public Object getContext() { return myContext; }
	

	/**
	 * Sets the current Context Object
	 * @param obj the current Context Object
	 */
	public void setContext(Object obj) { myContext = obj; }

	/**
	 * Returns the ID of the specified Functor.  This is the 
	 * identifier assigned to the function object.
	 * @return the ID of the specified Functor.
	**/
	public Object getId() { 
		// Returned as stored, with no cast, so the caller gets whatever object the properties hold
		// under this key.
		return getProperty("-1020"); 
	}

	/**
	 * Not supported; always throws MethodNotSupportedException.
	 * @param newId the new ID of the specified Functor
	 */
	public void setId(int newId) { 
        // Properties are fixed once initialize has run, so the setters refuse to change them.
        throw new MethodNotSupportedException();
	}

	/**
	 * Returns the name of the specified Functor as a String, looked up in the
	 * resource bundle with the key <i>nameId</i>_TEXT.
	 * @return the name of the specified Functor as a String.
	**/
	public String getName() { 
		// A missing -1022 gives the lookup key "null_TEXT" rather than a null pointer exception.
		String id = (String) getProperty("-1022");
		return KfwBundle.getBundle().getString(id + "_TEXT");
	}

	/**
	 * Not supported; always throws MethodNotSupportedException.
	 * @param newId the new name of the specified Functor
	 */
	public void setName(String newId) { 
        throw new MethodNotSupportedException();
	}

	/**
	 * Returns the description of the specified Functor as a String.
	 * <p>Resource keys are based on the following format:
	 * <p><code> <i>nnnnn</i>_L_TEXT </code> 
	 * <br>where <i>nnnnn</i> is the description ID of the specified function.
	**/
	public String getDescription() {
		String id = (String) getProperty("-1023");
		// The description key adds "_L" before "_TEXT"; for example, id 1234 looks up
		// "1234_L_TEXT".
		return KfwBundle.getBundle().getString(id + "_L" + "_TEXT");
	}

	/**
	 * Not supported; always throws MethodNotSupportedException.
	 * @param newId the new description of the specified Functor
	 */
	public void setDescription(String newId) { 
         throw new MethodNotSupportedException();
	}

	/**
	 * Returns an Icon image for this Functor.
	 * @return an Icon image for this Functor.
	 */
	public ImageIcon getSmallIcon() { return this.getIcon("_S"); }

	/**
	 * Returns an Icon image for this Functor.
	 * @return an Icon image for this Functor.
	 */
	public ImageIcon getLargeIcon() { return this.getIcon("_L"); }

    /**
     * Returns true if the specified type is allowable for this functor
     * @return true if the specified type is allowable for this functor
     */
    public boolean isTypeSupported(Class type) {
        Function function = unit.entry(entryOf.Public,"isTypeSupported(Class)");
        
        boolean result = false;
        Class[] types = getSupportedTypes();
        if (types != null && types.length > 0) { 
            for (int i=0; i<types.length; i++) {
                // The test is isAssignableFrom, so a subclass of a listed type is accepted; for
                // example, with Number listed, Integer passes. Null slots left by failed class
                // loads are skipped.
                if (types[i] != null && types[i].isAssignableFrom(type)) {
                    result = true;
                    break;
                }
            }
        }
        
        // Returns false when no supported types are defined.
        return function.exitFunction(result);
    }
    
    /**
     * Returns an array defining the acceptable types for this functor
     * @return an array defining the acceptable types for this functor
     */
    public Class[] getSupportedTypes() { 
        Function function = unit.entry(entryOf.Public,"getSupportedTypes()");
        
		// is the field stored?
        if (supportedTypes == null) {

            // extract the array and split it
            String[] types = (String[])getProperty("-17500");
            if (types != null && types.length > 0) { 
            
                // iterate to create the type array; classes not found are skipped
                supportedTypes = new Class[types.length];
                // index moves forward only when a class loads, so loaded classes are packed at the
                // front and any unfilled slots stay null at the end. For example, with 3 names and
                // 1 missing, you get 2 classes followed by 1 null.
                for (int i=0, index=0; i < types.length; i++) {
                    try {
                        supportedTypes[index] = Class.forName(types[i]);
                        index++;
                    } catch (ClassNotFoundException cnfe) {
						if (function.isTracing(classOf.Error)) {
							function.print("EXCEPTION: Class not found - " + types[i]);
							function.print("EXCEPTION: Continuing with next class defined in supported list: " + types); 
						}
                    }
                }
            }
        }
        
        // This can still be null when -17500 is missing or empty. Since nothing is cached in that
        // case, the property is read again on every call.
        return (Class[])function.exitFunction(supportedTypes);
    }

    /**
     * Returns an Array of the supported operators for this functor
     * @return an Array of the supported operators for this functor
     */
    public Array getSupportedOperators() { 
        Function function = unit.entry(entryOf.Public, "getSupportedOperators()");
        
        Array opArray = new Array();
        // This throws a NullPointerException if the return type is missing or cannot be loaded,
        // because getReturnType then returns null.
        if (getReturnType().getName().equals("java.lang.Boolean")) {
            // A Boolean result can only be tested for equality. Any other type also gets the four
            // ordering operators.
            opArray.add(Operator.OP_EQ);
            opArray.add(Operator.OP_NE);
        } else {
            opArray.add(Operator.OP_EQ);
            opArray.add(Operator.OP_NE);
            opArray.add(Operator.OP_GT);
            opArray.add(Operator.OP_GE);
            opArray.add(Operator.OP_LT);
            opArray.add(Operator.OP_LE);
        }
        
        return (Array)function.exitFunction(opArray);
    }

    /**
     * Returns the return type of the functor
     * @return the return type of the functor
     */
    public Class getReturnType() {
        Function function = unit.entry(entryOf.Public,"getReturnType()");
        
        Class result = null;
        String name = (String)getProperty("-17502");
        if (name != null && name.length() > 0) { 
            try {
                // This is not cached, so Class.forName runs on every call.
                result = Class.forName(name);
            } catch (ClassNotFoundException cnfe) {
				if (function.isTracing(classOf.Error)) {
					function.print("EXCEPTION: Class not found - " + name);
					function.print("EXCEPTION: Unable to identify Functor return type");
				}
            }
        }
        return (Class)function.exitFunction(result);
    }

    /**
     * Returns an array containing the types for each parameter of the functor
     * @return an array containing the types for each parameter of the functor
     */
    public Class[] getParameterTypes() { 
        Function function = unit.entry(entryOf.Public,"getParameterTypes()");
        
		// is the field stored?
        if (parameterTypes == null) {

            // extract the array and split it
            String[] types =
            (String[])getProperty("-17501");
            if (types != null && types.length > 0) { 
            
                // iterate to create the type array
                parameterTypes = new Class[types.length];
                // The extra checks in this condition are always true at this point; only i <
                // types.length ends the loop.
                for (int i=0; types != null && types.length > 0 && i < types.length; i++) {
                    try {
                        parameterTypes[i] = Class.forName(types[i]);
                    } catch (Exception e) {
						if (function.isTracing(classOf.Error)) {
							function.print("EXCEPTION: Class not found - " + types[i]);
							function.print("EXCEPTION: Will use String class as parameter placeholder");
						}
                        // A class that cannot be loaded is replaced by String, so the array keeps
                        // one slot per declared parameter, in order.
                        parameterTypes[i] = new String("").getClass();
                    }
                }
            } else
                parameterTypes = new Class[0];
        }
        
        return (Class[])function.exitFunction(parameterTypes);
    }

    /**
     * Returns true if this functor must be evaluated against a row.
     * <p> If false, this indicates that the functor doesn't need a row to be
     *     evaluated.
     *
     * @return boolean true if this functor must be evaluated against a row,
     * 			false otherwise.
     */
    public boolean isRowFunction( ) { 
        Boolean result = (Boolean)getProperty("-17507");
				if( result != null )
		        return result.booleanValue();
				else
					return false;
    }

    /**
     * Returns true if this functor is restricted to line one of the table.
     * @return TRUE if this functor is restricted to line one of the table.
     */
    public boolean isLineOneRestricted() {
        // These use a default value, so an absent flag reads as false. Any stored value must be a
        // Boolean, or the cast fails.
        return ((Boolean)getProperty("-17514", Boolean.FALSE)).booleanValue();
    }

    /**
     * Returns true if this functor is restricted to a single table and does
     * not work across multiple linked tables.
     * @return TRUE if this functor is restricted to a single table.
     */
    public boolean isSingleTableRestricted() {
        return ((Boolean)getProperty("-17515", Boolean.FALSE)).booleanValue();
    }
    
	/** 
	 * Returns the type of affinity of this functor.  If the functor does not 
	 * specify context affinity, a global affinity is returned.  If the 
	 * functor is non-compliant, a global affinity is returned.
	 */
	public Affinity affinity() {
		String value = (String) getProperty("-1032");
		// An absent value means the functor has no context affinity. A value the Affinity
		// constructor rejects falls back the same way.
		if (value == null) return Affinity.globalAffinity();
		try {
			return new Affinity(value);
		} catch (Exception e) {
			return Affinity.globalAffinity();
		}
	}

    /**
     * Returns true if this functor evaluates to a table column and not necessarily 
     * to a table row.
     * <p> If false, this indicates this functor evaluates to a table row.
     * @return boolean true if this functor must be evaluated against a column,
     *          false otherwise.
     */
    public boolean isColumnFunction() {
        Boolean result = (Boolean)getProperty("-17508");
        if (result != null)
            return result.booleanValue();
        else
            return false;
    }
        
    /**
     * Returns true only if the functor is allowed to be used within a 
     *   specified context.  If not, the functor should not be allowed 
     *   for selection by a user from the top-level functor selector.
     * <ul>
     * <li> This method must be overridden by subclass to implement its 
     *           context limitations.
     * <li> By default, this returns true.
     * </ul>
     *
     * @param  context The context within which this functor is being 
     *           inquired and perhaps soon used.
     * @return true only if this functor can be used in the specified 
     *           context. 
    **/
    public boolean isSupportedInContext( Object context) { return( true ); }

    public void setG11NValue(boolean flag) { 
        isG11NVal = flag;
    }
    
    public boolean isG11NValue() { 
        return isG11NVal;
    }
    
    public boolean needsQuotedG11NParm() { 
        return true;
    }
    
    public String quoteIfNeeded(AbstractFunctor functor, String value) { 
        Function function = unit.entry(entryOf.Public, "quoteIfNeeded(AbstractFunctor,String)");

        // A value is quoted only when the functor given as an argument is marked as a globalized
        // value and also asks for quoting. The quoting depends on that argument, not on this
        // object.
        return (String)function.exitFunction( FW_Utility.quoteIfNeeded(value,(functor.isG11NValue() && functor.needsQuotedG11NParm()) ));
    }
    

    
// ----------------------------------------------------------------------------
// Service Methods -  Functor Editor interface Implementation
// ----------------------------------------------------------------------------

    /**
     * Returns the Editor class used by this functor for user adjustment of its
     *  arguments.
     * @return the Editor class used by this functor for user adjustment of its
     *  arguments.
     */ 
	public Editor getEditor() { 
        Function function = unit.entry(entryOf.Public,"getEditor()");
        // The editor, evaluator, comparator, mapper and component accessors go through
        // getFunctorObject. Each one's first call replaces the stored class name with a built
        // instance, and later calls reuse that instance.
        return (Editor)function.exitFunction( 
            (Editor)getFunctorObject("-17503")); 
    }
    
    /**
     * Returns the Editor component used by this functor for user adjustment of  
     * its arguments.
     * @return the Editor component used by this functor for user adjustment of  
     * its arguments.
     */ 
	public JTextComponent getEditorComponent(Sequence arguments) {
        Function function = unit.entry(entryOf.Public,"getEditorComponent()");
        // Each functor keeps one component instance; the arguments parameter does not affect which
        // component is returned.
        return (JTextComponent)function.exitFunction( 
            (JTextComponent)getFunctorObject("-17510")); 
    }
    
    /**
     * Returns the Editor component used by this functor for user adjustment of  
     * its arguments.
     * @return the Editor component used by this functor for user adjustment of  
     * its arguments.
     */ 
	public JTextComponent getEditorComponent(Operator operator, 
		Sequence arguments) { return getEditorComponent(arguments); }

    /**
     * Returns the Evaluator class used by this functor to evaluate new state 
     *  based on a set of arguments.
     * @return the Evaluator class used by this functor to evaluate new state 
     *  based on a set of arguments.
     */ 
	public Functor.Evaluator getEvaluator() {
        Function function = unit.entry(entryOf.Public,"getEvaluator()");
        return (Functor.Evaluator)function.exitFunction( 
            (Functor.Evaluator)getFunctorObject("-17504")); 
    }

    /**
     * Returns the Comparator class used by this functor to specify how various 
     *  values are supposed to be compared via a predicate.
     * @return the Comparator class used by 
     * this functor to specify how various 
     *  values are supposed to be compared via a predicate.
     */ 
	public Functor.Comparator getComparator() {
        Function function = unit.entry(entryOf.Public,"getComparator()");
		return (Functor.Comparator)function.exitFunction( 
			(Functor.Comparator)getFunctorObject("-17505")); 
	}
    
    /**
     * Returns an icon for the specified icon type for this Functor.
     * @return an icon for the specified Icon type for this Functor.
     */
	protected ImageIcon getIcon(String type) { 
		// construct the icon name
		String base = (String) getProperty("-3000");
		// The icon name is base + "_ICON" + type. For example, base "X" and type "_S" give
		// "X_ICON_S".
		String iconName = new String(base + "_ICON" + type);

		// return the found icon
		return new ImageIcon(KfwImageBundle.getBundle().getImage(iconName));
	}

    /**
     * Returns the Predicate Mapper class used by this functor to map predicate
     *  specification to arguments, and arguments to predicate specification
     * @return the Predicate Mapper class used by this functor to map predicate
     *  specification to arguments, and arguments to predicate specification
     */ 
	public PredicateMapper getPredicateMapper() {
        Function function = unit.entry(entryOf.Public,"getPredicateMapper()");
        return (PredicateMapper)function.exitFunction( 
            (PredicateMapper)getFunctorObject("-17506")); 
    }

    public boolean isEditable() {
        // This flag is read through getFunctorObject, so a String value would be treated as a
        // class name to build rather than as a boolean.
        Function function = unit.entry(entryOf.Public,"getPredicateMapper()");
        Boolean flag = (Boolean)getFunctorObject("-1036");
        if(flag == null)
            flag = Boolean.TRUE;
        return function.exitFunction(flag.booleanValue());
    }

/**
* Helper method to check to see if the functor can be used in queries
*/
public boolean isSupportedByQueries() { 
    Function function = unit.entry(entryOf.Public,"isSupportedByQueries()");
    Boolean flag = (Boolean)getFunctorObject("-17512");
    if(flag == null)
        flag = Boolean.TRUE;
    return function.exitFunction(flag.booleanValue());
}

/**
* Helper method to check to see if the functor can be used in situation
* definitons
*/
public boolean isSupportedBySituations() {
    Function function = unit.entry(entryOf.Public,"isSupportedBySituations()");
    Boolean flag = (Boolean)getFunctorObject("-17513");
    if(flag == null)
        flag = Boolean.TRUE;
    return function.exitFunction(flag.booleanValue());
}
/**
* Helper method to check to see if the functor can be used in "Find" in NavTree
*/
public boolean isSupportedByNavFind() {
    Function function = unit.entry(entryOf.Public,"isSupportedByNavFind()");
    Boolean flag = (Boolean)getFunctorObject("-17517");
    if(flag == null)
        flag = Boolean.TRUE;
    return function.exitFunction(flag.booleanValue());
}

/**
* Helper method to check to see if the functor can be used in adaptive situations
*/
public boolean isSupportedByAdaptiveSituations() {
    Function function = unit.entry(entryOf.Public,"isSupportedByAdaptiveSituations()");
    Boolean flag = (Boolean)getFunctorObject("-17516");
    if(flag == null)
        flag = (isColumnFunction() ? false: true);
    return function.exitFunction(flag.booleanValue());
}

/**
* Helper method to check to see if the functor can be used to establish baselines
*/
public boolean isSupportedByEstablishBaseline() {
    Function function = unit.entry(entryOf.Public,"isSupportedByEstablishBaseline()");
    Boolean flag = (Boolean)getFunctorObject("-17518");
    if(flag == null)
        flag = Boolean.TRUE;
    return function.exitFunction(flag.booleanValue());
}

/**
* Helper method to check to see if the functor can be used to define Key Conditions
*/
public boolean isSupportedByKeyCondition() {
    Function function = unit.entry(entryOf.Public,"isSupportedByKeyCondition()");
    Boolean flag = (Boolean)getFunctorObject("-17519");
    if(flag == null)
        flag = Boolean.TRUE;
    return function.exitFunction(flag.booleanValue());
}

/**
 * Automatically create a class for a Functor Property.  A property holding a
 * class name is replaced by the constructed object.
 */
	protected Object getFunctorObject(String key) {
        Function function = unit.entry(entryOf.Public,"getFunctorObject()");
		
		Object funcobj = null;
		
		// This may hold a class name (String) or an object already built by an earlier call.
		Object pClass = getProperty(key);
		
		if (pClass != null) {
			if (pClass instanceof String) {
				try {
					funcobj = ObjectFactory.make((String)pClass);
					
					// The built object is stored back under the same key. This makes construction
					// happen once per functor and makes later calls return that same shared
					// instance.
					putProperty(key, funcobj);
					
				} catch (Exception e) {
					if (function.isTracing(classOf.Error)) {
						function.print("EXCEPTION: Unable to construct requested function object: " + e.toString());
						function.print("EXCEPTION: Function class name used for construction: " + pClass);
					}
				}
			} else {
				
				funcobj = pClass;
			}
		}
		
		return function.exitFunction(funcobj);
	}

// ----------------------------------------------------------------------------
// Public Classes - Predicate Mapper Classes
// ----------------------------------------------------------------------------


    /**
	 * The Mapper class is a stateless,immutable class used to convert Predicate
	 * component syntax into Function Argument Specification syntax.  It also
	 * performs the reverse operation.
	 */
	public static class Mapper implements PredicateMapper {

		// constants
		private static final String DEFAULT_FORMATTER = "{1} {2} {3}";


		/**
		 * Constructs an instance of the Mapper.
		 */
		public Mapper() { }
	
		// Predicate => Argument methods

		/**
		 * Maps the left side of a predicate into an argument for a functor, if
		 * necessary.
		 */
		public String mapPredicateValueToArgument(AbstractFunctor functor,
        String value) {
			// This throws a NullPointerException when value is null.
			return value.trim();
		}

		/**
		 * Maps the left side of a predicate into an argument for a functor, if
		 * necessary.
		 */
		public String mapPredicateValueToArgument(AbstractFunctor functor,
			Operator operator, String value) {
			return mapPredicateValueToArgument(functor, value);
		}

		// Argument => Predicate methods

		/**
		 * Maps an argument for a functor into the left side of a predicate, if
		 * necessary.
		 */
		public String mapFunctionArgumentToPredicate(AbstractFunctor functor,
        String value) {
            Function function = unit.entry(entryOf.Public,"mapFunctionArgumentToPredicate(AbstractFunctor,String)");
            return (String)function.exitFunction(functor.quoteIfNeeded(functor, value.trim()));
		}

		/**
		 * Maps an argument for a functor into the left side of a predicate, if
		 * necessary.
		 */

		public String mapFunctionArgumentToPredicate(AbstractFunctor functor, Operator operator, String value) { 
			return mapFunctionArgumentToPredicate(functor, value); 
		}

    	/**
     	 * Maps a predicate into a SQL clause.
     	 * The argument to the function may be quoted depending on the parameter 
		 * type of the functor.  If the parameter type is a string, or a object 
		 * is a string a quoted, the argument is surrounded by single-quotes if 
		 * not already done so.
     	 */
    	public String mapPredicateToSQL(AbstractFunctor functor,
    		String function, String operator, String arg) {
        	boolean isQuoted = false;
        	StringBuffer argBuffer = new StringBuffer(arg);
        	Class[] paramTypes = functor.getParameterTypes();
        	// Only the first parameter type is checked. A functor with no parameter types has an
        	// empty array, so its argument is not quoted.
        	if (paramTypes.length > 0 && paramTypes[0].getName().equals("java.lang.Object")) {
            	String strippedArg = null;
            	// The name of the attribute is found by removing a leading "#" and then one pair
            	// of surrounding single quotes. For example, "#'A.B'" becomes "A.B".
            	if (function.startsWith("#")) {
                    strippedArg = function.substring(1);
                } else {
                	strippedArg = function;
                }
            	if (strippedArg.startsWith("'"))
                	strippedArg = strippedArg.substring(1);
            	if (strippedArg.endsWith("'"))
                	strippedArg = strippedArg.substring(0, (strippedArg.length()-1));
			
            	Attribute attr = null;
            	try {
					attr = Attribute.getAttribute(strippedArg);
            	} catch (Exception exc) {  }
            	if (attr != null) {
                	Number type = (Number)attr.getProperty("-16005");
                	// For Object parameters, quoting depends only on the attribute's -16005
                	// property being 4 or 8. The property must be present, or this line throws.
                	if (type.longValue() == 4L || type.longValue() == 8L) 
                		isQuoted = true;
            	}
        	} else	 {
                if (paramTypes.length > 0 && paramTypes[0].getName().equals("java.lang.String"))
            		isQuoted = true;
        	}
			
			
        	if (isQuoted) {
            	// Arguments already starting with a quote, "#", "(" or "$" are left as they are,
            	// so they are never quoted twice.
            	if (!arg.startsWith("'") && !arg.startsWith("#") && !arg.startsWith("(") && !arg.startsWith("$")) {
               		argBuffer.setLength(0);
               		argBuffer.append("'");
               		argBuffer.append(arg);
               		argBuffer.append("'");
            	}
        	}
			
        	String pattern = (String)functor.getProperty("-17509");
        	if (pattern == null)
            	pattern = DEFAULT_FORMATTER;
				// The format pattern gets these arguments at positions {0} to {3}: functor id,
				// function, operator, and the possibly quoted argument. For example, the default
				// "{1} {2} {3}" leaves out the id.
				String s0 = (String)functor.getProperty("-1020", "");
        	String args[] = {s0, function, operator, argBuffer.toString()};
			
            return FixMessageFormat.format(pattern, args);
		}
	}

}
