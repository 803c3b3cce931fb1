package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;

/**
 * A policy name in the policy details table; it sorts and compares by its text without case.
 */
class PolicyNameString implements Comparable
{
	private static final String copyright = FW_Globals.IBMCopyright;

	private final String _name;

	public PolicyNameString(String name)
	{
		_name = name;
	}

	/**
	 * Compares with the text of any object, so a plain String sorts alongside; a null argument
	 * throws NullPointerException.
	 */
	public int compareTo(Object o)
	{
		return _name.compareToIgnoreCase(o.toString());
	}

	public boolean equals(Object o)
	{
		return o != null && _name.equalsIgnoreCase(o.toString());
	}

	public int hashCode()
	{
		// Lower-cased so names that are equal without case hash alike.
		return _name.toLowerCase().hashCode();
	}

	public String toString()
	{
		return _name;
	}
}
