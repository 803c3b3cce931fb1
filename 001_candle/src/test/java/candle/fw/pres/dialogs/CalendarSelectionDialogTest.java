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
import candle.fw.model.PBasedModel;

import java.awt.Container;
import java.awt.Dialog;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

public class CalendarSelectionDialogTest {
	static {
		// the client's resource base (its deployment folder) holds the schedule editor's page
		System.setProperty("-10506", new File("target/classes/").toURI().toString());
	}

	/**
	 * An override's schedule, as its expression editor lets the user choose it: the host's
	 * calendars are listed; one an override uses can't be removed, another is; a new hourly
	 * schedule opens the schedule editor; Weekday is assigned.
	 */
	@Test
	public void schedulesListedRemovedAndAssigned() throws Exception {
		Container frame = ClientSession.frame();
		PBasedModel override = new PBasedModel();
		later(() -> new CalendarSelectionDialog(frame, override).run());
		Dialog select = dialog("Select Override Expression Schedule");
		JList list = named(select, "SCHEDULES", JList.class);
		assertEquals(List.of("<No schedule>", "NonPrimeShift", "PrimeShift", "Weekday", "Weekend"), names(list));
		assertFalse(button(select, "Remove").isEnabled());

		now(() -> list.setSelectedIndex(4));
		later(() -> button(select, "Remove").doClick());
		Dialog refused = dialog("Delete Schedule");
		assertTrue(ClientSession.all(refused).stream().anyMatch(c -> c instanceof JLabel
			&& "The calendar Weekend is in use and cannot be deleted.".equals(((JLabel) c).getText())));
		now(() -> button(refused, "OK").doClick());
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
		assertEquals(2, ClientSession.waitFor(() -> inPage(editor, JTextField.class).size() == 2 ? 2 : null).intValue());
		now(() -> button(editor, "Cancel").doClick());
		assertEquals(4, list.getModel().getSize());

		now(() -> list.setSelectedIndex(2));
		assertEquals("Weekdays regardless of the time", named(select, "DESCRIPTION", JTextArea.class).getText());
		later(() -> button(select, "OK").doClick());
		closed(select);
		assertEquals("Weekday", ((CalendarDefinition) override.getProperty(CalendarActionHelper.CALENDAR_ENTRY_KEY)).getName());
	}

	/**
	 * The schedule editor's JSON becomes a calendar saved on the host (what its OK does) and back;
	 * values out of range are refused with the editor's message; an hourly schedule may run overnight.
	 */
	@Test
	public void editorJsonSavedAsHostCalendar() throws Exception {
		ClientSession.logOn();
		CalendarDefinition night = CalendarEditorMapper.JsonToCalendar("{\"name\":\"Night's watch\",\"description\":\"Late hours\","
			+ "\"min\":[],\"hour\":[\"22\",\"23\",\"0\"],\"dom\":[],\"month\":[],\"dow\":[\"6\"]}", null);
		assertEquals("* 22,23,0 * * 6", night.getData());
		assertNull(CalendarActionHelper.update(null, night, null, CalendarActionHelper.CREATE));
		CalendarDefinition kept = CalendarHelper.getCalendar(night.getId(), false);
		assertEquals("Night's watch", kept.getName());
		assertEquals("sysadmin", kept.getLastUserUpdate());
		assertEquals(kept.getData(), CalendarEditorMapper.JsonToCalendar(CalendarEditorMapper.CalendarToJson(kept), kept).getData());
		CalendarHelper.deleteCalendar(kept.getId());
		assertNull(CalendarHelper.getCalendar(kept.getId(), false));
		try {
			CalendarEditorMapper.JsonToCalendar("{\"name\":\"Late\",\"hour\":[\"24\"]}", null);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("The calendar values are not valid.", e.getMessage());
		}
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
		Container frame = ClientSession.frame();
		later(() -> new CalendarSelectionDialog(frame, new PBasedModel()).run());
		Dialog select = dialog("Select Override Expression Schedule");
		later(() -> named(select, "NEW", JButton.class).doClick());
		Dialog options = dialog("Schedule Options");
		later(() -> button(options, "OK").doClick());
		Dialog editor = dialog("Create New Schedule");
		List<JTextField> fields = ClientSession.waitFor(() -> inPage(editor, JTextField.class).size() == 6 ? inPage(editor, JTextField.class) : null);
		List<JCheckBox> days = inPage(editor, JCheckBox.class);
		now(() -> {
			fields.get(0).setText("Weekend");
			fields.get(1).setText("Nightly backup");
			fields.get(2).setText("0, 30");
			fields.get(3).setText("1,2");
			days.get(0).setSelected(true);
			days.get(6).setSelected(true);
		});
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
		assertEquals(List.of("Backup", "Nightly backup", "0,30", "1,2", "", ""), loaded.stream().map(JTextField::getText).toList());
		assertTrue(inPage(modify, JCheckBox.class).get(6).isSelected());
		now(() -> loaded.get(3).setText("3"));
		later(() -> button(modify, "OK").doClick());
		closed(modify);
		assertEquals("0,30 3 * * 0,6", CalendarHelper.getCalendar(made.getId(), false).getData());
		System.clearProperty("kjr.help.base");
		now(() -> button(select, "Cancel").doClick());
		CalendarHelper.deleteCalendar(made.getId());
	}

	// the form controls of the type the editor's page shows
	private static <T> List<T> inPage(Container editor, Class<T> type) {
		JEditorPane page = ClientSession.find(editor, JEditorPane.class);
		return ClientSession.all(page).stream().filter(c -> type.isInstance(c) && c.getParent().getParent() == page).map(type::cast).toList();
	}

	private static List<String> names(JList list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getModel().getSize(); i++) {
			Object o = list.getModel().getElementAt(i);
			names.add(o instanceof CalendarDefinition ? ((CalendarDefinition) o).getName() : o.toString());
		}
		return names;
	}
}
