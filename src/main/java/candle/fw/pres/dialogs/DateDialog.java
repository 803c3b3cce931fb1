package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JPanel;

//--------------------------------------------------------------------------------
// Start of DateDialog Class Definition                                     |
//--------------------------------------------------------------------------------
/**
 * DateDialog is a modal dialog which shows the date panel for
 * editing a data pool.
 *
 * @version   1.7
 */
public class DateDialog extends DialogAdapter implements KfwIds
{
  //--------------------------------------------------------------------------------
  // Trace Data Members                                                             |
  //--------------------------------------------------------------------------------
  static Unit unit                                = new Unit(
                                                              "DateDialog" ,
                                                              "candle.fw.pres.dialogs" , "1.7"
                                                            );

 //--------------------------------------------------------------------------------
 // Start of Public Method Definitions                                             |
 //--------------------------------------------------------------------------------
 /**
  * This constructor instantiates an instance of a DateDialog which
  * must then be 'run'.
  *
  * @param       container the container.
  * @param       owner the component the dialog is placed below, or null to centre it.
  * @param       pool the data pool for the panel.
  */
  public DateDialog(
                     Container container                          ,
                     JComponent owner                             ,
                     PBasedPanelDataPool pool
                   )
  {
    super(container, true, 11, false);
    // Instance variable definitions
    candle.kjr.trace.Function fun = unit.entry(
                                              entryOf.Public                              ,
                                              "DateDialog(Container,String,PBasedTable)"
                                              );

    // Get the Resource Bundle
    bundle = KfwBundle.getBundle();

    // Create the panel
    panel = (CPanel)bundle.getPanel("panels/datepanel.ser", false); // NO ACCESSORS

    //add panel pool
    this.pool = pool;

    okPressed = false;

    Dimension screenSize = dialog.getToolkit().getScreenSize();

    //move the dialog offscreen
    dialog.setLocation(-1000, -1000);

    //set up the title
    setTitle(bundle.getString("KFW0128"));
    setResizable(true);
    // The size is fixed here rather than packed, so centring below uses 400x120. For example, a
    // 1024x768 screen gives (312, 324).
    dialog.setSize(400, 120);


    // Layout the Visual Component
    layoutClientPane();

    // Change the this to modal
    dialog.setModal(true);

    // Show the foreground as busy
    UIFeedbackMgr.setForegroundBusy(container, true, true, false);

    //initialize the dialog
    boolean isOK;
    try {
      isOK = updateClientFromModel();
    }
    finally {
      // Reset the busy foreground
      UIFeedbackMgr.setForegroundBusy(container, false, true, false);
    }

    // A failed load ends the dialog, but placement still runs afterwards.
    if (!isOK)
    {
      end();
    }


    Point coord = null;

    // The owner must be showing, because getLocationOnScreen needs a component that is on screen.
    // The dialog is then placed directly below the owner: an owner at (50, 80) that is 20 high
    // gives (50, 100).
    if (owner != null &&  owner.isShowing())
    {
      int itemHeight = owner.getBounds().height;
      coord          = new Point(owner.getLocationOnScreen());
      coord.y       += itemHeight;
    }
    else // centre the window
    {
     coord = new Point(
                       (screenSize.width - getWindow().getSize().width) / 2,
                       (screenSize.height - getWindow().getSize().height) / 2
                      );
    }
    setSuitableLocation(coord, null);
    fun.exit();
  }


  //--------------------------------------------------------------------------------
  // Start of Protected Method Definitions                                          |
  //--------------------------------------------------------------------------------

  /**
   * Layout the visual component for the dialog.
   */
  private void layoutClientPane()
  {

    candle.kjr.trace.Function fun = unit.entry(
                                              entryOf.Public                        ,
                                              "layoutClientPane"
                                              );

    if (panel != null)
    {
      getClientPane().add(panel, BorderLayout.CENTER);
    }

    fun.exit();
  }

 /**
  * Implements the handler for the OK buttion
  * @param  e  EditEvent.
  */
  public void editOK(EditEvent e)
  {
    candle.kjr.trace.Function fun = unit.entry(
                                              entryOf.Public                        ,
                                              "editOK(EditEvent)"
                                              );

    // Instruct the panel to get its own data and set itself into the pool
    okPressed = true;
    // An IllegalStateException from the panel means the input was rejected. The dialog then beeps,
    // stays open and reports okPressed as false. Any other exception is only traced, and the
    // dialog still closes with okPressed true.
    try
    {
      updateModelFromClient();
    }
    catch (IllegalStateException e1)
    {
       okPressed = false;
       Toolkit.getDefaultToolkit().beep();
       fun.exit();
       return;
    }
    catch (Exception e1)
    {
      if (fun.isTracing(classOf.Error))
        fun.print("Exception updateing data pool: " + e);
    }

    end();

    fun.exit();
  }

 /**
  * Implements the handler for the Cancel button
  * @param  e  EditEvent.
  */
  public void editCancel(EditEvent e)
  {
    candle.kjr.trace.Function fun = unit.entry(
                                              entryOf.Public                        ,
                                              "editCancel(EditEvent)"
                                              );

    end();

    fun.exit();
  }

 /**
  * Implements the handler for the Help button
  * @param  e  EditEvent.
  */
  public void editHelp(EditEvent e)
  {
    candle.kjr.trace.Function fun = unit.entry(
                                              entryOf.Public                        ,
                                              "editHelp(EditEvent)"
                                              );

    //launch the users Help
    HelpManager.loadTopic("kfw.dialog.seltimecomparison", null);

    fun.exit();
  }

 /**
  * Implements the logic to know whether the dialog was OK or Cancelled
  *
  * @return true if OK was pressed.
  */
  public boolean okPressed()
  {
    candle.kjr.trace.Function fun = unit.entry(
                                              entryOf.Public                        ,
                                              "okPressed"
                                              );

    // This is true only when OK is pressed without the panel rejecting the input.
    return fun.exitFunction(okPressed);
  }


 /**
  * Implements the method from the superclass to update the UI components
  * when the dialog is displayed.
  * @return               boolean
  */
  public boolean updateClientFromModel()
  {
    candle.kjr.trace.Function fun = unit.entry(
                                              entryOf.Public                        ,
                                              "updateClientFromModel"
                                              );
    // Instruct the panel to set its own data from the current pool contents
    //
    panel.setData(pool);
    return fun.exitFunction(true);
  }

 /**
  * Implements the method from the superclass to update the databuffer
  * from the UI when the dialog is OK'd for Save.
  */
  public void updateModelFromClient()
  {
    candle.kjr.trace.Function fun = unit.entry(
                                              entryOf.Public                        ,
                                              "updateModelFromClient"
                                              );
    // Instruct the panel to get its own data and set itself into the pool
    panel.getData();

    fun.exit();
  }

  //--------------------------------------------------------------------------------
  // Start of Cleanup Method Definitions                                            |
  //--------------------------------------------------------------------------------
 /**
  * Cleanup any resources associated with this dialog.
  */
  public void cleanup()
  {
    candle.kjr.trace.Function fun = unit.entry(
                                              entryOf.Public                        ,
                                              "cleanup()"
                                              );

    super.cleanup();

    // Cleanup the panel
    if (panel != null)
    {
      panel.cleanup();
      panel  = null;
    }
    //cleanup the base pane
    if (basePane != null)
    {
      basePane.removeAll();
      basePane=null;
    }

    // hide the DateDialog
    setVisible(false);

    close();

    // Cleanup interface variables
    pool       = null;
    result     = null;
    bundle     = null;
    frame      = null;

    fun.exit();
  }


  //--------------------------------------------------------------------------------
  // Start of Private Data Members                                                  |
  //--------------------------------------------------------------------------------
  // Panel Instantions                                                              |
  //--------------------------------------------------------------------------------
  private Bundle bundle                           = null;
  private JPanel basePane                         = null;
  private CPanel panel                            = null;
  private PBased result                           = null;
  private boolean okPressed;

  //--------------------------------------------------------------------------------
  // Pool for data                                                                  |
  //--------------------------------------------------------------------------------
  private PBasedPanelDataPool pool                = null;

  //--------------------------------------------------------------------------------
  // Frame for "this"                                                               |
  //--------------------------------------------------------------------------------
  private Container frame;
}
