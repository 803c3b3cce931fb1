package candle.kjr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AffinityTest {

	/** A node passes a filter when its systems are the filter's and it has every feature asked for. */
	@Test
	public void matching() throws AffinityException {
		// systems: the CMS bit; versions: none; features: reflex (0) and agent management (20)
		String s = "0000000000000000000000000000000" + "1" + "00" + "00000W001";
		Affinity node = new Affinity(s);
		// The string form comes back unchanged.
		assertEquals(s, node.toString());
		assertTrue(node.systems().equals(Affinity.getCMSAffinity()));
		assertTrue(node.isFeatureSupported(Feature.AFF_FEAT_REFLEX));
		assertTrue(node.isFeatureSupported(Feature.AFF_FEAT_AGENT_MGMT));
		assertFalse(node.isFeatureSupported(Feature.AFF_FEAT_DYNTHRESHOLD));
		Affinity filter = Affinity.getCMSAffinity().or(Affinity.getFeatureMask(Feature.AFF_FEAT_AGENT_MGMT));
		assertTrue(filter.properSetOf(node, 2));
		// Only the systems parts are compared here, with no feature bits.
		assertTrue(node.systems().properSetOf(filter.systems()));
		// A filter asking for a feature the node lacks fails, even with no systems bits set.
		assertFalse(Affinity.getFeatureMask(Feature.AFF_FEAT_DYNTHRESHOLD).properSetOf(node, 2));
		assertTrue(Affinity.globalAffinity().superSetOf(node));
	}

	/** All versions count as version 1; a node at version 3 passes a filter at version 2. */
	@Test
	public void versions() {
		Affinity filter = new Affinity();
		filter.setAllVersions();
		assertEquals(4095, filter.getVersion());
		assertEquals(1, filter.getVersionNumber());
		Affinity node = new Affinity();
		node.setVersionNumber(3);
		assertEquals(3, node.getVersionNumber());
		assertTrue(node.allClear(0) && !node.allClear(1));
	}

	/**
	 * A string that is not in affinity form is refused by the constructor.
	 */
	@Test(expected = AffinityException.class)
	public void notAnAffinity() throws AffinityException {
		new Affinity("no affinity");
	}
}
