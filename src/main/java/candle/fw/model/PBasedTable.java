package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedValueContainer;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.algorithms.Sorting;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A table of rows, such as the result of a query: the elements of the sequence are the rows
 * (each a Sequence of cells) and the columns are described by a separate sequence, usually of
 * Attributes. A new table has no column sequence (getColumns() is null) until one is set or a
 * column is added; clear() removes the rows only. As a NamedValueContainer a cell is named by its
 * column's id or column name, or by the column's group (or table) and name ("NT_System.Processes").
 */
public class PBasedTable extends PBasedSequence implements NamedValueContainer {
	public static final String copyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("PBasedTable", "candle.fw.model", "1.1");

	private Sequence columns;

	private static final long serialVersionUID = 262144L;

	/**
	 * Rows live in an Array container. The columns stay null until they are set or a column is
	 * added.
	 */
	public PBasedTable() {
		setContainer(new Array());
	}

	public PBasedTable(Sequence columns) {
		this();
		this.columns = columns;
	}

	public PBasedTable(Object id, String name, Sequence columns) {
		this(id, name, columns, new Array());
	}

	/** The columns and rows sequences are used as given, not copied. */
	public PBasedTable(Object id, String name, Sequence columns, Sequence rows) {
		super(rows, name);
		// The id goes into the "-1020" property after the superclass has taken the rows and name.
		getPropertyElement("-1020").setValue(id);
		this.columns = columns;
	}

	public PBasedTable(PBasedTable source) {
		this(source, true);
	}

	public PBasedTable(PBasedTable source, boolean deep) {
		// Columns are always copied here, and always shallowly. The new table gets its own column
		// sequence holding the source's column objects, whatever deep is.
		copy(source, deep, true);
	}

	/**
	 * Copies the properties and rows of source; with copyColumns also its columns, into a
	 * sequence of this table's own holding the same column objects.
	 */
	public void copy(PBasedTable source, boolean deep, boolean copyColumns) {
		copy(source, deep);
		// Without copyColumns, the columns field keeps whatever this table already had.
		if (copyColumns)
			columns = (Sequence) ObjectCloneHelper.cloneShallow(source.columns);
	}

	public Object cloneShallow() throws CloneNotSupportedException {
		return new PBasedTable(this, false);
	}

	public Object cloneDeep() throws CloneNotSupportedException {
		return new PBasedTable(this, true);
	}

	public void insert(int index, Object row) {
		// A null row throws NullPointerException. Other rows go straight into the container, and
		// the ADDED event carries the row and its insertion index.
		if (row == null)
			throw new NullPointerException();
		PBasedArray.insert((Sequence) getContainer(), index, row);
		if (listeners != null)
			listeners.fire(this, PBasedSequenceListenerDispatcher.ADDED, row, null, new Integer(index));
	}

	//=============================== rows ===================================
	public void addRow(Sequence row) {
		pushBack(row);
	}

	public Sequence getRow(int row) {
		return (Sequence) at(row);
	}

	public int getRowCount() {
		return size();
	}

	/** The container grows as rows are added, so no room needs reserving ahead. */
	public void ensureRowCapacity(int rows) {
	}

	public Object getCell(int row, int column) {
		// A PBasedSequence row is read through its plain container.
		return cells(getRow(row)).at(column);
	}

	public void setCell(int row, int column, Object value) {
		Sequence cells = cells(getRow(row));
		// The old value is read before the put so the event can carry both. The event's index is a
		// Pair of row and column, such as (2, 5).
		Object old = cells.at(column);
		cells.put(column, value);
		if (listeners != null)
			listeners.fire(this, PBasedSequenceListenerDispatcher.CELL_REPLACED, value, old,
				new Pair(new Integer(row), new Integer(column)));
	}

	/** The cells of column, one per row. */
	public Enumeration columnCells(Integer column) {
		// The cells are copied into a Vector first, so the enumeration shows the table as it was
		// at this call.
		Vector cells = new Vector(getRowCount());
		for (int i = 0; i < getRowCount(); i++)
			cells.addElement(getCell(i, column.intValue()));
		return cells.elements();
	}

	//============================== columns =================================
	public Sequence getColumns() {
		return columns;
	}

	public void setColumns(Sequence columns) {
		this.columns = columns;
	}

	public int getColumnCount() {
		return columns != null ? columns.size() : 0;
	}

	/**
	 * Unlike getColumnCount, this expects a column sequence to be set.
	 */
	public Object getColumn(int column) {
		return columns.at(column);
	}

	public Enumeration columnElements() {
		// With no column sequence yet, an empty enumeration is returned.
		return (columns != null ? columns : new Array()).elements();
	}

	public void addColumn(Object column) {
		insertColumn(getColumnCount(), column);
	}

	/** Inserts column before index, and an empty (null) cell at index in every row. */
	public void insertColumn(int index, Object column) {
		Function f = unit.entry(entryOf.Public, "insertColumn(int,Object)");
		// The column sequence is created on first insert, so a table with no columns can still
		// gain one.
		if (columns == null)
			columns = new Array();
		PBasedArray.insert(cells(columns), index, column);
		// Every row gets a null at the same index, which keeps cell index equal to column index.
		// Inserting at 1 turns the row [a, b] into [a, null, b].
		for (int i = 0; i < getRowCount(); i++)
			PBasedArray.insert(cells(getRow(i)), index, null);
		// The event is sent only once the columns and all rows agree.
		if (listeners != null)
			listeners.fire(this, PBasedSequenceListenerDispatcher.COLUMN_ADDED, column, null, new Integer(index));
		f.exit();
	}

	/** Removes column, and its cell from every row. */
	public void removeColumn(Object column) {
		Pair located = locateColumn(column);
		// A column that cannot be located is ignored and sends no event.
		if (located == null)
			return;
		int index = ((Integer) located.second).intValue();
		// The column list and every row shift down together so indices stay aligned. The event
		// carries the column found and its old index.
		removeCell(cells(columns), index);
		for (int i = 0; i < getRowCount(); i++)
			removeCell(cells(getRow(i)), index);
		if (listeners != null)
			listeners.fire(this, PBasedSequenceListenerDispatcher.COLUMN_REMOVED, located.first, null, located.second);
	}

	/**
	 * Finds the column that is key, or whose id ("-1020") or column name ("-16003") is key.
	 * @return the column and its index (an Integer), or null
	 */
	public Pair locateColumn(Object key) {
		// The first matching column wins. A column equal to key matches before its properties are
		// looked at. For a PBased column, key must be non-null because key.equals is called.
		for (int i = 0; i < getColumnCount(); i++) {
			Object column = columns.at(i);
			if (column.equals(key) || column instanceof PBased
				&& (key.equals(((PBased) column).getProperty("-1020")) || key.equals(((PBased) column).getProperty("-16003"))))
				return new Pair(column, new Integer(i));
		}
		return null;
	}

	public Object getValue(String name, ForwardIterator row) {
		// The column is resolved by name on every call, and an unknown name throws
		// FailedOperationException.
		return ((Sequence) row.get()).at(columnOf(name));
	}

	/** The class of an Attribute column's values, else of the column's first non-null cell (or String). */
	public Class getType(String name) {
		// columnOf throws for an unknown name, including when the table has no columns at all.
		int column = columnOf(name);
		if (columns.at(column) instanceof Attribute) {
			Attribute a = (Attribute) columns.at(column);
			// Long is checked before Double, and any other Attribute reports String.
			return a.isSupportedType(new String[] { "java.lang.Long" }) ? Long.class
				: a.isSupportedType(new String[] { "java.lang.Double" }) ? Double.class : String.class;
		}
		// With no Attribute column, the first non-null cell decides. A column that is all null
		// reports String.
		for (int i = 0; i < getRowCount(); i++)
			if (getCell(i, column) != null)
				return getCell(i, column).getClass();
		return String.class;
	}

	/** Sorts the rows (stably) by the cells of the column named key: ASCENDING, else descending. */
	public void sort(Object key, final int direction) {
		sort(key, new BinaryPredicate() {
			public boolean execute(Object a, Object b) {
				// Two Numbers compare by double value, so 2 and 10L order as numbers. A null sorts
				// before any value and ties with another null. Otherwise both are compared as text
				// ignoring case, so a number against a string compares "10" with "9" and puts "10"
				// first.
				int d = a instanceof Number && b instanceof Number ? Double.compare(((Number) a).doubleValue(),
					((Number) b).doubleValue()) : a == null || b == null ? (a == null ? 0 : 1) - (b == null ? 0 : 1)
					: String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
				// Any direction other than ASCENDING sorts descending.
				return direction == ASCENDING ? d < 0 : d > 0;
			}
		});
	}

	/** Sorts the rows (stably) by the cells of the column named key, less as the predicate orders them. */
	public void sort(Object key, final BinaryPredicate less) {
		// The column is resolved once, before any row moves. An unknown key throws and leaves the
		// rows where they are.
		final int column = columnOf(key.toString());
		Sorting.sort((Sequence) getContainer(), new BinaryPredicate() {
			public boolean execute(Object a, Object b) {
				// Rows are unwrapped to their plain containers, so PBasedSequence rows are
				// compared by their raw cells.
				return less.execute(cells((Sequence) a).at(column), cells((Sequence) b).at(column));
			}
		});
	}

	private int columnOf(String name) {
		// An exact match by column object, id or name is tried first.
		Pair located = locateColumn(name);
		if (located != null)
			return ((Integer) located.second).intValue();
		for (int i = 0; i < getColumnCount(); i++)
			if (columns.at(i) instanceof PBased) {
				PBased c = (PBased) columns.at(i);
				// The qualified form is the column's "-16000" or "-16002" value, a dot, then its
				// "-16003" name. "NT_System.Processes" matches a column whose "-16000" is
				// NT_System and whose "-16003" is Processes.
				String column = "." + c.getProperty("-16003");
				if (name.equals(c.getProperty("-16000") + column) || name.equals(c.getProperty("-16002") + column))
					return i;
			}
		throw new FailedOperationException("No column " + name);
	}

	//============================== listeners ===============================
	public void addPBasedTableListener(Listener listener) {
		// Table listeners share the sequence's listener list. The dispatcher hands column and cell
		// events only to those that implement Listener.
		addPBasedSequenceListener(listener);
	}

	public void removePBasedTableListener(Listener listener) {
		removePBasedSequenceListener(listener);
	}

	/** Listener to the rows, columns and cells of a table. */
	/** The cell of the column (by id or name) in the row the iterator is at; null when there is no such column. */
	public Object getValue(String column, ForwardIterator row, boolean ignoreOverriding) {
		// Row ignores ignoreOverriding.
		return new Row(this, row.get()).getProperty(column, ignoreOverriding);
	}

	public static interface Listener extends PBasedSequence.Listener {
		void columnAdded(PBasedEvent event);
		void columnRemoved(PBasedEvent event);
		void cellReplaced(PBasedEvent event);
	}

	//============================== private =================================
	/** The plain sequence of a row or column list, so cells may be null and send no event. */
	private static Sequence cells(Sequence s) {
		return s instanceof PBasedSequence ? (Sequence) ((PBasedSequence) s).getContainer() : s;
	}

	private static void removeCell(Sequence s, int index) {
		// Each cell moves one place left, then the last slot is dropped. Removing index 1 from [a,
		// b, c] gives [a, c, c], then [a, c].
		for (int i = index; i < s.size() - 1; i++)
			s.put(i, s.at(i + 1));
		s.popBack();
	}

	/**
	 * One row of a table seen as a PBased: its properties are the cells, named by the id
	 * ("-1020") or the column name ("-16003") of their column.
	 */
	public static class Row implements PBased, Typed {
		/**
		 * The row is used as a Sequence of cells in the same order as the table's columns.
		 */
		private final PBasedTable table;
		private final Object row;

		public Row(PBasedTable table, Object row) {
			this.table = table;
			this.row = row;
		}

		public PBasedTable getTable() {
			return table;
		}

		/** The row itself. */
		public Object getObject() {
			return row;
		}

		/** The row's own type ("-1021A", as event rows have), else the table's. */
		public String getType() {
			Object type = row instanceof PBasedSequence ? ((PBasedSequence) row).getProperty("-1021A") : null;
			return type != null ? (String) type : table.getType();
		}

		/** The cell of the key's column, else the row's own property (as event rows have their key "-1020"). */
		public Object getProperty(String key) {
			Pair column = table.locateColumn(key);
			// A matching column shadows a row property with the same key. Cells are read from the
			// row object itself, not from its unwrapped container.
			return column != null ? ((Sequence) row).at(((Integer) column.second).intValue())
				: row instanceof PBasedSequence ? ((PBasedSequence) row).getProperty(key) : null;
		}

		public Object getProperty(String key, boolean ignoreOverriding) {
			// A row has no overriding properties, so the flag changes nothing.
			return getProperty(key);
		}

		public Object getProperty(String key, Object dflt) {
			Object value = getProperty(key);
			return value != null ? value : dflt;
		}

		public Object getProperty(String key, Object dflt, boolean ignoreOverriding) {
			return getProperty(key, dflt);
		}

		public PropertyElement getPropertyElement(String key) {
			Object value = getProperty(key);
			// A missing or null cell gives null rather than an element.
			return value != null ? new PropertyElement(key, value) : null;
		}

		public int propertyCount() {
			// Each call builds the whole cell set anew.
			return getProperties().propertyCount();
		}

		public boolean containsProperty(String key) {
			// A column whose cell is null counts as absent.
			return getProperty(key) != null;
		}

		public Enumeration propertyNames() {
			return getProperties().propertyNames();
		}

		public Enumeration propertyElements() {
			return getProperties().propertyElements();
		}

		/** A new set of the row's non-null cells under their columns' ids. */
		public PBased getProperties() {
			PropertySet cells = new PropertySet();
			for (int i = 0; i < table.getColumnCount(); i++) {
				Object column = table.getColumn(i), value = ((Sequence) row).at(i);
				// Keys come from column ids only, not column names, and a column that is not
				// PBased is its own key. Cells with no id or a null value are skipped.
				Object id = column instanceof PBased ? ((PBased) column).getProperty("-1020") : column;
				if (id != null && value != null)
					cells.putProperty(id.toString(), value);
			}
			return cells;
		}

		public PBased getOverridingProperties() {
			// A row has no overriding properties.
			return null;
		}
	}
}
