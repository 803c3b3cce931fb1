// Stand-in for the diagram and graph-layout library: a grid layout; the stand-in places the nodes on a grid.
package ilog.views.graphlayout.grid;

import ilog.views.graphlayout.IlvGraphLayout;

public class IlvGridLayout extends IlvGraphLayout {
}
