package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.pres.PresentationAdapter;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * The table view. Smallest form, for the find dialog's test of the adapter it searches and the
 * actions on its rows; the table view itself is written with its own feature.
 */
public abstract class TableAdapter extends PresentationAdapter {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/** The scroll pane the table shows in: the component, or the one holding it (null before it is built). */
	public JScrollPane getScrollPane() {
		Object c = getComponent();
		return c instanceof JScrollPane ? (JScrollPane) c : (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, (Component) c);
	}

	/** Whether the user may move the table's columns (its header's reordering). */
	public void setReorderingAllowed(boolean allowed) {
		JScrollPane pane = getScrollPane();
		if (pane != null && pane.getViewport().getView() instanceof JTable)
			((JTable) pane.getViewport().getView()).getTableHeader().setReorderingAllowed(allowed);
	}
}
