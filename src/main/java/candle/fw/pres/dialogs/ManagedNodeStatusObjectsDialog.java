package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.MutablePBased;
import candle.fw.model.OperationException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.SituationHelper;
import candle.fw.model.SituationOverrideHelper;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ManagedNodeStatusRow;
import candle.fw.pres.MenuBarAdapter;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.PredicateTableAdapter;
import candle.fw.pres.adapters.TableHelper;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.pres.dialogs.workflow.WorkflowEditorDialog;
import candle.fw.pres.dialogs.workflow.WorkflowEditorPanelHandler;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.NamedAttributeHelper;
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

import com.objectspace.jgl.Array;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.OrderedMap;
import com.objectspace.jgl.OrderedSet;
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
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * ManagedNodeStatusObjectsDialog - lists the Situations or Policies at a given
 * Managed System together with their state, and offers start, stop and edit
 * actions on the selected entries. The dialog is opened non-modal.
 * <p>
 * The leading columns are kept in a locked table shown as the row header of the
 * scrolled main table; both tables share one selection model.
 */
public class ManagedNodeStatusObjectsDialog extends DialogAdapter implements KfwIds, KeyListener {
    static Unit unit=null;
    static {
	unit=new Unit			("ManagedNodeStatusObjectsDialog","candle.fw.pres.dialogs","1.45.1.1");
    }
    private static final String IBMCopyright=FW_Globals.IBMCopyright;

    private static final Bundle bundle=KfwBundle.getBundle();
    private static final ResourceBundle msgBundle  =ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
    private static final Bundle imageBundle=KfwImageBundle.getBundle();
    private static final int ManageUnknown=0;
    private static final int ManageSituations=1;
    private static final int ManagePolicies=2;
    private static final int MAX_COLUMN_CHARACTERS=50;
    private static final String SELECT_ALL=bundle.getString("KFW0052");    //$NON-NLS-1$
    private static final String DESELECT_ALL=bundle.getString("KFW0053");    //$NON-NLS-1$
    private static final String READY_TEXT=bundle.getString("Ready_TEXT"); //$NON-NLS-1$
    private static final String NAME                    =bundle.getString("MNSO_NAMETEXT");
    private static final String DESCRIPTION             =bundle.getString("MNSO_DESCTEXT");
    private static final String AUTOSTART               =bundle.getString("MNSO_AUTOTEXT");
    private static final String OVERRIDES_EXIST         =bundle.getString("MNSO_OVERTEXT");
    private static final String DISPLAY_ITEM            =bundle.getString("MNSO_DITMTEXT");
    private static final String OBJECT_STATUS           =bundle.getString("MNSO_STATTEXT");
    private static final String SIT_PERSIST             =bundle.getString("MNSO_PRSTTEXT");
    private static final String SIT_ACTION              =bundle.getString("MNSO_ACTNTEXT");
    private static final String SIT_UNTIL               =bundle.getString("MNSO_UNTLTEXT");
    private static final String SIT_INTERVAL            =bundle.getString("MNSO_ITVLTEXT");
    private static final String SIT_ADVICE              =bundle.getString("MNSO_ADVCTEXT");
    private static final String SIT_FORMULA             =bundle.getString("MNSO_FMLATEXT");
    private static final String POL_DISTR               =bundle.getString("KFWwf011");
    private static final String POL_LMTRSTRT            =bundle.getString("KFWwf015");
    private static final String POL_RESTART             =bundle.getString("KFWwf016");
    private static final String POL_VERSION             =bundle.getString("KFWwf022");
    private static final String ORIGIN_KEY="ORIGINNODE";
    private static final String THRU_KEY  ="THRUNODE";
    private static final String BLANK_KEY ="BLANK";
    private static final String STATUS_SELECT="GetSitStatusAtNode";
    protected static final String CONTEXT_DIALOG=
	"fw.pres.dialogs.ManagedNodeStatusObjectsDialog"; //$NON-NLS-1$
    /**
     * Column indices are found by header text, so the order here only sets the display order.
     */
    private static final String[] SIT_TABLE_HEADERS= {
	DESCRIPTION,
	AUTOSTART,
	OVERRIDES_EXIST,
	SIT_ADVICE,
	SIT_ACTION,
	SIT_UNTIL,
	SIT_INTERVAL,
	SIT_PERSIST,
	DISPLAY_ITEM,
	SIT_FORMULA
    };
    // Columns used when the adaptive feature is not supported.
    private static final String[] SIT_TABLE_HEADERS_NOADAPTIVE={
	DESCRIPTION,
	AUTOSTART,
	SIT_ADVICE,
	SIT_ACTION,
	SIT_UNTIL,
	SIT_INTERVAL,
	SIT_PERSIST,
	DISPLAY_ITEM,
	SIT_FORMULA
    };
    private static final String[] SIT_TABLE_LOCKED_HEADERS= {
	NAME,
	OBJECT_STATUS,
    };
    private static final String[] POL_TABLE_HEADERS= {
	AUTOSTART,
	POL_DISTR,
	POL_LMTRSTRT,
	POL_RESTART,
	DESCRIPTION
    };
    private static final String[] POL_TABLE_LOCKED_HEADERS= {
	NAME,
	POL_VERSION,
    };
    private static final URL progressURL=KfwImageBundle.class.getResource(
	    "images/st48_processing_anim.gif"); //$NON-NLS-1$
    /**
     * The feature check runs once when the class loads and applies to every dialog instance.
     */
    private static boolean adaptiveAllowed=CNPGlobalAppContext.isFeatureSupported("-17046"); //$NON-NLS-1$

    public static interface Action {
	public static final int START_ACTION               =1000;
	public static final int STOP_ACTION                =1001;
	public static final int EDIT_ACTION                =1002;
	public static final int REFRESH_ACTION             =1003;
	public static final int EDIT_EXPRESSION_ACTION     =1004;
	public static final int ESTABLISH_BASELINE_ACTION  =1005;
    }//end interface Action.
    public static ManagedNodeStatusObjectsDialog
    make(Container theFrame, String mSys, Hashtable hashtable, String context) {
	return(new ManagedNodeStatusObjectsDialog(theFrame, mSys, hashtable, context));
    }//end make()
    // Toolbar actions managed by this panel adapter
    private ActionAdapter     refreshAction             = null; // Re-fresh Table from Model.
    private ActionAdapter     startAction               = null;
    private ActionAdapter     stopAction                = null;
    private ActionAdapter     editAction                = null; // Toolbar button Edit Situation|Policy
    private ActionAdapter     editExpAction             = null; // Toolbar button Edit Expression
    private ActionAdapter     establishBaselineAction   = null; // Toolbar button Establish Baseline
    private AdapterInputEvent popupMenuEvent;
    private ObjectTableModel  objectTableModel;
    private ObjectTableModel  lockerTableModel;
    private ObjectPanelAdapter objectPanelAdapter     = null;
    private int numLockedCols;
    private int numUnlockedCols;
    private int nameColumn;
    private int descColumn;
    private int autoColumn;
    private int overColumn;
    private int dItmColumn;
    private int statColumn;
    private int prstColumn;
    private int actnColumn;
    private int untlColumn;
    private int itvlColumn;
    private int advcColumn;
    private int fmlaColumn;

    private int distrColumn;
    private int ltdrColumn;
    private int rstrtColumn;
    private int verColumn;
    private MouseAdapter contextClickHandler;
    private Container theFrame              = null;
    private String mSys                     = "";
    private String thruNode                 = "";
    private Object mSysAff		    = "";
    private String[] dlgParms               = {"", ""};
    private Hashtable	     startContext   = null;
    private int              startOption    = ManageUnknown;
    private JDialog	     plsWaitDialog  = null;
    private boolean permitStartStop         = false;
    private boolean permitEdit              = false;
    private boolean alreadyWarned           = false;
    private boolean isNodeOverridable       = false;
    private EditButtonPanel ebp		    = null;
    private JButton selectAll		    = null;
    private JButton deselectAll 	    = null;
    private Array	buttonPanel	    = null;
    private HashMap     sitInfo 	            = null;
    private ManagedNodeStatusRow[] targets  = null;
    /**
     * Holds one complete table row together with its sort key. Locked and unlocked cells are kept
     * in one array so the two tables stay row-aligned when filled.
     */
    private class SortEntry {
	private String id;
	private Object [] rowSet;

	private SortEntry(String id, Object [] rowSet) {
	    this.id= id;
	    this.rowSet= rowSet;
	}//end SortEntry()

	/**
	 * Equality uses only the id, so two entries with the same key compare equal whatever their
	 * cell contents.
	 */
	@Override
	public boolean equals(Object o) {

	    if (o == this)
		return(true);

	    if (o instanceof SortEntry)
		return(this.id.equals(((SortEntry)o).id));

	    else
		return(false);
	}//end equals();

	@Override
	public String toString() {
	    return this.id;
	}//end toString()

	public Object [] lockedRowSet() {
	    // The first numLockedCols slots of the combined row go to the locked table. For situations
	    // that is slots 0 and 1, NAME and OBJECT_STATUS.
	    Object [] values= new Object [numLockedCols];

	    for (int i= 0; i < numLockedCols; i++)
		values[i]= rowSet[i];

	    return values;
	}//end lockedRowSet()

	public Object [] unlockedRowSet() {
	    // The slots after the locked ones fill the main table in order. With 2 locked and 9
	    // unlocked columns, slots 2 to 10 become main columns 0 to 8.
	    Object [] values= new Object [numUnlockedCols];

	    for (int i= 0; i < numUnlockedCols; i++)
		values[i]= rowSet[numLockedCols + i];

	    return values;
	}//end unlockedRowSet()
    }//end class SortEntry

    // Graphically handle the boolean Column Items.
    private class ToggleImage {
	private boolean isVisible;
	private ImageIcon icon;

	ToggleImage(boolean visible, ImageIcon icon) {
	    isVisible= visible;
	    this.icon= icon;
	}//end ToggleImage()

	@Override
	public String toString() {
	    String isVisibleAsText=isVisible ?
		    "visible": //$NON-NLS-1$
			"invisible"; //$NON-NLS-1$
	    return("ToggleImage is: " + isVisibleAsText); //$NON-NLS-1$
	}//end toString();

	public final boolean isVisible() {
	    return(isVisible);
	}//end isVisible

	public void setVisible(boolean state) {
	    isVisible= state;
	}//end setVisible()

	public final ImageIcon icon() {
	    return icon;
	}//end icon
    }//end class ToggleImage

    private class ObjectPanelAdapter extends PanelAdapter implements ActionAdapterListener {
	private static interface Action extends ManagedNodeStatusObjectsDialog.Action {} // the dialog's actions, not the inherited view actions
	private ManagedNodeStatusObjectsDialog mnsoDialog;

	private ObjectPanelAdapter(ManagedNodeStatusObjectsDialog mnsoDialog) {
	    super();
	    this.mnsoDialog= mnsoDialog;
	    setPopupEnabled(true);
	}//end ObjectPanelAdapter();

	@Override
	public boolean isSplittable() {
	    return(false);
	}//end isSplittable();

	@Override
	public ToolBarAdapter buildToolBar() {
	    Function f_RAS1 = unit.entry(entryOf.Public,
				    "buildToolBar()"); //$NON-NLS-1$
	    User currentUser=UserManager.getCurrentUser();
	    permitStartStop=false;
	    permitEdit=false;
	    ToolBarAdapter tba=new ToolBarAdapter(this.getAppContext());
	    String refreshKey = "REFRESH"; //$NON-NLS-1$
	    ImageIcon refreshIcon=new ImageIcon(imageBundle.getImage(refreshKey));
	    ImageIcon startIcon=new ImageIcon(imageBundle.getImage("KFW0068"));    //$NON-NLS-1$
	    ImageIcon stopIcon=new ImageIcon(imageBundle.getImage("KFW00691"));    //$NON-NLS-1$
	    ImageIcon baselineIcon=new ImageIcon(imageBundle.getImage("KFWc2000a"));    //$NON-NLS-1$
	    ImageIcon editIcon=null;
	    String startText=null;
	    String stopText=null;
	    String editText=null;

	    if (startOption == ManageSituations) {

		startText=bundle.getString("KFW0067"); //$NON-NLS-1$
		stopText=bundle.getString("KFW0069");  //$NON-NLS-1$
		editText=bundle.getString("KFW0063");  //$NON-NLS-1$
		editIcon=
			new ImageIcon(imageBundle.getImage("KFWwfb010")); //$NON-NLS-1$
		permitStartStop=currentUser.isPermitted
			("KFW/SITUATION/*/START_STOP");    //$NON-NLS-1$
		permitEdit=currentUser.isPermitted
			("KFW/SITUATION/*/MODIFY");        //$NON-NLS-1$
	    } else {

		startText=bundle.getString("KFWwfb004_TEXT"); //$NON-NLS-1$
		stopText=bundle.getString("KFWwfb005_TEXT");  //$NON-NLS-1$
		editText=bundle.getString("KFWwf021");        //$NON-NLS-1$
		editIcon=new ImageIcon(imageBundle.getImage("KFWwfb000")); //$NON-NLS-1$
		permitStartStop=currentUser.isPermitted
			("KFW/POLICY/*/START_STOP");       //$NON-NLS-1$
		permitEdit=currentUser.isPermitted
			("KFW/POLICY/*/MODIFY");           //$NON-NLS-1$
	    }//end else Policies.

	    refreshAction=new ActionAdapter	(this, Action.REFRESH_ACTION,
		    bundle.getString
			    ("REFRESH_VIEW"), refreshIcon); //$NON-NLS-1$
	    tba.addAction(refreshAction);
	    // Refresh stays disabled until a load completes. updateClientFromModel disables it again
	    // while it runs, so reloads never overlap through this button.
	    refreshAction.setEnabled(false); // Enabled when data loaded

	    // Start and stop actions exist only for users permitted to start and stop. Otherwise the
	    // fields stay null.
	    if (permitStartStop) {
		startAction=new ActionAdapter (this, Action.START_ACTION,
			startText, startIcon);
		tba.addAction(startAction);
		startAction.setEnabled(false);
	    }//end if permitStart.

	    if (permitStartStop) {
		stopAction=new ActionAdapter (this, Action.STOP_ACTION,
			stopText, stopIcon);
		tba.addAction(stopAction);
		stopAction.setEnabled(false);
	    }//end if permitStop.

	    if (permitEdit) {
		editAction=new ActionAdapter  (this, Action.EDIT_ACTION,
			editText, editIcon);
		tba.addAction(editAction);
		editAction.setEnabled(false);

		// The edit action is registered with SituationPropertiesDialog. cleanup removes it again
		// for situations.
		if (startOption == ManageSituations) {
		    SituationPropertiesDialog.addToolAdapter(editAction);
		}
		// Add button to edit expression.
		// Enabled when an overridable situation is selected, below.
		editExpAction=new ActionAdapter  (this, Action.EDIT_EXPRESSION_ACTION,
			bundle.getString
			("KFW00699a"), //$NON-NLS-1$
			new  ImageIcon
			(imageBundle.getImage
			    ("KFW00699b"))); //$NON-NLS-1$
		tba.addAction(editExpAction);
		editExpAction.setEnabled(false);
		// Expression editing appears only for situations and only when the adaptive feature is
		// supported.
		editExpAction.setVisible
		(adaptiveAllowed && startOption == ManageSituations);

		// Add button to establish baseline.
		establishBaselineAction=new ActionAdapter  (this, Action.ESTABLISH_BASELINE_ACTION,
			bundle.getString
			("KFWc2000"),
			baselineIcon);
		tba.addAction(establishBaselineAction);
		establishBaselineAction.setEnabled(false);
		// Establish baseline is shown only for situations.
		establishBaselineAction.setVisible(startOption == ManageSituations);
	    }//end if permitEdit.
	    return((ToolBarAdapter)f_RAS1.exitFunction(tba));
	}//end buildToolBar()

	@Override
	public void actionPerformed(ActionAdapterEvent event) {
	    Function f_RAS1 = unit.entry(entryOf.Public,
				    "actionPerformed(ActionEvent)"); //$NON-NLS-1$

	    switch (event.getAction()) {

	    case Action.START_ACTION:
		startHandler(event);
		break;

	    case Action.STOP_ACTION:
		stopHandler(event);
		break;

	    case Action.EDIT_ACTION:
		editHandler(event);
		break;

	    case Action.EDIT_EXPRESSION_ACTION:
		editExpressionHandler(event);
		break;

	    case Action.REFRESH_ACTION:
		refreshHandler(event);
		break;

	    case Action.ESTABLISH_BASELINE_ACTION:
		establishBaselineHandler(event);
		break;
	    }//end switch()

	    f_RAS1.exit();
	}//end actionPerformed();

	private void establishBaselineHandler(ActionAdapterEvent event) {
	    Function f_RAS1 = unit.entry  (entryOf.Public,
		    "establishBaselineHandler(ActionEvent)");

	    ManagedNodeStatusRow[] rows= gatherSelections();
	    if (rows.length > 0) {
		// Only the first selected row is used.
		ManagedNodeStatusRow row = rows[0];
		if (startOption == ManageSituations) {
		    establishBaseline(startContext, row.getName(),
			    (String) row.getProperty("-17007a")); //$NON-NLS-1$
		}
	    }//end if rows

	    // Disable, selection handler will enable if appropriate.
	    else {
		// An empty selection disables the button that was pressed. enableControls turns it on
		// again when a suitable selection exists.
		ActionAdapter aa=(ActionAdapter)event.getSource();
		aa.setEnabled(false);
	    }//end else
	    f_RAS1.exit();
	}//end establishBaselineHandler()

	private void refreshHandler(ActionAdapterEvent event) {
	    Function f_RAS1 = unit.entry(entryOf.Public,
				    "refreshHandler(ActionEvent)"); //$NON-NLS-1$
	    updateClientFromModel(false);
	    f_RAS1.exit();
	}//end refresh.

	private void startHandler(ActionAdapterEvent event) {
	    Function f_RAS1 = unit.entry(entryOf.Public,
				    "startHandler(ActionEvent)"); //$NON-NLS-1$
	    String operation=null;
	    if (startOption == ManageSituations) {
		operation="START_SITUATION"; //$NON-NLS-1$
	    }//end if Situations
	    else {
		operation="START_POLICY";    //$NON-NLS-1$
	    }
	    startStopActor(operation);
	    f_RAS1.exit();
	}//end startHandler

	private void stopHandler(ActionAdapterEvent event) {
	    Function f_RAS1 = unit.entry(entryOf.Public,
				    "stopHandler(ActionEvent)"); //$NON-NLS-1$
	    String operation=null;
	    if (startOption == ManageSituations) {
		operation="STOP_SITUATION"; //$NON-NLS-1$
	    }//end if Situations
	    else {
		operation="STOP_POLICY";    //$NON-NLS-1$
	    }
	    startStopActor(operation);
	    f_RAS1.exit();
	}//end stopHandler

	private void startStopActor(String operation) {
	    Function f_RAS1 = unit.entry(entryOf.Public,
				    "startStopActor(String)"); //$NON-NLS-1$
	    ManagedNodeStatusRow[] rows=gatherSelections();
	    runActions(this.mnsoDialog.getActionContext(), operation, rows);
	    f_RAS1.exit();
	}//end startStopActor()

	private void editHandler(ActionAdapterEvent event) {
	    Function f_RAS1 = unit.entry(entryOf.Public,
		    "editHandler(ActionAdapterEvent)"); //$NON-NLS-1$

	    ManagedNodeStatusRow[] rows=gatherSelections();
	    if (rows.length > 0) {
		if (startOption == ManageSituations) {

		    // Distributed situation edits are allowed from the Node Status window.
		    ManagedNodeStatusRow row = rows.length > 0 ? rows[0] : null;
		    if (row != null) {
			editSituation(startContext, rows[0].getName(),
				(String) row.getProperty("-16009")); //$NON-NLS-1$
		    }
		}//end if Situation.
		else {
		    editPolicy(startContext, rows[0].getName(),
			    (String) rows[0].getProperty("-1024")); //$NON-NLS-1$
		}//end else Policy.
	    }//end if  rows

	    // Disable, selection handler will enable if appropriate.
	    else {
		ActionAdapter aa=(ActionAdapter)event.getSource();
		aa.setEnabled(false);
	    }//end else
	    f_RAS1.exit();
	}//end editHandler()

	private void editExpressionHandler(ActionAdapterEvent event) {
	    Function f_RAS1 = unit.entry(entryOf.Public,
		    "editExpressionHandler(ActionAdapterEvent)");  //$NON-NLS-1$

	    ManagedNodeStatusRow[] rows=gatherSelections();

	    if (rows.length > 0) {
		if (startOption == ManageSituations) {
		    ManagedNodeStatusRow row=rows[0];
		    String aliasName        =(String)row.getProperty("-16009"); //$NON-NLS-1$
		    editExpression  (startContext, row.getName(), aliasName);
		}
	    }

	    else {
		ActionAdapter aa=(ActionAdapter)event.getSource();
		aa.setEnabled(false);
	    }
	    f_RAS1.exit();
	}//end editExpressionHandler().

	// Gather the selections, both locked and unlocked
	private ManagedNodeStatusRow[] gatherSelections() {
	    Function f_RAS1 = unit.entry(entryOf.Public,
				    "gatherSelections()");  //$NON-NLS-1$
	    // The locked table is read because its selection model is shared with the main table. Its
	    // selected rows are therefore the selected rows of both tables.
	    int rows [] = lockerTable.getSelectedRows();
	    int count = rows.length;
	    ManagedNodeStatusRow [] da= new ManagedNodeStatusRow[count];
	    for (int i = 0; i < count; i++)
		da[i]=createManagedNodeStatusRow(rows[i]);

	    return((ManagedNodeStatusRow [])f_RAS1.exitFunction(da));
	}//end gatherSelections()

	/**
	 * Releases listeners, tables, models and cached data. Each field is nulled so later calls do
	 * nothing with stale references.
	 */
	@Override
	public void cleanup() {
	    if (startOption == ManageSituations) {
		SituationPropertiesDialog.removeToolAdapter(editAction);
	    }//end if Situations
	    if (objectScroller != null) {
		objectScroller.setViewportView(null);
		objectScroller= null;
	    }//end if scroller exists.
	    if (objectTable != null) {
		objectTable.removeMouseListener
		(contextClickHandler);
		objectTable= null;
	    }//end if objectTable exists.
	    if (lockerTable != null) {
		lockerTable.removeMouseListener
		(contextClickHandler);
		lockerTable= null;
	    }//end if lockerTable exists.
	    if (objectPanelAdapter != null) {
		if (objectPanelAdapter != this)
		    objectPanelAdapter.cleanup();
		objectPanelAdapter= null;
	    }//end if.
	    if (ebp != null) {
		ebp.cleanup();
		ebp=null;
	    }
	    if (buttonPanel != null) {
		buttonPanel.clear();
		buttonPanel=null;
	    }
	    if (startContext != null) {
		startContext.clear();
		startContext= null;
	    }
	    if (sitInfo != null) {
		sitInfo.clear();
		sitInfo= null;
	    }
	    selectAll       =null;
	    deselectAll     =null;
	    nameTable=null;
	    verTable=null;
	    objectTableModel= null;
	    lockerTableModel= null;
	    refreshAction= null;
	    startAction= null;
	    establishBaselineAction= null;
	    stopAction= null;
	    editAction= null;
	    editExpAction= null;
	    popupMenuEvent= null;
	    targets= null;
	    plsWaitDialog= null;
	    mSys= null;
	    thruNode= null;
	    dlgParms= null;
	    super.cleanup();
	}//end cleanup()
    }//end class ObjectPanelAdapter

    /**
     * ObjectTableModel - an extension of the default table model which does NOT allow
     * cells to be edited.
     */
    private class ObjectTableModel extends DefaultTableModel {
	@Override
	public boolean isCellEditable(int r, int c) {
	    return(false);
	}//end isCellEditable()
    }//end class ObjectTableModel

    @Override
    protected Component getInitialFocusComponent() {
	return(objectTable);
    }//end getInitialFocusComponent()

    @Override
    protected Object [] getSelectedObjects() {
	return(targets);
    }//end getSelectedObjects()

    private JTable        objectTable;
    private JTable        lockerTable;
    private JTable		  nameTable;
    private JTable		  verTable;
    private JScrollPane   objectScroller;

    public ManagedNodeStatusObjectsDialog(Container theFrame,
	    String mSys, Hashtable allcontext, String context) {
	super		(theFrame,false,0,true);
	Function f_RAS1 = unit.entry(entryOf.Public,
		"ManagedNodeStatusObjectsDialog(Container,String,Hashtable,String)");
	ebp=getButtonPanel();
	selectAll=new JButton(SELECT_ALL);
	deselectAll=new JButton(DESELECT_ALL);
	buttonPanel=new Array();
	buttonPanel.add(new Integer(128));
	buttonPanel.add(selectAll);
	buttonPanel.add(deselectAll);
	buttonPanel.add(new Integer(8));
	ebp.setButtonPanel(buttonPanel);
	this.theFrame = theFrame;

	// The caller's context is copied before the dialog adds itself under CONTEXT_DIALOG. The
	// static action helpers find the dialog through that key.
	startContext=new Hashtable(allcontext);
	startContext.put(CONTEXT_DIALOG, this);

	mSysAff = startContext.get("-1032"); //$NON-NLS-1$
	boolean emptyAff=false;
	// A missing affinity, an empty Array or a blank String all fall back to the global affinity
	// string.
	if (mSysAff != null && mSysAff instanceof Array)
	    emptyAff = ((Array)mSysAff).isEmpty();
	else if (mSysAff != null && mSysAff instanceof String)
	    emptyAff = mSysAff.toString().trim().length() == 0;
	if (mSysAff == null || emptyAff)
	    mSysAff = (Affinity.globalAffinity()).toString();

	// Only NSO_SITUATIONS and NSO_POLICIES are accepted. Anything else throws
	// IllegalStateException.
	if (context.equals("NSO_SITUATIONS")) //$NON-NLS-1$
	    startOption=ManageSituations;
	else if (context.equals("NSO_POLICIES")) //$NON-NLS-1$
	    startOption=ManagePolicies;
	else throw(new IllegalStateException("Invalid context parm: "+context)); //$NON-NLS-1$
	this.mSys=mSys;
	thruNode=ManagedSystemListHelper.getThruNode(mSys);
	switch (startOption) {
	case ManageSituations:
	    dlgParms[0]=bundle.getString("MNSO_SSITTEXT"); //$NON-NLS-1$
	    break;
	case ManagePolicies:
	    dlgParms[0]=bundle.getString("MNSO_SPOLTEXT"); //$NON-NLS-1$
	    break;
	}//end switch
	dlgParms[1]=mSys;
	setTitle      (FixMessageFormat.format
		(bundle.getString("MNSO_TITLE"),dlgParms)); //$NON-NLS-1$
	setResizable  (true);
	layoutClientPane();

	// The dialog is sized to three quarters of the screen and centred. On a 1920x1080 screen that
	// is 1440x810 placed at (240,135).
	Dimension scrSize=
		dialog.
		getToolkit().getScreenSize();
	// Preset the desired dialog size.
	getWindow().setSize(new Dimension
		(scrSize.width  /4*3,
			scrSize.height/4*3));

	// Now get it placed.
	Dimension dlgSize=
		getWindow().getSize();
	Point dlgLocation=new Point
	(((scrSize.width -dlgSize.width ) / 2),
		((scrSize.height-dlgSize.height) / 2));
	setSuitableLocation(dlgLocation, null);
	// Loading starts during construction with the wait dialog shown.
	updateClientFromModel(true);
	f_RAS1.exit();
    }//end ManagedNodeStatusObjectsDialog()

    private Hashtable getStartContext() {
	return(startContext);
    }//end getStartContext()
    /**
     * layoutClientPane() - builds the locked and unlocked tables and the toolbar
     * in the client pane.
     */
    private void layoutClientPane() {
	Function f_RAS1 = unit.entry(entryOf.Public,
				    "layoutClientPane"); //$NON-NLS-1$

	objectTableModel = new ObjectTableModel();
	lockerTableModel = new ObjectTableModel();
	if (startOption == ManageSituations) {

	    numLockedCols=SIT_TABLE_LOCKED_HEADERS.length;
	    for (int i = 0; i < numLockedCols; i++)
		lockerTableModel.addColumn(SIT_TABLE_LOCKED_HEADERS[i]);
	    if (adaptiveAllowed) {
		numUnlockedCols=SIT_TABLE_HEADERS.length;
		for (int i = 0; i < numUnlockedCols; i++)
		    objectTableModel.addColumn(SIT_TABLE_HEADERS[i]);
	    } else {
		numUnlockedCols=SIT_TABLE_HEADERS_NOADAPTIVE.length;
		for (int i = 0; i < numUnlockedCols; i++)
		    objectTableModel.addColumn(SIT_TABLE_HEADERS_NOADAPTIVE[i]);
	    }
	}//end if Situations

	else /* policies */  {
	    numLockedCols=POL_TABLE_LOCKED_HEADERS.length;
	    for (int i = 0; i < numLockedCols; i++)
		lockerTableModel.addColumn(POL_TABLE_LOCKED_HEADERS[i]);
	    numUnlockedCols=POL_TABLE_HEADERS.length;
	    for (int i = 0; i < numUnlockedCols; i++)
		objectTableModel.addColumn(POL_TABLE_HEADERS[i]);
	}//end else policies

	objectTable = new JTable(objectTableModel);
	TableHelper.prepStdTable     (objectTable, true);
	objectTable.setName ("Main Table"); //$NON-NLS-1$
	lockerTable = new JTable(lockerTableModel);
	TableHelper.prepStdTable     (lockerTable, false);
	lockerTable.setPreferredScrollableViewportSize
	(lockerTable.getPreferredSize());
	lockerTable.setName ("Locked Table"); //$NON-NLS-1$
	lockerTable.getTableHeader().setResizingAllowed(false);
	objectScroller = new JScrollPane(objectTable);
	objectScroller.setHorizontalScrollBarPolicy
	(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	objectScroller.setVerticalScrollBarPolicy   (ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
	objectScroller.setRowHeaderView             (lockerTable);
	objectScroller.setCorner (ScrollPaneConstants.UPPER_LEFT_CORNER,
		lockerTable.getTableHeader());
	lockerTable.addKeyListener                  (this);
	objectPanelAdapter = new ObjectPanelAdapter (this);
	objectPanelAdapter.setLayoutConstraints     (new Integer(0));
	objectPanelAdapter.setSplittable            (false);

	JPanel component = (JPanel)objectPanelAdapter.getComponent();
	component.setLayout(new BorderLayout());
	component.add(objectScroller, BorderLayout.CENTER);

	getClientPane().add(component, BorderLayout.CENTER);
	ToolBarAdapter tba= objectPanelAdapter.buildToolBar();
	getClientPane().add
	((Component)tba.getComponent(),
		BorderLayout.NORTH);

	TableHelper.prepStdHeaderRenderer         (objectTable);
	TableHelper.prepStdHeaderRenderer         (lockerTable);
	ObjectCellRenderer cellRenderer = new ObjectCellRenderer();
	TableColumnModel   tcm = objectTable.getColumnModel();
	int ccnt = tcm.getColumnCount();

	for (int i = 0; i < ccnt; i++)
	    tcm.getColumn(i).setCellRenderer(cellRenderer);
	tcm = lockerTable.getColumnModel();
	ccnt = tcm.getColumnCount();

	for (int i = 0; i < ccnt; i++)
	    tcm.getColumn(i).setCellRenderer(cellRenderer);
	// Share the selection models.
	objectTable.setSelectionModel               (lockerTable.getSelectionModel());
	MouseAdapter clickHandler                   =
	new MouseAdapter   () {
	    @Override
	    public void mouseReleased (MouseEvent me) {
		if (me.isPopupTrigger()) {
		    showContextMenu(me);
		}//end if
		else {
		    // mouse selections..
		    enableControls();
		}//end else
	    }//end mouseReleased()
	    @Override
	    public void mousePressed (MouseEvent me) {
		// Some platforms signal the popup trigger on press.
		if (me.isPopupTrigger()) {
		    showContextMenu(me);
		}//end if
		else {
		    // mouse selections..
		    enableControls();
		}//end else
	    }//end mousePressed()
	};//end MouseAdapter
	lockerTable.addMouseListener    (clickHandler);
	lockerTable.setSelectionMode    (ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	objectTable.addMouseListener    (clickHandler);
	objectTable.setSelectionMode    (ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	f_RAS1.exit();
    }//end layoutClientPane()

    public void keyTyped(KeyEvent e) {}

    public void keyPressed(KeyEvent e) {}

    /**
     * Keyboard moves in the locked table scroll only that table. The main table is scrolled to the
     * same vertical offset afterwards.
     */
    public void keyReleased(KeyEvent e) {
	switch(e.getKeyCode()) {
	case KeyEvent.VK_UP :
	case KeyEvent.VK_DOWN :
	case KeyEvent.VK_PAGE_UP :
	case KeyEvent.VK_PAGE_DOWN :
	    // Sync tables
	    Rectangle  leftPort=lockerTable.getVisibleRect();
	    Rectangle rightPort=objectTable.getVisibleRect();
	    rightPort.y=leftPort.y;
	    objectTable.scrollRectToVisible(rightPort);
	    objectTable.invalidate();
	    break;
	default :
	    ;
	}//end switch

    }//end keyReleased()


    private void enableControls() {
	Function f_RAS1 = unit.entry(entryOf.Public,
				    "enableControls"); //$NON-NLS-1$
	int selCount=lockerTable.getSelectedRowCount();
	// Enabling rules are as follows. With one row selected, start and stop follow permission. Edit
	// depends on the policy version check, expression editing on overridability, and baseline on
	// whether the formula is eligible. With several rows, only start and stop are enabled. With
	// none, all are off.
	int mySituations=(startOption == ManageSituations) ? 1 : 0;
	// Actions for situation edits depend upon the possibility of override.
	if (selCount == 1) {
	    boolean epPre=true;
	    boolean egePre=false;
	    boolean eblPre=false;

	    int selRow=lockerTable.getSelectedRow();
	    if (selRow >= 0) {
		ManagedNodeStatusRow row=createManagedNodeStatusRow(selRow);
		String polVersion=(String)row.getProperty("-1024"); //$NON-NLS-1$
		Boolean isOverrideable=
			(Boolean)row.getProperty
			("-17046", Boolean.FALSE); //$NON-NLS-1$
		// Override editing needs both the situation and the node to be overridable.
		isOverrideable = isOverrideable && isNodeOverridable;
		// Only versions starting with "?" are checked with okToEdit. Every other row keeps edit
		// enabled.
		if (polVersion != null && polVersion.startsWith("?")) { //$NON-NLS-1$
		    epPre=WorkflowEditorPanelHandler.okToEdit(polVersion);
		}
		egePre=isOverrideable;
		eblPre=
			EstablishBaselineHelper.isFormulaEligible
			((String)row.getProperty
				("-17007a")); //$NON-NLS-1$
	    }//end if Selrow.
	    if (permitStartStop) {
		startAction.setEnabled   (permitStartStop);
		stopAction.setEnabled    (permitStartStop);
	    }
	    if (permitEdit) {
		editAction.setEnabled   (epPre);
		editExpAction.setEnabled(egePre);
		establishBaselineAction.setEnabled(eblPre);
	    }
	}//end if 1 selection.
	else if (selCount > 1) {
	    if (permitStartStop) {
		startAction.setEnabled                (permitStartStop);
		stopAction.setEnabled                 (permitStartStop);
	    }
	    if (permitEdit) {
		editAction.setEnabled(false);
		editExpAction.setEnabled(false);
		establishBaselineAction.setEnabled(false);
	    }
	}//end if multiple selections.
	else { // selcount=0
	    if (permitStartStop) {
		startAction.setEnabled                (false);
		stopAction.setEnabled                 (false);
	    }
	    if (permitEdit) {
		editAction.setEnabled(false);
		editExpAction.setEnabled(false);
		establishBaselineAction.setEnabled(false);
	    }
	}
	// A Situation dialog is currently open, disable the edit related actions.
	if (mySituations == 1 && SituationPropertiesDialog.instanceCount() > 0 && permitEdit) {
	    editAction.setEnabled(false);
	    editExpAction.setEnabled(false);
	    establishBaselineAction.setEnabled(false);
	}

	f_RAS1.exit();
    }//end enableControls

    @Override
    public Hashtable getActionContext() {
	Function f_RAS1 = unit.entry(entryOf.Public,
				    "getActionContext()");  //$NON-NLS-1$
	Hashtable actionContext					=
		super.getActionContext();
	// The action context always carries the dialog under CONTEXT_DIALOG, the workspace from the
	// start context, and the object kind under "-1021A".
	actionContext.put(CONTEXT_DIALOG,
		this);

	actionContext.put("WORKSPACE", //$NON-NLS-1$
		startContext.get("WORKSPACE")); //$NON-NLS-1$
	if (startOption == ManageSituations)
	    actionContext.put("-1021A", //$NON-NLS-1$
		    "NSO_SITUATIONS"); //$NON-NLS-1$
	else if (startOption == ManagePolicies)
	    actionContext.put("-1021A", //$NON-NLS-1$
		    "NSO_POLICIES"); //$NON-NLS-1$

	return((Hashtable)f_RAS1.exitFunction
		(actionContext));
    }//end getActionContext()

    // ========================================================================
    // Context menu for the rows under the mouse or the current selection.
    // ========================================================================
    private void showContextMenu(MouseEvent me) {
	Function f_RAS1 = unit.entry(entryOf.Public,
					"showContextMenu(MouseEvent)"); //$NON-NLS-1$
	JTable table=(JTable)me.getSource();
	int rowUnderClick=table.rowAtPoint  (me.getPoint());
	int [] selRows=table.getSelectedRows();
	int aLen=selRows.length;
	boolean done=false;

	// A right-click inside the current selection acts on every selected row. A click on an
	// unselected row acts on that row alone.
	for (int i = 0; (i < aLen && !done); i++) {
	    if (selRows[i] == rowUnderClick)
		done= true;
	}//end for i
	targets= null;
	if (done == false) {
	    targets=new ManagedNodeStatusRow[1];
	    targets[0]=createManagedNodeStatusRow(rowUnderClick);
	    aLen=1;
	}//end if (!selRows[i]..
	else {
	    targets=new ManagedNodeStatusRow[aLen];
	    for (int i = 0; i < aLen; i++) {
		targets[i]=createManagedNodeStatusRow(selRows[i]);
	    }//end for i
	}//end else
	if (aLen > 0) {
	    ActionDispatcher           actionDis=new ActionDispatcher();
	    actionDis.addListener                (this);
	    MenuDefinition             menuDef=new MenuDefinition();
	    Hashtable					  hashtable =
		    getActionContext();
	    // Initialize server versions in the editor dialog before adding objects
	    if(this.startOption==ManagePolicies && WorkflowEditorDialog.CMS_VERSION==null)
		WorkflowEditorDialog._initServerVersions();
	    ObjectTypeMgr.addObjectActions (hashtable,menuDef,actionDis,targets,false);
	    if (menuDef.size()>0) {
		JPopupMenu fnPopupMenu          =makePopupMenu(menuDef);
		// The popup is heavyweight so it can appear above other heavyweight components.
		fnPopupMenu.setLightWeightPopupEnabled(false);
		MenuBarAdapter.updateSubMenu(fnPopupMenu,menuDef,actionDis);
		if (me != null) {
		    int x=me.getX ();
		    int y=me.getY ();
		    // The menu is shown only for non-negative click coordinates and a known source
		    // component. Its position is adjusted by getSuitableLocation so it fits.
		    if ((x >= 0) && (y >= 0)) {
			Point clickPoint=new Point(x,y);
			Component component=me.getComponent();
			if (component != null) {
			    Point menuLoc=FW_Utility.
				    getSuitableLocation     (clickPoint,fnPopupMenu.getPreferredSize(),component);
			    fnPopupMenu.
			    show(component,menuLoc.x,menuLoc.y);
			}//end if component
		    }//end if x,y
		}//end if me
	    }//end if menuDef.size
	}//end if aLen...
	else {
	    targets = null;
	}
	f_RAS1.exit();
    }//end showContextMenu()

    // ========================================================================
    // Action Context menu dispatched items.
    // ========================================================================
    public static void runActions(Hashtable  hashtable,
	    String     action,
	    ManagedNodeStatusRow[] ra) {
	Function f_RAS1 = unit.entry(entryOf.Public,
				    "runActions(Hashtable,String,ManagedNodeStatusRow[])");  //$NON-NLS-1$
	// The dialog is recovered from the context under CONTEXT_DIALOG. Every context passed here
	// must carry it, as getActionContext and the constructor ensure.
	ManagedNodeStatusObjectsDialog dialog=
	(ManagedNodeStatusObjectsDialog)hashtable.get(CONTEXT_DIALOG);
	int count                             =ra.length;
	String [] parms                       =new String [] {"", "", ""}; //$NON-NLS-1$ //$NON-NLS-2$
	String scriptFormat                   =msgBundle.getString("MANAGED_NODES_STRT_TEXT"); //$NON-NLS-1$
	boolean situation                     =true;
	boolean proceed                       =true;
	String mesg                           ="";
	String mSys                           =dialog.mSys;
	if (action.equals("EDIT_SITUATION")) {//$NON-NLS-1$

	    // Situation edit tolerates an empty array. The other edit branches index ra[0] directly
	    // and expect at least one row.
	    ManagedNodeStatusRow row = count > 0 ? ra[0] : null;
	    if (row != null) {
		editSituation  (hashtable, ra[0].getName(),
			(String)row.getProperty("-16009")); //$NON-NLS-1$
	    }
	    return;
	}//end if-EDIT_SITUATION

	else if (action.equals("EDIT_POLICY")) {  //$NON-NLS-1$
	    editPolicy     (hashtable, ra[0].getName(),
		    (String)ra[0].getProperty("-1024")); //$NON-NLS-1$
	    return;
	}//end if-EDIT_POLICY

	else if(action.equals("EDIT_EXPRESSION")) { //$NON-NLS-1$

	    ManagedNodeStatusRow   r = ra[0];
	    String          sitAlias = (String)r.getProperty("-16009"); //$NON-NLS-1$
	    editExpression(hashtable, r.getName(), sitAlias);
	    return;
	}//end if-EDIT_EXPRESSION

	else if(action.equals("ESTABLISH_BASELINE")) { //$NON-NLS-1$
	    ManagedNodeStatusRow r=ra[0];
	    establishBaseline                  (hashtable,
		    r.getName(),
		    (String)r.getProperty("-17007a")); //$NON-NLS-1$
	    return;
	}//end if Establish_Baseline
	else {
	    boolean doStatic                    =true;
	    if (action.equals("START_SITUATION")) { //$NON-NLS-1$

		situation  = true;
		doStatic   = true;
		parms[0]   = bundle.getString("MNSO_STRTACTN"); //$NON-NLS-1$
		parms[2]   = bundle.getString("MNSO_SITTEXT");  //$NON-NLS-1$
	    }//end if-START_SITUATION
	    else if (action.equals("STOP_SITUATION")) { //$NON-NLS-1$

		situation  = true;
		doStatic   = false;
		parms[0]   = bundle.getString("MNSO_STOPACTN"); //$NON-NLS-1$
		parms[2]   = bundle.getString("MNSO_SITTEXT");  //$NON-NLS-1$
	    }//end if-STOP_SITUATION
	    else if (action.equals("START_POLICY")) { //$NON-NLS-1$

		situation  = false;
		doStatic   = true;
		parms[0]   = bundle.getString("MNSO_STRTACTN"); //$NON-NLS-1$
		parms[2]   = bundle.getString("MNSO_POLTEXT");  //$NON-NLS-1$
	    }//end if-START_POLICY
	    else if (action.equals("STOP_POLICY")) { //$NON-NLS-1$

		situation  = false;
		doStatic   = false;
		parms[0]   = bundle.getString("MNSO_STOPACTN"); //$NON-NLS-1$
		parms[2]   = bundle.getString("MNSO_POLTEXT");  //$NON-NLS-1$
	    }//end if-STOP_POLICY
	    else throw(new IllegalStateException("Invalid operation: "+ //$NON-NLS-1$
		    action));
	    // parms[1] is the number of selected rows, so acting on 3 situations puts "3" into the
	    // message.
	    parms[1]=(new Integer(ra.length)).toString();
	    mesg=FixMessageFormat.format(scriptFormat,parms);
	    // The thru-node warning is shown once per dialog. Only a Yes answer sets alreadyWarned.
	    // Closing the box or answering No cancels this action and warns again next time.
	    if (!dialog.alreadyWarned) {
		String mesg2=FixMessageFormat.format
			(msgBundle.getString("MANAGED_NODES_POLOPS_WARN"), //$NON-NLS-1$
				new String [] {dialog.thruNode,parms[2]});
		int choice=
			JOptionPane.showOptionDialog
			(dialog.getWindow(),
				mesg2,
				parms[0] + " " +parms[2], //$NON-NLS-1$
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null,
				null,
				null
				);
		switch (choice) {
		case JOptionPane.CLOSED_OPTION:
		case JOptionPane.NO_OPTION:
		    proceed = false;
		    break;
		case JOptionPane.YES_OPTION:
		    proceed= true;
		    dialog.alreadyWarned   = true;
		    break;
		default:
		    break;
		}//end switch
	    }//end if !dialog.alreadyWarned
	    if (proceed) {
		dialog.setStatus(mesg);
		UIFeedbackMgr.setForegroundBusy(dialog.getWindow(), true, true, false);
		startStopEffector(hashtable, situation, doStatic,  ra);
	    }
	}//end else-!action.equals....
	f_RAS1.exit();
    }//end runActions()

    // ------------------------------------------------------------------------
    //  Effector to edit Situations.
    // ------------------------------------------------------------------------
    private static void editSituation(Hashtable  hashtable, String sitName, String sitAlter) {
	Function f_RAS1 = unit.entry(entryOf.Public,
				    "editSituation(Hashtable,String,String)"); //$NON-NLS-1$
	ManagedNodeStatusObjectsDialog dialog=
	(ManagedNodeStatusObjectsDialog)hashtable.get(CONTEXT_DIALOG);

	// When the alteration name is null or empty, the situation name is used in its place.
	PBasedModel  sitInfo     =
		new PBasedModel      (sitName, "SITUATION", //$NON-NLS-1$
			(sitAlter == null ||sitAlter.length() == 0) ?
				sitName :
				sitAlter);

	sitInfo.putProperty  ("-1036", true); //$NON-NLS-1$
	sitInfo.putProperty ("-1032", dialog.mSysAff); //$NON-NLS-1$
	sitInfo.putProperty  ("NAV_CTX_UNKNOWN", true); //$NON-NLS-1$

	Workspace workspace=
		(Workspace)hashtable.get("WORKSPACE"); //$NON-NLS-1$
	SituationPropertiesDialog spd=
		SituationPropertiesDialog.make
		(dialog.getWindow(), sitInfo, workspace, false);
	spd.init       ();
	spd.setStandAlone(true);
	spd.run        ();
	f_RAS1.exit();
    }//end editSituation()

    // ------------------------------------------------------------------------
    //  Effector to edit Policies.
    // ------------------------------------------------------------------------
    private static void    editPolicy       (Hashtable   hashtable,
	    String      polName,
	    String      polVersion) {
	ManagedNodeStatusObjectsDialog dialog=
	(ManagedNodeStatusObjectsDialog)hashtable.get(CONTEXT_DIALOG);
	Workspace workspace=
		(Workspace)hashtable.get("WORKSPACE"); //$NON-NLS-1$
	new WorkflowEditorDialog(WindowAdapter.
		getFrame(dialog.getWindow()),
		null, // ManagedSystem? TODO
		null, // ManagedSystem? TODO
		workspace,
		polName,
		polVersion);
    }//end editPolicy()

    // ------------------------------------------------------------------------
    //  Start and Stop the Situations (distributed) or Policies as requested
    //  in a background thread, then report the outcome in the status line.
    // ------------------------------------------------------------------------
    private static void startStopEffector(final Hashtable  hashtable,
	    final boolean  finalIsSit,
	    final boolean  isStart,
	    final ManagedNodeStatusRow[]  list) {
	final Function f_RAS1 = unit.entry(entryOf.Public,
				    "startStopEffector(Hashtable,boolean,boolean,ManagedNodeStatusRow[])");  //$NON-NLS-1$
	final ManagedNodeStatusObjectsDialog contextDlg=
	(ManagedNodeStatusObjectsDialog)hashtable.get(CONTEXT_DIALOG);
	final Array		    distribution=   new Array();
	final Array		    sitNames=       new Array();
	final int			    sitCount=list.length;
	// Situation requests target the managed system itself, while policy requests target its thru
	// node.
	if (finalIsSit)
	    distribution.add (contextDlg.mSys);
	else
	    distribution.add (contextDlg.thruNode);
	int op=0;
	String policyOpt="";
	for (int i1=0; i1 < sitCount; i1++)
	    sitNames.add (list[i1].getName());
	// Situations carry start and stop as the request op codes 7 and 8. Policies use op 1 and carry
	// start or stop in the policy option instead. The completion message at 1307 tests the same
	// values to tell start from stop.
	if (finalIsSit) {
	    if (isStart)
		op     =7;
	    else
		op     =8;
	}//end if-situations
	else { // Policies - the policy option carries the operation.
	    if (isStart) {
		policyOpt="16912"; //$NON-NLS-1$
	    }//end if-isStart
	    else {
		policyOpt = "16913"; //$NON-NLS-1$
	    }//end else-isStart
	}//end if-policies
	final int finalOp=op;
	final String finalPolicyOpt1=policyOpt;
	// The request runs off the event thread so the dialog stays responsive. The busy state set in
	// runActions is cleared only by the Runnable posted in finally.
	new Thread() {
	    @Override
	    public void run() {
		boolean ok=true;
		try {
		    PBasedRequest request=null;
		    if (finalIsSit) {
			request=
				RequestFactory.makeRequest
				("SITUATION", //$NON-NLS-1$
					finalOp,
					"",
					"");
			request.putConstraint
			("-17005", distribution); //$NON-NLS-1$
			request.putConstraint
			("-1053",     sitNames); //$NON-NLS-1$
			request.putConstraint
			("-1021A", //$NON-NLS-1$
				"SITUATION"); //$NON-NLS-1$
		    }//end if-situations
		    else {
			PropertySet propSet=new PropertySet(2);
			propSet.putProperty("16906", distribution); //$NON-NLS-1$
			propSet.putProperty("16900",sitNames); //$NON-NLS-1$

			request               =
				RequestFactory.makeRequest("POLICY", //$NON-NLS-1$
					1,
					finalPolicyOpt1,
					"",propSet); //$NON-NLS-1$
		    }//end else.. Policies

		    request.execute();
		}//end try

		catch (Exception e) {
		    if (f_RAS1.isTracing(classOf.Error)) {
			f_RAS1.
			print("Exception in start/stop request: "+e); //$NON-NLS-1$
		    }//end if (f_RAS1.isTracing(classOf.Error))
		    ok=false;
		}//end catch
		finally {
		    // The finally block always posts the completion update, so the busy cursor is released
		    // even when the request throws.
		    final boolean okSnap1=ok;

		    // Status text and busy state are Swing state, so they are updated on the event thread.
		    SwingUtilities.invokeLater     (
			    new Runnable() {
				public void run () {
				    String [] pTst        =new String [] {"", "", ""}; //$NON-NLS-1$ //$NON-NLS-2$
				    String   bMesg        =
					    msgBundle.getString("MANAGED_NODES_STRT_TEXT"); //$NON-NLS-1$
				    if (finalOp == 7 || finalPolicyOpt1.equals("16912")) { //$NON-NLS-1$
					pTst[0]=bundle.getString("MNSO_STRTDONE"); //$NON-NLS-1$
				    }//end if-start
				    else {
					pTst[0]=bundle.getString("MNSO_STOPDONE"); //$NON-NLS-1$
				    }//end else-start
				    if (okSnap1) {
					pTst[1]=(new Integer
						(sitCount)).
						toString();
				    }//end if-ok
				    else {
					// A failed request reports the count as "*0*" in place of the number of items
					// acted on.
					pTst[1]="*0*"; //$NON-NLS-1$
				    }//end else-ok
				    if (finalIsSit) {

					pTst[2]=bundle.getString
						("MNSO_SITTEXT"); //$NON-NLS-1$
				    }//end if-situations
				    else {

					pTst[2]=bundle.getString
						("MNSO_POLTEXT"); //$NON-NLS-1$
				    }//end if-policies
				    String mesg=
					    FixMessageFormat.format
					    (bMesg,pTst);
				    contextDlg.setStatus(mesg);

				    UIFeedbackMgr.setForegroundBusy(contextDlg.getWindow(), false, true, false);
				}//end run()
			    }//end Runnable
		    );
		}//end finally
	    }//end run ()
	}.start();
    }//end startStopEffector()

    // Custom Popup Menu Utility
    private JPopupMenu makePopupMenu(final MenuDefinition popupDef) {
	Function f_RAS1 = unit.entry(entryOf.Private,
		"makePopupMenu()"); //$NON-NLS-1$
	final JPopupMenu popup = new JPopupMenu();
	// The listener removes itself and clears the menu definition when the popup hides or is
	// cancelled, so neither outlives one showing.
	popup.addPopupMenuListener(new PopupMenuListener() {

	    public void popupMenuWillBecomeVisible(PopupMenuEvent ev) {
		if (popup != null)
		    UIFeedbackMgr.setForegroundBusy(popup, false, false, false);
	    }//end popupMenuWillBecomeVisible()

	    public void popupMenuWillBecomeInvisible(PopupMenuEvent ev) {
		if (popup != null) {
		    popup.removePopupMenuListener(this);
		    UIFeedbackMgr.setForegroundBusy(popup, false, false, false);
		}//end if popup
		if (popupDef != null)
		    popupDef.clear();
	    }//end popupMenuWillBecomeInvisible()

	    public void popupMenuCanceled(PopupMenuEvent ev) {
		if (popup != null) {
		    popup.removePopupMenuListener(this);
		}//end if popup
		if (popupDef != null)
		    popupDef.clear();
	    }//end popupMenuCanceled()
	});

	return((JPopupMenu)f_RAS1.exitFunction(popup));
    }//end makePopupMenu()

    // Build the row descriptor for the given table row.
    private ManagedNodeStatusRow createManagedNodeStatusRow(int rowIndex) {
	// Column 0 of the locked model holds the row key because NAME is the first locked header. For
	// situations the key is sitKey, which is the value of "-1022" or the name when that is blank.
	// It must match the key that populateWithSituations stores in sitInfo.
	String rowKey=(String)lockerTable.getValueAt(rowIndex, 0);
	ManagedNodeStatusRow row=null;
	if (startOption == ManageSituations) {
	    // sitInfo is rebuilt on every situation reload. The lookup therefore reflects the data of
	    // the last completed load.
	    PBasedModel sitModel=(PBasedModel)sitInfo.get(rowKey);
	    String sitName=(String)sitModel.getProperty("-1022"); //$NON-NLS-1$
	    Boolean isOverrideable=
		    (Boolean)sitModel.getProperty("-17046") && isNodeOverridable; //$NON-NLS-1$
	    String sitFormula=(String)sitModel.getProperty("-17007a"); //$NON-NLS-1$
	    row=new ManagedNodeStatusRow(sitName);
	    row.putProperty("-16009", rowKey); //$NON-NLS-1$
	    row.putProperty("-17046", isOverrideable); //$NON-NLS-1$
	    if (sitFormula != null)
		row.putProperty("-17007a", sitFormula); //$NON-NLS-1$
	}//end if Situations
	else {
	    row=new ManagedNodeStatusRow(rowKey);
	}//end else Policies
	// verTable is assigned only in populateWithPolicies. For situations the lookup throws, the
	// exception is swallowed, and the row carries no "-1024" version.
	try {
	    int verIndex=verTable.getColumnModel().getColumnIndex(POL_VERSION);
	    row.putProperty("-1024", (String)verTable.getModel().getValueAt(rowIndex, verIndex)); //$NON-NLS-1$
	}//end try
	catch (Exception e) {
	}//end catch, no version column
	return(row);
    }//end createManagedNodeStatusRow()

    public void setNodeOverridable(boolean isNodeOverridable) {
	this.isNodeOverridable = isNodeOverridable;
    }//end setNodeOverridable()

    /**
     * getSitStatus() retrieves the situation status collected at the given thru node,
     * as an OrderedMap keyed by situation name, the value of which is the status
     * character (DELTASTAT) provided by the report.
     * <br><br>
     * Entries originating at the given managed system take priority. Status L or X
     * from another origin node is kept as is; any other situation found only at
     * another origin node is treated as Event Reset ('N').
     *
     * @param	thruNode - node collecting data.
     * @param	mSys - the managed system of interest.
     * @return	an OrderedMap keyed by situation name with the status as value.
     */
    public static OrderedMap getSitStatus(String thruNode, String mSys) {
	Function f_RAS1 = unit.entry(entryOf.Public,
				    "getSitStatus()");  //$NON-NLS-1$
	OrderedMap                 SitStatusListFull    = new OrderedMap();
	OrderedMap                 SitStatusListPartial = new OrderedMap();
	PropertySet constraints = new PropertySet();
	constraints.putProperty(THRU_KEY, thruNode);
	try {
	    PBasedRequest request=
		    RequestFactory.makeRequest
		    ("REPORT", //$NON-NLS-1$
			    0,
			    "REPORT",STATUS_SELECT); //$NON-NLS-1$
	    request.addConstraints(constraints);
	    // The pull size is set just below Integer.MAX_VALUE so that the whole status report is
	    // requested in one pull rather than in pages.
	    request.setPullSize(Integer.MAX_VALUE-1);
	    request.execute();

	    PBasedTable statusList=(PBasedTable)request.getResult();
	    // Handle empty result
	    if (statusList != null) {
		int rows       = statusList.getRowCount();
		int columns    = statusList.getColumnCount();
		int selectedIndex=0;
		int nameIndex=0;
		int originIndex=0;
		if (f_RAS1.isTracing(classOf.Detail)) {
		    f_RAS1.
		    print("ISITSTSH Data received from request at ORIGINNODE: "+mSys+", had "+rows+" returned"); //$NON-NLS-1$ //$NON-NLS-2$
		}//end if (f_RAS1.isTracing(classOf.Detail))
		// Locate the columns of interest
		for (int c1=0; c1<columns; c1++) {
		    PBased p1        = (PBased)statusList.getColumn(c1);
		    String colName   = (String)p1.getProperty ("-1020"); //$NON-NLS-1$
		    if (colName.equals("TSITSTSC.DELTASTAT")) { //$NON-NLS-1$
			selectedIndex = c1;
		    }
		    else if (colName.equals("TSITSTSC.SITNAME")) { //$NON-NLS-1$
			nameIndex     = c1;
		    }
		    else if (colName.equals("TSITSTSC.ORIGINNODE")) { //$NON-NLS-1$
			originIndex   = c1;
		    }
		}//end for each column

		for (int c2 = 0; c2<rows; c2++) {
		    String selectedString = (String)statusList.getCell (c2, selectedIndex);
		    String situationName  = (String)statusList.getCell (c2, nameIndex);
		    String originNode     = (String)statusList.getCell (c2, originIndex);
		    if (f_RAS1.isTracing(classOf.Detail)) {
			f_RAS1.print("   SITNAME: <"+situationName+
				  ">, at ORIGNNODE: <"+originNode+
				  ">, DELTASTAT: <"+selectedString+">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		    }//end if (f_RAS1.isTracing(classOf.Detail))
		    // Apply preference
		    if (originNode.equals(mSys)) {
			SitStatusListFull.add(situationName, selectedString);
		    }//end if-same
		    else if (!selectedString.equals("L") && !selectedString.equals("X")) { //$NON-NLS-1$ //$NON-NLS-2$
			SitStatusListPartial.add(situationName, originNode);
		    }
		    else {
			SitStatusListFull.add(situationName, selectedString);
		    }
		}//end for-c2

		// Process the entries from alternate origin nodes.
		Enumeration alternates=SitStatusListPartial.keys();
		if (f_RAS1.isTracing(classOf.Detail) && SitStatusListPartial.size() > 0) {
		    f_RAS1.print("Entries for an alternate Managed System have been found and will be processed."); //$NON-NLS-1$
		}

		while (alternates.hasMoreElements()) {
		    String situationName=(String)alternates.nextElement();
		    // An alternate-origin situation becomes 'N' only when neither the managed system nor
		    // an L/X entry supplied a status. For example, SIT_A reported with status Y only from
		    // another node is shown as 'N'. SIT_B reported with Y from mSys and with A from
		    // another node keeps Y.
		    if (SitStatusListFull.get(situationName) == null) {
			SitStatusListFull.add  (situationName, "N"); //$NON-NLS-1$
			if (f_RAS1.isTracing(classOf.Detail)) {
			    f_RAS1.print("   Situation: "+situationName+
				      ", status found on Managed System: "+ //$NON-NLS-1$
				      SitStatusListPartial.get(situationName)+
				      ", will be treated as Event Reset"); //$NON-NLS-1$
			}//end if (f_RAS1.isTracing(classOf.Detail))
		    }//end if SitStatusListFull
		}//end while alternates
		SitStatusListPartial.clear();
	    }//end if-StatusList != null.
	    else {
		f_RAS1.print("Empty result from TSITSTSC"); //$NON-NLS-1$
	    }
	}//end try
	catch( Exception re) {
	    if (f_RAS1.isTracing(classOf.Error)) {
		f_RAS1.print("Exception retrieving Situation Status at: "+thruNode+", "+re); //$NON-NLS-1$ //$NON-NLS-2$
		f_RAS1.print("The request: "+SitStatusListFull); //$NON-NLS-1$
	    }//end if (f_RAS1.isTracing(classOf.Error))
	}//end catch

	return((OrderedMap)
		f_RAS1.exitFunction(SitStatusListFull));
    }//end getSitStatus()

    /**
     * updateClientFromModel() - reload the table contents from the server in a
     * background thread, optionally showing a wait dialog meanwhile.
     */
    public void updateClientFromModel(boolean progressWindow) {
	Function f_RAS1 = unit.entry(entryOf.Public,
				    "updateClientFromModel");  //$NON-NLS-1$
	final boolean			    showWait=progressWindow;
	String		  waitText=FixMessageFormat.format(msgBundle.getString("MANAGED_NODES_WAIT"), dlgParms); //$NON-NLS-1$
	// Refresh is re-enabled only on the event thread after the tables are refilled.
	refreshAction.setEnabled(false);
	if (showWait) {
	    plsWaitDialog=
		    new JDialog

		    (dialog);
	    JLabel wl=new JLabel(waitText);
	    wl.setFont          (new Font ("SansSerif", Font.PLAIN, 12)); //$NON-NLS-1$
	    wl.setIcon          (new ImageIcon(progressURL));

	    JPanel panel=new JPanel();
	    // Scheme: Box Layout.
	    panel.setLayout              (new BoxLayout(panel,BoxLayout.Y_AXIS));
	    panel.setBorder              (BorderFactory.createEmptyBorder(20, 6, 20, 6));
	    panel.add                    (Box.createVerticalGlue());
	    panel.add                    (wl, BorderLayout.CENTER);
	    panel.add                    (Box.createVerticalGlue());

	    plsWaitDialog.getContentPane().add(panel);
	    plsWaitDialog.setTitle(dialog.getTitle());
	    plsWaitDialog.pack();

	    Dimension scrSize =
		    dialog.getToolkit().
		    getScreenSize();
	    Dimension dlgSize =plsWaitDialog.getSize();
	    Point     location=new Point
	    (((scrSize.width -dlgSize.width ) / 2),
		    ((scrSize.height-dlgSize.height) / 2));
	    plsWaitDialog.setLocation   (location);
	    plsWaitDialog.setVisible(true);
	    // The wait dialog and the main window are both marked busy. Both marks are cleared when
	    // the rows arrive.
	    setUIFeedback	      ( plsWaitDialog, true);

	    SwingUtilities.invokeLater  (
		    new Runnable() { public void run() {plsWaitDialog.requestFocus();}});
	}//end if show
	setUIFeedback (true);

	setStatus(waitText);
	// Server requests run on a worker thread. The table models are changed only inside the
	// Runnable posted to the event thread.
	new Thread() {

	    @Override
	    public void run() {
		OrderedSet sorter=null;
		switch (startOption) {
		case ManageSituations:
		    sorter=
			    populateWithSituations();
		    break;
		case ManagePolicies:
		    sorter=
			    populateWithPolicies();
		    break;
		}//end switch
		final OrderedSet sorter1=sorter;
		SwingUtilities.invokeLater(
			new Runnable () {
			    public void run () {
				int    rows                    =objectTable.getRowCount();
				for (int i=0;
				i < rows;
				i++) {
				    // Both models are emptied by removing row 0 repeatedly. The count comes from
				    // the main table, so this relies on the locked and main models always holding
				    // the same number of rows. Each reload adds rows to both in pairs, which keeps
				    // that true.
				    lockerTableModel.removeRow(0);
				}//end reset

				for (int i=0;
				i < rows;
				i++) {
				    objectTableModel.removeRow(0);
				}//end reset

				SortEntry      sentry       =null;
				Enumeration   enumeration    =sorter1.elements();
				while (enumeration.hasMoreElements()) {
				    sentry                   =
					    (SortEntry) enumeration.
					    nextElement();
				    lockerTableModel.
				    addRow(sentry.
					    lockedRowSet());
				    objectTableModel.
				    addRow(sentry.
					    unlockedRowSet());
				}//end while transfer
				// The sorted set is cleared once its entries have been copied into the models.
				sorter1.clear();
				// Column widths are capped at MAX_COLUMN_CHARACTERS, which is 50 characters.
				TableHelper.resizeTableColumns(objectTable,MAX_COLUMN_CHARACTERS);
				TableHelper.resizeTableColumns(lockerTable,MAX_COLUMN_CHARACTERS);
				// The locked viewport is resized to the new preferred width so the row header
				// shows all locked columns.
				lockerTable.setPreferredScrollableViewportSize
				(lockerTable.getPreferredSize());
				if (showWait) {
				    setUIFeedback           (plsWaitDialog, false);
				    plsWaitDialog.setVisible(false);
				    plsWaitDialog.removeAll ();
				    plsWaitDialog=null;
				}//end if-showWait
				setUIFeedback          (false);
				refreshAction.setEnabled(true);
				setStatus              (READY_TEXT);

				// Action states are recomputed because the selection may refer to rows that
				// changed.
				enableControls         ();
			    }//end run()
			}//end Runnable
		);
	    }//end run()
	}.start();
	f_RAS1.exit();
    }//end updateClientFromModel()

    /**
     * populateWithSituations - collect the situations at the managed system into
     * sorted rows for the table model.
     */
    private OrderedSet populateWithSituations() {
	Function f_RAS1 = unit.entry(entryOf.Public,
		"populateWithSituations()");  //$NON-NLS-1$
	// Rows are sorted by key with a case-insensitive collator.
	OrderedSet list = new OrderedSet(new LessCollator
	(FW_Utility.makeIgnoreCaseCollator()));

	// Status is read once per reload and looked up by situation name for each row.
	OrderedMap SitStatusList = getSitStatus(thruNode, mSys);

	TableColumnModel tcmUnlocked=objectTable.getColumnModel();
	TableColumnModel tcmLocked=lockerTable.getColumnModel();
	// Find the columns once for load performance.
	try {
	    // throws IllegalArgumentException if identifier is not found
	    nameColumn=tcmLocked.getColumnIndex     (NAME);
	    nameColumn=tcmLocked.getColumn          (nameColumn).getModelIndex();
	    nameTable=lockerTable;
	}//end try
	catch (Exception e) {
	    nameColumn=tcmUnlocked.getColumnIndex     (NAME)+numLockedCols;
	    nameColumn=tcmUnlocked.getColumn          (nameColumn).getModelIndex();
	    nameTable=objectTable;
	}//end catch
	try {
	    // throws IllegalArgumentException if identifier is not found
	    descColumn=tcmLocked.getColumnIndex     (DESCRIPTION);
	    descColumn=tcmLocked.getColumn          (descColumn).getModelIndex();
	}//end try
	catch (Exception e) {
	    descColumn=tcmUnlocked.getColumnIndex     (DESCRIPTION);
	    descColumn=tcmUnlocked.getColumn          (descColumn).getModelIndex()+ numLockedCols;
	}//end catch
	try {
	    // throws IllegalArgumentException if identifier is not found
	    autoColumn =tcmLocked.
		    getColumnIndex(AUTOSTART);
	    autoColumn =tcmLocked.
		    getColumn(autoColumn).getModelIndex();
	}//end try
	catch (Exception e) {
	    autoColumn=tcmUnlocked.
		    getColumnIndex(AUTOSTART);
	    autoColumn=tcmUnlocked.
		    getColumn(autoColumn).getModelIndex()+ numLockedCols;
	}//end catch

	// The overrides column exists only when the adaptive feature is supported.
	if (adaptiveAllowed) {
	    try {
		// throws IllegalArgumentException if identifier is not found
		overColumn =tcmLocked.
			getColumnIndex(OVERRIDES_EXIST);
		overColumn =tcmLocked.
			getColumn(overColumn).getModelIndex();
	    }//end try
	    catch (Exception e) {
		overColumn=tcmUnlocked.
			getColumnIndex(OVERRIDES_EXIST);
		overColumn=tcmUnlocked.
			getColumn(overColumn).getModelIndex()+ numLockedCols;
	    }//end catch
	}//end if adaptiveAllowed
	try {
	    // throws IllegalArgumentException if identifier is not found
	    dItmColumn =tcmLocked.
		    getColumnIndex(DISPLAY_ITEM);
	    dItmColumn =tcmLocked.
		    getColumn(dItmColumn).getModelIndex();
	}//end try
	catch (Exception e) {
	    dItmColumn=tcmUnlocked.
		    getColumnIndex(DISPLAY_ITEM);
	    dItmColumn=tcmUnlocked.
		    getColumn(dItmColumn).getModelIndex()+ numLockedCols;
	}//end catch
	try {
	    // throws IllegalArgumentException if identifier is not found
	    statColumn =tcmLocked.
		    getColumnIndex(OBJECT_STATUS);
	    statColumn =tcmLocked.
		    getColumn(statColumn).getModelIndex();
	}//end try
	catch (Exception e) {
	    statColumn=tcmUnlocked.
		    getColumnIndex(OBJECT_STATUS)+ numLockedCols;
	    statColumn=tcmUnlocked.
		    getColumn(statColumn).getModelIndex();
	}//end catch
	try {
	    // throws IllegalArgumentException if identifier is not found
	    prstColumn  =tcmLocked.
		    getColumnIndex(SIT_PERSIST);
	    prstColumn  =tcmLocked.
		    getColumn(prstColumn).getModelIndex();
	}//end try
	catch (Exception e) {
	    prstColumn =tcmUnlocked.
		    getColumnIndex(SIT_PERSIST);
	    prstColumn =tcmUnlocked.
		    getColumn(prstColumn).getModelIndex()+ numLockedCols;
	}//end catch
	try {
	    // throws IllegalArgumentException if identifier is not found
	    actnColumn  =tcmLocked.
		    getColumnIndex(SIT_ACTION);
	    actnColumn  =tcmLocked.
		    getColumn(actnColumn).getModelIndex();
	}//end try
	catch (Exception e) {
	    actnColumn =tcmUnlocked.
		    getColumnIndex(SIT_ACTION);
	    actnColumn =tcmUnlocked.
		    getColumn(actnColumn).getModelIndex()+ numLockedCols;
	}//end catch
	try {
	    // throws IllegalArgumentException if identifier is not found
	    untlColumn  =tcmLocked.
		    getColumnIndex(SIT_UNTIL);
	    untlColumn  =tcmLocked.
		    getColumn(untlColumn).getModelIndex();
	}//end try
	catch (Exception e) {
	    untlColumn =tcmUnlocked.
		    getColumnIndex(SIT_UNTIL);
	    untlColumn =tcmUnlocked.
		    getColumn(untlColumn).getModelIndex()+ numLockedCols;
	}//end catch
	try {
	    // throws IllegalArgumentException if identifier is not found
	    itvlColumn  =tcmLocked.
		    getColumnIndex(SIT_INTERVAL);
	    itvlColumn  =tcmLocked.
		    getColumn(itvlColumn).getModelIndex();
	}//end try
	catch (Exception e) {
	    itvlColumn =tcmUnlocked.
		    getColumnIndex(SIT_INTERVAL);
	    itvlColumn =tcmUnlocked.
		    getColumn(itvlColumn).getModelIndex()+ numLockedCols;
	}//end catch
	try {
	    // throws IllegalArgumentException if identifier is not found
	    advcColumn  =tcmLocked.
		    getColumnIndex(SIT_ADVICE);
	    advcColumn  =tcmLocked.
		    getColumn(advcColumn).getModelIndex();
	}//end try
	catch (Exception e) {
	    advcColumn =tcmUnlocked.
		    getColumnIndex(SIT_ADVICE);
	    advcColumn =tcmUnlocked.
		    getColumn(advcColumn).getModelIndex()+ numLockedCols;
	}//end catch
	try {
	    // throws IllegalArgumentException if identifier is not found
	    fmlaColumn  =tcmLocked.
		    getColumnIndex(SIT_FORMULA);
	    fmlaColumn  =tcmLocked.
		    getColumn(fmlaColumn).getModelIndex();
	}//end try
	catch (Exception e) {
	    fmlaColumn =tcmUnlocked.
		    getColumnIndex(SIT_FORMULA);
	    fmlaColumn =tcmUnlocked.
		    getColumn(fmlaColumn).getModelIndex()+ numLockedCols;
	}//end catch

	try {
	    PBasedRequest    request              =
		    RequestFactory.makeRequest("SITUATION", 0, "", ""); //$NON-NLS-1$
	    Array            sitProps             =new Array        ();
	    sitProps.add   ("-1020"); //$NON-NLS-1$
	    sitProps.add   ("-1022"); //$NON-NLS-1$
	    sitProps.add   ("-1023"); //$NON-NLS-1$
	    sitProps.add   ("-17002"); //$NON-NLS-1$
	    sitProps.add   ("-17001"); //$NON-NLS-1$
	    sitProps.add   ("-17027"); //$NON-NLS-1$
	    sitProps.add   ("-17028"); //$NON-NLS-1$
	    sitProps.add   ("-17026"); //$NON-NLS-1$
	    sitProps.add   ("-17009"); //$NON-NLS-1$
	    sitProps.add   ("-17004"); //$NON-NLS-1$
	    sitProps.add   ("-17020"); //$NON-NLS-1$
	    sitProps.add   ("-17021"); //$NON-NLS-1$
	    sitProps.add   ("-17007a"); //$NON-NLS-1$
	    request.putConstraint("-2007", sitProps); //$NON-NLS-1$

	    Array mSysNames         =new Array  ();
	    mSysNames.add(mSys);
	    request.putConstraint   ("-17005", mSysNames); //$NON-NLS-1$
	    try {
		request.execute();
	    }//end try

	    catch (OperationException e) {
		if (f_RAS1.isTracing(classOf.Error)) {
		    f_RAS1.
		    print("Exception caught retrieveing SItnames from server: "+ //$NON-NLS-1$
			    e);
		}//end if (f_RAS1.isTracing(classOf.Error))
	    }//end catch
	    ImageIcon on             =
		    new ImageIcon  (imageBundle.getImage("KFWz0001")); //$NON-NLS-1$
	    ImageIcon action         =
		    new ImageIcon  (imageBundle.getImage("KFW0088"));     //$NON-NLS-1$
	    ImageIcon advice         =
		    new ImageIcon  (imageBundle.getImage("SITADVICE"));   //$NON-NLS-1$
	    ImageIcon until          =
		    new ImageIcon  (imageBundle.getImage("SITUNTIL"));    //$NON-NLS-1$
	    ImageIcon overIsg         =
		    new ImageIcon  (imageBundle.getImage("KFW00699b"));   //$NON-NLS-1$
	    Enumeration situations           =
		    ((Array)request.getResult()).elements();
	    if (f_RAS1.isTracing(classOf.Detail)) {
		f_RAS1.
		print("Situations received from Server for Managed System: "+mSys); //$NON-NLS-1$
	    }//end if (f_RAS1.isTracing(classOf.Detail))
	    Hashtable sitToIconMap=null;
	    if (adaptiveAllowed) {
		sitToIconMap = new Hashtable();
	    }
	    sitInfo=new HashMap();
	    // Collect the data into an OrderedSet as a SortEntry
	    while (situations.hasMoreElements()) {

		PBased p           =        (PBased)situations.nextElement();
		StringBuffer buffer=new StringBuffer();
		String key1        =(String)p.getProperty("-17027"); //$NON-NLS-1$
		String key2        =(String)p.getProperty("-17028"); //$NON-NLS-1$
		// The display item reads key1.key2 only when key1 is non-blank. Otherwise the cell is an
		// empty string.
		if (key1 != null && key1.trim().length() > 0)
		    buffer.append(key1).append(".").append(key2); //$NON-NLS-1$
		String name        =(String)p.getProperty ("-1020");//$NON-NLS-1$
		String sitKey      =(String)p.getProperty ("-1022");//$NON-NLS-1$
		// The alias under "-1022" is the row key. When it is missing or empty the situation name
		// is used, so the key is never empty unless the name is.
		if (sitKey==null || sitKey.length()==0)
		    sitKey = name;
		// The SitInfo table serves as a lookup for the selected rows.
		Boolean sitOverridable=SituationOverrideHelper.isSituationOverridable(p);
		String sitFormula = (String)p.getProperty("-17007a"); //$NON-NLS-1$
		PBasedModel sitModel                    =new PBasedModel();
		sitModel.putProperty                    ("-1022", name); //$NON-NLS-1$
		sitModel.putProperty                    ("-16009", sitKey); //$NON-NLS-1$
		sitModel.putProperty                    ("-17046", sitOverridable); //$NON-NLS-1$
		sitModel.putProperty		    ("-17007a", sitFormula); //$NON-NLS-1$
		// Entries are keyed by sitKey, which is the same value placed in the NAME cell.
		// createManagedNodeStatusRow depends on that to find the model again.
		sitInfo.put(sitKey, sitModel);

		String tmpAction                   =(String)p.getProperty                    ("-17009"); //$NON-NLS-1$
		String tmpAdvice                   =(String)p.getProperty                    ("-17004"); //$NON-NLS-1$
		boolean actionDefined= !(tmpAction == null || tmpAction.trim().length()==0);
		// The formula is compiled only to learn whether it contains UNTIL. It is cleaned up
		// straight away.
		SituationFormula formula=new SituationFormula(name, sitFormula);
		formula.compileFormula();
		boolean untilDefined=formula.hasUNTIL();
		formula.cleanup();

		boolean adviceDefined= !(tmpAdvice == null ||tmpAdvice.trim().length()==0);
		boolean autoStart=(Boolean)p.getProperty("-17002"); //$NON-NLS-1$
		DurationSpinner spinner            =new DurationSpinner();
		int threshPersist=
			((Number)p.getProperty
				("-17001")). //$NON-NLS-1$
				intValue();
		if (spinner != null) {
		    spinner.
		    setDuration(threshPersist);
		}//end if-spinner
		else {
		    spinner.
		    setDuration(900);
		}//end else spinner.
		String sitStatus   =(String)SitStatusList.get(name);
		String tag         =sitStatus;
		String labelVal    =null;
		StringBuffer sb                    =
			new StringBuffer();
		// A situation with no status entry uses the "KFWz001802" label and icon key. Known status
		// letters map to "_<letter>_TEXT". L is shown with the S text and icon.
		if (tag == null) {
		    sb.append    (        "KFWz001802");
		    tag="KFWz001802";
		}//end if-tag==null
		else if (tag.equals("Y")) { // Based on the status determined...
		    sb.append                       ("_Y");
		}
		else if (tag.equals("N")) {
		    sb.append                       ("_N");
		}
		else if (tag.equals("D")) {
		    sb.append                       ("_D");
		}
		else if (tag.equals("A")) {
		    sb.append                       ("_A");
		}
		else if (tag.equals("P")) {
		    sb.append                       ("_P");
		}
		else if (tag.equals("S") || tag.equals("L")) {
		    sb.append                       ("_S");
		    tag="S";
		}
		else if (tag.equals("X")) {
		    sb.append                       ("_X");
		}
		else if (tag.equals("E")) {
		    sb.append                       ("_E");
		}
		else if (tag.equals("F")) {
		    sb.append                       ("_F");
		}
		sb.append("_TEXT");
		labelVal=bundle.getString(sb.toString());
		// The row is added only when the bundle returns a label. A null label drops the situation
		// from the table.
		if (labelVal != null) {
		    JLabel label=new JLabel   (labelVal);
		    label.setIcon         (new ImageIcon(imageBundle.getImage("_"+tag))); //$NON-NLS-1$

		    // One array spans every column: the locked model indices come first, then the unlocked
		    // ones. A column found in the main table gets numLockedCols added to its index. With
		    // adaptive situations there are 2 locked and 10 unlocked columns, giving 12 slots, and
		    // the DESCRIPTION column of the main table lands at slot 2.
		    Object os[]= new Object [numLockedCols+numUnlockedCols];
		    os[nameColumn]=sitKey;
		    os[descColumn]=NamedAttributeHelper.getDESCRIPTION(p, ""); //$NON-NLS-1$
		    os[autoColumn]=new ToggleImage
		    (autoStart,on);
		    if (adaptiveAllowed) {

			// Override icons start hidden. They are registered by situation name so the overridden
			// list can switch them on after all rows are built.
			ToggleImage overImage = new ToggleImage(false,overIsg);
			os[overColumn] = overImage;
			sitToIconMap.put(name, overImage);
		    }
		    os[statColumn]=label;
		    os[actnColumn]=new ToggleImage
		    (actionDefined,action);
		    os[untlColumn]=new ToggleImage
		    (untilDefined,until);
		    os[advcColumn]=new ToggleImage
		    (adviceDefined,advice);
		    os[prstColumn]=(p.getProperty
			    ("-17026")); //$NON-NLS-1$
		    os[itvlColumn]=spinner;
		    os[dItmColumn]=buffer.toString();
		    os[fmlaColumn]=sitFormula;
		    list.add   (
			    new SortEntry(sitKey,os));
		    if (f_RAS1.isTracing(classOf.Detail)) {
			f_RAS1.
			print("...*Situation("+name+ //$NON-NLS-1$
				  "), DELTASTAT: "+sitStatus+ //$NON-NLS-1$
				  ", sitStatus: "+labelVal); //$NON-NLS-1$
		    }//end if (f_RAS1.isTracing(classOf.Detail))
		}//end if labelVal isn't null!
	    } // end of while situations

	    // Overrides are applied after the loop, in one call for the managed system. Changing the
	    // ToggleImage in place updates the cell already stored in the row array.
	    if (sitToIconMap != null && sitToIconMap.size() > 0) {
		// Turn on those that have overrides.
		Array overriddenSits = SituationOverrideHelper.isSituationOverridden(mSys);
		if (overriddenSits != null) {
		    for (int i5 = 0, limit = overriddenSits.size(); i5 < limit; i5++) {
			// Names returned without a matching row are ignored.
			ToggleImage overriddenSit = (ToggleImage)sitToIconMap.get(((String)overriddenSits.at(i5)));
			if (overriddenSit != null)
			    overriddenSit.setVisible(true);
		    }//end for limit
		}//end if overrides != null
	    }//end if sitToIconMap

	}// end of try
	catch( Exception re) {
	    if (f_RAS1.isTracing(classOf.Error)) {
		f_RAS1.
		print("EXCEPTION: Retrieving situation names and data"); //$NON-NLS-1$
		f_RAS1.
		print("EXCEPTION: "+re.toString()); //$NON-NLS-1$
	    }//end if (f_RAS1.isTracing(classOf.Error))

	}//end catch

	return((OrderedSet)f_RAS1.exitFunction(list));
    }//end populateWithSituations.

    // ========================================================================
    // populateWithPolicies - collect the policies distributed to the managed
    // system into sorted rows for the table model.
    // ========================================================================
    private OrderedSet populateWithPolicies() {
	Function f_RAS1 = unit.entry(entryOf.Public,
		"populateWithPolicies()");  //$NON-NLS-1$
	OrderedSet list = new OrderedSet(new LessCollator
	(FW_Utility.makeIgnoreCaseCollator()));

	ImageIcon   on=
		new ImageIcon(imageBundle.getImage("KFWz0001")); //$NON-NLS-1$

	TableColumnModel tcmUnlocked=objectTable.getColumnModel();
	TableColumnModel tcmLocked=  lockerTable.getColumnModel();
	// ... Find the columns once for load performance.
	try {
	    // throws IllegalArgumentException if identifier is not found
	    nameColumn =tcmLocked.getColumnIndex(NAME);
	    nameColumn =tcmLocked.getColumn(nameColumn).getModelIndex();
	    nameTable=lockerTable;
	}//end try
	catch (Exception e) {
	    nameColumn =tcmUnlocked.getColumnIndex(NAME);
	    nameColumn =tcmUnlocked.getColumn(nameColumn).getModelIndex()+ numLockedCols;
	    nameTable=objectTable;
	}//end catch
	try {
	    // throws IllegalArgumentException if identifier is not found
	    verColumn =tcmLocked.getColumnIndex(POL_VERSION);
	    verColumn =tcmLocked.getColumn(verColumn).getModelIndex();
	    verTable=lockerTable;
	}//end try
	catch (Exception e) {
	    verColumn =tcmUnlocked.getColumnIndex(POL_VERSION);
	    verColumn =tcmUnlocked.getColumn(verColumn).getModelIndex()+ numLockedCols;
	    verTable=objectTable;
	}//end catch
	try {
	    // throws IllegalArgumentException if identifier is not found
	    autoColumn=tcmLocked.getColumnIndex(AUTOSTART);
	    autoColumn=tcmLocked.getColumn(autoColumn).getModelIndex();
	}//end try
	catch (Exception e) {
	    autoColumn=tcmUnlocked.getColumnIndex(AUTOSTART);
	    autoColumn=tcmUnlocked.getColumn(autoColumn).getModelIndex()+ numLockedCols;
	}//end catch
	try {
	    // throws IllegalArgumentException if identifier is not found
	    distrColumn=tcmLocked.getColumnIndex(POL_DISTR);
	    distrColumn=tcmLocked.getColumn(distrColumn).getModelIndex();
	}//end try
	catch (Exception e) {
	    distrColumn=tcmUnlocked.getColumnIndex(POL_DISTR);
	    distrColumn=tcmUnlocked.getColumn(distrColumn).getModelIndex()+ numLockedCols;
	}//end catch
	try {
	    // throws IllegalArgumentException if identifier is not found
	    ltdrColumn=tcmLocked.getColumnIndex(POL_LMTRSTRT);
	    ltdrColumn=tcmLocked.getColumn(ltdrColumn).getModelIndex();
	}//end try
	catch (Exception e) {
	    ltdrColumn=tcmUnlocked.getColumnIndex(POL_LMTRSTRT);
	    ltdrColumn=tcmUnlocked.getColumn(ltdrColumn).getModelIndex()+ numLockedCols;
	}//end catch
	try {
	    // throws IllegalArgumentException if identifier is not found
	    rstrtColumn=tcmLocked.getColumnIndex(POL_RESTART);
	    rstrtColumn=tcmLocked.getColumn(rstrtColumn).getModelIndex();
	}//end try
	catch (Exception e) {
	    rstrtColumn=tcmUnlocked.getColumnIndex(POL_RESTART);
	    rstrtColumn=tcmUnlocked.getColumn(rstrtColumn).getModelIndex()+ numLockedCols;
	}//end catch
	try {
	    // throws IllegalArgumentException if identifier is not found
	    descColumn=tcmLocked.getColumnIndex(DESCRIPTION);
	    descColumn=tcmLocked.getColumn(descColumn).getModelIndex();
	}//end try
	catch (Exception e) {
	    descColumn=tcmUnlocked.getColumnIndex(DESCRIPTION);
	    descColumn=tcmUnlocked.getColumn(descColumn).getModelIndex()+ numLockedCols;
	}//end catch
	// Get the policies deployed on the node.
	Array polsAtNode=null;
	try {
	    PropertySet constraints=new PropertySet(1);
	    constraints.putProperty("16917",mSys); //$NON-NLS-1$
	    PBasedRequest request=
		    RequestFactory.makeRequest("POLICY",0,"16905","", //$NON-NLS-1$ //$NON-NLS-2$
			    constraints);
	    request.execute();
	    polsAtNode=         (Array)request.getResult();
	    if (f_RAS1.isTracing(classOf.Detail)) {
		f_RAS1.print("List of Policies distributed to: "+mSys); //$NON-NLS-1$
		if (polsAtNode.size() > 0) {
		    Enumeration rows=                    polsAtNode.elements();
		    while (rows.hasMoreElements()) {
			f_RAS1.print("..."+rows.nextElement().toString()); //$NON-NLS-1$
		    }//end while rows
		}//end if polsAtNode
		else {
		    f_RAS1.print("... No policies have been distributed to this Managed System");
		}
	    }//end if f_RAS1.isTracing(classOf.Detail)
	}//end try
	catch( Exception re) {
	    if (f_RAS1.isTracing(classOf.Error)) {
		f_RAS1.print("EXCEPTION: Retrieving list of Policies at ManagedSystem: "+mSys); //$NON-NLS-1$
		f_RAS1.print("EXCEPTION: "+re.toString()); //$NON-NLS-1$
	    }//end if (f_RAS1.isTracing(classOf.Error))
	}
	// If no policies are deployed, or the list could not be read, an empty set is returned and the
	// table is cleared.
	if (polsAtNode == null || polsAtNode.size() == 0) {
	    return((OrderedSet)f_RAS1.exitFunction(list));
	}
	try {
	    PBasedRequest    request              =
		    RequestFactory.makeRequest("POLICY",0,"16900",""); //$NON-NLS-1$ //$NON-NLS-2$
	    request.execute                    ();
	    Enumeration            policies     =
		    ((Array)request.
			    getResult
			    ()).
			    elements();
	    if (f_RAS1.isTracing(classOf.Detail)) {
		f_RAS1.
		print("Policies received from Server for Managed System: "+mSys); //$NON-NLS-1$
	    }//end if (f_RAS1.isTracing(classOf.Detail))
	    while (policies.hasMoreElements()) {

		PBased       p           =
			(PBased)policies.nextElement     ();
		String       name        =
			(String)p.
			getProperty  ("16941"); //$NON-NLS-1$
		String       descr       =
			(String)p.
			getProperty            ("16945"); //$NON-NLS-1$
		// Only policies present in the node's deployment list become rows.
		boolean      atNode      =polsAtNode.contains(name);
		if (f_RAS1.isTracing(classOf.Detail)) {
		    f_RAS1.print("..." + (atNode ? //$NON-NLS-1$
			    " <+> " : //$NON-NLS-1$
			    " <-> ") + //$NON-NLS-1$
			    name + ", Text: "+descr); //$NON-NLS-1$
		}//end if f_RAS1.isTracing(classOf.Detail)
		if (!atNode) {
		    continue;
		}//end if not deployed at node
		String auto                    =(String)p.getProperty
			("16931"); //$NON-NLS-1$
		String restr                   =(String)p.getProperty
			("16932"); //$NON-NLS-1$
		String lrestr                  =(String)p.getProperty
			("16934"); //$NON-NLS-1$
		String dIbution                =(String)p.getProperty
			("16946"); //$NON-NLS-1$
		String version                 =(String)p.getProperty
			("16938"); //$NON-NLS-1$

		// The flags are true only for the exact values "*YES", or "Y" for distribution.
		boolean autoStart              =auto.
			equals("*YES"); //$NON-NLS-1$
		boolean restart                =restr.
			equals("*YES"); //$NON-NLS-1$
		boolean limitRestart           =lrestr.
			equals("*YES"); //$NON-NLS-1$
		boolean distrtion              =dIbution.
			equals("Y"); //$NON-NLS-1$
		String polversion              =WorkflowEditorPanelHandler.getVersionFromHandler(version);

		Object os[]= new Object [numLockedCols+numUnlockedCols];
		os[nameColumn]=name;
		os[verColumn]=polversion;
		os[descColumn]=
			NamedAttributeHelper.resolveText(descr);
		os[autoColumn]=
			new ToggleImage       (autoStart,on);
		os[distrColumn]=
			new ToggleImage           (distrtion,on);
		os[ltdrColumn]=
			new ToggleImage            (limitRestart,on);
		os[rstrtColumn]=
			new ToggleImage             (restart,on);
		list.add    (new SortEntry(name,os));
	    }//end while transfer

	}// end of try
	catch (Exception re) {
	    if (f_RAS1.isTracing(classOf.Error)) {
		f_RAS1.print("EXCEPTION: Retrieving policy names and data"); //$NON-NLS-1$
		f_RAS1.print("EXCEPTION: "+re.toString()); //$NON-NLS-1$
	    }//end if (f_RAS1.isTracing(classOf.Error))
	}//end catch

	return((OrderedSet)f_RAS1.exitFunction(list));
    }//end populateWithPolicies.

    private void setUserFeedback(final boolean setWait) {
	unit.entry(entryOf.Public,
		"setUserFeedback(boolean)"); //$NON-NLS-1$
	// Feedback changes are moved onto the event thread when called from elsewhere.
	if (!SwingUtilities.isEventDispatchThread()) {
	    SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    setUIFeedback(setWait);
		}//end run();
	    });
	}//end if !SwingDispatchThread()
	else {
	    setUIFeedback(setWait);
	}
    }//end setUserFeedback

    private void setUIFeedback(boolean enable) {
	setUIFeedback(getWindow(), enable);
    }//end setUIFeedback()

    private void setUIFeedback(Component component, boolean enable) {
	UIFeedbackMgr.setForegroundBusy(component, enable, true, false);
    }//end setUIFeedback()

    @Override
    public void editClose(EditEvent e) {
	Function f_RAS1 = unit.entry(entryOf.Public,
				"editClose(EditEvent)"); //$NON-NLS-1$
	end();
	f_RAS1.exit();
    }//end editClose()

    @Override
    public void editAction(EditEvent e) {
	Function f_RAS1 = unit.entry(entryOf.Public,
				"editAction(EditEvent)"); //$NON-NLS-1$
	boolean mySituations      = startOption == ManageSituations;
	Object button             = e.getContext();

	if (button instanceof JButton) {
	    String  bmsg          = ((JButton)button).getText();
	    if (bmsg.equals(SELECT_ALL)) { // select all
		// Select all runs from row 0 to the last row. The enabled states are set directly here, to
		// the same values enableControls gives for a multiple selection.
		lockerTable.setRowSelectionInterval(0, lockerTable.getRowCount() - 1);
		if (permitStartStop) {
		    startAction.setEnabled      (permitStartStop);
		    stopAction.setEnabled       (permitStartStop);
		}
		if (permitEdit) {
		    editAction.setEnabled   (false);
		    editExpAction.setEnabled(false);
		    establishBaselineAction.setEnabled(false);
		}
	    } else if (bmsg.equals(DESELECT_ALL)) { // deselect all
		lockerTable.removeRowSelectionInterval(0, lockerTable.getRowCount() - 1);
		if (permitStartStop) {
		    startAction.setEnabled      (false);
		    stopAction.setEnabled       (false);
		}
		if (permitEdit) {
		    editAction.setEnabled   (false);
		    editExpAction.setEnabled(false);
		    establishBaselineAction.setEnabled(false);
		}
	    }
	    // A Situation dialog is currently open, disable editing.
	    if (mySituations && SituationPropertiesDialog.instanceCount() > 0 && permitEdit) {
		editAction.setEnabled(false);
		editExpAction.setEnabled(false);
	    }

	}//end if-JButton source.

	f_RAS1.exit();
    }//end editAction()

    @Override
    public void editHelp(EditEvent e) {
	Function f_RAS1 = unit.entry(entryOf.Public,
				"editHelp(EditEvent)"); //$NON-NLS-1$
	String topic=null;
	if (startOption == ManageSituations) {
	    topic="kfw.dialog.managedsitstatus"; //$NON-NLS-1$
	}//end if-Situations.
	else {
	    topic="kfw.dialog.managedpolstatus"; //$NON-NLS-1$
	}//end else-Policies.
	HelpManager.loadTopic  (topic, null);
	f_RAS1.exit();
    }//end editHelp()

    /**
     * Establish Baseline helper.
     * @param startContext - provides pathway for getting to the workspace.
     * @param sitName - needed to retrieve situation.
     * @param sitFmla - actual expression, may fail by count of names!
     *  NOTE: For null(UNKNOWN) formula, try to retrieve it from the situation definition.
     */
    private static void establishBaseline(Hashtable  startContext, String sitName, String sitFmla) {
	Function f_RAS1 = unit.entry(entryOf.Public,
		"establishBaseline(Hashtable,String,String)");  //$NON-NLS-1$
	ManagedNodeStatusObjectsDialog dialog=
	(ManagedNodeStatusObjectsDialog)startContext.get(CONTEXT_DIALOG);
	// A null or blank formula is read from the stored situation definition instead.
	if (sitFmla == null || sitFmla.trim().length() == 0) {
	    PBasedModel sit = sitName != null ? SituationHelper.GetSituationDefinition(sitName) : null;
	    sitFmla = sit != null ? (String) sit.getProperty("-17007a") : null; //$NON-NLS-1$
	}//end if
	SituationFormula fmla = sitName != null && sitFmla != null ?new SituationFormula(sitName, sitFmla) : null;
	if (fmla != null)
	    fmla.compileFormula();
	Array names = fmla != null ? fmla.getAttributeNames() : null;

	int count = names != null ? names.size() : 0;
	// The baseline dialog opens only when the formula names at least one attribute. Otherwise the
	// request is only traced.
	if (count > 0) {
	    MutablePBased properties = new PropertySet();
	    properties.putProperty           ("WORKSPACE", (Workspace)startContext.get("WORKSPACE")); //$NON-NLS-1$ //$NON-NLS-2$
	    properties.putProperty           ("-1032", dialog.mSysAff); //$NON-NLS-1$
	    properties.putProperty           ("NODE", dialog.mSys); //$NON-NLS-1$
	    Vector baseLineAttributes;
	    baseLineAttributes = new Vector(count);
	    Attribute ta = null;
	    // Names that ExpressionHelper cannot resolve are skipped, so the vector can hold fewer
	    // than count attributes.
	    for (int i1 = 0; i1 < count; i1++)
		if ((ta=ExpressionHelper.getAttribute((String)names.at(i1))) != null)
		    baseLineAttributes.add(ta);
	    properties.putProperty("ATTRIBUTE_TYPE", baseLineAttributes); //$NON-NLS-1$
	    EstablishBaselineDialog.make
	    (dialog.getWindow(),
		    properties,
		    fmla).run();
	}//end if-0<count
	else {
	    if (f_RAS1.isTracing(classOf.Error)) {
		f_RAS1.print("Error starting Establish baseline dialog, unable to determine "+ //$NON-NLS-1$
			  "attributes for situation: "+sitName+"  from the formula: "+sitFmla); //$NON-NLS-1$ //$NON-NLS-2$
	    }//end if-error

	}//else 0==count
	f_RAS1.exit();
    }//end establishBaseline()

    /**
     * editExpression() - presents a dialog to edit an overriding expression.
     *
     * @param startContext hash, port to the workspace.
     * @param sitName the name
     * @param sitAlias - either alias or situation name if unaliased
     */
    private static void editExpression(Hashtable  startContext, String sitName, String sitAlias) {
	Function f_RAS1 = unit.entry(entryOf.Public,
	      "editExpression(Hashtable,String,String)"); //$NON-NLS-1$
	final ManagedNodeStatusObjectsDialog dialog=
	(ManagedNodeStatusObjectsDialog)startContext.get(CONTEXT_DIALOG);
	final Hashtable hashtable=new Hashtable();
	final Array mSystems=new Array();
	// Requires as input the predicate table, situation name, and the managed system.
	PredicateTableAdapter pta = buildPTA(sitName);
	mSystems.add      (new PBasedModel(dialog.mSys, "MANAGED_SYSTEM")); //$NON-NLS-1$
	hashtable.put     ("-17023", pta); //$NON-NLS-1$
	hashtable.put     ("-1001", pta.getModel().getProperty("-1001")); //$NON-NLS-1$ //$NON-NLS-2$
	hashtable.put     ("MANAGEDSYSTEMS", mSystems); //$NON-NLS-1$
	hashtable.put     ("-1022", sitName); //$NON-NLS-1$
	hashtable.put     ("SITUATION", sitAlias); //$NON-NLS-1$
	ExpressionEditorDialog  eed = new ExpressionEditorDialog(dialog.getWindow(), hashtable);
	eed.run();
	f_RAS1.exit();
    }//end editExpression()

    // Builds a predicate table adapter on the definition of the named situation.
    private static PredicateTableAdapter buildPTA (String sitName) {
	PredicateTableAdapter pta = new PredicateTableAdapter();
	PBasedModel model = SituationHelper.GetSituationDefinition(sitName);
	// The compiled formula is cached on the model under "-17007b", but only when compilation
	// succeeds.
	SituationFormula sf = (SituationFormula)model.getProperty("-17007b"); //$NON-NLS-1$
	if (sf == null) {
	    sf = new SituationFormula(sitName, (String)model.getProperty("-17007a")); //$NON-NLS-1$
	    if (sf.compileFormula())
		model.putProperty("-17007b", sf); //$NON-NLS-1$
	}//end if compiledFormula not set.

	model.putProperty("-17007c", Boolean.TRUE); //$NON-NLS-1$
	pta.setModel(model);
	pta.getModel().putProperty("-1001", model); //$NON-NLS-1$
	pta.setSitState(null);
	return(pta);
    }//end buildPTA()

    /**
     * cleanup() - removes the key listener, hides and closes the dialog.
     * Does nothing once the panel adapter has been cleaned up.
     */
    @Override
    public void cleanup() {
	Function f_RAS1 = unit.entry(entryOf.Public,
		"cleanup()"); //$NON-NLS-1$
	// Once the panel adapter has been cleaned up, later calls return at once, so the window is
	// closed only once.
	if (objectPanelAdapter == null) {
	    f_RAS1.exit();
	    return;
	}//end if objectPanelAdapter exists.

	if (lockerTable != null) {
	    lockerTable.removeKeyListener(this);
	    lockerTable= null;
	}//end if lockerTable exists.
	setVisible  (false);
	super.cleanup();
	close       ();
	f_RAS1.exit();
    }//end cleanup()

    /**
     * Renders ToggleImages as centered icons, JLabels as themselves, and any other
     * value as text with a tool tip when the text does not fit the column.
     */
    private class ObjectCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int col) {
	    Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
	    if (component != null && (component instanceof JLabel) && value != null) {
		JLabel jlabel = (JLabel)component;
		// A ToggleImage shows its icon, centred and without text, only while visible. Otherwise
		// the cell is blank.
		if (value instanceof ToggleImage) {
		    ToggleImage toggleImage = (ToggleImage)value;
		    jlabel.setHorizontalAlignment(SwingConstants.CENTER);
		    jlabel.setText      (""); //$NON-NLS-1$
		    if (toggleImage.isVisible()) {
			jlabel.setIcon(toggleImage.icon());
		    }//end if-image visible.
		    else {
			jlabel.setIcon(null);
		    }//end else-image not visible.
		} else if (value instanceof JLabel) {
		    // A JLabel value is returned as the cell component itself and is coloured here to
		    // match selection.
		    component = (JLabel)value;
		    ((JLabel)component).setOpaque(true);
		    TableColumn col_tmp = table.getColumnModel().getColumn(col);
		    FontMetrics fm_tmp = ((JLabel)component).getFontMetrics(((JLabel)component).getFont());
		    String text_tmp = ((JLabel)component).getText();
		    if (fm_tmp != null)
			if (fm_tmp.stringWidth(text_tmp) > col_tmp.getWidth())
			    ((JLabel)component).setToolTipText(text_tmp);
			else
			    ((JLabel)component).setToolTipText("");
		    if (isSelected) {
			component.setForeground(table.getSelectionForeground());
			component.setBackground(table.getSelectionBackground());
		    } else {
			component.setForeground(table.getForeground());
			component.setBackground(table.getBackground());
		    }//end else
		} else { // normal table mode
		    String text = value.toString();
		    if (value != null)
			jlabel.setText(text);
		    TableColumn col_tmp = table.getColumnModel().getColumn(col);
		    FontMetrics fm_tmp = jlabel.getFontMetrics(jlabel.getFont());
		    if (fm_tmp != null)
			if (fm_tmp.stringWidth(text)+5 > col_tmp.getWidth()) // allow for the label inset
			    ((JLabel)component).setToolTipText(text); // actual text obscured
			else
			    ((JLabel)component).setToolTipText(null);
		    jlabel.setIcon      (null);
		    // Numbers and durations align right, anything else left.
		    if ((value instanceof Number) || (value instanceof DurationSpinner))
			jlabel.setHorizontalAlignment(SwingConstants.RIGHT);
		    else
			jlabel.setHorizontalAlignment(SwingConstants.LEFT);
		}//end else not ToggleImage nor JLabel.
	    }//end if-jlabel
	    return(component);
	}//end getTableCellRendererComponent()
    }//end class ObjectCellRenderer
}//end class ManagedNodeStatusObjectsDialog
