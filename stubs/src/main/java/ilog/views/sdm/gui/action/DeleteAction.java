// Stand-in for the diagram and graph-layout library: deletes the selection.
package ilog.views.sdm.gui.action;

import ilog.views.sdm.gui.IlvSDMDocumentController;

import java.awt.event.ActionEvent;

public class DeleteAction extends IlvSDMAction {
	public DeleteAction(IlvSDMDocumentController controller) {
		super(controller, "Delete");
	}

	public void actionPerformed(ActionEvent e) {
		getDocument().delete();
	}
}
