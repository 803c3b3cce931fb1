package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.Operation;
import candle.fw.model.OperationObserver;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.CollapseExpandEvent;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.CollapseExpandEventNotifier;
import candle.fw.pres.Context;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.Navigator;
import candle.fw.pres.PartialTopologyHelper;
import candle.fw.pres.PartialTopologyRequestor;
import candle.fw.pres.ResImage;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.Workplace;
import candle.fw.pres.adapters.NavigatorViewEditorDnDHelper;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This class defines the PanelHandler for the Navigator definition panel found in property sheets and is responsible
 * for managing the behavior of the panel.
 */
public class NavigatorViewEditorPanelHandler extends CPanelBaseHandler
        implements ActionAdapterListener, CollapseExpandEventListener, PartialTopologyRequestor, TreeSelectionListener {

    public static final String copyright = FW_Globals.IBMCopyright; //$NON-NLS-1$

    /**
     * Names of the panel components
     */
    static String RootContainerId = "Root"; //$NON-NLS-1$
    static String SourceViewsPanelId = "NVE_SOURCE_PANEL"; //$NON-NLS-1$
    static String SourceToolbarPanelId = "NVE_SOURCE_TOOLBAR_PANEL"; //$NON-NLS-1$
    static String SourceViewsId = "NVE_SOURCE_VIEWS"; //$NON-NLS-1$
    static String SourceViewPlaceholderId = "NVE_SOURCE_TREE_PLACEHOLDER"; //$NON-NLS-1$
    static String TargetViewsPanelId = "NVE_TARGET_PANEL"; //$NON-NLS-1$
    static String TargetToolbarPanelId = "NVE_TARGET_TOOLBAR_PANEL"; //$NON-NLS-1$
    static String TargetViewsId = "NVE_TARGET_VIEWS"; //$NON-NLS-1$
    static String TargetViewPlaceholderId = "NVE_TARGET_TREE_PLACEHOLDER"; //$NON-NLS-1$
    static String ToolbarFillerPanelId = "NVE_FILLER_PANEL"; //$NON-NLS-1$
    static String SourceTreeName = "SOURCE TREE"; //$NON-NLS-1$
    static String TargetTreeName = "TARGET TREE"; //$NON-NLS-1$

    /**
     * Constants used to identify the operation being performed on the topology.
     */
    static final Pair
            NOT_DEFINED = new Pair(new Integer(0), "NOT_DEFINED"), //$NON-NLS-1$
            CREATE_TOPOLOGY = new Pair(new Integer(1), "CREATE_TOPOLOGY"), //$NON-NLS-1$
            REMOVE_TOPOLOGY = new Pair(new Integer(2), "REMOVE_TOPOLOGY"), //$NON-NLS-1$
            ADD_NODE = new Pair(new Integer(3), "ADD_NODE"), //$NON-NLS-1$
            REMOVE_NODE = new Pair(new Integer(4), "REMOVE_NODE"), //$NON-NLS-1$
            COPY_BRANCH = new Pair(new Integer(5), "COPY_BRANCH"), //$NON-NLS-1$
            MOVE_BRANCH = new Pair(new Integer(6), "MOVE_BRANCH"), //$NON-NLS-1$
            ATTACH_BRANCH = new Pair(new Integer(7), "ATTACH_BRANCH"), //$NON-NLS-1$
            BEGIN_EDIT = new Pair(new Integer(8), "BEGIN_EDIT"), //$NON-NLS-1$
            COMMIT_EDIT = new Pair(new Integer(9), "COMMIT_EDIT"), //$NON-NLS-1$
            UPDATE_TOPOLOGY = new Pair(new Integer(11), "UPDATE_TOPOLOGY"); //$NON-NLS-1$

    static String TOPO_IN_USE = "topology in use"; //$NON-NLS-1$

    /**
     * Resources and instance variables
     */
    private static final Bundle bundle = KfwBundle.getBundle();
    private static final String[] OPTION_BTNS = { bundle.getString("YES"), //$NON-NLS-1$
            bundle.getString("NO") //$NON-NLS-1$
    };
    private static final String[] MULT_OPTION_BTNS = { bundle.getString("YES"), //$NON-NLS-1$
            bundle.getString("NO"), //$NON-NLS-1$
            bundle.getString("YESTOALL"), //$NON-NLS-1$
            bundle.getString("NOTOALL") //$NON-NLS-1$
    };
    private static final int YES_OPTION = 0;
    private static final int NO_OPTION = 1;
    private static final int YES_TO_ALL_OPTION = 2;
    private static final int NO_TO_ALL_OPTION = 3;
    private static Unit
            unit = null,
            listenerUnit = null;
    private Bundle imageBundle;
    private ResourceBundle msgBundle;
    private CPanel cPanel;
    private NavigatorViewEditorDialog dialog;
    /**
     * The navigatorViewListener is an item listener that is added to the source and target views combo-box components
     * in order to participate in changes of the view selection.
     */
    private ItemListener navViewListener;
    /**
     * The assignedViewList is a local copy of the navigator views that can appear in the source and target panes of the
     * editor dialog.
     */
    private PBasedArray assignedViewList;

    private JComboBox sourceViews;
    private TreeAdapter sourceNavTree;
    private JComboBox targetViews;
    private TreeAdapter targetNavTree;

    private PartialTopologyHelper sourceTopologyHelper;
    private PartialTopologyHelper targetTopologyHelper;

    private ActionAdapter addChildItemAction;
    private ActionAdapter removeChildItemAction;

    private TreeAdapter treeBeingExpanded;

    private TreePath treePathBeingExpanded;

    private boolean viewHasBeenModified;

    static {
        unit = new Unit("NavigatorViewEditorPanelHandler", //$NON-NLS-1$
                "candle.fw.pres.dialogs", //$NON-NLS-1$
                "1.34"); //$NON-NLS-1$

        listenerUnit = new Unit(
                "NavigatorViewEditorPanelHandler.NavigatorViewListener", //$NON-NLS-1$
                "candle.fw.pres.dialogs", //$NON-NLS-1$
                "1.34"); //$NON-NLS-1$
    }

    public NavigatorViewEditorPanelHandler() {
        super();

        Function ras1 = unit.entry(entryOf.Public,
                "NavigatorViewEditorPanelHandler()"); //$NON-NLS-1$

        msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle"); //$NON-NLS-1$
        imageBundle = KfwImageBundle.getBundle();

        ras1.exit();
    }

    /**
     * This method is called after the associated custom panel has been instantiated and built. However, the data
     * entered into this panel has not yet been set.
     */
    @Override
    public void afterPanelBuilt() {
        Function ras1 = unit.entry(entryOf.Public, "afterPanelBuilt()"); //$NON-NLS-1$

        super.afterPanelBuilt();

        /*
           * Locate all the objects that participate in the dialog
         */
        cPanel = tPanel();

        /*
           * Build the toolbar for both the source and target tree adapters
         */
        buildToolBar();

        /*
           * Create the source tree adapter, instantiate the partial topology helper, and configure the tree adapter to
           * support drag and drop but not popup menus.
         */
        sourceNavTree = makeTreeAdapter(SourceViewsPanelId,
                SourceViewPlaceholderId, SourceTreeName);

        sourceTopologyHelper = new PartialTopologyHelper();

        sourceNavTree.setPopupEnabled(false);
        MutablePBased adapterState = (MutablePBased) sourceNavTree.getState();
        // The source tree gets only the -1650/-1651/-1652/-1654 settings, while the target tree
        // also gets -1653 and different values. Both trees name the same DnD helper class in
        // -1654. The numbers are passed as the framework expects them and are not decoded here.
        adapterState.putProperty("-1650", true); //$NON-NLS-1$
        adapterState.putProperty("-1651", 1073741824); //$NON-NLS-1$
        adapterState.putProperty("-1652", false); //$NON-NLS-1$
        adapterState
                .putProperty(
                        "-1654", //$NON-NLS-1$
                        "candle.fw.pres.adapters.NavigatorViewEditorDnDHelper"); //$NON-NLS-1$
        // The state properties only take effect once the component is rebuilt from the state, so
        // this call must come after every putProperty.
        sourceNavTree.updateComponentFromState();

        /*
           * Create the target tree adapter, instantiate the partial topology helper, and configure the tree adapter to
           * support both drag and drop and popup menus.
         */
        targetNavTree = makeTreeAdapter(TargetViewsPanelId,
                TargetViewPlaceholderId, TargetTreeName);

        targetTopologyHelper = new PartialTopologyHelper();

        targetNavTree.setPopupEnabled(true);
        adapterState = (MutablePBased) targetNavTree.getState();
        adapterState.putProperty("-1650", true); //$NON-NLS-1$
        adapterState.putProperty("-1651", 3); //$NON-NLS-1$
        adapterState.putProperty("-1652", true); //$NON-NLS-1$
        adapterState.putProperty("-1653", 1073741827); //$NON-NLS-1$
        adapterState
                .putProperty(
                        "-1654", //$NON-NLS-1$
                        "candle.fw.pres.adapters.NavigatorViewEditorDnDHelper"); //$NON-NLS-1$
        targetNavTree.updateComponentFromState();

        ((JTree) targetNavTree.getComponent()).getSelectionModel()
                .setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        ((JTree) targetNavTree.getComponent()).getSelectionModel()
                .addTreeSelectionListener(this);

        // Only the target tree's DnD helper gets a back reference to this handler. attachBranch,
        // moveBranch and copyBranch are reached through that helper, so drops always update the
        // target pane.
        NavigatorViewEditorDnDHelper tempHelper = (NavigatorViewEditorDnDHelper) targetNavTree.getDnDHelperObject();
        if (tempHelper != null)
            tempHelper.setEditorObject(this);

        ras1.exit();
    }

    /**
     * Any data that will be used in the panel must be specifically obtained from the parameter object passed and
     * inserted into the Java client objects that correspond to the data being edited.
     *
     * @see CPanelBaseHandler#setData(Object)
     */
    @Override
    public void setData(Object parameterObj) {
        Function ras1 = unit.entry(entryOf.Public,
                "setData(Object)"); //$NON-NLS-1$

        /*
           * Set the dialog data object for this data.
         */
        dialog = (NavigatorViewEditorDialog) parameterObj;

        /*
           * Retrieve the list of navigator views that the user has been assigned.
         */
        assignedViewList = new PBasedArray((Array) ObjectCloneHelper
                .cloneDeep(UserManager.getCurrentUser().getAssignedViews()));

        /*
           * Populate the view drop down lists and set the selection to the current view. Note that the index returned
           * by populateViewLists() is the index of the view to be selected by default.
         */
        int targetIndex = populateViewLists();

        // This runs before either tree is loaded, so the source list drops the view already chosen
        // for the target. Otherwise both panes could show the same view.
        if (targetViews.getItemCount() > 0) {
            NavigatorViewElement viewElemFromTargetPane = (NavigatorViewElement) targetViews.getSelectedItem();
            syncViewList(sourceViews, viewElemFromTargetPane, false, sourceNavTree);
        }

        /*
           * If there are views that can be displayed, populate the source view tree with the first view. Otherwise
           * display an appropriate message.
         */
        NavigatorViewElement viewElemFromSourcePane = null;
        // The source tree always loads item 0. syncViewList may already have removed the target's
        // view and reselected index 0.
        if (sourceViews.getItemCount() > 0) {
            viewElemFromSourcePane = (NavigatorViewElement) sourceViews
                    .getItemAt(0);
            PBased viewProperties = getViewDescription(viewElemFromSourcePane);
            populateNavigatorView(viewProperties, sourceNavTree);
        } else {
            sourceNavTree.setModel(PBasedTree.createDummyTree(
                    msgBundle.getString("TREE_MODEL_UNAVAILABLE"), //$NON-NLS-1$
                    "NAVIGATOR")); //$NON-NLS-1$
            assignRootIcon((PBasedTree) sourceNavTree.getModel(),
                    "NAVIGATOR"); //$NON-NLS-1$
        }

        /*
           * If there are views that can be displayed, populate the target view tree with the selected view. Otherwise
           * display an appropriate message.
         */
        if (targetViews.getItemCount() > 0) {
            // targetIndex comes from populateViewLists before the source sync. Only the source box
            // is rebuilt in between, so the target index is still valid.
            PBased viewProperties = getViewDescription((NavigatorViewElement) targetViews
                    .getItemAt(targetIndex));
            populateNavigatorView(viewProperties, targetNavTree);
        } else {
            targetNavTree.setModel(PBasedTree.createDummyTree(
                    msgBundle.getString("TREE_MODEL_UNAVAILABLE"), //$NON-NLS-1$
                    "NAVIGATOR")); //$NON-NLS-1$
            assignRootIcon((PBasedTree) targetNavTree.getModel(),
                    "NAVIGATOR"); //$NON-NLS-1$
        }

        ras1.exit();
    }

    /**
     * ********************************************
     * TreeSelectionListener interface implementation. ********************************************
     */

    /**
     * This method is called after a different tree node has been selected.
     *
     * @see TreeSelectionListener#valueChanged(TreeSelectionEvent)
     */
    public void valueChanged(TreeSelectionEvent e) {
        int selCount = ((JTree) targetNavTree.getComponent())
                .getSelectionCount();
        boolean isDynamicMembersNode = false;

        // Add is enabled only for exactly one selected node. Remove is enabled for one or more.
        // Both are disabled when the single selected node is a dynamic members node, identified by
        // -1021 equal to "-1100".
        if (selCount == 1) {
            TreePath selectedPath = ((JTree) targetNavTree.getComponent())
                    .getSelectionPath();
            // The instanceof test also covers null, so the null check here is redundant. It does
            // no harm.
            if (selectedPath != null && selectedPath instanceof TreePath) {
                Object obj = selectedPath.getLastPathComponent();
                if (obj != null && obj instanceof PBased) {
                    // This assumes every PBased node carries -1021. A node without it would throw
                    // a NullPointerException inside the selection listener.
                    isDynamicMembersNode = ((PBased) obj)
                            .getProperty("-1021") //$NON-NLS-1$
                            .equals("-1100"); //$NON-NLS-1$
                }
            }
        }

        // With several nodes selected, isDynamicMembersNode stays false. Remove is then enabled
        // even if a dynamic members node is part of the selection.
        addChildItemAction.setEnabled(selCount == 1 && !isDynamicMembersNode);
        removeChildItemAction.setEnabled(selCount > 0 && !isDynamicMembersNode);
    }

    /*
      * =====================================================================
      * Navigator Tree Interface Methods
      * =====================================================================
      */

    /**
     * This method will attach the source branch to the target branch at the point where the source was dropped on the
     * target. This operation results in both an update to the database topology as well as an update to the local graph
     * model.
     *
     * @param destinationPath        The branch path of the attach point
     * @param sourcePath             The branch path of the branch being attached
     * @param destinationTreeAdapter The destination tree object
     * @param sourceTreeAdapter      The source tree object
     */
    public void attachBranch(TreePath destinationPath, TreePath sourcePath,
                             TreeAdapter destinationTreeAdapter, TreeAdapter sourceTreeAdapter) {
        Function ras1 = unit.entry(entryOf.Public,
                "attachBranch(TreePath,TreePath,TreeAdapter,TreeAdapter)"); //$NON-NLS-1$

        final TreePath toBranch = destinationPath;
        final TreePath fromBranch = sourcePath;
        // The view description is captured now, on the calling thread. A later change of the
        // target combo box does not redirect the attach to another view.
        final PBased viewProperties = getViewDescription((NavigatorViewElement) targetViews
                .getSelectedItem());

        // The attach is deferred to the event queue so the drop gesture can finish first. The
        // database calls then run on the event thread while the busy indicator is shown.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // This locks on the runtime class object. It is the same monitor that
                // populateNavigatorView's observer uses through the class literal, so an attach
                // and a topology load never touch the helpers at the same time.
                synchronized (NavigatorViewEditorPanelHandler.this.getClass()) {
                    /*
                       * The request to the topology handler is made inside a block synchronized on this class.
                     */
                    UIFeedbackMgr.setForegroundBusy(cPanel, true, true, false);
                    PBased toNode = (PBased) toBranch.getLastPathComponent();
                    PBased fromNode = (PBased) fromBranch.getLastPathComponent();

                    /*
                       * Save pointers to the navigator tree models.
                     */
                    PBasedTree sourceMdl = (PBasedTree) sourceTreeAdapter.getModel();
                    PBasedTree targetMdl = (PBasedTree) destinationTreeAdapter.getModel();

                    /*
                       * Attach the branch in the database and retrieve the updated attach point. The attach point node
                       * in the target model is replaced with the retrieved one and then expanded.
                     */
                    try {
                        PBased newAttachBranch = attachTopologyBranch(toNode,
                                fromNode, viewProperties, sourceMdl);

                        // A null result means the re-retrieval returned no topology. The local
                        // model is then left as it was and the view is not marked modified.
                        if (newAttachBranch != null) {
                            targetMdl.replaceNode(toNode, newAttachBranch);
                            // expandNode triggers topologyUpdateComplete, which reads
                            // treeBeingExpanded. It must therefore be set before expandNode is
                            // called.
                            treeBeingExpanded = destinationTreeAdapter;
                            targetTopologyHelper.expandNode(newAttachBranch);
                            viewHasBeenModified = true;
                        }
                    } catch (FailedOperationException foe) {
                        // On failure the busy indicator is cleared here, because the normal clear
                        // at the end of the block is skipped by the return.
                        UIFeedbackMgr.setForegroundBusy(cPanel, false, true,
                                false);
                        postOperationFailure(foe);
                        ras1.exit();
                        return;
                    }

                    /*
                       * If the source of the drop is in a nested branch that is expanded, remember all of its expanded
                       * descendants, expand the item on the target tree and store the paths of those item's descendants.
                     */
                    JTree sourceTree = (JTree) sourceTreeAdapter.getComponent();
                    // new TreePath never returns null, so the null test that follows is always
                    // true. Only the isExpanded check actually gates the copy of expanded state.
                    TreePath prevBranch = new TreePath(sourceMdl
                            .getPathForNode(fromNode));
                    Array expandedBranches = null;
                    // Expanded state is mirrored only when the dragged node itself was expanded in
                    // the source tree. Its expanded descendants are then expanded in the target
                    // too.
                    if (prevBranch != null && sourceTree.isExpanded(prevBranch)) {
                        PBased fromPoint = (PBased) prevBranch.getLastPathComponent();

                        targetTopologyHelper.expandNode(fromPoint);
                        expandedBranches = new Array();
                        // The paths are taken from the target model, so restoreExpandedBranchPaths
                        // can map them onto the target tree after the helper reloads.
                        expandedBranches.add(targetMdl
                                .getPathForNode(fromPoint));
                        Enumeration expandedTreePaths = sourceTree
                                .getExpandedDescendants(prevBranch);
                        if (expandedTreePaths != null) {
                            while (expandedTreePaths.hasMoreElements()) {
                                TreePath path = (TreePath) expandedTreePaths
                                        .nextElement();
                                if (path != null) {
                                    PBased branchNode = (PBased) path
                                            .getLastPathComponent();

                                    targetTopologyHelper.expandNode(branchNode);
                                    expandedBranches.add(targetMdl
                                            .getPathForNode(branchNode));
                                }
                            }
                        }
                    }

                    /*
                       * Restore the previously expanded nested branches
                     */
                    restoreExpandedBranchPaths(destinationTreeAdapter,
                            expandedBranches, true);

                    UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
                }
            }

        });

        ras1.exit();
    }

    /**
     * Only marks the view as modified.
     *
     * @param destinationPath        The branch path of the attach point
     * @param sourcePath             The branch path of the left justified branch being moved
     * @param destinationTreeAdapter The target tree adapter object
     * @param sourceTreeAdapter      The source tree adapter object
     */
    public void moveBranch(TreePath destinationPath, TreePath sourcePath,
                           TreeAdapter destinationTreeAdapter, TreeAdapter sourceTreeAdapter) {
        Function ras1 = unit.entry(entryOf.Public,
                "moveBranch(TreePath,TreePath,TreeAdapter,TreeAdapter)"); //$NON-NLS-1$

        /*
           * Just mark the update as having been made on the target
         */
        viewHasBeenModified = true;

        ras1.exit();
    }

    /**
     * Only marks the view as modified.
     *
     * @param destinationPath        The branch path of the attach point
     * @param sourcePath             The branch path of the left justified branch being copied
     * @param destinationTreeAdapter The destination tree object
     * @param sourceTreeAdapter      The source tree object
     */
    public void copyBranch(TreePath destinationPath, TreePath sourcePath,
                           TreeAdapter destinationTreeAdapter, TreeAdapter sourceTreeAdapter) {
        Function ras1 = unit.entry(entryOf.Public,
                "copyBranch(TreePath,TreePath,TreeAdapter,TreeAdapter)"); //$NON-NLS-1$

        /*
           * Just mark the update as having been made on the target
         */
        viewHasBeenModified = true;

        ras1.exit();
    }

    /**
     * Instantiates the tree adapter and links it to its corresponding component contained within one of the two sides
     * of the Navigator View Editor. This is called from afterPanelBuilt().
     *
     * @param treePanelId       The name of the CPanel that contains the containing panel holding the tree component
     * @param treePlaceholderId The name of the CPanel corresponding to the panel that will hold the TreeAdapter's
     *                          layout component
     * @param treeName          The name to assign the navigator tree object
     *
     * @return A fully initialized navigator tree adapter
     */
    private TreeAdapter makeTreeAdapter(String treePanelId,
                                        String treePlaceholderId, String treeName) {
        Function ras1 = unit.entry(entryOf.Private,
                "makeTreeAdapter(String,String,String)"); //$NON-NLS-1$

        /*
           * Create the tree adapter as an instance of a subclass. This allows the local subclass to implement the popup
           * menu being used to add, remove and access properties of items in a navigator view topology.
         */
        TreeAdapter tree = new EditorTreeAdapter(
                CNPAppContextMgr.getSafeAppContext());

        /*
           * Tooltips are not shown on the trees of this dialog.
         */
        ToolTipManager tt = ToolTipManager.sharedInstance();
        // Unregistering stops the shared ToolTipManager from querying this component for tooltips.
        tt.unregisterComponent((JComponent) tree.getComponent());

        /*
           * Set any tree adapter properties required for this object.
         */
        tree.putProperty("-1022", treeName); //$NON-NLS-1$
        tree.putProperty("-5000", true); //$NON-NLS-1$

        tree.setModel(PBasedTree.createDummyTree(
                msgBundle.getString("NAVIGATOR_VIEW_LOADING_TEXT"), //$NON-NLS-1$
                "NAVIGATOR")); //$NON-NLS-1$
        assignRootIcon((PBasedTree) tree.getModel(),
                "NAVIGATOR"); //$NON-NLS-1$

        /*
           * Register the listeners for the various components that make up the tree and then register any listeners for
           * objects that should be notified when a navigator tree object is expanded or collapsed
         */
        tree.registerComponentListeners();

        // Registering here means every tree expansion reaches willExpand and hasExpanded, which
        // drive the partial topology helpers.
        tree.addCollapseExpandEventListener(this);

        /*
           * Locate the container that will hold the tree and the placeholder within it that's already been created. The
           * layout of the container is then queried to obtain the position where the placeholder has been laid out,
           * and the tree is laid in at that position in place of the placeholder.
         */
        Container treePanel = (Container) cPanel.getComponent(treePanelId);
        JComponent treePlaceHolder = (JComponent) cPanel
                .getComponent(treePlaceholderId);
        GridBagLayout layout = (GridBagLayout) treePanel.getLayout();
        // The tree reuses the placeholder's GridBag constraints, so its position and fill in the
        // panel come from the panel definition.
        GridBagConstraints tc = layout.getConstraints(treePlaceHolder);
        // The constraints are read before removal, because removeLayoutComponent drops them from
        // the layout.
        layout.removeLayoutComponent(treePlaceHolder);
        treePanel.remove(treePlaceHolder);
        treePanel.add((Component) tree.getLayoutComponent(), tc);

        ras1.exit();
        return (tree);
    }

    /**
     * Builds the tool bar actions and adds them to the Swing tool bars contained within the source and target panels
     * of the navigator view editor
     *
     */
    private void buildToolBar() {
        Function ras1 = unit.entry(entryOf.Public, "buildToolBar()"); //$NON-NLS-1$

        /*
           * Create the navigator tree tool bar and put the buttons for the users to select from.
         */
        ToolBarAdapter tb = new ToolBarAdapter(
                CNPAppContextMgr.getSafeAppContext());

        // The target toolbar is built first. addChildItemAction and removeChildItemAction exist
        // only here, and valueChanged later toggles them.
        tb.addAction(new ActionAdapter(this, Action.RELOAD, "", //$NON-NLS-1$
                new ImageIcon(imageBundle.getImage("REFRESH_ICON_S")), //$NON-NLS-1$
                bundle.getString("REFRESH_TEXT"), bundle.getString("REFRESH_TEXT"))); //$NON-NLS-1$ //$NON-NLS-2$

        tb.addAction(new ActionAdapter(this, Action.VIEW_PROPERTIES, "", //$NON-NLS-1$
                new ImageIcon(imageBundle.getImage("PROPERTIES")), //$NON-NLS-1$
                bundle.getString("PROPERTIES_TEXT"), //$NON-NLS-1$
                bundle.getString("PROPERTIES_TEXT"))); //$NON-NLS-1$

        tb.addAction(new ActionAdapter(this, Action.CREATE_VIEW, "", //$NON-NLS-1$
                new ImageIcon(imageBundle.getImage("KFWe051")), //$NON-NLS-1$
                bundle.getString("KFWc0502"), bundle.getString("KFWc0502"))); //$NON-NLS-1$ //$NON-NLS-2$

        tb.addAction(new ActionAdapter(this, Action.REMOVE_VIEW, "", //$NON-NLS-1$
                new ImageIcon(imageBundle.getImage("KFWe052")), //$NON-NLS-1$
                bundle.getString("KFWc0503"), bundle.getString("KFWc0503"))); //$NON-NLS-1$ //$NON-NLS-2$

        addChildItemAction = new ActionAdapter(this, Action.ADD_CHILD_ITEM, "", //$NON-NLS-1$
                new ImageIcon(imageBundle.getImage("KFWe053")), //$NON-NLS-1$
                bundle.getString("KFWc0504"), bundle.getString("KFWc0504")); //$NON-NLS-1$ //$NON-NLS-2$
        tb.addAction(addChildItemAction);
        addChildItemAction.setEnabled(false);

        removeChildItemAction = new ActionAdapter(this,
                Action.REMOVE_ITEM, "", //$NON-NLS-1$
                new ImageIcon(imageBundle.getImage("KFWe054")), //$NON-NLS-1$
                bundle.getString("KFWc0505"), bundle.getString("KFWc0505")); //$NON-NLS-1$ //$NON-NLS-2$
        tb.addAction(removeChildItemAction);
        removeChildItemAction.setEnabled(false);

        /*
           * Locate the container in the dialog panel for the toolbar on the target panel and add the toolbar layout
           * component to it
         */
        Container tbp = (Container) cPanel.getComponent(TargetToolbarPanelId);
        if (tbp != null) {
            Component layoutComp = (Component) tb.getLayoutComponent();
            // The toolbar is named after its panel. actionPerformed compares the parent's name to
            // TargetToolbarPanelId to tell the two RELOAD and VIEW_PROPERTIES buttons apart.
            layoutComp.setName(TargetToolbarPanelId);
            tbp.add(layoutComp);
            tbp.doLayout();
            // The minimum size is pinned to the laid-out preferred size so a split pane cannot
            // shrink the toolbar out of view.
            tbp.setMinimumSize(tbp.getPreferredSize());
        }

        /*
           * Create the source navigator tree tool bar and put the buttons for the users to select from.
         */
        tb = new ToolBarAdapter(CNPAppContextMgr.getSafeAppContext());

        // The source toolbar offers only reload and properties. Every editing action lives on the
        // target side.
        tb.addAction(new ActionAdapter(this, Action.RELOAD, "", //$NON-NLS-1$
                new ImageIcon(imageBundle.getImage("REFRESH_ICON_S")), //$NON-NLS-1$
                bundle.getString("REFRESH_TEXT"), bundle.getString("REFRESH_TEXT"))); //$NON-NLS-1$ //$NON-NLS-2$

        tb.addAction(new ActionAdapter(this, Action.VIEW_PROPERTIES, "", //$NON-NLS-1$
                new ImageIcon(imageBundle.getImage("PROPERTIES")), //$NON-NLS-1$
                bundle.getString("PROPERTIES_TEXT"), //$NON-NLS-1$
                bundle.getString("PROPERTIES_TEXT"))); //$NON-NLS-1$

        /*
           * Locate the container for the source panel tool bar and add the tool bar layout component to it.
         */
        tbp = (Container) cPanel.getComponent(SourceToolbarPanelId);
        if (tbp != null) {
            Component layoutComp = (Component) tb.getLayoutComponent();
            layoutComp.setName(SourceToolbarPanelId);
            tbp.add(layoutComp);
            tbp.doLayout();
            tbp.setMinimumSize(tbp.getPreferredSize());
        }

        /*
           * Set the divider size of the root split pane
         */
        JSplitPane jsp = (JSplitPane) cPanel.getComponent(RootContainerId);
        // The divider is set to 4 pixels when the root split pane exists.
        if (jsp != null)
            jsp.setDividerSize(4);

        ras1.exit();
    }

    /**
     * Populates the source and target view lists with filtered sets of the views that the user can view. The target
     * list is filtered to only include views that can be edited. This method also sets the listener on the widgets. It
     * is called once from setData() and thus registers the navigatorViewListener which is shared by the two visible
     * view lists of the dialog.
     *
     * @return The index of the navigator view to select in the target navigator view box
     */
    private int populateViewLists() {
        Function ras1 = unit.entry(entryOf.Private, "populateViewLists()"); //$NON-NLS-1$

        int targetSelection = 0;
        sourceViews = (JComboBox) cPanel.getComponent(SourceViewsId);
        targetViews = (JComboBox) cPanel.getComponent(TargetViewsId);
        sourceViews.setEditable(false);
        targetViews.setEditable(false);

        /*
           * Populate the boxes with all views for the source list and only editable views in the target list
         */
        populateViewBox(sourceViews, assignedViewList, false);
        populateViewBox(targetViews, assignedViewList, true);

        if (sourceViews.getItemCount() > 0)
            sourceViews.setSelectedIndex(0);

        if (targetViews.getItemCount() > 0) {
            // The navigator's current context, identified by id -1020 and name -1022, is
            // preselected in the target when it is editable. Otherwise index 0 is used.
            if (dialog.navigator != null) {
                Context context = dialog.navigator.getCurrentContext();
                NavigatorViewElement selectedView = new NavigatorViewElement(
                        (String) context
                                .getProperty("-1020"), //$NON-NLS-1$
                        (String) context.getProperty("-1022")); //$NON-NLS-1$

                targetSelection = getItemIndex(targetViews, selectedView);
                if (targetSelection > -1)
                    targetViews.setSelectedIndex(targetSelection);
                else {
                    targetViews.setSelectedIndex(0);
                    targetSelection = 0;
                }
            } else {
                targetViews.setSelectedIndex(0);
                targetSelection = 0;
            }
        }

        // The single listener instance is created lazily and shared by both boxes. syncViewList
        // removes and re-adds exactly this instance.
        if (navViewListener == null)
            navViewListener = new NavigatorViewListener();

        // The listeners are added only after the selections above are set, so the initial
        // selection does not fire a reload.
        targetViews.addItemListener(navViewListener);
        sourceViews.addItemListener(navViewListener);

        ras1.exit();
        return targetSelection;
    }

    /**
     * Populates the components source and target view combo box lists with a view that can be viewed by the current
     * user. If the list is intended to be for the target, only those views that can be edited and have no active
     * dynamic members are placed into the list.
     *
     * If the list represents the source pane of the dialog, then all views are put into the list.
     *
     * @param boxToPopulate Which of two boxes to populate with views
     * @param userViews     List of views that the user has been assigned
     * @param restrictTargets boolean value used to indicate that the box is being used for the target pane of the dialog that
     * restricts this panel to members of the view list that can be edited
     *
     * @return The number of items in the combo box list.
     */
    private int populateViewBox(JComboBox boxToPopulate, Sequence userViews,
                                boolean restrictTargets) {
        Function ras1 = unit.entry(entryOf.Private,
                "populateViewBox(JComboBox,Sequence,boolean)"); //$NON-NLS-1$

        /*
           * Clear out the box and then add all the entries depending on the mode. In the case of the source list, no
           * list filtering is done.
         */
        boxToPopulate.removeAllItems();
        Enumeration lists = userViews.elements();
        while (lists.hasMoreElements()) {
            PBased aView = ((PBased) lists.nextElement());

            if (restrictTargets) {
                // A view is excluded from the target list when -1100 is TRUE, or when -1036 is
                // present and FALSE. A missing -1036 counts as editable.
                Boolean dynView = (Boolean) aView
                        .getProperty("-1100"); //$NON-NLS-1$
                if (dynView != null && dynView.booleanValue())
                    continue;

                Boolean editView = (Boolean) aView
                        .getProperty("-1036"); //$NON-NLS-1$
                if (editView != null && !editView.booleanValue())
                    continue;
            }

            // Each entry keeps only the id and display name. getViewDescription later looks up the
            // full description in assignedViewList by both values.
            String viewId = (String) aView.getProperty("-1020"); //$NON-NLS-1$
            String viewName = NamedAttributeHelper.getNAME(aView);

            boxToPopulate.addItem(new NavigatorViewElement(viewId, viewName));
        }

        ras1.exit();
        return (boxToPopulate.getItemCount());
    }

    /**
     * Populates a navigator view with a topology as described by the viewProperties, using an asynchronous request.
     *
     * @param viewProperties The property-based object describing the navigator view about to populate.
     * @param navigatorTree  The specific navigator tree being loaded.
     * @see #populateNavigatorView(PBased, TreeAdapter, boolean)
     */
    private void populateNavigatorView(PBased viewProperties,
                                       TreeAdapter navigatorTree) {
        populateNavigatorView(viewProperties, navigatorTree, false);
    }

    /**
     * Populates a navigator view with a topology as described by the viewProperties. Initially a dummy graph is set into
     * the Navigator Tree. The real topology is then retrieved by making a Request object with an observer that sets
     * the retrieved topology as the model of the navigator tree.
     *
     * @param viewProperties        The property-based object describing the navigator view about to populate.
     * @param navigatorTree         The specific navigator tree being loaded.
     * @param useSynchronousRequest true to execute the topology request synchronously.
     */
    private void populateNavigatorView(PBased viewProperties,
                                       final TreeAdapter navigatorTree, boolean useSynchronousRequest) {
        Function ras1 = unit.entry(entryOf.Private,
                "populateNavigatorView(PBased,TreeAdapter,boolean)"); //$NON-NLS-1$

        // The busy indicator turned on here is cleared by whichever observer callback runs:
        // completed, canceled or failed.
        UIFeedbackMgr.setForegroundBusy(cPanel, true, true, false);

        /*
           * Initialize to a dummy view in the associated navigator tree before the load operation is performed.
         */
        navigatorTree.setModel(PBasedTree.createDummyTree(
                msgBundle.getString("NAVIGATOR_VIEW_LOADING_TEXT"), //$NON-NLS-1$
                "NAVIGATOR")); //$NON-NLS-1$
        assignRootIcon((PBasedTree) navigatorTree.getModel(),
                "NAVIGATOR"); //$NON-NLS-1$

        /*
           * Create the observer that installs the retrieved topology, then request the topology of the specified view.
         */
        OperationObserver replaceCompletionObserver = new OperationObserver() {

            public void operationCompleted(Operation o) {
                // This locks on the same class monitor as attachBranch's runnable, so topology
                // installs and attaches are serialized.
                synchronized (NavigatorViewEditorPanelHandler.class) {
                    PBasedTree treeModel = (PBasedTree) ((PBasedRequest) o).getResult();
                    PartialTopologyHelper treeHelper = null;

                    /*
                       * Pick the topology helper that belongs to the tree being populated.
                     */
                    if (navigatorTree.getProperty("-1022").equals( //$NON-NLS-1$
                            SourceTreeName))
                        treeHelper = sourceTopologyHelper;
                    else
                        treeHelper = targetTopologyHelper;

                    /*
                       * If the root node has dynamic members, add a dynamic members node below it unless the topology
                       * already contains one.
                     */
                    PBased rootNode = (treeModel != null) ? (PBased) treeModel.getRootNode() : null;
                    // A root with -1103 TRUE gets a synthetic dynamic members child. Its id is the
                    // DYNAMIC_MEMBERS text plus "_" plus the root id, so contains() matches an
                    // existing one and a reload does not duplicate it.
                    Object nonBreakable = (rootNode != null) ? rootNode.getProperty("-1103", Boolean.FALSE) : null; //$NON-NLS-1$
                    if (nonBreakable != null && nonBreakable instanceof Boolean && ((Boolean) nonBreakable).booleanValue()) {
                        PBasedModel dummyNode = new PBasedModel(
                                bundle.getString("DYNAMIC_MEMBERS") //$NON-NLS-1$
                                        + "_" + rootNode.getProperty("-1020").toString(), //$NON-NLS-1$ //$NON-NLS-2$
                                "-1100", bundle //$NON-NLS-1$
                                .getString("DYNAMIC_MEMBERS")); //$NON-NLS-1$
                        dummyNode.putProperty("-3007", new ImageIcon( //$NON-NLS-1$
                                ResImage.getImage("TREECLOSED"))); //$NON-NLS-1$
                        dummyNode.putProperty("-1100", //$NON-NLS-1$
                                Boolean.TRUE);
                        dummyNode.putProperty("-1034", //$NON-NLS-1$
                                Boolean.FALSE);

                        if (!treeModel.contains(dummyNode))
                            treeModel
                                    .addEdge(rootNode, dummyNode, null);
                    }

                    // The helper is reset and rebound to the new graph before any expansion. Its
                    // request parameters come from the completed request, so later partial loads
                    // hit the same topology.
                    treeHelper.cleanup();
                    treeHelper.setGraph(treeModel);
                    treeHelper
                            .setRequestParameters(
                                    ((PBasedRequest) o).getObjectType(),
                                    (String) ((PBasedRequest) o).getObjectID());
                    treeHelper.setTopologyRequestor(NavigatorViewEditorPanelHandler.this);
                    // -2009 set to 1 matches the constraint used for the initial retrieval in
                    // getNavigatorViewTopology.
                    treeHelper.putRequestConstraint("-2009", //$NON-NLS-1$
                            new Integer(1));

                    /*
                       * Set the completed tree onto the tree adapter and load it for display
                     */
                    if (treeModel != null) {
                        treeModel.putProperty("-1033", Boolean.FALSE); //$NON-NLS-1$

                        navigatorTree.setModel(treeModel);
                    } else {
                        /*
                                * The view was not populated with a topology model, so give the user a message.
                                */
                        navigatorTree.setModel(PBasedTree.createDummyTree(
                                msgBundle
                                        .getString("TREE_MODEL_UNAVAILABLE"), //$NON-NLS-1$
                                "GRAPH")); //$NON-NLS-1$
                        assignRootIcon((PBasedTree) navigatorTree.getModel(),
                                "NAVIGATOR"); //$NON-NLS-1$
                    }
                }

                /*
                   * Turn off the busy indicator
                 */
                UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);

                /*
                   * If there are no target views available for editing, then prompt the user to create one.
                 */
                if (targetViews.getItemCount() == 0 && !doEditableViewsExist()) {
                    // The prompt is deferred to the event queue so it runs after the observer
                    // returns and the busy state has been cleared.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (promptToCreateNewView())
                                createNewView();
                        }
                    });
                }
            }

            /**
             * If the request to download the topology is canceled, turn off the busy indicator.
             */
            public void operationCanceled(final Operation op) {
                UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
            }

            /**
             * If the request to download the topology fails, turn off the busy indicator.
             */
            public void operationFailed(Operation op) {
                UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
            }

            /**
             * Status is ignored.
             *
             * @see OperationObserver#operationStatus(Operation)
             */
            public void operationStatus(Operation o) {
            }
        };

        getNavigatorViewTopology(viewProperties, replaceCompletionObserver,
                useSynchronousRequest);

        ras1.exit();

    }

    /**
     * Returns a PBased that describes the navigator view whose id and name match the element passed.
     *
     * @param viewElem The navigator view element to be located.
     *
     * @return The view description matching the element passed as input, or null.
     */
    private PBased getViewDescription(NavigatorViewElement viewElem) {
        Function ras1 = unit.entry(entryOf.Private,
                "getViewDescription(NavigatorViewElement)"); //$NON-NLS-1$
        PBased view = null;

        // A null element returns null. Callers such as RELOAD check for that, but
        // populateNavigatorView does not.
        if (viewElem != null) {
            PropertySet viewProps = new PropertySet();
            viewProps.putProperty("-1020", //$NON-NLS-1$
                    viewElem.viewId);
            viewProps.putProperty("-1022", viewElem.viewName); //$NON-NLS-1$
            // The lookup requires both id and name to match. After a rename that has not reached
            // assignedViewList, the view is not found.
            view = (PBased) assignedViewList.findFirst(viewProps);
        }

        ras1.exit();
        return (view);
    }

    /**
     * Locate the index of the view description whose id matches the id of the specified view element
     *
     * @param viewElement NavigatorViewElement The navigator view element to locate in the specified sequence
     * @param seq         Sequence The ordered list to search
     *
     * @return int The position of the view element provided within the sequence given, or -1.
     */
    private int getViewDescriptionIndex(NavigatorViewElement viewElement,
                                        Sequence seq) {
        Function ras1 = unit.entry(entryOf.Private,
                "getViewDescriptionIndex(NavigatorViewElement,Sequence)"); //$NON-NLS-1$
        int index = -1;
        int i = 0;

        // Matching is by id -1020 alone, unlike getViewDescription. The loop exits with i equal to
        // size when there is no match, which gives -1.
        while (i < seq.size()) {
            if (((PBased) seq.at(i)).getProperty("-1020") //$NON-NLS-1$
                    .equals(viewElement.viewId))
                break;
            i++;
        }

        if (i < seq.size())
            index = i;

        ras1.exit();
        return (index);
    }

    /**
     * This method is used to determine if any views have been assigned to the current user that are marked as
     * editable.
     *
     * @return <code>true</code> if an assigned view exists that can be edited.
     * <code>false</code> otherwise.
     */
    private boolean doEditableViewsExist() {
        Function ras1 = unit.entry(entryOf.Private, "doEditableViewsExist()"); //$NON-NLS-1$
        boolean viewsExist = false;
        Enumeration lists = assignedViewList.elements();
        while (lists.hasMoreElements()) {
            Boolean editable = (Boolean) ((PBased) lists.nextElement())
                    .getProperty("-1036"); //$NON-NLS-1$
            if (editable != null && editable.booleanValue()) {
                viewsExist = true;
                break;
            }
        }

        ras1.exit();
        return (viewsExist);
    }

    /**
     * Adjust both the source and target navigator view lists such that the selected item in the source list is excluded
     * from the target list and the selected item in the target list is excluded from the source list.
     */
    private void syncViewLists() {
        Function ras1 = unit.entry(entryOf.Private, "syncViewLists()"); //$NON-NLS-1$

        /*
           * Now adjust the list of views to select from on the target list
         */
        NavigatorViewElement elemFromSource = (NavigatorViewElement) sourceViews
                .getSelectedItem();
        // The order matters. The target is synced first, and its possibly new selection is then
        // read back to filter the source.
        syncViewList(targetViews, elemFromSource, true, targetNavTree);

        /*
           * Get the selected item on the target side again and adjust the source side as well
         */
        NavigatorViewElement elemFromTarget = (NavigatorViewElement) targetViews
                .getSelectedItem();
        syncViewList(sourceViews, elemFromTarget, false, sourceNavTree);

        ras1.exit();
    }

    public void setPagingControls(PartialTopologyHelper thelpr, String ctrlNodeName, int limit) {
        thelpr.setPagingControls(ctrlNodeName, limit);
    }

    public void setPagingControls(String ctrlNodeName, int limit) {
        sourceTopologyHelper.setPagingControls(ctrlNodeName, limit);
        targetTopologyHelper.setPagingControls(ctrlNodeName, limit);
    }

    /**
     * Rebuilds the view list without the view selected in the other list. If the previously selected view is still in
     * the list it stays selected; otherwise the first view is selected and loaded into the given tree.
     *
     * @param viewBoxToUpdate  The view list to be updated.
     * @param otherViewBoxItem The view selected from the non-updated view list.
     * @param addToTarget      <code>true</code> restricts the rebuilt list to the views allowed in the target list.
     * @param aTreeToLoad      The view tree to load once a new selection has been made, or null.
     *
     * @return The NavigatorViewElement newly selected in the updated view list, or null if the selection was kept.
     */
    private NavigatorViewElement syncViewList(JComboBox viewBoxToUpdate,
                                              NavigatorViewElement otherViewBoxItem, boolean addToTarget, TreeAdapter aTreeToLoad) {
        Function ras1 = unit.entry(entryOf.Private,
                "syncViewList(JComboBox,NavigatorViewElement,boolean,TreeAdapter)"); //$NON-NLS-1$

        /*
           * Remove the item listener from the specified box.
         */
        NavigatorViewElement viewElement = null;
        // The listener is removed so that rebuilding and reselecting the box does not fire
        // itemStateChanged and reload the tree twice.
        viewBoxToUpdate.removeItemListener(navViewListener);
        NavigatorViewElement currentlySelectedView = (NavigatorViewElement) viewBoxToUpdate.getSelectedItem();

        // A null other item leaves the box untouched. Only the listener is removed and re-added.
        if (otherViewBoxItem != null) {
            /*
                   * Rebuild the combo-box from the assigned views. The selection is changed with the listener removed.
                 */
            populateViewBox(viewBoxToUpdate, assignedViewList, addToTarget);

            if (viewBoxToUpdate.getItemCount() > 0) {
                /*
                       * Remove the view selected in the other list from this list.
                     */
                int viewRemoveIndex = getItemIndex(viewBoxToUpdate,
                        otherViewBoxItem);
                // An element equal to the other side's selection, by id and name, is dropped, so
                // the two panes never offer the same view.
                if (viewRemoveIndex > -1)
                    viewBoxToUpdate.removeItemAt(viewRemoveIndex);

                /*
                       * Select again the view that was selected before the list was rebuilt.
                     */
                viewRemoveIndex = getItemIndex(viewBoxToUpdate,
                        currentlySelectedView);
                // A list emptied by the removal keeps no selection, and no tree is loaded for it.
                if (viewBoxToUpdate.getItemCount() > 0) {
                    if (viewRemoveIndex > -1)
                        viewBoxToUpdate.setSelectedIndex(viewRemoveIndex);
                    else {
                        /*
                                * The original item in the list is no longer there. Select the first entry and then load
                                * the new pane.
                                */
                        viewBoxToUpdate.setSelectedIndex(0);
                        // A non-null return means the selection was forced to a different view.
                        // The caller must then filter that view out of the opposite list.
                        viewElement = (NavigatorViewElement) viewBoxToUpdate
                                .getItemAt(0);
                        PBased viewProperties = getViewDescription(viewElement);

                        if (aTreeToLoad != null)
                            populateNavigatorView(viewProperties, aTreeToLoad);
                    }
                }
            }
        }

        viewBoxToUpdate.addItemListener(navViewListener);

        ras1.exit();
        return (viewElement);
    }

    /**
     * Locate the position of the specified view element within the selection list of the specified combo-box.
     *
     * @param viewList          The combo-box to search.
     * @param viewToPositionFor The view to locate in the list itself.
     *
     * @return The index position of the view to locate. A value of -1 will be returned if not found.
     */

    private int getItemIndex(JComboBox viewList, NavigatorViewElement viewToPositionFor) {
        int viewRemoveIndex = -1;
        int viewCount = viewList.getItemCount();

        if (viewCount > 0 && viewToPositionFor != null) {
            // This calls NavigatorViewElement.equals(NavigatorViewElement), an overload rather
            // than an override, so both id and name must match.
            for (int vi = 0; vi < viewCount; vi++) {
                if (((NavigatorViewElement) viewList.getItemAt(vi))
                        .equals(viewToPositionFor)) {
                    viewRemoveIndex = vi;
                    break;
                }
            }
        }

        return (viewRemoveIndex);
    }

    /**
     * Assign the appropriate icon to the root node to match what is being loaded.
     *
     * @param treeMdl       The tree model whose root icon will be assigned.
     * @param graphTypeName The name of the image to assign
     */
    private void assignRootIcon(PBasedTree treeMdl, String graphTypeName) {
        Object aNode = treeMdl.getRootNode();
        ((MutablePBased) aNode).putProperty("-3007", new ImageIcon( //$NON-NLS-1$
                ResImage.getImage(graphTypeName)));
    }

    /*
      * =====================================================================
      * Action Processing Methods
      * =====================================================================
      */

    /**
     * This method is used to process actions for the navigator view editor.
     *
     * @param e The ActionAdapterEvent triggered by Java Swing
     */
    public void actionPerformed(ActionAdapterEvent e) {
        Function ras1 = unit.entry(entryOf.Public,
                "actionPerformed(ActionAdapterEvent)"); //$NON-NLS-1$

        switch (e.getAction()) {
            case Action.RELOAD:
                /*
                 * Reload the navigator tree corresponding to the toolbar the action came from.
                 */
                Object obj = null;
                TreeAdapter aTree = null;

                // The button's parent was named in buildToolBar. That name is the only thing that
                // tells target actions from source actions.
                if (((ActionAdapter) e.getSource()).getComponent()
                        .getParent().getName().equals(TargetToolbarPanelId)) {
                    obj = getViewDescription((NavigatorViewElement) targetViews
                            .getSelectedItem());
                    aTree = targetNavTree;
                } else {
                    obj = getViewDescription((NavigatorViewElement) sourceViews
                            .getSelectedItem());
                    aTree = sourceNavTree;
                }

                if (obj != null) {
                    populateNavigatorView((PBased) obj, aTree);
                }
                break;

            case Action.VIEW_PROPERTIES:
                /*
                 * View properties; the source side shows them read only
                 */
                JComboBox vb;
                boolean isReadOnly;

                if (((ActionAdapter) e.getSource()).getComponent()
                        .getParent().getName().equals(TargetToolbarPanelId)) {
                    vb = targetViews;
                    isReadOnly = false;
                } else {
                    vb = sourceViews;
                    isReadOnly = true;
                }

                if (vb.getItemCount() > 0) {
                    NavigatorViewElement viewElem = (NavigatorViewElement) vb.getSelectedItem();
                    PBased viewProperties = getViewDescription(viewElem);

                    PBased props = getNavigatorViewProperties(
                            (MutablePBased) viewProperties, isReadOnly);

                    if (props != null) {
                        /*
                                * Update the view lists to include the latest information if something has changed
                                */
                        if (!isReadOnly && !viewElem.viewName.equals((String) props.getProperty("-1022"))) { //$NON-NLS-1$
                            viewElem.viewName = (String) props.getProperty("-1022"); //$NON-NLS-1$
                            vb.repaint();
                        }

                        /*
                                * If the view's context is not available in the navigator, then update the current user's
                                * assigned view as well.
                                */
                        if (dialog.navigator != null
                            && !dialog.navigator.isContextAvailable(
                                viewElem.viewId)) {
                            final User user = UserManager.getCurrentUser();
                            Array assignedViewList = user.getAssignedViews();
                            int navViewIndex = getViewDescriptionIndex(
                                    viewElem, assignedViewList);
                            // navViewIndex can be -1 when no id matches, and the view is then
                            // left as null.
                            MutablePBased theView = (navViewIndex > -1) ? (MutablePBased) assignedViewList
                                    .at(navViewIndex) : null;

                            if (theView != null) {
                                theView.putProperty("-1022", //$NON-NLS-1$
                                        props.getProperty("-1022")); //$NON-NLS-1$
                                theView.putProperty("-1023", //$NON-NLS-1$
                                        props.getProperty("-1023")); //$NON-NLS-1$
                            }
                        }
                    }
                }
                break;

            case Action.ITEM_PROPERTIES:
                JTree navTree = (JTree) targetNavTree.getComponent();
                if (navTree.getSelectionCount() > 0) {
                    TreePath selPath = navTree.getSelectionPath();
                    if (selPath != null) {
                        getNavigatorItemProperties(
                                (MutablePBased) selPath.getLastPathComponent(),
                                getViewDescription((NavigatorViewElement) targetViews.getSelectedItem()));

                        // The view is reloaded after the item dialog, whether or not the dialog
                        // was cancelled, so the tree reflects any saved change.
                        populateNavigatorView(getViewDescription((NavigatorViewElement) targetViews.getSelectedItem()), targetNavTree);
                    }
                }
                break;

            case Action.CREATE_VIEW:
                // The modified flag is cleared before a new view is created. It records no unsaved
                // state that would need a prompt.
                if (viewHasBeenModified) {
                    viewHasBeenModified = false;
                }
                /*
                       * The create navigator view dialog is displayed via a call to a method internal to the dialog
                       * handler.
                     */
                createNewView();
                break;

            case Action.REMOVE_VIEW:
                /*
                       * Remove the view selected in the target list after confirmation
                     */
                NavigatorViewElement viewToRem = (NavigatorViewElement) targetViews.getSelectedItem();
                // The index is captured before the removal, and the selection falls back to the
                // entry just above it.
                int currIndex = targetViews.getSelectedIndex();

                if (promptToRemoveNavigatorObject(viewToRem.toString(), bundle
                        .getString("KFWc0507"))) { //$NON-NLS-1$

                    /*
                             * Remove the view from the database, from the list and from the local assigned views array.
                             */
                    try {
                        PBased viewDescription = getViewDescription(viewToRem);
                        // removeView runs synchronously and throws on failure. The list and local
                        // array are then left intact.
                        removeView(viewDescription);
                        targetViews.removeItemAt(currIndex);

                        int viewRemoveIndex = getViewDescriptionIndex(
                                viewToRem, assignedViewList);
                        if (viewRemoveIndex > -1)
                            assignedViewList.remove(viewRemoveIndex);

                        /*
                                * If the view's context is not available in the navigator, then remove it from the current
                                * user's assigned views as well.
                                */
                        if (dialog.navigator != null
                            && !dialog.navigator.isContextAvailable(
                                viewToRem.viewId)) {
                            final User user = UserManager.getCurrentUser();
                            Array assignedViewList = user.getAssignedViews();
                            viewRemoveIndex = getViewDescriptionIndex(
                                    viewToRem, assignedViewList);
                            // The removal uses the found object with count 1, so only one matching
                            // entry leaves the user's array.
                            Object oldView = assignedViewList.at(viewRemoveIndex);

                            if (oldView != null) {
                                assignedViewList.remove(oldView, 1);
                            }
                        }

                        /*
                                * Select the previous view in the list if there is one. If not, show the unavailable
                                * message in the target tree.
                                */
                        if (--currIndex >= 0) {
                            targetViews.setSelectedIndex(currIndex);
                        } else {
                            targetNavTree
                                    .setModel(PBasedTree
                                            .createDummyTree(
                                                    msgBundle
                                                            .getString("TREE_MODEL_UNAVAILABLE"), //$NON-NLS-1$
                                                    "NAVIGATOR")); //$NON-NLS-1$
                            assignRootIcon(
                                    (PBasedTree) targetNavTree.getModel(),
                                    "NAVIGATOR"); //$NON-NLS-1$
                        }
                    } catch (FailedOperationException foe) {
                        postOperationFailure(foe);
                    }
                }
                break;

            case Action.ADD_CHILD_ITEM:
                /*
                       * Get the selected navigator tree item and if there is one, then add the new item into the tree at
                       * that level.
                     */
                navTree = (JTree) targetNavTree.getComponent();
                if (navTree.getSelectionCount() > 0) {
                    TreePath selPath = navTree.getSelectionPath();
                    if (selPath != null) {
                        addItem(
                                getViewDescription((NavigatorViewElement) targetViews.getSelectedItem()),
                                (PBasedTree) targetNavTree.getModel(),
                                (PBased) selPath.getLastPathComponent(), targetNavTree);
                    }
                }
                break;

            case Action.REMOVE_ITEM:
                if (((JTree) targetNavTree.getComponent()).getSelectionCount() > 0) {
                    boolean removeItem = false;
                    boolean removeItems = false;

                    // The selected paths are read through the DnD helper, so multi-selection
                    // removal handles each selected path in turn.
                    Object[] aDraggedObj = NavigatorViewEditorDnDHelper.GetSourceObjects(targetNavTree);

                    for (int i = 0, numItms = aDraggedObj.length; i < numItms; i++) {
                        TreePath tPath = (TreePath) aDraggedObj[i];

                        if (tPath != null) {
                            PBased removedObj = (PBased) tPath.getLastPathComponent();
                            PBased parentObj = null;

                            if (tPath.getPathCount() > 1)
                                parentObj = (PBased) tPath.getParentPath().getLastPathComponent();

                            // A selected root is handled by re-dispatching this event as
                            // REMOVE_VIEW, which prompts to remove the whole view.
                            if (((PBasedTree) targetNavTree.getModel()).isRootNode(removedObj)) {
                                e.putProperty("-11000", new Integer(Action.REMOVE_VIEW)); //$NON-NLS-1$
                                actionPerformed(e);
                            } else {
                                // After a "to all" answer removeItems stays true, so later items
                                // skip the prompt and reuse removeItem. YES and NO prompt again
                                // for the next item.
                                if (!removeItems) {
                                    // A closed dialog returns -1, matches no case, and keeps the
                                    // previous decision. That is false for the first item.
                                    switch (promptToRemoveNavigatorObjects((String) removedObj.getProperty("-1022"), //$NON-NLS-1$
                                            bundle.getString("KFWc0508"), numItms)) { //$NON-NLS-1$
                                        case YES_OPTION:
                                            removeItem = true;
                                            removeItems = false;
                                            break;
                                        case NO_OPTION:
                                            removeItem = false;
                                            removeItems = false;
                                            break;
                                        case YES_TO_ALL_OPTION:
                                            removeItem = true;
                                            removeItems = true;
                                            break;
                                        case NO_TO_ALL_OPTION:
                                            removeItem = false;
                                            removeItems = true;
                                            break;
                                    }
                                }

                                if (removeItem)
                                    removeItem(
                                            getViewDescription((NavigatorViewElement) targetViews.getSelectedItem()),
                                            removedObj, parentObj);
                            }
                        }
                    }
                }
                break;

            case Action.SHOW_NAVIGATOR_LIST:
                navTree = (JTree) targetNavTree.getComponent();

                if (navTree.getSelectionCount() == 1) {
                    TreePath selPath = navTree.getSelectionPath();
                    // This runs only for a single selection. The dialog may return a view to
                    // switch to, whose branch is then expanded to the same node.
                    PBased selectedItem = (PBased) selPath.getLastPathComponent();

                    PBased viewObj = getViewDescription((NavigatorViewElement) targetViews.getSelectedItem());
                    NavigatorShowNavigatorListDialog showNavListDlg = new NavigatorShowNavigatorListDialog(WindowAdapter.getFrame(cPanel),
                            selectedItem, true, viewObj);
                    showNavListDlg.setVisible(true);

                    final PBased viewToDisplay = showNavListDlg.getSwitchToView();
                    if (viewToDisplay != null) {
                        showNavListDlg.end();

                        // Taking too long, turn on foreground busy
                        UIFeedbackMgr.setForegroundBusy(cPanel, true, true, false);

                        NavigatorViewElement viewElem = new NavigatorViewElement(
                                (String) viewToDisplay.getProperty("-1020"), //$NON-NLS-1$
                                (String) viewToDisplay.getProperty("-1022")); //$NON-NLS-1$

                        final PBased _viewDescription = getViewDescription(viewElem);
                        final NavigatorViewElement _viewToSelect = viewElem;
                        final PBased _nodeSelected = selectedItem;
                        final TreePath _itemPath = selPath;
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                unit.entry(entryOf.Public, "actionPerformed:run()"); //$NON-NLS-1$

                                /*
                                    * Make the change in the navigator views lists by first removing the item listener. Then
                                    * select the designated view in the target, load it and sync the two view lists.
                                    */
                                targetViews.removeItemListener(navViewListener);
                                // The listener is off while the selection changes, so only the
                                // synchronous load below runs, not a second asynchronous one.
                                int ix = getItemIndex(targetViews, _viewToSelect);
                                targetViews.setSelectedIndex(ix);

                                // The load is synchronous so the helper's graph is in place before
                                // removeDummyNodes and expandBranch use it.
                                populateNavigatorView(_viewDescription, targetNavTree, true);

                                treeBeingExpanded = targetNavTree;
                                treePathBeingExpanded = _itemPath;

                                PartialTopologyHelper.removeDummyNodes(targetTopologyHelper.getGraph());
                                String[] rootPathNode =
                                        {(String) _nodeSelected.getProperty("-1020")}; //$NON-NLS-1$
                                // The branch is expanded by the selected node's id to the depth of
                                // the original path, and the node is then selected in the new
                                // view.
                                targetTopologyHelper.expandBranch(
                                        rootPathNode, true, false, _itemPath.getPathCount());
                                treeBeingExpanded.selectObject(_nodeSelected, true);

                                targetViews.addItemListener(navViewListener);
                                syncViewLists();

                                /*
                                * Turn off the busy indicator
                                */
                                UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
                            }
                        });
                    }
                }
                break;

        } /* END switch() */

        ras1.exit();
    }

    private class EditorTreeAdapter extends TreeAdapter {

        public EditorTreeAdapter(CNPAppContext _appContext) {
            super(_appContext);
        }

        /**
         * Creates the popup menu for the item under the mouse in the target tree. Dynamic members nodes get no popup
         * entries. Single selection menus also offer adding a child item, the navigator list and the item properties.
         *
         * @param actions The MenuDefinition that will be used to create the popup.
         * @param actionDispatcher The ActionDispatcher for creating the popup on.
         * @param inputEvent The AdapterInputEvent to handle.
         */
        @Override
        protected void buildPopup(MenuDefinition actions, ActionDispatcher actionDispatcher,
                                  AdapterInputEvent inputEvent) {
            Function ras1 = unit.entry(entryOf.Public,
                    "buildPopup(MenuDefinition,ActionDispatcher,AdapterInputEvent)"); //$NON-NLS-1$

            // The popup always acts on the target tree, because only the target tree has popups
            // enabled.
            final JTree tree = ((JTree) targetNavTree.getComponent());

            TreePath path = getPathUnderMouse(((MouseEvent) inputEvent.getEvent()).getX(), ((MouseEvent) inputEvent.getEvent()).getY());
            if (path != null) {
                Object obj = ((PBased) path.getLastPathComponent()).getProperty("-1021"); //$NON-NLS-1$

                // Dynamic members nodes, with -1021 equal to "-1100", get no menu entries. A node
                // without -1021 would throw a NullPointerException here.
                if (!(((String) obj).equals("-1100"))) { //$NON-NLS-1$
                    TreePath[] paths;
                    paths = tree.getSelectionPaths();
                    boolean contained = false;
                    if (paths != null) {
                        for (int i = 0; i < paths.length; i++) {
                            if (paths[i].equals(path)) {
                                contained = true;
                                break;
                            }
                        }
                    }
                    // A right-click outside the current selection replaces it with the clicked
                    // path. Inside the selection, a multi-selection is kept.
                    if (!contained) {
                        tree.clearSelection();
                        tree.setSelectionPath(path);
                    }

                    int selCount = tree.getSelectionCount();
                    boolean hasMultSel = selCount > 1;
                    ActionAdapter action = null;

                    // Add child, navigator list and properties are offered only for a single
                    // selection. Remove is always offered.
                    if (!hasMultSel) {
                        action = new ActionAdapter(actionDispatcher, NavigatorViewEditorPanelHandler.Action.ADD_CHILD_ITEM, bundle.getString("KFWc0504"), //$NON-NLS-1$
                                new ImageIcon(imageBundle.getImage("KFWe053"))); //$NON-NLS-1$
                        actions.addAction(NavigatorViewEditorPanelHandler.Action.ADD_CHILD_ITEM);
                        actionDispatcher.addAction(action);
                    }

                    action = new ActionAdapter(actionDispatcher, NavigatorViewEditorPanelHandler.Action.REMOVE_ITEM, bundle.getString("KFWc0505"), //$NON-NLS-1$
                            new ImageIcon(imageBundle.getImage("KFWe054"))); //$NON-NLS-1$
                    actions.addAction(NavigatorViewEditorPanelHandler.Action.REMOVE_ITEM);
                    actionDispatcher.addAction(action);

                    /*
                         * If there is not a multiple selection, then offer the navigator list dialog.
                         */
                    if (!hasMultSel) {
                        action = new ActionAdapter(
                                actionDispatcher,
                                NavigatorViewEditorPanelHandler.Action.SHOW_NAVIGATOR_LIST,
                                bundle.getString("SHOW_NAVIGATOR_LIST"), //$NON-NLS-1$
                                new ImageIcon(
                                        imageBundle
                                                .getImage("SHOW_NAVIGATOR_LIST"))); //$NON-NLS-1$
                        actions.addAction(NavigatorViewEditorPanelHandler.Action.SHOW_NAVIGATOR_LIST);
                        actionDispatcher.addAction(action);

                        /*
                             * Add the properties dialog action to the end of the menu
                             */
                        actions.addSeparator();
                        action = new ActionAdapter(actionDispatcher, NavigatorViewEditorPanelHandler.Action.ITEM_PROPERTIES, bundle.getString("PROPERTIES_TEXT"), //$NON-NLS-1$
                                new ImageIcon(imageBundle.getImage("PROPERTIES"))); //$NON-NLS-1$
                        actions.addAction(NavigatorViewEditorPanelHandler.Action.ITEM_PROPERTIES);
                        actionDispatcher.addAction(action);
                    }
                }
            }
            ras1.exit();
        }

        /**
         * Pass the actionPerformed Event received from any of the actions processed in this tree adapter back to the
         * panel handler.
         */
        @Override
        public void actionPerformed(ActionAdapterEvent actionEvent) {
            NavigatorViewEditorPanelHandler.this.actionPerformed(actionEvent);
        }
    }

    /*
      * =====================================================================
      * Item Manipulation Methods
      * =====================================================================
      */

    /**
     * The user is prompted with a navigator item dialog that allows the user to provide the name and description of
     * the item being added. The item description is then sent to the database and the returned child is added to the
     * target tree.
     *
     * @param viewProperties The view properties identifying the topology that is to be used
     * @param tgtGraph The graph to update
     * @param navItemParent The navigator item that is the parent of the one being added
     * @param tgtNavPane The navigator pane to update with the new item after it is added
     */
    private void addItem(PBased viewProperties, final PBasedTree tgtGraph,
                         final PBased navItemParent, final TreeAdapter tgtNavPane) {
        Function ras1 = unit.entry(entryOf.Private,
                "addItem(PBased,PBasedTree,PBased,TreeAdapter)"); //$NON-NLS-1$

        PBased newNav = null;

        /*
           * Get the navigator item properties from the user first
         */
        newNav = getNavigatorItemProperties(null, viewProperties);
        // A cancelled item dialog returns null, and nothing is sent.
        if (newNav != null) {
            // Taking too long, turn on foreground busy
            UIFeedbackMgr.setForegroundBusy(cPanel, true, true, false);

            /*
                * Create an operation observer that will be invoked when the add operation is completed.
                */
            final MutablePBased _navItemParent = (MutablePBased) navItemParent;
            OperationObserver completionObserver = new OperationObserver() {

                /**
                 * Once the navigator node has been successfully added, add the returned child node to the target
                 * graph under its parent.
                 *
                 * @see OperationObserver#operationCompleted(Operation)
                 */
                public void operationCompleted(Operation o) {
                    PBasedTree txTopoGraph = (PBasedTree) ((PBasedRequest) o).getResult();

                    if (txTopoGraph != null) {
                        viewHasBeenModified = true;

                        if (ras1.isTracing(classOf.Detail))
                            txTopoGraph.dumpModel("Graph received from ADD_NODE operation"); //$NON-NLS-1$

                        /*
                             * Locate the parent node's updated properties in the returned topology. This will be the
                             * first occurrence of a node with this identifier.
                             */
                        PBased updTgtGraphNode = null;
                        // The parent is looked up by id. The first node with that id in the
                        // returned graph is taken to be the parent.
                        PropertySet pk = new PropertySet(1);
                        pk.putProperty("-1020", //$NON-NLS-1$
                                _navItemParent.getProperty("-1020")); //$NON-NLS-1$
                        updTgtGraphNode = txTopoGraph.findFirstNode(pk);

                        if (updTgtGraphNode != null) {
                            // The parent's child count -1048 is copied from the server result
                            // rather than counted locally.
                            if (updTgtGraphNode
                                    .containsProperty("-1048")) //$NON-NLS-1$
                                _navItemParent.putProperty("-1048", updTgtGraphNode //$NON-NLS-1$
                                        .getProperty("-1048")); //$NON-NLS-1$

                            /*
                                   * Add the first child of the returned parent node to the target tree's parent node.
                                 */
                            PBased newChild = null;
                            // Only the first child of the returned parent is treated as the new
                            // item. The server result is expected to hold just that child.
                            Object obj = txTopoGraph.childNodeAt(updTgtGraphNode, 0);
                            if (obj != null) {
                                newChild = (PBased) obj;

                                Object nonBreakable = newChild.getProperty("-1103", Boolean.FALSE); //$NON-NLS-1$
                                // A new item with -1103 TRUE gets the same synthetic dynamic
                                // members child that populateNavigatorView adds to a root.
                                if (nonBreakable != null && nonBreakable instanceof Boolean && ((Boolean) nonBreakable).booleanValue()) {
                                    PBasedModel dummyNode = new PBasedModel(
                                            bundle.getString("DYNAMIC_MEMBERS") //$NON-NLS-1$
                                                    + "_" + newChild.getProperty("-1020").toString(), //$NON-NLS-1$ //$NON-NLS-2$
                                            "-1100", bundle //$NON-NLS-1$
                                            .getString("DYNAMIC_MEMBERS")); //$NON-NLS-1$
                                    dummyNode.putProperty("-3007", //$NON-NLS-1$
                                            new ImageIcon(ResImage
                                                    .getImage("TREECLOSED"))); //$NON-NLS-1$
                                    dummyNode.putProperty("-1100", //$NON-NLS-1$
                                            Boolean.TRUE);
                                    dummyNode.putProperty("-1034", //$NON-NLS-1$
                                            Boolean.FALSE);

                                    if (!tgtGraph.contains(dummyNode))
                                        tgtGraph.addEdge(newChild,
                                                dummyNode, null);
                                }

                                TreePath selPath = new TreePath(tgtGraph.getPathForNode(
                                        _navItemParent));
                                // The child count is taken before addEdge. Zero means the parent
                                // was a leaf, so the new child is expanded and scrolled into view.
                                int originalNodeCount = tgtGraph.childNodeCount(_navItemParent);

                                // The collapse/expand listener is detached until the runnable
                                // re-adds it, so the model refresh cannot trigger partial topology
                                // loads.
                                tgtNavPane.removeCollapseExpandEventListener(NavigatorViewEditorPanelHandler.this);

                                tgtGraph.addEdge(_navItemParent,
                                        newChild, null);

                                if (ras1.isTracing(classOf.Detail) &&
                                        txTopoGraph != null)
                                    tgtGraph.dumpModel("Target tree after adding new child item: " //$NON-NLS-1$
                                            + tgtGraph.getProperty("-1022")); //$NON-NLS-1$

                                // Update the tree on the event dispatch thread
                                final PBased _newChild = newChild;
                                final TreePath _selPath = selPath;
                                // Swing updates move to the event thread because this observer may
                                // be called from the request thread.
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        JTree navTree = (JTree) tgtNavPane.getComponent();
                                        TreePath newChildPath = new TreePath(tgtGraph.getPathForNode(_newChild));

                                        Array expandedBranches = null;
                                        if (originalNodeCount == 0) {
                                            // The parent had no children, so expand it to show the new child
                                            expandedBranches = new Array(1);
                                            expandedBranches.add(newChildPath.getPath());
                                        }

                                        /*
                                                * Set the successfully updated model onto the tree adapter and load it for
                                                * display
                                                */
                                        tgtNavPane.setModel(tgtGraph, true);

                                        /*
                                                * Expand the recorded branches.
                                                */
                                        restoreExpandedBranchPaths(tgtNavPane,
                                                expandedBranches, false);

                                        if (originalNodeCount == 0) {
                                            navTree.scrollPathToVisible(newChildPath);
                                        }

                                        navTree.setSelectionPath(_selPath);

                                        ((CollapseExpandEventNotifier) tgtNavPane).addCollapseExpandEventListener(NavigatorViewEditorPanelHandler.this);

                                        UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
                                    }
                                });
                            } else {
                                /*
                                       * The new child node was not found in the returned graph.
                                     */

                                if (ras1.isTracing(classOf.Error)) {
                                    ras1.print("ERROR: New child node not found in graph received from ADD_NODE operation"); //$NON-NLS-1$
                                    txTopoGraph.dumpModel("Graph received from ADD_NODE operation"); //$NON-NLS-1$
                                }

                                // Each missing-result path goes through operationFailed, which
                                // clears the busy indicator and posts the ADD_NODE failure text.
                                operationFailed(o);
                            }
                        } else {
                            /*
                                   * The parent node was not found in the returned graph.
                                 */

                            if (ras1.isTracing(classOf.Error)) {
                                ras1.print("ERROR: Parent node not found in graph received from ADD_NODE operation"); //$NON-NLS-1$
                                txTopoGraph.dumpModel("Graph received from ADD_NODE operation"); //$NON-NLS-1$
                            }

                            operationFailed(o);
                        }
                    } else {

                        if (ras1.isTracing(classOf.Error)) {
                            ras1.print("ERROR: No graph received as a return value from ADD_NODE operation"); //$NON-NLS-1$
                        }

                        operationFailed(o);
                    }
                }

                /**
                 * If the request to add the node is canceled, turn off the busy indicator.
                 */
                public void operationCanceled(Operation op) {
                    UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
                }

                /**
                 * If the request to add the node fails, the user must be informed of the failure.
                 */
                public void operationFailed(Operation op) {
                    UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);

                    if (ras1.isTracing(classOf.Error)) {
                        ras1.print("EXCEPTION: Navigator add node request unsuccessful"); //$NON-NLS-1$
                        ras1.print("EXCEPTION: Request Definition: " + op); //$NON-NLS-1$
                    }
                    /*
                       * Tell the user what went wrong during the operation.
                     */
                    postOperationFailure((String) ADD_NODE.second);
                }

                /**
                 * Nothing needs to be done until the operation completes, is canceled, or fails.
                 *
                 * @see OperationObserver#operationStatus(Operation)
                 */
                public void operationStatus(Operation o) {

                }
            }; /* END OperationObserver() */

            try {
                /*
                    * Launch the add operation.
                    */
                addNavigatorViewItem(viewProperties, newNav, navItemParent, completionObserver);
            } catch (FailedOperationException foe) {
                // A launch failure clears the busy indicator here, because no observer callback
                // will run.
                UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
                postOperationFailure(foe);
            }
        }

        ras1.exit();
    }

    /**
     * Removes an item from the navigator view in the database and, once that has completed, from the target tree.
     *
     * @param viewProperties The view properties identifying the topology that is to be used
     * @param removedItem The navigator item to remove
     * @param removedItemParent The navigator item that is the parent of the one being removed
     */
    private void removeItem(PBased viewProperties, final PBased removedItem,
                            final PBased removedItemParent) {
        Function ras1 = unit.entry(entryOf.Private,
                "removeItem(PBased,PBased,PBased)"); //$NON-NLS-1$

        // Taking too long, turn on foreground busy
        UIFeedbackMgr.setForegroundBusy(cPanel, true, true, false);

        /*
           * Create an operation observer that will be invoked when the remove operation is completed.
         */
        final PBased _removedItem = removedItem;
        final MutablePBased _removedItemParent = (MutablePBased) removedItemParent;

        OperationObserver completionObserver = new OperationObserver() {

            /**
             * Remove the item from the target tree model and update the parent's child node count.
             *
             * @see OperationObserver#operationCompleted(Operation)
             */
            public void operationCompleted(Operation o) {

                viewHasBeenModified = true;

                PBasedTree targetGraph = (PBasedTree) targetNavTree.getModel();

                targetNavTree.removeCollapseExpandEventListener(NavigatorViewEditorPanelHandler.this);
                // A null parent means the root itself was removed, so the whole node is deleted.
                if (_removedItemParent != null) {
                    /*
                       * Remove the edges between the parent and the deleted item and decrement the parent's child count.
                     */
                    targetGraph.removeAllEdges(_removedItemParent, _removedItem);
                    // The parent's child count -1048 is decremented and clamped at zero.
                    if (_removedItemParent
                            .containsProperty("-1048")) { //$NON-NLS-1$
                        int childNodes = ((Integer) _removedItemParent
                                .getProperty("-1048")) //$NON-NLS-1$
                                .intValue();
                        if (--childNodes >= 0)
                            _removedItemParent.putProperty("-1048", //$NON-NLS-1$
                                    childNodes);
                        else
                            _removedItemParent.putProperty("-1048", 0); //$NON-NLS-1$
                    }

                    /*
                       * Remove the node and all of its children if no other parent refers to it.
                     */
                    if (targetGraph.parentNodeCount(_removedItem) == 0)
                        targetGraph.removeNode(_removedItem, true);
                } else {
                    // Delete root node of the tree graph.
                    targetGraph.removeNode(_removedItem, true);
                }

                /*
                       * Reset the targetNavTree with the updated model on the event thread.
                */
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {

                        targetNavTree.setModel(targetNavTree.getModel(), true);

                        ((CollapseExpandEventNotifier) targetNavTree).addCollapseExpandEventListener(NavigatorViewEditorPanelHandler.this);

                        UIFeedbackMgr.setForegroundBusy(
                                cPanel, false, true, false);
                    }
                });

            } /* END operationCompleted() */

            /**
             * If the request to remove the node is canceled, turn off the busy indicator.
             */
            public void operationCanceled(Operation op) {
                UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);

            }

            /**
             * If the request to remove the node failed, the user must be informed of the failure.
             */
            public void operationFailed(Operation op) {
                UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
                if (ras1.isTracing(classOf.Error)) {
                    ras1.print("EXCEPTION: Navigator remove node request unsuccessful"); //$NON-NLS-1$
                    ras1.print("EXCEPTION: Request Definition: " + op); //$NON-NLS-1$
                }
                postOperationFailure((String) REMOVE_NODE.second);
            } /* END operationFailed() */

            /**
             * Nothing needs to be done until the operation completes, is canceled, or fails.
             *
             * @see OperationObserver#operationStatus(Operation)
             */
            public void operationStatus(Operation o) {

            }
        }; /* END OperationObserver() */

        try {
            /*
                * Launch the delete operation.
                */
            removeNavigatorViewItem(viewProperties, removedItem,
                    removedItemParent, completionObserver);
        } catch (FailedOperationException foe) {
            UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
            postOperationFailure(foe);
        }

        ras1.exit();
    }

    /*
      * =====================================================================
      * Create / Remove View Methods
      * =====================================================================
      */

    /**
     * This method creates a new navigator view as named by the user within the dialog and stores it in the database.
     * Once the topology is constructed, it is added to the local list of views, assigned to the current user and
     * loaded into the target tree.
     */
    private void createNewView() {
        Function ras1 = unit.entry(entryOf.Private, "createNewView()"); //$NON-NLS-1$

        // The new view's properties come from the dialog with no existing properties. Null means
        // the user cancelled.
        final PBased _viewDescription = getNavigatorViewProperties(null, false);

        if (_viewDescription != null) {
            // Taking too long, turn on foreground busy
            UIFeedbackMgr.setForegroundBusy(cPanel, true, true, false);

            /*
                * Call the create operation asynchronously. An operation observer is created that is invoked when the
                * operation for creating the topology is complete.
                */
            OperationObserver completionObserver = new OperationObserver() {

                public void operationCompleted(Operation o) {
                    PBasedTree treeModel;
                    treeModel = (PBasedTree) ((PBasedRequest) o).getResult();

                    if (treeModel != null) {
                        if (ras1.isTracing(classOf.Detail)) {
                            ras1.print("New Navigator view topology created: " + //$NON-NLS-1$
                                    _viewDescription.getProperty("-1022")); //$NON-NLS-1$
                            ras1.print(treeModel.getProperties().toString());
                            treeModel.dumpModel("New Navigator View Graph"); //$NON-NLS-1$
                        }

                        treeModel.putProperty("-1033", Boolean.FALSE); //$NON-NLS-1$

                        /*
                               * Now that the topology has been created, add its description to the local list of
                               * assigned views.
                             */
                        PropertySet viewKey = new PropertySet();
                        // The key copies the created topology's fields, with defaults: name falls
                        // back to the id, type to STATEFUL, description to empty and editable to
                        // true. -5004 records the root node id.
                        viewKey.putProperty("-1020", treeModel.getProperty("-1020")); //$NON-NLS-1$ //$NON-NLS-2$
                        viewKey.putProperty("-1022", treeModel.getProperty("-1022", viewKey.getProperty("-1020"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        viewKey.putProperty("-5003", treeModel.getProperty("-5003", "STATEFUL")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        viewKey.putProperty("-5008", treeModel.getProperty("-5008")); //$NON-NLS-1$ //$NON-NLS-2$
                        viewKey.putProperty("-1023", treeModel.getProperty("-1023", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        viewKey.putProperty("-1036", treeModel.getProperty("-1036", new Boolean(true))); //$NON-NLS-1$ //$NON-NLS-2$
                        viewKey.putProperty("-5004", ((PBased) treeModel.getRootNode()).getProperty("-1020")); //$NON-NLS-1$ //$NON-NLS-2$

                        assignedViewList.add(viewKey);

                        /*
                               * Now assign the new view to the current user.
                             */
                        final User user = UserManager.getCurrentUser();
                        // When there is no current user, the view is added to the local list only.
                        // The target list is not refreshed and the busy indicator stays on.
                        if (user != null) {
                            // A fresh copy of the user is fetched and then put back. A failed put
                            // is only traced, and the view still appears locally.
                            final User updUser = UserManager.getUser(
                                    user.getUserId(), true, true);

                            Array assignedUserViews = updUser.getAssignedUserViews();
                            assignedUserViews.add(viewKey);

                            /*
                                        * Commit the user update to the database
                                     */
                            Object e = UserManager.putUser(updUser, false, false, Workplace.getWorkplace());

                            if (e != null) {
                                if (ras1.isTracing(classOf.Error)) {
                                    ras1.print("Error: Assignment of new navigator view to current user unsuccessful"); //$NON-NLS-1$
                                    ras1.print("Error: Navigator View: " + viewKey.getProperty("-1022") + //$NON-NLS-1$ //$NON-NLS-2$
                                            ", User: " + UserManager.getCurrentUser().getName()); //$NON-NLS-1$
                                }
                            }

                            /*
                             * Mark the view as modified and load the new view into the target list and tree.
                             */
                            viewHasBeenModified = true;

                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    targetViews.removeItemListener(navViewListener);
                                    populateViewBox(targetViews, assignedViewList,
                                            true);
                                    // The new view was appended last to assignedViewList and
                                    // passes the target filter, so it becomes the last box item.
                                    // back() returns the same description.
                                    targetViews.setSelectedIndex(targetViews
                                            .getItemCount() - 1);

                                    /*
                                            * Load the target view with the new navigator view.
                                            */
                                    populateNavigatorView(
                                            (PBased) assignedViewList.back(),
                                            targetNavTree);

                                    targetViews.addItemListener(navViewListener);
                                    syncViewLists();

                                    /*
                                     * Turn off the busy indicator
                                     */
                                    UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
                                }
                            });
                        }
                    }
                }

                /**
                 * If the request to create the topology is canceled, turn off the busy indicator.
                 */
                public void operationCanceled(Operation op) {
                    UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
                }

                /**
                 * If the operation to create a new navigator view fails, tell the user. A duplicate view name, reported
                 * with the code -21001, gets its own message.
                 */
                public void operationFailed(Operation op) {
                    UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
                    if (ras1.isTracing(classOf.Error)) {
                        ras1.print("EXCEPTION: Create topology request unsuccessful"); //$NON-NLS-1$
                        ras1.print("EXCEPTION: Request Definition: " + op); //$NON-NLS-1$
                    }

                    /*
                       * Check the properties of the request exception for the -2101a entry that indicates a duplicate
                       * key (-21001).
                     */
                    Exception ioe = ((PBasedRequest) op).getRequestException();
                    MutablePBased errProps = null;
                    boolean nameExists = false;
                    if (ioe instanceof RequestException)
                        errProps = ((RequestException) ioe).getProperties();

                    if (errProps != null) {
                        Number rc = (Number) errProps.getProperty("-2101a"); //$NON-NLS-1$
                        // A duplicate name is recognised by error code -21001 under -2101a,
                        // compared as text, and gets its own message.
                        if (rc != null)
                            nameExists = rc.toString().equals(
                                    "-21001"); //$NON-NLS-1$
                    }

                    if (nameExists) {
                        postOperationFailure(msgBundle.getString("NAVIGATOR_VIEW_DUPLICATE")); //$NON-NLS-1$
                    } else if (ioe != null && ioe instanceof RequestException) {
                        postOperationFailure(
                                new FailedOperationException(
                                        (String) CREATE_TOPOLOGY.second, ioe));
                    } else {
                        /*
                               * Tell the user what went wrong during the operation.
                             */
                        postOperationFailure((String) CREATE_TOPOLOGY.second);
                    }
                } /* END operationFailed() */

                /**
                 * Status is ignored.
                 *
                 * @see OperationObserver#operationStatus(Operation)
                 */
                public void operationStatus(Operation o) {
                } /* END operationStatus() */
            };

            try {
                createNavigatorViewTopology(_viewDescription, completionObserver);
            } catch (FailedOperationException foe) {
                UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
                postOperationFailure(foe);
            }
        }

        ras1.exit();
    }

    /**
     * Removes the topology of the view described by the specified properties from the database.
     *
     * @param viewProperties Locator properties for where to find the view that is to be removed: usually the selection.
     */
    private void removeView(PBased viewProperties) throws FailedOperationException {
        Function ras1 = unit.entry(entryOf.Private,
                "removeView(PBased)"); //$NON-NLS-1$

        try {
            removeNavigatorViewTopology(viewProperties);
        } catch (FailedOperationException foe) {
            UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
            throw foe;
        }

        ras1.exit();
    }

    /**
     * Retrieves the topology of a navigator view asynchronously
     */
    private static void getNavigatorViewTopology(PBased viewDescription, OperationObserver completionObsrvr) {
        getNavigatorViewTopology(viewDescription, completionObsrvr, false);
    }

    /**
     * Retrieve the topology of a navigator view
     */
    private static void getNavigatorViewTopology(PBased viewDescription, OperationObserver completionObsrvr,
                                                 boolean useSynchronousRequest) {
        Function ras1 = unit.entry(entryOf.Private,
                "getNavigatorViewTopology(PBased,OperationObserver,boolean)"); //$NON-NLS-1$

        PBasedRequest request = null;
        // All failures are traced and reported to the observer as failed, so the busy indicator
        // set by the caller is cleared.
        try {
            String viewId = (String) viewDescription.getProperty("-1020"); //$NON-NLS-1$
            request = RequestFactory.makeRequest("TOPOLOGY", //$NON-NLS-1$
                    0, (String) viewDescription
                            .getProperty("-5003"), viewId); //$NON-NLS-1$
            PropertySet constraints = new PropertySet();
            constraints.putProperty("-1049", 2); //$NON-NLS-1$
            constraints.putProperty("-2009", new Integer(1)); //$NON-NLS-1$
            constraints.putProperty("-1102", Boolean.TRUE); //$NON-NLS-1$

            /*
               * If the navigator view definition names a base node, constrain the retrieval to that node.
             */
            PBased upperLevelNavView = Navigator
                    .locateNavigatorViewDef(viewId);
            // When the navigator has a definition for this view with a base node -5004, retrieval
            // starts from that node.
            if (upperLevelNavView != null) {
                String anode = (String) upperLevelNavView
                        .getProperty("-5004"); //$NON-NLS-1$
                if (anode != null) {
                    constraints.putProperty("NODE", anode); //$NON-NLS-1$
                    constraints.putProperty("-1055", true); //$NON-NLS-1$

                    if (ras1.isTracing(classOf.Detail))
                        ras1.print("Navigator view topology restore request constrained by Users' Assigned Overview: " +//$NON-NLS-1$
                                anode);
                }
            }

            request.putConstraints(constraints);

            // Mode 0 is passed for synchronous execution and 1 for asynchronous.
            if (useSynchronousRequest)
                request.execute(completionObsrvr, 0);
            else
                request.execute(completionObsrvr, 1);
        } catch (Exception e) {
            /*
               * Trace what went wrong during the operation
             */
            if (ras1.isTracing(classOf.Error)) {
                ras1.print("EXCEPTION: Navigator view topology restore request unsuccessful: " + e.toString()); //$NON-NLS-1$
                if (request != null) {
                    ras1.print("EXCEPTION: Request Definition: " + request.toString()); //$NON-NLS-1$
                }
            }
            completionObsrvr.operationFailed(null);
        }

        ras1.exit();
    }

    /**
     * Creates a topology in the database
     */
    private static void createNavigatorViewTopology(PBased viewDescription, OperationObserver completionObsrvr)
            throws FailedOperationException {
        Function ras1 = unit.entry(entryOf.Private,
                "createNavigatorViewTopology(PBased,OperationObserver)"); //$NON-NLS-1$

        /*
           * Create the request to do the operation. The observer is notified when it completes.
         */
        PBasedRequest request = null;
        try {
            request = RequestFactory.makeRequest("TOPOLOGY", //$NON-NLS-1$
                    10, (String) viewDescription
                            .getProperty("-5003"), ""); //$NON-NLS-1$ //$NON-NLS-2$
            PropertySet constraints = new PropertySet();
            constraints.putProperty("-1022", viewDescription.getProperty("-1022")); //$NON-NLS-1$ //$NON-NLS-2$
            constraints.putProperty("-1023", viewDescription //$NON-NLS-1$
                    .getProperty("-1023")); //$NON-NLS-1$
            constraints.putProperty("-1036", viewDescription //$NON-NLS-1$
                    .getProperty("-1036")); //$NON-NLS-1$
            request.setObject(constraints);
            request.putConstraint("-2031", CREATE_TOPOLOGY.first); //$NON-NLS-1$
            request.execute(completionObsrvr, 1);
        } catch (Exception e) {
            /*
               * Tell the user what went wrong during the operation
             */
            if (ras1.isTracing(classOf.Error)) {
                ras1.print("EXCEPTION: Navigator view topology create request unsuccessful: " + e.toString()); //$NON-NLS-1$
                if (request != null) {
                    ras1.print("EXCEPTION: Request Definition: " + request.toString()); //$NON-NLS-1$
                }
            }
            throw new FailedOperationException((String) CREATE_TOPOLOGY.second);
        }

        ras1.exit();
    }

    /**
     * Removes a topology from the database
     */
    private void removeNavigatorViewTopology(PBased viewProperties) throws FailedOperationException {
        Function ras1 = unit.entry(entryOf.Private,
                "removeNavigatorViewTopology(PBased,OperationObserver)"); //$NON-NLS-1$

        /*
           * Create the request to do the operation and execute it synchronously.
         */
        PBasedRequest request = null;
        try {
            request = RequestFactory.makeRequest("TOPOLOGY", //$NON-NLS-1$
                    2, (String) viewProperties
                            .getProperty("-5003"), viewProperties //$NON-NLS-1$
                            .getProperty("-1020")); //$NON-NLS-1$
            request.putConstraint("-2031", REMOVE_TOPOLOGY.first); //$NON-NLS-1$

            // This removal runs synchronously with no observer, so errors surface as
            // RequestException in this method.
            request.execute(0);
        } catch (RequestException re) {
            /*
               * Tell the user what went wrong during the operation
             */
            if (ras1.isTracing(classOf.Error)) {
                ras1.print("EXCEPTION: Navigator view topology remove request unsuccessful: " + re.toString()); //$NON-NLS-1$
                if (request != null) {
                    ras1.print("EXCEPTION: Request Definition: " + request.toString()); //$NON-NLS-1$
                }
            }

            /*
             * Navigator views which are in use cannot be deleted.
             */
            String errorText = (String) re
                    .getProperty("-2102"); //$NON-NLS-1$

            /*
                * Determine if this navigator view is in use, and if so, format a message that tells the user so.
                */
            if (errorText != null && errorText.equals(TOPO_IN_USE)) {

                String viewName = (String) viewProperties.getProperty("-1022"); //$NON-NLS-1$

                errorText = FixMessageFormat.format(
                        msgBundle.getString("NAVIGATOR_IN_USE_ERROR_TEXT"), //$NON-NLS-1$
                        new String[]{viewName});

                if (ras1.isTracing(classOf.Error)) {
                    Object currUser = re.getProperty("-12000"); //$NON-NLS-1$
                    if (currUser != null) {
                        ras1.print("EXCEPTION: Topology: " + viewName + " not deleted, in use by: " + currUser.toString()); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                } /* END if() --> user to whom topo locked, print out */
            }
            throw new FailedOperationException(errorText);
        } catch (Exception e) {
            /*
               * Tell the user what went wrong during the operation
             */
            if (ras1.isTracing(classOf.Error)) {
                ras1.print("EXCEPTION: Navigator view topology remove request unsuccessful: " + e.toString()); //$NON-NLS-1$
                if (request != null) {
                    ras1.print("EXCEPTION: Request Definition: " + request.toString()); //$NON-NLS-1$
                }
            }
            throw new FailedOperationException((String) REMOVE_TOPOLOGY.second);
        }

        ras1.exit();
    }

    /**
     * Attaches the branch fromBranch at the node toBranch in the database and then retrieves the updated attach point.
     *
     * @return The root node of the re-retrieved attach point, or null if no topology was returned.
     */
    private static PBased attachTopologyBranch(PBased toBranch, PBased fromBranch, PBased viewDescription,
                                               PBased sourceGraph) throws FailedOperationException {
        Function ras1 = unit.entry(entryOf.Private,
                "attachTopologyBranch(PBased,PBased,PBased,PBased)"); //$NON-NLS-1$

        PBased newRoot = null;

        /*
           * Update the attach point object with its new child in the database. The local model is not updated here.
         */
        PBasedRequest request = null;

        try {
            request = RequestFactory.makeRequest("TOPOLOGY", //$NON-NLS-1$
                    1,
                    (String) viewDescription.getProperty("-5003"), //$NON-NLS-1$
                    viewDescription.getProperty("-1020")); //$NON-NLS-1$
            request.putConstraint("-2031", //$NON-NLS-1$
                    ATTACH_BRANCH.first);
            request.putConstraint("-5001", //$NON-NLS-1$
                    sourceGraph.getProperty("-1020")); //$NON-NLS-1$
            request.putConstraint("-5006", //$NON-NLS-1$
                    toBranch.getProperty("-1020")); //$NON-NLS-1$
            request.putConstraint("-5007", //$NON-NLS-1$
                    fromBranch.getProperty("-1020")); //$NON-NLS-1$

            // The attach runs synchronously. Its failure wraps the cause so postOperationFailure
            // can show the tagged detail.
            request.execute();
        } catch (Exception e) {
            /*
               * Tell the user what went wrong during the operation
             */
            if (ras1.isTracing(classOf.Error)) {
                ras1.print("EXCEPTION: Navigator view topology attach branch request unsuccessful: " + e.toString()); //$NON-NLS-1$
                if (request != null) {
                    ras1.print("EXCEPTION: Request Definition: " + request.toString()); //$NON-NLS-1$
                }
            }
            throw new FailedOperationException((String) ATTACH_BRANCH.second,
                    e);
        }

        /*
           * Re-retrieve just the attach point. A failure here is also reported as a failed attach operation.
         */
        try {
            request = RequestFactory.makeRequest("TOPOLOGY", //$NON-NLS-1$
                    0, (String) viewDescription
                            .getProperty("-5003"), viewDescription //$NON-NLS-1$
                            .getProperty("-1020")); //$NON-NLS-1$
            // Only the attach point is re-read: -1049 is 1 and -1055 is true. The caller swaps
            // that node into the local model.
            request.putConstraint("NODE", toBranch.getProperty("-1020")); //$NON-NLS-1$ //$NON-NLS-2$
            request.putConstraint("-1055", new Boolean(true)); //$NON-NLS-1$
            request.putConstraint("-1049", new Integer(1)); //$NON-NLS-1$
            request.putConstraint("-2009", new Integer(1)); //$NON-NLS-1$

            request.execute();
            PBasedTree updTopo = (PBasedTree) request.getResult();
            if (updTopo != null)
                newRoot = (PBased) updTopo.getRootNode();
        } catch (Exception e) {
            /*
               * Trace what went wrong during the operation
             */
            if (ras1.isTracing(classOf.Error)) {
                ras1.print("EXCEPTION: Re-retrieval of attach point node (toNode) has failed: " + e.toString()); //$NON-NLS-1$
                if (request != null) {
                    ras1.print("EXCEPTION: Request Definition: " + request.toString()); //$NON-NLS-1$
                }
            }

            /*
               * Rethrow it as a failed operation which can be handled by the caller.
             */
            throw new FailedOperationException(
                    (String) ATTACH_BRANCH.second);
        }

        ras1.exit();
        return (newRoot);
    }

    /*
      * =====================================================================
      * Topology Add and Remove Methods
      * =====================================================================
      */

    /**
     * Add the item defined by itemProperties to the topology described by viewDescription as a child of parent. This
     * method initiates the operation asynchronously.
     */
    private static void addNavigatorViewItem(PBased viewDescription, PBased itemProperties,
                                             PBased parent, OperationObserver addOpObsrvr) throws FailedOperationException {
        Function ras1 = unit.entry(entryOf.Private,
                "addNavigatorViewItem(PBased,PBased,PBased,OperationObserver)"); //$NON-NLS-1$

        /*
           * Create the request to do the operation. The observer is notified when it completes.
         */
        PBasedRequest request = null;
        try {
            request = RequestFactory.makeRequest("TOPOLOGY", //$NON-NLS-1$
                    10, (String) viewDescription
                            .getProperty("-5003"), viewDescription //$NON-NLS-1$
                            .getProperty("-1020")); //$NON-NLS-1$

            PropertySet constraints = new PropertySet();
            /*
               * Since the item being added is a topology node, add only the required properties.
             */
            constraints.putProperty("-1022", itemProperties.getProperty("-1022")); //$NON-NLS-1$ //$NON-NLS-2$
            constraints.putProperty("-1023", //$NON-NLS-1$
                    itemProperties.getProperty("-1023")); //$NON-NLS-1$

            /*
               * Copy over the assigned navigator names selected in the item properties dialog.
             */
            if (itemProperties.containsProperty("-17005")) //$NON-NLS-1$
                constraints.putProperty("-17005", //$NON-NLS-1$
                        itemProperties.getProperty("-17005")); //$NON-NLS-1$

            /*
             * Copy over the assigned members set in the item properties dialog.
             */
            Object members = itemProperties.getProperty("MEMBERS"); //$NON-NLS-1$
            if (members != null) {
                if (ras1.isTracing(classOf.Detail)) {
                    ras1.print("Assigned members being saved for navigator item: " +//$NON-NLS-1$
                            itemProperties.getProperty("-1022")); //$NON-NLS-1$
                    ras1.print("     " + members); //$NON-NLS-1$
                }
                constraints.putProperty("MEMBERS", members); //$NON-NLS-1$
            }

            Object objGetBranch = itemProperties.getProperty("-1120"), //$NON-NLS-1$
                    objGetChildren = itemProperties.getProperty("-1121"), //$NON-NLS-1$
                    objGetHosts = itemProperties.getProperty("-1122"); //$NON-NLS-1$
            // The three include flags are sent only when the dialog stored them as Booleans.
            if (objGetBranch != null && objGetBranch instanceof Boolean)
                constraints.putProperty("-1120", ((Boolean) objGetBranch).booleanValue()); //$NON-NLS-1$
            if (objGetChildren != null && objGetChildren instanceof Boolean)
                constraints.putProperty("-1121", ((Boolean) objGetChildren).booleanValue()); //$NON-NLS-1$
            if (objGetHosts != null && objGetHosts instanceof Boolean)
                constraints.putProperty("-1122", ((Boolean) objGetHosts).booleanValue()); //$NON-NLS-1$

            if (ras1.isTracing(classOf.Detail)) {
                ras1.print("Assigned members properties:"); //$NON-NLS-1$
                ras1.print("     FW_Properties.INCLUDE_BRANCH_ITEMS=" + objGetBranch); //$NON-NLS-1$
                ras1.print("     FW_Properties.INCLUDE_CHILD_ITEMS=" + objGetChildren); //$NON-NLS-1$
                ras1.print("     FW_Properties.INCLUDE_HOST_ITEMS=" + objGetHosts); //$NON-NLS-1$
            }

            request.setObject(constraints);
            request.putConstraint("-2031", ADD_NODE.first); //$NON-NLS-1$
            request.putConstraint("-5006", parent.getProperty("-1020")); //$NON-NLS-1$ //$NON-NLS-2$
            request.execute(addOpObsrvr, 1);
        } catch (Exception e) {
            /*
               * Tell the user what went wrong during the operation
             */
            if (ras1.isTracing(classOf.Error)) {
                ras1.print("EXCEPTION: Navigator view topology add node request unsuccessful: " + e.toString()); //$NON-NLS-1$
                if (request != null) {
                    ras1.print("EXCEPTION: Request Definition: " + request.toString()); //$NON-NLS-1$
                }
            }
            throw new FailedOperationException((String) ADD_NODE.second);
        }

        ras1.exit();
    }

    /**
     * This method removes an item from the topology described by viewDescription. This method initiates the delete
     * asynchronously.
     */
    private static void removeNavigatorViewItem(PBased viewDescription, PBased removedItem,
                                                PBased topPoint, OperationObserver deleteOpObsrvr) throws FailedOperationException {
        Function ras1 = unit.entry(entryOf.Private,
                "removeNavigatorViewItem(PBased,PBased,PBased,OperationObserver)"); //$NON-NLS-1$

        /*
           * Create the request to do the operation. The observer is notified when it completes.
         */
        PBasedRequest request = null;
        try {
            request = RequestFactory.makeRequest("TOPOLOGY", //$NON-NLS-1$
                    2, (String) viewDescription
                            .getProperty("-5003"), viewDescription //$NON-NLS-1$
                            .getProperty("-1020")); //$NON-NLS-1$
            request.putConstraint("-2031", REMOVE_NODE.first); //$NON-NLS-1$
            request.putConstraint("NODE", removedItem.getProperty("-1020")); //$NON-NLS-1$ //$NON-NLS-2$
            // A null topPoint, meaning a root removal, sends no ATTACH constraint.
            if (topPoint != null)
                request.putConstraint("ATTACH", topPoint.getProperty("-1020")); //$NON-NLS-1$ //$NON-NLS-2$
            request.execute(deleteOpObsrvr, 1);

        } catch (Exception e) {
            /*
               * Tell the user what went wrong during the operation
             */
            if (ras1.isTracing(classOf.Error)) {
                ras1.print("EXCEPTION: Navigator view topology remove node request unsuccessful: " + e.toString()); //$NON-NLS-1$
                if (request != null) {
                    ras1.print("EXCEPTION: Request Definition: " + request.toString()); //$NON-NLS-1$
                }
            }
            throw new FailedOperationException((String) REMOVE_NODE.second);
        }

        ras1.exit();
    }

    /**
     * Methods to interact and be prompted by the user.
     */

    /**
     * Prompt the user to create a new view since there are currently no editable views available.
     */
    private boolean promptToCreateNewView() {
        Function ras1 = unit.entry(entryOf.Private, "promptToCreateNewView()"); //$NON-NLS-1$
        boolean createNewView = false;

        Toolkit.getDefaultToolkit().beep();
        int rc = JOptionPane.showOptionDialog(
                WindowAdapter.getFrame(cPanel), msgBundle
                        .getString("NAVIGATOR_VIEW_CREATE_PROMPT"), //$NON-NLS-1$
                bundle.getString("KFWc0513"), //$NON-NLS-1$
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                null, null);

        if (rc == JOptionPane.YES_OPTION)
            createNewView = true;

        ras1.exit();
        return (createNewView);
    }

    /**
     * Format and prompt the user if it is ok to remove the navigator objects specified by the input parameters. If the
     * number of objects is more than one, the prompt also offers yes to all and no to all.
     *
     * @param itemName The specific item name within the message text.
     * @param itemType The type of item to remove
     * @param numItems The number of items to remove
     *
     * @return The index of the option chosen by the user.
     */
    private int promptToRemoveNavigatorObjects(String itemName, String itemType, int numItems) {
        Function ras1 = unit.entry(entryOf.Private,
                "promptToRemoveNavigatorObjects(String,String)"); //$NON-NLS-1$
        // The four-button set is used only for more than one item. Its indexes match YES_OPTION
        // through NO_TO_ALL_OPTION.
        boolean addAllOption = (numItems > 1) ? true : false;

        itemName = NamedAttributeHelper.resolveText(itemName);
        String confirmText = FixMessageFormat.format(
                msgBundle.getString("NAVIGATOR_OBJECT_DELETE_PROMPT"), //$NON-NLS-1$
                new String[]{itemName, itemType});
        String confirmTitle = FixMessageFormat.format(msgBundle
                .getString("NAVIGATOR_OBJECT_DELETE_PROMPT_TITLE"), //$NON-NLS-1$
                new String[]{itemType});

        int result = JOptionPane.showOptionDialog(
                WindowAdapter.getFrame(cPanel), confirmText, confirmTitle,
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                (addAllOption) ? MULT_OPTION_BTNS : OPTION_BTNS, OPTION_BTNS[0]);

        ras1.exit();
        return (result);
    }

    /**
     * Format and prompt the user if it is ok to remove the navigator object specified by the input parameters.
     *
     * @param itemName The specific item name within the message text.
     * @param itemType The type of item to remove
     *
     * @return true if the user replies yes, false otherwise.
     */
    private boolean promptToRemoveNavigatorObject(String itemName, String itemType) {
        Function ras1 = unit.entry(entryOf.Private,
                "promptToRemoveNavigatorObject(String,String)"); //$NON-NLS-1$
        boolean removeObject = false;
        int result;

        // beep and put up a dialog
        itemName = NamedAttributeHelper.resolveText(itemName);
        String confirmText = FixMessageFormat.format(
                msgBundle.getString("NAVIGATOR_OBJECT_DELETE_PROMPT"), //$NON-NLS-1$
                new String[]{itemName, itemType});
        String confirmTitle = FixMessageFormat.format(msgBundle
                .getString("NAVIGATOR_OBJECT_DELETE_PROMPT_TITLE"), //$NON-NLS-1$
                new String[]{itemType});

        Toolkit.getDefaultToolkit().beep();
        result = JOptionPane.showOptionDialog(
                WindowAdapter.getFrame(cPanel), confirmText, confirmTitle,
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
        if (result == JOptionPane.YES_OPTION)
            removeObject = true;

        ras1.exit();
        return (removeObject);
    }

    /**
     * Look at a failed operation exception and post a dialog with some kind of an informative message about the error
     * that occurred.
     *
     * @param foe The failed operation exception to interpret and return a message from
     */
    private void postOperationFailure(final FailedOperationException foe) {
        Function ras1 = unit.entry(entryOf.Private,
                "postOperationFailure(FailedOperationException)"); //$NON-NLS-1$
        final String message = foe.getMessage();
        String extraText = ""; //$NON-NLS-1$

        /*
           * Use the message from the failed operation and add the tagged error message of a property-based request
           * exception, if any, as detail
         */
        Exception subExc = foe.getOriginatingException();
        if (subExc != null && subExc instanceof RequestException) {
            RequestException re = (RequestException) subExc;
            int errorCode = re.getErrorCode();

            // Only error code -109 carries a properties block. Its -2102 tag is appended as a
            // second line.
            if (errorCode == -109) {
                if (ras1.isTracing(classOf.Detail)) {
                    ras1.print("EXCEPTION: Property-based exception detected; properties follow..."); //$NON-NLS-1$
                    ras1.print(re.getProperties().toString());
                }
                String tagText = (String) re.getProperties().getProperty("-2102"); //$NON-NLS-1$

                if (tagText != null) {
                    extraText = tagText;
                }
            }
        }

        postOperationFailure(message, extraText);

        ras1.exit();
    }

    /**
     * Post a dialog with an informative message about the error that occurred.
     *
     * @param failureText The failure text to put into the message that is displayed.
     */
    private void postOperationFailure(final String failureText) {
        Function ras1 = unit.entry(entryOf.Private,
                "postOperationFailure(String)"); //$NON-NLS-1$

        /*
           * Invoke the main routine with no extra text
         */
        postOperationFailure(failureText, "");

        ras1.exit();
    }

    private void postOperationFailure(final String failureText, final String _extraText) {
        Function ras1 = unit.entry(entryOf.Private,
                "postOperationFailure(String,String)"); //$NON-NLS-1$

        final String message = FixMessageFormat.format(
                msgBundle.getString("OPERATION_FAILURE_TEXT"), //$NON-NLS-1$
                new String[]{failureText});

        // Use SwingUtilities utility class to prompt in the EDT.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Toolkit.getDefaultToolkit().beep();
                    JOptionPane.showMessageDialog(
                            WindowAdapter.getFrame(cPanel), message
                                    + "\n" + _extraText, //$NON-NLS-1$
                            bundle.getString("KFWa0001"), //$NON-NLS-1$
                            JOptionPane.ERROR_MESSAGE);
                }
            });
        } else {
            Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog(
                    WindowAdapter.getFrame(cPanel), message + "\n"
                            + _extraText, bundle.getString("KFWa0001"), //$NON-NLS-1$
                    JOptionPane.ERROR_MESSAGE);
        }

        ras1.exit();
    }

    /**
     * Prompt the user to supply a name, description, and lock setting for the navigator view.
     *
     * @param viewProperties The view properties to show, or null for a new view
     * @param isReadOnly Setting that determines if the properties can be edited on the screen
     *
     * @return The properties of the navigator view entered by the user or null if the dialog was cancelled.
     */
    private PBased getNavigatorViewProperties(MutablePBased viewProperties, boolean isReadOnly) {
        Function ras1 = unit.entry(entryOf.Private,
                "getNavigatorViewProperties(MutablePBased,boolean)"); //$NON-NLS-1$
        MutablePBased navProperties = null;
        String titleKey = null;

        /*
           * Pick the dialog title for a new or an existing view
         */
        if (viewProperties == null)
            titleKey = bundle.getString("KFWz0104"); //$NON-NLS-1$
        else
            titleKey = bundle.getString("KFWz0103"); //$NON-NLS-1$

        NavigatorViewPropertiesDialog dialog = new NavigatorViewPropertiesDialog(
                WindowAdapter.getFrame(cPanel), titleKey, viewProperties,
                isReadOnly);

        dialog.run();
        if (!dialog.wasDialogCanceled()) {
            /*
                * Read the name and the trimmed description
                */
            String name = (String) dialog.getData("-1022"); //$NON-NLS-1$
            String description = (String) dialog.getData("-1023"); //$NON-NLS-1$
            if (description != null)
                description = description.trim();
            else
                description = "";

            // A locked view cannot be edited
            Boolean viewLocked = (Boolean) dialog.getData("-1036"); //$NON-NLS-1$
            // A locked view is stored as not editable, so -1036 is the inverse of the lock box. A
            // null lock means editable.
            Boolean canBeEdited = (viewLocked != null) ? ((viewLocked.booleanValue()) ? new Boolean(
                    false) : new Boolean(true)) : new Boolean(true);

            // An existing properties object is modified in place, which updates the entry in
            // assignedViewList itself.
            if (viewProperties == null)
                navProperties = new PropertySet();
            else
                navProperties = viewProperties;

            navProperties.putProperty("-1022", name); //$NON-NLS-1$
            // The type is always forced to STATEFUL, even when editing an existing view.
            navProperties.putProperty("-5003", "STATEFUL"); //$NON-NLS-1$ //$NON-NLS-2$
            navProperties.putProperty("-1023", description); //$NON-NLS-1$
            navProperties.putProperty("-1036", canBeEdited); //$NON-NLS-1$
        } else {
            // Display any error to the user

            Exception exc = dialog.getException();

            if (exc != null) {
                if (exc instanceof FailedOperationException)
                    postOperationFailure((FailedOperationException) exc);
                else
                    postOperationFailure((String) UPDATE_TOPOLOGY.second);
            } /*** END if() --> exception processing ***/

        }
        dialog.end();

        ras1.exit();
        return (navProperties);
    }

    /**
     * Prompt the user to supply a name and description for the navigator item.
     *
     * @param itemObjToUpd Navigator item to offer up for changing, or null for a new item
     * @param viewProperties Navigator view properties to draw information from
     *
     * @return The properties of the navigator item entered by the user or null if the dialog was cancelled.
     */
    private PBased getNavigatorItemProperties(MutablePBased itemObjToUpd, PBased viewProperties) {
        Function ras1 = unit.entry(entryOf.Private,
                "getNavigatorItemProperties(MutablePBased,PBased)"); //$NON-NLS-1$
        MutablePBased navProperties = null;
        String titleKey = null;

        /*
           * Pick the dialog title for a new or an existing item
         */
        if (itemObjToUpd == null)
            titleKey = bundle.getString("KFWz0104a"); //$NON-NLS-1$
        else
            titleKey = bundle.getString("KFWz0103a"); //$NON-NLS-1$

        /*
           * Set whether or not the item properties panel is in isReadOnly state based on whether or not the user has
           * permission to modify a navigator definition.
         */
        boolean isReadOnly = false;
        // Without both permissions the item dialog is read only. Dynamic views are also read only.
        if (!UserManager.getCurrentUser().isPermitted(
                "KFW/FEATURE/DE/ENABLE") //$NON-NLS-1$
                || !UserManager.getCurrentUser().isPermitted(
                "KFW/USER_DEFINED_TOPOLOGY/*/MODIFY")) //$NON-NLS-1$
            isReadOnly = true;

        boolean isCentralNode = ((Boolean) viewProperties.getProperty(
                "PNODE", //$NON-NLS-1$
                Boolean.FALSE)).booleanValue();
        boolean isDynamicView = ((Boolean) viewProperties.getProperty(
                "-1100", //$NON-NLS-1$
                Boolean.FALSE)).booleanValue();
        NavigatorItemPropertiesDialog dialog = new NavigatorItemPropertiesDialog(
                WindowAdapter.getFrame(cPanel), titleKey, itemObjToUpd,
                viewProperties, isReadOnly || (!isReadOnly && isDynamicView),
                isCentralNode || isDynamicView);

        dialog.run();
        if (!dialog.wasDialogCanceled()) {
            /*
                * Read the name and the trimmed description
                */
            String name = (String) dialog.getData("-1022"); //$NON-NLS-1$
            String description = (String) dialog.getData("-1023"); //$NON-NLS-1$
            if (description != null)
                description = description.trim();
            else
                description = "";

            /*
                * The assigned list is an Array of Pair entries; the first element of each pair is saved with the
                * navigator item.
                */
            String[] assignedNavigatorList = null;
            Array assignedNavigatorListArray = (Array) dialog.getData("ASSIGNED_LIST"); //$NON-NLS-1$
            if (assignedNavigatorListArray != null &&
                    assignedNavigatorListArray.size() > 0) {
                assignedNavigatorList = new String[assignedNavigatorListArray.size()];
                for (int i = 0; i < assignedNavigatorList.length; i++) {
                    // Only the first element of each Pair is kept, giving a String array stored
                    // under -17005.
                    assignedNavigatorList[i] = (String)
                            ((Pair) assignedNavigatorListArray.at(i)).first;
                }
            }

            if (itemObjToUpd == null)
                navProperties = new PropertySet();
            else
                navProperties = itemObjToUpd;

            if (name != null)
                navProperties.putProperty("-1022", name); //$NON-NLS-1$

            navProperties.putProperty("-1023", description); //$NON-NLS-1$

            if (assignedNavigatorList != null && assignedNavigatorList.length > 0) {
                navProperties.putProperty("-17005", assignedNavigatorList); //$NON-NLS-1$
            } /*** END if() --> add assigned navigator list to item properties ***/

            /*
             * Copy the members object set in the dialog.
             */
            Object members = dialog.getData("MEMBERS"); //$NON-NLS-1$
            if (members != null)
                navProperties.putProperty("MEMBERS", members); //$NON-NLS-1$

            /*
             * Copy the boolean values of the three include options set in the dialog.
             */
            Object objGetBranch = dialog.getData("-1120"), //$NON-NLS-1$
                    objGetChildren = dialog.getData("-1121"), //$NON-NLS-1$
                    objGetHosts = dialog.getData("-1122"); //$NON-NLS-1$

            if (objGetBranch != null && objGetBranch instanceof Boolean)
                navProperties.putProperty("-1120", //$NON-NLS-1$
                        ((Boolean) objGetBranch).booleanValue());
            if (objGetChildren != null && objGetChildren instanceof Boolean)
                navProperties.putProperty("-1121", //$NON-NLS-1$
                        ((Boolean) objGetChildren).booleanValue());
            if (objGetHosts != null && objGetHosts instanceof Boolean)
                navProperties.putProperty("-1122", //$NON-NLS-1$
                        ((Boolean) objGetHosts).booleanValue());

        } /*** END if() --> process item properties dialog results ***/

        dialog.end();

        ras1.exit();
        return (navProperties);
    }

    /**
     * Expands the given branch paths, after mapping them to the tree's model. If requested, the collapse/expand
     * listener is removed while this is done.
     */
    private void restoreExpandedBranchPaths(TreeAdapter aNavigatorTree, Array oldBranches, boolean removeListener) {
        Function ras1 = unit.entry(entryOf.Private,
                "restoreExpandedBranchPaths(TreeAdapter,Array,boolean)"); //$NON-NLS-1$

        // The early return skips ras1.exit(), so the trace entry is left open for empty input.
        if (oldBranches == null || oldBranches.size() == 0) {
            return;
        }

        if (removeListener)
            aNavigatorTree.removeCollapseExpandEventListener(this);

        com.objectspace.jgl.Container sjtmodel = aNavigatorTree.mapPathsToModel(oldBranches);

        if (sjtmodel != null && sjtmodel.size() > 0) {
            JTree treeView = (JTree) aNavigatorTree.getComponent();
            TreePath path;

            for (Enumeration e = sjtmodel.elements(); e.hasMoreElements(); ) {
                path = new TreePath((Object[]) e.nextElement());
                treeView.expandPath(path);
            } /* END for() --> loop thru the branches to expand */

        }

        if (removeListener)
            ((CollapseExpandEventNotifier) aNavigatorTree).addCollapseExpandEventListener(this);

        ras1.exit();
    }

    public void hasCollapsed(CollapseExpandEvent our_Event) {
    }

    public void willCollapse(CollapseExpandEvent our_Event) {
    }

    public void willExpand(CollapseExpandEvent event) {
        Function ras1 = unit.entry(entryOf.Public,
                "willExpand(CollapseExpandEvent)"); //$NON-NLS-1$

        if (ras1.isTracing(classOf.Detail)) {
            // Dump source and target trees
            PBasedTree sTree = (PBasedTree) sourceNavTree.getModel();
            PBasedTree tTree = (PBasedTree) targetNavTree.getModel();
            sTree.dumpModel("Source Navigator view topology before expansion: " + sTree.getProperty("-1022")); //$NON-NLS-1$ //$NON-NLS-2$
            tTree.dumpModel("Target Navigator view topology before expansion: " + tTree.getProperty("-1022")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        Object userObject = event.getTarget();

        treeBeingExpanded = (TreeAdapter) event.getAdapter();
        treePathBeingExpanded = null;
        if (userObject instanceof TreePath) {
            treePathBeingExpanded = (TreePath) userObject;
            userObject = ((TreePath) userObject).getLastPathComponent();
            if (userObject instanceof PBased) {
                PBased clickedObject = (PBased) userObject;
                PBased adapter = (PBased) event.getAdapter();

                PartialTopologyHelper treeHelper = null;

                // The adapter is identified by its -1022 name, the same way the observers choose a
                // helper.
                if (adapter.getProperty("-1022").equals(SourceTreeName)) //$NON-NLS-1$
                    treeHelper = sourceTopologyHelper;
                else
                    treeHelper = targetTopologyHelper;

                /*
                    * If the expanded node has dynamic members, replace a dummy first child with a dynamic members node
                    * unless the graph already contains one.
                    */
                Object nonBreakable = clickedObject.getProperty("-1103", Boolean.FALSE); //$NON-NLS-1$
                if (nonBreakable != null && nonBreakable instanceof Boolean && ((Boolean) nonBreakable).booleanValue()) {
                    PBasedModel dummyNode = new PBasedModel(
                            bundle.getString("DYNAMIC_MEMBERS") //$NON-NLS-1$
                                    + "_" + clickedObject.getProperty("-1020").toString(), //$NON-NLS-1$ //$NON-NLS-2$
                            "-1100", bundle.getString("DYNAMIC_MEMBERS")); //$NON-NLS-1$ //$NON-NLS-2$
                    dummyNode.putProperty("-3007", new ImageIcon( //$NON-NLS-1$
                            ResImage.getImage("TREECLOSED"))); //$NON-NLS-1$
                    dummyNode.putProperty("-1100", Boolean.TRUE); //$NON-NLS-1$
                    dummyNode.putProperty("-1034", Boolean.FALSE); //$NON-NLS-1$

                    // A placeholder first child is removed so that the dynamic members node
                    // replaces it.
                    if (treeHelper.getGraph().childNodeCount((PBased) userObject) > 0) {
                        Object child = treeHelper.getGraph().childNodeAt(clickedObject, 0);
                        if (TreeAdapter.isDummyNode(child)) {
                            treeHelper.getGraph().removeNode(child);
                        }
                    }

                    if (!treeHelper.getGraph().contains(dummyNode)) {
                        treeHelper.getGraph().addEdge(
                                clickedObject, dummyNode, null);

                        /*
                            * Since the dynamic membership branch was added, increment the count of child nodes.
                            */
                        int nodesToUpdate = ((Integer)
                                clickedObject.getProperty(
                                        "-1048", new Integer(0))).intValue(); //$NON-NLS-1$
                        nodesToUpdate += 1;
                        ((PBasedModel) clickedObject).putProperty(
                                "-1048", nodesToUpdate); //$NON-NLS-1$
                    }
                }

                /*
                    * Ask the partial topology helper class to handle the request for expanding this clicked object.
                    */
                treeHelper.expandNode(((PBased) userObject));
            }
        }
        ras1.exit();
    }

    public void hasExpanded(CollapseExpandEvent event) {
        Function ras1 = unit.entry(entryOf.Public,
                "hasExpanded(CollapseExpandEvent)"); //$NON-NLS-1$

        if (ras1.isTracing(classOf.Detail)) {
            // Dump source and target trees
            PBasedTree sTree = (PBasedTree) sourceNavTree.getModel();
            PBasedTree tTree = (PBasedTree) targetNavTree.getModel();
            sTree.dumpModel("Source Navigator view topology after expansion: " + sTree.getProperty("-1022")); //$NON-NLS-1$ //$NON-NLS-2$
            tTree.dumpModel("Target Navigator view topology after expansion: " + tTree.getProperty("-1022")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Clearing these marks the end of an expansion. Later topologyUpdateComplete or
        // getNodeReference calls would then fail on a null treeBeingExpanded.
        treePathBeingExpanded = null;
        treeBeingExpanded = null;

        ras1.exit();
    }


    public void moreSelected(CollapseExpandEvent event) {
        Function ras1 = unit.entry(entryOf.Public,
                "moreSelected(CollapseExpandEvent)"); //$NON-NLS-1$

        // The page and "more" nodes are children of the branch they page, so their parent is the
        // node that gets re-expanded.
        TreePath parentPath = ((TreePath) event.getTarget()).getParentPath();
        final Object _lastPathObj = parentPath.getLastPathComponent();

        if (_lastPathObj instanceof PBased) {
            treeBeingExpanded = (TreeAdapter) event.getAdapter();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (treeBeingExpanded.getProperty("-1022").equals(SourceTreeName)) //$NON-NLS-1$
                        sourceTopologyHelper.expandNode((PBased) _lastPathObj);
                    else
                        targetTopologyHelper.expandNode((PBased) _lastPathObj);
                }
            });
        }

        ras1.exit();
    }


    public void pageSelected(CollapseExpandEvent event) {
        Function ras1 = unit.entry(entryOf.Public,
                "pageSelected(CollapseExpandEvent)"); //$NON-NLS-1$

        TreePath parentPath = ((TreePath) event.getTarget()).getParentPath();
        final Object _lastPathObj = parentPath.getLastPathComponent();

        if (_lastPathObj instanceof PBased) {
            TreePath path = (TreePath) event.getTarget();
            final Object clickedObject = path.getLastPathComponent();
            treeBeingExpanded = (TreeAdapter) event.getAdapter();

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    int page = 0;
                    if (clickedObject instanceof PBased) {
                        // Paging applies only when the node has a control name -2107 and an
                        // Integer page -2106. The helper is then limited before the parent is
                        // re-expanded.
                        Object ctrlNodeObj = ((PBased) clickedObject).getProperty("-2107"); //$NON-NLS-1$
                        if (ctrlNodeObj != null) {
                            Object o = ((PBased) clickedObject).getProperty("-2106"); //$NON-NLS-1$
                            if (o instanceof Integer) {
                                page = ((Integer) o).intValue();
                                if (treeBeingExpanded.getProperty("-1022").equals(SourceTreeName)) { //$NON-NLS-1$
                                    setPagingControls(sourceTopologyHelper, ctrlNodeObj.toString(), page);
                                    sourceTopologyHelper.expandNode((PBased) _lastPathObj);
                                } else {
                                    setPagingControls(targetTopologyHelper, ctrlNodeObj.toString(), page);
                                    targetTopologyHelper.expandNode((PBased) _lastPathObj);
                                }
                            }
                        }
                    }
                }
            });
        }

        ras1.exit();
    }

    public void topologyRequestComplete(PBasedTree topology) {
    }

    public void addNodeReference(PBased node) {

    }

    public void removeNodeReference(PBased node) {

    }

    /**
     * The busy indicator is turned on before each partial topology request, and cleared by
     * topologyUpdateComplete or topologyRequestFailed.
     */
    public void preTopologyRequest(PBasedRequest req) {
        // Taking too long, turn on foreground busy
        UIFeedbackMgr.setForegroundBusy(cPanel, true, true, false);

        /*
         * Set the -1102 constraint on the request for each topology retrieval. If the request has the -2006 property,
         * add it to the existing constraints unless it is already there; otherwise set new constraints.
         */
        if (req != null) {
            // Only requests carrying -2006 already have constraints to extend. Other requests get
            // a new set holding only -1102.
            if (req.containsProperty("-2006")) { //$NON-NLS-1$
                PropertySet constraints = req.getConstraints();
                if (!constraints.containsProperty("-1102")) //$NON-NLS-1$
                    constraints.putProperty("-1102", Boolean.TRUE); //$NON-NLS-1$
            } else {
                PropertySet constraints = new PropertySet();
                constraints.putProperty("-1102", Boolean.TRUE); //$NON-NLS-1$
                req.putConstraints(constraints);
            }
        }
    }

    public void topologyRequestFailed(Exception e, boolean b) {
        UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
    }


    public void topologyUpdateComplete(PBasedTree newTopology) {
        Function ras1 = unit.entry(entryOf.Public,
                "topologyUpdateComplete(PBasedTree)"); //$NON-NLS-1$

        final PartialTopologyHelper treeHelper;
        final TreeAdapter tree;
        tree = treeBeingExpanded;
        if (treeBeingExpanded.getProperty("-1022").equals(SourceTreeName)) //$NON-NLS-1$
            treeHelper = sourceTopologyHelper;
        else
            treeHelper = targetTopologyHelper;

        // The listener is off while the model is reset. Otherwise re-expanding the path would call
        // willExpand and request the branch again.
        treeBeingExpanded.removeCollapseExpandEventListener(this);

        PBasedGraph graph = treeHelper.getGraph();
        tree.setModel(graph, true);

        // Expand the branch that was being expanded
        TreePath tPath = null;
        if (treePathBeingExpanded != null) {
            PBasedTree model = (PBasedTree) treeBeingExpanded.getModel();

            int cnt = treePathBeingExpanded.getPathCount();
            Object[] nstps = new Object[cnt];
            for (int i = 0; i < cnt; i++) {
                // The old path is mapped onto nodes of the new model; if a node is not found, no
                // path is re-expanded.
                Object node = model.getNode(treePathBeingExpanded.getPathComponent(i));
                if (node != null) {
                    nstps[i] = node;
                } else {
                    nstps = null;
                    break;
                }
            }
            tPath = null;
            if (nstps != null) tPath = new TreePath(nstps);
        }
        if (tPath != null) {
            JTree sjt = (JTree) tree.getComponent();
            sjt.expandPath(tPath);
        }

        ((CollapseExpandEventNotifier) tree).addCollapseExpandEventListener(this);

        UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);

        ras1.exit();
    }

    public PBased getNodeReference(PBased node) {
        PBasedGraph model = null;
        // treeBeingExpanded must be set first, and a partial request is the only thing that makes
        // this call.
        if (treeBeingExpanded.getProperty("-1022").equals(SourceTreeName)) //$NON-NLS-1$
            model = sourceTopologyHelper.getGraph();
        else
            model = targetTopologyHelper.getGraph();

        return (PBased) model.getNode(node);
    }

    public PBased getNodeReference(String oid) {
        if (treeBeingExpanded.getProperty("-1022").equals(SourceTreeName)) //$NON-NLS-1$
            return (sourceTopologyHelper.getNodeReference(oid));
        else
            return (targetTopologyHelper.getNodeReference(oid));
    }

    /**
     * This Action interface provides the keys for the actions that are available in the toolbars and popup menu.
     */
    public interface Action {
        int RELOAD = 1500;
        int VIEW_PROPERTIES = 1505;
        int ITEM_PROPERTIES = 1510;
        int CREATE_VIEW = 1520;
        int REMOVE_VIEW = 1530;
        int ADD_CHILD_ITEM = 1540;
        int REMOVE_ITEM = 1550;
        int SHOW_NAVIGATOR_LIST = 1560;
    }

    /**
     * This class provides the basic attributes of a navigator view element that can be placed into the selection list
     * of a combo-box. As such, it overrides the toString() method to return the view name.
     */
    private class NavigatorViewElement {
        String viewId;
        String viewName;

        NavigatorViewElement(String viewId, String viewName) {
            this.viewId = viewId;
            this.viewName = viewName;
        }

        @Override
        public String toString() {
            return viewName;
        }

        /**
         * This overloads rather than overrides Object.equals, so JComboBox and collections still
         * compare by identity. getItemIndex calls it directly.
         */
        public boolean equals(NavigatorViewElement viewElement) {
            boolean sameObj = false;

            if (viewElement != null) {
                // Both fields must be non-null. A null id or name on the argument throws a
                // NullPointerException.
                if (viewElement.viewId.equals(viewId) && viewElement.viewName.equals(viewName))
                    sameObj = true;
            }

            return sameObj;
        }

    }

    /**
     * This inner class provides an item listener that can be added to both the source and target view selection boxes
     * in the Navigator View Editor such that changes to selection in one of the boxes can cause the other one to update
     * itself.
     */
    private class NavigatorViewListener implements ItemListener {

        public void itemStateChanged(ItemEvent ie) {
            Function ras1 = listenerUnit.entry(entryOf.Public,
                    "NavigatorViewListener.itemStateChanged(ItemEvent)"); //$NON-NLS-1$

            // Only SELECTED events count. The DESELECTED event that accompanies each change is
            // ignored.
            if (ie.getStateChange() == ItemEvent.SELECTED) {
                JComboBox cb = (JComboBox) ie.getSource();
                final TreeAdapter _treeToPopulate;
                boolean _isChangeOfSourceView = false;

                if (cb == cPanel.getComponent(SourceViewsId)) {
                    _treeToPopulate = sourceNavTree;
                    _isChangeOfSourceView = true;
                } else
                    _treeToPopulate = targetNavTree;

                // A selection whose description is no longer in assignedViewList gives null, and
                // the trace and runnable below would then throw.
                final PBased _itemDescription = getViewDescription((NavigatorViewElement)
                        cb.getItemAt(cb.getSelectedIndex()));

                if (ras1.isTracing(classOf.Detail))
                    ras1.print("New Navigator view selected: ID<" + //$NON-NLS-1$
                            (String) _itemDescription.getProperty("-1020") //$NON-NLS-1$
                            + ">, " + //$NON-NLS-1$
                            "NAME<" + (String) _itemDescription.getProperty("-1022") + //$NON-NLS-1$ //$NON-NLS-2$
                            ">"); //$NON-NLS-1$

                final boolean _isChangeOfSourceView2 = _isChangeOfSourceView;
                // The sync is deferred so that it does not rebuild a combo box while that box is
                // still firing its own selection event.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        /*
                            * Remove the newly selected view from the other list, load the selected view into its tree
                            * and, if the other list had to select a different view, remove that one from this list.
                         */
                        NavigatorViewElement syncedViewRet = null;
                        NavigatorViewElement viewElem = new NavigatorViewElement(
                                (String) _itemDescription.getProperty("-1020"), //$NON-NLS-1$
                                (String) _itemDescription.getProperty("-1022")); //$NON-NLS-1$

                        if (_isChangeOfSourceView2) {
                            syncedViewRet = syncViewList(targetViews, viewElem, true,
                                    targetNavTree);
                        } else {
                            if (viewHasBeenModified) {
                                viewHasBeenModified = false;
                            }
                            syncedViewRet = syncViewList(sourceViews, viewElem,
                                    false, sourceNavTree);
                        }

                        populateNavigatorView(_itemDescription, _treeToPopulate);

                        // When the other list had to pick a new view, it is removed from this list
                        // too. A null tree means nothing is reloaded.
                        if (syncedViewRet != null) {
                            if (_isChangeOfSourceView2) {
                                syncViewList(sourceViews, syncedViewRet,
                                        false, null);
                            } else {
                                syncViewList(targetViews, syncedViewRet,
                                        true, null);
                            } /***** END if() --> update specific to right or left side change ****/
                        } /***** END if() --> synced a view, remove it from the other list **/
                    }
                });
            }

            ras1.exit();
        }
    }
}
