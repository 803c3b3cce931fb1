// Stand-in for the diagram and graph-layout library: tiles the application's windows.
package ilog.views.sdm.gui.action;

import ilog.views.sdm.gui.IlvSDMDocumentController;

import java.awt.event.ActionEvent;

public class TileFramesAction extends IlvSDMAction {
	public TileFramesAction(IlvSDMDocumentController controller) {
		super(controller, "TileFrames");
	}

	public void actionPerformed(ActionEvent e) {
		getDocumentController().getApplication().tileFrames();
	}
}
