package candle.fw.pres;

import candle.fw.FW_Globals;

import java.util.Hashtable;

/**
 * Base of the handlers that the server's action definitions name ("-1021"): ObjectTypeMgr makes
 * one and asks it whether the action is enabled for the targets and to execute it. A single
 * target is asked about as a selection of one; run on several, the action runs on each.
 */
public abstract class ActionHandlerAdapter
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	public boolean isEnabled(Hashtable context, Object target, Object[] args)
	{
		// A single target is passed on as an array of one with count 1, so subclasses need only
		// override the array form.
		return isEnabled(context, new Object[] { target }, args, 1);
	}

	public boolean isEnabled(Hashtable context, Object[] targets, Object[] args, int count)
	{
		// By default no action is enabled.
		return false;
	}

	public void execute(Hashtable context, Object[] targets, Object[] args, int count)
	{
		// The loop covers the whole targets array, whatever count says.
		for (int i = 0; i < targets.length; i++)
			execute(context, targets[i], args);
	}

	public void execute(Hashtable context, Object target, Object[] args)
	{
	}
}
