/*
 * Runs baseline statistics requests against an in-process portal server and checks the values
 * returned for one system's history. Class setup starts the server, publishes the port it returns
 * through the cnp.databus.port property, and registers the query model manager as the default
 * request exemplar, so that Analytics requests reach that server; teardown stops it.
 */
package candle.fw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.objectspace.jgl.Array;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import portalserver.PortalServer;

/** The statistical functions of a baseline over a system's history rows in a time span, as the stand-in computes them. */
public class BaselineAnalyticsTest {

	static PortalServer server = new PortalServer();

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("cnp.databus.port", String.valueOf(server.start(0)));
		RequestFactory.registerDefaultExemplar(QueryModelMgr.make());
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * An amount of 0 leaves out both amount and sign; otherwise the magnitude goes in -17019 and
	 * the sign in -17018, so -50 gives 50 and "-".
	 */
	private static PropertySet function(int type, int amount) {
		PropertySet f = new PropertySet();
		f.putProperty("-17016", Analytics.get(type).getServerName());
		if (amount != 0) {
			f.putProperty("-17019", Integer.valueOf(Math.abs(amount)));
			f.putProperty("-17018", amount > 0 ? "+" : "-");
		}
		return f;
	}

	/** The last 4 hours of ALPHA hold 12, 18, 25, 18 (a row 10 hours back and BRAVO's stay out). */
	@Test
	public void functionsOverTheLastHours() {
		Array functions = new Array(new Object[] { function(Analytics.AVG, 1), function(Analytics.PERCENTILE, 50),
			function(Analytics.MODE, 0), function(Analytics.RANGE, 0), function(Analytics.MAX, 10), function(Analytics.MIN, -50) });
		PropertySet result = (PropertySet) Analytics.executeRequest("Primary:ALPHA:NT", new Array(new Object[] { "NTSYSHIST.Processor_Utilization" }),
			TimeSpanHelper.getTimespan(4, 0, TimeSpanHelper.getDefaultColumnAttribute()), null, functions, null);
		assertEquals(4, ((PBasedTable) result.getProperty("-1000")).getRowCount());
		PBased stats = (PBased) ((PBased) result.getProperty("NTSYSHIST.Processor_Utilization")).getProperty("<no calendar>");
		// With 12, 18, 25, 18 the mean is 18.25 and the population standard deviation about 4.60,
		// and their sum gives 22.85.
		assertEquals("22.85", stats.getProperty("-17603"));
		assertEquals("18", stats.getProperty("-17605"));
		assertEquals("18", stats.getProperty("-17604"));
		assertEquals(new Array(new Object[] { "12", "25" }), stats.getProperty("-17608"));
		// 27.50 is the maximum 25 raised by 10 percent, and 6 below is the minimum 12 lowered by
		// 50 percent.
		assertEquals("27.50", stats.getProperty("-17602"));
		assertEquals("6", stats.getProperty("-17601"));
	}

	/** Attributes without history: no baseline. */
	@Test
	public void noHistoryNoBaseline() {
		assertNull(Analytics.executeRequest("Primary:ALPHA:NT", new Array(new Object[] { "NTSYSTEM.Processor_Utilization" }), null, null, null, null));
	}
}
