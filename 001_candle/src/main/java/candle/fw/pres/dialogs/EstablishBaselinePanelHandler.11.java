package candle.fw.pres.dialogs;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectGroup;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.SituationHelper;
import candle.fw.model.TimeSpanHelper;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.AttributeSelectionListener;
import candle.fw.pres.adapters.ExpressionEditorDualTableAdapter;
import candle.fw.pres.adapters.JCCalendarPopupAdapter;
import candle.fw.pres.adapters.JCChartAdapter;
import candle.fw.pres.adapters.PredicateCellComposite;
import candle.fw.pres.adapters.PredicateCellEditor;
import candle.fw.pres.adapters.RequestHelper;
import candle.fw.resources.KfwBundle;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.SituationFormula;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import com.klg.jclass.util.legend.JCLegend;
import com.klg.jclass.util.legend.JCMultiColLegend;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.ResourceBundle;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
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
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * This class is responsible for taking actions on the <code>EstablishBaseline</code> panel.
 *
 * @version 1.59
 */

public class EstablishBaselinePanelHandler extends CPanelBaseHandler
    implements ActionListener, KeyListener, PopupMenuListener, DocumentListener,
               TableModelListener, ListSelectionListener, ItemListener, ChangeListener,
               CellEditorListener, AttributeSelectionListener, PBasedModel.Listener,
               PredicateCellComposite.ComponentChangeListener,
               ExpressionEditorDualTableAdapter.ScheduleListener,
               JCChartAdapter.ZoomListener, JCChartAdapter.CreateScheduleListener
{
  private static Unit unit = new Unit("EstablishBaselinePanelHandler", "candle.fw.pres.dialogs", "1.59");
  private static Bundle bundle = KfwBundle.getBundle();
  private static ResourceBundle msgBundle = java.util.ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

  private JCChartAdapter chartAdapter = null;
  private JCLegend defaultLegend = null;
  private JCMultiColLegend multiColLegend = null;
  private boolean isHistorical = false;
  private Object source = null;
  private String target = null;
  private boolean isChartEnabled = true;
  private PBasedTable model = null;
  /**
   * Maps an attribute name to a pair of operator and value, with surrounding single quotes
   * removed. hasKeyConditionChanged compares the table against these pairs.
   */
  private HashMap<String, Pair> selectedKeyConditions = new HashMap<String, Pair>(5);
  private CPanel panel = null;

  private EstablishBaselineAttributeTable attributeTable = null;
  private Attribute selectedAttribute = null;
  int selectedAttributeIndex = -1;
  private ExpressionEditorDualTableAdapter overrides = null;
  private int selectedOverrideIndex = -1;
  private JTabbedPane timespanTabbedPane = null;
  private JCCalendarPopupAdapter startTimeCalendar = null;
  private JCCalendarPopupAdapter endTimeCalendar = null;
  private JComboBox lastComboBox = null;
  private JTextField lastTextField = null;
  private JComboBox timespanLastAttributeComboBox = null;
  private JCheckBox lastNCheckbox = null;
  private JComboBox lastNComboBox = null;
  private JRadioButton weekdaysRadioButton = null;
  private JCheckBox thisDayCheckbox = null;
  private DateButton thisDayButton = null;
  private Integer[] lastNWeekdaysList = {1, 2, 3, 4, 5};
  private JToggleButton zoomInButton = null; /*chart zoom in button*/
  private JToggleButton calendarButton = null; /*chart scheduling button*/
  private ZoomInAction zoomInAction = new ZoomInAction();

  private EstablishBaselineDialog dialog = null;

  private void updateHistoricalBaselines(Sequence sequence) {
    Function f = unit.entry(entryOf.Private, "updateHistoricalBaselines(Sequence)");
    // Baselines are drawn only on the third timespan tab, with chart state present and at least
    // one of the two checkboxes ticked. Otherwise only the legend is switched.
    if (timespanTabbedPane != null && timespanTabbedPane.getSelectedIndex() == 2 &&
        chartAdapter != null && chartAdapter.getState() != null &&
        (lastNCheckbox.isSelected() || thisDayCheckbox.isSelected())) {
      // The default legend is anchored and installed only when it is not already the chart's
      // legend.
      if (chartAdapter.getChart().getLegend() != defaultLegend)  {
        defaultLegend.setAnchor(32);
        chartAdapter.getChart().setLegend(defaultLegend);
      }

      // The sequence always starts with two -1 entries, then the chosen day's time in milliseconds
      // (or -1 when "this day" is unchecked), then a tail. With "last N" checked and combo index 2
      // (N = 3), weekdays gives 6 entries: three heads and three zeros. Otherwise it gives 11:
      // three heads, five -1 entries and three zeros.
      Sequence placeholder = new Array();
      placeholder.add(-1L);
      placeholder.add(-1L);
      placeholder.add(thisDayCheckbox.isSelected() ? thisDayButton.getDate().getTime() : -1L);
      if (lastNCheckbox.isSelected()) {
        // The combo index is zero-based, so index 0 means N = 1. With nothing selected the index
        // is -1, N is 0, and no zeros are added.
        int size = lastNComboBox.getSelectedIndex() + 1;
        if (weekdaysRadioButton.isSelected()) {
          for (int i = 0; i < size; i++) placeholder.add(0L);
        }
        else {
          // One -1 per entry of lastNWeekdaysList, so the padding is five entries and follows that
          // array's length.
          for (int i = 0; i < lastNWeekdaysList.length; i++) placeholder.add(-1L);
          for (int i = 0; i < size; i++) placeholder.add(0L);
        }
      }
      else placeholder.add(-1L);

      MutablePBased state = chartAdapter.getState();
      // Falls back to the default column attribute when the combo is absent or holds something
      // other than a TimeSpanTimeColumn.
      String attributeName = (timespanLastAttributeComboBox == null || !(timespanLastAttributeComboBox.getSelectedItem() instanceof TimeSpanTimeColumn))
                             ? RequestHelper.getDefaultColumnAttribute() : ((TimeSpanTimeColumn) timespanLastAttributeComboBox.getSelectedItem()).attributeName();
      state.putProperty("-4680", attributeName);
      state.putProperty("-4677", placeholder);
      chartAdapter.setHistoricalBaselinesFromState(TimeSpanHelper.getConstraintValue(sequence), attributeName, true);
    }
    else {
      JCLegend temp;
      if (isHistorical) {
        temp = multiColLegend;
        temp.setAnchor(32);
      }
      else {
        temp = defaultLegend;
        temp.setAnchor(1);
      }
      chartAdapter.getChart().setLegend(temp);
    }
    f.exit();
  }

  private boolean validateConditions() {
    Function f = unit.entry(entryOf.Private, "validateConditions()");
    boolean result = false;
    // Without a table or a key-condition column there is nothing to require, so validation passes.
    // Otherwise at least one row must hold Boolean true, and any non-Boolean cell counts as
    // unticked.
    int k = (attributeTable != null) ? getKeyConditionIndex() : -1;
    if (k >= 0) {
      for (int i = 0, n = attributeTable.getRowCount(); i < n && !result; i++) {
        Object o = attributeTable.getValueAt(i, k);
        result = (o instanceof Boolean) ? ((Boolean) o).booleanValue() : false;
      }
    }
    else result = true;
    // An empty table or no ticked row also drops the remembered key conditions and clears the
    // chart.
    if (!result) {
      selectedKeyConditions.clear();
      if (chartAdapter != null) chartAdapter.clearChart();
    }
    return f.exitFunction(result);
  }

  private boolean validateTimespan() {
    Function f = unit.entry(entryOf.Private, "validateTimespan()");
    boolean result = true;
    if (timespanTabbedPane.getSelectedIndex() == 0) { /*Last*/
      // A blank entry fails without a message. Only an out-of-range value shows one.
      if (lastTextField.getText().trim().length() == 0) result = false;
      else {
        // The entry is scaled by the factor of the selected unit and must land in 1..1006387200.
        // With a factor of 60, an entry of 3 gives 180.
        int n = Integer.valueOf(lastTextField.getText()).intValue() * TimeSpanHelper.UNITS[lastComboBox.getSelectedIndex()];
        if (n > 1006387200 || n < 1) {
          result = false;
          JOptionPane.showMessageDialog(WindowAdapter.getFrame(panel), msgBundle.getString("TIME_SPAN_INVALID_INTERVAL_MSG"), bundle.getString("KFWz0032548"), JOptionPane.ERROR_MESSAGE);
        }
      }
    }
    else if (timespanTabbedPane.getSelectedIndex() == 1) { /*DataRange*/
      // An end equal to the start is accepted. Other tabs always pass.
      if (FW_Utility.ctTimeStampFromDate(endTimeCalendar.getValue()).compareTo(FW_Utility.ctTimeStampFromDate(startTimeCalendar.getValue())) < 0) {
        result = false;
        JOptionPane.showMessageDialog(WindowAdapter.getFrame(panel), msgBundle.getString("TIME_SPAN_INVALID_START_DATE_MSG"), bundle.getString("KFWz0032549"), JOptionPane.ERROR_MESSAGE);
      }
    }
    return f.exitFunction(result);
  }

  private void validatePredicates() {
    Function f = unit.entry(entryOf.Private, "validatePredicates()");
    if (attributeTable != null) {
      int rows = attributeTable.getRowCount();
      int predicateColumn = attributeTable.getPredicateIndex();
      for (int i = 0; i < rows; i++) {
        TableCellEditor editor = attributeTable.getCellEditor(i, predicateColumn);
        if (editor instanceof PredicateCellEditor) { /*start and stop editing to commit the predicate*/
          attributeTable.editCellAt(i, predicateColumn);
          ((PredicateCellEditor) editor).stopCellEditing();
        }
      }
    }
    f.exit();
  }

  private void editSituation() {
    Function f = unit.entry(entryOf.Private, "editSituation()");
    updateSituation(false);
    f.exit();
  }

  private void createSituation() {
    Function f = unit.entry(entryOf.Private, "createSituation()");
    updateSituation(true);
    f.exit();
  }

  private void updateSituation(boolean createSituation) {
    Function f = unit.entry(entryOf.Private, "updateSituation(boolean)");
    int row = attributeTable.getEditingRow();
    int column = attributeTable.getEditingColumn();
    // Editing stops before the formula is built on the next lines, so a predicate still open in
    // its editor is committed and included.
    if (row >= 0 && column == getPredicateIndex()) { /*this must be a predicate editor - get rid of it now!*/
      TableCellEditor editor = attributeTable.getCellEditor(row, column);
      if (editor instanceof PredicateCellEditor) ((PredicateCellEditor) editor).stopCellEditing();
    }
    SituationFormula formula = createSituationFormula();
    if (!areCellsInError() && formula != null) {
      PBasedModel situation = null;
      boolean isNew = createSituation;
      if (createSituation) {
        SituationPropertiesDialog.SitInfo info = showCreateSituationDialog();
        // Cancelling the properties dialog leaves the situation null, so no editor opens and this
        // dialog stays open.
        if (info != null) situation = createSituationModel(info, formula);
      }
      else {
        if (source instanceof SituationFormula) {
          PropertySet params = new PropertySet();
          params.putProperty("NAV_CTX_UNKNOWN", Boolean.FALSE);
          params.putProperty("-1020", target);
          situation = SituationHelper.GetSituationDefinition(((SituationFormula) source).getFormulaName(), params);
        }
        String oldFormula = (String) situation.getProperty("-17007a");
        String newFormula = formula.formula();
        isNew = !formula.formula().equals(oldFormula);
        if (isNew) {
          situation.putProperty("-17007a", newFormula);
          if (f.isTracing(classOf.Detail)) {
            f.print("old formula:" + oldFormula);
            f.print("new formula:" + newFormula);
          }
        }
      }
      if (situation != null) {
        // On edit this is true only when the formula text differs from the stored one. An
        // unchanged formula opens the editor with the situation as loaded.
        if (isNew) {
          if (situation.containsProperty("-17007b")) {
            situation.removeProperty("-17007b");
          }

          Number interval = (Number) situation.getProperty("-17003");
          // A stored interval of -1 is replaced by 90. Any other value, or no value, is left as
          // is.
          if (interval != null && interval.intValue() == -1) {
            situation.putProperty("-17003", Integer.valueOf(90));
          }

          if (target != null) {
            PBasedModel resource = null;
            Array placeholder = new Array();
            // The target becomes the sole distribution entry, marked direct and not indirect, and
            // is built as an ObjectGroup when it names a system list.
            if (ManagedSystemListHelper.IsSystemMSL(target)) resource = new ObjectGroup(target, "MANAGED_SYSTEM", "");
            else resource = new PBasedModel(target, "MANAGED_SYSTEM", "");
            resource.putProperty("IS_DIRECT", Boolean.TRUE);
            resource.putProperty("IS_INDIRECT", Boolean.FALSE);
            placeholder.pushBack(resource);

            situation.putProperty("-17005", placeholder);
          }
          // Affinity is computed last, from the situation after the distribution and the formula
          // above are set.
          situation.putProperty("-1032", SituationHelper.CalculateSituationAffinity(situation).toString());
          if (createSituation) situation.putProperty("BASELINE", Boolean.TRUE);
        }
        showSituationEditor(situation, createSituation);
        dialog.editCancel(null);
      }
    }
    else {
      dialog.createSituationButton.setEnabled(false);
      dialog.editSituationButton.setEnabled(false);
    }
    f.exit();
  }

  private void selectAttribute(int row) {
    Function f = unit.entry(entryOf.Private, "selectAttribute(int)");
    if (row != selectedAttributeIndex) {
      // Runs while the index still holds the previous row, then again for the new one. A negative
      // row resets the dialog through selectAttribute(null).
      setAttributeEnabled(false);
      selectedAttributeIndex = row;
      setAttributeEnabled(true);
      selectAttribute((selectedAttributeIndex >= 0) ? getAttribute(selectedAttributeIndex) : null);
    }
    f.exit();
  }

  private void selectAttribute(Attribute attribute) {
    Function f = unit.entry(entryOf.Private, "selectAttribute(Attribute)");
    defaultFunctionPanel();
    if (isChartEnabled) showChartSeries();
    if (attribute != null) {
      boolean isSupportedType = attribute.isSupportedType(EstablishBaselineHelper.NUMERIC_TYPES);
      setFunctionPanelEnabled(isSupportedType);
      if (isChartEnabled) {
        showChartThreshold();
        JCChartAdapter.JCChartWrapper chart = (chartAdapter != null) ? chartAdapter.getChart() : null;
        if (chart != null) {
          // This interaction is on only for numeric attributes. For them the zoom and scheduling
          // toggles are cleared so only one chart mode is active.
          chart.enableInteraction(2, isSupportedType);
          if (isSupportedType) {
            if (zoomInButton != null && zoomInButton.isSelected()) {
              zoomInButton.setSelected(false);
              chart.enableInteraction(1, false);
              /*disable zoom*/
            }
            if (calendarButton != null && calendarButton.isSelected()) {
              calendarButton.setSelected(false);
              chart.enableInteraction(5, false);
              /*disable threshold definition by user*/
            }
          }
        }
      }
    }
    else resetDialog();
    f.exit();
  }

  private void resetDialog() {
    Function f = unit.entry(entryOf.Private, "resetDialog()");
    if (attributeTable != null) {
      int row = attributeTable.getEditingRow();
      int column = attributeTable.getEditingColumn();
      if (row >= 0 && column == getPredicateIndex()) {
        TableCellEditor editor = attributeTable.getCellEditor(row, column);
        if (editor instanceof PredicateCellEditor) ((PredicateCellEditor) editor).stopCellEditing();
      }
      if (attributeTable.getSelectionModel() != null) attributeTable.getSelectionModel().clearSelection(); /*unselect list if selected*/
    }
    if (overrides != null) overrides.setHighlightSubstitutionTable(false);
    selectedAttribute = null;
    selectedAttributeIndex = -1;
    showAllChartSeries();
    removeChartMarkers();
    removeChartThresholds();
    defaultFunctionPanel();
    setFunctionPanelEnabled(false);

    JCChartAdapter.JCChartWrapper chart = (chartAdapter != null) ? chartAdapter.getChart() : null;
    if (chart != null) {
      // A zoomed chart is cancelled and the zoom-out handling runs, so the chart and its controls
      // return to the unzoomed state together.
      if (chart.getZoomCount() > 0) { /*cancel zoom when no table row is selected*/
        chart.cancelZoom();
        zoomOutPerformed();
      }
      chart.enableInteraction(2, false);
      if (calendarButton != null && calendarButton.isSelected()) {
        calendarButton.setSelected(false);
      }
      if (zoomInAction != null) zoomInAction.setEnabled(true);
    }
    f.exit();
  }

  private boolean hasKeyConditionChanged() {
    Function f = unit.entry(entryOf.Private, "hasKeyConditionChanged()");
    boolean changed = false;
    if (attributeTable != null) {
      int c = getKeyConditionIndex(), p = getPredicateIndex();
      if (c >= 0) {
        // The scan stops at the first change found.
        for (int i = 0, n = attributeTable.getRowCount(); i < n && !changed; i++) {
          String attribute = getAttributeName(i);
          TableCellRenderer renderer = attributeTable.getCellRenderer(i, c);
          boolean value = ((renderer instanceof DefaultCellEditor) && (((DefaultCellEditor) renderer).getComponent() instanceof JCheckBox)) ?
                          ((JCheckBox) ((DefaultCellEditor) renderer).getComponent()).isSelected() : false;
          if (value) {
            Pair iv = selectedKeyConditions.get(attribute);
            if (iv != null) {
              ExpressionPredicate predicate = null;
              // A row open in the predicate editor has no committed value yet, so the editor's
              // current value is read instead of the table cell.
              if (attributeTable.getEditingRow() == i && attributeTable.getEditingColumn() == p) {
                TableCellEditor editor = attributeTable.getCellEditor(i, p);
                PredicateCellEditor cellEditor = (editor instanceof PredicateCellEditor) ? ((PredicateCellEditor) editor) : null;
                Object object = (cellEditor != null) ? cellEditor.getCellEditorValue() : null;
                if (object instanceof ExpressionPredicate) predicate = ((ExpressionPredicate) object);
              }
              else {
                Object object = attributeTable.getValueAt(i, p);
                if (object instanceof ExpressionPredicate) predicate = ((ExpressionPredicate) object);
              }
              if (predicate != null) {
                String key = predicate.value();
                // Surrounding single quotes are stripped before comparing, e.g. 'abc' becomes abc,
                // to match the stored form.
                if (key != null && key.startsWith("\'") && key.endsWith("\'")) key = key.substring(1, key.length() - 1);
                String value2 = predicate.value();
                if (value2 != null && value2.startsWith("\'") && value2.endsWith("\'")) value2 = value2.substring(1, value2.length() - 1);
                changed = !predicate.visualOperator().equals(iv.first) ||
                    (!value2.equals(iv.second) || !key.equals(iv.second));
              }
            }
            else changed = true;
          }
          else changed = selectedKeyConditions.containsKey(attribute);
        }
      }
    }
    else {
      if (overrides != null && selectedOverrideIndex >= 0 &&
          overrides.getConditionTable() != null && overrides.getConditionTable().getTableComponent() != null) {
        JTable table = overrides.getConditionTable().getTableComponent();
        int columns = table.getColumnCount(), rows = table.getRowCount();
        // The override index is only meaningful while it is still within the filtered row count.
        if (selectedOverrideIndex < rows) { /*the number of filtered attributes has not been reduced*/
          for (int i = 0; i < columns && !changed; i++) {
            Object object = table.getValueAt(selectedOverrideIndex, i);
            if (object instanceof ExpressionPredicate) {
              ExpressionPredicate predicate = ((ExpressionPredicate) object);
              String key = predicate.value();
              if (key != null && key.startsWith("'") && key.endsWith("'")) key = key.substring(1, key.length() - 1);
              changed = (selectedKeyConditions.get(predicate.attribute()) != null) ?
                        (!((String) selectedKeyConditions.get(predicate.attribute()).second).equals(key)) :
                        (key != null && key.trim().length() > 0);
            }
            else if (object instanceof String && ((String) object).trim().length() == 0 && selectedKeyConditions.keySet().size() > 0) {
              changed = true;
            }
          }
        }
        else { /*the number of filtered attributes has been reduced - forget about current selection*/
          // Clears the override selection and resets the chart and function panel to match.
          selectedOverrideIndex = -1;
          showAllChartSeries();
          removeChartMarkers();
          removeChartThresholds();
          defaultFunctionPanel();
          setFunctionPanelEnabled(false);
        }
      }
    }
    return f.exitFunction(changed);
  }

}
