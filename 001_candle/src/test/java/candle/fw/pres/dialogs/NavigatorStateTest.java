package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.waitFor;
import static org.junit.Assert.assertEquals;

import candle.fw.model.PBased;
import candle.fw.pres.SGraphContext;

import org.junit.Test;

/** Situation events reach the navigator: the items of the physical view take their state events' severity. */
public class NavigatorStateTest {

	/** NT_Processor_Busy started on BRAVO makes its item and the enterprise of its state, Warning (30); stopped, BRAVO's item clears (0). */
	@Test
	public void situationOpensAndClosesOnTheNavigatorItem() throws Exception {
		SGraphContext view = (SGraphContext) ClientSession.logOn().getNavigator().getCurrentContext();
		PBased bravo = waitFor(() -> view.getNode("Primary:BRAVO:NT")), alpha = view.getNode("Primary:ALPHA:NT");
		EventConsoleJobsTest.start("NT_Processor_Busy", "Primary:BRAVO:NT");
		try {
			waitFor(() -> Integer.valueOf(30).equals(bravo.getProperty("-4275")) ? true : null);
			assertEquals(30, view.getNode("PHYSICAL_ENTERPRISE").getProperty("-4275"));
			assertEquals(null, alpha.getProperty("-4275"));
		} finally {
			EventConsoleJobsTest.start("NT_Processor_Busy", "Primary:BRAVO:NT", 8);
		}
		waitFor(() -> Integer.valueOf(0).equals(bravo.getProperty("-4275")) ? true : null);
	}
}
