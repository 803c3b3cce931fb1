/*
 * Builds a sample topology for preview: an optional description text, up to three nodes in a row
 * with their resources, a connection and a link drawn with one bend each, and viewer properties.
 * Three flags from the product's properties data decide what is left out, and an empty
 * resource-type list leaves only the text and properties. Every object is made from the viewer
 * app's metadata, resource-type and status lists, and all labels use the same sample text.
 */
package candle.fw.pres.adapters.topo;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.kjr.resources.KjrBundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.ibm.ps.reuse.data.RuMetaData;
import com.ibm.ps.reuse.data.RuPoint;
import com.ibm.ps.reuse.data.RuPointList;
import com.ibm.ps.reuse.ras.RuRasUtil;
import com.ibm.ps.tv.api.ATvMetaDataBasedInstance;
import com.ibm.ps.tv.api.ITvApp;
import com.ibm.ps.tv.api.TvClassifiedResTypeList;
import com.ibm.ps.tv.api.TvConnectionLink;
import com.ibm.ps.tv.api.TvLinkForRes;
import com.ibm.ps.tv.api.TvListOfMetaData;
import com.ibm.ps.tv.api.TvNodeForRes;
import com.ibm.ps.tv.api.TvRes;
import com.ibm.ps.tv.api.TvResType;
import com.ibm.ps.tv.api.TvResTypeList;
import com.ibm.ps.tv.api.TvStatus;
import com.ibm.ps.tv.api.TvStatusList;
import com.ibm.ps.tv.api.TvViewerContentList;
import com.ibm.ps.tv.api.TvViewerProperties;
import com.ibm.ps.tv.api.TvViewerText;

import java.util.Date;

public class TopologyPreviewContent {
	private static final String C = FW_Globals.IBMCopyright;

	/**
	 * The sample text is doubled with a space between, so a bundle text "abc" gives the label "abc
	 * abc".
	 */
	public static final TvViewerContentList make(TopologyAdapter topoAdapter) {
    	final String sample = sampleText();
		return make(topoAdapter, sample + ' ' + sample);
	}
    public static final TvViewerContentList make (TopologyAdapter topoAdapter, String sampleLabel) {
    	// The trace entry opened here is closed by u.exitFunction on the returned list, so any new
    	// return path must pass through it.
    	final Function u = unit.entry(entryOf.Public, "make");
    	ITvApp app = topoAdapter.getViewer().getApp();
        TvListOfMetaData listOfMetaData = app.getMetaDataList();
        TvResTypeList listOfResType = app.getResTypeList();
        TvStatusList listOfStatus = app.getStatusList();
        
        TvViewerContentList ans = new TvViewerContentList();

        // Check product requirements.
    	TopologyBasedProduct.PropertiesData propsData = topoAdapter.getProduct().getPropertiesData(topoAdapter);
    	// Index 5 drops the description, index 4 drops node3 with its resource and the connection,
    	// and index 3 drops node1 with its resource, the link resource and the link.
    	final boolean skipDescription = propsData.get(5);
    	final boolean skipSecondNode = propsData.get(4);
    	final boolean skipFirstNode = propsData.get(3);

        // Add description.
        if (!skipDescription) {
        	// The text is placed at the "nw" point.
        	TvViewerText viewerText = new TvViewerText(listOfMetaData.getViewerText(), "t1", sampleLabel);
        	viewerText.setPoint("pos", new RuPoint("nw"));
        	ans.add(viewerText);
        }
        
        // Make sample resources.
        if (listOfResType.size() != 0) {
        	final RuMetaData mdRes = listOfMetaData.getRes();
        	final String resNT, resCT, resLT;
        	// Node tag is the first node type; the connection tag takes the first connection type,
        	// else the first link type, else the node tag; the link tag takes the first link type,
        	// else the connection tag. With no connection types and one link type L, both resCT
        	// and resLT become L.
        	if (listOfResType instanceof TvClassifiedResTypeList) {
                TvClassifiedResTypeList classifiedResType = (TvClassifiedResTypeList)listOfResType;
                resNT = classifiedResType.getNodeTag(0);
                resCT = (classifiedResType.getConnectionCount()>0) ? classifiedResType.getConnectionTag(0) :
                	((classifiedResType.getLinkCount()>0) ? classifiedResType.getLinkTag(0) : resNT);
                resLT = (classifiedResType.getLinkCount()>0) ? classifiedResType.getLinkTag(0) : resCT;
        	}
        	else 
        		resNT = resCT = resLT = ((TvResType)listOfResType.get(0)).getTag();
        	// The status list must hold at least one entry whenever resource types exist, since
        	// its first entry is read here.
        	final long status = ((TvStatus)listOfStatus.get(0)).getStatus();
        	// One timestamp is shared by all four resources.
        	final Date now = new Date();
            TvRes res1 = new TvRes(mdRes, "r.n1", sampleLabel, resNT, status, now, null);
            TvRes res2 = new TvRes(mdRes, "r.n2", sampleLabel, resNT, status, now, null);
            TvRes res3 = new TvRes(mdRes, "r.n3", sampleLabel, resNT, status, now, null);
            // res4 backs the link, so it takes the link tag rather than the node tag.
            TvRes res4 = new TvRes(mdRes, "r.l1", sampleLabel, resLT, status, now, null);

            // Make 3 sample nodes.
            RuMetaData mdNFR = listOfMetaData.getNodeForRes();
            TvNodeForRes node1 = new TvNodeForRes(mdNFR, "n.1", res1);
            TvNodeForRes node2 = new TvNodeForRes(mdNFR, "n.2", res2);
            TvNodeForRes node3 = new TvNodeForRes(mdNFR, "n.3", res3);
            // The nodes sit 120 apart on one row: (100,120), (220,120), (340,120).
            RuPoint pt1 = new RuPoint(100, 120);
            RuPoint pt2 = new RuPoint(pt1.x+120, pt1.y);
            RuPoint pt3 = new RuPoint(pt2.x+120, pt1.y);
            node1.setPoint("pos", pt1);
            node2.setPoint("pos", pt2);
            node3.setPoint("pos", pt3);
            // Make 2 links.
        	RuMetaData mdCL = listOfMetaData.getConnectionLink();
            // The connection refers to its end nodes by tag and carries its own label, unlike the
            // link below, which takes the node objects and a resource.
            TvConnectionLink connection = new TvConnectionLink(mdCL, "c.1", resCT,
            	node2.getTag(), node3.getTag(), sampleLabel);
            // The bend for node2 to node3 lands at (280,100).
            setBend(connection, pt2, pt3);
            RuMetaData mdLFR = listOfMetaData.getLinkForRes();
            TvLinkForRes link = new TvLinkForRes(mdLFR, "l.1", res4, node1, node2);
            // The bend for node1 to node2 lands at (160,100).
            setBend(link, pt1, pt2);

            // Add resources and nodes (that are always there).
            ans.add(res2);
            ans.add(node2);
            // Add left-side resources and link (optional).
            if (!skipFirstNode) {
                ans.add(res1);
                ans.add(node1);
                ans.add(res4);
                ans.add(link);
            }
            // Add right-side resources and connection (optional).
            if (!skipSecondNode) {
                ans.add(res3);
                ans.add(node3);
                ans.add(connection);
            }
        }

        // Add viewer properties.
        TvViewerProperties viewerProps = new TvViewerProperties(
        	listOfMetaData.getViewerProperties());
        // The name is read from the adapter under "-1022", the key TopologyViewContext uses for
        // its name, with the sample label passed as the second argument.
        viewerProps.setString("name", 
       		(String) topoAdapter.
       		 getProperty("-1022", 
       		sampleLabel));
        // Layout on open is off, so the points set above are what the preview shows.
        viewerProps.setBoolean("layout.on.open", false);
        ans.add(viewerProps);
        
        return (TvViewerContentList)(u.exitFunction(ans));
    }

    /**
     * Adds one bend point midway between the two x values and 20 above pt1's y; pt2's y is not
     * used, which fits here because both ends share a row.
     */
    private final static void setBend(ATvMetaDataBasedInstance theLine, RuPoint pt1, RuPoint pt2) {
        RuPoint midPt = new RuPoint((pt1.x+pt2.x)/2, pt1.y-20);
        RuPointList bendPts = new RuPointList();
        bendPts.add(midPt);
        theLine.setObject("bends", bendPts);
    }

    /**
     * Reads the sample text from the resource bundle under "KJR430".
     */
    public final static String sampleText() {
        return KjrBundle.getBundle().getString("KJR430");
    }

	// Trace support ================================================================== //
    // { START TRACE BLOCK
    private static final Unit unit = new Unit(RuRasUtil.classOf(TopologyPreviewContent.class), RuRasUtil.packageOf(TopologyPreviewContent.class), "1.4");
    // } END TRACE BLOCK
}
