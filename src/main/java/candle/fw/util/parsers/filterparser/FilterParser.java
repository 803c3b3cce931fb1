/*
 * Parses a filter expression by recursive descent straight over the text. Each grammar method
 * reads from the shared cursor pos and appends ParserStack entries through emit, so the stack
 * holds tokens in input order, brackets included, and the evaluator applies the precedence table.
 * parse makes a fresh instance per call, so text, pos and stack belong to that one call; the table
 * lives only on the single instance that make fills. operator and value read ahead and put pos
 * back when what they read does not fit, so a caller can try one reading and then another.
 */
package candle.fw.util.parsers.filterparser;

import candle.fw.FW_Globals;
import candle.fw.util.ParserException;
import candle.fw.util.parsers.ParserProvider;
import candle.fw.util.parsers.ParserStack;
import candle.fw.util.parsers.ParserToken;
import candle.fw.util.parsers.PrecedenceEntry;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.Vector;

/**
 * Parses filter expressions into a ParserStack of entries in input order; the evaluator orders
 * them by the precedence table given here (index = token type, higher strength binds first).
 * <pre>
 * statements := expr { ';' expr } [';']
 * expr       := operand { binop operand | IN '(' item { ',' item } ')' }   ('?' needs a later ':')
 * operand    := { '-' | '+' | '!' | NOT } ( number | string | TRUE | FALSE | NULL | variable
 *               | name '(' [ expr { ',' expr } ] ')' | '(' expr ')' )
 * item       := [ '-' | '+' ] ( number | string | TRUE | FALSE | NULL | variable )
 * variable   := #name | #'quoted name' | $name$ | name
 * binop, by strength: ^ (13, right); * / % (12); + - (11); &lt;&lt; &gt;&gt; (10);
 *   &lt; &lt;= &gt; &gt;= !&lt; !&gt; IN LT LE GT GE (9); == != &lt;&gt; EQ NE (8); &amp; (7); XOR (6); | (5);
 *   &amp;&amp; AND (4); || OR (3); ? : (2); = (1, assignment, right); unary operators bind at 14.
 * </pre>
 * Keywords may be written in any case or with a leading '*' (*AND, *IN).
 */
public class FilterParser implements ParserProvider {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("FilterParser", "candle.fw.util.parsers.filterparser", "1.1");

	/** Token types of the unary minus and plus, after those of ParserToken.tTypes. */
	static final int UNARY_MINUS = 32, UNARY_PLUS = 33;
	/**
	 * Type given to entries whose production already says what they are: brackets, strings,
	 * variables, constants and function names.
	 */
	private static final int OTHER = -1;

	/**
	 * Longer spellings come before their own prefixes, because operator takes the first startsWith
	 * match: "<=" and "<<" are found before "<", and "!<" before "!".
	 */
	private static final String[][] SYMBOLS = { { "==", "16" }, { "!=", "17" }, { "<>", "17" }, { "<=", "19" },
			{ ">=", "21" }, { "<<", "10" }, { ">>", "11" }, { "&&", "25" }, { "||", "24" }, { "!<", "22" },
			{ "!>", "23" }, { "+", "3" }, { "-", "4" }, { "*", "5" }, { "/", "6" }, { "%", "12" }, { "^", "13" },
			{ "&", "8" }, { "|", "7" }, { "!", "14" }, { "<", "18" }, { ">", "20" }, { "=", "27" }, { "?", "29" },
			{ ":", "28" } };
	/**
	 * Matched only in upper case, so callers upper-case the word first; some share a type with a
	 * symbol, as AND does with "&&".
	 */
	private static final String[][] WORDS = { { "AND", "25" }, { "OR", "24" }, { "NOT", "14" }, { "IN", "15" },
			{ "XOR", "9" }, { "EQ", "16" }, { "NE", "17" }, { "LT", "18" }, { "LE", "19" }, { "GT", "20" },
			{ "GE", "21" } };

	private static FilterParser self;
	/**
	 * Indexed by token type; indexes that make does not fill stay null, and only the instance in
	 * self gets a filled table.
	 */
	private final PrecedenceEntry[] table = new PrecedenceEntry[34];

	/**
	 * Per-parse state: the expression, the cursor into it, and the entries made so far.
	 */
	private final String text;
	private int pos;
	private ParserStack stack;

	private FilterParser(String text) {
		this.text = text;
	}

	/**
	 * Builds the singleton and its table on the first call only; synchronized, so two first calls
	 * cannot both build it.
	 */
	public static synchronized void make() {
		if (self == null) {
			self = new FilterParser(null);
			// Each row pairs a token type with its strength: { 3, 11 } and { 5, 12 } make '*'
			// (type 5) bind before '+' (type 3) in "a + b * c".
			int[][] rows = { { 3, 11 }, { 4, 11 }, { 5, 12 }, { 6, 12 }, { 12, 12 }, { 13, 13 }, { 10, 10 }, { 11, 10 },
					{ 18, 9 }, { 19, 9 }, { 20, 9 }, { 21, 9 }, { 22, 9 }, { 23, 9 }, { 15, 9 }, { 16, 8 }, { 17, 8 },
					{ 8, 7 }, { 9, 6 }, { 7, 5 }, { 25, 4 }, { 24, 3 }, { 29, 2 }, { 28, 2 }, { 27, 1 }, { 14, 14 } };
			for (int i = 0; i < rows.length; i++) {
				int type = rows[i][0];
				// Only the four types named here are right associative; every other row is left
				// associative.
				boolean right = type == ParserToken.tTypes.POWER || type == ParserToken.tTypes.CONDITIONAL || type == ParserToken.tTypes.ASSIGN || type == ParserToken.tTypes.BNOT;
				// The image is the first spelling image finds, so type 17 is shown as "!=" and not
				// "<>".
				self.table[type] = new PrecedenceEntry(rows[i][1], image(type), right ? 'r' : 'l', type);
			}
			// The signs get their own slots 32 and 33 at strength 14, above every binary operator,
			// so "-a ^ b" negates a first.
			self.table[UNARY_MINUS] = new PrecedenceEntry(14, "-", 'r', ParserToken.tTypes.SUBTRACT);
			self.table[UNARY_PLUS] = new PrecedenceEntry(14, "+", 'r', ParserToken.tTypes.ADD);
		}
	}

	/**
	 * Calls make every time, so it never returns null, even when nothing has called make yet.
	 */
	public static FilterParser getInstance() {
		make();
		return self;
	}

	public PrecedenceEntry[] getPrecedenceTable() {
		return table;
	}

	/**
	 * Symbols are searched before words, so type 25 gets "&&" and not AND; null when the type has
	 * neither spelling.
	 */
	private static String image(int type) {
		for (int i = 0; i < SYMBOLS.length; i++)
			if (Integer.parseInt(SYMBOLS[i][1]) == type)
				return SYMBOLS[i][0];
		for (int i = 0; i < WORDS.length; i++)
			if (Integer.parseInt(WORDS[i][1]) == type)
				return WORDS[i][0];
		return null;
	}

	/**
	 * The entries of the expression, in input order.
	 * @exception ParserException if the expression does not follow the grammar
	 */
	public static ParserStack parse(String expression) throws ParserException {
		Function f = unit.entry(entryOf.Public, "parse(String)");
		FilterParser p = new FilterParser(expression);
		p.stack = new ParserStack();
		// An empty or blank expression fails with "Operand expected", since statements needs at
		// least one expression.
		p.statements();
		if (f.isTracing(classOf.Detail))
			f.print("Entries:\n" + p.stack);
		return (ParserStack) f.exitFunction(p.stack);
	}

	//=========================== grammar ====================================

	private void statements() throws ParserException {
		// A ';' after an expression becomes an EOS entry, and a ';' at the very end stops the loop
		// because pos reaches the length, so a trailing ';' is allowed.
		do {
			expr();
			if (!peekIs(";"))
				break;
			emit(ParserStack.PTypes.EOS, ParserToken.tTypes.TERMINATOR, pos, pos + 1);
			skipBlanks();
		} while (pos < text.length());
		// Left text that is neither ';' nor an operator, such as "a b", ends here.
		if (pos < text.length())
			throw error("Unexpected text");
	}

	private void expr() throws ParserException {
		// Counts '?' still waiting for their ':' in this expression, so "a ? b : c" balances and
		// "a : b" fails at once; brackets and function arguments get their own count through
		// nested expr calls.
		int pending = 0;
		operand();
		while (true) {
			int start = pos, type = operator();
			if (type < 0) {
				// No operator follows: put pos back so the caller sees the next text, such as ')'
				// or ','.
				pos = start;
				break;
			}
			// '!' or NOT may only start an operand; between two operands it is an error.
			if (type == ParserToken.tTypes.BNOT) {
				pos = start;
				throw error("Operator expected");
			}
			if (type == ParserToken.tTypes.CONDITIONAL)
				pending++;
			if (type == ParserToken.tTypes.COLON && pending-- == 0)
				throw error("':' without '?'");
			emit(ParserStack.PTypes.OPERATOR, type, start, pos);
			// IN takes a bracketed list instead of one operand, as in "x IN (1, -2, 'a')".
			if (type == ParserToken.tTypes.IN)
				inList();
			else
				operand();
		}
		if (pending > 0)
			throw error("'?' without ':'");
	}

	private void operand() throws ParserException {
		skipBlanks();
		int start = pos, type = operator();
		// Emits a run of leading signs and negations as unary entries, so "- -x" gives two
		// UNARY_MINUS entries before the entry of x.
		while (type == ParserToken.tTypes.ADD || type == ParserToken.tTypes.SUBTRACT || type == ParserToken.tTypes.BNOT) {
			emit(ParserStack.PTypes.UNARY_OPERATOR, type == ParserToken.tTypes.ADD ? UNARY_PLUS : type == ParserToken.tTypes.SUBTRACT ? UNARY_MINUS : ParserToken.tTypes.BNOT, start, pos);
			skipBlanks();
			start = pos;
			type = operator();
		}
		// The last operator read was not unary, or there was none, so pos goes back to its start.
		pos = start;
		if (peekIs("(")) {
			paren("(");
			expr();
			paren(")");
		} else if (!value()) {
			// value turns down names before '(' and keywords, so what is left must be a function
			// call; a keyword here fails at the '(' check.
			int nameStart = pos;
			String name = word();
			if (name == null)
				throw error("Operand expected");
			skipBlanks();
			if (!peekIs("("))
				throw error("'(' expected after function " + name);
			// The function entry spans only the name; its arguments follow as expressions split by
			// COMMA_SEP entries, and "f()" has none.
			emit(ParserStack.PTypes.FUNCTION, OTHER, nameStart, nameStart + name.length());
			paren("(");
			skipBlanks();
			if (!peekIs(")")) {
				expr();
				while (peekIs(",")) {
					emit(ParserStack.PTypes.COMMA_SEP, ParserToken.tTypes.COMMA_SEP, pos, pos + 1);
					expr();
				}
			}
			paren(")");
		}
	}

	/** The bracket set after IN: constants or variables, each with an optional sign. */
	private void inList() throws ParserException {
		paren("(");
		do {
			skipBlanks();
			// One sign may stand before the value; a second sign or a bracketed expression is not
			// taken here.
			if (peekIs("-") || peekIs("+"))
				emit(ParserStack.PTypes.UNARY_OPERATOR, peekIs("-") ? UNARY_MINUS : UNARY_PLUS, pos, pos + 1);
			if (!value())
				throw error("Constant expected in IN list");
			skipBlanks();
		} while (peekIs(",") && emit(ParserStack.PTypes.COMMA_SEP, ParserToken.tTypes.COMMA_SEP, pos, pos + 1));
		paren(")");
	}

	private void paren(String p) throws ParserException {
		skipBlanks();
		if (!peekIs(p))
			throw error("'" + p + "' expected");
		// Brackets become entries too, of production NONE, and emit moves pos past them.
		emit(ParserStack.PTypes.NONE, OTHER, pos, pos + 1);
	}

	/** A constant or a variable, emitted; false (and nothing read) when there is none. */
	private boolean value() throws ParserException {
		skipBlanks();
		int start = pos;
		if (pos >= text.length())
			return false;
		char c = text.charAt(pos);
		// A number starts with a digit, or with '.' and a digit, so ".5" is a number and a lone
		// '.' is not.
		if (Character.isDigit(c) || c == '.' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1))) {
			int type = number();
			emit(ParserStack.PTypes.NUMBER, type, start, pos);
		} else if (c == '\'' || c == '"') {
			quoted(c);
			emit(ParserStack.PTypes.STRING, OTHER, start, pos);
		} else if (c == '#') {
			// The entry covers the '#' and any quotes around the name.
			pos++;
			if (pos < text.length() && text.charAt(pos) == '\'')
				quoted('\'');
			else if (word() == null)
				throw error("Name expected after '#'");
			emit(ParserStack.PTypes.VARIABLE, OTHER, start, pos);
		} else if (c == '$') {
			// A $name$ runs to the next '$', whatever lies between.
			int end = text.indexOf('$', pos + 1);
			if (end < 0)
				throw error("Unterminated $ name");
			pos = end + 1;
			emit(ParserStack.PTypes.VARIABLE, OTHER, start, pos);
		} else {
			String w = word();
			if (w == null)
				return false;
			String u = w.toUpperCase();
			// Looks past blanks for '(' and then puts pos back, so the entry of a name ends at the
			// name.
			int after = pos;
			skipBlanks();
			boolean call = peekIs("(");
			pos = after;
			// TRUE, FALSE and NULL are checked before the call test, so they are constants in any
			// case, even before '('.
			if (u.equals("TRUE") || u.equals("FALSE"))
				emit(ParserStack.PTypes.TRUE_OR_FALSE, OTHER, start, pos);
			else if (u.equals("NULL"))
				emit(ParserStack.PTypes.NULL, OTHER, start, pos);
			else if (call || keyword(u) >= 0) {
				// A function name or keyword is no value: rewind to the word so the caller can
				// read it again.
				pos = start;
				return false;
			} else
				emit(ParserStack.PTypes.VARIABLE, OTHER, start, pos);
		}
		return true;
	}

	//=========================== lexing =====================================

	/** The type of the operator at pos, read; -1 (pos undefined) when there is none. */
	private int operator() {
		skipBlanks();
		int start = pos;
		// A '*' counts as part of a keyword only, as in "*AND"; with no keyword after it, pos goes
		// back and the symbol table reads '*' as an operator.
		boolean star = peekIs("*");
		if (star)
			pos++;
		String w = word();
		if (w != null) {
			int type = keyword(w.toUpperCase());
			if (type >= 0)
				return type;
		}
		pos = start;
		for (int i = 0; i < SYMBOLS.length; i++)
			if (text.startsWith(SYMBOLS[i][0], pos)) {
				pos += SYMBOLS[i][0].length();
				return Integer.parseInt(SYMBOLS[i][1]);
			}
		return -1;
	}

	private static int keyword(String word) {
		for (int i = 0; i < WORDS.length; i++)
			if (WORDS[i][0].equals(word))
				return Integer.parseInt(WORDS[i][1]);
		return -1;
	}

	private String word() {
		int start = pos;
		// A name starts with a letter or '_' and may go on with letters, digits, '_' and '.', so
		// "a.b" is one word; null, with pos unchanged, when none starts here.
		if (pos < text.length() && (Character.isLetter(text.charAt(pos)) || text.charAt(pos) == '_'))
			while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "_.".indexOf(text.charAt(pos)) >= 0))
				pos++;
		return pos > start ? text.substring(start, pos) : null;
	}

	private int number() throws ParserException {
		int start = pos;
		if (text.startsWith("0x", pos) || text.startsWith("0X", pos)) {
			pos += 2;
			while (pos < text.length() && Character.digit(text.charAt(pos), 16) >= 0)
				pos++;
			if (pos == start + 2)
				throw error("Hex digits expected");
			return ParserToken.tTypes.HEX;
		}
		int type = ParserToken.tTypes.NUMBER;
		digits();
		if (text.startsWith(".", pos)) {
			pos++;
			digits();
			type = ParserToken.tTypes.DECIMAL;
		}
		// An 'e' with no digits after it is left unread, so "2e" ends the number at 2; "1.5e-3"
		// reads to the end as DECIMAL.
		if (text.startsWith("e", pos) || text.startsWith("E", pos)) {
			int mark = pos++;
			if (text.startsWith("+", pos) || text.startsWith("-", pos))
				pos++;
			if (pos < text.length() && Character.isDigit(text.charAt(pos))) {
				digits();
				type = ParserToken.tTypes.DECIMAL;
			} else
				pos = mark;
		}
		return type;
	}

	private void digits() {
		while (pos < text.length() && Character.isDigit(text.charAt(pos)))
			pos++;
	}

	private void quoted(char q) throws ParserException {
		// No escapes: the string ends at the next matching quote, which pos then passes.
		int end = text.indexOf(q, pos + 1);
		if (end < 0)
			throw error("Unterminated string");
		pos = end + 1;
	}

	private void skipBlanks() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	private boolean peekIs(String s) {
		// Skips blanks first, so pos moves past whitespace even when the answer is false.
		skipBlanks();
		return text.startsWith(s, pos);
	}

	private boolean emit(int production, int type, int start, int end) {
		// The token holds text[start, end) with a 1-based start and an inclusive end column; pos
		// then moves to end.
		ParserToken t = new ParserToken(type, text.substring(start, end), line(start), column(start), line(end), column(end) - 1);
		stack.push(stack.makeEntry(production, t));
		pos = end;
		return true;
	}

	private int line(int at) {
		// One plus the count of newlines before at.
		int n = 1;
		for (int i = text.indexOf('\n'); i >= 0 && i < at; i = text.indexOf('\n', i + 1))
			n++;
		return n;
	}

	private int column(int at) {
		// 1-based: with no newline before at, lastIndexOf gives -1, so at 0 gives column 1; in
		// "a\nbc", at 3 gives 3 - 1 = 2.
		return at - text.lastIndexOf('\n', at - 1);
	}

	private ParserException error(String what) {
		// Reports where pos stands, not where the token began, and returns the exception for the
		// caller to throw.
		return new ParserException(what + " at line " + line(pos) + ", column " + column(pos) + ": " + text);
	}
}
