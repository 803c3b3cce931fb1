/*
 * Attaches a popup-trigger mouse listener to a JTable and, for the clicked row, builds a context
 * menu of object actions. Chosen actions come back through actionPerformed and run against a
 * context table. setMouseListener must be called first, because it sets the watched table that the
 * menu, the context and both row-insert methods read. Subclasses supply the blank row to insert
 * and decide whether inserts are allowed for a given row. New rows go in through the table's
 * DefaultTableModel.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.PropertySet;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.MenuBarAdapter;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ObjectTypeMgr;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Pair;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.DefaultTableModel;

public abstract class EIFSlotEditorBasePanelHandler extends CPanelBaseHandler
        implements  ActionAdapterListener,
        	    EIFSlotEditorActionHandler.RowInserter
{
  public static final String IBMCopyright = FW_Globals.IBMCopyright;

  /**
   * Trace unit; every traced method opens a Function from it with unit.entry.
   */
  private  static Unit unit = null ;

  static {
    unit = new Unit("EIFSlotEditorBasePanelHandler", "candle.fw.pres.dialogs", "1.2");
  }

  /**
   * Key under which getActionContext stores the Boolean from rowInsertsAreValid.
   */
  protected static String ROW_INSERTS_ALLOWED = new String("ROW_INSERTS_ALLOWED");
  /**
   * Stays null until setMouseListener runs; every method that reads it assumes that call has
   * happened.
   */
  private JTable watchedTable = null;

  /**
   * Supplies the row vector that insertRowAbove and insertRowBelow pass to
   * DefaultTableModel.insertRow.
   */
  abstract Vector getBlankRow( JTable table );
  /**
   * Decides the Boolean that getActionContext stores under ROW_INSERTS_ALLOWED.
   */
  abstract boolean rowInsertsAreValid( int selectedRow );
  abstract void actionTaken( String actionName, int row );


  /**
   * @param  table  holding EIFSlotEditorRow objects with event slot names.
   */
  void setMouseListener( JTable table )
  {
     unit.entry(entryOf.Public, "setMouseListener(JTable)");

     watchedTable = table;
     MouseAdapter ml = null;
     ml = new MouseAdapter() {
       public void mouseReleased(MouseEvent me) {
       // Both press and release are checked because platforms differ on which of the two events
       // reports isPopupTrigger.
       if( me.isPopupTrigger() )
       {
         showContextMenu( me );
       }
       }
       public void mousePressed(MouseEvent me) {
       if( me.isPopupTrigger() )
       {
         showContextMenu( me );
       }
       }
     };
     watchedTable.addMouseListener( ml );
  }

  /**
   * Show the context menu for the slot name in this row.
   * @param aMouseEvent spawned when the popup trigger was detected.
   */
  void showContextMenu(MouseEvent aMouseEvent)
  {
     Function f = unit.entry(entryOf.Public, "showContextMenu(MouseEvent)");

     JTable ptable = (JTable) aMouseEvent.getSource();
     // rowAtPoint returns -1 when the click is below the last row; no menu is shown then.
     int row = ptable.rowAtPoint(aMouseEvent.getPoint());
     if (row < 0)
     {
         f.exit();
         return;
     }
     // The row name is always taken from column 0 of the watched table.
     Object data = watchedTable.getValueAt(row, 0);
     EIFSlotEditorRow theRow = new EIFSlotEditorRow( data, row );

     ActionDispatcher ad = new ActionDispatcher();
     ad.addListener(this);
     MenuDefinition rpm = new MenuDefinition();
     Hashtable context = getActionContext( row );
     // Gets the context, the empty menu definition, the dispatcher and the row object; whatever it
     // adds to rpm decides whether a menu appears.
     ObjectTypeMgr.addObjectActions(context,rpm,ad,theRow,false);

     // If no actions were added, nothing is shown.
     if (rpm.size() > 0)
     {
         JPopupMenu m = makePopupMenu(rpm);
         // Asks Swing for a heavyweight popup window rather than a lightweight one.
         m.setLightWeightPopupEnabled(false);
         MenuBarAdapter.updateSubMenu(m,rpm,ad);
         if (aMouseEvent != null)
         {

             int x = aMouseEvent.getX();
             int y = aMouseEvent.getY();

             // A negative click coordinate skips showing the menu.
             if (x >= 0 && y >= 0) {
                 Point preferredPoint = new Point(x,y);
                 Component srcComp = aMouseEvent.getComponent();

                 if (srcComp != null) {
                     // The requested point is the click position; FW_Utility.getSuitableLocation
                     // gets the menu's preferred size and the source component and returns the
                     // point actually used.
                     Point p = FW_Utility.getSuitableLocation(preferredPoint,
                                                     m.getPreferredSize(),
                                                     srcComp);

                     m.show(srcComp, p.x, p.y);// Show the menu

                 }
             }
         }
     }

     f.exit();
  }

    /**
     * Create the JPopupMenu from specified menu definition
     * @param popupDef the MenuDefinition defining the menu
     */
  JPopupMenu makePopupMenu( final MenuDefinition popupDef )
  {
        Function f = unit.entry(entryOf.Private, "makePopupMenu()");

        JPopupMenu popup = new JPopupMenu();
        popup.addPopupMenuListener( new PopupMenuListener()
        {
            public void popupMenuWillBecomeVisible(PopupMenuEvent ev)
            {
            }

            // On hide or cancel the listener removes itself and clears the menu definition, so
            // each menu uses its own fresh definition.
            public void popupMenuWillBecomeInvisible(PopupMenuEvent ev)
            {
                if (popup != null)
                    popup.removePopupMenuListener(this);
                if (popupDef != null)
                    popupDef.clear();
            }

            public void popupMenuCanceled(PopupMenuEvent ev)
            {
                if (popup != null)
                    popup.removePopupMenuListener(this);
                if (popupDef != null)
                    popupDef.clear();
            }
        }
        );
        return (JPopupMenu) f.exitFunction(popup);
  }

  public void actionPerformed(ActionAdapterEvent e)
  {
    Function f = unit.entry(entryOf.Public, "actionPerformed(ActionAdapterEvent)");

    Object objSource = e.getObjSource();

    // The action source must be a JGL Pair whose first element is a PropertySet, or these casts
    // throw ClassCastException.
    PropertySet ps = (PropertySet)((Pair) objSource).first;
    Object ps2 = ((Pair) objSource).second;
    // The context is rebuilt here with row 0 passed to rowInsertsAreValid.
    Hashtable context = getActionContext( 0 );

    ObjectTypeMgr.executeAction(context, ps, ps2);
    f.exit();
  }


  Hashtable getActionContext( int rowNumber )
  {
    Function f = unit.entry(entryOf.Public, "getActionContext()");

    Hashtable context = new Hashtable();
    //
    // Define the things needed by the actions.
    //
    context.put("-17022", this );
    context.put("PBasedTable",watchedTable);
    context.put(ROW_INSERTS_ALLOWED,
                    rowInsertsAreValid( rowNumber ) ? Boolean.TRUE : Boolean.FALSE );

    return (Hashtable) f.exitFunction(context);
  }


  /**
   * @param  rowNumber   number of the selected row, rows are counted from zero.
   */
  public void insertRowAbove( int rowNumber )
  {
    Function f = unit.entry(entryOf.Public, "insertRowAbove(int)");

    DefaultTableModel model = ((DefaultTableModel) watchedTable.getModel());
    // Inserting at rowNumber pushes the selected row down; for rowNumber 2 the blank row becomes
    // row 2 and the old row 2 becomes row 3. A table model that is not a DefaultTableModel fails
    // the cast.
    model.insertRow( rowNumber, getBlankRow( watchedTable ) );
    f.exit();
  }

  /**
   * @param  rowNumber   number of the selected row, rows are counted from zero.
   */
  public void insertRowBelow( int rowNumber )
  {
    Function f = unit.entry(entryOf.Public, "insertRowBelow");

    DefaultTableModel model = ((DefaultTableModel) watchedTable.getModel());
    // Inserting at rowNumber + 1 puts the blank row after the selection; for the last of 5 rows
    // (4) it inserts at 5, which appends.
    model.insertRow( rowNumber + 1, getBlankRow( watchedTable ) );
    f.exit();
  }
}
