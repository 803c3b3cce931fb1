package candle.fw.pres;

import candle.fw.FW_Globals;

import java.util.EventObject;

/**
 * A branch of an adapter's tree is about to open or close, has done so, or a "more" or paging node
 * was chosen. The target is the TreePath of the branch or node.
 */
public class CollapseExpandEvent extends EventObject
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private final Object target;

	/**
	 * The adapter becomes the event source, so getAdapter returns the same object as getSource.
	 */
	public CollapseExpandEvent(Object adapter, Object target)
	{
		super(adapter);
		this.target = target;
	}

	/** The adapter whose tree it is. */
	public Object getAdapter()
	{
		return getSource();
	}

	public Object getTarget()
	{
		return target;
	}
}
