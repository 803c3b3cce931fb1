// Stand-in for the topology viewer library: a plug-in giving the adornments drawn over nodes, links and connections.
package com.ibm.ps.tv.api;

import java.util.List;

public interface ITvTopologyRendererPlugin {
	/** Called once with the plug-in's initialisation string. */
	void initializeCodePlugin(String init);

	/** Lists of TvAdornmentSet. */
	List getNodeAdornmentSets();

	List getLinkAdornmentSets();

	List getConnectionAdornmentSets();
}
