package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.pres.ResImage;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.awt.Dimension;
import java.util.EventObject;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * EstablishBaselineTable
 * <p> 
 * Extension of the AbstractAnalyticFunctionTable used by the "Establish Baseline" dialog panel.
 * <p>
 * In addition to the AbstractAnalyticFunctionTable, this class provides
 * the following features:
 * <ul>
 *  <li>A ChartOptionsButtonEditorRenderer specific to the "Establish Baseline" dialog panel</li>
 * </ul>
 */
public abstract class EstablishBaselineTable extends AbstractAnalyticFunctionTable {
    
    private static final Unit unit = new Unit("EstablishBaselineTable", "candle.fw.pres.dialogs", "1.4");
	 
	public static final String copyright = FW_Globals.IBMCopyright;
	  
	protected EstablishBaselinePanelHandler handler = null;
	
	/**
     * Constructs an EstablishBaselineTable with the specified EstablishBaselinePanelHandler.
     */
    public EstablishBaselineTable (EstablishBaselinePanelHandler h) {
        // Row selection stays on and column selection off, so a click selects the whole row rather
        // than one cell.
        final Function f = unit.entry(entryOf.Public, "EstablishBaselineTable( EstablishBaselinePanelHandler )");
        setRowSelectionAllowed(true);
        setColumnSelectionAllowed(false);
        // The handler is only kept here; cleanup() sets it back to null, so any code that uses it
        // after cleanup must test for null.
        handler = h;
        f.exit();
    }
    
    /**
     * Cleans up the instance of the EstablishBaselineTable.
     */
    public void cleanup() {
        final Function f = unit.entry(entryOf.Public, "EstablishBaselineTable()");
        super.cleanup();
        // The handler reference is dropped after the superclass cleanup has run, so that cleanup
        // can still reach it while it runs.
        handler = null;
        f.exit();
    }
    
    /**
     * Button that serves as both cell renderer and cell editor; the editor
     * operations are delegated to a CellEditor.
     */
    class ChartOptionsButtonEditorRenderer extends JButton implements TableCellEditor, TableCellRenderer {
        /**
         * The icon and size are built once for each button, so one instance can serve every row it
         * draws.
         */
        final ImageIcon image = new ImageIcon(  ResImage.getImage( "ICON_EDIT_LABEL_IMAGE" ) );
        final Dimension dimension = new Dimension( 16, 16 );
        /**
         * All editor bookkeeping is handed to this CellEditor, which receives the button itself,
         * so listeners and the stop and cancel state live in one place and not in the button.
         */
        CellEditor cellEditor = new CellEditor(this);
        
        /**
         * Constructs a ChartOptionsButtonEditorRenderer
         */
        public ChartOptionsButtonEditorRenderer() {
            super();
            setOpaque(true);
            setIcon( image );
            setPreferredSize( dimension );
        }
        
        /**
         * Configures the renderer for the associated JComponent
         *
         * @param table The JTable instance
         * @param value The value to be assigned to the cell at [row, column]
         * @param isSelected True if the cell is to be rendered with the selection highlighted; otherwise, false.
         * @param hasFocus If true, render cell appropriately.
         * @param row   The row of the cell to render.
         * @param column The column of the cell to render.
         * @return  RendererComponent  
         */
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            // The same button is returned for every cell, so colours must be set again on each
            // call; otherwise a row would keep the selection colours from the last cell drawn.
            setForeground(isSelected ? table.getSelectionForeground()
                    : table.getForeground());
            setBackground(isSelected ? table.getSelectionBackground()
                    : table.getBackground());
            return this;
        }
        
        /**
         * Configures the editor for the associated JComponent
         *
         * @param table The JTable instance
         * @param value The value to be assigned to the cell at [row, column]
         * @param isSelected True if the cell is to be rendered with the selection highlighted; otherwise, false.
         * @param row   Row of the cell to render
         * @param column Column of the cell to render
         * @return  EditorComponent   
         */
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // The editor returns the same button used for rendering, and the cell value is
            // ignored, so the cell always shows the edit icon whatever its data.
            return this;
        }
        
        /**
         * Adds a listener to the list that's notified when the editor
         * stops, or cancels editing.
         */
        public void addCellEditorListener(CellEditorListener l) {
            // Listeners are kept on the delegate, so stopCellEditing and cancelCellEditing on it
            // notify the same listeners the table added here.
            cellEditor.addCellEditorListener(l);
        }
        
        /**
         * Tells the editor to cancel editing and not accept any partially edited value.
         */
        public void cancelCellEditing() {
            cellEditor.cancelCellEditing();
        }
        
        /**
         * Returns the result of editing as an Object.
         */
        public Object getCellEditorValue() {
            return cellEditor.getCellEditorValue();
        }
        
        /**
         * Asks the editor if it can start editing using anEvent.
         */
        public boolean isCellEditable(EventObject anEvent) {
            return cellEditor.isCellEditable(anEvent);
        }
        
        /**
         * Removes a listener from the list that's notified
         */
        public void removeCellEditorListener(CellEditorListener l) {
            cellEditor.removeCellEditorListener(l);
        }
        
        /**
         * Returns true to indicate that the editing cell may be selected.
         */
        public boolean shouldSelectCell(EventObject anEvent) {
            return cellEditor.shouldSelectCell(anEvent);
        }
        
        /**
         * Tells the editor to stop editing and accept any partially edited value.
         */
        public boolean stopCellEditing() {
            return cellEditor.stopCellEditing();
        }
    }
}
