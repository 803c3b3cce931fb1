package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.EventSelectDispatcher;
import candle.fw.model.EventSelectListener;
import candle.fw.model.EventSelectNotifier;
import candle.fw.model.FactoryBased;
import candle.fw.model.FilterSequencer;
import candle.fw.model.InvalidObjException;
import candle.fw.model.ModelEvent;
import candle.fw.model.ModelSelectDispatcher;
import candle.fw.model.ModelSelectListener;
import candle.fw.model.ModelSelectNotifier;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.model.SystemStateMgr;
import candle.fw.pres.adapters.AdapterExtender;
import candle.fw.pres.adapters.RequestHelper;
import candle.fw.pres.dialogs.LaunchApplicationSubstitutableItem;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.swing.MultiLineToolTipJLabel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 This Adapter class is an adapter that can display other objects and receive events
 from them.
*/
public abstract class Adapter extends PBasedModel 
	implements FactoryBased, Controllable, ModelSelectNotifier, 
	EventSelectNotifier, AdapterModelNotifier, AppContextBindable
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit;

    private static final ImageIcon CRITICAL;
    private static final ImageIcon WARNING;
    private static final ImageIcon HISTORY;
    private static final ImageIcon HISTORYNAV;

    private static ResourceBundle msgBundle;


    private static final String ORPHAN = "orphan";
        // when this string is left in the cacheID, we know to replace it as soon as possible
        // with the workspace.

    static
    {
    	unit = null;
    	unit = new Unit("Adapter", "candle.fw.pres", "1.39");

		CRITICAL                    = new ImageIcon(ResImage.getImage("Critical"));
		WARNING                     = new ImageIcon(ResImage.getImage("Warning"));
		HISTORY                     = new ImageIcon(ResImage.getImage("RES_NON_HIST_NAV_ICON_S"));
		HISTORYNAV                  = new ImageIcon(ResImage.getImage("RES_HIST_NAV_MODE_ICON_S"));
        msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
        adapterCounter = 0;
    }

	private transient String cacheID;

    public int adapterID;
	protected PBasedModel model; // the semantic model
	protected ModelSelectDispatcher modelSelectDispatcher;
	protected EventSelectDispatcher eventSelectDispatcher;
	protected AdapterDispatcher adapterModelDispatcher;
	protected Workspace workspace;
	protected Context ctx;
	protected CNPAppContext appContext;
		// each adapter belongs to an applet. This is the ref to it
	protected transient AdapterDnDHelper dndHelper;

	private Adapter parent;
	private Adapter editAdapter;

	// ----------------------------------------------------------------------------

	public Adapter() 
	{
		Function fRas = unit.entry(entryOf.Public, "Adapter()");

		java.lang.Object e = null;

		// Ids come from a shared counter that is not synchronized; resetAdapterCounter restarts
		// numbering from 1.
		adapterID = ++adapterCounter;
		
		if (fRas.isTracing(classOf.Detail)) {
			fRas.print("Constructing Adapter " + adapterID + ": " + this.getClass().getName());
		}

			// this call is important for initialization. We must make sure that the state is not null after
			// constructing the adapter
		setState(new PBasedModel());

		fRas.exit();
	}

	/** initialize - apply the definition to this object: copy its properties, bind to a CNPAppContext
	* and create this adapter's resource group.
	*/ 
	public Object initialize(MutablePBased definition) throws InvalidObjException
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "initialize(MutablePBased)");

		if (definition == null)
		{
			throw new NullPointerException();
		}

		if (fRas.isTracing(classOf.Detail)) {
			fRas.print("Initializing Adapter " + adapterID + "  " + this.getClass().getName());
		}
	
		setProperties(definition.getProperties());	// get all the Adapter properties

		// See if the Adapter needs to be bound to a CNPAppContext (local Adapter)
		bindUsingCNPWindowName();

	    if (getState() == null)
			setState(new PBasedModel());

        createResourceGroup(); // each adapter gets its own copy of the resource group
        return fRas.exitFunction(this);
	}

  public Object clone() 
  {
        // Returns null rather than a copy; cloneDeep is the only copy path.
        return null;  // Return null, since can't use PBased's
  }

  public Object cloneShallow() throws CloneNotSupportedException 
  {
        throw new CloneNotSupportedException();
  }

  // Create a deep copy of this Adapter
  // Needed for Drag and Drop operations from Adapter to Workspace
	public Object cloneDeep() throws CloneNotSupportedException 
	{
		Function fRas = unit.entry(entryOf.Public, "cloneDeep()");

		if (fRas.isTracing(classOf.Detail)) {
			fRas.print("Deep cloning Adapter " + adapterID);
		}

		Object e = null;

		Adapter ad = null;
		try 
		{
			// Clone the entire object, including the current Adapter state (e.g. Table selection, scrolled location, etc.)
			//
			PBasedModel pb = (PBasedModel) super.cloneDeep();

			// Find CNP Window associated with current Adapter
			//
			String windowName = getCNPWindowName();
			if ( fRas.isTracing(classOf.Detail)) fRas.print("CNP Window Name: " + windowName);
			
			// Carry the CNP Window name over into the state of the copy
		    //
		    if(windowName != null) {
			    // The window name is written into the copy's state, so the new adapter can bind to
			    // the same window when it is initialized.
			    MutablePBased updateCache = (MutablePBased) pb.getProperty("-1029");
			    if (updateCache != null)
		          updateCache.putProperty("-20002", windowName);
			}
			
			// Make new Adapter that is a copy of the original
			//
			ad = (Adapter) ObjectFactory.make(pb);
			
			ad.updateComponentFromState();  // Apply any current state

			ad.registerComponentListeners();
			ad.setModel(model);
			ad.setContext(ctx);

		} 
		catch (Exception ex) 
		{
			if (fRas.isTracing(classOf.Error)) {
				fRas.print("EXCEPTION: Exception --> Error cloning Adapter: Exception: " + ex.toString());
				fRas.print("EXCEPTION: Adapter to be cloned: " + toString());
			}
			// Any failure returns null instead of a partly built copy.
			ad = null;
		}
		return fRas.exitFunction(ad);
	}
 
	public boolean adapterAllowsNewContext() 
	{
		java.lang.Object e = null;
		Function fRas = unit.entry(entryOf.Public, "adapterAllowsNewContext()");
		return fRas.exitFunction(true);
	}
  
	/** toString method
	* @return the String representation of this object
	**/
	public String toString() 
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "toString()");

		String s = new String("\n********** Adapter **********\n");

		return (String) (fRas.exitFunction(s + "Def: " + super.toString() + "\n"));
	}

	public boolean equals(Object o)
	{
		// Equality is identity only.
		if (this == o)
			return true;
	
		return false;
	}

	public void run() 
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "run()");

		// NOP - for now

		fRas.exit();
	}

	public void end() 
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "end()");

		if (fRas.isTracing(classOf.Detail)) {
			fRas.print("Adapter " + adapterID + " now ending");
		}

		cleanup();

		fRas.exit();
	}

	protected void cleanup() 
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "cleanup()");

		// Deactivation runs first, while the context is still set, so the context is told before
		// the references are dropped.
		deactivate();
		deregisterModelListeners();
		deregisterComponentListeners();
		if (modelSelectDispatcher != null)
		{
			modelSelectDispatcher.removeAllListeners();
			modelSelectDispatcher = null;
		}

		if (eventSelectDispatcher != null)
		{
			eventSelectDispatcher.removeAllListeners();
			eventSelectDispatcher = null;
		}


		if (ctx != null)
			ctx.removeAdapter(this);

		// Remove appContext linkages
		if (appContext != null)
		{
			appContext.detachObject(this);
		}

		// Remove any existing Edit Adapter
	    if(editAdapter != null)
			editAdapter.end();
	    // The edit adapter is ended before the reference is cleared.
	    editAdapter = null; // do after end so component can be used

		// remove refs
	    parent = null;
		model = null;
		ctx = null;
		dndHelper = null;

		fRas.exit();
	}

	public void addModelSelectListener(ModelSelectListener m) 
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "addModelSelectListener(ModelSelectListener)");

		if (modelSelectDispatcher == null)
			modelSelectDispatcher = new ModelSelectDispatcher();
		modelSelectDispatcher.addListener(m);

		fRas.exit();
	}

	public void removeModelSelectListener(ModelSelectListener m) 
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "removeModelSelectListener(ModelSelectListener)");

		if (modelSelectDispatcher != null)
			modelSelectDispatcher.removeListener(m);

		fRas.exit();
	}

	public void addEventSelectListener(EventSelectListener l)
	{
		java.lang.Object e = null;
		
		Function fRas = unit.entry(entryOf.Public, "addEventSelectListener(EventSelectListener)");
		if (eventSelectDispatcher == null)
			eventSelectDispatcher = new EventSelectDispatcher();
		eventSelectDispatcher.addListener(l);

		fRas.exit();
	}

	public void removeEventSelectListener(EventSelectListener l)
	{
		java.lang.Object e = null;
		
		Function fRas = unit.entry(entryOf.Public, "removeEventSelectListener(EventSelectListener)");
		if (eventSelectDispatcher != null)
			eventSelectDispatcher.removeListener(l);

		fRas.exit();
	}

	/**
	 * Note: Using a reference to an EventSelectDispatcher here allows us to respond to events immediately, whether or not we are
	 * activated.
	 */
	public void eventSelected(PBased semanticModel, MutablePBased modelProperties)
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "eventSelected()");

		if (eventSelectDispatcher == null)
		{
			if (fRas.isTracing(classOf.Detail)) {
				fRas.print("Adapter " + adapterID + " EventSelectDispatcher not defined");
			}
		}
		else
		{
			if (fRas.isTracing(classOf.Detail)) {
				fRas.print("Adapter " + adapterID + " EventSelectDispatcher defined");
				if (modelProperties == null)
					fRas.print("Event Properties are null");
				else
					fRas.print("Event Properties: " + modelProperties.toString());

				if (semanticModel == null)
					fRas.print("Event Model is null");
				else
					fRas.print("Event Model: " + semanticModel.toString());
			}

			eventSelectDispatcher.eventSelected(new ModelEvent(this, semanticModel, modelProperties));
		}

		fRas.exit();
	}

	public void addAdapterModelListener(AdapterModelListener m)
	{
		java.lang.Object e = null;
		Function fRas = unit.entry(entryOf.Public, "addAdapterModelListener(AdapterModelListener)");

		if (adapterModelDispatcher == null)
			adapterModelDispatcher = new AdapterDispatcher();

		adapterModelDispatcher.addListener(m);
		fRas.exit();
	}
		
	public void removeAdapterModelListener(AdapterModelListener m)
	{
		java.lang.Object e = null;
		Function fRas = unit.entry(entryOf.Public, "removeAdapterModelListener(AdapterModelListener)");

		if (adapterModelDispatcher != null)
		adapterModelDispatcher.removeListener(m);

		fRas.exit();
	}

	public void setState(MutablePBased state) 
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "setState()");

		if (fRas.isTracing(classOf.Detail)) {
			fRas.print("STATE property being updated for Adapter " + adapterID);
		}

		putProperty("-1029", state);

		fRas.exit();
	}

  public MutablePBased getState() 
  {
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "getState()");

		return  (MutablePBased) (fRas.exitFunction((MutablePBased) getProperty("-1029")));
  }


	/******************
	 will extract the filternode for this adapter from the adapter's state.
	 *******************/
	public PBased getFilters()
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "getFilters()");

		PBased filters = null;
	
		MutablePBased adapterState = getState();
		if (adapterState != null)
			filters = (PBased) adapterState.getProperty("-4050");

		if (fRas.isTracing(classOf.Detail)) {
			if (filters == null)
				fRas.print(this.getClass().getName() + " " + adapterID + ": No filters defined");
			else
				fRas.print(this.getClass().getName() + " " + adapterID + " Filters: " + filters.toString());
		}

		return  (PBased) (fRas.exitFunction(filters));
	}
	
	/*****************
	 will set the filternode in the adapter's state, if the adapter has a state.
	 *****************/
	public void setFilters(PBased inFilters)
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "setFilters(PBased)");
	
		MutablePBased adapterState = getState();
		if (adapterState != null)
			adapterState.putProperty("-4050", inFilters);

		fRas.exit();
	}

	/*************
	* will set the model for this adapter and notify the adapter model listeners
	* when the model changes (or when a null model is set again).
	************/
	public void setModel(PBasedModel inModel)
	{

		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "setModel(PBasedModel)");

		if ((inModel == null) && (fRas.isTracing(classOf.Detail)))
			fRas.print("Model for " + this.getClass().getName() + " " + adapterID + " is null");

		// A change is reported when the model object differs, and also when null is set again over
		// null. Setting the same non-null model twice never notifies listeners.
		if ((model != inModel) || ((model == null) && (inModel == null)))
		{
			model = inModel;

			if (adapterModelDispatcher != null) 
				adapterModelDispatcher.adapterModelChanged(new AdapterEvent(this,this));
		}

		fRas.exit();
	}

	public PBasedModel getModel()
	{
		return model;
	}
	
	public final void refreshFromState()
	{
		// updateComponentFromState must run on the event dispatch thread, so calls from other
		// threads are posted with invokeLater.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					updateComponentFromState();
				}
			});
		} else {
	 		updateComponentFromState();
		}
	}
	
	public void updateComponentFromState() 
	{
		// public stub, should only be called on EDT
	}

	public void updateStateFromComponent() 
	{
		// public stub
	}
	

		/**********
		* Applies the adapter's filters, plus any externally defined filter definitions found
		* in the model, to the given model. Graph models are returned unfiltered.
		*/
	public PBasedModel filterModel(PBasedModel model) throws FailedOperationException
	{
		Function fRas = unit.entry(entryOf.Public, "filterModel(PBasedModel)");
		PBasedModel modelToProcess;

		modelToProcess = model;

		if (SystemStateMgr.inHistoricalNavigationMode())
		{
			Context lctx = getContext();

			if (lctx != null && lctx.supportsHistoricalNavigation())
				RequestHelper.manageRTvisibility(this, true);
		}

		if (model != null)
		{
			if (model instanceof PBasedGraph)
			{
				// do nothing for graph models since they are not yet implemented
			}
			else
			{
				if (fRas.isTracing(classOf.Detail)) {
					dumpModel("Model and data before filtering", model, -1);
				}

				// Copy the FilterDefinitions properties (if present) to the filter PBased so they will be preserved in calls to
				// filterModel().
				PBased filters = addExternallyDefinedFilter(getFilters(), model, "-4059A");
				filters = addExternallyDefinedFilter(filters, model, "-4057A");

				// With no adapter filters and no external definitions, the model is returned
				// unfiltered.
				if (filters != null)
					modelToProcess = FilterSequencer.filter(model, filters);	
			}
		}
		else
		{	
			modelToProcess = model;
		}

		if (fRas.isTracing(classOf.Detail))
		{	
			dumpModel("Model and data after filtering", modelToProcess, -1);
		}

		return (PBasedModel) (fRas.exitFunction(modelToProcess));
	
	}

	protected void dumpModel(String inMsg, PBased inModel, int inRowsToPrint)
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.NoTrace, "dumpModel(String,PBased)");
		
		if ((inModel != null) && (inModel instanceof PBasedTable))
		{
			PBasedTable table = (PBasedTable)inModel;
			int numCols = 0, numRows = 0;
			int i, j;
			PBased  column;
			Object  rowObj;
			int  rowsToPrint;
			String  colName;

			numCols = table.getColumnCount();
			numRows = table.getRowCount();

			// A negative row count prints every row.
			if (inRowsToPrint < 0)
				rowsToPrint = numRows;
			else
				rowsToPrint = inRowsToPrint;

			e = null;

			fRas.print("================================== " + inMsg + " ==================================");
			fRas.print("Table has " + numCols + " columns and " + numRows + " rows of data");
			for (i = 0; i < numCols; i++)
			{
				column = (PBased)table.getColumn(i);
				colName = (String)column.getProperty("-16009");
				if (colName == null)
				{
					colName = (String)column.getProperty("-1020");
				}
 
				// Shrink out control characters from col name for printing
				if ( colName != null)
					colName = FW_Utility.removeControlCharacters(colName);
 
				fRas.print("  Column: " + colName);
				for (j = 0; j < rowsToPrint; j++)
				{
					// The check "j <= numRows" lets j reach numRows when inRowsToPrint is larger
					// than the row count.
					if (j <= numRows)
					{
						rowObj = table.getRow(j).at(i);
						fRas.print("     row " + j + " data: " + rowObj);
					}
				}
				fRas.print(" ");
			}
		}

		fRas.exit();
	}

	// Copy the FilterDefinitions property (if present) to the filter PBased so it will be preserved in calls to
	// filterModel().
	private PBased addExternallyDefinedFilter(PBased filters, PBasedModel model, String filterDefType)
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "filterModel(PBasedModel)");

		if ( fRas.isTracing(classOf.Detail)) {
			fRas.print("Add filter for external FilterDefinition property: " + filterDefType);
		}

		Object xFilter = ObjectTypeMgr.getProperty(model, filterDefType);
		
		if (xFilter != null)
		{
			// When an external definition exists but the adapter has no filters yet, a new
			// PropertySet is created and stored in the state. This has no effect if the state is
			// null.
			if (filters == null)
			{
				filters = new PropertySet();
				setFilters(filters);
			}

			((MutablePBased)filters).putProperty(filterDefType, xFilter);
		}

		return (PBased)(fRas.exitFunction(filters));
	}


	public int getRequiredVoteCountForRefresh()
	{			
		java.lang.Object e = null;
		Function fRas = unit.entry(entryOf.Public, "getRequiredVoteCountForRefresh()");
		
		if ( fRas.isTracing(classOf.Detail)) {
			fRas.print("RequiredVoteCountForRefresh for Adapter " + adapterID + " is " + requiredVotes);
		}
		
		return (fRas.exitFunction(requiredVotes));
	}

	public void setRequiredVoteCountForRefresh(boolean addWorkspaceRenderedVote)
	{		
		java.lang.Object e = null;
		Function fRas = unit.entry(entryOf.Public, "setRequiredVoteCountForRefresh()");

	    if ( fRas.isTracing(classOf.Detail)) {
			if (addWorkspaceRenderedVote)
			{
				fRas.print("WorkspaceRendered vote required");
			}
			else
			{
				fRas.print("WorkspaceRendered vote not required");
			}
		}
				
		// reset required votes count
		requiredVotes = 0;
		
		Context ctx = getContext();
		if (ctx == null)
		{
			if ( fRas.isTracing(classOf.Detail)) {
				fRas.print("Warning: " + this.getClass().getName() + " " + adapterID + " Context is null");
			}
		}
		else
		{		
			Workspace ws = getWorkspace();
		
			if (ws == null)
			{
				if ( fRas.isTracing(classOf.Detail)) {
					fRas.print("Warning: " + this.getClass().getName() + " " + adapterID + " Workspace is null");
				}
			}
			else
			{
				// ask Context how many requests implicitly participate in synchronized refresh
				requiredVotes = ctx.getCountableRequestsCount(ws.getRequestDef());
			}
		}
		// For example, two countable requests plus the rendered vote give three required votes.
		if (addWorkspaceRenderedVote) requiredVotes++;
		
		if ( fRas.isTracing(classOf.Detail)) {
			fRas.print("RequiredVoteCountForRefresh for " + this.getClass().getName() + " " + adapterID + " is " + requiredVotes);
		}

		fRas.exit();
	}

	// Counts a refresh vote; once all required votes have arrived, refreshes from the model and activates the adapter
	public void votedRefreshAndActivate()
	{		
		java.lang.Object e = null;
		Function fRas = unit.entry(entryOf.Public, "votedRefreshAndActivate()");

		if ( fRas.isTracing(classOf.Detail)) {
			fRas.print("Acquiring Adapter lock for " + this.getClass().getName() + "  " + adapterID);
		}
		// The vote count is checked and reset under the adapter lock, so votes arriving on several
		// threads trigger exactly one refresh when refreshVotes reaches requiredVotes.
		synchronized (this)
		{
			refreshVotes++;

			if ( fRas.isTracing(classOf.Detail)) {
				fRas.print("Adapter " + adapterID + " Number of refresh votes received: " + refreshVotes + "  Votes required: " + requiredVotes);
			}
			
			// The test is equality, not ">=". If requiredVotes drops below refreshVotes before the
			// next vote, the refresh never fires until the counter is reset.
			if (refreshVotes == requiredVotes)
			{
				if ( fRas.isTracing(classOf.Detail)) {
					fRas.print(this.getClass().getName() + "  " + adapterID + " refreshingFromModel ");
				}
				// The counter is reset before refreshing, so votes counted during the refresh
				// start a new round.
				refreshVotes = 0;
				refreshFromModel(); // visual component(s) are updated on the EventDispatch thread
		
				// restore the default number of votes required to synchronize refresh for this adapter.
				setRequiredVoteCountForRefresh(false);
				
				if(isActivated()) {
					if ( fRas.isTracing(classOf.Detail)) {
						fRas.print(this.getClass().getName() + "  " + adapterID + " already activated ");
					}
				}
				else {
					if ( fRas.isTracing(classOf.Detail)) {
						fRas.print(this.getClass().getName() + "  " + adapterID + " activating ");
					}
					activateOnEventDispatchThread();
				}
			}
		}

		if ( fRas.isTracing(classOf.Detail)) {
			fRas.print("Released Adapter lock for " + this.getClass().getName() + "  " + adapterID);
		}
		
		fRas.exit();
	}

	public final void refreshFromModel()
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "refreshFromModel()");

		Context ctx = getContext();

			// Skip the update when the context's -4070 flag is set
		if (!(ctx == null ? Boolean.FALSE : (Boolean)ctx.getProperty("-4070", Boolean.FALSE)).booleanValue())
			queueUpdateAndStatus();

		fRas.exit();
	}

	public void queueUpdateAndStatus()
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "queueUpdateAndStatus()");

		// Filtering runs on the calling thread. Only the column reordering and the component
		// update are deferred to the event dispatch thread.
		final PBasedModel filteredModel = filterModel ( model );

		if ( fRas.isTracing(classOf.Detail)) {
			fRas.print(this.getClass().getName() + " " + adapterID + " Queueing UpdateComponentFromModel on EventDispatch");
		}

		// Swing components may only be touched on the event dispatch thread, so off-EDT callers
		// post the update instead of running it.
		if (!SwingUtilities.isEventDispatchThread())
		{
			Runnable updateComponent = new Runnable()
			{
				public void run()
				{
					updateComponentFromModel(reorderModelColumns(filteredModel));
					displayQueryStatus(Adapter.this);
				}
			};
			try
			{
				SwingUtilities.invokeLater(updateComponent);
			}
			catch (Exception ex)
			{
			}
		}
		else
		{
			updateComponentFromModel(reorderModelColumns(filteredModel));
			displayQueryStatus(this);
		}

		fRas.exit();
	}

	public void updateComponentFromModel()
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "updateComponentFromModel()");

		updateComponentFromModel(reorderModelColumns(filterModel(model)));

		fRas.exit();
	}

	public void updateComponentFromModel(PBasedModel inModel)
	{
		// subclasses should reimplement the body of the method, then call super.updateComponentFromModel()
	}

	public void updateModelFromComponent()
	{
		// subclasses should reimplement the body of the method, then call super.updateModelFromComponent()
	}

	public void selectObject(PBasedArray eventData, boolean eventObservable)
	{
		// subclasses should reimplement the body of the method, then call super.selectObject()
	}

	public void selectObject(Object eventData, boolean eventObservable)
	{
		// subclasses should reimplement the body of the method, then call super.selectObject()
	}

	public void selectObject(Object eventData, boolean eventObservable, boolean toggle)
	{
		// subclasses should reimplement the body of the method, then call super.selectObject()
	}

	/**
	 * Display status line message indicating the status in the request completion.
	 * Find the appropriate message (error/warning or information) and display it
	 * on the appropriate panel.
	 */
	public void displayQueryStatus(Adapter currentAdapter)
	{
		java.lang.Object e = null;
		Function fRas = unit.entry(entryOf.Public, "void displayQueryStatus()");
		Container adapterComponent = (Container)currentAdapter.getLayoutComponent();
		PBasedRequest modelRequest;

		// we always update the UI on the event thread, so it is now safe to check if the component is null!
		if (null == adapterComponent)
		{
			fRas.exit();
			return;
		}

		// clear any previous status message; it may be from a different adapter, or this may just be a refresh of the current adapter
		if (null != status)
		{
			clearAdapterStatusLine(currentAdapter);

			adapterComponent.validate();
			status = null;
		}

		Context innerContext = currentAdapter.getContext();
		if (null == innerContext)
		{
			fRas.exit();
			return;
		}

		modelRequest = innerContext.getModelRequest();
		if (null == modelRequest)
		{
			fRas.exit();
			return;
		}

		Exception e1;
		if (null == (e1 = modelRequest.getRequestException()))
		{
			if (modelRequest != null)
			{
				PropertySet requestStatus;
				if ((requestStatus = modelRequest.getRequestStatus()) != null)
				{
					// This is an informational message about the result of the request. There isn't any actual error
					// processing being done.

					String informationStatusMessage = (String) requestStatus.getProperty("-2102");
					Array sna = (Array) requestStatus.getProperty("-2102a");
					String stat = (String) requestStatus.getProperty("-2105");
					// A localized text for the -2105 key replaces the -2102 message. A missing
					// bundle key or an empty text keeps the original.
					if (stat != null)
					{
						String localizedStat;

						try
						{
							localizedStat = msgBundle.getString(stat);
						}
						catch (Exception ex)
						{
							localizedStat = null;
						}
						if (localizedStat != null && localizedStat.length() > 0)
							informationStatusMessage = localizedStat;
					}
			
					String msg = "";
					if (informationStatusMessage != null)
						msg = informationStatusMessage;

					if (sna != null)
					{
						int len;
						// The arguments in -2102a are substituted into the message pattern only
						// when the array is not empty.
						if ((len = sna.size()) > 0)
						{
							String  strArr[];

							strArr = new String[len];

							for (int i = 0; i < len; i++)
								strArr[i] = (String) sna.at(i);

							msg = FixMessageFormat.format(msg, strArr);
						}
					}

					status = new MultiLineToolTipJLabel(msg); 
					status.setToolTipText(msg);

					if (SystemStateMgr.inHistoricalNavigationMode())
						status.setIcon(HISTORYNAV);
					else
						status.setIcon(HISTORY);
					setStatusMessage(currentAdapter, status);
				}
				else if (innerContext.supportsHistoricalNavigation())
				{
					Sequence histNavCnstrs = SystemStateMgr.getHistoricalNavigationConstraint();

					if (histNavCnstrs == null)
					{
						histNavCnstrs = (Sequence) modelRequest.getConstraint("-17007");
					}

					if (histNavCnstrs != null)
					{
						String msg = RequestHelper.getSpanConstraintText(histNavCnstrs);

						status = new MultiLineToolTipJLabel(msg); 
						status.setToolTipText(msg);

						if (SystemStateMgr.inHistoricalNavigationMode())
							status.setIcon(HISTORYNAV); 
						else
							status.setIcon(HISTORY); 
						setStatusMessage(currentAdapter, status);
					}
				}
			}
		}  // END if ((e1 = modelRequest.getRequestException()) == null)
		else // request was aborted due to error
		{
			String lmsg = "";
			Sequence histNavCnstrs = SystemStateMgr.getHistoricalNavigationConstraint();
			ImageIcon icon;

			StringBuffer msgBuffer = new StringBuffer();
			
			// When a historical navigation constraint is active, the error text gets the
			// HISTORY_NAVIGATION_ERROR_TEXT prefix and a warning icon instead of the critical one.
			if (histNavCnstrs != null)
			{
				// Special cased to print out its own message
				icon = WARNING;
				msgBuffer.append(msgBundle.getString("HISTORY_NAVIGATION_ERROR_TEXT")).append(" ");
				msgBuffer.append(e1.getMessage());
			}
			else
			{
				icon = CRITICAL;
				msgBuffer.append(e1.getMessage());
			}

			lmsg = msgBuffer.toString();

			// An empty error text leaves no status label. Any earlier label was already cleared
			// above.
			if (0 != lmsg.length())
			{		
				status = new MultiLineToolTipJLabel(lmsg);
				status.setToolTipText(lmsg);

				status.setIcon(icon);

				clearAdapterStatusLine(currentAdapter);
				setStatusMessage(currentAdapter, status);
			}
		}  // END else

		fRas.exit();
	}  // END void displayQueryStatus(Adapter currentAdapter)

	private void setStatusMessage(Adapter currentAdapter, MultiLineToolTipJLabel message)
	{
		Container adapterComponent = (Container)currentAdapter.getLayoutComponent();

		if (adapterComponent instanceof AdapterExtender)
			((AdapterExtender)adapterComponent).setFooter(message, BorderLayout.SOUTH);
		else
		{
			// Containers that are not AdapterExtenders get the footer only when they use
			// BorderLayout; otherwise the message is not shown.
			if (adapterComponent.getLayout() instanceof BorderLayout)
			{
				adapterComponent.add(message, BorderLayout.SOUTH);
			}
		}

		adapterComponent.validate();
	}


	/**
	 * Remove any existing status line message. It was put there by an adapter during the processing of a model query.
	 */
	protected void clearAdapterStatusLine(Adapter currentAdapter)
	{
		Container adapterComponent = (Container)currentAdapter.getLayoutComponent();

		if (adapterComponent != null)
		{
			if (adapterComponent instanceof AdapterExtender)
				((AdapterExtender)adapterComponent).removePreviousFooter(BorderLayout.SOUTH);
			else
				adapterComponent.remove(status);
		}
	}


	public PBasedModel reorderModelColumns(PBasedModel pb)
	{
		java.lang.Object e = null;
		Function fRas = unit.entry(entryOf.Public, "reorderModelColumns(PBased)");

		PBasedModel result = pb;

		if (pb instanceof PBasedTable) {
			// Check to see if we have a column order filter
			PBased state = getState();
			if ( state != null) {
				PBased filter = (PBased)state.getProperty("-4050");
				if ( filter != null) {
					Array columnOrder = (Array)filter.getProperty("-4059B");
					// A missing or empty column-order list leaves the input table returned as is,
					// not copied.
					if ( columnOrder != null && columnOrder.size() > 0) {
						// We use the local column order filter to reorder the columns in the model.
						PBasedTable model = (PBasedTable)pb;
						// The reorder works on a copy so the caller's table is left unchanged.
						result = new PBasedTable(model);
						int i, size = columnOrder.size();
						int nrows = model.getRowCount();
						// The copied rows keep the properties of the rows they copy, as the filters' rows do: a chart
						// finds by them the row of the view's data that a point was drawn from.
						for ( i = 0; i < nrows; i++ )
							if ( model.getRow(i) instanceof PBased )
								((MutablePBased)((PBasedTable)result).getRow(i)).setProperties(((PBased)model.getRow(i)).getProperties());
						for ( i = 0; i < size; i++ ) {
							Object columnKey = columnOrder.at(i);
							Pair column = model.locateColumn(columnKey);
							// Keys that match no column are skipped, so columns keep their earlier
							// positions.
							if ( column != null) {
								((PBasedTable)result).removeColumn(column.first);	// Remove the column from current position
								((PBasedTable)result).insertColumn(i, column.first);	// Insert the column into new position
								if ( nrows > 0) {
									// We need to move the column data in addition to the column attribute.
									Enumeration cellsIter = model.columnCells((Integer)column.second);
									int col = 0;
									while (cellsIter.hasMoreElements()) {
										Object dt = cellsIter.nextElement();
										((PBasedTable)result).setCell(col++, i, dt);
									}
								}
							}
						}
					}
				}
			}
		}

		return (PBasedModel) (fRas.exitFunction(result));
	}

	public final void activateOnEventDispatchThread ()
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "activateOnEventDispatchThread()");
		// activate is always run on the event dispatch thread; when called from elsewhere it runs
		// later, not before this method returns.
		if (!SwingUtilities.isEventDispatchThread())
		{
			Runnable activateRunnable = new Runnable()
			{
				public void run()
				{
					activate();
				}
			};

			try
			{
				SwingUtilities.invokeLater(activateRunnable);
			}
			catch (Exception ex)
			{
				if ( fRas.isTracing(classOf.Error)) {
					fRas.print("EXCEPTION: " + ex.toString());
				}
			}
		}
		else
		{
			activate();
		}

		fRas.exit();
	}

	public boolean isActivated()
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "isActivated()");
		if (adapterActivated)
		{
			if ( fRas.isTracing(classOf.Detail)) {
				fRas.print("Adapter " + adapterID + " is activated  " + this.getClass().getName());
			}
		}
		else
		{
			if ( fRas.isTracing(classOf.Detail)) {
				fRas.print("Adapter " + adapterID + " is deactivated  " + this.getClass().getName());
			}
		}

		return  (boolean) (fRas.exitFunction(adapterActivated));
	}

	public boolean isModelRequestSupported()
	{
		return true;
	}

	public boolean isRequestPaginationSupported()
	{
		if (!isModelRequestSupported())
			return false;

		return true;
	}

	// published interface

	public boolean isUpdateInProgress ()
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public , "isUpdateInProgress ()");
		
		return  (boolean) (fRas.exitFunction(updateInProgress));
	}

	public void setUpdateInProgress ( boolean inboolean)
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public , "setUpdateInProgress ( boolean )");
		
		updateInProgress = inboolean;

		fRas.exit ();
	}

	public void activate()
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "activate()");

		if ( fRas.isTracing(classOf.Detail)) {
			fRas.print("Activating Adapter " + adapterID + "  " + this.getClass().getName());
		}

		adapterActivated = true;

		Context c = getContext();			

		if (c == null)
		{
			if ( fRas.isTracing(classOf.Error)) {
				fRas.print("Error: Adapter " + adapterID + " Context is null");
			}
		}
		else
		{				
			c.adapterActivated(this);
		}

		fRas.exit();
	}

	public void deactivate()
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "deactivate()");

		if ( fRas.isTracing(classOf.Detail)) {
			fRas.print("Deactivating Adapter " + adapterID + "  " + this.getClass().getName());
		}

		adapterActivated = false;

		Context c = getContext();

		if (c == null)
		{
			if ( fRas.isTracing(classOf.Detail)) {
				fRas.print("Warning: Adapter " + adapterID + " Context is null");
			}
		}
		else
		{			
			c.adapterDeactivated(this);
		}

		fRas.exit();
	}

	public void hideObject(Object data)
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "hideObject()");

		if ( fRas.isTracing(classOf.Detail)) {
			fRas.print("Not implemented");
		}

		fRas.exit();
	}

	public void unhideObject(Object data)
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "unhideObject()");

		if ( fRas.isTracing(classOf.Detail)) {
			fRas.print("Not implemented");
		}

		fRas.exit();
	}

	public void registerComponentListeners() 
	{

	}

	public void deregisterComponentListeners() 
	{

	}

	public void registerModelListeners() 
	{

	}

	public void deregisterModelListeners() 
	{

	}

	// Implement getComponent -- there is no default route through the hierarchy
	// or available class where some "get" method can be delegated
	public abstract Object getComponent();

	// Sub-classes may re-implement if a different component should be used in
	// the layout hierarchy; a prime example is a default AdapterDecorator
	// needed for drag and drop, but not for nested Viewports
	public Object getLayoutComponent()
	{
		return getComponent();
	}

	// Similar to getLayoutComponent, but gives Adapter the opportunity to
	// designate an alternate Component for the default (BorderLayout.CENTER)
	// for specialized Adapter containment not expected by the general layout
	// code, but handled by the (supplying) Adapter class
	// Default is same as getLayoutComponent()
	public Object getContainerComponent() 
	{
		return getComponent();
	}

	public Adapter getParent()
	{
		return parent;
	}

	public void setParent(Adapter inAdapter)
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "setParent(Adapter)");

		if (fRas.isTracing(classOf.Detail)) {
			if (parent == null)
				if (inAdapter == null)
					fRas.print("Child Adapter " + adapterID + ": Current Parent Adapter: null" + "  New Parent Adapter: null");
	 			else
					fRas.print("Child Adapter " + adapterID + ": Current Parent Adapter: null" + "  New Parent Adapter: " + inAdapter.adapterID);
			else if (inAdapter == null)
			     	fRas.print("Child Adapter " + adapterID + ": Current Parent Adapter: " + parent.adapterID + "  New Parent Adapter: null");
				else
				     fRas.print("Child Adapter " + adapterID + ": Current Parent Adapter: " + parent.adapterID + "  New Parent Adapter: " + inAdapter.adapterID);
		}
		parent = inAdapter;

		// Detect the addition of a parent Adapter to another Adapter
		// and assign the same CNPAppContext that is bound to the parent Adapter to the
		// child Adapter so they will be linked to the same CMW Applet

		if (parent != null)
		{
			CNPAppContext parentAppContext = parent.getAppContext();

			// Whichever side is already bound binds the other. Two different existing contexts are
			// only traced, never changed.
			if (appContext != null)
			{
				if (parentAppContext != null)
				{					
					if (appContext != parentAppContext)
					{						
						if ( fRas.isTracing(classOf.Detail)) {
							fRas.print("Error: CNPAppContext mismatch");
							fRas.print("Parent Adapter " + parent.adapterID   + " bound to CMW Applet " + parentAppContext.getAppletID());
							fRas.print("Child  Adapter " + adapterID          + " bound to CMW Applet " + appContext.getAppletID());
						}
					}
					else
					{
						if ( fRas.isTracing(classOf.Detail)) {
							fRas.print("Parent Adapter " + parent.adapterID + " and Child Adapter " + adapterID + " already bound to same CNPAppContext");
						}
					}
				}
				else	// Parent not bound to a CMW Applet
			     	{
			     		// So bind the parent Adapter to the same CMW Applet that this child Adapter is bound to
			     		appContext.bindObject(parent);
			     	}								
			}				
			else	// This child not bound to a CMW Applet
			{
				if (parentAppContext != null)
				{
					// so bind this child to the same CMW Applet that the parent is bound to
					parentAppContext.bindObject(this);
				}
				else
				{
					if ( fRas.isTracing(classOf.Detail)) {
						fRas.print("Neither Parent Adapter " + parent.adapterID + " or Child Adapter " + adapterID + " bound to a CNPAppContext");
					}
				}				
			}
		}

		fRas.exit();
	}

	public Navigator getNavigator() 
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "getNavigator");

		Navigator nav = null;

		// Use the CNPClientMgr primarily to find the navigator; fall back to the Workplace navigator
		CNPAppContext appContext = CNPClientMgr.findAppContext(this);

		if (appContext != null)
		{
			nav = CNPClientMgr.getNavigator(appContext);
		}

		if (nav == null)
		{
			if ( fRas.isTracing(classOf.Detail)) {
				fRas.print("Warning: Navigator not found via CNPAppContext for Adapter " + adapterID);
			}
			nav = Workplace.getWorkplace().getNavigator();
		}

		if (nav == null)
		{
			if ( fRas.isTracing(classOf.Error)) {
				fRas.print("Error: Navigator not found for adapter " + adapterID);
			}
		}

		return  (Navigator) (fRas.exitFunction(nav));
	}

	public final Workspace getWorkspace() 
	{
		return workspace;
	}

	public void setWorkspace(Workspace w) 
	{
		java.lang.Object e = null;
		Function fRas = unit.entry(entryOf.Public, "setWorkspace");

		workspace = w;

		if(w != null) {
			// both workspace and adapter bind to the applet, but at different times.
			// the one who changes last asserts the binding
			CNPAppContext wappCxt = w.getAppContext();
			// The binding is asserted by whichever of the workspace and the adapter is set last.
			// If their contexts differ, the workspace's context binds this adapter.
			if(wappCxt != appContext) { // if workspace not bound to same applet as the adapter
		    	// This assumes the workspace always has an appContext; a null one would throw
		    	// here.
		    	wappCxt.bindObject(this);  // ask applet to bind both objects
		    	if (fRas.isTracing(classOf.Detail))
					fRas.print("Adapter "+adapterID+" now bound to CNP Applet "+wappCxt.getAppletID());		    	
			} else {	// both workspace and adapter bound to same applet
				if (fRas.isTracing(classOf.Detail))
					fRas.print("Adapter "+adapterID+" already bound to CNP Applet "+wappCxt.getAppletID());		    	
			}
				
			// The workspace is assigned before this call, so a cache id built while the adapter
			// was an orphan can now be rebuilt with the workspace id.
			updateOrphanCache();		// We have a workspace to bind to now.
		
		} 
		else
		{
				// if adapter was bound, we now detach from applet
			if (appContext != null) {
				int oldAppletID = appContext.getAppletID();
				appContext.detachObject(this);
				if (fRas.isTracing(classOf.Detail))
					fRas.print("Adapter "+adapterID+" now detached from CNP Applet "+oldAppletID);		    	
			} else {
				if (fRas.isTracing(classOf.Detail))
					fRas.print("Null appContext. Adapter "+adapterID+" already detached");
			}
		}
		fRas.exit();
	}

  
	public Adapter getEditAdapter(CNPAppContext inAppContext)  
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "getEditAdapter()");
		
		if  ((inAppContext == null) && (fRas.isTracing(classOf.Detail)))
		{
			fRas.print("Input CNPAppContext is null ");
		}
		
		if (appContext == null)	
		{
			if ( fRas.isTracing(classOf.Detail)) {
				fRas.print("Current CNPAppContext for Adapter " + adapterID + " is null ");
			}

			if (inAppContext != null)
			{
				if ( fRas.isTracing(classOf.Detail)) {
					fRas.print("Binding CNPAppContext for CMW Window " + inAppContext.getWindowName() + " to Adapter " + adapterID);
				}
				
				inAppContext.bindObject(this);
			}
			else
			{
				if ( fRas.isTracing(classOf.Detail)) {
					fRas.print("Warning: EditAdapter for Adapter " + adapterID + " not bound to CNP Window");
				}
			}
		}
		else // check if the application contexts (or windows) are same
		{
			if ((inAppContext != null) && (inAppContext != appContext))
			{
				if ( fRas.isTracing(classOf.Detail)) {
					fRas.print("Input and current CNPAppContext mismatched for Adapter       " + adapterID);
					fRas.print("Input CNPAppContext bound to CNP Window:                     " + inAppContext.getWindowName());
					fRas.print("Adapter " + adapterID + " CNPAppContext bound to CNP Window: " + appContext.getWindowName());
				}

				// The adapter is detached first so it is bound to the input context only.
				appContext.detachObject(this);		// detach from the current context before binding to the input one
				inAppContext.bindObject(this);
				
			}
		}
  
  
		// The edit adapter is created once and reused. Creation failure leaves it null.
		if (editAdapter == null)
		{
			EditDefinition ed = getEditDefinition();
			try {
				editAdapter = (Adapter) ObjectFactory.make(ed);
        
				editAdapter.updateComponentFromState();  // Apply any current state

				editAdapter.registerComponentListeners();
        
				editAdapter.setClientAdapter(this);
		    }
			catch(Exception ex) {
				if ( fRas.isTracing(classOf.Error)) {
					fRas.print("EXCEPTION: UnknownException creating EditAdapter: Exception: " + ex);
					fRas.print("Edit Adapter Definition: " + ed.toString());
				}
				removeEditAdapter();  // don't leave trash lying round
			}
		}
		
		return  (Adapter) (fRas.exitFunction(editAdapter));
	}
  

	public void setEditAdapter(EditAdapter inEA)
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "setEditAdapter(EditAdapter)");

  		editAdapter = inEA;

		fRas.exit();
	}

	public void removeEditAdapter() 
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "removeEditAdapter()");

		editAdapter = null;

		fRas.exit();
	}
  
  
	public boolean editAdapterActive()
	{
		return (editAdapter == null ? false : true);
	}
  
	public void removeAndEndEditAdapter()  
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "removeAndEndEditAdapter()");

		if(editAdapter != null)
			editAdapter.end();  // end it before formal removal so it can finish UI work
		editAdapter = null;

		fRas.exit();
	}

	// Sub-classes need to override if they need to provide EditAdapter
	// this must be in the image of the corresponding Adapter type
	public EditDefinition getEditDefinition() 
	{
	    return (null);
	}

	// Sub-classes need to override if they have an EditAdapter
	// They must connect the two by means of linking an adapter
	// into the EditAdapter model
	public void setClientAdapter(Adapter inAdapter)
	{
	}

	// Returns the base Adapter so that actions in the EditAdapter can retrieve
	// information from it
	public Adapter getClientAdapter()
	{
		return (this);
	}

	public AdapterType getAdapterType() 
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "getAdapterType()");
		String atID;

		atID = (String) getProperty("-1021");

		return  (AdapterType) (fRas.exitFunction(AdapterTypeTable.getAdapterType(atID)));
	}

	// Gives this adapter its own copy of the resource group of its adapter type
	public ResourceGroup createResourceGroup()
	{
		java.lang.Object e = null;
	
		Function fRas = unit.entry(entryOf.Public, "createResourceGroup()");
		AdapterType at;
		ResourceGroup rg = null;
    
		try {
	      at = getAdapterType();
		  
		  if(at != null) {
			rg = (ResourceGroup)at.getResourceGroup().cloneDeep(); // each adapter gets its own copy

			// Set Label from the NAME property, if one exists
			String label = NamedAttributeHelper.getNAME(this);
			if(label != null) {
				rg.setText(label);			
				rg.setText("_S", label);			
				rg.setText("_L", label);			
			}
			putProperty("-1031", rg);
		  }
		}
		catch (Exception ex) 
		{
			if ( fRas.isTracing(classOf.Error)) {
				fRas.print("EXCEPTION: " + ex.toString());
			}
		}

		return  (ResourceGroup) (fRas.exitFunction(rg));
	}

	public ResourceGroup getResourceGroup()
	{
		java.lang.Object e = null;
	
		Function fRas = unit.entry(entryOf.Public, "getResourceGroup()");
    
		return  (ResourceGroup) (fRas.exitFunction((ResourceGroup) getProperty("-1031")));
	}

	public void setContext(Context inContext) 
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "setContext");

		if ( fRas.isTracing(classOf.Detail)) {
			fRas.print("Adapter " + adapterID + " setting Context " + inContext.instanceID);
		}
			
		ctx = inContext;

		fRas.exit();
	}

	public Context getContext() 
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "getContext");

		if ( fRas.isTracing(classOf.Detail)) {
			if (ctx == null)
				fRas.print("Adapter " + adapterID + " owning context is null");
			else
				fRas.print("Adapter " + adapterID + " owning context is " + ctx.getClass().getName() + " " + ctx.instanceID);
		}

		return  (Context) (fRas.exitFunction(ctx));
	}

	public boolean isCompatibleWithContext(Adapter inAdapter)
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "isCompatibleWithContext");

		boolean retVal = false;
	
		if (inAdapter == null)
			throw new NullPointerException();
	        
		Context inAdapterCtx = inAdapter.getContext();

		String targFMT = getAdapterType().getModelFormat();
		AdapterType inAdapterType = inAdapter.getAdapterType();
		String srcFMT = inAdapterType != null ? inAdapterType.getModelFormat() : null;
	    
		// An adapter with no model format is always compatible. Otherwise the formats must match
		// and the source context must accept the drop.
		if (srcFMT == null) 											
			retVal = true;
		else if(targFMT != null)
		{
			if (targFMT.equals(srcFMT))
			{
				if  (inAdapterCtx != null)
					if (inAdapterCtx.isAdapterOkForDrop(this))
						retVal = true;
			}
		}

		return  (boolean) (fRas.exitFunction(retVal));
	}
  
	public Context makeContext(ContextGroup inContextGroup) 
	{
		return makeContext(inContextGroup, this);
	}

	public Context makeContext(ContextGroup inContextGroup, Adapter inAdapter)
	{
		return makeContext(inContextGroup, inAdapter, new PBasedRequest()); // use a default Request
	}

	public Context makeContext(ContextGroup inContextGroup, Adapter inAdapter, PBasedRequest request)
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "makeContext()");
	
		if ( fRas.isTracing(classOf.Detail)) {
			fRas.print("Adapter " + adapterID + " making new Context");
		}

		Context constructedContext;
		String className;
	
			// If "CONTEXT_TYPE" defined, then construct what's defined
		try {
			className = (String) this.getProperty("-4067");
			
			// A missing or invalid -4067 class name falls back to the default Context. Only that
			// default gets the supplied request.
			Class contextClass = Class.forName(className);

			constructedContext =  (Context) (contextClass.newInstance());
			
			if ( fRas.isTracing(classOf.Detail)) {
				fRas.print("Context made using CONTEXT_TYPE");
			}

		} catch (Exception ex) {	// or instantiate the default Context
		    constructedContext = new Context(inContextGroup, inAdapter);

			constructedContext.setModelRequest(request, true);

			if ( fRas.isTracing(classOf.Detail)) {
				fRas.print("Context made using default constructor");
			}
		}

		   // Bind this context to the Applet that this current Adapter is tied to
		if (appContext == null)
		{
			if ( fRas.isTracing(classOf.Detail)) {
				fRas.print("Warning: Adapter has null CNPAppContext. Context CNP Window binding not done");
			}
		}
		else
		{
			String windowName = appContext.getWindowName();
			if ( fRas.isTracing(classOf.Detail)) {
				fRas.print("Binding Context " + constructedContext.instanceID + " to CNP Window " + windowName);
			}
		   	appContext.bindObject(constructedContext);  // ask applet to bind both objects
		}

		return  (Context) (fRas.exitFunction(constructedContext));
	}


	// Returns the selected object; leaf adapters have none by default
	public Object getSelectedObject()
	{
		return null;
	}

	// Sub-classes may re-implement if a different helper should be used
	// for Drag and Drop
	public AdapterDnDHelper getDnDHelperObject() 
	{
		return this.dndHelper;
	}

    public String resolveExpression(String inLabel)
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "resolveExpression(String)");

		String 			 normalizedLabel;
		String           returnedString;
		PropertyContextPool pool;
		Object           value;

		normalizedLabel = inLabel;

		pool = getNavigator().getPropertyPool();

		if (pool != null)
		{
			try
			{
				value = pool.evaluate(inLabel);

				// A null evaluation result turns the label into null. A failed evaluation keeps
				// the input label.
				if (value != null)
					normalizedLabel = value.toString();
				else
					normalizedLabel = null;
			}
			catch (Exception ex)
			{
				normalizedLabel = inLabel;
			}
		}
		returnedString = normalizedLabel;

		return (String) (fRas.exitFunction(returnedString));
	}
  
    public String resolveMultipleExpressions(String inLabel)
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "resolveMultipleExpressions(String)");

		String normalizedLabel;
		String returnedString;
		String substitution;
		String initialPart;
		String endPart;
		int ixStart;
		int ixEnd;

		normalizedLabel = inLabel;

		if ( fRas.isTracing(classOf.Detail)) {
			fRas.print("text = '" + normalizedLabel + "'");
		}

		try
		{
			ixStart = normalizedLabel.indexOf('$');
			// Each pair of '$' marks one expression, with both '$' included. An unpaired trailing
			// '$' ends the scan.
			while (ixStart >= 0)
			{
				ixEnd = normalizedLabel.indexOf('$', ixStart + 1);
				if (ixEnd >= 0)
				{
					initialPart = "";
					substitution = "";
					endPart = "";

					if (ixStart > 0)
					{
						initialPart = normalizedLabel.substring(0, ixStart);
					}

					substitution = normalizedLabel.substring(ixStart, ixEnd + 1);

					if (ixEnd < normalizedLabel.length() - 1)
					{
						endPart = normalizedLabel.substring(ixEnd + 1);
					}

					if ( fRas.isTracing(classOf.Detail)) {
						fRas.print("initial = '"      + initialPart + "'");
						fRas.print("middle = '"       + substitution + "'");
						fRas.print("ending = '"       + endPart + "'");
					}

					String newLabel = resolveExpression(substitution);

					// The search resumes after the text just inserted, so a resolved value that
					// contains '$' is not expanded again.
					if (newLabel != null && !substitution.equals(newLabel))
					{
						normalizedLabel = initialPart + newLabel + endPart;
						ixStart = normalizedLabel.indexOf('$', initialPart.length() + newLabel.length());
					}
					else
					{
						// For example, "a$x$b" with "$x$" left unresolved resumes the search at
						// index 4, just past "$x$".
						ixStart = normalizedLabel.indexOf('$', initialPart.length() + substitution.length());
					}
				}
				else
				{
					ixStart = -1;
				}
			}
		}
		catch (Exception ex)
		{
			fRas.print(ex, true);
		}

		returnedString = normalizedLabel;

		fRas.exitFunction(returnedString);

		return returnedString;
	}

	protected void raiseModelRequest(final PBasedModel pb, int inRequestType, boolean asynch)
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Private, "raiseModelRequest(PBasedModel,int,boolean)");

		if (modelSelectDispatcher != null)
		{
			final ModelEvent event = new ModelEvent(this, pb);
			final int fRequestType = inRequestType;
			final ModelSelectDispatcher fDispatcher = modelSelectDispatcher;
		
			if (asynch)
			{
				if (fRas.isTracing(classOf.Detail))
				{
					fRas.print("Adapter " + adapterID + " issuing asynchronous ModelRequest event");
				}

				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						try
						{
							switch (fRequestType)
							{
								case 0:
									fDispatcher.modelSelected(event);
									break;

								case 1:
									fDispatcher.modelOpened(event);
									break;

							 	default:
								    break;
							}
						}
						catch (Exception ex)
						{
							if (fRas.isTracing(classOf.Error))
							{
								fRas.print("EXCEPTION: Failure dispatching model request event: " + fRequestType);
							}
						}
					}
				});
			}
			else
			{
				try
				{
					switch (fRequestType)
					{
						case 0:
							modelSelectDispatcher.modelSelected(event);
							break;

						case 1:
							modelSelectDispatcher.modelOpened(event);
							break;

					 	default:
							break;
					}
				}
				catch (Exception ex)
				{
					if (fRas.isTracing(classOf.Error))
					{
						fRas.print("EXCEPTION: Failure dispatching model request event: " + fRequestType);
					}
				}
			}
		}

		fRas.exit();
	}


	/**
	 * Binds the input Adapter to this Adapter's CNPAppContext.
	 * The following method will have different implementation depending on the class using it
	 */
	public boolean bindAdapter(Adapter inAdapter)
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "bindAdapter()");

		boolean isBound = false;

		CNPAppContext appContext = getAppContext();
		if (appContext == null)
		{
			if ( fRas.isTracing(classOf.Detail)) {
				fRas.print("This Adapter " + adapterID + " not bound to CNP Window");
				fRas.print("Input Adapter " + inAdapter.adapterID + " cannot be bound");
			}
		}
		else
		{
			// bind the input adapter to the CNPAppContext for the CNP Window that this Adapter is bound to
			appContext.bindObject(inAdapter);

			if (this.appContext != null)
			{
				isBound = true;
			}
		}

		return  (boolean) (fRas.exitFunction(isBound));
	}


	// Binds this Adapter to the CNPAppContext named by the CNP Window name saved in its state.
	private boolean bindUsingCNPWindowName()
	{
		java.lang.Object e = null;
		Function fRas = unit.entry(entryOf.Public, "bindUsingCNPWindowName()");

		CNPAppContext namedAppContext = null;

		// Retrieve the CNP Window name saved in the Adapter's State property
		String windowName = getCNPWindowName();

		// Both null and empty names skip the lookup.
		if (windowName == null || windowName.length() == 0)
		{
			if ( fRas.isTracing(classOf.Detail)) {
				fRas.print("Warning: CNP Window name for Adapter " + adapterID + " not defined");
			}
		}
		else
		{
			if ( fRas.isTracing(classOf.Detail)) {
				fRas.print("CNP Window name for Adapter " + adapterID + " is " + windowName);
			}

			// Find the CNPAppContext instance that has the same windowName
			namedAppContext = CNPAppContextMgr.findAppContext(windowName);
		}

		if (namedAppContext == null)
		{
			if ( fRas.isTracing(classOf.Detail)) {
				fRas.print("Warning: CNPAppContext not found for Adapter " + adapterID);
			}
		}
		else
		{
			// bind this adapter to the CNPAppContext for the CNP Window that this Adapter is bound to
			namedAppContext.bindObject(this);
		}

		// Now that the CNPAppContext has been assigned to this adapter, the windowName String is no longer
		// needed in the adapter's state property.
		if (windowName != null && namedAppContext != null)
			removeCNPWindowName();

		boolean retVal;

		if (appContext == null)
		{
			retVal = false;
			if ( fRas.isTracing(classOf.Detail)) {
				fRas.print("Warning: Adapter " + adapterID + " is not bound to a CNP Window");
			}
		}
		else
		{
			retVal = true;
			if ( fRas.isTracing(classOf.Detail)) {
				fRas.print("Adapter " + adapterID + " is bound to " + appContext.getWindowName());
			}
		}

		return  (boolean) (fRas.exitFunction(retVal));
	}


	/**
	* Retrieves the name of the current CNP Window that the Adapter is bound to and assigns
	* it to the state of the input definition.
	*/
	public void setCNPWindowName(MutablePBased looseDef)
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "setCNPWindowName(MutablePbased)");

		String windowName = getCNPWindowName();

		if (windowName == null)
		{
			if ( fRas.isTracing(classOf.Detail)) {
				fRas.print("Warning: CNP Window name for Adapter " + adapterID + " not found. Not assigned to adapterDef");
			}
		}
		else
		{
			MutablePBased pb = (MutablePBased) looseDef.getProperty("-1029");

			if (pb == null)
			{
				pb = new PropertySet();
				looseDef.putProperty("-1029", pb);
			}

			pb.putProperty("-20002", windowName);
			if ( fRas.isTracing(classOf.Detail)) {
				fRas.print("CNP Window name for Adapter " + adapterID + " found. Assigned to adapterDef");
			}
		}

		fRas.exit();
	}

	/**
	 * Returns the CNP Window name of the CNPAppContext this Adapter is bound to, or else the name saved in the Adapter's state.
	 * @return  String          The CNP Window name, or null if it can't be found
	 */
	public String getCNPWindowName()
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "getCNPWindowName()");

		// check if this Adapter is bound to a CNPAppContext
		CNPAppContext appCtx = appContext;
		String windowName = null;
		if (appCtx == null)
		{
			if ( fRas.isTracing(classOf.Detail)) {
				fRas.print("Adapter " + adapterID + " not bound to CNPAppContext");
			}
		}
		else	// Get the CNP Window name from the CNPAppContext
		{                          
			windowName = appCtx.getWindowName();
			if ( fRas.isTracing(classOf.Detail)) {
				fRas.print("Adapter " + adapterID + " bound to CNPAppContext for CNP Window " + windowName);
			}
		}

		// Check Adapter's state for saved CNPAppContext window name
		if (windowName == null)
		{
			// The saved state name is used only when the adapter is not bound to a context.
			MutablePBased updateCache = (MutablePBased) getProperty("-1029");
			if (updateCache != null)
			{
				windowName = (String) updateCache.getProperty("-20002");
			}
			if ( fRas.isTracing(classOf.Detail)) {
				if( (windowName == null) || (windowName.length() == 0) )
				{
					fRas.print("CNP Window Name not found in Adapter State");
				}
				else
				{
					fRas.print("CNP Window Name found in Adapter State: " + windowName);
				}
			}
		}

		return  (String) (fRas.exitFunction(windowName));
	}

	/**
 	*	Separate method for setting external CNP Window Name property
 	*  in the Adapter's state.
 	*/

	public void setCNPWindowName(String windowName)
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "setCNPWindowName()");
		if (windowName == null || windowName.length() == 0)
		{
			if ( fRas.isTracing(classOf.Detail)) {
				fRas.print("Null or empty CNP Window Name input");
			}
		}
		else
		{
			// Save the CNPAppContext window name in the Adapter's state
			MutablePBased updateCache = (MutablePBased) getProperty("-1029");
			if (updateCache != null)
			{
				updateCache.putProperty("-20002", windowName);
			}
			else
			{
				if ( fRas.isTracing(classOf.Detail)) {
					fRas.print("Adapter State is null");
				}
			}
		}

		fRas.exit();
	}

	/**
	 * Removes the saved CNP Window name from the Adapter's state.
	 */
	public void removeCNPWindowName()
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "removeCNPWindowName()");
		MutablePBased updateCache = (MutablePBased) getProperty("-1029");

		if (updateCache != null)
		{
			updateCache.removeProperty("-20002");
		}

		fRas.exit();
	}

	
// Resets the counter used to number new Adapters
	public static void resetAdapterCounter() 
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "resetAdapterCounter()");
		adapterCounter = 0;
		fRas.exit();
	}


	// ---------------------------  AppContextBindable interface methods ---------------------------

	/**
	* The AppContext uses this method to bind to this object.
	* Parent objects (Adapter Wrappers, for example) may need to rebind any children they manage
	* so these children will have their appContext references updated.
	* @param inAppContext
	*/
	public boolean bindAppContext( CNPAppContext inAppContext )
	{

		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "bindAppContext()");
		
		appContext = inAppContext;
		String windowName = appContext.getWindowName();
		
		if ( fRas.isTracing(classOf.Detail)) {
			fRas.print("Adapter " + adapterID +" bound to CNP Applet: "+appContext.getAppletID() + " CNP Window Name: " + windowName);
		}
		return fRas.exitFunction(true);
	}

	/**
	 * Detaches this Adapter from the input CNPAppContext if it is the one this Adapter is bound to.
	 */
	public  boolean detachAppContext (CNPAppContext inAppContext)
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "detachAppContext()");

		boolean success = true;
		
		// Only the context the adapter is bound to can detach it; any other request returns false
		// and leaves the binding.
		if( inAppContext == appContext ) {
			// remove the CNP Window name from the state property of the objects during runtime so
			// that new CNP Window names will be saved during design time.
			removeCNPWindowName();

	        appContext = null;
			if ( fRas.isTracing(classOf.Detail)) {
				fRas.print("Adapter " + adapterID +" detached from CNP Applet: "+inAppContext.getAppletID());
			}
		} else {
			if ( fRas.isTracing(classOf.Detail)) {
				fRas.print("Warning: Request to detach CNPAppContext not matching Adapter " + adapterID + " CNPAppContext");
			}
			success = false;
		}
		
		return fRas.exitFunction( success );
	}

	/**
	 * No action is required for an Adapter.
	 */
	public boolean updateAppContext(CNPAppContext inAppContext)
	{
		final String functionName = "updateAppContext()";
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, functionName);

		if ( fRas.isTracing(classOf.Detail)) {
			fRas.print("Adapter " + adapterID + " requires no action");
		}

		return  (boolean) (fRas.exitFunction(true));
	}

	public CNPAppContext getAppContext()
	{
		java.lang.Object e = null;

		Function fRas = unit.entry(entryOf.Public, "getAppContext()");

		// A lookup by saved window name is tried lazily whenever no context is bound yet.
		if (appContext == null)
		{
			bindUsingCNPWindowName();
		}

		if ( fRas.isTracing(classOf.Detail)) {
			if (appContext == null)
				fRas.print("CNPAppContext for Adapter " + adapterID + " is null");
			else
				fRas.print("Returning Adapter " + adapterID + " CNPAppContext for CNP Applet: " + appContext.getAppletID());
		}

		return  (CNPAppContext) (fRas.exitFunction(appContext));
	}
	// =================================== End AppContextBindable interface methods ===================================

	public String getAdapterImage()
	{
		return (String)getResourceGroup().getProperty("-1020");
	}

	public Vector getSubstitutableItems()
	{
	  Function fRas = unit.entry(entryOf.Public, "getSubstitutableItems()");
	  java.lang.Object e = null;

	  Vector vec = null;
		// Get the model
	  Context context = getContext();
	  PBasedModel model = context.getModel();
	  if(model instanceof PBasedTable ) {
			PBasedTable table = (PBasedTable)model;
			int colCount = table.getColumnCount();
			if (colCount > 0){
				vec = new Vector();
				String key;
		        String	dataTypeID;
		        String  simpleName;
		        for(int i=0; i < colCount; i++){
				   Attribute col = (Attribute)table.getColumn(i);				  
				   key = (String)col.getProperty("-16000");
				   dataTypeID = (String)col.getProperty("-1022");
				   simpleName = (String)col.getProperty("-16009");
				   LaunchApplicationSubstitutableItem item = new
					   LaunchApplicationSubstitutableItem(key,dataTypeID,simpleName,getAdapterImage());
				   // Duplicate items, by their equals, are added once.
				   if(!vec.contains(item))
					  vec.addElement(item);
				}
			}
		}
	 return (Vector) fRas.exitFunction(vec);
	}

    public int getRowIndexById(PBasedTable model, Object id){
      Function fRas = unit.entry(entryOf.Public,"getRowIndexById(pbasedtable,int)");
	  int rowIndex = -1; // -1 indicates no match was found
	  // Ids are compared as strings, so Integer 5 matches a property value of "5".
	  if(id instanceof Integer){
		 id = String.valueOf(id);
	  }
  	  for(int i=0; i <model.getRowCount(); i++){
		 PBased row = (PBased)model.getRow(i);
		 String key = String.valueOf(row.getProperty(getUniqueIdProperty()));
		 if(key.equals(id)){
            rowIndex =  i;
			break;
		 }
  	  }
	  return fRas.exitFunction(rowIndex);
    }
	//This method assumes that key is not null
	public Object getSubstitutableValue(String key)
	{
		Function fRas = unit.entry(entryOf.Public,"getSubstitutableValue(String)");
		java.lang.Object e = null;
	    Object value = null;
		PropertyContextPool pool = getNavigator().getPropertyPool();
		PropertyContextPool.PropertyContext topContext = pool.peekContext();

		PBased props = topContext.getProperties();
		value =  props.getProperty(key);

		// The lookup order is the top context, then "Navigator.Model", then "kfw.GlobalSymbols";
		// the first non-null value wins.
		if(value == null ){
			// The key not found in top context, try on Navigator's context
			topContext = pool.findFirstContext("Navigator.Model");
			if(topContext != null){
				props = topContext.getProperties();
				value =  props.getProperty(key);
			}

			if(value == null){
				topContext = pool.findFirstContext("kfw.GlobalSymbols");
				if (topContext != null) {
					props = topContext.getProperties();
					value =  props.getProperty(key);
				}
			}
		}
		return (Object)fRas.exitFunction(value);
	}

	public String getUniqueIdProperty(){
		return "-1020";
    }

	public String getUniqueID(){
      return getProperty(getUniqueIdProperty()).toString();
  }

	public PropertySet getAdapterCache()
  {
    Function fRas = unit.entry(entryOf.Public, "getAdapterCache()");
    java.lang.Object e = null;
    PropertySet ps = null;
    // Without an appContext, no cache exists and null is returned. Otherwise a missing entry is
    // created and stored, so repeated calls share one PropertySet.
    if(appContext != null) {
      PropertySet appContextCache = appContext.getCache();
      String cacheID = getAdapterCacheID();
      ps = (PropertySet)appContextCache.getProperty(cacheID);
      if(ps == null) {
        ps = new PropertySet();
        appContextCache.putProperty(cacheID, ps);
      }
    }

    return (PropertySet) fRas.exitFunction(ps);
  }

  public void resetAdapterCache()
  {
    Function fRas = unit.entry(entryOf.Public, "resetAdapterCache()");
    java.lang.Object e = null;
    if(appContext != null) {
      PropertySet appContextCache = appContext.getCache();
        appContextCache.removeProperty(getAdapterCacheID());
    }

    fRas.exit();
  }

/**
 * Returns the cache ID, built from the Workspace id (or an orphan marker when there is
 * no Workspace) and the Adapter's unique id.
 @return String: built from Workspace and Adapter information.
 */
	private final String getAdapterCacheID() {
	
		Function fRas = unit.entry(entryOf.Public, "getAdapterCacheID");
	
		// The id is built once and cached. It changes only when updateOrphanCache clears it, so a
		// later workspace change does not rename an id that already holds a workspace id.
		if (cacheID == null) {
			StringBuffer tempID = new StringBuffer(64);
			// When there is no workspace, adapterID makes orphan ids distinct per adapter. Adapter
			// 7 gives "ws:orphan(7)-ad:" followed by the unique id.
			tempID.append("ws:")
			      .append(workspace == null ? ORPHAN + '(' + adapterID + ')' : workspace.getId())
			      .append("-ad:").append(getUniqueID());
			cacheID = tempID.toString();
		}
		return (String) fRas.exitFunction(cacheID);
	}

    private final void updateOrphanCache() {

      // find out if we may have a stale cacheID
      if (cacheID == null || cacheID.indexOf(ORPHAN) <= 0) {
        return;   // the cacheID is not being used or in use and doesn't contain the magic string.
      }
      else {
        // The old cache must be read before resetAdapterCache, which removes it from the
        // appContext cache under the old id. The same PropertySet is then stored again under the
        // new id.
        PropertySet ps = this.getAdapterCache();   // pull cache out to store it later.
        resetAdapterCache(); // removes it from the appContext cache.
        // Clearing cacheID makes getAdapterCacheID rebuild it with workspace.getId() in place of
        // the orphan marker. For example, "ws:orphan(7)-ad:X" becomes "ws:<workspace id>-ad:X".
        cacheID = null;
        getAdapterCacheID(); // re-initialize so it doesn't contain "orphan(id)" and has correct id.
        // This relies on appContext being non-null. If it were null, getAdapterCache would return
        // null and this line would throw.
        appContext.getCache().putProperty(cacheID, ps); // store the cache
      }
	}


    // number of refresh votes required before the Adapter refreshes from its model
	private int requiredVotes = 1;
	// counts the refresh votes received so far
	private int refreshVotes = 0;

	private static int adapterCounter;
	private boolean adapterActivated = false;
	
	private boolean updateInProgress = false;

	private MultiLineToolTipJLabel status = null;

}
