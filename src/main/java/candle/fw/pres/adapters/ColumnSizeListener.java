package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Listens to a table's columns: a width the user gives a column becomes its preferred width, so
 * it keeps it when the table is laid out again.
 */
public class ColumnSizeListener implements PropertyChangeListener {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private final JTable table;

	public ColumnSizeListener(JTable table) {
		this.table = table;
	}

	public void propertyChange(PropertyChangeEvent e) {
		// A width is kept only when this column is the one being dragged in the header. Width
		// changes made by the layout itself are ignored, so they never overwrite the preferred
		// width.
		if ("width".equals(e.getPropertyName()) && table.getTableHeader().getResizingColumn() == e.getSource()) {
			((TableColumn) e.getSource()).setPreferredWidth(((Integer) e.getNewValue()).intValue());
			table.revalidate();
		}
	}
}
