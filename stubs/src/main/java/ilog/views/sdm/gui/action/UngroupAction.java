// Stand-in for the diagram and graph-layout library: ungroups the selection; the stand-in has no groups, so the action is never enabled.
package ilog.views.sdm.gui.action;

import ilog.views.sdm.gui.IlvSDMDocumentController;

import java.awt.event.ActionEvent;

public class UngroupAction extends IlvSDMAction {
	public UngroupAction(IlvSDMDocumentController controller) {
		super(controller, "Ungroup");
	}

	public boolean isEnabled() {
		return false;
	}

	public void actionPerformed(ActionEvent e) {
	}
}
