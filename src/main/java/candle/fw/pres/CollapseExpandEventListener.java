package candle.fw.pres;

import java.util.EventListener;

import javax.swing.tree.ExpandVetoException;

/** Told of the branches of an adapter's tree opening and closing; the will- calls may veto. */
public interface CollapseExpandEventListener extends EventListener
{
	/**
	 * Throwing ExpandVetoException refuses the opening of the branch the event's target names.
	 */
	public void willExpand(CollapseExpandEvent event) throws ExpandVetoException;

	public void willCollapse(CollapseExpandEvent event) throws ExpandVetoException;

	/**
	 * Called after the branch has opened; unlike the will- calls it cannot veto.
	 */
	public void hasExpanded(CollapseExpandEvent event);

	public void hasCollapsed(CollapseExpandEvent event);

	/** A "more" node was chosen: the rest of its parent's children are wanted. */
	public void moreSelected(CollapseExpandEvent event);

	/** A paging node was chosen: the page it names is wanted. */
	public void pageSelected(CollapseExpandEvent event);
}
