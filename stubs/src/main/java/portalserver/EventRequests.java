// Part of the portal server stand-in (see PortalServer): the event console's requests.
package portalserver;

import candle.fw.FW_Utility;
import candle.fw.corba.Decoder;
import candle.fw.corba.Encoder;
import candle.fw.model.MappedEvent;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.kjr.util.StringUtility;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.omg.CORBA.Any;

/**
 * The event console's requests (seed: portalserver/events.txt, the COMMONEVENT group, the
 * connectors and the console's workspace). Each situation event posted (channel ISITSTSH) becomes
 * a common event of the ITM connector: kept while open, posted on every channel CEV getChannelID
 * handed out (added, updated, or removed when closed). CEV 3 by "methodname": getChannelID a new
 * channel, getUserColumns none, connectorStatus the seed's connectors, others "NOERROR". REPORT
 * CEV1 answers the open events. EVENTRESULTI 0 answers an event's acknowledgement (or only its id
 * and the hub's time); 1 records what the client posts: "A" acknowledges (notes "-16550", owner
 * "-16554", expiry "-16555" minutes), "N" closes (resets) the event and its state. An ITM
 * event's connector key is the id the client gives the situation's state event
 * (StateEventObserver's: of situation, origin, text and the state's objects).
 * Each situation event also posts its state event (see state); a query opened on channel
 * STATEEVENT first hears the states open (see states). A situation opening whose action
 * ("-17009") is a universal message ("message:severity;category;text") posts it on channel
 * UNIVERSALMESSAGEEVENT (table KRAMESG, see message). An agent stopped or started posts its
 * availability (see availability).
 */
class EventRequests {

	private final PortalServer server;
	private final PortalServer.Handler report;
	private final Map<String, Object[]> open = new LinkedHashMap<>();
	private final Map<String, PropertySet> acks = new HashMap<>();
	private final List<String> channels = new ArrayList<>();
	private final Array connectors = new Array();
	private final Map<String, Integer> states = new HashMap<>();
	/** The situation event (ISITSTSH cells) of each state open, by its key (situation|system), as it opened. */
	private final Map<String, Sequence> stateEvents = new LinkedHashMap<>();
	private final Map<Integer, String[]> severities = new HashMap<>();

	EventRequests(PortalServer server) {
		this.server = server;
		for (String[] f : PortalServer.records("events.txt"))
			if (f[0].equals("group"))
				server.addGroup(f);
			else if (f[0].equals("action")) {
				PropertySet a = new PropertySet();
				String[] keys = { "-1020", "-1021", "-1022" };
				for (int i = 0; i < keys.length; i++)
					a.putProperty(keys[i], f[i + 2]);
				a.putProperty("-1027", new Array(f[5].split(",")));
				server.addAction(f[1], a);
			} else if (f[0].equals("severity"))
				severities.put(Integer.valueOf(f[1]), new String[] { f[2], f[3] });
			else if (f[0].equals("connector"))
				for (int i = 1; i < 6; i++)
					connectors.add(f[i]);
			else
				server.addWorkspaceRecord(f);
		report = server.handler("REPORT");
		server.handle("REPORT", r -> "CEV1".equals(PortalServer.id(r)) ? events() : report.handle(r));
		server.handle("CEV", this::cev);
		server.handle("EVENTRESULTI", this::result);
		server.eventListeners.add((channel, e) -> {
			if (channel.equals("ISITSTSH"))
				for (int i = 0; i < e.data.size(); i++) {
					situation((Sequence) e.data.at(i));
					state((Sequence) e.data.at(i));
					message((Sequence) e.data.at(i));
				}
		});
		server.queryListeners.add((channel, query) -> {
			if (channel.equals("STATEEVENT"))
				states(query);
		});
	}

	private synchronized Object cev(Map<String, Any> r) {
		String method = String.valueOf(PortalServer.constraint(r, "methodname"));
		if (method.equals("getChannelID")) {
			channels.add("CEVITM" + (channels.size() + 1));
			return channels.get(channels.size() - 1);
		}
		return method.equals("getUserColumns") ? new Array() : method.equals("connectorStatus") ? connectors : "NOERROR";
	}

	/** The open events as a table of the COMMONEVENT group (whose columns REPORT answers). */
	private synchronized Object events() throws PortalServer.Failure {
		Map<String, Any> r = new HashMap<>();
		r.put("-2030", Encoder.objectToAny(Integer.valueOf(0)));
		r.put("-2003", Encoder.objectToAny("COMMONEVENT"));
		r.put("$PULLSIZE$", Encoder.objectToAny(Integer.valueOf(0)));
		PBasedTable table = (PBasedTable) report.handle(r);
		for (Object[] cells : open.values())
			table.addRow(new Array(cells));
		return table;
	}

	/** A situation event (ISITSTSH cells: DELTASTAT, SITNAME, ATOMIZE, ORIGINNODE, GBLTMSTMP, LCLTMSTMP, NODE, TYPE...). */
	private synchronized void situation(Sequence s) {
		String key = s.at(1) + "|" + s.at(3) + "|" + s.at(2), status = (String) s.at(0);
		Object[] cells = open.get(key);
		if (cells == null && !status.equals("Y"))
			return;
		if (cells == null)
			cells = new Object[] { "ITM1", "ITM", Long.toHexString(StringUtility.stringToInteger(new String[] { (String) s.at(1), (String) s.at(3), "", (String) s.at(3),
				"PHYSICAL_ENTERPRISE" })), 1, "I", "Y", situationState(s.at(1))[2], s.at(4), s.at(5), s.at(3), s.at(7), s.at(1), s.at(2), "", "",
				"", s.at(6), "", "", "", "", "", s.at(1) };
		update(key, cells, status);
	}

	/** Sets the event's status and modified time and posts it: added, updated, or removed when closed ("N"). */
	private void update(String key, Object[] cells, String status) {
		boolean added = !open.containsKey(key), closed = status.equals("N");
		cells[3] = added ? 1 : closed ? 3 : 2;
		cells[5] = status;
		cells[8] = FW_Utility.ctTimeStampFromDate(new Date(), true);
		if (closed)
			open.remove(key);
		else
			open.put(key, cells);
		if (added) // a new event starts with no notes
			acks.remove(key);
		MappedEvent e = new MappedEvent();
		e.id = key;
		e.CTtimeStamp = (String) cells[8];
		e.type = e.extraType = "COMMONEVENT";
		e.supplierId = e.sourceId = e.text = e.stateName = "";
		e.extra = new Array(cells);
		e.data = new Array();
		for (String c : channels)
			server.postEvent(c, e);
	}

	/** Critical on the client's severity scale (its threshold map). */
	private static final int CRITICAL = 90;

	/** The stored situation's definition, or null. */
	private PBased definition(Object situation) {
		Any stored = server.store.getOrDefault("SITUATION", new HashMap<>()).get(situation);
		Object def = stored == null ? null : Decoder.anyToObject(stored);
		return def instanceof PBased ? (PBased) def : null;
	}

	/** The situation's state ("-17003", Critical when none or not of the seed's): its name, severity and common event severity. */
	private Object[] situationState(Object situation) {
		PBased def = definition(situation);
		Object level = def == null ? null : def.getProperty("-17003");
		int severity = level instanceof Number && severities.containsKey(((Number) level).intValue()) ? ((Number) level).intValue() : CRITICAL;
		return new Object[] { severities.get(severity)[0], severity, Integer.valueOf(severities.get(severity)[1]) };
	}

	/**
	 * The situation's state event (channel STATEEVENT, rows of table STATEEVENT, its ISITSTSH cells as
	 * the extra): the situation's system and the enterprise take the situation's state while one is open on them
	 * (the highest of those open); when it closes its state is deleted (action 3) and they keep the severity of the others (0: none).
	 */
	private synchronized void state(Sequence s) {
		String key = s.at(1) + "|" + s.at(3);
		boolean closed = s.at(0).equals("N");
		if (closed ? states.remove(key) == null : states.putIfAbsent(key, (Integer) situationState(s.at(1))[1]) != null)
			return;
		if (closed)
			stateEvents.remove(key);
		else
			stateEvents.put(key, s);
		server.postEvent("STATEEVENT", stateEvent(s, closed));
	}

	/** A new listener of the state events (the query) hears the states open, as they are now. */
	private synchronized void states(int query) {
		for (Sequence s : stateEvents.values())
			server.queueEvent(query, stateEvent(s, false));
	}

	/** The state event of the situation event (ISITSTSH cells) opening or closing. */
	private MappedEvent stateEvent(Sequence s, boolean closed) {
		String system = (String) s.at(3);
		Object[] state = situationState(s.at(1));
		MappedEvent e = new MappedEvent();
		e.id = (String) s.at(1);
		e.sourceId = system;
		e.CTtimeStamp = (String) s.at(4);
		e.type = "STATEEVENT";
		e.extraType = "ISITSTSH";
		e.extra = s;
		e.supplierId = e.text = e.stateName = "";
		e.data = new Array();
		int onSystem = states.entrySet().stream().filter(k -> k.getKey().endsWith("|" + system)).mapToInt(k -> k.getValue()).max().orElse(0);
		e.data.add(new Array(new Object[] { state[0], state[1], system, "NODE", system, closed ? 3 : 1, 0, 0, onSystem, "" }));
		e.data.add(new Array(new Object[] { state[0], state[1], "PHYSICAL_ENTERPRISE", "ENTERPRISE", "Enterprise", closed ? 3 : 1, 0, 0,
			states.values().stream().mapToInt(v -> v).max().orElse(0), "" }));
		return e;
	}

	/**
	 * The universal message of a situation opening (ISITSTSH cells) on its system, when its stored
	 * action is one: a KRAMESG row (TIMESTAMP, SITNAME, ORIGINNODE, CATEGORY, SEVERITY, MESSAGE).
	 * Another action (a command) sends none.
	 */
	private void message(Sequence s) {
		PBased def = s.at(0).equals("Y") ? definition(s.at(1)) : null;
		String action = def != null ? String.valueOf(def.getProperty("-17009", "")) : "";
		if (!action.startsWith("message:"))
			return;
		String[] parts = action.substring("message:".length()).split(";", 3);
		MappedEvent e = new MappedEvent();
		e.id = (String) s.at(1);
		e.sourceId = (String) s.at(3);
		e.CTtimeStamp = (String) s.at(4);
		e.type = "KRAMESG";
		e.supplierId = e.text = e.stateName = e.extraType = "";
		e.extra = new Array();
		e.data = new Array();
		e.data.add(new Array(new Object[] { s.at(4), s.at(1), s.at(3), parts.length > 2 ? parts[1] : "", parts.length > 2 ? parts[0] : "",
			parts[parts.length - 1] }));
		server.postEvent("UNIVERSALMESSAGEEVENT", e);
	}

	/**
	 * The object's availability (channel AVAILABILITYEVENT, a row of table AVAILABILITYEVENT: OBJECTID,
	 * OBJECTTYPE, ACTION 2 available, 1 not), e.g. an agent stopped or started.
	 */
	static void availability(PortalServer server, String object, String type, boolean available) {
		MappedEvent e = new MappedEvent();
		e.id = e.sourceId = object;
		e.CTtimeStamp = FW_Utility.ctTimeStampFromDate(new Date(), true);
		e.type = "AVAILABILITYEVENT";
		e.supplierId = e.text = e.stateName = e.extraType = "";
		e.extra = new Array();
		e.data = new Array();
		e.data.add(new Array(new Object[] { object, type, available ? 2 : 1 }));
		server.postEvent("AVAILABILITYEVENT", e);
	}

	private synchronized Object result(Map<String, Any> r) throws PortalServer.Failure {
		String now = FW_Utility.ctTimeStampFromDate(new Date(), true);
		if (PortalServer.operation(r) == 0) {
			String key = PortalServer.constraint(r, "ISITSTSH.SITNAME") + "|" + PortalServer.constraint(r, "ISITSTSH.ORIGINNODE") + "|"
				+ PortalServer.constraint(r, "ISITSTSH.ATOMIZE");
			PropertySet ack = acks.containsKey(key) ? acks.get(key) : new PropertySet();
			ack.putProperty("-16564", key);
			ack.putProperty("-16558", now);
			return ack;
		}
		PBased posted = (PBased) PortalServer.get(r, "$OBJECT$");
		String key = posted.getProperty("ISITSTSH.SITNAME") + "|" + posted.getProperty("ISITSTSH.ORIGINNODE") + "|"
			+ posted.getProperty("ISITSTSH.ATOMIZE"), status = (String) posted.getProperty("ISITSTSH.DELTASTAT");
		Object[] cells = open.get(key);
		if (cells == null)
			throw new PortalServer.Failure(-103, "No open event " + key);
		PropertySet ack = acks.computeIfAbsent(key, k -> new PropertySet());
		if (ack.getProperty("-16551") == null)
			ack.putProperty("-16551", now);
		ack.putProperty("-16552", now);
		for (String p : new String[] { "-16550", "-16554", "-16555" })
			if (posted.getProperty(p) != null)
				ack.putProperty(p, posted.getProperty(p));
		cells[13] = posted.getProperty("-16554", "");
		update(key, cells, status);
		Sequence state = stateEvents.get(posted.getProperty("ISITSTSH.SITNAME") + "|" + posted.getProperty("ISITSTSH.ORIGINNODE"));
		if (status.equals("N") && state != null) { // closed (reset): so is its state
			state = new Array((Array) state);
			state.put(0, "N");
			state(state);
		}
		return null;
	}
}
