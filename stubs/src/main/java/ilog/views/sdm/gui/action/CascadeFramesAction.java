// Stand-in for the diagram and graph-layout library: cascades the application's windows.
package ilog.views.sdm.gui.action;

import ilog.views.sdm.gui.IlvSDMDocumentController;

import java.awt.event.ActionEvent;

public class CascadeFramesAction extends IlvSDMAction {
	public CascadeFramesAction(IlvSDMDocumentController controller) {
		super(controller, "CascadeFrames");
	}

	public void actionPerformed(ActionEvent e) {
		getDocumentController().getApplication().cascadeFrames();
	}
}
