// Stand-in for the diagram and graph-layout library: closes the window of the active document view.
package ilog.views.sdm.gui.action;

import ilog.views.sdm.gui.IlvSDMDocumentController;

import java.awt.event.ActionEvent;

public class CloseAction extends IlvSDMAction {
	public CloseAction(IlvSDMDocumentController controller) {
		super(controller, "Close");
	}

	public void actionPerformed(ActionEvent e) {
		if (getDocumentView().getFrame() != null)
			getDocumentView().getFrame().setClosed(true);
	}
}
