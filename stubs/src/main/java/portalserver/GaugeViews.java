// Part of the portal server stand-in: the workspaces with gauge views and the gauges' adapter types, seeded from gauges.txt.
package portalserver;

import candle.fw.corba.Encoder;
import candle.fw.model.PropertySet;

import java.util.HashSet;
import java.util.Set;

/**
 * Adds the workspace and adapter type records of gauges.txt (formats as seed.txt's). A REPORT
 * request naming no query but an attribute group as its object type (a gauge workspace's) is
 * answered with that group's rows.
 */
class GaugeViews {
	GaugeViews(PortalServer server) {
		Set<String> groups = new HashSet<>();
		for (String[] f : PortalServer.records("gauges.txt")) {
			server.addWorkspaceRecord(f);
			if (f[0].equals("workspace"))
				groups.add(f[7]);
		}
		PortalServer.Handler report = server.handler("REPORT");
		server.handle("REPORT", r -> {
			Object type = PortalServer.get(r, "-2002");
			if (PortalServer.id(r).isEmpty() && groups.contains(type) && PortalServer.constraint(r, "-16000") == null) {
				PropertySet c = (PropertySet) PortalServer.get(r, "-2006");
				c = c != null ? c : new PropertySet();
				c.putProperty("-16000", type);
				r.put("-2006", Encoder.objectToAny(c));
			}
			return report.handle(r);
		});
	}
}
