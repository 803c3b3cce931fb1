package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedModel;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResID;
import candle.fw.pres.StatusReporter;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 *
 * This class is used to display/render a dialog which allows the user to enter user ID and password information for 
 * the Terminal Emulator connection to Host.  The dialog has fields for User ID and Password as well as the option to
 * store the User ID and Password values (to persist across 3270 sessions).
 */
public class TerminalEmulatorUserPassDialog extends DialogAdapter implements StatusReporter {

   /**
    * Trace unit shared by every instance; each method opens a Function from it on entry and closes
    * it on exit.
    */
   static Unit unit = null;
   static { unit = new Unit("TerminalEmulatorUserPassDialog", "candle.fw.pres.dialogs", "1.00"); }
   private static final String IBMCopyright = FW_Globals.IBMCopyright;
   // the regular resource bundle
   static final Bundle bundle = KfwBundle.getBundle();
   // the resource bundle with accelerator keys
   static final java.util.ResourceBundle msgBundle = java.util.ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
   // the font used when rendering the border title
   static final java.awt.Font BorderTitleFont = new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12);

   // the panel where the input fields reside
   private JPanel clientPane;

   private JPanel inputPanel;
   private JPanel advancedPanel;
   private JCheckBox cbChangeHost;
   private JLabel lblHost;
   private JTextField tfHost;
   private JLabel lblPort;
   private JFormattedTextField ftfPort;
   private JLabel lblLUGroup;
   private JTextField tfLUGroup;
   private JLabel lblUserID;
   private JTextField tfUserID;
   private JLabel lblPassword;
   private JPasswordField pfPassword;
   private JCheckBox cbStoreValues;
   private JCheckBox cbUseCredentialsForAll;
   

   /**
    * Constructs a TerminalEmulatorUserPassDialog object to get user input for a 
    * new 3270 Console connection to a host.
    * @param parent the parent object (container) for this dialog
    */
   public TerminalEmulatorUserPassDialog(java.awt.Container parent)   {

      // Instance field initializers such as _userid = "" run after this call returns, so they
      // already hold their defaults when the fields below are built from them.
      super(parent, true, 3, true);

      // Any exception while the dialog is being built is only traced and swallowed, so the dialog
      // can come back half built. Function.exit() runs on both paths.
      final Function function = unit.entry(entryOf.Public, "TerminalEmulatorUserPassDialog");
      try {
         // set the title of the dialog
         setTitle(bundle.getString("TRM035"));
      
         setResizable(false);

         clientPane = getClientPane();

         // Two columns: labels at gridx 0 and inputs at gridx 1. Rows advance by incrementing
         // gridy, and the checkboxes span both columns.
         inputPanel = new JPanel(new GridBagLayout());
         GridBagConstraints c = new GridBagConstraints();
         c.gridy = 0;
         c.gridx = 0;
         c.gridwidth = 1;
         c.weightx = 0.5;
         c.weighty = 0.5;
         c.anchor = GridBagConstraints.NORTHWEST;  

         c.fill = GridBagConstraints.HORIZONTAL;
         inputPanel.setBorder(BorderFactory.createEtchedBorder());

         lblUserID = new JLabel(bundle.getString("TRM036"));
         inputPanel.add(lblUserID, c);
         c.gridx = 1;
         // At this point _userid still holds its "" default, because stored values arrive later
         // through setStoredCredentials.
         tfUserID = new JTextField(_userid, 9);
         inputPanel.add(tfUserID, c);
         c.gridx = 0;
         c.gridy++;
         
         lblPassword = new JLabel(bundle.getString("TRM037"));
         inputPanel.add(lblPassword, c);
         c.gridx = 1;
         pfPassword = new JPasswordField(9);
         inputPanel.add(pfPassword, c);
         c.gridx = 0;
         c.gridy++;
         c.gridwidth = 2;
         
         cbStoreValues = new JCheckBox(bundle.getString("TRM038"));
         inputPanel.add(cbStoreValues, c);
         c.gridx = 0;
         c.gridy++;
         c.gridwidth = 2;
         c.fill = GridBagConstraints.EAST;
         cbUseCredentialsForAll = new JCheckBox(bundle.getString("TRM039"));
         inputPanel.add(cbUseCredentialsForAll, c);
         // Only meaningful when values are stored. The listener below keeps this checkbox enabled
         // only while cbStoreValues is selected.
         cbUseCredentialsForAll.setEnabled(false);

         cbStoreValues.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               cbUseCredentialsForAll.setEnabled(cbStoreValues.isSelected());
            }
         });
         
         // The second panel holds the host, port and LU group fields. They stay disabled until
         // cbChangeHost is checked or setStoredHostValues is called.
         advancedPanel = new JPanel(new GridBagLayout());
         c = new GridBagConstraints();
         c.gridy = 0;
         c.gridx = 0;
         c.gridwidth = 1;
         c.weightx = 0.5;
         c.weighty = 0.5;
         c.anchor = GridBagConstraints.NORTHWEST;  

         c.fill = GridBagConstraints.HORIZONTAL;
         advancedPanel.setBorder(BorderFactory.createEtchedBorder());
         
         cbChangeHost = new JCheckBox(bundle.getString("TRM045"));
         c.gridx = 0;
         c.gridwidth = 2;
         c.fill = GridBagConstraints.EAST;
         advancedPanel.add(cbChangeHost, c);
         cbChangeHost.setEnabled(true);
         cbChangeHost.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // The flag is written here, not only on OK, because the setQuery* methods read it
               // to decide whether they may overwrite what the user typed.
               _changeHostValues = cbChangeHost.isSelected();
               tfHost.setEnabled(_changeHostValues);
               tfLUGroup.setEnabled(_changeHostValues);
               ftfPort.setEnabled(_changeHostValues);
               ftfPort.setOpaque(_changeHostValues);
               
               // if the user is choosing to NOT change the host values, then set the 
               // host values back to what the query returned
               //
               if (_changeHostValues == false) {
                  tfHost.setText(_queryHost);
                  tfLUGroup.setText(_queryLugroup);
                  ftfPort.setValue(_queryPort);
               }
            }
         });
         
         
         c.gridy++;
         c.gridx = 0;
         c.gridwidth = 1;
         lblHost = new JLabel(bundle.getString("TRM047"));
         advancedPanel.add(lblHost, c);
         c.gridx = 1;
         tfHost = new JTextField(_host, 12);
         tfHost.setEnabled(false);
         advancedPanel.add(tfHost, c);
         
         c.gridy++;
         c.gridx = 0;
         lblPort = new JLabel(bundle.getString("TRM048"));
         advancedPanel.add(lblPort, c);
         c.gridx = 1;
         String portStr = "";
         if (_port != null) {
            portStr = _port.toString();
         }
         // The "#####" pattern shows at most five digits with no grouping. validateUserInputFields
         // also enforces the port range.
         ftfPort = new JFormattedTextField(new java.text.DecimalFormat("#####"));
         ftfPort.setEnabled(false);
         advancedPanel.add(ftfPort, c);
         ftfPort.setColumns(6);
         ftfPort.setOpaque(false);
         
         c.gridy++;
         c.gridx = 0;
         lblLUGroup = new JLabel(bundle.getString("TRM049"));
         advancedPanel.add(lblLUGroup, c);
         c.gridx = 1;
         tfLUGroup = new JTextField(_lugroup, 6);
         tfLUGroup.setEnabled(false);
         advancedPanel.add(tfLUGroup, c);
         
         /*
          * set the minimum sizes of the text fields from the preferred sizes of the user ID and
          * password fields.  Also, add 5 to the height so that there is a little space below
          * the text when it is rendered in the text fields.
          */
         Dimension tfId_minSize = tfUserID.getPreferredSize();
         // Every text field gets the larger of the user ID and password preferred sizes, plus 5
         // pixels of height. For example, 100x20 and 110x19 give a minimum of 110x25.
         Dimension pfPassword_minSize = pfPassword.getPreferredSize();
         // set min width & height to whatever text field is larger
         int w = tfId_minSize.width > pfPassword_minSize.width ? tfId_minSize.width : pfPassword_minSize.width;
         int h = tfId_minSize.height > pfPassword_minSize.height ? tfId_minSize.height : pfPassword_minSize.height;
         Dimension minimumDimension = new Dimension(w, h + 5);
         tfUserID.setMinimumSize(minimumDimension);
         pfPassword.setMinimumSize(minimumDimension);
         tfHost.setMinimumSize(minimumDimension);
         ftfPort.setMinimumSize(minimumDimension);
         tfLUGroup.setMinimumSize(minimumDimension);
         
         // The width is the layout minimum plus 10 pixels, while the height keeps its preferred
         // value. This runs after the minimum sizes are set, because the layout minimum is derived
         // from them.
         inputPanel.setPreferredSize(new Dimension(inputPanel.getMinimumSize().width + 10, inputPanel.getPreferredSize().height));
         final JPanel menusPanels = new JPanel();
         menusPanels.setLayout(new BoxLayout(menusPanels, BoxLayout.Y_AXIS));
         menusPanels.add(inputPanel);
         menusPanels.add(advancedPanel);
         clientPane.add(menusPanels, BorderLayout.NORTH);
         
         setStatus(" ");

         // The window must be packed before it is centered, because the centering below reads the
         // packed size.
         getWindow().pack();
         addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                        // The listener removes itself once the window closes, so it does not keep
                        // this dialog reachable.
                        e.getWindow().removeWindowListener(this);
                }
         });

         // center the dialog on the screen
         java.awt.Dimension screenSize = dialog.getToolkit().getScreenSize();
         // Centers the window on the screen. For example, a 1920x1080 screen and a 400x300 window
         // put the window at (760, 390).
         dialog.setLocation((screenSize.width - getWindow().getSize().width) / 2,
                            (screenSize.height - getWindow().getSize().height) / 2);

      } catch (Exception ex) {
         if (function.isTracing(classOf.Error)) {
            function.print("EXCEPTION: TerminalEmulatorUserPassDialog (ex:" + ex.toString() + ")");
         }
      }
      function.exit();
   }


   /**
    * This method is called when the OK button is clicked.  The user input is stored, the view is ended,
    * and the return code is set to true (to indicate that the OK button was selected).
    * @param event the edit event representing the selection of the OK button
    */
   public void editOK(final EditEvent event)  {

      // Order matters: input is locked, the values are copied into fields and the view is ended,
      // and only then is _returnCode set. Read the values only after getReturnCode() is true.
      final Function function = unit.entry(entryOf.Public, "editOK");

      // disable all input so that the user can not make any changes while the input is being validated
      enableOrDisableInput(false);

      // get/validate the user input
      validateUserInputFields();

      // indicate that the user has answered ok to this dialog before its ready to
      // be interrogated
      _returnCode = true;

      function.exit();
   }

   /**
    * This method is called when the Cancel button is clicked.  The return code is set to
    * false (to indicate that the Cancel button was selected), and the view is ended.
    * @param event the edit event representing the selection of the Cancel button
    */
   public void editCancel(final EditEvent event)  {

      final Function function = unit.entry(entryOf.Public, "editCancel");

      // indicate that the user has answered Cancel to this dialog before its ready to
      // be interrogated
      _returnCode = false;

      // End this view (i.e. shut down this dialog)
      end();

      function.exit();

   }


   /**
    * Returns the model (which is of type PBasedModel) for this dialog.<p>
    * Currently the 3270 Console Credentials dialog returns null since it does not have an associated model.
    *
    * @return null (since this dialog does not have an instance of a model)
    */
   protected PBasedModel getModelFromComponent()  {

      final Function function = unit.entry(entryOf.Public, "getModelFromComponent");
      return (PBasedModel) function.exitFunction(null);
   }

   /**
    * Returns only after renderComponent has finished, whether or not the caller is on the event
    * dispatch thread.
    */
   public final void renderAndBlock()  {

      final Function function = unit.entry(entryOf.Public, "renderAndBlock()");

      // see if the EDT is already involved
      if (!javax.swing.SwingUtilities.isEventDispatchThread()) {

         //
         // define a Runnable to display the dialog
         //
         Runnable showDialog = new Runnable() {
            public void run() {
               renderComponent();
            }
         };

         //
         // Now cause the EDT to display the dialog
         //
         try {
            // invokeAndWait blocks the calling thread until the Runnable completes. It cannot be
            // used from the EDT itself, which is why the else branch calls renderComponent
            // directly.
            javax.swing.SwingUtilities.invokeAndWait(showDialog);
         } catch (InterruptedException ie) {
            // Interruption and failures inside renderComponent are only traced. The caller gets no
            // signal that the dialog was not shown.
            if (function.isTracing(classOf.Error))  {
               function.print("EXCEPTION: Exception displaying Terminal User Credentials prompt dialog - exception: " + ie);
               function.print("--------- Exception Stack Trace ---------------");
               function.print(ie, true);
            }
         } catch (java.lang.reflect.InvocationTargetException ite) {
            if (function.isTracing(classOf.Error))   {
               function.print("EXCEPTION: Exception displaying Terminal User Credentials prompt dialog - exception: " + ite);
               function.print("--------- Exception Stack Trace ---------------");
               function.print(ite, true);
            }
         }
      } else {
        /* render directly since we are already
         * in the context of the EDT
         */
        renderComponent();
      }

      function.exit();
   }



   /**
    * Only string statuses are displayed; the ResID and int forms are ignored.
    */
   public void reportStatus(ResID statusResID)  {
   }

   public void reportStatus(String statusMsg)  {
      setStatus(statusMsg);
   }

   public void reportStatus(int statusCode)  {
   }

   public JPanel getClientPane()  {
      return super.getClientPane();
   }

   /**
    * Stores the user input fields in the appropriate members for use by the 3270 Terminal connection.
    */
   private void validateUserInputFields()  {
      final Function function = unit.entry(entryOf.Private, "validateUserInputFields");

      storeUserID(tfUserID.getText());
      storePassword(pfPassword.getPassword());
      storeStoreValues(cbStoreValues.isSelected());
      // The all-connections flag counts only when store values is also selected, even if its
      // checkbox stayed checked while disabled.
      storeUseCredentialsForAll(cbStoreValues.isSelected() && cbUseCredentialsForAll.isSelected());
      storeChangeHostValues(cbChangeHost.isSelected());
      
      // Host and LU group are copied as typed, whether or not change-host mode is on. In that mode
      // they hold the query values.
      _host = tfHost.getText();
      _lugroup = tfLUGroup.getText();
      Object objVal = ftfPort.getValue();

      // The port is accepted only if it is a whole number from 1 to 65535. Any other value, including
      // empty or unparsable text, falls back to the last port given to setQueryPort.
      if (objVal instanceof Integer || objVal instanceof Long) {
         
         long portVal = ((Number) objVal).longValue();
         // if the port number is outside the valid range, then set the port 
         // back to what it was
         if (portVal < 1 || portVal > 65535) {
            _port = _storedPortValue;
         } else {
            _port = Integer.valueOf((int) portVal);
         }
      } else {
         // if objVal is not a whole number (ie: it is some invalid text), then set the
         // port value back to what it was before the user tried to change it
         _port = _storedPortValue;
      }
      
      
      // End this view (i.e. shut down this dialog)
      end();
      
      function.exit();
   }

   /**
    * Enables or disables the user input fields within the dialog.
    * 
    */
   private void enableOrDisableInput(boolean enabledState)  {
      final Function function = unit.entry(entryOf.Private, "enableOrDisableInput");

      // Does nothing before the component exists. Only the buttons, user ID, password and
      // store-values controls are toggled.
      if (getComponent() != null) {

         /*
          * Set the busy state to true|false
          */
         UIFeedbackMgr.setForegroundBusy((java.awt.Component) getComponent(), !enabledState, false, false);
         getButtonPanel().setEnabled(enabledState);
         tfUserID.setEnabled(enabledState);
         pfPassword.setEnabled(enabledState);
         cbStoreValues.setEnabled(enabledState);
      }

      function.exit();
   }

   protected java.awt.Component getInitialFocusComponent()  {
      return tfUserID;
   }

   public void cleanup()  {

      final Function function = unit.entry(entryOf.Public, "cleanup");

      // After cleanup these references are null, so the setters below must not be called again. A
      // second cleanup is skipped once getComponent() returns null.
      if (getComponent() != null) {
         tfUserID = null;
         pfPassword = null;
         cbStoreValues = null;

         close();

         super.cleanup();
      }
      function.exit();
   }

   /**
    * The query value is always recorded so that unchecking cbChangeHost can restore it. The
    * visible field is overwritten only while change-host mode is off, which preserves the user's
    * edits.
    */
   public void setQueryHost(String host)  {
      _queryHost = host;
      if (!_changeHostValues) {
         tfHost.setText(host);
      }
   }
   
   public void setQueryPort(Integer port)  {
      _queryPort = port;
      // This also becomes the fallback for an invalid port entered on OK.
      _storedPortValue = port;
      if (!_changeHostValues) {
         ftfPort.setValue(port);
      }
   }
   
   public void setQueryLUGroup(String lugroup)  {
      // Null is turned into "" so that restoring it through setText never passes null.
      if (lugroup == null) {
         lugroup = "";
      }
      _queryLugroup = lugroup;
      if (!_changeHostValues) {
         tfLUGroup.setText(lugroup);
      }
      }
   
   
   /**
    * Having stored credentials implies store values, so that box is checked and the
    * all-connections box is enabled to match.
    */
   public void setStoredCredentials(String userid, String password, boolean useCredentialsForAll) {
      
      tfUserID.setText(userid);
      pfPassword.setText(password);
      cbUseCredentialsForAll.setSelected(useCredentialsForAll);
      cbStoreValues.setSelected(true);
      cbUseCredentialsForAll.setEnabled(true);
   }
   
   
   /**
    * Switches on change-host mode, so later setQuery* calls only record query values and leave
    * these stored values on screen.
    */
   public void setStoredHostValues(String host, Integer port, String lugroup) {
      
         tfHost.setText(host);
         ftfPort.setValue(port);
         if (lugroup == null) {
            lugroup = "";
         }
         tfLUGroup.setText(lugroup);
         _changeHostValues = true;
         cbChangeHost.setSelected(true);
         tfHost.setEnabled(true);
         ftfPort.setEnabled(true);
         ftfPort.setOpaque(true);
         tfLUGroup.setEnabled(true);
         
      
   }

   private void storeUserID(String userid)  {  _userid = userid; }
   /**
    * Keeps the array returned by the password field as is, and getPassword hands that same
    * reference out.
    */
   private void storePassword(char[] password) {  _password = password; }
   private void storeUseCredentialsForAll(boolean useCredentialsForAll)  {  _useCredentialsForAll = useCredentialsForAll; }
   private void storeStoreValues(boolean storeValues) { _storeValues = storeValues; }
   private void storeChangeHostValues(boolean changeHostValues) { _changeHostValues = changeHostValues; }
   
   
   public String getUserID() {
      return _userid;
   }
   
   public char[] getPassword() {
      return _password;
   }
   
   public boolean isStoreValues() {
      return _storeValues;
   }
   
   public boolean getReturnCode() {
      return _returnCode;
   }
   
   public boolean isUseCredentialsForAll() {
      return _useCredentialsForAll;
   }
   
   public boolean isChangeHostValues() {
      return _changeHostValues;
   }
   
   public String getHost() {
      return _host;
   }
   
   public Integer getPort() {
      return _port;
   }
   
   public String getLUGroup() {
      return _lugroup;
   }
   
   
   private String  _userid = "";
   /**
    * Stays null until OK is pressed.
    */
   private char[]  _password;
   private boolean _storeValues = false;
   private boolean _changeHostValues = false;
   private boolean _useCredentialsForAll = false;
   private boolean _returnCode = false;
   private String  _host = "";
   /**
    * Null until OK is pressed. After OK it can still be null if no query port was set and the
    * input was invalid.
    */
   private Integer _port;
   private String  _lugroup = "";
   private String _queryHost = "";
   private Integer _queryPort;
   private String _queryLugroup = "";
   private Integer _storedPortValue;

}
