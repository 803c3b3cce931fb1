package candle.kjr.panel;

import candle.kjr.JR_Globals;

import com.objectspace.jgl.Array;

import java.io.Serializable;

/**
 * The initial, current and default value of one data pool key, kept in slots 0, 1 and 2 of the
 * array given.
 */
public class PanelDataElement implements Serializable
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	/**
	 * Read and written by index 0, 1 and 2, so it needs at least three slots. The array given is
	 * kept, not copied.
	 */
	private Array values;

	public PanelDataElement(Array values)
	{
		this.values = values;
	}

	public Object getInitialValue()
	{
		return values.at(0);
	}

	public void setInitialValue(Object val)
	{
		values.put(0, val);
	}

	public Object getCurrentValue()
	{
		return values.at(1);
	}

	public void setCurrentValue(Object val)
	{
		values.put(1, val);
	}

	public Object getDefaultValue()
	{
		return values.at(2);
	}

	public void setDefaultValue(Object val)
	{
		values.put(2, val);
	}

	public String toString()
	{
		// The array's own text form, listing the three values in slot order.
		return values.toString();
	}
}
