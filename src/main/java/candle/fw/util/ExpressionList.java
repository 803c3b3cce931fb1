package candle.fw.util;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PropertySet;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;

import java.io.Serializable;

/**
 * Contains a set of {@link ExpressionPredicate}s that together form
 * the left side of a WHERE clause in a query expression. Maintains a list of
 * predicates and returns the full predicate using the connectors of each individual
 * predicate added.
 * Supports persisting state as <code>PBased</code>.
 *
 * @see ExpressionPredicate
 * @see StateAsPBasedHandler
 */
public class ExpressionList extends Array implements Serializable, StateAsPBasedHandler {
/**
 * Constructor. Creates a new <code>ExpressionList</code> assigning to it a
 * object that uniquely identifies the target object of the expression. This
 * becomes important when establishing relationships among
 * expressions or to subsets of the target object (that is,
 * instances).
 *
 * @param id							  A unique Id resolved by the caller.
 */
public ExpressionList(int id) {
	super();

	_id = id;
	// Ids from calculateDefaultId come from the shared static counter, so building lists advances
	// the counter seen by every other instance.
	_subid = calculateDefaultId();
	_desc = "";
	_iconBased = false;
}
/**
 * Constructor. Creates a new <code>ExpressionList</code> assigning to it a
 * object that uniquely identifies the target object of the expression. This
 * becomes important when establishing relationships among
 * expressions or to subsets of the target object (that is,
 * instances).
 *
 * @param id							  A unique Id resolved by the caller.
 * @param desc							  A descriptive String describing this object.
 */
public ExpressionList(int id, String desc) {
	super();

	_id = id;
	_subid = calculateDefaultId();
	// new String throws NullPointerException for a null desc. It also gives the list its own copy
	// of the text.
	_desc = new String(desc);
	_iconBased = false;
}
/**
 * Constructor. Creates a new <code>ExpressionList</code> assigning to it a
 * object that uniquely identifies the target object of the expression. This
 * becomes important when establishing relationships among
 * expressions or to subsets of the target object (that is,
 * instances).
 *
 * @param id							  A unique Id resolved by the caller.
 * @param subid							  A unique sub Id resolved by the caller.
 */
public ExpressionList(int id, int subid) {
	super();

	_id = id;
	_subid = subid;
	_desc = "";
	_iconBased = false;
}
/**
 * Constructor. Creates a new <code>ExpressionList</code> assigning to it a
 * object that uniquely identifies the target object of the expression. This
 * becomes important when establishing relationships among
 * expressions or to subsets of the target object (that is,
 * instances).
 *
 * @param id							  A unique Id resolved by the caller.
 * @param subid							  A unique sub Id resolved by the caller.
 * @param desc							  A descriptive String describing this object.
 */
public ExpressionList(int id, int subid, String desc) {
	super();

	_id = id;
	_subid = subid;
	_desc = new String(desc);
	_iconBased = false;
}
/**
 * Constructor. Creates a new <code>ExpressionList</code> assigning to it a
 * unique Id that identifies the target object of the expression. This
 * becomes important when establishing relationships among
 * expressions or to subsets of the target object (that is,
 * instances).
 */
public ExpressionList() {
	super();

	_id = calculateDefaultId();
	_subid = 0;
	_desc = "";
	_iconBased = false;
}
/**
 * Creates a default id from the current time in milliseconds, kept
 * strictly increasing across calls.
 *
 * @return int The calculated id.
 */
private int calculateDefaultId() {
	int retVal = 0;
	// _lastMillis is static, so ids are unique across every instance in this JVM, not per list. If
	// calls come faster than the clock ticks, it just counts upward from the last value handed
	// out.
	long currentMillis = System.currentTimeMillis();

	if (currentMillis <= _lastMillis) {
		_lastMillis++;
		// The cast keeps only the low 32 bits of the millisecond count, so ids can be negative.
		// They stay increasing only until those bits wrap around.
		retVal = (int)_lastMillis;
	} else {
		_lastMillis = currentMillis;
		retVal = (int)_lastMillis;			
	}

	return retVal;
}

/**
 * Reassigns the unique Id of this object.
 *
 * @param id A unique Id resolved by the caller.
 */
public void setId(int id) {
	_id = id;
}
/**
 * Allows the identification of what comes from a Quick Search dialog
 */
public void setQuick(boolean flag) {
	_quick = flag;
}
/**
 * Basic getter method to check whether this is a quick search instruction set.
 *
 * @return boolean Whether this is a quick search instruction set.
 */
public boolean isQuick() {
	return _quick;
}
/**
 * Basic getter method to obtain the appointed id.
 *
 * @return int the target id for this object.
 */
public int id() {
	return _id;
}
/**
 * Basic getter method to obtain the sub id.
 *
 * @return int The target sub id of this object.
 */
public int subid() {
	return _subid;
}
/**
 * The descriptive string associated with this object.
 * Getter method.
 *
 * @return String a descriptive string associated with this object.
 */
public String description() {
	return _desc;
}
/**
 * Basic setter method to mark whether this list is icon based.
 */
public void setIconBased(boolean flag) {
	_iconBased = flag;
}
/**
 * Basic getter method to check whether this list is icon based.
 *
 * @return boolean Whether this list is icon based.
 */
public boolean isIconBased() {
	return _iconBased;
}
/**
 * The logical connector to be used along with another
 * <code>ExpressionList</code> instance.
 * Getter method.
 *
 * @return String representing an AND or an OR logical operator.
 */
public String connector() {
	// _connector is null until setConnector or restoreStateFromPBased assigns it, so calling this
	// first throws NullPointerException. The "&&" and "||" forms can only arrive through restored
	// state, since setConnector rejects them.
	if(_connector.equals("AND") || _connector.equals("&&"))
		return "AND";

	if(_connector.equals("OR") || _connector.equals("||"))
		return "OR";

	return "";
}
/**
 * Basic function to add a <code>ExpressionPredicate</code> built from its parts
 * to the list of expressions.
 *
 * @param function The predicate function.
 * @param attribute The attribute of the predicate.
 * @param value The value of the predicate.
 * @throws NullPointerException If the attribute is null.
 */
public void addPredicate(String function, String attribute, String value) 
	throws NullPointerException {
	if(attribute == null)
		throw new NullPointerException("Null Expression Predicate");

	add(new ExpressionPredicate(function, attribute, value));
}
/**
 * Basic function to add an <code>ExpressionPredicate</code> to the list of
 * expressions.
 *
 * @param expr The <code>ExpressionPredicate</code> to add to the list.
 * @throws NullPointerException If the <code>ExpressionPredicate</code> is null.
 */
public void addPredicate(ExpressionPredicate expr) 
	throws NullPointerException {
	if(expr == null)
		throw new NullPointerException("Null ExpressionPredicate");

	add(expr);
}
/**
 * Basic setter method to define the logical connector to use with another
 * <code>ExpressionList</code> instance in the WHERE expression.
 *
 * @param connector The String representing the logical connector for this
 *		  <code>ExpressionList</code> object.
 * @throws IllegalArgumentException If the logical connector is not an AND or an
 *		  OR operator.
 */
public void setConnector(String connector) {
	// A null connector clears the value to an empty string, and connector() then returns "". Any
	// other value besides exactly "AND" or "OR" is rejected.
	if(connector == null) {
		_connector = "";
		return;
	}

	if(connector.equals("AND") || connector.equals("OR"))
		_connector = new String(connector);
	else
		throw new IllegalArgumentException();
}
/**
 * Defines the hash code of the ExpressionList as the sum of its
 * target (_id) and its sub id (_subid).
 *
 * @return int The sum of the id and the sub id of this object.
 */
public int hashCode() {
	// Lists whose id and subid swap, or differ but give the same sum, share a hash code. That is
	// allowed, since equality also compares both fields separately.
	return _id + _subid;
}
/**
 * Returns whether a compared ExpressionList is the same.
 * ExpressionList are considered the same if their target (_id) and
 * their subs (_subid) are the same.
 * 
 * @param	comparator ExpressionList to compare.
 * @return	boolean Whether the ExpressionList in comparator is the same.
 */
public boolean equals(ExpressionList comparator) {
	boolean _equals = false;

	if(comparator instanceof ExpressionList							&&
	   comparator.id() == id()					&&
	   comparator.subid() == subid()				)
		 _equals = true;

	return _equals;
}
/**
 * Returns whether a compared object is the same ExpressionList.
 * ExpressionList are considered the same if their target (_id) and
 * their subs (_subid) are the same.
 *
 * @param	comparator Object to compare.
 * @return	boolean Whether comparator is an ExpressionList that is the same.
 */
public boolean equals(Object comparator) {
	return comparator instanceof ExpressionList && equals((ExpressionList)comparator);
}
/**
 * Returns a String representation of this expression list. This method
 * iterates over all the <code>ExpressionPredicate</code>s added to the
 * list and fetches their formatted predicates.
 *
 * @return String the String representing the entire <code>ExpressionList</code>
 */
public String toString() {
	ExpressionPredicate pred;
	ArrayIterator itm = begin();
	StringBuffer buffer = new StringBuffer();
	String connector = "";
	Object buffVal = null;	
	while(!itm.atEnd()) {
		pred = (ExpressionPredicate)itm.get();
		
		// Predicates that format to nothing but blanks are skipped entirely. They add neither text
		// nor a connector to the output.
		buffVal = pred.formPredicate(true, true, false, true);
		
		buffVal = ((String)buffVal).trim();
		if (((String)buffVal).length() > 0) {
			// The connector written here belongs to the previous non-empty predicate, so the first
			// one gets none. For example, "a=1" AND then "b=2" gives "  a=1 AND b=2". The last
			// predicate's connector is never written.
			buffer.append(" ").append(connector).append(" ");
			buffer.append(buffVal);
			connector = pred.connector();
		}

		itm.advance();
	}

	return buffer.toString();
}
/**
 * Returns a String representation of this expression list like
 * {@link #toString()}, using the extended form of each predicate,
 * and traces the result.
 *
 * @return String the String representing the entire <code>ExpressionList</code>
 */
public String toStringX() {
	ExpressionPredicate pred;
	ArrayIterator itm = begin();
	StringBuffer buffer = new StringBuffer();
	String connector = "";
	Object buffVal = null;
	// Every return from this method must first pass through exitFunction on this callStack, so the
	// trace entry gets its matching exit.
	Function callStack = unit.entry(entryOf.Public, "toStringX:");
		
	while(!itm.atEnd()) {
		pred = (ExpressionPredicate)itm.get();
		
		buffVal = pred.formPredicate(true, true, false, true, false, true);
		
		buffVal = ((String)buffVal).trim();
		if (((String)buffVal).length() > 0) {
			buffer.append(" ").append(connector).append(" ");
			buffer.append(buffVal);
			
			connector = pred.connector();
		}

		itm.advance();
	}

	callStack.exitFunction(buffer.toString());
	return buffer.toString();
}
/**
 * Handler for Persisted state as <code>PBased</code> objects. Implements the
 * <i>StateAsPBasedHandler</i> interface.
 *
 * @see StateAsPBasedHandler
 */
public MutablePBased exportPersistedStateAsPBased() {
	PBasedArray out = new PBasedArray();

	out.putProperty("description", (_desc != null) ? _desc : "");
	// This may store null when no connector was ever set. Restoring then brings back null as well.
	out.putProperty("connector", _connector);
	out.putProperty("isIconBased", new Boolean(_iconBased));

	out.putProperty("id", new Integer(_id));
	out.putProperty("subid", new Integer(_subid));
	out.putProperty("quick", new Boolean(_quick));
	
	// lastMillis is written out but never read back by restoreStateFromPBased, so restoring leaves
	// the static id counter untouched.
	out.putProperty("lastMillis", new Long(_lastMillis));

	PropertySet outPred;
	ExpressionPredicate pred;
	// Predicates go in as indexed elements after the named properties. Restore reads them back by
	// index in this same order.
	for(int i=0; i<size(); i++) {
		pred = (ExpressionPredicate)at(i);
		outPred = new PropertySet();

		outPred.putProperty("function", pred.function());
		outPred.putProperty("attribute", pred.attribute());
		outPred.putProperty("table_name", pred.tableName());
		outPred.putProperty("oper", pred.oper());
		outPred.putProperty("visual_operator", pred.visualOperator());
		outPred.putProperty("connector", pred.connector());
		outPred.putProperty("formatter", pred.formatter());
		outPred.putProperty("sql", pred.SQL());
		outPred.putProperty("converted_value", pred.convertedValue());
		outPred.putProperty("caption", pred.captionName());
		outPred.putProperty("value", pred.value());

		out.add(outPred);
	}

	return out;
}
/**
 * Restores the state of this <code>ExpressionList</code> from its state as
 * <code>PBased</code> object.
 * Implements the <i>StateAsPBasedHandler</i> interface.
 *
 * @see StateAsPBasedHandler
 */
public void restoreStateFromPBased(MutablePBased state) throws Exception {

	String buffVal = null;
	
	// The state must be the PBasedArray built by exportPersistedStateAsPBased. Any other
	// MutablePBased fails this cast.
	PBasedArray data = (PBasedArray)state;
	_desc = (String)data.getProperty("description");
	_desc = (_desc != null) ? _desc : "";

	_connector = (String)data.getProperty("connector");
	// isIconBased, id and subid must be present. A missing one throws NullPointerException when it
	// is unboxed.
	_iconBased = ((Boolean)data.getProperty("isIconBased")).booleanValue();
	// States saved without a "quick" entry fall back to the icon based flag
	Boolean quick = (Boolean)data.getProperty("quick");
	_quick = (quick != null) ? quick.booleanValue() : _iconBased;
	_id = ((Integer)data.getProperty("id")).intValue();
	_subid = ((Integer)data.getProperty("subid")).intValue();

	PropertySet ds;
	ExpressionPredicate pred;
	// The restored predicates are appended to whatever this list already holds. Nothing is cleared
	// first.
	for(int i=0, size=data.size(); i<size; i++) {
		ds = (PropertySet)data.at(i);
		pred = new ExpressionPredicate((String)ds.getProperty("function"),
				(String)ds.getProperty("attribute"),
				(String)ds.getProperty("oper"),
				(String)ds.getProperty("value"),
				(String)ds.getProperty("connector"));
		// The optional fields are applied only when they are non-empty. An empty value saved on
		// export comes back as the predicate's own default.
		buffVal = (String)ds.getProperty("table_name");
		if(buffVal != null && buffVal.length()>0)
			pred.setTableName(buffVal);
		buffVal = (String)ds.getProperty("visual_operator");
		if(buffVal != null && buffVal.length()>0)
			pred.setVisualOperator(buffVal);
		buffVal = (String)ds.getProperty("formatter");
		if(buffVal != null && buffVal.length()>0)
			pred.setFormatter(buffVal);
		buffVal = (String)ds.getProperty("sql");
		if(buffVal != null && buffVal.length()>0)
			pred.setSQL(buffVal);
		buffVal = (String)ds.getProperty("converted_value");
		if(buffVal != null && buffVal.length()>0)
			pred.setConvertedValue(buffVal);
		buffVal = (String)ds.getProperty("caption");
		if(buffVal != null && buffVal.length()>0)
			pred.setCaptionName(buffVal);
		
		add(pred);
	}
}
/** The <code>_id</code> uniquely identifies the target entity.*/
private int _id;
/** The <code>_subid</code> identifies the composed Predicate or the collection of predicates.*/
private int _subid;
/** The String representing the <code>_connector</code>.*/
private String _connector;
/** The description of this object */
private String _desc;
/** The <code>_quick</code> attribute indicates whether this list comes from a Quick Search dialog.*/
private boolean _quick;
/** The <code>_iconBased</code> attribute indicates whether this list is icon based.*/
private boolean _iconBased;
/** A constant supporting our serialization. */
private static final long serialVersionUID = 262144;
/** The last time in milliseconds used to generate default ids. */
private static long _lastMillis = 0;
/**
 * unit serves as the trace context for toStringX. It is created once when the class loads.
 */
static Unit unit = null;

static {
	unit = new Unit("ExpressionList", "candle.fw.util", "1.8");
}
}
