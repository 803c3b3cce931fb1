// Part of the portal-server stand-in: the queries (REPORT requests of object type QUERY), the data
// sources a query may read (REPORT "-2504") and a query's rows.
package portalserver;

import candle.fw.corba.Encoder;
import candle.fw.model.PBased;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.omg.CORBA.Any;

/**
 * Reads portalserver/queries.txt: "source|type|name|description|Y: custom SQL optional" data sources, "query|id|name|
 * description|table|affinity" shipped queries ("-2509" set), and workspace records. REPORT of object
 * type QUERY keeps the queries by id (0 get, "" all; 1/10 save the request's constraints; 2 delete).
 * REPORT 0 whose object type or id names a query answers the rows of its table ("-1039" "-16002"),
 * kept by the request's constraints and by the query's own (its SYSTEM.PARMA("name","value",n)
 * constraints "-17025": one naming a column keeps the rows whose cell is the value) and by its
 * formula ("-17007", as the query editor's grid writes it), sorted by its sort clause ("-2550"), cut
 * to its FIRST(n) or LAST(n) ("-17032") and to its attributes' columns ("-16003"); any other REPORT
 * goes on as before.
 */
class QueryRequests {
	private static final Pattern PARMA = Pattern.compile("SYSTEM\\.PARMA\\(\"([^\"]*)\",\"([^\"]*)\",\\d+\\)");
	private final Map<String, PBased> queries = new LinkedHashMap<>();
	private final Array sources = new Array();
	private final PortalServer.Handler report;

	QueryRequests(PortalServer server) {
		report = server.handler("REPORT");
		for (String[] f : PortalServer.records("queries.txt"))
			if (f[0].equals("source"))
				sources.add(set("-2507", f[1], "-1022", f[2], "-1023", f[3], "-2512", Boolean.valueOf(f[4].equals("Y"))));
			else if (f[0].equals("query"))
				queries.put(f[1], set("-1020", f[1], "-1021", "QUERY", "-1022", f[2], "-1023", f[3], "-1032", f[5], "-2509", Boolean.TRUE,
					"-1039", set("-16002", array(f[4]))));
			else
				server.addWorkspaceRecord(f);
		server.handle("REPORT", this::report);
	}

	private static Array array(Object o) {
		Array a = new Array();
		a.add(o);
		return a;
	}

	private static PropertySet set(Object... kv) {
		PropertySet p = new PropertySet();
		for (int i = 0; i < kv.length; i += 2)
			p.putProperty((String) kv[i], kv[i + 1]);
		return p;
	}

	private synchronized Object report(Map<String, Any> r) throws PortalServer.Failure {
		String type = String.valueOf(PortalServer.get(r, "-2002")), id = PortalServer.id(r);
		int op = PortalServer.operation(r);
		if (type.equals("-2504"))
			return sources;
		if (type.equals("QUERY")) {
			if (op == 1 || op == 10) {
				PropertySet q = (PropertySet) PortalServer.get(r, "-2006");
				if (q == null || id.length() == 0)
					throw new PortalServer.Failure(-103, "Nothing to save as query " + id);
				queries.put(id, q);
			} else if (op == 2)
				queries.remove(id);
			else if (id.length() == 0)
				return new Array(queries.values().toArray());
			else if (!queries.containsKey(id))
				throw new PortalServer.Failure(-103, "No query " + id);
			return op == 0 ? queries.get(id) : null;
		}
		PBased query = queries.get(queries.containsKey(type) ? type : id);
		return op == 0 && query != null ? rows(r, query) : report.handle(r);
	}

	/** The query's rows: the report of its table, sorted and cut as its options say. */
	private Object rows(Map<String, Any> r, PBased query) throws PortalServer.Failure {
		PBased options = (PBased) query.getProperty("-1039");
		Map<String, Any> table = new HashMap<>(r);
		table.put("-2002", Encoder.objectToAny(((Sequence) options.getProperty("-16002")).at(0)));
		table.put("-2003", Encoder.objectToAny(""));
		Sequence parms = (Sequence) options.getProperty("-17025");
		if (parms != null && parms.size() > 0) {
			PropertySet c = new PropertySet(), given = (PropertySet) PortalServer.get(r, "-2006");
			for (java.util.Enumeration e = given != null ? given.propertyNames() : null; e != null && e.hasMoreElements();) {
				String key = (String) e.nextElement();
				c.putProperty(key, given.getProperty(key));
			}
			for (int i = 0; i < parms.size(); i++) {
				Matcher m = PARMA.matcher(String.valueOf(((PBased) parms.at(i)).getProperty("-17019")));
				if (m.matches())
					c.putProperty(m.group(1), m.group(2));
			}
			table.put("-2006", Encoder.objectToAny(c));
		}
		PBasedTable rows = (PBasedTable) report.handle(table);
		Sequence formula = (Sequence) options.getProperty("-17007");
		if (formula != null && formula.size() > 0) {
			List<PBased> predicates = new ArrayList<>();
			flatten(formula, predicates);
			Array all = new Array();
			for (int i = 0; i < rows.getRowCount(); i++)
				all.add(rows.getRow(i));
			rows.clear();
			for (int i = 0; i < all.size(); i++)
				if (meets(rows, (Sequence) all.at(i), predicates))
					rows.addRow((Sequence) all.at(i));
		}
		Sequence sort = (Sequence) options.getProperty("-2550");
		if (sort != null && sort.size() > 0) {
			PBased by = (PBased) sort.at(0);
			rows.sort(by.getProperty("-16003"), "NO".equals(by.getProperty("-2551")) ? PBasedSequence.DESCENDING : PBasedSequence.ASCENDING);
		}
		Sequence attributes = (Sequence) options.getProperty("-16003");
		for (int i = rows.getColumnCount() - 1; attributes != null && i >= 0; i--) {
			boolean kept = false;
			for (int j = 0; j < attributes.size(); j++)
				kept |= ((String) attributes.at(j)).replaceAll("^.*\\(|\\).*$", "").equals(((PBased) rows.getColumn(i)).getProperty("-1020"));
			if (!kept)
				rows.removeColumn(rows.getColumn(i));
		}
		String function = (String) options.getProperty("-17032");
		if (function == null)
			return rows;
		int n = Integer.parseInt(function.substring(function.indexOf('(') + 1, function.indexOf(')')).trim());
		Array all = new Array();
		for (int i = 0; i < rows.getRowCount(); i++)
			all.add(rows.getRow(i));
		rows.clear();
		int from = function.toUpperCase().startsWith("LAST") ? Math.max(0, all.size() - n) : 0;
		for (int i = from; i < Math.min(all.size(), from + n); i++)
			rows.addRow((Sequence) all.at(i));
		return rows;
	}

	/** The formula's predicates in order (a nested list's in its place), each with its connector ("-17008"). */
	private static void flatten(Sequence formula, List<PBased> predicates) {
		for (int i = 0; i < formula.size(); i++) {
			PBased p = (PBased) formula.at(i);
			if (p.getProperty("-17007") != null)
				flatten((Sequence) p.getProperty("-17007"), predicates);
			else
				predicates.add(p);
		}
	}

	/**
	 * Whether the row meets the predicates: lists joined by OR (a predicate whose connector is OR
	 * ends its list), each "VALUE #Group.attribute op value" of a list true (EQ NE GT GE LT LE;
	 * numbers compared as numbers). Other forms never hold.
	 */
	private static boolean meets(PBasedTable rows, Sequence row, List<PBased> predicates) {
		boolean all = true;
		for (PBased p : predicates) {
			String attribute = String.valueOf(p.getProperty("-17017")), value = String.valueOf(p.getProperty("-17019")).replaceAll("^'|'$", "");
			Pair column = rows.locateColumn(attribute.substring(attribute.lastIndexOf('.') + 1));
			Object cell = column == null ? null : row.at(((Integer) column.second).intValue());
			int c = 0;
			try {
				c = cell instanceof Number ? Double.compare(((Number) cell).doubleValue(), Double.parseDouble(value)) : String.valueOf(cell).compareTo(value);
			} catch (NumberFormatException e) {
				cell = null;
			}
			String op = String.valueOf(p.getProperty("-17018"));
			all &= "VALUE".equals(p.getProperty("-17016")) && cell != null && (op.equals("EQ") ? c == 0 : op.equals("NE") ? c != 0 : op.equals("GT") ? c > 0
				: op.equals("GE") ? c >= 0 : op.equals("LT") ? c < 0 : op.equals("LE") && c <= 0);
			if ("OR".equals(p.getProperty("-17008"))) {
				if (all)
					return true;
				all = true;
			}
		}
		return all;
	}
}
