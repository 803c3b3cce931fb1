package candle.fw.pres.adapters;

import candle.fw.model.PBasedTable;

/** A chart model that takes a new sample (the first row of the table) at each refresh. */
public interface JCIRealtimeChartMdl
{
	/**
	 * Adds the sample at the x value time; with shiftDataItems the oldest point is dropped first.
	 * Answers whether the model's structure changed (the chart must be drawn anew).
	 */
	boolean appendDataItems(PBasedTable filteredModel, PBasedTable unfilteredModel, double time, boolean shiftDataItems);
}
