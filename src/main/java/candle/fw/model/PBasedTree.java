package candle.fw.model;

import candle.fw.FW_Globals;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A PBasedGraph used as a tree: one root, and each node below it reached by one edge from its
 * parent.
 */
public class PBasedTree extends PBasedGraph {
	public static final String copyright = FW_Globals.IBMCopyright;

	private static final long serialVersionUID = 262144L;

	/** A tree of one node, with id and display name text and type type ("-1021"). */
	public static PBasedTree createDummyTree(String text, String type) {
		PBasedTree tree = new PBasedTree();
		tree.addNode(new PBasedModel(text, type, text));
		return tree;
	}

	/** The first root node, or null for an empty tree. */
	public Object getRootNode() {
		Enumeration roots = rootNodes();
		// rootNodes may give null. Both that and an empty enumeration yield null.
		return roots != null && roots.hasMoreElements() ? roots.nextElement() : null;
	}

	/** The parent of node, or null for a root. */
	public Object getParentNode(Object node) {
		Enumeration parents = parentNodes(node);
		// Only the first parent is taken.
		return parents != null ? parents.nextElement() : null;
	}

	/** The nodes from the root down to node, or null when node is not in the tree. */
	public Object[] getPathForNode(Object node) {
		// A node outside the tree gives null rather than a one-node path.
		if (!containsNode(node))
			return null;
		Vector path = new Vector();
		// Walking up and inserting at the front puts the root first. For root R, child C and
		// grandchild G, the path of G is [R, C, G].
		for (Object n = node; n != null; n = getParentNode(n))
			path.insertElementAt(n, 0);
		return path.toArray();
	}

	/** The value of key on model or, failing that, on the nearest of its ancestors that has one. */
	public Object getPathPropertyForModel(PBasedModel model, String key) {
		// For a model outside the tree only its own property is checked, because containsNode
		// stops the walk.
		for (Object n = model; n != null; n = containsNode(n) ? getParentNode(n) : null) {
			Object value = ((PBased) n).getProperty(key);
			if (value != null)
				return value;
		}
		return null;
	}

	/** The nodes holding every visible property of pattern, or null when there is none. */
	public Enumeration find(PBased pattern) {
		Enumeration found = findNode((Object) null, 1, new PBasedMatchPredicate(pattern));
		// An empty result is turned into null, so callers test for null.
		return found.hasMoreElements() ? found : null;
	}

	/** id, or id with a "_n" suffix, such that no node of the tree has it as its "-1020". */
	public String generateUniqueElementId(String id) {
		PropertySet key = new PropertySet(1);
		String unique = id;
		// Suffixes are built from the original id, not from the last try: "node", "node_1",
		// "node_2". Each try is a new id and the tree holds finitely many nodes, so the loop ends.
		for (int i = 1; ; i++) {
			key.putProperty("-1020", unique);
			if (find(key) == null)
				return unique;
			unique = id + "_" + i;
		}
	}
}
