// Stand-in for the diagram and graph-layout library: base of the actions on SDM documents and views (named by Action.NAME).
package ilog.views.sdm.gui.action;

import ilog.views.IlvManagerView;
import ilog.views.sdm.gui.IlvSDMDocument;
import ilog.views.sdm.gui.IlvSDMDocumentController;
import ilog.views.sdm.gui.IlvSDMDocumentViewInterface;

import javax.swing.AbstractAction;

public abstract class IlvSDMAction extends AbstractAction {
	private final IlvSDMDocumentController controller_;

	protected IlvSDMAction(IlvSDMDocumentController controller, String name) {
		super(name);
		controller_ = controller;
	}

	public IlvSDMDocumentController getDocumentController() {
		return controller_;
	}

	public IlvSDMDocument getDocument() {
		return controller_.getActiveDocument();
	}

	public IlvSDMDocumentViewInterface getDocumentView() {
		return controller_.getActiveDocumentView();
	}

	/** The manager view of the active document view. */
	protected IlvManagerView getView() {
		return getDocumentView().getView();
	}

	public void setSelectionState(boolean selected) {
		putValue(SELECTED_KEY, selected);
	}
}
