// Stand-in for the diagram and graph-layout library: keeps an application's SDM documents, the active document view and its listeners, and the actions, each enabled while the application, active document or active view is of the class it was added for.
package ilog.views.sdm.gui;

import ilog.views.sdm.gui.action.IlvSDMAction;
import ilog.views.sdm.gui.event.IlvSDMActiveDocumentViewListener;

import java.awt.AWTEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IlvSDMDocumentController {
	private final IlvSDMApplicationInterface application_;
	private final List<IlvSDMDocument> documents_ = new ArrayList<>();
	private final Map<IlvSDMAction, Class> actions_ = new LinkedHashMap<>();
	private final List<IlvSDMActiveDocumentViewListener> listeners_ = new ArrayList<>();
	private IlvSDMDocumentViewInterface activeView_;

	public IlvSDMDocumentController(IlvSDMApplicationInterface application) {
		application_ = application;
		listeners_.add(application);
	}

	public IlvSDMApplicationInterface getApplication() {
		return application_;
	}

	/** Adds the actions; none here. */
	public void initActions() {
	}

	public void addAction(IlvSDMAction action, Class appliesTo) {
		actions_.put(action, appliesTo);
		action.setEnabled(applies(appliesTo));
	}

	/** The action added under the name (its Action.NAME), or null. */
	public IlvSDMAction getAction(String name) {
		for (IlvSDMAction a : actions_.keySet())
			if (name.equals(a.getValue(IlvSDMAction.NAME)))
				return a;
		return null;
	}

	private boolean applies(Class c) {
		return c.isInstance(application_) || c.isInstance(getActiveDocument()) || c.isInstance(activeView_);
	}

	public void addDocument(IlvSDMDocument document) {
		documents_.add(document);
	}

	public void removeDocument(IlvSDMDocument document) {
		documents_.remove(document);
		if (activeView_ != null && activeView_.getDocument() == document)
			setActiveDocumentView(null);
	}

	/** The document of the active view, else the last one added. */
	public IlvSDMDocument getActiveDocument() {
		return activeView_ != null ? activeView_.getDocument() : documents_.isEmpty() ? null : documents_.get(documents_.size() - 1);
	}

	public IlvSDMDocumentViewInterface getActiveDocumentView() {
		return activeView_;
	}

	public void setActiveDocumentView(IlvSDMDocumentViewInterface view) {
		activeView_ = view;
		fireActiveDocumentViewChanged(null);
	}

	public void addActiveDocumentViewListener(IlvSDMActiveDocumentViewListener l) {
		listeners_.add(l);
	}

	public void removeActiveDocumentViewListener(IlvSDMActiveDocumentViewListener l) {
		listeners_.remove(l);
	}

	public void fireActiveDocumentViewChanged(AWTEvent event) {
		for (IlvSDMActiveDocumentViewListener l : new ArrayList<>(listeners_))
			l.activeDocumentViewChanged(event);
		fireActionStateChangedEvent();
	}

	/** Enables or disables each action for the application, document and view now active. */
	public void fireActionStateChangedEvent() {
		for (Map.Entry<IlvSDMAction, Class> e : actions_.entrySet())
			e.getKey().setEnabled(applies(e.getValue()));
	}
}
