/*
 * Shows object groups in a single-selection tree under a fixed root node, loading each level only
 * when a node is first expanded. afterPanelBuilt builds the tree, adapter and layout, so it must
 * run before setData, which reads the groups in the data pool's initial ASSIGNED_TO value and adds
 * them under the root. Each group keeps a temporary count in property -1048 (copied from -1059).
 * willExpand uses that count to fetch a group's children from ObjectGroupManager the first time it
 * is expanded. When isTab is false, valueChanged stores the selected group as the pool's current
 * -4007 value and toggles the dialog buttons, and getData strips the temporary properties from
 * that group.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.ObjectGroup;
import candle.fw.model.ObjectGroupManager;
import candle.fw.model.PBased;
import candle.fw.model.PBasedContainer;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTree;
import candle.fw.pres.CollapseExpandEvent;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.pres.adapters.TreeCellRendererAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.predicates.LessCollator;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ObjectGroupShowGroupsPanelHandler
	extends ObjectGroupPanelBaseHandler
	implements TreeSelectionListener, CollapseExpandEventListener
{

	private static final String IBMCopyright = FW_Globals.IBMCopyright;
	private static Unit	unit = new Unit("ObjectGroupShowGroupsPanelHandler", "candle.fw.pres.dialogs", "1.0");
	private static final Bundle bundle = KfwBundle.getBundle();

	private ObjectGroupShowGroupsDialog dialog = null;
	private CPanel panel = null;
	private PBasedTree treeGroups = null;
	private TreeAdapter treeAdapter = null;
	private PBasedModel rootNode = null;
	/**
	 * One renderer instance is kept in a field so valueChanged can pass it the active path of each
	 * new selection.
	 */
	private ObjectGroupTreeAdapterRenderer treeRenderer = new ObjectGroupTreeAdapterRenderer();
	private PBasedPanelDataPool dataPool = null;
	private Bundle imageBundle = KfwImageBundle.getBundle();
	private LessCollator ignoreCase = new LessCollator(FW_Utility.makeIgnoreCaseCollator());
	/**
	 * Stays true until setIsTab is called; it picks the renderer's icon-type property, and only
	 * when false do setData, valueChanged and getData touch the dialog buttons or the -4007 pool
	 * value.
	 */
	private boolean isTab = true;


	/**
	 * Labels each model node with its -1022 property and picks its icon from image names held in
	 * the node's properties.
	 */
	class ObjectGroupTreeAdapterRenderer extends TreeCellRendererAdapter
	{
		public Component getTreeCellRendererComponent(JTree theTree, Object theValue, boolean isSelected,
											boolean isExpanded, boolean isLeaf, int theRow, boolean hasFocus)
		{
			Component renderer = super.getTreeCellRendererComponent(theTree, theValue, isSelected,
																		isExpanded, isLeaf, theRow,
																		hasFocus) ;
			if (renderer instanceof JLabel && theValue instanceof PBasedModel)
			{
				((JLabel)renderer).setText((String)((PBasedModel)theValue).getProperty("-1022"));
				// A String in -3000 names the icon directly, as on the root node; otherwise the
				// icon name comes from OBJECT_GROUP_TYPE in tab mode or from -1021 outside it.
				Object o = ((PBasedModel)theValue).getProperty("-3000");
				if (o instanceof String && o != null) {
					((JLabel)renderer).setIcon(new ImageIcon(imageBundle.getImage((String)o)));
				} else {
					String oType;
					if (isTab)
						oType = (String)((PBasedModel)theValue).getProperty("OBJECT_GROUP_TYPE");
					else
						oType = (String)((PBasedModel)theValue).getProperty("-1021");
					((JLabel)renderer).setIcon(new ImageIcon(imageBundle.getImage(oType)));
				}
			}
			return renderer;
		}
	}

	public void beforePanelBuilt(CPanelDialog theDialog)
	{
		Function			who = unit.entry(entryOf.Public,
		 								 "beforePanelBuilt(theDialog)");

		super.beforePanelBuilt(theDialog);

		who.exit() ;
	}


	public void afterPanelBuilt()
	{
		Function			who = unit.entry(entryOf.Public,
		 								 "afterPanelBuilt()");
	    super.afterPanelBuilt();

		panel = tPanel();

		// The tree
		treeGroups = new PBasedTree();
		// The root node is added to the tree here, before any group; setData and willExpand attach
		// every group beneath it.
		rootNode  = new PBasedModel("OBJECT_GROUP", "ROOT_NODE", bundle.getString("OBJECT_GROUPS"));
		rootNode.putProperty("-3000", "OBJECT_GROUP");
		treeGroups.addNode(rootNode);

		treeAdapter = new TreeAdapter();
		treeAdapter.getState().putProperty("-4073",
						"candle.fw.pres.adapters.NavigatorTreeModelAdapter");
		treeAdapter.setRenderer(treeRenderer);
		treeAdapter.setPopupEnabled(false);
		treeAdapter.setModel(treeGroups);
		((JTree)treeAdapter.getComponent()).getSelectionModel().setSelectionMode
							(TreeSelectionModel.SINGLE_TREE_SELECTION);
		((JTree)treeAdapter.getComponent()).setRootVisible(true);
		((JTree)treeAdapter.getComponent()).addTreeSelectionListener(this);
		// Registering for collapse and expand events is what lets willExpand add a group's
		// children on demand instead of loading the whole hierarchy up front.
		treeAdapter.addCollapseExpandEventListener(this);

		 // Layout
	  	GridBagConstraints gbc = new  GridBagConstraints();
	  	gbc.gridx = 0;
	  	gbc.gridy = 0;
	  	gbc.gridwidth = 1;
	  	gbc.gridheight = 1;
	  	gbc.weightx = 1.0;
	  	gbc.weighty = 1.0;
	  	gbc.anchor = GridBagConstraints.CENTER;
	  	gbc.fill = GridBagConstraints.BOTH;

		panel.setLayout(new GridBagLayout());
		panel.add((JPanel)(treeAdapter.getLayoutComponent()), gbc);

		who.exit();
	}

	/**
	 * Only a PBasedPanelDataPool replaces the stored pool; any other argument reuses the pool from
	 * an earlier call.
	 */
	public void setData(Object theData)
	{
		Function	who = unit.entry(entryOf.Public,
									 "setData(Object)");

		if (theData instanceof PBasedPanelDataPool)
		{
			dataPool = (PBasedPanelDataPool) theData;
			super.setData(theData);
		}
		if (dataPool != null)
		{
			PBasedContainer groups = (PBasedContainer)dataPool.getInitialValue("ASSIGNED_TO");
			if (groups != null)
			{
				Enumeration e = groups.elements();
				if (e != null)
				{
					while (e.hasMoreElements())
					{
						ObjectGroup g = (ObjectGroup)e.nextElement();
						// The count in -1059 (0 when absent) is copied into -1048, so a group
						// whose -1059 is 3 gets -1048 = 3 and may be fetched on expand, while 0
						// keeps it from ever loading children.
						g.putProperty("-1048",
							((Integer)g.getProperty("-1059", new Integer(0))).intValue());
						// Each child is attached with a case-insensitive collator comparison and
						// the DISPLAY_NAME key.
						treeGroups.addEdge(rootNode, g, null, ignoreCase, null, "DISPLAY_NAME");
					}
					// The root's -1048 records how many groups were added, for example 4 for four
					// assigned groups.
					rootNode.putProperty("-1048", groups.size());
				}
			}
		}
		// rootNode is null only when afterPanelBuilt has not run; in that case, outside tab mode,
		// the dialog buttons are disabled.
		if (rootNode != null)
		{
			treeAdapter.expandObject(rootNode);
			treeAdapter.selectObject(rootNode, true, true);
		} else
		{
			if (!isTab && dialog != null)
				dialog.setButtons(false);
		}
		who.exit();
	}

	public void getData()
	{
		Function	who = unit.entry(entryOf.Public,
									 "getData()");
	    super.getData();
		// Update the dataPool to remove temporary properties
		if (dataPool != null && !isTab)
		{
			// The selected group's temporary -1048 and -1059 properties are removed, and the group
			// is written back as the current -4007 value.
			ObjectGroup g = (ObjectGroup)dataPool.getCurrentValue("-4007");
			g.removeProperty("-1048");
			g.removeProperty("-1059");
			dataPool.setCurrentValue("-4007", g);
		}
		who.exit();
	}

	public void valueChanged(TreeSelectionEvent theEvent)
	{
		Function	who = unit.entry(entryOf.Public,
									 "valueChanged(TreeSelectionEvent)");
		TreePath tPath = theEvent.getPath();
		ObjectGroup currentGroup = null;
		if (tPath != null)
		{
			// Get the part clicked
			if (treeRenderer != null)
				treeRenderer.setActivePath(tPath);
			// Selecting the root, which is not an ObjectGroup, leaves currentGroup null, so the
			// dialog buttons are disabled outside tab mode.
			PBasedModel lastPathComponent = (PBasedModel)tPath.getLastPathComponent();
			if (lastPathComponent instanceof ObjectGroup)
			{
				currentGroup = (ObjectGroup)lastPathComponent;
				if (!isTab && dataPool != null)
					dataPool.setCurrentValue("-4007", currentGroup);
			} else
				currentGroup = null;

			if (!isTab && dialog != null)
				dialog.setButtons(currentGroup != null);
		}
		who.exit();
	}

	public void willExpand(CollapseExpandEvent theEvent)
		throws ExpandVetoException
	{
		Function	who = unit.entry(entryOf.Public,
									 "willExpand(CollapseExpandEvent)");
		// The expanded nodes are captured before any edges are added, so the same set can be
		// expanded again after the tree changes.
		Array selectedPaths = treeAdapter.getExpandedObjects();
		Object target = theEvent.getTarget();

		if (target instanceof TreePath)
		{
			TreePath path = (TreePath)target;
			Object lastElement = path.getLastPathComponent();
			if (lastElement instanceof PBased)
			{
				PBasedModel g = (PBasedModel)lastElement;
				if (who.isTracing(classOf.Detail))
					who.print("Going to expand node: "
							  + "id=<" + g.getProperty("-1020") + ">, "
							  + "name=<" + g.getProperty("-1022") + ">, "
							  + "type=<" + g.getProperty("-1021") + ">");

				// Only ObjectGroup nodes with a positive -1048 count are fetched; the root is
				// never fetched here because it is not an ObjectGroup.
				if (g instanceof ObjectGroup &&
					((Integer)g.getProperty("-1048")).intValue() > 0)
				{
					// A group that already has children is not a leaf, so its children are fetched
					// once, on the first expansion only.
					if (treeGroups.isLeafNode((ObjectGroup)g))
					{
						// We need to go get object membership in this node and add them
						PBasedList l = ObjectGroupManager.getObjectGroupsForObject(((ObjectGroup)g).getId(),
																				   ((ObjectGroup)g).getType(),
																				   ((ObjectGroup)g).getGroupType()
																				   );
						if (l != null && l instanceof PBasedList)
						{
							for (int i = 0; i < l.size(); i++)
							{
								ObjectGroup o = (ObjectGroup)l.at(i);
								o.putProperty("-1048",
									((Integer)o.getProperty("-1059", new Integer(0))).intValue());
								treeGroups.addEdge(g, o, null, ignoreCase, null, "DISPLAY_NAME");
							}
							// -1048 becomes the number of children actually returned (for example
							// 2 when -1059 promised 3); when no list is returned it drops to 0, so
							// later expansions skip the fetch.
							g.putProperty("-1048", l.size());
						} else
						{
							g.putProperty("-1048", 0);
						}
					}
				}
			}

			// The expansion state captured at the start is reapplied after the new children are
			// attached.
			treeAdapter.expandObjects(selectedPaths);
		}
		who.exit();
	}

	/**
	 * The remaining listener callbacks do nothing; only willExpand reacts to tree events.
	 */
	public void willCollapse(CollapseExpandEvent theEvent)
	{
	}
	public void hasExpanded(CollapseExpandEvent theEvent)
	{
	}
	public void hasCollapsed(CollapseExpandEvent theEvent)
	{
	}
	public void moreSelected(CollapseExpandEvent theEvent)
	{
	}
	public void pageSelected(CollapseExpandEvent theEvent)
	{
	}
	public void setPagingControls(String theWorkSpaceName, int theCount)
	{
	}

	/**
	 * The dialog reference is used only outside tab mode, to enable or disable its buttons;
	 * without it those calls are skipped.
	 */
	public void saveDialogReference(ObjectGroupShowGroupsDialog theDialog)
	{
		dialog = theDialog;
	}

	public void setIsTab(boolean flag)
	{
		isTab = flag;
	}
}
