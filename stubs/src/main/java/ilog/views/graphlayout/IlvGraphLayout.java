// Stand-in for the diagram and graph-layout library: base of the layouts. Attached to a grapher, it places the nodes (not fixed ones when asked to keep them) on a grid; subclasses place them otherwise. The parameters set are kept in a map.
package ilog.views.graphlayout;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;

import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class IlvGraphLayout {
	protected static final double SPACING = 100;
	protected final Map<String, Object> parameters_ = new HashMap<>();
	private final Set<IlvGraphic> fixed_ = Collections.newSetFromMap(new IdentityHashMap<>());
	private IlvGrapher grapher_;
	private IlvManagerView region_;

	public void attach(IlvGrapher grapher) {
		grapher_ = grapher;
	}

	public void detach() {
		grapher_ = null;
		fixed_.clear();
	}

	public boolean supportsPreserveFixedNodes() {
		return true;
	}

	public void setPreserveFixedNodes(boolean preserve) {
		parameters_.put("preserveFixedNodes", preserve);
	}

	public void setFixed(IlvGraphic node, boolean fixed) {
		if (fixed)
			fixed_.add(node);
		else
			fixed_.remove(node);
	}

	/** The stand-in doesn't animate. */
	public boolean supportsAnimation() {
		return false;
	}

	public void setAnimate(boolean animate) {
		parameters_.put("animate", animate);
	}

	/** The view whose visible area the nodes are placed in, from its top left corner, in as many columns as its width takes. */
	public void setLayoutRegion(IlvManagerView view) {
		region_ = view;
	}

	public IlvGraphLayoutReport performLayout() throws IlvGraphLayoutException {
		return performLayout(true, true);
	}

	public IlvGraphLayoutReport performLayout(boolean force, boolean redraw) throws IlvGraphLayoutException {
		if (grapher_ == null)
			throw new IlvGraphLayoutException("no grapher attached");
		List<IlvGraphic> nodes = grapher_.getNodes();
		if (Boolean.TRUE.equals(parameters_.get("preserveFixedNodes")))
			nodes.removeIf(fixed_::contains);
		Map<IlvGraphic, Point2D> centres = new IdentityHashMap<>();
		place(nodes, grapher_.getLinks(), centres);
		Point2D origin = new Point2D.Double(region_ != null ? SPACING * 0.75 : SPACING / 2, SPACING / 2);
		try {
			if (region_ != null)
				region_.getTransformer().inverseTransform(origin, origin);
		} catch (NoninvertibleTransformException e) {
			throw new IlvGraphLayoutException("layout region can't be mapped: " + e.getMessage());
		}
		for (IlvGraphic n : nodes) {
			IlvRect b = n.boundingBox(null);
			Point2D c = centres.get(n);
			n.translate((float) (origin.getX() + c.getX() - b.getCenterX()), (float) (origin.getY() + c.getY() - b.getCenterY()));
		}
		if (redraw)
			grapher_.reDraw();
		return new IlvGraphLayoutReport(nodes.isEmpty() ? IlvGraphLayoutReport.NOT_NEEDED : IlvGraphLayoutReport.LAYOUT_DONE);
	}

	/** Gives each node its centre, from (0,0) on. */
	protected void place(List<IlvGraphic> nodes, List<IlvLinkImage> links, Map<IlvGraphic, Point2D> centres) {
		int cols = region_ != null ? Math.max(1, (int) (region_.getWidth() / (SPACING * 1.5))) : (int) Math.ceil(Math.sqrt(nodes.size()));
		for (int i = 0; i < nodes.size(); i++)
			centres.put(nodes.get(i), new Point2D.Double(i % cols * SPACING * 1.5, i / cols * SPACING));
	}

	/** Places the nodes in rows by their depth from the root (or from the nodes no link leads to); the offsets space the rows and the nodes of a row. */
	protected void placeInLevels(List<IlvGraphic> nodes, List<IlvLinkImage> links, Map<IlvGraphic, Point2D> centres, IlvGraphic root) {
		Map<IlvGraphic, Integer> depth = new IdentityHashMap<>();
		List<IlvGraphic> queue = new ArrayList<>();
		for (IlvGraphic n : nodes)
			if (root == null ? links.stream().noneMatch(l -> l.getTo() == n) : n == root)
				queue.add(n);
		for (int i = 0; i < nodes.size() && !queue.isEmpty(); i++) {
			for (IlvGraphic n : queue)
				depth.putIfAbsent(n, i);
			List<IlvGraphic> next = new ArrayList<>();
			for (IlvLinkImage l : links)
				if (queue.contains(l.getFrom()) && !depth.containsKey(l.getTo()))
					next.add(l.getTo());
			queue = next;
		}
		double level = ((Number) parameters_.getOrDefault("parentChildOffset", 20)).doubleValue() + SPACING / 2;
		double sibling = ((Number) parameters_.getOrDefault("siblingOffset", 20)).doubleValue() + SPACING;
		Map<Integer, Integer> used = new java.util.HashMap<>();
		for (IlvGraphic n : nodes) {
			int d = depth.getOrDefault(n, 0);
			centres.put(n, new Point2D.Double(used.merge(d, 1, Integer::sum) * sibling - sibling, d * level));
		}
	}
}
