// Stands in for the portal server's managed system services (part of the portal server stand-in):
// the actions of the managed system group editor's tree and of a managed system's situations, and
// the situations' status on the managed systems. Seed: portalserver/managedsystems.txt.
package portalserver;

import candle.fw.model.Attribute;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives each object type of the seed's "action" records the action: "-1020" name, "-1021" the
 * handler class of candle.fw.pres.dialogs, "-1022" text and "-3000" image (bundle keys), "-1027"
 * the arguments (the name). REPORT GetSitStatusAtNode: each stored situation's status (DELTASTAT
 * "S" started, "P" stopped there) on each managed system of seed.txt and agent of agents.txt.
 */
class ManagedSystemRequests {
	ManagedSystemRequests(PortalServer server) {
		PortalServer.Handler report = server.handler("REPORT");
		List<String> nodes = new ArrayList<>();
		for (String[] f : PortalServer.records("seed.txt"))
			if (f[0].equals("system"))
				nodes.add(f[1]);
		for (String[] f : PortalServer.records("agents.txt"))
			if (f[0].equals("agent"))
				nodes.add(f[1]);
		server.handle("REPORT", r -> {
			if (!PortalServer.id(r).equals("GetSitStatusAtNode"))
				return report == null ? null : report.handle(r);
			Array columns = new Array();
			for (String name : new String[] { "DELTASTAT", "SITNAME", "ORIGINNODE" }) {
				PropertySet c = new PropertySet();
				c.putProperty("-1020", "TSITSTSC." + name);
				columns.add(new Attribute(c));
			}
			PBasedTable table = new PBasedTable("GetSitStatusAtNode", "TSITSTSC", columns);
			synchronized (server) {
				for (String sit : server.store.getOrDefault("SITUATION", new java.util.HashMap<>()).keySet())
					for (String node : nodes)
						table.addRow(new Array(new Object[] { server.stopped.contains(sit + "|" + node) ? "P" : "S", sit, node }));
			}
			return table;
		});
		for (String[] f : PortalServer.records("managedsystems.txt"))
			if (f[0].equals("action")) {
				PropertySet a = new PropertySet();
				Array args = new Array();
				args.add(f[2]);
				Object[] values = { f[2], "candle.fw.pres.dialogs." + f[3], "kfw:" + f[4], "kfwi:" + f[5], args };
				String[] keys = { "-1020", "-1021", "-1022", "-3000", "-1027" };
				for (int i = 0; i < keys.length; i++)
					a.putProperty(keys[i], values[i]);
				server.addAction(f[1], a);
			}
	}
}
