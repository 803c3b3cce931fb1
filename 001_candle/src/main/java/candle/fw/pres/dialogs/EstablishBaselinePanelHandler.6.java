package candle.fw.pres.dialogs;
import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.pres.adapters.AttributeSelectionListener;
import candle.fw.pres.adapters.ExpressionEditorDualTableAdapter;
import candle.fw.pres.adapters.JCChartAdapter;
import candle.fw.pres.adapters.PredicateCellComposite;
import candle.fw.pres.adapters.PredicateCellEditor;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.ChartDataViewSeries;
import com.klg.jclass.chart.JCChart;
import com.klg.jclass.chart.JCMarker;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The Establish Baseline Dialog Panel Handler class which manages the Establish Baseline dialog.
 */
public class EstablishBaselinePanelHandler extends CPanelBaseHandler
        implements ActionListener, KeyListener, PopupMenuListener, DocumentListener, TableModelListener, ListSelectionListener, ItemListener, ChangeListener, CellEditorListener, AttributeSelectionListener, PBasedModel.Listener, PredicateCellComposite.ComponentChangeListener, ExpressionEditorDualTableAdapter.ScheduleListener, JCChartAdapter.ZoomListener, JCChartAdapter.CreateScheduleListener
{
    private static Unit unit = new Unit("EstablishBaselinePanelHandler", "candle.fw.pres.dialogs", "1.59");

    private JCChartAdapter chartAdapter = null; // the chart adapter
    private boolean isHistorical = false; // a flag indicating whether this dialog is for historical baselines or not

    Sequence chartMarkers = new Array(); // the markers currently managed by the dialog
    Sequence chartThresholds = new Array(); // the thresholds currently managed by the dialog

    private EstablishBaselineAttributeTable attributeTable = null; // the attribute table if relevant
    int selectedAttributeIndex = -1; // the index of the selected attribute, if relevant (-1 indicates none)

    private ExpressionEditorDualTableAdapter overrides = null;// the threshold overrides table if relevant
    private int selectedOverrideIndex = -1;// the index of the selected override row, if relevant (-1 indicates none)

    private EstablishBaselineFunctionTable functionTable = null; // the function table if relevant

    private JTabbedPane timespanTabbedPane = null; // the tabbed pane for the timespan if relevant

    private JToggleButton barchartButton = null; // the bar charttype button
    private JToggleButton plotchartButton = null; // the plot charttype button

    private EstablishBaselineDialog dialog = null; // the dialog this handler is controlling

    /**
     * Shows the chart series for the selected attribute (if it is supported) or all (if it is not supported).
     */
    private void showChartSeries()
    {
        Function function = unit.entry(entryOf.Private, "showChartSeries()");

        if (isHistorical) {
            JCChart chart = chartAdapter != null ? chartAdapter.getChart() : null;
            ChartDataView chartDataView = (chart != null) && (chart.getNumData() > 0) ? chart.getDataView(0) : null;
            int numSeries = (chartDataView != null) ? chartDataView.getNumSeries() : 0;
            // determine if the selected attribute is supported by the current content
            Attribute selectedAttribute = selectedAttributeIndex >= 0 ? getAttribute(selectedAttributeIndex) : null;
            // A selected attribute counts as supported only if its type is one of the numeric
            // types.
            boolean isAttributeSupported = selectedAttribute != null ? selectedAttribute.isSupportedType(EstablishBaselineHelper.NUMERIC_TYPES) : false;
            // set the visibility for each series.
            for (int index = 0; index < numSeries; index++) {
                ChartDataViewSeries series = chartDataView.getSeries(index);
                boolean visible = true;
                // If no attribute is selected, or its type is not numeric, every series stays
                // visible.
                if (isAttributeSupported) {
                    if (attributeTable != null) {
                        // only the series of the selected attribute stays visible
                        visible = (index == selectedAttributeIndex);
                    } else {
                        // determine if the series should be included based on the title:
                        String title = EstablishBaselineHelper.getDisplayName(selectedAttribute);
                        // Without an attribute table, the series label must equal the display name
                        // exactly, or the series is hidden.
                        visible = title.equals(series.getLabel());
                    }
                }
                // Visibility, legend entry and inclusion are always set together so the chart and
                // its legend agree.
                series.setVisible(visible);
                series.setVisibleInLegend(visible);
                series.setIncluded(visible);
                // apply the same visibility to the adapter's other data views:
                if (timespanTabbedPane.getSelectedIndex() == 2) {
                    for (int i = 0; i < 17; i++) {
                        ChartDataView cdv = chartAdapter.getChartDataView(i);
                        if (cdv != null) {
                            if (cdv.getNumSeries() > index) {
                                series = cdv.getSeries(index);
                                series.setVisible(visible);
                                series.setVisibleInLegend(visible);
                                series.setIncluded(visible);
                            }
                        }
                    }
                }
            } // end of iterating chart series
        }
        function.exit();
    }

    /**
     * Shows the all chart series.
     */
    private void showAllChartSeries()
    {
        Function function = unit.entry(entryOf.Private, "showAllChartSeries()");

        JCChart chart = chartAdapter != null ? chartAdapter.getChart() : null;
        ChartDataView chartDataView = (chart != null) && (chart.getNumData() > 0) ? chart.getDataView(0) : null;
        int numSeries = (chartDataView != null) ? chartDataView.getNumSeries() : 0;
        // set the visibility for each series.
        for (int index = 0; index < numSeries; index++) {
            ChartDataViewSeries series = chartDataView.getSeries(index);
            boolean visible = true;
            series.setVisible(visible);
            series.setVisibleInLegend(visible);
            series.setIncluded(visible);
            // apply the same visibility to the adapter's other data views:
            if (timespanTabbedPane.getSelectedIndex() == 2) {
                for (int i = 0; i < 17; i++) {
                    ChartDataView cdv = chartAdapter.getChartDataView(i);
                    if (cdv != null) {
                        if (cdv.getNumSeries() > index) {
                            series = cdv.getSeries(index);
                            series.setVisible(visible);
                            series.setVisibleInLegend(visible);
                            series.setIncluded(visible);
                        }
                    }
                }
            }
        } // end of iterating chart series
        function.exit();
    }

    /**
     * Shows the chart threshold for the current attribute.
     */
    private void showChartThreshold()
    {
        Function function = unit.entry(entryOf.Private, "showChartThreshold()");

        MutablePBased state = chartAdapter != null ? chartAdapter.getState() : null;
        // get the current attribute
        String attributeName = selectedAttributeIndex >= 0 ? getAttributeName(selectedAttributeIndex) : null;
        if ((state != null) && (attributeName != null)) {

            // Markers:
            Object object = state.getProperty("-4626");
            // An existing list in the state is cleared and refilled in place; a new one is stored
            // only when none is there. Either way the state ends up holding only the current
            // attribute's markers.
            Sequence markers = object instanceof Sequence ? (Sequence) object : null;
            if (markers == null) {
                markers = new Array();
                state.putProperty("-4626", markers);
            } else {
                markers.clear();
            }
            int numMarkers = chartMarkers != null ? chartMarkers.size() : 0;
            for (int index = 0; index < numMarkers; index++) {
                MutablePBased marker = (MutablePBased) chartMarkers.at(index);
                // A marker belongs to the attribute when its "-1020" property equals the attribute
                // name. Every managed marker gets its visibility flag updated, not only the ones
                // kept.
                boolean visible = attributeName.equals((String) marker.getProperty("-1020"));
                marker.putProperty("-4649", visible);
                // add only the visible markers to the state:
                if (visible) {
                    markers.add(marker);
                }
            }
            // The state lists must be filled before the adapter rebuilds the view from them.
            chartAdapter.setMarkersFromState();
            // Thresholds:
            object = state.getProperty("-4625");
            Sequence thresholds = object instanceof Sequence ? (Sequence) object : null;
            if (thresholds == null) {
                thresholds = new Array();
                state.putProperty("-4625", thresholds);
            } else {
                thresholds.clear();
            }
            // Unlike the marker list, chartThresholds is read with no null check, so it must never
            // be null.
            int numThresholds = chartThresholds.size();
            for (int index = 0; index < numThresholds; index++) {
                MutablePBased threshold = (MutablePBased) chartThresholds.at(index);
                boolean visible = attributeName.equals((String) threshold.getProperty("-1020"));
                threshold.putProperty("-4631", visible);
                // The inline-calendar flag is reset first, so it is TRUE only when the inline
                // branch below runs.
                threshold.putProperty("-17048a", Boolean.FALSE);
                // write out a single calendar
                Sequence calendars = getCalendars();
                // A named calendar wins when the first entry is not blank. Only that first entry
                // is written, and any inline calendar properties are dropped. If there is neither
                // a named nor an inline calendar, the existing "-17048" value is left as it is.
                if ((calendars != null) && !calendars.isEmpty() && (((String) calendars.at(0)).trim().length() > 0)) {
                    threshold.putProperty("-17048", calendars.at(0));
                    if (threshold.containsProperty("-17048b")) {
                        threshold.removeProperty("-17048b");
                    }
                    if (threshold.containsProperty("-17048c")) {
                        threshold.removeProperty("-17048c");
                    }

                } else {
                    Sequence inlineCalendars = getInlineCalendars();
                    if ((inlineCalendars != null) && !inlineCalendars.isEmpty()) {
                        // remove any named calendar before using the inline one
                        if (threshold.containsProperty("-17048")) {
                            threshold.removeProperty("-17048");
                        }
                        PBased inlineCalendar = (PBased) inlineCalendars.at(0);
                        threshold.putProperty("-17048a", Boolean.TRUE);
                        threshold.putProperty("-17048b", inlineCalendar.getProperty("-17048b"));
                        threshold.putProperty("-17048c", inlineCalendar.getProperty("-17048c"));
                    }
                }

                // add only the active thresholds to the state:
                if (visible) {
                    thresholds.add(threshold);
                }
            }
            chartAdapter.setThresholdsFromState();
            // The style is refreshed after the thresholds are rebuilt, so it applies to the new
            // view contents.
            updateChartStyle();
        } // end state and attribute are present
        function.exit();
    }

    /**
     * Sets the threshold value of the attribute current selected.
     */
    private void setThresholdValue(String value)
    {
        Function function = unit.entry(entryOf.Private, "setThresholdValue(String)");

        // get the attribute table or override table:
        JTable table = (attributeTable != null) ? attributeTable : overrides != null && overrides.getSubstitutionTable() != null ? overrides.getSubstitutionTable().getTableComponent() : null;
        // get the selected row:
        int selectedRow = attributeTable != null ? attributeTable.getSelectedRow() : selectedOverrideIndex;
        int selectedColumn = attributeTable != null ? getPredicateIndex() : selectedAttributeIndex;
        // Nothing happens unless there is a table and both the row and the column are selected (0
        // or more).
        if ((table != null) && (selectedRow >= 0) && (selectedColumn >= 0)) {
            // An open predicate editor is stopped first, so its pending edit is committed before
            // the cell is read. Otherwise it could later write its own value over the one set
            // here.
            TableCellEditor cellEditor = table.getCellEditor(selectedRow, selectedColumn);
            if (cellEditor instanceof PredicateCellEditor) {
                ((PredicateCellEditor) cellEditor).stopCellEditing();
            }
            Object object = table.getValueAt(selectedRow, selectedColumn);
            if (object instanceof ExpressionPredicate) {
                // A copy of the predicate is edited and set back, rather than the table's object
                // being changed in place. setValueAt then receives a distinct object.
                ExpressionPredicate predicate = new ExpressionPredicate(((ExpressionPredicate) object));
                predicate.setValue(value);
                table.setValueAt(predicate, selectedRow, selectedColumn);
            }
        }
        function.exit();
    }

    /**
     * Sets the threshold value of the attribute current displayed in the chart.
     */
    private void setChartThresholdValue(Number seriesValue, String value)
    {
        Function function = unit.entry(entryOf.Private, "setChartThresholdValue(Number,String)");

        // get the JCChart
        JCChartAdapter.JCChartWrapper chartWrapper = chartAdapter != null ? chartAdapter.getChart() : null;
        if (chartWrapper != null) {
            chartWrapper.setThresholdValue(seriesValue, value);
        }
        // The chart style is refreshed even when there is no chart.
        updateChartStyle();
        function.exit();
    }

    /**
     * Removes the markers from the chart, hiding them in the state; the threshold marker is kept unless includeThreshold is set.
     */
    private void removeChartMarkers(boolean includeThreshold)
    {
        Function function = unit.entry(entryOf.Private, "removeChartMarkers(boolean)");

        // Markers: set the 'Visible' property to false
        int numMarkers = chartMarkers.size();
        for (int index = 0; index < numMarkers; index++) {
            MutablePBased marker = (MutablePBased) chartMarkers.at(index);
            // Only the marker whose "-4627" property equals "__EstablishBaselineThreshold__" can
            // be kept. Every other marker is always hidden. The markers stay in chartMarkers; they
            // are only flagged invisible.
            if (!"__EstablishBaselineThreshold__".equals(marker.getProperty("-4627"))) {
                marker.putProperty("-4649", Boolean.FALSE);
            } else { // special marker: should we include it?
                if (includeThreshold) {
                    marker.putProperty("-4649", Boolean.FALSE);
                } else if (function.isTracing(classOf.Detail)) {
                    function.print("not removing marker:" + marker);
                }
            }
        }
        // now remove all the markers from the view:
        JCChart chart = chartAdapter != null ? chartAdapter.getChart() : null;
        ChartDataView chartDataView = (chart != null) && (chart.getNumData() > 0) ? chart.getDataView(0) : null;
        int index = chartDataView != null ? chartDataView.getNumMarkers() : 0;
        // Markers are removed from the last index down, so removing one does not shift the ones
        // not yet visited. For example, with 3 markers the indexes visited are 2, 1 and 0.
        while (index > 0) {
            JCMarker marker = chartDataView.getMarker(index - 1);
            // In the view, the special marker is recognised by its label, not by the "-4627"
            // property.
            if (!"__EstablishBaselineThreshold__".equals(marker.getLabel())) {
                chartDataView.removeMarker(index - 1);
            } else { // special marker: should we include it?
                if (includeThreshold) {
                    chartDataView.removeMarker(index - 1);
                } else if (function.isTracing(classOf.Detail)) {
                    function.print("not removing JCMarker:" + marker);
                }
            }
            index--;
        }
        function.exit();
    }

    /**
     * Removes all the markers from the chart, including the threshold marker.
     *
    * @see #removeChartMarkers(boolean)
     */
    private void removeChartMarkers()
    {
        Function function = unit.entry(entryOf.Private, "removeChartMarkers()");

        // Removes every marker, including the special one.
        removeChartMarkers(true);
        function.exit();
    }

    /**
     * Removes the thresholds that exist in the chart.
     */
    private void removeChartThresholds()
    {
        Function function = unit.entry(entryOf.Private, "removeChartThresholds()");

        MutablePBased state = chartAdapter != null ? chartAdapter.getState() : null;

        if (state != null) {

            // Thresholds:
            Object object = state.getProperty("-4625");
            Sequence thresholds = object instanceof Sequence ? (Sequence) object : null;
            // The state's threshold list is emptied but not replaced, so anything holding the same
            // list sees it empty.
            if (thresholds != null) {
                thresholds.clear();
            }
        }
        int numThresholds = chartThresholds.size();
        for (int index = 0; index < numThresholds; index++) {
            MutablePBased threshold = (MutablePBased) chartThresholds.at(index);
            // Every managed threshold is hidden both on the chart and in the legend. It still
            // stays in chartThresholds.
            threshold.putProperty("-4631", Boolean.FALSE);
            threshold.putProperty("-4629", Boolean.FALSE);
        }
        // now remove the thresholds from the view:
        JCChart chart = chartAdapter != null ? chartAdapter.getChart() : null;
        ChartDataView chartDataView = (chart != null) && (chart.getNumData() > 0) ? chart.getDataView(0) : null;
        int index = chartDataView != null ? chartDataView.getNumThresholds() : 0;
        // Thresholds are removed from the last index down so each index is still valid when it is
        // removed.
        while (index > 0) {
            chartDataView.removeThreshold(index - 1);
            index--;
        }

        function.exit();
    }


    /**
     * Sets the the visibility of a threshold or marker in the legend of the chart.
     */
    private void setVisibleInLegend(String label, boolean value)
    {
        Function function = unit.entry(entryOf.Private, "setVisibleInLegend(String,boolean)");

        // A label that is a function name refers to a marker; any other label is looked up among
        // the thresholds.
        boolean isMarker = EstablishBaselineFunctionTable.isFunctionName(label);
        int index = EstablishBaselineHelper.find(label, isMarker ? chartMarkers : chartThresholds);
        // An unknown label changes nothing.
        if (index >= 0) {
            MutablePBased changed = (MutablePBased) (isMarker ? chartMarkers : chartThresholds).at(index);
            changed.putProperty(isMarker ? "-4647" : "-4629", value);
            if (isMarker) {
                chartAdapter.setMarkersFromState();
            } else {
                chartAdapter.setThresholdsFromState();
            }
        }
        function.exit();
    }


    /**
     * Sets whether the label of a marker is shown in the chart.
     */
    private void setShowLabel(String label, boolean value)
    {
        Function function = unit.entry(entryOf.Private, "setShowLabel(String,boolean)");

        int index = EstablishBaselineHelper.find(label, chartMarkers);
        if (index >= 0) {
            MutablePBased changed = (MutablePBased) chartMarkers.at(index);
            changed.putProperty("-4657", value);
            chartAdapter.setMarkersFromState();
        }
        // The style is refreshed even when no marker matched the label.
        updateChartStyle();
        function.exit();
    }

    /**
     * Sets the fill pattern of a threshold.
     */
    private void setFillPattern(String label, int pattern)
    {
        Function function = unit.entry(entryOf.Private, "setFillPattern(String,int)");

        int index = EstablishBaselineHelper.find(label, chartThresholds);
        if (index >= 0) {
            MutablePBased changed = (MutablePBased) chartThresholds.at(index);
            changed.putProperty("-4637", pattern);
            chartAdapter.setThresholdsFromState();
        }
        function.exit();

    }

    /**
     * Sets up the fill color of a threshold.
     */
    private void setFillColor(String label, String color)
    {
        Function function = unit.entry(entryOf.Private, "setFillColor(String,String)");

        int index = EstablishBaselineHelper.find(label, chartThresholds);
        if (index >= 0) {
            MutablePBased changed = (MutablePBased) chartThresholds.at(index);
            changed.putProperty("-4638", color);
            chartAdapter.setThresholdsFromState();
        }
        function.exit();
    }

    /**
     * Sets the line color of a marker.
     */
    private void setLineColor(String label, String color)
    {
        Function function = unit.entry(entryOf.Private, "setLineColor(String,String)");

        int index = EstablishBaselineHelper.find(label, chartMarkers);
        if (index >= 0) {
            MutablePBased changed = (MutablePBased) chartMarkers.at(index);
            changed.putProperty("-4655", color);
            chartAdapter.setMarkersFromState();
        }
        function.exit();
    }


    /**
     * Sets the the width of a marker.
     */
    private void setLineWidth(String label, int value)
    {
        Function function = unit.entry(entryOf.Private, "setLineWidth(String,int)");

        int index = EstablishBaselineHelper.find(label, chartMarkers);
        if (index >= 0) {
            MutablePBased changed = (MutablePBased) chartMarkers.at(index);
            changed.putProperty("-4654", value);
            chartAdapter.setMarkersFromState();
        }
        function.exit();
    }

    /**
     * Sets the line pattern of a marker.
     */
    private void setLinePattern(String label, int pattern)
    {
        Function function = unit.entry(entryOf.Private, "setLinePattern(String,int)");

        int index = EstablishBaselineHelper.find(label, chartMarkers);
        if (index >= 0) {
            MutablePBased changed = (MutablePBased) chartMarkers.at(index);
            changed.putProperty("-4653", pattern);
            chartAdapter.setMarkersFromState();
        }
        function.exit();
    }

    /**
     * Sets the chart type according to the chart type button pressed.
     */
    private void setChartType(JToggleButton fromButton)
    {
        Function function = unit.entry(entryOf.Private, "setChartType(JToggleButton)");

        if (chartAdapter != null) {
            // The bar button selects chart type 0 and the plot button type 4. Any other button, or
            // null, selects type 5.
            chartAdapter.setChartType(fromButton == barchartButton ? 0 : fromButton == plotchartButton ? 4 : 5);
        }

        function.exit();
    }


    /**
     * Sets the attribute entry for the attribute being edited to be active or not.
     */
    private void setAttributeEnabled(boolean value)
    {
        Function function = unit.entry(entryOf.Private, "setAttributeEnabled(boolean)");

        if (attributeTable != null && selectedAttributeIndex >= 0) {
            // The renderer is looked up by the selected attribute's index used as a row. Only
            // renderers of the expected kind are changed; anything else is left alone.
            TableCellRenderer renderer = attributeTable.getCellRenderer(selectedAttributeIndex, getValueModifierIndex());
            if (renderer instanceof DefaultCellEditor) {
                ((DefaultCellEditor) renderer).getComponent().setEnabled(value);
            }
            renderer = attributeTable.getCellRenderer(selectedAttributeIndex, getOptionsButtonIndex());
            if (renderer instanceof JButton) {
                ((JButton) renderer).setEnabled(value);
            }
            // The table is repainted because changes to a renderer only show on the next paint.
            attributeTable.repaint();
        }
        function.exit();
    }

    /**
     * Sets the given function so that it is enabled or not.
     */
    private void setFunctionEnabled(String name, boolean enabled)
    {
        Function function = unit.entry(entryOf.Private, "setFunctionEnabled(String,boolean)");

        int rowCount = functionTable.getRowCount();
        for (int index = 0; index < rowCount; index++) {
            // Column 1 must hold a String name; it is compared exactly. Every row with that name
            // is updated.
            if (((String) functionTable.getValueAt(index, 1)).equals(name)) {
                TableCellRenderer renderer = functionTable.getCellRenderer(index, 2);
                if (renderer instanceof AbstractAnalyticFunctionTable.ArgumentEditorRenderer) {
                    ((AbstractAnalyticFunctionTable.ArgumentEditorRenderer) renderer).renderer.setEnabled(enabled);
                    // Disabling a function resets its argument in column 2 to the default and
                    // clears column 3, so no stale argument is kept.
                    if (!enabled) {
                        // clear the value to the default value
                        functionTable.setValueAt(((AbstractAnalyticFunctionTable.ArgumentEditorRenderer) renderer).getArgument().getDefaultValue(), index, 2);
                        functionTable.setValueAt("", index, 3);
                    }
                }
                // enable or disable the options button
                renderer = functionTable.getCellRenderer(index, 4);
                if (renderer instanceof JButton) {
                    ((JButton) renderer).setEnabled(enabled);
                }
            }
        }
        functionTable.repaint();
        function.exit();
    }


    /**
     * Sets the function panel to either be active or disabled.
     */
    private void setFunctionPanelEnabled(boolean value)
    {
        Function function = unit.entry(entryOf.Private, "setFunctionPanelEnabled(boolean)");

        int rowCount = functionTable.getRowCount();
        int columnCount = functionTable.getColumnCount();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                TableCellRenderer renderer = functionTable.getCellRenderer(rowIndex, columnIndex);
                // The component is taken from the argument renderer, from a cell editor, or from
                // the renderer itself. Cells with none of these are skipped.
                Component component = renderer instanceof AbstractAnalyticFunctionTable.ArgumentEditorRenderer ? ((AbstractAnalyticFunctionTable.ArgumentEditorRenderer) renderer).renderer : renderer instanceof DefaultCellEditor ? ((DefaultCellEditor) renderer).getComponent() : renderer instanceof Component ? (Component) renderer : null;
                if (component != null) {
                    // only the first two columns can be enabled:
                    component.setEnabled(value && (columnIndex == 0 || columnIndex == 1));
                    component.repaint();
                }
            }
        }
        function.exit();
    }

    /**
     * Sets the recalculate button so that it is enabled or not.
     */
    private void setRecalculateButtonEnabled(boolean value)
    {
        Function function = unit.entry(entryOf.Private, "setRecalculateButtonEnabled(boolean)");

        dialog.recalculateButton.setEnabled(value);
        // The status line prompts for a recalculation only while the button is enabled, and is
        // blanked otherwise.
        if (value) {
            dialog.setStatusFromMsgID("PRESS_RECALCULATE_MSG"); //$NON-NLS-1$
        } else {
            dialog.setStatus(" "); //$NON-NLS-1$
        }
        function.exit();
    }

    /**
     * Sets the recalculate button so that it is enabled or not, with a default calculated state.
     */
    private void setRecalculateButtonEnabled()
    {
        Function function = unit.entry(entryOf.Private, "setRecalculateButtonEnabled()");

        // The checks short-circuit: once one reports a change, the later ones are not called.
        setRecalculateButtonEnabled(hasTimespanChanged() || hasFunctionChanged() || hasKeyConditionChanged());
        function.exit();
    }

} // end of class EstablishBaselinePanelHandler
