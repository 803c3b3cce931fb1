package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.ThresholdMap;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.ThresholdDefinition;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Threshold;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The table view: shows a PBasedTable (the rows a query returns, filtered by the adapter's filters)
 * as a JTable through a TableModelAdapter. A click on a column heading sorts the rows by it (kept
 * in the filters, "-4058", unless the sort is not persisted); columns moved by the user keep their
 * order ("-4059B"). The row header shows row numbers, icons, tooltips. The popup offers quick
 * filters and quick thresholds on the cell under the mouse, and an editable table inserting,
 * deleting and clearing rows and cells. Subclasses (the edit tables, event views) take hooks:
 * columnAdded, prepNewRow, cellCleared...
 */
public class TableAdapter extends PresentationAdapter {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("TableAdapter", "candle.fw.pres.adapters", "1.0");

	// popup actions
	static final int INSERT_ROW = 101, DELETE_ROW = 102, CLEAR_CELL = 103, QUICK_FILTER_EQ = 110, QUICK_FILTER_NE = 111,
		REMOVE_QUICK_FILTER = 112, REMOVE_QUICK_THRESHOLD = 113, QUICK_THRESHOLD = 120;

	// row header property keys
	private static final String ICON = "ICON", TOOLTIP = "TOOLTIP", ENABLED = "ENABLED";

	private final JTable table;
	private final JScrollPane scroller;
	private final JPanel layoutPanel;
	private final JList rowHeader;
	private final Vector selectionListeners = new Vector();
	private final Map rowHeaderProps = new HashMap();
	private int rowHeaderType = 1;
	private boolean editable, sortable = true, sortPersisted = true, quickFilterable, quickThresholdable;
	private boolean thresholdAware = true;
	private int widthCalcRows;
	private int popupRow = -1, popupColumn = -1;
	private Array quickThresholds = new Array();

	/** The row last pressed (or -1). */
	protected int selectedRow = -1;
	/** Keeps the columns' widths as the user sizes them. */
	protected ColumnSizeListener columnChange;

	public static TableAdapter make() {
		return new TableAdapter();
	}

	public TableAdapter() {
		Function f = unit.entry(entryOf.Public, "TableAdapter()");
		table = new JTable(new TableModelAdapter(null));
		table.setAutoCreateColumnsFromModel(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		TableHelper.prepStdTable(table, true);
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				headingClicked(table.columnAtPoint(e.getPoint()));
			}
		});
		table.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				selectedRow = table.rowAtPoint(e.getPoint());
			}
		});
		rowHeader = new JList(new javax.swing.AbstractListModel() {
			// the list keeps the size it last read: it is told when the rows of the table's model, or the model, change
			final javax.swing.event.TableModelListener rows = e -> fireContentsChanged(this, 0, Integer.MAX_VALUE);
			{
				table.getModel().addTableModelListener(rows);
				table.addPropertyChangeListener("model", e -> {
					((javax.swing.table.TableModel) e.getOldValue()).removeTableModelListener(rows);
					((javax.swing.table.TableModel) e.getNewValue()).addTableModelListener(rows);
					rows.tableChanged(null);
				});
			}

			public int getSize() {
				return table.getRowCount();
			}

			public Object getElementAt(int i) {
				return new Integer(i);
			}
		});
		rowHeader.setCellRenderer(new RowHeaderRenderer());
		rowHeader.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int row = rowHeader.locationToIndex(e.getPoint());
				if (row >= 0 && getRowHeaderProperty(row, ENABLED)) {
					setRowSelection(row, true);
					fire(new TableSelectionEvent(TableAdapter.this, 0, row));
				}
			}
		});
		scroller = new JScrollPane(table);
		layoutPanel = new JPanel(new BorderLayout());
		layoutPanel.add(scroller, BorderLayout.CENTER);
		f.exit();
	}

	/** A table view whose state names no template takes the grid views' (7: "-4201"). */
	public Object initialize(MutablePBased def) throws InvalidObjException {
		Object made = super.initialize(def);
		if (getState().getProperty("-4201") == null)
			getState().putProperty("-4201", new Integer(7));
		return made;
	}

	public Object getComponent() {
		return table;
	}

	public Object getLayoutComponent() {
		return layoutPanel;
	}

	public JTable getTableComponent() {
		return table;
	}

	public JTable getMainTable() {
		return table;
	}

	/** The table of the locked (non-scrolling) columns; none are locked here, so null. */
	public JTable getLockedTable() {
		return null;
	}

	public JScrollPane getScrollPane() {
		return scroller;
	}

	/** The table shown (after filtering). */
	public PBasedTable getTable() {
		return ((TableModelAdapter) table.getModel()).getTable();
	}

	// ---- settings ------------------------------------------------------------------------------

	public void setEditable(boolean editable) {
		this.editable = editable;
		((TableModelAdapter) table.getModel()).setEditable(editable);
	}

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}

	/** Whether a sort chosen by a heading click is kept in the filters (else it sorts the rows shown). */
	public void sortCanBePersisted(boolean persisted) {
		sortPersisted = persisted;
	}

	public void setReorderingAllowed(boolean allowed) {
		table.getTableHeader().setReorderingAllowed(allowed);
	}

	/** Columns may be locked; none is locked in this form (see getLockedTable). */
	public void setColumnLockingSupported(boolean supported) {
	}

	public void setMultipleRowSelectionAllowed(boolean allowed) {
		table.setSelectionMode(allowed ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
	}

	public void setRowSelectionAllowed(boolean allowed) {
		table.setRowSelectionAllowed(allowed);
	}

	public void setColumnSelectionAllowed(boolean allowed) {
		table.setColumnSelectionAllowed(allowed);
	}

	public void setQuickFilterable(boolean quick) {
		quickFilterable = quick;
	}

	public void setQuickThresholdable(boolean quick) {
		quickThresholdable = quick;
	}

	/** Whether the cells show the threshold colours of their rows. */
	public void setThresholdAware(boolean aware) {
		thresholdAware = aware;
		table.repaint();
	}

	/** Whether the row needs the default link anchor: a link is defined for the view. */
	protected boolean isDefaultLinkAnchorNeeded(PBasedTable.Row row) {
		return getLinkCount() > 0;
	}

	/** Column widths are worked out from the first rows only (0: all). */
	public void setWidthCalcForFirst(int rows) {
		widthCalcRows = rows;
	}

	// ---- the model -----------------------------------------------------------------------------

	/**
	 * Shows the table (the filtered model): a new TableModelAdapter and a column for each of the
	 * table's columns, each told to columnAdded, then sized to the cells.
	 */
	public void updateComponentFromModel(PBasedModel model) {
		Function f = unit.entry(entryOf.Public, "updateComponentFromModel(PBasedModel)");
		if (model instanceof PBasedTable) {
			PBasedTable shown = (PBasedTable) model;
			TableModelAdapter old = (TableModelAdapter) table.getModel();
			TableModelAdapter tma = new TableModelAdapter(shown);
			tma.setEditable(editable);
			stopCellEditing();
			table.setModel(tma);
			old.cleanup();
			TableColumnModel columns = table.getColumnModel();
			while (columns.getColumnCount() > 0)
				columns.removeColumn(columns.getColumn(0));
			for (int i = 0; i < shown.getColumnCount(); i++) {
				Object c = shown.getColumn(i);
				TableColumn column = new TableColumn(i);
				column.setIdentifier(c instanceof PBased ? ((PBased) c).getProperty("-1020") : c);
				columns.addColumn(column);
				if (c instanceof PBased)
					columnAdded(table, i, column, (PBased) c);
			}
			resizeColumns(table, 0, -1, 0, -1);
			rowHeader.setFixedCellHeight(table.getRowHeight());
			repaintTable();
		}
		f.exit();
	}

	/**
	 * Hook for each column shown: this one gives it its heading and a renderer that formats the
	 * values and shows threshold colours.
	 */
	protected void columnAdded(JTable table, int columnNum, TableColumn column, PBased value) {
		PredicateCellRenderer renderer = new PredicateCellRenderer(table);
		if (value instanceof Attribute)
			renderer.setFormatter((Attribute) value);
		renderer.setIsThreshold(thresholdAware);
		renderer.setHorizontalAlignment(adjustColumnHeading(table, column, value));
		column.setCellRenderer(renderer);
		if (columnChange == null)
			columnChange = new ColumnSizeListener(table);
		column.addPropertyChangeListener(columnChange);
	}

	/** Gives the column its heading (the attribute's caption); numbers align right, text left. */
	public int adjustColumnHeading(JTable table, TableColumn column, PBased value) {
		Object caption = value == null ? "" : value.getProperty("-16009", value.getProperty("-1022", value.getProperty("-1020")));
		column.setHeaderValue(caption);
		return value instanceof Attribute && ((Attribute) value).isSupportedType(new String[] { "java.lang.Number" })
			? SwingConstants.RIGHT : SwingConstants.LEFT;
	}

	/** Shows the column's glyph (getHeaderGlyph of its id) before its heading. */
	public void adornColumnHeader(JTable table, int col) {
		TableColumn column = table.getColumnModel().getColumn(table.convertColumnIndexToView(col));
		Image glyph = getHeaderGlyph(String.valueOf(column.getIdentifier()));
		final ImageIcon icon = glyph != null ? new ImageIcon(glyph) : null;
		column.setHeaderRenderer(new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable t, Object v, boolean s, boolean f, int r, int c) {
				JLabel l = (JLabel) t.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(t, v, s, f, r, c);
				l.setIcon(icon);
				return l;
			}
		});
	}

	/** Adorns every column's heading. */
	public void doColumnHeaderAdornment() {
		for (int i = 0; i < table.getColumnCount(); i++)
			adornColumnHeader(table, i);
		table.getTableHeader().repaint();
	}

	/** The glyph of a column's heading: none here. */
	public Image getHeaderGlyph(String colName) {
		return null;
	}

	/** Whether the columns may carry functions (the query editor's); not here. */
	public boolean supportsColumnFunctions() {
		return false;
	}

	/** Whether the column headings show attribute ranges; not here. */
	public boolean isAttributeRangesAware() {
		return false;
	}

	/**
	 * Sizes columns firstCol to lastCol (-1: the last) to their headings and the cells of rows
	 * firstRow to lastRow (-1: the last, within the rows set by setWidthCalcForFirst).
	 */
	public void resizeColumns(JTable table, int firstRow, int lastRow, int firstCol, int lastCol) {
		int rows = table.getRowCount();
		if (widthCalcRows > 0)
			rows = Math.min(rows, widthCalcRows);
		lastRow = lastRow < 0 || lastRow >= rows ? rows - 1 : lastRow;
		lastCol = lastCol < 0 || lastCol >= table.getColumnCount() ? table.getColumnCount() - 1 : lastCol;
		JTableHeader header = table.getTableHeader();
		for (int c = Math.max(firstCol, 0); c <= lastCol; c++) {
			TableColumn column = table.getColumnModel().getColumn(c);
			int width = header.getDefaultRenderer().getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, c)
				.getPreferredSize().width;
			for (int r = Math.max(firstRow, 0); r <= lastRow; r++)
				width = Math.max(width, table.prepareRenderer(table.getCellRenderer(r, c), r, c).getPreferredSize().width);
			column.setPreferredWidth(Math.max(width + 10, getMinimumCellWidth()));
		}
	}

	public void resizeColumns(int firstRow, int lastRow, int firstCol, int lastCol) {
		resizeColumns(table, firstRow, lastRow, firstCol, lastCol);
	}

	/** Prints the attribute currencies of the rows (the keyed views'); none here. */
	public void dumpCurrencies() {
	}

	/** The narrowest a column gets. */
	public int getMinimumCellWidth() {
		return 20;
	}

	public void repaintTable() {
		table.repaint();
		rowHeader.repaint();
	}

	public void stopCellEditing() {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
	}

	/** Keeps the order of the columns as the user moved them ("-4059B" of the filters). */
	public void updateStateFromComponent() {
		PBasedTable shown = getTable();
		MutablePBased state = getState();
		if (state == null || shown == null || table.getColumnCount() == 0)
			return;
		Array order = new Array();
		boolean moved = false;
		for (int i = 0; i < table.getColumnCount(); i++) {
			order.add(table.getColumnModel().getColumn(i).getIdentifier());
			moved |= table.convertColumnIndexToModel(i) != i;
		}
		if (moved)
			filters().putProperty("-4059B", order);
	}

	/** The adapter's filters ("-4050" of the state), made when there are none. */
	private MutablePBased filters() {
		if (getState() == null)
			setState(new PropertySet());
		MutablePBased filters = (MutablePBased) getFilters();
		if (filters == null)
			setFilters(filters = new PropertySet());
		return filters;
	}

	// ---- sorting and selection -----------------------------------------------------------------

	/** A heading click sorts by the column (ascending, then descending), or else selects it. */
	private void headingClicked(int viewColumn) {
		if (viewColumn < 0)
			return;
		int col = table.convertColumnIndexToModel(viewColumn);
		if (!sortable) {
			setColumnSelection(col, true);
			fire(new TableSelectionEvent(this, 1, col));
			return;
		}
		Object id = table.getColumnModel().getColumn(viewColumn).getIdentifier();
		MutablePBased filters = filters();
		Array sort = (Array) filters.getProperty("-4058");
		int direction = sort != null && id.equals(sort.at(0)) && new Integer(PBasedTable.ASCENDING).equals(sort.at(2))
			? PBasedTable.DESCENDING : PBasedTable.ASCENDING;
		Array by = new Array();
		by.add(id);
		by.add(null);
		by.add(new Integer(direction));
		if (sortPersisted) {
			filters.putProperty("-4058", by);
			updateComponentFromModel();
		} else {
			getTable().sort(id, direction);
			((TableModelAdapter) table.getModel()).fireTableDataChanged();
		}
	}

	public void addTableSelectionListener(TableSelectionListener listener) {
		selectionListeners.addElement(listener);
	}

	private void fire(TableSelectionEvent event) {
		for (Enumeration e = ((Vector) selectionListeners.clone()).elements(); e.hasMoreElements();)
			((TableSelectionListener) e.nextElement()).rowOrColumnSelected(event);
	}

	public void setRowSelection(int row, boolean select) {
		if (row < 0 || row >= table.getRowCount())
			return;
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		if (select)
			table.setRowSelectionInterval(row, row);
		else
			table.removeRowSelectionInterval(row, row);
	}

	public void setColumnSelection(int col, boolean select) {
		int view = table.convertColumnIndexToView(col);
		if (view < 0)
			return;
		table.setRowSelectionAllowed(false);
		table.setColumnSelectionAllowed(true);
		if (select)
			table.setColumnSelectionInterval(view, view);
		else
			table.removeColumnSelectionInterval(view, view);
	}

	/** The row under the point, as a PBased of its cells (or null). */
	public Object getObjectUnderMouse(int x, int y) {
		int row = table.rowAtPoint(new java.awt.Point(x, y));
		return row >= 0 && getTable() != null ? new PBasedTable.Row(getTable(), getTable().getRow(row)) : null;
	}

	/**
	 * The row under the mouse is the current object ("kfw.CurrentObject") whose values links take:
	 * a model of its cells, of the row's type.
	 */
	public void captureCurrentContext(MouseEvent e) {
		super.captureCurrentContext(e);
		PBasedTable.Row row = (PBasedTable.Row) getObjectUnderMouse(e.getX(), e.getY());
		if (row != null && getWorkspace() != null && getWorkspace().getModelContext() != null) {
			PBasedModel current = new PBasedModel();
			current.setProperties(row.getProperties());
			current.putProperty("-1021A", row.getType());
			getWorkspace().getModelContext().addChildContext("kfw.CurrentObject", current);
		}
	}

	protected Object[] getSelectedObjects() {
		int[] rows = table.getSelectedRows();
		Object[] selected = new Object[getTable() == null ? 0 : rows.length];
		for (int i = 0; i < selected.length; i++)
			selected[i] = new PBasedTable.Row(getTable(), getTable().getRow(rows[i]));
		return selected;
	}

	// ---- the row header ------------------------------------------------------------------------

	/** Puts the row header (type: 1 numbers, 2 numbers and icons, 3 icons) in the scroll pane; enabled rows may be chosen. */
	public void setRowHeader(JScrollPane pane, int type, boolean enabled) {
		setRowHeaderType(type);
		for (int i = 0; i < table.getRowCount(); i++)
			setRowHeaderEnabled(i, enabled);
		pane.setRowHeaderView(rowHeader);
	}

	public void setRowHeaderType(int type) {
		rowHeaderType = type;
		if (scroller.getRowHeader() == null)
			scroller.setRowHeaderView(rowHeader);
		rowHeader.repaint();
	}

	public void setRowHeaderIcon(int row, ImageIcon icon) {
		rowHeaderProps(row).put(ICON, icon);
		rowHeader.repaint();
	}

	public void removeRowHeaderIcon(int row) {
		rowHeaderProps(row).remove(ICON);
		rowHeader.repaint();
	}

	public void setRowHeaderToolTipText(int row, String text) {
		rowHeaderProps(row).put(TOOLTIP, text);
	}

	public void setRowHeaderEnabled(int row, boolean enabled) {
		setRowHeaderProperty(row, ENABLED, enabled);
	}

	public void setRowHeaderProperty(int row, String key, boolean value) {
		rowHeaderProps(row).put(key, Boolean.valueOf(value));
	}

	/** A flag of the row's header: false when not set (enabled: true). */
	public boolean getRowHeaderProperty(int row, String key) {
		Object v = rowHeaderProps(row).get(key);
		return v != null ? ((Boolean) v).booleanValue() : key.equals(ENABLED);
	}

	public void removeRowHeaderProperty(int row, String key) {
		rowHeaderProps(row).remove(key);
	}

	/** Numbers the row headers again from the row on. */
	public void sequenceRowHeader(int from) {
		rowHeader.repaint(rowHeader.getCellBounds(Math.max(from, 0), Math.max(from, table.getRowCount() - 1)) != null
			? rowHeader.getCellBounds(Math.max(from, 0), Math.max(from, table.getRowCount() - 1)) : rowHeader.getBounds());
	}

	private Map rowHeaderProps(int row) {
		Map props = (Map) rowHeaderProps.get(new Integer(row));
		if (props == null)
			rowHeaderProps.put(new Integer(row), props = new HashMap());
		return props;
	}

	private class RowHeaderRenderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean s, boolean f) {
			JLabel l = (JLabel) super.getListCellRendererComponent(list, rowHeaderType == 3 ? "" : String.valueOf(index + 1), index,
				false, false);
			Map props = rowHeaderProps(index);
			l.setIcon(rowHeaderType > 1 ? (ImageIcon) props.get(ICON) : null);
			l.setToolTipText((String) props.get(TOOLTIP));
			l.setEnabled(getRowHeaderProperty(index, ENABLED));
			l.setBorder(javax.swing.UIManager.getBorder("TableHeader.cellBorder"));
			return l;
		}
	}

	// ---- popup: quick filters and thresholds, row and cell editing -----------------------------

	protected void buildPopup(MenuDefinition def, ActionDispatcher dispatcher, AdapterInputEvent context) {
		Function f = unit.entry(entryOf.Public, "buildPopup(MenuDefinition,ActionDispatcher,AdapterInputEvent)");
		MouseEvent e = (MouseEvent) context.getEvent();
		if (e != null && e.getComponent() == table) {
			popupRow = table.rowAtPoint(e.getPoint());
			popupColumn = table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint()));
		} else
			popupRow = popupColumn = -1;
		if (buildQuickPopup(def, dispatcher, context))
			def.addSeparator();
		if (editable) {
			PBased column = popupColumn >= 0 && getTable() != null && getTable().getColumn(popupColumn) instanceof PBased
				? (PBased) getTable().getColumn(popupColumn) : null;
			addAction(def, dispatcher, INSERT_ROW, "INSERT", supportsTableAction(INSERT_ROW, null));
			addAction(def, dispatcher, DELETE_ROW, "DELETE", popupRow >= 0 && supportsTableAction(DELETE_ROW, null));
			addAction(def, dispatcher, CLEAR_CELL, "CLEAR", popupRow >= 0 && popupColumn >= 0 && isCellClearable(popupColumn)
				&& supportsTableAction(CLEAR_CELL, column));
			def.addSeparator();
		}
		super.buildPopup(def, dispatcher, context);
		f.exit();
	}

	private static void addAction(MenuDefinition def, ActionDispatcher dispatcher, int action, String resources, boolean enabled) {
		ActionAdapter a = new ActionAdapter(dispatcher, action, new ResourceGroup(resources));
		a.setEnabled(enabled);
		def.addAction(action);
		dispatcher.addAction(a);
	}

	/**
	 * Adds the quick filter and quick threshold menus for the cell under the mouse (when the
	 * adapter takes them); true when something was added.
	 */
	protected boolean buildQuickPopup(MenuDefinition def, ActionDispatcher dispatcher, AdapterInputEvent event) {
		if (popupRow < 0 || popupColumn < 0 || getTable() == null || !(getTable().getColumn(popupColumn) instanceof Attribute))
			return false;
		String cell = quickPredicate("==").formPredicate(false, true, false, true);
		boolean added = false;
		if (quickFilterable) {
			MenuDefinition menu = def.addMenu("EC_SET_FILTER");
			addQuick(menu, dispatcher, QUICK_FILTER_EQ, cell);
			addQuick(menu, dispatcher, QUICK_FILTER_NE, quickPredicate("!=").formPredicate(false, true, false, true));
			addAction(def, dispatcher, REMOVE_QUICK_FILTER, "EC_REMOVE_FILTER_PREDICATE", true);
			added = true;
		}
		if (quickThresholdable) {
			MenuDefinition menu = def.addMenu("EC_SET_THRESHOLD");
			quickThresholds.clear();
			for (Enumeration e = ThresholdMap.thresholdElements(Threshold.THRESHOLDS_SET); e.hasMoreElements();) {
				Threshold t = (Threshold) e.nextElement();
				ActionAdapter a = new ActionAdapter(dispatcher, QUICK_THRESHOLD + quickThresholds.size(), t.name() + ": " + cell,
					t.image() != null ? new ImageIcon(t.image()) : null);
				menu.addAction(QUICK_THRESHOLD + quickThresholds.size());
				dispatcher.addAction(a);
				quickThresholds.add(t);
			}
			addAction(def, dispatcher, REMOVE_QUICK_THRESHOLD, "EC_REMOVE_THRESHOLD_PREDICATE", true);
			added = true;
		}
		return added;
	}

	/** The quick menus for a selection of several rows: those of the cell under the mouse. */
	protected boolean buildQuickPopup(MenuDefinition def, ActionDispatcher dispatcher, AdapterInputEvent event, Typed[] selected) {
		return buildQuickPopup(def, dispatcher, event);
	}

	private static void addQuick(MenuDefinition menu, ActionDispatcher dispatcher, int action, String text) {
		menu.addAction(action);
		dispatcher.addAction(new ActionAdapter(dispatcher, action, text));
	}

	/** "VALUE(column) op value" of the cell under the popup. */
	private ExpressionPredicate quickPredicate(String op) {
		PBased column = (PBased) getTable().getColumn(popupColumn);
		Object value = getTable().getCell(popupRow, popupColumn);
		String text = value == null ? "" : value.toString();
		if (!(value instanceof Number))
			text = "'" + text + "'";
		ExpressionPredicate p = new ExpressionPredicate("VALUE", "#'" + column.getProperty("-1020") + "'", op, text, "AND");
		p.setQuick(true);
		return p;
	}

	public void actionPerformed(ActionAdapterEvent ev) {
		Function f = unit.entry(entryOf.Public, "actionPerformed(ActionAdapterEvent)");
		int action = ev.getAction();
		PBasedTable shown = getTable();
		if (action == QUICK_FILTER_EQ || action == QUICK_FILTER_NE) {
			addQuickFilter(quickPredicate(action == QUICK_FILTER_EQ ? "==" : "!="));
			quickFilterChangeComplete(ev);
		} else if (action == REMOVE_QUICK_FILTER) {
			ExpressionDefinition def = (ExpressionDefinition) filters().getProperty("-4051");
			if (def != null)
				filters().putProperty("-4051", removeQuick(def.elements(), new ExpressionDefinition(def.name()), null));
			quickFilterChangeComplete(ev);
		} else if (action >= QUICK_THRESHOLD && action < QUICK_THRESHOLD + quickThresholds.size()) {
			Threshold t = (Threshold) quickThresholds.at(action - QUICK_THRESHOLD);
			ThresholdDefinition def = (ThresholdDefinition) filters().getProperty("-4055");
			if (def == null)
				filters().putProperty("-4055", def = new ThresholdDefinition(String.valueOf(adapterID)));
			ExpressionList list = new ExpressionList(t.severityLevel().intValue());
			list.setQuick(true);
			list.addPredicate(quickPredicate("=="));
			def.addExpression(list);
			quickThresholdChangeComplete(ev);
		} else if (action == REMOVE_QUICK_THRESHOLD) {
			ThresholdDefinition def = (ThresholdDefinition) filters().getProperty("-4055");
			if (def != null)
				filters().putProperty("-4055", removeQuick(def.elements(), null, new ThresholdDefinition(def.name())));
			quickThresholdChangeComplete(ev);
		} else if (action == INSERT_ROW && shown != null) {
			PBasedArray row = new PBasedArray();
			for (int i = 0; i < shown.getColumnCount(); i++)
				row.add("");
			shown.insert(popupRow >= 0 ? popupRow : shown.getRowCount(), prepNewRowHeader(prepNewRow(row)));
			repaintTable();
		} else if (action == DELETE_ROW && shown != null && popupRow >= 0) {
			removeRowAtIndex(popupRow);
		} else if (action == CLEAR_CELL && shown != null && popupRow >= 0) {
			stopCellEditing();
			shown.setCell(popupRow, popupColumn, "");
			cellCleared((TableModelAdapter) table.getModel(), shown, popupRow, popupColumn);
			repaintTable();
		} else
			super.actionPerformed(ev);
		f.exit();
	}

	/** ANDs the predicate into each list of the filter expression (or makes a list of it). */
	private void addQuickFilter(ExpressionPredicate p) {
		ExpressionDefinition def = (ExpressionDefinition) filters().getProperty("-4051");
		if (def == null)
			filters().putProperty("-4051", def = new ExpressionDefinition(String.valueOf(adapterID)));
		boolean added = false;
		for (Enumeration e = def.elements(); e.hasMoreElements(); added = true) {
			ExpressionList list = (ExpressionList) e.nextElement();
			list.setQuick(true);
			list.addPredicate(new ExpressionPredicate(p));
		}
		if (!added) {
			ExpressionList list = new ExpressionList();
			list.setQuick(true);
			list.addPredicate(p);
			def.addExpression(list, "OR");
		}
	}

	/** The lists without their quick predicates (lists left empty are dropped) into the new definition. */
	private static Object removeQuick(Enumeration lists, ExpressionDefinition filter, ThresholdDefinition threshold) {
		while (lists.hasMoreElements()) {
			ExpressionList list = (ExpressionList) lists.nextElement(), kept = new ExpressionList(list.id());
			for (Enumeration p = list.elements(); p.hasMoreElements();) {
				ExpressionPredicate predicate = (ExpressionPredicate) p.nextElement();
				if (!predicate.isQuick())
					kept.addPredicate(predicate);
			}
			kept.setIconBased(list.isIconBased());
			if (kept.size() > 0 && filter != null)
				filter.addExpression(kept, list.connector());
			else if (kept.size() > 0)
				threshold.addExpression(kept);
		}
		return filter != null ? (Object) filter : threshold;
	}

	/** A quick filter changed: the rows are filtered again. */
	protected void quickFilterChangeComplete(ActionAdapterEvent ev) {
		changed();
	}

	/** A quick threshold changed: the rows are evaluated again. */
	protected void quickThresholdChangeComplete(ActionAdapterEvent ev) {
		changed();
	}

	private void changed() {
		if (getWorkspace() != null)
			getWorkspace().setWorkspaceChanged(true);
		updateComponentFromModel();
	}

	// ---- editing hooks -------------------------------------------------------------------------

	/** Removes the row shown at the index. */
	public void removeRowAtIndex(int index) {
		PBasedTable shown = getTable();
		if (shown != null && index >= 0 && index < shown.getRowCount()) {
			stopCellEditing();
			shown.remove(index, index, shown.getRow(index));
			repaintTable();
		}
	}

	/** Whether the table offers the popup action (on the column, or null for a row action). */
	public boolean supportsTableAction(int action, PBased column) {
		return true;
	}

	/** Whether the cells of the column may be cleared. */
	protected boolean isCellClearable(int column) {
		return true;
	}

	/** Hook after a cell was cleared (to put back a value the row must keep). */
	protected void cellCleared(TableModelAdapter tma, PBasedTable model, int row, int col) {
	}

	/** Hook to fill a new row's cells. */
	protected PBasedArray prepNewRow(PBasedArray row) {
		return row;
	}

	/** Hook to fill a new row's cells of the locked columns. */
	protected PBasedArray prepNewRowHeader(PBasedArray row) {
		return row;
	}

	public void cleanup() {
		Function f = unit.entry(entryOf.Public, "cleanup()");
		super.cleanup();
		stopCellEditing();
		((TableModelAdapter) table.getModel()).cleanup();
		selectionListeners.removeAllElements();
		rowHeaderProps.clear();
		f.exit();
	}
}
