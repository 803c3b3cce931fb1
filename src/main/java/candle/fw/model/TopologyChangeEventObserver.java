package candle.fw.model;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

/**
 * Observes topology change events and passes the rows whose entity id and type match the
 * observer's selector to its event handler.
 */
public class TopologyChangeEventObserver extends EventObserver
{
  public static final String IBMCopyright =
  FW_Globals.IBMCopyright ;

  /**
   * Column positions of the data in a topology change event row.
   */
  public interface TopologyChangeEventMap {
    public static final int ENTITYID         = 0;
    public static final int ENTITYTYPE       = 1;
    public static final int NODEID           = 2;
    public static final int NODETYPE         = 3;
    public static final int PARENTID         = 4;
    public static final int PARENTTYPE       = 5;
    public static final int ACTION           = 6;
  }
  

  static Unit unit=null;
  static
  {
      unit = new Unit("TopologyChangeEventObserver",
                      "candle.fw.model",
                      "1.7");
  }

  /**
   * Constructor for the TopologyChangeEventObserver object
   */
  public TopologyChangeEventObserver() {
    super();
  }

  /**
   * Constructor for the TopologyChangeEventObserver object
   *
   * @param  eventHandler  Event Handler for this event
   */
  public TopologyChangeEventObserver(EventHandler eventHandler)
  {
    this(eventHandler, true);
  }
  
  /**
   * Constructor for the TopologyChangeEventObserver object
   *
   * @param  eventHandler  Event Handler for this event
   * @param  subscription  passed on to EventObserver
   */
  public TopologyChangeEventObserver(
    EventHandler eventHandler, boolean subscription)
  {
    super(eventHandler, subscription);
  }
  
  /**
   * interrogate the event and the observer and decide if the observer needs to
   * actually process the event. Try to filter out obviously undesired events.
   * Note that this function is used to decide if we should add an event to an
   * event queue.  Actual matching of an event to an event handler is done
   * in dispatchEvents(PBasedTable).
   *
   * @param events table containing data for the Topology Change.
   * @return       true if the event has passed initial validation and
   *               should be added to the queue. This does not
   *               necessarily mean that the event will be dispatched
   */
  public boolean willProcess(PBasedTable events) {
    // Stays null unless a queued event is cancelled by a branch-removed event. Its only use is as
    // a flag for whether the new event is dropped.
    PBasedTable return_events = null;
    final Function f = unit.entry(entryOf.Public,
          "willProcess(PBasedTable)");
    boolean return_flag = false;
    Sequence row = null;
    int result_code=0;
    String entityid = null;
    String entitytype = null;
    MappedEvent itsMappedEvent;
    PBased selector;

    itsMappedEvent = (MappedEvent) 
      events.getProperty("-1025");

    // do some initial sanity checking to see if we should bother to continue
    if (itsMappedEvent == null) {
      // exit if no MappedEvent Object
      return f.exitFunction(return_flag); 
    }
    
    // check to make sure the mappedEvent is the right type
    if (!itsMappedEvent.type.equals("TOPOCHANGEEVENT")) {
      return f.exitFunction(return_flag); // exit if not topochangeevent 
    } 
   
    // only the first row is inspected
    row = events.getRow(0);
    
    // Do a sanity check
    result_code = ((Number)row.at(TopologyChangeEventMap.ACTION)).intValue();
    // An action code of 0 means no action is set, so the event is rejected before any selector
    // check.
    if (result_code == 0) {
      return f.exitFunction(return_flag); // exit if no action specified
    }

    entityid = (String) row.at(TopologyChangeEventMap.ENTITYID);
    entitytype = (String) row.at(TopologyChangeEventMap.ENTITYTYPE);

    // The selector must exist, and the row must carry a non-empty entity id and type. If either
    // check fails, the event is rejected and return_flag stays false.
    selector = (PBased)observerDef.getProperty("-2000");
    if(selector != null &&
       entityid != null && entityid.length() > 0 &&
       entitytype != null && entitytype.length() > 0) {
      String selectortypeid = (String)selector.
            getProperty("-2002","");
      String selectorentity = (String)selector.
            getProperty("-2003", "");
      // An absent selector property defaults to the empty string. Since the row values were
      // already checked to be non-empty, a selector without these properties never matches.
      if(entityid.equals(selectorentity) &&
         selectortypeid.equals(entitytype)) {
        // Selector matches, so process this event
        if (result_code == 2 && 
          getQueueDepth() > 0) {
          // A queued branch-added event with the same node and parent
          // cancels this branch-removed event: the queued event is removed
          // and this event is dropped.
          return_events = matchAndRemoveQueuedEvents(row);
        } // if

        // If a queued branch-added event was found and removed, the pair cancels out and this
        // event is not queued. The handler is consulted only when nothing was cancelled.
        if (return_events == null) {
          return_flag = eventHandler.willProcess(events); 
        }
        else { 
          return_flag = false;
        } // else
      }  // if
    } // if
    // Only row 0 was inspected, so later rows in the same table never affect whether the table is
    // queued.
    return f.exitFunction(return_flag);
  } // willProcess
  
  /**
   * Dispatch events from the Table to the appropriate event handler(s).
   * Each event (row) in the table represents a change in a topology 
   * that the user is interested in monitoring.
   * It is implied that each event (row) is to processed by only
   * one event handler (In other words if the user overloads the eventHandler
   * method for a certain event which also happens to match another eventHandler
   * method which also needs to process that event, it is the user's
   * responsibility to call that second eventHandler method if the user
   * so desires).
   *
   * @param events  table containing data for the Topology Change
   *                representing one or more events for the handler
   */
  public void dispatchEvents(PBasedTable events) {
    final Function f = unit.entry(entryOf.Public,
          "dispatchEvents(PBasedTable)");
    // Unlike willProcess, which looks only at row 0, this method walks every row and dispatches
    // each matching row as its own event.
    Sequence row = null;
    MappedEvent itsMappedEvent;
    if(f.isTracing(classOf.Detail))
    {
      itsMappedEvent = (MappedEvent) 
        events.getProperty("-1025");
      f.print("Mapped Event being processed: ");
      // This line assumes the mapped event property is present. When detail tracing is on and the
      // property is absent, the call on the null reference throws.
      f.print(itsMappedEvent.toString());
    } // if

    String entityid = null;
    String entitytype = null;
    PBased selector;
    for(int i = 0; i < events.size(); i++)
    {
      row = events.getRow(i);
      int result_code = ((Number) row.at(
        TopologyChangeEventMap.ACTION)).intValue();
      // Rows with action 0 are skipped without any tracing.
      if (result_code == 0)
        continue; 

      entityid = (String) row.at(TopologyChangeEventMap.ENTITYID);
      entitytype = (String) row.at(TopologyChangeEventMap.ENTITYTYPE);
      // The selector is looked up again for each row, so a change to observerDef during the loop
      // applies to the rows that follow.
      selector = (PBased)observerDef.getProperty("-2000");
      if(selector != null &&
         entityid != null && entityid.length() > 0 &&
         entitytype != null && entitytype.length() > 0) {
        String selectortypeid = (String)selector.
              getProperty("-2002","");
        String selectorentity = (String)selector.
              getProperty("-2003", "");
        if(entityid.equals(selectorentity) &&
           selectortypeid.equals(entitytype)) {
          // Selector matches, so process this event
          TopologyChangeEvent e =
            new TopologyChangeEvent();

          e.action = ((Number) row.at(
            TopologyChangeEventMap.ACTION)).intValue();
          e.entityId = entityid;
          e.entityType = entitytype;
          e.nodeId = (String) row.at(TopologyChangeEventMap.NODEID);
          e.nodeType = (String) row.at(TopologyChangeEventMap.NODETYPE);
          e.parentId = (String) row.at(TopologyChangeEventMap.PARENTID);
          e.parentType = (String) row.at(TopologyChangeEventMap.PARENTTYPE);
        
          if(f.isTracing(classOf.Detail))
          {
            f.print("Topology Event to be Dispatched:");
            f.print(e.toString());
          }

          // This is how the event dispatch is done
          try {
            eventHandler.processEvent(e);
          } catch (Exception se) {
            if(f.isTracing(classOf.Error))
            {
                String errstr = "TopologyChange Event Handler: " + 
                  eventHandler.getClass().getName() + 
                  ", Exception caught: " + se;         
                f.print(errstr);
                f.print("...Event Dispatching to continue");
            } // if
          } // try
        } // if
        else if(f.isTracing(classOf.Detail)) {
          f.print("TopologyChange Event received not for this context, "+
              "ignored: ");
          f.print("Entity ID: " + entityid + ", Entity type: " + entitytype);
        }
      } // if
    } // for
    // An exception thrown outside the try block, such as a bad cast on a row column, leaves the
    // method before this exit trace is written.
    f.exit();
  } // dispatchEvents


  /**
   * Searches the queue for the first branch-added event (action 1) whose node id and type and
   * parent id and type equal those of newevent. If one is found, it is removed from the queue and
   * returned; otherwise null is returned. Entity id and type are not compared.
   */
  private PBasedTable matchAndRemoveQueuedEvents(Sequence newevent) {
    final Function f = unit.entry(entryOf.Private,
          "matchAndRemoveQueuedEvents(Sequence)");
    Sequence row = null;
    PBasedTable return_events = null;
    PBasedTable queued_event;
    Array events = getQueuedEvents();

    if(events != null && events.size() > 0) {
      for (int i=0; i < events.size(); i++) {
        queued_event = (PBasedTable)events.at(i);
        // Queued tables with no rows are skipped. Only the first row of each queued table is
        // compared.
        if(queued_event != null && queued_event.getRowCount() > 0) {
          row = queued_event.getRow(0);
          int result_code = ((Number) row.at(TopologyChangeEventMap.ACTION))
                            .intValue();
          // 1: branch added
          if (result_code == 1 && 
            row.at(TopologyChangeEventMap.NODEID).
            equals( newevent.at(TopologyChangeEventMap.NODEID)) &&
            row.at(TopologyChangeEventMap.NODETYPE).
            equals (newevent.at(TopologyChangeEventMap.NODETYPE)) &&
            row.at(TopologyChangeEventMap.PARENTID).
            equals(newevent.at(TopologyChangeEventMap.PARENTID)) &&
            row.at(TopologyChangeEventMap.PARENTTYPE).
            equals (newevent.at(TopologyChangeEventMap.PARENTTYPE))) {
            // Removal happens during an index loop. This is safe only because the loop breaks
            // right after it, so no later index is read.
            removeQueuedEvent(i);
            return_events = queued_event;
            if(f.isTracing(classOf.Detail))
            {
              f.print("Queue Optimization is removing the "+
              "following BRANCH_ADDED event from event queue:");
              f.print("Entity ID:    " + row.at(TopologyChangeEventMap.ENTITYID));
              f.print("Entity TYPE:  " + row.at(TopologyChangeEventMap.ENTITYTYPE));
              f.print("Node ID:      " + row.at(TopologyChangeEventMap.NODEID));
              f.print("Node TYPE:    " + row.at(TopologyChangeEventMap.NODETYPE));
              f.print("Parent ID:    " + row.at(TopologyChangeEventMap.PARENTID)); 
              f.print("Parent TYPE:  " + row.at(TopologyChangeEventMap.PARENTTYPE));
            } // if  
            break;
          } // if
        } // if
      } // for
    } // if
    return (PBasedTable)f.exitFunction(return_events);
  }
}
