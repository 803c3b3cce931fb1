package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

//--------------------------------------------------------------------------------
// Start of CreateUserDialog Class Definition                                     |
//--------------------------------------------------------------------------------
/**
 * CreateUserDialog is a modal dialog for creating a new user or user group.
 *
 * @version   1.7
 */
public class CreateUserDialog extends DialogAdapter implements KfwIds
{
  //--------------------------------------------------------------------------------
  // Trace Data Members                                                             |
  //--------------------------------------------------------------------------------
  static Unit unit                                = new Unit(
                                                              "CreateUserDialog" ,
                                                              "candle.fw.pres.dialogs" , "1.7"
                                                            );

 //--------------------------------------------------------------------------------
 // Start of Public Method Definitions                                             |
 //--------------------------------------------------------------------------------

 /**
  * This constructor instantiates an instance of a CreateUserDialog for
  * creating either a user or a user group.
  *
  * @param       container the container.
  * @param       owner the component the dialog is positioned relative to, or null to centre it.
  * @param       title the dialog title.
  * @param       pool the data pool for the panel.
  * @param       isUser true for a user, false for a group.
  */
  public CreateUserDialog(
                           Container container                          ,
                           Component owner                              ,
                           String title                                 ,
                           PBasedPanelDataPool pool                     ,
                           boolean isUser
                         )
  {
    // The base dialog is modal, and setModal below repeats that setting on the window.
    super(container, true, 11, false);
    // Instance variable definitions
    candle.kjr.trace.Function fun = unit.entry(
                                              entryOf.Public                              ,
                                              "CreateUserDialog(Container,String,PBasedTable)"
                                              );

    // Get the Resource Bundle
    bundle = KfwBundle.getBundle();
    // Error text shown by this dialog comes from this message bundle, while titles come from the
    // framework bundle.
    msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

    // Create the panel
    panel = (CPanel)bundle.getPanel("panels/createuserpanel.ser", false); // NO ACCESSORS

    //add panel pool
    this.pool = pool;

    okPressed = false;
    // The flag is kept so that the help button can pick the user or group topic.
    this.isUser = isUser;  // if this is a user or a group

    // The screen size is read before layout and is only used to centre the dialog when there is no
    // owner.
    Dimension screenSize = dialog.getToolkit().getScreenSize();

    //set up the title
    setTitle(title);
    setResizable(false);
    // Layout the Visual Component
    layoutClientPane();

    // setIsUser relabels the panel for a group, so it runs after the panel has been added to the
    // client pane and before the pack, so the packed size reflects any hidden controls.
    if (panel != null)
    {
      CreateUserPanelHandler ph = (CreateUserPanelHandler) panel.getClassHandler();
      ph.setIsUser(isUser);
    }

    // Change the this to modal
    dialog.setModal(true);

    //initialize the dialog
    if (!updateClientFromModel())
    {
      end();
    }

    // pack the window
    getWindow().pack();

    Point coord;

    // When an owner is given, the dialog is offset from its top-left corner by a tenth of its
    // size. For example, an owner at (100, 200) that is 200 wide and 50 high gives (100 + 20, 200
    // + 5) = (120, 205).
    if (owner != null)
    {
      Rectangle bounds = owner.getBounds();
      int itemHeight   = bounds.height;
      int itemWidth    = bounds.width;

      coord       = new Point(owner.getLocationOnScreen());
      coord.y    += itemHeight / 10;
      coord.x    += itemWidth / 10;
    }
    else // centre the window
    {
        // Centring uses the packed window size, so it must follow pack(). For example, a 1024x768
        // screen and a 400x120 window give (312, 324).
        coord = new Point(
                         (screenSize.width - getWindow().getSize().width) / 2,
                         (screenSize.height - getWindow().getSize().height) / 2
                         );

    }

    // Both branches pass their point through setSuitableLocation instead of placing the window
    // directly.
    setSuitableLocation(coord, null);


    // The handler is looked up again here and told which dialog owns it, because the browse button
    // needs that dialog as the parent container for the selection dialog it opens.
    CreateUserPanelHandler ph = (CreateUserPanelHandler) panel.getClassHandler();

    if (ph != null)
    {
      ph.setDialog(this);
    }


    fun.exit();
  }

  //--------------------------------------------------------------------------------
  // Start of Protected Method Definitions                                          |
  //--------------------------------------------------------------------------------

 /**
  * This gives us our initial focus
  *
  * @return null; the focus is set on the userID field directly.
  */
  protected Component getInitialFocusComponent()
  {
    // Don't really need to supply a component so we'll return null
    setInitialFocus(CreateUserPanelHandler.USERID_FIELD /* userID field */);
    return null;
  }

  /**
   * This sets the initial focus.
   *
   * @param i The intial focus point
   *
   */
   private void setInitialFocus(int i)
   {
     // The handler may be absent, and in that case no focus is set.
     CreateUserPanelHandler ph = (CreateUserPanelHandler) panel.getClassHandler();

     if (ph != null)
      ph.setFocus(i);
   }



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

     CreateUserPanelHandler ph = (CreateUserPanelHandler) panel.getClassHandler();


     // OK only closes the dialog when the distinguished name is empty or matches a directory
     // entry. Otherwise an error box is shown and the dialog stays open with okPressed still
     // false.
     if (ph.isValidDName())
     {
        // okPressed is set before the panel writes back to the pool, so callers read true only
        // after a successful OK.
        okPressed = true;
        updateModelFromClient();
        end();
     }
     else
     {

        // The message box is parented on the root of this dialog's component so that it appears
        // over the dialog.
        JOptionPane.showMessageDialog(SwingUtilities.getRoot(
                                     (Component)getComponent()),
                                     msgBundle.getString("INVALID_DN"),
                                     bundle.getString("KFWc1028g"),
                                     JOptionPane.ERROR_MESSAGE);

        // leave the dialog open. Warn them where the problem is
        //
     }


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

   // Users and groups have separate help topics, chosen by the flag given at construction.
   if (isUser)
      HelpManager.loadTopic("kfw.dialog.createuser", null);
   else
      HelpManager.loadTopic("kfw.dialog.createusergroup", null);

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

    // This is false after Cancel, after an invalid OK, or when the dialog is closed any other way.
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
    // Instruct the panel to set its own data from the current
    // pool contents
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

    // The superclass cleanup runs first, then the panel and pane are released, and then the window
    // is closed. References are cleared last so that close() can still reach them.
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
  private ResourceBundle msgBundle                = null;
  private JPanel basePane                         = null;
  private CPanel panel                            = null;
  private PBased result                           = null;
  private boolean okPressed;
  private boolean isUser                          = true;

  //--------------------------------------------------------------------------------
  // Pool for data                                                                  |
  //--------------------------------------------------------------------------------
  private PBasedPanelDataPool pool                = null;

  //--------------------------------------------------------------------------------
  // Frame for "this"                                                               |
  //--------------------------------------------------------------------------------
  private Container frame;
}
