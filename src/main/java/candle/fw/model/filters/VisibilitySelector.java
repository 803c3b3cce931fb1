package candle.fw.model.filters;

import candle.fw.model.Attribute;
import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertyContextPool;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedValueContainer;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.adapters.ObjectArray;
import com.objectspace.jgl.algorithms.Copying;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The VisibilitySelector class implements a filter which removes columns from
 * an input table which do not appear as items in an identifier list. The
 * visibility selector may also append a category column to the list of
 * identifiers and may use conditional expressions to decide which columns
 * remain visible.
 * The filter applies the selection to an input table to produce an output table
 * which contains a subset of the columns in the input table.
 */
public class VisibilitySelector implements Filter, FactoryBased {
	// Static data members used for reflection calls into Candle Workplace
	public static Class classWorkplace = null;
	public static Class classNavigator = null;
	public static Method methodGetWorkplace = null;
	public static Method methodGetNavigator = null;
	public static Method methodGetPropertyPool = null;
	// Trace unit
	static Unit unit = null;
	static {
		unit = new Unit("VisibilitySelector", "candle.fw.model.filters", "1.10");
		try {
			classWorkplace = Class.forName("candle.fw.pres.Workplace");
			classNavigator = Class.forName("candle.fw.pres.Navigator");
			// If either class cannot be loaded, the method fields stay null, and
			// applyConditionalSelectors then returns its list unchanged.
			if (classWorkplace != null && classNavigator != null) {
				methodGetWorkplace = classWorkplace.getMethod("getWorkplace", (Class[])null);
				methodGetNavigator = classWorkplace.getMethod("getNavigator", (Class[])null);
				methodGetPropertyPool = classNavigator.getMethod("getPropertyPool", (Class[])null);
			}
		} catch(Exception e) {
			Function f = null;
			if (f.isTracing(classOf.Error)) {
				f = unit.entry(entryOf.Public, "VisibilitySelector - STATIC block");
				f.print("EXCEPTION: Dynamic class load attempt has failed: " + e.toString());
				f.exit();
			}
		}
	}

	// Identifiers used to select columns and the column to use as category attribute
	private String[] identifiers;
	private String categoryColumnName;

	// Placeholder in visibility expressions; it is replaced with "true" or "false" depending on
	// whether the column is in the selected identifier list.
	public static final String COLUMN_IS_SELECTED = "$columnIsSelected$";
	public static final String DEFAULT_COLUMN = "DEFAULT";  // Prefix of the property holding the default visibility expression
	public static final String IS_VISIBLE = ".isVisible";  // Contexted name of binary expression value
	private MutablePBased conditionalSelectors;  // Object containing binary expressions used to determine column visiblility
	private String defaultExpression; // The binary expression which controls visibility for columns w/o "named" expressions

    private static final long serialVersionUID = 262144L; // 256K

	/**
	 * Initialize the visibility selector by storing the supplied array of attribute
	 * names. Initialize the category column name as an empty string.
	 * 
	 * @param ids list of identifiers to use to select columns
	 */
	public VisibilitySelector(String[] ids) {
		Function f = null;
		f = unit.entry(entryOf.Public, "VisibilitySelector(String[])");
		if (ids == null)
			throw new NullPointerException();
		identifiers = ids;
		// An empty name disables appending the category column.
		categoryColumnName = new String();
		f.exit();
	}
	/**
	 * Initialize the visibility selector by storing the supplied category
	 * column name and the supplied array of attribute names.
	 * 
	 * @param ids array of string containing attribute names
	 * @param catName category column attribute name
	 */
	public VisibilitySelector(String[] ids, String catName) {
		Function f = null;
		f = unit.entry(entryOf.Public, "VisibilitySelector(String[], String)");
		if (ids == null || catName == null)
			throw new NullPointerException();
		identifiers = ids;
		categoryColumnName = catName;
		f.exit();
	}
	/**
	 * Initialize the visibility selector by assigning the identifier list to use
	 * to select the columns to included in the result model; if the supplied object
	 * is not a string array but a string, it is interpreted as the attribute which
	 * proxies the category of the model.
	 * 
	 * @param arg list of identifiers or category column attribute
	 */
	public VisibilitySelector(Object arg) {
		Function f = null;
		f = unit.entry(entryOf.Public, "VisibilitySelector(Object)");
		if (arg == null)
			throw new NullPointerException();
		// Only one field is set here; the other stays null. With null identifiers and no
		// conditional selectors, execute copies the input unchanged.
		if (arg instanceof String[])
			identifiers = (String[])arg;
		else if (arg instanceof String)
			categoryColumnName = (String)arg;
		else
			throw new IllegalArgumentException("Object argument not a String or a String array");
		f.exit();
	}

	/**
	 * Initialize the visibility selector with the FactoryBased contract.
	 */
	public VisibilitySelector() {
		Function f = null;
		f = unit.entry(entryOf.Public, "VisibilitySelector()");
		f.exit();
	}

	/**
	 * Provide the Filter-based interface contract.
	 * @param context filter definition supplying identifiers, category column and conditional selectors
	 */
	public Object initialize(MutablePBased context) throws InvalidObjException {
		Function f = null;
		f = unit.entry(entryOf.Public, "initialize(MutablePBased)");
		if (context == null)
			throw new NullPointerException();
		if (f.isTracing(classOf.Detail))
			f.print("Filter definition argument: " + context.toString());
		Object value = null;
		if ((value = context.getProperty("-4057")) != null)
			identifiers = (String[])value;
		String category = null;
		if ((category = (String)context.getProperty("-4052")) != null)
			categoryColumnName = category;
		else categoryColumnName = "";
		if ((value = context.getProperty("-4057A")) != null) {
			try {
				conditionalSelectors = (MutablePBased)value;
				// The default expression is read from the property "DEFAULT.isVisible".
				defaultExpression = (String)conditionalSelectors.getProperty(DEFAULT_COLUMN + IS_VISIBLE);
			} catch(Exception e) {
				// A bad selector object is only traced. Initialization still completes and returns
				// this filter.
				if (f.isTracing(classOf.Error)) {
					f.print("ERROR - Conditional selector argument(s) invalid: " + e);
				}
			}
		}
		return f.exitFunction(this);
	}

	/**
	 * Execute the filter to obtain only those columns which correspond to
	 * the identifiers stored in the selector. Bring a copy of the input to the
	 * output if either the input table has no columns or there are no identifiers
	 * defined in the filter.
	 * 
	 * @param in input table to reduce
	 * @param out output table with reduced columns
	 */
	public ForwardIterator execute(NamedValueContainer in, NamedValueContainer out) throws FailedOperationException {
		Function f = null;
		f = unit.entry(entryOf.Public, "execute(NamedValueContainer,NamedValueContainer)");
		if (in == null || out == null) {
			throw new NullPointerException();
		}
		PBasedTable src = (PBasedTable)in;  // Convenience
		// If the identifier array is missing, try to create the list based upon the
		// conditionalSelector object contents if it is available.
		if (identifiers == null && conditionalSelectors != null) {
			Array ary = new Array();  // Initially empty
			PBased attr = null;  // Convenience variable
			for (Enumeration e = src.columnElements(); e.hasMoreElements(); ) {
				attr = (PBased)e.nextElement();
				// FIXME: Should use public constant in place of hard-coded name value
				String name = attr.getProperty("-1020").toString();
				ary.add(name);
			}
			// Identifier array now contains the column names of the source table.
			identifiers = new String[ary.size()];
			ary.copyTo(identifiers);
		}
		// Selection needs both identifiers and at least one input column; otherwise the input is
		// copied through.
		if (identifiers != null && src.getColumnCount() > 0) {
			for (int i = 0; i < identifiers.length; i++) {
				String ident = identifiers[i];
				for (Enumeration e = src.getColumns().elements(); e.hasMoreElements(); ) {
					Object stackObj = e.nextElement();
					if (!(stackObj instanceof Attribute))
						continue;
					Attribute attr = (Attribute)stackObj;
					String attrID = (String)attr.getProperty("-1020");
					String attrParent = (String)attr.getProperty("-16053");  // Convenience
					String attrName = attrID;
					// Only the text after the first dot is compared, so "A.B.C" is compared as
					// "B.C".
					if (attrName.indexOf(".") != -1) {
						attrName = attrName.substring(attrName.indexOf(".")+1);  // Trim off the component name
					}
					String identName = ident;
					if (identName.indexOf(".") != -1) {
						identName = identName.substring(identName.indexOf(".")+1);  // Trim off component name
					}
					// A parent-prefixed match wins at once and stops the search. A plain name
					// match keeps searching, so a later parent-prefixed column can still replace
					// it. Among plain matches only, the last one wins. For example, with parent
					// "DISK" and identifier "SYS.FREE", identName is "FREE", and column
					// "X.DISK_FREE" has attrName "DISK_FREE", so the identifier becomes
					// "X.DISK_FREE".
					if (attrParent != null && (attrName.equals(attrParent + "_" + identName) || identName.equals(attrParent + "_" + attrName))) {
						// The identifier array is rewritten in place with the full column ID. The
						// constructors keep the caller's array without copying it, so the caller
						// sees the rewritten names too.
						identifiers[i] = attrID;
						break;  // No need to check for other possible candidates
					} else if (identName.equals(attrName)) {
						identifiers[i] = attrID;
					}
				} // end-for (columns)
			} // end-for (identifiers)
			// Only table output is reduced.
			if (out instanceof PBasedTable) {
				PBasedTable dest = (PBasedTable)out;  // Convenience
				Vector vec = new Vector();
				// Caveat: Duplicate column names in the supplied identifier list will cause the
				//         output model to have duplicate column names.
				for (int i = 0; i < identifiers.length; i++) {
					String ident = identifiers[i];
					Pair p = ((PBasedTable)in).locateColumn(ident);
					if (p != null)
						vec.addElement(ident);
				}
				int count = vec.size();
				Attribute attr = null;
				// If no identifier matches a column, the input is copied unchanged instead of
				// producing a table with no columns.
				if (count <= 0) {
					// Do not perform the reduction if the attribute list is empty or invalid
					if (f.isTracing(classOf.Error))
						f.print("*** Visibility Filter Error - table has no available columns to filter ***");
					Copying.copy(in, out);
					return (ForwardIterator)f.exitFunction(out.start());
				}
				String[] ident = new String[count];
				for (int i = 0; i < count; i++) {
					ident[i] = (String)vec.elementAt(i);
				}
				// Determine whether the proxy column is present in the input model and leave
				// the identifier list unchanged if it is not.
				if (categoryColumnName != null && categoryColumnName.length() > 0) {
					// The category column is looked up by its full ID, with no dot trimming.
					int catIndex = -1;  // Index of - or existence of - category column
					int count2 = src.getColumnCount();
					for (int i = 0; i < count2; i++) {
						Object element = src.getColumn(i);
						if (!(element instanceof Attribute))
							continue;
						attr = (Attribute)element;
						// FIXME: Should not hard-code the name property value below
						String name = (String)attr.getProperty("-1020");
						if (categoryColumnName.equals(name)) {
							catIndex = i;
							break;
						}
					}
					if (catIndex >= 0) {
						if (f.isTracing(classOf.Detail))
							f.print("adding category element: " + categoryColumnName);
						// The category list is rebuilt from the located subset, and the category
						// column is appended last.
						ident = new String[count + 1];
						vec.copyInto(ident);
						ident[count] = categoryColumnName;

						// Test for double writetime columns in input identifiers
						if (ident.length > 1 && ident[0].indexOf("WRITETIME") != -1 && ident[1].indexOf("WRITETIME") != -1) {
							String[] ident2 = new String[count-1];
							// Skip both identifiers containing WRITETIME
							for (int i = 2; i < ident.length; i++) {
								ident2[i-2] = ident[i];
							}
							ident = new String[count-1];
							System.arraycopy(ident2, 0, ident, 0, ident2.length);
						} else if (ident[0].indexOf("WRITETIME") != -1) {
							// Skip the first identifier containing WRITETIME
							String[] ident2 = new String[count];
							for (int i = 1; i < ident.length; i++) {
								ident2[i-1] = ident[i];
							}
							ident = new String[count];
							System.arraycopy(ident2, 0, ident, 0, ident2.length);
						}
					} else {
						if (f.isTracing(classOf.Detail)) {
							f.print("not adding category element: " + categoryColumnName);
							f.print("input model : " + src);
						}
					}
				}
				// Conditional selection runs after the category column is appended, so the
				// category column must also pass an expression to stay visible.
				if (conditionalSelectors != null) {
					ident = applyConditionalSelectors(src, ident);
				}
				// Use the fixed-size identifier list since it will not change here.
				ObjectArray ary = new ObjectArray(ident);
				// Create the array of attributes to use
				PBasedList lst = new PBasedList();
				for (Enumeration e = ary.elements(); e.hasMoreElements(); ) {
					String val = (String)e.nextElement();
					// The pair from locateColumn holds the column object in first and its index in
					// second, as used when building the rows below.
					Pair p = ((PBasedTable)in).locateColumn(val);
					if (p != null) {
						lst.add(p.first);
					}
				}
				dest.setColumns(lst);
				if (in.size() > 0) {
					ForwardIterator data = (ForwardIterator)in.elements();
					while (data.hasMoreElements()) {
						Sequence vals = null;  // Convenience
						// A row that carries properties keeps them in the output row.
						if (data.get() instanceof PBased) {
							vals = new PBasedArray();
							((MutablePBased)vals).setProperties(((PBased)data.get()).getProperties());
						} else {
							vals = new Array();
						}
						for (int i = 0; i < ident.length; i++) {
							String val = ident[i];
							Pair p1 = src.locateColumn(val);
							Number p2 = (Number)((p1 != null) ? p1.second : null);
							Object obj = (p2 != null) ? ((Sequence)data.get()).at(p2.intValue()) : null;
							// A missing column or value is written as an empty string, so every
							// output row keeps the same column count and order as the column list.
							if (obj == null) {
								// The value for the attribute was not found.
								obj = "";
							}
							vals.add(obj);
						}
						// Rows that end up with no values are not added to the output.
						if (vals.size() > 0) {
							out.add(vals);
						}
						data.advance();
					}
				}
			} else {
				// Output that is not a table gets an unchanged copy of the input.
				Copying.copy(in, out);
			}
		} else {
			Copying.copy(in, out);
		}
		return (ForwardIterator)f.exitFunction(out.start());
	}
	/**
	 * Private function to create the list of visible column identifiers for the supplied
	 * table. Each row of the table is pushed as context onto the workplace property pool
	 * and the conditional expressions are evaluated to determine which columns are visible.
	 * The supplied list is returned unchanged if no property pool is available or the
	 * table has no rows.
	 */
	private String[] applyConditionalSelectors(PBasedTable src, String[] ident) {
		Function f = null;
		f = unit.entry(entryOf.Private, "applyConditionalSelectors(PBasedTable, String[])");
		Array modules = null;
		String[] newIdentity = ident;  // Returned unchanged if no property pool is available
		Object workplace = null;
		Object navigator = null;
		PropertyContextPool pool = null;
		try {
			// Each reflective step is guarded, so any missing link leaves pool null and the
			// identifiers unchanged.
			if (methodGetWorkplace != null) {
				workplace = methodGetWorkplace.invoke(null, (Object[])null);
				if (workplace != null && methodGetNavigator != null) {
					navigator = methodGetNavigator.invoke(workplace, (Object[])null);
					if (navigator != null && methodGetPropertyPool != null) {
						pool = (PropertyContextPool)methodGetPropertyPool.invoke(navigator, (Object[])null);
					}
				}
			}
		} catch (Exception e) {
			if (f.isTracing(classOf.Error)) {
				f.print("EXCEPTION: Failed to get PropertyContextPool from navigator object: " + e.toString());
			}
		}
		int rowCount = src.getRowCount();
		// With no pool or no rows, the incoming list is returned as is.
		if (pool != null && rowCount > 0) {
			modules = new Array();
			for (int i = 0; i < rowCount; i++) {
				PBasedTable.Row objContext = new PBasedTable.Row(src, src.at(i));
				// Push, evaluate and pop run under the pool's lock, so another thread holding that
				// lock cannot change the context in between. Each expression sees only the current
				// row.
				synchronized(pool) {
					pool.pushContext(new PropertyContextPool.PropertyContext(objContext));
					determineVisibleColumns(src, ident, modules, pool);
					pool.popContext();
				} // end-synchronized
			} // end-for
			// By this point, the modules list should have been populated with the columns
			// made visible by the conditional expressions.
			newIdentity = new String[modules.size()];
			modules.copyTo(newIdentity);
		}
		return (String[])f.exitFunction(newIdentity);
	}
	/**
	 * Private function to evaluate the conditional expressions associated with each column
	 * of the supplied table and add the visible columns to the supplied list.
	 */
	private void determineVisibleColumns(PBasedTable src, String[] ident, Array modules, PropertyContextPool pool) {
		// Every input column is tested here, not only the listed ones. A column outside ident can
		// still become visible if its expression evaluates to true.
		ObjectArray identArray = new ObjectArray(ident);
		PBased attr = null;
		for (Enumeration attributes = src.columnElements(); attributes.hasMoreElements(); ) {
			attr = (PBased)attributes.nextElement();
			String attrID = attr.getProperty("-1020").toString();
			String attrIsSelected = identArray.contains(attrID) ? "true" : "false";
			// FIXME: Add the DEFAULT_COLUMN expression to the exprObj so it does not
			//        have to be done inside this loop.
			String expr = (String)conditionalSelectors.getProperty(attrID + IS_VISIBLE);
			// Columns without their own "<id>.isVisible" expression fall back to the DEFAULT
			// expression. If neither exists, the column is never added.
			if (expr == null)
				expr = defaultExpression;  // Provide the default expression, if available
			if (expr != null) {
				// Only the first occurrence of the placeholder is replaced.
				int index = expr.indexOf(COLUMN_IS_SELECTED);
				if (index != -1) {
					// Replace the alias placeholder with the state value
					expr = expr.substring(0, index) + attrIsSelected + expr.substring(index + COLUMN_IS_SELECTED.length());
				}
				boolean result = false;
				try {
					// An expression that throws or yields a non-Boolean value counts as not
					// visible.
					result = ((Boolean)pool.evaluate(expr)).booleanValue();
				} catch(Exception e) {
					result = false;
				}
				// The contains check keeps each column ID once, even though this runs once per
				// row.
				if (result && !modules.contains(attrID))
					modules.add(attrID);
			}
		}
	}

///////////////////////////////////////////////////////////////////////////////
//  Begin Object support code
//  
    public String toString() {
	StringBuffer str = new StringBuffer();
	str.append(getClass().getName() + "@" + Integer.toHexString(hashCode()) + "\n");
	if (identifiers != null)
	    str.append(identifiers);
	return str.toString();
    }

    public Object clone() throws CloneNotSupportedException {
	throw new CloneNotSupportedException(); // this object shouln't be cloned.
    }
    
    public Object cloneShallow() throws CloneNotSupportedException {
      throw new CloneNotSupportedException();
    }
	/**
	 *  Deep-clone the object. 
	 */
	public Object cloneDeep() throws CloneNotSupportedException {
	  throw new CloneNotSupportedException();
	}

	public boolean equals(Object arg) {
	  return arg instanceof VisibilitySelector;  // All objects of this type are considered equivalent
	}

	public int hashCode() {
	  return VisibilitySelector.class.getName().hashCode();
	}

	/**
	 * Return the array of identifiers held by this filter.
	 */
	public String[] getIdentifiers() {
		return identifiers;
	}

	/**
	 * Return the category column name held by this filter.
	 */
	public String getCategoryColumnName() {
		return categoryColumnName;
	}
}
