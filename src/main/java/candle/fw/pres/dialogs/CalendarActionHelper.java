package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.CalendarDefinition;
import candle.fw.model.CalendarHelper;
import candle.fw.model.InlineCalendarDefinition;
import candle.fw.model.PBasedModel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Container;
import java.util.Vector;

/**
 * Runs the calendar actions of the schedule selection: the editor dialog works on a model holding
 * the action (CREATE, CREATE_ANOTHER, MODIFY), the schedule type ("hourly" or "cron"), the
 * schedule as the editor's JSON, the calendar being edited (the one saved, when saved) and the
 * names in use.
 */
public class CalendarActionHelper
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("CalendarActionHelper", "candle.fw.pres.dialogs", "1.0");

	public static final String CALENDAR_ACTION_KEY = "CALENDAR_ACTION";
	public static final String CALENDAR_TYPE_KEY = "CALENDAR_TYPE";
	public static final String CALENDAR_JSONSTR_KEY = "CALENDAR_JSONSTR";
	public static final String CALENDAR_ENTRY_KEY = "CALENDAR_ENTRY";
	public static final String CALENDAR_NAMES_KEY = "CALENDAR_NAMES";

	static final int CREATE = 1801;
	static final int CREATE_ANOTHER = 1802;
	static final int MODIFY = 1803;

	/**
	 * Opens the editor for the action on calendar (none for CREATE) of the type; answers the
	 * calendar saved, or null when the user cancelled.
	 */
	static CalendarDefinition edit(Container parent, int action, String type, CalendarDefinition calendar, Vector names)
	{
		Function f = unit.entry(entryOf.Public, "edit(Container,int,String,CalendarDefinition,Vector)");
		PBasedModel pool = new PBasedModel();
		pool.putProperty(CALENDAR_ACTION_KEY, Integer.valueOf(action));
		pool.putProperty(CALENDAR_TYPE_KEY, type);
		pool.putProperty(CALENDAR_NAMES_KEY, names);
		// For CREATE the calendar is null, so the editor gets no JSON and starts empty.
		if (calendar != null)
			pool.putProperty(CALENDAR_JSONSTR_KEY, CalendarEditorMapper.CalendarToJson(calendar));
		// Only MODIFY seeds the entry. For the create actions the result stays null unless the
		// dialog stores a calendar under CALENDAR_ENTRY_KEY.
		if (action == MODIFY)
			pool.putProperty(CALENDAR_ENTRY_KEY, calendar);
		// The answer is read from the pool after run returns.
		new CalendarEditorDialog(parent, pool).run();
		return (CalendarDefinition)f.exitFunction(pool.getProperty(CALENDAR_ENTRY_KEY));
	}

	/**
	 * Saves the calendar made by the action from oldCalendar (null unless modified) on the host;
	 * an hourly schedule stays with the override. Answers the message of a failure, else null.
	 */
	public static String update(CalendarDefinition oldCalendar, CalendarDefinition calendar, PBasedModel pool, int action)
	{
		Function f = unit.entry(entryOf.Public, "update(CalendarDefinition,CalendarDefinition,PBasedModel,int)");
		String error = null;
		// An inline (hourly) calendar is never sent to the host, and always answers null.
		if (!(calendar instanceof InlineCalendarDefinition))
			try
			{
				CalendarHelper.putCalendar(calendar);
			}
			catch (RuntimeException e)
			{
				if (f.isTracing(classOf.Error))
					f.print("Calendar " + calendar.getName() + " not saved (action " + action + "): " + e);
				error = e.getMessage();
			}
		return (String)f.exitFunction(error);
	}
}
