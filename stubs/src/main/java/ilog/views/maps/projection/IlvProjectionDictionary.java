// Stand-in for the diagram and graph-layout library: the projections known by name; the stand-in knows the equidistant cylindrical one.
package ilog.views.maps.projection;

import java.util.Collections;
import java.util.Enumeration;

public class IlvProjectionDictionary {
	public static final String EQUIDISTANT_CYLINDRICAL = "Equidistant Cylindrical";

	public Enumeration getProjectionNames() {
		return Collections.enumeration(Collections.singletonList(EQUIDISTANT_CYLINDRICAL));
	}

	/** A new projection of that name, or null. */
	public IlvProjection getProjection(String name) {
		return EQUIDISTANT_CYLINDRICAL.equals(name) ? new IlvEquidistantCylindricalProjection() : null;
	}
}
