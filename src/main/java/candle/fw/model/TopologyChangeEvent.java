package candle.fw.model;

import candle.fw.FW_Globals;

/**
 * A plain holder of the entity, node and parent identity plus the action code of one topology
 * change.
 */
public class TopologyChangeEvent implements AbstractEvent
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    /**
	 * Represents the object identification that this state refers to, either the first column of
	 * a univeral table (FromAgents or FromZTSA) or first column of an ITM table, univ.managedsystem.
	 */
	public String entityId;

	/**
	 * Represents the entity type of the node which has been changed in the universal topology
	 * because of the topology change event.  The entity type and the entity origin together identify
	 * which node is to be modified because of the topology change event.
	 */
	public String entityType;

	/**
	 * Represents the object identification of the node associated with the branch within the topology
	 * associated with the defined topology event. The node represent a unique combinatin of the tree
	 * topology being updated and the actual node being updated.
	 */
    public String nodeId;

    /**
     * Represents the entity type of the node which has been changed in the universal topology
     * because of the topology change branch event.
     */
    public String nodeType;

    /**
     * Represents the parent identification of the node associated with the branch associated with an
     * added or updated topology branch event.  Use of the parent ID information is dependent on the
     * predecessor node being present in the client-side topology model.
     */
    public String parentId;

    /**
     * Represents the entity type of the node associated with the parent complimentary to the parent
     * ID field.
     */
    public String parentType;

	/**
	 * Represents the action associated with the topology change event.  This causes the topology
	 * represented within the universal table to be realized and populated within the client modes
     * tree.
	 */
	public int action;

    /**
     * Constant used to indicate that the event has no action associated with it.  This should never
     * be encountered in a received event and represents an initialization value only.
     */
    public final static int NO_ACTION = 0;

    /**
     * Constant used to indicate that a hierarchical node is being added to the pre-exisiting topology
     * represented by the tree.
     */
    public final static int BRANCH_ADDED = 1;

    /**
     * Constant used to indicate that a hierarchical node is being remove from a pre-existing topology
     * represented by a tree.
     */
    public final static int BRANCH_REMOVED = 2;

    /**
     * Constant used to indicate that a hierarchical node topology is being deleted from a tree.
     */
    public final static int TOPOLOGY_REMOVED = 3;

    /**
     * Constant used to indicate that a hierarchical node is being updated within a pre-exisiting topology
     * represented by a tree.
     */
    public final static int NODE_UPDATED = 4;

    /**
     * Constant used to indicate that a hierarchical node topology is being added to a topology represented
     * by e tree and results in the addition of a single node topology.
     */
    public final static int BRANCH_UPDATED = 5;

    /**
     * Constant used to indicate that a hierarchical node topology is being deleted and then added from the
     * topology represented by a tree.
     */
    public final static int TOPOLOGY_UPDATED = 6;

    /**
     * Constant used to indicate that a hierarchical node topology is being deleted from a pre-exisiting
     * topology and subsequently added to that topology as a set of nodes.
     */
    public final static int BRANCH_RESET = 7;

    /**
     * Constructor for an TopologyChangeEvent object.
     */
    public TopologyChangeEvent()
    {
	}

	public String toString()
	{
		final StringBuffer buffer = new StringBuffer("TopologyChangeEvent:");

		String label;

		// Each action code maps to a fixed label; any other value, including those outside 0 to 7,
		// shows its number so unexpected codes stay visible.
		switch (action)
		{
			case NO_ACTION		    :	label = "No Action";
										break;
			case BRANCH_ADDED	    :	label = "Branch Added";
										break;
			case BRANCH_REMOVED	    :	label = "Branch Removed";
										break;
			case TOPOLOGY_REMOVED	:	label = "Topology Removed";
										break;
			case NODE_UPDATED	    :	label = "Node Updated";
										break;
			case BRANCH_UPDATED	    :	label = "Branch Updated";
										break;
			case TOPOLOGY_UPDATED	:	label = "Topology Updated";
										break;
			case BRANCH_RESET	    :	label = "Branch Reset";
										break;
			default 				:   label = "Unknown Action Code - " + Integer.toString(action);
		}

		// Fields are appended as they are, so unset ones print as "null".
		buffer.append('\n').append("...Action: ").append(label);
		buffer.append('\n').append("...Entity ID: ").append(entityId);
		buffer.append('\n').append("...Entity Type: ").append(entityType);
		buffer.append('\n').append("...Node ID: ").append(nodeId);
		buffer.append('\n').append("...Node Type:").append(nodeType);
		buffer.append('\n').append("...Parent ID: ").append(parentId);
		buffer.append('\n').append("...Parent Type: ").append(parentType);

		return buffer.toString();
	}
}
