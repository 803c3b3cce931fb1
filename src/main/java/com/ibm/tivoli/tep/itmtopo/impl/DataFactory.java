/*
 * Lazily builds and caches the shared metadata and configuration for the infrastructure topology
 * views: the metadata list, the classified link and node resource types, the online/offline status
 * list, and the viewer and application properties. Each getter creates its object on first call
 * and returns the cached static instance afterwards. Every other getter reaches the metadata
 * through listOfMetaData, so the table.autoMode adjustment is applied whichever getter runs first.
 * The node group levels set here are read by ITVElement.syncTopology to place nodes in layout
 * tiers.
 */
package com.ibm.tivoli.tep.itmtopo.impl;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.topo.reuse.RuCnpDataFactory;
import candle.fw.resources.KfwIds;
import candle.kjr.trace.Unit;

import com.ibm.ps.reuse.data.RuCodePlugin;
import com.ibm.ps.reuse.data.RuColor;
import com.ibm.ps.reuse.data.RuMetaData;
import com.ibm.ps.reuse.data.RuPoint;
import com.ibm.ps.reuse.ras.RuRasUtil;
import com.ibm.ps.tv.api.TvAppProperties;
import com.ibm.ps.tv.api.TvClassifiedResTypeList;
import com.ibm.ps.tv.api.TvDashLineFactory;
import com.ibm.ps.tv.api.TvListOfMetaData;
import com.ibm.ps.tv.api.TvResType;
import com.ibm.ps.tv.api.TvResTypeList;
import com.ibm.ps.tv.api.TvStatusList;
import com.ibm.ps.tv.api.TvViewerProperties;

public class DataFactory implements IDefs, KfwIds
{
    static public final String copyright = FW_Globals.IBMCopyright;

    //===========================================================================
    /** The instrumentation class unit. */
    private static final Unit unit = new Unit(RuRasUtil.classOf(DataFactory.class),
                                              RuRasUtil.packageOf(DataFactory.class), "1.13");
    //===========================================================================

    ////////////////////////////////////////////////////////////////////////////
    // Constants.
    ////////////////////////////////////////////////////////////////////////////

    /** The large icon. */
    public static final RuPoint ICON_SIZE_LARGE = new RuPoint(48, 48);

    /** The med icon. */
    public static final RuPoint ICON_SIZE_MEDIUM = new RuPoint(36, 36);

    /** The small icon. */
    public static final RuPoint ICON_SIZE_SMALL = new RuPoint(24, 24);

    /** The tiers/groups. */
    public static final String GROUP_LEVEL = "ITM_HIER_GROUP_LEVEL";

    /** 
     * The group level of the computer nodes.
     */
    public static final String COMPUTER_GROUP = "3";
    
    ////////////////////////////////////////////////////////////////////////////
    // statics.
    ////////////////////////////////////////////////////////////////////////////

    /** The list of metadata for this product. */
    private static TvListOfMetaData LOM_;

    /** The TvViewerProperties metadata. */
    private static TvViewerProperties pVP_;

    /** The TvAppProperties metadata. */
    private static TvAppProperties pAP_;

    /** The resource types. */
    private static TvClassifiedResTypeList resTypeList_;

    /** The list of statuses. */
    private static TvStatusList statusList_;

    /**
     * Get the list of metadata for this product.
     *
     * @return TvListOfMetaData the list of metadata
     */
    final static public TvListOfMetaData listOfMetaData()
    {
        if(LOM_ == null)
        {
            LOM_ = RuCnpDataFactory.listOfMetaData();

            // table.autoMode has NUMBER constraints
            RuMetaData.NUMBER md = (RuMetaData.NUMBER)LOM_.getViewerProperties().getFieldDefinition("table.autoMode");
            // Keeps the field's existing minimum and maximum and replaces only the third
            // constraint with 100. The cast means a non-NUMBER field definition would fail with a
            // ClassCastException.
            md.updateConstraints(md.getMin(), md.getMax(), 100L);
        }
        return LOM_;
    }

    /**
     * Get resource type metadata/tables.
     *
     * @return TvResTypeList the resource types
     */
    final static public TvResTypeList getResTypeList()
    {
        if(resTypeList_ == null)
        {
            resTypeList_ = new TvClassifiedResTypeList();

            // All resource types below are built against this one resource-type metadata
            // definition.
            RuMetaData lom = listOfMetaData().getResType();

            //---------------
            // Links
            //---------------
            TvResType rt = new TvResType(lom, RT_L_CONN, null, null, null, "KFWg039");
            // Managed-by links have both arrow styles set to 0, at the link's "to" and "from"
            // ends.
            rt.setNumber("arrow.style.to", 0L);
            rt.setNumber("arrow.style.from", 0L);
            resTypeList_.addConnection(rt);
    
            rt = new TvResType(lom, RT_P_CONN, null, null, null, "KFWg040");
            // Hosted-on links are drawn dotted with a fixed dark gray colour, which sets them
            // apart from managed-by links.
            rt.setObject("dash", TvDashLineFactory.getDottedLine());
            rt.setConnectionLineOverrideColor(new RuColor(RuColor.DARK_GRAY));
            resTypeList_.addConnection(rt);
    
            //---------------
            // Nodes
            //---------------
    
            // CMS==TEMS node
            rt = new TvResType(lom, RT_N_CNP_CMS, "KFWd062_L", "KFWd062_S", null, "KFWg035");
            rt.setPoint("def.node.size", ICON_SIZE_LARGE);
            // The group level is read back through GROUP_LEVEL in ITVElement.syncTopology to set
            // each node's layout group. Across the node types, TEPS is 1, HUB 2, computer 3,
            // agent/warehouse/summarization 4 and CMS 5.
            rt.setString(GROUP_LEVEL, "5");
            // The "-1077" key is the product-code key used by ITVElement. EM and SM are the same
            // codes that ITVElement.isTEMS tests for.
            rt.setString("-1077", "EM,SM");
            resTypeList_.addNode(rt);
    
            // HUB node
            rt = new TvResType(lom, RT_N_CNP_HUB, "kFWD066_L", "kFWD066_S", null, "KFWg035");
            rt.setPoint("def.node.size", ICON_SIZE_LARGE);
            // The hub gets a large icon and sits in tier 2, just below the TEPS node at tier 1.
            rt.setString(GROUP_LEVEL, "2");
            resTypeList_.addNode(rt);
    
            // Warehouse proxy node
            rt = new TvResType(lom, RT_N_CNP_WAREHOUSE_PROXY, "kFWD065", "kFWD065", null, "KFWg038");
            rt.setPoint("def.node.size", ICON_SIZE_MEDIUM);
            rt.setString(GROUP_LEVEL, "4");
            // The warehouse proxy and the summarization node share tier 4 with agents, but each
            // carries its own product code: HD here and SY below.
            rt.setString("-1077", "HD");
            resTypeList_.addNode(rt);
    
            // Summary and Pruning node
            rt = new TvResType(lom, RT_N_CNP_SUMM_PRUN, "kFWD067", "kFWD067", null, "KFWg041");
            rt.setPoint("def.node.size", ICON_SIZE_MEDIUM);
            rt.setString(GROUP_LEVEL, "4");
            rt.setString("-1077", "SY");
            resTypeList_.addNode(rt);
    
            // Computer node
            rt = new TvResType(lom, RT_N_CNP_COMPUTER, "KFW0083", "KFW0083", null, "KFWg004");
            rt.setPoint("def.node.size", ICON_SIZE_SMALL);
            // This "3" must stay equal to COMPUTER_GROUP, which ITVElement.syncTopology assigns
            // directly to synthesized computer nodes.
            rt.setString(GROUP_LEVEL, "3");
            resTypeList_.addNode(rt);
    
            // Agent node
            rt = new TvResType(lom, RT_N_CNP_AGENT, "KFW0084", "KFW0084", null, "KFWg005");
            // Agents carry no product code in their type entry. ITVElement.factory sets it per
            // element instead.
            rt.setPoint("def.node.size", ICON_SIZE_SMALL);
            rt.setString(GROUP_LEVEL, "4");
            resTypeList_.addNode(rt);
    
            // TEPS node
            rt = new TvResType(lom, RT_N_CNP_CNPS, "KFWd063_L", "KFWd063_S", null, "KFWg036");
            rt.setPoint("def.node.size", ICON_SIZE_LARGE);
            // The TEP server is the top tier at level 1.
            rt.setString(GROUP_LEVEL, "1");
            resTypeList_.addNode(rt);
        }

        // The classified list is returned through its TvResTypeList supertype, which ITVElement
        // uses to look up a type by its reference tag.
        return resTypeList_;
    }

    /**
     * Get the list of statuses.
     *
     * @return TvStatusList the on-/offline statuses
     */
    final static public TvStatusList getStatusList()
    {   
        if (statusList_ == null)
        {
            // The status list is built from the status section of the shared metadata and holds
            // only the on- and offline states.
            statusList_ = RuCnpDataFactory.getOnOfflineStatusList(listOfMetaData().getStatus());
        }
        return statusList_;
    }

    /**
     * Get the <code>TvViewerProperties</code>.
     *
     * @return TvViewerProperties the viewer properties
     */
    final static public TvViewerProperties productViewerProperties()
    {
        if(pVP_ == null)
        {
            // The product viewer properties wrap the viewer-properties section, including the
            // table.autoMode constraint that was adjusted above.
            pVP_ = new TvViewerProperties(listOfMetaData().getViewerProperties());
        }
        return pVP_;
    }

    /**
     * Get the <code>TvAppProperties</code>.
     *
     * @return TvAppProperties the application properties
     */
    final static public TvAppProperties productAppProperties()
    {
        if(pAP_ == null)
        {
            pAP_ = new TvAppProperties(listOfMetaData().getAppProperties());
            // The topology and table plugins are registered by class name with an empty second
            // argument. They are therefore present whenever the application properties are first
            // requested.
            pAP_.setPlugin("plugin.topology", new RuCodePlugin(TopologyPlugin.class.getName(), ""));
            pAP_.setPlugin("plugin.table", new RuCodePlugin(TablePlugin.class.getName(), ""));
        }
        return pAP_;
    }
}
