package candle.fw.pres.adapters.topo.action;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.TopologyAdapter;

import com.ibm.ps.tv.api.cmd.ATvCmd;
import com.ibm.ps.tv.api.cmd.TvGraphicRemoveBends;

import java.util.Hashtable;

public class RemoveBendsActionHandler extends AActionHandler {
	private static final String C = FW_Globals.IBMCopyright;
    public boolean okInThisContext(TopologyAdapter.PopupContext popupContext, Object[] arguments) {
        // Only enabled when every selected object is a link or a connection.
        return ActionOK.ifJustEdges(popupContext);
    }
    /**
     * Gets the command.
     * @param topoAdapter   TopoAdapter to work with.
     * @param popupContext  pop-up context.
     * @param arguments     arguments passed via extension.
     * @return command to execute.
     */
    public ATvCmd getCmd(TopologyAdapter topoAdapter, Hashtable popupContext, Object[] arguments) {
        return new TvGraphicRemoveBends();
    }
}
