package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.UserManager;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.FixedLengthTextField;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

//--------------------------------------------------------------------------------
// Start of CreateUserPanelHandler Class Definition                                     |
//--------------------------------------------------------------------------------
/**
 * The CreateUserPanelHandler manages the panel of the create user / create
 * group dialog.
 *
 * @version   1.17
 *
 * @see       CreateUserDialog
 */
public class CreateUserPanelHandler extends    CPanelBaseHandler
                                        implements KfwIds,
                                                   ActionListener
{
  //--------------------------------------------------------------------------------
  // Legal Data Members                                                             |
  //--------------------------------------------------------------------------------
  private static final String IBMCopyright          = FW_Globals.IBMCopyright;

  //--------------------------------------------------------------------------------
  // Trace Data Members                                                             |
  //--------------------------------------------------------------------------------
  private static Unit unit                          = new Unit(
                                                              "CreateUserPanelHandler" ,
                                                              "candle.fw.pres.dialogs" , "1.17"
                                                              );
  //
  // Field id constants
  //
  public static final int USERID_FIELD   = 0;
  public static final int USERNAME_FIELD = 1;
  public static final int USERUID_FIELD  = 2;
  public static final int USERDESCRIPTION_FIELD  = 3;

 //--------------------------------------------------------------------------------
 // Start of Public Method Definitions                                             |
 //--------------------------------------------------------------------------------

  /**
  * This constructor instantiates an instance of a formview panel which manages an
  * instance of the create user dialog.
  */
  public CreateUserPanelHandler()
  {
     // Definition local
     candle.kjr.trace.Function fun = unit.entry(
                                              entryOf.Public                        ,
                                              "CreateUserPanelHandler"
                                              );

    bundle = KfwBundle.getBundle();
    fun.exit();
  }


 /**
  * This method is automatically called by the CPanel once it has
  * been created with its gui elements.
  *
  * @see       CPanel#getComponent
  */
  public void afterPanelBuilt()
  {
     candle.kjr.trace.Function fun = unit.entry(
                                              entryOf.Public                        ,
                                              "afterPanelBuilt"
                                              );

    // call the super class handler
    super.afterPanelBuilt();

    cPanel = (CPanel)tPanel();

    //
    //basePane needed to adapt border type for panel
    //
    basePane = (JPanel) cPanel.getComponent("CREATE_USER_PANE");

   //define the components of the table
    userID = (FixedLengthTextField)cPanel.getComponent("CREATE_USER_ID");
    // The user ID is limited to 10 Latin-1 characters. Groups raise this limit to 31 in setIsUser.
    userID.setMaxLength(10);
    userID.setLatin1Only(true);
    // add another listener to filter out "*" at position 0
    IDKeyListener userIDKeyListener = new IDKeyListener();
    userID.addKeyListener(userIDKeyListener);

    userName        = (FixedLengthTextField)cPanel.getComponent("CREATE_USER_NAME");
    userName.setMaxLength(32);

    userUniqueId    = (JComboBox)cPanel.getComponent("CREATE_USER_UNIQUE_ID");
    userUniqueId.setEditable(true);
    // add a listener to filter key strokes
    Component c = userUniqueId.getEditor().getEditorComponent();
    if (c instanceof JTextField)
    {
        DNameKeyListener userDNameKeyListener = new DNameKeyListener();
        ((JTextField) c).addKeyListener(userDNameKeyListener);
    }


    userDescription = (FixedLengthTextField)cPanel.getComponent("CREATE_USER_DESCRIPTION");
    userDescription.setMaxLength(64);
    userDescription.setAutoscrolls(true);

    // store the labels
    labelId   = (JLabel)cPanel.getComponent("USERID_LABEL");
    labelName = (JLabel)cPanel.getComponent("USERNAME_LABEL");
    labelUId  = (JLabel)cPanel.getComponent("USERUID_LABEL");
    labelDesc = (JLabel)cPanel.getComponent("USERDESC_LABEL");

    //set the browse Action
    browseButton = (JButton)cPanel.getComponent("BROWSE_BUTTON");
    browseButton.addActionListener(this);

    fun.exit();
  }


  /**
  * Handles the browse button: opens the distinguished name selection dialog
  * and fills the combo box with its results.
  */
  public void actionPerformed(ActionEvent e)
  {
    // Definition local
    candle.kjr.trace.Function fun = unit.entry(
                                                entryOf.Public                        ,
                                                "actionPerformed (ActionEvent)"
                                              );

    // Only the browse button is registered with this listener. The JButton check keeps other
    // sources from opening the search.
    if (((Component) e.getSource()) instanceof JButton)
    {
        // seed the search with the DN from the current selection
        String comboDNSel = (String) userUniqueId.getSelectedItem();
        String seedSearchString = new String("");

        // A blank or whitespace-only selection searches with an empty seed. Otherwise the current
        // combo text seeds the search, together with the typed user ID.
        if (comboDNSel!= null && comboDNSel.trim().length() > 0)
        { seedSearchString = comboDNSel; }

        UserDistinguishedNameSelectionDialog dialog =
            new UserDistinguishedNameSelectionDialog(
                        (Container) theDialog.getComponent(),
                        bundle.getString("KFWc1028f"),
                        thePool,
                        seedSearchString,
                        userID.getText());
        dialog.run();

        // Populate the new selection
        Array dNameResults = dialog.getSearchResults();
        populateComboBox(dNameResults);
        String newDN = dialog.getSelectedDName();

        // select the chosen DN
        if (newDN != null)
           userUniqueId.setSelectedItem(newDN);
    }

    fun.exit();
  }

  /**
   * Results are inserted one by one at index 0, so the combo box shows them in reverse order. For
   * example, [a, b, c] becomes c, b, a with c selected. A null or empty result leaves the existing
   * items and selection unchanged.
   */
  private void populateComboBox(Array dNameResults)
  {
    // Definition local
     candle.kjr.trace.Function fun = unit.entry(
                                              entryOf.Public                        ,
                                              "actionPerformed (ActionEvent)"
                                              );
      if (dNameResults != null)
      {
          if (dNameResults.size() > 0)
          {
             // Clear it out - then populate
             userUniqueId.removeAllItems();

             Enumeration e = dNameResults.elements();
             while(e.hasMoreElements())
             {
               Object o = e.nextElement();
               userUniqueId.insertItemAt(o, 0);
             }
             // Select the first item
             userUniqueId.setSelectedIndex(0);
          }
      }
      fun.exit();
  }
 /**
  * This implements the handler method for setting the data pool associated with
  * this panel.
  *
  * @param  o  The pool whose elements' components are to be manipulated.
  */
  public void setData(Object o)
  {
     candle.kjr.trace.Function fun = unit.entry(
                                                entryOf.Public                        ,
                                                "setData(Object)"
                                              );
    // Pools of any other type are not stored and are not passed to the superclass, but the combo
    // box step below still runs.
    if (o instanceof PBasedPanelDataPool)
    {
       this.thePool = (PBasedPanelDataPool) o;
       super.setData(o);
    }

    //now make the actual item added part of the items
    String cboxString = (String)userUniqueId.getSelectedItem();
    if (cboxString != null && cboxString.trim().length() != 0)
    {
       userUniqueId.insertItemAt(cboxString, 0);
       userUniqueId.setSelectedIndex(0);
    }
    fun.exit();
  }

  /**
   * validates the dname
   */
  public boolean isValidDName()
  {
    candle.kjr.trace.Function fun = unit.entry(
                                              entryOf.Public                        ,
                                              "isValidDName"
                                              );
     boolean isValid = false;
     // No Dialog -- just check the value
     //
     String cboxString = (String)userUniqueId.getSelectedItem();

     // An empty distinguished name counts as valid, so a user can be created without one.
     if (cboxString == null || cboxString.trim().length() == 0)
     {
        isValid = true;
     }
     else
     {
        // query validation for a match
        Array dnameArray =
           UserManager.getDNameList(cboxString, userID.getText());

        if (dnameArray.size() > 0)
        {
           Enumeration e = dnameArray.elements();

           while(e.hasMoreElements())
           {
             String o = (String)(e.nextElement());
             if (o.equalsIgnoreCase(cboxString))
                isValid = true;
           }
        }
     }
     return fun.exitFunction(isValid);
  }


 /**
  * Sets the focus to the given field of this panel.
  *
  * @param  i  The field to receive the focus.
  */
  public void setFocus(int i)
  {
    JComponent c = null;

    // Field ids outside the four constants fall through to default, and no focus is requested.
    switch (i)
    {
     case USERID_FIELD:
        c = userID;
        break;
     case USERNAME_FIELD:
        c = userName;
        break;
     case USERUID_FIELD:
        c = userUniqueId;
        break;
      case USERDESCRIPTION_FIELD:
        c = userDescription;
        break;
      default:
     }


    if (c != null)
     c.requestFocus();



  }

 /**
  * This implements the handler method for getting the data pool associated with
  * this panel.
  */
  public void getData()
  {
     candle.kjr.trace.Function fun = unit.entry(
                                              entryOf.Public                        ,
                                              "getData"
                                              );

    // Call the super class handler
    super.getData();


    fun.exit();
  }


 /**
  * Cleanup all components which this class is holding references to.
  */
  public void cleanup()
  {
      candle.kjr.trace.Function fun = unit.entry(
                                              entryOf.Public                        ,
                                              "cleanup()"
                                              );

    // The superclass is cleaned up first. The component references are nulled after the panel is
    // cleaned up so that the panel's own cleanup can still use them.
    super.cleanup();
    //cleanup the base pane
    if (basePane != null)
    {
        basePane.removeAll();
        basePane=null;
    }

    // Attempt to clean up resources
    if (cPanel != null)
    {
      cPanel.cleanup();
      cPanel = null;
    }

    // Reset other attributes
    bundle               = null;
    thePool              = null;
    userID               = null;
    userName             = null;
    userUniqueId         = null;
    userDescription      = null;
    browseButton         = null;
    theDialog            = null;

    fun.exit();
  }

  /**
  * set the dialog ref -- this is to manage browse usr logic.
  */
  protected void setDialog(CreateUserDialog parentDialog)
  {
    this.theDialog = parentDialog;
  }

  /**
  * set the level -- this is to set it as a user or group
  */
  public void setIsUser(boolean setting)
  {
    // Only the group case changes anything. It relabels the fields, widens the ID limit from 10 to
    // 31 characters and hides the distinguished name controls. This needs afterPanelBuilt to have
    // run, because it uses the labels, pane and fields stored there.
    if (setting == false)
    {
       basePane.setBorder(BorderFactory.createTitledBorder(
                                   BorderFactory.createEtchedBorder(),
                                   bundle.getString("CREATE_NEW_GROUP_INFO"),
                                   TitledBorder.LEFT,
                                   TitledBorder.DEFAULT_POSITION, //top left
                                   new Font("dialog", Font.PLAIN, 12),
                                   new Color(153,
                                             0,
                                             0))
                                   );

       labelId.setText(bundle.getString("GROUP_ID"));
       labelId.setToolTipText(bundle.getString("GROUP_ID"));
       labelName.setText(bundle.getString("GROUP_NAME"));
       labelName.setToolTipText(bundle.getString("GROUP_NAME"));
       labelDesc.setText(bundle.getString("GROUP_DESC"));
       labelDesc.setToolTipText(bundle.getString("GROUP_DESC"));

       //reset the maxlength
       userID.setMaxLength(31);
       userUniqueId.setVisible(false);
       labelUId.setVisible(false);
       browseButton.setVisible(false);
    }
  }



  //--------------------------------------------------------------------------------
  // Start of Private Key Listener - prevents user from entering illegal characters
  //--------------------------------------------------------------------------------
  /**
   * this is a KeyListener that intercepts bad keyboard input of DName chars
   * and beeps if "*" is entered at any position
   */
   private class DNameKeyListener extends KeyAdapter
   {
       /**
        * Invoked when a key has been typed.
        */
       public void keyTyped(KeyEvent ke)
       {
           // In a distinguished name, "*" is rejected at every position: the key event is consumed
           // and the toolkit beeps.
           switch (ke.getKeyChar())
           {
                case '*':
                  // Remove the "*" character
                  // beep if illegal character type
                  ((JTextField) ke.getSource())
                      .getToolkit().beep();
                    ke.consume();
                  break;
           }
       }
    }

  //--------------------------------------------------------------------------------
  // Start of UserID Key Listener - prevents user from entering illegal characters
  //--------------------------------------------------------------------------------
  /**
   * userID key listener prevents the user from entering "*" at position 0
   */
   private class IDKeyListener extends KeyAdapter
   {
       /**
        * Invoked when a key has been typed.
        */
       public void keyTyped(KeyEvent ke)
       {
           char c = ke.getKeyChar();
           int caretPosition  =
                 ((JTextField) ke.getSource()).getCaretPosition();
           switch (c)
           {
                case '*':
                  // Remove the "*" character
                  // beep if illegal character type
                  //
                  if (caretPosition == 0)
                  {
                      ((JTextField) ke.getSource())
                         .getToolkit().beep();
                      ke.consume();
                  }
                  break;
           }
       }
    }

  //--------------------------------------------------------------------------------
  // Start of Private Data Members                                                  |
  //--------------------------------------------------------------------------------
  // Panel Instantions                                                              |
  //--------------------------------------------------------------------------------
  private Bundle bundle;

  private CPanel cPanel                           = null;

  private JPanel basePane;
  private FixedLengthTextField userID;
  private FixedLengthTextField userName;
  private JComboBox            userUniqueId;
  private FixedLengthTextField userDescription;
  private JButton              browseButton;

  //store the labels
  private JLabel labelId;
  private JLabel labelName;
  private JLabel labelUId;
  private JLabel labelDesc;

  //--------------------------------------------------------------------------------
  // Pool for data                                                                  |
  //--------------------------------------------------------------------------------
  private PBasedPanelDataPool thePool;

  //--------------------------------------------------------------------------------
  // Reference to parent dialog                                                     |
  //--------------------------------------------------------------------------------
  private CreateUserDialog theDialog;
}
