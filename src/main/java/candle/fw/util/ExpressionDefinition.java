package candle.fw.util;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedArray;

import com.objectspace.jgl.Array;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * Ordered list of ExpressionList groups, rendered as SQL or *IF formula text. Each group carries
 * the connector that joins it to the next group.
 */
public class ExpressionDefinition implements Serializable, StateAsPBasedHandler {
	private String _name;
	private Array _exprList = new Array();
	/** Flag indicating whether this filter definition may be edited */
	private transient boolean _isEditable = true;
	private static final long serialVersionUID = 0x40000L;

	public ExpressionDefinition(String name) {
		// Throws NullPointerException for a null name.
		_name = new String(name);
	}
	
	public ExpressionDefinition(){
		_name = "";
	}

	public Enumeration elements() {
		return _exprList.elements();
	}

	/**
	 * Returns true if this filter definition may be edited
	 * 
	 * @return boolean
	 */
	final public boolean isEditable() {
		return _isEditable;
	}

	/**
	 * set the editable flag
	 * @param editable
	 */
	public void setEditable(boolean editable) {
		_isEditable = editable;
	}

	/**
	 * method to compare 2 filters for equality
	 */

	public boolean equals(Object obj) {
		boolean retval = false;
		Enumeration en1 = null;
		Enumeration en2 = null;
		ExpressionDefinition tmp = null;
		if (obj instanceof ExpressionDefinition)
			tmp = (ExpressionDefinition) obj;
		// Returns true only if the names match, both hold the same number of groups and every
		// group of this list equals the group at the same position.
		// hashCode is not overridden to match.
		if (tmp != null && name().equals(tmp.name()) && _exprList.size() == tmp._exprList.size()) {
			retval = true;
			en1 = elements();
			en2 = tmp.elements();
			while (en1.hasMoreElements()) {
				retval = ((ExpressionList) en1.nextElement()).equals((ExpressionList)en2.nextElement());
				if (retval == false)
					break;
			}
		}
		return retval;
	}
	/**
	 * forms an SQL fragment from an expression definition
	 * @return
	 */
	public String formSQL() {
		return expressionString(false, false, false,false, true);
	}

	/**
	 * forms an *IF formula statement from an expression definition
	 * @return
	 */
	public String formFormula() {
	    StringBuffer sb = new StringBuffer("*IF ");
		sb.append(expressionString(true,true,false, true, false,true));
		sb.append(";");
		return sb.toString();
	}
	
	/**
	 * returns the expression definition in SQL syntax.
	 */
	public String toString() {
		return expressionString(false, false, false, false, true);
	}
	
	/**
	 * forms an expression definition from an expression definition
	 * @param longName
	 * @return
	 */
	public String expressionString(boolean longName,boolean addDescriptions,boolean wrap, boolean orderCount, boolean sql) {
	    return this.expressionString(longName,addDescriptions,wrap,orderCount, sql, false);
	}
	
	/**
	 * forms an expression definition from an expression definition
	 * @param longName
	 * @param addDescriptions
	 * @param wrap
	 * @param orderCount
	 * @param sql
	 * @param formula
	 * @return
	 */
	public String expressionString(boolean longName,boolean addDescriptions,boolean wrap, boolean orderCount, boolean sql, boolean formula) {
		// The first group is wrapped in parentheses after it is built. Later groups are opened
		// with " <connector> (" and closed with ")". For non-SQL output, a group with a positive
		// id starts on a new line, without parentheses, and is headed by its description. The
		// single trailing connector, if any, is removed at the end.
		StringBuffer buffer = new StringBuffer();
		Enumeration e1 = null;
		Enumeration e2 = null;
		ExpressionList exprList = null;
		String finalConnector = "";
		String closingConnector = "";
		boolean firstGroup = true;
		boolean indented = false;
		String currentDescription = "";
		int lastId = -1;
		
		
		e1 = elements();

		// loop through expression list
		while (e1.hasMoreElements()) {
			exprList = (ExpressionList) e1.nextElement();
			ExpressionPredicate pred = null;
		
			indented = false;
		
			currentDescription = (exprList.description() != null?exprList.description().trim():"");
			
			// check final connector for previous list and add to string buffer
			// first check for brackets

			int id = exprList.id();

			if(firstGroup == false) {
				if(id > 0 && sql == false){
					buffer.append("\n");
					buffer.append(finalConnector).append(" ");
				}
				else {
					buffer.append(" ").append(finalConnector).append(" (");
					indented = true;
				}
				finalConnector="";
			}
			
			
			if ( id > 0 && sql == false && id != lastId && currentDescription != null && currentDescription.length() > 0){
				buffer.append("\n(------- ").append(exprList.description()).append(" -------)\n");
				lastId = id;
				currentDescription = "";
			}


			e2 = exprList.elements();

			// loop through each predicate of current expression list
			while (e2.hasMoreElements()) {
				pred = (ExpressionPredicate) e2.nextElement();

				String str = "";

				// Construct the individual predicate in a String
				if (sql) {
					str = pred.formSQL();
				} else {
					str = pred.formPredicate(longName,addDescriptions,wrap,orderCount,formula);
				}

				// only do the following if we actually get a predicate String
				if (str.trim().length() > 0) {
					// No space is added directly after "(", so each group reads "(a = 1 AND b =
					// 2)".
					buffer.append(buffer.toString().endsWith("(") ? "" : " ").append(finalConnector).append(" ").append(str);
					finalConnector = pred.finalConnector();
					if ( formula )
						finalConnector = "*" + finalConnector;
				}			
			}
			
			if(firstGroup == true) {
				firstGroup = false;
				// Wraps the whole buffer. That is safe only because the first group is the only
				// content written so far.
				buffer.insert(0,"(");
				buffer.append(")");
			}
			else if(indented == true){
				buffer.append(")");
				indented = false;
			}
			
			// Keeps the group connector for the next iteration. If no group follows, the trimming
			// below removes it.
			finalConnector = exprList.connector();
			if ( formula )
				finalConnector = "*" + finalConnector;
		
		}

		String tmpStr = buffer.toString().trim();
		int slen = tmpStr.length();
		StringBuffer connector1 = new StringBuffer(" ");
		StringBuffer connector2 = new StringBuffer(" ");
		if (formula) {
		    connector1.append("*");
		    connector2.append("*");
		}
		connector1.append("OR");
		connector2.append("AND");

	    // if last characters are "AND" or "OR", remove them
		if (tmpStr.endsWith(connector2.toString())) {
			tmpStr = tmpStr.substring(0,slen - connector2.toString().length());		
		}
		else if (tmpStr.endsWith(connector1.toString())) {
			tmpStr = tmpStr.substring(0,slen - connector1.toString().length());
		}
		
		return tmpStr;
	}

	/**
	 * Adds an expression to the list for this group.
	 */
	public void addExpression(ExpressionList exprList, String connector)
		throws NullPointerException {
		if (exprList == null) {
			throw new NullPointerException("Arguments cannot be null");
		}
		
		// Groups whose text is empty are dropped silently. For added groups, the connector is set
		// on the passed object itself.
		if (exprList.toString().length() > 0) {
			// Additions to the list will be appended to the end.
			exprList.setConnector(connector);
			_exprList.add(exprList);
		}
	}

	/**
	 * Removes an expression from the list for this group.
	 */
	public void removeExpression(ExpressionList exprList)
		throws NullPointerException {
		if (exprList == null) {
			throw new NullPointerException("Arguments cannot be null");
		}
		_exprList.remove(exprList);
	}

	/*
	 * Returns the name linked to the object
	 */
	public String name() {
		return _name;
	}
	
	public void SetName(String expressionName) {
	    _name = expressionName;
	}

	public MutablePBased exportPersistedStateAsPBased() {
		PBasedArray array = new PBasedArray();
		array.putProperty("name",_name);
		Enumeration enumeration = _exprList.elements();
		while (enumeration.hasMoreElements()) {
			array.add(enumeration.nextElement());
		}
		return array;
	}

	public void restoreStateFromPBased(MutablePBased pbased) throws Exception {
		if (pbased instanceof PBasedArray) {
			_name = (String)pbased.getProperty("name");
			Enumeration enumeration = ((PBasedArray) pbased).elements();
			while (enumeration.hasMoreElements()) {
				// Adds to the existing list without clearing it first, so calling restore twice
				// duplicates the groups. Input that is not a PBasedArray is ignored.
				_exprList.add(enumeration.nextElement());
			}
		}
	}
	
}
