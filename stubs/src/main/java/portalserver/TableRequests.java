// Part of the portal-server stand-in: the table views' adapter type and workspaces, and the
// functors (FUNCTOR requests) that the client's filter and threshold expressions call.
package portalserver;

import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;

import java.util.Map;

import org.omg.CORBA.Any;

/**
 * Reads portalserver/tables.txt: workspace and adapter type records (as seed.txt's) and functor
 * definitions. FUNCTOR 0 answers the definition of the functor the object id names, or with no id
 * all of them; an unknown id fails (-103).
 */
class TableRequests {
	private final PBasedArray functors = new PBasedArray();

	TableRequests(PortalServer server) {
		for (String[] f : PortalServer.records("tables.txt")) {
			if (!f[0].equals("functor")) {
				server.addWorkspaceRecord(f);
				continue;
			}
			PBasedModel def = new PBasedModel();
			String[] keys = { "-1020", "-1021", "-17504", "-17502" };
			for (int i = 0; i < keys.length; i++)
				if (f[i + 1].length() > 0)
					def.putProperty(keys[i], f[i + 1]);
			def.putProperty("-17501", f[5].split(","));
			functors.add(def);
		}
		server.handle("FUNCTOR", this::functor);
	}

	private Object functor(Map<String, Any> request) throws PortalServer.Failure {
		String id = PortalServer.id(request);
		if (id.length() == 0)
			return new PortalServer.Serialized(functors);
		for (int i = 0; i < functors.size(); i++)
			if (id.equals(((PBasedModel) functors.at(i)).getProperty("-1020")))
				return functors.at(i);
		throw new PortalServer.Failure(-103, "No functor " + id);
	}
}
