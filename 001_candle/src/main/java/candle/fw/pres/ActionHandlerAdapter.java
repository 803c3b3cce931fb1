package candle.fw.pres;

import candle.fw.FW_Globals;

import java.util.Hashtable;

/**
 * Base of the handlers of object actions (the classes that ObjectTypeMgr makes from an action's
 * "-1021" and asks whether the action is enabled and to execute it). A handler answers for one
 * target; for several targets, the action is enabled when it is for each, and runs on each.
 */
public abstract class ActionHandlerAdapter {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	public boolean isEnabled(Hashtable context, Object target, Object[] data) {
		return true;
	}

	public boolean isEnabled(Hashtable context, Object[] targets, Object[] data, int count) {
		for (int i = 0; i < count; i++)
			if (!isEnabled(context, targets[i], data))
				return false;
		return count > 0;
	}

	public void execute(Hashtable context, Object target, Object[] data) {
	}

	public void execute(Hashtable context, Object[] targets, Object[] data, int count) {
		for (int i = 0; i < count; i++)
			execute(context, targets[i], data);
	}
}
