package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.AdapterType;
import candle.fw.pres.AdapterTypeTable;
import candle.fw.pres.Context;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.klg.jclass.chart.ChartDataModel;
import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.JCAxis;

import java.util.Date;
import java.util.Vector;

public class JCAreaChartAdapter extends JCChartAdapter {

	/**
	 * Trace unit from which every method here obtains a Function on entry; on the normal return
	 * path each method pairs that entry with exit() or exitFunction().
	 */
	static Unit unit = new Unit("JCAreaChartAdapter", "candle.fw.pres.adapters", "1.6");

	/**
	 * Cached Boolean from state property -4247a, starting false like the default written into the
	 * chart info. setDurationFromState updates it and reports a flip as a change, and resets it to
	 * false when the property is missing or not a Boolean.
	 */
	protected boolean durationIncludedInBounds = false;

	// ------------------------------------------------------------------------

	private static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Any exception from ObjectFactory.make or addAdapterType is only traced at Error level. A
	 * failed registration therefore leaves the type unregistered without telling the caller.
	 */
	public static void registerAdapterType() {
		final Function function = unit.entry(entryOf.Public,"registerAdapterType()");
		PBasedModel adapterModel = null;
		AdapterType adapterType = null;
		String typeName = null;

		typeName = "AREA";
		adapterModel = new PBasedModel(typeName,"candle.fw.pres.AdapterType","AREA");
		adapterModel.putProperty("-4000","candle.fw.pres.adapters.JCAreaChartAdapter");
		adapterModel.putProperty("-1021A","kfw.JCAreaChartAdapter");
		adapterModel.putProperty("-1010","PBasedTable");
		adapterModel.putProperty("-4011",true);
		final PropertySet psAdapterCategory = new PropertySet();
		psAdapterCategory.putProperty("-1020","AREA");
		psAdapterCategory.putProperty("-1028","FW");
		adapterModel.putProperty("-1031",psAdapterCategory);
		// Option panel class names are stored as one array under -4010, in the order written here.
		final String[] optionPanelList =
		{				"candle.fw.pres.dialogs.QueryPanel",
				"candle.fw.pres.dialogs.FilterPanel",
				"candle.fw.pres.dialogs.StylePanel",
		};
		adapterModel.putProperty("-4010",optionPanelList);
		// Maps chart part names to the panel that edits them; Header and Footer share one panel,
		// as do the two axes.
		final PropertySet chartPartPanels = new PropertySet();
		chartPartPanels.putProperty("Plot","ChartInfoPanel");
		chartPartPanels.putProperty("Header","ChartTitlePanel");
		chartPartPanels.putProperty("Footer","ChartTitlePanel");
		chartPartPanels.putProperty("Legend","ChartLegendPanel");
		chartPartPanels.putProperty("CategoryAxis","ChartAxisPanel");
		chartPartPanels.putProperty("ValueAxis","ChartAxisPanel");
		adapterModel.putProperty("-4245",chartPartPanels);
		adapterModel.putProperty("-4244","AreaChartImageMapPanel");
		adapterModel.putProperty("-4246","Header");

		// Default model of the adapter
		PBasedModel model = new PBasedModel("candle.fw.pres.adapters.JCAreaChartAdapter");
		// The display text is resolved once, when registerAdapterType runs, not each time the
		// model is read.
		model.putProperty("-1022",NamedAttributeHelper.resolveText("kfw:AREA_TEXT"));

		model.putProperty("-1021A","kfw.JCAreaChartAdapter");
		PBasedModel chartInfo = new PBasedModel();
		/* BEGIN default chart properties */

		chartInfo.putProperty("-4201",5);
		chartInfo.putProperty("-4202",false);
		chartInfo.putProperty("-4203a",false);
		chartInfo.putProperty("-4204",false);
		chartInfo.putProperty("-4206","Serif");
		chartInfo.putProperty("-4208",1);
		chartInfo.putProperty("-4207",16);
		chartInfo.putProperty("-4209",false);
		chartInfo.putProperty("-4211","Serif");
		chartInfo.putProperty("-4213",1);
		chartInfo.putProperty("-4212",14);
		chartInfo.putProperty("-4214",true);
		chartInfo.putProperty("-4215",true);
		chartInfo.putProperty("-4217","Dialog");
		chartInfo.putProperty("-4219",0);
		chartInfo.putProperty("-4218",10);
		chartInfo.putProperty("-4216",0);
		chartInfo.putProperty("-4623",false);
		chartInfo.putProperty("-4621",false);
		chartInfo.putProperty("-4622",0);
		chartInfo.putProperty("-4229","Dialog");
		chartInfo.putProperty("-4230",10);
		chartInfo.putProperty("-4231",0);
		chartInfo.putProperty("-4232",1);
		chartInfo.putProperty("-4063",true);
		// The 3600 here equals the duration the constructor assigns, and -4247a defaults to false,
		// the same as durationIncludedInBounds.
		chartInfo.putProperty("-4247",3600);
		chartInfo.putProperty("-4247a",false);
		chartInfo.putProperty("-4250B",false);
		// Colour settings hold two parallel one-element arrays under -4057 and -17500; the second
		// names java.lang.Number.
		final PropertySet psChartColors = new PropertySet();
		final String[] colorList =
		{				"", };
		psChartColors.putProperty("-4057",colorList);
		final String[] typeList =
		{				"java.lang.Number", };
		psChartColors.putProperty("-17500",typeList);
		chartInfo.putProperty("-4050",psChartColors);
		chartInfo.putProperty("-4683",false);
		/* END default chart properties */

		model.putProperty("-1029",chartInfo);

		// Attach the default model to the adapter type
		adapterModel.putProperty("-4060",model);

		// Registration runs last, so the description passed to make already holds the full default
		// model under -4060.
		try {
			// Create and register the AdapterType
			adapterType = (AdapterType) ObjectFactory.make(adapterModel);
			AdapterTypeTable.addAdapterType(adapterType);

		} // try
		catch (Exception e) {
			if (function.isTracing(classOf.Error)) {
				function
				.print("EXCEPTION: JCAreaChartAdapter could not be registered");
				function.print(e,false);
			}
		}
		function.exit();
	}

	// -----------------------------------------------------------------------

	public JCAreaChartAdapter() throws Exception {
		// Any exception during setup is traced and rethrown as InstantiationException built from
		// the original's toString text; on that path function.exit() is not reached.
		final Function function = unit.entry(entryOf.Public,"JCAreaChartAdapter()");

		try {
			setChartType(5);
			effect = false;
			duration = 3600;
			refresh = -30;

			// The array length comes from ChartConstants.chartImplTypes, but only indices 0 to 2
			// are filled here, in the order realtime, historical, historical-plus-realtime.
			chartImplList = new JCChartAdapter.IChartImpl[ChartConstants.chartImplTypes.length];
			chartImplList[0] = new RealtimeAreaChart();
			chartImplList[1] = new HistoricalAreaChart();
			chartImplList[2] = new HistRealtimeAreaChart();

			// One ShadedFillLegendManager is both renderer and populator of the legend, so the two
			// roles share its state; it relies on chart being non-null at this point.
			final JCChartAdapter.ShadedFillLegendManager legendManager = new JCChartAdapter.ShadedFillLegendManager(
					chart);

			chart.getLegend().setLegendRenderer(legendManager);
			chart.getLegend().setLegendPopulator(legendManager);

		} // try
		catch (Exception e) {
			if (function.isTracing(classOf.Error)) {
				function
				.print("EXCEPTION: JCAreaChartAdapter construction failed: " + e.toString());
			}
			throw new InstantiationException(e.toString());
		}
		function.exit();
	}

	/**
	 * Compares the legend series list in state property -4220 with the series now in data view 0,
	 * plus the overlay view stored under key 16 when an overlay is active. It returns false when
	 * there is no state, no legend list, no filteredModel or no chart data. Example: legend has 3
	 * entries, view 0 has 2 series and the overlay 1, so the counts match; if legend entry 0 names
	 * a view-0 series that getSeriesIndex puts at 1, the result is true.
	 */
	public boolean hasColumnOrderChanged() {
		final Function function = unit.entry(entryOf.Public,"hasColumnOrderChanged()");
		boolean orderChanged = false;
		final PBased state = getState();
		if (state != null) {
			final Object opsLegend = state
					.getProperty("-4220");
			Vector psLegend = null;
			if (opsLegend instanceof Vector) {
				psLegend = (Vector) opsLegend;
			}
			// A missing or non-Vector legend value counts as zero entries, which skips the
			// comparison and leaves the result false.
			final int count = psLegend != null ? psLegend.size() : 0;
			if (filteredModel != null && count > 0 && chart != null
					&& chart.getNumData() > 0) {
				final ChartDataView cdv = chart.getDataView(0);
				int numSeries = cdv.getNumSeries();
				if (hasOverlay() && overlayAdapter != null) {
					final ChartDataView overlayDV = chartDataViewTable
							.get(16);
					if (overlayDV != null) {
						numSeries += overlayDV.getNumSeries();
					}
				}
				// Only series that belong to data view 0 are compared by position. Any such
				// comparison that does not match marks the order as changed.
				if (numSeries == count) {
					for (int i = 0; i < count; i++) {
						// Every element is cast to ChartSeries; any other element type throws
						// ClassCastException.
						final ChartSeries series = (ChartSeries) psLegend
								.get(i);
						if (series.getDataViewIndex() == 0) {
							final int idx = cdv.getSeriesIndex(series.getName());
							// Once set, orderChanged stays true; the rest of the loop then only
							// produces trace output for each later view-0 entry.
							orderChanged = orderChanged || (idx < 0) || (idx != i);
							if (orderChanged && function.isTracing(classOf.Detail)) {
								function.print("series.getName():"
										+ series.getName() + "  idx:" + idx
										+ "  i:" + i);
							}
						}
					}
				}
				else {
					// Differing counts, say 3 legend entries against 2 series, count as a change
					// without any per-series check.
					if (function.isTracing(classOf.Detail))
						function.print("numSeries=" + numSeries
								+ ",  numLegendLabels=" + count);
					orderChanged = true;
				}
			}
		}
		return function.exitFunction(orderChanged);
	}

	/**
	 * Returns true, which matches the HistRealtimeAreaChart held in chartImplList.
	 */
	@Override
	public boolean isHistoricalAndRealtimeSupported() {
		return true;
	}

	@Override
	public void cleanup() {
		final Function function = unit.entry(entryOf.Public,"cleanup()");
		super.cleanup();
		function.exit();
	}

	/**
	 * The three selector getters return fixed names under the areachart prefix.
	 */
	@Override
	public String getCSSHeaderSelector() {
		return "areachart.header";
	}

	@Override
	public String getCSSFooterSelector() {
		return "areachart.footer";
	}

	@Override
	public String getCSSLegendSelector() {
		return "areachart.legend";
	}

	@Override
	public boolean cssSupported() {
		return true;
	}

	/**
	 * Builds a live time-axis chart from a limited copy of the current rows. createChart does
	 * nothing when the chart has no data view or the view has no X axis.
	 */
	protected class RealtimeAreaChart extends AbstractRealtimeChart {
		protected RealtimeAreaChart() {
			super();
		}

		public void createChart() {
			final Function function = unit.entry(entryOf.Public,
					"RealtimeAreaChart.createChart()");
			final ChartDataView cdv = (chart != null && chart.getNumData() > 0) ? chart
					.getDataView(0)
					: null;
			final JCAxis pictoAxis = (cdv != null) ? cdv.getXAxis() : null;

			if (cdv != null && pictoAxis != null) {
				final long currentTime = System.currentTimeMillis();
				pictoAxis.setPlacement(5);
				pictoAxis.setAnnotationMethod(2);
				pictoAxis.setTimeUnit(1000L);
				// The axis counts in seconds from one second before now; currentTimeValue is the
				// axis position of now and is passed to both appendDataItems calls.
				pictoAxis.setTimeBase(new Date(currentTime - 1000L));
				final double currentTimeValue = pictoAxis.dateToValue(new Date(
						currentTime));

				boolean isIncluded = false;
				final PBased psState = getState();
				Object durationFlag = null;
				if (psState != null) {
					durationFlag = psState
							.getProperty("-4247a");
				}
				if (durationFlag instanceof Boolean) {
					isIncluded = ((Boolean) durationFlag).booleanValue();
					if (function.isTracing(classOf.Detail)) {
						function.print("durationIncludedInBounds from state=" + isIncluded);
					}
				}
				// When included, the max is now plus duration seconds, so a duration of 3600 puts
				// it 3,600,000 ms ahead; otherwise the axis picks its own max.
				if (isIncluded) {
					final Date maxDate = new Date(currentTime + (duration * 1000));
					final double max = pictoAxis.dateToValue(maxDate);
					pictoAxis.setMax(max);
				}
				else {
					pictoAxis.setMaxIsDefault(true);
				}

				PBasedTable limitedModel = null;
				PBasedTable overlayLimitedModel = null;
				try {
					// Both models are limited with argument 1. Any exception discards both, so
					// setDataSource is not called and cdv keeps its previous data source, while
					// the overlay branch below releases any existing overlay adapter.
					limitedModel = createLimitedModel(filteredModel, 1);
					if (hasOverlay() && overlayModel != null) {
						overlayLimitedModel = createLimitedModel(overlayModel, 1);
					}
				} // try
				catch (Exception e) {
					limitedModel = null;
					overlayLimitedModel = null;
					if (function.isTracing(classOf.Error)) {
						function.print("EXCEPTION: error filtering model: " + e);
						function.print("EXCEPTION: model: "
								+ filteredModel.toString());
					}
				}

				if (limitedModel != null) {
					// The new adapter is seeded with the limited rows through appendDataItems
					// before it is attached to the view.
					modelAdapter = new JCChartMdlRealtimeCol(limitedModel,
							categoryColumnId, categoryUnfilteredIndex,
							categoryFilteredIndex, refresh, duration,
							isPreview);
					modelAdapter.setTruncate(true);

					final JCIRealtimeChartMdl mdl = (JCIRealtimeChartMdl) modelAdapter;
					mdl.appendDataItems(limitedModel,unfilteredModel,
							currentTimeValue,false);
					cdv.setDataSource(modelAdapter);
				}
				else {
					if (function.isTracing(classOf.Detail)) {
						function
						.print("WARNING: Unable to update Chart from chartModel: "
								+ limitedModel);
					}
				}

				// Without a limited overlay model, an existing overlay adapter is cleaned up and
				// cleared instead of being kept.
				if (hasOverlay && overlayLimitedModel != null) {
					overlayAdapter = new JCChartMdlRealtimeCol(
							overlayLimitedModel, categoryColumnId,
							categoryUnfilteredIndex, overlayCategoryFilteredIdx,
							refresh, duration, isPreview);

					overlayAdapter.setTruncate(true);
					final JCIRealtimeChartMdl mdl = (JCIRealtimeChartMdl) overlayAdapter;
					mdl.appendDataItems(overlayLimitedModel,unfilteredModel,
							currentTimeValue,false);
					updateOverlay();
				}
				else if (overlayAdapter != null) {
					overlayAdapter.cleanup();
					overlayAdapter = null;
				}
			}
			function.exit();
		}

		/**
		 * Forwards with the fixed second argument 1, the same value createChart passes directly.
		 */
		@Override
		protected PBasedTable createLimitedModel(PBasedTable mdl) {
			return super.createLimitedModel(mdl, 1);
		}

		@Override
		protected boolean disconnectDataSourceIfNeeded(ChartDataView cdv,
				PBasedTable mdl) {
			final Function function = unit.entry(entryOf.Public,
					"AbstractChartImpl.disconnectDataSourceIfNeeded(ChartDataView,PBasedTable)");

			// Every check runs before the results are combined, so each setter stores its new
			// value even when an earlier one already reported a change. The refresh rate is not
			// reread in preview mode.
			boolean clearChart = false;
			final boolean durationChanged = setDurationFromState();
			final boolean refreshChanged = isPreview ? false
					: setRefreshRateFromState(true);
			final boolean orderChanged = hasColumnOrderChanged();
			final boolean disconnectRequired = super.disconnectDataSourceIfNeeded(
					cdv,mdl);
			// These three assignments amount to orderChanged || durationChanged || refreshChanged.
			clearChart = orderChanged ? orderChanged : clearChart;
			clearChart = !clearChart ? durationChanged : clearChart;
			clearChart = !clearChart ? refreshChanged : clearChart;
			if (clearChart && !disconnectRequired) {
				// we are forcing disconnect of DataSource: clear chart
				clearChart();
			}
			// True when a local setting changed or the superclass required a disconnect; the chart
			// is cleared here only in the first case, when the superclass did not require one.
			return function.exitFunction(clearChart || disconnectRequired);
		}

	} // class RealtimeAreaChart

	/**
	 * Stops auto refresh, then builds a history-column model over the filtered and unfiltered
	 * tables, keyed on the category and history columns, and attaches it to data view 0.
	 */
	protected class HistoricalAreaChart extends AbstractChartImpl {
		protected HistoricalAreaChart() {
			super();
		}

		public void createChart() {
			final Function function = unit.entry(entryOf.Public,
					"HistoricalAreaChart.createChart()");

			stopAutoRefresh();
			final ChartDataView cdv = (chart != null && chart.getNumData() > 0) ? chart
					.getDataView(0)
					: null;
			final JCAxis pictoAxis = (cdv != null) ? cdv.getXAxis() : null;

			modelAdapter = new JCChartMdlHistCol(filteredModel,unfilteredModel,
					categoryColumnId, categoryUnfilteredIndex,
					categoryFilteredIndex, historyColumnId,
					historyUnfilteredIndex, historyFilteredIndex, pictoAxis);
			// A non-null model from the adapter replaces filteredModel; null keeps the previous
			// table.
			final PBasedTable mdl = modelAdapter.getModel();
			if (mdl != null)
				filteredModel = mdl;

			modelAdapter.setTruncate(true);

			cdv.setDataSource(modelAdapter);
			setSeriesNames(modelAdapter,cdv);

			// The instanceof test also rejects a null overlayModel.
			if (hasOverlay && overlayModel instanceof PBasedTable) {
				overlayAdapter = new JCChartMdlHistCol(overlayModel,
						unfilteredModel, categoryColumnId,
						categoryUnfilteredIndex, overlayCategoryFilteredIdx,
						historyColumnId, historyUnfilteredIndex,
						overlayHistoryFilteredIdx, pictoAxis);
				overlayAdapter.setTruncate(true);
				updateOverlay();
			}
			else if (overlayAdapter != null) {
				overlayAdapter.cleanup();
				overlayAdapter = null;
			}
			function.exit();
		}
	}

	/**
	 * Combines history and live data; it needs the history column in the unfiltered model
	 * (historyUnfilteredIndex >= 0), otherwise it traces a warning and clears the chart.
	 */
	protected class HistRealtimeAreaChart extends AbstractRealtimeChart {
		protected HistRealtimeAreaChart() {
			super();
		}

		public void createChart() {

			final Function function = unit.entry(entryOf.Public,
					"HistRealtimeAreaChart.createChart()");

			final long startTime = System.currentTimeMillis();

			PBased psState = null;

			final ChartDataView cdv = (chart != null && chart.getNumData() > 0) ? chart
					.getDataView(0)
					: null;
			final JCAxis pictoAxis = (cdv != null) ? cdv.getXAxis() : null;

			if (historyUnfilteredIndex >= 0) {
				modelAdapter = new JCChartMdlHistRealtimeCol(filteredModel,
						unfilteredModel, categoryColumnId,
						categoryUnfilteredIndex, categoryFilteredIndex,
						historyColumnId, historyUnfilteredIndex,
						historyFilteredIndex, refresh, duration, timespan,
						pictoAxis);

				modelAdapter.setTruncate(true);

				cdv.setDataSource(modelAdapter);

				if (hasOverlay && overlayModel != null) {
					overlayAdapter = new JCChartMdlHistRealtimeCol(
							overlayModel, unfilteredModel, categoryColumnId,
							categoryUnfilteredIndex, overlayCategoryFilteredIdx,
							historyColumnId, historyUnfilteredIndex,
							overlayHistoryFilteredIdx, refresh, duration,
							timespan, pictoAxis);

					overlayAdapter.setTruncate(true);
					updateOverlay();
				}
				else {
					overlayAdapter = null;
				}
				boolean isIncluded = false;
				psState = getState();
				Object durationFlag = null;
				if (psState != null) {
					durationFlag = psState
							.getProperty("-4247a");
				}
				if (durationFlag instanceof Boolean) {
					isIncluded = ((Boolean) durationFlag).booleanValue();
					if (function.isTracing(classOf.Detail)) {
						function.print("durationIncludedInBounds from state=" + isIncluded);
					}
				}
				// Only the not-included case touches the axis here, resetting its max to default;
				// when -4247a is true the max is left as the model adapter sets it.
				if (!isIncluded) {
					pictoAxis.setMaxIsDefault(true);
				}
			}
			else {
				if (function.isTracing(classOf.Error)) {
					function
					.print("WARNING: Historical timestamp attribute is not available, historyUnfilteredIndex="
							+ historyUnfilteredIndex);
				}
				clearChart();
			}

			if (function.isTracing(classOf.Detail)) {
				function.print("method execution time="
						+ (System.currentTimeMillis() - startTime));
			}
			function.exit();
		}

		/**
		 * Adds a timespan check to the realtime checks. If nothing changed, a current data source
		 * that is not a JCIHistRealtimeChartMdl still forces clearing; a null data source does
		 * not.
		 */
		@Override
		protected boolean disconnectDataSourceIfNeeded(ChartDataView cdv,
				PBasedTable mdl) {
			final Function function = unit.entry(entryOf.Public,
					"HistRealtimeAreaChart.disconnectDataSourceIfNeeded(ChartDataView,PBasedTable)");

			boolean clearChart = false;
			final boolean timespanChanged = setTimeSpanFromModel();
			final boolean durationChanged = setDurationFromState();
			final boolean refreshChanged = isPreview ? false
					: setRefreshRateFromState(true);
			final boolean orderChanged = hasColumnOrderChanged();
			final boolean disconnectRequired = super
					.disconnectDataSourceIfNeeded(cdv,mdl);
			clearChart = orderChanged ? orderChanged : clearChart;
			clearChart = !clearChart ? durationChanged : clearChart;
			clearChart = !clearChart ? refreshChanged : clearChart;
			// The combined chain is orderChanged || durationChanged || refreshChanged ||
			// timespanChanged.
			clearChart = !clearChart ? timespanChanged : clearChart;
			if (!clearChart) {
				// clear the chart if the current data source is not a
				// historical-and-realtime model
				final ChartDataModel dataModel = cdv.getDataSource();
				if (dataModel != null) {
					if (!(dataModel instanceof JCIHistRealtimeChartMdl)) {
						clearChart = true;
						if (function.isTracing(classOf.Detail)) {
							function.print("obj class:"
									+ dataModel.getClass().getName());
						}
					}
				}
			}
			if (clearChart && !disconnectRequired) {
				// we are forcing disconnect of DataSource: clear chart
				clearChart();
			}
			return function.exitFunction(clearChart || disconnectRequired);
		}

	} // class HistRealtimeAreaChart

	/**
	 * Reads the changed property's name from event element -15030; only -4247a is handled here,
	 * and every other name goes to the superclass listener.
	 */
	class AreaChartPropertyListener extends ChartPropertyListener {
		AreaChartPropertyListener() {
			super();
		}

		@Override
		public void propertyChanged(final PBasedEvent evt) {

			if (evt != null) {
				final String name = (String) evt.getPropertyElement(
						"-15030").getValue();
				if (name.equals("-4247a")) {
					setDurationIncludedInBoundsFromState();
				}
				else {
					super.propertyChanged(evt);
				}
			}
		}
	}

	/**
	 * Marks context property -4071 TRUE after the superclass setUp, so that setup still sees the
	 * earlier value.
	 */
	@Override
	public void setUp() {
		final Function function = unit.entry(entryOf.Public,"setUp()");
		super.setUp();
		final Context context = getContext();
		if (context != null) {
			context.putProperty("-4071",Boolean.TRUE);
		}
		function.exit();
	}

	/**
	 * Created lazily once and reused, so the same instance is added in registerComponentListeners
	 * and removed in deregisterComponentListeners.
	 */
	private ChartPropertyListener listener;

	@Override
	public void registerComponentListeners() {
		final Function function = unit.entry(entryOf.Public,
				"registerComponentListeners()");
		// getState() must return a PBasedModel or null here; any other PBased type throws
		// ClassCastException.
		final PBasedModel state = (PBasedModel) getState();
		if (state != null) {
			if (listener == null) {
				listener = new AreaChartPropertyListener();
			}
			state.addPBasedListener(listener);
		}
		super.registerComponentListeners();
		function.exit();
	}

	@Override
	public void deregisterComponentListeners() {
		final PBasedModel state = (PBasedModel) getState();
		if (state != null && listener != null) {
			state.removePBasedListener(listener);
		}
		super.deregisterComponentListeners();
	}

	/**
	 * Applies only the chart type from state and does not call the superclass method.
	 */
	@Override
	public void setInfoFromState() {
		final Function function = unit.entry(entryOf.Public,
				"setInfoFromState()");
		setChartTypeFromState();
		function.exit();
	}

	/**
	 * Returns true if the superclass reports a duration change or the -4247a flag flips. Example:
	 * cached true, property removed: the field becomes false but the result stays whatever the
	 * superclass returned. Nothing changes when there is no state.
	 */
	@Override
	public boolean setDurationFromState() {

		final Function function = unit.entry(entryOf.Public,
				"setDurationFromState");
		boolean result = false;
		final PBasedModel state = (PBasedModel) getState();
		if (state != null) {
			result = super.setDurationFromState();
			final Object obj = state
					.getProperty("-4247a");
			if (obj instanceof Boolean) {
				final boolean val = ((Boolean) obj).booleanValue();
				if (val != durationIncludedInBounds) {
					durationIncludedInBounds = val;
					result = true;
					if (function.isTracing(classOf.Detail)) {
						function.print("new durationIncludedInBounds: " + durationIncludedInBounds);
					}
				}
			}
			else {
				// use default value
				durationIncludedInBounds = false;
				if (function.isTracing(classOf.Detail)) {
					function.print("no durationIncludedInBounds information in state; use default false ");
				}
			}
		}
		return function.exitFunction(result);
	}
}
