/*
 * Runs scripts through TerminalScriptYaccClass.evaluate against a terminal made with a dynamic
 * proxy, so each terminal call is written into did as its method name and arguments. Each test
 * compares that log with the calls a script should make, or compares the FailedOperationException
 * message with the line and fault expected. With the last argument true, evaluate only checks the
 * script, and the log must stay empty.
 */
package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import candle.fw.util.FailedOperationException;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;

/** The script language's rules: values, conditions, names, and faults found with their lines. */
public class TerminalScriptYaccClassTest {
	/** What the script did on a terminal whose numbers are 7 and strings "READY". */
	private final StringBuilder did = new StringBuilder();
	/**
	 * Each call on this proxy is logged, then answered with "READY" where the method returns a
	 * String and with 7 otherwise, so GetCursorRow() in a script gives 7.
	 */
	private final TerminalInterface terminal = (TerminalInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
		new Class[] { TerminalInterface.class }, (proxy, method, args) -> {
			// When the method takes no arguments, args is null and only the name is logged; a
			// space always ends the entry.
			did.append(method.getName()).append(args == null ? "" : Arrays.deepToString(args)).append(' ');
			return method.getReturnType() == String.class ? "READY" : Integer.valueOf(7);
		});
	private final TerminalScriptMonitor monitor = new TerminalScriptMonitor() {
		public TerminalInterface getTerminal() {
			return terminal;
		}

		// Only USERID has a value; any other name, such as PASSWORD, gives null.
		public Object getVariable(String name) {
			return name.equals("USERID") ? "ops1" : null;
		}
	};

	private void run(String script) {
		TerminalScriptYaccClass.evaluate(monitor, script, false);
	}

	@Test
	public void valuesAndConditions() {
		// Traced: x = 7 * 2 + 1 = 15, and GetString answers "READY", so the first if sends "row 15
		// \"ops1\"". In the last line, 0 && … stops before SendKey("ENTER") runs, and !(15 % 2) is
		// false, so the else if (-15 < 0) sends CLEAR.
		run("x = GetCursorRow() * 2 + 1; // 15\n"
			+ "if (x > 10 && GetString(1, 1, 5) == \"READY\") SendString(\"row \" + x + \" \\\"\" + USERID + \"\\\"\");\n"
			+ "else { SendKey(\"PF3\"); }\n"
			+ "if (0 && SendKey(\"ENTER\") || !(x % 2)) SendKey(\"PA1\"); else if (-x < 0) SendKey(\"CLEAR\");");
		assertEquals("getCursorRow getString[[1, 1, 5]] sendString[[row 15 \"ops1\"]] sendKey[[CLEAR]] ", did.toString());
	}

	@Test
	public void faultsNameTheirLine() {
		fault("SetString(\"A\");\nSendKey(\"ENTER\")\nWaitForScreen();", "Line 2: ; expected before WaitForScreen");
		fault("x = 1;\nif (x) SendString(PASSWORD);", "Line 2: no value for PASSWORD");
		fault("SendKey(\"ENTER\");\nx = \"a\" - 1;", "Line 2: \"a\" is no number");
		fault("x = 4 /\n 0;", "Line 2: division by 0");
		fault("SendKey(\"ENTER\"; ", "Line 1: ) expected before ;");
		// Statements before a fault have run. setString and the first sendKey come from the first
		// script and the second sendKey from the third; the other scripts fail before any call.
		assertEquals("setString[[A]] sendKey[[ENTER]] sendKey[[ENTER]] ", did.toString());
	}

	/** Checking runs nothing, yet finds a function the language lacks. */
	@Test
	public void checkingFindsUnknownFunctions() {
		try {
			TerminalScriptYaccClass.evaluate(monitor, "SendKey(\"ENTER\");\nif (GetCursor() > 1)\n  Logon(USERID);", true);
			fail();
		} catch (FailedOperationException e) {
			assertEquals("Line 3: no function Logon", e.getMessage());
		}
		// Checking leaves unset names such as y and PASSWORD alone; only a call made would show in
		// did.
		TerminalScriptYaccClass.evaluate(monitor, "x = y + 1; SendString(PASSWORD);", true);
		assertEquals("", did.toString());
	}

	private void fault(String script, String message) {
		try {
			run(script);
			fail(script);
		} catch (FailedOperationException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
