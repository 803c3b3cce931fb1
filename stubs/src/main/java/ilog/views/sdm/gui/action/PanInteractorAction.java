// Stand-in for the diagram and graph-layout library: lets the operator drag the active view's contents.
package ilog.views.sdm.gui.action;

import ilog.views.interactor.IlvPanInteractor;
import ilog.views.sdm.gui.IlvSDMDocumentController;

import java.awt.event.ActionEvent;

public class PanInteractorAction extends IlvSDMAction {
	public PanInteractorAction(IlvSDMDocumentController controller) {
		super(controller, "PanInteractor");
	}

	public void actionPerformed(ActionEvent e) {
		getView().setInteractor(new IlvPanInteractor());
	}
}
