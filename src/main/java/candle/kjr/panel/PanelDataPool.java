package candle.kjr.panel;

/**
 * Source of a panel's data: per key, the initial value shown when the panel is filled, the
 * current value read back from it and a default value.
 */
public interface PanelDataPool
{
	/**
	 * The value the panel is filled with.
	 */
	public Object getInitialValue(String key);

	public void setInitialValue(String key, Object val);

	/**
	 * The value last read back from the panel.
	 */
	public Object getCurrentValue(String key);

	public void setCurrentValue(String key, Object val);

	public Object getDefaultValue(String key);

	public void setDefaultValue(String key, Object val);

	/** Sets every current value to its initial value. */
	public void setCurrentValuesFromInitial();

	/** Whether the current value of the key differs from its initial value. */
	public boolean isModified(String key);

	/** Whether any key's current value differs from its initial value. */
	public boolean isDirty();
}
