/*
 * Shows a dialog around the deserialized CalendarSelectionPanel, with OK, Cancel, Help and a
 * Remove button whose clicks go to the panel handler's removeSchedule. The constructor loads the
 * panel, sizes and centers the window, links the handler back to this dialog and hands it the
 * model. OK closes only after handler.checkSelection() returns true and handler.getData() has run.
 * setRemoveButton lets other code enable or disable Remove. A FailedOperationException is thrown
 * when the panel resource cannot be loaded.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBasedModel;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class CalendarSelectionDialog extends DialogAdapter
{
   private static Unit unit = null;

   static
   {
      unit = new Unit("CalendarSelectionDialog", "candle.fw.pres.dialogs", "1.5");
   }

   private Bundle bundle = KfwBundle.getBundle();

   private CalendarSelectionPanelHandler handler = null;
   private CPanel panel = null;
   /**
    * Kept as a field so setRemoveButton can change its enabled state after construction.
    */
   private JButton removeButton;

   public CalendarSelectionDialog(Container container, PBasedModel model)
   {
      super(container, true, 0, false);

      final Function function = unit.entry(entryOf.Public, "CalendarSelectionDialog(Container,PBasedModel)");
      EditButtonPanel editButtonPanel = getButtonPanel();
      Array b = new Array();
      b.add(new Integer(1));     // ok      
      b.add(new Integer(2));     // cancel      
      b.add(new Integer(8));     // help      
      removeButton = new JButton(bundle.getString("KFWz003000az"));
      removeButton.setMnemonic(bundle.getMnemonic("KFWv0005"));
      removeButton.addActionListener(
         new ActionListener()
         {
            public void actionPerformed(ActionEvent ae)
            {
               // handler is null until the panel is loaded and again after cleanup, so a click at
               // those times does nothing.
               if (handler!=null)
               {
                  handler.removeSchedule();
               }
            }
         });
      // The button goes into the same Array as the integer button codes, so setButtonPanel
      // receives both kinds of entry.
      b.add(removeButton);
      editButtonPanel.setButtonPanel(b);
      
      setTitle(bundle.getString("KFWz003030a"));
      setResizable(true);
      panel = bundle.getPanel("panels/CalendarSelectionPanel.ser", false);
      if (panel != null )
      {
         getClientPane().add(panel, BorderLayout.CENTER);
         // The preferred size is set before pack(), so the window is packed around a 400 x 350
         // body.
         panel.setPreferredSize(new Dimension(400, 350));
         getWindow().pack();
         Toolkit toolkit = dialog.getToolkit();
         Dimension screenSize = toolkit.getScreenSize();
         // Centers the window: on a screen 1280 wide, a window 400 wide is placed at x = (1280 -
         // 400) / 2 = 440.
         dialog.setLocation((screenSize.width - getWindow().getSize().width) / 2,
            (screenSize.height - getWindow().getSize().height) / 2);
         handler = (CalendarSelectionPanelHandler)panel.getClassHandler();
         // Gives the handler a reference to this dialog before it receives any data.
         handler.setDialog(this);
         registerComponentListeners();
         
         if ( handler != null )
         {
            handler.setData(model);
         }
         function.exit();
      }
      else
      {
         if (function.isTracing(classOf.Error))
         {
            function.print("Error: Construction of CalendarSelectionDialog has failed");
         }
         throw new FailedOperationException();
      }
   }

   // ---
   // DialogAdapter overrides methods
   // ---
   
   @Override
   public void editOK(EditEvent edEvent)
   {
      final Function function = unit.entry(entryOf.Public, "editOK(EditEvent)");
      
      // When the selection check fails, the dialog stays open and nothing is written back.
      if (handler.checkSelection())
      {
         handler.getData();
         // close the dialog as if cancel was pushed
         editCancel(edEvent);
      }
      
      function.exit();
   }
   
   @Override
   public void editCancel(EditEvent edEvent)
   {
      final Function function = unit.entry(entryOf.Public, "editCancel(EditEvent)");

      // end() is called before close(), as in the other dialogs.
      end();
      close();

      function.exit();
   }
   
   @Override
   public void editHelp(EditEvent edEvent)
   {
      final Function function = unit.entry(entryOf.Public, "editHelp(EditEvent)");
      
      HelpManager.loadTopic("kfw.dialog.situationoverrideschedule", null);
      
      function.exit();
   }

   public void setRemoveButton(boolean enabled)
   {
      // Valid only between construction and cleanup, because cleanup sets removeButton to null.
      removeButton.setEnabled(enabled);
   }

   @Override
   public void cleanup()
   {
      super.cleanup();
      // The panel is cleaned before the references are dropped; the handler gets no cleanup call
      // of its own here.
      if ( panel != null ) panel.cleanup();
      panel = null;
      handler = null;
      removeButton = null;
   }
}
