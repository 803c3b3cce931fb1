package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.PresentationAdapter;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Typed;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * The table view: a JTable showing the model's PBasedTable through a TableModelAdapter. Smallest
 * form, for the find dialog, the actions on its rows and the event views; the table view itself
 * (quick filters and thresholds, locked columns, persisted sort) is written with its own feature.
 */
public class TableAdapter extends PresentationAdapter {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("TableAdapter", "candle.fw.pres.adapters", "1.0");

	private final JTable table = new JTable(new TableModelAdapter(new PBasedTable()));
	/** The row selected last (the lead of the selection), -1 for none. */
	protected int selectedRow = -1;
	private int widthCalcForFirst = 0;

	public TableAdapter() {
		table.getSelectionModel().addListSelectionListener(e -> selectedRow = table.getSelectionModel().getLeadSelectionIndex());
	}

	public Object getComponent() {
		return table;
	}

	public JTable getTableComponent() {
		return table;
	}

	/** Shows the table of the model: a new TableModelAdapter on it. */
	public void updateComponentFromModel(PBasedModel model) {
		if (model instanceof PBasedTable)
			table.setModel(new TableModelAdapter((PBasedTable) model));
		super.updateComponentFromModel(model);
	}

	/** The shown row of the index, or null. */
	public PBasedTable.Row getRow(int index) {
		TableModelAdapter m = (TableModelAdapter) table.getModel();
		Object row = m.getRow(index, false);
		return row == null ? null : new PBasedTable.Row(m.getTable(), row);
	}

	/** The row under the point, for its context menu. */
	public Object getObjectUnderMouse(int x, int y) {
		int row = table.rowAtPoint(new Point(x, y));
		return row < 0 ? null : getRow(row);
	}

	public void repaintTable() {
		table.repaint();
	}

	/** The scroll pane the table shows in: the component, or the one holding it (null before it is built). */
	public JScrollPane getScrollPane() {
		Object c = getComponent();
		return c instanceof JScrollPane ? (JScrollPane) c : (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, (Component) c);
	}

	/** Whether the user may move the table's columns (its header's reordering). */
	public void setReorderingAllowed(boolean allowed) {
		table.getTableHeader().setReorderingAllowed(allowed);
	}

	public void setMultipleRowSelectionAllowed(boolean allowed) {
		table.setSelectionMode(allowed ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
	}

	// The quick filter and threshold menus, locked columns and persisted sort come with the table view.
	public void setColumnLockingSupported(boolean supported) {
	}

	public void setQuickFilterable(boolean filterable) {
	}

	public void setQuickThresholdable(boolean thresholdable) {
	}

	public void sortCanBePersisted(boolean persisted) {
	}

	/** The table's own items of the popup menu; true when any was added. */
	protected boolean buildQuickPopup(MenuDefinition menu, ActionDispatcher dispatcher, AdapterInputEvent evt) {
		return false;
	}

	protected boolean buildQuickPopup(MenuDefinition menu, ActionDispatcher dispatcher, AdapterInputEvent evt, Typed[] selected) {
		return buildQuickPopup(menu, dispatcher, evt);
	}

	protected void buildPopup(MenuDefinition def, ActionDispatcher dispatcher, AdapterInputEvent context) {
		if (buildQuickPopup(def, dispatcher, context))
			def.addSeparator();
		super.buildPopup(def, dispatcher, context);
	}

	protected void buildPopup(MenuDefinition def, ActionDispatcher dispatcher, AdapterInputEvent context, Typed[] selected) {
		if (buildQuickPopup(def, dispatcher, context, selected))
			def.addSeparator();
		super.buildPopup(def, dispatcher, context, selected);
	}

	/** A quick filter or threshold was changed: the model is shown again through the filters. */
	protected void quickFilterChangeComplete(ActionAdapterEvent event) {
		updateComponentFromModel();
	}

	protected void quickThresholdChangeComplete(ActionAdapterEvent event) {
		updateComponentFromModel();
	}

	/** Whether the row needs the default link anchor: a link is defined for the view. */
	protected boolean isDefaultLinkAnchorNeeded(PBasedTable.Row row) {
		return getLinkCount() > 0;
	}

	/** Sizes the next resizeColumns by the first rows only (0: all rows). */
	public void setWidthCalcForFirst(int rows) {
		widthCalcForFirst = rows;
	}

	/** Widens the columns firstCol..lastCol (-1: the last) to their header and rows firstRow..lastRow (-1: the last). */
	public void resizeColumns(int firstCol, int lastCol, int firstRow, int lastRow) {
		Function f = unit.entry(entryOf.Public, "resizeColumns(int,int,int,int)");
		int cols = lastCol < 0 ? table.getColumnCount() - 1 : lastCol;
		int rows = lastRow < 0 ? table.getRowCount() - 1 : lastRow;
		if (widthCalcForFirst > 0)
			rows = Math.min(rows, firstRow + widthCalcForFirst - 1);
		for (int c = firstCol; c <= cols; c++) {
			TableColumn column = table.getColumnModel().getColumn(c);
			int width = table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, c).getPreferredSize().width;
			for (int r = firstRow; r <= rows; r++)
				width = Math.max(width, table.prepareRenderer(table.getCellRenderer(r, c), r, c).getPreferredSize().width);
			column.setPreferredWidth(width + table.getIntercellSpacing().width + 4);
		}
		f.exit();
	}
}
