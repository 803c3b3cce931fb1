/*
 * Gives each graph event its own operation code and passes it to the inherited dispatch. That
 * method applies each listener's filter and context, then calls deliver here. deliver turns the
 * code back into the matching PBasedGraph.Listener method.
 */
package candle.fw.model;

import java.util.EventListener;

/**
 * Hands the node, edge and property events of a PBasedGraph on to its PBasedGraph.Listener
 * listeners.
 */
public class PBasedGraphListenerDispatcher extends PBasedListenerDispatcher {
	/**
	 * Codes start at 3 because the base class uses 0 to 2 for the property events, and deliver
	 * must tell both kinds apart.
	 */
	private static final int NODE_ADDED = 3, NODE_REMOVED = 4, NODE_REPLACED = 5, EDGE_ADDED = 6,
		EDGE_REMOVED = 7;

	public void nodeAdded(PBasedEvent e) {
		dispatch(NODE_ADDED, e);
	}

	public void nodeRemoved(PBasedEvent e) {
		dispatch(NODE_REMOVED, e);
	}

	public void nodeReplaced(PBasedEvent e) {
		dispatch(NODE_REPLACED, e);
	}

	public void edgeAdded(PBasedEvent e) {
		dispatch(EDGE_ADDED, e);
	}

	public void edgeRemoved(PBasedEvent e) {
		dispatch(EDGE_REMOVED, e);
	}

	/**
	 * Every registered listener must implement PBasedGraph.Listener, or this cast throws
	 * ClassCastException. Any code not listed, EDGE_REMOVED included, falls to edgeRemoved.
	 */
	void deliver(EventListener l, int operation, PBasedEvent e) {
		PBasedGraph.Listener gl = (PBasedGraph.Listener) l;
		switch (operation) {
			case PROPERTY_ADDED: gl.propertyAdded(e); break;
			case PROPERTY_CHANGED: gl.propertyChanged(e); break;
			case PROPERTY_REMOVED: gl.propertyRemoved(e); break;
			case NODE_ADDED: gl.nodeAdded(e); break;
			case NODE_REMOVED: gl.nodeRemoved(e); break;
			case NODE_REPLACED: gl.nodeReplaced(e); break;
			case EDGE_ADDED: gl.edgeAdded(e); break;
			default: gl.edgeRemoved(e);
		}
	}
}
