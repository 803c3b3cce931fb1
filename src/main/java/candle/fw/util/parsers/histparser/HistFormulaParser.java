/*
 * Converts the compact filter in three steps: tokenize splits the text into the token vector, the
 * descent from or down to term walks it with the cursor at and builds a tree of Term nodes that
 * already hold each predicate's formula text, and text renders that tree with *AND, *OR and
 * brackets. Every column is checked against the attribute group passed to parse, and each failure
 * becomes a HistConfigParseException carrying a code, the token and the whole formula. Each call
 * uses a new instance, so tokens and at are never shared between calls.
 */
package candle.fw.util.parsers.histparser;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.util.HistConfigParseException;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.math.BigDecimal;
import java.util.Vector;

/**
 * Turns the compact (SQL) form of a historical collection filter, as HistConfigHelper writes it,
 * back into the expanded situation formula form.
 * <pre>
 * formula := or ;   or := and { OR and } ;   and := term { AND term }
 * term    := '(' or ')' | COLUMN op value
 *          | SUBSTR '(' COLUMN ',' start ',' length ')' op value      (start counted from 0)
 *          | STRSCAN '(' COLUMN ',' value ')' '=' ( 1 | 0 )
 * op      := '=' | '&lt;&gt;' | '&lt;' | '&lt;=' | '&gt;' | '&gt;='
 * value   := [N]'text' | number | COLUMN or TABLE.COLUMN (another attribute)
 * </pre>
 * Columns are those of the attribute group, named group.name in the result, as in
 * "*IF *VALUE G.A *GE 90 *AND *STR G.B *EQ 3,'AB' *OR *SCAN G.B *NE 'x'". An OR of unbracketed
 * COLUMN = 'text' terms on one column becomes *IN ('text',...). Numbers are unscaled for display.
 */
public class HistFormulaParser {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("HistFormulaParser", "candle.fw.util.parsers.histparser", "1.1");

	/**
	 * Pairs of compact symbol and formula keyword; only the even entries are matched, so the input
	 * must use symbols, and "<=" becomes LE.
	 */
	private static final String[] OPS = { "=", "EQ", "<>", "NE", "<=", "LE", ">=", "GE", "<", "LT", ">", "GT" };

	/** A parsed term: a predicate or an AND/OR of terms. */
	private static final class Term {
		/**
		 * kind is PRED, AND or OR; column and value are set only for plain COLUMN op value
		 * predicates; inCandidate marks a string equality, or an OR made only of them on one
		 * column.
		 */
		String kind, text, column, value;
		boolean bracketed, inCandidate;
		final Vector parts = new Vector();
	}

	private final String formula, group;
	private final Vector tokens = new Vector();
	private int at;

	private HistFormulaParser(String formula, String group) {
		this.formula = formula;
		this.group = group;
	}

	/**
	 * The expanded form of the compact formula of the attribute group.
	 * @exception HistConfigParseException for text outside the grammar (-3), a column the group
	 *            lacks (-7) or another function (-6)
	 */
	public static String parse(String formula, String attributeGroup) throws HistConfigParseException {
		Function f = unit.entry(entryOf.Public, "parse(String,String)");
		HistFormulaParser p = new HistFormulaParser(formula, attributeGroup);
		p.tokenize();
		Term t = p.or();
		// Every token must be used, so a stray ')' or a trailing word is reported here.
		if (p.at < p.tokens.size())
			throw p.error(HistConfigParseException.GENERIC_PARSE_ERROR, "Unexpected " + p.tokens.elementAt(p.at), (String) p.tokens.elementAt(p.at));
		return (String) f.exitFunction("*IF " + text(t, false));
	}

	private static String text(Term t, boolean nested) {
		if (t.kind.equals("PRED"))
			return t.text;
		// "A = 'x' OR A = 'y'" becomes "*VALUE G.A *IN ('x','y')", named by the first part's
		// column.
		if (t.kind.equals("OR") && t.inCandidate && t.parts.size() > 1) {
			StringBuffer list = new StringBuffer();
			for (int i = 0; i < t.parts.size(); i++)
				list.append(i > 0 ? "," : "").append(((Term) t.parts.elementAt(i)).value);
			return "*VALUE " + ((Term) t.parts.elementAt(0)).column + " *IN (" + list + ")";
		}
		StringBuffer buf = new StringBuffer(nested ? "( " : "");
		for (int i = 0; i < t.parts.size(); i++)
			buf.append(i > 0 ? " *" + t.kind + " " : "").append(text((Term) t.parts.elementAt(i), t.kind.equals("AND")));
		return buf.append(nested ? " )" : "").toString();
	}

	//=========================== grammar ====================================

	private Term or() throws HistConfigParseException {
		return list("OR");
	}

	private Term list(String kind) throws HistConfigParseException {
		// For OR the parts are AND lists and for AND they are terms, so AND groups first; a list
		// of one part is returned bare, and keywords match in any case.
		Term first = kind.equals("OR") ? list("AND") : term();
		if (!kind.equalsIgnoreCase(peek()))
			return first;
		Term t = new Term();
		t.kind = kind;
		t.parts.addElement(first);
		t.inCandidate = kind.equals("OR") && first.inCandidate && !first.bracketed;
		while (kind.equalsIgnoreCase(peek())) {
			at++;
			Term next = kind.equals("OR") ? list("AND") : term();
			// The OR stays an IN candidate only while every part is an unbracketed string equality
			// on the first part's column; one other part turns it off for the whole OR.
			t.inCandidate &= next.inCandidate && !next.bracketed && next.column.equals(first.column);
			t.parts.addElement(next);
		}
		return t;
	}

	private Term term() throws HistConfigParseException {
		String tok = next();
		if (tok.equals("(")) {
			Term t = or();
			expect(")");
			// A bracketed OR can still become an IN itself but is never merged into an IN with its
			// neighbours.
			t.bracketed = true;
			return t;
		}
		Term t = new Term();
		t.kind = "PRED";
		// A token followed by '(' is taken as a function name.
		if ("(".equals(peek())) {
			at++;
			String fn = tok.toUpperCase();
			if (!fn.equals("SUBSTR") && !fn.equals("STRSCAN"))
				throw error(HistConfigParseException.UNSUPPORTED_FUNCTION, "Unsupported function " + tok, tok);
			Attribute attr = attribute(next());
			expect(",");
			if (fn.equals("SUBSTR")) {
				String start = next();
				expect(",");
				next();
				expect(")");
				String op = op();
				try {
					// The compact start counts from 0 and the formula's from 1, so "SUBSTR(B,2,3)
					// = 'AB'" gives "*STR G.B *EQ 3,'AB'".
					start = String.valueOf(Integer.parseInt(start) + 1);
				} catch (NumberFormatException e) {
					throw error(HistConfigParseException.INVALID_NUMBER_VALUE, "Invalid integer value " + start, start);
				}
				t.text = "*STR " + name(attr) + " *" + op + " " + start + "," + value(next(), attr);
			} else {
				String v = value(next(), attr);
				expect(")");
				expect("=");
				String found = next();
				if (!found.equals("1") && !found.equals("0"))
					throw error(HistConfigParseException.GENERIC_PARSE_ERROR, "1 or 0 expected after STRSCAN", found);
				// "= 1" after STRSCAN becomes *EQ, and "= 0" becomes *NE.
				t.text = "*SCAN " + name(attr) + " *" + (found.equals("1") ? "EQ" : "NE") + " " + v;
			}
			return t;
		}
		Attribute attr = attribute(tok);
		String op = op();
		t.column = name(attr);
		t.value = value(next(), attr);
		// Only equality with a value still in quotes qualifies; a value whose quotes value removed
		// does not.
		t.inCandidate = op.equals("EQ") && t.value.startsWith("'");
		t.text = "*VALUE " + t.column + " *" + op + " " + t.value;
		return t;
	}

	private String op() throws HistConfigParseException {
		String tok = next();
		for (int i = 0; i < OPS.length; i += 2)
			if (OPS[i].equals(tok))
				return OPS[i + 1];
		throw error(HistConfigParseException.GENERIC_PARSE_ERROR, "Operator expected at " + tok, tok);
	}

	/** The value as the formula shows it: unscaled, timestamps unquoted, columns as #'group.name'. */
	private String value(String tok, Attribute attr) throws HistConfigParseException {
		// A bracket, comma or comparison where a value belongs is rejected.
		if ("(),=<>".indexOf(tok.charAt(0)) >= 0)
			throw error(HistConfigParseException.GENERIC_PARSE_ERROR, "Value expected at " + tok, tok);
		// The N prefix is dropped and the quotes are kept.
		if (tok.startsWith("N'"))
			tok = tok.substring(1);
		// The attribute's -16005 property, 0 when absent, decides how the value is shown.
		long type = ((Number) attr.getProperty("-16005", new Long(0))).longValue();
		if (tok.startsWith("'"))
			return type == 8 ? tok.substring(1, tok.length() - 1) : tok;
		if (Character.isDigit(tok.charAt(0)) || tok.charAt(0) == '-' || tok.charAt(0) == '.') {
			try {
				BigDecimal n = new BigDecimal(tok);
				// Types 2 and 16 shift left by the attribute's scale, so 12345 with scale 2 gives
				// 123.45, written without exponent form.
				return (type == 2 || type == 16) ? n.movePointLeft(attr.getScale()).toPlainString() : tok;
			} catch (NumberFormatException e) {
				throw error(HistConfigParseException.INVALID_NUMBER_VALUE, "Invalid number value " + tok, tok);
			}
		}
		// A name with a dot is first looked up as TABLE.COLUMN; when that finds nothing, it must
		// be a column of the group or attribute throws.
		Attribute other = tok.indexOf('.') > 0 ? Attribute.getAttribute(tok) : null;
		return "#'" + name(other != null ? other : attribute(tok)) + "'";
	}

	private Attribute attribute(String column) throws HistConfigParseException {
		Attribute a = null;
		try {
			// A lookup that throws counts as one that finds nothing, so both give the
			// invalid-attribute error.
			a = Attribute.getAttribute(null, group, column);
		} catch (RuntimeException e) {
		}
		if (a == null)
			throw error(HistConfigParseException.INVALID_ATTRIBUTE_TABLE_COMBO, column + " is an invalid attribute of " + group, column);
		return a;
	}

	private static String name(Attribute a) {
		// Joins two properties of the attribute with a dot.
		return a.getProperty("-16000") + "." + a.getProperty("-1022");
	}

	//=========================== lexing =====================================

	private void tokenize() throws HistConfigParseException {
		int i = 0, n = formula.length();
		while (i < n) {
			char c = formula.charAt(i);
			int start = i;
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			}
			// Tokens are a bracket, comma or '=', a comparison, a quoted string with an optional N
			// prefix, or a run of letters, digits and _.-:%#, so -5, 1.5 and A.B are single tokens
			// and no token is empty.
			if ("(),=".indexOf(c) >= 0)
				i++;
			else if (c == '<' || c == '>')
				i += i + 1 < n && (formula.charAt(i + 1) == '=' || c == '<' && formula.charAt(i + 1) == '>') ? 2 : 1;
			else if (c == '\'' || c == 'N' && i + 1 < n && formula.charAt(i + 1) == '\'') {
				// No escapes: the string ends at the next quote.
				int end = formula.indexOf('\'', c == 'N' ? i + 2 : i + 1);
				if (end < 0)
					throw error(HistConfigParseException.MISSING_QUOTE_DETECTED, "A quote is missing", formula.substring(i));
				i = end + 1;
			} else {
				while (i < n && (Character.isLetterOrDigit(formula.charAt(i)) || "_.-:%#".indexOf(formula.charAt(i)) >= 0))
					i++;
				// A character outside every class, such as '!', stops tokenizing.
				if (i == start)
					throw error(HistConfigParseException.GENERIC_PARSE_ERROR, "Unexpected character " + c, String.valueOf(c));
			}
			tokens.addElement(formula.substring(start, i));
		}
	}

	private String peek() {
		// null at the end, which no keyword comparison matches.
		return at < tokens.size() ? (String) tokens.elementAt(at) : null;
	}

	private String next() throws HistConfigParseException {
		// The empty token value marks a formula that ended early.
		if (at >= tokens.size())
			throw error(HistConfigParseException.GENERIC_PARSE_ERROR, "Formula ends too early", "");
		return (String) tokens.elementAt(at++);
	}

	private void expect(String tok) throws HistConfigParseException {
		String found = next();
		if (!found.equals(tok))
			throw error(HistConfigParseException.GENERIC_PARSE_ERROR, "'" + tok + "' expected at " + found, found);
	}

	private HistConfigParseException error(int code, String message, String token) {
		// Built, not thrown, so callers write throw error(...).
		HistConfigParseException e = new HistConfigParseException(message);
		e.setErrorCode(code);
		e.setTokenValue(token);
		e.setContext(formula);
		return e;
	}
}
