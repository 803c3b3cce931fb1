package candle.fw.pres.adapters.topo.action;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.TopologyAdapter;

import com.ibm.ps.tv.api.cmd.ATvCmd;
import com.ibm.ps.tv.api.cmd.TvGraphicFitToWindow;

import java.util.Hashtable;

public class FitToViewActionHandler extends AActionHandler {
	private static final String C = FW_Globals.IBMCopyright;
    /**
     * Gets the command.
     * @param topoAdapter   TopoAdapter to work with.
     * @param popupContext  pop-up context.
     * @param arguments     arguments passed via extension.
     * @return command to execute.
     */
    public ATvCmd getCmd(TopologyAdapter topoAdapter, Hashtable popupContext, Object[] arguments) {
    	// Every call returns the one shared command instance.
    	return cmd_;
    }
    // Implementation ================================================================ //
    private final static ATvCmd cmd_ = new TvGraphicFitToWindow();
}
