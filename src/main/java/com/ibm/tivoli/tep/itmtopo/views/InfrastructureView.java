package com.ibm.tivoli.tep.itmtopo.views;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedTable;
import candle.fw.model.RequestException;
import candle.fw.model.UserManager;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.TopologyViewContext;
import candle.fw.util.AffinityHelper;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.ibm.ps.reuse.data.RuAttributes;
import com.ibm.ps.reuse.data.RuMetaData;
import com.ibm.ps.reuse.ras.RuRasUtil;
import com.ibm.ps.tv.api.ITvViewer;
import com.ibm.ps.tv.api.TvListOfMetaData;
import com.ibm.ps.tv.api.TvViewerContentList;
import com.ibm.ps.tv.api.TvViewerProperties;
import com.ibm.ps.tv.api.cmd.TvGraphicLayout;
import com.ibm.tivoli.tep.itmtopo.impl.IDefs;
import com.ibm.tivoli.tep.itmtopo.impl.ITVData;
import com.ibm.tivoli.tep.itmtopo.impl.ITVModel;
import com.ibm.tivoli.tep.itmtopo.impl.Product;
import com.ibm.tivoli.tep.itmtopo.impl.Util;

/**
 * The InfrastructureView class creates an ITM infrastructure view.
 */
public class InfrastructureView extends ITVGenerator implements IDefs
{
    public static final String  copyright          = FW_Globals.IBMCopyright;
    /**
     * The view's display name is read from the resource bundle once, when the class loads.
     */
    private static final String CONTEXT            = Product.MY_BUNDLE.getString("KFWa0000001");
    private static final Unit   unit               = new Unit(RuRasUtil.classOf(InfrastructureView.class), RuRasUtil.packageOf(InfrastructureView.class), "1.13");
    public static final String  ITV_TVC_QUERY      = "ITV_TVC_QUERY";
    public static final String  ITV_THRESHOLD_BACKBONE = "ITV_THRESHOLD_BACKBONE";
    public static final String  ITV_THRESHOLD_TABLESWITCH = "ITV_THRESHOLD_TABLESWITCH";
    public static final String  ITV_STATUS_MSG    = "ITV_STATUS_MSG";

    /**
     * A constructor.
     */
    public InfrastructureView()
    {
        // The class name serves as the unique tag, so every InfrastructureView instance has the
        // same tag.
        super(InfrastructureView.class.getName(), CONTEXT);
    }

    /**
     * Generate and return the view content list (graph and/or table).
     * 
     * @param adapter
     *            The topology adapter for the view.
     * @param viewer
     *            The viewer object used for the view.
     */
    public TvViewerContentList generateContents(TopologyAdapter adapter, ITvViewer viewer)
    {
        TvListOfMetaData lServices = viewer.getApp().getMetaDataList();
        TvViewerContentList lCl = new TvViewerContentList();

        // The reset comes before the node list is rebuilt, so each generation starts from a fresh
        // state.
        Util.resetTS();
        // Any failure inside is caught and reported as a status message, so an empty content list
        // is returned instead of an exception.
        updateCMSNodeList(adapter, viewer, lServices.getNodeForRes(), lServices.getConnectionLink(), lCl);

        return lCl;
    }

    /**
     * Override the default viewer properties.
     * 
     * The information returned from this method is used to override the default viewer properties.
     * 
     * @param adapter
     *            The topology adapter for the view.
     * @param viewer
     *            The viewer object used for the view.
     */
    public TvViewerProperties generateViewerProperties(TopologyAdapter adapter, ITvViewer viewer)
    {
        TvViewerProperties vProps = super.generateViewerProperties(adapter, viewer);
        // Backbone mode uses a hierarchical layout and the other modes use a tree layout, and each
        // sets attributes only for its own layout.
        if (Util.isBackboneMode(getViewContext()))
        {
            vProps.setString("layout.style", TvGraphicLayout.HIER.getTag());
            vProps.getAttributes(TvGraphicLayout.HIER.getAttributesFieldTag()).getEnum("group").setValue(1L);
        }
        else
        {
            vProps.setString("layout.style", TvGraphicLayout.TREE.getTag());
            RuAttributes treeAttr = vProps.getAttributes(TvGraphicLayout.TREE.getAttributesFieldTag());
            treeAttr.getEnum("mode").setValue(3L);
            treeAttr.setBoolean("aspect", true);
        }
        // The flag value 3 goes straight into "table.flags" whatever the mode.
        long tableFlags = 3L;
        vProps.setFlag("table.flags", tableFlags);
        return vProps;
    }

    /**
     * Retrieve the node list from the monitoring server and add it to the contents list.
     * 
     * @param adapter
     *            The topology adapter for the view.
     * @param viewer
     *            The viewer object used for the view.
     * @param node_metadata
     *            Metadata for the nodes.
     * @param conn_metadata
     *            Metadata for the connections.
     * @param content
     *            The content to be populated with the nodes.
     */

    private void updateCMSNodeList(TopologyAdapter adapter, ITvViewer viewer, RuMetaData node_metadata, RuMetaData conn_metadata, TvViewerContentList content)
    {
        // Initialize a boolean flag that the current user has right authoriation level
        boolean authorized = false;
        String statusMessage = null;
        Function func = unit.entry(entryOf.Public, "updateCMSNodeList()");
        // The status is cleared first so a message from an earlier run does not stay on screen
        // after this one succeeds.
        Util.clearStatusMessage(adapter);
        final long startTime = System.currentTimeMillis();
        // hasAuthorization itself shows the not-authorized message, so an early return here leaves
        // the content list empty with that message visible.
        authorized = hasAuthorization(adapter);

        if (!authorized)
        {
            func.exit();
            return;
        }

        try
        {
            // Need to re-generate the object list
            if (node_metadata != null && content != null)
            {
                TopologyViewContext tvc = getViewContext();
                String hub = ITVData.getHub();
                boolean includeComputers = Util.includeComputers(adapter);

                String focalPoint = Util.getFocalPoint(tvc);
                String query = null;
                
                // Without a focal point the backbone query runs, and with one the per-server
                // topology query runs.
                if (focalPoint == null)
                {
                    query = "ITVBackboneTopology";
                }
                else
                {
                    query = "ITVTEMSTopology";
                }
                
                // always reset the query of the view context
                Util.setViewQuery(tvc, query);

 
                
                if (func.isTracing(classOf.Detail))
                {
                    func.print("Hub = " + hub);
                    func.print("includeComputers = " + includeComputers);
                    func.print("focalPoint = " + focalPoint);
                    func.print("query = " + query);
                }

                // The focal point goes to the query as well, so the server can narrow the node
                // list to it.
                PBasedTable complexes = ITVData.getNodelist(query, focalPoint);
                // Update the object instances with the properties received
                ITVModel.processNodeList(hub, 
                                         focalPoint,
                                         Util.isBackboneMode(tvc), 
                                         Util.isFullTopology(tvc), 
                                         includeComputers, 
                                         complexes, 
                                         node_metadata, 
                                         conn_metadata,  
                                         content);

            }

        }
        catch (Exception exception)
        {
            if (func.isTracing(classOf.Error))
                func.print("EXCEPTION: " + exception.toString());

            // Only request failures reach the user as status text; any other exception is only
            // traced.
            if (exception instanceof RequestException)
                Util.setStatusMessage(adapter, ((RequestException) exception).getMessage());
        }
        // Finish the generation of the object list
        if (func.isTracing(classOf.Detail))
            func.print("Elapsed time = " + (System.currentTimeMillis() - startTime));

        // Every path reaches exit, including the early return above and the catch block, so trace
        // entry and exit stay balanced.
        func.exit();
    }

    /**
     * This method determines if the user has authorized access to the CMS application.
     * 
     * @return A boolean value indicating the following conditions:<BR>
     *         true - If the user has security rights to the CMS application<BR>
     *         false - If the user does not have security rights to the CMS application
     */

    private boolean hasAuthorization(TopologyAdapter adapter)
    {
        boolean authorized = false;
        String statusMessage = null;
        Function func = unit.entry(entryOf.Public, "hasAuthorization()");

        try
        {
            Affinity requiredAuthorization = AffinityHelper.getCMSAffinity();
            // The user is authorized only when the allowed applications include every application
            // in the required CMS affinity.
            Affinity userAuthorization = new Affinity(UserManager.getCurrentUser().getAllowedApplications());

            if (userAuthorization.superSetOf(requiredAuthorization))
                authorized = true;
            else
                authorized = false;
        }
        catch (Exception exception)
        {
            // Any exception, for example from looking up the current user, leaves authorized false
            // and so denies access.
            if (func.isTracing(classOf.Error))
                func.print("EXCEPTION: " + exception.toString());
        }
        // Finish the check for user authorization
        if (authorized == true)
            Util.clearStatusMessage(adapter);
        else
            Util.setStatusMessage(adapter, Product.MY_BUNDLE.getString("KFWa0000011"));
        // The status message is already set to match the result when this returns.
        return func.exitFunction(authorized);
    }

    public String getUIName(TopologyAdapter adapter)
    {
        // The title comes from the current view context instead of the fixed bundle name, so it
        // follows the context being shown.
        return Util.getViewTitle(getViewContext());
    }
}
