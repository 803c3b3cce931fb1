/*
 * Lets the user choose situations for one managed-system node and stores their ids in the state of
 * the chart adapter that opened the dialog. The constructor lays out the table and starts a
 * background load. populateWithSituations builds the sorted rows and two static lookup maps, one
 * keyed by display name and one by id. Back on the event thread the table is filled and situations
 * saved in the state are preselected, then the dialog opens, or an information message appears if
 * nothing is available. Selection drives the buttons and toolbar actions through syncControls, and
 * Apply and OK write the ids back. The edit actions open another editor and then close this
 * dialog.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Analytics;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.model.SituationHelper;
import candle.fw.model.SituationOverrideHelper;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.MenuBarAdapter;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.JCChartAdapter;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.PredicateTableAdapter;
import candle.fw.pres.adapters.TableHelper;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.SituationFormula;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.DurationSpinner;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.FixMessageFormat;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.OrderedMap;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.predicates.LessCollator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SituationBaselineDialog extends DialogAdapter implements KfwIds, KeyListener
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;
    private static Unit unit = new Unit("SituationBaselineDialog", "candle.fw.pres.dialogs", "1.12");
    private static final Bundle bundle = KfwBundle.getBundle();
    private static final ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
    private static final Bundle imageBundle = KfwImageBundle.getBundle();
    private JCChartAdapter adapter = null;
    private Sequence attributes = null;
    protected static final String CONTEXT_DIALOG = "fw.pres.dialogs.SituationBaselineDialog";
    private JDialog plsWaitDialog = null;
    private JComponent positioningComponent = null;
    private static final int MAX_COLUMN_CHARACTERS = 50;
    private static final String SIT_NAME = bundle.getString("MNSO_NAMETEXT");
    private static final String SIT_STATUS = bundle.getString("MNSO_STATTEXT");
    private static final String OVERRIDES_EXIST = bundle.getString("MNSO_OVERTEXT");
    private static final String SIT_FORMULA = bundle.getString("MNSO_FMLATEXT");
    /**
     * The node, its affinity and both lookup maps are static, so every instance shares them; the
     * last constructor or load to run wins, and cleanup sets all four to null.
     */
    private static String node = null;
    private static String nodeAff = null;
    private Hashtable startContext = null;
    /**
     * Filled by showContextMenu with the rows the popup acts on; editApply builds its own local
     * list instead.
     */
    private SituationBaselineRow[] targets = null;
    /**
     * Column indices are looked up by header text in populateWithSituations, so the row arrays
     * built there follow the column model's order rather than SIT_TABLE_HEADERS directly.
     */
    private int nameColumn;
    private int statusColumn;
    private int overridesColumn;
    private int formulaColumn;
    private int numCols;
    /**
     * Set once any saved situation is matched to a row; syncControls then keeps OK and Apply
     * enabled even with nothing selected, so an empty choice can be applied to clear the saved
     * list.
     */
    private boolean rowSelectedFromState = false;
    /**
     * Display name to info model, used by createSituationBaselineRow to turn a table row back into
     * a situation id and its flags; for duplicate names the first model is kept.
     */
    private static HashMap sitInfoForName = null;
    /**
     * Situation id to info model, used to turn saved or selected ids back into display names.
     */
    private static HashMap sitInfoForId = null;
    private JTable sitTable;
    private JScrollPane sitScroller;
    private JCheckBox showEffectiveCheckbox;
    private SitTableModel sitTableModel;
    /**
     * Column order of the table; numCols is taken from this array's length before any row is
     * built.
     */
    private static final String[] SIT_TABLE_HEADERS = new String[] { SIT_NAME, SIT_STATUS, OVERRIDES_EXIST, SIT_FORMULA };
    private static ImageIcon fxIcon = new ImageIcon(imageBundle.getImage("KFW00699b"));
    private static URL progressURL = KfwImageBundle.class.getResource("images/st48_processing_anim.gif");
    /**
     * Decides whether the edit-expression toolbar action is visible at all.
     */
    boolean adaptiveAllowed = CNPGlobalAppContext.isFeatureSupported("-17046");
    /**
     * Chooses which flag enables the edit-expression action in syncControls: the overridable flag
     * for users who may modify situations, otherwise whether overrides already exist.
     */
    boolean allowEdit = UserManager.getCurrentUser().isPermitted("KFW/SITUATION/*/MODIFY");
    private ActionAdapter editAction = null;
    private ActionAdapter editExpAction = null;
    private Point point = null;

    /**
     * Stores its inputs, builds the action context that the edit actions later read back, and
     * places the dialog either just below positioningComponent or centred on the screen.
     * layoutClientPane runs last because it starts the load that needs adapter, attributes and
     * node to be set.
     */
    public SituationBaselineDialog(Container container, JCChartAdapter adapter, JComponent positioningComponent, Sequence attributes, String node)
    {
        super(container, true, 15, true);
        Function _tf = unit.entry(entryOf.Public, "SituationBaselineDialog(Container, JCChartAdapter, JComponent, Sequence, String)");
        this.adapter = adapter;
        this.positioningComponent = positioningComponent;
        this.attributes = attributes;
        // Written to the static field, so a second dialog replaces the node seen by code still
        // running for the first.
        SituationBaselineDialog.node = node;
        startContext = new Hashtable();
        // editSituation and editExpression fetch this dialog and the workspace from the context
        // under these same keys.
        startContext.put("fw.pres.dialogs.SituationBaselineDialog", this);
        startContext.put("WORKSPACE", adapter.getWorkspace());
        // nodeAff stays null when no node is given or no affinity is found; editSituation and
        // buildPTA then skip setting the affinity property.
        Affinity affinity = ((node != null) ? ManagedSystemListHelper.NodeAffinity(node) : null);
        nodeAff = affinity != null ? affinity.toString() : null;
        final Dimension scr = dialog.getToolkit().getScreenSize();

        String[] array = { node };
        setTitle(FixMessageFormat.format(bundle.getString("KFWc2226"), array));
        setResizable(true);
        if(positioningComponent != null)
        {
            // Copied into a new Point so the shift below does not change anything the component
            // returned. Adding the component's height puts the dialog just under it; the wait
            // dialog and the empty-list message reuse this point.
            point = new Point(positioningComponent.getLocationOnScreen());
            point.y += positioningComponent.getBounds().height;
        }
        else
            point = new Point((scr.width - getWindow().getSize().width) / 2, (scr.height - getWindow().getSize().height) / 2);

        setSuitableLocation(point, null);
        layoutClientPane();
        _tf.exit();
    }

    /**
     * Closes without writing anything to the chart state.
     */
    public void editCancel(EditEvent event)
    {
        Function _tf = unit.entry(entryOf.Public, "editCancel(EditEvent)");
        end();
        close();
        _tf.exit();
    }

    public void editHelp(EditEvent event)
    {
        Function _tf = unit.entry(entryOf.Public, "editHelp(EditEvent)");
        HelpManager.loadTopic("kfw.dialog.sitpicker", null);
        _tf.exit();
    }

    /**
     * Rewrites the chart state's situation list from the current selection. Each row's name is a
     * situation id, not a display name. An existing list object is cleared and refilled in place;
     * otherwise a new one is created. With an empty selection the property is removed entirely, so
     * the chart has no saved situations.
     */
    public void editApply(EditEvent event)
    {
        Function _tf = unit.entry(entryOf.Public, "editApply(EditEvent)");
        MutablePBased state = (adapter != null)? adapter.getState() : null;
        if(state != null)
        {
            SituationBaselineRow[] targets = gatherSelections();
            if(targets.length > 0)
            {
                Array sits = (Array)state.getProperty("-4676");
                // Only a list created here counts as new; refilling an existing list leaves the
                // axis setting as it was.
                boolean isNew = (sits == null);
                if(sits != null)
                    sits.clear();
                else
                    sits = new Array();
                for(int i=0;i<targets.length;i++)
                    sits.add(targets[i].getName());
                if(sits != null)
                {
                    if(isNew)
                    {
                        Object yAxis = state.getProperty("-4216");
                        // For example, a stored Integer 3 becomes 6 on the first apply. A missing
                        // or non-Integer value is left unchanged.
                        if((yAxis instanceof Integer) && (((Integer)yAxis).intValue() != 6))
                            state.putProperty("-4216", 6);
                    }
                    // The checkbox only exists when the chart had a state at layout time.
                    if(showEffectiveCheckbox != null)
                        state.putProperty("-4683", showEffectiveCheckbox.isSelected());
                    state.putProperty("-4676", sits);
                }
            }
            else if(state.containsProperty("-4676"))
                state.removeProperty("-4676");
        }
        _tf.exit();
    }

    public void editOK(EditEvent event)
    {
        Function _tf = unit.entry(entryOf.Public, "editOK(EditEvent)");
        // Apply runs first so the state is written before end and close tear the dialog down.
        editApply(event);
        end();
        close();
        _tf.exit();
    }

    /**
     * Loads the situation list without blocking the event thread. When showWait is true, a small
     * dialog with an animated icon is shown at the same point as the main dialog. The fetch runs
     * on a new thread, and all table changes are posted back with invokeLater. The main dialog is
     * only sized and made visible once at least one row exists; otherwise it is closed and an
     * information message names the node.
     */
    public void updateClientFromModel(final boolean showWait)
    {
        final JLabel label;
        Function _tf = unit.entry(entryOf.Public, "updateClientFromModel (boolean)");
        final String opStr = bundle.getString("KFWc2227");
        final JDialog frame = dialog;
        final String node1 = node;
        if(showWait)
        {
            plsWaitDialog = new JDialog(dialog);
            label = new JLabel(opStr);
            label.setFont(new Font("SansSerif", Font.PLAIN, 12));
            label.setIcon(new ImageIcon(progressURL));
            JPanel desk = new JPanel();
            desk.setLayout(new BoxLayout(desk, BoxLayout.Y_AXIS));
            desk.setBorder(BorderFactory.createEmptyBorder(20, 6, 20, 6));
            desk.add(Box.createVerticalGlue());
            desk.add(label,BorderLayout.CENTER);
            desk.add(Box.createVerticalGlue());
            plsWaitDialog.getContentPane().add(desk);
            plsWaitDialog.setTitle(dialog.getTitle());
            plsWaitDialog.pack();
            plsWaitDialog.setLocation(point);
            plsWaitDialog.setVisible(true);
            setUIFeedback(plsWaitDialog, true);
            // Focus is requested on a later event-thread pass so that it lands after the dialog
            // has been realised.
            SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        plsWaitDialog.requestFocus();
                    }
                });
        }
        setUIFeedback(true);
        setStatus(opStr);

        new Thread()
        {
            public void run()
            {
                // Runs off the event thread; the returned set is already ordered by display name.
                final OrderedSet sorter = populateWithSituations();

                SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            int rowCount = sitTable.getRowCount();
                            // Always removing row 0 avoids index shifting; rowCount is read once
                            // before the loop. For example, 3 rows are removed as row 0 three
                            // times.
                            for(int i=0; i < rowCount; i++)
                                sitTableModel.removeRow(0);

                            Enumeration enum1 = sorter.elements();
                            while(enum1.hasMoreElements())
                            {
                                SortEntry entry = (SortEntry)enum1.nextElement();
                                sitTableModel.addRow(entry.getRowSet());
                            }
                            // Must follow the row inserts, because matching is done against the
                            // display names now in the table.
                            selectRowsFromState();
                            // Rows were already copied into the table model, so emptying the set
                            // does not affect the displayed rows.
                            sorter.clear();
                            TableHelper.resizeTableColumns(sitTable, MAX_COLUMN_CHARACTERS);
                            if(showWait)
                            {
                                setUIFeedback(plsWaitDialog, false);
                                plsWaitDialog.setVisible(false);
                                plsWaitDialog.removeAll();
                                plsWaitDialog = null;
                            }
                            setUIFeedback(false);
                            if(sitTableModel.getRowCount() > 0)
                            {
                                setStatus(bundle.getString("KFWc2228"));
                                dialog.setSize(740, 300);
                                dialog.setVisible(true);
                            }
                            else
                            {
                                // With no rows, the main dialog is closed before it was ever
                                // shown, and only the information message appears.
                                end();
                                close();
                                String errStr =  msgBundle.getString("NO_AVAILABLE_SITS_FOR_SITUATION_BASELINE");
                                String[] errobjs = {node1};
                                errStr = FixMessageFormat.format(errStr, errobjs);
                                JOptionPane pane = new JOptionPane(errStr, JOptionPane.INFORMATION_MESSAGE);
                                JDialog dialog = pane.createDialog(frame, bundle.getString("KFWc2229"));
                                dialog.setLocation(point);
                                dialog.setVisible(true);
                            }
                        }
                    });
            }
        }.start();
        _tf.exit();
    }

    /**
     * Re-selects rows for the situation ids saved in the chart state. Each id is mapped to its
     * display name through sitInfoForId, then the name column is scanned for the first equal cell.
     * Ids with no info model, such as situations not returned by the latest request, are skipped
     * silently.
     */
    private void selectRowsFromState()
    {
        Function _tf = unit.entry(entryOf.Public, "selectRowsFromState()");
        MutablePBased state = (adapter != null)? adapter.getState() : null;
        if(state != null)
        {
            Array sits = (Array)state.getProperty("-4676");
            if(sits != null && !sits.isEmpty())
                for(int i=0; i<sits.size(); i++)
                {
                    String situation = (String)sits.at(i);
                    PBasedModel baseModel = (PBasedModel)sitInfoForId.get(situation);
                    if(baseModel != null)
                    {
                        String modelSit = (String)(baseModel.getProperty("-16009"));
                        for(int j=0; j<sitTable.getRowCount(); j++)
                        {
                            String s = (String)(sitTable.getValueAt(j, nameColumn));
                            if(modelSit.equals(s))
                            {
                                sitTable.addRowSelectionInterval(j, j);
                                // Remembered so that syncControls can keep OK and Apply enabled
                                // after the user clears these selections.
                                rowSelectedFromState = true;
                                break;
                            }
                        }
                    }
                }
        }
        _tf.exit();
    }

    private void setUIFeedback(boolean b)
    {
        setUIFeedback(getWindow(), b);
    }

    private void setUIFeedback(Component jc, boolean b)
    {
        // Marks the given component as busy while the load runs and clears the mark when it
        // finishes.
        UIFeedbackMgr.setForegroundBusy(jc, b, true, false);
    }

    /**
     * Fetches the situations for the node and turns each one into a row array, with status,
     * override marker and formula. Entries go into a set ordered case-insensitively by the
     * SortEntry's text, which is the display name. It also rebuilds both static lookup maps and
     * stores in each info model whether the situation is overridable and whether it is overridden.
     */
    private OrderedSet populateWithSituations()
    {
        Object[] rowSet = null;
        Function _tf = unit.entry(entryOf.Public, "populateWithSituations()");
        OrderedSet sorter = new OrderedSet(new LessCollator(FW_Utility.makeIgnoreCaseCollator()));
        TableColumnModel tcm;
        Array situations;
        // The status map is only requested when both the node and its thru node are known;
        // otherwise every situation takes the default status below.
        String sNode = (node != null)? ManagedSystemListHelper.getThruNode(node) : null;
        OrderedMap sitStatusMap = (sNode != null && node != null)? ManagedNodeStatusObjectsDialog.getSitStatus(sNode, node) : null;
        tcm = sitTable.getColumnModel();
        // Indices come from the column model by header text, so rowSet slots match whatever column
        // order the table has.
        nameColumn = tcm.getColumnIndex(SIT_NAME);
        statusColumn = tcm.getColumnIndex(SIT_STATUS);
        overridesColumn = tcm.getColumnIndex(OVERRIDES_EXIST);
        formulaColumn = tcm.getColumnIndex(SIT_FORMULA);
        situations = (Array) Analytics.makeRequest(node, attributes, null);
        if(_tf.isTracing(classOf.Detail))
            _tf.print("Situations availbale for baseline : "+ situations);

        Array overriddenList = SituationOverrideHelper.isSituationOverridden(node);
        sitInfoForName = new HashMap();
        sitInfoForId = new HashMap();
        if ( situations != null )
        {
            Enumeration sitList = situations.elements();
            while(sitList.hasMoreElements())
            {
                PBased situation = (PBased)sitList.nextElement();
                String sitId = (String)situation.getProperty("-1020");
                String displayName = (String)situation.getProperty("-1022");
                // A situation with no display name is shown and keyed by its id.
                if(displayName == null || displayName.length() == 0)
                    displayName = sitId;

                String formula = (String)situation.getProperty("-17007a" );
                PBasedModel infoModel = new PBasedModel();
                infoModel.putProperty("-1022", sitId);
                infoModel.putProperty("-16009", displayName);
                infoModel.putProperty("-17007a", formula);
                infoModel.putProperty("-17046", ((Boolean)SituationOverrideHelper.isSituationOverridable(infoModel)).booleanValue());
                // Keyed by display name, which createSituationBaselineRow uses to map a table row
                // back to its situation. It is filled below only for a situation given a row, and
                // two situations sharing a display name keep the first model, as the row does.
                sitInfoForId.put(sitId, infoModel);
                // No status map is available when the thru node is unknown
                String deltaStat = (sitStatusMap != null) ? (String)sitStatusMap.get(sitId) : null;
                // statKey picks the icon and buffy picks the text key. For example, "L" gives text
                // key "_S_TEXT" and icon "_S". A missing status gives "KFWz001800_TEXT" and icon
                // "_KFWz001800".
                String statKey = deltaStat;
                String sitStatus = null;
                StringBuffer buffy = new StringBuffer();
                if(deltaStat == null)
                {
                    buffy.append("KFWz001800");
                    statKey = "KFWz001800";
                }
                else if(deltaStat.equals("Y"))
                    buffy.append("_Y");
                else if(deltaStat.equals("N"))
                    buffy.append("_N");
                else if(deltaStat.equals("D"))
                    buffy.append("_D");
                else if(deltaStat.equals("A"))
                    buffy.append("_A");
                else if(deltaStat.equals("P"))
                    buffy.append("_P");
                else if( (deltaStat.equals("S")) || (deltaStat.equals("L")) )
                {
                    // "S" and "L" share both the icon and the text.
                    statKey="S";
                    buffy.append("_S");
                }
                else if(deltaStat.equals("X"))
                    buffy.append("_X");
                else if(deltaStat.equals("E"))
                    buffy.append("_E");
                else if(deltaStat.equals("F"))
                    buffy.append("_F");
                // A status code not listed above leaves only "_TEXT" in the buffer, while its icon
                // key is "_" plus the raw code.
                buffy.append("_TEXT");
                sitStatus = bundle.getString(buffy.toString());
                String fwSStatus = sitStatus;
                // A situation is given a row only when the bundle returns text for its status key;
                // otherwise it is left out of the table and of sitInfoForName.
                if(sitStatus != null)
                {
                    JLabel jlabel = new JLabel(fwSStatus);
                    jlabel.setIcon(new ImageIcon(imageBundle.getImage("_" + statKey)));
                    rowSet = new Object[numCols];
                    rowSet[nameColumn] = displayName;
                    rowSet[statusColumn] = jlabel;
                    rowSet[formulaColumn] = formula;
                    // The overridden flag is stored in the info model as well as in the cell,
                    // because createSituationBaselineRow reads it from the model.
                    if(overriddenList.contains(sitId))
                    {
                        rowSet[overridesColumn] = new ToggleImage(true, fxIcon);
                        infoModel.putProperty("-17049b", true);
                    }
                    else
                    {
                        rowSet[overridesColumn] = new ToggleImage(false, fxIcon);
                        infoModel.putProperty("-17049b", false);
                    }
                    // A second situation with the same display name still gets its own row, but
                    // both rows resolve to the first situation's model.
                    if(sitInfoForName.get(displayName) == null)
                        sitInfoForName.put(displayName, infoModel);
                    sorter.add(new SortEntry(displayName, rowSet));
                    if(_tf.isTracing(classOf.Detail))
                        _tf.print("Adding Situation("+ sitId +"), DELTASTAT: "+ deltaStat +", sitStatus: "+ fwSStatus);
                }
            }
        }
        return sorter;
    }

    /**
     * Builds the table, its scroller, the toolbar panel and the optional checkbox, then starts the
     * load. The toolbar must be built here because that is where editAction and editExpAction are
     * created, and syncControls dereferences both.
     */
    private void layoutClientPane()
    {
        TableColumnModel tcm;
        Function _tf = unit.entry(entryOf.Public, "layoutClientPane()");
        sitTableModel = new SitTableModel();
        // Must be set before the load, because populateWithSituations sizes each row array from
        // it.
        numCols = SIT_TABLE_HEADERS.length;
        for(int i=0; i<numCols; i++)
        {
            String curCol = SIT_TABLE_HEADERS[i];
            sitTableModel.addColumn(curCol);
        }
        sitTable = new JTable(sitTableModel);
        TableHelper.prepStdTable(sitTable, true);
        sitScroller = new JScrollPane(sitTable);
        sitScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        sitScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        PanelAdapter objPanelAdapter = new ObjectPanelAdapter();
        objPanelAdapter.setLayoutConstraints(new Integer(0));
        objPanelAdapter.setSplittable(false);
        JPanel objPanel = (JPanel)objPanelAdapter.getComponent();
        objPanel.setLayout(new BorderLayout());
        objPanel.add(sitScroller, BorderLayout.CENTER);
        getClientPane().add(objPanel, BorderLayout.CENTER);
        ToolBarAdapter tbAdapter = objPanelAdapter.buildToolBar();
        getClientPane().add((Component)tbAdapter.getComponent(), BorderLayout.NORTH);

        TableHelper.prepStdHeaderRenderer(sitTable);
        sitTable.addKeyListener(this);
        SituationBaselineCellRenderer sitRenderer = new SituationBaselineCellRenderer();
        tcm = sitTable.getColumnModel();
        for(int i=0; i<tcm.getColumnCount(); i++)
            tcm.getColumn(i).setCellRenderer(sitRenderer);

        MouseAdapter popupTrigger = new MouseAdapter()
            {
                public void mouseReleased(MouseEvent mo)
                {
                    // The popup trigger is checked on both press and release because platforms
                    // differ in which of the two reports it; any other click resyncs the controls
                    // with the new selection.
                    if (mo.isPopupTrigger())
                        showContextMenu(mo);
                    else
                        syncControls();
                }

                public void mousePressed(MouseEvent mo)
                {
                    if (mo.isPopupTrigger())
                        showContextMenu(mo);
                    else
                        syncControls();
                }
            };

        sitTable.addMouseListener(popupTrigger);
        sitTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // A Swing component has a single parent, so this moves the scroller out of objPanel and
        // puts it directly in the client pane's centre.
        getClientPane().add(sitScroller, BorderLayout.CENTER);

        if(adapter != null && adapter.getState() != null)
        {
            // Shown only when the chart has a state to hold its value, and kept disabled until
            // syncControls sees a selection.
            showEffectiveCheckbox = new JCheckBox(bundle.getString("KFWc2420"));
            showEffectiveCheckbox.setEnabled(false);
            showEffectiveCheckbox.setToolTipText(bundle.getString("KFWc2421"));
            showEffectiveCheckbox.setSelected(((Boolean)adapter.getState().getProperty("-4683", Boolean.FALSE)).booleanValue());
            getClientPane().add(showEffectiveCheckbox, BorderLayout.SOUTH);
        }
        updateClientFromModel(true);
        _tf.exit();
    }

    public void keyTyped(KeyEvent ke)
    {
    }

    public void keyPressed(KeyEvent ke)
    {

    }

    /**
     * Any released key resyncs the controls, so keyboard selection changes update the buttons just
     * as mouse clicks do. Navigation keys also scroll the visible area and invalidate the table.
     */
    public void keyReleased(KeyEvent ke)
    {
        switch (ke.getKeyCode())
        {
        case java.awt.event.KeyEvent.VK_UP :
        case java.awt.event.KeyEvent.VK_DOWN :
        case java.awt.event.KeyEvent.VK_PAGE_UP:
        case java.awt.event.KeyEvent.VK_PAGE_DOWN:
            {
                Rectangle rc = sitTable.getVisibleRect();
                sitTable.scrollRectToVisible(rc);
                sitTable.invalidate();
                break;
            }
        default :
            break;
        }
        syncControls();
    }

    /**
     * Returns one row object per selected table row, in selection order, or an empty array when
     * nothing is selected.
     */
    private SituationBaselineRow[] gatherSelections()
    {
        SituationBaselineRow[] targets = null;
        Function _tf = unit.entry(entryOf.Public, "gatherSelections()");
        int[] selections = sitTable.getSelectedRows();
        int selCount = selections.length;
        targets = new SituationBaselineRow[selCount];
        for(int i=0; i<selCount; i++)
            targets[i] = createSituationBaselineRow(selections[i]);

        return (SituationBaselineRow[])_tf.exitFunction(targets);
    }

    /**
     * Maps a table row back to its situation through the displayed name. The returned row's name
     * is the situation id, and it carries the overridable and overridden flags. Both flags are
     * always present in models stored in sitInfoForName, because that map is filled only after the
     * overridden flag is set.
     */
    private SituationBaselineRow createSituationBaselineRow(int row)
    {
        SituationBaselineRow target = null;
        Function _tf = unit.entry(entryOf.Public, "createSituationBaselineRow(int)");
        String name = (String)sitTable.getValueAt(row, nameColumn);
        PBasedModel infoModel = (PBasedModel)sitInfoForName.get(name);
        String id = (String)(infoModel.getProperty("-1022"));
        target = new SituationBaselineRow(id);
        boolean allowed = ((Boolean)infoModel.getProperty("-17046")).booleanValue();
        boolean effectiveFx = ((Boolean)infoModel.getProperty("-17049b")).booleanValue();
        target.putProperty("-17046", allowed);
        target.putProperty("-17049b", effectiveFx);
        _tf.exitFunction(target);
        return target;
    }

    /**
     * Enables OK and Apply when rows are selected or when saved rows were preselected earlier.
     * Both edit actions are enabled only for exactly one selected row. For that row, editExpAction
     * follows the overridable flag for permitted editors, and follows the overridden flag for
     * everyone else.
     */
    public void syncControls()
    {
        Function _tf = unit.entry(entryOf.Public, "syncControls()");
        boolean enable = false;
        if(gatherSelections().length > 0 || (rowSelectedFromState && gatherSelections().length == 0))
            enable = true;
        getButtonPanel().setEnabled(1, enable);
        getButtonPanel().setEnabled(4, enable);
        if(showEffectiveCheckbox != null)
            showEffectiveCheckbox.setEnabled(enable);
        if(sitTable.getSelectedRowCount() == 1)
        {
            int rowSelected = sitTable.getSelectedRow();
            if(rowSelected >= 0)
            {
                SituationBaselineRow[] selected = gatherSelections();
                Boolean allowed = (Boolean)selected[0].getProperty("-17046", Boolean.FALSE);
                Boolean effectiveFx = (Boolean)selected[0].getProperty("-17049b", Boolean.FALSE);
                editAction.setEnabled(true);
                if(!allowEdit)
                    editExpAction.setEnabled(effectiveFx);
                else
                    editExpAction.setEnabled(allowed);
            }
        }
        else
        {
            editAction.setEnabled(false);
            editExpAction.setEnabled(false);
        }
        _tf.exit();
    }

    /**
     * Also clears and drops the static lookup maps and node fields, which affects any other open
     * instance that shares them.
     */
    public void cleanup()
    {
        Function _tf = unit.entry(entryOf.Public, "cleanup()");
        if(sitTable != null)
        {
            sitTable.removeKeyListener(this);
            sitTable = null;
            sitScroller = null;
            sitTableModel = null;
        }

        if(sitInfoForName != null)
        {
            sitInfoForName.clear();
            sitInfoForName = null;
        }

        if(sitInfoForId != null)
        {
            sitInfoForId.clear();
            sitInfoForId = null;
        }

        adapter = null;
        attributes = null;
        node = null;
        nodeAff = null;
        startContext = null;
        targets = null;
        editAction = null;
        editExpAction = null;
        showEffectiveCheckbox = null;
        setVisible(false);
        super.cleanup();
        close();
        _tf.exit();
    }

    /**
     * Right-clicking a row inside the current selection acts on all selected rows; a click
     * elsewhere acts only on the clicked row and leaves the selection unchanged. The menu entries
     * come from ObjectTypeMgr for those rows, and nothing is shown when it offers none.
     */
    private void showContextMenu(MouseEvent mo)
    {
        Function _tf = unit.entry(entryOf.Public, "showContextMenu(MouseEvent)");
        JTable target = (JTable)mo.getSource();
        int tableRow = target.rowAtPoint(mo.getPoint());
        int[] selections = target.getSelectedRows();
        boolean on = false;
        int activeCount = selections.length;
        for(int i=0; i<activeCount; i++)
            if(selections[i] == tableRow)
            {
                on = true;
                break;
            }
        targets = null;
        if(!on )
        {
            targets = new SituationBaselineRow[1];
            targets[0] = createSituationBaselineRow(tableRow);
            activeCount = 1;
        }
        else
        {
            targets = new SituationBaselineRow[activeCount];
            for(int i=0; i<activeCount; i++)
                targets[i] = createSituationBaselineRow(selections[i]);
        }
        if(activeCount > 0)
        {
        ActionDispatcher dispatcher = new ActionDispatcher();
        dispatcher.addListener(this);
        MenuDefinition popupDef = new MenuDefinition();
        ObjectTypeMgr.addObjectActions(getActionContext(), popupDef, dispatcher, targets, false);
        if(popupDef.size() > 0)
        {
            JPopupMenu pop = makePopupMenu(popupDef);
            // A heavyweight popup is used so the menu can be drawn over heavyweight windows such
            // as this dialog.
            pop.setLightWeightPopupEnabled(false);
            MenuBarAdapter.updateSubMenu(pop, popupDef, dispatcher);
            if (mo != null)
            {
                int x = mo.getX();
                int y = mo.getY();
                if (x < 0 || y < 0)
                {
                    _tf.exit();
                    return;
                }
                Point loc = new Point(x,y);
                Component invoker = mo.getComponent();
                if(invoker != null)
                {
                    // Adjusts the point so a menu of the popup's preferred size fits relative to
                    // the invoking component.
                    loc = FW_Utility.getSuitableLocation(loc, pop.getPreferredSize(), invoker);
                    pop.show(invoker, loc.x, loc.y);
                }
            }
        }
        }
        else
            targets = null;
        _tf.exit();
    }

    /**
     * The listener detaches itself and empties the menu definition when the popup closes or is
     * cancelled, so neither outlives one showing.
     */
    private JPopupMenu makePopupMenu(final MenuDefinition popupDef)
    {
        Function _tf = unit.entry(entryOf.Private, "makePopupMenu(MenuDefinition )");
        final JPopupMenu pop = new JPopupMenu();
        PopupMenuListener popupListener = new PopupMenuListener()
        {
            public void popupMenuWillBecomeVisible (PopupMenuEvent e)
            {
                if (pop != null)
                    UIFeedbackMgr.setForegroundBusy (pop, false, false, false);
            }

            public void popupMenuWillBecomeInvisible (PopupMenuEvent e)
            {
                if (pop != null)
                {
                    pop.removePopupMenuListener(this);
                    UIFeedbackMgr.setForegroundBusy (pop, false, false,  false);
                }
                if (popupDef != null)
                    popupDef.clear();
            }

            public void popupMenuCanceled (PopupMenuEvent e)
            {
                if (pop != null)
                    pop.removePopupMenuListener(this);
                if (popupDef != null)
                    popupDef.clear();
            }
        };
        pop.addPopupMenuListener(popupListener);
        return (JPopupMenu)_tf.exitFunction(pop);
    }

    /**
     * Adds this dialog and the workspace to the inherited context under the keys that
     * editSituation and editExpression read back.
     */
    public Hashtable getActionContext()
    {
        Hashtable ctx = null;
        Function _tf = unit.entry(entryOf.Public, "getActionContext()");
        ctx = super.getActionContext();
        ctx.put("fw.pres.dialogs.SituationBaselineDialog", this);
        ctx.put("WORKSPACE", startContext.get("WORKSPACE"));
        return (Hashtable)_tf.exitFunction(ctx);
    }

    /**
     * Handles commands from the popup menu; only the first target is used, and commands other than
     * the two edit commands fall through with no effect.
     */
    public void runActions(Hashtable ctx, String command, SituationBaselineRow[] targets)
    {
        SituationBaselineRow target = null;
        Function _tf = unit.entry(entryOf.Public, "runActions(Hashtable,String,SituationBaselineRow[])");
        String name;
        int val = targets.length;
        target = (val > 0 ? targets[0] : null);
        if(command.equals("EDIT_SITUATION"))
        {
            if(target != null)
            {
                // Target names are situation ids, so the id map supplies the display name passed
                // on to the editor.
                PBasedModel infoModel = (PBasedModel)sitInfoForId.get(targets[0].getName());
                name = (String)infoModel.getProperty("-16009");
                editSituation(ctx, targets[0].getName(), name);
            }
            return;
        }
        else if(command.equals("EDIT_EXPRESSION"))
        {
            target = targets[0];
            PBasedModel infoModel = (PBasedModel)sitInfoForId.get(target.getName());
            name = (String)infoModel.getProperty("-16009");
            editExpression(ctx, target.getName(), name);
            return;
        }
        _tf.exit();
    }

    /**
     * Opens the situation properties dialog for one situation as a stand-alone editor owned by
     * this dialog's window. The situation's name falls back to its id when it is empty, and the
     * node affinity is added when known. This dialog is ended and closed once run returns.
     */
    private void editSituation(Hashtable startContext, String id, String name)
    {
        Function _tf = unit.entry(entryOf.Public, "editSituation(Hashtable,String,String)");
        SituationBaselineDialog parentDialog = (SituationBaselineDialog)startContext.get("fw.pres.dialogs.SituationBaselineDialog");
        PBasedModel initState = new PBasedModel(id, "SITUATION", (name != null && name.length() >0) ? name : id);
        initState.putProperty("-1036", true);
        if(nodeAff != null)
            initState.putProperty("-1032", nodeAff);
        initState.putProperty("NAV_CTX_UNKNOWN", true);
        Workspace workspace = (Workspace)startContext.get("WORKSPACE");
        SituationPropertiesDialog sitPropsDial = SituationPropertiesDialog.make(parentDialog.getWindow(), initState, workspace, false);
        sitPropsDial.init();
        sitPropsDial.setStandAlone(true);
        sitPropsDial.run();
        end();
        close();
        _tf.exit();
    }

    /**
     * Opens the expression editor for one situation on this dialog's node alone, wrapped in a
     * one-element managed-system list. The predicate table adapter is built from the stored
     * definition, and this dialog is closed once the editor's run returns.
     */
    private void editExpression(Hashtable startContext, String id, String name)
    {
        Function _tf = unit.entry(entryOf.Public, "editExpression(Hashtable,String,String)");
        SituationBaselineDialog parentDialog = (SituationBaselineDialog)startContext.get("fw.pres.dialogs.SituationBaselineDialog");
        Hashtable ctx = new Hashtable();
        Array targets = new Array();
        PredicateTableAdapter pta = buildPTA(id);
        PBasedModel targetModel = new PBasedModel(node, "MANAGED_SYSTEM");
        targets.add(targetModel);
        ctx.put("-17023", pta);
        ctx.put("-1001", pta.getModel().getProperty("-1001"));
        ctx.put("MANAGEDSYSTEMS", targets);
        ctx.put("-1022", id);
        ctx.put("SITUATION", name);
        ExpressionEditorDialog ed1 = new ExpressionEditorDialog(parentDialog.getWindow(), ctx);
        ed1.run();
        end();
        close();
        _tf.exit();
    }

    /**
     * Loads the situation definition and makes sure it carries a compiled formula, compiling from
     * the formula text when none is cached. A compiled formula is stored only when compilation
     * succeeds, so a failing formula is compiled again on every call.
     */
    private static PredicateTableAdapter buildPTA(String sit)
    {
        PredicateTableAdapter pta = new PredicateTableAdapter();
        PBasedModel model = SituationHelper.GetSituationDefinition(sit);
        SituationFormula formula = (SituationFormula)model.getProperty("-17007b");
        if(formula == null)
        {
            String formulaString = (String)model.getProperty("-17007a");
            formula = new SituationFormula(sit, formulaString);
            boolean compiled = formula.compileFormula();
            if(compiled)
                model.putProperty("-17007b", formula);
        }
        if(nodeAff != null)
            model.putProperty("-1032", nodeAff);
        model.putProperty("-17007c", Boolean.TRUE);
        pta.setModel(model);
        // The model is stored under its own key so that editExpression can read it back through
        // the adapter's model.
        pta.getModel().putProperty("-1001", model);
        pta.setSitState(null);
        return pta;
    }

    /**
     * Panel holding the situation table together with the toolbar whose two actions edit the
     * selected situation or its expression.
     */
    private class ObjectPanelAdapter extends PanelAdapter implements ActionAdapterListener
    {
        private ObjectPanelAdapter()
        {
            setPopupEnabled(true);
        }

        public boolean isSplittable()
        {
            return false;
        }

        public ToolBarAdapter buildToolBar()
        {
            ToolBarAdapter toolBar = null;
            Function _tf = unit.entry(entryOf.Public, "buildToolBar()");
            toolBar = new ToolBarAdapter(getAppContext());
            // Assigns the outer dialog's action fields; syncControls later enables and disables
            // these same objects.
            editAction = new ActionAdapter(this, SituationBaselineDialog.Action.EDIT_SITUATION_ACTION, bundle.getString("KFW0063"), new ImageIcon(SituationBaselineDialog.imageBundle.getImage("KFWwfb010")));
            toolBar.addAction(editAction);
            editAction.setEnabled(false);
            editExpAction = new ActionAdapter(this, SituationBaselineDialog.Action.EDIT_EXPRESSION_ACTION, bundle.getString("KFW00699a"), new ImageIcon(SituationBaselineDialog.imageBundle.getImage("KFW00699b")));
            toolBar.addAction(editExpAction);
            editExpAction.setEnabled(false);
            // Hidden rather than merely disabled when the feature is unsupported.
            editExpAction.setVisible(adaptiveAllowed);
            return (ToolBarAdapter)_tf.exitFunction(toolBar);
        }

        public void actionPerformed(ActionAdapterEvent actionEvt)
        {
            Function _tf = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");
            switch (actionEvt.getAction())
            {
            case SituationBaselineDialog.Action.EDIT_SITUATION_ACTION:
                editHandler(actionEvt);
                break;
            case SituationBaselineDialog.Action.EDIT_EXPRESSION_ACTION:
                editExpressionHandler(actionEvt);
                break;
            }
            _tf.exit();
            return;
        }

        /**
         * Edits the first selected situation; if nothing is selected, it disables the action that
         * fired instead.
         */
        private void editHandler(ActionAdapterEvent actionEvt)
        {
            SituationBaselineRow target = null;
            Function _tf = unit.entry(entryOf.Public, "editHandler(ActionAdapterEvent)");
            SituationBaselineRow[] rows = gatherSelections();
            String name;
            int val = rows.length;
            target = (val > 0 ? rows[0] : null);
            if(rows.length > 0)
            {
                if(target != null)
                {
                    PBasedModel infoModel = (PBasedModel)sitInfoForId.get(rows[0].getName());
                    name = (String)infoModel.getProperty("-16009");
                    editSituation(startContext, rows[0].getName(), name);
                }
            }
            else
            {
                ((ActionAdapter)actionEvt.getSource()).setEnabled(false);
            }
            _tf.exit();
        }

        /**
         * Edits the expression of the first selected situation; with no selection, it disables the
         * firing action, as editHandler does.
         */
        private void editExpressionHandler(ActionAdapterEvent actionEvt)
        {
            Function _tf = unit.entry(entryOf.Public, "editExpressionHandler(ActionAdapterEvent)");
            SituationBaselineRow[] rows = gatherSelections();
            if(rows.length > 0)
            {
                SituationBaselineRow target = rows[0];
                PBasedModel infoModel = (PBasedModel)sitInfoForId.get(target.getName());
                String name = (String)infoModel.getProperty("-16009");
                editExpression(startContext, target.getName(), name);
            }
            else
            {
                ((ActionAdapter)actionEvt.getSource()).setEnabled(false);
            }
            _tf.exit();
        }

        /**
         * Same mapping as the outer gatherSelections.
         */
        private SituationBaselineRow[] gatherSelections()
        {
            SituationBaselineRow[] rows = null;
            Function _tf = unit.entry(entryOf.Public, "gatherSelections()");
            int[] selections = sitTable.getSelectedRows();
            int selectionCount = selections.length;
            rows = new SituationBaselineRow[selectionCount];
            for(int i=0; i<selectionCount; i++)
                rows[i] = createSituationBaselineRow(selections[i]);

            return (SituationBaselineRow[])_tf.exitFunction(rows);
        }
    }

    private class SitTableModel extends DefaultTableModel
    {
        public boolean isCellEditable(int row, int column)
        {
            return false;
        }
    }

    /**
     * Cell value for the overrides column; the renderer shows the icon only when the flag is set.
     */
    private class ToggleImage
    {
        private boolean isVisible;
        private ImageIcon icon;
        ToggleImage(boolean vis, ImageIcon ico)
        {
            isVisible = vis;
            icon = ico;
        }

        public String toString()
        {
            String str;
            if(isVisible)
                str = "visible";
            else
                str = "invisible";
            return "ToggleImage is: "+str;
        }

        public final boolean isVisible()
        {
            return isVisible;
        }

        public void setVisible(boolean isVisible)
        {
            this.isVisible = isVisible;
        }

        public final ImageIcon icon()
        {
            return icon;
        }
    }

    private class SituationBaselineCellRenderer extends DefaultTableCellRenderer
    {
        /**
         * Handles three kinds of cell value. ToggleImage values show a centred icon or nothing.
         * JLabel values, the status cells, are returned themselves in place of the renderer and
         * coloured for selection. Anything else is shown as text with its icon cleared. Text and
         * labels get a tooltip only when wider than their column.
         */
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column)
        {
            Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            String valueString;
            TableColumn column1;
            if(renderer != null)
                if(renderer instanceof JLabel && value != null)
                {
                    JLabel label = (JLabel)renderer;
                    if(value instanceof ToggleImage)
                    {
                        ToggleImage ti = (ToggleImage)value;
                        label.setHorizontalAlignment(SwingConstants.CENTER);
                        label.setText("");
                        if(ti.isVisible())
                            label.setIcon(ti.icon());
                        else
                            label.setIcon(null);
                    }
                    else if(value instanceof JLabel)
                    {
                        String labelText;
                        JLabel indicator = (JLabel)value;
                        // The stored label is made opaque so the selection background it is given
                        // is actually painted.
                        indicator.setOpaque(true);
                        column1 = table.getColumnModel().getColumn(column);
                        FontMetrics metrics = indicator.getFontMetrics(indicator.getFont());
                        labelText = indicator.getText();
                        if(metrics != null)
                            if(metrics.stringWidth(labelText) > column1.getWidth())
                                indicator.setToolTipText(labelText);
                            else
                                indicator.setToolTipText(null);
                        label.setHorizontalAlignment(SwingConstants.CENTER);
                        if(isSelected)
                        {
                            indicator.setForeground(table.getSelectionForeground());
                            indicator.setBackground(table.getSelectionBackground());
                            // Each status cell painted resyncs the controls, so button states
                            // track selection changes that come from painting as well.
                            syncControls();
                        }
                        else
                        {
                            indicator.setForeground(table.getForeground());
                            indicator.setBackground(table.getBackground());
                            syncControls();
                        }
                        renderer = indicator;
                    }
                    else
                    {
                        valueString = value.toString();
                        if (value != null)
                            label.setText(valueString);
                        column1 = table.getColumnModel().getColumn(column);
                        FontMetrics metrics = label.getFontMetrics(label.getFont());
                        // Five extra pixels allow for cell padding. For example, 118 pixels of
                        // text in a 120-pixel column gives 123 > 120, so the tooltip is shown.
                        if(metrics != null)
                            if(metrics.stringWidth(valueString) + 5 > column1.getWidth())
                                ((JLabel)renderer).setToolTipText(valueString);
                            else
                                ((JLabel)renderer).setToolTipText(null);
                        label.setIcon(null);
                        if ((value instanceof Number) || (value instanceof DurationSpinner))
                            label.setHorizontalAlignment(SwingConstants.RIGHT);
                        else
                            label.setHorizontalAlignment(SwingConstants.LEFT);
                    }
                }
            return renderer;
        }
    }

    /**
     * Pairs a display name with its row array; toString returns the name so the ordered set can
     * sort by it.
     */
    private class SortEntry
    {
        private Object[] rowSet;
        private String id;
        private SortEntry(String id, Object[] row)
        {
            this.id = id;
            this.rowSet = row;
        }

        public boolean equals(Object o)
        {
            if(o == this)
                return true;
            else if(o instanceof SortEntry)
                return (id.equals(((SortEntry)o).id));
            else
                return false;
        }

        public String toString()
        {
            return id;
        }

        public Object[] getRowSet()
        {
            return rowSet;
        }
    }

    /**
     * Row handed to actions and back to editApply; its name property holds the situation id, and
     * its type string identifies it to ObjectTypeMgr.
     */
    protected class SituationBaselineRow extends PropertySet implements Typed
    {
        public SituationBaselineRow(String value)
        {
            putProperty("-1021", getType());
            putProperty("-1022", value);
        }

        public String getName()
        {
            return (String)getProperty("-1022");
        }

        public String getType()
        {
            return "kfw.SituationBaselineRow";
        }
    }

    /**
     * Action ids passed to the toolbar's ActionAdapters and switched on in
     * ObjectPanelAdapter.actionPerformed.
     */
    public interface Action
    {
        int EDIT_SITUATION_ACTION = 1001;
        int EDIT_EXPRESSION_ACTION = 1002;
    }
}
