package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.fw.model.UserManager;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.WindowAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
import candle.fw.util.SecurityKey;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * This is the java bean class for the edit arguments dialog box for the launchapplication feature.
 */
public class LaunchApplicationEditArgumentsDialog extends DialogAdapter implements KfwIds, ActionListener {
   /**
    * Decided once at class load; a missing os.name counts as not Windows, and any name containing
    * Windows counts as Windows.
    */
   static private boolean isWindows = false;
   static private Unit unit = null;
   static {
      unit = new Unit("LaunchApplicationEditArgumentsDialog", "candle.fw.pres.dialogs", "1.19");

      // Determine OS type
      String osName = System.getProperty("os.name", "");
      if (osName.indexOf("Windows") >= 0) {
         isWindows = true;
      }
   }

   private Bundle bundle = KfwBundle.getBundle();
   private ResourceBundle msgBundle = java.util.ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

   private LaunchApplicationEditArgumentsPanelHandler handler = null;
   private PBasedPanelDataPool panelDataPool;
   private CPanel panel;
   private JButton buttonLaunch = null;
   private boolean showLaunch = false;

   /**
    * Constructs the edit arguments dialog box for the launchapplication feature.
    * @param passedParent the parent container
    * @param passedTitle the title of the dialog box
    * @param passedDataPool the data pool to use with the panel
    */
   public LaunchApplicationEditArgumentsDialog(Container passedParent, String passedTitle, PBasedPanelDataPool passedDataPool) {
      super(passedParent, true, 0, false);

      Function fcn = unit.entry(entryOf.Public, "LaunchApplicationEditArgumentsDialog(Container,String,PBasedPanelDataPool)");

      // Save data pool
      panelDataPool = passedDataPool;

      // Check button visibilty
      Integer showLaunchVal = (Integer) panelDataPool.getInitialValue("SHOW_LAUNCH");
      // Only an Integer equal to 1 shows the launch button; null or any other value hides it.
      if (showLaunchVal != null && showLaunchVal.intValue() == 1)
         showLaunch = true;

      EditButtonPanel btnPnl = getButtonPanel();
      Array a = new Array();
      a.add(new Integer(1));
      a.add(new Integer(2));

      // Add launch button if needed
      if (showLaunch) {
         buttonLaunch = new JButton(bundle.getString("KFWcl003"));
         buttonLaunch.setEnabled(true);
         buttonLaunch.addActionListener(this);
         // The launch button goes between the first two entries and the last one in the button
         // list.
         a.add(buttonLaunch);

         // Check data launch permission.
         if (UserManager.getCurrentUser().isPermitted("KFW/LAUNCHPAD/*/LAUNCH")) {
            buttonLaunch.setEnabled(true);
         } else {
            buttonLaunch.setEnabled(false);
         }
      }

      a.add(new Integer(8));
      btnPnl.setButtonPanel(a);

      setTitle(passedTitle);
      setResizable(true);

      // Create and validate display panel
      panel = bundle.getPanel("panels/LaunchApplicationEditArgumentsPanel.ser", false);

      if (panel != null) {
         // Add panel to dialog
         getClientPane().add(panel, BorderLayout.CENTER);
         getWindow().pack();

         // Center on screen
         Toolkit tk = dialog.getToolkit();
         Dimension ss = tk.getScreenSize();
         dialog.setLocation(((ss.width - getWindow().getSize().width) / 2), ((ss.height - getWindow().getSize().height) / 2));

         // Set handler & register listeners
         handler = (LaunchApplicationEditArgumentsPanelHandler) panel.getClassHandler();

         // Setup handler & set data
         if (handler != null) {
            handler.setDialog(this);
            handler.setData(panelDataPool);
         }

         registerComponentListeners();
      } else {
         if (fcn.isTracing(classOf.Error))
            fcn.print("Error: Construction of LaunchApplicationBrowseOptionsDialog has failed");
         throw new FailedOperationException();
      }
      fcn.exit();

   }

   /**
    * Action method to execute when a button is pressed within the dialog box.
    * @param e the ActionEvent that was triggered from the dialog box
    */
   public void actionPerformed(ActionEvent e) {
      Function fcn = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");
      // Only the launch button triggers a launch; events from other sources are ignored.
      if (e.getSource() == buttonLaunch)
         launchDefinition();
      fcn.exit();
   }

   /**
    * Method used to launch the command specified in the dialog box.
    */
   public void launchDefinition() {
      // Pulls the panel data, builds the command line and runs it; the dialog ends and closes
      // whether or not the launch succeeds.
      Function fcn = unit.entry(entryOf.Public, "launchDefinition()");

      // Pull dialog data from panel
      panel.getData();

      // Append target with arguments
      String startIn = (String) panelDataPool.getCurrentValue("STARTIN");
      // Arguments come from the initial value of ARGUMENTS_TEMP, while target and start-in come
      // from current values.
      String cmdArgs = (String) panelDataPool.getInitialValue("ARGUMENTS_TEMP");
      String target = (String) panelDataPool.getCurrentValue("TARGET");

      // before running check if  /LTPA token combination is requested from other application
      // it will replace local cookie with one passed earlier
      if (UserManager.getCurrentUser().containsProperty("-12111")) {
         PropertySet ssoReqData = (PropertySet) UserManager.getCurrentUser().getProperty("-12111");
         // The property may be present but null, in which case no single sign-on handling happens.
         if (ssoReqData != null) {
            String ltpaCookie = (String) ssoReqData.getProperty("LtpaToken");
            String lpcCookie = (String) ssoReqData.getProperty("LtpaToken2");
            // For a browser client the tokens are set as cookies and the arguments stay unchanged;
            // otherwise URL arguments may be rewritten.
            if (CNPGlobalAppContext.isBrowserClient()) {
               // Don't take value from end user's cookie if browser client is present.
               // just use the set cookie
               try {
                  // Each token is set only when it is non-blank, independently of the other.
                  if (ltpaCookie != null && ltpaCookie.trim().length() > 0) {
                     CNPClientMgr.setBrowserFileBasedCookie(getAppContext(), "LtpaToken", SecurityKey.unprotectString(ltpaCookie));
                  }
                  if (lpcCookie != null && lpcCookie.trim().length() > 0) {
                     CNPClientMgr.setBrowserFileBasedCookie(getAppContext(), "LtpaToken2", SecurityKey.unprotectString(lpcCookie));
                  }
               } catch (Exception e) {
               }
            } else {
               // The rewrite applies only to arguments that start with a URL protocol and are
               // eligible for single sign-on.
               if (LaunchApplicationPanelHandler.startsWithURLProtocol(cmdArgs) && LaunchApplicationPanelHandler.isSSOEligible(cmdArgs)) {
                  cmdArgs = LaunchApplicationPanelHandler.redirectForSSO(cmdArgs, ltpaCookie, lpcCookie);
               }
            }
         }
      }
      try {
         // A blank target with URL arguments falls back to the default browser target.
         if ((target == null || target.trim().length() <= 0) && LaunchApplicationPanelHandler.startsWithURLProtocol(cmdArgs))
            target = LaunchApplicationPanelHandler.getDefaultBrowserTarget();
         StringBuffer buff = new StringBuffer();
         buff.append(target);
         buff.append(" ");
         if (isWindows && LaunchApplicationPanelHandler.startsWithURLProtocol(cmdArgs)) {
            buff.append('"');
            buff.append(cmdArgs);
            buff.append('"');
         } else {
            buff.append(cmdArgs);
         }
         if (fcn.isTracing(classOf.Detail)) {
            fcn.print("Going to launch definition using values:");
            fcn.print("\tTARGET='" + target + "'");
            fcn.print("\tARGUMENTS='" + cmdArgs + "'");
            fcn.print("\tSTARTIN='" + startIn + "'");
            fcn.print("\tENTIRE COMMAND='" + buff.toString() + "'");
         }
         // A non-empty start-in folder becomes the working directory; otherwise the new process
         // inherits this process's working directory.
         if (startIn != null && startIn.length() > 0)
            Runtime.getRuntime().exec(buff.toString(), null, new File(startIn));
         else
            Runtime.getRuntime().exec(buff.toString(), null, null);
      } catch (Exception e) {
         // Any failure while building or running the command is shown to the user with its
         // message; the dialog still closes below.
         String msg = FixMessageFormat.format(msgBundle.getString("LAUNCH_INVALID_TEXT"), new String[] { e.getMessage() });
         JOptionPane.showMessageDialog(WindowAdapter.getFrame(panel), msg, bundle.getString("KFWcl035"), JOptionPane.ERROR_MESSAGE);
         if (fcn.isTracing(classOf.Error)) {
            fcn.print("Definition could not be launched.");
            fcn.print(e.toString());
         }
      }

      // Signal this dialog to end & close
      end();
      close();
      fcn.exit();
   }

   /**
    * Usual EditAdapter method.
    * @param e the EditEvent that was triggered from the dialog box
    */
   public void editOK(EditEvent e) {
      // OK keeps the edits by pulling panel data into the pool; it never launches.
      Function fcn = unit.entry(entryOf.Public, "editOK(EditEvent)");

      // Pull dialog data from panel
      panel.getData();

      // Signal this dialog to end & close
      end();
      close();
      fcn.exit();
   }

   /**
    * Usual EditAdapter method.
    * @param e the EditEvent that was triggered from the dialog box
    */
   public void editCancel(EditEvent e) {
      // Cancel discards edits by copying ARGUMENTS into both the initial and the current
      // ARGUMENTS_TEMP values.
      Function fcn = unit.entry(entryOf.Public, "editCancel(EditEvent)");
      // Save initial data for arguments back to data pool
      panelDataPool.setInitialValue("ARGUMENTS_TEMP", (String) panelDataPool.getInitialValue("ARGUMENTS"));

      // Restore UI with data (in case it was changed)
      panelDataPool.setCurrentValue("ARGUMENTS_TEMP", (String) panelDataPool.getInitialValue("ARGUMENTS"));

      // Signal this dialog to end & close
      end();
      close();
      fcn.exit();
   }

   /**
    * Usual EditAdapter method.
    * @param e the EditEvent that was triggered from the dialog box
    */
   public void editHelp(EditEvent e) {
      Function fcn = unit.entry(entryOf.Public, "editHelp(EditEvent)");
      HelpManager.loadTopic("kfw.dialog.launchevaluate", null);
      fcn.exit();
   }

   /**
    * Usual EditAdapterBasedAction method.
    */
   public void cleanup() {
      super.cleanup();
      if (panel != null)
         panel.cleanup();
      panel = null;
      panelDataPool = null;
      handler = null;
   }

   /**
    * Indicates whether or not the Lauch button should be visible in the dialog box.
    * @return true if the button should be visible for this definition; otherwise, false
    */
   public boolean showLaunch() {
      // Fixed at construction from the SHOW_LAUNCH pool value.
      return showLaunch;
   }

}
