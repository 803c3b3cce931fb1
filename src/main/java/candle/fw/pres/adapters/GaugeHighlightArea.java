package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import com.klg.jclass.gauge.JCGauge;

import javax.swing.JComponent;

/** The area of a gauge that holds its parts (scale, needle, centre, ranges); the gauge paints them over it. */
public class GaugeHighlightArea extends JComponent
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	public GaugeHighlightArea(JCGauge gauge)
	{
		// Only the gauge's simple class name is kept, as the area's name; the gauge itself is not
		// stored.
		setName(gauge.getClass().getSimpleName());
	}
}
