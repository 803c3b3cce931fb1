// Stand-in for the diagram and graph-layout library: groups the selection; the stand-in has no groups, so the action is never enabled.
package ilog.views.sdm.gui.action;

import ilog.views.sdm.gui.IlvSDMDocumentController;

import java.awt.event.ActionEvent;

public class GroupAction extends IlvSDMAction {
	public GroupAction(IlvSDMDocumentController controller) {
		super(controller, "Group");
	}

	public boolean isEnabled() {
		return false;
	}

	public void actionPerformed(ActionEvent e) {
	}
}
