package candle.fw.pres.adapters;

import java.util.Enumeration;

/**
 * Keeps the terminal scripts of a terminal and runs them: the names of the scripts (a local one's
 * with a leading blank), playing one, recording a new one, the script played on connecting (its
 * startup script, "" for none), and the listeners that hear the scripts start and end.
 */
public interface TerminalScriptMgr
{
	/**
	 * A local script's name comes with its leading blank, and getScript and removeScript take the
	 * name in that same form.
	 */
	Enumeration scripts();

	TerminalScript getScript(String name);

	void putScript(TerminalScript script);

	void removeScript(String name);

	String getActiveTerminalType();

	String getStartupScript();

	void setStartupScript(String name);

	boolean startPlayer(String name);

	void stopPlayer();

	boolean isPlayerActive();

	/** Records a script of the name, local or for all, product provided or not; the timeout in milliseconds. */
	boolean startRecorder(String name, int timeout, boolean local, boolean noEdit);

	boolean stopRecorder();

	boolean isRecorderActive();

	void addScriptListener(TerminalScript.RuntimeListener listener);

	void removeScriptListener(TerminalScript.RuntimeListener listener);
}
