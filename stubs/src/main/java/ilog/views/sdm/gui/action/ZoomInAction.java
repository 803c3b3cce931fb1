// Stand-in for the diagram and graph-layout library: zooms the active view in.
package ilog.views.sdm.gui.action;

import ilog.views.IlvPoint;
import ilog.views.sdm.gui.IlvSDMDocumentController;

import java.awt.event.ActionEvent;

public class ZoomInAction extends IlvSDMAction {
	public ZoomInAction(IlvSDMDocumentController controller) {
		super(controller, "ZoomIn");
	}

	public void actionPerformed(ActionEvent e) {
		getView().zoom(new IlvPoint(getView().getWidth() / 2f, getView().getHeight() / 2f), 2, 2, true);
	}
}
