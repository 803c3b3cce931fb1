package candle.fw.pres;

import candle.fw.FW_Globals;

import java.util.Hashtable;

/**
 * Base of the handlers of object actions (the "-1021" class of an action definition, which
 * ObjectTypeMgr makes and calls): by default an action is enabled for a single target its
 * handler enables, and run on several targets it runs on each.
 */
public abstract class ActionHandlerAdapter
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	public boolean isEnabled(Hashtable context, Object[] targets, Object[] args, int count)
	{
		return targets.length == 1 && isEnabled(context, targets[0], args);
	}

	public boolean isEnabled(Hashtable context, Object target, Object[] args)
	{
		return false;
	}

	public void execute(Hashtable context, Object[] targets, Object[] args, int count)
	{
		for (int i = 0; i < targets.length; i++)
			execute(context, targets[i], args);
	}

	public void execute(Hashtable context, Object target, Object[] args)
	{
	}
}
