// Stands in for the portal server's managed system services (part of the portal server stand-in):
// the actions of the managed system group editor's tree. Seed: portalserver/managedsystems.txt.
package portalserver;

import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;

/**
 * Gives each object type of the seed's "action" records the action: "-1020" name, "-1021" the
 * handler class of candle.fw.pres.dialogs, "-1022" text and "-3000" image (bundle keys), "-1027"
 * the arguments (the name).
 */
class ManagedSystemRequests {
	ManagedSystemRequests(PortalServer server) {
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
