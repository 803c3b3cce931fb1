// Stand-in for the diagram and graph-layout library: undoes the last change of the active document.
package ilog.views.sdm.gui.action;

import ilog.views.sdm.gui.IlvSDMDocumentController;

import java.awt.event.ActionEvent;

public class UndoAction extends IlvSDMAction {
	public UndoAction(IlvSDMDocumentController controller) {
		super(controller, "Undo");
	}

	public void actionPerformed(ActionEvent e) {
		if (getDocument().getUndoManager().canUndo())
			getDocument().getUndoManager().undo();
	}
}
