package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import java.util.EventObject;

/**
 * A row (type 0) or a column (type 1) of a table adapter was chosen; the selection is its index.
 */
public class TableSelectionEvent extends EventObject {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Both values are final, so a listener may keep the event.
	 */
	private final int type;
	private final int selection;

	public TableSelectionEvent(Object source, int type, int selection) {
		super(source);
		this.type = type;
		this.selection = selection;
	}

	public int getType() {
		return type;
	}

	public int getSelection() {
		return selection;
	}
}
