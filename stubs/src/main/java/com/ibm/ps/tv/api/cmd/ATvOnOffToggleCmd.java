// Stand-in for the topology viewer library: a command that turns an on/off attribute over.
package com.ibm.ps.tv.api.cmd;

public abstract class ATvOnOffToggleCmd extends ATvCmd {
	/** The key code, attribute name and initial value are the toggle button's business; the stand-in keeps none. */
	protected ATvOnOffToggleCmd(String mode, int keyCode, String attributeName, boolean initial) {
		super(mode);
	}

	public abstract boolean getAttributeValue(TvCmdData data);

	public abstract void setAttributeValue(boolean value, TvCmdData data);

	protected void anyImpl(TvCmdData data) {
		setAttributeValue(!getAttributeValue(data), data);
	}
}
