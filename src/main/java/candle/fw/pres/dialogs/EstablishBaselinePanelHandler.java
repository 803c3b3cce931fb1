/*
 * Drives the Establish Baseline panel. It loads the attributes and data for a node, charts them as
 * a line chart (historical) or a bar chart, and keeps one threshold marker and one threshold range
 * per numeric attribute, plus one marker per statistical function. It lets the user pick a time
 * span, functions and key conditions, re-runs the analytics request on Recalculate, and builds or
 * edits a situation formula from the predicates. setData must run setTarget, setAttributes and
 * setModel in that order before the chart is built. The attributes come either from this handler's
 * own attribute table or from an override editor passed in as the source, and that choice changes
 * most row and column lookups. Every Swing event lands here and ends in
 * setRecalculateButtonEnabled, which compares the controls with the snapshot that recalculate
 * saves.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Analytics;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionGraphNode;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.InlineCalendarDefinition;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectGroup;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.SituationHelper;
import candle.fw.model.TimeSpanHelper;
import candle.fw.pres.Context;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.Navigator;
import candle.fw.pres.ResImage;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.AttributeSelectionEvent;
import candle.fw.pres.adapters.AttributeSelectionListener;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.pres.adapters.ChartUtility;
import candle.fw.pres.adapters.ExpressionEditorDualTableAdapter;
import candle.fw.pres.adapters.JCBarChartAdapter;
import candle.fw.pres.adapters.JCCalendarPopupAdapter;
import candle.fw.pres.adapters.JCChartAdapter;
import candle.fw.pres.adapters.JCIChartDataModel;
import candle.fw.pres.adapters.JCLineChartAdapter;
import candle.fw.pres.adapters.PredicateCellComposite;
import candle.fw.pres.adapters.PredicateCellEditor;
import candle.fw.pres.adapters.PredicateCellRenderer;
import candle.fw.pres.adapters.RequestHelper;
import candle.fw.pres.adapters.TableHelper;
import candle.fw.resources.KfwBundle;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.SituationFormula;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelComponentProducer;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.panel.CPanelTreeNode;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.MultiLineToolTip;
import candle.kjr.swing.ui.TivoliSplitPane;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.FixMessageFormat;
import candle.kjr.util.StringUtility;
import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.ChartDataViewSeries;
import com.klg.jclass.chart.JCAxis;
import com.klg.jclass.chart.JCBarChartFormat;
import com.klg.jclass.chart.JCChart;
import com.klg.jclass.chart.JCChartLabel;
import com.klg.jclass.chart.JCDataCoord;
import com.klg.jclass.chart.JCMarker;
import com.klg.jclass.util.calendar.JCDateChooser;
import com.klg.jclass.util.legend.JCLegend;
import com.klg.jclass.util.legend.JCMultiColLegend;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * One instance listens to every widget, table, chart and model it touches, so each handler first
 * works out which component sent the event. setDialog must be called before any event that reaches
 * setRecalculateButtonEnabled, because that method uses the dialog's recalculate button without a
 * null check.
 */
public class EstablishBaselinePanelHandler extends CPanelBaseHandler implements java.awt.event.ActionListener,
      java.awt.event.KeyListener, javax.swing.event.PopupMenuListener, javax.swing.event.DocumentListener,
      javax.swing.event.TableModelListener, javax.swing.event.ListSelectionListener, java.awt.event.ItemListener,
      javax.swing.event.ChangeListener, javax.swing.event.CellEditorListener, AttributeSelectionListener,
      PBasedModel.Listener, PredicateCellComposite.ComponentChangeListener,
      ExpressionEditorDualTableAdapter.ScheduleListener, JCChartAdapter.ZoomListener,
      JCChartAdapter.CreateScheduleListener, java.awt.event.FocusListener
{
   //button that shows a date in the "this day" format
   class DateButton extends JButton
   {
      /**
       * Rejects null at once, so getDate returns a real date from construction until cleanup. The
       * label is the date formatted with the shared thisDayButtonFormat.
       */
      public DateButton(Date date)
      {
         if (date == null)
         {
            throw new NullPointerException("date can't be null ");
         }
         this.date = date;
         setText(thisDayButtonFormat.format(this.date));
      }

      /**
       * A null argument is ignored, so the previous date and label stay in place.
       */
      public void setDate(Date date)
      {
         if (date != null)
         {
            this.date = date;
            setText(thisDayButtonFormat.format(this.date));
         }
      }

      /**
       * Drops the date. Call it only when the panel is being discarded, because getDate returns
       * null afterwards and hasTimespanChanged and recalculate read it.
       */
      public void cleanup()
      {
         date = null;
      }

      public Date getDate()
      {
         return date;
      }

      private Date date = null;
   }

   /**
    * beforePanelBuilt registers this producer under "DateButton". The panel builder then creates a
    * DateButton, seeded with the current time, wherever the layout names that type.
    * afterPanelBuilt casts show_this_day_button to DateButton and depends on this.
    */
   class DateButtonProducer extends CPanelComponentProducer
   {
      public DateButtonProducer()
      {
         name = "DateButton";
      }

      public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean flag, CPanel panel)
      {
         return new DateButton(new Date());
      }
   }

   /**
    * Action behind the zoomInButton toggle. Nothing happens until both the button and the chart
    * exist.
    */
   class ZoomInAction extends AbstractAction
   {
      public ZoomInAction()
      {
         super(null, zoomInIcon);
      }

      public void actionPerformed(ActionEvent event)
      {
         JCChartAdapter.JCChartWrapper wrapper = chartAdapter != null ? chartAdapter.getChart() : null;
         if (zoomInButton != null && wrapper != null)
         {
            // While zoom-in is selected, interaction 1 is turned on, interaction 2 is turned off
            // and schedule creation is blocked. Releasing the button reverses all three, so the
            // two modes never run together.
            boolean selected = zoomInButton.isSelected();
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
         // The adapter or its chart may not exist yet, for example when there were no attributes,
         // so the null check keeps the button harmless.
         JCChartAdapter.JCChartWrapper wrapper = chartAdapter != null ? chartAdapter.getChart() : null;
         if (wrapper != null)
         {
            wrapper.zoomOut();
            // After stepping out one level, zoomOutPerformed re-reads the remaining zoom count to
            // reset the buttons, the scroll mode and the threshold display.
            zoomOutPerformed();
         }
      }
   }

	/**
	 * Action behind the calendarButton toggle that lets the user draw a schedule on the chart.
	 */
	class CreateScheduleAction extends AbstractAction
	{
		public CreateScheduleAction()
		{
			super(null, calendarIcon);
		}
		
		public void actionPerformed(ActionEvent event)
		{
			JCChartAdapter.JCChartWrapper wrapper = (chartAdapter != null ? chartAdapter.getChart() : null);
			if (calendarButton != null && wrapper != null)
			{
				// Selecting swaps interaction 2 for 5 and blocks zoom-in. It also strips the
				// markers, the threshold ranges and the function choices, so the schedule is drawn
				// on a bare chart.
				if (calendarButton.isSelected())
				{
					wrapper.enableInteraction(5, true);
					wrapper.enableInteraction(2, false);
					zoomInAction.setEnabled(false);
					removeChartMarkers();
					removeChartThresholds();
					defaultFunctionPanel();
				}
				else
				{
					// Deselecting restores interaction 2 and zoom-in. The markers come back only
					// on a later attribute selection or recalculation.
					wrapper.enableInteraction(5, false);
					wrapper.enableInteraction(2, true);
					zoomInAction.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Builds a plain TivoliSplitPane for any panel layout that asks for a component registered
	 * under this name.
	 */
	class TivoliSplitPaneProducer extends CPanelComponentProducer
	{
		public TivoliSplitPaneProducer()
		{
			name = "TivoliSplitPane";
		}
		
		public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean flag, CPanel panel)
		{
			return new TivoliSplitPane();
		}
	}

	/**
	 * Date picker dialog opened from the this-day button. OK copies the chosen day back into
	 * thisDayButton, and Cancel leaves it unchanged.
	 */
	class DateChooserDialog extends DialogAdapter
	{
		DateChooserDialog(JCDateChooser dateChooser, Point point)
		{
			// The owner frame comes from tPanel and the title from bundle key KFWc2230. The third
			// argument makes the dialog modal.
			super(WindowAdapter.getFrame(tPanel), bundle.getString("KFWc2230"), true, 3, false);
			this.dateChooser = dateChooser;
			setResizable(true);
			if (dateChooser != null)
			{
				JPanel clientPane = getClientPane();
				if (clientPane != null)
				{
					clientPane.add(dateChooser, "Center");
				}
				// The window is packed before it is placed so that its size is final. The
				// centering arithmetic below depends on that size.
				getWindow().pack();
				if (point != null)
				{
					dialog.setLocation(point);
				}
				else
				{
					// center on the screen
					Dimension screenSize = dialog.getToolkit().getScreenSize();
					// Centers the window on the screen when no anchor point is given. For example,
					// a 1920x1080 screen and a 400x300 window give a location of (760, 390).
					dialog.setLocation((screenSize.width - getWindow().getSize().width) / 2,
									   (screenSize.height - getWindow().getSize().height) / 2);
				}
			}
		}
		
		@Override
		public void editOK(EditEvent event)
		{
			Function f = unit.entry(entryOf.Public, "editOK(EditEvent)");
			
			// Takes the chooser's Calendar as a Date. The button shows it in the day-of-week
			// format and the tooltip shows it in the short HH:mm format.
			Date time = dateChooser.getValue().getTime();
			thisDayButton.setDate(time);
			thisDayCheckbox.setToolTipText(FixMessageFormat.format(bundle.getString("KFWc2237"),
										   new String[] { FW_Utility.dFormatShort_HHmm.format(time) }));
			// Picking a day different from the one saved by the last recalculate counts as a
			// time-span change and enables Recalculate.
			setRecalculateButtonEnabled(hasTimespanChanged());
			end();
			close();
			if (dialog != null)
			{
				dialog.invalidate();
				dialog.validate();
				dialog.repaint();
			}
			
			f.exit();
		}
		
		@Override
		public void editCancel(EditEvent event)
		{
			// Closes without touching thisDayButton, so the date stays as it was.
			Function f = unit.entry(entryOf.Public, "editCancel(EditEvent)");
			
			end();
			close();
			
			f.exit();
		}
		
		JCDateChooser dateChooser = null;
	}

   /**
    * Trace unit for this class. Each method opens a Function with entry and closes it with exit,
    * or with exitFunction, which also hands back the value passed to it.
    */
   private static Unit unit = new Unit("EstablishBaselinePanelHandler", "candle.fw.pres.dialogs", "1.59");
   public static final String copyright = FW_Globals.IBMCopyright;

   /**
    * bundle supplies widget labels and tooltips. msgBundle supplies the chart-unavailable texts
    * and the time-span error messages.
    */
   private static Bundle bundle = KfwBundle.getBundle();
   private static ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

   /**
    * Holds the same suffix that setTarget matches as a literal when it searches the source's
    * property names for an origin node.
    */
   private static final String NODE_IDENTIFIER = ".ORIGINNODE";

   /**
    * Matches the literal 5 that createChartAdapter passes to setNumColumns for the multi-column
    * legend.
    */
   private static final int numLegendColumns = 5;
   /**
    * In updateChartStyle the y axis grows when a threshold starts above this fraction from the
    * top. With a maximum of 100 the cutoff is 100 - 100 * 0.05 = 95.
    */
   private static double startValueThreshold = 0.05;
   /**
    * Growth factor for the y axis. A maximum of 100 becomes 100 + 100 * 0.10 = 110.
    */
   private static double yAxisMaxIncrement = 0.10;
   
   /**
    * These values match the timespan tab indices 0, 1 and 2. getTimeSpan, hasTimespanChanged and
    * updateChartStyle compare against those indices as literals.
    */
   private static final int LAST_TIMESPAN = 0;
   private static final int CUSTOM_TIMESPAN = 1;
   private static final int DAILY_TIMESPAN = 2;

   private static final int defaultTimespan = LAST_TIMESPAN;
   /**
    * The default "Last" amount. It goes both into lastTextField and into the deltaTimeStr
    * snapshot, so an untouched field does not count as a change.
    */
   private static final int defaultDeltaTime = 24;
   private static final String defaultDeltaTimeStr = Integer.toString(defaultDeltaTime);
   private static final int defaultDeltaTimeUnits = 0;
   
   /**
    * A separate formatter built from the pattern of FW_Utility.dFormatDOWYear. It is used only for
    * DateButton labels.
    */
   private static final SimpleDateFormat thisDayButtonFormat = new SimpleDateFormat(FW_Utility.dFormatDOWYear.toPattern());
   /**
    * updateChartStyle switches the x axis between this long format and the hour-only daily format
    * below, depending on whether the daily tab (index 2) is selected.
    */
   private static final String chartXAxisLongFormatStr = FW_Utility.dFormatShort_HHmm.toPattern();
   private static final String chartXAxisDailyFormatStr = FW_Utility.dFormatHHmm.toPattern();

   private static final ImageIcon barchartIcon = new ImageIcon(ResImage.getImage("BAR_ICON"));
   private static final ImageIcon plotchartIcon = new ImageIcon(ResImage.getImage("PLOT_ICON"));
   private static final ImageIcon areachartIcon = new ImageIcon(ResImage.getImage("AREA_ICON"));
   private static final ImageIcon zoomInIcon = new ImageIcon(ResImage.getImage("GRAPH_ZOOMSELECT"));
   private static final ImageIcon zoomOutIcon = new ImageIcon(ResImage.getImage("GRAPH_UNZOOM"));
   private static final ImageIcon calendarIcon = new ImageIcon(ResImage.getImage("CALENDAR_INLINE_SET"));
   private static final Dimension dim_25x20 = new Dimension(25, 20);


   /**
    * Created by createChartAdapter only when there is at least one attribute. Most chart code
    * checks it for null first.
    */
   private JCChartAdapter chartAdapter = null;
   /**
    * defaultLegend is the chart's own legend, used for bar charts and daily baselines.
    * multiColLegend is a five-column legend used for historical line charts. Both are created once
    * and reused.
    */
   private JCLegend defaultLegend = null;
   private JCMultiColLegend multiColLegend = null;

   /**
    * Set by setModel when RequestHelper finds a history attribute in the model. It selects a line
    * chart over a bar chart, and it is the only thing that shows the timespan, function and
    * toolbar panels.
    */
   private boolean isHistorical = false;
   /**
    * Holds one threshold marker per numeric attribute, followed by one marker per statistical
    * function. Entries are looked up by their -1020 value through EstablishBaselineHelper.find,
    * and showChartThreshold copies the matching ones into the adapter state.
    */
   Sequence chartMarkers = new Array();
   /**
    * Holds one threshold range per numeric attribute. Each range is keyed by the attribute's
    * display name in -1020.
    */
   Sequence chartThresholds = new Array();

   /**
    * setAttributes fills this in a fixed order: numeric attributes first, then the others, then
    * the atomizable ones. Row indices in the attribute table follow this order.
    */
   private Vector<Attribute> attributes = null;
   /**
    * Attribute ids requested when at least one statistical function is checked. If the first
    * request fails, setModel's fallback also appends the non-numeric ids to this list.
    */
   private Array numericColumns = null;
   /**
    * Ids of the numeric and atomizable attributes. recalculate requests these when no function is
    * checked.
    */
   private Array keyConditionColumns = null;
   private int numAttributes = 0;
   /**
    * Taken from initial value -13029. Its runtime type selects the mode: an
    * ExpressionEditorDualTableAdapter means override mode, a PBased supplies default values, and a
    * SituationFormula supplies predicates.
    */
   private Object source = null;
   private String target = null;
   /**
    * True when the NODELIST initial value is non-blank. The chart is then disabled and
    * formula-derived key conditions are skipped.
    */
   private boolean isManagedSystemList = false;
   /**
    * Decided by createChartAdapter and re-decided by each recalculate. Chart-only steps check it
    * before running.
    */
   private boolean isChartEnabled = true;
   private boolean isKeyConditionPresent = false;
   /**
    * Kept by setTarget only for a physical navigator node. It is used as the parent context when a
    * situation is created or edited.
    */
   private PBasedModel selectedNavigatorModel = null;
   private Object affinity = null;
   private PBasedTable model = null;

   /**
    * Pairs of (function name, argument text) that recalculate saves for each checked function.
    * hasFunctionChanged compares against them, and defaultFunctionPanel empties them.
    */
   private ArrayList<Pair> selectedFunctions;

   /**
    * Maps an attribute name to a (operator, value) pair. It holds the key conditions used by the
    * last recalculate, or the defaults from getDefaultConditions, and hasKeyConditionChanged
    * compares against it.
    */
   private HashMap<String, Pair> selectedKeyConditions = new HashMap<String, Pair> (5);

   private Sequence defaultTimeSpan = null;
   /**
    * This field and the ones below it through endHour form the snapshot of the time-span controls.
    * recalculate saves the snapshot after each run, and hasTimespanChanged compares the live
    * controls against it.
    */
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
    * Stays -1 until afterPanelBuilt sets it from the current hour.
    */
   private int endHour = -1;
   /**
    * Key listener attached to lastTextField by registerComponentListeners.
    */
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


   /**
    * Created only when the source is not an override editor. Every lookup that branches on
    * attributeTable == null is choosing between this table and the override tables.
    */
   private EstablishBaselineAttributeTable attributeTable = null;
   private Attribute selectedAttribute = null;
   /**
    * In table mode this is a row of attributeTable. In override mode it is a column of the
    * substitution table. A value of -1 means nothing is selected.
    */
   int selectedAttributeIndex = -1;
   /**
    * When true, the key-condition check-box column sits at index 0 and every other column shifts
    * right by one (see getKeyConditionIndex and the methods after it).
    */
   private boolean showKeyConditionColumn = false;

   private ExpressionEditorDualTableAdapter overrides = null;
   /**
    * The row of the substitution and condition tables whose values feed getConditions,
    * getCalendars and setThresholdValue. A value of -1 means no row is selected.
    */
   private int selectedOverrideIndex = -1;

   /**
    * The component that held the override editor before setData moved it into attributePanel.
    * cleanup adds the editor back to it.
    */
   private javax.swing.JComponent overideEditor = null;

   private EstablishBaselineFunctionTable functionTable = null;

   private JTabbedPane timespanTabbedPane = null;

   private JCCalendarPopupAdapter startTimeCalendar = null;  //used for "Custom" time span
   private JCCalendarPopupAdapter endTimeCalendar = null;    //used for "Custom" time span

   /**
    * Together with lastTextField, this is read by getTimeSpan and validateTimespan as an index
    * into TimeSpanHelper.UNITS.
    */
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
    * The weekday choices 1 to 5. updateHistoricalBaselines also uses the array length as the
    * number of -1 placeholders it writes for calendar-day mode.
    */
   private Integer[] lastNWeekdaysList = new Integer[] { Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(4), Integer.valueOf(5) };
   /**
    * updateLastNComboBoxModel swaps lastNComboBox between the weekday model (1-5) and the
    * calendar-day model (1-7).
    */
   private DefaultComboBoxModel lastNWeekdaysModel = new DefaultComboBoxModel(lastNWeekdaysList);
   private DefaultComboBoxModel lastNCalDaysModel = new DefaultComboBoxModel(new Integer[] { Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(4), Integer.valueOf(5), Integer.valueOf(6), Integer.valueOf(7) });

   /**
    * The item index equals the hour. getDailyTimespan and afterPanelBuilt use the selected index
    * directly as HOUR_OF_DAY.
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
    * The actions are created with the instance, before the toolbar buttons that use them are built
    * in afterPanelBuilt.
    */
   private CreateScheduleAction createScheduleAction = new CreateScheduleAction();
   private ZoomInAction zoomInAction = new ZoomInAction();
   private ZoomOutAction zoomOutAction = new ZoomOutAction();

   /**
    * A chart label that shows the reason the chart is unavailable. setChartEnabled reuses one
    * instance and removes it when the chart is enabled again.
    */
   private JCChartLabel disabledChartLabel = null;

   private EstablishBaselineDialog dialog = null;

   /**
    * endDate is set to now and startDate to 24 hours earlier. afterPanelBuilt later re-reads both
    * from the calendar widgets.
    */
   public EstablishBaselinePanelHandler()
   {
      endDate = new java.util.Date();
      startDate = new java.util.Date(endDate.getTime() - 86400000L); //24 hours previous
   }

   /**
    * The producer must be added before the panel is built, so the layout's "DateButton" nodes
    * become DateButton instances and the cast in afterPanelBuilt succeeds.
    */
   @Override
   public void beforePanelBuilt(CPanelDialog dialog)
   {
      super.beforePanelBuilt(dialog);
      //producer for the DateButton components of this panel
      dialog.add(new DateButtonProducer(), "DateButton");
   }

   /**
    * Finds the named components, sets their borders, models and defaults, builds the toolbar, and
    * registers listeners last.
    */
   @Override
   public void afterPanelBuilt()
   {
      Function function = unit.entry(entryOf.Public, "afterPanelBuilt()");

      super.afterPanelBuilt();

      // Each name must exist in the panel definition with the matching type, because the results
      // are cast and used without null checks.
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

      // The function table must exist before setFunctionPanelEnabled walks its cells.
      functionTable = new EstablishBaselineFunctionTable(this);
      JScrollPane functionScroll = new JScrollPane(functionTable);
      functionScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      functionScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      functionPanel.add(functionScroll);
      // Function rows stay disabled until a numeric attribute is selected (see selectAttribute).
      setFunctionPanelEnabled(false);

      startTimeCalendar = new JCCalendarPopupAdapter();
      startTimeCalendar.setValue(startDate);
      timespanStartTimePanel.add(startTimeCalendar);

      endTimeCalendar = new JCCalendarPopupAdapter();
      endTimeCalendar.setValue(endDate);
      timespanEndTimePanel.add(endTimeCalendar);

      // The field and the snapshot in deltaTimeStr start equal, so the "Last" tab reports no
      // change until the user edits it.
      lastTextField.setText(defaultDeltaTimeStr);
      lastTextField.setColumns(5);
      lastComboBox.setModel(new DefaultComboBoxModel(TimeSpanHelper.UNIT_LABELS));

      // The dates are read back from the calendars so the snapshot holds exactly the values the
      // popup adapters return. hasTimespanChanged later compares them with equals.
      startDate = startTimeCalendar.getValue();
      endDate = endTimeCalendar.getValue();

      // Calendar days is the default. The radio buttons, the N combo box and the day button stay
      // disabled until their check boxes are ticked in itemStateChanged.
      caldaysRadioButton.setSelected(true);
      weekdaysRadioButton.setEnabled(false);
      caldaysRadioButton.setEnabled(false);
      thisDayButton.setEnabled(false);
      lastNComboBox.setEnabled(false);
      updateLastNComboBoxModel();
      // Widens the combo box by four pixels beyond its preferred width.
      Dimension dim = lastNComboBox.getPreferredSize();
      dim.width = dim.width + 4;
      lastNComboBox.setPreferredSize(dim);
      
      Calendar calendar = Calendar.getInstance();
      calendar.add(Calendar.DAY_OF_YEAR, -1); //yesterday
      selectedDate = calendar.getTime();
      // Starts at yesterday, which is also the latest day the date chooser opened from this button
      // allows.
      thisDayButton.setDate(selectedDate);

      startTimeComboBox.setModel(startTimeModel);
      endTimeComboBox.setModel(endTimeModel);
      startTimeComboBox.setMaximumRowCount(12);
      endTimeComboBox.setMaximumRowCount(12);
      // The daily window starts at 00:00. Index 0 is the hour 00 in startTimeModel.
      startHour = 0;
      startTimeComboBox.setSelectedIndex(startHour);
      calendar.add(Calendar.HOUR_OF_DAY, 1); //move forward an hour
      int tmp = calendar.get(Calendar.HOUR_OF_DAY);  //end hour is the hour after the current one
      // The end hour is the hour after the current one on the shifted calendar. At 14:30, tmp is
      // 15 and 15:00 is selected. At 23:30 the hour wraps to 0, which fails the test, so index 23
      // is selected instead.
      endHour = ( ((tmp > 0) && (tmp < endTimeModel.getSize())) ? tmp : endTimeModel.getSize() - 1);
      endTimeComboBox.setSelectedIndex(endHour);

      Object obj = null;
      
      //Setup toolbar
      toolbar = new JToolBar();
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

      zoomInButton = new JToggleButton(zoomInAction);
      zoomInButton.setFocusable(false);
      zoomInButton.setToolTipText(bundle.getString("KFWc2400"));
      zoomInButton.setPreferredSize(dim_25x20);
      toolbar.add(zoomInButton);

      // Zoom-out stays disabled until zoomInPerformed reports a zoom.
      zoomOutAction.setEnabled(false);
      zoomOutButton = new JToggleButton(zoomOutAction);
      zoomOutButton.setFocusable(false);
      zoomOutButton.setToolTipText(bundle.getString("KFWc2401"));
      zoomOutButton.setPreferredSize(dim_25x20);
      toolbar.add(zoomOutButton);

      toolbar.addSeparator();
      
      // Schedule creation is disabled and the calendar button hidden until setData finds an
      // override editor as the source.
      createScheduleAction.setEnabled(false);
      calendarButton = new JToggleButton(createScheduleAction);
      calendarButton.setFocusable(false);
      calendarButton.setToolTipText(bundle.getString("KFWc2402"));
      calendarButton.setPreferredSize(dim_25x20);
      calendarButton.setVisible(false);
      toolbar.add(calendarButton);

      toolbar.setBorder(BorderFactory.createEmptyBorder(2,3,3,4));
      toolbarPanel.add(toolbar);
      
      //Listen for all component interaction
      registerComponentListeners();

      function.exit();
   }

   /**
     Set the data for this panel.
   
     @param o Object
   
    */
   public void setData(Object o) {

      // Loads the panel from a data pool. The order of the steps matters because each depends on
      // fields set by the one before.
      Function function = unit.entry(entryOf.Public, "setData(Object)");

      // Only a PBasedPanelDataPool is loaded. The setCurrentValuesFromInitial call at the end
      // still runs on whichever pool is held.
      if (o instanceof PBasedPanelDataPool) {

         dataPool = (PBasedPanelDataPool) o;

         super.setData(o);

         // setTarget fills source, target and the navigator model. setAttributes fills attributes
         // and both column lists. setModel needs target and numericColumns, and it sets
         // isHistorical, which the chart code below reads.
         setTarget();

         setAttributes();

         setModel();

         affinity = dataPool.getInitialValue("-1032");

         /**
           Schedules are supported when the source is the overrides editor
          */
         if (source instanceof ExpressionEditorDualTableAdapter)
         {
            // Override mode: the override editor's tables take the place of the attribute table,
            // and column indices become attribute positions.
            overrides = (ExpressionEditorDualTableAdapter) source;

            Component overrideComponent =
                  (Component) overrides.getLayoutComponent();

            /**
               Get the panel containing the override editor; it is used to re-add
               the override editor back to that panel on cleanup
             */
            overideEditor = overrideComponent.getParent() instanceof JComponent ? (JComponent) overrideComponent.getParent() : null;

            // A Swing component has only one parent, so this add removes the editor from where it
            // was.
            attributePanel.add(overrideComponent);

            attributePanel.setPreferredSize(new Dimension(100, 200));
            attributePanel.setMinimumSize(new Dimension(100,100));
            splitPane.setResizeWeight(0.75);

            // Only override mode can create schedules, so only here is the calendar button shown.
            createScheduleAction.setEnabled(true);
            calendarButton.setVisible(true);

            // Selection changes in the substitution table go to valueChanged, which tracks
            // selectedOverrideIndex and selectedAttributeIndex.
            if (overrides.getSubstitutionTable() != null &&
                overrides.getSubstitutionTable().getTableComponent() != null &&
                overrides.getSubstitutionTable().getTableComponent().getSelectionModel() != null)
               overrides.getSubstitutionTable().getTableComponent().getSelectionModel().addListSelectionListener(this);

            if (overrides.getConditionTable() != null &&
                overrides.getConditionTable().getTableComponent() != null)
            {
               if (overrides.getConditionTable().getTableComponent().getSelectionModel() != null)
                  overrides.getConditionTable().getTableComponent().getSelectionModel().addListSelectionListener(this);

               // Edits in the condition table reach tableChanged, which re-checks the key
               // conditions.
               if (overrides.getConditionTable().getTableComponent().getModel() != null)
                  overrides.getConditionTable().getTableComponent().getModel().addTableModelListener(this);
            }

            overrides.addCellEditorListener(this);
            overrides.addScheduleListener(this);
            overrides.addAttributeSelectionListener(this);
            
            if (attributePanel != null) {

   	           attributePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(),bundle.getString("KFWEXP0006"),TitledBorder.LEFT,TitledBorder.DEFAULT_POSITION,TableHelper.getStdFont(),EstablishBaselineHelper.DEFAULT_TITLE_COLOR));

   	        }
         }
         else
         {
            // Table mode: the handler builds its own attribute table and hands itself over as the
            // listener.
            attributeTable = new EstablishBaselineAttributeTable(this);

            JScrollPane scroller = new JScrollPane(attributeTable);
            scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

            attributePanel.add(scroller);

            splitPane.setResizeWeight(1.0f);

            if (numAttributes > 0) {
               // The key-condition column is shown only for historical data when at least one
               // attribute is atomizable.
               showKeyConditionColumn = (isHistorical) ?
                  EstablishBaselineHelper.hasAtomize(attributes) != null : false;

               attributeTable.createTableModel(attributes, source, showKeyConditionColumn);

               // Opens and closes each predicate editor so the table cells hold committed
               // predicates before anything reads them.
               validatePredicates();
            }
         }

         // Create the chart adapter only when there are attributes
         if (numAttributes > 0) {

            createChartAdapter();

            // With the chart enabled, the chart is filled from the model, then the markers and
            // ranges are built and the axes are styled.
            if (isChartEnabled) {
               if (model != null) {
                  updateChartFromModel();
               }
               createChartMarkers();
               createChartThresholds();
               updateChartStyle();
            }
            else {
               // When the chart is disabled but a key condition exists, the markers and ranges are
               // still built, so a later recalculate that enables the chart has them ready.
               if (isKeyConditionPresent) {
                  createChartMarkers();
                  createChartThresholds();
               }
            }
         }

         // Time spans, functions and the chart toolbar apply only to historical data, so those
         // panels are hidden otherwise.
         timespanPanel.setVisible(isHistorical);
         functionPanel.setVisible(isHistorical);
         toolbarPanel.setVisible(isHistorical);

         if (dialog != null && dialog.recalculateButton != null) {
            dialog.recalculateButton.setVisible(isHistorical);
         }

         // The time-column combo boxes are filled once, on the first load of a historical model.
         if (model != null && isHistorical &&
             timespanLastAttributeComboBox.getModel().getSize() == 0) {

            // On an empty combo box, addItem selects the first item and fires an action event. The
            // listeners are removed so that this fill does not run the recalculate check.
            timespanLastAttributeComboBox.removeActionListener(this);
            timespanCustomAttributeComboBox.removeActionListener(this);

            Sequence timeColumns = ChartUtility.getTimeSpanTimeColumns(model);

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

      // Copies the pool's initial values into its current values.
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

      // Listeners are removed first, while the fields that name the widgets are still set.
      deregisterComponentListeners();

      if (overrides != null)
      {
         // Removes the highlight before the override editor goes back to its original panel.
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

      // attributes is the handler's own Vector built in setAttributes, so clearing it does not
      // touch the data pool's vector.
      if (attributes != null) {
         attributes.clear();
         attributes = null;
      }

      if (chartThresholds != null) {
         chartThresholds.clear();
         chartThresholds = null;
      }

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

      // Drops every widget and data reference. The handler cannot be reused after this.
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

      // Any item change clears the status line before it is routed.
      if (dialog != null)
         dialog.setStatus(" ");

      Object source = (e != null) ? e.getSource() : null;

      // The this-day and last-N check boxes and the daily hour combo boxes all change the daily
      // time span.
      if (source == thisDayCheckbox || source == lastNCheckbox ||
          source == startTimeComboBox || source == endTimeComboBox) {
         if (source == thisDayCheckbox) {
            thisDayButton.setEnabled(thisDayCheckbox.isSelected());
         }
         else if (source == lastNCheckbox) {
            // The last-N combo box and the two radio buttons follow the check box. The tooltip
            // falls back to the plain text when the box is unticked.
            lastNComboBox.setEnabled(lastNCheckbox.isSelected());
            weekdaysRadioButton.setEnabled(lastNCheckbox.isSelected());
            caldaysRadioButton.setEnabled(lastNCheckbox.isSelected());
            if (!lastNCheckbox.isSelected())
               lastNCheckbox.setToolTipText(bundle.getString("KFWc2238"));
         }
         setRecalculateButtonEnabled(hasTimespanChanged());
      }
      else if (source == weekdaysRadioButton || source == caldaysRadioButton) {
         // Switching between weekdays and calendar days swaps the N choices between 1-5 and 1-7
         // and updates the tooltip.
         updateLastNComboBoxModel();
         setRecalculateButtonEnabled(hasTimespanChanged());
      }
      else if (source instanceof JComboBox) {
         if (attributeTable != null) {
            JComboBox o = (JComboBox) source;

            // Acts only when an item other than the first is selected. The first item serves as
            // the resting label.
            if (e.getStateChange() == ItemEvent.SELECTED &&
                o.getSelectedIndex() != 0) {

               String actionCommand = (String) ((JComboBox) source).getSelectedItem();

               // The combo box is reset to item 0 with this listener detached, so the reset does
               // not re-enter this handler.
               o.removeItemListener(this);
               o.setSelectedIndex(0);
               o.addItemListener(this);

               Point point = null;
               // getLocationOnScreen throws when the table is not showing. The point then stays
               // null and the dialog is placed without an anchor.
               try {
                  point = attributeTable.getLocationOnScreen();
               }
               catch (Exception exc) {
               }

               if(point != null)
               {
                  // Moves the anchor to the value-modifier cell of the selected row, so the
                  // percent dialog opens at that cell.
                  Rectangle cellRect = attributeTable.getCellRect(attributeTable.getSelectedRow(),getValueModifierIndex(),true);
                  point.x += cellRect.x;
                  point.y += cellRect.y;
               }

               // The chosen item text becomes the chart key, and the combo box's action command
               // becomes the limit.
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

      // Switching timespan tabs is itself a change, because hasTimespanChanged compares the tab
      // index first.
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
      // Called when a predicate cell changes. It moves the chart threshold, the matching marker
      // and the range to the new value, then re-checks the key condition for the selected row.
      ExpressionPredicate predicate = predicateComponent.getExpressionPredicate();
      Attribute attribute = predicateComponent.getAttribute();

     // Only numeric attributes have markers and ranges, so other attributes skip straight to the
     // key-condition check.
     if (attribute != null) {
         if (attribute.isSupportedType(EstablishBaselineHelper.NUMERIC_TYPES)) {
           String visualOperator = predicate.visualOperator();

           Integer valueInt = null;
           try {
              // Only whole numbers move the chart. A value such as 12.5 or a quoted string leaves
              // it unchanged.
              valueInt = Integer.valueOf(predicate.value());
           }
           catch (Exception ex) {
           }

           if (valueInt != null) {
                 // Update the chart threshold
                 setChartThresholdValue(valueInt.intValue(), predicate.visualOperator());

                 // Update the marker for this attribute if one is present
              String attrName  = getAttributeName(selectedAttributeIndex);

              // The marker is found by the attribute's display name, which createChartMarkers
              // stored in -1020.
              int markIndex = EstablishBaselineHelper.find(attrName, chartMarkers);
              if (markIndex >= 0) {
                 MutablePBased mb = (MutablePBased) chartMarkers.at(markIndex);

                 // This handler listens to the marker, and propertyChanged writes -4651 changes
                 // back into the table. Detaching it first stops this update from echoing into the
                 // predicate that caused it.
                 if (mb instanceof PBasedModel) {
                    ((PBasedModel) mb).removePBasedListener(this);
                 }

                 mb.putProperty("-4651", Integer.toString(valueInt.intValue()));

                 // The line pattern follows the operator through
                 // ChartUtility.operatorLinePatterns. An operator not in that map leaves the old
                 // pattern.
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
                 // Examples: GT 80 gives 80 to Integer.MAX_VALUE, stored as "80" and "MAX". LE 80
                 // gives the -2147483647 sentinel to 80, stored as "-MAX" and "80". EQ or NE 80
                 // gives 80 to 80.
                 int lowerValue = ("LE".equals(visualOperator) ||
                                   "LT".equals(visualOperator)) ?
                    -2147483647 : valueInt.intValue();
                 int upperValue = ("LE".equals(visualOperator) ||
                                   "LT".equals(visualOperator) ||
                                   "EQ".equals(visualOperator) ||
                                   "NE".equals(visualOperator)) ?
                    valueInt.intValue() : Integer.MAX_VALUE;

                 MutablePBased mb = (MutablePBased) chartThresholds.at(markIndex);

                 if (mb instanceof PBasedModel) {
                    ((PBasedModel) mb).removePBasedListener(this);
                 }

                 // The sentinel values are written as the strings "-MAX" and "MAX" instead of as
                 // numbers.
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

     // When the edited row's key-condition box is ticked, the new predicate may differ from the
     // saved key condition, so Recalculate is re-evaluated.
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

      // Reacts only when the changed property, named in the event's -15030 element, is -4651. It
      // then writes the new value into the selected predicate cell through setThresholdValue.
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

      // Events are told apart by the model that sent them: the attribute table, the function table
      // or the override condition table.
      if (attributeTable != null && attributeTable.getModel() == e.getSource()) {
         int column = e.getColumn();

         // Ticking or unticking a key condition may change what a recalculation would request.
         if (column == getKeyConditionIndex()) {
            setRecalculateButtonEnabled(hasKeyConditionChanged());
         }
         else if(column == getPredicateIndex()) {
            // Both situation buttons are usable only while no predicate cell is in error.
            dialog.createSituationButton.setEnabled(!areCellsInError());
            dialog.editSituationButton.setEnabled(!areCellsInError());
         }
      }
      else if (functionTable.getModel() == e.getSource()) {
         // Column 2 of the function table holds the argument, so only argument edits re-check the
         // functions.
         if (e.getColumn() == 2) {
            setRecalculateButtonEnabled(hasFunctionChanged());
         }
      }
      else if(overrides != null &&
            overrides.getConditionTable().getTableComponent().getModel() == e.getSource())
      {
         // Edits in the override condition table change the key conditions of the selected
         // override row.
         setRecalculateButtonEnabled(hasKeyConditionChanged());
      }

   }

  //==== OPERATIONS ====//


  public void popupMenuCanceled( PopupMenuEvent event )
  {
  }
  
  
  public void popupMenuWillBecomeVisible( PopupMenuEvent event )
  {
  }
  
  
  /**
   * Closing a start or end calendar popup may have changed the custom dates.
   */
  public void popupMenuWillBecomeInvisible( PopupMenuEvent event )
  {
    setRecalculateButtonEnabled( hasTimespanChanged() );
  }


  /**
   * Called by the chart after a zoom-in, which makes zoom-out meaningful.
   */
  public void zoomInPerformed()
  {
    zoomOutAction.setEnabled( true );
  }


  /**
   * Resets the toolbar and chart modes after a zoom-out, whether it came from the button or from
   * resetDialog.
   */
  public void zoomOutPerformed()
  {
    JCChartAdapter.JCChartWrapper wrapper = ( chartAdapter != null ) ? chartAdapter.getChart() : null;

    if ( wrapper != null )
    {
      if ( zoomOutButton != null )
        zoomOutButton.setSelected( false );

      // The number of zoom levels still in effect. Zero means the chart is fully zoomed out.
      int axisZoomCount = wrapper.getZoomCount();

      if ( zoomOutAction != null )
        zoomOutAction.setEnabled( axisZoomCount > 0 );

      if ( zoomInButton != null )
        zoomInButton.setSelected( axisZoomCount != 0 );

      // When fully zoomed out, zoom mode ends. Scrolling (interaction 2) is allowed again only for
      // a numeric selected attribute, and schedule creation is re-enabled.
      if ( axisZoomCount == 0 )
      {
        // disable zooming, scrolling only for numeric attributes
        wrapper.enableInteraction( 1, false );

        if ( selectedAttributeIndex >= 0 )
          wrapper.enableInteraction( 2,
            getAttribute( selectedAttributeIndex ).isSupportedType( EstablishBaselineHelper.NUMERIC_TYPES ) );

        if ( calendarButton != null )
        {
          createScheduleAction.setEnabled( true );
          calendarButton.setSelected( false );
        }
      }

      // The cached schedules are dropped, and showChartThreshold rebuilds the marker and range
      // state for the current attribute.
      chartAdapter.clearScheduleCache();
      showChartThreshold();
    }
  }


  /**
   * Called when the selected schedule changes. The threshold state is rebuilt so the new calendar
   * is applied.
   */
  public void scheduleSelectionChanged()
  {
    if ( chartAdapter != null )
    {
      chartAdapter.clearScheduleCache();
      showChartThreshold();
    }
  }


  public void scheduleCreated( Calendar scheduleStartTime, Calendar scheduleEndTime )
  {
    // Acts only when both times exist and the condition table uses the editor's own model, which
    // supports addGroup.
    if ( scheduleStartTime != null && scheduleEndTime != null &&
         overrides != null &&
         overrides.getConditionTable() != null &&
         overrides.getConditionTable().getTableComponent() != null &&
         overrides.getConditionTable().getTableComponent().getModel()
           instanceof ExpressionEditorDualTableAdapter.ExpressionEditorTableModel )
    {
      int startHour = scheduleStartTime.get( Calendar.HOUR_OF_DAY );
      int startMinute = scheduleStartTime.get( Calendar.MINUTE );
      int endHour = scheduleEndTime.get( Calendar.HOUR_OF_DAY );
      int endMinute = scheduleEndTime.get( Calendar.MINUTE );

      // A schedule whose start equals its end adds a group without times, and a plain override
      // message is shown.
      if ( startHour == endHour && startMinute == endMinute )
      {
        ( (ExpressionEditorDualTableAdapter.ExpressionEditorTableModel)
          overrides.getConditionTable().getTableComponent().getModel() ).addGroup();

        dialog.setStatusFromMsgID( "MANAGED_SYSTEM_OVERRIDE_CREATED_MSG"  );
      }
      else
      {
        // Hours are padded to two digits for the stored group. For example, 9:05 becomes "09:05"
        // and 14:30 stays "14:30".
        StringBuffer startTime = (
          ( startHour < 10 ) ? new StringBuffer( "0" ) : new StringBuffer() ).append( startHour ).append(
          ( startMinute < 10 ) ? ":0" : ":" ).append( startMinute );
        StringBuffer endTime = (
          ( endHour < 10 ) ? new StringBuffer( "0" ) : new StringBuffer() ).append( endHour ).append(
          ( endMinute < 10 ) ? ":0" : ":" ).append( endMinute );

        ( (ExpressionEditorDualTableAdapter.ExpressionEditorTableModel)
          overrides.getConditionTable().getTableComponent().getModel() ).addGroup(
            new Pair( startTime.toString(), endTime.toString() ) );

        // The definition built from the padded times decides whether the span is overnight.
        InlineCalendarDefinition scheduleDefinition = new InlineCalendarDefinition(
          startTime.toString(), endTime.toString() );

        // status message shows the times without leading zero on the hour
        startTime.delete( 0, startTime.length() );
        endTime.delete( 0, endTime.length() );

        startTime.append( startHour ).append( ( startMinute < 10 ) ? ":0" : ":" ).append( startMinute );
        endTime.append( endHour ).append( ( endMinute < 10 ) ? ":0" : ":" ).append( endMinute );

        // For an overnight schedule the message receives the end time first and the start time
        // second. A daily schedule passes start then end.
        dialog.setStatusFromMsgID( scheduleDefinition.isOvernight() ?
          "OVERNIGHT_OVERRIDE_CREATED_MSG" : "DAILY_OVERRIDE_CREATED_MSG",
          scheduleDefinition.isOvernight() ?
            new String[] { endTime.toString(), startTime.toString() } :
            new String[] { startTime.toString(), endTime.toString() } );

        endTime = startTime = null;
      }
    }
  }


  public void keyPressed( KeyEvent event )
  {
    JCChartAdapter.JCChartWrapper wrapper = ( chartAdapter != null ) ? chartAdapter.getChart() : null;

    if ( event != null && wrapper != null )
    {
      // Holding Ctrl switches the chart into zoom mode (interaction 1) and selects the zoom button
      // to match.
      if ( event.getKeyCode() == KeyEvent.VK_CONTROL )
      {
        wrapper.enableInteraction( 2, false );
        wrapper.enableInteraction( 5, false );
        wrapper.enableInteraction( 1, true );

        if ( zoomInButton != null )
          zoomInButton.setSelected( true );
      }
      else if ( event.getKeyCode() == KeyEvent.VK_SHIFT )
      {
        wrapper.enableInteraction( 2, false );
        wrapper.enableInteraction( 5, true );
        wrapper.enableInteraction( 1, false );
  
        if ( calendarButton != null )
          calendarButton.setSelected( true );
      }
    }
  }


  public void keyReleased( KeyEvent event )
  {
    JCChartAdapter.JCChartWrapper wrapper = ( chartAdapter != null ) ? chartAdapter.getChart() : null;

    if ( event != null && wrapper != null )
    {
      // Releasing Ctrl ends zoom mode and re-allows scrolling only for a numeric selected
      // attribute.
      if ( event.getKeyCode() == KeyEvent.VK_CONTROL )
      {
        if ( zoomInButton != null )
          zoomInButton.setSelected( false );

        wrapper.enableInteraction( 1, false );

        if ( selectedAttributeIndex >= 0 )
          wrapper.enableInteraction( 2,
            getAttribute( selectedAttributeIndex ).isSupportedType( EstablishBaselineHelper.NUMERIC_TYPES ) );
      }
      else if ( event.getKeyCode() == KeyEvent.VK_SHIFT )
      {
        if ( calendarButton != null )
          calendarButton.setSelected( false );

        wrapper.enableInteraction( 5, false );

        if ( selectedAttributeIndex >= 0 )
          wrapper.enableInteraction( 2,
            getAttribute( selectedAttributeIndex ).isSupportedType( EstablishBaselineHelper.NUMERIC_TYPES ) );
      }
    }
  }


  public void keyTyped( KeyEvent event )
  {
  }


  /**
   * Routes every action event by its source, and for generic buttons and check boxes by the suffix
   * of the action command.
   */
  public void actionPerformed( ActionEvent event )
  {
    String actionCommand = null;

    if ( dialog != null )
      dialog.setStatus( " " );

    // The event is assumed to be non-null here.
    Object source = event.getSource();

    // With no dialog these locals are null, so none of the button comparisons match.
    JButton createSituation = ( dialog != null ) ? dialog.createSituationButton : null;
    JButton editSituation = ( dialog != null ) ? dialog.editSituationButton : null;
    JButton recalculate = ( dialog != null ) ? dialog.recalculateButton : null;
    JButton drawChart = ( dialog != null ) ? dialog.drawButton : null;
    
    if ( source == createSituation )
    {
      createSituation();
    }
    else if ( source == editSituation )
    {
      editSituation();
    }
    else if ( source == recalculate )
    {
      recalculate();
    }
    else if ( dialog != null && source == dialog.resetButton )
    {
      resetDialog();
    }
    // draw button
    else if ( source == drawChart )
    {
      actionCommand = event.getActionCommand();
      
      if ( actionCommand != null )
      {
        // The percent dialog reports its result as "<number>.VALUE_PERCENT_CHANGE". For example,
        // "25.VALUE_PERCENT_CHANGE" yields "25", which is written into the predicate and the chart
        // threshold.
        if ( actionCommand.endsWith( ".VALUE_PERCENT_CHANGE" ) )
        {
          // lastIndexOf keeps any earlier dots, so "12.5.VALUE_PERCENT_CHANGE" yields "12.5".
          String percentString = actionCommand.substring( 0, actionCommand.lastIndexOf( '.' ) );
          Number percentValue = EstablishBaselineHelper.valueOf( percentString );

          if ( percentValue != null )
          {
            setThresholdValue( percentString );
            setChartThresholdValue( percentValue, null );
            updateChartStyle();
          }
        }
      }
    }
    else if ( source == lastComboBox ||
              source == lastNComboBox ||
              source == timespanLastAttributeComboBox ||
              source == timespanCustomAttributeComboBox )
    {
      setRecalculateButtonEnabled( hasTimespanChanged() );
    }
    else if ( source == barchartButton ||
              source == plotchartButton ||
              source == areachartButton )
    {
      // Each chart-type button maps to a chart type in setChartType.
      setChartType( (JToggleButton) source );
    } // options button action
    else if ( source instanceof EstablishBaselineTable.ChartOptionsButtonEditorRenderer )
    {
      Point location = null;
      
      if ( EstablishBaselineFunctionTable.isFunctionName( event.getActionCommand() ) )
      {
        try
        {
          location = functionTable.getLocationOnScreen();
        }
        catch ( Exception e )
        {
          location = null;
        }
        
        // map location to the options cell
        if ( location != null )
        {
          // Column 4 of the function table is the options column. The dialog opens over the cell
          // of the named function.
          Rectangle cellRect = functionTable.getCellRect(
            EstablishBaselineFunctionTable.indexOf( event.getActionCommand() ),
            4,
            true );
          
          location.x += cellRect.x;
          location.y += cellRect.y;
        }
        
        showFunctionOptionsDialog( event.getActionCommand(), location );
      }
      else if ( attributeTable != null )
      {
        try
        {
          location = attributeTable.getLocationOnScreen();
        }
        catch ( Exception e )
        {
          location = null;
        }
  
        // map location to the options cell
        if ( location != null )
        {
          // In the attribute table the options column depends on whether the key-condition column
          // is shown.
          Rectangle cellRect = attributeTable.getCellRect(
            attributeTable.getSelectedRow(),
            getOptionsButtonIndex(),
            true );
  
          location.x += cellRect.x;
          location.y += cellRect.y;
        }
  
        showAttributeOptionsDialog( event.getActionCommand(), location );
      }
    }
    // choose the day, at most yesterday
    else if ( source == thisDayButton )
    {
      // The chooser caps the date at yesterday and starts at the day already on the button.
      JCDateChooser datePicker = new JCDateChooser();

      Calendar calendar = Calendar.getInstance();
      calendar.add( Calendar.DAY_OF_YEAR, -1 );
      datePicker.setMaximumDate( calendar );
  
      calendar = Calendar.getInstance();
      calendar.setTime( thisDayButton.getDate() );
      datePicker.setValue( calendar );

      Point location = null;
      
      try
      {
        location = thisDayButton.getLocationOnScreen();
      }
      catch ( Exception e )
      {
        location = null;
      }

      // Places the picker just below the button.
      if ( location != null )
        location.y += thisDayButton.getSize().height;

      // This local dialog hides the field of the same name, so the outer dialog is reached through
      // this.dialog below.
      DateChooserDialog dialog = new DateChooserDialog( datePicker, location );

      dialog.setSuitableLocation( location, null );
      dialog.run();
      
      // The button label may change width with the new date, so the outer window is packed again.
      if ( this.dialog != null )
      {
        Window window = this.dialog.getWindow();
        
        if ( window != null )
          window.pack();
      }
    }
    // a button or a checkbox
    else if ( ( actionCommand = event.getActionCommand() ) != null )
    {
      // Function rows send their function name as the action command. A check box toggles the row,
      // and a text field commits its argument into column 2.
      if ( EstablishBaselineFunctionTable.isFunctionName( actionCommand ) )
      {
        if ( source instanceof JCheckBox )
        {
          boolean isEnabled = ( (JCheckBox) source ).isSelected();
  
          setFunctionEnabled( actionCommand, isEnabled );
          setRecalculateButtonEnabled( hasFunctionChanged() );
        }
        else if ( source instanceof JTextField )
        {
          int row = EstablishBaselineFunctionTable.indexOf( actionCommand );

          functionTable.setValueAt(
            ( (JTextField) source ).getText(),
            row,
            2 );
        }
      } // chart options
      else if ( actionCommand.endsWith( ".VISIBLE_IN_LEGEND_ACTION" ) )
      {
        // The options dialogs send "<label>.<ACTION>". The label before the last dot names the
        // marker or range to change.
        actionCommand = actionCommand.substring(
          0, actionCommand.lastIndexOf( '.' ) );

        boolean isVisible = ( (JCheckBox) source ).isSelected();

        setVisibleInLegend( actionCommand, isVisible );
      }
      else if ( actionCommand.endsWith( ".SHOW_LABEL_ACTION" ) )
      {
        actionCommand = actionCommand.substring(
          0, actionCommand.lastIndexOf( '.' ) );

        boolean showLabel = ( (JCheckBox) source ).isSelected();

        setShowLabel( actionCommand, showLabel );
      }
      else if ( actionCommand.endsWith( ".FILL_PATTERN_ACTION" ) )
      {
        actionCommand = actionCommand.substring(
          0, actionCommand.lastIndexOf( '.' ) );

        // The selected index of the combo box is the pattern number.
        int pattern = ( (JComboBox) source ).getSelectedIndex();

        setFillPattern( actionCommand, pattern );
      }
      else if ( actionCommand.endsWith( ".FILL_COLOR_ACTION" ) )
      {
        actionCommand = actionCommand.substring(
          0, actionCommand.lastIndexOf( '.' ) );

        setFillColor(
          actionCommand,
          (String) ( (JComboBox) source ).getSelectedItem() );
      }
      else if ( actionCommand.endsWith( ".LINE_PATTERN_ACTION" ) )
      {
        actionCommand = actionCommand.substring(
          0, actionCommand.lastIndexOf( '.' ) );

        int pattern = ( (JComboBox) source ).getSelectedIndex();

        setLinePattern( actionCommand, pattern );
      }
      else if ( actionCommand.endsWith( ".LINE_WIDTH_ACTION" ) )
      {
        actionCommand = actionCommand.substring(
          0, actionCommand.lastIndexOf( '.' ) );

        int width = ( (JComboBox) source ).getSelectedIndex();

        setLineWidth( actionCommand, width );
      }
      else if ( actionCommand.endsWith( ".LINE_COLOR_ACTION" ) )
      {
        actionCommand = actionCommand.substring(
          0, actionCommand.lastIndexOf( '.' ) );

        setLineColor(
          actionCommand,
          (String) ( (JComboBox) source ).getSelectedItem() );
      }
      else if ( actionCommand.endsWith( ".COPY_FUNCTION_RESULT_ACTION" ) )
      {
        // Copies a function result into the threshold. Only whole numbers are accepted, so "12.5"
        // is ignored here.
        String percentString = actionCommand.substring( 0, actionCommand.lastIndexOf( '.' ) );
        Integer percentValue = null;
        
        try
        {
          percentValue = Integer.valueOf( percentString );
        }
        catch ( Exception e )
        {
          percentValue = null;
        }
        
        if ( percentValue != null )
        {
          setThresholdValue( percentString );
          setChartThresholdValue( percentValue.intValue(), null );
        }
      }
    }
  }


  public void changedUpdate( DocumentEvent event ){}


  public void focusGained( java.awt.event.FocusEvent event ){}


  // leaving the "Last" field checks the span again, after removals too
  public void focusLost( java.awt.event.FocusEvent event )
  {
    // Leaving the field re-checks the time span, the functions and the key conditions together.
    setRecalculateButtonEnabled();
  }


  public void removeUpdate( DocumentEvent event )
  {
  }


  public void insertUpdate( DocumentEvent event )
  {
    // Each inserted character re-checks the time span, the functions and the key conditions.
    setRecalculateButtonEnabled();
  }


  public void valueChanged( ListSelectionEvent event )
  {
    // Intermediate events from a selection drag are ignored.
    if ( event != null && !event.getValueIsAdjusting() )
    {
      if ( attributeTable != null &&
           event.getSource() == attributeTable.getSelectionModel() )
      {
        if ( dialog != null )
          dialog.setStatus( " " );

        int[] selectedRows = attributeTable.getSelectedRows();

        // Only the first selected row counts. An empty selection passes -1, which resets the
        // dialog.
        selectAttribute( selectedRows.length > 0 ? selectedRows[0] : -1 );
      }
      else if ( overrides != null )
      {
          // Works out whether the event came from the substitution table or from the condition
          // table.
          boolean isSubstitutionTable =
            overrides.getSubstitutionTable() != null &&
            overrides.getSubstitutionTable().getTableComponent() != null &&
            overrides.getSubstitutionTable().getTableComponent().getSelectionModel() ==
              event.getSource();

          boolean isConditionTable =
            overrides.getConditionTable() != null &&
            overrides.getConditionTable().getTableComponent() != null &&
            overrides.getConditionTable().getTableComponent().getSelectionModel() ==
              event.getSource();
          
          JTable table = ( isSubstitutionTable ?
            overrides.getSubstitutionTable().getTableComponent() :
              ( isConditionTable ?
                overrides.getConditionTable().getTableComponent() : null ) );

          int selectedRow = ( table != null ) ?
            table.getSelectedRow() : -1;
          
          int selectedColumn = ( table != null ) ?
            table.getSelectedColumn() : -1;
          
          // In the substitution table, a new column means a different attribute.
          boolean isScheduleChanged = isSubstitutionTable &&
            selectedColumn != selectedAttributeIndex;
          
          ExpressionEditorDualTableAdapter.ExpressionEditorTableModel
            tableModel = ( table != null ) ?
              ( (ExpressionEditorDualTableAdapter.ExpressionEditorTableModel)
                table.getModel() ) : null;
          
          // Moving between rows counts as a change only when their group ids differ. Rows in the
          // same group share one override.
          boolean isSubstitutionCriteriaChanged = tableModel != null &&
            selectedRow >= 0 &&
            selectedOverrideIndex >= 0 &&
            !tableModel.getGroupID( selectedRow ).equals(
              tableModel.getGroupID( selectedOverrideIndex ) );
          
          if ( isSubstitutionCriteriaChanged )
          {
            if ( selectedRow != -1 && selectedRow != selectedOverrideIndex )
              selectedOverrideIndex = selectedRow;

            setRecalculateButtonEnabled( hasKeyConditionChanged() );
          }
          
          if ( isScheduleChanged )
            selectedAttributeIndex = selectedColumn;

          if ( isSubstitutionTable )
          {
            // The predicate in the selected override row and the attribute column drives the
            // marker, the range and the chart threshold.
            Object valueAt = ( ( selectedOverrideIndex >= 0 &&
              selectedAttributeIndex >= 0 ) ? table.getValueAt(
                selectedOverrideIndex, selectedAttributeIndex ) : null );

            if ( valueAt instanceof ExpressionPredicate )
            {
              ExpressionPredicate predicate = (ExpressionPredicate) valueAt;

              updateThreshold( predicate );
              
              // Re-selecting the attribute refreshes the function panel, the visible series and
              // the threshold state.
              if ( selectedAttribute != null && selectedAttributeIndex >= 0 )
                selectAttribute( selectedAttribute );
              
              Integer percentValue = null;
              
              try
              {
                percentValue = Integer.valueOf( predicate.value() );
              }
              catch ( Exception e )
              {
                percentValue = null;
              }
              
              if ( percentValue != null )
                setChartThresholdValue( percentValue.intValue(), predicate.visualOperator() );
            }
          }
      }
    }
  }


  /**
   * Called when the override editor selects an attribute. It syncs the override row, the attribute
   * column and the chart to that attribute.
   */
  public void attributeSelected( AttributeSelectionEvent event )
  {
    Function function = unit.entry( entryOf.Public,
      "attributeSelected( AttributeSelectionEvent )" );

    if ( dialog != null )
      dialog.setStatus( " " );

    if ( event != null && overrides != null && event.getAttribute() != null )
    {
      JTable substitutionTable = overrides.getSubstitutionTable() != null ?
          overrides.getSubstitutionTable().getTableComponent() : null;
      
      // When no substitution row is selected, row 0 is used.
      int selectedRow = ( substitutionTable != null &&
        substitutionTable.getSelectedRow() >= 0 ) ?
          substitutionTable.getSelectedRow() : 0;
      
      if ( selectedRow != selectedOverrideIndex )
      {
        selectedOverrideIndex = selectedRow;

        setRecalculateButtonEnabled( hasKeyConditionChanged() );
      }

      // The attribute's column in the substitution table, or -1 when it has no column there.
      int selected = findSubstitutionAttribute( event.getAttribute() );
      
      if ( selected >= 0 )
      {
        boolean isSelected = event.getAttribute().isSupportedType(
          EstablishBaselineHelper.NUMERIC_TYPES );

        // Only numeric attributes stay selected and highlighted. Any other attribute resets the
        // dialog.
        selectedAttribute = ( isSelected ? event.getAttribute() : null );
        
        overrides.setHighlightSubstitutionTable( isSelected );
        
        if ( isSelected )
        {
          selectedAttributeIndex = selected;

          if ( substitutionTable != null &&
               selectedRow >= 0 && selectedAttributeIndex >= 0 )
          {
            Object valueAt = substitutionTable.getValueAt(
              selectedRow, selectedAttributeIndex );

            if ( valueAt instanceof ExpressionPredicate )
            {
              ExpressionPredicate predicate = (ExpressionPredicate) valueAt;

              updateThreshold( predicate );
              
              if ( selectedAttribute != null && selectedAttributeIndex >= 0 )
                selectAttribute( selectedAttribute );

              Integer percentValue = null;
              
              try
              {
                percentValue = Integer.valueOf( predicate.value() );
              }
              catch ( Exception e )
              {
                percentValue = null;
              }
              
              if ( percentValue != null )
                setChartThresholdValue( percentValue.intValue(), predicate.visualOperator() );
            }
          }
        }
        else
        {
          resetDialog();
        }
      }
      else
      {
        resetDialog();
      }
    }

    function.exit();
  }
  
  
  public String getAttributeName( int attributeIndex )
  {
    Function function = unit.entry( entryOf.Public, "getAttributeName( int )" );

    String name = null;

    // In override mode the selected attribute wins and the index is ignored.
    Attribute attribute = ( overrides != null && selectedAttribute != null ) ?
      selectedAttribute : getAttribute( attributeIndex );

    if ( attribute != null )
      name = EstablishBaselineHelper.getDisplayName( attribute );
    
    return (String) function.exitFunction( name );
  }


  public Attribute getAttribute( int attributeIndex )
  {
    Function function = unit.entry( entryOf.Public, "getAttribute( int )" );

    Attribute attribute = null;

    // The same rule as getAttributeName. An index out of range returns null.
    if ( overrides != null && selectedAttribute != null )
    {
      attribute = selectedAttribute;
    }
    else if ( attributes != null &&
              0 <= attributeIndex && attributeIndex < attributes.size() )
    {
      attribute = attributes.elementAt( attributeIndex );
    }

    return (Attribute) function.exitFunction( attribute );
  }

	/////////////////////////////////////////////////////////////////////////////
	//column indices shift by one when the key condition column is shown
	public int getKeyConditionIndex() {
		// Column layout with the key-condition column: 0 key, 1 name, 2 predicate, 3 value
		// modifier, 4 options. Without it, the key index is -1 and the rest shift left by one.
		return showKeyConditionColumn ? 0 : -1;
	}//end getKeyConditionIndex

	/////////////////////////////////////////////////////////////////////////////
	public int getAttributeNameIndex() {
		return showKeyConditionColumn ? 1 : 0;
	}//end getAttributeNameIndex

	/////////////////////////////////////////////////////////////////////////////
	public int getPredicateIndex() {
		return showKeyConditionColumn ? 2 : 1;
	}//end getPredicateIndex

	/////////////////////////////////////////////////////////////////////////////
	public int getValueModifierIndex() {
		return showKeyConditionColumn ? 3 : 2;
	}//end getValueModifierIndex

	/////////////////////////////////////////////////////////////////////////////
	public int getOptionsButtonIndex() {
		return showKeyConditionColumn ? 4 : 3;
	}//end getOptionsButtonIndex

	/////////////////////////////////////////////////////////////////////////////
	/**
	 * find the attribute in the table. -1 is returned if attrib is not present
	 *
	 */
	private int findSubstitutionAttribute(Attribute attrib) {
		String mthdName = "findSubstitutionAttribute(Attribute)";
		candle.kjr.trace.Function funcnT = unit.entry(candle.kjr.trace.entryOf.Private,
							      mthdName);
		int attribIndx = -1;
		if(attrib != null &&
           overrides != null &&
           overrides.getSubstitutionTable() != null &&
           overrides.getSubstitutionTable().getTableComponent() != null &&
           overrides.getSubstitutionTable().getTableComponent().getColumnModel() != null) {
			javax.swing.table.TableColumnModel hdrModel =
				overrides.getSubstitutionTable().getTableComponent().getColumnModel();
			int colCount = (hdrModel != null) ? hdrModel.getColumnCount() : 0;
		    // Returns the first column whose identifier equals the attribute's -1020 value. The
		    // loop stops at the first match.
		    for (int ii = 0; (ii < colCount) && (attribIndx < 0); ii++) {
				if(((String)attrib.getProperty("-1020")).equals(hdrModel.getColumn(ii).getIdentifier())) {
					attribIndx = ii;
				}//end if
			}//end loop for the column count
		}//end if for any null
		return (int)funcnT.exitFunction(attribIndx);
	}//end findSubstitutionAttribute

	/////////////////////////////////////////////////////////////////////////////
	private void createChartAdapter() {
		String mthdName = "createChartAdapter()";
		candle.kjr.trace.Function funcnT =
			unit.entry(candle.kjr.trace.entryOf.Private, mthdName);

		try {
			// Historical data gets a line chart, and other data gets a bar chart.
			if(isHistorical) {
				chartAdapter = new JCLineChartAdapter();
			} else {
				chartAdapter = new JCBarChartAdapter();
			}
		} catch(Exception exp) {
			// If construction fails, the adapter stays null and the chart setup below is skipped.
			chartAdapter = null;
			if(funcnT.isTracing(candle.kjr.trace.classOf.Error)) {
				funcnT.print("Error creating Establish baseline chart:"+exp);
			}//end if
			if(funcnT.isTracing(candle.kjr.trace.classOf.Detail)) {
				funcnT.print(exp, true);
			}//end if
		}//end catch

		if(chartAdapter != null && chartAdapter.getChart() != null) {
			JCChartAdapter.JCChartWrapper chrt = chartAdapter.getChart();
			int chDataSize = chrt.getNumData();
			ChartDataView chrtDView = (chDataSize > 0) ? chrt.getDataView(0) : null;
			JCAxis xAxis = (chrtDView != null) ? chrtDView.getXAxis() : null;
			JCAxis yAxis = (chrtDView != null) ? chrtDView.getYAxis() : null;
			// The chart is placed in the panel and starts sending zoom, schedule and key events
			// here. Zoom mode starts off, matching the unselected zoom button.
			Context ctx = new Context();//default context
			chartAdapter.setContext(ctx);
			chartPanel.add(chrt);
			chrt.addZoomListener(this);
			chrt.addScheduleListener(this);
			chrt.addKeyListener(this);
			chrt.enableInteraction(1, false);

			if(xAxis != null) {
				xAxis.setGridVisible(true);

				// Historical x values are time-based at one-minute steps, with the long date
				// format and rotated labels.
				if(isHistorical) {
					xAxis.setTimeUnit(60000L);//one minute
					xAxis.setTimeFormat(chartXAxisLongFormatStr);
					xAxis.setAnnotationRotation(1);
				}//end if
			}//end if
			if(yAxis != null) {
				yAxis.setGridVisible(true);
			}//end if

			if(target != null) {
				chartAdapter.setNode(target);
			}//end if
			// Both legends are created only on the first call and reused later.
			if(defaultLegend == null) {
				defaultLegend = chrt.getLegend();
				defaultLegend.setAnchor(1);
			}//end if
			if(multiColLegend == null) {
				multiColLegend = new JCMultiColLegend();
				multiColLegend.setNumColumns(5);
				multiColLegend.setAnchor(32);
			}//end if
			JCLegend legend = null;
			// The selected toolbar button and the legend follow the chart kind. Bar charts are
			// drawn flat.
			if(isHistorical) {
				plotchartButton.setSelected(true);
				legend = multiColLegend;
			} else {
				barchartButton.setSelected(true);
				legend = defaultLegend;
				chartAdapter.set3D(false, 0, 0, 0);
			}//end else
    			chrt.setLegend(legend);

			for(int ii = 0; ii < chDataSize; ii++) {
				chartAdapter.setUpView(ii);
			}//end loop for the size
			// The chart is 300 pixels high. Some unavailable cases shrink it to 100.
			Dimension dim = chrt.getPreferredSize();
			dim.height = 300;
			isChartEnabled = true;
			isKeyConditionPresent = false;
			String reason = null;
			// Model property -17610 disables the chart. The message includes
			// Analytics.getMaxModelingSize, or "2500" when that is null.
			boolean isTooManyWorkloadRecords = model != null && model.containsProperty("-17610");

			if (isTooManyWorkloadRecords) {
			    isChartEnabled = false;
			    reason = FixMessageFormat.format(msgBundle.getString("CHART_UNAVAILABLE4_TEXT"), new String[] { (Analytics.getMaxModelingSize() != null ? Analytics.getMaxModelingSize().toString() : "2500") });
			} else if (isManagedSystemList) {
				//its managed system list
				isChartEnabled = false;
				reason = msgBundle.getString("CHART_UNAVAILABLE_TEXT");
				dim.height = 100;
			} else {
				// Only when the first attribute's occurrence code starts with "M" does the chart
				// need a key condition to separate rows.
				String occurs = occurs();
				if(occurs != null && occurs.startsWith("M")) {//for multiple instances
					// In table mode, any atomizable attribute is enough to enable the chart.
					if(overrides == null) {
						for(Attribute attrib : attributes) {
							if(attrib.hasAtomize()) {
								isKeyConditionPresent = true;
								break;
							}//end if
						}//end loop for the attributes
						isChartEnabled = isKeyConditionPresent;
						if(!isChartEnabled) {
							reason = msgBundle.getString("CHART_UNAVAILABLE3_TEXT");
							dim.height = 100;
						}//end if
					} else {
						javax.swing.JTable table =
							(overrides != null && overrides.getConditionTable() != null) ?
							overrides.getConditionTable().getTableComponent(): null;
						int nCols = (table != null) ? table.getColumnCount() : 0;
						int nRows = (table != null) ? table.getRowCount() : 0;
						// In override mode, a key condition exists when any condition-table column
						// has a non-blank name.
						for(int ii = 0; ii < nCols && !isKeyConditionPresent; ii++) {
							isKeyConditionPresent = table.getColumnName(ii) != null && table.getColumnName(ii).trim().length() > 0;
						}//end loop
						boolean numericGrouping = false;
						if(!isKeyConditionPresent) {
							// Otherwise, the user formula in -17007a may supply one. An EQ
							// predicate on an atomizable attribute with a non-blank value both
							// enables the chart and counts as grouping.
							String sitFormula = (String) dataPool.getInitialValue("-17007a");
							if(sitFormula != null) {
								SituationFormula sitGraphFormulator = new SituationFormula("", sitFormula);
								if(sitGraphFormulator.compileFormula()) {
									com.objectspace.jgl.Array logId = sitGraphFormulator.formLogicArray();
									Array rootBranch = (logId != null && logId.size() > 0) ? (Array) ((logId.at(0) instanceof Array) ?
											  logId.at(0) : null) : null;
									int nItems = (rootBranch != null) ? rootBranch.size() : 0;
									for(int ii = 0; ii < nItems; ii++) {
										candle.fw.model.ExpressionGraphNode currNode = ((candle.fw.model.ExpressionGraphNode) rootBranch.at(ii));
										if(currNode.isPredicateNode() && currNode.target() instanceof candle.fw.util.ExpressionPredicate) {
											candle.fw.util.ExpressionPredicate predNode =
												(candle.fw.util.ExpressionPredicate) currNode.target();
											if("EQ".equals(predNode.visualOperator()) && predNode.value() != null) {
												String attribName = predNode.attribute();
												// The attribute name is normalized by dropping a
												// leading "#" and then surrounding quotes, so
												// "#'name'" becomes "name".
												if(attribName.startsWith("#")) {
													attribName = attribName.substring(1, attribName.length());
												}//end if
												if(attribName.startsWith("'") && attribName.endsWith("'")) {
													attribName = attribName.substring(1, attribName.length() - 1);
												}
												Attribute substAtt = Attribute.getAttribute(attribName);
												if(substAtt != null && substAtt.hasAtomize()) {
												    String predValue = predNode.value();
												    if (predValue.startsWith("'") && predValue.endsWith("'"))
												        predValue = predValue.substring(1, predValue.length() - 1);
												    if (predValue.trim().length() > 0) {
	  	  		 						                		numericGrouping = true;
	  		   						                		isKeyConditionPresent = true;
	  			   					                    break;
												    }
												}//end if
											}//end if
										}//end if for a predicate node
									}//end loop for the nodes
								}//end if for the sit formula failing to compile
							}//end if for null
						}//end if for key condition not present
						isChartEnabled = isKeyConditionPresent;
						if(!isChartEnabled) {
							reason = msgBundle.getString("CHART_UNAVAILABLE2_TEXT");
							dim.height = 100;
						} else {
						    // Without grouping from the formula, the first condition-table row
						    // decides. A String cell counts when it is non-blank, and predicate
						    // values are unquoted first, so "''" counts as blank.
						    if(!numericGrouping) {
							    if (table != null && nRows > 0) {
							        //the last filled-in value of the first row decides
							        for (int i = 0; i < nCols; i++) {
							        Object o = table.getValueAt(0,i);
                                          if (o instanceof ExpressionPredicate) {
                                              String predValue = ((ExpressionPredicate) o).value();
                                              if (predValue != null) {
                                                  if (predValue.startsWith("'") && predValue.endsWith("'"))
                                                      predValue = predValue.substring(1, predValue.length() - 1);
                                                  numericGrouping = predValue.trim().length() > 0;
			                                    }
						                  } else if (o instanceof String) {
						                  if (((String) o).trim().length() > 0) {
                                            		 	numericGrouping = true;
                                             }
                                      } //end if instanceof ExpressionPredicate
									}//end for
							    }//end if the table is not null
						    }//end if for !numeric grouping
						    // The chart stays enabled only when some grouping value was found.
						    isChartEnabled = numericGrouping;
						    if(!isChartEnabled) {
							reason = msgBundle.getString("CHART_UNAVAILABLE1_TEXT");
						    }//end if for the table not being filled in
						}//end if for chart being enabled or not
					}//end else
				}//end if occurs
			}//end else if managed system is specified

			chrt.setPreferredSize(dim);
			// Applies the decision, showing or removing the reason label.
			setChartEnabled(isChartEnabled, reason);
		}//end if for the chart adapter not being null
		funcnT.exit();
	}//end createChartAdapter

	/////////////////////////////////////////////////////////////////////////////
	private String occurs() {
		String mthdName = "occurs()";
		candle.kjr.trace.Function funcnT =
			unit.entry(candle.kjr.trace.entryOf.Private, mthdName);
		String occurs = null;
		if(attributes != null && !attributes.isEmpty()) {
			// Takes the upper-cased first character of the first attribute's -16034 value. A value
			// starting with "m" gives "M". Null is returned when there are no attributes or the
			// value is empty.
			Object attrib = attributes.firstElement().getProperty("-16034");
			if(attrib instanceof String && ((String)attrib).length() > 0) {
				occurs = ((String)attrib).substring(0, 1).toUpperCase();
			}//end if
		}//end  if

		return (String)funcnT.exitFunction(occurs);
   }//end occurs
	

  /////////////////////////////////////////////////////////////////////////////
   private void setChartEnabled(boolean enable, String reason) {
	String mthdName = "setChartEnabled(boolean,String)";
	candle.kjr.trace.Function funcnT =
		unit.entry(candle.kjr.trace.entryOf.Private, mthdName);

	if(chartAdapter != null && chartAdapter.getChart() != null) {
		JCChartAdapter.JCChartWrapper chrt = chartAdapter.getChart();
		JCLegend legend = chrt.getLegend();
		if(legend != null) {
			// A disabled chart hides its legend and the chart toolbar.
			legend.setVisible(enable);
		}//end if

		if(toolbar != null) {
			toolbar.setVisible(enable);
		}//end if for the tool bar not being null

		if(!enable) {
			ChartDataView chrtDView = (chrt.getNumData() > 0) ? chrt.getDataView(0) : null;
			JCAxis xAxis = (chrtDView != null) ? chrtDView.getXAxis() : null;
			JCAxis yAxis = (chrtDView != null) ? chrtDView.getYAxis() : null;
			if(xAxis != null) {
				// Both axes are fixed at a maximum of 100, so the reason label placed at data
				// coordinate (50, 90) falls inside the plot.
				xAxis.setMax(100.0);
			}//end if
			if(yAxis != null) {
				yAxis.setMax(100.0);
			}//end if
			if (reason != null && chrt.getChartLabelManager() != null) {
				MultiLineToolTip mulLineTT = new MultiLineToolTip(96);
				mulLineTT.setTipText(reason);
				JComponent tipComp = mulLineTT.getTipComponent();
				tipComp.setBackground(ChartConstants.CHART_ZOOM_FLYOVER_COLOR);
				tipComp.setBorder(ChartConstants.CHART_FLYOVER_BORDER_TYPE);
				tipComp.setOpaque(true);
				if (disabledChartLabel == null) {
				    disabledChartLabel = new JCChartLabel();
				}

				disabledChartLabel.setComponent(mulLineTT);
				disabledChartLabel.setDataCoord(new JCDataCoord(50.0, 90.0));
				disabledChartLabel.setAnchor(7);
				disabledChartLabel.setAttachMethod(2);
				chrt.getChartLabelManager().addChartLabel(disabledChartLabel);
			}
		} else {
            // Enabling removes the reason label again if it was added earlier.
            if (chrt.getChartLabelManager() != null && disabledChartLabel != null) {
                chrt.getChartLabelManager().removeChartLabel(disabledChartLabel);
            }//end if for the chart label manager not being null
		}//end else if not enabled
	}//end if
	funcnT.exit();
   }//end setChartEnabled

	/////////////////////////////////////////////////////////////////////////////
	private String getScheduleName(Sequence schedule) {
		String mthdName = "getScheduleName(Sequence)";
		candle.kjr.trace.Function funcnT = unit.entry(candle.kjr.trace.entryOf.Private, mthdName);
		String name = null;
		// A named calendar gives its own name. An inline calendar gives -17048b and -17048c
		// joined, so "0900" and "1700" become "09001700". This name is the key
		// updateDialogFromModel looks up.
		if(schedule != null && !schedule.isEmpty()) {
			Object obj = schedule.at(0);
			if(obj instanceof String) {
				name = ((String)obj);
			} else  if(obj instanceof PBased) {
				name = (String)((PBased)obj).getProperty("-17048b") + (String)((PBased)obj).getProperty("-17048c");
			}//end else if
		}//end if for a non-empty schedule
		return (String)funcnT.exitFunction(name);
	}//end getScheduleName

	/////////////////////////////////////////////////////////////////////////////
	/**
	 * Updates the statistical function table and the chart markers for the
	 * selected attribute and calendar
	 */
	private void updateDialogFromModel(PropertySet attribStats, String schedule) {
		String mthdName = "updateDialogFromModel(PropertySet,String)";
		candle.kjr.trace.Function funcnT = unit.entry(candle.kjr.trace.entryOf.Private, mthdName);
		// The result is nested three levels: by attribute id, then by calendar name ("<no
		// calendar>" when there is none), then by function name.
		if(attribStats != null && selectedAttributeIndex >= 0) {
			String attribId = (String)getAttribute(selectedAttributeIndex).getProperty("-1020");
			Object statFuncAttribStats = attribStats.getProperty(attribId);
			PropertySet calendarStats = (statFuncAttribStats instanceof PropertySet) ? (PropertySet)statFuncAttribStats : null;
			Object pbase = (calendarStats != null) ? calendarStats.getProperty((schedule != null) ? schedule : "<no calendar>") : null;
			PropertySet statFuncStats = (pbase instanceof PropertySet) ? (PropertySet)pbase : null;
			if (statFuncStats == null && funcnT.isTracing(candle.kjr.trace.classOf.Detail)) {
				funcnT.print("unable to update statistical functions for attribute:" + attribId);
            }//end if for detail tracing
			updateFunctionTableFromModel(statFuncStats);
			if (isChartEnabled) {
			    updateChartMarkersFromModel(statFuncStats);
			}//end if
		}//end if for the attribute stats being null
		funcnT.exit();
	}//end updateDialogFromModel

	/////////////////////////////////////////////////////////////////////////////
	/**
	 * Updates the function table from the model. Function decides whether to
	 * update the function results with string or ugly string depending upon
	 * the error condition obtained from the model
	 */
	private void updateFunctionTableFromModel(PropertySet funcResults) {
		String mthdName = "updateFunctionTableFromModel(PropertySet)";
		candle.kjr.trace.Function funcnT = unit.entry(candle.kjr.trace.entryOf.Private, mthdName);
		// Every result cell is cleared first, so functions missing from this result do not keep
		// old values.
		if(functionTable != null) {
			int totFuncs = functionTable.getRowCount();
			//first, wipe off the result results
			for(int ii = 0; ii < totFuncs; ii++) {
				functionTable.setValueAt("", ii, 3);
			}//end loop
			List funcNames =
				EstablishBaselineFunctionTable.getFunctionServerNames();

			// Server names are matched to table rows by position, so both lists must be in the
			// same order.
			for(int ii = 0; ii < totFuncs; ii++) {
				String aFuncName = (String)funcNames.get(ii);
				// A checked function with no result shows the bundle's KFWc2225 error text.
				// Unchecked ones stay blank.
				if(funcResults == null || !funcResults.containsProperty(aFuncName)) {
					Object val = functionTable.getValueAt(ii, 0);
					boolean isSelected = val instanceof Boolean ? ((Boolean)val).booleanValue() : false;
				    	if(isSelected) {
					   //put up the ugly string id     SECCORE_UNKNOWN_STRING_ERROR_KFWC2225
					   functionTable.setValueAt(bundle.getString("KFWc2225"), ii, 3);
				    	}//end if for the function being seleected
				} else {
					Object aResult = funcResults.getProperty(aFuncName);
					// Array results show their first element.
					if (aResult instanceof Array) {
					    if (((Array)aResult).size() > 0)
					        aResult = ((Array)aResult).at(0);
				    }
					String resultVal = (aResult != null) ? (String)aResult : null;
					if(resultVal != null) {
						functionTable.setValueAt(resultVal, ii, 3);
						javax.swing.table.TableCellRenderer renderer = functionTable.getCellRenderer(ii, 3);
						if(renderer instanceof EstablishBaselineFunctionTable.ResultEditorRenderer) {
							((EstablishBaselineFunctionTable.ResultEditorRenderer)renderer).setEnabled(true);
						}//end if
					}//end if for a non-null result
				}//end else if the function result is available
			}//end loop for the the functions in the table
		}//end if for the table not being null
		funcnT.exit();
	}//end updateFunctionTableFromModel

	/////////////////////////////////////////////////////////////////////////////
	/**
	 * Updates the chart markers in the chart from the statistical function results
	 */
	private void updateChartMarkersFromModel(PropertySet funcResults) {
		String mthdName = "updateChartMarkersFromModel(PropertySet)";
		candle.kjr.trace.Function funcnT = unit.entry(candle.kjr.trace.entryOf.Private, mthdName);
		if(funcResults != null) {
			// Function markers are reset but each attribute's threshold marker is kept.
			removeChartMarkers(false);
			List funcNames = EstablishBaselineFunctionTable.getFunctionServerNames();
			Sequence funcDatas = getFunctions();
			int nFuncs = funcDatas != null ? funcDatas.size() : 0;
			StringBuffer labelBuf = new StringBuffer();
			for(int ii = 0, nSize = funcNames.size(); ii < nSize; ii++) {
				String aFuncName = (String)funcNames.get(ii);
				String canLabel = EstablishBaselineFunctionTable.getFunctionName(aFuncName);
				// A function marker is found by the function's display label.
				int indx = EstablishBaselineHelper.find(canLabel, chartMarkers);
				if(indx >= 0) {
					MutablePBased chartState = ((MutablePBased)chartMarkers.at(indx));
					if(funcResults.containsProperty(aFuncName)) {
						labelBuf.delete(0, labelBuf.length());
						labelBuf.append(canLabel);
						//populate the result in Line position property
						Object aResult = funcResults.getProperty(aFuncName);
						if (aResult instanceof Array) {
						    if (((Array)aResult).size() > 0)
						        aResult = ((Array)aResult).at(0);
                            }
						String resultVal = (aResult != null) ? (String)aResult : null;
						if(resultVal != null) {
							chartState.putProperty("-4651", resultVal);
						}//end if
						chartState.putProperty("-4649", Boolean.TRUE);
						//add the value also in the label text
						Integer argumentVal = null;
						String argUnitsPrefix = null;
						// The argument and its prefix come from the function table's current state
						// through getFunctions.
						for(int jj = 0; jj < nFuncs; jj++) {
							PropertySet aDynaFunc = (PropertySet)funcDatas.at(jj);
							String funcName = (String)aDynaFunc.getProperty("-17016");
							if(aFuncName.equals(funcName)) {
								argumentVal = (Integer)aDynaFunc.getProperty("-17019");
								argUnitsPrefix = (String)aDynaFunc.getProperty("-17018");
								break;
							}//end if
						}//end if
						String veryShortName = null, shortName = null;
						// Label example: label "F", prefix "+", argument 5, symbol "s" and units
						// "u" give -4627 "F +5 s" and -4658 "F +5 u". With no argument or a zero
						// argument, both labels are just "F".
						if(argumentVal != null && argumentVal.intValue() != 0) {
							labelBuf.append(" ");
							if(argUnitsPrefix != null) {
								labelBuf.append(argUnitsPrefix);
							}//end if
							labelBuf.append(argumentVal);
							String canFuncName = canLabel;
							Analytics.Function funcDef = EstablishBaselineFunctionTable.getFunction(canFuncName);
							Analytics.Argument arg = funcDef != null ? funcDef.getArgument() : null;
							if(arg != null) {
								String tmpLabel = labelBuf.toString();
								String argSymbol = arg.getSymbol();
								if(argSymbol != null) {
									labelBuf.append(" ").append(argSymbol);
								}//end if
								shortName = labelBuf.toString();
								String argUnits = arg.getUnits();
								if(argUnits != null) {
									labelBuf.delete(0, labelBuf.length());
									labelBuf.append(tmpLabel).append(" ").append(argUnits);
								}//end if
								veryShortName = labelBuf.toString();
							} else {
								veryShortName = labelBuf.toString();
								shortName = labelBuf.toString();
							}//end else if
						} else {
							veryShortName = labelBuf.toString();
			  					shortName = labelBuf.toString();
						}//end else if no argument specified for the function or the function is <latest>
						chartState.putProperty("-4658", veryShortName);
						chartState.putProperty("-4627", shortName);
						if(funcnT.isTracing(candle.kjr.trace.classOf.Detail)) {
							funcnT.print("updating chart with statistical function:"+chartState);
						}//end if
						// Each marker with a result is appended to the adapter state's -4626
						// sequence. setMarkersFromState then pushes the whole sequence to the
						// chart.
						Object elem = (chartAdapter != null ? chartAdapter.getState() : null).getProperty("-4626");
						Sequence seq = elem instanceof Sequence ? (Sequence)elem : null;
						seq.add(chartState);
					} else {
						// Functions missing from the result have their markers hidden.
						chartState.putProperty("-4649", Boolean.FALSE);
					}//end else if for no result being available
				}//end if
			}//end loop for all the function names
			chartAdapter.setMarkersFromState();
		}//end if for a non-null result
		funcnT.exit();
	}//end updateChartMarkersFromModel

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
            // In table mode every numeric attribute is listed. In override mode only numeric
            // attributes that have a substitution column are listed.
            for (int i = 0; i < numAttributes; i++)
            {
                Attribute attr = attributes.elementAt(i);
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
            if (list.size() > 0)
                chartEditorState.putProperty("-4057", list.toArray(new String[list.size()]));
        }

        // Retrieve the atomize attribute from the model columns. If not historical and one is
        // found, put its name into the ExpressionEditorChartState -4052 property
        Object attr = null;
        {
            // When the data is not historical, the atomizable column's id is passed to the chart
            // state in -4052.
            attr = EstablishBaselineHelper.hasAtomize(model.getColumns());
            if (!isHistorical && attr != null)
                chartEditorState.putProperty("-4052", (String)((Attribute)attr).getProperty("-1020"));
        }
        chartAdapter.setModel(model);
        // The adapter gets the full model and draws from its filtered copy.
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
                // The daily tab limits the x axis to the hour window from getDailyTimespan. For
                // example, 22 to 6 spans yesterday 22:00 to today 06:00.
                if (timespanTabbedPane.getSelectedIndex() == 2)
                {
                    if (!chartXAxisDailyFormatStr.equals(xAxis.getTimeFormat()))
                        xAxis.setTimeFormat(chartXAxisDailyFormatStr);
                    Pair pair = getDailyTimespan();
                    double min = xAxis.dateToValue(((Calendar)pair.first).getTime());
                    double max = xAxis.dateToValue(((Calendar)pair.second).getTime());
                    // Each bound is written only when it differs from the current one.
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
                // Only an automatic y maximum is overridden. An attribute declared as 0 to 100 in
                // -16013 and -16014 gets a fixed 0 to 100 axis when all its points lie in that
                // range.
                if (selectedAttributeIndex >= 0 && yAxis.getMaxIsDefault())
                {
                    Attribute attr = getAttribute(selectedAttributeIndex);
                    Number minValue = (Number)attr.getProperty("-16013");
                    Number maxValue = (Number)attr.getProperty("-16014");
                    boolean resetYAxis = false;
                    if (minValue != null && maxValue != null && minValue.equals(Double.valueOf(0.0)) && maxValue.equals(Double.valueOf(100.0)))
                    {
                        resetYAxis = true;
                    }

                    // verify data for selected attribute is in range of 0-100
                    if (resetYAxis && view.getDataSource() != null)
                    {
                        // The series is read at the attribute's index, so series order must follow
                        // attribute order. A single point of 120 keeps the automatic axis.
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
                final double thresholdValue = axisMax - (axisMax * startValueThreshold);
                boolean modifyAxis = false;
                // Any range starting above 95% of the axis maximum grows the axis by 10%. For
                // example, a maximum of 200 and a range starting at 195 give a new maximum of 220.
                for (int i = 0; i < ntv && !modifyAxis; i++)
                {
                    double startValue = view.getThreshold(i).getStartValue();
                    if (startValue != -Double.MAX_VALUE && startValue > thresholdValue)
                        modifyAxis = true;
                }
                if (modifyAxis)
                    yAxis.setMax(axisMax + (axisMax * yAxisMaxIncrement));
            }
            // Chart type 0 is the type setChartType uses for the bar button, so only bar charts
            // have their cluster width adjusted.
            if (chartAdapter.getChartType() == 0 && view != null)
            {
                if (view.getDataSource() instanceof JCIChartDataModel && view.getChartFormat() instanceof com.klg.jclass.chart.JCBarChartFormat)
                {
                    final JCBarChartFormat cf = (JCBarChartFormat)view.getChartFormat();
                    final JCIChartDataModel m = (JCIChartDataModel)view.getDataSource();
                    final int ndp = m.getNumDataPoints();
                    // The width depends on the number of points: 30 gives 80, 50 gives 90 and 70
                    // gives 100. Below 10 points the next step narrows it further, so 7 gives 40
                    // and 3 gives 20.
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
        // The tooltip text depends on both the radio choice and whether the box is ticked. The
        // unticked text wins.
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
            // Builds one threshold marker per numeric attribute, keyed by display name and tagged
            // with "__EstablishBaselineThreshold__" in -4627. removeChartMarkers(false) uses that
            // tag to keep it.
            for (int i = 0; i < numAttributes; i++)
            {
                Attribute attr = attributes.elementAt(i);
                if (attr.isSupportedType(EstablishBaselineHelper.NUMERIC_TYPES))
                {
                    String name = (String)attr.getProperty("-1020");
                    String displayName = EstablishBaselineHelper.getDisplayName(attr);
                    String description = FixMessageFormat.format(bundle.getString("KFWc2060"), new String[] { displayName });

                    PBasedModel thresholdMarker = new PBasedModel();
                    // Markers are PBasedModels that this handler listens to, so value changes made
                    // in the chart flow back into the predicate through propertyChanged.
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
                    // A PBased source gives the default: the source property named by the
                    // attribute id. It is scaled when the attribute has -16016.
                    if (source instanceof PBased)
                    {
                        Object defaultValue = ((PBased)source).getProperty(name);
                        value = (Number)(defaultValue != null ? (defaultValue instanceof Number ? defaultValue : null) : null);
                        if (value != null)
                        {
                            if (fcn.isTracing(classOf.Detail))
                                fcn.print("using default value:" + value + " for attribute " + name);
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
                        // A SituationFormula source gives the value of the first predicate on this
                        // attribute. A non-integer value leaves null, which later becomes "0".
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
                                if (predicateAttrName.startsWith("#"))
                                    predicateAttrName = predicateAttrName.substring(1, predicateAttrName.length());
                                if (predicateAttrName.startsWith("'") && predicateAttrName.endsWith("'"))
                                    predicateAttrName = predicateAttrName.substring(1, predicateAttrName.length() - 1);
                                if (predicateAttrName.equals(name))
                                {
                                    try
                                    {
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

                    // The line pattern follows the row's predicate operator. In override mode
                    // there is no row, so pattern 0 is used.
                    Object obj = attributeTable != null ? attributeTable.getValueAt(i, getPredicateIndex()) : null;
                    if (obj instanceof ExpressionPredicate)
                    {
                        ExpressionPredicate predicate = (ExpressionPredicate)obj;
                        String operator = predicate.visualOperator();
                        Integer lpi = ChartUtility.operatorLinePatterns.get(operator);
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
            // The visible-marker list starts empty. showChartThreshold fills it for the selected
            // attribute.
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

                    // By default the range covers everything from "-MAX" to "MAX".
                    String startValue = "-MAX";
                    String endValue = "MAX";

                    // use default to set value
                    Number value = null;
                    // A PBased source sets only the start. A default of 80 gives "80" to "MAX".
                    if (source instanceof PBased)
                    {
                        Object defaultValue = ((PBased)source).getProperty(name);
                        value = (Number)(defaultValue != null ? (defaultValue instanceof Number ? defaultValue : null) : null);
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
                                    if (val != null)
                                    {
                                        String operator = predicate.visualOperator();
                                        // Formula operators set the range: EQ and NE 50 give 50 to
                                        // 50, LT and LE 50 give "-MAX" to 50, and GT and GE 50
                                        // give 50 to "MAX".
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
                    chartThresholds.add(threshold);
                }
            }
            // The visible-range list starts empty. showChartThreshold fills it.
            chartState.putProperty("-4625", new Array());
        }
        fcn.exit();
    }

    private void updateThreshold(ExpressionPredicate predicate)
    {
        Function fcn = unit.entry(entryOf.Private, "updateThreshold(ExpressionPredicate)");
        // selectedAttribute is set only in attributeSelected, so this acts in override mode and
        // does nothing in table mode.
        if (predicate != null && selectedAttribute != null && selectedAttributeIndex >= 0)
        {
           String attrName = EstablishBaselineHelper.getDisplayName(selectedAttribute);
            int markerIndex = EstablishBaselineHelper.find(attrName, chartMarkers);
            int thresholdIndex = EstablishBaselineHelper.find(attrName, chartThresholds);
            PBasedModel threshold = null;
            PBasedModel marker = null;
            // A missing value becomes "0" and a missing operator becomes "EQ".
            Object value = predicate.value() != null ? predicate.value() : "0";
            String operator = predicate.visualOperator() != null ? predicate.visualOperator() : "EQ";
            if (markerIndex >= 0)
            {
                marker = (PBasedModel)chartMarkers.at(markerIndex);
                // The listener is detached so writing -4651 does not trigger propertyChanged and
                // write back into the table.
                marker.removePBasedListener(this);
                marker.putProperty("-4651", value.toString());
                Integer lpi = ChartUtility.operatorLinePatterns.get(operator);
                marker.putProperty("-4653", lpi != null ? lpi.intValue() : 0);
                marker.addPBasedListener(this);
            }
            if (thresholdIndex >= 0)
            {
                threshold = (PBasedModel)chartThresholds.at(thresholdIndex);
                threshold.removePBasedListener(this);
                String startValue = "-MAX";
                String endValue = "MAX";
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
                // The old calendar settings are cleared. showChartThreshold writes new ones from
                // the current override row.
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

    /**
     * Shows the chart series for the selected attribute (if it is supported) or all (if it is not supported).
     */
    private void showChartSeries()
    {
        Function function = unit.entry(entryOf.Private, "showChartSeries()");

        // Series filtering applies only to the historical line chart.
        if (isHistorical) {
            JCChart chart = chartAdapter != null ? chartAdapter.getChart() : null;
            ChartDataView chartDataView = (chart != null) && (chart.getNumData() > 0) ? chart.getDataView(0) : null;
            int numSeries = (chartDataView != null) ? chartDataView.getNumSeries() : 0;
            // determine if the selected attribute is supported by the current content
            Attribute selectedAttribute = selectedAttributeIndex >= 0 ? getAttribute(selectedAttributeIndex) : null;
            boolean isAttributeSupported = selectedAttribute != null ? selectedAttribute.isSupportedType(EstablishBaselineHelper.NUMERIC_TYPES) : false;
            // set the visibility for each series.
            for (int index = 0; index < numSeries; index++) {
                ChartDataViewSeries series = chartDataView.getSeries(index);
                boolean visible = true;
                if (isAttributeSupported) {
                    // In table mode the series index equals the attribute row. In override mode
                    // series are matched by label against the display name.
                    if (attributeTable != null) {
                        // only the series of the selected attribute stays visible
                        visible = (index == selectedAttributeIndex);
                    } else {
                        // determine if the series should be included based on the title:
                        String title = EstablishBaselineHelper.getDisplayName(selectedAttribute);
                        visible = title.equals(series.getLabel());
                    }
                }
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

        // Rebuilds the chart state so only the selected attribute's marker and range are drawn.
        MutablePBased state = chartAdapter != null ? chartAdapter.getState() : null;
        // get the current attribute
        String attributeName = selectedAttributeIndex >= 0 ? getAttributeName(selectedAttributeIndex) : null;
        if ((state != null) && (attributeName != null)) {

            // Markers:
            Object object = state.getProperty("-4626");
            // The adapter's existing lists are reused and emptied, or created when missing.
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
                // A marker is visible when its -1020 value equals the attribute name. Function
                // markers use function names, so this hides them.
                boolean visible = attributeName.equals((String) marker.getProperty("-1020"));
                marker.putProperty("-4649", visible);
                // add only the visible markers to the state:
                if (visible) {
                    markers.add(marker);
                }
            }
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
            int numThresholds = chartThresholds.size();
            for (int index = 0; index < numThresholds; index++) {
                MutablePBased threshold = (MutablePBased) chartThresholds.at(index);
                boolean visible = attributeName.equals((String) threshold.getProperty("-1020"));
                threshold.putProperty("-4631", visible);
                // -17048a is reset to FALSE on each pass and set to TRUE only when an inline
                // calendar is applied below.
                threshold.putProperty("-17048a", Boolean.FALSE);
                // write out a single calendar
                Sequence calendars = getCalendars();
                // A named calendar from the override group takes priority, and any inline times on
                // the range are removed.
                if ((calendars != null) && !calendars.isEmpty() && (((String) calendars.at(0)).trim().length() > 0)) {
                    threshold.putProperty("-17048", calendars.at(0));
                    if (threshold.containsProperty("-17048b")) {
                        threshold.removeProperty("-17048b");
                    }
                    if (threshold.containsProperty("-17048c")) {
                        threshold.removeProperty("-17048c");
                    }

                } else {
                    // Otherwise the inline start and end times are used, with any named calendar
                    // removed.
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
            // The rebuilt lists are pushed to the chart and the axes are restyled, since the
            // ranges may now exceed the y axis.
            chartAdapter.setThresholdsFromState();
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
        if ((table != null) && (selectedRow >= 0) && (selectedColumn >= 0)) {
            // Editing stops first so an open editor cannot overwrite the new value when it
            // commits.
            TableCellEditor cellEditor = table.getCellEditor(selectedRow, selectedColumn);
            if (cellEditor instanceof PredicateCellEditor) {
                ((PredicateCellEditor) cellEditor).stopCellEditing();
            }
            Object object = table.getValueAt(selectedRow, selectedColumn);
            if (object instanceof ExpressionPredicate) {
                // A copy with the new value replaces the stored predicate, which is left
                // unchanged.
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
            // The value goes to the chart wrapper, and the axes are restyled in case it moved
            // beyond them.
            chartWrapper.setThresholdValue(seriesValue, value);
        }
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
        // The state flags are cleared first. The tagged threshold marker is cleared only when
        // includeThreshold is true.
        for (int index = 0; index < numMarkers; index++) {
            MutablePBased marker = (MutablePBased) chartMarkers.at(index);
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
        // Chart markers are removed from the last one backwards, so removing one does not shift
        // the indices still to be visited.
        while (index > 0) {
            JCMarker marker = chartDataView.getMarker(index - 1);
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

        // Removes every marker, including each attribute's threshold marker.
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
            // Empties the visible-range list, then clears two display flags on every range so none
            // is shown again until showChartThreshold runs.
            Sequence thresholds = object instanceof Sequence ? (Sequence) object : null;
            if (thresholds != null) {
                thresholds.clear();
            }
        }
        int numThresholds = chartThresholds.size();
        for (int index = 0; index < numThresholds; index++) {
            MutablePBased threshold = (MutablePBased) chartThresholds.at(index);
            threshold.putProperty("-4631", Boolean.FALSE);
            threshold.putProperty("-4629", Boolean.FALSE);
        }
        // now remove the thresholds from the view:
        JCChart chart = chartAdapter != null ? chartAdapter.getChart() : null;
        ChartDataView chartDataView = (chart != null) && (chart.getNumData() > 0) ? chart.getDataView(0) : null;
        int index = chartDataView != null ? chartDataView.getNumThresholds() : 0;
        // Chart ranges are removed from the end, for the same reason as the markers.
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

        // Function names refer to markers and their -4647 flag. Any other label refers to a range
        // and its -4629 flag.
        boolean isMarker = EstablishBaselineFunctionTable.isFunctionName(label);
        int index = EstablishBaselineHelper.find(label, isMarker ? chartMarkers : chartThresholds);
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

        // Marker labels are shown or hidden through -4657, then the axes are restyled.
        int index = EstablishBaselineHelper.find(label, chartMarkers);
        if (index >= 0) {
            MutablePBased changed = (MutablePBased) chartMarkers.at(index);
            changed.putProperty("-4657", value);
            chartAdapter.setMarkersFromState();
        }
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
            // The bar button maps to type 0, the plot button to 4, and anything else (the area
            // button) to 5.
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

        // Enables or disables the value-modifier and options cells of the selected row.
        // selectAttribute calls this to switch the old row off and the new row on.
        if (attributeTable != null && selectedAttributeIndex >= 0) {
            TableCellRenderer renderer = attributeTable.getCellRenderer(selectedAttributeIndex, getValueModifierIndex());
            if (renderer instanceof DefaultCellEditor) {
                ((DefaultCellEditor) renderer).getComponent().setEnabled(value);
            }
            renderer = attributeTable.getCellRenderer(selectedAttributeIndex, getOptionsButtonIndex());
            if (renderer instanceof JButton) {
                ((JButton) renderer).setEnabled(value);
            }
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
            // Rows are matched by the name in column 1.
            if (((String) functionTable.getValueAt(index, 1)).equals(name)) {
                TableCellRenderer renderer = functionTable.getCellRenderer(index, 2);
                if (renderer instanceof AbstractAnalyticFunctionTable.ArgumentEditorRenderer) {
                    ((AbstractAnalyticFunctionTable.ArgumentEditorRenderer) renderer).renderer.setEnabled(enabled);
                    // Unchecking resets the argument to its default and clears the result, so the
                    // old number does not stay next to an unchecked function.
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
                // The component is taken from whichever renderer kind the cell uses.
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

        // Requires dialog. Enabling also shows the "press recalculate" message, and disabling
        // clears the status line.
        dialog.recalculateButton.setEnabled(value);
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

        // The button is enabled when any of the three inputs differs from the last recalculation.
        setRecalculateButtonEnabled(hasTimespanChanged() || hasFunctionChanged() || hasKeyConditionChanged());
        function.exit();
    }

  /**
   * Registers the component listeners for the top level chart and table panel
   * abstractions present within the panel handler.
	 */
  private void registerComponentListeners()
  {
    Function function = unit.entry (entryOf.Private, "registerComponentListeners()"); 

    // Every listener added here is removed again in deregisterComponentListeners. The two methods
    // must stay in step.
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
    
    // Also removes the override-table listeners added in setData and the chart listeners added in
    // createChartAdapter.
    if (overrides != null)
    {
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
    Function function = unit.entry (entryOf.Private, "getDailyTimespan()"); 

    // The window is built on today's date from the selected hour indices. For example, 9 and 17
    // give today 09:00 to 17:00, and equal hours give an empty span.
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

    // Tab 0 uses the "Last" amount and unit, tab 1 the custom dates, and tab 2 the daily hours.
    // The daily tab reads its time column from the "Last" tab's combo box.
    switch (timespanTabbedPane.getSelectedIndex())
    {
      case 0:
        // Integer.valueOf needs a numeric field. recalculate calls validateTimespan first.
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
      // The named calendar belongs to the group of the selected override row. A blank name counts
      // as none.
      String id = model.getGroupID (selectedOverrideIndex);
      PBasedModel group = id != null ? model.getGroupDataByID (id) : null;
      if (group != null && group.containsProperty("-17048"))
      {
        String calendar = (String) group.getProperty("-17048");
        if (calendar.trim().length() > 0)
        {
          calendars = new Array ();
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
      // Inline times apply only when the group flags them in -17048a and has both -17048b and
      // -17048c.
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
        // The colon after a two-digit hour is removed, so "09:05" becomes "0905". Only position 2
        // is checked, so "9:05" passes through unchanged.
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
    Function function = unit.entry (entryOf.Private, "getConditions()"); 

    Sequence conditions = null;

		if (attributeTable != null)
		{
         // In table mode, conditions exist only when the key-condition column is shown.
         int acolumn = getKeyConditionIndex();
		 if (acolumn >= 0)
		 {
            int rows = attributeTable.getRowCount();
            int column = getPredicateIndex();
            int erow = attributeTable.getEditingRow();
            int ecolumn = attributeTable.getEditingColumn();
            // An open predicate editor is closed first so its text counts.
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
                // Each ticked row with a predicate becomes one condition: -17017 the attribute id,
                // -17018 the operator, -17016 the function, and -17019 the value with surrounding
                // quotes removed.
                if (akey instanceof Boolean && ((Boolean)akey).booleanValue() && object instanceof ExpressionPredicate)
                {
                    PropertySet pset = new PropertySet ();
                    ExpressionPredicate predicate = (ExpressionPredicate) object;
                    pset.putProperty ("-17017", (String) attributes.elementAt(i).getProperty("-1020"));
                    pset.putProperty ("-17018", predicate.visualOperator());
                    pset.putProperty ("-17016", predicate.function());
                    String value = predicate.value();
                    if (value != null && value.startsWith("'") && value.endsWith ("'"))
                        value = value.substring(1, value.length()-1);
                    pset.putProperty ("-17019", value);
                    if (function.isTracing(classOf.Detail))
                        function.print ("adding condition:"+pset);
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
      JTable table = overrides.getConditionTable().getTableComponent();
      int columns = table.getColumnCount();
      ExpressionEditorDualTableAdapter.ExpressionEditorTableModel model =
          (ExpressionEditorDualTableAdapter.ExpressionEditorTableModel) table.getModel();
      for (int i = 0; i < columns; i++)
      {
        Object object = table.getValueAt (selectedOverrideIndex, i);
        // A blank cell in the selected override row takes its value from the group's first row,
        // found through getGroupIndex.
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
          if (attribute != null && attribute.startsWith("#"))
            attribute = attribute.substring(1, attribute.length());
          if (attribute != null && attribute.startsWith("'") && attribute.endsWith ("'"))
            attribute = attribute.substring(1, attribute.length()-1);
          // Predicates with a blank value are skipped.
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
      // The user formula can add an EQ condition on each atomizable attribute. Managed system
      // lists skip this step.
      if (complexFilter != null && !isManagedSystemList)
      {
        SituationFormula clayout = new SituationFormula ("", complexFilter);
        if (clayout.compileFormula())
        {
          Array clogic = clayout.formLogicArray();
          if (clogic != null && clogic.size() > 0)
          {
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
                    JTable rtable = ((ExpressionEditorDualTableAdapter) source).
                        getSubstitutionTable().getTableComponent ();
                    int rows = rtable.getRowCount();
                    int rcolumns = rtable.getColumnCount();
                    String value = null;
                    if (rows > 0 && rcolumns > 0)
                    {
                      // The value prefers the first substitution row's predicate on the same
                      // attribute, and falls back to the formula's own value.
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
                    if (value == null) value = predicate.value();
                    if (value.startsWith("'") && value.endsWith ("'"))
                      value = value.substring(1, value.length()-1);
                    // The value is trimmed, and a blank result adds nothing.
                    if (value.trim().length() > 0)
                    {
                      PropertySet pset = new PropertySet ();
                      pset.putProperty ("-17017", attribute);
                      pset.putProperty ("-17016", "VALUE");
                      pset.putProperty ("-17018", "EQ");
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

  // Copies the values of the first model row into the matching condition predicates
  private void setConditions()
  {
    Function traceMe = unit.entry(entryOf.Private,"setConditions()");
    // Fills predicates from the first row of the newly fetched model. It runs only after an
    // accepted recalculation.
    if(model != null && model.getRowCount() > 0 && model.getColumnCount() > 0)
    {
      int numCols = (model.getColumns() != null) ? model.getColumns().size() : 0;
      if(attributeTable != null)
      {
        int keyConditionIndex = (attributeTable != null) ? getKeyConditionIndex() : -1;
        if(keyConditionIndex >= 0)
        {
          int numRows = attributeTable.getRowCount();
          int predicateIndex = getPredicateIndex();
          for(int rIndex = 0; rIndex < numRows; rIndex++)
          {
            Object value = attributeTable.getValueAt(rIndex,keyConditionIndex);
            Object predicate = attributeTable.getValueAt(rIndex,predicateIndex);
            // Only unticked rows are filled. Ticked rows keep the value the user set as a key
            // condition.
            if(value instanceof Boolean && !((Boolean)value).booleanValue()
               && predicate instanceof ExpressionPredicate)
            {    
              int colIndex = -1;
              for(int cIndex = 0; cIndex < numCols && colIndex < 0; cIndex++)
                if(model.getColumn(cIndex) instanceof Attribute
                   && ((Attribute) model.getColumn(cIndex)).equals(getAttribute(rIndex)))
                  colIndex = cIndex;
              if(colIndex >= 0 && model.getCell(0,colIndex) != null)
              {
                predicate = new ExpressionPredicate(((ExpressionPredicate)predicate));
                ((ExpressionPredicate)predicate).setValue(model.getCell(0,colIndex).toString());
                attributeTable.setValueAt(predicate,rIndex,predicateIndex);
              }
            }
          }
        }
      }
      else if(overrides != null && selectedOverrideIndex >= 0 && overrides.getConditionTable() != null
              && overrides.getConditionTable().getTableComponent() != null 
              && overrides.getConditionTable().getTableComponent().getColumnModel() != null)
      {
        JTable table = overrides.getConditionTable().getTableComponent();
        TableColumnModel tcm = table.getColumnModel();
        int numTableCols = tcm != null ? tcm.getColumnCount() : 0;
        for(int tIndex = 0; tIndex < numTableCols; tIndex++)
        {
          TableColumn tableColumn = tcm.getColumn(tIndex);
          if(tableColumn.getIdentifier() != null)
          {
            // In override mode the column identifier, without "#" and quotes, is matched against
            // each model column's -1020 id.
            String displayName = tableColumn.getIdentifier().toString();
            if(displayName != null && displayName.startsWith("#"))
              displayName = displayName.substring(1,displayName.length());
            if(displayName != null && displayName.startsWith("'") && displayName.endsWith("'"))
              displayName = displayName.substring(1,displayName.length()-1);
            int cIndex = -1;
            for(int sIndex = 0; sIndex < numCols && cIndex < 0; sIndex++)
              if(model.getColumn(sIndex) instanceof Attribute
                 && ((String) ((Attribute) model.getColumn(sIndex)).getProperty("-1020")).equals(displayName))
                cIndex = sIndex;
            if(cIndex >= 0 && model.getCell(0,cIndex) != null)
            {
              Object predicate = table.getValueAt(selectedOverrideIndex,tIndex);
              if(predicate instanceof ExpressionPredicate)
              {
                ((ExpressionPredicate)predicate).setValue(model.getCell(0,cIndex).toString());
                table.setValueAt(predicate,selectedOverrideIndex,tIndex);
              }
              else
              {
                // A cell without a predicate gets a new VALUE predicate on "#<name>" with "==" and
                // the model value.
                table.setValueAt(new ExpressionPredicate("VALUE", "#" + displayName, 
                                                         "==", 
                                                         model.getCell(0,cIndex).toString(), "AND"),
                                 selectedOverrideIndex,tIndex);
              }
            }
          }
        }
      }
    }
    traceMe.exit();
  }

  private Sequence getFunctions()
  {
    Function traceMe = unit.entry(entryOf.Private,"getFunctions()");
    Sequence setValue = null;
    Analytics.Function[] functions = EstablishBaselineFunctionTable.getFunctions();
    int numRows = functions.length;
    // For the row being edited, the live text in the editor is read, because the table has not
    // received it yet.
    int selectedCol = functionTable.getEditingColumn();
    int selectedRow = functionTable.getEditingRow();
    // Table rows are assumed to follow the order of EstablishBaselineFunctionTable.getFunctions.
    for(int rIndex = 0; rIndex < numRows; rIndex++)
    {
      Object value = functionTable.getValueAt(rIndex,0);
      if(value instanceof Boolean && ((Boolean) value).booleanValue())
      {
        PropertySet set = new PropertySet();
        set.putProperty("-17016",functions[rIndex].getServerName());  
        if(functions[rIndex].getArgument() != null)
        {
          Object v = null;
          if(selectedRow == rIndex && selectedCol == 2)
          {
            TableCellEditor o = functionTable.getCellEditor(rIndex,2);
            if(o instanceof DefaultCellEditor)
            {
              Component component = ((DefaultCellEditor) o).getComponent();
              if(component instanceof JTextField)
                v = ((JTextField) component).getText();
            }
          }
          else
          {
            v = functionTable.getValueAt(rIndex,2);
          }
          Integer number = null;
          if(v instanceof Number)
            number = Integer.valueOf(((Number)v).intValue());
          else if(v instanceof String)
          {
            try { number = Integer.valueOf((String) v); } catch(Exception e) { number = null; }
          }
          // A zero argument is left out. Otherwise the magnitude goes into -17019, and when the
          // function takes operators the sign goes into -17018, so -5 becomes 5 and "-".
          if(number != null && number.intValue() != 0)
          {
            set.putProperty("-17019",Math.abs(number.intValue())); //AmountIndex
            if(functions[rIndex].getArgument().getOperators() != null)
              set.putProperty("-17018",(number.intValue() == 0 ? "" : (number.intValue() > 0 ? "+" : "-"))); //OperatorIndex
          }
        }
        if(traceMe.isTracing(classOf.Detail))
          traceMe.print("adding functions:" + set);
        if(setValue == null)
          setValue = new Array();
        setValue.add(set);
      }
    }
    return (Sequence) traceMe.exitFunction(setValue);
  }

  private Sequence getDefaultConditions()
  {
    Function traceMe = unit.entry(entryOf.Private,"getDefaultConditions()");
    Sequence conditions = null;
    // The saved key conditions are cleared at the start. Only the PBased and SituationFormula
    // branch refills them.
    selectedKeyConditions.clear();
    if(source instanceof ExpressionEditorDualTableAdapter)
    {
      JTable table = ((ExpressionEditorDualTableAdapter)source).getConditionTable().getTableComponent();
      int numCols = table.getColumnCount();
      if(table.getRowCount() > 0 && numCols > 0)
      {
        // In override mode, each non-blank predicate in the first condition row becomes an EQ
        // VALUE condition.
        for(int cIndex = 0; cIndex < numCols; cIndex++)
        {
          Object o = table.getValueAt(0,cIndex);
          if(o instanceof ExpressionPredicate)
          {
            ExpressionPredicate predicate = (ExpressionPredicate) o;
            String displayValue = predicate.value();
            String displayName = predicate.attribute();
            if(displayName != null && displayName.trim().length() > 0 
               && displayValue != null && displayValue.trim().length() > 0)
            {
              if(displayValue.startsWith("'") && displayValue.endsWith("'"))
                displayValue = displayValue.substring(1,displayValue.length()-1);
              if(displayName.startsWith("#"))
                displayName = displayName.substring(1,displayName.length());
              if(displayName.startsWith("'") && displayName.endsWith("'"))
                displayName = displayName.substring(1,displayName.length()-1);
              PropertySet set = new PropertySet();
              set.putProperty("-17017",displayName); //AttributeIndex
              set.putProperty("-17018","EQ"); //OperatorIndex;
              set.putProperty("-17016","VALUE"); //FunctionIndex;
              set.putProperty("-17019",displayValue); //ValueIndex;
              if(traceMe.isTracing(classOf.Detail))
                traceMe.print("adding condition:" + set);
              if(conditions == null)
                conditions = new Array();
              conditions.add(set);
            }
          }
        }
      }
      // EQ predicates on atomizable attributes in the user formula are added as well. The first
      // substitution row's value is preferred, as in getConditions.
      String machineID = (String) dataPool.getInitialValue("-17007a");
      if(machineID != null && !isManagedSystemList)
      {
        SituationFormula formula = new SituationFormula("",machineID);
        boolean ok = formula.compileFormula();
        if (ok) 
        {
          Array setLogic = formula.formLogicArray();
          if(setLogic != null && setLogic.size() > 0)
          {
            JTable substTable = ((ExpressionEditorDualTableAdapter)source).getSubstitutionTable().getTableComponent();
            int numRows = substTable.getRowCount();
            int numSubstCols = substTable.getColumnCount();
            Array items = (Array) ((setLogic.at(0) instanceof Array) ? setLogic.at(0) : null);
            int numItems = (items != null) ? items.size() : 0;
            for (int iIndex = 0; iIndex < numItems; iIndex++) 
            {
              ExpressionGraphNode mNode = (ExpressionGraphNode)items.at(iIndex);
              if (mNode.isPredicateNode() && mNode.target() instanceof ExpressionPredicate)
              {
                ExpressionPredicate predicate = (ExpressionPredicate) mNode.target();
                if("EQ".equals(predicate.visualOperator()) && predicate.value() != null)
                {
                  String displayName = predicate.attribute();
                  if(displayName.startsWith("#"))
                    displayName = displayName.substring(1,displayName.length());
                  if(displayName.startsWith("'") && displayName.endsWith("'"))
                    displayName = displayName.substring(1,displayName.length()-1);
                  Attribute atts = Attribute.getAttribute(displayName);
                  if(atts != null && atts.hasAtomize())
                  {
                    String displayValue = null;
                    if(numRows > 0 && numSubstCols > 0)
                    {
                      for(int cIndex = 0; cIndex < numSubstCols && displayValue == null; cIndex++)
                      {
                        Object o = substTable.getValueAt(0,cIndex);
                        if(o instanceof ExpressionPredicate 
                           && ((ExpressionPredicate) o).attribute() != null
                           && ((ExpressionPredicate) o).value() != null)
                        {
                          ExpressionPredicate substPredicate = (ExpressionPredicate) o;
                          String hasName = substPredicate.attribute();
                          if(hasName.startsWith("#"))
                            hasName = hasName.substring(1,hasName.length());
                          if(hasName.startsWith("'") && hasName.endsWith("'"))
                            hasName = hasName.substring(1,hasName.length()-1);
                          if(hasName.equals(displayName))
                            displayValue = substPredicate.value();
                        }
                      }
                    }
                    if(displayValue == null)
                      displayValue = predicate.value();
                    if(displayValue.startsWith("'") && displayValue.endsWith("'"))
                      displayValue = displayValue.substring(1,displayValue.length()-1);
                    if(displayValue.trim().length() > 0)
                    {
                      PropertySet set = new PropertySet();
                      set.putProperty("-17017",displayName);//AttributeIndex
                      set.putProperty("-17016","VALUE"); //FunctionIndex;
                      set.putProperty("-17018","EQ"); //OperatorIndex;
                      set.putProperty("-17019",displayValue.trim()); //ValueIndex;
                      if(traceMe.isTracing(classOf.Detail))
                        traceMe.print("adding default condition:" + set);
                      if(conditions == null)
                        conditions = new Array();
                      conditions.add(set);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    else if(source instanceof PBased || source instanceof SituationFormula)
    {
      // For a PBased or formula source, each atomizable attribute with a value becomes a condition
      // and is also recorded in selectedKeyConditions.
      for(int aIndex = 0; aIndex < numAttributes; aIndex++)
      {
        Attribute attribute = attributes.get(aIndex);
        if(attribute.hasAtomize())
        {
          String attributeName = (String) attribute.getProperty("-1020");
          boolean isNumber = attribute.isSupportedType(EstablishBaselineHelper.NUMERIC_TYPES);
          String funct  = "VALUE";
          String operat = "EQ";
          String value  = null;
          if(source instanceof PBased)
          { 
            Object displayValue = ((PBased) source).getProperty(attributeName);
            if(displayValue != null)
            {
              // A numeric attribute accepts only a Number default. Anything else is dropped.
              if(isNumber)
                displayValue = (displayValue instanceof Number) ? (Number) displayValue : null;
            }
            else
              displayValue = null;
            if(displayValue != null)
              value = displayValue.toString();
          }
          else if(source instanceof SituationFormula)
          {
            Array setLogic = ((SituationFormula) source).formLogicArray();
            if(setLogic != null && setLogic.size() > 0)
            {
              Array items = (Array) ((setLogic.at(0) instanceof Array) ? setLogic.at(0) : null);
              int numItems = (items != null) ? items.size() : 0;
              for (int iIndex = 0; iIndex < numItems; iIndex++) 
              {
                ExpressionGraphNode mNode = (ExpressionGraphNode)items.at(iIndex);
                if (mNode.isPredicateNode() && mNode.target() instanceof ExpressionPredicate)
                {
                  ExpressionPredicate predicate = (ExpressionPredicate) mNode.target();
                  String displayName = predicate.attribute();
                  if(displayName.startsWith("#"))
                    displayName = displayName.substring(1,displayName.length());
                  if(displayName.startsWith("'") && displayName.endsWith("'"))
                    displayName = displayName.substring(1,displayName.length()-1); 
                  if(displayName.equals(attributeName))
                  {
                    funct = predicate.function();
                    value = predicate.value();
                    if(value != null && value.startsWith("'") && value.endsWith("'"))
                      value = value.substring(1,value.length()-1);
                    operat = predicate.visualOperator();
                    // Setting the index to the count ends the loop after the first matching
                    // predicate.
                    iIndex = numItems; //terminate
                  }
                }
              }
            }
          }
          if(value != null)
          {
            PropertySet set = new PropertySet();
            set.putProperty("-17017",attributeName); //AttributeIndex
            set.putProperty("-17016",funct);//FunctionIndex
            set.putProperty("-17018",operat); //OperatorIndex
            set.putProperty("-17019",value); //ValueIndex
            selectedKeyConditions.put(EstablishBaselineHelper.getDisplayName(attribute), 
                                      new Pair(operat,value));
            if(traceMe.isTracing(classOf.Detail))
              traceMe.print("adding default condition:" + set);
            if(conditions == null)
              conditions = new Array();
            conditions.add(set);
          }
        }
      }
    }
    return (Sequence) traceMe.exitFunction(conditions);
  }

  // Private Instance Methods

  private Sequence getDefaultTimespan () {

    Function function = unit.entry(entryOf.Private, "getDefaultTimespan()");

    Sequence      timespan  = null;
    // Reads the -17007 formula. The first predicate of the first expression holds a
    // comma-separated time-span value.
    Sequence      formula   = (Sequence)dataPool.getInitialValue("-17007");

    if (formula != null) {

      ArrayIterator expressionSets  = (ArrayIterator)ExpressionHelper.decomposeFormula(formula, false).elements();

      if (expressionSets != null) {

        ArrayIterator expressionLists = (ArrayIterator)((ExpressionList)expressionSets.get()).elements();

        if (expressionLists != null) {

          String                      predicate       = ((ExpressionPredicate)expressionLists.get()).value();
          StringBuffer                buffer          = new StringBuffer();
          String                      token           = null;
          // Delimiters are returned as tokens, so an empty field shows up as a lone ",", which is
          // written as "0,".
          StringTokenizer             tokenizer       = new StringTokenizer(predicate,",",true);

          if (function.isTracing(classOf.Detail)) {

            function.print("provided predicate = "+predicate);

          }

          int                         timeUnits       = -1;

          if (tokenizer.hasMoreTokens()) {

            token = tokenizer.nextToken();

            // An empty first field selects the "Last" tab. A start time selects the custom tab and
            // loads the start calendar.
            if (token.equals(",")) {

              buffer.append("0,");
              selectedTimeSpan = 0;

            }
            else {

              selectedTimeSpan = 1;

              if (token.startsWith("'") && token.endsWith("'")) {

                  token = token.substring(1,token.length()-1);

              }

              buffer.append(token);
              startDate = FW_Utility.calendarFromCTTimeStamp(token,false).getTime();
              startTimeCalendar.setValue(startDate);

              if (tokenizer.hasMoreTokens()) {

                buffer.append(tokenizer.nextToken());

              }
            }

            timespanTabbedPane.setSelectedIndex(selectedTimeSpan);

          }

          // The second field is the end time, which loads the end calendar.
          if (tokenizer.hasMoreTokens()) {

            token = tokenizer.nextToken();

            if (token.equals(",")) {

              buffer.append("0,");

            }
            else {

              if (token.startsWith("'") && token.endsWith("'")) {

                  token = token.substring(1,token.length()-1);

              }

              buffer.append(token);
              endDate = FW_Utility.calendarFromCTTimeStamp(token,false).getTime();
              endTimeCalendar.setValue(endDate);

              if (tokenizer.hasMoreTokens()) {

                buffer.append(tokenizer.nextToken());

              }

            }

          }

          // The third field is the "Last" amount, kept as text in deltaTimeStr.
          if (tokenizer.hasMoreTokens()) {

            token = tokenizer.nextToken();

            if (token.equals(",")) {

                buffer.append("0,");

            }
            else {

                deltaTimeStr = token;
                buffer.append(token);

                if (tokenizer.hasMoreTokens()) {

                  buffer.append(tokenizer.nextToken());

                }

            }

          }

          // A non-empty fourth field is written as "0".
          if (tokenizer.hasMoreTokens()) {

            token = tokenizer.nextToken();

            if (token.equals(",")) {

              buffer.append("0,");

            }
            else {

                buffer.append("0");

                if (tokenizer.hasMoreTokens()) {

                  buffer.append(tokenizer.nextToken());

                }

            }

          }

          // The fifth field is the unit index. A non-negative value selects it in lastComboBox,
          // with the listener detached so no change is reported.
          if (tokenizer.hasMoreTokens()) {

            token = tokenizer.nextToken();

            if (token.equals(",")) {

              buffer.append("0,");

            }
            else {

                try { timeUnits = Integer.parseInt(token); } catch (Exception ignored) { timeUnits = -1; }

                if (timeUnits >= 0) {

                  deltaTimeUnits = timeUnits;
                  lastComboBox.removeActionListener(this);
                  lastComboBox.setSelectedIndex(deltaTimeUnits);
                  lastComboBox.addActionListener(this);

                }

                buffer.append(token);

                if (tokenizer.hasMoreTokens()) {

                  buffer.append(tokenizer.nextToken());

                }

            }

          }

          // The amount is divided by the unit factor in TimeSpanHelper.UNITS, with the integer
          // remainder dropped, and both the field and the snapshot show the result.
          if (deltaTimeStr != null && timeUnits >= 0) {

              int   deltaValue  = -1;

              try { deltaValue = Integer.parseInt(deltaTimeStr); } catch (Exception ignored) { deltaValue = -1; }

              if (deltaValue >= 0) {

                Integer                   delta         = new Integer(deltaValue / TimeSpanHelper.UNITS[timeUnits]);

                lastTextField.getDocument().removeDocumentListener(this);
                lastTextField.setText(delta.toString());
                deltaTimeStr = delta.toString();
                lastTextField.getDocument().addDocumentListener(this);

              }

          }

          // Three zero fields close the rebuilt predicate, which becomes a TIMESPAN EQ expression
          // on the default time column.
          buffer.append("0,");
          buffer.append("0,");
          buffer.append("0");

          if (function.isTracing(classOf.Detail)) {

            function.print("generated predicate = "+buffer.toString());

          }

          ExpressionDefinition      definition  = new ExpressionDefinition();
          ExpressionList            list        = new ExpressionList();

          list.addPredicate(new ExpressionPredicate("TIMESPAN", TimeSpanHelper.getDefaultColumnAttribute(), "EQ", buffer.toString(), "AND"));
          definition.addExpression(list, "AND");

          timespan = ExpressionHelper.createExpressionSet(definition, true, true);
          buffer   = null;
          tokenizer= null;
          token    = null;

        }

      }

    }

    // With no formula, or when it has no expressions, the last 24 hours are used.
    if (timespan == null) {

      timespan  = TimeSpanHelper.getLast24HourTimespan();

    }

    return ((Sequence)function.exitFunction(timespan));
  }

  private void setTarget () {

    Function                  function            = unit.entry(entryOf.Private, "setTarget()");

    Workspace workspace         = null;
    Navigator                 navigator           = null;

    // The source object decides the mode for the rest of the handler.
    source      = dataPool.getInitialValue("-13029");

    if (function.isTracing(classOf.Detail)) {

      function.print("using source:"+source);

    }

    workspace   = (Workspace)dataPool.getInitialValue("WORKSPACE");

    selectedNavigatorModel = null;

    if (workspace != null) {

      if ((navigator = workspace.getNavigator()) != null) {

        selectedNavigatorModel = navigator.getSelectedModel();

      }

    }

    // TODO: OK to relax this restriction??
    if (selectedNavigatorModel != null) {

      // The navigator model is kept only for a physical node that is neither the
      // PHYSICAL_ENTERPRISE item nor a SYSTEMS item.
      boolean   physNode  = ((Boolean)selectedNavigatorModel.getProperty("PNODE", Boolean.FALSE)).booleanValue();

      if (   !"PHYSICAL_ENTERPRISE".equals(selectedNavigatorModel.getProperty("-1020"))
          && !"SYSTEMS".equals(selectedNavigatorModel.getProperty("-1021A"))
          &&  physNode) {

        if (function.isTracing(classOf.Detail)) {

          function.print("using selectedNavigatorModel:"+selectedNavigatorModel);

        }

      }
      else {

        if (function.isTracing(classOf.Detail)) {

          function.print("not using selectedNavigatorModel:"+selectedNavigatorModel);

        }

        selectedNavigatorModel = null;

      }

    }

      // The target is NODELIST, then NODE, and finally a source property whose name ends in
      // .ORIGINNODE.
      target  = (String)dataPool.getInitialValue("NODELIST");

      isManagedSystemList = target != null && target.trim().length() > 0;

      if (target == null) {

        target  = (String)dataPool.getInitialValue("NODE");

        if (target == null && source instanceof PBased) {

          PBased                    sourceModel = (PBased)source;
          Enumeration               keys        = sourceModel.propertyNames();
          String                    key         = null;

          while (keys.hasMoreElements()) {

            key = (String)keys.nextElement();

            if (key.endsWith(".ORIGINNODE")) {

              target  = (String)sourceModel.getProperty(key);

              if (function.isTracing(classOf.Detail)) {

                function.print("using ORIGINNODE:"+target);

              }
              break;

            }

          }

        }

      }

    if (function.isTracing(classOf.Detail)) {

      function.print("using target:"+target+", isManagedSystemList:"+isManagedSystemList);

    }

    function.exit();
  }

  private void setModel () {

    Function                  function            = unit.entry(entryOf.Private, "setModel()");
    Object                    result              = null;

    // A request is made only when there is a target and at least one numeric column.
    if (target != null && numericColumns != null && numericColumns.size() > 0) {

      // The first try uses the default time span and conditions. If it returns null, the pool's
      // -1000 value is used. If that is null too, the non-numeric ids are added and a request is
      // made without a time span or conditions.
      if (  (result = Analytics.executeRequest(target, numericColumns, getDefaultTimespan(), getDefaultConditions(), null, null)) == null) {

        if ((result = dataPool.getInitialValue("-1000")) == null) {

          for (int i = 0;i < numAttributes;i++) {

            Attribute   attribute =  attributes.elementAt(i);

            if (!attribute.isSupportedType(EstablishBaselineHelper.NUMERIC_TYPES)) {

              numericColumns.add((String)attribute.getProperty("-1020"));

            }

          }

          result  = Analytics.executeRequest(target,numericColumns,null,null,null,null);

        }

      }

      if (result instanceof PBasedTable) {

        model   = (PBasedTable)result;

      }
      else {

        if (function.isTracing(classOf.Detail)) {

          function.print("Error executing analytics request, result:"+result);

        }

      }

      // The data counts as historical only when RequestHelper finds a history attribute in the
      // model.
      isHistorical  = model != null ? (RequestHelper.getAttributeForHistoryQuery(null, model) != null) : false;

      if (!isHistorical) {

        if (dialog != null) {
          dialog.setStatusFromMsgID("MODEL_SIT_HISTORY_WARNING");
        }

        // A non-historical table row as the source replaces the model with a one-row table holding
        // a copy of that row, with its -1020 set to Integer.MAX_VALUE.
        if (model != null && source instanceof PBasedTable.Row && ((PBasedTable.Row)source).getObject() instanceof PBasedArray) {

          PBasedTable.Row  row = (PBasedTable.Row)source;
          Sequence         cols1  = model.getColumns();

          int              size  = cols1 != null ? cols1.size() : 0;
          Sequence         cols2 = new Array(size);

          for (int i = 0; i < size; i++) {

            cols2.put(i, cols1.at(i));

          }

          model = new PBasedTable(cols2);

          if (row.getObject() instanceof PBasedArray) {

            PBasedArray      newRow = new PBasedArray((PBasedArray)row.getObject());

            newRow.putProperty("-1020", Integer.MAX_VALUE);
            model.addRow(newRow);

          }

        }

      }

    }
    else {

      if (function.isTracing(classOf.Detail)) {

        function.print("Error executing analytics request, using node:"+target+", columns:"+numericColumns);

      }

      model   = null;

    }

    function.exit();
  }

  private void setAttributes  () {

    Function            function            = unit.entry(entryOf.Private, "setAttributes()");
    Object              v                   = dataPool.getInitialValue("ATTRIBUTE_TYPE");

    // Attributes are read from the pool's ATTRIBUTE_TYPE vector, and nothing is done when it is
    // empty.
    if (v instanceof Vector && ((Vector)v).size() > 0) {

      Vector<Attribute>         vector              = (Vector)v;
      Attribute                 attribute           = null;
      Object                    element             = null;
      Sequence             showOnList          = dataPool.getInitialValue("-17045") instanceof Sequence ?
                                                   (Sequence)dataPool.getInitialValue("-17045") : null;
      List                      orderedNumerics     = new ArrayList();
      List                      orderedAtomics      = new ArrayList();
      List                      orderedOthers       = new ArrayList();

      numAttributes   = vector.size();
      numericColumns  = new Array();
      keyConditionColumns  = new Array();

      for (int i = 0;i < numAttributes;i++) {

        element   = vector.elementAt(i);

        if (element instanceof Attribute) {

          attribute = (Attribute)element;

          if (attribute.isSupportedType(EstablishBaselineHelper.NUMERIC_TYPES)) {

            orderedNumerics.add(attribute);

            // The -17045 list, when present, limits which numeric ids are requested. Every numeric
            // id is still a key-condition column.
            if (showOnList == null || (showOnList != null && showOnList.contains(attribute))) {

              numericColumns.add((String)attribute.getProperty("-1020"));

            }

            keyConditionColumns.add((String)attribute.getProperty("-1020"));

          }
          else if (attribute.hasAtomize()) {

            orderedAtomics.add(attribute);
            keyConditionColumns.add((String)attribute.getProperty("-1020"));

          }
          else {

            orderedOthers.add(attribute);

          }

        }

      }

      // Order: numeric, then other, then atomizable attributes.
      attributes  = new Vector(numAttributes);

      for (Iterator it = orderedNumerics.iterator(); it.hasNext();) {

        attribute = (Attribute)it.next();
        attributes.add(attribute);

        if (function.isTracing(classOf.Detail)) {

          function.print("adding numeric attribute:"+attribute);

        }

      }

      for (Iterator it = orderedOthers.iterator(); it.hasNext();) {

        attribute = (Attribute)it.next();
        attributes.add(attribute);

        if (function.isTracing(classOf.Detail)) {

          function.print("adding non-numeric, non-atomizable attribute:"+attribute);

        }

      }

      for (Iterator it = orderedAtomics.iterator(); it.hasNext();) {

        attribute = (Attribute)it.next();
        attributes.add(attribute);

        if (function.isTracing(classOf.Detail)) {

          function.print("adding atomizeable attribute:"+attribute);

        }

      }

      orderedNumerics.clear();
      orderedNumerics = null;
      orderedAtomics.clear();
      orderedAtomics = null;
      orderedOthers.clear();
      orderedOthers = null;
      showOnList = null;
      attribute = null;
      element = null;

    }

    function.exit();
  }

  private void showPercentDialog (String chartKey, String limit, Point point) {

    Function                  function            = unit.entry(entryOf.Private, "showPercentDialog(String,String,Point)");

    // The percent dialog edits the selected row's predicate value.
    int                       row                 = attributeTable != null ? attributeTable.getSelectedRow() : -1;

    if (row >= 0) {

      Object                      value           = attributeTable.getValueAt(row, getPredicateIndex());

      if (value instanceof ExpressionPredicate) {

        EstablishBaselineDialog.EstablishBaselinePercentDialog    percentDialog = null;
        ExpressionPredicate               predicate     = (ExpressionPredicate)value;
        String                            formula       = predicate.value();

        if (dialog != null) {

          percentDialog = dialog.new EstablishBaselinePercentDialog(WindowAdapter.getFrame(panel), chartKey, limit, formula, point);
          percentDialog.run();

        }

      }

    }

    function.exit();
  }

  private void showAttributeOptionsDialog (String chartKey, Point point) {

    Function                  function            = unit.entry(entryOf.Private, "showAttributeOptionsDialog(String,Point)");
    EstablishBaselineDialog.EstablishBaselineAttrOptsDialog   optionsDialog  = null;

    if (dialog != null) {

      optionsDialog = dialog.new EstablishBaselineAttrOptsDialog(WindowAdapter.getFrame(panel), chartKey, point);
      optionsDialog.run();

    }

    function.exit();
  }

  private void showFunctionOptionsDialog (String chartKey, Point point) {

    Function                  function            = unit.entry(entryOf.Private, "showFunctionOptionsDialog(String,Point)");

    if (dialog != null) {

      EstablishBaselineDialog.EstablishBaselineFuncOptsDialog   optionsDialog  = dialog.new EstablishBaselineFuncOptsDialog(WindowAdapter.getFrame(panel), chartKey, point);
      optionsDialog.run();

    }

    function.exit();
  }

  private SituationPropertiesDialog.SitInfo showCreateSituationDialog () {

    Function          function            = unit.entry(entryOf.Private, "showCreateSituationDialog()");

    SituationPropertiesDialog.SitInfo   newSitInfo  = null;

    // Both the parent dialog in -17022 and the workspace must be present. Otherwise only an error
    // trace is written.
    JDialog   parentDialog  = (JDialog)dataPool.getInitialValue("-17022");
    Workspace workspace       = (Workspace)dataPool.getInitialValue("WORKSPACE");

    if (workspace != null && parentDialog != null) {

      SituationPropertiesDialog   sitPropDialog = SituationPropertiesDialog.make(WindowAdapter.getFrame(panel), null, workspace);
      PropertySet                 properties    = new PropertySet();

      properties.putProperty("-1032", affinity);
      properties.putProperty("-1021", "SITUATION");

      if (selectedNavigatorModel != null) {

          properties.putProperty("-1020", (String)selectedNavigatorModel.getProperty("-1020"));

      }

      sitPropDialog.setCreateAnotherInProgress(true);
      // Asks for a situation name. A null result means the user gave none.
      newSitInfo =  sitPropDialog.checkSituationName(null, (String)affinity, properties, false);
      sitPropDialog.cleanup();
      sitPropDialog  = null;
      properties     = null;

    }
    else {

      if (function.isTracing(classOf.Error)) {

        function.print("Error launching Create Situation dialog from Establish Baseline dialog, "+(workspace == null ? "workspace is null" : "dialog is null"));

      }

    }

    return (SituationPropertiesDialog.SitInfo)function.exitFunction(newSitInfo);
  }

  private void showSituationEditor (PBasedModel situation, boolean showExpressionEditorOnly) {

    Function          function  = unit.entry(entryOf.Private, "showSituationEditor(PBasedModel)");
    SituationPropertiesDialog   sitPropDialog  = null;

    Workspace workspace = (Workspace)dataPool.getInitialValue("WORKSPACE");
    Frame frame = WindowAdapter.getFrame(panel);
    if (workspace != null && frame != null) {

      // An existing situation opens either the formula editor alone or the full editor with the
      // updated formula. A new one opens under the navigator node when there is one.
      if (dialog.existingSituation) {

        if (showExpressionEditorOnly) {

          sitPropDialog = SituationPropertiesDialog.make(frame, situation, workspace, false);
          sitPropDialog.setStandAlone(true);
          sitPropDialog.setInitialSelection(new PBasedModel((String)situation.getProperty("-1020"), (String)situation.getProperty("-1021"), (String)situation.getProperty("-1022")));
          sitPropDialog.setInitialSitModel(situation);

        }
        else {

          sitPropDialog = SituationPropertiesDialog.make(frame, situation, workspace, false);
          sitPropDialog.setStandAlone(true);
          sitPropDialog.updateSituationFormula(situation);

        }

      }
      else {

        if (selectedNavigatorModel != null) {

          sitPropDialog = SituationPropertiesDialog.make(frame, selectedNavigatorModel, new PBasedModel((String)situation.getProperty("-1020"), (String)situation.getProperty("-1021"), (String)situation.getProperty("-1022")), situation, workspace, false);

        }
        else {

          sitPropDialog = SituationPropertiesDialog.make(frame, situation, workspace, false);
          sitPropDialog.setStandAlone(true);
          sitPropDialog.setInitialSelection(new PBasedModel((String)situation.getProperty("-1020"), (String)situation.getProperty("-1021"), (String)situation.getProperty("-1022")));
          sitPropDialog.setInitialSitModel(situation);

        }

      }

      sitPropDialog.init();
      sitPropDialog.setModal(true);
      sitPropDialog.run();

    }

    function.exit();
  }

    private PBasedModel createSituationModel(SituationPropertiesDialog.SitInfo sitInfo, SituationFormula sitFormula) {
        Function fn = unit.entry(entryOf.Private, "createSituationModel(SitInfo,SituationFormula)");
        // Both arguments are required.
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
        component.putProperty("NAV_CTX_UNKNOWN", selectedNavigatorModel == null);
        if (sitInfo.supportedStates != null)
            component.putProperty("-17040", new Array(sitInfo.supportedStates));
        Array distribution = null;
        if (target != null) {
            distribution = new Array();
            distribution.add(target);
            component.putProperty("-17005", distribution);
        }
        if (sitFormula != null)
            component.putProperty("-17007a", sitFormula.formula());
        Affinity sitAffinity = null;
        // The affinity is recalculated from the distribution when the current affinity is a
        // String. If that fails, the current affinity is kept.
        if (distribution != null && this.affinity instanceof String) {
            try {
                sitAffinity = SituationHelper.CalculateDistributionAffinity((String)this.affinity, distribution);
            } catch (Exception ex) {
                sitAffinity = null;
            }
        }
        component.putProperty("-1032", (sitAffinity != null) ? sitAffinity.toString() : this.affinity);

        StringBuffer sb = null;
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

    private boolean saveSituation(PBasedModel sitModel) {
        Function fn = unit.entry(entryOf.Private, "saveSituation(PBasedModel)");
        boolean success = false;
        // Stores the situation with a SITUATION request constrained by affinity, the first
        // attribute's -16002 value and the navigator node. Any exception gives false.
        if (sitModel != null) {
            String sitname = (String)sitModel.getProperty("-1020");
            try {
                PBasedRequest request = RequestFactory.makeRequest("SITUATION", 1, "", sitname);
                request.putConstraint("-1032", affinity);
                String appName = null;
                if (attributes != null && attributes.size() > 0) {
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

    private SituationFormula createSituationFormula() {
        Function fn = unit.entry(entryOf.Private, "createSituationFormula()");

        StringBuffer fbuff = new StringBuffer();
        SituationFormula formula = null;
        int count = (this.attributeTable != null) ? this.attributeTable.getRowCount() : 0;
        int columnIndex = getPredicateIndex();

        // Builds "*IF" for the first non-blank predicate and "*AND" before each later one. A
        // numeric row gives "*IF *VALUE <-16000>.<-1022> *GT 80".
        for (int i = 0; i < count; i++) {
            Attribute attrDef = getAttribute(i);
            boolean isNumeric = attrDef.isSupportedType(EstablishBaselineHelper.NUMERIC_TYPES);
            Object value = this.attributeTable.getValueAt(i, columnIndex);
            if (value instanceof ExpressionPredicate) {
                ExpressionPredicate pred = (ExpressionPredicate)value;
                String predString = (pred.value() != null) ? pred.value().trim() : null;
                // quote values that contain blanks unless already quoted or a function call
                if (predString != null && predString.indexOf(" ")>0 && predString.indexOf("(")<0 && !(predString.startsWith("'") && predString.endsWith("'")))
                    predString = new StringBuffer ("'").append(predString).append("'").toString();
                // Blank predicates are skipped, and a formula that fails to compile gives null.
                if (predString != null && predString.length() > 0) {
                    fbuff.append(fbuff.length() == 0 ? "*IF " : " *AND ");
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
        Function fn = unit.entry(entryOf.Private, "recalculate()");
        // Nothing runs unless the time span is valid and, when key conditions exist, at least one
        // is ticked.
        if (validateTimespan() && validateConditions()) {
            try {
                UIFeedbackMgr.setForegroundBusy(panel, true, true, false);
                Sequence timespan = getTimeSpan();
                Sequence conditions = getConditions();
                boolean hasFunction = false;
                if (functionTable != null) {
                    int len = EstablishBaselineFunctionTable.getFunctions().length;
                    for (int i = 0; i < len && !hasFunction; i++) {
                        boolean b = (functionTable.getValueAt(i, 0) instanceof Boolean) ? ((Boolean)functionTable.getValueAt(i, 0)).booleanValue() : false;
                        if (b)
                            hasFunction = true;
                    }
                }
                // If any function is checked, the numeric columns are requested. Otherwise only
                // the key-condition columns are requested.
                Array columns = (hasFunction ? this.numericColumns : this.keyConditionColumns);
                Object object = null;

                Sequence calendars = null;
                Sequence inlineCalendars = null;
                if (this.target != null && columns != null) {
                    if (this.overrides != null) {
                        // Calendars apply only in override mode.
                        calendars = getCalendars();
                        inlineCalendars = getInlineCalendars();
                    }
                    object = Analytics.executeRequest(this.target, columns, timespan, conditions, getFunctions(), calendars, inlineCalendars);
                }
                if (object instanceof PBasedTable || object instanceof PropertySet) {
                    PropertySet result = (object instanceof PropertySet ) ? (PropertySet)object : null;
                    // The result is either a table, or a PropertySet whose -1000 holds the table
                    // and whose other entries hold function results.
                    this.model = (object instanceof PBasedTable) ? (PBasedTable)object :
                               (result != null && result.getProperty("-1000") instanceof PBasedTable) ?
                                (PBasedTable)result.getProperty("-1000") :
                                null;
                    if (this.model != null) {
                        boolean acceptable = true;
                        // A managed system list in override mode, a model flagged -17610, or a
                        // multi-row attribute without a usable key condition makes the result
                        // unacceptable for charting.
                        if (this.overrides != null && this.isManagedSystemList) {
                            acceptable = false;
                        }
                        boolean isTooBig = false;
                        if (acceptable) {
                            isTooBig = this.model.containsProperty("-17610");
                            if (isTooBig)
                                acceptable = false;
                            else if (this.overrides != null && selectedOverrideIndex >= 0) {
                                // with multiple-row occurrence the chart needs a key condition
                                String occurs = occurs();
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
                            // Only an accepted result copies its first row into the predicates.
                            setConditions();
                        }

                        if (this.chartAdapter != null) {
                            String warningMessage = null;
                            this.isChartEnabled = acceptable;
                            if (!this.isChartEnabled) {
                                if (isTooBig) {
                                    Integer maxmsize = Analytics.getMaxModelingSize();
                                    String maxsize = (maxmsize != null) ? maxmsize.toString() : "2500";
                                    String nls = msgBundle.getString("CHART_UNAVAILABLE4_TEXT");
                                    warningMessage = FixMessageFormat.format(nls, new String[] { maxsize });
                                } else if (this.overrides != null) {
                                    warningMessage = (this.isManagedSystemList) ? msgBundle.getString("CHART_UNAVAILABLE_TEXT") : msgBundle.getString("CHART_UNAVAILABLE1_TEXT");
                                }
                            }
                            setChartEnabled(this.isChartEnabled, warningMessage);
                            if (this.isChartEnabled) {
                                // Cached schedules are dropped only when the time span changed.
                                if (hasTimespanChanged())
                                    this.chartAdapter.clearScheduleCache();
                                updateChartFromModel();

                                removeChartMarkers(false);
                                this.chartAdapter.removeHistoricalBaselines();
                                updateHistoricalBaselines(timespan);
                                showChartSeries();
                            }
                            else {
                                // A rejected result clears the markers, the ranges and every data
                                // view's source.
                                removeChartMarkers();
                                removeChartThresholds();
                                int count = (this.chartAdapter != null && this.chartAdapter.getChart() != null) ? this.chartAdapter.getChart().getNumData() : 0;
                                for (int i = 0; i < count; i++) {
                                    this.chartAdapter.getChart().getDataView(i).setDataSource(null);
                                }
                            }
                        }
                        if (result != null) {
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
                // Whatever the outcome, the button is disabled and the current controls become the
                // new snapshot.
                setRecalculateButtonEnabled(false);
                if (this.calendarButton != null && this.calendarButton.isSelected())
                    this.calendarButton.setSelected(false);
                // save current settings
                this.selectedTimeSpan = this.timespanTabbedPane.getSelectedIndex();
                this.deltaTimeStr = this.lastTextField.getText();
                this.deltaTimeUnits = this.lastComboBox.getSelectedIndex();
                // The time-column index is taken from the "Last" combo box on tab 0, and otherwise
                // from the custom tab's combo box.
                this.selectedTimeColumnIdx = (this.selectedTimeSpan == 0) ? this.timespanLastAttributeComboBox.getSelectedIndex() :
                                                                         this.timespanCustomAttributeComboBox.getSelectedIndex();
                this.startDate = this.startTimeCalendar.getValue();
                this.endDate = this.endTimeCalendar.getValue();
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
                if (selectedFunctions == null)
                    selectedFunctions = new ArrayList<Pair>(size);
                else
                    selectedFunctions.clear();
                // Saves (name, argument text) for each function whose check-box editor is
                // selected.
                for (int i = 0; i < size; i++) {
                    Analytics.Function f = funcs[i];
                    boolean selected = false;
                    TableCellRenderer renderer = functionTable.getCellRenderer(i, 0);
                    if (renderer instanceof DefaultCellEditor && ((DefaultCellEditor)renderer).getComponent() instanceof JCheckBox)
                        selected = ((JCheckBox)((DefaultCellEditor)renderer).getComponent()).isSelected();
                    if (selected) {
                        Pair entry = new Pair();
                        entry.first = f.getName();
                        renderer = functionTable.getCellRenderer(i, 2);
                        if (renderer instanceof DefaultCellEditor)
                            entry.second = ((JTextField)((DefaultCellEditor)renderer).getComponent()).getText();
                        selectedFunctions.add(entry);
                    }
                }

                // save key condition expressions
                if (this.attributeTable != null) {
                    // Saves (operator, value) for each ticked key-condition row, keyed by display
                    // name.
                    this.selectedKeyConditions.clear();
                    int keyCol = getKeyConditionIndex();
                    if (keyCol >= 0) {
                        int predCol = getPredicateIndex();
                        int rowCount = this.attributeTable.getRowCount();
                        for (int i = 0; i < rowCount; i++) {
                            String attrName = getAttributeName(i);
                            Object val = attributeTable.getValueAt(i, keyCol);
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
                        Object value = table.getValueAt(this.selectedOverrideIndex, i);
                        if (value instanceof ExpressionPredicate) {
                            ExpressionPredicate cond = (ExpressionPredicate)value;
                            String cvalue = cond.value();
                            if (cvalue != null && cvalue.startsWith("'") && cvalue.endsWith("'"))
                                cvalue = cvalue.substring(1,cvalue.length()-1);
                            // In override mode, saves the unquoted value of each predicate in the
                            // selected row under its raw attribute name.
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

  private void updateHistoricalBaselines(Sequence sequence) {
    Function f = unit.entry(entryOf.Private, "updateHistoricalBaselines(Sequence)");
    // Historical baselines are drawn only on the daily tab when last-N or this-day is ticked.
    if (timespanTabbedPane != null && timespanTabbedPane.getSelectedIndex() == 2 &&
        chartAdapter != null && chartAdapter.getState() != null &&
        (lastNCheckbox.isSelected() || thisDayCheckbox.isSelected())) {
      if (chartAdapter.getChart().getLegend() != defaultLegend)  {
        defaultLegend.setAnchor(32);
        chartAdapter.getChart().setLegend(defaultLegend);
      }

      // The state list starts with two -1 entries, then this day's time or -1. Then comes one 0
      // per weekday, or five -1 entries followed by one 0 per calendar day, or a single -1 when
      // last-N is off.
      Sequence placeholder = new Array();
      placeholder.add(-1L);
      placeholder.add(-1L);
      placeholder.add(thisDayCheckbox.isSelected() ? thisDayButton.getDate().getTime() : -1L);
      if (lastNCheckbox.isSelected()) {
        // Calendar days with index 2 (value 3) append five -1 entries and three 0 entries.
        int size = lastNComboBox.getSelectedIndex() + 1;
        if (weekdaysRadioButton.isSelected()) {
          for (int i = 0; i < size; i++) placeholder.add(0L);
        }
        else {
          for (int i = 0; i < lastNWeekdaysList.length; i++) placeholder.add(-1L);
          for (int i = 0; i < size; i++) placeholder.add(0L);
        }
      }
      else placeholder.add(-1L);

      MutablePBased state = chartAdapter.getState();
      String attributeName = (timespanLastAttributeComboBox == null || !(timespanLastAttributeComboBox.getSelectedItem() instanceof TimeSpanTimeColumn))
                             ? RequestHelper.getDefaultColumnAttribute() : ((TimeSpanTimeColumn) timespanLastAttributeComboBox.getSelectedItem()).attributeName();
      state.putProperty("-4680", attributeName);
      state.putProperty("-4677", placeholder);
      chartAdapter.setHistoricalBaselinesFromState(TimeSpanHelper.getConstraintValue(sequence), attributeName, true);
    }
    else {
      // Without baselines, the legend returns to the one that matches the chart kind.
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
    int k = (attributeTable != null) ? getKeyConditionIndex() : -1;
    if (k >= 0) {
      // With a key-condition column, at least one row must be ticked. A failure clears the saved
      // conditions and the chart.
      for (int i = 0, n = attributeTable.getRowCount(); i < n && !result; i++) {
        Object o = attributeTable.getValueAt(i, k);
        result = (o instanceof Boolean) ? ((Boolean) o).booleanValue() : false;
      }
    }
    else result = true;
    if (!result) {
      selectedKeyConditions.clear();
      if (chartAdapter != null) chartAdapter.clearChart();
    }
    return f.exitFunction(result);
  }

  private boolean validateTimespan() {
    Function f = unit.entry(entryOf.Private, "validateTimespan()");
    boolean result = true;
    // On the "Last" tab the amount times the unit factor must lie in 1 to 1006387200. Text "0"
    // gives 0 and fails.
    if (timespanTabbedPane.getSelectedIndex() == 0) { /*Last*/
      if (lastTextField.getText().trim().length() == 0) result = false;
      else {
        int n = Integer.valueOf(lastTextField.getText()).intValue() * TimeSpanHelper.UNITS[lastComboBox.getSelectedIndex()];
        if (n > 1006387200 || n < 1) {
          result = false;
          JOptionPane.showMessageDialog(WindowAdapter.getFrame(panel), msgBundle.getString("TIME_SPAN_INVALID_INTERVAL_MSG"), bundle.getString("KFWz0032548"), JOptionPane.ERROR_MESSAGE);
        }
      }
    }
    else if (timespanTabbedPane.getSelectedIndex() == 1) { /*DataRange*/
      // On the custom tab the end may not be before the start. The comparison uses their timestamp
      // strings.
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
        // Each predicate editor is opened and closed to commit its predicate.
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
    // An open predicate editor is closed first so its text reaches the formula.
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
        if (info != null) situation = createSituationModel(info, formula);
      }
      else {
        // Editing re-reads the definition named by the source formula. It counts as new only when
        // the formula text differs.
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
        if (isNew) {
          // A changed situation loses -17007b, an interval of -1 is replaced with 90, and the
          // target is set as a direct managed system distribution.
          if (situation.containsProperty("-17007b")) {
            situation.removeProperty("-17007b");
          }

          Number interval = (Number) situation.getProperty("-17003");
          if (interval != null && interval.intValue() == -1) {
            situation.putProperty("-17003", Integer.valueOf(90));
          }

          if (target != null) {
            PBasedModel resource = null;
            Array placeholder = new Array();
            if (ManagedSystemListHelper.IsSystemMSL(target)) resource = new ObjectGroup(target, "MANAGED_SYSTEM", "");
            else resource = new PBasedModel(target, "MANAGED_SYSTEM", "");
            resource.putProperty("IS_DIRECT", Boolean.TRUE);
            resource.putProperty("IS_INDIRECT", Boolean.FALSE);
            placeholder.pushBack(resource);

            situation.putProperty("-17005", placeholder);
          }
          situation.putProperty("-1032", SituationHelper.CalculateSituationAffinity(situation).toString());
          if (createSituation) situation.putProperty("BASELINE", Boolean.TRUE);
        }
        // The situation editor is shown, then this dialog is cancelled.
        showSituationEditor(situation, createSituation);
        dialog.editCancel(null);
      }
    }
    else {
      // With errors or no formula, both situation buttons are disabled.
      dialog.createSituationButton.setEnabled(false);
      dialog.editSituationButton.setEnabled(false);
    }
    f.exit();
  }

  private void selectAttribute(int row) {
    Function f = unit.entry(entryOf.Private, "selectAttribute(int)");
    // Reselecting the same row does nothing.
    if (row != selectedAttributeIndex) {
      setAttributeEnabled(false);
      selectedAttributeIndex = row;
      setAttributeEnabled(true);
      selectAttribute((selectedAttributeIndex >= 0) ? getAttribute(selectedAttributeIndex) : null);
    }
    f.exit();
  }

  private void selectAttribute(Attribute attribute) {
    Function f = unit.entry(entryOf.Private, "selectAttribute(Attribute)");
    // Selecting an attribute clears the function choices. Numeric attributes enable the function
    // panel, the scroll mode and the threshold display, and cancel zoom or schedule mode.
    defaultFunctionPanel();
    if (isChartEnabled) showChartSeries();
    if (attribute != null) {
      boolean isSupportedType = attribute.isSupportedType(EstablishBaselineHelper.NUMERIC_TYPES);
      setFunctionPanelEnabled(isSupportedType);
      if (isChartEnabled) {
        showChartThreshold();
        JCChartAdapter.JCChartWrapper chart = (chartAdapter != null) ? chartAdapter.getChart() : null;
        if (chart != null) {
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
      // Clears the selection, removes the highlight, shows all series, removes markers and ranges,
      // and cancels any zoom.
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
      // In table mode, a ticked row must match its saved (operator, value) pair. An unticked row
      // differs when a pair is saved for it.
      int c = getKeyConditionIndex(), p = getPredicateIndex();
      if (c >= 0) {
        for (int i = 0, n = attributeTable.getRowCount(); i < n && !changed; i++) {
          String attribute = getAttributeName(i);
          TableCellRenderer renderer = attributeTable.getCellRenderer(i, c);
          boolean value = ((renderer instanceof DefaultCellEditor) && (((DefaultCellEditor) renderer).getComponent() instanceof JCheckBox)) ?
                          ((JCheckBox) ((DefaultCellEditor) renderer).getComponent()).isSelected() : false;
          if (value) {
            Pair iv = selectedKeyConditions.get(attribute);
            if (iv != null) {
              ExpressionPredicate predicate = null;
              // The row being edited is compared using its editor's value.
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
                if (key != null && key.startsWith("\'") && key.endsWith("\'")) key = key.substring(1, key.length() - 1);
                String value2 = predicate.value();
                if (value2 != null && value2.startsWith("\'") && value2.endsWith("\'")) value2 = value2.substring(1, value2.length() - 1);
                // Unquoted values are compared. For example, saved ("GT", "80") against live GT
                // '80' is unchanged.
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
        // In override mode each cell value is compared against the pair saved for its attribute. A
        // blank cell counts as a change when any pairs are saved.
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
          // If rows were removed, the selection is forgotten and the chart is cleared.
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

	private boolean hasTimespanChanged()
	{
		Function f = unit.entry(entryOf.Private, "hasTimespanChanged()");
		
		// A different tab always counts as a change. Otherwise only the fields of the saved tab
		// are compared.
		boolean result = (selectedTimeSpan != timespanTabbedPane.getSelectedIndex());
		
		if (!result)
		{
			switch (selectedTimeSpan)
			{
				case 0:
					String str = lastTextField.getText();		// the text field for delta time
					// On the "Last" tab, text "48" against a saved "24" is a change. Empty text is
					// not.
					result = (str != null && str.length() > 0 && !str.equals(deltaTimeStr));
					if (!result)
						result = (lastComboBox.getSelectedIndex() != -1 && lastComboBox.getSelectedIndex() != deltaTimeUnits);
					if (!result)
						result = (timespanLastAttributeComboBox.getSelectedIndex() != -1 && 
								  timespanLastAttributeComboBox.getSelectedIndex() != selectedTimeColumnIdx); 
					break;
					
				case 2:
					result = (startTimeComboBox.getSelectedIndex() != startHour ||
							  endTimeComboBox.getSelectedIndex()   != endHour);
					
					if (!result)
						result = ((calendarDaysSelected && !caldaysRadioButton.isSelected()) ||
								  (!calendarDaysSelected &&  caldaysRadioButton.isSelected()));
					
					if (!result)
						result = (lastNDays != ((Integer)lastNComboBox.getSelectedItem()).intValue());
					
					if (!result)
					{
						Calendar	buttonCalendar = null;
						Calendar	newCalendar    = null;
					
						buttonCalendar = Calendar.getInstance();
						newCalendar    = Calendar.getInstance();
						
						// The day is compared by year and day of year, so a different time on the
						// same day is not a change.
						buttonCalendar.setTime(selectedDate);
						newCalendar.setTime(thisDayButton.getDate());
						result = (buttonCalendar.get(Calendar.DAY_OF_YEAR) != newCalendar.get(Calendar.DAY_OF_YEAR) ||
								  buttonCalendar.get(Calendar.YEAR)        != newCalendar.get(Calendar.YEAR));
					
						buttonCalendar = null;
						newCalendar    = null;
					}
					
					if (!result)
						result = (lastNDaysSelected != lastNCheckbox.isSelected());
					
					if (!result)
						result = (thisDaySelected != thisDayCheckbox.isSelected());

					break;
					
				case 1:
					Date sDate = (Date)startTimeCalendar.getValue();
					result = (sDate != null && !sDate.equals(startDate));
					if (!result)
					{
						Date eDate = (Date)endTimeCalendar.getValue();
						result = (eDate != null && !eDate.equals(endDate));
					}
					if (!result)
						result = (timespanCustomAttributeComboBox.getSelectedIndex() != -1 && 
								  timespanCustomAttributeComboBox.getSelectedIndex() != selectedTimeColumnIdx);
					break;
					
				default:
					break;
			}
		}
		
		return (f.exitFunction(result));
	}
	
	private boolean hasFunctionChanged()
	{
		Function f = unit.entry(entryOf.Private, "hasFunctionChanged()");
		
		boolean result = false;
		
		Analytics.Function[] fns = EstablishBaselineFunctionTable.getFunctions();
		int size = fns.length;
		
		if (selectedFunctions == null)
		{
			selectedFunctions = new ArrayList<Pair>(size);
		}
		
		// A function counts as changed when it is checked without a saved pair, when its argument
		// text differs from the saved one, or when it is unchecked but was saved.
		for (int i=0; i<size && !result; i++)
		{
			Analytics.Function fn = fns[i];
			String name = fn.getName();
			Pair savedPair = null;
			
			Iterator it = selectedFunctions.iterator();
			while (it.hasNext())
			{
				Pair p = (Pair)it.next();
				if (name.equals(p.first))
				{
					savedPair = p;
					break;
				}
			}
			
			// see if the function is selected (user has checked the box)
			boolean isSelected = false;
			TableCellRenderer r = functionTable.getCellRenderer(i,0);
			if ((r instanceof DefaultCellEditor) && 
				(((DefaultCellEditor)r).getComponent() instanceof JCheckBox))
			{
				isSelected = ((JCheckBox)((DefaultCellEditor)r).getComponent()).isSelected();
			}
			
			if (isSelected)
			{
				if (savedPair == null)
				{
					result = true;						// selected but not saved -- has changed, need to recalculate baseline
				}
				else
				{
					String savedThreshold = (String)savedPair.second;
					String threshold = null;
					Object tval = functionTable.getValueAt(i,2); 
					if (tval instanceof Integer)
					{
						threshold = ((Integer)tval).toString();	
					}
					else if (tval instanceof String)
					{
						threshold = (String)tval;
					}
					
					result = (savedThreshold == null ? threshold != null : 
							  (threshold     == null ? true :
							   		(!savedThreshold.equals(threshold))));
				}
			}
			else if (savedPair != null)
			{
				result = true;						// was selected but user un-selected, need to recalculate baseline
			}
		}

		return (f.exitFunction(result));
	}
	
	private boolean areCellsInError()
	{
		Function f = unit.entry(entryOf.Private, "areCellsInError()");
		
		boolean result = false;
		
		// loop thru all rows, go get the renderer
		if (attributeTable != null)
		{
			int numRows = attributeTable.getRowCount();
			int col = getPredicateIndex();

			for (int i=0; i<numRows && !result; i++)
			{
				// Reports an error as soon as any predicate renderer flags one.
				TableCellRenderer r = attributeTable.getCellRenderer(i, col);
				if (r instanceof PredicateCellRenderer)
				{
					PredicateCellRenderer pr = (PredicateCellRenderer)r;
					result = pr.areCellsInError();
				}
			}
		}
		
		return (f.exitFunction(result));
	}
	
	private void defaultFunctionPanel()
	{
		Function f = unit.entry(entryOf.Private, "defaultFunctionPanel()");
		
		// The saved function choices are emptied along with the table defaults.
		if (selectedFunctions == null)
		{
			selectedFunctions = new ArrayList<Pair>(EstablishBaselineFunctionTable.getFunctions().length);
		}
		else
		{
			selectedFunctions.clear();
		}
		
		// The listeners are detached so resetting the table does not trigger tableChanged.
		functionTable.getSelectionModel().removeListSelectionListener(this);
		functionTable.getModel().removeTableModelListener(this);
		functionTable.defaultValues();
		functionTable.getModel().addTableModelListener(this);
		functionTable.getSelectionModel().addListSelectionListener(this);
		
		f.exit();
	}

}
