// Stand-in for the diagram and graph-layout library: zooms the active view onto a box the operator drags.
package ilog.views.sdm.gui.action;

import ilog.views.interactor.IlvZoomViewInteractor;
import ilog.views.sdm.gui.IlvSDMDocumentController;

import java.awt.event.ActionEvent;

public class ZoomBoxAction extends IlvSDMAction {
	public ZoomBoxAction(IlvSDMDocumentController controller) {
		super(controller, "ZoomBox");
	}

	public void actionPerformed(ActionEvent e) {
		getView().setInteractor(new IlvZoomViewInteractor());
	}
}
