// Stand-in for the topology viewer library: the standard renderer plug-in; it draws no adornments unless a subclass gives some.
package com.ibm.ps.tv.plugins.topo;

import com.ibm.ps.tv.api.ITvTopologyRendererPlugin;

import java.util.ArrayList;
import java.util.List;

public class TivoliTopologyRendererPlugin implements ITvTopologyRendererPlugin {
	public void initializeCodePlugin(String init) {
	}

	public List getNodeAdornmentSets() {
		return new ArrayList();
	}

	public List getLinkAdornmentSets() {
		return new ArrayList();
	}

	public List getConnectionAdornmentSets() {
		return new ArrayList();
	}
}
