package candle.fw.pres.adapters;

import com.klg.jclass.gauge.JCCircularScale;
import com.klg.jclass.gauge.JCLinearScale;

/** One gauge of a gauge view: the scale its ranges are drawn on, and its look for a value that is no number. */
public interface GaugeComponent
{
	/** The circular scale of the gauge, or null. */
	JCCircularScale getCircularScale();

	/** The straight scale of the gauge, or null. */
	JCLinearScale getLinearScale();

	/** Marks the gauge as showing no valid value (true) or a valid one. */
	void setInvalidGaugeBackground(boolean invalid);
}
