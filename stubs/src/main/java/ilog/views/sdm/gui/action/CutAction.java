// Stand-in for the diagram and graph-layout library: moves the selection to the clipboard.
package ilog.views.sdm.gui.action;

import ilog.views.sdm.gui.IlvSDMDocumentController;

import java.awt.event.ActionEvent;

public class CutAction extends IlvSDMAction {
	public CutAction(IlvSDMDocumentController controller) {
		super(controller, "Cut");
	}

	public void actionPerformed(ActionEvent e) {
		getDocument().cut();
	}
}
