package candle.fw.pres.dialogs;

import candle.fw.model.ObjectGroup;
import candle.fw.model.ObjectGroupManager;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.adapters.ObjectGroupTreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.util.FixMessageFormat;

import java.awt.Window;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * This class is the ActionHandler for Object Group types of actions.
 * <br>
 * <br>The class is called in one of two ways:
 * <dl>
 * <dt>execute(Hashtable hash, Object target, Object[] params)
 * <dd>Executes the action specified in the params array on the Object passed.
 * </dd>
 * <dt>execute(Hashtable hash, Object[] objs, Object[] params, int source)
 * <dd>Executes the action specified in the params array on the specified
 * objects passed.
 * </dd>
 * </dl>
 * <br><br>
 * This class also determines which of the actions should be enabled
 * and disabled.
 * <br>Depending on the type selected, some actions are enabled or disabled:
 * <dl>
 * <dt>Object Group
 * <dd>REMOVE_GROUP (not for groups whose name starts with "*"),
 * NEW_GROUP &amp; ANOTHER_GROUP (single selection),
 * START_SITUATIONS &amp; STOP_SITUATIONS (situation groups only)
 * <dt>Group Type
 * <dd>NEW_GROUP
 * - This is only enabled when objects of this type exist and the node has
 * no affinity nodes.
 * <dt>Affinity Type
 * <dd>NEW_GROUP
 * - This is only enabled when objects of this affinity type exist.
 * <dt>Outside the object group tree
 * <dd>SHOW_GROUPS (single selection)
 * </dl>
 *
 */
public class ObjectGroupActionHandler extends ActionHandlerAdapter
{

	// Retrieve the property manager for this class
	final static Bundle bundle = KfwBundle.getBundle();
	static final ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

	/**
	 * Determines if a particular action specified by this
	 * ObjectGroupActionHandler is currently enabled.
	 *<br><dl>
	 * <dt>param hashActionBuffers the hash table of residing action buffers and
	 * sub-menus
	 * <dt>param selectedModels the selected data objects for which this
	 * particular action is either enabled or not enabled.  Any selection may
	 * include one or more data objects.  Some action may only be valid  when only one object is selected.
	 * <dt>param params arbitrary parameters unique to each class that
	 * extends AhAdapter
	 * <dt>param selectionArea the area from which initiated as enumerated in
	 * AhAdapter
	 * <dd>The hash table, and the parameters should be used to determine
	 * and validate which actions are either enabled or not enabled
	 *</dl>
	 *
	 */
	public boolean isEnabled(Hashtable hash,
			Object[] objs,
			Object[] params,
			int source)
	{
		// Starts as enabled; an empty or null selection leaves the action enabled.
		boolean esb = true;
		// params[0] must be the action ID string.
		String actionID = (String)params[0];
		if (objs != null)
		{
			PBased o;
			String type;
			int objsLength = objs.length;
			// set to true if any of the selected objects
			// have a * at the beginning.
			boolean systemGroupType = false;
			// go through each model to see if enabled for each of them
			for (int i=0; i<objsLength; i++)
			{
				if (objs[i] == null)
					continue;

				if (! (objs[i] instanceof PBased))
					continue;

				o = (PBased)objs[i];

				type = (String)o.getProperty("OBJECT_GROUP_TYPE");

				// CHECK PRIVILEGES
				boolean hasPrivilege = true;
				// A type with no modify privilege defined needs no permission check.
				String privilege = ObjectGroupDialog.getModifyIsPermitted(type);
				if (privilege != null)
				{
					hasPrivilege = UserManager.getCurrentUser().isPermitted(privilege);
				}
				if (! hasPrivilege)
				{
					// One selected object without the privilege disables the action for the
					// whole selection.
					return false;
				}
				String modelName = ObjectGroupDialog.getModelHelper(type);

				// DETERMINE THE TYPE OF SYSTEM GROUP
				String propertyName = (String)o.getProperty("-1021");
				// objectGroupName and propertyName are used without null checks, so every PBased
				// object reaching this point must carry these properties.
				String objectGroupName = (String)o.getProperty("-1020");

				PresentationAdapter adapter =
					(PresentationAdapter)hash.get("-4301");

				// is there a * in the beginning of the object name
				systemGroupType = (systemGroupType ?
						systemGroupType : objectGroupName.startsWith("*"));

				//****************************
				//  OBJECT GROUP DIALOG CHECKS
				// ****************************
				if (adapter instanceof ObjectGroupTreeAdapter)
				{
					// ****************************
					// SYSTEM GROUP CHECKS
					// ****************************
					if (propertyName.equals("OBJECT_GROUP"))
					{
						if (actionID.equals("REMOVE_GROUP"))
						{
							// Removal is refused once any selected group so far starts with "*";
							// the flag never resets to false within this call.
							esb = objsLength >= 1 && ! systemGroupType;
						}
						else if (actionID.equals("NEW_GROUP") ||
								actionID.equals("ANOTHER_GROUP"))
						{
							// Creating a group, or another group, needs exactly one selected
							// object.
							esb = objsLength == 1;
						}
						else if (actionID.equals("SHOW_GROUPS"))
						{
							esb = false;
						}
						// START ACTIONS
						else if (actionID.equals("START_SITUATIONS") ||
								actionID.equals("STOP_SITUATIONS"))
						{
							if (type != null)
							{
								if (type.equals("SITUATION"))
								{
									esb = objsLength >= 1;
								}
								else
									esb = false;
							}
							else
							{
								esb = false;
							}
						}
						// other actions keep their current state
					}
					// ****************************
					// PBASED GROUP CHECKS
					// ****************************
					else
					{
						// ****************************
						// SYSTEM GROUP TYPE CHECKS
						// ****************************
						if (propertyName.equals("GROUP_TYPE_NODE"))
						{
							// This node type must carry a HAS_AFFINITY_NODES Boolean; a null value
							// throws on unboxing.
							boolean hasAffinityNodes = ((Boolean)
									o.getProperty("HAS_AFFINITY_NODES")).booleanValue();

							if (actionID.equals("NEW_GROUP"))
								esb = ! hasAffinityNodes  &&
								objsLength == 1  &&
								ObjectGroupManager.objectsExist(modelName, null);
							else
								esb = false;
						}
						// ****************************
						// AFFINITY INSTANCE CHECKS
						// ****************************
						else if (propertyName.equals("AFFINITY_TYPE_NODE"))
						{
							String affinityType = (String)o.getProperty("-1032");
							if (actionID.equals("NEW_GROUP"))
								esb = objsLength == 1  &&
								ObjectGroupManager.objectsExist(modelName, affinityType);
							else
								esb = false;
						}
						// ****************************
						// CHECK FOR OTHER INSTANCES
						// ****************************
						else
						{
							esb = false;
						}
					} // end OBJECT_GROUP and OBJECT_GROUP_TYPE checks
				} // end OBJECT GROUP DIALOG checks
				// ****************************
				// OTHER DIALOG CHECKS
				// ****************************
				else
				{
					// SHOW GROUPS
					if (actionID.equals("SHOW_GROUPS") && objsLength == 1)
						esb = true;
					else
						esb = false;
				}
			}
		}
		return esb;
	}

	/**
	 * Executes the action specified by this class.
	 *<br><dl>
	 * <dt>param hashActionBuffers the hash table of residing action buffers and
	 * sub-menus
	 * <dt>param selectedModels the selected data objects for which this
	 * particular action should perform.  Any selection may
	 * include one or more data objects.
	 * <dt>param params arbitrary parameters unique to each class that
	 * extends AhAdapter
	 * <dt>param selectionArea the area from which initiated as enumerated in
	 * AhAdapter
	 * <dd>The hash table, and the parameters should be used to determine
	 * and validate which actions should execute.
	 *</dl>
	 *
	 */
	public void execute(Hashtable hash,
			Object[] selectedModels,
			Object[] params, int source)
	{
		// actionID is the string for this action
		String actionID = (String)params[0];

		// get the dialog and send to it the action string
		ObjectGroupDialog ogd = (ObjectGroupDialog)
			hash.get(ObjectGroupDialog.OBJECT_GROUP_DIALOG);

		// REMOVE_GROUP
		if (ogd != null && actionID.equals("REMOVE_GROUP"))
		{
			// The else branch is also reached when ogd is null, and then doGroupAction fails; the
			// action hash must contain the dialog.
			ogd.removeGroup(selectedModels, true);
		}
		else
		{
			// other actions
			ogd.doGroupAction(actionID,
					selectedModels);
		}
	}

	/**
	 * Executes the action specified by this class.
	 *<br><dl>
	 * <dt>param hashActionBuffers the hash table of residing action buffers and
	 * sub-menus
	 * <dt>param selectedModel a data object for which this
	 * particular action should perform.
	 * <dt>param params arbitrary parameters unique to each class that
	 * extends AhAdapter
	 * <dd>The hash table, and the parameters should be used to determine
	 * and validate which actions should execute.
	 *</dl>
	 *
	 */
	public void execute(Hashtable hash,
			Object selectedModel,
			Object[] params)
	{
		// actionID is the string for this action
		String actionID = (String)params[0];

		// get the dialog and send to it the action string
		ObjectGroupDialog ogd = (ObjectGroupDialog)
			hash.get(ObjectGroupDialog.OBJECT_GROUP_DIALOG);

		// NEW_GROUP
		if (ogd != null && actionID.equals("NEW_GROUP"))
		{
			ogd.createGroup((PBasedModel)selectedModel,
					false);
		}
		// ANOTHER_GROUP
		else if (ogd != null && actionID.equals("ANOTHER_GROUP"))
		{
			ogd.createGroup((PBasedModel)selectedModel,
					true);
		}
		// REMOVE IT
		else if (ogd != null && actionID.equals("REMOVE_GROUP"))
		{
			ogd.removeGroup((ObjectGroup)selectedModel, true, true);
		}
		// SHOW_GROUPS
		else if (actionID.equals("SHOW_GROUPS"))
		{
			String title = KfwBundle.getBundle().getString("SHOW_OBJECT_GROUPS_TITLE");
			// get the owner of the selected object
			String owner = (String)((PBased)selectedModel).getProperty("-1140");
			// When the object has no owner property, its own name is used as the owner.
			if (owner == null)
				owner = (String)((PBased)selectedModel).getProperty("-1020");

			String modelType = (String)((PBased)selectedModel).getProperty("-1021");
			String noun = (String)((PBased)selectedModel).getProperty("OBJECT_GROUP_TYPE");
			// get the property set
			PropertySet pSet = (PropertySet)hash.get("-4051");

			// query the user about an additional filter
			String newNoun = null;
			String newString = null;
			String newModelType = null;
			if (pSet != null)
			{
				String queryTitle =
					bundle.getString("TITLE_ADDITIONAL_FILTER");
				String alterMsg =
					msgBundle.getString("ADDITIONAL_FILTER_DESIRED");
				// get the old string
				final String modelDisplay =
					(String)((PBased)selectedModel).getProperty("-1022");
				// get the new string
				final String newModelDisplay =
					(String)pSet.getProperty("-1020");

				// Message arguments: {0} is the property-set display string and {1} is the
				// selected model's display string.
				alterMsg = FixMessageFormat.format(alterMsg,
						new String[] { newModelDisplay, modelDisplay });

				final int selection =
					JOptionPane.showConfirmDialog(
							null,
							alterMsg,
							queryTitle,
							JOptionPane.YES_NO_OPTION);

				// YES adds the property set as an extra filter on the selected object; NO replaces
				// the owner, type and noun with the property set's values; any other answer,
				// including closing the dialog, queries with the original values only.
				switch(selection)
				{
				case JOptionPane.YES_OPTION:
					// use the property set as an additional filter
					newString = (String)pSet.getProperty("-1020");
					newNoun = (String)pSet.getProperty("-1021");
					newModelType = (String)pSet.getProperty("OBJECT_GROUP_TYPE");
					break;
				case JOptionPane.NO_OPTION:
					// use the property set instead of the selected object
					owner = (String)pSet.getProperty("-1020");
					modelType = (String)pSet.getProperty("-1021");
					noun = (String)pSet.getProperty("OBJECT_GROUP_TYPE");
					break;
				default: // cancelled
					break;

				} // end switch of selection
			}

			// The extra filter arguments stay null unless YES was chosen.
			PBasedList groups = ObjectGroupManager.getObjectGroupsForObject(
					owner, modelType, noun, newString, newNoun, newModelType);

			Window parent = (Window)hash.get("-18007");
			new ObjectGroupShowGroupsDialog(parent, title, true, groups, null);

		}
		else
		{
			// other actions
			ogd.doGroupAction(actionID,
					(ObjectGroup)selectedModel);
		}
	}
}
