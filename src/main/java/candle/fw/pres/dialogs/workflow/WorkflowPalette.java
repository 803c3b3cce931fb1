package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;

import ilog.views.graphlayout.grid.IlvGridLayout;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.IlvSDMView;
import ilog.views.sdm.gui.IlvSDMDocumentController;
import ilog.views.sdm.gui.action.IlvSDMAction;
import ilog.views.sdm.gui.event.IlvSDMActiveDocumentViewListener;
import ilog.views.sdm.gui.util.IlvSDMUtils;
import ilog.views.sdm.model.IlvDefaultSDMModel;
import ilog.views.swing.IlvJScrollManagerView;
import ilog.views.swing.IlvToolTipManager;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class is the main container for palettes for collections of activities.
 */
public class WorkflowPalette extends JTabbedPane
	implements IlvSDMActiveDocumentViewListener, KfwIds {

	private IlvSDMDocumentController _controller;
	private WorkflowEditorDialog _theDialog;
	private static Vector _tabRuleSets;
	private URL _baseURL;
	private static String _workflowCSSFile;

	private IlvGridLayout _gridLayout = new IlvGridLayout();
	private boolean _gridLayoutAttached = false;

	/**
	 * Constructor
	 */
	public WorkflowPalette(	
		IlvSDMDocumentController controller, 
		URL url,
		WorkflowEditorDialog dialog) throws Exception
	{
		super();

		_controller = controller;
		_baseURL = url;
		_theDialog = dialog;
		_workflowCSSFile =
			_controller.getApplication().getDefaultStylesheet();

		// This ChangeListener is used to populate the selected tabRuleSet
		// view with the rules it defines and to lay it out, each time the
		// selected tab changes.
		this.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Detach the layout from the previous tab's grapher first, so only one grapher is
				// ever attached to the shared layout.
				if (_gridLayoutAttached) {
					_gridLayout.detach();
					_gridLayoutAttached = false;
				}
				// The selected index doubles as the position in _tabRuleSets; this holds because
				// init() adds one tab per rule set in vector order.
				if (WorkflowPalette.this.getSelectedIndex() > -1) {
					((TabRuleSet)_tabRuleSets.elementAt(
						WorkflowPalette.this.getSelectedIndex())).populateTab();
					IlvJScrollManagerView scrollView =
						(IlvJScrollManagerView)WorkflowPalette.this
							.getSelectedComponent();
					// scrollView may be null
					if (scrollView != null) {
						// Attach only after populateTab() has filled the view, so layoutTab()
						// arranges the newly added nodes.
						_gridLayout.attach(
							((IlvSDMView)scrollView
								.getView()).getSDMEngine().getGrapher());
						_gridLayout.setLayoutRegion(
							(IlvSDMView)scrollView.getView());
						_gridLayoutAttached = true;
						layoutTab();
					}
				}
			}
		});

		// Set the nominal width of the palette to 250px.
		Dimension prefDim = this.getPreferredSize();
		prefDim.width = 250;
		this.setPreferredSize(prefDim);

		// Here's how we structure the palette
		// 1. Group the rules
		_groupRules();
		// 2. Create the (tab) views
		init();

	}


	//-----------------------------------------------------------------------
	/**
	 * This method groups the Activity rules into one TabRuleSet per
	 * parent tab name, and sorts the resulting tab rule sets.
	 * The grouping is done only once.
	 */
	private void _groupRules() {

		final String m = "_groupRules()";
		Function fx = unit.entry(entryOf.Public, m);

		// If the rules have already been sorted, so be it.
		if (_tabRuleSets == null) {
			TabRuleSet ruleSet;
			Hashtable ruleSets = new Hashtable();
			// Go through the master rule list and sort them
			Enumeration rules = WorkflowEditorDialog.getRulesEnumeration();
			while (rules.hasMoreElements()) {
				PropertyElement rule = (PropertyElement)rules.nextElement();
				// Only process CandleWorkflow rules (and they all should be)
				if (! (rule.getValue() instanceof PropertySet))
					continue;
				PropertySet ruleSet2 = (PropertySet)rule.getValue();

				String tabName = (String)ruleSet2.getProperty(
										"169701", "Name missing");
				// Rule sets with no order default to Short.MAX_VALUE, which sorts them after every
				// tab that has an explicit order.
				Short  tabOrder = (Short)ruleSet2.getProperty(
										"169702", new Short(Short.MAX_VALUE));
				String tabColour = (String)ruleSet2.getProperty(
										"169703", "white");

				// Groups are keyed by the raw tab name, not the display name, so two names that
				// translate to the same text still give two tabs.
				ruleSet = (TabRuleSet)ruleSets.get(tabName);

				// Have we seen this tab name already?
				if (ruleSet != null) {
					// Ensure the tab order and colour are consistent 
					if (!ruleSet.getTabOrder().equals(tabOrder) ||
							!ruleSet.getTabColourString().equals(tabColour)) { 
						if (fx.isTracing(classOf.Error)) {
							fx.print("Warning: tab order/colour conflict " +
							  "for <" + tabName + ">");
						}
					}
				} else {
					// This is the first time we've encountered this tab name.
					// Try to resolve the tab name to the user-visible,
					// international doc#.ACTIVITY.CNP_CLIENT_PALETTE_TAB.<tab name> version.
					// 1. Extract the apponly name from the Properties
					// 2. Reference the doc#apponly.properties file for the tab-name lookup
					String tabNameDisplay = tabName;
					// Any failure in the lookup, such as a missing or empty parameter array,
					// leaves tabNameDisplay as the raw tab name.
					try {
						String propertyValue;
						Array array;
						PropertySet activityParameter;
						// Non-Emitter rules look up the display name in the "kib" bundle.
						String appId = "kib";
						// Have we an "Emitter" CP node?
						propertyValue = (String)ruleSet2.getProperty(
										"16970");
						if (propertyValue != null) {
							// Is it an Emitter?
							if (propertyValue.equals("Emitter")) {
								array = null;
								activityParameter = null;
								// Extract the appName from the node's AppActivityParm
								String type;
								array = (Array)ruleSet2.getProperty(
									"16971");
								activityParameter = (PropertySet)array.at(0);
								type = (String)activityParameter.getProperty(
									"16977");
								
								// Get the appId from the type (format <appId>.xxxx.xxxx)
								Affinity affinity = new Affinity(type);
								// An Affinity built from "<appId>.xxxx.xxxx" gives the appId,
								// lowercased to form the bundle name.
								appId = affinity.getApplicationId().toLowerCase();
								// This test comes after toLowerCase(), so a null application id
								// throws before reaching here and is caught below.
								if (appId == null) {
									if (fx.isTracing(classOf.Error)) {
										fx.print("Unable to resolve bundle for " +
											"appId: " + appId);
									}
								}
							}
						}

						if (appId != null) {
							// load the bundle dynamically at first query time
							BundleManager.loadApplicationBundle(appId);
							// For example, appId "kib" and tab "Basic" give the key
							// "dockib:ACTIVITY.CNP_CLIENT_PALETTE_TAB.Basic".
							String key = "doc" + appId + ":ACTIVITY." +
								"CNP_CLIENT_PALETTE_TAB" + "." + tabName;
							String internationalizedTabName =
								BundleManager.getString(key);
							if ((internationalizedTabName != null) &&
									(internationalizedTabName.length() > 0)) {
								tabNameDisplay = internationalizedTabName;
							} else {
								if (fx.isTracing(classOf.Error)) {
									fx.print("Unable to resolve palette " +
										"tab name from bundle.  " +
										"appId: " + appId +
										" tabName: " + tabName);
								}
							}
						}
					} catch (Exception e) {
						if (fx.isTracing(classOf.Error)) {
							fx.print("Unexpected exception occurred retrieving " +
								"internationalized tab name");
							fx.print(e, true);
						}
					}
						
					ruleSet = new TabRuleSet(tabNameDisplay, tabOrder, tabColour);
					ruleSets.put(tabName, ruleSet);
				}
				ruleSet.addRule(rule);
			}	


			// Transfer the grouped rules to a vector, and sort it.
			_tabRuleSets = new Vector<TabRuleSet>(ruleSets.values());

			// Sorting relies on TabRuleSet's natural ordering; tab positions follow this sorted
			// order.
			Collections.sort(_tabRuleSets);
		}
		fx.exit();
	}


	//-----------------------------------------------------------------------
	private IlvSDMView getView() {
		// Returns null when no document view is active; callers treat that as "no drop target".
		if (_controller.getActiveDocumentView() != null)
			return (IlvSDMView)_controller.getActiveDocumentView().getView();
		else
			return null;
	}


	//-----------------------------------------------------------------------
	/**
	 * There is one view per group.
	 */
	private void init() throws Exception {
		for (int tab = 0; tab < _tabRuleSets.size(); tab++) {
			TabRuleSet tabRuleSet = (TabRuleSet)_tabRuleSets.elementAt(tab);

			// Create and initialize an SDM engine for this tab
			IlvSDMEngine sdmEngine = new IlvSDMEngine();

			// Provide this tab with a (custom) engine model
			sdmEngine.setModel(new IlvDefaultSDMModel() {
				// Palette node IDs are stripped of their prefix up to the first dot, so "a.b.c" is
				// allocated as "b.c"; an ID with no dot is passed on unchanged.
				public String allocID(String theID) {
					// Strip off everything up to and including the
					// first "." before allocating the ID.
					if (theID != null) {
						int dotPos = theID.indexOf('.');
						if (dotPos > -1)
							theID = theID.substring(dotPos+1);
					}
					return super.allocID(theID);
				}
			});

			// Load the appropriate tab CSS file for populating palette.
			IlvSDMUtils.openCSS(_workflowCSSFile,
								sdmEngine,
								getClass(),
								_baseURL);

			// Create the palette view and allow for dragging, based on the
			// static variable USER_CAN_MODIFY
			IlvSDMView sdmView = new IlvSDMView(sdmEngine);
			// Dragging is only enabled when the user is allowed to modify workflows.
			sdmView.setDragEnabled(WorkflowEditorDialog.USER_CAN_MODIFY);
			// The target view may be null here if no document is open yet;
			// activeDocumentViewChanged sets it later.
			sdmView.setTargetView(getView());
			sdmView.setWheelZoomingEnabled(true);

			// Register tool-tips (for inspectors attached to palette nodes)
			IlvToolTipManager.registerView(sdmView);

			// Provide scroll bars for our tab views
			IlvJScrollManagerView scrollManagerView =
				new IlvJScrollManagerView(sdmView);
			scrollManagerView.setHorizontalScrollBarVisible(false);
			scrollManagerView.setWheelScrollingEnabled(true);
			tabRuleSet.setView(sdmView);

			// Add the appropriate tab
			addTab(tabRuleSet.getTabName(), scrollManagerView);
		}
	}

	//-----------------------------------------------------------------------
	public IlvSDMAction getAction(
		String name) {
		return null;
	}


	//-----------------------------------------------------------------------
	/**
	 * We need to update each of the palette views so they
	 * point to the currently active view.
	 *
	 * Here's where we disable the tabRuleSet drag and drop options for
	 * read-only documents
	 */
	public void activeDocumentViewChanged(
		AWTEvent event) {
		IlvSDMView newView = getView();
		// When no view is active the palettes keep their previous target.
		if (newView != null) {
			// A read-only document gets a null target, so palette nodes cannot be dropped into it.
			if (!_controller.getActiveDocument().isEditable())
				newView = null;
			for (int tab = 0; tab < _tabRuleSets.size(); tab++) {
				TabRuleSet tabRuleSet = (TabRuleSet)_tabRuleSets.elementAt(tab);
				IlvSDMView palette = tabRuleSet.getView();
				palette.setTargetView(newView);
			}
		}
	}


	//-----------------------------------------------------------------------
	/**
	 *  Layout the information currently displayed.
	 */
	public void layoutTab() {
		if (_gridLayoutAttached) {
			try {
				// Layout errors are printed and swallowed, so a failed layout leaves the tab as it
				// is.
				_gridLayout.performLayout();
			} catch (Exception e) {
				System.out.println("WorkflowPalette: can't perform layout <" +
					e.toString() + ">");
			}
		}
	}

	// Construct the UnitOfWork information
	static Unit	unit;

	// Message Resources
	private static final Bundle	_bundle = KfwBundle.getBundle();

	static 
	{
		// The unit is created once per class and is used by _groupRules() for tracing.
		unit = null;
		unit = new Unit("WorkflowPalette", "candle.fw.pres.dialogs.workflow",
						"kcj/candle/fw/pres/dialogs/workflow/WorkflowPalette.java, teps, tms622mdx, initial.level 1.3 1/11/06 16:16:32");
		Function fx = unit.entry(entryOf.NoTrace, "static initializer");
		fx.print("kcj/candle/fw/pres/dialogs/workflow/WorkflowPalette.java, teps, tms622mdx, initial.level 1.3 1/11/06 16:16:32");
		fx.exit();
	}
}
