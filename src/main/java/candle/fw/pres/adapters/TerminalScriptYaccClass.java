/*
 * Splits a script text into tokens, each with its line number, then parses and runs it in one pass
 * by recursive descent. statement calls expression, which descends through and, comparison, sum,
 * term, unary and operand, one method per tier of precedence. Every parse method takes a run flag;
 * when it is false, the method reads the same tokens but calls no terminal function, sets no name
 * and returns 0. That serves checkOnly, a skipped if branch and the unevaluated side of && and ||.
 * The shared cursor next only moves forward. Each fault is a FailedOperationException carrying the
 * line of the last token read.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.util.FailedOperationException;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses and runs a terminal script. The language, as the recorder writes it and users edit it:
 * <pre>
 * statement: call ";" | name "=" expression ";" | "if" "(" expression ")" statement ["else" statement]
 *            | "{" statement* "}" | ";"
 * expression: operands joined by || && == != &lt; &lt;= &gt; &gt;= + - * / %, with ! and - before one,
 *             an operand a number, a "string" (\" and \\ inside), a name, a call or a (expression)
 * call: function "(" [expression ("," expression)*] ")"
 * </pre>
 * The functions are those of TerminalInterface (SendString, SendBuffer, SendKey, GetCursor,
 * GetCursorRow, GetCursorCol, SetCursor, GetString, SetString, GetField, SetField, FindString,
 * WaitForScreen, WaitForString, Connect, Disconnect, GetScreenRows, GetScreenCols, GetFontSize,
 * SetFontSize), named in any case. Values are numbers and strings: + joins strings, a condition
 * holds for a number other than 0 or a string not empty. "//" starts a comment.
 */
public class TerminalScriptYaccClass
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("TerminalScriptYaccClass", "candle.fw.pres.adapters", "1.0");

	/**
	 * Alternatives are tried in order, so two-character operators come before single ones: "<=" is
	 * one token, not "<" then "=". A string token keeps its quotes and escapes until operand
	 * strips them.
	 */
	private static final Pattern TOKEN = Pattern.compile(
		"\\s+|//[^\\n]*|\"(?:\\\\.|[^\"\\\\\\n])*\"|\\d+|[A-Za-z_]\\w*|==|!=|<=|>=|&&|\\|\\||[(){};,=+\\-*/%<>!]");
	/**
	 * Each name has a blank on both sides so that indexOf(" " + name + " ") matches whole names
	 * only: "cursor" finds no match although "getcursor" contains it.
	 */
	private static final String FUNCTIONS = " sendstring sendbuffer sendkey getcursor getcursorrow getcursorcol setcursor getstring"
		+ " setstring getfield setfield findstring waitforscreen waitforstring connect disconnect getscreenrows getscreencols"
		+ " getfontsize setfontsize ";
	private static final List COMPARISONS = Arrays.asList(new String[] { "==", "!=", "<", "<=", ">", ">=" });
	private static final Integer ZERO = Integer.valueOf(0);

	private final TerminalScriptMonitor monitor;
	/**
	 * tokens and lines run in parallel: lines.get(i) is the line on which tokens.get(i) starts.
	 */
	private final List tokens = new ArrayList();
	private final List lines = new ArrayList();
	private final Hashtable variables = new Hashtable();
	private int next;

	private TerminalScriptYaccClass(TerminalScriptMonitor monitor, String text)
	{
		this.monitor = monitor;
		Matcher m = TOKEN.matcher(text);
		int line = 1;
		for (int at = 0; at < text.length(); at = m.end())
		{
			// If the next match starts beyond at, no alternative fits the character at at, as with
			// "#" or an unclosed string.
			if (!m.find(at) || m.start() != at)
				throw error(line, "unknown character " + text.charAt(at));
			String t = m.group();
			if (!Character.isWhitespace(t.charAt(0)) && !t.startsWith("//"))
			{
				tokens.add(t);
				lines.add(Integer.valueOf(line));
			}
			// Counts the newlines inside the token, in practice whitespace, so a token that
			// follows "\n\n" is two lines further on.
			for (int i = t.indexOf('\n'); i >= 0; i = t.indexOf('\n', i + 1))
				line++;
		}
	}

	/** Runs the script on the monitor's terminal, or only checks it when checkOnly; a fault throws FailedOperationException. */
	public static void evaluate(TerminalScriptMonitor monitor, String text, boolean checkOnly)
	{
		Function f = unit.entry(entryOf.Public, "evaluate(TerminalScriptMonitor,String,boolean)");
		TerminalScriptYaccClass script = new TerminalScriptYaccClass(monitor, text);
		// Each statement reads at least one token or throws, so the loop ends. With checkOnly, the
		// syntax and the function names are still checked, but nothing runs and no name needs a
		// value.
		while (script.next < script.tokens.size())
			script.statement(!checkOnly);
		if (f.isTracing(classOf.Detail))
			f.print("Script done, names: " + script.variables);
		f.exit();
	}

	private void statement(boolean run)
	{
		if (accept("{"))
			while (!accept("}"))
				statement(run);
		else if (accept("if"))
		{
			expect("(");
			Object condition = expression(run);
			// holds is false whenever run is false, so an if nested in a skipped branch skips both
			// of its own branches too.
			boolean holds = run && truth(condition);
			expect(")");
			statement(holds);
			if (accept("else"))
				statement(run && !holds);
		}
		else if (!accept(";"))
		{
			// "==" is lexed as one token, so "a == 1;" is an expression statement, not an
			// assignment.
			if (name(peek(0)) && "=".equals(peek(1)))
			{
				String name = (String) tokens.get(next);
				next += 2;
				Object value = expression(run);
				if (run)
					variables.put(name, value);
			}
			else
				expression(run);
			expect(";");
		}
	}

	private Object expression(boolean run)
	{
		Object left = and(run);
		while (accept("||"))
		{
			// The right side runs only when the left side fails: in 1 || SendKey("x"), SendKey is
			// parsed but never called. The result is always 0 or 1, never an operand's value.
			boolean holds = run && truth(left);
			Object right = and(run && !holds);
			left = bool(holds || run && truth(right));
		}
		return left;
	}

	private Object and(boolean run)
	{
		Object left = comparison(run);
		while (accept("&&"))
		{
			boolean holds = run && truth(left);
			// The right side runs only when the left side holds.
			Object right = comparison(holds);
			left = bool(holds && truth(right));
		}
		return left;
	}

	private Object comparison(boolean run)
	{
		Object left = sum(run);
		String op = peek(0);
		// A comparison does not chain: in a < b < c, the second "<" is left unread, and statement
		// then throws "; expected before <".
		if (!COMPARISONS.contains(op))
			return left;
		next++;
		Object right = sum(run);
		// When not running, the operands may be placeholder zeros, so the comparison is skipped.
		if (!run)
			return ZERO;
		// equals does not convert between types: 1 == "1" gives 0.
		if (op.equals("=="))
			return bool(left.equals(right));
		if (op.equals("!="))
			return bool(!left.equals(right));
		// Two strings compare by compareTo; any other pair must be two numbers, or number throws.
		int c = left instanceof String && right instanceof String ? ((String) left).compareTo((String) right)
			: Integer.compare(number(left), number(right));
		return bool(op.equals("<") ? c < 0 : op.equals("<=") ? c <= 0 : op.equals(">") ? c > 0 : c >= 0);
	}

	private Object sum(boolean run)
	{
		Object left = term(run);
		for (String op; "+".equals(op = peek(0)) || "-".equals(op);)
		{
			next++;
			Object right = term(run);
			if (!run)
				left = ZERO;
			else if (op.equals("+") && (left instanceof String || right instanceof String))
				left = String.valueOf(left) + right;
			else
				left = Integer.valueOf(op.equals("+") ? number(left) + number(right) : number(left) - number(right));
		}
		return left;
	}

	private Object term(boolean run)
	{
		Object left = unary(run);
		for (String op; "*".equals(op = peek(0)) || "/".equals(op) || "%".equals(op);)
		{
			next++;
			Object right = unary(run);
			if (!run)
				continue;
			// Checked before dividing, so / 0 and % 0 report the script line. Division truncates
			// toward zero: -7 / 2 is -3 and -7 % 2 is -1.
			if (!op.equals("*") && number(right) == 0)
				throw error("division by 0");
			left = Integer.valueOf(op.equals("*") ? number(left) * number(right) : op.equals("/") ? number(left) / number(right)
				: number(left) % number(right));
		}
		return left;
	}

	private Object unary(boolean run)
	{
		if (accept("!"))
		{
			Object value = unary(run);
			// !0 and !"" give 1; any other value gives 0.
			return bool(run && !truth(value));
		}
		if (accept("-"))
		{
			Object value = unary(run);
			return run ? Integer.valueOf(-number(value)) : ZERO;
		}
		return operand(run);
	}

	private Object operand(boolean run)
	{
		String t = peek(0);
		if (t == null)
			throw error("the script ends early");
		next++;
		if (t.equals("("))
		{
			Object value = expression(run);
			expect(")");
			return value;
		}
		if (t.startsWith("\""))
			return t.substring(1, t.length() - 1).replaceAll("\\\\(.)", "$1");
		if (Character.isDigit(t.charAt(0)))
			return Integer.valueOf(t);
		if (!name(t))
			throw error("unexpected " + t);
		if (!accept("("))
		{
			Object value = variables.get(t);
			// The script's own names come first, then the monitor's. When not running, an unknown
			// name yields 0 instead of a fault.
			if (value == null && run && (value = monitor.getVariable(t)) == null)
				throw error("no value for " + t);
			return value == null ? ZERO : value;
		}
		List args = new ArrayList();
		if (!accept(")"))
		{
			do
				args.add(expression(run));
			while (accept(","));
			expect(")");
		}
		// The arguments are parsed before the name is checked, so this fault reports the line of
		// the closing ")".
		if (FUNCTIONS.indexOf(" " + t.toLowerCase() + " ") < 0)
			throw error("no function " + t);
		return run ? call(t.toLowerCase(), args.toArray()) : ZERO;
	}

	private Object call(String function, Object[] a)
	{
		TerminalInterface t = monitor.getTerminal();
		// operand lets through only names in FUNCTIONS, so only setfontsize reaches the default.
		// getstring and getfield return strings; every other case returns an Integer.
		switch (function)
		{
			case "sendstring": return Integer.valueOf(t.sendString(a));
			case "sendbuffer": return Integer.valueOf(t.sendBuffer(a));
			case "sendkey": return Integer.valueOf(t.sendKey(a));
			case "getcursor": return Integer.valueOf(t.getCursor());
			case "getcursorrow": return Integer.valueOf(t.getCursorRow());
			case "getcursorcol": return Integer.valueOf(t.getCursorCol());
			case "setcursor": return Integer.valueOf(t.setCursor(a));
			case "getstring": return t.getString(a);
			case "setstring": return Integer.valueOf(t.setString(a));
			case "getfield": return t.getField(a);
			case "setfield": return Integer.valueOf(t.setField(a));
			case "findstring": return Integer.valueOf(t.findString(a));
			case "waitforscreen": return Integer.valueOf(t.WaitForScreen(a));
			case "waitforstring": return Integer.valueOf(t.WaitForString(a));
			case "connect": return Integer.valueOf(t.Connect(a));
			case "disconnect": return Integer.valueOf(t.Disconnect());
			case "getscreenrows": return Integer.valueOf(t.getScreenRows());
			case "getscreencols": return Integer.valueOf(t.getScreenCols());
			case "getfontsize": return Integer.valueOf(t.getFontSize());
			default: return Integer.valueOf(t.setFontSize(a));
		}
	}

	private static boolean name(String t)
	{
		// Excludes the two keywords, so "if = 1;" is not an assignment.
		return t != null && (Character.isLetter(t.charAt(0)) || t.charAt(0) == '_') && !t.equals("if") && !t.equals("else");
	}

	private int number(Object value)
	{
		if (!(value instanceof Integer))
			throw error("\"" + value + "\" is no number");
		return ((Integer) value).intValue();
	}

	private static boolean truth(Object value)
	{
		// A value that is not an Integer is judged by its text: "" fails, while "0" holds because
		// it is not empty.
		return value instanceof Integer ? ((Integer) value).intValue() != 0 : String.valueOf(value).length() > 0;
	}

	private static Integer bool(boolean holds)
	{
		return Integer.valueOf(holds ? 1 : 0);
	}

	private String peek(int ahead)
	{
		return next + ahead < tokens.size() ? (String) tokens.get(next + ahead) : null;
	}

	private boolean accept(String token)
	{
		if (!token.equals(peek(0)))
			return false;
		next++;
		return true;
	}

	private void expect(String token)
	{
		if (!accept(token))
			throw error(token + " expected" + (peek(0) == null ? " at the end" : " before " + peek(0)));
	}

	/** The fault at the last token read. */
	private FailedOperationException error(String text)
	{
		int at = Math.min(next, tokens.size()) - 1;
		return error(at < 0 ? 1 : ((Integer) lines.get(at)).intValue(), text);
	}

	private static FailedOperationException error(int line, String text)
	{
		return new FailedOperationException("Line " + line + ": " + text);
	}
}
