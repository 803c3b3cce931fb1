// Stand-in for the diagram and graph-layout library: a table view of an SDM document's objects (ID, tag, name), maybe shared by several documents' windows.
package ilog.views.sdm.gui;

import ilog.views.IlvManagerView;
import ilog.views.sdm.IlvSDMModel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class IlvSDMTableView extends JPanel implements IlvSDMDocumentViewInterface {
	private static final String[] COLUMNS = {"ID", "Tag", "name"};
	private final IlvSDMDocument document_;
	private final boolean shared_;
	private IlvSDMFrameInterface frame_;

	public IlvSDMTableView(IlvSDMDocument document, boolean shared) {
		super(new BorderLayout());
		document_ = document;
		shared_ = shared;
		add(new JScrollPane(new JTable(new AbstractTableModel() {
			private List objects() {
				return Collections.list(document_.getEngine().getModel().getObjects());
			}

			public int getRowCount() {
				return objects().size();
			}

			public int getColumnCount() {
				return COLUMNS.length;
			}

			public String getColumnName(int c) {
				return COLUMNS[c];
			}

			public Object getValueAt(int r, int c) {
				IlvSDMModel m = document_.getEngine().getModel();
				Object o = objects().get(r);
				return c == 0 ? m.getID(o) : c == 1 ? o.toString() : m.getObjectProperty(o, "name");
			}
		})), BorderLayout.CENTER);
		document.addDocumentView(this);
	}

	public boolean isShared() {
		return shared_;
	}

	/** Leaves the document, closing the window it is in. */
	public void close() {
		document_.removeDocumentView(this);
		if (frame_ != null)
			frame_.setClosed(true);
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
		return null;
	}

	public void activeDocumentViewChanged(AWTEvent event) {
	}
}
