// Stand-in for the diagram and graph-layout library: redoes the last change undone.
package ilog.views.sdm.gui.action;

import ilog.views.sdm.gui.IlvSDMDocumentController;

import java.awt.event.ActionEvent;

public class RedoAction extends IlvSDMAction {
	public RedoAction(IlvSDMDocumentController controller) {
		super(controller, "Redo");
	}

	public void actionPerformed(ActionEvent e) {
		if (getDocument().getUndoManager().canRedo())
			getDocument().getUndoManager().redo();
	}
}
