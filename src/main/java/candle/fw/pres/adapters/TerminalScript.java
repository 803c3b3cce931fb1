package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.kjr.trace.Unit;

import java.util.EventObject;
import java.util.Vector;

/**
 * A terminal script: its name, its text (statements of TerminalScriptYaccClass's language), the
 * terminal type it was made for, whether it is the user's own (local) and whether the product
 * provides it (no edit: immutable). A subclass records or plays it on a terminal: active while it
 * runs, in state RECORDING or PLAYING, then ENDED; recording, it collects its commands in cmdList
 * and the typed text not yet recorded in inpBuff.
 */
public class TerminalScript
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("TerminalScript", "candle.fw.pres.adapters", "1.0");

	/**
	 * TerminalScriptHOD tests the literals 1 and 2 in place of these constants, so their values
	 * must not change.
	 */
	public static final int RECORDING = 1;
	public static final int PLAYING = 2;
	public static final int ENDED = 3;

	protected String scriptName = "";
	protected String scriptText = "";
	/**
	 * Cleared to stop a script: checkAbort reads it on the script's thread.
	 */
	protected boolean active;
	protected int state;
	/**
	 * One command per element; recordedText joins them a line each.
	 */
	protected Vector cmdList = new Vector();
	/**
	 * Emptied each time an AID key is recorded, so it holds only text typed after the last key.
	 */
	protected StringBuffer inpBuff = new StringBuffer();
	/** Milliseconds a wait for the screen lasts when the script gives none. */
	protected int currentTimeout = 60000;

	private String terminalType = "";
	private boolean local;
	private boolean noEdit;

	/** Hears a script manager's scripts start and end. */
	public interface RuntimeListener
	{
		void scriptStateEvent(StateEvent event);
	}

	public static class StateEvent extends EventObject
	{
		private final int state;

		public StateEvent(TerminalScript source, int state)
		{
			super(source);
			this.state = state;
		}

		public int getState()
		{
			return state;
		}
	}

	public String getName() { return scriptName; }
	public void setName(String name) { scriptName = name; }
	public String getText() { return scriptText; }
	public void setText(String text) { scriptText = text; }
	public String getScriptTerminalType() { return terminalType; }
	public void setScriptTerminalType(String type) { terminalType = type; }
	public boolean getLocal() { return local; }
	public void setLocal(boolean local) { this.local = local; }
	public boolean getNoEdit() { return noEdit; }
	public void setNoEdit(boolean noEdit) { this.noEdit = noEdit; }
	public int getTimeout() { return currentTimeout; }
	public void setTimeout(int millis) { currentTimeout = millis; }

	/** Product provided scripts may not be altered or deleted. */
	public boolean isImmutable()
	{
		return noEdit;
	}

	/**
	 * A script of no terminal type fits any terminal; another fits the terminals of its emulation
	 * whatever their size ("IBM 3270 (24x80)" fits "IBM 3270 (32x80)", not "IBM 5250 (24x80)").
	 */
	public boolean compatibleTerminalType(String type)
	{
		return terminalType.length() == 0 || emulation(terminalType).equals(emulation(type));
	}

	private static String emulation(String type)
	{
		// Everything before the first " (": "IBM 3270 (24x80)" gives "IBM 3270"; a type without
		// one is used whole.
		int size = type.indexOf(" (");
		return size < 0 ? type : type.substring(0, size);
	}

	/** A stopped script (no longer active) is to end at its next wait. */
	protected boolean checkAbort()
	{
		return !active;
	}

	protected int getDefaultTimeout()
	{
		return currentTimeout;
	}

	/** The text without its trailing blanks (leading ones keep their screen positions). */
	protected String trimBlanks(String text)
	{
		int end = text.length();
		// Only spaces are removed, not tabs or other white space.
		while (end > 0 && text.charAt(end - 1) == ' ')
			end--;
		return text.substring(0, end);
	}

	/** The text of a recording: its commands a line each, then the text typed since the last key sent. */
	String recordedText()
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < cmdList.size(); i++)
			text.append(cmdList.elementAt(i)).append('\n');
		// The leftover text becomes a SetString without a position, which types it where the
		// cursor is.
		if (inpBuff.length() > 0)
			text.append("SetString(\"").append(quoted(inpBuff.toString())).append("\");\n");
		return text.toString();
	}

	/** The text with each double quote and backslash escaped, to stand inside a string literal. */
	protected static String quoted(String s)
	{
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '"' || c == '\\')
				b.append('\\');
			b.append(c);
		}
		return b.toString();
	}
}
