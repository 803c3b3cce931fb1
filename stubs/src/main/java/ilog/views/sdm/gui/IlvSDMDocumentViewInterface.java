// Stand-in for the diagram and graph-layout library: a view of an SDM document.
package ilog.views.sdm.gui;

import ilog.views.IlvManagerView;
import ilog.views.sdm.gui.event.IlvSDMActiveDocumentViewListener;

public interface IlvSDMDocumentViewInterface extends IlvSDMActiveDocumentViewListener {
	IlvSDMDocument getDocument();

	/** The window showing the view, or null. */
	IlvSDMFrameInterface getFrame();

	void setFrame(IlvSDMFrameInterface frame);

	/** The manager view, or null for views of other kinds. */
	IlvManagerView getView();
}
