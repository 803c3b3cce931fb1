// Serves the portal server stand-in's calendars (the REPORT queries of candle.fw.model.CalendarHelper)
// and the situations' sound records (SITUATION sub-operation "-2031" 2), seeded from calendarsound.txt.
package portalserver;

import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.omg.CORBA.Any;

/**
 * Calendars by id: GetCalendarEntries all, GetCalendarForId one (constraint ID), InsertCalendar,
 * UpdateCalendarForId and DeleteCalendar (quotes in NAME and TEXT come doubled), the access list
 * entries of InsertObjAccListEntry and DeleteObjAccListEntry (OBJNAME), and
 * GetOverrideItemsForCalId the override items using a calendar. Sound records ("-1022" situation,
 * "-1032" affinity, "-17003" state, each "*" for all; "-10601" file, "-10602" enabled, "-10603"
 * protected): op 0 answers "-10600" those for the situation and affinity given, op 1 keeps the
 * records of "-10600"; a record for all situations replaces the unprotected ones of situations it
 * covers.
 */
class CalendarSoundRequests {
	private static final String[] COLUMNS = { "ID", "LSTDATE", "LSTUSRPRF", "TYPE", "DATA", "NAME", "TEXT", "INFO" };

	private final Map<String, String[]> calendars = new LinkedHashMap<>();
	private final Map<String, String> overrideItems = new LinkedHashMap<>();
	private final Set<String> accessList = new HashSet<>();
	private final Map<String, PropertySet> sounds = new LinkedHashMap<>();

	CalendarSoundRequests(PortalServer server) {
		for (String[] f : PortalServer.records("calendarsound.txt"))
			if (f[0].equals("calendar"))
				calendars.put(f[1], Arrays.copyOfRange(f, 1, 9));
			else if (f[0].equals("overrideitem"))
				overrideItems.put(f[1], f[2]);
			else if (f[0].equals("sound"))
				keep(sound(f[1], f[2], f[3], f[4], f[5].equals("Y"), f[6].equals("Y")));
		Map<String, PortalServer.Handler> calendarQueries = new HashMap<>();
		calendarQueries.put("zkfw.GetCalendarEntries", r -> table(COLUMNS, calendars.values()));
		calendarQueries.put("zkfw.GetCalendarForId", this::calendar);
		calendarQueries.put("zkfw.InsertCalendar", r -> save(r, true));
		calendarQueries.put("zkfw.UpdateCalendarForId", r -> save(r, false));
		calendarQueries.put("zkfw.DeleteCalendar", r -> change(() -> calendars.remove(value(r, "ID"))));
		calendarQueries.put("zkfw.InsertObjAccListEntry", r -> change(() -> accessList.add(value(r, "OBJNAME"))));
		calendarQueries.put("zkfw.DeleteObjAccListEntry", r -> change(() -> accessList.remove(value(r, "OBJNAME"))));
		calendarQueries.put("zkfw.GetOverrideItemsForCalId", this::usedBy);
		PortalServer.Handler report = server.handler("REPORT"), situation = server.handler("SITUATION");
		server.handle("REPORT", r -> calendarQueries.getOrDefault(PortalServer.id(r), report).handle(r));
		server.handle("SITUATION", r -> Integer.valueOf(2).equals(PortalServer.constraint(r, "-2031")) ? sounds(r) : situation.handle(r));
	}

	private static String value(Map<String, Any> request, String name) {
		Object v = PortalServer.constraint(request, name);
		return v == null ? "" : v.toString();
	}

	private synchronized Object change(Runnable r) {
		r.run();
		return null;
	}

	private synchronized Object calendar(Map<String, Any> request) {
		String[] c = calendars.get(value(request, "ID"));
		return table(COLUMNS, c == null ? Arrays.<String[]>asList() : Arrays.asList(new String[][] { c }));
	}

	private synchronized Object save(Map<String, Any> request, boolean insert) throws PortalServer.Failure {
		String id = value(request, "ID");
		if (calendars.containsKey(id) == insert)
			throw new PortalServer.Failure(-103, insert ? "Calendar " + id + " exists" : "No calendar " + id);
		String[] c = new String[COLUMNS.length];
		for (int i = 0; i < c.length; i++)
			c[i] = value(request, COLUMNS[i]).replace("''", "'");
		calendars.put(id, c);
		return null;
	}

	private synchronized Object usedBy(Map<String, Any> request) {
		java.util.List<String[]> rows = new java.util.ArrayList<>();
		overrideItems.forEach((item, calendar) -> {
			if (calendar.equals(value(request, "ID")))
				rows.add(new String[] { item, calendar });
		});
		return table(new String[] { "ID", "CALID" }, rows);
	}

	private static PBasedTable table(String[] columns, Collection<String[]> rows) {
		Array attributes = new Array();
		for (String c : columns)
		{
			PropertySet d = new PropertySet();
			String[] keys = { "-1020", "-1021", "-1022", "-16000", "-16002", "-16003" };
			String[] values = { "CALENDAR." + c, Attribute.class.getName(), c, "CALENDAR", "CALENDAR", c };
			for (int i = 0; i < keys.length; i++)
				d.putProperty(keys[i], values[i]);
			d.putProperty("-16005", Integer.valueOf(4));
			attributes.add(new Attribute(d));
		}
		PBasedTable table = new PBasedTable("CALENDAR", "CALENDAR", attributes);
		for (String[] row : rows)
			table.addRow(new Array(row));
		return table;
	}

	//=========================== sounds =====================================

	private static PropertySet sound(String situation, String affinity, String state, String file, boolean enabled, boolean protect) {
		PropertySet r = new PropertySet();
		String[] keys = { "-1022", "-1032", "-17003", "-10601" };
		String[] values = { situation, affinity, state, file };
		for (int i = 0; i < keys.length; i++)
			r.putProperty(keys[i], values[i]);
		r.putProperty("-10602", Boolean.valueOf(enabled));
		r.putProperty("-10603", Boolean.valueOf(protect));
		return r;
	}

	private void keep(PropertySet r) {
		String situation = String.valueOf(r.getProperty("-1022")), affinity = String.valueOf(r.getProperty("-1032")),
			state = String.valueOf(r.getProperty("-17003"));
		if (situation.equals("*"))
			sounds.values().removeIf(s -> !"*".equals(s.getProperty("-1022")) && !Boolean.TRUE.equals(s.getProperty("-10603"))
				&& (affinity.equals("*") || affinity.equals(s.getProperty("-1032"))) && (state.equals("*") || state.equals(s.getProperty("-17003"))));
		PropertySet kept = sound(situation, affinity, state, String.valueOf(r.getProperty("-10601")),
			Boolean.TRUE.equals(r.getProperty("-10602")), Boolean.TRUE.equals(r.getProperty("-10603")));
		sounds.put(situation + "|" + affinity + "|" + state, kept);
	}

	private synchronized Object sounds(Map<String, Any> request) throws PortalServer.Failure {
		if (PortalServer.operation(request) == 1) {
			Object set = PortalServer.get(request, "$OBJECT$");
			Object records = set instanceof PBased ? ((PBased) set).getProperty("-10600") : null;
			if (!(records instanceof Sequence))
				throw new PortalServer.Failure(-103, "No sound records to save");
			for (Enumeration e = ((Sequence) records).elements(); e.hasMoreElements();)
				keep((PropertySet) e.nextElement());
			return null;
		}
		Object situation = PortalServer.constraint(request, "-1022"), affinity = PortalServer.constraint(request, "-1032");
		Array found = new Array();
		for (PropertySet s : sounds.values())
			if (("*".equals(s.getProperty("-1022")) || s.getProperty("-1022").equals(situation))
				&& ("*".equals(s.getProperty("-1032")) || s.getProperty("-1032").equals(affinity)))
				found.add(s);
		PropertySet result = new PropertySet();
		result.putProperty("-10600", found);
		return result;
	}
}
