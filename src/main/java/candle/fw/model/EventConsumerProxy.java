package candle.fw.model;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Sequence;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The EventConsumerProxy serves as a registry for EventObservers.
 * EventObservers are added to or deleted from the proxy
 * using registerEventObserver and deregisterEventObserver.
 * The proxy assumes the role of the EventObserver with respect to the
 * node it is observing. When the node pushes an event to the proxy,
 * the EventConsumerProxy maps the event data into its result table and
 * notifies all its registered EventObservers of the result.
 **/
public class EventConsumerProxy implements EventConsumer
{
	/**
	 * EventConsumerProxy constructor
	 * @param request The PBasedRequest associated with the event for which this
	 *                EventConsumerProxy is to be registered. Its property
	 *                -2002 holds the Event Type
	 ***/
	public EventConsumerProxy(PBasedRequest request) {
		// The proxy id is assigned in a block locked on this instance, but the counter is static
		// and shared by all proxies.
		Function ending = unit.entry(entryOf.Public,"EventConsumerProxy()");

        // get the unique integer id for this proxy 

		synchronized(this) {
			// Ids start at 1 and grow with each proxy built.
			proxyID = ++proxyCounter;  
		}

		//  save the initiating request for later use 
		this.request = request;
		// Property -2002 must hold a String, or this cast throws; a null request throws before
		// this.
		this.eventType = (String)request.getProperty("-2002");

		if (ending.isTracing(classOf.Detail)) {
			ending.print("Constructing EventConsumerProxy " + proxyID + " EventType: " + this.eventType);
			ending.print("Event Request: " + request.toString());
		}

		ending.exit();
	}


  /**
   * Set event description to be used to get associated data from nodes
   */
  public void setEventDescription( Sequence descr )
  {
	Function   ending = unit.entry(entryOf.Public,"setEventDescription()");
	if (ending.isTracing(classOf.Detail))
      ending.print("EventDescription for EventConsumerProxy "+ proxyID + ": " + descr.toString());
    
    // The table is named after this object's class and hash, so each proxy gets its own result
    // table.
    currentEvent = new PBasedTable(this.getClass().getName()+"@" +
                                   Integer.toHexString(hashCode()),
								   request.getObjectType(),
                                   descr );
    // setEventDescription must run before the first pushEvent, since mapping uses currentEvent.
    request.setResult( currentEvent );

	ending.exit();
  }




	/**
	 * This method returns the initiating request for the event.
	 * @return  the PBasedRequest object for the event associated with this consumer
	**/
	public PBasedRequest getEventRequest() {
		Function ending = unit.entry(entryOf.Public, "getEventRequest()");
		return (PBasedRequest)ending.exitFunction(this.request);
	}

	/**
	 * This method is called by the node when an event has occurred to pass the
	 * event data to the consumer.
	 * @param data  Event data to be handled. Different nodes will format
	 *              this data differently.
	**/
	public void pushEvent(Object data) {
		// The synchronized block guarantees that the event data is
		// completely processed before going to the next event.
		Function ending = unit.entry(entryOf.Public,"pushEvent()");

		if (ending.isTracing(classOf.Detail)) {
			ending.print("EventConsumerProxy " + proxyID + " Event received on thread: " +  Thread.currentThread().getName());
			// A null data object throws here only while detail tracing is on.
			ending.print("EventConsumerProxy " + proxyID + " Event received: " + data.toString());
		}

		if (data instanceof MappedEvent) {
			// Mapping, setting the result and notifying observers happen under one lock, so events
			// from several threads are delivered one at a time.
			synchronized (this) {
				((MappedEvent)data).mapDataToTable(currentEvent);
				request.setResult(currentEvent);
				notifyObservers(request);
			}
		}
		else {
			if (ending.isTracing(classOf.Error)) {
				ending.print("Error: EventConsumerProxy " + proxyID + " Event received is not MappedEvent; Discarding" );
				// Data that is not a MappedEvent is discarded and no observer is told.
				ending.print(data.toString());
			}

		}
		ending.exit();
	}

	/**
	 * Notifies the registered observers about the event data
	 * of the initiating request
	**/
	private void notifyObservers(PBasedRequest req) {
		Function ending = unit.entry(entryOf.Public,"notifyObservers()");
		if (this.eventobservers == null) {
			   if (ending.isTracing(classOf.Detail)) {
				  ending.print("EventConsumerProxy " + proxyID + " Event received but EventObservers list is undefined. Discarding");
			   }
		}
		else {
			Enumeration observerlist = this.eventobservers.elements();
			// An elements() call on a Vector does not return null, so this branch is only a guard.
			if (observerlist == null) {
			   if (ending.isTracing(classOf.Detail)) {
				  ending.print("EventConsumerProxy " + proxyID + " Event received but EventObservers list is empty. Discarding");
			   }
			}
			else {
				if (ending.isTracing(classOf.Detail)) {
					ending.print("EventConsumerProxy " + proxyID + " Number of EventObservers registered: " + this.eventobservers.size());
				}
				while (observerlist.hasMoreElements()) {
					// Every observer receives the same request object, whose result is the shared
					// currentEvent table.
					EventObserver observer = (EventObserver)observerlist.nextElement();
					if (observer == null) {
						if (ending.isTracing(classOf.Detail)) {
						  ending.print("EventConsumerProxy " + proxyID + " Null registered EventObserver encountered");
						}
					}
					else {
						observer.operationCompleted(this.request);
					}
				}
			}
		}
		ending.exit();
	}

	/**
	 * This method is used to add an EventObserver to the registry for
	 * the event represented by this EventConsumerProxy
	 * @param  ob EventObserver object to be registered
	 * @return true if EventObserver is registered else false
	**/
	public boolean registerEventObserver(EventObserver ob) {
		Function ending = unit.entry(entryOf.Public, "registerEventObserver()");
		boolean registered = false;

		synchronized(this) {
			if (ending.isTracing(classOf.Detail)) {
				int count=0;
				if (this.eventobservers != null) {
					count=this.eventobservers.size();
				}
				ending.print("EventConsumerProxy " + proxyID + " Number of EventObservers at entry: " + count);
			}
			if (ob == null) {
				if (ending.isTracing(classOf.Error)) {
					   ending.print("EventConsumerProxy " + proxyID + " Input EventObserver is null. Skipping");
				}
			}
			else {
				if (this.eventobservers == null) {
					this.eventobservers = new Vector();
					// The first observer creates the list lazily; a null list means nobody has
					// ever registered.
					this.eventobservers.add(ob);
					registered = true;
				}
				else {
					// Duplicates are matched by identity, so each observer is stored at most once.
					boolean duplicate = isRegistered(ob);
					if (duplicate) {
						if (ending.isTracing(classOf.Detail)) {
							ending.print("EventConsumerProxy " + proxyID + " Input EventObserver already registered. Skipping");
						}
					}
					else {
						this.eventobservers.add(ob);
						registered = true;
					}
				}
				if (registered) {
					// The observer is linked back to this proxy only when it is actually added.
					ob.setConsumer(this);
				}
			}

			if (ending.isTracing(classOf.Detail)) {
				if (registered)
					ending.print("EventConsumerProxy " + proxyID + " EventObserver registered for EventType " + this.eventType);
				else
					ending.print("EventConsumerProxy " + proxyID + " EventObserver not registered for EventType " + this.eventType);
				int count=0;
				if (this.eventobservers != null) {
					count=this.eventobservers.size();
				}
				ending.print("EventConsumerProxy " + proxyID + " Number of EventObservers at exit:  " + count);
			}
		}

		return ending.exitFunction(registered);
	}

	/**
	 * This method is used to remove an EventObserver from the registry for
	 * the event represented by this EventConsumerProxy
	 * @param  ob EventObserver object to be deregistered
	 * @return true if EventObserver is deregistered else false
	**/
	public boolean deregisterEventObserver(EventObserver ob) {
		Function ending = unit.entry(entryOf.Public,"deregisterEventObserver()");
		boolean deregistered = false;
		synchronized(this) {
			int count=0;
			if (this.eventobservers != null) {
				count=this.eventobservers.size();
			}
			if (ending.isTracing(classOf.Detail)) {
				ending.print("EventConsumerProxy " + proxyID + " Number of EventObservers at entry: " + count);
			}

			if (ob == null) {
				if (ending.isTracing(classOf.Detail)) {
					   ending.print("EventConsumerProxy " + proxyID + " Input EventObserver is null. Skipping");
				}
			}
			else {
				if (this.eventobservers != null) {
				  // The loop bound is the size taken at entry, which holds since the lock keeps
				  // the list from changing meanwhile.
				  for (int i=0;i<count;i++) {
					EventObserver currobserver = (EventObserver)this.eventobservers.elementAt(i);
					// Removal matches by identity, the same rule registration uses for duplicates.
					if (currobserver == ob) {
					  this.eventobservers.removeElementAt(i);
					  deregistered = true;
					  // The back link is cleared only on a real removal.
					  ob.setConsumer(null);
					  break;
					}
				  }
				}
			}
			if (ending.isTracing(classOf.Detail)) {
				if (deregistered)
				  ending.print("EventConsumerProxy " + proxyID + " EventObserver deregistered for EventType " + this.eventType);
				else
				  ending.print("EventConsumerProxy " + proxyID + " EventObserver not deregistered for EventType " + this.eventType);
				int currcount=0;
				if (this.eventobservers != null) {
					currcount=this.eventobservers.size();
				}
				ending.print("EventConsumerProxy " + proxyID + " Number of EventObservers at exit:  " + currcount);
			}
		}

		return ending.exitFunction(deregistered);
	}

	/**
	 * This method returns the number of registered EventObservers
	 * @return    Count of registered EventObservers
	**/
	public int getEventObserverCount() {
		Function ending = unit.entry(entryOf.Public, "getEventObserverCount()");
		int count=0;

		synchronized(this) {
			if (this.eventobservers != null) {
				count=this.eventobservers.size();
			}
			if (ending.isTracing(classOf.Detail)) {
			  ending.print("EventConsumerProxy " + proxyID + " Number of registered EventObservers: " + count);
			}
		}

		return ending.exitFunction(count);
	}

	/**
	 * This method returns the ObjectType or EventType corresponding to
	 * the event represented by this EventConsumerProxy
	 * @return    Event Type for the event
	**/
	public String getEventType() {
		Function ending = unit.entry(entryOf.Public,"getEventType()");
		if (ending.isTracing(classOf.Detail)) {
			ending.print("EventConsumerProxy " + proxyID + " EventType: " + this.eventType);
		}
		return (String)ending.exitFunction(this.eventType);
	}

	public String getChannelId() {
		Function ending = unit.entry(entryOf.Public, "getChannelId()");
		String channelid = null;
		PBased constraints;
		constraints = request.getConstraints();
		// The channel id comes from constraint -2040 and is null when there are no constraints or
		// none are set.
		if (constraints != null) {
			if (constraints.propertyCount() > 0) {
				channelid = (String) constraints.getProperty( "-2040" );
			}
		}
		return (String)ending.exitFunction(channelid);
	}

	/**
	 * This method returns whether the event represented by this EventConsumerProxy
	 * is registered for an input EventObserver
	 * @param  ob EventObserver to be tested for registration
	 * @return      true if EventObserver is registered else false
	**/
	public boolean isRegistered(EventObserver ob) {
		// The lock is reentrant, so registerEventObserver can call this while holding it.
		Function ending = unit.entry(entryOf.Public,"isRegistered()");
		boolean registered = false;

	   if (ob == null) {
		  if (ending.isTracing(classOf.Error)) {
			ending.print("EventConsumerProxy " + proxyID + " Input EventObserver is null. Skipping");
		  }
	   }
	   else {
		  synchronized(this) {
			 if (this.eventobservers == null) {
				if (ending.isTracing(classOf.Detail)) {
					ending.print("EventConsumerProxy " + proxyID + " EventObservers list is undefined. Skipping");
				}
			 }
			 else {
				Enumeration listenum = this.eventobservers.elements();
				if (listenum == null) {
					if (ending.isTracing(classOf.Detail)) {
						ending.print("EventConsumerProxy " + proxyID + " EventObservers list is empty. Skipping");
					}
				}
				else {
					if (ending.isTracing(classOf.Detail)) {
						ending.print("EventConsumerProxy " + proxyID + " Number of EventObservers registered: " + this.eventobservers.size());
					}
					while (listenum.hasMoreElements()) {
						EventObserver listener = (EventObserver)listenum.nextElement();
						if (listener == ob) {
							registered = true;
							break;
						}
					}
				}
			 }
			 if (ending.isTracing(classOf.Detail)) {
				if (registered)
				  ending.print("EventConsumerProxy " + proxyID + " EventObserver is registered for EventType " + this.eventType);
				else
				  ending.print("EventConsumerProxy " + proxyID + " EventObserver is not registered for EventType " + this.eventType);
			 }
		  }
	   }
		return ending.exitFunction(registered);
	}

	/**
	 * This method returns whether the event represented by this EventConsumerProxy
	 * is currently active or not
	 * @return      true if event is currently active else false
	**/
	public boolean isConnected() {
		Function ending = unit.entry(entryOf.Public, "isConnected()");
		if (ending.isTracing(classOf.Detail)) {
			if (this.connected)
			  ending.print("EventConsumerProxy " + proxyID + " is connected");
			else
			  ending.print("EventConsumerProxy " + proxyID + " is not connected");
		}
		return ending.exitFunction(this.connected);
	}

	/**
	 * This method sets whether the event represented by this EventConsumerProxy
	 * is currently active or not
	 * @param      isconnected - boolean value indicating whether event is currently active
	**/
	public void setConnected(boolean isconnected) {
		Function ending = unit.entry(entryOf.Public, "setConnected()");
		if (ending.isTracing(classOf.Detail)) {
			if (isconnected)
			  ending.print("EventConsumerProxy " + proxyID + " status now connected for EventType " + this.eventType);
			else
			  ending.print("EventConsumerProxy " + proxyID + " status now disconnected for EventType " + this.eventType);
		}
		// The flag is set without the lock; it is only stored and read back here.
		this.connected = isconnected;
		ending.exit();
	}

	public void cleanup() {
		Function ending = unit.entry(entryOf.Public, "cleanup()");
		if (ending.isTracing(classOf.Detail)) {
			ending.print("EventConsumerProxy " + proxyID + " EventType: " + this.eventType + " cleaning up");
		}
		// After cleanup a pushEvent or setEventDescription call fails, since request and
		// currentEvent are null.
		this.request = null;
		this.currentEvent = null;
		this.eventobservers = null;
		this.eventType = null;
		ending.exit();
	}

	/**
	 * Only traces; it frees nothing.
	 */
	public void finalize() {
		Function ending = unit.entry(entryOf.Public, "finalize()");
		if (ending.isTracing(classOf.Detail)) {
			ending.print("EventConsumerProxy " + proxyID + " finalized");
		}
		ending.exit();
	}


	private Vector eventobservers = null;
	private String eventType = null;
	private boolean connected = false;
	private PBasedRequest request;
	private PBasedTable currentEvent;

	static Unit	unit	= null;
	private static int proxyCounter  = 0;
	public  int proxyID;

	static {
		unit	= new Unit( "EventConsumerProxy", "candle.fw.model", "1.2.1.1" );
	}

}
