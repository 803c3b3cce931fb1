// Stand-in for the diagram and graph-layout library: the graphic view of an SDM document (an SDM view in a scroll pane); it becomes the active view when made or clicked.
package ilog.views.sdm.gui;

import ilog.views.IlvManagerView;
import ilog.views.sdm.IlvSDMView;
import ilog.views.swing.IlvJScrollManagerView;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class IlvSDMGrapherView extends JPanel implements IlvSDMGrapherDocumentViewInterface {
	private final IlvSDMDocument document_;
	private final IlvSDMView view_;
	private IlvSDMFrameInterface frame_;

	public IlvSDMGrapherView(IlvSDMDocument document) {
		super(new BorderLayout());
		document_ = document;
		view_ = new IlvSDMView(document.getEngine());
		add(new IlvJScrollManagerView(view_), BorderLayout.CENTER);
		view_.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (document_.getDocumentController().getActiveDocumentView() != IlvSDMGrapherView.this)
					document_.getDocumentController().setActiveDocumentView(IlvSDMGrapherView.this);
			}
		});
		selectInteractor();
		document.addDocumentView(this);
	}

	public IlvSDMDocument getDocument() {
		return document_;
	}

	public IlvSDMFrameInterface getFrame() {
		return frame_;
	}

	public void setFrame(IlvSDMFrameInterface frame) {
		frame_ = frame;
	}

	public IlvManagerView getView() {
		return view_;
	}

	public void selectInteractor() {
		view_.setInteractor(document_.getDocumentController().getApplication().createSelectInteractor());
	}

	public void activeDocumentViewChanged(AWTEvent event) {
	}
}
