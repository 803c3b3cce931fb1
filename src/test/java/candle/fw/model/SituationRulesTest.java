/*
 * Checks rules that situations follow at an in-process PortalServer: which systems a situation is
 * distributed to or may still be, starting and stopping it on chosen systems, overrides kept per
 * system, the affinity a distribution falls back to, and PropertySet used on many threads. The
 * server and default exemplar are set up once for the class, and the tests share that server's
 * state, so the Busy_Any situation saved in one test stays on the server afterwards.
 */
package candle.fw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import candle.kjr.util.AffinityException;

import com.objectspace.jgl.Array;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import portalserver.PortalServer;

/** The rules situations keep at the portal server stand-in: distribution, running, overrides. */
public class SituationRulesTest {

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
	 * Collects each element's -1020 property, in order, for comparison with a List; every element
	 * must be a PBased.
	 */
	private static List<Object> names(Array a) {
		List<Object> names = new ArrayList<>();
		for (int i = 0; i < a.size(); i++)
			names.add(((PBased) a.at(i)).getProperty("-1020"));
		return names;
	}

	/** A situation's distribution, and the systems of an application left to distribute it to. */
	@Test
	public void distributedAndAvailableSystems() throws Exception {
		// Linux_Disk_Full is distributed to the two LZ systems.
		assertEquals(List.of("bravo:LZ", "charlie:LZ"), names(ObjectGroupManager.getDistributionsForObject("Linux_Disk_Full", "SITUATION", null)));
		// Two affinity strings are passed to the helper exactly as written.
		String nt = "0000000000000000000000000000000200000000000", lz = "0000000000000000000000000000000400000000000";
		// The Pair names only the object type, with null as its second value; the result holds its
		// system list as an Array under -1043.
		PBased left = ManagedSystemListHelper.GetManagedSystemLists("-16600", nt, false, "NT_Processes_High", new com.objectspace.jgl.Pair("SITUATION", null));
		assertEquals(List.of("Primary:ALPHA:NT", "Primary:BRAVO:NT"), names((Array) left.getProperty("-1043")));
		left = ManagedSystemListHelper.GetManagedSystemLists("-16600", lz, false, "Linux_Disk_Full", new com.objectspace.jgl.Pair("SITUATION", null));
		// For the LZ affinity the list is empty, and the first assertion shows both LZ systems
		// already hold Linux_Disk_Full.
		assertEquals(List.of(), names((Array) left.getProperty("-1043")));
	}

	/**
	 * Reads the ISITSTSH report and keeps the column-3 value of each row whose column 1 is
	 * Busy_Any, in row order; the tests treat these values as the systems where the situation is
	 * open.
	 */
	private static List<Object> open() throws Exception {
		PBasedRequest r = RequestFactory.makeRequest("REPORT", 0, "REPORT", "ISITSTSH");
		r.execute();
		PBasedTable t = (PBasedTable) r.getResult();
		List<Object> open = new ArrayList<>();
		for (int i = 0; i < t.getRowCount(); i++)
			if ("Busy_Any".equals(t.getCell(i, 1)))
				open.add(t.getCell(i, 3));
		return open;
	}

	/**
	 * Sends one SITUATION request with the given operation, naming Busy_Any under -1053 and the
	 * systems under -17005; with no systems the Array is empty, and the test shows the operation
	 * then applies on every system.
	 */
	private static void run(int operation, String... systems) throws Exception {
		PBasedRequest r = RequestFactory.makeRequest("SITUATION", operation, "", "");
		Array names = new Array(), on = new Array(systems);
		names.add("Busy_Any");
		r.putConstraint("-1053", names);
		r.putConstraint("-17005", on);
		r.execute();
	}

	/** Saved not to start, a situation true everywhere opens where it is started, and closes where stopped. */
	@Test
	public void startedOnlyWhereStarted() throws Exception {
		PBasedModel sit = new PBasedModel("Busy_Any", "SITUATION", "Busy anywhere");
		sit.putProperty("-17007a", "*IF *VALUE NT_System.Processor_Utilization *GE 10");
		// With -17002 false, saving alone opens the situation nowhere, as the first assertion
		// shows.
		sit.putProperty("-17002", Boolean.FALSE);
		PBasedRequest save = RequestFactory.makeRequest("SITUATION", 1, "", "Busy_Any");
		save.setObject(sit);
		save.execute();
		assertEquals(List.of(), open());
		// Operation 7 on BRAVO opens the situation there only; operation 7 with no systems then
		// adds ALPHA, and operation 8 with no systems closes both.
		run(7, "Primary:BRAVO:NT");
		assertEquals(List.of("Primary:BRAVO:NT"), open());
		run(7);
		assertEquals(List.of("Primary:ALPHA:NT", "Primary:BRAVO:NT"), open());
		run(8);
		assertEquals(List.of(), open());
	}

	/** An override is kept for its situation on its system only, until removed. */
	@Test
	public void overridesKeptBySystem() throws Exception {
		PropertySet set = new PropertySet();
		Array values = new Array();
		values.add("150");
		set.putProperty("-17047", values);
		assertTrue(SituationOverrideHelper.saveSituationOverride("NT_Processes_High", "Primary:ALPHA:NT", "MANAGED_SYSTEM", set));
		assertEquals(values, SituationOverrideHelper.restoreSituationOverride("NT_Processes_High", "Primary:ALPHA:NT").getProperty("-17047"));
		// A system with no override gets back an empty set of size 0, not null.
		assertEquals(0, SituationOverrideHelper.restoreSituationOverride("NT_Processes_High", "Primary:BRAVO:NT").size());
		// For one system, isSituationOverridden lists the situations that have an override on it.
		assertEquals(List.of("NT_Processes_High"), new ArrayList<>(java.util.Collections.list(SituationOverrideHelper.isSituationOverridden("Primary:ALPHA:NT").elements())));
		// A null system removes the situation's override, as the following read for ALPHA shows.
		SituationOverrideHelper.removeSituationOverride("NT_Processes_High", null);
		assertEquals(0, SituationOverrideHelper.restoreSituationOverride("NT_Processes_High", "Primary:ALPHA:NT").size());
	}

	/** A distribution of no known system has the situation's own affinity, which must be one. */
	@Test
	public void distributionAffinityFallsBackToTheSituations() throws Exception {
		Array unknown = new Array();
		unknown.add("nowhere");
		String nt = "0000000000000000000000000000000200000000000";
		// For an unknown system the result is the situation's own affinity string, unchanged.
		assertEquals(nt, SituationHelper.CalculateDistributionAffinity(nt, unknown).toString());
		try {
			// A string that is not an affinity makes this fallback throw AffinityException.
			SituationHelper.CalculateDistributionAffinity("Windows", unknown);
			fail("not an affinity");
		} catch (AffinityException expected) {
		}
	}

	/** Property sets made and read on several threads at once share the element pool safely. */
	@Test
	public void propertyElementPoolSharedByThreads() throws Exception {
		// Workers add their errors under the list's own lock, because ArrayList is not
		// thread-safe; the list is checked after join, so a failure in any thread fails the test.
		List<Throwable> failed = new ArrayList<>();
		Thread[] threads = new Thread[8];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread(() -> {
				try {
					// Eight threads each build 20000 sets, writing and reading one of seven keys,
					// so that they contend for any state PropertySet shares between instances.
					for (int i = 0; i < 20000; i++) {
						PropertySet s = new PropertySet();
						s.putProperty("k" + i % 7, Integer.valueOf(i));
						s.getProperty("k" + i % 7);
					}
				} catch (Throwable e) {
					synchronized (failed) {
						failed.add(e);
					}
				}
			});
			threads[t].start();
		}
		for (Thread t : threads)
			t.join();
		assertEquals(List.of(), failed);
	}
}
