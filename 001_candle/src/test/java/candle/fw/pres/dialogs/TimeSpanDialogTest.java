package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.button;
import static candle.fw.pres.dialogs.ClientSession.dialog;
import static candle.fw.pres.dialogs.ClientSession.later;
import static candle.fw.pres.dialogs.ClientSession.named;
import static candle.fw.pres.dialogs.ClientSession.now;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import candle.fw.functions.TimeSpanFunctor;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.Test;

public class TimeSpanDialogTest {

	/**
	 * A time span function's argument, set in the time span dialog its field opens on a double
	 * click: a last interval of 0 is refused, the last 3 days are taken as 259200 seconds.
	 */
	@Test
	public void lastThreeDaysFromTheFunctionsField() throws Exception {
		Frame frame = (Frame) ClientSession.frame();
		JTextComponent[] field = new JTextComponent[1];
		now(() -> {
			field[0] = new TimeSpanFunctor.Editor().getEditorComponent(null);
			JDialog predicate = new JDialog(frame, "Predicate");
			predicate.add(field[0]);
			predicate.pack();
			predicate.setVisible(true);
		});
		later(() -> field[0].dispatchEvent(new MouseEvent(field[0], MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)));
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
		assertEquals(",,259200", field[0].getText());
	}
}
