/*
 * Builds managed-system group and object nodes for trees or ordered lists, and turns ObjectGroup
 * objects into calls on ManagedSystemListHelper to fetch, store and remove lists. The add methods
 * fetch the lists for an affinity and filter them by comparing each entry's "-1032" string with
 * the global affinity's systems prefix. Tree targets get nodes through addEdge under parentNode,
 * and application nodes come from createAppNode. Each public method opens a trace Function from
 * the shared unit and closes it before returning. The two validators store an error PropertySet as
 * the panel's "-2101b" initial value when they fail.
 */
package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.resources.KfwBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.OrderedModel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.Latin1DocumentFilter;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.predicates.LessCollator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

public class ObjectGroupHelperForManagedSystem
{
	public static final String copyright = FW_Globals.IBMCopyright;
	/**
	 * Shared by every method: each one calls unit.entry first and exit or exitFunction last, so
	 * entry and exit traces stay paired.
	 */
	private static Unit unit = new Unit("ObjectGroupHelperForManagedSystems", "candle.fw.pres.dialogs", "1.43");
	private static final ResourceBundle msgBundle  = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
	private static final Bundle bundle = KfwBundle.getBundle();
	/**
	 * Passed to PBasedTree.addEdge with "DISPLAY_NAME" so that sibling nodes are ordered by
	 * display name without regard to case.
	 */
	private static final LessCollator ignoreCase = new LessCollator(FW_Utility.makeIgnoreCaseCollator());
	private static Hashtable objectCountByAffinity = new Hashtable();

	/**
	 * Keys that getObjectGroup fills on the groups it returns: "-1032" is copied from the caller's
	 * group and "MEMBERS" holds the fetched member array.
	 */
	public static final String specificProperties[] = 
	{
		 "-1032", "MEMBERS"
	};

	/**
	 * Given to FW_Utility.validateObjectName in isValidName as its second argument, next to the
	 * group name.
	 */
	static String VALID_SPECIALS = "_-%$";
	/**
	 * Default exclusion pair for addObjectsForAffinity; a call that names an existing group
	 * replaces it for that call only.
	 */
	static Pair excludeType = new Pair("MANAGEDSYSTEM", null);
	
	/*
	 * Tree targets get one group node per allowed application; other targets
	 * get the object groups of the affinity.
	 */
	public static void addObjectGroupsForType
	(
		OrderedModel model, 
		String affinity, 
		Boolean countAll, 
		Object target, 
		PBasedModel parentNode
	)
	{
		Function traceObjectGroup = null;
		traceObjectGroup = unit.entry(entryOf.Public, "addObjectGroupsForType(OrderedModel,String,Boolean,Object,PBasedModel)");
		// The global application node is built before the branch, so it is created even when the
		// target turns out not to be a tree; isGroup=true gives it an id ending in "_GROUP".
		PBasedModel appNodeGlbl = createAppNode(Affinity.globalAffinity().toString(), true);
		// Any non-tree target, including an OrderedModel, delegates to addObjectGroupsForAffinity;
		// a null target matches neither branch and nothing is added.
		if(target != null && !(target instanceof PBasedTree))
		{
			addObjectGroupsForAffinity(model, affinity, countAll, target, parentNode);
		}
		else if(target != null && target instanceof PBasedTree)
		{
			((PBasedTree)target).addEdge(parentNode, appNodeGlbl, null, 
											ObjectGroupHelperForManagedSystem.ignoreCase, 
											PBasedGraph.TO_NODE, "DISPLAY_NAME");

			// Under a tree target, the global node is attached first and then one group node for
			// each allowed application.
			Array apps = User.GetAllowedApplications(UserManager.getCurrentUser());
			if(apps.size() > 0)
			{
				Enumeration e = apps.elements();
				while(e.hasMoreElements())
				{
					// Each entry is a Pair whose second element is the application's affinity
					// string, which createAppNode parses.
					String appAffinity = (String)((Pair)e.nextElement()).second;
					PBasedModel appNode = createAppNode(appAffinity, true);
					((PBasedTree)target).addEdge(parentNode, appNode, null, 
											ObjectGroupHelperForManagedSystem.ignoreCase, 
											PBasedGraph.TO_NODE, "DISPLAY_NAME");
					
				}
			}
		}
	
		traceObjectGroup.exit();
	}

	/*
	 * Adds the managed system lists of the affinity as object groups to a tree or an OrderedModel.
	 */
	public static void addObjectGroupsForAffinity
	(
		OrderedModel model, 
		String affinity, 
		Boolean countAll, 
		Object target, 
		PBasedModel parentNode
	)
	{
		Function addForAffinity = null;
		addForAffinity = unit.entry(entryOf.Public,
						"addObjectGroupsForAffinity(OrderedModel,String,Boolean,Object,PBasedModel)");
		ObjectGroup objectGroup = null;
		// Fetches the lists for this affinity; a null result skips the loop and leaves only the
		// countAll step.
		PBased managedSystemLists = ManagedSystemListHelper.GetManagedSystemLists("-16602", affinity);
		// Only the first Affinity.systemLength() characters of the global affinity are kept; with
		// a length of n, a list is global when the first n characters of its "-1032" string match.
		String globalSystems = Affinity.globalAffinity().toString().
										substring(0, Affinity.systemLength());

		// A null affinity gives isGlobal false, but the filter below accepts every list when
		// affinity is null, so isGlobal does not matter then.
		boolean isGlobal = (affinity != null) ? (affinity.startsWith(globalSystems)) : false;

		if (managedSystemLists != null)
		{
			// Each element of the "NODELIST" array is a PropertySet describing one list; "-1022"
			// falls back to the "-1020" id when absent.
			Array aggrList = (Array)managedSystemLists.getProperty("NODELIST");

			for (Enumeration e = aggrList.elements(); e.hasMoreElements(); )
			{
				PropertySet ps = (PropertySet)e.nextElement();
				String id = (String)ps.getProperty("-1020");
				String displayName = (String)ps.getProperty("-1022");
				if (displayName == null) displayName = id;
				String systems = (String)ps.getProperty("-1032");
				// keep only lists that are global exactly when the affinity is global
				if( affinity == null || 
					(
						(isGlobal && systems.startsWith(globalSystems)) ||
						(!isGlobal  && !systems.startsWith(globalSystems)) 
					)
				  )
				{
					// A new ObjectGroup is made for every accepted list, with its display text
					// resolved through NamedAttributeHelper and its "-1032" string copied over.
					objectGroup = 
						new ObjectGroup(id, "MANAGED_SYSTEM");

					objectGroup.putProperty("DISPLAY_NAME", NamedAttributeHelper.resolveText(displayName));
					objectGroup.putProperty("-1032", systems);
		
					if (target != null)
					{
						// When a model is given it acts as a duplicate filter: a group that
						// model.find already returns is not added to the target again.
						if (model == null || (model != null && model.find(objectGroup) == null))
						{
							if (target instanceof PBasedTree)
								((PBasedTree)target).addEdge(parentNode, objectGroup, null, 
									ignoreCase, PBasedGraph.TO_NODE, "DISPLAY_NAME");
							else if (target instanceof OrderedModel)
								((OrderedModel)target).add(objectGroup);
						}
					}
					else
					{
						// With no target, a new OrderedModel becomes the target, so later lists in
						// this loop are added through the target != null branch.
						target = new OrderedModel();
						((OrderedModel)target).add(objectGroup);
					}
				}
			}	
		}
		
		// Runs only when countAll and parentNode are both non-null; for an OrderedModel target the
		// parent node is removed from that model whatever countAll holds.
		if (countAll != null && parentNode != null)
		{
			if (target instanceof PBasedTree)
			{
				if (!countAll.booleanValue() && ((PBasedTree)target).childNodeCount(parentNode) <= 0)
					parentNode = null;
			}
			else if (target instanceof OrderedModel)
			{
				((OrderedModel)target).remove(parentNode);
			}
		}

		addForAffinity.exit();
	}

	
	/*
	 * With an affinity, adds its managed systems; without one, adds one object node
	 * per allowed application to the tree target.
	 */
	public static void addObjectsForType
	(
		OrderedModel model, 
		String affinity, 
		String extraConstraint, 
		Boolean countAll, 
		Object target,
		PBasedModel parentNode
	)
	{
		Function traceObjects = null;
		traceObjects = unit.entry(entryOf.Public, 
					"addObjectsForType(OrderedModel,String,StringBoolean,Object,PBasedModel)");
		// With an affinity this delegates and passes null for existingGroupName, so the default
		// excludeType applies; without one, target is cast to PBasedTree directly and must be a
		// tree.
		if (affinity != null)
			addObjectsForAffinity(model, affinity, extraConstraint, null, countAll, target, parentNode);
		else
		{
			// isGroup=false gives the id an "_OBJECT" suffix, so object nodes never share an id
			// with the "_GROUP" nodes built for the same application.
			PBasedModel appNodeGlbl = createAppNode(Affinity.globalAffinity().toString(), false);
			((PBasedTree)target).addEdge(parentNode, appNodeGlbl, null, 
											ObjectGroupHelperForManagedSystem.ignoreCase, 
											PBasedGraph.TO_NODE, "DISPLAY_NAME");

			Array apps = User.GetAllowedApplications(UserManager.getCurrentUser());
			if(apps.size() > 0)
			{
				Enumeration e = apps.elements();
				while(e.hasMoreElements())
				{
					String appAffinity = (String)((Pair)e.nextElement()).second;
					PBasedModel appNode = createAppNode(appAffinity, false);
					// Inside the loop only tree targets receive application nodes; other targets
					// are skipped.
					if(target != null)
					{
						if(target instanceof PBasedTree)
							((PBasedTree)target).addEdge(parentNode, appNode, null, 
											ObjectGroupHelperForManagedSystem.ignoreCase, 
											PBasedGraph.TO_NODE, "DISPLAY_NAME");
					}
					
				}
			}
		}
		traceObjects.exit();
	}

	/*
	 * Adds the managed systems of the affinity to a tree or an OrderedModel.
	 */
	public static void addObjectsForAffinity
	(
		OrderedModel model, 
		String affinity, 
		String extraConstraint, 
		String existingGroupName, 
		Boolean countAll, 
		Object target,
		PBasedModel parentNode
	)
	{
		Function traceObjects = null;
		traceObjects = unit.entry(entryOf.Public, 
					"addObjectsForAffinity(OrderedModel,String,String,String,Boolean,Object,PBasedModel)");
	
		PBasedModel objectNode = null;
		// Reduces the affinity to its systems() string before the prefix test; if parsing throws,
		// the affinity is used unchanged.
		if(affinity != null)
		{
			try
			{
				Affinity aff = new Affinity(affinity);
				affinity = aff.systems().toString();
			}
			catch(Exception e)
			{
			}
		}
		Affinity.getApplicationName(affinity);
		String globalSystems = Affinity.globalAffinity().toString().
										substring(0, Affinity.systemLength());

		// affinity must not be null here, since startsWith is called on it directly.
		boolean isGlobal = (affinity.startsWith(globalSystems));

		Pair exclude = ObjectGroupHelperForManagedSystem.excludeType;
		if (existingGroupName != null)
		{
			exclude = new Pair("OBJECT_GROUP", existingGroupName);
		}

		// A group name given here applies to this call only; calls with no existingGroupName use
		// the default excludeType.
		PBased managedSystemLists = ManagedSystemListHelper.GetManagedSystemLists("-16601", isGlobal ? null : affinity, true, extraConstraint,  exclude);
		// The fetch just above passes a null affinity when the affinity is global, along with
		// extraConstraint and the chosen exclusion pair.
		if(managedSystemLists!=null)
		{
			// In this fetch the entries come under "-1043" rather than "NODELIST"; a missing array
			// adds nothing.
			Array aggrList = (Array)managedSystemLists.getProperty("-1043");
			if(aggrList != null)
			{
				for (Enumeration e = aggrList.elements(); e.hasMoreElements(); )
				{
					PropertySet ps = (PropertySet)e.nextElement();
					String id = (String)ps.getProperty("-1020");
					String displayName = (String)ps.getProperty("-1022");
					if (displayName == null) displayName = id;
					String systems = (String)ps.getProperty("-1032");
					// a non-global affinity skips global systems
					if( isGlobal || !systems.startsWith(globalSystems) )
					{					
						// Entries become plain PBasedModel nodes typed "MANAGED_SYSTEM", not
						// ObjectGroup instances as in addObjectGroupsForAffinity.
						objectNode = new PBasedModel(id, "MANAGED_SYSTEM");
						objectNode.putProperty("DISPLAY_NAME", NamedAttributeHelper.resolveText(displayName));
						objectNode.putProperty("-1032", systems);

						if (target != null)
						{
							if (model == null || (model != null && model.find(objectNode) == null))
							{
								// Tree targets get the three-argument addEdge, with no collator or
								// DISPLAY_NAME sort key, unlike the group methods.
								if (target instanceof PBasedTree)
									((PBasedTree)target).addEdge(parentNode, objectNode, null);
								else if (target instanceof OrderedModel)
									((OrderedModel)target).add(objectNode);
							}
						}
						else
						{
							target = new OrderedModel();
						}
					}
				}
			}
		}
		
		if (countAll != null && parentNode != null)
		{
			if (target instanceof PBasedTree)
			{
				if (!countAll.booleanValue() && ((PBasedTree)target).childNodeCount(parentNode) <= 0)
					parentNode = null;
			}
			else if (target instanceof OrderedModel)
			{
				((OrderedModel)target).remove(parentNode);
			}
		}

		traceObjects.exit();
	}


	/**
	 * Builds an AFFINITY_TYPE_NODE for the application named by the affinity, with id
	 * application+"_GROUP" or application+"_OBJECT" depending on isGroup; for an application named
	 * X and isGroup true the id is "X_GROUP". The node carries "MANAGED_SYSTEM" as its object
	 * group type, turns off node assignment, and stores the affinity's systems string under
	 * "-1032", the key that the filters compare. It returns null when the affinity is null or when
	 * parsing throws, and the exception is printed only under detail tracing.
	 */
	private static PBasedModel createAppNode(final String affinity, final boolean isGroup)
	{
		Function createAppNode = null;
		createAppNode = unit.entry(entryOf.Public, "createAppNode(String, boolean)"); 

		PBasedModel appNode = null;
		if(affinity != null)
		{
			try
			{
				final Affinity aff = new Affinity(affinity);
				final String app = aff.getApplicationName();
				if(isGroup)
					appNode = new PBasedModel(app+"_GROUP", "AFFINITY_TYPE_NODE", app);
				else
					appNode = new PBasedModel(app+"_OBJECT", "AFFINITY_TYPE_NODE", app);
				appNode.putProperty("OBJECT_GROUP_TYPE", "MANAGED_SYSTEM");
				appNode.putProperty("ALLOW_NODE_ASSIGNMENT", Boolean.FALSE);
				appNode.putProperty("-3000", "DISTRIBUTIONS");
				appNode.putProperty("-1032", aff.systems().toString());
				appNode.putProperty("DISPLAY_NAME", NamedAttributeHelper.resolveText(app));
				appNode.putProperty("-1048", -1);
			}
			catch(Exception e)
			{
				if (createAppNode.isTracing(classOf.Detail))
				{
					createAppNode.print("Exception: couldnt createAppNode() in ObjectGroupHelperForManagedSystem");
					createAppNode.print(e, true);
				}
			}
		}
		return (PBasedModel)createAppNode.exitFunction(appNode);
	}


	/**
	 * Gets the object group with the id of <code>objectGroup</code>.
	 *
	 * @param objectGroup the object group whose id is looked up.
	 * @param retrieveSize whether the member count is stored in the result.
	 * @return the object group or null, if not found.
	 */
	public static ObjectGroup getObjectGroup(ObjectGroup objectGroup, Boolean retrieveSize)
	{
		Function object_group = null;
		object_group = unit.entry(entryOf.Public, "getObjectGroup(ObjectGroup)");
		ObjectGroup result = null;
		String id = objectGroup.getId();
		// Looks up the list by the caller's id; a null result makes the method return null.
		PBased managedSystemLists = ManagedSystemListHelper.GetManagedSystemList(id, true);
		if (managedSystemLists != null)
		{
			String displayName = (String)managedSystemLists.getProperty("-1022");
			if (displayName == null) displayName = id;
			result = new ObjectGroup(id, "MANAGED_SYSTEM", displayName);
		
			// The "-1032" string comes from the caller's group, not from the fetched list, and is
			// set only when the caller's group has one.
			String systems = (String)objectGroup.getProperty("-1032");
			if (systems != null)
				result.putProperty("-1032", systems);
			result.putProperty("DISPLAY_NAME", NamedAttributeHelper.resolveText(displayName));
			Array members = (Array)managedSystemLists.getProperty("-1043");
			if (members != null)
			{
				// Each member PropertySet in the fetched array is tagged "MANAGED_SYSTEM" under
				// "-1021" in place before the array is stored as MEMBERS.
				for (int i = 0;  i < members.size(); i++)
				{
					((PropertySet)members.at(i)).putProperty("-1021", "MANAGED_SYSTEM");
				}
				result.putProperty("MEMBERS", members);
			}
			// retrieveSize is unboxed, so it must not be null; when there are no members the
			// stored size is 0.
			if (retrieveSize)
			{
				Integer size = new Integer(members != null ? members.size() : 0);
				result.putProperty("-1048", size);
			}
			// Also records which object groups list this one as a member, looked up by the same
			// id.
			result.putProperty("ASSIGNED_TO", ObjectGroupManager.getObjectGroupsForObject(id, "OBJECT_GROUP", "MANAGED_SYSTEM"));
		}
		return (ObjectGroup)object_group.exitFunction(result);
	}


	public static boolean removeObjectGroup(ObjectGroup objectGroup)
	{
		Function fn = null;
		fn = unit.entry(entryOf.Public, "removeObjectGroup(ObjectGroup)");
		// Removes the list keyed by the group's id; objectGroup must not be null.
		boolean result = ManagedSystemListHelper.RemoveManagedSystemList(objectGroup.getId());
		return fn.exitFunction(result);
	}

	
	public static boolean updateObjectGroup(ObjectGroup objectGroup)
	{
		Function fn = null;
		fn = unit.entry(entryOf.Public, "updateObjectGroup(ObjectGroup)");
		boolean result = false;
		PropertySet ps = new PropertySet();
		if (objectGroup != null)
		{
			// A group without MEMBERS is not written, and the method returns false without calling
			// the helper.
			OrderedSet members = (OrderedSet)objectGroup.getProperty("MEMBERS");
			if (members != null)
			{
				ps.putProperty("-1043", members);
				ps.putProperty("-16605", new Integer(3));
				String systems = (String)objectGroup.getProperty("-1032");
				if (systems != null)
					ps.putProperty("-1032", systems);
				// Stored under the group's id, while addObjectGroup stores under getName().
				result = ManagedSystemListHelper.PutManagedSystemList(objectGroup.getId(), ps);
			}
		}
		return fn.exitFunction(result);
	}

	
	public static ObjectGroup addObjectGroup(ObjectGroup objectGroup)
	{
		Function fn = null;
		fn = unit.entry(entryOf.Public, "addObjectGroup(ObjectGroup)");
		ObjectGroup result = null;
		PropertySet ps = new PropertySet();
		if (objectGroup != null)
		{
			OrderedSet members = (OrderedSet)objectGroup.getProperty("MEMBERS");
			if (members == null)
			{
				// A group with no MEMBERS is sent with a single placeholder member, so the stored
				// list always has at least one entry.
				members = new OrderedSet();
				PropertySet props = new PropertySet();
				props.putProperty("-1020", "");
				props.putProperty("-1032", "");
				members.add(props);
			}
			
			ps.putProperty("-1043", members);
			ps.putProperty("-16605", new Integer(3));
			String systems = (String)objectGroup.getProperty("-1032");
			if (systems != null)
				ps.putProperty("-1032", systems);
			// On success the caller's own object is returned, with an empty Array set as MEMBERS
			// if it had none; on failure the result stays null.
			if (ManagedSystemListHelper.PutManagedSystemList(objectGroup.getName(), ps))
			{
				result = objectGroup;
				if (!result.containsProperty("MEMBERS"))
				{
					result.putProperty("MEMBERS", new Array());
				}
			}
		}
		return (ObjectGroup)fn.exitFunction(result);
	}


	/**
	 * Check for the validity of the individual panel
	 *
	 * @param panelData the data model for the panel
	 * @return true, if the panel is valid else false
	 */
	public static boolean isValid(PBasedPanelDataPool panelData)
	{
		Function fn = null;
		fn = unit.entry(entryOf.Public, "isValid(PBasedPanelDataPool)");
		boolean result = true;
		if (panelData != null)
		{
			// VALIDATE_INITIAL defaults to false and selects whether the initial or the current
			// MEMBERS value is checked.
			Boolean validateInitial = (Boolean)panelData.getProperty("VALIDATE_INITIAL", Boolean.FALSE);
			OrderedSet members = validateInitial.booleanValue() ? (OrderedSet)panelData.getInitialValue("MEMBERS") : 
																(OrderedSet)panelData.getCurrentValue("MEMBERS");
			// A missing or empty member set fails; a null panelData skips the check and returns
			// true.
			if (members == null || members.size() < 1)
			{
				result = false;
				PropertySet props = new PropertySet();
				props.putProperty("ERROR_TITLE", bundle.getString("OBJECT_GROUP_INVALID"));
				props.putProperty("-2102", msgBundle.getString("OBJECT_GROUP_NO_MEMBERS"));
				panelData.setInitialValue("-2101b", props);
			}
		}
		return fn.exitFunction(result);

	}

	/**
	 * Check for the validity of the panel's name
	 *
	 * @param panelData the data model for the panel
	 * @return true, if the panel is valid else false
	 */
	public static boolean isValidName(PBasedPanelDataPool panelData)
	{
		Function fn = null;
		fn = unit.entry(entryOf.Public, "isValidName(PBasedPanelDataPool)");
		boolean result = true;
		PropertySet props = null;
		if (panelData != null)
		{
			// A null name skips every check and passes.
			String groupName = (String)panelData.getCurrentValue("-1022");
			if (groupName != null)
			{
				// The checks run in order: syntax through validateObjectName, then the Latin-1
				// test, then a lookup for an existing list of that name; the lookup runs only for
				// names that pass the first two.
				if (FW_Utility.validateObjectName(groupName, VALID_SPECIALS))
				{
					/** check for Non-Latin-1 characters **/
					if (Latin1DocumentFilter.containsNonLatin1Chars(groupName) >= 0)
					{
						result = false;
						props = new PropertySet();
						props.putProperty("ERROR_TITLE", bundle.getString("OBJECT_GROUP_INVALID"));
						props.putProperty("-2102", msgBundle.getString("OBJECT_GROUP_INVALID_NAME"));
					}
					else
					{
						PBased groupObject = ManagedSystemListHelper.GetManagedSystemList(groupName);
						if (groupObject != null)
						{
							result = false;
							props = new PropertySet();
							props.putProperty("ERROR_TITLE", bundle.getString("OBJECT_GROUP_INVALID"));
							props.putProperty("-2102", msgBundle.getString("OBJECT_GROUP_DUP_NAME"));
						}
					}
				}
				else
				{
					result = false;
					props = new PropertySet();
					props.putProperty("ERROR_TITLE", bundle.getString("OBJECT_GROUP_INVALID"));
					props.putProperty("-2102", msgBundle.getString("OBJECT_GROUP_INVALID_NAME"));
				}
			}
			// The error properties are written only on failure, so a valid name leaves "-2101b"
			// untouched.
			if (!result)
				panelData.setInitialValue("-2101b", props);
		}
		return fn.exitFunction(result);
	}

	public static boolean objectsExist(String affinity)
	{
		Function fn = null;
		fn = unit.entry(entryOf.Public, "objectsExist(String)");
		return fn.exitFunction(true);
	}
}
