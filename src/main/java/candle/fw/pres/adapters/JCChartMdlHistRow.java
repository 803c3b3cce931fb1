/*
 * Builds a history chart that plots by row. The constructor reads each filtered row's time through
 * rowTime and keeps the distinct times, sorted, in histVector as the x points. It then writes
 * every row's values at the point of its time. With a step and a window it leaves empty points
 * after the history for later samples.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.klg.jclass.chart.JCAxis;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * History chart model that plots by row: each row instance (its primary keys) and plotted
 * attribute is a series, placed on the time axis by the row's timestamp.
 */
public class JCChartMdlHistRow extends JCChartMdlAbstractRow
{
	static Unit unit = new Unit("JCChartMdlHistRow", "candle.fw.pres.adapters", "1.0");
	private static final String IBMCopyright = FW_Globals.IBMCopyright;

	protected JCChartMdlHistRow()
	{
		super();
	}

	/** A realtime model's start (see JCChartMdlRealtimeRow). */
	protected JCChartMdlHistRow(PBasedTable model, String categoryColumnId, int categoryUnfilteredIndex,
		int categoryFilteredIndex, int refresh, int duration, boolean isPreview)
	{
		super(model, categoryColumnId, categoryUnfilteredIndex, categoryFilteredIndex, refresh, duration, isPreview);
	}

	public JCChartMdlHistRow(PBasedTable filteredModel, PBasedTable unfilteredModel, String categoryColumnId,
		int categoryUnfilteredIndex, int categoryFilteredIndex, String historyColumnId, int historyUnfilteredIndex,
		int historyFilteredIndex, JCAxis xAxis)
	{
		this(filteredModel, unfilteredModel, categoryColumnId, categoryUnfilteredIndex, categoryFilteredIndex,
			historyColumnId, historyUnfilteredIndex, historyFilteredIndex, 0, 0, xAxis);
	}

	/**
	 * The rows placed by timestamp (each distinct time a point, in time order); with a window, room
	 * for a sample every stepSeconds over windowSeconds after them.
	 */
	protected JCChartMdlHistRow(PBasedTable filteredModel, PBasedTable unfilteredModel, String categoryColumnId,
		int categoryUnfilteredIndex, int categoryFilteredIndex, String historyColumnId, int historyUnfilteredIndex,
		int historyFilteredIndex, int stepSeconds, int windowSeconds, JCAxis xAxis)
	{
		super(filteredModel, unfilteredModel, categoryColumnId, categoryUnfilteredIndex, categoryFilteredIndex,
			historyColumnId, historyUnfilteredIndex, historyFilteredIndex, stepSeconds, windowSeconds, xAxis);
		Function f = unit.entry(entryOf.Public, "JCChartMdlHistRow(PBasedTable,PBasedTable,String,int,int,String,int,int,int,int,JCAxis)");
		if (filteredModel != null)
		{
			buildPrimaryKeyList();
			Date[] dates = new Date[modelRowNum];
			int[] unfiltered = new int[modelRowNum];
			for (int j = 0; j < modelRowNum; j++)
			{
				// A row that is not PBased is taken to sit at the same index in the unfiltered
				// table. A PBased row not found there gives -1, and rowTime then answers null.
				unfiltered[j] = filteredModel.getRow(j) instanceof PBased ? getUnfilteredModelIndex((PBased) filteredModel.getRow(j)) : j;
				dates[j] = rowTime(unfiltered[j]);
				// Only distinct times are kept (Date equality is by millisecond), so rows with the
				// same timestamp share one point, and a row with no time gets none.
				if (dates[j] != null && !histVector.contains(dates[j]))
					histVector.add(dates[j]);
			}
			Collections.sort(histVector);
			// There is at least one point even when no row has a time. Example: 5 distinct times,
			// windowSeconds 3600 and stepSeconds 300 give 5 + 12 = 17 points.
			int points = Math.max(1, histVector.size());
			if (windowSeconds > 0 && stepSeconds > 0)
				points += windowSeconds / stepSeconds;
			initXData(xDataNum = points);
			createDataTable(0, points);
			if (xAxis != null)
			{
				xAxis.setAnnotationMethod(2);
				xAxis.setPlacement(5);
				xAxis.setOrigin(0.0);
				if (!histVector.isEmpty())
					xAxis.setTimeBase(histVector.firstElement());
				xAxis.setMinIsDefault(true);
				xAxis.setMaxIsDefault(true);
			}
			// Only the first histVector.size() x values are set, and without an axis each is the
			// point's index. The window's points stay Double.MAX_VALUE from initXData.
			for (int i = 0; i < histVector.size(); i++)
				xData[i] = xAxis != null ? xAxis.dateToValue(histVector.get(i)) : i;
			// Each row goes to the index of its time in the sorted vector. For example, rows at
			// 10:05, 10:00 and 10:05 give histVector [10:00, 10:05] and points 1, 0 and 1.
			for (int j = 0; j < modelRowNum; j++)
				if (dates[j] != null && unfiltered[j] >= 0)
					formatAndSetRowData(unfiltered[j], j, histVector.indexOf(dates[j]));
			// When no row had a time, 0 rather than -1 makes getNumDataPoints count the one point
			// kept above.
			lastDataPoint = histVector.isEmpty() ? 0 : histVector.size() - 1;
			updateStyle();
		}
		f.exit();
	}

	/** The timestamp of the unfiltered row (its history column), or null. */
	protected Date rowTime(int unfilteredRow)
	{
		Object stamp = unfilteredRow >= 0 && historyUnfilteredIndex >= 0 ? unfilteredModel.getCell(unfilteredRow, historyUnfilteredIndex) : null;
		if (stamp == null)
			return null;
		// The stamp's text is first read as a CT timestamp. Only when that gives no calendar is
		// the cell formatted by the column's Attribute and parsed with FW_Utility.toDate.
		Calendar cal = FW_Utility.calendarFromCTTimeStamp(stamp.toString(), false);
		try
		{
			return cal != null ? cal.getTime() : FW_Utility.toDate(((Attribute) unfilteredModel.getColumn(historyUnfilteredIndex)).format(stamp, false));
		}
		catch (Exception e)
		{
			// Any exception, including a history column that is not an Attribute, answers null,
			// and the row gets no point.
			Function f = unit.entry(entryOf.Private, "rowTime(int)");
			if (f.isTracing(classOf.Error))
				f.print("EXCEPTION: no timestamp in " + stamp + ": " + e);
			f.exit();
			return null;
		}
	}

	public Object copy(boolean preview)
	{
		// The no-argument constructor builds no data, so all of the copy's state comes from
		// cloneDeep.
		JCChartMdlHistRow m = new JCChartMdlHistRow();
		m.setIsPreview(preview);
		return cloneDeep(m);
	}
}
