/*
 * Lists the schedules an override can be given, lets the user pick one and opens the editor to
 * create, copy or change them. setData reads the assigned schedule from the model and calls fill,
 * which rebuilds the list with the "none" text first, then the remembered hourly schedule, then
 * the host calendars, and reselects by id. getData writes the selection back to the model.
 * valueChanged keeps the label, description, buttons and the dialog's remove button in step with
 * the selection. actionPerformed and removeSchedule rebuild the list through fill after the editor
 * or a deletion. afterPanelBuilt must run before setData, since fill and the listeners use the
 * components it looks up.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.CalendarDefinition;
import candle.fw.model.CalendarHelper;
import candle.fw.model.InlineCalendarDefinition;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The schedule selection of an override: lists "no schedule", the override's hourly schedule and
 * the host's calendars; creates, copies and modifies them in the editor and removes host calendars.
 * Its model's CalendarActionHelper.CALENDAR_ENTRY_KEY is the schedule assigned (absent: none).
 */
public class CalendarSelectionPanelHandler extends CPanelBaseHandler implements ActionListener, ListSelectionListener
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("CalendarSelectionPanelHandler", "candle.fw.pres.dialogs", "1.0");

	private Bundle bundle = KfwBundle.getBundle();
	/**
	 * Always the first list entry, and the label text whenever no CalendarDefinition is selected.
	 */
	private String none = bundle.getString("KFWz003030d");
	private CalendarSelectionDialog dialog;
	private PBasedModel model;
	/**
	 * The hourly schedule, set by setData and by a saved edit in actionPerformed, so that fill can
	 * list it right after the "none" entry.
	 */
	private InlineCalendarDefinition inline;
	private JList schedules;
	private JLabel selected;
	private JTextArea description;
	private JButton create, another, modify;

	public void afterPanelBuilt()
	{
		super.afterPanelBuilt();
		schedules = (JList)tPanel.getComponent("SCHEDULES");
		selected = (JLabel)tPanel.getComponent("SELECTED");
		description = (JTextArea)tPanel.getComponent("DESCRIPTION");
		create = (JButton)tPanel.getComponent("NEW");
		another = (JButton)tPanel.getComponent("ANOTHER");
		modify = (JButton)tPanel.getComponent("MODIFY");
		schedules.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Shows a CalendarDefinition by its name; the "none" string is passed through and shown as
		// itself.
		schedules.setCellRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
			{
				return super.getListCellRendererComponent(list, value instanceof CalendarDefinition
					? ((CalendarDefinition)value).getName() : value, index, isSelected, hasFocus);
			}
		});
		schedules.addListSelectionListener(this);
		create.addActionListener(this);
		another.addActionListener(this);
		modify.addActionListener(this);
	}

	public void setDialog(CalendarSelectionDialog dialog)
	{
		this.dialog = dialog;
	}

	public void setData(Object data)
	{
		model = (PBasedModel)data;
		Object assigned = model.getProperty(CalendarActionHelper.CALENDAR_ENTRY_KEY);
		// Only an hourly schedule is remembered here; a host calendar that is assigned is found
		// again in fill by its id.
		if (assigned instanceof InlineCalendarDefinition)
			inline = (InlineCalendarDefinition)assigned;
		fill(assigned);
	}

	/** Assigns the schedule selected to the model. */
	public void getData()
	{
		// Both the "none" string and an empty selection (null) fail the instanceof test, so either
		// one removes the assignment.
		Object value = schedules.getSelectedValue();
		if (value instanceof CalendarDefinition)
			model.putProperty(CalendarActionHelper.CALENDAR_ENTRY_KEY, value);
		else
			model.removeProperty(CalendarActionHelper.CALENDAR_ENTRY_KEY);
	}

	/** Whether a schedule (or none) is selected to assign; beeps when not. */
	public boolean checkSelection()
	{
		// Index 0 is the "none" entry, so any index of 0 or more is a choice that can be assigned.
		if (schedules.getSelectedIndex() >= 0)
			return true;
		Toolkit.getDefaultToolkit().beep();
		return false;
	}

	/** Removes the host calendar selected; one an override uses stays, and the user is told why. */
	public void removeSchedule()
	{
		Function f = unit.entry(entryOf.Public, "removeSchedule()");
		// The cast needs a CalendarDefinition to be selected; valueChanged enables the dialog's
		// remove button only for a non-hourly calendar.
		CalendarDefinition calendar = (CalendarDefinition)schedules.getSelectedValue();
		try
		{
			CalendarHelper.deleteCalendar(calendar.getId());
			// Clearing the calendar makes fill select "none"; when the delete throws, the calendar
			// is kept and fill selects it again.
			calendar = null;
		}
		catch (RuntimeException e)
		{
			JOptionPane.showMessageDialog(tPanel, e.getMessage(), bundle.getString("KFWz003030o"), JOptionPane.ERROR_MESSAGE);
		}
		fill(calendar);
		f.exit();
	}

	public void actionPerformed(ActionEvent e)
	{
		Function f = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");
		// With "none" selected, calendar is null and the type defaults to "cron".
		CalendarDefinition calendar = (CalendarDefinition)(schedules.getSelectedValue() instanceof CalendarDefinition ? schedules.getSelectedValue() : null);
		String type = calendar instanceof InlineCalendarDefinition ? "hourly" : "cron";
		// This defaults to CREATE_ANOTHER for the "another" button and to MODIFY for modify; the
		// create branch below replaces it.
		int action = e.getSource() == modify ? CalendarActionHelper.MODIFY : CalendarActionHelper.CREATE_ANOTHER;
		if (e.getSource() == create)
		{
			PBasedPanelDataPool options = new PBasedPanelDataPool();
			options.setInitialValue("OPTION_CRONBASED", Boolean.TRUE);
			options.setInitialValue("OPTION_HOURLY", Boolean.FALSE);
			new CalendarTypeOptionsDialog(tPanel, options).run();
			Object hourly = options.getCurrentValue("OPTION_HOURLY");
			// A null value ends the action without opening the editor.
			if (hourly == null)
			{
				f.exit();
				return;
			}
			type = Boolean.TRUE.equals(hourly) ? "hourly" : "cron";
			action = CalendarActionHelper.CREATE;
			calendar = null;
		}
		// The names of every listed schedule, the hourly one included, are passed to the editor;
		// the "none" string is skipped.
		Vector names = new Vector();
		for (int i = 0; i < schedules.getModel().getSize(); i++)
			if (schedules.getModel().getElementAt(i) instanceof CalendarDefinition)
				names.addElement(((CalendarDefinition)schedules.getModel().getElementAt(i)).getName());
		CalendarDefinition saved = CalendarActionHelper.edit(tPanel, action, type, calendar, names);
		// A saved hourly schedule replaces the remembered one, so that fill lists it in place of
		// the old one.
		if (saved instanceof InlineCalendarDefinition)
			inline = (InlineCalendarDefinition)saved;
		// A null result leaves the list and its selection as they were.
		if (saved != null)
			fill(saved);
		f.exit();
	}

	/** Shows the selected schedule, its description, and what may be done with it. */
	public void valueChanged(ListSelectionEvent e)
	{
		Object value = schedules.getSelectedValue();
		// An InlineCalendarDefinition is also a CalendarDefinition, so hourly implies calendar.
		boolean calendar = value instanceof CalendarDefinition, hourly = value instanceof InlineCalendarDefinition;
		selected.setText(calendar ? ((CalendarDefinition)value).getName() : none);
		if (hourly)
		{
			// The data is "start-end"; for example "22:00-06:00" gives the times "22:00" and
			// "06:00", and the overnight message is chosen when isOvernight is true.
			String[] times = ((CalendarDefinition)value).getData().split("-");
			description.setText(bundle.getString(((InlineCalendarDefinition)value).isOvernight() ? "KFWz003030k" : "KFWz003030j", times[0], times[1]));
		}
		else
			description.setText(calendar ? ((CalendarDefinition)value).getDescription() : bundle.getString("KFWz003030e"));
		another.setEnabled(calendar);
		modify.setEnabled(calendar);
		// The dialog is null until setDialog is called; the hourly schedule belongs to the
		// override, so it gets no remove button.
		if (dialog != null)
			dialog.setRemoveButton(calendar && !hourly);
	}

	// lists no schedule, the override's hourly schedule and the host's calendars; selects the one given, else none
	private void fill(Object select)
	{
		DefaultListModel list = new DefaultListModel();
		list.addElement(none);
		if (inline != null)
			list.addElement(inline);
		for (Enumeration e = CalendarHelper.getCalendars(false); e.hasMoreElements();)
			list.addElement(e.nextElement());
		schedules.setModel(list);
		int index = 0;
		// The loop starts at 1 to skip the "none" string and matches by id, so an edited copy that
		// is a different object is still found; when nothing matches, the index stays 0 and "none"
		// is selected.
		for (int i = 1; select instanceof CalendarDefinition && i < list.size(); i++)
			if (((CalendarDefinition)list.get(i)).getId().equals(((CalendarDefinition)select).getId()))
				index = i;
		// Setting the index fires valueChanged, which refreshes the label, the description and the
		// buttons.
		schedules.setSelectedIndex(index);
	}

	public void cleanup()
	{
		// The list is null when the panel was never built.
		if (schedules != null)
			schedules.removeListSelectionListener(this);
		dialog = null;
		model = null;
		super.cleanup();
	}
}
