/*
 * Checks how a PBasedRequest merges constraint sets, keeps a separate copy of them on clone, and
 * uses them in equals.
 */
package candle.fw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PBasedRequestTest {

	@Test
	public void constraintsCombineAndDecideEquality() throws Exception {
		PBasedRequest a = new PBasedRequest("REPORT", 0, "REPORT", "q", null, null);
		// Adding a null set leaves the constraints null, not an empty set.
		a.addConstraints(null);
		assertNull(a.getConstraints());
		a.putConstraint("NODE", "n1");
		PropertySet more = new PropertySet();
		more.putProperty("NODE", "n2");
		more.putProperty("-1032", "aff");
		// addConstraints merges: the later NODE value n2 replaces n1, and the new key -1032 is
		// kept beside it.
		a.addConstraints(more);
		assertEquals("n2", a.getConstraint("NODE"));
		assertEquals("aff", a.getConstraint("-1032"));

		PBasedRequest b = (PBasedRequest) a.clone();
		assertTrue(a.equals(b));
		// The clone's constraints are its own, so changing b leaves a's NODE at n2 and the two no
		// longer compare equal.
		b.putConstraint("NODE", "n3");
		assertEquals("n2", a.getConstraint("NODE"));
		assertFalse(a.equals(b));

		PropertySet only = new PropertySet();
		only.putProperty("-2009", 1);
		// putConstraints replaces the whole set, so the NODE constraint from before is gone.
		b.putConstraints(only);
		assertNull(b.getConstraint("NODE"));
		assertEquals(1, b.getConstraint("-2009"));
	}
}
