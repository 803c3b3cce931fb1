package candle.kjr.swing;

import candle.kjr.JR_Globals;

import javax.swing.JTextField;

/**
 * A text field for a whole number between a minimum and a maximum, starting at a value.
 */
public class NumericTextField extends JTextField
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	private int min;
	private int max;

	public NumericTextField(int value, int min, int max)
	{
		// The starting value is not checked against min and max.
		super(Integer.toString(value));
		this.min = min;
		this.max = max;
	}

	/** The number typed, or null when the text is not a whole number. */
	public Integer getIntegerValue()
	{
		try
		{
			// Surrounding spaces are ignored; a number beyond int range gives null as well.
			return Integer.valueOf(getText().trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/** True when the text is a whole number within the bounds. */
	public boolean isValidInteger()
	{
		Integer i = getIntegerValue();
		// Both bounds are inclusive.
		return i != null && i.intValue() >= min && i.intValue() <= max;
	}
}
