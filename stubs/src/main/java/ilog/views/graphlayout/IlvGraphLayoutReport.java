// Stand-in for the diagram and graph-layout library: what a layout run did.
package ilog.views.graphlayout;

public class IlvGraphLayoutReport {
	public static final int LAYOUT_DONE = 5, NOT_NEEDED = 4;
	private final int code_;

	public IlvGraphLayoutReport(int code) {
		code_ = code;
	}

	public int getCode() {
		return code_;
	}
}
