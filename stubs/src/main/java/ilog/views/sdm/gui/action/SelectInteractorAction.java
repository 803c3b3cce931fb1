// Stand-in for the diagram and graph-layout library: sets the application's select interactor on the active graphic view.
package ilog.views.sdm.gui.action;

import ilog.views.sdm.gui.IlvSDMGrapherDocumentViewInterface;
import ilog.views.sdm.gui.IlvSDMDocumentController;

import java.awt.event.ActionEvent;

public class SelectInteractorAction extends IlvSDMAction {
	public SelectInteractorAction(IlvSDMDocumentController controller) {
		super(controller, "SelectInteractor");
	}

	public void actionPerformed(ActionEvent e) {
		((IlvSDMGrapherDocumentViewInterface) getDocumentView()).selectInteractor();
		setSelectionState(true);
	}
}
