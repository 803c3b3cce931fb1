// Stand-in for the diagram and graph-layout library: a point that a projection can't map.
package ilog.views.maps.projection;

public class IlvProjectionException extends Exception {
	public IlvProjectionException(String message) {
		super(message);
	}
}
