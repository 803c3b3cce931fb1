// Stand-in for the topology viewer library: a viewer of a topology, shown as a graphic or a table and driven by commands.
package com.ibm.ps.tv.api;

import com.ibm.ps.tv.api.cmd.ATvCmd;
import com.ibm.ps.tv.api.cmd.TvCmdData;

import java.util.List;

import javax.swing.JComponent;

public interface ITvViewer {
	ITvApp getApp();

	Model getModel();

	TvViewerProperties getViewerProperties();

	ITvViewerCallbacks getViewerCallbacks();

	TvCmdData createCmdData();

	TvCmdData executeCmd(ATvCmd cmd);

	TvCmdData executeCmd(ATvCmd cmd, TvCmdData data);

	void realizeGuiComponent();

	JComponent getGuiComponent();

	/** The objects a viewer shows. */
	interface Model {
		TvViewerContentList getModelData();

		void setModelData(TvViewerContentList data);

		/** The infos (ITvDisplayableElementInfo) of the nodes, links and connections of a list. */
		List getDEIs(TvViewerContentList list);
	}
}
