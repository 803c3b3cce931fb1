// Stand-in for the diagram and graph-layout library: where object interactors get their events (a manager view).
package ilog.views;

public interface IlvObjectInteractorContext {
}
