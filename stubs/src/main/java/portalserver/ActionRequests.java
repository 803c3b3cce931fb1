// Stands in for the portal server's take action and launch services (part of the portal server
// stand-in): the action command table, the actions sent to managed systems, the launch definitions.
package portalserver;

import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.omg.CORBA.Any;

/**
 * COMMAND 0 of "CCT-COMMAND_TABLE" answers the command table (columns CCT.KEY ... CCT.RESERVED), the
 * actions whose affinity meets the constraint "-1032" if given; COMMAND 1 of it applies the request's
 * list of changes ("-2030" ADD, UPD or DEL of the "-1000" action, by CCT.KEY). COMMAND 1 of object
 * type "ACTION" sends the command "CCT.CMD" to the managed system of the id: an online one records it
 * and answers its status, an offline or unknown one fails; COMMAND 0 of "ACTION" answers the commands
 * the system got. REPORT of "zkfw.LAUNCH_DEF..." keeps the launch definitions: _NAMES (0) those of the
 * constraint TYPEID that the user USERID made or that are for all (CREATEDBYID "*"), as LAUNCHID, NAME,
 * TYPEVALUE, AFFINITIES, APPLIESTO, NODEID; the definition of LAUNCHID (0) in all its columns;
 * _CREATE and _UPDATE (1) save the constraints (quotes doubled, as in SQL text), _DELETE (2) drops
 * LAUNCHID. Other REPORT requests go on to the server. A managed system's navigator item gets the
 * actions Take Action, Edit Action and Launch.
 */
class ActionRequests {
	private static final String CCT = "CCT-COMMAND_TABLE";
	private static final String[] ACTION = { "KEY", "NAME", "AFFINITIES", "VERSION", "ICON", "TABLES", "SECURITY", "DESC", "CMD", "RESERVED" };
	private static final String[] LAUNCH = { "LAUNCHID", "USERID", "CREATEDBYID", "TYPEID", "TYPEVALUE", "AFFINITIES", "NODEID", "NAME",
		"TARGET", "ARGUMENTS", "STARTIN", "EDITBEFOREEXECUTE", "APPLIESTO" };
	private static final String[] NAMES = { "LAUNCHID", "NAME", "TYPEVALUE", "AFFINITIES", "APPLIESTO", "NODEID" };

	private final Map<String, String[]> systems = new LinkedHashMap<>();
	private final Map<String, PropertySet> actions = new LinkedHashMap<>();
	private final Map<String, PropertySet> launches = new LinkedHashMap<>();
	private final List<String[]> sent = new ArrayList<>();
	private final PortalServer.Handler report;

	ActionRequests(PortalServer server) {
		for (String[] s : PortalServer.records("seed.txt"))
			if (s[0].equals("system"))
				systems.put(s[1], s);
		for (String[] f : PortalServer.records("actions.txt")) {
			PropertySet p = new PropertySet();
			if (f[0].equals("action")) {
				Object[] values = { f[1], f[2], affinity(f[3]), "", "", "", "", f[4], f[5], "" };
				for (int i = 0; i < ACTION.length; i++)
					p.putProperty("CCT." + ACTION[i], values[i]);
				actions.put(f[1], p);
			} else if (f[0].equals("launch")) {
				Object[] values = { f[1], f[2], f[3], Integer.valueOf(1), f[4], "", f[6], f[7], f[8], f[9],
					f[10], Integer.valueOf(f[11]), Integer.valueOf(f[5]) };
				for (int i = 0; i < LAUNCH.length; i++)
					p.putProperty(LAUNCH[i], values[i]);
				launches.put(f[1], p);
			}
		}
		report = server.handler("REPORT");
		server.handle("COMMAND", this::command);
		server.handle("REPORT", r -> PortalServer.id(r).startsWith("zkfw.LAUNCH_DEF") ? launch(r) : report.handle(r));
		String[][] offered = { { "TAKEACTION", "KFWc0079a", "TAKEACTION" }, { "EDITACTION", "KFWc0079c", "KFWc0079d" }, { "LAUNCH", "KFWcl003", "KFWcl003" } };
		for (String[] a : offered) {
			PropertySet action = new PropertySet();
			Array args = new Array();
			args.add(a[0]);
			action.putProperty("-1020", a[0]);
			action.putProperty("-1021", "candle.fw.pres.dialogs.TakeActionActionHandler");
			action.putProperty("-1022", "kfw:" + a[1]);
			action.putProperty("-3000", "kfw:" + a[2]);
			action.putProperty("-1027", args);
			server.addAction("kfw.ManagedSystem", action);
		}
	}

	private String affinity(String product) {
		for (String[] s : systems.values())
			if (s[2].equals(product))
				return s[3];
		return "";
	}

	private synchronized Object command(Map<String, Any> r) throws PortalServer.Failure {
		String type = String.valueOf(PortalServer.get(r, "-2002")), id = PortalServer.id(r);
		int op = PortalServer.operation(r);
		if (type.equals("ACTION") && op == 0) {
			Array got = new Array();
			for (String[] s : sent)
				if (s[0].equals(id))
					got.add(s[1]);
			return got;
		}
		if (type.equals("ACTION") && op == 1) {
			String[] system = systems.get(id);
			Object cmd = PortalServer.constraint(r, "CCT.CMD");
			if (system == null || cmd == null)
				throw new PortalServer.Failure(-103, "No managed system " + id + " or no command");
			if (!system[4].equals("Y"))
				throw new PortalServer.Failure(-103, "Managed system " + id + " is offline: the action was not sent");
			sent.add(new String[] { id, cmd.toString() });
			return "Return code 0: " + cmd;
		}
		if (!id.equals(CCT))
			throw new PortalServer.Failure(-103, "No command table " + id);
		if (op == 1) {
			Object changes = PortalServer.get(r, "$OBJECT$");
			for (Enumeration e = changes instanceof Sequence ? ((Sequence) changes).elements() : null; e != null && e.hasMoreElements();) {
				PBased change = (PBased) e.nextElement(), action = (PBased) change.getProperty("-1000");
				String key = String.valueOf(action.getProperty("CCT.KEY"));
				PropertySet p = new PropertySet();
				for (String c : ACTION)
					p.putProperty("CCT." + c, String.valueOf(action.getProperty("CCT." + c, "")));
				if (change.getProperty("-2030").equals("DEL"))
					actions.remove(key);
				else
					actions.put(key, p);
			}
			return null;
		}
		Object only = PortalServer.constraint(r, "-1032");
		PBasedTable table = table(CCT, "CCT", ACTION);
		for (PropertySet a : actions.values())
			if (only == null || meets(only, a.getProperty("CCT.AFFINITIES")))
				table.addRow(row(a, "CCT.", ACTION));
		return table;
	}

	private static boolean meets(Object only, Object affinity) {
		try {
			Affinity a = only instanceof Array ? new Affinity((Array) only) : new Affinity(only.toString());
			return affinity.toString().length() == 0 || a.systems().intersectsWith(new Affinity(affinity.toString()).systems());
		} catch (Exception e) {
			return true;
		}
	}

	private synchronized Object launch(Map<String, Any> r) throws PortalServer.Failure {
		String id = PortalServer.id(r);
		PropertySet c = (PropertySet) PortalServer.get(r, "-2006");
		PropertySet found = c == null ? null : launches.get(String.valueOf(c.getProperty("LAUNCHID")));
		if (id.endsWith("_NAMES")) {
			PBasedTable table = table(id, "LAUNCH", NAMES);
			for (PropertySet l : launches.values())
				if (l.getProperty("TYPEID").equals(c.getProperty("TYPEID"))
					&& (l.getProperty("USERID").equals(c.getProperty("USERID")) || "*".equals(l.getProperty("CREATEDBYID"))))
					table.addRow(row(l, "", NAMES));
			return table;
		}
		if (id.endsWith("_CREATE") || id.endsWith("_UPDATE")) {
			PropertySet l = new PropertySet();
			for (String column : LAUNCH)
				l.putProperty(column, column.equals("ARGUMENTS") ? c.getProperty(column).toString().replace("''", "'") : c.getProperty(column));
			launches.put(String.valueOf(l.getProperty("LAUNCHID")), l);
			return null;
		}
		if (found == null)
			throw new PortalServer.Failure(-103, "No launch definition " + (c == null ? null : c.getProperty("LAUNCHID")));
		if (id.endsWith("_DELETE")) {
			launches.remove(found.getProperty("LAUNCHID"));
			return null;
		}
		PBasedTable table = table(id, "LAUNCH", LAUNCH);
		table.addRow(row(found, "", LAUNCH));
		return table;
	}

	private static PBasedTable table(String id, String group, String[] columns) {
		Array attributes = new Array();
		for (String column : columns) {
			PropertySet d = new PropertySet();
			String[] keys = { "-1020", "-1021", "-1022", "-16000", "-16002", "-16003" };
			String[] values = { group.equals("CCT") ? "CCT." + column : column, Attribute.class.getName(), column, group, group, column };
			for (int i = 0; i < keys.length; i++)
				d.putProperty(keys[i], values[i]);
			attributes.add(new Attribute(d));
		}
		return new PBasedTable(id, group, attributes);
	}

	private static Array row(PropertySet values, String prefix, String[] columns) {
		Array cells = new Array();
		for (String column : columns)
			cells.add(values.getProperty(prefix + column));
		return cells;
	}
}
