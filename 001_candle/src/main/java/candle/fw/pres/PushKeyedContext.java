package candle.fw.pres;

import candle.fw.FW_Globals;

/**
 * A context whose rows the server pushes (event views). Smallest form, for the situation event
 * actions; the pushed views are written with their own feature.
 */
public class PushKeyedContext extends Context
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/** The navigator's view context, whose items hold the events; null when it is no graph. */
	public SGraphContext getNavigatorContext()
	{
		Context view = getNavigator() == null ? null : getNavigator().getCurrentContext();
		return view instanceof SGraphContext ? (SGraphContext)view : null;
	}
}
