/*
 * Checks that a style's bits pick the panel's standard buttons and route clicks to the matching
 * listener methods, then that setButtonPanel replaces them with a custom button and a standard
 * one.
 */
package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import candle.fw.pres.EditEvent;
import candle.fw.pres.EditListener;

import com.objectspace.jgl.Array;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import org.junit.Test;

public class EditButtonPanelTest {

	/** A style's bits pick the standard buttons; each reaches its edit method, a dialog's own button editAction. */
	@Test
	public void buttonsReachTheirEditMethods() {
		List<String> heard = new ArrayList<>();
		// 11 is bits 1, 2 and 8; the clicks below show 1 reaching editOK, 8 editHelp and, later, 2
		// editCancel.
		EditButtonPanel panel = new EditButtonPanel(11);	// OK, Cancel, Help
		panel.addEditListener(new EditListener() {
			public void editOK(EditEvent e) { heard.add("ok"); }
			public void editClose(EditEvent e) { heard.add("close"); }
			public void editCancel(EditEvent e) { heard.add("cancel"); }
			public void editApply(EditEvent e) { heard.add("apply"); }
			public void editGroup(EditEvent e) { heard.add("group"); }
			public void editTest(EditEvent e) { heard.add("test"); }
			public void editHelp(EditEvent e) { heard.add("help"); }
			public void editReset(EditEvent e) { heard.add("reset"); }
			public void editDefault(EditEvent e) { heard.add("default"); }
			// The custom button comes as the event's context, so its text is what gets recorded.
			public void editAction(EditEvent e) { heard.add(((JButton) e.getContext()).getText()); }
		});
		assertEquals(3, panel.getComponent().getComponentCount());
		assertNull(panel.getButton(4));
		panel.getButton(1).doClick();
		panel.getButton(8).doClick();

		Array items = new Array();
		items.add(new JButton("Switch"));
		// An Integer among the items stands for a standard button by its bit, here 2.
		items.add(Integer.valueOf(2));
		panel.setButtonPanel(items);
		((JButton) panel.getComponent().getComponent(0)).doClick();
		panel.getButton(2).doClick();
		// Bit 1 was not among the new items, so the panel no longer holds it.
		assertNull(panel.getButton(1));
		assertEquals(List.of("ok", "help", "Switch", "cancel"), heard);
	}
}
