/*
 * A handler for the options panel's two radio buttons. After the panel is built it finds both
 * buttons by component name and preselects the new option. getOption maps the current selection to
 * ObjectGroupOptionsDialog's OPTION_NEW or OPTION_UPDATE, and that dialog reads it when OK is
 * pressed.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import javax.swing.JRadioButton;

public class ObjectGroupOptionsPanelHandler extends CPanelBaseHandler
{
 private static final String IBMCopyright = FW_Globals.IBMCopyright;
 private static Unit unit = new Unit( "ObjectGroupOptionsPanelHandler", "candle.fw.pres.dialogs", "1.0" );
                                                                                                                                        
 private CPanel panel = null;
 private JRadioButton radioNew = null;
 private JRadioButton radioUpdate = null;
 /**
  * getOption reads only static constants through this field; Java resolves those by the declared
  * type, so they are returned even while the field is null.
  */
 private ObjectGroupOptionsDialog dialog = null;
 private PBasedPanelDataPool dataPool = null;
                                                                                                                                        
   //
   // Methods
   //
                                                                                                                                        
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
      radioNew = (JRadioButton )panel.getComponent( "RADIO_NEW" );
      // Preselecting the new option gives getOption a defined answer before the user touches the
      // panel.
      radioNew.setSelected( true );
      radioUpdate = (JRadioButton )panel.getComponent( "RADIO_UPDATE" );

      ef.exit();
     }

   public int getOption()
     {
      // Anything other than the new button being selected, including neither button, yields
      // OPTION_UPDATE.
      if (radioNew.isSelected())
        return dialog.OPTION_NEW;
      else return dialog.OPTION_UPDATE;
     }
}
