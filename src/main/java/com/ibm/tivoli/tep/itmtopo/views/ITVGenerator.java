package com.ibm.tivoli.tep.itmtopo.views;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.TopologyViewContext;
import candle.kjr.trace.Unit;

import com.ibm.ps.reuse.coll.IRuTagged;
import com.ibm.ps.reuse.coll.RuTaggedList;
import com.ibm.ps.reuse.data.RuHierarchicalDataMap;
import com.ibm.ps.reuse.data.RuMetaData;
import com.ibm.ps.reuse.ras.RuRasUtil;
import com.ibm.ps.tv.api.ITvViewer;
import com.ibm.ps.tv.api.TvViewerContentList;
import com.ibm.ps.tv.api.TvViewerProperties;
import com.ibm.ps.tv.api.cmd.TvAnySetModelData;
import com.ibm.ps.tv.api.cmd.TvAnySetVCL;
import com.ibm.ps.tv.api.cmd.TvCmdSequence;
import com.ibm.tivoli.tep.itmtopo.impl.Util;

/**
 * The ITVGenerator class is the base class for all ITM topology views.  A derived generator
 * is responsible for generating viewer contents.
 */
public abstract class ITVGenerator implements IRuTagged
{
    public static final String  copyright     = FW_Globals.IBMCopyright;
    private static final Unit   unit          = new Unit(RuRasUtil.classOf(ITVGenerator.class), RuRasUtil.packageOf(ITVGenerator.class), "1.10");
    public String               tag_          = null;
    public String               uiName_;
    private TopologyViewContext context_      = null;

    /**
     * Protected constructor.
     * 
     * @param key
     *            The generator object name (must be unique in the set of generators).
     * @param name
     *            The generator view name (to be displayed in the user interface).
     */
    protected ITVGenerator(String key, String name)
    {
        // The key is the tag returned by getTag, which the List's findGenerator looks up, so two
        // generators with the same key cannot both be found by tag.
        tag_ = key;
        uiName_ = name;
    }

    /**
     * Generate and return the view content list (graph and/or table).
     * 
     * @param adapter
     *            The topology adapter for the view.
     * @param viewer
     *            The viewer object used for the view.
     */
    public abstract TvViewerContentList generateContents(TopologyAdapter adapter, ITvViewer viewer);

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
        // The defaults come from the viewer's own metadata, so a subclass that calls this first
        // inherits every default and only overrides what it sets.
        RuMetaData def = viewer.getApp().getMetaDataList().getViewerProperties();
        TvViewerProperties vProps = new TvViewerProperties(def);
        // getUIName is overridable and takes the adapter, so the view name can come from the
        // current context rather than the constructor argument.
        vProps.setString("name", getUIName(adapter));
        return vProps;
    }

    /**
     * Update the viewer with the topology navigation information.
     * 
     * @param adapter
     *            The topology adapter for the view.
     * @param viewer
     *            The viewer object used for the view.
     * @param content
     *            The topology content to apply to the viewer (table/graph).
     */
    final private void applyViewerProperties(TopologyAdapter adapter, ITvViewer viewer, TvViewerContentList content)
    {
        // override the viewer properties to update the viewer
        RuHierarchicalDataMap h = viewer.getViewerProperties();
        // A viewer without a property hierarchy gets no overrides at all, not even the name or
        // mode.
        if (h == null)
            return;

        // This calls the overridable generateViewerProperties, so subclass layout settings end up
        // in this layer too.
        TvViewerProperties rootLayer = generateViewerProperties(adapter, viewer);
        // set the mode (if not null)
        String mode = Util.getTopologyMode(getViewContext());
        // A null mode leaves the "mode" property of the default layer in effect.
        if (mode != null)
            rootLayer.setString("mode", mode);

        // add our properties to the root layer
        h.addLayer(rootLayer, 3);
    }

    /**
     * Apply this view to a viewer object.
     * 
     * @param adapter
     *            The topology adapter for the view.
     * @param viewer
     *            The viewer to which the content is associated to.
     */
    public void applyTo(TopologyAdapter adapter, ITvViewer viewer)
    {
        // Generate the contents of the generator
        TvViewerContentList lContents = generateContents(adapter, viewer);

        // Properties are applied after generateContents, so a generator may adjust the view
        // context during generation and the mode and name read here reflect that.
        applyViewerProperties(adapter, viewer, lContents);

        // Run a command sequence to set the contents and the model data of the viewer
        TvCmdSequence lSeq = new TvCmdSequence(TvCmdSequence.SM_ALL);
        // Setting the content list comes before the model-data command in the sequence.
        lSeq.add(new TvAnySetVCL(lContents));
        lSeq.add(new TvAnySetModelData());

        // Both commands go to the viewer as one sequence, so the new contents and the model data
        // are applied together.
        viewer.executeCmd(lSeq);
    }

    /**
     * Tagged list of view generators.
     */
    public static class List extends RuTaggedList
    {
        public List()
        {
            // The element class passed here restricts the list to ITVGenerator entries, which
            // findGenerator relies on when it casts.
            super(ITVGenerator.class);
        }

        public ITVGenerator findGenerator(String tag)
        {
            // The lookup is by getTag, the key given to the ITVGenerator constructor.
            return (ITVGenerator) find(tag);
        }
    }

    /**
     * Set the current context.
     * 
     * @param theContext
     *            The view context.
     */
    public void setViewContext(TopologyViewContext theContext)
    {
        context_ = theContext;
    }

    /**
     * Get the current view context.
     * 
     * @return The view context.
     */
    public TopologyViewContext getViewContext()
    {
        return context_;
    }

    /**
     * Get the UI string representing the name of the view.
     */
    public String getUIName(TopologyAdapter adapter)
    {
        return uiName_;
    }

    /**
     * Returns the unique generator name in the set of generators
     * 
     * @return The generator unique view name.
     */
    public final String getTag()
    {
        return tag_;
    }

}
