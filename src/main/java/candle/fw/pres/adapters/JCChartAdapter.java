package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Analytics;
import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.TimeSpanHelper;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.Context;
import candle.fw.pres.PresentationAdapter;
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
import com.klg.jclass.chart.JCChart;
import com.klg.jclass.chart.JCChartLabel;
import com.klg.jclass.chart.JCChartLegendManager;
import com.klg.jclass.chart.JCChartStyle;
import com.klg.jclass.chart.JCDataIndex;
import com.klg.jclass.chart.JCMarker;
import com.klg.jclass.util.legend.JCLegend;
import com.klg.jclass.util.legend.JCLegendItem;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * The chart views of a query's rows. The view's state (its "-1029") holds what the properties
 * pages set: the chart type ("-4201"), 3D effect ("-4202"), header ("-4203a" shown, "-4204" border,
 * "-4205" text, "-4206".."-4208" font), footer ("-4209", "-4210", "-4211".."-4213"), legend
 * ("-4214" shown, "-4215" border, "-4216" position, "-4217".."-4219" font, "-4621"/"-4622" trim,
 * "-4623" beside the chart), the series' labels and styles ("-4220", ChartSeries), the axes
 * ("-4221"/"-4222" shown, "-4223"/"-4233" titles shown with texts "-4224"/"-4234" and fonts
 * "-4225".."-4227"/"-4235".."-4237", tick fonts "-4229".."-4231"/"-4239".."-4241", "-4243" grid),
 * duration ("-4247" seconds) and refresh ("-2021" seconds), chart thresholds ("-4640") and
 * markers ("-4641"), overlays (attribute styles " -4600", axis "-4609".."-4620") and the filters
 * ("-4050": plotted attributes "-4057", category column "-4052"). The rows' data becomes a chart
 * model by the chart implementation of the data: realtime (a sample per refresh), historical (the
 * rows by timestamp) or historical followed by realtime samples; a view without implementations
 * shows the rows as points (bar chart).
 */
public class JCChartAdapter extends PresentationAdapter
{
	static Unit unit = new Unit("JCChartAdapter", "candle.fw.pres.adapters", "1.0");
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	protected static final Boolean DEFAULT_SHOW_CHART_LABEL = Boolean.FALSE;
	/** The baselines a line chart may show: statistical, historical, situation. */
	protected static final Integer[] BASELINES = { 0, 1, 2 };
	/** The key of the overlays' data view (second value axis) in chartDataViewTable. */
	protected static final int OVERLAY_VIEW = 16;
	static final String OVERLAYS = " -4600";
	static final String CURRENT_TIME_MARKER = "__CurrentTimeMarker__";
	/** The label of the threshold line an established baseline shows. */
	static final String THRESHOLD = "__EstablishBaselineThreshold__";
	/** The legend anchors of the positions of the legend page (right, upper right, ... bottom). */
	static final int[] LEGEND_ANCHORS = { JCLegend.EAST, JCLegend.NORTHEAST, JCLegend.SOUTHEAST, JCLegend.WEST,
		JCLegend.NORTHWEST, JCLegend.SOUTHWEST, JCLegend.NORTH, JCLegend.SOUTH };
	/**
	 * Lines without a colour cycle through these by position.
	 */
	static final Color[] THRESHOLD_COLORS = { Color.red, new Color(255, 200, 0), Color.blue };

	/** Told when the chart is zoomed in or out. */
	public interface ZoomListener
	{
		public void zoomInPerformed();
		public void zoomOutPerformed();
	}

	/** Told of a daily schedule (start and end time) picked on the time axis. */
	public interface CreateScheduleListener
	{
		public void scheduleCreated(Calendar start, Calendar end);
	}

	/** A chart of one kind of data (realtime, historical...). */
	public interface IChartImpl
	{
		/** Makes the chart model of the filtered model and shows it. */
		void createChart();
	}

	/** The baseline a chart draws for a situation that monitors a managed system's value. */
	public static class MonitoredBaseline
	{
		private final String name;
		private final String displayName;
		private final String node;
		private final Container container;

		public MonitoredBaseline(String name, String displayName, String node, Container container)
		{
			this.name = name;
			this.displayName = displayName;
			this.node = node;
			this.container = container;
		}

		/** The situation's name. */
		public String getName()
		{
			return name;
		}

		public String getDisplayName()
		{
			return displayName;
		}

		/** The managed system the situation is monitored on. */
		public String getNode()
		{
			return node;
		}

		/** The chart's component, the parent of the dialogs opened on the baseline. */
		public Container getContainer()
		{
			return container;
		}
	}

	/** A chart implementation: its model made anew when the data or settings no longer fit. */
	protected abstract class AbstractChartImpl implements IChartImpl
	{
		/** A realtime sample: the table's first row. */
		protected PBasedTable createLimitedModel(PBasedTable model)
		{
			return createLimitedModel(model, 1);
		}

		/** The table with its first rows rows only. */
		protected PBasedTable createLimitedModel(PBasedTable model, int rows)
		{
			if (model == null)
				return null;
			PBasedTable limited = new PBasedTable(model.getColumns());
			limited.setProperties(model.getProperties());
			// rows <= 0 gives an empty table with the same columns.
			for (int i = 0; i < Math.min(rows, model.getRowCount()); i++)
				limited.addRow(model.getRow(i));
			return limited;
		}

		/**
		 * Clears the chart when its model can't take the table: the category, overlays or plotted
		 * attributes changed, or the data turned historical or realtime; answers whether it did.
		 */
		protected boolean disconnectDataSourceIfNeeded(ChartDataView dataView, PBasedTable model)
		{
			// The checks are joined with a non-short-circuit | so every one runs.
			// setCategoryFromState and isOverlayChanged record the current category and overlays
			// as they compare, and a skipped check would leave its record stale for the next
			// table.
			boolean disconnect = setCategoryFromState() | isOverlayChanged() | isLegendLabelChanged(model)
				| modelCleared | hadHistoricalData != isHistorical;
			if (disconnect)
				clearChart();
			return disconnect;
		}
	}

	/** A chart of samples taken at each refresh, over its duration. */
	protected abstract class AbstractRealtimeChart extends AbstractChartImpl
	{
		/** Adds the sample of the filtered model; answers whether the model's structure changed. */
		protected boolean addSample()
		{
			Function f = unit.entry(entryOf.Public, "AbstractRealtimeChart.addSample()");
			boolean reset = append(modelAdapter, filteredModel, categoryFilteredIndex, historyFilteredIndex);
			if (overlayAdapter != null && overlayModel != null)
				reset |= append(overlayAdapter, overlayModel, overlayCategoryFilteredIdx, overlayHistoryFilteredIdx);
			chart.repaint();
			// The legend is laid out again only when the series changed.
			if (reset)
				chart.getLegend().revalidate();
			return f.exitFunction(reset);
		}

		private boolean append(JCLabelledChartModel model, PBasedTable table, int categoryIndex, int historyIndex)
		{
			if (model instanceof JCIHistRealtimeChartMdl)
				return ((JCIHistRealtimeChartMdl) model).appendDataItems(table, unfilteredModel, categoryUnfilteredIndex,
					categoryIndex, historyUnfilteredIndex, historyIndex, System.currentTimeMillis(), chart.getDataView(0).getXAxis());
			if (!(model instanceof JCIRealtimeChartMdl))
				return false;
			double now = model.getCurrentTime();
			// With a start of 0, a duration of 600 and now at 610, the oldest samples shift out.
			boolean shift = now - model.getStartTime() > getMaxDuration();
			// A realtime chart takes only the table's first row.
			return ((JCIRealtimeChartMdl) model).appendDataItems(createLimitedModel(table), unfilteredModel, now, shift);
		}

		/** The seconds of samples kept. */
		protected double getMaxDuration()
		{
			return duration;
		}
	}

	/** Follows the changes of the view's state. */
	public class ChartPropertyListener implements PBasedModel.Listener
	{
		public void propertyChanged(PBasedEvent event)
		{
			// "-15030" names the key that changed. Events raised by putState while inStateUpdate
			// is set are ignored, so the view does not redo what it wrote itself.
			Object name = event == null ? null : event.getPropertyElement("-15030").getValue();
			if (!(name instanceof String) || inStateUpdate)
				return;
			String id = (String) name;
			// The ranges compare strings, not numbers, so any key alphabetically between the
			// bounds takes the branch, a longer one such as "-42070" too. The first matching
			// branch wins.
			if (id.equals("-4201"))
				setChartTypeFromState();
			else if (id.equals("-4202"))
				set3DEffectFromState();
			else if (id.startsWith("-4203") || id.equals("-4204") || id.equals("-4205") || id.compareTo("-4206") >= 0 && id.compareTo("-4208") <= 0)
				setHeaderFromState();
			else if (id.compareTo("-4209") >= 0 && id.compareTo("-4213") <= 0)
				setFooterFromState();
			else if (id.compareTo("-4214") >= 0 && id.compareTo("-4219") <= 0 || id.compareTo("-4621") >= 0 && id.compareTo("-4623") <= 0)
				setLegendFromState();
			else if (id.equals("-4220"))
				setLegendLabelFromState();
			else if (id.equals("-4679"))
				setHistoricalBaselinesFromState();
			else if (id.equals("-4676"))
				setMonitoredBaselinesFromState();
			else if (id.compareTo("-4221") >= 0 && id.compareTo("-4243") <= 0 || id.equals("-4640") || id.equals("-4641"))
				setChartStyleFromState();
			else if (id.equals("-2021") || id.startsWith("-4247") || id.startsWith("-4250") || id.equals("-4050") || id.equals("-4683")
				|| id.equals(OVERLAYS) || id.compareTo("-4609") >= 0 && id.compareTo("-4620") <= 0)
				updateComponentFromModel();
		}

		public void propertyAdded(PBasedEvent event)
		{
			propertyChanged(event);
		}

		public void propertyRemoved(PBasedEvent event)
		{
			propertyChanged(event);
		}
	}

	/** Legend items drawn as a shaded box of the series' colour beside their text (area and pie charts). */
	public static class ShadedFillLegendManager extends JCChartLegendManager
	{
		public ShadedFillLegendManager(JCChart chart)
		{
			super(chart);
		}

		public List getLegendItems(FontMetrics fm)
		{
			List lists = super.getLegendItems(fm);
			for (Object l : lists)
				for (Object i : (List) l)
					if (((JCLegendItem) i).contents != null)
						((JCLegendItem) i).drawType = 5;
			return lists;
		}

		public void drawLegendItem(Graphics g, Font f, JCLegendItem item)
		{
			// The box is shaded only for a colour symbol with a known position.
			if (item.symbol instanceof Color && item.pos != null && item.textDim != null)
			{
				Color c = (Color) item.symbol;
				((Graphics2D) g).setPaint(new GradientPaint(item.pos.x - 16, 0, c, item.pos.x - 6, 0, ChartUtility.getShadingColor(c)));
				// The 10 by 10 box sits 16 pixels left of the item, with the gradient across its
				// width.
				g.fillRect(item.pos.x - 16, item.pos.y + 3, 10, 10);
				// The text super draws comes out black.
				g.setColor(Color.black);
			}
			super.drawLegendItem(g, f, item);
		}
	}

	/** The chart component; picks the point under the mouse. */
	public class JCChartWrapper extends JCChart
	{
		/** The point of the data view nearest p (chart coordinates), or null. */
		public JCDataIndex pick(Point p)
		{
			Point q = new Point(p.x - getChartArea().getX(), p.y - getChartArea().getY());
			// Without data views there is nothing to pick.
			return getNumData() > 0 ? getChartArea().pick(q, getDataView(0)) : null;
		}

		public JCChartAdapter getAdapter()
		{
			return JCChartAdapter.this;
		}

		private final List<ZoomListener> zoomListeners = new ArrayList<ZoomListener>();
		private final List<CreateScheduleListener> scheduleListeners = new ArrayList<CreateScheduleListener>();

		public void addZoomListener(ZoomListener l)
		{
			zoomListeners.add(l);
		}

		public void removeZoomListener(ZoomListener l)
		{
			zoomListeners.remove(l);
		}

		public void addScheduleListener(CreateScheduleListener l)
		{
			scheduleListeners.add(l);
		}

		public void removeScheduleListener(CreateScheduleListener l)
		{
			scheduleListeners.remove(l);
		}

		/** How many zooms zoomOut can undo: none, the chart stand-in has no zoom interaction. */
		public int getZoomCount()
		{
			return 0;
		}

		/** Undoes the last zoom, telling the zoom listeners. */
		public void zoomOut()
		{
			// The copy lets a listener remove itself while being told.
			for (ZoomListener l : new ArrayList<ZoomListener>(zoomListeners))
				l.zoomOutPerformed();
		}

		/** Undoes all zooms, telling no one. */
		public void cancelZoom()
		{
		}

		/** Draws the threshold of the attribute shown (a line at value across the value axis; the stand-in draws no operator). */
		public void setThresholdValue(Number value, String operator)
		{
			if (getNumData() == 0)
				return;
			ChartDataView view = getDataView(0);
			// The old threshold lines are removed backward so indexes stay valid. A null value
			// only removes them.
			for (int i = view.getNumMarkers() - 1; i >= 0; i--)
				if (THRESHOLD.equals(view.getMarker(i).getLabel()))
					view.removeMarker(i);
			if (value != null)
				marker(view, THRESHOLD, value.doubleValue(), THRESHOLD_COLORS[0], true);
		}
	}

	/** Shows the legend beside the chart, the divider dragged to hide it. */
	public class LegendSplitPanel extends JSplitPane
	{
		LegendSplitPanel()
		{
			super(JSplitPane.HORIZONTAL_SPLIT, true);
			// Extra width goes to the chart, and the legend keeps its width.
			setResizeWeight(1.0);
			setOneTouchExpandable(true);
		}

		public void collapseLegend()
		{
			// The divider moves to the right edge, hiding the legend.
			setDividerLocation(1.0);
		}
	}

	protected JCChartWrapper chart = new JCChartWrapper();
	protected IChartImpl[] chartImplList;
	protected JCLabelledChartModel modelAdapter, overlayAdapter;
	protected PBasedTable filteredModel, unfilteredModel, overlayModel;
	protected String categoryColumnId, oldCategoryColumnId, historyColumnId;
	protected int categoryUnfilteredIndex = -1, categoryFilteredIndex = -1, historyUnfilteredIndex = -1, historyFilteredIndex = -1;
	protected int overlayCategoryFilteredIdx = -1, overlayHistoryFilteredIdx = -1;
	protected int refresh, duration, timespan;
	protected double maxDuration = Double.MAX_VALUE;
	protected boolean effect, isPreview, isHistorical, hadHistoricalData, isRealAndLast, wasRealAndLast, modelCleared = true,
		hasOverlay, justDroppedOnWorkspace = true;
	protected boolean permitSitView = UserManager.getCurrentUser() != null && UserManager.getCurrentUser().isPermitted("KFW/SITUATION/*/VIEW");
	/**
	 * Keys are data view 0 and OVERLAY_VIEW.
	 */
	protected Map<Integer, ChartDataView> chartDataViewTable = new HashMap<Integer, ChartDataView>();
	protected HashMap<Integer, BaselineRequestObserver> baselineObserverTable = new HashMap<Integer, BaselineRequestObserver>();
	protected Map historicalBaselineColors = new HashMap(), historicalBaselineSymbols = new HashMap();
	protected ActionAdapter sitPickerActionAdapter, addStatisticalBaselineActionAdapter, addHistoricalBaselineActionAdapter;
	protected Date lagTime;
	protected RequestHelper requestHelper;
	protected ToolBarAdapter toolBar;
	protected JScrollPane scrollPane;
	protected LegendSplitPanel legendSplitPanel;

	private final JPanel basePanel = new JPanel(new BorderLayout());
	private int chartType = -1;
	private IChartImpl currentImpl;
	private String node;
	private final Map<String, List<JCMarker>> drawnMarks = new HashMap<String, List<JCMarker>>();
	/** The data views of the historical baselines' days, and the settings they show. */
	private final List<ChartDataView> dayViews = new ArrayList<ChartDataView>();
	/**
	 * This is String.valueOf of a missing "-4677", so a view without days does nothing at first.
	 */
	private String appliedDays = "null";
	private Timer autoRefresh;
	private Object appliedOverlays, appliedBaselines;
	private List nodeList;
	private boolean inStateUpdate;
	private ChartPropertyListener stateListener;

	public JCChartAdapter()
	{
		Function f = unit.entry(entryOf.Public, "JCChartAdapter()");
		scrollPane = new JScrollPane(chart);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		basePanel.add(scrollPane, BorderLayout.CENTER);
		// The legend stays hidden until setLegendFromState reads the state.
		chart.getLegend().setVisible(false);
		f.exit();
	}

	public Object getComponent()
	{
		return chart;
	}

	public Object getLayoutComponent()
	{
		return basePanel;
	}

	public JCChartWrapper getChart()
	{
		return chart;
	}

	//============================== set up from the state ===================

	public void setChartType(int type)
	{
		chartType = type;
		for (int i = 0; i < chart.getNumData(); i++)
			if (chart.getDataView(i) != chartDataViewTable.get(OVERLAY_VIEW))
				chart.getDataView(i).setChartType(type);
	}

	public int getChartType()
	{
		return chartType;
	}

	public void setChartTypeFromState()
	{
		Object type = state("-4201", null);
		if (type instanceof Number && ((Number) type).intValue() != chartType)
			setChartType(((Number) type).intValue());
	}

	/** The 3D effect ("-4202"): the chart drawn depth deep, seen from elevation and rotation. */
	public void set3DEffectFromState(int depth, int elevation, int rotation)
	{
		effect = Boolean.TRUE.equals(state("-4202", Boolean.FALSE));
		chart.getChartArea().setDepth(effect ? depth : 0);
		chart.getChartArea().setElevation(effect ? elevation : 0);
		chart.getChartArea().setRotation(effect ? rotation : 0);
	}

	public void set3DEffectFromState()
	{
		set3DEffectFromState(15, 20, 30);
	}

	public void setInfoFromState()
	{
		setChartTypeFromState();
		set3DEffectFromState();
	}

	/** Makes the view's request helper and data view ready, then takes the state's settings. */
	public void setUp()
	{
		Function f = unit.entry(entryOf.Public, "setUp()");
		// The request helper is made once, and only once the view has a state.
		if (requestHelper == null && getState() != null)
			requestHelper = new RequestHelper(this, ((Number) state("-3005", Integer.valueOf(-1))).intValue());
		if (requestHelper != null)
			requestHelper.setScrollPane(scrollPane);
		setUpView(0);
		setInfoFromState();
		setHeaderFromState();
		setFooterFromState();
		setLegendFromState();
		setChartStyleFromState();
		f.exit();
	}

	/** The data view: the chart type, holes and its value axis on the left. */
	public void setUpView(int i)
	{
		ChartDataView view = chart.getDataView(i);
		if (chartType >= 0)
			view.setChartType(chartType);
		// Double.MAX_VALUE marks a point without data; every view uses the same hole value.
		view.setHoleValue(Double.MAX_VALUE);
		chartDataViewTable.put(i, view);
	}

	public void setHeaderFromState()
	{
		JLabel header = (JLabel) chart.getHeader();
		String text = NamedAttributeHelper.getHEADER_TEXT(getState());
		// An empty header shows the view's name.
		if (text == null || text.length() == 0)
			text = NamedAttributeHelper.getNAME(this, "");
		header.setText(ChartUtility.removeControlCharacters(NamedAttributeHelper.resolveText(text), true));
		header.setFont(font("-4206", "-4208", "-4207", "Serif", Font.BOLD, 16));
		header.setVisible(Boolean.TRUE.equals(state("-4203a", Boolean.FALSE)));
		header.setBorder(Boolean.TRUE.equals(state("-4204", Boolean.FALSE)) ? BorderFactory.createEtchedBorder() : null);
		chart.revalidate();
	}

	public void setFooterFromState()
	{
		JLabel footer = (JLabel) chart.getFooter();
		footer.setText(ChartUtility.removeControlCharacters(NamedAttributeHelper.resolveText(NamedAttributeHelper.getFOOTER_TEXT(getState(), "")), true));
		footer.setFont(font("-4211", "-4213", "-4212", "Serif", Font.PLAIN, 14));
		footer.setVisible(Boolean.TRUE.equals(state("-4209", Boolean.FALSE)));
		chart.revalidate();
	}

	public void setLegendFromState()
	{
		JCLegend legend = chart.getLegend();
		legend.setFont(font("-4217", "-4219", "-4218", "Dialog", Font.PLAIN, 10));
		legend.setBorder(Boolean.TRUE.equals(state("-4215", Boolean.FALSE)) ? BorderFactory.createEtchedBorder() : null);
		int position = ((Number) state("-4216", Integer.valueOf(0))).intValue();
		// A position out of range falls back to the first anchor: 9 gives EAST.
		legend.setAnchor(LEGEND_ANCHORS[position >= 0 && position < LEGEND_ANCHORS.length ? position : 0]);
		boolean shown = Boolean.TRUE.equals(state("-4214", Boolean.TRUE));
		// With trimming on, the width is 20 * (count + 4): "-4622" 6 gives 200. Off means no
		// limit.
		if (legend.getLegendPopulator() instanceof JCMultInstLegend)
			((JCMultInstLegend) legend.getLegendPopulator()).setMaxItemTextWidth(Boolean.TRUE.equals(state("-4621", Boolean.FALSE))
				? 20 * (((Number) state("-4622", Integer.valueOf(0))).intValue() + 4) : Integer.MAX_VALUE);
		boolean split = shown && Boolean.TRUE.equals(state("-4623", Boolean.FALSE));
		if (split && legendSplitPanel == null)
		{
			legendSplitPanel = new LegendSplitPanel();
			basePanel.remove(scrollPane);
			legendSplitPanel.setLeftComponent(scrollPane);
			legendSplitPanel.setRightComponent(new JScrollPane(legend));
			basePanel.add(legendSplitPanel, BorderLayout.CENTER);
		}
		else if (!split && legendSplitPanel != null)
		{
			basePanel.remove(legendSplitPanel);
			legendSplitPanel = null;
			// A Swing component has one parent, so the legend moved into the split pane's scroll
			// pane is given back to the chart.
			chart.setLegend(legend);
			basePanel.add(scrollPane, BorderLayout.CENTER);
		}
		legend.setVisible(shown);
		basePanel.revalidate();
		basePanel.repaint();
	}

	/** Gives the chart's series the labels and styles the state keeps for them ("-4220"). */
	public void setLegendLabelFromState()
	{
		Vector series = (Vector) state("-4220", null);
		for (int v = 0; series != null && v < chart.getNumData(); v++)
		{
			ChartDataView view = chart.getDataView(v);
			for (int j = 0; j < view.getNumSeries(); j++)
			{
				ChartSeries s = findSeries(series, v, view.getSeries(j).getName());
				if (s == null)
					continue;
				ChartDataViewSeries cs = view.getSeries(j);
				if (s.getLabel() != null)
					cs.setLabel(ChartUtility.removeControlCharacters(NamedAttributeHelper.resolveText(s.getLabel()), true));
				JCChartStyle style = cs.getStyle();
				if (s.getColor() != null)
					style.setFillColor(Colors.parseColor(s.getColor()));
				// Without a line colour, the line takes the fill colour.
				style.setLineColor(s.getLineColor() != null ? Colors.parseColor(s.getLineColor()) : style.getFillColor());
				style.setLineWidth(s.getLineWidth());
				style.setLinePattern(s.getLinePattern());
				style.setSymbolShape(s.getSymbolShape());
				style.setSymbolSize(s.getSymbolSize());
				style.setFillPattern(s.getFillPattern());
			}
		}
		chart.getLegend().revalidate();
		chart.repaint();
	}

	private static ChartSeries findSeries(Vector series, int view, String name)
	{
		for (Object o : series)
			if (o instanceof ChartSeries && ((ChartSeries) o).getDataViewIndex() == view && name != null && name.equals(((ChartSeries) o).getName()))
				return (ChartSeries) o;
		return null;
	}

	/** Names the data view's series as the model does. */
	public void setSeriesNames(JCLabelledChartModel model, ChartDataView view)
	{
		for (int j = 0; model != null && j < view.getNumSeries(); j++)
		{
			view.getSeries(j).setName(model.getSeriesName(j));
			// The model must have a label for each series of the view.
			view.getSeries(j).setLabel(model.getSeriesLabels()[j]);
		}
	}

	public void setSeriesNames(JCLabelledChartModel model)
	{
		setSeriesNames(model, chart.getDataView(0));
	}

	/** A ChartSeries in the state ("-4220") for each series of the chart, coloured from the palettes. */
	public void createStateFromLegendLabel(String[] defaultColors, String[] seriesColors)
	{
		Vector series = new Vector();
		int k = 0;
		for (int v = 0; v < chart.getNumData(); v++)
			for (int j = 0; j < chart.getDataView(v).getNumSeries(); j++, k++)
			{
				ChartDataViewSeries cs = chart.getDataView(v).getSeries(j);
				// k counts across all views, so colours continue from view to view. With 12
				// colours, the 13th series (k = 12) takes the first again.
				series.add(new ChartSeries(v, cs.getName(), cs.getLabel(), defaultColors[k % defaultColors.length], seriesColors[k % seriesColors.length]));
			}
		putState("-4220", series);
	}

	public void createStateFromLegendLabel()
	{
		createStateFromLegendLabel(ChartConstants.PlotChartDefaultColors, ChartConstants.PlotChartSeriesColors);
	}

	/**
	 * Brings the state's series ("-4220") in line with the chart: series kept where the chart still
	 * has them, new ones in colours not yet taken; settingsMayBeDeleted drops the others, else they
	 * are kept after.
	 */
	public void updateStateFromLegendLabel(boolean settingsMayBeDeleted, String[] defaultColors, String[] seriesColors)
	{
		Vector old = (Vector) state("-4220", new Vector()), series = new Vector();
		List<String> taken = new ArrayList<String>();
		// Colours of every old series count as taken, also those dropped below.
		for (Object o : old)
			taken.add(((ChartSeries) o).getColor());
		for (int v = 0; v < chart.getNumData(); v++)
			for (int j = 0; j < chart.getDataView(v).getNumSeries(); j++)
			{
				ChartDataViewSeries cs = chart.getDataView(v).getSeries(j);
				ChartSeries s = findSeries(old, v, cs.getName());
				if (s == null)
				{
					int c = 0;
					// The first free default colour is used; when all are taken, the last one is
					// used again.
					while (c < defaultColors.length - 1 && taken.contains(defaultColors[c]))
						c++;
					taken.add(defaultColors[c]);
					s = new ChartSeries(v, cs.getName(), cs.getLabel(), defaultColors[c], seriesColors[c % seriesColors.length]);
				}
				series.add(s);
			}
		// Reused entries are the same objects, so contains finds them; only old series the chart
		// lacks are appended.
		for (Object o : old)
			if (!settingsMayBeDeleted && !series.contains(o))
				series.add(o);
		putState("-4220", series);
		setLegendLabelFromState();
	}

	public void updateStateFromLegendLabel()
	{
		updateStateFromLegendLabel(true, ChartConstants.PlotChartDefaultColors, ChartConstants.PlotChartSeriesColors);
	}

	/** Whether the series the state keeps for the first data view are other than the table's plotted attributes. */
	public boolean isLegendLabelChanged(PBasedTable tableModel)
	{
		Vector series = (Vector) state("-4220", null);
		List<String> kept = new ArrayList<String>(), plotted = new ArrayList<String>();
		for (int i = 0; series != null && i < series.size(); i++)
			if (((ChartSeries) series.get(i)).getDataViewIndex() == 0)
				kept.add(((ChartSeries) series.get(i)).getName());
		for (int i = 0; tableModel != null && i < tableModel.getColumnCount(); i++)
			if (i != findCategoryColumnIndex(tableModel) && i != findHistoryColumnIndex(tableModel) && tableModel.getColumn(i) instanceof Attribute)
				plotted.add(ChartUtility.removeControlCharacters(String.valueOf(((Attribute) tableModel.getColumn(i)).getProperty("-1022")), false));
		// The lists compare in order, so the same names reordered count as changed. Only view 0 is
		// compared.
		return !kept.equals(plotted);
	}

	/** Makes the state's series follow the chart: made when there are none, brought in line when the attributes changed. */
	public void handleLegendLabels(PBasedTable tableModel)
	{
		if (state("-4220", null) == null)
		{
			createStateFromLegendLabel();
			setLegendLabelFromState();
		}
		else if (isLegendLabelChanged(tableModel))
			updateStateFromLegendLabel();
		else
			setLegendLabelFromState();
	}

	/** The label's component shows the value of its point, in the style the criteria (of a pie slice) give. */
	public void setChartLabelFromState(JCChartLabel label, PBased criteria)
	{
		JLabel text = label.getComponent() instanceof JLabel ? (JLabel) label.getComponent() : new JLabel();
		text.setName((String) criteria.getProperty("-4627"));
		text.setFont(new Font((String) criteria.getProperty("-4659", "Dialog"), ((Number) criteria.getProperty("-4661", Integer.valueOf(Font.BOLD))).intValue(),
			((Number) criteria.getProperty("-4660", Integer.valueOf(10))).intValue()));
		text.setForeground(Colors.parseColor((String) criteria.getProperty("-4662", "0,0,0")));
		text.setOpaque(Boolean.TRUE.equals(criteria.getProperty("-4663", Boolean.FALSE)));
		text.setBackground(Color.white);
		JCDataIndex index = label.getDataIndex();
		ChartDataModel source = index != null ? index.getDataView().getDataSource() : null;
		double[] y = source != null ? source.getYSeries(index.getSeriesIndex()) : null;
		// A hole shows as empty text.
		text.setText(y != null && index.getPoint() < y.length && y[index.getPoint()] != Double.MAX_VALUE ? String.valueOf(y[index.getPoint()]) : "");
		text.setSize(text.getPreferredSize());
		label.setComponent(text);
		chart.repaint();
	}

	/**
	 * The axes (shown, titles, fonts, grid), the chart thresholds (lines across the value axis, "-4640")
	 * and markers (across the category axis, "-4641"), and the overlays' axis.
	 */
	public void setChartStyleFromState()
	{
		if (chart.getNumData() == 0)
			return;
		ChartDataView view = chart.getDataView(0);
		// The keys are shown, title shown, title, then title font and tick font, each as name,
		// style and size.
		style(view.getXAxis(), "-4221", "-4223", "-4224", "-4225", "-4227", "-4226", "-4229", "-4231", "-4230");
		style(view.getYAxis(), "-4222", "-4233", "-4234", "-4235", "-4237", "-4236", "-4239", "-4241", "-4240");
		boolean grid = Boolean.TRUE.equals(state("-4243", Boolean.FALSE));
		view.getYAxis().setGridVisible(grid);
		view.getXAxis().setGridVisible(grid);
		// Every marker but the current-time one is removed before thresholds and markers are drawn
		// again. The loop runs backward so indexes stay valid.
		for (int i = view.getNumMarkers() - 1; i >= 0; i--)
			if (!CURRENT_TIME_MARKER.equals(view.getMarker(i).getLabel()))
				view.removeMarker(i);
		markers(view, "-4640", true);
		markers(view, "-4641", false);
		ChartDataView overlay = chartDataViewTable.get(OVERLAY_VIEW);
		// The overlay axis is styled only when it is its own. When it shares the main axis, the
		// main axis's style above holds.
		if (overlay != null && overlay.getYAxis() != view.getYAxis())
		{
			JCAxis axis = overlay.getYAxis();
			axis.setGridVisible(Boolean.TRUE.equals(state("-4609", Boolean.FALSE)));
			axis.setTitle(Boolean.TRUE.equals(state("-4610", Boolean.FALSE)) ? NamedAttributeHelper.resolveText((String) state("-4611", "")) : null);
			axis.setTitleFont(font("-4612", "-4614", "-4613", "Dialog", Font.PLAIN, 10));
			axis.setFont(font("-4616", "-4618", "-4617", "Dialog", Font.PLAIN, 10));
		}
		chart.repaint();
	}

	private void style(JCAxis axis, String shown, String titleShown, String title, String... fonts)
	{
		axis.setVisible(Boolean.TRUE.equals(state(shown, Boolean.TRUE)));
		String text = NamedAttributeHelper.resolveText((String) state(title, ""));
		axis.setTitle(Boolean.TRUE.equals(state(titleShown, Boolean.FALSE)) ? ChartUtility.removeControlCharacters(text, true) : null);
		axis.setTitleFont(font(fonts[0], fonts[1], fonts[2], "Dialog", Font.PLAIN, 10));
		// Title fonts default to 10 points, tick fonts to 9.
		axis.setFont(font(fonts[3], fonts[4], fonts[5], "Dialog", Font.PLAIN, 9));
	}

	/**
	 * Lines of the state's list (each "-4643" named, at value "-4642" or date "-4645", colour
	 * "-4644", shown unless "-4647" is false; a threshold's end line "-4646" when "-4648") on the
	 * value axis or the category axis.
	 */
	private void markers(ChartDataView view, String key, boolean valueAxis)
	{
		Object list = state(key, null);
		for (int i = 0; list instanceof Vector && i < ((Vector) list).size(); i++)
		{
			PBased m = (PBased) ((Vector) list).get(i);
			Object value = m.getProperty("-4642"), date = m.getProperty("-4645"), end = m.getProperty("-4646");
			if (Boolean.FALSE.equals(m.getProperty("-4647")) || !(value instanceof Number || date instanceof Date))
				continue;
			Object color = m.getProperty("-4644");
			// Without a colour, lines cycle through THRESHOLD_COLORS by position in the list,
			// skipped entries included.
			Color c = color instanceof String ? Colors.parseColor((String) color) : THRESHOLD_COLORS[i % THRESHOLD_COLORS.length];
			String label = String.valueOf(m.getProperty("-4643", ""));
			// A category-axis line with a date goes where the axis puts that date; otherwise the
			// line goes at the number.
			marker(view, label, !valueAxis && date instanceof Date ? view.getXAxis().dateToValue((Date) date) : ((Number) value).doubleValue(), c, valueAxis);
			// Only value-axis lines draw an end line.
			if (valueAxis && end instanceof Number && Boolean.TRUE.equals(m.getProperty("-4648")))
				marker(view, label, ((Number) end).doubleValue(), c, true);
		}
	}

	private static void marker(ChartDataView view, String label, double value, Color color, boolean valueAxis)
	{
		JCMarker marker = new JCMarker(label, value);
		marker.getLineStyle().setColor(color);
		marker.setAssociatedWithYAxis(valueAxis);
		view.addMarker(marker);
	}

	/** Sets the refresh ("-2021" seconds); with force the automatic refresh starts anew. Answers whether it changed. */
	public boolean setRefreshRateFromState(boolean force)
	{
		// With no "-2021", the refresh keeps its size; a negative one turns positive and counts as
		// changed.
		int r = ((Number) state("-2021", Integer.valueOf(Math.abs(refresh)))).intValue();
		boolean changed = r != refresh;
		refresh = r;
		// && binds before ||. The timer restarts when the rate changed, or when forced while it is
		// missing or its delay differs. 60 seconds means a delay of 60000 ms.
		if (changed || force && (autoRefresh == null || autoRefresh.getDelay() != r * 1000))
			startAutoRefresh();
		return changed;
	}

	public boolean setRefreshRateFromState()
	{
		return setRefreshRateFromState(false);
	}

	/** Sets the duration ("-4247" seconds); answers whether it changed. */
	public boolean setDurationFromState()
	{
		int d = ((Number) state("-4247", Integer.valueOf(duration))).intValue();
		boolean changed = d != duration;
		duration = d;
		return changed;
	}

	public void setDurationIncludedInBoundsFromState()
	{
		if (setDurationFromState() || chart.getNumData() > 0)
			updateComponentFromModel();
	}

	/** The category column: the filters' "-4052"; answers whether it changed. */
	public boolean setCategoryFromState()
	{
		PBased filters = getFilters();
		String id = filters != null ? (String) filters.getProperty("-4052") : null;
		// Both null counts as unchanged.
		boolean changed = id == null ? categoryColumnId != null : !id.equals(categoryColumnId);
		oldCategoryColumnId = categoryColumnId;
		categoryColumnId = id;
		return changed;
	}

	/** The time span of historical-and-realtime data: the history's seconds and the duration; answers whether it changed. */
	public boolean setTimeSpanFromModel()
	{
		long first = Long.MAX_VALUE, last = Long.MIN_VALUE;
		for (int i = 0; historyUnfilteredIndex >= 0 && unfilteredModel != null && i < unfilteredModel.getRowCount(); i++)
		{
			Date d = stamp(unfilteredModel.getCell(i, historyUnfilteredIndex));
			if (d != null)
			{
				first = Math.min(first, d.getTime());
				last = Math.max(last, d.getTime());
			}
		}
		// Rows stamped 10:00:00 to 11:00:00 with a duration of 600 give 3600 + 600 = 4200. With no
		// stamps, only the duration.
		int span = (first <= last ? (int) ((last - first) / 1000) : 0) + duration;
		boolean changed = span != timespan;
		timespan = span;
		return changed;
	}

	private static Date stamp(Object cell)
	{
		java.util.Calendar c = cell == null ? null : candle.fw.FW_Utility.calendarFromCTTimeStamp(cell.toString(), false);
		return c == null ? null : c.getTime();
	}

	/** Whether the managed systems the rows came from (ORIGINNODE) changed. */
	public boolean setNodeListFromState()
	{
		List nodes = modelAdapter != null ? new ArrayList(modelAdapter.getOriginNodeList()) : null;
		// Only a node known before and now missing counts as a change. The first call never does,
		// and a null list keeps the old one.
		boolean changed = nodeList != null && nodes != null && !nodes.containsAll(nodeList);
		if (nodes != null)
			nodeList = nodes;
		return changed;
	}

	public boolean isOverlayChanged()
	{
		Object overlays = state(OVERLAYS, null);
		// The overlays compare as strings and are recorded, so a second call in a row answers
		// false.
		boolean changed = overlays == null ? appliedOverlays != null : !overlays.toString().equals(String.valueOf(appliedOverlays));
		appliedOverlays = overlays == null ? null : overlays.toString();
		return changed;
	}

	/** The attributes plotted over the chart's own (with the category and history columns), or null. */
	public PBasedTable getOverlayModel()
	{
		return overlayModel;
	}

	public boolean hasOverlay()
	{
		Object overlays = state(OVERLAYS, null);
		return chartType != 3 && overlays instanceof Sequence && !((Sequence) overlays).isEmpty();
	}

	/**
	 * Shows the overlay model in the overlay data view: lines on a value axis of their own on the
	 * right (or on the chart's value axis), in the styles of the overlay settings.
	 */
	public void updateOverlay()
	{
		Function f = unit.entry(entryOf.Public, "updateOverlay()");
		ChartDataView view = chartDataViewTable.get(OVERLAY_VIEW);
		if (view == null)
		{
			view = new ChartDataView();
			// The view sits at chart index 1, but under OVERLAY_VIEW in chartDataViewTable.
			chart.setDataView(1, view);
			chartDataViewTable.put(OVERLAY_VIEW, view);
		}
		// The fixed type is kept, since setChartType skips this view.
		view.setChartType(4);
		view.setHoleValue(Double.MAX_VALUE);
		List<JCAxis> axes = chart.getChartArea().getYAxes();
		if (Boolean.TRUE.equals(state("-4620", Boolean.FALSE)))
			view.setYAxis(chart.getDataView(0).getYAxis());
		else
		{
			// The second value axis is made only once.
			if (axes.size() < 2)
			{
				JCAxis axis = new JCAxis();
				axis.setVertical(true);
				axis.setPlacement(2);
				chart.getChartArea().setYAxis(1, axis);
			}
			view.setYAxis(axes.get(1));
		}
		view.setDataSource(overlayAdapter);
		setSeriesNames(overlayAdapter, view);
		Sequence overlays = (Sequence) state(OVERLAYS, new Array());
		for (int j = 0; j < view.getNumSeries(); j++)
			for (int i = 0; i < overlays.size(); i++)
			{
				PBased o = (PBased) overlays.at(i);
				if (!String.valueOf(o.getProperty("-4601")).equals(view.getSeries(j).getName()))
					continue;
				if (o.getProperty("-4602") != null)
					view.getSeries(j).setLabel(NamedAttributeHelper.resolveText((String) o.getProperty("-4602")));
				JCChartStyle style = view.getSeries(j).getStyle();
				style.setFillColor(Colors.parseColor((String) o.getProperty("-4604", ChartConstants.DEFAULT_OVERLAY_COLOR)));
				style.setLinePattern(((Number) o.getProperty("-4603", ChartConstants.DEFAULT_OVERLAY_LINE_PATTERN)).intValue());
				style.setLineWidth(((Number) o.getProperty("-4605", ChartConstants.DEFAULT_OVERLAY_LINE_WIDTH)).intValue());
				style.setSymbolShape(((Number) o.getProperty("-4606", ChartConstants.DEFAULT_OVERLAY_SYMBOL_SHAPE)).intValue());
				style.setSymbolColor(Colors.parseColor((String) o.getProperty("-4607", ChartConstants.DEFAULT_OVERLAY_COLOR)));
				style.setSymbolSize(((Number) o.getProperty("-4608", ChartConstants.DEFAULT_OVERLAY_SYMBOL_SIZE)).intValue());
			}
		// This applies the overlay axis's style now that the axis exists.
		setChartStyleFromState();
		f.exit();
	}

	/** Takes the overlays' data view and axis off the chart. */
	private void removeOverlay()
	{
		ChartDataView view = chartDataViewTable.remove(OVERLAY_VIEW);
		if (view != null)
			chart.removeDataView(view);
		// This drops the second value axis the overlays used.
		if (chart.getChartArea().getYAxes().size() > 1)
			chart.getChartArea().setYAxis(1, null);
	}

	/** Keeps the time axis ahead of the current time: it ends a duration after the first sample. */
	public void setForecast()
	{
		if (modelAdapter == null || chart.getNumData() == 0)
			return;
		JCAxis x = chart.getDataView(0).getXAxis();
		// With a start of 0 and a duration of 600, the axis ends at 600 while the current time is
		// below it; past it, the maximum is the default.
		double end = modelAdapter.getStartTime() + duration;
		if (end > modelAdapter.getCurrentTime())
			x.setMax(end);
		else
			x.setMaxIsDefault(true);
	}

	/** The time axis from start to end. */
	public void setTimeLabel(Date start, Date end)
	{
		JCAxis x = chart.getDataView(0).getXAxis();
		x.setAnnotationMethod(2);
		x.setTimeUnit(1000L);
		x.setTimeBase(start);
		x.setTimeFormat("HH:mm:ss");
		x.setMin(0);
		// Axis values are seconds from start: 10:00 to 10:30 gives a maximum of 1800.
		x.setMax((end.getTime() - start.getTime()) / 1000.0);
	}

	public void removeCurrentTimeMarker()
	{
		ChartDataView view = chart.getDataView(0);
		for (int i = view.getNumMarkers() - 1; i >= 0; i--)
			if (CURRENT_TIME_MARKER.equals(view.getMarker(i).getLabel()))
				view.removeMarker(i);
	}

	/** Takes off the baselines of situations (the thresholds of the data view). */
	public void removeSituationBaselines()
	{
		ChartDataView view = chart.getDataView(0);
		for (int i = view.getNumThresholds() - 1; i >= 0; i--)
			view.removeThreshold(i);
	}

	/** Drops the historical baselines ("-4679") the state no longer has; shows its statistical ones and its days' ("-4677"). */
	public void setHistoricalBaselinesFromState()
	{
		// Days are redrawn only when their string form changes. appliedDays starts as "null",
		// which is String.valueOf of a missing setting, so no setting at first draws nothing.
		if (!String.valueOf(state("-4677", null)).equals(appliedDays))
			setDayBaselinesFromState();
		// Observers are cleaned up only when the baselines left the state. put returns the
		// observer it replaces, leaving the slot null.
		if (isHistoricalBaselineChanged() && state("-4679", null) == null)
			for (Integer b : BASELINES)
				if (baselineObserverTable.get(b) != null)
					baselineObserverTable.put(b, null).cleanup();
		if (isHistoricalBaselineChanged())
			setStatisticalBaselinesFromState(state("-4679", null));
		// This is recorded last, so both checks above get the same answer.
		appliedBaselines = state("-4679", null);
	}

	/**
	 * Shows the statistical baselines of the state ("-4679", a state a function, as the statistical baseline
	 * dialog keeps them: "-3010" checked, "-17016" the function, "-17019" and "-17018" its amount and sign,
	 * "ATTRIBUTE_TYPE" the column, "-16052" and "-16053" the last time span's count and unit): the checked
	 * functions over the node's history of the column in that span, each value put on this view under its
	 * function and marked on the value axis.
	 */
	private void setStatisticalBaselinesFromState(Object states)
	{
		Function f = unit.entry(entryOf.Private, "setStatisticalBaselinesFromState(Object)");
		// The last run's markers are removed first, so an early return leaves none shown.
		ChartDataView view = unmark("-4679");
		Array functions = new Array();
		String column = null;
		int count = 24, span = 0;
		for (int i = 0; states instanceof Sequence && i < ((Sequence) states).size(); i++)
		{
			Object o = ((Sequence) states).at(i);
			if (!(o instanceof PBased) || !Boolean.TRUE.equals(((PBased) o).getProperty("-3010")))
				continue;
			PBased s = (PBased) o;
			PropertySet function = new PropertySet();
			for (String key : new String[] { "-17016", "-17019", "-17018" })
				if (s.getProperty(key) != null)
					function.putProperty(key, s.getProperty(key));
			functions.add(function);
			// Each checked state adds its function. Column, count and span come from the last
			// checked state.
			column = (String) s.getProperty("ATTRIBUTE_TYPE");
			count = ((Number) s.getProperty("-16052", Integer.valueOf(24))).intValue();
			span = ((Number) s.getProperty("-16053", Integer.valueOf(0))).intValue();
		}
		if (functions.isEmpty() || column == null || getNode() == null)
		{
			f.exit();
			return;
		}
		Object result = Analytics.executeRequest(getNode(), new Array(new Object[] { column }),
			TimeSpanHelper.getTimespan(count, span, TimeSpanHelper.getDefaultColumnAttribute()), null, functions, null, (Sequence) null);
		Object calendars = result instanceof PBased ? ((PBased) result).getProperty(column) : null;
		// The values come as result[column]["<no calendar>"][function id], each either one value
		// or a sequence.
		PBased values = calendars instanceof PBased && ((PBased) calendars).getProperty("<no calendar>") instanceof PBased
			? (PBased) ((PBased) calendars).getProperty("<no calendar>") : new PropertySet();
		List<JCMarker> drawn = new ArrayList<JCMarker>();
		for (int i = 0; i < functions.size(); i++)
		{
			String id = (String) ((PBased) functions.at(i)).getProperty("-17016");
			Object value = values.getProperty(id);
			Sequence points = value instanceof Sequence ? (Sequence) value : new Array(new Object[] { value });
			StringBuffer text = new StringBuffer();
			for (int p = 0; value != null && p < points.size(); p++)
				try
				{
					// A point that is no number throws and is skipped.
					marker(view, functionName(id) + " " + points.at(p), Double.parseDouble(String.valueOf(points.at(p))), THRESHOLD_COLORS[i % THRESHOLD_COLORS.length], true);
					drawn.add(view.getMarker(view.getNumMarkers() - 1));
					text.append(p > 0 ? " - " : "").append(points.at(p));
				}
				catch (NumberFormatException e)
				{
					// no value over the span
				}
			// The view keeps the function's points under its id, e.g. "12.5 - 40", or "" when
			// there was no value.
			putProperty(id, text.toString());
		}
		drawnMarks.put("-4679", drawn);
		chart.repaint();
		if (f.isTracing(classOf.Detail))
			f.print(drawn.size() + " statistical baselines of " + column + " on " + getNode());
		f.exit();
	}

	/**
	 * Marks on the value axis the comparison values of the situations of the state ("-4676", their ids, as the
	 * monitored baseline dialog keeps them) that test the attributes plotted, on the node (ANALYTICS "-17046":
	 * "-1022" a situation's name, "-17048" a value it compares with).
	 */
	public void setMonitoredBaselinesFromState()
	{
		Function f = unit.entry(entryOf.Public, "setMonitoredBaselinesFromState()");
		ChartDataView view = unmark("-4676");
		Object situations = state("-4676", null);
		// Only non-empty situations with a node and attributes are asked for; otherwise no line is
		// drawn.
		Object values = situations instanceof Sequence && !((Sequence) situations).isEmpty() && getNode() != null && !getAttributes().isEmpty()
			? Analytics.makeRequest(getNode(), new Array(getAttributes().toArray()), (Sequence) situations, (Date) null, (Date) null) : null;
		List<JCMarker> drawn = new ArrayList<JCMarker>();
		for (int i = 0; values instanceof Sequence && i < ((Sequence) values).size(); i++)
		{
			PBased v = (PBased) ((Sequence) values).at(i);
			try
			{
				// The label is the situation's name and value. Colours cycle by the value's
				// position.
				marker(view, v.getProperty("-1022") + " " + v.getProperty("-17048"), Double.parseDouble(String.valueOf(v.getProperty("-17048"))),
					THRESHOLD_COLORS[i % THRESHOLD_COLORS.length], true);
				drawn.add(view.getMarker(view.getNumMarkers() - 1));
			}
			catch (NumberFormatException e)
			{
				// a value that is no number (a text attribute's) has no line
			}
		}
		drawnMarks.put("-4676", drawn);
		chart.repaint();
		f.exit();
	}

	/**
	 * Shows the history of the days the state's historical baselines name ("-4677", as the historical baseline
	 * dialog keeps them: yesterday, last week, a day's date, the last weekdays, the last calendar days; -1 a day
	 * not chosen), counted back from the day of the rows' last time: the node's rows of the plotted attributes over
	 * the rows' time span that many days earlier (ANALYTICS BASELINE), drawn as lines at the rows' time.
	 */
	public void setDayBaselinesFromState()
	{
		Function f = unit.entry(entryOf.Public, "setDayBaselinesFromState()");
		// The old day views go first, so redoing never stacks them.
		for (ChartDataView v : dayViews)
			chart.removeDataView(v);
		dayViews.clear();
		Object days = state("-4677", null);
		// appliedDays is recorded before the early return, so settings without a node or a history
		// are not tried again until they change.
		appliedDays = String.valueOf(days);
		int history = findHistoryColumnIndex(unfilteredModel);
		long first = Long.MAX_VALUE, last = Long.MIN_VALUE;
		for (int r = 0; history >= 0 && r < unfilteredModel.getRowCount(); r++)
		{
			Calendar c = FW_Utility.calendarFromCTTimeStamp(String.valueOf(unfilteredModel.getCell(r, history)), false);
			first = c == null ? first : Math.min(first, c.getTimeInMillis());
			last = c == null ? last : Math.max(last, c.getTimeInMillis());
		}
		// first > last when no timestamp could be read.
		if (!(days instanceof Sequence) || getNode() == null || first > last)
		{
			f.exit();
			return;
		}
		Vector attributes = getAttributes();
		Array columns = new Array();
		for (int i = 0; i < attributes.size(); i++)
			columns.add(((Attribute) attributes.get(i)).getProperty("-1020"));
		ChartDataView main = chart.getDataView(0);
		for (Integer back : daysBack((Sequence) days, last))
		{
			// Seven days back shifts by 604800000 ms. The request asks for the rows' span moved
			// back by shift, and DayModel moves the times forward again, so the lines fall under
			// the rows' own times.
			long shift = back.intValue() * 86400000L;
			Object rows = Analytics.executeRequest(getNode(), columns, TimeSpanHelper.getTimespan(new Date(first - shift), new Date(last - shift),
				TimeSpanHelper.getDefaultColumnAttribute()), null, null, null);
			if (!(rows instanceof PBasedTable) || ((PBasedTable) rows).getRowCount() == 0)
				continue;
			ChartDataView view = new ChartDataView();
			// The view is appended after the existing ones and shares the main value axis.
			chart.setDataView(chart.getNumData(), view);
			view.setChartType(main.getChartType());
			view.setHoleValue(Double.MAX_VALUE);
			view.setYAxis(main.getYAxis());
			view.setDataSource(new DayModel((PBasedTable) rows, attributes, shift, main.getXAxis()));
			// One and seven days back take the bundle's texts; any other day its short date.
			String day = back.intValue() == 1 ? ChartConstants.bundle.getString("KFWc2217") : back.intValue() == 7 ? ChartConstants.bundle.getString("KFWc2218")
				: java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT).format(new Date(last - shift));
			for (int j = 0; j < view.getNumSeries(); j++)
			{
				// A series beyond the main view's count is labelled by the day alone.
				view.getSeries(j).setLabel(main.getNumSeries() > j ? main.getSeries(j).getLabel() + " " + day : day);
				view.getSeries(j).getStyle().setLinePattern(1);
			}
			dayViews.add(view);
		}
		chart.repaint();
		if (f.isTracing(classOf.Detail))
			f.print(dayViews.size() + " days of history shown on " + getNode());
		f.exit();
	}

	/** The days before the day of last that the historical baselines' settings name. */
	private static java.util.TreeSet<Integer> daysBack(Sequence days, long last)
	{
		// The same day named twice is fetched once, and the days come in ascending order.
		java.util.TreeSet<Integer> back = new java.util.TreeSet<Integer>();
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(last);
		// Midnight of last's day is used, so dates and weekdays count in whole days.
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		int weekdays = 0, calendarDays = 0;
		for (int i = 0; i < days.size(); i++)
		{
			// Each position of days is one choice of the dialog: 0 is one day back, 1 is seven
			// days back, 2 is a date in milliseconds, each of 3 to 7 is one more weekday, and each
			// from 8 on is one more calendar day. Negative entries are not chosen.
			long v = ((Number) days.at(i)).longValue();
			if (v < 0)
				continue;
			// A date rounds up to whole days before last's day. A date 36 hours before that
			// midnight gives (129600000 + 86399999) / 86400000 = 2. A date on or after that day
			// adds nothing.
			if (i == 0)
				back.add(Integer.valueOf(1));
			else if (i == 1)
				back.add(Integer.valueOf(7));
			else if (i == 2 && v < day.getTimeInMillis())
				back.add(Integer.valueOf((int) ((day.getTimeInMillis() - v + 86399999L) / 86400000L)));
			else if (i >= 3 && i <= 7)
				weekdays++;
			else if (i >= 8)
				calendarDays++;
		}
		// This steps back from last's day past Saturdays and Sundays, with d counting every day
		// stepped. With last on a Monday and two weekdays it adds Friday (3) and Thursday (4).
		for (int d = 1; weekdays > 0; d++)
		{
			day.add(Calendar.DAY_OF_YEAR, -1);
			if (day.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && day.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
			{
				back.add(Integer.valueOf(d));
				weekdays--;
			}
		}
		for (int d = 1; d <= calendarDays; d++)
			back.add(Integer.valueOf(d));
		return back;
	}

	/** The rows of a day before as series of the attributes (by column name), at their times moved on by shift. */
	private static class DayModel implements ChartDataModel
	{
		private final double[] x;
		private final double[][] y;

		DayModel(PBasedTable rows, Vector attributes, long shift, JCAxis axis)
		{
			int time = RequestHelper.findHistoryTimeColumn(rows);
			x = new double[rows.getRowCount()];
			y = new double[attributes.size()][rows.getRowCount()];
			for (int r = 0; r < x.length; r++)
			{
				Calendar c = FW_Utility.calendarFromCTTimeStamp(String.valueOf(rows.getCell(r, time)), false);
				// An unreadable time or an unmatched attribute gets Double.MAX_VALUE, the hole
				// value of every view, so it is not drawn.
				x[r] = c == null ? Double.MAX_VALUE : axis.dateToValue(new Date(c.getTimeInMillis() + shift));
				for (int a = 0; a < y.length; a++)
				{
					y[a][r] = Double.MAX_VALUE;
					// Columns match the attribute by "-16003"; non-numbers are skipped, and the
					// last matching column wins.
					for (int col = 0; col < rows.getColumnCount(); col++)
						if (rows.getCell(r, col) instanceof Number && String.valueOf(((Attribute) attributes.get(a)).getProperty("-16003"))
							.equals(((Attribute) rows.getColumn(col)).getProperty("-16003")))
							y[a][r] = ((Number) rows.getCell(r, col)).doubleValue();
				}
			}
		}

		public int getNumSeries()
		{
			return y.length;
		}

		public double[] getXSeries(int series)
		{
			// All series share the one time array.
			return x;
		}

		public double[] getYSeries(int series)
		{
			return y[series];
		}
	}

	/** The name of the analytic function of the server's id. */
	private static String functionName(String id)
	{
		for (int i = 0; i < 6; i++)
			if (Analytics.get(i).getServerName().equals(id))
				return Analytics.get(i).getName();
		return id;
	}

	public boolean isHistoricalBaselineChanged()
	{
		Object baselines = state("-4679", null);
		return baselines == null ? appliedBaselines != null : !baselines.equals(appliedBaselines);
	}

	public boolean isHistoricalAndRealtimeSupported()
	{
		return false;
	}

	/** Whether the rows are history (a historical table, or one with a historical timestamp column). */
	public boolean isHistorical()
	{
		PBasedModel model = getModel();
		return model instanceof PBasedTable && ChartUtility.isHistorical((PBasedTable) model);
	}

	/** History followed by realtime samples: historical rows of a chart that supports it, with "-4683" set. */
	public boolean isHistoricalAndRealtime()
	{
		return isHistoricalAndRealtimeSupported() && isHistorical() && Boolean.TRUE.equals(state("-4683", Boolean.FALSE));
	}

	/** A view made to preview its client's settings (the properties dialog's). */
	public boolean isPreview()
	{
		return getProperty("-4066") instanceof Adapter;
	}

	public int findCategoryColumnIndex(PBasedTable table)
	{
		return column(table, categoryColumnId);
	}

	public int findHistoryColumnIndex(PBasedTable table)
	{
		return RequestHelper.findHistoryTimeColumn(table);
	}

	private static int column(PBasedTable table, String id)
	{
		// Columns match by "-1020"; -1 when the table or id is null or no column matches.
		for (int i = 0; table != null && id != null && i < table.getColumnCount(); i++)
			if (table.getColumn(i) instanceof PBased && id.equals(((PBased) table.getColumn(i)).getProperty("-1020")))
				return i;
		return -1;
	}

	/** The table a data view shows. */
	public PBasedTable getChartModel(ChartDataView view)
	{
		return view != null && view.getDataSource() instanceof JCLabelledChartModel ? ((JCLabelledChartModel) view.getDataSource()).getModel() : null;
	}

	/** The row of the view's data that the point of the series was drawn from, or null. */
	public PBasedTable.Row getTableRow(ChartDataView view, int series, int point)
	{
		return getChartModel(view) != null ? ((JCLabelledChartModel) view.getDataSource()).getRow(series, point) : null;
	}

	/** The row shown at the picked point. */
	protected Object getPickedObject(JCDataIndex index)
	{
		ChartDataView view = index != null ? index.getDataView() : null;
		return view != null ? getTableRow(view, index.getSeriesIndex(), index.getPoint()) : null;
	}

	/** The managed system of the rows (the first ORIGINNODE), or null. */
	public String getNode()
	{
		// Order: the node set by setNode, then the adapter's origin nodes, then the first row's
		// ORIGINNODE.
		if (node != null)
			return node;
		List nodes = modelAdapter != null ? modelAdapter.getOriginNodeList() : null;
		if (nodes != null && !nodes.isEmpty())
			return (String) nodes.get(0);
		// the models plotting columns keep no nodes: the first row's
		for (int i = 0; unfilteredModel != null && unfilteredModel.getRowCount() > 0 && i < unfilteredModel.getColumnCount(); i++)
			if ("ORIGINNODE".equals(((PBased) unfilteredModel.getColumn(i)).getProperty("-16003")))
				return (String) unfilteredModel.getCell(0, i);
		return null;
	}

	/** The attributes plotted. */
	public Vector getAttributes()
	{
		return modelAdapter != null ? modelAdapter.getAttributeList() : new Vector();
	}

	//============================== the model ===============================

	public void updateComponentFromState()
	{
		Function f = unit.entry(entryOf.Public, "updateComponentFromState()");
		setUp();
		updateStyle();
		f.exit();
	}

	/** Applies the state's look again (the view's style changed). */
	public void updateStyle()
	{
		setHeaderFromState();
		setFooterFromState();
		setLegendFromState();
		setLegendLabelFromState();
	}

	public void updateComponentFromModel(PBasedModel model)
	{
		Function f = unit.entry(entryOf.Public, "updateComponentFromModel(PBasedModel)");
		if (model == null && requestHelper != null)
			requestHelper.updateComponentFromModel(null);
		chart.enableInteraction(0, !isPreview());
		if (model instanceof PBasedTable)
			filteredModel = (PBasedTable) updateComponentAndModel(model);
		else
			clearChart();
		f.exit();
	}

	/**
	 * Shows the table: its overlay attributes split off, the chart made by the implementation of
	 * the data (anew when the chart can't take the table, else a sample added), and the state's
	 * series, style and refresh applied. Answers the table shown (without the overlays).
	 */
	public PBasedModel updateComponentAndModel(PBasedModel model)
	{
		Function f = unit.entry(entryOf.Public, "updateComponentAndModel(PBasedModel)");
		PBasedTable table = (PBasedTable) model;
		if (toolBar == null && requestHelper != null)
			toolBar = buildToolBar();
		unfilteredModel = getModel() instanceof PBasedTable ? (PBasedTable) getModel() : table;
		isPreview = isPreview();
		// hadHistoricalData must take the previous table's isHistorical before it is recomputed.
		// disconnectDataSourceIfNeeded compares the two to rebuild when the data turns historical
		// or realtime.
		hadHistoricalData = isHistorical;
		isHistorical = isHistorical();
		wasRealAndLast = isRealAndLast;
		isRealAndLast = isHistoricalAndRealtime();
		// The category is read from the filters before splitOverlay and the index lookups below,
		// which all go by categoryColumnId.
		boolean rebuild = setCategoryFromState();
		hasOverlay = hasOverlay();
		splitOverlay(table);
		categoryUnfilteredIndex = findCategoryColumnIndex(unfilteredModel);
		categoryFilteredIndex = findCategoryColumnIndex(filteredModel);
		historyUnfilteredIndex = isHistorical ? findHistoryColumnIndex(unfilteredModel) : -1;
		historyFilteredIndex = isHistorical ? findHistoryColumnIndex(filteredModel) : -1;
		historyColumnId = historyUnfilteredIndex >= 0 ? (String) ((PBased) unfilteredModel.getColumn(historyUnfilteredIndex)).getProperty("-1020") : null;
		overlayCategoryFilteredIdx = findCategoryColumnIndex(overlayModel);
		overlayHistoryFilteredIdx = isHistorical ? findHistoryColumnIndex(overlayModel) : -1;
		// A non-null chartImplList needs three entries: realtime at 0, historical at 1, historical
		// followed by realtime at 2.
		IChartImpl impl = chartImplList == null ? null : chartImplList[isRealAndLast ? 2 : isHistorical ? 1 : 0];
		ChartDataView view = chart.getDataView(0);
		if (impl == null)
			createLabelledChart(rebuild);
		else if (rebuild || impl != currentImpl || view.getDataSource() == null)
		{
			// This is a new implementation, a changed category or a view without a model: refresh,
			// duration and span are read before the chart is made.
			clearChart();
			setRefreshRateFromState();
			setDurationFromState();
			setTimeSpanFromModel();
			((AbstractChartImpl) impl).disconnectDataSourceIfNeeded(view, filteredModel); // the settings the next table is compared with
			impl.createChart();
		}
		else if (((AbstractChartImpl) impl).disconnectDataSourceIfNeeded(view, filteredModel) || !(impl instanceof AbstractRealtimeChart))
			impl.createChart();
		else
			((AbstractRealtimeChart) impl).addSample();
		// startAutoRefresh and the next table's comparison both read currentImpl.
		currentImpl = impl;
		// clearChart sets modelCleared; it is reset only once a table is shown. The next
		// disconnect check then rebuilds only if the chart was cleared in between.
		modelCleared = false;
		// This is called for its side effect: it records the overlays now applied, so the next
		// table's check finds no change.
		isOverlayChanged();
		if (view.getDataSource() instanceof JCLabelledChartModel)
			setSeriesNames((JCLabelledChartModel) view.getDataSource(), view);
		handleLegendLabels(filteredModel);
		setChartStyleFromState();
		if (impl instanceof AbstractRealtimeChart && !isPreview)
			setRefreshRateFromState(autoRefresh == null);
		else
			stopAutoRefresh();
		validateToolbar();
		if (requestHelper != null)
			requestHelper.updateComponentFromModel(table);
		chart.getLegend().revalidate();
		chart.repaint();
		return (PBasedModel) f.exitFunction(filteredModel);
	}

	/** The rows as points of the plotted attributes, labelled by category (bar charts). */
	private void createLabelledChart(boolean rebuild)
	{
		ChartDataView view = chart.getDataView(0);
		JCAxis x = view.getXAxis();
		x.setAnnotationMethod(categoryFilteredIndex >= 0 || historyFilteredIndex >= 0 ? 3 : 0);
		clearChart();
		modelAdapter = new JCLabelledChartModel(filteredModel, unfilteredModel, categoryColumnId, categoryUnfilteredIndex,
			categoryFilteredIndex, historyColumnId, historyUnfilteredIndex, historyFilteredIndex, isPreview);
		// Time labels are built only when the history, not a category, labels the points.
		if (categoryFilteredIndex < 0 && historyUnfilteredIndex >= 0)
			modelAdapter.buildHistoricalTimeLabels(filteredModel, unfilteredModel, historyUnfilteredIndex);
		modelAdapter.setTruncate(true);
		view.setDataSource(modelAdapter);
		if (hasOverlay && overlayModel != null)
		{
			overlayAdapter = new JCLabelledChartModel(overlayModel, unfilteredModel, categoryColumnId, categoryUnfilteredIndex,
				overlayCategoryFilteredIdx, historyColumnId, historyUnfilteredIndex, overlayHistoryFilteredIdx, isPreview);
			updateOverlay();
		}
	}

	/** filteredModel: the table without the overlays' attributes; overlayModel: those with the category and history columns. */
	private void splitOverlay(PBasedTable table)
	{
		filteredModel = table;
		overlayModel = null;
		if (!hasOverlay)
			return;
		Sequence overlays = (Sequence) state(OVERLAYS, new Array());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < overlays.size(); i++)
			names.add(String.valueOf(((PBased) overlays.at(i)).getProperty("-4601")));
		Array main = new Array(), over = new Array();
		List<Integer> mainCols = new ArrayList<Integer>(), overCols = new ArrayList<Integer>();
		int category = findCategoryColumnIndex(table), history = findHistoryColumnIndex(table);
		for (int i = 0; i < table.getColumnCount(); i++)
		{
			// The category column, and the history column when historical, go to both tables.
			boolean shared = i == category || i == history && isHistorical;
			// Overlays name their attributes by "-4601", matched against a column's "-1022".
			boolean overlay = table.getColumn(i) instanceof PBased && names.contains(((PBased) table.getColumn(i)).getProperty("-1022"));
			if (!overlay || shared)
			{
				main.add(table.getColumn(i));
				mainCols.add(i);
			}
			if (overlay || shared)
			{
				over.add(table.getColumn(i));
				overCols.add(i);
			}
		}
		filteredModel = columns(table, main, mainCols);
		// An overlay table holding only shared columns is dropped. With a category and a history
		// column, it needs more than 2 columns.
		overlayModel = overCols.size() > (category >= 0 ? 1 : 0) + (history >= 0 && isHistorical ? 1 : 0) ? columns(table, over, overCols) : null;
	}

	/** The table of the columns (rows keep their properties, so their unfiltered rows are found). */
	private static PBasedTable columns(PBasedTable table, Array columns, List<Integer> indexes)
	{
		PBasedTable t = new PBasedTable(columns);
		t.setProperties(table.getProperties());
		for (int r = 0; r < table.getRowCount(); r++)
		{
			candle.fw.model.PBasedArray row = new candle.fw.model.PBasedArray();
			if (table.getRow(r) instanceof PBased)
				row.setProperties(((PBased) table.getRow(r)).getProperties());
			for (int c : indexes)
				row.add(table.getCell(r, c));
			t.addRow(row);
		}
		return t;
	}

	/** Takes the models off the chart; the next table makes the chart anew. */
	public void clearChart()
	{
		Function f = unit.entry(entryOf.Private, "clearChart()");
		// Day views keep their models; only setDayBaselinesFromState replaces them.
		for (int i = 0; i < chart.getNumData(); i++)
			if (!dayViews.contains(chart.getDataView(i)))
				chart.getDataView(i).setDataSource(null);
		if (overlayAdapter != null)
			overlayAdapter.cleanup();
		if (modelAdapter != null)
			modelAdapter.cleanup();
		modelAdapter = overlayAdapter = null;
		removeOverlay();
		removeCurrentTimeMarker();
		if (chart.getChartLabelManager() != null)
			chart.getChartLabelManager().removeAllChartLabels();
		// This makes the next disconnect check rebuild the chart.
		modelCleared = true;
		f.exit();
	}

	//============================== refresh =================================

	/** Asks the view's query again every refresh seconds (none in a preview or with no refresh). */
	private void startAutoRefresh()
	{
		stopAutoRefresh();
		// Only realtime charts refresh. With no implementation chosen yet, the timer still starts.
		if (refresh <= 0 || isPreview() || currentImpl != null && !(currentImpl instanceof AbstractRealtimeChart))
			return;
		// The delay is in milliseconds: 30 seconds gives 30000.
		autoRefresh = new Timer(refresh * 1000, e -> {
			Context c = getContext();
			if (c != null && c.getModelRequest() != null)
				c.restoreModel(1);
		});
		autoRefresh.setRepeats(true);
		autoRefresh.start();
	}

	public void stopAutoRefresh()
	{
		if (autoRefresh != null)
			autoRefresh.stop();
		autoRefresh = null;
	}

	public boolean isAutoRefreshing()
	{
		return autoRefresh != null && autoRefresh.isRunning();
	}

	//============================== tool bar, mouse, listeners ==============

	public ToolBarAdapter buildToolBar()
	{
		if (requestHelper != null)
			toolBar = requestHelper.buildToolBar();
		return toolBar;
	}

	/** The tool bar fits the data shown (line charts take tools by the data). */
	protected void validateToolbar()
	{
	}

	protected void leftMousePressed(AdapterInputEvent event)
	{
		pick(event);
		super.leftMousePressed(event);
	}

	protected void rightMousePressed(AdapterInputEvent event)
	{
		pick(event);
		super.rightMousePressed(event);
	}

	/** The row under the mouse becomes the cursored object (the context menu's target). */
	private void pick(AdapterInputEvent event)
	{
		MouseEvent e = (MouseEvent) event.getEvent();
		// The point moves from the event's component to the chart. JCChartWrapper.pick then makes
		// it relative to the chart area.
		Point p = javax.swing.SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), chart);
		setCursoredObject(getPickedObject(chart.pick(p)));
	}

	public void registerComponentListeners()
	{
		PBasedModel state = (PBasedModel) getState();
		// Only one state listener is added, however often this runs.
		if (state != null && stateListener == null)
			state.addPBasedListener(stateListener = new ChartPropertyListener());
		super.registerComponentListeners();
	}

	public void deregisterComponentListeners()
	{
		PBasedModel state = (PBasedModel) getState();
		if (state != null && stateListener != null)
			state.removePBasedListener(stateListener);
		stateListener = null;
		super.deregisterComponentListeners();
	}

	public void cleanup()
	{
		Function f = unit.entry(entryOf.Public, "cleanup()");
		// The timer stops first, so no refresh restores the model into the cleared chart.
		stopAutoRefresh();
		clearChart();
		super.cleanup();
		f.exit();
	}

	public String getCSSHeaderSelector()
	{
		return "barchart.header";
	}

	public String getCSSFooterSelector()
	{
		return "barchart.footer";
	}

	public String getCSSLegendSelector()
	{
		return "barchart.legend";
	}

	//============================== state helpers ===========================

	/** The data view i (0 the rows', OVERLAY_VIEW the overlays'), or null. */
	public ChartDataView getChartDataView(int i)
	{
		return chartDataViewTable.get(i);
	}

	/** Makes node the managed system the chart's data comes from. */
	public void setNode(String node)
	{
		this.node = node;
	}

	public void set3D(boolean on, int depth, int elevation, int rotation)
	{
		effect = on;
		chart.getChartArea().setDepth(on ? depth : 0);
		chart.getChartArea().setElevation(on ? elevation : 0);
		chart.getChartArea().setRotation(on ? rotation : 0);
	}

	/** A value axis left to its defaults spans 0 to 100 when every attribute plotted is a percentage (range 0 to 100). */
	public void setYAxis100Percent()
	{
		Vector attributes = getAttributes();
		boolean percent = chart.getNumData() > 0 && attributes != null && !attributes.isEmpty();
		for (int i = 0; percent && i < attributes.size(); i++)
		{
			Object min = ((Attribute) attributes.get(i)).getProperty("-16013"), max = ((Attribute) attributes.get(i)).getProperty("-16014");
			// Every attribute must have a range of exactly 0 to 100; with none plotted, the axis
			// is left as it is.
			percent = min instanceof Number && max instanceof Number && ((Number) min).doubleValue() == 0 && ((Number) max).doubleValue() == 100;
		}
		if (percent && chart.getDataView(0).getYAxis().getMaxIsDefault())
		{
			chart.getDataView(0).getYAxis().setMin(0);
			chart.getDataView(0).getYAxis().setMax(100);
			chart.getDataView(0).getYAxis().setMaxIsDefault(true);
		}
	}

	/** Schedules are not kept: the stand-in chart draws none. */
	public void clearScheduleCache()
	{
	}

	/** Draws the baseline markers of the state ("-4626": "-4658" label at "-4651", colour "-4655", shown when "-4649"). */
	public void setMarkersFromState()
	{
		marks("-4626", "-4649", "-4658", "-4655", "-4651");
	}

	/** Draws the baseline threshold bands of the state ("-4625": "-4627" from "-4633" to "-4634", colour "-4638", shown when "-4631"). */
	public void setThresholdsFromState()
	{
		marks("-4625", "-4631", "-4627", "-4638", "-4633", "-4634");
	}

	/** Removes from the first data view the markers drawn for the state's key; the view. */
	private ChartDataView unmark(String key)
	{
		// drawnMarks remembers the markers each key drew, so redrawing a key removes only its own
		// and leaves other markers. Removal runs backward so lower indexes stay valid.
		ChartDataView view = chart.getDataView(0);
		List<JCMarker> old = drawnMarks.remove(key);
		for (int i = view.getNumMarkers() - 1; old != null && i >= 0; i--)
			if (old.contains(view.getMarker(i)))
				view.removeMarker(i);
		return view;
	}

	private void marks(String key, String shown, String label, String color, String... values)
	{
		if (chart.getNumData() == 0)
			return;
		ChartDataView view = unmark(key);
		List<JCMarker> drawn = new ArrayList<JCMarker>();
		Object list = state(key, null);
		for (int i = 0; list instanceof Sequence && i < ((Sequence) list).size(); i++)
		{
			PBased m = (PBased) ((Sequence) list).at(i);
			if (!Boolean.TRUE.equals(m.getProperty(shown)))
				continue;
			Color c = m.getProperty(color) instanceof String ? Colors.parseColor((String) m.getProperty(color)) : THRESHOLD_COLORS[0];
			// Each value key draws one line at the same label and colour.
			for (String v : values)
				try
				{
					marker(view, String.valueOf(m.getProperty(label)), Double.parseDouble(String.valueOf(m.getProperty(v))), c, true);
					drawn.add(view.getMarker(view.getNumMarkers() - 1));
				}
				catch (NumberFormatException e)
				{
					// "MAX": the band has no upper line
				}
		}
		drawnMarks.put(key, drawn);
	}

	/** Drops the historical baselines shown. */
	public void removeHistoricalBaselines()
	{
		if (baselineObserverTable.get(BASELINES[1]) != null)
			baselineObserverTable.put(BASELINES[1], null).cleanup();
		if (getState() != null)
			getState().removeProperty("-4679");
		appliedBaselines = null;
	}

	/** Shows the historical baselines of the state ("-4677" the days, "-4680" the time column) over span, the time span's column and fields. */
	public void setHistoricalBaselinesFromState(String[] span, String column, boolean establishing)
	{
		if (span != null)
			putState("-4679", new Array(span));
		setHistoricalBaselinesFromState();
	}

	private Object state(String key, Object dflt)
	{
		MutablePBased state = getState();
		return state == null ? dflt : state.getProperty(key, dflt);
	}

	/** Writes the state without this view reacting to it. */
	private void putState(String key, Object value)
	{
		MutablePBased state = getState();
		if (state == null)
			return;
		inStateUpdate = true;
		try
		{
			state.putProperty(key, value);
		}
		finally
		{
			inStateUpdate = false;
		}
	}

	/** The font of the state's name, style and size keys. */
	private Font font(String name, String style, String size, String dfltName, int dfltStyle, int dfltSize)
	{
		// The arguments are name, style, size, while the state keys are passed in that order, not
		// in numeric order: "-4206", "-4208", "-4207".
		return new Font((String) state(name, dfltName), ((Number) state(style, Integer.valueOf(dfltStyle))).intValue(),
			((Number) state(size, Integer.valueOf(dfltSize))).intValue());
	}
}
