package candle.fw.pres.adapters;

/** Watches over a script that runs: gives it its terminal and the values its names start with. */
public interface TerminalScriptMonitor
{
	/** The terminal of the script that runs. */
	TerminalInterface getTerminal();

	/** The value of a name the script reads before setting it, or null when there is none. */
	Object getVariable(String name);
}
