package candle.fw.model;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

/**
 * Common Event Observer.
 *<p>Special purpose EventObserver which is used to dispatch CEV
 *(Common Event Viewer) events
 */
public class CommonEventObserver extends EventObserver
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;


	/**
	 * Constructor for CommonEventObserver.
	 */
	public CommonEventObserver()
	{
	  super();
	  Function ending = unit.entry(entryOf.Public, "CommonEventObserver()");
	  ending.exit();
	}

	/**
	 * Constructor for EventObserver
	 * @param handler EventHandler to which events must be redirected
	 */
	public CommonEventObserver(EventHandler handler)
	{
	  super(handler);
	  Function ending = unit.entry(entryOf.Public, "CommonEventObserver(EventHandler)");
	  ending.exit();
	}

	/**
	 * Constructor for EventObserver
	 * @param handler EventHandler to which events must be redirected
	 * @param userModal boolean passed on to the EventObserver constructor
	 */
	public CommonEventObserver(EventHandler handler, boolean userModal)
	{
	  super(handler, userModal);
	  Function ending = unit.entry(entryOf.Public, "CommonEventObserver(EventHandler,boolean)");
	  ending.exit();
	}
    
    /**
     * Turns accumulation of CEV status events on or off.
     * While accumulating, CEV status events are queued. When accumulation stops,
     * the queued statuses are all dispatched to the handler, and cleared up.
     * @param acc	boolean set to true to tell Observer to queue status events
     */
    public void accumulateEvents(boolean acc)
    {
      Function ending = unit.entry(entryOf.Public,"accumulateEvents(boolean)");
      
      if (acc)
      {
          if (ending.isTracing(classOf.Detail))
          {
            ending.print("Connector status accumulation enabled");
          }
          // Each enable starts a fresh queue, so statuses still queued from a prior enable are
          // discarded.
          queuedStatuses = new Array();
      }
      else
      {
          if (ending.isTracing(classOf.Detail))
          {
            ending.print("Connector status accumulation disabled. Accumulated connector statuses will now be dispatched");
          }
          // Null means accumulation was never enabled or already flushed, so there is nothing to
          // dispatch.
          if (queuedStatuses != null)
          {
            // Dispatch.
            synchronized (this)
            {	
              for (int i = 0; i < queuedStatuses.size(); i++)
              {
                  // Each queued entry is the Array of tables from one CEV_STATUS event, passed on
                  // as one call.
                  Array status = (Array)queuedStatuses.at(i);
                  ((CommonEventHandlerInterface)getEventHandler()).processConnectorStatus(status);
              }
              queuedStatuses.clear();	  // don't need contents anymore.
              // Setting the queue to null is what makes later statuses go straight to the handler.
              queuedStatuses = null;
            }							  
          }
      }
      
      // The superclass is told after the flush, so queued statuses reach the handler before base
      // accumulation changes.
      super.accumulateEvents(acc);
      
      ending.exit();
    }


    /**
     * Overrides operationCompleted to handle CEV_STATUS events: they are
     * queued or passed to the handler directly. Other CEV events get their
     * extra data mapped to a table first.
     *
     * @param op
     */
    public void operationCompleted( Operation op )
    {
      Function ending = unit.entry(entryOf.Public, "operationCompleted(Operation)");
      PBasedRequest request = (PBasedRequest) op;
    //	only care about operations which return PBasedTables 
      if( "CEV".equals( request.getObjectType() ) && 
          request.getResult() instanceof PBasedTable )
      {
          MappedEvent me = (MappedEvent) ((PBasedTable) request.getResult()).getProperty( "-1025" );
          if ( me != null )
          {
            // Status events never reach super.operationCompleted; they are handled here and the
            // method returns early.
            if (me.type.equals("CEV_STATUS"))
            {
            // The extra object is an Array of PBasedTables
            // Queue the connector status only if there is an CEV event
            // handler.
                if ((getEventHandler()) instanceof CommonEventHandlerInterface)
                {
                  Array statuses = (Array)me.extra;
                  if (queuedStatuses != null)
                  {
                  queuedStatuses.add(statuses);
                  if (ending.isTracing(classOf.Detail))
                  {
                    ending.print("Queued connector status = " + statuses + ".");
                  }
                  }
                  else
                  {
                  ((CommonEventHandlerInterface)getEventHandler()).processConnectorStatus(statuses);
                  }
                }
                // done!	
                return;
            } 
            // Other CEV events have their extra data replaced by a table before the base class
            // handles the request.
            request.setResult(me.mapExtraToTable());
          }
      }
      super.operationCompleted(op);
      ending.exit();
    }

    /**
     * Overrides dispatchEvents method to call willProcess.
     * @param pbt the PBasedTable event to dispatch to the handler
       */
    public void dispatchEvents(PBasedTable pbt)
    {
        Function ending = unit.entry(entryOf.Public,"dispatchEvents(PBasedTable)");
        SitEvent sitEvent = new SitEvent();
        sitEvent.eventData = pbt;
        // Events are dropped when there is no handler, even though willProcess accepts every
        // non-null table.
        if(willProcess(pbt) && getEventHandler() != null)
            getEventHandler().processEvent(sitEvent);
        ending.exit();
    }

    /**
     * Overrides inherited method to accept every non-null table.
     * @return boolean true if pbt is not null
     */
    public boolean willProcess(PBasedTable pbt)
    {
        Function ending = unit.entry(entryOf.Public,"willProcess(PBasedTable)");
        return ending.exitFunction(pbt != null);
    }


  // connector statuses queued while accumulating
  protected Array	queuedStatuses;
  
  static Unit unit = null;

    static
    {
        unit = new Unit( "CommonEventObserver", "candle.fw.model", "1.5" );
    }
}
