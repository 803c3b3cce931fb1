package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBased;
import candle.fw.pres.SGraphContext;
import candle.fw.pres.WorkspaceLinkHelper;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Situation events reach the navigator: the items of the physical view take their state events' severity. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NavigatorStateTest {

	/** NT_Processor_Busy started on BRAVO before the user logs on: from the logon its item holds the event, Warning (30), and shows it in its flyover. */
	@Test
	public void openBeforeLogonIsKnownAtLogon() throws Exception {
		// The situation is started through logOn's callback, and the test then reads the session
		// from logOn().
		ClientSession.logOn(() -> {
			EventConsoleJobsTest.start("NT_Processor_Busy", "Primary:BRAVO:NT");
			return null;
		});
		SGraphContext view = (SGraphContext) ClientSession.logOn().getNavigator().getCurrentContext();
		PBased bravo = waitFor(() -> view.getNode("Primary:BRAVO:NT"));
		try {
			waitFor(() -> Integer.valueOf(30).equals(bravo.getProperty("-4275")) ? true : null);
			String flyover = EventConsoleJobsTest.hover(view, bravo, true);
			assertTrue(flyover, flyover.endsWith("<br>Warning: NT_Processor_Busy (Primary:BRAVO:NT)</html>"));
			assertEquals("Primary:BRAVO:NT", WorkspaceLinkHelper.LookupEventFor("NT_Processor_Busy", null, "Primary:BRAVO:NT", "").sourceId);
		} finally {
			// Stopping in finally clears BRAVO for the other test even when an assertion fails.
			EventConsoleJobsTest.start("NT_Processor_Busy", "Primary:BRAVO:NT", 8);
		}
		// A stopped situation leaves the item at 0, not null.
		waitFor(() -> Integer.valueOf(0).equals(bravo.getProperty("-4275")) ? true : null);
	}

	/** NT_Processor_Busy started on BRAVO makes its item and the enterprise of its state, Warning (30); stopped, BRAVO's item clears (0). */
	@Test
	public void situationOpensAndClosesOnTheNavigatorItem() throws Exception {
		SGraphContext view = (SGraphContext) ClientSession.logOn().getNavigator().getCurrentContext();
		PBased bravo = waitFor(() -> view.getNode("Primary:BRAVO:NT")), alpha = view.getNode("Primary:ALPHA:NT");
		EventConsoleJobsTest.start("NT_Processor_Busy", "Primary:BRAVO:NT");
		try {
			waitFor(() -> Integer.valueOf(30).equals(bravo.getProperty("-4275")) ? true : null);
			waitFor(() -> Integer.valueOf(30).equals(view.getNode("PHYSICAL_ENTERPRISE").getProperty("-4275")) ? true : null);
			// ALPHA has no event, so its property stays unset: the state reaches only the system
			// that raised it.
			assertEquals(null, alpha.getProperty("-4275"));
		} finally {
			// Stopping in finally clears BRAVO for the other test even when an assertion fails.
			EventConsoleJobsTest.start("NT_Processor_Busy", "Primary:BRAVO:NT", 8);
		}
		waitFor(() -> Integer.valueOf(0).equals(bravo.getProperty("-4275")) ? true : null);
	}
}
