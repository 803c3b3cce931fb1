/*
 * Drives the Swing panel that moves managed systems and managed system lists between two available
 * lists and an assigned list for one historical collection. setData reads the collection node's
 * existing distributions from the data pool, stores them sorted under ASSIGNED_LIST, derives a
 * filter affinity from the node's formula and queues a ManagedSystemGetter; that getter fetches
 * the agent and monitoring-server lists and calls setLists to rebuild the three sorted models. The
 * add and remove actions edit the models in deferred Runnables while the listeners are detached,
 * then write the assigned model back to the pool through updatePoolDistribution, and getData also
 * records which target radio button is chosen. afterPanelBuilt must run before setData, because
 * setData and every handler use the components and models it looks up, and thePool, the three
 * models and the cached msData and cmsData are shared by all of them.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectGroupManager;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.fw.model.UserManager;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.adapters.HistConfigEditAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.AffinityHelper;
import candle.fw.util.HistConfigParseException;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.OrderedModel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.AffinityException;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p> This class provides the controller for the historical collection distribution panel.
 * Managed systems and managed system lists are moved between the available lists and the assigned list.
 *
 * <p> This data brokering class relies on getData to populate the thePool object with the list data that has changed.
 */

public class HistConfigDistributionPanelHandler extends CPanelBaseHandler implements KfwIds, ActionListener, MouseListener,
                                                        ListSelectionListener, javax.swing.event.ChangeListener
{
  private static final String IBMCopyright = FW_Globals.IBMCopyright;

  //
  // Trace identification strings
  //

  private static Unit unit              = null;
  static
  {
    // Creates the trace unit that the traced methods use, opening a Function with unit.entry and
    // closing it with exit or exitFunction.
    unit = new Unit("HistConfigDistributionPanelHandler", "candle.fw.pres.dialogs",
                    "1.24");
  }

  //
  // Message resource bundle
  //

  static final Bundle bundle                        = KfwBundle.getBundle();
  /**
   * Tooltip text that ListRenderer shows on entries flagged IS_INDIRECT.
   */
  static final String textGroupContribution         = bundle.getString("CONTRIBUTED_BY_GROUP");

  //
  // Image resource bundle
  //

  static final Bundle         imageBundle           = KfwImageBundle.getBundle();
  /**
   * Icon that ListRenderer puts on entries flagged IS_INDIRECT.
   */
  static final ImageIcon      iconGroupContribution = new ImageIcon(imageBundle.getImage("GROUP_SMALL"));

  //
  //  Constants
  //

  protected static final String ASSIGNED_LIST       =  "ASSIGNED_LIST";

  //
  // Private variables
  //

  private CPanel           cPanel                     = null;
  /**
   * Component that setBusy switches the busy cursor on and off for.
   */
  protected JPanel         basePane;
  /**
   * Stays null until setData reads the panel's parent, so register and deregister skip the tab
   * listener before then.
   */
  private JTabbedPane      parentJTabbedPane          = null;
  private JList            assignedList;
  private JList            availMSlist;
  private JList            availMSLlist;
  private JScrollPane      assignedListScrollPane;
  private JScrollPane      availMSlistScrollPane;
  private JScrollPane      availMSLlistScrollPane;
  private JButton          addButton;
  private JButton          removeButton;
  private JButton          editMSL;
  private JRadioButton     atCmsRb;
  private JRadioButton     atAgentRb;

  /**
   * The three models are sorted by NamePredicate; assignedNodes feeds assignedList, availableNodes
   * feeds availMSlist and availableNodeLists feeds availMSLlist.
   */
  protected OrderedModel   assignedNodes;
  protected OrderedModel   availableNodes;
  protected OrderedModel   availableNodeLists;

  /**
   * Set only in setData, and only when it receives a PBasedPanelDataPool; getData, setLists,
   * updatePoolDistribution, showContextMenu and ManagedSystemGetter all read it without a null
   * check.
   */
  protected PBasedPanelDataPool thePool;

  /**
   * cleanup ends this thread only when it is set and still alive.
   */
  private Thread           populateThread             = null;
  private ArrayList        alreadyStartedList         = new ArrayList();

  /**
   * Cached on the first setData call that finds a Hashtable under APP_TO_PROD; later calls reuse
   * it rather than reading the pool again.
   */
  private Hashtable        appToProd                  = null;
  /**
   * Table state matched to the collection in setData; the edit list button reads its "-16808"
   * property, so it must be non-null by the time that button is pressed.
   */
  private PBased           tableState;

  /**
   * Last agent data set by the getter; setLists(null, ...) reuses it, which is how a radio button
   * change refreshes the lists without a new fetch.
   */
  private PBased           msData                     = null;
  /**
   * Last monitoring-server data; setLists reads its "-1043" array unchecked whenever msData is
   * set, so it must be assigned first.
   */
  private PBased           cmsData                    = null;


  // Property ids used in the list entries
  private static String                     MS_TYPE;
  /**
   * These ids are assigned in the static block after the constructor; static initializers run at
   * class load, so they are set before any ListObject is built.
   */
  private static String                     IS_NODE;
  private static String                     IS_DIRECT;
  private static String                     IS_INDIRECT;

  //
  // Values of the MS_TYPE property
  //

  private static final int MANAGED_SYSTEM                      =  0;
  /**
   * MS_TYPE holds 0 for a single managed system and 1 for a managed system list.
   */
  private static final int MANAGED_SYSTEM_LIST                 =  1;

  // Tab containing this panel
  public static final int DISTRIBUTION_TAB_INDEX               =  1;

  /**
   * Affinity the getter passes to fetch the monitoring-server list.
   */
  private static final Affinity CMSAffinity                    =  AffinityHelper.getCMSAffinity();


  /**
   * Empty constructor.
   */

  public HistConfigDistributionPanelHandler()
  {
    super();
    // The constructor does nothing but trace; all component setup waits for afterPanelBuilt.
    Function function = unit.entry(entryOf.Public,"HistConfigDistributionPanelHandler()");

    function.exit();
  }


  /**
   * Property names that ListObject stores its flags under and that setData and setLists read from
   * the distribution entries.
   */
  static
  {
	  IS_DIRECT              =  "IS_DIRECT";
	  IS_INDIRECT            =  "IS_INDIRECT";
	  IS_NODE                =  "IS_NODE";
	  MS_TYPE                =  "MS_TYPE";
  }


  /**
   * <p>Passes the dialog on to the base handler.
   *
   * @param cPanelDialog the dialog that this panel is a contained subcomponent of
   */

  public void beforePanelBuilt(CPanelDialog cPanelDialog)
  {
    // Nothing is done here beyond the base handler, since the components do not exist until the
    // panel is built.
    Function function = unit.entry(entryOf.Public,"beforePanelBuilt(CPanelDialog)");

    super.beforePanelBuilt(cPanelDialog);

    function.exit();
  }


  /**
   * Perform all initializations we can do prior to setData
   */

  public void afterPanelBuilt()
  {
    Function function = unit.entry(entryOf.Public,"afterPanelBuilt");

    super.afterPanelBuilt();
    // Cached because setData later reads the panel's parent tab pane and the edit list button
    // passes it to the dialog.
    cPanel = tPanel();

    // Used as both minimum and preferred size for all three scroll panes, 240 pixels wide with
    // zero height.
    Dimension dimListBoxSize = new Dimension(240, 0);

    basePane               = (JPanel)(cPanel.getComponent("BASE_PANE"));

    assignedList           = (JList)(cPanel.getComponent("ASSIGNED_LIST"));
    availMSlist            = (JList)(cPanel.getComponent("MS_LIST"));
    availMSLlist           = (JList)(cPanel.getComponent("MSL_LIST"));

    // One renderer serves all three lists; it compares the list it is given with assignedList, so
    // gray text for indirect entries appears only in the assigned list.
    ListRenderer listRenderer = new ListRenderer();

    assignedList.setCellRenderer(listRenderer);
    availMSlist.setCellRenderer(listRenderer);
    availMSLlist.setCellRenderer(listRenderer);

    assignedListScrollPane = (JScrollPane)(cPanel.getComponent("ASSIGNED_LIST_SCROLL_PANE"));
    availMSlistScrollPane  = (JScrollPane)(cPanel.getComponent("MS_LIST_SCROLL_PANE"));
    availMSLlistScrollPane = (JScrollPane)(cPanel.getComponent("MSL_LIST_SCROLL_PANE"));
    addButton              = (JButton)(cPanel.getComponent("ADD_BUTTON"));
    removeButton           = (JButton)(cPanel.getComponent("REMOVE_BUTTON"));
    atCmsRb                = (JRadioButton)(cPanel.getComponent("TO_TEMS_RB"));
    atAgentRb              = (JRadioButton)(cPanel.getComponent("TO_AGENT_RB"));
    editMSL                = (JButton)(cPanel.getComponent("EDIT_MSL_BUTT"));

    // The edit button's listener is added once here rather than in registerComponentListeners, so
    // it stays attached while deregisterComponentListeners has the others detached during a move.
    editMSL.addActionListener(this);

    // The group makes the two target buttons mutually exclusive, and the agent target is selected
    // by default.
    ButtonGroup bGroup = new ButtonGroup();

    bGroup.add(atCmsRb);
    bGroup.add(atAgentRb);

    atAgentRb.setSelected(true);

    // Even when asked to enable, setEditMSLEnabled still requires the current user's view
    // permission.
    setEditMSLEnabled(true);

    assignedListScrollPane.setMinimumSize(dimListBoxSize);
    assignedListScrollPane.setPreferredSize(dimListBoxSize);

    availMSlistScrollPane.setMinimumSize(dimListBoxSize);
    availMSlistScrollPane.setPreferredSize(dimListBoxSize);

    availMSLlistScrollPane.setMinimumSize(dimListBoxSize);
    availMSLlistScrollPane.setPreferredSize(dimListBoxSize);

    // Each model keeps its entries ordered by case-insensitive name through NamePredicate, so an
    // added entry lands in alphabetic order.
    assignedNodes     = new OrderedModel(new NamePredicate());
    availableNodes     = new OrderedModel(new NamePredicate());
    availableNodeLists = new OrderedModel(new NamePredicate());

    assignedList.setModel(assignedNodes);
    availMSlist.setModel(availableNodes);
    availMSLlist.setModel(availableNodeLists);

    // A prototype value lets the list size every cell from this one string instead of measuring
    // each entry.
    assignedList.setPrototypeCellValue("0123456789WWWWWWWWWWWWWWWWWWgjbf");
    availMSlist.setPrototypeCellValue("0123456789WWWWWWWWWWWWWWWWWWgjbf");
    availMSLlist.setPrototypeCellValue("0123456789WWWWWWWWWWWWWWWWWWgjbf");

    // Disable the buttons
    addButton.setEnabled(false);
    // Both buttons stay disabled until setListButtons sees a selection that allows them.
    removeButton.setEnabled(false);

    function.exit();
  }

  /**
   * Set up all the listeners on the Java objects in the panel.
   */

  protected void registerComponentListeners()
  {
	  // Removing first keeps each listener registered at most once, because Swing listener lists
	  // accept duplicates and this method is called again after every move.
	  deregisterComponentListeners();

	  assignedList.addListSelectionListener(this);
	  availMSlist.addListSelectionListener(this);
	  availMSLlist.addListSelectionListener(this);

    assignedList.addMouseListener(this);
    availMSlist.addMouseListener(this);
    availMSLlist.addMouseListener(this);

	  atCmsRb.addActionListener(this);
	  atAgentRb.addActionListener(this);
    addButton.addActionListener(this);
    removeButton.addActionListener(this);

    // The tab listener is added only once setData has found the parent tab pane.
    if (parentJTabbedPane != null)
      parentJTabbedPane.addChangeListener(this);
  }

  /**
   * Clear out the listeners we've defined in the panel, so we can load it
   * up with data without getting a lot of listeners firing.
   */

  protected void deregisterComponentListeners()
  {
    // Removing a listener that was never added is a no-op in Swing, so this can run before
    // registerComponentListeners has ever been called.
    assignedList.removeListSelectionListener(this);
    availMSlist.removeListSelectionListener(this);
    availMSLlist.removeListSelectionListener(this);

    assignedList.removeMouseListener(this);
    availMSlist.removeMouseListener(this);
    availMSLlist.removeMouseListener(this);


    atCmsRb.removeActionListener(this);
    atAgentRb.removeActionListener(this);
    addButton.removeActionListener(this);
    removeButton.removeActionListener(this);

    if (parentJTabbedPane != null)
      parentJTabbedPane.removeChangeListener(this);;
  }


  /**
   * Here we make sure the ASSIGNED_LIST property in the Java object exists.
   *
   * @param data the object containing data for this panel
   */

  public void setData(Object data)
  {
    Function function = unit.entry(entryOf.Public,"setData(Object)");

    // Any other data type is ignored, so thePool and the lists keep whatever a previous call left
    // in them.
    if (data instanceof PBasedPanelDataPool)
    {
      thePool = (PBasedPanelDataPool)data;

      // thePool is assigned before the base handler sees the data so later reads use the same
      // pool.
      super.setData(data);

      Sequence configTables  = (Sequence)thePool.getInitialValue("ConfigTables_Table");
      String   collection    = (String)thePool.getProperty("-1022");
      String   prodCode      = (String)thePool.getProperty("-1077");
      // The collection node must be present under "-4007"; its distributions, formula and filter
      // text are read from it unchecked.
      PBasedModel node       = (PBasedModel)thePool.getProperty("-4007");

      // Read existing distributions from node and fill the array
      Array distributions    = (Array)node.getProperty("DISTRIBUTIONS", new Array());

      thePool.putProperty("DISTRIBUTIONS", distributions);

      int assignedNodeCount = 0;
      int assignedListCount = 0;

      // Build a sorted temporary model of the distributions.
      Enumeration ed         = distributions.elements();
      OrderedModel tempModel = new OrderedModel(new NamePredicate());

      while (ed.hasMoreElements())
      {
        PBased dist  = (PBased)ed.nextElement();
        String dname = (String)dist.getProperty("-1020");

        // Each distribution entry must carry Boolean IS_DIRECT and IS_INDIRECT values and a String
        // type under "-1021"; the casts and unboxing assume all three.
        boolean isDirect   = ((Boolean)dist.getProperty(IS_DIRECT)).booleanValue();
        boolean isIndirect = ((Boolean)dist.getProperty(IS_INDIRECT)).booleanValue();
        String  type       = (String) dist.getProperty("-1021");

        // Only the exact type "MANAGED_SYSTEM" counts as a node; every other type is treated as a
        // list.
        boolean isNode     = type.equals("MANAGED_SYSTEM");

        tempModel.add(new ListObject(dname, isNode, type, isDirect, isIndirect));
      }

      // Add the list of distributions in alphabetic order.
      ed = tempModel.elements();
      // The sorted entries are copied into an Array so the pool holds a plain sequence; the same
      // Array becomes both the initial and the current value until updatePoolDistribution stores a
      // new one.
      Array assignedNodeList = new Array();

      while (ed.hasMoreElements())
      {
        PBased listObject = (PBased)ed.nextElement();

        assignedNodeList.add(listObject);
      }

      thePool.setInitialValue(ASSIGNED_LIST, assignedNodeList);
      thePool.setCurrentValue(ASSIGNED_LIST, assignedNodeList);

      // Find the table state whose display name matches this collection.

      tableState = null;

      if (configTables != null)
      {
        // The product mapping is only looked up while no Hashtable has been cached yet.
        if (appToProd == null)
        {
          Object property = thePool.getProperty("APP_TO_PROD");

          if (property instanceof Hashtable)
          {
            appToProd = (Hashtable)property;
          }
        }

        Enumeration tables = configTables.elements();

        // Walks the tables until a display name equals the collection name; with tables A, B, C
        // and a match on B, tableState ends as B, and with no match it holds the last table
        // examined.
        while (tables.hasMoreElements())
        {
          tableState = (PBased)tables.nextElement();

          String collectionName = HistConfigHelper.getDisplayName(tableState, prodCode, appToProd);

          if (collectionName.equals(collection))
            break;
        }
      }

      // Formula text that the helper expands with the filter attribute display text, which
      // defaults to an empty string.
      String workingSyntax   = (String)node.getProperty("-16808");
      String filterAttrDispl = (String)node.getProperty("-17007a","");
      String remoteSysIsSoTs = "";

      // On a parse failure remoteSysIsSoTs stays empty and FORMULA_IS_VALID is left untouched, so
      // the affinity below is derived from the empty expansion.
      try
      {
        remoteSysIsSoTs = HistConfigHelper.getExpandedSyntax(workingSyntax, filterAttrDispl);
        node.putProperty("FORMULA_IS_VALID", Boolean.TRUE);
      }
      catch (HistConfigParseException pe)
      {
        if (function.isTracing(classOf.Error))
          function.print(pe,true);
      }

      Affinity filterAffinity = HistConfigHelper.getFilterAffinity(remoteSysIsSoTs, workingSyntax);

      // setLists and ManagedSystemGetter read this affinity back from the pool, each falling back
      // to an empty Affinity when it is absent.
      thePool.putProperty("HIST_FORMULA_AFFINITY", filterAffinity);

      // True makes setLists rebuild the assigned model from the DISTRIBUTIONS array just stored.
      getMSData(true);

      // Disable the buttons
      addButton.setEnabled(false);
      removeButton.setEnabled(false);

      // The panel's parent must be a JTabbedPane; stateChanged refreshes the lists when the
      // distribution tab is selected.
      parentJTabbedPane = (JTabbedPane)cPanel.getParent();

      // Listeners go on last so the setup above fires no selection or action handlers.
      registerComponentListeners();
    }

    function.exit();
  }


  private void getMSData(boolean newNode)
  {
    Function function = unit.entry(entryOf.Public,"getMSData(boolean)");

    // invokeLater calls run on the event dispatch thread, so the fetch and list rebuild happen
    // there after the current event finishes, even though the getter extends Thread.
    SwingUtilities.invokeLater(new ManagedSystemGetter(newNode));

    function.exit();
  }


  private void setCMSList(PBased cms)
  {
    cmsData = cms;
  }


  /**
   * A null agents argument keeps the previously fetched msData; with no data at all the pool just
   * gets empty application arrays.
   */
  private void setLists(PBased agents, boolean newNode)
  {
    Function function = unit.entry(entryOf.Public,"setLists(PBased, boolean)");

    if (agents != null)
      msData = agents;

    if (msData != null)
    {
      // Reads the DISTRIBUTIONS array stored by setData, not the assigned model, so indirect flags
      // come from the saved distributions.
      Array      assignedNodeList = (Array)thePool.getProperty("DISTRIBUTIONS");
      Affinity   filterAffinity   = new Affinity((Affinity)this.thePool.getProperty("HIST_FORMULA_AFFINITY", new Affinity()));
      boolean    toAgentEnabled   =  false;
      boolean    toCmsEnabled     =  false;

      if (function.isTracing(classOf.Detail))
      {
        function.print("Variable resetAssigned is " + newNode);
        function.print("Filter Affinity is " + filterAffinity.toString());
      }

      // With newNode false the assigned model and its selection are kept, and only the two
      // available models are rebuilt.
      if (newNode)
        assignedList.clearSelection();

      availMSlist.clearSelection();
      availMSLlist.clearSelection();

      if (newNode)
        assignedNodes.clear();

      availableNodes.clear();
      availableNodeLists.clear();

      Array systemList = new Array();
      // The monitoring-server list, the agents' managed system lists and the agents' managed
      // systems feed the two available models.
      Array cmsList            = (Array)cmsData.getProperty("-1043");
      Array objectGroupList    = (Array)msData.getProperty("NODELIST");
      Array toAgentAppInfo     = (Array)msData.getProperty("-1043");

      // Published so other handlers sharing the pool can read the fetched nodes and lists.
      thePool.putProperty("APPLICATION_NODES", toAgentAppInfo);
      thePool.putProperty("APPLICATION_LISTS", objectGroupList);

      if (assignedNodeList != null)
      {
        // Both targets start enabled and are disabled as soon as any saved distribution is
        // indirect; the loop runs even when newNode is false to make this check.
        atAgentRb.setEnabled(true);
        atCmsRb.setEnabled(true);

        Enumeration ei = assignedNodeList.elements();

        while (ei.hasMoreElements())
        {
          PBased dist   = (PBased)ei.nextElement();
          String dname  = (String)dist.getProperty("-1020");
          boolean isMS  = dist.getProperty("-1021").equals("MANAGED_SYSTEM");
          String type   = isMS ? "MANAGED_SYSTEM" : "OBJECT_GROUP";
	        boolean isActive   = ((Boolean)dist.getProperty(IS_DIRECT)).booleanValue();
          boolean isIndirect = ((Boolean)dist.getProperty(IS_INDIRECT)).booleanValue();
          String  objectType = (String) dist.getProperty("-1021");

          if (isIndirect)
          {
            atAgentRb.setEnabled(false);
            atCmsRb.setEnabled(false);
          }

          if (newNode)
          {
            // Rebuilt entries keep their saved direct and indirect flags.
            ListObject listObject = new ListObject(dname, isMS, objectType, isActive, isIndirect);

            assignedNodes.add(listObject);
          }
        }
      }

      // Put the distribution list into a pbased array so we can use other routines.
      Enumeration eDist = assignedNodes.elements();
      boolean    found  = false;

      while (eDist.hasMoreElements())
      {
        ListObject dist = (ListObject)eDist.nextElement();
        // Each assigned entry becomes a small model with just its name and direct flag, which is
        // all nodesContains reads.
        PBasedModel node = new PBasedModel();

        node.putProperty("-1020", dist.name());
        node.putProperty(IS_DIRECT, dist.isDirect());

        systemList.add(node);

        if (function.isTracing(classOf.Detail))
          function.print("Distributed node added " + dist.name());
      }

      // The first assigned entry decides the target: if its name appears in the monitoring-server
      // list, with the direct flag ignored, the server target is selected and list editing is
      // disabled; with assigned X and Y and X among the servers, toCms is true.
      if (systemList.size() > 0)
      {
        boolean toCms = nodesContains(cmsList, (PBased)systemList.at(0), false);

        atCmsRb.setSelected(toCms);
        atAgentRb.setSelected(!toCms);
        setEditMSLEnabled(!toCms);
      }
      else
      {
        // With nothing assigned, both targets are re-enabled even if the indirect check above had
        // disabled them.
        atCmsRb.setEnabled(true);
        atAgentRb.setEnabled(true);
      }

      toAgentEnabled = atAgentRb.isSelected();

      // Fill the available managed systems from the agents or from the monitoring servers.
      if (toAgentEnabled)
      {
        Enumeration eAgents = toAgentAppInfo.elements();

        while (eAgents.hasMoreElements())
        {
          PropertySet curr = (PropertySet)eAgents.nextElement();
          String      node = (String)curr.getProperty("-1020");

          Affinity toAgentAffinity = null;

          try
          {
            // The agent's affinity text under "-1032" supplies the version compared below.
            toAgentAffinity = new Affinity((String)curr.getProperty("-1032"));
          }
          catch (AffinityException e)
          {
            // Fall back to an all versions affinity so the version compare still works.

            toAgentAffinity = new Affinity();
            toAgentAffinity.setAllVersions();

            if (function.isTracing(classOf.Error))
              function.print(e,true);
          }

          // Agents older than the formula's affinity are left out; with a filter version of 5, an
          // agent at 4 is skipped and one at 5 or 6 is listed.
          if (toAgentAffinity.getVersion() >= filterAffinity.getVersion())
          {
            // With checkIsActive true only a direct assignment hides an agent, so a system
            // assigned only through a group still appears as available.
            if (!nodesContains(systemList, curr, true))
            {
              availableNodes.add(new ListObject(node, true, "MANAGED_SYSTEM"));
              if (function.isTracing(classOf.Detail))
                function.print("Available node added " + node);
            }
            else
            {
              if (function.isTracing(classOf.Detail))
                function.print("Available node NOT added because it is running " + node);
            }
          }
          else
          {
            if (function.isTracing(classOf.Detail))
              function.print("Available node NOT added because of version. " + node + " Node = " + toAgentAffinity.getVersion() + " Filter = " + filterAffinity.getVersion());
          }
        }

        setEditMSLEnabled(true);
      }
      else
      {
        // For the server target every monitoring server is offered with no version check.
        Enumeration eCms = cmsList.elements();

        while (eCms.hasMoreElements())
        {
          PropertySet curr = (PropertySet)eCms.nextElement();
          String      node = (String)curr.getProperty("-1020");

          if (!nodesContains(systemList, curr, true))
          {
            availableNodes.add(new ListObject(node, true, "MANAGED_SYSTEM"));
            if (function.isTracing(classOf.Detail))
              function.print("Available node added " + node);
          }
          else
          {
            if (function.isTracing(classOf.Detail))
              function.print("Available node NOT added because it is running " + node);
          }
        }

        // List editing is turned off for the server target.
        setEditMSLEnabled(false);
      }


      // Managed system lists are offered only for the agent target; for the server target that
      // model stays empty.
      if (toAgentEnabled)
      {
        Enumeration eg = objectGroupList.elements();

        while (eg.hasMoreElements())
        {
          PropertySet curr = (PropertySet)eg.nextElement();
          String      lst  = (String)curr.getProperty("-1020");

          if (!nodesContains(systemList, curr, true))
          {
            availableNodeLists.add(new ListObject(lst, false, "OBJECT_GROUP"));
            if (function.isTracing(classOf.Detail))
              function.print("Available list added " + lst);
          }
          else
          {
            if (function.isTracing(classOf.Detail))
              function.print("Available list NOT added because it is running " + lst);
          }
        }
      }

      // A missing NODE property yields an empty model, so newCollection reads as false.
      PBasedModel      currentNode   = (PBasedModel)thePool.getProperty("NODE", new PBasedModel());
      boolean          newCollection = ((Boolean)currentNode.getProperty("NEW_COLLECTION", Boolean.FALSE)).booleanValue();
      String           className     = (String)currentNode.getProperty("-1020");
      PBasedList       curList       = null;

      if (!newCollection)
      {
        // For an existing collection, membership in any historical-config object group disables
        // the server target.
        curList = ObjectGroupManager.getObjectGroupsForObject(className, "HISTORICAL_CONFIG", "HISTORICAL_CONFIG");
      }

      if ((curList != null) && (curList.size() > 0))
        atCmsRb.setEnabled(false);

      // The models changed outside the normal add and remove paths, so each list is repainted and
      // revalidated.
      assignedList.repaint();
      availMSlist.repaint();
      availMSLlist.repaint();

      assignedList.revalidate();
      availMSlist.revalidate();
      availMSLlist.revalidate();
    }
    else
    {
      // Without agent data the pool still gets empty arrays so readers of these keys find a value.
      thePool.putProperty("APPLICATION_NODES", new Array());
      thePool.putProperty("APPLICATION_LISTS", new Array());
    }

    function.exit();
  }


  /**
   * Linear search by the "-1020" name; returns the first match or null, and every entry must hold
   * a String name.
   */
  private PBased findElement(Array list, String nm)
  {
    Enumeration  elements = list.elements();
    PBased       element  = null;

    while (elements.hasMoreElements())
    {
      PBased curr = (PBased)elements.nextElement();

      if (((String)curr.getProperty("-1020")).equals(nm))
      {
        element = curr;
        break;
      }
    }

    return element;
  }


  /**
   * Check to see if this propertyset's name is in the set of distributed MS.
   */

  private boolean nodesContains(Array set, PBased distr, boolean checkIsActive)
  {
    // Matches by the "-1020" name; with checkIsActive true a match counts only if its IS_DIRECT is
    // true, a missing flag reading as false, so an entry named A with IS_DIRECT false is not
    // found.
    Enumeration esl = set.elements();
    boolean found   = false;

    while (esl.hasMoreElements())
    {
      PBased curr = (PBased)esl.nextElement();

      if (curr.getProperty("-1020").equals(distr.getProperty("-1020")))
      {
        if (checkIsActive)
        {
          if (((Boolean)curr.getProperty(IS_DIRECT, Boolean.FALSE)).booleanValue())
          {
            found = true;
            break;
          }
        }
        else
        {
         found = true;
         break;
        }
      }
    }

    return found;
  }


  /**
   * <p>Stores the assigned list and the selected distribution target in the pool.
   */

  public void getData()
  {
    Function function = unit.entry(entryOf.Public,"getData");

    super.getData();

    // The assigned model is written to the pool first so the saved distribution matches what is
    // shown.
    updatePoolDistribution();

    // "MSL" stands for the agent target and "TEMS" for the server target, taken from the radio
    // buttons.
    String selection = "MSL";

    if (atCmsRb.isSelected())
    {
      selection = "TEMS";
    }

    thePool.setInitialValue("-16840", selection);
    thePool.setCurrentValue("-16840", selection);

    function.exit();
  }


  /**
   * <P>This method enables the add button when an available entry is selected and the remove button
   * when only direct assignments are selected.
   *
   * @param lsEvt the event indicating there's been a change in the selections in one of the lists
   */

  protected void setListButtons(ListSelectionEvent lsEvt)
  {
    Function function = unit.entry(entryOf.Public,"setListButtons()");

    // Despite their names, these two flags are true when the matching available list has a
    // selection.
    boolean isMSSelectionEmpty  = !(availMSlist.isSelectionEmpty());
    boolean isOMSelectionEmpty  = !(availMSLlist.isSelectionEmpty());

    // Can't be enabled unless all Direct selections are true.
    boolean canRemove = true;

    // Remove is enabled only when something is selected and every selected entry is direct;
    // selecting direct A together with indirect B disables it.
    Object[] selections = assignedList.getSelectedValues();

    if (selections.length > 0)
    {
      for (int i = 0; i < selections.length; i++)
      {
        if (!(((ListObject)selections[i]).isDirect()))
        {
          canRemove = false;
          break;
        }
      }
    }
    else
    {
      canRemove = false;
    }

    removeButton.setEnabled(canRemove);

    // Can be enabled if we have at least one selection.
    addButton.setEnabled(isMSSelectionEmpty || isOMSelectionEmpty);

    function.exit();
  }

  /**
   *  Move the selected entries in the MS/OM list to the assigned list.
   */

  protected void moveToAssigned()
  {
    Function function = unit.entry(entryOf.Public,"moveToAssigned()");

    // The busy cursor, a disabled add button and detached listeners keep the user and the
    // selection handlers out while the move runs.
    setBusy(true);

    // Disable listeners over action which  may be slow to execute.
    addButton.setEnabled(false);
    deregisterComponentListeners();


    // Do the work on the event thread once the listeners are off.
    SwingUtilities.invokeLater(new Runnable()
    {
      // Runs after the current event, so the selections read here are the ones in place when add
      // was pressed.
      public void run()
      {
        Object[] ms = availMSlist.getSelectedValues();
        Object[] lsts = availMSLlist.getSelectedValues();
        ListObject dItem = null;
        // Add any selected managed systems to the assigned list.
        if (ms.length > 0)
        {
          for (int i = ms.length - 1; i >= 0; i--)
          {
            ListObject curr = (ListObject)ms[i];

            if (curr != null)
            {
              // Mark it direct and add it to the assigned list unless it is already there.
              ListObject assigned = (ListObject)assignedNodes.get(curr);

              if (assigned != null)
              {
                assigned.setDirect(true);
              }
              else
              {
                curr.setDirect(true);
                assignedNodes.add(curr);
              }

              // The entry leaves the available model either way, so it is never offered and
              // assigned at once.
              availableNodes.remove(curr);
            }
          }
        }
        // Add any selected managed system lists to the assigned list.
        if (lsts.length > 0)
        {
          for (int i = lsts.length - 1; i >= 0; i--)
          {
            ListObject curr = (ListObject)lsts[i];

            if (curr != null)
            {
              ListObject assigned = (ListObject)assignedNodes.get(curr);

              if (assigned != null)
              {
                assigned.setDirect(true);
              }
              else
              {
                curr.setDirect(true);
                assignedNodes.add(curr);
              }

              availableNodeLists.remove(curr);

            }
          }
        }
        // Update UI.
        SwingUtilities.invokeLater(new Runnable()
        {
          // A second deferred step refreshes the lists, stores the new assignment in the pool,
          // then restores listeners and clears the busy cursor, in that order, so clearing the
          // selections fires no handler.
          public void run() {
            availMSlist.clearSelection();
            availMSLlist.clearSelection();

            availableNodes.setChanged();
            availableNodeLists.setChanged();
            assignedNodes.setChanged();

            // Updates the pool distribution.
            updatePoolDistribution();

            // Turn on the listeners.
            registerComponentListeners();

            setBusy(false);
          }
        });

      }
    });

    function.exit();
  }


  /**
   *  Remove the selected entries in the assigned list.
   */

  protected void removeFromAssigned()
  {
    Function function = unit.entry(entryOf.Public,"removeFromAssigned()");

    // Same guard as moveToAssigned: busy cursor, disabled button and detached listeners for the
    // duration.
    setBusy(true);

    // Disable listeners on items that may take time to execute.
    removeButton.setEnabled(false);
    deregisterComponentListeners();

    // Do the work on the event thread once the listeners are off.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        Object[] selections      = assignedList.getSelectedValues();
        ListObject assignedItem = null;

        // Move selected items to available.
        for (int i = selections.length - 1; i >= 0; i--)
        {
          // Indirect-only entries are skipped, since a group assignment cannot be removed here.
          assignedItem = (ListObject)selections[i];
          // Don't allow removal of indirect distributions.
          if ((assignedItem != null) && assignedItem.isDirect())
          {
            // The entry loses its direct flag and goes back to the available model that matches
            // its kind.
            assignedItem.setDirect(false);

            if (assignedItem.isNode())
            {
              availableNodes.add(assignedItem);
            }
            else
            {
              availableNodeLists.add(assignedItem);
            }

            // An entry that is also indirect stays in the assigned list, now only through its
            // group, while also being offered as available.
            if (!assignedItem.isIndirect())
              assignedNodes.remove(assignedItem);
          }
        }

        SwingUtilities.invokeLater(new Runnable()
        {
          public void run() {
            assignedList.clearSelection();

            availableNodes.setChanged();
            availableNodeLists.setChanged();
            assignedNodes.setChanged();

            // Updates the pool distribution.
            updatePoolDistribution();

            // Turn on the listeners.
            registerComponentListeners();

            setBusy(false);
          }
        });

      }
    });

    function.exit();
  }


  /**
   * Copies the assigned model into a new Array as the pool's current value; the initial value set
   * in setData is not changed.
   */
  public void updatePoolDistribution()
  {
    Array assignedModels = new Array();
    Enumeration  elements  = assignedNodes.elements();

    while (elements.hasMoreElements())
      assignedModels.add(elements.nextElement());

    thePool.setCurrentValue(ASSIGNED_LIST, assignedModels);
  }


  /**
   * <P>This method handles events from the add and remove buttons, the radio buttons and the edit list button.
   *
   * @param evt the action event
   */

  public void actionPerformed(ActionEvent evt)
  {
    Function function = unit.entry(entryOf.Public,"actionPerformed(ActionEvent)");

    // Every registered action source is a button, so the cast holds for each event this handler
    // receives.
    AbstractButton source = (AbstractButton)evt.getSource();

    if (source == addButton)
    {
      this.moveToAssigned();
    }
    else if (source ==  removeButton)
    {
      this.removeFromAssigned();
    }
    else if ((source == atCmsRb) || (source == atAgentRb))
    {
      // Normalize the list for the radio button.
      this.setLists(null, true);
    }
    else if (source == editMSL)
    {
        // The edit dialog gets a location carrying the affinity of the first attribute in group
        // "-16028" of the matched table, when one is found.
        PBasedModel node = new PBasedModel();
        Array attrs = Attribute.getAttributesInGroup(null, null,
            (String)tableState.getProperty("-16808"), "-16028");
        if (attrs != null && attrs.size() > 0)
        {
          Attribute attr = (Attribute)attrs.at(0);
          if (attr != null)
          {
            String affinity = (String)attr.getProperty("-16004");
            if (affinity != null)
              node.putProperty("-1032", affinity);
          }
        }

        // The first element of the returned pair says whether the dialog changed anything; if so,
        // the lists are refetched without resetting the assigned model.
        Pair pair = editMSLs(cPanel, node);
        boolean changed = ((Boolean)pair.first).booleanValue();
        if (changed)
          getMSData(false); // update the lists to reflect changes
    }

    function.exit();
  }


  public void valueChanged(ListSelectionEvent lsEvt)
  {
    Function function = unit.entry(entryOf.Public,"valueChanged(ListSelectionEvent)");

    // Events from a selection still being dragged are skipped; the buttons update once it settles.
    if (!lsEvt.getValueIsAdjusting())
      setListButtons(lsEvt);

    function.exit();
  }



  /**
   * Clean up all member resources
   */

  public void cleanup()
  {
    Function function = unit.entry(entryOf.Public,"cleanup()");

    // Ends a running populate thread before the listeners and models are torn down.
    if ((populateThread != null) && populateThread.isAlive())
    {
      ((AvailableMSListsPanelHelper.PopulateThread)populateThread).end();
      populateThread = null;
    }

    deregisterComponentListeners();

    super.cleanup();

    // The models are cleared and dropped together, so a second cleanup call skips this block.
    if (assignedNodes != null)
    {
      assignedNodes.clear();
      availableNodes.clear();
      availableNodeLists.clear();

      assignedNodes = null;
      availableNodes = null;
      availableNodeLists = null;
    }

    if (alreadyStartedList != null)
    {
      alreadyStartedList.clear();
      alreadyStartedList = null;
    }

    function.exit();
  }


  /**
   *  Utility method to make the foreground show hourglass/not.
   */

  protected void setBusy(boolean busy)
  {
    // Busy state is shown on basePane, the panel's base component.
    UIFeedbackMgr.setForegroundBusy(basePane, busy, true, false);
  }


  public Pair editMSLs(Container parentContainer, PBased groupLocation)
  {
    // Builds the managed system list editor for the current selection and reports what it changed.
    Function function = unit.entry(entryOf.Public, "editMSLSs(java.awt.Container, PBased)");
    ObjectGroupDialog dialog;
    // Initialize the managed system list cache
    ManagedSystemListHelper.initializeCache();

    // The selected assigned groups are counted only when at most one available list is selected;
    // with more, the total already exceeds one.
    int numSelectedMSLs = availMSLlist.getSelectedIndices().length;
    int numSelectedRAs = 0;
    ListObject selectedRA = null;
    if (numSelectedMSLs <= 1) // check if MSLs selected
    {
      Object[] selectedMS = assignedList.getSelectedValues();  // retrieve RAs selected
      for (int i = 0; i < selectedMS.length; i++)
      {
        ListObject currElement = (ListObject)selectedMS[i];
        if (!currElement.isNode()) // selected assigned object must be RA
        {
          selectedRA = currElement;
          numSelectedRAs++;
        }
      }
    }

    // Exactly one group selected in all edits that group: one available list and nothing else
    // edits that list, and one assigned group alone edits that group; one of each adds up to two
    // and falls through.
    if (numSelectedRAs + numSelectedMSLs == 1) // only 1 MSL or 1 RA selected
    {
      if (numSelectedMSLs == 1) // only 1 MSL selected so edit it
      {
        selectedRA = (ListObject)availMSLlist.getSelectedValue(); // retrieve selected MSL
      }

      // The group name and a list-type flag are passed when a group was chosen; the flag is true
      // when the chosen entry is not a node.
      dialog = new ObjectGroupDialog(parentContainer, "MANAGED_SYSTEM",  // show MSL editor for selected MSL
          (selectedRA == null) ? null : selectedRA.name(), // object group name is MSL name
          (selectedRA == null) ? null : new Boolean(!selectedRA.isNode()), null);  // objectgroup type is MSL if selectednode is not an RA
    }
    else // either no Object groups selected or more than one
    {
      // With zero or several groups chosen, the editor opens with no group, seeded with the
      // systems of the location's "-1032" affinity when it parses, otherwise with null.
      String systems = null;
      if (groupLocation != null)
      {
        String affinity =(String) groupLocation.getProperty("-1032");

        try
        {
          Affinity aff = new Affinity(affinity);
          systems = aff.systems().toString();
        }
        catch(Exception e)
        {
          if(function.isTracing(classOf.Error))
            function.print(e, true);
        }
      }
      dialog = new ObjectGroupDialog(parentContainer, "MANAGED_SYSTEM",  // show MSL editor with no object group selected
          systems, false, null); // objectgroup type is MSL
    }
    // The pair returned carries a Boolean for whether changes were made and the dialog's removed
    // list.
    boolean changesMade = dialog.changesWereMade();
    if (function.isTracing(classOf.Detail)) function.print("changesMade is "+changesMade);
    Pair pair = new Pair();
    pair.first = new Boolean(changesMade);
    pair.second = dialog.getRemovedList();

    return (Pair)function.exitFunction(pair);
  }


  /**
   * Unused MouseListener methods.
   */

  public void mouseExited(MouseEvent me)
  {
  }

  public void mouseEntered(MouseEvent me)
  {
  }

  public void mouseClicked(MouseEvent me)
  {
  }

  public void mousePressed(MouseEvent me)
  {
  }

  /**
   * Only the release is checked for a popup trigger, since mousePressed does nothing.
   */
  public void mouseReleased(MouseEvent me)
  {
    Function function = unit.entry(entryOf.Public,"mouseReleased(MouseEvent)");

    if (me.isPopupTrigger())
      showContextMenu(me);

    function.exit();
  }

  private void showContextMenu(MouseEvent me)
  {
    Function function = unit.entry(entryOf.Public,"showContextMenu(MouseEvent)");

    // The context menu is delegated to the edit adapter stored in the pool under "-17050"; without
    // one no menu appears.
    HistConfigEditAdapter adapter = (HistConfigEditAdapter)thePool.getProperty("-17050");

    if (adapter != null)
     adapter.popupRequested(new AdapterInputEvent(adapter, me));

    function.exit();
  }


  /**
   * The permission check runs only when enabling; disabling needs no lookup.
   */
  private void setEditMSLEnabled(boolean enable)
  {
    boolean viewPermission = false;

    if (enable)
      viewPermission = UserManager.getCurrentUser().isPermitted("KFW/MANSYSTEM/*/VIEW");

    // The button is enabled only when asked for and the current user may view managed systems.
    editMSL.setEnabled(enable && viewPermission);
  }


  /**
   * This PBasedModel simply adds an identifying property (name: "IS_NODE" == Boolean.TRUE/FALSE) to
   * PBasedModels in the available node list arrays so we can distinguish instances of
   * an MSN from an MSL
   */

  public final class ListObject extends PBasedModel implements Typed
  {
    /**
     * Available entries start with both the direct and indirect flags false.
     */
    ListObject(String name, boolean isNode, String type)
    {
      this(name, isNode, type, false, false);
    }

    ListObject(String name, boolean isNode, String type, boolean isDirect, boolean isIndirect)
    {
      // name() reads "-1020" and type() reads "-1021", so those two properties back every name and
      // type check in this handler.
      super(name, type, name);

      // MS_TYPE and IS_NODE are always written together so the two stay consistent; setIsNode
      // keeps the same pairing.
      Integer msType = isNode ? new Integer(MANAGED_SYSTEM) : new Integer(MANAGED_SYSTEM_LIST);

      this.putProperty(MS_TYPE, msType);
      this.putProperty(IS_NODE, ((isNode) ? Boolean.TRUE : Boolean.FALSE));
      this.putProperty(IS_DIRECT, ((isDirect) ? Boolean.TRUE : Boolean.FALSE));
      this.putProperty(IS_INDIRECT, ((isIndirect) ? Boolean.TRUE : Boolean.FALSE));
      this.putProperty("OBJECT_GROUP_TYPE", "HISTORICAL_CONFIG");
    }

    /**
     * Returns the type of this entry.
     */

    public String getType()
    {
      return this.type();
    }

    /**
     * Returns the name of the entry replacing the parent class implementation
     * to provide specialized reporting.
     *
     * @return The name of the ListObject.
     */

    public String toString()
    {
      // The default list renderer shows this text, so each cell displays the entry's name.
      return this.name();
    }

    /**
     * Debug text with the name, type, node flag and direct flag.
     */
    public String dumpGuts(String what)
    {
      return (new StringBuffer("ListObject: ").append(what).append(", name: ").append(this.name())
          .append(", type: ").append(this.type())
          .append(", isNode: ").append(this.isNode())
          .append(", isDirect: ").append(this.isDirect())).toString();
    }


    /**
     * Entries with the same name are equal.
     */

    public boolean equals(Object comparisonValue)
    {
      // Equality is by name alone, case-sensitive, so two entries named X with different types or
      // flags are equal, while names differing only in case are not, even though NamePredicate
      // sorts them side by side.
      if (comparisonValue == this)
        return true;

      if (comparisonValue instanceof ListObject &&
          ((ListObject)comparisonValue).name().equals(this.name()))
        return true;

      return false;
    }

    public void setIsNode(boolean type)
    {
      Integer msType =   type ? new Integer(MANAGED_SYSTEM) : new Integer(MANAGED_SYSTEM_LIST);
      this.putProperty(MS_TYPE, msType);
      this.putProperty(IS_NODE, ((type) ? Boolean.TRUE : Boolean.FALSE));
    }

    public String name()
    {
      return (String)this.getProperty("-1020");
    }

    public boolean isNode()
    {
      // The constructor always stores this flag, so the cast and unboxing hold for every
      // ListObject.
      return ((Boolean)this.getProperty(IS_NODE)).booleanValue();
    }

    public boolean isDirect()
    {
      return ((Boolean)this.getProperty(IS_DIRECT)).booleanValue();
    }

    public void setDirect(boolean direct)
    {
      // Also called on entries shared between models, so a change shows wherever the entry
      // appears.
      this.putProperty(IS_DIRECT, new Boolean(direct));
    }

    public boolean isIndirect()
    {
      return ((Boolean)this.getProperty(IS_INDIRECT)).booleanValue();
    }

    public void setIndirect(boolean indirect)
    {
      this.putProperty(IS_INDIRECT, new Boolean(indirect));
    }

    public String type()
    {
      return (String)this.getProperty("-1021");
    }
  }

  /**
   * The lists are sorted with the following predicate: we want the string values identified
   * by the name property in the PropertySets sorted in ascending order, ignoring case.
   */

  public final class NamePredicate implements BinaryPredicate
  {
    /**
     * Returns true when previous sorts strictly before current, ignoring case: "alpha" before
     * "Beta" gives true, and equal names or mixed argument types give false.
     */
    public boolean execute(Object previous, Object current)
    {
      boolean retValue = false;

      if (previous instanceof PBasedModel && current instanceof PBasedModel)
      {
        String prev = (String)((PBasedModel)previous).getProperty("-1020");
        String curr = (String)((PBasedModel)current).getProperty("-1020");

        // Both entries must have a non-null String name under "-1020".
        retValue = prev.compareToIgnoreCase(curr) < 0;
      }
      else if (previous instanceof Pair && current instanceof Pair)
      {
        // Pairs are ordered by their string form with the same case-insensitive rule.
        String prev = previous.toString();
        String curr = current.toString();

        retValue = prev.compareToIgnoreCase(curr) < 0;
      }

      return retValue;
    }
  }


  /**
   * Our own renderer for the lists:
   * <ul><li>add a group icon and tool tip for objects that are
   *       assigned indirectly via their membership in a group.</li>
   *     <li>show the type icon of each entry.</li>
   *     <li>render indirect assignments in the assigned list in light gray.</li>
   */

  class ListRenderer extends DefaultListCellRenderer
  {
    public Component getListCellRendererComponent(JList list,
                  Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
      // The base renderer sets the text from toString and the default selection colors; only
      // ListObject values get the extra handling.
      Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

      if (value instanceof ListObject)
      {
        boolean isIndirect = ((ListObject)value).isIndirect();

        // The renderer component is reused for every cell, so the tooltip is cleared for
        // direct-only entries to keep an earlier indirect cell's text from carrying over.
        if (isIndirect)
        {
          this.setHorizontalTextPosition(SwingConstants.TRAILING);
          this.setIcon(iconGroupContribution);
          this.setToolTipText(textGroupContribution);
        }
        else
        {
          ((JLabel)component).setToolTipText("");
        }

        // The type icon is looked up by the entry's type string, and object groups share the
        // "OBJECT_GROUPS" image.
        String type = ((ListObject)value).type();

        if ( ! type.equals("OBJECT_GROUP"))
        {
          ((JLabel)component).setIcon(new ImageIcon(imageBundle.getImage(type)));
        }
        else
        {
          ((JLabel)component).setIcon(new ImageIcon(imageBundle.getImage("OBJECT_GROUPS")));
        }

        // Indirect entries are grayed only in the assigned list, where they cannot be removed.
        boolean disableIt = (list == assignedList) && (isIndirect);

        if (disableIt)
        {
          component.setForeground(Color.lightGray);
        }

        // Selected rows that are not grayed get the list's selection colors; selected indirect
        // rows in the assigned list keep their gray text.
        if (isSelected && !disableIt)
        {
          component.setForeground(list.getSelectionForeground());
          component.setBackground(list.getSelectionBackground());
        }

        ((JLabel)component).setBorder(new EmptyBorder(0,0,0,0));
      }

      return component;
    }
  }


  /**
   * Reloads the managed system lists when the distribution tab is selected.
   */
  
  public void stateChanged(ChangeEvent evt)
  {
    // The source must be a JTabbedPane; selecting the distribution tab refetches the available
    // lists without resetting the assigned model.
    Object targetSelection = evt.getSource();
    
    if (((JTabbedPane)targetSelection).getSelectedIndex() == DISTRIBUTION_TAB_INDEX)
      getMSData(false);
  }


  /**
   * Extends Thread but is handed to invokeLater, so its run executes on the event dispatch thread.
   */
  private class ManagedSystemGetter extends Thread
  {
    /**
     * Passed to setLists as newNode, deciding whether the assigned model is rebuilt from the pool.
     */
    private boolean resetAssigned = false;

    ManagedSystemGetter(boolean resetAssigned)
    {
      this.resetAssigned = resetAssigned;
    }

    public void run()
    {
      Function function = unit.entry(entryOf.Public,"ManagedSystemGetter.run()");

      setBusy(true);

      try
      {
        PBased agents   = null;

        Affinity filterAffinity = new Affinity((Affinity) HistConfigDistributionPanelHandler.this.thePool.getProperty("HIST_FORMULA_AFFINITY", new Affinity()));
        // Remove the version affinity.
        filterAffinity.setAllVersions();
        String filterAffinityLS = filterAffinity.toString();

        if (filterAffinityLS != null)
            agents = ManagedSystemListHelper.GetManagedSystemLists("-16600", filterAffinityLS, false);

        // populate the cms list for use elsewhere
        PBased cms      = ManagedSystemListHelper.GetManagedSystemLists("-16601", CMSAffinity.toString());

        // A null agents result skips setLists, so the lists keep their previous contents.
        MutablePBased cMutablePBased = (MutablePBased)agents;

        if (function.isTracing(classOf.Detail))
        {
          String productCode        = null;
          String primaryNodeProdNm  = null;
          String primaryNodeAppID   = null;
          String primaryNodeCollNm  = null;
          String primaryNodeTableNm = null;
          String filterAffinityStr  = null;

          productCode = (String) thePool.getProperty("-1077");

          PBased curNode = (PBased) thePool.getProperty("-4007");

          if (curNode != null)
          {
            primaryNodeProdNm  = (String) curNode.getProperty("-1077");
            primaryNodeAppID   = (String) curNode.getProperty("-1028");
            primaryNodeCollNm  = (String) curNode.getProperty("-1022");
            primaryNodeTableNm = (String) curNode.getProperty("TABLENAME");
          }

          filterAffinityStr  = filterAffinityLS;

          function.print("Pool Product Code: " + productCode);
          function.print("Selected Node Product Name: " + primaryNodeProdNm);
          function.print("Selected Node Application ID: " + primaryNodeAppID);
          function.print("Selected Node Collection Name: " + primaryNodeCollNm);
          function.print("Selected Node Table Name: " + primaryNodeTableNm);
          function.print("Filter Affinity: " + filterAffinityStr);
        }

        // cmsData is stored before setLists runs, because setLists reads it as soon as agent data
        // is present.
        if (cms != null)
          setCMSList(cms);

        if (cMutablePBased != null)
          setLists(cMutablePBased, resetAssigned);
      }
      catch (Exception e)
      {
        // Any failure in the fetch or the rebuild is only traced; the finally block still clears
        // the busy cursor.
        if (function.isTracing(classOf.Error))
          function.print(e,true);
      }
      finally
      {
        setBusy(false);
      }

      function.exit();
    }
  }
}
