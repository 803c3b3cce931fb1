package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedTree;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Shows a PBasedTree to a JTree: its first root is the tree's root, and each node's children are
 * the nodes its edges lead to, in edge order.
 */
public class TreeModelAdapter implements TreeModel
{
	static Unit unit = new Unit("TreeModelAdapter", "candle.fw.pres.adapters", "1.0");
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	protected PBasedTree tree;
	private EventListenerList listeners = new EventListenerList();

	public TreeModelAdapter(PBasedTree tree)
	{
		this.tree = tree;
	}

	/** Shows tree instead, telling the listeners the whole structure changed. */
	public void setModel(PBasedTree tree)
	{
		Function f = unit.entry(entryOf.Public, "setModel(PBasedTree)");
		this.tree = tree;
		Object root = getRoot();
		TreeModelEvent e = new TreeModelEvent(this, root == null ? null : new TreePath(root));
		Object[] l = listeners.getListenerList();
		for (int i = l.length - 1; i > 0; i -= 2)
			((TreeModelListener)l[i]).treeStructureChanged(e);
		f.exit();
	}

	public PBasedTree getTree()
	{
		return tree;
	}

	public Object getRoot()
	{
		return tree == null ? null : tree.getRootNode();
	}

	public Object getChild(Object parent, int index)
	{
		return tree.childNodeAt(parent, index);
	}

	public int getChildCount(Object parent)
	{
		return tree != null && tree.containsNode(parent) ? tree.childNodeCount(parent) : 0;
	}

	public boolean isLeaf(Object node)
	{
		return getChildCount(node) == 0;
	}

	public int getIndexOfChild(Object parent, Object child)
	{
		return parent == null || child == null || tree == null || !tree.containsNode(parent) ? -1 : tree.indexOf(parent, child);
	}

	/** The nodes are not edited in place. */
	public void valueForPathChanged(TreePath path, Object newValue)
	{
	}

	public void addTreeModelListener(TreeModelListener l)
	{
		listeners.add(TreeModelListener.class, l);
	}

	public void removeTreeModelListener(TreeModelListener l)
	{
		listeners.remove(TreeModelListener.class, l);
	}
}
