// Stand-in for the diagram and graph-layout library: brings the active graphic view's window to the front and gives the view the focus.
package ilog.views.sdm.gui.action;

import ilog.views.sdm.gui.IlvSDMDocumentController;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

public class ActivateAction extends IlvSDMAction {
	public ActivateAction(IlvSDMDocumentController controller) {
		super(controller, "Activate");
	}

	public void actionPerformed(ActionEvent e) {
		Window w = SwingUtilities.getWindowAncestor(getView());
		if (w != null)
			w.toFront();
		getView().requestFocusInWindow();
	}
}
