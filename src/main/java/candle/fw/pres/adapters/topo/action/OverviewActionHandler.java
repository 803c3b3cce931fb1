package candle.fw.pres.adapters.topo.action;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.TopologyAdapter;

import com.ibm.ps.tv.api.cmd.ATvCmd;

import java.util.Hashtable;

public class OverviewActionHandler extends AActionHandler {
	private static final String C = FW_Globals.IBMCopyright;
    /**
     * Gets the command.
     * @param topoAdapter   TopoAdapter to work with.
     * @param popupContext  pop-up context.
     * @param arguments     arguments passed via extension.
     * @return command to execute.
     */
    public ATvCmd getCmd(TopologyAdapter topoAdapter, Hashtable popupContext, Object[] arguments) {
    	// Reuses the adapter's overview command, the same one ActionFactory.makeOverview uses.
    	return topoAdapter.getOverviewCommand();
    }    
}
