// Stand-in for the diagram and graph-layout library: a layout could not be done.
package ilog.views.graphlayout;

public class IlvGraphLayoutException extends Exception {
	public IlvGraphLayoutException(String message) {
		super(message);
	}
}
