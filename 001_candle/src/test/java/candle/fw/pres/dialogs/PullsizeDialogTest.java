package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.named;
import static candle.fw.pres.dialogs.ClientSession.now;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.EditEvent;

import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Test;

public class PullsizeDialogTest {

	/** The page size shown is the pool's; OK keeps a number of rows only when it is a whole number above 0; all rows is -1. */
	@Test
	public void pageSizeIsAWholeNumberOfRowsOrAll() throws Exception {
		ClientSession.logOn();
		PBasedPanelDataPool pool = new PBasedPanelDataPool();
		pool.setInitialValue("-2508", Integer.valueOf(100));
		PullsizeDialog[] dialog = new PullsizeDialog[1];
		now(() -> dialog[0] = new PullsizeDialog(new JDialog(), "Page size", pool, null));
		JTextField rows = named(dialog[0].getClientPane(), "PULLSIZE", JTextField.class);
		assertTrue(named(dialog[0].getClientPane(), "ROWS", JRadioButton.class).isSelected());
		assertEquals("100", rows.getText());
		for (String typed : new String[] { "0", "ten" }) {
			now(() -> {
				rows.setText(typed);
				dialog[0].editOK(new EditEvent(dialog[0]));
			});
			assertNull(pool.getCurrentValue("-2508"));
		}
		now(() -> {
			rows.setText("25");
			dialog[0].editOK(new EditEvent(dialog[0]));
		});
		assertEquals(Integer.valueOf(25), pool.getCurrentValue("-2508"));
		now(() -> {
			dialog[0] = new PullsizeDialog(new JDialog(), "Page size", pool, null);
			assertEquals("25", named(dialog[0].getClientPane(), "PULLSIZE", JTextField.class).getText());
			named(dialog[0].getClientPane(), "ALL", JRadioButton.class).doClick();
			dialog[0].editOK(new EditEvent(dialog[0]));
		});
		assertEquals(Integer.valueOf(-1), pool.getCurrentValue("-2508"));
	}
}
