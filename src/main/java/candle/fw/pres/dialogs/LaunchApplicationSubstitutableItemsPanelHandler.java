/*
 * Fills two lists from the pool's initial values: items of the selected context and of the
 * extended one. getData collects the selections of both, selected-context items first, into a new
 * Vector stored as the initial BROWSE_ARGUMENTS.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.util.Vector;

import javax.swing.JList;

/**
 * Picks substitutable items for a launch definition's arguments from those of the selected context
 * (SELECTED_SUBSTITUTABLE_ITEMS) and of the extended one (EXTENDED_SUBSTITUTABLE_ITEMS); the
 * items picked in both become BROWSE_ARGUMENTS.
 */
public class LaunchApplicationSubstitutableItemsPanelHandler extends CPanelBaseHandler {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("LaunchApplicationSubstitutableItemsPanelHandler", "candle.fw.pres.dialogs", "1.0");

	private PanelDataPool pool;

	public void setDialog(LaunchApplicationSubstitutableItemsDialog dialog) {
	}

	public void setData(Object data) {
		Function f = unit.entry(entryOf.Public, "setData(Object)");
		pool = (PanelDataPool) data;
		list("LIST_SELECTED").setListData(items("SELECTED_SUBSTITUTABLE_ITEMS"));
		list("LIST_EXTENDED").setListData(items("EXTENDED_SUBSTITUTABLE_ITEMS"));
		f.exit();
	}

	public void getData() {
		Vector picked = new Vector();
		picked.addAll(list("LIST_SELECTED").getSelectedValuesList());
		picked.addAll(list("LIST_EXTENDED").getSelectedValuesList());
		// The result goes to the initial value, the same key
		// LaunchApplicationBrowseOptionsPanelHandler sets to null when it opens, so an empty
		// selection stores an empty Vector rather than null.
		pool.setInitialValue("BROWSE_ARGUMENTS", picked);
	}

	private JList list(String name) {
		return (JList) tPanel.getComponent(name);
	}

	/**
	 * Anything other than a Vector, including null, shows as an empty list.
	 */
	private Vector items(String key) {
		Object items = pool.getInitialValue(key);
		return items instanceof Vector ? (Vector) items : new Vector();
	}
}
