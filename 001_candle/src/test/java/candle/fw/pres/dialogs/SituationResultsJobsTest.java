package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.later;
import static candle.fw.pres.dialogs.ClientSession.waitFor;
import static org.junit.Assert.assertEquals;

import candle.fw.model.MappedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.pres.Context;
import candle.fw.pres.Workspace;

import org.junit.Test;

/** The results of a situation's event, shown from the event console's row menu. */
public class SituationResultsJobsTest {

	/** Situation Event Results... on an event's row shows the situation's results workspace for the event's system. */
	@Test
	public void job1ResultsOfAnEvent() throws Exception {
		EventConsoleJobsTest.start();
		Workspace ws = ClientSession.logOn();
		Context view = ws.getNavigator().getCurrentContext();
		EventConsoleJobsTest.start("Linux_Disk_Alert", "bravo:LZ");
		waitFor(() -> EventConsoleJobsTest.row("Linux_Disk_Alert"));
		// the event on its system's navigator item, as the navigator's state events record it (the stand-in sends none)
		PBasedModel item = new PBasedModel("bravo:LZ", "NODE");
		item.putProperty("-1021A", "kfw.ManagedSystem");
		MappedEvent event = new MappedEvent();
		event.id = "Linux_Disk_Alert";
		event.sourceId = "bravo:LZ";
		event.uuid = "Linux_Disk_Alert|bravo:LZ|";
		ClientSession.now(() -> view.setModelObjectState(item, event, 1, 60, 1, 60, 0));
		later(waitFor(() -> EventConsoleJobsTest.menu("Linux_Disk_Alert", "Situation Event Results..."))::doClick);
		waitFor(() -> "Situation Event Results".equals(ws.getName()) ? ws : null);
		PBasedModel shown = ws.getNavigator().getSelectedModel();
		assertEquals("Linux_Disk_Alert", shown.getProperty("ISITSTSH.SITNAME"));
		assertEquals("bravo:LZ", shown.getProperty("ISITSTSH.ORIGINNODE"));
		assertEquals(event, shown.getProperty("EVENT"));
	}
}
