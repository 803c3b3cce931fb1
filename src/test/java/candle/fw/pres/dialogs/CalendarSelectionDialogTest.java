package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.button;
import static candle.fw.pres.dialogs.ClientSession.closed;
import static candle.fw.pres.dialogs.ClientSession.dialog;
import static candle.fw.pres.dialogs.ClientSession.later;
import static candle.fw.pres.dialogs.ClientSession.named;
import static candle.fw.pres.dialogs.ClientSession.now;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import candle.fw.model.CalendarDefinition;
import candle.fw.model.CalendarHelper;
import candle.fw.model.InlineCalendarDefinition;
import candle.fw.model.SituationOverrideHelper;

import java.awt.Container;
import java.awt.Dialog;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Calendar changes stay on the host from one test to the next. Calendars made here are deleted
 * again at the end.
 */
public class CalendarSelectionDialogTest {
	/**
	 * The situation editor's Distribution tab, set by the first overrideEditor() call. Later calls
	 * reuse it, so the situation editor stays open between tests.
	 */
	private static Container distribution;

	static {
		// the client's resource base (its deployment folder) holds the schedule editor's page
		System.setProperty("-10506", new File("target/classes/").toURI().toString());
	}

	/**
	 * An override's schedule, as its expression editor lets the user choose it: the host's
	 * calendars are listed; one an override uses can't be removed, another is; a new hourly
	 * schedule opens the schedule editor; OK with nothing selected is refused; Weekday is assigned,
	 * saved with the override and shown when it is edited again, and is in use then.
	 */
	@Test
	public void schedulesListedRemovedAndAssigned() throws Exception {
		Dialog override = overrideEditor();
		assertEquals("<html>Click here to assign an override schedule", schedule(override).getText());
		Dialog select = selection(override);
		JList list = named(select, "SCHEDULES", JList.class);
		// The list begins with the <No schedule> entry, followed by the host's calendars.
		assertEquals(List.of("<No schedule>", "NonPrimeShift", "PrimeShift", "Weekday", "Weekend"), names(list));
		assertFalse(button(select, "Remove").isEnabled());

		// Index 4 is Weekend, which an override uses, so removing it is refused.
		now(() -> list.setSelectedIndex(4));
		later(() -> button(select, "Remove").doClick());
		Dialog refused = dialog("Delete Schedule");
		assertTrue(ClientSession.all(refused).stream().anyMatch(c -> c instanceof JLabel
			&& "The calendar Weekend is in use and cannot be deleted.".equals(((JLabel) c).getText())));
		now(() -> button(refused, "OK").doClick());
		// Index 2 is PrimeShift, which nothing uses. It goes without a question, and its id CAL02
		// is no longer found.
		now(() -> list.setSelectedIndex(2));
		now(() -> button(select, "Remove").doClick());
		assertEquals(List.of("<No schedule>", "NonPrimeShift", "Weekday", "Weekend"), names(list));
		assertNull(CalendarHelper.getCalendar("CAL02", false));

		// the editor's browser takes its help path from the client's classes folder
		System.setProperty("kjr.help.base", new File("target/classes/help").toURI().toString());
		later(() -> button(select, "Create New Schedule...").doClick());
		Dialog options = dialog("Schedule Options");
		now(() -> named(options, "HOURLY", JRadioButton.class).doClick());
		later(() -> button(options, "OK").doClick());
		Dialog editor = dialog("Create New Schedule");
		System.clearProperty("kjr.help.base");
		// The hourly page has just two text fields: its start and end times.
		assertEquals(2, ClientSession.waitFor(() -> inPage(editor, JTextField.class).size() == 2 ? 2 : null).intValue());
		now(() -> button(editor, "Cancel").doClick());
		// Cancel adds nothing, so four entries stay.
		assertEquals(4, list.getModel().getSize());

		// OK with nothing selected is refused, and the selection dialog stays open.
		now(() -> list.clearSelection());
		now(() -> button(select, "OK").doClick());
		assertTrue(select.isShowing());
		// After PrimeShift's removal, index 2 is Weekday.
		now(() -> list.setSelectedIndex(2));
		assertEquals("Weekdays regardless of the time", named(select, "DESCRIPTION", JTextArea.class).getText());
		later(() -> button(select, "OK").doClick());
		closed(select);
		assertEquals("<html>Override schedule assigned:<br>Weekday", schedule(override).getText());
		JTable values = ClientSession.find(override, JTable.class);
		now(() -> values.setValueAt("150", 0, 3));
		now(() -> button(override, "OK").doClick());
		closed(override);
		// CAL03 is Weekday's id, saved as the override's calendar.
		assertEquals("CAL03", SituationOverrideHelper.restoreSituationOverride("NT_Processes_High", "Primary:ALPHA:NT").getProperty("CALID"));

		Dialog again = overrideEditor();
		assertEquals("<html>Override schedule assigned:<br>Weekday", schedule(again).getText());
		Dialog reopened = selection(again);
		JList kept = named(reopened, "SCHEDULES", JList.class);
		// The selection opens on the assigned schedule, so Remove acts on Weekday, which is now in
		// use.
		assertEquals("Weekday", ((CalendarDefinition) kept.getSelectedValue()).getName());
		later(() -> button(reopened, "Remove").doClick());
		Dialog inUse = dialog("Delete Schedule");
		assertTrue(ClientSession.all(inUse).stream().anyMatch(c -> c instanceof JLabel
			&& "The calendar Weekday is in use and cannot be deleted.".equals(((JLabel) c).getText())));
		now(() -> button(inUse, "OK").doClick());
		assertEquals(List.of("<No schedule>", "NonPrimeShift", "Weekday", "Weekend"), names(kept));
		now(() -> button(reopened, "Cancel").doClick());
		now(() -> button(again, "Cancel").doClick());
	}

	/**
	 * The schedule editor's JSON becomes a calendar saved on the host (what its OK does) and back;
	 * values out of range are refused with the editor's message; an hourly schedule may run overnight.
	 */
	@Test
	public void editorJsonSavedAsHostCalendar() throws Exception {
		// This test opens no dialog, so it logs on by itself before it reaches the host.
		ClientSession.logOn();
		CalendarDefinition night = CalendarEditorMapper.JsonToCalendar("{\"name\":\"Night's watch\",\"description\":\"Late hours\","
			+ "\"min\":[],\"hour\":[\"22\",\"23\",\"0\"],\"dom\":[],\"month\":[],\"dow\":[\"6\"]}", null);
		// The rule's fields are minute, hour, day of month, month and day of week, and an empty
		// list becomes *. With no minutes, hours 22,23,0 and day 6, the rule is "* 22,23,0 * * 6".
		assertEquals("* 22,23,0 * * 6", night.getData());
		// Null from CREATE means the calendar was saved without an error message.
		assertNull(CalendarActionHelper.update(null, night, null, CalendarActionHelper.CREATE));
		CalendarDefinition kept = CalendarHelper.getCalendar(night.getId(), false);
		assertEquals("Night's watch", kept.getName());
		assertEquals("sysadmin", kept.getLastUserUpdate());
		// Turning the calendar into JSON and back keeps the rule text.
		assertEquals(kept.getData(), CalendarEditorMapper.JsonToCalendar(CalendarEditorMapper.CalendarToJson(kept), kept).getData());
		CalendarHelper.deleteCalendar(kept.getId());
		assertNull(CalendarHelper.getCalendar(kept.getId(), false));
		try {
			// Hour 24 lies outside the hours of a day, so it is refused with the editor's message.
			CalendarEditorMapper.JsonToCalendar("{\"name\":\"Late\",\"hour\":[\"24\"]}", null);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("The calendar values are not valid.", e.getMessage());
		}
		// A start later than its end runs overnight, and the JSON comes back exactly as given.
		CalendarDefinition hourly = CalendarEditorMapper.JsonToCalendar("{\"start\":\"22:00\",\"end\":\"06:00\"}", null);
		assertTrue(((InlineCalendarDefinition) hourly).isOvernight());
		assertEquals("{\"start\":\"22:00\",\"end\":\"06:00\"}", CalendarEditorMapper.CalendarToJson(hourly));
	}

	/**
	 * A calendar made in the schedule editor's page as the selection's New button opens it: a name in use is
	 * refused; the name, description, minutes, hours and days set in the page are saved on the host and listed; the
	 * rule is loaded back into the page to be changed.
	 */
	@Test
	public void calendarMadeAndChangedInEditorPage() throws Exception {
		System.setProperty("kjr.help.base", new File("target/classes/help").toURI().toString());
		Dialog override = overrideEditor();
		Dialog select = selection(override);
		later(() -> named(select, "NEW", JButton.class).doClick());
		Dialog options = dialog("Schedule Options");
		later(() -> button(options, "OK").doClick());
		Dialog editor = dialog("Create New Schedule");
		// The default page has six text fields: name, description, minutes, hours, and two more
		// that become the two stars when left empty. Its day boxes run from 0 to 6.
		List<JTextField> fields = ClientSession.waitFor(() -> inPage(editor, JTextField.class).size() == 6 ? inPage(editor, JTextField.class) : null);
		List<JCheckBox> days = inPage(editor, JCheckBox.class);
		now(() -> {
			fields.get(0).setText("Weekend");
			fields.get(1).setText("Nightly backup");
			fields.get(2).setText("0, 30");
			fields.get(3).setText("1,2");
			days.get(0).setSelected(true);
			// Boxes 0 and 6 give the days 0,6. With minutes "0, 30" and hours "1,2" the rule
			// becomes "0,30 1,2 * * 0,6", with the typed space dropped.
			days.get(6).setSelected(true);
		});
		// Weekend is a name in use already, so this first save is refused.
		later(() -> button(editor, "OK").doClick());
		Dialog refused = dialog("Save Schedule");
		assertTrue(ClientSession.all(refused).stream().anyMatch(c -> c instanceof JLabel
			&& "A calendar with this name exists already.".equals(((JLabel) c).getText())));
		now(() -> button(refused, "OK").doClick());
		now(() -> fields.get(0).setText("Backup"));
		later(() -> button(editor, "OK").doClick());
		closed(editor);
		JList list = named(select, "SCHEDULES", JList.class);
		CalendarDefinition made = (CalendarDefinition) list.getSelectedValue();
		assertEquals("Backup", made.getName());
		assertEquals("0,30 1,2 * * 0,6", CalendarHelper.getCalendar(made.getId(), false).getData());
		assertEquals("Nightly backup", CalendarHelper.getCalendar(made.getId(), false).getDescription());

		later(() -> named(select, "MODIFY", JButton.class).doClick());
		Dialog modify = dialog("Modify Schedule");
		List<JTextField> loaded = ClientSession.waitFor(() -> inPage(modify, JTextField.class).size() == 6 ? inPage(modify, JTextField.class) : null);
		// The minutes come back as they were saved, without the typed space.
		assertEquals(List.of("Backup", "Nightly backup", "0,30", "1,2", "", ""), loaded.stream().map(JTextField::getText).toList());
		assertTrue(inPage(modify, JCheckBox.class).get(6).isSelected());
		// Changing the hours to 3 makes the rule "0,30 3 * * 0,6".
		now(() -> loaded.get(3).setText("3"));
		later(() -> button(modify, "OK").doClick());
		closed(modify);
		assertEquals("0,30 3 * * 0,6", CalendarHelper.getCalendar(made.getId(), false).getData());
		System.clearProperty("kjr.help.base");
		now(() -> button(select, "Cancel").doClick());
		now(() -> button(override, "Cancel").doClick());
		// Deleted so that the host's list of calendars is as it was before this test.
		CalendarHelper.deleteCalendar(made.getId());
	}

	/**
	 * An hourly schedule made in the selection for the second system's override, overnight, is
	 * kept with that override and shown again; the first system's stays as it was.
	 */
	@Test
	public void hourlyScheduleKeptWithOverride() throws Exception {
		Dialog override = overrideEditor();
		JList systems = ClientSession.find(override, JList.class);
		// ALPHA's schedule text, kept to check later that it stays as it was.
		Object first = schedule(override).getText();
		// The schedule chosen from here on applies to BRAVO.
		now(() -> systems.setSelectedValue("Primary:BRAVO:NT", false));
		Dialog select = selection(override);
		later(() -> named(select, "NEW", JButton.class).doClick());
		Dialog options = dialog("Schedule Options");
		now(() -> named(options, "HOURLY", JRadioButton.class).doClick());
		later(() -> button(options, "OK").doClick());
		Dialog editor = dialog("Create New Schedule");
		List<JTextField> times = ClientSession.waitFor(() -> inPage(editor, JTextField.class).size() == 2 ? inPage(editor, JTextField.class) : null);
		now(() -> {
			times.get(0).setText("22:00");
			times.get(1).setText("06:00");
		});
		later(() -> button(editor, "OK").doClick());
		closed(editor);
		later(() -> button(select, "OK").doClick());
		closed(select);
		assertEquals("<html>Override schedule assigned:<br>Overnight between 22:00 and 06:00", schedule(override).getText());
		now(() -> ClientSession.find(override, JTable.class).setValueAt("180", 0, 3));
		now(() -> button(override, "OK").doClick());
		closed(override);

		Dialog again = overrideEditor();
		// The editor opens on ALPHA again, whose schedule is unchanged.
		assertEquals(first, schedule(again).getText());
		now(() -> ClientSession.find(again, JList.class).setSelectedValue("Primary:BRAVO:NT", false));
		assertEquals("<html>Override schedule assigned:<br>Overnight between 22:00 and 06:00", schedule(again).getText());
		now(() -> button(again, "Cancel").doClick());
	}

	/**
	 * The override editor of NT Processes High on Primary:ALPHA:NT and Primary:BRAVO:NT, as a user opens
	 * it: the navigator item's Situations..., the situation, its Distribution tab (the first time:
	 * distributed to the systems and applied), the systems and Override Formula....
	 */
	private static Dialog overrideEditor() throws Exception {
		// Only the first call distributes the situation: both systems are assigned and applied,
		// and the panel is kept for later calls.
		if (distribution == null) {
			SituationEditorTest.logOn();
			Dialog situations = SituationEditorTest.open("Primary:ALPHA:NT");
			SituationEditorTest.select("NT Processes High");
			Container panel = SituationEditorTest.tab("Distribution");
			JList available = named(panel, "availMSlist", JList.class);
			// Both systems must be listed before they can be selected.
			ClientSession.waitFor(() -> available.getModel().getSize() == 2 ? available : null);
			AbstractButton add = ClientSession.selectUntilEnabled(available, named(panel, "ADD_BUTTON", JButton.class), 0, 1);
			now(() -> add.doClick());
			// the move runs on a thread of its own and ends on the event thread, clearing the selection
			JList assigned = named(panel, "assignedList", JList.class);
			// Read on the event thread, where the move ends.
			ClientSession.waitFor(() -> ClientSession.onEdt(() -> assigned.getModel().getSize() == 2 && available.isSelectionEmpty() ? assigned : null));
			now(() -> button(situations, "Apply").doClick());
			distribution = panel;
		}
		JList assigned = named(distribution, "assignedList", JList.class);
		// With two systems assigned, rows 0 to 1 are selected until Override Formula... is
		// enabled.
		ClientSession.waitFor(() -> assigned.getModel().getSize() == 2 ? assigned : null);
		AbstractButton edit = ClientSession.selectUntilEnabled(assigned, button(distribution, "Override Formula..."), 0, 1);
		later(() -> edit.doClick());
		return dialog("Override Formula... NT Processes High");
	}

	/** The override editor's schedule button. */
	private static JButton schedule(Dialog override) {
		// Matches both "Click here to assign an override schedule" and "Override schedule
		// assigned: ...", the button's text before and after a schedule is set.
		return ClientSession.find(override, JButton.class, b -> b.getText().contains("Override schedule") || b.getText().contains("override schedule"));
	}

	/** The schedule selection, opened by the override editor's schedule button. */
	private static Dialog selection(Dialog override) throws Exception {
		later(() -> schedule(override).doClick());
		return dialog("Select Override Expression Schedule");
	}

	// the form controls of the type the editor's page shows
	private static <T> List<T> inPage(Container editor, Class<T> type) {
		JEditorPane page = ClientSession.find(editor, JEditorPane.class);
		// Only controls two levels under the page count; controls nested deeper inside other
		// components are left out.
		return ClientSession.all(page).stream().filter(c -> type.isInstance(c) && c.getParent().getParent() == page).map(type::cast).toList();
	}

	private static List<String> names(JList list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getModel().getSize(); i++) {
			Object o = list.getModel().getElementAt(i);
			// <No schedule> is not a calendar, so its text is used instead of a name.
			names.add(o instanceof CalendarDefinition ? ((CalendarDefinition) o).getName() : o.toString());
		}
		return names;
	}
}
