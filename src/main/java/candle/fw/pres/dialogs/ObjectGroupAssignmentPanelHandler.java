package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectGroup;
import candle.fw.model.PBasedTree;
import candle.fw.pres.adapters.TreeAdapter;
import candle.kjr.swing.OrderedModel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Interpreter;

import com.objectspace.jgl.Array;

import java.util.Enumeration;

/**
 * Handler that handles additional events on an edit assignment panel.
 *
 */
public class ObjectGroupAssignmentPanelHandler extends AssignmentPanelHandler
{
	/** Used to tag the source code file with its Intellectual Property */
	private static final String IBMCopyright = FW_Globals.IBMCopyright;
	/** Unit used to control tracing levels */
	private static Unit unit = null;

	// Static initializations for tracing
	static
	{
		unit = new Unit("ObjectGroupAssignmentPanelHandler",
				"candle.fw.pres.dialogs",
				"1.43");
	}

	/**
	 * Assigns the object type with the passed value
	 *
	 * @param modelValue model for this panel
	 */
	public void setObjectType(final String modelValue)
	{
		// The argument is evaluated by Interpreter rather than stored literally.
		objectType = (String)Interpreter.getValue(modelValue, null);
	}

	/**
	 * Assigns the property name passed in.
	 *
	 * @param propertyValue property name for this panel
	 */
	public void setPropertyName(final String propertyValue)
	{
		propertyName = (String)Interpreter.getValue(propertyValue, null);
	}

	/**
	 * Notification when the client data model is modified.
	 *
	 * @param updateModel true if to update model from client
	 */
	protected void modelModified(final boolean updateModel)
	{
		final Function f = unit.entry(entryOf.Public, "modelModified(boolean)");

		// Update the model, then the buttons
		if (updateModel)
		{
			((ObjectGroupDialog)dialog).updateModelFromClient();
		}
		// The buttons reflect the pool's dirty state only after the optional model update above
		// has run.
		if (dataPool != null && dataPool.isDirty())
			((ObjectGroupDialog)dialog).updateButtonPanel(true);
		else
			((ObjectGroupDialog)dialog).updateButtonPanel(false);
		f.exit();
	}

	/**
	 * Add the selected objects to the assigned model
	 *
	 * @param omSource source model (not used, the assigned model is passed on)
	 * @param updateSourceFromTree flag indicating whether to update the source
	 * model from the tree prior to determining which objects to move
	 * @param treeSource tree containing objects to transfer
	 * @param treeTarget target tree
	 * @param dObjects objects to transfer (not used)
	 * @param objectType the object type
	 * @param propertyType the property type
	 * @param objectValue the objects value
	 * @param validate not used, objects are always validated
	 * @param parent the parent object
	 * @param newName the new name
	 */
	protected void addObjects(OrderedModel omSource,
			boolean updateSourceFromTree,
			TreeAdapter treeSource,
			PBasedTree treeTarget,
			Array dObjects,
			String objectType,
			String propertyType,
			String objectValue,
			boolean validate,
			MutablePBased parent,
			String newName)
	{
		final Function f = unit.entry(entryOf.Public,
				"addObjects(OrderedModel," +
				"boolean," +
				"TreeAdapter," +
				"PBasedTree," +
				"Array," +
				"String," +
				"String," +
				"String," +
				"boolean," +
				"MutablePBased," +
				"String)");

		// pass the assigned model to the dialog and always validate
		((ObjectGroupDialog)dialog).addObjects(omAssigned,
				updateSourceFromTree,
				treeSource,
				treeTarget,
				null,
				objectType,
				propertyType,
				objectValue,
				true,
				parent,
				newName);
		f.exit();
	}

	/**
	 * Sets the dialog as busy (TRUE) or available (FALSE).
	 *
	 * @param b boolean indicating busy (TRUE) or not busy (FALSE)
	 */
	public void setBusy(boolean b)
	{
		final Function f = unit.entry(entryOf.Public,"setBusy(boolean)");

		setBusy(b, true);

		f.exit();
	}

	/**
	 * Sets the dialog as busy (TRUE) or available (FALSE).
	 *
	 * @param b boolean indicating busy (TRUE) or not busy (FALSE)
	 * @param refreshProperties flag indicating whether the
	 * properties should be refreshed
	 */
	public void setBusy(boolean b, boolean refreshProperties)
	{
		final Function f = unit.entry(entryOf.Public,
				"setBusy(boolean,boolean)");

		((ObjectGroupDialog)dialog).setBusy(b, refreshProperties);

		f.exit();
	}

	/**
	 * Removes the assigned objects and the group itself from the
	 * available tree, or from the available model if there is no tree.
	 */
	public void removeFromAvailableModel()
	{
		final Function f = unit.entry(entryOf.Public,
				"removeFromAvailableModel()");

		// The group name is read from current properties, while the type and filter come from
		// initial values.
		final String groupNodeName = (String)
			dataPool.getProperty("-1020");

		final String noun = (String)
			dataPool.getInitialValue("OBJECT_GROUP_TYPE");

		final String filter = (String)
			dataPool.getInitialValue("-1022");

		// this is the group and its type
		ObjectGroup group = new ObjectGroup(groupNodeName, noun, filter);

		// remove the assigned objects from the available ones
		Enumeration availGroups = null;
		// Each assigned entry has only its first matching node removed from the available tree.
		int len = omAssigned.getSize();

		for (int i=0; i<len; i++)
		{
			// remove it from the tree if there is one
			if (treeAvailable != null)
			{
				// When a tree exists it takes precedence over the list model; the two are never
				// both updated.
				availGroups = treeAvailable.findNode((Object)
						omAssigned.getElementAt(i));

				if (availGroups != null && availGroups.hasMoreElements())
				{
					treeAvailable.removeNode(
							availGroups.nextElement());
				}
			}
			// if no tree, remove elements from model
			else if (omAvailable != null)
				omAvailable.remove(omAssigned.getElementAt(i));

		}

		// remove the group itself from the available ones
		if (treeAvailable != null)
		{
			availGroups = treeAvailable.findNode(group);
			if (availGroups != null && availGroups.hasMoreElements())
			{
				treeAvailable.removeNode(
						availGroups.nextElement());
			}
		}
		else if (omAvailable != null)
			omAvailable.remove(group);

		f.exit();
	}

	/**
	 * This can be overriden for a different button handling.
	 */
	public void setAssignmentButtons()
	{
		final Function f = unit.entry(entryOf.Public,"setAssignmentButtons()");

		// Establish which list the selected object are localed
		super.setAssignmentButtons();
		// if the group name starts with "*"
		// then it does not allow assignment and unassignment
		// its considered a system group

		// Set assignment buttons appropriately
		boolean isSystemGroup =
			! ((String)dataPool.getProperty("-1020")).startsWith("*");
		if (listAvailable != null)
		{
			// Both branches apply the same rule; when neither list nor tree is available, the
			// Assign button keeps the state set by the superclass.
			buttonAssign.setEnabled(buttonAssign.isEnabled() && isSystemGroup);
		}
		else if (treeAvailable != null)
		{
			buttonAssign.setEnabled(buttonAssign.isEnabled() && isSystemGroup);
		}
		buttonUnassign.setEnabled(buttonUnassign.isEnabled() && isSystemGroup);

		f.exit();
	}
}
