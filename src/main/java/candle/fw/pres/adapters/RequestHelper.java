package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTable;
import candle.fw.model.SystemStateMgr;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.Adapter;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.WorkspaceActions;
import candle.fw.pres.dialogs.TimeSpanDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;

/**
 * Requests of views over history. The history time column of a table is the attribute marked as
 * the historical timestamp, or the column WRITETIME ("Recording Time"); a time span is the TIMESPAN
 * predicate on it, whose value is "start,end,..." in CT timestamps. The historical navigation time
 * span (SystemStateMgr) is set and shown here. A view may also keep one to refresh its request from
 * a tool bar and to bound its width in its scroll pane.
 */
public class RequestHelper implements ActionAdapterListener
{
	static Unit unit = new Unit("RequestHelper", "candle.fw.pres.adapters", "1.0");
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private static final String DEFAULT_COLUMN = "WRITETIME";

	private PresentationAdapter adapter;
	private int maxWidth;
	private JScrollPane scrollPane;
	private ActionAdapter refresh;
	private Sequence tools;
	private ToolBarAdapter toolBar;

	/** For adapter, whose view is at most maxWidth wide (-1: no bound). */
	public RequestHelper(PresentationAdapter adapter, int maxWidth)
	{
		this.adapter = adapter;
		this.maxWidth = maxWidth;
	}

	public void setScrollPane(JScrollPane scrollPane)
	{
		this.scrollPane = scrollPane;
	}

	/** The adapter's own tools (ActionAdapters), put on the tool bar after Refresh. */
	public void setAdapterTools(Sequence tools)
	{
		this.tools = tools;
	}

	/**
	 * The tool bar whose Refresh shows the adapter's model again, followed by the adapter's tools;
	 * built once, later calls add the tools not on it yet (the adapter takes tools by its data).
	 */
	public ToolBarAdapter buildToolBar()
	{
		// The bar and its Refresh action are created on the first call only. This listener
		// receives Refresh as action 0.
		if (toolBar == null)
		{
			toolBar = new ToolBarAdapter(adapter.getAppContext());
			refresh = new ActionAdapter(this, 0, KfwBundle.getBundle().getString("REFRESH_VIEW"),
				new ImageIcon(KfwImageBundle.getBundle().getImage("REFRESH")));
			toolBar.addAction(refresh);
		}
		// A tool without a component has not been placed on the bar yet. This test stops repeated
		// calls from adding the same tool twice.
		for (int i = 0; tools != null && i < tools.size(); i++)
			if (((ActionAdapter)tools.at(i)).getComponent() == null)
				toolBar.addAction((ActionAdapter)tools.at(i));
		return toolBar;
	}

	public void actionPerformed(ActionAdapterEvent event)
	{
		adapter.refreshFromModel();
	}

	/** Refresh is offered while there is a table; the view is kept within its width. */
	public void updateComponentFromModel(PBasedModel model)
	{
		// Refresh exists only after buildToolBar. Before that, only the width bound applies.
		if (refresh != null)
			refresh.setEnabled(model != null);
		Component view = scrollPane == null ? null : scrollPane.getViewport().getView();
		// The view is only ever narrowed, and its height is kept; for example, a preferred width
		// of 800 with maxWidth 600 becomes 600. A maxWidth of -1 or 0 leaves the view as it is.
		if (view != null && maxWidth > 0 && view.getPreferredSize().width > maxWidth)
			view.setPreferredSize(new Dimension(maxWidth, view.getPreferredSize().height));
	}

	/** The column name of the history time column. */
	public static String getDefaultColumnItem()
	{
		return DEFAULT_COLUMN;
	}

	/** The history time column of any table, in the "#table.column" form. */
	public static String getDefaultColumnAttribute()
	{
		return "#*." + DEFAULT_COLUMN;
	}

	/** The index of the history time column of table, or -1. */
	public static int findHistoryTimeColumn(PBasedTable table)
	{
		for (int i = 0; table != null && i < table.getColumnCount(); i++)
		{
			Attribute a = (Attribute)table.getColumn(i);
			// The first column that matches either rule wins.
			if (a.isHistoricalTimestamp() || DEFAULT_COLUMN.equals(a.getProperty("-16003")))
				return i;
		}
		return -1;
	}

	/** The column of table named name ("-1022"), else (name null) its history time column, or null. */
	public static Attribute getAttributeForHistoryQuery(String name, PBasedTable table)
	{
		// With a name, the last column whose "-1022" equals it wins, because the loop does not
		// stop at a match.
		int i = name == null ? findHistoryTimeColumn(table) : -1;
		for (int c = 0; name != null && c < table.getColumnCount(); c++)
			if (name.equals(((Attribute)table.getColumn(c)).getProperty("-1022")))
				i = c;
		return i < 0 ? null : (Attribute)table.getColumn(i);
	}

	/** The first predicate of formula as its attribute followed by the fields of its value, or null. */
	public static String[] getConstraintValue(Sequence formula)
	{
		if (formula == null)
			return null;
		// Only the first list and its first predicate are read; the rest of the formula is
		// ignored.
		ExpressionList list = (ExpressionList)ExpressionHelper.decomposeFormula(formula, false).elements().nextElement();
		ExpressionPredicate predicate = (ExpressionPredicate)list.elements().nextElement();
		// Commas are returned as tokens so that empty fields can be kept. For example, "a,,b"
		// gives "a", "" and "b", and ",x" gives "" and "x", while a trailing comma adds nothing.
		// Each token adds at most one entry, so countTokens() + 1 bounds the array.
		StringTokenizer fields = new StringTokenizer(predicate.value(), ",", true);
		String[] value = new String[fields.countTokens() + 1];
		int n = 0;
		value[n++] = predicate.attribute();
		for (String last = ","; fields.hasMoreTokens();)
		{
			String t = fields.nextToken();
			if (!t.equals(","))
				value[n++] = t;
			else if (last.equals(","))
				value[n++] = "";
			last = t;
		}
		String[] result = new String[n];
		System.arraycopy(value, 0, result, 0, n);
		return result;
	}

	/** "Historical Navigation Mode: start - end" for the time span formula. */
	public static String getSpanConstraintText(Sequence formula)
	{
		String[] value = getConstraintValue(formula);
		// Fields 1 and 2 are the start and end of the span, because field 0 is the attribute.
		return KfwBundle.getBundle().getString("TEXT_HIST_NAV") + time(value, 1) + " - " + time(value, 2);
	}

	private static String time(String[] value, int i)
	{
		// A missing field gives "". Surrounding single quotes are removed, but a lone "'" is kept.
		// Text that does not parse as a CT timestamp is shown as it is.
		String t = value != null && value.length > i ? value[i] : "";
		if (t.startsWith("'") && t.endsWith("'") && t.length() > 1)
			t = t.substring(1, t.length() - 1);
		Calendar c = t.length() == 0 ? null : FW_Utility.calendarFromCTTimeStamp(t, false);
		return c == null ? t : FW_Utility.dFormatShort.format(c.getTime());
	}

	/** Makes start to end (CT timestamps) the historical navigation time span. */
	public static void adjustTimeSpan(String start, String end)
	{
		Function f = unit.entry(entryOf.Public, "adjustTimeSpan(String,String)");
		ExpressionDefinition definition = new ExpressionDefinition();
		ExpressionList list = new ExpressionList();
		// The value follows the "start,end,..." form, so getConstraintValue returns start and end
		// as fields 1 and 2.
		list.addPredicate(new ExpressionPredicate("TIMESPAN", getDefaultColumnAttribute(), "EQ", start + "," + end + ",0,0,0,0,0,0", "AND"));
		definition.addExpression(list, "AND");
		SystemStateMgr.setHistoricalNavigationConstraint(ExpressionHelper.createExpressionSet(definition, true, true));
		f.exit();
	}

	/**
	 * Puts the historical navigation tool ("Set Historical Navigation Mode") on the Edit menu and the
	 * tool bar of the workspace windows.
	 */
	public static void addTool()
	{
		Function f = unit.entry(entryOf.Public, "addTool()");
		ActionAdapter tool = new ActionAdapter(null, WorkspaceActions.Action.HISTORICAL_NAVIGATION, new ResourceGroup("RES_NON_HIST_NAV"));
		tool.setEnabled(true);
		tool.putValue("-19006", Boolean.TRUE);
		tool.putValue("-19007", Boolean.TRUE);
		tool.putValue("-19008", Boolean.TRUE);
		WorkspaceActions.addAction(tool);
		f.exit();
	}

	/**
	 * The historical navigation tool pressed: in the mode it ends it; else the time span dialog opens in
	 * the mode and the span taken with it on OK becomes the historical navigation time span. The tool
	 * then offers the other. True when the mode changed.
	 */
	public static boolean switchHistoricalNavigation(Container frame, ActionAdapter tool)
	{
		Function f = unit.entry(entryOf.Public, "switchHistoricalNavigation(Container,ActionAdapter)");
		if (SystemStateMgr.inHistoricalNavigationMode())
			SystemStateMgr.setHistoricalNavigationConstraint(null);
		else
		{
			PBasedPanelDataPool pool = new PBasedPanelDataPool();
			pool.setInitialValue("HISTORICAL_NAVIGATION_MODE", Boolean.TRUE);
			TimeSpanDialog dialog = new TimeSpanDialog(frame, null, pool);
			dialog.setVisible(true);
			// On Cancel, or when the span option is not chosen, the mode and the tool stay as they
			// were.
			if (!dialog.okPressed() || !Boolean.TRUE.equals(pool.getCurrentValue("TIME_SPAN_HIST_NAV")))
				return f.exitFunction(false);
			adjustTimeSpan((String)pool.getCurrentValue("TIME_SPAN_START_TIME"), (String)pool.getCurrentValue("TIME_SPAN_END_TIME"));
		}
		// The resource group is chosen from the mode after the change, so the tool offers the
		// opposite action.
		tool.setResourceGroup(new ResourceGroup(SystemStateMgr.inHistoricalNavigationMode() ? "RES_HIST_NAV_MODE" : "RES_NON_HIST_NAV"));
		return f.exitFunction(true);
	}

	/**
	 * Shows (historical) or hides the history time column of the adapter's table, which real time
	 * data leaves empty.
	 */
	public static void manageRTvisibility(Adapter adapter, boolean historical)
	{
		PBasedModel model = adapter.getModel();
		// A model that is not a table, or a table without a history time column, is left
		// unchanged.
		int column = model instanceof PBasedTable ? findHistoryTimeColumn((PBasedTable)model) : -1;
		if (column >= 0)
			((Attribute)((PBasedTable)model).getColumn(column)).putProperty("-16026", Boolean.valueOf(!historical));
	}
}
