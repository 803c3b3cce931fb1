package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Pair;

import javax.swing.table.AbstractTableModel;

/**
 * A PBasedTable as the model of a JTable. Smallest form, for the action editor's look at the table
 * view's columns; the table view's model is written with its own feature.
 */
public class TableModelAdapter extends AbstractTableModel {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("TableModelAdapter", "candle.fw.pres.adapters", "1.0");

	private PBasedTable table;
	/** The table before the view's filters, from which the shown rows were taken. */
	private PBasedTable unfilteredTable;

	public TableModelAdapter(PBasedTable table) {
		this.table = table;
	}

	public PBasedTable getTable() {
		return table;
	}

	public PBasedTable getUnfilteredTable() {
		return unfilteredTable;
	}

	public void setUnfilteredTable(PBasedTable unfiltered) {
		unfilteredTable = unfiltered;
	}

	/** The row of the shown table, or (unfiltered) of the unfiltered one; null out of range. */
	public Object getRow(int row, boolean unfiltered) {
		PBasedTable t = unfiltered ? unfilteredTable : table;
		return t != null && row >= 0 && row < t.getRowCount() ? t.getRow(row) : null;
	}

	/** The index of the column whose id ("-1020") is id, -1 for none. */
	public int getColumnIDIndex(Object id) {
		Pair p = id == null ? null : table.locateColumn(id);
		return p == null ? -1 : ((Integer) p.second).intValue();
	}

	public String getColumnName(int column) {
		Object c = table.getColumn(column);
		return c instanceof PBased ? String.valueOf(((PBased) c).getProperty("-1022", ((PBased) c).getProperty("-1020"))) : String.valueOf(c);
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
