// Stands in for the portal server's agent management (part of the portal server stand-in): the
// hosts, their agents and management agents, inventories, the deployment depot with its
// descriptors, the agents' configurations, and the deployment commands, which it records with
// their results (nothing runs). Seed: portalserver/agents.txt and the descriptor files it names.
package portalserver;

import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.omg.CORBA.Any;

/**
 * The seed's agents are navigator items of type AGENT below their host's management agent (a
 * managed system of seed.txt; "NODE", "-1070" the host's address, "-1034" whether they run), with
 * the agent management actions.
 * MANAGEDSYSTEMS 0 of "-16611" answers ("-1043") the agents at the address "-1070" that share a
 * system with "-1032", the host's management agent first ("-1073" true); MANAGEDSYSTEMS 0 naming
 * agents ("-17005") answers them too, each with its host's management agent's relay ("THRUNODE").
 * REPORT queries, each a table: AgentDeployCommandQuery and AgentDeployAsynchCommandQuery,
 * COMMAND INVENTORY: the inventory of the host of the management agent NODEID (PRODUCT, VERSION, PRODDESC, HOSTTYPE,
 * HOSTPC, PLATFORM, BACKLEVEL); the other commands (START, STOP, RESTART, SETCONFIG, DEPLOY, MAINT,
 * REMOVEINSTANCE, UNINSTALL) are recorded and answer RETVAL (0: done), MSGID, MSGPARMS, COMMAND,
 * TARGET, TRANSID; starting a running agent or stopping or restarting one that doesn't run fails;
 * one started, stopped or restarted has its availability posted (EventRequests.availability).
 * AgentDeployStatusQuery: the result rows of the commands carried out, in their order.
 * AgentDeployGetConfigCommandQuery: the configuration stream (CONTEXT) of TARGETMSN, as SETCONFIG
 * last left it. AgentDeployDepotQuery: the bundles for HOSTVERS, or with COMMAND GETDESCRIPTOR the
 * descriptor (NAME, DESCRIPTOR) of PRODUCT and VERSION. ATTRIBUTE_TYPE "-1032" gains the agents'
 * applications, USER "-1081" the environment feature -17062 (asynchronous deployment).
 */
class AgentRequests {
	private static final String[] RESULT = { "RETVAL", "MSGID", "MSGPARMS", "COMMAND", "TARGET", "TRANSID" };

	private final Map<String, String[]> hosts = new LinkedHashMap<>(), agents = new LinkedHashMap<>();
	private final List<String[]> applications = new ArrayList<>(), inventory = new ArrayList<>(), bundles = new ArrayList<>();
	private final Map<String, StringBuilder> configs = new LinkedHashMap<>();
	private final Map<String, Boolean> running = new LinkedHashMap<>();
	private final List<String[]> done = new ArrayList<>();
	private final Map<String, String> systemAffinity = new LinkedHashMap<>();
	private final PortalServer server;

	AgentRequests(PortalServer server) {
		this.server = server;
		for (String[] s : PortalServer.records("seed.txt"))
			if (s[0].equals("system")) {
				systemAffinity.put(s[1], s[3]);
				running.put(s[1], s[4].equals("Y"));
			}
		for (String[] f : PortalServer.records("agents.txt")) {
			if (f[0].equals("host"))
				hosts.put(f[1], f);
			else if (f[0].equals("agent")) {
				agents.put(f[1], f);
				running.put(f[1], f[5].equals("Y"));
			} else if (f[0].equals("application"))
				applications.add(f);
			else if (f[0].equals("inventory"))
				inventory.add(f);
			else if (f[0].equals("bundle"))
				bundles.add(f);
			else if (f[0].equals("config"))
				configs.computeIfAbsent(f[1], k -> new StringBuilder()).append(f[2]).append('\n');
			else if (f[0].equals("action")) {
				PropertySet a = new PropertySet();
				Array args = new Array();
				args.add(f[2]);
				Object[] values = { f[2], "candle.fw.pres.dialogs.AgentManagementActionHandler", "kfw:" + f[3], "kfwi:" + f[4], args };
				String[] keys = { "-1020", "-1021", "-1022", "-3000", "-1027" };
				for (int i = 0; i < keys.length; i++)
					a.putProperty(keys[i], values[i]);
				server.addAction(f[1], a);
			} else if (f[0].equals("workspace"))
				server.addWorkspaceRecord(f);
		}
		PortalServer.Handler topology = server.handler("TOPOLOGY"), systems = server.handler("MANAGEDSYSTEMS"),
			report = server.handler("REPORT"), types = server.handler("ATTRIBUTE_TYPE"), user = server.handler("USER");
		server.handle("TOPOLOGY", r -> navigator(r, topology.handle(r)));
		server.handle("MANAGEDSYSTEMS", r -> "-16611".equals(PortalServer.get(r, "-2002")) ? atAddress(r) : named(r, systems.handle(r)));
		server.handle("REPORT", r -> PortalServer.id(r).startsWith("AgentDeploy") ? deploy(r) : report.handle(r));
		server.handle("ATTRIBUTE_TYPE", r -> applications(r, types.handle(r)));
		server.handle("USER", r -> "-1081".equals(PortalServer.get(r, "-2002")) ? environment(r, user) : user.handle(r));
	}

	/** The navigator tree of a view with the agents below their hosts' management agents. */
	private synchronized Object navigator(Map<String, Any> r, Object answer) {
		Object tree = answer instanceof PortalServer.Serialized ? ((PortalServer.Serialized) answer).getProperty("-2051") : null;
		String type = String.valueOf(PortalServer.get(r, "-2002"));
		if (PortalServer.operation(r) != 0 || !(tree instanceof PBasedTree) || type.equals("SYSTEM"))
			return answer;
		List<PBasedModel> systems = new ArrayList<>();
		for (java.util.Enumeration e = ((PBasedTree) tree).getNodes(); e.hasMoreElements();)
			systems.add((PBasedModel) e.nextElement());
		for (PBasedModel system : systems)
			for (String[] a : agents.values())
				if (hosts.get(a[2])[6].equals(system.getProperty("-1020"))) {
					PBasedModel agent = new PBasedModel(a[1], "AGENT", a[1]);
					Object[] values = { "AGENT", a[1], a[4], running.get(a[1]), hosts.get(a[2])[2], a[3], system.getProperty("-1020"), PortalServer.id(r), Boolean.TRUE };
					String[] keys = { "-1021A", "NODE", "-1032", "-1034", "-1070", "product_code", "-2400", "-5001", "PNODE" };
					for (int i = 0; i < keys.length; i++)
						agent.putProperty(keys[i], values[i]);
					((PBasedTree) tree).addEdge(system, agent, null);
				}
		return answer;
	}

	/** MANAGEDSYSTEMS "-16611": the agents at the address sharing a system with the affinity, the management agent first. */
	private synchronized Object atAddress(Map<String, Any> r) {
		Object address = PortalServer.constraint(r, "-1070"), affinity = PortalServer.constraint(r, "-1032");
		Array nodes = new Array();
		for (String[] h : hosts.values())
			if (h[2].equals(address)) {
				nodes.add(node(h[6], systemAffinity.get(h[6]), true));
				for (String[] a : agents.values())
					if (a[2].equals(h[1]))
						nodes.add(node(a[1], a[4], false));
			}
		for (int i = nodes.size() - 1; i >= 0; i--)
			if (!shares(String.valueOf(((PBased) nodes.at(i)).getProperty("-1032")), String.valueOf(affinity)))
				nodes.remove(i);
		PBasedModel result = new PBasedModel("MANAGEDSYSTEMS", "MANAGEDSYSTEMS");
		result.putProperty("-1043", nodes);
		return result;
	}

	/** MANAGEDSYSTEMS 0 "-17005": the agents it names join the systems answered, reporting through their management agent's relay. */
	private synchronized Object named(Map<String, Any> r, Object answer) {
		Object names = PortalServer.constraint(r, "-17005");
		if (PortalServer.operation(r) != 0 || !(names instanceof Array))
			return answer;
		for (String[] a : agents.values())
			if (((Array) names).contains(a[1])) {
				PropertySet n = node(a[1], a[4], false);
				n.putProperty("THRUNODE", server.relays.getOrDefault(hosts.get(a[2])[6], ""));
				((Array) ((PBased) answer).getProperty("-1043")).add(n);
			}
		return answer;
	}

	private PropertySet node(String name, String affinity, boolean management) {
		PropertySet n = new PropertySet();
		n.putProperty("-1020", name);
		n.putProperty("-1032", affinity);
		n.putProperty("-1073", String.valueOf(management));
		n.putProperty("-1034", String.valueOf(running.get(name)));
		return n;
	}

	private static boolean shares(String a, String b) {
		try {
			return new Affinity(a).systems().intersectsWith(new Affinity(b).systems());
		} catch (Exception e) {
			return false;
		}
	}

	//=========================== deployment =================================

	private synchronized Object deploy(Map<String, Any> r) throws PortalServer.Failure {
		String query = PortalServer.id(r), command = String.valueOf(PortalServer.constraint(r, "COMMAND"));
		if (query.equals("AgentDeployStatusQuery")) {
			PBasedTable t = table(query, RESULT);
			for (String[] d : done)
				t.addRow(row(d));
			return t;
		}
		if (query.equals("AgentDeployDepotQuery"))
			return command.equals("GETDESCRIPTOR") ? descriptor(r) : depot(String.valueOf(PortalServer.constraint(r, "HOSTVERS")));
		String target = String.valueOf(PortalServer.constraint(r, "TARGETMSN")), node = String.valueOf(PortalServer.constraint(r, "NODEID"));
		if (query.equals("AgentDeployGetConfigCommandQuery")) {
			PBasedTable t = table(query, new String[] { "RETVAL", "MSGID", "MSGPARMS", "CONTEXT" });
			t.addRow(configs.containsKey(target) ? row("0", "KDY0001I", "GETCONFIG;" + target, configs.get(target).toString())
				: row("4", "KDY1004E", target, ""));
			return t;
		}
		String[] host = null;
		for (String[] h : hosts.values())
			if (h[6].equals(node) || agents.containsKey(target) && h[1].equals(agents.get(target)[2]))
				host = h;
		if (command.equals("INVENTORY"))
			return inventory(host);
		String[] result = result(command, target, host, r);
		done.add(result);
		PBasedTable t = table(query, RESULT);
		t.addRow(row(result));
		return t;
	}

	/** Carries the command out on the stand-in's data: its result row. */
	private String[] result(String command, String target, String[] host, Map<String, Any> r) {
		String id = String.valueOf(done.size() + 1), product = String.valueOf(PortalServer.constraint(r, "PRODUCT"));
		boolean known = agents.containsKey(target), up = known && running.get(target);
		if (command.matches("START|STOP|RESTART|REMOVEINSTANCE") && !known || command.equals("SETCONFIG") && !known && target.length() > 0)
			return new String[] { "4", "KDY1004E", target, command, target, id };
		if (command.equals("START") && up)
			return new String[] { "4", "KDY1003E", target, command, target, id };
		if (command.matches("STOP|RESTART") && !up)
			return new String[] { "4", "KDY1002E", target, command, target, id };
		if (command.matches("START|STOP|RESTART")) {
			running.put(target, !command.equals("STOP"));
			EventRequests.availability(server, target, "AGENT", running.get(target));
		} else if (command.equals("SETCONFIG") && known)
			configs.put(target, new StringBuilder(String.valueOf(PortalServer.constraint(r, "CONTEXT"))));
		else if (command.equals("REMOVEINSTANCE"))
			agents.remove(target);
		else if (command.equals("MAINT") && host != null) {
			for (String[] i : inventory)
				if (i[1].equals(host[1]) && i[2].equals(product))
					i[3] = String.valueOf(PortalServer.constraint(r, "VERSION"));
		} else if (command.equals("UNINSTALL") && host != null) {
			inventory.removeIf(i -> i[1].equals(host[1]) && i[2].equals(product));
			agents.values().removeIf(a -> a[2].equals(host[1]) && a[3].equals(product));
		}
		return new String[] { "0", "KDY0001I", command + ";" + (known ? target : product), command, known ? target : product, id };
	}

	private PBasedTable inventory(String[] host) throws PortalServer.Failure {
		if (host == null)
			throw new PortalServer.Failure(-103, "No management agent of a host");
		PBasedTable t = table("AgentDeployCommandQuery", new String[] { "PRODUCT", "VERSION", "PRODDESC", "HOSTTYPE", "HOSTPC", "PLATFORM", "BACKLEVEL" });
		for (String[] i : inventory)
			if (i[1].equals(host[1]))
				t.addRow(row(i[2], i[3], i[4], host[4], host[3], host[5], i[5]));
		return t;
	}

	private PBasedTable depot(String hostVersion) {
		PBasedTable t = table("AgentDeployDepotQuery", new String[] { "PRODUCT", "VERSION", "DESC", "PREREQ", "HOSTVERS", "HOSTTYPE" });
		for (String[] b : bundles)
			if ((b[5] + ",").contains(hostVersion + ","))
				t.addRow(row(b[1], b[2], b[3], b[4], b[5], b[6]));
		return t;
	}

	private PBasedTable descriptor(Map<String, Any> r) throws PortalServer.Failure {
		PBasedTable t = table("AgentDeployDepotQuery", new String[] { "NAME", "DESCRIPTOR" });
		for (String[] b : bundles)
			if (b[1].equals(PortalServer.constraint(r, "PRODUCT")) && b[2].equals(PortalServer.constraint(r, "VERSION")) && b[7].length() > 0) {
				try (InputStream in = AgentRequests.class.getResourceAsStream("/portalserver/" + b[7])) {
					t.addRow(row(b[7], new String(in.readAllBytes(), StandardCharsets.UTF_8)));
				} catch (IOException | NullPointerException e) {
					throw new PortalServer.Failure(-103, "Descriptor " + b[7] + " unreadable");
				}
				break;
			}
		return t;
	}

	private static PBasedTable table(String id, String[] columns) {
		Array attributes = new Array();
		for (String column : columns) {
			PropertySet d = new PropertySet();
			String[] keys = { "-1020", "-1021", "-1022", "-16000", "-16002", "-16003" };
			String[] values = { column, Attribute.class.getName(), column, "KDY", "KDY", column };
			for (int i = 0; i < keys.length; i++)
				d.putProperty(keys[i], values[i]);
			attributes.add(new Attribute(d));
		}
		return new PBasedTable(id, "KDY", attributes);
	}

	private static Array row(String... cells) {
		Array row = new Array();
		for (String c : cells)
			row.add(c);
		return row;
	}

	//=========================== applications, environment ==================

	private Object applications(Map<String, Any> r, Object answer) {
		Object found = "-1032".equals(PortalServer.get(r, "-2002")) && answer instanceof PBased ? ((PBased) answer).getProperty("-21500") : null;
		for (String[] a : found instanceof Array ? applications : new ArrayList<String[]>()) {
			PropertySet p = new PropertySet();
			String[] keys = { "-21501", "-21502", "-21503", "-21504", "-21506" };
			String[] values = { a[3], a[3], a[1], a[2], "%IBM." + a[1] };
			for (int i = 0; i < keys.length; i++)
				p.putProperty(keys[i], values[i]);
			((Array) found).add(p);
		}
		return answer;
	}

	/** The environment the server answers, with asynchronous deployment supported. */
	private Object environment(Map<String, Any> r, PortalServer.Handler user) {
		Object answer;
		try {
			answer = user.handle(r);
		} catch (PortalServer.Failure f) {
			answer = null;
		}
		PropertySet result = answer instanceof PropertySet ? (PropertySet) answer : new PropertySet();
		PropertySet env = result.getProperty("-1081") instanceof PropertySet ? (PropertySet) result.getProperty("-1081") : new PropertySet();
		env.putProperty("-17062", Boolean.TRUE);
		result.putProperty("-1081", env);
		return result;
	}
}
