// Stands in for the portal server's history collection configuration (part of the portal server
// stand-in): the applications and their attribute groups, the collections, their summarization and
// pruning, and the systems each collection is started on.
package portalserver;

import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.omg.CORBA.Any;

/**
 * HISTORY 0 of "-16800": the service version "-16819", the monitoring servers "-16801", the
 * applications "-16802" with their codes "-16802a"; "-16807" of application "-16805": its attribute
 * groups "-16803" (table "-16808", group "-16816", default interval, location and warehouse, and
 * the summarization "-16821" and pruning "-16824" kept for the group); "-16847": its collections
 * "-16848"; "-16850": the collections whose id or name is one of "-1053".
 * HISTORY 1 of "-16843" saves the collection "-1020" (group: the first of "-16803"; interval "-16810"
 * minutes, location "-16809", warehouse "-16811" as 1 hourly, 2 daily or seconds); "-16841" deletes
 * the collections "-1053"; "-16814" starts and "-16815" stops them on the systems or lists "-16851";
 * "-16844" keeps "-16821" and "-16824" for the groups "-16803" of application "-16805".
 * MANAGEDSYSTEMS 0 "-16600" for a collection ("-2008" of type HISTORICAL_CONFIG) answers the systems
 * ("-1043") and lists ("NODELIST") it is started on, "-16601" no groups; other requests go on.
 */
class HistoryRequests {
	private static final int SPACE = 1020;
	private final List<String[]> systems = new ArrayList<>(), groups = new ArrayList<>();
	private final Map<String, String[]> products = new LinkedHashMap<>();
	private final Map<String, PropertySet> collections = new LinkedHashMap<>(), summaries = new LinkedHashMap<>();
	private final Map<String, List<String>> started = new LinkedHashMap<>();
	private final Array tems = new Array();
	private String version = "";

	HistoryRequests(PortalServer server) {
		for (String[] f : PortalServer.records("seed.txt"))
			if (f[0].equals("system"))
				systems.add(f);
			else if (f[0].equals("group"))
				groups.add(f);
		for (String[] f : PortalServer.records("history.txt"))
			if (f[0].equals("version"))
				version = f[1];
			else if (f[0].equals("tems"))
				tems.add(f[1]);
			else if (f[0].equals("product"))
				products.put(f[1], f);
			else if (f[0].equals("collection")) {
				PropertySet c = collection(f[1], application(f[2]), f[2], f[3], f[4], f[5], f[6], f[7]);
				c.putProperty("-17007a", f[8]);
				collections.put(f[1], c);
				started.put(f[1], new ArrayList<>(Arrays.asList(f[9].split(","))));
			}
		PortalServer.Handler managed = server.handler("MANAGEDSYSTEMS");
		server.handle("HISTORY", this::history);
		server.handle("MANAGEDSYSTEMS", r -> distribution(r, managed));
	}

	private String[] group(String name) {
		for (String[] g : groups)
			if (g[1].equals(name))
				return g;
		return null;
	}

	private String application(String group) {
		for (String[] p : products.values())
			if (p[2].equals(group(group)[3]))
				return p[1];
		return null;
	}

	private PropertySet collection(String id, String app, String group, String name, String desc, String interval, String location, String warehouse) {
		PropertySet c = new PropertySet();
		String[] keys = { "-1020", "-1022", "-1023", "-16805", "-16808", "-16816", "-16810", "-16809", "-16811" };
		Object[] values = { id, name, desc, app, group(group)[2], group, interval, location, warehouse };
		for (int i = 0; i < keys.length; i++)
			c.putProperty(keys[i], values[i]);
		c.putProperty("-16855", Integer.valueOf(SPACE));
		c.putProperty("-16854", Integer.valueOf(SPACE));
		return c;
	}

	private synchronized Object history(Map<String, Any> r) throws PortalServer.Failure {
		String what = String.valueOf(PortalServer.get(r, "-2002"));
		Object app = PortalServer.constraint(r, "-16805");
		PropertySet result = new PropertySet();
		if (PortalServer.operation(r) == 0) {
			if (what.equals("-16800")) {
				Array names = new Array(), codes = new Array();
				for (String[] p : products.values()) {
					PropertySet code = new PropertySet();
					code.putProperty("-16805", p[1]);
					code.putProperty("-16805a", p[2]);
					code.putProperty("-16805b", p[3]);
					code.putProperty("-16839", Boolean.valueOf(p[4].equals("Y")));
					names.add(p[1]);
					codes.add(code);
				}
				result.putProperty("-16819", version);
				result.putProperty("-16801", tems);
				result.putProperty("-16802", names);
				result.putProperty("-16802a", codes);
			} else if (what.equals("-16850")) {
				List<Object> wanted = names(PortalServer.constraint(r, "-1053"));
				Array found = new Array();
				for (PropertySet c : collections.values())
					if (wanted.contains(c.getProperty("-1020")) || wanted.contains(c.getProperty("-1022")))
						found.add(c);
				return found;
			} else if (!products.containsKey(app))
				throw new PortalServer.Failure(-103, "No application " + app);
			else if (what.equals("-16807")) {
				Array tables = new Array();
				for (String[] g : groups)
					if (g[3].equals(products.get(app)[2])) {
						PropertySet t = collection(g[2], app.toString(), g[1], "", "", "15", "IRA", "4");
						PropertySet s = summaries.get(g[1]);
						t.putProperty("-16821", s != null ? s.getProperty("-16821") : new Array());
						t.putProperty("-16824", s != null ? s.getProperty("-16824") : new Array());
						tables.add(t);
					}
				result.putProperty("-16803", tables);
			} else {
				Array found = new Array();
				for (PropertySet c : collections.values())
					if (app.equals(c.getProperty("-16805")))
						found.add(c);
				result.putProperty("-16848", found);
			}
			return result;
		}
		List<Object> ids = names(PortalServer.constraint(r, "-1053"));
		switch (what) {
		case "-16843":
			String id = String.valueOf(PortalServer.constraint(r, "-1020")), group = String.valueOf(((Array) PortalServer.constraint(r, "-16803")).at(0));
			int interval = ((Number) PortalServer.constraint(r, "-16810")).intValue(), wh = ((Number) PortalServer.constraint(r, "-16811")).intValue();
			int whMinutes = wh == 1 ? 60 : wh == 2 ? 1440 : wh / 60;
			PropertySet c = collection(id, String.valueOf(app), group, String.valueOf(PortalServer.constraint(r, "-1022")),
				String.valueOf(PortalServer.constraint(r, "-1023")), String.valueOf(interval), String.valueOf(PortalServer.constraint(r, "-16809")),
				String.valueOf(whMinutes / interval));
			c.putProperty("-17007a", PortalServer.constraint(r, "-17007a"));
			collections.put(id, c);
			started.putIfAbsent(id, new ArrayList<>());
			return null;
		case "-16841":
			for (Object o : ids) {
				collections.remove(o);
				started.remove(o);
			}
			return null;
		case "-16814":
		case "-16815":
			List<Object> targets = names(PortalServer.constraint(r, "-16851"));
			for (Object o : ids) {
				if (!collections.containsKey(o))
					throw new PortalServer.Failure(-103, "No collection " + o);
				for (Object t : targets) {
					if (what.equals("-16815"))
						started.get(o).remove(t);
					else if (!started.get(o).contains(t))
						started.get(o).add(t.toString());
				}
			}
			return null;
		case "-16844":
			for (Object g : names(PortalServer.constraint(r, "-16803"))) {
				PropertySet s = new PropertySet();
				s.putProperty("-16821", PortalServer.constraint(r, "-16821"));
				s.putProperty("-16824", PortalServer.constraint(r, "-16824"));
				summaries.put(g.toString(), s);
			}
			return null;
		}
		throw new PortalServer.Failure(-103, "HISTORY " + PortalServer.operation(r) + " " + what + " not supported");
	}

	private static List<Object> names(Object given) {
		List<Object> list = new ArrayList<>();
		if (given instanceof Object[])
			list.addAll(Arrays.asList((Object[]) given));
		for (Enumeration e = given instanceof Array ? ((Array) given).elements() : null; e != null && e.hasMoreElements();)
			list.add(e.nextElement());
		return list;
	}

	private synchronized Object distribution(Map<String, Any> r, PortalServer.Handler managed) throws PortalServer.Failure {
		Object object = PortalServer.constraint(r, "-2008");
		if (!(object instanceof PBased) || !"HISTORICAL_CONFIG".equals(((PBased) object).getProperty("-1021")) || PortalServer.operation(r) != 0)
			return managed.handle(r);
		PBasedModel result = new PBasedModel("MANAGEDSYSTEMS", "MANAGEDSYSTEMS");
		Array on = new Array(), lists = new Array();
		for (String t : "-16600".equals(PortalServer.get(r, "-2002")) ? started.getOrDefault(((PBased) object).getProperty("-1020"), new ArrayList<>()) : new ArrayList<String>()) {
			boolean system = tems.contains(t);
			for (String[] s : systems)
				system |= s[1].equals(t);
			PBasedModel d = new PBasedModel(t, system ? "MANAGED_SYSTEM" : "OBJECT_GROUP", t);
			d.putProperty("IS_DIRECT", Boolean.TRUE);
			d.putProperty("IS_INDIRECT", Boolean.FALSE);
			(system ? on : lists).add(d);
		}
		result.putProperty("-1043", on);
		result.putProperty("NODELIST", lists);
		return result;
	}
}
