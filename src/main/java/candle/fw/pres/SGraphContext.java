package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.MappedEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.StateEvent;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.OrderedMap;
import com.objectspace.jgl.predicates.GreaterNumber;

import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * The context of a navigator view: its model is the view's tree of navigator items ("-1020" id),
 * shown by the navigator's tree adapters. It keeps, per item, the latest situation event the
 * state events reported for each situation and origin, and tells its adapters when the user
 * selects an event. As the whole tree is in the model, opening, closing and paging its branches
 * loads nothing and is never vetoed.
 */
public class SGraphContext extends Context implements CollapseExpandEventListener {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("SGraphContext", "candle.fw.pres", "1.0");

	private transient boolean contextSwitchInProgress;
	/**
	 * Events are keyed by item identity, so an equal but different item gets its own list. Nothing
	 * here removes entries.
	 */
	private final transient IdentityHashMap events = new IdentityHashMap();

	/** Whether the node is a situation event shown in the tree. */
	public static boolean isEventNode(PBased node) {
		// A missing type property gives false.
		return "EVENT".equals(node.getProperty("-1021"));
	}

	/** Whether the navigator is switching to this context (or away from it). */
	public boolean isContextSwitchInProgress() {
		return contextSwitchInProgress;
	}

	public void setContextSwitchInProgress(boolean inProgress) {
		contextSwitchInProgress = inProgress;
	}

	/** The navigator item of the id, or null. */
	public MutablePBased getNode(String id) {
		PBasedModel model = getModel();
		// Only a tree model can be searched by id, so any other model gives null.
		if (!(model instanceof PBasedTree))
			return null;
		PropertySet pattern = new PropertySet();
		pattern.putProperty("-1020", id);
		Enumeration found = ((PBasedTree) model).find(pattern);
		// When several items share the id, only the first match is used.
		return found.hasMoreElements() ? (MutablePBased) found.nextElement() : null;
	}

	/** Opens the tree of each tree adapter down to the item of the id. */
	public void expandBranchToNode(String id) {
		MutablePBased node = getNode(id);
		if (node != null)
			expand(node);
	}

	/**
	 * Readies the items under the node for a search (of the target data, for the requester): the
	 * view's whole tree is in the model, so nothing is to be loaded; when shown, the adapters' trees
	 * open at the node.
	 */
	public void expandSubtree(PBased node, PropertySet targetData, PresentationAdapter requester, boolean show) {
		if (show)
			expand(node);
	}

	private void expand(PBased node) {
		Function f = unit.entry(entryOf.Private, "expand(PBased)");
		// The model must be a PBasedTree, otherwise this cast throws ClassCastException.
		TreePath path = new TreePath(((PBasedTree) getModel()).getPathForNode(node));
		for (Enumeration e = getAdapters(); e.hasMoreElements();) {
			Object component = ((Adapter) e.nextElement()).getComponent();
			// makeVisible opens the item's parents without selecting it. Adapters whose component
			// is not a JTree are left alone.
			if (component instanceof JTree)
				((JTree) component).makeVisible(path);
		}
		f.exit();
	}

	/** Also records the event for each item it is about, replacing one of the same situation and origin (a deleted one goes). */
	public void setModelObjectState(PBasedModel locator, MappedEvent eventInfo, int seqno, int severity, int operation,
		int objectSeverity, int stateAcknowledged) {
		// The base context handles the state first. The per-item lists are kept only for graph
		// models.
		super.setModelObjectState(locator, eventInfo, seqno, severity, operation, objectSeverity, stateAcknowledged);
		if (eventInfo != null && getModel() instanceof PBasedGraph)
			for (Enumeration e = modelObjects(locator); e.hasMoreElements();) {
				Object node = e.nextElement();
				Vector list = nodeEvents(node);
				// With a null sourceId, any event of the same situation is taken as the old one.
				MappedEvent old = find(list, eventInfo.id, eventInfo.sourceId);
				if (old != null)
					list.removeElement(old);
				// The reported severity overwrites the event's own. The same event object is
				// recorded on every item it concerns.
				eventInfo.severity = severity;
				// A deleted event only removes the old entry, which can leave the item's list
				// empty.
				if (operation != StateEvent.EVENT_DELETED)
					list.addElement(eventInfo);
				showEvents((MutablePBased) node, list);
			}
	}

	/**
	 * The item's event list as its flyover and glyphs read it ("-1029": the severities, highest
	 * first, each to its events); an item without events has none.
	 */
	private static void showEvents(MutablePBased node, Vector list) {
		// GreaterNumber orders the keys descending, so severity 50 comes before 20. Within one
		// severity the events keep list order.
		OrderedMap bySeverity = new OrderedMap(new GreaterNumber());
		for (Enumeration e = list.elements(); e.hasMoreElements();) {
			MappedEvent m = (MappedEvent) e.nextElement();
			Vector same = (Vector) bySeverity.get(Integer.valueOf(m.severity));
			if (same == null)
				bySeverity.put(Integer.valueOf(m.severity), same = new Vector());
			same.addElement(m);
		}
		// An empty list removes the map, so no stale severities stay on the item.
		if (bySeverity.size() > 0)
			node.putProperty("-1029", bySeverity);
		else
			node.removeProperty("-1029");
	}

	/**
	 * The event recorded for the item of the situation and origin. The display item (atomize) is
	 * not part of the recorded event, so it does not narrow the search.
	 */
	public MappedEvent locateEventInNode(PBased node, String situation, String origin, String atomize) {
		return find(nodeEvents(node), situation, origin);
	}

	/** The user selected the event of the row: the adapters tell their event listeners. */
	public void eventSelected(PBased row, MappedEvent event) {
		Function f = unit.entry(entryOf.Public, "eventSelected(PBased,MappedEvent)");
		for (Enumeration e = getAdapters(); e.hasMoreElements();)
			((Adapter) e.nextElement()).eventSelected(row, event.mapDataToTable());
		f.exit();
	}

	/**
	 * Synchronized so that two callers cannot each create a separate list for the same item.
	 */
	private synchronized Vector nodeEvents(Object node) {
		Vector list = (Vector) events.get(node);
		if (list == null)
			events.put(node, list = new Vector());
		return list;
	}

	private static MappedEvent find(Vector list, String situation, String origin) {
		for (Enumeration e = list.elements(); e.hasMoreElements();) {
			MappedEvent m = (MappedEvent) e.nextElement();
			// A null situation matches nothing, and a null origin matches any origin.
			if (situation != null && situation.equals(m.id) && (origin == null || origin.equals(m.sourceId)))
				return m;
		}
		return null;
	}

	public void willExpand(CollapseExpandEvent event) {
	}

	public void willCollapse(CollapseExpandEvent event) {
	}

	public void hasExpanded(CollapseExpandEvent event) {
	}

	public void hasCollapsed(CollapseExpandEvent event) {
	}

	public void moreSelected(CollapseExpandEvent event) {
	}

	public void pageSelected(CollapseExpandEvent event) {
	}
}
