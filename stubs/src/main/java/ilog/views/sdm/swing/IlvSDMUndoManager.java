// Stand-in for the diagram and graph-layout library: undo and redo of the changes made through an engine's model, which it wraps in an UndoSDMModel; changes made while adjusting are undone as one.
package ilog.views.sdm.swing;

import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.IlvSDMModel;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Enumeration;

public class IlvSDMUndoManager {
	private final Deque<Runnable[]> undo_ = new ArrayDeque<>(), redo_ = new ArrayDeque<>();
	private Runnable editListener_ = () -> { };
	private boolean adjusting_;
	private Runnable[] open_;

	public IlvSDMUndoManager(IlvSDMEngine engine) {
		engine.setModelFilter(m -> m instanceof UndoSDMModel ? m : new UndoSDMModel(this, m));
	}

	/** Told of every change, done, undone or redone. */
	public void setEditListener(Runnable listener) {
		editListener_ = listener;
	}

	private void record(Runnable undo, Runnable redo) {
		if (adjusting_ && open_ != null) {
			Runnable[] edit = open_;
			open_ = new Runnable[] {() -> { undo.run(); edit[0].run(); }, () -> { edit[1].run(); redo.run(); }};
			undo_.pop();
		} else if (adjusting_)
			open_ = new Runnable[] {undo, redo};
		undo_.push(adjusting_ ? open_ : new Runnable[] {undo, redo});
		redo_.clear();
		editListener_.run();
	}

	/** While adjusting, the changes made join one edit; ending it closes the edit. */
	public void setAdjusting(boolean adjusting) {
		adjusting_ = adjusting;
		open_ = null;
	}

	public void discardAllEdits() {
		undo_.clear();
		redo_.clear();
		open_ = null;
	}

	public boolean canUndo() {
		return !undo_.isEmpty();
	}

	public boolean canRedo() {
		return !redo_.isEmpty();
	}

	public void undo() {
		Runnable[] edit = undo_.pop();
		edit[0].run();
		redo_.push(edit);
		editListener_.run();
	}

	public void redo() {
		Runnable[] edit = redo_.pop();
		edit[1].run();
		undo_.push(edit);
		editListener_.run();
	}

	/** A model passing everything to the model it filters and recording each change. */
	public static class UndoSDMModel implements IlvSDMModel {
		private final IlvSDMUndoManager manager_;
		private final IlvSDMModel model_;

		UndoSDMModel(IlvSDMUndoManager manager, IlvSDMModel model) {
			manager_ = manager;
			model_ = model;
		}

		public IlvSDMModel getFilteredModel() {
			return model_;
		}

		public Enumeration getObjects() {
			return model_.getObjects();
		}

		public void addObject(Object object, Object parent, Object before) {
			model_.addObject(object, parent, before);
			manager_.record(() -> model_.removeObject(object), () -> model_.addObject(object, parent, before));
		}

		public void removeObject(Object object) {
			model_.removeObject(object);
			manager_.record(() -> model_.addObject(object, null, null), () -> model_.removeObject(object));
		}

		public boolean isLink(Object object) {
			return model_.isLink(object);
		}

		public Object getFrom(Object link) {
			return model_.getFrom(link);
		}

		public Object getTo(Object link) {
			return model_.getTo(link);
		}

		public String getID(Object object) {
			return model_.getID(object);
		}

		public Object getObjectProperty(Object object, String property) {
			return model_.getObjectProperty(object, property);
		}

		public void setObjectProperty(Object object, String property, Object value) {
			Object old = model_.getObjectProperty(object, property);
			model_.setObjectProperty(object, property, value);
			manager_.record(() -> model_.setObjectProperty(object, property, old), () -> model_.setObjectProperty(object, property, value));
		}

		public Object createNode(String tag) {
			return model_.createNode(tag);
		}

		public Object createLink(String tag) {
			return model_.createLink(tag);
		}
	}
}
