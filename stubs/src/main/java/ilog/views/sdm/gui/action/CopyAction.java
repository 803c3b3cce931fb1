// Stand-in for the diagram and graph-layout library: copies the selection to the clipboard.
package ilog.views.sdm.gui.action;

import ilog.views.sdm.gui.IlvSDMDocumentController;

import java.awt.event.ActionEvent;

public class CopyAction extends IlvSDMAction {
	public CopyAction(IlvSDMDocumentController controller) {
		super(controller, "Copy");
	}

	public void actionPerformed(ActionEvent e) {
		getDocument().copy();
	}
}
