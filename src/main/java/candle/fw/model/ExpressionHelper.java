/*
 * Converts filter formulas between three forms: sequences of PBased property sets, whose elements
 * carry the function, attribute, operator, value and connector properties or a "-17007" property
 * holding a nested Sequence; the ExpressionDefinition model of ExpressionLists of
 * ExpressionPredicates; and formula strings compiled by SituationFormula. decomposeFormula and
 * createExpressionPredicate read sequences into predicates through _createSimplePredicate and
 * _createExpressionPredicate, while createExpressionSet writes predicates back through
 * _createSimpleSet and _createComplexSet. Both directions share getAttribute, the enumeration and
 * value formatting helpers and the token tables. All members are static, and most methods open a
 * trace Function on the shared unit and close it with exit or exitFunction.
 */
package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.functions.AbstractFunctor;
import candle.fw.functions.FunctorEditor;
import candle.fw.functions.FunctorMgr;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.FailedOperationException;
import candle.fw.util.SituationFormula;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.Sequence;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;

public class ExpressionHelper {
	public static final String copyright = FW_Globals.IBMCopyright;

	
	/**
	 * origTokens and repTokens are parallel arrays: entry i of one maps to entry i of the other,
	 * so REPTOKENS depends on both keeping the same length and order. Symbolic operators map to
	 * the same starred word as their letter forms, so "==" and "EQ" both become "*EQ". Going
	 * backward, "*EQ" first matches index 2 and returns "EQ".
	 */
	static final String origTokens[] = {"AND","OR", "EQ", "NE", "LT", "LE",
		 								"GT", "GE", "==", "!=", "<", "<=",
		 								">", ">=", "VALUE", "MIN", "MAX", "AVG", 
		 								"SUM", "COUNT", "DATE", "SCAN", "MISSING",
		 								"TIME", "STR" };
	
	static final String repTokens[] = {"*AND", "*OR", "*EQ", "*NE", "*LT", "*LE",
										"*GT", "*GE", "*EQ", "*NE", "*LT", "*LE",
										"*GT", "*GE", "*VALUE", "*MIN", "*MAX", 
										"*AVG", "*SUM", "*COUNT", "*DATE", "*SCAN", "*MISSING",
										"*TIME", "*STR" };

	/**
	 * Words ISFUNCTION accepts; DATE is not among them, so a connector followed by DATE still gets
	 * " *VALUE" inserted by _createSimpleSet.
	 */
	static final String funcTokens[] = {"VALUE", "MIN", "MAX", "AVG", "SUM", "COUNT", "SCAN", "MISSING", "TIME", "STR"};

	/**
	 * Words ISCONNECTOR accepts, compared without regard to case.
	 */
	static final String connectorTokens[] = {"AND", "OR"};
	
	/**
	 * Indentation unit for DumpFormula: level 0 prints one "...", and each nesting level adds
	 * another.
	 */
	static final String ellipsis = "...";
	
	/**
	 * Shared trace unit; every traced method opens a Function from it and must end with exit or
	 * exitFunction on that Function.
	 */
	static Unit unit = null;
	static {
		unit = new Unit("ExpressionHelper", "candle.fw.model", "1.30");
	}
	
	/**
	 * 
	 * This method is used to set the caption name of a predicate from
	 * it's table name.
	 */
	public static void setCaptionNameFromTableName(
			ExpressionPredicate predicate) {
				
		Function function = unit.entry(entryOf.Private, "setCaptionNameFromTableName(ExpressionPredicate)");
		
		// The caption comes from an attribute lookup on the table name, and the raw table name is
		// used when no attribute is found.
		predicate.setCaptionName(convertToCaptionName(predicate.tableName()));

		function.exit();
	}

	/**
     * decompose formula Sequence (PBased) into an ExpressionDefinition.
	 * This method is used to make an ExpressionDefinition 
	 * object
	 */
	public static ExpressionDefinition decomposeFormula(
				Sequence formula) {
		// A null definition makes the call top level, and passing true allows it to stop early and
		// mark the result non-editable when the first nested group starts with an OR.
		return (decomposeFormula((ExpressionDefinition) null, formula, true));
	}
	
	/**
     * decompose formula Sequence (PBased) into an ExpressionDefinition.
	 * This method is used to make an ExpressionDefinition 
	 * object
	 */
	public static ExpressionDefinition decomposeFormula(
				Sequence formula, boolean okToTree) {					
		return (decomposeFormula((ExpressionDefinition) null, formula, okToTree));
	}
	
	/**
	 * This method is used to make an ExpressionDefinition 
	 * object
	 */
	public static ExpressionDefinition decomposeFormula(
				ExpressionDefinition	definition,
				Sequence 				formula,
				boolean 				okToTree) {
					
		// Walks the sequence and groups predicates into ExpressionLists joined by OR. A new list
		// starts whenever the previous predicate's final connector was OR, so "A AND B OR C"
		// yields lists [A,B] and [C]. Nested sequences met before any list is open are decomposed
		// recursively into the same definition.
		Function function = unit.entry(entryOf.Public, "decomposeFormula(ExpressionDefinition, Sequence, boolean)");
		
		// Only the outermost call creates the definition; recursive calls pass it in, so their
		// lists are appended to the same object.
		boolean isTopLevel = definition == null;
		if (isTopLevel)
			definition = new ExpressionDefinition("");
			
		// Debug: check formula contents
		if (function.isTracing(classOf.Detail)) {
			DumpFormula(">>> Decompose Following formula <<<", formula);
		}
				
		// walk through sequence elements
		ExpressionList	aList		= null;
		boolean 		firstPass	= true;
		// currConn starts as OR so that the first simple element opens the first list.
		String			currConn	= "OR";  // First is always OR
		for (Enumeration e = formula.elements(); e.hasMoreElements(); ) {
			PBased element = (PBased) e.nextElement();
			
			
			Sequence nestedFormula = (Sequence) element.getProperty(
												"-17007");
			// A nested sequence is recursed into only while no list is open; after that, the
			// element falls through to createExpressionPredicate, which turns the whole nested
			// sequence into one complex predicate.
			if (nestedFormula != null && aList == null) {
				definition = decomposeFormula(definition,
											  nestedFormula,
											  okToTree);
			
				if (function.isTracing(classOf.Detail))
					function.print( "Expression def after decompose frmula: " + definition );
				
				//skip parents, but only if control prop is false.
				Boolean checkOr = null;
				// A "SKIP" property on the formula itself, when true, disables the early stop
				// below.
				if(formula instanceof PBased){
					checkOr = (Boolean) ((PBased)formula).getProperty("SKIP");
				}
				if(!(checkOr != null ? checkOr.booleanValue() : false)){
					// At top level, when the first element was nested and the first predicate of
					// the first list has connector OR, the definition is marked non-editable and
					// the remaining elements are not decomposed.
					if (isTopLevel && firstPass && ((ExpressionPredicate)((ExpressionList) definition.elements().nextElement()).at(0)).connector().equals("OR")
							&& okToTree) {
						definition.setEditable(false);
						break;
					}			
				}
				firstPass = false;

				continue;
			}
			firstPass = false;
			
			
			//if there is no nested expression and we hit an OR condition
			//start a list, and add it to the definition
			if (currConn.equals("OR")) {
				if (aList != null) {
					definition.addExpression(aList, "OR");
				}
				aList = new ExpressionList();
			}
			
			ExpressionPredicate predicate = null;
			// Any failure building a predicate is swallowed and the element is skipped, leaving
			// currConn unchanged so grouping continues from the previous predicate.
			try {
				predicate = createExpressionPredicate(element);
			} catch (Exception ex) { }
			
			if (predicate == null)
				continue;
			
			aList.addPredicate(predicate);
			
			if (function.isTracing(classOf.Detail))
				function.print( "expression added to list: " + predicate);
			
			// The final connector decides whether the next predicate opens a new list (OR) or
			// joins this one.
			currConn = predicate.finalConnector();
		}
		
		// Flushes the open list; an empty list is never added to the definition.
		if (aList != null && !aList.isEmpty()) {
			definition.addExpression(aList, "OR");
			if (function.isTracing(classOf.Detail))
				function.print("expression list added to expressionDefinition: " + aList);
		}
		
		return (ExpressionDefinition) function.exitFunction(definition);
	}
		
	/**
	 * 
	 * This method is used to create a predicate given a PBased 
	 * object.
	 * @param element No default, throws NullPointerException
	 * @throws NullPointerException
	 * 
	 */
	public static ExpressionPredicate createExpressionPredicate(PBased element) 
				throws NullPointerException, IllegalArgumentException {
			
		// A null element throws NullPointerException and an element without properties throws
		// IllegalArgumentException. An element with a nested sequence becomes one parent predicate
		// holding every leaf of that sequence, flattened; any other element becomes a simple
		// predicate.
		Function function = unit.entry(entryOf.Private, "createExpressionPredicate(PBased)");

		if (element == null)
			throw (new NullPointerException("Null property set"));
		
		if (element.propertyCount() == 0)
			throw (new IllegalArgumentException("empty property set passed"));				
		
		ExpressionPredicate notParentPredicate = null;
		Sequence formula = (Sequence)element.getProperty("-17007");
				  
		if (formula == null)
			notParentPredicate = _createSimplePredicate(element);
		else {
			ExpressionPredicate parentPredicate = new ExpressionPredicate();
			_createExpressionPredicate(formula, parentPredicate);
			notParentPredicate = parentPredicate;
		}
		
		return (ExpressionPredicate)function.exitFunction(notParentPredicate);
	}
	
	/**
	 * 
	 * This method is used to create a property array given an expression
	 * predicate object.  For complex predicates, the individual sub-predicate
	 * entries are added into the aArray property array.
	 */
	public static Sequence createExpressionSet(ExpressionDefinition expressionDefinition, boolean useExt, boolean convertVal)
				throws NullPointerException, IllegalArgumentException {
		
		// Each ExpressionList becomes a PBasedArray of property sets wrapped in its own
		// PropertySet under "-17007", and the lists are joined by OR. useExt picks which attribute
		// name properties form the attribute text, and convertVal turns on enumeration conversion
		// of values.
		Function function = unit.entry(entryOf.Private, "createExpressionPropertySet(ExpressionPredicate)");
		
		// null is a bad thing .... throw an exception
		if (expressionDefinition == null)
			throw (new NullPointerException("Null ExpressionPredicate"));
		
		PBasedArray mainSet = new PBasedArray();
		PropertySet lastSet = null;
		Array predList = null;
		for (ArrayIterator outE = (ArrayIterator) expressionDefinition.elements();
						   outE.hasMoreElements(); 
						   outE.advance()) {
			PBasedArray subSet = new PBasedArray();
			for (ArrayIterator e = (ArrayIterator) ((ExpressionList) outE.get()).elements();
							   e.hasMoreElements(); 
							   e.advance()) {
				PropertySet set;
				ExpressionPredicate predicate = (ExpressionPredicate) e.get();
				// A predicate holding a single predicate is written flat; otherwise it becomes a
				// nested set through _createComplexSet.
				if (predicate.predicateCount() == 1)
					set = _createSimpleSet(predicate, useExt, convertVal);
				else
					set = _createComplexSet(predicate, useExt, convertVal);
					
				subSet.add(set);
			}
			
			// FIXME: assumes OR
			((PropertySet) subSet.back()).putProperty("-17008", "OR");
			
			//set as formula  property set
			lastSet = new PropertySet();
			lastSet.putProperty("-17007", subSet);
			
			mainSet.add(lastSet);
			predList = null;	
		}
		
		//last connector cannot be OR
		if (lastSet != null) {
			// Follows the last element through every nested level down to the deepest leaf and
			// removes its connector, then removes the wrapper's own connector. This way the
			// formula never ends with the OR added at the end of each list.
			Sequence lastSubSet = (Sequence) lastSet.getProperty("-17007");
			while (lastSubSet != null) {
				PropertySet lastPpty = (PropertySet) lastSubSet.back();
				lastSubSet = (Sequence) lastPpty.getProperty("-17007");
				if (lastSubSet == null)
					lastPpty.removeProperty("-17008");
			}
			lastSet.removeProperty("-17008");
		}
			
		// if left with a single aArray Property Set, pull it
		// and return inner list instead
		if (mainSet.size() == 1) {
			// With only one list, the wrapper is dropped and its inner PBasedArray is returned, so
			// a single-group formula has no extra nesting.
			PropertySet aSet   = (PropertySet) mainSet.front();
			Sequence    aSubSet = (Sequence) aSet.getProperty("-17007");
			if (aSubSet != null)
				mainSet = (PBasedArray) aSubSet;
		}
		
		
		if (function.isTracing(classOf.Detail)) {
			DumpFormula( ">>> Dump of created ExpressionSet <<<", mainSet);
		}
		
		// Return the main set
		return (Sequence) function.exitFunction(mainSet);
	}
	
	public static ExpressionDefinition createExpressionDefinition(
				String formula) {
					
		// If compileFormula fails, an empty definition named "Converter" is returned.
		Function function = unit.entry(entryOf.Public, "createExpressionDefinition(String)");

		if (function.isTracing(classOf.Detail))
			function.print( "Creating ExpressionDef from Formula: " + formula);
		
		ExpressionDefinition expressionDefinition = new ExpressionDefinition("Converter");
		
		SituationFormula situationFormula = new SituationFormula("Converter", formula);
		
		if (situationFormula.compileFormula()) {
		
			// Each row of the logic array becomes one ExpressionList joined by OR; the rows hold
			// ExpressionGraphNodes whose targets are the predicates.
			Array	logicArray = situationFormula.formLogicArray();
			for (Enumeration arrayE = logicArray.elements(); 
							 arrayE.hasMoreElements(); ) {
				
				ExpressionList expressionList = new ExpressionList();
				Array graphArray = (Array) arrayE.nextElement();
				
				for (Enumeration gE = graphArray.elements();
								 gE.hasMoreElements(); ) {
					
					ExpressionPredicate predicate = 
						(ExpressionPredicate) ((ExpressionGraphNode) gE.nextElement()).target();
					
					expressionList.addPredicate(predicate);
					
					if (function.isTracing(classOf.Detail))
						function.print( "adding predicate to the expression list: " + 
							predicate);
				}
				
				expressionDefinition.addExpression(expressionList, "OR");
				
				if (function.isTracing(classOf.Detail))
					function.print( "Adding ExpressionList to the ExpressionDef: " + expressionList);
				
			}
		}
		
		if (function.isTracing(classOf.Detail))
			function.print( "ExpressionDef returned: " + expressionDefinition);
		
		return (ExpressionDefinition) function.exitFunction(expressionDefinition);
	}
	
	/**
	 * Check to see if two formulas are similar in terms of attribute inclusion.
	 */
	public static boolean expressionsAreSimilar(String formula1, String formula2) {
		
		// Compiles both strings and treats them as similar when they have the same number of OR
		// groups and each group of the first matches some group of the second. Any exception,
		// including a failed compile, yields false.
		Function function = unit.entry(entryOf.Public, "expressionsAreSimilar(String,Strimg)");
		boolean rc = true;
		
		SituationFormula sf1 = new SituationFormula("expression-1", formula1);
		SituationFormula sf2 = new SituationFormula("expression-2", formula2);
	
		try {
			sf1.compileFormula();
			sf2.compileFormula();
			
			Array sa1 = sf1.formLogicArray();
			Array sa2 = sf2.formLogicArray();
			
			// quick check, must be the same number of OR's
			if (sa1.size() != sa2.size())
				rc = false;
				
			// check to see if each subarray in sa1 is in sa2
			for (Enumeration sa1E = sa1.elements();
							 rc && sa1E.hasMoreElements(); ) {
			
				Array aa1 = (Array) sa1E.nextElement();
				// The loop condition checks rc, so scanning stops at the first group of the first
				// formula that has no match.
				rc = _inLogicArray(aa1, sa2);							
			}
				
		} catch (Exception e) {
			if (function.isTracing(classOf.Error))
				function.print( "Exception checkin formulas: " + e);
			rc = false;
		}
		
		return function.exitFunction(rc);
	}
	
	
	private static boolean _inLogicArray(Array aa2, Array sa2) {
		
		// A candidate group matches only when it has the same size and equal node targets at every
		// position, so the same predicates in a different order do not match.
		Function function = unit.entry(entryOf.Public, "_inLogicAray(Array,Array)");
		
		boolean rc = false;
		
		// rc is reset to true for each same-sized candidate and the outer loop stops at the first
		// candidate that keeps it true.
		int currSize = aa2.size();
		for (Enumeration sa2E = sa2.elements();
						 rc == false && sa2E.hasMoreElements(); ) {
							 
			Array currA = (Array) sa2E.nextElement();
			
			// skip over wrong size
			if (currSize != currA.size())
				continue;
				
			// set to good
			rc = true;
			
			// scan all nodes
			for (int idx = 0; idx < currSize; idx++) {
				
				ExpressionGraphNode en1 = (ExpressionGraphNode) aa2.at(idx);
				ExpressionGraphNode en2 = (ExpressionGraphNode) currA.at(idx);
			
				if (!en1.target().equals(en2.target()))
					rc = false;
			}
		}
		
		return function.exitFunction(rc);
	}
	
	
	public static void DumpFormula(String prefix, Sequence formula) {
		// Starts at level 0, which indents with a single ellipsis.
		DumpFormula(prefix, formula, 0);
	}

	private static void DumpFormula(String prefix, Sequence formula, int level) {
		
		Function function = unit.entry(entryOf.NoTrace, "DumpFormula(String,Sequence,int)");
		
		String prepend = ellipsis;
		for (int i = 0; i < level; i++)
			prepend = prepend + ellipsis;
			
		if (prefix != null && prefix.length() > 0)
			function.print( prepend + prefix);
			
		if (formula != null) {
		
			Enumeration e = formula.elements();
			for (; e.hasMoreElements(); ) {
				PropertySet ppty   = (PropertySet) e.nextElement();
			
				// Elements holding a nested sequence are printed recursively one level deeper; the
				// others print each known property, or "n/a" when it is missing.
				Sequence    nested = (Sequence) ppty.getProperty("-17007");
				if (nested != null) {
					function.print( prepend + " FORMULA PROPERTY FOUND, break-down follows");
					DumpFormula(">>> Inner Formula Breakdown <<<", nested, level + 1);	
				} else {	
					function.print( prepend + "Expression found: ");
					function.print( prepend + " Function..: " + ppty.getProperty("-17016", "n/a"));
					function.print( prepend + " Attribute.: " + ppty.getProperty("-17017", "n/a"));
					function.print( prepend + "  (Type)...: " + ppty.getProperty("-17024", "n/a"));
					function.print( prepend + " Operator..: " + ppty.getProperty("-17018", "n/a"));
					function.print( prepend + " Value.....: " + ppty.getProperty("-17019", "n/a"));
					function.print( prepend + " Connector.: " + ppty.getProperty("-17008", "n/a"));
				}
			}
		}
		function.exit();
	}

	private static PropertySet _createSimpleSet(ExpressionPredicate predicate, boolean useExtName , boolean convertVal) {
		
		// Builds one flat property set from a predicate: type, function, attribute name, operator,
		// affinity, value and connector. The value is rewritten so that attribute references
		// become table.column names and operator and connector words take their starred forms.
		Function function = unit.entry(entryOf.Private, "_createSimpleSet(ExpressionPredicate)");
				
		PropertySet set = new PropertySet();
		
		// Build the table name required.
		Attribute att = getAttribute(predicate.attribute());
		// Without useExtName the attribute reads "#" + "-16000" + "." + "-1022"; with it, "-16002"
		// + "." + "-16003" with no "#". An unknown attribute falls back to the predicate's table
		// name.
		StringBuffer attName = new StringBuffer();
		if (att != null) {
			if (!useExtName){
				attName.append("#")
					   .append((String) att.getProperty("-16000"))
					   .append(".")
					   .append((String) att.getProperty("-1022"));
			}else{
				attName.append((String) att.getProperty("-16002"))
				   	   .append(".")
				       .append((String) att.getProperty("-16003"));
			}
		}
		else
			attName.append(predicate.tableName());

		boolean skipFormat = false;

		// DATE is handled as VALUE, the value is converted to a timestamp below
		if (predicate.function().equals("DATE") || 
			predicate.function().equals("VALUE")) {
			// This changes the caller's predicate: a DATE predicate keeps function VALUE
			// afterwards, and skipFormat makes the value be parsed as a short date and stored as a
			// timestamp further down.
			predicate.setFunction("VALUE");
			skipFormat = true;
		}		

		// For the listed functions the value is not passed through the attribute's number format
		// or unformat below.
		boolean convertNumber = true;
		if (predicate.function().equals("BETWEEN") 	|| 
			predicate.function().equals("SUBSTR")	|| 
			predicate.function().equals("SCAN")		||
			predicate.function().equals("TIME")		||
			predicate.function().equals("TIMESPAN")	||		
			predicate.function().equals("MISSING")  ||
			predicate.function().equals("DATE") )
				convertNumber = false;
		
		// set properties
		// type is obtained from the given attribute
		Number aNumber = new Long(0);					
		// The type comes from the attribute's "-16005" property and defaults to 0 when the
		// attribute or the property is missing.
		if (att != null) aNumber = (Number) att.getProperty("-16005");
		if (aNumber == null) aNumber = new Long(0);	
		
		
		set.putProperty("-17024", aNumber.toString());
		set.putProperty("-17016", predicate.function());
		
		
		set.putProperty("-17017", attName.toString());
		set.putProperty("-17018", predicate.visualOperator());
		
		// SIT predicates carry no affinity and no value, only function, attribute, operator and
		// connector.
		if (!predicate.function().equals("SIT")) {

			// set the affinity property if one can be found
			att = getAttribute(predicate.attribute());
			if (att != null) {
				String affinity = (String) att.getProperty("-16004");
				if (affinity != null)
					set.putProperty("-1032", affinity);
			}
	
			String value = null;
			// A non-empty converted value takes precedence over the raw value.
			if (predicate.convertedValue().length() > 0)
				value = predicate.convertedValue();
			else
				value = predicate.rawValue();
					
			// Get the formatting descriptions for the given att types
			if (att != null) {
				// Formatting applies only when the attribute has format info with a non-empty
				// TYPE: UnsignedInteger types are formatted and all others unformatted.
				PropertySet formatInfo = (PropertySet) att.getProperty("-16016A");
				if (formatInfo != null) {
					String formatType = (String) formatInfo.getProperty("TYPE");
					if (formatType != null && formatType.length() > 0) {
						PropertySet fArgs = new PropertySet();
						fArgs.putProperty("-1021A", "-1027");
						if (convertNumber) {
							if (formatType.endsWith("UnsignedInteger"))					
								value = att.format(value, false, fArgs);
							else
								value = att.unFormat(value, fArgs).toString();
						}
					}
				}
			}
			
			StringBuffer unform = null;
			String curAttribute = attName.toString();			
			// A "#table.column" name loses its "#" before enumeration lookup; other names are
			// passed as they stand.
			if (attName.charAt(0) == '#' && attName.indexOf(".") > 0)
				curAttribute = attName.toString().substring(1);

			// if needed convert value to text
			if (convertVal)
				unform = new StringBuffer(tryToConvertValueToEnumeration(curAttribute, value, true, true));
			else
				unform = new StringBuffer(value);
								
			// type 2 values get formatted when the attribute asks for it
			Number originalType = null;
			if (att != null)
				originalType = (Number) att.getProperty("-16005");
			// Type 2 attributes whose "-16006" property equals 1 have the value formatted once
			// more, but only when both number conversion and value conversion are on.
			if (originalType != null && originalType.intValue() == 2 && convertNumber && convertVal)
			{	
				Number aN = (Number) att.getProperty("-16006");
				if (aN!=null)
				{
					if (aN.intValue()==1)
					{
						String mkDate = unform.toString();  
						unform = new StringBuffer(att.format(mkDate, false));
					}
				}
			}
			
			// Scan for #attribute references and replace them with
			// the table.column name
			int aSep = unform.toString().indexOf("#");
			while (aSep >= 0 && unform.toString().indexOf(".") > 0) {
					
				if (unform.charAt(aSep+1) != '\'') {
					String oldValue =  unform.toString().substring(0, aSep);
					String newValue =  unform.toString().substring(aSep+1);
					unform = new StringBuffer(oldValue);
					unform.append(newValue);
				}
				else {
					StringBuffer subString  = new StringBuffer(unform.toString().substring(aSep+2));
					StringBuffer attNameBuf = new StringBuffer();
					
					// scan to resolve the table name and column
					int len = subString.length();
					int pos = 0;
					for (; pos < len; pos++) {
						char c = subString.charAt(pos);
						if (c != '\'')
							attNameBuf.append(c);
						else
							break;
					}
					
					// Now we can get the new value for the #table.column format
					Attribute refAtt = getAttribute(attNameBuf.toString());
					if (refAtt != null) {
						if (!useExtName){
							attNameBuf = new StringBuffer();
							attNameBuf.append((String)refAtt.getProperty("-16000"));
							attNameBuf.append(".");
							attNameBuf.append((String) refAtt.getProperty("-1022"));
						}else{
							attNameBuf = new StringBuffer();
							attNameBuf.append((String)refAtt.getProperty("-16002"));
							attNameBuf.append(".");
							attNameBuf.append((String) refAtt.getProperty("-16003"));
						
						}
					}
					
					// Build up the final string
					String oldSubFront =  unform.toString().substring(0, aSep);
					unform = new StringBuffer(oldSubFront);
					unform.append(attNameBuf.toString());
					if (subString.length() > pos) {
						String newSub = subString.toString().substring(pos+1);
						unform.append(newSub);
					}
					attNameBuf = null;
					attNameBuf = null;
				}
				
				aSep = unform.toString().indexOf("#", aSep+1);
			}
			
			// Replace operator and connector words with their starred forms
			// and insert *VALUE after connectors
			if (!unform.toString().startsWith("'")) {
				
				// Quoted values (starting with "'") skip this step. Spaces, parentheses and quotes
				// are returned as tokens. Outside quotes, every token after the first is replaced
				// by its starred form, and " *VALUE" is inserted after a connector unless the next
				// token is a function. For example "5 OR 7" becomes "5 *OR *VALUE 7".
				StringTokenizer reFormat = new StringTokenizer(unform.toString(), " ()'", true);
				StringBuffer    reSet = new StringBuffer();
				
				String lastToken = "";
				String token = "";
				String cachedToken = "";
				int    endedQuote = 0;
				boolean inQuotes = false;
				
				// Runs while tokens remain or while a one-token lookahead taken after a connector
				// is still waiting to be handled.
				while(reFormat.hasMoreTokens() || cachedToken.length() > 0) {
					
					if (cachedToken == "")	
						token = reFormat.nextToken();
					else {
						token = cachedToken;
						cachedToken = "";
					}
					
					// check quotes
					if (token.equals("'"))
						inQuotes = !inQuotes;
					
					// close a parenthesis opened after a connector
					if (token.equals(")")) {
						if (endedQuote != 0) {
							reSet.append(" ");
							endedQuote = 0;
						}
					}
					
			      	// The first token and any token inside quotes are copied unchanged.
			      	if (!lastToken.equals("") && !inQuotes) {
			      		
			      		// if the previous token is a connector, check
			      		if (ISCONNECTOR(lastToken) && !ISFUNCTION(token)) {
			      			if (reFormat.hasMoreTokens())
			      				cachedToken = reFormat.nextToken();
			      				
			      			// When the connector is followed by "(", the parenthesis is written
			      			// before *VALUE and endedQuote asks for a space before the next ")",
			      			// so "A OR (B)" becomes "A *OR ( *VALUE B )".
			      			if (cachedToken.equals("(")) {
			      				reSet.append(" (");
			      				endedQuote = 1;
			      			}
			      			reSet.append(" *VALUE");
			      		}
			      		
			      		// the '(' was already appended above
			      		if (token.equals("(") && endedQuote != 0)
			      			continue;
						// The cached "(" is skipped with continue, which also leaves lastToken
						// unchanged.
						reSet.append(REPTOKENS(token, true));
			      	}
			      	else
			      		reSet.append(token);
					
					lastToken = token;				      	
				}
				// Replace StringBuffer
				unform = reSet;

				// for DATE conversion
				if (skipFormat)
				{
					// Only DATE/VALUE predicates reach this step; text that does not parse as a
					// short date is kept as reformatted.
					try {
						// Throws exception if bad string
						String retvalStr = null;
						Date aD = FW_Utility.dFormatShort.parse(unform.toString());
						retvalStr = FW_Utility.ctTimeStampFromDate(aD);				
						unform.setLength(0);
						unform.append(retvalStr);
					} catch (Exception e) {		// do nothing
					}
				}
				set.putProperty("-17019", unform.toString());
			}
			else
				set.putProperty("-17019", unform.toString());					
		}

		// set connector if one is available .... 
		if (predicate.connector().length() > 0) {
			// The connector is set only when non-empty, so callers remove or add connectors at
			// list ends themselves.
			set.putProperty("-17008", predicate.connector());
		}

		// debug
		if (function.isTracing(classOf.Detail)) {
			function.print( "Expression created: ");
			function.print( "... Function..: " + set.getProperty("-17016", "n/a"));
			function.print( "... Attribute.: " + set.getProperty("-17017", "n/a"));
			function.print( "... Operator..: " + set.getProperty("-17018", "n/a"));
			function.print( "... Value.....: " + set.getProperty("-17019", "n/a"));
			function.print( "... Connector.: " + set.getProperty("-17008", "n/a"));
			function.print( "... Affinity..: " + set.getProperty("-1032", "n/a"));
		}
 
		return (PropertySet) function.exitFunction(set);
	}


	private static PropertySet _createComplexSet(ExpressionPredicate predicate, boolean useExt, boolean convertVal) {

		// The predicate's own condition comes first, followed by each entry of its complex list,
		// with multi-predicate entries nested recursively. The result is wrapped under "-17007",
		// and the wrapper carries the predicate's final connector.
		Function function = unit.entry(entryOf.Private, "_createComplexSet(ExpressionPredicate,PBasedArray)");
		
		
		PBasedArray subSet = new PBasedArray();
	
		// Add the built set
		subSet.add(_createSimpleSet(predicate, useExt, convertVal));

		// Scan the complex predicates and add them too!
		for (Enumeration e = predicate.complexPredList().elements();
						 e.hasMoreElements(); ) {
			
			PropertySet nestedSet = null;
			ExpressionPredicate subPred = (ExpressionPredicate) e.nextElement();
			if (subPred.predicateCount() == 1)
				nestedSet = _createSimpleSet(subPred, useExt, convertVal);
			else
				nestedSet = _createComplexSet(subPred, useExt, convertVal); 
			subSet.add(nestedSet);
		}
	
		// wrap the sub set in a formula property set
		PropertySet valSet = new PropertySet();
		valSet.putProperty("-17007", subSet);
		
		if (function.isTracing(classOf.Detail))
	  		function.print( "Last Expression set added to .FORMULA property");
		
		// Set the final operator in .....
		if (predicate.finalConnector().length() > 0)
			valSet.putProperty("-17008", predicate.finalConnector());
	
		// last PBased in chain can not have connector
		PropertySet lastPpty = (PropertySet) subSet.back();
		// The last inner element must not carry a connector, since the wrapper's connector joins
		// the group to what follows.
		if (lastPpty != null)
			lastPpty.removeProperty("-17008");
		lastPpty = null;
				
		return (PropertySet) function.exitFunction(valSet);
	}


	/**
	 * 
	 * This method is used to create a private predicate given a PBased
	 * object.
	 */
	private static ExpressionPredicate _createSimplePredicate(PBased element) {
		
		// Reads the five properties of a flat element and builds an ExpressionPredicate,
		// normalising the value by attribute type, converting the attribute to the
		// "#'table.column'" form, attaching functor formatting and SQL, and mapping symbolic
		// operators to letter forms.
		Function function = unit.entry(entryOf.Private, "_createSimplePredicate(PBased)");
		
		String function_str = (String) element.getProperty("-17016");
		String table_str	= (String) element.getProperty("-17017");
		String operator_str = (String) element.getProperty("-17018");
		String value_str    = (String) element.getProperty("-17019");
		String connect_str  = (String) element.getProperty("-17008");

		Number att_obj	    = null;
		
		boolean isSIT = false;
		boolean isVAL = false;
		long 	typeNum = 0L;
		
		isSIT = function_str.equals("SIT");				
		isVAL = function_str.equals("VALUE");		
		
		// SIT elements get value "*TRUE", and the first character of the attribute text is
		// dropped; no attribute lookup happens.
		if (isSIT) {
			value_str = "*TRUE";
			table_str = table_str.substring(1);
			isSIT = true;
		}
		else {
			Attribute att = getAttribute(table_str);
			if (att != null) {
				att_obj = (Number)att.getProperty("-16005");
				if (att_obj != null) {
					typeNum = att_obj.longValue();
					
					// quote the value unless it is already quoted or a $...$ reference
					if (typeNum == 4 && isVAL) {
						String trimVal = value_str.trim();
						char firstChar = trimVal.charAt(0);
						if ((!trimVal.startsWith("$") || !trimVal.endsWith("$"))
								&& firstChar != '\'' && firstChar != '"') {
							StringBuffer quoted = new StringBuffer("'");
							quoted.append(trimVal).append("'");
							value_str = quoted.toString();
						}
					}	
					// timestamp values are shown as dates
					else if (typeNum == 8 && isVAL) {
						String trimVal = value_str.trim();
						if (FW_Utility.isValidCtTimestamp(trimVal)) {
							try {
								Date aDate = FW_Utility.calendarFromCTTimeStamp(trimVal, false).getTime();
								value_str = FW_Utility.dFormatShort.format(aDate);
								function_str = "DATE";
							}
							catch (Exception ex) {
								try {
									FW_Utility.toDate(value_str.trim());
									function_str = "DATE";
								}
								catch (Exception mE) {
									// give up - treatment takes care of it
								}
							}
						}	
					}				
				}
			}
			
			// Types 16 and 2 skip enumeration-to-value conversion unless the function is VALUE;
			// all other cases go through it with formatting on.
			boolean good_type = (typeNum == 16 || typeNum == 2) && !isVAL;
			
			if (!good_type) { 	
				// Attempt to go from enum to value if a user set it as enum or the probing failed
				value_str = tryToConvertEnumerationToValue(table_str, value_str, true);
			}
			
			table_str = convertToTableName(table_str);
		}
		
		// Build up the predicate given the type entries available
		
		ExpressionPredicate notMyParents = new ExpressionPredicate(
														function_str,
														table_str,
														operator_str,
														value_str,
														connect_str);

		
		if (!isSIT) {
						
			// Next Build valiant descriptions for use in our GUI
			notMyParents.setCaptionName(convertToCaptionName(table_str)); 
			notMyParents.setTableName(convertToTableName(table_str)); 
			
			StringBuffer singleValue = new StringBuffer();
			
			String newValueString;
			
			if (notMyParents.tableName().startsWith("#"))newValueString = notMyParents.tableName().substring(1);
			else newValueString = notMyParents.tableName();
			
			if (newValueString.startsWith("'"))newValueString = newValueString.substring(1);
			if (newValueString.endsWith("'"))newValueString = newValueString.substring(0, newValueString.length()-1);
			
			int i = newValueString.indexOf(".");
			String tablePrefixSub = "";
			if(i>=0){
				tablePrefixSub = newValueString.substring(0,i);
			}
			
			boolean singlePredicate = false;

			// Splits the value on spaces, drops "*VALUE" tokens and maps starred words back to
			// plain ones. A token that contains "." and does not start with a digit is looked up
			// as an attribute and written as "#'table.column' ".
			StringTokenizer st  = new StringTokenizer(value_str, " ");
			String newValue = null;

			Attribute att1 = null;
			while(st.hasMoreTokens()) {
				
				String token = st.nextToken();

				if (token.equals("*VALUE")) {
					continue;
				}

				String newToken = null;
				
				newToken = REPTOKENS(token, false);
				
				// keep a leading quote and look at what follows it
				if (newToken.charAt(0) == '\'' && newToken.length() > 1) {
					// A leading quote is copied and removed so that the attribute test looks at
					// the text after it.
					singleValue.append("'");
					newToken = newToken.substring(1);
				}
										// if the first (or first after *) is not string						
				if (newToken.charAt(0) != '\'' && !Character.isDigit(newToken.charAt(0)) && newToken.indexOf('.') >= 0)
				{
					// if no prepended '# then it most likely the Modeler
					if (newToken.charAt(0) == '#')
						newToken = newToken.substring(1);
						
					// Try to quote the name (if one period is found)
					newToken = newToken.replace('\'',' ');
					newToken = newToken.trim();
					
					
					// check if formatting operator exits
					if (newToken.charAt(0) != '*')
						att1 = getAttribute(newToken);
						
					// att1 keeps its last value across tokens, so a token starting with "*" reuses
					// the previous lookup.
					if (att1 != null) {
						// quote the string ... ok?
						singleValue.append("#'");
						singleValue.append(att1.getProperty("-16000"));
						singleValue.append(".");
						singleValue.append(att1.getProperty("-1022"));
						singleValue.append("' ");
						singlePredicate = true;
					}				
				}
				else 
					singleValue.append(newToken + " ");
			}
			
			// Only when an attribute reference was rewritten does the predicate get the rebuilt
			// value, with the original trimmed value kept as its converted value.
			if (singlePredicate) {
				notMyParents.setConvertedValue(value_str.trim());
				notMyParents.setValue(singleValue.toString());	
			}
			
			// For types 2 and 16, a leading quote and a matching trailing quote are removed from
			// the shown value.
			if (att_obj != null) {
				long typeNumber = att_obj.longValue();
				if (typeNumber == 2 || typeNumber == 16) {
					String compVal = notMyParents.value().trim();
					if(compVal.startsWith("'")) {
						String newCompVal = compVal.substring(1);
						if(newCompVal.endsWith("'")) {
							newCompVal = newCompVal.substring(0, newCompVal.length()-1);
							
						}
						notMyParents.setValue(newCompVal.trim());
					}
				}
			}
			
			
			// The functor registered under the function name supplies an optional formatter and,
			// through its PredicateMapper, SQL text. VALUE predicates are converted from
			// enumeration to value before mapping.
			AbstractFunctor aFunctor = (AbstractFunctor) FunctorMgr.getManager().getFunctor(function_str);	
			if(aFunctor != null && aFunctor instanceof AbstractFunctor) {
				String format = (String)aFunctor.getProperty("-17509");
				if(format != null) {
					notMyParents.setFormatter(format);
				}
								
				String expressionText = null;
				FunctorEditor.PredicateMapper pm = ((FunctorEditor)aFunctor).getPredicateMapper();
				if(pm != null){
					String tmpVal = notMyParents.value();
					if(notMyParents.function().equals("VALUE")){
						tmpVal = tryToConvertEnumerationToValue(notMyParents.attribute(), notMyParents.value());
					}
					expressionText = pm.mapPredicateToSQL(aFunctor, notMyParents.tableName(), notMyParents.visualOperator(), tmpVal);
				}
				
				
				if(expressionText != null) notMyParents.setSQL(expressionText);
				
			}
		}
				
		// Finally convert the operator
		String op_str = operator_str.trim();
		String newOp = op_str;
		if (op_str.equals("=="))	newOp = "EQ";
		else if (op_str.equals("!="))	newOp = "NE";
		else if (op_str.equals(">"))	newOp = "GT";
		else if (op_str.equals(">="))	newOp = "GE";
		else if (op_str.equals("<"))	newOp = "LT";
		else if (op_str.equals("<="))	newOp = "LE";
		notMyParents.setVisualOperator(newOp);
		
		return (ExpressionPredicate) function.exitFunction(notMyParents);
	}

	private static void _createExpressionPredicate(Sequence formula, ExpressionPredicate parentPred) {
		
		// Depth-first walk that adds every leaf element as a simple predicate to parentPred; the
		// nesting structure is flattened away and is not kept.
		Function function = unit.entry(entryOf.Private, "_createExpressionPredicate(Sequence, ExpressionPredicate)");
		
	
		// Do a nested formula search
		Enumeration eList = formula.elements();
		PBased element = null;
		for (; eList.hasMoreElements(); ) {

			element = (PBased) eList.nextElement();
					  
			Sequence innerSet = (Sequence) element.getProperty("-17007");
			if (innerSet != null) {
				// has nested formula, so add to create
				_createExpressionPredicate(innerSet, parentPred);	
				continue;
			}
			parentPred.addExpressionPredicate(_createSimplePredicate(element));						
		}
	
		function.exit();
	}
	
	public static String convertToTableName(String rawValue) {
		// Try looking this name up
		// see if this is in the #table.column format
		Function function = unit.entry(entryOf.Private, "convertToTableName(String)");

		// A known attribute yields "#'" + "-16002" + "." + "-16003" + "'"; otherwise the input is
		// returned unchanged.
		StringBuffer sb = new StringBuffer();

		
		Attribute att = getAttribute(rawValue);
		if (att != null) {
			sb.append("#'").append((String) att.getProperty("-16002")).append(".")
				.append((String) att.getProperty("-16003")).append("'");
		} else {
			sb.append(rawValue);
		}

		return (String) function.exitFunction(sb.toString());
	}


	public static String convertToCaptionName(String rawValue) {
		Function function = unit.entry(entryOf.Private, "convertToCaptionName(String)");

		if (function.isTracing(classOf.Detail))
			function.print( "Input attribute string: " + rawValue);
	
		// The Attribute overload returns an empty string when the lookup fails, and that empty
		// string selects the raw input here.
		String value = convertToCaptionName(getAttribute(rawValue));
		if (value.length() == 0) 
			value = rawValue;

		return (String) function.exitFunction(value);
	}

	public static interface ExpressionScrubber {
		/**
		 * Called once per comma-separated value token; the returned object replaces that token in
		 * the rebuilt value.
		 */
		public Object scrubValue(Attribute att, Object invalidValue, Class expectedType);
	}
	
	/**
	 * scrubFormula is used to edit formula for undeliverable values.
	 * Replace bad value with aScrubber which implemented by caller.
	 * 
	 * @param aScrubber
	 * @param formula
	 */
	public static Sequence scrubFormula(ExpressionScrubber aScrubber, Sequence formula){
    	

		// Edits the formula in place: each element must be a MutablePBased, nested sequences are
		// scrubbed recursively and stored back, and the same formula object is returned.
		Function function = unit.entry(entryOf.Public, "scrubFormula(ExpressionScrubber, Sequence, PBased)");
		
		
		Enumeration eList = formula.elements();
		MutablePBased element = null;
    		
		Sequence nestedList = null;
		for(;eList.hasMoreElements();){
			element = (MutablePBased)eList.nextElement();
			nestedList = (Sequence) element.getProperty("-17007");
			if (nestedList != null) {
				element.putProperty("-17007", scrubFormula(aScrubber, nestedList));
				continue;
			} 
			 
			String attributeName = (String)element.getProperty("-17017");
			String valueString = element.getProperty("-17019").toString();
	
			String functionName = (String)element.getProperty("-17016");
			// The functor's parameter types supply the expected class for each value token.
			Class [] clazzes = FunctorMgr.getManager().getFunctor(functionName).getParameterTypes();
			int size = clazzes.length;
			// With more than one parameter type, the first is skipped. Types [A,B,C] and tokens
			// w,x,y,z are scrubbed as B, C, C and C, because the index stays at the last type.
			int i = size <= 1 ? 0 : 1;
			
			StringTokenizer st = new StringTokenizer(valueString, ",");
			StringBuffer newValueString = new StringBuffer();
			Attribute att =  getAttribute(attributeName);
			// Elements whose attribute cannot be found are left untouched.
			if (att != null) {
				while (st.hasMoreTokens()) {
					Object value = st.nextToken();
								
					value = aScrubber.scrubValue(att, value, clazzes[i]);	
					i ++;
					if(i>= clazzes.length) i = clazzes.length-1;
					if (newValueString.length() > 0) newValueString.append(",");
					newValueString.append(value);
				}
				// The value is replaced only when at least one token was produced.
				if (newValueString.length() > 0) {
					element.putProperty("-17019", newValueString.toString());
				}
			}
		}
		return (Sequence) function.exitFunction(formula);
	}	
	
	public static String convertValueToDisplayString(String attID, Object value) {
		// Dates are rendered as timestamp strings and other values through toString; with an
		// attribute id, the text is then passed through enumeration conversion without translation
		// or forced format.
		Function function = unit.entry(entryOf.Private, "convertValueToDisplayString(String,Object)");
		
		String retValue = "";
		if(value instanceof Date){
			retValue = FW_Utility.ctTimeStampFromDate((Date)value);
		}else{
			retValue = value.toString();
		}
		
		if(attID != null){
			return (String) function.exitFunction(ExpressionHelper.tryToConvertValueToEnumeration(attID, retValue));
		}else{
			return (String) function.exitFunction(retValue);
		}
	}
	

	public static String convertToCaptionName( Attribute aAtt) {	
		Function function = unit.entry(entryOf.Private, "convertToCaptionName(Attribute)");
	
		// Builds "-16000" + "." + "-16009"; a null attribute gives an empty string, which the
		// String overload relies on.
		StringBuffer sb = new StringBuffer();
		if (aAtt != null) {
			// Build the table.caption name
			sb.append((String) aAtt.getProperty("-16000"));
			sb.append(".");
			sb.append((String) aAtt.getProperty("-16009"));
		}
		return (String) function.exitFunction(sb.toString());
    }

    /**
     * Test to see if the string portion of the value passed in SHOULD be 
     * converted to an enumeration value.  If it should, then return the string,
     * possibly rebuilt.
    */
	public static String tryToConvertValueToEnumeration 
					(String attName, String strValue) {
    	// Delegates with xlate false.
    	return(tryToConvertValueToEnumeration(attName, strValue, false));	
    }
				
	public static String tryToConvertValueToEnumeration 
					(String attName, String strValue, boolean xlate) {
						    	
    	// Delegates with forceFormat false.
    	return tryToConvertValueToEnumeration(attName, strValue, xlate, false);
	}
	
	/**
	 * This method allows forcing of format, used to force date/time format.
	 */
	public static String tryToConvertValueToEnumeration 
					(String attName, String strValue, boolean xlate, boolean forceFormat) {
		// Unknown attributes return the input unchanged. Otherwise one pair of surrounding quotes
		// is removed, the value is formatted unless it is a special form, and the quotes are added
		// back.
		Function function = unit.entry(entryOf.Private, 
			"tryToConvertValueToEnumeration(String,String,boolean)");
			
		String retrVal = strValue;
		
		
		boolean hadQuotes = false;
		
		// Try to find the attribute name given
		Attribute att = null;
		try {
			att = getAttribute(attName);
		}
		catch (FailedOperationException foe) { }
		
		// go on with the processing only if we got an Attribute obj
		if (att != null) {
			
			String aStr = strValue;
			if (aStr.startsWith("'") && aStr.endsWith("'")) {
				aStr = aStr.substring(1, aStr.length()-1);
				hadQuotes = true;
			}
			
			// Values starting with "*" or "0X" are returned as they stand, minus the quotes.
			if (!aStr.startsWith("*") 				&& 
				!aStr.startsWith("0X"))
			{		
				// Comma lists and "$...$" values are also kept unformatted.
				if (aStr.indexOf(',') >= 0)
					retrVal = aStr;
					
				else if (aStr.startsWith("$") && aStr.endsWith("$"))
					retrVal = aStr;
				else {	
					// Do Formatting
					PropertySet formatArgs  = new PropertySet();
					formatArgs.putProperty("-1021A", "-1027");
					
					PropertySet formatInfo = 
						(PropertySet) att.getProperty("-16016A");
	
					// unsigned integers are unformatted, everything else is formatted
					boolean isUnsignedInt = false;
					if (formatInfo != null) {
						String formatType = (String) formatInfo.getProperty("TYPE");
	 					isUnsignedInt = 
	 						formatType != null && formatType.endsWith("UnsignedInteger");	
					}
				
					String unformatVal = aStr;
					
					// The US grouping separator is passed so the attribute format uses a fixed
					// separator regardless of the default locale.
					DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
					String groupSep = String.valueOf(symbols.getGroupingSeparator());
				
					Object unformatObj;
					// UnsignedInteger types are unformatted and all others formatted; a null
					// result keeps the original value.
					if(isUnsignedInt)
						unformatObj = att.unFormat(unformatVal, formatArgs, forceFormat, groupSep).toString();
					else
						unformatObj = att.format(unformatVal, false, formatArgs, false, xlate, forceFormat, groupSep);
						
					if (unformatObj != null){
						retrVal = unformatObj.toString();
					}
				}
			}else{
				retrVal = aStr;
			}
			
			// Deal with the quotes if they should exist
			if (hadQuotes) {
				StringBuffer quoted = new StringBuffer("'");
				quoted.append(retrVal).append("'");
				retrVal = quoted.toString();
			}
		}
	
		return (String) function.exitFunction(retrVal);
	}

	 /**
	* Method tryToConvertEnumerationToValue.
	* Convert a enumeratin to value, e.g Group type got 02.
	 */
	public static String tryToConvertEnumerationToValue(String attName, String strValue){
		return tryToConvertEnumerationToValue(attName, strValue, false);
	}
	
	public static String tryToConvertEnumerationToValue (String attName, String strValue, boolean format){

		// Inverse of tryToConvertValueToEnumeration: attribute names containing "GRB." return the
		// value untrimmed; unknown attributes return it trimmed; otherwise the value is
		// unformatted, and numbers are printed in US form with exactly the attribute's scale.
		Function function = unit.entry(entryOf.Private, "tryToConvertEnumerationToValue(String,String)");
	
		String retrVal = strValue.trim();
		
		if (attName.indexOf("GRB.") >= 0)
			return strValue;
	
		Attribute att = null;
		try {
			att = getAttribute(attName);
		}
		catch (FailedOperationException foe) { }
		
		// go on with the processing only if we got an Attribute obj
		if (att != null) {
			
			String aStr = strValue;
			boolean hadQuotes = false;
			boolean removedOne = false;  // if we removed one just one leading/trailing
			
			if (aStr.startsWith("'") && aStr.endsWith("'")) {
				hadQuotes = true;
				
				// only strip the quotes if there are no quotes inside
				String testStr = aStr.substring(1, aStr.length()-1);
				// Quotes are removed only when none occur inside, so "'a'b'" keeps its outer
				// quotes.
				removedOne = testStr.indexOf("'") < 0;
			}	
			if (removedOne) {
			    if (aStr.startsWith("'"))
					aStr = aStr.substring(1);
					
				if (strValue.startsWith("'") && aStr.endsWith("'"))
					aStr = aStr.substring(0, aStr.length()-1);
			}
			
			// "*", "0X" and "$...$" values return immediately and do not get their quotes back.
			if (aStr.startsWith("*")  ||
			 	aStr.startsWith("0X"))
			{
			 	return aStr;
			}
			else if (aStr.startsWith("$") && aStr.endsWith("$")) {
				return aStr;
			}	
			
			// Do Formatting
			PropertySet formatArgs = new PropertySet();
												
			formatArgs.putProperty(
							   "-1021A", 
							   "-1027");
		
			//Test formatting
			Object unformatObj = null;
			// The format flag is passed through to unFormat together with the US grouping
			// separator.
			DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
			String groupSep = String.valueOf(symbols.getGroupingSeparator());
				unformatObj = att.unFormat(aStr, 
										   formatArgs,
										   format,
										   groupSep);

			// With scale 2, a Number result of 1234.5 becomes "1234.50", with no grouping. Other
			// non-null results use toString, and a null result keeps the trimmed input.
			if (unformatObj != null && unformatObj instanceof Number){
				//clean up formatting
				NumberFormat formatter = NumberFormat.getInstance(Locale.US);
				formatter.setMaximumFractionDigits(att.getScale());
				formatter.setMinimumFractionDigits(att.getScale());
				formatter.setGroupingUsed(false);
				retrVal = formatter.format((Number)unformatObj);
			}else{
				if(unformatObj != null) retrVal = unformatObj.toString();
			}
			
			// Deal with the quotes if they should exist
			if (hadQuotes) {
				// The quotes are restored whenever the original value was quoted, whether or not
				// they were removed above.
				StringBuffer quoted = new StringBuffer("'");
				quoted.append(retrVal).append("'");
				retrVal = quoted.toString();
			}
		}
	
		return (String) function.exitFunction(retrVal);
	}		

	public static Attribute getAttribute(String attributeID) {
		
		// Resolves an attribute id or a "#table.column" reference and returns null for null, the
		// text "null", or any lookup exception.
		Function function = unit.entry(entryOf.Public, "getAttribute(String)");
		
		Attribute att = null;

		if (attributeID != null && !attributeID.equals("null")) {

			String id_str = null;
			
			// If we got here we got the id from the Expression ...
			// so it has the #table.column format, get the attrib name
			// from this.
			if (attributeID.charAt(0) == '#' && attributeID.indexOf(".") > 0) {
				// "#'T.C'" becomes "T.C": the "#" is removed, the text is trimmed, and one quote
				// is stripped from each end.
				id_str = attributeID.substring(1).trim();
				if (id_str.startsWith("'"))
					id_str = id_str.substring(1);
				if (id_str.endsWith("'"))
					id_str = id_str.substring(0, id_str.length()-1);
					
			}
			else
				id_str = attributeID.trim();

			try { att = Attribute.getAttribute(id_str); } catch (Exception e) {}
		}
		
		return (Attribute) function.exitFunction(att);
	}



/**
 * Case-insensitive membership test against funcTokens.
 */
private static boolean ISFUNCTION(String token) 
{
	for (int idx = 0; idx < funcTokens.length;) {
		if (token.equalsIgnoreCase(funcTokens[idx++]))
			return true;
		}
		return false;
}

/**
 * Case-insensitive membership test against connectorTokens.
 */
private static boolean ISCONNECTOR(String token) 
{
	for (int idx = 0; idx < connectorTokens.length;) {
		if (token.equalsIgnoreCase(connectorTokens[idx++]))
			return true;
		}
		return false;
}


/**
 * Forward maps plain words to starred forms ("<=" to "*LE"); backward maps starred forms to the
 * first matching plain word ("*LE" to "LE"). Unmatched tokens are returned unchanged.
 */
private static String REPTOKENS(String token, boolean forward) {
	
	if (forward) {
		for (int idx = 0; idx < origTokens.length;) {
			if (token.equalsIgnoreCase(origTokens[idx++]))
				return repTokens[idx-1];
		}
		
		return token;	
	}
	else {
		// Because the symbolic operators come after their letter forms in origTokens, the backward
		// direction never returns "==", "<" or the other symbols.
		for (int idx = 0; idx < repTokens.length;) {
			if (token.equalsIgnoreCase(repTokens[idx++])) {
				return origTokens[idx-1];
			}
		}
		return token;	
	}
			
}
}
