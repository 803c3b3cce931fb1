/*
 * A modal dialog collects the name, and optionally a description, for a new object group or
 * another group. It loads a serialized panel whose ObjectGroupNewPanelHandler moves values between
 * the widgets and a shared PBasedPanelDataPool. On OK the handler first copies the typed values
 * into the pool. A model helper class is then chosen by the group type and its isValidName is
 * called through reflection. A valid name ends the dialog with okPressed true; otherwise a yes/no
 * error prompt either ends it with okPressed false or keeps it open and refocuses the name field.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.resources.KfwImageBundle;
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
import java.awt.Window;
import java.lang.reflect.Method;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class ObjectGroupNewDialog extends DialogAdapter implements KfwIds
{
 public static final String copyright = FW_Globals.IBMCopyright;
 private static Unit unit = new Unit( "ObjectGroupNewDialog", "candle.fw.pres.dialogs", "1.0" );
 private static final Bundle bundle = KfwBundle.getBundle();
 private static final ResourceBundle msgBundle = ResourceBundle.getBundle( "candle.fw.resources.KfwMessageBundle" );
 private static final Bundle imageBundle = KfwImageBundle.getBundle();

 //state information
 private boolean okPressed = false;   //Was OK the button pressed to dismiss the dialog    
 /**
  * Assigned only when the serialized panel loads, so it stays null if loading fails;
  * getInitialFocusComponent checks for that.
  */
 private ObjectGroupNewPanelHandler handler = null;
 /**
  * Pool shared with the handler: the handler writes the current name and description into it, and
  * editOK reads the group type and error-prompt parameters from it.
  */
 private PBasedPanelDataPool dataPool = null;
 /**
  * Chooses both the dialog title and the help topic that editHelp loads.
  */
 private boolean isAnother = false;

 /**
  * Creates the dialog 
  */
 public ObjectGroupNewDialog(Container theOwner, 
                             boolean isAnother,
                             PBasedPanelDataPool dataPool, 
                             boolean showDescription)
   {
    super(theOwner, true, 0, false);

    Function ef = unit.entry( entryOf.Public, "ObjectGroupDialog(Container)" );
                                                                 
    CPanel theClientPanel = null;
                                                                 
    //setup buttons:OK, Cancel, Help
    EditButtonPanel panel = this.getButtonPanel();    
    Array listButtons = new Array();

    listButtons.add( new Integer( 1 ) );
    listButtons.add( new Integer( 2 ) );
    listButtons.add( new Integer( 8 ) );

    //initialize button panel with buttons
    panel.setButtonPanel( listButtons );
     
    this.dataPool = dataPool;
    this.isAnother = isAnother;

    if (isAnother)
      {
       setTitle( bundle.getString( "ANOTHER_GROUP_TITLE" ) );
      }
    else
      setTitle( bundle.getString( "NEW_GROUP_TITLE" ) );

    // If the serialized panel cannot be loaded, the client area stays empty and handler remains
    // null.
    theClientPanel = bundle.getPanel( "panels/ObjectGroupNewPanel.ser", false );
    if (theClientPanel != null)
      {
       handler =(ObjectGroupNewPanelHandler) theClientPanel.getClassHandler(); 
       // The flags must be set before updateDisplay and setData, because updateDisplay removes the
       // description widgets when showDescription is false and setData reads both flags to decide
       // whether to prefill the description.
       handler.setIsAnother( isAnother );  
       handler.setShowDescription( showDescription );
       handler.updateDisplay();
       handler.setData( dataPool );                              
       getClientPane().add( theClientPanel, BorderLayout.CENTER );
      }

    setResizable( true );    
    dialog.setModal( true );
    Window window = getWindow();

    // The shorter height of 125 fits the panel once updateDisplay has removed the description
    // label and scroll area.
    if (showDescription)
      {
       window.setSize( new Dimension( 400, 200 ) );
      }
    else
      window.setSize( new Dimension( 400, 125 ) );

    Dimension dim = dialog.getToolkit().getScreenSize();

    // Centres the window on screen; for example, a 1280x1024 screen and a 400x200 window give a
    // location of (440, 412).
    dialog.setLocation((dim.width - getWindow().getSize().width)/2, (dim.height - getWindow().getSize().height)/2);

    ef.exit();
  }
                    
 /**
  * The OK button has been pressed
  * We must check the uniqueness of the name entered
  * and if it is valid, sets the data and destroys the dialog
  * if it is invalid, prompts the user for a change
  */
 public void editOK( EditEvent event )
   {
    Function ef = unit.entry( entryOf.Public, "editOK(EditEvent)" );
    // Copies the widget text into the pool's current values so the validator sees what the user
    // typed.
    handler.getData();

    boolean isValid = false;
    // The group type comes from the initial values when present, otherwise from the pool property;
    // it selects the helper class.
    String prefix = (String )dataPool.getInitialValue( "OBJECT_GROUP_TYPE" );
    if (prefix == null)
      prefix = (String )dataPool.getProperty( "-1021" );

    String modelHelper = ObjectGroupDialog.getModelHelper( prefix );
    // IS_NEW is set only for the duration of validation and is removed again below whatever the
    // outcome, since every exception from the reflective call is caught.
    if (dataPool != null)
      dataPool.putProperty( "IS_NEW", new Boolean( true ) );

    try
      {
       // Any failure to load the class or invoke the method leaves isValid false, so the user gets
       // the error prompt instead of the dialog closing.
       Class modelHelperClass = Class.forName( modelHelper );
       if (modelHelperClass != null)
         {
          Method method = modelHelperClass.getMethod( "isValidName", PBasedPanelDataPool.class );
          Object args[] = new Object[ 1 ];
          args[ 0 ] = dataPool;

          // The method is invoked with no target object, so it must be static on the helper class;
          // any other result ends in the catch below.
          if (method != null)
            isValid = ((Boolean )method.invoke( null, args )).booleanValue();
         }
      }
    catch (ClassNotFoundException cExcep)
      {
       if (ef.isTracing( classOf.Detail ))
         {
          ef.print( "ClassNotFoundException: Could not load modelHelper class '" + modelHelper + "'" );
          ef.print( cExcep, true );
         }
      }
    catch (Exception except)
      {
       if (ef.isTracing( classOf.Detail ))
         {
          ef.print( "Exception: Could not invoke method 'isValid' from modelHelper '" + modelHelper + "'" );
          ef.print( except, true );
         }
      }

    if (dataPool != null)
      dataPool.removeProperty( "IS_NEW" );

    if (isValid)
      {
       okPressed = true;
       this.end();
      }
    else
      {
       //If we got here the uniqueness test failed
       PropertySet params = (PropertySet )dataPool.getInitialValue( "-2101b" );
       // The title and message of the error prompt come from a PropertySet stored in the pool's
       // initial values.
       String title = (String )params.getProperty( "ERROR_TITLE" ); 
       String message = (String )params.getProperty( "-2102" ); 

       int option = JOptionPane.showConfirmDialog( dialog,
                                                   message,
                                                   title,
                                                   JOptionPane.YES_NO_OPTION,
                                                   JOptionPane.ERROR_MESSAGE );

       // delete the dialog parameters 
       dataPool.removeProperty( "-2101b" );

       // YES ends the dialog with okPressed false. NO keeps it open and puts focus back on the
       // name field through getInitialFocusComponent. Closing the prompt any other way falls to
       // the default branch and also leaves the dialog open.
       switch ( option )
         {
          case JOptionPane.YES_OPTION:
            {
             okPressed = false;
             this.end();
             break;
            }
          case JOptionPane.NO_OPTION:
            {
             getInitialFocusComponent();
             break;
            }
          default:
         }
      }     

    ef.exit();
   }

 /**
  * Show the help dialog
  */
 public void editHelp( EditEvent event )
   {
    Function ef = unit.entry( entryOf.Public, "editHelp(EditEvent)" );

    if (isAnother)
      HelpManager.loadTopic( "kfw.dialog.objectgroupanother", null ); 
    else 
      HelpManager.loadTopic( "kfw.dialog.objectgroupnew", null );

    ef.exit();
   }

 /** 
  * Close the dialog
  */
 public void editCancel( EditEvent event )
   {
    Function ef = unit.entry( entryOf.Public, "editCancel(EditEvent)" );

    this.end();

    ef.exit();
   }


 /**
  * This method is used to determine if the action is confirmed or canceled.
  * @return boolean returns true for confirmed false otherwise.
  */
 public boolean okPressed()
   {
    Function ef = unit.entry( entryOf.Public, "okPressed" );

    // The flag is false unless editOK found the name valid; cancel and a YES on the error prompt
    // both leave it false.
    return ef.exitFunction( okPressed );
   }

 /**
  * Puts the focus on the name field
  *
  * @return always null
  */
 protected java.awt.Component getInitialFocusComponent()
   {
    // The name field gets focus only once the handler exists; the null return leaves focus
    // placement to this call alone.
    if (handler != null)
      handler.setFocus();
    return null;
   }

 /** 
  * Cleans up windows and extraneous objects.
  */
 public void cleanup()
   {
    Function ef = unit.entry( entryOf.Public, "cleanup()" );

    // The superclass cleanup runs first, then the dialog window is closed.
    super.cleanup();
    this.close();

    ef.exit();
   }
}
