package candle.fw.pres.adapters.topo.action;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.TopologyAdapter;

import com.ibm.ps.tv.api.cmd.ATvCmd;
import com.ibm.ps.tv.api.cmd.TvGraphicUnhideAll;

import java.util.BitSet;
import java.util.Hashtable;

public class UnHideActionHandler extends AActionHandler {
	private static final String C = FW_Globals.IBMCopyright;

	/**
	 * Gets the command.
	 * @param topoAdapter   TopoAdapter to work with.
	 * @param popupContext  pop-up context.
	 * @param arguments     arguments passed via extension.
	 * @return command to execute.
	 */
	public ATvCmd getCmd(TopologyAdapter topoAdapter, Hashtable popupContext, Object[] arguments) {
		BitSet ba = HideActionHandler.analyzeArguments(arguments);
		// With no arguments both unhide passes are basic only; with arguments, each is on only
		// when named.
		boolean basic = ba.get(HideActionHandler.ARG_NONE) ? true : ba.get(HideActionHandler.ARG_BASIC);
		boolean enhanced = ba.get(HideActionHandler.ARG_NONE) ? false : ba.get(HideActionHandler.ARG_ENHANCED);
		return new TvGraphicUnhideAll(basic, enhanced);
	}
}
