// Stands in for the portal server's workspace links (part of the portal server stand-in).
package portalserver;

import candle.fw.corba.Decoder;
import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.CTProperty.PropertySequenceHelper;
import candle.fw.model.PBased;
import candle.fw.model.PropertySet;
import candle.fw.model.User;

import com.objectspace.jgl.Array;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.omg.CORBA.Any;

/**
 * LINK keeps the links of each workspace, by the object type "group~workspace id": 0 answers them,
 * each sent serialized: the properties the client gave ("-2070" source group ... "-2077") with
 * "-2079" its id, "-2080" the user who made it ("" for a product link, "-2076" Y, and for one made
 * by a user in admin mode, with the workspace permission ADMINMODE: the enterprise's), "-1032" its
 * target affinity and "-2081" the link itself (given as "-2051"); 1 keeps the request's object
 * under the id, 2 drops the id. The items of links.txt's object types get its actions (the link
 * wizard, the link anchor); its accessors and texts are added to the object types (OBJECTTYPE
 * requests): through the accessors the link wizard reads the properties of items and links.
 */
class LinkRequests {
	private final Map<String, Map<String, PropertySet>> links = new HashMap<>();
	private final Map<String, PropertySet> types = new HashMap<>();
	private final PortalServer.Handler users, workspaces;
	private String user = "";

	LinkRequests(PortalServer server) {
		for (String[] f : PortalServer.records("links.txt")) {
			PropertySet p = new PropertySet();
			p.putProperty("-1022", "kfw:" + f[f.length - 1]);
			p.putProperty("-3000", "kfwi:LINKTO_ICON");
			if (f[0].equals("type")) {
				types.computeIfAbsent(f[1], k -> new PropertySet()).addProperties(p);
				continue;
			}
			p.putProperty("-1020", f[2]);
			p.putProperty("-1021", f[3]);
			if (f[0].equals("action"))
				server.addAction(f[1], p);
			else {
				PropertySet type = types.computeIfAbsent(f[1], k -> new PropertySet());
				if (type.getProperty("ACCESSORS") == null)
					type.putProperty("ACCESSORS", new PropertySet());
				((PropertySet) type.getProperty("ACCESSORS")).putProperty(f[2], p);
			}
		}
		users = server.handler("USER");
		workspaces = server.handler("WORKSPACE");
		server.handle("USER", this::user);
		server.handle("WORKSPACE", this::workspace);
		server.handle("LINK", this::link);
	}

	/** A logon names the user who makes links from now on ("" for a user in admin mode). */
	private Object user(Map<String, Any> request) throws PortalServer.Failure {
		Object result = users.handle(request), logon = result instanceof PBased ? ((PBased) result).getProperty("-2051") : null;
		if (logon instanceof User && PortalServer.constraint(request, "-12100") != null)
			user = ((User) logon).isPermitted("KFW/WORKSPACE/*/ADMINMODE") ? "" : ((User) logon).getUserId();
		return result;
	}

	/** An object type gets the accessors of its objects, or its text. */
	private Object workspace(Map<String, Any> request) throws PortalServer.Failure {
		String type = String.valueOf(PortalServer.get(request, "-2002")), id = PortalServer.id(request);
		if (PortalServer.operation(request) != 0 || !type.equals("OBJECTTYPE") || !types.containsKey(id))
			return workspaces.handle(request);
		PropertySet def;
		try {
			def = (PropertySet) ((PBased) workspaces.handle(request)).getProperty("-2051");
		} catch (PortalServer.Failure none) {
			def = new PropertySet();
		}
		def.addProperties(types.get(id));
		return new PortalServer.Serialized(def);
	}

	private synchronized Object link(Map<String, Any> request) throws PortalServer.Failure {
		Map<String, PropertySet> kept = links.computeIfAbsent(String.valueOf(PortalServer.get(request, "-2002")),
			k -> new LinkedHashMap<>());
		String id = PortalServer.id(request);
		switch (PortalServer.operation(request)) {
		case 0:
			Array all = new Array();
			for (PropertySet link : kept.values())
				all.add(new PortalServer.Serialized(link));
			return all;
		case 1:
			if (!request.containsKey("$OBJECT$"))
				throw new PortalServer.Failure(-103, "No link to keep as " + id);
			PropertySet link = new PropertySet();
			for (Property p : PropertySequenceHelper.extract(request.get("$OBJECT$")))
				if (!p.name.equals("TYPE_MARKER"))
					link.putProperty(p.name.equals("-2051") ? "-2081" : p.name, Decoder.anyToObject(p.value));
			link.putProperty("-2079", id);
			link.putProperty("-2080", "Y".equals(link.getProperty("-2076")) ? "" : user);
			if (!"".equals(link.getProperty("-2075", "")))
				link.putProperty("-1032", link.getProperty("-2075"));
			kept.put(id, link);
			return null;
		case 2:
			kept.remove(id);
			return null;
		}
		throw new PortalServer.Failure(-103, "Operation " + PortalServer.operation(request) + " not supported for LINK");
	}
}
