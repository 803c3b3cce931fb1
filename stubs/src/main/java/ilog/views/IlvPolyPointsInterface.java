// Stand-in for the diagram and graph-layout library: a graphic made of points.
package ilog.views;

public interface IlvPolyPointsInterface {
	int getPointsCardinal();

	/** The point, transformed when a transformer is given. */
	IlvPoint getPointAt(int index, IlvTransformer t);

	/** Moves a point to a place given in view coordinates of the transformer (manager coordinates for null). */
	void movePoint(int index, float x, float y, IlvTransformer t);
}
