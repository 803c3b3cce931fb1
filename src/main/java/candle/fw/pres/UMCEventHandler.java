package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.AbstractEvent;
import candle.fw.model.EventHandler;
import candle.fw.model.PBasedTable;
import candle.fw.model.UMCEvent;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

/**
 This class represents a Event Handler for Universal Message Console
 Events that are received across the EventFeed. Each processed event's
 data is set as the Model of the handler's Context.
 @see EventHandler
 */
public class UMCEventHandler implements EventHandler {
	private static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = null;
	static
	{
		unit = new Unit("UMCEventHandler", "candle.fw.pres", "1.3");
		handlerIDCounter = 0;
	}
	/**
	 * Processing starts enabled, so events can reach the context before startEventFeed runs.
	 */
	private transient boolean enablehandler = true;				// By default the handler will process

	/**
	 * Handler IDs are used only in trace output.
	 */
	public transient int handlerID;				// each Handler will have a unique ID assigned to it
	private static int handlerIDCounter;
	private transient Context myContext;

	/**
    Constructor. Assigns a unique handler ID.
	*/
	public UMCEventHandler() {
		super();
		Function function = unit.entry(entryOf.Public,"UMCEventHandler()");
		// The counter is static and unsynchronized, so concurrent construction could assign
		// duplicate IDs. This is 1 for the first handler.
		handlerID = ++handlerIDCounter;
		if (function.isTracing(classOf.Detail)) function.print("Constructing UMCEventHandler " + handlerID);
		function.exit();
	}

	/**
	This method is called whenever an new event is received where
	EventObserver is being used to accumulate events internally.
	Until an event is removed, this field represents the current
	size of EventQueue. Generally this method does not need to be used
	and uses the default Implemention.
	@param eventQueueDepth Current depth
	*/
	public void eventQueueUpdated(int eventQueueDepth) {
		Function function = unit.entry(entryOf.Public,"eventQueueUpdated()");
		if (function.isTracing(classOf.Detail)) function.print("New EventQueue depth: " + eventQueueDepth);
		//Default Implementation. Can be overriden.
		function.exit();
	}


	/**
	Sets the Handler's Context. A non-null UMCContext must be given,
	else an IllegalArgumentException is thrown. Since the action of the
	handler is to affect the Context so that new data can drive particular
	displays, the Handler must have a Context to work with.
	@param context Handler's Context
	@see Context
	*/
	public void setContext(Object context) {
		Function function = unit.entry(entryOf.Public,"setContext()");
		// A null context is rejected rather than stored, so processEvent never has to deal with a
		// null context set through this method.
		if (context == null) {
			if (function.isTracing(classOf.Detail)) function.print("Input object is null");
			throw new IllegalArgumentException("Null object passed");
		}
		else if (context instanceof UMCContext) {
			// Only UMCContext instances are accepted, because processEvent feeds them UMC table
			// data through setModel.
			myContext = (Context) context;
			if (function.isTracing(classOf.Detail)) function.print("EventHandler Context set to " + context.getClass().getName() + " " + myContext.instanceID);
		}
		else throw new IllegalArgumentException("Invalid object passed: " + context.getClass().getName());

		function.exit();
	}


	/**
	Handler's implementation to how to process a event.
	@param event Event to process
	@see AbstractEvent
	*/
	public void processEvent(AbstractEvent event)	{
		Function function = unit.entry(entryOf.Public,"processEvent(SitEvent)");
		if (eventProcessingEnabled())
		{
			// The cast assumes every event delivered here is a UMCEvent; any other event type
			// fails with ClassCastException.
			PBasedTable table = ((UMCEvent)event).eventData;
			// myContext is null if setContext was never called or cleanup ran, and in that case the
			// event is dropped.
			Context context = myContext;
			if (context != null) context.setModel(table);
		}
		else {
			if (function.isTracing(classOf.Detail)) function.print("Eventhandling disabled. Will not process event");
		}
		function.exit();
	}

	/**
	Method provides external Object whether the handler will process
	the current event or not. It is essentially a query function and
	does not affect processing abilty of the handler. This implementation
	always answers true.
	@param event Event being queried against
	@return If <b>true</b>, the processEvent() method will be called.
	@see AbstractEvent
	*/
	public boolean willProcess(PBasedTable event) {
		// The method always answers true regardless of the table, so filtering happens only
		// through enableEventProcessing.
		return unit.entry(entryOf.Public,"willProcess(PBasedTable)").exitFunction(true);
	}

	/**
	Default Implementation. Can be overriden. Provides ability to enable or disable
	processing of event in case other external Objects might want to manipulate this.
	@see #eventProcessingEnabled
	@param enableThisHandler Flag indicating desire to enable
	*/
	public void enableEventProcessing(boolean enableThisHandler) {
		Function function = unit.entry(entryOf.Public,"enableEventProcessing(enableEventProcessing)");
		if (function.isTracing(classOf.Detail)) {
			if (enablehandler) {
				if (!enableThisHandler) function.print("EventHandling changing state from Enabled to Disabled for UMCEventHandler " + this.handlerID);
			}
			else {
				if (enableThisHandler) function.print("EventHandling changing state from Disabled to Enabled for UMCEventHandler " + this.handlerID);
			}
		}
		// The flag is a plain field, so a change made on one thread may not be seen by the event
		// thread right away.
		this.enablehandler = enableThisHandler;
		function.exit();
	}
	/**
	Indicates if event processing is enabled or not. It gets
	consulted internally by the processEvent() method before
	processing the current event.
	@see #processEvent
	@see AbstractEvent
	@return Boolean flag indicating whether the handler will process events or not.
	*/
	public boolean eventProcessingEnabled() {
		Function function = unit.entry(entryOf.Public,"eventProcessingEnabled()");
		if (function.isTracing(classOf.Detail)) {
			if(enablehandler) function.print("EventHandling is enabled for UMCEventHandler " + this.handlerID);
			else function.print("EventHandling is disabled for UMCEventHandler " + this.handlerID);
		}
		return function.exitFunction(enablehandler);
	}
	public void cleanup() {
		Function function = unit.entry(entryOf.Public,"cleanup()");
		// After cleanup, processEvent drops events until setContext is called again. Disable processing
		// first if events may still arrive.
		myContext = null;
		function.exit();
	}

}
