package candle.fw.model;

import candle.fw.corba.CTEvent.EventBus;
import candle.fw.corba.CTEvent.PushConsumerAdapter;
import candle.fw.corba.ORBHolder;
import candle.fw.util.FailedOperationException;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SingletonManager;

import java.util.Enumeration;
import java.util.Vector;

import org.omg.CORBA.Any;

/**
 * The EventModelMgr provides the methods required to interface Event-related
 * Requests with the appropriate supplier. The Event Model is responsible
 * for managing the interface between EventBus and the client application.
 *
 */

public class EventModelMgr implements RequestExemplar {
	static Unit unit = null;
		static {
			unit = new Unit("EventModelMgr", "candle.fw.model", "1.15");
		}

	private static EventModelMgr singleton; // EventModelMgr singleton reference 
	private EventBus eventbus; // associated event bus reference 
	private Vector consumers; // consumer proxy vector 

	/**
	 * Shared by all EventDispatcher threads and updated without synchronization; a non-null result
	 * on any channel resets it.
	 */
	private static int consecutiveNullResults = 0; // total #consecutive null results
	private static final int maxConsecutiveNullResults = 5; // max #consecutive null results allowed

	/**
	 * Returns the singleton EventModelMgr object instance, creating it first
	 * if none exists yet.
	 *
	 * @exception InstantiationException is thrown if the EventModelMgr object
	 *                instance could not be created.
	 */
	public static EventModelMgr make() throws InstantiationException {
		Object parms[] = null;         
		Function function = unit.entry(entryOf.Public, "make()");

		if (singleton == null) {
			try {
				singleton = new EventModelMgr();
			} catch (InstantiationException ie) {
				if (function.isTracing(classOf.Error)) {
					function.print("EXCEPTION: InstantiationException --> Unable to instantiate EventModelMgr object");
				}
				throw ie;
			}
		}
		
		return (EventModelMgr) function.exitFunction(singleton);
	}

	/**
	 * EventModelMgr constructor that instantiates a new EventBus object
	 * and initializes the object.
	 * Note that only one EventModelMgr object instance can be created in the application's
	 * name space.
	 *
	 * @exception InstantiationException is thrown if an EventModelMgr object instance
	 *                is already instantiated or if no associated EventBus object
	 *                is available.
	 */
	public EventModelMgr() throws InstantiationException {
		Object parms[] = null;         
		Function function = unit.entry(entryOf.Public, "EventModelMgr()");

		// Together with make, this keeps a single instance. A second direct construction fails
		// even though make would return the existing one. The check and assignment are not
		// synchronized.
		if (singleton != null) {  // singleton instance already instantiated
			throw new InstantiationException("EventModelMgr already instantiated");
		}

		try {
			eventbus = EventBus.make();
		} catch (InstantiationException ie) {
			if (function.isTracing(classOf.Error)) {
				function.print("EXCEPTION: InstantiationException --> Unable to instantiate EventBus object");
			}
			throw ie;
		}

		// Assigned only after EventBus.make succeeds, so a failed construction leaves singleton
		// null and a later make can try again.
		singleton = this;       
		SingletonManager.add(singleton);

		// Registration happens last, once the event bus is in place, so the factory never receives
		// an exemplar that cannot execute.
		RequestFactory.registerExemplar(singleton);
		function.exit();
	}

	/**
	 * Obtains a reference to the singleton EventModelMgr object instance.
	 *
	 * @return   the EventModelMgr object instance or null if none found.
	 */
	public static EventModelMgr getManager() {
		return(singleton);
	}

	/**
	 * Provides an alternate method of cleaning up the FW for shutdown by
	 * cleaning up the singleton instance, if any.
	 *
	 */
	public static void shutDownEventModelMgr() {
		Object parms[] = null;         
		Function function = unit.entry(entryOf.Public, "shutDownEventModelMgr()");

		if (singleton != null) {
			singleton.cleanup();
		}	

		function.exit();
	}

	/**
	 * Provides a method of cleaning up the FW for shutdown.
	 *
	 */
	public void cleanup() {
		Object parms[] = null;         
		Function function = unit.entry(entryOf.Public, "cleanup()");

        	// Consumers are cleared locally without calling eventbus.disconnectConsumer for each
        	// proxy.
        	if (consumers != null) {
        		removeConsumers();
        		consumers = null;
        	}

		if (singleton != null) {
			SingletonManager.remove(singleton);
			singleton = null;
		}	

		// After cleanup, executeRequest throws NullPointerException because eventbus is null.
		// Running dispatcher threads keep their own adapter reference until they exit.
		eventbus = null;

		function.exit();
	}

	/**
	 * Removes any remaining consumers from the consumer proxy vector.
	 *
	 */
	public void removeConsumers() {
		Object parms[] = null;         
		Function function = unit.entry(entryOf.Public, "removeConsumers()");

		if (consumers != null) {
			consumers.clear();
		}

		function.exit();
	}

	/**
	 * Creates a PBasedRequest object for this exemplar.
	 *
	 * @return Returns a PBasedRequest object, or null if the object type or
	 *             operation is not supported.
	 *
	 * @param objectType Type of business object associated with the Event to 
	 *                       be created. The type must end with "EVENT".
	 * @param operation The type of request that is being created. Valid operations
	 *                      are 0, 5 (OPEN / RESTORE) and 6 (CLOSE).
	 * @param objectName Name associated with the Event consumer object to be created.
	 * @param query Specifies the parameter that identifies the Event query information that is
	 *                  to be processed by this operation.
	 * @param channelid String specifying the channel name (denoting the source of 
	 *                      Events and the type of Event to be pushed -- event type)
	 *                      that the user is requesting information about.
	 * @param constraints Specifies additional user-defined required properties
	 *                        associated with the request, channel, or supplier.
	 */
	public PBasedRequest makeRequest(String objectType, int operation, String objectName, Object query, String channelid, PBased constraints) {
		Object parms[] = null;         
		Function function = unit.entry(entryOf.Public, "makeRequest(String,int,String,Object,String,PBased)");
		PBasedRequest preq = null;

		// Only types ending in "EVENT" and operations 0, 5 and 6 yield a request; anything else
		// returns null. For example, "ALARMEVENT" with operation 5 gives a request, but the same
		// type with operation 1 gives null.
		if (objectType != null && objectType.endsWith("EVENT") && 
		       (operation == 5 ||
			operation == 0 ||
			operation == 6)) {

			preq = new PBasedRequest(objectType, operation, objectName, query, this, channelid);

			preq.addConstraints(constraints);
		}

		return((PBasedRequest) function.exitFunction(preq));
	}

	/**
	 * Creates a PBasedRequest object for this exemplar.
	 *
	 * @return   Returns a PBasedRequest object, or null if the object type or
	 *               operation is not supported.
	 *
	 * @param objectType Type of business object associated with the Event to 
	 *                       be created. The type must end with "EVENT".
	 * @param operation The type of request that is being created. Valid operations
	 *                      are 0, 5 (OPEN / RESTORE) and 6 (CLOSE).
	 * @param objectName Name associated with the Event consumer object to be created.
	 * @param query Specifies the parameter that identifies the Event query information that is
	 *                  to be processed by this operation.
	 * @param channelid String specifying the channel name (denoting the source of 
	 *                     Events and the type of Event to be pushed -- event type)
	 *                     that the user is requesting information about.
	 */
	public PBasedRequest makeRequest(String objectType, int operation, String objectName, Object query, String channelid) {
		Object parms[] = null;         
		Function function = unit.entry(entryOf.Public, "makeRequest(String,int,String,Object,String)");
		PBasedRequest preq = null;

		if (objectType != null && objectType.endsWith("EVENT") && 
		       (operation == 5 ||
			operation == 0 ||
			operation == 6)) {

			preq = new PBasedRequest(objectType, operation, objectName, query, this, channelid);
		}

		return((PBasedRequest) function.exitFunction(preq));
	}

	/**
	 * Releases any resources associated with the specified request by
	 * disconnecting its Event consumer.
	 *     
	 * @param request Request object to be destroyed.  
	 */
	public void requestDestroyed(PBasedRequest request) {
		Object parms[] = null;         
		Function function = unit.entry(entryOf.Public, "requestDestroyed(PBasedRequest)");

		// A failed disconnect here is only traced and never rethrown, so destroying a request
		// cannot fail from the caller's point of view.
		if (request != null) {
			if (function.isTracing(classOf.Detail)) {
				function.print("Request being destroyed:\n"+request.toString());
			}

			// close the Event request
			try {
				// disconnect the Event consumer from the Event source
				disconnectConsumer(request);
			} catch (FailedOperationException foe) {
				if (function.isTracing(classOf.Error)) {
					function.print("EXCEPTION: FailedOperationException --> CLOSE Event Request failed");
					function.print("EXCEPTION: "+foe.toString()+"\n"+request.toString());
				}
			}
		} else {
			if (function.isTracing(classOf.Error)) {
				function.print("Specified request is null; unable to destroy request");
			}
		}

		function.exit();
	}

	/**
	 * Performs no special processing when a request is copied.
	 * <p>
	 * @param request The copied request.
	 */
	public void requestCopied(PBasedRequest request) {
	}

	/**
	 * Executes the the delegated PBasedRequest.
	 * For OPEN / RESTORE requests, the Event consumer is connected and, if no
	 * existing consumer proxy is reused, a new thread is started to poll the
	 * Event channel. For CLOSE requests, the Event consumer is disconnected.
	 *
	 * @param eventRequest The PBasedRequest to be executed.
	 * @param executionContext The current execution context.
	 * @exception RequestException Indicates that an error occurred processing
	 *                                 the request, or a system exception was thrown.
	 */
	public void executeRequest(PBasedRequest eventRequest, PBased executionContext) throws RequestException {
		Object parms[] = null;         
		Function function = unit.entry(entryOf.Public, "executeRequest(PBasedRequest)");

		// HasOperationObserver becomes mandatory for this exemplar
		if (eventRequest == null) {
			if (function.isTracing(classOf.Error)) {
				function.print("Exception: Input Request is null");
			}
			throw new NullPointerException();
		}

		if (eventbus == null) {
			if (function.isTracing(classOf.Detail)) {
				function.print("Null EventBus. Throwing Exception");
			}
			throw new NullPointerException();
		}

		OperationObserver eventObserver = (OperationObserver) eventRequest.getOperationObserver();
		if (eventObserver == null) {
			if (function.isTracing(classOf.Detail)) {
				function.print("Exception: Input Request missing OperationObserver");
			}
			throw new NullPointerException();
		}

		// determine the Event type associated with the Request
		String objectType = (String) eventRequest.getProperty("-2002");

		boolean operationSuccess = false;

		switch(eventRequest.getOperation()) {
			case 5:
			case 0:
				// OPEN / RESTORE

				if (function.isTracing(classOf.Detail)) {
					function.print("OPEN / RESTORE Request received for Event Type: "+ objectType);
				}

				// open the Event request
				try {
					// connect the Event consumer to the Event source
					if (!connectConsumer(eventRequest)) {
						// spawn a thread for Event dispatching (pushing)
						EventDispatcher receiver = new EventDispatcher(eventRequest);
						receiver.start();
					}

					operationSuccess = true;
				} catch (Exception foe) {
					if (function.isTracing(classOf.Error)) {
						function.print("EXCEPTION: FailedOperationException --> OPEN / RESTORE Event Request failed");
						function.print("EXCEPTION: "+foe.toString()+"\n"+eventRequest.toString());
					}

					RequestException re = new RequestException(eventRequest, -103);
					eventRequest.setRequestException(re);
					// After operationFailed is called here, the method returns, so the code
					// below does not notify the observer a second time for the same request.
					if (eventObserver != null) {
						eventObserver.operationFailed(eventRequest);	
						function.exit();
						return;
					} else {
						throw re;
					}
				}
	
				break;
			case 6:
				// CLOSE
				if (function.isTracing(classOf.Detail)) {
					function.print("CLOSE Request received for Event Type: "+ objectType);
				}

				// close the Event request
				try {
					// disconnect the Event consumer from the Event source
					disconnectConsumer(eventRequest);

					operationSuccess = true;
				} catch (FailedOperationException foe) {
					if (function.isTracing(classOf.Error)) {
						function.print("EXCEPTION: FailedOperationException --> CLOSE Event Request failed");
						function.print("EXCEPTION: "+foe.toString()+"\n"+eventRequest.toString());
					}

					RequestException re = new RequestException(eventRequest, -103);
					eventRequest.setRequestException(re);
					if (eventObserver != null) {
						eventObserver.operationFailed(eventRequest);	
						function.exit();
						return;
					} else {
						throw re;
					}
				}
	
				break;

			// Unsupported operations fall through with operationSuccess false, so the observer is
			// told the operation failed.
			default:
				if (function.isTracing(classOf.Error)) {
					function.print("Error: Unsupported EventOperation type: "+eventRequest.getOperation());
				}
				break;
		}

		// notify the operation observer that the operation succeeded
		if (operationSuccess == true) {
			if (function.isTracing(classOf.Detail)) {
				function.print("EventOperation "+eventRequest.getOperation()+" succeeded");
				function.print("Request: "+eventRequest.toString());
			}

			eventObserver.operationCompleted(eventRequest);
		} else {
			if (function.isTracing(classOf.Detail)) {
				function.print("EventOperation "+eventRequest.getOperation()+" failed");
				function.print("Request: "+eventRequest.toString());
			}

			// notify the operation observer that the operation failed
			eventObserver.operationFailed(eventRequest);
		}

		function.exit();
	}

	/**
	 * Clones this exemplar.  Exemplars cannot be cloned.
	 * <p>
	 * @exception CloneNotSupportedException Indicates that cloning is not supported
	 *                  for this object.
	 */
	public Object clone() throws java.lang.CloneNotSupportedException {
		// RequestExemplars cannot be cloned
		throw new java.lang.CloneNotSupportedException();
	}

	/**
	 * Allocates a EventConsumer and EventConsumerProxy pairing for servicing
	 * the event request, or reuses an existing proxy for the same event type
	 * and channel id.
	 * <p>
	 * @param request request specifying the information for creating a consumer /
	 *                    consumer proxy pair and connection same to the event source.
	 * @return true if an existing consumer proxy was reused.
	 * <p>
	 * @see #disconnectConsumer(PBasedRequest)
	 * @exception FailedOperationException if a consumer could not be connected to the
	 *                associated source proxy
	 */
	private boolean connectConsumer(PBasedRequest request) throws FailedOperationException {
		Object parms[] = null;         

		Function function = unit.entry(entryOf.Public, "connectConsumer(PBasedRequest)");

		EventConsumerProxy consumerProxy;
		boolean reuseProxy = false;

		// protect this method against previous instances of it running at  the same time
		synchronized (this) {
			// obtain the event type
			String eventType = request.getObjectType();

			// obtain the channelid (if specified)
			String channelid = null;
			PBased properties = request.getConstraints();
			if (properties != null && properties.propertyCount() > 0) {
				channelid = (String) properties.getProperty("-2040");
			}

			// if channel id not specified, then use event type
			if (channelid == null) {
				// The event type is written back as constraint "-2040" so that a later CLOSE on
				// this request finds the same channel id in disconnectConsumer and locates this
				// proxy.
				channelid = eventType;
				request.putConstraint("-2040",eventType);
			}

			if (function.isTracing(classOf.Detail)) {
				function.print("Requested to connect Observer for EventType: "+eventType+", channelid: "+channelid);
			}

			EventObserver requestObserver;
			EventConsumerProxy proxy  = null;

			requestObserver = (EventObserver) request.getOperationObserver();

			// retrieve the proxy associated with the specified request event type
			if (consumers != null) {
			 	proxy = findConsumerByEventType(eventType,channelid);
			}

			// create a new Event consumer if none found for the Event type
			if (proxy == null) {   // no consumer proxy exists for this event type
				if (function.isTracing(classOf.Detail)) {
					function.print("Creating new EventConsumerProxy for EventType " + eventType);
				}

				consumerProxy = new EventConsumerProxy(request);

				// register the new EventObserver associated with the Request
				consumerProxy.registerEventObserver(requestObserver);

				try {
					// connect the consumer proxy to the Event service and keep
					// the returned event description
					consumerProxy.setEventDescription(eventbus.connectConsumer(consumerProxy));

				} catch (Exception e) {
					if (function.isTracing(classOf.Error)) {
						function.print("Event Request connection failed for EventType " + eventType);
					}
					// Undoes the registration done above so the failed proxy holds no observer;
					// the proxy was never added to consumers, so nothing else refers to it.
					consumerProxy.deregisterEventObserver(requestObserver);
					throw new FailedOperationException();
				}
				// Marked connected and added to the vector only after eventbus.connectConsumer
				// succeeds. This way a proxy that failed to connect is never found or reused
				// later.
				consumerProxy.setConnected(true);

				if (consumers == null) {   // create vector only as required
					consumers = new Vector(5);
				}
				consumers.addElement(consumerProxy);
			} else {   // consumer exists
				reuseProxy = true;

				// A reused proxy that is not connected gets no observer, yet the method still
				// returns true. In that case no dispatcher is started for the request, and
				// execution still counts as successful.
				if (proxy.isConnected()) {
					proxy.registerEventObserver(requestObserver);
				} else {
					if (function.isTracing(classOf.Error)) {
						function.print("Error: Existing EventConsumerProxy is not connected to an event source");
					}
				}
			}
		}

		return(function.exitFunction(reuseProxy));
	}

	/**
	 * Removes an consumer proxy and/or corresponding observer from the internal consumer
	 * vector. If the observer count associated to the
	 * proxy is not zero after removing the observer, then the proxy is not
	 * removed.
	 * <p>
	 * @param request request whose observer and consumer proxy are to be removed.
	 * <p>
	 * @exception FailedOperationException if the actual call to disconnect the consumer and
	 *                source fails.
	 * @see #connectConsumer(PBasedRequest)
	 */
	private void disconnectConsumer(PBasedRequest request) {
		Object parms[] = null;         

		Function function = unit.entry(entryOf.Public, "disconnectConsumer(PBasedRequest)");

		// protect this method against any other instances of it running at the 
		// same time.
		synchronized (this) {
			EventConsumerProxy proxy;

			// obtain the event type
			String eventType = (String) request.getProperty("-2002");
			// Starts as the empty string, not null, so that a request with no constraints matches
			// a proxy whose channel id is null. findIndexConsumerByEventType treats null and ""
			// alike only when the proxy's channel id is null.
			String channelid = "";

			// obtain the channelid (if specified)
			PBased properties = request.getConstraints();
			if (properties != null && properties.propertyCount() > 0) {
				channelid = (String) properties.getProperty("-2040");
			}

			proxy = null;   // reset
			EventObserver requestObserver;

			// obtain the request operation observer
			requestObserver = (EventObserver) request.getOperationObserver();

			if (function.isTracing(classOf.Detail)) {
				function.print("Requested to disconnect Observer for EventType: "+eventType+", channelid: "+channelid);
			}

			// locate and if found, then remove the associated consumer proxy
			if (consumers == null) { 
				// no contents exists in consumer vector
				if (function.isTracing(classOf.Detail)) {
					function.print("Error: Consumer proxy vector not defined.");
				}

				// No consumer has ever been connected, or cleanup has run, so there is nothing to
				// disconnect. The method returns quietly, and the caller treats the request as
				// disconnected.
				function.exit();
				return;

			}

			if (function.isTracing(classOf.Detail)) {
				function.print("Number of consumer proxies at entry: "+consumers.size());
			}

			// obtain a reference to the associated event consumer proxy
			int indx = findIndexConsumerByEventType(eventType,channelid); 
			if (indx < 0) {
				// no consumer proxy exists for this event type
				if (function.isTracing(classOf.Detail)) {
					function.print("Cannot locate EventConsumerProxy for this request");
				}
			} else {
				// obtain a reference to the located proxy using the index returned from the method call
				proxy = (EventConsumerProxy) consumers.elementAt(indx);

				if (proxy == null) { 
					if (function.isTracing(classOf.Detail)) {
						function.print("EventConsumerProxy is null at index "+indx);
					}
				} else {
					if (function.isTracing(classOf.Detail)) {
						function.print("Located EventConsumerProxy "+proxy.proxyID+" for this request at index "+indx);
					}

					// remove the observer associated with the proxy
					proxy.deregisterEventObserver(requestObserver);

					// The proxy is shared by every request on the same event type and channel. It
					// is taken out of the vector and disconnected from the bus only when its last
					// observer has been deregistered.
					if (proxy.getEventObserverCount() == 0) {
						// remove the proxy associated with the event request
						consumers.removeElementAt(indx);

						try {
							eventbus.disconnectConsumer(proxy);

							proxy.setConnected(false);
						} catch (FailedOperationException foe) {
							if (function.isTracing(classOf.Error)) {
								function.print("EXCEPTION: FailedOperationException --> Unable to disconnect EventConsumer");
								function.print("EXCEPTION: "+foe.toString());
							}
							// FailedOperationException can be rethrown from a method without a
							// throws clause, so it must be unchecked. Callers such as
							// requestDestroyed and executeRequest still catch it by type.
							throw foe;
						}
					} else if (function.isTracing(classOf.Detail)) {
						function.print("Consumer proxy not removed because associated observer count > 0");
						function.print("Consumer proxy observer count after removal: "+proxy.getEventObserverCount());
					}

				}
			}

			if (function.isTracing(classOf.Detail)) {
				function.print("Number of consumer proxies at exit:  "+consumers.size());
			}
		}

		function.exit();
	}

	/**
	 * Returns the EventConsumerProxy associated with the given event type.
	 * Null is returned if a corresponding consumer proxy cannot be found.
	 * <p>
	 * @param eventType String specifying the type of Event
	 * @param wantedChannelId String specifying the name of the channel that
	 *                            Event will be pushed on.
	 */
	private EventConsumerProxy findConsumerByEventType(String eventType, String wantedChannelId) {
		Object parms[] = null;         

		Function function = unit.entry(entryOf.Public, "findConsumerByEventType(String,String)");

		Enumeration eventPtr;
		EventConsumerProxy nextProxy, foundProxy = null;  

		if (consumers == null) { // no contents exists in consumer vector
			if (function.isTracing(classOf.Detail)) {
				function.print("Consumer proxy vector not defined");
			}

		} else {
			// Vector.elements never returns null, so an empty vector simply skips the loop and the
			// else branch is not reached.
			eventPtr = consumers.elements();

			if (eventPtr != null) { // contents exist in push consumer vector
				if (function.isTracing(classOf.Detail)) {
					function.print("Number of consumer proxy elements: "+consumers.size());
				}
                        
				while (eventPtr.hasMoreElements()) {
					nextProxy = (EventConsumerProxy) eventPtr.nextElement();


					if (nextProxy != null && nextProxy.getEventType().equals(eventType)) {
						if (function.isTracing(classOf.Detail)) {
							function.print("Candidate EventConsumerProxy "+nextProxy.proxyID+" found for EventType " + eventType);
							function.print("Checking next for channel id match");
						}

						// check for channel id (if specified) match
						String foundChannelId = nextProxy.getChannelId();
						// Two ways to match. A missing or empty wanted channel id matches only a
						// proxy whose channel id is null. Otherwise the two ids must be equal. A
						// null wanted id never matches a proxy that has a non-null channel id.
						if ((wantedChannelId == null || wantedChannelId.length () == 0) && foundChannelId == null) {
							if (function.isTracing(classOf.Detail)) {
								function.print("Channel id match found; reuse Proxy "+nextProxy.proxyID);
								function.print("Channel id is null");
							}

							foundProxy = nextProxy;
							break;
						} else if (wantedChannelId != null && foundChannelId != null && wantedChannelId.equals(foundChannelId)) {
							if (function.isTracing(classOf.Detail)) {
								function.print("Channel id match found; reuse Proxy: "+nextProxy.proxyID);
								function.print("Channel id matched: "+wantedChannelId);
							}

							foundProxy = nextProxy;
							break;
						}
					}

				}
			} else { // no enumeration available
				if (function.isTracing(classOf.Detail)) {
					function.print("Consumer proxy vector is empty");
				}
			}
		}

		if (function.isTracing(classOf.Detail)) {
			if (foundProxy == null) {
				function.print("EventConsumerProxy for EventType "+eventType+" not found");
			} else {
				function.print("EventConsumerProxy "+foundProxy.proxyID+" found for EventType "+eventType);
			}
		}

		return((EventConsumerProxy) function.exitFunction(foundProxy));
	}

	/**
	 * Returns the index of the EventConsumerProxy associated with the given event type
	 * and (possibly) channel id.
	 * -1 is returned if a corresponding consumer proxy cannot be found.
	 * <p>
	 * @param eventType String specifying the type of Event
	 * @param wantedChannelId String specifying the name of the channel that
	 *                            Event will be pushed on.
	 */
	private int findIndexConsumerByEventType(String eventType, String wantedChannelId) {
		Object parms[] = null;         

		Function function = unit.entry(entryOf.Public, "findIndexConsumerByEventType(String,String)");

		int foundIndex = -1;   // index of found EventConsumerProxy      

		EventConsumerProxy nextProxy, foundProxy = null;  
		int numel;

		if (consumers == null) { // no contents exists in consumer vector
			if (function.isTracing(classOf.Detail)) {
				function.print("Consumer proxy vector not defined");
			}

		} else {
			// get the number of elements in the vector
			numel = consumers.size();

			if (numel == 0) { // consumer vector is empty
				if (function.isTracing(classOf.Detail)) {
					function.print("Consumer proxy vector is empty");
				}
			} else {
				if (function.isTracing(classOf.Detail)) {
					function.print("Number of consumer proxy elements: "+numel);
				}
                        
				// search the vector given an event type
				for (int i = 0; i < numel; i++) {
					nextProxy = (EventConsumerProxy) consumers.elementAt(i);

					if (nextProxy != null && nextProxy.getEventType().equals(eventType)) {
						if (function.isTracing(classOf.Detail)) {
							function.print("Candidate EventConsumerProxy "+nextProxy.proxyID+" found for EventType " + eventType);
							function.print("Checking next for channel id match");
						}

						// check for channel id (if specified) match
						String foundChannelId = nextProxy.getChannelId();
						// Same matching rule as findConsumerByEventType. The two searches must
						// stay in step, or connect and disconnect would resolve different proxies
						// for the same request.
						if ((wantedChannelId == null || wantedChannelId.length() == 0) && foundChannelId == null) {
							if (function.isTracing(classOf.Detail)) {
								function.print("Channel id match found; reuse Proxy "+nextProxy.proxyID);
								function.print("Channel id is null");
							}

							foundIndex = i;
							foundProxy = nextProxy;
							break;
						} else if (wantedChannelId != null && foundChannelId != null && wantedChannelId.equals(foundChannelId)) {
							if (function.isTracing(classOf.Detail)) {
								function.print("Channel id match found; reuse Proxy: "+nextProxy.proxyID);
								function.print("Channel id matched: "+wantedChannelId);
							}

							foundIndex = i;
							foundProxy = nextProxy;
							break;
						}
					}

				}
			}
		}

		if (function.isTracing(classOf.Detail)) {
			if (foundIndex < 0) {
				function.print("EventConsumerProxy for EventType "+eventType+" not found");
			} else {
				function.print("EventConsumerProxy "+foundProxy.proxyID+" found for EventType "+eventType);
			}
		}

		return(function.exitFunction(foundIndex));
	}

	/**
	 * Utility class to provide Event polling.
	 */
	private class EventDispatcher extends Thread {
		private PBasedRequest eventRequest;
		private PushConsumerAdapter consumerAdapter;
		
		private String eventType;
		private String channelId;

		private Object channelQuery;

		/**
		 * EventDispatcher method for constructing an object instance.
		 * <p>
		 * @param eventRequest Event request being serviced via this thread
		 *                         of execution.
		 * @exception InstantiationException if no consumer adapter is associated
		 *                with the event request.
		 */
		public EventDispatcher(PBasedRequest eventRequest) throws InstantiationException {
			Object parms[] = null;         
			Function function = unit.entry(entryOf.Public, "EventDispatcher()");

			this.eventRequest = eventRequest;

			// The adapter is looked up from the bus for this request. Without one there is nowhere
			// to push events, so construction fails. That exception reaches executeRequest's
			// catch, and the OPEN is reported as failed.
			consumerAdapter = eventbus.getConsumerAdapter(eventRequest);

			if (consumerAdapter != null) {
				// set up consumer event domain and channel designators
				eventType = consumerAdapter.getEventType();
				channelId = consumerAdapter.getChannelId();

				if (function.isTracing(classOf.Detail)) {
					function.print("Event dispatch thread established for servicing event channel <"+eventType+","+channelId+">");
				}

				// Keeps the original query so run can put it back after each poll.
				channelQuery = eventRequest.getQuery();

				function.exit();
			} else {
				if (function.isTracing(classOf.Error)) {
					function.print("Error: Attempt to instantiate Event dispatcher object has failed because associated consumer adapter could not be found");
					function.print("Error: Specified event request follows:");
					function.print(eventRequest.toString());
				}

				throw new InstantiationException(	
					"EventModelMgr.EventDispatcher failed to instantiate: no associated consumer adapter found");
			}
		}

		/**
		 * Polls the server for Events and pushes them to the associated 
		 * consumer adapter.
		 * The thread will continue to execute as long as the Event request query is
		 * non-null, the server is available and no shutdown is in progress.
		 * Should a sequence of Any array objects be received, then the individual Any
		 * elements are pushed to the consumer adapter. If a request exception or an
		 * unexpected result type is received, or too many consecutive null results
		 * are received, then the thread is terminated.
		 * After each poll the original query is restored on the request.
		 * On termination any remaining issued request is killed.
		 */
		public void run() {
			Object parms[] = null;         
			Function function = unit.entry(entryOf.Public, "EventDispatcher.run()");

			Any pushEvents[];

			try {
				while (eventRequest.getQuery() != null && SystemStateMgr.isServerAvailable() 
				   && !SystemStateMgr.isShutdownInProgress()) {

					try {
						// Resets the cursor before every poll, because each executeRequest call
						// reuses the same request object.
						eventRequest.setCursor(true,true,-1,0);

						// Clears the previous result first. Otherwise a poll that returns nothing
						// would leave old events in place, and they would be pushed a second time.
						eventRequest.setResult(null);
						// The request is executed through the databus. A RequestException ends the
						// loop after the observer is told of the failure; codes -107 and -108 are
						// only traced differently.
						ORBHolder.databus.executeRequest(eventRequest,false);	  
					} catch (RequestException re) {
						if (function.isTracing(classOf.Detail)) {
							function.print("EXCEPTION: RequestException --> request execution failed");
							function.print("EXCEPTION: "+re.toString());
						}

						if (re.getErrorCode() == -107) {
							if (function.isTracing(classOf.Detail)) {
								function.print("Server Implementation Unavailable");
							}
						} else if (re.getErrorCode() == -108) {
							if (function.isTracing(classOf.Detail)) {
								function.print("Request Server may be Unavailable");
							}
						}

						eventRequest.setRequestException(re);
		
						// transmit the exception condition to any affected users
						OperationObserver eventObserver = (OperationObserver) eventRequest.getOperationObserver();
						if (eventObserver != null) {
							eventObserver.operationFailed(eventRequest);	
						}

						break;
					}

					Object result = eventRequest.getResult();

					if (result != null) {
						consecutiveNullResults = 0;

						// Only an Any array is a valid event batch; any other non-null result type
						// stops this thread for good.
						if (result instanceof Any[]) {
							pushEvents = (Any[]) eventRequest.getResult();

							if (pushEvents.length > 0) {
								for (int i = 0; i < pushEvents.length; i++) {
									consumerAdapter.push(pushEvents[i]);	
								}
		
								// allow other threads to run
								Thread.currentThread();
								// Thread.currentThread() above has no effect, because yield is
								// static. The yield after a non-empty batch gives other threads a
								// chance to run between polls.
								Thread.yield();
							} else {
								if (function.isTracing(classOf.Detail)) {
									function.print("Warning: Event dispatch thread servicing event channel <"+eventType+","+channelId+"> received empty result sequence");
									function.print("Warning: Event dispatch thread will continue to service event channel");
								}
							}
						} else {
							if (function.isTracing(classOf.Error)) {
								function.print("Warning: Event dispatch thread servicing event channel <"+eventType+","+channelId+"> received unexpected result type");
								function.print("Warning: Unexpected result type received: " + result.getClass().getName());
								function.print("Warning: Event dispatch thread will be terminated");
							}
							if (function.isTracing(classOf.Detail)) {
								function.print("Warning: Result received: "+ result);
							}

							break;
						}
					} else {  // null result
						consecutiveNullResults++;
						if (function.isTracing(classOf.Detail)) {
							function.print("*** Error: Event dispatch thread servicing event channel <"+eventType+","+channelId+"> received null result");
							// The counter is static, so every dispatcher thread shares it: nulls
							// on one channel add to another's count, and any non-null result on
							// any channel resets it to zero. With a limit of 5 a thread stops on
							// the sixth null in a row, not the fifth, because the test is strictly
							// greater than.
							function.print("*** consecutive null results: "+consecutiveNullResults);
						}

						if (consecutiveNullResults > maxConsecutiveNullResults) {
							if (function.isTracing(classOf.Error)) {
								function.print("Error: Maximum consecutive null results {" + maxConsecutiveNullResults + ") exceeded; Event dispatch thread will be terminated");
							}
							break;
						}
					}
					
					// restore the original query for the next poll
					eventRequest.setQuery(channelQuery);
				} 
			} catch (Exception e) {
				if (function.isTracing(classOf.Error)) {
					function.print("EXCEPTION: Unknown exception causing event dispatch thread to terminate for channel <"+eventType+","+channelId+">");
					function.print("EXCEPTION: "+e);
				}
			}

			if (function.isTracing(classOf.Detail)) {
				function.print("Event dispatch thread terminating for event channel <"+eventType+","+channelId+">");
				function.print(SystemStateMgr.isServerAvailable() ? "Server is currently available" : "Server is NOT currently available");

				if (eventRequest != null) {
					function.print(eventRequest.getQuery() != null ? "Event Request query is non-null" : "Event Request query is null");
				}
			}	

			try {
				// kill any remaining issued request
				ORBHolder.databus.killQuery(eventRequest);
			} catch (Exception dummy) {
			}

			// Drops the references so a finished thread keeps no request or adapter alive.
			channelQuery = null;
			eventRequest = null;
			consumerAdapter = null;

			function.exit();
		}
	}

}
