// Stand-in for the diagram and graph-layout library: a scroll pane around a manager view.
package ilog.views.swing;

import ilog.views.IlvManagerView;

import javax.swing.JScrollPane;

public class IlvJScrollManagerView extends JScrollPane {
	public IlvJScrollManagerView(IlvManagerView view) {
		super(view);
	}

	public IlvManagerView getView() {
		return (IlvManagerView) getViewport().getView();
	}

	public void setHorizontalScrollBarVisible(boolean visible) {
		setHorizontalScrollBarPolicy(visible ? HORIZONTAL_SCROLLBAR_AS_NEEDED : HORIZONTAL_SCROLLBAR_NEVER);
	}
}
