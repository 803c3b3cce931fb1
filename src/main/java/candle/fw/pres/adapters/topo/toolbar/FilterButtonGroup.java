/*
 * Holds one adapter's status filter buttons as a list and turns their toggles into viewer
 * commands. addToGroup puts each button on the adapter's toolbar as a toggle and registers this
 * group as its item listener. Any toggle rebuilds status criteria from every selected button and
 * runs a command sequence from the adapter's FilterImplementation. The selection can be saved as a
 * string of status values and re-applied later. objectHouseKeeping detaches the group and empties
 * it before it is refilled.
 */
package candle.fw.pres.adapters.topo.toolbar;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.TopologyAdapter;

import com.ibm.ps.reuse.gen.IRuHouseKeeping;
import com.ibm.ps.tv.api.cmd.TvCmdSequence;
import com.ibm.ps.tv.api.cmd.TvStatusFindCriteria;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JToggleButton;

public final class FilterButtonGroup extends ArrayList implements ItemListener, IRuHouseKeeping
{
   private static final String C = FW_Globals.IBMCopyright;

   ///////////////////
   //  Constructor //
   /////////////////

   public FilterButtonGroup( TopologyAdapter vca )
   {
      adapter_ = vca;
      return;
   }

   /**
    * Detaches this group from its buttons and empties it.
    */
   public void objectHouseKeeping()
   {
      JToggleButton btn;
      Iterator iter = iterator();
      while (iter.hasNext())
      {
         // A button whose toolbar component is null has no listener to remove and is skipped.
         btn = (JToggleButton) ((FilterButton) iter.next()).getComponent();
         if (btn!=null)
         btn.removeItemListener( this );
      }
      clear();
      return;
   }

   /////////////
   //  Public //
   /////////////

   public final void addToGroup( FilterButton btn )
   {
      add( btn );
      // The component returned for a toggle-style action is the one this group listens to.
      adapter_.getToolBarAdapter().addAction( btn, true ).addItemListener( this );
      return;
   }

   /**
    * The event itself is ignored, and the criteria are rebuilt from the current selection of all
    * buttons.
    */
   public final void itemStateChanged( ItemEvent e )
   {
      FilterButton fb;
      TvStatusFindCriteria statFilter = new TvStatusFindCriteria();
      Iterator iter = iterator();
      while (iter.hasNext())
      {
         fb = (FilterButton) iter.next();
         if (((JToggleButton) fb.getComponent()).isSelected())
         statFilter.findThisStatus( fb.getStatusValue() );
      }
      FilterImplementation tvi =
         (adapter_.getTopologyUIContext()).getFilterImplementation();
      // If nothing is selected, the none-pressed sequence runs, which in the base implementation
      // unhides everything, deselects all and updates the status line. Otherwise the some-pressed
      // sequence runs with the criteria. A null sequence runs nothing.
      TvCmdSequence seq = ( statFilter.getFindThisStatusCount()==0 ?
                            tvi.implementationWhenNonePressed( adapter_ ) :
                            tvi.implementationWhenSomePressed( adapter_, statFilter ) );
      if (seq!=null)
      adapter_.getViewer().executeCmd( seq );
      return;
   }

   public final String saveFilterState()
   {
      JToggleButton btn;
      Iterator iter = iterator();
      FilterButton aButton;
      // Each selected status value is followed by a space; for example, selected values 5 and 7
      // give "5 7 ".
      StringBuffer s = new StringBuffer();
      while (iter.hasNext())
      {
         aButton = (FilterButton) iter.next();
         btn = (JToggleButton) aButton.getComponent();
         if (btn!=null&&btn.isSelected())
         s.append(aButton.getStatusValue()).append(' ');
      }
      return s.toString();
   }

   public final void applyFilterState( String persistentStateData )
   {
      StringTokenizer tok = new StringTokenizer( persistentStateData );
      // The Properties object serves only as a set of the saved tokens.
      Properties properties = new Properties();
      while (tok.hasMoreTokens())
      {
         Object key = tok.nextToken();
         properties.setProperty( ((String) key), ((String) key) );
      }
      JToggleButton btn;
      Iterator iter = iterator();
      FilterButton aButton;
      while (iter.hasNext())
      {
         aButton = (FilterButton) iter.next();
         btn = (JToggleButton) aButton.getComponent();
         if (btn==null) continue;
         // Each button is cleared and then clicked only if its value was saved, so "5 7 "
         // re-selects the buttons for 5 and 7. Both steps fire itemStateChanged whenever the state
         // changes, so filter commands may run several times during one apply.
         btn.setSelected( false );
         if (properties.containsKey(String.valueOf(aButton.getStatusValue())))
         btn.doClick();
      }
      return;
   }

   public final void resetAllFilters()
   {
      FilterButton fb;
      Iterator iter = iterator();
      while (iter.hasNext())
      {
         // setSelected(false) fires itemStateChanged for each button that was selected.
         fb = (FilterButton) iter.next();
         ((JToggleButton) fb.getComponent()).setSelected( false );
      }
      return;
   }

   //////////////
   //  Fields //
   ////////////

   private TopologyAdapter adapter_;

   public static final String UI_CONTEXT_KEY = FilterButtonGroup.class.getName();

}//FilterButtonGroup
