package candle.fw.model;

import candle.fw.FW_Globals;

/**
 * EventHandler interface. Interface for an EventHandler to implement in
 * order to receive events from the framework.<br>
 * <br>
 * An EventHandler is registered with an EventObserver, which sends the
 * events to it. The EventHandler must implement the following methods:<br>
 * <p>processEvent - this method will be called along with event data whenever the 
 *   framework receives an event subscribed for by the EventHandler.
 * <p>setContext - this method allows the framework to feed back an object which was
 *   used to register the subscription.
 * <p>eventQueueUpdated - this method can be used to report how many events are 
 *   currently in the notification queue.
 * <p>willProcess - this method allows the registered EventHandler to state whether
 *   it will process any given event.
 * 
 */
public interface EventHandler {
	
		public final static String IBMCopyright = FW_Globals.IBMCopyright;
	
    /** 
     * Process the event data just received.
     * @param event the received event to process
     */
    void processEvent( final AbstractEvent event );
		
    /**
     * Store the object which was used to register for this EventHandler
     * @param context the object to store to have it persisted inside registration
     */
    void setContext( final Object context );

    /**
     * Notifies EventHandler that its notification queue has been updated.
     * @param queuesize number of events queued for that EventHandler
     */
    void eventQueueUpdated ( final int queuesize );

    /**
     * Allows the registered EventHandler to state whether
     * it will process any given event.
     * @param event the received event to process
     * @return true if the event will be processed
     */
    boolean willProcess( final PBasedTable event );
}
