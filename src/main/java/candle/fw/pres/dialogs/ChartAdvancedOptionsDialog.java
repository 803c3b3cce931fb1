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

import com.klg.jclass.chart.JCAxis;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ResourceBundle;

/**
 * Shared base for the threshold and marker option dialogs; the type argument picks the panel,
 * title and status text.
 */
public abstract class ChartAdvancedOptionsDialog extends DialogAdapter
{
   private static Unit unit = null;

   static
   {
      unit = new Unit("ChartAdvancedOptionsDialog", "candle.fw.pres.dialogs", "1.4");
   }

   /** resource bundle (in case we need to locate i18n messages) */
   protected static Bundle bundle = KfwBundle.getBundle();
   protected static ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

   /**
    * Any type other than MARKER is treated as THRESHOLD.
    */
   final static int THRESHOLD = 1;
   final static int MARKER = 2;

   /** the panel to use for the dialog body */
   protected CPanel cPanel;

   /** the pool object used to get the data for <code>cPanel</code> */
   protected PBasedPanelDataPool thePool;

   /** the pseudo-collection containing the properties for <code>cPanel</code> */
   protected MutablePBased state;

   protected String panelID;
   protected String title;
   protected String statusMsg;

   protected ChartAdvancedOptionsDialog(  Container container,
                                 MutablePBased data,
                                 int type,
                                 String copyItem,
                                 JCAxis copyAxis)
      {
      // The trace name lists the last parameter as String although it is a JCAxis.
      super(container, true, 3, true);

      final Function function = unit.entry(entryOf.Public, "ChartAdvancedOptionsDialog(Container,MutablePBased,int,String,String)");

      // save off arguments
      state = data;

      // set the panel type and appropriate strings depending upon the type of panel
      // specified
      panelID = ((type == MARKER) ? "panels/ChartMarkerOptionsPanel.ser"
                                               : "panels/ChartThresholdOptionsPanel.ser");
      title = ((type == MARKER) ? bundle.getString("KFWcp0331")
                                             : bundle.getString("KFWcp0330"));
      statusMsg = ((type == MARKER) ? bundle.getString("KFWcp0333")
                                                 : bundle.getString("KFWcp0332"));

      // set the title and status line
      if (title != null)
         setTitle(title);
      if (statusMsg != null)
         setStatus(statusMsg);

      //
      // Initialize the JCClientPanel
      //

      setResizable(true);
      cPanel = KfwBundle.getBundle().getPanel(panelID, false);
      if (cPanel != null)
         {
         CPanelHandler handler = cPanel.getClassHandler();
         // The handler is cast without a type check, so the panel must supply a
         // ChartAdvancedOptionsPanelHandler.
         if (handler != null)
            {
            ((ChartAdvancedOptionsPanelHandler)handler).setState(data);
            ((ChartAdvancedOptionsPanelHandler)handler).setSelectedItem(copyItem);
            ((ChartAdvancedOptionsPanelHandler)handler).setSelectedAxis(copyAxis);
            ((ChartAdvancedOptionsPanelHandler)handler).updateComponentFromState();
            // thePool is never assigned in this class, so this passes null unless a subclass sets
            // it before the call.
            handler.setData(thePool);
            }
         }

      //
      // Put the panel in the dialog
      //

      if (cPanel != null)
         getClientPane().add(cPanel, BorderLayout.CENTER);

      Toolkit toolkit = dialog.getToolkit();
      Dimension screenSize = toolkit.getScreenSize();
      // The size is set before centring so the position uses 700 by 380, but a subclass then
      // resizes without centring again.
      dialog.setSize(700,380);
      dialog.setLocation((screenSize.width - getWindow().getSize().width) / 2,
                            (screenSize.height - getWindow().getSize().height) / 2);

      function.exit();
      }

   // ---
   // DialogAdapter required methods
   // ---

   /**
    * This is called by the base class when the OK button is pressed
    */
   public void editOK(EditEvent edEvent)
   {
      final Function function = unit.entry(entryOf.Public, "editOK(EditEvent)");
      
      // Apply runs before Cancel so the state is updated before the dialog closes.
      editApply(edEvent);
      editCancel(edEvent);

      function.exit();
   }

   /**
    * This is called by the base class when the Apply button is pressed
    *
    * This method is called to retrieve data for the application
    */
   public void editApply(EditEvent edEvent)
   {
      final Function function = unit.entry(entryOf.Public, "editApply(EditEvent)");

      // cPanel may be null if loading failed in the constructor, which makes Apply throw here.
      CPanelHandler handler = cPanel.getClassHandler();
      if (handler != null)
         ((ChartAdvancedOptionsPanelHandler)handler).updateStateFromComponent();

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

      if (cPanel != null)
         cPanel.cleanup();
      cPanel = null;

      thePool = null;
      state = null;

      panelID = null;
      title = null;
      statusMsg = null;
   }

   public static class ChartThresholdAdvancedOptionsDialog extends ChartAdvancedOptionsDialog
   {
      public ChartThresholdAdvancedOptionsDialog(Container parent ,MutablePBased parms,String item)
         {
         super(parent, parms, THRESHOLD,item,null);
         // Resizing after super() leaves the dialog centred for 700 by 380 rather than 600 by 380.
         dialog.setSize(600,380);
         }
   }

   public static class ChartMarkerAdvancedOptionsDialog extends ChartAdvancedOptionsDialog
   {
      public ChartMarkerAdvancedOptionsDialog(Container parent,MutablePBased parms,String item,JCAxis axis)
         {
         super(parent, parms, MARKER, item,axis);
         // Larger than the base size, so the window sits lower and to the right of true centre.
         dialog.setSize(620,520);
         }
   }
}
