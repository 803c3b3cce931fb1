package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JPanel;

/**
 * This dialog gets the user's selection for a new time range.
 *
 */
public class NewTimeRangeDialog extends DialogAdapter implements KfwIds
{
  /** Used to tag the source code file with its Intellectual Property */
  public static final String IBMCopyright = FW_Globals.IBMCopyright;
  /** Used in traces identify the source of the message */
  public static final String CLASSNAME = NewTimeRangeDialog.class.getName();
  // Retrieve the property manager for this class
  static final Bundle bundle = KfwBundle.getBundle();
  /** Unit used to control tracing levels */
  static Unit unit = null;

  private CPanelBaseHandler panelHandler = null;
  private CPanel panel = null;
  private PBasedPanelDataPool thePool = null;
  private boolean okPressed = false;

  // Static initializations for tracing
  static
  {
    unit = new Unit(CLASSNAME, "candle.fw.pres.dialogs", "1.3");
  }

  /**
   * Constructor
   *
   * @param owner The container which owns this dialog
   * @param loc point at which to locate the dialog
   * @param selectedTime the selected time
   *
   */
  public NewTimeRangeDialog(Container owner,Point loc,String selectedTime)
  {
    // Modal dialog; the remaining constructor flags are passed through as given and their meaning
    // lies in DialogAdapter.
    super(owner,true,0x03,false);
Function f = unit.entry(entryOf.Public,"NewTimeRangeDialog(Container,Adapter,String)");

    setTitle(bundle.getString("ACT_ADJ_RANGE"));
    setResizable(false);

    /*
     * Create the Pool that may contain data for populating
     * the panel on the Client Pane.
     */
    thePool = new PBasedPanelDataPool();
    // The selected time goes in as an initial value so that the panel handler's setData can read
    // it under the key "selected_time" and derive the range from it.
    thePool.setInitialValue("selected_time",selectedTime);
    // The panel has to be loaded before updateClientFromModel, which calls panel.setData without a
    // null check; if the serialized panel cannot be loaded, that call fails.
    layoutClientPane();
    updateClientFromModel();
    // Position the dialog, centered on the screen if no location is given
    getWindow().pack();
    if (loc == null)
    {
      Toolkit tk = dialog.getToolkit();
      Dimension sz = tk.getScreenSize();
      Dimension d = getWindow().getSize();
      // Centering arithmetic, for example a 1280x1024 screen and a 400x200 dialog give the point
      // (440, 412).
      loc = new Point((sz.width - d.width) / 2,(sz.height - d.height) / 2);
    }
    dialog.setLocation(loc);

f.exit();
  }

  /**
   * Adds the panel to the west side of the client pane.
   */
  private void layoutClientPane()
  {
Function f = unit.entry(entryOf.Public,"layoutClientPane()");

    JPanel pane = getClientPane();
    // Retrieve the panel for this object
    panel = bundle.getPanel("panels/NewTimeRangePanel.ser",false);
    // The panel is added only when both it and the client pane exist; other methods still use the
    // panel field without checking it.
    if (panel != null && pane != null)
      pane.add(panel,BorderLayout.WEST);

f.exit();
  }

  /**
   * Checks to see if the OK button has been pressed.
   *
   * @return true if the OK button was pressed, false if the cancel button
   *         was pressed.
   */
  public boolean okPressed()
  {
    return okPressed;
  }

  // =================================================================
  //                     DialogListener INTERFACE
  // =================================================================

  /**
   * Called by the dialog (detailWin) when it closes.
   *
   * @param event Event object containing information about the closing.
   */
  public void editClose(EditEvent event)
  {
Function f = unit.entry(entryOf.Public,"editClose(EditEvent)");

    end();

f.exit();
  }

  /**
   * Called by the dialog when the user clicks the OK button.
   * Save the changes made by the user.
   *
   * @param event Event object containing information about the closing.
   */
  public void editOK(EditEvent event)
  {
Function f = unit.entry(entryOf.Public,"editOK(EditEvent)");

    // getData must run before okPressed is set, so that new_start and new_end are in the pool when
    // a caller sees okPressed() return true.
    panel.getData();
    okPressed = true;
    // OK closes through the same path as Cancel; the only difference is the saved data and the
    // flag.
    editClose(event);

f.exit();
  }

  /**
   * Called by the dialog when the user clicks the Cancel button.
   *
   * @param event Event object containing information about the closing.
   */
  public void editCancel(EditEvent event)
  {
Function f = unit.entry(entryOf.Public,"editCancel(EditEvent)");

    editClose(event);

f.exit();
  }

  /**
   * Pushes all of the data in the client data model into the controls.
   *
   * @return TRUE if successful, FALSE otherwise.
   */
  public boolean updateClientFromModel()
  {
Function f = unit.entry(entryOf.Public,"updateClientFromModel");

    // Set the data in the panel
    panel.setData(thePool);

    return f.exitFunction(true);
  }

  // ================================================================
  //                     LOCAL METHODS
  // ================================================================
  /**
   * Get the new start time specified by the user
   *
   * @return the new start time
   */
  public String getStartTime()
  {
    // This returns a value only after OK, because the handler's getData writes "new_start"; before
    // that it returns whatever the pool holds for the key, possibly null.
    return (String)(thePool.getCurrentValue("new_start"));
  }

  /**
   * Get the new end time specified by the user
   *
   * @return the new end time
   */
  public String getEndTime()
  {
    return (String)(thePool.getCurrentValue("new_end"));
  }

  // =================================================================
  //                     FW_OBJECT METHODS
  // =================================================================
  /**
   * This method is called to release all data models and
   * controls in preparation for exiting the application.  It should
   * release all allocated storage and any remaining artifacts
   * owned by the dialog.
   */
  public void cleanup()
  {
Function f = unit.entry(entryOf.Public,"cleanup()");

    // The dialog is hidden and closed before the panel is released, so no listener fires on a
    // panel that has already been cleaned up.
    setVisible(false);
    close();
    if (panel != null)
    {
      panel.cleanup();
      panel = null;
    }
    panelHandler = null;

    super.cleanup();

f.exit();
  }
}
