/*
 * A modal dialog lists object groups from a PBasedContainer in a panel built in code and handled
 * by ObjectGroupShowGroupsPanelHandler. If the container is null, it only shows a message that no
 * groups exist. With existingGroups, the first button becomes an Edit button whose action is
 * routed to editOK. editOK takes the selected ObjectGroup from the pool's current values, lets the
 * handler write back its data, and closes this dialog. It then opens an ObjectGroupDialog for that
 * group's type and id together with the original selections. setButtons enables or disables that
 * first button.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.ObjectGroup;
import candle.fw.model.PBasedContainer;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResImage;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class ObjectGroupShowGroupsDialog extends DialogAdapter implements KfwIds
{
 public static final String copyright = FW_Globals.IBMCopyright;
 private static Unit unit = new Unit( "ObjectGroupShowGroupsDialog", "candle.fw.pres.dialogs", "1.14" );
 private static final Bundle bundle = KfwBundle.getBundle();
 private static final ResourceBundle msgBundle = ResourceBundle.getBundle( "candle.fw.resources.KfwMessageBundle" );
 private static final Bundle imageBundle = KfwImageBundle.getBundle();

 private ObjectGroupShowGroupsPanelHandler handler = null;

 //Buttons
 private transient JButton buttonEdit = null;
 /**
  * Created in the constructor with the container and selections as initial values; editOK reads
  * the chosen group and the selections from it.
  */
 private PBasedPanelDataPool dataPool = null;

 //
 //Constructor:
 public ObjectGroupShowGroupsDialog( Container theOwner, 
                                     String dialogTitle, 
                                     boolean existingGroups,
                                     PBasedContainer assignedTo,
                                     Pair selections )
   {
    super(theOwner, true, 0, false);

    Function ef = unit.entry( entryOf.Public, "ObjectGroupShowGroupsDialog(Container,boolean,PBasedList,Pair)" );

    // A null container means there are no groups: no buttons, panel or pool are built, and
    // dataPool stays null.
    if (assignedTo != null)
      {
       //setup buttons:OK, Cancel, Help
       EditButtonPanel theButtonPanel = this.getButtonPanel();
       Array listButtons = new Array();

       // Use an Edit button in place of OK for existing groups
       if (existingGroups)
         {
          // The label and mnemonic both come from the same bundle key.
          buttonEdit = new JButton( bundle.getString( "EDIT_MNEMONIC" ) );
          buttonEdit.setMnemonic( bundle.getMnemonic( "EDIT_MNEMONIC" ) );
          listButtons.add( buttonEdit );
         }      
       else
         listButtons.add( new Integer( 1 ) );

       listButtons.add( new Integer( 2 ) );
       listButtons.add( new Integer( 8 ) );

       //initialize button panel with buttons
       theButtonPanel.setButtonPanel( listButtons );

       setTitle( dialogTitle );

       setResizable( true );
       setModal( true );

       CPanel theClientPanel = null;

       // No serialized panel is loaded here, so the handler gets the dialog and panel references
       // first and afterPanelBuilt is called by hand afterwards.
       handler = new ObjectGroupShowGroupsPanelHandler();
       theClientPanel = new CPanel();
       theClientPanel.setIconName( "OBJECT_GROUP" );                                     // set a default icon image name
       theClientPanel.setClassHandler( handler );                                        // set handler to handle the rest of panel events
       handler.saveDialogReference( this );                                              // provide Dialog Reference
       handler.setIsTab( false );
       handler.savePanelReference( theClientPanel );
       handler.afterPanelBuilt();                         
       getFrame( getClientPane() ).setIconImage( ResImage.getImage( "enterprise" ) );    // set icon for launch window

       // Always true at this point, since the panel was just created.
       if (theClientPanel != null)
         {
          getWindow().setSize( new Dimension( 300, 400 ) );
          getClientPane().add( theClientPanel,BorderLayout.CENTER);
          getWindow().pack();

          Dimension dim = dialog.getToolkit().getScreenSize();
          dialog.setLocation( (dim.width - getWindow().getSize().width)/2, (dim.height - getWindow().getSize().height)/2 );

          // The pool is handed to the panel only after the panel has been added to the window and
          // the window has been positioned.
          dataPool = new PBasedPanelDataPool();
          dataPool.setInitialValue( "ASSIGNED_TO", assignedTo );
          dataPool.setInitialValue( "SELECTIONS", selections );
          theClientPanel.setData( dataPool );    
         }

       //finally, show the dialog
       setVisible( true );
      }
    else //there are no object groups for this model
      {
       //Provide user feedback that no groups exist
       JOptionPane.showMessageDialog( dialog, msgBundle.getString( "NO_GROUPS_FOR_OBJECT" ), bundle.getString( "KFWa0001" ), JOptionPane.INFORMATION_MESSAGE );
      }   

    ef.exit();
   }

 public void editAction( EditEvent theEvent )
   {
    Function ef = unit.entry( entryOf.Public, "editAction(EditEvent)" );

    // Only events from the Edit button are routed to editOK; other actions are ignored here.
    if (theEvent.getContext() == buttonEdit)
      editOK( theEvent );                             
   }

 //
 //Show the help dialog
 public void editHelp( EditEvent event )
   {
    Function ef = unit.entry( entryOf.Public, "editHelp(EditEvent)" );

    HelpManager.loadTopic( "kfw.dialog.objectgroupshowgroups", null );

    ef.exit();
   }

 public void editCancel( EditEvent event )
   {
    Function ef = unit.entry( entryOf.Public, "editCancel(EditEvent)" );

    this.end();
    this.close();

    ef.exit();
   }

 public void editOK( EditEvent event )
   {
    Function ef = unit.entry( entryOf.Public, "editOK(EditEvent)" );

    // With no group selected nothing happens and the dialog stays open.
    ObjectGroup selectedObject = (ObjectGroup) dataPool.getCurrentValue( "-4007" );
    Pair selections = (Pair) dataPool.getInitialValue( "SELECTIONS" );
    if (selectedObject != null)
      {
       // The handler writes its data back before the dialog ends and the group dialog is opened.
       handler.getData();

       end();
       close();

       // The group dialog receives the selected group's type and id plus the selections stored at
       // construction.
       new ObjectGroupDialog( getWindow(), selectedObject.getGroupType(), selectedObject.getId(), true, selections );
      }

    ef.exit();
   }

 public void setButtons( boolean enable )
   {
    EditButtonPanel theButtonPanel = this.getButtonPanel();
    // Without an Edit button, the button with id 1 is toggled, which is the one added in its
    // place.
    if (buttonEdit != null)
      buttonEdit.setEnabled( enable );
    else theButtonPanel.getButton( 1 ).setEnabled( enable );
   }
}
