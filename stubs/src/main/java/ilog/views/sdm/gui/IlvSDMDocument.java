// Stand-in for the diagram and graph-layout library: an SDM document: an engine whose model changes can be undone, its views, and cut, copy and paste of the selected objects; it is kept in memory (saving marks it unchanged).
package ilog.views.sdm.gui;

import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.model.IlvDefaultSDMLink;
import ilog.views.sdm.model.IlvDefaultSDMNode;
import ilog.views.sdm.swing.IlvSDMUndoManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class IlvSDMDocument {
	private static List<IlvDefaultSDMNode> clipboard_ = new ArrayList<>();
	protected boolean isDocumentChanged;
	private final IlvSDMDocumentController controller_;
	private final URL url_;
	private final IlvSDMEngine engine_ = new IlvSDMEngine();
	private final IlvSDMUndoManager undo_ = new IlvSDMUndoManager(engine_);
	private final Vector views_ = new Vector();
	private boolean editable_ = true;

	public IlvSDMDocument(IlvSDMDocumentController controller, URL url) {
		controller_ = controller;
		url_ = url;
		undo_.setEditListener(() -> {
			isDocumentChanged = true;
			controller.fireActionStateChangedEvent();
		});
		controller.addDocument(this);
	}

	public IlvSDMDocumentController getDocumentController() {
		return controller_;
	}

	public IlvSDMEngine getEngine() {
		return engine_;
	}

	public IlvSDMUndoManager getUndoManager() {
		return undo_;
	}

	public boolean isDocumentChanged() {
		return isDocumentChanged;
	}

	public boolean isEditable() {
		return editable_;
	}

	public void setEditable(boolean editable) {
		editable_ = editable;
	}

	public String getFilename() {
		String path = url_ == null ? "" : url_.getPath();
		return path.isEmpty() ? "untitled" : path.substring(path.lastIndexOf('/') + 1);
	}

	public Vector getDocumentViews() {
		return views_;
	}

	public IlvSDMDocumentViewInterface getMainDocumentView() {
		return views_.isEmpty() ? null : (IlvSDMDocumentViewInterface) views_.firstElement();
	}

	/** Adds a view, which becomes the active one. */
	public void addDocumentView(IlvSDMDocumentViewInterface view) {
		views_.add(view);
		controller_.setActiveDocumentView(view);
	}

	public void removeDocumentView(IlvSDMDocumentViewInterface view) {
		views_.remove(view);
	}

	/** Whether the window of a view may close; yes here. */
	public boolean acceptClose(IlvSDMFrameInterface frame) {
		return true;
	}

	public void saveXML() {
		isDocumentChanged = false;
		controller_.fireActionStateChangedEvent();
	}

	/** Copies the selected nodes, and the links between them, to the clipboard. */
	public void copy() {
		List<Object> selected = engine_.getSelectedObjects();
		Map<Object, IlvDefaultSDMNode> copies = new IdentityHashMap<>();
		for (Object o : selected)
			if (!(o instanceof IlvDefaultSDMLink))
				copies.put(o, ((IlvDefaultSDMNode) o).copy());
		clipboard_ = new ArrayList<>(copies.values());
		for (Object o : selected)
			if (o instanceof IlvDefaultSDMLink && copies.containsKey(((IlvDefaultSDMLink) o).getFrom()) && copies.containsKey(((IlvDefaultSDMLink) o).getTo())) {
				IlvDefaultSDMLink l = (IlvDefaultSDMLink) ((IlvDefaultSDMLink) o).copy();
				l.setFrom(copies.get(l.getFrom()));
				l.setTo(copies.get(l.getTo()));
				clipboard_.add(l);
			}
	}

	/** Removes the selected objects and the links of removed nodes. */
	public void delete() {
		IlvSDMModel m = engine_.getModel();
		List<Object> gone = engine_.getSelectedObjects();
		for (Object o : Collections.list(m.getObjects()))
			if (m.isLink(o) && (gone.contains(m.getFrom(o)) || gone.contains(m.getTo(o))) && !gone.contains(o))
				gone.add(o);
		for (Object o : gone)
			m.removeObject(o);
	}

	public void cut() {
		copy();
		delete();
	}

	public void duplicate() {
		copy();
		paste();
	}

	/** Adds copies of the clipboard's objects, 20 lower and to the right. */
	public void paste() {
		Map<Object, IlvDefaultSDMNode> copies = new IdentityHashMap<>();
		for (IlvDefaultSDMNode n : clipboard_)
			copies.put(n, n.copy());
		for (IlvDefaultSDMNode n : clipboard_) {
			IlvDefaultSDMNode c = copies.get(n);
			if (c instanceof IlvDefaultSDMLink) {
				((IlvDefaultSDMLink) c).setFrom(copies.get(((IlvDefaultSDMLink) n).getFrom()));
				((IlvDefaultSDMLink) c).setTo(copies.get(((IlvDefaultSDMLink) n).getTo()));
			} else
				for (String xy : new String[] {"x", "y"})
					if (c.getProperty(xy) != null)
						c.setProperty(xy, Float.toString(Float.parseFloat(c.getProperty(xy).toString()) + 20));
		}
		for (IlvDefaultSDMNode n : clipboard_)
			if (!(n instanceof IlvDefaultSDMLink))
				engine_.getModel().addObject(copies.get(n), null, null);
		for (IlvDefaultSDMNode n : clipboard_)
			if (n instanceof IlvDefaultSDMLink)
				engine_.getModel().addObject(copies.get(n), null, null);
	}
}
