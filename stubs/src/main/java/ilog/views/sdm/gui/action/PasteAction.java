// Stand-in for the diagram and graph-layout library: pastes the clipboard into the active document.
package ilog.views.sdm.gui.action;

import ilog.views.sdm.gui.IlvSDMDocumentController;

import java.awt.event.ActionEvent;

public class PasteAction extends IlvSDMAction {
	public PasteAction(IlvSDMDocumentController controller) {
		super(controller, "Paste");
	}

	public void actionPerformed(ActionEvent e) {
		getDocument().paste();
	}
}
