/*
 * Receives finished operations whose result is a PBasedTable and gives any mapped event in it a
 * hash-derived id. It then either hands the table straight to the subclass's dispatchEvents or
 * wraps it and appends it to a queue. accumulateEvents decides whether that queue exists: true
 * creates it and, for a positive batch count, starts a background thread that sends up to that
 * many tables per pass, sleeps the given delay and waits on itself when the queue is empty; false
 * dispatches everything queued and drops the queue. Queue and handler changes run under the
 * observer's own lock, while the thread object serves only as the wait/notify monitor. The
 * handler, when set, is told the queue length after each change.
 */
package candle.fw.model;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.StringUtility;

import com.objectspace.jgl.Array;

import java.util.Enumeration;

public abstract class EventObserver implements OperationObserver, FactoryBased, EventObserverInterface
{
   /**
    * Shared by all instances; each method opens a Function from it and closes it with exit or
    * exitFunction.
    */
   static Unit unit=null;
   static {
      unit=new Unit("EventObserver","candle.fw.model","1.9");
   }

   protected EventHandler eventHandler=null;
   protected EventConsumer eventConsumer;
   /**
    * Null means events are dispatched as they arrive; non-null means operationCompleted appends
    * wrapped tables here. It is created by queueAndDispatch and set to null by drainAndDispatch
    * and cleanup.
    */
   protected Array queuedEvents=null;
   protected PBased observerDef;

   /**
    * Started only when accumulation is switched on with a positive batch count; its monitor is
    * what operationCompleted and cleanup notify to wake it.
    */
   private Thread dispatchThread;

   public EventObserver()
   {
   }

   /**
    * Reads the accumulate setting from def and sets up with no handler, so setHandler must follow
    * if queue-length notices are wanted; returns this.
    */
   public Object initialize(MutablePBased def)
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"initialize(MutablePBased)");
      observerDef=def;

      boolean accumulate=true; // default

      // default accumulate to true if the accumulate flag is not present in def

      Boolean b=(Boolean)observerDef.getProperty("-2016");
      // A def without the "-2016" property keeps the default of true, so it still gets a queue.
      if (b!=null) {
         accumulate=b.booleanValue();
      }

      initialize(null,accumulate);
      return fn.exitFunction(this);
   }

   public EventObserver(EventHandler handler)
   {
      // Accumulation is on by default, so events are queued rather than dispatched at once.
      this(handler,true);
   }

   public EventObserver(EventHandler handler, boolean accumulateEvents)
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"EventObserver(EventHandler,boolean)");
      initialize(handler,accumulateEvents);
      fn.exit();
   }

   /**
    * Applies the accumulate setting with no batch count and no delay, so no dispatch thread is
    * ever started from here.
    */
   private void initialize(EventHandler handler, boolean accumulateEvents)
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"initialize(EventHandler,boolean)");

      eventHandler=handler;
      accumulateEvents(accumulateEvents);

      fn.exit();
   }

   public void setHandler(EventHandler handler)
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"setHandler(EventHandler)");
      eventHandler=handler;
      fn.exit();
   }

   public EventConsumer getConsumer()
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"getConsumer()");
      return (EventConsumer)fn.exitFunction(eventConsumer);
   }

   public void setConsumer(EventConsumer consumer) 
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"setEventConsumer(EventConsumer)");
      eventConsumer=consumer;
      fn.exit();
   }

   public abstract void dispatchEvents(PBasedTable aPBasedTable);
   public abstract boolean willProcess(PBasedTable aPBasedTable);

   public EventHandler getEventHandler()
   {
      return eventHandler;
   }

   public Array getQueuedEvents()
   {
      return queuedEvents;
   }

   public PBased getObserverDef()
   {
      return observerDef;
   }

   /**
    * Zero both when accumulation is off and when the queue is empty.
    */
   public int getQueueDepth()
   {
      return(queuedEvents==null)?0:queuedEvents.size();
   }

   /**
    * Any exception from the removal, such as an out-of-range index, is swallowed and gives null;
    * the handler hears the new length only when something was actually removed.
    */
   protected Object removeQueuedEvent(int index)
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"removeQueuedEvent(int)");
      Object removed=null;

      try {
         if (queuedEvents!=null && queuedEvents.size()>0) {
            removed=queuedEvents.remove(index);
         }
      }
      catch (Exception e) {}

      if (removed!=null && eventHandler!=null) {
         eventHandler.eventQueueUpdated(queuedEvents.size());
      }

      return fn.exitFunction(removed);
   }

   public void accumulateEvents(boolean s)
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"accumulateEvents(boolean)");
      accumulateEvents(s,0,0);
      fn.exit();
   }

   /**
    * A negative count or delay turns off both, e.g. (true, 5, -1) becomes (true, 0, 0), which
    * queues without a thread; true leads to queueAndDispatch, false to drainAndDispatch.
    */
   public void accumulateEvents(boolean s, int _dispatchCount, int _dispatchDelay)
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"accumulateEvents(boolean,int,int)");

      if (_dispatchCount<0 || _dispatchDelay<0) {
         // disabled batch and delay
         _dispatchCount=0;
         _dispatchDelay=0;
      }

      if (s) {
         queueAndDispatch(_dispatchCount,_dispatchDelay);
      }
      else {
         drainAndDispatch(_dispatchCount,_dispatchDelay);
      }

      fn.exit();
   }

   /**
    * The mapped event's id, sourceId and text are combined into one int by
    * StringUtility.stringToInteger, so events with the same three strings get the same id.
    */
   protected int calculateEventId(MappedEvent mappedEvent)
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"calculateEventId(MappedEvent)");
      int hash=0;
      String[] temp=new String[3];
      temp[0]=mappedEvent.id;
      temp[1]=mappedEvent.sourceId;
      temp[2]=mappedEvent.text;
      int uuid=StringUtility.stringToInteger(temp);
      return uuid;
   }

   /**
    * op must be a PBasedRequest; results that are not a PBasedTable, or that willProcess rejects,
    * are ignored.
    */
   public void operationCompleted(Operation op)
   {
      Object returnObject=null;
      boolean queued=false;
      Function fn=unit.entry(entryOf.Public,"operationCompleted(Operation)");
      PBasedTable result=null;

      synchronized (this) {
         if (((PBasedRequest)op).getResult() instanceof PBasedTable) {
            result=(PBasedTable)((PBasedRequest)op).getResult();

            if (result!=null && willProcess(result)) {
               // check result for mapped event
               MappedEvent mappedEvent=(MappedEvent)result.getProperty("-1025");
               if (mappedEvent!=null) {
                  // assign unique ID to it
                  mappedEvent.uuid=Long.toHexString(calculateEventId(mappedEvent));
               }

               if (queuedEvents!=null) {
                  // create new events table wrapper
                  PBasedTable events=new PBasedTable();

                  if (mappedEvent!=null) {
                     // add mapped event to table properties
                     events.putProperty("-1025",mappedEvent);
                  }

                  // copy columns
                  events.setColumns(result.getColumns());

                  // copy sequences
                  Enumeration seqs=result.elements();
                  while (seqs.hasMoreElements()) {
                     Object o=seqs.nextElement();
                     if (o instanceof PBasedSequence) {
                        if (mappedEvent!=null) {
                           // add mapped event to sequence properties
                           ((PBasedSequence)o).putProperty("-1025",mappedEvent);
                        }
                     }
                     events.add(o);
                  }
                  // queue events
                  queuedEvents.add(events);
                  queued=true;

                  // notify needs the thread's own monitor, hence the nested block; it wakes the
                  // thread if it is waiting on an empty queue.
                  if (dispatchThread!=null) {
                     synchronized (dispatchThread) {
                        dispatchThread.notify();
                     }
                  }
               }
               else {
                  // dispatch events now
                  dispatchEvents(result);
               }
            }
         }

         // Only a queued table causes a queue-length notice; direct dispatch does not notify the
         // handler.
         if (queued && eventHandler!=null) {
            if (fn.isTracing(classOf.Detail)) {
               fn.print("An event has been added to the queue");

               if (result!=null) {
                  MappedEvent mappedEvent=(MappedEvent)result.getProperty("-1025");

                  if (mappedEvent!=null) {
                     fn.print("MappedEvent "+mappedEvent);
                  }
               }

            }
            eventHandler.eventQueueUpdated(queuedEvents.size());
         }
      }
      fn.exit();
   }

   /**
    * Status, failure and cancel notices are traced and otherwise ignored.
    */
   public void operationStatus(Operation op)
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"operationStatus(Operation)");
      fn.exit();
   }

   public void operationFailed(Operation op)
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"operationFailed(Operation)");
      fn.exit();
   }

   public void operationCanceled(Operation op)
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"operationCanceled(Operation)");
      fn.exit();
   }

   /**
    * Gives the same id operationCompleted would assign, stores it in me.uuid and returns it; null
    * input gives null.
    */
   public String assignUniqueEventId(MappedEvent me)
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"assignUniqueEventId(MappedEvent)");
      String eventId=null;
      if (me!=null) {
         eventId=me.uuid=Long.toHexString(calculateEventId(me));
      }
      return (String)fn.exitFunction(eventId);
   }

   /**
    * Drops the queue, definition, handler and consumer under the observer lock, then notifies the
    * dispatch thread so a wait on an empty queue returns, and forgets the thread reference.
    */
   public void cleanup()
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"cleanup()");
      synchronized (this) {
         if (queuedEvents!=null) {
            queuedEvents.clear();
            queuedEvents=null;
         }

         observerDef=null;
         eventHandler=null;
         eventConsumer=null;

         if (dispatchThread!=null) {
            synchronized (dispatchThread) {
               dispatchThread.notify();
            }
         }

         dispatchThread=null;

      }
      fn.exit();
   }
   /**
    * A zero count always replaces the queue with a new empty Array, discarding anything in it,
    * while a positive count keeps an existing queue; a thread is started only for a positive count
    * when none exists.
    */
   protected void queueAndDispatch (final int _dispatchCount, final int _dispatchDelay)
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"queueAndDispatch(int,int)");
      synchronized (this) {

         if (fn.isTracing(classOf.Detail)) {
            fn.print("Event accumulation enabled. Events will now be queued.");
            fn.print("Event dispatch batch size: "+((_dispatchCount==0)?"not specified":Integer.toString(_dispatchCount)));
            fn.print("Event dispatch delay in milliseconds: "+((_dispatchDelay==0)?"not specified":Integer.toString(_dispatchDelay)));
         }

         if (_dispatchCount==0 || queuedEvents==null) {
            // create the array if never created or if recreating
            queuedEvents=new Array();
         }

         // start the event dispatching thread if the batch size is defined
         if (_dispatchCount>0 && dispatchThread==null) {
            // The thread keeps the count and delay it was created with; later calls with other
            // values do not change a running thread.
            dispatchThread=new Thread() {
                  public void run() {
                     int iBatchCount=_dispatchCount;

                     while (queuedEvents!=null) {
                        // Each batch is sent under the observer lock, so operationCompleted waits
                        // while it runs; e.g. with a count of 3 and 5 tables queued, one pass
                        // sends 3, sleeps, and the next sends 2.
                        synchronized (EventObserver.this) {

                           if (fn.isTracing(classOf.Detail)) {
                              fn.print("Event queueing is active. Dispatchable events remaining in queue before dispatch: "+queuedEvents.size());
                           }

                           while (queuedEvents.size()>0 && iBatchCount>0) {
                              // take it off the queue and pass it to the tool
                              PBasedTable event=(PBasedTable)queuedEvents.popFront();
                              dispatchEvents(event);
                              event.clear();
                              event.setColumns(null);
                              iBatchCount--;
                           }

                           if (fn.isTracing(classOf.Detail)) {
                              fn.print("Event queueing is active. Dispatchable events remaining in queue after dispatch: "+queuedEvents.size());
                           }
                        }
                        // The wait uses the thread's monitor rather than the observer lock, so
                        // operationCompleted can queue and notify while this thread waits.
                        if (queuedEvents.size()==0) {
                           // wait for more events...
                           synchronized (dispatchThread) {
                              try {
                                 dispatchThread.wait();
                              }
                              catch (Exception e) {}
                           }
                        }
                        try {
                           // Pause between passes; a zero delay still yields one sleep(0) call per
                           // pass.
                           Thread.currentThread().sleep(_dispatchDelay);
                        }
                        catch (Exception e) {}
                        // Restores the full batch budget for the next pass.
                        iBatchCount=_dispatchCount;
                     }
                  }
               };

            // start the sleepy thread...
            dispatchThread.start();
         }
      }
      fn.exit();
   }

   /**
    * Dispatches every queued table on the calling thread and then discards the queue, so later
    * events go straight to dispatchEvents; does nothing when there is no queue.
    */
   protected void drainAndDispatch (int _dispatchCount, int _dispatchDelay)
   {
      Object returnObject=null;
      Function fn=unit.entry(entryOf.Public,"drainAndDispatch(int,int)");

      if (queuedEvents!=null) {
         synchronized (this) {

            if (fn.isTracing(classOf.Detail)) {
               fn.print("Event accumulation disabled. Accumulated events will now be dispatched: "+queuedEvents.size());
               fn.print("Event dispatch batch size: "+((_dispatchCount==0)?"all accumulated events":Integer.toString(_dispatchCount)));
               fn.print("Event dispatch delay in milliseconds: "+((_dispatchDelay==0)?"no delay":Integer.toString(_dispatchDelay)));
            }

            int iBatchCount=_dispatchCount;

            while (queuedEvents.size()>0) {
               // Each wrapper is emptied and loses its columns right after dispatch, so
               // dispatchEvents must not keep it for later use.
               PBasedTable event=(PBasedTable)queuedEvents.popFront();
               dispatchEvents(event);
               event.clear();
               event.setColumns(null);

               // Zero count means no batching and no pauses; e.g. count 2, delay 100 with 5 queued
               // sleeps after the 2nd and 4th tables but not after the 5th.
               if (_dispatchCount>0 && --iBatchCount<=0) {

                  // decrement the batch count and check to see if the count has been met.

                  if (_dispatchDelay>0) {
                     try {
                        Thread.currentThread().sleep(_dispatchDelay);
                     }
                     catch (Exception e) {}
                  }
                  iBatchCount=_dispatchCount;
               }
            }

            queuedEvents.clear();
            queuedEvents=null;
         }
         if (eventHandler!=null) {
            // Reports an empty queue once the drain is done.
            eventHandler.eventQueueUpdated(0);
         }
      }
      fn.exit();
   }}
