package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import java.io.Serializable;

/** The tick values of one attribute's gauge: start, stop, increment and precision of its labels. */
public class GaugeTickMarkValues implements Serializable
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private final String name;
	private final boolean fromModel;
	private final double startValue, stopValue, incrementValue;
	private final int precisionValue;

	/** fromModel: the values were computed from the rows, not set by the user. */
	public GaugeTickMarkValues(String name, boolean fromModel, double start, double stop, double increment, int precision)
	{
		this.name = name;
		this.fromModel = fromModel;
		startValue = start;
		stopValue = stop;
		incrementValue = increment;
		precisionValue = precision;
	}

	public String getName(){return name;}
	public double getStartValue(){return startValue;}
	public double getStopValue(){return stopValue;}
	public double getIncrementValue(){return incrementValue;}
	public int getPrecisionValue(){return precisionValue;}
}
