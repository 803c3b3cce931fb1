package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTable;
import candle.fw.model.TimeSpanHelper;
import candle.fw.pres.ResImage;
import candle.fw.pres.adapters.AttributeSelectionListener;
import candle.fw.pres.adapters.ExpressionEditorDualTableAdapter;
import candle.fw.pres.adapters.JCCalendarPopupAdapter;
import candle.fw.pres.adapters.JCChartAdapter;
import candle.fw.pres.adapters.PredicateCellComposite;
import candle.fw.pres.adapters.TableHelper;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelComponentProducer;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.panel.CPanelTreeNode;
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
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;

/**
 * This is the handler for the baseline panel. It is itself the listener for its components, chart
 * and tables. After the panel is built, it looks up named components, builds the function table,
 * calendars and toolbar, and then registers listeners.
 */
public class EstablishBaselinePanelHandler extends CPanelBaseHandler implements java.awt.event.ActionListener,
      java.awt.event.KeyListener, javax.swing.event.PopupMenuListener, javax.swing.event.DocumentListener,
      javax.swing.event.TableModelListener, javax.swing.event.ListSelectionListener, java.awt.event.ItemListener,
      javax.swing.event.ChangeListener, javax.swing.event.CellEditorListener, AttributeSelectionListener,
      PBasedModel.Listener, PredicateCellComposite.ComponentChangeListener,
      ExpressionEditorDualTableAdapter.ScheduleListener, JCChartAdapter.ZoomListener,
      JCChartAdapter.CreateScheduleListener
{
   //button that shows a date in the "this day" format
   class DateButton extends JButton
   {
      public DateButton(Date date)
      {
         // A DateButton always starts with a date, so its text can be formatted straight away.
         if (date == null)
         {
            throw new NullPointerException("date can't be null ");
         }
         this.date = date;
         setText(thisDayButtonFormat.format(this.date));
      }

      public void setDate(Date date)
      {
         // A null date is ignored, and the button keeps its previous date and text.
         if (date != null)
         {
            this.date = date;
            setText(thisDayButtonFormat.format(this.date));
         }
      }

      public void cleanup()
      {
         // After cleanup, getDate returns null while the text still shows the old date. A later
         // non-null setDate restores both.
         date = null;
      }

      public Date getDate()
      {
         return date;
      }

      private Date date = null;
   }

   /**
    * This builds DateButton components for panel nodes named "DateButton".
    */
   class DateButtonProducer extends CPanelComponentProducer
   {
      public DateButtonProducer()
      {
         name = "DateButton";
      }

      /**
       * Each built button starts on the current date. afterPanelBuilt later resets it to
       * yesterday.
       */
      public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean flag, CPanel panel)
      {
         return new DateButton(new Date());
      }
   }

   class ZoomInAction extends AbstractAction
   {
      public ZoomInAction()
      {
         super(null, zoomInIcon);
      }

      public void actionPerformed(ActionEvent event)
      {
         // Both the toggle button and the chart may still be missing, since afterPanelBuilt has
         // not run or no chart exists yet. In that case the click changes nothing.
         JCChartAdapter.JCChartWrapper wrapper = chartAdapter != null ? chartAdapter.getChart() : null;
         if (zoomInButton != null && wrapper != null)
         {
            boolean selected = zoomInButton.isSelected();
            // The two interaction modes are always switched opposite each other, so exactly one is
            // on. Schedule creation is enabled only while zoom-select is off, even though it
            // starts disabled.
            wrapper.enableInteraction(1, selected);
            wrapper.enableInteraction(2, !selected);
            createScheduleAction.setEnabled(!selected);
         }
      }
   }

   class ZoomOutAction extends AbstractAction
   {
      public ZoomOutAction()
      {
         super(null, zoomOutIcon);
      }

      public void actionPerformed(ActionEvent event)
      {
         JCChartAdapter.JCChartWrapper wrapper = chartAdapter != null ? chartAdapter.getChart() : null;
         // zoomOutPerformed runs only after the chart has actually zoomed out. Without a chart,
         // neither step happens.
         if (wrapper != null)
         {
            wrapper.zoomOut();
            zoomOutPerformed();
         }
      }
   }

   private static Unit unit = new Unit("EstablishBaselinePanelHandler", "candle.fw.pres.dialogs", "1.59");
   public static final String copyright = FW_Globals.IBMCopyright;

   private static Bundle bundle = KfwBundle.getBundle();
   private static ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

   private static final String NODE_IDENTIFIER = ".ORIGINNODE";

   private static final int numLegendColumns = 5;
   private static double startValueThreshold = 0.05;
   private static double yAxisMaxIncrement = 0.10;
   
   /**
    * These are the time-span kinds. selectedTimeSpan holds one of them and starts at
    * LAST_TIMESPAN.
    */
   private static final int LAST_TIMESPAN = 0;
   private static final int CUSTOM_TIMESPAN = 1;
   private static final int DAILY_TIMESPAN = 2;

   private static final int defaultTimespan = LAST_TIMESPAN;
   /**
    * With defaultDeltaTimeUnits, this gives the initial "Last" span shown in lastTextField.
    */
   private static final int defaultDeltaTime = 24;
   private static final String defaultDeltaTimeStr = Integer.toString(defaultDeltaTime);
   private static final int defaultDeltaTimeUnits = 0;
   
   /**
    * A separate SimpleDateFormat is built from the shared pattern, so changes to this formatter
    * stay out of FW_Utility's instance.
    */
   private static final SimpleDateFormat thisDayButtonFormat = new SimpleDateFormat(FW_Utility.dFormatDOWYear.toPattern());
   private static final String chartXAxisLongFormatStr = FW_Utility.dFormatShort_HHmm.toPattern();
   private static final String chartXAxisDailyFormatStr = FW_Utility.dFormatHHmm.toPattern();

   private static final ImageIcon barchartIcon = new ImageIcon(ResImage.getImage("BAR_ICON"));
   private static final ImageIcon plotchartIcon = new ImageIcon(ResImage.getImage("PLOT_ICON"));
   private static final ImageIcon areachartIcon = new ImageIcon(ResImage.getImage("AREA_ICON"));
   private static final ImageIcon zoomInIcon = new ImageIcon(ResImage.getImage("GRAPH_ZOOMSELECT"));
   private static final ImageIcon zoomOutIcon = new ImageIcon(ResImage.getImage("GRAPH_UNZOOM"));
   private static final ImageIcon calendarIcon = new ImageIcon(ResImage.getImage("CALENDAR_INLINE_SET"));
   private static final Dimension dim_25x20 = new Dimension(25, 20);


   private JCChartAdapter chartAdapter = null;
   private JCLegend defaultLegend = null;
   private JCMultiColLegend multiColLegend = null;

   private boolean isHistorical = false;
   Sequence chartMarkers = new Array();
   Sequence chartThresholds = new Array();

   private Vector<Attribute> attributes = null;
   private Array numericColumns = null;
   private Array keyConditionColumns = null;
   private int numAttributes = 0;
   private Object source = null;
   private String target = null;
   private boolean isManagedSystemList = false;
   private boolean isChartEnabled = true;
   private boolean isKeyConditionPresent = false;
   private PBasedModel selectedNavigatorModel = null;
   private Object affinity = null;
   private PBasedTable model = null;

   private ArrayList<Pair> selectedFunctions;

   private HashMap<String, Pair> selectedKeyConditions = new HashMap<String, Pair> (5);

   private Sequence defaultTimeSpan = null;
   private int selectedTimeSpan = defaultTimespan; // default is Last
   private String deltaTimeStr = defaultDeltaTimeStr;
   private int deltaTimeUnits = defaultDeltaTimeUnits;
   private int selectedTimeColumnIdx = 0;
   private java.util.Date startDate = null;
   private java.util.Date endDate = null;
   private boolean lastNDaysSelected = false;
   private int lastNDays = 1;
   private boolean calendarDaysSelected = true;
   private boolean thisDaySelected = false;
   private java.util.Date selectedDate = null;
   private int startHour = 0;
   /**
    * This stays -1 until afterPanelBuilt picks the end hour.
    */
   private int endHour = -1;
   private EstablishBaselineHelper.TimeSpanKeyListener timeSpanKeyListener = new EstablishBaselineHelper.TimeSpanKeyListener();

   private PBasedPanelDataPool dataPool = null;

   private CPanel panel = null;

   private TivoliSplitPane splitPane = null;
   private JPanel attributePanel = null;
   private JPanel chartPanel = null; //panel to hold chart
   private JPanel timespanPanel = null;
   private JPanel functionPanel = null; //panel to hold "Rollup" functions
   private JPanel timespanLastPanel = null;
   private JPanel timespanCustomPanel = null;
   private JPanel timespanDailyPanel = null;
   private JPanel timespanStartTimePanel = null;
   private JPanel timespanEndTimePanel = null;
   private JPanel toolbarPanel = null;


   private EstablishBaselineAttributeTable attributeTable = null;
   private Attribute selectedAttribute = null;
   int selectedAttributeIndex = -1;
   private boolean showKeyConditionColumn = false;

   private ExpressionEditorDualTableAdapter overrides = null;
   private int selectedOverrideIndex = -1;

   private javax.swing.JComponent overideEditor = null;

   private EstablishBaselineFunctionTable functionTable = null;

   private JTabbedPane timespanTabbedPane = null;

   private JCCalendarPopupAdapter startTimeCalendar = null;  //used for "Custom" time span
   private JCCalendarPopupAdapter endTimeCalendar = null;    //used for "Custom" time span

   private JComboBox lastComboBox = null; //used for "Last" time span
   private JTextField lastTextField = null; //used for "Last" time span
   private JComboBox timespanLastAttributeComboBox = null; //used for "Last" time span
   private JComboBox timespanCustomAttributeComboBox = null; //used for "Custom" time span

   private JCheckBox lastNCheckbox = null;
   private JComboBox lastNComboBox = null;
   private JRadioButton weekdaysRadioButton = null;
   private JRadioButton caldaysRadioButton = null;
   private JCheckBox thisDayCheckbox = null;
   private DateButton thisDayButton = null;
   private JComboBox startTimeComboBox = null;
   private JComboBox endTimeComboBox = null;

   /**
    * The "last N" choices are 1 to 5 for weekdays and 1 to 7 for calendar days.
    */
   private Integer[] lastNWeekdaysList = new Integer[] { Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(4), Integer.valueOf(5) };
   private DefaultComboBoxModel lastNWeekdaysModel = new DefaultComboBoxModel(lastNWeekdaysList);
   private DefaultComboBoxModel lastNCalDaysModel = new DefaultComboBoxModel(new Integer[] { Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(4), Integer.valueOf(5), Integer.valueOf(6), Integer.valueOf(7) });

   /**
    * Each model has 24 entries. Start and end need separate models so their selections stay
    * independent.
    */
   private DefaultComboBoxModel startTimeModel = new DefaultComboBoxModel(new String[] { "00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00", "08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00" } );
   private DefaultComboBoxModel endTimeModel = new DefaultComboBoxModel(new String[] { "00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00", "08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00" } );

   private JToolBar toolbar = null;
   private ButtonGroup toolbarButtons = null;
   private JToggleButton barchartButton = null;
   private JToggleButton plotchartButton = null;
   private JToggleButton areachartButton = null;
   private JToggleButton zoomInButton = null;
   private JToggleButton zoomOutButton = null;
   private JToggleButton calendarButton = null;
   
   /**
    * createScheduleAction is declared before the zoom actions, and ZoomInAction reads it when
    * clicked.
    */
   private CreateScheduleAction createScheduleAction = new CreateScheduleAction();
   private ZoomInAction zoomInAction = new ZoomInAction();
   private ZoomOutAction zoomOutAction = new ZoomOutAction();

   private JCChartLabel disabledChartLabel = null;

   private EstablishBaselineDialog dialog = null;

   public EstablishBaselinePanelHandler()
   {
      endDate = new java.util.Date();
      // 86,400,000 ms = 24 h × 3,600,000 ms, which matches defaultDeltaTime of 24.
      startDate = new java.util.Date(endDate.getTime() - 86400000L); //24 hours previous
   }

   /**
    * The producer must be registered before the panel is built. Otherwise the "DateButton" nodes
    * have no builder and the cast to DateButton in afterPanelBuilt fails.
    */
   @Override
   public void beforePanelBuilt(CPanelDialog dialog)
   {
      super.beforePanelBuilt(dialog);
      //producer for the DateButton components of this panel
      dialog.add(new DateButtonProducer(), "DateButton");
   }

   @Override
   public void afterPanelBuilt()
   {
      Function function = unit.entry(entryOf.Public, "afterPanelBuilt()");

      super.afterPanelBuilt();

      panel = tPanel();
      splitPane = (TivoliSplitPane)panel.getComponent("SPLIT_PANE");

      chartPanel = (JPanel)panel.getComponent("CHART_PANEL");
      timespanPanel = (JPanel) panel.getComponent("TIMESPAN_PANEL");
      timespanTabbedPane = (JTabbedPane)panel.getComponent("TIMESPAN_TABBEDPANE");
      timespanLastPanel = (JPanel)panel.getComponent("LAST_PANEL");
      timespanCustomPanel = (JPanel)panel.getComponent("CUSTOM_PANEL");
      timespanStartTimePanel = (JPanel)panel.getComponent("START_PANEL");
      timespanEndTimePanel = (JPanel)panel.getComponent("END_PANEL");
      functionPanel = (JPanel) panel.getComponent("FUNCTION_PANEL");
      toolbarPanel = (JPanel) panel.getComponent("TOOLBAR_PANEL");
      attributePanel = (JPanel) panel.getComponent("ATTRIBUTE_PANEL");
      timespanDailyPanel = (JPanel) panel.getComponent("DAILY_PANEL");

      lastNCheckbox = (JCheckBox) panel.getComponent("show_last_N_checkbox");
      lastNComboBox = (JComboBox) panel.getComponent("show_last_N_combobox");
      startTimeComboBox = (JComboBox) panel.getComponent("START_TIME_COMBOBOX");
      endTimeComboBox = (JComboBox) panel.getComponent("END_TIME_COMBOBOX");

      weekdaysRadioButton = (JRadioButton) panel.getComponent("weekdays_button");
      caldaysRadioButton = (JRadioButton) panel.getComponent("calendardays_button");

      thisDayCheckbox = (JCheckBox) tPanel.getComponent("show_this_day_checkbox");
      // This cast holds only because DateButtonProducer was added in beforePanelBuilt.
      thisDayButton = (DateButton) tPanel.getComponent("show_this_day_button");

      lastTextField = (JTextField)panel.getComponent("LAST_AGGREGATE_TEXTFIELD");
      lastComboBox = (JComboBox)panel.getComponent("LAST_AGGREGATE_COMBOBOX");
      timespanLastAttributeComboBox = (JComboBox)panel.getComponent("LAST_TIME_COLUMN_COMBOBOX");
      timespanCustomAttributeComboBox = (JComboBox)panel.getComponent("CUSTOM_TIME_COLUMN_COMBOBOX");

      attributePanel.setBorder( BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(),
                                  bundle.getString("KFWf005"), TitledBorder.LEFT,
                                  TitledBorder.DEFAULT_POSITION, TableHelper.getStdFont(), EstablishBaselineHelper.DEFAULT_TITLE_COLOR));
      timespanLastPanel.setBorder( BorderFactory.createEmptyBorder());
      timespanCustomPanel.setBorder( BorderFactory.createEmptyBorder());
      timespanDailyPanel.setBorder( BorderFactory.createEmptyBorder());

      timespanPanel.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEmptyBorder(),
                                  bundle.getString("TIMESPAN_S_TEXT"), TitledBorder.LEFT,
                                  TitledBorder.DEFAULT_POSITION, TableHelper.getStdFont(), EstablishBaselineHelper.DEFAULT_TITLE_COLOR));
      functionPanel.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEmptyBorder(),
                                    bundle.getString("KFWc2016"), TitledBorder.LEFT,
                                    TitledBorder.DEFAULT_POSITION, TableHelper.getStdFont(), EstablishBaselineHelper.DEFAULT_TITLE_COLOR));

      functionTable = new EstablishBaselineFunctionTable(this);
      JScrollPane functionScroll = new JScrollPane(functionTable);
      functionScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      functionScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      functionPanel.add(functionScroll);
      setFunctionPanelEnabled(false);

      startTimeCalendar = new JCCalendarPopupAdapter();
      startTimeCalendar.setValue(startDate);
      timespanStartTimePanel.add(startTimeCalendar);

      endTimeCalendar = new JCCalendarPopupAdapter();
      endTimeCalendar.setValue(endDate);
      timespanEndTimePanel.add(endTimeCalendar);

      lastTextField.setText(defaultDeltaTimeStr);
      lastTextField.setColumns(5);
      lastComboBox.setModel(new DefaultComboBoxModel(TimeSpanHelper.UNIT_LABELS));

      // The fields are reread from the widgets, so later code works with what the calendars report
      // rather than the constructor's values.
      startDate = startTimeCalendar.getValue();
      endDate = endTimeCalendar.getValue();

      // These match the field defaults: calendarDaysSelected true, lastNDaysSelected and
      // thisDaySelected false. The dependent controls start disabled.
      caldaysRadioButton.setSelected(true);
      weekdaysRadioButton.setEnabled(false);
      caldaysRadioButton.setEnabled(false);
      thisDayButton.setEnabled(false);
      lastNComboBox.setEnabled(false);
      // The model is installed before measuring, so the preferred width fits its items; 4 pixels
      // are then added to that width.
      updateLastNComboBoxModel();
      Dimension dim = lastNComboBox.getPreferredSize();
      dim.width = dim.width + 4;
      lastNComboBox.setPreferredSize(dim);
      
      Calendar calendar = Calendar.getInstance();
      calendar.add(Calendar.DAY_OF_YEAR, -1); //yesterday
      // selectedDate is taken before the one-hour shift below, so the button shows yesterday's
      // date. Taken afterwards, a run at 23:xx would roll it onto today.
      selectedDate = calendar.getTime();
      thisDayButton.setDate(selectedDate);

      startTimeComboBox.setModel(startTimeModel);
      endTimeComboBox.setModel(endTimeModel);
      // 12 rows show half of the 24 hour entries at a time.
      startTimeComboBox.setMaximumRowCount(12);
      endTimeComboBox.setMaximumRowCount(12);
      startHour = 0;
      // startHour and endHour are combo-box indices that double as hours of day. This holds only
      // while both models list the 24 whole hours in order.
      startTimeComboBox.setSelectedIndex(startHour);
      calendar.add(Calendar.HOUR_OF_DAY, 1); //move forward an hour
      int tmp = calendar.get(Calendar.HOUR_OF_DAY);  //end hour is the hour after the current one
      // The calendar was moved forward one hour, so tmp is the hour after the current one, and
      // because the model lists 00:00 to 23:00 in order, the index equals that hour. At 14:35 tmp
      // is 15 and "15:00" is chosen. At 23:10 tmp wraps to 0, which would put the end before the
      // start, so the last index 23 ("23:00") is used instead.
      endHour = ( ((tmp > 0) && (tmp < endTimeModel.getSize())) ? tmp : endTimeModel.getSize() - 1);
      endTimeComboBox.setSelectedIndex(endHour);

      Object obj = null;
      
      //Setup toolbar
      toolbar = new JToolBar();
      // Only the three chart-type buttons join this group, so exactly one of them can be selected.
      // The zoom and calendar buttons toggle on their own.
      toolbarButtons = new ButtonGroup();

      barchartButton = new JToggleButton(barchartIcon);
      barchartButton.setFocusable(false);
      barchartButton.setToolTipText(bundle.getString("KFWc2072"));
      barchartButton.setPreferredSize(dim_25x20);
      toolbarButtons.add(barchartButton);
      toolbar.add(barchartButton);

      plotchartButton = new JToggleButton(plotchartIcon);
      plotchartButton.setFocusable(false);
      plotchartButton.setToolTipText(bundle.getString("KFWc2071"));
      plotchartButton.setPreferredSize(dim_25x20);
      toolbarButtons.add(plotchartButton);
      toolbar.add(plotchartButton);

      areachartButton = new JToggleButton(areachartIcon);
      areachartButton.setFocusable(false);
      areachartButton.setToolTipText(bundle.getString("KFWc2073"));
      areachartButton.setPreferredSize(dim_25x20);
      toolbarButtons.add(areachartButton);
      toolbar.add(areachartButton);

      toolbar.addSeparator();

      // The button takes its icon and enabled state from the action. The tooltip is set afterwards
      // because the actions carry no text.
      zoomInButton = new JToggleButton(zoomInAction);
      zoomInButton.setFocusable(false);
      zoomInButton.setToolTipText(bundle.getString("KFWc2400"));
      zoomInButton.setPreferredSize(dim_25x20);
      toolbar.add(zoomInButton);

      // Zoom-out starts disabled and stays so until something else enables the action.
      zoomOutAction.setEnabled(false);
      zoomOutButton = new JToggleButton(zoomOutAction);
      zoomOutButton.setFocusable(false);
      zoomOutButton.setToolTipText(bundle.getString("KFWc2401"));
      zoomOutButton.setPreferredSize(dim_25x20);
      toolbar.add(zoomOutButton);

      toolbar.addSeparator();
      
      // Schedule creation starts disabled and its button hidden. ZoomInAction enables the action
      // whenever zoom-select is turned off.
      createScheduleAction.setEnabled(false);
      calendarButton = new JToggleButton(createScheduleAction);
      calendarButton.setFocusable(false);
      calendarButton.setToolTipText(bundle.getString("KFWc2402"));
      calendarButton.setPreferredSize(dim_25x20);
      calendarButton.setVisible(false);
      toolbar.add(calendarButton);

      toolbar.setBorder(BorderFactory.createEmptyBorder(2,3,3,4));
      // Every value above is set before registerComponentListeners runs. So the setSelected,
      // setSelectedIndex and setText calls during setup reach none of this class's handlers.
      toolbarPanel.add(toolbar);
      
      //Listen for all component interaction
      registerComponentListeners();

      function.exit();
   }

}
