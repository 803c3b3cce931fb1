/*
 * Drives and records a terminal session through the ECL presentation space (PS) and operator
 * information area (OIA) of a HOD terminal bean. When recording, recorderInit registers this
 * object as PS, send-key and OIA listener: typed text collects in inpBuff, each AID key is turned
 * into script commands in cmdList, and a WaitForScreen command is added when the keyboard unlocks
 * after a screen change. When playing, evaluate waits for the session to unlock, registers for PS
 * events and passes the script text to TerminalScriptYaccClass. The mPSEvent flag links the two
 * halves: PSNotifyEvent sets it, and OIAEvent and WaitForScreen clear it on unlock, so a screen
 * wait succeeds only after a fresh PS update. Most command methods take an Object array of script
 * arguments, choose a form by argument count and type, and report failure as -1 rather than
 * throwing.
 */
package candle.fw.pres.adapters;

import candle.fw.util.FailedOperationException;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.ibm.eNetwork.ECL.ECLErr;
import com.ibm.eNetwork.ECL.ECLField;
import com.ibm.eNetwork.ECL.ECLFieldList;
import com.ibm.eNetwork.ECL.ECLOIA;
import com.ibm.eNetwork.ECL.ECLPS;
import com.ibm.eNetwork.ECL.ECLSession;
import com.ibm.eNetwork.ECL.event.ECLPSEvent;
import com.ibm.eNetwork.ECL.event.ECLPSListener;
import com.ibm.eNetwork.beans.HOD.Session;
import com.ibm.eNetwork.beans.HOD.Terminal;
import com.ibm.eNetwork.beans.HOD.event.OIAEvent;
import com.ibm.eNetwork.beans.HOD.event.OIAListener;
import com.ibm.eNetwork.beans.HOD.event.SendKeyEvent;
import com.ibm.eNetwork.beans.HOD.event.SendKeyListener;

/**
 * Implementing all three listener interfaces lets one instance receive terminal events while
 * recording and also serve script commands. The recorder and player state it reads (active, state,
 * cmdList, inpBuff, currentTimeout) is not declared here and is inherited from TerminalScript.
 */
public class TerminalScriptHOD extends TerminalScript implements
		TerminalInterface, SendKeyListener, OIAListener, ECLPSListener {

	/**
	 * Set once in the static block; most methods open a Function trace from it and return through
	 * its exit calls.
	 */
	static Unit unit = null;
	private Terminal _terminal = null;
	private Session _sess = null;
	private ECLSession _session = null;
	private ECLPS _ps = null;
	private ECLOIA _oia = null;
	private TerminalScriptMonitor _monitor = null;
	/**
	 * Set by PSNotifyEvent on any PS change. Cleared by OIAEvent when the keyboard unlocks, and by
	 * WaitForScreen when it reports success.
	 */
	boolean mPSEvent = false;
	boolean mWaitActive = false;
	/**
	 * Upper bound in milliseconds for a WaitForString timeout; a larger or non-positive value
	 * falls back to the default timeout.
	 */
	private static final int MAX_WAIT = 300000;

	/**
	 * Pairs the script-level key name (extKey) with the bracketed token used by ECL SendKeys and
	 * by send-key events (intKey), and a type that selects how recordScreen records the key.
	 */
	class AIDKey {
		String extKey;
		String intKey;
		int type;

		public AIDKey(String ext, String intl, int type) {
			this.extKey = ext;
			this.intKey = intl;
			this.type = type;
		}

		public String toString() {
			return new String(extKey + "," + intKey + "," + type);
		}
	}

	/**
	 * AIDKEYONLY records a bare SendKey, DATACURSORAID records every field's contents and the
	 * cursor before the SendKey, and INTERNALONLY keys are kept as tokens in the input buffer.
	 */
	public interface AIDKeyType {
		int AIDKEYONLY = 1;
		int DATACURSORAID = 2;
		int INTERNALONLY = 3;
	}

	/**
	 * Both lookups scan this table in order and take the first match, so "ENTER" maps to
	 * "[enter]". The final entry lets a recorded "[enterreset]" event come out as an ENTER key.
	 */
	private AIDKey[] aidKeys = { new AIDKey("ENTER", "[enter]",
			AIDKeyType.DATACURSORAID),
			new AIDKey("F1", "[pf1]", AIDKeyType.DATACURSORAID),
			new AIDKey("F2", "[pf2]", AIDKeyType.DATACURSORAID),
			new AIDKey("F3", "[pf3]", AIDKeyType.DATACURSORAID),
			new AIDKey("F4", "[pf4]", AIDKeyType.DATACURSORAID),
			new AIDKey("F5", "[pf5]", AIDKeyType.DATACURSORAID),
			new AIDKey("F6", "[pf6]", AIDKeyType.DATACURSORAID),
			new AIDKey("F7", "[pf7]", AIDKeyType.DATACURSORAID),
			new AIDKey("F8", "[pf8]", AIDKeyType.DATACURSORAID),
			new AIDKey("F9", "[pf9]", AIDKeyType.DATACURSORAID),
			new AIDKey("F10", "[pf10]", AIDKeyType.DATACURSORAID),
			new AIDKey("F11", "[pf11]", AIDKeyType.DATACURSORAID),
			new AIDKey("F12", "[pf12]", AIDKeyType.DATACURSORAID),
			new AIDKey("F13", "[pf13]", AIDKeyType.DATACURSORAID),
			new AIDKey("F14", "[pf14]", AIDKeyType.DATACURSORAID),
			new AIDKey("F15", "[pf15]", AIDKeyType.DATACURSORAID),
			new AIDKey("F16", "[pf16]", AIDKeyType.DATACURSORAID),
			new AIDKey("F17", "[pf17]", AIDKeyType.DATACURSORAID),
			new AIDKey("F18", "[pf18]", AIDKeyType.DATACURSORAID),
			new AIDKey("F19", "[pf19]", AIDKeyType.DATACURSORAID),
			new AIDKey("F20", "[pf20]", AIDKeyType.DATACURSORAID),
			new AIDKey("F21", "[pf21]", AIDKeyType.DATACURSORAID),
			new AIDKey("F22", "[pf22]", AIDKeyType.DATACURSORAID),
			new AIDKey("F23", "[pf23]", AIDKeyType.DATACURSORAID),
			new AIDKey("F24", "[pf24]", AIDKeyType.DATACURSORAID),
			new AIDKey("PA1", "[pa1]", AIDKeyType.AIDKEYONLY),
			new AIDKey("PA2", "[pa2]", AIDKeyType.AIDKEYONLY),
			new AIDKey("PA3", "[pa3]", AIDKeyType.AIDKEYONLY),
			new AIDKey("CLEAR", "[clear]", AIDKeyType.AIDKEYONLY),
			new AIDKey("RESET", "[reset]", AIDKeyType.AIDKEYONLY),
			new AIDKey("SYS_REQ", "[sysreq]", AIDKeyType.AIDKEYONLY),
			new AIDKey("TAB", "[tab]", AIDKeyType.INTERNALONLY),
			new AIDKey("HOME", "[home]", AIDKeyType.INTERNALONLY),
			new AIDKey("ERASE_EOF", "[eraseeof]", AIDKeyType.INTERNALONLY),
			new AIDKey("ERASE_INPUT", "[erinp]", AIDKeyType.INTERNALONLY),
			new AIDKey("FIELD_MARK", "[fieldmark]", AIDKeyType.INTERNALONLY),
			new AIDKey("ENTER", "[enterreset]", AIDKeyType.DATACURSORAID) };

	static {
		unit = new Unit("TerminalScriptHOD", "candle.fw.pres.dialogs",
						"1.4");
	}

	/**
	 * The ECL session, PS and OIA are read once here and reused by every method, so they always
	 * refer to the session the terminal had at construction.
	 */
	public TerminalScriptHOD(Terminal terminal, TerminalScriptMonitor monitor) {
		Function trace = unit.entry(entryOf.Public, "TerminalScriptHOD_CTR");
		// Both arguments are required; the monitor is handed to the script evaluator in evaluate.
		if (terminal == null || monitor == null)
			throw new NullPointerException();

		_monitor = monitor;
		this._terminal = terminal;
		_session = _terminal.getECLSession();
		_ps = _session.GetPS();
		_oia = _session.GetOIA();

		if (trace.isTracing(classOf.Detail))
			trace.print("Terminal:" + _terminal + " Session:" + _session
					+ " PS:" + _ps + " OIA:" + _oia + " Session.CommReady:"
					+ _session.IsCommReady());
		trace.exit();
	}

	/**
	 * This routine is used to initialize the screen recording mode of the
	 * script processing by registering the needed listeners.
	 */
	public void recorderInit() {
		Function trace = unit.entry(entryOf.Public, "recorderInit");
		// A failed registration is only traced, and any listener added before the failure stays
		// registered.
		try {

			// Register for presentation space events
			_ps.RegisterPSEvent(this, 1);

			// Register to watch for the keys sent from the terminal
			_terminal.addSendKeyListener(this);

			// Register to watch for changes to the OIA to key on if the
			// keyboard is locked or unlocked
			_terminal.addOIAListener(this);

		} catch (Exception e) {
			if (trace.isTracing(classOf.Error))
				trace.print("Exception in Recorder:" + e);
		}
		trace.exit();
	}

	/**
	 * This routine removes the listeners used for recording the human
	 * interaction.
	 */
	public void recorderTerm() {
		Function trace = unit.entry(entryOf.Public, "recorderTerm");
		try {
			// Uses the same PS event mask as recorderInit, so the recorder listeners are removed
			// the same way they were added.
			_ps.UnregisterPSEvent(this, 1);
			_terminal.removeSendKeyListener(this);
			_terminal.removeOIAListener(this);
		} catch (Exception e) {
			if (trace.isTracing(classOf.Error))
				trace.print("Exception in Recorder:" + e);
		}
		trace.exit();
	}

	/**
	 * Runs the stored script text in three steps: wait for the keyboard to unlock, listen for PS
	 * events, then evaluate. The terminal is made visible and the PS listener removed whether or
	 * not the script fails.
	 */
	public void evaluate() {
		Function trace = unit.entry(entryOf.Public, "evaluate");
		try {
			/*
			 * Check if the communication is still preparing by waiting for the
			 * OIA to be unlocked. When the session is starting communication is
			 * locked with a given status.
			 */

			if (_session.IsCommStarted()) {
				// Up to 120 one-second sleeps, about two minutes. Because of the post-decrement,
				// an unlock seen on the first check leaves count at 119, and a full timeout leaves
				// it at -1.
				int count = 120;
				while (count-- > 0
						&& (_oia.GetStatusFlags() & 0x70000000) != 0) {
					try {
						java.lang.Thread.sleep(1000);
					} catch (Exception e) {
					}
				}

				// A negative count happens only when every wait ran out. The terminal is then
				// shown and the failure traced, but the script still runs.
				if (count < 0) {
					_terminal.setVisible(true);
					if (trace.isTracing(classOf.Error))
						trace
								.print("Starting Script Start failure, Terminal not unlocked. "
										+ "Script: " + scriptName);
				}
			}

			// Playback needs PS events so that mPSEvent is set and WaitForScreen can detect screen
			// changes.
			_ps.RegisterPSEvent(this, 1);

			if (trace.isTracing(classOf.Detail))
				trace.print("Starting Script" + scriptName);
			// Evaluate the script

			try {
				// Script errors are caught here so that the steps below still show the terminal
				// and unregister the listener.
				TerminalScriptYaccClass.evaluate(_monitor, this.scriptText,
						false);
			} catch (Exception e) {
				if (trace.isTracing(classOf.Detail))
					trace.print("Script Aborted:" + e.toString());
				trace.exit();
			}

			_terminal.setVisible(true);
			_ps.UnregisterPSEvent(this, 1);

		} catch (Exception e) {
			if (trace.isTracing(classOf.Error))
				trace.print("Exception in Player:" + e);
		}
		trace.exit();
	}

	/*
	 * Called when the OIA of the terminal changes. A pending presentation
	 * space event is consumed once the keyboard is unlocked.
	 */
	public void OIAEvent(OIAEvent e) {

		// Reads the new OIA state from the event; the masked check below uses the same bits that
		// evaluate and WaitForScreen use for "unlocked".
		Function trace = unit.entry(entryOf.NoTrace, "OIAEvent");
		long oiaState = e.getNewState();
		if (trace.isTracing(classOf.Detail))
			trace.print("OAIEvent:InputInhibited:" + _oia.InputInhibited()
					+ " OAIState:" + oiaState + " PSEvent:" + mPSEvent
					+ " Active:" + active + " State:" + state);
		if (_oia == null) {
			return;
		}

		// Changed to unlocked
		if ((oiaState & 0x70000000L) == 0) {
			// If the Recorder is active Send the WaitForScreen command
			if (active && state == 1) {
				if (mPSEvent) {
					cmdList.addElement("WaitForScreen();");
				}

				// Playing
			} else if (active && state == 2) {
				if (mPSEvent) {

				}
			}
			// The flag is cleared on every unlock in any state, so a later WaitForScreen needs a
			// PS event that arrives after this one.
			mPSEvent = false;
		}
	}

	/*
	 * Called when a presentation space event has happened.
	 */
	public void PSNotifyEvent(ECLPSEvent e) {
		Function trace = unit.entry(entryOf.NoTrace, "PSNotifyEvent");
		if (trace.isTracing(classOf.Detail))
			trace.print("PSNotifyEvent received. Type:" + e.GetType()
					+ ",Inhibit:" + _oia.InputInhibited());

		// Only raises the flag; WaitForScreen and OIAEvent decide when a screen change counts as
		// complete.
		mPSEvent = true;
	}

	/**
	 * Stop and error notifications are traced only and do not change mPSEvent or the recording.
	 */
	public void PSNotifyStop(ECLPS ps, int value) {
		Function trace = unit.entry(entryOf.Public, "PSNotifyStop");
		if (trace.isTracing(classOf.Detail))
			trace.print("PSNotifyStop received. Reason:" + value);
		trace.exit();

	}

	public void PSNotifyError(ECLPS ps, ECLErr err) {
		Function trace = unit.entry(entryOf.Public, "PSNotifyStop");
		if (trace.isTracing(classOf.Error))
			trace.print("PSNotifyError received. Err:" + err);
		trace.exit();
	}

	/**
	 * Ignored unless recording (active and state 1). The event's keys are cast straight to String.
	 */
	public void sendKeys(SendKeyEvent e) {
		// We only care about the case where we're recording
		if (active && state == 1) {

			// Format of message should either be a string (format"
			// aString") or a sigle key ("[keyname]"
			// Not looking for a Mixedstring and it may break the parser
			String inputString = null;
			inputString = (String) e.getKeys();

			// If the string starts with a "[", we assume it is a AID Key and
			// look for corresponce
			AIDKey aidKey = null;
			// A bracketed token that is not in the table, for example "[xyz]", is appended to
			// inpBuff like plain text. "[pf3]" matches F3 and is recorded as a screen.
			if (inputString.startsWith("[")
					&& (aidKey = findAIDKeyInt(inputString)) != null) {
				recordScreen(aidKey);
			} else {
				// Otherwise append the string to the inpBuff
				inpBuff.append(inputString);
			}
		}

	}

	/**
	 * Converts one AID key into script commands appended to cmdList, choosing the handling from
	 * the key's type. Failures from the PS or field calls are traced, and commands already
	 * appended stay in cmdList.
	 */
	private void recordScreen(AIDKey aidKey) {
		Function trace = unit.entry(entryOf.Public, "recordScreen");
		String finalCmd = "";
		try {

			// Handle the key according to its type
			if (aidKey.type == AIDKeyType.AIDKEYONLY) {
				// output the string to the buffer
				finalCmd = new String("SendKey(\"" + aidKey.extKey + "\");");
				cmdList.addElement(finalCmd);

				inpBuff.setLength(0); // Clear the input buffer

				if (trace.isTracing(classOf.Detail))
					trace.print("Recorder SendingKey " + aidKey.extKey);

			} else if (aidKey.type == AIDKeyType.DATACURSORAID) {

				// One slot more than the PS size, so any single field fits in the buffer reused
				// for every field.
				char[] chars = new char[_ps.GetSize() + 1];
				ECLFieldList fieldList = _ps.GetFieldList();
				ECLField field = null;

				// Walk the list of fields on the screen selected by the
				// field filter
				for (field = fieldList.GetFirstField(1); field != null; field = fieldList
						.GetNextField(field, 1)) {
					int row = field.GetStartRow();
					int col = field.GetStartCol();
					int count = field.GetString(chars, chars.length);

					if (trace.isTracing(classOf.Detail))
						trace.print("Field -Row:" + row + ",Col:" + col
								+ " Count:" + count + " Data:<"
								+ String.valueOf(chars, 0, count) + ">");

					// Empty fields produce no command. Each other field becomes
					// SetString("<data>",row,col); its data passes through trimBlanks and quoted
					// first.
					if (count > 0) {
						String data = trimBlanks(String.valueOf(chars, 0, count));
						finalCmd = new String("SetString(\"" + quoted(data) + "\","
								+ row + "," + col + ");");
						cmdList.addElement(finalCmd);
					}
				}

				// The cursor position MAY be missmatched with what we have
				// written so far. Save it.
				int cursorRow = _ps.GetCursorRow();
				// Recorded after the fields because the cursor may not match the last field
				// written.
				int cursorCol = _ps.GetCursorCol();
				finalCmd = new String("SetCursor(" + cursorRow + ","
						+ cursorCol + ");");
				cmdList.addElement(finalCmd);

				// Output the AID key
				finalCmd = new String("SendKey(\"" + aidKey.extKey + "\");");
				cmdList.addElement(finalCmd);

				if (trace.isTracing(classOf.Detail))
					trace.print("Recorder SendingKey " + aidKey.extKey
							+ " Cursor:" + cursorRow + "," + cursorCol);

				// The typed text is dropped rather than recorded, because the SetString commands
				// above capture the field contents the operator typed.
				inpBuff.setLength(0); // Clear the input buffer

			} else {
				// Keys such as TAB or HOME are kept as their tokens in the typed sequence instead
				// of producing a command.
				inpBuff.append(aidKey.intKey);
				if (trace.isTracing(classOf.Detail))
					trace.print("Recorder Processing " + aidKey.extKey);
			}

		} catch (Exception e) {
			if (trace.isTracing(classOf.Error))
				trace.print("ECL Error:" + e);
		}

		trace.exit();
	}

	/*
	 * Waits until a presentation space event has been received and the
	 * keyboard is unlocked, or the timeout passes. Returns 0 on success and 1
	 * on timeout.
	 */

	public int WaitForScreen(int waitInterval) {
		// Returns 0 once a PS event has been seen and the OIA mask bits are clear, or 1 when the
		// passes run out. An abort request throws FailedOperationException out of this method.
		Function trace = unit.entry(entryOf.Public, "WaitForScreen");
		int result = 1;

		if (trace.isTracing(classOf.Flow))
			trace.print("Session.CommReady:" + _session.IsCommReady()
					+ " ActiveState:" + active);
		// Marks the script inactive when communication is not ready, but still runs the wait loop.
		if (!_session.IsCommReady()) {
			active = false;
		}

		int timeout = currentTimeout;
		if (waitInterval != 0) {
			timeout = waitInterval;
		}
		// A zero interval uses currentTimeout. The pass count is the timeout divided by 1000,
		// rounded down with a minimum of one: 2500 gives 2 passes and 500 gives 1.
		int waitLoop = timeout / 1000;

		if (waitLoop == 0)
			waitLoop++;

		if (trace.isTracing(classOf.Detail))
			trace.print("WaitforScreen-WaitInterval:" + timeout
					+ " LoopCount=" + waitLoop);
		for (int i = 0; i < waitLoop; i++) {
			// Check for abort requests
			if (checkAbort())
				throw new FailedOperationException("Abort requested");

			// With no screen change yet, the pass just sleeps a second and checks again.
			if (!mPSEvent) {
				try {
					java.lang.Thread.sleep(1000);
				} catch (InterruptedException e) {
					trace.print("Thread Interrupted Exception:" + e);
				}

			} else {
				_oia.GetStatusFlags();
				// After a screen change, waits up to a second for input, then succeeds only if the
				// keyboard is unlocked; if it is still locked, the next pass tries again.
				_oia.WaitForInput(1000);

				if ((_oia.GetStatusFlags() & 0x70000000) == 0) {
					if (mPSEvent) {
						result = 0; // Event caught and keyboard unlocked
						mPSEvent = false;
						break;
					}
				}
			}
		}
		return trace.exitFunction(result);
	}

	/**
	 * Exact, case-sensitive match on the script name; returns null when no entry matches. The key
	 * must not be null.
	 */
	public AIDKey findAIDKeyExt(String key) {
		Function trace = unit.entry(entryOf.Public, "findAidKeyExt");
		AIDKey foundKey = null;
		for (int i = 0, size = aidKeys.length; i < size; i++) {
			if (key.equals(aidKeys[i].extKey)) {
				foundKey = aidKeys[i];
				break;
			}
		}
		return (AIDKey) trace.exitFunction(foundKey);
	}

	/**
	 * Same lookup on the bracketed token. sendKeys uses it to classify recorded keys.
	 */
	public AIDKey findAIDKeyInt(String key) {
		Function trace = unit.entry(entryOf.Public, "findAidKeyInt");
		AIDKey foundKey = null;
		for (int i = 0, size = aidKeys.length; i < size; i++) {
			if (key.equals(aidKeys[i].intKey)) {
				foundKey = aidKeys[i];
				break;
			}
		}
		return (AIDKey) trace.exitFunction(foundKey);
	}

	/**
	 * Returns -1 when communication is not ready or the PS call fails.
	 */
	public int getScreenRows() {
		Function trace = unit.entry(entryOf.Public, "getScreenRows");
		int result = -1;

		try {
			if (_session.IsCommReady()) {
				result = _ps.GetSizeRows();
			}
		} catch (Exception e) {
		}
		return trace.exitFunction(result);
	}

	public int getScreenCols() {
		Function trace = unit.entry(entryOf.Public, "getScreenCols");
		int result = -1;

		try {
			if (_session.IsCommReady()) {
				result = _ps.GetSizeCols();
			}
		} catch (Exception e) {
		}
		return trace.exitFunction(result);
	}

	/**
	 * Accepts exactly one String or Number argument and sends it followed by "[enter]". Any other
	 * single argument sends an empty string with Enter. Returns 0 on success and -1 otherwise, and
	 * marks the script inactive when the session is down or the send fails.
	 */
	public int sendString(Object args[]) {
		Function trace = unit.entry(entryOf.Public, "sendString");
		int result = -1;
		String strToSend = "";
		if (args.length == 1) {
			if (args[0] instanceof String) {
				strToSend = (String) args[0];
			} else if (args[0] instanceof Number) {
				strToSend = ((Number) args[0]).toString();
			}

			try {
				if (_session.IsCommReady()) {
					_ps.SendKeys(strToSend + "[enter]");
					result = 0;
				} else {
					active = false;
				}
			} catch (Exception e) {
				active = false;
			}
		}
		return trace.exitFunction(result);
	}

	/**
	 * Same as sendString but without the trailing Enter, so the text stays in the field.
	 */
	public int sendBuffer(Object args[]) {
		Function trace = unit.entry(entryOf.Public, "sendBuffer");
		int result = -1;
		String strToSend = "";
		if (args.length == 1) {
			if (args[0] instanceof String) {
				strToSend = (String) args[0];
			} else if (args[0] instanceof Number) {
				strToSend = ((Number) args[0]).toString();
			}

			try {
				if (_session.IsCommReady()) {
					_ps.SendKeys(strToSend);
					result = 0;
				} else {
					active = false;
				}
			} catch (Exception e) {
				active = false;
			}
		}
		return trace.exitFunction(result);
	}

	/**
	 * The result is the cursor position after the key, not a status. For example "F3" sends
	 * "[pf3]". An unknown name sends nothing but still returns the cursor position, and a missing,
	 * empty or non-String name returns -1.
	 */
	public int sendKey(Object args[]) {
		Function trace = unit.entry(entryOf.Public, "sendKey");
		int result = -1;
		String keyToSend = null;
		AIDKey key;
		int numArgs = args.length;

		try {
			if (numArgs > 0 && args[0] instanceof String && !args[0].equals("")) {

				keyToSend = (String) args[0];

				if (_session.IsCommReady()) {

					if ((key = findAIDKeyExt(keyToSend)) != null) {
						_ps.SendKeys(key.intKey);
					}
					result = _ps.GetCursorPos();

				} else {
					active = false;
				}
			}
		} catch (Exception e) {
			active = false;
		}

		return trace.exitFunction(result);
	}

	/**
	 * Returns 0 when communication is not ready and -1 only when the PS call throws; the two
	 * column and row getters below behave the same way.
	 */
	public int getCursor() {
		Function trace = unit.entry(entryOf.Public, "getCursor");
		int result = 0;

		try {
			if (_session.IsCommReady()) {
				result = _ps.GetCursorPos();
			}
		} catch (Exception e) {
			result = -1;
		}
		return trace.exitFunction(result);
	}

	public int getCursorCol() {
		Function trace = unit.entry(entryOf.Public, "getCursorCol");
		int result = 0;

		try {
			if (_session.IsCommReady()) {
				result = _ps.GetCursorCol();
			}
		} catch (Exception e) {
			result = -1;
		}
		return trace.exitFunction(result);
	}

	public int getCursorRow() {
		Function trace = unit.entry(entryOf.Public, "getCursorRow");
		int result = 0;

		try {
			if (_session.IsCommReady()) {
				result = _ps.GetCursorRow();
			}
		} catch (Exception e) {
			result = -1;
		}
		return trace.exitFunction(result);
	}

	/**
	 * Accepts either row and column or a single linear position. Any other argument form returns
	 * -1. When communication is not ready, the script is marked inactive and the result stays 0.
	 */
	public int setCursor(Object args[]) {
		Function trace = unit.entry(entryOf.Public, "setCursor");
		int result = 0;
		int row;
		int col;

		try {
			if (_session.IsCommReady()) {
				if (args.length == 2 && args[0] instanceof Number
						&& args[1] instanceof Number) {
					row = ((Number) args[0]).intValue();
					col = ((Number) args[1]).intValue();
					_ps.SetCursorPos(row, col);
				} else if (args.length == 1 && args[0] instanceof Number) {
					row = ((Number) args[0]).intValue();
					_ps.SetCursorPos(row);
				} else {
					result = -1;
				}
			} else {
				active = false;
			}
		} catch (Exception e) {
			result = -1;
		}
		return trace.exitFunction(result);
	}

	/**
	 * Accepts row, column and length, or position and length. The buffer has length+1 slots, but
	 * only length characters are kept. Returns an empty string when communication is not ready,
	 * the arguments don't match, or the read fails.
	 */
	public String getString(Object args[]) {
		Function trace = unit.entry(entryOf.Public, "getString");
		String str = new String();
		int row;
		int col;
		int pos;
		int len;
		char[] chars;

		try {
			if (_session.IsCommReady()) {
				if (args.length == 3 && args[0] instanceof Number
						&& args[1] instanceof Number
						&& args[2] instanceof Number) {
					row = ((Number) args[0]).intValue();
					col = ((Number) args[1]).intValue();
					len = ((Number) args[2]).intValue();
					pos = _ps.ConvertRowColToPos(row, col);
				} else if (args.length == 2 && args[0] instanceof Number
						&& args[1] instanceof Number) {
					pos = ((Number) args[0]).intValue();
					len = ((Number) args[1]).intValue();
				} else {
					return str;
				}

				chars = new char[len + 1];
				_ps.GetString(chars, chars.length, pos, len);
				str = new String(chars, 0, len);
			}
		} catch (Exception e) {
			str = "";
		}
		return (String) trace.exitFunction(str);
	}

	/**
	 * No communication check here. A single String is typed at the cursor, three arguments type it
	 * at row and column, and two type it at a linear position.
	 */
	public int setString(Object args[]) {
		Function trace = unit.entry(entryOf.Public, "setString");
		int result = 0;
		int row;
		int col;
		int pos;

		try {
			if (args.length == 1 && args[0] instanceof String) {

				_ps.SendKeys((String) args[0]);

			} else if (args.length == 3 && args[0] instanceof String
					&& args[1] instanceof Number && args[2] instanceof Number) {
				row = ((Number) args[1]).intValue();
				col = ((Number) args[2]).intValue();
				_ps.SendKeys((String) args[0], row, col);
			} else if (args.length == 2 && args[0] instanceof String
					&& args[1] instanceof Number) {
				pos = ((Number) args[1]).intValue();
				_ps.SendKeys((String) args[0], pos);
			} else {
				result = -1;
			}
		} catch (Exception e) {
			result = -1;
		}
		return trace.exitFunction(result);
	}

	/**
	 * Finds the field that contains the given position and returns its full contents. If the
	 * arguments don't match, pos stays 0 and the result is empty.
	 */
	public String getField(Object args[]) {
		Function trace = unit.entry(entryOf.Public, "getField");
		String str = new String();
		int row;
		int col;
		int pos = 0;
		char[] chars;
		ECLFieldList fieldList;
		ECLField field;

		try {
			if (args.length == 2 && args[0] instanceof Number
					&& args[1] instanceof Number) {
				row = ((Number) args[0]).intValue();
				col = ((Number) args[1]).intValue();
				pos = _ps.ConvertRowColToPos(row, col);
			} else if (args.length == 1 && args[0] instanceof Number) {
				pos = ((Number) args[0]).intValue();
			}

			if (pos > 0) {
				fieldList = _ps.GetFieldList();
				if (fieldList != null) {
					field = fieldList.FindField(pos);
					if (field != null) {
						chars = new char[field.GetLength() + 1];
						field.GetString(chars, chars.length);
						// Only the field length is used; the extra slot in the buffer is dropped.
						str = new String(chars, 0, field.GetLength());
					}
				}
			}
		} catch (Exception e) {
			str = "";
		}
		return (String) trace.exitFunction(str);
	}

	/**
	 * With only a String, the field under the cursor is set. A position of 0 or less returns -1,
	 * but no field at a valid position still returns 0.
	 */
	public int setField(Object args[]) {
		Function trace = unit.entry(entryOf.Public, "setField");
		int result = 0;
		int row;
		int col;
		int pos = 0;
		ECLFieldList fieldList;
		ECLField field;

		try {
			if (args.length == 3 && args[0] instanceof String
					&& args[1] instanceof Number && args[2] instanceof Number) {
				row = ((Number) args[1]).intValue();
				col = ((Number) args[2]).intValue();
				pos = _ps.ConvertRowColToPos(row, col);
			} else if (args.length == 2 && args[0] instanceof String
					&& args[1] instanceof Number) {
				pos = ((Number) args[1]).intValue();
			} else if (args.length == 1 && args[0] instanceof String) {
				pos = _ps.GetCursorPos();
			}

			if (pos > 0) {
				fieldList = _ps.GetFieldList();
				if (fieldList != null) {
					field = fieldList.FindField(pos);
					if (field != null) {
						field.SetString((String) args[0]);
					}
				}
			} else
				result = -1;
		} catch (Exception e) {
			result = -1;
		}
		return trace.exitFunction(result);
	}

	/**
	 * Searches forward from the given position, or from 1 when only the String is given. Returns
	 * the found position, with a 0 from SearchString mapped to -1 so callers can treat any
	 * positive value as a hit.
	 */
	public int findString(Object args[]) {
		Function trace = unit.entry(entryOf.Public, "findString");
		int result = -1;
		int row;
		int col;
		int pos = 0;
		String strToFind = null;

		try {
			if (args.length == 3 && args[0] instanceof String
					&& args[1] instanceof Number && args[2] instanceof Number) {
				row = ((Number) args[1]).intValue();
				col = ((Number) args[2]).intValue();
				pos = _ps.ConvertRowColToPos(row, col);

			} else if (args.length == 2 && args[0] instanceof String
					&& args[1] instanceof Number) {
				pos = ((Number) args[1]).intValue();
			} else if (args.length == 1 && args[0] instanceof String) {
				pos = 1;
			}

			if (pos > 0) {
				strToFind = (String) args[0];
				result = _ps.SearchString(strToFind, pos, 1);
				if (result == 0)
					result = -1;
			}
		} catch (Exception e) {
			result = -1;
		}
		return trace.exitFunction(result);
	}

	/**
	 * No arguments, or a first argument of 0 or less, uses currentTimeout. A non-Number first
	 * argument leaves wait at 0, which WaitForScreen also maps to currentTimeout. An abort or any
	 * other exception returns -1.
	 */
	public int WaitForScreen(Object args[]) {
		Function trace = unit.entry(entryOf.Public, "WaitForScreen_OBJ");
		int result;
		int wait = 0;

		try {
			if (args != null && args.length != 0) {
				if (args.length > 0 && args[0] instanceof Number) {
					wait = ((Number) args[0]).intValue();
					if (wait <= 0)
						wait = currentTimeout;
				}
			} else {
				wait = currentTimeout;
			}
			result = WaitForScreen(wait);
		} catch (Exception e) {
			result = -1;
		}
		return trace.exitFunction(result);
	}

	/**
	 * Arguments are the string, then optional row, column and timeout in milliseconds. Returns the
	 * position where the string was found, or -1 on bad arguments, timeout, abort or error.
	 */
	public int WaitForString(Object args[]) {
		String strToFind = null;
		int row = 0;
		int col;
		int pos = 1;
		int result = -1;
		int timeout;
		int waitLoop;
		int defaultTimeout = getDefaultTimeout();

		timeout = defaultTimeout;

		try {
			result = 0;

			// String to find is required
			if (args.length >= 1 && args[0] instanceof String) {
				strToFind = (String) args[0];
			} else {
				result = -1;
			}

			// Row is optional
			if (result != -1 && args.length >= 2) {
				if (args[1] instanceof Number) {
					row = ((Number) args[1]).intValue();
				} else {
					result = -1;
				}
			}

			// Col is optional, but only used if a non-zero Row is specified
			if (result != -1 && args.length >= 3) {
				if (args[2] instanceof Number) {
					col = ((Number) args[2]).intValue();

					// A row of 0 keeps the search start at position 1 and ignores the column.
					if (row != 0) {
						pos = _ps.ConvertRowColToPos(row, col);
					}
				} else {
					result = -1;
				}
			}

			// Lastly get the timeout if supplied
			if (result != -1 && args.length >= 4) {
				if (args[3] instanceof Number) {
					timeout = ((Number) args[3]).intValue();

					if (timeout <= 0 || timeout > MAX_WAIT) {
						timeout = defaultTimeout;
					}
				} else {
					result = -1;
				}
			}

			// Ok if all has pass, then look for the string
			if (result != -1) {
				result = -1;
				// For example, a 5000 ms timeout gives 5 passes, each bounded by the one-second
				// WaitForScreen.
				waitLoop = timeout / 1000;
				if (waitLoop == 0)
					waitLoop++;

				for (int i = 0; i < waitLoop; i++) {
					if (checkAbort()) {
						// An abort here only ends the loop, so the method returns -1 instead of
						// throwing.
						break;
					}
					// Searches on the first pass and after each screen update; each pass waits for at most one second.
					if (WaitForScreen(1000) == 0 || i == 0) {
						int found = _ps.SearchString(strToFind, pos, 1);
						if (found > 0) {
							// With no row, a match anywhere from the start counts. With a row, the
							// match must begin exactly at the computed position.
							if (row == 0)
								return found;
							else if (found == pos)
								return found;
						}
					}
				}
			}
		} catch (Exception e) {
			result = -1;
		}
		return result;
	}

	/**
	 * Stops communication only when the session is ready, and returns 0 otherwise. Only a thrown
	 * exception gives -1.
	 */
	public int Disconnect() {
		int result = 0;

		try {
			if (_session != null && _session.IsCommReady()) {
				_terminal.stopCommunication();
			}
		} catch (Exception e) {
			result = -1;
		}
		return result;
	}

	public int Connect(Object args[]) {
		int result = 0;

		return result;
	}

	public int getFontSize() {
		return _terminal.getFontSize();
	}

	/**
	 * Returns the previous size, not a status: with size 12, setFontSize(14) returns 12. Sizes
	 * below 1 are ignored, and a failed set is swallowed.
	 */
	public int setFontSize(Object args[]) {
		int old_size = _terminal.getFontSize();

		int newSize = old_size;

		if (args.length >= 1 && args[0] instanceof Number) {
			newSize = ((Number) args[0]).intValue();
			if (newSize >= 1) {
				try {
					_terminal.setFontSize(newSize);
				} catch (Exception e) {
				}
			}
		}
		return old_size;
	}
}
