package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.CollapseExpandEvent;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.CollapseExpandEventNotifier;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ToolTipRenderer;
import candle.fw.util.CNPAppContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * Shows a PBasedTree (a navigator view, a list of groups...) as a JTree. Choosing a node tells the
 * model select listeners (modelSelected; a double click, modelOpened); branches opening and closing
 * and "more"/paging nodes being chosen go to the collapse/expand listeners. Placeholder nodes:
 * a dummy child marks children not loaded yet, a more node stands for further children, an error
 * node for a failed load.
 */
public class TreeAdapter extends PresentationAdapter
	implements CollapseExpandEventNotifier, TreeWillExpandListener, TreeExpansionListener, TreeSelectionListener
{
	static Unit unit = new Unit("TreeAdapter", "candle.fw.pres.adapters", "1.0");
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	// "-1021" types of the placeholder nodes
	static final String DUMMY_NODE = "DUMMY_NODE";
	static final String MORE_NODE = "MORE_NODE";
	static final String ERROR_NODE = "ERROR_NODE";

	private JTree tree;
	private JScrollPane scroller;
	private JPanel layoutPanel;
	private Vector collapseExpandListeners = new Vector();
	private MouseMotionAdapter motionListener;
	private boolean dispatchSelection = true;
	private static int dummyCount = 0;

	public static TreeAdapter make()
	{
		return new TreeAdapter();
	}

	public static TreeAdapter make(CNPAppContext appContext)
	{
		return new TreeAdapter(appContext);
	}

	public TreeAdapter()
	{
		Function f = unit.entry(entryOf.Public, "TreeAdapter()");
		tree = new JTree(new TreeModelAdapter(null))
		{
			// A renderer that gives flyovers (ToolTipRenderer) gives the tree's tool tips.
			public String getToolTipText(MouseEvent e)
			{
				return getCellRenderer() instanceof ToolTipRenderer
					? ((ToolTipRenderer)getCellRenderer()).getToolTipText(this, e) : super.getToolTipText(e);
			}

			public Point getToolTipLocation(MouseEvent e)
			{
				return getCellRenderer() instanceof ToolTipRenderer
					? ((ToolTipRenderer)getCellRenderer()).getToolTipPosition(this, e) : super.getToolTipLocation(e);
			}

			public JToolTip createToolTip()
			{
				JToolTip tip = getCellRenderer() instanceof ToolTipRenderer ? ((ToolTipRenderer)getCellRenderer()).makeToolTip(this) : null;
				return tip != null ? tip : super.createToolTip();
			}
		};
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new TreeCellRendererAdapter(this));
		tree.addTreeWillExpandListener(this);
		tree.addTreeExpansionListener(this);
		tree.addTreeSelectionListener(this);
		scroller = new JScrollPane(tree);
		layoutPanel = new JPanel(new BorderLayout());
		layoutPanel.add(scroller, BorderLayout.CENTER);
		f.exit();
	}

	public TreeAdapter(CNPAppContext appContext)
	{
		this();
		appContext.bindObject(this);
	}

	/** A fresh placeholder child; each call gives a distinct node. */
	public static PBasedModel createDummyNode()
	{
		return new PBasedModel(DUMMY_NODE + (++dummyCount), DUMMY_NODE);
	}

	public static boolean isDummyNode(Object node)
	{
		return isOfType(node, DUMMY_NODE);
	}

	public static boolean isMoreNode(Object node)
	{
		return isOfType(node, MORE_NODE);
	}

	/** A more node that names a page ("-2107" paging control) of its parent's children. */
	public static boolean isPagingMoreNode(Object node)
	{
		return isMoreNode(node) && ((PBased)node).getProperty("-2107") != null;
	}

	public static boolean isErrorNode(Object node)
	{
		return isOfType(node, ERROR_NODE);
	}

	private static boolean isOfType(Object node, String type)
	{
		return node instanceof PBased && type.equals(((PBased)node).getProperty("-1021"));
	}

	public Object getComponent()
	{
		return tree;
	}

	/** The panel holding the scrolled tree. */
	public Object getLayoutComponent()
	{
		return layoutPanel;
	}

	public JScrollPane getScrollPane()
	{
		return scroller;
	}

	public void setRenderer(TreeCellRendererAdapter renderer)
	{
		renderer.setComponentAdapter(this);
		tree.setCellRenderer(renderer);
		if (renderer instanceof ToolTipRenderer)
			ToolTipManager.sharedInstance().registerComponent(tree);
	}

	public void setModel(PBasedModel model)
	{
		setModel(model, false);
	}

	/**
	 * Takes model, which must be a PBasedTree (or null), and shows it. keepExpanded reopens the
	 * branches that were open, found again in the new model; so the same model again is redrawn.
	 * Off the event dispatch thread the tree is redrawn later, on it.
	 */
	public void setModel(PBasedModel model, final boolean keepExpanded)
	{
		Function f = unit.entry(entryOf.Public, "setModel(PBasedModel,boolean)");
		super.setModel(model);
		final PBasedModel shown = model;
		if (SwingUtilities.isEventDispatchThread())
			show(shown, keepExpanded);
		else
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					show(shown, keepExpanded);
				}
			});
		f.exit();
	}

	// Puts model in the JTree, with no model select events; a navigator's selected item stays selected.
	private void show(PBasedModel model, boolean keepExpanded)
	{
		Array expanded = keepExpanded ? getExpandedObjects() : null, selected = new Array();
		TreePath[] paths = isNavigator() ? tree.getSelectionPaths() : null;
		for (int i = 0; paths != null && i < paths.length; i++)
			selected.add(paths[i].getPath());
		dispatchSelection = false;
		tree.setModel(model == null ? new TreeModelAdapter(null) : createModelAdapter((PBasedTree)model));
		if (expanded != null)
			expandObjects((Array)mapPathsToModel(expanded));
		for (Enumeration e = ((Array)mapPathsToModel(selected)).elements(); e.hasMoreElements();)
			tree.addSelectionPath(new TreePath((Object[])e.nextElement()));
		dispatchSelection = true;
	}

	/**
	 * The TreeModel for tree: the class named in the state's "-4073" when it can be made, else a
	 * TreeModelAdapter.
	 */
	protected TreeModelAdapter createModelAdapter(PBasedTree tree)
	{
		String name = getState() == null ? null : (String)getState().getProperty("-4073");
		if (name != null)
		{
			try
			{
				return (TreeModelAdapter)Class.forName(name).getConstructor(PBasedTree.class).newInstance(tree);
			}
			catch (Exception e)
			{
				Function f = unit.entry(entryOf.Private, "createModelAdapter(PBasedTree)");
				if (f.isTracing(classOf.Error))
					f.print("No tree model " + name + ": " + e);
				f.exit();
			}
		}
		return new TreeModelAdapter(tree);
	}

	/**
	 * Sets up the drag and drop helper the state names ("-1654", a TreeAdapterDnDHelper class):
	 * "-1650" draggable with the actions "-1651", "-1652" droppable with the actions "-1653".
	 */
	public void updateComponentFromState()
	{
		PBased state = getState();
		String helper = state == null ? null : (String)state.getProperty("-1654");
		if (helper != null && dndHelper == null)
		{
			try
			{
				TreeAdapterDnDHelper h = (TreeAdapterDnDHelper)Class.forName(helper).newInstance();
				h.init(this, Boolean.TRUE.equals(state.getProperty("-1650")), actions(state.getProperty("-1651")),
					Boolean.TRUE.equals(state.getProperty("-1652")), actions(state.getProperty("-1653")));
				dndHelper = h;
			}
			catch (Exception e)
			{
				Function f = unit.entry(entryOf.Private, "updateComponentFromState()");
				if (f.isTracing(classOf.Error))
					f.print("No drag and drop helper " + helper + ": " + e);
				f.exit();
			}
		}
	}

	private static int actions(Object value)
	{
		return value instanceof Number ? ((Number)value).intValue() : 0;
	}

	/** Redraws the tree from model, keeping the open branches. */
	public void updateComponentFromModel(PBasedModel model)
	{
		show(model, true);
	}

	// ---- selection -------------------------------------------------------------------------

	public void selectObject(Object node, boolean eventObservable)
	{
		selectObject(node, eventObservable, false);
	}

	/**
	 * Selects node, opening the branches above it and scrolling it into view. With toggle, node is
	 * added to the selection, or taken out if already in it. eventObservable tells the model select
	 * listeners.
	 */
	public void selectObject(Object node, boolean eventObservable, boolean toggle)
	{
		Function f = unit.entry(entryOf.Public, "selectObject(Object,boolean,boolean)");
		TreePath path = pathOf(node);
		if (path != null)
		{
			dispatchSelection = eventObservable;
			if (!toggle)
			{
				if (!eventObservable)
					setActivePath(path);	// a quiet selection is of the item shown (valueChanged makes a told one active)
				tree.setSelectionPath(path);
			}
			else if (tree.isPathSelected(path))
				tree.removeSelectionPath(path);
			else
				tree.addSelectionPath(path);
			dispatchSelection = true;
			tree.scrollPathToVisible(path);
		}
		f.exit();
	}

	public void clearSelection()
	{
		dispatchSelection = false;
		tree.clearSelection();
		dispatchSelection = true;
	}

	public TreePath getCurrentSelectedTreePath()
	{
		return tree.getSelectionPath();
	}

	/** The chosen node (the navigator's popup offers its workspaces), or null. */
	public Object getSelectedObject()
	{
		TreePath path = tree.getSelectionPath();
		return path == null ? null : path.getLastPathComponent();
	}

	protected Object[] getSelectedObjects()
	{
		TreePath[] paths = tree.getSelectionPaths();
		Object[] nodes = new Object[paths == null ? 0 : paths.length];
		for (int i = 0; i < nodes.length; i++)
			nodes[i] = paths[i].getLastPathComponent();
		return nodes;
	}

	/** A chosen node goes to the model select listeners; a more node asks for more children. */
	public void valueChanged(TreeSelectionEvent e)
	{
		Function f = unit.entry(entryOf.Public, "valueChanged(TreeSelectionEvent)");
		TreePath path = e.getPath();
		if (dispatchSelection && path != null && e.isAddedPath())
		{
			Object node = path.getLastPathComponent();
			if (isMoreNode(node))
			{
				CollapseExpandEvent event = new CollapseExpandEvent(this, path);
				for (Enumeration l = ((Vector)collapseExpandListeners.clone()).elements(); l.hasMoreElements();)
				{
					CollapseExpandEventListener listener = (CollapseExpandEventListener)l.nextElement();
					if (isPagingMoreNode(node))
						listener.pageSelected(event);
					else
						listener.moreSelected(event);
				}
			}
			else if (node instanceof PBasedModel && !isDummyNode(node) && !isErrorNode(node))
			{
				setActivePath(path);
				if (f.isTracing(classOf.Detail))
					f.print("Selected " + ((PBased)node).getProperty("-1020"));
				raiseModelRequest((PBasedModel)node, 0, false);
			}
		}
		f.exit();
	}

	// The renderer fills the row of the active path.
	private void setActivePath(TreePath path)
	{
		if (tree.getCellRenderer() instanceof TreeCellRendererAdapter)
			((TreeCellRendererAdapter)tree.getCellRenderer()).setActivePath(path);
	}

	protected void leftMouseDoubleClick(AdapterInputEvent event)
	{
		Object node = getObjectUnderMouse(((MouseEvent)event.getEvent()).getX(), ((MouseEvent)event.getEvent()).getY());
		if (node instanceof PBasedModel && !isDummyNode(node) && !isMoreNode(node) && !isErrorNode(node))
			raiseModelRequest((PBasedModel)node, 1, false);
		super.leftMouseDoubleClick(event);
	}

	protected void leftMousePressed(AdapterInputEvent event)
	{
		cursorUnderMouse(event);
		super.leftMousePressed(event);
	}

	protected void rightMousePressed(AdapterInputEvent event)
	{
		cursorUnderMouse(event);
		super.rightMousePressed(event);
	}

	// The node pressed on is the cursored object, also when it is outside the selection.
	private void cursorUnderMouse(AdapterInputEvent event)
	{
		MouseEvent e = (MouseEvent)event.getEvent();
		setCursoredObject(getObjectUnderMouse(e.getX(), e.getY()));
	}

	public TreePath getPathUnderMouse(int x, int y)
	{
		return tree.getPathForLocation(x, y);
	}

	public Object getObjectUnderMouse(int x, int y)
	{
		TreePath path = getPathUnderMouse(x, y);
		return path == null ? null : path.getLastPathComponent();
	}

	// ---- expansion -------------------------------------------------------------------------

	public void expandObject(PBased node)
	{
		TreePath path = pathOf(node);
		if (path != null)
			tree.expandPath(path);
	}

	public void expandAll()
	{
		for (int row = 0; row < tree.getRowCount(); row++)
			tree.expandRow(row);
	}

	/** The open branches, each as the array of nodes from the root down. */
	public Array getExpandedObjects()
	{
		Array expanded = new Array();
		for (int row = 0; row < tree.getRowCount(); row++)
			if (tree.isExpanded(row))
				expanded.add(tree.getPathForRow(row).getPath());
		return expanded;
	}

	/** Opens each branch given as an array of nodes from the root down. */
	public void expandObjects(Array branches)
	{
		if (branches != null)
			for (Enumeration e = branches.elements(); e.hasMoreElements();)
				tree.expandPath(new TreePath((Object[])e.nextElement()));
	}

	/**
	 * The branches (arrays of nodes from the root down) with each node replaced by the equal node
	 * of the current model; branches that are no longer all in the model (or null) are left out.
	 */
	public com.objectspace.jgl.Container mapPathsToModel(Array branches)
	{
		Array mapped = new Array();
		PBasedGraph graph = (PBasedGraph)getModel();
		for (Enumeration e = branches.elements(); graph != null && e.hasMoreElements();)
		{
			Object[] nodes = (Object[])e.nextElement();
			if (nodes == null)
				continue;
			nodes = nodes.clone();
			boolean found = true;
			for (int i = 0; i < nodes.length && found; i++)
				found = (nodes[i] = graph.getNode(nodes[i])) != null;
			if (found)
				mapped.add(nodes);
		}
		return mapped;
	}

	// The path from the root to node in the current model, or null.
	private TreePath pathOf(Object node)
	{
		PBasedTree model = (PBasedTree)getModel();
		Object[] nodes = model == null || node == null ? null : model.getPathForNode(node);
		return nodes == null ? null : new TreePath(nodes);
	}

	public void addCollapseExpandEventListener(CollapseExpandEventListener listener)
	{
		if (!collapseExpandListeners.contains(listener))
			collapseExpandListeners.addElement(listener);
	}

	public void removeCollapseExpandEventListener(CollapseExpandEventListener listener)
	{
		collapseExpandListeners.removeElement(listener);
	}

	public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException
	{
		CollapseExpandEvent event = new CollapseExpandEvent(this, e.getPath());
		for (Enumeration l = ((Vector)collapseExpandListeners.clone()).elements(); l.hasMoreElements();)
			((CollapseExpandEventListener)l.nextElement()).willExpand(event);
	}

	public void treeWillCollapse(TreeExpansionEvent e) throws ExpandVetoException
	{
		CollapseExpandEvent event = new CollapseExpandEvent(this, e.getPath());
		for (Enumeration l = ((Vector)collapseExpandListeners.clone()).elements(); l.hasMoreElements();)
			((CollapseExpandEventListener)l.nextElement()).willCollapse(event);
	}

	public void treeExpanded(TreeExpansionEvent e)
	{
		CollapseExpandEvent event = new CollapseExpandEvent(this, e.getPath());
		for (Enumeration l = ((Vector)collapseExpandListeners.clone()).elements(); l.hasMoreElements();)
			((CollapseExpandEventListener)l.nextElement()).hasExpanded(event);
	}

	public void treeCollapsed(TreeExpansionEvent e)
	{
		CollapseExpandEvent event = new CollapseExpandEvent(this, e.getPath());
		for (Enumeration l = ((Vector)collapseExpandListeners.clone()).elements(); l.hasMoreElements();)
			((CollapseExpandEventListener)l.nextElement()).hasCollapsed(event);
	}

	/** A navigator's tree is searched by the find dialog for its items. */
	public boolean isFindableInContext()
	{
		return isNavigator();
	}

	// ---- listeners -------------------------------------------------------------------------

	public void registerComponentListeners()
	{
		super.registerComponentListeners();
		enableMouseMotionListener(true);
	}

	public void deregisterComponentListeners()
	{
		enableMouseMotionListener(false);
		super.deregisterComponentListeners();
	}

	/** Turns on or off the tracking of the row under the mouse, drawn with the focus border. */
	public void enableMouseMotionListener(boolean enable)
	{
		if (motionListener != null)
			tree.removeMouseMotionListener(motionListener);
		motionListener = null;
		if (enable)
		{
			motionListener = new MouseMotionAdapter()
			{
				public void mouseMoved(MouseEvent e)
				{
					if (tree.getCellRenderer() instanceof TreeCellRendererAdapter)
						((TreeCellRendererAdapter)tree.getCellRenderer()).setFocusedRow(tree, tree.getRowForLocation(e.getX(), e.getY()));
				}
			};
			tree.addMouseMotionListener(motionListener);
		}
	}

	public void cleanup()
	{
		Function f = unit.entry(entryOf.Public, "cleanup()");
		super.cleanup();
		collapseExpandListeners.removeAllElements();
		tree.removeTreeWillExpandListener(this);
		tree.removeTreeExpansionListener(this);
		tree.removeTreeSelectionListener(this);
		f.exit();
	}
}
