package candle.fw.pres;

import candle.fw.Accessor;
import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.UserManager;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.UnaryPredicate;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The object types of the client, as the server describes them (WORKSPACE requests of object type
 * "OBJECTTYPE"): "-1022" text and "-3000" image of the type, "ACCESSORS" the attributes read through
 * an accessor (attribute name or prefix to a definition whose "-1021" names the accessor class) and
 * "ACTIONS" the actions on objects of the type (definitions whose "-1021" names the handler class,
 * with "-1020" name, "-1022" text, "-3000" image and "-1027" arguments).
 */
public final class ObjectTypeMgr {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("ObjectTypeMgr", "candle.fw.pres", "1.1");

	/**
	 * Stands in the caches for a definition the server lacks, since a Hashtable holds no null, so
	 * a miss is asked of the server only once.
	 */
	private static final Object NONE = new Object();
	private static final Hashtable types = new Hashtable();
	private static final Hashtable actions = new Hashtable();

	private ObjectTypeMgr() {
	}

	/** The definition of the type, asked of the server once; null when it knows none. */
	public static synchronized PropertySet getObjectType(String type) {
		// Without a current user nothing is asked or cached, so the type is asked again once a
		// user is there.
		if (type == null || UserManager.getCurrentUser() == null)
			return null;
		Object def = types.get(type);
		if (def == null) {
			def = Workplace.request("OBJECTTYPE", 0, type, null);
			// Anything but a PropertySet is cached as NONE, so a failed answer is never requested
			// again.
			types.put(type, def instanceof PropertySet ? def : NONE);
		}
		return def instanceof PropertySet ? (PropertySet) def : null;
	}

	public static PropertySet getObjectType(Typed object) {
		return object == null ? null : getObjectType(object.getType());
	}

	/** The definition of the attribute (first) and the accessor reading it (second), or null. */
	public static Pair getAccessorInfo(PropertySet type, String attribute) {
		Object accessors = type == null || attribute == null ? null : type.getProperty("ACCESSORS");
		if (!(accessors instanceof PBased))
			return null;
		// A dotted attribute falls back to the part before its first dot: "cpu.load" uses the
		// definition of "cpu". A leading dot gets no fallback.
		PBased metric = (PBased) ((PBased) accessors).getProperty(attribute);
		if (metric == null && attribute.indexOf('.') > 0)
			metric = (PBased) ((PBased) accessors).getProperty(attribute.substring(0, attribute.indexOf('.')));
		// Each call makes a new accessor through the class's static make(); a missing class, a
		// missing make or a failing make all give null.
		try {
			return metric == null ? null
				: new Pair(metric, Class.forName((String) metric.getProperty("-1021")).getMethod("make").invoke(null));
		} catch (Exception e) {
			return null;
		}
	}

	/** The property of the object: through the accessor of its type, its own, else its type's. */
	public static Object getProperty(Typed object, String key) {
		PropertySet type = getObjectType(object);
		Pair info = getAccessorInfo(type, key);
		Object value = info != null ? ((Accessor) info.second).getValue((PBased) info.first, key, object) : null;
		if (value == null && object instanceof PBased)
			value = ((PBased) object).getProperty(key);
		// The accessor comes first, then the object's own property, and only then the type
		// definition, whose text and image are resolved.
		return value != null || type == null ? value : getProperty(type, key, object);
	}

	/** The property of a type or action definition, its text and image resolved. */
	public static Object getProperty(PropertySet definition, String key, Object context) {
		Object value = definition == null ? null : definition.getProperty(key);
		// The text is the key into the bundle and also its default when the bundle has none.
		if (value instanceof String && "-1022".equals(key))
			return BundleManager.getString((String) value, (String) value);
		return value instanceof String && "-3000".equals(key) ? BundleManager.getImage((String) value) : value;
	}

	/** Adds the properties the accessors of the object's type offer below the node of the tree. */
	public static PBased getProperties(PBasedTree tree, Object node, Typed object, BinaryPredicate sorter, UnaryPredicate filter) {
		PropertySet type = getObjectType(object);
		Object accessors = type == null ? null : type.getProperty("ACCESSORS");
		for (Enumeration e = accessors instanceof PBased ? ((PBased) accessors).propertyNames() : null; e != null && e.hasMoreElements();) {
			Pair info = getAccessorInfo(type, (String) e.nextElement());
			// The filter sees the attribute's definition, not its name.
			if (info != null && (filter == null || filter.execute(info.first)))
				((Accessor) info.second).getProperties(tree, node, (PBased) info.first, object, sorter);
		}
		return object instanceof PBased ? (PBased) object : null;
	}

	//=========================== actions ====================================

	/** The definition of the action of the name, from the types known or else from the server. */
	public static PropertySet getAction(String name) {
		Object def = actions.get(name);
		if (def == null) {
			def = Workplace.request("ACTION", 0, name, null);
			actions.put(name, def instanceof PropertySet ? def : NONE);
		}
		return def instanceof PropertySet ? (PropertySet) def : null;
	}

	/** The actions the types of all the targets offer and their handlers enable for them. */
	public static Array getObjectActions(java.util.Hashtable context, Object targets) {
		// Null gives no targets, an array is used as it stands, and any other object is the one
		// target.
		Object[] all = targets(targets);
		Array found = new Array();
		for (int i = 0; i < all.length; i++) {
			// A target that is not Typed, or whose type is unknown or has no ACTIONS, offers
			// nothing, and so the list is empty from then on.
			Object list = all[i] instanceof Typed && getObjectType((Typed) all[i]) != null ? getObjectType((Typed) all[i]).getProperty("ACTIONS") : null;
			Array offered = new Array();
			for (Enumeration e = list instanceof Sequence ? ((Sequence) list).elements() : null; e != null && e.hasMoreElements();) {
				PropertySet action = (PropertySet) e.nextElement();
				// Every action seen is cached by its name, so getAction finds it without asking
				// the server, and the latest definition wins.
				actions.put(action.getProperty("-1020"), action);
				// This keeps what all targets offer, in the order of the latest target: A offering
				// x, y, z and B offering z, x give z, x.
				if (i == 0 || found.count(action) > 0)
					offered.add(action);
			}
			found = offered;
		}
		Array enabled = new Array();
		// The handler is asked once about all the targets together, not about each in turn.
		for (Enumeration e = found.elements(); e.hasMoreElements();) {
			PropertySet action = (PropertySet) e.nextElement();
			if (isEnabled(context, action, all))
				enabled.add(action);
		}
		return enabled;
	}

	public static void addObjectActions(java.util.Hashtable context, MenuDefinition menu, ActionDispatcher dispatcher, Object targets,
		boolean separate) {
		addObjectActions(context, menu, dispatcher, targets, null, separate);
	}

	/**
	 * Adds to the menu and the dispatcher an item for each action of the targets and each further
	 * action their handlers enable; the item runs the action on the targets. With separate a
	 * separator follows the items.
	 */
	public static void addObjectActions(java.util.Hashtable context, MenuDefinition menu, ActionDispatcher dispatcher, Object targets,
		Array more, boolean separate) {
		Function f = unit.entry(entryOf.Public, "addObjectActions()");
		Object[] all = targets(targets);
		Array list = getObjectActions(context, targets);
		for (Enumeration e = more == null ? null : more.elements(); e != null && e.hasMoreElements();) {
			PropertySet action = (PropertySet) e.nextElement();
			// These are checked only by their handlers, not against what the target types offer.
			if (action != null && isEnabled(context, action, all))
				list.add(action);
		}
		for (Enumeration e = list.elements(); e.hasMoreElements();) {
			PropertySet action = (PropertySet) e.nextElement();
			// Ids follow the menu's size, so a menu holding 3 entries gives 2003 to the next item.
			int id = 2000 + menu.size();
			ResourceGroup rg = new ResourceGroup();
			rg.setText((String) getProperty(action, "-1022", context));
			Object image = getProperty(action, "-3000", context);
			if (image instanceof java.awt.Image)
				rg.setIcon(new javax.swing.ImageIcon((java.awt.Image) image));
			ActionAdapter item = new ActionAdapter(dispatcher, id, rg);
			// The item holds the target only when there is exactly one, else null with the action.
			item.setObject(new Pair(action, all.length == 1 ? all[0] : null));
			menu.addAction(id);
			dispatcher.addAction(item);
		}
		// No separator goes after an empty list.
		if (separate && !list.isEmpty())
			menu.addSeparator();
		if (f.isTracing(classOf.Detail))
			f.print(list.size() + " object actions for " + all.length + " targets");
		f.exit();
	}

	/** Runs the action's handler on the target, or on the targets when given an array. */
	public static void executeAction(java.util.Hashtable context, PropertySet action, Object target) {
		Function f = unit.entry(entryOf.Public, "executeAction(Hashtable,PropertySet,Object)");
		try {
			// A new handler per call, made through its no-argument constructor; an array takes the
			// form with the count, any other target the single-object form.
			Object handler = Class.forName((String) action.getProperty("-1021")).newInstance();
			if (target instanceof Object[])
				handler.getClass().getMethod("execute", new Class[] { Hashtable.class, Object[].class, Object[].class, int.class })
					.invoke(handler, new Object[] { context, target, args(action), new Integer(((Object[]) target).length) });
			else
				handler.getClass().getMethod("execute", new Class[] { Hashtable.class, Object.class, Object[].class })
					.invoke(handler, new Object[] { context, target, args(action) });
		} catch (Exception e) {
			// A failure is traced and not thrown, so the caller cannot tell whether the action
			// ran.
			if (f.isTracing(classOf.Error))
				f.print("EXCEPTION: action " + action.getProperty("-1020") + " failed: " + e);
		}
		f.exit();
	}

	/** Whether the action's handler enables it for the targets; an action without handler is not offered. */
	private static boolean isEnabled(java.util.Hashtable context, PropertySet action, Object[] targets) {
		try {
			Object handler = Class.forName((String) action.getProperty("-1021")).newInstance();
			// A single target uses the single-object form; no targets or several use the array
			// form with the count.
			Object ok = targets.length == 1
				? handler.getClass().getMethod("isEnabled", new Class[] { Hashtable.class, Object.class, Object[].class })
					.invoke(handler, new Object[] { context, targets[0], args(action) })
				: handler.getClass().getMethod("isEnabled", new Class[] { Hashtable.class, Object[].class, Object[].class, int.class })
					.invoke(handler, new Object[] { context, targets, args(action), new Integer(targets.length) });
			// Only Boolean.TRUE enables; null, another value or any failure (no handler class, no
			// such method) means not offered.
			return Boolean.TRUE.equals(ok);
		} catch (Exception e) {
			return false;
		}
	}

	private static Object[] args(PropertySet action) {
		// Never null: without a Sequence of arguments the handler gets an empty array.
		Object args = action.getProperty("-1027");
		if (args instanceof Sequence) {
			Object[] a = new Object[((Sequence) args).size()];
			for (int i = 0; i < a.length; i++)
				a[i] = ((Sequence) args).at(i);
			return a;
		}
		return new Object[0];
	}

	private static Object[] targets(Object targets) {
		return targets instanceof Object[] ? (Object[]) targets : targets == null ? new Object[0] : new Object[] { targets };
	}
}
