package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedTable;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;

import javax.swing.table.AbstractTableModel;

/**
 * Shows a PBasedTable to a JTable: its rows and columns, the cells editable when the adapter is.
 * Changes to the table (rows, columns, cells) are passed on to the JTable. A row's threshold
 * property ("-1030") holds the marks of its cells: Pairs of a column id and (severity, (text,
 * icon flag)), as the threshold filter and the cell editors' validation set them.
 */
public class TableModelAdapter extends AbstractTableModel implements PBasedTable.Listener {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("TableModelAdapter", "candle.fw.pres.adapters", "1.0");

	private PBasedTable table;
	private PBasedTable unfiltered;
	private boolean editable;

	/**
	 * A null table gives zero rows and columns; the listener added here is removed again in
	 * cleanup.
	 */
	public TableModelAdapter(PBasedTable table) {
		this.table = table;
		if (table != null)
			table.addPBasedTableListener(this);
	}

	public PBasedTable getTable() {
		return table;
	}

	/** The table before filtering, when the owner keeps it (else null). */
	public PBasedTable getUnfilteredTable() {
		return unfiltered;
	}

	public void setUnfilteredTable(PBasedTable table) {
		unfiltered = table;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Every cell follows the adapter's one editable flag. The row and column are not consulted.
	 */
	public boolean isCellEditable(int row, int column) {
		return editable;
	}

	public int getRowCount() {
		return table != null ? table.getRowCount() : 0;
	}

	public int getColumnCount() {
		return table != null ? table.getColumnCount() : 0;
	}

	public Object getValueAt(int row, int column) {
		return table.getCell(row, column);
	}

	public void setValueAt(Object value, int row, int column) {
		table.setCell(row, column, value);
	}

	/** The column's display name ("-16009", else "-1022"), else its id. */
	public String getColumnName(int column) {
		Object c = table.getColumn(column);
		if (!(c instanceof PBased))
			return String.valueOf(c);
		PBased p = (PBased) c;
		// Tries "-16009", then "-1022", then "-1020". A column that is not PBased shows its own
		// text, and a null column shows "null".
		return String.valueOf(p.getProperty("-16009", p.getProperty("-1022", p.getProperty("-1020"))));
	}

	public Sequence getRow(int row) {
		return table.getRow(row);
	}

	/** The row of the shown table, or with unfiltered of the table before filtering (if kept). */
	public Sequence getRow(int row, boolean unfiltered) {
		// The index is taken in the unfiltered table only when it is asked for and kept; otherwise
		// it is taken in the shown table.
		return unfiltered && this.unfiltered != null ? this.unfiltered.getRow(row) : getRow(row);
	}

	public Object getColumn(int column) {
		return table.getColumn(column);
	}

	public Sequence getColumns() {
		return table.getColumns();
	}

	public Enumeration getColumnElements() {
		return table.columnElements();
	}

	/** The index of the column whose id (or name) is id, or -1. */
	public int getColumnIDIndex(Object id) {
		// The pair from locateColumn holds the column index as an Integer in second. A null id is
		// never looked up.
		Pair located = id != null ? table.locateColumn(id) : null;
		return located != null ? ((Integer) located.second).intValue() : -1;
	}

	/**
	 * Marks every row visible: this model hides no row (a filter gives a table of its own), so
	 * nothing changes; the visibility row's checks (the FilterStates of row 0) stay as they are set.
	 */
	public void setAllAreVisible(boolean visible) {
	}

	/**
	 * Gives the column's name forms in the predicate text ("Group.Attribute", "TABLE.COLUMN",
	 * the display name) as its id, the form that the expressions evaluate.
	 */
	public String convertNameToIdInPredicate(PBased column, String predicate) {
		// The first two forms end in ".", then the "-16003" value, and the third ends in ".", then
		// the "-1022" value.
		String id = (String) column.getProperty("-1020"), name = "." + column.getProperty("-16003");
		String[] forms = { column.getProperty("-16000") + name, column.getProperty("-16002") + name,
			column.getProperty("-16000") + "." + column.getProperty("-1022") };
		for (int i = 0; i < forms.length; i++)
			if (!forms[i].equals(id) && !forms[i].startsWith("null."))
				predicate = predicate.replace("'" + forms[i] + "'", "'" + id + "'");
		return predicate;
	}

	/** Marks a cell of the row: the pair (column id, (severity, (text, icon flag))) replaces the column's mark. */
	public void setThresholdProperty(int row, Pair mark, TableAdapter owner) {
		// A row past the end or not MutablePBased takes no mark. The list is made with the row's
		// first mark.
		Array marks = marks(row, true);
		if (marks == null)
			return;
		// Dropping the column's old mark first keeps at most one mark per column.
		removeMark(marks, mark.first);
		marks.add(mark);
		changed(row, owner);
	}

	/** Removes the mark of the pair's column from the row. */
	public void removeThresholdProperty(int row, Pair mark, TableAdapter owner) {
		// Never creates the list, and fires an update only when a mark was actually removed.
		Array marks = marks(row, false);
		if (marks != null && removeMark(marks, mark.first))
			changed(row, owner);
	}

	/** Removes all the marks of the row. */
	public void removeThresholdProperty(int row, TableAdapter owner) {
		// Rows past the end or not MutablePBased are left as they are.
		if (row < getRowCount() && getRow(row) instanceof MutablePBased) {
			((MutablePBased) getRow(row)).removeProperty("-1030");
			changed(row, owner);
		}
	}

	private Array marks(int row, boolean make) {
		if (row >= getRowCount() || !(getRow(row) instanceof MutablePBased))
			return null;
		MutablePBased r = (MutablePBased) getRow(row);
		Array marks = (Array) r.getProperty("-1030");
		if (marks == null && make)
			r.putProperty("-1030", marks = new Array());
		return marks;
	}

	private static boolean removeMark(Array marks, Object column) {
		// Column ids are compared with equals. The loop stops at the first match, since a row
		// holds one mark per column.
		for (int i = 0; i < marks.size(); i++)
			if (((Pair) marks.at(i)).first.equals(column)) {
				marks.remove(i);
				return true;
			}
		return false;
	}

	private void changed(int row, TableAdapter owner) {
		// The JTable redraws the row; an owner, when given, also repaints its table.
		fireTableRowsUpdated(row, row);
		if (owner != null)
			owner.repaintTable();
	}

	/** Stops passing on the table's changes and lets it go. */
	public void cleanup() {
		Function f = unit.entry(entryOf.Public, "cleanup()");
		// The listener comes off before the table is dropped. Afterwards the row and column counts
		// are 0.
		if (table != null)
			table.removePBasedTableListener(this);
		table = null;
		unfiltered = null;
		f.exit();
	}

	// ---- the table's changes -----------------------------------------------------------------

	public void elementAdded(PBasedEvent event) {
		// Row changes refresh all the data, because the event's indices are not read.
		fireTableDataChanged();
	}

	public void elementsAdded(PBasedEvent event) {
		fireTableDataChanged();
	}

	public void elementRemoved(PBasedEvent event) {
		fireTableDataChanged();
	}

	public void elementsRemoved(PBasedEvent event) {
		fireTableDataChanged();
	}

	public void elementReplaced(PBasedEvent event) {
		fireTableDataChanged();
	}

	public void elementsReplaced(PBasedEvent event) {
		fireTableDataChanged();
	}

	public void columnAdded(PBasedEvent event) {
		// A structure change makes the JTable rebuild its columns and headings.
		fireTableStructureChanged();
	}

	public void columnRemoved(PBasedEvent event) {
		fireTableStructureChanged();
	}

	public void cellReplaced(PBasedEvent event) {
		// "-15020" holds the cell as a pair of Integers, the row first and the column second.
		Pair at = (Pair) event.getProperty("-15020");
		fireTableCellUpdated(((Integer) at.first).intValue(), ((Integer) at.second).intValue());
	}
}
