/*
 * Runs requests made by RequestFactory against an in-process PortalServer, covering a filtered
 * report, a save then a read, logon, a refused connection and an event poll. The server starts
 * once for the class on a free port. The client learns that port only from the cnp.databus.port
 * system property, which it reads when a request executes. QueryModelMgr becomes the default
 * exemplar, so it makes every request type that has no registered exemplar.
 */
package candle.fw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import candle.fw.corba.Decoder;
import candle.fw.corba.ORBHolder;

import com.objectspace.jgl.Array;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.Any;

import portalserver.PortalServer;

/** Requests through QueryModelMgr and the data bus to the portal server stand-in, in-process. */
public class QueryModelMgrTest {

	/**
	 * One server is shared by all tests in the class; the event test feeds it through postEvent.
	 */
	static PortalServer server = new PortalServer();

	@BeforeClass
	public static void start() throws Exception {
		// start(0) binds any free port and returns it, and the client side finds it through this
		// property.
		System.setProperty("cnp.databus.port", String.valueOf(server.start(0)));
		RequestFactory.registerDefaultExemplar(QueryModelMgr.make());
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void reportRowsComeFromSeedFilteredByNode() throws Exception {
		PBasedRequest r = RequestFactory.makeRequest("REPORT", 0, "REPORT", "Linux_Disk");
		// Limits the report to one node: the server filters its seed rows by it, and 2 rows
		// remain.
		r.putConstraint("NODE", "bravo:LZ");
		r.execute();
		PBasedTable t = (PBasedTable) r.getResult();
		assertEquals(2, t.getRowCount());
		assertEquals("/home", t.getCell(1, 1));
		assertEquals(Integer.valueOf(88), t.getCell(1, 2));
		assertEquals("LNXDISK.Mount_Point", ((Attribute) t.getColumn(1)).getProperty("-1020"));
	}

	@Test
	public void createdObjectComesBackOnGet() throws Exception {
		PropertySet situation = new PropertySet();
		situation.putProperty("-1020", "Disk_Full");
		situation.putProperty("-1022", "Disk usage above 90");
		// The save carries its object through setObject; a later operation 0 read with the same id
		// returns it, so the server keeps what was saved.
		PBasedRequest create = RequestFactory.makeRequest("SITUATION", 1, "", "Disk_Full");
		create.setObject(situation);
		create.execute();
		PBasedRequest get = RequestFactory.makeRequest("SITUATION", 0, "", "Disk_Full");
		get.execute();
		assertEquals("Disk usage above 90", ((PBased) get.getResult()).getProperty("-1022"));
	}

	@Test
	public void logonChecksPassword() throws Exception {
		PropertySet password = new PropertySet();
		password.putProperty("-12100", "Adm1n-pw");
		// The password travels as the request's constraint set; on success the result is a User
		// whose permissions come from the server.
		PBasedRequest logon = RequestFactory.makeRequest("USER", 0, "USER", "sysadmin", password);
		logon.execute();
		assertTrue(((User) logon.getResult()).isPermitted("KFW/POLICY/*/MODIFY"));
		password.putProperty("-12100", "wrong");
		try {
			RequestFactory.makeRequest("USER", 0, "USER", "sysadmin", password).execute();
			fail("wrong password accepted");
		} catch (RequestException e) {
			// A wrong password throws RequestException with error code -109 and the reason under
			// -2105.
			assertEquals(-109, e.getErrorCode());
			assertEquals("USERID_AUTH_FAILED", e.getProperty("-2105"));
		}
	}

	@Test
	public void refusedConnectionIsServerUnavailable() throws Exception {
		String port = System.getProperty("cnp.databus.port");
		// Binding a ServerSocket and closing it at once yields a port that nothing listens on, so
		// the connection is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("cnp.databus.port", String.valueOf(closed.getLocalPort()));
		}
		try {
			RequestFactory.makeRequest("MANAGEDSYSTEMS", 0, "-16601", "").execute();
			fail("no server, yet an answer");
		} catch (RequestException e) {
			assertEquals(-108, e.getErrorCode());
			assertEquals(Integer.valueOf(-21001), e.getProperty("-2101a"));
		} finally {
			// Restores the live server's port so the later tests in the class still reach it.
			System.setProperty("cnp.databus.port", port);
		}
	}

	@Test
	public void eventPollGivesPostedEvents() throws Exception {
		PBasedRequest open = RequestFactory.makeRequest("EVENT", 0, "SITEVENT", "");
		open.putConstraint("-2040", "SIT1");
		// The first call, with a null context, opens the query; the second, with false, polls it
		// and leaves the posted events as the request's result.
		ORBHolder.databus.executeRequest(open, null);
		MappedEvent e = new MappedEvent();
		e.id = "Disk_Full";
		e.CTtimeStamp = "1240601093000000";
		e.type = "SITEVENT";
		// The chained assignment sets both fields to the empty string.
		e.supplierId = e.stateName = "";
		// Non-ASCII text checks that the characters survive encoding and come back intact through
		// Decoder.anyToObject.
		e.text = "Plätze";
		e.data = new Array();
		server.postEvent("SIT1", e);
		ORBHolder.databus.executeRequest(open, false);
		Any[] events = (Any[]) open.getResult();
		assertEquals("Plätze", ((MappedEvent) Decoder.anyToObject(events[0])).text);
		// After killQuery, the request holds no query.
		ORBHolder.databus.killQuery(open);
		assertFalse(open.getQuery() != null);
	}
}
