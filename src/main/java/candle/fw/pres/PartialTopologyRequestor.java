package candle.fw.pres;

import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;

/** Told by a PartialTopologyHelper of the parts of a topology it asks the server for. */
public interface PartialTopologyRequestor
{
	/** A request for a part is about to go; its constraints may still be changed. */
	public void preTopologyRequest(PBasedRequest request);

	/** The part the server answered, before it is merged. */
	public void topologyRequestComplete(PBasedTree part);

	/** The part is merged into the topology. */
	public void topologyUpdateComplete(PBasedTree topology);

	/**
	 * The request for a part ended with the given exception. canceled is true when the request
	 * ended by being cancelled.
	 */
	public void topologyRequestFailed(Exception e, boolean canceled);

	/** A node the merge put into the topology, or took out of it. */
	public void addNodeReference(PBased node);

	/**
	 * Counterpart of addNodeReference, for a node the merge took out of the topology.
	 */
	public void removeNodeReference(PBased node);

	/** The topology's node equal to the given one, or null. */
	public PBased getNodeReference(PBased node);

	/** The topology's node of the id, or null. */
	public PBased getNodeReference(String id);
}
