package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectGroup;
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
import candle.kjr.resource.Bundle;
import candle.kjr.swing.OrderedModel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;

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
 * An assignment panel (smallest form): the objects or object groups of the object type a model
 * helper offers, in a tree of application nodes, and those assigned (the data pool's property of
 * the property name, an Array of ids), in a list; Add and Remove move the selected ones. The
 * subclass adds the objects to the tree, shows busy feedback and hears of changes.
 */
public abstract class AssignmentPanelHandler extends AssignmentPanelBaseHandler
	implements ActionListener, ListSelectionListener, TreeSelectionListener, CollapseExpandEventListener
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("AssignmentPanelHandler", "candle.fw.pres.dialogs", "1.0");

	protected static final Bundle bundle = KfwBundle.getBundle();
	protected static final Bundle imageBundle = KfwImageBundle.getBundle();

	protected PBasedPanelDataPool dataPool;
	protected OrderedModel omAssigned = new OrderedModel(new ObjectPredicate(), true);
	protected JList listAssigned;
	protected JPanel panelAssigned;
	protected JScrollPane scrollAssigned;
	protected AssignmentTreeAdapter adapterAvailable;
	protected PBasedTree treeAvailable;
	protected boolean populated;
	private JButton buttonAdd, buttonRemove;

	/** Orders objects by their display name ("DISPLAY_NAME", else "-1022", else "-1020"), letter case aside. */
	public static class ObjectPredicate implements BinaryPredicate
	{
		public boolean execute(Object x, Object y)
		{
			return name(x).compareToIgnoreCase(name(y)) < 0;
		}
	}

	static String name(Object o)
	{
		PBased p = (PBased)o;
		return String.valueOf(p.getProperty("DISPLAY_NAME", p.getProperty("-1022", p.getProperty("-1020"))));
	}

	public void afterPanelBuilt()
	{
		super.afterPanelBuilt();
		panelAssigned = (JPanel)tPanel().getComponent("PANEL_ASSIGNED");
		scrollAssigned = (JScrollPane)tPanel().getComponent("SCROLL_ASSIGNED");
		listAssigned = (JList)tPanel().getComponent("LIST_ASSIGNED");
		listAssigned.setModel(omAssigned);
		listAssigned.setCellRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList l, Object v, int i, boolean s, boolean f)
			{
				return super.getListCellRendererComponent(l, name(v), i, s, f);
			}
		});
		listAssigned.addListSelectionListener(this);
		adapterAvailable = new AssignmentTreeAdapter(new AssignmentTreeAdapterRenderer(imageBundle), dialog);
		adapterAvailable.addCollapseExpandEventListener(this);
		((JTree)adapterAvailable.getComponent()).addTreeSelectionListener(this);
		((JPanel)tPanel().getComponent("PANEL_AVAILABLE")).add((Component)adapterAvailable.getLayoutComponent(), BorderLayout.CENTER);
		buttonAdd = (JButton)tPanel().getComponent("BUTTON_ADD");
		buttonRemove = (JButton)tPanel().getComponent("BUTTON_REMOVE");
		buttonAdd.addActionListener(this);
		buttonRemove.addActionListener(this);
	}

	public void setData(Object data)
	{
		if (data instanceof PBasedPanelDataPool)
			dataPool = (PBasedPanelDataPool)data;
		super.setData(data);
	}

	/** The first time the tab shows: the assigned ones from the data pool, the others in the tree. */
	public void panelActivated()
	{
		Function f = unit.entry(entryOf.Public, "panelActivated()");
		if (!populated && dataPool != null)
		{
			populated = true;
			omAssigned.clear();
			Object ids = dataPool.getInitialValue(propertyName);
			for (Enumeration e = ids instanceof Array ? ((Array)ids).elements() : null; e != null && e.hasMoreElements();)
				omAssigned.add(new ObjectGroup(e.nextElement(), objectType));
			omAssigned.setChanged();
			treeAvailable = new PBasedTree();
			PBasedModel root = new PBasedModel(objectType, "GROUP_TYPE_NODE", bundle.getString(objectType));
			root.putProperty("DISPLAY_NAME", root.getProperty("-1022"));
			treeAvailable.addNode(root);
			setBusy(true);
			addObjects(omAssigned, allowsObjectAssignment, adapterAvailable, treeAvailable, null, modelHelper, objectType, null, true, root,
				"GROUP_TYPE_NODE");
		}
		enableTabComponents();
		f.exit();
	}

	/** Writes the ids of the assigned ones; none when the tab never showed or nothing is assigned of none. */
	public void getData()
	{
		super.getData();
		if (populated && dataPool != null)
		{
			Array ids = new Array();
			for (Enumeration e = omAssigned.elements(); e.hasMoreElements();)
				ids.add(((PBased)e.nextElement()).getProperty("-1020"));
			dataPool.setCurrentValue(propertyName, ids.isEmpty() && dataPool.getInitialValue(propertyName) == null ? null : ids);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		Function f = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");
		if (e.getSource() == buttonAdd)
		{
			for (Enumeration n = selectedAssignable().elements(); n.hasMoreElements();)
			{
				PBased node = (PBased)n.nextElement();
				treeAvailable.removeNode(node);
				omAssigned.add(node);
			}
			adapterAvailable.setModel(treeAvailable, true);
		}
		else if (e.getSource() == buttonRemove)
		{
			Object[] gone = listAssigned.getSelectedValues();
			for (int i = 0; i < gone.length; i++)
			{
				omAssigned.remove(gone[i]);
				for (Enumeration n = treeAvailable.nodes(); n.hasMoreElements();)
				{
					PBased app = (PBased)n.nextElement();
					if (isAffinityNode(app) && ((Number)app.getProperty("-1048", Integer.valueOf(0))).intValue() >= 0
						&& String.valueOf(app.getProperty("-1032")).equals(((PBased)gone[i]).getProperty("-1032")))
					{
						treeAvailable.addEdge(app, gone[i], null);
						break;
					}
				}
			}
			adapterAvailable.setModel(treeAvailable, true);
		}
		omAssigned.setChanged();
		listAssigned.clearSelection();
		modelModified(true);
		enableTabComponents();
		f.exit();
	}

	// The selected tree nodes that can be assigned: groups, or objects when objects are assigned.
	private Array selectedAssignable()
	{
		Array found = new Array();
		TreePath[] paths = ((JTree)adapterAvailable.getComponent()).getSelectionPaths();
		for (int i = 0; paths != null && i < paths.length; i++)
		{
			Object n = paths[i].getLastPathComponent();
			if (n instanceof ObjectGroup ? allowsGroupAssignment : allowsObjectAssignment && !isAffinityNode(n) && !TreeAdapter.isDummyNode(n)
				&& !"GROUP_TYPE_NODE".equals(((PBased)n).getProperty("-1021")))
				found.add(n);
		}
		return found;
	}

	private static boolean isAffinityNode(Object n)
	{
		return "AFFINITY_TYPE_NODE".equals(((PBased)n).getProperty("-1021"));
	}

	public void enableTabComponents()
	{
		buttonAdd.setEnabled(modifyPermitted && !selectedAssignable().isEmpty());
		buttonRemove.setEnabled(modifyPermitted && !listAssigned.isSelectionEmpty());
		adapterAvailable.setEnabled(modifyPermitted);
	}

	public void valueChanged(ListSelectionEvent e)
	{
		enableTabComponents();
	}

	public void valueChanged(TreeSelectionEvent e)
	{
		enableTabComponents();
	}

	/** An application node opening for the first time gets its objects or groups. */
	public void willExpand(CollapseExpandEvent event)
	{
		TreePath path = (TreePath)event.getTarget();
		MutablePBased node = (MutablePBased)path.getLastPathComponent();
		if (isAffinityNode(node) && ((Number)node.getProperty("-1048", Integer.valueOf(0))).intValue() < 0)
		{
			node.putProperty("-1048", Integer.valueOf(0));
			Array expanded = adapterAvailable.getExpandedObjects();
			expanded.add(path.getPath());
			setBusy(true);
			addObjects(omAssigned, allowsObjectAssignment, adapterAvailable, treeAvailable, expanded, modelHelper, objectType,
				(String)node.getProperty("-1032"), true, node, "AFFINITY_TYPE_NODE");
		}
	}

	public void hasExpanded(CollapseExpandEvent event)
	{
	}

	public void willCollapse(CollapseExpandEvent event)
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

	/** The assigned ones or the offered ones changed; with modified the dialog takes the panel's data. */
	protected abstract void modelModified(boolean modified);

	/**
	 * Adds to the tree model below node the objects (wantsObjects) or groups the model helper
	 * offers of the group type and affinity, leaving out the assigned ones; then shows the tree,
	 * opening the expanded branches.
	 */
	protected abstract void addObjects(OrderedModel assigned, boolean wantsObjects, TreeAdapter adapter, PBasedTree model,
		Array expanded, String modelHelper, String groupType, String affinity, boolean showChildlessAppNode, MutablePBased node,
		String nodeType);

	public abstract void setBusy(boolean isBusy);
}
