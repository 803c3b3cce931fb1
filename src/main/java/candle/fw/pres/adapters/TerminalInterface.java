package candle.fw.pres.adapters;

/**
 * What a terminal script does on its terminal: the functions of TerminalScriptYaccClass's language,
 * each taking the script's arguments (strings and numbers). Positions count from 1, rows and columns
 * too; -1 answers a failure.
 */
public interface TerminalInterface
{
	int sendString(Object[] args);

	int sendBuffer(Object[] args);

	int sendKey(Object[] args);

	/**
	 * A linear position on the screen; getCursorRow and getCursorCol answer the same place as row
	 * and column.
	 */
	int getCursor();

	int getCursorRow();

	int getCursorCol();

	int setCursor(Object[] args);

	/**
	 * A method answering a String cannot answer -1; the implementation shown answers an empty
	 * string instead.
	 */
	String getString(Object[] args);

	int setString(Object[] args);

	String getField(Object[] args);

	int setField(Object[] args);

	int findString(Object[] args);

	int WaitForScreen(Object[] args);

	int WaitForString(Object[] args);

	int Connect(Object[] args);

	int Disconnect();

	int getScreenRows();

	int getScreenCols();

	int getFontSize();

	int setFontSize(Object[] args);
}
