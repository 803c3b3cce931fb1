// Part of the portal server stand-in: the policies (workflows) and what their editor reads.
package portalserver;

import candle.fw.corba.Decoder;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.omg.CORBA.Any;

/**
 * POLICY requests (object type says what; seed portalserver/policy.txt):
 * 0: 16900 the policies kept, each as saved ("16941" name, "ASSIGNED_NODES" its distribution,
 * "16936" the managed systems it runs on, "16947" its activities, each "16951" id, "16956" rule,
 * "16950" parameters, "16955" predecessors, and, saved by the editor, "16948" its workflow's XML), 16901 the policy of the object id, 16902 the activity
 * rules (by rule name: "16970" activity class, "169701" palette tab, "169702" tab order,
 * "169703" tab colour, "169704" version, "169705" order in tab, "169706" icon, "169708" extensions,
 * "16971" parameters), 16904 the work groups ("16960" name, "16961" escalation group), 16905 the
 * names of the policies distributed to the managed system of constraint "16917", 16906 the
 * distribution of the policy of the object id, 16907 the versions ("16990" monitoring server,
 * "16991" portal server);
 * 1: 16910 adds the request's policy under the object id (not one kept), 16909 replaces a kept one,
 * 16911 deletes it, 16912 / 16913 start / stop the policies of constraint "16900" on the managed
 * systems of "16906" of their distribution (a policy not kept, or a system it is not distributed
 * to, fails the request).
 */
class PolicyRequests {
	private final Map<String, PropertySet> policies = new LinkedHashMap<>();
	private final PropertySet rules = new PropertySet(), versions = new PropertySet();
	private final Array workgroups = new Array();

	PolicyRequests(PortalServer server) {
		for (String[] f : PortalServer.records("policy.txt")) {
			if (f[0].equals("version")) {
				versions.putProperty("16990", f[1]);
				versions.putProperty("16991", f[2]);
			} else if (f[0].equals("workgroup")) {
				PropertySet g = new PropertySet();
				g.putProperty("16960", f[1]);
				g.putProperty("16961", f[2]);
				workgroups.add(g);
			} else if (f[0].equals("rule"))
				rules.putProperty(f[1], rule(f));
			else if (f[0].equals("policy")) {
				PropertySet p = new PropertySet();
				String[] keys = { "16941", "16945", "16938", "16931", "16932", "16933", "16934" };
				for (int i = 0; i < keys.length; i++)
					p.putProperty(keys[i], f[i + 1]);
				p.putProperty("ASSIGNED_NODES", list(f[8]));
				p.putProperty("16946", f[8].isEmpty() ? "N" : "Y");
				p.putProperty("16936", new Array());
				Array activities = new Array();
				for (String a : f[9].split(";"))
					if (!a.isEmpty()) {
						String[] v = a.split(",");
						PropertySet def = new PropertySet();
						String[] defKeys = { "16951", "16956", "16950", "16955" };
						for (int i = 0; i < defKeys.length; i++)
							def.putProperty(defKeys[i], v[i]);
						def.putProperty("16957", "*NO");
						activities.add(def);
					}
				p.putProperty("16947", activities);
				policies.put(f[1], p);
			}
		}
		server.handle("POLICY", this::policy);
	}

	/** rule|name|class|tab|tab order|colour|version|order in tab|icon|extensions|parameters (name=default=selection option;...)|affinity */
	private static PropertySet rule(String[] f) {
		PropertySet r = new PropertySet();
		String[] keys = { "16970", "169701", "169702", "169703", "169704", "169705", "169706", "169708" };
		for (int i = 0; i < keys.length; i++)
			if (!f[i + 2].isEmpty())
				r.putProperty(keys[i], keys[i].equals("169702") || keys[i].equals("169705") ? (Object) Short.valueOf(f[i + 2]) : f[i + 2]);
		if (f[10].isEmpty())
			return r;
		Array parms = new Array();
		for (String p : f[10].split(";")) {
			String[] v = p.split("=", -1);
			PropertySet parm = new PropertySet();
			parm.putProperty("16978", v[0]);
			parm.putProperty("16973", v[1]);
			if (!v[2].isEmpty())
				parm.putProperty("16975", v[2]);
			parm.putProperty("16977", f[11]);
			parms.add(parm);
		}
		r.putProperty("16971", parms);
		return r;
	}

	private static Array list(String commaList) {
		Array a = new Array();
		for (String s : commaList.split(","))
			if (!s.isEmpty())
				a.add(s);
		return a;
	}

	private synchronized Object policy(Map<String, Any> request) throws PortalServer.Failure {
		String type = String.valueOf(PortalServer.get(request, "-2002")), id = PortalServer.id(request);
		PropertySet kept = policies.get(id);
		if (PortalServer.operation(request) == 0)
			switch (type) {
			case "16900":
				return new Array(policies.values().toArray());
			case "16902":
				return rules;
			case "16904":
				return workgroups;
			case "16905":
				Array at = new Array();
				policies.forEach((name, p) -> {
					if (((Array) p.getProperty("ASSIGNED_NODES")).contains(PortalServer.constraint(request, "16917")))
						at.add(name);
				});
				return at;
			case "16907":
				return versions;
			case "16901":
			case "16906":
				if (kept == null)
					throw new PortalServer.Failure(-103, "No policy " + id);
				return type.equals("16901") ? kept : kept.getProperty("ASSIGNED_NODES");
			}
		else if (PortalServer.operation(request) == 1)
			switch (type) {
			case "16910":
			case "16909":
				if ((kept == null) != type.equals("16910") || !request.containsKey("$OBJECT$"))
					throw new PortalServer.Failure(-103, type.equals("16910") ? "Policy " + id + " exists" : "No policy " + id);
				PropertySet p = (PropertySet) Decoder.anyToObject(request.get("$OBJECT$"));
				p.putProperty("16936", kept == null ? new Array() : kept.getProperty("16936"));
				policies.put(id, p);
				return null;
			case "16911":
				if (policies.remove(id) == null)
					throw new PortalServer.Failure(-103, "No policy " + id);
				return null;
			case "16912":
			case "16913":
				List<?> names = Collections.list(((Sequence) PortalServer.constraint(request, "16900")).elements()),
					systems = Collections.list(((Sequence) PortalServer.constraint(request, "16906")).elements());
				for (Object name : names)
					for (Object s : systems)
						if (policies.get(name) == null || !((Array) policies.get(name).getProperty("ASSIGNED_NODES")).contains(s))
							throw new PortalServer.Failure(-103, "Policy " + name + " is not distributed to " + s);
				for (Object name : names) {
					Array running = (Array) policies.get(name).getProperty("16936");
					for (Object s : systems)
						if (type.equals("16913"))
							running.remove(s);
						else if (!running.contains(s))
							running.add(s);
				}
				return null;
			}
		throw new PortalServer.Failure(-103, "Operation " + PortalServer.operation(request) + " " + type + " not supported for POLICY");
	}
}
