// Stand-in for the diagram and graph-layout library: fits the active view to its contents.
package ilog.views.sdm.gui.action;

import ilog.views.sdm.gui.IlvSDMDocumentController;

import java.awt.event.ActionEvent;

public class FitToContentsAction extends IlvSDMAction {
	public FitToContentsAction(IlvSDMDocumentController controller) {
		super(controller, "FitToContents");
	}

	public void actionPerformed(ActionEvent e) {
		getView().fitTransformerToContent();
	}
}
