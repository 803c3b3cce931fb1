package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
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
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * This is the java bean class for the Advanced dialog box for the launchapplication feature.
 */
public class LaunchApplicationAdvancedDialog extends DialogAdapter {
   /**
    * One trace unit is shared by every instance; each traced method opens a Function from it and
    * ends with exit().
    */
   static private Unit unit = null;
   static {
      unit = new Unit("LaunchApplicationAdvancedDialog", "candle.fw.pres.dialogs", "1.4");
   }

   private Bundle bundle = KfwBundle.getBundle();
   private LaunchApplicationAdvancedPanelHandler handler = null;
   private PBasedPanelDataPool panelDataPool;
   private CPanel panel;

   /**
    * Constructs the Advanced dialog box for the launchapplication feature.
    * @param passedParent the parent container
    * @param passedTitle the title of the dialog box
    * @param passedDataPool the data pool to use with the panel
    */
   public LaunchApplicationAdvancedDialog(Container passedParent, String passedTitle, PBasedPanelDataPool passedDataPool) {
      // The superclass call must come first in a Java constructor, so tracing can only start after
      // it.
      super(passedParent, true, 0, false);

      Function fcn = unit.entry(entryOf.Public, "LaunchApplicationAdvancedDialog(Container,String,PBasedPanelDataPool)");

      // Save data pool
      panelDataPool = passedDataPool;

      EditButtonPanel btnPnl = getButtonPanel();
      Array a = new Array();
      a.add(new Integer(1));
      a.add(new Integer(2));
      a.add(new Integer(8));
      btnPnl.setButtonPanel(a);

      setTitle(passedTitle);
      setResizable(true);

      // Create and validate display panel
      panel = bundle.getPanel("panels/LaunchApplicationAdvancedPanel.ser", false);

      if (panel != null) {
         // Add panel to dialog
         getClientPane().add(panel, BorderLayout.CENTER);
         // Packing comes before centering so the offsets below use the packed window size.
         getWindow().pack();

         // Center on screen
         Toolkit tk = dialog.getToolkit();
         Dimension ss = tk.getScreenSize();
         // Example: a 1280x1024 screen and a 400x300 window give a location of (440, 362); a
         // window larger than the screen gets a negative offset.
         dialog.setLocation(((ss.width - getWindow().getSize().width) / 2), ((ss.height - getWindow().getSize().height) / 2));

         // Set handler & register listeners
         handler = (LaunchApplicationAdvancedPanelHandler) panel.getClassHandler();
         // Listeners are registered even when the panel has no handler.
         registerComponentListeners();

         // Setup handler & set data
         if (handler != null) {
            handler.setDialog(this);
            handler.setData(panelDataPool);
         }
      } else {
         if (fcn.isTracing(classOf.Error))
            fcn.print("Error: Construction of LaunchApplicationAdvancedDialog has failed");
         // A missing panel aborts construction, so no instance exists without its panel.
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

      // Panel values reach the data pool only when the handler validates them; the dialog closes
      // either way, so invalid input is dropped.
      if (handler.isValid()) {
         UIFeedbackMgr.setForegroundBusy((Component) getComponent(), true);
         handler.getData();
         UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false);
      }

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
      HelpManager.loadTopic("kfw.dialog.launchadvanced", null);
      fcn.exit();
   }

   /**
    * Usual EditAdapterBasedAction method.
    */
   public void cleanup() {
      // The superclass is cleaned up first, then the panel; the fields are cleared afterwards so
      // their references are released.
      super.cleanup();
      if (panel != null)
         panel.cleanup();
      panel = null;
      panelDataPool = null;
      handler = null;
   }

}
