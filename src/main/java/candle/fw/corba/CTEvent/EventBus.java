package candle.fw.corba.CTEvent;

import candle.fw.FW_Globals;
import candle.fw.corba.ORBHolder;
import candle.fw.model.EventConsumer;
import candle.fw.model.EventConsumerProxy;
import candle.fw.model.PBasedRequest;
import candle.fw.model.QueryModelMgr;
import candle.fw.util.FailedOperationException;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SingletonManager;

import com.objectspace.jgl.Sequence;

import java.net.ConnectException;
import java.util.Vector;

/**
 * A EventBus singleton keeps the PushConsumerAdapter objects that map an
 * event consumer, together with the request it was connected with, to an
 * event channel on the data bus.  The channel is identified either by the
 * channel id constraint of the request or, when no such constraint is given,
 * by the request's object type.<p>
 * The EventBus instance is created through make() and is registered with the
 * SingletonManager; shutDownEventBus() cleans it up and removes it again.
 * @see PBasedRequest
 */
public final class EventBus {

    public static final String copyright =
        FW_Globals.IBMCopyright;

    static Unit                unit          
        = new Unit("EventBus", "candle.fw.corba.CTEvent", "1.4");

    /** Single instance of EventBus object */
    private static EventBus          singleton
        = null;

    // adapters of all connected consumers
    private              Vector         consumers = null;

    /**
     * Return/create the instance of the EventBus.
     * @throws InstantiationException if the EventBus could not be instantiated
     */
    public static synchronized EventBus make()
        throws InstantiationException {

        EventBus                    result    = null;
        Function                    function  = unit.entry(entryOf.Public, "make()");

        // The instance is created at most once; make() is static synchronized, so concurrent first
        // calls cannot build two instances.
        if ( singleton == null ) {
            try {
                singleton = new EventBus();
                // add the singleton to the singletons holder list
                SingletonManager.add( singleton );
            } catch (Exception e) {
                if ( function.isTracing( classOf.Error ) ) {
                    function.print(
                        "EXCEPTION: Unable to create EventBus object: "
                        + e.toString() );
                }
                // The cause is not chained; its text survives only in the Error trace above.
                throw new InstantiationException();
            }
        }

        result = singleton;
        return (EventBus)function.exitFunction( result );

    }

    /**
     * Return the instance of the EventBus.
     * @return EventBus
     */
    public EventBus getEventBus()  {

        EventBus                    result    = null;
        Function                    function  = unit.entry(entryOf.Public, "getEventBus()");

        // Reads the static field, so this returns null after shutDownEventBus() even when called
        // on a live instance.
        result = singleton;
        return (EventBus)function.exitFunction( result );
    }

    /**
     * Creates a PushConsumerAdapter object for the supplied proxy and
     * sends the proxy's PBasedRequest to the data bus to establish the
     * event channel. <p>The channel id is taken from the constraints of
     * the request; if it was not specified there, the ObjectType of the
     * request is used as the channel id.
     * @param proxy EventConsumerProxy that receives the pushed events. The
     * event consumer proxy object must have a PBasedRequest associated with
     * it that identifies the event object type and the constraints of the
     * subscription.
     * @return the result of the executed request
     * @see candle.fw.model.EventConsumerProxy
     * @throws FailedOperationException if the consumer could not be connected
     */
    public Sequence connectConsumer( EventConsumerProxy  proxy )
        throws FailedOperationException {

        Function          function               = unit.entry(entryOf.Public, "connectConsumer(EventConsumerProxy)");

        Sequence result = null;

        // Holds the bus lock for the whole request round trip, so a slow data bus blocks every
        // other connect and disconnect on this instance.
        synchronized ( this ) {

            if ( function.isTracing( classOf.Detail ) ) {
                if ( consumers == null ) {
                    function.print( "Consumers vector is null at entry" );
                } else {
                    function.print( "Number of consumer adapters at entry: "
                        + consumers.size() );
                    function.print( "Connecting consumer proxy: "
                        + proxy.toString() );
                }
            }

            // Any exception from connect(), including a null proxy or a null request, is turned
            // into a FailedOperationException with no cause attached.
            try {
                // connect the consumer proxy to the data bus
                result = this.connect( proxy, proxy.getEventRequest() );
            } catch ( Exception e ) {
                if ( function.isTracing( classOf.Error ) ) {
                    function.print( "EXCEPTION: Unable to connect event consumer" );
                    function.print( "EXCEPTION: " + e.toString() );
                }
                throw new FailedOperationException();
            }

            if ( function.isTracing( classOf.Detail ) ) {
                if ( consumers == null ) {
                    function.print( "Consumers vector is null at exit" );
                } else {
                    function.print( "Number of consumer adapters at exit: "
                        + consumers.size() );
                    function.print( "Connecting consumer proxy: "
                        + proxy.toString() );
                }
            }

        }

        return (Sequence)function.exitFunction( result );

    }

    /**
     * Removes the associated PushConsumerAdapter entry from the internal
     * consumer list maintained by the EventBus, so that further data events
     * on the channel are not forwarded to the consumer. If the consumer is
     * an EventConsumerProxy, its query is killed on the data bus.
     * @param aConsumer consumer to be disconnected from the bus.
     * @throws IllegalArgumentException if the supplied event consumer
     * object is null
     */
    public void disconnectConsumer( EventConsumer aConsumer)
        throws FailedOperationException {

        Function          function               = unit.entry(entryOf.Public, "disconnectConsumer(EventConsumer)");
        
        // check for bad input
        if ( aConsumer == null ) {
            // Rejected before taking the lock, so a null consumer never touches the consumers
            // vector.
            throw new IllegalArgumentException();
        }

        synchronized ( this ) {

            if ( function.isTracing( classOf.Detail ) ) {
                if ( consumers == null ) {
                    function.print( "Consumers vector at entry is null" );
                } else {
                    function.print( "Number of consumer adapters at entry: "
                        + consumers.size() );
                    function.print( "Disconnecting consumer proxy: "
                        + aConsumer.toString() );
                }
            }

            // A null or empty vector means nothing was ever connected or cleanup() ran; the call
            // then does nothing beyond tracing.
            if ( consumers != null ) {
                if ( consumers.size() > 0 ) {

                    int         which       = -1;                   // location within consumers where found

                    // Find the adapter that wraps the supplied consumer
                    for( int i = 0; i < consumers.size(); i++ ) {
                        // Matching uses equals() on the wrapped consumer, and only the first match
                        // is removed; a consumer connected twice needs two disconnect calls.
                        if ( ( (PushConsumerAdapter)consumers.elementAt( i )
                            ).eventConsumer.equals( aConsumer ) ) {

                            which = i;
                            break;

                        }
                    }

                    if ( which != -1 ) {

                        if ( function.isTracing( classOf.Detail ) ) {
                            function.print( "Consumer to be disconnected found at index " + which );
                        }

                        // The adapter is dropped before the query is killed, so if killQuery
                        // throws, the entry is already gone and the exception leaves the method.
                        consumers.removeElementAt( which );

                        // inform the data bus that it no longer needs to route
                        // events to consumer

                        if ( aConsumer instanceof EventConsumerProxy) {
                            PBasedRequest pReq = ( (EventConsumerProxy)aConsumer)
                                .getEventRequest();
                            // kill query on databus
                            if ( pReq != null ) {
                                // Runs while holding the bus lock.
                                ORBHolder.databus.killQuery( pReq );
                            }
                        }

                    } else {

                        if ( function.isTracing( classOf.Detail ) ) {
                            function.print(
                                "Consumer to be disconnected not found in consumers vector" );
                        }

                    }

                }
            }

            if ( function.isTracing( classOf.Detail ) ) {
                if ( consumers == null ) {
                    function.print( "Consumers vector at exit is null" );
                } else {
                    function.print( "Number of consumer adapters at exit: "
                        + consumers.size() );
                }
            }

        }

        function.exit();

    }


    /**
     * Given a PBasedRequest, returns the first PushConsumerAdapter object
     * contained within the consumers list whose channel id matches the
     * channel id constraint of the request or, if the request has no channel
     * id, whose event type matches the object type of the request.
     * @param pBasedRequest PBasedRequest containing the optional channel id used
     * to establish the event channel.
     * @return PushConsumerAdapter, or null if none matches
     */
    public PushConsumerAdapter getConsumerAdapter( PBasedRequest pBasedRequest ) {

        Function          function               = unit.entry(entryOf.Public, "getConsumerAdapter(PBasedRequest)");

        PushConsumerAdapter adapter = null;

        // Not synchronized, unlike connect and disconnect, and reads consumers directly.
        if ( consumers != null ) {
            if ( consumers.size() > 0 ) {

                String  channelId = null;
                // pBasedRequest must be non-null once at least one adapter exists; otherwise it is
                // never read.
                String  objectType = pBasedRequest.getObjectType();

                // With no constraints the lookup falls back to the object type, matching how
                // connect() picks the default channel id.
                if ( pBasedRequest.getConstraints() != null ) {
                    // "-2040" is the channel id constraint key
                    channelId = (String)pBasedRequest.getConstraints()
                        .getProperty( "-2040" );
                }

                if ( function.isTracing( classOf.Detail ) ) {
                    function.print( "channelId = '" + channelId + "'" );
                }

                // Find the first adapter that matches the channel id,
                // or the object type when no channel id is given
                for( int i = 0; i < consumers.size()
                    && adapter == null; i++ ) {

                    PushConsumerAdapter currAdapter = (PushConsumerAdapter)consumers
                        .elementAt( i );

                    // A channel id, when present, decides alone; the event type is then ignored
                    // even if it differs.
                    if ( channelId != null ) {
                        // getChannelId() is called on each adapter, so an adapter stored with a
                        // null channel id would throw here.
                        if ( currAdapter.getChannelId().equals( channelId ) ) {

                            adapter = currAdapter;

                        }
                    } else {
                        // Compares adapter event types against a possibly null object type; a null
                        // object type matches nothing here.
                        if ( currAdapter.getEventType().equals( objectType ) ) {

                            adapter = currAdapter;
                        }
                    }
                }

            }
        }

        return (PushConsumerAdapter)function.exitFunction( adapter );

    }

    /**
     * Connects the EventConsumerProxy to the data bus by executing the
     * supplied request and registers a PushConsumerAdapter for it.
     * @param consumerProxy the EventConsumerProxy object instance that
     * receives events.
     * @param pbr the PBasedRequest object used to send the query to the
     * data bus.
     * @throws FailedOperationException if the request could not be executed
     * @see PBasedRequest
     */
    private Sequence connect(
        EventConsumerProxy    consumerProxy,
        PBasedRequest         pbr
        ) throws FailedOperationException {

        Function          function               = unit.entry(entryOf.Private, "connect(EventConsumerProxy,PBasedRequest)");

        Sequence result = null;

        // The request's object type is both the adapter's event type and the default channel id.
        String                objectType         = pbr.getObjectType();
        String                channelId          = objectType;
        PushConsumerAdapter   adapter            = null;

        try {

            // "-2040" is the channel id constraint key; defaults to the object type
            if ( pbr.getConstraints() != null ) {
                // Falls back to the object type when the constraint key is absent, so with
                // constraints present but no "-2040", channelId equals objectType.
                channelId = (String)pbr.getConstraints().getProperty(
                    "-2040",
                    objectType );
            }

            // Create a push consumer adapter; when events are received
            // the PushConsumerAdapter will pass them to the consumer proxy

            adapter = new PushConsumerAdapter( consumerProxy, objectType, channelId );

            // Reset the request and send it to the data bus

            pbr.setOperation( 0 );
            // Always writes the resolved channel id back, so the request sent to the data bus
            // carries it even when the caller gave none.
            pbr.putConstraint( "-2040",
                channelId );
            pbr.setResult( null );
            pbr.setQuery( null );
            pbr.setOperationStatus( null );
            pbr.setRequestException( null );
            pbr.setCursor( false, false, 0, 0 );

            QueryModelMgr.getManager().executeRequest( pbr, null );

            // The cast fails with ClassCastException if the request yields a non-Sequence result;
            // that is caught below and reported as failed.
            result = (Sequence)pbr.getResult();

            if ( function.isTracing( classOf.Detail ) ) {
                function.print(
                    "Event push consumer successfully connected to event channel: "
                    + channelId );
            }

        } catch (Exception e) {
            if ( function.isTracing( classOf.Error ) ) {
                function.print(
                    "EXCEPTION: Unknown exception when attempting to establish event channel for channel id: "
                    + channelId );
                function.print(
                    "EXCEPTION: " + e.toString() );
            }

            // No cause is chained; consumers is left untouched on this path.
            throw new FailedOperationException();
        }

        // The vector is created lazily on the first successful connect, and again after cleanup()
        // has nulled it.
        if ( consumers == null ) {
            consumers = new Vector();
        }

        // Duplicates are not checked; connecting the same proxy twice adds two adapters.
        consumers.addElement( adapter );

        return (Sequence)function.exitFunction( result );

    }

   /**
     * Constructor to be used only by the EventBus itself.
     */
    private EventBus() throws ConnectException {

        Function          function               = unit.entry(entryOf.Private, "EventBus()");
        function.exit();

    }


    /**
     * Shuts down the active EventBus, executing the cleanup() operation
     * and removes from the Singleton Manager list of singleton
    * objects,
     */
    public static void shutDownEventBus() {

        Function          function               = unit.entry(entryOf.Public, "shutDownEventBus()");

        if ( singleton != null ) {
            // Not synchronized with make(), so a concurrent make() may see singleton already reset
            // or still set.
            singleton.cleanup();
            // remove the singleton from the singletons holder list
            SingletonManager.remove( singleton );
            // Cleared last, so the next make() builds a new, registered instance.
            singleton = null;
        }

        function.exit();

    }

    /**
     * Cleans up the data structures used by the EventBus. After calling
     * cleanup(), the EventBus instance should not be referenced anymore.
     */
    public void cleanup() {

        Function          function               = unit.entry(entryOf.Public, "cleanup()");

        if ( consumers != null ) {
            // Existing adapters are dropped without killing their queries on the data bus.
            consumers.clear();
            consumers = null;
        }

        function.exit();

    }

}
