// Stand-in for the diagram and graph-layout library: shows the application's overview.
package ilog.views.sdm.gui.action;

import ilog.views.sdm.gui.IlvSDMDocumentController;

import java.awt.event.ActionEvent;

public class ShowOverviewAction extends IlvSDMAction {
	public ShowOverviewAction(IlvSDMDocumentController controller) {
		super(controller, "ShowOverview");
	}

	public void actionPerformed(ActionEvent e) {
		getDocumentController().getApplication().showOverview();
	}
}
