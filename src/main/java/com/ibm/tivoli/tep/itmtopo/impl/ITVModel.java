package com.ibm.tivoli.tep.itmtopo.impl;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.ibm.ps.reuse.data.RuMetaData;
import com.ibm.ps.reuse.ras.RuRasUtil;
import com.ibm.ps.tv.api.TvConnectionLink;
import com.ibm.ps.tv.api.TvResType;
import com.ibm.ps.tv.api.TvViewerContentList;
import com.objectspace.jgl.ForwardIterator;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The model of the infrastructure views: the elements of a node list (the rows of the ITV
 * queries: NODE, THRUNODE the node it reports through, PRODUCT, VERSION, O4ONLINE Y/N, GBLTMSTMP,
 * HOSTADDR, HOSTINFO, HOSTNAME, NODETYPE "V" for an agent, AFFINITY) and their connections.
 */
public class ITVModel implements IDefs
{
    static public final String copyright = FW_Globals.IBMCopyright;

    private static final Unit unit = new Unit(RuRasUtil.classOf(ITVModel.class),
                                              RuRasUtil.packageOf(ITVModel.class), "1.0");

    /** The product code of the portal server. */
    private static final String PRODUCT_CNPS = "CQ";

    /** Whether an infrastructure view fits the navigator item: the enterprise. */
    public static boolean isRelevantContext(PBasedModel model)
    {
        // A null model or any other item value gives false, so no view is created.
        return model != null && "kfw.Enterprise".equals(model.getProperty("-1021A"));
    }

    /**
     * Adds the elements of the node list to the content, each connected to the node it reports
     * through when that is shown. The base (backbone) shows the infrastructure alone: an element
     * whose agents are left out is a collapsed aggregate. Around a focal point, that element is
     * an open aggregate.
     */
    public static void processNodeList(String hub, String focalPoint, boolean backbone, boolean full,
        boolean withComputers, PBasedTable nodes, RuMetaData nodeMetaData, RuMetaData connMetaData,
        TvViewerContentList content)
    {
        Function f = unit.entry(entryOf.Public, "processNodeList()");
        // Elements are keyed by NODE in row order. A later row for the same node replaces the
        // element but keeps the first row's position.
        Map elements = new LinkedHashMap();
        for (ForwardIterator row = nodes.start(); row.hasMoreElements(); row.advance())
        {
            ITVElement e = element(hub, nodes, row);
            elements.put(e.getID(), e);
        }
        // The backbone check sits in the loop condition, so this pass runs only for the base view.
        for (Iterator i = elements.values().iterator(); backbone && i.hasNext();)
        {
            ITVElement e = (ITVElement) i.next();
            ITVElement parent = (ITVElement) elements.get(e.getParent());
            // Any non-backbone child (an agent, as element sets it) turns its backbone parent into
            // a collapsed aggregate.
            if (!e.isBackboneElement() && parent != null && parent.isBackboneElement())
            {
                parent.setAggregate(true);
                parent.setCollapsed(true);
            }
        }
        // The focal point becomes an aggregate but is not collapsed here.
        if (focalPoint != null && elements.containsKey(focalPoint))
            ((ITVElement) elements.get(focalPoint)).setAggregate(true);
        // One map serves all elements, so each link ID is added to the content once.
        HashMap stat = new HashMap();
        for (Iterator i = elements.values().iterator(); i.hasNext();)
        {
            ITVElement e = (ITVElement) i.next();
            if (backbone && !e.isBackboneElement())
                continue;
            // A parent that is not in the node list is cleared, so no link points at a node the
            // view lacks.
            if (!elements.containsKey(e.getParent()))
                e.setParent(null);
            e.syncTopology(content, withComputers, stat);
        }
        if (f.isTracing(classOf.Detail))
            f.print(content.getNodeForResCount() + " nodes of " + elements.size() + " elements, full=" + full);
        f.exit();
    }

    /** The element of a row: the hub, a kind of node its product names, the portal server, or an agent. */
    private static ITVElement element(String hub, PBasedTable nodes, ForwardIterator row)
    {
        String node = cell(nodes, row, "NODE"), product = cell(nodes, row, "PRODUCT");
        // Precedence: the hub's node, then product CQ, then NODETYPE "V", then a resource type
        // listing the product; otherwise the element is an agent.
        String type = node.equals(hub) ? RT_N_CNP_HUB : PRODUCT_CNPS.equals(product) ? RT_N_CNP_CNPS
            : "V".equals(cell(nodes, row, "NODETYPE")) ? RT_N_CNP_AGENT : null;
        for (Iterator i = DataFactory.getResTypeList().iterator(); type == null && i.hasNext();)
        {
            TvResType rt = (TvResType) i.next();
            // "-1077" is the same key string as ITVElement.PRODUCT_CODE and holds a comma list.
            // "A,B" matches product "B", but "A, B" does not, because the parts are not trimmed.
            if (rt.containsKey("-1077") && Arrays.asList(rt.getString("-1077").split(",")).contains(product))
                type = rt.getTag();
        }
        ITVElement e = ITVElement.factory(type == null ? RT_N_CNP_AGENT : type, node, node, product);
        e.setNode(node);
        e.setType(cell(nodes, row, "NODETYPE"));
        // Agents get "", which removes the key; all others get a single space, which
        // isBackboneElement tests.
        e.setManagementType(e.isAgent() ? "" : " ");
        String parent = cell(nodes, row, "THRUNODE");
        // A node reporting through itself gets no parent.
        e.setParent(parent.equals(node) ? null : parent);
        e.setVersion(cell(nodes, row, "VERSION"));
        e.setAffinity(cell(nodes, row, "AFFINITY"));
        e.setHostInfo(cell(nodes, row, "HOSTINFO"));
        e.setIPAddress(cell(nodes, row, "HOSTADDR"));
        if (e.isAgent())
            e.setComputerID(cell(nodes, row, "HOSTNAME"));
        // When no calendar comes back, Util.getTS() is used instead.
        Calendar ts = FW_Utility.calendarFromCTTimeStamp(cell(nodes, row, "GBLTMSTMP"), true);
        // Only "Y" is online; an empty O4ONLINE cell stores offline status 90.
        e.setOnlineStatus(cell(nodes, row, "O4ONLINE"), ts == null ? Util.getTS() : ts.getTime());
        return e;
    }

    private static String cell(PBasedTable nodes, ForwardIterator row, String column)
    {
        Object v = nodes.getValue(column, row, false);
        // Null cells read as "" and values are trimmed, so the equality tests above see no
        // padding.
        return v == null ? "" : v.toString().trim();
    }

    /** Connects the element's node to the node of the tag, once (stat holds the connections made). */
    public static void makeLink(TvViewerContentList content, RuMetaData md, String type, ITVElement from,
        String toTag, HashMap stat)
    {
        // The same type, from ID and to tag always give the same ID, so a repeated call adds
        // nothing.
        String id = Util.getLinkID(type, from.getID(), toTag);
        if (!stat.containsKey(id))
        {
            TvConnectionLink link = new TvConnectionLink(md, id, type, from.getID(), toTag, "");
            stat.put(id, link);
            content.add(link);
        }
    }
}
