package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;

/**
 * An attribute group an activity needs, with the activity that is to provide it (null: any
 * activity before it) and, once known, the group's table.
 */
class RequiredGroup
{
	private static final String copyright = FW_Globals.IBMCopyright;

	private final String _activity, _group;
	/**
	 * The table is the only mutable field and takes no part in equals or hashCode, so it can be
	 * set after the group is in a collection.
	 */
	private String _table;

	public RequiredGroup(String activity, String group)
	{
		_activity = activity;
		_group = group;
	}

	public String activity()
	{
		return _activity;
	}

	public String group()
	{
		return _group;
	}

	public String table()
	{
		return _table;
	}

	public void table(String table)
	{
		_table = table;
	}

	/** The same group from the same activity, group names compared without case. */
	public boolean equals(Object o)
	{
		if (!(o instanceof RequiredGroup))
			return false;
		RequiredGroup g = (RequiredGroup)o;
		return (_activity == null ? g._activity == null : _activity.equalsIgnoreCase(g._activity))
			&& (_group == null ? g._group == null : _group.equalsIgnoreCase(g._group));
	}

	public int hashCode()
	{
		// Only the group is hashed, so the same group from different activities shares a hash but
		// stays unequal.
		return _group == null ? 0 : _group.toLowerCase().hashCode();
	}

	public String toString()
	{
		return _activity == null ? _group : _activity + ":" + _group;
	}
}
