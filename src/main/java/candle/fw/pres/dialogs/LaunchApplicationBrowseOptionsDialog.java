package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.Adapter;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.TabbedAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * This is the java bean class for the browse dialog box for the launchapplication feature.
 */
public class LaunchApplicationBrowseOptionsDialog extends DialogAdapter {
   /**
    * One trace unit serves every instance of this dialog.
    */
   static private Unit unit = null;
   static {
      unit = new Unit("LaunchApplicationBrowseOptionsDialog", "candle.fw.pres.dialogs", "1.4");
   }

   private Bundle bundle = KfwBundle.getBundle();
   private ResourceBundle msgBundle = java.util.ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
   private LaunchApplicationBrowseOptionsPanelHandler handler = null;
   private PBasedPanelDataPool panelDataPool;
   private CPanel panel;
   private LaunchApplicationDialog launchDialog = null;
   private Adapter adapter = null;

   /**
    * Constant for file extension types.
    */
   public static final String FILE_TYPES[] = new String[] { "*.*", "user" };

   /**
    * Constant for file path.
    */
   public static final String FILE_PATH = "candle";

   /**
    * Constructs the browse dialog box for the launchapplication feature.
    * @param passedParent the parent container
    * @param passedTitle the title of the dialog box
    * @param passedDataPool the data pool to use with the panel
    * @param passedLaunchDialog the LaunchApplicationDialog this dialog should interact with
    */
   public LaunchApplicationBrowseOptionsDialog(Container passedParent, String passedTitle, PBasedPanelDataPool passedDataPool, LaunchApplicationDialog passedLaunchDialog) {
      super(passedParent, true, 0, false);

      Function fcn = unit.entry(entryOf.Public, "LaunchApplicationBrowseOptionsDialog(Container,String,PBasedPanelDataPool)");

      // Save data pool & dialogs
      panelDataPool = passedDataPool;
      launchDialog = passedLaunchDialog;
      // The launch dialog must not be null; its adapter is captured here and later supplies the
      // selected substitutable items.
      adapter = launchDialog.getAdapter();

      EditButtonPanel btnPnl = getButtonPanel();
      Array a = new Array();
      a.add(new Integer(1));
      a.add(new Integer(2));
      a.add(new Integer(8));
      btnPnl.setButtonPanel(a);

      setTitle(passedTitle);
      setResizable(false);
      setResizable(true);

      // Create and validate display panel
      panel = bundle.getPanel("panels/LaunchApplicationBrowseOptionsPanel.ser", false);

      if (panel != null) {
         // Add panel to dialog
         getClientPane().add(panel, BorderLayout.CENTER);
         getWindow().pack();

         // Center on screen
         Toolkit tk = dialog.getToolkit();
         Dimension ss = tk.getScreenSize();
         // Centered on screen; for example a 1280x1024 screen with a 400x300 window gives (440,
         // 362).
         dialog.setLocation(((ss.width - getWindow().getSize().width) / 2), ((ss.height - getWindow().getSize().height) / 2));

         // Set handler & register listeners
         handler = (LaunchApplicationBrowseOptionsPanelHandler) panel.getClassHandler();
         registerComponentListeners();

         // Setup handler & set data
         if (handler != null) {
            handler.setDialog(this);
            handler.setData(panelDataPool);
         }
      } else {
         if (fcn.isTracing(classOf.Error))
            fcn.print("Error: Construction of LaunchApplicationBrowseOptionsDialog has failed");
         throw new FailedOperationException();
      }
      fcn.exit();
   }

   /**
    * Usual EditAdapter method.
    * @param e the EditEvent that was triggered from the dialog box
    */
   public void editOK(EditEvent e) {
      Function fcn = unit.entry(entryOf.Public, "editOK(EditEvent)");
      // 0 selects a file name, 1 selects substitutable items
      int type = handler.getType();
      // Any other type runs neither action, but the dialog still closes below.
      if (type == 0) {
         doFilename();
      } else if (type == 1) {
         doSubstitutableItems();
      }
      // Cancel is reused to end and close this dialog once the chosen child dialog has been run.
      editCancel(e);
      fcn.exit();
   }

   /**
    * Usual EditAdapter method.
    * @param e the EditEvent that was triggered from the dialog box
    */
   public void editCancel(EditEvent e) {
      Function fcn = unit.entry(entryOf.Public, "editCancel(EditEvent)");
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
      HelpManager.loadTopic("kfw.dialog.launchbrowse", null);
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
    * Method used to pop-up a FileChooserDialog to allow the user to input them
    * file name.
    */
   public void doFilename() {
      Function fcn = unit.entry(entryOf.Public, "doFilename()");
      // The file chooser shares this data pool, so its chosen name is read back from
      // BROWSE_FILENAME.
      LaunchApplicationFileChooserDialog d = new LaunchApplicationFileChooserDialog(WindowAdapter.getFrame(panel), bundle.getString("KFWcl014"), panelDataPool);
      d.run();

      // Set arguments to contain the filename
      Vector v = new java.util.Vector(1);
      // The name is wrapped in double quotes; for example C:\My Files\a.txt is stored as "C:\My
      // Files\a.txt".
      v.addElement("\"" + panelDataPool.getCurrentValue("BROWSE_FILENAME") + "\"");
      // The argument list is replaced with this single quoted entry.
      panelDataPool.setInitialValue("BROWSE_ARGUMENTS", v);
      fcn.exit();
   }

   /**
    * Method used to pop-up a LaunchApplicationSubstitutableItemsDialog dialog
    * to allow the user to input them substitutable parameter.
    */
   public void doSubstitutableItems() {
      Function fcn = unit.entry(entryOf.Public, "doSubstitutableItems()");

      // Initialize the data for the substitutable items
      Vector v = adapter.getSubstitutableItems();
      Vector<?> extendedV = null;
      // Extended items are collected only when the launch dialog type id is 0; otherwise they stay
      // null and are stored as null.
      if (launchDialog.getTypeId() == 0) {
         // The navigator's layout adapter must be a TabbedAdapter and its first tab's adapter a
         // TreeAdapter, or these casts throw ClassCastException.
         TabbedAdapter layoutAdapter = (TabbedAdapter) getNavigator().getLayoutAdapter();
         extendedV = ((TreeAdapter) layoutAdapter.getAdapter(((JTabbedPane) layoutAdapter.getComponent()).getComponentAt(0))).getSubstitutableItems();
      }
      // A null list means no selected items: the user sees an error and no substitutable items
      // dialog opens.
      if (v == null) {
         JOptionPane.showMessageDialog(WindowAdapter.getFrame(panel), msgBundle.getString("LAUNCH_NO_SUBSTITUTABLE_ITEMS_TEXT"), bundle.getString("KFWcl037"), JOptionPane.ERROR_MESSAGE);
         if (fcn.isTracing(classOf.Error))
            fcn.print("No substitutables found for this item.");
      } else {
         if (fcn.isTracing(classOf.Detail)) {
            fcn.print("SELECTED Substitutable items found for this item=" + v);
            fcn.print("EXTENDED Substitutable items found for this item=" + extendedV);
         }
         // Save substitutable data pool
         panelDataPool.setInitialValue("SELECTED_SUBSTITUTABLE_ITEMS", v);
         // Both lists are put into the shared pool before the child dialog is built, so they are
         // already there when it is constructed.
         panelDataPool.setInitialValue("EXTENDED_SUBSTITUTABLE_ITEMS", extendedV);

         // Launch substitutable items dialog
         LaunchApplicationSubstitutableItemsDialog d = new LaunchApplicationSubstitutableItemsDialog(WindowAdapter.getFrame(panel), bundle.getString("KFWcl013"), panelDataPool);
         d.run();
      }
      fcn.exit();
   }
}
