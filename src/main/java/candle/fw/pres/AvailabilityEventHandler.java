package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.AbstractEvent;
import candle.fw.model.AvailabilityEvent;
import candle.fw.model.EventHandler;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

/**
 * This class can be registered as an EventHandler for AvailabilityEvents.
 * When so registered it passes each AvailabilityEvent on to its Context,
 * indicating if the object has become available or unavailable.
 */
public class AvailabilityEventHandler
    implements EventHandler
{

    /** Standard IBM Copyright. */
    private static final String IBMCopyright = FW_Globals.IBMCopyright;

    /** Standard Debug Unit for KJR Trace. */
    static Unit unit = null;

    static
    {
        unit = new Unit("AvailabilityEventHandler", "candle.fw.pres", "1.6");
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Private data
    //
    ///////////////////////////////////////////////////////////////////////////

    /** The Context set in setContext(). */
    private transient Context myContext;

    /** Uniquely identifies an instance of this class. */
    public transient int handlerID;

    /** Identifies the next instance id of the class. */
    private static int handlerIDCounter = 0;

    /**
     * Basic empty constructor for the class.
     */
    public
    AvailabilityEventHandler()
    {

        // Obaine a Function
        Function function = unit.entry(entryOf.Public,
                                       "AvailabilityEventHandler()");

        // Increment the id Counter and set the ID of this handler
        handlerID = ++handlerIDCounter;

        // The id is built into the trace message only when detail tracing is on.
        if (function.isTracing(classOf.Detail))
        {
            function.print("Constructing AvailabilityEventHandler " + handlerID);
        }

        // Exit the function
        function.exit();

    }

    /**
     * Notification from the event queue that the queue has been updated.
     * @param queueDepth The current length of the event queue
     */
    public void
    eventQueueUpdated(int queueDepth)
    {

        // Declare a Function
        Function function = unit.entry(entryOf.Public, "eventQueueUpdated()");

        if (function.isTracing(classOf.Detail))
        {
            function.print("Input QueueDepth: " + queueDepth
                                                  + "  No action implemented");
        }

        // Exit the function
        function.exit();

    }

    /**
     * Sets the context to be used by this event handler.
     * The context is the entity that will process the availability event to either
     * visible or not visiable
     * @param context the event handler context.
     */
    public void
    setContext(Object context)
    {

        // Declare a temporary Function Descriptor
        Function function = unit.entry(entryOf.Public, "setContext()");

        // Check for a null in the input Context
        if (context == null)
        {
            // The context must be a non-null Context; any other value is rejected before myContext
            // changes.
            throw new IllegalArgumentException("Input Context is null");
        }

        // Check the type of the input Context
        if (!(context instanceof Context))
        {
            throw new IllegalArgumentException("Input Object is not Context: "
                                               + context.getClass().getName());
        }

        // Cast the input to an Context and set the local Context refrence
        myContext = (Context)context;
        if (function.isTracing(classOf.Detail))
        {
            function.print("Input Context is " + context.getClass().getName()
                                              + "  " + myContext.instanceID);
        }

        // Exit the function
        function.exit();

    }

    /**
     * Processes the specified avaialiltiy event.  The availability is passed
     * on to the Context.
     * @param event the availability event.
     */
    public void
    processEvent(AbstractEvent event)
    {

        // Declare a temporary Function Descriptor
        Function function = unit.entry(entryOf.Public, "processEvent(AvailabilityEvent)");

        // Check for a null in the input Event
        if (event == null)
        {
            if (function.isTracing(classOf.Detail))
            {
                function.print("AvailabilityEventHandler "
                               + handlerID + " is null. Ignored");
            }
        }
        else if (event instanceof AvailabilityEvent)
        {
            // Cast the input to an availability event
            AvailabilityEvent availabilityEvent = (AvailabilityEvent)event;

            if (function.isTracing(classOf.Detail))
            {
                String ObjectAction = "Unavailable";
                // An objectAction of 2 means available; any other value is treated as unavailable,
                // both in the trace and in the call below.
                if (availabilityEvent.objectAction == 2)
                {
                    ObjectAction = "Available";
                }

                function.print("AvailabilityHandler " + handlerID
                               + " AvailabilityEvent received. ");
                function.print("      --> Object id:        "
                               + availabilityEvent.objectId);
                function.print("      --> Object Type:      "
                               + availabilityEvent.objectType);
                function.print("      --> Event Context id: "
                               + availabilityEvent.contextId);
                function.print("      --> Object Action:    "
                               + ObjectAction);

                // Get image name informatione
                if (myContext.containsProperty("-1022"))
                {
                    function.print("      --> Context Name:     "
                                   + NamedAttributeHelper.getNAME(myContext));
                }
                else
                {
                    function.print("      --> Context id:       "
                        + myContext.getProperty("-1020"));
                }
            }

            // A locator is neeeded to visibility determination
            PBasedModel locator =
                new PBasedModel(availabilityEvent.objectId, availabilityEvent.objectType);

            if (function.isTracing(classOf.Detail))
            {
                function.print("AvailabilityEventHandler " + handlerID
                               + " Locator hash value: " +locator.hashCode());
            }

            boolean available = availabilityEvent.objectAction == 2;
            myContext.setModelObjectAvailability(locator,
                                                 available,
                                                 availabilityEvent.contextId);
            // Exit the function

            function.exit();

        }

    }

    /**
     * Reports whether the handler has interest in handling events on the
     * specified PBasedTable.  This handler always reports interest.
     * 
     * @param table table of properties and values that have been updated.
     * @return whether this handler is interested or not
     */
    public boolean
    willProcess(PBasedTable table)
    {
        // Declare a temporary Function Descriptor
        Function function = unit.entry(entryOf.Public, "willProcess(PBasedTable)");

        // Interest is always reported, whatever the table holds.
        boolean match = true;

        // Exit the function
        function.exitFunction(match);
        return match;
    }

}
