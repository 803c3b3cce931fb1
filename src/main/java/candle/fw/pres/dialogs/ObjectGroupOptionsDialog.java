/*
 * A modal options dialog lets the user either create a new object group or update an existing one
 * for the given selection type and selections. On OK it asks ObjectGroupOptionsPanelHandler which
 * radio button is set. It then opens either an ObjectGroupDialog or an ObjectGroupShowGroupsDialog
 * listing that type's existing groups, records that a change was made, and schedules its own end
 * and close on the Swing event thread. Cancel just ends and closes the dialog, so changesWereMade
 * reports whether OK was taken.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.ObjectGroupManager;
import candle.fw.model.PBasedList;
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
import com.objectspace.jgl.Pair;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public class ObjectGroupOptionsDialog extends DialogAdapter implements KfwIds
{
 public static final String copyright = FW_Globals.IBMCopyright;
 private static Unit unit = new Unit( "ObjectGroupOptionsDialog", "candle.fw.pres.dialogs", "1.12" );
 private static final Bundle bundle = KfwBundle.getBundle();
 private static final ResourceBundle msgBundle = ResourceBundle.getBundle( "candle.fw.resources.KfwMessageBundle" );
 private static final Bundle imageBundle = KfwImageBundle.getBundle();

 // Data members
 private CPanel panel = null;
 private ObjectGroupShowGroupsPanelHandler handler = null;
 /**
  * The selection type and selections are not used here except to be passed unchanged to whichever
  * follow-up dialog OK opens.
  */
 private String selectionType = null;
 private Pair selections = null;

 private boolean changeMade = false;

 /**
  * The option handler's getOption returns one of these two values, and editOK switches on them.
  */
 public static final int OPTION_NEW = 0;
 public static final int OPTION_UPDATE = 1;
 //
 // Contructors
 //
 public ObjectGroupOptionsDialog( Container theOwner, 
                                  String selType, 
                                  Pair selects ) 
   {
    super(theOwner, true, 0, false);

    Function ef = unit.entry( entryOf.Public, "ObjectGroupDialog(Container, PBasedModel[])" );

    selectionType = selType;
    selections = selects;

    //setup buttons:OK, Cancel, Help
    EditButtonPanel theButtonPanel = this.getButtonPanel();      
    Array listButtons = new Array();
    listButtons.add( new Integer( 1 ) );
    listButtons.add( new Integer( 2 ) );
    listButtons.add( new Integer( 8 ) );
    theButtonPanel.setButtonPanel( listButtons);
                                                                
    setTitle( bundle.getString( "OBJECT_GROUP_OPTIONS_TITLE" ) );
                                                                  
    setResizable( true );    
    setModal(true);

    // Size, content and centring are applied only when the serialized panel loads. pack then
    // recomputes the size from the panel, so centring uses the packed size, not 300x400.
    panel = bundle.getPanel( "panels/ObjectGroupOptionsPanel.ser", false );

    if (panel != null)
      {
       getWindow().setSize( new Dimension( 300, 400 ) );
       getClientPane().add( panel,BorderLayout.CENTER);
       getWindow().pack();

       Dimension dim = dialog.getToolkit().getScreenSize();
       dialog.setLocation( (dim.width - getWindow().getSize().width)/2, (dim.height - getWindow().getSize().height)/2 );
      }

    ef.exit();
   }
                    
 public void editOK( EditEvent theEvent )
   { 
    Function ef = unit.entry( entryOf.Public, "editOK(EditEvent)" );

    // Relies on the panel having loaded; the radio selection decides which follow-up dialog is
    // opened.
    int option = ((ObjectGroupOptionsPanelHandler )panel.getClassHandler()).getOption();
    Window window = getWindow();
    switch (option)
      {
       case OPTION_NEW:
         {
          new ObjectGroupDialog( window, selectionType, null, selections );
          break;
         }
       case OPTION_UPDATE:
         {
          String listTitle = bundle.getString( "OBJECT_GROUP_OPTION_UPDATE_TITLE" );
          PBasedList list_model = new PBasedList();
          // Fills the list model with the existing groups of the selection type; the list is
          // passed to the show-groups dialog as the container it displays.
          ObjectGroupManager.addObjectGroupsForType( null, selectionType, list_model, null );
          // false means the list dialog keeps a plain first button rather than an Edit button.
          new ObjectGroupShowGroupsDialog( window, listTitle, false, list_model, selections );
          break;
         }
       default:
      }                      
    // Set after any branch, including the default one, so any OK counts as a change.
    changeMade = true;

    try
      {
       // end and close are deferred until the current event has been handled, after the follow-up
       // dialog has been created.
       SwingUtilities.invokeLater( new Runnable()
                    {
                     public void run()
                       {
                        ObjectGroupOptionsDialog.this.end();
                        ObjectGroupOptionsDialog.this.close();
                       }
                    });
      }
    catch (Exception exception)
      {
       if (ef.isTracing( classOf.Error ))
         {
          ef.print( "Exception in editOK" );
          ef.print( exception, true );
         }
      }

    ef.exit();
   }

 public void editHelp( EditEvent event )
   {
    Function ef = unit.entry( entryOf.Public, "editHelp(EditEvent)" );

    HelpManager.loadTopic( "kfw.dialog.objectgroupoptions", null );

    ef.exit();
   }

 public void editCancel( EditEvent event )
   {
    Function ef = unit.entry( entryOf.Public, "editCancel(EditEvent)" );

    // Cancel leaves changeMade false.
    this.end();
    this.close();

    ef.exit();
   }

 public boolean changesWereMade()
   {
    return changeMade;
   }
}
