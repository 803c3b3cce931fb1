package candle.fw.pres.adapters.topo.reuse;

import candle.fw.FW_Globals;
import candle.fw.model.EventHandler;
import candle.fw.model.EventObserver;
import candle.fw.model.PropertySet;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.ibm.ps.reuse.ras.RuRasUtil;

/**
 * Defines a factory for constructing event request definitions to 
 * send to a remote topology server for subscribing to the server 
 * events.
 */
public final class TopologyEventRequestFactory
{
	private static final String IBMCopyright = FW_Globals.IBMCopyright;

    /* Trace Support */
	static Unit unit = null;
	static
	{
		unit = new Unit(RuRasUtil.classOf(TopologyEventRequestFactory.class), RuRasUtil.packageOf(TopologyEventRequestFactory.class), "1.2");
	}
    
    /**
     * Creates a PropertySet that defines the specified request for communicating with a remote
     * Topology Server.
     * <p>
     * @param eventHandlerClass EventHandler subclass that will process this event when it occurs.
     * @param eventRequestType Form of the request to be used in subscribing to events.
     * <p>
     * @param eventObserverClass Subclass of EventObserver to be associated with the event request.
     * <p>
     * @throws NullPointerException if any of the arguments is null.
     * @throws IllegalArgumentException if eventObserverClass is not an EventObserver or
     * eventHandlerClass is not an EventHandler.
     * <p>
     * @return PropertySet containing the properties for establishing the specified event request.
     */
    public static final PropertySet createEventRequest(Class eventHandlerClass, String eventRequestType,
            												 Class eventObserverClass)
    {
		Function f = unit.entry(entryOf.Public, "createEventRequest(Class,String,Class)");
		
        if (eventHandlerClass == null)
        {
            throw new NullPointerException("eventHandler can not be null");
        }
        if (eventRequestType == null)
        {
            throw new NullPointerException("eventType can not be null");
        }
        if (eventObserverClass == null)
        {
            throw new NullPointerException("eventObserver can not be null");
        }
        
        PropertySet   eventRequest = new PropertySet();
        
        // These six keys cover all of requiredProperties except the observer and handler class
        // names, which are added below. Together they make a definition that passes the
        // processor's constructor check.
        eventRequest.putProperty("-1021", "candle.fw.model.PBasedRequest");
        eventRequest.putProperty("-1021A", "kfw.PBasedRequest");
        eventRequest.putProperty("-2001", "EVENT");
        eventRequest.putProperty("-2002", eventRequestType);
        // The argument is an empty string rather than null. createEventRequest in the processor
        // passes this value straight to RequestFactory.makeRequest.
        eventRequest.putProperty("-2003", "");
        // The value is stored as an Integer, and the processor reads it back as a Number.
        eventRequest.putProperty("-2030", 0);
        
        // Each class is checked only after its null test. Names are stored, not classes, because
        // the processor builds both objects by name through ObjectFactory.
        if (!EventObserver.class.isAssignableFrom(eventObserverClass))
        {
            throw new IllegalArgumentException(EventObserver.class.getName() + " is not assignable from " + eventObserverClass.getName());
        }
        /* Set the class of the observer to instantiate on the client */
        eventRequest.putProperty("-2014", eventObserverClass.getName());
        
        if (!EventHandler.class.isAssignableFrom(eventHandlerClass))
        {
            throw new IllegalArgumentException(EventHandler.class.getName() + " is not assignable from " + eventHandlerClass.getName());
        }
        /* Set the class of the handler to instantiate on the client */
        eventRequest.putProperty("-2015", eventHandlerClass.getName());
        
		f.exitFunction(eventRequest);
        return eventRequest;
    }
    
    /**
     * Creates a PropertySet that defines the specified request for communicating with a remote
     * Topology Server, using TopologyEventObserver as the observer.
     * <p>
     * @param eventHandlerClass EventHandler subclass that will process this event when it occurs.
     * @param eventRequestType Form of the request to be used in subscribing to events.
     * <p>
     * @throws NullPointerException if either eventHandlerClass or eventRequestType is null.
     * <p>
     * @return PropertySet containing the properties for establishing the specified event request.
     * <p>
     * @see candle.fw.pres.adapters.topo.reuse.TopologyEventObserver
     */
    public static final PropertySet createEventRequest(Class eventHandlerClass, String eventRequestType)
    {
		Function f = unit.entry(entryOf.Public, "createEventRequest(Class,String)");
		
		PropertySet eventRequest = createEventRequest(eventHandlerClass, eventRequestType, TopologyEventObserver.class);
		
		f.exitFunction(eventRequest);
		return eventRequest;
    }
    
    /**
     * Creates a PropertySet that defines the default event request for communicating with a remote
     * Topology Server, using TopologyEventObserver as the observer.
     * <p>
     * @param eventHandlerClass EventHandler subclass that will process this event when it occurs.
     * <p>
     * @throws NullPointerException if eventHandlerClass is null.
     * <p>
     * @return PropertySet containing the properties for establishing the specified event request.
     * <p>
     * @see candle.fw.pres.adapters.topo.reuse.TopologyEventObserver
     */
    public static final PropertySet createEventRequest(Class eventHandlerClass)
    {
		Function f = unit.entry(entryOf.Public, "createEventRequest(Class)");
		
		// "ISITSTSH" is the default request type used when the caller names none.
		PropertySet eventRequest = createEventRequest(eventHandlerClass, "ISITSTSH");
		
		f.exitFunction(eventRequest);
		return eventRequest;
    }
}
