package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectGroup;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.OrderedModel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.AffinityException;

import com.objectspace.jgl.Array;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

/**
* Handler class for the <em>SituationDistributionPanel</em>.<br /><br />
*
* <dl>
* <dt><b>Implements :</b></dt>
* <dd>MouseListener </dd>
* <br /><br />
*
* <dt><b>Extends :</b></dt>
* <dd><a href="DistributionPanelHandler.html">DistributionPanelHandler</a></dd><br /><br />
*
* </dl>
*
* @see SituationDistributionPanel
* @see DistributionPanelHandler
*
*/

public class SituationDistributionPanelHandler extends DistributionPanelHandler implements MouseListener {

	private final static String IBMCopyright = FW_Globals.IBMCopyright;

	private static Unit unit = null;

	final static Bundle bundle;
	static final String textGroupContribution;
	final static Bundle imageBundle;
	final static ImageIcon iconGroupContribution;
	final static ImageIcon blankIcon;
	
	static final Affinity CMSAffinity_systems = Affinity.getCMSAffinity().systems();

	static {
		unit = new Unit("SituationDistributionPanelHandler", "candle.fw.pres.dialogs", "1.15");
		bundle = KfwBundle.getBundle();
		textGroupContribution = bundle.getString("CONTRIBUTED_BY_GROUP");
		imageBundle   	= KfwImageBundle.getBundle();
		iconGroupContribution = new ImageIcon(imageBundle.getImage("GROUP_SMALL"));
		blankIcon 				= new ImageIcon(imageBundle.getImage("BLANK"));
	}

	private SituationDistributionPanel dialog = null;

	/**
	* Constructor. <br><br>
	*
	*/
	public SituationDistributionPanelHandler() {
		Function unitEntry = null;
		unitEntry = unit.entry(entryOf.Public, "SituationDistributionPanelHandler()");

		unitEntry.exit();
	}

	/**
	* Method that indicates what to do after the panel has been built. <br><br>
	*
	* @see DistributionPanelHandler
	*/
	public void afterPanelBuilt() {
		Function unitEntry = null;
		unitEntry = unit.entry(entryOf.Public, "afterPanelBuilt()");

		super.afterPanelBuilt();

		assignedList.setName("assignedList");
		availMSlist.setName("availMSlist");
		availMSLlist.setName("availMSLlist");

		// One renderer instance serves all three lists. It reads the list name set above to grey
		// out group-contributed rows only in assignedList.
		ListRenderer renderer = new ListRenderer();
		assignedList.setCellRenderer(renderer);
		availMSlist.setCellRenderer(renderer);
		availMSLlist.setCellRenderer(renderer);
		// Each list's fixed cell height is increased by 2 from whatever the superclass set. For
		// example, 16 becomes 18, leaving room for the icons set by ListRenderer.
		assignedList.setFixedCellHeight(assignedList.getFixedCellHeight()+2);
		availMSlist.setFixedCellHeight(availMSlist.getFixedCellHeight()+2);
		availMSLlist.setFixedCellHeight(availMSLlist.getFixedCellHeight()+2);

		unitEntry.exit();
	}

	/**
	* <dl compact>
	* <dt><b>Overridden From :</b></dt>
	* <dd><a href="DistributionPanelHandler.html">DistributionPanelHandler</a></dd>
	* </dl>
	*/
	protected void registerComponentListeners() {
		assignedList.addListSelectionListener(this);
		availMSlist.addListSelectionListener(this);
		availMSLlist.addListSelectionListener(this);

		assignedList.addMouseListener(this);
		availMSlist.addMouseListener(this);
		availMSLlist.addMouseListener(this);

		addButton.addActionListener(this);
		removeButton.addActionListener(this);
	}

	/**
	* <dl compact>
	* <dt><b>Overridden From :</b></dt>
	* <dd><a href="DistributionPanelHandler.html">DistributionPanelHandler</a></dd>
	* </dl>
	*/
	protected void deregisterComponentListeners() {
		assignedList.removeListSelectionListener(this);
		availMSlist.removeListSelectionListener(this);
		availMSLlist.removeListSelectionListener(this);

		assignedList.removeMouseListener(this);
		availMSlist.removeMouseListener(this);
		availMSLlist.removeMouseListener(this);

		addButton.removeActionListener(this);
		removeButton.removeActionListener(this);
	}

	/**
	* Adds or removes the selected managed systems or managed system lists when the <i>Add</i> or <i>Remove</i> button
	* is clicked. <br><br>
	*
	* @param ae An action event.
	*/
	public void actionPerformed(ActionEvent ae) {
		Function unitEntry = null;
		unitEntry = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");

		// Every registered action source is a JButton; a source that is neither add nor remove is
		// ignored.
		JButton button = (JButton)ae.getSource();
		if (button == addButton) {
			moveToAssigned();
		} else if (button == removeButton) {
			removeFromAssigned();
		} else {
			unitEntry.exit();
			return;
		}

		unitEntry.exit();
	}

	/**
	* Populates all the lists on this panel. <br><br>
	*
	* @param data The data for this panel.
	* @see DistributionPanelHandler
	*/
	public void setData(Object data) {
		Function unitEntry = null;
		unitEntry = unit.entry(entryOf.Public, "setData(Object)");

		setData(data, false);

		unitEntry.exit();
	}

	/**
	* Writes the contents of the lists to the pool; only directly assigned nodes
	* are stored as the assigned list.
	*
	* @see DistributionPanelHandler
	*/
	public void getData() {
		Function unitEntry = null;
		unitEntry = unit.entry(entryOf.Public, "getData()");

		Array assignedList = new Array();
		setArray(assignedList, assignedNodes);
		// Walks backwards so that removing index i never shifts an element not yet checked; going
		// forwards would skip the element after each removal.
		for (int i = assignedList.size()-1; i >= 0; i--) {
			// A node with no IS_DIRECT property counts as not direct, so it is dropped. Nodes
			// shown only because a group contributes them are never written to ASSIGNED_LIST.
			boolean isDirect = ((Boolean)((PBasedModel)assignedList.at(i)).getProperty("IS_DIRECT", new Boolean(false))).booleanValue();
			if ( !isDirect ) {
				assignedList.remove(i);
			}
		}

		thePool.setCurrentValue("ASSIGNED_LIST", assignedList);
		Array availableList = new Array();

		setArray(availableList, availableNodes);
		thePool.setCurrentValue("MS_LIST", availableList);
		Array availableListList = new Array();

		setArray(availableListList, availableNodeLists);
		thePool.setCurrentValue("MSL_LIST", availableListList);

		unitEntry.exit();
	}

	/**
	* Fills the given list and passes its current contents to the properties dialog. <br><br>
	*
	* @param list The specific list, whether assigned, available managed systems, or available managed system lists.
	* @param modelList The nodes to place in the list, or null to keep the current contents.
	* @see com.objectspace.jgl.Array
	* @see candle.kjr.swing.OrderedModel
	*/
	protected void setList(JList list, Array modelList) {
		Function unitEntry = null;
		unitEntry = unit.entry(entryOf.Public, "setList(OrderedModel,Array)");

		// The cast assumes every list given here uses an OrderedModel. Any other model type throws
		// ClassCastException.
		OrderedModel model = (OrderedModel)list.getModel();
		if(modelList != null) {
			setBusy(true);
			// The selection listener is off while the model is cleared and refilled, so the
			// intermediate states do not trigger setListButtons.
			list.removeListSelectionListener(this);
			model.clear();
			for (Enumeration e = modelList.elements(); e.hasMoreElements(); ) {
				model.add(e.nextElement());
			}
			model.setChanged();
			list.addListSelectionListener(this);
			setBusy(false);
		}

		// With a null modelList the current contents are still sent to the properties dialog. That
		// needs dialog to have been set through setDialog beforehand, or this throws
		// NullPointerException.
		if (model != null) {
			Array currentList = new Array();
			Enumeration e = model.elements();
			while (e.hasMoreElements()) {
				currentList.add(e.nextElement());
			}

			SituationPropertiesDialog pDialog = (SituationPropertiesDialog)dialog.getProperty("SituationPropertiesDialog");
			pDialog.updateOriginalData("-17005", currentList);
		}

		unitEntry.exit();
	}

	/**
	* Sets up an array with the nodes of the specified ordered model. <br><br>
	*
	* @param array The array to be set.
	* @param model Provides the nodes to be placed within array.
	* @see com.objectspace.jgl.Array
	* @see candle.kjr.swing.OrderedModel
	*/
	protected void setArray(Array array, OrderedModel model) {
		Function unitEntry = null;
		unitEntry = unit.entry(entryOf.Public, "setArray(Array,OrderedModel)");

		if (model != null) {
			Enumeration e = model.elements();
			while( e.hasMoreElements()) {
				array.add(e.nextElement());
			}
		}

		unitEntry.exit();
	}

	/**
	* Sets the enabled state of the <i>Add</i> and the <i>Remove</i> buttons on
	* this panel. <br><br>
	*
	* @see DistributionPanel
	* @see DistributionPanelHandler
	*/
	protected void setListButtons(ListSelectionEvent lse) {
		Function unitEntry = null;
		unitEntry = unit.entry(entryOf.Public, "setListButtons(ListSelectionEvent)");

		PBasedModel node;
		boolean warning = false;
		Object[] objs = assignedList.getSelectedValues();
		for (int i = 0; i < objs.length; i++) {
			node = (PBasedModel)objs[i];
			boolean isDirect = ((Boolean)node.getProperty("IS_DIRECT", new Boolean(false))).booleanValue();
			// Removal is blocked only for nodes that are indirect and not also direct. A node that
			// is both has a direct assignment that Remove can take away.
			if (((Boolean)node.getProperty("IS_INDIRECT", new Boolean(false))).booleanValue() && !isDirect ) {
				warning = true;
				break;
			}
		}
		// The available lists are scanned too, but only the assigned list affects the buttons.
		boolean availWarning = false;
		objs = availMSlist.getSelectedValues();
		for (int j = 0; j < objs.length; j++) {
			node = (PBasedModel)objs[j];
			boolean isDirect = ((Boolean)node.getProperty("IS_DIRECT", new Boolean(false))).booleanValue();
			if (((Boolean)node.getProperty("IS_INDIRECT", new Boolean(false))).booleanValue() && !isDirect) {
				availWarning = true;
				break;
			}
		}
		if ( !availWarning ) {
			objs = availMSLlist.getSelectedValues();
			for (int j = 0; j < objs.length; j++) {
				node = (PBasedModel)objs[j];
				boolean isDirect = ((Boolean)node.getProperty("IS_DIRECT", new Boolean(false))).booleanValue();
				if (((Boolean)node.getProperty("IS_INDIRECT", new Boolean(false))).booleanValue() && !isDirect) {
					availWarning = true;
					break;
				}
			}
		}

		boolean isAssignedSelected = !assignedList.isSelectionEmpty();
		boolean isAvailSelected = !availMSlist.isSelectionEmpty();
		boolean isAvailListSelected = !availMSLlist.isSelectionEmpty();
		// The buttons are left unchanged only when both altListMode and readOnlyMode are set. If
		// either flag is clear, the buttons follow the selection.
		if ( !altListMode || !readOnlyMode ) {
			removeButton.setEnabled(isAssignedSelected && !warning);
			addButton.setEnabled(isAvailSelected || isAvailListSelected);
		}
		unitEntry.exit();
	}

	/**
	* Moves the selected managed systems and managed system lists to the <i>Assigned</i> list
	* on the event dispatch thread. <br><br>
	*
	*/
	public void moveToAssigned() {
		Function unitEntry = null;
		unitEntry = unit.entry(entryOf.Public, "moveToAssigned()");

		setBusy(true);

		addButton.setEnabled(false);
		// Listeners stay off while the models are edited, so selection events from
		// the changing lists do not re-enter this handler. They are registered again only in the
		// invokeLater block.
		deregisterComponentListeners();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Object[] nodeObjs = availMSlist.getSelectedValues();
				Object[] listObjs = availMSLlist.getSelectedValues();

				if ( nodeObjs.length > 0 ) {
					PBasedModel node;
					PBasedModel found;
					for (int i = nodeObjs.length-1; i >= 0; i--) {
						node = (PBasedModel)nodeObjs[i];
						// Managed systems are matched with get, managed system lists with find.
						// Either way, an entry already assigned is only marked direct, not added a
						// second time.
						found = (PBasedModel)assignedNodes.get(node);
						if ( found == null ) {
							assignedNodes.add(node);
						} else {
							found.putProperty("IS_DIRECT", new Boolean(true));
							}

						// The node leaves the available list whether or not it was already
						// assigned. This prevents it showing in both lists.
						availableNodes.remove(node);
					}
				}

				if ( listObjs.length > 0 ) {
					PBasedModel node;
					PBasedModel found;
					for (int i = listObjs.length-1; i >= 0; i--) {
						node = (PBasedModel)listObjs[i];
						found = (PBasedModel)assignedNodes.find(node);
						if ( found == null ) {
							assignedNodes.add(node);
						} else {
							found.putProperty("IS_DIRECT", new Boolean(true));
							}

						availableNodeLists.remove(node);
					}
				}

				// Selection clearing, listener notification and setChanged touch Swing models, so
				// they run on the event dispatch thread. Listeners come back only after every
				// model has been refreshed.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						availMSlist.clearSelection();
						availMSLlist.clearSelection();
						fireDistributionPanelListeners();

						availableNodes.setChanged();
						availableNodeLists.setChanged();
						assignedNodes.setChanged();

						registerComponentListeners();
						setBusy(false);
					}
				});
			}
		});

		unitEntry.exit();
	}

	/**
	* Removes the selected managed systems and managed system lists from the <i>Assigned</i> list. <br><br>
	*
	*/
	public void removeFromAssigned() {
		Function unitEntry = null;
		unitEntry = unit.entry(entryOf.Public, "removeFromAssigned()");

		setBusy(true);

		removeButton.setEnabled(false);
		// The same pattern as moveToAssigned: listeners stay detached until the changes have been
		// published on the event dispatch thread.
		deregisterComponentListeners();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Object[] objs = assignedList.getSelectedValues();
				Object orgVal = null;
				for (int i = objs.length-1; i >= 0; i--) {
					PBasedModel pNode = (PBasedModel)objs[i];
					boolean isIndirect = ((Boolean)pNode.getProperty("IS_INDIRECT", new Boolean(false))).booleanValue();
					// An indirect node stays in the assigned list because a group still
					// contributes it. Only its direct flag is cleared, and a deep copy with
					// IS_INDIRECT false goes back to the available lists.
					if ( isIndirect ) {
						PBasedModel origNode = null;
						try {
							if ( pNode instanceof ObjectGroup ) {
								origNode = (ObjectGroup)((ObjectGroup)pNode).cloneDeep();
							} else {
								origNode = (PBasedModel)pNode.cloneDeep();
							}
						} catch ( Exception ex ) {
							ex.printStackTrace();
						}

						if ( origNode != null ) {
							((MutablePBased)origNode).putProperty("IS_INDIRECT", new Boolean(false));
							String pNodeType = (String)origNode.getProperty("-1021");
							// Property -1021 must be non-null here, or equals throws. OBJECT_GROUP
							// nodes go to the managed system lists, everything else to managed
							// systems.
							if ( pNodeType.equals("OBJECT_GROUP") ) {
								availableNodeLists.add((ObjectGroup)origNode);
							} else {
								availableNodes.add(origNode);
							}
						}

						pNode.putProperty("IS_DIRECT", new Boolean(false));
					} else {
						String pNodeType = (String)pNode.getProperty("-1021");
						if ( pNodeType.equals("OBJECT_GROUP") ) {
							availableNodeLists.add((ObjectGroup)pNode);
						} else {
							availableNodes.add(pNode);
						}

						// Removal uses the selected object itself, not a copy. Only nodes that
						// were never indirect actually leave the assigned list.
						assignedNodes.remove(objs[i]);
					}
				}

				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						assignedList.clearSelection();
						fireDistributionPanelListeners();

						availableNodes.setChanged();
						availableNodeLists.setChanged();
						assignedNodes.setChanged();
						
						registerComponentListeners();
						setBusy(false);
					}
				});
			}
		});

		unitEntry.exit();
	}

	public void mouseExited(MouseEvent me) {}

	public void mouseEntered(MouseEvent me) {}

	public void mouseClicked(MouseEvent me) {}

	public void mousePressed(MouseEvent me) {}

	/**
	* Shows the context menu when the right mouse button is released over one of the lists. <br><br>
	*
	* @param me The mouse event, when a mouse listener has been set to one of the lists.
	*/
	public void mouseReleased(MouseEvent me) {
		Function unitEntry = null;
		unitEntry = unit.entry(entryOf.Public, "mouseReleased(MouseEvent)");

		if ( SwingUtilities.isRightMouseButton(me) ) {
			showContextMenu(me);
		}
		unitEntry.exit();
	}

	private void showContextMenu(MouseEvent me) {
		Function unitEntry = null;
		unitEntry = unit.entry(entryOf.Public, "showContextMenu(MouseEvent)");

		// The panel is read from the pool's initial value under -17050, not from the dialog field
		// set by setDialog.
		SituationDistributionPanel adp = (SituationDistributionPanel)thePool.getInitialValue("-17050");
		adp.popupRequested(new AdapterInputEvent(adp, me));

		unitEntry.exit();
	}

	/**
	* Populates the lists of available managed systems and managed system lists. <br><br>
	*
	* @param sitGroup The situation group.
	* @see PBased
	* @candle.internal
	*/
	public static void populateAvailableLists(OrderedModel availableNodes, OrderedModel availableNodeLists, PBased sitGroup, OrderedModel assignedNodes, boolean createListList) {
		Function unitEntry = null;
		unitEntry = unit.entry(entryOf.Public, "populateAvailableLists(OrderedModel,OrderedModel,PBased,OrderedModel,boolean)");

		if ( sitGroup != null ) {
			boolean skipAssigned = false;
			PBased sitGroupPopulateData = (PBased)sitGroup.getProperty("POPULATE_DATA");
			if ( sitGroupPopulateData != null ) {
				// When -17015 is true in POPULATE_DATA, names already in assignedNodes are left
				// out of the available lists. Matching is by the -1020 name only, so an available
				// entry named "A" is skipped if any assigned node is named "A", whatever its type.
				skipAssigned = ((Boolean)sitGroupPopulateData.getProperty("-17015", Boolean.FALSE)).booleanValue();
			}
			Array agentsContainers = (Array)sitGroup.getProperty("-1043");
			PBasedModel anAC;
			PropertySet pSet;
			Enumeration e;
			String acName;
			if ( agentsContainers != null ) {
				for ( int i = 0; i < agentsContainers.size(); i++ ) {
					boolean found = false;
					pSet = (PropertySet)agentsContainers.at(i);
					Boolean isACOverridable = isOverridable(pSet);
					acName = (String)pSet.getProperty("-1020");
					if ( skipAssigned ) {
						for (e = assignedNodes.elements(); e.hasMoreElements(); ) {
							anAC = (PBasedModel)e.nextElement();
							if ( acName.equals((String)anAC.getProperty("-1020")) ) {
								found = true;
								break;
							}
						}
					}
					if ( !found ) {
						// New available entries start as direct and not indirect, so the renderer
						// shows them without the group-contribution icon.
						PBasedModel ac = new PBasedModel(acName, "MANAGED_SYSTEM", acName);
						ac.putProperty("IS_DIRECT", Boolean.TRUE);
						ac.putProperty("IS_INDIRECT", Boolean.FALSE);
						ac.putProperty("-17046", isACOverridable);
						availableNodes.add(ac);
					}
				}
			}

			// When createListList is true, managed system lists are not built and the assigned
			// nodes keep their existing -17046 values.
			if ( !createListList ) {
				Array groupSets = (Array)sitGroup.getProperty("NODELIST");
				PBasedModel agentGroup;
				String groupName;
				if ( groupSets != null ) {
					for ( int i = 0; i < groupSets.size(); i++ ) {
						boolean found = false;
						pSet = (PropertySet)groupSets.at(i);
						groupName = (String)pSet.getProperty("-1020");
						if ( skipAssigned ) {
							for (e = assignedNodes.elements(); e.hasMoreElements(); ) {
								anAC = (PBasedModel)e.nextElement();
								if ( groupName.equals((String)anAC.getProperty("-1020")) ) {
									found = true;
									break;
								}
							}
						}
						if ( !found ) {
							agentGroup = new ObjectGroup(groupName, "MANAGED_SYSTEM", groupName);
							agentGroup.putProperty("IS_DIRECT", Boolean.TRUE);
							agentGroup.putProperty("IS_INDIRECT", Boolean.FALSE);
							agentGroup.putProperty("-17046", Boolean.TRUE);	//All managed system lists are overridable.
							availableNodeLists.add((ObjectGroup)agentGroup);
						}
					}
				}
			}
		}

		// Runs even when sitGroup is null, so assigned nodes always get -17046 refreshed unless
		// createListList is set.
		if ( !createListList ) {
			for (Enumeration e = assignedNodes.elements(); e.hasMoreElements();) {
				PBasedModel mana = (PBasedModel)e.nextElement();
				boolean isObjectGroup = (mana instanceof ObjectGroup);
				if ( isObjectGroup ) {
					mana.putProperty("-17046", Boolean.TRUE);
				} else {
					mana.putProperty("-17046", Boolean.valueOf(isOverridable(mana)));
				}
			}
		}
		unitEntry.exit();
	}

	/**
	 * Returns false whenever the affinity string cannot be parsed; a missing -1032 becomes the
	 * empty string and goes through the same parse.
	 */
	private static boolean isOverridable(PBased anAC) {
		boolean ovr = false;
		try {
			String affinStr = (String)anAC.getProperty("-1032", "");
			Affinity affin = new Affinity(affinStr);
			// Overridable only if the affinity's systems differ from the CMS systems and feature
			// 26 is supported. Either test failing gives false.
			ovr = ( !affin.systems().equals(CMSAffinity_systems) && affin.isFeatureSupported(26) );
		} catch (AffinityException ae) {}

		return ovr;
	}

	public void setDialog(SituationDistributionPanel dlg) {
		dialog = dlg;
	}

	/**
	* Constructs a list renderer.
	* @see JLabel
	* @see JList
	* @candle.internal
	*/
	class ListRenderer extends DefaultListCellRenderer {

		/**
		* Sets the attributes of a list item when rendering the list.
		*
		* @param list The JList whose item is being rendered.
		* @param objectRef A reference to the rendered item.
		* @param index The index of the rendered item.
		* @param isSelected Whether the rendered item is selected.
		* @param cellHasFocus Whether the rendered item is in focus.
		*/
		public Component getListCellRendererComponent(JList list, Object objectRef, int index, boolean isSelected, boolean cellHasFocus) {
			Component component = super.getListCellRendererComponent(list, objectRef, index, isSelected, cellHasFocus);
			if ((component instanceof JLabel) && (objectRef instanceof PBasedModel)) {
				String text = (String)((PBasedModel)objectRef).getProperty("-1020");
	 			((JLabel)component).setText(text);

	 			// A missing IS_INDIRECT property counts as false. Indirect nodes get the group
	 			// icon and tooltip here, though the type icon set below replaces that icon.
	 			boolean groupContribute = ((Boolean)((PBasedModel)objectRef).getProperty("IS_INDIRECT", new Boolean(false))).booleanValue();
				if ( groupContribute ) {
					setHorizontalTextPosition(SwingConstants.TRAILING);
					setIcon(iconGroupContribution);
					setToolTipText(textGroupContribution);
				} else {
					((JLabel)component).setToolTipText("");
				}

				String type = (String)((PBasedModel)objectRef).getProperty("-1021");
				// A node with no -1021 type is shown with the object-group icon.
				if ( type == null || type.equals("OBJECT_GROUP") ) {
					((JLabel)component).setIcon(new ImageIcon(imageBundle.getImage("OBJECT_GROUPS")));
				} else {
					((JLabel)component).setIcon(new ImageIcon(imageBundle.getImage(type)));
				}

				// Relies on the name set in afterPanelBuilt; a list with no name would throw here.
				if ( list.getName().equals("assignedList") && (!isSelected) && groupContribute ) {
					component.setForeground(Color.lightGray);
				}

				// Selection colours are applied last, so they override the grey foreground given
				// to group-contributed rows.
				if (isSelected) {
					component.setForeground( list.getSelectionForeground() );
					component.setBackground( list.getSelectionBackground() );
				}

				((JLabel)component).setBorder( new EmptyBorder(0, 0, 0, 0));
			}

			return component;
		}
	} //end of class ListRenderer
} //end of SituationDistributionPanelHandler
