/*
 * Adapts a JClass chart into a line chart that can show realtime samples, historical rows, or
 * historical rows followed by realtime samples, plotting table columns as series or, when the
 * state flag "-4250A" is true, table rows as series. The constructor installs three chart
 * implementations (realtime, historical, historical-then-realtime), and setUp prepares the axes,
 * the current-time marker and the hole value before any of them draws. Each implementation picks a
 * row, column or category model adapter from the cached plotRows field, the category column and
 * the history column, then sets it as the source of data view 0. Before reuse,
 * disconnectDataSourceIfNeeded syncs the cached settings from state and clears the chart when
 * anything that shapes the series has changed. Tool bar methods add or remove the situation,
 * statistical and historical baseline tools from the same conditions, and registerAdapterType
 * publishes the adapter type with its default plot style.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.AdapterType;
import candle.fw.pres.AdapterTypeTable;
import candle.fw.pres.Context;
import candle.fw.pres.dialogs.AddHistoricalBaselineDialog;
import candle.fw.pres.dialogs.AddStatisticalBaselineDialog;
import candle.fw.pres.dialogs.SituationBaselineDialog;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import com.klg.jclass.chart.ChartDataModel;
import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.ChartDataViewSeries;
import com.klg.jclass.chart.JCAxis;
import com.klg.jclass.chart.JCChartArea;
import com.klg.jclass.chart.JCDataIndex;
import com.klg.jclass.chart.JCMarker;
import com.klg.jclass.util.legend.JCLegend;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.Container;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Most fields and helpers used here (chart, duration, refresh, the category and history indices,
 * the models and baseline tables) come from JCChartAdapter and its supertypes; this class adds
 * only the listener, the sample count and the cached plot mode.
 */
public class JCLineChartAdapter extends JCChartAdapter {

    /**
     * Property listener on the state model: created and added in registerComponentListeners,
     * removed in deregisterComponentListeners, and dropped in cleanup.
     */
    private transient ChartPropertyListener listener;
    /**
     * Expected number of samples in the chart window, computed as duration / refresh with integer
     * division; isDataPointChanged compares it against a fresh value and stores the new one.
     */
    private transient int dataPoints;
    /**
     * Cached copy of the "-4250A" state flag that is updated only by setPlotTypeFromState; the
     * inner chart classes read this field, while plotRows() reads the state directly, so the two
     * can differ until setPlotTypeFromState runs.
     */
    private transient boolean plotRows = false;

    // tracing
    static Unit unit = null;
    static {
        // Trace unit shared by every method; each method opens a Function through unit.entry and
        // closes it with exit or exitFunction, which also passes the return value through.
        unit = new Unit("JCLineChartAdapter", "candle.fw.pres.adapters", "1.21");
    }

    public final static String IBMCopyright = FW_Globals.IBMCopyright;

    /** Default constructor */

    public JCLineChartAdapter() throws Exception {
        // On the failure path the exception is rethrown before function.exit, so the trace entry
        // is closed only when construction succeeds.
        Function function = unit.entry(entryOf.Public, "JCLineChartAdapter()");
        try {
            setChartType(4);
            this.effect = false;
            // Starting values: duration is in seconds, as createChart adds duration * 1000 to a
            // millisecond time, so 3600 spans one hour.
            this.refresh = -30;
            this.duration = 3600;
            // Computed from the fixed 30 rather than from refresh: 3600 / 30 = 120. A later
            // refresh of 60 gives 3600 / 60 = 60, so the first isDataPointChanged reports a
            // change.
            this.dataPoints = this.duration / 30;
            this.listener = null;

            // One slot per entry in ChartConstants.chartImplTypes, filled in the order realtime
            // (0), historical (1), historical-then-realtime (2); any slots beyond index 2 stay
            // null.
            this.chartImplList = new IChartImpl[ChartConstants.chartImplTypes.length];
            this.chartImplList[0] = new RealtimeLineChart();
            this.chartImplList[1] = new HistoricalLineChart();
            this.chartImplList[2] = new HistRealtimeLineChart();

            // Legend settings
            final JCLegend legend = chart.getLegend();
            // The same JCMultInstLegend object both populates and renders the legend, so its
            // entries and their drawing come from one place.
            final JCMultInstLegend majContent = new JCMultInstLegend(chart);
            legend.setLegendPopulator(majContent);
            legend.setLegendRenderer(majContent);
            legend.setVisible(true);
            // turn off the tool tip on the legend in the library
            legend.setItemTextToolTipEnabled(false);

            // populate observer table
            for (int i = 0; i < BASELINES.length; i++) {
                // Every baseline key is put with a null observer, so the table holds each key
                // before any baseline request exists; cleanup walks the same BASELINES keys to
                // release observers.
                baselineObserverTable.put(BASELINES[i], null);
            }
        } catch (Exception e) {
            // Any failure during construction is traced and turned into an InstantiationException
            // that carries only the original exception's text.
            if (function.isTracing(classOf.Error))
                function.print("EXCEPTION: JCLineChartAdapter construction failed: " + e.toString());
            throw new InstantiationException(e.toString());
        }
        function.exit();
    }

    /** Prepare the chartImp prior to its use by function related to repaint, refresh, etc. */
    @Override
    public void setUp() {
        Function function = unit.entry(entryOf.Public, "setUp()");
        // Start time for the execution-time trace printed at the end; it is taken before
        // super.setUp so the supertype's work is included.
        long l = System.currentTimeMillis();
        // The supertype sets up first; only then are data view 0 and the chart area read and
        // styled.
        super.setUp();
        final ChartDataView dataView = chart.getDataView(0);
        dataView.getXAxis().getGridStyle().setLineColor(Colors.chartGrid());
        final JCChartArea chartArea = chart.getChartArea();

        // setup primary Y axis
        final JCAxis yAxis = dataView.getYAxis();
        yAxis.setPlacement(1);
        // The primary Y grid uses the same chart grid colour as the X grid set above.
        yAxis.getGridStyle().setLineColor(Colors.chartGrid());

        // ensure second y axis is added ONLY ONCE since this one method is called multiple times
        boolean hasSecondYAxis = false;
        JCAxis y2Axis = null;
        // The view stored under key 16 is the one whose Y axis may be the second axis; a second
        // axis counts as present only when that view exists and its Y axis is not the primary one,
        // which keeps repeated setUp calls from stacking axes.
        final ChartDataView twoYView = chartDataViewTable.get(16);
        if (twoYView != null) {
            y2Axis = twoYView.getYAxis();
            if (y2Axis != null && y2Axis != yAxis) // is not the primary axis
                hasSecondYAxis = true;
        }
        // A blank vertical axis is built with placement 2 and tick spacing 0.0; if the chart area
        // already has more than one Y axis, slot 1 is cleared first, then the new axis is placed
        // in slot 1.
        if (!hasSecondYAxis) {
            y2Axis = new JCAxis();  //create a new axis - a blank JCAxis using default values
            y2Axis.setVertical(true);
            y2Axis.setPlacement(2);
            y2Axis.setTickSpacing(0.0);
            if(chartArea.getYAxes().size() > 1)
                chartArea.setYAxis(1, null); //drop a previously added second y axis
            chartArea.setYAxis(1, y2Axis); //Assign to second position
        }

        // add marker for current time
        JCMarker currentTimeMarker = null;
        // Markers are searched by label so a repeated setUp reuses the existing current-time
        // marker instead of adding another one.
        for (int i = 0, size = dataView.getNumMarkers(); i < size; ++i) {
            JCMarker mrk = dataView.getMarker(i);
            if ("__CurrentTimeMarker__".equals(mrk.getLabel())) {
                currentTimeMarker = mrk;
                break;
            }
        }
        if (currentTimeMarker == null) {
            // Placeholder position of -1.0; setMarkerPosition later removes this marker and adds
            // one at the model's current time, using the same label and colour.
            currentTimeMarker = new JCMarker("__CurrentTimeMarker__", -1.0);
            currentTimeMarker.getLineStyle().setColor(Colors.chartMarker());
            currentTimeMarker.setAssociatedWithYAxis(false);
            dataView.addMarker(currentTimeMarker);
        }

        // values equal to Double.MAX_VALUE are treated as holes
        dataView.setHoleValue(Double.MAX_VALUE);

        // activate listening of Property Change Events
        final Context css = getContext();
        // The "-4071" flag is set only when a context is attached; without one, setUp finishes
        // without it.
        if (css != null)
            css.putProperty("-4071", Boolean.TRUE);
        if (function.isTracing(classOf.Detail))
            function.print("method execution time=" + (System.currentTimeMillis() - l));
        function.exit();
    }

    /**
     * Baselines from state are applied only when plotting by column; in plot-by-row mode this
     * override does nothing, and the check reads the state flag rather than the cached field.
     */
    @Override
    public void setHistoricalBaselinesFromState() {
        final Function function = unit.entry(entryOf.Public, "setHistoricalBaselinesFromState()");
        if (!plotRows())
            super.setHistoricalBaselinesFromState();
        function.exit();
    }

    /**
     * Compares the state's "-4250A" flag with the cached plotRows field and returns true only on a
     * change of mode. Example: cached false, state true gives true, removes "-4677" and "-4679"
     * from the state and caches true; a second call then returns false. The field is written on
     * every call.
     */
    public boolean setPlotTypeFromState() {
        final Function function = unit.entry(entryOf.Public, "setPlotTypeFromState");
        boolean baselinesUpdated = false;

        final MutablePBased state = getState();
        // A missing property counts as false, so a state without "-4250A" plots by column.
        final boolean plotRow = ((Boolean) state.getProperty("-4250A", Boolean.FALSE)).booleanValue();
        if (plotRow != plotRows) {
            baselinesUpdated = true;
            //remove the following two properties, no longer needed
            if (plotRow) {
                // The two properties are removed only on a switch into plot-by-row mode; switching
                // back to columns leaves the state as it is.
                if (state.containsProperty("-4677"))
                    state.removeProperty("-4677");
                if (state.containsProperty("-4679"))
                    state.removeProperty("-4679");
            }
        }
        plotRows = plotRow;
        return function.exitFunction(baselinesUpdated);
    }

    /**
     * Reads the flag from the state on every call, so it reflects the newest setting even before
     * setPlotTypeFromState has updated the cached field.
     */
    public boolean plotRows() {
        final Function function = unit.entry(entryOf.Public, "plotRows");
        final MutablePBased state = getState();
        return function.exitFunction(((Boolean) state.getProperty("-4250A", Boolean.FALSE)).booleanValue());
    }

    /**
     * Always the opposite of plotRows(), so it also reads the state rather than the cached field.
     */
    public boolean plotColumns() {
        return !plotRows();
    }

    /**
     * In plot-by-row mode historical baselines are never reported as changed; otherwise the
     * supertype decides.
     */
    @Override
    public boolean isHistoricalBaselineChanged() {
        return unit.entry(entryOf.Public, "isHistoricalBaselineChanged").exitFunction(plotRows() ? false : super.isHistoricalBaselineChanged());
    }

    // check to see if data point is changed
    public boolean isDataPointChanged() {
        final Function function = unit.entry(entryOf.Public, "isDataPointChanged");
        boolean dataPointChanged = false;
        if (dataPoints >= 0) {
            final int pts = duration / refresh;

            if (dataPoints != pts) {
                dataPoints = pts;
                dataPointChanged = true;
            }

        }
        return function.exitFunction(dataPointChanged);
    }

    // overridden method
    @Override
    public void handleLegendLabels(PBasedTable tableModel) {
        final Function function = unit.entry(entryOf.Public, "handleLegendLabels(PBasedTable)");

        // Chooses one of three paths: no series in state, series in state but legend changed, or
        // nothing changed.
        final PBasedModel state = (PBasedModel) getState();

        // "-4220" holds the Vector of ChartSeries entries that the state keeps for the legend;
        // null means the state has never been filled.
        final Vector chartSeries = (Vector) state.getProperty("-4220");

        // With no series in state, the state is built from the chart's current legend using the
        // plot chart colours, then read back into the legend so both agree.
        if (chartSeries == null) {
            //we have no info in state nor chart
            createStateFromLegendLabel(ChartConstants.PlotChartDefaultColors,
                                       ChartConstants.PlotChartSeriesColors);

            //did the state, we need to be sure the interaction props
            setLegendLabelFromState();
        } else if (isLegendLabelChanged(tableModel)) {
            boolean settingsMayBeDeleted = false;
            // Settings may be dropped only in plot-by-row mode when the category column id has
            // changed: null to a value, a value to null, or one value to another. Null to null, or
            // the same value twice, keeps the settings.
            if (plotRows() && ((oldCategoryColumnId == null && categoryColumnId != null)
                               || (oldCategoryColumnId != null && !(oldCategoryColumnId.equals(categoryColumnId))))) {

                settingsMayBeDeleted = true; //change the category column setting for Plot By Row
                // Even with a category change, a switch between historical and non-historical data
                // keeps the settings.
                if (hadHistoricalData != isHistorical)
                    settingsMayBeDeleted = false; //connection type changed; settings are not deleted here
            }
            // The flag tells updateStateFromLegendLabel whether settings tied to old series may be
            // removed while rewriting the state from the legend.
            updateStateFromLegendLabel(settingsMayBeDeleted, ChartConstants.PlotChartDefaultColors, ChartConstants.PlotChartSeriesColors);
        } else
            setLegendLabelFromState();

        function.exit();
    }



    /* Check if Legend Label has changed or not */
    @Override
    public boolean isLegendLabelChanged(PBasedTable tableModel)  //overridden
    {
        // In column mode the supertype decides. In row mode the state's series, the chart's series
        // and the model's columns are compared, and the result feeds disconnectDataSourceIfNeeded
        // and handleLegendLabels. It can also rewrite the state itself when a chart series has no
        // entry in the state.
        final Function function = unit.entry(entryOf.Public, "isLegendLabelChanged(PBasedTable)");
        boolean labelsHaveChanged = false;
        if (!plotRows())
            labelsHaveChanged = super.isLegendLabelChanged(tableModel);
        else {
            // get info from State
            final PBasedModel state = (PBasedModel) getState();
            final Vector chartSeries = (Vector) state.getProperty("-4220", true);
            // Number of ChartSeries entries in the state, or 0 when there is no series vector,
            // which limits the name searches below.
            final int stateSize = chartSeries != null ? chartSeries.size() : 0;
            int numChartSeries = 0;
            // When a second Y-axis view exists, series are counted over data views 0 and 1;
            // otherwise only view 0 is counted.
            final boolean hasTwoYAxis = chartDataViewTable.get(Integer.valueOf(16)) != null;
            ChartDataView dataView = null;

            for (int i = 0, sz = hasTwoYAxis ? 2 : 1; i < sz; ++i) {
                dataView = chart.getDataView(i);
                numChartSeries += dataView.getNumSeries();
            }
            if (function.isTracing(classOf.Detail))
                function.print("numChartSeries=" + numChartSeries);

            // get info from tableModel
            int numModelCol = 0;
            // Data columns are the model's columns minus the filtered history column and minus the
            // category column when it is set, differs from the history column and is present in
            // the filtered model. Example: 5 columns with history and a separate category column
            // gives 3. This count is used only when the state has no series.
            Sequence tableColumns = null;
            if (tableModel != null) {
                tableColumns = tableModel.getColumns();
                if (tableColumns != null) {
                    numModelCol = tableColumns.size();
                    if (historyFilteredIndex >= 0)
                        --numModelCol;
                    if (categoryColumnId != null && categoryColumnId.length() > 0
                            && !categoryColumnId.equals(historyColumnId)
                            && categoryFilteredIndex >= 0)
                        --numModelCol;
                }
                if (function.isTracing(classOf.Detail))
                    function.print("model has " + numModelCol + " columns");
            }

            // now compare state vs. chart
            if (chartSeries == null) {
                if (tableModel == null) // both null (nothing is done)
                {
                    if (numChartSeries > 0) //irregular
                        labelsHaveChanged = true;
                } else  //we have some data elements, meaning the chart is undefined
                if (tableModel != null) {
                    if (numModelCol >= 1) // state undefined; chart undefined; model has data
                        labelsHaveChanged = true;
                    else if (numModelCol == 0 && numChartSeries > 0) //we have data
                        labelsHaveChanged = true;
                }
            } else if (chartSeries != null) {
                // we have some info in the state
                if (tableModel == null) // state has data; but no data (no data for request is special case)
                {
                    labelsHaveChanged = true;
                } else if (numChartSeries != 0) { //state has data; and model has data as well
                    //attributes that are in the model
                    OrderedSet attrsInModel = new OrderedSet();
                    int cnt = tableModel.getColumnCount();
                    String label = null;
                    for (int i = 0; i < cnt; ++i) {
                        if (i == categoryFilteredIndex || i == historyFilteredIndex)
                            continue;
                        attrsInModel.add((String) ((Attribute) tableModel.getColumn(i)).getProperty("-1022"));
                    }

                    //attributes that are in the chart
                    OrderedSet attrsInChart = new OrderedSet();
                    // Chart attributes come only from data view 0, and only when its source is a
                    // JCIChartDataModel; any other source leaves the set empty, which differs from
                    // a non-empty model set and so reports a change. Example: model {A, B} against
                    // chart {A} gives true.
                    dataView = chart.getDataView(0);
                    if (dataView != null) {
                        ChartDataModel cdm = dataView.getDataSource();
                        if (cdm instanceof JCIChartDataModel) {
                            Vector v = ((JCIChartDataModel) cdm).getAttributeList();
                            if (v != null) {
                                int s = v.size();
                                Attribute attr = null;
                                for (int i = 0; i < s; i++) {
                                    attr = (Attribute) v.get(i);
                                    attrsInChart.add((String) attr.getProperty("-1022"));
                                }
                            }
                        }
                    }
                    labelsHaveChanged = !attrsInModel.equals(attrsInChart);
                    if (labelsHaveChanged && function.isTracing(classOf.Detail))
                        function.print("attrsInModel: " + attrsInModel + " attrsInChart: " + attrsInChart);
                    // now check each series is the same
                    attrsInModel = null;
                    attrsInChart = null;
                    if (!labelsHaveChanged) {
                        ChartSeries theSeries = null;
                        boolean needUpdate = false;
                        // now check labels
                        for (int i = 0, sz = hasTwoYAxis ? 2 : 1; i < sz; ++i) {
                            dataView = chart.getDataView(i);
                            for (int j = 0, suz = dataView.getNumSeries(); j < suz; ++j) {
                                final String chartSeriesLabel = dataView.getSeries(j).getName();
                                String seriesNameInState = null;
                                String lablInState = null;
                                String seriesNameInModel;
                                int matchingIndex = -1;
                                // When names repeat within a view, view 0 takes the first matching
                                // state entry and view 1 the last, because the searches run in
                                // opposite directions.
                                if (i == 0) {
                                    for (int k = 0; k < stateSize; ++k) {
                                        theSeries = (ChartSeries) chartSeries.elementAt(k);
                                        if (theSeries.getDataViewIndex() == i) {
                                            label = theSeries.getName();
                                            if (label != null && label.equals(chartSeriesLabel)) {
                                                matchingIndex = k;
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    for (int k = stateSize - 1; k >= 0; --k) {
                                        theSeries = (ChartSeries) chartSeries.elementAt(k);
                                        if (theSeries.getDataViewIndex() == i) {
                                            label = theSeries.getName();
                                            if (label != null && label.equals(chartSeriesLabel)) {
                                                matchingIndex = k;
                                                break;
                                            }
                                        }
                                    }
                                }

                                // now compare the corresponding info in the tableModel
                                if (matchingIndex >= 0) {
                                    theSeries = (ChartSeries) chartSeries.elementAt(matchingIndex);
                                    String tempLabelInState = null;
                                    seriesNameInState = theSeries.getName();
                                    tempLabelInState = theSeries.getLabel();
                                    lablInState = ChartUtility.removeControlCharacters(NamedAttributeHelper.resolveText(tempLabelInState), true);

                                    // seriesNameInModel, vs. getName
                                    ChartDataModel cdm = dataView.getDataSource();
                                    if (cdm instanceof JCIChartDataModel)
                                        seriesNameInModel = ((JCIChartDataModel) cdm).getSeriesName(j);
                                    else
                                        seriesNameInModel = modelAdapter.getSeriesName(j);

                                    ChartDataViewSeries chartDataViewSeries = dataView.getSeries(j);
                                    String nameInChart = chartDataViewSeries.getName();
                                    String labelInChart = chartDataViewSeries.getLabel();

                                    if (function.isTracing(classOf.Detail)) {
                                        StringBuffer buffer = new StringBuffer("series[");
                                        buffer.append(j).append("] name in state: ").append(seriesNameInState);
                                        buffer.append(", label in state: ").append(lablInState);
                                        buffer.append(", name in model: ").append(seriesNameInModel);
                                        buffer.append(", name in chart: ").append(nameInChart);
                                        buffer.append(", label in chart: ").append(labelInChart);
                                        function.print(buffer.toString());
                                        buffer = null;
                                    }

                                    if (!seriesNameInModel.equals(seriesNameInState) ||
                                            !lablInState.equals(labelInChart)) {
                                        labelsHaveChanged = true;
                                        break;                     // exit inner loop
                                    }

                                } //end for matching index in the chartSeries
                                else {
                                    if (function.isTracing(classOf.Detail))
                                        function.print("no info in state for chart series :" + chartSeriesLabel);
                                    theSeries = null;
                                    needUpdate = true;
                                }

                            } //for j
                        } //for i
                        // in case my state has more than what is in the chart or not populated correctly,
                        // rewrite the state using the current chart seting
                        if (needUpdate) {
                            // The rewrite allows settings to be deleted and runs after every view
                            // has been checked; the method can still return false here, since a
                            // missing state entry alone does not count as a label change.
                            updateStateFromLegendLabel(true, ChartConstants.PlotChartDefaultColors,
                                                       ChartConstants.PlotChartSeriesColors);
                        }
                    } //if !labelsHaveChanged
                } //if( numChartSeries != 0 )  // state has data; and model has data as well
            } //else if chartSeries != null
        }
        return function.exitFunction(labelsHaveChanged);
    }


    /*
    ** sets the current time marker position to the current day and time
    */
    public void setMarkerPosition() {
        // Needs data view 0 and a model adapter; without either the marker is left where it is.
        // Otherwise the old marker is removed and a new one is added at the adapter's current
        // time, so exactly one current-time marker stays on the view.
        final Function function = unit.entry(entryOf.Public, "setMarkerPosition()");
        final ChartDataView dataView = chart.getDataView(0);
        if (dataView != null && modelAdapter != null) {
            // remove previous time marker
            removeCurrentTimeMarker();
            // add current time marker
            JCMarker currentTimeMarker = new JCMarker("__CurrentTimeMarker__", modelAdapter.getCurrentTime());
            currentTimeMarker.getLineStyle().setColor(Colors.chartMarker());
            currentTimeMarker.setAssociatedWithYAxis(false);
            dataView.addMarker(currentTimeMarker);
        }
        function.exit();
    }

    @Override
    public boolean isHistoricalAndRealtimeSupported() {
        return true;
    }

    /**
     * Register any listeners with any Component on which the adapter depends
     */
    @Override
    public void registerComponentListeners() {
        // A new listener is made on every call and added before the supertype registers its own
        // listeners; nothing is added when the adapter has no state.
        final Function function = unit.entry(entryOf.Public, "registerComponentListeners()");
        final PBasedModel state = (PBasedModel) getState();

        if (state != null) {
            // Create an observer, and add it to the state
            listener = new LineChartPropertyListener();
            state.addPBasedListener(listener);
        }
        super.registerComponentListeners();
        function.exit();
    }

    /**
     * Deregister any listeners with any Component on which the adapter depends
     */
    @Override
    public void deregisterComponentListeners() {
        final PBasedModel state = (PBasedModel) getState();

        // Removal needs both a state and a listener from an earlier registerComponentListeners
        // call; the supertype's listeners are removed in either case.
        if (state != null && listener != null) {
            state.removePBasedListener(listener);
        }
        super.deregisterComponentListeners();
    }

    @Override
    public void cleanup() {
        // Auto-refresh is stopped before the supertype cleans up, then each collection this class
        // uses is cleared and dropped; after cleanup, the baseline tables and chart view table are
        // null.
        final Function function = unit.entry(entryOf.Public, "cleanup()");
        stopAutoRefresh();

        super.cleanup();

        listener = null;

        lagTime = null;

        if (historicalBaselineColors != null) {
            historicalBaselineColors.clear();
            historicalBaselineColors = null;
        }

        if (historicalBaselineSymbols != null) {
            historicalBaselineSymbols.clear();
            historicalBaselineSymbols = null;
        }

        if (addHistoricalBaselineActionAdapter != null) {
            addHistoricalBaselineActionAdapter.cleanup();
            addHistoricalBaselineActionAdapter = null;
        }

        if (chartDataViewTable != null) {
            chartDataViewTable.clear();
            chartDataViewTable = null;
        }

        if (baselineObserverTable != null) {

            // Each baseline observer stored under a BASELINES key releases its resources before
            // the table itself is cleared.
            for (int i = 0; i < BASELINES.length; i++) {
                BaselineRequestObserver observer = baselineObserverTable.get(BASELINES[i]);

                if (observer != null) {
                    observer.cleanup();
                    observer = null;
                }
            }
            baselineObserverTable.clear();
            baselineObserverTable = null;
        }
        function.exit();
    }

    /**
     * The header, footer and legend selectors all use the "linechart." prefix, so CSS rules for
     * this adapter are kept apart from those of other chart types.
     */
    @Override
    public String getCSSHeaderSelector() {
        return "linechart.header";
    }

    @Override
    public String getCSSFooterSelector() {
        return "linechart.footer";
    }

    @Override
    public String getCSSLegendSelector() {
        return "linechart.legend";
    }

    @Override
    public boolean cssSupported() {
        return true;
    }

    public static void registerAdapterType() {
        // tracing
        final Function function = unit.entry(entryOf.Public, "registerAdapterType()");

        // adapter type model
        final String adapterName = "candle.fw.pres.adapters.JCLineChartAdapter";
        final PBasedModel fcModel = new PBasedModel("PLOT", "candle.fw.pres.AdapterType", "PLOT");
        fcModel.putProperty("-4000", adapterName);
        fcModel.putProperty("-1021A", "kfw.JCLineChartAdapter");
        fcModel.putProperty("-1010", "PBasedTable");
        fcModel.putProperty("-4011", true);
        final PropertySet ps = new PropertySet();
        ps.putProperty("-1020", "PLOT");
        ps.putProperty("-1028", "FW");
        fcModel.putProperty("-1031", ps);
        // The property dialog shows the query, filter and style panels in this order.
        final String[] fcAdapterPanelList = new String[] {"candle.fw.pres.dialogs.QueryPanel", "candle.fw.pres.dialogs.FilterPanel", "candle.fw.pres.dialogs.StylePanel"};
        fcModel.putProperty("-4010", fcAdapterPanelList);
        final PropertySet panelMap = new PropertySet();  //map resource panel name to style panel name
        panelMap.putProperty("Plot", "ChartInfoPanel");
        panelMap.putProperty("Header", "ChartTitlePanel");
        panelMap.putProperty("Footer", "ChartTitlePanel");
        panelMap.putProperty("Legend", "ChartLegendPanel");
        panelMap.putProperty("CategoryAxis", "ChartAxisPanel");
        panelMap.putProperty("ValueAxis", "ChartAxisPanel");
        fcModel.putProperty("-4245", panelMap);
        // Panel name used for image map settings of this chart type.
        fcModel.putProperty("-4244", "LineChartImageMapPanel");
        // Of the panel map keys above, "Header" opens first in the style dialog.
        fcModel.putProperty("-4246", "Header"); //default panel of the style panel dialog


        // component model
        final PBasedModel lcModel = new PBasedModel(adapterName);
        // The display name is resolved from its resource key once, at registration.
        lcModel.putProperty("-1022", NamedAttributeHelper.resolveText("kfw:PLOT_TEXT"));
        lcModel.putProperty("-1021A", "kfw.JCLineChartAdapter");

        // default plot style
        final PBasedModel plotStyle = new PBasedModel();
        plotStyle.putProperty("-4201", 4);
        plotStyle.putProperty("-4202", false);
        plotStyle.putProperty("-4203a", false);
        plotStyle.putProperty("-4204", false);
        plotStyle.putProperty("-4206", "Serif");
        plotStyle.putProperty("-4208", 1);
        plotStyle.putProperty("-4207", 16);
        plotStyle.putProperty("-4209", false);
        plotStyle.putProperty("-4211", "Serif");
        plotStyle.putProperty("-4213", 1);
        plotStyle.putProperty("-4212", 14);
        plotStyle.putProperty("-4214", true);
        plotStyle.putProperty("-4215", true);
        plotStyle.putProperty("-4217", "Dialog");
        plotStyle.putProperty("-4219", 0);
        plotStyle.putProperty("-4218", 10);
        plotStyle.putProperty("-4216", 0);
        plotStyle.putProperty("-4623", false);
        plotStyle.putProperty("-4621", false);
        plotStyle.putProperty("-4622", 0);
        plotStyle.putProperty("-4221", true);
        plotStyle.putProperty("-4223", false);
        plotStyle.putProperty("-4225", "Dialog");
        plotStyle.putProperty("-4227", 0);
        plotStyle.putProperty("-4226", 10);
        plotStyle.putProperty("-4228", 1);
        plotStyle.putProperty("-4222", true);
        plotStyle.putProperty("-4233", false);
        plotStyle.putProperty("-4235", "Dialog");
        plotStyle.putProperty("-4237", 0);
        plotStyle.putProperty("-4236", 10);
        plotStyle.putProperty("-4238", 2);
        plotStyle.putProperty("-4229", "Dialog");
        plotStyle.putProperty("-4231", 0);
        plotStyle.putProperty("-4230", 9);
        plotStyle.putProperty("-4232", 2);
        plotStyle.putProperty("-4239", "Dialog");
        plotStyle.putProperty("-4241", 0);
        plotStyle.putProperty("-4240", 10);
        plotStyle.putProperty("-4242", 1);
        plotStyle.putProperty("-4243", false);
        plotStyle.putProperty("-4247", 3600);
        plotStyle.putProperty("-4247a", true);
        plotStyle.putProperty("-4250A", false);
        plotStyle.putProperty("-4250B", false);
        plotStyle.putProperty("-4250C", 0);
        plotStyle.putProperty("-4063", true);
        plotStyle.putProperty("-2021", 30);

        // resource panel information
        final PropertySet dataModel = new PropertySet();
        // Describes the data the resource panel accepts, with "java.lang.Number" as the required
        // column type.
        dataModel.putProperty("-4057", new String[] { "" });
        dataModel.putProperty("-17500", new String[] { "java.lang.Number" });
        plotStyle.putProperty("-4050", dataModel);
        plotStyle.putProperty("-4683", false);

        lcModel.putProperty("-1029", plotStyle);
        fcModel.putProperty("-4060", lcModel);

        try {
            // ObjectFactory.make builds the AdapterType from the model; any exception it or
            // addAdapterType throws is traced and the method returns normally.
            AdapterTypeTable.addAdapterType((AdapterType) ObjectFactory.make(fcModel));
        } catch (Exception e) {
            if (function.isTracing(classOf.Error)) {
                function.print("EXCEPTION: JCLineChartAdapter could not be registered");
                function.print(e, false);
            }
        }
        function.exit();
    }

    @Override
    public void updateStyle() {
        // The supertype style is applied first, then the chart style and the historical baselines
        // from state; the baselines come last so they are drawn against the updated style.
        final Function function = unit.entry(entryOf.Public, "updateStyle()");
        super.updateStyle();
        setChartStyleFromState();
        setHistoricalBaselinesFromState();
        function.exit();
    }

    @Override
    public boolean isRequestPaginationSupported() {
        // Pagination is offered only for purely historical requests: historical and not
        // historical-then-realtime gives true, and every other combination gives false.
        final Function function = unit.entry(entryOf.Public, "isRequestPaginationSupported()");
        boolean paginate = false;
        if (isHistorical() && !isHistoricalAndRealtime())
            paginate = true;
        return function.exitFunction(paginate);
    }

    /**
     * Method to assign the toolBar with the AdapterTools
     */
    @Override
    public ToolBarAdapter buildToolBar() {
        // Nothing is built when there is no request helper, and the toolBar field is returned as
        // it stands, possibly null. Otherwise a fresh tool list is handed to the helper in the
        // order situation, statistical, historical, and the helper builds the bar.
        final Function function = unit.entry(entryOf.Public, "buildToolBar()");
        if (requestHelper != null) {
            Array tools = new Array();
            // Add SIT Tool
            // limit baseline options by historical
            final boolean isHistorical = unfilteredModel != null
                                         && ChartUtility.isHistorical(unfilteredModel);

            // Action ids: 1090 is the situation picker, 1091 the historical baseline tool and 1092
            // the statistical baseline tool, matching the dispatch in actionPerformed.
            if (permitSitView) {
                sitPickerActionAdapter = new ActionAdapter(this, 1090,
                                                           ChartConstants.bundle.getString("KFWc2211"),
                                                           new ImageIcon(KfwImageBundle.getBundle().getImage("KFWc2210")));
                tools.add( sitPickerActionAdapter);
            }

            // Both baseline tools exist only when plotting by column; the historical baseline tool
            // also needs purely historical data, not historical-then-realtime.
            if (plotColumns()) {
                // Add StatisticalBaselineTool
                if (isHistorical) {
                    addStatisticalBaselineActionAdapter = new ActionAdapter(this, 1092,
                                                                            ChartConstants.bundle.getString("KFWc2234"),
                                                                            new ImageIcon(KfwImageBundle.getBundle().getImage("KFWc2233")));
                    tools.add(addStatisticalBaselineActionAdapter);
                }

                // Add HistoricalBaselineTool
                if (isHistorical && !isHistoricalAndRealtime()) {
                    addHistoricalBaselineActionAdapter = new ActionAdapter(this, 1091,
                                                                           ChartConstants.bundle.getString("KFWc2201"),
                                                                           new ImageIcon(KfwImageBundle.getBundle().getImage("KFWc2200")));
                    tools.add(addHistoricalBaselineActionAdapter);
                }
            }

            requestHelper.setAdapterTools(tools);
            toolBar = requestHelper.buildToolBar();

            // See if the toolbar should be validated after the adapter is
            // dropped on the workspace.
            if (justDroppedOnWorkspace) {
                justDroppedOnWorkspace = false;
                validateToolbar();
            }
        }
        return (ToolBarAdapter) function.exitFunction(toolBar);
    }

    /**
     * This method will build the toolbar tool set based on the state (or model/form) of the adapter.
     */
    @Override
    protected void validateToolbar() {
        // Recomputes each of the three tools from the current node, attributes, data and plot
        // mode, reusing an existing action adapter when the tool stays. A tool that no longer
        // applies is hidden, taken off the tool bar, cleaned up and set to null. The bar is
        // rebuilt only if at least one tool remains.
        final Function function = unit.entry(entryOf.Public, "validateToolbar()");
        if (requestHelper != null) {
            Array tools = new Array();
            final boolean hasNode = getNode() != null;
            // getAttributes() must not return null here, since its size is read directly.
            final boolean hasAttributes = getAttributes().size() > 0 ? true : false;
            final boolean isHistorical = unfilteredModel != null
                                         && ChartUtility.isHistorical(unfilteredModel);
            final boolean plotByRow = plotRows();
            // Origin nodes are read only in plot-by-row mode, with chart data present and view 0
            // fed by a JCIChartDataModel; in every other case the list is null and counts as a
            // single origin.
            final List originNodeList = plotByRow && chart != null && chart.getNumData() > 0
                                        && chart.getDataView(0).getDataSource() instanceof JCIChartDataModel ?
                                        ((JCIChartDataModel) chart.getDataView(0).getDataSource()).getOriginNodeList() : null;
            final boolean hasMultipleOriginPlotByRow = originNodeList != null && originNodeList.size() > 1;

            // validate sit picker tool
            if (hasNode && hasAttributes && !hasMultipleOriginPlotByRow && permitSitView) {
                if (sitPickerActionAdapter == null)
                    sitPickerActionAdapter = new ActionAdapter(this, 1090,
                                                               ChartConstants.bundle.getString("KFWc2211"),
                                                               new ImageIcon(KfwImageBundle.getBundle().getImage("KFWc2210")));
                tools.add(sitPickerActionAdapter);
            } else {
                // Need to remove baseline options
                if (sitPickerActionAdapter != null) {
                    Component comp = sitPickerActionAdapter.getComponent();
                    if (comp != null) {
                        comp.setVisible(false);
                        if (toolBar != null) {
                            toolBar.removeComponent(comp);
                            // attempt a revalidate on immediate container of the JToolBarAdapter
                            if (toolBar.getComponent() instanceof JToolBarAdapter)
                                ((JToolBarAdapter) toolBar.getComponent()).revalidate();
                        }
                    }
                    sitPickerActionAdapter.cleanup();
                    sitPickerActionAdapter = null;
                }

                // cleanup stateful baselines set by SitPickerDialog
                removeSituationBaselines();

                // ensure situation information in plot style is up to date, removing any baselineNames stored
                final PBased state = getState();
                // The "-4676" sequence is cleared in place only when the state holds a Sequence
                // there; any other value is left alone.
                if (state != null && state.getProperty("-4676") instanceof Sequence)
                    ((Sequence) state.getProperty("-4676")).clear();
            }

            // add/remove statistical baselines to toolbar (for historical data only)
            if (hasNode && hasAttributes && isHistorical && !plotByRow) {
                // Add StatisticalBaselineTool
                if (addStatisticalBaselineActionAdapter == null)
                    addStatisticalBaselineActionAdapter = new ActionAdapter(this, 1092,
                                                                            ChartConstants.bundle.getString("KFWc2234"),
                                                                            new ImageIcon(KfwImageBundle.getBundle().getImage("KFWc2233")));
                tools.add(addStatisticalBaselineActionAdapter);
            } else if (addStatisticalBaselineActionAdapter != null) {
                // Remove the statistical baseline tool
                Component comp = addStatisticalBaselineActionAdapter.getComponent();
                if (comp != null) {
                    comp.setVisible(false);
                    if (toolBar != null) {
                        toolBar.removeComponent(comp);
                        // attempt a revalidate on immediate container of the JToolBarAdapter
                        if (toolBar.getComponent() instanceof JToolBarAdapter)
                            ((JToolBarAdapter) toolBar.getComponent()).revalidate();
                    }
                }
                addStatisticalBaselineActionAdapter.cleanup();
                addStatisticalBaselineActionAdapter = null;
            }

            // add/remove historical baselines to toolbar (for historical only)
            if (hasNode && hasAttributes && isHistorical && !(isHistoricalAndRealtime()) && !plotByRow) {
                // Add HistoricalBaselineTool
                if (addHistoricalBaselineActionAdapter == null)
                    addHistoricalBaselineActionAdapter = new ActionAdapter(this, 1091,
                                                                           ChartConstants.bundle.getString("KFWc2201"),
                                                                           new ImageIcon(KfwImageBundle.getBundle().getImage("KFWc2200"))
                                                                          );
                tools.add(addHistoricalBaselineActionAdapter);
            } else if (addHistoricalBaselineActionAdapter != null) {
                // Remove the historical baseline tool
                Component comp = addHistoricalBaselineActionAdapter.getComponent();
                if (comp != null) {
                    comp.setVisible(false);
                    if (toolBar != null) {
                        toolBar.removeComponent(comp);
                        // attempt a revalidate on immediate container of the JToolBarAdapter
                        if (toolBar.getComponent() instanceof JToolBarAdapter)
                            ((JToolBarAdapter) toolBar.getComponent()).revalidate();
                    }
                }
                addHistoricalBaselineActionAdapter.cleanup();
                addHistoricalBaselineActionAdapter = null;
            }

            // When every tool has been removed, the helper is not asked to rebuild, and the tool
            // bar keeps its remaining components after the removals above.
            if (!tools.isEmpty()) {
                requestHelper.setAdapterTools(tools);
                toolBar = requestHelper.buildToolBar();
            }
        }
        function.exit();
    }

    @Override
    public void actionPerformed(ActionAdapterEvent event) {
        // Dispatches on the action id: 1091 opens the historical baseline dialog, 1092 the
        // statistical one and 1090 the situation dialog; any other id goes to the supertype. The
        // clicked source is passed on only when it is a JComponent, otherwise null.
        final Function function = unit.entry(entryOf.Public, "actionPerformed(ActionAdapterEvent)");
        if (event.getAction() == 1091) {
            JComponent jcomp = null;
            final Object obj = event.getActionEvent().getSource();
            if (obj instanceof JComponent)
                jcomp = (JComponent) obj;
            showAddHistoricalBaselineDialog(jcomp);
        } else if (event.getAction() == 1092 || event.getAction() == 1090) {
            // the statistical and the monitored (situation) baseline tools: their dialogs below the tool
            final Object obj = event.getActionEvent().getSource();
            final JComponent jcomp = obj instanceof JComponent ? (JComponent) obj : null;
            // The dialogs are parented to the root of the chart; the situation dialog also
            // receives the current attributes, copied into a JGL Array, and the node.
            if (event.getAction() == 1092)
                new AddStatisticalBaselineDialog((Container) SwingUtilities.getRoot(chart), this, jcomp).run();
            else
                new SituationBaselineDialog((Container) SwingUtilities.getRoot(chart), this, jcomp, new Array(getAttributes().toArray()), getNode()); // shows itself with the situations
        } else
            super.actionPerformed(event);

        function.exit();
    }

    private void showAddHistoricalBaselineDialog(JComponent clickedComponent) {
        final Function function = unit.entry(entryOf.Public, "showAddHistoricalBaselineDialog(JComponent)");
        // The root of the chart is cast to Container so the dialog is parented to the window that
        // holds the chart.
        final Container root = (Container) SwingUtilities.getRoot(chart);
        AddHistoricalBaselineDialog dlg = new AddHistoricalBaselineDialog(root, this, clickedComponent);
        dlg.run();
        function.exit();
    }

    @Override
    public void clearChart() {
        final Function function = unit.entry(entryOf.Private, "clearChart()");
        // For each index from 0 to BASELINES.length - 1, the observer stored under that index is
        // cleaned up and its entry reset to null, keeping the index in the table.
        for (int i = 0; i < BASELINES.length; i++) {
            BaselineRequestObserver observer = baselineObserverTable.get(i);
            if (observer != null) {
                observer.cleanup();
                baselineObserverTable.put(i, null);
            }
        }
        // Double.MAX_VALUE marks no override, so getMaxDuration in the realtime charts falls back
        // to the supertype's value until maxDuration is set again.
        maxDuration = Double.MAX_VALUE;
        super.clearChart();
        function.exit();
    }

    @Override
    protected Object getPickedObject(JCDataIndex index) {
        // Maps a picked chart point to its table row through its data view, series index and point
        // index; a null index or an index without a view gives null.
        final Function function = unit.entry(entryOf.Private, "getPickedObject(JCDataIndex)");
        PBasedTable.Row row = null;
        final ChartDataView dataView = index != null ? index.getDataView() : null;
        if (dataView != null) {
            row = getTableRow(dataView, index.getSeriesIndex(), index.getPoint());
        }
        return function.exitFunction(row);
    }

    /**
     * Listener added to the state by registerComponentListeners. A change to "-4677" goes to
     * setHistoricalBaselinesFromState, which acts only in plot-by-column mode; all other changes
     * and their handling go to ChartPropertyListener. A null event is ignored.
     */
    class LineChartPropertyListener extends ChartPropertyListener {
        @Override
        public void propertyChanged(PBasedEvent evnt) {
            if (evnt != null) {
                final String propId = (String) evnt.getPropertyElement("-15030").getValue();
                if ("-4677".equals(propId))     // set the highlighted items for plotByrow.
                    setHistoricalBaselinesFromState();
                else
                    super.propertyChanged(evnt);
            }
        }
    }

    /**
     * Shared base of the realtime and historical-then-realtime implementations: it refreshes
     * settings on each sample, sizes the limited model by plot mode and decides when the data
     * source must be rebuilt.
     */
    protected abstract class AbstractRealtimeLineChart extends AbstractRealtimeChart {
        protected AbstractRealtimeLineChart() {
            super();
        }

        @Override
        protected boolean addSample() {
            // A refresh rate changed in state is passed to the model adapter before the sample is
            // added. After the sample, the current-time marker and the forecast are moved, and the
            // supertype's reset flag is returned unchanged.
            final Function function = unit.entry(entryOf.Public, "AbstractRealtimeLineChart.addSample()");
            if (setRefreshRateFromState()) {
                modelAdapter.setRefreshRate(refresh);
            }
            final boolean reset = super.addSample();
            setMarkerPosition();
            setForecast();
            return function.exitFunction(reset);
        }

        @Override
        protected double getMaxDuration(){
            // Uses maxDuration when it has been set, that is when it differs from
            // Double.MAX_VALUE; otherwise the supertype's maximum applies.
            return unit.entry(entryOf.Public, "getMaxDuration()").exitFunction(maxDuration!= Double.MAX_VALUE ? maxDuration  : super.getMaxDuration());
        }

        @Override
        protected PBasedTable createLimitedModel(PBasedTable model) {
            final Function function = unit.entry(entryOf.Public, "AbstractRealtimeLineChart.createLimitedModel(PBasedTable)");
            PBasedTable limitedModel = null;
            // In plot-by-row mode the model is cut to at most ChartConstants.PLOT_MAX_NUMSERIES
            // series through the two-argument overload; by column the supertype's limit applies.
            // The cached field is read, so setPlotTypeFromState must have run first.
            if (plotRows)
                limitedModel = createLimitedModel(model, ChartConstants.PLOT_MAX_NUMSERIES);
            else
                limitedModel = super.createLimitedModel(model);
            return (PBasedTable) function.exitFunction(limitedModel);
        }

        @Override
        protected boolean disconnectDataSourceIfNeeded(ChartDataView dataView, PBasedTable model) {
            final Function function = unit.entry(entryOf.Public, "AbstractRealtimeLineChart.disconnectDataSourceIfNeeded(ChartDataView,PBasedTable)");
            boolean disconnected = false;

            // Every check is evaluated up front rather than inside the conditions below, so each
            // ...FromState call updates its cached value on every pass even when an earlier check
            // already forces a disconnect. The plot type is synced first, so the plotRows field
            // used on the following lines is current.
            final boolean plotTypeTransition = setPlotTypeFromState();
            final boolean legendLabelChanged = isLegendLabelChanged(model);
            boolean dataPtChanged = isDataPointChanged();  // duration/refresh
            final boolean durationChanged = setDurationFromState();
            final boolean categoryColumnChange = setCategoryFromState();
            final boolean overlayChanged = isOverlayChanged();
            // In preview the refresh rate is not checked; otherwise it is re-read from state with
            // the force argument set.
            final boolean refreshChanged = isPreview ? false : setRefreshRateFromState(true);   // force
            // The node list matters only in plot-by-row mode and is not read otherwise.
            final boolean nodeListChanged  =  (plotRows) ? setNodeListFromState() : false;

            // determine if time columns have appeared/disappeared (note: plot by row does not use time axis)
            if ((!isRealAndLast && hadHistoricalData != isHistorical)
                    || (isRealAndLast && (!hadHistoricalData && isHistorical))
                    || wasRealAndLast != isRealAndLast)
                disconnected = true;

            if (!disconnected && plotTypeTransition) {
                disconnected = true;
            }

            if (!disconnected && overlayChanged)
                disconnected = true;

            if (!disconnected && modelCleared)
                disconnected = true;

            if (!disconnected && legendLabelChanged)
                disconnected = true;

            // This changes if the category column is adjusted
            if (!disconnected && categoryColumnChange) {
                disconnected = true;
            }

            if (!disconnected && durationChanged) {
                disconnected = true;
            }

            if(!disconnected && nodeListChanged)
                disconnected = true;

            // refresh and data point changes only matter when plotRows == false
            if (!disconnected && !plotRows && (refreshChanged || dataPtChanged)) {
                disconnected = true;
            }

            // A disconnect clears the chart here, before the caller sees the true result.
            if (disconnected) {
                clearChart();
            }

            return function.exitFunction(disconnected);
        }
    }

    // realtime concrete class RealtimeLineChart
    protected class RealtimeLineChart extends AbstractRealtimeLineChart {

        /**
         * Constructor for RealtimeLineChart.
         */
        protected RealtimeLineChart() {
            super();
        }

        public void createChart() {
            // Builds a realtime chart whose time label runs from now to now plus duration seconds;
            // with duration 3600 the window is one hour.
            final Function function = unit.entry(entryOf.Public, "RealtimeLineChart.createChart()");

            final long temptime = System.currentTimeMillis();
            setTimeLabel(new Date(temptime),
                         new Date(temptime + duration * 1000));

            // filter chartModel if needed
            PBasedTable state = null;
            PBasedTable overlayTable = null;

            // Filtering failures are traced, and both the main and overlay tables are set to null
            // so neither adapter is rebuilt from a half-filtered model.
            try {
                state = createLimitedModel(filteredModel);
                if (hasOverlay() && overlayModel != null) {
                    overlayTable = createLimitedModel(overlayModel);
                }
            } catch (Exception e) {
                state = null;
                overlayTable = null;
                if (function.isTracing(classOf.Error)) {
                    function.print("EXCEPTION: error filtering model: " + e);
                    function.print("EXCEPTION: model: " + filteredModel.toString());
                }
            }

            if (state != null) {
                // Row mode also gives the adapter the unfiltered model; both adapters take refresh
                // and duration to size their sample window.
                if (plotRows)
                    modelAdapter = new JCChartMdlRealtimeRow(state,
                                                             unfilteredModel,
                                                             categoryColumnId,
                                                             categoryUnfilteredIndex,
                                                             categoryFilteredIndex,
                                                             refresh,
                                                             duration,
                                                             isPreview);
                else
                    modelAdapter = new JCChartMdlRealtimeCol(state,
                                                             categoryColumnId,
                                                             categoryUnfilteredIndex,
                                                             categoryFilteredIndex,
                                                             refresh,
                                                             duration,
                                                             isPreview);

                // Truncation is turned on before the adapter becomes the source of data view 0.
                modelAdapter.setTruncate(true);
                final ChartDataView dataView = chart.getDataView(0);
                dataView.setDataSource(modelAdapter);
            } else {
                // Without a filtered table, modelAdapter and the data source are left unchanged.
                if (function.isTracing(classOf.Detail)) function.print("WARNING: Unable to update Chart from chartModel: " + state);
            }

            // The overlay adapter uses the overlay's own filtered category index with the same
            // refresh and duration; when there is no overlay, any old overlay adapter is cleaned
            // up and dropped.
            if (hasOverlay && overlayTable != null) {
                if (plotRows)
                    overlayAdapter = new JCChartMdlRealtimeRow(overlayTable,
                                                               unfilteredModel,
                                                               categoryColumnId,
                                                               categoryUnfilteredIndex,
                                                               overlayCategoryFilteredIdx,
                                                               refresh,
                                                               duration,
                                                               isPreview);
                else
                    overlayAdapter = new JCChartMdlRealtimeCol(overlayTable,
                                                               categoryColumnId,
                                                               categoryUnfilteredIndex,
                                                               overlayCategoryFilteredIdx,
                                                               refresh,
                                                               duration,
                                                               isPreview);
                overlayAdapter.setTruncate(true);
                updateOverlay();
            } else if (overlayAdapter != null) {
                overlayAdapter.cleanup();
                overlayAdapter = null;
            }

            // need to set the marker from here to 'decorate' the model adapter with a marker time property
            setMarkerPosition();

            // The forecast is set after the marker, as in addSample, so both follow the newly
            // built adapter.
            setForecast();

            if (function.isTracing(classOf.Detail))
                function.print("method execution time=" + (System.currentTimeMillis() - temptime));

            function.exit();
        }
    }

    protected class HistoricalLineChart extends AbstractChartImpl {

        protected HistoricalLineChart() {
            super();
        }

        public void createChart() {
            // Builds a static chart from the filtered historical table: the plot type is synced
            // from state first, auto-refresh is stopped, then a row, column or category adapter is
            // chosen.
            final Function function = unit.entry(entryOf.Public, "HistoricalLineChart.createChart()");
            setPlotTypeFromState();
            stopAutoRefresh();
            // a non-time category column is plotted as categories
            boolean useColumn = true;
            if (categoryUnfilteredIndex >= 0 && unfilteredModel != null) {
                Attribute a = (Attribute) unfilteredModel.getColumn(categoryUnfilteredIndex);
                if ((a != null) && !a.isTimeColumn() && !a.isHistoricalTimestamp()) {
                    useColumn = false;
                }
            }

            // this model uses an Axis reference to handle situations with new available data
            final ChartDataView dataView = (chart != null && chart.getNumData() > 0) ? chart.getDataView(0) : null;
            final JCAxis dataViewXAxis = dataView != null ? dataView.getXAxis() : null;

            if (plotRows) {
                modelAdapter = new JCChartMdlHistRow(filteredModel,
                                                     unfilteredModel,
                                                     categoryColumnId,
                                                     categoryUnfilteredIndex,
                                                     categoryFilteredIndex,
                                                     historyColumnId,
                                                     historyUnfilteredIndex,
                                                     historyFilteredIndex,
                                                     dataViewXAxis);
            } // end plotByRow
            else {
                if (useColumn) {
                    modelAdapter = new JCChartMdlHistCol(filteredModel,
                                                         unfilteredModel,
                                                         categoryColumnId,
                                                         categoryUnfilteredIndex,
                                                         categoryFilteredIndex,
                                                         historyColumnId,
                                                         historyUnfilteredIndex,
                                                         historyFilteredIndex,
                                                         dataViewXAxis);
                    // The column adapter may adjust the filtered model; when it returns one, that
                    // model replaces filteredModel for later use.
                    final PBasedTable tmpModel = (PBasedTable) modelAdapter.getModel();
                    if (tmpModel != null) {
                        filteredModel = tmpModel; // non-null if model had to be adjusted
                    }
                } else {
                    modelAdapter = new JCChartMdlHistCategory(filteredModel,
                                                              unfilteredModel,
                                                              categoryColumnId,
                                                              categoryUnfilteredIndex,
                                                              categoryFilteredIndex,
                                                              historyColumnId,
                                                              historyUnfilteredIndex,
                                                              historyFilteredIndex,
                                                              dataViewXAxis);
                }

            }
            modelAdapter.setTruncate(true);
            dataView.setDataSource(modelAdapter);
            // setSeriesNames has to happen after the dataView.setDataSource call
            setSeriesNames(modelAdapter, dataView);

            // setup the overlay series
            if (hasOverlay && overlayModel instanceof PBasedTable) {
                if (plotRows) {
                    overlayAdapter = new JCChartMdlHistRow(overlayModel,
                                                           unfilteredModel,
                                                           categoryColumnId,
                                                           categoryUnfilteredIndex,
                                                           overlayCategoryFilteredIdx,
                                                           historyColumnId,
                                                           historyUnfilteredIndex,
                                                           overlayHistoryFilteredIdx,
                                                           dataViewXAxis);

                } else {
                    if (useColumn)
                        overlayAdapter = new JCChartMdlHistCol(overlayModel,
                                                               unfilteredModel,
                                                               categoryColumnId,
                                                               categoryUnfilteredIndex,
                                                               overlayCategoryFilteredIdx,
                                                               historyColumnId,
                                                               historyUnfilteredIndex,
                                                               overlayHistoryFilteredIdx,
                                                               dataViewXAxis);
                    else
                        overlayAdapter = new JCChartMdlHistCategory(overlayModel,
                                                                    unfilteredModel,
                                                                    categoryColumnId,
                                                                    categoryUnfilteredIndex,
                                                                    overlayCategoryFilteredIdx,
                                                                    historyColumnId,
                                                                    historyUnfilteredIndex,
                                                                    overlayHistoryFilteredIdx,
                                                                    dataViewXAxis);
                }
                overlayAdapter.setTruncate(true);
                updateOverlay();
            } else if (overlayAdapter != null) {
                overlayAdapter.cleanup();
                overlayAdapter = null;
            }
            function.exit();
        }
    }

    protected class HistRealtimeLineChart extends AbstractRealtimeLineChart {

        protected HistRealtimeLineChart() {
            super();
        }

        public void createChart() {
            // Builds a chart that starts from historical rows and continues with realtime samples;
            // each adapter also receives refresh, duration and timespan to place both parts on one
            // time axis.
            final Function function = unit.entry(entryOf.Public, "HistRealtimeLineChart.createChart()");
            final long tempTime = System.currentTimeMillis();
            final ChartDataView dataView = chart.getDataView(0);
            final JCAxis dataViewXAxis = dataView.getXAxis();

            // A history timestamp column is required; without it a warning is traced and the chart
            // is cleared instead of built.
            if (historyUnfilteredIndex >= 0) {
                // a non-time category column is plotted as categories
                boolean useColumn = true;
                // The same rule as the historical chart: a non-time, non-timestamp category column
                // selects the category adapter when plotting by column.
                if (categoryUnfilteredIndex >= 0 && unfilteredModel != null) {
                    Attribute a = (Attribute) unfilteredModel.getColumn(categoryUnfilteredIndex);
                    if ((a != null) && !a.isTimeColumn() && !a.isHistoricalTimestamp()) {
                        useColumn = false;
                    }
                }

                if (plotRows) {
                    modelAdapter = new JCChartMdlHistRealtimeRow(filteredModel,
                                                                 unfilteredModel,
                                                                 categoryColumnId,
                                                                 categoryUnfilteredIndex,
                                                                 categoryFilteredIndex,
                                                                 historyColumnId,
                                                                 historyUnfilteredIndex,
                                                                 historyFilteredIndex,
                                                                 refresh,
                                                                 duration,
                                                                 timespan,
                                                                 dataViewXAxis);
                } else {
                    if (useColumn) {
                        modelAdapter = new JCChartMdlHistRealtimeCol(filteredModel,
                                                                     unfilteredModel,
                                                                     categoryColumnId,
                                                                     categoryUnfilteredIndex,
                                                                     categoryFilteredIndex,
                                                                     historyColumnId,
                                                                     historyUnfilteredIndex,
                                                                     historyFilteredIndex,
                                                                     refresh,
                                                                     duration,
                                                                     timespan,
                                                                     dataViewXAxis);
                    } else {
                        modelAdapter = new JCChartMdlHistRealtimeCategory(filteredModel,
                                                                          unfilteredModel,
                                                                          categoryColumnId,
                                                                          categoryUnfilteredIndex,
                                                                          categoryFilteredIndex,
                                                                          historyColumnId,
                                                                          historyUnfilteredIndex,
                                                                          historyFilteredIndex,
                                                                          refresh,
                                                                          duration,
                                                                          timespan,
                                                                          dataViewXAxis);
                    }
                }

                // Truncation is turned on and the adapter becomes the source of data view 0 before
                // the marker is placed, so the marker is set on the new adapter.
                modelAdapter.setTruncate(true);
                dataView.setDataSource(modelAdapter);

                // need to set the marker from here to 'decorate' the model adapter with a marker time property
                setMarkerPosition();

                // setup the overlay series
                if (hasOverlay && overlayModel != null) {
                    if (plotRows) {
                        overlayAdapter = new JCChartMdlHistRealtimeRow(overlayModel,
                                                                       unfilteredModel,
                                                                       categoryColumnId,
                                                                       categoryUnfilteredIndex,
                                                                       overlayCategoryFilteredIdx,
                                                                       historyColumnId,
                                                                       historyUnfilteredIndex,
                                                                       overlayHistoryFilteredIdx,
                                                                       refresh,
                                                                       duration,
                                                                       timespan,
                                                                       dataViewXAxis);
                    } else {
                        if (useColumn)
                            overlayAdapter = new JCChartMdlHistRealtimeCol(overlayModel,
                                                                           unfilteredModel,
                                                                           categoryColumnId,
                                                                           categoryUnfilteredIndex,
                                                                           overlayCategoryFilteredIdx,
                                                                           historyColumnId,
                                                                           historyUnfilteredIndex,
                                                                           overlayHistoryFilteredIdx,
                                                                           refresh,
                                                                           duration,
                                                                           timespan,
                                                                           dataViewXAxis);
                        else
                            overlayAdapter = new JCChartMdlHistRealtimeCategory(overlayModel,
                                                                                unfilteredModel,
                                                                                categoryColumnId,
                                                                                categoryUnfilteredIndex,
                                                                                overlayCategoryFilteredIdx,
                                                                                historyColumnId,
                                                                                historyUnfilteredIndex,
                                                                                overlayHistoryFilteredIdx,
                                                                                refresh,
                                                                                duration,
                                                                                timespan,
                                                                                dataViewXAxis);
                    }
                    overlayAdapter.setTruncate(true);
                    updateOverlay();
                } else if (overlayAdapter != null) {
                    overlayAdapter.cleanup();
                    overlayAdapter = null;
                }
            } // if( historyUnfilteredIndex >= 0)
            else {
                if (function.isTracing(classOf.Error))
                    function.print("WARNING: Historical timestamp attribute is not available, historyUnfilteredIndex=" + historyUnfilteredIndex);
                clearChart();
            }
            if (function.isTracing(classOf.Detail))
                function.print("method execution time=" + (System.currentTimeMillis() - tempTime));
            function.exit();
        }

        /**
         * Override the method to check the time span change
         */
        @Override
        protected boolean disconnectDataSourceIfNeeded(ChartDataView dataView, PBasedTable model) {
            // The supertype checks run first and may already clear the chart. A timespan change
            // from the model, or a source of view 0 that is not a JCIHistRealtimeChartMdl, also
            // forces a disconnect.
            final Function function = unit.entry(entryOf.Public, "HistRealtimeLineChart.disconnectDataSourceIfNeeded(ChartDataView,PBasedTable)");
            boolean disconnected = super.disconnectDataSourceIfNeeded(dataView, model);  // check historical settings
            // Called whatever the supertype decided, so the cached timespan is updated on every
            // pass.
            final boolean timespanChange = setTimeSpanFromModel();

            if (!disconnected && timespanChange) {
                disconnected = true;
            }

            if (!disconnected) {
                final ChartDataModel cdm = dataView.getDataSource();
                // A null source does not force a disconnect; only an existing source of another
                // kind does.
                if (cdm != null && !(cdm instanceof JCIHistRealtimeChartMdl)) {
                    disconnected = true;
                    if (function.isTracing(classOf.Detail))
                        function.print("obj class:" + cdm.getClass().getName());
                }
            }
            if (disconnected)
                clearChart();
            return function.exitFunction(disconnected);
        }
    }
}
