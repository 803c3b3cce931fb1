package candle.fw.util;

import com.objectspace.jgl.BidirectionalIterator;

/**
 * A graph of nodes joined by edges.
 */
public interface Graph {
	/** Walks the nodes of a graph. */
	interface Iterator extends BidirectionalIterator {
	}
}
