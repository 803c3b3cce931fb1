// Part of the portal server stand-in (see PortalServer): the situation feature's requests.
package portalserver;

import candle.fw.corba.Decoder;
import candle.fw.corba.Encoder;
import candle.fw.corba.ORBHolder;
import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.User;


import com.objectspace.jgl.Array;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.omg.CORBA.Any;

/**
 * Situations beyond what PortalServer keeps (seed: portalserver/situations.txt):
 * SITUATION 7/8 start and stop the situations named by "-1053" on the systems "-17005" names
 * (none: all); a stopped one is not evaluated; a new one saved with "-17002" false starts stopped.
 * MANAGEDSYSTEMS 0: with "-2008" (an object's id and type) and "-1032" (the systems affinity of
 * the lists wanted) the systems and lists of that affinity the object is not distributed to, with "-2008" alone those it
 * is distributed to. TECSERVER 0: the EIF receivers (id, name, description). OVERRIDE: a
 * situation's overrides by system (one kept with a calendar's id "CALID" is an override item of
 * zkfw.GetOverrideItemsForCalId). FUNCTOR 0: the functor definitions. REPORT of the named
 * queries zkfw.EVNTMAP_INSERT/_DELETE/_SELECT: a situation's event slot map segments. USER 0 of
 * "-1081": the environment features; ATTRIBUTE_TYPE "-1032": the applications' names. TOPOLOGY
 * items' situations may be edited ("-1036") when the user last logged on may modify situations.
 * The seed's "action" records are object types' actions.
 * MCS 3 (the EIF slot editor's, by "methodname") from the seed's event classes and enumerations (see mcs).
 */
class SituationRequests {

	private final PortalServer server;
	private final Map<String, PBased> situations = new HashMap<>();
	private final List<String[]> systems = new ArrayList<>(), tecServers = new ArrayList<>();
	private final Map<String, TreeMap<String, String>> slotMaps = new HashMap<>();
	private final PropertySet features = new PropertySet();
	private final Map<String, PropertySet> overrides = new HashMap<>();
	private final Array functors = new Array();
	private final Map<String, String> applications = new HashMap<>(), multiRow = new HashMap<>();
	private final Map<String, String[]> eventClasses = new LinkedHashMap<>();
	private final List<String[]> enumerations = new ArrayList<>();
	private PortalServer.Handler stored, managed;
	/** The user last logged on may modify situations. */
	private boolean modify;

	SituationRequests(PortalServer server) {
		this.server = server;
		for (String[] f : PortalServer.records("seed.txt"))
			if (f[0].equals("system"))
				systems.add(f);
		stored = server.handler("SITUATION");
		server.handle("SITUATION", this::situation);
		managed = server.handler("MANAGEDSYSTEMS");
		server.handle("MANAGEDSYSTEMS", this::managedSystems);
		wrap("REPORT", this::report);
		wrap("USER", this::user);
		wrap("TOPOLOGY", this::topology);
		wrap("ATTRIBUTE_TYPE", this::applications);
		server.handle("TECSERVER", r -> tecServers());
		server.handle("OVERRIDE", this::override);
		server.handle("MCS", this::mcs);
		server.handle("FUNCTOR", r -> PortalServer.id(r).length() == 0 ? new PortalServer.Serialized(new PBasedArray(functors)) : functor(PortalServer.id(r)));
		ORBHolder.initORB(null); // the seed's Anys need the ORB the server answers with
		for (String[] f : PortalServer.records("situations.txt"))
			if (f[0].equals("situation"))
				seed(f);
			else if (f[0].equals("tecserver"))
				tecServers.add(f);
			else if (f[0].equals("action"))
				for (String type : f[1].split(","))
					server.addAction(type, action(f));
			else if (f[0].equals("functor"))
				functors.add(functor(f));
			else if (f[0].equals("application"))
				applications.put(f[1], f[2]);
			else if (f[0].equals("multirow"))
				multiRow.put(f[1], f[2]);
			else if (f[0].equals("feature"))
				features.putProperty(f[1], Boolean.valueOf(f[2].equals("Y")));
			else if (f[0].equals("eventclass"))
				eventClasses.put(f[1], f);
			else if (f[0].equals("enumeration"))
				enumerations.add(f);
			else
				server.addWorkspaceRecord(f);
	}

	/** A handler given the request and the answer of the handler it replaces (null when that failed). */
	interface After {
		Object handle(Map<String, Any> request, Object answer, PortalServer.Failure failure) throws PortalServer.Failure;
	}

	private void wrap(String type, After after) {
		PortalServer.Handler inner = server.handler(type);
		server.handle(type, r -> {
			Object answer = null;
			PortalServer.Failure failure = null;
			try {
				answer = inner == null ? null : inner.handle(r);
			} catch (PortalServer.Failure f) {
				failure = f;
			}
			return after.handle(r, answer, failure);
		});
	}

	private static Object pass(Object answer, PortalServer.Failure failure) throws PortalServer.Failure {
		if (failure != null)
			throw failure;
		return answer;
	}

	private Object situation(Map<String, Any> r) throws PortalServer.Failure {
		int op = PortalServer.operation(r);
		if (op == 7 || op == 8)
			return startStop(r, op == 7);
		String id = PortalServer.id(r);
		Object def = r.containsKey("$OBJECT$") ? Decoder.anyToObject(r.get("$OBJECT$")) : null;
		if ((op == 1 || op == 10) && def instanceof PBased) {
			if (!situations.containsKey(id) && Boolean.FALSE.equals(((PBased) def).getProperty("-17002")))
				for (String[] s : systems)
					server.stopped.add(id + "|" + s[1]);
			situations.put(id, (PBased) def);
		} else if (op == 2)
			situations.remove(id);
		return stored.handle(r);
	}

	/** situation|id|name|description|product|formula|interval|severity|autostart Y/N|systems (comma list)|advice */
	private void seed(String[] f) {
		PBasedModel def = new PBasedModel(f[1], "SITUATION", f[2]);
		String affinity = "";
		for (String[] s : systems)
			if (s[2].equals(f[4]))
				affinity = s[3];
		Array distribution = new Array();
		for (String name : f[9].split(","))
			if (name.length() > 0)
				distribution.add(name);
		String[] keys = { "-1023", "-1032", "-17007a", "-17001", "-17003", "-17002", "-17005", "-17004" };
		Object[] values = { f[3], affinity, f[5], Integer.valueOf(f[6]), Integer.valueOf(f[7]), Boolean.valueOf(f[8].equals("Y")),
			distribution, f[10] };
		for (int i = 0; i < keys.length; i++)
			def.putProperty(keys[i], values[i]);
		Map<String, Any> request = new HashMap<>();
		request.put("-2001", Encoder.objectToAny("SITUATION"));
		request.put("-2030", Encoder.objectToAny(Integer.valueOf(1)));
		request.put("-2003", Encoder.objectToAny(f[1]));
		request.put("$OBJECT$", Encoder.objectToAny(def));
		try {
			situation(request);
		} catch (PortalServer.Failure e) {
			throw new IllegalStateException("seed situation " + f[1] + ": " + e.getMessage());
		}
	}

	private Object startStop(Map<String, Any> r, boolean start) {
		Object names = PortalServer.constraint(r, "-1053"), on = PortalServer.constraint(r, "-17005");
		for (Enumeration e = names instanceof Array ? ((Array) names).elements() : null; e != null && e.hasMoreElements();) {
			String name = String.valueOf(e.nextElement());
			for (String[] s : systems)
				if (!(on instanceof Array) || ((Array) on).size() == 0 || ((Array) on).contains(s[1]))
					if (start)
						server.stopped.remove(name + "|" + s[1]);
					else
						server.stopped.add(name + "|" + s[1]);
			for (Enumeration n = on instanceof Array ? ((Array) on).elements() : null; n != null && n.hasMoreElements();) // systems of no seed record (agents)
				if (start)
					server.stopped.remove(name + "|" + n.nextElement());
				else
					server.stopped.add(name + "|" + n.nextElement());
		}
		server.evaluate();
		return null;
	}

	/** The names of the systems and lists the object is distributed to. */
	private Array distribution(PBased object) {
		Array names = new Array();
		PBased def = object == null || !"SITUATION".equals(object.getProperty("-1021")) ? null : situations.get(object.getProperty("-1020"));
		Object d = def == null ? null : def.getProperty("-17005");
		for (Enumeration e = d instanceof Array ? ((Array) d).elements() : null; e != null && e.hasMoreElements();) {
			Object o = e.nextElement();
			names.add(o instanceof PBased ? ((PBased) o).getProperty("-1020") : o);
		}
		return names;
	}

	/** The systems and lists, a situation's ("-2008") as told above. */
	private Object managedSystems(Map<String, Any> r) throws PortalServer.Failure {
		PBased object = (PBased) PortalServer.constraint(r, "-2008");
		boolean situation = object != null && "SITUATION".equals(object.getProperty("-1021")) && PortalServer.operation(r) == 0;
		Map<String, Any> request = r;
		if (situation) {
			PropertySet c = (PropertySet) PortalServer.get(r, "-2006");
			c.removeProperty("-2008");
			request = new HashMap<>(r);
			request.put("-2006", Encoder.objectToAny(c));
		}
		Object answer = managed.handle(request);
		if (!situation || !(answer instanceof PBasedModel))
			return answer;
		Object affinity = PortalServer.constraint(r, "-1032");
		Array assigned = distribution(object);
		for (String key : new String[] { "-1043", "NODELIST" }) {
			Array kept = new Array();
			for (Enumeration e = ((Array) ((PBased) answer).getProperty(key, new Array())).elements(); e.hasMoreElements();) {
				Object item = e.nextElement();
				Object name = item instanceof PBased ? ((PBased) item).getProperty("-1020") : item;
				Object aff = item instanceof PBased ? ((PBased) item).getProperty("-1032") : null;
				if (affinity == null ? assigned.contains(name) : !assigned.contains(name) && (aff == null || sharesSystem(aff.toString(), affinity.toString())))
					kept.add(item);
			}
			((PBasedModel) answer).putProperty(key, kept);
		}
		return answer;
	}

	/** True when the two affinity strings have a system (their first 32 characters) in common. */
	static boolean sharesSystem(String a, String b) {
		String digits = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz*#";
		for (int i = 0; i < 32 && i < a.length() && i < b.length(); i++)
			if ((digits.indexOf(a.charAt(i)) & digits.indexOf(b.charAt(i))) > 0)
				return true;
		return false;
	}

	private Object tecServers() {
		Array columns = new Array();
		for (String name : new String[] { "ID", "NAME", "TEXT" }) {
			PropertySet c = new PropertySet();
			c.putProperty("-1020", "TECSERVER." + name);
			c.putProperty("-1022", name);
			columns.add(new Attribute(c));
		}
		PBasedTable table = new PBasedTable("TECSERVER", "TECSERVER", columns);
		for (String[] f : tecServers)
			table.addRow(new Array(new Object[] { Integer.valueOf(f[1]), f[2], f[3] }));
		return table;
	}

	/** functor|id|class|name id|return class|parameter classes (comma list)|further property=value (semicolon list) */
	private static PropertySet functor(String[] f) {
		PropertySet def = new PropertySet();
		String pkg = "candle.fw.functions.";
		def.putProperty("-1020", f[1]);
		def.putProperty("-1021", pkg + f[2]);
		def.putProperty("-1022", f[3]);
		def.putProperty("-1023", f[3]);
		def.putProperty("-17502", f[4]);
		def.putProperty("-17501", f[5].length() == 0 ? new String[0] : f[5].split(","));
		String[] parts = { "-17503", "$Editor", "-17504", "$Evaluator", "-17506", "$Mapper" };
		for (int i = 0; i < parts.length; i += 2)
			try {
				Class.forName(pkg + f[2] + parts[i + 1]);
				def.putProperty(parts[i], pkg + f[2] + parts[i + 1]);
			} catch (ClassNotFoundException none) {
				// the functor evaluates, edits or maps itself
			}
		for (String p : f[6].split(";"))
			if (p.indexOf('=') > 0)
				def.putProperty(p.substring(0, p.indexOf('=')), p.endsWith("=TRUE") ? (Object) Boolean.TRUE : p.substring(p.indexOf('=') + 1));
		if (def.getProperty("-17500") instanceof String)
			def.putProperty("-17500", ((String) def.getProperty("-17500")).split(","));
		return def;
	}

	private Object functor(String id) throws PortalServer.Failure {
		for (Enumeration e = functors.elements(); e.hasMoreElements();) {
			PropertySet def = (PropertySet) e.nextElement();
			if (def.getProperty("-1020").equals(id))
				return def;
		}
		throw new PortalServer.Failure(-103, "No functor " + id);
	}

	/**
	 * Overrides of a situation on a system ("SITUATION" and "NODE" constraints): 0 gives the kept
	 * set (empty when none; with no situation, the situations overridden on the system), 1 keeps
	 * the request's object, 2 removes them (all of the situation with no system); 7 and 8 enable
	 * and disable the situation's overrides.
	 */
	private synchronized Object override(Map<String, Any> r) throws PortalServer.Failure {
		Object sit = PortalServer.constraint(r, "SITUATION"), node = PortalServer.constraint(r, "NODE");
		switch (PortalServer.operation(r)) {
		case 0:
			if (sit == null) {
				Array names = new Array();
				overrides.keySet().forEach(k -> {
					if (k.endsWith("|" + node))
						names.add(k.substring(0, k.indexOf('|')));
				});
				return names;
			}
			return overrides.getOrDefault(sit + "|" + node, new PropertySet());
		case 1:
			overrides.put(sit + "|" + node, (PropertySet) Decoder.anyToObject(r.get("$OBJECT$")));
			return null;
		case 2:
			overrides.keySet().removeIf(k -> k.equals(sit + "|" + node) || node == null && k.startsWith(sit + "|"));
			return null;
		case 7:
		case 8:
			features.putProperty("OVERRIDES_ENABLED|" + sit, Boolean.valueOf(PortalServer.operation(r) == 7));
			return null;
		}
		throw new PortalServer.Failure(-103, "Operation " + PortalServer.operation(r) + " not supported for OVERRIDE");
	}

	/** The event slot map of a situation: its segments by sequence, kept as the named queries insert and delete them. */
	private synchronized Object report(Map<String, Any> r, Object answer, PortalServer.Failure failure) throws PortalServer.Failure {
		String id = PortalServer.id(r);
		if (id.equals("zkfw.GetOverrideItemsForCalId") && answer instanceof PBasedTable) // the kept overrides of the calendar ("CALID") too
			overrides.forEach((k, o) -> {
				if (o.getProperty("CALID") != null && o.getProperty("CALID").equals(PortalServer.constraint(r, "ID")))
					((PBasedTable) answer).addRow(new Array(new Object[] { k, o.getProperty("CALID") }));
			});
		if (!id.startsWith("zkfw.EVNTMAP_"))
			return pass(answer, failure);
		Object sit = PortalServer.constraint(r, "Sit~name");
		if (id.endsWith("_INSERT"))
			slotMaps.computeIfAbsent(String.valueOf(sit), k -> new TreeMap<>()).put(String.valueOf(PortalServer.constraint(r, "Seg~seq")),
				String.valueOf(PortalServer.constraint(r, "Xml~map")));
		else if (id.endsWith("_DELETE"))
			slotMaps.remove(String.valueOf(sit));
		if (!id.endsWith("_SELECT"))
			return null;
		Array columns = new Array();
		for (String name : new String[] { "Sit~name", "Seg~seq", "MAP" }) {
			PropertySet c = new PropertySet();
			c.putProperty("-1020", "EVNTMAP." + name);
			c.putProperty("-1022", name);
			columns.add(new Attribute(c));
		}
		PBasedTable table = new PBasedTable(id, "EVNTMAP", columns);
		slotMaps.getOrDefault(String.valueOf(sit), new TreeMap<>()).forEach((seq, map) -> table.addRow(new Array(new Object[] { sit, seq, map })));
		return table;
	}

	/**
	 * The applications ("-1032") by the display names of the seed's "application" records; the
	 * attributes of the seed's "multirow" groups are of a multiple-row table ("-16034"), its
	 * display item attribute having the ATOMIZE option ("-16016A").
	 */
	private Object applications(Map<String, Any> r, Object answer, PortalServer.Failure failure) throws PortalServer.Failure {
		Object apps = answer instanceof PBased ? ((PBased) answer).getProperty("-21500") : null;
		boolean types = "-1032".equals(PortalServer.get(r, "-2002"));
		for (Enumeration e = apps instanceof Array ? ((Array) apps).elements() : null; e != null && e.hasMoreElements();) {
			PropertySet app = (PropertySet) e.nextElement();
			String item = multiRow.get(app.getProperty("-16000"));
			if (types && applications.containsKey(app.getProperty("-21503")))
				app.putProperty("-21504", applications.get(app.getProperty("-21503")));
			else if (!types && item != null) {
				app.putProperty("-16034", "M");
				if (item.equals(app.getProperty("-1022"))) {
					PropertySet options = new PropertySet();
					options.putProperty("ATOMIZE", Boolean.TRUE);
					app.putProperty("-16016A", options);
				}
			}
		}
		return pass(answer, failure);
	}

	private Object user(Map<String, Any> r, Object answer, PortalServer.Failure failure) throws PortalServer.Failure {
		Object logon = answer instanceof PBased ? ((PBased) answer).getProperty("-2051") : null;
		if (logon instanceof User && PortalServer.constraint(r, "-12100") != null)
			modify = ((User) logon).isPermitted("KFW/SITUATION/*/MODIFY");
		if (!"-1081".equals(PortalServer.get(r, "-2002")))
			return pass(answer, failure);
		PropertySet result = answer instanceof PropertySet ? (PropertySet) answer : new PropertySet();
		PropertySet env = result.getProperty("-1081") instanceof PropertySet ? (PropertySet) result.getProperty("-1081") : new PropertySet();
		env.addProperties(features);
		result.putProperty("-1081", env);
		return result;
	}

	private Object topology(Map<String, Any> r, Object answer, PortalServer.Failure failure) throws PortalServer.Failure {
		Object tree = answer instanceof PortalServer.Serialized ? ((PortalServer.Serialized) answer).getProperty("-2051") : null;
		for (Enumeration e = tree instanceof PBasedTree ? ((PBasedTree) tree).getNodes() : null; e != null && e.hasMoreElements();) {
			Object node = e.nextElement();
			if (node instanceof PBasedModel)
				((PBasedModel) node).putProperty("-1036", Boolean.valueOf(modify));
		}
		return pass(answer, failure);
	}

	/**
	 * The event classes of the seed ("eventclass" records) as the slot editor asks for them (MCS 3 by "methodname"):
	 * checkExistenceForClasses those of "EVENT_CLASS0".. ("EVENT_CLASS_COUNT") that exist, getEventClass and
	 * getAttributesForOne the class "EVENT_CLASS" with its slots and its parents', getEnumerationList the seed's
	 * enumerations, getEventClassTree the classes under the first without a parent; others fail.
	 */
	private Object mcs(Map<String, Any> r) throws PortalServer.Failure {
		String method = String.valueOf(PortalServer.constraint(r, "methodname"));
		String[] c = eventClasses.get(String.valueOf(PortalServer.constraint(r, "EVENT_CLASS")));
		Array answer = new Array();
		if (method.equals("checkExistenceForClasses")) {
			for (int i = 0; i < Integer.parseInt(String.valueOf(PortalServer.constraint(r, "EVENT_CLASS_COUNT"))); i++)
				if (eventClasses.containsKey(PortalServer.constraint(r, "EVENT_CLASS" + i)))
					answer.add(PortalServer.constraint(r, "EVENT_CLASS" + i));
		} else if (method.equals("getEnumerationList"))
			for (String[] e : enumerations)
				answer.add("<ENUM><NAME>" + e[1] + "</NAME>" + e[2].replaceAll("([^=,]+)=([^,]+),?", "<ENUMVAL><NAME>$1</NAME><VALUE>$2</VALUE></ENUMVAL>") + "</ENUM>");
		else if (method.equals("getEventClassTree"))
			return node(eventClasses.values().stream().filter(e -> e[2].isEmpty()).findFirst().get());
		else if (c != null && method.equals("getAttributesForOne"))
			return new Array(slots(c).toArray());
		else if (c != null && method.equals("getEventClass"))
			return "<EC><NAME>" + c[1] + "</NAME>" + (c[2].isEmpty() ? "" : "<PARENT>" + c[2] + "</PARENT>") + "<SOURCE>" + c[3] + "</SOURCE>"
				+ String.join("", slots(c)) + "</EC>";
		else
			throw new PortalServer.Failure(-103, "MCS " + method + " not supported");
		return answer;
	}

	/** The event class's slots (name, type, length) and its parents', encoded. */
	private List<String> slots(String[] c) {
		List<String> slots = c[2].isEmpty() ? new ArrayList<>() : slots(eventClasses.get(c[2]));
		for (String slot : c[4].split(","))
			slots.add(slot.replaceAll("(.*):(.*):(.*)", "<ATTR><NAME>$1</NAME><TYPE>$2</TYPE><LENGTH>$3</LENGTH></ATTR>"));
		return slots;
	}

	/** The event class's node of the class tree, its children's nodes inside. */
	private String node(String[] c) {
		StringBuilder children = new StringBuilder();
		for (String[] child : eventClasses.values())
			if (child[2].equals(c[1]))
				children.append("<CHILDOF" + c[1] + ">" + node(child) + "</CHILDOF" + c[1] + ">");
		return "<NODE><EC><NAME>" + c[1] + "</NAME><SOURCE>" + c[3] + "</SOURCE></EC>" + children + "</NODE>";
	}

	/** action|object types (comma list)|action name|handler class|text|arguments (comma list) */
	private static PropertySet action(String[] f) {
		PropertySet action = new PropertySet();
		Array args = new Array();
		for (String a : f[5].split(","))
			if (a.length() > 0)
				args.add(a);
		String[] keys = { "-1020", "-1021", "-1022", "-1027" };
		Object[] values = { f[2], f[3], f[4], args };
		for (int i = 0; i < keys.length; i++)
			action.putProperty(keys[i], values[i]);
		return action;
	}
}
