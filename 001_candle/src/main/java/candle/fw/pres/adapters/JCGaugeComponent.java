package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import com.klg.jclass.gauge.JCCircularScale;
import com.klg.jclass.gauge.JCGauge;
import com.klg.jclass.gauge.JCLinearScale;
import com.klg.jclass.gauge.JCScale;

import javax.swing.JComponent;

/** A gauge component drawn by a gauge of the gauge library (the subclass makes baseGauge). */
public abstract class JCGaugeComponent implements GaugeComponent
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	public JCGauge baseGauge;

	/** The label above the gauge: the attribute's name. */
	public JComponent getHeader()
	{
		return baseGauge.getHeader();
	}

	public double getMinimum()
	{
		return baseGauge.getScale().getMin();
	}

	public double getMaximum()
	{
		return baseGauge.getScale().getMax();
	}

	public JCCircularScale getCircularScale()
	{
		JCScale s = baseGauge.getScale();
		return s instanceof JCCircularScale ? (JCCircularScale) s : null;
	}

	public JCLinearScale getLinearScale()
	{
		JCScale s = baseGauge.getScale();
		return s instanceof JCLinearScale ? (JCLinearScale) s : null;
	}
}
