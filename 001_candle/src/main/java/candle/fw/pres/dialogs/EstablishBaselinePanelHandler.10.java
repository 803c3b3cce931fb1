package candle.fw.pres.dialogs;
import candle.fw.model.Analytics;
import candle.fw.model.Attribute;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.SituationHelper;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.adapters.AttributeSelectionListener;
import candle.fw.pres.adapters.ExpressionEditorDualTableAdapter;
import candle.fw.pres.adapters.JCCalendarPopupAdapter;
import candle.fw.pres.adapters.JCChartAdapter;
import candle.fw.pres.adapters.PredicateCellComposite;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.SituationFormula;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.FixMessageFormat;
import candle.kjr.util.StringUtility;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Vector;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;

public class EstablishBaselinePanelHandler extends CPanelBaseHandler implements ActionListener, KeyListener, PopupMenuListener,
                                   DocumentListener, TableModelListener, ListSelectionListener, ItemListener,
                                   ChangeListener, CellEditorListener, AttributeSelectionListener, PBasedModel.Listener,
                                   PredicateCellComposite.ComponentChangeListener,
                                   ExpressionEditorDualTableAdapter.ScheduleListener, JCChartAdapter.ZoomListener,
                                   JCChartAdapter.CreateScheduleListener
{
    private static Unit unit = new Unit("EstablishBaselinePanelHandler", "candle.fw.pres.dialogs", "1.59");
    private static ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

    private JCChartAdapter  chartAdapter         = null;

    /* Used for selected chart data */
    private Vector<Attribute> attributes         = null; // list of attributes on this chart
    private Array numericColumns     = null;  // list of attribute names for numeric attributes on this chart
    private Array keyConditionColumns= null; // list of attribute names for key conditions on this chart
    private String target                        = null;
    private boolean isManagedSystemList          = false;
    private boolean isChartEnabled               = true;  // set to true if chart can be displayed.
    private boolean isKeyConditionPresent        = false; // set to true if any key conditions are present
    private PBasedModel selectedNavigatorModel       = null;
    private Object affinity                     = null;
    private PBasedTable model                        = null; // model for chart.

    /* The following are used to save the list of selected values. */
    private ArrayList<Pair>     selectedFunctions;                               // name and value of each function parm that is active.
    /**
     * Maps an attribute name to a pair of operator and value. It is rebuilt on each recalculation,
     * and the capacity of 5 is only the initial size.
     */
    private HashMap<String,Pair>selectedKeyConditions = new HashMap<String,Pair>(5);
    private int             selectedTimeSpan         = 0; // index of selected tab.
    private String          deltaTimeStr             = defaultDeltaTimeStr;      // value of selected custom time count
    private int             deltaTimeUnits           = 0;
    private int             selectedTimeColumnIdx    = 0;
    private Date            startDate                = null;
    private Date            endDate                  = null;
    private boolean         lastNDaysSelected        = false;
    private int             lastNDays                = 1;
    private boolean         calendarDaysSelected     = true;
    private boolean         thisDaySelected          = false;
    private Date            selectedDate             = null;
    private int             startHour                = 0;
    /**
     * -1 is the combo box value for no selection and holds only until the first recalculation
     * saves a real index.
     */
    private int             endHour                  = -1;

    private CPanel panel                        = null;
    private EstablishBaselineAttributeTable attributeTable          = null;
    private ExpressionEditorDualTableAdapter overrides        = null;
    /**
     * -1 means no override row is selected. The override conditions are used only when this is 0
     * or more.
     */
    private int             selectedOverrideIndex    = -1;
    private EstablishBaselineFunctionTable functionTable           = null;

    private JTabbedPane timespanTabbedPane       = null;
    private JCCalendarPopupAdapter startTimeCalendar        = null;
    private JCCalendarPopupAdapter endTimeCalendar          = null;
    private JComboBox lastComboBox               = null;
    private JTextField lastTextField              = null;
    private JComboBox timespanLastAttributeComboBox   = null;
    private JComboBox timespanCustomAttributeComboBox = null;
    private JCheckBox lastNCheckbox              = null;
    private JComboBox lastNComboBox              = null;
    private JRadioButton caldaysRadioButton         = null;
    private JCheckBox thisDayCheckbox            = null;
    private DateButton thisDayButton                     = null;
    private JComboBox startTimeComboBox          = null;
    private JComboBox endTimeComboBox            = null;
    private JToggleButton calendarButton               = null;

    /**
     * Builds an unsaved model for a new situation. Null arguments throw before any property is
     * set.
     */
    private PBasedModel createSituationModel(SituationPropertiesDialog.SitInfo sitInfo, SituationFormula sitFormula) {
        Function fn = unit.entry(entryOf.Private, "createSituationModel(SitInfo,SituationFormula)");
        if (sitInfo == null)
            throw new NullPointerException("Situation ID and Display Name can't be null");
        if (sitFormula == null)
            throw new NullPointerException("Situation Formula can't be null");
        PBasedModel component = new PBasedModel();
        component.putProperty("-1020", sitInfo.id);
        component.putProperty("-1022", sitInfo.displayName);
        component.putProperty("-1023", sitInfo.sitDescription);


        component.putProperty("-1021", "SITUATION");
        component.putProperty("-1036", Boolean.TRUE);
        component.putProperty("-17002", Boolean.TRUE);
        component.putProperty("-17001", Integer.valueOf(900));
        component.putProperty("-17003", Integer.valueOf(90));
        // Stores true when no navigator model was selected.
        component.putProperty("NAV_CTX_UNKNOWN", selectedNavigatorModel == null);
        if (sitInfo.supportedStates != null)
            component.putProperty("-17040", new Array(sitInfo.supportedStates));
        Array distribution = null;
        // A distribution is set only when a target exists.
        if (target != null) {
            distribution = new Array();
            distribution.add(target);
            component.putProperty("-17005", distribution);
        }
        if (sitFormula != null)
            component.putProperty("-17007a", sitFormula.formula());
        Affinity sitAffinity = null;
        // The affinity is recalculated only when a distribution exists and the stored affinity is
        // a String. Any exception falls back to the stored affinity as is.
        if (distribution != null && this.affinity instanceof String) {
            try {
                sitAffinity = SituationHelper.CalculateDistributionAffinity((String)this.affinity, distribution);
            } catch (Exception ex) {
                sitAffinity = null;
            }
        }
        component.putProperty("-1032", (sitAffinity != null) ? sitAffinity.toString() : this.affinity);

        StringBuffer sb = null;
        // The trace text is built only when detail tracing is on, so its string work is skipped
        // otherwise.
        if (fn.isTracing(classOf.Detail)) {
            sb = new StringBuffer ("Situation data generated: ").append(StringUtility.NEWLINE);
            sb.append("Situation Short Name  ").append((String)component.getProperty("-1020")).append(StringUtility.NEWLINE);
            sb.append("Situation Long Name   ").append((String)component.getProperty("-1022")).append(StringUtility.NEWLINE);
            sb.append("Type:                 ").append((String)component.getProperty("-1021")).append(StringUtility.NEWLINE);
            sb.append("Description:          ").append((String)component.getProperty("-1023")).append(StringUtility.NEWLINE);
            sb.append("Affinity:             ").append((String)component.getProperty("-1032")).append(StringUtility.NEWLINE);
            sb.append("Sit Distribution:     ").append(component.getProperty("-17005")).append(StringUtility.NEWLINE);
            sb.append("Situation Formula     ").append((String)component.getProperty("-17007a"));
            sb.append("Navigator Context     ").append(component.getProperty("NAV_CTX_UNKNOWN")).append(StringUtility.NEWLINE);
            sb.append("Severities            ").append(component.getProperty("-17040")).append(StringUtility.NEWLINE);
            fn.print(sb.toString());
            sb = null;
        }
        return (PBasedModel)fn.exitFunction(component);
    }

    /**
     * Returns false for a null model or when the request throws; the exception is only traced.
     */
    private boolean saveSituation(PBasedModel sitModel) {
        Function fn = unit.entry(entryOf.Private, "saveSituation(PBasedModel)");
        boolean success = false;
        if (sitModel != null) {
            String sitname = (String)sitModel.getProperty("-1020");
            try {
                PBasedRequest request = RequestFactory.makeRequest("SITUATION", 1, "", sitname);
                request.putConstraint("-1032", affinity);
                String appName = null;
                if (attributes != null && attributes.size() > 0) {
                    // Only the first attribute is consulted for this value, and the constraint is
                    // omitted when it is null or there are no attributes.
                    appName = (String)attributes.elementAt(0).getProperty("-16002");
                }
                if (appName != null)
                    request.putConstraint("-16002", appName);
                if (selectedNavigatorModel != null) {
                    request.putConstraint("-17014", (String)selectedNavigatorModel.getProperty("-1020"));
                }
                request.setObject(sitModel);
                request.execute();
                request.cleanup();
                request = null;
                success = true;
            } catch (Exception ex) {
                if (fn.isTracing(classOf.Error)) {
                    fn.print("EXCEPTION: Saving situation definition for Situation ID:  >"+sitname+"<, name:  >"+sitModel.getProperty("-1022")+"<");
                    fn.print(ex, true);
                }
                success = false;
            }
        }
        return fn.exitFunction(success);
    }

    /**
     * Builds a formula of the form "*IF <clause> *AND <clause> ...", one clause per attribute row
     * whose predicate value is non-empty after trimming. For example, a numeric attribute in table
     * T named A with operator GT and value 5 as row 0 gives "*IF *VALUE T.A *GT 5". Returns null
     * when no row has a predicate or when the formula fails to compile.
     */
    private SituationFormula createSituationFormula() {
        Function fn = unit.entry(entryOf.Private, "createSituationFormula()");

        StringBuffer fbuff = new StringBuffer();
        SituationFormula formula = null;
        int count = (this.attributeTable != null) ? this.attributeTable.getRowCount() : 0;
        int columnIndex = getPredicateIndex();

        for (int i = 0; i < count; i++) {
            Attribute attrDef = getAttribute(i);
            boolean isNumeric = attrDef.isSupportedType(EstablishBaselineHelper.NUMERIC_TYPES);
            Object value = this.attributeTable.getValueAt(i, columnIndex);
            if (value instanceof ExpressionPredicate) {
                ExpressionPredicate pred = (ExpressionPredicate)value;
                // The value is trimmed before the quoting test, so only an inner blank triggers
                // quoting. For example, " a b " becomes "a b" and then "'a b'".
                String predString = (pred.value() != null) ? pred.value().trim() : null;
                // quote values that contain blanks unless already quoted or a function call
                if (predString != null && predString.indexOf(" ")>0 && predString.indexOf("(")<0 && !(predString.startsWith("'") && predString.endsWith("'")))
                    predString = new StringBuffer ("'").append(predString).append("'").toString();
                if (predString != null && predString.length() > 0) {
                    fbuff.append(i==0 ? "*IF " : " *AND ");
                    // Numeric attributes always use *VALUE. Other attributes use the predicate's
                    // own function name.
                    if (isNumeric) {
                        fbuff.append("*VALUE ");
                    } else {
                        fbuff.append("*").append(pred.function()).append(" ");
                    }
                    fbuff.append(((String)attrDef.getProperty("-16000")))
                         .append(".").append(((String)attrDef.getProperty("-1022"))).append(" ");
                    fbuff.append("*").append(pred.visualOperator()).append(" ");
                    fbuff.append(predString);
                }
            }
        }
        if (fn.isTracing(classOf.Detail))
            fn.print("Situation formula string:" + fbuff.toString());
        // An empty buffer yields no formula. A compile failure also yields null and is reported
        // only under error tracing.
        if (fbuff.length() > 0) {
            formula = new SituationFormula("", fbuff.toString());
            if (formula.compileFormula() == false) {
                if (fn.isTracing(classOf.Error)) {
                    fn.print("Syntax Error compiling formula:"+fbuff.toString());
                    fn.print(formula.lastParserError());
                }
                formula = null;
            }
        }
        return (SituationFormula) fn.exitFunction(formula);
    }

    /* This method will re-calculate the chart if everything can be recalculated.
     */
    private void recalculate() {
        // Does nothing unless both the timespan and the conditions validate. The busy state is
        // cleared in the finally block, so an exception never leaves the panel busy. Exceptions
        // are only traced.
        Function fn = unit.entry(entryOf.Private, "recalculate()");
        if (validateTimespan() && validateConditions()) {
            try {
                UIFeedbackMgr.setForegroundBusy(panel, true, true, false);
                Sequence timespan = getTimeSpan();
                Sequence conditions = getConditions();
                boolean hasFunction = false;
                if (functionTable != null) {
                    // Any checked function row switches the request to the numeric columns. With
                    // no function checked, the key-condition columns are requested instead.
                    int len = EstablishBaselineFunctionTable.getFunctions().length;
                    for (int i = 0; i < len && !hasFunction; i++) {
                        // A cell that does not hold a Boolean counts as unchecked.
                        boolean b = (functionTable.getValueAt(i, 0) instanceof Boolean) ? ((Boolean)functionTable.getValueAt(i, 0)).booleanValue() : false;
                        if (b)
                            hasFunction = true;
                    }
                }
                // When either the target or the chosen columns are null, no request is made. The
                // object then stays null, and the result is only traced as an error.
                Array columns = (hasFunction ? this.numericColumns : this.keyConditionColumns);
                Object object = null;

                Sequence calendars = null;
                Sequence inlineCalendars = null;
                if (this.target != null && columns != null) {
                    if (this.overrides != null) {
                        calendars = getCalendars();
                        inlineCalendars = getInlineCalendars();
                    }
                    object = Analytics.executeRequest(this.target, columns, timespan, conditions, getFunctions(), calendars, inlineCalendars);
                }
                // The result is either the table itself or a property set that holds the table
                // under "-1000". Only the property-set form carries the extra data used to update
                // the dialog.
                if (object instanceof PBasedTable || object instanceof PropertySet) {
                    PropertySet result = (object instanceof PropertySet ) ? (PropertySet)object : null;
                    this.model = (object instanceof PBasedTable) ? (PBasedTable)object :
                               (result != null && result.getProperty("-1000") instanceof PBasedTable) ?
                                (PBasedTable)result.getProperty("-1000") :
                                null;
                    if (this.model != null) {
                        boolean acceptable = true;
                        // A managed system list combined with overrides always disables the chart,
                        // before the size check is even made.
                        if (this.overrides != null && this.isManagedSystemList) {
                            acceptable = false;
                        }
                        boolean isTooBig = false;
                        if (acceptable) {
                            // Only the presence of this property marks the model as too big; its
                            // value is never read.
                            isTooBig = this.model.containsProperty("-17610");
                            if (isTooBig)
                                acceptable = false;
                            else if (this.overrides != null && selectedOverrideIndex >= 0) {
                                // with multiple-row occurrence the chart needs a key condition
                                String occurs = occurs();
                                // An occurrence that starts with "M" needs a key-condition column
                                // and at least one condition. Otherwise the chart is refused,
                                // because its rows could not be told apart.
                                if (occurs != null && occurs.startsWith("M")) {
                                    if (this.isKeyConditionPresent) {
                                        if (conditions == null || conditions.isEmpty())
                                            acceptable = false;
                                    }
                                    else {
                                        acceptable = false;
                                    }
                                }
                            }
                        }
                        if (acceptable) {
                            // Conditions are applied only when the model is acceptable for
                            // charting.
                            setConditions();
                        }

                        if (this.chartAdapter != null) {
                            String warningMessage = null;
                            // The enabled flag is updated only when a chart adapter exists.
                            this.isChartEnabled = acceptable;
                            if (!this.isChartEnabled) {
                                // The too-big message takes precedence. Otherwise a message is
                                // given only when overrides exist; in every other case the chart
                                // is disabled with a null message.
                                if (isTooBig) {
                                    Integer maxmsize = Analytics.getMaxModelingSize();
                                    // Falls back to 2500 for the message only when the analytics
                                    // service reports no maximum.
                                    String maxsize = (maxmsize != null) ? maxmsize.toString() : "2500";
                                    String nls = msgBundle.getString("CHART_UNAVAILABLE4_TEXT");
                                    warningMessage = FixMessageFormat.format(nls, new String[] { maxsize });
                                } else if (this.overrides != null) {
                                    warningMessage = (this.isManagedSystemList) ? msgBundle.getString("CHART_UNAVAILABLE_TEXT") : msgBundle.getString("CHART_UNAVAILABLE1_TEXT");
                                }
                            }
                            setChartEnabled(this.isChartEnabled, warningMessage);
                            if (this.isChartEnabled) {
                                // The schedule cache is cleared before the chart is refilled, so a
                                // changed timespan does not reuse stale schedules.
                                if (hasTimespanChanged())
                                    this.chartAdapter.clearScheduleCache();
                                updateChartFromModel();

                                // Order matters: old markers and baselines are removed before the
                                // baselines for the current timespan are added and the series are
                                // shown.
                                removeChartMarkers(false);
                                this.chartAdapter.removeHistoricalBaselines();
                                updateHistoricalBaselines(timespan);
                                showChartSeries();
                            }
                            else {
                                removeChartMarkers();
                                removeChartThresholds();
                                // Every data view is detached from its source so that the disabled
                                // chart shows no stale data.
                                int count = (this.chartAdapter != null && this.chartAdapter.getChart() != null) ? this.chartAdapter.getChart().getNumData() : 0;
                                for (int i = 0; i < count; i++) {
                                    this.chartAdapter.getChart().getDataView(i).setDataSource(null);
                                }
                            }
                        }
                        if (result != null) {
                            // Named calendars take precedence over inline calendars when the
                            // schedule name is looked up.
                            Sequence schedules = (calendars != null) ? calendars : inlineCalendars;
                            updateDialogFromModel(result, getScheduleName(schedules));
                        }
                        if (this.chartAdapter != null && this.isChartEnabled) {
                            updateChartStyle();
                        }
                    }
                    else {
                        if (fn.isTracing(classOf.Detail))
                            fn.print("Error updating chart from model:" + this.model);
                    }
                }
                else {
                    if (fn.isTracing(classOf.Detail))
                        fn.print("Error updating chart from result:" + object);
                }
                // Settings are saved after every validated request, even when no usable model came
                // back.
                setRecalculateButtonEnabled(false);
                if (this.calendarButton != null && this.calendarButton.isSelected())
                    this.calendarButton.setSelected(false);
                // save current settings
                this.selectedTimeSpan = this.timespanTabbedPane.getSelectedIndex();
                this.deltaTimeStr = this.lastTextField.getText();
                this.deltaTimeUnits = this.lastComboBox.getSelectedIndex();
                // Tab 0 takes its time column from the "last" combo; every other tab uses the
                // custom combo.
                this.selectedTimeColumnIdx = (this.selectedTimeSpan == 0) ? this.timespanLastAttributeComboBox.getSelectedIndex() :
                                                                         this.timespanCustomAttributeComboBox.getSelectedIndex();
                this.startDate = this.startTimeCalendar.getValue();
                this.endDate = this.endTimeCalendar.getValue();
                // The items of lastNComboBox must be Integer. A failed cast lands in the catch
                // below and skips the saves that follow.
                this.lastNDays = ((Integer)this.lastNComboBox.getSelectedItem()).intValue();
                this.calendarDaysSelected = this.caldaysRadioButton.isSelected();
                this.selectedDate = this.thisDayButton.getDate();
                this.startHour = this.startTimeComboBox.getSelectedIndex();
                this.endHour = this.endTimeComboBox.getSelectedIndex();
                this.lastNDaysSelected = this.lastNCheckbox.isSelected();
                this.thisDaySelected = this.thisDayCheckbox.isSelected();

                // save functions chosen
                Analytics.Function[] funcs = EstablishBaselineFunctionTable.getFunctions();
                int size = funcs.length;
                // The list is reused and cleared on each pass. It holds only checked functions, as
                // a name paired with the text of column 2.
                if (selectedFunctions == null)
                    selectedFunctions = new ArrayList<Pair>(size);
                else
                    selectedFunctions.clear();
                for (int i = 0; i < size; i++) {
                    Analytics.Function f = funcs[i];
                    boolean selected = false;
                    TableCellRenderer renderer = functionTable.getCellRenderer(i, 0);
                    // The checked state is read from the editor's checkbox component, not from the
                    // table value tested above.
                    if (renderer instanceof DefaultCellEditor && ((DefaultCellEditor)renderer).getComponent() instanceof JCheckBox)
                        selected = ((JCheckBox)((DefaultCellEditor)renderer).getComponent()).isSelected();
                    if (selected) {
                        Pair entry = new Pair();
                        entry.first = f.getName();
                        renderer = functionTable.getCellRenderer(i, 2);
                        // The parameter text is set only when column 2 uses a DefaultCellEditor,
                        // whose component must then be a JTextField. Otherwise the second half of
                        // the pair stays unset.
                        if (renderer instanceof DefaultCellEditor)
                            entry.second = ((JTextField)((DefaultCellEditor)renderer).getComponent()).getText();
                        selectedFunctions.add(entry);
                    }
                }

                // save key condition expressions
                if (this.attributeTable != null) {
                    // When the attribute table exists, it alone fills the map and the override
                    // table is ignored.
                    this.selectedKeyConditions.clear();
                    int keyCol = getKeyConditionIndex();
                    // A negative index means there is no key-condition column, so the map stays
                    // empty.
                    if (keyCol >= 0) {
                        int predCol = getPredicateIndex();
                        int rowCount = this.attributeTable.getRowCount();
                        for (int i = 0; i < rowCount; i++) {
                            String attrName = getAttributeName(i);
                            Object val = attributeTable.getValueAt(i, keyCol);
                            // Only rows whose key cell is Boolean true and whose predicate is an
                            // ExpressionPredicate are saved. A later row with the same attribute
                            // name replaces an earlier one.
                            if (val instanceof Boolean && ((Boolean)val).booleanValue()) {
                                Object  attributePredicate   = attributeTable.getValueAt(i, predCol);
                                if (attributePredicate instanceof ExpressionPredicate) {
                                    this.selectedKeyConditions.put(attrName,
                                        new Pair(((ExpressionPredicate)attributePredicate).visualOperator(),((ExpressionPredicate)attributePredicate).value()));
                                }
                            }
                        }
                    }
                } else if (overrides != null && this.selectedOverrideIndex >= 0 && overrides.getConditionTable() != null && overrides.getConditionTable().getTableComponent() != null) {
                    this.selectedKeyConditions.clear();
                    JTable table = overrides.getConditionTable().getTableComponent();
                    int accessorCount = table.getColumnCount();
                    for (int i = 0; i < accessorCount; i++) {
                        // Every column of the selected override row is read. Entries are keyed by
                        // the condition's attribute, not by the column.
                        Object value = table.getValueAt(this.selectedOverrideIndex, i);
                        if (value instanceof ExpressionPredicate) {
                            ExpressionPredicate cond = (ExpressionPredicate)value;
                            String cvalue = cond.value();
                            // Surrounding single quotes are stripped, so "'abc'" becomes "abc".
                            // The operator is always stored as "EQ".
                            if (cvalue != null && cvalue.startsWith("'") && cvalue.endsWith("'"))
                                cvalue = cvalue.substring(1,cvalue.length()-1);
                            selectedKeyConditions.put(cond.attribute(), new Pair("EQ", cvalue));
                        }
                    }
                }
            } catch (Exception ex) {
                if (fn.isTracing(classOf.Error)) {
                    fn.print("EXCEPTION: Unable to update Chart using TEPS Analtics Service: " + ex.toString());
                    fn.print(ex, true);
                }
            } finally {
                UIFeedbackMgr.setForegroundBusy(panel, false, true, false);
            }
        }
        fn.exit();
    }

}
