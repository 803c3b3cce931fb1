/*
 * Drives a dialog panel that edits which navigator views are assigned to a user or group, shown as
 * an assigned list, an available list and a tree preview of the selected view's topology. setData
 * fills the lists from the panel data pool and from a synchronous topology request. A list
 * selection calls setTree, which fetches that view's tree on a worker thread and installs it on
 * the Swing thread. Later branch expansions go through a PartialTopologyHelper, which calls back
 * preTopologyRequest and topologyUpdateComplete. On deactivation getData writes the user's own
 * views back to the pool, and setDataValidity asks for confirmation when none remain.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.PartialTopologyHelper;
import candle.fw.pres.PartialTopologyRequestor;
import candle.fw.pres.ResImage;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.pres.adapters.TreeCellRendererAdapter;
import candle.fw.pres.adapters.TreeModelAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Acts as the panel's handler, as the listener for its four buttons, both lists and the preview
 * tree, and as the requestor that receives the topology helper's callbacks.
 */
public class NavigatorViewsPanelHandler extends CPanelBaseHandler
                                   implements KfwIds, ActionListener, ListSelectionListener,
                                              TreeSelectionListener, PartialTopologyRequestor,
                                              TreeExpansionListener,
                                              UserPanelHandler{
   // Tracing support
   private static Unit unit = new Unit("NavigatorViewsPanelHandler","candle.fw.pres.dialogs","1.24");

   public static final String IBMCopyright = FW_Globals.IBMCopyright;
   /**
    * Message texts for the status line, the empty-tree placeholder and the validation prompts; the
    * other texts come from bundle.
    */
   private static final ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
   /**
    * List entry for one view: its own copy of the view's property set plus two flags. A view may
    * be a user view, a group-contributed view, or both; setData sets the flags, and the rest of
    * the handler reads them to decide what may be moved, removed or saved.
    */
   private class NavigatorViewObject extends PropertySet {
      private PropertySet theSet;
      /**
       * New entries count as user-only until setData marks group contributions.
       */
      private boolean isUserView = true;
      private boolean isGroupView = false;
      
      NavigatorViewObject(PropertySet theSet) {
         // Copies the given set, so edits to this entry, such as the "-5004" value written on tree
         // selection, do not reach the caller's set.
         this.theSet = new PropertySet(theSet);
      }
      
      /**
       * Used when entries move between lists or are reordered; it copies the property set and both
       * flags, so the new entry shares no set with the old one.
       */
      NavigatorViewObject(NavigatorViewObject navViewObj) {
         this(navViewObj.theSet());
         isUserView = navViewObj.isUserView();
         isGroupView = navViewObj.isGroupView();
      }

      /**
       * Two entries are equal when the "-1020" values of their sets are equal, so
       * DefaultListModel.contains and indexOf find a view by that value rather than by identity.
       * This entry's set must hold a "-1020" value.
       */
      public boolean equals(Object obj) {
         if (obj == this) return true;
         if (obj instanceof NavigatorViewObject) {
            NavigatorViewObject navViewObj = (NavigatorViewObject)obj;
            Object thisId = this.theSet.getProperty("-1020");
            Object navId  = navViewObj.theSet().getProperty("-1020");
            return thisId.equals(navId);
         }
         return false;
      }
   
      /**
       * The lists display this text, which is the view's name attribute.
       */
      public String toString() {
         return NamedAttributeHelper.getNAME(theSet);
      }
   
      public PropertySet theSet() {
         return this.theSet;
      }
   
      public void setIsUserView(boolean userView) {
         this.isUserView = userView;
      }
   
      public boolean isUserView() {
         return this.isUserView;
      }
   
      public void setIsGroupView(boolean groupView) {
         this.isGroupView = groupView;
      }
   
      public boolean isGroupView() {
         return this.isGroupView;
      }
   }
   
   /**
    * Component names looked up in the built panel by afterPanelBuilt.
    */
   public static final String ASSIGNED_LIST        = "ASSIGNED_VIEWS";
   public static final String AVAIL_LIST           = "AVAILABLE_VIEWS";
   public static final String ASSIGNED_OVRVW       = "ASSIGNED_OVERVIEW";

   CPanel cPanel;
   JList assignedViews,availableViews;
   JPanel assignedOverviewPanel;
   TreeAdapter assignedOverview;
   PBasedTree treeAO;
   JButton upButton, downButton, addButton, removeButton;
   JScrollPane assignedScroller, availableScroller, assignedOverviewScroller;
   DefaultListModel assignedModel,availableModel;
   /**
    * Paths that were expanded in the preview before a partial topology request;
    * topologyUpdateComplete restores and then clears them.
    */
   Array alreadyExpanded = null;
   /**
    * Tree now shown in the preview; after each partial update it is replaced by the helper's
    * graph.
    */
   PBasedTree currentTree = null;
   /**
    * View set whose tree is displayed; selectCurrentOverview reads its "-5004" value to find the
    * node to select.
    */
   PropertySet currentSet = null;
   /**
    * Set passed to the most recent setTree call; a result whose set is not this same object is
    * discarded as stale.
    */
   PropertySet pendingSet = null;
   /**
    * expandingBranch is true from setTree's initial branch expansion until topologyUpdateComplete
    * handles it. panelActive gates status updates. editAllowed comes from the pool's "-1036" value
    * and gates the buttons and tree selection.
    */
   boolean expandingBranch = false, panelActive = false, editAllowed = false;
   /**
    * Preview node last chosen for the selected view; panelActivated uses it to rebuild the status
    * text.
    */
   PBased lastSelectedNode = null;
   /**
    * Index of the last single selection in the assigned list, used to reselect a neighbouring
    * entry after removal.
    */
   int lastSelectedIndex = 0;

   TreeCellRendererAdapter renderer = null;
   PartialTopologyHelper topologyHelper = null;

   /** Reference to the queriable data pool for a TPerspective. */
   PBasedPanelDataPool thePool;
   /**
    * Lets the anonymous Thread and Runnables in setTree pass this handler, because inside them
    * this refers to the inner object.
    */
   final NavigatorViewsPanelHandler me = this;
   /**
    * True when the pool supplied at least one group-contributed view; setDataValidity then accepts
    * an empty user list.
    */
   boolean haveViewsFromGroup = false;
   /**
    * Written by treeExpanded and read by topologyUpdateComplete. It stays null until the first
    * expansion.
    */
   Object lastExpandedObj = null;

   private static final candle.kjr.resource.Bundle bundle = KfwBundle.getBundle();
   /**
    * Icon and tooltip used by NavigatorViewObjectRenderer for group-contributed views.
    */
   private static final ImageIcon groupIcon = new ImageIcon(KfwImageBundle.getBundle().getImage("USERGROUP_SMALL"));
   private static final ImageIcon blankIcon = new ImageIcon(KfwImageBundle.getBundle().getImage("BLANK"));
   private static final String textGroupContribution = bundle.getString("CONTRIBUTED_BY_GROUP");

   /**
    * Only adds tracing around the base class behaviour.
    */
   public void beforePanelBuilt(CPanelDialog panel) {
      Function func = unit.entry(entryOf.Public, "beforePanelBuilt(CPanelDialog)");
      super.beforePanelBuilt(panel);
      func.exit();
   }

   /** Set buttons to disabled and set models.
     * At creation, no available or active views are selected.
     */
   public void afterPanelBuilt() {
      // Wires up the named components of the built panel. The preview tree starts on a placeholder
      // tree made from the TREE_MODEL_UNAVAILABLE text, and showTreeUnavailable restores it after
      // failures. Both lists get fresh empty models for setData to fill.
      Function func = unit.entry(entryOf.Public, "afterPanelBuilt");
      super.afterPanelBuilt();
      cPanel = tPanel();
      // A width of 240 with zero height fixes both scrollers' minimum and preferred width and
      // leaves the height to the layout.
      Dimension scrollSize = new Dimension(240,0);

      assignedViews = (JList)cPanel.getComponent(ASSIGNED_LIST);
      // Only the assigned list uses the custom renderer, since only that list holds
      // group-contributed views.
      assignedViews.setCellRenderer(new NavigatorViewObjectRenderer());
      availableViews = (JList)cPanel.getComponent(AVAIL_LIST);
      assignedScroller = (JScrollPane)cPanel.getComponent("ASSIGNED_SCROLLER");
      availableScroller = (JScrollPane)cPanel.getComponent("AVAIL_SCROLLER");
      
      assignedOverviewPanel = (JPanel)cPanel.getComponent("ASSIGNEDOVR_PANE");
      renderer = new TreeCellRendererAdapter();
      treeAO = PBasedTree.createDummyTree(msgBundle.getString("TREE_MODEL_UNAVAILABLE"),"GRAPH");
      assignedOverview = new TreeAdapter();
      assignedOverview.registerComponentListeners();
      assignedOverview.setRenderer(renderer);
      assignedOverview.setModel(treeAO);
      assignedOverview.setPopupEnabled(false);
      ((JTree)assignedOverview.getComponent()).getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      ((JTree)assignedOverview.getComponent()).setRootVisible(true);
      ((JTree)assignedOverview.getComponent()).addTreeSelectionListener(this);
      ((JTree)assignedOverview.getComponent()).addTreeExpansionListener(this);
      // The tree's layout component, not the JTree itself, goes into the scroll pane.
      assignedOverviewPanel.add(new JScrollPane((JPanel)assignedOverview.getLayoutComponent()));

      addButton  = (JButton)cPanel.getComponent("ADD_BUTTON");
      removeButton = (JButton)cPanel.getComponent("REMOVE_BUTTON");
      upButton   = (JButton)cPanel.getComponent("MOVE_UP_BUTTON");
      downButton = (JButton)cPanel.getComponent("MOVE_DOWN_BUTTON");

      assignedScroller.setMinimumSize(scrollSize);
      assignedScroller.setPreferredSize(scrollSize);
      assignedScroller.setVerticalScrollBarPolicy(assignedScroller.VERTICAL_SCROLLBAR_AS_NEEDED);
      assignedScroller.setHorizontalScrollBarPolicy(assignedScroller.HORIZONTAL_SCROLLBAR_AS_NEEDED);

      availableScroller.setMinimumSize(scrollSize);
      availableScroller.setPreferredSize(scrollSize);
      availableScroller.setVerticalScrollBarPolicy(availableScroller.VERTICAL_SCROLLBAR_AS_NEEDED);
      availableScroller.setHorizontalScrollBarPolicy(availableScroller.HORIZONTAL_SCROLLBAR_AS_NEEDED);

      assignedModel = new DefaultListModel();
      assignedViews.setModel(assignedModel);
      assignedViews.addListSelectionListener(this);

      availableModel = new DefaultListModel();
      availableViews.setModel(availableModel);
      availableViews.addListSelectionListener(this);

      addButton.addActionListener(this);
      removeButton.addActionListener(this);
      upButton.addActionListener(this);
      downButton.addActionListener(this);

      // The buttons stay disabled until a list selection triggers setListButtons.
      addButton.setEnabled(false);
      removeButton.setEnabled(false);
      upButton.setEnabled(false);
      downButton.setEnabled(false);
      func.exit();
   }

   /**
    * Marks the panel active so setStatus posts text, restores the status for the current
    * selection, and clears the "-1057" value that setDataValidity set. Requires setData to have
    * supplied thePool.
    */
   public void panelActivated() {
      panelActive = true;
      int selectedIndex = assignedViews.getSelectedIndex();
      if (selectedIndex >= 0 && lastSelectedNode != null) {
         PropertySet theSet = ((NavigatorViewObject)assignedModel.elementAt(selectedIndex)).theSet();
         setStatus(NamedAttributeHelper.getNAME(lastSelectedNode),NamedAttributeHelper.getNAME(theSet));
      }
      thePool.removeProperty("-1057");
   }

   /**
    * Writes the assigned list back to the pool, then runs validation when "-1057" is absent or
    * true; when it currently holds false the check is skipped.
    */
   public void panelDeactivated() {
      getData();
      Boolean value = (Boolean)thePool.getCurrentValue("-1057");
      if (value == null) {
         setDataValidity();
      } else if (value.booleanValue()) {
         setDataValidity();
      }
   }


   /**
    * Ignores anything but a PBasedPanelDataPool, and rebuilds both lists from scratch on each
    * call.
    */
   public void setData(Object data) {
      Function func = unit.entry(entryOf.Public, "setData(Object)");
      if (data instanceof PBasedPanelDataPool) {
         thePool = (PBasedPanelDataPool)data;
         super.setData(data);
         assignedModel.clear(); availableModel.clear();
         // Requires the pool to hold "-1036" as a Boolean.
         editAllowed = ((Boolean)thePool.getInitialValue("-1036")).booleanValue();
         // With editing off, the preview tree reports no selections to this handler, so a view's
         // chosen node cannot change.
         if (!editAllowed) ((JTree)assignedOverview.getComponent()).removeTreeSelectionListener(this);
         // User views from "-12107" go in first, each marked user-only. The list listener is
         // detached so that filling the model fires no setTree calls.
         Array list = (Array)thePool.getInitialValue("-12107");
         if (list != null ){
            assignedViews.removeListSelectionListener(this);
            for (Enumeration e=list.elements();e.hasMoreElements();){
               NavigatorViewObject navViewObj = new NavigatorViewObject((PropertySet)e.nextElement());
               navViewObj.setIsUserView(true);
               assignedModel.addElement(navViewObj);
            }
            assignedViews.addListSelectionListener(this);
         }
         // Group views from "-12107a" are merged. One that is already present by "-1020" value
         // also gets the group flag; otherwise it is appended as group-only. Example: user views
         // A,B and group views B,C give A(user), B(user+group), C(group).
         list = (Array)thePool.getInitialValue("-12107a");
         haveViewsFromGroup = list != null && !list.isEmpty();
         if (list != null ){
            assignedViews.removeListSelectionListener(this);
            for (Enumeration e=list.elements();e.hasMoreElements();){
               NavigatorViewObject navViewObj = new NavigatorViewObject((PropertySet)e.nextElement());
               if (assignedModel.contains(navViewObj)) {
                  ((NavigatorViewObject)assignedModel.elementAt(assignedModel.indexOf(navViewObj))).setIsGroupView(true);
               } else {
                  navViewObj.setIsUserView(false);
                  navViewObj.setIsGroupView(true);
                  assignedModel.addElement(navViewObj);
               }
            }
            assignedViews.addListSelectionListener(this);
         }
         Sequence response = null;
         PBasedRequest request = null;
         // The available-view request runs synchronously on the calling thread while the busy
         // state is shown. A failure is only traced and leaves the available list empty.
         UIFeedbackMgr.setForegroundBusy(cPanel,true,true,false);
         try {
            request = RequestFactory.makeRequest("TOPOLOGY",0,"-1023","");
            request.putConstraint("-5003","STATEFUL");
            request.execute();
            response = (Sequence)request.getResult();
         } catch (Exception e) {
            if (func.isTracing(classOf.Error))  {
               func.print("EXCEPTION: Navigator view description request unsuccessful: "  + e.toString());
               func.print("EXCEPTION: Request Definition: "+ request);
            }
         }
         UIFeedbackMgr.setForegroundBusy(cPanel,false,true,false);
         if (response != null) {
            for (Enumeration e=response.elements();e.hasMoreElements();){
               NavigatorViewObject navViewObj = new NavigatorViewObject((PropertySet)e.nextElement());
               // The available list gets every view in the response that is not already assigned,
               // matched by "-1020".
               if (!assignedModel.contains(navViewObj)) availableModel.addElement(navViewObj);
            }
         }
         // With the listener attached again, selecting the first entry fires valueChanged, which
         // loads its tree preview.
         if(assignedModel.size() > 0) assignedViews.setSelectedIndex(0);
      }
      func.exit();
   }

   /**
    * Saves only entries flagged as user views, each as a fresh copy of its set, in list order;
    * group-only views are left out. With A(user), B(user+group), C(group) the pool gets [A, B].
    * Nothing is written before setData supplies the pool.
    */
   public void getData() {
      Function func = unit.entry(entryOf.Public, "getData");
      super.getData();
      if (thePool != null) {
         Array navViewsArray = new Array();
         for (Enumeration e=assignedModel.elements();e.hasMoreElements();) {
            NavigatorViewObject navViewObj = (NavigatorViewObject)e.nextElement();
            if (navViewObj.isUserView()) navViewsArray.add(new PropertySet(navViewObj.theSet()));
         }
         thePool.setCurrentValue("-12107", navViewsArray);
      }
      func.exit();
   }

   /*********************************************************/
   /***    Event processing
    /********************************************************/

   private void setListButtons() {
      // Computes each button from the current selections and editAllowed. Remove needs an assigned
      // selection with no group-contributed view, and add needs an available selection. Up and
      // down need exactly one assigned selection that is a user view and not already at the top or
      // bottom. With 3 entries and index 2 selected, up is enabled and down is not.
      Function func = unit.entry(entryOf.Public, "setListButtons()");

      boolean rem = ! assignedViews.isSelectionEmpty() && allowRemoval();
      boolean add = ! availableViews.isSelectionEmpty();
      boolean up  = false, down = false;
      int [] selected = assignedViews.getSelectedIndices();
      if (selected.length == 1) {
         Object theObject = assignedViews.getSelectedValue();
         int size = assignedModel.size();
         up   = (selected[0] != 0) && ((NavigatorViewObject)theObject).isUserView();
         down = (selected[0] != size -1) && ((NavigatorViewObject)theObject).isUserView();
      }
      removeButton.setEnabled(editAllowed & rem);
      addButton.setEnabled(editAllowed & add);
      upButton.setEnabled(editAllowed & up);
      downButton.setEnabled(editAllowed & down);
      func.exit();
   }

   /**
    * Moves the selected entries of fromList to the end of toList as copies, keeping their order.
    * Listeners are detached so the model changes fire no selection events mid-move.
    */
   private void transferFromList(JList fromList, JList toList) {
      Function func = unit.entry(entryOf.Public,"moveToAssigned()");
      int [] selected = fromList.getSelectedIndices();
      DefaultListModel fromModel = (DefaultListModel)fromList.getModel();
      DefaultListModel toModel   = (DefaultListModel)toList.getModel();
      fromList.removeListSelectionListener(this);
      toList.removeListSelectionListener(this);
      for (int i=0;i<selected.length; i++) {
         Object theObject = fromModel.elementAt(selected[i]);
         // Entries coming from the available list keep the default user flag, so getData saves
         // them.
         toModel.addElement(new NavigatorViewObject((NavigatorViewObject)theObject));
      }
      // Removal runs from the highest index down so the earlier indices stay valid; with selection
      // [1,3], index 3 goes first, then 1.
      for (int i=selected.length-1;i>=0;i--) fromModel.removeElementAt(selected[i]);
      fromList.addListSelectionListener(this);
      toList.addListSelectionListener(this);
      setListButtons();
      func.exit();
   }

   /**
    * Swaps the selected entry with its neighbour at selectedIndex+offset by building a permutation
    * and a new model. Both indices must be in range, which setListButtons ensures by disabling up
    * at the top and down at the bottom. Example: with four entries, index 1 selected and offset
    * +1, positions become [0,2,1,3], so entries 1 and 2 swap and index 2 is selected.
    */
   private void moveSelected(int offset) {
      Function func = unit.entry(entryOf.Public,"moveSelected(int)");
      int selectedIndex = assignedViews.getSelectedIndex();
      int [] newPositions = new int[assignedModel.size()];
      for (int i=0; i<newPositions.length; i++) newPositions[i] = i;
      newPositions[selectedIndex] = selectedIndex+offset;
      newPositions[selectedIndex+offset] = selectedIndex;
      DefaultListModel newModel = new DefaultListModel();
      for (int i=0; i<newPositions.length; i++){
         newModel.addElement(new NavigatorViewObject((NavigatorViewObject)assignedModel.elementAt(newPositions[i])));
      }
      assignedModel.clear();
      assignedModel = newModel;
      // Installing a new model clears the selection. The following setSelectedIndex then fires
      // valueChanged, which reloads the preview and recomputes the buttons.
      assignedViews.setModel(assignedModel);
      assignedViews.setSelectedIndex(selectedIndex+offset);
      assignedViews.ensureIndexIsVisible(selectedIndex+offset);
      func.exit();
   }

   /**
    * The pressed button is disabled first; the setListButtons calls and selection events that
    * follow the list change enable it again where it still applies.
    */
   public void actionPerformed(ActionEvent e) {
      Function func = unit.entry(entryOf.Public,"actionmPerformed(ActionEvent)");
      JButton source = (JButton)e.getSource();
      source.setEnabled(false);
      if (source == addButton) {
         transferFromList(availableViews,assignedViews);
      } else if (source == removeButton) {
         transferFromList(assignedViews,availableViews);
         // After a removal, the previously selected index moves back by one and is clamped at
         // zero, then reselected so the preview follows a neighbouring entry. Example: removing
         // the entry at index 2 selects index 1.
         if (lastSelectedIndex > 0) lastSelectedIndex--;
         if (lastSelectedIndex > assignedModel.size()) lastSelectedIndex = assignedModel.size()-1;
         if (lastSelectedIndex < 0) lastSelectedIndex = 0;
         assignedViews.setSelectedIndex(lastSelectedIndex);
      } else if (source == upButton) {
         moveSelected(-1);
      } else if (source == downButton) {
         moveSelected(1);
      } else {
         func.exit();
         return;
      }
      func.exit();
   }

   /**
    * Handles node selection in the preview. The chosen node's "-1020" value is stored as "-5004"
    * in the selected assigned view's own set, which getData later copies to the pool, and the
    * status line and lastSelectedNode are updated to match.
    */
   public void valueChanged(TreeSelectionEvent e){
      Function func = unit.entry(entryOf.Public,"valueChanged(TreeSelectionEvent)");
      TreePath path = e.getPath();
      Object obj;

      if (path != null) {
         // Lets the renderer mark the chosen path.
         if (renderer != null) renderer.setActivePath(path);
         obj = path.getLastPathComponent();
         if (obj != null && obj instanceof PBased) {
            PBased pbNode = (PBased)obj;
            int selectedIndex = assignedViews.getSelectedIndex();
            if (selectedIndex >= 0) {
               PropertySet theSet = ((NavigatorViewObject)assignedModel.elementAt(selectedIndex)).theSet();
               theSet.putProperty("-5004", (String)pbNode.getProperty("-1020"));
               setStatus(NamedAttributeHelper.getNAME(pbNode),NamedAttributeHelper.getNAME(theSet));
               lastSelectedNode = pbNode;
            }
            ((JTree)assignedOverview.getComponent()).revalidate();
            ((JTree)assignedOverview.getComponent()).repaint();
         }
      }
      func.exit();
   }

   /**
    * Reacts to selection in either list. Only a single selection in the assigned list loads a
    * preview, from a copy of the view's set so the worker thread has its own object. The tree is
    * disabled for group-only views so their node cannot be changed. The buttons are recomputed on
    * every change.
    */
   public void valueChanged(ListSelectionEvent e){
      Function func = unit.entry(entryOf.Public,"valueChanged(ListSelectionEvent)");
      if (e.getSource() == assignedViews) {
         int [] selected = assignedViews.getSelectedIndices();
         if (selected.length == 1) {
            lastSelectedIndex = selected[0];
            NavigatorViewObject navViewObj = (NavigatorViewObject)assignedModel.elementAt(selected[0]);
            setTree(new PropertySet(navViewObj.theSet()));
            ((JTree)assignedOverview.getComponent()).setEnabled(navViewObj.isUserView());
         }
      }
      setListButtons();
      func.exit();
   }

   /**
    * Starts an asynchronous preview load. pendingSet records the newest request. A worker thread
    * runs a TOPOLOGY request named by the set's "-1020" value, with the type taken from "-5003" or
    * STATEFUL by default, and hands the result to the Swing thread. If another view was picked
    * meanwhile, the older result fails the identity check and only clears the busy state.
    */
   private void setTree(PropertySet aSet) {
      Function func = unit.entry(entryOf.Public,"setTree(PropertySet)");
      final PropertySet theSet = aSet;
      pendingSet = theSet;
      setStatus((String)theSet.getProperty("-5004"),NamedAttributeHelper.getNAME(theSet));
      UIFeedbackMgr.setForegroundBusy(cPanel,true,true,false);
      new Thread() {
         public void run() {
            Function func = unit.entry(entryOf.Public,"getTopologyThread.run");
            final String theName = (String)theSet.getProperty("-1020");
            final String requestType =
               (String)theSet.getProperty("-5003","STATEFUL");
            PBasedRequest request = null;
            try {
               request = RequestFactory.makeRequest("TOPOLOGY",0,requestType,theName);
               PropertySet constraints = new PropertySet();
               // Fixed constraints for the initial request; the helper created below keeps "-2009"
               // at 1 for its later partial requests.
               constraints.putProperty("-1049", new Integer(2));
               constraints.putProperty("-2009", new Integer(1));
               constraints.putProperty("-1102", Boolean.TRUE);
               request.putConstraints(constraints);
               request.execute();
               final PBasedTree theResult = (PBasedTree)request.getResult();
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     Function func = unit.entry(entryOf.Public,"updateGUIRUnnable.run");
                     if (theSet != pendingSet) {
                        UIFeedbackMgr.setForegroundBusy(cPanel,false,true,false);
                        func.exit();
                        return;
                     }
                     currentTree = theResult;
                     if (theResult != null && theResult instanceof PBasedTree) {
                        ((JTree)assignedOverview.getComponent()).removeTreeSelectionListener(me);
                        TreeModelAdapter tma = new TreeModelAdapter(theResult);
                        ((JTree)assignedOverview.getComponent()).setModel(tma);
                        // The previous helper is cleaned up before its replacement is created, so
                        // it is released before the new one reports.
                        if (topologyHelper != null) topologyHelper.cleanup();
                        topologyHelper = new PartialTopologyHelper(theResult, requestType, theName,null);
                        topologyHelper.putRequestConstraint("-2009",new Integer(1));
                        topologyHelper.setTopologyRequestor(me);
                        // Put name in theSet, if not present. This variable is used to highlight the current node in the JTree model
                        String definedName = (String)theSet.getProperty("-5004");
                        // When the view names no node, the tree's root node is used, giving the
                        // selection below a target name.
                        if (definedName == null || definedName.trim().length() == 0) { 
                          theSet.putProperty("-5004", ((PBased) theResult.getRootNode()).getProperty("-1020"));
                        }
                        String [] nodes = new String[1];
                        nodes[0] = (String)theSet.getProperty("-5004");
                        // currentSet and expandingBranch are set before expandBranch so that
                        // topologyUpdateComplete finds them when the helper reports the expanded
                        // branch.
                        currentSet = theSet;
                        expandingBranch = true;
                        topologyHelper.expandBranch(nodes, true);
                        UIFeedbackMgr.setForegroundBusy(cPanel,false,true,false);
                        if (editAllowed) ((JTree)assignedOverview.getComponent()).addTreeSelectionListener(me);
                        // Selects the named node now; topologyUpdateComplete selects it again once
                        // the branch expansion arrives.
                        selectCurrentOverview(theResult);
                     } else {
                        showTreeUnavailable();
                     }
                     func.exit();
                  }
               });
            } catch (Exception e) {
               if (func.isTracing(classOf.Error)) {
                  func.print("EXCEPTION: Navigator view topology request unsuccessful: "  + e.toString());
                  func.print("EXCEPTION: Request Definition: "+ request);
               }
               // On failure, only the newest request resets the preview to the placeholder; a
               // stale one just clears the busy state.
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     if (theSet == pendingSet) showTreeUnavailable();
                     else UIFeedbackMgr.setForegroundBusy(cPanel,false,true,false);
                  }
               });
            }
            func.exit();
         }
      }.start();
      func.exit();
   }

   /**
    * Formats the status text from the node name and view name and writes it to pool value "-1058";
    * nothing is written while the panel is inactive.
    */
   private void setStatus(String nodeName, String viewName){
      if (panelActive) {
         String [] viewArgs = {nodeName, viewName};
         String statusText = FixMessageFormat.format(msgBundle.getString("NAVIGATOR_VIEWS_STATUS_TEXT"),(Object[])viewArgs);
         thePool.setCurrentValue("-1058",statusText);
      }
   }

   /**
    * Puts back the placeholder tree and drops the selection listener, so clicks on the placeholder
    * change no view.
    */
   private void showTreeUnavailable() {
      ((JTree)assignedOverview.getComponent()).removeTreeSelectionListener(this);
      ((JTree)assignedOverview.getComponent()).setModel(new TreeModelAdapter(treeAO));
      UIFeedbackMgr.setForegroundBusy(cPanel,false,true,false);
   }

   /**
    * Releases the list contents, the listeners, the topology helper and the cached tree state;
    * both list model fields end as null.
    */
   public void cleanup(){
      Function func = unit.entry(entryOf.Public,"cleanup()");
      super.cleanup();
      assignedModel.removeAllElements();
      availableModel.removeAllElements();
      assignedViews.removeListSelectionListener(this);
      availableViews.removeListSelectionListener(this);
      ((JTree)assignedOverview.getComponent()).removeTreeSelectionListener(this);

      addButton.removeActionListener(this);
      removeButton.removeActionListener(this);
      upButton.removeActionListener(this);
      downButton.removeActionListener(this);
      if (topologyHelper != null) {
         topologyHelper.cleanup();
         topologyHelper = null;
      }
      if (alreadyExpanded != null) {
         alreadyExpanded.clear();
         alreadyExpanded = null;
      }
      assignedModel = null;
      availableModel = null;
      renderer = null;
      currentTree = null;
      currentSet = null;
      lastSelectedNode = null;
      func.exit();
   }

   /**
    * Collects the node-path arrays of every expanded row, top to bottom, for expandObjects to
    * replay.
    */
   public Array getExpandedObjects() {
      Function func = unit.entry(entryOf.Public, "getExpandedObjects()");
      Array expandedObjs = null;
      expandedObjs = new Array();
      for (int i = 0; i < ((JTree)assignedOverview.getComponent()).getRowCount(); i++) {
         if (((JTree)assignedOverview.getComponent()).isExpanded(i)) {
            TreePath tp = ((JTree)assignedOverview.getComponent()).getPathForRow(i);
            if (tp != null) expandedObjs.add(tp.getPath());
         }
      }
      return (Array)func.exitFunction(expandedObjs);
   }

   /**
    * Rebuilds a TreePath from each stored array and expands it; a failing entry is skipped so the
    * rest are still restored.
    */
   public void expandObjects(Array obj) {
      Function func = unit.entry(entryOf.Public, "expandObjects(Array)");
      if (obj != null) {
         for (Enumeration e = obj.elements(); e.hasMoreElements();) {
            try {
               Object [] objects = (Object [])e.nextElement();
               TreePath tPath = new TreePath(objects);
               ((JTree)assignedOverview.getComponent()).expandPath(tPath);
            } catch (Exception ex) {}
         }
      }
      func.exit();
   }

   /**
    * Called by the helper before a partial request. It snapshots the expanded paths for
    * topologyUpdateComplete, makes sure the request asks for "-1102" true, and shows the busy
    * state. The value is added to the existing constraints, or a new constraint set is supplied.
    */
   public void preTopologyRequest(PBasedRequest req){
      Function func = unit.entry(entryOf.Public, "preTopologyRequest(PBasedRequest)");
      if (alreadyExpanded == null) alreadyExpanded = new Array();
      else alreadyExpanded.clear();
      // The snapshot replaces the array prepared above.
      alreadyExpanded = getExpandedObjects();
      if (req != null) {
         if (req.containsProperty("-2006")) {
            PropertySet pSet = req.getConstraints();
            if (!pSet.containsProperty("-1102")) {
               pSet.putProperty("-1102", Boolean.TRUE);
            }
         } else {
            PropertySet pSet = new PropertySet();
            pSet.putProperty("-1102", Boolean.TRUE);
            req.putConstraints(pSet);
         }
      }
      UIFeedbackMgr.setForegroundBusy(cPanel, true, true, false);
      func.exit();
   }

   /**
    * Both lookups delegate to the helper, so they require setTree to have loaded a tree first.
    */
   public PBased getNodeReference(PBased propertySet) {
      return (PBased)(topologyHelper.getGraph().getNode(propertySet));
   }

   public PBased getNodeReference(String nodeName) {
      return topologyHelper.getNodeReference(nodeName);
   }

   public void topologyRequestComplete(PBasedTree tree) {}

   /**
    * Only clears the busy state; the preview keeps its previous tree.
    */
   public void topologyRequestFailed(Exception e, boolean timeout) {
      UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
   }

   /**
    * The expansion listener is removed while the model is rebuilt and re-expanded, so restoring
    * old expansions fires no new node requests. lastExpandedObj may still be null here.
    */
   public void topologyUpdateComplete(PBasedTree tree) {
      // Adopts the helper's updated graph as the displayed tree. When the last expanded node has
      // "-1103" true, a DYNAMIC_MEMBERS placeholder child is added to it unless the graph already
      // contains one.
      Function func = unit.entry(entryOf.Public, "topologyUpdateComplete(PBasedTree)");
      currentTree = (PBasedTree)topologyHelper.getGraph();
      ((JTree)assignedOverview.getComponent()).removeTreeExpansionListener(this);
      Object index = (lastExpandedObj instanceof PBased) ? ((PBased)lastExpandedObj).getProperty("-1103", Boolean.FALSE) : null;
      if (index instanceof Boolean && (index != null && ((Boolean)index).booleanValue())) {
        PBasedModel dummyNode = new PBasedModel(bundle.getString("DYNAMIC_MEMBERS") + "_" + ((PBased)lastExpandedObj).getProperty("-1020").toString(), "-1100", bundle.getString("DYNAMIC_MEMBERS"));
        dummyNode.putProperty("-3007", new ImageIcon(ResImage.getImage("TREECLOSED")));
        dummyNode.putProperty("-1100", Boolean.TRUE);
        dummyNode.putProperty("-1034", Boolean.FALSE);
        // Only the first child is checked for a dummy before the placeholder is added.
        if (currentTree.childNodeCount(((PBased)lastExpandedObj)) > 0) {
          Object dummyChild = topologyHelper.getGraph().childNodeAt(((PBased)lastExpandedObj), 0);
          if (TreeAdapter.isDummyNode(dummyChild)) {
            currentTree.removeNode(dummyChild);
          }
        }
        if (!currentTree.contains(dummyNode)) currentTree.addEdge(((PBased)lastExpandedObj), dummyNode, null);
      }
      // A fresh model adapter makes the JTree re-read its structure; the paths saved by
      // preTopologyRequest are then expanded again.
      TreeModelAdapter tma = new TreeModelAdapter(currentTree);
      ((JTree)assignedOverview.getComponent()).setModel(tma);
      if (alreadyExpanded != null) {
         expandObjects(alreadyExpanded);
         alreadyExpanded.clear();
         alreadyExpanded = null;
      }
      ((JTree)assignedOverview.getComponent()).addTreeExpansionListener(this);
      // While expandingBranch is set by setTree, this update also tidies the placeholder nodes and
      // reselects the view's node before clearing the flag.
      if (expandingBranch) {
         PartialTopologyHelper.removeDummyNodes(currentTree);
         PartialTopologyHelper.removeMoreNodes(currentTree);
         PartialTopologyHelper.runNodesForDummies(currentTree);
         selectCurrentOverview(tree);
         expandingBranch = false;
      }
      UIFeedbackMgr.setForegroundBusy(cPanel,false,true,false);
      func.exit();
   }

   /**
    * Finds the first node whose "-1020" matches the current view's "-5004" value, flags it with
    * "-1034" true, makes its path the renderer's active path, and selects and scrolls to it. A
    * node with no known path is selected as a one-element path. When editing is allowed, the
    * selection listener is re-added before selecting, so the selection runs valueChanged and
    * refreshes the status.
    */
   private void selectCurrentOverview(PBasedTree tree) {
      Function func = unit.entry(entryOf.Public, "selectCurrentOverview");

      PropertySet propSet = new PropertySet();
      propSet.putProperty("-1020", currentSet.getProperty("-5004"));
      if (propSet != null && currentTree != null) {
            PBased node = null;
            MutablePBased mutPbNode = null;
            node = currentTree.findFirstNode(propSet);
            try{
               if (node != null) {
                  mutPbNode = (MutablePBased) node;
                  mutPbNode.putProperty("-1034", new Boolean(true));
                  Object [] path =  currentTree.getPathForNode(node);
                  if (path == null) {
                     path = new Object[1];
                     path[0] = node;
                  }
                  TreePath treePath = new TreePath(path);
                  ((TreeCellRendererAdapter)(((JTree)assignedOverview.getComponent()).getCellRenderer())).setActivePath(treePath);
                  if (editAllowed) ((JTree)assignedOverview.getComponent()).addTreeSelectionListener(this);
                  ((JTree)assignedOverview.getComponent()).setSelectionPath(treePath);
                  ((JTree)assignedOverview.getComponent()).scrollPathToVisible(treePath);
               } else {
                  if (editAllowed) ((JTree)assignedOverview.getComponent()).addTreeSelectionListener(this);
               }
            } catch (Exception e) {
               // On any error the tree model is dumped to the trace, and the listener is still
               // re-added when editing is allowed.
               if (func.isTracing(classOf.Error)) {
                  func.print("EXCEPTION: Navigator root selection: "+e.toString());
                  tree.dumpModel("Node that was to be selected: "+node);
               }
               if (editAllowed) ((JTree)assignedOverview.getComponent()).addTreeSelectionListener(this);
            }
      }
      func.exit();
   }

   /**
    * The helper's node-reference callbacks need no action here.
    */
   public void addNodeReference(PBased node) { }
   public void removeNodeReference(PBased node) { }

   /**
    * Records the expanded node for topologyUpdateComplete and asks the helper to load its
    * children. Children already in the graph whose "-1103" value is true get a DYNAMIC_MEMBERS
    * placeholder child, named from the child's "-1020" value and marked with "-1100" true and
    * "-1034" false. It replaces a dummy first child.
    */
   public void treeExpanded(TreeExpansionEvent tee) {
      Function func = unit.entry(entryOf.Public, "treeExpanded(TreeExpansionEvent)");
      TreePath tPath = tee.getPath();
      if (tPath instanceof TreePath) {
        Object object = tPath.getLastPathComponent();
        lastExpandedObj = object;
        if (object instanceof PBased) {
          topologyHelper.expandNode((PBased)object);
        }
        for (Enumeration e = topologyHelper.getGraph().childNodes((PBased)object); e.hasMoreElements();) {
          Object node = e.nextElement();
          if (node != null && node instanceof PBased) {
            Object index = ((PBased)node).getProperty("-1103", Boolean.FALSE);
            if (index instanceof Boolean && index != null && ((Boolean)index).booleanValue()) {
              PBasedModel dummyNode = new PBasedModel(bundle.getString("DYNAMIC_MEMBERS") + "_" + ((PBased)node).getProperty("-1020").toString(), "-1100", bundle.getString("DYNAMIC_MEMBERS"));
              dummyNode.putProperty("-3007", new ImageIcon(ResImage.getImage("TREECLOSED")));
              dummyNode.putProperty("-1100", Boolean.TRUE);
              dummyNode.putProperty("-1034", Boolean.FALSE);
              if (topologyHelper.getGraph().childNodeCount(((PBased)object)) > 0) {
                Object dummyChild = topologyHelper.getGraph().childNodeAt(node, 0);
                if (TreeAdapter.isDummyNode(dummyChild)) {
                  topologyHelper.getGraph().removeNode(dummyChild);
                }
              }
              if (!topologyHelper.getGraph().contains(dummyNode)) topologyHelper.getGraph().addEdge(node, dummyNode, null);
            }
          }
        }
      }
      func.exit();
   }

   public void treeCollapsed(TreeExpansionEvent tee) { }

   /**
    * Sets pool value "-1057" to say whether the panel's data may be saved. With at least one user
    * view, or any group-contributed view, it is true at once. Otherwise a confirmation dialog
    * appears: OK stores true, Cancel stores false and keeps the panel active, and closing the
    * dialog changes nothing. Requires setData to have supplied the pool.
    */
   public void setDataValidity() {
      Function func = unit.entry(entryOf.Public, "setDataValidity()");
      boolean noViews = false;
      String message = null;
      String dialogTitle = null;

      // check if at least one navigator view exists in the user's navigator views array
      final Array userNavViews = (Array) thePool.getCurrentValue("-12107");
      if (userNavViews != null) {
         if (userNavViews.isEmpty()) noViews = true;
      } else {
         noViews = true;
      }

      // check to see if views are contributed
      if (haveViewsFromGroup) noViews = false;
  
      if (noViews) {
        // prompt user - trying to save a user/group with no navigator views
        Integer tableType = null;
        if (thePool != null ) {
          tableType = (Integer) thePool.getCurrentValue("USER_DIALOG_TABLE_TYPE");
        }
        if (tableType == null) tableType = new Integer(0);
        // USER_DIALOG_TABLE_TYPE 0, or an absent value, gives the user text and 1 the group text;
        // other values leave message and title null.
        switch (tableType.intValue()) {
           case 0:
              message = msgBundle.getString("USER_AND_GROUP_INVALID_NAV_VIEWS_COUNT");
              dialogTitle = bundle.getString("USER_INVALID_DEFINITION");
              break;
           case 1:
              message = msgBundle.getString("GROUP_NAV_VIEWS_COUNT");
              dialogTitle = bundle.getString("GROUP_INVALID_DEFINITION");
              break;
           default:
              break;
        }
        // The modal dialog is parented on the frame that holds the panel and blocks until it is
        // answered.
        int rc = JOptionPane.showConfirmDialog(WindowAdapter.getFrame(cPanel), message, dialogTitle, JOptionPane.OK_CANCEL_OPTION);
        switch (rc) {
          case JOptionPane.OK_OPTION:
             if (func.isTracing(classOf.Detail)) func.print("OK to save user with no navigator views");
             thePool.setCurrentValue("-1057", new Boolean(true));
             panelActive = false;
             break;
          case JOptionPane.CANCEL_OPTION:
             if (func.isTracing(classOf.Detail)) func.print("DO NOT save user with no navigator views");
             thePool.setCurrentValue("-1057", new Boolean(false));
             panelActive = true;
             break;
          default:
             break;
        }
      } else {
         thePool.setCurrentValue("-1057", new Boolean(true));
         panelActive = false;
      }
      func.exit();
   }

   /**
    * Group-contributed entries show the group icon after their text, a tooltip, and light grey
    * text unless selected; other entries get an empty tooltip.
    */
   public class NavigatorViewObjectRenderer extends DefaultListCellRenderer {
      public Component getListCellRendererComponent(JList list, Object value,
                                                    int index, boolean isSelected, boolean cellHasFocus) {
         Component renderer = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
         if (value instanceof NavigatorViewObject){
            if (((NavigatorViewObject)value).isGroupView()) {
               ((JLabel)renderer).setHorizontalTextPosition(SwingConstants.LEADING);
               ((JLabel)renderer).setIcon(groupIcon);
               ((JLabel)renderer).setToolTipText(textGroupContribution);

               if (isSelected) ((JLabel)renderer).setForeground(Color.black); 
               else ((JLabel)renderer).setForeground(Color.lightGray);
            } else {
               ((JLabel)renderer).setToolTipText("");
            }
         }
         // Returns this renderer, which the super call has already configured with the value's
         // text and selection colours.
         return (Component)this;
      }
   }
   
   /**
    * Returns false as soon as any selected assigned entry is group-contributed, including views
    * that are also user views. An empty selection returns true, though setListButtons also
    * requires a selection.
    */
   public boolean allowRemoval() {
     Object[] selectedValues = assignedViews.getSelectedValues();
     boolean rc = true;
     
     for (int i = 0; i < selectedValues.length; i++) {
       Object value = selectedValues[i];
       if (value instanceof NavigatorViewObject) {
         if (value != null && ((NavigatorViewObject)value).isGroupView()) {
           rc = false;
           break;
         }
       }
     }
     return rc;
   }
}
