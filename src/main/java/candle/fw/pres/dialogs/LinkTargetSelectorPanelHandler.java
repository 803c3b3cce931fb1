/*
 * Drives a link wizard slide in which the user picks a link target. The slide has a combo box of
 * the current user's assigned navigator views, a navigator tree loaded asynchronously for the
 * chosen view, a list of candidate target views for the selected tree node, and absolute/relative
 * mode radio buttons. The panel framework calls beforePanelBuilt to read the wizard objects from
 * the context and register the info panel producer, then afterPanelBuilt to build the toolbar,
 * tree adapter and listeners, then setData to fill the views, load the default tree and set the
 * initial mode. getData writes target, view and mode into the PanelDataPool. Node expansion,
 * "more" and page clicks go through a PartialTopologyHelper and end in topologyUpdateComplete,
 * which re-expands the tree path saved by the event handler. cleanup removes the listeners and
 * drops references.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.Operation;
import candle.fw.model.OperationObserver;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.CollapseExpandEvent;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.CollapseExpandEventNotifier;
import candle.fw.pres.Context;
import candle.fw.pres.Navigator;
import candle.fw.pres.PartialTopologyHelper;
import candle.fw.pres.PartialTopologyRequestor;
import candle.fw.pres.ResImage;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.model.LinkPeer;
import candle.kjr.model.LinkSourcePeer;
import candle.kjr.model.LinkTargetPeer;
import candle.kjr.model.WorkplacePeer;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelComponentProducer;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.panel.CPanelTreeNode;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.wizard.Slide;
import candle.kjr.swing.wizard.link.LinkTargetSlide;
import candle.kjr.swing.wizard.link.LinkWizard;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Serves as the ActionAdapterListener for the toolbar's reload action, as the collapse/expand
 * listener of its own tree adapter, and as the requestor that the topology helper reports back to.
 */
public class LinkTargetSelectorPanelHandler extends CPanelBaseHandler implements ActionAdapterListener,
        CollapseExpandEventListener, PartialTopologyRequestor {
    /**
     * Both trace units are assigned in the static initializer at the end of the class, which runs
     * before any instance exists, so the constructor's first trace call finds them set.
     */
    private static Unit traceUnit = null;
    private static Unit navigatorViewListenerUnit = null;
    private final static String IBMCopyright;
    private Bundle bundle;
    private ResourceBundle msgBundle;
    private Bundle imageBundle;
    private CPanel cPanel;
    /**
     * Taken from the context under "navigator"; populateViewLists uses its current context to
     * preselect the view the user is already looking at.
     */
    private Navigator wsnavigator;
    private ItemListener navViewListener;
    /**
     * Built in setData from the current user's assigned views. Both the combo entries and the
     * lookups in getViewDescription come from this list.
     */
    private PBasedArray assignedViewList;
    /**
     * Looked up only in populateViewLists, so it stays null until setData runs; getTarget, getData
     * and the reload action depend on that call having happened.
     */
    private JComboBox targetViews;
    private ToolBarAdapter panelTools;
    /**
     * Tree adapter that takes the place of the placeholder component in the target panel; every
     * view load and topology update replaces its model.
     */
    private TreeAdapter targetNavTree;
    /**
     * Holds the graph of the currently loaded view for partial expansion. It is reset and
     * reconfigured each time a full view load completes in populateNavigatorView.
     */
    private PartialTopologyHelper targetTopologyHelper;
    /**
     * Written by willExpand, moreSelected and pageSelected before an expansion starts, and read by
     * topologyUpdateComplete, which has no other way to know which adapter and path to re-expand.
     */
    private TreeAdapter treeBeingExpanded;
    private TreePath treePathBeingExpanded;
    private LinkWizard wizard;
    private Slide slide;
    private WorkplacePeer workplace;
    private LinkSourcePeer source;
    private LinkTargetPeer target;
    private LinkPeer link;
    private JComponent infoPanel;
    private JTree targetTree;
    private TreeSelectionListener targetTreeListener;
    private JList targetList;
    private ListSelectionListener targetListListener;
    private JRadioButton absoluteMode;
    private JRadioButton relativeMode;
    private ActionListener modeListener;
    /**
     * Names of components in the panel definition, resolved through cPanel.getComponent; a rename
     * in the definition must match these strings.
     */
    static final String INFO_PANEL = "infoPane";
    static final String SPLIT_PANE = "splitPane";
    static final String TARGET_PANEL = "targetPanel";
    static final String TARGET_TOOLBAR_PANEL = "targetToolbarPanel";
    static final String TARGET_VIEWS_LIST = "targetViewsList";
    static final String TARGET_TREE_PLACEHOLDER = "targetTreePlaceholder";
    static final String WORKSPACE_LIST = "workspaceList";
    static final String ABSOLUTE_MODE_BUTTON = "absoluteModeButton";
    static final String RELATIVE_MODE_BUTTON = "relativeModeButton";
    /**
     * Values stored under the "mode" key of the panel data pool; setData reads the same key to
     * choose the initial radio button.
     */
    static final String ABSOLUTE_MODE = "ABSOLUTE";
    static final String RELATIVE_MODE = "RELATIVE";
    static final String ADVANCED_MODE = "ADVANCED";
    private PanelDataPool panelData;
    /**
     * Last selected tree node, kept in a field so the deferred runnable in getPotentialTargetViews
     * can read it.
     */
    private Object node;
    /**
     * Value last selected in the candidate list; getData hands it to the pool as "view".
     */
    private Object view;
    private String mode;

    /**
     * Action id given to the refresh toolbar button; actionPerformed switches on it.
     */
    public interface Action {
        public static final int RELOAD = 1500;
    }

    public LinkTargetSelectorPanelHandler() {
        // Loads the label, message and image bundles that the toolbar, dummy trees and icons use
        // later.
        Function fnADT = traceUnit.entry(entryOf.Public, "LinkTargetSelectorPanelHandler()");

        bundle = KfwBundle.getBundle();
        msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
        imageBundle = KfwImageBundle.getBundle();
        fnADT.exit();
    }

    /**
     * The context comes from the superclass after super.beforePanelBuilt. When it is null, every
     * wizard object here stays null and afterPanelBuilt adds no listeners.
     */
    public void beforePanelBuilt(CPanelDialog parent) {
        Function fnADT = traceUnit.entry(entryOf.Public, "beforePanelBuilt()");

        super.beforePanelBuilt(parent);
        if (context != null) {
            wizard = (LinkWizard) context.get("wizard");
            slide = (Slide) context.get("slide");
            workplace = (WorkplacePeer) context.get("workplace");
            link = (LinkPeer) context.get("link");
            source = (LinkSourcePeer) context.get("source");
            target = (LinkTargetPeer) context.get("target");
            wsnavigator = (Navigator) context.get("navigator");
        }

        parent.add(new InfoPanelProducer(), "InfoPanel");
        fnADT.exit();
    }

    /**
     * Builds its component from the workplace read in beforePanelBuilt, so the context must supply
     * a workplace before the panel is built.
     */
    private class InfoPanelProducer extends CPanelComponentProducer {
        public InfoPanelProducer() {
            name = "InfoPanel";
        }

        public JComponent build(CPanelTreeNode parent, CPanelDialog host, boolean bEditable, CPanel panel) {
            JComponent c = workplace.makeInformationPanel("kfw.slide.linktarget");

            return (c);
        }
    }

    /**
     * cPanel must be set before buildToolBar and makeTreeAdapter, since both look up components by
     * name. buildToolBar also reads the wizard that beforePanelBuilt stored.
     */
    public void afterPanelBuilt() {
        Function fnADT = traceUnit.entry(entryOf.Public, "afterPanelBuilt()");

        super.afterPanelBuilt();
        cPanel = tPanel();

        buildToolBar();
        targetNavTree = makeTreeAdapter(TARGET_PANEL, TARGET_TREE_PLACEHOLDER);
        targetTopologyHelper = new PartialTopologyHelper();
        targetNavTree.setPopupEnabled(false);

        infoPanel = cPanel.getComponent(INFO_PANEL);

        targetTree = (JTree) targetNavTree.getComponent();
        targetList = (JList) cPanel.getComponent(WORKSPACE_LIST);
        relativeMode = (JRadioButton) cPanel.getComponent(RELATIVE_MODE_BUTTON);
        absoluteMode = (JRadioButton) cPanel.getComponent(ABSOLUTE_MODE_BUTTON);
        // Single selection in both the tree and the list keeps getSelectionPath and
        // getSelectedValue tied to exactly one item, which getTarget and the list listener rely
        // on.
        targetTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        targetList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Listeners are attached only when a context exists, because their bodies use the slide
        // taken from it.
        if (context != null) {
            targetTreeListener = new TreeSelectionListener() {
                public void valueChanged(TreeSelectionEvent te) {
                    getPotentialTargetViews(te);
                }
            };
            targetTree.addTreeSelectionListener(targetTreeListener);
            // A list selection records the chosen view, pulls the slide's data through
            // LinkTargetSlide.getData, then asks the slide to sync with that data.
            targetListListener = new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent le) {
                    view = targetList.getSelectedValue();
                    ((LinkTargetSlide) slide).getData();
                    slide.requestSync();
                }
            };
            targetList.addListSelectionListener(targetListListener);
            // Changing mode only refreshes the slide's data; getData reads the radio buttons
            // directly, so nothing is stored here.
            modeListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ((LinkTargetSlide) slide).getData();
                }
            };
            absoluteMode.addActionListener(modeListener);
            relativeMode.addActionListener(modeListener);
        }

        fnADT.exit();
    }

    /**
     * Stores the selected node and loads its candidate views, running right away on the event
     * dispatch thread and otherwise posting the load there.
     */
    private void getPotentialTargetViews(TreeSelectionEvent e) {
        node = getSelectedNode(targetTree);

        if (node != null) {
            if (SwingUtilities.isEventDispatchThread()) {
                loadTargetList(node);
            } else {
                // The runnable reads the node field when it runs, so a newer selection made before
                // then is the one loaded.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        loadTargetList(node);
                    }
                });
            }
        }
    }

    /**
     * Shows the busy state around the call to source.getPotentialTargetViews. A paging "more" node
     * has no candidates of its own, so it is skipped and the list keeps its old model.
     */
    private void loadTargetList(Object node) {
        UIFeedbackMgr.setForegroundBusy(cPanel, true, true, false);
        if (TreeAdapter.isPagingMoreNode(node) == false) {
            ListModel model = source.getPotentialTargetViews(node);
            targetList.setModel(model);
            // Example: when the node yields exactly one candidate, index 0 is selected. That fires
            // the list listener, which sets view and syncs the slide without a click.
            if (model.getSize() == 1) {
                targetList.setSelectedIndex(0);
            }
        }
        UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
    }

    /**
     * Returns the last component of the selection path, or null when nothing is selected.
     */
    private Object getSelectedNode(JTree tree) {
        TreePath selected;
        Object node = null;

        selected = tree.getSelectionPath();
        if (selected != null) {
            node = selected.getLastPathComponent();
        }
        return node;
    }

    /**
     * Writes only once setData has received a PanelDataPool. When absoluteMode is not selected,
     * the mode stored is RELATIVE, even if neither button is on.
     */
    public void getData() {
        super.getData();
        if (panelData != null) {
            panelData.setCurrentValue("target", getTarget());
            panelData.setCurrentValue("view", view);
            if (absoluteMode.isSelected()) {
                panelData.setCurrentValue("mode", ABSOLUTE_MODE);
            } else {
                panelData.setCurrentValue("mode", RELATIVE_MODE);
            }
        }
    }

    /**
     * Returns null unless the combo has items, one is selected, the tree has a selection and a
     * source exists. It then asks the source to build the target from the view id and the selected
     * tree path. The local target shadows the field of the same name.
     */
    public LinkTargetPeer getTarget() {
        LinkTargetPeer target = null;
        int itemCount = targetViews.getItemCount();
        NavigatorViewElement viewDesc;

        if (itemCount > 0) {
            viewDesc = (NavigatorViewElement) targetViews.getSelectedItem();
            if (viewDesc != null && targetTree != null) {
                TreePath path = targetTree.getSelectionPath();
                if (source != null && path != null) {
                    target = source.getLinkTarget(viewDesc.viewId, targetTree, path);
                }
            }
        }
        return target;
    }

    /**
     * The order matters: the view list must exist before the combo is filled, the combo before the
     * default tree load, and the panel data pool before the mode buttons are set.
     */
    public void setData(Object obj) {
        Function fnADT = traceUnit.entry(entryOf.Public, "setData(Object)");

        super.setData(obj);

        // assigned view list
        assignedViewList = new PBasedArray((Array) ObjectCloneHelper
                .cloneDeep(UserManager.getCurrentUser().getAssignedViews()));

        // Populate list boxes
        int defaultSelectedView = populateViewLists();

        // pick a default Navigator view...
        PBased defaultView = null;

        // defaultSelectedView is the index populateViewLists chose, so the tree loads the same
        // view the combo shows as selected.
        if (targetViews.getItemCount() > 0) {
            NavigatorViewElement defaultViewDesc;

            defaultViewDesc = (NavigatorViewElement) targetViews.getItemAt(defaultSelectedView);
            defaultView = getViewDescription(defaultViewDesc);
            populateNavigatorView(defaultView, targetNavTree);
        } else {
            // With no assigned views there is nothing to load, so a dummy tree with the
            // unavailable message replaces the loading placeholder.
            targetNavTree.setModel(PBasedTree.createDummyTree(msgBundle.getString("TREE_MODEL_UNAVAILABLE"),
                    "NAVIGATOR"));

            assignRootIcon((PBasedTree) targetNavTree.getModel(), "NAVIGATOR");

        }


        // also get the panel data pool for storing results
        if (obj instanceof PanelDataPool) {
            // Only a PanelDataPool is kept; any other object leaves panelData null, and getData
            // then writes nothing.
            panelData = (PanelDataPool) obj;
        } else {
            panelData = null;
        }
        if (panelData != null) {
            // A missing mode defaults to relative. Any other value except RELATIVE selects
            // absolute; for example, "ADVANCED" turns on the absolute button.
            mode = (String) panelData.getInitialValue("mode");
            if (mode == null) {
                mode = RELATIVE_MODE;
            }
            if (mode.equals(RELATIVE_MODE)) {
                panelData.setInitialValue("relativeMode", Boolean.TRUE);
                panelData.setInitialValue("absoluteMode", Boolean.FALSE);
                relativeMode.setSelected(true);
            } else {
                panelData.setInitialValue("relativeMode", Boolean.FALSE);
                panelData.setInitialValue("absoluteMode", Boolean.TRUE);
                absoluteMode.setSelected(true);
            }
        }
        fnADT.exit();
    }

    /**
     * Passes paging parameters to the topology helper; pageSelected calls this before requesting
     * the next page.
     */
    public void setPagingControls(String overviewId, int pageSize) {
        targetTopologyHelper.setPagingControls(overviewId, pageSize);
    }

    /**
     * Creates the tree adapter, starts it with a loading placeholder model, registers this handler
     * for collapse/expand events, and swaps it into the panel in place of the placeholder
     * component.
     */
    private TreeAdapter makeTreeAdapter(String panelId, String placeHolderId) {
        Function fnADT = traceUnit.entry(entryOf.Private, "makeTreeAdapter(String,String)");
        JComponent targetComponent, placeHolder;
        GridBagConstraints constraints;
        TreeAdapter navTreeAdapter;

        navTreeAdapter = new EditorTreeAdapter(CNPAppContextMgr.getSafeAppContext());
        // Removes the adapter's component from the shared tooltip manager, so the tree shows no
        // tooltips.
        ToolTipManager.sharedInstance().unregisterComponent((JComponent) navTreeAdapter.getComponent());

        navTreeAdapter.putProperty("-5000", true);
        navTreeAdapter.setModel(PBasedTree.createDummyTree(msgBundle.getString("NAVIGATOR_VIEW_LOADING_TEXT"),
                "NAVIGATOR"));

        assignRootIcon((PBasedTree) navTreeAdapter.getModel(), "NAVIGATOR");

        navTreeAdapter.registerComponentListeners();

        // This registration routes willExpand, moreSelected and pageSelected to this handler;
        // topologyUpdateComplete removes it and adds it back around each model swap.
        navTreeAdapter.addCollapseExpandEventListener((CollapseExpandEventListener) this);

        // swap the placeholder for the tree adapter's component
        targetComponent = cPanel.getComponent(panelId);
        placeHolder = cPanel.getComponent(placeHolderId);
        // The target panel must use a GridBagLayout. The placeholder's constraints are copied
        // before removal so the tree's layout component takes the same cell.
        GridBagLayout layout = (GridBagLayout) targetComponent.getLayout();
        constraints = layout.getConstraints(placeHolder);
        layout.removeLayoutComponent(placeHolder);
        targetComponent.remove(placeHolder);
        targetComponent.add((Component) navTreeAdapter.getLayoutComponent(), constraints);
        return (TreeAdapter) fnADT.exitFunction(navTreeAdapter);
    }

    /**
     * Adds a one-button refresh toolbar to the toolbar panel and sets the split pane divider to
     * about half the wizard's width.
     */
    private void buildToolBar() {
        Function fnADT = traceUnit.entry(entryOf.Public, "buildToolBar()");
        JComponent cp;
        JSplitPane splitPane;

        panelTools = new ToolBarAdapter(CNPAppContextMgr.getSafeAppContext());
        // The button carries the RELOAD id and this handler as listener, so a click lands in
        // actionPerformed.
        panelTools.addAction(new ActionAdapter(this, Action.RELOAD, "",
                new ImageIcon(imageBundle.getImage("REFRESH_ICON_S")), bundle
                        .getString("REFRESH_TEXT"), bundle
                        .getString("REFRESH_TEXT")));

        cp = cPanel.getComponent(TARGET_TOOLBAR_PANEL);
        // Each part of the layout work is skipped when its component is missing from the panel
        // definition.
        if (cp != null) {
            final Component layoutComponent = (Component) panelTools.getLayoutComponent();

            layoutComponent.setName(TARGET_TOOLBAR_PANEL);
            cp.add(layoutComponent);
            cp.doLayout();
            // Pinning the minimum size to the preferred size after layout keeps the toolbar from
            // being squeezed smaller.
            cp.setMinimumSize(cp.getPreferredSize());
        }

        //.. set divider position
        splitPane = (JSplitPane) cPanel.getComponent(SPLIT_PANE);
        if (splitPane != null) {
            // Example: a wizard 819 pixels wide gives (819 - 19) / 2 - 1 = 399 for the divider
            // location. Without a wizard the split pane keeps its own divider setting.
            if (wizard != null) {
                int boundsOffset;
                int width;

                boundsOffset = 19;
                width = (wizard.getSize().width - boundsOffset) / 2 - 1;

                splitPane.setDividerLocation(width);
                splitPane.setDividerSize(4);
            }

        }

        fnADT.exit();
    }

    /**
     * Fills the combo from the assigned views and preselects the navigator's current view when it
     * is in the list, falling back to the first entry. Returns the chosen index, which is 0 when
     * the combo is empty.
     */
    private int populateViewLists() {
        Function fnADT = traceUnit.entry(entryOf.Private, "populateViewLists()");
        int nDefaultViewIndex = 0;

        targetViews = (JComboBox) cPanel.getComponent(TARGET_VIEWS_LIST);
        targetViews.setEditable(false);
        populateViewBox(targetViews, assignedViewList, false);

        if (targetViews.getItemCount() > 0) {
            if (wsnavigator != null) // ---- pick up preferred first choice 
            {
                // The current view is matched by building an element from the navigator context's
                // id and name properties, the same keys populateViewBox reads.
                Context context = wsnavigator.getCurrentContext();
                NavigatorViewElement currentViewDesc = new NavigatorViewElement((String) context
                        .getProperty("-1020"), (String) context.getProperty("-1022"));
                // getItemIndex returns -1 when no entry matches both id and name.
                int viewIndex = getItemIndex(targetViews, currentViewDesc);
                if (viewIndex > -1) {
                    nDefaultViewIndex = viewIndex;
                    targetViews.setSelectedIndex(viewIndex);
                } else {
                    targetViews.setSelectedIndex(0);
                }
            } else {
                targetViews.setSelectedIndex(0); // ...no preferred selection...pick first...   
            }
        }

        // The item listener is attached only after filling and selecting, so the selections made
        // above do not start a tree load; setData loads the default view itself.
        if (navViewListener == null) {
            navViewListener = new NavigatorViewListener();
        }
        targetViews.addItemListener(navViewListener);

        return fnADT.exitFunction(nDefaultViewIndex);
    }

    /**
     * Clears the box, then adds one NavigatorViewElement per view, taking the id from a view
     * property and the name from NamedAttributeHelper. Returns the resulting item count.
     */
    private int populateViewBox(JComboBox box, Sequence viewList, boolean bSelect) {
        Function fnADT = traceUnit.entry(entryOf.Private, "populateViewBox(JComboBox,Sequence,boolean)");
        Enumeration views;
        PBased view;
        String id, name;
        NavigatorViewElement viewElement;

        box.removeAllItems();

        views = viewList.elements();
        while (views.hasMoreElements()) {
            view = (PBased) views.nextElement();
            id = (String) view.getProperty("-1020");
            name = NamedAttributeHelper.getNAME(view);
            viewElement = new NavigatorViewElement(id, name);
            box.addItem(viewElement);
        }

        return fnADT.exitFunction(box.getItemCount());
    }

    /**
     * Shows the loading tree and busy state at once, then starts an asynchronous topology request
     * whose observer installs the result or clears the busy state on failure or cancel.
     */
    private void populateNavigatorView(PBased view, final TreeAdapter tree) {
        Function fnADT = traceUnit.entry(entryOf.Private, "populateNavigatorView(PBased,TreeAdapter)");
        OperationObserver updateFactory;

        UIFeedbackMgr.setForegroundBusy(cPanel, true, true, false);
        tree.setModel(PBasedTree.createDummyTree(msgBundle.getString("NAVIGATOR_VIEW_LOADING_TEXT"),
                "NAVIGATOR"));
        assignRootIcon((PBasedTree) tree.getModel(), "NAVIGATOR");

        // kickoff 'deep restore'; the tree model is updated when the request returns
        updateFactory = new OperationObserver() {
            public void operationCompleted(Operation request) {
                // The class lock serializes completions of overlapping view loads, so helper reset
                // and model set from one request are not interleaved with another's.
                synchronized (LinkTargetSelectorPanelHandler.class) {
                    PBasedTree treeModel = (PBasedTree) ((PBasedRequest) request).getResult();

                    // The helper is cleared and given the new graph, the request's type and object
                    // id, this handler as requestor, and the same depth constraint the initial
                    // request uses, so later node expansions query the same view.
                    targetTopologyHelper.cleanup();
                    targetTopologyHelper.setGraph(treeModel);
                    targetTopologyHelper.setRequestParameters(((PBasedRequest) request).getObjectType(),
                            (String) ((PBasedRequest) request).getObjectID());
                    targetTopologyHelper.setTopologyRequestor(LinkTargetSelectorPanelHandler.this);
                    targetTopologyHelper.putRequestConstraint("-2009", new Integer(1));

                    // A null result means the view could not be loaded, so an unavailable dummy
                    // tree is shown instead.
                    if (treeModel == null) {
                        tree.setModel(PBasedTree.createDummyTree(msgBundle
                                .getString("TREE_MODEL_UNAVAILABLE"), "GRAPH"));
                        assignRootIcon((PBasedTree) tree.getModel(), "NAVIGATOR");
                    } else {
                        treeModel.putProperty("-1033", true);
                        tree.setModel(treeModel);
                    }
                }
                // Busy is cleared outside the lock; the failure and cancel callbacks below clear
                // it as well, so every ending of the request undoes the busy state set above.
                UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
            }

            // Progress reports are ignored.
            public void operationStatus(Operation status) {
            }

            public void operationFailed(Operation failure) {
                UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
            }

            public void operationCanceled(Operation cancellation) {
                UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
            }
        };
        getNavigatorViewTopology(view, updateFactory);

        fnADT.exit();
    }

    /**
     * Finds the first assigned view whose id and name properties match the element. Returns null
     * for a null element or when nothing matches.
     */
    private PBased getViewDescription(NavigatorViewElement view) {
        Function fnADT = traceUnit.entry(entryOf.Private, "getViewDescription(NavigatorViewElement)");
        PBased viewDescription = null;

        if (view != null) {
            PropertySet settings;

            settings = new PropertySet();
            settings.putProperty("-1020", view.viewId);
            settings.putProperty("-1022", view.viewName);
            viewDescription = assignedViewList.findFirst(settings);
        }

        return (PBased) fnADT.exitFunction(viewDescription);
    }

    /**
     * Linear search by id only, ignoring the name. When the loop finds no match it ends at
     * viewList.size(), which maps to -1.
     */
    private int getViewDescriptionIndex(NavigatorViewElement view, Sequence viewList) {
        Function fnADT = traceUnit.entry(entryOf.Private, "getViewDescriptionIndex(NavigatorViewElement,Sequence)");
        int matchIndex = -1;

        int viewIndex;
        for (viewIndex = 0; viewIndex < viewList.size(); viewIndex++) {
            PBased viewDesc = (PBased) viewList.at(viewIndex);
            Object viewId = viewDesc.getProperty("-1020");

            // Each entry must have a non-null id property, since equals is called on it.
            if (viewId.equals(view.viewId)) {
                break;
            }
        }
        if (viewIndex < viewList.size()) {
            matchIndex = viewIndex;
        }

        return fnADT.exitFunction(matchIndex);
    }

    /**
     * Returns the first combo index whose element equals the given one, or -1 for an empty box, a
     * null item or no match.
     */
    private int getItemIndex(JComboBox box, NavigatorViewElement item) {
        int alignedItemIndex = -1;
        int itemCount = box.getItemCount();

        if (itemCount > 0 && item != null) {
            for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                NavigatorViewElement boxItem = (NavigatorViewElement) box.getItemAt(itemIndex);

                // Both sides are NavigatorViewElement at compile time, so this calls the class's
                // own equals overload, which compares both id and name.
                if (boxItem.equals(item)) {
                    alignedItemIndex = itemIndex;
                    break;
                }
            }

        }

        return alignedItemIndex;
    }

    /**
     * Puts an icon from ResImage on the root node; the root must be a MutablePBased, or the cast
     * fails.
     */
    private void assignRootIcon(PBasedTree treeModel, String icon) {
        MutablePBased root = (MutablePBased) treeModel.getRootNode();
        root.putProperty("-3007", new ImageIcon(ResImage.getImage(icon)));
    }

    /**
     * Only RELOAD is handled. It reloads the tree for the view currently selected in the combo.
     */
    public void actionPerformed(ActionAdapterEvent event) {
        Function fnADT = traceUnit.entry(entryOf.Public, "actionPerformed(ActionAdapterEvent)");

        switch (event.getAction()) {
            case Action.RELOAD:
                PBased viewDescription;
                final TreeAdapter targetNavAdapter;

                viewDescription = getViewDescription((NavigatorViewElement) targetViews
                        .getSelectedItem());

                targetNavAdapter = targetNavTree;
                // Selection and candidate list are cleared before the reload so that stale
                // candidates from the old tree are not left showing.
                targetNavAdapter.clearSelection();
                clearWorkspaceList();

                // With no selected view description, the selection is still cleared but no load
                // starts.
                if (viewDescription != null) {
                    populateNavigatorView(viewDescription, targetNavAdapter);
                }
                break;
        }
        fnADT.exit();
    }

    /**
     * Forwards the adapter's own actions to the handler, so they go through the same switch as the
     * toolbar button.
     */
    private class EditorTreeAdapter extends TreeAdapter {

        public EditorTreeAdapter(CNPAppContext cnpAppCxt) {

            super(cnpAppCxt);
        }

        public void actionPerformed(ActionAdapterEvent ae) {
            LinkTargetSelectorPanelHandler.this.actionPerformed(ae);
        }
    }

    /* ************************************************
     * Implementation of CollapseExpandEventListener 
     **************************************************/
    // Topology expand request can be forwarded from here
    public void hasCollapsed(CollapseExpandEvent e) {
    }

    /**
     * Collapse needs no topology work.
     */
    public void willCollapse(CollapseExpandEvent e) {
    }

    /**
     * Saves the adapter and path being expanded, then asks the helper to fetch the node's
     * children; the result comes back in topologyUpdateComplete.
     */
    public void willExpand(CollapseExpandEvent e) {
        Function fnADT = traceUnit.entry(entryOf.Public, "willExpand(CollapseExpandEvent)");

        if (fnADT.isTracing(classOf.Detail)) {
            ((PBasedTree) targetNavTree.getModel()).dumpModel("Target Navigator view topology before expansion:");
        }

        Object target = e.getTarget();

        // save off where we are at, then call TopologyHelper
        // The following is a hack (sort of): the collapse/expand event
        // returns a TreePath - we are NOT going to use this til we return
        // from our asychronous topology request - at that we would like to
        // expand the adapter's tree at the topology location that we've
        // just topology-expanded, so save off this TreePath here so that when
        // topologyUpdateComplete() is notified, we can attempt to go back
        // and expand the node in question.
        treeBeingExpanded = (TreeAdapter) e.getAdapter();
        // Reset first so that a target that is not a TreePath leaves no stale path for
        // topologyUpdateComplete to re-expand.
        treePathBeingExpanded = null;
        if (target instanceof TreePath) {
            treePathBeingExpanded = (TreePath) target;
            Object node = treePathBeingExpanded.getLastPathComponent();
            if (node instanceof PBased) {
                PBased parent = (PBased) node;

                // kick off topology expansion
                e.getAdapter();
                // Only PBased nodes are expanded; any other last component starts no request.
                targetTopologyHelper.expandNode(parent);
            }
        }
        fnADT.exit();
    }

    /**
     * Used only for detail tracing of the model after expansion.
     */
    public void hasExpanded(CollapseExpandEvent e) {
        Function fnADT = traceUnit.entry(entryOf.Public, "hasExpanded(CollapseExpandEvent)");

        if (fnADT.isTracing(classOf.Detail)) {
            ((PBasedTree) targetNavTree.getModel()).dumpModel("Target Navigator view topology after expansion:");
        }
        fnADT.exit();
    }

    /**
     * The target is the path of a "more" node. Its parent is the node to expand again, and that
     * parent's path is saved for re-expansion.
     */
    public void moreSelected(CollapseExpandEvent e) {
        Function fnADT = traceUnit.entry(entryOf.Public, "moreSelected(CollapseExpandEvent)");

        // The event target must be a TreePath here; no instanceof check guards the cast.
        TreePath moreNodePath = (TreePath) e.getTarget();
        TreePath lastNodePath = moreNodePath.getParentPath();

        final Object lastPathObj = lastNodePath.getLastPathComponent();
        if (lastPathObj instanceof PBased) {
            final CollapseExpandEvent copiedEvent = e;
            treeBeingExpanded = (TreeAdapter) e.getAdapter();
            treePathBeingExpanded = lastNodePath;

            // The expansion is posted to the event queue rather than run inside the event
            // callback.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // kick off topology expansion
                    targetTopologyHelper.expandNode((PBased) lastPathObj);
                }
            });

        }
        fnADT.exit();
    }

    /**
     * A page node's parent is re-expanded using paging values read from the clicked node. The work
     * runs later on the event queue, and the saved path is the parent's, as in moreSelected.
     */
    public void pageSelected(CollapseExpandEvent e) {
        Function fnADT = traceUnit.entry(entryOf.Public, "pageSelected(CollapseExpandEvent)");

        TreePath morePageNodePath = (TreePath) e.getTarget();
        TreePath lastNodePath = morePageNodePath.getParentPath();

        final Object lastPathObj = lastNodePath.getLastPathComponent();
        if (lastPathObj instanceof PBased) {
            TreePath pageNodePath = (TreePath) e.getTarget();
            TreePath nodePath = pageNodePath.getParentPath();
            treeBeingExpanded = (TreeAdapter) e.getAdapter();
            treePathBeingExpanded = lastNodePath;
            final Object clickedObject = pageNodePath.getLastPathComponent();

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (clickedObject instanceof PBased) {
                        PBased pageObj = (PBased) clickedObject;

                        // Nothing happens when the paging property is null. The page size must be
                        // an Integer, or the runnable returns without setting paging or expanding.
                        Object pointValue = pageObj.getProperty("-2107");
                        if (pointValue != null) {
                            Object pageSizeValue = pageObj
                                    .getProperty("-2106");
                            int pageSize = 0;
                            if (pageSizeValue instanceof Integer) {
                                pageSize = ((Integer) pageSizeValue).intValue();
                            } else {
                                //error - this must be non-null and integer
                                return;
                            }

                            // String concatenation turns any value into an id; for example, an
                            // Integer 42 becomes "42".
                            String nodeID = "" + pointValue;

                            // set new paging cxt params                                 
                            setPagingControls(nodeID, pageSize);

                            // kick off topology expansion
                            targetTopologyHelper.expandNode((PBased) lastPathObj);
                        }
                    }
                }
            });

        }
        fnADT.exit();
    }

    /* ****************************************
     *  Implementation of PartialTopologyRequestor
     **************************************** */
    public void topologyRequestComplete(PBasedTree topologySubTree)
    {
    }

    /**
     * Node references need no bookkeeping in this handler.
     */
    public void addNodeReference(PBased ref) {
    }

    public void removeNodeReference(PBased ref) {
    }

    /**
     * Busy is set before each helper request and cleared either in topologyRequestFailed or at the
     * end of topologyUpdateComplete.
     */
    public void preTopologyRequest(PBasedRequest req) {
        UIFeedbackMgr.setForegroundBusy(cPanel, true, true, false);
    }

    public void topologyRequestFailed(Exception ex, boolean bUserCanceled) {
        UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
    }
    
    /**
     * Runs after a partial topology expansion requested from willExpand, moreSelected or
     * pageSelected; it relies on treeBeingExpanded and treePathBeingExpanded having been set by
     * the method that started the expansion.
     */
    public void topologyUpdateComplete(PBasedTree response) {
        // The listener is taken off while the model is replaced and the saved path expanded, so
        // the expansion done here is not reported back to willExpand as a new request; it is added
        // again at the end.
        Function fnADT = traceUnit.entry(entryOf.Public, "topologyUpdateComplete(PBasedTree)");

        // remove listener for the time being - will reinstate after model is set
        treeBeingExpanded.removeCollapseExpandEventListener(this);

        // reset model for TreeAdapter, but don't clear
        PBasedGraph graph = targetTopologyHelper.getGraph();
        treeBeingExpanded.setModel(graph, true);

        // ok, now set the tree expanded where it was left
        Object[] pathNodes = null;
        if (treePathBeingExpanded != null) {

            // in adapter's tree, fetch nodes for the path that was saved off
            // before the topology expansion was requested.
            PBasedTree tree = (PBasedTree) treeBeingExpanded.getModel();
            // Example: a saved path root, A, B is looked up one component at a time. If B is not
            // in the new model, pathNodes becomes null and the tree stays collapsed at its new
            // root state.
            int size = treePathBeingExpanded.getPathCount();
            pathNodes = new Object[size];

            // Each component of the saved path is looked up again in the new model because the
            // graph was rebuilt; if a component is not found, no path is re-expanded.
            for (int i = 0; i < size; i++) {
                Object pathObj = treePathBeingExpanded.getPathComponent(i);
                Object node = tree.getNode(pathObj);

                if (node != null) {
                    pathNodes[i] = node;
                } else {
                    pathNodes = null;
                    break;
                }
            }
        }

        // Now, we've set the newly expanded model with a clean tree.
        // And we have an array of PBased's representing a path through the
        // tree that was expanded by requesting an update of the model (topology
        // expansion).
        // So now, we expand through these new nodes and effect the model
        // appropriately - we now have the new tree href's showing in the display.
        if (pathNodes != null) {
            // Expanding a path built from the new model's own nodes opens the tree where the user
            // left it.
            JTree displayTree = (JTree) treeBeingExpanded.getComponent();
            displayTree.expandPath(new TreePath(pathNodes));
        }

        ((CollapseExpandEventNotifier) treeBeingExpanded).addCollapseExpandEventListener(this);

        // Ends the busy state that preTopologyRequest set.
        UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
        fnADT.exit();
    }

    /**
     * Looks the node up in the helper's current graph.
     */
    public PBased getNodeReference(PBased node) {
        return (PBased) targetTopologyHelper.getGraph().getNode(node);
    }

    /**
     * Looks the node up in the helper by its text href.
     */
    public PBased getNodeReference(String textNodeHref) {
        return targetTopologyHelper.getNodeReference(textNodeHref);
    }

    /**
     * NavigatorViewElement Type
     */
    private class NavigatorViewElement {

        /**
         * Id and name of one assigned view, used both for display and to look up its description.
         */
        String viewId;
        String viewName;

        NavigatorViewElement(String id, String name) {
            viewId = id;
            viewName = name;
        }

        /**
         * The combo box shows this text, so each entry is labelled with the view name.
         */
        public String toString() {
            return viewName;
        }

        /**
         * This overload takes a NavigatorViewElement, not an Object, and matches only when both id
         * and name are equal. The other element's id must be non-null.
         */
        public boolean equals(NavigatorViewElement view) {
            boolean isEqual = false;

            if (view != null && view.viewId.equals(viewId) && view.viewName.equals(viewName)) {
                isEqual = true;
            }

            return isEqual;
        }
    }

    /**
     * Reloads the tree when the user picks another view in the combo box.
     */
    private class NavigatorViewListener implements ItemListener {
        public void itemStateChanged(ItemEvent event) {
            Function fnADT = navigatorViewListenerUnit.entry(entryOf.Public, "NavigatorViewListener.itemStateChanged(ItemEvent)");

            // Only the SELECTED event is acted on, so the DESELECTED event for the previous entry
            // does not trigger a second load.
            if (event.getStateChange() == ItemEvent.SELECTED) {
                JComboBox viewBox = (JComboBox) event.getSource();
                final TreeAdapter treeToPopulate = targetNavTree; 

                // The description comes from the assigned view list, so the tree loads from the
                // same view object getViewDescription returns.
                final PBased itemDescription = getViewDescription((NavigatorViewElement) viewBox.getItemAt(viewBox.getSelectedIndex()));

                if (fnADT.isTracing(classOf.Detail)) {
                    fnADT.print("New Navigator view selected: ID<" + (String) itemDescription.getProperty("-1020") + ">, " + "NAME<" + (String) itemDescription.getProperty("-1022") + ">");
                }

                // The reload is posted to the event queue, after the combo finishes its own event
                // handling.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        NavigatorViewElement newView = new NavigatorViewElement((String)itemDescription.getProperty("-1020"), (String)itemDescription.getProperty("-1022")); 
                        targetNavTree.clearSelection();
                        clearWorkspaceList();

                        populateNavigatorView(itemDescription, treeToPopulate); // ...pass a PBased description to the TopologyHelper
                    }
                });
            }
            fnADT.exit();
        }
        
    }

    /**
     * Only a DefaultListModel is emptied; any other ListModel that loadTargetList installed stays
     * shown.
     */
    private void clearWorkspaceList() {
        if (targetList.getModel() instanceof DefaultListModel) {
            ((DefaultListModel) targetList.getModel()).removeAllElements();
        }
    }

    /* **************
     Cleanup 
      ************* */
    public void cleanup() {
        // Listeners are removed before targetTree, targetList and the radio buttons are set to
        // null, since removal needs those references. The adapters are cleaned up before their
        // fields are cleared.
        Function fnADT = traceUnit.entry(entryOf.Public, "cleanup()");

        super.cleanup();
        if (workplace != null) {
            workplace.destroyInformationPanel(infoPanel);
        }
        if (panelTools != null) {
            panelTools.cleanup();
            panelTools = null;
        }
        if (targetNavTree != null) {
            targetNavTree.cleanup();
            targetNavTree = null;
        }

        if (targetTreeListener != null) {
            targetTree.removeTreeSelectionListener(targetTreeListener);
            targetTreeListener = null;
        }
        if (targetListListener != null) {
            targetList.removeListSelectionListener(targetListListener);
            targetListListener = null;
        }
        if (modeListener != null) {
            absoluteMode.removeActionListener(modeListener);
            relativeMode.removeActionListener(modeListener);
            modeListener = null;
        }
        bundle = null;
        imageBundle = null;
        msgBundle = null;
        cPanel = null;
        wsnavigator = null;
        slide = null;
        wizard = null;
        slide = null;
        workplace = null;
        source = null;
        target = null;
        link = null;
        targetTree = null;
        targetList = null;
        absoluteMode = null;
        relativeMode = null;
        panelData = null;
        node = null;
        view = null;
        mode = null;
        infoPanel = null;
        fnADT.exit();
    }

    /******************
     *	STATIC METHODS 
     *****************/

    private static void getNavigatorViewTopology(PBased datumToExpand, OperationObserver callback) {
        // Builds a TOPOLOGY request for the view's id and the address held in the view's
        // properties, adds constraints, and runs it with the given observer.
        Function fnADT = traceUnit.entry(entryOf.Private, "getNavigatorViewTopology(PBased,OperationObserver)");

        PBasedRequest topologyRefreshRequest = null;

        try {
            PropertySet constraints;
            String serverURL, viewID, requestTypeDescriptor, viewNodeId;

            viewID = (String)datumToExpand.getProperty("-1020");

            requestTypeDescriptor = "TOPOLOGY";

            // get server url
            serverURL = (String)datumToExpand.getProperty("-5003");

            // create a topology request through the factory
            topologyRefreshRequest = RequestFactory.makeRequest(requestTypeDescriptor, 0, serverURL, viewID);

            // create constraint filter
            constraints = new PropertySet();

            // These constraint keys and values are sent unchanged to the request; the depth value
            // matches the one populateNavigatorView later gives the helper.
            constraints.putProperty("-1049", 2);

            // set initial depth expansion factor
            constraints.putProperty("-2009", new Integer(1));

            // check if our view def has a start node defined - load it as the initial expansion point if so
            PBased viewDef = Navigator.locateNavigatorViewDef(viewID);

            // When the navigator's definition of this view names a start node, the request is
            // limited to that node as its first expansion point.
            if (viewDef != null) {
                viewNodeId = (String)viewDef
                        .getProperty("-5004");
                if (viewNodeId != null) {
                    constraints.putProperty("NODE", viewNodeId); // set initial expansion point

                    constraints.putProperty("-1055", true);

                    if (fnADT.isTracing(classOf.Detail)) {
                        fnADT
                                .print("Link Target Selector topology restore request constrained "
                                        + "by Users\' Assigned Overview: " + viewNodeId);
                    }
                }
            }
            // set constraints
            topologyRefreshRequest.putConstraints(constraints);

            // The observer's callbacks mark the panel not busy again, so the busy state set in
            // populateNavigatorView is cleared when this request ends; if makeRequest or
            // putConstraints throws, the observer is told the operation failed.
            topologyRefreshRequest.execute(callback, 1);
        } catch (Exception ex) {
            // The observer receives null. The observer built in populateNavigatorView ignores its
            // argument and only clears the busy state.
            if (fnADT.isTracing(classOf.Error)) {
                fnADT
                        .print("EXCEPTION: Link Target Selector topology restore request unsuccessful: "
                                + ex.toString());
                if (topologyRefreshRequest != null) {
                    fnADT.print("EXCEPTION: Request Definition: " + topologyRefreshRequest.toString());
                }
            }
            callback.operationFailed(null);
        }
        fnADT.exit();
    }

    static {
        // trace units
        traceUnit = new Unit("LinkTargetSelectorPanelHandler", "candle.fw.pres.dialogs", "1.16");
        // A separate trace unit lets the combo listener be traced apart from the handler.
        navigatorViewListenerUnit = new Unit("LinkTargetSelectorPanelHandler.NavigatorViewListener", "candle.fw.pres.dialogs", "1.16");
        IBMCopyright = FW_Globals.IBMCopyright;
    }
}
