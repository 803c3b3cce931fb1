/*
 * Checks that an ActionDispatcher finds an action by its id and passes that action's performed
 * event to its listeners.
 */
package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ActionDispatcherTest {

	/** A performed action reaches the dispatcher's listeners in the order they were added; clear drops both. */
	@Test
	public void actionsReachListenersInOrder() {
		List<String> heard = new ArrayList<>();
		ActionDispatcher dispatcher = new ActionDispatcher();
		dispatcher.addListener(e -> heard.add("first " + e.getAction()));
		dispatcher.addListener(e -> heard.add("second " + e.getAction()));
		// The adapter is bound to the dispatcher under id 305, and that id is what getAction()
		// reports to the listeners.
		ActionAdapter refresh = new ActionAdapter(dispatcher, 305, new ResourceGroup("REFRESH"));
		dispatcher.addAction(refresh);

		assertSame(refresh, dispatcher.getAction(305));
		dispatcher.getAction(305).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "refresh"));
		assertEquals(List.of("first 305", "second 305"), heard);

		// After clear, firing the adapter the test still holds reaches no listener, and id 305 is
		// no longer found.
		dispatcher.clear();
		refresh.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "refresh"));
		assertEquals(2, heard.size());
		assertNull(dispatcher.getAction(305));
	}
}
