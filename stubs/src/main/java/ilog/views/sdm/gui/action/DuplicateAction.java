// Stand-in for the diagram and graph-layout library: duplicates the selection.
package ilog.views.sdm.gui.action;

import ilog.views.sdm.gui.IlvSDMDocumentController;

import java.awt.event.ActionEvent;

public class DuplicateAction extends IlvSDMAction {
	public DuplicateAction(IlvSDMDocumentController controller) {
		super(controller, "Duplicate");
	}

	public void actionPerformed(ActionEvent e) {
		getDocument().duplicate();
	}
}
