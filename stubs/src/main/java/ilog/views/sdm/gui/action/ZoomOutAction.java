// Stand-in for the diagram and graph-layout library: zooms the active view out.
package ilog.views.sdm.gui.action;

import ilog.views.IlvPoint;
import ilog.views.sdm.gui.IlvSDMDocumentController;

import java.awt.event.ActionEvent;

public class ZoomOutAction extends IlvSDMAction {
	public ZoomOutAction(IlvSDMDocumentController controller) {
		super(controller, "ZoomOut");
	}

	public void actionPerformed(ActionEvent e) {
		getView().zoom(new IlvPoint(getView().getWidth() / 2f, getView().getHeight() / 2f), 0.5, 0.5, true);
	}
}
