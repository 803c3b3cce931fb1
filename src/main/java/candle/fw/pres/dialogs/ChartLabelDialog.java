/*
 * Edits chart label settings held in a MutablePBased inside a deserialized ChartLabelPanel. The
 * constructor gives the panel handler the state and the selected item, then has it fill its
 * widgets from that state. editApply copies widget values back into the same state object, and OK
 * does an apply and then closes. When the panel cannot be loaded, the dialog stays without a body
 * and no exception is raised.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;

public class ChartLabelDialog extends DialogAdapter
{
   private static Unit unit = null;

   static
   {
      unit = new Unit("ChartLabelDialog", "candle.fw.pres.dialogs", "1.3");
   }

  /** resource bundle (in case we need to locate i18n messages) */
   protected static Bundle bundle = KfwBundle.getBundle();

   /** the panel to use for the dialog body */
   protected CPanel cPanel;

   /** the pool object used to get the data for <code>cPanel</code> */
   protected PBasedPanelDataPool thePool;

   /** the pseudo-collection containing the properties for <code>cPanel</code> */
   protected MutablePBased state;

   public ChartLabelDialog(Container container, MutablePBased data, String copyItem)
      {
      super(container, true, 3, true);

      final Function function = unit.entry(entryOf.Public, "ChartLabelDialog(Container,MutablePBased,String)");

      // set the title and status line
      setTitle(bundle.getString("KFWcp0405"));
      setStatus(bundle.getString("KFWcp0404"));

      // Kept so the dialog holds the same object the handler edits.
      state = data;

      cPanel = bundle.getPanel("panels/ChartLabelPanel.ser", false);
      if (cPanel != null)
         {
         CPanelHandler handler = cPanel.getClassHandler();
         // The instanceof test covers both a null handler and one of another type; setState must
         // come before updateComponentFromState so the widgets show the given data.
         if (handler instanceof ChartLabelPanelHandler)
            {
            ((ChartLabelPanelHandler)handler).setState(data);
            ((ChartLabelPanelHandler)handler).setSelectedItem(copyItem);
            ((ChartLabelPanelHandler)handler).updateComponentFromState();
            handler.setData(thePool);
            }

         // Put the panel in the dialog
         getClientPane().add(cPanel, BorderLayout.CENTER);
         // The size is set directly rather than packed, and the window is centered using its
         // current size.
         dialog.setSize(370 ,420);
         setResizable(true);
         Toolkit toolkit = dialog.getToolkit();
         Dimension screenSize = toolkit.getScreenSize();
         dialog.setLocation((screenSize.width - getWindow().getSize().width) / 2,(screenSize.height - getWindow().getSize().height) / 2);
         }
      function.exit();
      }

   public void editOK(EditEvent edEvent)
   {
      final Function function = unit.entry(entryOf.Public, "editOK(EditEvent)");

      // Apply comes first so the widget values are saved before end() and close() tear the dialog
      // down.
      editApply(edEvent);
      editCancel(edEvent);
      
      function.exit();
   }

   public void editApply(EditEvent edEvent)
   {
      final Function function = unit.entry(entryOf.Public, "editApply(EditEvent)");

      CPanelHandler handler = cPanel.getClassHandler();
      // Copies the widget values into the MutablePBased given to the constructor, so the caller
      // sees changes through its own reference.
      if (handler != null)
         ((ChartLabelPanelHandler)handler).updateStateFromComponent();

      function.exit();
   }

   public void editCancel(EditEvent edEvent)
   {
      final Function function = unit.entry(entryOf.Public, "editCancel(EditEvent)");
      
      end();
      close();

      function.exit();
   }

   public void cleanup()
   {
      super.cleanup();

      // The panel is cleaned before its reference is dropped; state and thePool are cleared so the
      // dialog keeps no reference to them.
      if (cPanel != null)
         cPanel.cleanup();
      cPanel = null;

      thePool = null;
      state = null;
   }
}
