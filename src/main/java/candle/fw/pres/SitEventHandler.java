package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.AbstractEvent;
import candle.fw.model.EventHandler;
import candle.fw.model.PBasedTable;
import candle.fw.model.SitEvent;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

/**
This class listens for EventRequests, processes them, and updates its Context with the processed
event. 
*/
public class SitEventHandler implements EventHandler
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
	
	static Unit unit = null;

	static {
		unit = new Unit("SitEventHandler", "candle.fw.pres", "1.5");
	}
	
	/**
	Public constructor. Increments handlerIDCounter.
	*/
	public SitEventHandler()
	{
		Function f = unit.entry(entryOf.Public, "SitEventHandler()");

		// IDs come from a static counter without synchronization. The first handler gets 1.
		handlerID = ++handlerIDCounter;
		if (f.isTracing(classOf.Detail)) 
			f.print("Constructing SitEventHandler "+handlerID);
		
		f.exit();
	}

	/**
	Event does nothing in EventHandler, but can be overriden.
	@param pb	Number of events still in EventQueue
	*/
	public void eventQueueUpdated(int pb)
	{
		Function f = unit.entry(entryOf.Public, "eventQueueUpdated()");
		
		if (f.isTracing(classOf.Detail)) 
			f.print("New EventQueue depth: "+pb);
		
		f.exit();				
	}
	

	/**
	Sets the Context associated with this EventHandler. Must be of instance 
	PushKeyedContext or SitEventContext.
	@param pb	Context object to be associated with this EventHandler
	*/
	public void setContext(Object pb)
	{
		Function f = unit.entry(entryOf.Public, "setContext()");

		if (pb == null) 
		{
			if (f.isTracing(classOf.Detail))
				f.print("Input object is null");

			throw new IllegalArgumentException("Null object passed");
		}				
		
		// Only these two context types are accepted. Anything else is rejected before the context
		// is stored.
		if (!(pb instanceof PushKeyedContext) && !(pb instanceof SitEventContext)) 
			throw new IllegalArgumentException("Invalid object passed: "+pb.getClass().getName());

		
		myContext = (Context) pb;

		if (f.isTracing(classOf.Detail))
			f.print("EventHandler Context set to "+pb.getClass().getName()+" "+myContext.instanceID);
										
		f.exit();		
	}

	/** 
	Event that is called by Observer whenever a processEvent request happens.
	Processes a situation event. Extracts the results from the event and
	sets it as the model on the EventHandler's Context
	
	@param pb		Event to process
	*/		
	public void processEvent(AbstractEvent pb)
	{
		Function f = unit.entry(entryOf.Public, "processEvent(SitEvent)");

		// When disabled, the event is dropped, not queued, so it is lost.
		if (eventProcessingEnabled())
		{			
			// The cast assumes every event delivered here is a SitEvent. It also assumes
			// setContext has been called, or myContext is null.
			PBasedTable ptx = ((SitEvent) pb).eventData;

			if (f.isTracing(classOf.Detail))
				ptx.dumpModel("SitEvent model to be processed");
			
			// Each event's table goes into the context's setModel, which merges it into the
			// rolling cache and replaces the displayed model.
			myContext.setModel(ptx); 
		}
		else 
		{
			if (f.isTracing(classOf.Detail))
				f.print("Eventhandling disabled. Will not process event");
		}
		
		f.exit();				
	}
	
	/** 
	Decides if the model given is one that should be processed by 
	this event handler
	@return	decision on whether to process this model or not
	@param pm	PBasedModel to check
	*/
	public boolean willProcess(PBasedTable pm) 
	{
		Function f = unit.entry(entryOf.Public, "willProcess(PBasedTable)");
		// Every table is accepted, whatever its content.
		boolean pro = true;
		
		return f.exitFunction(pro);			
	}

	/**
	Sets enableEventProcessing
	@param canProcess	flag that allows this EventHandler to become enabled to process or not
	*/
	public void enableEventProcessing(boolean canProcess)
	{
		Function f = unit.entry(entryOf.Public, "enableEventProcessing(enableEventProcessing)");

		if (f.isTracing(classOf.Detail)) {			
			if (enablehandler) {
				if (canProcess == false)
					f.print("EventHandling changing state from Enabled to Disabled for SitEventHandler "+handlerID);
			} 
			else {
				if (canProcess == true)
					f.print("EventHandling changing state from Disabled to Enabled for SitEventHandler "+handlerID);
			}
		}

		// The flag is set without synchronization, and processEvent reads it on each event.
		enablehandler = canProcess;
		
		f.exit();				
	}
	
	/**
	Returns whether this EventHandler is allowed to process events.
	True if enableEventProcessing was called with a true value. Else false.
	@return	a true value if allowed to process events.
	*/
	public boolean eventProcessingEnabled()
	{
		Function f = unit.entry(entryOf.Public, "eventProcessingEnabled()");
		
		if (f.isTracing(classOf.Detail)) 
		{
			if (enablehandler) 
				f.print("EventHandling is enabled for SitEventHandler "+handlerID);
			else 
				f.print("EventHandling is disabled for SitEventHandler "+handlerID);				
		}
		return f.exitFunction(enablehandler);			

	}

	/** 
	Clean up object references.
	*/		
	public void cleanup()
	{					
		Function f = unit.entry(entryOf.Public, "cleanup()");
		// After this, processEvent would fail on the null context if processing is still enabled.
		myContext = null;
		
		f.exit();					
	}


	
	/*! \var	myContext
	\brief	Context that this EventHandler is associated to
	*/
	private transient Context myContext;
	
	/*! \var	enablehandler
	\brief	If true then this handler is enabled to process events
	*/	
	private transient boolean enablehandler = true;
	
	public transient int handlerID;
	private static int handlerIDCounter = 0;
}
