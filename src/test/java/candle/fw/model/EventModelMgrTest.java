/*
 * Tests the delivery of situation events from an in-process portal server to an observer
 * registered through EventModelMgr. Class setup starts the server, publishes its port, registers
 * the query model manager, makes the event manager and logs on as sysadmin, so that later requests
 * have a current user. Before each test an EVENT request opens a channel whose handler puts every
 * event on a shared queue. After each test the channel is cleaned up and the queue emptied, so
 * that no event from one test reaches the next.
 */
package candle.fw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.objectspace.jgl.Array;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import portalserver.PortalServer;

/** Situation events from the portal server stand-in, in-process, through EventModelMgr to an observer. */
public class EventModelMgrTest {

	static PortalServer server = new PortalServer();
	/**
	 * The queue is static and shared by all tests. A poll with a timeout waits for the handler, so
	 * a missing event yields null instead of hanging the test.
	 */
	static BlockingQueue<SitEvent> events = new LinkedBlockingQueue<>();
	PBasedRequest open;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("cnp.databus.port", String.valueOf(server.start(0)));
		RequestFactory.registerDefaultExemplar(QueryModelMgr.make());
		EventModelMgr.make();
		PropertySet password = new PropertySet();
		password.putProperty("-12100", "Adm1n-pw");
		PBasedRequest logon = RequestFactory.makeRequest("USER", 0, "USER", "sysadmin", password);
		logon.execute();
		UserManager.setCurrentUser((User) logon.getResult());
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Before
	public void openChannel() throws Exception {
		// made by the manager itself: another test class may leave an exemplar of EVENT requests registered first
		open = EventModelMgr.getManager().makeRequest("EVENT", 0, "ISITSTSH", "", null);
		open.execute(new SitEventObserver(new EventHandler() {
			public void processEvent(AbstractEvent event) {
				events.add((SitEvent) event);
			}
			public void setContext(Object context) {
			}
			public void eventQueueUpdated(int queuesize) {
			}
			// Accepting every event table means nothing is filtered out before processEvent.
			public boolean willProcess(PBasedTable event) {
				return true;
			}
		}, false), 0);
	}

	@After
	public void closeChannel() {
		open.cleanup();
		events.clear();
	}

	@Test
	public void raisedEventReachesObserver() throws Exception {
		MappedEvent e = new MappedEvent();
		e.id = "Disk_Full";
		e.CTtimeStamp = "1240601093000000";
		e.type = "ISITSTSH";
		e.sourceId = "bravo:LZ";
		e.supplierId = e.text = e.stateName = "";
		Array row = new Array(new Object[] { "Y", "Disk_Full", "", "bravo:LZ", e.CTtimeStamp, e.CTtimeStamp, "hub", Integer.valueOf(0),
			"0000000000000000000000000000000400000000000", "", "", "Disk full" });
		e.data = new Array();
		e.data.add(row);
		server.postEvent("ISITSTSH", e);
		// The poll waits up to 10 seconds. Column 1 of the delivered table must hold "Disk full",
		// the last value of the posted row and not its id, and column 3 must hold the source.
		PBasedTable t = events.poll(10, TimeUnit.SECONDS).eventData;
		assertEquals("Disk full", t.getCell(0, 1));
		assertEquals("bravo:LZ", t.getCell(0, 3));
	}

	@Test
	public void situationTrueOnSeedDataOpensForMatchingSystemOnly() throws Exception {
		PropertySet sit = new PropertySet();
		sit.putProperty("-1020", "NT_Busy");
		sit.putProperty("-1022", "Processor busy");
		sit.putProperty("-17007a", "*IF *VALUE NT_System.Processor_Utilization *GE 50");
		// Saving the situation is the only step before the event is awaited, so the event has to
		// follow from this save.
		PBasedRequest save = RequestFactory.makeRequest("SITUATION", 1, "", "NT_Busy");
		save.setObject(sit);
		save.execute();
		PBasedTable t = events.poll(10, TimeUnit.SECONDS).eventData;
		assertEquals(1, t.getRowCount());
		assertEquals("Y", t.getCell(0, 0));
		assertEquals("Processor busy", t.getCell(0, 1));
		assertEquals("Primary:BRAVO:NT", t.getCell(0, 3));
		// The one-second poll must come back empty: no second event, for any other system, may
		// follow the first.
		assertNull(events.poll(1, TimeUnit.SECONDS));
	}
}
