package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.CalendarDefinition;
import candle.fw.model.InlineCalendarDefinition;
import candle.fw.model.UserManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps a calendar to the schedule editor's JSON and back. An hourly schedule is
 * {"start":"HH:MM","end":"HH:MM"}; a calendar schedule is {"name":..,"description":.., and the
 * lists of "min", "hour", "dom", "month" and "dow" values it covers (empty: all)}, kept on the host
 * as the type CRON and the data "min hour dom month dow" (comma lists, "*" for all).
 */
public class CalendarEditorMapper
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("CalendarEditorMapper", "candle.fw.pres.dialogs", "1.0");

	static final String CRON = "CRON";
	private static final String[] FIELDS = { "min", "hour", "dom", "month", "dow" };
	private static final int[][] RANGES = { { 0, 59 }, { 0, 23 }, { 1, 31 }, { 1, 12 }, { 0, 6 } };
	private static final Pattern MEMBER = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|\\[([^\\]]*)\\])");
	private static final Pattern ITEM = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");

	/**
	 * The calendar the JSON describes: a new one, or the edited old one (its id kept). A JSON that
	 * gives no valid schedule throws IllegalArgumentException with the message for the user.
	 */
	public static CalendarDefinition JsonToCalendar(String json, CalendarDefinition old)
	{
		Function f = unit.entry(entryOf.Public, "JsonToCalendar(String,CalendarDefinition)");
		if (f.isTracing(classOf.Detail))
			f.print("JSON: " + json);
		Map values = new HashMap();
		for (Matcher m = MEMBER.matcher(json); m.find();)
			values.put(m.group(1), m.group(3) != null ? unescape(m.group(3)) : m.group(4));
		String start = (String)values.get("start");
		if (start != null)
		{
			String end = (String)values.get("end");
			if (!time(start) || end == null || !time(end) || start.equals(end))
				throw invalid();
			return (CalendarDefinition)f.exitFunction(new InlineCalendarDefinition(start, end));
		}
		String name = (String)values.get("name");
		if (name == null || name.trim().length() == 0)
			throw invalid();
		StringBuffer data = new StringBuffer();
		for (int i = 0; i < FIELDS.length; i++)
		{
			StringBuffer list = new StringBuffer();
			for (Matcher m = ITEM.matcher(String.valueOf(values.get(FIELDS[i]))); m.find();)
			{
				int v;
				try
				{
					v = Integer.parseInt(m.group(1));
				}
				catch (NumberFormatException e)
				{
					throw invalid();
				}
				if (v < RANGES[i][0] || v > RANGES[i][1])
					throw invalid();
				list.append(list.length() > 0 ? "," : "").append(v);
			}
			data.append(i > 0 ? " " : "").append(list.length() > 0 ? list.toString() : "*");
		}
		String description = (String)values.get("description");
		String id = old != null ? old.getId() : "CAL" + Long.toString(System.currentTimeMillis(), 36).toUpperCase();
		return (CalendarDefinition)f.exitFunction(new CalendarDefinition(id, FW_Utility.ctTimeStampFromDate(new Date()), UserManager.getCurrentUser().getUserId(),
			CRON, data.toString(), name.trim(), description == null ? "" : description, old != null ? old.getInfo() : ""));
	}

	/** The editor's JSON for the calendar. */
	public static String CalendarToJson(CalendarDefinition calendar)
	{
		String[] data = calendar.getData().split(calendar instanceof InlineCalendarDefinition ? "-" : " ");
		if (calendar instanceof InlineCalendarDefinition)
			return "{\"start\":" + quote(data[0]) + ",\"end\":" + quote(data[1]) + "}";
		StringBuffer json = new StringBuffer("{\"name\":").append(quote(calendar.getName()))
			.append(",\"description\":").append(quote(calendar.getDescription()));
		for (int i = 0; i < FIELDS.length; i++)
		{
			json.append(",\"").append(FIELDS[i]).append("\":[");
			String[] items = i < data.length && !data[i].equals("*") ? data[i].split(",") : new String[0];
			for (int j = 0; j < items.length; j++)
				json.append(j > 0 ? "," : "").append(quote(items[j]));
			json.append("]");
		}
		return json.append("}").toString();
	}

	private static IllegalArgumentException invalid()
	{
		return new IllegalArgumentException(ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle")
			.getString("CALENDAR_SAVE_INVALID_VALUES_MSG"));
	}

	private static boolean time(String s)
	{
		return s.matches("([01]\\d|2[0-3]):[0-5]\\d");
	}

	// the page takes the JSON in a quoted script string, so a quote goes as \u0027
	private static String quote(String s)
	{
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\u0027") + "\"";
	}

	private static String unescape(String s)
	{
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length())
			{
				c = s.charAt(++i);
				if (c == 'u' && i + 4 < s.length())
				{
					c = (char)Integer.parseInt(s.substring(i + 1, i + 5), 16);
					i += 4;
				}
			}
			out.append(c);
		}
		return out.toString();
	}
}
