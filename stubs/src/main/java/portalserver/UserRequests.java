// Stands in for the portal server's user administration (USER, AUTHENTICATION) and object groups:
// it keeps the users and user groups, their permissions, applications, navigator views and group
// memberships, logs them on, and searches its directory of distinguished names; it keeps the
// managed system groups (lists) and gives the object group types their actions. Seed:
// portalserver/users.txt, with the users of seed.txt.
package portalserver;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PropertySet;
import candle.fw.model.User;
import candle.fw.util.SecurityKey;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.omg.CORBA.Any;

/**
 * USER 0 with "-12100" logs the user on (id and password clear or protected), answering the User
 * with the permissions ("-2012a") and navigator views ("-12107a") of the groups it belongs to,
 * directly or through other groups; USER 0 "*" answers the summaries of all, keyed by id; USER 0
 * an id the user with those and its members ("-12109") and groups ("-12110"); 10 creates the user
 * of constraint "USER" (answering its id protected), 1 updates it, both taking the members and
 * groups given; 2 deletes it. A created user logs on with an empty password; groups and the
 * default user profile ("_ USER _") do not log on. AUTHENTICATION 0
 * answers ("-12004") the distinguished names that hold the search string ('*' any text), or, for
 * an empty one, the user id ("-12005").
 * MANAGEDSYSTEMS "-16604" keeps the managed system groups by id (0 get, 1 save the request's
 * object, 2 delete); other gets answer as before with NODELIST the groups and, for a constraint
 * "-2008" naming an object, "-1043" the groups holding it. The object group types (and managed
 * systems) get the seeded object group actions.
 */
class UserRequests {
	private static final String[] COMPUTED = { "-2012a", "-12107a", "-12109", "-12110" };

	private final Map<String, PropertySet> users = new LinkedHashMap<>();
	private final Map<String, String> passwords = new LinkedHashMap<>();
	private final Map<String, Set<String>> members = new LinkedHashMap<>();
	private final List<String> directory = new ArrayList<>();
	private final Map<String, PropertySet> lists = new LinkedHashMap<>();
	private final Map<String, PropertySet> actions = new LinkedHashMap<>();
	private final PortalServer.Handler systems;

	UserRequests(PortalServer server) {
		List<String[]> seed = PortalServer.records("seed.txt");
		seed.addAll(PortalServer.records("users.txt"));
		for (String[] f : seed) {
			if (f[0].equals("user")) {
				PropertySet u = new PropertySet(), granted = new PropertySet();
				for (String p : f[4].split(","))
					if (p.length() > 0)
						granted.putProperty(p.replaceFirst("^-", ""), Boolean.valueOf(!p.startsWith("-")));
				Array apps = new Array();
				apps.add(f[5].equals("*") ? Affinity.globalAffinity().toString() : f[5]);
				String[] keys = { "-12000", "-12002", "-1022", "-12003", "-1023" };
				for (int i = 0; i < keys.length; i++)
					u.putProperty(keys[i], i < 2 ? f[1] : i == 2 ? f[3] : f.length > i + 3 ? f[i + 3] : "");
				u.putProperty("-2012", granted);
				u.putProperty("-1032", apps);
				users.put(f[1], u);
				passwords.put(f[1], f[2]);
			} else if (f[0].equals("member"))
				members.computeIfAbsent(f[1], k -> new LinkedHashSet<>()).add(f[2]);
			else if (f[0].equals("dn"))
				directory.add(f[1]);
			else if (f[0].equals("list")) {
				PropertySet list = new PropertySet();
				Array in = new Array();
				for (String m : f[3].split(",")) {
					PropertySet member = new PropertySet();
					member.putProperty("-1020", m);
					member.putProperty("-1032", f[2]);
					in.add(member);
				}
				list.putProperty("-1043", in);
				list.putProperty("-1032", f[2]);
				lists.put(f[1], list);
			} else if (f[0].equals("action")) {
				PropertySet a = new PropertySet();
				Array args = new Array();
				args.add(f[1]);
				Object[] values = { f[1], "candle.fw.pres.dialogs.ObjectGroupActionHandler", "kfw:" + f[2], "kfwi:" + f[3], args };
				String[] keys = { "-1020", "-1021", "-1022", "-3000", "-1027" };
				for (int i = 0; i < keys.length; i++)
					a.putProperty(keys[i], values[i]);
				actions.put(f[1], a);
			} else if (f[0].equals("objecttype"))
				for (String name : f[2].split(","))
					server.addAction(f[1], actions.get(name));
		}
		server.handle("USER", this::user);
		server.handle("AUTHENTICATION", this::authentication);
		systems = server.handler("MANAGEDSYSTEMS");
		server.handle("MANAGEDSYSTEMS", this::systems);
	}

	private synchronized Object user(Map<String, Any> request) throws PortalServer.Failure {
		String id = PortalServer.id(request);
		PropertySet given = (PropertySet) PortalServer.constraint(request, "USER");
		switch (PortalServer.operation(request)) {
		case 0:
			Object password = PortalServer.constraint(request, "-12100");
			if (password != null)
				return logon(id, password.toString());
			if (id.equals("*")) {
				PropertySet all = new PropertySet();
				for (Map.Entry<String, PropertySet> e : users.entrySet()) {
					PropertySet summary = new PropertySet();
					for (String key : new String[] { "-12000", "-12002", "-1022", "-12003", "-1023", "-1040", "-1041" })
						summary.putProperty(key, e.getValue().getProperty(key, ""));
					all.putProperty(e.getKey(), summary);
				}
				return all;
			}
			if (!users.containsKey(id))
				throw new PortalServer.Failure(-103, "No user " + id);
			return full(id);
		case 10:
			if (users.containsKey(id) || given == null || id.length() == 0)
				throw new PortalServer.Failure(-103, "User " + id + " exists or is not given");
			users.put(id, new PropertySet());
			passwords.put(id, "");
			// fall through: the created user takes the given properties
		case 1:
			if (given == null || !users.containsKey(id))
				throw new PortalServer.Failure(-103, "No user " + id);
			PropertySet u = users.get(id);
			for (Enumeration e = given.propertyNames(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				u.putProperty(key, given.getProperty(key));
			}
			for (String key : COMPUTED)
				u.removeProperty(key);
			u.putProperty("-12000", id);
			u.putProperty("-1040", String.valueOf(System.currentTimeMillis()));
			Object of = PortalServer.constraint(request, "-12110"), in = PortalServer.constraint(request, "-12109");
			if (of instanceof String[]) {
				for (Set<String> m : members.values())
					m.remove(id);
				for (String group : (String[]) of)
					members.computeIfAbsent(group, k -> new LinkedHashSet<>()).add(id);
			}
			if (in instanceof String[])
				members.put(id, new LinkedHashSet<>(java.util.Arrays.asList((String[]) in)));
			PropertySet answer = new PropertySet();
			answer.putProperty("-12000", SecurityKey.protectString(id));
			return answer;
		case 2:
			users.remove(id);
			passwords.remove(id);
			members.remove(id);
			for (Set<String> m : members.values())
				m.remove(id);
			return null;
		}
		throw new PortalServer.Failure(-103, "Operation " + PortalServer.operation(request) + " not supported for USER");
	}

	/** The user's own properties with what its groups give it and its memberships. */
	private PropertySet full(String id) {
		PropertySet u = new PropertySet(users.get(id)), fromGroups = new PropertySet();
		Array views = new Array();
		for (String group : groupsOf(id, new LinkedHashSet<>())) {
			PropertySet g = users.get(group);
			Object granted = g == null ? null : g.getProperty("-2012");
			for (Enumeration e = granted instanceof PBased ? ((PBased) granted).propertyNames() : null; e != null && e.hasMoreElements();) {
				String key = (String) e.nextElement();
				if (Boolean.TRUE.equals(((PBased) granted).getProperty(key)))
					fromGroups.putProperty(key, Boolean.TRUE);
			}
			Object v = g == null ? null : g.getProperty("-12107");
			for (Enumeration e = v instanceof Array ? ((Array) v).elements() : null; e != null && e.hasMoreElements();)
				views.add(e.nextElement());
		}
		u.putProperty("-2012a", fromGroups);
		u.putProperty("-12107a", views);
		u.putProperty("-12109", members.getOrDefault(id, new LinkedHashSet<>()).toArray(new String[0]));
		List<String> of = new ArrayList<>();
		members.forEach((group, m) -> {
			if (m.contains(id))
				of.add(group);
		});
		u.putProperty("-12110", of.toArray(new String[0]));
		return u;
	}

	/** The groups the id belongs to, directly or through other groups. */
	private Set<String> groupsOf(String id, Set<String> found) {
		members.forEach((group, m) -> {
			if (m.contains(id) && found.add(group))
				groupsOf(group, found);
		});
		return found;
	}

	private Object logon(String id, String typed) throws PortalServer.Failure {
		id = users.containsKey(id) ? id : clear(id);
		if (!users.containsKey(id) || id.startsWith("*") || id.startsWith("_") || !(typed.equals(passwords.get(id)) || clear(typed).equals(passwords.get(id)))) {
			PortalServer.Failure f = new PortalServer.Failure(-109, "User authorization has failed");
			f.props.putProperty("-2101", Integer.valueOf(-109));
			f.props.putProperty("-2101a", Integer.valueOf(0));
			f.props.putProperty("-2104", "PortalServer");
			f.props.putProperty("-2105", "USERID_AUTH_FAILED");
			throw f;
		}
		User user = new User(id);
		PropertySet u = full(id);
		for (Enumeration e = u.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			user.putProperty(key, u.getProperty(key));
		}
		return new PortalServer.Serialized(user);
	}

	private static String clear(String protectedText) {
		try {
			return SecurityKey.unprotectString(protectedText);
		} catch (IllegalArgumentException e) {
			return protectedText;
		}
	}

	private synchronized Object authentication(Map<String, Any> request) {
		String search = PortalServer.id(request).trim();
		Object userId = PortalServer.constraint(request, "-12005");
		if (search.length() == 0 || search.equals("*"))
			search = userId != null && userId.toString().length() > 0 ? "*" + userId + "*" : "*";
		String pattern = "(?i).*\\Q" + search.replace("*", "\\E.*\\Q") + "\\E.*";
		Array names = new Array();
		for (String dn : directory)
			if (dn.matches(pattern))
				names.add(dn);
		PropertySet result = new PropertySet();
		result.putProperty("-12004", names);
		return result;
	}

	//=========================== object groups ==============================

	private synchronized Object systems(Map<String, Any> request) throws PortalServer.Failure {
		String type = String.valueOf(PortalServer.get(request, "-2002")), id = PortalServer.id(request);
		int op = PortalServer.operation(request);
		if (type.equals("-16604") && op == 1) {
			PropertySet list = (PropertySet) PortalServer.get(request, "$OBJECT$");
			if (list == null)
				throw new PortalServer.Failure(-103, "Nothing to save as " + id);
			lists.put(id, list);
			return null;
		}
		if (type.equals("-16604") && op == 2) {
			lists.remove(id);
			return null;
		}
		if (type.equals("-16604") && op == 0) {
			if (!lists.containsKey(id))
				throw new PortalServer.Failure(-103, "No managed system group " + id);
			return summary(id, true);
		}
		Object answer = systems.handle(request);
		if (op == 0 && answer instanceof MutablePBased) {
			PBased of = (PBased) PortalServer.constraint(request, "-2008");
			Array all = new Array(), holding = new Array();
			for (String list : lists.keySet()) {
				all.add(summary(list, false));
				for (Enumeration e = ((Array) lists.get(list).getProperty("-1043")).elements(); of != null && e.hasMoreElements();)
					if (String.valueOf(of.getProperty("-1020")).equals(((PBased) e.nextElement()).getProperty("-1020"))) {
						holding.add(summary(list, false));
						break;
					}
			}
			((MutablePBased) answer).putProperty("NODELIST", all);
			if (of != null)
				((MutablePBased) answer).putProperty("-1043", holding);
		}
		return answer;
	}

	/** The group's id, name, systems, type, member count and, with members, its members. */
	private PropertySet summary(String id, boolean members) {
		PropertySet list = lists.get(id), s = new PropertySet();
		Array in = new Array();
		Object held = list.getProperty("-1043");
		for (Enumeration e = held instanceof com.objectspace.jgl.Container ? ((com.objectspace.jgl.Container) held).elements() : null; e != null && e.hasMoreElements();) {
			PBased m = (PBased) e.nextElement();
			if (String.valueOf(m.getProperty("-1020")).length() > 0) {
				PropertySet member = new PropertySet();
				member.putProperty("-1020", m.getProperty("-1020"));
				member.putProperty("-1032", m.getProperty("-1032") != null ? m.getProperty("-1032") : list.getProperty("-1032", ""));
				in.add(member);
			}
		}
		list.putProperty("-1043", in);
		Object[] values = { id, id, list.getProperty("-1032", ""), "MANAGED_SYSTEM", Integer.valueOf(in.size()), Integer.valueOf(3) };
		String[] keys = { "-1020", "-1022", "-1032", "OBJECT_GROUP_TYPE", "-1059", "-16605" };
		for (int i = 0; i < keys.length; i++)
			s.putProperty(keys[i], values[i]);
		if (members)
			s.putProperty("-1043", in);
		return s;
	}
}
