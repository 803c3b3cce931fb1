package candle.fw.pres.adapters;

import com.klg.jclass.util.legend.JCLegendItem;

import java.awt.FontMetrics;
import java.util.List;
import java.util.Vector;

/**
 * A chart data model made from a query's table: its plotted attributes, series names, points,
 * the managed systems (ORIGINNODE values) its rows came from and its own legend items.
 */
public interface JCIChartDataModel
{
	/** The Attributes plotted, one series each (or one per row instance and attribute). */
	Vector getAttributeList();

	/**
	 * The name of series i.
	 */
	String getSeriesName(int i);

	/** The points filled in each series. */
	int getNumDataPoints();

	/**
	 * The ORIGINNODE values the model's rows came from.
	 */
	List getOriginNodeList();

	/** The legend items of the model's view, regrouped from items as the model needs. */
	List<JCLegendItem> getLegendItems(FontMetrics fm, List<JCLegendItem> items);
}
