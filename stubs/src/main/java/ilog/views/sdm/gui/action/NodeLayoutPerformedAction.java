// Stand-in for the diagram and graph-layout library: places the nodes of the active view on a grid.
package ilog.views.sdm.gui.action;

import ilog.views.IlvGrapher;
import ilog.views.graphlayout.IlvGraphLayoutException;
import ilog.views.graphlayout.grid.IlvGridLayout;
import ilog.views.sdm.gui.IlvSDMDocumentController;

import java.awt.event.ActionEvent;

public class NodeLayoutPerformedAction extends IlvSDMAction {
	public NodeLayoutPerformedAction(IlvSDMDocumentController controller) {
		super(controller, "NodeLayoutPerformed");
	}

	public void actionPerformed(ActionEvent e) {
		IlvGridLayout layout = new IlvGridLayout();
		layout.attach((IlvGrapher) getView().getManager());
		try {
			layout.performLayout();
		} catch (IlvGraphLayoutException x) {
			throw new IllegalStateException(x);
		} finally {
			layout.detach();
		}
	}
}
