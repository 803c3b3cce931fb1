package candle.fw.corba.CTEvent;

import candle.fw.corba.Decoder;
import candle.fw.model.EventConsumer;
import candle.fw.model.MappedEvent;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.util.Enumeration;

import org.omg.CORBA.Any;

/**
 * Forwards event data pushed on an event channel, identified by an event
 * type and a channel id, to an EventConsumer.  The "push" operation first
 * decodes the received Any into a MappedEvent or an Array of MappedEvents,
 * then passes each event to the consumer via the pushEvent callback.
 */
public class PushConsumerAdapter {


    static Unit     unit =
        new Unit( "PushConsumerAdapter", "candle.fw.corba.CTEvent", "1.6" );

    EventConsumer   eventConsumer;
    String          eventType;
    String          eventChannel;

    /**
     * Create the PushConsumerAdapter wrapper for the supplied consumer.
     * @param consumer event consumer for which this adapter is wrapping
     * @param aEventType event type to be associated with consumer
     * @param aEventChannel identifies channel for consumption
     */
    public PushConsumerAdapter(
        EventConsumer  consumer,
        String         aEventType,
        String         aEventChannel
        ) {

        Function          function               = unit.entry(entryOf.Public, "PushConsumerAdapter()");

        eventConsumer = consumer;
        eventType = aEventType;
        eventChannel = aEventChannel;

        function.exit();

    }

    /**
     * Decodes the incoming Any object and passes the contained MappedEvent
     * or MappedEvents to the EventConsumer.  Exceptions thrown while
     * decoding or forwarding are traced and not propagated.
     * @param data the Any that should be converted to MappedEvent data.
     */
    public void push( Any data ) {

        // Never throws: decode and consumer failures are only traced, so one bad event cannot stop
        // delivery of the others.
        Function          function               = unit.entry(entryOf.Public, "push(CORBA.Any)");

        // decode the Any object to a single MappedEvent
        // or an array of MappedEvents

        Object           decodedResult = null;

        try {
            decodedResult = Decoder.anyToObject( data );
        } catch ( Exception e ) {
            if ( function.isTracing( classOf.Error ) ) {
                function.print(
                    "EXCEPTION: Error occurred while decoding event data from channel <"
                    + eventType
                    + ","
                    + eventChannel
                    + ">" );
                function.print(
                    "EXCEPTION: Received event data will not be processed" );
                function.print(
                    "EXCEPTION: " + e );
                function.print( e, true );
            }
            // A decode failure drops the entire payload, including every event in a batch.
            function.exit();
            return;
        }

        // A null decode result is silently ignored, with no trace at any level.
        if ( decodedResult != null ) {

            if ( function.isTracing( classOf.Detail ) ) {
                function.print(
                    "Event data received and successfully decoded from channel <"
                    + eventType
                    + ","
                    + eventChannel
                    + ">" );
            }

            // A single MappedEvent is checked first; only an Array is treated as a batch.
            if ( decodedResult instanceof MappedEvent ) {

                // just one; forward it directly

                if ( function.isTracing( classOf.Detail ) ) {
                    function.print( eventType
                        + " - single event instance being forwarded to consumer" );
                }

                // The exception is swallowed, so the sender cannot learn the event was not
                // processed.
                try {
                    eventConsumer.pushEvent( (MappedEvent)decodedResult );
                } catch ( Exception e ) {

                    if ( function.isTracing( classOf.Error ) ) {
                        function.print(
                            "EXCEPTION: Unknown exception occurred while forwarding event to consumer associated with channel <"
                            + eventType
                            + ","
                            + eventChannel
                            + ">" );
                        function.print(
                            "EXCEPTION: Event data may not have been successfully processed" );
                        function.print(
                            "EXCEPTION: " + e );
                        function.print(
                            "EXCEPTION: Event data: " + decodedResult.toString() );
                        function.print( e, true );
                    }
                }

            } else if ( decodedResult instanceof Array ) {

                // have an array of MappedEvents

                if ( function.isTracing( classOf.Detail ) ) {
                    function.print( eventType
                        + " - event batch being forwarded to consumer; batch count is " + ((Array)decodedResult).size() );
                }

                Enumeration enumeration = ( (Array)decodedResult ).elements();
                Object event;
                while ( enumeration.hasMoreElements() ) {

                    event = enumeration.nextElement();

                    // Each batch element is handled on its own; one failing push, or an element
                    // that is not a MappedEvent (ClassCastException), does not skip the rest.
                    try {
                        eventConsumer.pushEvent( (MappedEvent)event );
                    } catch ( Exception e ) {

                        if ( function.isTracing( classOf.Error ) ) {
                            function.print(
                                "EXCEPTION: Unknown exception occurred while forwarding event to consumer associated with channel <"
                                + eventType
                                + ","
                                + eventChannel
                                + ">" );
                            function.print(
                                "EXCEPTION: Event data may not have been successfully processed" );
                            function.print(
                                "EXCEPTION: " + e );
                            // A null batch element reaches here with an exception and then throws
                            // a NullPointerException from toString(), but only while Error tracing
                            // is on.
                            function.print(
                                "EXCEPTION: Event data: " + event.toString() );
                            function.print( e, true );
                        }
                    }

                }
            } else {
                // Anything else decoded is dropped; it is reported only when Error tracing is
                // enabled.
                if ( function.isTracing( classOf.Error ) ) {
                    // this is other stuff we don't know about
                    function.print(
                        "Error: Unrecognized result type after decoding event data from channel <"
                        + eventType
                        + ","
                        + eventChannel
                        + ">" );
                    function.print(
                        "Error: Received event data will not be processed" );
                    function.print(
                        "Error: " + decodedResult.toString() );
                }
            }
        }

        function.exit();

    }

    /**
     * Gets the event channel identifier used to subscribe to the data bus.
     * @return channel identifier
     */
    public String getChannelId() {
        // The channel id is fixed at construction; EventBus matches adapters on it, so null here
        // breaks lookups by channel id.
        return eventChannel;
    }

    /**
     * Gets the event object type associated with this handler.
     * @return event object type
     */
    public String getEventType() {
        return eventType;
    }

}
