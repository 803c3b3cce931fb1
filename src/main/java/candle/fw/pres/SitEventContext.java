package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.EventObserver;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.OperationException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.RequestNotSupportedException;
import candle.fw.model.SitEventObserver;
import candle.fw.model.SystemStateMgr;
import candle.fw.pres.adapters.HotLogAdapter;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.Enumeration;

import javax.swing.SwingUtilities;

/**
This Context class is used to display situation events. 

The maximum number of rows kept from one table is set with the setMaxRows method. 
The default is 50 rows. Each event request definition gets its request object 
stored as property -2010, so that it can be re-executed on re-connects with the 
Server or when an adapter that requires an active HotLog connection is activated.

Besides the displayed model, this class keeps a cache model of event rows, which 
can also be set externally using the setCacheModel method.
*/
public class SitEventContext extends Context {

	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = null;

	static {
		unit = new Unit("SitEventContext", "candle.fw.pres", "1.9");
	}
	
	public SitEventContext()
	{
		Function f = unit.entry(entryOf.Public, "SitEventContext()");
		
        putProperty("-1021", "candle.fw.pres.SitEventContext");
        
        f.exit();					
	}
	


	/**
	Override of supportsHistoricalNavigation. SitEventContext does not support historical navigation.

	@return false
	*/
	public boolean supportsHistoricalNavigation()
	{
		return false;
	}
	
	
	/**
	Returns a locking object that is used when the cache model has to be synchronized.
	
	@return a locking object used to serialize access to the data model
	*/
	public Object getCacheLock()
	{
		return Cache_Lock;
	}	


	/**
	Public constructor. 

	@param pcg	ContextGroup this Context will belong to
	*/
	public SitEventContext(ContextGroup pcg)
	{
		super(pcg);	
		putProperty("-1021", "candle.fw.pres.SitEventContext");		
	}

	
	/**
	Public constructor. Constructs a SitEventContext for a particular adapter.

	@param pcg	ContextGroup this Context will belong to
	@param padapter	Adapter to associate with this Context
	*/	
	public SitEventContext(ContextGroup pcg, Adapter padapter)
	{
		super(pcg, padapter);	
		putProperty("-1021", "candle.fw.pres.SitEventContext");		
	}

	
	
	
	/** 
	Handles the server becoming available or not available.
	Clears the cache model and stops the event feeds if the server is not available,
	restores the model otherwise.

	@param bIsAvailable	whether the server is available or not
	*/	
	protected void handleServerAvailability(boolean bIsAvailable)
	{
		Function f = unit.entry(entryOf.Private, "handleServerAvailability(boolean)");
			
		PBased pb;
		PBasedRequest pbr;
		boolean buffering;
		
		super.handleServerAvailability(bIsAvailable);
		if (!bIsAvailable) {

			// On server loss the cache is discarded. setModel then rebuilds it from scratch, and
			// row IDs restart at Integer.MAX_VALUE.
			synchronized (Cache_Lock) {
				if (cacheModel != null) {
					cacheModel.clear();
					cacheModel = null;
				}
			}
			
			// Clearing started lets the next restoreModel call run again after reconnect.
			started = false;
			
			if (eventRequestList != null) {
				// All feeds are closed first. A second pass then turns off accumulation on the
				// observers of non-buffering requests.
				for (Enumeration efr = eventRequestList.elements(); efr.hasMoreElements();)  {
					pb = (PBased) efr.nextElement();
					stopEventFeed(pb);
				}
				
				
				for (Enumeration efr = eventRequestList.elements(); efr.hasMoreElements();)  {
					pb = (PBased) efr.nextElement();
					pbr = (PBasedRequest) pb.getProperty("-2010");				
					if (pbr != null) {
						buffering = ((Boolean) pb.getProperty("-2016", Boolean.FALSE) ) .booleanValue();
						if (!buffering && pbr.getOperationObserver() != null)
							((EventObserver) pbr.getOperationObserver()).accumulateEvents(false);
					}
				}	
				
			}
		}
		else {
			PBasedRequest baserequest = getModelRequest();
			if (baserequest == null) {
				try {					
					baserequest = createModelRequest();
				}			
				catch (Exception e) {
					// do nothing
				}
			}
			
			if (baserequest != null) {
				// The result is cleared so restoreModel does not skip the restore because a stale
				// result exists.
				baserequest.setResult(null);
				restoreModel(baserequest, 0);
			}
		}	
			
		
		f.exit();	
	}
	
	

	/**
	Sets the cache model for this SitEventContext.
	
	@param pmodel cache model to use. can be null.
	*/	
	public void setCacheModel(PBasedTable pmodel)
	{
		
		
		synchronized (Cache_Lock) {
			cacheModel = pmodel;
		}
	}

	/**
	Get the cache model for this SitEventContext; the model used should a manual scroll 
	operation be invoked.
	
	@return a pbasedmodel that represents the entire cache model.
	*/		
	public PBasedTable getCacheModel()
	{
		synchronized (Cache_Lock) {
			return cacheModel;
		}
	}
	
	
	
	

	/** 
	Sets the model of the SitEventContext. Keeps the latest maxRows rows in the cache model.
	@param pm model to set to.
	*/
	public void setModel(PBasedModel pm)
	{
		Function f = unit.entry(entryOf.Public, "setModel()");
		PBasedTable ptable;
		int nTableRows;

		if (pm == null) {
			f.exit();
			return;
		}
		
		// Row IDs, the cache and nextRowID change together under the cache lock. Cache_Lock is
		// static, so every SitEventContext shares it.
		synchronized (Cache_Lock) {
			ptable = (PBasedTable) pm;
			nTableRows = ptable.getRowCount();
			
			if (cacheModel == null) {
				// The cache starts empty here, so row IDs count down from Integer.MAX_VALUE. With
				// 3 incoming rows they get MAX_VALUE-2, MAX_VALUE-1 and MAX_VALUE, in table order.
				nextRowID = Integer.MAX_VALUE;
				cacheModel = new PBasedTable(ptable.getProperty("-1020"), (String) ptable.getProperty("-1021"), ptable.getColumns(), new com.objectspace.jgl.DList() );
				for (int i=0; i < nTableRows; i++) {
					MutablePBased pb = (MutablePBased) (ptable.getRow(i));
					pb.putProperty("-1020", new Integer(nextRowID - (nTableRows - 1) + i));
					
					cacheModel.pushBack(pb);						
				}

			}
			else {
					
				// if adding this new data would go over limit, then refresh nextRowID to MAX_VALUE
				if (nTableRows >= maxRows)
					nextRowID = Integer.MAX_VALUE;
			
				for (int i=0; i < nTableRows; i++) {
					MutablePBased pb = (MutablePBased) (ptable.getRow(i));
					// Each batch takes the block of IDs just below the previous one, so newer rows
					// get lower IDs. With nextRowID 1000 and 3 rows the IDs are 998, 999 and 1000.
					pb.putProperty("-1020", new Integer(nextRowID - (nTableRows - 1) + i));
					
					// New rows go to the front and the oldest are dropped from the back, so the
					// cache holds the newest rows first.
					cacheModel.pushFront(pb);
					
					// The check runs after each insert and pops when the count reaches maxRows, so
					// the cache settles at maxRows - 1 rows. With maxRows 50 it holds 49.
					if (cacheModel.getRowCount() >= maxRows)
						cacheModel.popBack();
				}
			}
		
			// This moves the ID cursor below the block just handed out. Without it the next batch
			// would reuse the same IDs.
			nextRowID -= nTableRows;			
		}
		// The displayed model is replaced by the incoming batch only. The cache alone keeps the
		// rolling history.
		super.setModel(pm);
		f.exit();
	}
		
	/** 
	Override of super class method that it checks to see if a result exists before restoring the model.
	@param request	PBasedRequest to use to get the data
	@param delay	1 restores the model on a separate thread, any other value on the calling thread
	*/
	public void restoreModel(final PBasedRequest request, int delay)
	{
		Function f = unit.entry(entryOf.Private, "restoreModel(PBasedRequest,int)");

		// A restore happens only when no result exists and the feeds have not started. The started
		// flag stops a second restore while events are already flowing.
		if ((request.getResult() == null) && (!started)) {
			if (delay == 1) {
				if (f.isTracing(classOf.Detail))
					f.print(
					"Performing ModelRestore as ASYNC request");
				
					new Thread() {
						public void run() {
							restoreModel(request);
						}
					}.start();				
			}
			else {
				if (f.isTracing(classOf.Detail))
					f.print(
					"Performing ModelRestore as SYNC request");
				
				restoreModel(request);
			}

			f.exit();
			return;
		}
		else {
			if (f.isTracing(classOf.Detail))
				f.print(
				"Skipping ModelRestore for SitEventContext "+instanceID+". RequestResult exists or in progress");
			
			// When the restore is skipped the busy indicator is still cleared, so the UI does not
			// stay busy.
			setUIBusy(false);
			
			f.exit();
			return;
		}
	}

	/** 
	Restores the model and stops the accumulation of events on the event observers.
	@param request	PBasedRequest to use to restore the model with.
	*/
	protected void restoreModel(PBasedRequest request)
	{
		Function f = unit.entry(entryOf.Private, "restoreModel(PBasedRequest)");

		PBasedRequest pbr;
		PBased pb;
		
		if (f.isTracing(classOf.Detail)) {
			f.print("Restoring Model for SitEventContext "+instanceID);
			if (getContextGroup() == null)
				f.print("Warning: Context "+instanceID+" ContextGroup is null");
		}

		// The event definitions and their -2010 requests must exist before the restore. The loop
		// below reads them from eventRequestList.
		buildEventList();
		
		// This caps the server-side result at the same maxRows used to trim the cache.
		request.putConstraint("MAXROWS", Integer.toString(maxRows));

		super.restoreModel(request, 0);

		if (eventRequestList != null) {

			Enumeration refs = eventRequestList.elements();
			EventObserver eo = null;
			
			while (refs.hasMoreElements())
			{					
				pbr = null;
				eo = null;					
	
				pb = (PBased) refs.nextElement();
				
				pbr = (PBasedRequest) pb.getProperty("-2010");
				
				if (pbr != null) {
					
					boolean buffering = 
					((Boolean) pb.getProperty("-2016", Boolean.FALSE) ) .booleanValue();
							
					// Non-buffering observers stop accumulating once the base model is loaded.
					// Events queued during the restore are then drained.
					if (buffering == false) {
						eo = (EventObserver) pbr.getOperationObserver();
						
						if (eo == null) {
							if (f.isTracing(classOf.Detail))
								f.print("EventRequest Observer not set yet. Skipping drain of event queue");
						}
						else 
							eo.accumulateEvents(false);
					}
				}
			}
		}
		
		// This is set even if some observers were skipped, which blocks further restores until
		// server loss resets it.
		started = true;			
			
		f.exit();
	}
	
	
	/** 
	Fetches the request and its properties for starting all events and adds it to the property of the Context.
	*/
	protected void buildEventList(){
		Function f = unit.entry(entryOf.Public, "buildEventList");
		
		// The definition list is built only once. Later calls reuse the stored -2013 property and
		// the requests already made.
		if (eventRequests == null) {
			
			eventRequests = new PBasedArray();
			PropertySet ps = new PropertySet();
			ps.putProperty("-1021", "candle.fw.model.PBasedRequest");
			ps.putProperty("-1021A", "kfw.PBasedRequest");
			
			ps.putProperty("-2001","EVENT");
			ps.putProperty("-2002","ISITSTSH");
			ps.putProperty("-2003","");
			ps.putProperty("-2030", new Integer(0) );
			ps.putProperty("-2014", "candle.fw.model.SitEventObserver");
			ps.putProperty("-2015","candle.fw.pres.SitEventHandler");

			eventRequests.add(ps);						
			putProperty("-2013", eventRequests);
			
			try {					
				createModelRequest();
			}			
			catch (Exception e) {
				if (f.isTracing(classOf.Error)) 
					f.print("EXCEPTION: Creating ModelRequest. Exception text: "+e.toString());
			}			
		}
		f.exit();
		
	}
	
	/** 
	Clones this SitEventContext to another.
	@return Object representing the new SitEventContext clone, or null if its initialization failed.
	*/	
	public Object cloneDeep() throws CloneNotSupportedException
	{
		Function f = unit.entry(entryOf.Public, "cloneDeep()");

		PBased pb = null;
		SitEventContext clonedContext = new SitEventContext();		
		
		try 
		{
			// The clone is built from this context's properties. Its model starts out as the same
			// object; its cache is a separate table holding the same rows.
			clonedContext.initialize((MutablePBased) getProperties());			
			clonedContext.setModel(getModel());		
			synchronized (Cache_Lock) {
				PBasedTable cache = getCacheModel();
				clonedContext.setCacheModel(cache == null ? null : new PBasedTable(cache, false));
			}

			if (clonedContext.eventRequestList != null) {
				for (Enumeration refs = clonedContext.eventRequestList.elements(); refs.hasMoreElements(); ) {
					pb = (PBased) refs.nextElement();
					// Feeds are started without buffering. On any failure the partly built clone
					// is cleaned up and null is returned.
					clonedContext.startEventFeed(pb, false);
				}
			}
			
		}
		catch (Exception e) {
			if (f.isTracing(classOf.Error)) {
				f.print("EXCEPTION: SitEventContext initialization failed: "+e.toString());
				
				f.print("def: "+getProperties().toString());
	 		}			
		
			if (clonedContext != null) {
				clonedContext.cleanup();
			}
			clonedContext = null;
		}
		return f.exitFunction(clonedContext);
	}
	
	/** 
	Returns whether the model can be restored or not.
	@return true if model can be restored
	*/	
	protected boolean canModelBeRestored()
	{
		Function f = unit.entry(entryOf.Private, "canModelBeRestored()");

		boolean canmoderestored = false;
				
		if (getModel() == null) 
			canmoderestored = true;
				
		return f.exitFunction(canmoderestored);
	}	
	
	
	/** 
	Clean up method that cleans up any references whose cleanup-ness is required.
	*/
	public void cleanup()
	{
		Function f = unit.entry(entryOf.Public, "cleanup()");
		PBasedRequest pbr;
		PBased pb;
				
		if (eventRequestList != null) 
		{
			for (Enumeration refs = eventRequestList.elements(); refs.hasMoreElements();)
			{				
				pbr = null;
				pb = (PBased) refs.nextElement();
			
				pbr = (PBasedRequest) pb.getProperty("-2010");
				if (pbr != null) {
					// Each per-definition request is released before the list itself is dropped.
					pbr.cleanup();
					pbr = null;					 
				}
			}			
			
			eventRequestList.clear();
			eventRequestList = null;
			
			siteventhandler = null;
		}
		
		synchronized (Cache_Lock) {
			if (cacheModel != null) {
				cacheModel.clear();
				cacheModel = null;
			}
		}
		super.cleanup();

		
		f.exit();
	}

	/**
	By default SitEventContext can only be dropped
	on to HotLogAdapters.
	
	@param padapter	Adapter to drop onto
	@return true if padapter is a hotlog adapter
	*/		
	public boolean isAdapterOkForDrop(Adapter padapter)
	{
		Function f = unit.entry(entryOf.Private, "isAdapterOkForDrop()");
		
		boolean validdrop = false;
		
		if (f.isTracing(classOf.Detail)) {
			if (padapter == null)
				f.print("Input Adapter is null");
			else 
				f.print("Input Adapter is "+padapter.getClass().getName());
		}
			
		if (padapter instanceof HotLogAdapter) 
			validdrop = true;
			
		return f.exitFunction(validdrop);
	}
	
	
	/**
	This method over-rides its super class to also create a request object for each 
	entry of the event request list, stored as property -2010 of the entry.

	@return PBasedRequest created by the super class.
	@throws InvalidObjException if the event request list could not be cloned or a request is not supported.
	*/
	protected PBasedRequest createModelRequest() throws InvalidObjException
	{
		Function f = unit.entry(entryOf.Private, "createModelRequest()");
		PBasedRequest pb = null;
		MutablePBased req = null;
		Enumeration requests;
		
		pb = super.createModelRequest();		
				
		eventRequestList = (PBasedArray) getProperty("-2013");
		
		if ((eventRequestList != null) && (eventRequestList.size() > 0)) {
			 
			try 
			{
				// Each context works on a deep copy of the -2013 definitions, so the -2010
				// requests attached below do not land on the shared property.
				eventRequestList = (PBasedArray) ((PBasedArray) getProperty("-2013")).cloneDeep();
				req = null;
			}
			catch (CloneNotSupportedException cnse) {
				if (f.isTracing(classOf.Error)) {
					f.print("EXCEPTION: Unable to clone event request list: "+cnse.toString());
				}
				throw new InvalidObjException(-102, this, "-2013");
			}			

			try 
			{
				for (requests = eventRequestList.elements(); requests.hasMoreElements(); ) {
			
					req = (MutablePBased) (requests.nextElement());
					
					req.putProperty("-2010", RequestFactory.makeRequest((String)req.getProperty("-2001"), ((Number) req.getProperty("-2030")).intValue(), (String) req.getProperty("-2002"),req.getProperty("-2003")));
				}
			}
			catch (RequestNotSupportedException rnse) {
				if (f.isTracing(classOf.Error)) {
					f.print("EXCEPTION: Invalid request reported creating event request object: "+rnse.toString());
					f.print("EXCEPTION: Request Definition: "+req.toString());				 
				}
			
				// An unsupported request fails the whole creation. Other exceptions are only
				// traced, and the loop stops at that entry.
				throw new InvalidObjException(req);
			}			
			catch (Exception e) {			
				if (f.isTracing(classOf.Error)) {
					f.print("EXCEPTION: Unable to create event request object: "+e.toString());
					f.print("EXCEPTION: Request Definition: "+req.toString());				 
				}		
				
			}
		}			
		return (PBasedRequest) f.exitFunction(pb);			
	}
	
	
	/**
	Starts the event processing	for this SitEventContext when the adapter is activated.
	Handles attaching of the Context to the Adapter. When called on the event dispatch 
	thread, the work is done on a separate thread.
	
	@param padapter	plug that was activated
	*/
	public void adapterActivated(Adapter padapter) 
	{
		Function f = unit.entry(entryOf.Public, "adapterActivated(Adapter)");
				
		// Feed start and context realization may block, so they are moved off the Swing event
		// dispatch thread.
		if (SwingUtilities.isEventDispatchThread()) {

			new Thread() {
				public void run() {
					runAdapterActivation(padapter);
				}
			}.start();
		}		
		else 
			runAdapterActivation(padapter);

		f.exit();
	}
	
	/**
	Implementation of adapterActivated functionality
	@param padapter	activated adapter
	*/	
	private void runAdapterActivation(Adapter padapter)
	{
		Function f = unit.entry(entryOf.Private, "runAdapterActivation(Adapter)");
		Enumeration refs;
		PBased pb;
		
		// Locking on this serializes activations, so two threads cannot start feeds at the same
		// time.
		synchronized ((this))	{		
			if (padapter instanceof HotLogAdapter) 
			{ 			
				if (eventRequestList != null) {
					for (refs = eventRequestList.elements(); (refs != null) && (refs.hasMoreElements()); ) {
						pb = (PBased) refs.nextElement();
						startEventFeed(pb, false);					
					}
				}
			}
			
			voteContextRealized(padapter);		
		}			
		
		f.exit();
	}	


	/**
	Stops the event processing for this SitEventContext when the adapter is deactivated.
	
	@param padapter	plug that was deactivated
	*/	
	public void adapterDeactivated(Adapter padapter)
	{
		Function f = unit.entry(entryOf.Public, "adapterDeactivated(Adapter)");

		PBased pb;
	
		if (padapter instanceof HotLogAdapter) { 

				if (eventRequestList != null) {
					for (Enumeration refs = eventRequestList.elements(); refs.hasMoreElements(); ) 			
					{			
						pb = (PBased) refs.nextElement();
						stopEventFeed(pb);
					}	
				}
		}
			
		f.exit();
	}
		

	/**
	Starts the event processing		
	
	@param pb	PBased object that contains event request information.
	@param event_buffering	whether the observer should accumulate events
	*/
	protected void startEventFeed(PBased pb, boolean event_buffering)
	{
		Function f = unit.entry(entryOf.Private, "startEventFeed(PBased,boolean)");

		MutablePBased options;
		PBasedRequest pbr;
	
		// Only one observer is ever created per context. Later calls do nothing until
		// siteventobserver is null again, which happens when stopEventFeed closes the request.
		if ((siteventobserver == null) && (pb != null)) { 

			pbr = (PBasedRequest)pb.getProperty("-2010");
			
			if (pbr != null) { 
				
				
				// Operation 0 is set before execute; stopEventFeed uses 6 to close the request.
				pbr.setOperation(0);
				
				// Observer class name of the event request
				String observer = (String) pb.getProperty("-2014");
				
				if (observer != null) {
					
					options = new PropertySet();
					options.putProperty("-1021", observer);
					options.putProperty("-2016", event_buffering);
					options.putProperty("-2010", pb);
					
					PBasedRequest baserequest;
					baserequest = getModelRequest();
					if (baserequest != null) {
						options.putProperty("-2000", baserequest);
					}
				
					try {					
						// A handler failure below is only traced. The request still executes with
						// an observer that has no handler.
						siteventobserver = new SitEventObserver();						
						String rc =  (String) pb.getProperty("-2015");
						if (rc != null) {					
							try {
								siteventhandler = (SitEventHandler) ObjectFactory.make(rc);
								siteventhandler.setContext(this);
								siteventobserver.setHandler(siteventhandler);
								siteventobserver.accumulateEvents(event_buffering);
							}
							catch (Exception e) {	
								f.print("Exception caught trying to instantiate the Event Handler: "+rc);
								f.print("Exception: "+e);
							}
						}
						
						try {
							pbr.execute(siteventobserver, 0);
						}
						
						catch (OperationException oe) {

							if (f.isTracing(classOf.Error)) {
								f.print("EXCEPTION: Unable to execute event open request: "+oe.toString());
								f.print("EXCEPTION: Request definition: "+pbr.toString());				 
							}		
						}
					}
					catch (Exception e) {	
						if (f.isTracing(classOf.Error)) {
							f.print("EXCEPTION: Unable to instantiate the EventObserver: "+observer);
							f.print("EXCEPTION: "+e.toString());
							f.print("Default Observer/handler will be used");
						}		
					}
				}
			}
		}
			
		f.exit();
	}
	/**
	Stops/Deactivates the event processing

	@param pb	PBased object that contains event request information.
	*/	
	protected void stopEventFeed(PBased pb)
	{
		Function f = unit.entry(entryOf.Private, "stopEventFeed(PBased)");
		
		if (pb != null)	{
			
			PBasedRequest pbr = (PBasedRequest)pb.getProperty("-2010");
			
			if (pbr != null) {
				// A request is closed only if it produced a result or the server is gone.
				// Otherwise nothing is sent.
				if ((pbr.getResult() != null) || SystemStateMgr.isServerAvailable() == false)
		        {
					  // deactivate the siteventhandler and close the request
					  if (siteventhandler != null)
						  siteventhandler.enableEventProcessing(false);
					  pbr.setOperation(6);
					  try {											
						  pbr.execute();
					  }
					  catch (OperationException oe) {
						 if (f.isTracing(classOf.Error))
							f.print("EXCEPTION: Unable to terminate outstanding event request: "+oe.toString());
					  }
					  finally {
						  siteventobserver = null;
					  }																	
				}
			}
		}
		
		f.exit();
	}


	/**
	Sets the maximum number of rows that should be kept in this SitEventContext's model.
	@param maxrows	number of rows to keep.
	*/	
	public void setMaxRows(int maxrows)
	{
		Function f = unit.entry(entryOf.Public, "setMaxRows(int)");
	
		// maxRows is static, so this changes the row limit for every SitEventContext.
		maxRows = maxrows;			
		if (f.isTracing(classOf.Detail)) 
			f.print("maxRows = "+maxRows);
		
		f.exit();
	}
		
	/**
	Installs an EventHandler to run with the SitEventObserver of this SitEventContext.
	@param eh	EventHandler to install
	*/		
	public void setEventHandler(SitEventHandler eh)
	{
		Function f = unit.entry(entryOf.Public, "setEventHandler()");
	
		if (eh == null) {
			if (f.isTracing(classOf.Error))
				f.print("Input SitEventHandler is null");
			
		}
		else 
			siteventhandler = eh;
			
		f.exit();
	}
		
	/**
	Gets the current EventHandler as the slave to the SitEventObserver for this Context.
	@return SitEventHandler that queues events
	*/		
	public SitEventHandler getEventHandler()
	{
		Function f = unit.entry(entryOf.Public, "getEventHandler()");
		
		if (siteventhandler == null) {
			if (f.isTracing(classOf.Error)) 
				f.print("Current SitEventHandler is null");			
		}
		
		return (SitEventHandler) f.exitFunction(siteventhandler);
	}

	/*! \var	eventRequests
	\brief	Array of requests to process.
	*/	
	private transient PBasedArray eventRequests = null;


	private transient PBasedArray eventRequestList;

	
	/*! \var	maxRows
	\brief	Number of rows to keep
	*/
	private static int maxRows = 50;
	
	/*! \var	started
	\brief	true if the events have been started
	*/	
	private transient boolean started = false;

	/*! \var	eventQueueDepth
	\brief	Depth of unprocessed event queue
	*/	
	private transient int eventQueueDepth = 0;

	private transient SitEventHandler siteventhandler = null;
	private transient SitEventObserver siteventobserver = null;
	
	private PBasedTable cacheModel;
	/**
	 * A single static lock guards the cache of all instances.
	 */
	private static Object Cache_Lock = new String("SitEvent_Cache_Lock");	
	private transient int nextRowID = Integer.MAX_VALUE;	

}
