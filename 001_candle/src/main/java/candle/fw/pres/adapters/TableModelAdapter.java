package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedTable;
import candle.kjr.trace.Unit;

import javax.swing.table.AbstractTableModel;

/**
 * A PBasedTable as the model of a JTable. Smallest form, for the action editor's look at the table
 * view's columns; the table view's model is written with its own feature.
 */
public class TableModelAdapter extends AbstractTableModel {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("TableModelAdapter", "candle.fw.pres.adapters", "1.0");

	private PBasedTable table;

	public TableModelAdapter(PBasedTable table) {
		this.table = table;
	}

	public PBasedTable getTable() {
		return table;
	}

	public int getRowCount() {
		return table.getRowCount();
	}

	public int getColumnCount() {
		return table.getColumnCount();
	}

	public Object getValueAt(int row, int column) {
		return table.getCell(row, column);
	}
}
