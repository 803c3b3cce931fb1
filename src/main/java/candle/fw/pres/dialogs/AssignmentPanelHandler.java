package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectGroupManager;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTree;
import candle.fw.pres.CollapseExpandEvent;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.adapters.AssignmentTreeAdapter;
import candle.fw.pres.adapters.AssignmentTreeAdapterRenderer;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.OrderedModel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.OrderedSet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Handler of an assignment panel: the objects assigned, kept in the pool under the property name,
 * in the list LIST_ASSIGNED; those available in the list LIST_AVAILABLE or, when the panel has
 * PANEL_AVAILABLE instead, in a tree of object and group nodes whose application nodes the dialog
 * fills through addObjects as they open. BUTTON_ASSIGN and BUTTON_UNASSIGN move the selected ones
 * across while modifying is permitted; modelModified tells the subclass of each move.
 */
public abstract class AssignmentPanelHandler extends AssignmentPanelBaseHandler
	implements ActionListener, ListSelectionListener, TreeSelectionListener, CollapseExpandEventListener
{
	private static final String IBMCopyright = FW_Globals.IBMCopyright;
	private static Unit unit = new Unit("AssignmentPanelHandler", "candle.fw.pres.dialogs", "1.0");

	protected static final Bundle bundle = KfwBundle.getBundle();
	protected static final Bundle imageBundle = KfwImageBundle.getBundle();

	protected PBasedPanelDataPool dataPool = null;
	protected boolean populated = false;
	/**
	 * The second argument allows duplicates, so two objects with the same shown name both stay.
	 */
	protected OrderedModel omAssigned = new OrderedModel(new ObjectPredicate(), true);
	protected OrderedModel omAvailable = new OrderedModel(new ObjectPredicate(), true);
	protected JList listAssigned = null;
	protected JList listAvailable = null;
	protected PBasedTree treeAvailable = null;
	protected AssignmentTreeAdapter treeAdapter = null;
	protected JPanel panelAssigned = null;
	protected JScrollPane scrollAssigned = null;
	protected JButton buttonAssign = null;
	protected JButton buttonUnassign = null;

	/** Orders objects by their shown name, ignoring case. */
	public static class ObjectPredicate implements BinaryPredicate
	{
		public boolean execute(Object x, Object y)
		{
			// A strict less-than, as the ordered models' predicate requires. Names equal but for
			// case sort as equal.
			return name(x).compareToIgnoreCase(name(y)) < 0;
		}
	}

	/** The name an object shows: its display name, else its name, else its id. */
	static String name(Object o)
	{
		// Objects that aren't PBased show as String.valueOf, so null shows as "null".
		if (!(o instanceof PBased))
			return String.valueOf(o);
		PBased p = (PBased)o;
		Object n = p.getProperty("DISPLAY_NAME");
		n = n != null ? n : p.getProperty("-1022");
		return String.valueOf(n != null ? n : p.getProperty("-1020"));
	}

	/**
	 * Adds to the tree below node the objects (else the groups) of the helper for the group type
	 * or application, leaving out those assigned; expanded names the branches to open again.
	 */
	protected abstract void addObjects(OrderedModel assigned, boolean objects, TreeAdapter adapter, PBasedTree tree,
		Array expanded, String helper, String groupType, String affinity, boolean showChildless, MutablePBased node,
		String nodeType);

	/** The assigned objects changed; with updateModel the dialog is to read the panel back. */
	protected abstract void modelModified(boolean updateModel);

	public abstract void setBusy(boolean busy);

	public void afterPanelBuilt()
	{
		Function f = unit.entry(entryOf.Public, "afterPanelBuilt()");
		super.afterPanelBuilt();
		CPanel panel = tPanel();
		listAssigned = (JList)panel.getComponent("LIST_ASSIGNED");
		listAvailable = (JList)panel.getComponent("LIST_AVAILABLE");
		panelAssigned = (JPanel)panel.getComponent("PANEL_ASSIGNED");
		scrollAssigned = (JScrollPane)panel.getComponent("SCROLL_ASSIGNED");
		buttonAssign = (JButton)panel.getComponent("BUTTON_ASSIGN");
		buttonUnassign = (JButton)panel.getComponent("BUTTON_UNASSIGN");
		DefaultListCellRenderer renderer = new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus)
			{
				// Lists show name(value), not the object's own string.
				return super.getListCellRendererComponent(list, name(value), index, selected, focus);
			}
		};
		listAssigned.setModel(omAssigned);
		listAssigned.setCellRenderer(renderer);
		listAssigned.addListSelectionListener(this);
		// Without LIST_AVAILABLE the panel must have PANEL_AVAILABLE, where the tree goes.
		if (listAvailable != null)
		{
			listAvailable.setModel(omAvailable);
			listAvailable.setCellRenderer(renderer);
			listAvailable.addListSelectionListener(this);
		}
		else
		{
			treeAdapter = new AssignmentTreeAdapter(new AssignmentTreeAdapterRenderer(imageBundle), dialog);
			treeAdapter.setPopupEnabled(false);
			((JTree)treeAdapter.getComponent()).setRootVisible(false);
			((JTree)treeAdapter.getComponent()).addTreeSelectionListener(this);
			treeAdapter.addCollapseExpandEventListener(this);
			((JPanel)panel.getComponent("PANEL_AVAILABLE")).add((Component)treeAdapter.getLayoutComponent(), BorderLayout.CENTER);
		}
		buttonAssign.addActionListener(this);
		buttonUnassign.addActionListener(this);
		// Both buttons wait for a selection, through setAssignmentButtons.
		buttonAssign.setEnabled(false);
		buttonUnassign.setEnabled(false);
		f.exit();
	}

	/** Shows the objects the pool assigns; those available lose them. */
	public void setData(Object o)
	{
		Function f = unit.entry(entryOf.Public, "setData(Object)");
		if (o instanceof PBasedPanelDataPool)
		{
			dataPool = (PBasedPanelDataPool)o;
			super.setData(o);
			loadAssigned();
			// Once the available side is filled, newly assigned objects are taken out of it.
			// Before that, fillAvailable does it on activation.
			if (populated)
				removeFromAvailableModel();
			enableTabComponents();
		}
		f.exit();
	}

	/** The objects the pool assigns, as models; the pool keeps them sorted as both values. */
	private void loadAssigned()
	{
		omAssigned.clear();
		Object assigned = dataPool.getInitialValue(propertyName);
		// An initial value that isn't a JGL container assigns nothing. Plain values become models
		// of objectType named by their text.
		Enumeration e = assigned instanceof com.objectspace.jgl.Container ? ((com.objectspace.jgl.Container)assigned).elements() : null;
		while (e != null && e.hasMoreElements())
		{
			Object a = e.nextElement();
			if (!(a instanceof PBased))
			{
				PBasedModel m = new PBasedModel(a, objectType);
				m.putProperty("DISPLAY_NAME", String.valueOf(a));
				a = m;
			}
			omAssigned.add(a);
		}
		// The converted set is stored as both the initial and the current value, so loading alone
		// shows no change in the pool.
		omAssigned.setChanged();
		dataPool.setInitialValue(propertyName, assigned());
		dataPool.setCurrentValue(propertyName, assigned());
	}

	/** Puts the assigned objects in the pool as the current value of the property name. */
	public void getData()
	{
		super.getData();
		if (dataPool != null)
			dataPool.setCurrentValue(propertyName, assigned());
	}

	/**
	 * A fresh set on each call, so the initial and current values never share one set.
	 */
	private OrderedSet assigned()
	{
		OrderedSet set = new OrderedSet(new ObjectPredicate(), true);
		for (Enumeration e = omAssigned.elements(); e.hasMoreElements();)
			set.add(e.nextElement());
		return set;
	}

	/** Shows the objects the pool assigns and fills those available, once for the data given. */
	public void panelActivated()
	{
		Function f = unit.entry(entryOf.Public, "panelActivated()");
		// Fills only once, and only with a model helper and a pool present.
		if (!populated && modelHelper != null && dataPool != null)
		{
			loadAssigned();
			fillAvailable();
		}
		enableTabComponents();
		f.exit();
	}

	/** The list at once; the tree's object and group nodes by the dialog. */
	private void fillAvailable()
	{
		// Set at the start, also for the tree, whose nodes arrive later through addObjects.
		populated = true;
		if (treeAdapter == null)
		{
			setBusy(true);
			omAvailable.clear();
			if (allowsGroupAssignment)
				ObjectGroupManager.addObjectGroupsForType(omAssigned, modelHelper, omAvailable, null);
			if (allowsObjectAssignment)
				ObjectGroupManager.addObjectsForType(omAssigned, modelHelper, null, null, false, omAvailable, null);
			removeFromAvailableModel();
			setBusy(false);
			return;
		}
		// The open branches are saved before the tree is replaced. Only the objects node gets them
		// back.
		Array expanded = treeAvailable == null ? null : treeAdapter.getExpandedObjects();
		PBasedModel root = new PBasedModel(objectType, "ROOT_NODE");
		treeAvailable = new PBasedTree();
		treeAvailable.addNode(root);
		treeAdapter.setModel(treeAvailable);
		// Pass 0 builds the objects node and pass 1 the groups node, each only when that kind of
		// assignment is allowed.
		for (int i = 0; i < 2; i++)
		{
			if (!(i == 0 ? allowsObjectAssignment : allowsGroupAssignment))
				continue;
			PBasedModel node = new PBasedModel(objectType + (i == 0 ? "_OBJECTS" : "_GROUPS"), "GROUP_TYPE_NODE");
			node.putProperty("DISPLAY_NAME", bundle.getString(i == 0 ? "OBJECTS" : "OBJECT_GROUPS"));
			node.putProperty("-3000", i == 0 ? objectType : "OBJECT_GROUP");
			node.putProperty("OBJECT_GROUP_TYPE", objectType);
			// Keeps the category node itself from being assignable.
			node.putProperty("ALLOW_NODE_ASSIGNMENT", Boolean.FALSE);
			treeAvailable.addEdge(root, node, null);
			setBusy(true);
			// setBusy(true) is set here and is not cleared in this method.
			addObjects(omAssigned, i == 0, treeAdapter, treeAvailable, i == 0 ? expanded : null, modelHelper, objectType,
				null, hasAffinityNodes, node, "GROUP_TYPE_NODE");
		}
	}

	/** Takes the assigned objects out of those available. */
	public void removeFromAvailableModel()
	{
		for (Enumeration e = omAssigned.elements(); e.hasMoreElements();)
		{
			Object a = e.nextElement();
			// Only objects in the tree are removed from it.
			if (treeAvailable != null && treeAvailable.contains(a))
				treeAvailable.removeNode(a);
			omAvailable.remove(a);
		}
		omAvailable.setChanged();
	}

	/** Enables the lists and tree while modifying is permitted, then the buttons. */
	public void enableTabComponents()
	{
		listAssigned.setEnabled(modifyPermitted);
		if (listAvailable != null)
			listAvailable.setEnabled(modifyPermitted);
		if (treeAdapter != null)
			treeAdapter.setEnabled(modifyPermitted);
		setAssignmentButtons();
	}

	/** Assign is enabled for a selection of assignable available objects, unassign for assigned ones. */
	public void setAssignmentButtons()
	{
		Object[] chosen = availableSelection();
		boolean assignable = chosen.length > 0;
		for (int i = 0; i < chosen.length; i++)
			assignable &= assignable(chosen[i]);
		buttonAssign.setEnabled(modifyPermitted && assignable);
		buttonUnassign.setEnabled(modifyPermitted && !listAssigned.isSelectionEmpty());
	}

	private boolean assignable(Object o)
	{
		// A missing ALLOW_NODE_ASSIGNMENT counts as allowed. Affinity and group type nodes never
		// are.
		return o instanceof PBased && !Boolean.FALSE.equals(((PBased)o).getProperty("ALLOW_NODE_ASSIGNMENT"))
			&& !"AFFINITY_TYPE_NODE".equals(((PBased)o).getProperty("-1021"))
			&& !"GROUP_TYPE_NODE".equals(((PBased)o).getProperty("-1021"));
	}

	private Object[] availableSelection()
	{
		if (listAvailable != null)
			return listAvailable.getSelectedValues();
		// No tree selection gives an empty array.
		TreePath[] paths = ((JTree)treeAdapter.getComponent()).getSelectionPaths();
		Object[] nodes = new Object[paths == null ? 0 : paths.length];
		for (int i = 0; i < nodes.length; i++)
			nodes[i] = paths[i].getLastPathComponent();
		return nodes;
	}

	/** Moves the selected objects across and tells the subclass. */
	public void actionPerformed(ActionEvent e)
	{
		Function f = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");
		if (e.getSource() == buttonAssign)
		{
			Object[] chosen = availableSelection();
			for (int i = 0; i < chosen.length; i++)
			{
				omAssigned.add(chosen[i]);
				omAvailable.remove(chosen[i]);
				if (treeAvailable != null)
					treeAvailable.removeNode(chosen[i]);
			}
			if (treeAdapter != null)
				treeAdapter.setModel(treeAvailable, true);
		}
		else if (e.getSource() == buttonUnassign)
		{
			Object[] chosen = listAssigned.getSelectedValues();
			for (int i = 0; i < chosen.length; i++)
			{
				omAssigned.remove(chosen[i]);
				// In list mode the objects return to the available list. In tree mode the whole
				// tree is rebuilt with the open branches kept.
				if (treeAdapter == null)
					omAvailable.add(chosen[i]);
			}
			if (treeAdapter != null)
				fillAvailable();
		}
		else
		{
			f.exit();
			return;
		}
		// The objects selected have moved, so the selection is cleared.
		listAssigned.clearSelection();
		omAssigned.setChanged();
		omAvailable.setChanged();
		// Each move tells the subclass, which is to read the panel back.
		modelModified(true);
		setAssignmentButtons();
		f.exit();
	}

	public void valueChanged(ListSelectionEvent e)
	{
		setAssignmentButtons();
	}

	public void valueChanged(TreeSelectionEvent e)
	{
		setAssignmentButtons();
	}

	/** An application node not filled yet gets its objects or groups from the dialog. */
	public void willExpand(CollapseExpandEvent event)
	{
		Object node = ((TreePath)event.getTarget()).getLastPathComponent();
		// Only an affinity node whose -1048 is below 0 is filled. A missing -1048 counts as 0.
		if (node instanceof PBasedModel && "AFFINITY_TYPE_NODE".equals(((PBased)node).getProperty("-1021"))
			&& ((Number)((PBased)node).getProperty("-1048", Integer.valueOf(0))).intValue() < 0)
		{
			PBasedModel app = (PBasedModel)node;
			Array expanded = treeAdapter.getExpandedObjects();
			// The node being opened is kept open when the objects are added.
			expanded.add(((TreePath)event.getTarget()).getPath());
			// Set to 0 before filling, so a second expansion doesn't fill it again.
			app.putProperty("-1048", Integer.valueOf(0));
			setBusy(true);
			// An id ending in "_GROUP" gets groups, any other id gets objects.
			addObjects(omAssigned, !String.valueOf(app.getProperty("-1020")).endsWith("_GROUP"), treeAdapter, treeAvailable,
				expanded, modelHelper, (String)app.getProperty("OBJECT_GROUP_TYPE"),
				(String)app.getProperty("-1032"), true, app, "AFFINITY_TYPE_NODE");
		}
	}

	public void willCollapse(CollapseExpandEvent event)
	{
	}

	public void hasExpanded(CollapseExpandEvent event)
	{
	}

	public void hasCollapsed(CollapseExpandEvent event)
	{
	}

	public void moreSelected(CollapseExpandEvent event)
	{
	}

	public void pageSelected(CollapseExpandEvent event)
	{
	}

	public void setPagingControls(String workspaceName, int count)
	{
	}
}
