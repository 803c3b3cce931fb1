package candle.fw.pres.dialogs;

import candle.fw.FW_Utility;
import candle.fw.model.Analytics;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionGraphNode;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.adapters.AttributeSelectionListener;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.pres.adapters.ChartUtility;
import candle.fw.pres.adapters.ExpressionEditorDualTableAdapter;
import candle.fw.pres.adapters.JCChartAdapter;
import candle.fw.pres.adapters.JCIChartDataModel;
import candle.fw.pres.adapters.PredicateCellComposite;
import candle.fw.resources.KfwBundle;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.SituationFormula;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.JCAxis;
import com.klg.jclass.chart.JCBarChartFormat;
import com.klg.jclass.chart.JCChart;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelListener;

/**
 * Handler for the establish-baseline panel. It keeps one marker and one threshold band per numeric
 * attribute, filled from the source's defaults or from the predicates of a situation formula, and
 * redraws the chart as they change.
 */
public class EstablishBaselinePanelHandler extends CPanelBaseHandler
    implements ActionListener, KeyListener, PopupMenuListener, DocumentListener, TableModelListener, ListSelectionListener, ItemListener, ChangeListener, CellEditorListener, AttributeSelectionListener, PBasedModel.Listener, PredicateCellComposite.ComponentChangeListener, ExpressionEditorDualTableAdapter.ScheduleListener, JCChartAdapter.ZoomListener, JCChartAdapter.CreateScheduleListener
{
    private static Unit unit = new Unit("EstablishBaselinePanelHandler", "candle.fw.pres.dialogs", "1.59");
    private static Bundle bundle = KfwBundle.getBundle();

    private JCChartAdapter chartAdapter = null;
    private boolean isHistorical = false;

    private static double startValueThreshold = 0.05;   // 1=100%, 0.05=5%
    private static double yAxisMaxIncrement = 0.10;     // 1=100%, grow y-axis max by 10% if a threshold exceeds start value threshold

    Sequence chartMarkers = new Array();        // Array containing markers used to display static thresholds in chart, each marker is a PBased Object

    Sequence chartThresholds = new Array();     // Array containing the thresholds displayed as bands in chart, each threshold is a PBased Object
    private Vector<Attribute> attributes = null;
    private int numAttributes = 0;
    private Object source = null;
    private PBasedTable model = null;
    private EstablishBaselineAttributeTable attributeTable = null;

    private Attribute selectedAttribute = null;
    int selectedAttributeIndex = -1;

    private static final String chartXAxisLongFormatStr = FW_Utility.dFormatShort_HHmm.toPattern();
    private static final String chartXAxisDailyFormatStr = FW_Utility.dFormatHHmm.toPattern();

    private JTabbedPane timespanTabbedPane = null;
    private JCheckBox lastNCheckbox = null;
    private JComboBox lastNComboBox = null;
    private JRadioButton weekdaysRadioButton = null;
    private DefaultComboBoxModel lastNWeekdaysModel = new DefaultComboBoxModel(lastNWeekdaysList);
    private DefaultComboBoxModel lastNCalDaysModel = new DefaultComboBoxModel(new Integer[] { 1, 2, 3, 4, 5, 6, 7 });

    private void updateChartFromModel()
    {
        Function fcn = unit.entry(entryOf.Private, "updateChartFromModel()");

        // Update chart state
        MutablePBased chartState = chartAdapter.getState();

        // Get or create ExpressionEditorChartState
        MutablePBased chartEditorState = chartState != null ? (MutablePBased)chartState.getProperty("-4050") : null;
        if (chartEditorState == null)
        {
            chartEditorState = new PropertySet();
            chartState.putProperty("-4050", chartEditorState);
        }
        // we only support numeric as default in EB
        chartEditorState.putProperty("-17500", new String[] { "java.lang.Number" });

        // update the list of numeric attributes from model
        ArrayList list = new ArrayList();
        {
            for (int i = 0; i < numAttributes; i++)
            {
                Attribute attr = attributes.elementAt(i);
                // With an attribute table every numeric attribute is listed; without one, only
                // those for which findSubstitutionAttribute finds a match.
                if (attr.isSupportedType(EstablishBaselineHelper.NUMERIC_TYPES))
                {
                    if (attributeTable != null)
                    {
                        list.add((String)attr.getProperty("-1020"));
                    }
                    else if (findSubstitutionAttribute(attr) >= 0)
                    {
                        list.add((String)attr.getProperty("-1020"));
                   }
                }
            }
            // An empty list leaves any earlier -4057 value in place.
            if (list.size() > 0)
                chartEditorState.putProperty("-4057", list.toArray(new String[list.size()]));
        }

        // Retrieve the atomize attribute from the model columns. If not historical and one is
        // found, put its name into the ExpressionEditorChartState -4052 property
        Object attr = null;
        {
            attr = EstablishBaselineHelper.hasAtomize(model.getColumns());
            // In historical mode the atomize name is not written, so any earlier -4052 value
            // stays.
            if (!isHistorical && attr != null)
                chartEditorState.putProperty("-4052", (String)((Attribute)attr).getProperty("-1020"));
        }
        // The model is set before the component update, which gets the filtered model rather than
        // the full one.
        chartAdapter.setModel(model);
        chartAdapter.updateComponentFromModel(chartAdapter.filterModel(model));
        fcn.exit();
    }

    private void updateChartStyle()
    {
        Function fcn = unit.entry(entryOf.Private, "updateChartStyle( )");

        if (chartAdapter != null)
        {
            chartAdapter.setYAxis100Percent();
            
            // automatically grow y-axis if thresholds are beyond the limits of the axis...
            JCChart chart = chartAdapter.getChart();
            ChartDataView view = (chart != null && chart.getNumData() > 0) ? chart.getDataView(0) : null;
            JCAxis yAxis = view != null ? view.getYAxis() : null;
            JCAxis xAxis = view != null ? view.getXAxis() : null;
            if (xAxis != null)
            {
                // The third tab pins the x-axis to the daily timespan with the hour-minute format;
                // every other tab uses the longer format and keeps its own bounds.
                if (timespanTabbedPane.getSelectedIndex() == 2)
                {
                    if (!chartXAxisDailyFormatStr.equals(xAxis.getTimeFormat()))
                        xAxis.setTimeFormat(chartXAxisDailyFormatStr);
                    Pair pair = getDailyTimespan();
                    double min = xAxis.dateToValue(((Calendar)pair.first).getTime());
                    double max = xAxis.dateToValue(((Calendar)pair.second).getTime());
                    // Bounds are written only when they differ, so an unchanged range leaves the
                    // axis untouched.
                    if (xAxis.getMin() != min)
                        xAxis.setMin(min);
                    if (xAxis.getMax() != max)
                        xAxis.setMax(max);
                }
                else
                {
                    if (!chartXAxisLongFormatStr.equals(xAxis.getTimeFormat()))
                        xAxis.setTimeFormat(chartXAxisLongFormatStr);
                }
            }
            if (yAxis != null)
            {
                // Only a y-axis whose maximum is still the default is narrowed, so a maximum set
                // on the axis is never replaced here.
                if (selectedAttributeIndex >= 0 && yAxis.getMaxIsDefault())
                {
                    Attribute attr = getAttribute(selectedAttributeIndex);
                    Number minValue = (Number)attr.getProperty("-16013");
                    Number maxValue = (Number)attr.getProperty("-16014");
                    boolean resetYAxis = false;
                    // Number.equals only matches Double values, so an Integer 0 or 100 in these
                    // properties leaves resetYAxis false.
                    if (minValue != null && maxValue != null && minValue.equals(Double.valueOf(0.0)) && maxValue.equals(Double.valueOf(100.0)))
                    {
                        resetYAxis = true;
                    }

                    // verify data for selected attribute is in range of 0-100
                    if (resetYAxis && view.getDataSource() != null)
                    {
                        // The series is read at the attribute's index, so chart series are taken
                        // to follow the attribute order. One point outside 0..100 keeps the wider
                        // axis.
                        double [] yData = view.getDataSource().getYSeries(selectedAttributeIndex);
                        for (int i = 0; i < yData.length; i++)
                        {
                            if (yData[i] < 0 || yData[i] > 100)
                            {
                                resetYAxis = false;
                                break;
                            }
                        }
                        if (resetYAxis)
                        {
                            if (fcn.isTracing(classOf.Detail))
                                fcn.print("setting 0-100 value Axis for selected Attribute:" + attr);
                            yAxis.setMin(0);
                            yAxis.setMax(100);
                        }
                    }
                }
                final int ntv = view != null ? view.getNumThresholds() : 0;
                final double axisMax = yAxis.getMax();
                // Trigger level for growing the y-axis: the top 5% of the current maximum.
                // Example: with axisMax 200 the level is 200 - 200*0.05 = 190; a band starting at
                // 195 lifts the max to 200 + 200*0.10 = 220.
                final double thresholdValue = axisMax - (axisMax * startValueThreshold);
                boolean modifyAxis = false;
                for (int i = 0; i < ntv && !modifyAxis; i++)
                {
                    double startValue = view.getThreshold(i).getStartValue();
                    // Bands with no lower bound (start -Double.MAX_VALUE) never widen the axis;
                    // the loop stops at the first band that does, so the max grows only once per
                    // call.
                    if (startValue != -Double.MAX_VALUE && startValue > thresholdValue)
                        modifyAxis = true;
                }
                if (modifyAxis)
                    yAxis.setMax(axisMax + (axisMax * yAxisMaxIncrement));
            }
            if (chartAdapter.getChartType() == 0 && view != null)
            {
                if (view.getDataSource() instanceof JCIChartDataModel && view.getChartFormat() instanceof com.klg.jclass.chart.JCBarChartFormat)
                {
                    final JCBarChartFormat cf = (JCBarChartFormat)view.getChartFormat();
                    final JCIChartDataModel m = (JCIChartDataModel)view.getDataSource();
                    final int ndp = m.getNumDataPoints();
                    // Cluster width grows with the number of points: over 40 points gives 90, 60
                    // or more gives 100, otherwise 80. Example: 50 points give 90.
                    final int newClusterWidth = ndp > 40 ? ( ndp >= 60 ? 100 : 90 ) : 80;
                    cf.setClusterWidth(newClusterWidth);

                    // for fewer than 10 points use narrower clusters: 20 if less than 5 points, else 40
                    if (ndp < 10)
                    {
                        int newWidth = (ndp < 5) ? 20 : 40;
                        cf.setClusterWidth(newWidth);
                    }
                }
            }
        }
        fcn.exit();
    }

    private void updateLastNComboBoxModel()
    {
        Function fcn = unit.entry(entryOf.Private, "updateLastNComboBoxModel()");
        // Weekdays use the weekday list with at most 5 visible rows; calendar days use the values
        // 1 to 7.
        if (weekdaysRadioButton.isSelected())
        {
            lastNComboBox.setModel(lastNWeekdaysModel);
            lastNComboBox.setMaximumRowCount(5);
            if (lastNCheckbox.isSelected())
                lastNCheckbox.setToolTipText(bundle.getString("KFWc2238b"));
        }
        else
        {
            lastNComboBox.setModel(lastNCalDaysModel);
            lastNComboBox.setMaximumRowCount(7);
            if (lastNCheckbox.isSelected())
                lastNCheckbox.setToolTipText(bundle.getString("KFWc2238a"));
        }
        // An unchecked box always gets the general tooltip, whichever mode is selected.
        if (!lastNCheckbox.isSelected())
            lastNCheckbox.setToolTipText(bundle.getString("KFWc2238"));

        fcn.exit();
    }

    private void createChartMarkers()
    {
        Function fcn = unit.entry(entryOf.Private, "createChartMarkers( )");

        MutablePBased chartState = chartAdapter != null ? chartAdapter.getState() : null;

        if (chartState != null)
        {
            for (int i = 0; i < numAttributes; i++)
            {
                Attribute attr = attributes.elementAt(i);
                if (attr.isSupportedType(EstablishBaselineHelper.NUMERIC_TYPES))
                {
                    String name = (String)attr.getProperty("-1020");
                    String displayName = EstablishBaselineHelper.getDisplayName(attr);
                    String description = FixMessageFormat.format(bundle.getString("KFWc2060"), new String[] { displayName });

                    // The handler listens to each marker so edits made elsewhere reach it;
                    // updateThreshold detaches itself while it writes.
                    PBasedModel thresholdMarker = new PBasedModel();
                    thresholdMarker.addPBasedListener(this);

                    thresholdMarker.putProperty("-1020", displayName);
                    thresholdMarker.putProperty("-4627", "__EstablishBaselineThreshold__");
                    thresholdMarker.putProperty("-4658", description);
                    thresholdMarker.putProperty("-4657", false);
                    thresholdMarker.putProperty("-4649", false);
                    thresholdMarker.putProperty("-4647", false);
                    thresholdMarker.putProperty("-4632", ChartConstants.DEFAULT_ASSOCIATED_WITH_AXIS);
                    thresholdMarker.putProperty("-4652", false);

                    // use default to set value
                    Number value = null;
                    if (source instanceof PBased)
                    {
                        Object defaultValue = ((PBased)source).getProperty(name);
                        // A default that is not a Number is ignored, and the marker then falls
                        // back to "0".
                        value = (Number)(defaultValue != null ? (defaultValue instanceof Number ? defaultValue : null) : null);
                        if (value != null)
                        {
                            if (fcn.isTracing(classOf.Detail))
                                fcn.print("using default value:" + value + " for attribute " + name);
                            // Scaling is applied only to attributes carrying -16016.
                            if (value instanceof Number && attr.containsProperty("-16016"))
                            {
                                value = attr.applyScale(value, false);
                                if (fcn.isTracing(classOf.Detail))
                                    fcn.print("using scaled marker value:" + value);
                            }
                        }
                    }
                    else if (source instanceof SituationFormula)
                    {
                        SituationFormula sf = (SituationFormula)source;
                        Array formLogicArray = sf.formLogicArray();
                        Array elems = formLogicArray != null && formLogicArray.size() > 0 ? (formLogicArray.at(0) instanceof Array ? (Array)formLogicArray.at(0) : null) : null;
                        int numElems = elems != null ? elems.size() : 0;
                        for (int j = 0; j < numElems; j++)
                        {
                            ExpressionGraphNode elem = (ExpressionGraphNode)elems.at(j);
                            if (elem.isPredicateNode() && elem.target() instanceof ExpressionPredicate)
                            {
                                ExpressionPredicate predicate = (ExpressionPredicate)elem.target();
                                String predicateAttrName = predicate.attribute();
                                // Strip a leading "#" and then one pair of single quotes, so
                                // "#'CPU'" matches an attribute named CPU.
                                if (predicateAttrName.startsWith("#"))
                                    predicateAttrName = predicateAttrName.substring(1, predicateAttrName.length());
                                if (predicateAttrName.startsWith("'") && predicateAttrName.endsWith("'"))
                                    predicateAttrName = predicateAttrName.substring(1, predicateAttrName.length() - 1);
                                if (predicateAttrName.equals(name))
                                {
                                    try
                                    {
                                        // Only whole-number text is accepted; "12.5" or null text
                                        // leaves the value null, so the marker shows "0". Only the
                                        // first predicate naming the attribute is used.
                                        value = Integer.parseInt(predicate.value());
                                        break;
                                    }
                                    catch (Exception ex)
                                    { value = null; }
                                    break;
                                }
                            }
                        }
                    }
                    thresholdMarker.putProperty("-4651", value != null ? value.toString() : "0");
                    thresholdMarker.putProperty("-4654", EstablishBaselineHelper.DEFAULT_LINE_WIDTH);
                    thresholdMarker.putProperty("-4655", EstablishBaselineHelper.DEFAULT_THRESHOLD_COLOR_STR);
                    thresholdMarker.putProperty("-4648", true);

                    // Row i of the attribute table is read for attribute i, so the table rows must
                    // follow the attributes vector.
                    Object obj = attributeTable != null ? attributeTable.getValueAt(i, getPredicateIndex()) : null;
                    if (obj instanceof ExpressionPredicate)
                    {
                        ExpressionPredicate predicate = (ExpressionPredicate)obj;
                        String operator = predicate.visualOperator();
                        // Operators with no entry in operatorLinePatterns get line pattern 0.
                        Integer lpi = (Integer)ChartUtility.operatorLinePatterns.get(operator);
                        if (lpi != null)
                            thresholdMarker.putProperty("-4653", lpi.intValue());
                        else
                            thresholdMarker.putProperty("-4653", 0);
                    }
                    else
                    {
                        thresholdMarker.putProperty("-4653", 0);
                    }
                    if (fcn.isTracing(classOf.Detail))
                        fcn.print("created marker:" + thresholdMarker);
                    // Each call appends; chartMarkers is not cleared here, so a second call adds a
                    // second set.
                    chartMarkers.add(thresholdMarker);
                }
            }
            // further markers correspond to the statistical functions
            Analytics.Function[] functions = EstablishBaselineFunctionTable.getFunctions();
            final int nf = functions != null ? functions.length : 0;
            for (int i = 0; i < nf; i++)
            {
                String fname = functions[i].getName();
                MutablePBased m = new PropertySet();
                m.putProperty("-1020", fname);
                m.putProperty("-4627", fname);
                m.putProperty("-4658", fname);
                m.putProperty("-4657", false);
                m.putProperty("-4649", false);
                m.putProperty("-4647", true);
                m.putProperty("-4632", ChartConstants.DEFAULT_ASSOCIATED_WITH_AXIS);
                m.putProperty("-4652", false);
                m.putProperty("-4651", "0");
                m.putProperty("-4653", 0);
                m.putProperty("-4654", EstablishBaselineHelper.DEFAULT_LINE_WIDTH);
                m.putProperty("-4655", ChartConstants.StatisticalFunctionColors[i]);
                m.putProperty("-4648", true);
                if (fcn.isTracing(classOf.Detail))
                    fcn.print("created marker:" + m);
                chartMarkers.add(m);
            }
            // The state receives a new empty Array under -4626; the markers themselves stay in
            // chartMarkers.
            chartState.putProperty("-4626", new Array());
        }

        fcn.exit();
    }

    private void createChartThresholds()
    {
        Function fcn = unit.entry(entryOf.Private, "createChartThresholds( )");

        MutablePBased chartState = chartAdapter != null ? chartAdapter.getState() : null;
        if (chartState != null)
        {
            for (int i = 0; i < numAttributes; i++)
            {
                Attribute attr = attributes.elementAt(i);
                if (attr.isSupportedType(EstablishBaselineHelper.NUMERIC_TYPES))
                {
                    String name = (String)attr.getProperty("-1020");
                    String displayName = EstablishBaselineHelper.getDisplayName(attr);
                    PBasedModel threshold = new PBasedModel();
                    threshold.addPBasedListener(this);

                    threshold.putProperty("-1020", displayName);
                    threshold.putProperty("-4627", bundle.getString("KFWc2006"));
                    threshold.putProperty("-4631", false);
                    threshold.putProperty("-4629", false);
                    threshold.putProperty("-4632", ChartConstants.DEFAULT_ASSOCIATED_WITH_AXIS);

                    // Without a matching default or predicate the band spans the whole axis, -MAX
                    // to MAX.
                    String startValue = "-MAX";
                    String endValue = "MAX";

                    // use default to set value
                    Number value = null;
                    if (source instanceof PBased)
                    {
                        Object defaultValue = ((PBased)source).getProperty(name);
                        value = (Number)(defaultValue != null ? (defaultValue instanceof Number ? defaultValue : null) : null);
                        // Scaling happens before the value is turned into text, so the band starts
                        // at the scaled value.
                        if (value instanceof Number && attr.containsProperty("-16016"))
                        {
                            value = attr.applyScale(value, false);
                            if (fcn.isTracing(classOf.Detail))
                                fcn.print("using scaled threshold start value:" + value);
                        }
                        if (value != null)
                            startValue = value.toString();
                    }
                    else if (source instanceof SituationFormula)
                    {
                        SituationFormula sf = (SituationFormula)source;
                        Array formLogicArray = sf.formLogicArray();
                        Array elems = formLogicArray != null && formLogicArray.size() > 0 ? (formLogicArray.at(0) instanceof Array ? (Array)formLogicArray.at(0) : null) : null;
                        int numElems = elems != null ? elems.size() : 0;
                        for (int j = 0; j < numElems; j++)
                        {
                            ExpressionGraphNode elem = (ExpressionGraphNode)elems.at(j);
                            if (elem.isPredicateNode() && elem.target() instanceof ExpressionPredicate)
                            {
                                ExpressionPredicate predicate = (ExpressionPredicate)elem.target();
                                Integer val = null;
                                String predicateAttrName = predicate.attribute();
                                if (predicateAttrName.startsWith("#"))
                                    predicateAttrName = predicateAttrName.substring(1, predicateAttrName.length());
                                if (predicateAttrName.startsWith("'") && predicateAttrName.endsWith("'"))
                                    predicateAttrName = predicateAttrName.substring(1, predicateAttrName.length() - 1);
                                if (predicateAttrName.equals(name))
                                {
                                    try {
                                        val = Integer.parseInt(predicate.value());
                                    }
                                    catch (Exception ex)
                                    {
                                        val = null;
                                    }
                                    // A value that does not parse as an integer keeps the
                                    // unbounded band.
                                    if (val != null)
                                    {
                                        String operator = predicate.visualOperator();
                                        // EQ and NE collapse the band to one value, LT and LE run
                                        // from -MAX up to the value, GT and GE run from the value
                                        // up to MAX. Example: "GT 80" gives 80..MAX. Other
                                        // operators keep -MAX..MAX.
                                        if ("EQ".equals(operator) || "NE".equals(operator))
                                        {
                                            startValue = val.toString();
                                            endValue = val.toString();
                                        }
                                        else if ("LT".equals(operator) || "LE".equals(operator))
                                        {
                                            startValue = "-MAX";
                                            endValue = val.toString();
                                        }
                                        else if ("GT".equals(operator) || "GE".equals(operator))
                                        {
                                            startValue = val.toString();
                                            endValue = "MAX";
                                        }
                                    }
                                    // Only the first predicate naming the attribute counts.
                                    break;
                                }
                            }
                        }
                    }
                    threshold.putProperty("-4633", startValue != null ? startValue : "0");
                    threshold.putProperty("-4634", endValue != null ? endValue : "MAX");
                    threshold.putProperty("-4635", false);
                    threshold.putProperty("-4636", false);
                    threshold.putProperty("-4637", 1);
                    threshold.putProperty("-4638", EstablishBaselineHelper.DEFAULT_THRESHOLD_COLOR_STR);
                    threshold.putProperty("-4630", true);

                    if (fcn.isTracing(classOf.Detail))
                        fcn.print("created threshold:" + threshold);
                    // Like the markers, thresholds are appended on every call without clearing
                    // chartThresholds.
                    chartThresholds.add(threshold);
                }
            }
            chartState.putProperty("-4625", new Array());
        }
        fcn.exit();
    }

    private void updateThreshold(ExpressionPredicate predicate)
    {
        Function fcn = unit.entry(entryOf.Private, "updateThreshold(ExpressionPredicate)");
        // Nothing changes unless a predicate and a selected attribute with a valid index are
        // present.
        if (predicate != null && selectedAttribute != null && selectedAttributeIndex >= 0)
        {
           String attrName = EstablishBaselineHelper.getDisplayName(selectedAttribute);
            // Markers and bands are looked up by display name, the same text stored under -1020
            // when they were created.
            int markerIndex = EstablishBaselineHelper.find(attrName, chartMarkers);
            int thresholdIndex = EstablishBaselineHelper.find(attrName, chartThresholds);
            PBasedModel threshold = null;
            PBasedModel marker = null;
            // A missing value becomes "0" and a missing operator becomes "EQ", so the band then
            // collapses to the single value 0.
            Object value = predicate.value() != null ? predicate.value() : "0";
            String operator = predicate.visualOperator() != null ? predicate.visualOperator() : "EQ";
            if (markerIndex >= 0)
            {
                marker = (PBasedModel)chartMarkers.at(markerIndex);
                // The listener is removed while the marker is written, so these edits do not come
                // back to this handler as change events.
                marker.removePBasedListener(this);
                marker.putProperty("-4651", value.toString());
                Integer lpi = (Integer)ChartUtility.operatorLinePatterns.get(operator);
                marker.putProperty("-4653", lpi != null ? lpi.intValue() : 0);
                marker.addPBasedListener(this);
            }
            if (thresholdIndex >= 0)
            {
                threshold = (PBasedModel)chartThresholds.at(thresholdIndex);
                threshold.removePBasedListener(this);
                String startValue = "-MAX";
                String endValue = "MAX";
                // Same operator-to-band mapping as createChartThresholds, but the value is used as
                // text without an integer check.
                if ("EQ".equals(operator) || "NE".equals(operator))
                {
                    startValue = value.toString();
                    endValue = value.toString();
                }
                else if ("LT".equals(operator) || "LE".equals(operator))
                {
                    startValue = "-MAX";
                    endValue = value.toString();
                }
                else if ("GT".equals(operator) || "GE".equals(operator))
                {
                    startValue = value.toString();
                    endValue = "MAX";
                }
                threshold.putProperty("-4633", startValue);
                threshold.putProperty("-4634", endValue);
                // The -17048 properties are dropped every time the band bounds are rewritten.
                threshold.removeProperty("-17048");
                threshold.removeProperty("-17048a");
                threshold.removeProperty("-17048b");
                threshold.removeProperty("-17048c");
                threshold.addPBasedListener(this);
            }
            if (fcn.isTracing(classOf.Detail))
                fcn.print("predicate:" + predicate + ", marker:" + marker + ", threshold:" + threshold);
        }

        fcn.exit();
    }

}
