/*
 * Builds a two-row filter editor. The top row is an editable grid supplied by a subclass, and the
 * bottom row is a data table titled "DATA"; both sit inside one scroll pane that getComponent
 * returns. The constructor lays out the panes and calls createEditGrid. activate installs
 * listeners that keep the two tables in step: scrolling the grid sideways moves the data table,
 * column widths are copied both ways, and moving a grid column reorders the data table to match.
 * cleanup detaches those listeners and drops the panes, and every traced method reports entry and
 * exit to the shared trace unit.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.InvalidObjException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.fw.pres.Adapter;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.Validator;
import candle.fw.pres.adapters.BasicEditTableAdapter;
import candle.fw.pres.adapters.GridCellComposite;
import candle.fw.pres.adapters.PredicateCellRenderer;
import candle.fw.pres.adapters.TableAdapter;
import candle.fw.pres.adapters.TableHelper;
import candle.fw.pres.adapters.TableModelAdapter;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Subclasses supply the edit grid through createEditGrid, which runs from the constructor before
 * the subclass constructor body. They must return the same grid from getEditGrid, which the sync
 * listeners call on every event.
 */
public abstract class BaseFilterPanel
extends EditAdapter {
    public static final String IBMCopyright = FW_Globals.IBMCopyright;
    /**
     * Trace unit shared by all instances; the static initializer creates it before any constructor
     * calls entry on it.
     */
    static Unit unit;
    /**
     * Set while ColumnSizeChangeListener copies a width, so the property changes caused by that
     * copy are ignored instead of bouncing back to the column that started them.
     */
    private transient boolean           sizeChanging         = false;
    private          TableAdapter       dataTable;
    private          String             resourceGroup;
    /**
     * These three listener fields are null whenever the sync listeners are not installed, and
     * removeSyncListeners checks each one before detaching it.
     */
    private          ColumnSizeChangeListener colSizeListener;
    private          AdjustmentListener scrollListener;
    private          ColumnOrderListener columnOrderListener;
    /**
     * View position of the data table captured on activation; ScrollAdjustmentListener offsets
     * from it, so it must be set before that listener fires.
     */
    private transient Point             initialViewPosition;
    private transient JPanel  basePane;
    private transient JPanel            dataPane;
    private transient JScrollPane dataScrollPane;
    private transient JScrollPane       scrollPane;
    private transient GridCellComposite gridCellPane;

  /**
   * Copies the resource group name, which createResourceGroup and the grid composite use; a null
   * name fails in the String copy. Layout happens here, so the edit grid exists once the
   * constructor returns.
   */
  public BaseFilterPanel(String nsResourceGroup) {
    Function f = unit.entry(entryOf.Public, "BaseFilterPanel()");
    resourceGroup = new String(nsResourceGroup);
    layoutEditor();
    f.exit();
  }

    public void activate() {
    Function f = unit.entry(entryOf.Public, "activate()");
    // The isActive check makes a second call do nothing, so listeners are not stacked and the
    // start position is not captured again.
    if (!isActive()) {
      super.activate();
      this.gridCellPane.setButtons();
      // Captured before addSyncListeners attaches the scroll listener that reads it.
      this.initialViewPosition = dataScrollPane.getViewport().getViewPosition();
      // Removing first leaves exactly one set of sync listeners attached, even if some were left
      // from an earlier activation.
      removeSyncListeners();
      addSyncListeners();
      // Runs after the listeners are in place. Only the grid's column model carries
      // ColumnOrderListener, so moving data table columns here does not trigger it.
      orderDataTable();
    }
    f.exit();
  }

  public void cleanup() {
    Function f = unit.entry(entryOf.Public, "cleanup()");
    super.cleanup();
    // Must run before dataTable is cleared, because detaching the width listeners reads both
    // tables' column models. A repeated call skips each part already set to null.
    removeSyncListeners();
    if (dataTable != null) {
      dataTable.cleanup();
      dataTable = null;
    }
    if (this.gridCellPane != null) {
      this.gridCellPane.cleanup();
      this.gridCellPane = null;
    }
    if (this.basePane != null) {
      this.basePane.removeAll();
      this.scrollPane.removeAll();
      this.basePane = null;
    }
    if (this.dataPane != null) {
      this.dataPane.removeAll();
      this.dataPane = null;
    }
    this.dataScrollPane = null;
    this.initialViewPosition = null;
    resourceGroup = null;
    this.scrollPane = null;
    f.exit();
  }

  public ResourceGroup createResourceGroup() {
    Function f = unit.entry(entryOf.Public, "createResourceGroup()");
    ResourceGroup resourceGroup = new ResourceGroup(this.resourceGroup);
    // Stores the group as a property under the key "-1031" before returning it.
    putProperty("-1031", resourceGroup);
    return (ResourceGroup)f.exitFunction(resourceGroup);
  }

  /**
   * Called only from the constructor. The grid composite and the data pane get the same preferred
   * size, matching the two equal rows of the grid layout.
   */
  private void layoutEditor() {
    Function f = unit.entry(entryOf.Private, "layoutEditor()");
    this.basePane = new JPanel(new GridLayout(2, 1));
    this.basePane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    // The base pane's scroll pane shows each scroll bar only when it is needed.
    this.scrollPane = new JScrollPane(this.basePane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    Font font = new Font("Dialog", Font.PLAIN, 12);
    this.dataPane = new JPanel(new BorderLayout());
    TitledBorder border = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), candle.fw.pres.ResString.getString("DATA"), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, font, Colors.borderTextForeground());
    this.dataPane.setBorder(border);


    this.dataTable = TableAdapter.make();
    this.dataTable.setReorderingAllowed(false);
    this.dataTable.setColumnLockingSupported(false);
    bindAdapter(this.dataTable);
    this.dataTable.setThresholdAware(false);
    this.dataTable.setRowCursorFeature(false);
    ((JTable)this.dataTable.getComponent()).getTableHeader().setUpdateTableInRealTime(false);
    Component dataTableComponent = (Component)this.dataTable.getComponent();
    ((JTable)dataTableComponent).setBackground(Color.lightGray);
    // The constants are VERTICAL_SCROLLBAR_ALWAYS and HORIZONTAL_SCROLLBAR_NEVER. The data table
    // has no horizontal bar of its own and scrolls sideways only when ScrollAdjustmentListener
    // follows the grid.
    this.dataScrollPane = new JScrollPane((JComponent)dataTableComponent, 22, 31);

    // A zero minimum lets the layout shrink the data scroll pane as far as it needs.
    this.dataScrollPane.setMinimumSize(new Dimension(0, 0));
    // Subclass hook invoked during construction; the grid composite wraps the adapter it returns.
    BasicEditTableAdapter editTable = createEditGrid();
    editTable.setThresholdAware(true);
    this.gridCellPane = new GridCellComposite(this, editTable, this.resourceGroup, font);

    this.dataPane.add(this.dataScrollPane, "Center");

    // Keeps the pane's natural width but fixes the height at 178 pixels for both rows.
    Dimension dim = this.dataPane.getPreferredSize();
    this.dataPane.setPreferredSize(new Dimension(dim.width, 178));

    this.gridCellPane.setPreferredSize(new Dimension(dim.width, 178));

    this.basePane.add(this.gridCellPane);
    this.basePane.add(this.dataPane);
    f.exit();
  }

  /**
   * Detaches the width listener by position from the first min(data, grid) columns of each model,
   * the same count that addSyncListeners attached it to.
   */
  protected void removeSyncListeners() {
    Function f = unit.entry(entryOf.Private, "removeSyncListeners()");
    if (this.scrollListener != null) {
      this.gridCellPane.getScrollPane().getHorizontalScrollBar().removeAdjustmentListener(this.scrollListener);
      this.scrollListener = null;
    }
    if (this.columnOrderListener != null) {
      ((JTable)getEditGrid().getComponent()).getColumnModel().removeColumnModelListener(this.columnOrderListener);
      this.columnOrderListener = null;
    }
    if (this.colSizeListener != null) {
      TableColumnModel ad = ((JTable)this.dataTable.getComponent()).getColumnModel();
      TableColumnModel ga = ((JTable)getEditGrid().getComponent()).getColumnModel();
      int adCount = ad.getColumnCount();
      int gaCount = ga.getColumnCount();
      int commonCount = adCount < gaCount ? adCount : gaCount;
      for (int i = 0; i < commonCount; i++) {
        ad.getColumn(i).removePropertyChangeListener(this.colSizeListener);
        ga.getColumn(i).removePropertyChangeListener(this.colSizeListener);
      }
      this.colSizeListener = null;
    }
    f.exit();
  }

  /**
   * Installs the listeners that keep the data table aligned with the edit grid. For each shared
   * column it also gives the data table a renderer and a width matching the grid.
   */
  protected void addSyncListeners() {
    Function f = unit.entry(entryOf.Private, "addSyncListeners()");
    this.gridCellPane.setGridRowHeader(2, true);
    this.dataTable.setRowHeader(this.dataScrollPane, 1, false);
    this.scrollListener = new ScrollAdjustmentListener();
    this.gridCellPane.getScrollPane().getHorizontalScrollBar().addAdjustmentListener(this.scrollListener);
    this.colSizeListener = new ColumnSizeChangeListener();
    this.columnOrderListener = new ColumnOrderListener();
    ((JTable)getEditGrid().getComponent()).getColumnModel().addColumnModelListener(this.columnOrderListener);
    TableColumnModel ad = ((JTable)this.dataTable.getComponent()).getColumnModel();
    TableColumnModel ga = ((JTable)getEditGrid().getComponent()).getColumnModel();
    int adCount = ad.getColumnCount();
    int gaCount = ga.getColumnCount();
    // Only the first commonCount data columns are processed; with 5 data and 3 grid columns, data
    // columns 3 and 4 get no renderer or width sync.
    int commonCount = adCount < gaCount ? adCount : gaCount;


    TableHelper.resizeTableColumns((JTable)this.dataTable.getComponent(), 0);
    TableHelper.resizeTableColumns((JTable)getEditGrid().getComponent(), 0);
    JTable dataTable = (JTable)this.dataTable.getComponent();
    TableModelAdapter dataModelExtn = (TableModelAdapter)dataTable.getModel();
    PBasedTable dataTableContent = dataModelExtn.getTable();
    JTable lockedDataTable = (JTable)this.dataTable.getLockedTable();
    if (lockedDataTable != null) {
      TableHelper.resizeTableColumns(lockedDataTable, 0);
    }
    JTable lockedEditTable = (JTable)getEditGrid().getLockedTable();
    if (lockedEditTable != null) {
      TableHelper.resizeTableColumns(lockedEditTable, 0);
    }
    // Match renderers and widths of the columns shared by the data table and the edit grid
    for (int i = 0; i < commonCount; i++) {
      TableColumn adCol = ad.getColumn(i);
      Object obj = adCol.getIdentifier();
      // The grid column is found by identifier, not by position; getColumnIndex throws
      // IllegalArgumentException if the grid has no column with that identifier.
      TableColumn gaCol = ga.getColumn(ga.getColumnIndex(obj));

      // The second element of locateColumn's result is the column's index in the data table's
      // content, used to fetch its domain object.
      int adjI = ((Integer)dataTableContent.locateColumn(obj).second).intValue();
      PredicateCellRenderer renderer = new PredicateCellRenderer(dataTable);
      PBased domain = (PBased)dataTableContent.getColumn(adjI);
      if (domain instanceof Attribute) {
        renderer.setFormatter((Attribute)domain);
      }
      // The alignment returned by adjustColumnHeading is applied to the cells so they line up with
      // the heading.
      int align = this.dataTable.adjustColumnHeading(dataTable, adCol, domain);
      renderer.setHorizontalAlignment(align);
      adCol.setCellRenderer(renderer);

      // The wider column wins: with a data width of 80 and a grid width of 120, the data column is
      // set to 120.
      int adWidth = adCol.getWidth();
      int gaWidth = gaCol.getWidth();
      if (adWidth > gaWidth) {
        gaCol.setWidth(adWidth);
        gaCol.setPreferredWidth(adWidth);
      }
      else if (gaWidth > adWidth) {
        adCol.setWidth(gaWidth);
        adCol.setPreferredWidth(gaWidth);
      }
      // Listeners are attached only after the widths are equalized, so the setWidth calls above do
      // not trigger copying.
      adCol.addPropertyChangeListener(this.colSizeListener);
      gaCol.addPropertyChangeListener(this.colSizeListener);
    }
    // Neither rows nor columns of the data table can be selected.
    this.dataTable.setColumnSelectionAllowed(false);
    this.dataTable.setRowSelectionAllowed(false);
    f.exit();
  }

  /**
   * Walks the grid columns in display order and moves the data column with the same identifier
   * into the same position. With grid order B, A, C and data order A, B, C, step 0 moves B from 1
   * to 0, giving B, A, C, and the later steps find each column already in place.
   */
  private void orderDataTable() {
    TableColumnModel ad = ((JTable)this.dataTable.getComponent()).getColumnModel();
    TableColumnModel ga = ((JTable)getEditGrid().getComponent()).getColumnModel();
    int gaCount = ga.getColumnCount();
    for (int i = 0; i < gaCount; i++) {
      TableColumn gaCol = ga.getColumn(i);
      try {
        // getColumnIndex throws when the identifier is absent, and moveColumn throws when the
        // target position is past the data table's last column. Both are caught, and that column
        // is skipped.
        int adColIdx = ad.getColumnIndex(gaCol.getIdentifier());
        if (adColIdx >= 0)
          ad.moveColumn(adColIdx, i);
      }
      catch (Exception localException) {}
    }
  }

  // Mirrors column width changes between the data table and the edit grid
  private class ColumnSizeChangeListener
  implements PropertyChangeListener
  {
    private ColumnSizeChangeListener() {}
    
    /**
     * Reacts only to "width" and "preferredWidth" changes, and only when no copy is already in
     * progress.
     */
    public void propertyChange(PropertyChangeEvent ev) {
      boolean isPreferredWidth;
      String propName = ev.getPropertyName();
      if ((propName.equals("width")) || (propName.equals("preferredWidth")))
        isPreferredWidth = true;
      else
        isPreferredWidth = false;
      if ((!BaseFilterPanel.this.sizeChanging) && (isPreferredWidth)) {
        BaseFilterPanel.this.sizeChanging = true;
        TableColumn col = (TableColumn)ev.getSource();
        TableColumnModel ad = ((JTable)BaseFilterPanel.this.dataTable.getComponent()).getColumnModel();
        try {
          JTable source;
          // If the column found under this identifier in the data model is the event's own column,
          // the change came from the data table and goes to the grid; otherwise it goes to the
          // data table. A missing identifier throws, and nothing is copied.
          if (ad.getColumn(ad.getColumnIndex(col.getIdentifier())) == col) {
            source = (JTable)BaseFilterPanel.this.getEditGrid().getComponent();
          }
          else
          {
            source = (JTable)BaseFilterPanel.this.dataTable.getComponent();
          }
          TableColumnModel columnModel = source.getColumnModel();
          TableColumn column = columnModel.getColumn(columnModel.getColumnIndex(col.getIdentifier()));
          int newValue = ((Integer)ev.getNewValue()).intValue();

          // Both width and preferred width are set so the copied size survives later layout.
          column.setWidth(newValue);
          column.setPreferredWidth(newValue);
          source.getTableHeader().resizeAndRepaint();
          source.revalidate();
          source.repaint();

          // After the resize, the grid's viewport view size is set to the target table's size.
          JViewport vport = BaseFilterPanel.this.gridCellPane.getScrollPane().getViewport();
          Dimension dim = source.getSize();
          vport.setViewSize(vport.toViewCoordinates(dim));
        }
        catch (Exception localException) {}
        // Reset after the catch, so an exception in the copy cannot leave later width changes
        // ignored.
        BaseFilterPanel.this.sizeChanging = false;
      }
    }
  }

  private class ColumnOrderListener
  implements TableColumnModelListener
  {
    private ColumnOrderListener() {}
    
    public void columnAdded(TableColumnModelEvent e) {}
    
    public void columnMarginChanged(ChangeEvent e) {}
    
    /**
     * When a grid column moves to a new position, scrolls the grid by one column if the drop point
     * is at the visible edge, then reorders the data table.
     */
    public void columnMoved(TableColumnModelEvent e)
    {
      int oldIndex = e.getFromIndex();
      int newIndex = e.getToIndex();
      if (oldIndex != newIndex) {
        JViewport vport = BaseFilterPanel.this.gridCellPane.getScrollPane().getViewport();
        if (vport != null) {
          Rectangle view = vport.getViewRect();
          if (view != null) {
            // The left and right points are the top corners of the visible area, used to find the
            // first and last visible columns.
            Point leftPt = new Point(view.x, view.y);
            Point rightPt = new Point(view.x + view.width, view.y);
            JTable table = (JTable)BaseFilterPanel.this.getEditGrid().getComponent();
            int numCols = table.getColumnCount();
            int leftIndex = table.columnAtPoint(leftPt);
            int rightIndex = table.columnAtPoint(rightPt);
            // columnAtPoint returns -1 for a right edge beyond the last column, so in that case
            // the last column counts as the rightmost visible one.
            if (rightIndex == -1)
              rightIndex = table.getColumnCount() - 1;
            // With no column under the left edge, for instance in an empty table, the method
            // returns without scrolling and without reordering the data table.
            if ((leftIndex == -1) || (rightIndex == -1))
              return;
            int diff = 0;
            int newLeftIndex = leftIndex;
            // Moving right onto or past the rightmost visible column shifts the view one column
            // right; moving left onto or before the leftmost shifts it one column left. With
            // columns 3 to 7 visible and a move from 6 to 7, the new left column is 4.
            if (newIndex > oldIndex) {
              if (newIndex >= rightIndex - diff)
                newLeftIndex++;
            }
            else if (newIndex <= leftIndex + diff)
              newLeftIndex--;

            // The new left column is kept within 0 to numCols.
            if (newLeftIndex < 0) {
              newLeftIndex = 0;
            }
            else if (newLeftIndex > numCols) {
              newLeftIndex = numCols;
            }
            // The view's left edge is set to the x of row 0 in the new left column.
            Rectangle cellRect = table.getCellRect(0, newLeftIndex, false);
            view.x = cellRect.x;
            vport.setViewPosition(new Point(view.x, view.y));
            try {
              // Blocks the calling thread for 250 milliseconds before repainting; an interruption
              // is ignored.
              Thread.sleep(250L); } catch (Exception localException) {}
            table.revalidate();
            table.repaint();
          }
        }
        // Reached for every move with different indexes unless the early return above was taken.
        BaseFilterPanel.this.orderDataTable();
      }
    }
    
    public void columnRemoved(TableColumnModelEvent e) {}
    
    public void columnSelectionChanged(ListSelectionEvent e) {}
  }

  /**
   * Callers place this outer scroll pane, which holds both rows, on screen.
   */
  public Object getComponent() {
    return this.scrollPane;
  }

  public TableAdapter getDataTable()
  {
    return this.dataTable;
  }

  /**
   * Forwards to the edit grid only when it is an Adapter; otherwise nothing is updated.
   */
  public void updateStateFromComponent()
  {
    Function f = unit.entry(entryOf.Public, "updateStateFromComponent()");
    if ((getEditGrid() instanceof Adapter))
      ((Adapter)getEditGrid()).updateStateFromComponent();
    f.exit();
  }

  /**
   * Delegates to the edit grid. If it throws InvalidObjException, the exception propagates and the
   * grid composite is not refreshed.
   */
  public void validate() throws InvalidObjException
  {
    Function f = unit.entry(entryOf.Public, "validate()");
    Validator v = getEditGrid();
    if ((v instanceof Validator)) {
      if (v != null)
        v.validate();
    }
    if (this.gridCellPane != null)
      this.gridCellPane.refresh();
    f.exit();
  }

  public abstract void updateFromEditState();

    protected abstract BasicEditTableAdapter createEditGrid();

  protected abstract BasicEditTableAdapter getEditGrid();

  // Keeps the data table scrolled horizontally in step with the edit grid
  class ScrollAdjustmentListener
  implements AdjustmentListener
  {
    ScrollAdjustmentListener() {}

    /**
     * Converts the grid's horizontal scroll bar value into the data viewport's view coordinates
     * and shifts the data view sideways from the position captured at activation.
     */
    public void adjustmentValueChanged(AdjustmentEvent event) {
      JViewport vport = BaseFilterPanel.this.dataScrollPane.getViewport();
      if (vport != null) {
        // Setting the view position puts y back to the initial y, so the current vertical value is
        // saved here and restored afterwards; a data table scrolled down to 40 stays at 40.
        int y = BaseFilterPanel.this.dataScrollPane.getVerticalScrollBar().getValue();
        Point extPt = vport.toViewCoordinates(new Point(event.getValue(), 0));
        Point pt = new Point(BaseFilterPanel.this.initialViewPosition.x, BaseFilterPanel.this.initialViewPosition.y);
        pt.translate(extPt.x, 0);
        vport.setViewPosition(pt);
        BaseFilterPanel.this.dataScrollPane.getVerticalScrollBar().setValue(y);
        ((JTable)BaseFilterPanel.this.dataTable.getComponent()).invalidate();
        ((JTable)BaseFilterPanel.this.getEditGrid().getComponent()).invalidate();
      }
      // Any edit in progress in the grid is stopped on every horizontal scroll, even when the data
      // viewport is null.
      BaseFilterPanel.this.getEditGrid().stopCellEditing();
    }
  }

  static {
    unit = null;
    // Creates the trace unit with the class and package names.
    unit = new Unit("BaseFilterPanel", "candle.fw.pres.dialogs", "1.7");
  }
}
