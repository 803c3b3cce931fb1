// Part of the portal server stand-in: the terminal scripts, and the terminal emulator's workspace and
// adapter type (seeded from terminal.txt).
package portalserver;

import candle.fw.model.PBased;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;

import java.util.LinkedHashMap;
import java.util.Map;

import org.omg.CORBA.Any;

/**
 * TERMINAL_SCRIPT requests of a user (constraint "-12000"): 0 answers the scripts for all and the
 * user's local ones ("LOCAL"), 1 keeps the request's script ("-1020" name, "TEXT", "-5203" terminal
 * type, "LOCAL", "NOEDIT" product provided, as the seeded ones, "TIMEOUT" milliseconds), 2 deletes
 * it.
 */
class TerminalRequests {
	private final Map<String, PBased> scripts = new LinkedHashMap<>();

	TerminalRequests(PortalServer server) {
		for (String[] f : PortalServer.records("terminal.txt")) {
			if (!f[0].equals("script")) {
				server.addWorkspaceRecord(f);
				continue;
			}
			PropertySet s = new PropertySet();
			Object[] values = { f[1], f[4].replace("\\n", "\n"), f[2], Boolean.FALSE, Boolean.TRUE, Integer.valueOf(f[3]) * 1000 };
			String[] keys = { "-1020", "TEXT", "-5203", "LOCAL", "NOEDIT", "TIMEOUT" };
			for (int i = 0; i < keys.length; i++)
				s.putProperty(keys[i], values[i]);
			scripts.put(f[1], s);
		}
		server.handle("TERMINAL_SCRIPT", this::script);
	}

	private synchronized Object script(Map<String, Any> r) throws PortalServer.Failure {
		String user = String.valueOf(PortalServer.constraint(r, "-12000"));
		int op = PortalServer.operation(r);
		if (op == 0) {
			Array all = new Array();
			for (Map.Entry<String, PBased> s : scripts.entrySet())
				if (!s.getKey().startsWith(" ") || s.getKey().startsWith(" " + user + "|"))
					all.add(s.getValue());
			return all;
		}
		Object given = PortalServer.get(r, "$OBJECT$");
		if (op > 2 || !(given instanceof PBased))
			throw new PortalServer.Failure(-103, "No terminal script to keep or delete");
		PBased script = (PBased) given;
		String key = (Boolean.TRUE.equals(script.getProperty("LOCAL")) ? " " + user + "|" : "") + script.getProperty("-1020");
		if (op == 1)
			scripts.put(key, script);
		else
			scripts.remove(key);
		return null;
	}
}
