/*
 * Connects an event-viewer context to the shared common event cache. Construction registers the
 * context as a connector listener. Restoring the model pulls the event table from the cache,
 * either inline or on a new thread, and then completes the model request for the context group.
 * Common event adapters are accepted for drop. On activation they are given the initial connector
 * statuses unless they are flagged as deserialized, and only after that are connector status
 * changes and clears forwarded to them. Event updates and clears from the cache replace the model,
 * and cleanup deregisters only the listener roles whose flags are set.
 */
package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.InvalidObjException;
import candle.fw.model.ModelEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.adapters.CommonEventAdapter;
import candle.fw.pres.adapters.cev.CommonEventCache;
import candle.fw.pres.adapters.cev.CommonEventCacheListener;
import candle.fw.pres.adapters.cev.CommonEventConnectorListener;
import candle.fw.pres.adapters.cev.CommonEventConnectorStatus;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.util.Enumeration;

import javax.swing.SwingUtilities;

/**
 * CommonEventContext is an implementation of the base Context class for Common
 * Event capable Viewers.
 * 
 */

public class CommonEventContext extends Context implements CommonEventCacheListener,
		CommonEventConnectorListener {

	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static {
		unit = null;
		// Every method opens its trace through this unit, so it must exist before any constructor
		// or method runs.
		unit = new Unit("CommonEventContext", "candle.fw.pres", "1.15");
	}

	/**
	 * Declared after the static block without an initializer, so the value assigned there is kept.
	 */
	static Unit unit;

	/**
	 * Becomes true once runRestoreModel has fetched events from the cache with this context passed
	 * in; cleanup deregisters the cache listener only while it is true.
	 */
	private transient boolean cacheListenerSet_ = false;

	/**
	 * Set right after the connector listener registration in initializeCommon; cleanup uses it so
	 * the deregistration happens at most once.
	 */
	private transient boolean connectorListenerSet_ = false;

	/**
	 * Stays false until activateAdapter has handed an adapter the full connector status set; until
	 * then, status change and clear callbacks are dropped.
	 */
	private transient boolean initialConnectorStatusesRetrieved_ = false;

	/**
	 * Defaults to 50 and is only stored and returned by this class.
	 */
	private transient int maxRows_ = 50;

	/**
	 * Every constructor calls initializeCommon after super, so each instance is registered with
	 * the cache as a connector listener from creation on.
	 */
	public CommonEventContext() {
		super();

		Function f = null;
		f = unit.entry(entryOf.Public, "CommonEventContext()");

		initializeCommon();

		f.exit();
	}

	public CommonEventContext(ContextGroup aCntxtGrp) {
		super(aCntxtGrp);

		Function f = null;
		f = unit.entry(entryOf.Public, "CommonEventContext(ContextGroup)");

		initializeCommon();

		f.exit();
	}

	public CommonEventContext(ContextGroup aCntxtGrp, Adapter anAdapter) {
		super(aCntxtGrp, anAdapter);

		Function f = null;
		f = unit.entry(entryOf.Public, "CommonEventContext(ContextGroup,Adapter)");

		initializeCommon();

		f.exit();
	}

	public boolean supportsHistoricalNavigation() {
		return false;
	}

	/**
	 * @return void
	 */

	private void initializeCommon() {
		Function f = null;
		f = unit.entry(entryOf.Private, "initializeCommon()");

		// Set property mapping
		this.putProperty("-1021", "candle.fw.pres.CommonEventContext");

		// Because registration happens here, connector callbacks can arrive before any adapter is
		// active, which is why initialConnectorStatusesRetrieved_ gates them.
		CommonEventCache.getSingleton().registerConnectorListener(this);
		connectorListenerSet_ = true;

		f.exit();
	}

	/**
	 * @see candle.fw.pres.Context#isAdapterOkForDrop(Adapter)
	 */
	public boolean isAdapterOkForDrop(Adapter anAdapter) {
		Function f = null;
		f = unit.entry(entryOf.Public, "isAdapterOkForDrop(Adapter)");
		// Only CommonEventAdapter instances pass; every other adapter type is refused for drop.
		return f.exitFunction(anAdapter instanceof CommonEventAdapter);
	}

	/**
	 * If a drop of a CommonEventAdapter is in progress, re-apply the current
	 * model and clear the adapter's drop flag.
	 * 
	 * @see candle.fw.pres.Context#addAdapter(Adapter)
	 */
	public void addAdapter(Adapter anAdapter) {
		Function f = null;
		f = unit.entry(entryOf.Public, "addAdapter(Adapter)");

		// The adapter is attached first, so the model set again below also reaches it.
		super.addAdapter(anAdapter);

		if ((anAdapter instanceof CommonEventAdapter)) {
			// Only dropped adapters trigger the re-apply, and clearing their flag keeps a later
			// add of the same adapter from repeating it.
			if (((CommonEventAdapter) anAdapter).isDropInProgress()) {
				// Re-apply the current model now that the dropped adapter is attached.
				setModel(getModel());

				((CommonEventAdapter) anAdapter).setDropInProgress(false);
			}
		}

		f.exit();
	}

	/**
	 * Restore the model from the common event cache.
	 * 
	 * @see candle.fw.pres.Context#restoreModel(int)
	 */
	public void restoreModel(int async) {
		Function f = null;
		f = unit.entry(entryOf.Public, "restoreModel(int)");

		// Delegates with the request already stored on this context.
		restoreModel(getModelRequest(), async);

		f.exit();
	}

	/**
	 * Restore the model from the common event cache.
	 * 
	 * @see candle.fw.pres.Context#restoreModel(PBasedRequest,int)
	 */
	public void restoreModel(PBasedRequest londeRequest, int async) {
		Function f = null;
		f = unit.entry(entryOf.Public, "restoreModel(PBasedRequest,int)");

		// Set cursors to busy
		setEventViewerBusy(true);

		// Only the value 1 selects the asynchronous path; 0 or any other value runs the restore
		// inline on the calling thread.
		if (async == 1) {
			if (f.isTracing(classOf.Detail)) {
				f.print("Performing ModelRestore as ASYNC request");
			}

			// Async Case
			Thread thread = new Thread() {
				public void run() {
					runRestoreModel();
				}
			};
			// The method does not wait for this thread, so the busy reset below runs as soon as
			// the thread has been started.
			thread.start();
		} else {
			if (f.isTracing(classOf.Detail)) {
				f.print("Performing ModelRestore as SYNC request");
			}

			// Sync Case
			runRestoreModel();
		}

		// Reset cursors to free
		setEventViewerBusy(false);

		f.exit();
	}

	/**
	 * Restore the model from the common event cache.
	 * @return void
	 */
	private void runRestoreModel() {
		Function f = null;
		f = unit.entry(entryOf.Public, "runRestoreModel()");

		// The UI busy state brackets the whole restore, separately from the event-viewer cursor
		// set by the caller.
		setUIBusy(true);

        SGraphContext sgcContext = getNavigatorContext();
		PBased sgcNodeProps = (PBased)((sgcContext != null) ? sgcContext.getProperty("-2000") : null);
		String navViewID = (String)((sgcNodeProps != null) ? sgcNodeProps.getProperty("-2003") : null);
		// Each lookup depends on the one before: if no navigator graph context is current,
		// sgcNodeProps, navViewID and uuid are all null, and getEvents is called with two nulls.
		String uuid = (String)((navViewID != null) ? Navigator.locateNavigatorViewDef(navViewID).getProperty("-5004") : null);
		
		// This context is passed to the cache along with the view identifiers, and the returned
		// table becomes the model.
		setModel(CommonEventCache.getSingleton().getEvents(this, navViewID, uuid));

		// The request kept on the context is the one the cache holds after the fetch.
		setModelRequest(CommonEventCache.getSingleton().getModelRequest());

		// Marks that cleanup must deregister this context as a cache listener.
		cacheListenerSet_ = true;

		// Load listeners hear about the new model before the group is told the operation
		// completed.
		if (modelChangeDispatcher != null) {
			ModelEvent me = new ModelEvent(this, getModel());
			modelChangeDispatcher.modelLoaded(me);
		}

		ContextGroup cGrp = getContextGroup();

		// Without a context group, the load is still announced but operationCompleted is never
		// called.
		if (cGrp != null) {

			if (f.isTracing(classOf.Detail)) {
				f.print("Operation completed for ContextGroup " + cGrp.instanceID
						+ " for Context " + this.instanceID);
			}

			// The context completes the request just taken from the cache: its adapters vote for
			// their refresh (and are activated), then the group is told.
			operationCompleted(getModelRequest());
		} else {

			if (f.isTracing(classOf.Detail)) {
				f.print("ContextGroup null for Context " + this.instanceID);
			}
		}

		setUIBusy(false);

		f.exit();
	}

	/**
	 * @return PBasedTable
	 */
	public PBasedTable getTableModel() {
		// Returns null when there is no model or the model is not a table.
		return (PBasedTable) ((getModel() instanceof PBasedTable) ? getModel()
				: null);
	}

	/**
	 * @return PBasedTable
	 */

	public PBasedTable getClonedCacheModel() {
		// 
		// This method returns a shallow clone of the table model.
		// 
		PBasedTable pbModel = null;
		PBasedTable pbTbl = getTableModel();

		if (pbTbl != null) {
			// Synchronize on the table while we clone
			synchronized (pbTbl) {
				try {
					pbModel = (PBasedTable) pbTbl.cloneShallow();

				} catch (CloneNotSupportedException cl) {
					Function f = null;
					f = unit.entry(entryOf.Private, "getClonedCacheModel()");
					if (f.isTracing(classOf.Error)) {
						f.print("EXCEPTION cloning the CEV events model.");
						f.print(cl, true); // print exception with call stack
											// trace
					}

					f.exit();
					pbModel = null;
				}
			}
		}
		// Null when there is no table model or cloneShallow throws.
		return pbModel;
	}

	/**
	 * @return int
	 */

	public int getCacheModelRowCount() {
		// Stays 0 when the model is absent or is not a table.
		int rc = 0;
		PBasedTable pbModel = (getModel() instanceof PBasedTable) ? ((PBasedTable) getModel())
				: null;

		if (pbModel != null) {
			rc = pbModel.getRowCount();
		}

		return rc;
	}

	/**
	 * @see candle.fw.pres.Context#adapterActivated(Adapter)
	 */

	public void adapterActivated(final Adapter _adapter) {
		Function f = null;
		f = unit.entry(entryOf.Public, "adapterActivated(Adapter)");

		if ((_adapter instanceof CommonEventAdapter)) {

			SGraphContext navc = getNavigatorContext();

			// Activation moves to a new thread only when this is the event dispatch thread and the
			// navigator is switching contexts; a call from any other thread, or with no switch
			// under way, activates inline.
			if ((SwingUtilities.isEventDispatchThread() && navc != null && navc
					.isContextSwitchInProgress())) {

				Thread thread = new Thread() {
					public void run() {
						activateAdapter(_adapter);
					}
				};
				thread.start();
			} else {

				activateAdapter(_adapter);
			}
		} else {
			if (f.isTracing(classOf.Error)) {
				f
						.print("Adapter is not the expected CommonEventAdapter; it is not activated.");
			}
		}

		f.exit();
	}

	/**
	 * @return void
	 */
	public void activateAdapter(final Adapter adapter) {
		Function f = null;
		f = unit.entry(entryOf.Public, "activateAdapter(Adapter)");

		// Mark the EventViewer as BUSY
		setEventViewerBusy(adapter, true);

		// A missing property counts as false, so adapters without it receive the initial connector
		// statuses.
		Boolean deserializedAdapter = (Boolean) adapter.getProperty("-4064");
		if (!(deserializedAdapter != null ? deserializedAdapter
				.booleanValue() : false)) {
			if ((adapter instanceof CommonEventAdapter)) {
				PropertySet connectors = CommonEventCache.getSingleton().getConnectorStatuses(
						null);
				((CommonEventAdapter) adapter).connectorStatusInitialized(connectors);

				// From now on, connector callbacks from the cache reach every common event adapter
				// of this context.
				initialConnectorStatusesRetrieved_ = true;
			}
		}

		// Vote that the context is ready for display.
		voteContextRealized(adapter);

		// Unmark the EventViewer as BUSY
		setEventViewerBusy(adapter, false);

		f.exit();
	}

	/**
	 * @see candle.fw.pres.Context#adapterDeactivated(Adapter)
	 */

	public void adapterDeactivated(Adapter adapter) {
		Function f = null;
		f = unit.entry(entryOf.Public, "adapterDeactivated(Adapter)");

		// Non-common adapters are only traced, matching adapterActivated.
		if ((adapter instanceof CommonEventAdapter)) {
			deactivateAdapter(adapter);
		} else {
			if (f.isTracing(classOf.Error)) {
				f
						.print("Adapter is not the expected CommonEventAdapter; it is not deactivated.");
			}
		}

		f.exit();
	}

	/**
	 * @return void
	 */

	private void deactivateAdapter(Adapter adapter) {
		Function f = null;
		f = unit.entry(entryOf.Private, "deactivateAdapter(Adapter)");

		f.exit();
	}

	/**
	 * @return Object
	 */

	public Object cloneDeep() throws CloneNotSupportedException {
		Function f = null;
		f = unit.entry(entryOf.Public, "cloneDeep()");

		CommonEventContext c = null;
		// The copy's constructor registers it as a connector listener, just like this context.
		c = new CommonEventContext();

		try {
			c.initialize((MutablePBased) getProperties());
			c.setModel(getModel());
		} catch (Exception exc) {

			if (f.isTracing(classOf.Error)) {
				f.print("EXCEPTION: CommonEventContext initialization failed.");
				f.print(exc, true); // print exception with call stack trace
			}
			// On any failure, the half-built copy is cleaned up, which deregisters its connector
			// listener, and null is returned.
			if (c != null) {
				c.cleanup();
				c = null;
			}

		}

		return (Object) f.exitFunction(c);
	}

	/**
	 * @return boolean
	 * 
	 */
	protected boolean canModelBeRestored() {
		Function f = null;
		f = unit.entry(entryOf.Private, "canModelBeRestored()");

		// Always true for this context.
		return f.exitFunction(true);
	}

	/**
	 * @see candle.fw.pres.Context#cleanup()
	 */
	public void cleanup() {
		Function f = null;
		f = unit.entry(entryOf.Public, "cleanup()");

		// Each flag is reset after its check, so a second cleanup makes no further deregistration
		// calls before super.cleanup.
		if (cacheListenerSet_) {
			CommonEventCache.getSingleton().deregisterCacheListener(this);
		}

		cacheListenerSet_ = false;

		if (connectorListenerSet_) {
			CommonEventCache.getSingleton().deregisterConnectorListener(this);
		}

		connectorListenerSet_ = false;

		super.cleanup();

		f.exit();
	}

	/**
	 * createModelRequest
	 * 
	 * @return PBasedRequest
	 * @exception InvalidObjException
	 */
	protected PBasedRequest createModelRequest() throws InvalidObjException {
		Function f = null;
		f = unit.entry(entryOf.Private, "createModelRequest()");

		// The request is whatever the cache currently holds, not one built from this context's
		// properties.
		return (PBasedRequest) f
				.exitFunction(CommonEventCache.getSingleton().getModelRequest());
	}

	public PBasedRequest createModelRequests() throws InvalidObjException {
		Function f = null;
		f = unit.entry(entryOf.Public, "createModelRequests()");

		PBasedRequest modelRequest = createModelRequest();
		// Unlike createModelRequest, this also stores the request on the context.
		setModelRequest(modelRequest);

		return (PBasedRequest) f.exitFunction(modelRequest);
	}

	/**
	 * updateCevEvents
	 * 
	 * @param events
	 *            candle.fw.model.PBasedTable
	 * @return void
	 */
	public void updateCevEvents(PBasedTable events) {
		Function f = null;
		f = unit.entry(entryOf.Public, "updateCevEvents(PBasedTable)");

		// A cache update replaces the model with the given table as a whole.
		setModel(events);

		f.exit();
	}

	/**
	 * clearCevEvents
	 * 
	 * @param events
	 *            candle.fw.model.PBasedTable
	 * @return void
	 */
	public void clearCevEvents(PBasedTable events) {
		Function f = null;
		f = unit.entry(entryOf.Public, "clearCevEvents()");

		// A clear is handled like an update: the model becomes the table that is passed in.
		setModel(events);

		f.exit();
	}

	/**
	 * updateCevConnectorStatus
	 * 
	 * @param status
	 *            candle.fw.pres.adapters.cev.CommonEventConnectorStatus
	 * @return void
	 */
	public void updateCevConnectorStatus(CommonEventConnectorStatus status) {
		Function f = null;
		f = unit.entry(entryOf.Public,
				"updateCevConnectorStatus(CommonEventConnectorStatus)");

		// Early callbacks are skipped because activateAdapter fetches the complete status set
		// itself.
		if (initialConnectorStatusesRetrieved_) {
			processConnectorStatusChanged(status);
		}

		// else the initial connector statuses are handed to the adapter
		// in activateAdapter()
		f.exit();
	}

	/**
	 * clearCevConnectorStatuses
	 * 
	 * @return void
	 */
	public void clearCevConnectorStatuses() {
		Function f = null;
		f = unit.entry(entryOf.Public, "clearCevConnectorStatuses()");

		if (initialConnectorStatusesRetrieved_) {
			processConnectorStatusCleared();
		}

		// else the initial connector statuses are handed to the adapter
		// in activateAdapter()
		f.exit();
	}

	/**
	 * @param aStatus
	 * @return void
	 */
	private void processConnectorStatusChanged(CommonEventConnectorStatus aStatus) {
		Function f = null;
		f = unit.entry(entryOf.Private,
				"processConnectorStatusChanged(CommonEventConnectorStatus)");

		Enumeration enumer = getAdapters();

		if (enumer != null) {
			while (enumer.hasMoreElements()) {
				Adapter adpt = (Adapter) enumer.nextElement();

				if (adpt instanceof CommonEventAdapter) {

					CommonEventConnectorStatus oAChangedStatus = null;
					// Each adapter gets its own status object built from the id, name, type and
					// status; a null status is forwarded as null.
					if (aStatus != null) {
						oAChangedStatus = new CommonEventConnectorStatus(aStatus.getId(),
								aStatus.getName(), aStatus.getType(), aStatus.getStatus());
					}
					((CommonEventAdapter) adpt).connectorStatusChanged(oAChangedStatus);
				}
			}
		}
		f.exit();
	}

	/**
	 * @return void
	 */
	private void processConnectorStatusCleared() {
		Function f = null;
		f = unit.entry(entryOf.Private, "processConnectorStatusCleared()");
		Enumeration enumer = getAdapters();

		if (enumer != null) {
			while (enumer.hasMoreElements()) {
				Adapter adpt = (Adapter) enumer.nextElement();

				if (adpt instanceof CommonEventAdapter) {
					((CommonEventAdapter) adpt).connectorStatusCleared();
				}
			}
		}
		f.exit();
	}

	/**
	 * setMaxRows
	 * 
	 * @param value
	 *            int
	 * @return void
	 */
	public void setMaxRows(int value) {
		Function f = null;
		f = unit.entry(entryOf.Public, "setMaxRows(int)");

		// Any int is accepted with no range check.
		maxRows_ = value;

		if (f.isTracing(classOf.Detail)) {
			f.print("maxRows = " + maxRows_);
		}

		f.exit();
	}

	/**
	 * getMaxRows
	 * 
	 * @return int
	 */
	public int getMaxRows() {
		return maxRows_;
	}

	/**
	 * setEventViewerBusy
	 * 
	 * @param value
	 *            boolean
	 * @return void
	 */
	public void setEventViewerBusy(boolean value) {

		// Only the first CommonEventAdapter found has its cursor changed; the break stops the
		// search there.
		Enumeration enumeration = getAdapters();
		if (enumeration != null) {
			while (enumeration.hasMoreElements()) {
				Object adapter = enumeration.nextElement();

				if (adapter instanceof CommonEventAdapter) {
					setEventViewerBusy((CommonEventAdapter) adapter, value);
					break;
				}
			}
		}
	}

	/**
	 * setEventViewerBusy
	 * 
	 * @param value
	 *            boolean
	 * @return void
	 */
	public void setEventViewerBusy(Adapter adapter, boolean value) {
		// Dont put up cursors if we are switching Workspaces!
		if (!CNPClientMgr.isWorkspaceSwitchInProgress(adapter.getAppContext())) {
			// No busy cursor is set while a workspace switch is in progress for the adapter's
			// application context.
			UIFeedbackMgr.setForegroundBusy((Component) adapter.getComponent(),
					value, true, value);
		}
	}

	/**
	 * @return candle.fw.pres.SGraphContext
	 */

	public SGraphContext getNavigatorContext() {

		Function f = null;
		f = unit.entry(entryOf.Public, "getNavigatorContext()");

		// Returns null when there is no navigator or when its current context is not an
		// SGraphContext.
		Navigator navgr = CNPClientMgr.getNavigator(getAppContext());
		Context ctx = (navgr != null) ? navgr.getCurrentContext() : null;
		return (SGraphContext) f
				.exitFunction((ctx instanceof SGraphContext) ? ((SGraphContext) ctx)
						: null);

	}
}
