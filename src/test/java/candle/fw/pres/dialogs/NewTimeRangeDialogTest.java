package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.button;
import static candle.fw.pres.dialogs.ClientSession.closed;
import static candle.fw.pres.dialogs.ClientSession.dialog;
import static candle.fw.pres.dialogs.ClientSession.later;
import static candle.fw.pres.dialogs.ClientSession.named;
import static candle.fw.pres.dialogs.ClientSession.now;
import static candle.fw.pres.dialogs.ClientSession.onEdt;
import static candle.fw.pres.dialogs.ClientSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import candle.fw.FW_Utility;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedTable;
import candle.fw.model.SystemStateMgr;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.RequestHelper;
import candle.fw.pres.adapters.TableAdapter;
import candle.kjr.swing.DurationSpinner;

import com.klg.jclass.chart.JCChart;

import java.awt.Container;
import java.awt.Dialog;
import java.util.Calendar;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.Test;

public class NewTimeRangeDialogTest {

	/**
	 * Historical navigation over the Enterprise's NT Processor History Table: the row action "adjust
	 * historical time range" is not offered outside the mode; the tool "Set Historical Navigation Mode"
	 * refuses a last interval of 0 and sets the mode with the last 2 days; in it, a row's recording time plus
	 * 10 minutes becomes the time span, shown by the view; a point of the NT Processor History chart offers the
	 * action too, and its dialog opens; the tool, now "Reset Historical Navigation Mode"
	 * (tool bar and Edit menu), ends the mode.
	 */
	@Test
	public void rowTimePlusTenMinutesBecomesTheTimeSpan() throws Exception {
		Workspace ws = ClientSession.logOn();
		Container frame = ClientSession.frame();
		JTree navigator = ClientSession.find((Container) ws.getNavigator().getLayoutAdapter().getComponent(), JTree.class);
		// Selecting the first row switches workspace, so the switch must finish before the table's
		// workspace is shown.
		now(() -> navigator.setSelectionRow(0));
		waitFor(() -> CNPClientMgr.isWorkspaceSwitchInProgress() ? null : ws);
		ClientSession.showWorkspace(ws, "NT Processor History Table");
		JTable table = waitFor(() -> onEdt(() -> {
			// The name check keeps a table from the earlier workspace from being taken for this
			// one.
			JTable t = "NT Processor History Table".equals(ws.getName()) && ws.getComponent() != null ? ClientSession.find((Container) ws.getComponent(), JTable.class) : null;
			return t != null && t.getRowCount() > 0 ? t : null;
		}));
		PBasedTable rows = ((TableAdapter) ws.getAdapter(table)).getTable();
		// Row 1's recording time is the start of the span expected below. rowMenu also clicks row
		// 1.
		String rowTime = (String) ((PBasedArray) rows.getRow(1)).at(RequestHelper.findHistoryTimeColumn(rows));
		// Outside historical navigation mode the row's menu lacks the item.
		assertNull(rowMenu(table, "Adjust historical time range"));

		later(waitFor(() -> ClientSession.tool(frame, "Set Historical Navigation Mode"))::doClick);
		Dialog timeSpan = dialog("Select the Time Span for Historical Navigation");
		assertTrue(named(timeSpan, "TIMESPAN_HIST_NAV", AbstractButton.class).isSelected());
		// A last interval of 0 brings "Invalid last interval", leaves the mode off, and keeps the
		// time span dialog open for the next value.
		now(() -> named(timeSpan, "LAST_TEXTFIELD", JTextField.class).setText("0"));
		later(() -> button(timeSpan, "OK").doClick());
		Dialog refused = dialog("Invalid last interval");
		now(() -> button(refused, "OK").doClick());
		assertFalse(SystemStateMgr.inHistoricalNavigationMode());
		now(() -> {
			named(timeSpan, "LAST_TEXTFIELD", JTextField.class).setText("2");
			named(timeSpan, "AGGREGATE_LAST", JComboBox.class).setSelectedItem("Days");
		});
		later(() -> button(timeSpan, "OK").doClick());
		closed(timeSpan);
		String[] span = RequestHelper.getConstraintValue(SystemStateMgr.getHistoricalNavigationConstraint());
		assertEquals("#*.WRITETIME", span[0]);
		// 2 days = 2 × 86,400,000 ms = 172,800,000 ms between the span's two times.
		assertEquals(2 * 86400000L, millis(span[2]) - millis(span[1]));
		assertNotNull(waitFor(() -> onEdt(() -> ClientSession.find(frame, JLabel.class,
			l -> l.getText() != null && l.getText().startsWith("Historical Navigation Mode: ")))));
		waitFor(() -> ClientSession.tool(frame, "Reset Historical Navigation Mode"));

		JMenuItem adjustItem = waitFor(() -> rowMenu(table, "Adjust historical time range"));
		later(adjustItem::doClick);
		Dialog adjust = dialog("Adjust historical time range");
		assertTrue(named(adjust, "TIME_MINUS", JRadioButton.class).isSelected());
		now(() -> {
			named(adjust, "TIME_PLUS", JRadioButton.class).doClick();
			// 600 s added with TIME_PLUS is the 10 minutes checked against the constraint below.
			named(adjust, "TIME_DELTA", DurationSpinner.class).setDuration(600);
		});
		assertTrue(named(adjust, "NEW_RANGE", JTextArea.class).getText().contains(" - "));
		later(() -> button(adjust, "OK").doClick());
		closed(adjust);
		PBased predicate = (PBased) SystemStateMgr.getHistoricalNavigationConstraint().at(0);
		assertEquals("#*.WRITETIME", predicate.getProperty("-17017"));
		Calendar end = FW_Utility.calendarFromCTTimeStamp(rowTime, false);
		end.add(Calendar.MINUTE, 10);
		// The span is the row time, then the row time plus 10 minutes, followed by six zeros.
		assertEquals(rowTime + "," + FW_Utility.ctTimeStampFromDate(end.getTime()) + ",0,0,0,0,0,0", predicate.getProperty("-17019"));
		String adjusted = RequestHelper.getSpanConstraintText(SystemStateMgr.getHistoricalNavigationConstraint());
		assertNotNull(waitFor(() -> onEdt(() -> ClientSession.find(frame, JLabel.class, l -> adjusted.equals(l.getText()))))); // the view shows it

		// a point of the NT Processor History chart offers it for the row it was drawn from (the chart's table has no time column)
		ClientSession.showWorkspace(ws, "NT Processor History");
		JCChart chart = ClientSession.chart(ws, "NT Processor History");
		now(() -> ClientSession.rightClick(chart, ClientSession.point(chart, 0, 0)));
		later(waitFor(() -> onEdt(() -> ClientSession.showing(JMenuItem.class, "Adjust historical time range")))::doClick);
		Dialog fromPoint = dialog("Adjust historical time range");
		later(() -> button(fromPoint, "Cancel").doClick());
		closed(fromPoint);

		// The mode ends through the Edit menu. The tool turning back to "Set" shows that it has
		// ended.
		ClientSession.menu(frame, "Reset Historical Navigation Mode");
		waitFor(() -> ClientSession.tool(frame, "Set Historical Navigation Mode"));
		assertFalse(SystemStateMgr.inHistoricalNavigationMode());
	}

	/** The item of the text on the menu of the table's second row, else null; the menu closes. */
	private static JMenuItem rowMenu(JTable table, String text) throws Exception {
		// Row 1 is right-clicked. The menu is hidden afterwards so a later search for a showing
		// popup finds no stale one.
		now(() -> ClientSession.rightClick(table, table.getCellRect(1, 0, true)));
		JPopupMenu menu = waitFor(() -> onEdt(() -> ClientSession.showing(JPopupMenu.class, null)));
		return onEdt(() -> {
			JMenuItem found = ClientSession.find(menu, JMenuItem.class, i -> text.equals(i.getText()));
			menu.setVisible(false);
			return found;
		});
	}

	private static long millis(String time) {
		// The constraint's times come wrapped in single quotes, which the parse cannot take.
		return FW_Utility.calendarFromCTTimeStamp(time.replace("'", ""), false).getTimeInMillis();
	}
}
