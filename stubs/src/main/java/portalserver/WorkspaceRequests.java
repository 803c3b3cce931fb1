// Part of the portal server stand-in: the workspace gallery's items.
package portalserver;

import candle.fw.corba.Decoder;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.HashMap;
import java.util.Map;

import org.omg.CORBA.Any;

/**
 * WSGALLERYITEM (object type: the workspace group, object id: the workspace): 1 keeps the thumb
 * nail the client sends for the workspace, 0 answers the kept thumb nails of the workspaces the
 * constraint "-1053" lists (in its order; those with none are left out).
 */
class WorkspaceRequests {
	private final Map<String, Any> items = new HashMap<>();

	WorkspaceRequests(PortalServer server) {
		server.handle("WSGALLERYITEM", this::galleryItem);
	}

	private synchronized Object galleryItem(Map<String, Any> request) throws PortalServer.Failure {
		String group = String.valueOf(PortalServer.get(request, "-2002"));
		switch (PortalServer.operation(request)) {
		case 0:
			Array found = new Array();
			Object ids = PortalServer.constraint(request, "-1053");
			for (int i = 0; ids instanceof Sequence && i < ((Sequence) ids).size(); i++) {
				Any item = items.get(group + "|" + ((Sequence) ids).at(i));
				if (item != null)
					found.add(Decoder.anyToObject(item));
			}
			return new PortalServer.Serialized(found);
		case 1:
			if (!request.containsKey("$OBJECT$"))
				throw new PortalServer.Failure(-103, "No gallery item for " + PortalServer.id(request));
			items.put(group + "|" + PortalServer.id(request), request.get("$OBJECT$"));
			return null;
		}
		throw new PortalServer.Failure(-103, "Operation " + PortalServer.operation(request) + " not supported for WSGALLERYITEM");
	}
}
