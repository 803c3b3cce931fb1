// Stand-in for the diagram and graph-layout library: a link of an SDM model, from one node to another.
package ilog.views.sdm.model;

public class IlvDefaultSDMLink extends IlvDefaultSDMNode {
	private IlvDefaultSDMNode from_, to_;

	public IlvDefaultSDMLink(String tag) {
		super(tag);
	}

	public IlvDefaultSDMNode getFrom() {
		return from_;
	}

	public void setFrom(IlvDefaultSDMNode from) {
		from_ = from;
	}

	public IlvDefaultSDMNode getTo() {
		return to_;
	}

	public void setTo(IlvDefaultSDMNode to) {
		to_ = to;
	}
}
