package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the ActionAdapters of a menu bar, tool bar or popup by action id, and, as their listener,
 * hands each performed action on to its own listeners in the order they were added.
 */
public class ActionDispatcher implements ActionAdapterListener {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("ActionDispatcher", "candle.fw.pres", "1.0");

	private final Hashtable actions = new Hashtable();
	private final Vector listeners = new Vector();

	/** Registers the action under its id, replacing one registered before under that id. */
	public void addAction(ActionAdapter action) {
		// Actions are keyed by their id at the time they are added; changing an action's id
		// afterwards leaves it under the old key.
		actions.put(Integer.valueOf(action.getAction()), action);
	}

	/** The action registered under id, or null. */
	public ActionAdapter getAction(int id) {
		return (ActionAdapter) actions.get(Integer.valueOf(id));
	}

	public void addListener(ActionAdapterListener listener) {
		listeners.addElement(listener);
	}

	/** Removes all listeners. */
	public void removeListener() {
		listeners.removeAllElements();
	}

	/** Removes the actions and the listeners, so the dispatcher can be filled anew. */
	public void clear() {
		actions.clear();
		listeners.removeAllElements();
	}

	/**
	 * Same as clear, so a cleaned-up dispatcher can be filled again.
	 */
	public void cleanup() {
		clear();
	}

	public void actionPerformed(ActionAdapterEvent event) {
		Function f = unit.entry(entryOf.Public, "actionPerformed(ActionAdapterEvent)");
		// Dispatch works on a copy, so a listener that adds or removes listeners during delivery
		// changes only later rounds.
		Object[] copy = listeners.toArray();
		if (f.isTracing(classOf.Detail))
			f.print("Action " + event.getAction() + " to " + copy.length + " listeners");
		// A listener that throws stops delivery to the listeners after it, and f.exit is then
		// skipped.
		for (int i = 0; i < copy.length; i++)
			((ActionAdapterListener) copy[i]).actionPerformed(event);
		f.exit();
	}
}
