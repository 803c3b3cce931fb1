// Stand-in for the diagram and graph-layout library: shows the active view at its natural size.
package ilog.views.sdm.gui.action;

import ilog.views.IlvTransformer;
import ilog.views.sdm.gui.IlvSDMDocumentController;

import java.awt.event.ActionEvent;

public class ZoomInitAction extends IlvSDMAction {
	public ZoomInitAction(IlvSDMDocumentController controller) {
		super(controller, "ZoomInit");
	}

	public void actionPerformed(ActionEvent e) {
		getView().setTransformer(new IlvTransformer());
	}
}
