/*
 * A panel handler for the new-group panel. Once the panel is built, it finds the name and
 * description widgets by component name and limits their text through ByteLengthDocument. It then
 * moves data between those widgets and a PBasedPanelDataPool: setData seeds current values from
 * initial values, and getData writes the edited text back. The owning dialog must call
 * setIsAnother and setShowDescription before updateDisplay and setData, since both read those
 * flags.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.util.ByteLengthDocument;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ObjectGroupNewPanelHandler extends CPanelBaseHandler
{
 private static final String IBMCopyright = FW_Globals.IBMCopyright;
 private static Unit unit = new Unit( "ObjectGroupNewPanelHandler", "candle.fw.pres.dialogs", "1.0" );

 private CPanel panel = null;

 private JPanel panelIdentity = null;
 private JTextField textName = null;
 private JLabel labelDescription = null;
 private JScrollPane scrollDescription = null;
 private JTextArea textDescription = null;

 private PBasedPanelDataPool dataPool = null;

 private boolean isAnother = false;
 private boolean showDescription = false;


 public void beforePanelBuilt( CPanelDialog aDialog )
   {
    Function ef = unit.entry( entryOf.Public, "beforePanelBuilt(theDialog)" );
    super.beforePanelBuilt( aDialog );

    ef.exit();
   }

 public void afterPanelBuilt()
   {
    Function ef = unit.entry( entryOf.Public, "afterPanelBuilt()" );

    super.afterPanelBuilt();
    panel = tPanel();

    //retrieve UI references for active data-bound components
    panelIdentity = (JPanel )panel.getComponent( "PANEL_GROUP_IDENTITY" );
    textName = (JTextField )panel.getComponent( "TEXT_NAME" );
    // The name field is given a ByteLengthDocument with a limit of 256, and the description area
    // below gets one with 512.
    textName.setDocument( new ByteLengthDocument( 256 ) );

    labelDescription = (JLabel )panel.getComponent( "LABEL_DESCRIPTION" );
    scrollDescription = (JScrollPane)panel.getComponent( "SCROLL_DESCRIPTION" );
    textDescription = (JTextArea )panel.getComponent( "TEXT_DESCRIPTION" );

    // Wrapping at word boundaries keeps long descriptions inside the scroll pane width instead of
    // scrolling sideways.
    textDescription.setWrapStyleWord( true );
    textDescription.setLineWrap( true );
    textDescription.setDocument( new ByteLengthDocument( 512 ) );

    ef.exit();
   }

 public void setData( Object anObject )
   {
    Function ef = unit.entry( entryOf.Public, "setData(Object)" );

    // A non-pool argument is ignored; any pool stored by an earlier call stays in use.
    if (anObject instanceof PBasedPanelDataPool)
      {
       dataPool = (PBasedPanelDataPool )anObject;
       super.setData( anObject );
      }

    // Initialize the description field
    if ((dataPool != null) && isAnother)
      {
       if (ef.isTracing( classOf.Detail ))
         {
          ef.print( "Going to set the controls values..." );
          ef.print( "\tNAME=" + dataPool.getInitialValue( "-1022" ) );

          if (showDescription)
            ef.print( "\tDESCRIPTION=" + dataPool.getInitialValue( "-1023" ) );
         } 

       // The description is prefilled only for another group with the description shown; the name
       // field is not set here.
       if (showDescription)
         textDescription.setText( (String )dataPool.getInitialValue( "-1023" ) );
      }

    // Current values start as copies of the initial values, so getData later overwrites just the
    // name and description.
    if (dataPool != null)
      dataPool.setCurrentValuesFromInitial();

    ef.exit();
   }

 public void getData()
   {
    Function ef = unit.entry( entryOf.Public, "getData()" );

    super.getData();

    if (dataPool != null)
      {
       // The name is always written back; the description only when shown, because updateDisplay
       // removed the area otherwise.
       dataPool.setCurrentValue( "-1022", textName.getText() );

       if (showDescription)
         dataPool.setCurrentValue( "-1023", textDescription.getText() );
      }

    ef.exit();
   }

 public void setIsAnother( boolean aBoolean)
   {
    isAnother = aBoolean;
   }
 public void setFocus()
   {
    // Requires afterPanelBuilt to have run, since textName is null until then.
    textName.requestFocus();
   }
  
 public void setShowDescription( boolean showIt )
   {
    showDescription = showIt;
   }

 public void updateDisplay()
   {
    // The label and scroll pane are removed from the identity panel rather than hidden; the
    // handler keeps its references to them.
    if (!showDescription)
      {
       panelIdentity.remove( labelDescription );
       panelIdentity.remove( scrollDescription );
      }
   }
}
