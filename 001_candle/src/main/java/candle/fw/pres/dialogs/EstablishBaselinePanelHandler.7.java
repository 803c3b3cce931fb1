package candle.fw.pres.dialogs;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionGraphNode;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.TimeSpanHelper;
import candle.fw.pres.adapters.AttributeSelectionListener;
import candle.fw.pres.adapters.ExpressionEditorDualTableAdapter;
import candle.fw.pres.adapters.JCCalendarPopupAdapter;
import candle.fw.pres.adapters.JCChartAdapter;
import candle.fw.pres.adapters.PredicateCellComposite;
import candle.fw.pres.adapters.PredicateCellEditor;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.SituationFormula;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.Calendar;
import java.util.Vector;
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
import javax.swing.table.TableCellEditor;

/**
 * Handles the establish baseline panel. It listens to the chart, the time span tabs and controls,
 * and the override tables, and builds the time span, calendar and condition sequences from them.
 */
public class EstablishBaselinePanelHandler
		extends CPanelBaseHandler
    implements ActionListener, KeyListener, PopupMenuListener, DocumentListener, TableModelListener, 
	             ListSelectionListener, ItemListener, ChangeListener, CellEditorListener, 
							 AttributeSelectionListener, PBasedModel.Listener,
							 PredicateCellComposite.ComponentChangeListener,
							 ExpressionEditorDualTableAdapter.ScheduleListener, JCChartAdapter.ZoomListener,
							 JCChartAdapter.CreateScheduleListener
{
  /**
   * Trace unit for the entry and exit calls made in each method.
   */
  private static Unit unit = 
	  new Unit ("EstablishBaselinePanelHandler", "candle.fw.pres.dialogs", "1.59");

  /*
   **********************************************************************
   *                  common/shared members
   **********************************************************************
   */

  /**
   * Overview chart adapter instance.
   */
  private JCChartAdapter chartAdapter = null;

  /**
   * Collection of subscribed to attributes available to associate with
   * conditions.
   */
  private Vector<Attribute> attributes = null;

  /**
   * Reference to the source component.
   */
  private Object source = null;

  /**
   * Boolean to control managed system list despatch from the overrides.
   */
  private boolean isManagedSystemList = false;

  /**
   * Editing model reference for the active baseline property document.
   * @see candle.fw.model.PBasedTable
   */
  private PBasedTable model = null;

  /**
   * Key listener for the last time span text field.
   */
  private EstablishBaselineHelper.TimeSpanKeyListener timeSpanKeyListener = 
	  new EstablishBaselineHelper.TimeSpanKeyListener();

  /**
   * Reference to the panel data pool holding the initial values.
   * @see candle.fw.model.PBasedPanelDataPool
   */
  private PBasedPanelDataPool dataPool = null;

	/**
	 * Table model/editor extension for management of subscribed attribute filtering.
	 */
	private EstablishBaselineAttributeTable attributeTable = null;

  /**
   * Subscribed attribute and attribute group dual column filtering panel extension.
   */
  private ExpressionEditorDualTableAdapter overrides = null;

  /**
   * Active selected override row in the table override tab or overrides panel.
   */
  private int selectedOverrideIndex = -1;

  /**
   * Panel timespan configuration tabbed displays in a configuration group control.
   */
  private JTabbedPane timespanTabbedPane = null;

  /**
   * Panel expression calendar popup enabled editing components for time ranges.
   */
  private JCCalendarPopupAdapter startTimeCalendar = null;
  private JCCalendarPopupAdapter endTimeCalendar = null;

  /**
   * Panel combo trigger with last/custom tab combobox parameter selection controls.
   */
  private JComboBox lastComboBox = null;
  private JTextField lastTextField = null;
  private JComboBox timespanLastAttributeComboBox = null;
  private JComboBox timespanCustomAttributeComboBox = null;
  private JCheckBox lastNCheckbox = null;
  private JComboBox lastNComboBox = null;
  private JRadioButton weekdaysRadioButton = null;
  private JRadioButton caldaysRadioButton = null;
  private JCheckBox thisDayCheckbox = null;
  private DateButton thisDayButton = null;

  /**
   * 24 hour clock time values, selected index being the hour of day.
   */
  private JComboBox startTimeComboBox = null;
  private JComboBox endTimeComboBox = null;

  /**
   * Chart type selection buttons.
   */
  private JToggleButton barchartButton = null;
  private JToggleButton plotchartButton = null;
  private JToggleButton areachartButton = null;

  /**
   * Registers the component listeners for the top level chart and table panel
   * abstractions present within the panel handler.
	 */
  private void registerComponentListeners()
  {
    // Each control is optional and is registered only if present. Anything added here must also be
    // removed in deregisterComponentListeners.
    Function function = unit.entry (entryOf.Private, "registerComponentListeners()"); 

    if (barchartButton != null)
      barchartButton.addActionListener (this);
    if (plotchartButton != null)
      plotchartButton.addActionListener (this);
    if (areachartButton != null)
      areachartButton.addActionListener (this);
    if (timespanTabbedPane != null)
      timespanTabbedPane.addChangeListener (this);
    if (lastComboBox != null)
      lastComboBox.addActionListener (this);
    if (timespanLastAttributeComboBox != null)
      timespanLastAttributeComboBox.addActionListener (this);
    if (timespanCustomAttributeComboBox!= null)
      timespanCustomAttributeComboBox.addActionListener (this);
    if (lastTextField != null) 
    {
      // The text field carries three listeners, and deregistration removes the same three from the
      // same objects.
      lastTextField.addKeyListener (timeSpanKeyListener);
      lastTextField.getDocument().addDocumentListener (this);
      lastTextField.addFocusListener (this);
    }
    if (startTimeCalendar != null)
      startTimeCalendar.addPopupMenuListener (this);
    if (endTimeCalendar != null)
      endTimeCalendar.addPopupMenuListener (this);
    if (thisDayCheckbox != null)
      thisDayCheckbox.addItemListener (this);
    if (thisDayButton != null)
      thisDayButton.addActionListener (this);
    if (lastNCheckbox != null)
      lastNCheckbox.addItemListener (this);
    if (lastNComboBox != null)
      lastNComboBox.addActionListener (this);
    if (weekdaysRadioButton != null)
      weekdaysRadioButton.addItemListener (this);
    if (caldaysRadioButton != null)
      caldaysRadioButton.addItemListener (this);
    if (startTimeComboBox != null)
      startTimeComboBox.addItemListener (this);
    if (endTimeComboBox != null)
      endTimeComboBox.addItemListener (this);

    function.exit();
  }

  /**
   * Deregisters the component listeners for the top level chart and table panel
   * abstractions present within the panel handler.
	 */
  private void deregisterComponentListeners()
  {
    // Besides the controls registered above, also detaches this handler from the override tables
    // and the chart. Each link is null-checked because any of them may be absent.
    Function function = unit.entry (entryOf.Private, "deregisterComponentListeners()"); 

    if (barchartButton != null)
      barchartButton.removeActionListener (this);
    if (plotchartButton != null)
      plotchartButton.removeActionListener (this);
    if (areachartButton != null)
      areachartButton.removeActionListener (this);
    if (timespanTabbedPane != null)
      timespanTabbedPane.removeChangeListener (this);
    if (lastComboBox != null)
      lastComboBox.removeActionListener (this);
    if (timespanLastAttributeComboBox != null)
      timespanLastAttributeComboBox.removeActionListener (this);
    if (timespanCustomAttributeComboBox != null)
      timespanCustomAttributeComboBox.removeActionListener (this);
    if (lastTextField != null) 
    {
      lastTextField.removeKeyListener (timeSpanKeyListener);
      lastTextField.getDocument().removeDocumentListener (this);
      lastTextField.removeFocusListener (this);
    }
    if (startTimeCalendar != null)
      startTimeCalendar.removePopupMenuListener (this);
    if (endTimeCalendar != null)
      endTimeCalendar.removePopupMenuListener (this);
    if (thisDayCheckbox != null)
      thisDayCheckbox.removeItemListener (this);
    if (thisDayButton != null)
      thisDayButton.removeActionListener (this);
    if (lastNCheckbox != null)
      lastNCheckbox.removeItemListener (this);
    if (lastNComboBox != null)
      lastNComboBox.removeActionListener (this);
    if (weekdaysRadioButton != null)
      weekdaysRadioButton.removeItemListener (this);
    if (caldaysRadioButton != null)
      caldaysRadioButton.removeItemListener (this);
    if (startTimeComboBox != null)
      startTimeComboBox.removeItemListener (this);
    if (endTimeComboBox != null)
      endTimeComboBox.removeItemListener (this);
    
    if (overrides != null)
    {
      // Each step of the chain may be null, so each is checked before the selection listener is
      // removed.
      if (overrides.getSubstitutionTable() != null && 
          overrides.getSubstitutionTable().getTableComponent() != null &&
          overrides.getSubstitutionTable().getTableComponent().getSelectionModel() != null)
        overrides.getSubstitutionTable().getTableComponent().
            getSelectionModel().removeListSelectionListener (this);
      if (overrides.getConditionTable() != null &&
          overrides.getConditionTable().getTableComponent() != null)
      {
        if (overrides.getConditionTable().getTableComponent().getModel() != null)
          overrides.getConditionTable().getTableComponent().getModel().
              removeTableModelListener(this);
        if (overrides.getConditionTable().getTableComponent().getSelectionModel() != null)
          overrides.getConditionTable().getTableComponent().
              getSelectionModel().removeListSelectionListener (this);
      }
      overrides.removeCellEditorListener (this);
			overrides.removeScheduleListener (this);
			overrides.removeAttributeSelectionListener (this);
    }
    // There is no chart when the adapter is null, and then no chart listeners are removed.
    JCChartAdapter.JCChartWrapper chart = chartAdapter != null ? 
        chartAdapter.getChart() : null;
    if (chart != null)
    {
      chart.removeZoomListener (this);
      chart.removeScheduleListener (this);
			chart.removeKeyListener (this);
    }

    function.exit();
  }
	
  /**
   * Returns the daily time span Pair as settings in custom tab daily option time
   * drop down combo box controls.
   * @return Pair as two time value Calendar instances
   */
  private Pair getDailyTimespan()
  {
    // Both times use today's date at the whole hour given by each combo box index, with minutes,
    // seconds and milliseconds cleared. Both combo boxes must be non-null.
    Function function = unit.entry (entryOf.Private, "getDailyTimespan()"); 

    Calendar startTime = Calendar.getInstance();
    Calendar endTime = Calendar.getInstance();
    int startHour = startTimeComboBox.getSelectedIndex();
    int endHour = endTimeComboBox.getSelectedIndex();
    startTime.set (Calendar.HOUR_OF_DAY, startHour);
    startTime.set (Calendar.MINUTE, 0);
    startTime.set (Calendar.SECOND, 0);
    startTime.set (Calendar.MILLISECOND, 0);
    endTime.set (Calendar.HOUR_OF_DAY, endHour);
    endTime.set (Calendar.MINUTE, 0);
    endTime.set (Calendar.SECOND, 0);
    endTime.set (Calendar.MILLISECOND, 0);
    // a span crossing midnight starts on the previous day
    if (startHour > endHour)
    {
      // Example: start 22 and end 6 give yesterday 22:00 to today 06:00. Equal hours give a span
      // that ends where it starts.
      startTime.add (Calendar.DAY_OF_YEAR, -1);
    }

    return (Pair) function.exitFunction (new Pair (startTime, endTime));
  }

  /**
   * Returns the time span settings from the current tab panel as a sequence.
   * @return Sequence array instance
   */
  private Sequence getTimeSpan()
  {
    Function function = unit.entry (entryOf.Private, "getTimeSpan()"); 

    Sequence timespans = null;

    // Tab 0 is the last-N span, tab 1 the custom start and end dates, and tab 2 the daily hour
    // range. Any other index returns null.
    switch (timespanTabbedPane.getSelectedIndex())
    {
      case 0:
        // Integer.valueOf throws NumberFormatException when the text is empty or not a number. The
        // combo box index is passed as the unit of the span.
        timespans = TimeSpanHelper.getTimespan (
            Integer.valueOf(lastTextField.getText()).intValue(),
                lastComboBox.getSelectedIndex(),
								((TimeSpanTimeColumn) timespanLastAttributeComboBox.getSelectedItem()).
                 		                                              attributeName());
        break;
      case 1:
        timespans = TimeSpanHelper.getTimespan (
            startTimeCalendar.getValue(), endTimeCalendar.getValue(),
								((TimeSpanTimeColumn) timespanCustomAttributeComboBox.getSelectedItem()).
								                                                attributeName());
        break;
      case 2:
        Pair dailySpan = getDailyTimespan();
        timespans = TimeSpanHelper.getTimespan (
            ((Calendar) dailySpan.first).getTime(), ((Calendar) dailySpan.second).getTime(),
								((TimeSpanTimeColumn) timespanLastAttributeComboBox.getSelectedItem()).
								                      	                             attributeName());
        break;
    }

    return (Sequence) function.exitFunction (timespans);
  }

  /**
   * Returns either null or the single calendar assigned to the table overrides.
   * @return Sequence of String names as the <code>CALENDAR</code> test values
   */
  private Sequence getCalendars()
  {
    // Returns null unless an override row is selected and its group holds a non-blank -17048
    // value. A value of only spaces counts as blank.
    Function function = unit.entry (entryOf.Private, "getCalendars()"); 

    Sequence calendars = null;
    if (overrides != null && selectedOverrideIndex >= 0 && 
        overrides.getSubstitutionTable() != null &&
        overrides.getSubstitutionTable().getTableComponent() != null &&
        overrides.getSubstitutionTable().getTableComponent().getModel () 
            instanceof ExpressionEditorDualTableAdapter.ExpressionEditorTableModel)
    {
      ExpressionEditorDualTableAdapter.ExpressionEditorTableModel model =
          (ExpressionEditorDualTableAdapter.ExpressionEditorTableModel) 
          overrides.getSubstitutionTable().getTableComponent().getModel ();
      String id = model.getGroupID (selectedOverrideIndex);
      PBasedModel group = id != null ? model.getGroupDataByID (id) : null;
      if (group != null && group.containsProperty("-17048"))
      {
        String calendar = (String) group.getProperty("-17048");
        if (calendar.trim().length() > 0)
        {
          calendars = new Array ();
          // The name is added untrimmed. Trimming is used only for the blank check.
          calendars.add (calendar);
        }
      }
    }

    return (Sequence) function.exitFunction(calendars);
  }

  /**
   * Returns either null or a single property set with the inline start and end
   * times assigned to the table overrides, with the colon after the hour removed.
   * @return Sequence of PropertySet instances as the <code>CALENDAR</code> test values
   */
  private Sequence getInlineCalendars()
  {
    // Returns null unless an override row is selected, its group has flag -17048a set to TRUE, and
    // the group holds both -17048b and -17048c.
    Function function = unit.entry (entryOf.Private, "getInlineCalendars()"); 

    Sequence calendars = null;
    if (overrides != null && selectedOverrideIndex >= 0 && 
        overrides.getSubstitutionTable() != null &&
        overrides.getSubstitutionTable().getTableComponent() != null &&
        overrides.getSubstitutionTable().getTableComponent().getModel () 
            instanceof ExpressionEditorDualTableAdapter.ExpressionEditorTableModel)
    {
      ExpressionEditorDualTableAdapter.ExpressionEditorTableModel model =
          (ExpressionEditorDualTableAdapter.ExpressionEditorTableModel) 
          overrides.getSubstitutionTable().getTableComponent().getModel ();
      String id = model.getGroupID (selectedOverrideIndex);
      PBasedModel group = id != null ? model.getGroupDataByID (id) : null;
      if (group != null && 
          ((Boolean) group.getProperty ("-17048a", Boolean.FALSE)).booleanValue() &&
            group.containsProperty ("-17048b") &&
            group.containsProperty ("-17048c"))
      {
        calendars = new Array ();
        PropertySet pset = new PropertySet ();
        StringBuffer start = new StringBuffer ((String)
                                        group.getProperty("-17048b"));
        StringBuffer end = new StringBuffer ((String)
                                        group.getProperty("-17048c"));
        // Only a colon at index 2 is removed, so "08:30" becomes "0830" while "830" is kept as is.
        // Both values must be at least three characters long, or charAt throws.
        if (start.charAt(2) == ':')
          start.delete (2, 3);
        pset.putProperty ("-17048b", start.toString());
        if (end.charAt(2) == ':')
          end.delete (2, 3);
        pset.putProperty ("-17048c", end.toString());
        calendars.add (pset);
      }
    }

    return (Sequence) function.exitFunction(calendars);
  }

  /**
   * Returns the conditional expressions listed into each subscribed row and which
   * formulate key processing together with the time spans and calendar filters.
   * @return Sequence of PropertySet instances as the <code>CONDITIONS</code> test
   */
  private Sequence getConditions()
  {
    // Conditions come from the attribute table when it exists, and then only from rows whose key
    // column is checked. Otherwise they come from the selected override row and the user filter.
    // Returns null when no condition is found, never an empty array.
    Function function = unit.entry (entryOf.Private, "getConditions()"); 

    Sequence conditions = null;

		if (attributeTable != null)
		{
         // A negative index means there is no key column, so no conditions are read from the
         // attribute table.
         int acolumn = getKeyConditionIndex();
		 if (acolumn >= 0)
		 {
            int rows = attributeTable.getRowCount();
            int column = getPredicateIndex();
            int erow = attributeTable.getEditingRow();
            int ecolumn = attributeTable.getEditingColumn();
            // Ends an edit in progress in the predicate column, so that getValueAt returns the
            // value just typed rather than the one stored before.
            if (0 <= erow && ecolumn == column)
            {
                TableCellEditor cedit = attributeTable.getCellEditor (erow, ecolumn);
                if (cedit instanceof PredicateCellEditor)
                    ((PredicateCellEditor)cedit).stopCellEditing();
            }
            for (int i = 0; i < rows; i++)
            {
                Object akey = attributeTable.getValueAt (i, acolumn);
                Object object = attributeTable.getValueAt (i, column);
                if (akey instanceof Boolean && ((Boolean)akey).booleanValue() && object instanceof ExpressionPredicate)
                {
                    PropertySet pset = new PropertySet ();
                    ExpressionPredicate predicate = (ExpressionPredicate) object;
                    // Uses the table row index into attributes, so the attributes vector must stay
                    // in the same order as the table rows.
                    pset.putProperty ("-17017", (String) attributes.elementAt(i).getProperty("-1020"));
                    pset.putProperty ("-17018", predicate.visualOperator());
                    pset.putProperty ("-17016", predicate.function());
                    String value = predicate.value();
                    // Surrounding single quotes are removed, so "'abc'" is stored as abc.
                    if (value != null && value.startsWith("'") && value.endsWith ("'"))
                        value = value.substring(1, value.length()-1);
                    pset.putProperty ("-17019", value);
                    if (function.isTracing(classOf.Detail))
                        function.print ("adding condition:"+pset);
                    // The array is created lazily so that a result of null means no conditions.
                    if (conditions == null) conditions = new Array ();
                    conditions.add (pset);
                }
            }
         }
	  }
    else
	  if (overrides != null && selectedOverrideIndex >= 0 && 
        overrides.getConditionTable() != null && overrides.getConditionTable().getTableComponent() != null)
    {
      // Assumes the condition table model is an ExpressionEditorTableModel. The cast is not
      // checked.
      JTable table = overrides.getConditionTable().getTableComponent();
      int columns = table.getColumnCount();
      ExpressionEditorDualTableAdapter.ExpressionEditorTableModel model =
          (ExpressionEditorDualTableAdapter.ExpressionEditorTableModel) table.getModel();
      for (int i = 0; i < columns; i++)
      {
        Object object = table.getValueAt (selectedOverrideIndex, i);
        // A blank cell takes its value from row ngroupindex of the same group, so override rows
        // can inherit conditions from their group's row. The group IDs are compared again because
        // getGroupIndex may return a row of another group.
        int ngroupindex = model.getGroupIndex (model.getGroupID (selectedOverrideIndex));
        if (object instanceof String && ((String) object).trim().length() == 0 &&
            ngroupindex >= 0 && model.getGroupID(selectedOverrideIndex).equals(model.getGroupID(ngroupindex)))
          object = table.getValueAt (ngroupindex, i);
        if (object instanceof ExpressionPredicate)
        {
          ExpressionPredicate predicate = (ExpressionPredicate) object;
          String value = predicate.value();
          String attribute = predicate.attribute();
          if (value != null && value.startsWith("'") && value.endsWith ("'"))
            value = value.substring(1, value.length()-1);
          // The '#' prefix is stripped before the quotes, so "#'X'" becomes "X". Swapping the two
          // steps would leave "'X'".
          if (attribute != null && attribute.startsWith("#"))
            attribute = attribute.substring(1, attribute.length());
          if (attribute != null && attribute.startsWith("'") && attribute.endsWith ("'"))
            attribute = attribute.substring(1, attribute.length()-1);
          // Blank values are skipped, so an empty cell never becomes a condition.
          if (value != null && value.trim().length() > 0)
          {
            PropertySet pset = new PropertySet ();
            pset.putProperty ("-17017", attribute);
            pset.putProperty ("-17018", predicate.visualOperator());
            pset.putProperty ("-17016", predicate.function());
            pset.putProperty ("-17019", value);
            if (function.isTracing(classOf.Detail))
              function.print ("adding key condition:"+pset);
            if (conditions == null) conditions = new Array ();
            conditions.add (pset);
          }
        }
      }

      /*
       * Adds equality conditions on atomized attributes found in the user filter
       * formula, preferring the value from the first substitution table row.
       */
      String complexFilter = (String) dataPool.getInitialValue ("-17007a");
      // Equality conditions from the user filter are not added when the managed system list drives
      // the overrides.
      if (complexFilter != null && !isManagedSystemList)
      {
        SituationFormula clayout = new SituationFormula ("", complexFilter);
        if (clayout.compileFormula())
        {
          Array clogic = clayout.formLogicArray();
          if (clogic != null && clogic.size() > 0)
          {
            // Only the first element of the logic array is examined, and only when it is itself an
            // Array. Otherwise csize stays 0 and nothing is added.
            Array anode = (clogic.at(0) instanceof Array) ? (Array) clogic.at(0) : null; 
            int csize = (anode != null) ? anode.size() : 0;
            for (int i = 0; i < csize; i++)
            {
              ExpressionGraphNode pnode = (ExpressionGraphNode) anode.at(i);
              if (pnode.isPredicateNode() && pnode.target() instanceof ExpressionPredicate)
              {
                ExpressionPredicate predicate = (ExpressionPredicate) pnode.target();
                if ("EQ".equals (predicate.visualOperator()) && predicate.value() != null)
                {
                  String attribute = predicate.attribute();
                  if (attribute.startsWith("#"))
                    attribute = attribute.substring(1, attribute.length());
                  if (attribute.startsWith("'") && attribute.endsWith ("'"))
                    attribute = attribute.substring(1, attribute.length()-1);
                  Attribute object = Attribute.getAttribute (attribute);
                  if (object != null && object.hasAtomize())
                  {
                    // This branch requires source to be an ExpressionEditorDualTableAdapter, or
                    // the cast throws ClassCastException.
                    JTable rtable = ((ExpressionEditorDualTableAdapter) source).
                        getSubstitutionTable().getTableComponent ();
                    int rows = rtable.getRowCount();
                    int rcolumns = rtable.getColumnCount();
                    String value = null;
                    if (rows > 0 && rcolumns > 0)
                    {
                      // Only the first substitution row is searched. The first predicate on the
                      // same attribute wins, and the loop stops once a value is found.
                      for (int i2 = 0; i2 < rcolumns && value == null; i2++)
                      {
                        Object object2 = rtable.getValueAt (0, i2);
                        if (object2 instanceof ExpressionPredicate)
                          if (((ExpressionPredicate)object2).attribute() != null && 
                              ((ExpressionPredicate)object2).value() != null)
                          {
                            ExpressionPredicate predicate2 = (ExpressionPredicate) object2;
                            String attribute2 = predicate2.attribute();
                            if (attribute2.startsWith("#"))
                              attribute2 = attribute2.substring(1, attribute2.length());
                            if (attribute2.startsWith("'") && attribute2.endsWith ("'"))
                              attribute2 = attribute2.substring(1, attribute2.length()-1);
                            if (attribute2.equals (attribute))
                              value = predicate2.value();
                          }
                      }
                    }
                    // Falls back to the value written in the filter formula when the substitution
                    // row has no predicate for this attribute.
                    if (value == null) value = predicate.value();
                    if (value.startsWith("'") && value.endsWith ("'"))
                      value = value.substring(1, value.length()-1);
                    if (value.trim().length() > 0)
                    {
                      PropertySet pset = new PropertySet ();
                      pset.putProperty ("-17017", attribute);
                      pset.putProperty ("-17016", "VALUE");
                      pset.putProperty ("-17018", "EQ");
                      // Equality conditions from the filter always use function VALUE and operator
                      // EQ, with the value trimmed.
                      pset.putProperty ("-17019", value.trim());
                      if (function.isTracing(classOf.Detail))
                        function.print ("adding condition:"+pset);
                      if (conditions == null) conditions = new Array ();
                      conditions.add (pset);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    return (Sequence) function.exitFunction(conditions);
  }

}
