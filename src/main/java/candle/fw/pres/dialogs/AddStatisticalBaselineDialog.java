/*
 * Wraps the AddStatisticalBaseline panel in a dialog for a chart adapter: the constructor loads
 * the panel from its serialized resource, hands the adapter to the panel's handler and places the
 * window. OK and Apply both have the handler write the panel's choices back through getData, OK
 * and Cancel end and close the dialog, and cleanup releases the handler after the base class.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.adapters.JCChartAdapter;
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

public class AddStatisticalBaselineDialog extends DialogAdapter
{

  // this dialog wraps the panel
  public AddStatisticalBaselineDialog (Container owner, JCChartAdapter adp, JComponent defaultButton)
  {
    super (owner, true, 15, true);
    Function func = unit.entry(entryOf.Public, "AddStatisticalBaselineDialog(Container,JCChartAdapter,JComponent)");
    // set title and status of this dialog wrapper
    Dimension sSize = dialog.getToolkit().getScreenSize();

    setTitle (bundle.getString("KFWc2234"));
    setStatus (bundle.getString("KFWc2242"));
    setResizable(true);
    dialog.setSize (625, 250);
    
    JPanel dlgPane = getClientPane ();
    
    // add the panel
    CPanel panel = bundle.getPanel("panels/AddStatisticalBaseline.ser", false);
    // The handler gets the adapter only when the panel loads and its class handler is an
    // AddStatisticalBaselinePanelHandler; otherwise handler stays null.
    if (panel != null && dlgPane != null)
    {
      dlgPane.add(panel, BorderLayout.CENTER);
      CPanelHandler hdl = panel.getClassHandler();
      if (hdl instanceof AddStatisticalBaselinePanelHandler)
      {
        handler = (AddStatisticalBaselinePanelHandler)hdl;
        handler.setData (adp);
      }
    }
    // calculate location and set it
    Point defLoc = null;
    if (defaultButton != null)
    {
      // The dialog opens just below the default button, at its screen position shifted down by its
      // height; getLocationOnScreen needs the button to be showing.
      defLoc = new Point (defaultButton.getLocationOnScreen ());
      defLoc.y += defaultButton.getBounds ().height;
    }
    else
    {
      //center: set the location of the dialog at the center of the screen
      defLoc = new Point ((sSize.width - getWindow ().getSize ().width)/2, 
            (sSize.height - getWindow ().getSize ().height)/2);
    }
    // Centering uses the window's current size: a 625 by 250 window on a 1280 by 1024 screen gives
    // (327, 387).
    setSuitableLocation (defLoc, null);
    
    func.exit ();
  }
  
  public void editCancel(EditEvent ee)
  {
    Function func = unit.entry(entryOf.Public, "editCancel(EditEvent)");
    end();
    close();
    func.exit ();
  }
  public void editHelp(EditEvent ee)
  {
    Function func = unit.entry(entryOf.Public, "editHelp(EditEvent)");
    HelpManager.loadTopic("kfw.dialog.addstatisticalbaseline", null);
    func.exit ();
  }
  /**
   * Apply saves through the handler but keeps the dialog open, unlike editOK.
   */
  public void editApply(EditEvent ee)
  {
    Function func = unit.entry(entryOf.Public, "editApply(EditEvent)");
    handler.getData ();
    func.exit ();
  }
  public void editOK(EditEvent ee)
  {
    Function func = unit.entry(entryOf.Public, "editOK(EditEvent)");
    handler.getData ();
    end();
    close();
    func.exit ();
  }
  
  public void cleanup ()
  {
    Function func = unit.entry(entryOf.Public, "cleanup()");
    // The base class is cleaned first, then the handler, which detaches its component listeners.
    super.cleanup ();
    if (handler != null)
      handler.cleanup ();
    handler = null;
    func.exit ();
  }
  
  public static final String IBMCopyright =
     FW_Globals.IBMCopyright;
     
  private static final Bundle bundle = KfwBundle.getBundle();
  // trace related methods and variables
  private static Unit unit = new Unit("AddStatisticalBaselineDialog", "candle.fw.pres.dialogs", "1.5");
  private AddStatisticalBaselinePanelHandler handler = null;
}
