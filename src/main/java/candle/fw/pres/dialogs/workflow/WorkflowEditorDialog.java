package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.MenuBarAdapter;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.pres.WorkspaceActions;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.JR_Utility;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.interactor.IlvSelectInteractor;
import ilog.views.sdm.gui.IlvSDMApplicationInterface;
import ilog.views.sdm.gui.IlvSDMDocument;
import ilog.views.sdm.gui.IlvSDMDocumentController;
import ilog.views.sdm.gui.IlvSDMGrapherDocumentViewInterface;
import ilog.views.sdm.gui.IlvSDMTableView;
import ilog.views.sdm.gui.action.ActivateAction;
import ilog.views.sdm.gui.action.CascadeFramesAction;
import ilog.views.sdm.gui.action.CloseAction;
import ilog.views.sdm.gui.action.CopyAction;
import ilog.views.sdm.gui.action.CutAction;
import ilog.views.sdm.gui.action.DeleteAction;
import ilog.views.sdm.gui.action.DuplicateAction;
import ilog.views.sdm.gui.action.FitToContentsAction;
import ilog.views.sdm.gui.action.GroupAction;
import ilog.views.sdm.gui.action.IlvSDMAction;
import ilog.views.sdm.gui.action.IlvSDMNotifiedAction;
import ilog.views.sdm.gui.action.NodeLayoutPerformedAction;
import ilog.views.sdm.gui.action.PanInteractorAction;
import ilog.views.sdm.gui.action.PasteAction;
import ilog.views.sdm.gui.action.RedoAction;
import ilog.views.sdm.gui.action.SaveXMLAction;
import ilog.views.sdm.gui.action.SelectInteractorAction;
import ilog.views.sdm.gui.action.ShowOverviewAction;
import ilog.views.sdm.gui.action.ShowTableAction;
import ilog.views.sdm.gui.action.TileFramesAction;
import ilog.views.sdm.gui.action.UndoAction;
import ilog.views.sdm.gui.action.UngroupAction;
import ilog.views.sdm.gui.action.ZoomBoxAction;
import ilog.views.sdm.gui.action.ZoomInAction;
import ilog.views.sdm.gui.action.ZoomInitAction;
import ilog.views.sdm.gui.action.ZoomOutAction;
import ilog.views.sdm.model.IlvDefaultSDMLink;
import ilog.views.sdm.swing.IlvSDMUndoManager;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Main class that opens the dialog that shows the workflow.
 */
public class WorkflowEditorDialog extends DialogAdapter
   implements KfwIds, IlvSDMApplicationInterface, ActionAdapterListener
{
    public final static String   IBMCopyright  = FW_Globals.IBMCopyright;
  // This section defines the internal policy IDs: rather than send a list with
  //   the  first request we can send the policy we want and they should return a
  //   subclass
  // POLICY_LIST returns an array of all topology policy objects
  // POLICY_WORKFLOW returns a workflow policy objects
  // POLICY_WORKFLOW_RULES returns the workflow definitions
  // POLICY_SIT_ATTR_GROUPS returns a list of the situation attribute groups
  // POLICY_WORKGROUP_LIST returns a list of the workgroups in the workflow
  // POLICY_DISTRIBUTION returns a list of the agents in a network
  // POLICY_CMS_DISTRIBUTION returns the CMS _target of a policy
  // SERVER_VERSION returns the server version numbers
  public final static String POLICY                  =  "POLICY";
  public final static String POLICY_LIST             =  "16900";
  public final static String POLICY_WORKFLOW         =  "16901";
  public final static String POLICY_WORKFLOW_RULES   =  "16902";
  public final static String POLICY_SIT_ATTR_GROUPS  =  "16903";
  public final static String POLICY_WORKGROUP_LIST   =  "16904";
  public final static String POLICY_DISTRIBUTION     =  "16905";
  public final static String POLICY_CMS_DISTRIBUTION =  "16906";
  public final static String SERVER_VERSION          =  "16907";

  // Policy request commands
  public final static String POLICY_UPDATE           =  "16909";
  public final static String POLICY_ADD              =  "16910";
  public final static String POLICY_DELETE           =  "16911";
  public final static String POLICY_START            =  "16912";
  public final static String POLICY_STOP             =  "16913";

  // Key for the policy definition bundle
  public final static String POLICY_DEF_BUNDLE       =  "16916";

  // Keys for workgroup properties
  public final static String WORKGROUP_NAME          =  "16960";
  public final static String WORKGROUP_ESCALATION    =  "16961";

  // This section details the keys for properties set up in the definition
  //   of an activity class and pulled out of the received dataset
  public final static String RULES_ACTIVITY_NODE_CLASS    =     "16970";
  public final static String RULES_ACTIVITY_PALETTE_TAB   =     "169701";
  public final static String RULES_ACTIVITY_PALETTE_ORDER =     "169702";
  public final static String RULES_ACTIVITY_PALETTE_COLOUR=     "169703";
  public final static String RULES_ACTIVITY_CMS_VERSION   =     "169704";
  public final static String RULES_ACTIVITY_ORDER_IN_TAB  =     "169705";
  public final static String RULES_ACTIVITY_IMAGE         =     "169706";
  public final static String RULES_ACTIVITY_IMAGE_STILL   =     "169707";
  public final static String RULES_ACTIVITY_CMS_EXTENSIONS =    "169708";
  public final static String RULES_ACTIVITY_NAME          =     "CNP_CLIENT_ACTIVITY_NAME";
  public final static String RULES_ACTIVITY_NAME_FONT     =     "CNP_CLIENT_FONT";


  // This section details the key for action (or discriminator) parameters and
  //   the value of property containing this key
  public final static String ACTIVITY_PARAMETERS          =     "16971";
  // Key for the managed system attribute in the emitter action
  public final static String EMITTER_MANAGED_SYSTEM      = "16972";
  // Key for an activity parameter default value
  public final static String ACTIVITY_PARM_DEFAULT_VALUE  =     "16973";
  // Value of ACTIVITY_PARAMETERS property
  public final static String EMITTER_PARM_SELOPT_PLACEHOLDER_UNUSED = null;
  public final static String ACTIVITY_PARM_VALUES         =     "16974";
  // Key for a selection option in the emitter attribute's parameter name
  public final static String EMITTER_PARM_SELOPT          =     "16975";
  // Key for an attribute list in the emitter attribute's parameter name
  public final static String EMITTER_PARM_SELOPT_ATTRLIST =     "16976";
  // Key for an affinity group name in the emitter attribute's parameter name
  public final static String EMITTER_AFFINITY             =     "16977";
  // Key for an activity parameter name
  public final static String ACTIVITY_PARM_NAME      =     "16978";

  // This section details keys that are used to identify values extracted
  //   from the loaded datasets
  public final static String ACTIVITY_STATE          =     "16980";
  // Valid values for above
  public final static String ACTIVITY_ENABLED        =     "16981";
  public final static String ACTIVITY_DISABLED       =     "16982";
  // Key for the CMS version
  public final static String CMS_VERSION_KEY         =     "16990";
  // Key for the CNPS version
  public final static String CNP_SERVER_VERSION_KEY  =     "16991";

  // Various policy properties
  public final static String POLICY_CORRELATION_MODE      = "CORRELATION_MODE";
  public final static String POLICY_ASSIGNED_DISTRIBUTION = "ASSIGNED_NODES";

  // End of internally-specific policy information

  private static PropertySet _rules;

  private Bundle             _bundle = KfwBundle.getBundle();
  private ResourceBundle     _msgBundle = ResourceBundle.getBundle(
                                  "candle.fw.resources.KfwMessageBundle" );
  private Bundle             _imageBundle  = KfwImageBundle.getBundle();

  private CPanel             _panel;
  private PBasedPanelDataPool _pool;
  private WorkflowEditorPanelHandler _handler;

    private Workspace _ws;
    public static boolean USER_CAN_MODIFY =
	UserManager.getCurrentUser().isPermitted("KFW/POLICY/*/MODIFY");
    public static boolean USER_CAN_START =
	UserManager.getCurrentUser().isPermitted("KFW/POLICY/*/START_STOP");

    // These are the wait dialogue objects
    public static javax.swing.JDialog  plsWaitDialog  = null;  // A pop-up indication that the code is waiting for more data to arrive
    public static javax.swing.JLabel   waitLabel      = null;
    public static Thread       workerThread   = null;  // Thread doing the initialization or save work

    //CSS file
    private static final String _workflowCSSFile = "/candle/fw/resources/styles/workflow/workflow.css";

    private IlvSDMDocumentController _controller = null;
    private HashMap                  _actions = new HashMap(20);
    private Vector                   _notifiedActions = new Vector(5);

    // A version constant for this class
    public final static VersionHandler WFE_VERSION = new VersionHandler("04.00.00");
    public static VersionHandler CMS_VERSION  = null;
    public static VersionHandler CNPS_VERSION = null;  // version of the CNP server

    //The URL for the progress icon that is used in the pls wait dialogue
    private static final java.net.URL progressURL =
	  KfwImageBundle.class.getResource("images/st48_processing_anim.gif");


    static Unit unit = null;

    static {
    unit = new Unit("WorkflowEditorDialog", "candle.fw.pres.dialogs.workflow", "1.14.1.3");
    }

   /**
    * Creates the workflow editor dialog.
    *
    * @param frame parent components frame
    * @param component component activating this dialog
    * @param uid data pool supplied by the caller
    */
   public WorkflowEditorDialog(Frame frame, JComponent component, 
       PBasedPanelDataPool uid)
   {
       this(frame, component, uid, null);
   }

   /**
    * Creates the workflow editor dialog.
    *
    * @param frame parent components frame
    * @param component component activating this dialog
    * @param uid data pool supplied by the caller
    * @param ws Reference to the workspace activating this dialog.
    */
    public WorkflowEditorDialog(Frame frame, JComponent component, 
        PBasedPanelDataPool uid,
        Workspace ws) {
        this(frame, component, uid, ws, null, null);
    }

   /**
    * Creates the workflow editor dialog.
    *
    * @param frame parent components frame
    * @param component component activating this dialog
    * @param uid data pool supplied by the caller
    * @param ws Reference to the workspace activating this dialog.
    * @param name name of the policy handed to the panel handler once the dialog is visible
    * @param version version of the policy handed to the panel handler once the dialog is visible
    */
    public WorkflowEditorDialog(Frame frame, JComponent component, 
        PBasedPanelDataPool uid,
        Workspace ws, String name, String version) {

        // Create the dialog, but leave it hidden until it is fully loaded
        super(frame, false,
        USER_CAN_MODIFY
        ? 15
        : 10,
        true);
   
	Function functPoint = unit.entry(entryOf.Public, "WorkflowEditorDialog(Container,String,PBasedTable)"/*#*/);

	_ws = ws;

	String pName = name;
	String pVersion = version;

	// Most editors of components only allow one instance of themselves
	//   (or a set of conjoined windows) to be "active" at once.   Cancel
	//   this activation request.
	if (workerThread != null
	    && plsWaitDialog != null) {

	    String tmpStr = "Error: Workflow Editor is already active; start request ignored";
	    if (functPoint.isTracing(classOf.Error)) functPoint.print(tmpStr);
	    functPoint.exit();

	    System.out.println(tmpStr);
	    return;
	}

	// Make the parent frame immune to user input until the initialization
	//   thread has completed.
	candle.fw.pres.UIFeedbackMgr.setForegroundBusy(frame, true, true, false);

	// Initialize the global variables representing server version levels.
	_initServerVersions();

	// Layout the "please wait" dialogue panel
	// Initialize the please wait label
	plsWaitDialog = new JDialog(frame, false);

	// Build the body of the please wait dialogue.
	javax.swing.ImageIcon image = new javax.swing.ImageIcon(progressURL);
	final java.text.DateFormat df = java.text.DateFormat.getTimeInstance();

	// Now put together the message panel we will redisplay with status info.
	waitLabel = new javax.swing.JLabel(image);
	waitLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
	javax.swing.JPanel p = new javax.swing.JPanel();
	p.setLayout(new javax.swing.BoxLayout(p, BoxLayout.Y_AXIS));
	p.setBorder(BorderFactory.createEmptyBorder(20, 6, 20, 6));
	p.add(Box.createVerticalGlue());
	p.add(waitLabel, BorderLayout.CENTER);
	p.add(Box.createVerticalGlue());
	plsWaitDialog.getContentPane().add(p);

	// Update the please wait dialogue to reflect the current activity
	plsWaitDialog.setTitle(_msgBundle.getString("WF_TITLE_PLSWAIT_INIT_TEXT"));
	waitLabel.setText(df.format(new java.util.Date())
			  + _msgBundle.getString("WF_MSG_GETTING_WORKFLOW_TEXT"));
	plsWaitDialog.pack();

	// Complete Update the please wait dialogue to reflect the current activity
	waitLabel.setText(df.format(new java.util.Date())
			  + _msgBundle.getString("WF_MSG_LAUNCHING_EDITOR_TEXT"));

	// Get the screen size
	java.awt.Dimension screen = dialog.getToolkit().getScreenSize();

	// Move the dialog off screen until it is fully loaded
	dialog.setLocation(-1000, -1000);
	dialog.setModal(frame == null);
	// Closing via the window frame is routed through registerComponentListeners to editCancel, so
	// unsaved-change checks are not bypassed.
	dialog.setDefaultCloseOperation(javax.swing.JDialog.DO_NOTHING_ON_CLOSE);

	// Place the please wait dialog towards the upper left of the primary screen.
	plsWaitDialog.setLocation(new java.awt.Point((int) (0.3 * screen.width),
						(int) (0.2 * screen.height)));
	plsWaitDialog.setVisible(true);
	
	// Open the please wait dialogue and give a short status update.  Make sure that we disable
	//   shut operations until we have completed  initialization of the underlying tree element
	candle.fw.pres.UIFeedbackMgr.setForegroundBusy(plsWaitDialog, true, true, false);

	// Begin the body of the initialization
	workerThread = new Thread() {
		public void run() {

		    // Insert the special topology user authority information that is only needed by this dialog
		    _addUserAuthPanel((javax.swing.JPanel) dialog.getContentPane());

		    // Set the dialog title
		    setTitle(_bundle.getString("KFWwfdt000"));
		    setResizable(true);
	
		    try {
			// Obtain a copy of the policy definitions which will be used to build the workflow.
			_downloadWorkflowRules();

			// Load the panel
			SwingUtilities.invokeLater(
			       new Runnable() {
				   public void run() {
				      waitLabel.setText(df.format(new java.util.Date())
				      + _msgBundle.getString("WF_MSG_LOADING_PANEL_TEXT"));
				   } } );

			// The handler class is attached to the serialized panel when it is loaded; the null
			// check below depends on that.
			_panel = _bundle.getPanel("panels/workflow/WorkflowEditorPanel.ser", false);
			layoutClientPane();

			// Build the graph stuff
			SwingUtilities.invokeLater(
			    new Runnable() {
				public void run() {
				   waitLabel.setText(df.format(new java.util.Date())
				   + _msgBundle.getString("WF_MSG_BUILDING_DOCCONT_TEXT")); } } );
			// The controller must exist before completePanelConstruction, which receives this
			// dialog and may ask it for the controller.
			_makeDocumentController();

			// Complete the panel construction.
			SwingUtilities.invokeLater(
			     new Runnable() {
				 public void run() {
				    waitLabel.setText(df.format(new java.util.Date())
				    + _msgBundle.getString("WF_MSG_COMPLETING_PANEL_TEXT")); } } );
			// The class handler is set when the panel is loaded
			if (_panel.getClassHandler() == null) {
			    throw new InstantiationException("Class handler not found"); }

			_handler = (WorkflowEditorPanelHandler)_panel.getClassHandler();
			_handler.completePanelConstruction(WorkflowEditorDialog.this);

			// Load the policy details into the panel.
			SwingUtilities.invokeLater(
			    new Runnable() {
				public void run() {
				    waitLabel.setText(df.format(new java.util.Date())
				    + _msgBundle.getString("WF_MSG_GETTING_WORKFLOW_TEXT")); } } );
			// On a false result the editor is ended but the following pack and show steps still
			// run.
			if (!updateClientFromModel()) {
			    end(); }

			// Packing twice lets afterDataLoaded change the layout before the final size is
			// applied; the explicit size below then overrides the packed size.
			getWindow().pack();
			_panel.afterDataLoaded();
			getWindow().pack();

			// Make the dialog slightly smaller than the screen and center it.
			java.awt.Dimension fSize = new java.awt.Dimension((int)( 0.95 * screen.width),
						    (int)(0.95 * screen.height));
			getWindow().setSize(fSize);  // Make the dialog slightly smaller than the available screen real estate

			// Centring example: a 1280x1024 screen gives a 1216x972 dialog at (32, 26).
			java.awt.Point fLoc = new java.awt.Point((screen.width - fSize.width)/2,
									 (screen.height - fSize.height)/2);
			setSuitableLocation(fLoc, null);
			setVisible(true);

			// Now that the dialog is visible, initialize any document stuff
			_handler.afterDialogVisible(pName, pVersion);			

		    } catch (Exception e){ 

			JOptionPane.showMessageDialog(null, e.toString(),
				_msgBundle.getString("WF_MSG_INIT_FAILURE_TEXT"),
				JOptionPane.ERROR_MESSAGE);

			// Null out our thread variable when we exit
			workerThread = null;

			e.printStackTrace();

			// The finally block also runs on the failure path, so the wait dialog is hidden and
			// both busy states cleared either way.
			return; } finally {

				    // Dispose of the pls wait dialog and re-enable the parent window...
				    plsWaitDialog.setVisible(false);

				    candle.fw.pres.UIFeedbackMgr.setForegroundBusy(frame, false, true, false);
				    candle.fw.pres.UIFeedbackMgr.setForegroundBusy(plsWaitDialog , false, true, false); }

		} };

		//fire off the new thread		     
		workerThread.start();

		functPoint.exit();
    }


    /**
     * Recursively searches nested JPanels for the button panel; returns true once it has been
     * wrapped with the permission panel, which stops further searching at every level.
     */
    private boolean _addUserAuthPanel(javax.swing.JPanel panel) {
	boolean done = false;

	Component[] cmpArr = panel.getComponents();
	for (int i = 0; i < panel.getComponentCount() && done == false; i++) {
	    if (cmpArr[i] instanceof javax.swing.JPanel) {
		JPanel npanel = (JPanel)cmpArr[i];
		// Identity comparison: only the exact button panel component of this dialog qualifies.
		if (npanel == getButtonPanel().getComponent()) {

		    // Found the buttons on the pane; place us beside it
		    panel.remove(npanel);

		    JPanel splitPanel = new JPanel(new java.awt.BorderLayout());
		    // The forced 15-pixel top inset keeps the permission checkboxes vertically aligned
		    // with the buttons beside them.
		    JPanel newPanel = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0)) {
			public java.awt.Insets getInsets() {
			    java.awt.Insets ii = super.getInsets();
			    ii.top = 15;
			    return ii; } };

		    String userNameStr
			= UserManager.getCurrentUser().getName();

		    // Falls back to the user id when no display name is set, so the border title is never
		    // empty for a user that has an id.
		    if (userNameStr == null || userNameStr.length() == 0) {
			userNameStr
			    = UserManager.getCurrentUser().getUserId(); }

		    newPanel.setBorder(
			BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(), userNameStr,
			TitledBorder.LEFT,
			TitledBorder.DEFAULT_POSITION,
			new java.awt.Font("SansSerif", 0, 12),
			new java.awt.Color(0x99, 0x00, 0x00)));

		    // Place the label boxes and associated check boxes
		    newPanel.add(new JLabel(_bundle.getString("KFWwfl001")));
		    JCheckBox modifiable = new JCheckBox("", USER_CAN_MODIFY);
		    // Read-only display of the permissions computed once at class load; the user cannot
		    // change them here.
		    modifiable.setEnabled(false);
		    newPanel.add(modifiable);
		    newPanel.add(new JLabel(_bundle.getString("KFWwfl002")));
		    JCheckBox startStop =  new JCheckBox("", USER_CAN_START);
		    startStop.setEnabled(false);
		    newPanel.add(startStop);

		    // Now build the proper combination...
		    splitPanel.add(newPanel, BorderLayout.WEST);
		    splitPanel.add(npanel, BorderLayout.EAST);

		    // And add it back in the the clients entry pane...

		    panel.add(splitPanel, BorderLayout.SOUTH);
		    done = true;
		} else {
		    done = _addUserAuthPanel(npanel); } } }

	return done;
    }


   /** Method called to load the workflow rules (policy defintions) from which the
    *  dialog is constructed.  If the rules have already been loaded, this method is
    *  a NOOP.
    *  
    *  @exception Exception Thrown if there is an error in downloading the workflow rules
    */

   private void _downloadWorkflowRules() throws Exception {

       // The rules are cached in a static field shared by all instances and downloaded only on the
       // first call.
       if (_rules == null) {

	   // Variable used to hold any error messages generated by loading the rules.
	   String errString = null;

	   // Both a null reply and a thrown exception become one Exception whose message starts with
	   // the download error text.
	   try {
	       // Download the workflow policy definitions from the CMS
	       if ( (_rules = 
		     (PropertySet)WorkflowEditor.makeRequest
		     (POLICY, 0, POLICY_WORKFLOW_RULES, null)) == null) {

		   errString = _msgBundle.getString("WF_MSG_ERROR_DOWNLOAD_RULES_TEXT") + "null"; } 

	   } catch (Exception e) {
	       errString = _msgBundle.getString("WF_MSG_ERROR_DOWNLOAD_RULES_TEXT") +
		   e.toString(); }

	   if (errString != null) {
	       throw new Exception(
		   errString); } }

   }


   /** Method called to load workflow rules from the rule PropertySet */
   public static PropertyElement getRulesForActivity(String objId) {
       // Static and unguarded: calling this before the rules are downloaded throws a
       // NullPointerException.
       return _rules.getPropertyElement(objId);
   }

   public Array getPolicyDetails() throws Exception {
	return(Array)WorkflowEditor.makeRequest
	(POLICY, 0, POLICY_LIST, null);
   }

   /**
    * If the version request fails, both versions are set to a handler built from null so later
    * comparisons still have an object to use.
    */
   public static void _initServerVersions() {

	// Variable used for trace
	Function functPoint = unit.entry(entryOf.NoTrace, "_initServerVersions");

	if (CMS_VERSION == null) {

	    // Try to get the verions to start with
	    try {
		PropertySet props =
		    (PropertySet)WorkflowEditor.makeRequest
		    (POLICY, 0, SERVER_VERSION, null);

		CMS_VERSION =
		    new VersionHandler((String)props.getProperty(CMS_VERSION_KEY));

		CNPS_VERSION =
		    new VersionHandler((String)props.getProperty(CNP_SERVER_VERSION_KEY));
	    } catch (Exception e) {
		CMS_VERSION  = new VersionHandler(null);
		CNPS_VERSION = new VersionHandler(null); }

	    if (functPoint.isTracing(classOf.Detail)) {
		functPoint.print("TEPS Server version: <" + CNPS_VERSION + ">");
		functPoint.print("TEMS Server version: <" + CMS_VERSION  + ">"); }
	}

	functPoint.exit();
    }


   /** Method called to load workflow rules from the rule PropertySet */
   public static Enumeration getRulesEnumeration() {
       // Same precondition as getRulesForActivity: the rules must already be downloaded.
       return _rules.propertyElements(); }


  private void _makeDocumentController() {

      // Variable used for trace
      Function functPoint = unit.entry(entryOf.Public, "_makeDocumentController()");

     // create ILOG diagraming framework document controller
     _controller= new IlvSDMDocumentController(this) {
          // Actions are bound to the interface or class they apply to; the controller matches them
          // against the active object type when enabling.
          public void initActions() {
	      try {

		  // A missing class aborts registration of every action after that point; the exception is
		  // only printed.
		  Class appIntfaceClass =
		      Class.forName("ilog.views.sdm.gui.IlvSDMApplicationInterface");
		  Class docClass =
		      Class.forName("ilog.views.sdm.gui.IlvSDMDocument");
		  Class docViewIntfaceClass =
		      Class.forName("ilog.views.sdm.gui.IlvSDMDocumentViewInterface");
		  Class grapherClass =
		      Class.forName("ilog.views.sdm.gui.IlvSDMGrapherView");

		  addAction(new CascadeFramesAction(this), appIntfaceClass);
		  addAction(new TileFramesAction(this), appIntfaceClass);
		  addAction(new SaveXMLAction(this), docClass);

		  addAction(new GroupAction(this), docClass);
		  addAction(new UngroupAction(this), docClass);
		  addAction(new ShowTableAction(this), docClass);
		  addAction(new UndoAction(this), docClass);
		  addAction(new RedoAction(this), docClass);
		  addAction(new CutAction(this), docClass);
		  addAction(new CopyAction(this), docClass);
		  addAction(new DeleteAction(this), docClass);
		  addAction(new DuplicateAction(this), docClass);
		  addAction(new PasteAction(this), docClass);

		  addAction(new CloseAction(this), docViewIntfaceClass);
		  addAction(new ShowOverviewAction(this), docViewIntfaceClass);

		  addAction(new ActivateAction(this), grapherClass);
		  addAction(new FitToContentsAction(this), grapherClass);
		  addAction(new NodeLayoutPerformedAction(this), grapherClass);
		  addAction(new PanInteractorAction(this), grapherClass);
		  addAction(new ZoomBoxAction(this), grapherClass);
		  addAction(new ZoomInAction(this), grapherClass);
		  addAction(new ZoomInitAction(this), grapherClass);
		  addAction(new ZoomOutAction(this), grapherClass);
		  // Activates the select interactor only for grapher views and then notifies listeners so
		  // action states are recomputed.
		  addAction(new SelectInteractorAction(this) {
		      public void actionPerformed(java.awt.event.ActionEvent event) {
			  if (getDocumentView() == null)
			      return;

			  if (getDocumentView()
			      instanceof IlvSDMGrapherDocumentViewInterface) {
			      setSelectionState(true);
			      ((IlvSDMGrapherDocumentViewInterface)getDocumentView()).selectInteractor();
			      getDocumentController().fireActiveDocumentViewChanged(null); } } }
				,grapherClass);

	      } catch (Exception excpt) {
		  excpt.printStackTrace(); } } };

      try {
	  // Actions are set up explicitly here right after construction, before the validation action
	  // is added.
	  _controller.initActions();

	  // Add the workflow validation action for workflow documents
	  _controller.addAction(new WorkflowValidationAction(_controller, _bundle, _imageBundle),
				Class.forName("candle.fw.pres.dialogs.workflow.WorkflowDocument"));

       } catch (Exception e) {
	   e.printStackTrace(); }

      functPoint.exit();
  }

  /**
   * Actions are keyed by their "Name" value; a later action with the same name replaces the
   * earlier one in the map.
   */
  private void _addAction(IlvSDMAction action) {

      _actions.put(action.getValue("Name"), action);
      if (action instanceof IlvSDMNotifiedAction)
	_notifiedActions.add(action);

  }

   private void layoutClientPane() {

       Function functPoint = unit.entry(entryOf.Public, "layoutClientPane");

       if (_panel != null) {
	   getClientPane().add(_panel, BorderLayout.CENTER); }

       functPoint.exit();
   }

    /**
    * Method called when the help button is pressed. Invokes appropriate help
    * for workflow editor
    */
    public void editHelp(EditEvent event) {

	Function functPoint = unit.entry(entryOf.Public, "editHelp(EditEvent)");

	HelpManager.loadTopic("kfw.dialog.workfloweditor", null);

	functPoint.exit();
    }


    /**
     * Method for getting the applet's Document base URL, ie the URL of the html file
     */
    public java.net.URL getDocumentBase() {
	return getCnpDocumentBase(); }

    /**
     * Method for getting the applet's Document base URL, ie the URL of the html file
     */
    public static java.net.URL getCnpDocumentBase() {

	java.net.URL retVal = null;

	try {
	    if(CNPGlobalAppContext.isBrowserClient()) {
		java.applet.Applet applet = CNPAppContextMgr.getSafeApplet();
		retVal = new URL(applet.getDocumentBase(), "classes/"); }
	    else {
		retVal = new URL("file://."); } } 
	catch (java.lang.Exception e) {
	}

	return retVal; }


    /**
    * Method called when the cancel button is pressed.  Checks for any unsaved edits,
    * then closes window.
    */
    public void editCancel(EditEvent event) {

	Function functPoint = unit.entry(entryOf.Public, "editCancel(EditEvent)");

       // Check to see if any fields have been updated
       if ( _handler.areDocumentsChanged() ) {

	  // Prompt the user to confirm that it is ok to exit the dialog
	  if (JOptionPane.showConfirmDialog(
	     (Container)getComponent(),              // Parent
	     _msgBundle.getString("WF_MSG_CONFIRM_EXIT_TEXT"),          // Text of message
	     _bundle.getString("KFWwfmsg022"),           // Title text
	     JOptionPane.YES_NO_OPTION,              // Select options
	     JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {

	      functPoint.exit();
	     return; } }

	// See if the implied save is being processed
	if (workerThread != null) {

	    boolean killThread = false;
	    // Each YES waits at most five seconds and asks again while the thread is still alive; NO
	    // leaves the editor open.
	    while (workerThread.isAlive()) {

		// Bring the please wait dialog forward so the user knows what we are doing
		plsWaitDialog.setVisible(true);
		plsWaitDialog.toFront();

		// Ask the user whether to keep waiting for the worker thread
		if (JOptionPane.showOptionDialog((Container)getComponent(),
					       _msgBundle.getString("WF_MSG_TERM_DLG_WORKER_THREAD_TEXT"), // text
					       _bundle.getString("KFWwfdt00e"), // header
		       JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
		       null,// Actions are all default buttons
		       // Now the text of the custom buttons
		       new String[]{_bundle.getString("KFWwftdot001"), _bundle.getString("KFWwftdot002")},
					       _bundle.getString("KFWwftdot001")/*#*/) == JOptionPane.YES_OPTION) {

		    try {
			// Wait up to five seconds for the thread to exit
			workerThread.join(5000);
		     } catch (Exception e) { } } else {

			 // The user elected to drop out...
			 killThread = true;
			 break; } }

	    if (killThread) {

		// The user elected not to wait; leave the editor open

		functPoint.exit();

		return; } }

	// We'll dispose of the dialog from within its own context: there
	//   seems to be synchonization issues otherwise.

	SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    close();

		    end(); } } );

	functPoint.exit();
	return; }


    /**
    * Method called when the apply button is pressed.  Saves all pending
    * modifications in a worker thread, or brings the please wait dialog
    * forward if a worker thread is still active.
    */
    public void editApply(EditEvent event) {

	Function functPoint = unit.entry(entryOf.Public, "editApply(EditEvent)");

	// Assumes workerThread is non-null, which holds after a successful initialization because that
	// path never clears it.
	if (workerThread.isAlive()) {
	    plsWaitDialog.setVisible(true);
	    plsWaitDialog.toFront(); } else {

		workerThread = new Thread() {
			public void run() {

			    // A true result means the save did not complete cleanly; the user is alerted by a
			    // beep and the dialog stays open.
			    if ( _handler.saveAllChanges(false, false)) {

				// Beep when saveAllChanges returns true
				java.awt.Toolkit tk = java.awt.Toolkit.getDefaultToolkit();
				tk.beep(); } } };

		workerThread.start(); }

	functPoint.exit();
	return; }


  public void editOK(EditEvent event) {

	Function functPoint = unit.entry(entryOf.Public, "editOK(EditEvent)");

	if (workerThread.isAlive()) {
	    plsWaitDialog.setVisible(true);
	    plsWaitDialog.toFront(); } else {

		workerThread = new Thread() {
			public void run() {

			    // Validation of the workflow will be done by saveAllChanges.
			    if ( _handler.saveAllChanges(true, false)) {

				// Beep and keep the dialog open when saveAllChanges returns true
				java.awt.Toolkit tk = java.awt.Toolkit.getDefaultToolkit();
				tk.beep(); } else {

				    // We'll dispose of the dialog from within its own context: there
				    //   seems to be synchonization issues otherwise.
				    SwingUtilities.invokeLater(new Runnable() {
					    public void run() {
						close();

						end(); } } ); } } };

		workerThread.start(); }

	functPoint.exit();
	return; }


   /**
    * Method called when the window is created.  Adds listeners to window
    */
   public void registerComponentListeners()
   {

      // Variable used for trace
      Function functPoint = unit.entry(entryOf.Public, "registerComponentListeners()");

      // Adds a windowListener that does the same as the Cancel actionListener
      ( (Window)getComponent()).addWindowListener(
         new WindowAdapter() {
      public void windowOpened(WindowEvent e) {

          // Forces a fresh layout once the window is first shown.
          layout(true);
      }

      public void windowClosing(WindowEvent e) {

	  // Call the logic for the cancel button to determine if we should be active
	 editCancel (null);
      }

      public void windowClosed(WindowEvent e) {

	  // Removes itself so the closed window keeps no reference to this listener.
	  e.getWindow().removeWindowListener(this); // Remove ourselves as its no longer being needed
      }
         });

      functPoint.exit();
   }


   /**
    * Method called to initialize or update the data within the frame.
    *
    * @return if the frame was initialized error free
    */
   public boolean updateClientFromModel() throws Exception
   {
   
      // Variable used for trace
      Function functPoint = unit.entry(entryOf.Public, "updateClientFromModel"/*#*/);

      boolean done = true;

      // Set up the panel
      _pool = new PBasedPanelDataPool();
      _pool.setInitialValue(POLICY_LIST, getPolicyDetails());
      _pool.setInitialValue("WORKSPACE", _ws);
      _panel.setData(_pool);
   
      return functPoint.exitFunction(done);
   }

    /**
     * Method called to update the model from the elements on the panel
     */
    public void updateModelFromClient() {

	// Variable used for trace
	Function functPoint = unit.entry(entryOf.Public, "updateModelFromClient");

	_panel.getData();
      
	functPoint.exit();
    }


   /**
     * Disposes of document and panel.
     */
   public void cleanup() {

        // Variable used for trace
        Function functPoint = unit.entry(entryOf.Public, "cleanup()");

	// If the worker thread is still active, report it and drop the reference
	if (workerThread != null) {

	    if (workerThread.isAlive()) {
		new Exception("Worker thread cancelled").printStackTrace(); }

	    workerThread = null; }

	// The superclass cleanup runs before the panel and wait dialog are released.
	super.cleanup();


	if (_panel != null) {
	    _panel.cleanup();
	    _panel = null; }

	_pool = null;

	// The static wait dialog is cleared so a later editor is not blocked by the single-instance
	// guard.
	if (plsWaitDialog != null) {
	    plsWaitDialog.removeAll();
	    plsWaitDialog = null; }

	waitLabel = null;

	JR_Utility.gc();

	functPoint.exit();
   }

    public String getDefaultStylesheet() {
	return _workflowCSSFile; }


   /**
    * Confirm dialog
    *
    * @param text - Confirmation value
    * @return - Confirmation dialog
    */
   public int confirmDialog(String text) {
       return JOptionPane.showConfirmDialog((Component) (getContainerComponent()),
					    text,
					    "Action Confirmation Dialog",
					    JOptionPane.YES_NO_OPTION,
					    JOptionPane.QUESTION_MESSAGE); }
  /**
   * Tiling of frame windows is not supported.
   */
   public void tileFrames() {
   }

   /**
    * Cascading of frame windows is not supported.
    */
   public void cascadeFrames() {
   }

   /**
    * This method can be used to display authors names and company reference
    * in the about dialog box.
    * Implementers should provide a list of dictionary attribute values pairs
    * for accessing these parameters.
    */
   public void authors() {}

   /**
    * This method is called when the user request to see about box.
    * Implementer should overwrite this method to display an about box.
    */
   public void about() {}

   /**
    * This method is called when a help request is needed.
    * Implementer should overwrite this method to display the requested help
    */
   public void help() {}

   /**
    * Method for showing or hiding the status bar of the workflow editor.
    */
   public void toggleStatusBar() {}

   /**
    * Method for knowing if the status bar should be visible.
    */
   public boolean isToggleStatusBarEnabled() { return true; }

   /**
    * Method for knowing if the given tool bar should be visible.
    */
   public boolean isToggleToolBarEnabled(javax.swing.JToolBar toolBar) { return true; }

   /**
    * Toggles the visibility state of the given toolBar.
    */
   public void toggleToolBar(javax.swing.JToolBar toolBar) {}


   /**
    * Dynamically hides the table views of the active document.
    */
   public void hideTableView() {
      // Assumes an active document exists; with none, this throws a NullPointerException.
      Vector documentViews = _controller.getActiveDocument().getDocumentViews();
      for(int i=0; i<documentViews.size(); ++i) {
	 if (documentViews.elementAt(i) instanceof IlvSDMTableView) {
	    ((IlvSDMTableView) documentViews.elementAt(i)).close(); } }
   }

   /**
   * Opening a table view is not supported.
   */
   public void showTableView(String viewName) {
   }

   /**
    *  Returns a boolean value indicating whether view is opened or not, and shared
    *
    */
   private boolean isTableViewOpenedAndShared() {
      // Same active-document precondition as hideTableView.
      Vector documentViews = _controller.getActiveDocument().getDocumentViews();
      for (int i = 0; i < documentViews.size(); ++i) {
         if ( (documentViews.elementAt(i) instanceof IlvSDMTableView)
              && ( (IlvSDMTableView) documentViews.elementAt(i)).isShared()) {
            return true; }
      }
      return false;
   }

   /**
    * Dynamically hides the overview if opened and shared.
    */
   public void hideOverview() {}

   /**
    * Dynamically opens/reopens a new overview (case of non-shared).
    */
   public void showOverview() {}

   /**
   * This method is invoked by the workflow editor when a new grapher view
   * has to be opened.
   * Implementers should provide an implementations by default.
   */
   public void newGrapherView() {}

   /**
   * Instructs the document controller to open a new document.
   * Implementer that want to use a new document action should overwrite this
   * method to initialize and add this new document in the associated
   * IlvSDMDocumentController.
   */
   public void newDocument() {}

   /**
    * This method is invoked before popping up the
    * dialog which allows selecting the CSS file to open.
    * The result is always false.
    */
   public boolean isOpenCSSEnabled() { return false; }

   /**
   * Method for saving the workflow to a PNG file.
   * Implementer that want to save to PNG should overwrite this method.
   */
   public void savePNG() {}

   /**
   * Instructs the document controller to save the current document to a file
   * using the IVL format (IlogViews LanGuage).
   * Implementer that want to use a save action should overwrite this method.
   */
   public void saveIVL() {}

   /**
   * Instructs the document controller to save the current document to a
   * user-selected XML document.
   * Implementer that want to use a saveXMLAs action should overwrite this method.
   */
   public void saveXMLAs() {}

   /**
   * Method for knowing if the browse style menu item is selected.
   */
   public boolean isBrowseStyleSelected() { return false; }

   /**
   * Instructs the document view to rebuild itself using the current style sheet
   * selected.
   * Implementer that want to use a StyleSheetBrowseAction should overwrite this method.
   */
   public void browseStyle() { }

   /**
   * Instructs the document view to rebuild itself using a user-selected style sheet.
   */
   public void openCSS() {}

   /**
   * Instructs the document controller to open a new document from a user-selected XML document.
   * Implementer that want to use a OpenXML action should overwrite this method.
   */
   public void openXML() {}

   /**
   * Exits the application; nothing is done here.
   */
   public void exit() {}

   /**
    * Returns the DocumentController instance associated to this Document view.
    */
   public IlvSDMDocumentController getDocumentController() { return _controller; }

   /**
    * This method is invoked by the controller to check if this document controller is running
    * under an applet or under an application.
    * The result of this method allows the controller to enable or not actions that are not suitable
    * in applet environment (e.g save action).
    * @return true if this document controller is running under an applet environment.
    */
   public boolean isApplet() { return CNPGlobalAppContext.isBrowserClient(); }

   /**
   * Take a screen shot of the view.
   */
   public void takeSnapshot() { }

   /**
   * This method is called by the document controller when the active document view has changed.
   * To handle this notification means to update the corresponding action state
   */
   public void activeDocumentViewChanged(java.awt.AWTEvent e) { }

    /**
     * Enables/Disables actions that maps with every new selection in the grapher.
     */
    public void updateActions(AWTEvent e) { }

   public IlvSDMAction getAction(String name) { return (IlvSDMAction)_actions.get(name); }

    /**
     * Returns the title of the frame.
     */
    public String getTitle() { return _bundle.getString("KFWwfdt000"); }

    /**
    * Cascades a style sheet to the active document.
    * Overrides this method to take interest in cascading a style sheet to the active document.
    * This method should be overriden in order to enable or disable actions that deal with style sheets.
    * (e.g disabling a cascade style sheet action because there is no active document).
    */
    public void cascadeCSS() {}

    /**
    * Instructs the document controller to open an XML document.
    * Implementer that want to use a OpenXML action should overwrite this method.
    * @param url The url of the document to open
    */
    public void openXML(String url) {}

    /**
    * Instructs the document view to rebuild itself using the style sheet found at the given url.
    * Implementer that want to use a StyleSheetCascadeAction should overwrite this method.
    * @param url A URL giving the location of the style sheet to use
    */
    public void openCSS(String url) {}

    /**
    * Instructs the document view to rebuild itself using a style sheet at given location
    * Implementer that want to use a StyleSheetCascadeAction should overwrite this method.
    * @param url A URL giving the location of the style sheet to use
    */
    public void cascadeCSS(String url) {}

    /**
    * Instructs the document controller to save the current document to a
    * user-selected SVG file using the current style sheet.
    * Implementer that want to use a save as SVG action should overwrite this method.
    */
    public void saveSVG() {}

    /**
    * Instructs the document controller to save the current document to a
    * user-selected Bitmap file (BMP, PNG, or JPEG) using the current style sheet.
    * Implementer that want to use a SaveBitmap action should overwrite this method.
    */
    public void saveBitmap() {}

    /**
    * Instructs the document controller to show the inspector window.
    * Implementer that want to use a ShowInspector action should overwrite this method.
    */
    public void showInspector() {}

    /**
    * Instructs the document controller to hide the inspector window.
    * Implementer that want to use a HideInspector action should overwrite this method.
    */
    public void hideInspector() {}

    /**
    * Shows the tree view.
    * Implementer that want to use a ShowTreeView action should overwrite this method.
    */
    public void showTreeView() {}

    /**
    * Hides the tree view.
    * Implementer that want to use a HideTreeView action should overwrite this method.
    */
    public void hideTreeView() {}

    /**
    * Initializes the contextual popup menu.
    * Implementer should overwrite this method to create the menu. If the menu is not
    * created, no popup menu will appear.
    */
    public void initContextualPopup(MouseEvent e) {}

    /**
    * @return The parent application frame responsible for this document view.
    */
    public JFrame getMainApplicationFrame() { return null; }

    /**
    * Creates an IlvSelectInteractor to work with this document view, with a
    * mouse listener that shows the context-sensitive popup menus and opens
    * the parameters of an object on double click.
    */
    public IlvSelectInteractor createSelectInteractor() {

	// Create the interactor
	IlvSelectInteractor selectInteractor = new IlvSelectInteractor();

	// Define a menu object which will be repeatedly used to prompt
	//   for the correct set of right-click commands
	final MenuDefinition popupDef = new MenuDefinition();

	selectInteractor.addMouseListener(
	    new MouseAdapter() {
		// A separate trace unit so listener traces are told apart from the dialog's own.
		Unit unit = new Unit("Interactor Mouse Listener", "candle.fw.pres.dialogs.workflow", "1.14.1.3");

		public void mouseReleased(MouseEvent me) {

		    // Variable used for trace
		    Function functPoint = unit.entry(entryOf.Public, "mouseReleased( MouseEvent )");

		    // Obtain the active document for this grapher

		    IlvSDMDocument document =
			getDocumentController().getActiveDocument();
		    if (document == null) {
			functPoint.exit();
		      return; }

		    // Convert the active event to the grapher location
		    IlvGraphic obj = document.getEngine().getGrapher().getObject(
		       new IlvPoint(me.getX(), me.getY()),
			         getDocumentController().getActiveDocumentView().getView());

		    // For OS versions that use this function the method
		    // will init and display the right-click menu.  Notice
		    // that the MenuBar class is being utilzed, not the PopupMenu class.
		    if (me.isPopupTrigger() ) {

			// Clear any previous contents of the menu definition
			popupDef.clear();

			// Place the method reference used for handling all
			//   of the context-sensitive popup menus
			ActionDispatcher popupAD = new ActionDispatcher();

			//  Place the references in sharable references
			final AdapterInputEvent aie =
			    new AdapterInputEvent(WorkflowEditorDialog.this, me);
			final JPopupMenu popup = makePopupMenu(popupDef);

			// Attempt to query the object selected and build a menu

			try {
			    // Obtain the chart node hosted by this click location (if any)
			    Object chartNode = document.getEngine().getObject(obj);

			    // If there was an activity node in this location, use it to build a context-sensitive
			    //   popup menu
			    if (chartNode instanceof ActivityNodeBase) {

				// Provide enough information for a the chart to prompt
				//   the user for the action to be performed.
				((ActivityNodeBase)chartNode).buildPopup(popupDef, popupAD, aie); }
			} catch ( Exception e ) { // No work to be done -- operation aborted

			}

			// Only show the menu if there is something to present to the user.
			 if (popupDef.size() > 0) {
			MenuBarAdapter.updateSubMenu(popup, popupDef, popupAD) ;
			if (me != null) {

			    // Evaluate the input event and build a new JPopupMenu window...
			    int xPos = me.getX();
			    int yPos = me.getY();

			    // Negative coordinates skip showing the popup.
			    if (xPos >= 0 && yPos >= 0) {

				// Place the point of reference of the popup menu on the object itself
				java.awt.Point pos = new java.awt.Point(xPos, yPos);

				// Tie the event to its source
				java.awt.Component srcComp = me.getComponent();

				if (srcComp != null) {

				    // Compute a location where the popup menu fits
				    java.awt.Point realPos = FW_Utility.getSuitableLocation(pos,
							    popup.getPreferredSize(), srcComp);

				    // Show the current popup menu via the new mouse location
				    popup.show(srcComp, realPos.x, realPos.y); } } }
			 }
		    }

		    functPoint.exit(); }

		public void mouseClicked(MouseEvent me) {

		    // Variable used for trace
		    unit.entry(entryOf.Public, "mouseClicked( MouseEvent )");

		    // Only a double click opens the parameter editor; the trace entry above is never
		    // exited.
		    if (me.getClickCount() == 2) {
			openForParameters(me); } } });
	return selectInteractor; }

    protected void openForParameters(MouseEvent me) {

	// Variable used for trace
	Function functPoint = unit.entry(entryOf.Public, "actionPerformed(ActionAdapterEvent"); // )/*#*/



	// Obtain the active document for this grapher
	IlvSDMDocument document = getDocumentController().getActiveDocument();

	if (document == null) {
	    functPoint.exit();
	    return; }

	// Convert the active event to the grapher location
	IlvGraphic obj = document.getEngine().getGrapher().
	    getObject(new IlvPoint(me.getX(), me.getY()),
		      getDocumentController().getActiveDocumentView().getView());

	// Clicks on empty space do nothing.
	if (obj != null) {

		// Obtain the respective active node from the selection

		Object chartNode = document.getEngine().getObject(obj);

	// Obtain the chart node hosted by this click location (if any)

	    if (chartNode != null) {

		// The dialog is busy only while a node or link is being edited, and is released afterwards
		// even when editing fails because the exceptions are caught inside.
		UIFeedbackMgr.setForegroundBusy((Container)getComponent(),
		    true, true, false);
		if (chartNode instanceof ActivityNodeBase) {

		    try {
			// Provide enough information for a the chart to prompt
			//   the user for the action to be performed.
			((ActivityNodeBase)chartNode).
			    promptForActivityParameters(
		       (WorkflowPolicyModel)((IlvSDMUndoManager.UndoSDMModel)document.getEngine().getModel()).getFilteredModel(),
				true);

			// Clear the selection state of the object
			document.getEngine().setSelected(chartNode, false); } catch (Exception e) {

			    if (functPoint.isTracing(classOf.Error)) {
				functPoint.print("Exception caught while prompting for "
					       + "activity parameters: " + e.toString()); }

			    e.printStackTrace(); } } else if (chartNode instanceof IlvDefaultSDMLink) {

				IlvDefaultSDMLink chartLink = (IlvDefaultSDMLink)chartNode;

				try {

				    // A link's condition is edited through its source node, which is expected to
				    // be an activity node.
				    String tmpStr = ( (ActivityNodeBase)chartLink.
						      getFrom()).promptForLinkType(
				       (String)chartLink.getProperty(
				      "condition"),
					   document.isEditable());

				    // Make sure that the user has selected a type for this link

				    if (tmpStr != null) {

					// Set the value of the link to be what the user selected...
					document.getEngine().getModel().
					    setObjectProperty(chartLink,
					    "condition",
					    tmpStr);

					// Clear the selection state of the object
					document.getEngine().setSelected(chartLink, false); } } catch (Exception e) {

					    if (functPoint.isTracing(classOf.Error)) {
						functPoint.print("Error: unable to edit link " + chartLink.toString()
							       + ": " + e.toString());  } } } else {

								   if (functPoint.isTracing(classOf.Error)) {
								       functPoint.print("Error: unexpected object being edited: "
									      + chartNode.getClass().getName());  } }

	    UIFeedbackMgr.setForegroundBusy((Container)getComponent(), false,
					    true, false); } }

	functPoint.exit(); }

   /**
    * Handles the actions stored on our private use only event queue
    *
    * @param e Reference to the event object
    */
    public void actionPerformed(ActionAdapterEvent e) {

	Function functPoint = unit.entry(entryOf.Public, "actionPerformed(ActionAdapterEvent"); // )/*#*/

	e.getAction();

	functPoint.exit(); }

    /**
     * Method for creating the popup menu for the given menu definition.
     *
     * @return Initialized popup menu
     */
    private JPopupMenu makePopupMenu(final MenuDefinition popupDef) {

	// Variable used for trace
	Function functPoint = unit.entry(entryOf.Public, "makePopupMenu()"/*#*/);

	// Descendent classes can build a context sensitive menu
	final JPopupMenu popup = new JPopupMenu();

	// Place the listener on the menu
	popup.addPopupMenuListener(
	    new PopupMenuListener() {
	public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
	    if (popup != null) {
		UIFeedbackMgr.setForegroundBusy(popup,
			false, false, false); } }

	public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
	    if (popup != null) {
		// The listener removes itself on hide so a reused popup does not build up listeners.
		popup.removePopupMenuListener(this);
		UIFeedbackMgr.setForegroundBusy(popup,
			false, false, false); }

	    // Clean up variables when the menu disappears
	    if (popupDef != null) {
		popupDef.clear(); } }

	public void popupMenuCanceled(PopupMenuEvent evt) {
	    if (popup != null) {
		popup.removePopupMenuListener(this); }

	    // Clean up variables when the menu disappears
	    if (popupDef != null) {
		popupDef.clear(); } } });
	return (JPopupMenu)functPoint.exitFunction(popup); }


  // Registers the workflow policy tool with the workspace actions
  public static void addTool() {

  	Function functPoint = unit.entry(entryOf.Public, "addTool()");

      ActionAdapter ai = new ActionAdapter(null, 240,
           new ResourceGroup( "KFWwfb000" )/*#*/ );

      ai.setEnabled(true);
      // The keys and values here follow the ActionAdapter property conventions; they are set
      // before the action is registered with the workspace.
      ai.putValue("-19007", new Boolean(true) );
      ai.putValue("-19006", new Boolean(true) );
      ai.putValue("-19008", new Boolean(true) );
      ai.putValue("-11030",
	    new Integer(
	      KfwBundle.getBundle().getMnemonic("KFWs0008")));
      ai.putValue("-11040",
	    KfwBundle.getBundle().getString("KFWx0014"));
      WorkspaceActions.addAction(ai);

  	functPoint.exit();
  }

}
