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
import candle.kjr.util.StringUtility;

import com.klg.jclass.chart.ChartDataModel;
import com.klg.jclass.chart.JCAxis;
import com.klg.jclass.util.legend.JCLegendItem;

import java.awt.FontMetrics;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The chart data of a query's table: a series for each plotted column (all but the category and
 * history columns), a point for each row, labelled by the row's category value. Realtime models
 * (made with a refresh rate and duration) take a point per sample, their x values seconds since
 * the model was made; history models place the rows by their timestamps on the x axis. Values
 * that are missing or not numbers are holes (Double.MAX_VALUE).
 */
public class JCLabelledChartModel implements ChartDataModel, JCIChartDataModel
{
	static Unit unit = new Unit("JCLabelledChartModel", "candle.fw.pres.adapters", "1.0");
	private static final String IBMCopyright = FW_Globals.IBMCopyright;

	static final String ORIGINNODE = "ORIGINNODE";
	static final String ORIGINNODE_EQ = ORIGINNODE + "=";
	static final int PLOT_MAX_NUMSERIES = ChartConstants.PLOT_MAX_NUMSERIES;
	/**
	 * The BigDecimal hole marker, so that yDataBigDecimal marks holes at the same slots as yData.
	 */
	static final BigDecimal HOLE_VALUE_64 = BigDecimal.valueOf(Double.MAX_VALUE);
	/** Points a realtime model grows by when full. */
	static final int TIME_CAPACITY_STEP = 10;

	/** Tells the views of the model of its changes (type, series, point). */
	static class ChartDataManager
	{
		private final Vector listeners = new Vector();
		private final Object source;
		/**
		 * Listeners receive only a ChangeEvent from the source. The type is kept in lastType,
		 * while series and point are not passed on.
		 */
		int lastType = -1;

		ChartDataManager(Object source)
		{
			this.source = source;
		}

		void addChartDataListener(ChangeListener l)
		{
			listeners.add(l);
		}

		void fireChartDataEvent(int type, int series, int point)
		{
			lastType = type;
			// Notifying from a snapshot array lets a listener register or remove listeners while
			// being notified.
			for (Object l : listeners.toArray())
				((ChangeListener) l).stateChanged(new ChangeEvent(source));
		}
	}

	protected PBasedTable filteredModel, unfilteredModel;
	protected String categoryColumnId, historyColumnId;
	protected int categoryUnfilteredIndex = -1, categoryFilteredIndex = -1, historyUnfilteredIndex = -1, historyFilteredIndex = -1;
	/**
	 * lastDataPoint -1 means no points, so getNumDataPoints returns 0.
	 */
	protected int modelRowNum, modelColNum, xDataNum, yDataRowNum, yDataColNum, lastDataPoint = -1;
	protected double[] xData;
	protected double[][] yData;
	protected BigDecimal[][] yDataBigDecimal;
	protected boolean is64bit, truncatePointLabels, isPreview;
	protected Vector attributeList = new Vector();
	protected Vector<Date> histVector = new Vector<Date>();
	protected int refreshRate, windowSeconds;
	protected List originNodeList = new ArrayList();
	protected ChartDataManager chartDataManager = new ChartDataManager(this);
	protected String[] pointLabels;
	/** The row of the filtered model each point was drawn from, by "series,point". */
	protected Map<String, Integer> pointRows = new HashMap<String, Integer>();
	/** When the x value 0 of a realtime model is (milliseconds). */
	protected long startMillis = System.currentTimeMillis();

	protected JCLabelledChartModel()
	{
	}

	/** A realtime model of the table's plotted columns, room for a sample every refresh seconds over duration. */
	protected JCLabelledChartModel(PBasedTable model, String categoryColumnId, int categoryUnfilteredIndex,
		int categoryFilteredIndex, int refresh, int duration, boolean isPreview)
	{
		// A realtime model uses the one table as both filtered and unfiltered, with no history
		// column.
		setModels(model, model, categoryColumnId, categoryUnfilteredIndex, categoryFilteredIndex, null, -1, -1);
		this.isPreview = isPreview;
		// A negative refresh counts as positive.
		refreshRate = Math.abs(refresh);
		windowSeconds = duration;
		// Example: refresh 30 with duration 300 gives 11 slots. A refresh of 0 gives 1 slot.
		xDataNum = (refreshRate > 0 ? duration / refreshRate : 0) + 1;
	}

	/** The model of the table's rows as points of its plotted columns (bar and pie charts). */
	public JCLabelledChartModel(PBasedTable filteredModel, PBasedTable unfilteredModel, String categoryColumnId,
		int categoryUnfilteredIndex, int categoryFilteredIndex, String historyColumnId, int historyUnfilteredIndex,
		int historyFilteredIndex, boolean isPreview)
	{
		Function f = unit.entry(entryOf.Public, "JCLabelledChartModel(PBasedTable,PBasedTable,...)");
		setModels(filteredModel, unfilteredModel, categoryColumnId, categoryUnfilteredIndex, categoryFilteredIndex,
			historyColumnId, historyUnfilteredIndex, historyFilteredIndex);
		this.isPreview = isPreview;
		if (filteredModel != null)
		{
			initXData(xDataNum = modelRowNum);
			for (int i = 0; i < xDataNum; i++)
				xData[i] = i;
			// Series are capped at PLOT_MAX_NUMSERIES, and plotted columns beyond the cap are not
			// filled.
			createDataTable(yDataRowNum = Math.min(attributeList.size(), PLOT_MAX_NUMSERIES), yDataColNum = modelRowNum);
			// Point labels exist only when there is a category column.
			pointLabels = categoryFilteredIndex >= 0 || categoryUnfilteredIndex >= 0 ? new String[modelRowNum] : null;
			for (int row = 0; row < modelRowNum; row++)
			{
				// s counts only the plotted columns, so the category and history columns do not
				// use up a series.
				for (int col = 0, s = 0; col < modelColNum && s < yDataRowNum; col++)
					if (col != categoryFilteredIndex && col != historyFilteredIndex)
						formatAndSetRowData((Attribute) filteredModel.getColumn(col), row, col, s++, row);
				if (pointLabels != null)
					pointLabels[row] = categoryValue(row);
			}
			lastDataPoint = modelRowNum - 1;
		}
		f.exit();
	}

	/** A history model: rows placed by their timestamps (the subclasses fill it). */
	protected JCLabelledChartModel(PBasedTable filteredModel, PBasedTable unfilteredModel, String categoryColumnId,
		int categoryUnfilteredIndex, int categoryFilteredIndex, String historyColumnId, int historyUnfilteredIndex,
		int historyFilteredIndex, int stepSeconds, int windowSeconds, JCAxis xAxis)
	{
		setModels(filteredModel, unfilteredModel, categoryColumnId, categoryUnfilteredIndex, categoryFilteredIndex,
			historyColumnId, historyUnfilteredIndex, historyFilteredIndex);
		// Only the settings are stored. The subclasses build the x and y tables.
		refreshRate = stepSeconds;
		this.windowSeconds = windowSeconds;
	}

	private void setModels(PBasedTable filtered, PBasedTable unfiltered, String catId, int catUnf, int catFilt,
		String histId, int histUnf, int histFilt)
	{
		filteredModel = filtered;
		unfilteredModel = unfiltered;
		categoryColumnId = catId;
		categoryUnfilteredIndex = catUnf;
		categoryFilteredIndex = catFilt;
		historyColumnId = histId;
		historyUnfilteredIndex = histUnf;
		historyFilteredIndex = histFilt;
		// With a null table the indexes are kept but the counts and attributes are left unchanged.
		if (filtered == null)
			return;
		modelRowNum = filtered.getRowCount();
		modelColNum = filtered.getColumnCount();
		// Only Attribute columns join attributeList, and their order is the series order.
		for (int i = 0; i < modelColNum; i++)
			if (i != catFilt && i != histFilt && filtered.getColumn(i) instanceof Attribute)
			{
				Attribute a = (Attribute) filtered.getColumn(i);
				attributeList.add(a);
				// One plotted attribute matching both property tests is enough to make
				// createDataTable keep BigDecimal copies for all series.
				is64bit |= Long.valueOf(2).equals(a.getProperty("-16005")) && ((Number) a.getProperty("-16006", 4L)).intValue() > 4;
			}
	}

	/** The text of the row's category cell (from the unfiltered row), or null. */
	protected String categoryValue(int filteredRow)
	{
		// Rows that are not PBased use the same index in the unfiltered table.
		int row = filteredModel.getRow(filteredRow) instanceof PBased ? getUnfilteredModelIndex((PBased) filteredModel.getRow(filteredRow)) : filteredRow;
		if (row < 0 || categoryUnfilteredIndex < 0)
			return null;
		Object v = unfilteredModel.getCell(row, categoryUnfilteredIndex);
		return v == null ? null : ((Attribute) unfilteredModel.getColumn(categoryUnfilteredIndex)).format(v, false);
	}

	//============================== ChartDataModel ==========================

	public int getNumSeries()
	{
		return yData == null ? 0 : yDataRowNum;
	}

	/**
	 * All series share one x array.
	 */
	public double[] getXSeries(int series)
	{
		return xData;
	}

	public double[] getYSeries(int series)
	{
		return yData != null && series >= 0 && series < yData.length ? yData[series] : null;
	}

	public String getSeriesName(int i)
	{
		Attribute a = i >= 0 && i < attributeList.size() ? (Attribute) attributeList.get(i) : null;
		return a == null ? null : ChartUtility.removeControlCharacters(String.valueOf(a.getProperty("-1022")), false);
	}

	public String getSeriesLabel(int i)
	{
		Attribute a = i >= 0 && i < attributeList.size() ? (Attribute) attributeList.get(i) : null;
		Object caption = a == null ? null : a.getProperty("-16009");
		// A non-empty caption wins. Otherwise the name is cleaned with the other flag.
		return caption != null && caption.toString().length() > 0 ? ChartUtility.removeControlCharacters(caption.toString(), false)
			: a == null ? null : ChartUtility.removeControlCharacters(String.valueOf(a.getProperty("-1022")), true);
	}

	public String[] getSeriesNames()
	{
		String[] names = new String[getNumSeries()];
		for (int i = 0; i < names.length; i++)
			names[i] = getSeriesName(i);
		return names;
	}

	public String[] getSeriesLabels()
	{
		String[] labels = new String[getNumSeries()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = getSeriesLabel(i);
		return labels;
	}

	public String[] getPointLabels()
	{
		return pointLabels != null && truncatePointLabels ? StringUtility.truncate(pointLabels) : pointLabels;
	}

	//============================== JCIChartDataModel =======================

	public Vector getAttributeList()
	{
		return attributeList;
	}

	public int getNumDataPoints()
	{
		return lastDataPoint + 1;
	}

	public List getOriginNodeList()
	{
		return originNodeList;
	}

	public List<JCLegendItem> getLegendItems(FontMetrics fm, List<JCLegendItem> items)
	{
		return items;
	}

	//============================== settings ================================

	public void setTruncate(boolean truncate)
	{
		truncatePointLabels = truncate;
	}

	public void setIsPreview(boolean preview)
	{
		isPreview = preview;
	}

	public void setRefreshRate(int refresh)
	{
		refreshRate = Math.abs(refresh);
	}

	/** The row of the view's data (the unfiltered table) that the point of the series was drawn from, or null. */
	public PBasedTable.Row getRow(int series, int point)
	{
		// The key has the "series,point" form written by formatAndSetRowData. It holds a
		// filtered-row index, which is then mapped to the unfiltered table.
		Integer row = pointRows.get(series + "," + point);
		// A recorded row beyond the current filtered table gives null.
		Object drawn = row != null && row < filteredModel.getRowCount() ? filteredModel.getRow(row) : null;
		int index = drawn instanceof PBased ? getUnfilteredModelIndex((PBased) drawn) : -1;
		return index >= 0 && index < unfilteredModel.getRowCount() ? new PBasedTable.Row(unfilteredModel, unfilteredModel.getRow(index)) : null;
	}

	/** The table the model shows (history models leave out rows of repeated timestamps). */
	public PBasedTable getModel()
	{
		return filteredModel;
	}

	public void addChartDataListener(ChangeListener l)
	{
		chartDataManager.addChartDataListener(l);
	}

	/** The x value of now: seconds since the model was made. */
	public double getCurrentTime()
	{
		// Example: a model made 90500 ms ago is at 90.5.
		return (System.currentTimeMillis() - startMillis) / 1000.0;
	}

	/** The x value of the first point. */
	public double getStartTime()
	{
		return xData != null && xData.length > 0 ? xData[0] : 0;
	}

	/** Makes the point labels the timestamps of the table's rows (history column of the unfiltered rows). */
	public void buildHistoricalTimeLabels(PBasedTable table, PBasedTable unfiltered, int historyUnfilteredIndex)
	{
		if (table == null || unfiltered == null || historyUnfilteredIndex < 0)
			return;
		Attribute history = (Attribute) unfiltered.getColumn(historyUnfilteredIndex);
		pointLabels = new String[table.getRowCount()];
		for (int i = 0; i < pointLabels.length; i++)
		{
			int row = table.getRow(i) instanceof PBased ? getUnfilteredModelIndex((PBased) table.getRow(i)) : i;
			Object v = row >= 0 ? unfiltered.getCell(row, historyUnfilteredIndex) : null;
			pointLabels[i] = v == null ? "" : history.format(v, false);
		}
	}

	//============================== data ====================================

	/** The index in the unfiltered model of a row of the filtered model (which shares its properties), or -1. */
	protected int getUnfilteredModelIndex(PBased row)
	{
		// Falls back to a linear scan that matches the same row object or the same properties
		// object, compared by identity.
		int index = ChartUtility.getModelIndex(row, unfilteredModel);
		for (int i = 0; index < 0 && unfilteredModel != null && i < unfilteredModel.getRowCount(); i++)
		{
			Object r = unfilteredModel.getRow(i);
			if (r == row || r instanceof PBased && ((PBased) r).getProperties() != null && ((PBased) r).getProperties() == row.getProperties())
				index = i;
		}
		return index;
	}

	/** The value of the cell (row, column) of the filtered model as point of the series; a hole if it is no number. */
	protected void formatAndSetRowData(Attribute attr, int row, int column, int series, int point)
	{
		// Out-of-range series or points are ignored, so callers may pass slots the table does not
		// have.
		if (yData == null || series < 0 || series >= yData.length || point < 0 || point >= yData[series].length)
			return;
		Object cell = filteredModel.getCell(row, column);
		double value = Double.MAX_VALUE;
		try
		{
			// Numbers are scaled by the attribute. Other values are parsed from their formatted
			// number. Empty or unparsable cells become holes.
			if (cell instanceof Number)
				value = attr.applyScale((Number) cell, false).doubleValue();
			else if (cell != null && cell.toString().length() > 0)
				value = Double.parseDouble(attr.formatNumber(cell, false, false, true));
		}
		catch (Exception notANumber)
		{
			value = Double.MAX_VALUE;
		}
		// Values the chart treats as hole aliases are stored as the single hole value.
		if (ChartUtility.isHoleAlias(value))
			value = Double.MAX_VALUE;
		yData[series][point] = value;
		// The source row is recorded even when the value is a hole.
		pointRows.put(series + "," + point, row);
		if (yDataBigDecimal != null)
			yDataBigDecimal[series][point] = value == Double.MAX_VALUE ? HOLE_VALUE_64 : cell instanceof Number
				&& !(cell instanceof Double) ? new BigDecimal(cell.toString()).movePointLeft(attr.getScale()) : BigDecimal.valueOf(value);
	}

	protected void initXData(int points)
	{
		xData = new double[points];
		Arrays.fill(xData, Double.MAX_VALUE);
	}

	/** The data of series rows by points, all holes. */
	protected void createDataTable(int rows, int points)
	{
		yDataRowNum = rows;
		yDataColNum = points;
		yData = new double[rows][points];
		// Old keys would point at rows of the previous table, so they are dropped with it.
		pointRows.clear();
		for (double[] r : yData)
			Arrays.fill(r, Double.MAX_VALUE);
		// BigDecimal copies are kept only for 64-bit models.
		yDataBigDecimal = is64bit ? new BigDecimal[rows][points] : null;
		for (int i = 0; yDataBigDecimal != null && i < rows; i++)
			Arrays.fill(yDataBigDecimal[i], HOLE_VALUE_64);
	}

	/** A realtime table: its x values holes but the first, now. */
	protected void initDataTable(int rows, int points)
	{
		initXData(points);
		createDataTable(rows, points);
		if (points > 0)
			xData[0] = getCurrentTime();
	}

	/** Drops the data; the series and point counts stay (the history models set them first, then make the table). */
	protected void clearDataTable()
	{
		yData = null;
		yDataBigDecimal = null;
	}

	protected void increaseTimeCapacity()
	{
		// Grows by TIME_CAPACITY_STEP slots, for example from 10 to 20.
		ensureTimeCapacity(xDataNum + TIME_CAPACITY_STEP);
	}

	/** Room for points points in x and every series, the new ones holes. */
	protected void ensureTimeCapacity(int points)
	{
		// Capacity never shrinks.
		if (points <= xDataNum)
			return;
		double[] x = xData;
		initXData(points);
		if (x != null)
			System.arraycopy(x, 0, xData, 0, x.length);
		for (int s = 0; yData != null && s < yData.length; s++)
		{
			double[] y = yData[s];
			yData[s] = new double[points];
			Arrays.fill(yData[s], Double.MAX_VALUE);
			System.arraycopy(y, 0, yData[s], 0, y.length);
			if (yDataBigDecimal != null)
			{
				BigDecimal[] b = yDataBigDecimal[s];
				yDataBigDecimal[s] = new BigDecimal[points];
				Arrays.fill(yDataBigDecimal[s], HOLE_VALUE_64);
				System.arraycopy(b, 0, yDataBigDecimal[s], 0, b.length);
			}
		}
		// xDataNum is updated last because the check at the top compares against the old value.
		xDataNum = yDataColNum = points;
	}

	//============================== copies ==================================

	public Object copy(boolean preview)
	{
		// The copy gets its own event manager with no listeners, and its preview flag is set here
		// because cloneDeep does not copy it.
		JCLabelledChartModel m = new JCLabelledChartModel();
		m.setIsPreview(preview);
		return cloneDeep(m);
	}

	/** Gives the copy this model's tables, settings and its own copies of the data. */
	protected JCLabelledChartModel cloneDeep(JCLabelledChartModel m)
	{
		// The tables are shared with the copy, while the data arrays, vectors and maps are copied.
		m.filteredModel = filteredModel;
		m.unfilteredModel = unfilteredModel;
		m.categoryColumnId = categoryColumnId;
		m.historyColumnId = historyColumnId;
		m.categoryUnfilteredIndex = categoryUnfilteredIndex;
		m.categoryFilteredIndex = categoryFilteredIndex;
		m.historyUnfilteredIndex = historyUnfilteredIndex;
		m.historyFilteredIndex = historyFilteredIndex;
		m.modelRowNum = modelRowNum;
		m.modelColNum = modelColNum;
		m.xDataNum = xDataNum;
		m.yDataRowNum = yDataRowNum;
		m.yDataColNum = yDataColNum;
		m.lastDataPoint = lastDataPoint;
		m.xData = xData == null ? null : xData.clone();
		m.yData = yData == null ? null : new double[yData.length][];
		for (int i = 0; yData != null && i < yData.length; i++)
			m.yData[i] = yData[i].clone();
		m.yDataBigDecimal = yDataBigDecimal == null ? null : new BigDecimal[yDataBigDecimal.length][];
		for (int i = 0; yDataBigDecimal != null && i < yDataBigDecimal.length; i++)
			m.yDataBigDecimal[i] = yDataBigDecimal[i].clone();
		m.is64bit = is64bit;
		m.truncatePointLabels = truncatePointLabels;
		m.attributeList = new Vector(attributeList);
		m.histVector = histVector == null ? null : new Vector<Date>(histVector);
		m.refreshRate = refreshRate;
		m.windowSeconds = windowSeconds;
		m.originNodeList = new ArrayList(originNodeList);
		m.pointLabels = pointLabels == null ? null : pointLabels.clone();
		m.pointRows = new HashMap<String, Integer>(pointRows);
		// Copying startMillis keeps the copy's current time on the same x scale as the copied
		// points.
		m.startMillis = startMillis;
		return m;
	}

	public void cleanup()
	{
		Function f = unit.entry(entryOf.Public, "cleanup()");
		clearDataTable();
		xData = null;
		attributeList.clear();
		originNodeList.clear();
		if (histVector != null)
			histVector.clear();
		pointLabels = null;
		// After cleanup the model holds no data or tables, and the series and point counts are
		// left as they were.
		filteredModel = unfilteredModel = null;
		f.exit();
	}

	public void dumpChartModel()
	{
		Function f = unit.entry(entryOf.Public, "dumpChartModel()");
		if (f.isTracing(classOf.Detail))
			f.print(toString());
		f.exit();
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer(getClass().getName()).append(": series=").append(getNumSeries())
			.append(", points=").append(getNumDataPoints()).append(StringUtility.NEWLINE);
		for (int s = 0; yData != null && s < yData.length; s++)
			sb.append(getSeriesName(s)).append('=').append(Arrays.toString(yData[s])).append(StringUtility.NEWLINE);
		if (xData != null)
			sb.append("x=").append(Arrays.toString(xData)).append(StringUtility.NEWLINE);
		for (int i = 0; histVector != null && i < histVector.size(); i++)
			sb.append("histVector[").append(i).append("]=").append(FW_Utility.dFormatShort.format(histVector.get(i))).append(StringUtility.NEWLINE);
		return sb.toString();
	}
}
