// Stand-in for the diagram and graph-layout library: the application hosting SDM documents, as the documents, views and actions use it.
package ilog.views.sdm.gui;

import ilog.views.interactor.IlvSelectInteractor;
import ilog.views.sdm.gui.event.IlvSDMActiveDocumentViewListener;

public interface IlvSDMApplicationInterface extends IlvSDMActiveDocumentViewListener {
	String getDefaultStylesheet();

	IlvSelectInteractor createSelectInteractor();

	void cascadeFrames();

	void tileFrames();

	void showOverview();

	void showTableView(String name);
}
