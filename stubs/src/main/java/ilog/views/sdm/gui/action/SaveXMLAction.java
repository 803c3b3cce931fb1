// Stand-in for the diagram and graph-layout library: saves the active document.
package ilog.views.sdm.gui.action;

import ilog.views.sdm.gui.IlvSDMDocumentController;

import java.awt.event.ActionEvent;

public class SaveXMLAction extends IlvSDMAction {
	public SaveXMLAction(IlvSDMDocumentController controller) {
		super(controller, "SaveXML");
	}

	public void actionPerformed(ActionEvent e) {
		getDocument().saveXML();
	}
}
