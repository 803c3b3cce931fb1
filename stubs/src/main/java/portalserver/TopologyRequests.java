// Part of the portal-server stand-in: what the topology views ask. The infrastructure queries (REPORT
// of the ITV* queries) answer the monitoring infrastructure of topology.txt and the managed systems
// of seed.txt (other REPORT requests go on); the object types of the views' objects and backgrounds
// get their actions.
package portalserver;

import candle.fw.model.Attribute;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TopologyRequests {
	private static final String[] COLUMNS = { "NODE", "THRUNODE", "PRODUCT", "VERSION", "O4ONLINE", "GBLTMSTMP",
		"HOSTADDR", "HOSTINFO", "HOSTNAME", "NODETYPE", "AFFINITY" };

	private final List<String[]> nodes = new ArrayList<>();

	/**
	 * topology.txt: infrastructure nodes (node|name|product|thru node|host|address|host info|version),
	 * where the managed systems report (thru|system|thru node|host|address|host info|version), the
	 * hub (hub|name), object types and their actions (action|object type|name|handler class|text
	 * id|image id|arguments, comma list) and workspace records (as seed.txt's).
	 */
	TopologyRequests(PortalServer server) {
		Map<String, String[]> systems = new LinkedHashMap<>();
		for (String[] f : PortalServer.records("seed.txt"))
			if (f[0].equals("system"))
				systems.put(f[1], f);
		String hub = null;
		for (String[] f : PortalServer.records("topology.txt")) {
			if (f[0].equals("hub"))
				hub = f[1];
			else if (f[0].equals("node"))
				nodes.add(new String[] { f[1], f[3], f[2], f[7], "Y", "", f[5], f[6], f[4], "M", "" });
			else if (f[0].equals("thru") && systems.containsKey(f[1])) {
				String[] s = systems.get(f[1]);
				nodes.add(new String[] { f[1], f[2], s[2], f[6], s[4], "", f[4], f[5], f[3], "V", s[3] });
			} else if (f[0].equals("action"))
				server.addAction(f[1], action(f));
			else if (f[0].equals("workspace") || f[0].equals("adaptertype"))
				server.addWorkspaceRecord(f);
		}
		final String hubNode = hub;
		final PortalServer.Handler report = server.handler("REPORT");
		server.handle("REPORT", r -> {
			String query = PortalServer.id(r);
			if (query.equals("ITVIdentifyHub"))
				return table(query, n -> n[0].equals(hubNode));
			if (query.equals("ITVFullTopology") || query.equals("ITVBackboneTopology"))
				return table(query, n -> true);
			if (query.equals("ITVTEMSTopology")) {
				Object tems = PortalServer.constraint(r, "TEMS");
				return table(query, n -> n[0].equals(tems) || n[1].equals(tems));
			}
			return report.handle(r);
		});
	}

	private static PropertySet action(String[] f) {
		PropertySet a = new PropertySet();
		Array args = new Array();
		for (String arg : f[6].split(","))
			if (arg.length() > 0)
				args.add(arg);
		String[] keys = { "-1020", "-1021", "-1022", "-3000" };
		for (int i = 0; i < keys.length; i++)
			a.putProperty(keys[i], f[i + 2]);
		a.putProperty("-1027", args);
		return a;
	}

	/** The nodes the test keeps, as rows of the columns; each reported now (GBLTMSTMP). */
	private PBasedTable table(String query, java.util.function.Predicate<String[]> keep) {
		Array columns = new Array();
		for (String c : COLUMNS) {
			PropertySet d = new PropertySet();
			d.putProperty("-1020", c);
			d.putProperty("-1021", Attribute.class.getName());
			d.putProperty("-1022", c);
			d.putProperty("-16003", c);
			d.putProperty("-16005", Integer.valueOf(c.equals("GBLTMSTMP") ? 8 : 4));
			columns.add(new Attribute(d));
		}
		PBasedTable table = new PBasedTable(query, query, columns);
		String now = candle.fw.FW_Utility.ctTimeStampFromDate(new java.util.Date(), true);
		for (String[] n : nodes)
			if (keep.test(n)) {
				Array row = new Array();
				for (int i = 0; i < COLUMNS.length; i++)
					row.add(i == 5 ? now : n[i]);
				table.addRow(row);
			}
		return table;
	}
}
