package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.pres.ActionHandlerAdapter;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class EIFSlotEditorActionHandler extends ActionHandlerAdapter {
    public static final String IBMCopyright =
    FW_Globals.IBMCopyright;

    private static Unit unit = null;

    static {
        unit = new Unit("EIFSlotEditorActionHandler", "candle.fw.pres.dialogs", "1.2");
    }

    /**
     * Determines if the given rows and action are "enabled" for use in creating the
     * context menu of a table.  Actions are only enabled when exactly one row is given.
     *
     * @param cacheTable the cache hashtable
     * @param rows the rows that we are asking about
     * @param actionIDs the action IDs
     * @param index the index of the action ID that we are asking about
     * @return true if the action is active, false otherwise
     */
    @Override
    public boolean isEnabled(Hashtable cacheTable, Object[] rows, Object[] actionIDs, int index) {
        Function function = null;

        function = unit.entry( entryOf.Public, "isEnabled(Hashtable,Object[],Object[],index" );
        boolean bEnabled = false;
        if ( rows.length == 1 )
            bEnabled = isEnabled( cacheTable, rows[0], actionIDs );
        return (boolean) function.exitFunction(bEnabled);
    }

    /**
     * Determines if the given row and action are "enabled" for use in creating the
     * context menu of a table.  Insert actions follow the row-inserts-allowed flag
     * in the cache hashtable; all other actions are enabled.
     *
     * @param cacheTable the cache hashtable
     * @param row the row that we are asking about
     * @param actionIDs the action IDs
     * @return true if the action is active, false otherwise
     */
    @Override
    public boolean isEnabled(Hashtable cacheTable, Object row, Object[] actionIDs) {
        Function function = null;

        function = unit.entry( entryOf.Public, "isEnabled(Hashtable,Object,Object[]" );
        boolean bEnabled = true;
        // Only actionIDs[0] is checked. When the cache has no ROW_INSERTS_ALLOWED flag, insert
        // actions stay enabled.
        if ( ((String)actionIDs[0]).startsWith("INSERT") ) {
            Boolean bIsAllowed = (Boolean)cacheTable.get(EIFSlotEditorBasePanelHandler.ROW_INSERTS_ALLOWED);
            if ( bIsAllowed != null )
                bEnabled = bIsAllowed.booleanValue();
        }
        return (boolean) function.exitFunction(bEnabled);
    }

    /**
     * Called when a user activates something in the UI that should cause an
     * action to be run on this instance row.
     *
     * @param cacheTable the cache hashtable
     * @param row the row that we are asking about
     * @param actionIDs the action IDs
     */
    @Override
    public void execute(Hashtable cacheTable, Object row, Object[] actionIDs) {
        Function function = null;

        function = unit.entry( entryOf.Public, "execute(Hashtable,Object,Object[]" );
        // The cache entry under "-17022" selects the handling: only a RowInserter can insert, and
        // only an EIFSlotEditorBasePanelHandler is told about the action.
        Object objPan = cacheTable.get("-17022");
        EIFSlotEditorRow rw = (EIFSlotEditorRow)row;
        // The "-1020" property is used as the row's index in the table model. It must be set and
        // within range, or unboxing or removeRow throws.
        Integer iRowID = (Integer)rw.getProperty("-1020");
        String sAct = (String)actionIDs[0];
        if ( sAct.equals( "DELETE" ) ) {
            JTable table = (JTable)cacheTable.get( "PBasedTable" );
            DefaultTableModel dtm = (DefaultTableModel)table.getModel();
            dtm.removeRow(iRowID.intValue());
        }
        else if ( objPan instanceof RowInserter ) {
            if ( sAct.equals( "INSERT_ABOVE" ) ) {
                RowInserter selPnl = (RowInserter)objPan;
                selPnl.insertRowAbove( iRowID.intValue() );
            }
            else if ( sAct.equals( "INSERT_BELOW" ) ) {
                RowInserter selPnl = (RowInserter)objPan;
                selPnl.insertRowBelow( iRowID.intValue() );
            }
        }
        // Runs after DELETE or INSERT and also for any other action ID, so the panel hears about
        // every action, including ones no branch above handled.
        if ( objPan instanceof EIFSlotEditorBasePanelHandler ) {
            EIFSlotEditorBasePanelHandler pnl = (EIFSlotEditorBasePanelHandler)objPan;
            pnl.actionTaken( sAct, iRowID );
        }
        function.exit();
    }

    /*
    ** Row insertion interface - lets a panel do the row insertions
    ** as requested
    */
    public interface RowInserter {
        //  Insert blank row prior to given row index.
        void insertRowAbove(int iRow);
        //  Insert blank row after given row index.
        void insertRowBelow(int iRow);
    }
}
