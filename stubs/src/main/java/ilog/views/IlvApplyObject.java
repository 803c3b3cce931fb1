// Stand-in for the diagram and graph-layout library: a function applied to the objects of a manager.
package ilog.views;

public interface IlvApplyObject {
	void apply(IlvGraphic object, Object arg);
}
