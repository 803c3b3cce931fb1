package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBased;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.JCChartAdapter;

import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.JCChart;
import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Baselines added to a line chart of history (the enterprise's "NT Processor History by Time", ALPHA's and BRAVO's
 * processor history over time) through the tools of the view's tool bar.
 */
public class ChartBaselinesJobTest {
	/**
	 * The workspace opened last. Each test logs on and opens the chart again.
	 */
	static Workspace ws;

	/**
	 * Two statistical functions (average plus two deviations, minimum) of ALPHA's processes over the last 8 hours, their
	 * values shown by the dialog and as lines of the chart; an argument that is no number is not taken.
	 */
	@Test
	public void statisticalBaseline() throws Exception {
		JCChartAdapter view = open();
		Dialog dialog = tool(view, "Add Statistical Baseline");
		// The table shows once the dialog has loaded its functions.
		JTable functions = waitFor(() -> find(dialog, AbstractAnalyticFunctionTable.class));
		now(() -> {
			// Row 1 is the average plus deviations and row 2 the minimum. Column 0 checks a
			// function and column 2 holds its argument: two deviations for the average.
			functions.setValueAt(Boolean.TRUE, 1, 0);
			functions.setValueAt(Boolean.TRUE, 2, 0);
			functions.setValueAt(Integer.valueOf(2), 1, 2);
			named(dialog, "attribute_combobox", JComboBox.class).setSelectedIndex(1);
			named(dialog, "last_textfield", JTextField.class).setText("8");
		});
		waitFor(() -> {
			boolean[] editing = { false };
			// editCellAt runs on the event thread, and the array carries its result out of the
			// lambda.
			now(() -> editing[0] = functions.editCellAt(2, 2)); // once the checked box shows
			return editing[0] ? functions : null;
		});
		now(() -> ((JTextField) functions.getEditorComponent()).setText("ten"));
		// Apply fills column 3, which stays empty until then. The mean of 81, 83, 80 and 86 is
		// 82.5 and their population standard deviation is 2.29, so 82.5 + 2 × 2.29 = 87.08; the
		// minimum is 80.
		click(dialog, "Apply");
		// ALPHA's processes in the last 8 hours: 81, 83, 80, 86
		assertEquals("87.08 80", waitFor(() -> "".equals(functions.getValueAt(1, 3)) ? null : functions.getValueAt(1, 3) + " " + functions.getValueAt(2, 3)));
		click(dialog, "OK");
		closed(dialog);
		ChartDataView plot = view.getChart().getDataView(0);
		String marks = "";
		for (int i = 0; i < plot.getNumMarkers(); i++)
			marks += plot.getMarker(i).getLabel() + ", ";
		// The new lines follow the chart's own markers, and the minimum's line is labelled MIN.
		assertTrue(marks, marks.endsWith(" 87.08, MIN 80, "));
		Sequence states = (Sequence) view.getState().getProperty("-4679");
		assertEquals(6, states.size());
		PBased avg = (PBased) states.at(1), min = (PBased) states.at(2);
		assertEquals("true -17603 2 + NTSYSHIST.Processes 8", avg.getProperty("-3010") + " " + avg.getProperty("-17016") + " "
			+ avg.getProperty("-17019") + " " + avg.getProperty("-17018") + " " + avg.getProperty("ATTRIBUTE_TYPE") + " " + avg.getProperty("-16052"));
		assertEquals("true -17601 null", min.getProperty("-3010") + " " + min.getProperty("-17016") + " " + min.getProperty("-17019"));
		assertEquals(Boolean.FALSE, ((PBased) states.at(0)).getProperty("-3010"));
	}

	/**
	 * Yesterday's data, a day three days back (today refused by the date chooser) and the last two weekdays, their history
	 * drawn at the rows' time.
	 */
	@Test
	public void historicalBaseline() throws Exception {
		JCChartAdapter view = open();
		Dialog dialog = tool(view, "Add Historical Baseline");
		now(() -> {
			named(dialog, "yesterday_checkbox", AbstractButton.class).doClick();
			named(dialog, "show_this_day_checkbox", AbstractButton.class).doClick();
			named(dialog, "show_last_N_weekdays_checkbox", AbstractButton.class).doClick();
			named(dialog, "show_last_N_weekdays_combobox", JComboBox.class).setSelectedIndex(1);
		});
		// Posted without waiting, because it opens the date chooser that the next line waits for.
		later(named(dialog, "show_this_day_button", AbstractButton.class)::doClick);
		Dialog chooser = dialog("Show this day's data:");
		JSpinner spinner = find(chooser, JSpinner.class);
		Calendar day = Calendar.getInstance();
		day.setTime((Date) spinner.getValue());
		now(() -> spinner.setValue(spinner.getNextValue() == null ? spinner.getValue() : spinner.getNextValue())); // not today
		now(() -> spinner.setValue(spinner.getPreviousValue()));
		now(() -> spinner.setValue(spinner.getPreviousValue()));
		// day is moved back with the chooser's two steps back.
		day.add(Calendar.DAY_OF_YEAR, -2);
		click(chooser, "OK");
		closed(chooser);
		click(dialog, "OK");
		closed(dialog);
		Sequence days = (Sequence) view.getState().getProperty("-4677");
		assertEquals("Array[0, -1, " + day.getTimeInMillis() + ", 0, 0]", days.toString());
		// the rows' day is Saturday 2024-06-01: yesterday and the last two weekdays are its Friday and Thursday
		JCChart chart = view.getChart();
		String lines = "";
		// View 0 holds the chart's own history; the baselines are the views after it, each read
		// from its series 1.
		for (int v = 1; v < chart.getNumData(); v++)
			lines += chart.getDataView(v).getSeries(1).getLabel() + "=" + java.util.Arrays.toString(chart.getDataView(v).getDataSource().getYSeries(1)) + " ";
		assertEquals("Processes Yesterday=[79.0, 82.0, 84.0] Processes 5/30/24=[85.0, 88.0, 90.0] ", lines);
	}

	/**
	 * The situations testing the plotted attributes on ALPHA: none chosen leaves OK off; both chosen are kept and their
	 * comparison values drawn; the dialog again chooses them, and a situation's menu opens it in the situation editor.
	 */
	@Test
	public void monitoredBaseline() throws Exception {
		JCChartAdapter view = open();
		Dialog dialog = situations(view);
		JTable situations = find(dialog, JTable.class);
		assertEquals("NT Processes High, NT Processor Busy", situations.getValueAt(0, 0) + ", " + situations.getValueAt(1, 0));
		assertFalse(button(dialog, "OK").isEnabled());
		now(() -> {
			// Row 0 is pressed plainly and row 1 with Ctrl, so both rows end up selected.
			for (int row = 0; row < 2; row++) {
				Rectangle r = situations.getCellRect(row, 0, true);
				situations.dispatchEvent(new MouseEvent(situations, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					row == 0 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK | InputEvent.CTRL_DOWN_MASK, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
			}
		});
		click(dialog, "OK");
		closed(dialog);
		assertEquals("Array[NT_Processes_High, NT_Processor_Busy]", String.valueOf(view.getState().getProperty("-4676")));
		ChartDataView plot = view.getChart().getDataView(0);
		String marks = "";
		for (int i = 0; i < plot.getNumMarkers(); i++)
			marks += plot.getMarker(i).getLabel() + ", ";
		// Each situation is drawn as a marker labelled with its comparison value.
		assertTrue(marks, marks.endsWith("NT Processes High 200, NT Processor Busy 50, "));
		// again: the situations kept are chosen; a situation's menu edits it
		Dialog again = situations(view);
		JTable rows = find(again, JTable.class);
		// The dialog opens with the kept situations already selected.
		assertEquals(2, (int) waitFor(() -> rows.getSelectedRowCount() == 2 ? 2 : null));
		later(() -> {
			// A left press selects row 1 alone; a right press with the popup flag then opens the
			// menu on it, so Edit Situation... edits NT Processor Busy.
			Rectangle r = rows.getCellRect(1, 0, true);
			rows.dispatchEvent(new MouseEvent(rows, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
			rows.dispatchEvent(new MouseEvent(rows, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
		});
		JMenuItem edit = waitFor(() -> ClientSession.showing(JMenuItem.class, "Edit Situation..."));
		later(edit::doClick);
		Dialog editor = dialog("Situation Editor");
		waitFor(() -> {
			for (Component c : all(editor))
				if (c instanceof JTextField && "NT Processor Busy".equals(((JTextField) c).getText()))
					return c;
			return null;
		});
		click(editor, "Cancel");
		closed(editor);
		closed(again);
	}

	/** The monitored baseline dialog of the view's tool (a wait window first), when it shows the situations. */
	static Dialog situations(JCChartAdapter view) throws Exception {
		// The tool may show a wait window of the same title first, so its result isn't used. The
		// dialog returned is the one that lists both situations.
		tool(view, "Add Monitored Baseline");
		return waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && ((Dialog) w).getTitle().startsWith("Add Monitored Baseline: Primary:ALPHA:NT")
					&& find(w, JTable.class) != null && find(w, JTable.class).getRowCount() == 2)
					return (Dialog) w;
			return null;
		});
	}

	/** The chart's view, its workspace opened from the enterprise's workspace menu. */
	static JCChartAdapter open() throws Exception {
		ws = logOn();
		String name = "NT Processor History by Time";
		// The workspace is changed only when another one is showing, so the tests can run in any
		// order.
		if (!name.equals(ws.getName()))
			ClientSession.showWorkspace(ws, name);
		return (JCChartAdapter) ws.getAdapter(ClientSession.chart(ws, name));
	}

	/** Clicks the view's tool of the tip; the dialog of the same title. */
	static Dialog tool(JCChartAdapter view, String tip) throws Exception {
		// The tool is found among the frame's showing buttons by its tip, as a user sees it.
		AbstractButton tool = waitFor(() -> {
			for (Component c : all(frame()))
				if (c instanceof AbstractButton && c.isShowing() && tip.equals(((AbstractButton) c).getToolTipText()))
					return (AbstractButton) c;
			return null;
		});
		later(tool::doClick);
		// The dialog is matched by title prefix, because its title may go on after the tip.
		return waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && ((Dialog) w).getTitle().startsWith(tip))
					return (Dialog) w;
			return null;
		});
	}

	static void click(Container root, String text) {
		later(button(root, text)::doClick);
	}
}
