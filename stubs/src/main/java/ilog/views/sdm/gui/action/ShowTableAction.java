// Stand-in for the diagram and graph-layout library: shows the application's table view.
package ilog.views.sdm.gui.action;

import ilog.views.sdm.gui.IlvSDMDocumentController;

import java.awt.event.ActionEvent;

public class ShowTableAction extends IlvSDMAction {
	public ShowTableAction(IlvSDMDocumentController controller) {
		super(controller, "ShowTable");
	}

	public void actionPerformed(ActionEvent e) {
		getDocumentController().getApplication().showTableView(null);
	}
}
