/*
 * Handles drag and drop for an event console adapter: dropping a single dragged node sets the
 * adapter's navigation filter from that node's properties. Drag acceptance needs the drag's data
 * source flagged true under property "-5000" and a payload that transferableContainsDroppableNode
 * judges droppable. drop falls back to the superclass whenever it cannot apply the filter. Both
 * read the transferable field inherited from the superclass. When droppable, init also registers
 * the parent of the adapter's component as a drop target.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterDnDHelper;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Typed;

import java.awt.Component;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

public class EventConsoleAdapterDnDHelper extends AdapterDnDHelper {

  /**
   * Assigned once in the static initializer below, before any method can call unit.entry.
   */
  static Unit unit = null;

  EventConsoleAdapterDnDHelper(EventConsoleAdapter adapter) {
    super(adapter);
  }

  EventConsoleAdapterDnDHelper(EventConsoleAdapter adapter,
      boolean draggable, int dragActions, boolean droppable, int dropActions) {
    super(adapter, draggable, dragActions, droppable, dropActions);
  }

  @Override
  public void drop(DropTargetDropEvent dtde) {
    Function function = unit.entry(entryOf.Restricted, "drop(DropTargetDropEvent)");
    // Stays true when the single object is not a PBasedModel, so such a drop is accepted and
    // completed without changing the filter.
    boolean success = true; //succeeded initially

    Object[] transferObj = (Object[]) transferable.getData();
    // A null array, or a payload of zero or several objects, goes straight to the superclass drop.
    if ( (transferObj != null) && (transferObj.length == 1) )
    {
      try
      {
        if (transferObj[0] instanceof PBasedModel)
        {
          PBasedModel node = (PBasedModel)transferObj[0];
          String onattr = (String)node.getProperty("-1020");

          String type = (String)node.getProperty("-1022");
          String name = (String)node.getProperty("-1021");
          EventConsoleAdapter eventadapter = (EventConsoleAdapter)adapter;
          // Any exception here, such as a failed cast of a property or of the adapter, skips the
          // accept and hands the drop to the superclass.
          eventadapter.setNavFilter(onattr, type, name);
        }
      }
      catch (Exception e)
      {
        success = false; // failed after all
        if (function.isTracing(classOf.Error))
          function.print(e, true);
      }
      if (success)
      {
        dtde.acceptDrop(dtde.getDropAction());
        dtde.dropComplete(true);
      }
      else
      {
        super.drop(dtde);
      }
    }
    else
    {
      super.drop(dtde);
    }
    function.exit();
  }

  @Override
  protected boolean acceptOrRejectDragOperation(DropTargetDragEvent dtde) {
    boolean acceptable = false;
    Function function = unit.entry(entryOf.Private, "acceptOrRejectDragOperation(DropTargetDragEvent)");
    if ( (transferable != null))
    {
      Object obj = transferable.getDataSource();
      if (obj != null && obj instanceof PBased)
      {
        Boolean extentProp = (Boolean)((PBased)obj).getProperty("-5000");
        // Only when both checks pass does the superclass get to accept or reject; every other path
        // rejects the drag below.
        if ((extentProp != null) && (extentProp.booleanValue()) && transferableContainsDroppableNode())
        {
          acceptable = super.acceptOrRejectDragOperation(dtde);
          return function.exitFunction(acceptable);
        }
      }
    }
    dtde.rejectDrag(); //reject all drop requests, but dropping occurs in drop()
    return function.exitFunction(acceptable);
  }

  @Override
  protected void init(Adapter adapter, boolean draggable, int dragActions, boolean droppable, int dropActions) {
    Function function = unit.entry(entryOf.Private, "init(Adapter,boolean,int,boolean,int)");
    super.init(adapter, draggable, dragActions, droppable, dropActions);
    if (droppable) {
      // The extra target uses this helper as its listener, so drops on the parent container reach
      // drop as well.
      new DropTarget( ((Component) adapter.getComponent()).getParent(),
                      dropActions, this, true);
    }
    function.exit();
  }

  private boolean transferableContainsDroppableNode() {
    Function function = unit.entry(entryOf.Private, "transferableContainsDroppableNode()");
    boolean draggable = false;
    if (transferable != null) {
      Object[] data = (Object[]) transferable.getData();
      if (data != null && data.length == 1) {
        try {
          Object xferdata = data[0];
          // Defaults to empty so that objects which are not Typed pass the EVENT check.
          String type = "";
          if ((xferdata instanceof Typed)) {
            type = ( (Typed) xferdata).getType();
          }
          if (!type.equals("EVENT") && !TreeAdapter.isDummyNode(xferdata) &&
              !TreeAdapter.isErrorNode(xferdata) && !TreeAdapter.isMoreNode(xferdata)) {

            draggable = true;
          }
        }
        catch (Exception e) {
          draggable = false;
          if (function.isTracing(classOf.Error))
            function.print(e, true);
        }
      }
    }

    return function.exitFunction(draggable);
  }

  private static int DRAG_ENTER = 0;
  private static int DRAG_OVER = 1;


  private static final String IBMCopyright = FW_Globals.IBMCopyright;

  static {
    unit = new candle.kjr.trace.Unit("EventConsoleAdapterDnDHelper", "candle.fw.pres.adapters", "1.2");
  }
}
