package candle.fw.pres.adapters.topo.action;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.TopologyAdapter;

import com.ibm.ps.tv.api.cmd.ATvCmd;
import com.ibm.ps.tv.api.cmd.TvGraphicZoomToSelected;

import java.util.Hashtable;

public class ZoomToSelectedActionHandler extends AActionHandler {
	private static final String C = FW_Globals.IBMCopyright;
	
    public boolean okInThisContext(TopologyAdapter.PopupContext popupContext, Object[] arguments) {
        // Requires at least one topology object and no other objects selected.
        return ActionOK.ifAtLeastOne(popupContext);
    }
    /**
     * Gets the command.
     * @param topoAdapter   TopoAdapter to work with.
     * @param popupContext  pop-up context.
     * @param arguments     arguments passed via extension.
     * @return command to execute.
     */
    public ATvCmd getCmd(TopologyAdapter topoAdapter, Hashtable popupContext, Object[] arguments) {
        return new TvGraphicZoomToSelected();
    }
}
