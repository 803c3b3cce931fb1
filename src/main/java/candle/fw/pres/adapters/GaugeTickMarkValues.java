package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import java.io.Serializable;

/** The values of a tick mark on the gauge of one attribute: from start to stop at an increment, labelled at a precision. */
public class GaugeTickMarkValues implements Serializable
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private final String name;
	private final boolean enabled;
	private final double start, stop, increment;
	private final int precision;

	/** name: the attribute (the gauge's header) the values are of. */
	public GaugeTickMarkValues(String name, boolean enabled, double start, double stop, double increment, int precision)
	{
		this.name = name;
		this.enabled = enabled;
		this.start = start;
		this.stop = stop;
		this.increment = increment;
		this.precision = precision;
	}

	public String getName()
	{
		return name;
	}

	public double getStartValue()
	{
		return start;
	}

	public double getStopValue()
	{
		return stop;
	}

	public double getIncrementValue()
	{
		return increment;
	}

	public int getPrecisionValue()
	{
		return precision;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof GaugeTickMarkValues))
			return false;
		GaugeTickMarkValues v = (GaugeTickMarkValues) o;
		// String.valueOf maps a null name to "null", so two null names compare equal.
		return String.valueOf(name).equals(String.valueOf(v.name)) && enabled == v.enabled && start == v.start && stop == v.stop
			&& increment == v.increment && precision == v.precision;
	}

	public int hashCode()
	{
		// Only fields that equals also compares feed the hash, so equal objects hash alike. For
		// example, start 1.5 and stop 10 add (int)(46.5 + 10) = 56.
		return String.valueOf(name).hashCode() + (int) (start * 31 + stop);
	}
}
