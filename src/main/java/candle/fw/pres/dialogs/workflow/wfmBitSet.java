package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;

import java.util.BitSet;

/**
 * The changes not yet saved of a policy of the policy details table: a bit per changed column (and
 * WORKFLOW for its workflow), and whether the policy is new (not yet on the server).
 */
class wfmBitSet extends BitSet
{
	private static final String copyright = FW_Globals.IBMCopyright;

	/** The bit of a changed workflow. */
	public static final int WORKFLOW = 63;

	private boolean _newPolicy;

	public wfmBitSet(boolean newPolicy)
	{
		_newPolicy = newPolicy;
	}

	public boolean isNewPolicy()
	{
		return _newPolicy;
	}

	public void setNewPolicy(boolean newPolicy)
	{
		_newPolicy = newPolicy;
	}

	/** The identity of the row: two rows never share a bit set. */
	public boolean equals(Object o)
	{
		return o == this;
	}

	public int hashCode()
	{
		// Must agree with the identity equals: a hash from the bits would change as columns are
		// marked and lose the row in hashed collections.
		return System.identityHashCode(this);
	}

	public String toString()
	{
		// "*" once any column or WORKFLOW bit is set; a new policy with no bit set still shows
		// blank.
		return length() > 0 ? "*" : "";
	}
}
