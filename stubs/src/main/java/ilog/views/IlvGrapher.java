// Stand-in for the diagram and graph-layout library: a manager of nodes and the links between them.
package ilog.views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class IlvGrapher extends IlvManager {
	private final Set<IlvGraphic> nodes_ = Collections.newSetFromMap(new IdentityHashMap<>());

	public IlvGrapher() {
		this(1);
	}

	public IlvGrapher(int layers) {
		super(layers);
	}

	public void addNode(IlvGraphic node, int layer, boolean redraw) {
		nodes_.add(node);
		addObject(node, layer, redraw);
	}

	public void addLink(IlvLinkImage link, int layer, boolean redraw) {
		addObject(link, layer, redraw);
	}

	/** The objects added as nodes that are still there. */
	public List<IlvGraphic> getNodes() {
		List<IlvGraphic> l = getObjects();
		l.removeIf(g -> !nodes_.contains(g));
		nodes_.retainAll(l);
		return l;
	}

	public List<IlvLinkImage> getLinks() {
		List<IlvLinkImage> l = new ArrayList<>();
		for (IlvGraphic g : getObjects())
			if (g instanceof IlvLinkImage)
				l.add((IlvLinkImage) g);
		return l;
	}
}
