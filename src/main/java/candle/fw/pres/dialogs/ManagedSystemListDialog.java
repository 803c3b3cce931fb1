/*
 * Runs a properties dialog for browsing and editing managed system lists, with a navigator tree on
 * one side and, in presentation slot 1, either a help panel or a serialized definition panel for
 * the selected list. init builds the tree with a node for the global affinity and one for each
 * allowed, installed application. Each of those nodes holds a dummy child so that expanding it
 * reaches willExpand, which fetches that node's lists and inserts them. modelSelected reacts to
 * tree selection by checking the previous list for unsaved changes, enabling toolbar actions, and
 * loading the chosen definition on a worker thread before swapping panels on the Swing event
 * thread. Create, copy and delete come from the tree adapter's toolbar. These actions and the save
 * and delete prompts share selection and flag fields (modelSelected, prevModelSelected,
 * deleteProcessed, cancelCurrentOp, selectionDeleted, windowClosing), which each of them reads and
 * resets in a set order.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.ModelEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.CollapseExpandEvent;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.pres.WorkspaceActions;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.AffinityHelper;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.JR_Utility;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.MultiLineToolTip;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.FixMessageFormat;
import candle.kjr.util.Latin1DocumentFilter;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.LessCollator;
import com.objectspace.jgl.predicates.LessString;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

public class ManagedSystemListDialog extends BasePropertiesDialog implements CollapseExpandEventListener{

public static final String IBMCopyright = FW_Globals.IBMCopyright;
    
    static Bundle bundle = KfwBundle.getBundle();
    static ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
    static Bundle imageBundle = KfwImageBundle.getBundle();
    /**
     * Counter appended to the key of every list node that updateTree inserts, so two lists with
     * the same name still get distinct node keys; it is static, so it keeps counting across
     * dialogs.
     */
    static int unique = 0;
    /**
     * Extra characters passed to FW_Utility.validateObjectName as allowed in a list name when
     * validateMSLName checks user input.
     */
    static String VALID_SPECIALS = "_-%$";
    /**
     * Trace unit created in the static block below; every method opens a Function entry on it and
     * closes it with exit or exitFunction.
     */
    static Unit unit;
    
    // MSL definition panels used to manage the MSL definition parms
    private MSLPanelAdapter mslPanelAdapter = null;
    /**
     * Help panel built by setHelperPanelURL and shown in presentation slot 1 whenever the
     * selection is not a list node.
     */
    private PanelAdapter editHelper;
    
    /**
     * Pool of the definition panel, refreshed by modelSelected before the panel is replaced. The
     * deleteMSL and modelSelected callbacks write NODE_REMOVED into it. MSLPanelAdapter and
     * putMSLDefinition declare their own thePool, which hides this field inside them.
     */
    PBasedPanelDataPool thePool = null;
    private Component panel;
        
    /**
     * Taken from the button panel in the constructor and handed to each new panel data pool by
     * setEditModel, so the definition panel can reach them.
     */
    private JButton okButton   = null;
    private JButton applyButton = null;
    private JButton cancelButton = null;
    
    /**
     * Node most recently delivered by a selection event; checkEmptyDefinition may move it to the
     * parent node or back to prevModelSelected.
     */
    private PBased modelSelected = null;
    /**
     * Selection that was current before the latest event. After modelSelected finishes it equals
     * modelSelected, so checkCurrentMSLmodified only prompts while the two differ, that is, while
     * a new selection is being handled.
     */
    private PBased prevModelSelected = null;
    private PBased newMSLDef = null;
    /**
     * Set once a list has been deleted so the unsaved-change prompt is skipped for it; cleared
     * again on every new selection.
     */
    private boolean deleteProcessed = false;
    /**
     * Set just before modelSelected reselects a node itself, so the selection event that call
     * triggers is ignored once and then cleared.
     */
    private boolean skipMdlSelect = false;
    /**
     * Set when the user declines to delete an empty list; createNewMSL and createAnotherMSL read
     * it, clear it and abort.
     */
    private boolean cancelCurrentOp = false;
    /**
     * Set when checkEmptyDefinition deletes the current list; the create methods read and clear
     * it.
     */
    private boolean selectionDeleted = false;
    /**
     * Set by close so checkEmptyDefinition returns without showing its delete prompt.
     */
    private boolean windowClosing = false;
    /**
     * True from the moment willExpand removes a dummy child until the load callback runs, so
     * expand events fired while the model is reset are ignored.
     */
    private boolean populatingTree = false;
    
    /**
     * Toolbar actions created by buildToolBar only when the user has modify permission; otherwise
     * they stay null, which is why enableAction checks each one.
     */
    private ActionAdapter newMSL = null;
    private ActionAdapter anotherMSL = null;
    private ActionAdapter deleteMSL = null;
    
    /**
     * Set when putMSLDefinition starts a put for dirty data, before the server answers, and
     * reported by wereChangesMade.
     */
    private boolean changesMade = false;
    
    private static final String APP_ICON = "KFW0084";
    private static final String MSL_ICON = "KFWc0079e";

    /**
     * Key under which getActionContext stores this dialog in the action context.
     */
    public static final String DIALOG_CONTEXT = "DIALOG_CONTEXT";
    public static final String MSLTREE_TYPE = "kfw.MSLTree";
    /**
     * Key, both in a panel data pool and in a fetched list's properties, marking a list that
     * exists in the tree but has not been stored on the server.
     */
    public static final String NEW_MSL = "newMSL";
    /**
     * Pool key that tells the definition panel and checkEmptyDefinition that the shown list's node
     * was removed from the tree.
     */
    public static final String NODE_REMOVED = "Node_Removed";
    
    /**
     * Case-insensitive collator passed to every addEdge call in this dialog, so child nodes are
     * compared without regard to case.
     */
    private LessCollator ignoreCase = new LessCollator(FW_Utility.makeIgnoreCaseCollator());

    static {
        unit = null;
        unit = new Unit("ManagedSystemListDialog", "candle.fw.pres.dialogs", "1.42");
    }
    
    /**
     * Provide a static factory make method
     * 
     * @param parent
     * @param wksp
     * @return ManagedSystemListDialog
     */
    public static ManagedSystemListDialog make(Container parent, Workspace wksp){
        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Public,"make(frame,workspace)");
        // Delegates with modal false; the constructor still switches to modal for a browser
        // client.
        return (ManagedSystemListDialog)fnEntry.exitFunction(ManagedSystemListDialog.make(parent, wksp,false));
    }
    
    /**
     * Provide a static factory make method
     * 
     * @param parent
     * @param wksp
     * @param ddProp modal
     * @return ManagedSystemListDialog
     */
    public static ManagedSystemListDialog make(Container parent, Workspace wksp, boolean ddProp){
        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Public,"make(frame,workspace,modal)");
        return (ManagedSystemListDialog)fnEntry.exitFunction(new ManagedSystemListDialog(parent,wksp,ddProp));
    }
    
    /**
     * Builds the dialog shell, buttons and tree adapter only; the navigator has no model until
     * init runs buildMSLTreeModel.
     */
    public ManagedSystemListDialog(Container parent, Workspace wksp, boolean modal){
        
        super(parent, modal, 15, false);
        
        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Public,"ManagedSystemList(Container,Workspace)");
        
        String curAffinity = null;
        if (wksp != null){
            curAffinity = (String) wksp.getProperty("-1022");
        }
        
        if( curAffinity == null ) {
            curAffinity = "";
        }
        
        // A browser client always gets a modal dialog, whatever modal value was passed in.
        if (CNPGlobalAppContext.isBrowserClient()) {
            setModal(true);
        }

        EditButtonPanel buttonPanel = getButtonPanel();
        // Kept so setEditModel can place these buttons in every panel data pool it creates.
        okButton =  buttonPanel.getButton(1);
        applyButton = buttonPanel.getButton(4);
        cancelButton = buttonPanel.getButton(2);
        
        setTitle(bundle.getString("KFW0047"));
        setResizable(true);
        
        setStatus(" ");
        // The adapter keeps a reference to this dialog so its toolbar actions can call
        // createNewMSL, createAnotherMSL and deleteMSL.
        MSLTreeAdapter treeAdapter = new MSLTreeAdapter(this);
        setNavigatorAdapter(treeAdapter);
        panel = contentPane;

        fnEntry.exit();
    }
    
    public void close() {
        
        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Public,"close()");
        /*
         * Check for any pending changes prior to dialog closing
         */

        windowClosing = true;
        // Because windowClosing is now set, checkEmptyDefinition returns true without prompting
        // when there is no panel, when the pool's name differs from the node's -1020 value, or
        // when the list is empty. Only when it returns false is the unsaved-change check run
        // before the dialog closes.
        if( !checkEmptyDefinition()) {
            checkCurrentMSLmodified();
        }
        super.close();

        fnEntry.exit();
    }
    
    /**
     *  Builds the tree of managed system lists and selects its root.
     */
    
    public void init(){
        
        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Public,"init()");
        
        PBasedTree tree = buildMSLTreeModel();
        // buildMSLTreeModel also registers this dialog as the adapter's expand listener, so it
        // relies on the navigator adapter set in the constructor; selecting the root then shows
        // the help panel through modelSelected.
        setNavigatorModel(tree);
        ((TreeAdapter)getNavigatorAdapter()).selectObject(tree.getRootNode(),true);

        fnEntry.exit();
    }
    
    /**
     * Method to populate the tree of Managed System Lists
     *
     */
    private PBasedTree buildMSLTreeModel(){
        
        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Private,"buildMSLTreeModel()");
                    	
    	PBasedTree tree = new PBasedTree();
    	
        // create the root node
    	String rootText = bundle.getString("KFWs0010b");
    	// The root uses type "ROOT", which matches neither the application nor the list type, so
    	// modelSelected disables all three toolbar actions for it.
    	PBasedModel root = new PBasedModel(rootText,"ROOT",rootText);
        tree.add(root);
        
        // Get the list of applications this user can access - returns Array of User.UserAppEntry objects
        Array allowedApps = User.GetAllowedApplications(UserManager.getCurrentUser());        
    
        // Get the list of installed applications	        
        Array installAppList = AffinityHelper.getInstalledApplicationMap();
        
        // Create a special node for the global affinity
        Affinity globalAffin = new Affinity();
        // An affinity with every system and every feature set; its node is added whatever the
        // user's allowed list holds, so the tree always has at least root and this node.
        globalAffin.setAllSystems();
        globalAffin.setAllFeatures();
        PBasedModel globalNode = createAppNode(globalAffin.toString());
        // Every edge in this dialog passes ignoreCase, TO_NODE and the -1022 key, so application
        // and list nodes are added the same way.
        tree.addEdge(root, globalNode, null, ignoreCase, PBasedGraph.TO_NODE, "-1022");
        // The dummy child makes the node expandable; willExpand detects it on the first expansion
        // and replaces it with the fetched lists.
        PBasedModel dummyNode = TreeAdapter.createDummyNode();
        tree.addEdge(globalNode, dummyNode, null, ignoreCase, PBasedGraph.TO_NODE, "-1022");
               
    	// With an empty allowed list only the root and the global node exist.
    	if (allowedApps.size() > 0){
    		
    		// only allowed applications that are also installed get a node
    		Enumeration allowedAppEnum = allowedApps.elements();
    		while(allowedAppEnum.hasMoreElements()){
    			User.UserAppEntry appEntry = (User.UserAppEntry)allowedAppEnum.nextElement();
    				
    			// An allowed entry gets a node only when the installed list contains an equal
    			// entry, so an allowed but uninstalled application is skipped.
    			if (installAppList.contains(appEntry)){

    				PBasedModel appNode = createAppNode(appEntry.getAppMask());
    				tree.addEdge(root, appNode, null, ignoreCase, PBasedGraph.TO_NODE, "-1022");

    				PBasedModel mslNode = TreeAdapter.createDummyNode();
    				tree.addEdge(appNode, mslNode, null, ignoreCase, PBasedGraph.TO_NODE, "-1022");		        				
    				}
    			}
    		}

        ((TreeAdapter)getNavigatorAdapter()).addCollapseExpandEventListener(this);
											
    	return (PBasedTree) fnEntry.exitFunction(tree);
    }
	
	/**
	 * create an application node
	 */
	private PBasedModel createAppNode(String affin){
		
		// Returns null when affin is null or when building the Affinity or reading its application
		// name throws; the exception is swallowed.
		PBasedModel app = null;
		if (affin != null){
			try{
				// Construct application level nodes in tree
				Affinity tempAffin = new Affinity(affin);
				String tempName = tempAffin.getApplicationName();
				// 1st - the top level node (the name of the app)
				app = new PBasedModel(tempName, "-1028", tempName);
				// Application nodes carry the value 3 under -16605, which modelSelected reads as
				// the list type; only a value of 0 disables creating a copy.
				app.putProperty("-3000", APP_ICON);
				app.putProperty("-16605",new Integer(3));
				// The normalized affinity string stored here is what willExpand reads to ask the
				// server for this application's lists.
				app.putProperty("-1032",tempAffin.toString());
			} 
			catch (Exception ex) { } 
		}
		return app;
	}
    
    /**
     * The user has expanded the node. The first time, load the managed
     * system lists below it.
     * 
     * @param evt See candle.fw.pres.CollapseExpandEvent
     */

    public void willExpand(CollapseExpandEvent evt) throws ExpandVetoException {
    
    	Function fnEntry = null;
		fnEntry = unit.entry(entryOf.Private, "willExpand(CollapseExpandEvent)");
		
		// Ignores expand events while a previous load is still running or the model is being reset
		// below.
		if (!populatingTree){
			Object o = evt.getTarget();
			// Only a TreePath target is handled; any other target is ignored and the expansion
			// goes ahead.
			if (o instanceof TreePath){
				
				final TreeAdapter adapter = (TreeAdapter)evt.getAdapter();
				final Object parent = ((TreePath) o).getLastPathComponent();
				final JTree tree = (JTree) adapter.getComponent();
				
				final PBasedTree model = (PBasedTree) adapter.getModel();
				final TreePath path = (TreePath) o;
				
				if (parent instanceof PBased){
					// Only the first child is checked: a dummy there means the node was never
					// loaded, while a real child means it was loaded before.
					Object child = model.childNodeAt(parent, 0);
					if (TreeAdapter.isDummyNode(child)){
						populatingTree = true;
    					// Resetting the model redraws the tree, so the expanded nodes are captured
    					// first and expanded again afterwards to keep the view's shape.
    					model.removeNode(child);
    					Array expanded = adapter.getExpandedObjects();
    					adapter.setModel(model);
    					adapter.expandObjects(expanded);
    					
						//get the list of managed system lists for this node
						final String mslAffin = (String)((PBased)parent).getProperty("-1032");
						// The tree stays disabled with a busy pointer until one of the two posted
						// runnables below re-enables it.
						tree.setEnabled(false);
						setWaitPointer(true);
						
						// Tree and pointer changes are posted with invokeLater so they run on the
						// event thread; success and failure both clear populatingTree and reselect
						// the expanded path.
						Thread f = new Thread() {
							public void run() {
								try{
									final PBased mslList = ManagedSystemListHelper.GetManagedSystemLists("-16602", mslAffin);			    										
									SwingUtilities.invokeLater( new Runnable() {
										public void run() {
											updateTree(adapter, parent, mslList, mslAffin);
											populatingTree = false;
											tree.setEnabled(true);
							        		tree.requestFocusInWindow();
							        		tree.setSelectionPath(path);
											setWaitPointer(false);
										}});        	

								}catch (Exception ex){
									// On failure no lists are added. The dummy child has already
									// been removed, so later expansions find no dummy and do not
									// fetch again.
									SwingUtilities.invokeLater( new Runnable() {
										public void run() {
											tree.setEnabled(true);
							        		tree.requestFocusInWindow();
							        		tree.setSelectionPath(path);
											setWaitPointer(false);
											populatingTree = false;
										}});
								}
							}};			    										
					f.run();
				}
			}			
    	}
	}
    fnEntry.exit();
}
    
    private void updateTree(TreeAdapter adapter, Object parent, PBased mslList,String mslAffin){
    	
    	Function fnEntry = null;
		fnEntry = unit.entry(entryOf.Private,"updateTree(TreeAdapter,Object,PBased,STRING");
		
		// Works on the adapter's current model, which willExpand has just reset with the dummy
		// removed.
		PBasedTree model = (PBasedTree)adapter.getModel();
		
		// truncate the affinity string to global affinity to help with filtering
		String mainAffin = Affinity.globalAffinity().toString();
		int affinLength = Affinity.systemLength();
		mainAffin = mainAffin.substring(0, affinLength);
		
		// Filtering is on when the expanded node's affinity begins with that prefix, as it does
		// for the global node.
		boolean filtering = mslAffin.startsWith(mainAffin);
		
		if (mslList != null){
			// The NODELIST property of the server reply is an Array of PropertySet entries, one
			// per list.
			Array tempMSLList = (Array)mslList.getProperty("NODELIST");

			// LessString orders the entries by their string forms before the nodes are added.
			Sorting.sort(tempMSLList, new LessString());
			
			Enumeration mslEnum = tempMSLList.elements();
			while (mslEnum.hasMoreElements()){
				PropertySet mslProp = (PropertySet)mslEnum.nextElement();
				
				// a given msl entry has a name and an affinity
				String tempName = (String)mslProp.getProperty("-1020");
				
				// Each entry's affinity; when filtering, entries whose affinity lacks the global
				// prefix are skipped below.
				String tempAffin = (String)mslProp.getProperty("-1032");

				// below the global affinity node, keep only MSLs with the global affinity
				if (filtering && !tempAffin.startsWith(mainAffin))
					continue;
				
				// The node key is the name plus the static counter while the label is the plain
				// name. For example, with unique at 7, two lists named ABC get keys ABC7 and ABC8
				// and both show as ABC.
				String fullName = tempName;
				
				// Construct node in tree
				PBasedModel msl = new PBasedModel(fullName+unique++, "NODELIST",tempName);
				// The -16605 value is copied from the server entry so modelSelected can decide
				// whether creating a copy is allowed for this list.
				msl.putProperty("-3000", MSL_ICON);
				msl.putProperty("-1032",tempAffin);
				msl.putProperty("-16605", mslProp.getProperty("-16605"));
				// Each list hangs under the node being expanded.
				model.addEdge(parent,msl,null,ignoreCase,PBasedGraph.TO_NODE,"-1022");    				
			}
			
			// Same capture, reset and expand step as in willExpand, so nodes the user had open
			// stay open after the lists are added.
			Array expanded = adapter.getExpandedObjects();
			adapter.setModel(model);
			adapter.expandObjects(expanded);
		}
        fnEntry.exit();
    }

    /**
     * The user has collapsed the node.
     * 
     * @param evt See candle.fw.pres.CollapseExpandEvent
     */

    public void willCollapse(CollapseExpandEvent evt) {    
    }
    
    /**
     * the node has now expanded
     * 
     * @param evt See candle.fw.pres.CollapseExpandEvent
     */

    public void hasExpanded(CollapseExpandEvent evt){    	
    }
    
    /**
     * the node has now collapsed
     * 
     * @param evt See candle.fw.pres.CollapseExpandEvent
     */

    public void hasCollapsed(CollapseExpandEvent evt){    	
    }
    
    /**
     * more was selected
     * 
     * @param evt
     */
    
    public void moreSelected(CollapseExpandEvent evt){    	
    }
    
    /**
     * Paging and the other collapse, expand and more callbacks are required by the listener
     * interface but do nothing here; only willExpand acts.
     */
    public void setPagingControls(String leftColumnProp, int desiredPageSize){    	
    }
                
    public void pageSelected(CollapseExpandEvent evt){    	
    }
    
    public void modelSelected(ModelEvent evt) {
        
        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Public,"modelSelected(ModelEvent)");
        
        // Consumes the one-shot flag set before this method reselects a node itself.
        if (skipMdlSelect == true) {
            skipMdlSelect = false;
            return;
        }
        
        // modelSelected is updated even when the same node is selected again, and the method then
        // returns without other work.
        modelSelected = evt.getModel();
        
        if (modelSelected == prevModelSelected)
            return;

        // With no previous selection the check defaults to true; otherwise the unsaved-change
        // check runs only when leaving a list node.
        boolean isNodeList = true;
        if( prevModelSelected != null ) {
            isNodeList = ((String)prevModelSelected.getProperty("-1021")).equals("NODELIST");
        }

        if(isNodeList)
            checkCurrentMSLmodified();
       
        // If the previous MSL was newly created and has not been removed,
        // remove its node from the tree and keep the current object selected.
        if (mslPanelAdapter != null) {
            // Reads the pool of the panel being left, before it is replaced further down.
            thePool = mslPanelAdapter.getPanelDataPool();
            Boolean newMSLState = (Boolean) thePool.getCurrentValue(NEW_MSL);
            Boolean nodeRemoveState = (Boolean) thePool.getCurrentValue(NODE_REMOVED);
        
            // A missing NODE_REMOVED value counts as removed, so a pool without the flag never
            // triggers removal of the previous node.
            boolean nodeRemoved = true;
            if (nodeRemoveState != null)
                nodeRemoved = nodeRemoveState.booleanValue();
            
            // Drops the node of a new list the user leaves without saving. For example, creating
            // list X adds its node with NEW_MSL true; selecting another node before a successful
            // put removes X from the tree.
            if (newMSLState != null && !nodeRemoved && newMSLState.booleanValue() && isNodeList) {
                PBasedTree navModel = (PBasedTree) getNavigatorModel();
                navModel.removeNode(prevModelSelected);
                setNavigatorModel(navModel);
                
                // selectObject fires another selection event for modelSelected, which the flag
                // makes the next call ignore.
                skipMdlSelect = true;
                ((TreeAdapter)getNavigatorAdapter()).selectObject(modelSelected, true);
            }
        }

        // From here prevModelSelected equals the current node, which checkCurrentMSLmodified uses
        // to stay quiet until the next selection change.
        prevModelSelected = modelSelected;
        
        // Reset the node removed flag.
        if (thePool != null) {
            // Both the initial and the current value are set so the flag starts clear for the list
            // about to be shown.
            thePool.setInitialValue(NODE_REMOVED, new Boolean(false));
            thePool.setCurrentValue(NODE_REMOVED, new Boolean(false));
        }
        // A new selection starts with no delete pending.
        deleteProcessed = false;
        
        String type = (String)modelSelected.getProperty("-1021");
        String name = (String)modelSelected.getProperty("-1022");
        
        // Both values are final so the worker thread can read them; a node without -16605 yields
        // -1, which is not treated as a product node.
        final String affinity = (String)modelSelected.getProperty("-1032");
        final Number mslType = (Number)modelSelected.getProperty("-16605", new Integer(-1));
                    
        // Application nodes use type -1028 and list nodes NODELIST, the types set by
        // createAppNode, updateTree and validateMSLName.
        boolean isApp = type.equals("-1028");
        boolean isNodeListType = type.equals("NODELIST");
       
        // If we have a read-only MSL node, we should not delete it.
        boolean isReadOnly = ( name != null && name.charAt (0) == '*');
        
        // If we have a product node, we should not create another MSL under it
        boolean isProductNode = ( mslType.intValue() == 0 );
        
        // adjust actions on main toolbar
        MSLTreeAdapter currentTreeAdapter = (MSLTreeAdapter)getNavigatorAdapter();
        // Examples: an application node enables only create-new; a list with type 0 enables
        // create-new and delete but not copy; a list whose name starts with '*' cannot be deleted;
        // the root enables nothing.
        currentTreeAdapter.enableAction(Action.CREATE_NEW, isApp || isNodeListType);
        currentTreeAdapter.enableAction(Action.CREATE_ANOTHER, (!isProductNode) && isNodeListType);  
        currentTreeAdapter.enableAction(Action.DELETE, isNodeListType && !isReadOnly );
        
        // if a particular msl is selected, the show the msl definition panel
        if( isNodeListType ){
            // The old adapter releases its panel before a fresh panel and adapter are built for
            // the newly selected list.
            if (mslPanelAdapter != null )
                mslPanelAdapter.cleanup();

            // A fresh adapter is made for every list selection, so its pool is empty until
            // setEditModel fills it.
            mslPanelAdapter = new MSLPanelAdapter( loadMSLPanel() );
            if( mslPanelAdapter != null){

                final String mslName = (String)modelSelected.getProperty("-1022");
                // Component states are captured before the dialog is disabled and restored in the
                // posted runnable, so controls that were disabled before stay disabled.
                final Array compStates = JR_Utility.gatherComponentStates(dialog);
                JR_Utility.setEnabled(dialog, false);
                setWaitPointer(true);
                Thread t = new Thread() {
                    public void run() 
                    {
                        MutablePBased mslList = null;
                        try{
                            // Any exception is treated like a missing list, which leads to the
                            // new-list branch below.
                            mslList = (MutablePBased)ManagedSystemListHelper.GetManagedSystemList( mslName );
                        }
                        catch( Exception e ) {
                        }
                        // A list the server does not know starts with the node's -1043 value (set
                        // when the node was created as a copy) or an empty Array, and is marked
                        // NEW_MSL.
                        if( mslList == null ) {
                            mslList = new PropertySet();
                            mslList.putProperty( "-1043",
                                                 modelSelected.getProperty("-1043", new Array()) );
                            mslList.putProperty( NEW_MSL, true);
                        }
                        //Needed for a new MSL.
                        mslList.putProperty( "-1032", affinity);
                        mslList.putProperty( "-1022", mslName);
                        mslList.putProperty( "-16605", mslType);
                        
                        // setEditModel runs on the worker thread; only removing and installing the
                        // panel is deferred to the event thread.
                        mslPanelAdapter.setEditModel( mslList );
                        SwingUtilities.invokeLater( new Runnable() {
                            public void run() 
                            {
                                if (thePool != null) {
                                    thePool.setInitialValue(NODE_REMOVED, new Boolean(false));
                                    thePool.setCurrentValue(NODE_REMOVED, new Boolean(false));
                                }
                                // Replaces whatever panel sits in slot 1 and lays out the dialog
                                // again.
                                removePresentationAdapter(getPresentationAdapter(1));
                                setPresentationAdapter(mslPanelAdapter, 1);
                                layout(true);
                                JR_Utility.restoreComponentStates(compStates);
                                setWaitPointer(false);
                            }
                        });                            
                    }
                };
                t.start();
            }
        }
        else{
            // Any non-list selection shows the editor help page instead of a definition.
            setHelperPanelURL(HelpManager.idToURL( "kfw.dialog.msleditor" ));
        }
        
        fnEntry.exit();
    }
    
    /**
     * Shows the save prompt only while a selection change is being handled, since
     * prevModelSelected equals modelSelected between events.
     */
    private void checkCurrentMSLmodified() {

        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Public,"checkCurrentMSLmodified");

        // Only when the selection has changed and an MSL panel is shown
        if ((prevModelSelected != modelSelected) && (mslPanelAdapter != null)) {
            // getData calls the panel's getData before returning the pool, so the dirty check
            // reads values taken from the panel.
            PBasedPanelDataPool data = mslPanelAdapter.getData();
            
            if (data != null) {

                // An empty -1043 sequence counts as a change, which leads requestSaveConfirmation
                // into checkEmptyDefinition's delete prompt.
                Sequence situations = (Sequence) data.getCurrentValue("-1043");
                
                // If user has write permission on the panel, the MSL has not been deleted,
                // and the data has changed or the list is empty, then ask if he wants to save the changes made.
                if ( ((Boolean) data.getCurrentValue("-1036")).booleanValue() && !deleteProcessed
                        && ((data.isDirty() || situations.size() == 0))) {
                    deleteProcessed = false;
                    requestSaveConfirmation();
                }
            }
        }
        fnEntry.exit(); 
    }
    
    /**
     * Builds a new help panel on every call and puts it in presentation slot 1.
     */
    private void setHelperPanelURL(String url) {
        
        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Public,"setHelperPanelURL(String)");
       
        setWaitPointer(true);
        String helperPanelURL = url;

        // Construct the MSL help panel
        editHelper = createHelperPanel(ResString.getString("MSLHELPER"), helperPanelURL);
        setHelperText(editHelper, helperPanelURL);

        removePresentationAdapter(getPresentationAdapter(1));
        setPresentationAdapter(editHelper, 1);
        layout(true);
        setWaitPointer( false );
        
        fnEntry.exit();
    }
    
    /**
     * Deletes the given MSL after confirmation, on the server and from the tree.
     */
    public void deleteMSL(final PBased selectedModel) {
        
        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Public,"deleteMSL(PBased)");
        
        // The -1022 value of the node is the name used both in the prompt and for the server
        // removal.
        final String mslName = (String)selectedModel.getProperty("-1022");

        // Point out the MSL that is going to be deleted
        String msg = msgBundle.getString("ACTION_DELETE_MSL_TEXT");
        // The name is wrapped in single quotes, so a list X appears as 'X' in the confirmation
        // text.
        msg = FixMessageFormat.format(msg, new String[] {"'"+mslName+"'"});
                            
        // Current Navigator 
        final TreeAdapter currentTreeAdapter = (TreeAdapter)getNavigatorAdapter(); 
        final PBasedTree  currentModel = (PBasedTree)getNavigatorModel();
         
        // Answering No reselects the previous node and returns before anything is changed on the
        // server or in the tree.
        if (JOptionPane.showConfirmDialog(getClientPane(), msg, bundle.getString("KFWc0698d"),
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                currentTreeAdapter.selectObject(prevModelSelected, false);
                fnEntry.exit();
                return;
        }
        
        // Get the node to select in the MSL Navigator 
        Object nodeToSelect = null;
        if (mslName != null) {
                 
            // When deleting the list being shown, the row just above it is selected afterwards.
            // For example, a list on row 4 leads to row 3; on row 0 nothing is chosen.
            if( selectedModel == prevModelSelected ) {
                // We will deleting the selected MSL. Look for the immediate node before it and select that one.
                Object [] nodePath = currentModel.getPathForNode( selectedModel );
            
                if( nodePath != null && nodePath.length > 0 ) {
                    TreePath treePath = new TreePath( nodePath );
                    JTree jTree = (JTree) currentTreeAdapter.getComponent();
                    int row = jTree.getRowForPath( treePath );
                    if( row > 0 ) {
                        // There is a previous node
                        row--;
                        treePath = jTree.getPathForRow( row );
                        nodeToSelect = treePath.getLastPathComponent();        
                    }
                }
                else {
                    // If the node has no path in the model, selection falls back to the previous
                    // node.
                    nodeToSelect = prevModelSelected;
                }
            } 
            else {
                nodeToSelect = prevModelSelected;
            }
         
            // The dialog stays disabled with a busy pointer until the posted runnable restores the
            // saved component states.
            final Array compStates = JR_Utility.gatherComponentStates(dialog);
            JR_Utility.setEnabled(dialog, false);
            setWaitPointer(true);
            final Object nodeToSelectF = nodeToSelect;
            Thread t = new Thread() {
                public void run() 
                {
                    //Delete MSL on the server
                    try{
                        // A failed removal is swallowed; the node is still removed from the tree
                        // below.
                        ManagedSystemListHelper.RemoveManagedSystemList( mslName );
                    }catch (Exception e) {
                    }     
                    
                    SwingUtilities.invokeLater( new Runnable() {
                        public void run() 
                        {
                            JR_Utility.restoreComponentStates(compStates);
                            setWaitPointer(false);
                            // Marks the delete so a later unsaved-change check does not offer to
                            // save the deleted list.
                            deleteProcessed = true;

                            // Signal the MSLPanelAdapter
                            if (thePool != null) 
                                thePool.setCurrentValue(NODE_REMOVED, new Boolean(true));

                            // Remove deleted MSL from the tree
                            currentModel.removeNode( selectedModel );

                            // "Expand" and "select" the node chosen above
                            setNavigatorModel( currentModel );
                            // With no node chosen above, the tree is only reset and nothing is
                            // selected.
                            if (nodeToSelectF != null) {
                                currentTreeAdapter.expandObject( (PBased) nodeToSelectF );
                                currentTreeAdapter.selectObject( nodeToSelectF, true );
                            }
                        }
                    });
                }
            };
            t.start();
        }
          
        fnEntry.exit(); 
    }
    
    
    /**
     * checkCurrentMSLmodified may lead to checkEmptyDefinition, which can set cancelCurrentOp or
     * selectionDeleted; both are read right after.
     */
    public void createNewMSL(PBased selectedModel) {
        
        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Public,"createNewMSL(PBased)");

        // Check for any pending changes prior to creating a new MSL
        checkCurrentMSLmodified();

        // The user declined to delete an empty list, so no new list is created and the flag is
        // cleared.
        if (cancelCurrentOp) {
            /*
             * Current Operation was canceled. Signal
             * it and return.
             */
            cancelCurrentOp = false;
            fnEntry.exit();
            return;
        }
        
        // If selected node has been deleted in the checkCurrentMSLmodified method...
        if (selectionDeleted) {
            // After the empty list was deleted, modelSelected holds its parent, so the new list
            // goes under that parent.
            selectionDeleted = false;
            selectedModel = modelSelected;
        }

        // Get the name of the new managed system list  
        setNewMSLName("KFWs0010c", selectedModel, null);
        
        fnEntry.exit();
    }
    
    /**
     * Copies the selected list's stored definition into a new list, after the same pending-change
     * check as createNewMSL.
     */
    public void createAnotherMSL(PBased selectedModel) {
        
        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Public,"createAnotherMSL(PBased)");

        // Check for any pending changes prior to creating a new MSL
        checkCurrentMSLmodified();

        if (cancelCurrentOp) {
            /*
             * Current Operation was canceled. Signal
             * it and return.
             */
            cancelCurrentOp = false;
            fnEntry.exit();
            return;
        }
        
        // If selected node has been deleted in the checkCurrentMSLmodified method...
        if (selectionDeleted) {
            // Unlike createNewMSL, a copy is abandoned when the source list was just deleted.
            selectionDeleted = false;
            fnEntry.exit();
            return;
        }

        // The source definition is fetched on a worker thread; if it cannot be fetched, no name is
        // asked for.
        if (selectedModel != null) {
            // Create a new node that copies the selected MSL's definition
            final String sourceName = (String)selectedModel.getProperty("-1022");
            final PBased fselectedModel = selectedModel;
            final Array compStates = JR_Utility.gatherComponentStates(dialog);
            JR_Utility.setEnabled(dialog, false);
            setWaitPointer(true);
            Thread t = new Thread() {
                public void run() 
                {
                    PBased sourceDef = null;
                    try{
                        sourceDef = ManagedSystemListHelper.GetManagedSystemList(sourceName);
                    }catch(Exception e) {
                    }
                    final PBased sourceDefF = sourceDef;
                    SwingUtilities.invokeLater( new Runnable() {
                        public void run() 
                        {
                            JR_Utility.restoreComponentStates(compStates);
                            setWaitPointer(false);
                            // Passing the source makes validateMSLName copy its -1043 value into
                            // the new node.
                            if(sourceDefF != null) {
                                setNewMSLName("KFWs0010d", fselectedModel, sourceDefF);
                            }
                        }
                    });                            
                }
            };
            t.start();
        }
        fnEntry.exit();
    }
    
    /**
     * Asks for a name until validateMSLName accepts one or the user cancels; cancelling returns
     * null and adds nothing.
     */
    private String setNewMSLName(String title, PBased parent, PBased source) {
        
        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Public,"getNewMSLName");
    
        String newName = null;
        // The loop repeats only while a non-null name was entered and rejected, either as
        // malformed or as a duplicate.
        boolean retry = true;
        while (retry) {
            newName = JOptionPane.showInputDialog(getClientPane(),
                    bundle.getString("KFWf003"), bundle.getString(title), JOptionPane.QUESTION_MESSAGE);
            
            retry = false;
            if (newName != null) {
                // Validate the Managed System List name; null means the user cancelled.
                retry = ! validateMSLName(newName, title, parent, source);
            } 
        }
        
        return (String)fnEntry.exitFunction(newName);
    }
    
    private boolean validateMSLName(String mslName, String title, PBased parent, PBased source) {
        
        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Public,"validateMSLName");
    
        // The name must first pass validateObjectName with the extra characters in VALID_SPECIALS.
        boolean valid = FW_Utility.validateObjectName(mslName, VALID_SPECIALS);

        // only Latin1 charset characters are accepted
        if (valid && (Latin1DocumentFilter.containsNonLatin1Chars(mslName)>=0)) {
                valid = false;
        }

        if( !valid ) {
            // TipLabel shows the error text and a multi-line tooltip built from the message and
            // its _EXP and _OPR entries.
            TipLabel msg = new TipLabel( msgBundle.getString( "SITNAME_ERROR_TEXT" ) );
            msg.setToolTipText( msg.getMsgFromID( "SITNAME_ERROR_TEXT" ) );
            JOptionPane.showMessageDialog(getClientPane(), msg, 
                    bundle.getString(title), JOptionPane.ERROR_MESSAGE);
            return fnEntry.exitFunction(valid);
        }
        
        /*
         * Check to see if Managed System List is already
         * used. Then advise user of duplicate.
         * Otherwise add node to tree.
         */
        setWaitPointer(true);
        // This lookup runs on the calling thread; the busy pointer is cleared in the finally block
        // even when it fails.
        MutablePBased managedSystemList = null;
        try{
            managedSystemList = (MutablePBased) ManagedSystemListHelper.GetManagedSystemList(mslName);
        }
        catch(Exception ex) {
        }
        finally {
            setWaitPointer(false);
        }
        // No stored list, including a failed lookup, means the name is free and the node is added.
        if( managedSystemList == null ) {
            // Add node to Tree with default entries from App entry
            PBasedTree currentModel = (PBasedTree)getNavigatorModel();
            try{
                // When a list node is selected, its parent is used, so the new list becomes a
                // sibling under the same application; errors here are ignored.
                if (parent.getProperty("-1021").equals("NODELIST"))
                    parent = (PBased)currentModel.getParentNode(parent);
            }catch (Exception e) {}
                
            PBasedModel newNode = new PBasedModel(mslName, "NODELIST", mslName);
            newNode.putProperty("-3000", MSL_ICON);
            // The new node takes its parent's affinity, or a default Affinity when the parent has
            // none.
            newNode.putProperty("-1032", parent.getProperty("-1032", new Affinity())); 
            
            // The list type is copied only when the parent has one.
            if( parent.getProperty("-16605") != null )
                newNode.putProperty("-16605", 
                                    parent.getProperty("-16605"));
            
            // For a copy, the source's -1043 value goes on the node, where modelSelected picks it
            // up when the server does not yet know the list.
            if( source != null ) 
                newNode.putProperty( "-1043", source.getProperty("-1043") );
           
            // The node exists only in the tree until putMSLDefinition stores it; leaving it
            // unsaved makes modelSelected remove it again.
            currentModel.addEdge(parent, newNode, null,ignoreCase,PBasedGraph.TO_NODE,"-1022");
            setNavigatorModel(currentModel);
                              
            // Select the new MSL in current Navigator and expand it
            TreeAdapter currentTreeAdapter = (TreeAdapter)getNavigatorAdapter();
            // Selecting the node fires modelSelected, which loads an empty panel marked NEW_MSL
            // because the server has no list with this name.
            currentTreeAdapter.selectObject(newNode, true);
            currentTreeAdapter.expandObject(newNode);
        }else {
            // A name already stored on the server is rejected with a message, and the false result
            // makes setNewMSLName ask again.
            String msg = msgBundle.getString("MSG_DUP_MSL");
            msg = FixMessageFormat.format(msg, new String[] {mslName} );
            JOptionPane.showMessageDialog(getClientPane(), msg, 
                    bundle.getString(title), JOptionPane.ERROR_MESSAGE);
            valid = false;
        }

        return fnEntry.exitFunction(valid);
    }
    
    /* INTERFACE METHODS */
    
    /**
     * The user has clicked OK. First, save the Definition, then close.
     */
    public void editOK(EditEvent e){
        
        // editApply starts an asynchronous put, so closing goes ahead without waiting for the
        // server to answer.
        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Public,"editOK(EditEvent)");
        
        // Put the definition to the server
        editApply(e);
        end();
        
        // Close the dialog
        close();
        
        if (mslPanelAdapter != null)
            mslPanelAdapter.cleanup();

        fnEntry.exit();
    }
    
    /**
     * close this dialog
     */
    public void editCancel(EditEvent ep){
        
        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Public,"editCancel(EditEvent)");
        
         // close this dialog. cleanup the MSLPanelAdapter to remove its references.
         end();
         // Cancel does not save, but close still runs the empty and unsaved-change checks, which
         // may prompt the user.
         close();
         if (mslPanelAdapter != null)
             mslPanelAdapter.cleanup();
    
        fnEntry.exit();
    }
    
    /**
     * True once any put has been started in this dialog, even if that put later failed.
     */
    public boolean wereChangesMade() { return changesMade; }
    
    /**
     * Apply whatever changes have been made
     */
    public void editApply(EditEvent ep){
        
        // Saving only happens when a definition panel is present and its pool is dirty.
        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Public,"editApply(EditEvent)");
        
         // invoke the "apply" code here.            
        putMSLDefinition();
    
        fnEntry.exit();
    }
    
    private void requestSaveConfirmation() {
        
        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Public,"requestSaveConfirmation");
        
        // First check if situation list is empty
        if (!checkEmptyDefinition()) {
                // An empty list is routed to checkEmptyDefinition's delete prompt instead of the
                // save prompt.
                if( JOptionPane.showConfirmDialog(getClientPane(),
                    msgBundle.getString( "PANEL_MSL_CHANGED_TEXT" ),
                    bundle.getString("KFW0047"), JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION ) {
                   putMSLDefinition();
                }
                else {
                   // Declining restores the pool's initial values; the list is checked again
                   // because the restored list may itself be empty.
                   restoreMSLDefinition();
                   checkEmptyDefinition();
                }            
        }
        
        fnEntry.exit();
    }

    /**
     * Restore the MSL definition from its initial values
     */
    
    private void restoreMSLDefinition() {
        
        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Public,"restoreMSLDefinition");
        // Assumes a definition panel exists; it is reached only through checkCurrentMSLmodified,
        // which checked that.
        mslPanelAdapter.getPanelDataPool().setCurrentValuesFromInitial();
        
        fnEntry.exit();
    }
    
    /**
     * Check if the situation list is empty. If it is, ask the producer if he wants to 
     * delete the current Managed System List
     */
    
    private boolean checkEmptyDefinition() { 
        
        // Returns true when there is no panel, when closing with a name mismatch or an empty list,
        // or when the empty-list prompt was shown. It returns false when the node was already
        // removed or the list is not empty.
        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Public,"checkEmptyDefinition");
        boolean retVal = false;
        
        // With no definition panel there is nothing to check, and callers take true as "skip the
        // save prompt".
        if (mslPanelAdapter == null)
            return true;
        
        PBasedPanelDataPool pool = mslPanelAdapter.getPanelDataPool();
        PBasedTree currentModel = (PBasedTree)getNavigatorModel();

        // Do not check if mslName is empty when node has been removed.
        Boolean nodeRemoveState = (Boolean) pool.getCurrentValue(NODE_REMOVED);
        // A removed node has no list to check, so the unsaved-change check may run instead.
        if (nodeRemoveState != null && nodeRemoveState.booleanValue())
            return false;
        
        // The pool's -1022 name is compared with the node's -1020 value; while closing, a mismatch
        // means the pool does not belong to the selected node.
        String currentContextName = (String)pool.getCurrentValue("-1022");
        String currentNodeName = (String)modelSelected.getProperty("-1020");
        if (windowClosing && !currentContextName.equals(currentNodeName))
            return true;
            
        if (( (Sequence) pool.getCurrentValue("-1043")) .size() == 0) {
            
            // Closing never offers to delete an empty list.
            if( windowClosing )
                return true;
            
            // From here the result is true whatever the user answers, so requestSaveConfirmation
            // skips the save prompt.
            retVal = true;
            
            // Request confirmation to delete current MSL entry
            String msg = msgBundle.getString("PANEL_MSL_EMPTY_TEXT");
            msg = FixMessageFormat.format( msg, new String[]{(String)pool.getCurrentValue("-1022")} );
            if( JOptionPane.showConfirmDialog(getClientPane(),
                    msg, bundle.getString("KFW0047"), JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION ) {

                // Delete current MSL 
                deleteProcessed = true;
                // Clearing NEW_MSL stops modelSelected from removing the node a second time.
                pool.setCurrentValue( NEW_MSL, new Boolean( false ) );

                // The initial name is used because that is the key the list was stored under.
                final String mslName = (String)pool.getInitialValue("-1022");
                setWaitPointer(true);
                // Removal runs on the calling thread with the busy pointer shown.
                ManagedSystemListHelper.RemoveManagedSystemList( mslName );
                
                //Signal the MSL Definition Panel Adapter that the node has been deleted.
                pool.setCurrentValue( NODE_REMOVED, new Boolean( true ) );
                
                //If selected node has been deleted in the checkCurrentMSLmodified method...
                //In this case, get the model of the parent node, since the original node model might point to a deleted node.
                if( prevModelSelected == modelSelected ) {
                    // When the deleted list is still the selection, the selection moves to its
                    // parent because the node is about to disappear.
                    try {
                        modelSelected = (PBased)currentModel.getParentNode(   modelSelected );
                    }
                    catch( Exception e ) {
                    }
                }
                
                // Remove deleted MSL from the tree   
                currentModel.removeNode( prevModelSelected );
                
                // "Expand" and "select" the current object in the tree  
                setNavigatorModel( currentModel );
                // Clearing the previous selection and setting selectionDeleted tells the create
                // methods what happened.
                prevModelSelected = null;
                selectionDeleted = true;
                TreeAdapter currentTreeAdapter = (TreeAdapter)getNavigatorAdapter();
                currentTreeAdapter.selectObject(modelSelected, true);
                currentTreeAdapter.expandObject(modelSelected);
                setWaitPointer(false);
            }
            else {
                // Declining makes the create methods abort and puts the selection back on the
                // previous node.
                cancelCurrentOp = true;
                // "Expand" and "select" the previous object in the tree  
                TreeAdapter currentTreeAdapter = (TreeAdapter)getNavigatorAdapter();
                modelSelected = prevModelSelected;
                currentTreeAdapter.selectObject(modelSelected, true);
                currentTreeAdapter.expandObject(modelSelected);
            }
        } 
        
        return fnEntry.exitFunction(retVal);
    }
    
    /**
     * Stores a managed system list definition by putting it to the server in another thread
     */
    private void putMSLDefinition(){
        
        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Public,"putMSLDefinition");
                
        // Nothing is saved when no definition panel is shown.
        if (mslPanelAdapter != null) {
            // Reads the panel into the pool first, so the dirty check below sees the user's edits.
            final PBasedPanelDataPool thePool = mslPanelAdapter.getData();
            
            // A clean pool means no server call and changesMade stays as it was.
            if (!thePool.isDirty()) {
                fnEntry.exit();
                return;
            }
            
            // only make the call to put if the data has changed
            changesMade = true;
            // Only the -1043, -1032 and -16605 values are sent; the name is passed separately as
            // the key.
            final PropertySet mslDef = new PropertySet();
            mslDef.putProperty("-1043", thePool.getCurrentValue("-1043"));
            mslDef.putProperty("-1032", thePool.getCurrentValue("-1032"));
            mslDef.putProperty("-16605", thePool.getCurrentValue("-16605"));

            final Array compStates = JR_Utility.gatherComponentStates(dialog);
            JR_Utility.setEnabled(dialog, false);
            setWaitPointer(true);

            Thread t = new Thread() {
                public void run() 
                {
                    boolean saved = false;
                    try {
                        // The list is stored under its initial name, so renaming in the panel does
                        // not change the stored key; after a failed put the pool stays dirty.
                        saved = ManagedSystemListHelper.PutManagedSystemList( (String)thePool.getInitialValue("-1022"), mslDef );
                    }
                    catch( Exception ex ) {}
                    // Copied into a final variable so the posted runnable can read the outcome.
                    final boolean savedF = saved;

                    SwingUtilities.invokeLater( new Runnable() {
                        public void run() 
                        {
                            setWaitPointer(false);
                            JR_Utility.restoreComponentStates(compStates);
                            // Only a successful put clears NEW_MSL, so modelSelected keeps the
                            // node, and copies the current values to initial, which clears the
                            // dirty state.
                            if (savedF) {
                            // set Dirty flag to false and update InitialValue with CurrentValue
                            thePool.setCurrentValue( NEW_MSL, new Boolean( false ) );
                            thePool.setInitialValuesFromCurrent();
                            }
                        }});
                }
            };
            t.start();

            
        }
        
        fnEntry.exit();
    }
    
    /**
     * Launch the help for this dialog
     */
    public void editHelp(EditEvent ep){
        
        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Public,"editHelp(EditEvent)");
        
        // Loads the editor topic first, then lets the edit adapter, if there is one, handle help
        // as well.
        HelpManager.loadTopic("kfw.dialog.msleditor",null);
        EditAdapter adp = (EditAdapter)getEditAdapter(getAppContext());
        if( adp != null )
            adp.editHelp(ep);
        
        fnEntry.exit();
    }

    private void setWaitPointer(boolean state)
    {
        // Shows or clears the busy pointer over the whole dialog.
        UIFeedbackMgr.setForegroundBusy(dialog, state, true, false);
    }
    
    /**
     * Clean up resources
     */
    public void cleanup(){
        
        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Public,"cleanup()");
        // The listener is removed so the tree adapter no longer calls willExpand on this dialog.
        TreeAdapter mslTA = (TreeAdapter)getNavigatorAdapter();

        if( mslTA != null  )
            mslTA.removeCollapseExpandEventListener(this);

        if( mslPanelAdapter != null )
            mslPanelAdapter.cleanup();

        editHelper = null;
        mslPanelAdapter = null;
        anotherMSL = null;
        deleteMSL = null;

        modelSelected = null;
        prevModelSelected = null;
        newMSLDef = null;

        okButton = null;
        applyButton = null;
        cancelButton = null;
        thePool = null;
        
        // Fields are cleared before the base class cleans up its own parts.
        super.cleanup();
        fnEntry.exit();
    }

    //  ToolBar  Action Adapter Interface
    static public interface Action {
        /**
         * Action codes shared by buildToolBar, enableAction and actionPerformed; unknown codes
         * fall through without effect.
         */
        public static final int CREATE_NEW = 9000;
        public static final int CREATE_ANOTHER = 9001;
        public static final int DELETE = 9002;
    }
    
    /**
     * Registers a workspace action with its resource group, two flags set to true, a mnemonic and
     * a text from the bundle; it does not open the dialog itself.
     */
    public static void addTool() { 
        
        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Public,"addTool()");
    
        ActionAdapter tool = new ActionAdapter(null, 285, 
                new ResourceGroup("KFWwfb011"));
        tool.setEnabled( true );
        tool.putValue( "-19006", new Boolean (true));
        tool.putValue( "-19008", new Boolean (true));

        tool.putValue( "-11030", new Integer(bundle.getMnemonic("KFWs0010")));
        tool.putValue( "-11040", bundle.getString("KFWs0010a"));
        WorkspaceActions.addAction( tool );
        
        fnEntry.exit();
    }
   
    /**
     * Load the managed system list panel
     */
    private CPanel loadMSLPanel()
    {
        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Public,"loadWorkspacePanel()");
        // Loads the serialized panel layout; when loading fails, null is returned and a line is
        // traced if error tracing is on.
        CPanel rc = KfwBundle.getBundle().getPanel( "panels/mslpanel.ser", false);
        
        if ( (rc == null) && (fnEntry.isTracing(classOf.Error)) )
            fnEntry.print("PANEL_MSL_EDITOR_PANEL_LAYOUT panel load failed");
        
        return (CPanel) fnEntry.exitFunction(rc);
    }

    /**
     * SubClass PanelAdapter so we can intercept buildToolBar() call
     */
    
    private class MSLPanelAdapter extends PanelAdapter
{
    /**
     * Created on the first setEditModel call; this adapter's own pool, hiding the dialog field of
     * the same name.
     */
    private PBasedPanelDataPool thePool = null;
    private CPanel thePanel;
    
    private MSLPanelAdapter (JPanel panel)
    {
        super(panel);
        
        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Public,"MSLPanelAdapter.MSLPanelAdapter(JPanel)");
        
        thePanel = (CPanel)panel;
        
        fnEntry.exit();
    }

    /**
     * Returns the pool without reading the panel first, unlike getData.
     */
    private PBasedPanelDataPool getPanelDataPool()
    {
        return (PBasedPanelDataPool)
            unit.entry(entryOf.Public,"MSLPanelAdapter.getPanelDataPool()").exitFunction(thePool);
    }
    
    public Object getComponent() { return super.getComponent();}
    
    /**
     * checkCurrentMSLmodified and putMSLDefinition use this before reading dirty state.
     */
    public PBasedPanelDataPool getData(){
        
        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Public,"MSLPanelAdapter.getDatra()");
        
        // Asks the panel for its data before the pool is returned.
        thePanel.getData();
        
        return (PBasedPanelDataPool) fnEntry.exitFunction(thePool);
    }
    /**
     * Drops the pool and releases the panel; the adapter is not used afterwards.
     */
    public void cleanup(){
        
        thePool = null;

        // Release the panel
        if (thePanel != null){
            thePanel.cleanup();
            thePanel = null;
        }
    }
    
    public void addComponent(JComponent cmpnt) { }
    
    public void removeComponent(JComponent cmpnt) { }
    
    /**
     * Returning null here, together with the empty component methods and the false popup and split
     * flags, keeps this panel free of its own toolbar, popup and split.
     */
    public ToolBarAdapter buildToolBar(){ return null; }
    
    public boolean isPopupEnabled() { return false; }
    
    public boolean isSplittable() {return false;}
    
    public void setEditModel( PBased properties )
    {
        Function fnEntry = null;
        fnEntry = unit.entry(entryOf.Public,"MSLPanelAdapter.setEditModel(PropertySet)");
                    
        // The pool is created once per adapter and seeded with the dialog's buttons.
        if( thePool == null ) {
            thePool = new PBasedPanelDataPool();
            thePool.setInitialValue("okButton", okButton);
            thePool.setInitialValue("applyButton", applyButton);
            thePool.setInitialValue("cancelButton", cancelButton);
        }
        
        String name = null;
        if( properties != null )
        {
            name = (String)properties.getProperty("-1022");
            thePool.setInitialValue( "-1043", properties.getProperty("-1043"));
            thePool.setInitialValue( "-1032", properties.getProperty("-1032"));
            thePool.setInitialValue( "-1022", name );
            thePool.setInitialValue( "-16605", 
                                    properties.getProperty("-16605"));
        }
        // non-write access mode if user does not have modify access to managed systems or the node list is read-only
        boolean perm = UserManager.getCurrentUser().isPermitted("KFW/MANSYSTEM/*/MODIFY");
        // A list whose name starts with '*' is read-only even for users with modify permission.
        if (name != null && name.charAt (0) == '*')
            perm = false;
        // checkCurrentMSLmodified reads this flag and skips the save prompt for read-only users.
        thePool.setInitialValue( "-1036", new Boolean (perm) );

        // Load the Data
        thePanel.setData(thePool);
        // Make a record of all values as the initial values
        thePool.setCurrentValuesFromInitial();

        // Set "new MSL" flag in thePool.
        boolean isNew = false;
        // NEW_MSL is set after the current values are copied from the initial ones, so it exists
        // only as a current value; modelSelected reads it to decide whether to drop an unsaved
        // node.
        Boolean newMSL = (Boolean)properties.getProperty(NEW_MSL);
        if (newMSL != null)
            isNew = newMSL.booleanValue();
        if (isNew)
            this.thePool.setCurrentValue( NEW_MSL, new Boolean( true ) );

        fnEntry.exit();
    }
}

    /**
     * Inner class version of TipLabel so we can effect the tooltip display
     */

    class TipLabel extends JLabel
    {
       /**
        * Label whose tooltip uses MultiLineToolTip, so the long HTML text from getMsgFromID wraps.
        */
       TipLabel( String text )
       {
          super( text );      
       }
      
       public JToolTip createToolTip() 
       {
          return new MultiLineToolTip( 64 );
       }
       
       /**
        * Returns an empty string when the message is missing. The explanation and
        * operator-response parts are added only when their keys exist in the message bundle.
        */
       String getMsgFromID( String id )
       {
           String msg = null;
           try{
               msg = msgBundle.getString( id );
           }catch( Exception e ){
               return "";
           }

           String exp = null;
           String opr = null;

           // Both keys are the message id plus a suffix; for id SITNAME_ERROR_TEXT they become
           // SITNAME_ERROR_TEXT_EXP and SITNAME_ERROR_TEXT_OPR.
           StringBuffer explanationID = new StringBuffer( id ).append( "_EXP" );
           StringBuffer operatorResponseID = new StringBuffer( id ).append( "_OPR" );
           try {
               exp = msgBundle.getString( explanationID.toString() );
           } catch( Exception e ) {}
           try {
               opr = msgBundle.getString( operatorResponseID.toString() );
           } catch( Exception e ) {}
           
           // Each part becomes a paragraph with a bold heading from the bundle followed by the
           // text.
           StringBuffer buff = new StringBuffer( "<html><body>" );
           // Set the font so multi-byte text is rendered
           buff.append("<FONT FACE=\"SansSerif\" SIZE=\"-1\">");
           buff.append( "<p><b>" ).append( bundle.getString( "KFWp0050" ) );
           buff.append( "</b> " ).append( msg ).append( " </p>" );
           if( exp != null )
           {
              buff.append( "<p><b>" ).append( bundle.getString( "KFWp0051" ) );
              buff.append( "</b> " ).append( exp ).append( "</p>" );
           }
           if( opr != null )
           {
              buff.append( "<p><b>" ).append( bundle.getString( "KFWp0052" ) );
              buff.append( "</b> " ).append( opr ).append( " </p>" );
           }
           buff.append( "</font></body></html>" );
           return buff.toString();
       }
    }    // End of class TipLabel
    


    /**
     * Our own type used to map a Node to a Navigator MSLTreeAdapter
     */
    
    private class MSLTree implements Typed{
        
        /**
         * Returns MSLTREE_TYPE, which buildPopup passes to ObjectTypeMgr to pick the actions for
         * the popup menu.
         */
        public String getType(){
            
            Function fnEntry = null;
            fnEntry = unit.entry(entryOf.Public,"MSLTree.getType()");
            return (String)fnEntry.exitFunction(MSLTREE_TYPE);
        }
    }
    
    /**
     * MSL Tree adapter for the MSL Navigator
     */
    
    class MSLTreeAdapter extends TreeAdapter implements ActionAdapterListener, KfwIds{
        /**
         * Panel that wraps the tree component and is returned as the layout component.
         */
        private javax.swing.JPanel layoutPanel = null;
        private ManagedSystemListDialog mslDlg = null;
        private ToolBarAdapter tba = null;
        
        /**
         * Holds the dialog so toolbar actions can call its create and delete methods.
         */
        MSLTreeAdapter( ManagedSystemListDialog mslDlg ){
            
            Function fnEntry = null;
            
            fnEntry = unit.entry(entryOf.Public,"MSLTreeAdapter.MSLTreeAdapter()");
            this.mslDlg = mslDlg;
            // The base layout component goes in the centre of a BorderLayout with a 5-pixel
            // vertical gap.
            layoutPanel = new JPanel( new BorderLayout( 0, 5 ) );
            layoutPanel.add( (JComponent)super.getLayoutComponent(), BorderLayout.CENTER);
            
            // Don't use the navigator's tooltip.
            ToolTipManager.sharedInstance().unregisterComponent( (JComponent)getComponent() );
            
            fnEntry.exit();
        }
        
        /**
         * Without modify permission no toolbar is built, the three actions stay null, and
         * enableAction leaves them alone.
         */
        public ToolBarAdapter buildToolBar(){
            
            Function fnEntry = null;
            fnEntry = unit.entry(entryOf.Public,"buildToolBar()");
            
            // Check if has access [KFW/MANSYSTEM/*/MODIFY]
            boolean perm = UserManager.getCurrentUser().isPermitted("KFW/MANSYSTEM/*/MODIFY"); 

            // The permission string is the same one setEditModel checks for write access.
            if( perm ) {
                tba = new ToolBarAdapter(getAppContext());

                // create the new, copy, and delete toolbar buttons.
                ImageIcon newIcon = new ImageIcon(imageBundle.getImage("KFWc0079g"));
                ImageIcon anotherIcon = new ImageIcon(imageBundle.getImage("KFWc0079h"));
                ImageIcon deleteIcon = new ImageIcon(imageBundle.getImage("KFWc0079i"));

                newMSL = new ActionAdapter(this, ManagedSystemListDialog.Action.CREATE_NEW, bundle.getString("KFWs0010c"), newIcon);
                tba.addAction(newMSL);

                anotherMSL = new ActionAdapter(this, ManagedSystemListDialog.Action.CREATE_ANOTHER, bundle.getString("KFWs0010d"), anotherIcon);
                tba.addAction(anotherMSL);

                deleteMSL = new ActionAdapter(this, ManagedSystemListDialog.Action.DELETE, bundle.getString("KFWs0010e"), deleteIcon);
                tba.addAction(deleteMSL);
            }

            return (ToolBarAdapter) fnEntry.exitFunction(tba);
        }
        
        public void enableAction(int action, boolean enable){
            
            Function fnEntry = null;
            fnEntry = unit.entry(entryOf.Public,"enableAction(int,boolean)");
        
            // Codes other than the three actions are ignored.
            switch (action) {
                case ManagedSystemListDialog.Action.CREATE_NEW:
                    if (newMSL != null)
                        newMSL.setEnabled(enable);
                    break;
                case ManagedSystemListDialog.Action.CREATE_ANOTHER:
                    if (anotherMSL != null)
                        anotherMSL.setEnabled(enable);
                    break;
                case ManagedSystemListDialog.Action.DELETE:
                    if (deleteMSL != null)
                        deleteMSL.setEnabled(enable);
                    break;
            }
        
            fnEntry.exit();
        }
        
        public void actionPerformed(ActionAdapterEvent evt) {
            
            Function fnEntry = null;
            fnEntry = unit.entry(entryOf.Public,"actionPerformed(ActionEvent)");
            
            PBased model = null;
        
             /* Want to get the actual tree its building before passing it
             * on to the handler
             */
        
            JTree tree = (JTree)getComponent();
            // The selected node, not the node under the mouse, is the target; with no selection
            // nothing is dispatched.
            TreePath path = tree.getSelectionPath();
        
            if( path != null )
                model = (PBased)path.getLastPathComponent();
        
            if( model != null ) {
                switch( evt.getAction() ) {
            
                    case ManagedSystemListDialog.Action.CREATE_NEW:
                        mslDlg.createNewMSL( model );
                        break;
                    case ManagedSystemListDialog.Action.CREATE_ANOTHER:
                        mslDlg.createAnotherMSL( model );
                        break;
                    case ManagedSystemListDialog.Action.DELETE:
                        mslDlg.deleteMSL( model );
                        break;
                    default:
                }
            }
        
            // The event is passed to the base adapter whether or not one of the three actions
            // handled it.
            super.actionPerformed( evt );
        
            fnEntry.exit();
        }
        
        public Object getLayoutComponent(){return layoutPanel;}
        
        /**
         * Invalidates, validates and repaints the wrapping panel so layout changes show at once.
         */
        public void repaintComponent(){
            Component comp = (Component)getLayoutComponent();
            if( comp != null ){
                comp.invalidate();
                comp.validate();
                comp.repaint();
            }
        }
        
        public void cleanup(){
            
            Function fnEntry = null;
            fnEntry = unit.entry(entryOf.Public,"MSLTreeAdapter.cleanup()");
        
            super.cleanup();
        
            // Clears the stored popup event along with the panel and toolbar.
            lastInputEvent = null;
        
            if( layoutPanel != null ){
                layoutPanel.removeAll();
                layoutPanel = null;
            }
        
            if( tba != null ){
                tba.cleanup();
                tba = null;
            }
        
            fnEntry.exit();
        }
        /**
         * get action context
         * 
         * @return Hashtable with the ActionContext in it
         */
        public Hashtable getActionContext(){
            
            Function fnEntry = null;
            fnEntry = unit.entry(entryOf.Public,"MSLTreeAdapter.getrActionContext()");
            
            // Adds this dialog under DIALOG_CONTEXT to the base context.
            Hashtable context = super.getActionContext();
            context.put(DIALOG_CONTEXT, ManagedSystemListDialog.this);
            
            PBased model = null;
            
            // After a popup, the node under the recorded mouse position is added under -4007; the
            // stored event is cast to MouseEvent.
            if( lastInputEvent != null ){
                MouseEvent evt = (MouseEvent)lastInputEvent.getEvent();
                JTree tree = (JTree) getComponent();
                TreePath path = tree.getPathForLocation( evt.getX(), evt.getY() );
                if( path != null)
                    model = (PBased)path.getLastPathComponent();
                if( model != null )
                    context.put("-4007", model);
            }
            
            return (Hashtable) fnEntry.exitFunction(context);
        }
        
        /*
         * Using ObjectTypeMgr interface to populate actions on popup menu
         */
        
        protected void buildPopup( MenuDefinition mnu, ActionDispatcher ad, AdapterInputEvent e ){
            
            Function fnEntry = null;
            fnEntry = unit.entry(entryOf.Public,"MSLTreeAdapter.buildPopup(MenuDefinition,ActionDispatcher,AdapterInputEvent)");
            
            // The event is stored first because getActionContext reads it to find the node under
            // the mouse.
            lastInputEvent = e;
            ObjectTypeMgr.addObjectActions( getActionContext(), mnu, ad, new MSLTree(), false);
            
            fnEntry.exit();
        }
        // properties for dealing with the events enacted by the menu selections
        AdapterInputEvent lastInputEvent = null;
        
    }    // End of class MSLTreeAdapter
}
