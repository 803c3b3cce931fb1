package candle.fw.pres.adapters.topo.tv;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.TopologyAdapter;

import com.ibm.ps.tv.api.cmd.ATvCmdWithCommonProcessing;
import com.ibm.ps.tv.api.cmd.TvCmdData;

/**
 * A viewer command that acts on the topology adapter its command data carries ("cd.topoAdapter",
 * as a TvActionAdapter passes it), in any mode; without an adapter it does nothing.
 */
public abstract class ATvTopologyAdapterCmd extends ATvCmdWithCommonProcessing {
	private static final String C = FW_Globals.IBMCopyright;

	protected ATvTopologyAdapterCmd() {
		super(SM_ANY_VIEWER);
	}

	/**
	 * This is final so every subclass keeps the adapter lookup and the null check. Subclass work
	 * goes in myImpl, which is only ever called with a non-null adapter.
	 */
	public final void commonProcessing(TvCmdData cmdData) {
		TopologyAdapter topo = (TopologyAdapter) cmdData.getObject("cd.topoAdapter");
		if (topo != null)
			myImpl(cmdData, topo);
	}

	public abstract void myImpl(TvCmdData cmdData, TopologyAdapter vca);
}
