package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.button;
import static candle.fw.pres.dialogs.ClientSession.dialog;
import static candle.fw.pres.dialogs.ClientSession.later;
import static candle.fw.pres.dialogs.ClientSession.named;
import static candle.fw.pres.dialogs.ClientSession.now;
import static candle.fw.pres.dialogs.ClientSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import candle.fw.util.ExpressionPredicate;

import java.awt.Container;
import java.awt.Dialog;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.Test;

public class TimeSpanDialogTest {

	/**
	 * The time span function on the Timestamp of a table view's filter (FunctionDialogsTest's
	 * path: the view's Properties..., its Filters): a double click on its argument field opens the
	 * time span dialog, which offers the view's time column; a last interval of 0 is refused, one of 08 days is taken as
	 * 691200 seconds, the last 3 days are taken as
	 * 259200 seconds, leaving the cell gives the filter the function's predicate, and Apply leaves no row (theirs are of
	 * June 2024); the last 5 years (another row of the filter) show both rows.
	 */
	@Test
	public void lastDaysOrYearsFromTheFilterEditor() throws Exception {
		JTable grid = FunctionDialogsTest.filters();
		Container sheets = grid.getTopLevelAncestor();
		// The field for row 1, column 3, once the named function is chosen.
		JTextComponent field = FunctionDialogsTest.function(grid, 1, 3, "See if a time is within a range");
		assertTrue(field instanceof TimeSpanTextComponent);
		Dialog timeSpan = open(field);
		assertEquals("[Timestamp]", FunctionDialogsTest.items(named(timeSpan, "TIMESPAN_LAST_COLUMN_NAME", JComboBox.class)));
		// The dialog opens with a last interval of 1.
		assertEquals("1", named(timeSpan, "LAST_TEXTFIELD", JTextField.class).getText());
		now(() -> named(timeSpan, "LAST_TEXTFIELD", JTextField.class).setText("0"));
		later(() -> button(timeSpan, "OK").doClick());
		Dialog refused = dialog("Invalid last interval");
		assertNotNull(ClientSession.all(refused).stream().filter(c -> c instanceof JLabel
			&& "The time span interval is not valid.".equals(((JLabel) c).getText())).findFirst().orElse(null));
		now(() -> button(refused, "OK").doClick());

		// "08" is read as decimal 8: 8 days × 86400 s = 691200 s.
		take(timeSpan, "08", "Days");
		// Three comma-separated arguments: the first two empty, the span in seconds last.
		assertEquals(",,691200", field.getText());
		// Reopened from the field: 3 days × 86400 s = 259200 s.
		take(open(field), "3", "Days");
		assertEquals(",,259200", field.getText());
		ExpressionPredicate taken = FunctionDialogsTest.leave(grid, 1, 3, button(sheets, "Apply"));
		// The empty arguments become '' in the predicate's SQL.
		assertEquals("TIMESPAN(#NTSYSTEM.Timestamp,'','',259200) EQ 1", taken.SQL());
		later(button(sheets, "Apply")::doClick);
		// The rows, of June 2024, fall outside the last 3 days.
		waitFor(() -> FunctionDialogsTest.view.getRowCount() == 0 ? grid : null);

		take(open(FunctionDialogsTest.function(grid, 2, 3, "See if a time is within a range")), "5", "Years");
		FunctionDialogsTest.leave(grid, 2, 3, button(sheets, "Apply"));
		later(button(sheets, "Apply")::doClick);
		// A span of 5 years reaches back to them, so both rows show.
		waitFor(() -> FunctionDialogsTest.view.getRowCount() == 2 ? grid : null);
	}

	/** The time span dialog of the field (a double click on it). */
	private static Dialog open(JTextComponent field) throws Exception {
		FunctionDialogsTest.doubleClick(field);
		return dialog("Select the Time Span");
	}

	/** The last number of the units, OK. */
	private static void take(Dialog timeSpan, String last, String unit) throws Exception {
		now(() -> {
			named(timeSpan, "LAST_TEXTFIELD", JTextField.class).setText(last);
			named(timeSpan, "AGGREGATE_LAST", JComboBox.class).setSelectedItem(unit);
		});
		later(() -> button(timeSpan, "OK").doClick());
		// Waits for the close, so the field holds the new value before the caller reads it.
		ClientSession.closed(timeSpan);
	}
}
