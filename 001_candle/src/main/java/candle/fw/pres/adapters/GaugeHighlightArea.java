package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import com.klg.jclass.gauge.JCGauge;

import javax.swing.JComponent;

/** The gauge area of a view's gauge: it holds the gauge's parts (scale, needle, centre, ranges), which the gauge paints. */
public class GaugeHighlightArea extends JComponent
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	final JCGauge gauge;

	public GaugeHighlightArea(JCGauge gauge)
	{
		this.gauge = gauge;
	}
}
