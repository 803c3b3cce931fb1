package candle.fw.pres.adapters.topo.reuse;

import candle.fw.FW_Globals;
import candle.fw.model.EventHandler;
import candle.fw.model.EventObserver;
import candle.fw.model.PBasedTable;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.ibm.ps.reuse.ras.RuRasUtil;

/**
 * EventObserver for Topology. This class is used to associate the EventHandler with 
 * the topology events. The manner in which the TopologyEventObserver is used is to 
 * specify the class name of this observer as the observer class property of an
 * EventRequest PBased definition (PropertySet). When the event request is instantiated 
 * and executed an instance of TopologyEventObserver is created with an instance of 
 * EventHandler that is instantiated from the specified handler class name.
 * <p>
 * 
 * @see candle.fw.model.EventObserver
 */
public class TopologyEventObserver extends EventObserver
{
	private static final String IBMCopyright = FW_Globals.IBMCopyright;

    /* Trace Support */
	static Unit unit = null;
	static
	{
		unit = new Unit(RuRasUtil.classOf(TopologyEventObserver.class), RuRasUtil.packageOf(TopologyEventObserver.class), "1.1");
	}
    
    /**
     * Default constructor.
     */
    public TopologyEventObserver()
    {
    }
    
    /**
     * Construct an event observer that uses the specified handler for processing topology events.
     * This method forwards the handler to the superclass and establishes the
     * association between the event handler and this observer.  In addition, the
     * events will be accumulated by default.
     * <p>
     * @param eventHandler Event-handling object to associate to this event 
     * observer for processing the events occuring on a target server.
     */
    public TopologyEventObserver(EventHandler eventHandler)
    {
        // The single-argument form always accumulates, matching the processor's default.
        this(eventHandler, true);
    }
    
    /**
     * Construct an event observer that uses the specified handler for processing topology events.
     * This method forwards the handler to the superclass and establishes the
     * association between the event handler and this observer.  
     * <p>
     * @param eventHandler Event-handling object to associate to this event 
     * observer for processing the events occuring on a target server.
     * <p>
     * @param accumulateEvents Flag indicating whether or not to queue events.
     */
    public TopologyEventObserver(EventHandler eventHandler, boolean accumulateEvents)
    {
        super(eventHandler, accumulateEvents);
    }
    
    /**
     * Forwards the willProcess request to the eventHandler to allow access via the EventChannelProcessor.
     */
    public boolean willProcess(PBasedTable message)
    {
		Function f = unit.entry(entryOf.Public, "willProcess(PBasedTable)");
	    
		// This relies on eventHandler having been set; with the default constructor it stays null
		// until setHandler is called.
		boolean result = this.eventHandler.willProcess(message);
		
		f.exitFunction(result);
		return result;
    }
    
    /**
     * Dispatches the events to the event handler for processing. 
     */
    public void dispatchEvents(PBasedTable eventData)
    {
		Function f = unit.entry(entryOf.Public, "dispatchEvents(PBasedTable)");
		
		// The instanceof test always holds for a non-null argument, and a row count is never
		// negative, so any non-null table is dispatched, including an empty one.
		if (eventData != null && eventData instanceof PBasedTable && eventData.getRowCount() >= 0)
		{
		    /* Instantiate a TopologyEvent for passing the PBasedTable to the handler */
		    TopologyEvent   topoEvent = new TopologyEvent();
		    // The table is passed by reference and is not copied, so the handler sees the same
		    // object the caller gave.
		    topoEvent.eventData = eventData;
		    
		    /* Invoke the topology event handler */
		    this.eventHandler.processEvent(topoEvent);
		}
        
		f.exit();
    }

}
