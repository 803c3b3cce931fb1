// Stand-in for the diagram and graph-layout library: a spring embedder layout; the stand-in places the nodes on a grid.
package ilog.views.graphlayout.springembedder;

import ilog.views.graphlayout.IlvGraphLayout;

public class IlvSpringEmbedderLayout extends IlvGraphLayout {
}
