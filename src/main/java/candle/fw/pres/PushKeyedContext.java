package candle.fw.pres;

import candle.fw.FW_Globals;

/**
 * A context whose keyed rows the server pushes (event views, PushKeyedTableAdapter). It has
 * only what the situation event actions and the pushed table use.
 */
public class PushKeyedContext extends KeyedContext
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	public PushKeyedContext()
	{
	}

	public PushKeyedContext(ContextGroup group)
	{
		// Only the group is set here; an adapter can be added later with bindAdapter.
		setContextGroup(group);
	}

	public PushKeyedContext(ContextGroup group, Adapter adapter)
	{
		super(group, adapter);
	}

	/** The adapter shows this context's rows (as addAdapter). */
	public void bindAdapter(Adapter adapter)
	{
		addAdapter(adapter);
	}

	/** The navigator's view context, whose items hold the events; null when it is no graph. */
	public SGraphContext getNavigatorContext()
	{
		Context view = getNavigator() == null ? null : getNavigator().getCurrentContext();
		// instanceof is false for null, so a missing navigator, a missing view or a non-graph view
		// all return null.
		return view instanceof SGraphContext ? (SGraphContext)view : null;
	}
}
