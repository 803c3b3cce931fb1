package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.adapters.JCLineChartAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Dialog for adding a historical baseline to a line chart.
 */
public class AddHistoricalBaselineDialog extends DialogAdapter
{
   /* Data */
   public static final String IBMCopyright = FW_Globals.IBMCopyright;
   private static final Bundle bundle = KfwBundle.getBundle();
   private static Unit unit =
         new Unit("AddHistoricalBaselineDialog", "candle.fw.pres.dialogs", "1.6");
   private AddHistoricalBaselinePanelHandler handler = null;

   /**
    * Constructor
    * 
    * @param parent
    *           Parent container of this dialog.
    * @param adapter
    *           Data adapter for the line chart.
    * @param invoker
    *           Component the dialog is placed below, if any.
    */
   public AddHistoricalBaselineDialog(final Container parent,
         final JCLineChartAdapter adapter, final JComponent invoker)
   {
      super(parent, true, 15, true);
      final Function fn =
            unit.entry(entryOf.Public, "AddHistoricalBaselineDialog(Container,JComponent)");

      // screen size, used to centre the dialog when there is no invoker
      final Dimension screenSize = dialog.getToolkit().getScreenSize();
      setTitle(bundle.getString("KFWc2201"));
      setStatus(bundle.getString("KFWc2241"));
      setResizable(true);
      // True when the chart shows realtime data, either mixed with history or with no history at
      // all; that case gets the taller dialog.
      boolean historicalAndRealtime = false;
      if (adapter != null)
      {
         historicalAndRealtime = adapter.isHistoricalAndRealtime();
         if (historicalAndRealtime == false)
         {
            // A chart that is not historical counts as realtime here, so it also gets the taller
            // size.
            historicalAndRealtime = !adapter.isHistorical();
         }
      }

      if (historicalAndRealtime)
      {
         // 50 pixels taller than the historical-only size, presumably for the realtime-related
         // fields the handler shows.
         dialog.setSize(420, 310);
      }
      else
      {
         dialog.setSize(420, 260);
      }
      
      final JPanel mainPanel = getClientPane();
      final CPanel panel = bundle.getPanel("panels/AddHistoricalBaseline.ser", false);
      // If the serialized panel fails to load, the dialog opens empty and handler stays null.
      if (panel != null && mainPanel != null)
      {
         mainPanel.add(panel, BorderLayout.CENTER);
         final CPanelHandler memHandler = panel.getClassHandler();
         // handler is set only when the panel's class handler has this type; otherwise it stays
         // null.
         if (memHandler instanceof AddHistoricalBaselinePanelHandler)
         {
            handler = (AddHistoricalBaselinePanelHandler)memHandler;
            handler.setData(adapter);
         }
      }      

      Point point = null;
      if (invoker != null)
      {
         point = new Point(invoker.getLocationOnScreen());
         // Places the dialog's top edge at the invoker's bottom edge, directly below it; invoker
         // must be showing on screen or getLocationOnScreen throws.
         point.y += invoker.getBounds().height;
      }
      else
      {
         // Centres on the screen, e.g. a 1024x768 screen and a 420x260 dialog give (302, 254).
         point = new Point((screenSize.width - getWindow().getSize().width) / 2,
               (screenSize.height - getWindow().getSize().height) / 2);
      }
      // setSuitableLocation may adjust the requested point, for example to keep the dialog on
      // screen.
      setSuitableLocation(point, null);
      fn.exit();
   }

   /**
    * Handles cancel button events from the dialog itself
    * 
    * @param evt
    *           Event to examine
    */
   @Override
   public void editCancel(final EditEvent evt)
   {
      final Function fn = unit.entry(entryOf.Public, "editCancel(EditEvent)");
      end();
      close();
      fn.exit();
   }
 
   /**
    * Handles help button events from the dialog itself.
    * 
    * @param evt
    *           Event to examine.
    */
   @Override
   public void editHelp(final EditEvent evt)
   {
      final Function fn = unit.entry(entryOf.Public, "editHelp(EditEvent)");
      HelpManager.loadTopic("kfw.dialog.addhistoricalbaseline",null);
      fn.exit();
   }

   /**
    * Handles apply button events from the dialog itself
    * 
    * @param evt
    *           Event to examine
    */
   @Override
   public void editApply(final EditEvent evt)
   {
      final Function fn = unit.entry(entryOf.Public, "editApply(EditEvent)");
      // Applies the panel's values without closing; throws NullPointerException if the panel or
      // handler failed to load.
      handler.getData();
      fn.exit();
   }

   /**
    * Handles OK button events from the dialog itself
    * 
    * @param ev
    *           Event to examine
    */
   @Override
   public void editOK(final EditEvent ev)
   {
      final Function fn = unit.entry(entryOf.Public, "editOK(EditEvent)");
      // Data is applied before end() and close(), so values are committed while the panel still
      // exists.
      handler.getData();
      end();
      close();
      fn.exit();
   }

   /**
    * Clean up resources
    */
   @Override
   public void cleanup()
   {
      final Function fn = unit.entry(entryOf.Public, "cleanup()");
      // The superclass cleans up first, then the handler is released and nulled so a repeated
      // cleanup() is harmless.
      super.cleanup();
      if (handler != null)
      {
         handler.cleanup();
      }
      handler = null;
      fn.exit();
   }
}
