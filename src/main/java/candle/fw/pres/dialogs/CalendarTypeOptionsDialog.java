/*
 * Shows the deserialized CalendarTypeOptionsPanel in a dialog with OK, Cancel and Help. The
 * constructor loads the panel, packs and centers the window, and passes the model to the panel's
 * handler. OK has the handler write its values back through getData() with no check, then closes
 * the dialog. A FailedOperationException is thrown when the panel resource cannot be loaded.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBasedModel;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelHandler;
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

public class CalendarTypeOptionsDialog extends DialogAdapter
{
   private static Unit unit = null;

   static
   {
      unit = new Unit("CalendarTypeOptionsDialog", "candle.fw.pres.dialogs", "1.1");
   }

   public static final int OPTION_CRONBASED = 0;
   public static final int OPTION_HOURLY = 1;
   
   private Bundle bundle = KfwBundle.getBundle();

   /**
    * Held as the generic CPanelHandler type, since only setData, getData and cleanup are called on
    * it.
    */
   private CPanelHandler handler = null;
   private CPanel panel = null;

   public CalendarTypeOptionsDialog(Container container, PBasedModel model)
   {
      super(container, true, 0, false);

      final Function function = unit.entry(entryOf.Public, "CalendarTypeOptionsDialog(Container,PBasedModel)");
      EditButtonPanel editButtonPanel = getButtonPanel();
      Array b = new Array();
      b.add(new Integer(1));     // ok      
      b.add(new Integer(2));     // cancel      
      b.add(new Integer(8));     // help      
      editButtonPanel.setButtonPanel(b);
      setTitle(bundle.getString("KFWz003030bd"));
      setResizable(true);
      panel = bundle.getPanel("panels/CalendarTypeOptionsPanel.ser", false);
      if (panel != null )
      {
         getClientPane().add(panel, BorderLayout.CENTER);
         // No preferred size is set, so pack() uses the panel's own size.
         getWindow().pack();
         Toolkit toolkit = dialog.getToolkit();
         Dimension screenSize = toolkit.getScreenSize();
         dialog.setLocation((screenSize.width - getWindow().getSize().width) / 2,
            (screenSize.height - getWindow().getSize().height) / 2);
         handler = panel.getClassHandler();
         
         // A panel without a class handler still shows, but it receives no model.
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
            function.print("Error: Construction of CalendarTypeOptionsDialog has failed");
         }
         // Signals that the dialog could not be built; the caller must handle it.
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
      
      // Writes the handler's values into the model before the window closes.
      handler.getData();
      
      end();
      close();
      
      function.exit();
   }
   
   @Override
   public void editCancel(EditEvent edEvent)
   {
      final Function function = unit.entry(entryOf.Public, "editCancel(EditEvent)");

      end();
      close();

      function.exit();
   }
   
   @Override
   public void editHelp(EditEvent edEvent)
   {
      final Function function = unit.entry(entryOf.Public, "editHelp(EditEvent)");
      
      HelpManager.loadTopic("kfw.dialog.situationoverridescheduleoptions", null);
      
      function.exit();
   }

   @Override
   public void cleanup()
   {
      super.cleanup();
      // The handler is cleaned before its panel, and each reference is cleared so cleanup can run
      // again safely.
      if ( handler != null ) handler.cleanup();
      handler = null;
      if ( panel != null ) panel.cleanup();
      panel = null;
   }
}
