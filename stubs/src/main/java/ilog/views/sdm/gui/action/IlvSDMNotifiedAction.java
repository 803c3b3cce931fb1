// Stand-in for the diagram and graph-layout library: base of the actions that follow the state of the documents.
package ilog.views.sdm.gui.action;

import ilog.views.sdm.gui.IlvSDMDocumentController;

public abstract class IlvSDMNotifiedAction extends IlvSDMAction {
	protected IlvSDMNotifiedAction(IlvSDMDocumentController controller, String name) {
		super(controller, name);
	}
}
