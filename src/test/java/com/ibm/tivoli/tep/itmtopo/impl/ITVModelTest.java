/*
 * Builds a node table from ROWS, runs ITVModel.processNodeList with "HUB" as the hub, and checks
 * the resulting TvViewerContentList. The tests check the node count, the links between elements,
 * and the aggregate, collapsed and online flags of single elements.
 */
package com.ibm.tivoli.tep.itmtopo.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import candle.fw.model.Attribute;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;

import com.ibm.ps.tv.api.ATvMetaDataBasedInstance;
import com.ibm.ps.tv.api.TvListOfMetaData;
import com.ibm.ps.tv.api.TvViewerContentList;
import com.objectspace.jgl.Array;

import java.util.TreeSet;

import org.junit.Test;

/** The infrastructure model: which elements a view shows, how they connect, which are aggregates. */
public class ITVModelTest {
	private static final String[] COLUMNS = { "NODE", "THRUNODE", "PRODUCT", "NODETYPE", "HOSTNAME", "O4ONLINE" };
	/**
	 * Each row follows COLUMNS; the second value is the node a row connects through, and A2 is the
	 * only row whose O4ONLINE is "N".
	 */
	private static final String[][] ROWS = { { "HUB", "HUB", "EM", "M", "a", "Y" }, { "RTEMS", "HUB", "EM", "M", "b", "Y" },
		{ "A1", "RTEMS", "NT", "V", "b", "Y" }, { "A2", "RTEMS", "LZ", "V", "b", "N" }, { "A3", "HUB", "LZ", "V", "c", "Y" } };

	/**
	 * With a null focal every row is used; otherwise only the focal node's row and the rows that
	 * go through it, so "RTEMS" keeps RTEMS, A1 and A2.
	 */
	private static TvViewerContentList process(String focal, boolean base, boolean computers) {
		Array columns = new Array();
		for (String c : COLUMNS) {
			PropertySet d = new PropertySet();
			d.putProperty("-1020", c);
			columns.add(new Attribute(d));
		}
		PBasedTable table = new PBasedTable(columns);
		for (String[] r : ROWS)
			if (focal == null || r[0].equals(focal) || r[1].equals(focal))
				table.addRow(new Array(r));
		TvListOfMetaData md = DataFactory.listOfMetaData();
		TvViewerContentList content = new TvViewerContentList();
		ITVModel.processNodeList("HUB", focal, base, false, computers, table, md.getNodeForRes(), md.getConnectionLink(), content);
		return content;
	}

	/**
	 * Turns each link into "from>to" in a TreeSet, so the comparison does not depend on link
	 * order.
	 */
	private static String links(TvViewerContentList c) {
		TreeSet<String> t = new TreeSet<>();
		for (Object l : c.getConnectionLinkList())
			t.add(((ATvMetaDataBasedInstance) l).getString("ref.from") + ">" + ((ATvMetaDataBasedInstance) l).getString("ref.to"));
		return t.toString();
	}

	@Test
	public void baseShowsServersCollapsingTheirAgents() {
		// The base view counts two nodes, HUB and RTEMS, with one link between them. RTEMS is an
		// aggregate shown collapsed, and HUB's resource type is the one found for
		// IDefs.RT_N_CNP_HUB.
		TvViewerContentList c = process(null, true, true);
		assertEquals(2, c.getNodeForResCount());
		assertEquals("[RTEMS>HUB]", links(c));
		ITVElement rtems = (ITVElement) c.getResList().findRes("RTEMS");
		assertTrue(rtems.isAggregate() && rtems.isCollapsed());
		assertEquals(DataFactory.getResTypeList().findResType(IDefs.RT_N_CNP_HUB), DataFactory.getResTypeList().findResType(c.getResList().findRes("HUB").getResTypeRefTag()));
	}

	@Test
	public void aroundAServerAgentsOfOneComputerShareItsNode() {
		// A1 and A2 both run on host b, so both link to one computer node "b:N", which links to
		// RTEMS; with computers off (the last assertion) they link to RTEMS directly.
		TvViewerContentList c = process("RTEMS", false, true);
		assertEquals("[A1>b:N, A2>b:N, b:N>RTEMS]", links(c));
		ITVElement rtems = (ITVElement) c.getResList().findRes("RTEMS");
		assertTrue(rtems.isAggregate());
		assertFalse(rtems.isCollapsed());
		assertFalse(((ITVElement) c.getResList().findRes("A2")).isOnline());
		assertEquals("[A1>RTEMS, A2>RTEMS]", links(process("RTEMS", false, false)));
	}
}
