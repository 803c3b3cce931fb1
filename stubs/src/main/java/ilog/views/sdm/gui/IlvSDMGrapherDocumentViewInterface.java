// Stand-in for the diagram and graph-layout library: a graphic view of an SDM document.
package ilog.views.sdm.gui;

public interface IlvSDMGrapherDocumentViewInterface extends IlvSDMDocumentViewInterface {
	/** Sets the application's select interactor on the view. */
	void selectInteractor();
}
