/*
 * Static factories that each wrap a viewer command in a TvActionAdapter, paired with a resource
 * group for its text and image and bound to the given adapter. The two view-as actions differ only
 * in which mode comes first; zoom to selected gets a plain ResourceGroup with no image bundle, and
 * overview takes its command from the adapter.
 */
package candle.fw.pres.adapters.topo.action;

import candle.fw.FW_Globals;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.ITopology;
import candle.fw.pres.adapters.topo.reuse.RuCnpFactory;
import candle.fw.pres.adapters.topo.tv.TvActionAdapter;

import com.ibm.ps.tv.api.cmd.TvAnyViewAs;
import com.ibm.ps.tv.api.cmd.TvGraphicFitToWindow;
import com.ibm.ps.tv.api.cmd.TvGraphicZoomToSelected;

public class ActionFactory {
	private static final String C = FW_Globals.IBMCopyright;
	
	public final static TvActionAdapter makeFitToWindow(TopologyAdapter topoAdapter) {
		return new TvActionAdapter(
			RuCnpFactory.makeResGroup("KFWtvA07", "kfw", ITopology.IMAGE_BUNDLE_ID),
			new TvGraphicFitToWindow(),
			topoAdapter);
	}

	public final static TvActionAdapter makeOverview(TopologyAdapter topoAdapter) {
		return new TvActionAdapter(
			RuCnpFactory.makeResGroup("KFWtvA04", "kfw", ITopology.IMAGE_BUNDLE_ID), 
			topoAdapter.getOverviewCommand(),
			topoAdapter);
	}

	/**
	 * Arguments are ordered graphic then table here, and reversed in makeViewAsTable.
	 */
	public final static TvActionAdapter makeViewAsGraphic(TopologyAdapter topoAdapter) {
		return new TvActionAdapter(
			RuCnpFactory.makeResGroup("KFWtvA01", "kfw", ITopology.IMAGE_BUNDLE_ID), 
			new TvAnyViewAs("graphic", "table"), topoAdapter);
	}

	public final static TvActionAdapter makeViewAsTable(TopologyAdapter topoAdapter) {
		return new TvActionAdapter(
			RuCnpFactory.makeResGroup("KFWtvA02", "kfw", ITopology.IMAGE_BUNDLE_ID), 
			new TvAnyViewAs("table", "graphic"), 
			topoAdapter);
	}

	public final static TvActionAdapter makeZoomToSelected(final TopologyAdapter topoAdapter) {
		return new TvActionAdapter(
			new ResourceGroup("KFWtvA08"), 
			new TvGraphicZoomToSelected(),
			topoAdapter);
	}
}
