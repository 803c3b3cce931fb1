package candle.fw.pres.adapters;

import candle.fw.model.PBasedTable;

import com.klg.jclass.chart.JCAxis;

/**
 * A chart model of history followed by realtime samples: each refresh adds the table's sample at
 * time (milliseconds), placed on valueAxis, keeping the model's time span.
 */
public interface JCIHistRealtimeChartMdl
{
	/**
	 * Answers whether the chart's structure changed. time is also the timestamp given to the new
	 * sample.
	 */
	boolean appendDataItems(PBasedTable filteredModel, PBasedTable unfilteredModel, int categoryUnfilteredIndex,
		int categoryFilteredIndex, int historyUnfilteredIndex, int historyFilteredIndex, long time, JCAxis valueAxis);
}
