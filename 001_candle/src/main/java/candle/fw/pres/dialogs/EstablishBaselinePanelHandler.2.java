package candle.fw.pres.dialogs;
import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertyElement;
import candle.fw.pres.adapters.AttributeSelectionListener;
import candle.fw.pres.adapters.ChartUtility;
import candle.fw.pres.adapters.ExpressionEditorDualTableAdapter;
import candle.fw.pres.adapters.JCCalendarPopupAdapter;
import candle.fw.pres.adapters.JCChartAdapter;
import candle.fw.pres.adapters.PredicateCellComposite;
import candle.fw.pres.adapters.TableHelper;
import candle.fw.resources.KfwBundle;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.ui.TivoliSplitPane;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import com.klg.jclass.chart.JCChartLabel;
import com.klg.jclass.util.legend.JCLegend;
import com.klg.jclass.util.legend.JCMultiColLegend;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**

 EstablishBaselinePanelHandler implements the behavior of the Establish Baseline dialog

 */

public class EstablishBaselinePanelHandler
extends CPanelBaseHandler
implements ActionListener,
           KeyListener,
           PopupMenuListener,
           DocumentListener,
           TableModelListener,
           ListSelectionListener,
           ItemListener,
           ChangeListener,
           CellEditorListener,
           AttributeSelectionListener,
           PBasedModel.Listener,
           PredicateCellComposite.ComponentChangeListener,
           ExpressionEditorDualTableAdapter.ScheduleListener,
           JCChartAdapter.ZoomListener,
           JCChartAdapter.CreateScheduleListener
{

   private static Unit unit = new Unit(
         "EstablishBaselinePanelHandler", "candle.fw.pres.dialogs", "1.59");

   private static Bundle bundle = KfwBundle.getBundle();

   private JCChartAdapter chartAdapter = null;

   private JCLegend defaultLegend = null;
   private JCMultiColLegend multiColLegend = null;

   private boolean isHistorical = false;

   /**
     Service level markers to display on chart
    */
   Sequence chartMarkers = new Array();
   /**
     Predicates to display on chart
    */
   Sequence chartThresholds = new Array();

   private Vector<Attribute> attributes = null;
   /**
     The numeric columns contained in the DataModel
    */
   private Array numericColumns = null;
   /**
     The key condition columns contained in the DataModel
    */
   private Array keyConditionColumns = null;
   /**
     Count of attributes in this dialog
    */
   private int numAttributes = 0;
   /**
     The source associated with this panel.
    */
   private Object source = null;
   /**
     A flag indicating if the chart is enabled.
    */
   private boolean isChartEnabled = true;
   /**
     A flag indicating if key conditions are present.  When true and the chart is not
     enabled markers and predicates are still drawn on the chart
    */
   private boolean isKeyConditionPresent = false;
   /**
     The PBased model for the navigator
    */
   private PBasedModel selectedNavigatorModel = null;
   /**
     The affinity read from the data pool
    */
   private Object affinity = null;
   /**
     The PBased model for the table panel
    */
   private PBasedTable model = null;
   /**
     The selected functions in the function table
    */
   private ArrayList<Pair> selectedFunctions;
   /**
     The selected key conditions in the attribute table
    */
   private HashMap<String, Pair> selectedKeyConditions = new HashMap<String, Pair>(5);
   /**
     The default time span for the chart
    */
   private Sequence defaultTimeSpan = null;
   /**
     The selected start date
    */
   private Date startDate = null;
   /**
     The selected end date
    */
   private Date endDate = null;
   /**
     The date that was selected in the calendar
    */
   private Date selectedDate = null;

   /**
     Key Listener used by timespan controls
    */
   private EstablishBaselineHelper.TimeSpanKeyListener timeSpanKeyListener =
      new EstablishBaselineHelper.TimeSpanKeyListener();

   private PBasedPanelDataPool dataPool = null;
   /**
     CPanel representing this panel
    */
   private CPanel panel = null;
   /**
     Split pane of this panel
    */
   private TivoliSplitPane splitPane = null;

   private JPanel attributePanel = null;
   private JPanel chartPanel = null;
   private JPanel timespanPanel = null;
   private JPanel functionPanel = null;
   private JPanel timespanLastPanel = null;
   private JPanel timespanCustomPanel = null;
   private JPanel timespanDailyPanel = null;
   private JPanel timespanStartTimePanel = null;
   private JPanel timespanEndTimePanel = null;
   private JPanel toolbarPanel = null;


   private EstablishBaselineAttributeTable attributeTable = null;
   private Attribute selectedAttribute = null;
   /**
    * -1 means no attribute row is selected. The value is used both as a table row and as an
    * attribute index.
    */
   int selectedAttributeIndex = -1;
   private boolean showKeyConditionColumn = false;

   private ExpressionEditorDualTableAdapter overrides = null;
   private JComponent   overideEditor = null;
   private EstablishBaselineFunctionTable functionTable = null;

   private JTabbedPane timespanTabbedPane = null;
   private JCCalendarPopupAdapter startTimeCalendar = null;
   private JCCalendarPopupAdapter endTimeCalendar = null;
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

   private JComboBox startTimeComboBox = null;
   private JComboBox endTimeComboBox = null;

   /**
    * Weekday counts run from 1 to 5, and calendar-day counts from 1 to 7.
    */
   private Integer[] lastNWeekdaysList = {1, 2, 3, 4, 5};
   private DefaultComboBoxModel lastNWeekdaysModel = new DefaultComboBoxModel(lastNWeekdaysList);
   private DefaultComboBoxModel lastNCalDaysModel = new DefaultComboBoxModel(
      new Integer[] {Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3),
         Integer.valueOf(4), Integer.valueOf(5), Integer.valueOf(6), Integer.valueOf(7)});

   private JToolBar toolbar = null;
   private ButtonGroup toolbarButtons = null;
   private JToggleButton barchartButton = null;
   private JToggleButton plotchartButton = null;
   private JToggleButton areachartButton = null;
   private JToggleButton zoomInButton = null;
   private JToggleButton zoomOutButton = null;
   private JToggleButton calendarButton = null;

   private CreateScheduleAction createScheduleAction = new CreateScheduleAction();
   private ZoomInAction zoomInAction = new ZoomInAction();
   private ZoomOutAction zoomOutAction = new ZoomOutAction();

   private JCChartLabel disabledChartLabel = null;

   private EstablishBaselineDialog dialog = null;


   /**
     Set the data for this panel.
   
     @param o Object
   
    */
   public void setData(Object o) {

      // Every entry record is paired with function.exit, and this method has no early return.
      Function function = unit.entry(entryOf.Public, "setData(Object)");

      if (o instanceof PBasedPanelDataPool) {

         dataPool = (PBasedPanelDataPool) o;

         super.setData(o);

         setTarget();

         setAttributes();

         setModel();

         affinity = dataPool.getInitialValue("-1032");

         /**
           Schedules are supported when the source is the overrides editor
          */
         if (source instanceof ExpressionEditorDualTableAdapter)
         {
            overrides = (ExpressionEditorDualTableAdapter) source;

            Component overrideComponent =
                  (Component) overrides.getLayoutComponent();

            /**
               Get the panel containing the override editor; it is used to re-add
               the override editor back to that panel on cleanup
             */
            overideEditor = overrideComponent.getParent() instanceof JComponent ? (JComponent) overrideComponent.getParent() : null;

            // This moves the override editor into this panel.
            attributePanel.add(overrideComponent);

            attributePanel.setPreferredSize(new Dimension(100, 200));
            attributePanel.setMinimumSize(new Dimension(100,100));
            splitPane.setResizeWeight(0.75);

            createScheduleAction.setEnabled(true);
            calendarButton.setVisible(true);

            // Each link in the chain can be null, and the selection listener is registered only
            // when all of them exist.
            if (overrides.getSubstitutionTable() != null &&
                overrides.getSubstitutionTable().getTableComponent() != null &&
                overrides.getSubstitutionTable().getTableComponent().getSelectionModel() != null)
               overrides.getSubstitutionTable().getTableComponent().getSelectionModel().addListSelectionListener(this);

            // The condition table reports both selection and model changes. Model changes reach
            // tableChanged and recheck key conditions.
            if (overrides.getConditionTable() != null &&
                overrides.getConditionTable().getTableComponent() != null)
            {
               if (overrides.getConditionTable().getTableComponent().getSelectionModel() != null)
                  overrides.getConditionTable().getTableComponent().getSelectionModel().addListSelectionListener(this);

               if (overrides.getConditionTable().getTableComponent().getModel() != null)
                  overrides.getConditionTable().getTableComponent().getModel().addTableModelListener(this);
            }

            overrides.addCellEditorListener(this);
            overrides.addScheduleListener(this);
            overrides.addAttributeSelectionListener(this);
            
            if (attributePanel != null) {

   	           attributePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(),bundle.getString("KFWEXP0006"),1,0,TableHelper.getStdFont(),EstablishBaselineHelper.DEFAULT_TITLE_COLOR));

   	        }
         }
         else
         {
            attributeTable = new EstablishBaselineAttributeTable(this);

            JScrollPane scroller = new JScrollPane(attributeTable);
            scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

            attributePanel.add(scroller);

            splitPane.setResizeWeight(1.0f);

            if (numAttributes > 0) {
               // The key-condition column is shown only for historical data when hasAtomize finds
               // a match among the attributes.
               showKeyConditionColumn = (isHistorical) ?
                  EstablishBaselineHelper.hasAtomize(attributes) != null : false;

               attributeTable.createTableModel(attributes, source, showKeyConditionColumn);

               validatePredicates();
            }
         }

         // Create the chart adapter only when there are attributes
         if (numAttributes > 0) {

            createChartAdapter();

            if (isChartEnabled) {
               if (model != null) {
                  updateChartFromModel();
               }
               createChartMarkers();
               createChartThresholds();
               updateChartStyle();
            }
            else {
               // With the chart disabled, markers and thresholds are still built when key
               // conditions are present, but the chart style is not updated.
               if (isKeyConditionPresent) {
                  createChartMarkers();
                  createChartThresholds();
               }
            }
         }

         // Timespan, function and toolbar controls, and the recalculate button, apply only to
         // historical data.
         timespanPanel.setVisible(isHistorical);
         functionPanel.setVisible(isHistorical);
         toolbarPanel.setVisible(isHistorical);

         if (dialog != null && dialog.recalculateButton != null) {
            dialog.recalculateButton.setVisible(isHistorical);
         }

         // The lists are filled only while the first combo is empty, so repeated setData calls do
         // not add duplicate time columns. Both combos receive the same items in the same order.
         if (model != null && isHistorical &&
             timespanLastAttributeComboBox.getModel().getSize() == 0) {

            // The action listeners are removed while the lists are filled. Adding the first item
            // to an empty combo selects it and fires an action event, which would otherwise reach
            // this handler mid-fill.
            timespanLastAttributeComboBox.removeActionListener(this);
            timespanCustomAttributeComboBox.removeActionListener(this);

            Sequence timeColumns = ChartUtility.getTimeSpanTimeColumns(model);

            // A null column sequence is treated as empty, and both combos stay empty.
            int numTimeColumns = (timeColumns != null) ?
               timeColumns.size() : 0;

            for (int i = 0; i < numTimeColumns; ++i) {
               timespanLastAttributeComboBox.addItem(
                  (TimeSpanTimeColumn) timeColumns.at(i));
               timespanCustomAttributeComboBox.addItem(
                  (TimeSpanTimeColumn) timeColumns.at(i));
            }

            timespanLastAttributeComboBox.addActionListener(this);
            timespanCustomAttributeComboBox.addActionListener(this);
         }
      }

      // This runs whatever the argument is, so dataPool must already be set by this call or an
      // earlier one.
      dataPool.setCurrentValuesFromInitial();

      function.exit();
   }

   /**
    * Set the Establish Baseline dialog.
    * @param dialog - EstablishBaselineDialog
    */
   public void setDialog(EstablishBaselineDialog dialog) {

      Function function = unit.entry(entryOf.Public, "setDialog(EstablishBaselineDialog)");

      this.dialog = dialog;

      function.exit();
   }

   /**
    * Get the data from this panel
    */
   public void getData() {

      Function function = unit.entry(entryOf.Public, "getData()");

      super.getData();

      function.exit();
   }

   /**
     Cleanup
    */
   public void cleanup() {

      Function function = unit.entry(entryOf.Public, "cleanup()");

      // Listeners are removed before any state is cleared, so late events do not reach fields that
      // are being set to null.
      deregisterComponentListeners();

      if (overrides != null)
      {
         // The override editor is handed back to the parent it was taken from in setData.
         overrides.setHighlightSubstitutionTable(false);

         if (overideEditor != null && overrides.getLayoutComponent() != null)
            overideEditor.add((Component) overrides.getLayoutComponent());
      }

      if (disabledChartLabel != null) {
         disabledChartLabel = null;
      }

      if (numericColumns != null) {
         numericColumns.clear();
         numericColumns = null;
      }

      if (keyConditionColumns != null) {
         keyConditionColumns.clear();
         keyConditionColumns = null;
      }

      if (attributes != null) {
         attributes.clear();
         attributes = null;
      }

      if (chartThresholds != null) {
         chartThresholds.clear();
         chartThresholds = null;
      }

      // The tables are cleaned up before the model and chart adapter are released.
      if (functionTable != null) {
         functionTable.cleanup();
         functionTable = null;
      }

      if (attributeTable != null) {
         attributeTable.cleanup();
         attributeTable = null;
      }

      if (chartMarkers != null) {
         chartMarkers.clear();
         chartMarkers = null;
      }

      if (selectedKeyConditions != null) {
         selectedKeyConditions.clear();
         selectedKeyConditions = null;
      }

      if (selectedFunctions != null) {
         selectedFunctions.clear();
         selectedFunctions = null;
      }

      if (defaultTimeSpan != null) {
         defaultTimeSpan.clear();
         defaultTimeSpan = null;
      }

      if (model != null) {
         model.clear();
         model = null;
      }

      if (chartAdapter != null) {
         chartAdapter.cleanup();
         chartAdapter = null;
      }

      source = null;
      affinity = null;
      startDate = null;
      endDate = null;
      timeSpanKeyListener = null;
      dataPool = null;
      panel = null;
      attributePanel = null;
      chartPanel = null;
      timespanPanel = null;
      timespanDailyPanel = null;
      functionPanel = null;
      timespanLastPanel = null;
      timespanCustomPanel = null;
      timespanStartTimePanel = null;
      timespanEndTimePanel = null;
      toolbarPanel = null;
      timespanTabbedPane = null;
      startTimeCalendar = null;
      endTimeCalendar = null;
      lastComboBox = null;
      timespanLastAttributeComboBox = null;
      lastTextField = null;
      timespanCustomAttributeComboBox = null;
      toolbar = null;
      toolbarButtons = null;
      barchartButton = null;
      plotchartButton = null;
      areachartButton = null;
      zoomInButton = null;
      zoomOutButton = null;
      zoomInAction = null;
      zoomOutAction = null;
      calendarButton = null;
      dialog = null;
      selectedNavigatorModel = null;
      splitPane = null;
      lastNCheckbox = null;
      lastNComboBox = null;
      weekdaysRadioButton = null;
      caldaysRadioButton = null;
      lastNCalDaysModel = null;
      lastNWeekdaysModel = null;
      lastNWeekdaysList = null;
      startTimeModel = null;
      endTimeModel = null;
      thisDayCheckbox = null;
      thisDayButton = null;
      startTimeComboBox = null;
      endTimeComboBox = null;
      selectedDate = null;

      defaultLegend = null;
      multiColLegend = null;
      overideEditor = null;
      overrides = null;
      selectedAttribute = null;

      function.exit();
   }


   /**
     Route itemStateChanged to correct event handler.

     <p>Intended for JCheckBoxes, JRadioButtons and JComboBoxes.
    */
   public void itemStateChanged(ItemEvent e) {

      if (dialog != null)
         dialog.setStatus(" ");

      // This local variable shadows the source field. The routing here uses only the event source.
      Object source = (e != null) ? e.getSource() : null;

      if (source == thisDayCheckbox || source == lastNCheckbox ||
          source == startTimeComboBox || source == endTimeComboBox) {
         if (source == thisDayCheckbox) {
            thisDayButton.setEnabled(thisDayCheckbox.isSelected());
         }
         else if (source == lastNCheckbox) {
            lastNComboBox.setEnabled(lastNCheckbox.isSelected());
            weekdaysRadioButton.setEnabled(lastNCheckbox.isSelected());
            caldaysRadioButton.setEnabled(lastNCheckbox.isSelected());
            if (!lastNCheckbox.isSelected())
               lastNCheckbox.setToolTipText(bundle.getString("KFWc2238"));
         }
         // Recalculate is enabled only while the timespan differs from the one last used.
         setRecalculateButtonEnabled(hasTimespanChanged());
      }
      else if (source == weekdaysRadioButton || source == caldaysRadioButton) {
         // The last-N list is swapped between the weekday and calendar-day models before the
         // timespan is compared.
         updateLastNComboBoxModel();
         setRecalculateButtonEnabled(hasTimespanChanged());
      }
      else if (source instanceof JComboBox) {
         if (attributeTable != null) {
            JComboBox o = (JComboBox) source;

            // JComboBox fires DESELECTED as well as SELECTED, so only the SELECTED event is
            // handled. Index 0 works as a resting entry: picking it does nothing.
            if (e.getStateChange() == ItemEvent.SELECTED &&
                o.getSelectedIndex() != 0) {

               // The chosen item is read before the combo is reset, because the reset replaces the
               // selection.
               String actionCommand = (String) ((JComboBox) source).getSelectedItem();

               // The item listener is removed while the combo returns to index 0, so the reset
               // does not re-enter this method as a second selection.
               o.removeItemListener(this);
               o.setSelectedIndex(0);
               o.addItemListener(this);

               Point point = null;
               // getLocationOnScreen throws when the table is not showing. In that case point
               // stays null and the dialog is opened without a position.
               try {
                  point = attributeTable.getLocationOnScreen();
               }
               catch (Exception exc) {
               }

               if(point != null)
               {
                  // The screen point is moved to the value-modifier cell of the selected row.
                  Rectangle cellRect = attributeTable.getCellRect(attributeTable.getSelectedRow(),getValueModifierIndex(),true);
                  point.x += cellRect.x;
                  point.y += cellRect.y;
               }

               showPercentDialog(actionCommand, o.getActionCommand(), point);
            }
         }
      }
   }

   /**
     Route stateChanged to correct event handler.
    */
   public void stateChanged(ChangeEvent e) {

      if (dialog != null)
         dialog.setStatus(" ");

      Object source = (e != null) ? e.getSource() : null;

      // Any tab switch counts as a possible timespan change.
      if (source instanceof JTabbedPane) {
         setRecalculateButtonEnabled(hasTimespanChanged());
      }
   }

   /* -------------------------------------------- */
   /* Implements methods in CellEditorListener     */
   /* -------------------------------------------- */

   /**
    * This tells the listener editing has stopped
    */
   public void editingStopped(ChangeEvent e)
   {
   }

   /**
    * This tells the listener editing has canceled
    */
   public void editingCanceled(ChangeEvent e)
   {
   }

   /**
    * The user has changed a value in a predicate cell.
    * Adjust the marker and threshold range of the attribute on the chart.
    */
   public void componentChanged(PredicateCellComposite predicateComponent)
   {
      ExpressionPredicate predicate = predicateComponent.getExpressionPredicate();
      Attribute attribute = predicateComponent.getAttribute();

     if (attribute != null) {
         if (attribute.isSupportedType(EstablishBaselineHelper.NUMERIC_TYPES)) {
           String visualOperator = predicate.visualOperator();

           Integer valueInt = null;
           try {
              // Only whole numbers in int range parse. Decimals, empty text or overflowing values
              // leave valueInt null, and then the chart markers, thresholds and style stay
              // unchanged.
              valueInt = Integer.valueOf(predicate.value());
           }
           catch (Exception ex) {
           }

           if (valueInt != null) {
                 // Update the chart threshold
                 setChartThresholdValue(valueInt.intValue(), predicate.visualOperator());

                 // Update the marker for this attribute if one is present
              String attrName  = getAttributeName(selectedAttributeIndex);

              // A negative index means this attribute has no marker, and nothing is updated.
              // Thresholds are looked up the same way below.
              int markIndex = EstablishBaselineHelper.find(attrName, chartMarkers);
              if (markIndex >= 0) {
                 MutablePBased mb = (MutablePBased) chartMarkers.at(markIndex);

                 // The listener is detached before the value is written and reattached afterwards.
                 // Otherwise the change to "-4651" would reach propertyChanged, which would call
                 // setThresholdValue again for a value this method set itself.
                 if (mb instanceof PBasedModel) {
                    ((PBasedModel) mb).removePBasedListener(this);
                 }

                 mb.putProperty("-4651", Integer.toString(valueInt.intValue()));

                 // If the operator has no mapped pattern, lineType is null and the marker keeps
                 // its previous line pattern.
                 Integer lineType = ChartUtility.operatorLinePatterns.get(visualOperator);

                 if (lineType != null) {
                    mb.putProperty("-4653", lineType);
                 }

                 if (mb instanceof PBasedModel) {
                    ((PBasedModel) mb).addPBasedListener(this);
                 }
              }

                // Update the range selector for this predicate
              markIndex = -1;
              markIndex = EstablishBaselineHelper.find(attrName, chartThresholds);
              if (markIndex >= 0) {
                 // The selected range follows the operator. LE and LT run from -2147483647 up to
                 // the value. EQ and NE pin both ends to the value. Any other operator runs from
                 // the value up to Integer.MAX_VALUE. For example, LT with 80 stores "-MAX" and
                 // "80", and GE with 80 stores "80" and "MAX". The lower sentinel is one above
                 // Integer.MIN_VALUE.
                 int lowerValue = ("LE".equals(visualOperator) ||
                                   "LT".equals(visualOperator)) ?
                    -2147483647 : valueInt.intValue();
                 int upperValue = ("LE".equals(visualOperator) ||
                                   "LT".equals(visualOperator) ||
                                   "EQ".equals(visualOperator) ||
                                   "NE".equals(visualOperator)) ?
                    valueInt.intValue() : Integer.MAX_VALUE;

                 MutablePBased mb = (MutablePBased) chartThresholds.at(markIndex);

                 // The listener is detached while both bounds are written, so the model raises no
                 // callback into this handler until both ends are consistent.
                 if (mb instanceof PBasedModel) {
                    ((PBasedModel) mb).removePBasedListener(this);
                 }

                 // The ends are written as text. A bound equal to a sentinel is written as "-MAX"
                 // or "MAX" rather than as a number, and this includes a typed value that equals
                 // the sentinel.
                 mb.putProperty("-4633",
                                lowerValue == -2147483647 ?
                                "-MAX" : Integer.toString(lowerValue));

                 mb.putProperty("-4634",
                                upperValue == Integer.MAX_VALUE ?
                                "MAX" : Integer.toString(upperValue));

                 if (mb instanceof PBasedModel) {
                    ((PBasedModel) mb).addPBasedListener(this);
                 }
              }

                 // Now update the style to get any effects we need to get
              updateChartStyle();
           }
        }
     }

     // The recalculate state is rechecked only when the selected row's key-condition cell holds
     // Boolean true.
     if (attributeTable != null && getKeyConditionIndex() >= 0) {
        Object value = attributeTable.getValueAt(selectedAttributeIndex, getKeyConditionIndex());

        if (value instanceof Boolean && ((Boolean) value).booleanValue()) {
            setRecalculateButtonEnabled(hasKeyConditionChanged());
        }
     }
   }

   /* -------------------------------------------- */
   /* Implements methods in PBasedListener         */
   /* -------------------------------------------- */

   /**
    * Adds a new property to an object element.
    */
   public void propertyAdded(PBasedEvent evt) {
   }

   /**
    * Removes a property from an object element.
    */
   public void propertyRemoved(PBasedEvent evt) {
   }

   /**
    * Callback for a PBased element; updates the threshold value when the marker value changes.
    */
   public void propertyChanged(PBasedEvent evt) {

      // The name of the changed property arrives under "-15030". Only a change to the marker value
      // "-4651" is passed on as a threshold value.
      if (evt != null && evt.getSource() instanceof PBased) {
         PropertyElement pe = evt.getPropertyElement("-15030");
         String propertyName = (pe != null) ? (String) pe.getValue() : null;

         if ("-4651".equals(propertyName)) {
            setThresholdValue((String) ((PBased) evt.getSource()).getProperty("-4651"));
         }
      }
   }

   /**
    * Routes an event to the correct handler.
    */
   public void tableChanged(TableModelEvent e) {

      // Events are routed by source model. The attribute table is checked first, then the function
      // table, then the override condition table.
      if (attributeTable != null && attributeTable.getModel() == e.getSource()) {
         int column = e.getColumn();

         if (column == getKeyConditionIndex()) {
            setRecalculateButtonEnabled(hasKeyConditionChanged());
         }
         else if(column == getPredicateIndex()) {
            // The create and edit situation buttons both follow the same cell error state.
            dialog.createSituationButton.setEnabled(!areCellsInError());
            dialog.editSituationButton.setEnabled(!areCellsInError());
         }
      }
      else if (functionTable.getModel() == e.getSource()) {
         // Only edits in column 2 of the function table affect the recalculate state.
         if (e.getColumn() == 2) {
            setRecalculateButtonEnabled(hasFunctionChanged());
         }
      }
      else if(overrides != null &&
            overrides.getConditionTable().getTableComponent().getModel() == e.getSource())
      {
         setRecalculateButtonEnabled(hasKeyConditionChanged());
      }

   }
}
