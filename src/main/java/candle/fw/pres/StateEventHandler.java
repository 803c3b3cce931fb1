package candle.fw.pres;

import candle.fw.model.AbstractEvent;
import candle.fw.model.EventHandler;
import candle.fw.model.MappedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.StateEvent;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

/**
 * EventHandler implementation that processes State events.
 * <p>
 * For every received StateEvent, a PBasedModel is built from the event's objectId and
 * objectType, and the event's state data is saved through the Context set with
 * {@link #setContext(Object)}.
 * Events of other types are ignored.
 *
 * @see Context
 */
public class StateEventHandler
	implements EventHandler
{
	/** A trace unit for debugging this class. */
	static Unit unit;

	/** Number identifying this handler instance. */
	public transient int handlerID;
	/**
	 * Counter shared by all instances and incremented without synchronization; IDs start at 1 and
	 * are unique only when handlers are created on one thread.
	 */
	static private int handlerIDCounter = 0;
	
	// -----------------------------------------------------------------------
	// PUBLIC methods:
	// -----------------------------------------------------------------------

	/**
	 * This method allows an application to probe the EventHandler with a PBasedTable
	 * and return a boolean indication of whether the EventHandler will process 
	 * events from the PBasedTable.
	 * @param table the PBasedTable that events may be received from. 
	 * @return true always.
	 */
	public boolean willProcess(PBasedTable table)
	{
		Function f = unit.entry(entryOf.Public,"willProcess(PBasedTable)");
		boolean willProcess = true;
		// Every table is accepted; filtering happens in processEvent by event type.
		return f.exitFunction(willProcess);
	}

	/**
	 * Notification about the table Event Queue. The actual queue "depth" is passed in;
	 * it is only traced, no action is taken.
	 */

	public void eventQueueUpdated(int inputBufferDepth)
	{
		Function f = unit.entry(entryOf.Public,"eventQueueUpdated()");
		if (f.isTracing(classOf.Detail))
		{
			f.print("Input QueueDepth: " + inputBufferDepth + "  No action implemented");
		}
		f.exit();
	}

	/**
	 * Saves a reference to a Context object which is passed into the method as a
	 * "generic" Object. The saved Context is used to store the state data of
	 * processed events.
	 *
	 * @throws IllegalArgumentException if the object is null or not a Context
	 */

	public void setContext(Object context)
	{
		Function f = unit.entry(entryOf.Public,"setContext()");
		if (context == null)
		{
			throw new IllegalArgumentException("Input Context is null");
		}
		if (!(context instanceof Context))
		{
			throw new IllegalArgumentException("Input Object is not Context: " + context.getClass().getName());
		}
		// The context is kept only after both checks pass, so a rejected argument leaves any
		// earlier context in place.
		myContext = (Context) context;
		if (f.isTracing(classOf.Detail))
		{
			f.print("Input Context is " + context.getClass().getName() + "  " + myContext.instanceID);
		}
		f.exit();
	}

	/**
	 * Processes "State" event data. A null event or an event that is not a
	 * <i>model.StateEvent</i> is ignored.
	 */

	public void processEvent(candle.fw.model.AbstractEvent event)
	{
		Function f = unit.entry(entryOf.Public,"processEvent(StateEvent)");

		if (event == null)
		{
			if (f.isTracing(classOf.Detail))
			{
				f.print("StateEventHandler " + handlerID + " is null. Ignored");
			}
		}
		else if (event instanceof candle.fw.model.StateEvent)
		{
			StateEvent locator = (StateEvent)event;
			if (f.isTracing(classOf.Detail))
			{			
				f.print("StateEventHandler " + handlerID + " State Event received: ");
				f.print("    --> Object Seqno:   " + locator.objectSeqno);
				f.print("    --> Object ID:      " + locator.objectId);
				f.print("    --> Object UUID:    " + locator.eventInfo.uuid);
				f.print("    --> Object Type:    " + locator.objectType);
				f.print("    --> Object Name:    " + locator.objectName);
				f.print("    --> State Name:     " + locator.stateName);
				f.print("    --> Severity:       " + locator.severity);
				f.print("    --> Operation:      " + locator.operation);
				f.print("    --> Acknowledged:   " + locator.acknowledged);
				f.print("    --> State Ack'd:    " + locator.stateAcknowledged);
				f.print("    --> Object State:   " + locator.objectSeverity);
			}
			//Construct transient PBasedModel object which requires objectId and objectType
			PBasedModel model = new PBasedModel(locator.objectId,locator.objectType);

			if (f.isTracing(classOf.Detail))
			{
				f.print("StateEventHandler " + this.handlerID + " Locator hash value: " + Integer.toHexString(this.hashCode()) );
			}
			MappedEvent eventInfo = locator.eventInfo;
			int			severity = locator.severity;
			int			operation = locator.operation;
			int			objectSev = locator.objectSeverity;
			int			stateAck = locator.stateAcknowledged;
			int			seqno = locator.objectSeqno;

			// Requires setContext to have been called first; otherwise myContext is null and this
			// throws NullPointerException. The enable flag is not consulted here, so events are
			// processed even while disabled.
			myContext.setModelObjectState(model,eventInfo,seqno,severity,operation,objectSev,stateAck);
		}
		f.exit();
	}

	/**
	 * This method will turn the event processing on and off depending on whether the
	 * <I>enable</I> flag is set to <class>true</class> or <class>false</class>.
	 * The default value is true.
	 *
	 * @param enable a boolean indicating whether or not the event 
	 * is enabled.   
	 */
        
	public void enableEventProcessing(boolean enable)
	{
		Function f = unit.entry(entryOf.Public,"enableEventProcessing()");
		if (f.isTracing(classOf.Detail))
		{
			// The trace prints only on a real change; setting the same value again is silent.
			if (enablehandler == true && enable != true)
			{
				f.print("EventHandling changing state from Enabled to Disabled for StateEventHandler " + handlerID );
			}
			else if (enablehandler != true && enable == true)
			{
				f.print("EventHandling changing state from Disabled to Enabled for StateEventHandler " + handlerID );
			}
		}
		this.enablehandler = enable;
		f.exit();
	}

	/**
	 * This method returns a boolean value determining if event handling has been
	 * enabled of disabled for the event handler. A <class>true</class> value
	 * indicates that event processing is enabled.
	 */

	public boolean eventProcessingEnabled()
	{
		Function f = unit.entry(entryOf.Public,"eventProcessingEnabled()");
		if (f.isTracing(classOf.Detail))
		{
			if (enablehandler)
			{
				f.print("EventHandling is enabled for StateEventHandler " + handlerID  );
			}
			else
			{
				f.print("EventHandling is disabled for StateEventHandler " + handlerID );
			}
		}
		return f.exitFunction(enablehandler);
	}

	// -----------------------------------------------------------------
	// PRIVATE fields:
	// -----------------------------------------------------------------

	private transient boolean enablehandler = true;

	/**
	 * Create an StateEventHandler object (constructor), assigning it the next handler ID.
	 */
	public StateEventHandler()
	{
		Function f = unit.entry(entryOf.Public,"StateEventHandler()");
		// Pre-increment, so the first handler has ID 1.
		handlerID = ++StateEventHandler.handlerIDCounter;
		if (f.isTracing(classOf.Detail))
		{
			f.print("Constructing StateEventHandler " + handlerID  );
		}
		f.exit();
	}

	//   Context Fields
	private transient candle.fw.pres.Context myContext;

	static
	{
		unit = new Unit("StateEventHandler", "candle.fw.pres", "1.5");
	}
}
