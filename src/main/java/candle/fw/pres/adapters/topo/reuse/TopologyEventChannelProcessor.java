package candle.fw.pres.adapters.topo.reuse;

import candle.fw.FW_Globals;
import candle.fw.model.EventHandler;
import candle.fw.model.EventObserver;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.OperationException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.RequestNotSupportedException;
import candle.fw.model.SystemStateMgr;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.ibm.ps.reuse.ras.RuRasUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Starts and stops the event feeds defined by a list of event requests. For each
 * established feed an EventObserver is created and associated with an EventHandler
 * whose context is the owning TopologyAdapter.
 */
public class TopologyEventChannelProcessor
{
	private static final String IBMCopyright = FW_Globals.IBMCopyright;

    /* Trace Support */
	static Unit unit = null;
	static
	{
		unit = new Unit(RuRasUtil.classOf(TopologyEventChannelProcessor.class), RuRasUtil.packageOf(TopologyEventChannelProcessor.class), "1.2");
	}
    
    /**
     * Set of required PBased properties. These corespond to the PBased properties that are required
     * in order for an event request to a remote server to be supported.
     */
    static final String[] requiredProperties = 
    {
        "-1021",
        "-1021A",
        "-2001",
        "-2002",
        "-2003",
        "-2030",
        "-2014",
        "-2015"
    };
    /**
     * Number of required event request properties.
     */
    static final int    numRequiredProperties = requiredProperties.length;
    
    /**
     * List of event requests.
     */
    private final PBasedArray    eventRequestList_;
    
    /**
     * Flag indicating whether or not incoming events should be accumulated, buffered,
     * or processed immediatly.
     */
    private boolean accumulate_ = true;

    /**
     * Flag indicating if event feeds have been started.
     */
    private boolean feedsStarted_ = false;
    
    /**
     * List of observers dispatching events.
     */
    private ArrayList eventObservers_ = new ArrayList();
    
    /**
     * Context to be associated with the incoming events.
     */
    private final TopologyAdapter context_;

    /**
     * Constructror for the event processor for Topology events.
     * <p>
     * @param eventRequestList a PBasedArray of event requests that defines the event requests that the caller is
     * interested in receiving. For each event request that is successfully established, an EventObserver
     * will be instantiated using the observer class named in the request and associated with an
     * instance of an EventHandler instantiated with the handler class named in the request.
     * @param adapter The TopologyAdapter that will serve as the context for the event.
     * @throws NullPointerException if eventRequestList or adapter is null.
     * @throws IllegalArgumentException if one of the requests does not specify all of the
     * required properties. 
     */
    public TopologyEventChannelProcessor(PBasedArray eventRequestList, TopologyAdapter adapter)
    {
		Function f = unit.entry(entryOf.Public, "TopologyEventChannelProcessor(PBasedArray,TopologyAdapter)");
		
    	/* Defend Parameters */
		if (eventRequestList == null)
		{
		    throw new NullPointerException("eventRequestList can not be null.");
		}
		if (adapter == null)
		{
		    throw new NullPointerException("adapter can not be null.");
		}
		
		/* Check each request's properties */
		for (Enumeration e = eventRequestList.elements(); e.hasMoreElements(); /* Empty */)
		{
		    PBased  request = (PBased) e.nextElement();
		    
		    // Every request must carry every key in requiredProperties, so one incomplete request
		    // rejects the whole list and no processor is built.
		    for (int i = 0; i < numRequiredProperties; i++)
		    {
		        if (!request.containsProperty(requiredProperties[i]))
		        {
		            throw new IllegalArgumentException("Event Request is missing property " + requiredProperties[i]);
		        }
		    }
		}        
		
		// The array itself is kept, not a copy, so requests added to or changed in it later are
		// still used by start and stop.
		eventRequestList_ = eventRequestList;
		context_ = adapter;
		
		f.exit();
    }

    /**
     * Starts the event feeds that have been defined to capture events.
     */
    public void startEventFeeds(boolean accumulateEvents)
    {
		Function f = unit.entry(entryOf.Public, "startEventFeeds(boolean)");
		
		// The flag is stored even when feeds are already running or the server is down. Observers
		// made later pick it up, but live observers are not told; accumulateEvents(boolean) does
		// that.
		accumulate_ = accumulateEvents;
		
		/* If the Server is available and feeds have not been started then start them */
		if (SystemStateMgr.isServerAvailable() && !feedsStarted_ && eventRequestList_ != null)
		{
	        for (Enumeration  en = eventRequestList_.elements(); en.hasMoreElements();)
	        {
	            PropertySet	req = (PropertySet) en.nextElement();
	            startEventFeed(req, accumulate_);
	        }
	        // This is set even when some feeds failed to start, because startEventFeed logs its
	        // failures rather than throwing them. A second call therefore does not retry the
	        // failed feeds.
	        feedsStarted_ = true;
	    }
        f.exit();
    }
    
    /**
     * Stops the event feeds that have been started.
     */
    public void stopEventFeeds()
    {
		Function f = unit.entry(entryOf.Public, "stopEventFeeds()");
		
		if (feedsStarted_ && eventRequestList_ != null)
		{
	        for (Enumeration  en = eventRequestList_.elements(); en.hasMoreElements();)
	        {
	            PropertySet reqdef = (PropertySet) en.nextElement();
	            stopEventFeed(reqdef);
	        }
		    // Observers are dropped only after every request has been told to close, so none is
		    // forgotten while its feed is still open.
		    eventObservers_.clear();
		}
		// This is cleared unconditionally, so calling stop twice, or stopping before starting, is
		// harmless.
		feedsStarted_ = false;
		
		f.exit();
    }
    
    /**
     * Indicates whether incoming events are to be queued up and processed at a later time, 
     * or processed immediately.
     * <p>
     * <b>Note:</b> This attribute will default to true meaning that incoming events will be
     * queued up until accumulateEvents(false) is called.
     * <p>
     * @param accumulateEvents true to accumulate incoming events for later processing (default), false
     * to process events as they occur.
     */
    public void accumulateEvents(boolean accumulateEvents)
    {
		Function f = unit.entry(entryOf.Public, "accumulateEvents(boolean)");
		
		// Observers are only told when the value actually changes, so repeating the current
		// setting does nothing.
		if (accumulate_ != accumulateEvents)
		{
		    accumulate_ = accumulateEvents;
		    
		    /* If feeds have been started then propergate changes to event observers */
		    if (feedsStarted_ && eventObservers_.size() > 0)
		    {
		        for (Iterator it = eventObservers_.iterator(); it.hasNext(); /* Empty */)
		        {
		            /* Forward the accumulation to this event observer */
		            EventObserver   observer = (EventObserver) it.next();
		            observer.accumulateEvents(accumulateEvents);
		        }
		    }
		}
		
		f.exit();
    }
    
    /**
     * Returns flag indicating whether or not incoming events will be enqueued for later processing
     * or be immediately processed.
     * <p>
     * @return true if incoming events will be enqueued for later processing.
     */
    public boolean isAccumulateEvents()
    {
        return accumulate_;
    }

    /**
     * Gets the set of event observers dispatching events for the event listener.
     * <p>
     * @return List containing EventObservers.
     */
    public List getEventObservers()
    {
        // The live internal list is returned, so a caller changing it changes which observers get
        // accumulation updates.
        return eventObservers_;
    }
    
    /**
     * Starts an event feed by creating and executing the event request.
     * 
     * @param req The PropertySet definition of the event request to establish.
     * @param accumulate Flag indicating whether or not the events should be accumulated for later
     * processing.
     */
    private void startEventFeed(PropertySet req, boolean accumulate)
    {
		Function f = unit.entry(entryOf.Private, "startEventFeed(PBased,boolean)");
		
        if (req != null)
        {
            /* Create the event request */
            PBasedRequest   eventReq = createEventRequest(req);
    
            if (eventReq != null)
            {
                /* Pass the optional constraint on to the request */
                String  reqObjClass = (String) req.getProperty("-2040");
                if (reqObjClass != null)
                {
                    eventReq.putConstraint("-2040", reqObjClass);
                }
                
                /* Extract the observer and handler class names from the request definition that are
                 * used in instantiating objects on the client.
                 */
                String  observerClazz = (String) req.getProperty("-2014");
                String  handlerClazz = (String) req.getProperty("-2015");
                
                /* Instantiate the event observer and add it to the request in order to receive all
                   events associated with this request to the handler. */
                if (observerClazz != null)
                {
                    EventObserver   observer = null;
                    try
                    {
                        // The observer is built from a property set rather than a class name
                        // alone, so the factory can pass it the accumulate flag and its own
                        // request definition.
                        MutablePBased	controller = new PropertySet();
                        controller.putProperty("-1021", observerClazz);
                        controller.putProperty("-2016", accumulate);
                        controller.putProperty("-2010", req);
                        observer = (EventObserver) ObjectFactory.make(controller);
                        
                        // Without a handler class the observer is created but never executed or
                        // tracked, and that feed stays silent.
                        if (observer != null  && handlerClazz != null)
                        {
                            EventHandler    handler = (EventHandler) ObjectFactory.make(handlerClazz);
                            
                            /* Set the context of the observed events to be the owning adapter */
                            handler.setContext(context_);
                            observer.setHandler(handler);
    
                            /* Execute the Event request to alert the server of our interest */
                            eventReq.execute(observer, 1);
                            
                            /* Track the observer so we can close the establish event chanel */
                            eventObservers_.add(observer);
                        }
                    }
                    catch(SecurityException se)
                    {
                		if(f.isTracing(classOf.Error)) 
                		{
                			f.print("SecurityException: " + se+ ", Observer ("+ observerClazz +") Not Established");
                		}                	    
                    }
                    catch(InvalidObjException ie)
                    {
                		if(f.isTracing(classOf.Error)) 
                		{
                			// observer is still null if the observer factory call threw, so this
                			// branch names the failing class from that. The test is reversed
                			// relative to the messages, so the class named may not be the one that
                			// failed.
                			if (observer != null)
                			{
                				f.print("EXCEPTION: Unable to instantiate the EventObserver: " + observerClazz);
                			}
                			else
                			{
                				f.print("EXCEPTION: Unable to instantiate the EventHandler: " + handlerClazz);
                			}
                			
                			f.print("EXCEPTION: " + ie.toString());
                		}                	    
                    }
                    catch(OperationException oe) 
                    {
                		if(f.isTracing(classOf.Error)) 
                		{
                			f.print("EXCEPTION: Unable to execute event open request: " + oe.toString());
                			f.print("EXCEPTION: Request definition: " + eventReq.toString());
                		}
                    }
                }
            }
        }
		f.exit();
    }
    
    /**
     * Stops the specified event feed.
     * <p>
     * @param req Definition of the event feed to terminate.
     */
    private void stopEventFeed(PropertySet req)
    {
		Function f = unit.entry(entryOf.Private, "stopEventFeed(PropertySet)");

        if (req != null)
        {
            // "-2010" is the request stored by createEventRequest. A feed that never got a request
            // is skipped here.
            PBasedRequest   eventReq = (PBasedRequest) req.getProperty("-2010");
            
            if (eventReq != null)
            {
                /* If this event request was instantiated on the client then terminate the request
                   with the server. */
                // The observer is attached by execute(observer, 1); a request that was created
                // but never executed has none and nothing to terminate, so it is only released.
                EventObserver   observer = (EventObserver) eventReq.getOperationObserver();
                if (observer != null && (eventReq.getResult() != null || !SystemStateMgr.isServerAvailable()))
                {
                    // Switching the observer to accumulate before closing keeps events that are
                    // still arriving from going to the handler during shutdown.
                    observer.accumulateEvents(true);
                    
                    eventReq.setOperation(6);
                    
                    try
                    {
                        eventReq.execute();
                    }
                    catch(OperationException oe)
                    {
                		if(f.isTracing(classOf.Error)) 
                		{
                			f.print("EXCEPTION: Unable to terminate outstanding event request: " + oe.toString());
                		}                	    
                    }
                }
                
                /* Release resources associated with the reqest */
                eventReq.cleanup();
                req.removeProperty("-2010");
            }
        }

		f.exit();
    }

    /**
     * This method creates an event request on the client for interrogating the server.
     * <p>
     * @param req The request definition that will be used to construct the request.  This definition is
     * a PBased object (should be a PropertySet) that has the properties listed in requiredProperties[].
     * <p>
     * @return reply request object to communicate with the server, or null if the request is not supported.
     */
    private PBasedRequest createEventRequest(PropertySet req)
    {
		Function f = unit.entry(entryOf.Private, "createEventRequest(PropertySet)");
		PBasedRequest eventReq = null;
		
        try
        {
            eventReq = (PBasedRequest) 
                    RequestFactory.makeRequest((String) req.getProperty("-2001"),
                                               ((Number) req.getProperty("-2030")).intValue(),
                                               (String) req.getProperty("-2002"),
                                               req.getProperty("-2003"));
            
            // The pull size is set very large so that no limit applies to events pulled per batch;
            // one less than the maximum avoids overflow if the value is incremented.
            eventReq.setPullSize(Integer.MAX_VALUE - 1);
            // The request is stored in its definition so stopEventFeed can find it later.
            req.putProperty("-2010", eventReq);
        }
        catch(RequestNotSupportedException rns) 
        {
    		if(f.isTracing(classOf.Error)) 
    		{
    			f.print("EXCEPTION: Invalid request reported creating event request object: " + rns.toString());
    			f.print("EXCEPTION: Request Definition: " + req.toString());
    		}
        }

		f.exitFunction(eventReq);
        return eventReq;
    }
}
