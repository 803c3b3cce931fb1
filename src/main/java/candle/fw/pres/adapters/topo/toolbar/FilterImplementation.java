package candle.fw.pres.adapters.topo.toolbar;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.TopologyAdapter;

import com.ibm.ps.reuse.gen.IRuHouseKeeping;
import com.ibm.ps.tv.api.cmd.ATvCmd;
import com.ibm.ps.tv.api.cmd.ATvCmdWithCommonProcessing;
import com.ibm.ps.tv.api.cmd.TvAnyDeselectAll;
import com.ibm.ps.tv.api.cmd.TvAnyFind;
import com.ibm.ps.tv.api.cmd.TvAnyInvertSelection;
import com.ibm.ps.tv.api.cmd.TvAnySelectVCL;
import com.ibm.ps.tv.api.cmd.TvCmdData;
import com.ibm.ps.tv.api.cmd.TvCmdSequence;
import com.ibm.ps.tv.api.cmd.TvGraphicHideSelected;
import com.ibm.ps.tv.api.cmd.TvGraphicUnhideAll;
import com.ibm.ps.tv.api.cmd.TvStatusFindCriteria;

/**
 * Filter implementation when using status filters to execute queries
 *
 */
public class FilterImplementation implements IRuHouseKeeping
{
   private static final String C = FW_Globals.IBMCopyright;

   /////////////////////
   //  Object fields //
   ///////////////////
   private final boolean useBasicHide_;

   ////////////////////
   //  Constructors //
   //////////////////
   /**
    * Constructor<br>
    * useBasicHide=true
    */
   public FilterImplementation() {
      this( true );
      return;
   }


   /**
    * Constructor
    */
   public FilterImplementation( boolean useBasicHide ) {
      useBasicHide_ = useBasicHide;
      return;
   }


   //////////////
   //  Access //
   ////////////
   /**
    * Are we about doing "usual" hide/unhide operations?
    */
   public final boolean useBasicHide() {
      return useBasicHide_;
   }


   //////////////////////////
   //  IRuHouseKeeping    //
   ////////////////////////
   /**
    * Descendants can over-ride
    */
   public void objectHouseKeeping() {
      return;
   }


   //////////////////////////
   //  Notion of filters  //
   ////////////////////////
   /**
    * What is different when no toggle buttons have been pressed?<br>
    * Subclasses can call where it makes sense; or, override entirely.
    */
   protected TvCmdSequence implementationWhenNonePressed( TopologyAdapter vca )
   {
      // With no filter active, unhides everything, clears the selection and refreshes the status
      // line.
      TvCmdSequence seq = new TvCmdSequence( "graphic" );
      seq.add( makeUnhideCommand() )
         .add( new TvAnyDeselectAll() )
         .add( makeUpdateStatusLineCommand(vca) );
      return seq;
   }//implementationWhenNonePressed

   /**
    * What is different when some toggle buttons have been pressed?<br>
    * It can always be bypassed or modified in descendants.
    */
   protected TvCmdSequence implementationWhenSomePressed( TopologyAdapter vca,
                                                          TvStatusFindCriteria statFilter )
   {
      TvCmdSequence seq = new TvCmdSequence( "graphic" );
      // Unhides, finds the chosen statuses, selects their nodes or links, inverts the selection,
      // then hides it, so only matching items stay visible.
      seq.add( makeUnhideCommand() )
         .add( new TvAnyDeselectAll() )
         .add( new TvAnyFind(statFilter, null, null) )
         .add( new TvAnySelectVCL() )  //a node or link selected
         .add( new TvAnyInvertSelection() )
         .add( makeHideCommand() )
         .add( new TvAnyDeselectAll() );
      return seq;
   }//implementationWhenSomePressed


   //////////////////////////
   //  Utility factories  //
   ////////////////////////
   /**
    * Unhide command using the feature flags of this implementation<br>
    */
   protected final TvGraphicUnhideAll makeUnhideCommand()
   {
      // The two flags are always opposite, chosen by useBasicHide.
      return new TvGraphicUnhideAll( useBasicHide(), !useBasicHide() );
   }

   /**
    * Hide command using the feature flags of this implementation<br>
    */
   protected final TvGraphicHideSelected makeHideCommand()
   {
      // The second flag follows useBasicHide, matching the mode that makeUnhideCommand reverses.
      return new TvGraphicHideSelected(true, useBasicHide());
   }

   /**
    * Command that updates the status line of the adapter
    */
   protected final ATvCmd makeUpdateStatusLineCommand( TopologyAdapter vca )
   {
      return new UpdateStatusLine(vca);
   }


   /**
    * Update of the status line after actually filtering
    */
   private static class UpdateStatusLine extends ATvCmdWithCommonProcessing
   {
      private final TopologyAdapter adapter_;

      /**
       * Constructor
       */
      UpdateStatusLine( TopologyAdapter vca ) {
         // Built with SM_ALL, and its common processing refreshes the status line after the
         // filtering commands before it in the sequence.
         super( SM_ALL );
         adapter_ = vca;
         return;
      }

      /**
       * Update the status line ...<br>
       */
      public void commonProcessing( TvCmdData cmdData )
      {
         adapter_.updateStatusLine();
         return;
      }

   }//UpdateStatusLine


   /**
     * TvUiContext key
     */
   public static final String UI_CONTEXT_KEY = FilterImplementation.class.getName();

}//FilterImplementation
