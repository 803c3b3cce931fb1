package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.OperationException;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.RequestFactory;
import candle.fw.model.SystemStateMgr;
import candle.fw.model.UMCEventObserver;
import candle.fw.pres.adapters.UMCAdapter;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.DList;

import javax.swing.SwingUtilities;

/**
 This class represents a specific Context for working with UMC messages
 as a Model of data. It is a managed Context and operates in the Framework
 as any other Context based Page. The model is built by applying an Event
 Request and caching the received rows in a Model Table.
 @see Context
 @see ContextGroup
*/
public class UMCContext extends Context
{
	private static final String IBMCopyright = FW_Globals.IBMCopyright;

	private transient boolean feedStarted;
	/**
	 * The handler and observer are static, so every UMCContext shares one pair; the most recently
	 * initialized context becomes the target of all events.
	 */
	private static final transient UMCEventHandler umceventhandler = new UMCEventHandler();
	private static final transient UMCEventObserver umceventobserver = new UMCEventObserver();
	private final static transient Object cacheLock = new Object();
	private transient PBasedTable cacheModel;
	private transient int nextRowID;

	static Unit unit = null;
	static
	{
		unit = new Unit("UMCContext", "candle.fw.pres", "1.10");
		maxRows = 50;
	}

	/**
    Constructor
	@see candle.fw.pres.ContextGroup
	*/
	public UMCContext() {
		super();
		Function function = unit.entry(entryOf.Public,"UMCContext()");
		feedStarted = false;
		cacheModel = null;
		// Row IDs count down from Integer.MAX_VALUE, so newer rows always carry smaller IDs than
		// older ones.
		nextRowID = Integer.MAX_VALUE;
		initialize();
		/** At this point the Instance Context is valid */
		function.exit();
	}

	/**
	Context Constructor which creates a valid context based on the input ContextGroup.
	@param group ContextGroup which is contributing Features to the Page
	@see ContextGroup
	@see candle.fw.pres.StandardContextGroup
	*/
	public UMCContext(ContextGroup group)
	{
		super(group);
		feedStarted = false;
		cacheModel = null;
		nextRowID = Integer.MAX_VALUE;
		initialize();
		/*
			At this point (if no exception was thrown) the
			instance context is valid
		*/
	}

	/**
	Context Constructor which creates a valid context with the specified
	Adapter based on the input ContextGroup.
	@param group ContextGroup which is contributing Features to the Page
	@param adapter Adapter to populate from
	@see Adapter
	@see ContextGroup
	@see candle.fw.pres.StandardContextGroup
	*/
	public UMCContext(ContextGroup group, Adapter adapter)
	{
		super(group,adapter);
		feedStarted = false;
		cacheModel = null;
		nextRowID = Integer.MAX_VALUE;
		initialize();
	}

	public boolean supportsHistoricalNavigation() {
		return false;
	}

	/**
	Manages the Context specific initialization.
	*/
	private void initialize()
	{
		Function function = unit.entry(entryOf.Public,"initialize()");

		putProperty("-1021", "candle.fw.pres.UMCContext");

		// This rebinds the shared handler to this context, taking it away from any context
		// constructed earlier.
		umceventhandler.setContext(this);
		umceventobserver.setHandler(umceventhandler);

		synchronized (cacheLock) {
			cacheModel = null;
		}

		function.exit();
	}

	/**Handles updates to serverAvailability.
	  If the server is unavailable, the event feed is stopped; otherwise
	  the model request is reset and the model is restored synchronously.
	  @param newAvailability Flag indicating Server Availability status
 	@see SystemStateMgr
	*/
	protected void handleServerAvailability(boolean newAvailability)
	{
		Function function = unit.entry(entryOf.Public,"handleServerAvailability(boolean)");
		super.handleServerAvailability(newAvailability);

		if (!newAvailability) {
			stopEventFeed();
			umceventobserver.accumulateEvents(false);
		}
		else {
			PBasedRequest request = getModelRequest();
			if (request == null) {
				try {
					// A failure here leaves request null, and the restore is then skipped.
					request = createModelRequest();
				}
				catch (Exception e) {}
			}
			if (request != null) {
				// restoreModel skips any request that already has a result, so the result is
				// cleared first to force a fresh restore after the server comes back.
				request.setResult(null);
				restoreModel(request, 0);
			}
		}
		function.exit();
	}

	/**
	@param table setter for the cached rows table
	@see PBasedTable
	*/
	public void setCacheModel(PBasedTable table) {
		synchronized (cacheLock) {
			cacheModel = table;
		}
	}

	/**
	@return Context's cached rows table
	@see PBasedTable
	*/
	public PBasedTable getCacheModel() {
		// This is read without cacheLock, so the caller may see a table that another thread is
		// about to clear or replace.
		return cacheModel;
	}

	/**
	@param model setter for Context Model
	@see PBasedModel
	*/
	public void setModel(PBasedModel model)
	{
		Function function = unit.entry(entryOf.Public,"setModel()");
		if (model != null)
		{
			PBasedTable parsedtable = (PBasedTable) model;
			int rowCount = parsedtable.getRowCount();
			synchronized (cacheLock) {
				if (cacheModel == null) {
					nextRowID = Integer.MAX_VALUE;
					// The cache copies the parsed table's identity and columns but keeps its own
					// row list, so rows can be pushed and popped without touching the incoming
					// table.
					cacheModel = new PBasedTable(parsedtable.getProperty("-1020"), (String) parsedtable.getProperty("-1021"), parsedtable.getColumns(), new DList());
					for (int i=0; i<rowCount; i++) {
						MutablePBased row = (MutablePBased) parsedtable.getRow(i);
						// The first batch gets IDs ending at nextRowID, with the last row holding
						// the largest. For example, with 3 rows and nextRowID at MAX_VALUE, the
						// rows get MAX-2, MAX-1 and MAX.
						row.putProperty("-1020", new Integer(nextRowID - (rowCount -1) + i));
						cacheModel.pushBack(row);
					}
				}
				else {
					// A batch that fills the whole window replaces every cached row, so numbering
					// restarts at the top instead of continuing downward.
					if (rowCount >= maxRows) nextRowID = Integer.MAX_VALUE;
					for (int i=0; i<rowCount; i++) {
						MutablePBased row = (MutablePBased) parsedtable.getRow(i);
						row.putProperty("-1020", new Integer(nextRowID - (rowCount -1) + i));
						// New rows go to the front and the oldest are dropped from the back once
						// the cache reaches maxRows. The cache therefore holds at most maxRows - 1
						// rows after each push.
						cacheModel.pushFront(row);
						if (cacheModel.getRowCount() >= maxRows) cacheModel.popBack();
					}
				}
				// This moves the counter below the IDs just assigned. The arithmetic is not
				// guarded, so a long enough feed will eventually wrap past Integer.MIN_VALUE.
				nextRowID -= rowCount;
			}

			// The framework model is always the latest batch only; the accumulated history lives
			// in cacheModel.
			super.setModel(model);
		}
		function.exit();
	}

	/**
	Updates the model synchronously or asynchronously
	as per the async flag. In the asynchronous case a separate thread
	retrieves the data and updates the Model.
	@param req PBasedRequest to update Model
	@param async  Flag indicating the operation's disposition: 1 for ASYNC, otherwise SYNC
	@see AbstractRequest
	*/
	public void restoreModel(final PBasedRequest req, int async) {
		Function function = unit.entry(entryOf.Public,"restoreModel(PBasedRequest,int)");
		// A non-null result means a restore already ran or is running, so this call only clears
		// the busy state.
		if (req.getResult() != null) {
			if (function.isTracing(classOf.Detail)) function.print("Skipping ModelRestore for UMCContext "+ instanceID + ". RequestResult exists or in progress");
			setUIBusy(false);
			function.exit();
			return;
		}
		if (async == 1){
			if (function.isTracing(classOf.Detail)) function.print("Performing ModelRestore as ASYNC request");
			// The async path uses a plain thread so that the blocking execute stays off the
			// caller's thread.
			new Thread() {
				public void run() {
					restoreModel(req);
				}
			}.start();
		}
		else {
			if (function.isTracing(classOf.Detail)) function.print("Performing ModelRestore as SYNC request");
			restoreModel(req);
		}

		function.exit();
	}

	/**
	Updates the Model itself in the current thread for which
	this method is invoked. DO NOT Run this method in the
	AWT Event Dispatch Thread as it may block the display.
	@param request PBasedRequest to update Model
	@see AbstractRequest
	*/
	protected void restoreModel(final PBasedRequest request) {

		Function function = unit.entry(entryOf.Public,"restoreModel(PBasedRequest)");

		if (function.isTracing(classOf.Detail)) {
			function.print("Restoring Model for UMCContext " + instanceID);
			if (getContextGroup() == null) function.print("Warning: Context " + instanceID + " ContextGroup is null");
		}
		try {
			// The feed is opened before the model request runs, so events arriving during the
			// restore reach the observer.
			if (!feedStarted) startEventFeed(false);
			request.execute(umceventobserver, 0);
			refreshModel(0);
			// Accumulation is turned off after the refresh, so later events go straight to the
			// handler.
			umceventobserver.accumulateEvents(false);
		}
		catch (Exception e) {
			if (function.isTracing(classOf.Error)) function.print("UMCContect.restoreModel caught: " + e);
		}
		function.exit();
	}

	/**
	Overrides Context's method to instantiate the Context in the proper way.
	@return Clone of the object
	*/
	public Object cloneDeep() throws CloneNotSupportedException {
		Function function = unit.entry(entryOf.Public,"cloneDeep()");
		UMCContext clone = new UMCContext();
		try {
			clone.initialize((MutablePBased) this.getProperties());
			clone.setModel(this.getModel());
			synchronized (cacheLock) {
				// The clone keeps its own row list so each context can clear or trim its cache independently.
				clone.setCacheModel(cacheModel == null ? null : new PBasedTable(cacheModel, false));
			}
			// The clone opens its feed with accumulation on. Because the handler is shared, the
			// clone's construction has already redirected events to it.
			clone.startEventFeed(true);
		}
		catch (Exception exc) {
			if (function.isTracing(classOf.Error)) {
				function.print("EXCEPTION: UMCContext initialization failed: " + exc.toString());
				function.print("def: " + this.getProperties().toString());
			}
			// clone is always non-null here, since it was built before the try block.
			if (clone != null) clone.cleanup();
			clone = null;
		}
		return function.exitFunction(clone);
	}

	/**
	Returns a flag if the model is restorable. This method is called by the Framework prior to restoring the model.
	This Context's Model can only be restored while no Model is set.
	*/
	protected boolean canModelBeRestored() {
		boolean canModelBeRestored = false;
		Function function = unit.entry(entryOf.Public,"canModelBeRestored()");
		if (getModel() == null) canModelBeRestored = true;
		return function.exitFunction(canModelBeRestored);
	}

	/**
	The cleanup routine that cleans up after itself.
	*/
	public void cleanup()
	{
		Function function = unit.entry(entryOf.Public,"cleanup()");

		PBasedRequest request = getModelRequest();
		if (request != null) request.cleanup();

		clearCache();

		super.cleanup();

		function.exit();
	}

	private void clearCache() {
		synchronized (cacheLock) {
			if (cacheModel != null) {
				cacheModel.clear();
				cacheModel = null;
			}
		}
	}


	/**
	Framework Interface method to determine if the
	Adapter given can be dropped onto the Context. Context
	answers true only for a UMCAdapter.
 	@see UMCAdapter
 	@see Adapter
	@param anAdapter
	@return Flag indicating whether the specific subclass of <b>Adapter</b> can be dropped on it.
	*/
	public boolean isAdapterOkForDrop(Adapter anAdapter) {
		boolean ok = false;
		Function function = unit.entry(entryOf.Public,"isAdapterOkForDrop()");

		if (function.isTracing(classOf.Detail)) {
			if (anAdapter == null) function.print("Input Adapter is null");
			else function.print("Input Adapter is " + anAdapter.getClass().getName());
		}

		if (anAdapter instanceof UMCAdapter) ok = true;

		return function.exitFunction(ok);
	}

	/**
	Method instantiates a Request using the RequestFactory for the specific
	type of Context and registers some Context specific Observers.
	@return Request instantiated for the Context and its Adapter.
	*/
	public PBasedRequest createModelRequest() throws InvalidObjException  {
		PBasedRequest request = null;
		Function function = unit.entry(entryOf.Public,"createModelRequest()");
		try {

			// Every context asks for the same event type, so requests made by different contexts
			// are interchangeable.
			request = RequestFactory.makeRequest("EVENT", 0, "UNIVERSALMESSAGEEVENT", "");

			/*
				This property switch determines what type of
				events are return on the event feed.
			*/
			request.putConstraint("-2040", "UNIVERSALMESSAGEEVENT");

			/* Set the request observer. */
			request.setOperationObserver(umceventobserver);

			/* Setting pull size for event-feed very high so that all rows
			   accumulated by the Request are returned without segmenting.
			*/
			request.setPullSize(2147483646);

		}
		catch (Exception exc) {
			if (function.isTracing(classOf.Error)) function.print("Exception caught in createModelRequest: " + exc);
		}

		return (PBasedRequest) function.exitFunction(request);
	}

	/**
	Provides Context specific response to Adapter Activation.
	This method takes care of starting an event open request for UMCAdapters.
	When called on the event dispatch thread, the work runs in a new thread.
	@param adapter Adapter that is activated
	*/
	public void adapterActivated(final Adapter adapter)
	{
		Function function = unit.entry(entryOf.Public,"adapterActivated(Adapter)");
		// Starting the feed can block on the server, so on the event dispatch thread the work is
		// moved to a new thread.
		if (SwingUtilities.isEventDispatchThread())  {
			new Thread() {
				public void run(){
					runAdapterActivation(adapter);
				}
			}.start();
		}
		else runAdapterActivation(adapter);

		function.exit();
	}
	private void runAdapterActivation(Adapter adapter) {
		Function function = unit.entry(entryOf.Public,"runAdapterActivation(Adapter)");
		synchronized(this)
			{
				if (adapter instanceof UMCAdapter) startEventFeed(false);
				voteContextRealized(adapter);
		}
		function.exit();
	}

	/**
	Provides Context specific response to adapter deactivation.
	Stops the event feed once no adapters remain.
	@param adapter Adapter that is deactivated
	*/
	public void adapterDeactivated(Adapter adapter)
	{
		Function function = unit.entry(entryOf.Public,"adapterDeactivated(Adapter)");
		// The feed is stopped only when no adapters remain.
		if (getAdapterListSize() == 0) {
			synchronized(this) {
				if (adapter instanceof UMCAdapter) stopEventFeed();
			}
		}
		function.exit();
	}

	/**
	Internal method to start the EventFeed Request. Future invocations
	simply return if a feed has already been started. This method is
	called whenever a UMCAdapter is Activated.
	@param accumulate Flag passed to the observer to accumulate events
	@see #adapterActivated(Adapter)
	@see #stopEventFeed()
	*/
	protected void startEventFeed(boolean accumulate) {
		Function function = unit.entry(entryOf.Public,"startEventFeed(boolean)");

		if (!feedStarted) {
			umceventobserver.accumulateEvents(accumulate);
			PBasedRequest request = getModelRequest();
			try {
				umceventhandler.enableEventProcessing(true);
				// If execute throws, feedStarted stays false, so the next call retries. The
				// handler, however, has already been enabled.
				request.execute(umceventobserver, 0);
				feedStarted = true;
			}
			catch (OperationException exc) {
				if (function.isTracing(classOf.Error)) {
					function.print("EXCEPTION: Unable to execute event open request: " + exc.toString());
					function.print("EXCEPTION: Request definition: " + request.toString());
				}
			}
		}
		function.exit();
	}

	/**
	Internal method to stop the EventFeed Request. This is done
	by executing the request with the close operation (6). It only acts
	when the request has a result or the server is unavailable, and
	clears the cache afterwards.
	@see #adapterDeactivated(Adapter)
	@see #startEventFeed(boolean)
	*/
	protected void stopEventFeed() {
		Function function = unit.entry(entryOf.Public,"stopEventFeed()");

		PBasedRequest request = getModelRequest();
		// Closing is attempted only when a feed is actually open (the request has a result) or
		// when the server is already gone, so the local state still gets reset.
		if (request != null && (request.getResult() != null || SystemStateMgr.isServerAvailable() == false)) {
			umceventhandler.enableEventProcessing(false);
			feedStarted = false;
			// Operation 6 turns the model request into the close operation. The same request
			// object is reused afterwards, so its operation stays 6 until something else sets it.
			request.setOperation(6);
			try {
        			request.execute();
			}
			catch (OperationException exc) {
				if (function.isTracing(classOf.Error)) function.print("EXCEPTION: Unable to terminate outstanding event request: " + exc.toString());
			}
			// Cached rows belong to the closed feed and are discarded with it.
			clearCache();
		}
		function.exit();
	}
	public void setMaxRows(int newMax)
	{
		Function function = unit.entry(entryOf.Public,"setMaxRows(int)");
		// Shrinking trims the cache from the back, which holds the oldest rows. Growing leaves the
		// cache as it is.
		if (newMax < maxRows && cacheModel != null) {
			synchronized (cacheLock) {
				while (cacheModel.size() > newMax) cacheModel.popBack();
			}
		}
		// maxRows is static, so this changes the limit for every UMCContext, both existing ones
		// and those created later.
		maxRows = newMax;
		if (function.isTracing(classOf.Detail)) function.print("maxRows = "+maxRows);
		function.exit();
	}
	public final int getMaxRows()
	{
		return maxRows;
	}

	/**
	The maximum rows that this Context should display (ideally).Defaults to <b>50</b>.
	This is setable via {@link #setMaxRows(int) setMaxRows}. It is also a static class
	property. If this value is changed at any time, the static
	value is reset so that any Contexts created afterwards get this value as well.
	@see #setMaxRows(int)
	*/
	private static transient int maxRows;
}
