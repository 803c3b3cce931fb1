package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.JCChartAdapter;
import candle.kjr.trace.Unit;

import com.klg.jclass.chart.JCAxis;

/**
 * The chart markers page: named lines across the chart at a point of the category axis, entries
 * of the state's list "-4641" as the thresholds' are ("-4642" the value; on a time axis the
 * advanced options give "-4645", a date).
 */
public class ChartMarkerPanel extends ChartThresholdPanel
{
	static Unit unit = new Unit("ChartMarkerPanel", "candle.fw.pres.dialogs", "1.0");
	private static final String IBMCopyright = FW_Globals.IBMCopyright;

	public ChartMarkerPanel()
	{
		// Same page as the thresholds but on the list "-4641", with the marker texts in the order
		// the base class uses for its texts.
		key = "-4641";
		texts = new String[] { "KFWcp0322", "KFWcp0323", "KFWcp0324", "KFWcp0335", "KFWcp0337", "KFWcp0339", "KFWcp0343", "KFWcp0345" };
	}

	protected String valueText()
	{
		return bundle.getString("KFWcp0328");
	}

	protected void advanced()
	{
		// Only a JCChartAdapter supplies an axis, the X axis of its first data view; for any other
		// def the dialog gets null.
		JCAxis axis = def instanceof JCChartAdapter ? ((JCChartAdapter) def).getChart().getDataView(0).getXAxis() : null;
		if (selected() != null)
			new ChartAdvancedOptionsDialog.ChartMarkerAdvancedOptionsDialog(WindowAdapter.getFrame(dataPanel), state,
				(String) selected().getProperty("-4643"), axis).run();
	}
}
