/*
 * Keeps a realtime chart by row: each appendDataItems call writes every row of the table at the
 * next point through setSample. When the arrays are full it grows them by TIME_CAPACITY_STEP, or
 * on request slides all data left one point so the newest sample takes the last slot.
 * lastDataPoint marks the last filled point throughout.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.klg.jclass.chart.JCAxis;

/**
 * Realtime chart model that plots by row: at each sample every row of the table adds a point to
 * the series of its instance and attributes (new instances get new series).
 */
public class JCChartMdlRealtimeRow extends JCChartMdlHistRow implements JCIRealtimeChartMdl
{
	static Unit unit = new Unit("JCChartMdlRealtimeRow", "candle.fw.pres.adapters", "1.0");
	private static final String IBMCopyright = FW_Globals.IBMCopyright;

	protected JCChartMdlRealtimeRow()
	{
		super();
	}

	/** History rows followed by room for realtime samples (see JCChartMdlHistRealtimeRow). */
	protected JCChartMdlRealtimeRow(PBasedTable filteredModel, PBasedTable unfilteredModel, String categoryColumnId,
		int categoryUnfilteredIndex, int categoryFilteredIndex, String historyColumnId, int historyUnfilteredIndex,
		int historyFilteredIndex, int refresh, int duration, JCAxis xAxis)
	{
		// refresh and duration become the step and window, so samples fill the empty points left
		// after the history.
		super(filteredModel, unfilteredModel, categoryColumnId, categoryUnfilteredIndex, categoryFilteredIndex,
			historyColumnId, historyUnfilteredIndex, historyFilteredIndex, refresh, duration, xAxis);
	}

	/** The first sample (the table's rows at x value 0), room for a sample every refresh seconds over duration. */
	public JCChartMdlRealtimeRow(PBasedTable model, PBasedTable unfilteredModel, String categoryColumnId,
		int categoryUnfilteredIndex, int categoryFilteredIndex, int refresh, int duration, boolean isPreview)
	{
		super(model, categoryColumnId, categoryUnfilteredIndex, categoryFilteredIndex, refresh, duration, isPreview);
		Function f = unit.entry(entryOf.Public, "JCChartMdlRealtimeRow(PBasedTable,PBasedTable,String,int,int,int,int,boolean)");
		// The super constructor gets only the filtered table, so the unfiltered one is set here.
		// This must come before setSample, whose getUnfilteredModelIndex searches this field.
		this.unfilteredModel = unfilteredModel;
		originNodeUnfilteredIdx = findColumnIndex(unfilteredModel, ORIGINNODE);
		buildPrimaryKeyList();
		// The table starts with no series. Its first x value is now, in seconds since the model
		// was made, and the rest are holes, so point 0 takes the first sample.
		initDataTable(0, xDataNum);
		setSample(0);
		lastDataPoint = 0;
		f.exit();
	}

	private void setSample(int point)
	{
		for (int j = 0; filteredModel != null && j < filteredModel.getRowCount(); j++)
		{
			// Rows whose unfiltered index is -1 are skipped.
			int row = filteredModel.getRow(j) instanceof PBased ? getUnfilteredModelIndex((PBased) filteredModel.getRow(j)) : j;
			if (row >= 0)
				formatAndSetRowData(row, j, point);
		}
		updateStyle();
	}

	public boolean appendDataItems(PBasedTable filteredModel, PBasedTable unfilteredModel, double time, boolean shiftDataItems)
	{
		Function f = unit.entry(entryOf.Public, "appendDataItems(PBasedTable,PBasedTable,double,boolean)");
		// A shift moves every point, so it always counts as a change.
		boolean changed = shiftDataItems;
		if (filteredModel != null)
		{
			this.filteredModel = filteredModel;
			this.unfilteredModel = unfilteredModel;
			modelRowNum = filteredModel.getRowCount();
			modelColNum = filteredModel.getColumnCount();
		}
		if (shiftDataItems && xData.length > 1)
		{
			System.arraycopy(xData, 1, xData, 0, xData.length - 1);
			xData[xData.length - 1] = Double.MAX_VALUE;
			// Example: with 13 slots filled and lastDataPoint 12, the shift drops the oldest
			// point, leaves the last slot a hole and sets lastDataPoint to 11, so the new sample
			// goes to point 12 again.
			for (int s = 0; s < yData.length; s++)
			{
				System.arraycopy(yData[s], 1, yData[s], 0, yData[s].length - 1);
				yData[s][yData[s].length - 1] = Double.MAX_VALUE;
				if (yDataBigDecimal != null)
				{
					System.arraycopy(yDataBigDecimal[s], 1, yDataBigDecimal[s], 0, yDataBigDecimal[s].length - 1);
					yDataBigDecimal[s][yDataBigDecimal[s].length - 1] = HOLE_VALUE_64;
				}
			}
			if (histVector != null && histVector.size() > lastDataPoint)
				histVector.remove(0);
			--lastDataPoint;
		}
		else if (lastDataPoint + 1 >= xDataNum)
		{
			increaseTimeCapacity();
			changed = true;
		}
		// max keeps the point at 0 after shifting a model whose only point was 0, which leaves
		// lastDataPoint at -1.
		int point = Math.max(0, lastDataPoint + 1);
		xData[point] = time;
		// Series are counted before and after the sample, because a new row instance adds series,
		// which also counts as a change.
		int series = getNumSeries();
		setSample(point);
		lastDataPoint = point;
		changed |= series != getNumSeries();
		chartDataManager.fireChartDataEvent(changed ? 12 : 11, -1, lastDataPoint);
		return f.exitFunction(changed);
	}

	public Object copy(boolean preview)
	{
		JCChartMdlRealtimeRow m = new JCChartMdlRealtimeRow();
		m.setIsPreview(preview);
		return cloneDeep(m);
	}
}
