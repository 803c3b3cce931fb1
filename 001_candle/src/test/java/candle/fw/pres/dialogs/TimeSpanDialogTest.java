package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.button;
import static candle.fw.pres.dialogs.ClientSession.dialog;
import static candle.fw.pres.dialogs.ClientSession.later;
import static candle.fw.pres.dialogs.ClientSession.named;
import static candle.fw.pres.dialogs.ClientSession.now;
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
	 * time span dialog; a last interval of 0 is refused, the last 3 days are taken as 259200 seconds, and
	 * leaving the cell gives the filter the function's predicate.
	 */
	@Test
	public void lastThreeDaysFromTheFilterEditor() throws Exception {
		JTable grid = FunctionDialogsTest.filters();
		JTextComponent field = FunctionDialogsTest.function(grid, 1, 3, "See if a time is within a range");
		assertTrue(field instanceof TimeSpanTextComponent);
		FunctionDialogsTest.doubleClick(field);
		Dialog timeSpan = dialog("Select the Time Span");
		assertEquals("1", named(timeSpan, "LAST_TEXTFIELD", JTextField.class).getText());
		now(() -> named(timeSpan, "LAST_TEXTFIELD", JTextField.class).setText("0"));
		later(() -> button(timeSpan, "OK").doClick());
		Dialog refused = dialog("Invalid last interval");
		assertNotNull(ClientSession.all(refused).stream().filter(c -> c instanceof JLabel
			&& "The time span interval is not valid.".equals(((JLabel) c).getText())).findFirst().orElse(null));
		now(() -> button(refused, "OK").doClick());

		now(() -> {
			named(timeSpan, "LAST_TEXTFIELD", JTextField.class).setText("3");
			named(timeSpan, "AGGREGATE_LAST", JComboBox.class).setSelectedItem("Days");
		});
		later(() -> button(timeSpan, "OK").doClick());
		ClientSession.closed(timeSpan);
		assertEquals(",,259200", field.getText());
		ExpressionPredicate taken = FunctionDialogsTest.leave(grid, 1, 3, button((Container) grid.getTopLevelAncestor(), "Apply"));
		assertEquals("TIMESPAN(#NTSYSTEM.Timestamp,,,259200) EQ 1", taken.SQL());
	}
}
