package candle.fw.util;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedArray;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.OrderedSetIterator;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A named threshold made of one or more expression lists joined by OR. evaluate reports which
 * lists hold for one input row.
 */
public class ThresholdDefinition implements Serializable,
		EvaluatorSymbolAdapter, StateAsPBasedHandler {

	private static final long serialVersionUID = 256 * 1024;

	static Unit unit = null;
	static {
		unit = new Unit("ThresholdDefinition", "candle.fw.util", "1.12");
	}

	private String _name;
	private OrderedSet _exprList; // List with 1..n ExpressionList elements,
	// that are combined using OR operators

	// Flag indicating whether or not a named expression is system generated
	private boolean _systemGenerated = false;
	// following transient vars are used internally, while an evaluate is
	// in progress
	private transient NamedValueContainer _tableIn;
	private transient ForwardIterator _inputIter;
	private transient Hashtable _allResults;

	public ThresholdDefinition(String name) {
        // The default comparator is used, and duplicates are allowed.
        this(name, new ExpressionListComparator(), true);
	}
	public ThresholdDefinition() {
        this("", new ExpressionListComparator(), true);
	}

	public ThresholdDefinition(String name, BinaryPredicate comp, boolean dups)
			throws NullPointerException {
		if (comp == null) {
			throw new NullPointerException("Comparator must be specified");
		}
		_exprList = new OrderedSet(comp, dups);
		// A null name throws NullPointerException here.
		_name = new String(name);
	}

	/**
	 * Constructor
	 * Pre-populates thredhold definition.
	 * Same id is assigned to all expression lists
	 * @param name
	 * @param expressionDefinition
	 * @param id - shared among all expression lists
	 */
	public ThresholdDefinition(String name, ExpressionDefinition expressionDefinition, Long id) {
		this(name, new ExpressionListComparator(), true);

		// assign same id to all thresholds
		int nid = id.intValue();
		// Lists whose text is empty are dropped by addExpression and so get no place in this
		// definition.
		ArrayIterator alit = (ArrayIterator) expressionDefinition.elements();
		while (alit.hasMoreElements()) {
			ExpressionList exprs = (ExpressionList) alit.get();
			exprs.setId(nid);
			addExpression(exprs);
			alit.advance();
		}
	}

	public Hashtable getAllThresoldResults() {
		return _allResults;
	}

	public void setAllThresholdResults(Hashtable allResults) {
		_allResults = allResults;
	}

	/**
	 * @param systemGenerated
	 *            if true, then indicates that thresholds is generated as part
	 *            of a "system generated" naneExpression.<br>
	 *            Default is false, indicating that a thresholds is not system
	 *            generated.
	 */
	public void setSystemGenerated(boolean systemGenerated) {
		_systemGenerated = systemGenerated;
	}

	/**
	 * @return boolean - true, if thresholds is generated as part of a "system
	 *         generated" thresholds.<br>
	 *         Default is false, indicating that a thresholds is not system
	 *         generated.
	 */
	public boolean isSystemGenerated() {
		return _systemGenerated;
	}

	public void finalize() {
		if (_exprList != null) {
			_exprList.clear();
			_exprList = null;
		}
		_name = null;
	}

	public Enumeration elements() {
		return _exprList.elements();
	}

	public String formSQL() {
		return _toString(true);
	}
	public String toString() {
		return _toString(true);
	}
	
	/**
	 * Equal only with the same name, the same rendered text and pairwise equal lists. If this
	 * definition has no lists, b stays false, so two empty definitions are never equal.
	 */
	public boolean equals(Object obj) {
        boolean b = false;
        ThresholdDefinition thd = null;
        if (obj instanceof ThresholdDefinition) {
            thd = (ThresholdDefinition)obj;
        }
        if (thd != null) {
            if (name().equals(thd.name())) {
                if (toString().equals(thd.toString())) {
                    Enumeration e1 = elements();
                    Enumeration e2 = thd.elements();
                    while (e1.hasMoreElements()) {
                        ExpressionList el1 = (ExpressionList)e1.nextElement();
                        ExpressionList el2 = (ExpressionList)e2.nextElement();
                        b = el1.equals(el2);
                        if (!b)
                            break;
                    }
                }
            }
        }
        return b;
	}

	/**
	 * Only the first list is left unbracketed. For lists (a1 AND a2) and (b1), the result is "a1
	 * AND a2 OR ( b1 )". A trailing AND or OR is removed at the end.
	 */
	public String _toString(boolean forSQL) {
		String e = new String();
		String nextConnector = new String();
		ExpressionList i;
		OrderedSetIterator iter = (OrderedSetIterator) elements();
		boolean first = true;

		while (iter.hasMoreElements()) {
			i = (ExpressionList) iter.get();
			String l = null;

			// add openning brace
			if (first == false) {
				e += " ";
				e += nextConnector + " (";
				nextConnector = new String();
			}

			ExpressionPredicate expr;
			ArrayIterator iterator = (ArrayIterator) i.elements();
			while (iterator.hasMoreElements()) {
				expr = (ExpressionPredicate) iterator.get();
				l = null;
				if (forSQL) {
					l = expr.formSQL();
				} else {
					l = expr.formPredicate(false, false, false, false);
				}
				// A predicate with blank text is skipped and does not change the pending
				// connector.
				if (l.trim().length() > 0) {
					e += " " + nextConnector;
					e += " " + l;
					nextConnector = expr.connector();
				}
				iterator.advance();
			}

			// add closing brace
			if (first == true) {
				first = false;
			} else {
				e += ")";
			}
			// This list's connector is placed before the next list's opening bracket.
			nextConnector = i.connector();
			iter.advance();
		}
		String tmp = e.trim();
		int n = tmp.length();
		// drop a trailing connector
		String or = new String(" OR");
		String and = new String(" AND");
		if (tmp.endsWith(and)) {
			tmp = tmp.substring(0,n - and.length());
		} else if (tmp.endsWith(or)) {
			tmp = tmp.substring(0,n - or.length());
		}

		return tmp;
	}

	// Only non-empty expression lists are added, connected with OR
	public void addExpression(ExpressionList elist) throws NullPointerException {
		if (elist == null) {
			throw new NullPointerException("ExpressionList cannot be null");
		}
		// Any connector already on the list is replaced by OR. A list whose text is empty is
		// silently ignored.
		if (elist.toString().length() > 0) {
			elist.setConnector("OR");
			_exprList.add(elist);
		}
	}

	public void removeExpression(ExpressionList args)
			throws NullPointerException {
		if (args == null) {
			throw new NullPointerException("Arguments cannot be null");
		}
		// Removes at most one matching occurrence.
		_exprList.remove(args, 1);
	}

	public String name() {
		return _name;
	}

	public Array evaluate(NamedValueContainer values, ForwardIterator iter,
			FunctorAccessor functions) throws FailedOperationException {
		Function entry = unit.entry(entryOf.Public, "evaluate:");
		if (values == null || iter == null) {
			throw new NullPointerException();
		}

		if (_exprList.isEmpty()) {
			if (entry.isTracing(classOf.Error)) {
				entry
						.print("Failed Operation Exception:No Thresholds defined");
			}
			throw new FailedOperationException("No Thresholds defined");
		}

		// These fields hold the row being evaluated so that the getValue and getType callbacks can
		// read it. They are overwritten on each call.
		_tableIn = values;
		_inputIter = iter;

		ThresholdResult result;
		Array array = null;
		int k = 0;

		_inputIter.get();
		StringBuffer stringbuf = null;
		try {
			// evaluate every ExpressionList member and collect a result for
			// each one whose expression holds (or has no expression text)
			ForwardIterator iterator;
			ExpressionList elements;
			iterator = (ForwardIterator) _exprList.elements();
			while (iterator.hasMoreElements()) {
				// access next ExpressionList element
				elements = (ExpressionList) iterator.get();
				// initialize threshold result
				result = new ThresholdResult();
				result.id = elements.id();
				result.index = k;
				result.predicateIDS = new Array();
				result.predicates = null;
				result.iconBased = elements.isIconBased();

				stringbuf = new StringBuffer();
				ExpressionPredicate expr;
				String connector = "";
				ArrayIterator inner = (ArrayIterator) elements.elements();
				while (inner.hasMoreElements()) {
					expr = (ExpressionPredicate) inner.get();
					// The connector starts as the first predicate's connector. After that, each
					// appended predicate's connector joins it to the next one.
					if (connector.length() == 0) {
						connector = expr.connector();
					}
					if (expr.predicate().length() > 0) {
						result.predicateIDS.add(expr.id());
						if (stringbuf != null && inner.index() > 0) {
							stringbuf.append(" ");
							stringbuf.append(connector);
							stringbuf.append(" ");
						}
						stringbuf.append(" (");
						stringbuf.append(expr.formSQL());
						stringbuf.append(") ");
						connector = expr.connector();
					}
					inner.advance();
				}

				// This defaults to true, so a list with no predicate text always matches. A parse
				// error sets it to false.
				boolean boolResult = true;

				if ((stringbuf != null)
						&& (!stringbuf.toString().equals(""))) {
					// Evaluation is serialized on the evaluator's class because it calls back into
					// this object, which reads _tableIn and _inputIter.
					synchronized (TEPParseEvaluator.getInstance().getClass()) {
						try {
							boolResult = TEPParseEvaluator.boolResult(TEPParseEvaluator.EvaluateFilterExpression(stringbuf.toString(), this));
						} catch (ParserException pex) {
							boolResult = false;
							// do not throw exception (error in the user
							// definition)
							if (entry.isTracing(classOf.Detail)) {
								entry.print(("ParserException for expression: " + stringbuf.toString()));
								entry.print((" failure message: " + pex.getMessage()));
							}
						}
					}
					if (entry.isTracing(classOf.Detail)) {
						entry.print((
						 "Result for Threshold (" + k + "):" +
						 "\n ID:" + elements.id() +
						 " Result:" + boolResult +
						 " Expr:" + stringbuf.toString()));
					}
				}

				if (boolResult) {
					if (entry.isTracing(classOf.Detail)) {
						entry.print((
							"Adding element " + result +
							" Icon-based:" + result.iconBased));
					}
					// The array is created lazily, so the method returns null when no list
					// matches.
					if (array == null) {
						array = new Array();
					}
					result.predicates = elements.toStringX();
					array.add(result);
				}
				k++;
				iterator.advance();
			}
		}
		catch (Exception ex) {
			if (entry.isTracing(classOf.Error)) {
				entry.print(("Failed Operation Exception:" + stringbuf + "\n " + ex));
			}
			throw new FailedOperationException();
		}
		// return results after all thresholds evaluated
		return (Array) entry.exitFunction(array);
	}
	/*
	 * EvaluatorSymbolAdapter callbacks, used while a filter expression is
	 * being evaluated
	 */
	public Object getValue(String symbol) {
		Function entry = unit.entry(entryOf.NoTrace, "getValue(String)");

		String nSymbol = new String(symbol);
		//unsure the symbol has not preceeding ', as in '*PREC
		if (symbol.charAt(0) == '\''){
            nSymbol = symbol.substring(1,symbol.length() - 1);
		}
		Object value;
    	try {
    		value = _tableIn.getValue(nSymbol, _inputIter);
    	}
    	catch (Exception e) {
    		if (entry.isTracing(classOf.Detail)) {
    			entry.print(("getValue'" + nSymbol + "' (Unresolved)"));
    		}
    		// An unresolved symbol evaluates as an empty string rather than failing the
    		// expression.
    		value = "";
    	}
    	/*
    	 * the type of the symbol's value is not known here, so try to coerce
    	 * the value returned from its symbol table
    	 */
		return entry.exitFunction(Expression.getObjectValue(value, nSymbol));
	}
	public void setValue(String symbol, Object o) {
	}
	/**
	 * Returns null for an unresolved symbol.
	 */
	public Class getType(String symbol) {
    	Function entry = unit.entry(entryOf.NoTrace, "getType");
    	Class cls;
    	try {
    		cls =  _tableIn.getType(symbol);
    	}
    	catch (Exception e) {
    		if (entry.isTracing(classOf.Detail)) {
    			entry.print(("getType'" + symbol + "' (Unresolved)"));
    		}
    		cls = null;
    	}
		return (Class) entry.exitFunction(cls);
	}

	public void SetName(String n) {
		_name = n;
	}

	/**
	 * Persists the name, the flag and each expression list in iteration order.
	 */
	public MutablePBased exportPersistedStateAsPBased() {
		PBasedArray result = new PBasedArray();
		result.putProperty("name", _name);
		result.putProperty("systemGenerated", new Boolean(_systemGenerated));
		Enumeration e = _exprList.elements();
		while (e.hasMoreElements()) {
			result.add(e.nextElement());
		}
		return result;
	}

	public void restoreStateFromPBased(MutablePBased persistedState)
			throws Exception {
		if (persistedState instanceof PBasedArray) {
			_name = (String)persistedState.getProperty("name");
			// A missing systemGenerated property throws NullPointerException here.
			_systemGenerated = ((Boolean)persistedState.getProperty("systemGenerated")).booleanValue();
			for (Enumeration e = ((PBasedArray)persistedState).elements(); e.hasMoreElements();) {
				// Lists are appended to any already present. The existing set is not cleared
				// first.
				_exprList.add(e.nextElement());
			}
		}
	}
}
