package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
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

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Pair;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DistributionPanelHandler extends CPanelBaseHandler 
                                      implements KfwIds
                                               , ActionListener
                                               , ListSelectionListener   // used to track selections for adding and removing
{
    private final static String IBMCopyright = FW_Globals.IBMCopyright;

    private static Unit unit = null;
    static
    {
        unit = new Unit("DistributionPanelHandler", "candle.fw.pres.dialogs", "1.17");
    }

    public static final String  ASSIGNED_LIST             = "ASSIGNED_LIST";
    public static final String  AVAIL_MS_LIST             = "MS_LIST";
    public static final String  AVAIL_MSL_LIST            = "MSL_LIST";
    public static final String  READ_ONLY                 = "READ_ONLY";

    public static final int MANAGED_SYSTEM     = 0;
    public static final int MANAGED_SYSTEM_LIST  = 1;

    // ------------------------------------------------------------
    // this member variable is required in order to access the
    // CPanel that is being handled by this handler. It is set
    // in afterPanelBuilt
    // ------------------------------------------------------------
    private CPanel cPanel = null;

    private Bundle bundle;

    // ------------------------------------------------------------
    // one member variable is declared for every GUI element on
    // the panel; they are looked up in afterPanelBuilt
    // ------------------------------------------------------------
    protected JPanel basePane;

    public JList assignedList;
    public JList availMSlist;
    public JList availMSLlist;

    private JScrollPane assignedListScrollPane;
    private JScrollPane availMSlistScrollPane;
    private JScrollPane availMSLlistScrollPane;

    protected JButton addButton;
    protected JButton  removeButton;


    // ------------------------------------------------------------
    // models behind the lists
    // ------------------------------------------------------------
    protected OrderedModel assignedNodes;
    protected OrderedModel availableNodes;
    protected OrderedModel availableNodeLists;

    // read-only mode starts as false. It is taken from the
    // data pool's READ_ONLY value in setData
    protected boolean readOnlyMode = false;

    // altListMode starts as false. To set it
    // true, call setAltListMode and pass a true value
    protected boolean altListMode = false;
    
    private Array panelListeners;
    protected PBasedPanelDataPool thePool;

    private Thread populateThread = null;
    /**
     *   DistributionPanelHandler Constructor
     */
    public DistributionPanelHandler () 
    { 
        Function f = unit.entry(entryOf.Public, "DistributionPanelHandler" );

        bundle = KfwBundle.getBundle();
        panelListeners = new Array();

        f.exit();
    }


    // -----------------------------------------------------------------
    // setAltListMode is a protected method and therefore is not in the
    // traditional category of methods that will be called from outside
    // the class
    // -----------------------------------------------------------------
    protected void setAltListMode(boolean listFlag)
    {
        altListMode = listFlag;
    }


    /**
     *<code>beforePanelBuilt</code> is a dialog method. It receives a CPanelDialog as
     *input. It calls the equivalent method in its parent and then finishes processing.
     *This might be extended if there is a need to access the CPanelDialog object prior to
     *building this dialog
     *
     *@param dialog - input parameter. A reference to the parent dialog is passed to its children
     */
    public void beforePanelBuilt( CPanelDialog dialog )
    {
        Function t = unit.entry(entryOf.Public,  "beforePanelBuilt(CPanelDialog)");

        super.beforePanelBuilt(dialog);

        t.exit();
    }

    /**
     *<code>afterPanelBuilt</code> is a dialog method. It does not receive any parameter(s).
     *It calls the equivalent method in its parent and then finishes processing. 
     */
    public void afterPanelBuilt()
    {
        Function t = unit.entry(entryOf.Public, "afterPanelBuilt" );

        super.afterPanelBuilt();

        // ------------------------------------------------------------
        // set the class variable (cPanel) with the appropriate value.
        // See other javadoc for the CPanel class location and a list
        // of its methods
        // ------------------------------------------------------------
        cPanel = tPanel();
        
        // Width of 240 with a height of 0 fixes the width of each list's scroll pane at both its
        // minimum and preferred size, so the three lists stay equally wide while the layout
        // decides their height.
        final Dimension ListPreferredSize = new Dimension( 240, 0 );

  
        // ------------------------------------------------------------
        // look up the GUI elements of the panel
        // ------------------------------------------------------------
        basePane = (JPanel)cPanel.getComponent("BASE_PANE");

        assignedList     = (JList)cPanel.getComponent(ASSIGNED_LIST);
        availMSlist      = (JList)cPanel.getComponent(AVAIL_MS_LIST);
        availMSLlist     = (JList)cPanel.getComponent(AVAIL_MSL_LIST);

        assignedListScrollPane = (JScrollPane) cPanel.getComponent("ASSIGNED_LIST_SCROLL_PANE");
        availMSlistScrollPane = (JScrollPane)cPanel.getComponent("MS_LIST_SCROLL_PANE");
        availMSLlistScrollPane = (JScrollPane)cPanel.getComponent("MSL_LIST_SCROLL_PANE");

        addButton = (JButton)cPanel.getComponent("ADD_BUTTON");
        removeButton = (JButton)cPanel.getComponent("REMOVE_BUTTON");
        
        assignedListScrollPane.setMinimumSize(ListPreferredSize);
        assignedListScrollPane.setPreferredSize(ListPreferredSize);
        availMSlistScrollPane.setMinimumSize(ListPreferredSize);
        availMSlistScrollPane.setPreferredSize(ListPreferredSize);
        availMSLlistScrollPane.setMinimumSize(ListPreferredSize);
        availMSLlistScrollPane.setPreferredSize(ListPreferredSize);
        
        // Each model keeps its entries ordered by NamePredicate, so entries stay sorted
        // case-insensitively by name as they are added or moved, whatever order they arrive in.
        assignedNodes = new OrderedModel(new DistributionPanelHandler.NamePredicate());
        availableNodes = new OrderedModel(new DistributionPanelHandler.NamePredicate());
        availableNodeLists = new OrderedModel(new DistributionPanelHandler.NamePredicate());
        assignedList.setModel(assignedNodes);
        availMSlist.setModel(availableNodes);
        availMSLlist.setModel(availableNodeLists);

        // A prototype cell value makes the list size every cell from this one string instead of
        // measuring each entry, which keeps layout fast on long lists. The wide and descending
        // letters give each cell room for long names and tall glyphs.
        assignedList.setPrototypeCellValue( "0123456789WWWWWWWWWWWWWWWWWWgjbf");
        availMSlist.setPrototypeCellValue( "0123456789WWWWWWWWWWWWWWWWWWgjbf");
        availMSLlist.setPrototypeCellValue( "0123456789WWWWWWWWWWWWWWWWWWgjbf");
        registerComponentListeners();
        
        addButton.setEnabled(false);
        removeButton.setEnabled(false);

        t.exit();
    }
 
    protected void registerComponentListeners() {
        // register listeners here
        assignedList.addListSelectionListener( this );
        availMSlist.addListSelectionListener( this );
        availMSLlist.addListSelectionListener( this );
        addButton.addActionListener(this);
        removeButton.addActionListener(this);
    }
    
    protected void deregisterComponentListeners() {
        // deregister listeners here
        assignedList.removeListSelectionListener( this );
        availMSlist.removeListSelectionListener( this );
        availMSLlist.removeListSelectionListener( this );
        addButton.removeActionListener(this);
        removeButton.removeActionListener(this);
    }
    
    /**
     *<code>setData</code> is a dialog method. It receives a Object as
     *input. It calls the equivalent method in its parent and then finishes processing.
     *This will be the method that actually places the data onto the panel. It should
     *be noted that any changes to the data being presented are conducted by the elements
     *on the panel, not by the handler for the panel.
     *
     *@param obj - input parameter. It is the data pool for this panel
     */
    public void setData( Object obj )
    {
        Function t = unit.entry(entryOf.Public,  "setData(Object)");
        setData(obj, true);
        t.exit();
    }

    public void setData( Object obj, boolean autoPopulate )
    {
        Function t = unit.entry(entryOf.Public,  "setData(Object,boolean)");

        if( obj instanceof PBasedPanelDataPool) {
            thePool = (PBasedPanelDataPool) obj;
            super.setData(obj);
            // A missing READ_ONLY value keeps whatever mode was in effect before, not necessarily
            // false.
            Boolean val = (Boolean)thePool.getInitialValue(READ_ONLY);
            if( val != null )
            {
                readOnlyMode = val.booleanValue();
            }

            // Read-only mode disables the lists unless alternate list mode is set. In alternate
            // list mode the lists stay selectable even when the pool is read-only.
            assignedList.setEnabled(!readOnlyMode || altListMode);
            availMSlist.setEnabled(!readOnlyMode || altListMode);
            availMSLlist.setEnabled(!readOnlyMode || altListMode);

            // --------------------------------------------------
            // empty any lists that were created 
            // by previous node selections
            // --------------------------------------------------
            assignedList.clearSelection();
            availMSlist.clearSelection();
            availMSLlist.clearSelection();

            assignedNodes.clear();
            availableNodes.clear();
            availableNodeLists.clear();
            
            addButton.setEnabled(false);
            removeButton.setEnabled(false);

            // --------------------------------------
            // now fill the 'Assigned' list from
            // the data pool's Assigned list Property
            // --------------------------------------
            Array assigned = (Array)thePool.getInitialValue( ASSIGNED_LIST );
            setList(assignedList, assigned);

            // With autoPopulate false, the available models were just cleared and are only marked
            // changed, so both available lists show empty until the caller fills them.
            if(autoPopulate)
            {
                // --------------------------------------
                // populate the available lists in the
                // background; the 'assigned' list is passed
                // so that assigned entries are left out
                // --------------------------------------
                populateThread = AvailableMSListsPanelHelper.populatePanel(
                    thePool, 
                    assignedList, 
                    availMSlist, 
                    availMSLlist, 
                    AvailableMSListsPanelHelper.getPopulateAvailableListsMethod(this));
            }
            else
            {
                availableNodes.setChanged();
                availableNodeLists.setChanged();
            }

        }

        t.exit();
    }

    /**
     *<code>getData</code> is a dialog method. It does not input any parameters.
     *It stores the current contents of the assigned list as current values
     *in the data pool.
     */
    public void getData()
    {
        Function t = unit.entry(entryOf.Public, "getData" );

        super.getData();

        // copy the assigned list and store it as the current
        // value in the data pool
        Array assignedPropertyValue = new Array();
        setArray(assignedPropertyValue, assignedNodes);
        thePool.setCurrentValue( ASSIGNED_LIST, assignedPropertyValue );
        
        assignedPropertyValue = new Array();
        setArray(assignedPropertyValue, availableNodes);
        thePool.setCurrentValue( AVAIL_MS_LIST, assignedPropertyValue );
        
        assignedPropertyValue = new Array();
        setArray(assignedPropertyValue, availableNodeLists );
        thePool.setCurrentValue( AVAIL_MSL_LIST, assignedPropertyValue );

        t.exit();
    }

    /**
     *<code>getAssignedList</code> returns the current contents of the Assigned
     *list. This method does not actually update the 
     *thePool object that was passed in as part of 'setData'.
     */
    public Array getAssignedList()
    {
        Function t = unit.entry(entryOf.Public, "getAssignedList" );
        Array destArray = new Array();
        setArray(destArray, (OrderedModel)assignedList.getModel() );
        return (Array)t.exitFunction(destArray);
    }

    // --------------------------------------
    // fill the list component to reflect the
    // data in the supplied array
    // --------------------------------------
    protected void setList( JList component, Array list)
    {
        Function t = unit.entry(entryOf.Public, "setList(JList,Array)" );
        if ( list != null) {
            setBusy(true);
            // -------------------------------------
            // Clear the model before adding items to the model
            // to prevent duplicate entries.
            // -------------------------------------
            OrderedModel dm = (OrderedModel)component.getModel();
            // The handler stops listening while the model is rebuilt, so clearing and refilling it
            // does not fire selection events that would toggle the buttons part way through.
            component.removeListSelectionListener(this);
            dm.clear();
            Enumeration e = list.elements();
            while( e.hasMoreElements() )
            {
                // Every entry loaded from an array starts out marked as a single system.
                // populateAvailableLists later marks the ones that name a list.
                dm.add(new ListObject(((String)e.nextElement()).trim(),true));
            }
            dm.setChanged();
            component.addListSelectionListener(this);
            setBusy(false);
        }          

        t.exit();
    }
        
    protected void setArray(Array destArray, OrderedModel sourceList)
    {
            Function t = unit.entry(entryOf.Public, "setArray(Array,OrderedModel)" );
            
        // -------------------------------------------
        // the model may be null
        // only bother if it is non-null
        // -------------------------------------------
            if( sourceList != null ) {
                    Enumeration e = sourceList.elements();
                    while ( e.hasMoreElements() )
                    {
                Object oo = e.nextElement();
                destArray.add(oo);
                    }
            }
        t.exit();
    }

    // -----------------------------------------
    // lists and buttons have been created
    // now enable the Add and Remove buttons
    // based on whether the appropriate list
    // has one or more selections
    // -----------------------------------------
    protected void setListButtons(ListSelectionEvent b)
    {
        Function t = unit.entry(entryOf.Public, "setListButtons()" );
                
        boolean assignedlistSelected = !assignedList.isSelectionEmpty();
        boolean availMSlistSelected = !availMSlist.isSelectionEmpty();
        boolean availMSLlistSelected = !availMSLlist.isSelectionEmpty();
        // When both alternate list mode and read-only mode are set, the lists stay enabled for
        // selection, but the buttons are left as they are. They were disabled in setData, so
        // nothing can be added or removed.
        if( !(altListMode && readOnlyMode) ) 
        {
            removeButton.setEnabled(assignedlistSelected);
            addButton.setEnabled(availMSlistSelected || availMSLlistSelected);
        }
        t.exit();
    }

    protected void moveToAssigned()
    {
        Function t = unit.entry(entryOf.Public, "moveToAssigned()" );
        setBusy(true);
        addButton.setEnabled(false);
        // Listeners stay off until the entries have been moved and the follow-up on the event
        // thread has re-registered them. This keeps a second click or a selection
        // change from acting on half-moved models.
        deregisterComponentListeners();
        // The move runs on the Swing event thread, and all selection clearing, listener notification,
        // change marking and re-registration is queued to run on it after the move.
        final Runnable mt = new Runnable() {
            public void run() {

                Object[] availItems = availMSlist.getSelectedValues();
                Object[] availListItems = availMSLlist.getSelectedValues();

                // ---------------------------------------
                // move objects to the assigned model
                // start with items in the available nodes
                // ---------------------------------------
                if (availItems.length > 0) {
                    // The selected values are walked from last to first. Each one is removed from
                    // its source model while the loop is still running, and the selections were
                    // read into arrays before any change was made.
                    for( int i = availItems.length-1; i >= 0; --i ) {
                        Object o = availItems[i];
                        if (o != null) {
                            assignedNodes.add(o);
                            availableNodes.remove(o);
                        }
                    }
                }
                // --------------------------------------
                // now do the available nodelists
                // --------------------------------------
                if (availListItems.length > 0) {
                    for( int i = availListItems.length-1; i >= 0; --i ) {
                        Object o = availListItems[i];
                        if (o != null) {
                            assignedNodes.add(o);
                            availableNodeLists.remove(o);
                        }
                    } 
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // ------------------------------------------------------------
                        // clear old selections
                        // ------------------------------------------------------------
                        availMSlist.clearSelection();
                        availMSLlist.clearSelection();
                        // Listeners are told before the models are marked changed. They receive a
                        // snapshot array of the assigned model as it is after the move.
                        fireDistributionPanelListeners();
                        availableNodes.setChanged();
                        availableNodeLists.setChanged();
                        assignedNodes.setChanged();
                        registerComponentListeners();
                        setBusy(false);
                    }
                });

            }
        };
        SwingUtilities.invokeLater(mt);
            
        t.exit();
    }

    protected void removeFromAssigned()
    {
        Function t = unit.entry(entryOf.Public, "removeFromAssigned()" );
        setBusy(true);
        removeButton.setEnabled(false);
        deregisterComponentListeners();
            
        final Runnable mt = new Runnable() {
            public void run() {
                    ListObject lo = null;
                Object[] assignedItems = assignedList.getSelectedValues();
                Object obj = null;
                // ---------------------------------------
                // move selected objects from the assigned model
                // back to the available nodes or node lists
                // ---------------------------------------
                for( int i = assignedItems.length-1; i >= 0; --i ) {
                    obj = assignedItems[i];
                    lo = (ListObject)obj;
                    if (lo != null) {
                        if (lo.isNode()) {
                                    availableNodes.add(obj);
                                } else {
                                    availableNodeLists.add(obj);
                                }
                            // The entry is removed from the assigned model after it has been added
                            // to the available model, so it is never missing from both models at
                            // once.
                            assignedNodes.remove(obj);
                        }
                }

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        assignedList.clearSelection();
                        fireDistributionPanelListeners();
                        availableNodes.setChanged();
                        availableNodeLists.setChanged();
                        assignedNodes.setChanged();
                        registerComponentListeners();
                        setBusy(false);
                    }
                });
            }

        };
        SwingUtilities.invokeLater(mt);
            
        t.exit();
    }

    // -----------------------------------------------------------------
    // Action Listeners
    // -----------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
        Function t = unit.entry(entryOf.Public, "actionmPerformed(ActionEvent)" );

        // Only buttons are registered as action sources, so the cast holds for the events this
        // handler subscribes to. Any other button is ignored.
        JButton b = (JButton)e.getSource();
        if(b == addButton) {
            moveToAssigned();
        } else if (b == removeButton) {
            removeFromAssigned();
        } else {
            t.exit();
            return;
        }

        t.exit();
    }

    // -----------------------------------------------------------------
    // List Listeners
    // -----------------------------------------------------------------
    public void valueChanged( ListSelectionEvent l )
    {
        Function t = unit.entry(entryOf.Public, "valueChanged(ListSelectionEvent)" );
            
        // Buttons are updated only once a selection has settled, not on every intermediate event
        // while the user is dragging.
        if (!l.getValueIsAdjusting())
        {
            setListButtons(l);
        }
        t.exit();
    }
  
    /**
     *<code>cleanup</code> is a dialog method. It does not receive any parameters
     */
    public void cleanup()
    {
        Function t = unit.entry(entryOf.Public, "cleanup()" );
            
        // A finished or never-started populate thread needs no stopping. Otherwise it is ended
        // before the models it fills are cleared and set to null below.
        if (populateThread != null && populateThread.isAlive() ) {
            ((AvailableMSListsPanelHelper.PopulateThread)populateThread).end();
            populateThread = null;
        }
        deregisterComponentListeners();
        // After cleanup the listener array and the models are null, so this handler cannot be
        // reused without building the panel again.
        panelListeners.clear();
        panelListeners = null;
        super.cleanup();
        assignedNodes.clear();
        availableNodes.clear();
        availableNodeLists.clear();
        assignedNodes = null;
        availableNodes = null;
        availableNodeLists = null;
        t.exit();
    }
    
    // ----------------------------------------------------------
    // DistributionPanelListener support
    // ----------------------------------------------------------
    public void addDistributionPanelListener(DistributionPanelListener dpl)
    {
        Function t = unit.entry(entryOf.Public, "addDistributionPanelListener" );
        // The instanceof test is false for null, so a null listener is never added or removed.
        if( dpl instanceof DistributionPanelListener )
            panelListeners.add(dpl);

        t.exit();
    }
    
    public void removeDistributionPanelListener(DistributionPanelListener dpl)
    {
        Function t = unit.entry(entryOf.Public, "removeDistributionPanelListener" );
        if( dpl instanceof DistributionPanelListener )
            panelListeners.remove(dpl);

        t.exit();
    }
    
    protected void fireDistributionPanelListeners()
    {
        Function t = unit.entry(entryOf.Public, "fireDistributioPanelListeners" );
        Array  assignedArray;
        DistributionPanelListener dpl;
        Enumeration el = panelListeners.elements();
        // The snapshot of the assigned list is built only when there is at least one listener.
        if( el.hasMoreElements() )
        {
            assignedArray = new Array();
            setArray(assignedArray, (OrderedModel)assignedList.getModel());
            while( el.hasMoreElements() )
            {
                dpl = (DistributionPanelListener)el.nextElement();
                // Each listener's exception is swallowed, so one failing listener does not stop
                // the others from being notified.
                try {
                    dpl.assignedListModified(assignedArray);
                } catch ( Exception e)
                {
                }
            }
            // Listeners get the same array instance, and it is emptied once they all return. A
            // listener that keeps the reference will later see it empty.
            assignedArray.clear();
            assignedArray = null;
        }
        t.exit();
    }
    
    /**
     * Busy feedback is always posted to the Swing event thread, so it may be called from worker
     * threads. Calls run in the order they are posted, which is why a true always precedes the
     * matching false.
     */
    protected void setBusy(final boolean busy) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                UIFeedbackMgr.setForegroundBusy(basePane, busy, true, false);
            }
        });
    }
 
    /**
     * populateAvailableLists adds the managed systems of the given PBased to the
     * available model and, unless flattenCompositeGroups is set, its managed system
     * lists to the available list model. Entries already in distributionList are
     * skipped, and entries of distributionList that name a list are marked as lists.
     */
    public static void populateAvailableLists( OrderedModel availableModel, OrderedModel availableListModel, 
        PBased pBased, OrderedModel distributionList, boolean flattenCompositeGroups) {
        
        Function t = unit.entry(entryOf.Public, "populateAvailableLists(OrderedModel,OrderedModel,PBased,OrderedModel,boolean)" );

        if (pBased != null) {
            
            // ------------------------------------------
            // first build the individual node list
            // ------------------------------------------                
            Array nodes = (Array)pBased.getProperty("-1043");
            // Systems whose name already appears in distributionList are skipped, so an assigned
            // system is never offered as available too.
            if (nodes!=null) {
                String aNodeName = null;
                boolean alreadyAssigned = false;
                for( Enumeration enodes = nodes.elements();enodes.hasMoreElements(); ) {
                    
                    // A property set with no name yields an empty string rather than null, so the
                    // equals test below does not fail on it.
                    aNodeName = (String)((PropertySet)enodes.nextElement()).getProperty("-1020", "");

                    // don't show nodes already in the dest list
                    alreadyAssigned = false;
                    for( Enumeration assignedElements = distributionList.elements();assignedElements.hasMoreElements(); ) {
                        if (aNodeName.equals(((ListObject)assignedElements.nextElement()).name)) {
                            alreadyAssigned = true;
                            break;
                        }
                    }
                    if (!alreadyAssigned) {
                        availableModel.add(new ListObject(aNodeName,true));
                    }
                }
            }
            // ------------------------------------------
            // now build the nodePSet list
            // ------------------------------------------
            if (!flattenCompositeGroups) {
            
                Array nodePsets = (Array)pBased.getProperty("NODELIST");
                if (nodePsets != null) {
                    // This pass marks each assigned entry as a list when its name starts with '*'
                    // or matches the name of one of the list property sets, so that removing it
                    // later sends it back to the list model.
                    if (distributionList != null) {
                        ListObject alo;
                        String aPSETname;
                        for( Enumeration e= distributionList.elements();e.hasMoreElements(); ) {
                            alo = (ListObject)e.nextElement();
                            aPSETname = (String)alo.first;
                            // A name that starts with '*' is treated as a list without looking it
                            // up. charAt(0) needs the name to be non-empty.
                            if (aPSETname.charAt(0) == '*') { //*nodelists
                                alo.setIsNode(false);
                                continue;
                            }
                            for( Enumeration nt=nodePsets.elements();nt.hasMoreElements(); ) {
                                PropertySet nodePset = (PropertySet)nt.nextElement();
                                if (aPSETname.equals(
                                    (String)nodePset.getProperty("-1020", ""))) {
                                    alo.setIsNode(false);
                                    break;                                
                                }
                            }
                        }
                    }                    
                    for( Enumeration nt=nodePsets.elements();nt.hasMoreElements(); ) {
                        PropertySet nodePset = (PropertySet)nt.nextElement();
                        String nodePSetName = (String)nodePset.getProperty("-1020", "");
                        // don't show nodes already in the dest list
                        boolean alreadyAssigned = false;
                        for( Enumeration assignedElements = distributionList.elements();assignedElements.hasMoreElements(); ) {
                            if (nodePSetName.equals(((ListObject)assignedElements.nextElement()).name)) {
                                alreadyAssigned = true;
                                break;
                            }
                        }
                        if (!alreadyAssigned) {
                            availableListModel.add(new ListObject(nodePSetName,false));
                        }
                    }
                }
            }
        } 
        
        t.exit();
    } // end of populateAvailableLists()
 
    public Pair editMSLs(Container parentPanel, PBased pSet) {

        Function t = unit.entry(entryOf.Public, "editMSLSs(java.awt.Container, PBased)" );
        
        ObjectGroupDialog odialog = null;
        // allow only 1 MSL to be edited at a time
        int nSelectedMSLs = availMSLlist.getSelectedIndices().length;
        int nSelectedMSLnodes = 0;
        ListObject MSL =null;
        if( nSelectedMSLs <= 1 ) {
            Object[] assignedItems = assignedList.getSelectedValues();
            for( int i=0; i<assignedItems.length; ++i ) {
                ListObject lio = (ListObject)assignedItems[i];
                // Only assigned entries not marked as single systems count. With two such entries
                // the sum exceeds one and the other branch is taken.
                if (!lio.isNode()) { //MSL
                    MSL = lio;
                    ++nSelectedMSLnodes;
                }
            }
        }
        
        if( nSelectedMSLs + nSelectedMSLnodes == 1 ) {
        
            // ----------------------------------------------------------
            // editing an existing MSL
            //
            // exactly one MSL is selected, either in the available
            // MSL list or in the assigned list
            // ----------------------------------------------------------
            if( nSelectedMSLs == 1 ) {
                MSL = (ListObject)availMSLlist.getSelectedValue();
            }

            ListObject originalMSL = MSL;
            // The flag passed to the dialog is the inverse of isNode, so it is true for a list.
            Boolean originalIsNode = MSL != null ? Boolean.valueOf(!MSL.isNode()) : null;
                
            // The managed system list cache is initialized before the dialog opens on an existing
            // list.
            ManagedSystemListHelper.initializeCache();
            
            odialog = new ObjectGroupDialog( parentPanel, "MANAGED_SYSTEM", 
            	originalMSL!=null? originalMSL.name:null, originalIsNode.booleanValue(), null);
                
        } else {
            // ----------------------------------------------------------
            // no single MSL is selected: open the dialog on the
            // systems of the affinity of the given PBased
            // ----------------------------------------------------------
            String dummyMSSysName = null;
                if (pSet!=null) {
                        String affinityStr = (String)pSet.getProperty("-1032");

                        try{
                                // A property that cannot be parsed as an affinity leaves the
                                // system name null. The error is traced rather than raised, and
                                // the dialog still opens.
                                dummyMSSysName = (new Affinity(affinityStr)).systems().toString();
                        }catch(Exception ex){
                                 if(t.isTracing(classOf.Error)) {
                                 t.print(ex, true);
                           }
                        }
                   }
            odialog = new ObjectGroupDialog( parentPanel, "MANAGED_SYSTEM", 
            		dummyMSSysName , false, null );
        }
        // The result pairs whether the dialog reported changes with the list of entries it
        // removed. That list can be passed to filterRemoved.
        boolean changesMade = odialog.changesWereMade();
        if( t.isTracing(classOf.Detail)) 
        {
            t.print("changesMade is " + changesMade);
        }
        Pair retValue = new Pair();
        retValue.first = new Boolean(changesMade);
        retValue.second = odialog.getRemovedList();
            
        return (Pair)t.exitFunction(retValue);
    }
    
    /**
     * Each removed entry of type MANAGED_SYSTEM takes out at most one matching name from
     * targetArray. The result is true if any name was removed.
     */
    public boolean filterRemoved(Array filterRemovedList, Array targetArray) {
    
        Function t = unit.entry(entryOf.Public, "filterRemoved(Array,Array)" );
        boolean added=false;
        
        if (filterRemovedList != null) {
            setBusy(true);
            for( Enumeration e = filterRemovedList.elements();e.hasMoreElements(); ) {
                // check filteredRemovedList for the delete list
                Pair removed = (Pair)e.nextElement();
                String aType = (String)removed.second;
                if (aType!=null && aType.equals("MANAGED_SYSTEM")) {
                    String targetStr = (String)removed.first;
                    // The inner loop breaks right after the removal, so the enumeration is never
                    // advanced past a changed array.
                    for( Enumeration f = targetArray.elements();f.hasMoreElements(); ) {
                        
                        String aStr = (String)f.nextElement();
                        if( targetStr.equals(aStr) ) {
                            targetArray.remove(aStr);
                            added=true;
                            break;
                        }
                    }
                }
            }
            setBusy(false);
        }
            
        return (boolean)t.exitFunction(added);
    }
    
    /**
     * The second value of the pair mirrors isNode, 0 for a single system and 1 for a list.
     * setIsNode keeps the two in step.
     */
    public static class ListObject extends Pair {
        boolean isNode;
        public String name;
        ListObject(String name, boolean isNode) {
            super((Object)name, isNode?new Integer(0):new Integer(1));
            this.name = name;
            this.isNode = isNode;
        }
        public String toString() {
            return name;
        }
        /**
         * Equality uses only the name, so a system and a list with the same name count as equal
         * for the models' add and remove.
         */
        public boolean equals(Object obj) {
            boolean doEquals = false;
            if( obj == this )
                doEquals = true;
            else if( obj instanceof ListObject 
                     && ((ListObject)obj).name.equals(name) )
            {
                doEquals = true;
            }
            return doEquals;
        }
        public void setIsNode(boolean isNode) {
            this.isNode = isNode;
            if (isNode) {
                second = new Integer(0);
            } else {
                second = new Integer(1);
            }
        }
        public String name() {
            return this.name;
        }
        public boolean isNode() {
            return this.isNode;
        }
    }
    static public class NamePredicate implements BinaryPredicate {  
         public boolean execute(Object x, Object y) { 
             // is x less than y?
             if( x instanceof PBasedModel && y instanceof PBasedModel) {
                 return (((String)((PBasedModel)x).getProperty("-1020")).
                     compareToIgnoreCase((String)((PBasedModel)y).getProperty("-1020")) < 0);
             } else if( x instanceof Pair && y instanceof Pair) {
                 return (x.toString().compareToIgnoreCase(y.toString()) < 0);
             } else {
                 return(false);
             }
         } // execute()          
     } // class
}
