/*
 * Builds a four-level topology view through TOPOLOGY requests on a PortalServer, then checks that
 * PartialTopologyHelper fills in branches that were not loaded. The setup makes a view, then
 * chains items A, B and C, each one attached under the one before it. The first test reads the
 * tree back, finds dummy children where branches are not loaded yet, and expands by node and by
 * branch. The second test expects a request that places A below C to fail.
 */
package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.QueryModelMgr;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.pres.adapters.TreeAdapter;

import org.junit.BeforeClass;
import org.junit.Test;

import portalserver.PortalServer;

/** A custom navigator view of four levels, loaded a level at a time, on the portal server stand-in. */
public class PartialTopologyHelperTest {
	static String view;
	static String[] items = new String[3];

	@BeforeClass
	public static void start() throws Exception {
		// The int that start(0) returns is published as cnp.databus.port, so every request made
		// after this reaches that server.
		System.setProperty("cnp.databus.port", String.valueOf(new PortalServer().start(0)));
		// This must run before request() is called, because RequestFactory.makeRequest builds from
		// the default exemplar registered here.
		RequestFactory.registerDefaultExemplar(QueryModelMgr.make());
		PropertySet def = new PropertySet();
		def.putProperty("-1022", "Deep");
		PBasedTree created = (PBasedTree) request(10, "", def, "-2031", Integer.valueOf(1)).getResult();
		view = (String) created.getProperty("-1020");
		String parent = (String) ((PBased) created.getRootNode()).getProperty("-1020");
		// Each pass names the item with one letter of "ABC" and attaches it under parent through
		// -5006. It then makes that item the next parent, so items holds A, B and C in order, each
		// one below the last.
		for (int i = 0; i < items.length; i++) {
			def.putProperty("-1022", "ABC".substring(i, i + 1));
			PBasedTree added = (PBasedTree) request(10, view, def, "-2031", Integer.valueOf(3), "-5006", parent).getResult();
			// The new item is read as the first child of the root of the returned tree.
			parent = items[i] = (String) ((PBased) added.childNodeAt(added.getRootNode(), 0)).getProperty("-1020");
		}
	}

	/**
	 * Constraints come as key/value pairs, so an odd count throws at constraints[i + 1]. The
	 * request is returned after execute so the caller can read getResult.
	 */
	private static PBasedRequest request(int op, String id, PropertySet object, Object... constraints) throws Exception {
		PBasedRequest r = RequestFactory.makeRequest("TOPOLOGY", op, "STATEFUL", id);
		if (object != null)
			r.setObject(object);
		for (int i = 0; i < constraints.length; i += 2)
			r.putConstraint((String) constraints[i], constraints[i + 1]);
		r.execute();
		return r;
	}

	@Test
	public void unloadedBranchesGetDummiesAndLoadOnExpansion() throws Exception {
		// The tree this returns holds A but only a dummy below it, so B and C are still to be
		// loaded.
		PBasedTree tree = (PBasedTree) request(0, view, null, "-1049", Integer.valueOf(1)).getResult();
		PartialTopologyHelper helper = new PartialTopologyHelper(tree, "STATEFUL", view, null);
		PBased a = helper.getNodeReference(items[0]);
		assertTrue(TreeAdapter.isDummyNode(tree.childNodeAt(a, 0)));
		helper.expandNode(a);
		PBased b = (PBased) tree.childNodeAt(a, 0);
		assertEquals("B", b.getProperty("-1022"));
		assertTrue(TreeAdapter.isDummyNode(tree.childNodeAt(b, 0)));
		// A path of ids, here only C's, is enough for the helper to load down to C, which
		// getNodeReference then finds.
		helper.expandBranch(new String[] { items[2] }, false);
		assertEquals("C", helper.getNodeReference(items[2]).getProperty("-1022"));
		PartialTopologyHelper.removeDummyNodes(tree);
		// Once the dummies are gone, the count is the root plus A, B and C.
		assertEquals(4, tree.nodeCount());
	}

	@Test(expected = RequestException.class)
	public void itemIsNotAttachedBelowItself() throws Exception {
		// -5006 names C and -5007 names A, which is C's ancestor, so the server is expected to
		// refuse.
		request(1, view, null, "-2031", Integer.valueOf(7), "-5001", view, "-5006", items[2], "-5007", items[0]);
	}
}
