// Stands in for the portal server (a host this machine lacks) behind the client's data bus
// (candle.fw.corba.CTDataBus.DataBus): it listens on loopback, reads each request frame (4-byte
// length, one CORBA Any in a CDR encapsulation 1.2: an Encoder property set) and answers from
// what it holds: a store per request type and the seed data it ships (portalserver/seed.txt).
package portalserver;

import candle.fw.FW_Utility;
import candle.fw.corba.Decoder;
import candle.fw.corba.Encoder;
import candle.fw.corba.ORBHolder;
import candle.fw.corba.CTEvent.Event;
import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.CTProperty.PropertySequenceHelper;
import candle.fw.corba.CTUtility.AnySequenceHelper;
import candle.fw.model.Attribute;
import candle.fw.model.MappedEvent;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.SerializablePBased;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.OutputStream;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactoryHelper;
import org.omg.IOP.ENCODING_CDR_ENCAPS;
import org.omg.IOP.Encoding;

/**
 * Operations the client's callers use, by request type (object type, object id; op 0 get):
 * SITUATION 0/1 (save; sub-operation "-2031"), POLICY 0/1, TOPOLOGY 0/1/2/10, LINK 1/2,
 * OVERRIDE 0/1/2/7/8, HISTORY 0/1, COMMAND 0/1, MANAGEDSYSTEMS 0/1/2, REPORT 0 (query; named
 * queries also 1/2), USER 0 (get, logon with "-12100")/1 (update)/2 (delete)/10 (create),
 * AUTHENTICATION 0, ATTRIBUTE_TYPE 0, CEV 3, ANALYTICS 0, FUNCTOR 0, WSGALLERYITEM 0,
 * EVENTRESULTI 0/1, WORKSPACE 0 (others drop the client cache), *EVENT 0/5 (open) 6 (close).
 * Served here: a type in the handler table by its handler; any other by the store: op 0 gives the
 * object saved under the id ("" or "*": all of the type), 1 and 10 save the request's object (or
 * else its constraints) under the id, 2 deletes it; other operations fail (-103).
 * REPORT 0 answers a PBasedTable of the seed rows of the attribute group (or table) named by the
 * constraint "-16000", the object id or else the object type, kept where each constraint naming a column (the part
 * after the last '.'; "NODE" the first column) equals the cell; MANAGEDSYSTEMS 0 the seeded
 * systems ("-1043", "-17005" names some, "-1032" those of an affinity; "THRUNODE" the monitoring server each reports
 * through, topology.txt's "thru" records) and the saved lists ("NODELIST"); ATTRIBUTE_TYPE 0 the
 * attribute definitions under "-21500" (object type "-1020" by id or group.name, "-16000" by
 * group or table, none for all, with "-1028" application and "-1032" affinity, which matches
 * the groups of a system it shares; "-1032" the applications, with their symbols "-21506");
 * WORKSPACE keeps by object type and id (0 get, 1/10 save the request's object, 2 delete):
 * "WORKSPACE" the workspace definitions (seeded: properties, "-4001" adapter graph, "-4004"
 * contexts, marked product-provided "-1012"; one saved as its group's default, "-10101", takes the
 * mark off the others; 2 of a product-provided one brings back its definition before its first save),
 * "WORKSPACEGROUP" 0 the entries of the workspaces whose group ("-1021") is the id,
 * "ADAPTERTYPE" 0 all adapter types, "VERSION" 0 the server's version, "SERVER" 0 of id
 * "HEARTBEATSECONDS" its clock (seconds since 1970), "OBJECTTYPE" the types the
 * features gave actions; others (WORKPLACE...)
 * as saved. TOPOLOGY 0 answers "-1023" the navigator views, "SYSTEM" the tree of the managed
 * system named by a constraint ending in "-1020" or by "ISITSTSH.ORIGINNODE" (an event's system)
 * (else of all) with its attribute groups and rows, any other object type the navigator tree of
 * the view: the enterprise and its systems.
 * An event request opens a query on its channel ("-2040", else its object type), answering the
 * attribute definitions of the group its object type names (the event's columns); the query's
 * polls answer the events posted for the channel (and what a feature gives a new query, see
 * queryListeners). Saving or deleting a SITUATION evaluates the
 * stored situations on the seed rows and posts an ISITSTSH event where one opens or closes.
 */
public class PortalServer {

	private static final String EVENT = "IDL:CTEvent/Event:1.0";
	private static final String ENTERPRISE = "PHYSICAL_ENTERPRISE";

	/** Answers one request: the message's raw properties in, the result out (null for none). */
	interface Handler {
		Object handle(Map<String, Any> request) throws Failure;
	}

	static class Failure extends Exception {
		final int code;
		final PropertySet props = new PropertySet();

		Failure(int code, String text) {
			super(text);
			this.code = code;
			props.putProperty("-2102", text);
		}
	}

	/** Sent as a serialized object (property "-2051"), so the client gets the object's own class. */
	static class Serialized extends PropertySet implements SerializablePBased {
		Serialized(Object o) {
			putProperty("-2051", o);
		}
	}

	private final Map<String, Handler> handlers = new HashMap<>();
	final Map<String, Map<String, Any>> store = new HashMap<>();
	private final List<String[]> systems = new ArrayList<>();
	/** The monitoring server each managed system reports through (topology.txt's "thru" records). */
	final Map<String, String> relays = new HashMap<>();
	private final Map<String, String[]> groups = new LinkedHashMap<>();
	private final Map<String, List<String[]>> rows = new HashMap<>();
	private final Map<String, Map<String, Object>> workspaces = new HashMap<>();
	/** The workspace definitions (by id) as they were before the first save over them: the seed's, or an own one's as it was made. */
	private final Map<String, Object> originals = new HashMap<>();
	private final Array views = new Array();
	private final Map<Integer, String> channels = new HashMap<>();
	private final Map<Integer, List<Any>> queued = new HashMap<>();
	private final Map<String, String[]> open = new LinkedHashMap<>();
	/** The situations stopped on a managed system ("situation|system"), which are not evaluated. */
	final java.util.Set<String> stopped = new java.util.HashSet<>();
	private int queries;
	private ServerSocket socket;
	private Codec codec;

	public PortalServer() {
		handlers.put("REPORT", this::report);
		handlers.put("MANAGEDSYSTEMS", this::managedSystems);
		handlers.put("ATTRIBUTE_TYPE", this::attributeType);
		handlers.put("SITUATION", this::situation);
		handlers.put("WORKSPACE", this::workspace);
		handlers.put("TOPOLOGY", this::topology);
		for (String[] f : records("seed.txt")) {
			if (f[0].equals("system"))
				systems.add(f);
			else if (f[0].equals("group"))
				groups.put(f[1], f);
			else if (f[0].equals("row"))
				rows.computeIfAbsent(f[1], k -> new ArrayList<>()).add(f);
			else if (f[0].equals("view") || f[0].equals("workspace") || f[0].equals("adaptertype"))
				addWorkspaceRecord(f);
		}
		for (String[] f : records("topology.txt"))
			if (f[0].equals("thru"))
				relays.put(f[1], f[2]);
		// the request types of the features register here (each a class of this package)
		new ActionRequests(this);
		new WorkspaceRequests(this);
		new CalendarSoundRequests(this);
		new UserRequests(this);
		new ManagedSystemRequests(this);
		new AgentRequests(this);
		new NavigatorViewRequests(this);
		new TopologyRequests(this);
		new HistoryRequests(this);
		new BrowserViews(this);
		new LinkRequests(this);
		new TerminalRequests(this);
		new SituationRequests(this);
		new TableRequests(this);
		new BaselineRequests(this);
		new PolicyRequests(this);
		new ChartRequests(this);
		new EventRequests(this);
		new QueryRequests(this);
	}

	/** Serves the request type with the handler (the features' request types). */
	void handle(String type, Handler handler) {
		handlers.put(type, handler);
	}

	/** The handler serving the request type, or null: a feature serving part of a type passes the rest on. */
	Handler handler(String type) {
		return handlers.get(type);
	}

	/** Adds the action ("-1020" name, "-1021" handler class, "-1022" text, "-1027" arguments) to the object type's ACTIONS. */
	synchronized void addAction(String objectType, PropertySet action) {
		PropertySet type = (PropertySet) workspaces.computeIfAbsent("OBJECTTYPE", k -> new LinkedHashMap<>())
			.computeIfAbsent(objectType, k -> new PropertySet());
		if (type.getProperty("ACTIONS") == null)
			type.putProperty("ACTIONS", new Array());
		((Array) type.getProperty("ACTIONS")).add(action);
	}

	/** The records of a seed file of this package: one a line, fields split at '|', '#' lines left out. */
	static List<String[]> records(String name) {
		List<String[]> list = new ArrayList<>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
			PortalServer.class.getResourceAsStream("/portalserver/" + name), "UTF-8"))) {
			for (String line; (line = in.readLine()) != null;)
				if (line.length() > 0 && !line.startsWith("#"))
					list.add(line.split("\\|", -1));
		} catch (IOException e) {
			throw new IllegalStateException("seed data unreadable: " + name, e);
		}
		return list;
	}

	public static void main(String[] args) throws Exception {
		int port = new PortalServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 15001);
		System.out.println("Portal server stand-in listening on 127.0.0.1:" + port);
	}

	/** Listens on loopback (port 0: a free one) and answers on threads of its own; gives the port. */
	public synchronized int start(int port) throws Exception {
		ORB orb = ORBHolder.initORB(null);
		codec = CodecFactoryHelper.narrow(orb.resolve_initial_references("CodecFactory"))
			.create_codec(new Encoding(ENCODING_CDR_ENCAPS.value, (byte) 1, (byte) 2));
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				while (true) {
					Socket s = socket.accept();
					new Thread(() -> serve(s), "PortalServer connection").start();
				}
			} catch (IOException closed) {
				// stop() closed the socket
			}
		}, "PortalServer").start();
		return socket.getLocalPort();
	}

	public synchronized void stop() throws IOException {
		socket.close();
	}

	/** Hears every event posted (channel, event): a feature passing events on. */
	final List<java.util.function.BiConsumer<String, MappedEvent>> eventListeners = new ArrayList<>();

	/** Hears every event query opened (channel, query): a feature giving a new listener what it holds. */
	final List<java.util.function.ObjIntConsumer<String>> queryListeners = new ArrayList<>();

	/** Adds an attribute group record (format as seed.txt's). */
	synchronized void addGroup(String[] f) {
		groups.put(f[1], f);
	}

	/** Queues the event for every query open on the channel. */
	public synchronized void postEvent(String channel, MappedEvent event) {
		for (java.util.function.BiConsumer<String, MappedEvent> l : new ArrayList<>(eventListeners))
			l.accept(channel, event);
		channels.forEach((query, c) -> {
			if (c.equals(channel))
				queueEvent(query, event);
		});
	}

	/** Queues the event for the query. */
	synchronized void queueEvent(int query, MappedEvent event) {
		Any any = ORB.init().create_any();
		OutputStream out = any.create_output_stream();
		Event e = Encoder.mapEvent(event);
		for (String s : new String[] { e.id, e.timeStamp, e.type, e.supplierId, e.sourceId, e.text, e.stateName })
			out.write_string(s);
		out.write_long(e.severity);
		out.write_string(e.extraType);
		AnySequenceHelper.write(out, e.extra);
		AnySequenceHelper.write(out, e.extraMap);
		out.write_long(e.data.length);
		for (Any[] row : e.data)
			AnySequenceHelper.write(out, row);
		any.read_value(out.create_input_stream(), eventType());
		queued.get(query).add(any);
		notifyAll();
	}

	private static TypeCode eventType() {
		ORB orb = ORB.init();
		TypeCode string = orb.get_primitive_tc(TCKind.tk_string), anys = AnySequenceHelper.type();
		String[] names = { "id", "timeStamp", "type", "supplierId", "sourceId", "text", "stateName", "severity",
			"extraType", "extra", "extraMap", "data" };
		StructMember[] members = new StructMember[names.length];
		for (int i = 0; i < names.length; i++)
			members[i] = new StructMember(names[i], i == 7 ? orb.get_primitive_tc(TCKind.tk_long) : i == 11
				? orb.create_sequence_tc(0, anys) : i > 8 ? anys : string, null);
		return orb.create_struct_tc(EVENT, "Event", members);
	}

	private void serve(Socket s) {
		try (Socket c = s) {
			DataInputStream in = new DataInputStream(c.getInputStream());
			DataOutputStream out = new DataOutputStream(c.getOutputStream());
			while (true) {
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				byte[] reply = codec.encode(Encoder.objectToAny(answer(codec.decode(frame))));
				out.writeInt(reply.length);
				out.write(reply);
				out.flush();
			}
		} catch (EOFException done) {
			// the client closed the connection
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private PropertySet answer(Any message) {
		Map<String, Any> request = new HashMap<>();
		for (Property p : PropertySequenceHelper.extract(message))
			request.put(p.name, p.value);
		PropertySet answer = new PropertySet();
		try {
			Object result;
			if (request.containsKey("$QUERY$"))
				result = poll(request);
			else if (String.valueOf(get(request, "-2001")).endsWith("EVENT"))
				result = open(request, answer);
			else
				result = handlers.getOrDefault((String) get(request, "-2001"), this::stored).handle(request);
			if (result != null)
				answer.putProperty("$RESULT$", result);
		} catch (Failure f) {
			answer = new PropertySet();
			answer.putProperty("$ERROR$", Integer.valueOf(f.code));
			answer.putProperty("$PROPS$", f.props);
		}
		return answer;
	}

	static Object get(Map<String, Any> request, String name) {
		Any any = request.get(name);
		return any != null ? Decoder.anyToObject(any) : null;
	}

	static Object constraint(Map<String, Any> request, String name) {
		PropertySet c = (PropertySet) get(request, "-2006");
		return c != null ? c.getProperty(name) : null;
	}

	static int operation(Map<String, Any> request) {
		return ((Number) get(request, "-2030")).intValue();
	}

	static String id(Map<String, Any> request) {
		Object id = get(request, "-2003");
		return id != null ? id.toString() : "";
	}

	//=========================== store ======================================

	private synchronized Object stored(Map<String, Any> request) throws Failure {
		Map<String, Any> objects = store.computeIfAbsent((String) get(request, "-2001"), k -> new LinkedHashMap<>());
		String id = id(request);
		switch (operation(request)) {
		case 0:
			if (id.equals("") || id.equals("*"))
				return new Array(objects.values().toArray());
			if (!objects.containsKey(id))
				throw new Failure(-103, "No " + get(request, "-2001") + " " + id);
			return objects.get(id);
		case 1:
		case 10:
			Any object = request.containsKey("$OBJECT$") ? request.get("$OBJECT$") : request.get("-2006");
			if (object == null)
				throw new Failure(-103, "Nothing to save as " + id);
			objects.put(id, object);
			return null;
		case 2:
			objects.remove(id);
			return null;
		}
		throw new Failure(-103, "Operation " + operation(request) + " not supported for " + get(request, "-2001"));
	}

	//=========================== events =====================================

	private synchronized Object open(Map<String, Any> request, PropertySet answer) {
		int op = operation(request);
		if (op == 0 || op == 5) {
			Object channel = constraint(request, "-2040");
			channels.put(++queries, String.valueOf(channel != null ? channel : get(request, "-2002")));
			queued.put(queries, new ArrayList<>());
			for (java.util.function.ObjIntConsumer<String> l : queryListeners)
				l.accept(channels.get(queries), queries);
			answer.putProperty("$QUERY$", Integer.valueOf(queries));
		}
		Array columns = new Array();
		String[] g = group(String.valueOf(get(request, "-2002")));
		for (PropertySet d : g != null ? definitions(g) : new ArrayList<PropertySet>())
			columns.add(new Attribute(d));
		return columns;
	}

	/** The events queued for the query, waiting up to two seconds for one; or drops the query. */
	private synchronized Object poll(Map<String, Any> request) throws Failure {
		Integer query = (Integer) get(request, "$QUERY$");
		if (request.containsKey("$KILL$")) {
			channels.remove(query);
			queued.remove(query);
			return null;
		}
		List<Any> events = queued.get(query);
		if (events == null)
			throw new Failure(-103, "No query " + query);
		try {
			if (events.isEmpty())
				wait(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Array out = new Array(events.toArray());
		events.clear();
		return out;
	}

	//=========================== situations =================================

	/** Keeps the situation as the store does; a saved or deleted one has the situations evaluated again. */
	private Object situation(Map<String, Any> request) throws Failure {
		Object result = stored(request);
		if (operation(request) != 0)
			evaluate();
		return result;
	}

	/**
	 * Evaluates each stored situation ("-17007a" formula) on the seed rows of each managed system
	 * its distribution ("-17005"; none: every system) names, unless stopped there. Where it
	 * becomes true the situation opens: an ISITSTSH event of status "Y" is posted on channel
	 * ISITSTSH; where it is no longer true (or stopped) it closes ("N"). The open ones are the
	 * ISITSTSH rows that REPORT answers.
	 */
	synchronized void evaluate() {
		Map<String, String[]> now = new LinkedHashMap<>();
		String time = FW_Utility.ctTimeStampFromDate(new Date(), true);
		for (Map.Entry<String, Any> s : store.getOrDefault("SITUATION", new HashMap<>()).entrySet()) {
			Object def = Decoder.anyToObject(s.getValue());
			for (String[] sys : systems)
				if (def instanceof PBased && !stopped.contains(s.getKey() + "|" + sys[1]) && distributed(((PBased) def).getProperty("-17005"), sys[1])
					&& holds(String.valueOf(((PBased) def).getProperty("-17007a", "")), sys[1]))
					now.put(s.getKey() + "|" + sys[1], open.getOrDefault(s.getKey() + "|" + sys[1], new String[] { "row", "ISITSTSH", "Y",
						s.getKey(), "", sys[1], time, time, "PortalServer", pure(def) ? "1" : "0", sys[3], "", "", String.valueOf(((PBased) def).getProperty("-1022", s.getKey())) }));
		}
		now.forEach((key, row) -> {
			if (!open.containsKey(key))
				post(row);
		});
		open.forEach((key, row) -> {
			if (!now.containsKey(key)) {
				String[] closed = row.clone();
				closed[2] = "N";
				closed[6] = closed[7] = time;
				post(closed);
			}
		});
		open.clear();
		open.putAll(now);
		rows.put("ISITSTSH", new ArrayList<>(open.values()));
	}

	private static boolean distributed(Object distribution, String system) {
		if (!(distribution instanceof Array) || ((Array) distribution).size() == 0)
			return true;
		for (java.util.Enumeration e = ((Array) distribution).elements(); e.hasMoreElements();) {
			Object d = e.nextElement();
			if (system.equals(d instanceof PBased ? ((PBased) d).getProperty("-1020") : d))
				return true;
		}
		return false;
	}

	/**
	 * True when the formula holds on a row of the system: "*IF" and "*VALUE Group.Attribute *OP
	 * value" predicates (the attribute also as #'Group.Attribute', #TABLE.Column or #'TABLE.Column') (EQ NE GT GE LT LE) joined by *AND and *OR, AND binding first (parentheses and an *UNTIL
	 * clause left out); a predicate on another group than the first one's holds on any row of the
	 * system. Other forms never hold.
	 */
	private boolean holds(String formula, String system) {
		List<String> t = new ArrayList<>();
		for (Matcher m = Pattern.compile("'[^']*'|\\S+").matcher(formula.replaceAll("\\s*\\*UNTIL.*$", "")); m.find();)
			if (!m.group().matches("[()]"))
				t.add(m.group());
		List<List<String[]>> or = new ArrayList<>();
		or.add(new ArrayList<>());
		for (int i = 1; i < t.size(); i += 5) {
			if (!t.get(0).equals("*IF") || i + 3 >= t.size() || !t.get(i).equals("*VALUE") || i + 4 < t.size() && !t.get(i + 4).matches("\\*AND|\\*OR"))
				return false;
			or.get(or.size() - 1).add(new String[] { t.get(i + 1).replaceAll("^#?'?|'$", ""), t.get(i + 2), t.get(i + 3).replaceAll("^'|'$", "") });
			if (i + 4 < t.size() && t.get(i + 4).equals("*OR"))
				or.add(new ArrayList<>());
		}
		String[] home = or.get(0).isEmpty() ? null : group(or.get(0).get(0)[0].replaceAll("\\.[^.]*$", ""));
		for (String[] row : home == null ? new ArrayList<String[]>() : rows.getOrDefault(home[1], new ArrayList<>()))
			for (List<String[]> and : or)
				if (row[2].equals(system) && and.stream().allMatch(p -> test(p, row, home[1])))
					return true;
		return false;
	}

	/** The predicate on the row, or, for another group's attribute, on any row of the row's system. */
	private boolean test(String[] p, String[] row, String home) {
		String[] g = group(p[0].replaceAll("\\.[^.]*$", "")), columns = g == null ? new String[0] : g[4].split(",");
		for (int c = 0; c < columns.length; c++)
			if (columns[c].startsWith(p[0].substring(p[0].lastIndexOf('.') + 1) + ":"))
				for (String[] r : g[1].equals(home) ? java.util.Collections.singletonList(row) : rows.getOrDefault(g[1], new ArrayList<>()))
					if (r[2].equals(row[2])) {
						int d;
						try {
							d = columns[c].endsWith(":2") || columns[c].endsWith(":16")
								? Double.compare(Double.parseDouble(r[c + 2]), Double.parseDouble(p[2])) : r[c + 2].compareTo(p[2]);
						} catch (NumberFormatException e) {
							continue;
						}
						if (p[1].equals("*EQ") ? d == 0 : p[1].equals("*NE") ? d != 0 : p[1].equals("*GT") ? d > 0
							: p[1].equals("*GE") ? d >= 0 : p[1].equals("*LT") ? d < 0 : p[1].equals("*LE") && d <= 0)
							return true;
					}
		return false;
	}

	/** A pure event situation (type 1): one without a sampling interval ("-17001" 0). */
	private static boolean pure(Object def) {
		return Integer.valueOf(0).equals(((PBased) def).getProperty("-17001"));
	}

	/** Posts the ISITSTSH row (after "row", "ISITSTSH") as a situation event of its system. */
	private void post(String[] row) {
		MappedEvent e = new MappedEvent();
		e.id = row[3];
		e.CTtimeStamp = row[6];
		e.type = "ISITSTSH";
		e.sourceId = row[5];
		e.supplierId = e.text = e.stateName = "";
		Array cells = new Array();
		for (int i = 2; i < row.length; i++)
			cells.add(i == 9 ? (Object) Integer.valueOf(row[i]) : row[i]);
		e.data = new Array();
		e.data.add(cells);
		postEvent("ISITSTSH", e);
	}

	//=========================== seed data ==================================

	private Object report(Map<String, Any> request) throws Failure {
		if (operation(request) != 0)
			return stored(request);
		Object name = constraint(request, "-16000");
		String[] group = group(name != null ? name.toString() : id(request).length() > 0 ? id(request) : String.valueOf(get(request, "-2002")));
		if (group == null)
			throw new Failure(-103, "No attribute group or query " + id(request));
		String[] columns = group[4].split(",");
		Array attributes = new Array();
		for (PropertySet d : definitions(group))
			attributes.add(new Attribute(d));
		PBasedTable table = new PBasedTable(id(request), group[1], attributes);
		PropertySet c = (PropertySet) get(request, "-2006");
		for (String[] row : rows.getOrDefault(group[1], new ArrayList<>())) {
			boolean keep = true;
			for (int i = 0; c != null && i < columns.length; i++) {
				String column = columns[i].split(":")[0];
				for (java.util.Enumeration e = c.propertyNames(); e.hasMoreElements();) {
					String key = (String) e.nextElement();
					String part = key.substring(key.lastIndexOf('.') + 1);
					if ((part.equals(column) || i == 0 && key.equals("NODE")) && !row[i + 2].equals(String.valueOf(c.getProperty(key))))
						keep = false;
				}
			}
			if (keep && !pulled(request, table)) {
				Array cells = new Array();
				for (int i = 0; i < columns.length; i++) {
					String type = columns[i].split(":")[1], cell = row[i + 2];
					cells.add(type.equals("2") ? (Object) Integer.valueOf(cell) : type.equals("16") ? (Object) Double.valueOf(cell) : cell);
				}
				table.addRow(cells);
			}
		}
		return table;
	}

	/** Whether the table has the rows the request pulls ($PULLSIZE$; all of them when 0 or less). */
	static boolean pulled(Map<String, Any> request, PBasedTable table) {
		int pull = ((Number) get(request, "$PULLSIZE$")).intValue();
		return pull > 0 && table.getRowCount() >= pull;
	}

	private String[] group(String name) {
		for (String[] g : groups.values())
			if (g[1].equals(name) || g[2].equals(name))
				return g;
		return null;
	}

	String affinity(String product) {
		for (String[] s : systems)
			if (s[2].equals(product))
				return s[3];
		return "";
	}

	/** The attribute definitions of a group: its columns, as Attribute.load and ObjectFactory read them. */
	private List<PropertySet> definitions(String[] g) {
		List<PropertySet> defs = new ArrayList<>();
		for (String column : g[4].split(",")) {
			String[] c = column.split(":");
			defs.add(definition(g[2] + "." + c[0], c[0], g[1], g[2], c[0], affinity(g[3]), Long.valueOf(c[1])));
		}
		return defs;
	}

	private static PropertySet definition(String id, String name, String group, String table, String column, String affinity, Long type) {
		PropertySet d = new PropertySet();
		String[] keys = { "-1020", "-1021", "-1022", "-16000", "-16002", "-16003", "-16004", "-16005", "-16006", "-16028", "-16009" };
		Object[] values = { id, Attribute.class.getName(), name, group, table, column, affinity, type, Long.valueOf(type == 4 ? 64 : 8), Boolean.TRUE, name };
		for (int i = 0; i < keys.length; i++)
			d.putProperty(keys[i], values[i]);
		return d;
	}

	private Object attributeType(Map<String, Any> request) throws Failure {
		String type = (String) get(request, "-2002"), id = id(request);
		Object application = constraint(request, "-1028"), affinity = constraint(request, "-1032");
		Array found = new Array();
		if ("-1032".equals(type)) {
			Map<String, String> products = new LinkedHashMap<>();
			products.put("*ALL", Affinity.globalAffinity().toString());
			for (String[] s : systems)
				products.put(s[2], s[3]);
			products.forEach((product, aff) -> {
				PropertySet p = new PropertySet();
				p.putProperty("-21501", aff);
				p.putProperty("-21502", aff);
				p.putProperty("-21506", "%IBM." + product);
				p.putProperty("-21503", product);
				p.putProperty("-21504", product.equals("*ALL") ? "kfw:KFWq1002" : product);
				found.add(p);
			});
		} else {
			List<PropertySet> all = new ArrayList<>();
			all.add(definition("*DUMMY", "*DUMMY", "*DUMMY", "*DUMMY", "*DUMMY", "", Long.valueOf(4)));
			for (String[] g : groups.values())
				if ((application == null || g[3].equalsIgnoreCase(application.toString()))
					&& (affinity == null || meets(affinity(g[3]), affinity.toString())))
					all.addAll(definitions(g));
			for (PropertySet d : all)
				if ("-1020".equals(type) ? id.equals(d.getProperty("-1020")) || id.equals(d.getProperty("-16000") + "." + d.getProperty("-1022"))
					: id.equals(d.getProperty("-16000")) || id.equals(d.getProperty("-16002")) || id.isEmpty() && d != all.get(0))
					found.add(d);
		}
		PropertySet result = new PropertySet();
		result.putProperty("-21500", found);
		return result;
	}

	/** Whether two affinity strings share a system ('#' stands for all of a character's six). */
	private static boolean meets(String a, String b) {
		try {
			return a.equals(b) || !a.isEmpty() && !b.isEmpty() && new Affinity(a).systems().intersectsWith(new Affinity(b).systems());
		} catch (Exception e) {
			return false;
		}
	}

	private Object managedSystems(Map<String, Any> request) throws Failure {
		if (operation(request) != 0)
			return stored(request);
		Object names = constraint(request, "-17005"), affinity = constraint(request, "-1032");
		Array nodes = new Array();
		for (String[] s : systems) {
			if (names instanceof Array && !((Array) names).contains(s[1]) || affinity instanceof String && !meets(s[3], (String) affinity))
				continue;
			PropertySet node = new PropertySet();
			node.putProperty("-1020", s[1]);
			node.putProperty("-1032", s[3]);
			node.putProperty("PRODUCT", s[2]);
			node.putProperty("ONLINE", Boolean.valueOf(s[4].equals("Y")));
			node.putProperty("THRUNODE", relays.getOrDefault(s[1], ""));
			nodes.add(node);
		}
		PBasedModel result = new PBasedModel("MANAGEDSYSTEMS", "MANAGEDSYSTEMS");
		result.putProperty("-1043", nodes);
		synchronized (this) {
			result.putProperty("NODELIST", new Array(store.getOrDefault("MANAGEDSYSTEMS", new HashMap<>()).values().toArray()));
		}
		return result;
	}

	//=========================== workspaces and navigator ===================

	void addWorkspaceRecord(String[] f) {
		PropertySet d = new PropertySet();
		if (f[0].equals("view")) {
			String[] keys = { "-1020", "-1022", "-5003", "-5004" };
			Object[] values = { f[1], f[2], f[3], ENTERPRISE };
			for (int i = 0; i < keys.length; i++)
				d.putProperty(keys[i], values[i]);
			views.add(d);
		} else if (f[0].equals("adaptertype")) {
			PropertySet res = new PropertySet();
			res.putProperty("-1020", f[4]);
			String[] keys = { "-1020", "-1021", "-1022", "-4000", "-1010", "-1031" };
			Object[] values = { f[2], "candle.fw.pres.AdapterType", f[2], f[1], f[3], res };
			for (int i = 0; i < keys.length; i++)
				d.putProperty(keys[i], values[i]);
			if (f.length > 5 && f[5].length() > 0)
				d.putProperty("-4010", f[5].split(","));
			workspaces.computeIfAbsent("ADAPTERTYPE", k -> new LinkedHashMap<>()).put(f[2], d);
		} else
			workspaces.computeIfAbsent("WORKSPACE", k -> new LinkedHashMap<>()).put(f[1], workspaceDefinition(f));
	}

	/** workspace|id|group|name|default|view adapter class|view title|request object type|parameters[|request type[|context class]] */
	private static PropertySet workspaceDefinition(String[] f) {
		PropertySet def = new PropertySet(), state = new PropertySet();
		def.putProperty("-1020", f[1]);
		def.putProperty("-1021", f[2]);
		def.putProperty("-1021A", "kfw.Workspace"); // the workspace's type (not its group's items')
		def.putProperty("-1022", f[3]);
		def.putProperty("-10101", Boolean.valueOf(f[4].equals("Y")));
		def.putProperty("-1012", Boolean.TRUE); // shipped: product-provided
		PBasedList root = adapter("candle.fw.pres.adapters.SplitterAdapter", "ROOT", null, null), nav = adapter(
			"candle.fw.pres.adapters.PanelAdapter", "NAVIGATOR", null, Integer.valueOf(0));
		state.putProperty("-4002", Integer.valueOf(0));
		state.putProperty("-4101", Integer.valueOf(260));
		root.putProperty("-1029", state);
		nav.putProperty("-5000", Boolean.TRUE);
		root.add(nav);
		PBasedList view = adapter(f[5], "VIEW", f[6], Integer.valueOf(1));
		if (f[5].endsWith("TableAdapter")) // a table view's state is a model (its filter sheets cast it)
			view.putProperty("-1029", new PBasedModel());
		root.add(view);
		def.putProperty("-4001", root);
		PBasedList contexts = new PBasedList();
		if (f[7].length() > 0) {
			PropertySet ctx = new PropertySet(), req = new PropertySet();
			PBasedList targets = new PBasedList();
			Array parms = new Array();
			for (String p : f[8].split(","))
				if (p.length() > 0)
					parms.add(p);
			String[] keys = { "-1021", "-2001", "-2030", "-2002", "-2003", "-1027" };
			Object[] values = { "candle.fw.model.PBasedRequest", f.length > 9 ? f[9] : "TOPOLOGY", Integer.valueOf(0), f[7], f.length > 9 && f[9].equals("REPORT") ? f[7] : "", parms };
			for (int i = 0; i < keys.length; i++)
				req.putProperty(keys[i], values[i]);
			targets.add("VIEW");
			ctx.putProperty("-1020", "VIEW_CONTEXT");
			ctx.putProperty("-1021", f.length > 10 ? f[10] : "candle.fw.pres.Context");
			ctx.putProperty("-1021A", "kfw.Context");
			ctx.putProperty("-2000", req);
			ctx.putProperty("-1026", targets);
			contexts.add(ctx);
		}
		def.putProperty("-4004", contexts);
		return def;
	}

	private static PBasedList adapter(String type, String id, String name, Integer place) {
		PBasedList a = new PBasedList();
		a.putProperty("-1021", type);
		a.putProperty("-1020", id);
		if (name != null)
			a.putProperty("-1022", name);
		if (place != null)
			a.putProperty("-4003", place);
		return a;
	}

	private synchronized Object workspace(Map<String, Any> request) throws Failure {
		String type = String.valueOf(get(request, "-2002")), id = id(request);
		Map<String, Object> objects = workspaces.computeIfAbsent(type, k -> new LinkedHashMap<>());
		switch (operation(request)) {
		case 0:
			if (type.equals("VERSION"))
				return candle.fw.FW_Globals.CLIENT_VERSION;
			if (type.equals("SERVER") && id.equals("HEARTBEATSECONDS"))
				return Long.valueOf(System.currentTimeMillis() / 1000);
			if (type.equals("ADAPTERTYPE"))
				return new Array(objects.values().toArray());
			Object o = type.equals("WORKSPACEGROUP") ? workspaceGroup(id) : objects.get(id);
			if (o == null)
				throw new Failure(-103, "No " + type + " " + id);
			return new Serialized(o);
		case 1:
		case 10:
			if (!request.containsKey("$OBJECT$"))
				throw new Failure(-103, "Nothing to save as " + type + " " + id);
			Object saved = Decoder.anyToObject(request.get("$OBJECT$"));
			if (type.equals("WORKSPACE") && Boolean.TRUE.equals(((PBased) saved).getProperty("-10101")))
				for (Object def : objects.values()) // a group has one default: the others lose the mark
					if (java.util.Objects.equals(((PBased) def).getProperty("-1021"), ((PBased) saved).getProperty("-1021")))
						((PropertySet) def).putProperty("-10101", Boolean.FALSE);
			if (type.equals("WORKSPACE") && !originals.containsKey(id) && objects.containsKey(id))
				originals.put(id, objects.get(id));
			objects.put(id, saved);
			return null;
		case 2:
			Object kept = objects.get(id), original = type.equals("WORKSPACE") ? originals.get(id) : null;
			if (original != null && kept instanceof PBased && Boolean.TRUE.equals(((PBased) kept).getProperty("-1012")))
				objects.put(id, original);
			else
				objects.remove(id);
			return null;
		}
		throw new Failure(-103, "Operation " + operation(request) + " not supported for WORKSPACE");
	}

	/**
	 * The entries of the group's workspaces: id, group, name and the flags of the definition; in the
	 * order of the saved gallery ("WSGALLERY" ids), if any.
	 */
	private PBasedList workspaceGroup(String group) {
		PBasedList list = new PBasedList();
		list.putProperty("-1021", group);
		Object saved = workspaces.computeIfAbsent("WORKSPACEGROUP", k -> new LinkedHashMap<>()).get(group);
		Object gallery = saved instanceof PBased ? ((PBased) saved).getProperty("WSGALLERY") : null;
		if (gallery != null)
			list.putProperty("WSGALLERY", gallery);
		List<Object> defs = new ArrayList<>(workspaces.getOrDefault("WORKSPACE", new HashMap<>()).values());
		if (gallery instanceof com.objectspace.jgl.Sequence)
			defs.sort(java.util.Comparator.comparingInt(d -> {
				int i = ((com.objectspace.jgl.Sequence) gallery).indexOf(((PBased) d).getProperty("-1020"));
				return i < 0 ? Integer.MAX_VALUE : i;
			}));
		for (Object o : defs) {
			PBased def = (PBased) o;
			if (!group.equals(def.getProperty("-1021")))
				continue;
			PropertySet entry = new PropertySet();
			for (String key : new String[] { "-1020", "-1021", "-1022", "-1023", "-10101", "-10107", "-2069a" })
				if (def.getProperty(key) != null)
					entry.putProperty(key, def.getProperty(key));
			list.add(entry);
		}
		return list;
	}

	private Object topology(Map<String, Any> request) throws Failure {
		if (operation(request) != 0)
			return stored(request);
		String type = String.valueOf(get(request, "-2002"));
		if (type.equals("-1023"))
			return views;
		String only = null;
		PropertySet c = (PropertySet) get(request, "-2006");
		for (java.util.Enumeration e = c == null ? null : c.propertyNames(); e != null && e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (key.endsWith("-1020") || key.equals("ISITSTSH.ORIGINNODE"))
				only = String.valueOf(c.getProperty(key));
		}
		PBasedTree tree = new PBasedTree();
		PBasedModel root = node(only != null ? only : ENTERPRISE, "ENTERPRISE", only != null ? only : "Enterprise", "kfw.Enterprise");
		tree.addNode(root);
		for (String[] s : systems) {
			if (only != null && !only.equals(s[1]))
				continue;
			PBasedModel system = only != null ? root : node(s[1], "NODE", s[1], "kfw.ManagedSystem");
			system.putProperty("-1032", s[3]);
			system.putProperty("-1034", Boolean.valueOf(s[4].equals("Y")));
			system.putProperty("managed_system_name", s[1]);
			system.putProperty("product_code", s[2]);
			system.putProperty("OBJECT_GROUP_TYPE", "MANAGED_SYSTEM");
			system.putProperty("hostname", s[1].replaceFirst("^Primary:", "").replaceFirst(":.*$", ""));
			system.putProperty("-5001", id(request));
			if (system != root) {
				system.putProperty("-2400", ENTERPRISE);
				tree.addEdge(root, system, null);
			}
			if (!type.equals("SYSTEM"))
				continue;
			for (String[] g : groups.values()) {
				if (!g[3].equals(s[2]))
					continue;
				PBasedModel group = node(s[1] + "/" + g[1], "GROUP", g[1], "kfw.AttributeGroup");
				tree.addEdge(system, group, null);
				int n = 0;
				for (String[] row : rows.getOrDefault(g[1], new ArrayList<>()))
					if (row[2].equals(s[1]))
						tree.addEdge(group, node(group.getProperty("-1020") + "/" + ++n, "ROW",
							String.join(" | ", java.util.Arrays.copyOfRange(row, 2, row.length)), "kfw.AttributeRow"), null);
			}
		}
		return new Serialized(tree);
	}

	private static PBasedModel node(String id, String kind, String name, String type) {
		PBasedModel n = new PBasedModel(id, kind, name);
		n.putProperty("-1021A", type);
		return n;
	}
}
