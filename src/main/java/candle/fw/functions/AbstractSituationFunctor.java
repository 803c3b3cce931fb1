package candle.fw.functions;

import candle.fw.FW_Globals;
import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * The AbstractSituationFunctor represents the functionality common to all
 * situation functors.
**/

public class AbstractSituationFunctor 
	extends AbstractFunctor implements FactoryBased, SituationFunctor {

// ----------------------------------------------------------------------------
// Constants
// ----------------------------------------------------------------------------

	/** The IBM copyright string */
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
	
	/**
	 * These are filled in by reflection when the class loads. If the load fails they stay null,
	 * and isSupportedInContext then cannot recognise the edit table adapter.
	 */
	public static Class classBasicEditTableAdapter = null;
	public static Method methodNumberNonTrivialRows = null;
	public static Method methodHasLineOneRestFunction = null;
	public static Method methodHasColumnFunctions = null;
	public static Method methodHasSingleTable = null;
	
	static Unit unit = null;

// ----------------------------------------------------------------------------
// Static Initialization
// ----------------------------------------------------------------------------
	
	static {
	
		unit = new Unit("AbstractSituationFunctor", "candle.fw.functions", "1.10");
		
		Function function = unit.entry(entryOf.Public,"static block");
		
        try {
            // The adapter is looked up by name only, so this package does not depend on it at
            // compile time.
            classBasicEditTableAdapter = Class.forName("candle.fw.pres.adapters.BasicEditTableAdapter");
            if (classBasicEditTableAdapter != null) {
                methodNumberNonTrivialRows = classBasicEditTableAdapter.getMethod("numberNonTrivialRows", (Class[])null);
                methodHasColumnFunctions = classBasicEditTableAdapter.getMethod("hasColumnFunctions", new Class[]{int.class, int.class});
                methodHasLineOneRestFunction = classBasicEditTableAdapter.getMethod("hasLineOneRestrictedFunction", new Class[]{int.class, int.class});
                methodHasSingleTable = classBasicEditTableAdapter.getMethod("hasSingleTable", (Class[])null);
            }
        } catch (Throwable t) {
			// Any failure, including linkage errors, is only logged, so loading this class never
			// fails because of the adapter.
			function.print("EXCEPTION: Dynamic class load attempt has failed: " + t.toString());
        }
		
		function.exit();
	}

// ----------------------------------------------------------------------------
// Initialization / Termination
// ----------------------------------------------------------------------------

	/**
	 * Constructs an uninitialized AbstractSituationFunctor.  Initialize with the 
	 * initialize method to supply the required properties.
	 */
	public AbstractSituationFunctor() { 
		Function function = unit.entry(entryOf.Public,"AbstractSituationFunctor()");
		function.exit();
	}

	/**
	 * Initializes the AbstractSituationFunctor by copying the properties of
	 * the supplied object.
	 *
	 * @param props a MutablePBased (Interface) containing the properties which define the Functor
	 * @throws InvalidObjException if an invalid properties set is supplied.
	 */

	public Object initialize(MutablePBased props) throws InvalidObjException {
		Function function = unit.entry(entryOf.Public,"initialize(MutablePBased)");
		
		super.initialize(props);
		
		return function.exitFunction(this);
	}
	
// ----------------------------------------------------------------------------
// Public Methods
// ----------------------------------------------------------------------------

	/**
	 * Returns an Array of the supported operators for this functor
	 * @return an Array of the supported operators for this functor
	 */
	public Array getSupportedOperators() { 
		Function function = unit.entry(entryOf.Public, "getSupportedOperators()");
	
		Array ops = super.getSupportedOperators();
	
		// if value
		if (this.getName().equals("VALUE")) {
			ops.add(Operator.OP_IN);
		}
	
		return (Array)function.exitFunction(ops);
	}
	
	/**
	 * Returns true only if the functor is allowed to be used within a 
	 *   specified context.  If not, the functor should not be allowed 
	 *   for selection by a user from the top-level functor selector.
	 * <ul>
	 * <li> LineOne only functors must be evaluated on the first line of the 
	 *           table only.
	 * <li> Column functors are not allowed where a line-one restricted
	 *           function is present.
	 * <li> Single table functors require the table to be a single table.
	 * </ul>
	 * @return true only if this functor can be used in the specified 
	 *           context. 
	**/
	public boolean isSupportedInContext(Object context) {
		Function function = unit.entry(entryOf.Public,"isSupportedInContext(Object)");
	
		boolean result = true;
		try
		  {
		    if (context != null)
			{
			  if (context instanceof Hashtable) {
			    Hashtable contextProps = (Hashtable)context;
	
			    // These local variables hide the static context field of AbstractFunctor; only the
			    // entries of the table are used here.
			    Object myContext = contextProps.get("CONTEXT");
			    Number myRow = (Number)contextProps.get("-10112");
			    Number myColumn = (Number)contextProps.get("-10113");
	
				    // A missing row or column becomes -1, and that value is passed on to the
				    // adapter checks.
				    if (myRow == null) myRow = new Integer(-1);
				    if (myColumn == null) myColumn = new Integer(-1);
	
				    int row = myRow.intValue();
				    int column = myColumn.intValue();
	
				    boolean isBasicEdit = false;
				    if (myContext != null)
				      {
					Class klass = myContext.getClass();
					// The walk starts at the superclass, so a context whose own class is exactly
					// the adapter is not detected. The walk stops before Object.
					while (klass.getSuperclass() != null && !klass.getSuperclass().getName().equals("java.lang.Object"))
					  {
					    klass = klass.getSuperclass();
					    if (klass.equals(classBasicEditTableAdapter)) {
							isBasicEdit = true;
							break;
						}
					  }
				      }
	
				    if (isLineOneRestricted())
				      {
					if (myContext != null && isBasicEdit)
					  {
					    // The functor is allowed only on row 0 of a table that has at most one
					    // non-trivial row and no column or line-one restricted functions at this
					    // cell.
					    result = (myRow.intValue() == 0);
					    if (result)
					      {
						// the table must have at most one non-trivial row and no column or line-one restricted functions
						Integer numberRows = (Integer)methodNumberNonTrivialRows.invoke(myContext,(Object[])null);
						result = (numberRows.intValue() <= 1);
						if (result)
						  {
						    result = !((Boolean)methodHasColumnFunctions.invoke(myContext, new Object[] {new Integer(row), new Integer(column)})).booleanValue();
						    if (result)
							result = !((Boolean)methodHasLineOneRestFunction.invoke(myContext, new Object[] {new Integer(row), new Integer(column)})).booleanValue();
						  }
					      }
					  }
				      }
				    else if (isColumnFunction())
				      {
					// A column functor is refused where a line-one restricted functor is already
					// present.
					if (myContext != null && isBasicEdit && methodHasLineOneRestFunction != null)
					    result = !((Boolean)methodHasLineOneRestFunction.invoke(myContext, new Object[] {new Integer(row), new Integer(column)})).booleanValue();
				      }
	
				    if (result && isSingleTableRestricted())
				      {
					// This check runs only when the earlier checks have passed. It requires the
					// table to be a single table.
					if (myContext != null && isBasicEdit  && methodHasSingleTable != null)
					    result = ((Boolean)methodHasSingleTable.invoke(myContext, (Object[])null)).booleanValue();
				      }
			      }
			}
		}
		  catch (Exception exc)
		    {
			// When a check throws, result keeps its value from the last completed step. It is not
			// forced to false.
			function.print("EXCEPTION: Failed to determine if functor is valid in the current context: " + exc.toString());
		    }
			return function.exitFunction(result);
	}
	
}
