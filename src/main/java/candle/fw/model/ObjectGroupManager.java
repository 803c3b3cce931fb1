package candle.fw.model;

import candle.fw.FW_Globals;
import candle.kjr.swing.OrderedModel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.lang.reflect.Method;
import java.util.Enumeration;

/**
 * Object groups of every kind through one door: each call goes to the helper of the kind, named
 * by its class ("ObjectGroupHelperForSituation", qualified or not) or by its group type
 * ("MANAGED_SYSTEM" for ObjectGroupHelperForManagedSystem), the ordered model of objects already
 * assigned handed on as it is. Distributions and group membership come from the server's managed
 * system lists.
 */
public final class ObjectGroupManager {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("ObjectGroupManager", "candle.fw.model", "1.1");

	private ObjectGroupManager() {
	}

	public static void addObjectsForType(Object assigned, String helper, String type, String typeName,
		boolean flag, Object target, PBasedModel node) {
		invoke(helper, "addObjectsForType", new Object[] { assigned, type, typeName, Boolean.valueOf(flag), target, node });
	}

	public static void addObjectsForAffinity(Object assigned, String helper, String affinity, String typeName,
		String groupType, boolean flag, Object target, PBasedModel node) {
		invoke(helper, "addObjectsForAffinity", new Object[] { assigned, affinity, typeName, groupType, Boolean.valueOf(flag), target, node });
	}

	/** A PBasedList target, which the helpers do not fill, gets what they put in an ordered model. */
	public static void addObjectGroupsForType(Object assigned, String helper, Object target, PBasedModel node) {
		// The helpers do not fill a PBasedList, so one is swapped for a fresh OrderedModel. Any
		// other target is handed on unchanged.
		Object into = target instanceof PBasedList ? new OrderedModel() : target;
		// The helper gets no affinity and a false flag here.
		invoke(helper, "addObjectGroupsForType", new Object[] { assigned, null, Boolean.FALSE, into, node });
		// into differs from target only after the swap, so only then are the helper's results
		// copied onto the list, in order.
		for (Enumeration e = into != target ? ((OrderedModel) into).elements() : null; e != null && e.hasMoreElements();)
			((PBasedList) target).add(e.nextElement());
	}

	public static void addObjectGroupsForType(Object assigned, String helper, String groupType, String affinity,
		boolean flag, Object target, PBasedModel node) {
		invoke(helper, "addObjectGroupsForType", new Object[] { assigned, affinity, Boolean.valueOf(flag), target, node });
	}

	public static void addObjectGroupsForAffinity(Object assigned, String helper, String groupType, String affinity,
		boolean flag, Object target, PBasedModel node) {
		invoke(helper, "addObjectGroupsForAffinity", new Object[] { assigned, affinity, Boolean.valueOf(flag), target, node });
	}

	/** Whether objects of the helper's kind exist for the affinity (any, when null). */
	public static boolean objectsExist(String helper, String affinity) {
		// Anything but Boolean.TRUE reads as false. That includes the null returned when the
		// helper class or method is missing or throws.
		return Boolean.TRUE.equals(invoke(helper, "objectsExist", new Object[] { affinity }));
	}

	/** The stored group with the id of the given one, with its member count; null when there is none. */
	public static ObjectGroup getObjectGroup(String helper, ObjectGroup group) {
		return (ObjectGroup) invoke(helper, "getObjectGroup", new Object[] { group, Boolean.TRUE });
	}

	public static Array getDistributionsForObject(String name, String type, String affinity) {
		return getDistributionsForObject(name, type, affinity, true);
	}

	/** The managed systems and lists the object is distributed to, filtered by the affinity when asked. */
	public static Array getDistributionsForObject(String name, String type, String affinity, boolean filter) {
		PBased lists = ManagedSystemListHelper.GetManagedSystemLists("-16600", affinity, filter, name, new Pair(type, null));
		Array result = new Array();
		// Managed systems ("NODELIST") come first, then lists ("-1043"). Either may be absent and
		// is then skipped.
		add(result, (Array) lists.getProperty("NODELIST"));
		add(result, (Array) lists.getProperty("-1043"));
		return result;
	}

	private static void add(Array to, Array from) {
		// A null source adds nothing.
		for (Enumeration e = from == null ? null : from.elements(); e != null && e.hasMoreElements();)
			to.add(e.nextElement());
	}

	/** The groups of the group type that hold the object of the type. */
	public static PBasedList getObjectGroupsForObject(String id, String type, String groupType) {
		PBasedList groups = new PBasedList();
		PBased lists = ManagedSystemListHelper.GetManagedSystemLists("-16601", null, false, id, new Pair(type, groupType));
		Array found = (Array) lists.getProperty("-1043");
		for (Enumeration e = found == null ? null : found.elements(); e != null && e.hasMoreElements();) {
			PBased list = (PBased) e.nextElement();
			String listId = (String) list.getProperty("-1020");
			// The group's name falls back to its id when "-1022" is absent.
			ObjectGroup group = new ObjectGroup(listId, groupType, (String) list.getProperty("-1022", listId));
			for (Enumeration n = list.propertyNames(); n.hasMoreElements();) {
				String key = (String) n.nextElement();
				// The constructor already took the id and name, so those keys and "-1021" are left
				// out. Every other property of the list is copied onto the group.
				if (!key.equals("-1020") && !key.equals("-1021") && !key.equals("-1022"))
					group.putProperty(key, list.getProperty(key));
			}
			groups.add(group);
		}
		return groups;
	}

	/** As above; with a second object given, only the groups that hold it too. */
	public static PBasedList getObjectGroupsForObject(String id, String type, String groupType, String otherId,
		String otherType, String otherGroupType) {
		PBasedList groups = getObjectGroupsForObject(id, type, groupType);
		if (otherId == null)
			return groups;
		// Groups are matched by their "-1020" id. The result keeps the first object's order, and
		// the break adds each of its groups at most once.
		PBasedList others = getObjectGroupsForObject(otherId, otherType, otherGroupType);
		PBasedList both = new PBasedList();
		for (int i = 0; i < groups.size(); i++) {
			Object gid = ((PBased) groups.at(i)).getProperty("-1020");
			for (int j = 0; j < others.size(); j++)
				if (gid.equals(((PBased) others.at(j)).getProperty("-1020"))) {
					both.add(groups.at(i));
					break;
				}
		}
		return both;
	}

	/** Calls the helper's static method of the name and argument count; null when it has none. */
	private static Object invoke(String helper, String name, Object[] args) {
		Function f = unit.entry(entryOf.Private, "invoke(String,String,Object[])");
		Object result = null;
		try {
			Method[] methods = Class.forName(helperClass(helper)).getMethods();
			for (int i = 0; i < methods.length; i++) {
				// Only the name and argument count are matched, so the first public method found
				// wins among same-count overloads. invoke(null, ...) needs the method to be
				// static.
				if (methods[i].getName().equals(name) && methods[i].getParameterCount() == args.length) {
					result = methods[i].invoke(null, args);
					break;
				}
			}
		} catch (Exception e) {
			// Any failure is traced and leaves the result null: an unknown class, a non-static
			// match, or an exception thrown by the helper.
			if (f.isTracing(classOf.Error))
				f.print("EXCEPTION: " + helper + "." + name + ": " + e);
		}
		return f.exitFunction(result);
	}

	private static String helperClass(String helper) {
		// A qualified name is used as given.
		if (helper.indexOf('.') >= 0)
			return helper;
		if (helper.startsWith("ObjectGroupHelperFor"))
			return "candle.fw.model." + helper;
		// Example: "MANAGED_SYSTEM" gives candle.fw.model.ObjectGroupHelperForManagedSystem. Empty
		// words from doubled underscores are dropped.
		StringBuffer name = new StringBuffer("candle.fw.model.ObjectGroupHelperFor");
		String[] words = helper.toLowerCase().split("_");
		for (int i = 0; i < words.length; i++)
			if (words[i].length() > 0)
				name.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1));
		return name.toString();
	}
}
