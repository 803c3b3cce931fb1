package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.adapters.TreeAdapter;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.util.Enumeration;

/**
 * A navigator view's topology loaded a part at a time. A node whose child count ("-1048", the
 * server's) exceeds the children loaded gets a dummy child, so its tree shows it can open.
 * Expanding it asks the server (TOPOLOGY get of the view) for the node and its children ("NODE",
 * "-1055", "-1049" 1, the constraints put here, and "-2107"/"-2106" when the paging control names
 * it) and adds what is new; the requestor hears of the request and of the update.
 */
public class PartialTopologyHelper
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("PartialTopologyHelper", "candle.fw.pres", "1.0");

	private PBasedTree graph;
	private String objectType, objectId;
	private PartialTopologyRequestor requestor;
	private PropertySet constraints = new PropertySet();
	private String pagingNode;
	private int pagingLimit;

	public PartialTopologyHelper()
	{
	}

	public PartialTopologyHelper(PBasedTree graph, String objectType, String objectId, PartialTopologyRequestor requestor)
	{
		setGraph(graph);
		setRequestParameters(objectType, objectId);
		setTopologyRequestor(requestor);
	}

	/** The topology to complete; its unloaded branches get dummy children. */
	public void setGraph(PBasedTree graph)
	{
		this.graph = graph;
		// The dummies are added at once, so the tree shows open handles before anything is
		// expanded.
		if (graph != null)
			runNodesForDummies(graph);
	}

	public PBasedGraph getGraph()
	{
		return graph;
	}

	/** The view the parts are asked of: its topology type and id. */
	public void setRequestParameters(String objectType, String objectId)
	{
		this.objectType = objectType;
		this.objectId = objectId;
	}

	public void setTopologyRequestor(PartialTopologyRequestor requestor)
	{
		this.requestor = requestor;
	}

	/** A constraint every request for a part carries. */
	public void putRequestConstraint(String key, Object value)
	{
		constraints.putProperty(key, value);
	}

	/** The next request for the node's children asks for that page. */
	public void setPagingControls(String node, int limit)
	{
		pagingNode = node;
		pagingLimit = limit;
	}

	public PBased getNodeReference(String id)
	{
		// Nodes are found by a key holding only the id "-1020".
		return graph == null || id == null ? null : graph.findFirstNode(key(id));
	}

	/** Forgets the topology, the requestor and the constraints. */
	public void cleanup()
	{
		graph = null;
		requestor = null;
		constraints = new PropertySet();
		pagingNode = null;
	}

	/** Loads the node's children unless they are all in; the requestor is told of the update. */
	public void expandNode(PBased node)
	{
		Function f = unit.entry(entryOf.Public, "expandNode(PBased)");
		// The graph's own node for the one given, so a copy of a node also works.
		Object n = graph == null || node == null ? null : graph.getNode(node);
		// The requestor hears of the update only when a request succeeded.
		if (n != null && needsLoading(n) && load((PBased) n) && requestor != null)
			requestor.topologyUpdateComplete(graph);
		f.exit();
	}

	public void expandBranch(String[] ids, boolean notify)
	{
		expandBranch(ids, notify, false, Integer.MAX_VALUE);
	}

	/**
	 * Loads the topology level by level from the root, down to levels deep, until it holds the
	 * nodes of the ids; with expandFound their children are loaded too. With notify the requestor
	 * is told once when anything was loaded.
	 */
	public void expandBranch(String[] ids, boolean notify, boolean expandFound, int levels)
	{
		Function f = unit.entry(entryOf.Public, "expandBranch(String[],boolean,boolean,int)");
		boolean loaded = false;
		for (int i = 0; graph != null && i < ids.length; i++)
		{
			Array level = new Array();
			level.add(graph.getRootNode());
			// Depth starts at 1, so levels 1 loads nothing and levels 2 loads only the root. Each
			// id starts again from the root, but nodes already loaded are only walked.
			for (int depth = 1; getNodeReference(ids[i]) == null && depth < levels && !level.isEmpty(); depth++)
			{
				Array next = new Array();
				for (Enumeration e = level.elements(); e.hasMoreElements();)
				{
					PBased n = (PBased) e.nextElement();
					// The |= still calls load when an earlier node already loaded something.
					if (needsLoading(n))
						loaded |= load(n);
					// Children are read after the load, so those just added are walked on the next
					// level.
					for (Enumeration c = graph.childNodes(n); c != null && c.hasMoreElements();)
						next.add(c.nextElement());
				}
				level = next;
			}
			PBased found = getNodeReference(ids[i]);
			if (expandFound && found != null && needsLoading(found))
				loaded |= load(found);
		}
		if (notify && loaded && requestor != null)
			requestor.topologyUpdateComplete(graph);
		f.exit();
	}

	// Asks for the node and its children and adds the new ones; false when the request failed.
	private boolean load(PBased node)
	{
		Function f = unit.entry(entryOf.Private, "load(PBased)");
		String id = (String) node.getProperty("-1020");
		try
		{
			PBasedRequest request = RequestFactory.makeRequest("TOPOLOGY", 0, objectType, objectId);
			// A copy, so the per-request keys never enter the shared constraints.
			PropertySet c = new PropertySet(constraints);
			c.putProperty("NODE", id);
			c.putProperty("-1055", Boolean.TRUE);
			c.putProperty("-1049", Integer.valueOf(1));
			if (id.equals(pagingNode))
			{
				c.putProperty("-2107", pagingNode);
				c.putProperty("-2106", Integer.valueOf(pagingLimit));
			}
			request.putConstraints(c);
			if (requestor != null)
				requestor.preTopologyRequest(request);
			request.execute();
			PBasedTree part = (PBasedTree) request.getResult();
			if (requestor != null)
				requestor.topologyRequestComplete(part);
			merge((MutablePBased) node, part);
			return f.exitFunction(true);
		}
		catch (Exception e)
		{
			if (f.isTracing(classOf.Error))
				f.print("EXCEPTION: part of topology " + objectId + " at " + id + ": " + e);
			if (requestor != null)
				requestor.topologyRequestFailed(e, false);
			return f.exitFunction(false);
		}
	}

	private void merge(MutablePBased node, PBasedTree part)
	{
		PBased top = (PBased) part.getRootNode();
		for (Enumeration e = top.propertyNames(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			// The node keeps its own "-1020" and "-1021"; everything else, such as a new "-1048",
			// comes from the answer.
			if (!key.equals("-1020") && !key.equals("-1021"))
				node.putProperty(key, top.getProperty(key));
		}
		// Placeholders go first, so they are neither counted nor kept beside the real children.
		for (Enumeration e = children(node, true).elements(); e.hasMoreElements();)
			graph.removeNode(e.nextElement());
		// Children already linked to this node are not linked twice; a node known elsewhere gets
		// an edge to this one too.
		Array loaded = children(node, false);
		for (Enumeration e = part.childNodes(top); e != null && e.hasMoreElements();)
		{
			PBased child = (PBased) e.nextElement();
			PBased known = (PBased) graph.getNode(child);
			if (known == null)
			{
				graph.addEdge(node, child, null);
				if (requestor != null)
					requestor.addNodeReference(child);
			}
			else if (loaded.count(known) == 0)
				graph.addEdge(node, known, null);
			// Only new children get a dummy; known nodes keep theirs or their loaded children.
			if (known == null && needsLoading(child))
				graph.addEdge(child, TreeAdapter.createDummyNode(), null);
		}
	}

	// The node's dummy and more children, or the others.
	private static Array children(Object node, PBasedGraph graph, boolean placeholders)
	{
		Array found = new Array();
		for (Enumeration e = graph.childNodes(node); e != null && e.hasMoreElements();)
		{
			Object c = e.nextElement();
			if ((TreeAdapter.isDummyNode(c) || TreeAdapter.isMoreNode(c)) == placeholders)
				found.add(c);
		}
		return found;
	}

	private Array children(Object node, boolean placeholders)
	{
		return children(node, graph, placeholders);
	}

	// Whether the node has children not loaded, a placeholder child, or a page asked for.
	private boolean needsLoading(Object node)
	{
		// While paging names the node, it needs loading even when all its children are in.
		return needsLoading(node, graph) || node instanceof PBased && pagingNode != null && pagingNode.equals(((PBased) node).getProperty("-1020"));
	}

	private static boolean needsLoading(Object node, PBasedGraph graph)
	{
		Object count = node instanceof PBased ? ((PBased) node).getProperty("-1048") : null;
		// A placeholder child needs loading, as does a count above the real children: "-1048" 5
		// with 3 children loaded.
		return !children(node, graph, true).isEmpty()
			|| count instanceof Number && ((Number) count).intValue() > children(node, graph, false).size();
	}

	private static PropertySet key(String id)
	{
		PropertySet key = new PropertySet();
		key.putProperty("-1020", id);
		return key;
	}

	/** Takes the dummy children out of the topology. */
	public static void removeDummyNodes(PBasedGraph graph)
	{
		remove(graph, false);
	}

	/** Takes the more nodes out of the topology. */
	public static void removeMoreNodes(PBasedGraph graph)
	{
		remove(graph, true);
	}

	private static void remove(PBasedGraph graph, boolean more)
	{
		// Collected first and removed after, so the graph does not change while its nodes are
		// enumerated.
		Array found = new Array();
		for (Enumeration e = graph.nodes(); e.hasMoreElements();)
		{
			Object n = e.nextElement();
			if (more ? TreeAdapter.isMoreNode(n) : TreeAdapter.isDummyNode(n))
				found.add(n);
		}
		for (Enumeration e = found.elements(); e.hasMoreElements();)
			graph.removeNode(e.nextElement());
	}

	/** Gives a dummy child to each node with children not loaded and no placeholder child yet. */
	public static void runNodesForDummies(PBasedGraph graph)
	{
		Array found = new Array();
		for (Enumeration e = graph.nodes(); e.hasMoreElements();)
		{
			Object n = e.nextElement();
			// Placeholders get no dummy of their own.
			if (!TreeAdapter.isDummyNode(n) && !TreeAdapter.isMoreNode(n) && needsLoading(n, graph))
				found.add(n);
		}
		for (Enumeration e = found.elements(); e.hasMoreElements();)
		{
			Object n = e.nextElement();
			// A node that already has a dummy or a more node gets no second one.
			if (children(n, graph, true).isEmpty())
				graph.addEdge(n, TreeAdapter.createDummyNode(), null);
		}
	}
}
