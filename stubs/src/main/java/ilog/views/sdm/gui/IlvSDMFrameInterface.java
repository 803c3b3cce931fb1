// Stand-in for the diagram and graph-layout library: a window showing a document view.
package ilog.views.sdm.gui;

public interface IlvSDMFrameInterface {
	IlvSDMDocumentViewInterface getDocumentView();

	void setClosed(boolean closed);
}
