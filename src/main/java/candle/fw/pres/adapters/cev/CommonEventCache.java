package candle.fw.pres.adapters.cev;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.CommonEventObserver;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.OperationException;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.RequestNotSupportedException;
import candle.fw.model.SystemStateMgr;
import candle.fw.pres.CommonEventHandler;
import candle.fw.pres.SeverityCell;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SingletonManager;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedMap;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.UnaryPredicate;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/** CommonEventCache is the entry point to the common event cache.
 */
public class CommonEventCache
{

   public final static String IBMCopyright = FW_Globals.IBMCopyright;

   /** Trace model */
   static Unit unit = new Unit("CommonEventCache","candle.fw.pres","1.18");

   /** Singleton instance */
   private static CommonEventCache singleton_ = null; 

   /** Common event availability listener */
   private transient SystemAvailabilityListener systemAvailabilityListener_ = null;

   /** Client shutdown listener */
   private transient SystemShutdownListener systemShutdownListener_ = null;

   /** Registered cache listeners */
   private transient Vector cacheListenerList_ = null;

   /** Registered connector status listeners */
   private transient Vector connectorListenerList_ = null;

   /** Cache inactivity timer thread */
   private transient Thread inactivityThread_ = null;

   /** Flag for inactivity timer thread started */
   private transient boolean inactivityTimerStarted_ = false;

   /** Flag for inactivity timer thread killed */
   private transient boolean inactivityTimerKilled_ = false;

   /** Common event cache states */
   private transient int cevCacheState_ = 1;
   private final static int CACHESTATE_INACTIVE   = 1;
   private final static int CACHESTATE_STARTING   = 2;
   private final static int CACHESTATE_ACTIVE     = 3;
   private final static int CACHESTATE_STOPQUEUED = 4;
   private final static int CACHESTATE_STOPPING   = 5;

   /** Common event handling in progress - flag */
   private transient boolean cevHandlerInProgress_ = false;

   /** Common event non-ITM subscription observer (common event handler) */
   private transient CommonEventObserver cevNonItmObserver_ = null;

   /** Common event ITM subscription observer (common event handler) */
   private transient CommonEventObserver cevItmObserver_ = null;

   /** Common event non-ITM subscription handler */
   private transient CommonEventHandler cevNonItmHandler_ = null;

   /** Common event ITM subscription handler */
   private transient CommonEventHandler cevItmHandler_ = null;

   /** Common event sorted list of received events */
   private transient OrderedMap cevEvents_ = null;

   /** Common event empty table with columns defined - for when no data present */
   private transient PBasedTable cevEmptyEvents_ = null;

   /** Common event events incremental row ID */
   private transient int cevEventsNextRowUID = 0;

   /** Common event all events request - non-ITM */
   private transient PBasedRequest cevAllEventsRequest_ = null;

   /** Common event all events request - ITM */
   private transient PBasedRequest cevItmEventsRequest_ = null;

   /** Common event event channel subscription open/close request - non-ITM */
   private transient PBasedRequest cevNonItmEventChannelRequest_ = null;

   /** Common event event channel subscription open/close request - ITM */
   private transient PBasedRequest cevItmEventChannelRequest_ = null;

   /** Common event non-ITM subscription accumulate/report mode - flag */
   private transient boolean cevNonItmEventChannelAccumulate_ = false;

   /** Common event ITM subscription accumulate/report mode - flag */
   private transient boolean cevItmEventChannelAccumulate_ = false;

   /** Last seen topology ID for initial request */
   private transient String cevTopologyId_ = null;

   /** Last seen root node ID for ITM request */
   private transient String cevRootId_ = null;

   /** ITM event channel ID */
   private transient String cevItmChannelId_ = null;

   /** ITM get channel Id request */
   private transient PBasedRequest cevItmGetChannelIdRequest_ = null;

   /** ITM release channel Id request */
   private transient PBasedRequest cevItmReleaseChannelIdRequest_ = null;

   /** Connector statuses, keyed by connector ID */
   private transient PropertySet cevConnectorStatuses_ = null;

   /** Connector statuses request */
   private transient PBasedRequest cevConnectorStatusRequest_ = null;

   /** User-defined columns - column names (array of strings) */
   private transient Array cevUserColumns_ = null;

   /** User-defined columns request */
   private transient PBasedRequest cevUserColumnsRequest_ = null;

   /** User-defined columns not defined identifier */
   private static final String USERCOLUMN_NOTDEFINED = "DEFAULT";

   /** Event ID to use for all events */
   private static final String EVENT_ID_ALL_EVENTS = "*";

   /** Flag indicating column positions indices set */
   public boolean colIndicesSet_        = false;

   /** Column indexes for columns from known incoming columns */
   public int colIndexConnID_           = -1;
   public int colIndexConnName_         = -1;
   public int colIndexConnKey_          = -1;
   public int colIndexCacheAct_         = -1;
   public int colIndexEventRep_         = -1;
   public int colIndexStat_             = -1;
   public int colIndexSev_              = -1;
   public int colIndexTimeCreate_       = -1;
   public int colIndexTimeMod_          = -1;
   public int colIndexSource_           = -1;
   public int colIndexEventType_        = -1;
   public int colIndexName_             = -1;
   public int colIndexDispItem_         = -1;
   public int colIndexOwner_            = -1;
   public int colIndexMsg_              = -1;
   public int colIndexIncID_            = -1;
   public int colIndexED_[]             = new int[5];
   public int colIndexChanID_           = -1;

   /** Column indexes for columns added by the candle modeled data layer */
   public int colIndexShortName_        = -1;

   /** Copy of attribute for indexed event repository column, for efficiency */
   private transient Attribute colEventRep_ = null;

   /** Constructor.
    * Typical singleton service, instantiated lazily by getSingleton.
    */
   private CommonEventCache()
   {
      Function function = unit.entry(entryOf.Private,"CommonEventCache()");

      // Initialize internal member variables
      cacheListenerList_ = new Vector(3);
      connectorListenerList_ = new Vector(3);

      // Add some system-level listeners (effective until removeSystemListeners())
      addSystemListeners();

      // Initialize state of cache
      cevCacheState_ = CACHESTATE_INACTIVE;

      // Create empty CEV events table
      cevEmptyEvents_ = createEmptyCevEvents();

      function.exit();
   }

   /** Gets the singleton context instance.
    * @return           The singleton instance
    */   
   public final static CommonEventCache getSingleton()
   {
      if ( singleton_ == null )
      {
         singleton_ = new CommonEventCache();
         // The instance is registered so that SingletonManager can manage its lifetime.
         SingletonManager.add(singleton_);

         Function function = unit.entry(entryOf.Public,"getSingleton()");
         if ( function.isTracing(classOf.Detail) )
         {
            function.print("Singleton instance of the CommonEventCache is created and registered with SingletonManager.");
         }
         function.exit();
      }
      return singleton_;
   }

   /** Get events. 
    * @param listener        Cache listener (for updates) - optional
    * @param cevTopologyId   Topology ID to query
    * @param cevRootId       Root node ID to query
    * @return                Common event events table for all events
    */
   public PBasedTable getEvents(CommonEventCacheListener listener, String cevTopologyId, String cevRootId)
   {
      Function function = unit.entry(entryOf.Public,"getEvents(CommonEventCacheListener,String,String)");
      if ( function.isTracing(classOf.Detail) )
      {
         function.print("Old: topologyId = "+cevTopologyId_+"; rootId = "+cevRootId_+".");
         function.print("New: topologyId = "+cevTopologyId+"; rootId = "+cevRootId+".");
      }

      PBasedTable model = null;
      if ( cevTopologyId != null && cevRootId != null )
      {
         // If cache is queued to stop (in CACHESTATE_STOPQUEUED state), then stop will not be performed so
         // change state back to CACHESTATE_ACTIVE
         if ( cevCacheState_ == CACHESTATE_STOPQUEUED )
         {
            cevCacheState_ = CACHESTATE_ACTIVE;
         }
         // If cache is in process of being stopped (in CACHESTATE_STOPPING state), then wait for that to complete before continuing
         int loopWait = 300;
         // This waits up to 300 x 100 ms, about 30 seconds, for a stop in progress to finish.
         // After that the state is forced to inactive so the cache can be started again below.
         while ( cevCacheState_ == CACHESTATE_STOPPING )
         {
            try
            {
               Thread.sleep(100);
            }
            catch (Throwable t) {}
            loopWait--;
            if ( loopWait <= 0 )
            {
               // Waited too long.  Mark state back to inactive, and move forward
               cevCacheState_ = CACHESTATE_INACTIVE;
            }
         }
         // If cache is not active yet (in CACHESTATE_INACTIVE state), then activate cache
         if ( cevCacheState_ == CACHESTATE_INACTIVE )
         {
            startCache(cevTopologyId,cevRootId);
         }
         // If cache is active already (in CACHESTATE_ACTIVE state), and topologyId or rootId differ from last time,
         // then stop/restart the ITM-only cache
         else if ( cevCacheState_ == CACHESTATE_ACTIVE )
         {
            // When already active, only the ITM part is restarted for a new topology or root. The
            // non-ITM subscription and its events are kept.
            if ( !cevTopologyId.equals(cevTopologyId_) || !cevRootId.equals(cevRootId_) )
            {
               stopItmCache();
               startItmCache(cevTopologyId,cevRootId);
            }
         }
         // Save last topology ID and root ID
         cevTopologyId_ = cevTopologyId;
         cevRootId_ = cevRootId;

         // Retrieve current cev events cache
         if ( cevCacheState_ == CACHESTATE_ACTIVE )
         {
            if ( cevEvents_ != null )
            {
               synchronized ( cevEvents_ )
               {
                  model = getClonedTable(cevEvents_);
                  // The listener is registered only when a real snapshot is returned. If there is
                  // none, it is registered with the empty table below instead.
                  if ( model != null )
                  {
                     addCacheListener(listener);
                  }
               }
            }
         }
      }

      if ( model == null )
      {
         // Retrieve empty cev events table
         if ( cevEmptyEvents_ != null )
         {
            synchronized ( cevEmptyEvents_ )
            {
               model = getClonedTable(cevEmptyEvents_);
               addCacheListener(listener);
            }
         }
      }
      // Stop inactivity timer
      if ( listener != null )
      {
         // A caller passing a listener counts as activity, so any pending inactivity stop is
         // cancelled.
         stopInactivityTimer();
      }

      return (PBasedTable) function.exitFunction(model);
   }

   /** Get connector statuses. 
    * @param listener     Connector status listener (for updates) - optional
    * @return             Copy of the connector statuses (CommonEventConnectorStatus objects keyed by connector ID),
    *                     or null if the cache is not active
    */
   public PropertySet getConnectorStatuses(CommonEventConnectorListener listener)
   {
      Function function = unit.entry(entryOf.Public,"getConnectorStatuses(CommonEventConnectorListener)");

      PropertySet statuses = null;

      // Retrieve current cev connector statuses cache
      if ( cevCacheState_ == CACHESTATE_ACTIVE )
      {
         if ( cevConnectorStatuses_ != null )
         {
            synchronized ( cevConnectorStatuses_ )
            {
               try
               {
                  statuses = (PropertySet) cevConnectorStatuses_.cloneDeep();
                  addConnectorListener(listener);
               }
               catch (CloneNotSupportedException e)
               {
                  if ( function.isTracing(classOf.Error) )
                  {
                     function.print("EXCEPTION cloning the CEV connector statuses.");
                     function.print(e,true);
                  }
                  statuses = null;
               }
            }
         }
      }
      // Stop inactivity timer
      if ( listener != null )
      {
         stopInactivityTimer();
      }

      return (PropertySet) function.exitFunction(statuses);
   }

   /** Get model request.
    * Returns the model request for all events.
    * @return             Common event all events request (as clone of cevAllEventsRequest_)
    */
   public PBasedRequest getModelRequest()
   {
      Function function = unit.entry(entryOf.Public,"getModelRequest()");

      // Get and return a clone for current requests
      if ( cevAllEventsRequest_ == null )
      {
         cevAllEventsRequest_ = createCevEventsRequest();
      }

      PBasedRequest modelRequest = null;
      try
      {
         if ( cevAllEventsRequest_ != null )
         {
            synchronized ( cevAllEventsRequest_ )
            {
               modelRequest = (PBasedRequest) cevAllEventsRequest_.cloneDeep();
            }
         }
      }
      catch (CloneNotSupportedException e)
      {
         if ( function.isTracing(classOf.Error) )
         {
            function.print("EXCEPTION cloning the CEV all events request.");
            function.print(e,true);
         }
         modelRequest = null;
      }
      return (PBasedRequest) function.exitFunction(modelRequest);
   }

   /** Deregister cache listener.
    * Removes a specific cache listener from the getEvents query.
    * Starts the cache inactivity timer if there are no more listeners registered.
    * @param listener     CEV cache listener to deregister
    */
   public void deregisterCacheListener(CommonEventCacheListener listener)
   {
      Function function = unit.entry(entryOf.Public,"deregisterCacheListener(CommonEventCacheListener)");

      // Remove specified listener from the list of listeners
      removeCacheListener(listener);

      // If no more listeners, start inactivity timer
      if ( !hasListeners() )
      {
         // Once the last listener of either kind is removed, the countdown to stopping the cache
         // begins.
         startInactivityTimer();
      }

      function.exit();
   }

   /** Deregister connector status listener.
    * Removes a specific connector status listener from the getConnectorStatuses query.
    * Starts the cache inactivity timer if there are no more listeners registered.
    * @param listener     CEV connector status listener (for updates)
    */
   public void deregisterConnectorListener(CommonEventConnectorListener listener)
   {
      Function function = unit.entry(entryOf.Public,"deregisterConnectorListener(CommonEventConnectorListener)");

      // Remove specified listener from the list of listeners
      removeConnectorListener(listener);

      // If no more listeners, start inactivity timer
      if ( !hasListeners() )
      {
         startInactivityTimer();
      }

      function.exit();
   }

   /** Register cache listeners.
    * Add specific registration of a cache listener so future updates will be received.
    * @param listener     CEV cache listener (for updates)
    */
   public void registerCacheListener(CommonEventCacheListener listener)
   {
      Function function = unit.entry(entryOf.Public,"registerCacheListener(CommonEventCacheListener)");

      // Add specified listener to the list of listeners
      addCacheListener(listener);

      // Stop inactivity timer if listeners are present
      if ( hasListeners() )
      {
         stopInactivityTimer();
      }

      function.exit();
   }

   /** Register connector status listeners.
    * Add specific registration of a connector status listener so future updates will be received.
    * @param listener     CEV connector status listener (for updates)
    */
   public void registerConnectorListener(CommonEventConnectorListener listener)
   {
      Function function = unit.entry(entryOf.Public,"registerConnectorListener(CommonEventConnectorListener)");

      // Add specified listener to the list of listeners
      addConnectorListener(listener);

      // Stop inactivity timer if listeners are present
      if ( hasListeners() )
      {
         stopInactivityTimer();
      }

      function.exit();
   }

   /** Add cache listener.
    * @param listener     CEV cache listener (for updates)
    */
   private void addCacheListener(CommonEventCacheListener listener)
   {
      Function function = unit.entry(entryOf.Private,"addCacheListener(CommonEventCacheListener)");

      if ( listener != null &&
           cacheListenerList_ != null )
      {
         // Add new listener to list of listeners
         synchronized ( cacheListenerList_ )
         {
            if ( !cacheListenerList_.contains(listener) )
            {
               cacheListenerList_.add(listener);
            }
         }
      }

      function.exit();
   }

   /** Remove cache listener.
    * @param listener     CEV cache listener (for updates) to remove
    */
   private void removeCacheListener(CommonEventCacheListener listener)
   {
      Function function = unit.entry(entryOf.Private,"removeCacheListener(CommonEventCacheListener)");

      if ( listener != null &&
            cacheListenerList_ != null )
      {
         synchronized ( cacheListenerList_ )
         {
            cacheListenerList_.remove(listener);
         }
      }

      function.exit();
   }

   /** Add connector listener.
    * @param listener     CEV connector listener (for updates)
    */
   private void addConnectorListener(CommonEventConnectorListener listener)
   {
      Function function = unit.entry(entryOf.Private,"addConnectorListener(CommonEventConnectorListener)");

      if ( listener != null &&
            connectorListenerList_ != null )
      {
         // Add new listener to list of listeners
         synchronized ( connectorListenerList_ )
         {
            if ( !connectorListenerList_.contains(listener) )
            {
               connectorListenerList_.add(listener);
            }
         }
      }

      function.exit();
   }

   /** Remove connector listener.
    * @param listener     CEV connector listener (for updates) to remove
    */
   private void removeConnectorListener(CommonEventConnectorListener listener)
   {
      Function function = unit.entry(entryOf.Private,"removeConnectorListener(CommonEventConnectorListener)");

      if ( listener != null &&
            connectorListenerList_ != null )
      {
         synchronized ( connectorListenerList_ )
         {
            connectorListenerList_.remove(listener);
         }
      }

      function.exit();
   }

   /** Check if listeners exist.
    * @return             CEV cache or connector listeners exist
    */
   private boolean hasListeners()
   {
      boolean listeners = false;
      
      if ( (cacheListenerList_ != null && cacheListenerList_.size() > 0) ||
           (connectorListenerList_ != null && connectorListenerList_.size() > 0) )
      {
         listeners = true;
      }
      return listeners;
   }

   /** Starts the cache.
    * Creates and starts all of the requests to the CEV for the cached data.
    * @param topologyId   Topology Name
    * @param rootId       Root Name
    */
   private void startCache(String topologyId, String rootId)
   {
      Function function = unit.entry(entryOf.Private,"startCache(String,String)");

      // Only an inactive cache is fully started. A queued stop is instead cancelled by resuming
      // the paused channels.
      if ( cevCacheState_ == CACHESTATE_INACTIVE )
      {
         // Update handlers accept data in the starting state, so events from the subscriptions
         // opened below are processed.
         cevCacheState_ = CACHESTATE_STARTING;

         // Test the server availability
         if ( testServerAvailable() )
         {
            try
            {
               // Create all observers and handlers
               createAllObserversAndHandlers();

               // Create all requests
               createAllRequests(topologyId,rootId);

               // Start all requests
               startAllRequests();

               cevCacheState_ = CACHESTATE_ACTIVE;
               if ( function.isTracing(classOf.Detail) )
               {
                  function.print("Common event cache started successfully.");
               }
            }
            catch (Throwable t)
            {
               // Error occurred, so attempt to stop all requests in prep for next try
               stopCache();
               cevCacheState_ = CACHESTATE_INACTIVE;
               if ( function.isTracing(classOf.Error) )
               {
                  function.print("EXCEPTION occurred starting the common event cache.");
                  function.print(t,true);
               }
            }
         }
         else
         {
            cevCacheState_ = CACHESTATE_INACTIVE;
            if ( function.isTracing(classOf.Error) )
            {
               function.print("The Common Event publisher on the server has not become available.  The cache cannot be started.");
            }
         }
      }
      else if ( cevCacheState_ == CACHESTATE_STOPQUEUED )
      {
         // Re-start the event channel subscriptions if they've been paused
         resumeCevNonItmEventChannel();
         resumeCevItmEventChannel();
         cevCacheState_ = CACHESTATE_ACTIVE;
      }
      else
      {
         if ( function.isTracing(classOf.Detail) )
         {
            function.print("Common event cache not started: cache state = "+cevCacheState_+".");
         }
      }

      function.exit();
   }

   /** Starts the ITM-only part of the cache.
    * Creates and starts the ITM requests to the CEV with the parameters specified.
    * @param topologyId   Topology Name
    * @param rootId       Root Name
    */
   private void startItmCache(String topologyId, String rootId)
   {
      Function function = unit.entry(entryOf.Private,"startItmCache(String,String)");

      if ( cevCacheState_ == CACHESTATE_ACTIVE )
      {
         try
         {
            // Create ITM requests
            createItmRequests(topologyId,rootId);

            // Start ITM requests
            startItmRequests();

            if ( function.isTracing(classOf.Detail) )
            {
               function.print("Common event ITM cache started successfully.");
            }
         }
         catch (Throwable t)
         {
            // Error occurred, so attempt to stop all requests in prep for next try
            stopItmCache();
            if ( function.isTracing(classOf.Error) )
            {
               function.print("EXCEPTION occurred starting the common event ITM cache.");
               function.print(t,true);
            }
         }
      }
      else
      {
         if ( function.isTracing(classOf.Detail) )
         {
            function.print("Common event ITM cache not started: cache state = "+cevCacheState_+".");
         }
      }

      function.exit();
   }

   /** Stops the cache.
    * State change requested to stop all requests for cached data.
    * The actual stop runs now, or after the update in progress has been handled.
    */
   private void stopCache()
   {
      Function function = unit.entry(entryOf.Private,"stopCache()");

      if ( cevCacheState_ == CACHESTATE_ACTIVE )
      {
         // The stop is only queued here. If an update handler is running, that handler performs
         // the actual stop when it finishes.
         cevCacheState_ = CACHESTATE_STOPQUEUED;
         // Pause the event channel subscriptions - do this first to hold back updates while checking processing flag
         pauseCevNonItmEventChannel();
         pauseCevItmEventChannel();
         // Check for updates still being processed
         if ( !cevHandlerInProgress_ )
         {
            // Updates aren't being processed, so WE actually run the stop cache
            runStopCache();
         }
      }
      else
      {
         if ( function.isTracing(classOf.Detail) )
         {
            function.print("Common event cache not stopped: cache state = "+cevCacheState_+".");
         }
      }

      function.exit();
   }

   /** Runs the stop cache.
    * Actually stops and cleans up all requests, results, observers and handlers for cached data.
    */
   private void runStopCache()
   {
      Function function = unit.entry(entryOf.Private,"runStopCache()");

      // Verify that cache should be stopped
      if ( cevCacheState_ == CACHESTATE_STOPQUEUED )
      {
         cevCacheState_ = CACHESTATE_STOPPING;

         // Stop all requests
         try 
         {
            // Stop requests
            stopAllRequests();

            // Clean up requests
            cleanupAllRequests();

            // Clean up result storage
            cleanupAllResults();

            // Clean up all observers and handlers
            cleanupAllObserversAndHandlers();

            // The state returns to inactive even if cleanup throws, so a later getEvents can start
            // the cache again.
            cevCacheState_ = CACHESTATE_INACTIVE;
            if ( function.isTracing(classOf.Detail) )
            {
               function.print("Common event cache stopped successfully.");
            }
         }
         catch (Throwable t)
         {
            cevCacheState_ = CACHESTATE_INACTIVE;
            if ( function.isTracing(classOf.Error) )
            {
               function.print("EXCEPTION occurred stopping the common event cache.");
               function.print(t,true);
            }
         }
      }
      else
      {
         if ( function.isTracing(classOf.Detail) )
         {
            function.print("Common event cache not stopped: cache state = "+cevCacheState_+".");
         }
      }

      function.exit();
   }

   /** Stops the ITM-only part of the cache.
    * Stops and cleans up the ITM requests and results.
    */
   private void stopItmCache()
   {
      Function function = unit.entry(entryOf.Private,"stopItmCache()");

      if ( cevCacheState_ == CACHESTATE_ACTIVE )
      {
         // Stop all requests
         try 
         {
            // Stop ITM requests
            stopItmRequests();

            // Clean up itm requests
            cleanupItmRequests();

            // Clean up itm result storage
            cleanupItmResults();

            if ( function.isTracing(classOf.Detail) )
            {
               function.print("Common event ITM cache stopped successfully.");
            }
         }
         catch (Throwable t)
         {
            if ( function.isTracing(classOf.Error) )
            {
               function.print("EXCEPTION occurred stopping the common event ITM cache.");
               function.print(t,true);
            }
         }
      }
      else
      {
         if ( function.isTracing(classOf.Detail) )
         {
            function.print("Common event ITM cache not stopped: cache state = "+cevCacheState_+".");
         }
      }

      function.exit();
   }

   /** Create all observers and handlers.
    * Creates all observers (CommonEventObservers) and handlers (CommonEventHandlers) for the CEV cache requests.
    */
   private void createAllObserversAndHandlers()
   {
      Function function = unit.entry(entryOf.Private,"createAllObserversAndHandlers()");

      // Create non-ITM observer and handler, if needed
      if ( cevNonItmHandler_ == null )
      {
         cevNonItmHandler_ = new CommonEventHandler();
         // Set required context to "null" as a flag that the handler runs as a cache
         cevNonItmHandler_.setContext(null);
      }
      if ( cevNonItmObserver_ == null )
      {
         // Observer requires an event handler; use a preconstructed handler
         cevNonItmObserver_ = new CommonEventObserver(cevNonItmHandler_,true);
      }

      // Create ITM observer and handler, if needed
      if ( cevItmHandler_ == null )
      {
         cevItmHandler_ = new CommonEventHandler();
         // Set required context to "null" as a flag that the handler runs as a cache
         cevItmHandler_.setContext(null);
      }
      if ( cevItmObserver_ == null )
      {
         // Observer requires an event handler; use a preconstructed handler
         cevItmObserver_ = new CommonEventObserver(cevNonItmHandler_,true);
      }

      function.exit();
   }

   /** Cleanup all observers and handlers.
    * Cleans up all observers (CommonEventObservers) and handlers (CommonEventHandlers) for the CEV cache requests.
    */
   private void cleanupAllObserversAndHandlers()
   {
      Function function = unit.entry(entryOf.Private,"cleanupAllObserversAndHandlers()");

      // Clean up non-ITM observer and handler
      if ( cevNonItmObserver_ != null )
      {
         cevNonItmObserver_.cleanup();
      }
      cevNonItmObserver_ = null;
      cevNonItmHandler_ = null;

      // Clean up ITM observer and handler
      if ( cevItmObserver_ != null )
      {
         cevItmObserver_.cleanup();
      }
      cevItmObserver_ = null;
      cevItmHandler_ = null;

      function.exit();
   }

   /** Creates all requests.
    * Create all of the requests to the CEV for the cached data.
    * @param topologyId   Topology Name
    * @param rootId       Root Name
    */
   private void createAllRequests(String topologyId, String rootId)
   {
      Function function = unit.entry(entryOf.Private,"createAllRequests(String,String)");

      // Create ITM channel Id get request
      if ( cevItmGetChannelIdRequest_ == null )
      {
         cevItmGetChannelIdRequest_ = createCevItmGetChannelIdRequest(topologyId,rootId);
      }

      // Create ITM channel Id release request
      if ( cevItmReleaseChannelIdRequest_ == null )
      {
         cevItmReleaseChannelIdRequest_ = createCevItmReleaseChannelIdRequest();
      }

      // Create get user-defined columns request
      if ( cevUserColumnsRequest_ == null )
      {
         cevUserColumnsRequest_ = createCevUserColumnsRequest();
      }

      // Create all events event request
      if ( cevAllEventsRequest_ == null )
      {
         cevAllEventsRequest_ = createCevEventsRequest();
      }

      // Create connector statuses request
      if ( cevConnectorStatusRequest_ == null )
      {
         cevConnectorStatusRequest_ = createCevConnectorStatusRequest();
      }

      // Create non-ITM subscription channel open/close requests
      if ( cevNonItmEventChannelRequest_ == null )
      {
         cevNonItmEventChannelRequest_ = createCevEventChannelRequest();
      }

      // Create ITM subscription channel open/close requests
      if ( cevItmEventChannelRequest_ == null )
      {
         cevItmEventChannelRequest_ = createCevEventChannelRequest();
      }

      function.exit();
   }

   /** Creates ITM requests.
    * Create all of the requests to the CEV for the cached data from ITM.
    * @param topologyId   Topology Name
    * @param rootId       Root Name
    */
   private void createItmRequests(String topologyId, String rootId)
   {
      Function function = unit.entry(entryOf.Private,"createItmRequests(String,String)");

      // Create ITM channel id get request
      if ( cevItmGetChannelIdRequest_ == null )
      {
         cevItmGetChannelIdRequest_ = createCevItmGetChannelIdRequest(topologyId,rootId);
      }

      // Create ITM channel id release request
      if ( cevItmReleaseChannelIdRequest_ == null )
      {
         cevItmReleaseChannelIdRequest_ = createCevItmReleaseChannelIdRequest();
      }

      // Create all ITM events event request
      if ( cevItmEventsRequest_ == null )
      {
         cevItmEventsRequest_ = createCevEventsRequest();
      }

      // Create ITM subscription channel open/close requests
      if ( cevItmEventChannelRequest_ == null )
      {
         cevItmEventChannelRequest_ = createCevEventChannelRequest();
      }

      function.exit();
   }

   /** Cleanup all requests.
    * Cleanup all of the requests to the CEV for the cached data.
    */
   private void cleanupAllRequests()
   {
      Function function = unit.entry(entryOf.Private,"cleanupAllRequests()");

      // Clean up get channel id request
      if ( cevItmGetChannelIdRequest_ != null )
      {
         cevItmGetChannelIdRequest_.cleanup();
      }
      cevItmGetChannelIdRequest_ = null;

      // Clean up release channel id request
      if ( cevItmReleaseChannelIdRequest_ != null )
      {
         cevItmReleaseChannelIdRequest_.cleanup();
      }
      cevItmReleaseChannelIdRequest_ = null;

      // Clean up user-defined columns request
      if ( cevUserColumnsRequest_ != null )
      {
         cevUserColumnsRequest_.cleanup();
      }
      cevUserColumnsRequest_ = null;

      // Clean up all events event request
      if ( cevAllEventsRequest_ != null )
      {
         cevAllEventsRequest_.cleanup();
      }
      cevAllEventsRequest_ = null;

      // Clean up ITM events event request
      if ( cevItmEventsRequest_ != null )
      {
         cevItmEventsRequest_.cleanup();
      }
      cevItmEventsRequest_ = null;

      // Clean up connector statuses request
      if ( cevConnectorStatusRequest_ != null )
      {
         cevConnectorStatusRequest_.cleanup();
      }
      cevConnectorStatusRequest_ = null;

      // Clean up non-ITM subscription channel open/close request
      if ( cevNonItmEventChannelRequest_ != null )
      {
         cevNonItmEventChannelRequest_.cleanup();
      }
      cevNonItmEventChannelRequest_ = null;

      // Clean up ITM subscription channel open/close request
      if ( cevItmEventChannelRequest_ != null )
      {
         cevItmEventChannelRequest_.cleanup();
      }
      cevItmEventChannelRequest_ = null;

      function.exit();
   }

   /** Cleanup ITM requests.
    * Cleanup all of the requests to the CEV for the cached data from ITM.
    */
   private void cleanupItmRequests()
   {
      Function function = unit.entry(entryOf.Private,"cleanupItmRequests()");

      // Clean up get channel id request
      if ( cevItmGetChannelIdRequest_ != null )
      {
         cevItmGetChannelIdRequest_.cleanup();
      }
      cevItmGetChannelIdRequest_ = null;

      // Clean up release channel id request
      if ( cevItmReleaseChannelIdRequest_ != null )
      {
         cevItmReleaseChannelIdRequest_.cleanup();
      }
      cevItmReleaseChannelIdRequest_ = null;

      // Clean up ITM events request
      if ( cevItmEventsRequest_ != null )
      {
         cevItmEventsRequest_.cleanup();
      }
      cevItmEventsRequest_ = null;

      // Clean up ITM subscription channel open/close request
      if ( cevItmEventChannelRequest_ != null )
      {
         cevItmEventChannelRequest_.cleanup();
      }
      cevItmEventChannelRequest_ = null;

      function.exit();
   }

   /** Start requests.
    * Start all of the requests to the CEV for the cached data.
    */
   private void startAllRequests()
   {
      Function function = unit.entry(entryOf.Private,"startAllRequests()");

      // Perform the channel id get request
      requestCevItmGetChannelId();

      // Perform the user-defined columns request
      requestCevUserColumns();

      // Start non-ITM event channel subscription
      startCevNonItmEventChannel();

      // Start ITM event channel subscription
      startCevItmEventChannel();

      // Perform the all events request
      requestCevAllEvents();

      // Perform the connector status request
      requestCevConnectorStatus();

      // Turn on processing of updated data to cache
      resumeCevNonItmEventChannel();
      resumeCevItmEventChannel();

      function.exit();
   }

   /** Start ITM requests.
    * Start all of the requests to the CEV for the ITM cached data, except non-ITM requests.
    */
   private void startItmRequests()
   {
      Function function = unit.entry(entryOf.Private,"startItmRequests()");

      // Perform the channel id get request
      requestCevItmGetChannelId();

      // Start ITM event channel subscription
      startCevItmEventChannel();

      // Perform the ITM events request
      requestCevItmEvents();

      // Turn on processing of updated ITM data to cache
      resumeCevItmEventChannel();

      function.exit();
   }

   /** Stop requests.
    * Stop all of the requests to the CEV for the cached data.
    */
   private void stopAllRequests()
   {
      Function function = unit.entry(entryOf.Private,"stopAllRequests()");

      // Perform the channel id release request
      requestCevItmReleaseChannelId();

      // Close non-ITM event channel subscription
      stopCevNonItmEventChannel();

      // Close ITM event channel subscription
      stopCevItmEventChannel();

      // Pump all remaining events into the table from the accumulation
      drainCevNonItmEventChannel();
      drainCevItmEventChannel();

      function.exit();
   }

   /** Stop ITM requests.
    * Stop all of the requests to the CEV for the ITM cached data, except non-ITM requests.
    */
   private void stopItmRequests()
   {
      Function function = unit.entry(entryOf.Private,"stopItmRequests()");

      // Perform the channel id release request
      requestCevItmReleaseChannelId();

      // Close ITM event channel subscription
      stopCevItmEventChannel();

      // Pump all remaining events into the table from the accumulation
      drainCevItmEventChannel();

      function.exit();
   }

   /** Cleanup all results.
    * The result storage of requests is cleaned up to free memory and to force requests to be fresh next time.
    */
   private void cleanupAllResults()
   {
      Function function = unit.entry(entryOf.Private,"cleanupAllResults()");

      // Clear the ITM channel ID
      clearCevItmChannelId();

      // Clear the user-defined columns
      clearCevUserColumns();

      // Clear the events table
      clearCevEvents();

      // Clear the connector statuses
      clearCevConnectorStatuses();

      function.exit();
   }

   /** Cleanup ITM results.
    * The ITM result storage of requests is cleaned up to free memory and to force requests to be fresh next time.
    */
   private void cleanupItmResults()
   {
      Function function = unit.entry(entryOf.Private,"cleanupItmResults()");

      // Clear the ITM channel ID
      clearCevItmChannelId();

      // Clear the ITM events
      clearCevItmEvents();

      function.exit();
   }

   /** Creates the CEV get channel id request.
    * This request needs to be issued prior to the ITM events and ITM event channel requests.
    * @param topologyId   Topology Name
    * @param rootId       Root Name
    * @return             Common event get channel id request for ITM
    */
   private PBasedRequest createCevItmGetChannelIdRequest(String topologyId, String rootId)
   {
      Function function = unit.entry(entryOf.Private,"createCevItmGetChannelIdRequest(String,String)");
      PBasedRequest getChannelIdRequest = null;
      PBasedRequest request = null;

      try
      {
         // Create the base CEV get channel ID request
         request = (PBasedRequest) RequestFactory.makeRequest("CEV", 
                                                               3, 
                                                               "CEV", 
                                                               "");
         request.putConstraint("methodname","getChannelID");
         request.putConstraint("-2003",topologyId);
         request.putConstraint("NODE",rootId);
      }
      catch ( Exception e )
      {
         if ( function.isTracing(classOf.Error) )
         {
            function.print("EXCEPTION creating CEV get channel id request.");
            function.print(e,true);
         }
         request = null;
      }
      getChannelIdRequest = request;

      return (PBasedRequest) function.exitFunction(getChannelIdRequest);
   }

   /** Creates the CEV release channel id request.
    * This request needs to be issued after the ITM events and ITM event channel requests.
    * @return             Common event release channel id request for ITM
    */
   private PBasedRequest createCevItmReleaseChannelIdRequest()
   {
      Function function = unit.entry(entryOf.Private,"createCevItmReleaseChannelIdRequest()");
      PBasedRequest releaseChannelIdRequest = null;
      PBasedRequest request = null;

      try
      {
         // Create the base CEV release channel ID request
         request = (PBasedRequest) RequestFactory.makeRequest("CEV", 
                                                               3, 
                                                               "CEV", 
                                                               "");
         request.putConstraint("methodname","releaseConnector");
      }
      catch ( Exception e )
      {
         if ( function.isTracing(classOf.Error) )
         {
            function.print("EXCEPTION creating CEV release channel id request.");
            function.print(e,true);
         }
         request = null;
      }
      releaseChannelIdRequest = request;

      return (PBasedRequest) function.exitFunction(releaseChannelIdRequest);
   }

   /** Creates the CEV user-defined columns request.
    * @return             Common event user-defined columns request
    */
   private PBasedRequest createCevUserColumnsRequest()
   {
      Function function = unit.entry(entryOf.Private,"createCevUserColumnsRequest()");
      PBasedRequest userColumnsRequest = null;
      PBasedRequest request = null;

      try
      {
         // Create the base CEV user-defined columns request
         request = (PBasedRequest) RequestFactory.makeRequest("CEV", 
                                                               3, 
                                                               "CEV", 
                                                               "");
         request.putConstraint("methodname","getUserColumns");
      }
      catch ( Exception e )
      {
         if ( function.isTracing(classOf.Error) )
         {
            function.print("EXCEPTION creating CEV user columns request.");
            function.print(e,true);
         }
         request = null;
      }
      userColumnsRequest = request;

      return (PBasedRequest) function.exitFunction(userColumnsRequest);
   }

   /** Creates the CEV connector statuses request.
    * @return             Common event connector statuses request
    */
   private PBasedRequest createCevConnectorStatusRequest()
   {
      Function function = unit.entry(entryOf.Private,"createCevConnectorStatusRequest()");
      PBasedRequest connectorStatusRequest = null;
      PBasedRequest request = null;

      try
      {
         // Create the base CEV connector status request
         request = (PBasedRequest) RequestFactory.makeRequest("CEV", 
                                                               3, 
                                                               "CEV", 
                                                               "");
         request.putConstraint("methodname","connectorStatus");
      }
      catch ( Exception e )
      {
         if ( function.isTracing(classOf.Error) )
         {
            function.print("EXCEPTION creating CEV connector status request.");
            function.print(e,true);
         }
         request = null;
      }
      connectorStatusRequest = request;

      return (PBasedRequest) function.exitFunction(connectorStatusRequest);
   }

   /** Creates the CEV events request.
    * @return             Common event all events request
    */
   private PBasedRequest createCevEventsRequest()
   {
      Function function = unit.entry(entryOf.Private,"createCevEventsRequest()");
      PBasedRequest allEventsRequest = null;

      // Create a basic request definition object
      PropertySet requestDef = new PropertySet();

      // Basic properties
      requestDef.putProperty("-1021","candle.fw.model.PBasedRequest");
      requestDef.putProperty("-1021A","kfw.PBasedRequest");
      requestDef.putProperty("-2001","REPORT");
      requestDef.putProperty("-2002","REPORT");
      requestDef.putProperty("-2003","CEV1");
      requestDef.putProperty("-2030",0);

      // Create request
      try
      {
         allEventsRequest = createRequestFromDefinition(requestDef);
      }
      catch ( Exception e )
      {
         if ( function.isTracing(classOf.Error) )
         {
            function.print("EXCEPTION creating CEV events request.");
            function.print(e,true);
         }
         allEventsRequest = null;
      }

      return (PBasedRequest) function.exitFunction(allEventsRequest);
   }

   /** Creates the CEV event channel request.
    * @return             Common event event channel request
    */
   private PBasedRequest createCevEventChannelRequest()
   {
      Function function = unit.entry(entryOf.Private,"createCevEventChannelRequest()");
      PBasedRequest eventChannelRequest = null;

      // Create a basic request definition object
      PropertySet requestDef = new PropertySet();

      // Basic properties
      requestDef.putProperty("-1021","candle.fw.model.PBasedRequest");
      requestDef.putProperty("-1021A","kfw.PBasedRequest");
      requestDef.putProperty("-2001","EVENT");
      requestDef.putProperty("-2002","CEV");
      requestDef.putProperty("-2003","");
      requestDef.putProperty("-2030",5);

      // Create request
      try
      {
         eventChannelRequest = createRequestFromDefinition(requestDef);
      }
      catch ( Exception e )
      {
         if ( function.isTracing(classOf.Error) )
         {
            function.print("EXCEPTION creating CEV event channel open request.");
            function.print(e,true);
         }
         eventChannelRequest = null;
      }

      return (PBasedRequest) function.exitFunction(eventChannelRequest);
   }

   /** Creates a PBasedRequest object from the request definition.
    * @param rdef        Definition of the request
    * @return            PBasedRequest as defined
    * @exception InvalidObjException if the request is not supported
    */
   private PBasedRequest createRequestFromDefinition(MutablePBased rdef)
                         throws InvalidObjException
   {
      Function function = unit.entry(entryOf.Private,"createRequestFromDefinition(MutablePBased)");
      PBasedRequest request = null;

      try
      {
         // A definition without an operation property uses operation 0.
         int intOp = ((Number)rdef.getProperty("-2030",Integer.valueOf(0))).intValue();
         request = (PBasedRequest) RequestFactory.makeRequest((String)rdef.getProperty("-2001"),
                                                              intOp,
                                                              (String)rdef.getProperty("-2002"),
                                                              rdef.getProperty("-2003"));
      }
      catch ( RequestNotSupportedException e )
      {
         if ( function.isTracing(classOf.Error) )
         {
            function.print("EXCEPTION: Invalid request reported creating event request object");
            function.print("EXCEPTION: Request Definition: " + ((rdef != null)?rdef.toString():null));
            function.print(e,true);
         }
         // Only an unsupported request is rethrown. Any other failure is logged, and null is
         // returned.
         throw new InvalidObjException(rdef);
      }
      catch ( Exception e )
      {
         if ( function.isTracing(classOf.Error) )
         {
            function.print("EXCEPTION: Unable to create event request object");
            function.print("EXCEPTION: Request Definition: " + ((rdef != null)?rdef.toString():null));
            function.print(e,true);
         }
      }

     return (PBasedRequest) function.exitFunction(request);
   }

   /** Issue get channel ID request for the ITM case.
    * Executes the ITM get channel ID request, and saves the returned channel ID.
    */
   private void requestCevItmGetChannelId()
   {
      Function function = unit.entry(entryOf.Private,"requestCevItmGetChannelId()");
      String channelId = null;

      // Execute get channel ID request
      if ( cevItmGetChannelIdRequest_ != null )
      {
         // The result is stored only when the request executed without error. On failure the saved
         // value becomes null.
         if ( handleRequest(cevItmGetChannelIdRequest_) )
         {
            // Check result of the get channel ID request
            try
            {
               channelId = (String) cevItmGetChannelIdRequest_.getResult();
            }
            catch (Throwable t)
            {
               if ( function.isTracing(classOf.Error) )
               {
                  function.print("Returned CEV get channel id object is not a String; it is a "+
                                 (cevItmGetChannelIdRequest_.getResult()!=null?
                                    cevItmGetChannelIdRequest_.getResult().getClass().getName():
                                    "null"));
               }
            }
            // The result is released after it is read, so the next execute starts fresh.
            cevItmGetChannelIdRequest_.setResult(null);
         }
      }
      // Save the resulting ITM channel ID
      setCevItmChannelId(channelId);

      function.exit();
   }

   /** Issue release channel ID request for the ITM case.
    * Executes the ITM release channel ID request, and clears the saved channel ID.
    */
   private void requestCevItmReleaseChannelId()
   {
      Function function = unit.entry(entryOf.Private,"requestCevItmReleaseChannelId()");

      // Execute release channel ID request
      if ( cevItmReleaseChannelIdRequest_ != null )
      {
         // Set channel ID into request
         if ( cevItmChannelId_ != null && cevItmChannelId_.length() > 0 )
         {
            cevItmReleaseChannelIdRequest_.putConstraint("CHANNELID",cevItmChannelId_);
         }
         if ( handleRequest(cevItmReleaseChannelIdRequest_) )
         {
            // Release result of the release channel ID request
            cevItmReleaseChannelIdRequest_.setResult(null);
         }
      }
      // Clear the ITM channel ID
      setCevItmChannelId(null);

      function.exit();
   }

   /** Issue get user-defined columns request.
    * Executes the get user-defined columns request, and saves the user-defined column names
    * for the extra data columns.
    */
   private void requestCevUserColumns()
   {
      Function function = unit.entry(entryOf.Private,"requestCevUserColumns()");
      Array columnNames = null;

      // Execute get user-defined columns request
      if ( cevUserColumnsRequest_ != null )
      {
         if ( handleRequest(cevUserColumnsRequest_) )
         {
            // Check result of the get user-defined columns request
            try
            {
               columnNames = (Array) cevUserColumnsRequest_.getResult();
            }
            catch (Throwable t)
            {
               if ( function.isTracing(classOf.Error) )
               {
                  function.print("Returned CEV user columns object is not an Array; it is a "+
                                 (cevUserColumnsRequest_.getResult()!=null?
                                    cevUserColumnsRequest_.getResult().getClass().getName():
                                    "null"));
               }
            }
            cevUserColumnsRequest_.setResult(null);
         }
      }
      // Save the resulting user-defined columns
      setCevUserColumns(columnNames);

      function.exit();
   }

   /** Issue get connector statuses request.
    * Executes the connector statuses request, and saves the connector statuses in the cache.
    */
   private void requestCevConnectorStatus()
   {
      Function function = unit.entry(entryOf.Private,"requestCevConnectorStatus()");
      Array connectorStatuses = null;

      // Execute get connector statuses request
      if ( cevConnectorStatusRequest_ != null )
      {
         if ( handleRequest(cevConnectorStatusRequest_) )
         {
            // Check result of the get connector statuses request
            try
            {
               connectorStatuses = (Array) cevConnectorStatusRequest_.getResult();
            }
            catch (Throwable t)
            {
               if ( function.isTracing(classOf.Error) )
               {
                  function.print("Returned CEV connector statuses object is not an Array; it is a "+
                                 (cevConnectorStatusRequest_.getResult()!=null?
                                    cevConnectorStatusRequest_.getResult().getClass().getName():
                                    "null"));
               }
            }
            cevConnectorStatusRequest_.setResult(null);
         }
      }
      // Save the resulting connector statuses
      setCevConnectorStatuses(connectorStatuses);

      function.exit();
   }

   /** Issue get all events request.
    * Executes the get all events request on the "_ALL" channel and sets the events into the model.
    */
   private void requestCevAllEvents()
   {
      Function function = unit.entry(entryOf.Private,"requestCevAllEvents()");
      PBasedTable allEvents = null;

      // Execute get all events request
      if ( cevAllEventsRequest_ != null )
      {
         // Set channel ID into request
         if ( cevItmChannelId_ != null && cevItmChannelId_.length() > 0 )
         {
            // The all-events request uses the channel ID with the suffix "_ALL". For example,
            // "abc" becomes "abc_ALL". Without a channel ID, no channel constraint is set.
            String allChannelId = cevItmChannelId_ + "_ALL";
            cevAllEventsRequest_.putConstraint("CHANNELID",allChannelId);
         }
         if ( handleRequest(cevAllEventsRequest_) )
         {
            // Check result of the get all events request
            try
            {
               allEvents = (PBasedTable) cevAllEventsRequest_.getResult();
            }
            catch (Throwable t)
            {
               if ( function.isTracing(classOf.Error) )
               {
                  function.print("Returned CEV events object is not a PBasedTable; it is a "+
                                 (cevAllEventsRequest_.getResult()!=null?
                                    cevAllEventsRequest_.getResult().getClass().getName():
                                    "null"));
               }
            }
            cevAllEventsRequest_.setResult(null);
         }
      }
      // Save the resulting all events table
      setCevEvents(allEvents);

      function.exit();
   }

   /** Issue get ITM events request.
    * Executes the get ITM events request on the "_ITM" channel and sets the events into the model.
    */
   private void requestCevItmEvents()
   {
      Function function = unit.entry(entryOf.Private,"requestCevItmEvents()");
      PBasedTable itmEvents = null;

      // Execute get ITM events request
      if ( cevItmEventsRequest_ != null )
      {
         // Set channel ID into request
         if ( cevItmChannelId_ != null && cevItmChannelId_.length() > 0 )
         {
            // The ITM events request uses the suffix "_ITM". For example, "abc" becomes "abc_ITM".
            String itmChannelId = cevItmChannelId_ + "_ITM";
            cevItmEventsRequest_.putConstraint("CHANNELID",itmChannelId);
         }
         if ( handleRequest(cevItmEventsRequest_) )
         {
            // Check result of the get ITM events request
            try
            {
               itmEvents = (PBasedTable) cevItmEventsRequest_.getResult();
            }
            catch (Throwable t)
            {
               if ( function.isTracing(classOf.Error) )
               {
                  function.print("Returned CEV events object is not a PBasedTable; it is a "+
                                 (cevItmEventsRequest_.getResult()!=null?
                                    cevItmEventsRequest_.getResult().getClass().getName():
                                    "null"));
               }
            }
            cevItmEventsRequest_.setResult(null);
         }
      }
      // Save the resulting ITM events table
      setCevEvents(itmEvents);

      function.exit();
   }

   /** Issue specified request and handle result.
    * @param request      Request to execute
    * @return             True if the request executed without error
    */
   private boolean handleRequest(PBasedRequest request)
   {
      Function function = unit.entry(entryOf.Private,"handleRequest(PBasedRequest)");
      boolean successful = true;

      if ( request != null )
      {
         try
         {
            request.execute();

            // Check for error
            if ( "ERROR".equals(request.getResult()) )
            {
               if ( function.isTracing(classOf.Error) )
               {
                  function.print("ERRORreturned from PBasedRequest="+request.toString());
               }
               successful = false;
            }
            else
            {
               if ( function.isTracing(classOf.Detail) )
               {
                  function.print("Request successfully executed.  Request = "+request);
               }
            }
         }
         catch ( Exception e )
         {
            if ( function.isTracing(classOf.Error) )
            {
            function.print("EXCEPTION resulted from PBasedRequest="+request.toString());
            function.print(e,true);
            }
            successful = false;
         }

         // Check request for possible exceptions
         if ( null != request.getRequestException() )
         {
            if ( function.isTracing(classOf.Error) )
            {
               function.print("EXCEPTION resulted from PBasedRequest="+request.toString());
               function.print(request.getRequestException(),true);
            }
            successful = false;
         }
      }
      else
      {
         if ( function.isTracing(classOf.Error) )
         {
            function.print("Request to execute is null.");
         }
         successful = false;
      }

      return function.exitFunction(successful);
   }

   /** Start non-ITM event channel subscription.
    * Starts the non-ITM event channel to the CEV subscription, wiring the observer into the request
    * so that it gets called with results to be added to the model.
    */
   private void startCevNonItmEventChannel()
   {
      Function function = unit.entry(entryOf.Private,"startCevNonItmEventChannel()");

      if ( cevNonItmEventChannelRequest_ != null )
      {
         // Wire the event channel observer to the event channel request
         if ( cevNonItmObserver_ != null )
         {
            cevNonItmEventChannelRequest_.setOperationObserver(cevNonItmObserver_);
         }
         // Set open subscription operation on the event request
         cevNonItmEventChannelRequest_.setOperation(5);

         // Set up the channel to subscribe to (CEV0 in the case of non-ITM)
         cevNonItmEventChannelRequest_.putConstraint("-2040","CEV0");

         // Accumulate incoming events until the cache is ready
         pauseCevNonItmEventChannel();

         // This is an asynchronous operation, so nothing will be returned now; the handler will
         // receive the result eventually.
         try
         {
            if ( function.isTracing(classOf.Detail) )
            {
               function.print("Executing ASYNC CEV open non-ITM event channel request = "+cevNonItmEventChannelRequest_);
            }
            cevNonItmEventChannelRequest_.execute(1);
         }
         catch (OperationException oe)
         {
            if ( function.isTracing(classOf.Error) )
            {
               function.print("EXCEPTION: Error occurred executing open cev non-ITM event channel; "+
                              "CEV non-ITM event channel is not opened.  request = "+
                              cevNonItmEventChannelRequest_);
               function.print(oe,true);
            }
         }
      }
      else
      {
         if ( function.isTracing(classOf.Error) )
         {
            function.print("Request to execute is null; CEV non-ITM event channel is not opened.");
         }
      }

      function.exit();
   }

   /** Start ITM event channel subscription.
    * Starts the ITM event channel to the CEV subscription, wiring the observer into the request
    * so that it gets called with results to be added to the model.
    */
   private void startCevItmEventChannel()
   {
      Function function = unit.entry(entryOf.Private,"startCevItmEventChannel()");

      // Start the ITM event channel for just ITM events
      if ( cevItmEventChannelRequest_ != null )
      {
         // Wire the event channel observer to the event channel request
         if ( cevItmObserver_ != null )
         {
            cevItmEventChannelRequest_.setOperationObserver(cevItmObserver_);
         }
         // Set open subscription operation on the event request
         cevItmEventChannelRequest_.setOperation(5);

         // Put channel id into the request
         if ( cevItmChannelId_ != null && cevItmChannelId_.length() > 0 )
         {
            cevItmEventChannelRequest_.putConstraint("-2040",cevItmChannelId_);
         }

         // Accumulate incoming events until the cache is ready
         pauseCevItmEventChannel();

         // This is an asynchronous operation, so nothing will be returned now; the handler will
         // receive the result eventually.
         try
         {
            if ( function.isTracing(classOf.Detail) )
            {
               function.print("Executing ASYNC CEV open ITM event channel request = "+cevItmEventChannelRequest_);
            }
            cevItmEventChannelRequest_.execute(1);
         }
         catch (OperationException oe)
         {
            if ( function.isTracing(classOf.Error) )
            {
               function.print("EXCEPTION: Error occurred executing open cev ITM event channel; "+
                              "CEV ITM event channel is not opened.  request = "+
                              cevItmEventChannelRequest_);
               function.print(oe,true);
            }
         }
      }
      else
      {
         if ( function.isTracing(classOf.Error) )
         {
            function.print("Request to execute is null; CEV ITM event channel is not opened.");
         }
      }

      function.exit();
   }

   /** Stop non-ITM event channel subscription.
    * Stops the non-ITM event channel to the CEV.
    */
   private void stopCevNonItmEventChannel()
   {
      Function function = unit.entry(entryOf.Private,"stopCevNonItmEventChannel()");

      // Stop the non-ITM event channel
      if ( cevNonItmEventChannelRequest_ != null )
      {
         // Set close subscription operation on the event request
         cevNonItmEventChannelRequest_.setOperation(6);

         // Execute close subscription
         try
         {
            if ( function.isTracing(classOf.Detail) )
            {
               function.print("Executing SYNC CEV close non-ITM event channel request = "+cevNonItmEventChannelRequest_);
            }
            cevNonItmEventChannelRequest_.execute();
         }
         catch (OperationException oe)
         {
            if ( function.isTracing(classOf.Error) )
            {
               function.print("EXCEPTION: Error occurred executing close cev non-ITM event channel; "+
                              "CEV non-ITM event channel is not closed.  request = "+
                              cevNonItmEventChannelRequest_);
               function.print(oe,true);
            }
         }

      }
      else
      {
         if ( function.isTracing(classOf.Error) )
         {
            function.print("Request to execute is null; CEV non-ITM event channel is not closed.");
         }
      }

      function.exit();
   }

   /** Stop ITM event channel subscription.
    * Stops the ITM event channel to the CEV.
    */
   private void stopCevItmEventChannel()
   {
      Function function = unit.entry(entryOf.Private,"stopCevItmEventChannel()");

      // Stop the ITM event channel
      if ( cevItmEventChannelRequest_ != null )
      {
         // Set close subscription operation on the event request
         cevItmEventChannelRequest_.setOperation(6);

         // Execute close subscription
         try
         {
            if ( function.isTracing(classOf.Detail) )
            {
               function.print("Executing SYNC CEV close ITM event channel request = "+cevItmEventChannelRequest_);
            }
            cevItmEventChannelRequest_.execute();
         }
         catch (OperationException oe)
         {
            if ( function.isTracing(classOf.Error) )
            {
               function.print("EXCEPTION: Error occurred executing close cev ITM event channel; "+
                              "CEV ITM event channel is not closed.  request = "+
                              cevItmEventChannelRequest_);
               function.print(oe,true);
            }
         }

      }
      else
      {
         if ( function.isTracing(classOf.Error) )
         {
            function.print("Request to execute is null; CEV ITM event channel is not closed.");
         }
      }

      function.exit();
   }

   /** Pause non-ITM event channel subscription.
    * Sets the non-ITM event channel to start queuing events.
    */
   private void pauseCevNonItmEventChannel()
   {
      Function function = unit.entry(entryOf.Private,"pauseCevNonItmEventChannel()");

      // Pause CEV non-ITM subscription processing - i.e., set gate to queue up input
      setCevNonItmEventChannelAccumulation(true);

      function.exit();
   }

   /** Pause ITM event channel subscription.
    * Sets the ITM event channel to start queuing events.
    */
   private void pauseCevItmEventChannel()
   {
      Function function = unit.entry(entryOf.Private,"pauseCevItmEventChannel()");

      // Pause CEV ITM subscription processing - i.e., set gate to queue up input
      setCevItmEventChannelAccumulation(true);

      function.exit();
   }

   /** Resume processing of non-ITM event channel.
    */
   private void resumeCevNonItmEventChannel()
   {
      Function function = unit.entry(entryOf.Private,"resumeCevNonItmEventChannel()");

      // Start CEV non-ITM subscription processing - i.e., clear gate to process queue
      setCevNonItmEventChannelAccumulation(false);

      function.exit();
   }

   /** Resume processing of ITM event channel.
    */
   private void resumeCevItmEventChannel()
   {
      Function function = unit.entry(entryOf.Private,"resumeCevItmEventChannel()");

      // Start CEV ITM subscription processing - i.e., clear gate to process queue
      setCevItmEventChannelAccumulation(false);

      function.exit();
   }

   /** Set non-ITM event channel subscription to accumulate or report.
    * Sets the non-ITM event channel subscription to mode accumulate, if true is given, and to report otherwise.
    * @param accumulate   Flag: specify whether to accumulate events or not
    */
   private void setCevNonItmEventChannelAccumulation(boolean accumulate)
   {
      Function function = unit.entry(entryOf.Private,"setCevNonItmEventChannelAccumulation(boolean)");

      // Without an observer the stored flag is left unchanged. A later drain then sees the old
      // mode.
      if ( cevNonItmObserver_ != null )
      {
         // Update accumulation field
         cevNonItmEventChannelAccumulate_ = accumulate;

         // Update accumulation mode on the observer
         cevNonItmObserver_.accumulateEvents(accumulate);

         if ( function.isTracing(classOf.Detail) )
         {
            function.print("CEV non-ITM event channel accumulation mode has been set to "+accumulate);
         }
      }
      else
      {
         if ( function.isTracing(classOf.Error) )
         {
            function.print("Observer to update is null; CEV non-ITM event channel accumulation mode is not changed.");
         }
      }

      function.exit();
   }

   /** Set ITM event channel subscription to accumulate or report.
    * Sets the ITM event channel subscription to mode accumulate, if true is given, and to report otherwise.
    * @param accumulate   Flag: specify whether to accumulate events or not
    */
   private void setCevItmEventChannelAccumulation(boolean accumulate)
   {
      Function function = unit.entry(entryOf.Private,"setCevItmEventChannelAccumulation(boolean)");

      if ( cevItmObserver_ != null )
      {
         // Update accumulation field
         cevItmEventChannelAccumulate_ = accumulate;

         // Update accumulation mode on the observer
         cevItmObserver_.accumulateEvents(accumulate);

         if ( function.isTracing(classOf.Detail) )
         {
            function.print("CEV ITM event channel accumulation mode has been set to "+accumulate);
         }
      }
      else
      {
         if ( function.isTracing(classOf.Error) )
         {
            function.print("Observer to update is null; CEV ITM event channel accumulation mode is not changed.");
         }
      }

      function.exit();
   }

   /** Drain non-ITM event feed.
    * Turns accumulation off so the queued events are processed.
    */
   private void drainCevNonItmEventChannel()
   {
      Function function = unit.entry(entryOf.Private,"drainCevNonItmEventChannel()");

      // A drain is needed only if the channel is still accumulating. Resuming releases the queued
      // events to the handler.
      if ( cevNonItmEventChannelAccumulate_ )
      {
         // Drain CEV non-ITM event feed
         resumeCevNonItmEventChannel();
         if ( function.isTracing(classOf.Detail) )
         {
            function.print("CEV non-ITM event channel is drained.");
         }
      }
      else
      {
         if ( function.isTracing(classOf.Detail) )
         {
            function.print("CEV non-ITM event channel is not in accumulate mode; event feed is not drained.");
         }
      }

      function.exit();
   }

   /** Drain ITM event feed.
    * Turns accumulation off so the queued events are processed.
    */
   private void drainCevItmEventChannel()
   {
      Function function = unit.entry(entryOf.Private,"drainCevItmEventChannel()");

      if ( cevItmEventChannelAccumulate_ )
      {
         // Drain CEV ITM event feed
         resumeCevItmEventChannel();
         if ( function.isTracing(classOf.Detail) )
         {
            function.print("CEV ITM event channel is drained.");
         }
      }
      else
      {
         if ( function.isTracing(classOf.Detail) )
         {
            function.print("CEV ITM event channel is not in accumulate mode; event feed is not drained.");
         }
      }

      function.exit();
   }

   /** Test for server availability.
    * Uses simple user columns request to test server availability.
    */
   private boolean testServerAvailable()
   {
      Function function = unit.entry(entryOf.Private,"testServerAvailable()");
      boolean availableCev = false;
      int retryCount = 0;
      PBasedRequest request = null;
      PBasedRequest availabilityRequest = null;

      try
      {
         // Create the base CEV user-defined columns request
         availabilityRequest = (PBasedRequest) RequestFactory.makeRequest("CEV",
                                                                          3,
                                                                          "CEV",
                                                                          "");
         availabilityRequest.putConstraint("methodname","getUserColumns");
      }
      catch ( Exception e )
      {
         if ( function.isTracing(classOf.Error) )
         {
            function.print("EXCEPTION creating test server availability request.");
            function.print(e,true);
         }
         availabilityRequest = null;
      }
      request = availabilityRequest;

      if ( request != null )
      {
         // The availability check tries up to 150 times with 2 seconds between tries, which is
         // roughly 5 minutes before startCache gives up.
         while ( !availableCev &&
                 retryCount < 150 )
         {
            try
            {
               request.execute();
               // Validate result
               if ( !"ERROR".equals(request.getResult()) &&
                    request.getRequestException() == null )
               {
                  availableCev = true;
               }
            }
            catch (Exception e)
            {
            }
            if ( !availableCev )
            {
               // Sleep before retry
               try
               {
                  Thread.sleep(2000);
               }
               catch (Throwable t) {}
               retryCount++;
               if ( function.isTracing(classOf.Detail) )
               {
                  // retryCount has already been incremented, so the trace shows the number of the
                  // next attempt.
                  function.print("Testing server availability: attempt number "+(retryCount+1)+".");
               }
            }
         }
      }

      return function.exitFunction(availableCev);
   }

   /** Set ITM channel ID.
    * @param cevItmChannelId   Value of new ITM channel ID
    */
   private void setCevItmChannelId(String cevItmChannelId)
   {
      Function function = unit.entry(entryOf.Private,"setCevItmChannelId(String)");

      if ( function.isTracing(classOf.Detail) )
      {
         function.print("CEV ITM event channel id being saved is "+cevItmChannelId);
      }
      // Save the ITM channel id that is used on the ITM events and the event channel requests
      cevItmChannelId_ = cevItmChannelId;

      function.exit();
   }

   /** Clear ITM channel ID.
    */
   private void clearCevItmChannelId()
   {
      Function function = unit.entry(entryOf.Private,"clearCevItmChannelId()");

      // Clear the ITM channel id that is used on the ITM events and the event channel requests
      cevItmChannelId_ = null;

      function.exit();
   }

   /** Set user-defined columns.
    * @param cevUserColumns   Value of new user-defined columns (Array of column names)
    */
   private void setCevUserColumns(Array cevUserColumns)
   { 
      Function function = unit.entry(entryOf.Private,"setCevUserColumns(Array)");

      if ( function.isTracing(classOf.Detail) )
      {
         function.print("CEV user-defined extra data column headings being saved is "+cevUserColumns);
      }
      // Save the user-defined columns model object
      cevUserColumns_ = null;
      if ( cevUserColumns != null )
      {
         // Only String entries are copied. A non-String entry is logged and its slot is left
         // unset.
         cevUserColumns_ = new Array(cevUserColumns.size());
         synchronized ( cevUserColumns_ )
         {
            for ( int i=0; i<cevUserColumns.size(); i++ )
            {
               try
               {
                  String userColumn = (String) cevUserColumns.at(i);
                  cevUserColumns_.put(i,userColumn);
               }
               catch (Throwable t)
               {
                  if ( function.isTracing(classOf.Error) )
                  {
                     function.print("The user column object at index "+i+
                                    " is not a String; it is ignored.  User columns array = "+cevUserColumns);
                  }
               }
            }
         }
      }
      else
      {
         if ( function.isTracing(classOf.Error) )
         {
            function.print("Invalid user columns array = "+cevUserColumns);
         }
      }

      // Update empty cache model columns with user-defined column names
      updateCacheModelUserColumns(cevEmptyEvents_, cevUserColumns_);

      function.exit();
   }

   /** Clear user-defined columns.
    */
   private void clearCevUserColumns()
   {
      Function function = unit.entry(entryOf.Private,"clearCevUserColumns()");

      // Clear the user-defined columns model object
      cevUserColumns_ = null;

      function.exit();
   }

   /** Set connector statuses.
    * @param cevConnectorStatuses   Connector statuses, five String entries per connector
    *                               (status, message, ID, name, type)
    */
   private void setCevConnectorStatuses(Array cevConnectorStatuses)
   { 
      Function function = unit.entry(entryOf.Private,"setCevConnectorStatuses(Array)");

      if ( function.isTracing(classOf.Detail) )
      {
         function.print("CEV connector statuses being saved is "+cevConnectorStatuses);
      }
      // Save the connector statuses model object
      cevConnectorStatuses_ = null;
      if ( cevConnectorStatuses != null )
      {
         cevConnectorStatuses_ = new PropertySet();
         synchronized ( cevConnectorStatuses_ )
         {
            // Process connector status arrays - each connector status has 5 entries in the array
            for ( int i=0; i+5<=cevConnectorStatuses.size(); i+=5 )
            {
               try
               {
                  String status =   (String) cevConnectorStatuses.at(i+0);
                  String message =  (String) cevConnectorStatuses.at(i+1);
                  String id =       (String) cevConnectorStatuses.at(i+2);
                  String name =     (String) cevConnectorStatuses.at(i+3);
                  String type =     (String) cevConnectorStatuses.at(i+4);

                  // Entries with a null or empty ID are not stored. Later entries with the same ID
                  // replace earlier ones in the map.
                  if ( id != null && id.length()>0 )
                  {
                     // Report status received
                     if ( "OK".equals(status) ||
                          "INIT".equals(status) )
                     {
                        if ( function.isTracing(classOf.Detail) )
                        {
                           function.print("New connector status: id = "+id+"; name = "+name+"; type = "+type+"; status = "+status+"; message = "+message+".");
                        }
                     }
                     else
                     {
                        if ( function.isTracing(classOf.Error) )
                        {
                           function.print("New connector status: id = "+id+"; name = "+name+"; type = "+type+"; status = "+status+"; message = "+message+".");
                        }
                     }
                     // Convert status to numeric enumeration
                     int statusEnum = convertConnectorStatus(status);
                     // Create connector status
                     CommonEventConnectorStatus connectorStatus = new CommonEventConnectorStatus(id,name,type,statusEnum);
                     // Add connector ID/connector status to map
                     cevConnectorStatuses_.putProperty(id,connectorStatus);
                  }
                  else
                  {
                     // Ignore entries without a connector ID
                     if ( function.isTracing(classOf.Detail) )
                     {
                        function.print("Ignoring dummy connector status: id = "+id+"; name = "+name+"; type = "+type+"; status = "+status+"; message = "+message+".");
                     }
                  }
               }
               catch (Throwable t)
               {
                  if ( function.isTracing(classOf.Error) )
                  {
                     function.print("Not all fields are String in connector statuses array = "+cevConnectorStatuses);
                  }
               }
            }
         }
      }
      else
      {
         if ( function.isTracing(classOf.Error) )
         {
            function.print("Invalid connector statuses array = "+cevConnectorStatuses);
         }
      }

      function.exit();
   }

   /** Update connector status.
    * @param cevConnectorStatus   Value of connector status object, as an Array
    */
   public void updateCevConnectorStatus(Array cevConnectorStatus)
   { 
      Function function = unit.entry(entryOf.Public,"updateCevConnectorStatus(Array)");

      if ( function.isTracing(classOf.Detail) )
      {
         function.print("Updated connector status = "+cevConnectorStatus+".");
      }

      CommonEventConnectorStatus connectorStatus = null;

      // Updates that arrive while the cache is starting are applied. This lets the initial
      // subscriptions deliver data before the state becomes active.
      if ( cevCacheState_ != CACHESTATE_STARTING &&
           cevCacheState_ != CACHESTATE_ACTIVE )
      {
         // Event cache not starting or active, so update ignored
         if ( function.isTracing(classOf.Detail) )
         {
            function.print("Common event connector status updates not processed because "+
                           "the cache is not active or starting.");
         }
      }
      else
      {
         // Connector status handler in progress
         cevHandlerInProgress_ = true;

         if ( cevConnectorStatus != null &&
              cevConnectorStatus.size() >= 5 )
         {
            try
            {
               String status =  (String) cevConnectorStatus.at(0);
               String message = (String) cevConnectorStatus.at(1);
               String id =      (String) cevConnectorStatus.at(2);
               String name =    (String) cevConnectorStatus.at(3);
               String type =    (String) cevConnectorStatus.at(4);

               // Report status received
               if ( "OK".equals(status) ||
                    "INIT".equals(status) )
               {
                  if ( function.isTracing(classOf.Detail) )
                  {
                     function.print("New connector status: id = "+id+"; name = "+name+"; type = "+type+"; status = "+status+"; message = "+message+".");
                  }
               }
               else
               {
                  if ( function.isTracing(classOf.Error) )
                  {
                     function.print("New connector status: id = "+id+"; name = "+name+"; type = "+type+"; status = "+status+"; message = "+message+".");
                  }
               }
               // Convert status to numeric enumeration
               int statusEnum = convertConnectorStatus(status);
               // Null statuses (-2), and unrecognized, UNKNOWN, MISSING and SYNC_ERROR statuses
               // (1), are not stored or forwarded. The convert method never returns 0.
               if ( statusEnum != -2 &&
                    statusEnum != 0 &&
                    statusEnum != 1 )
               {
                  // Create connector status
                  connectorStatus = new CommonEventConnectorStatus(id,name,type,statusEnum);
                  if ( cevConnectorStatuses_ != null )
                  {
                     synchronized ( cevConnectorStatuses_ )
                     {
                        // Add connector ID/connector status to map
                        cevConnectorStatuses_.putProperty(id,connectorStatus);
                     }
                  }
               }
               else
               {
                  if ( function.isTracing(classOf.Error) )
                  {
                     function.print("Connector status is not a status of operational, initializing, unstable, "+
                                    "configuration error, or not operational; it is ignored.");
                  }
               }
            }
            catch (Throwable t)
            {
               if ( function.isTracing(classOf.Error) )
               {
                  function.print("Not all fields are String in connector status array = "+cevConnectorStatus);
               }
            }
         }
         else
         {
            if ( function.isTracing(classOf.Error) )
            {
               function.print("Invalid connector status array = "+cevConnectorStatus);
            }
         }

         // Notify listeners of connector status update change
         if ( connectorStatus != null )
         {
            notifyConnectorListenersUpdateCevConnectorStatus(connectorStatus);
         }

         // Connector status handler finished
         cevHandlerInProgress_ = false;

         // Finish stopping the cache, if requested
         if ( cevCacheState_ == CACHESTATE_STOPQUEUED )
         {
            // Updates done, so WE actually run the stop cache
            runStopCache();
         }
      }

      function.exit();
   }

   /** Clear connector statuses.
    */
   private void clearCevConnectorStatuses()
   {
      Function function = unit.entry(entryOf.Private,"clearCevConnectorStatuses()");

      // Clear the connector statuses model object
      if ( cevConnectorStatuses_ != null )
      {
         synchronized ( cevConnectorStatuses_ )
         {
            // The statuses are dropped and then listeners are told to clear theirs. This happens
            // even when no map existed.
            cevConnectorStatuses_ = null;
         }
      }

      // Notify listeners of connector status clear action
      notifyConnectorListenersClearCevConnectorStatuses();

      function.exit();
   }

   /** Convert connector string status to enumeration.
    * Unrecognized, unknown, missing and sync error statuses map to 1; a null status maps to -2.
    * @param status       Connector status string
    * @return enumeration Connector status enumeration
    */
   private int convertConnectorStatus(String status)
   {
      Function function = unit.entry(entryOf.Private,"convertConnectorStatus(String)");
      int enumeration = -2;

      if ( status != null )
      {
         // Default for unrecognized statuses
         enumeration = 1;
         if ( status.equals("OK") )
         {
            enumeration = 10;
         }
         else if ( status.equals("INIT") )
         {
            enumeration = 20;
         }
         else if ( status.equals("UNSTABLE") )
         {
            enumeration = 30;
         }
         else if ( status.equals("CONFIG_FATAL") )
         {
            enumeration = 40;
         }
         else if ( status.equals("FATAL") )
         {
            enumeration = 50;
         }
         else if ( status.equals("UNKNOWN") )
         {
            enumeration = 1;
         }
         else if ( status.equals("MISSING") )
         {
            enumeration = 1;
         }
         else if ( status.equals("SYNC_ERROR") )
         {
            enumeration = 1;
         }
      }
      else
      {
         if ( function.isTracing(classOf.Error) )
         {
            function.print("Invalid connector status of null.");
         }
      }

      return function.exitFunction(enumeration);
   }

   /** Set events into model.
    * Processes the given table of events and stores them into the model.
    * @param cevEvents    Table of events received from CEV
    */
   private void setCevEvents(PBasedTable cevEvents)
   {
      Function function = unit.entry(entryOf.Private,"setCevEvents(PBasedTable)");

      if ( function.isTracing(classOf.Detail) )
      {
         function.print("Setting CEC table with "+(cevEvents!=null?cevEvents.getRowCount():0)+" rows.");
      }

      // Save the resulting events model
      if ( cevEvents != null &&
           cevEvents.getColumnCount() > 0 )
      {
         // Transform model before processing into table
         PBasedTable cevEventsTransformed = transformModel(cevEvents);
         processEventTable(cevEventsTransformed,true);
      }

      function.exit();
   }

   /** Update events into model.
    * @param cevEvents    Table of events received from CEV
    */
   public void updateCevEvents(PBasedTable cevEvents)
   {
      Function function = unit.entry(entryOf.Public,"updateCevEvents(PBasedTable)");

      if ( cevCacheState_ != CACHESTATE_STARTING &&
           cevCacheState_ != CACHESTATE_ACTIVE )
      {
         // Event cache not starting or active, so update ignored
         if ( function.isTracing(classOf.Detail) )
         {
            function.print("Common event table updates not processed because "+
                           "the cache is not active or starting.");
         }
      }
      else
      {
         // Event handler in progress
         cevHandlerInProgress_ = true;

         if ( function.isTracing(classOf.Detail) )
         {
            function.print("Updating CEC table with "+(cevEvents!=null?cevEvents.getRowCount():0)+" rows.");
         }
   
         // Empty updates are dropped without notifying listeners. A queued stop is still completed
         // below.
         if ( cevEvents != null &&
              cevEvents.getColumnCount() > 0 &&
              cevEvents.getRowCount() > 0 )
         {
            // Transform model before processing into table
            PBasedTable cevEventsTransformed = transformModel(cevEvents);
            processEventTable(cevEventsTransformed,false);

            // Notify listeners of updated cache change
            notifyCacheListenersUpdateCevEvents();
         }

         // Event handler finished
         cevHandlerInProgress_ = false;

         // Finish stopping the cache, if requested
         if ( cevCacheState_ == CACHESTATE_STOPQUEUED )
         {
            // Updates done, so WE actually run the stop cache
            runStopCache();
         }
      }

      function.exit();
   }

   /** Clear events in model.
    */
   private void clearCevEvents()
   {
      Function function = unit.entry(entryOf.Private,"clearCevEvents()");

      // Clear the model
      clearCacheModel();

      // Notify listeners of cleared action
      notifyCacheListenersClearCevEvents();

      function.exit();
   }

   /** Clear ITM events from model.
    */
   private void clearCevItmEvents()
   {
      Function function = unit.entry(entryOf.Private,"clearCevItmEvents()");

      // Remove ITM events from the model
      removeItmEventsFromCacheModel();

      // Notify listeners of updated cache change
      notifyCacheListenersUpdateCevEvents();

      function.exit();
   }

   /** Post-processes an incoming events table once: decodes the rows, adds row keys and
    * properties, and replaces the severity values with severity cells.
    * @param cevModel     Table of events received from CEV
    * @return             The same table, transformed
    */
   private PBasedTable transformModel(PBasedTable cevModel)
   {
      Function function = unit.entry(entryOf.Private,"transformModel(PBasedTable)");
      PBasedTable cevModelTransformed = null;
      PBasedArray row = null;
      int rowCount = 0;

      cevModelTransformed = cevModel;
      if ( cevModelTransformed != null )
      {
         //--------------------------------------------------------------------
         //-- Check to make sure post-processing hasn't already been performed.
         //--------------------------------------------------------------------
         String token = (String) cevModelTransformed.getProperty("-20003","N");
         // The table is marked once it has been processed. Running this again would decode the
         // text a second time and rebuild the severity cells.
         if ( !token.equals("Y") )
         {
            // The cache map and the column indices must exist before rows are read using those
            // indices.
            if ( cevEvents_ == null )
            {
               createCacheModel();
            }

            rowCount = cevModelTransformed.getRowCount();
            for ( int i=0; i<rowCount; i++ )
            {
               row = (PBasedArray) cevModelTransformed.getRow(i);

               // UTF-8 decoding from ISO-8859-1 bytes
               decodeRow(row);

               String conId = (String) (colIndexConnID_>=0?row.at(colIndexConnID_):null);
               String conKey = (String) (colIndexConnKey_>=0?row.at(colIndexConnKey_):null);

               Integer actionField = (Integer) (colIndexCacheAct_>=0?row.at(colIndexCacheAct_):null);
               int action = 0;
               if ( actionField != null )
               {
                  action = actionField.intValue();
               }
               boolean removeAllForThisConnector = false;
               // Action 3 with connector key "*" means remove all events of the connector. Such a
               // row gets only the connector ID property, because nothing else in it is used.
               if (actionField != null && action == 3 )
               {
                  // A remove with a connector key of "*" deletes all events of the connector
                  if (conKey != null && (EVENT_ID_ALL_EVENTS.equals(conKey.trim()))) 
                  {
                     removeAllForThisConnector = true;
                     if ( function.isTracing(classOf.Detail) )
                     { 
                        function.print("special event indicating delete all events for connID="+conId+", connKey="+conKey );
                     }
                  }
               }


               //----------------------------------------------
               //-- Add connector id property to the row
               //----------------------------------------------
               row.putProperty("CONNECTOR_ID", conId);
             
               if (!removeAllForThisConnector) 
               {

                  //--------------------------------------------------------
                  //-- Put severity with inactive terminal state color rule.  
                  //--------------------------------------------------------
                  String status = (String) (colIndexStat_>=0?row.at(colIndexStat_):null);
                  // Without a severity column the severity defaults to 0.
                  Integer severity = (Integer) (colIndexSev_>=0?row.at(colIndexSev_):new Integer(0));  
                  // Rows with status N, D, P or X are flagged to the severity cell as removal
                  // rows.
                  boolean removeRow =  "N".equals(status) ||
                                       "D".equals(status) ||
                                       "P".equals(status) ||
                                       "X".equals(status);
                  SeverityCell severityCell = new SeverityCell();
                  severityCell.setSeverity(cevModelTransformed, severity.intValue(), removeRow);
                  cevModelTransformed.setCell(i,colIndexSev_,severityCell);

                  //-------------------------------------------------
                  //-- Add a key for rows, used in the table client.
                  //-------------------------------------------------
                  StringBuffer sbKey = new StringBuffer();
                  // The row key is the connector ID and the connector key joined by "/!/". For
                  // example, ID "C1" and key "K9" give "C1/!/K9", and a null part becomes "".
                  // Update and remove match rows on this key.
                  sbKey.append(conId != null ? conId : "").append("/!/").append(conKey != null ? conKey : "");
                  row.putProperty("-1020", sbKey.toString());
               
                  //-------------------------------------------------
                  //-- Add full name flyover to row property. 
                  //-------------------------------------------------
                  String repo = (String) (colIndexEventRep_>=0?row.at(colIndexEventRep_):null);
                  if (repo != null && colEventRep_ != null) {
                     String fullName = colEventRep_.getCellFlyover(repo);
                     if (fullName != null) {
                        row.putProperty("COMMONEVENT_FULLNAME", fullName);
                     }
                  }

                  //-------------------------------------------------
                  //-- Set the row class from the event repository.
                  //-------------------------------------------------
                  if ( repo != null && repo.length() > 0 ) {
                     // For example, repository "I" gives the row class
                     // "Federated_Event_Sources_I". removeItmEventsFromCacheModel relies on this
                     // value.
                     row.putProperty("-1021A", "Federated_Event_Sources_" + repo);
                  }

                  //-------------------------------------------------
                  //-- For ITM events, move the ITM node from the
                  //-- first extra data column to a row property.
                  //-------------------------------------------------
                  if ( "I".equals(repo) ) {
                     //-------------------------
                     //-- ITM node is ED1 column.
                     //-------------------------
                     String itmNode = (String) (colIndexED_[0]>=0?row.at(colIndexED_[0]):null);
                     row.putProperty("COMMONEVENT_ITMNODE", itmNode);
                     //-------------------------------
                     //-- Remove ED values from table.
                     //-------------------------------
                     cevModelTransformed.setCell(i,colIndexED_[0],"");
                  }
               }
            }

            //----------------------------------------------------------
            //-- Set transient attribute for post-processing performed.
            //----------------------------------------------------------
            cevModelTransformed.putProperty("-20003","Y");

         }

      }

      return (PBasedTable) function.exitFunction(cevModelTransformed);
   }

   /** Process event table.
    * Processes the given table and updates the model.
    * @param cevEvents    Table of events received from CEV
    * @param initialEvents   Flag that indicates incoming model is initial and all rows are added
    */
   private void processEventTable(PBasedTable cevEvents,
                                  boolean initialEvents)
   {
      Function function = unit.entry(entryOf.Private,"processEventTable(PBasedTable)");

      if ( cevEvents != null )
      {
         // Save the resulting events model
         PBasedArray row = null;
         int rowCount = cevEvents.getRowCount();
         int addCount = 0;
         int removeCount = 0;
         int updateCount = 0;

         if ( initialEvents )
         {
            if ( function.isTracing(classOf.Detail) )
            {
               function.print("initialEvents="+initialEvents+", rowCount="+rowCount);
            }
         }

         for ( int i=0; i<rowCount; i++ )
         {
            row = (PBasedArray) cevEvents.getRow(i);
            if ( row != null )
            {
               Integer actionField = (Integer) (colIndexCacheAct_>=0?row.at(colIndexCacheAct_):null);
               if ( actionField != null )
               {
                  int action = actionField.intValue();
                  
                  // For the initial load every row with an action is added, whatever the action
                  // value. Rows without an action column are skipped.
                  if ( initialEvents )
                  {
                     // Process as add
                     addToCacheModel(cevEvents,row);
                  }
                  else
                  {
                     if ( action == 1 )
                     {
                        updateCacheModel(cevEvents,row,true);
                        addCount++;
                     }
                     else if ( action == 3 )
                     {
                        // A remove with a connector key of "*" deletes all events with the same connector ID,
                        // whatever their connector keys
                        String conKey = (String) (colIndexConnKey_>=0?row.at(colIndexConnKey_):null);
                        // A remove with connector key "*" clears every cached event of that
                        // connector ID. Any other remove matches on the full row key.
                        if (conKey != null && (EVENT_ID_ALL_EVENTS.equals(conKey.trim()))) {
                           String conId = (String) (colIndexConnID_>=0?row.at(colIndexConnID_):null);
                           if ( function.isTracing(classOf.Detail) )
                           { 
                              function.print("special event indicating delete all events for connID="+conId+", connKey="+conKey );
                           }
                           // The count returned here is added to the remove total, so one row can
                           // account for many removals.
                           int removeCountp = removeFromCacheModelAllForConnector(conId);
                           if ( function.isTracing(classOf.Detail) )
                           { 
                              function.print("removeFromCacheModelAllForConnector removeAllForCount="+removeCountp);
                           }
                           removeCount = removeCount + removeCountp;
                        } else {
                           removeFromCacheModel(cevEvents,row);
                           removeCount++;
                        }
                     }
                     else if ( action == 2 )
                     {
                        updateCacheModel(cevEvents,row,false);
                        updateCount++;
                     }
                  }
               }
            }
         }
         if ( function.isTracing(classOf.Detail) )
         {
            function.print("Processed CEC table with "+rowCount+" rows ("+
                           addCount+" adds, "+removeCount+" removes, "+updateCount+" updates).");
         }
      }
      else
      {
         if ( function.isTracing(classOf.Error) )
         {
            function.print("Model to be processed is null; model not processed.");
         }
      }

      function.exit();

      return;
   }

   /** Clear model from memory.
    */
   private void clearCacheModel()
   {
      Function function = unit.entry(entryOf.Private,"clearCacheModel()");

      // Clear the model
      if ( cevEvents_ != null )
      {
         synchronized ( cevEvents_ )
         {
            cevEvents_.clear();
         }
         cevEvents_ = null;
      }

      // Clear the row unique identifier counter
      cevEventsNextRowUID = 0;

      function.exit();
   }

   /** Create empty CEV events table with the column definitions.
    * @return             Empty events table
    */
   private PBasedTable createEmptyCevEvents()
   {
      Function function = unit.entry(entryOf.Private,"createEmptyCevEvents()");
      String familyGroup = "Federated_Event_Sources";
      String tag = "CEV1";

      // Get the meta data definitions of the attributes
      Array attributesToSet = Attribute.getAttributesInGroup(null, familyGroup, true);

      // Create the PBasedTable to hold the data
      DList tableArr = new DList();
      PBasedTable newTable = new PBasedTable(tag, familyGroup, attributesToSet, tableArr);
      newTable.putProperty("-1021A", familyGroup);

      // Set the column indexes
      setColumnIndices(newTable);

      // Set the column attributes
      updateCacheModelColumns(newTable);

      return (PBasedTable) function.exitFunction(newTable);
   }

   /** Create empty CEV events cache.
    */
   private void createCacheModel()
   {
      Function function = unit.entry(entryOf.Private,"createCacheModel()");

      // Clear existing model if need be
      clearCacheModel();

      // The map's order comes from EventSorter, with keys holding the creation time and the uid.
      cevEvents_ = new OrderedMap(new EventSorter());

      function.exit();
   }

   /** Set column indices - for known incoming columns.
    * @param model   Access to model with column definitions
    */
   private void setColumnIndices(PBasedTable model)
   {
      Function function = unit.entry(entryOf.Private,"setColumnIndices()");

      // Save the column indexes if not already set
      if ( !colIndicesSet_ )
      {
         // Get model column indexes if necessary
         if ( model != null &&
              model.getColumnCount() > 0 )
         {
            // Get columns indices for incoming columns
            colIndexConnID_      = CommonEventUtil.getColumnIndex(model,"CONNECTORID");
            colIndexConnName_    = CommonEventUtil.getColumnIndex(model,"CONNECTORNAME");
            colIndexConnKey_     = CommonEventUtil.getColumnIndex(model,"CONNECTORKEY");
            colIndexCacheAct_    = CommonEventUtil.getColumnIndex(model,"CACHEACTION");
            colIndexEventRep_    = CommonEventUtil.getColumnIndex(model,"EVENTREPOSITORY");
            colIndexStat_        = CommonEventUtil.getColumnIndex(model,"STATUS");
            colIndexSev_         = CommonEventUtil.getColumnIndex(model,"SEVERITY");
            colIndexTimeCreate_  = CommonEventUtil.getColumnIndex(model,"TIMECREATED");
            colIndexTimeMod_     = CommonEventUtil.getColumnIndex(model,"TIMEMODIFIED");
            colIndexSource_      = CommonEventUtil.getColumnIndex(model,"SOURCE");
            colIndexEventType_   = CommonEventUtil.getColumnIndex(model,"EVENTTYPE");
            colIndexName_        = CommonEventUtil.getColumnIndex(model,"NAME");
            colIndexDispItem_    = CommonEventUtil.getColumnIndex(model,"DISPLAYITEM");
            colIndexOwner_       = CommonEventUtil.getColumnIndex(model,"OWNER");
            colIndexMsg_         = CommonEventUtil.getColumnIndex(model,"MESSAGE");
            colIndexIncID_       = CommonEventUtil.getColumnIndex(model,"INCIDENTID");
            for ( int i=0; i<5; i++ )
            {
               colIndexED_[i]    = CommonEventUtil.getColumnIndex(model,"EXTRADATA"+(i+1));
            }
            colIndexChanID_      = CommonEventUtil.getColumnIndex(model,"CHANNELID");
   
            // Get columns indices for columns added by the candle modeled data layer
            colIndexShortName_   = CommonEventUtil.getColumnIndex(model,"SHORTNAME");

            // The flag is set only when the model has columns, so a table without columns leaves
            // the indices unresolved and they can still be set later.
            colIndicesSet_ = true;
         }
         else
         {
            if ( function.isTracing(classOf.Detail) )
            {
               function.print("The provided table does not have column definitions; the column indices are not set.");
            }
         }
      }

      function.exit();
   }

   /** Update model columns.
    * Sets properties on the column attributes of the model.
    * @param model     Access to model with column definitions
    */
   private void updateCacheModelColumns(PBasedTable model)
   {
      Function function = unit.entry(entryOf.Private,"updateCacheModelColumns(PBasedTable)");

      if ( model != null )
      {
         // Flag the severity column
         Attribute colDef_Severity = CommonEventUtil.getColumnAttribute(model,colIndexSev_);
         if ( colDef_Severity != null )
         {
            colDef_Severity.putProperty("-16042",Boolean.TRUE);
         }

         // Flag the connector ID, connector key, cache action and channel ID columns
         Attribute colDef_ConnID = CommonEventUtil.getColumnAttribute(model,colIndexConnID_);
         if ( colDef_ConnID != null )
         {
            colDef_ConnID.putProperty("-16026",Boolean.TRUE);
         }
         Attribute colDef_ConnKey = CommonEventUtil.getColumnAttribute(model,colIndexConnKey_);
         if ( colDef_ConnKey != null )
         {
            colDef_ConnKey.putProperty("-16026",Boolean.TRUE);
         }
         Attribute colDef_CacheAct = CommonEventUtil.getColumnAttribute(model,colIndexCacheAct_);
         if ( colDef_CacheAct != null )
         {
            colDef_CacheAct.putProperty("-16026",Boolean.TRUE);
         }
         Attribute colDef_ChanID = CommonEventUtil.getColumnAttribute(model,colIndexChanID_);
         if ( colDef_ChanID != null )
         {
            colDef_ChanID.putProperty("-16026",Boolean.TRUE);
         }
   
         // Set user-defined columns to show on model
         updateCacheModelUserColumns(model, cevUserColumns_);

         // Save copy of attribute for indexed event repository column, so we only have to get it once
         colEventRep_ = CommonEventUtil.getColumnAttribute(model,colIndexEventRep_);
      }
      else
      {
         if ( function.isTracing(classOf.Detail) )
         {
            function.print("Cache model are not updated because the cache model has not been created yet.");
         }
      }

      function.exit();
   }

   /** Update user-defined model columns.
    * Updates column attributes with names of user-defined columns
    * @param model        Access to model with column definitions
    * @param userColumns  User-defined column names
    */
   private void updateCacheModelUserColumns(PBasedTable model, Array userColumns)
   {
      Function function = unit.entry(entryOf.Private,"updateCacheModelUserColumns(PBasedTable,Array)");

      if ( model != null )
      {
         if ( userColumns != null )
         {
            synchronized ( userColumns )
            {
   
               // Set the name of each defined user column on its extra data column
               for ( int i=0; i<userColumns.size(); i++ )
               {
                  String userColumnName = (String) userColumns.at(i);
                  // "DEFAULT" marks an unnamed extra data column, which keeps its original
                  // heading. Name i goes to column EXTRADATA(i+1).
                  if ( !USERCOLUMN_NOTDEFINED.equals(userColumnName) )
                  {
                     Attribute colDef_Dyn = CommonEventUtil.getColumnAttribute(model,colIndexED_[i]);
                     if ( colDef_Dyn != null )
                     {
                        colDef_Dyn.putProperty("-16009",userColumnName);
                     }
                  }
               }
            }
         }
         else
         {
            if ( function.isTracing(classOf.Detail) )
            {
               function.print("User defined columns are not updated because they have not successfully been retrieved yet.");
            }
         }
      }
      else
      {
         if ( function.isTracing(classOf.Detail) )
         {
            function.print("Cache model are not updated because the cache model has not been created yet.");
         }
      }

      function.exit();
   }

   /** Add incoming event to cache model.
    * @param cevEvents   CEV events table from request result
    * @param row         Row to add
    */
   private void addToCacheModel(PBasedTable cevEvents, PBasedArray row)
   {
      Function function = unit.entry(entryOf.Private,"addToCacheModel(PBasedTable,PBasedArray)");

      if ( row != null )
      {
         if ( cevEvents_ != null )
         {
            int addCount = 0;
            String eventKey = (String) row.getProperty("-1020");

            synchronized ( cevEvents_ )
            {
               Pair key = new Pair();
               key.first = new Integer(cevEventsNextRowUID);
               key.second = new String((String)row.at(colIndexTimeCreate_));
               // The map key is (uid, time created). The uid is stored on the row because removal
               // and update have to rebuild that exact key from the row alone.
               row.putProperty("CEV_ROWUID",new Integer(cevEventsNextRowUID)); // need row uid to find the map key later
               // The uid only grows while the cache model exists. It goes back to 0 only in
               // clearCacheModel, so keys stay unique within one cache lifetime.
               cevEventsNextRowUID++;
               cevEvents_.put(key, row);

               // Increment add counter
               addCount++;
            }

            if ( function.isTracing(classOf.Detail) )
            {
               function.print("Added "+addCount+" event(s) with eventKey = "+eventKey+".");
            }
         }
      }
      else
      {
         if ( function.isTracing(classOf.Error) )
         {
            function.print("Row to be added is null; row not added.");
         }
      }

      function.exit();
   }

   /** Remove incoming event from cache model.
    * Removes all events with the same event key from the cache model.
    * @param cevEvents   CEV events table from request result
    * @param row         Row to remove
    */
   private void removeFromCacheModel(PBasedTable cevEvents, PBasedArray row)
   {
      Function function = unit.entry(entryOf.Private,"removeFromCacheModel(PBasedTable,PBasedArray)");

      if ( row != null )
      {
         if ( cevEvents_ != null )
         {
            int removeCount = 0;
            String eventKey = (String) row.getProperty("-1020");

            // Iterate over existing model comparing event keys; remove matches
            synchronized ( cevEvents_ )
            {
               Enumeration elements = cevEvents_.elements();
               while ( elements.hasMoreElements() )
               {
                  PBasedArray row2chkRemove = (PBasedArray) elements.nextElement();
                  if ( eventKey.equals((String) row2chkRemove.getProperty("-1020","") ) )
                  {
                     // found matching row - remove from map
                     Pair key = new Pair();
                     key.first = (Integer)row2chkRemove.getProperty("CEV_ROWUID");
                     key.second = new String((String)row2chkRemove.at(colIndexTimeCreate_));
                     cevEvents_.remove(key);
                     // Increment remove counter
                     removeCount++;
                  }
               }
            }

            if ( function.isTracing(classOf.Detail) )
            {
               function.print("Removed "+removeCount+" event(s) with eventKey = "+eventKey+".");
            }
         }
      }
      else
      {
         if ( function.isTracing(classOf.Error) )
         {
            function.print("Row to be removed is null; row not removed.");
         }
      }

      function.exit();
   }

   /** Remove all events in the cache model related to a particular connector ID.
    * @param connectorID   ID to search for
    * @return     count of # of matching records removed
    */
   private int removeFromCacheModelAllForConnector(String connectorID)
   {
      Function function = unit.entry(entryOf.Private,"removeFromCacheModel(String)");

      int removeCount = 0;

      if ( cevEvents_ != null )
      {
         // Iterate over existing model comparing connector IDs; remove matches
         synchronized ( cevEvents_ )
         {
            Enumeration elements = cevEvents_.elements();
            while ( elements.hasMoreElements() )
            {
               PBasedArray row2chkRemove = (PBasedArray) elements.nextElement();
               if ( connectorID.equals((String) row2chkRemove.getProperty("CONNECTOR_ID","") ) )
               {
                  // found matching row - remove from map
                  Pair key = new Pair();
                  key.first = (Integer)row2chkRemove.getProperty("CEV_ROWUID");
                  key.second = new String((String)row2chkRemove.at(colIndexTimeCreate_));
                  cevEvents_.remove(key);
                  removeCount++;
               }
            }
         }

         if ( function.isTracing(classOf.Detail) )
         {
            function.print("Removed "+removeCount+" event(s), all of them for connectorID="+connectorID);
         }
      }
      function.exit();

      return removeCount;
   }


   /** Update/add incoming event to cache model.
    * Updates the event in the cache model by finding its key, then replacing the row.
    * If no row with the key is found, the row is added.
    * @param cevEvents   CEV events table from request result
    * @param row         Row to update
    * @param fromAddAction  indicates this update comes from an add action
    */
   private void updateCacheModel(PBasedTable cevEvents, PBasedArray row, boolean fromAddAction)
   {
      Function function = unit.entry(entryOf.Private,"updateCacheModel(PBasedTable,PBasedArray)");

      if ( row != null )
      {
         if ( cevEvents_ != null )
         {
            int updateCount = 0;
            String eventKey = (String) row.getProperty("-1020");

            // Iterate over existing model to see if event already exists; if so, replace it
            synchronized ( cevEvents_ )
            {
               Enumeration elements = cevEvents_.elements();
               while ( elements.hasMoreElements() )
               {
                  PBasedArray row2Update = (PBasedArray) elements.nextElement();
                  if ( eventKey.equals((String) row2Update.getProperty("-1020","") ) )
                  {
                     // found matching row - replace the row, keeping its uid
                     Integer rowUid = (Integer)row2Update.getProperty("CEV_ROWUID");                              
                     // The matched row's uid is reused so that other holders of the key (uid, old
                     // time) can still find the event by uid. The time part is refreshed from the
                     // new row at 3318, because the sort key must match the row actually stored.
                     Pair key = new Pair();
                     key.first = rowUid;
                     key.second = new String((String)row2Update.at(colIndexTimeCreate_));
                     cevEvents_.remove(key);
                     row.putProperty("CEV_ROWUID",rowUid);
                     key.second = new String((String)row.at(colIndexTimeCreate_));
                     cevEvents_.put(key, row);
                     
                     // Increment update counter
                     updateCount++;
                     // Only the first row with a matching event key is replaced. Any further rows
                     // with the same key stay as they are.
                     break;
                  }
               }
            }

            // If no existing row has the event key, the update becomes an add. Both action 1 and
            // action 2 therefore behave as an upsert.
            if ( updateCount <= 0 )
            {
               // Row to be updated not found, so add it
               if ( function.isTracing(classOf.Detail) )
               {
                  function.print("Not found, so request ADD "+(fromAddAction?"(due to add action) ":" ")+" event(s) with eventKey = "+eventKey+".");
               }
               addToCacheModel(cevEvents, row );
            }
            else
            {
               if ( function.isTracing(classOf.Detail) )
               {
                  function.print("Updated "+(fromAddAction?"(due to add action) ":" ")+updateCount+" event(s) with eventKey = "+eventKey+".");
               }
            }

         }
      }
      else
      {
         if ( function.isTracing(classOf.Error) )
         {
            function.print("Model to be added is null; model not added.");
         }
      }

      function.exit();
   }

   /** Clear ITM events from cache model.
    * Removes the ITM events from the cache model.
    */
   private void removeItmEventsFromCacheModel()
   {
      Function function = unit.entry(entryOf.Private,"removeItmEventsFromCacheModel()");

      if ( cevEvents_ != null )
      {
         synchronized ( cevEvents_ )
         {
            // Iterate over existing model to see if event is ITM; if so, remove
            Enumeration elements = cevEvents_.elements();
            while ( elements.hasMoreElements() )
            {
               String REP_ITM = "Federated_Event_Sources_I";
               // ITM rows are recognized by the row class set in transformModel.
               PBasedArray row2chkRemove = (PBasedArray) elements.nextElement();
               if ( REP_ITM.equals( (String) row2chkRemove.getProperty("-1021A","") ) )
               {
                  // found matching row - remove from map
                  Pair key = new Pair();
                  key.first = (Integer)row2chkRemove.getProperty("CEV_ROWUID");
                  key.second = new String((String)row2chkRemove.at(colIndexTimeCreate_));
                  cevEvents_.remove(key);
               }
            }
         }
      }

      function.exit();
   }

   /** Finds row in model.
    * @param uid          Unique row ID in model
    * @param timeCreated  Date/time string of creation time of event
    * @return             Common event model row with the specified key, or null if not found
    */
   public PBasedArray findRowInCacheModel(Integer uid, String timeCreated)
   {
      Function function = unit.entry(entryOf.Private,"findInCacheModel(Integer,String)");
      PBasedArray row = null;

      if ( uid != null && timeCreated != null )
      {
         Pair key = new Pair();
         key.first = uid;
         key.second = timeCreated;
         if ( cevEvents_ != null )
         {
            row = (PBasedArray) cevEvents_.get(key);
         }
      }
      else
      {
         if ( function.isTracing(classOf.Detail) )
         {
            function.print("Invalid input arguments: uid = "+uid+", timeCreated = "+timeCreated);
         }
      }

      return (PBasedArray) function.exitFunction(row);
   }

   /** Creates a shallow copy of a table.
    * @param sourceTable  Existing table to copy
    * @return             Copy of the table, or null on failure
    */
   private PBasedTable getClonedTable(PBasedTable sourceTable)
   {
      PBasedTable clonedTable = null;

      if ( sourceTable != null )
      {
         synchronized ( sourceTable )
         {				
            try
            {
               // Create clone of table
               clonedTable = (PBasedTable) sourceTable.cloneShallow();
            }
            catch (CloneNotSupportedException e)
            {
               Function function = unit.entry(entryOf.Private,"getClonedTable(PBasedTable)");
               if ( function.isTracing(classOf.Error) )
               {
                  function.print("EXCEPTION cloning the CEV events table.");
                  function.print(e,true);
               }
               function.exit();
               clonedTable = null;
            }
         }
      }
      return clonedTable;
   }

   /** Creates a table from the empty events table holding the rows of the given map.
    * @param sourceMap    Map of event rows
    * @return             New table, or null on failure
    */
   private PBasedTable getClonedTable(OrderedMap sourceMap)
   {
      PBasedTable clonedTable = null;

      if ( sourceMap != null )
      {
         synchronized ( sourceMap )
         {
            try
            {
               // Create clone of table
               clonedTable = (PBasedTable) cevEmptyEvents_.cloneShallow();
   
               // Transfer rows
               clonedTable.ensureRowCapacity(sourceMap.size());
               Enumeration elements = sourceMap.elements();
               while ( elements.hasMoreElements() )
               {
                  PBasedArray row = (PBasedArray) elements.nextElement();
                  // Rows are added by reference from the map, so listeners share row objects with
                  // the cache.
                  clonedTable.addRow(row);
               }
            }
            catch (CloneNotSupportedException e)
            {
               Function function = unit.entry(entryOf.Private,"getClonedTable(OrderedMap)");
               if ( function.isTracing(classOf.Error) )
               {
                  function.print("EXCEPTION cloning the CEV events cacheMap.");
                  function.print(e,true);
               }
               function.exit();
               clonedTable = null;
            }
         }
      }
      return clonedTable;
   }

   /** Notify listeners of cache change.
    */
   private void notifyCacheListenersUpdateCevEvents()
   {
      Function function = unit.entry(entryOf.Private,"notifyCacheListenersUpdateCevEvents()");

      if ( cevEvents_ != null )
      {
         if ( cacheListenerList_ != null &&
              cacheListenerList_.size() > 0 )
         {
            // Each listener receives its own table built from the map, taken while the map is
            // locked.
            for ( Iterator listeners = cacheListenerList_.iterator(); listeners.hasNext(); )
            {  
               CommonEventCacheListener listener = (CommonEventCacheListener) listeners.next();
               if ( listener != null )
               {
                  // Forward results to listener - clone table for listener work
                  PBasedTable clonedTable = null;
   
                  if ( cevEvents_ != null )
                  {
                     synchronized ( cevEvents_ )
                     {
                        clonedTable = getClonedTable(cevEvents_);
                     }
                  }
                  listener.updateCevEvents(clonedTable);
               }
            }
         }
         else
         {
            if ( function.isTracing(classOf.Detail) )
            {
               function.print("No listeners registered.");
            }
         }
      }
      else
      {
         if ( function.isTracing(classOf.Detail) )
         {
            function.print("No events to forward.");
         }
      }

      function.exit();
   }

   /** Notify listeners of cleared cache change.
    */
   private void notifyCacheListenersClearCevEvents()
   {
      Function function = unit.entry(entryOf.Private,"notifyCacheListenersClearCevEvents()");

      if ( cevEmptyEvents_ != null )
      {
         if ( cacheListenerList_ != null &&
              cacheListenerList_.size() > 0 )
         {
            for ( Iterator listeners = cacheListenerList_.iterator(); listeners.hasNext(); )
            {   
               CommonEventCacheListener listener = (CommonEventCacheListener) listeners.next();
               if ( listener != null )
               {
                  // Forward results to listener - clone table for listener work
                  PBasedTable clonedTable = null;
   
                  if ( cevEmptyEvents_ != null )
                  {
                     synchronized ( cevEmptyEvents_ )
                     {
                        clonedTable = getClonedTable(cevEmptyEvents_);
                     }
                  }
                  listener.clearCevEvents(clonedTable);
               }
            }
         }
         else
         {
            if ( function.isTracing(classOf.Detail) )
            {
               function.print("No listeners registered.");
            }
         }
      }
      else
      {
         if ( function.isTracing(classOf.Detail) )
         {
            function.print("No events to forward.");
         }
      }

      function.exit();
   }

   /** Notify listeners of connector status.
    * @param connectorStatus   Connector status to forward
    */
   private void notifyConnectorListenersUpdateCevConnectorStatus(CommonEventConnectorStatus connectorStatus)
   {
      Function function = unit.entry(entryOf.Private,"notifyConnectorListenersUpdateCevConnectorStatus(CommonEventConnectorStatus)");

      if ( connectorStatus != null )
      {
         if ( connectorListenerList_ != null &&
              connectorListenerList_.size() > 0 )
         {
            for ( Iterator listeners = connectorListenerList_.iterator(); listeners.hasNext(); )
            {  
               CommonEventConnectorListener listener = (CommonEventConnectorListener) listeners.next();
               if ( listener != null )
               {
                  // Forward results to listener (and clone status object)
                  CommonEventConnectorStatus clonedConnectorStatus = new CommonEventConnectorStatus(connectorStatus.getId(),
                                                                                                    connectorStatus.getName(),
                                                                                                    connectorStatus.getType(),
                                                                                                    connectorStatus.getStatus());
                  listener.updateCevConnectorStatus(clonedConnectorStatus);
               }
            }
         }
         else
         {
            if ( function.isTracing(classOf.Detail) )
            {
               function.print("No listeners registered.");
            }
         }
      }
      else
      {
         if ( function.isTracing(classOf.Detail) )
         {
            function.print("No connector status to forward.");
         }
      }

      function.exit();
   }

   /** Notify listeners of cleared connector status.
    */
   private void notifyConnectorListenersClearCevConnectorStatuses()
   {
      Function function = unit.entry(entryOf.Private,"notifyConnectorListenersClearCevConnectorStatuses()");

      if ( connectorListenerList_ != null &&
           connectorListenerList_.size() > 0 )
      {
         for ( Iterator listeners = connectorListenerList_.iterator(); listeners.hasNext(); )
         {  
            CommonEventConnectorListener listener = (CommonEventConnectorListener) listeners.next();
            if ( listener != null )
            {
               // Forward results to listener
               listener.clearCevConnectorStatuses();
            }
         }
      }
      else
      {
         if ( function.isTracing(classOf.Detail) )
         {
            function.print("No listeners registered.");
         }
      }

      function.exit();
   }

   /** Start cache inactivity timer.
    * Starts a thread that stops the cache when the inactivity timeout elapses,
    * unless the timer is stopped first.
    */
   private void startInactivityTimer()
   {
      Function function = unit.entry(entryOf.Private,"startInactivityTimer()");

      // Only if cache active, timer not already started and no shutdown in progress
      if ( !inactivityTimerStarted_ &&
           cevCacheState_ == CACHESTATE_ACTIVE &&
           !SystemStateMgr.isShutdownInProgress() )
      {
         // Get timeout period in milliseconds
         int timeout = getCacheInactivityTimeout();
   
         // A timeout of 0 still starts the thread. Its target time has already been reached, so it
         // stops the cache on its first pass.
         if ( timeout >= 0 )
         {
            // Set flag indicating thread started
            inactivityTimerStarted_ = true;

            // Compute timeout timestamp
            final long targetTime = System.currentTimeMillis() + timeout;
   
            // Create/Start inactivity timer thread
            inactivityThread_ = new Thread()
            {
               public void run()
               {
                  // Set indicator not killed
                  inactivityTimerKilled_ = false;

                  // Loop waiting for period to elapse/cancelled
                  while ( inactivityTimerStarted_ && !inactivityTimerKilled_ )
                  {
                     // Sleep in 500 ms intervals until target time reached
                     long remainderTime = targetTime - System.currentTimeMillis();
                     // The thread sleeps in slices of at most 500 ms so that a kill request, or
                     // the started flag going false, is seen within about half a second.
                     long sleepTime = remainderTime > 500 ? 500 : remainderTime;
                     if ( remainderTime > 0 )
                     {
                        try
                        {
                           Thread.sleep(sleepTime);
                        }
                        catch (Throwable t) {}
                     }
                     else
                     {
                        // Target time reached, so shutdown cache and exit thread
                        stopCache();
                        // Clearing the started flag ends the loop after stopCache has run. Only
                        // one stop is issued per timer.
                        inactivityTimerStarted_ = false;
                     }
                  }

                  // Reset started flag - inactivity timer done
                  inactivityTimerStarted_ = false;
                  // The thread reference is cleared when the timer ends, so stopInactivityTimer no
                  // longer interrupts a finished thread.
                  inactivityThread_ = null;
               }
            };
            inactivityThread_.start();
         }
      }

      function.exit();
   }

   /** Stop cache inactivity timer.
    * If the timer is running and a listener is registered or a shutdown is in progress, stops it.
    */
   private void stopInactivityTimer()
   {
      Function function = unit.entry(entryOf.Private,"stopInactivityTimer()");

      // Stop cache inactivity timer if running and listener is registered or shutdown in progress
      if ( inactivityTimerStarted_ && ( hasListeners() || SystemStateMgr.isShutdownInProgress() ) )
      {
         // Set indicator killed
         inactivityTimerKilled_ = true;

         // Interrupt inactivity timer thread so it will exit
         if ( inactivityThread_ != null )
         {
            inactivityThread_.interrupt();
         }
      }

      function.exit();
   }

   /** Get inactivity timeout period.
    * Obtains the timeout (in minutes) from the application properties, defaulting to 30.
    * @return                Inactivity timeout period (in milliseconds if positive; negative turns off timeout)
    */
   private int getCacheInactivityTimeout()
   {
      Function function = unit.entry(entryOf.Private,"getCacheInactivityTimeout()");

      // Initialize parameters
      int returnCacheTimeout = -1;

      // Initialize defaults
      String cacheTimeoutDefault = "30";
      int cacheTimeoutDefaultInt = -1;
      try
      {
         cacheTimeoutDefaultInt = Integer.parseInt(cacheTimeoutDefault);
      }
      catch (Throwable t) {}

      // Initialize user specified timeout 
      int cacheTimeout = cacheTimeoutDefaultInt;

      // Retrieve it from property if exists
      String cacheTimeoutString = CNPGlobalAppContext.getProperty("cnp.commonevent.cache.timeout");
      if ( cacheTimeoutString != null )
      {
         if ( function.isTracing(classOf.Detail) )
         {
            function.print("Cache inactivity timeout system property found = "+cacheTimeoutString);
         }
         try
         {
            // A property value that cannot be parsed is ignored and the default of 30 minutes is
            // kept.
            cacheTimeout = Integer.parseInt(cacheTimeoutString);
         }
         catch (Throwable t) {}
      }
      returnCacheTimeout = cacheTimeout;
      if ( cacheTimeout > 0 )
      {
         // The property value is in minutes and is converted to milliseconds. The default of 30
         // gives 30*60*1000 = 1,800,000 ms. A value of 0 stays 0, and a negative value is passed
         // through unchanged and turns the timer off. Values above 35791 minutes exceed the int
         // range in this multiplication and wrap.
         returnCacheTimeout = cacheTimeout * 60 * 1000;
      }

      if ( function.isTracing(classOf.Detail) )
      {
         function.print("Returned cache inactivity timeout (in milliseconds) = "+returnCacheTimeout);
      }

      return (int) function.exitFunction(returnCacheTimeout);
   }

   /** Add system listeners.
    * Listens for server availability and client shutdown state changes.
    */
   private void addSystemListeners()
   {
      Function function = unit.entry(entryOf.Private,"addSystemListeners()");

      // Listen to server availability changes
      if ( systemAvailabilityListener_ == null )
      {
         systemAvailabilityListener_ = new SystemAvailabilityListener();
         SystemStateMgr.addStateListener(systemAvailabilityListener_, new UnaryPredicate()
         {
            public boolean execute(Object event)
            {
               boolean matches = false;
               PBasedEvent pbEvent = (PBasedEvent) event;

               // Filter for System events - server availability changed
               if ( "-902".equals((String) pbEvent.getProperty("-15030")) )
               {
                  matches = true;
               }

               return matches;
            }
         });
      }

      // Listen to client shutdown
      if ( systemShutdownListener_ == null )
      {
         systemShutdownListener_ = new SystemShutdownListener();
         SystemStateMgr.addStateListener(systemShutdownListener_, new UnaryPredicate()
         {
            public boolean execute(Object event)
            {
               boolean matches = false;
               PBasedEvent pbEvent = (PBasedEvent) event;

               // Filter for System events - client shutdown
               if ( "-916".equals((String) pbEvent.getProperty("-15030")) )
               {
                  matches = true;
               }

               return matches;
            }
         });
      }

      function.exit();
   }

   /** Remove system listeners.
    */
   private void removeSystemListeners()
   {
      Function function = unit.entry(entryOf.Private,"removeSystemListeners()");

      if ( systemAvailabilityListener_ != null )
      {
         SystemStateMgr.removeStateListener(systemAvailabilityListener_);
         systemAvailabilityListener_ = null;
      }
      if ( systemShutdownListener_ != null )
      {
         SystemStateMgr.removeStateListener(systemShutdownListener_);
         systemShutdownListener_ = null;
      }

      function.exit();
   }

   /** Handle change in server availability.
    * Stops the cache when the server becomes unavailable; restarts it and reloads the listeners
    * when the server becomes available and listeners are present.
    * @param isAvailable   Server availability
    */
   private void handleServerAvailability(boolean isAvailable)
   {
      Function function = unit.entry(entryOf.Private,"handleServerAvailability(boolean)");

      if ( function.isTracing(classOf.Detail) )
      {
         function.print("Server availability is now = "+isAvailable);
      }
      // A server loss stops the cache but keeps the listeners, so a later availability event can
      // restart it.
      if ( !isAvailable )
      {
         // Shutdown cache
         stopCache();
      }
      else
      {
         // Re/Start cache if listeners present
         if ( hasListeners() )
         {
            // Restart cache
            startCache(cevTopologyId_,cevRootId_);

            // Reload data into clients
            if ( cevCacheState_ == CACHESTATE_ACTIVE )
            {
               // Send all existing connector status to listeners
               if ( cevConnectorStatuses_ != null )
               {
                  Enumeration names = cevConnectorStatuses_.propertyNames();
                  while ( names.hasMoreElements() )
                  {
                     String connectorId = (String) names.nextElement();
                     notifyConnectorListenersUpdateCevConnectorStatus((CommonEventConnectorStatus) cevConnectorStatuses_.getProperty(connectorId) );
                  }
               }
               // Send all existing data to listeners
               notifyCacheListenersUpdateCevEvents();
            }
         }
      }

      function.exit();
   }

   /** Handle upcoming shutdown.
    * When a shutdown is in progress, stops the timer and the cache and removes the system listeners.
    * @param shutdownInProgress   Client shutdown in progress
    */
   private void handleClientShutdown(boolean shutdownInProgress)
   {
      // Stopping the timer first prevents it from firing during the shutdown stop.
      Function function = unit.entry(entryOf.Private,"handleClientShutdown(boolean)");

      if ( function.isTracing(classOf.Detail) )
      {
         function.print("Client shutdown in progress is now = "+shutdownInProgress);
      }
      if ( shutdownInProgress )
      {
         // Stop any inactivity timer
         stopInactivityTimer();

         // Shutdown cache
         stopCache();

         // Remove system listeners
         removeSystemListeners();
      }

      function.exit();
   }

   private class SystemAvailabilityListener
          implements PBasedModel.Listener
   {
      public void propertyAdded(PBasedEvent event)
      {
         handlePropertyChange();
      }

      public void propertyRemoved(PBasedEvent event)
      {
      }

      public void propertyChanged(PBasedEvent event)
      {
         handlePropertyChange();
      }

      private void handlePropertyChange()
      {
         final CommonEventCache self = CommonEventCache.this;

         // Use thread to allow time for other system data to settle
         new Thread()
         {
            public void run()
            {
               // Sleep for 2 seconds
               try
               {
                  // The availability check is delayed by 2 seconds on a separate thread so that
                  // other system state can settle first.
                  Thread.sleep(2000);
               }
               catch (Throwable t) {}
               // Forward availability status
               self.handleServerAvailability(SystemStateMgr.isServerAvailable());
            }
         }.start();
      }

   }

   private class SystemShutdownListener
          implements PBasedModel.Listener
   {
      public void propertyAdded(PBasedEvent event)
      {
         handleClientShutdown(SystemStateMgr.isShutdownInProgress());
      }

      public void propertyRemoved(PBasedEvent event)
      {
      }

      public void propertyChanged(PBasedEvent event)
      {
         handleClientShutdown(SystemStateMgr.isShutdownInProgress());
      }
   }

   private class EventSorter implements BinaryPredicate
   {
      // Keys are (uid, time created) pairs.  Returns true if x was created later than y,
      // or at the same time with a higher uid.
      public boolean execute(Object x, Object y)
      {
         // Time-created strings are compared lexically, so the newest event sorts first only if
         // the strings have a fixed-width, most-significant-first format. For example, "20240102"
         // vs "20240101" gives compare > 0, so x is ordered before y.
         int compare = ( (String)((Pair)x).second ).compareTo( (String)((Pair)y).second );
         if ( compare == 0 )
         {
            // same creation time, so compare the unique id
            return ((Integer)((Pair)x).first).compareTo( (Integer)((Pair)y).first ) > 0 ;
         }
         else if ( compare > 0 )
         {
            return true;
         }
         else
         {
            return false;
         }
      }
   }

   /**-----------------------------------------------------------------
    * Convert to UTF-8 from ISO-8859-1
    * @param encodedString encoded from ISO-8859-1
    * @return string encoded in UTF-8, or empty string if null or exception
    *-----------------------------------------------------------------
    */
   public String getUTF8String(String encodedString){
   // A null input, or an unsupported charset, yields "". Null text cells therefore become empty
   // strings after decoding.
   String UTF8String = "";
   Function function = unit.entry(entryOf.Public,"CommonEventCache.getUTF8String()" );
   if (encodedString != null) {
     try {
       // Each char is turned back into its byte and the bytes are read as UTF-8. For example, the
       // chars "Ã©" become "é".
       UTF8String = new String(encodedString.getBytes("ISO-8859-1"),"UTF-8");
     } catch (UnsupportedEncodingException e){
       if ( function.isTracing(classOf.Error) ) {
         function.print(e,true);
     }
    }
   }
   function.exitFunction(UTF8String);
   return UTF8String;
   }


  /**-----------------------------------------------------------------
    * Decode a single row, converting its text columns from ISO-8859-1 to UTF-8
    * @param row  row to decode
    *-----------------------------------------------------------------
    */
  public void decodeRow(PBasedArray row) {
  
  Function function = unit.entry(entryOf.Public,"CommonEventCache.decodeRow()" );
  if (row != null) {
    // Only text columns that were located are decoded. Severity and cache action are not strings
    // and are skipped.
    if (colIndexConnID_   >= 0) row.put(colIndexConnID_,    getUTF8String( (String)row.at(colIndexConnID_)));
    if (colIndexConnName_ >= 0) row.put(colIndexConnName_,  getUTF8String( (String)row.at(colIndexConnName_)));
    if (colIndexConnKey_  >= 0) row.put(colIndexConnKey_,   getUTF8String( (String)row.at(colIndexConnKey_)));
    if (colIndexStat_     >= 0) row.put(colIndexStat_,      getUTF8String( (String)row.at(colIndexStat_)));
    if (colIndexTimeCreate_ >= 0) row.put(colIndexTimeCreate_,  getUTF8String( (String)row.at(colIndexTimeCreate_)));
    if (colIndexTimeMod_  >= 0) row.put(colIndexTimeMod_,   getUTF8String( (String)row.at(colIndexTimeMod_)));
    if (colIndexSource_   >= 0) row.put(colIndexSource_,    getUTF8String( (String)row.at(colIndexSource_)));
    if (colIndexName_     >= 0) row.put(colIndexName_,      getUTF8String( (String)row.at(colIndexName_)));
    if (colIndexDispItem_ >= 0) row.put(colIndexDispItem_,  getUTF8String( (String)row.at(colIndexDispItem_)));
    if (colIndexOwner_    >= 0) row.put(colIndexOwner_,     getUTF8String( (String)row.at(colIndexOwner_)));
    if (colIndexMsg_      >= 0) row.put(colIndexMsg_,       getUTF8String( (String)row.at(colIndexMsg_)));
    if (colIndexIncID_    >= 0) row.put(colIndexIncID_,     getUTF8String( (String)row.at(colIndexIncID_)));
    for (int i=0; i<5; i++) 
    if (colIndexED_[i]    >= 0) row.put(colIndexED_[i],     getUTF8String( (String)row.at(colIndexED_[i])));
    if (colIndexShortName_>= 0) row.put(colIndexShortName_, getUTF8String( (String)row.at(colIndexShortName_) ));
  }
  function.exit();
  }
  
}
