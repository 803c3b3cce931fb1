// Part of the portal-server stand-in: the baselines' analytics, the statistical functions of an
// attribute's history rows.
package portalserver;

import candle.fw.FW_Utility;
import candle.fw.corba.Decoder;
import candle.fw.corba.Encoder;
import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.omg.CORBA.Any;

/**
 * Reads portalserver/baselines.txt; its actions are the object types'. ANALYTICS 0 "SITUATION" and "-17046": see situations and values. ANALYTICS 0 "BASELINE": the history rows of the columns
 * "-16003" (TABLE.COLUMN) of the system "NODE" within the time span "-17007" (TIMESPAN value
 * start,end,seconds: from start to end, else the last seconds): the history table ("-2503"), or,
 * with functions, as "-1000" and for each column the functions "-17508A" ("-17016" the function, "-17019" its amount, "-17018" its sign) over them,
 * as column, "<no calendar>", function: AVG "-17603" (plus amount standard deviations), MIN "-17601"
 * and MAX "-17602" (changed by amount percent), MODE "-17604", PERCENTILE "-17605" (amount, default
 * 50, nearest rank), RANGE "-17608" (min and max). Calendars and key conditions are not applied.
 */
class BaselineRequests {
	private final Map<String, String[]> groups = new HashMap<>();
	private final List<String[]> rows = new ArrayList<>();
	private final long started = System.currentTimeMillis();
	private final Map<String, String> affinities = new HashMap<>();
	private final PortalServer server;

	BaselineRequests(PortalServer server) {
		this.server = server;
		for (String[] f : PortalServer.records("seed.txt"))
			if (f[0].equals("system"))
				affinities.put(f[1], f[3]);
		for (String[] f : PortalServer.records("baselines.txt"))
			if (f[0].equals("group"))
				groups.put(f[1], f);
			else if (f[0].equals("action")) {
				PropertySet a = new PropertySet();
				String[] keys = { "-1020", "-1021", "-1022" };
				for (int i = 0; i < keys.length; i++)
					a.putProperty(keys[i], f[i + 2]);
				a.putProperty("-1027", new Array(f.length > 5 && f[5].length() > 0 ? f[5].split(",") : new String[0]));
				server.addAction(f[1], a);
			} else
				rows.add(f);
		PortalServer.Handler before = server.handler("ANALYTICS");
		server.handle("ANALYTICS", r -> PortalServer.operation(r) != 0 ? before.handle(r) : "BASELINE".equals(PortalServer.get(r, "-2002")) ? baseline(r)
			: "SITUATION".equals(PortalServer.get(r, "-2002")) ? situations(r) : "-17046".equals(PortalServer.get(r, "-2002")) ? values(r) : before.handle(r));
	}

	private Object baseline(Map<String, Any> request) throws PortalServer.Failure {
		Sequence columns = (Sequence) PortalServer.constraint(request, "-16003");
		String table = String.valueOf(columns.at(0)).split("\\.")[0];
		String[] g = groups.get(table);
		if (g == null)
			throw new PortalServer.Failure(1, "no history of " + table);
		List<String> names = new ArrayList<>(Arrays.asList("ORIGINNODE:4", "WRITETIME:8"));
		names.addAll(Arrays.asList(g[2].split(",")));
		Array attributes = new Array();
		for (String n : names)
			attributes.add(attribute(table, n.split(":")));
		PBasedTable result = new PBasedTable("BASELINE", table, attributes);
		result.putProperty("-2503", Boolean.TRUE);
		long[] span = span((Sequence) PortalServer.constraint(request, "-17007"));
		Object node = PortalServer.constraint(request, "NODE");
		for (String[] r : rows) {
			long time = r[3].length() >= 16 ? FW_Utility.calendarFromCTTimeStamp(r[3], false).getTimeInMillis() : started - Long.parseLong(r[3]) * 60000;
			if (!r[1].equals(table) || node != null && !node.equals(r[2]) || time < span[0] || time > span[1])
				continue;
			Array cells = new Array();
			cells.add(r[2]);
			cells.add(FW_Utility.ctTimeStampFromDate(new Date(time)));
			for (int i = 4; i < r.length; i++)
				cells.add(Integer.valueOf(r[i]));
			result.addRow(cells);
		}
		Sequence functions = (Sequence) PortalServer.constraint(request, "-17508A");
		if (functions == null)
			return result;
		PropertySet answer = new PropertySet();
		answer.putProperty("-1000", result);
		for (int c = 0; c < columns.size(); c++) {
			int column = -1;
			for (int i = 0; i < names.size(); i++)
				if ((table + "." + names.get(i).split(":")[0]).equals(columns.at(c)))
					column = i;
			if (column < 2)
				continue;
			double[] v = new double[result.getRowCount()];
			for (int i = 0; i < v.length; i++)
				v[i] = ((Number) result.getRow(i).at(column)).doubleValue();
			PropertySet results = new PropertySet(), calendars = new PropertySet();
			for (int f = 0; functions != null && v.length > 0 && f < functions.size(); f++) {
				PBased fn = (PBased) functions.at(f);
				results.putProperty((String) fn.getProperty("-17016"), compute((String) fn.getProperty("-17016"), v,
					fn.getProperty("-17019") == null ? 0 : ((Number) fn.getProperty("-17019")).intValue() * ("-".equals(fn.getProperty("-17018")) ? -1 : 1)));
			}
			calendars.putProperty("<no calendar>", results);
			answer.putProperty((String) columns.at(c), calendars);
		}
		return answer;
	}

	/**
	 * The situations of the system "NODE" (distributed to it, or to none and of its affinity) whose formula tests a
	 * column "-16003" names (by column name: the history's columns are the attribute group's), as "-1020" id,
	 * "-1022" name and "-17007a" formula.
	 */
	private Object situations(Map<String, Any> request) throws PortalServer.Failure {
		Object node = PortalServer.constraint(request, "NODE");
		Sequence columns = (Sequence) PortalServer.constraint(request, "-16003");
		Array found = new Array();
		for (PBased def : situations()) {
			Sequence on = (Sequence) def.getProperty("-17005");
			String formula = String.valueOf(def.getProperty("-17007a"));
			boolean tests = false;
			for (int i = 0; columns != null && i < columns.size(); i++) {
				Object c = columns.at(i);
				String name = c instanceof PBased ? String.valueOf(((PBased) c).getProperty("-16003")) : String.valueOf(c).substring(String.valueOf(c).lastIndexOf('.') + 1);
				tests |= formula.contains("." + name + " ");
			}
			if (tests && (on != null && on.size() > 0 ? on.contains(node) : affinities.get(node) != null && affinities.get(node).equals(def.getProperty("-1032")))) {
				PropertySet sit = new PropertySet();
				sit.putProperty("-1020", def.getProperty("-1020"));
				sit.putProperty("-1022", def.getProperty("-1022"));
				sit.putProperty("-17007a", formula);
				found.add(sit);
			}
		}
		return found;
	}

	/** The situations the server keeps. */
	private List<PBased> situations() throws PortalServer.Failure {
		Map<String, Any> all = new HashMap<>();
		all.put("-2001", Encoder.objectToAny("SITUATION"));
		all.put("-2030", Encoder.objectToAny(Integer.valueOf(0)));
		all.put("-2003", Encoder.objectToAny(""));
		List<PBased> defs = new ArrayList<>();
		Array stored = (Array) server.handler("SITUATION").handle(all);
		for (int s = 0; s < stored.size(); s++)
			defs.add((PBased) (stored.at(s) instanceof Any ? Decoder.anyToObject((Any) stored.at(s)) : stored.at(s)));
		return defs;
	}

	/**
	 * ANALYTICS 0 "-17046": the comparison values of the situations "SITUATIONS" (ids) for the columns "-16003" (by
	 * column name), one for each test of a column's value in the formula: "-1020" the situation, "-1022" its name,
	 * "-16003" the column, "-17018" the operator, "-17048" the value. Overrides and time periods are not applied.
	 */
	private Object values(Map<String, Any> request) throws PortalServer.Failure {
		Sequence columns = (Sequence) PortalServer.constraint(request, "-16003"), names = (Sequence) PortalServer.constraint(request, "SITUATIONS");
		Array found = new Array();
		for (PBased def : situations()) {
			if (names == null || !names.contains(def.getProperty("-1020")))
				continue;
			java.util.regex.Matcher test = java.util.regex.Pattern.compile("\\*VALUE \\S+\\.(\\S+) \\*(\\w+) (\\S+)").matcher(String.valueOf(def.getProperty("-17007a")));
			while (test.find())
				for (int i = 0; columns != null && i < columns.size(); i++) {
					Object c = columns.at(i);
					String name = c instanceof PBased ? String.valueOf(((PBased) c).getProperty("-16003")) : String.valueOf(c).substring(String.valueOf(c).lastIndexOf('.') + 1);
					if (name.equals(test.group(1))) {
						PropertySet v = new PropertySet();
						v.putProperty("-1020", def.getProperty("-1020"));
						v.putProperty("-1022", def.getProperty("-1022"));
						v.putProperty("-16003", name);
						v.putProperty("-17018", test.group(2));
						v.putProperty("-17048", test.group(3));
						found.add(v);
					}
				}
		}
		return found;
	}

	/** The value of the function over v with its amount. */
	static Object compute(String function, double[] v, int amount) {
		double[] s = v.clone();
		Arrays.sort(s);
		double mean = Arrays.stream(s).average().getAsDouble();
		switch (function) {
		case "-17603":
			return text(mean + amount * Math.sqrt(Arrays.stream(s).map(x -> (x - mean) * (x - mean)).sum() / s.length));
		case "-17601":
			return text(s[0] * (100 + amount) / 100);
		case "-17602":
			return text(s[s.length - 1] * (100 + amount) / 100);
		case "-17605":
			return text(s[Math.max(0, (int) Math.ceil((amount == 0 ? 50 : amount) / 100.0 * s.length) - 1)]);
		case "-17604":
			double mode = s[0];
			for (int i = 1, n = 1, best = 1; i < s.length; i++) {
				n = s[i] == s[i - 1] ? n + 1 : 1;
				if (n > best) {
					best = n;
					mode = s[i];
				}
			}
			return text(mode);
		case "-17608":
			return new Array(new Object[] { text(s[0]), text(s[s.length - 1]) });
		}
		return null;
	}

	private static String text(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.format("%.2f", d);
	}

	// The time span's bounds: start to end, else the last seconds (all when none).
	private static long[] span(Sequence formula) {
		long[] span = { Long.MIN_VALUE, Long.MAX_VALUE };
		String value = formula == null || formula.size() == 0 ? null : (String) ((PBased) formula.at(0)).getProperty("-17019");
		String[] f = value == null ? new String[0] : value.replace("'", "").split(",", -1);
		if (f.length > 1 && f[0].length() >= 16 && f[1].length() >= 16) {
			span[0] = FW_Utility.calendarFromCTTimeStamp(f[0], false).getTimeInMillis();
			span[1] = FW_Utility.calendarFromCTTimeStamp(f[1], false).getTimeInMillis();
		} else if (f.length > 2 && f[2].matches("[0-9]+") && !f[2].equals("0"))
			span[0] = System.currentTimeMillis() - Long.parseLong(f[2]) * 1000;
		return span;
	}

	private static Attribute attribute(String table, String[] c) {
		PropertySet d = new PropertySet(), options = new PropertySet();
		String[] keys = { "-1020", "-1021", "-1022", "-16002", "-16003", "-16005" };
		Object[] values = { table + "." + c[0], Attribute.class.getName(), c[0], table, c[0], Long.valueOf(c[1]) };
		for (int i = 0; i < keys.length; i++)
			d.putProperty(keys[i], values[i]);
		if (c[0].equals("WRITETIME"))
			options.putProperty("HISTTIMESTAMP", "Y");
		d.putProperty("-16016A", options);
		return new Attribute(d);
	}
}
