/*
 * Runs the launch-definition panel of a launch dialog. It binds named Swing components from a
 * built CPanel, keeps a list of saved definitions, moves field values to and from a shared
 * PBasedPanelDataPool, and starts a definition as an operating-system command. Button events reach
 * actionPerformed and list or field clicks reach mouseClicked; both hand off to create, delete,
 * browse, evaluate and launch routines, which call back into the owning LaunchApplicationDialog
 * given through setDialog. Before launching, getLaunchArgumentString turns the argument text into
 * a pattern with a character state machine kept in parserState and parserString, asks for prompted
 * values, and fills them in with replaceNamesWithValues. The pool's initial and current values
 * also carry data to and from the sub-dialogs these routines open; afterPanelBuilt must run before
 * the event, data and sync methods, and cleanup last.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.UserManager;
import candle.fw.pres.Adapter;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.NamedAttributeHelper;
import candle.fw.util.SecurityKey;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.NamedValueEditorDialog;
import candle.kjr.trace.Client;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class LaunchApplicationPanelHandler
   extends CPanelBaseHandler
   implements KfwIds, ActionListener, MouseListener 
{
   public static final String copyright = FW_Globals.IBMCopyright;
   /**
    * Set once in the static block when the os.name system property contains "Windows". It picks
    * the cmd-based browser fallback and the quoting of URL arguments at launch.
    */
   private static boolean isWindows = false;

   /**
    * Trace unit shared by all instances. Each traced method opens a Function with unit.entry and
    * closes it with exit or exitFunction.
    */
   static Unit unit = null;
   static {
      unit = new Unit("LaunchApplicationPanelHandler", "candle.fw.pres", "1.31");

      if(System.getProperty("os.name", "").indexOf("Windows") >= 0) {
         isWindows = true;
      }
   }

   /**
    * bundle supplies mnemonics, dialog titles and placeholder texts. msgBundle supplies the error
    * message texts shown by launchDefinition and the validation dialogs.
    */
   private Bundle bundle;
   private ResourceBundle msgBundle;

   /**
    * Owning dialog, set by setDialog. The sync methods, createDefinition, deleteDefinition,
    * launchDefinition and appendStringToPattern all call into it, so it must be set before the
    * panel is used.
    */
   private LaunchApplicationDialog dialog = null;

   private CPanel panel = null;
   /**
    * Used only to find the enclosing frame that owns every dialog and message box this handler
    * opens.
    */
   private JPanel panelRoot = null;
   private JList listDefinitions = null;
   private DefaultListModel listDefinitionsModel = null;
   private JButton buttonCreateNew = null;
   private JButton buttonCreateAnother = null;
   private JButton buttonDelete = null;
   private JButton buttonLaunch = null;
   private JCheckBox closeAfterLaunch = null;
   private JButton buttonAdvanced = null;
   private JButton buttonBrowseTarget = null;
   private JButton buttonBrowseArguments = null;
   private JButton buttonBrowseStartIn = null;
   private JTextField textName = null;
   private JTextField textTarget = null;
   private JTextField textArguments = null;
   private JTextField textStartIn = null;
   private JCheckBox checkEditBeforeExecute = null;

   /**
    * Set by setData. It holds the NAME, TARGET, ARGUMENTS, STARTIN, EDITBEFOREEXECUTE and LAUNCHID
    * values, and it is the exchange area with the browse, advanced and edit-arguments dialogs.
    */
   private PBasedPanelDataPool dataPool = null;

   public static final int VALID_SUBSTITUTION    = 0;
   public static final int INVALID_SUBSTITUTION  = 1;
   public static final int USER_PROMPT           = 2;

   /**
    * Localized placeholder texts loaded by the constructor. They are static, so every new handler
    * overwrites them for all instances. Unfilled prompt fields show them, and
    * replaceNamesWithValues and the cell renderer compare against them to spot values the user
    * never entered.
    */
   public static String CANNOT_RESOLVE_TEXT = null;
   public static String NO_DEFAULT_TEXT = null;
   public static String PASSWORD_TEXT = null;

   /**
    * Parser states for getLaunchArgumentString. LITERAL follows an unescaped '/', AMPERSAND is
    * inside an &name token, CARET is inside a ^name or ^^name token, and OTHER covers plain text.
    */
   public static final int STATE_LITERAL         = 1;
   public static final int STATE_AMPERSAND       = 2;
   public static final int STATE_CARET           = 3;
   public static final int STATE_OTHER           = 4;
   /**
    * Parser state and the token being collected. Both are instance fields reset at the start of
    * each getLaunchArgumentString call, so two parses must not run at once on one handler.
    */
   public int parserState = STATE_OTHER;
   public StringBuffer parserString = null;
   
   public static final String HTTP_PROTOCOL = "http://";
   public static final String HTTPS_PROTOCOL = "https://";

   /**
    * Loads both resource bundles and the three shared placeholder texts. Every later dialog,
    * message and prompt field depends on them.
    */
   public LaunchApplicationPanelHandler() {
      bundle = KfwBundle.getBundle();
      msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
      CANNOT_RESOLVE_TEXT = bundle.getString("LAUNCH_CANNOT_RESOLVE_TEXT");
      NO_DEFAULT_TEXT = bundle.getString("LAUNCH_NO_DEFAULT_TEXT");
      PASSWORD_TEXT = bundle.getString("LAUNCH_PASSWORD_TEXT");
   }

   public void beforePanelBuilt(CPanelDialog theDialog)
   {
      Function fn = unit.entry(entryOf.Public,
         "beforePanelBuilt(theDialog)");
      super.beforePanelBuilt(theDialog);

      fn.exit();
   }


   /**
    * Binds each named component of the built panel and sets its starting state. Only the New
    * button may start enabled, and only for a user with MODIFY permission. Every other editing
    * control stays disabled until a definition is selected or created and the syncControls methods
    * turn it on.
    */
   public void afterPanelBuilt()
   {
      Function fn = unit.entry(entryOf.Public,
         "afterPanelBuilt()");
      super.afterPanelBuilt();
      panel = tPanel();

      panelRoot = (JPanel)panel.getComponent("Root");

      // The list gets its own DefaultListModel, which setDefinitionList, updateDefinitionList and
      // deleteDefinition change directly. Single selection is required because
      // getSelectedDefinition and deleteDefinition act on exactly one entry.
      listDefinitionsModel = new DefaultListModel();
      listDefinitions = (JList)panel.getComponent("LIST_DEFINITIONS");
      listDefinitions.setModel(listDefinitionsModel);
      listDefinitions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      listDefinitions.addMouseListener(this);

      buttonCreateNew = (JButton)panel.getComponent("BUTTON_NEW");
      buttonCreateNew.setMnemonic(bundle.getMnemonic("KFWz003164a"));
      // createDefinition reads this action command to choose which flag it passes to the dialog's
      // updateClientFromModel.
      buttonCreateNew.setActionCommand("NEW");
      buttonCreateNew.addActionListener(this);
      if(UserManager.getCurrentUser().isPermitted("KFW/LAUNCHPAD/*/MODIFY")) {
         buttonCreateNew.setEnabled(true);
      }
      else {
         buttonCreateNew.setEnabled(false);
      }

      buttonCreateAnother = (JButton)panel.getComponent("BUTTON_ANOTHER");
      buttonCreateAnother.setMnemonic(bundle.getMnemonic("KFWz003165a"));
      buttonCreateAnother.setEnabled(false);
      buttonCreateAnother.setActionCommand("ANOTHER");
      buttonCreateAnother.addActionListener(this);

      buttonDelete = (JButton)panel.getComponent("BUTTON_DELETE");
      buttonDelete.setMnemonic(bundle.getMnemonic("KFWz003000aaf"));
      buttonDelete.setEnabled(false);
      // Delete and Launch get no action command; actionPerformed recognizes them by the event
      // source alone.
      buttonDelete.addActionListener(this);

      buttonLaunch = (JButton)panel.getComponent("BUTTON_LAUNCH");
      buttonLaunch.setMnemonic(bundle.getMnemonic("KFWz003000aag"));
      buttonLaunch.setEnabled(false);
      buttonLaunch.addActionListener(this);

      closeAfterLaunch = (JCheckBox)panel.getComponent("CLOSE_AFTER_LAUNCH");
      // Closing after launch starts out checked. launchDefinition reads the box only after its
      // launch attempt.
      closeAfterLaunch.setSelected(true);

      buttonAdvanced = (JButton)panel.getComponent("BUTTON_ADVANCED");
      buttonAdvanced.setMnemonic(bundle.getMnemonic("KFWz003169a"));
      buttonAdvanced.setEnabled(false);
      buttonAdvanced.setActionCommand("ADVANCED");
      buttonAdvanced.addActionListener(this);

      buttonBrowseTarget = (JButton)panel.getComponent("BUTTON_BROWSE_TARGET");
      buttonBrowseTarget.setEnabled(false);
      buttonBrowseTarget.addActionListener(this);

      buttonBrowseArguments = (JButton)panel.getComponent("BUTTON_BROWSE_ARGUMENTS");
      buttonBrowseArguments.setEnabled(false);
      buttonBrowseArguments.addActionListener(this);

      buttonBrowseStartIn = (JButton)panel.getComponent("BUTTON_BROWSE_STARTIN");
      buttonBrowseStartIn.setEnabled(false);
      buttonBrowseStartIn.addActionListener(this);

      textName = (JTextField)panel.getComponent("TEXT_NAME");
      textName.setEnabled(false);

      textTarget = (JTextField)panel.getComponent("TEXT_TARGET");
      textTarget.setEnabled(false);

      textArguments = (JTextField)panel.getComponent("TEXT_ARGUMENTS");
      textArguments.setEnabled(false);
      // Right clicks on the arguments field reach mouseClicked through this listener.
      textArguments.addMouseListener(this);

      textStartIn = (JTextField)panel.getComponent("TEXT_STARTIN");
      textStartIn.setEnabled(false);

      checkEditBeforeExecute = (JCheckBox)panel.getComponent("CHECK_EDIT_BEFORE_EXECUTE");
      checkEditBeforeExecute.setEnabled(false);

      fn.exit();
   }



   /**
    * Dispatches by comparing the event source with each stored component in turn. The final
    * comparison calls dialog.getEvaluateButton(), so setDialog must have been called before events
    * arrive.
    */
   public void actionPerformed(ActionEvent e)
   {
      Function fn = unit.entry(entryOf.Public,
         "actionPerformed(ActionEvent)");

      Object selected = e.getSource();

      if(selected == listDefinitions) {
      }
      else if((selected == buttonCreateNew) || (selected == buttonCreateAnother)) {

         // New and Another share one handler; the action command set in afterPanelBuilt selects
         // the mode.
         createDefinition(e.getActionCommand());
      }
      else if(selected == buttonDelete) {

         deleteDefinition();
      }
      else if(selected == buttonLaunch) {

         launchDefinition();
      }
      else if(selected == buttonAdvanced) {

         doAdvanced();
      }
      else if(selected == buttonBrowseTarget) {

         // Target and Start In share doBrowse, which writes the chosen file name back into
         // whichever field it is given.
         doBrowse(textTarget);
      }
      else if(selected == buttonBrowseArguments) {

         doBrowseArgs();
      }
      else if(selected == buttonBrowseStartIn) {

         doBrowse(textStartIn);
      }
      else if(selected == dialog.getEvaluateButton()) {

         // The Evaluate button belongs to the owning dialog, not the panel. Evaluating shows the
         // substituted arguments without running any command.
         doEvaluate();
      }

      fn.exit();
   }



   /**
    * Used to show a first definition. When the list has entries, it stores the fields into the
    * pool, selects index 0, enables the list, definition and dialog controls, and has the dialog
    * refresh with false. It returns false for an empty or unbuilt list. An exception is traced,
    * and the method returns whatever listHasData held when the exception was thrown.
    */
   public boolean selectFirstListDefinition() {
      Function fn = unit.entry(entryOf.Public,
         "setFirstListDefinition()");

      boolean listHasData = false;

      try {
         if(listDefinitions != null) {

            if(listDefinitions.getModel().getSize() > 0) {

               getData();

               listDefinitions.setSelectedIndex(0);
               listHasData = true;

               syncControlsForList(listHasData);
               syncControlsForDefinition(listHasData);
               syncControlsForDialog(listHasData);

               dialog.updateClientFromModel(false);
            }
         }
      }
      catch(Exception e) {
         fn.print(e, true);
      }

      fn.exitFunction(listHasData);
      return listHasData;
   }
   
  /**
   * A single left click on the list loads the clicked definition. A double left click launches it,
   * but only for a user with LAUNCH permission; otherwise nothing happens and no message is shown.
   */
  public void mouseClicked(MouseEvent e)
   {
      Function fn = unit.entry(entryOf.Public,
         "mouseClicked(MouseEvent)");

      Object selected = e.getSource();

      if(selected == listDefinitions) {

         if(SwingUtilities.isLeftMouseButton(e)) {

            // Swing sends a click-count-1 event before the click-count-2 event. A double click
            // therefore loads the definition through the else branch before launching it.
            if(e.getClickCount() == 2) {


               if(UserManager.getCurrentUser().isPermitted("KFW/LAUNCHPAD/*/LAUNCH")) {
                  launchDefinition();
               }
            }
            else {

               // Any left click count other than 2 lands here. The fields are written into the
               // pool before the controls are enabled and the dialog refreshes from its model.
               getData();

               syncControlsForList(true);
               syncControlsForDefinition(true);
               syncControlsForDialog(true);

               dialog.updateClientFromModel(false);
            }
         }
      }
      else if(selected == textArguments) {
         if(SwingUtilities.isRightMouseButton(e)) {

            showContextMenu(e);
         }
      }
      fn.exit();
   }

   public void mousePressed(MouseEvent e)
   {
   }

   public void mouseReleased(MouseEvent e)
   {
   }

   public void mouseEntered(MouseEvent e)
   {
   }

   public void mouseExited(MouseEvent e)
   {
   }



   /**
    * Accepts only a PBasedPanelDataPool; any other object leaves the earlier pool in place. The
    * text fields are filled from the pool's initial values. The current values are then reset from
    * the initial ones, so the pool starts out matching the controls.
    */
   public void setData(Object data)
   {
      Function fn = unit.entry(entryOf.Public,
         "setData(Object)");
      
      if(data instanceof PBasedPanelDataPool) {
         dataPool = (PBasedPanelDataPool)data;

         super.setData(data);
      }
      if(dataPool != null) {
         if(fn.isTracing(classOf.Detail)) {
            fn.print("Going to set the controls values...");
            fn.print("\t" + "NAME (default)=" + dataPool.getDefaultValue("NAME"));
            fn.print("\t" + "NAME (initial)=" + dataPool.getInitialValue("NAME"));
            fn.print("\t" + "TARGET=" + dataPool.getInitialValue("TARGET"));
            fn.print("\t" + "ARGUMENTS=" + dataPool.getInitialValue("ARGUMENTS"));
            fn.print("\t" + "STARTIN=" + dataPool.getInitialValue("STARTIN"));
            fn.print("\t" + "EDITBEFOREEXECUTE=" + dataPool.getInitialValue("EDITBEFOREEXECUTE"));
            fn.print("\t" + "APPLIESTO=" + dataPool.getInitialValue("APPLIESTO"));
         }
         textName.setText((String)dataPool.getInitialValue("NAME"));
         textTarget.setText((String)dataPool.getInitialValue("TARGET"));
         textArguments.setText((String)dataPool.getInitialValue("ARGUMENTS"));
         textStartIn.setText((String)dataPool.getInitialValue("STARTIN"));
         Integer editValue = (Integer)dataPool.getInitialValue("EDITBEFOREEXECUTE");
         // Only an explicit 0 clears the box. A null or any other number checks it, so
         // edit-before-execute defaults to on.
         if((editValue != null) && (editValue.intValue() == 0)) {
            checkEditBeforeExecute.setSelected(false);
         }
         else {
            checkEditBeforeExecute.setSelected(true);
         }
      }

      dataPool.setCurrentValuesFromInitial();
      
      fn.exit();
   }

   /**
    * Copies the control values into the pool's current values. launchDefinition and doEvaluate
    * call it first, so the pool's isDirty check sees unsaved edits.
    */
   public void getData()
   {
      Function fn = unit.entry(entryOf.Public,
         "getData()");

      super.getData();

      if(dataPool != null) {
         dataPool.setCurrentValue("NAME", textName.getText());

         String targetTemp = textTarget.getText();
         // Empty or null text is stored as "". After this runs, TARGET, ARGUMENTS and STARTIN are
         // never null among the current values.
         if((targetTemp == null) || (targetTemp.length() <= 0)) {
            targetTemp = "";
         }
         dataPool.setCurrentValue("TARGET", targetTemp);

         String argumentsTemp = textArguments.getText();
         if((argumentsTemp == null) || (argumentsTemp.length() <= 0)) {
            argumentsTemp = "";
         }
         dataPool.setCurrentValue("ARGUMENTS", argumentsTemp);

         String startInTemp = textStartIn.getText();
         if((startInTemp == null) || (startInTemp.length() <= 0)) {
            startInTemp = "";
         }
         dataPool.setCurrentValue("STARTIN", startInTemp);

         // Edit-before-execute is stored as Integer 1 or 0, the form that launchDefinition
         // compares against with intValue() == 1.
         if(checkEditBeforeExecute.isSelected()) {
            dataPool.setCurrentValue("EDITBEFOREEXECUTE", new Integer(1));
         }
         else {
            dataPool.setCurrentValue("EDITBEFOREEXECUTE", new Integer(0));
         }

         if(fn.isTracing(classOf.Detail)) {
            fn.print("Data from the controls values...");
            fn.print("\t" + "NAME=" + dataPool.getCurrentValue("NAME"));
            fn.print("\t" + "TARGET=" + dataPool.getCurrentValue("TARGET"));
            fn.print("\t" + "ARGUMENTS=" + dataPool.getCurrentValue("ARGUMENTS"));
            fn.print("\t" + "STARTIN=" + dataPool.getCurrentValue("STARTIN"));
            fn.print("\t" + "EDITBEFOREEXECUTE=" + dataPool.getCurrentValue("EDITBEFOREEXECUTE"));
            fn.print("\t" + "APPLIESTO=" + dataPool.getCurrentValue("APPLIESTO"));
         }
      }
      fn.exit();
   }

   /**
    * Returns the browser command from Client.getDefaultBrowser. When that is null on Windows, it
    * falls back to cmd's start command, whose first quoted argument is taken as the window title;
    * the empty "" stops a quoted URL from being used as the title. On other systems the result can
    * stay null.
    */
   protected static String getDefaultBrowserTarget()
   {
      Function fn = unit.entry(entryOf.Public, "getDefaultBrowserTarget()");

      String target = Client.getDefaultBrowser();
      if(target == null) {
         if(isWindows) {
            target = "cmd /c start \"\" ";
         }
      }

      return (String)fn.exitFunction(target);
   }

   protected static boolean startsWithURLProtocol(String s)
   {
      Function fn = unit.entry(entryOf.Public, "startsWithURLProtocol(String)");

      boolean starts = false;
      if((s != null) && 
         (s.startsWith(HTTP_PROTOCOL) || s.startsWith(HTTPS_PROTOCOL))) {
         starts = true;
      }

      return (boolean)fn.exitFunction(starts);
   }

   /**
    * Checks whether a URL's host ends with the domain returned by
    * CNPClientMgr.getLTPACookieDomain(). For example, host app.example.com matches the domain
    * .example.com. A string that is not a URL, or any other exception, gives false.
    */
   protected static boolean isSSOEligible(String s)
   {
      Function fn = unit.entry(entryOf.Public, "isSSOEligible(String)");

      boolean conditionMet = false;

      try {
         URL url = new URL(s);
         String argsHostName = url.getHost();
         // Anything from the first ':' onward is cut from the host before the suffix test.
         if(argsHostName.indexOf(":") >= 0) {
            argsHostName = argsHostName.substring(0, argsHostName.indexOf(":"));
         }
         if(fn.isTracing(classOf.Detail)) {
            fn.print("Hostname of the argument URL is "+argsHostName);
         }

         if(argsHostName.endsWith(CNPClientMgr.getLTPACookieDomain())) {
            conditionMet = true;
         }
      }
      catch(Exception e) {}

      return (boolean)fn.exitFunction(conditionMet);
   }

   /**
    * Rewrites a URL so it is opened through a redirect servlet on the host of the application's
    * resource base URL, at a fixed port and path. The original URL and the cookie domain go
    * through SecurityKey.protectString and are then URL-encoded. Each non-blank token is
    * URL-encoded as given and followed by its own LtpaDomain parameter, so with both tokens the
    * domain appears twice. Any exception returns the arguments unchanged.
    */
   protected static String redirectForSSO(String arguments, String token, String token2)
   {
      Function fn = unit.entry(entryOf.Public, "redirectForSSO(String, String, String)");

      String modifiedArgs = null;

      try {
         String TARGET_URL_PARAMETER = "target_url";

         URL ssoServletURL_URL = CNPGlobalAppContext.getResourceBaseURL();
         String ssoServletHost = ssoServletURL_URL.getHost();
         if(ssoServletHost.indexOf(":") >= 0) {
            ssoServletHost = ssoServletHost.substring(0, ssoServletHost.indexOf(":"));
         }
         String ssoServletURL = HTTP_PROTOCOL + ssoServletHost + ":15200/RedirectServletWeb/RedirectServlet";
         modifiedArgs = ssoServletURL + "?" + TARGET_URL_PARAMETER + "=";
         modifiedArgs += URLEncoder.encode(SecurityKey.protectString(arguments), "UTF-8");

         String encDomain = URLEncoder.encode(SecurityKey.protectString(CNPClientMgr.getLTPACookieDomain()), "UTF-8");
         if((token != null) && (token.trim().length() > 0)) {
            modifiedArgs += "&" + "LtpaToken" + "=" + URLEncoder.encode(token, "UTF-8");
            modifiedArgs += "&" + "LtpaDomain" + "=" + encDomain;
         }
         if((token2 != null) && (token2.trim().length() > 0)) {
            modifiedArgs += "&" + "LtpaToken2" + "=" + URLEncoder.encode(token2, "UTF-8");
            modifiedArgs += "&" + "LtpaDomain" + "=" + encDomain;
         }

         // the tokens in the full URL are kept out of the trace
         if(fn.isTracing(classOf.Detail)) {
            fn.print("Redirect servlet URL is: " + ssoServletURL);
         }
      }
      catch(Exception e) {
         modifiedArgs = arguments;
      }

      return (String)fn.exitFunction(modifiedArgs);
   }

   /**
    * Detaches the listeners added in afterPanelBuilt, cleans up the panel and drops the component
    * and bundle references before the base cleanup. Afterwards the handler cannot be used again,
    * because the other methods dereference these fields.
    */
   public void cleanup()
   {
      buttonCreateNew.removeActionListener(this);
      buttonCreateAnother.removeActionListener(this);
      buttonDelete.removeActionListener(this);
      buttonAdvanced.removeActionListener(this);
      buttonBrowseTarget.removeActionListener(this);
      buttonBrowseArguments.removeActionListener(this);
      buttonBrowseStartIn.removeActionListener(this);
      listDefinitions.removeMouseListener(this);
      textArguments.removeMouseListener(this);

      panel.cleanup();
      panel = null;
      panelRoot = null;
      buttonCreateNew = null;
      buttonCreateAnother = null;
      buttonDelete = null;
      buttonLaunch = null;
      closeAfterLaunch = null;
      buttonAdvanced = null;
      buttonBrowseTarget = null;
      buttonBrowseArguments = null;
      buttonBrowseStartIn = null;
      listDefinitions = null;
      textName = null;
      textTarget = null;
      textArguments = null;
      textStartIn = null;
      checkEditBeforeExecute = null;
      bundle = null;
      msgBundle = null;

      super.cleanup();
   }

   /**
    * Opens the advanced-settings dialog over the panel's frame. It receives the same data pool, so
    * its changes land in the pool rather than in this panel's fields.
    */
   public void doAdvanced()
   {
      Function fn = unit.entry(entryOf.Public, "doAdvanced()");

      LaunchApplicationAdvancedDialog naDialog = new LaunchApplicationAdvancedDialog(WindowAdapter.getFrame(panelRoot), bundle.getString("KFWcl009"), dataPool);

      naDialog.run();

      fn.exit();
   }

   /**
    * Passes the field text to the file chooser as the pool's initial BROWSE_FILENAME, then reads
    * the current BROWSE_FILENAME back into the field. Whatever the chooser leaves there, including
    * null, replaces the field text.
    */
   public void doBrowse(JTextField textField)
   {
      Function fn = unit.entry(entryOf.Public, "doBrowse(JTextField)");

      dataPool.setInitialValue("BROWSE_FILENAME", textField.getText());

         LaunchApplicationFileChooserDialog naDialog =
            new LaunchApplicationFileChooserDialog(WindowAdapter.getFrame(panelRoot), bundle.getString("KFWcl014"), dataPool);
         naDialog.run();

      textField.setText((String)dataPool.getCurrentValue("BROWSE_FILENAME"));

      fn.exit();
   }

   /**
    * Lets the user pick arguments in the browse-options dialog. Each picked entry in the pool's
    * initial BROWSE_ARGUMENTS vector is then inserted at the caret of the arguments field, in
    * vector order. A null or empty vector leaves the field unchanged.
    */
   public void doBrowseArgs()
   {
      Function fn = unit.entry(entryOf.Public, "doBrowseArgs()");
      
      LaunchApplicationBrowseOptionsDialog naDialog =
         new LaunchApplicationBrowseOptionsDialog(WindowAdapter.getFrame(panelRoot), bundle.getString("KFWcl011"), dataPool, dialog);
      naDialog.run();

      Vector strings = (Vector)dataPool.getInitialValue("BROWSE_ARGUMENTS");
      if(strings != null) {
         if(!strings.isEmpty()) {
            for(int i = 0;i < strings.size();i++) {
               Object obj = strings.elementAt(i);
               String substitutable = "";
               boolean addIt = false;
               // Caret and text are read again for each entry, and the caret moves past each
               // insertion. Two picked entries A and B therefore end up as "A B " at the original
               // caret position.
               int argPos = textArguments.getCaretPosition();
               StringBuffer buffer = new StringBuffer(textArguments.getText());
               if((obj != null) && (obj instanceof LaunchApplicationSubstitutableItem)) {
                  // A substitutable item is written as an &name reference. A '/' in its name is
                  // doubled, so "a/b" becomes "&a//b ". The parser reads '/' as an escape for the
                  // next character, so "//" adds a single '/' to the token it is collecting.
                  String pushName = (String)(((LaunchApplicationSubstitutableItem)obj).getProperty("-1020"));
                  if(pushName != null) {
                     int pushTokenPos = pushName.indexOf('/');
                     if(pushTokenPos != -1) {
                        StringBuffer pushNameBuffer = new StringBuffer();
                        pushNameBuffer.append("&");
                        pushNameBuffer.append(pushName.substring(0, pushTokenPos));
                        pushNameBuffer.append("/");
                        pushNameBuffer.append(pushName.substring(pushTokenPos));
                        pushNameBuffer.append(" ");
                        substitutable = pushNameBuffer.toString();
                     }
                     else {
                        StringBuffer pushNameBuffer = new StringBuffer();
                        pushNameBuffer.append("&");
                        pushNameBuffer.append(pushName);
                        pushNameBuffer.append(" ");
                        substitutable = pushNameBuffer.toString();
                     }
                  }
                  if(substitutable != null) {
                     addIt = true;
                  }
               }
               else if((obj != null) && (obj instanceof String)) {
                  // Plain strings are inserted unchanged, followed by a separating space.
                  substitutable = (String)obj + " ";
                  addIt = true;
               }
               if(addIt) {
                  buffer.insert(argPos, substitutable);
                  textArguments.setText(buffer.toString());
                  textArguments.setCaretPosition(argPos + substitutable.length());
                  textArguments.requestFocus();
               }
            }
         }
      }
      fn.exit();
   }

   /**
    * Shows the fully substituted arguments without running them. It stores the fields, lets the
    * dialog prompt for a save if the pool is dirty, and runs the parser, which may ask for
    * prompted values. The result goes to the edit-arguments dialog as ARGUMENTS_SUBSTITUTED, with
    * SHOW_LAUNCH set to 1 where launchDefinition uses 0.
    */
   public void doEvaluate()
   {
      Function fn = unit.entry(entryOf.Public, "doEvaluate()");

      getData();

      if((dataPool != null) && dataPool.isDirty()) {
         dialog.promptForSave();
      }
      
      String arguments = (String)dataPool.getCurrentValue("ARGUMENTS");
      if(fn.isTracing(classOf.Detail)) {
         fn.print("Old argument value was:");
         fn.print("\t" + "ARGUMENTS=" + arguments);
      }

      String argumentString = getLaunchArgumentString(arguments);
      dataPool.setInitialValue("ARGUMENTS_SUBSTITUTED", argumentString);
      dataPool.setInitialValue("SHOW_LAUNCH", new Integer(1));
      dataPool.setCurrentValuesFromInitial();

      LaunchApplicationEditArgumentsDialog naDialog =
         new LaunchApplicationEditArgumentsDialog(WindowAdapter.getFrame(panelRoot), bundle.getString("KFWcl017"), dataPool);
      naDialog.run();

      fn.exit();
   }

   /**
    * Prepares the panel for a new definition. The list selection is cleared, and Another, Delete
    * and Launch are disabled. For a MODIFY user the definition fields and the dialog's Evaluate,
    * OK and Apply are enabled. The owning dialog then refreshes with false for NEW and true for
    * ANOTHER; any other key skips the refresh.
    */
   public void createDefinition(String key)
   {
      Function fn = unit.entry(entryOf.Public, "createDefinition(String)");

      listDefinitions.clearSelection();

      syncControlsForList(false);
      syncControlsForDefinition(true);
      syncControlsForDialog(true);

      if(key.equals("NEW")) {
         dialog.updateClientFromModel(false);
      }
      else if(key.equals("ANOTHER")) {
         dialog.updateClientFromModel(true);
      }
      
      textName.requestFocus();

      fn.exit();
   }

   /**
    * After a yes in the confirmation box, asks the owning dialog to delete the selected
    * definition. The entry leaves the list only when that request reports success. The selection
    * stays at the same index, or moves to the new last entry when the last one was removed.
    */
   public void deleteDefinition()
   {
      Function fn = unit.entry(entryOf.Public, "deleteDefinition()");

      if(JOptionPane.showConfirmDialog(WindowAdapter.getFrame(panelRoot),
         bundle.getString("KFWcl039"), bundle.getString("KFWcl038"),
         JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

         // A definition must be selected, because getSelectedDefinition returns null when nothing
         // is.
         if(dialog.requestDefinitionDelete(getSelectedDefinition().getLaunchID())) {

            int oldIndex = listDefinitions.getSelectedIndex();
            int newIndex = oldIndex;
            if(fn.isTracing(classOf.Detail)) {
               fn.print("Definition deleted from server, remove definition at index=" + newIndex);
            }
            listDefinitionsModel.remove(newIndex);
            listDefinitions.setModel(listDefinitionsModel);

            int newCount = listDefinitionsModel.getSize();
            // With 3 entries, deleting index 2 leaves 2, so 2 >= 2 and index 1 is selected.
            // Deleting the only entry leaves 0 entries and the index -1.
            if(oldIndex >= newCount) {
               newIndex = newCount - 1;
            }

            if(fn.isTracing(classOf.Detail)) {
               fn.print("Select definition at index=" + newIndex);
            }
            // At -1 no entry remains, so every list, definition and dialog control is disabled.
            if(newIndex != -1) {

               listDefinitions.setSelectedIndex(newIndex);

               syncControlsForList(true);
               syncControlsForDefinition(true);
               syncControlsForDialog(true);
            }
            else {

               syncControlsForList(false);
               syncControlsForDefinition(false);
               syncControlsForDialog(false);
            }

            // The dialog refreshes after every successful delete, whether or not an entry is still
            // selected.
            dialog.updateClientFromModel(false);
         }
      }

      fn.exit();
   }

   /**
    * Runs the current definition as an operating-system command. First it stores the fields and
    * offers to save. Then it substitutes the argument text, possibly prompting the user, and
    * optionally lets the user edit the result. Next it applies single sign-on handling, builds the
    * command and starts it. Finally it resets the pool and may close the dialog; errors while
    * building or starting the command appear in an error box, and the reset and close still
    * follow.
    */
   public void launchDefinition()
   {
      Function fn = unit.entry(entryOf.Public, "launchDefinition()");

      getData();

      if((dataPool != null) && dataPool.isDirty()) {
         dialog.promptForSave();
      }

      String arguments = (String)dataPool.getCurrentValue("ARGUMENTS");
      if(fn.isTracing(classOf.Detail)) {
         fn.print("Old argument value was:");
         fn.print("\t" + "ARGUMENTS=" + arguments);
      }
      // The substituted text is stored as the pool's initial ARGUMENTS_SUBSTITUTED, where the
      // edit-arguments dialog reads it.
      String argumentString = getLaunchArgumentString(arguments);
      dataPool.setInitialValue("ARGUMENTS_SUBSTITUTED", argumentString);
      dataPool.setInitialValue("SHOW_LAUNCH", new Integer(0));

      // EDITBEFOREEXECUTE comes from the current values, which getData has just set to an Integer.
      if(((Integer)dataPool.getCurrentValue("EDITBEFOREEXECUTE")).intValue() == 1) {
         LaunchApplicationEditArgumentsDialog naDialog =
            new LaunchApplicationEditArgumentsDialog(WindowAdapter.getFrame(panelRoot), bundle.getString("KFWcl015"), dataPool);
         naDialog.run();
         // The edit dialog returns the text to run as the pool's initial ARGUMENTS_TEMP, which
         // replaces the substituted string.
         argumentString = (String)dataPool.getInitialValue("ARGUMENTS_TEMP");
         if(fn.isTracing(classOf.Detail)) {
            fn.print("New argument value is:");
            fn.print("\t" + "ARGUMENTS=" + arguments);
         }
         if(arguments == null) {
            arguments = "";
         }
      }

      // Single sign-on tokens come from a property set on the current user. In the browser client,
      // each non-blank token is unprotected and stored as a browser cookie, and any exception
      // there is ignored. Otherwise an http(s) argument whose host lies in the cookie domain is
      // rewritten by redirectForSSO.
      if(UserManager.getCurrentUser().containsProperty("-12111")) {
         PropertySet ssoTokens = (PropertySet)UserManager.getCurrentUser().getProperty("-12111");
         if(ssoTokens != null) {
            String token = (String)ssoTokens.getProperty("LtpaToken");
            String token2 = (String)ssoTokens.getProperty("LtpaToken2");
            if(CNPGlobalAppContext.isBrowserClient()) {
               try {
               if((token != null) && (token.trim().length() > 0)) {
                  CNPClientMgr.setBrowserFileBasedCookie(
                        dialog.getAppContext(),
                        "LtpaToken", SecurityKey.unprotectString(token));
               }
               if((token2 != null) && (token2.trim().length() > 0)) {
                  CNPClientMgr.setBrowserFileBasedCookie(
                        dialog.getAppContext(),
                        "LtpaToken2", SecurityKey.unprotectString(token2));
               }
               }
               catch(Exception e) {}
            }
            else {

               if(startsWithURLProtocol(argumentString) && isSSOEligible(argumentString)) {
                  argumentString = redirectForSSO(argumentString, token, token2);
               }

            }
         }
      }
      
      try {
         String target = (String)dataPool.getCurrentValue("TARGET");

         // With no target, an http(s) argument opens in the default browser from
         // getDefaultBrowserTarget.
         if(((target == null) || (target.trim().length() <= 0)) && startsWithURLProtocol(argumentString)) {
            target = getDefaultBrowserTarget();
         }

         String startIn = (String)dataPool.getCurrentValue("STARTIN");
         StringBuffer cmdArgs = new StringBuffer();
         cmdArgs.append(target);
         cmdArgs.append(" ");

         // On Windows a URL argument is wrapped in double quotes, which keeps cmd from splitting
         // it at characters such as '&'. Elsewhere the arguments are appended as they are.
         if(isWindows && startsWithURLProtocol(argumentString)) {
            cmdArgs.append('"');
            cmdArgs.append(argumentString);
            cmdArgs.append('"');
         }
         else {
            cmdArgs.append(argumentString);
         }


         // the substituted arguments may hold passwords or SSO tokens, so they stay out of the trace
         if(fn.isTracing(classOf.Detail)) {
            fn.print("Going to launch definition using values:");
            fn.print("\t" + "TARGET=" + target);
            fn.print("\t" + "ARGUMENTS=" + arguments);
            fn.print("\t" + "STARTIN=" + startIn);
            fn.print("\t" + "ENTIRE COMMAND=" + target + " <arguments hidden>");
         }
         // With a non-empty Start In, the command runs in that directory; otherwise it uses the
         // client's working directory. Runtime.exec splits the single command string at
         // whitespace, and a null environment passes on the client's own.
         if(startIn != null && startIn.length() > 0) {
            Runtime.getRuntime().exec(cmdArgs.toString(), null, new File(startIn));
         }
         else {
            Runtime.getRuntime().exec(cmdArgs.toString(), null, null);
         }
      }
      catch(Exception e) {
         // The exception message fills the localized LAUNCH_INVALID_TEXT template shown to the
         // user.
         String message = FixMessageFormat.format(msgBundle.getString("LAUNCH_INVALID_TEXT"), new String[] { e.getMessage() });
         JOptionPane.showMessageDialog(WindowAdapter.getFrame(panelRoot),
            message, bundle.getString("KFWcl035"),
            JOptionPane.ERROR_MESSAGE);
         if(fn.isTracing(classOf.Error)) {
            fn.print("Definition could not be launched.");
            fn.print(e.toString());
         }
      }

      if(fn.isTracing(classOf.Detail)) {
         fn.print("Datapool BEFORE reset");
         fn.print(dataPool.toString());
      }
      // Current values are reset from the initial ones after every launch attempt, whether or not
      // the command started.
      dataPool.setCurrentValuesFromInitial();
      if(fn.isTracing(classOf.Detail)) {
         fn.print("Datapool AFTER reset");
         fn.print(dataPool.toString());
      }

      // The close comes after the reset and also happens when the launch failed.
      if(closeAfterLaunch.isSelected()) {
         dialog.end();
         dialog.close();
      }

      fn.exit();
   }

   private void showContextMenu(MouseEvent e)
   {
      Function fn = unit.entry(entryOf.Public, "showContextMenu(MouseEvent)");

      fn.exit();
   }

   /**
    * Brings the list in line with the pool after a save. It searches linearly for the entry whose
    * ID equals the current LAUNCHID and renames it, or appends a new entry and selects and scrolls
    * to it. Names pass through NamedAttributeHelper.resolveText before display, as in
    * setDefinitionList.
    */
   public void updateDefinitionList()
   {
      Function fn = unit.entry(entryOf.Public, "updateDefinitionList()");

      boolean exists = false;
      String oldLaunchID = (String)dataPool.getCurrentValue("LAUNCHID");
      String oldName = (String)dataPool.getCurrentValue("NAME");
      LaunchDefinition def = null;
      int pos = 0;

      if(fn.isTracing(classOf.Detail)) {
         fn.print("Update definition list for id="+oldLaunchID+
                  ", oldname defValue="+dataPool.getDefaultValue("NAME")+
                  ", oldname initValue="+dataPool.getInitialValue("NAME"));
      }
      int numItems = listDefinitionsModel.getSize();
      for(pos = 0;pos < numItems;pos++) {

         def = (LaunchDefinition)listDefinitionsModel.getElementAt(pos);
         if(def.getLaunchID().equals(oldLaunchID)) {
            exists = true;
            break;
         }
      }

      if(exists) {
         if(fn.isTracing(classOf.Detail)) {
            fn.print("Definition exists...oldname="+def.getName()+", newname="+oldName);
         }

         def.setName(NamedAttributeHelper.resolveText(oldName));

         // DefaultListModel.set reports the changed element, so the list repaints with the new
         // name at the same position.
         listDefinitionsModel.set(pos, def);
      }
      else {
         if(fn.isTracing(classOf.Detail)) {
            fn.print("Create new definition for list="+oldLaunchID+", newname="+oldName);
         }

         def = new LaunchDefinition(oldLaunchID, NamedAttributeHelper.resolveText(oldName));

         listDefinitionsModel.addElement(def);

         // LaunchDefinition does not override equals, so setSelectedValue finds this exact object
         // and scrolls to it.
         listDefinitions.setSelectedValue(def, true);
      }

      fn.exit();
   }

   /**
    * Replaces the whole list from a table whose column 0 holds the launch ID and column 1 the
    * name. Entries appear in table row order.
    */
   public void setDefinitionList(PBasedTable table)
   {
      Function fn = unit.entry(entryOf.Public, "setDefinitionList(PBasedTable)");

      listDefinitionsModel.clear();

      LaunchDefinition newDef = null;
      String launchID = null;
      String name = null;
      if(fn.isTracing(classOf.Detail)) {
         fn.print("Adding definitions to list, count="+table.getRowCount());
      }
      for(int pos = 0;pos < table.getRowCount();pos++) {

         launchID = (String)(table.getCell(pos, 0));
         name = (String)(table.getCell(pos, 1));

         newDef = new LaunchDefinition(launchID, NamedAttributeHelper.resolveText(name));

         listDefinitionsModel.addElement(newDef);
      }

      listDefinitions.setModel(listDefinitionsModel);

      fn.exit();
   }

   /**
    * Returns null when nothing is selected.
    */
   public LaunchDefinition getSelectedDefinition()
   {
      Function fn = unit.entry(entryOf.Public, "getSelectedDefinition()");

      LaunchDefinition def = (LaunchDefinition)listDefinitions.getSelectedValue();
      if(fn.isTracing(classOf.Detail)) {
         fn.print("Selected definition="+def);
      }

      return (LaunchDefinition)fn.exitFunction(def);
   }

   public void setDialog(LaunchApplicationDialog theDialog)
   {
      dialog = theDialog;
   }

   /**
    * A name is valid when it has 1 to 64 characters. Otherwise an error box is shown and false is
    * returned.
    */
   public boolean isValid()
   {
      Function fn = unit.entry(entryOf.Public, "isValid()");

      String tempName = textName.getText();
      if((tempName == null) || (tempName.length() <= 0) || (tempName.length() > 64)) {
         if(fn.isTracing(classOf.Detail)) {
            fn.print("Invalid launch name");
         }
         showInvalidName();
         return (boolean)fn.exitFunction(false);
      }
      textTarget.getText();

      return (boolean)fn.exitFunction(true);
   }

   private void showInvalidName()
   {
      JOptionPane.showMessageDialog(WindowAdapter.getFrame(panelRoot),
         msgBundle.getString("LAUNCH_INVALID_NAME_TEXT"), bundle.getString("KFWcl031"),
         JOptionPane.ERROR_MESSAGE);
   }

   private void showInvalidTarget()
   {
      JOptionPane.showMessageDialog(WindowAdapter.getFrame(panelRoot),
         msgBundle.getString("LAUNCH_INVALID_TARGET_TEXT"), bundle.getString("KFWcl033"),
         JOptionPane.ERROR_MESSAGE);
   }

   /**
    * Enables Another and Delete for MODIFY users, and Launch for LAUNCH users, according to the
    * flag passed in. Without the permission, each of these stays disabled whatever is passed.
    */
   public void syncControlsForList(boolean enabled)
   {
      Function fn = unit.entry(entryOf.Public, "syncControlsForList(boolean)");

      boolean modifyAllowed = UserManager.getCurrentUser().isPermitted("KFW/LAUNCHPAD/*/MODIFY");
      boolean launchAllowed = UserManager.getCurrentUser().isPermitted("KFW/LAUNCHPAD/*/LAUNCH");

      if(modifyAllowed) {
         buttonCreateAnother.setEnabled(enabled);
         buttonDelete.setEnabled(enabled);
      }
      else {
         buttonCreateAnother.setEnabled(false);
         buttonDelete.setEnabled(false);
      }

      if(launchAllowed) {
         buttonLaunch.setEnabled(enabled);
      }
      else {
         buttonLaunch.setEnabled(false);
      }

      fn.exit();
   }

   /**
    * Applies the same MODIFY rule to the definition fields, the checkbox and the browse buttons.
    * Advanced also needs the owning dialog's type id to be 1.
    */
   public void syncControlsForDefinition(boolean enabled)
   {
      Function fn = unit.entry(entryOf.Public, "syncControlsForDefinition(boolean)");

      boolean canModify = UserManager.getCurrentUser().isPermitted("KFW/LAUNCHPAD/*/MODIFY");
      if(canModify) {
         if(dialog.getTypeId() == 1) {
            buttonAdvanced.setEnabled(enabled);
         }
         else {
            buttonAdvanced.setEnabled(false);
         }
         buttonBrowseTarget.setEnabled(enabled);
         buttonBrowseArguments.setEnabled(enabled);
         buttonBrowseStartIn.setEnabled(enabled);

         textName.setEnabled(enabled);
         textTarget.setEnabled(enabled);
         textArguments.setEnabled(enabled);
         textStartIn.setEnabled(enabled);
         checkEditBeforeExecute.setEnabled(enabled);
      }
      else {
         buttonAdvanced.setEnabled(false);
         buttonBrowseTarget.setEnabled(false);
         buttonBrowseArguments.setEnabled(false);
         buttonBrowseStartIn.setEnabled(false);

         textName.setEnabled(false);
         textTarget.setEnabled(false);
         textArguments.setEnabled(false);
         textStartIn.setEnabled(false);
         checkEditBeforeExecute.setEnabled(false);
      }

      fn.exit();
   }

   /**
    * Applies the same MODIFY rule to the owning dialog's Evaluate, OK and Apply buttons.
    */
   public void syncControlsForDialog(boolean enabled)
   {
      Function fn = unit.entry(entryOf.Public, "syncControlsForDialog(boolean)");

      boolean canModify = UserManager.getCurrentUser().isPermitted("KFW/LAUNCHPAD/*/MODIFY");
      if(canModify) {
         dialog.enableEvaluate(enabled);
         dialog.enableOK(enabled);
         dialog.enableApply(enabled);
      }
      else {
         dialog.enableEvaluate(false);
         dialog.enableOK(false);
         dialog.enableApply(false);
      }

      fn.exit();
   }

  /**
   * Parses the argument string: "&name" is replaced by a substitutable value,
   * "^name" prompts the user, "^^name" prompts for a password and "/" marks
   * the following character as literal. Prompted values become {n} placeholders.
   */
  public String getLaunchArgumentString(String argumentString)
  {
    // Builds a pattern with {n} placeholders, one character at a time. Plain text is copied into
    // pattern. A token starting with & or ^ is gathered in parserString until a space, a comma or
    // the end of input. It is then passed to appendStringToPattern, which writes a value or a
    // placeholder and records any prompt in parms.
    Function fn = unit.entry(entryOf.Public, "getLaunchArgumentString(String)");

      // A null argument string yields "" without any prompt.
      if(argumentString == null) {
         if(fn.isTracing(classOf.Detail)) {
            fn.print("Launch argument string is NULL - not proceeding");
         }
         return (String)fn.exitFunction("");
      }
      if(fn.isTracing(classOf.Detail)) {
         fn.print("Launch incoming arguments BEFORE trim=" + argumentString + "<END>");
      }
      // Surrounding spaces are dropped, so a token at the very end is closed by the atEnd checks
      // rather than by a space.
      argumentString = argumentString.trim();
      if(fn.isTracing(classOf.Detail)) {
         fn.print("Launch incoming arguments AFTER trim=" + argumentString + "<END>");
      }

      StringBuffer pattern = new StringBuffer();
      char input;
      boolean appendedResult = false;
      // parmIndex numbers the placeholders, and parms holds one Pair of name and prompt field per
      // placeholder in the same order.
      int parmIndex = 0;
      Array parms = new Array();

      parserString = null;
      setParserState(STATE_OTHER);

      // For example, "-u &user -p ^^pw" becomes "-u ", then the adapter's value for user, then "
      // -p pw={0}". parms then holds one password prompt named pw.
      for(int i = 0;i < argumentString.length();i++) {

         // The index advances one iteration after a placeholder was written, so the next prompt
         // gets the next number.
         if(appendedResult) {

            parmIndex++;
            appendedResult = false;
         }

         input = argumentString.charAt(i);
         // Every branch checks atEnd because no later character will close an open token; an open
         // token is flushed in the same step.
         Boolean atEnd = new Boolean(i == (argumentString.length() - 1));

         if(fn.isTracing(classOf.Detail)) {
            fn.print("Launch input=" + input);
            fn.print("Launch appendedResult=" + appendedResult);
            fn.print("Launch parmIndex=" + parmIndex);
            fn.print("Launch atEnd=" + atEnd);
            fn.print("Launch parserState=" + getParserStateText(parserState));
         }

         switch(parserState) {
         case STATE_LITERAL:

            // After '/', the characters & and ^ are literal. Outside a token, the '/' already
            // copied into the pattern is removed, so "a/&b" becomes "a&b"; inside a token the
            // character simply joins it.
            if((input == '&') || (input == '^')) {

               if(parserString != null) {
                  
                  int pos = parserString.length() - 1;
                  if(parserString.charAt(pos) == '/') {
                     parserString.deleteCharAt(pos);
                  }
                  
                  addToParserString(input);
               }
               else {
                  
                  int pos = pattern.length() - 1;
                  if(pattern.charAt(pos) == '/') {
                     pattern.deleteCharAt(pos);
                  }

                  pattern.append(input);
               }

               if(atEnd.booleanValue() && (parserString != null)) {
                  appendedResult = appendStringToPattern(parserString.toString(), pattern, parms, parmIndex);
                  parserString = null;
               }
               // The literal state covers exactly one character.
               setParserState(STATE_OTHER);
            }
            else if(input == '/') {

               // Inside a token the first '/' was not stored, so "//" leaves one '/' in the token.
               // Outside a token the first '/' is already in the pattern, and both slashes stay.
               if(parserString != null) {
                  addToParserString(input);
               }
               else {

                  pattern.append(input);
               }
               if(atEnd.booleanValue() && (parserString != null)) {
                  appendedResult = appendStringToPattern(parserString.toString(), pattern, parms, parmIndex);
                  parserString = null;
               }
               setParserState(STATE_OTHER);
            }
            else {

               // Any other character after '/' is kept unchanged; outside a token the '/' before
               // it also stays, so "/x" remains "/x".
               if(parserString != null) {
                  addToParserString(input);
               }
               else {

                  pattern.append(input);
               }
               if(atEnd.booleanValue() && (parserString != null)) {
                  appendedResult = appendStringToPattern(parserString.toString(), pattern, parms, parmIndex);
                  parserString = null;
               }
               setParserState(STATE_OTHER);
            }
            break;
         case STATE_AMPERSAND:

            // An & right after '=' starts a looked-up default such as "&host=&server" and stays in
            // the token. Any other & ends the current token and starts a new one.
            if(input == '&') {

               if(argumentString.charAt(i - 1) == '=') {
                  
                  addToParserString(input);
                  if(atEnd.booleanValue() && (parserString != null)) {
                     appendedResult = appendStringToPattern(parserString.toString(), pattern, parms, parmIndex);
                     parserString = null;
                  }
               }
               else {

                  appendedResult = appendStringToPattern(parserString.toString(), pattern, parms, parmIndex);
                  parserString = null;

                  addToParserString(input);
                  if(atEnd.booleanValue() && (parserString != null)) {
                     appendedResult = appendStringToPattern(parserString.toString(), pattern, parms, parmIndex);
                     parserString = null;
                  }

               }
            }
            else if(input == '/') {

               // Inside a token, '/' is not stored; it only makes the next character literal.
               setParserState(STATE_LITERAL);
            }
            else if((input == ' ') || (input == ',')) {

               // A space or comma ends the token. The space is copied into the pattern and the
               // comma is dropped, so "^a,^b" gives "a={0}b={1}".
               appendedResult = appendStringToPattern(parserString.toString(), pattern, parms, parmIndex);

               parserString = null;

               if(input == ' ') {
                  pattern.append(input);
               }

               setParserState(STATE_OTHER);
            }
            else {

               addToParserString(input);
               if(atEnd.booleanValue() && (parserString != null)) {
                  appendedResult = appendStringToPattern(parserString.toString(), pattern, parms, parmIndex);
                  parserString = null;
               }
            }
            break;
         case STATE_CARET:

            // A further ^ is stored in the token. Right after the first ^ it makes the ^^ password
            // form.
            if(input == '^') {

               addToParserString(input);
               if(atEnd.booleanValue() && (parserString != null)) {
                  appendedResult = appendStringToPattern(parserString.toString(), pattern, parms, parmIndex);
                  parserString = null;
               }
            }
            else if(input == '/') {

               setParserState(STATE_LITERAL);
            }
            else if((input == ' ') || (input == ',')) {

               // Same ending rule as in the & state: a space is kept, a comma is dropped.
               appendedResult = appendStringToPattern(parserString.toString(), pattern, parms, parmIndex);

               parserString = null;

               if(input == ' ') {
                  pattern.append(input);
               }

               setParserState(STATE_OTHER);
            }
            else {

               addToParserString(input);
               if(atEnd.booleanValue() && (parserString != null)) {
                  appendedResult = appendStringToPattern(parserString.toString(), pattern, parms, parmIndex);
                  parserString = null;
               }
            }
            break;
         case STATE_OTHER:

            // & and ^ open a token. A lone marker at the very end adds nothing to the pattern,
            // because appendStringToPattern appends only the text after the marker, which is
            // empty.
            if(input == '&') {

               addToParserString(input);
               if(atEnd.booleanValue() && (parserString != null)) {
                  appendedResult = appendStringToPattern(parserString.toString(), pattern, parms, parmIndex);
                  parserString = null;
               }

               setParserState(STATE_AMPERSAND);
            }
            else if(input == '^') {

               addToParserString(input);
               if(atEnd.booleanValue() && (parserString != null)) {
                  appendedResult = appendStringToPattern(parserString.toString(), pattern, parms, parmIndex);
                  parserString = null;
               }

               setParserState(STATE_CARET);
            }
            else if(input == '/') {

               // A '/' at the very end is kept in an open token. Otherwise it goes into the
               // pattern and makes the next character literal.
               if(atEnd.booleanValue() && (parserString != null)) {

                  addToParserString(input);
                  appendedResult = appendStringToPattern(parserString.toString(), pattern, parms, parmIndex);
                  parserString = null;
               }
               else {

                  pattern.append(input);
               }

               setParserState(STATE_LITERAL);
            }
            else {

               // Plain characters go into the open token if there is one, else into the pattern;
               // at the end an open token is flushed.
               if(atEnd.booleanValue()) {

                  if(parserString != null) {

                     addToParserString(input);
                     appendedResult = appendStringToPattern(parserString.toString(), pattern, parms, parmIndex);
                     parserString = null;
                  }
                  else {

                     pattern.append(input);
                  }
               }
               else {

                  if(parserString != null) {
                     addToParserString(input);
                  }
                  else {
                     pattern.append(input);
                  }
               }

            }
            break;
         }

         if(fn.isTracing(classOf.Detail)) {
            fn.print("Launch pattern=" + pattern);
            fn.print("Launch parserString=" + parserString);
            fn.print("===============================================");
         }
      }

      if(fn.isTracing(classOf.Detail)) {
         fn.print("Launch pattern=" + pattern.toString());
         fn.print("Launch parms=" + parms);
      }

      // The prompt dialog appears only when at least one token needs a user value; it edits the
      // prompt fields held in parms.
      if((parms != null) && !parms.isEmpty()) {
         new LaunchApplicationNamedValueDialog(WindowAdapter.getFrame(panelRoot),
            true, bundle.getString("KFWcl016"),
            bundle.getString("KFWf003"), bundle.getString("KFWf039"),
            parms, true).show();
      }
      else {
         if(fn.isTracing(classOf.Detail)) {
            fn.print("Launch - no parms, not showing NamedValue dialog.");
         }
      }

      // dialog.addQuotes is applied to the pattern before the user's values fill the {n}
      // placeholders.
      String newArgumentString = replaceNamesWithValues(parms, dialog.addQuotes(pattern.toString()));

      // the substituted values may hold prompted passwords, so they stay out of the trace
      if(fn.isTracing(classOf.Detail)) {
         fn.print("Launch arguments replacedNamesWithValues");
      }

      return (String)fn.exitFunction(newArgumentString);
   }

  /**
   * Creates the token buffer on its first character. A null parserString is how the parser knows
   * that no token is open.
   */
  public void addToParserString(char input)
  {
    Function fn = unit.entry(entryOf.Public, "addToParserString(char)");
      if(fn.isTracing(classOf.Detail)) {
         fn.print("Launch parserString BEFORE=" + parserString);
      }
      if(parserString == null) {
         parserString = new StringBuffer();
      }
      parserString.append(input);
      if(fn.isTracing(classOf.Detail)) {
         fn.print("Launch parserString AFTER=" + parserString);
      }
      fn.exit();
   }

   public int setParserState(int value)
   {
      parserState = value;

      return parserState;
   }

   /**
    * Gives the state's name for trace output; an unknown state gives "".
    */
   public String getParserStateText(int state)
   {
      StringBuffer stateText = new StringBuffer();
      int i = state;

      switch(state) {
      case STATE_LITERAL:
         stateText.append("Literal");
         break;
      case STATE_AMPERSAND:
         stateText.append("Ampersand");
         break;
      case STATE_CARET:
         stateText.append("Caret");
         break;
      case STATE_OTHER:
         stateText.append("Other");
         break;
      }

      return stateText.toString();
   }


   /**
    * Turns one token into pattern text. Text after an '=' is a default value, and a default
    * starting with & is looked up through the dialog's adapter. &name appends the adapter's value
    * for name, while ^name and ^^name append "name=" plus a placeholder and add a prompt to parms.
    * Returns true only when a placeholder was written.
    */
   public boolean appendStringToPattern(String theString,
                                        StringBuffer pattern,
                                        Array parms,
                                        int parmIndex)
   {
      Function fn = unit.entry(entryOf.Public, "appendStringToPattern(String, StringBuffer, Array, int)");

      if(fn.isTracing(classOf.Detail)) {
         fn.print("Launch incoming theString=" + theString);
         fn.print("Launch incoming pattern=" + pattern.toString());
         fn.print("Launch incoming parms=" + parms.toString());
         fn.print("Launch incoming parmIndex=" + parmIndex);
      }

      boolean appendedArgument = false;
      String substitutableName = theString;
      String defaultValue = null;
      String substitutableValue = null;
      boolean promptUser = false;
      boolean promptPassword = false;
      boolean needsSubstitution = false;

      Adapter adapter = dialog.getAdapter();

      int equalsPos = theString.indexOf("=");
      if(fn.isTracing(classOf.Detail)) {
         fn.print("Launch equalsIndex=" + equalsPos);
      }
      // Tokens of two characters or fewer are never split. An '=' at index 1 directly after a
      // marker moves the split to the next '=', so "^=a=b" gives the name "^=a" and the default
      // "b".
      if((equalsPos != -1) && (theString.length() > 2)) {

         if(equalsPos == 1) {

            if(theString.startsWith("&") || theString.startsWith("^")) {

               int nextPos = substitutableName.indexOf("=", equalsPos + 1);
               if(nextPos != -1) {

                  substitutableName = theString.substring(0, nextPos);

                  defaultValue = theString.substring(nextPos + 1);
               }
            }
            else {

               substitutableName = theString.substring(0, equalsPos);

               defaultValue = theString.substring(equalsPos + 1);
            }
         }
         else {

            // For example, "^port=80" splits into the name "^port" and the default "80".
            substitutableName = theString.substring(0, equalsPos);

            defaultValue = theString.substring(equalsPos + 1);
         }
      }

      if(fn.isTracing(classOf.Detail)) {
         fn.print("Launch name=" + substitutableName);
         fn.print("Launch defaultValue=" + defaultValue);
         fn.print("Launch isLookup=" + substitutableName.startsWith("&"));
         fn.print("Launch isPrompt=" + substitutableName.startsWith("^"));
         fn.print("Launch isPassword=" + substitutableName.startsWith("^^"));
      }

      // A default such as "&server" is replaced by the adapter's value for server, passed through
      // resolveText.
      if((defaultValue != null) && defaultValue.startsWith("&")) {

         if(fn.isTracing(classOf.Detail)) {
            fn.print("Launch defaultValue BEFORE lookup=" + defaultValue);
         }

         String tempValue = defaultValue.substring(1);
         Object tempObject = adapter.getSubstitutableValue(tempValue);
         String defaultValueTemp = tempObject.toString();

         defaultValueTemp = NamedAttributeHelper.resolveText(defaultValueTemp);

         defaultValue = defaultValueTemp;

         if(fn.isTracing(classOf.Detail)) {
            fn.print("Launch defaultValue AFTER lookup=" + defaultValue);
         }
      }

      // An &name value goes straight into the pattern, so it needs no prompt when it resolves. A
      // token that is only "&" contributes just the text after the marker.
      if(substitutableName.startsWith("&")) {
         promptUser = true;
         if(substitutableName.length() == 1) {

            pattern.append(theString.substring(1));

         }
         else if(substitutableName.length() > 1) {

            promptUser = true;

            substitutableName = substitutableName.substring(1);

            Object value = adapter.getSubstitutableValue(substitutableName);
            substitutableValue = value.toString();
            substitutableValue = NamedAttributeHelper.resolveText(substitutableValue);
            if(fn.isTracing(classOf.Detail)) {
               fn.print("Launch subsitutable: "+substitutableName+"="+substitutableValue+
                        ", defaultValue="+defaultValue);
            }
            // When the resolved text is null, the token becomes a prompt instead. Without a
            // default it then shows CANNOT_RESOLVE_TEXT.
            if(substitutableValue != null) {

               pattern.append(substitutableValue.toString());
            }
            else {
               needsSubstitution = true;
            }
         }
      }
      else if(substitutableName.startsWith("^")) {

         // ^^name prompts for a password and ^name for plain text. Both write "name=" before the
         // placeholder, so "^^pw" yields "pw={n}"; a bare "^^" or "^" adds only the text after the
         // marker.
         if(substitutableName.startsWith("^^")) {
            if((substitutableName.length() == 2)) {
               pattern.append(theString.substring(2));
            }
            else if(substitutableName.length() > 2) {
               needsSubstitution = true;
               promptPassword = true;
               substitutableName = substitutableName.substring(2);
               pattern.append(substitutableName);
               pattern.append("=");
            }
         }
         else if(substitutableName.startsWith("^")) {
            if((substitutableName.length() == 1)) {
               pattern.append(theString.substring(1));
            }
            else if(substitutableName.length() > 1) {
               needsSubstitution = true;
               substitutableName = substitutableName.substring(1);
               pattern.append(substitutableName);
               pattern.append("=");
            }
         }
         else if((substitutableName.startsWith("^")) && (substitutableName.length() > 1)) {
            needsSubstitution = true;
            substitutableName = substitutableName.substring(1);
            pattern.append(substitutableName);
            pattern.append("=");
         }
         if(fn.isTracing(classOf.Detail)) {
            fn.print("Launch prompt: "+substitutableName+"="+substitutableValue+
                     ", defaultValue="+defaultValue);
         }
      }

      if(fn.isTracing(classOf.Detail)) {
         fn.print("Launch pattern=" + pattern);
      }

      // The prompt field's text and type control how the table shows and edits it. A default
      // pre-fills the field, and a password prompt without a default shows PASSWORD_TEXT. An &
      // token that did not resolve is marked cannot-resolve, and a plain ^ prompt without a
      // default shows NO_DEFAULT_TEXT.
      if(needsSubstitution) {
         LaunchApplicationNamedValueField tf = new LaunchApplicationNamedValueField();
         if((defaultValue != null) && !defaultValue.equals("")) {
            if(promptPassword) {
               tf.setText(defaultValue);
               tf.setType(LaunchApplicationNamedValueField.fieldTypePassword);
            }
            else { 
               tf.setText(defaultValue);
               tf.setType(LaunchApplicationNamedValueField.fieldTypeDefault);
            }
         }
         else {
            if (promptPassword) {
               tf.setText(PASSWORD_TEXT);
               tf.setType(LaunchApplicationNamedValueField.fieldTypePassword);
            }
            else if(promptUser) {
               tf.setText(substitutableValue == null ? CANNOT_RESOLVE_TEXT : substitutableValue.toString());
               tf.setType(substitutableValue == null ? LaunchApplicationNamedValueField.fieldTypeCannotResolve : 
                                                       LaunchApplicationNamedValueField.fieldTypeResolved);
            }
            else { 
               tf.setText(NO_DEFAULT_TEXT);
               tf.setType(LaunchApplicationNamedValueField.fieldTypeNoDefault);
            }
         }
         // The placeholder number comes from the caller's parmIndex while the Pair goes at the end
         // of parms. The two stay aligned only because getLaunchArgumentString advances the index
         // after each true return.
         Pair valuePair = new Pair(substitutableName, tf);

         parms.add(valuePair);

         pattern.append("{");
         pattern.append((new Integer(parmIndex)).toString());
         pattern.append("}");


         appendedArgument = true;

         if(fn.isTracing(classOf.Detail)) {
            fn.print("Launch outgoing pattern=" + pattern);
            fn.print("Launch outgoing parms=" + parms);
         }
      }

      return (boolean)fn.exitFunction(appendedArgument);
   }

   /**
    * Fills the placeholders with the prompt values in parms order. A placeholder text left
    * unchanged, or a null value, becomes "", so an unanswered prompt adds nothing. A JTextField
    * value, which includes the prompt field type, contributes its text.
    */
   public String replaceNamesWithValues(Array parms, String pattern)
   {
      Function fn = unit.entry(entryOf.Public, "replaceNamesWithValues(Array,String)");

      // With null parms the result is "", not the pattern.
      String newPattern = "";
      if(parms != null) {

         Object[] parmsArray = new Object[parms.size()];

         Enumeration e = parms.elements();
         int arrayIndex = 0;
         Pair currentPair = null;
         Object value = null;
        
         while(e.hasMoreElements()) {

            currentPair = (Pair)e.nextElement();
            value = currentPair.second;

            if(value != null) {

               if(value instanceof String) {

                  if(((String)value).equals(CANNOT_RESOLVE_TEXT) || ((String)value).equals(NO_DEFAULT_TEXT)
                     || ((String)value).equals(PASSWORD_TEXT)) {

                     parmsArray[arrayIndex] ="";
                  }
                  else {

                     parmsArray[arrayIndex] = value;
                  }
               }
               else if(value instanceof JTextField) {

                  String text = ((JTextField)value).getText();

                  if(text.equals(CANNOT_RESOLVE_TEXT) || text.equals(NO_DEFAULT_TEXT) || text.equals(PASSWORD_TEXT)) {

                     parmsArray[arrayIndex] ="";
                  }
                  else {

                     parmsArray[arrayIndex] = text;
                  }
               }
            }
            else {
               parmsArray[arrayIndex] ="";
            }

            arrayIndex++;
         }

         newPattern = FixMessageFormat.format(pattern, parmsArray);
      }

      return (String)fn.exitFunction(newPattern);
   }

   public void updateDataPool()
   {
      Function fn = unit.entry(entryOf.Public, "updateDataPool()");

      if(fn.isTracing(classOf.Detail)) {
         fn.print("Datapool BEFORE UPDATES...");
         fn.print(dataPool.toString());
      }

      dataPool.setInitialValuesFromCurrent();
      if(fn.isTracing(classOf.Detail)) {
         fn.print("Datapool AFTER UPDATES...");
         fn.print(dataPool.toString());
      }
   }

   /**
    * List entry that pairs a launch ID with its display name. toString returns the name, which is
    * the text the JList shows.
    */
   public class LaunchDefinition
   {
      private String launchID = null;
      private String name = null;

      public LaunchDefinition(String theLaunchID, String theName)
      {
         Function fn = unit.entry(entryOf.Public, "LaunchDefinition()");

         launchID = theLaunchID;
         name = theName;

         fn.exit();
      }

      public String getLaunchID()
      {
         return launchID;
      }

      public String getName()
      {
         return name;
      }

      public void setName(String theName)
      {
         this.name = theName;
      }

      public String toString()
      {
         return name;
      }
   }


   /**
    * Prompt dialog for the values gathered in parms. It replaces the value column's renderer and
    * editor so that password values are masked and placeholder texts are not edited.
    */
   private class LaunchApplicationNamedValueDialog
      extends NamedValueEditorDialog
   {
      public LaunchApplicationNamedValueDialog(Frame owner,
                                               boolean modal,
                                               String dialogText,
                                               String promptText,
                                               String rowHeading,
                                               Array namedValues,
                                               boolean showCancel)
      {
         super(owner, modal, dialogText, promptText, rowHeading, namedValues, showCancel);
         Function fn = unit.entry(entryOf.Public, "LaunchApplicationNamedValueDialog()");

         getPanel().getValueColumn().setCellRenderer(new LaunchApplicationArgumentValueRenderer());
         LaunchApplicationArgumentValueEditor editor = new LaunchApplicationArgumentValueEditor();
         getPanel().getValueColumn().setCellEditor(editor);

         fn.exit();
      }

      public JPanel getNamedValuePanel()
      {
         return (JPanel)getPanel();
      }

      /**
       * Draws placeholder texts in red and real values in black. A password field's value shows as
       * one '*' per character, so "abc" shows as "***", while the password placeholder itself is
       * shown as is.
       */
      private class LaunchApplicationArgumentValueRenderer
         extends DefaultTableCellRenderer implements TableCellRenderer
      {
         public Component getTableCellRendererComponent(JTable table,
                                                        Object value, boolean isSelected,
                                                        boolean hasFocus, int row, int column)
         {
            Function fn = unit.entry(entryOf.Public, "getTableCellRendererComponent()");

            JLabel label = (JLabel)super.getTableCellRendererComponent(table, value,
               isSelected, hasFocus, row, column);

            if((value != null) && (value instanceof LaunchApplicationNamedValueField)) {
               LaunchApplicationNamedValueField entryField = (LaunchApplicationNamedValueField)value;
               String valueString = entryField.getText();

               if(valueString.equals(PASSWORD_TEXT) ||
                  valueString.equals(CANNOT_RESOLVE_TEXT) ||
                  valueString.equals(NO_DEFAULT_TEXT)) {
                  label.setForeground(Color.red);
               }
               else {
                  label.setForeground(Color.black);
               }

               if((entryField.getType() == LaunchApplicationNamedValueField.fieldTypePassword) &&
                  !valueString.equals(PASSWORD_TEXT)) {
                  StringBuffer buffer = new StringBuffer();
                  int thisLength = valueString.length();
                  for(int i = 0;i < thisLength;i++) {
                     buffer.append("*");
                  }
                  valueString = buffer.toString();
               }
               label.setText(valueString);
            }
            else {
               label.setText(value.toString());
            }

            return (Component)fn.exitFunction(label);
         }
      }
   
      private class LaunchApplicationArgumentValueEditor
         extends DefaultCellEditor
      {
         private JPasswordField pwf = null;

         public LaunchApplicationArgumentValueEditor()
         {
            super(new JTextField());

            // Editing starts on a single click instead of the default double click.
            setClickCountToStart(1);
         }

         /**
          * Password prompts get a new empty JPasswordField, kept in pwf because it is not the
          * editor's own component. Cannot-resolve and no-default prompts start empty so the
          * placeholder is not edited; other prompts start with their current text.
          */
         public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column)
         {
            Function fn = unit.entry(entryOf.Public, "getTableCellEditorComponent()");

            JTextField tf = (JTextField)super.getTableCellEditorComponent(table, value,
               isSelected, row, column);
               
            // Cleared on each call so that a password field from an earlier row does not decide
            // the value of a later one.
            pwf = null;

            if((value != null) && (value instanceof LaunchApplicationNamedValueField)) {

               int fieldType = ((LaunchApplicationNamedValueField)value).getType();
               if(fieldType == LaunchApplicationNamedValueField.fieldTypePassword) {

                  tf = new JPasswordField();
                  pwf = (JPasswordField)tf;
                  ((JPasswordField)tf).setEchoChar('*');
                  ((JPasswordField)tf).setText("");
               }
               else if((fieldType == LaunchApplicationNamedValueField.fieldTypeCannotResolve) ||
                       (fieldType == LaunchApplicationNamedValueField.fieldTypeNoDefault)) {
                  tf.setText("");
               }
               else {
                  tf.setText(((LaunchApplicationNamedValueField)value).getText());
               }
            }

            return (Component)fn.exitFunction(tf);
         }
         
         /**
          * Wraps the edited text in a new prompt field. Only password edits keep a type, which
          * makes the renderer mask them; other edits carry type -1.
          */
         public Object getCellEditorValue()
         {
            LaunchApplicationNamedValueField entryField = new LaunchApplicationNamedValueField();

            if(pwf != null) {
               entryField.setType(LaunchApplicationNamedValueField.fieldTypePassword);
               entryField.setText(new String(pwf.getPassword()));
            }
            else {
               Component c = getComponent();
               if(c instanceof JTextField) {
                  entryField.setText(((JTextField)c).getText());
               }
               else {
                  entryField.setText(c.toString());
               }
            }

            return (Object)entryField;
         }
      }
   }


   /**
    * Prompt field used as the second element of each parms Pair. fieldType holds one of the five
    * constants and stays -1 until setType is called. toString returns the text, which is what the
    * default rendering and trace output show.
    */
   public class LaunchApplicationNamedValueField
      extends JTextField
   {
      public static final int fieldTypeNoDefault        = 0;
      public static final int fieldTypeDefault          = 1;
      public static final int fieldTypeCannotResolve    = 2;
      public static final int fieldTypeResolved         = 3;
      public static final int fieldTypePassword         = 4;
      
      public int fieldType = -1;
      
      public void setType(int value)
      {
         fieldType = value;
      }

      public int getType()
      {
         return fieldType;
      }
      
      public String toString()
      {
         return getText();
      }
   }
}
