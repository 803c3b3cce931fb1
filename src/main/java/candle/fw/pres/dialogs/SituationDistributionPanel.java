/*
 * Lets a user edit where a situation is distributed, as a card pane that shows a wait message
 * until it switches to a deserialized distribution panel whose handler owns the assigned and
 * available managed system and list JLists. On activation the panel registers itself in the edit
 * model, derives an affinity filter from the model's formula, action and until affinities, stores
 * a distribution affinity, and starts a background thread that fills the available lists. Button
 * presses open the object group editor or the expression editor, and the assigned-list selection
 * decides whether overriding is enabled. Data moves between the model and the panel through the
 * shared thePool: prepDialogData loads it and updateStateFromComponent reads it back into
 * "-17005". When another panel becomes current, the "-17053" affinity is recomputed, and cleanup
 * ends the thread and releases the components.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.InvalidObjException;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.ObjectGroup;
import candle.fw.model.ObjectGroupManager;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.fw.model.SituationHelper;
import candle.fw.model.SituationOverrideHelper;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.SituationFormula;
import candle.kjr.panel.CPanel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.AffinityException;
import candle.kjr.util.Colors;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SituationDistributionPanel extends EditAdapter
    implements ActionListener, PBasedModel.Listener, ListSelectionListener
{
    static final String IBMCopyright = FW_Globals.IBMCopyright;

    /**
     * Supplies the wait text, the read-only notes placed in "-17051", and the warnings shown by
     * actionPerformed.
     */
    static final ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle"); 

    /**
     * Card names used with cardLayout; the wait card is added first, so CardLayout shows it until
     * resetAvailableLists switches to the data card.
     */
    static final String WAIT_PANEL = "WAIT";

    static final String DATA_PANEL = "DATA";

    /**
     * Read once when the class loads; activate shows the override button only when this is true
     * and the situation is overridable.
     */
    private static boolean adaptiveAllowed = CNPGlobalAppContext.isFeatureSupported("-17046");

    private transient JPanel     basePane;
    private transient JPanel     cardPane;
    private transient CardLayout cardLayout; 

    private transient JPanel    plsWaitPane;
    private transient CPanel     dataPane;

    private transient JTextArea plsWaitMsg = null;
    /**
     * Keeps addSyncListeners and removeSyncListeners from registering or removing the button
     * listeners twice.
     */
    private transient boolean   listenersSet = false;
    private transient boolean   isCorrelated;
    private transient PBased    availableLists;
    private transient boolean   dataReady = false;
    /**
     * Filled by buildPopup with the list element under the mouse and read by getActionContext, so
     * the context can only be built after a popup has been built.
     */
    private transient PBasedModel rightClickSelection = null;
    private transient SituationDistributionPanelHandler distHandler = null;

    /**
     * Shared with dataPane through setData and getData; this class writes "ASSIGNED_LIST",
     * "READ_ONLY" and "-17050" and reads back "ASSIGNED_LIST" and "ASSIGNED_LIST_ALL".
     */
    private transient PBasedPanelDataPool thePool; 

    private transient JButton   editList;
    private transient JButton   overrideExps;
    private transient JList     assignedListbox;
    /**
     * Snapshot of the assigned-list selection; overridableNodes is its subset flagged "-17046",
     * and actionPerformed compares the two sizes to decide whether the user must confirm.
     */
    private transient Array     selectedNodes = null;
    private transient Array     overridableNodes = null;

    /**
     * Set by resetAvailableLists; activate compares a freshly computed filter with
     * currentMSLFilter and repopulates only when they differ.
     */
    private transient String currentMSLFilter = null;
    private transient String currentModelAffStr = null;
    /**
     * Thread returned by AvailableMSListsPanelHelper.populatePanel; cleanup ends it if it is still
     * running.
     */
    private transient Thread populateThread = null;

    static Unit unit = null;

    static {
    	// Each method enters through unit.entry and leaves through fn.exit or fn.exitFunction so
    	// that tracing can follow calls.
    	unit = new Unit ("SituationDistributionPanel",
    			 "candle.fw.pres.dialogs",
    			 "1.53");
    }

    
    /**
     * Builds the components and wires the two buttons; the edit model listener is added later, in
     * activate.
     */
    public SituationDistributionPanel()
    {
	Function fn = null;
	fn = unit.entry (entryOf.Public, "SituationDistributionPanel()");

	thePool = new PBasedPanelDataPool();
	layoutEditor ();
	addSyncListeners ();
	setPopupEnabled(true);

	fn.exit();
    }

    public void activate() 
    {
	Function fn = null;
	fn = unit.entry (entryOf.Public, "activate()");
        PBasedModel model = getEditModel();

        // Publishes this panel as the "-17050" value; handlePropertyChange in a listening panel
        // recomputes affinities only when that value is some object other than itself.
        model.putProperty("-17050", this);
        
        // A correlated situation is pinned to *HUB in prepDialogData and skips the available-list
        // population in resetAvailableLists.
        isCorrelated = ((Boolean)model.getProperty("-17029", Boolean.FALSE)).booleanValue();

	boolean adaptable = adaptiveAllowed && SituationOverrideHelper.isSituationOverridable(model);
	overrideExps.setVisible(adaptable);

	// First activation loads the data, starts population and adds the model listener once; later
	// activations recheck the filter instead.
	if (!isActive()) {
	    resetAvailableLists(null);
	    if ( model != null ) {
		model.addPBasedListener(this);
	    }
	    super.activate();
	} else {
	    // Already active: only repopulate when the managed system filter changed
	    if (!isCorrelated) {
		Pair pAffinity = calculateAffinityFilter();
		if (!((String) pAffinity.second).equals(currentMSLFilter)) {
		    resetAvailableLists(pAffinity);
		}
	    }
	}

        // For correlated situations a hub-only note is stored in "-17051" and list editing is
        // turned off, even for users permitted to view lists.
        if (isCorrelated) {
            model.putProperty("-17051", msgBundle.getString("SIT_DIST_HUB_ONLY"));
            editList.setEnabled(false);
        }

	fn.exit();
    }

    public ResourceGroup createResourceGroup()
    {
	Function fn = null;
	fn = unit.entry (entryOf.Public, "createResourceGroup()");

        // The group is also stored under "-1031" before being returned.
        ResourceGroup g = new ResourceGroup("SITDISTRIBUTION");
        putProperty("-1031", g);
        return (ResourceGroup) fn.exitFunction(g);
    }

    public void cleanup()
    {
	Function fn = null;
	fn = unit.entry (entryOf.Public, "cleanup()");

	// The populate thread is stopped first so it does not keep filling lists that are about to be
	// torn down.
	if ( populateThread != null && populateThread.isAlive() ) {
	    ((AvailableMSListsPanelHelper.PopulateThread) populateThread).end();
	    populateThread = null;
	}

	removeSyncListeners();

	setClientAdapter(null);

	if (assignedListbox != null) {
	    assignedListbox.removeListSelectionListener(this);
	}
	// The handler reference is dropped before the deserialized panel is cleaned up and emptied.
	if ( dataPane != null ) {
	    distHandler = null;
	    dataPane.cleanup();
	    dataPane.removeAll();
	    dataPane = null;
	}

	if ( cardPane != null ) {
	    cardPane.removeAll();
	    cardPane = null;
	    cardLayout = null;
	}

	if ( basePane != null ) {
	    basePane.removeAll();
	    basePane = null;
	}

	if ( plsWaitPane != null ) {
	    plsWaitPane.removeAll();
	    plsWaitPane = null;
	}

	thePool = null;

	super.cleanup();

	fn.exit();
    }

    private void layoutEditor()
    {
	Function fn = null;
	fn = unit.entry (entryOf.Private, "layoutEditor()");
        Font f = new Font("Dialog", Font.PLAIN, 12);
        cardLayout = new CardLayout();	
	cardPane   = new JPanel(cardLayout);

	cardPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

	Color bgc = Colors.dialogBackground();

	JLabel lDummy = new JLabel();
	JLabel rDummy = new JLabel();

	// A 3x1 grid with empty labels above and below places the wait message in the middle third of
	// the card.
	plsWaitPane = new JPanel(new GridLayout(3,1));
	plsWaitMsg  = new JTextArea(msgBundle.getString("WAIT_FOR_MANAGED_SYSTEMS"));
	plsWaitMsg.setFont(f);
	plsWaitMsg.setWrapStyleWord(true);
	plsWaitMsg.setRows(4);

	lDummy.setBackground  (bgc);
	plsWaitMsg.setBackground(bgc);
	rDummy.setBackground  (bgc);

	plsWaitPane.add(lDummy);
	plsWaitPane.add(plsWaitMsg);
	plsWaitPane.add(rDummy);

	basePane  = new JPanel(new BorderLayout(0,5));
	basePane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

	cardPane.add(plsWaitPane, WAIT_PANEL);
	cardPane.add(basePane,    DATA_PANEL);

	// Loads the serialized panel from the resource bundle; the handler is bound to it, and
	// afterPanelBuilt must run before its assignedList field is read below.
	dataPane = KfwBundle.getBundle().
	    getPanel("panels/distributionpanel.ser", false);
	// A zero minimum size lets the BorderLayout shrink the panel below its preferred size.
	dataPane.setMinimumSize(new Dimension(0,0)); 
	distHandler = new SituationDistributionPanelHandler();
	distHandler.savePanelReference(dataPane);
	distHandler.setDialog(this);
	distHandler.afterPanelBuilt();

	dataPane.setClassHandler(distHandler);
	assignedListbox = distHandler.assignedList;
	assignedListbox.addListSelectionListener(this);
	
	JPanel buttonPane = new JPanel(new BorderLayout());
	
	editList = new JButton(ResString.getString ("EDITMSYSLIST"));
	overrideExps = new JButton(ResString.getString ("OVERRIDEEXPRESSIONS"));
	// Users without the managed-system view permission cannot open the list editor.
	if (!UserManager.getCurrentUser().isPermitted("KFW/MANSYSTEM/*/VIEW")) {
	    editList.setEnabled(false);
	}
	// The override button starts hidden and disabled; activate may show it and
	// setEnabledOverrideExps enables it once an overridable node is selected.
	overrideExps.setVisible(false);
	overrideExps.setEnabled(false);

	buttonPane.add(overrideExps, BorderLayout.WEST);
	buttonPane.add(editList,     BorderLayout.EAST);

	basePane.add(dataPane,   BorderLayout.CENTER);
	basePane.add(buttonPane, BorderLayout.SOUTH);

	fn.exit();
    }


    // Returns the model affinity (first) and the managed system list filter (second)
    private Pair calculateAffinityFilter() {
	Function fn = null;
	fn = unit.entry (entryOf.Private, "calculateAffinityFilter()");
	Pair pAff = new Pair();
	
	PBasedModel editModel = getEditModel();
	// The base affinity comes from "-1032"; its features are cleared, then the formula affinity
	// replaces it when present, and the action and until affinities are ORed in. With only an
	// action affinity set, the result is the base systems ORed with that action affinity.
	String sAff = (String) editModel.getProperty("-1032");
	try {
	    Affinity aBase = new Affinity ( sAff );
	    Affinity aFor = (Affinity) editModel.getProperty("-17054");
	    Affinity aAct = (Affinity) editModel.getProperty("-17055");
	    Affinity aUnt = (Affinity) editModel.getProperty("-17056");

	    aBase.clearAllFeatures();
	    if ( aFor != null ) aBase = aFor;
	    if ( aAct != null ) aBase.or(aAct);
	    if ( aUnt != null ) aBase.or (aUnt);

	    // The filter in second is built from a new Affinity constructed from the combined one.
	    Affinity systems = new Affinity(aBase);
	    pAff.first=aBase.toString();
	    pAff.second=systems.toString();
	    if (fn.isTracing(classOf.Detail)) {
		fn.print("Situaiton Panel Affinities pre-calculated:");
		fn.print("...AFF_FORMULA: "+aFor);
		fn.print("...AFF_ACTION: "+aAct);
		fn.print("...AFF_UNTIL: "+aUnt);
		fn.print("...MSL_FILTER Generated: "+systems);
	    }
	} catch ( AffinityException e ) {
	    if (fn.isTracing(classOf.Detail)) {
		fn.print("Caught exception calculating MS/MSL affinity filter string: "+e.toString());
	    }
	}
	return (Pair) fn.exitFunction(pAff);
    };
    
    /**
     * Shows the data card and reloads the pool; for non-correlated situations it also recomputes
     * "-1032" and starts population. A null argument makes it compute the filter itself.
     */
    protected void resetAvailableLists(Pair affinities) {
	Function fn = null;
	fn = unit.entry(entryOf.Private, "resetAvailableLists(String)");
	
	cardLayout.show ( cardPane, DATA_PANEL);
	prepDialogData();

	if (!isCorrelated) {
	    PBasedModel editModel = getEditModel();
	    try {
		if ( affinities == null ) affinities = calculateAffinityFilter();
		currentModelAffStr = (String) affinities.first;
		currentMSLFilter = (String) affinities.second;

		Array assignedList = distHandler.getAssignedList();
		// "-1032" becomes the distribution affinity computed from the model affinity and the
		// handler's current assigned list.
		editModel.putProperty("-1032", SituationHelper.CalculateDistributionAffinity(currentModelAffStr, assignedList).toString());
		
		// Without "-17015" the request excludes this situation by its "-1020" id; with it, the
		// populate data is copied into the request and a progress dialog, if one is stored, gets a
		// listener.
		boolean populateData = ((Boolean) editModel.getProperty("-17015", Boolean.FALSE)).booleanValue();
		
		PBasedModel situation = new PBasedModel();
		
		situation.putProperty("-1032", currentMSLFilter);
		
		situation.putProperty("LIST_REQ_MATCH", Boolean.TRUE);
		
		if (!populateData) {
		    situation.putProperty("EXCLUDE_OBJ_ID", editModel.getProperty("-1020"));
		    situation.putProperty("EXCLUDE_OBJ_TYPE", new Pair("SITUATION", null));
		} else {
		    PBasedModel populateModel = new PBasedModel();
		    populateModel.putPropertyElement(editModel.getPropertyElement("-17015"));
		    situation.putProperty( "POPULATE_DATA", populateModel);

		    SituationPropertiesDialog dlg = (SituationPropertiesDialog) editModel.getProperty("PROGRESS_UPD_MDL");
		    if ( dlg != null ) {
			editModel.addPBasedListener(new AvailableMSListsPanelHelper.ProgressListener(dlg));
		    }
		    // Removing the dialog entry means a later reset finds null and does not attach a
		    // second progress listener.
		    editModel.removeProperty("PROGRESS_UPD_MDL");
		}
		
		// The request carries the edit model for progress updates and the card pane as the parent
		// for any UI the helper shows.
		situation.putProperty("PROGRESS_UPD_MDL", editModel);
		situation.putProperty("BASE_PANE", getComponent());

		populateThread = AvailableMSListsPanelHelper.populatePanel(situation, 
									   distHandler.assignedList, 
									   distHandler.availMSlist, 
									   distHandler.availMSLlist, 
									   AvailableMSListsPanelHelper.getPopulateAvailableListsMethod(distHandler));

	    } catch (AffinityException ae) {
		if (fn.isTracing(classOf.Detail)) {
		    fn.print("Caught exception calculating affinity: "+ae.toString());
		}
	    }
	}
	fn.exit();
    }

    /**
     * Keeps only non-null nodes whose "-17046" flag is true; the result is empty when none
     * qualify.
     */
    private Array getOverridableNodes(Array selectedNodes) {
	Array overridableNodes = new Array();
	for(java.util.Enumeration e = selectedNodes.elements(); e.hasMoreElements() ; ) {
	    PBased node = (PBased)e.nextElement();
	    if (node != null && ((Boolean)node.getProperty("-17046", Boolean.FALSE)).booleanValue()) {
		overridableNodes.add(node);
	    }
	}
	return overridableNodes;
    }

    public void actionPerformed(ActionEvent e) 
    {
	Function fn = null;
	fn = unit.entry(entryOf.Private, "actionPerformed()");

	PBasedModel editModel = getEditModel();
	
	if ( editModel != null ) {
	    
	    // Any source other than the list button takes the override path below.
	    if (e.getSource() == editList) {
		Workspace ws = (Workspace) editModel.getProperty("WORKSPACE");
		if (ws != null) {
		    
		    // nChild counts selected entries in the available-lists JList, and groups in the
		    // assigned list are counted only when nChild is at most 1. Example: one available list
		    // selected and nothing assigned selected gives 1+0, so that list is edited; one
		    // available list plus one assigned group gives 2, so a new list is started.
		    int nChild = distHandler.availMSLlist.getSelectedIndices().length;
		    int nGroups = 0;
                    PBasedModel selNode = null;
		    if (nChild <= 1) {
			Object selVals[] = distHandler.assignedList.getSelectedValues();
			for (int i = 0; i < selVals.length; i++) {
                            PBasedModel node = (PBasedModel) selVals[i];
			    if (node instanceof ObjectGroup) {
                                selNode = node;
				nGroups++;
			    }
			}
		    }
                    ObjectGroupDialog edtEnt;
		    if (nChild+nGroups == 1) {
                        if (nChild == 1) {
                            selNode = (PBasedModel) distHandler.availMSLlist.getSelectedValue();
                        }
                        String existingName = (selNode != null) ? (String) selNode.getProperty("-1020") : null;
                        boolean isGroup = (selNode != null) ? (selNode instanceof ObjectGroup) : false;
                        edtEnt = new ObjectGroupDialog(basePane,
                                                       "MANAGED_SYSTEM",
                                                       existingName, isGroup,
                                                       null);
                    } else {
			// No single list selected: start a new list from the situation's systems
			String affStr = null;
			// The new list is seeded with the systems part of "-1032"; if parsing fails, affStr
			// stays null.
			String affinBaseStr = (String) getEditModel().getProperty("-1032");
			try {
			    affStr = (new Affinity ( affinBaseStr )).systems().toString();
			} catch ( Exception ex ) {
			    ex.printStackTrace();
			}
			edtEnt = new ObjectGroupDialog(basePane, 
					    "MANAGED_SYSTEM", 
					    affStr, 
					    false, null);

                    }
		    // After a change the distributions are reloaded from ObjectGroupManager and pushed to
		    // the pool, the handler and "-17005", then the available lists are rebuilt.
		    if (edtEnt.changesWereMade()) {
			Array newDists = ObjectGroupManager.getDistributionsForObject ((String) editModel.getProperty("-1020"),
										       "SITUATION", 
										       null);
			thePool.setInitialValue("ASSIGNED_LIST", newDists);
			distHandler.setData(thePool, false);
			editModel.putProperty("-17005", newDists);
			resetAvailableLists(null);
		    }
		}
	    } else if (((Boolean)editModel.getProperty("-17037", Boolean.FALSE)).booleanValue()) {
		// When "-17037" is true the expression editor is not opened and only this warning appears.
		JOptionPane.showMessageDialog(basePane, msgBundle.getString("FORMULA_CHANGED"), ResString.getString ("OVERRIDEEXPRESSIONS"), JOptionPane.WARNING_MESSAGE);
	    } else if (overridableNodes.size() == selectedNodes.size() || JOptionPane.YES_OPTION ==
		       JOptionPane.showConfirmDialog(basePane, msgBundle.getString("NOT_ALL_NODES_SUPPORT_OVERRIDES"), ResString.getString ("OVERRIDEEXPRESSIONS"), JOptionPane.YES_NO_OPTION)) {
		
		Hashtable situationInfo = new Hashtable();
		situationInfo.put("-17023", editModel.getProperty("-17023"));
		situationInfo.put("MANAGEDSYSTEMS", overridableNodes);
		situationInfo.put("SITUATION", editModel.getProperty("-1022"));
		situationInfo.put("-1022", editModel.getProperty("-1020"));
		situationInfo.put("-1001", editModel);
		ExpressionEditorDialog exprEdt = new ExpressionEditorDialog(basePane, situationInfo);
		exprEdt.run();
	    }
	}
	fn.exit();
    }

    protected void removeSyncListeners()
    {
	Function fn = null;
	fn = unit.entry (entryOf.Private, "removeSyncListeners()");
	// Also detaches the edit model listener added in activate; addSyncListeners does not add it,
	// so the two are not symmetric.
	if ( listenersSet ) {
	    editList.removeActionListener ( this );
	    overrideExps.removeActionListener ( this );
	    PBasedModel editModel = getEditModel();
	    if ( editModel != null ) {
		editModel.removePBasedListener(this);
	    }
	    listenersSet = false;
	}
	fn.exit();
    }

    protected void addSyncListeners()
    {
	Function fn = null;
	fn = unit.entry (entryOf.Private, "addSyncListeners()");
	if ( listenersSet == false ) {
	    editList.addActionListener ( this );
	    overrideExps.addActionListener ( this );
	    listenersSet = true;
	}
	fn.exit();
    }


    public Object getComponent()
    {
	// The host embeds the card pane, not basePane, so the wait and data cards both stay reachable.
	return cardPane;
    }

    public void updateStateFromComponent()
    {
	Function fn = null;
	fn = unit.entry (entryOf.Public, "updateStateFromComponent()");

	Array allAssigned = null;
	Array assignedList = null;
	PBasedModel editModel = getEditModel();

	if ( editModel != null ) {
	    // When active the panel's data is pulled into the pool and every entry is kept; when
	    // inactive "-17005" is filtered to directly assigned models. Example: inactive with [A
	    // (IS_DIRECT true), B (no IS_DIRECT)] yields [A]; non-model entries are kept in both
	    // cases.
	    boolean active = isActive();
	    if ( ! active ) {
		assignedList = (Array) editModel.getProperty("-17005");
	    } 
	    else {
		dataPane.getData();
		
		assignedList = (Array) thePool.getCurrentValue("ASSIGNED_LIST");
		allAssigned = (Array) thePool.getCurrentValue("ASSIGNED_LIST_ALL");
	    }
	    
	    // "ASSIGNED_LIST_ALL" can be non-null only on the active path, so "SIT_DISTRIBUTION_ALL"
	    // is left untouched otherwise.
	    if (allAssigned != null) {
		editModel.putProperty("SIT_DISTRIBUTION_ALL", allAssigned);
	    }
	    if ( assignedList != null ) {
		// When the panel was never shown, keep only the directly assigned entries
		Array newList = new Array();
		for (Enumeration e = assignedList.elements(); e.hasMoreElements(); ) {
		    Object o = e.nextElement();
		    if (o instanceof PBasedModel) {
			if (!active) {
			    if (((Boolean)((PBasedModel) o).getProperty("IS_DIRECT", new Boolean(false))).booleanValue()) {
				newList.add(((PBasedModel) o));	    
			    }
			} else {
			    newList.add(((PBasedModel) o));
			}
		    } else {
			newList.add(o);
		    }
		}
		// The model receives a new Array built here, not the pool's or the model's previous list
		// object.
		editModel.putProperty("-17005", newList);
	    }
	}

	fn.exit();
    }


    /**
     * No checks are made, so this never throws.
     */
    public void validate() throws InvalidObjException
    {
    }

    public void valueChanged(ListSelectionEvent e) 
    {
	Function fn = null;
	fn = unit.entry(entryOf.Public, "valueChanged(ListSelectionEvent)");
	// Intermediate events while the selection is still adjusting are ignored.
	if (e.getValueIsAdjusting() == false) {
	    setEnabledOverrideExps(assignedListbox.getSelectedValues());
	}
	fn.exit();
    }

    private void setEnabledOverrideExps(Object[] selectedNodes) {
	this.selectedNodes = new Array(selectedNodes);
	overridableNodes = getOverridableNodes(this.selectedNodes);
	// Enabled when at least one selected node is overridable, disabled for an empty selection.
	overrideExps.setEnabled(overridableNodes.size()>0);
    }
    
    public void updateFromEditModel() {
	// Only traces entry and exit; the model is read in prepDialogData instead.
	Function fn = null;
	fn = unit.entry(entryOf.Public, "updateFromEditModel()");
	fn.exit();
    }

    public void prepDialogData()
    {
	Function fn = null;
	fn = unit.entry(entryOf.Public, "prepDialogData()");

	PBasedModel editModel = getEditModel();
	if ( editModel != null ) {
	    Array distList = new Array ();
	    Boolean modifyOK = (Boolean) editModel.getProperty("SituationPropertiesDialog.situationModifyAllowed");
	    String  constraint = null;
	    SituationFormula formula = (SituationFormula) editModel.getProperty("-17007b");
	    
	    if ( formula != null ) {
		constraint = formula.getDistributionConstraint();
	    }
	    // Read-only when modification is explicitly false (a missing flag does not count), when
	    // the situation is correlated, or when the formula has a distribution constraint.
	    if ((modifyOK != null && modifyOK.booleanValue() == false) ||
		(isCorrelated) ||
		(constraint != null)) {
		thePool.setInitialValue("READ_ONLY", new Boolean(true));
	    }

	    distList = (Array) editModel.getProperty("-17005");
	    int distSize = 0;
	    // A missing "-17005" list is replaced with an empty one.
	    if (distList != null) {
		distSize = distList.size();
	    } else {
		distList = new Array ();
	    }
	    if (fn.isTracing(classOf.Detail)) {
		fn.print("Original EditModel assigned List has "+distSize+" entries");
	    }

	    if (isCorrelated) {
		// The *HUB group is appended only when contains reports that the list has no equal entry.
		ObjectGroup correlated = new ObjectGroup("*HUB", 
										"MANAGED_SYSTEM", 
										"*HUB");
		correlated.putProperty("IS_DIRECT", true);
		correlated.putProperty("IS_INDIRECT", false);
		if (!distList.contains(correlated)) {
		    distList.add(correlated);
		}
	    } else if (constraint != null) { 
		// The formula fixes the distribution to a single node or list
		ObjectGroup forwarded = new ObjectGroup(constraint, 
							"MANAGED_SYSTEM", 
							constraint);
		forwarded.putProperty("IS_DIRECT", true);
		forwarded.putProperty("IS_INDIRECT", false);
		// Flagging the node as overridable lets setEnabledOverrideExps enable the override button
		// for it.
		forwarded.putProperty("-17046", Boolean.TRUE);
		// The node affinity is stored only when ManagedSystemListHelper can resolve one for the
		// constraint.
		Affinity b = ManagedSystemListHelper.NodeAffinity(constraint);
		if(b != null) {
		    forwarded.putProperty("-1032", b.toString());
		}		
		distList.add(forwarded);
		setEnabledOverrideExps(new Object[]{forwarded});
		editModel.putProperty("-17051", msgBundle.getString("SIT_DIST_DISTR_ONLY"));
	    }
	    
	    thePool.setInitialValue("ASSIGNED_LIST",     distList);
	    // The pool receives whatever "-17050" panel is current in the model.
	    thePool.setInitialValue("-17050", editModel.getProperty("-17050"));
	    
	    dataPane.setData(thePool);
	}

	fn.exit();
    }


    public void propertyAdded (PBasedEvent e)
    {
	// Additions and changes share one handler, while removals are ignored.
	handlePropertyChange (e);
    }

    public void propertyChanged (PBasedEvent e)
    {
	handlePropertyChange (e);
    }

    public void propertyRemoved (PBasedEvent e)
    {
    }

    private void handlePropertyChange (PBasedEvent e)
    {
	Function fn = null;
	fn = unit.entry (entryOf.Public, "handlePropertyChange(PBasedEvent)");
	// The changed property's name is carried in the event's "-15030" property.
	String propName = (String) e.getProperty("-15030");
	PBasedModel editModel = getEditModel();
	if (propName.equals("-17050")) {
	    if (editModel.getProperty("-17050") != this) {
		// Another panel became current: publish this panel's distribution affinity
		calculateVersionsAndFeatures();
	    }
	}
	fn.exit();
    }

    /**
     * Starts from the systems part of "-1032", stores the handler's assigned list in "-17005" and
     * folds that list into the affinity when it is non-empty. Any exception is swallowed, leaving
     * the last value reached, which is null when "-1032" fails to parse. A non-null result goes to
     * "-17053"; otherwise "-17053" is removed.
     */
    private void calculateVersionsAndFeatures() {
	Function fn = null;
	fn = unit.entry (entryOf.Public, "calculateVersionAndFeatures");
	
	PBasedModel editModel = getEditModel();
	if (editModel != null) {
	    Affinity globalAffinity = null;
	    String affinBaseStr = (String) editModel.getProperty("-1032");
	    try {
		globalAffinity = (new Affinity ( affinBaseStr )).systems();
	    
		Array assignedList = distHandler.getAssignedList();
		editModel.putProperty("-17005", assignedList);
		if (assignedList.size() > 0) {
		    globalAffinity = SituationHelper.
			CalculateDistributionAffinity(globalAffinity.
						      toString(), 
						      assignedList);
		    // When allClear(2) reports true, all features are set on the combined affinity.
		    if (globalAffinity.allClear(2)) {
			globalAffinity.setAllFeatures();
		    }
		}
	    } catch (Exception l) {
	    }

	    if (globalAffinity != null) {
		editModel.putProperty("-17053", globalAffinity);
	    } else {
		editModel.removeProperty("-17053");
	    }
	}
	fn.exit();
    }

    protected void buildPopup(MenuDefinition pdef, ActionDispatcher action, AdapterInputEvent e) {
        // Records the element under the mouse as rightClickSelection, then adds actions only when
        // at most one entry is selected.
        MouseEvent me = (MouseEvent) e.getEvent();
        Point loc = me.getPoint();
        int idx = ((JList)me.getSource()).locationToIndex(loc);
        ListModel lm = ((JList)me.getSource()).getModel();
        rightClickSelection = (PBasedModel)lm.getElementAt(idx);
        int[] selectedIndices = ((JList)me.getSource()).getSelectedIndices();
        int numselected = selectedIndices.length;
        if(numselected == 0 || numselected == 1) {
	    // The actions target the parent situation, built from the edit model's "-1020" and "-1022"
	    // values, with ShowObjectGroups added as an extra action.
	    PBasedModel parentSitForAction = new PBasedModel(getEditModel().getProperty("-1020"), "SITUATION");
	    parentSitForAction.putProperty("-1022", getEditModel().getProperty("-1022"));
	    Array moreActions = new Array();
	    moreActions.add(ObjectTypeMgr.getAction("kfw.ShowObjectGroups"));
	    ObjectTypeMgr.addObjectActions(getActionContext(), pdef, action, new PBasedModel[]{parentSitForAction}, moreActions, false);
	}
    }

    public Hashtable getActionContext() {
        Function fn = null;
        fn = unit.entry(entryOf.Public, "getActionContext()");
        // Adds the right-clicked element's id and type under "-4051", plus its group type when
        // that type is OBJECT_GROUP.
        Hashtable ht = super.getActionContext();
        PropertySet selectedSet = new PropertySet();
        selectedSet.putProperty("-1020",
                                rightClickSelection.getProperty("-1020"));
        selectedSet.putProperty("-1021",                                    
                                rightClickSelection.getProperty("-1021"));

        if (((String)rightClickSelection.getProperty("-1021")).equals("OBJECT_GROUP")) {
            selectedSet.putProperty("OBJECT_GROUP_TYPE",
                                rightClickSelection.getProperty("OBJECT_GROUP_TYPE"));
        }
        ht.put("-4051", selectedSet); 
        
	return (Hashtable) fn.exitFunction(ht);
    }
    
}
