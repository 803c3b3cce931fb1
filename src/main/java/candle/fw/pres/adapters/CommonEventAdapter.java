/*
 * Shows common events from a CommonEventContext's cached model in a JTable, with a toolbar of
 * severity and status filter toggles, a pause/resume control, a shown-of-total row count and a
 * connector status button. Toggle clicks reach actionPerformed, which turns them into predicates
 * in a quick-filter ExpressionDefinition kept under the state's -4050 set as -4051A. filterModel
 * applies that definition before the base table filters, and runUpdateComponentFromModel rebuilds
 * the rows from a clone of the cache on the Swing event thread, with queueUpdateAndStatus folding
 * repeated requests from other threads into one. Scrolling away from the top-left corner pauses
 * the console and holds rows back until the button, a scroll back to the origin or an auto-resume
 * timer resumes it. Connector statuses are shared among instances through the Workplace property
 * CEV_CONNSTATUS_SET, set the status button's icon and may open one static status dialog;
 * initialize must build the toolbar before any of this runs.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.functions.AbstractFunctor;
import candle.fw.functions.FunctorEditor;
import candle.fw.functions.FunctorMgr;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.FilterSequencer;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.AdapterType;
import candle.fw.pres.AdapterTypeTable;
import candle.fw.pres.CommonEventContext;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.ThresholdMap;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.Workplace;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.cev.CommonEventCache;
import candle.fw.pres.adapters.cev.CommonEventConnectorStatus;
import candle.fw.pres.adapters.cev.CommonEventUtil;
import candle.fw.pres.dialogs.CommonEventConnectorStatusDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;
import candle.kjr.util.Threshold;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.UnaryPredicate;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

@SuppressWarnings({"unchecked","deprecation"})
public class CommonEventAdapter extends TableAdapter implements AdjustmentListener
{
	static public final String IBMCopyright = FW_Globals.IBMCopyright;
	// Trace unit shared by all instances; nearly every method below opens a Function entry on it
	// and closes that entry with exit() or exitFunction(value) on each of its return paths.
	static Unit unit = new Unit("CommonEventAdapter",
	   "candle.fw.pres.adapters",
	   "1.32");

	// Name given to the toolbar panel and returned by getCurrentViewportId.
	private static final String VIEWPORT_ID = "candleEventViewer";	

	// Set to true by justDroppedOnWorkspace after the base class accepts a drop; this class reads
	// it only through isDropInProgress and does not clear it itself.
	private boolean dropInProgress_ = false;
	// Lock for runUpdateQueuedCount_, which is written from worker threads through
	// queueUpdateAndStatus and from the event thread through runUpdateComponentFromModel.
	Object runUpdateQueuedSyncObj_ = new Object();
	// Number of update requests since the last clear; at 0 the next queueUpdateAndStatus call
	// schedules a rebuild, and later calls are dropped until runUpdateComponentFromModel resets
	// it.
	int  runUpdateQueuedCount_ = 0;
	// True while the console is paused by the button or by scrolling away from the origin; while
	// set, row updates are held back once rows have already been shown.
	private boolean consolePaused_ = false;
	// Marks a pause that came from the toolbar button; such a pause is not lifted by scrolling
	// back to the origin and does not start the auto-resume timer.
	private boolean consolePausedByButton_ = false;
	// Records that at least one update was held back during a pause, so _consoleResume knows to
	// rebuild the table once on resume.
	private boolean updatesWhilePaused_ = false;
	// False lets the next update through even when paused; filter and threshold changes clear it
	// so the new filter shows at once, and every authorized runUpdateComponentFromModel call sets
	// it back to true.
	private boolean eventFlowRows_ = false;

	// Repeating Swing timer that ends a scroll-induced pause; built lazily by
	// createAutoResumeTimer and torn down by cleanup.
	private javax.swing.Timer autoResumeTimer = null;
	private java.awt.event.ActionListener autoResumeActionListener = null;
	// Delay in seconds; createAutoResumeTimer replaces it with the integer in
	// cnp.eventcon.autoresume.delay when that property parses, and multiplies it by 1000 for the
	// timer.
	private int autoResumeDelay = 60;    // seconds
	
	/** USER PREFERENCE - whether or not the connector status popup dialog should be launched. */
	public static final boolean DEFAULT_LAUNCHCONNSTATDIALOG = true;

	/** The connector status dialog. */
	private static CommonEventConnectorStatusDialog connStatDialog_ = null;
	
    // Full column id list; VISIBLE_ORDERED_TABLE_COLUMNS picks indices 4 to 7 and 9 to 12 from it,
    // and registerAdapterType pairs index 6, the severity column, with a value in the calculated
    // list.
    private static final String[] TABLE_COLUMNS =
	{
		"COMMONEVENT.CONNECTORID",
		"COMMONEVENT.CONNECTORNAME",
		"COMMONEVENT.CONNECTORKEY",
		"COMMONEVENT.CACHEACTION",
		"COMMONEVENT.EVENTREPOSITORY",
		"COMMONEVENT.STATUS",
		"COMMONEVENT.SEVERITY",
		"COMMONEVENT.TIMECREATED",
		"COMMONEVENT.TIMEMODIFIED",
		"COMMONEVENT.SOURCE",
		"COMMONEVENT.EVENTTYPE",
		"COMMONEVENT.NAME",
		"COMMONEVENT.DISPLAYITEM",
		"COMMONEVENT.OWNER",
		"COMMONEVENT.MESSAGE",
		"COMMONEVENT.INCIDENTID",
		"COMMONEVENT.EXTRADATA1",
		"COMMONEVENT.EXTRADATA2",
		"COMMONEVENT.EXTRADATA3",
		"COMMONEVENT.EXTRADATA4",
		"COMMONEVENT.EXTRADATA5",
		"COMMONEVENT.CHANNELID",
		"COMMONEVENT.SHORTNAME"
	};
	
	/**
	 * This the order in which the ColumnIDs should be displayed left to
	 * right on the GUI.
	 */
	public static final String[] VISIBLE_ORDERED_TABLE_COLUMNS =
	{
		TABLE_COLUMNS[6],  // COMMONEVENT.SEVERITY
		TABLE_COLUMNS[5],  // COMMONEVENT.STATUS
		TABLE_COLUMNS[4],  // COMMONEVENT.EVENTREPOSITORY
		TABLE_COLUMNS[11], // COMMONEVENT.NAME
		TABLE_COLUMNS[12], // COMMONEVENT.DISPLAYITEM
		TABLE_COLUMNS[9],  // COMMONEVENT.SOURCE
		TABLE_COLUMNS[7],  // COMMONEVENT.TIMECREATED
		TABLE_COLUMNS[10]  // COMMONEVENT.EVENTTYPE
	};

	// bundle supplies the font name and the error box title key; msgBundle supplies the connector
	// error and authorization message texts.
	private static Bundle bundle = KfwBundle.getBundle();
	private static ResourceBundle msgBundle = ResourceBundle.getBundle(
		"candle.fw.resources.KfwMessageBundle");

	// Created once by createToolBarFromState; consolePause, _consoleResume,
	// setConnectorStatusOnToolbar, buildToolBar and the filter actions dereference it without
	// checking, so initialize must have built it first.
	private ToolBarContainer toolBarContainer_;
	
	// Enables multi-row selection, column locking and the base class's quick filter and quick
	// threshold features before any state is loaded.
	public CommonEventAdapter()
	{
		super();
		Function entry = unit.entry(entryOf.Public, "CommonEventAdapter()");
		this.setMultipleRowSelectionAllowed(true);
		this.setColumnLockingSupported(true);
		this.setQuickFilterable(true);
		this.setQuickThresholdable(true);
		entry.exit();
	}
	
	// Sets -2103b to FALSE before the base class initializes from the state, then builds the
	// toolbar and hooks the title listener. Any exception from these steps is only traced, and
	// this is returned in either case.
	public Object initialize(candle.fw.model.MutablePBased state)
		   throws InvalidObjException
	{
		Function entry = unit.entry(entryOf.Public, "initialize(MutablePBased)");
		
		putProperty("-2103b", Boolean.FALSE);

		try
		{
			super.initialize(state);
			
			// Must follow super.initialize so getState() returns the initialized state, whose
			// saved quick filter presets the toggle buttons.
			createToolBarFromState(getState());
			registerTitleListener();
		}
		catch (Exception ex)
		{
			if (entry.isTracing(classOf.Error))
				entry.print(ex, true);
		}

		return entry.exitFunction(this);
	}
	
	// Releases the toolbar, closes the shared status dialog and stops the auto-resume timer before
	// the base class cleans up. Because the dialog reference is static, closing any one adapter
	// closes a dialog opened from another.
	public void cleanup()
	{
		Function entry = unit.entry(entryOf.Public, "cleanup()");
		if (toolBarContainer_ != null)
		{
			toolBarContainer_.cleanup();
			toolBarContainer_ = null;
		}
		if (connStatDialog_ != null)
		{
			connStatDialog_.close();
			connStatDialog_.cleanup();
			connStatDialog_ = null;
		}
		// removeAutoResumeTimer dereferences the timer without a check, so it is only called when
		// one exists.
		if(autoResumeTimer != null)
			removeAutoResumeTimer();
		super.cleanup();
		entry.exit();
	}

	// Always false: this adapter does not accept a new context.
	public boolean adapterAllowsNewContext()
	{
		Function entry = unit.entry(entryOf.Public, "adapterAllowsNewContext()");
		return entry.exitFunction(false);
	}

	// The base class is consulted but its answer is discarded; the result is always false.
	public boolean isCompatibleWithContext(Adapter adapter)
	{
		Function entry = unit.entry(entryOf.Public, "isCompatibleWithContext(Adapter)");
		super.isCompatibleWithContext(adapter);
        return entry.exitFunction(false);
	}

	public boolean cssSupported()
	{
		return false;
	}

	// Always false, so this view is not offered for export.
	public boolean isExportable()
	{
		Function entry = unit.entry(entryOf.Public, "isExportable()");
		return entry.exitFunction(false);
	}

	
	// Applies the saved quick filter before the base class's own filtering. A null model yields
	// null without calling super. With no state, no -4050 set or no -4051A definition the model
	// goes to super unchanged; otherwise the definition is wrapped in a new PropertySet under
	// -4051 for FilterSequencer.filter, and super receives the narrowed model.
	public PBasedModel filterModel (PBasedModel model) throws FailedOperationException
	{
		Function entry = unit.entry(entryOf.Public, "filterModel(PBasedModel)");
		
		PBasedModel result = null;
		
		if(model != null)
		{
			MutablePBased proxy = getState();
			MutablePBased set = null;
			
			if(proxy != null)
			{
				set = (MutablePBased) proxy.getProperty("-4050");
				ExpressionDefinition def = null;
				if(set != null )
				{
				    def = (ExpressionDefinition) set.getProperty("-4051A");
					if(def != null)
					{
				    	PropertySet fs = new PropertySet();
						fs.putProperty("-4051", def);
						model = FilterSequencer.filter(model, fs);
					}
				}
			}
			
			result = super.filterModel(model);
		}
		
		return (PBasedModel) entry.exitFunction(result);
	}

	// Re-syncs the table from state and then calls createToolBarFromState, which does nothing once
	// the toolbar exists, so toggle buttons are preset from state only on the first call.
	public void updateComponentFromState()
	{
		Function entry = unit.entry(entryOf.Public, "updateComponentFromState()");
		super.updateComponentFromState();
		createToolBarFromState(getState());
		entry.exit();
	}

	// Only delegates; filter toggles write their part of the state directly in addConsoleFilter
	// and removeConsoleFilter.
	public void updateStateFromComponent()
	{
		Function entry = unit.entry(entryOf.Public, "updateStateFromComponent()");
		super.updateStateFromComponent();
		entry.exit();
	}

	/**
	 * Checks to see if the method runUpdateComponentFromModel() is
	 * already queued to run from another thread and increments 
	 * the queue count.  This will be checked on the EventDispatchThread
	 * to decide whether or not to invoke a request to
	 * runUpdateComponentFromModel() or to simply ignore the request.
	 * 
	 * @return	Whether or not a queue request is already pending.
	 */
	protected boolean checkAndSetRunUpdateQueued()
	{
		// Read and increment happen under one lock so two threads cannot both see 0. Example: from
		// 0 the first caller gets false and leaves 1; the second gets true and leaves 2.
		int i = 0;
		boolean queued;
		
		synchronized (runUpdateQueuedSyncObj_)
		{
			queued = (runUpdateQueuedCount_ > 0);
			i = runUpdateQueuedCount_;
			runUpdateQueuedCount_ = i+1;
		}

		return queued;
	}

	/**
	 * Clears the queue request flag.
	 */
	protected void clearRunUpdateQueued()
	{
		// Called by runUpdateComponentFromModel just before it rebuilds, so a request arriving
		// during the rebuild schedules another pass instead of being dropped.
		synchronized (runUpdateQueuedSyncObj_)
		{
			runUpdateQueuedCount_ = 0;
		}
	}
	
	/**
	 * Gets the total number of times that the model has been 
	 * requested for an update.  That is, the number of times that
	 * checkAndSetRunUpdateQueued() has been called prior to a 
	 * clearRunUpdateQueued().
	 * 
	 * @return						The number of times that an update was queued.
	 */
	protected int getRunUpdateQueuedCount()
	{
		int i = 0;

		// Used only in trace output to report how many requests were folded into the pending one.
		synchronized (runUpdateQueuedSyncObj_)
		{
			i = runUpdateQueuedCount_;
		}

		return i;
	}
	
	/**
	 * Queues up the model to be rendered on the event dispatch thread,
	 * followed by displayQueryStatus() to show the status of the
	 * queried model.
	 * 
	 * It queues up the runUpdateComponentFromModel() event only when no
	 * other request is pending.  If a duplicate request is received, it
	 * is simply ignored.
	 */
	public void queueUpdateAndStatus()
	{
		Function entry = unit.entry(entryOf.Public, "queueUpdateAndStatus()");

		// Only the caller that finds the counter at 0 schedules work. The counter is cleared only
		// when runUpdateComponentFromModel actually rebuilds, so while a pause holds updates back
		// every request here is dropped until a resume or filter change pushes an update through
		// updateComponentFromModel.
		if (! checkAndSetRunUpdateQueued())
		{
			final CommonEventAdapter adapter = this;
			
			// On the event thread the rebuild and status display run inline; elsewhere both go
			// into one Runnable, so displayQueryStatus runs after the rebuild has finished.
			if (SwingUtilities.isEventDispatchThread())
			{
				runUpdateComponentFromModel(null);
				displayQueryStatus(adapter);
			}
			else
			{
				if (entry.isTracing(classOf.Detail))
					entry.print("Queueing ASYNC request to runUpdateComponentFromModel().");
				SwingUtilities.invokeLater(new Runnable() 
				{
					public void run()
					{
						runUpdateComponentFromModel(null);
						displayQueryStatus(adapter);
					}
				});
			}
		}
		else
		{
			if (entry.isTracing(classOf.Detail))
				entry.print("Request to runUpdateComponentFromModel() already queued (for the " +
							getRunUpdateQueuedCount() + " time); this event is dropped.");
		}
		entry.exit();
	}
	
	// Hands null to runUpdateComponentFromModel, so the rows come from the context's cloned cache
	// model; the work is moved to the event thread when called from another thread. It skips the
	// queue counter check, so it also runs when queueUpdateAndStatus would drop a request.
	public void updateComponentFromModel(PBasedModel model)
	    throws FailedOperationException
	{
		Function entry = unit.entry(entryOf.Public, "updateComponentFromModel(PBasedModel)");
		if (SwingUtilities.isEventDispatchThread())
			runUpdateComponentFromModel(null);
		else
			SwingUtilities.invokeLater(new Runnable() 
			{
				public void run()
				{
					runUpdateComponentFromModel(null);
				}
			});
		entry.exit();
	}
	
	/**
	 * Method runUpdateComponentFromModel is called to update Table rows
	 * @param model
	 *			Table model to show, or null to use the filtered cache model
	 */
	public void runUpdateComponentFromModel(PBasedModel model)
	    throws FailedOperationException
	{
		Function entry = unit.entry(entryOf.Public, "runUpdateComponentFromModel(PBasedModel)");
		
		// Without the view permission the table shows a single placeholder row instead, and
		// eventFlowRows_ is left as it is.
		if (isViewAuthorized())
		{
			// A paused console holds updates back only after rows have flowed once; with
			// eventFlowRows_ false, as after creation or a filter change, the update goes through
			// despite the pause.
			if ((consolePaused_) && (eventFlowRows_))
				updatesWhilePaused_ = true;
			else
			{
				PBasedTable updateModel = null;
				// Cleared before the cache is read so requests queued during this rebuild lead to
				// one more pass.
				clearRunUpdateQueued();
				
				PBasedTable sourceModel = null;
				// With no model given, a clone of the context's cache is run through filterModel
				// and reorderModelColumns, then copied into a fresh table that keeps the clone's
				// -1020 and -1021 properties and its columns. A model that is not a PBasedTable,
				// or a context that is not a CommonEventContext, leaves updateModel null.
				if (model == null)
				{
					if (getContext() instanceof CommonEventContext)
						sourceModel = ((CommonEventContext) getContext()).getClonedCacheModel();
					if (sourceModel != null)
					{
						updateModel = new PBasedTable
						(
							sourceModel.getProperty("-1020"),
							(String) sourceModel.getProperty("-1021"),
							sourceModel.getColumns(),
							new DList()
						);
						updateModel.copy
						(
							(PBasedTable) reorderModelColumns( (PBasedTable) filterModel(sourceModel) ),
							true,
							true
						);
					}
				}
				else if (model instanceof PBasedTable)
					updateModel = (PBasedTable) model;

				// With nothing built the trace and count label see zero rows and '?' for both
				// names.
				int numRows = (updateModel != null) ? updateModel.getRowCount() : 0;
				String title = (updateModel != null) ? (String) updateModel.getProperty("-1022") : "?";
				String attrName = (updateModel != null) ? (String) updateModel.getProperty("-1021") : "?";

				if (entry.isTracing(classOf.Detail))
					entry.print("Updating component model with " + numRows + " rows.");
				// Passes the built table, possibly null, to the base class to render.
				super.updateComponentFromModel(updateModel);

				JTable aTable = (JTable) this.getTableComponent();
 				TableModel aModel = (aTable != null) ? aTable.getModel() : null;
				TableModelAdapter adapter = (TableModelAdapter)
					(((aModel instanceof TableModelAdapter)? aModel : null));

				// The TableModelAdapter receives the unfiltered cache clone only the first time;
				// getRow later resolves displayed rows against it.
				if ((adapter != null) && (adapter.getUnfilteredTable() == null))
					adapter.setUnfilteredTable(sourceModel);

				// Refreshes the shown-of-total label from the rendered row count.
				updateFilteredCountName(numRows, title, attrName);
			}
			// Set even when this call was held back by a pause, so later updates stay held until a
			// resume or a filter change clears it.
			eventFlowRows_ = true;
		}
		else
			showUnauthorizedModel();
		entry.exit();
	}
	
	// Only a drop the base class accepted marks the drop in progress and asks a CommonEventContext
	// to create its model requests and restore model 0. Failures there are traced, and the drop
	// result is still returned.
	public boolean justDroppedOnWorkspace(Adapter first)
	{
		Function entry = unit.entry(entryOf.Public, "justDroppedOnWorkspace(Adapter)");
		boolean dropped = super.justDroppedOnWorkspace(first);
		if (dropped)
		{
			this.setDropInProgress(true);
			try
			{
				if (getContext() instanceof CommonEventContext)
				{
					CommonEventContext context = (CommonEventContext) getContext();
					context.createModelRequests();
					context.restoreModel(0);
				}
			}
			catch (Exception ex)
			{					
				if (entry.isTracing(classOf.Error))
					entry.print(ex, true);
			}
		}
		return entry.exitFunction(dropped);
	}
	
	/**
	 * Constructs a ToolBarAdapter with a container for all Kfw toolBar actions.
	 * 
	 * @return	The ToolBarAdapter.
	 */
	public ToolBarAdapter buildToolBar()
	{
		Function entry = unit.entry(entryOf.Public, "buildToolBar()");
		// Makes sure the container exists, then sets the connector icon from the highest stored
		// status before returning the inner ToolBarAdapter.
		createToolBarFromState(getState());
		setConnectorStatusOnToolbar(getHighestConnectorStatus());
		return (ToolBarAdapter)entry.exitFunction(toolBarContainer_.getToolBar());
	}
	
	public String getCurrentViewportId()
	{
		return VIEWPORT_ID;
	}

	// Panel that builds and owns the console's ToolBarAdapter and keeps references to its actions,
	// buttons and labels so the outer adapter can later swap icons, change label text and set
	// toggle states. Each action it creates targets the outer adapter and carries this container
	// as its object.
	private class ToolBarContainer extends JPanel
	{	
		ToolBarAdapter toolBar;
		
		ActionAdapter filterFatal;
		ActionAdapter filterCritical;
		ActionAdapter filterMinor;
		ActionAdapter filterWarning;
		ActionAdapter filterHarmless;
		ActionAdapter filterInformational;
		ActionAdapter filterUnknown;
		ActionAdapter filterOpened;
		ActionAdapter filterAck;
		ActionAdapter filterResponse;
		ActionAdapter filterClosed;
		ActionAdapter filterStarted;
		ActionAdapter filterStopped;
		ActionAdapter filterProblem;
		ActionAdapter filterExpired;
		ActionAdapter consolePauseResume;
		ActionAdapter consolePause;
		ActionAdapter consoleResume;
		ActionAdapter launchConnStatError;
		ActionAdapter launchConnStatNone;
		ActionAdapter launchConnStat;
		ActionAdapter launchConnStatOperational;
		ActionAdapter launchConnStatInitializing;
		ActionAdapter launchConnStatUnstable;
		ActionAdapter launchConnStatConfigError;
		ActionAdapter launchConnStatNotOperational;
		ActionAdapter findTool;
		ActionListener actionListener;
		JToggleButton buttonOpened;
		JToggleButton buttonAck;
		JToggleButton buttonResponse;
		JToggleButton buttonClosed;
		JToggleButton buttonStarted;
		JToggleButton buttonStopped;
		JToggleButton buttonProblem;
		JToggleButton buttonExpired;
		JButton buttonAuto;
		JButton buttonPauseResume;
		JLabel labelPauseResume;
		JLabel labelFilteredCount;
		JLabel labelFilteredCountValue;
		JButton buttonLaunchConnStat;

		/**
		 * severityFilterIds maps each severity toggle button to its normalized severity as a
		 * string, the value actionPerformed filters on; severityFilterButtons maps each
		 * upper-cased threshold id to its button, for createToolBarFromState to preset toggles
		 * from a saved filter.
		 */
		Hashtable severityFilterIds;
		Hashtable severityFilterButtons;
		
		/**
		 * Constructor for the ToolBarContainer. 
		 */
		public ToolBarContainer() 
		{
			super();
			
			Function entry = unit.entry(entryOf.Public, "ToolBarContainer()");

			// Falls back to the context manager's app context when the adapter has none yet.
			CNPAppContext appCntxt = getAppContext();
			if(appCntxt == null)
				appCntxt = CNPAppContextMgr.getSafeAppContext();

			setName(getCurrentViewportId());

			toolBar = new ToolBarAdapter(appCntxt);
			
			// The fields are still null during construction, so this block and each null check
			// below run once per container.
			if (severityFilterIds == null) 
			{
				severityFilterIds = new Hashtable();
				severityFilterButtons = new Hashtable();

				// One toggle per threshold in THRESHOLDS_SET, all sharing the FILTER_SEVERITY
				// action id; the button itself is the key that tells actionPerformed which
				// severity was clicked.
				Enumeration enumSeverity = ThresholdMap.thresholdElements(Threshold.THRESHOLDS_SET);

				while(enumSeverity.hasMoreElements())
				{
					Threshold threshold = (Threshold) enumSeverity.nextElement();
					ActionAdapter severityAction = new ActionAdapter(CommonEventAdapter.this,
								Action.FILTER_SEVERITY,
								threshold.name(),
								threshold.filterImage());

					severityAction.setObject(this);
					// The two-argument addAction result is kept as a JToggleButton;
					// actionPerformed routes clicks whose source is a JToggleButton into the
					// filter switch.
					JToggleButton button = toolBar.addAction(severityAction, true);
					severityFilterIds.put(button, 
										  Integer.toString(CommonEventUtil.getNormalizedSeverity(threshold.id())));
					severityFilterButtons.put(threshold.id().toUpperCase(), button);
				}
			}
			toolBar.addSeparator(null);

			// Create Event Status Filters
			if (filterOpened == null)
				filterOpened = new ActionAdapter(CommonEventAdapter.this, Action.FILTER_OPENED,
										ResString.getString("FILTER_OPEN"),
										new ImageIcon(ResImage.getImage("FILTER_OPEN_ICON_S")));
			// Only Opened, Ack, Stopped, Problem and Expired get buttons; filterResponse,
			// filterClosed and filterStarted and their buttons stay null, so their getters return
			// null.
			filterOpened.setObject(this);
			buttonOpened = toolBar.addAction(filterOpened, true);

			if (filterAck == null)
				filterAck = new ActionAdapter(CommonEventAdapter.this, Action.FILTER_ACK,
										  ResString.getString("FILTER_ACK"),
										  new ImageIcon(ResImage.getImage("FILTER_ACK_ICON_S")));
			filterAck.setObject(this);
			buttonAck = toolBar.addAction(filterAck, true);

			if (filterStopped == null)
				filterStopped = new ActionAdapter(CommonEventAdapter.this, Action.FILTER_STOPPED,
										 	  ResString.getString("FILTER_STOPPED"),
										 	  new ImageIcon(ResImage.getImage("FILTER_STOPPED_ICON_S")));
			filterStopped.setObject(this);
			buttonStopped = toolBar.addAction(filterStopped, true);

			if (filterProblem == null)
				filterProblem = new ActionAdapter(CommonEventAdapter.this, Action.FILTER_PROBLEM,
										 	  ResString.getString("FILTER_PROBLEM"),
										 	  new ImageIcon(ResImage.getImage("FILTER_PROBLEM_ICON_S")));
			filterProblem.setObject(this);
			buttonProblem = toolBar.addAction(filterProblem, true);

			if (filterExpired == null)
				filterExpired = new ActionAdapter(CommonEventAdapter.this, Action.FILTER_EXPIRED,
										 	  ResString.getString("FILTER_EXPIRED"),
										 	  new ImageIcon(ResImage.getImage("FILTER_EXPIRED_ICON_S")));
			filterExpired.setObject(this);
			buttonExpired = toolBar.addAction(filterExpired, true);

			toolBar.addSeparator(null);

			// Find uses action id 1050, which no case in actionPerformed matches, so its clicks
			// fall through to the base class.
			if (findTool == null)
				findTool = new ActionAdapter(CommonEventAdapter.this,
							1050,
							ResString.getString("FIND"),
							new ImageIcon(ResImage.getImage("FIND")));

			findTool.setObject(this);
			toolBar.addAction(findTool);
			toolBar.addSeparator(null);

			// Only this combined action gets a button. consolePause and consoleResume are not
			// placed on the toolbar; they hold the two resource groups that consolePause() and
			// _consoleResume() swap onto this action, and actionPerformed compares its current
			// group by identity to choose pause or resume.
			if (consolePauseResume == null)
				consolePauseResume = new ActionAdapter(CommonEventAdapter.this, Action.CONSOLE_PAUSE_RESUME,
											  new ResourceGroup("CONSOLE_PAUSE"));
			consolePauseResume.setObject(this);
			consolePauseResume.setText(ResString.getString("CONSOLE_PAUSE"));

			buttonPauseResume = toolBar.addAction(consolePauseResume);

			if (consolePause == null)
				consolePause = new ActionAdapter(CommonEventAdapter.this, Action.CONSOLE_PAUSE,
											  new ResourceGroup("CONSOLE_PAUSE"));
			consolePause.setObject(this);
			// Starts the combined button with the pause look, matching an unpaused console.
			consolePauseResume.setResourceGroup(consolePause.getResourceGroup());
			consolePause.setText(ResString.getString("CONSOLE_PAUSE"));

			if (consoleResume == null)
				consoleResume = new ActionAdapter(CommonEventAdapter.this, Action.CONSOLE_RESUME,
											  new ResourceGroup("CONSOLE_RESUME"));
			consoleResume.setObject(this);
			consoleResume.setText(ResString.getString("CONSOLE_RESUME"));

			// Reads as active until consolePause changes it.
			if (labelPauseResume == null)
			{
				String fontName = bundle.getString("SansSerif");
				labelPauseResume = new JLabel(ResString.getString("TOOLBAR_CONSOLE_ACTIVE"));

				labelPauseResume.setFont(new Font(fontName, Font.PLAIN, 12));
				labelPauseResume.setForeground(Color.darkGray);
			}
			toolBar.addComponent(labelPauseResume);
			toolBar.addSeparator(null);

			// A caption label and a bold value label, both rewritten by updateFilteredCountName.
			String fontName = bundle.getString("SansSerif");
			if (labelFilteredCount == null)
			{
				labelFilteredCount = new JLabel("");
				labelFilteredCount.setFont(new Font(fontName, Font.PLAIN, 12));
				labelFilteredCount.setForeground(Color.darkGray);
			}
			toolBar.addComponent(labelFilteredCount);
				
			if (labelFilteredCountValue == null)
			{
				labelFilteredCountValue = new JLabel("");
				labelFilteredCountValue.setFont(new Font(fontName,Font.BOLD, 12));
				labelFilteredCountValue.setForeground(Color.darkGray);
			}
			toolBar.addComponent(labelFilteredCountValue);
			toolBar.addSeparator(null);

			// The seven status actions below share LAUNCH_CONN_STAT with launchConnStat but get no
			// button; they only carry resource groups that setConnectorStatusOnToolbar copies onto
			// launchConnStat.
			if (launchConnStatError == null)
				launchConnStatError = new ActionAdapter(CommonEventAdapter.this, Action.LAUNCH_CONN_STAT,
										 	  new ResourceGroup("LAUNCH_CONN_STAT_ERROR"));
			launchConnStatError.setObject(this);
			launchConnStatError.setText(ResString.getString("LAUNCH_CONN_STAT_ERROR"));

			if (launchConnStatNone == null)
				launchConnStatNone = new ActionAdapter(CommonEventAdapter.this, Action.LAUNCH_CONN_STAT,
											 	  new ResourceGroup("LAUNCH_CONN_STAT_NONE"));
			launchConnStatNone.setObject(this);
			launchConnStatNone.setText(ResString.getString("LAUNCH_CONN_STAT_NONE"));

			if (launchConnStatOperational == null)
				launchConnStatOperational = new ActionAdapter(CommonEventAdapter.this, Action.LAUNCH_CONN_STAT,
											 	  new ResourceGroup("LAUNCH_CONN_STAT_OPERATIONAL"));
			launchConnStatOperational.setObject(this);
			launchConnStatOperational.setText(ResString.getString("LAUNCH_CONN_STAT_OPERATIONAL"));

			if (launchConnStatInitializing == null)
				launchConnStatInitializing = new ActionAdapter(CommonEventAdapter.this, Action.LAUNCH_CONN_STAT,
											 	  new ResourceGroup("LAUNCH_CONN_STAT_INITIALIZING"));
			launchConnStatInitializing.setObject(this);
			launchConnStatInitializing.setText(ResString.getString("LAUNCH_CONN_STAT_INITIALIZING"));

			if (launchConnStatUnstable == null)
				launchConnStatUnstable = new ActionAdapter(CommonEventAdapter.this, Action.LAUNCH_CONN_STAT,
											 	  new ResourceGroup("LAUNCH_CONN_STAT_UNSTABLE"));
			launchConnStatUnstable.setObject(this);
			launchConnStatUnstable.setText(ResString.getString("LAUNCH_CONN_STAT_UNSTABLE"));

			if (launchConnStatConfigError == null)
				launchConnStatConfigError = new ActionAdapter(CommonEventAdapter.this, Action.LAUNCH_CONN_STAT,
											 	  new ResourceGroup("LAUNCH_CONN_STAT_CONFIGERROR"));
			launchConnStatConfigError.setObject(this);
			launchConnStatConfigError.setText(ResString.getString("LAUNCH_CONN_STAT_CONFIGERROR"));

			if (launchConnStatNotOperational == null)
				launchConnStatNotOperational = new ActionAdapter(CommonEventAdapter.this, Action.LAUNCH_CONN_STAT,
											 	  new ResourceGroup("LAUNCH_CONN_STAT_NOTOPERATIONAL"));
			launchConnStatNotOperational.setObject(this);
			launchConnStatNotOperational.setText(ResString.getString("LAUNCH_CONN_STAT_NOTOPERATIONAL"));

			// Created without a resource group; buildToolBar gives it one through
			// setConnectorStatusOnToolbar.
			if (launchConnStat == null)
				launchConnStat = new ActionAdapter(CommonEventAdapter.this, Action.LAUNCH_CONN_STAT);
			launchConnStat.setObject(this);

			buttonLaunchConnStat = toolBar.addAction(launchConnStat);
						
			entry.exit();
		}
		public ToolBarAdapter getToolBar()
		{
			return toolBar;
		}
		public void setToolBarAdapter(ToolBarAdapter toolBar)
		{
			this.toolBar = toolBar;
		}
		public Hashtable getSeverityFilterIds()
		{
			return severityFilterIds;
		}
		public Hashtable getSeverityFilterButtons()
		{
			return severityFilterButtons;
		}
		public ActionAdapter getFilterOpened()
		{
			return filterOpened;
		}
		public ActionAdapter getFilterAck()
		{
			return filterAck;
		}
		public ActionAdapter getFilterResponse()
		{
			return filterResponse;
		}
		public ActionAdapter getFilterClosed()
		{
			return filterClosed;
		}
		public ActionAdapter getFilterStarted()
		{
			return filterStarted;
		}
		public ActionAdapter getFilterStopped()
		{
			return filterStopped;
		}
		public ActionAdapter getFilterProblem()
		{
			return filterProblem;
		}
		public ActionAdapter getConsolePauseResume()
		{
			return consolePauseResume;
		}
		public ActionAdapter getConsolePause()
		{
			return consolePause;
		}
		public ActionAdapter getConsoleResume()
		{
			return consoleResume;
		}
		public ActionAdapter getLaunchConnStat()
		{
			return launchConnStat;
		}
		public ActionAdapter getLaunchConnStatError()
		{
			return launchConnStatError;
		}
		public ActionAdapter getLaunchConnStatNone()
		{
			return launchConnStatNone;
		}
		public ActionAdapter getLaunchConnStatOperational()
		{
			return launchConnStatOperational;
		}
		public ActionAdapter getLaunchConnStatInitializing()
		{
			return launchConnStatInitializing;
		}
		public ActionAdapter getLaunchConnStatUnstable()
		{
			return launchConnStatUnstable;
		}
		public ActionAdapter getLaunchConnStatConfigError()
		{
			return launchConnStatConfigError;
		}
		public ActionAdapter getLaunchConnStatNotOperational()
		{
			return launchConnStatNotOperational;
		}
		public JToggleButton getOpenedButton()
		{
			return buttonOpened;
		}
		public JToggleButton getAckButton()
		{
			return buttonAck;
		}
		public JToggleButton getResponseButton()
		{
			return buttonResponse;
		}
		public JToggleButton getClosedButton()
		{
			return buttonClosed;
		}
		public JToggleButton getStartedButton()
		{
			return buttonStarted;
		}
		public JToggleButton getStoppedButton()
		{
			return buttonStopped;
		}
		public JToggleButton getProblemButton()
		{
			return buttonProblem;
		}
		public JButton getAutoButton()
		{
			return buttonAuto;
		}
		public JLabel getlabelPauseResume()
		{
			return labelPauseResume;
		}
		public JLabel getLabelFilteredCount()
		{
			return labelFilteredCount;
		}
		public JLabel getLabelFilteredCountValue()
		{
			return labelFilteredCountValue;
		}
		public JButton getLaunchConnStatButton()
		{
			return buttonLaunchConnStat;
		}
		/**
		 * Frees the toolbar and drops both severity maps; they are not rebuilt, so the container
		 * cannot serve severity clicks afterwards.
		 */
		public void cleanup()
		{
			Function entry = unit.entry(entryOf.Public, "cleanup()");
			
			if(toolBar != null)
				toolBar.cleanup();
			
			if (severityFilterIds != null)
			{
				severityFilterIds.clear();
				severityFilterIds = null;
			}
			
			if (severityFilterButtons != null)
			{
				severityFilterButtons.clear();
				severityFilterButtons = null;
			}
			
			entry.exit();
		}
	}   			// end - inner ToolBarContainer class

	 
	/**
	 * Builds the quick popup menu; the typed objects are passed on only
	 * when more than one is given.
	 * 
	 * @param menu
	 * @param dispatcher
	 * @param evt
	 * @param typedArray
	 * @return
	 */
	protected boolean buildQuickPopup(MenuDefinition menu, ActionDispatcher dispatcher,
										AdapterInputEvent evt,Typed typedArray[])
	{
		// With more than one typed object the array is forwarded; with none or one the base class
		// builds the popup without it.
		if(typedArray != null && typedArray.length > 1)
			return super.buildQuickPopup(menu, dispatcher, evt, typedArray);

		return super.buildQuickPopup(menu, dispatcher, evt);
	}
	
	public interface Action
	{
		/**
		 * Action ids set on the toolbar actions and matched in actionPerformed; FILTER_STATUS_BASE
		 * shares 9200 with FILTER_OPENED, and every connector status action uses LAUNCH_CONN_STAT.
		 */
		int
			FILTER_SEVERITY		= 9100,
			FILTER_STATUS_BASE	= 9200,
			FILTER_OPENED		= 9200,
			FILTER_RESPONSE		= 9210,
			FILTER_PROBLEM		= 9215,
			FILTER_ACK			= 9220,
			FILTER_EXPIRED		= 9225,
			FILTER_CLOSED		= 9230,
			FILTER_STARTED		= 9240,
			FILTER_STOPPED		= 9245,
			CONSOLE_PAUSE_RESUME = 9246,
			CONSOLE_PAUSE = 9247,
			CONSOLE_RESUME = 9248,
			LAUNCH_CONN_STAT	= 9250;
	}
	
	/**
	 * Handles the console toolbar actions (filters, pause/resume and
	 * connector status); any other action is passed on to
	 * super.actionPerformed.
	 * 
	 * @param event ActionAdapterEvent
	 */
	public void actionPerformed(ActionAdapterEvent event)
	{
		Function entry = unit.entry(entryOf.Public, "actionPerformed(ActionAdapterEvent)");
		
		// Handled in two stages: toggle buttons with a filter id first, then pause/resume and
		// connector status; whatever neither stage matches goes to the base class.
		Object source = event.getActionEvent().getSource();
		int action = event.getAction();
		boolean expressionChanged = false;
	
		// Handle JToggleButtons ToolBar Buttons
		if(source instanceof JToggleButton)
		{
			// The new selection is read from the button and its border redrawn to match before
			// filtering.
			boolean isSelected = ((JToggleButton) source).isSelected();
			setToggleButton(((JToggleButton) source), isSelected);
			
			((JTable) getComponent()).clearSelection();
			
			// Without a CommonEventContext the column attribute is null and filterConsole changes
			// nothing, although the button's look has already changed.
			CommonEventContext eventCntxt = (getContext() instanceof CommonEventContext) ?
				  (CommonEventContext) getContext() : null;

			Attribute statusAttr = null;
			// Assumed handled; the default case resets it so toggles with other ids reach the
			// second switch.
			expressionChanged = true;

			switch(action)
			{
				// The severity value comes from the button-to-id map rather than the action,
				// because all severity buttons share one action id.
				case Action.FILTER_SEVERITY:
				{
					statusAttr = (eventCntxt != null) ? 
						 CommonEventUtil.getColumnAttribute(eventCntxt.getTableModel(),
														  "SEVERITY") : null;
					filterConsole(statusAttr,
							(String) toolBarContainer_.getSeverityFilterIds().get(((JToggleButton) source)),
							isSelected);
				}
				break;
				case Action.FILTER_OPENED:
				{
					statusAttr = (eventCntxt != null) ? 
								 CommonEventUtil.getColumnAttribute(eventCntxt.getTableModel(),
															  "STATUS") : null;
					// Opened filters on Y; filterConsole adds or removes E and F together with it.
					filterConsole(statusAttr, "Y", isSelected);
				}
				break;
				case Action.FILTER_ACK:
				{
					statusAttr = (eventCntxt != null) ? 
								 CommonEventUtil.getColumnAttribute(eventCntxt.getTableModel(),
															  "STATUS") : null;
					filterConsole(statusAttr, "A", isSelected);
				}
				break;
				case Action.FILTER_PROBLEM:
				{
					statusAttr = (eventCntxt != null) ? 
								 CommonEventUtil.getColumnAttribute(eventCntxt.getTableModel(),
															  "STATUS") : null;
					filterConsole(statusAttr, "X", isSelected);
				}
				break;
				case Action.FILTER_EXPIRED:
				{
					statusAttr = (eventCntxt != null) ? 
								 CommonEventUtil.getColumnAttribute(eventCntxt.getTableModel(),
															  "STATUS") : null;
					filterConsole(statusAttr, "F", isSelected);
				}
				break;
				case Action.FILTER_STOPPED:
				{
					statusAttr = (eventCntxt != null) ? 
						 CommonEventUtil.getColumnAttribute(eventCntxt.getTableModel(),
														  "STATUS") : null;
					filterConsole(statusAttr, "P", isSelected);
				}
				break;
				default:
				{
					expressionChanged = false;
				}
			}
		}

		// Reached by non-toggle sources and by toggles whose id matched no filter case.
		if (! expressionChanged)
		{
			expressionChanged = true;
			switch (action)
			{
				case Action.CONSOLE_PAUSE_RESUME:
				{
					// The combined button's current group shows the mode: the resume group means
					// the console is paused, so a click resumes; otherwise it pauses and marks the
					// pause as the button's, which keeps scrolling and the timer from lifting it.
					ResourceGroup pauseGroup = toolBarContainer_.getConsolePauseResume().getResourceGroup();
					if (pauseGroup == toolBarContainer_.getConsoleResume().getResourceGroup())
						consoleResume();
					else
					{
						consolePausedByButton_ = true;
						consolePause();
					}
				}
				break;
				case Action.CONSOLE_RESUME:
				{
					consoleResume();
				}
				break;
				case Action.LAUNCH_CONN_STAT:
				{
					// A toolbar launch always asks for the dialog and passes the stored launch
					// preference along.
					launchConnectorStatusDialog(true, getLaunchConnStatDialogPref(), true);
				}
				break;
				default:
				{
					expressionChanged = false;
				}
			}
		}

		// Covers every action id not matched above, including Find.
		if (! expressionChanged)
			super.actionPerformed(event);
		
		entry.exit();
	}
	
	/**
	 * @param event ActionAdapterEvent
	 */
	protected void quickFilterChangeComplete(ActionAdapterEvent event)
	{
		Function entry = unit.entry(entryOf.Public, "quickFilterChangeComplete(ActionAdapterEvent)");
		// Clearing eventFlowRows_ lets the refiltered rows through even while the console is
		// paused.
		eventFlowRows_ = false;
		updateComponentFromModel(null);
		repaintTable();
		entry.exit();
	}

	protected void quickThresholdChangeComplete(ActionAdapterEvent event)
	{
		Function entry = unit.entry(entryOf.Public, "quickThresholdChangeComplete(ActionAdapterEvent)");
		// Same refresh as after a quick filter change.
		eventFlowRows_ = false;
		updateComponentFromModel(null);
		repaintTable();
		entry.exit();
	}

	protected boolean isDefaultLinkAnchorNeeded(PBasedTable table)
	{
		// Only the argument's row count is used; the rows themselves are read through getTableRow
		// from this adapter's table. A null or empty table gives false without looping, and the
		// loop stops at the first row that needs an anchor.
		Function entry = unit.entry(entryOf.Public, "isDefaultLinkAnchorNeeded(PBasedTable)");
		boolean found = false;
		int numRows = (table != null) ? table.getRowCount() : -1;

		if (numRows > 0)
		{
			for (int i = 0; (i < numRows) && (! found); i++)
			{
				PBasedTable.Row row = getTableRow(i);
				if (row != null)
					found = isDefaultLinkAnchorNeeded(row);
			}
		}
		return entry.exitFunction(found);
	}

	public void registerComponentListeners() 
	{
		Function entry = unit.entry(entryOf.Public, "registerComponentListeners()");
		
        // After the base class registers its listeners, mouse and key listeners are attached only
        // when the component is a JTable, and this adapter listens to both scroll bars so
        // scrolling can pause the console.
        super.registerComponentListeners();

        Component comp = (Component)super.getComponent();
        
        if(!(comp instanceof JTable))
	    {	
	    	if(entry.isTracing(classOf.Detail))
	    		entry.print("CommonEventAdapter " + this.adapterID + " TableAdapter getComponent() returned: " + comp.getClass().getName());
	    }
	    else
	    {
	   
	        if(mouseListener == null)
	        {
	        	if(entry.isTracing(classOf.Detail))
	        		entry.print("CommonEventAdapter " + this.adapterID + " MouseListener not defined. Skipping");
	        }
	        else
	        	comp.addMouseListener(mouseListener);
	        
	        if(keyListener == null)
	        {	
	        	if(entry.isTracing(classOf.Detail))
	        		entry.print("CommonEventAdapter " + this.adapterID + " KeyListener not defined. Skipping");
	        }
	        else
	        	comp.addKeyListener(keyListener);
	        
	        if(getScrollPane() != null)
	        {
	        	getScrollPane().getVerticalScrollBar().addAdjustmentListener(this);
	        	getScrollPane().getHorizontalScrollBar().addAdjustmentListener(this);
	        }
	    }
	    entry.exit();
	}

	public void adjustmentValueChanged(AdjustmentEvent e) 
	{
		// Scrolling drives the pause. At the origin a pause not caused by the button is lifted.
		// Anywhere else the console pauses; while a scroll bar is dragged the timer is stopped,
		// and when dragging ends it is started unless the button caused the pause. Example:
		// dragging down pauses and stops the timer; releasing starts a 60-second countdown to
		// consoleResume.
		Function entry = unit.entry(entryOf.Public, "adjustmentValueChanged()");

		Point position = getScrollPane().getViewport().getViewPosition();
		
		if((position.x == 0) && (position.y == 0))
		{
			if(consolePaused_ && !consolePausedByButton_)
				consoleResume();						
			entry.exit();
			return;
		}
		if(!consolePaused_)
			consolePause();
		
		if (e.getValueIsAdjusting() == true)
		{
			if((autoResumeTimer != null) && (autoResumeTimer.isRunning()))	
				autoResumeTimer.stop();				
		}
		else if (consolePausedByButton_ == false)
		{
			if(autoResumeTimer == null)
				createAutoResumeTimer();
			autoResumeTimer.start();						
		}
		entry.exit();
	}

	public void updateFilteredCountName(int cacheRows, String aName, String attrName) 
	{
		// Compares the shown rows with the context's full cache row count. Example: 40 shown of
		// 100 cached gives the SHOWING_FILTERED caption and 40, the SHOWING_OF text, then 100, all
		// in blue; 100 of 100 gives SHOWING_ALL and 100 in dark gray.
		Function entry = unit.entry(entryOf.Public, "updateFilteredCount()");

		// Labels stay unchanged until both a CommonEventContext and the toolbar exist; those cases
		// are only traced.
		if(!(getContext() instanceof CommonEventContext))
		{
			if(entry.isTracing(classOf.Detail))
				entry.print("CommonEventAdapter " + this.adapterID + " context is null");
		}
		else if(toolBarContainer_ == null)
		{
			if(entry.isTracing(classOf.Detail))
				entry.print("CommonEventAdapter " + this.adapterID + " toolBar container is null");
		}
		else
		{
			JLabel labelCount = toolBarContainer_.getLabelFilteredCount();
			JLabel labelCountValue = toolBarContainer_.getLabelFilteredCountValue();

			int cacheModelRows = ((CommonEventContext) getContext()).getCacheModelRowCount();

			if(cacheModelRows > cacheRows)
			{
				labelCount.setText(ResString.getString("SHOWING_FILTERED"));
				labelCount.setForeground(Color.blue);								

				StringBuffer sb = new StringBuffer();							
				sb.append(Integer.toString(cacheRows)).append(ResString.getString("SHOWING_OF")).
							  append(Integer.toString(cacheModelRows));
				labelCountValue.setText(sb.toString());
				labelCountValue.setForeground(Color.blue);								
			}
			else
			{
				labelCount.setText(ResString.getString("SHOWING_ALL"));
				labelCount.setForeground(Color.darkGray);
				labelCountValue.setText(Integer.toString(cacheRows));
				labelCountValue.setForeground(Color.darkGray);
			}
			toolBarContainer_.repaint();
		}
		entry.exit();
	}	
	
	protected void createToolBarFromState(MutablePBased state)
	{
		// Does its work once per adapter: builds the toolbar container, then presets toggles from
		// the saved quick filter. Each predicate's raw value is matched first against the
		// upper-cased severity ids, then against the exact strings Opened, Acknowledged, Stopped
		// and Problem; any other value leaves buttons unselected.
		Function entry = unit.entry(entryOf.Public, "createToolBarFromState()");
		if (toolBarContainer_ == null)
		{
			toolBarContainer_ = new ToolBarContainer();
			MutablePBased model = (state != null) ? (MutablePBased)state.getProperty("-4050") : null;
			ExpressionDefinition definition = (model != null) ? (ExpressionDefinition)model.getProperty("-4051A") : null;
			if (definition != null)
			{
				Hashtable severityButtons = toolBarContainer_.getSeverityFilterButtons();

				for (Enumeration expressions = definition.elements(); expressions.hasMoreElements();)
				{
					ExpressionList list = (ExpressionList) expressions.nextElement();

					if (list != null)
					{
						for (Enumeration predicates = list.elements(); predicates.hasMoreElements();)
						{
							ExpressionPredicate predicate = (ExpressionPredicate) predicates.nextElement();

							if (predicate != null)
							{
								String value = predicate.rawValue();

								if (value != null)
								{
									String severityId = predicate.rawValue().toUpperCase();

									if (severityButtons.containsKey(severityId))
										setToggleButton((JToggleButton) severityButtons.get(severityId), true);
									else if (value.equals("Opened"))
										setToggleButton(toolBarContainer_.getOpenedButton(), true);
									else if (value.equals("Acknowledged"))
										setToggleButton(toolBarContainer_.getAckButton(), true);
									else if (value.equals("Stopped"))
										setToggleButton(toolBarContainer_.getStoppedButton(), true);
									else if (value.equals("Problem"))
										setToggleButton(toolBarContainer_.getProblemButton(), true);
								}
							}
						}
					}
				}
			}
		}
		entry.exit();
	}

	protected void setToggleButton(JToggleButton button, boolean selected)
	{
		// Border painting follows selection so a selected toggle looks framed; a null button, such
		// as one never created, is ignored.
		Function entry = unit.entry(entryOf.Public, "setToggleButton()");
		if(button != null)
		{
			button.setSelected(selected);			
			button.setBorderPainted(selected);
		}
		entry.exit();
	}

	protected void filterConsole(Attribute attribute, String id, boolean selected)
	{
		// With a null attribute nothing changes and no refresh happens. Otherwise the value is
		// added to or removed from the saved quick filter, Y taking E and F with it, and the table
		// is rebuilt. Example: turning Opened on adds predicates for Y, E and F; turning it off
		// removes all three.
		Function entry = unit.entry(entryOf.Public, "filterConsole()");
		if(attribute != null)
		{
			if(selected)
			{
				if(entry.isTracing(classOf.Detail))
					entry.print("add filter:" + id);
				addConsoleFilter(attribute,id);
				if(id.equals("Y"))
				{
					addConsoleFilter(attribute,"E");
					addConsoleFilter(attribute,"F");
				}
			}
			else
			{
				if(entry.isTracing(classOf.Detail))
					entry.print("remove filter:" + id);
				removeConsoleFilter(attribute,id);
				if(id.equals("Y"))
				{
					removeConsoleFilter(attribute,"E");
					removeConsoleFilter(attribute,"F");
				}
			}
			this.updateComponentFromModel(null);
		}
		entry.exit();
	}			

	protected void addConsoleFilter(Attribute attribute, String id)
	{
		Function entry = unit.entry(entryOf.Public, "addConsoleFilter()");

		if (entry.isTracing(classOf.Detail))
			entry.print("CommonEventAdapter " + this.adapterID + " Displaying event table entries with value ResId: " + id);

		// The three attribute properties feed the trace and the DATE/VALUE choice; the formatted
		// id becomes the predicate value and is formatted the same way in removeConsoleFilter, so
		// the two compare equal.
		String attributeColumnName = (String)attribute.getProperty("-1022");
		String attributeName = (String)attribute.getProperty("-1020");
		Number attributeTypeCode = (Number)attribute.getProperty("-16005");
		String attributeValue = attribute.format(id, false);

		if (entry.isTracing(classOf.Detail))
			entry.print("CommonEventAdapter " + this.adapterID + " ColumnName: " + attributeColumnName + " AttributeName: " + attributeName);

		// getState() is dereferenced without a check, so the adapter must have a state.
		MutablePBased state = getState();
		MutablePBased stateFilters = (MutablePBased)state.getProperty("-4050");
		ExpressionDefinition definition = null;

		if (stateFilters == null)
		{
			if (entry.isTracing(classOf.Detail))
				entry.print("CommonEventAdapter " + this.adapterID + ": STATE.FILTERS property is null");
		}
		else
			definition = (ExpressionDefinition)stateFilters.getProperty("-4051A");

		if (definition == null)
		{
			if (entry.isTracing(classOf.Detail))
				entry.print("CommonEventAdapter " + this.adapterID +
						   ": STATE.EVENTCONSOLE_FILTER property is null");
			
			// With no saved definition a fresh one is built and stored below.
			definition = new ExpressionDefinition("FilterExpression");
		}

		// look for an existing predicate on this attribute in the first quick expression list
		ExpressionList localList = null;
		ExpressionPredicate localPredicate = null;

		boolean isFound = false;
		String attributeToken = "#" + attributeName;
		// Only the first list flagged quick is searched; lists not flagged quick are skipped.
		Enumeration exprEnum = definition.elements();
		if (exprEnum != null)
		{
			int exprCount = 0;
			while (exprEnum.hasMoreElements())
			{
				localList = (ExpressionList)exprEnum.nextElement();

				if ((localList == null) || (! localList.isQuick()))
					continue;

				exprCount++;

				Enumeration predicateEnumeration = localList.elements();
				if (predicateEnumeration != null)
				{
					localPredicate = null;
					while (predicateEnumeration.hasMoreElements())
					{
						ExpressionPredicate localPred = (ExpressionPredicate)predicateEnumeration.nextElement();

						// Predicate ids are the attribute name without its "#" (the predicate
						// strips it), so the token never matches here: each value selected gets
						// a predicate of its own, and a value two toggles share is kept twice.
						if (localPred.id().equalsIgnoreCase(attributeToken))
						{
							isFound = true;
							localPredicate = localPred;
							break;
						}
					}

					if (entry.isTracing(classOf.Detail))
					{
						if (localPredicate == null)
							entry.print("CommonEventAdapter " + this.adapterID + ": attribute token " +
									   attributeToken + " not found in QuickExpressionList ");
						else
							entry.print("CommonEventAdapter " + this.adapterID + ": attribute token " +
									   attributeToken + " found in QuickExpressionList ");
					}
				}
				else if (entry.isTracing(classOf.Detail))
				{
					entry.print("CommonEventAdapter " + this.adapterID + ": QuickFilter ExpressionList " + exprCount +
							   " is empty (no inner expressions)");
				}
				// fall out of the loop upon first QuickFilter expression
				break;
			}
			if (entry.isTracing(classOf.Detail))
				entry.print("CommonEventAdapter " + this.adapterID + ": Number of ExpressionLists processed: " + exprCount);
		}
		else if (entry.isTracing(classOf.Detail))
			entry.print("CommonEventAdapter " + this.adapterID + ": STATE.EVENTCONSOLE_FILTER ExpressionDefinition is empty");

		// time attributes are filtered with the DATE function
		String functType = "VALUE";
		if ((attributeTypeCode != null) && (attributeTypeCode.longValue() == 8L))
			functType = "DATE";

		if (entry.isTracing(classOf.Detail))
			entry.print("CommonEventAdapter " + this.adapterID + ": QuickFilter function type: " + functType);

		if (! isFound)  // add to QuickFilter expressions
		{
			// New predicate: EQ on the attribute joined with AND; sortExpressions later resets
			// every connector to OR.
			ExpressionPredicate codePredicate =
							new ExpressionPredicate(functType, attributeToken, "EQ", attributeValue, "AND");
			codePredicate.setFormatter("{1} {2} {3}");

			String functName = codePredicate.function();

			String visualOperator = codePredicate.visualOperator();

			String sqlStatement = null;
			AbstractFunctor functor = null;

			try
			{
				// The functor for the predicate's function name supplies the mapper that turns the
				// predicate into SQL; it is cast to FunctorEditor to reach it.
				functor = (AbstractFunctor)FunctorMgr.getManager().getFunctor(functName);
			}
			catch (Exception ex)
			{
				functor = (AbstractFunctor)FunctorMgr.getManager().getFunctor(functName);
			}

			FunctorEditor.PredicateMapper mapper = ((FunctorEditor) functor).getPredicateMapper();
			
			if (mapper == null)
			{
				if (entry.isTracing(classOf.Detail))
					entry.print("CommonEventAdapter " + this.adapterID + ": FunctorEditor.PredicateMapper is null");
			}
			else
			{
				// Enumerated values are converted to their stored form before the SQL is built;
				// with no mapper the SQL stays null.
				String sqlValue = ExpressionHelper.tryToConvertEnumerationToValue(codePredicate.attribute(),
																				codePredicate.value());

				sqlStatement = mapper.mapPredicateToSQL(functor, codePredicate.tableName(), visualOperator, sqlValue);
			}

			if (entry.isTracing(classOf.Detail))
				entry.print("CommonEventAdapter " + this.adapterID + ": QuickFilter expression SQL: " + sqlStatement);

			codePredicate.setSQL(sqlStatement);
			// The table name becomes the attribute only after the SQL has used the earlier one,
			// and the caption is then derived from it.
			codePredicate.setTableName(codePredicate.attribute());
			ExpressionHelper.setCaptionNameFromTableName(codePredicate);

			// Appended to the quick list the search ended on, when there is one.
			if (localList != null)
				localList.addPredicate(codePredicate);
			localPredicate = codePredicate;
		}
		else // existing predicate for attribute id
		{
			// An existing predicate is updated in place and added to the list again.
			localPredicate.setFunction(functType);
			localPredicate.setValue(attributeValue);

			if (localList != null)
				localList.addPredicate(localPredicate);
		}

		// When the definition held no lists, a new quick list holding the predicate is added under
		// OR.
		if (localList == null)  // no existing quick list
		{
			ExpressionList list = new ExpressionList();

			list.setQuick(true);
			list.addPredicate(localPredicate);
			definition.addExpression(list, "OR");
		}

		//  resort the expressions
		ExpressionDefinition sortedDef = sortExpressions(definition, attributeName);

		// Written back into the state so filterModel and later toggles see the new filter.
		if (stateFilters == null)
			stateFilters = new PropertySet();

		stateFilters.putProperty("-4051A", sortedDef);
		state.putProperty("-4050", stateFilters);

		// Lets the next update through even while paused.
		eventFlowRows_ = false;

		// Stores the changed state, then marks the workspace as changed.
		this.setState(state);
		// Notify workspace that its state has changed 
		Workspace workspace = this.getWorkspace();
		if (workspace != null)
			workspace.setWorkspaceChanged(true);
		entry.exit();
	}

	protected ExpressionDefinition sortExpressions(ExpressionDefinition definition, String columnId)
	{
		// Rebuilds the definition: predicates of quick lists whose id equals columnId, ignoring
		// case, go into one list, every other quick predicate into another, each connector set to
		// OR, and the two lists are joined with AND. Lists not flagged quick are not carried over.
		// Example: severity predicates a and b and status predicate c, sorted for STATUS, give (a
		// OR b) AND (c).
		Function entry = unit.entry(entryOf.Public, "sortExpressions()");

		Vector otherExpressions = new Vector();
		Vector localVect = new Vector();

		Enumeration exprEnum = definition.elements();
		if (exprEnum == null)
		{
			if (entry.isTracing(classOf.Detail))
				entry.print("no expressions from filter");
		}
		else
		{
			while (exprEnum.hasMoreElements())
			{
				ExpressionList localList = (ExpressionList)exprEnum.nextElement();
				if ((localList != null) && (localList.isQuick()))
				{
					Enumeration predicateEnumeration = localList.elements();
					if (predicateEnumeration != null)
					{
						while (predicateEnumeration.hasMoreElements())
						{
							ExpressionPredicate localPred = (ExpressionPredicate)predicateEnumeration.nextElement();
	
							// addConsoleFilter passes the bare attribute name here, the form
							// the predicate ids take, so the attribute's predicates land in the
							// second list.
							if (localPred.id().equalsIgnoreCase(columnId))
								localVect.add(localPred);
							else
								otherExpressions.add(localPred);
						}
					}
				}
			}
		}

		// Both lists are added even when empty; removeConsoleFilter later drops quick lists left
		// empty.
		ExpressionList newList = new ExpressionList();

		newList.setQuick(true);
		for (int i = 0; i < localVect.size(); i++)
		{
			ExpressionPredicate pred = (ExpressionPredicate)localVect.elementAt(i);
			pred.setConnector("OR");
			newList.addPredicate(pred);
		}

		ExpressionList newList2 = new ExpressionList();

		newList2.setQuick(true);
		for (int i = 0; i < otherExpressions.size(); i++)
		{
			ExpressionPredicate pred = (ExpressionPredicate)otherExpressions.elementAt(i);
			pred.setConnector("OR");
			newList2.addPredicate(pred);
		}

		ExpressionDefinition newDef = new ExpressionDefinition("ExpressionDefinition");

		newDef.addExpression(newList2, "AND");
		newDef.addExpression(newList, "AND");

		return (ExpressionDefinition) entry.exitFunction(newDef);
	}			  

	protected void removeConsoleFilter(Attribute attribute, String id)
	{
		// Removes the first predicate in each quick list whose id equals the attribute name and
		// whose value equals the formatted id. With no saved definition there is nothing to
		// remove, so state and workspace are left untouched.
		Function entry = unit.entry(entryOf.Public, "removeConsoleFilter()");

		MutablePBased state = getState();
		MutablePBased stateFilters = (MutablePBased)state.getProperty("-4050");
		ExpressionDefinition definition = null;

		if (stateFilters == null)
		{
			if (entry.isTracing(classOf.Detail))
				entry.print("CommonEventAdapter " + this.adapterID + " STATE FILTERS definition is null");
		}
		else
			definition = (ExpressionDefinition)stateFilters.getProperty("-4051A");

		if (definition == null)
		{
			if (entry.isTracing(classOf.Error))
				entry.print("CommonEventAdapter " + this.adapterID + " STATE FilterSelection property is null. No action");

			entry.exit();
			return;
		}

		// remove the matching predicate from the quick expression lists
		Enumeration exprEnum = definition.elements();
		if (exprEnum == null)
		{
			if (entry.isTracing(classOf.Detail))
				entry.print("CommonEventAdapter " + this.adapterID + " FilterSelection Definition is empty");
		}
		else
		{
			// Formatted as in addConsoleFilter so stored values match.
			String attributeName = (String)attribute.getProperty("-1020");
			String attributeValue = attribute.format(id, false);

			String attributeToken = "#" + attributeName;

			if (entry.isTracing(classOf.Detail))
				entry.print("CommonEventAdapter " + this.adapterID + " PredAttributeToken " + attributeToken +
														"  PredValue: " + attributeValue);

			int exprCount = 0;
			boolean predicateRemoved = false;

			while (exprEnum.hasMoreElements())
			{
				ExpressionList localList = (ExpressionList)exprEnum.nextElement();
				if ((localList != null) && (localList.isQuick()))
				{
					exprCount++;

					Enumeration predicateEnumeration = localList.elements();
					if (predicateEnumeration == null)
					{
						if (entry.isTracing(classOf.Detail))
							entry.print("CommonEventAdapter " + this.adapterID + " QuickFilter ExpressionList " + exprCount +
										   " is empty (no inner expressions)");
						continue;
					}
					while (predicateEnumeration.hasMoreElements())
					{
						ExpressionPredicate localPred = (ExpressionPredicate)predicateEnumeration.nextElement();

						if (entry.isTracing(classOf.Detail))
							entry.print("CommonEventAdapter " + this.adapterID + " PredicateID: " +
												 localPred.id() + "  PredicateValue: " + localPred.value());

						// The id is compared with the bare attribute name, the form the ids take.
						// Only the first matching predicate in each list is removed.
						if ((localPred.id().equalsIgnoreCase(attributeName)) && (localPred.value().equalsIgnoreCase(attributeValue)))
						{
							if (entry.isTracing(classOf.Detail))
								entry.print("CommonEventAdapter " + this.adapterID + " Removing QuickFilter predicate " + id);

							localList.remove(localPred);
							predicateRemoved = true;
							break;
						}
					}
					if (entry.isTracing(classOf.Detail))
					{
						if (predicateRemoved)
							entry.print("CommonEventAdapter " + this.adapterID + ": attribute token " +
									   attributeToken + " found in QuickExpressionList ");
						else
							entry.print("CommonEventAdapter " + this.adapterID + ": attribute token " +
									   attributeToken + " not found in QuickExpressionList ");
					}
					// Quick lists emptied by the removal are dropped from the definition.
					if (localList.size() == 0)
						definition.removeExpression(localList);
				}
			}

			if (stateFilters == null)
				stateFilters = new PropertySet();

			// With its last predicate removed the quick filter goes, so no empty filter hides
			// every event.
			if (definition.elements().hasMoreElements())
				stateFilters.putProperty("-4051A", definition);
			else
				stateFilters.removeProperty("-4051A");
			// The -4050 set is put back even when only the -4051A entry changed, and setState
			// below publishes it.
			state.putProperty("-4050", stateFilters);

			eventFlowRows_ = false;

			this.setState(state);

			// Notify workspace that its state has changed 
			Workspace workspace = this.getWorkspace();
			if (workspace != null)
				workspace.setWorkspaceChanged(true);
		}
		entry.exit();
	}	

	public void connectorStatusInitialized(PropertySet connectorStatuses)
	{
		// Decides whether to pop up the status dialog before replacing the stored statuses. With
		// the preference on it asks for the dialog when the new set is null, when an empty set
		// replaces no set or a non-empty one, when a connector is new or its status changed, or,
		// with nothing stored, when a connector's status is not 10, the code
		// setConnectorStatusOnToolbar shows with the operational group.
		Function entry = unit.entry(entryOf.Public, "connectorStatusInitialized(PropertySet)");
		
		final boolean launchConnStatDialogPref = getLaunchConnStatDialogPref();
		
		boolean launchConnStatDialog = false;
		
		if (launchConnStatDialogPref == true)
		{
			PropertySet statuses = getGlobalConnectorStatuses();
			
			if (connectorStatuses != null)
			{
				if (connectorStatuses.size() > 0)
				{
					// The loop stops at the first reason to show the dialog; elements that are not
					// connector statuses are traced and skipped.
					for (Enumeration connectorStatusStruct = connectorStatuses.propertyElements();
							((launchConnStatDialog == false) &&
							(connectorStatusStruct.hasMoreElements()));)
					{
						PropertyElement element = (PropertyElement) connectorStatusStruct.nextElement();
						if (element.getValue() instanceof CommonEventConnectorStatus)
						{
							CommonEventConnectorStatus conn = (CommonEventConnectorStatus) element.getValue();
							if (statuses != null)
							{
								CommonEventConnectorStatus connStatus =
									(CommonEventConnectorStatus) statuses.getProperty(conn.getId());
								if (connStatus != null)
								{
									// Check to see if status values differs
									if (connStatus.getStatus() != conn.getStatus())
										launchConnStatDialog = true;
								}
								else
								{
									// Doesn't exist in current status list - new connector
									launchConnStatDialog = true;
								}
							}
							else
							{
								// No status list - new connector.  Check if status is not operational.
								if (conn.getStatus() != 10)
									launchConnStatDialog = true;
							}
						}
						else if (entry.isTracing(classOf.Detail))
							entry.print("CommonEventAdapter " + this.adapterID +
										" Invalid connector status object in connector status set: " +
										((element.getValue() != null) ? element.getValue().getClass().getName() : "null") + ".");
					}
				}
				else
				{
					if ((statuses == null) || (statuses.size() > 0))
						launchConnStatDialog = true;
					if (entry.isTracing(classOf.Detail))
						entry.print("CommonEventAdapter " + this.adapterID +
									" Empty connector status set received.");
				}
			}
			else
			{
				// Null status list received
				launchConnStatDialog = true;
				if (entry.isTracing(classOf.Detail))
					entry.print("CommonEventAdapter " + this.adapterID +
								" Null connector status set received.");
			}
		}

		// Stored whatever the preference, so the toolbar icon and an open dialog follow the newest
		// set.
		setGlobalConnectorStatuses(connectorStatuses);
		setConnectorStatusOnToolbar(getHighestConnectorStatus());

		launchConnectorStatusDialog(false, launchConnStatDialogPref, launchConnStatDialog);
		entry.exit();
	}
	
	public void connectorStatusChanged(CommonEventConnectorStatus connectorStatus)
	{
		// Same decision for one connector: with the preference on, a connector that is new or
		// whose status differs from the stored one asks for the dialog. It is then merged into the
		// stored set, which is created if needed; a null status leaves the set as it is but still
		// refreshes the icon.
		Function entry = unit.entry(entryOf.Public, "connectorStatusChanged(CommonEventConnectorStatus)");

		final boolean launchConnStatDialogPref = getLaunchConnStatDialogPref();
		
		boolean launchConnStatDialog = false;
		
		if (launchConnStatDialogPref == true)
		{
			if (connectorStatus != null)
			{
				PropertySet statuses = getGlobalConnectorStatuses();
				if (statuses != null)
				{
					CommonEventConnectorStatus connStatus =
						(CommonEventConnectorStatus) statuses.getProperty(connectorStatus.getId());
					if (connStatus != null)
					{
						// Check to see if status values differs
						if (connStatus.getStatus() != connectorStatus.getStatus())
							launchConnStatDialog = true;
					}
					else
						// Doesn't exist in current status list - new connector
						launchConnStatDialog = true;
				}
				else
					// No status list - new connector
					launchConnStatDialog = true;
			}
			else if (entry.isTracing(classOf.Detail))
				entry.print("CommonEventAdapter " + this.adapterID +
							" Null connector status object received.");
		}
		
		PropertySet statuses = getGlobalConnectorStatuses();
		if (statuses == null)
			statuses = new PropertySet();
		if (connectorStatus != null)
			statuses.putProperty(connectorStatus.getId(), connectorStatus);
		setGlobalConnectorStatuses(statuses);
		setConnectorStatusOnToolbar(getHighestConnectorStatus());

		launchConnectorStatusDialog(false, launchConnStatDialogPref, launchConnStatDialog);
		entry.exit();
	}

	public void connectorStatusCleared()
	{
		// Only traces; the stored statuses and the icon are left as they are.
		Function entry = unit.entry(entryOf.Public, "connectorStatusCleared()");
		entry.exit();
	}
	
	/**
	 * Private method that retrieves the set of connector statuses from
	 * the Workplace properties.
	 * 
	 * @return	The connector status set or null if the set is not (yet) defined.
	 */
	private PropertySet getGlobalConnectorStatuses()
	{
		Function entry = unit.entry(entryOf.Public, "getGlobalConnectorStatuses()");
		
		PropertySet statuses = null;

		// Get the connector status list from the workplace.
		Workplace workPlaceAdapter = Workplace.getWorkplace();
		// The set lives on the Workplace, so all adapter instances share it; null when there is no
		// workplace or nothing has been stored.
		if (workPlaceAdapter != null)
			statuses = (PropertySet) workPlaceAdapter.getProperty("CEV_CONNSTATUS_SET", true);
		else if (entry.isTracing(classOf.Error))
			entry.print("CommonEventAdapter " + this.adapterID + "Unable to access workplace: returning null global connector status set.");
		
		return (PropertySet) entry.exitFunction(statuses);
	}
	
	/**
	 * Private method that sets the current connector statuses in
	 * the Workplace.
	 * 
	 * @param connectorStatuses		The list of connector statuses to save to the Workplace.
	 */
	private void setGlobalConnectorStatuses(PropertySet connectorStatuses)
	{
		Function entry = unit.entry(entryOf.Public, "setGlobalConnectorStatuses(PropertySet)");

		// Set the connector status list in the workplace.
		Workplace workPlaceAdapter = Workplace.getWorkplace();
		if (workPlaceAdapter != null)
		{
			// A null set removes the workplace property rather than storing null.
			if (connectorStatuses != null)
				workPlaceAdapter.putProperty("CEV_CONNSTATUS_SET", connectorStatuses, true);
			else
				workPlaceAdapter.removeProperty("CEV_CONNSTATUS_SET");
		}
		else if (entry.isTracing(classOf.Error))
			entry.print("CommonEventAdapter " + this.adapterID + "Unable to access workplace: cannot store global connector status set.");

		entry.exit();
	}
	
	/**
	 * Private method that retrieves the user preference for the state
	 * of the launch connector status dialog from the Workplace properties.
	 * 
	 * @return	The saved preference, or the default if none is saved.
	 */
	private boolean getLaunchConnStatDialogPref()
	{
		Function entry = unit.entry(entryOf.Public, "getLaunchConnStatDialogPref()");
		
		// Keeps the default of true when the workplace, its -19099 set, the PREFERENCES_CEV set or
		// the flag itself is missing.
		boolean launchConnStatDialog = DEFAULT_LAUNCHCONNSTATDIALOG;

		// Get the launch connector status dialog preference from the workplace.
		Workplace workPlaceAdapter = Workplace.getWorkplace();
		if (workPlaceAdapter != null)
		{
			PropertySet workPlacePrefs = (PropertySet) workPlaceAdapter.getProperty("-19099");
			if (workPlacePrefs != null)
			{
				PropertySet cevPrefs = (PropertySet) workPlacePrefs.getProperty("PREFERENCES_CEV");
				if (cevPrefs != null)
				{
					Boolean launch = (Boolean) cevPrefs.getProperty("PROP_LAUNCHCONNSTATDIALOG");
					
					if (launch != null)
					{
						launchConnStatDialog = launch.booleanValue();
						if (entry.isTracing(classOf.Detail))
							entry.print("CommonEventAdapter " + this.adapterID + "Using saved launch connector status dialog preference = " + launchConnStatDialog + ".");
					}
					else if (entry.isTracing(classOf.Detail))
						entry.print("CommonEventAdapter " + this.adapterID + "No launch connector status preference: using default launch connector status dialog preference = " + launchConnStatDialog + ".");
				}
				else if (entry.isTracing(classOf.Detail))
					entry.print("CommonEventAdapter " + this.adapterID + "No CEV preferences: using default launch connector status dialog preference = " + launchConnStatDialog + ".");
			}
			else if (entry.isTracing(classOf.Detail))
				entry.print("CommonEventAdapter " + this.adapterID + "No workplace preferences: using default launch connector status dialog preference = " + launchConnStatDialog + ".");
		}
		else if (entry.isTracing(classOf.Error))
			entry.print("CommonEventAdapter " + this.adapterID + "Unable to access workplace: using default launch connector status dialog preference = " + launchConnStatDialog + ".");
			
		return (boolean) entry.exitFunction(launchConnStatDialog);
	}
	
	/**
	 * Private method that sets the user preference for the state
	 * of the launch connector status dialog in the Workplace .
	 * 
	 * @param launchConnStatDialog		The value for the preference.
	 */
	private void setLaunchConnStatDialogPref(boolean launchConnStatDialog)
	{
		Function entry = unit.entry(entryOf.Public, "setLaunchConnStatDialogPref(boolean)");

		// Get the launch connector status dialog preference workplace.
		Workplace workPlaceAdapter = Workplace.getWorkplace();
		if (workPlaceAdapter != null)
		{
			PropertySet workPlacePrefs = (PropertySet) workPlaceAdapter.getProperty("-19099");
			// Missing containers are created but attached only when the value differs from the
			// default. Example: storing false with nothing saved attaches both sets, writes FALSE
			// and saves; storing true with nothing saved compares equal to the TRUE fallback and
			// saves nothing.
			if (workPlacePrefs == null)
			{
				workPlacePrefs = new PropertySet();
				if (launchConnStatDialog != DEFAULT_LAUNCHCONNSTATDIALOG)
				{
					workPlaceAdapter.putProperty("-19099", workPlacePrefs);
					if (entry.isTracing(classOf.Detail))
						entry.print("CommonEventAdapter " + this.adapterID + "No workplace preferences: creating workplace preferences now.");
				}
			}
			
			PropertySet cevPrefs = (PropertySet) workPlacePrefs.getProperty("PREFERENCES_CEV");
			if (cevPrefs == null)
			{
				cevPrefs = new PropertySet();
				if (launchConnStatDialog != DEFAULT_LAUNCHCONNSTATDIALOG)
				{
					workPlacePrefs.putProperty("PREFERENCES_CEV", cevPrefs);
					if (entry.isTracing(classOf.Detail))
						entry.print("CommonEventAdapter " + this.adapterID + "No CEV preferences: creating CEV preferences now.");
				}
			}
			
			Boolean launch = (Boolean) cevPrefs.getProperty("PROP_LAUNCHCONNSTATDIALOG", Boolean.TRUE);
			
			if (launch.booleanValue() != launchConnStatDialog)
			{
				if (entry.isTracing(classOf.Detail))
					entry.print("CommonEventAdapter " + this.adapterID + " The launch connector status dialog state property has been changed to " + launchConnStatDialog + ".");
				
				// The workplace is saved only when the value actually changes.
				cevPrefs.putProperty("PROP_LAUNCHCONNSTATDIALOG", launchConnStatDialog ? Boolean.TRUE : Boolean.FALSE);
		
				// Save the workplace now that the preference has changed
				workPlaceAdapter.saveWorkplace(1, null);
			}
		}
		else if (entry.isTracing(classOf.Error))
			entry.print("CommonEventAdapter " + this.adapterID + "Unable to access workplace: cannot set launch connector status dialog preference.");

		entry.exit();
	}

	private int getHighestConnectorStatus()
	{
		Function entry = unit.entry(entryOf.Public, "getHighestConnectorStatus(PropertySet)");

		PropertySet connectorStatuses = getGlobalConnectorStatuses();
		
		// -2 stands for no stored set and 0 for a set with no entries; otherwise the largest
		// status wins, a null entry counting as 0. Example: statuses 10 and 30 give 30, shown with
		// the unstable group; no set gives -2, shown with the error group.
		int highestStatus = -2;
		if (connectorStatuses != null)
		{
			highestStatus = 0;
			for (Enumeration connectorStatusStruct = connectorStatuses.propertyElements();
					connectorStatusStruct.hasMoreElements();)
			{
				PropertyElement element = (PropertyElement) connectorStatusStruct.nextElement();
				CommonEventConnectorStatus conn = (CommonEventConnectorStatus) element.getValue();
				
				int connStatus = (conn != null) ? conn.getStatus() : 0;
				if (connStatus > highestStatus)
					highestStatus = connStatus;
			}
		}
		
		return entry.exitFunction(highestStatus);
	}
	
	public void setConnectorStatusOnToolbar(int status)
	{
		// Picks one status action's resource group by code and copies it onto the toolbar button;
		// any code without a case, including -2, uses the error group.
		Function entry = unit.entry(entryOf.Public, "setConnectorStatusOnToolbar(int)");
		
		ResourceGroup resourceGroup;
		
		switch (status)
		{
			case 40:
				resourceGroup = toolBarContainer_.getLaunchConnStatConfigError().getResourceGroup();
				break;
			case 20:
				resourceGroup = toolBarContainer_.getLaunchConnStatInitializing().getResourceGroup();
				break;
			case 0:
				resourceGroup = toolBarContainer_.getLaunchConnStatNone().getResourceGroup();
				break;
			case 50:
				resourceGroup = toolBarContainer_.getLaunchConnStatNotOperational().getResourceGroup();
				break;
			case 10:
				resourceGroup = toolBarContainer_.getLaunchConnStatOperational().getResourceGroup();
				break;
			case 30:
				resourceGroup = toolBarContainer_.getLaunchConnStatUnstable().getResourceGroup();
				break;
			default:
				resourceGroup = toolBarContainer_.getLaunchConnStatError().getResourceGroup();
				break;
		}
		toolBarContainer_.getLaunchConnStat().setResourceGroup(resourceGroup);

		entry.exit();
	}

	public void launchConnectorStatusDialog(final boolean launchedFromToolbar, final boolean launchConnStatDialog, final boolean displayDialog)
	{
		Function entry = unit.entry(entryOf.Public, "launchConnectorStatusDialog(boolean,boolean,boolean)");
		
		// Work is posted to the event thread when the dialog should be shown or is already open
		// and needs fresh data; otherwise nothing happens.
		if ((displayDialog) || (connStatDialog_ != null))
		{
			SwingUtilities.invokeLater(new Runnable() 
			{
				public void run()
				{
					runLaunchConnectorStatusDialog(launchedFromToolbar, launchConnStatDialog, displayDialog);
				}
			});
		}
		entry.exit();
	}

	private void runLaunchConnectorStatusDialog(boolean launchedFromToolbar, boolean launchConnStatDialog, boolean displayDialog)
	{
		// Error boxes appear only when display was asked for: one when no set is stored, another
		// when the set is empty. With connectors present, a dialog is built and run only when none
		// is open and display was asked; an open dialog just receives the new array.
		Function entry = unit.entry(entryOf.Public, "runLaunchConnectorStatusDialog(boolean,boolean,boolean)");
		
		PropertySet statuses = getGlobalConnectorStatuses();
		if (statuses == null)
		{
			if (displayDialog)
				showError(msgBundle.getString("CONNECTOR_STATUS_ERROR"), bundle.getString("KFWa0001"));
		}
		else if (statuses.size() == 0)
		{
			if (displayDialog)
				showError(msgBundle.getString("NO_CONNECTORS_ERROR"), bundle.getString("KFWa0001"));
		}
		else
		{
			// Sized from size() and filled in the set's enumeration order.
			CommonEventConnectorStatus[] connectors = new CommonEventConnectorStatus[statuses.size()];
			int conn = 0;
			for (Enumeration connectorStatusStruct = statuses.propertyElements();
				connectorStatusStruct.hasMoreElements(); )
			{
				PropertyElement pe = (PropertyElement)connectorStatusStruct.nextElement();
				connectors[conn++] = (CommonEventConnectorStatus)pe.getValue();
			}
		
			if ((connStatDialog_ == null) && (displayDialog))
			{
				// Parented to the frame around this adapter's component; the fourth argument is
				// true for automatic launches and false for toolbar launches.
				connStatDialog_ = new CommonEventConnectorStatusDialog(
											WindowAdapter.getFrame((Container)getComponent()),
											this,
											connectors,
											! launchedFromToolbar,
											launchConnStatDialog);
				connStatDialog_.run();
			}
			else if (connStatDialog_ != null)
				connStatDialog_.update(connectors);
		}
		
		entry.exit();
	}
	
	public void notifyConnectorStatusDialogClose(boolean launchConnStatDialog)
	{
		// Called when the dialog closes: drops the shared reference so the next launch builds a
		// new dialog, and stores the dialog's launch preference.
		Function entry = unit.entry(entryOf.Public, "closeConnectorStatusDialog(boolean)");
		connStatDialog_ = null;
		setLaunchConnStatDialogPref(launchConnStatDialog);
		entry.exit();	
	}
	
	protected boolean isViewAuthorized ()
	{
		Function entry = unit.entry(entryOf.Public, "isViewAuthorized()");
		// This view permission gates the row updates in runUpdateComponentFromModel.
		return entry.exitFunction( UserManager.getCurrentUser().isPermitted("KFW/EVENT/*/VIEW"));
	}
	
	protected boolean isViewOrModifyAuthorized ()
	{
		Function entry = unit.entry(entryOf.Public, "isViewOrModifyAuthorized()");
		// Either the view or the modify permission is enough.
		return entry.exitFunction
		(
		(UserManager.getCurrentUser().isPermitted("KFW/EVENT/*/VIEW")) ||
		(UserManager.getCurrentUser().isPermitted("KFW/EVENT/*/MODIFY"))
		);
	}
	
	protected void showUnauthorizedModel()
	{
		// Builds a one-column, one-row table carrying the two authorization messages, marks it
		// -2103 TRUE and renders it through the base class directly rather than through
		// runUpdateComponentFromModel. The component is then laid out and repainted, and the
		// workspace is marked unchanged.
		Function entry = unit.entry(entryOf.Public, "isViewOrModifyAuthorized()");
		PBasedModel propModel = new PBasedModel();
		String msg = msgBundle.getString("HOTLOG_REQUIRED_AUTH");
		propModel.putProperty("-16009",msg);
		propModel.putProperty("-1020",msg);
		PBasedList attrList = new PBasedList();
		attrList.add(propModel);
		PBasedArray rowValues = new PBasedArray();
		rowValues.add(msgBundle.getString("HOTLOG_MISSING_REQUIRED_AUTH"));
		PBasedTable model = new PBasedTable(attrList);	
		model.putProperty("-2103",Boolean.TRUE);
		model.addRow(rowValues);
		super.updateComponentFromModel(model);
		JComponent comp = (JComponent)getComponent();
		comp.invalidate();
		comp.validate();
		comp.repaint();
		if(getWorkspace () != null)
			getWorkspace().setWorkspaceChanged(false);
		entry.exit();
	}
	
	public final void consolePause()
	{
		// Sets the paused flag, changes the status label and the -1022 text, and gives the
		// combined button the resume look; requires the toolbar container. Callers set
		// consolePausedByButton_ themselves when the button is the cause.
		Function entry = unit.entry(entryOf.Public, "consolePause()");
		consolePaused_ = true;
		toolBarContainer_.getlabelPauseResume().setText(ResString.getString("TOOLBAR_CONSOLE_PAUSED"));
		setTitleOverride(consolePaused_);
		toolBarContainer_.getConsolePauseResume().setResourceGroup(toolBarContainer_.getConsoleResume().getResourceGroup());
		entry.exit();
	}

	public final void consoleResume()
	{
		Function entry = unit.entry(entryOf.Public, "consoleResume()");
		// Resuming touches Swing components, so off the event thread the work is posted there.
		if (SwingUtilities.isEventDispatchThread())
			_consoleResume();
		else
			SwingUtilities.invokeLater(new Runnable() 
			{
				public void run()
				{
					_consoleResume();
				}
			});
		entry.exit();
	}

	private final void _consoleResume()
	{
		Function entry = unit.entry(entryOf.Public, "_consoleResume()");
		// Scrolls back to the origin, the position adjustmentValueChanged treats as unpaused, then
		// clears both pause flags and stops the timer.
		JTable table = (JTable) getTableComponent();

		Rectangle rect = new Rectangle(0,0,0,0);
		if(table != null)
			table.scrollRectToVisible(rect) ;
		
		consolePaused_ = false;
		consolePausedByButton_=false;
		if((autoResumeTimer != null) && (autoResumeTimer.isRunning()))	
			autoResumeTimer.stop();				
		
		toolBarContainer_.getlabelPauseResume().setText(ResString.getString("TOOLBAR_CONSOLE_ACTIVE"));
		
		setTitleOverride(consolePaused_);

		// Held-back updates are replayed as one rebuild from the cache.
		if(updatesWhilePaused_)
		{
			updatesWhilePaused_ = false;
			updateComponentFromModel(null);		
		}
		// Gives the combined button the pause look again.
		toolBarContainer_.getConsolePauseResume().setResourceGroup(toolBarContainer_.getConsolePause().getResourceGroup());
		entry.exit();
	}
	
	private void createAutoResumeTimer()
	{
		// Builds the listener once and a new timer on each call; an unparsable delay property
		// keeps the previous delay. Example: a value of 30 gives a 30000 ms timer, and without the
		// property it is 60000 ms. The timer repeats until _consoleResume stops it.
		Function entry = unit.entry(entryOf.Private, "createAutoResumeTimer()");

		if(autoResumeActionListener == null)
		{
			autoResumeActionListener = new java.awt.event.ActionListener() 
			{ 
				public void actionPerformed(ActionEvent e) 
				{ 
					consoleResume();
				} 
			};
		}

		String property = CNPGlobalAppContext.getProperty("cnp.eventcon.autoresume.delay");
		if(property != null)
		{
			try
			{
				autoResumeDelay = Integer.parseInt(property);
			}
			catch(NumberFormatException nfe)
			{}
		}
		if(entry.isTracing(classOf.Detail))
			entry.print("Creating auto-resume timer with delay of " + autoResumeDelay + " secs");

		autoResumeTimer = new javax.swing.Timer(autoResumeDelay * 1000, autoResumeActionListener);

		final javax.swing.Timer _autoResumeTimer = autoResumeTimer;
		SwingUtilities.invokeLater(new Runnable() 
		{
			public void run()
			{
				_autoResumeTimer.start();
			}
		});
		
		entry.exit();
	}
	
	private void removeAutoResumeTimer()
	{
		// Expects the timer to exist; cleanup checks this before calling.
		Function entry = unit.entry(entryOf.Private, "removeAutoResumeTimer()");
		
		if(autoResumeTimer.isRunning())
			autoResumeTimer.stop();
		if(autoResumeActionListener != null)
		{	
			autoResumeTimer.removeActionListener(autoResumeActionListener);
			autoResumeActionListener = null;
		}	
		autoResumeTimer = null;
		
		entry.exit();
	}
	
    public void setDropInProgress(boolean value)
    {
    	dropInProgress_ = value;
    }
	
    public boolean isDropInProgress()
    {
    	return dropInProgress_;
    }

	public PBased getPBasedRow(int iRow)
	{
		// All row lookups go through getRow, which maps a displayed index to the matching cache
		// row.
		return (PBased)getRow(iRow);
	}
	
	public PBasedTable.Row getTableRow(int row)
	{
		return getRow(row);
	}
	
	public PBasedTable.Row getSelectedRow()
	{
		Function entry = unit.entry(entryOf.Public, "getSelectedRow()");
		// selectedRow is the base class's current selection index.
		PBasedTable.Row row = getRow(selectedRow);
		return (PBasedTable.Row) entry.exitFunction(row);
	}

	public Object[] getSelectedObjects()
	{
		Function entry = unit.entry(entryOf.Public, "getSelectedObjects()");
		// Selected view indices are mapped through getRow; entries are null where no row is found.
		int[] selRows = ((JTable) getComponent()).getSelectedRows();
		PBasedTable.Row[] selObjects = getSelectedRows(selRows);
		return (Object[]) entry.exitFunction(selObjects);
	}
	
	public PBasedTable.Row[] getSelectedRows(int[] indices)
	{
		Function entry = unit.entry(entryOf.Public, "getSelectedRow()");

		PBasedTable.Row[] rows = new PBasedTable.Row[indices.length];
		for(int i = 0; i < indices.length; i++)
		{
			rows[i] = getRow(indices[i]);
		}
		return (PBasedTable.Row[]) entry.exitFunction(rows);
 	}
	
	public int[] getUnderMouseRowIndices(MouseEvent evt)
	{
		Function entry = unit.entry(entryOf.Public, "getSelectedRow()");
		JTable table = (JTable) getTableComponent();
		// rowAtPoint gives -1 outside any row, which yields an empty array; otherwise the array
		// holds one index.
		int row = (table != null) ? table.rowAtPoint(new Point(evt.getX(), evt.getY())) : -1;
		int[] rows = new int[0];
		if (row >= 0)
			rows = new int[]{row};
		return (int[])entry.exitFunction(rows);
	}
	
	public PBasedTable.Row[] getUnderMouseRows(MouseEvent evt)
	{
		Function entry = unit.entry(entryOf.Public, "getSelectedRow()");
		PBasedTable.Row[] rows = new PBasedTable.Row[0];
		// The result has one row per index, null where getRow finds none.
		int[] indices = getUnderMouseRowIndices(evt);
		if (indices != null)
		{
			rows = new PBasedTable.Row[indices.length];
			for(int i = 0; i < indices.length; i++)
				rows[i] = getRow(indices[i]);
		}
		return (PBasedTable.Row[])entry.exitFunction(rows);
	}

	public PBasedTable.Row getRow(int index)
	{
		// Maps a displayed, filtered row index to a row of the unfiltered cache clone. The
		// displayed row's TIMECREATED value and its CEV_ROWUID property locate the row in the
		// shared CommonEventCache; if that fails, the index is used directly on the unfiltered
		// table when it is in range. With no table, adapter or unfiltered table the result is
		// null.
		Function entry = unit.entry(entryOf.Public, "getRow(int)");

		PBasedTable.Row row = null;

		JTable table = (JTable) getTableComponent();
		TableModelAdapter adapter = (TableModelAdapter)
						(((table != null) ? table.getModel() : null));  // should be TableModelAdapter

		PBasedTable unfiltered = (adapter != null) ? adapter.getUnfilteredTable() : null;
		
		if (unfiltered != null)
		{
			PBasedArray filtered = (PBasedArray) adapter.getRow(index, false);

			if (filtered != null)
			{
				// VISIBLE_ORDERED_TABLE_COLUMNS[6] is TIMECREATED, so reordering that array
				// changes this lookup.
				int colIndex = adapter.getColumnIDIndex(VISIBLE_ORDERED_TABLE_COLUMNS[6]);  // event timeCreated
				if (colIndex >= 0)
				{
					Object timeCreated = filtered.at(colIndex);
					Object uid = filtered.getProperty("CEV_ROWUID");
					if ((uid != null) && (timeCreated != null))
					{
						PBasedArray cachedRow = CommonEventCache.getSingleton().findRowInCacheModel
												((Integer) uid, (String) timeCreated);
						if (cachedRow != null)
							row = new PBasedTable.Row(unfiltered, cachedRow);
						else if (entry.isTracing(classOf.Detail))
							entry.print("WARNING: Failed to find row with uid=" + uid + ", timeCreated=" + timeCreated +
									   "; using filteredModel index");
					}
				}
			}
			if ((row == null) && (index >= 0) && (index < unfiltered.getRowCount()))
				row = new PBasedTable.Row(unfiltered, unfiltered.getRow(index));
		}

		return (PBasedTable.Row) entry.exitFunction(row);
	}

	protected boolean isObjectSelected(Object o, Object[] objects)
	{
		// Matching is by equal -1020 strings, not identity; a missing -1020 on o means no match.
		Function entry = unit.entry(entryOf.Public, "isObjectSelected(Object, Object[])");
		boolean isSelected = false;

		if ((o instanceof PBased) && (objects != null))
		{
			String name1 = (String) ((PBased)o).getProperty("-1020");
			if (name1 != null)
			{
				String name2 = null;
				for (int i = 0; i < objects.length; i++)
				{
					if (objects[i] instanceof PBased)
					{
						name2 = (String) ((PBased) objects[i]).getProperty("-1020");
						if (name1.equals(name2))
						{
							isSelected = true;
							break;
						}
					}
				}
			}
		}
		return entry.exitFunction(isSelected);
	}

	public static void registerAdapterType() 
	{
		// Builds and registers the COMMONEVENTCONSOLE adapter type: class name, permission
		// settings, the two required permission strings, a feature tag, the filter, threshold and
		// style panels, header and footer panels, and a proxy of default state holding a chart
		// gallery built from the visible columns. ObjectFactory turns the model into an
		// AdapterType; on any failure the exception is traced and the type is not registered.
		Function entry = unit.entry(entryOf.Public, "registerAdapterType()");

		MutablePBased adapterType = new PBasedModel("COMMONEVENTCONSOLE",
							"candle.fw.pres.AdapterType", "COMMONEVENTCONSOLE");

		adapterType.putProperty("-4000", CommonEventAdapter.class.getName());
		adapterType.putProperty("-1021A", "kfw.CommonEventAdapter");
		adapterType.putProperty("-1010", "PropertySet");

		// permission settings of the adapter type
		PBasedModel permission = new PBasedModel();
		permission.putProperty("-1650", false);
		permission.putProperty("-1652", false);
		permission.putProperty("-1651", 0x40000000);
		adapterType.putProperty("-1029", permission);

		Array requiredActions = new Array();
		requiredActions.add("KFW/EVENT/*/VIEW");
		requiredActions.add("KFW/FEATURE/DE/ENABLE");
		adapterType.putProperty("-2012", requiredActions);

		PropertySet featureTag = new PropertySet();
		featureTag.putProperty("-1020", "COMMONEVENTCONSOLE");
		featureTag.putProperty("-1028", "FW");
		adapterType.putProperty("-1031", featureTag);

		adapterType.putProperty ("-4010",
			new String[]{"candle.fw.pres.dialogs.FilterPanel", "candle.fw.pres.dialogs.ThresholdPanel",
			"candle.fw.pres.dialogs.StylePanel"});

		PropertySet headerFooterNamesSet = new PropertySet();
		headerFooterNamesSet.putProperty ("Header", "ChartTitlePanel");
		headerFooterNamesSet.putProperty ("Footer", "ChartTitlePanel");
		adapterType.putProperty("-4245", headerFooterNamesSet);
		adapterType.putProperty("-4244", "CommonEventConsoleImageMapPanel");
		adapterType.putProperty("-4246", "Header");

		MutablePBased proxy = new PBasedModel(CommonEventAdapter.class.getName());
		proxy.putProperty("-1022", NamedAttributeHelper.resolveText("kfw:COMMONEVENTCONSOLE_TEXT"));
		proxy.putProperty("-1021A", "kfw.CommonEventAdapter");

		proxy.putProperty("-4067", CommonEventContext.class.getName());
		proxy.putProperty("-2103", true);
		proxy.putProperty("-2103a", true);

		PBasedModel chartGallery = new PBasedModel();
		chartGallery.putProperty("-4201", 7);
		chartGallery.putProperty("-4203a", false);
		chartGallery.putProperty("-4204", false);
		chartGallery.putProperty("-4206", "Serif");
		chartGallery.putProperty("-4208", 1);
		chartGallery.putProperty("-4207", 16);
		chartGallery.putProperty("-4209", false);
		chartGallery.putProperty("-4211", "Serif");
		chartGallery.putProperty("-4213", 0);
		chartGallery.putProperty("-4212", 14);
		chartGallery.putProperty("-2508", 2147483646);
		PropertySet chartCNFMap = new PropertySet();

		// The visible column order is stored twice, once as a list and once as the array itself,
		// and the severity column is paired with 120 in the calculated list.
		Array cats = new Array(VISIBLE_ORDERED_TABLE_COLUMNS);
		String[] vAttr = VISIBLE_ORDERED_TABLE_COLUMNS;
		chartCNFMap.putProperty("-4059B", cats);
		chartCNFMap.putProperty("-4057", vAttr);

		Array calculated = new Array();
		Pair pair = new Pair(TABLE_COLUMNS[6], new Integer(120));  //severity
		calculated.add(pair);
		chartCNFMap.putProperty("-4059C", calculated);
		chartGallery.putProperty("-4050", chartCNFMap);

		proxy.putProperty("-1029", chartGallery);
		adapterType.putProperty("-4060", proxy);

		AdapterType adType = null;
		try
		{
			// construct, initialize, and return an object
			adType = (AdapterType) ObjectFactory.make(adapterType);
			AdapterTypeTable.addAdapterType(adType);
		}
		catch (Exception ex)
		{
			if (entry.isTracing(classOf.Error))
				entry.print(ex, true);
		}

	   entry.exit();
	}

	final Frame getCandleFrame()
	{
		// Finds the frame around the workspace's parent container; any exception, such as a
		// missing workspace, yields null.
		Function entry = unit.entry(entryOf.Private, "getCandleFrame()");

		Frame parentFrame = null;
		try
		{
			Container parentContainer = (Container) getWorkspace().getParentContainer().getComponent();
			parentFrame = WindowAdapter.getFrame(parentContainer);
		}
		catch (Exception ex)
		{
			if (entry.isTracing(classOf.Error))
				entry.print(ex, true);
		}
		return (Frame)entry.exitFunction(parentFrame);
	}

	final void showError (String errStr, String errTitle)
	{
		Function entry = unit.entry(entryOf.Private, "showError(String,String)");
		// An adapter with a parent anchors the box on its own component; otherwise the workspace
		// frame, possibly null, is used.
		Component parent = (getParent() != null) ? (Component)getComponent() : getCandleFrame();
		showMsg(errStr, errTitle, parent, JOptionPane.ERROR_MESSAGE);
		entry.exit();
	}

	final void showMsg (String msg, String title, Component parent, int msgType)
	{
		Function entry = unit.entry(entryOf.Private, "showMsg(String,String,Component,int)");
		// The message goes into a read-only, word-wrapped text area of 4 rows and 60 columns
		// inside a modal JOptionPane.
		JTextArea textArea = new JTextArea(msg, 4, 60);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setEditable(false);
		JOptionPane.showMessageDialog(parent, textArea, title, msgType);
		entry.exit();
	}

	private void setTitleOverride(boolean isPaused)
	{
		// Rewrites the -1022 text from its resolved form, wrapped in TITLE_PLUS_PAUSED when
		// paused, and writes it with a third argument of true; the predicate in
		// registerTitleListener passes only -1022 events whose -15045 flag is missing or false.
		Function entry = unit.entry(entryOf.Public, "setTitleOverride(boolean)");

		Object nameObj = getProperty ("-1022");
		if (null != nameObj && nameObj instanceof String)
		{
			String nameStr = NamedAttributeHelper.resolveText((String)nameObj);
			String pauseNameStr = nameStr;

			if (isPaused)
				pauseNameStr = FixMessageFormat.format (ResString.getString("TITLE_PLUS_PAUSED"), new String[]{nameStr});

			putProperty ("-1022", pauseNameStr, true);
		}
		entry.exit();
	}

	private void registerTitleListener()
	{
		// Listens for -1022 changes that pass the predicate, so text set from elsewhere while
		// paused gets the paused wording applied again.
		Function entry = unit.entry(entryOf.Public, "registerTitleListener()");

		PBasedModel.Listener nameListener = new TitlePropertyListener();

		UnaryPredicate nameChange = new UnaryPredicate()
		{
			public boolean execute(Object evt)
			{
				boolean ret = false;
				String propId = (String) ((PBasedEvent)evt).getProperty("-15030");
				if (null != propId && propId.equals("-1022"))
				{
					Boolean toOverride = (Boolean)((PBasedEvent)evt).getProperty("-15045");
					if (null == toOverride || false == toOverride.booleanValue())
						ret = true;
				}
				return ret;
			}
		};
		addPBasedListener (nameListener, nameChange);
		entry.exit();
	}

	// Only property changes act; additions and removals are ignored.
	private class TitlePropertyListener implements PBasedModel.Listener
	{
		public void propertyAdded(PBasedEvent evt) {}
		public void propertyRemoved(PBasedEvent evt) {}

		public void propertyChanged(PBasedEvent evt)
		{
			Function entry = unit.entry(entryOf.Public, "propertyChanged(PBasedEvent)");
			if (null != evt)
			{
				String id = (String) evt.getProperty("-15030");
				// id is dereferenced without a null check; the predicate has already required it
				// to equal -1022.
				if (id.equals("-1022"))
					setTitleOverride(consolePaused_);
			} 
			entry.exit();
		}
	}
}
