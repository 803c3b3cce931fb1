/*
 * Shows a dialog built around a sound options panel that is loaded from a serialized resource and
 * filled from a PBasedPanelDataPool. The constructor loads the panel, adds it to the client pane,
 * then packs the window and centers it on the screen. While the user types, a document listener on
 * the panel's "Name" field enables button 1 only when SoundRecordHelper accepts the text as a file
 * name. OK makes the panel write its data back and then takes the same end-and-close path as
 * Cancel, and cleanup drops every held reference.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * SoundOptionsDialog is a dialog user interface object for changing the sound options
 * held in a panel data pool.
 */
public class SoundOptionsDialog extends DialogAdapter
{

   /**
    * Trace unit shared by all instances; each traced method opens a Function from it on entry and
    * calls exit before it returns.
    */
   private static Unit unit = null;

   static
   {
      unit = new Unit("SoundOptionsDialog", "candle.fw.pres.dialogs", "1.2");
   }

   private CPanel SoundOptionsPanel;
   private PBasedPanelDataPool pool;
   private Bundle bundle;
   private JTextField name;

   public SoundOptionsDialog(Container parent, PBasedPanelDataPool thePool)
   {
      super(parent, true, 11, false);
      final Function function;
      function = unit.entry(entryOf.Public, "SoundOptionsDialog(Container, PBasedPanelDataPool)");
      bundle = KfwBundle.getBundle();

      pool = thePool;
      // The title joins the pool's initial value under "-1022" and a bundle string with " - "
      // between them.
      setTitle((String) pool.getInitialValue("-1022") + " - " + bundle.getString("KFWz002001") );

      // Needs pool to be assigned first, because loadSoundOptionsPanel passes pool to the panel's
      // setData.
      SoundOptionsPanel = loadSoundOptionsPanel();
      if (SoundOptionsPanel != null)
      {
         getClientPane().add(SoundOptionsPanel, BorderLayout.CENTER);
      }
      registerComponentListeners();

      // Packing before reading the size centers the window at its packed size; for example, a
      // 1280x1024 screen and a 400x300 window give the location (440, 362).
      Dimension scrnSize = dialog.getToolkit().getScreenSize();
      getWindow().pack();
      dialog.setLocation((scrnSize.width - getWindow().getSize().width) / 2,
            (scrnSize.height - getWindow().getSize().height) / 2);
      function.exit();
      return;
   }

   /**
    * Does nothing except trace; the name-field listener is attached in loadSoundOptionsPanel
    * instead.
    */
   public void registerComponentListeners()
   {
      final Function function;
      function = unit.entry(entryOf.Public, "registerComponentListeners()");

      function.exit();
   }

   public void deregisterComponentListeners()
   {
      final Function function;
      function = unit.entry(entryOf.Public, "deregisterComponentListeners()");

      function.exit();
   }

   public void editOK(EditEvent event)
   {
      final Function function;
      function = unit.entry(entryOf.Public, "editOK(EditEvent)");
      // The busy state brackets only the panel's getData, and editCancel then ends and closes the
      // dialog, so OK and Cancel share one shutdown path.
      UIFeedbackMgr.setForegroundBusy((Component) getComponent(), true);
      SoundOptionsPanel.getData();
      UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false);
      editCancel(event);
      function.exit();
   }

   public void editCancel(EditEvent event)
   {
      final Function function;
      function = unit.entry(entryOf.Public, "editCancel(EditEvent)");

      end();
      close();

      function.exit();
   }

   public void editHelp(EditEvent event)
   {
      final Function function;
      function = unit.entry(entryOf.Public, "editHelp(EditEvent)");

      HelpManager.loadTopic("kfw.dialog.sitsoundlocal", null);
      function.exit();
   }

   public void cleanup()
   {
      // The superclass cleans up first, then the panel, and then the fields are nulled so the
      // dialog keeps no reference to the panel or the pool.
      super.cleanup();

      if (SoundOptionsPanel != null)
      {
         SoundOptionsPanel.cleanup();
      }
      SoundOptionsPanel = null;
      bundle = null;
      pool = null;

      name = null;
   }

   public void syncButtons(DocumentEvent event)
   {
      final Function function;
      function = unit.entry(entryOf.Public, "syncButtons(DocumentEvent)");
      // If reading the document throws, txt keeps this initial value and is still passed to the
      // validator.
      String txt = "";
      try
      {
         txt = event.getDocument().getText(0, event.getDocument().getLength());
      }
      catch (Exception e)
      {}

      boolean valid = SoundRecordHelper.validateFileName(txt);

      // Button 1 follows the validity of the whole current text, so it is re-evaluated on every
      // insert or remove.
      buttonPanel.setEnabled(1, valid);
      function.exit();
   }

   private CPanel loadSoundOptionsPanel()
   {
      final Function function;
      function = unit.entry(entryOf.Private, "loadOtherOptionsPanel()");
      // Stores the panel in the field as well as returning it, so callers see the same instance
      // either way.
      SoundOptionsPanel = KfwBundle.getBundle().getPanel(
         "panels/SoundOptionsPanel.ser",
         false);
      if (SoundOptionsPanel != null)
      {
         SoundOptionsPanel.setData(pool);
      }

      // Keep the button state in step with the validity of the entered file name
      name = (JTextField) SoundOptionsPanel.getComponent("Name");
      name.getDocument().addDocumentListener(new DocumentListener()
      {
         public void insertUpdate(DocumentEvent e)
         {
            syncButtons(e);
         }

         public void removeUpdate(DocumentEvent e)
         {
            syncButtons(e);
         }

         // Attribute-only changes leave the text as it was, so they do not trigger a re-check.
         public void changedUpdate(DocumentEvent e)
         {}
      });

      return (CPanel) function.exitFunction(SoundOptionsPanel);
   }

}
