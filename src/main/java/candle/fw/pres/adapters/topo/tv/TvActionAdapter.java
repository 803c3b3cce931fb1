/*
 * Turns a viewer command into an action adapter whose listener runs that command on the topology
 * adapter's viewer. The constructor pairs a new listener with an ID from a static counter and
 * starts the adapter enabled. updateEnablement later recomputes enablement from the command's
 * supported runtime modes. An extended enablement, if one is set through setExtendedEnablement,
 * further narrows that result using the current content list.
 */
package candle.fw.pres.adapters.topo.tv;

import candle.fw.FW_Globals;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.adapters.TopologyAdapter;

import com.ibm.ps.tv.api.ITvViewer;
import com.ibm.ps.tv.api.TvViewerContentList;
import com.ibm.ps.tv.api.cmd.ATvCmd;
import com.ibm.ps.tv.api.cmd.TvAllNop;
import com.ibm.ps.tv.api.cmd.TvCmdData;
import com.ibm.ps.tv.apputil.TvCmdAction;

////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////
public class TvActionAdapter extends ActionAdapter
{
   /**
    * Holds the command and topology adapter fixed at construction. Each action event runs the
    * command against whatever viewer the adapter returns at that moment.
    */
   public static class TvActionAdapterListener implements ActionAdapterListener {
      private static final String C = FW_Globals.IBMCopyright;

      public TvActionAdapterListener(ATvCmd cmd, TopologyAdapter adapter) {
         ivCmd = cmd;
         ivAdapter = adapter;
      }

      private static final ATvCmd   NOP_CMD = new TvAllNop();
      private final ATvCmd          ivCmd;
      private final TopologyAdapter ivAdapter;

      ////////////////// ActionAdapterListener Interface /////////////////

      /**
       * @see       ActionAdapterListener
       */
      public final void actionPerformed(ActionAdapterEvent aawe) {
         // The viewer is fetched on every event, not cached, so the command goes to whichever
         // viewer the adapter returns now.
         ITvViewer view = ivAdapter.getViewer();

         // A no-op command yields command data that carries the adapter to the real command
         TvCmdData data = view.executeCmd(NOP_CMD);
         // The adapter is stored under the exact key "cd.topoAdapter", so a command that needs it
         // must read that key from the data it receives.
         data.setObject("cd.topoAdapter", ivAdapter);

         view.executeCmd(ivCmd, data);
      }

      //////////////////////////////////////////////////////////////////
      ////////////////////// ActionAdapterListener Interface

      public final ATvCmd getSupportedCmd() {
         return ivCmd;
      }

      @Override
      public String toString() {
         return (new StringBuffer(400))
         .append(super.toString())
         .append(", adapter=").append(ivAdapter)
         .append("\ncmd=").append(ivCmd)
         .toString();
      }
   }
   /* END: END CLASS DEFINITION TvActionAdapterListener */

   private static final String C = FW_Globals.IBMCopyright;

   private static final int ID_MIN = 10000;
   private static final int ID_MAX = Integer.MAX_VALUE;

   private static int id_ = ID_MIN;
   private static final int nextID() {
      // The counter wraps instead of overflowing: starting from 10000 the first ID is 10001, and
      // after Integer.MAX_VALUE the next ID is 10000 again.
      id_ = (id_ == ID_MAX) ? ID_MIN : id_ + 1;
      return id_;
   }

   ////////////////////////////////////////////////////////////

   /**
    * Get the action adapter listener.
    * @return The action adapter listener.
    */
   public final TvActionAdapterListener getTvActionAdapterListener() {
      // The constructor hands the superclass a TvActionAdapterListener, which this cast relies on.
      return (TvActionAdapterListener)super.getActionAdapterListener();
   }
   /* END: getTvActionAdapterListener() */

   ////////////////////////////////////////////////////////////

   public TvActionAdapter(ResourceGroup cat, ATvCmd cmd, TopologyAdapter adapter) {
      super(new TvActionAdapterListener(cmd, adapter), nextID(), cat);
      super.setEnabled(true);
   }

   ////////////////////////////////////////////////////////////

   public void updateEnablement(String runtimeMode, TvViewerContentList content) {
      boolean hadBeenEnabled = isEnabled();
      // Runtime-mode support is the base test, and with an extended enablement set both tests must
      // pass. For example, a supported mode with a content list the extended check rejects leaves
      // the adapter disabled.
      boolean nowEnabled     =
         getTvActionAdapterListener()
         .getSupportedCmd()
         .isRuntimeModeSupported(runtimeMode)
         ;
      if (ivExtended != null) {
         nowEnabled = nowEnabled && ivExtended.vclBasedEnablement(content);
      }
         
      // setEnabled is called only when the outcome changes, so repeated updates with the same
      // result do nothing.
      if (nowEnabled != hadBeenEnabled)
         super.setEnabled(nowEnabled);
   }
   /* END: updateEnablement() */

   ////////////////////////////////////////////////////////////

   private TvCmdAction.Enablement ivExtended;
   /**
    * Returns this so the call can be chained onto the constructor. Passing null removes the
    * extended check again.
    */
   public final TvActionAdapter setExtendedEnablement(TvCmdAction.Enablement enablement) {
      ivExtended = enablement;
      return this;
   }
   /* END: setExtendedEnablement(...) */
}
