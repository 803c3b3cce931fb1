// Part of the portal-server stand-in: the chart views' adapter types and workspaces, and the
// history rows (the warehouse's) a historical chart view asks for.
package portalserver;

import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.omg.CORBA.Any;

/**
 * Reads portalserver/charts.txt. WORKSPACE 0 "ADAPTERTYPE" answers the other adapter types and
 * the chart types (with their properties pages, the regions of their style page and the default
 * settings of a new view); a chart workspace's view gets its type's default settings, its own
 * over them. REPORT 0 of a history group answers its rows, as many as the request pulls (the
 * group's timestamp column is the historical one); other requests go on to the handlers before.
 */
class ChartRequests {
	private final Array types = new Array();
	private final Map<String, PBasedModel> styles = new HashMap<>();
	private final Map<String, String[]> views = new HashMap<>();
	private final Map<String, String[]> groups = new LinkedHashMap<>();
	private final Map<String, List<String[]>> rows = new HashMap<>();
	private final PortalServer server;

	ChartRequests(PortalServer server) {
		this.server = server;
		for (String[] f : PortalServer.records("charts.txt")) {
			if (f[0].equals("style"))
				styles.put(f[1], settings(new PBasedModel(), f[2]));
			else if (f[0].equals("charttype"))
				types.add(type(f));
			else if (f[0].equals("viewstate"))
				views.put(f[1], f);
			else if (f[0].equals("group"))
				groups.put(f[1], f);
			else if (f[0].equals("row"))
				rows.computeIfAbsent(f[1], k -> new ArrayList<>()).add(f);
			else
				server.addWorkspaceRecord(f);
		}
		PortalServer.Handler workspace = server.handler("WORKSPACE"), report = server.handler("REPORT");
		server.handle("WORKSPACE", request -> workspace(workspace, request));
		server.handle("REPORT", request -> report(report, request));
	}

	/** charttype|adapter class|type name|resource id|image map page|default region|region:page,...|edit sheets,... */
	private PropertySet type(String[] f) {
		PropertySet t = new PropertySet(), res = new PropertySet(), map = new PropertySet();
		res.putProperty("-1020", f[3]);
		res.putProperty("-1028", "FW");
		for (String region : f[6].split(","))
			map.putProperty(region.split(":")[0], region.split(":")[1]);
		String[] keys = { "-1020", "-1021", "-1022", "-4000", "-1010", "-1031", "-4244", "-4246", "-4245", "-4010", "-4011" };
		Object[] values = { f[2], "candle.fw.pres.AdapterType", f[2], f[1], "PBasedTable", res, f[4], f[5], map, f[7].split(","), Boolean.TRUE };
		for (int i = 0; i < keys.length; i++)
			t.putProperty(keys[i], values[i]);
		PBasedModel model = new PBasedModel(f[1]);
		model.putProperty("-1022", f[2]);
		model.putProperty("-1029", styles.get(f[2]));
		t.putProperty("-4060", model);
		return t;
	}

	/**
	 * The settings key=value,... on the state: an integer, true or false, else text; "filter:key"
	 * settings go to the filters ("-4050"), a number with a point is a Double; a setting starts at a comma before "-" or "filter:", where ';' separates the items of a list.
	 */
	private static PBasedModel settings(PBasedModel state, String list) {
		for (String setting : list.split(",(?=-|filter:)")) {
			if (setting.length() == 0)
				continue;
			String key = setting.substring(0, setting.indexOf('=')), v = setting.substring(setting.indexOf('=') + 1);
			Object value = v.matches("-?\\d+") ? (Object) Integer.valueOf(v) : v.matches("-?\\d+\\.\\d+") ? (Object) Double.valueOf(v)
				: v.equals("true") || v.equals("false") ? (Object) Boolean.valueOf(v) : v;
			if (key.startsWith("filter:")) {
				if (state.getProperty("-4050") == null)
					state.putProperty("-4050", new PropertySet());
				PropertySet filters = (PropertySet) state.getProperty("-4050");
				filters.putProperty(key.substring(7), key.equals("filter:-4052") ? v : v.split(";"));
			} else
				state.putProperty(key, value);
		}
		return state;
	}

	private static PBasedModel copy(PBased style) {
		PBasedModel state = new PBasedModel();
		for (Enumeration e = style.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			Object value = style.getProperty(key);
			if (value instanceof PropertySet) {
				PropertySet c = new PropertySet();
				for (Enumeration n = ((PropertySet) value).propertyNames(); n.hasMoreElements();) {
					String k = (String) n.nextElement();
					c.putProperty(k, ((PropertySet) value).getProperty(k));
				}
				value = c;
			}
			state.putProperty(key, value);
		}
		return state;
	}

	private Object workspace(PortalServer.Handler before, Map<String, Any> request) throws PortalServer.Failure {
		Object answer = before.handle(request);
		if (PortalServer.operation(request) != 0)
			return answer;
		String type = String.valueOf(PortalServer.get(request, "-2002"));
		if (type.equals("ADAPTERTYPE")) {
			Array all = new Array((Array) answer);
			for (int i = 0; i < types.size(); i++)
				all.add(types.at(i));
			return all;
		}
		String[] view = views.get(PortalServer.id(request));
		if (type.equals("WORKSPACE") && view != null && answer instanceof PortalServer.Serialized) {
			PBased def = (PBased) ((PortalServer.Serialized) answer).getProperty("-2051");
			PBasedList root = (PBasedList) def.getProperty("-4001");
			PBasedList adapter = (PBasedList) root.at(root.size() - 1);
			synchronized (this) {
				if (adapter.getProperty("-1029") == null)
					adapter.putProperty("-1029", settings(copy(styles.get(view[2])), view[3]));
			}
		}
		return answer;
	}

	/** group|attribute group|table|product|column:type,...;  row|attribute group|cell|... (timestamps CYYMMDDHHMMSSmmm) */
	private Object report(PortalServer.Handler before, Map<String, Any> request) throws PortalServer.Failure {
		Object name = PortalServer.constraint(request, "-16000");
		String id = name != null ? name.toString() : PortalServer.id(request).length() > 0 ? PortalServer.id(request)
			: String.valueOf(PortalServer.get(request, "-2002"));
		String[] g = groups.get(id);
		if (g == null || PortalServer.operation(request) != 0)
			return before.handle(request);
		Array attributes = new Array();
		String[] columns = g[4].split(",");
		for (String column : columns) {
			String[] c = column.split(":");
			PropertySet d = new PropertySet(), options = new PropertySet();
			String[] keys = { "-1020", "-1021", "-1022", "-16000", "-16002", "-16003", "-16005", "-16006", "-16004" };
			Object[] values = { g[2] + "." + c[0], Attribute.class.getName(), c[0], g[1], g[2], c[0], Long.valueOf(c[1]), Long.valueOf(c[1].equals("4") ? 64 : 8),
				server.affinity(g[3]) };
			for (int i = 0; i < keys.length; i++)
				d.putProperty(keys[i], values[i]);
			if (c[0].equals("WRITETIME"))
				options.putProperty("HISTTIMESTAMP", "Y");
			if (c[0].equals("ORIGINNODE"))
				options.putProperty("PRIMARYKEY", "1");
			d.putProperty("-16016A", options);
			attributes.add(new Attribute(d));
		}
		PBasedTable table = new PBasedTable(PortalServer.id(request), g[1], attributes);
		table.putProperty("-2503", Boolean.TRUE);
		for (String[] row : rows.getOrDefault(g[1], new ArrayList<>())) {
			if (PortalServer.pulled(request, table))
				break;
			Array cells = new Array();
			for (int i = 0; i < columns.length; i++)
				cells.add(columns[i].endsWith(":2") ? (Object) Integer.valueOf(row[i + 2]) : row[i + 2]);
			table.addRow(cells);
		}
		return table;
	}
}
