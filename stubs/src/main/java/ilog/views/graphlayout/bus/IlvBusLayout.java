// Stand-in for the diagram and graph-layout library: a bus layout; the stand-in places the nodes on a grid.
package ilog.views.graphlayout.bus;

import ilog.views.graphlayout.IlvGraphLayout;

public class IlvBusLayout extends IlvGraphLayout {
}
