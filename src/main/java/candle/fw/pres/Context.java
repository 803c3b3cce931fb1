package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.InvalidObjException;
import candle.fw.model.ModelEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.Operation;
import candle.fw.model.OperationObserver;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedMatchPredicate;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.model.MappedEvent;
import candle.fw.model.SystemStateMgr;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.UnaryPredicate;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The model of a set of adapters: a context executes its model request (made from the request
 * definition under "-2000", its parameters "-1027" taken from the workspace's property pool),
 * hands the resulting model to its adapters and lets the {@link ContextGroup} count the request.
 * Its definition carries "-1020" id, "-1021" class, "-1026" adapter ids, "-4070" refresh only,
 * "-4071" enabled.
 */
public class Context extends PBasedModel implements OperationObserver, AppContextBindable {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("Context", "candle.fw.pres", "1.1");

	/** Told when a context has loaded a model. */
	public interface ModelChangeListener {
		public void modelLoaded(ModelEvent event);
	}

	/**
	 * Incremented on each construction, so contexts are numbered 1, 2, 3 in order of creation;
	 * instanceID appears in trace messages.
	 */
	private static int instanceCounter = 0;

	public transient int instanceID = ++instanceCounter;
	protected transient ModelChangeListener modelChangeDispatcher;

	private transient ContextGroup contextGroup;
	private transient CNPAppContext appContext;
	private transient PBasedModel model;
	private transient PBasedRequest modelRequest;
	private transient PBasedRequest originalModelRequest;
	private transient boolean requestPending;
	private transient int expectedVotes;
	private transient int votes;
	private final transient Vector adapters = new Vector();
	private final transient AdapterDispatcher adapterDispatcher = new AdapterDispatcher();
	private final transient Object contextLock = new Object();
	private transient PBasedModel.Listener serverListener;
	private transient long requestInterval;

	public Context() {
		super();
		// Runs in every constructor, so each context listens for server state until cleanup
		// removes the listener.
		listenToServerState();
	}

	public Context(ContextGroup group) {
		this();
		setContextGroup(group);
	}

	public Context(ContextGroup group, Adapter adapter) {
		this(group);
		// This goes through the overridable addAdapter while a subclass constructor has not yet
		// run.
		if (adapter != null)
			addAdapter(adapter);
	}

	public Context(ContextGroup group, Adapter adapter, PBasedRequest request) {
		this(group, adapter);
		// Also kept as the original, so getOriginalModelRequest returns a deep copy made now.
		setModelRequest(request, true);
	}

	/** Made from a definition: its properties are copied and its model request is made. */
	public Object initialize(MutablePBased definition) throws InvalidObjException {
		Function f = unit.entry(entryOf.Public, "initialize(MutablePBased)");
		// The definition is copied so later putProperty calls, such as restoreModel's on "-2000",
		// change this context and not the caller's definition. The copy is one level deep, so
		// values are shared.
		super.initialize(copy(definition));
		// Without a PBased "-2000" the model request is left as it was.
		if (getProperty("-2000") instanceof PBased)
			setModelRequest(createModelRequest(), true);
		return f.exitFunction(this);
	}

	/** A property set of its own with the properties of the given one. */
	private static PropertySet copy(PBased from) {
		PropertySet to = new PropertySet();
		// Only top-level names are copied; nested property sets stay shared with the source.
		for (Enumeration e = from.propertyNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			to.putProperty(name, from.getProperty(name));
		}
		return to;
	}

	private void listenToServerState() {
		serverListener = new PBasedModel.Listener() {
			public void propertyChanged(PBasedEvent e) {
				// Both a changed and an added state event recheck availability; a removal is
				// ignored.
				handleServerAvailability(SystemStateMgr.isServerAvailable());
			}

			public void propertyAdded(PBasedEvent e) {
				handleServerAvailability(SystemStateMgr.isServerAvailable());
			}

			public void propertyRemoved(PBasedEvent e) {
			}
		};
		// If the state manager throws a RuntimeException, serverListener becomes null and cleanup
		// has nothing to remove.
		try {
			SystemStateMgr.addStateListener(serverListener, new UnaryPredicate() {
				public boolean execute(Object event) {
					// Only events whose "-15030" property equals "-902" reach the listener.
					return "-902".equals(((PBasedEvent) event).getProperty("-15030"));
				}
			});
		} catch (RuntimeException e) {
			// no system state yet: the context hears of no server changes
			serverListener = null;
		}
	}

	/** The server went away or came back; an outstanding request will not end when it went away. */
	protected void handleServerAvailability(boolean available) {
		// A server coming back does nothing here; a subclass override must call this to keep the
		// cancel.
		if (!available)
			cancelRequest();
	}

	//=========================== group and application =====================

	public ContextGroup getContextGroup() {
		return contextGroup;
	}

	/** Joins the group. */
	public void setContextGroup(ContextGroup group) {
		// Setting the same group again does nothing, so the group is not told twice.
		if (group == contextGroup)
			return;
		// The old group is left before the new one is joined.
		if (contextGroup != null)
			contextGroup.removeContext(this);
		contextGroup = group;
		if (group != null)
			group.addContext(this);
	}

	public CNPAppContext getAppContext() {
		return appContext;
	}

	public boolean bindAppContext(CNPAppContext context) {
		appContext = context;
		return true;
	}

	public boolean detachAppContext(CNPAppContext context) {
		// A different context does not detach the current one.
		if (context != appContext)
			return false;
		appContext = null;
		return true;
	}

	public boolean updateAppContext(CNPAppContext context) {
		return true;
	}

	public Navigator getNavigator() {
		// The application's navigator comes first; the group's is used only when there is none.
		Navigator nav = appContext != null ? CNPClientMgr.getNavigator(appContext) : null;
		return nav == null && contextGroup != null ? contextGroup.getNavigator() : nav;
	}

	public Object getContextLock() {
		return contextLock;
	}

	//=========================== adapters ===================================

	/** Adds the adapter, which takes this context; the context joins the adapter's application. */
	public void addAdapter(Adapter adapter) {
		Function f = unit.entry(entryOf.Public, "addAdapter(Adapter)");
		// A duplicate is not added twice, but the adapterCreated event below is sent on every
		// call.
		if (!adapters.contains(adapter))
			adapters.addElement(adapter);
		// setContext is only called when the adapter reports another context.
		if (adapter.getContext() != this)
			adapter.setContext(this);
		// Only a context without an application joins the adapter's one.
		if (appContext == null && adapter.getAppContext() != null)
			adapter.getAppContext().bindObject(this);
		// A context without a model leaves the adapter's model as it is.
		if (model != null)
			adapter.setModel(model);
		adapterDispatcher.adapterCreated(new AdapterEvent(this, adapter));
		f.exit();
	}

	public void removeAdapter(Adapter adapter) {
		if (adapters.removeElement(adapter))
			adapterDispatcher.adapterDestroyed(new AdapterEvent(this, adapter));
	}

	public Enumeration getAdapters() {
		// A copy of the list is enumerated, so callers may add or remove adapters while iterating.
		return ((Vector) adapters.clone()).elements();
	}

	public int getAdapterListSize() {
		return adapters.size();
	}

	/** The adapters whose adapter type is the view type. */
	public Enumeration findAdapters(String viewType) {
		Vector found = new Vector();
		for (Enumeration e = getAdapters(); e.hasMoreElements();) {
			Adapter a = (Adapter) e.nextElement();
			AdapterType type = a.getAdapterType();
			// viewType must not be null; adapters without a type never match.
			if (type != null && viewType.equals(type.getAdapterType()))
				found.addElement(a);
		}
		return found.elements();
	}

	public void addAdapterLifecycleListener(AdapterLifecycleListener listener) {
		adapterDispatcher.addListener(listener);
	}

	public void removeAdapterLifecycleListener(AdapterLifecycleListener listener) {
		adapterDispatcher.removeListener(listener);
	}

	/** A name for a copy of the adapter that no adapter of the context has yet. */
	public String generateNewAdapterName(Adapter adapter) {
		// An adapter without a name gives "" as the base.
		return unique((String) adapter.getProperty("-1022", ""), "-1022", " (", ")");
	}

	/** An id for a copy of the adapter that no adapter of the context has yet. */
	public String generateNewAdapterID(Adapter adapter) {
		return unique(String.valueOf(adapter.getProperty("-1020")), "-1020", "_", "");
	}

	private String unique(String base, String key, String before, String after) {
		String candidate = base;
		// Suffixes count up from 2 until one is free: with "Events" taken it tries "Events (2)",
		// then "Events (3)"; an id "7" becomes "7_2".
		for (int n = 2; taken(key, candidate); n++)
			candidate = base + before + n + after;
		return candidate;
	}

	private boolean taken(String key, String value) {
		// A missing property compares as the text "null".
		for (Enumeration e = getAdapters(); e.hasMoreElements();)
			if (value.equals(String.valueOf(((Adapter) e.nextElement()).getProperty(key))))
				return true;
		return false;
	}

	/** Any adapter may show a plain context's model. */
	public boolean isAdapterOkForDrop(Adapter adapter) {
		return true;
	}

	public boolean supportsHistoricalNavigation() {
		return true;
	}

	/** The toolbar actions of the context; a plain context has none. */
	public Array getActions() {
		return null;
	}

	/** An adapter was laid out; a plain context needs nothing then. */
	public void adapterLayedout(Adapter adapter) {
	}

	/** An activated adapter counts as a realization vote. */
	public void adapterActivated(Adapter adapter) {
		voteContextRealized(adapter);
	}

	public void adapterDeactivated(Adapter adapter) {
	}

	/** Each adapter votes once its view is shown; with all votes in, the context votes in its group. */
	public void initializeExpectedVoteCountForRealization() {
		// Taken from the adapter count at this moment; with no adapters the context never votes in
		// its group.
		expectedVotes = adapters.size();
		votes = 0;
	}

	protected synchronized void voteContextRealized(Adapter adapter) {
		// Votes are ignored before the count is initialized and after it has been reached, so the
		// group hears from this context at most once per initialization; with 3 adapters the third
		// vote sends it.
		if (expectedVotes > 0 && ++votes == expectedVotes) {
			expectedVotes = 0;
			if (contextGroup != null)
				contextGroup.voteContextGroupRealized(this);
		}
	}

	public void setUIBusy(boolean busy) {
		setUIBusy(busy, true);
	}

	public void setUIBusy(boolean busy, boolean honorSystemState) {
		for (Enumeration e = getAdapters(); e.hasMoreElements();) {
			Object c = ((Adapter) e.nextElement()).getComponent();
			// Components that are not AWT Components are skipped.
			if (c instanceof Component)
				UIFeedbackMgr.setForegroundBusy((Component) c, busy, true, honorSystemState);
		}
	}

	//=========================== model ======================================

	public PBasedModel getModel() {
		return model;
	}

	/** Keeps the model and gives it to the adapters. */
	/** A model pushed in (events) is shown at once; a request's answer waits for the adapters' votes. */
	public void setModel(PBasedModel aModel) {
		model = aModel;
		for (Enumeration e = getAdapters(); e.hasMoreElements();)
			((Adapter) e.nextElement()).setModel(aModel);
		// When called through answer, views are not refreshed here; the caller's refreshAdapters
		// lets the adapters vote instead.
		if (!answering)
			refreshViews();
	}

	private transient boolean answering;

	private void answer(PBasedModel aModel) {
		answering = true;
		// finally resets answering even if an adapter throws, so later pushed models refresh views
		// again.
		try {
			setModel(aModel);
		} finally {
			answering = false;
		}
	}

	/** The state of the object the locator names ("-4275" severity: the object's, of all its states) in the model. */
	public void setModelObjectState(PBasedModel locator, MappedEvent eventInfo, int seqno, int severity, int operation,
		int objectSeverity, int stateAcknowledged) {
		for (Enumeration e = modelObjects(locator); e.hasMoreElements();)
			((MutablePBased) e.nextElement()).putProperty("-4275", objectSeverity);
		// Views are refreshed even when no object matched.
		refreshViews();
	}

	/** Whether the object the locator names is available ("-1034") in the model. */
	public void setModelObjectAvailability(PBasedModel locator, boolean available, Object contextId) {
		for (Enumeration e = modelObjects(locator); e.hasMoreElements();)
			((MutablePBased) e.nextElement()).putProperty("-1034", available);
		refreshViews();
	}

	protected Enumeration modelObjects(PBasedModel locator) {
		// In a graph the objects are found by the locator's "-1020" id and "-1021" class.
		if (model instanceof PBasedGraph) { // by the locator's id and type
			PropertySet key = new PropertySet();
			key.putProperty("-1020", locator.getProperty("-1020"));
			key.putProperty("-1021", locator.getProperty("-1021"));
			return ((PBasedGraph) model).findNode((Object) null, 1, new PBasedMatchPredicate(key));
		}
		Vector v = new Vector();
		// Otherwise only a locator equal to the whole model matches, giving the model alone or
		// nothing.
		if (locator.equals(model))
			v.addElement(model);
		return v.elements();
	}

	private void refreshViews() {
		for (Enumeration e = getAdapters(); e.hasMoreElements();)
			((Adapter) e.nextElement()).refreshFromModel();
	}

	/** Each adapter's vote that the model it waits for is in. */
	private void refreshAdapters() {
		for (Enumeration e = getAdapters(); e.hasMoreElements();)
			((Adapter) e.nextElement()).votedRefreshAndActivate();
	}

	//=========================== model request ==============================

	public PBasedRequest getModelRequest() {
		return modelRequest;
	}

	public void setModelRequest(PBasedRequest request) {
		setModelRequest(request, false);
	}

	/** As the original request it is also kept, unchanged, for {@link #getOriginalModelRequest()}. */
	public void setModelRequest(PBasedRequest request, boolean original) {
		modelRequest = request;
		if (original) {
			try {
				// The deep copy keeps constraints added later to the current request out of the
				// original; when cloning is not supported, the original is the same object and
				// sees them.
				originalModelRequest = request == null ? null : (PBasedRequest) request.cloneDeep();
			} catch (CloneNotSupportedException e) {
				originalModelRequest = request;
			}
		}
	}

	public PBasedRequest getOriginalModelRequest() {
		// Without an original the current request stands in.
		return originalModelRequest != null ? originalModelRequest : modelRequest;
	}

	/** A new request from the request definition ("-2000"); null without one. */
	protected PBasedRequest createModelRequest() throws InvalidObjException {
		Object def = getProperty("-2000");
		if (!(def instanceof PBased))
			return null;
		// ObjectFactory is given a MutablePBased, so a read-only definition is copied first.
		MutablePBased mdef = def instanceof MutablePBased ? (MutablePBased) def : copy((PBased) def);
		return (PBasedRequest) ObjectFactory.make(mdef);
	}

	/** The seconds between refreshes of the model (0: on demand); the workspace sets the refresh of plain contexts. */
	public long getModelRequestInterval() {
		return requestInterval;
	}

	public void setModelRequestInterval(long secs) {
		requestInterval = secs;
	}

	protected boolean canModelBeRestored() {
		return true;
	}

	/** The requests of this context a restore with the definition would run and the group count. */
	public int getCountableRequestsCount(PBased requestDefinition) {
		// A present "-4070" must be a Boolean, or the cast fails.
		boolean refreshOnly = ((Boolean) getProperty("-4070", Boolean.FALSE)).booleanValue();
		// Returns 1 or 0, as a restore counts as one request.
		return refreshOnly || modelRequest != null || requestDefinition != null ? 1 : 0;
	}

	/** Makes the request of the definition this context's request and restores the model with it. */
	public void restoreModel(PBased requestDefinition, PropertyContextPool parm, int pullCount) {
		Function f = unit.entry(entryOf.Public, "restoreModel(PBased,PropertyContextPool,int)");
		putProperty("-2000", requestDefinition);
		try {
			// If the new definition is invalid, the exception is only traced and the previous
			// request stays, so the restore below runs with it.
			setModelRequest(createModelRequest(), true);
		} catch (InvalidObjException e) {
			if (f.isTracing(classOf.Error))
				f.print("EXCEPTION: request definition of Context " + instanceID + ": " + e);
		}
		restoreModel(parm, pullCount);
		f.exit();
	}

	/**
	 * Restores the model asynchronously: the request's parameters ("-1027" of the definition)
	 * become constraints with their values from the pool; a pull count above 0, else the
	 * definition's "-2508", sets the pull size.
	 */
	public void restoreModel(PropertyContextPool parm, int pullCount) {
		PBasedRequest request = modelRequest;
		if (request == null) {
			// With no request the group is told the operation failed, with null as the operation.
			operationFailed(null);
			return;
		}
		PBased def = getProperty("-2000") instanceof PBased ? (PBased) getProperty("-2000") : null;
		if (parm != null) {
			// The pool is kept under "kfw.CtxPoolRoot"; saveContext leaves it out.
			putProperty("kfw.CtxPoolRoot", parm);
			Array names = def == null ? null : (Array) def.getProperty("-1027");
			for (int i = 0; names != null && i < names.size(); i++) {
				// Only parameters with a non-null value in the pool become constraints.
				Object value = parm.getProperty((String) names.at(i));
				if (value != null)
					request.putConstraint((String) names.at(i), value);
			}
		}
		Object pull = def == null ? null : def.getProperty("-2508");
		// A pullCount above 0 wins, else a numeric "-2508", else the request keeps its pull size;
		// pullCount 0 with "-2508" of 100 sets 100.
		if (pullCount > 0)
			request.setPullSize(pullCount);
		else if (pull instanceof Number)
			request.setPullSize(((Number) pull).intValue());
		// Cleared again by operationCompleted, operationFailed or operationCanceled.
		setUIBusy(true);
		// Always asynchronous here.
		restoreModel(request, 1);
	}

	/** Restores with the model request, on a thread of its own with 1. */
	public void restoreModel(int async) {
		restoreModel(getModelRequest(), async);
	}

	/** Executes the request, on a thread of its own with 1; the context hears how it ends. */
	public void restoreModel(PBasedRequest request, int async) {
		Function f = unit.entry(entryOf.Public, "restoreModel(PBasedRequest,int)");
		// Set before execute so that an end reported during execute can clear it.
		requestPending = true;
		if (request == null || request.getRequestType() == null) {
			// a default request asks nothing: the context is done at once
			operationCompleted(request);
			f.exit();
			return;
		}
		try {
			// Any async value other than 1 executes on the caller's thread with 0.
			request.execute(this, async == 1 ? 1 : 0);
		} catch (Exception e) {
			if (f.isTracing(classOf.Error))
				f.print("EXCEPTION: Context " + instanceID + " model request failed: " + e);
			// A request that reported its end before throwing has cleared requestPending, so the
			// group is not told twice.
			if (requestPending)
				operationFailed(request);
		}
		f.exit();
	}

	protected void restoreModel(PBasedRequest request) {
		restoreModel(request, 0);
	}

	/** Gives the adapters the model again, without a request, and counts it as done. */
	public void refreshModel(int pullCount) {
		// The model is given again without refreshing views, then the adapters vote; the group
		// counts it under the current request, and requestPending is left as it is.
		answer(model);
		refreshAdapters();
		if (contextGroup != null)
			contextGroup.operationCompleted(modelRequest);
		setUIBusy(false);
	}

	/** The outstanding request ends without an answer. */
	public void cancelRequest() {
		// Only a pending request is cancelled.
		if (requestPending && modelRequest != null) {
			requestPending = false;
			// The request is detached from its observer before the group hears of the cancel.
			modelRequest.removeOperationObserver();
			if (contextGroup != null)
				contextGroup.operationCanceled(modelRequest);
			setUIBusy(false);
		}
	}

	/** Forgets the model and what the request left, so the next restore asks again. */
	public void reset() {
		if (modelRequest != null)
			modelRequest.reset();
		model = null;
	}

	public void operationCompleted(Operation op) {
		requestPending = false;
		// Only a PBasedModel result replaces the model; any other result leaves it, but the
		// adapters still vote.
		if (op instanceof PBasedRequest && ((PBasedRequest) op).getResult() instanceof PBasedModel)
			answer((PBasedModel) ((PBasedRequest) op).getResult());
		// Adapters vote after the new model is in, and the group is told after them.
		refreshAdapters();
		if (contextGroup != null)
			contextGroup.operationCompleted(op);
		setUIBusy(false);
	}

	/** The adapters are refreshed anyway, so they show the request's error. */
	public void operationFailed(Operation op) {
		requestPending = false;
		// The model is kept.
		refreshAdapters();
		if (contextGroup != null)
			contextGroup.operationFailed(op);
		setUIBusy(false);
	}

	public void operationCanceled(Operation op) {
		// Adapters are not refreshed on a cancel.
		requestPending = false;
		if (contextGroup != null)
			contextGroup.operationCanceled(op);
		setUIBusy(false);
	}

	public void operationStatus(Operation op) {
	}

	//=========================== definition and end =========================

	/** The definition to restore the context from: its properties, the request (with the view's page size and parameters) and the adapter ids. */
	public PBased saveContext() {
		PropertySet def = copy(this);
		// The pool is not saved with the definition.
		def.removeProperty("kfw.CtxPoolRoot");
		def.putProperty("-1021A", "kfw.Context");
		if (modelRequest != null) {
			// the view's page size ("-2508") and the parameters ("-1027", filled in from the item each restore) of the
			// definition are no properties of the request: they go with it
			PBased old = def.getProperty("-2000") instanceof PBased ? (PBased) def.getProperty("-2000") : null;
			// The running request's own properties replace the old "-2000".
			def.putProperty("-2000", copy(modelRequest));
			for (String key : new String[] { "-2508", "-1027" })
				if (old != null && old.getProperty(key) != null)
					((PropertySet) def.getProperty("-2000")).putProperty(key, old.getProperty(key));
		}
		PBasedList targets = new PBasedList();
		for (Enumeration e = getAdapters(); e.hasMoreElements();)
			targets.add(((Adapter) e.nextElement()).getProperty("-1020"));
		// Adapter ids are stored in the order of the adapter list.
		def.putProperty("-1026", targets);
		return def;
	}

	/** Releases the request and leaves the group and the application. */
	public void cleanup() {
		Function f = unit.entry(entryOf.Public, "cleanup()");
		// Cancelling first lets the group hear of the cancel before the request is cleaned up.
		cancelRequest();
		if (modelRequest != null)
			modelRequest.cleanup();
		if (serverListener != null)
			SystemStateMgr.removeStateListener(serverListener);
		serverListener = null;
		adapterDispatcher.removeAllListeners();
		// The adapters are dropped without adapterDestroyed events and are not given another
		// context.
		adapters.removeAllElements();
		if (contextGroup != null)
			contextGroup.removeContext(this);
		contextGroup = null;
		if (appContext != null)
			appContext.detachObject(this);
		model = null;
		f.exit();
	}
}
