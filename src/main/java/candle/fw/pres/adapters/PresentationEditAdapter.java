package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBasedRequest;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterEvent;
import candle.fw.pres.AdapterModelListener;
import candle.fw.pres.Context;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResString;
import candle.fw.util.CNPAppContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

//***************************************************************************
//  Background:
//  -----------
//  Edit component for presentations.
//***************************************************************************

public class PresentationEditAdapter
        extends EditAdapter
        implements AdapterModelListener
{
    public static final String IBMCopyright =
        FW_Globals.IBMCopyright;
    static Unit unit = null;
    static
    {
        unit = new Unit("PresentationEditAdapter", "candle.fw.pres.adapters", "1.8");
    }

    private SplitterAdapter mainSplitterAdapter;
    private PresentationAdapter previewAdapter;

    /*
     *  Constructor
     */
    public PresentationEditAdapter()
    {
        Function fn = unit.entry(entryOf.Public, "PresentationEditAdapter()");
        mainSplitterAdapter = SplitterAdapter.make();
        // Position 0 holds the preview panel and position 1 holds the root presentation adapter.
        mainSplitterAdapter.setOrientation(1);
        mainSplitterAdapter.setDividerLocation(150);
        // Disallow changes to the splitter.
        mainSplitterAdapter.setSplittable(false);
        // Add the main adapter to the collection.
        addAdapter(mainSplitterAdapter);
        fn.exit();
    }

    /*
         * Initialize the edit adapter
         */
    public Object initialize(MutablePBased mp)
            throws InvalidObjException
    {
        // The superclass runs before tracing starts, so its exceptions leave without a trace
        // entry.
        super.initialize(mp);
        Function fn = unit.entry(entryOf.Public, "initialize(MutablePBased)");

        // Bind the splitter adapter.
        if (appContext != null)
        {
            // Binding only happens when an application context is present.
            appContext.bindObject(mainSplitterAdapter);
        }
        return fn.exitFunction(this);
    }

    /*
     * This class basically manages stuff that goes across two edit panes.
     */
    public void addComponent(Adapter a)
    {
        // The component is ignored.
    }

    /*
     *  Activate this adapter
     */
    public void activate()
    {
        Function fn = unit.entry(entryOf.Public, "activate()");
        Font f = new Font("SansSerif", Font.PLAIN, 12);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder(
                            BorderFactory.createEtchedBorder(),
                            ResString.getString("PREVIEW"),
                            TitledBorder.LEFT,
                            TitledBorder.DEFAULT_POSITION,
                            f,
                            Colors.borderTextForeground()));
        // May return null if there is no client adapter or cloning fails; the panel is then never
        // added, yet the adapter graph is still built.
        previewAdapter = createPreviewAdapter();
        if (previewAdapter != null)
        {
            previewAdapter.setPopupEnabled(false);
            panel.add(createTitleBar(previewAdapter), BorderLayout.NORTH);
            panel.add((Component)previewAdapter.getLayoutComponent(),
                      BorderLayout.CENTER);
            panel.setMinimumSize(((Component)previewAdapter.
                                  getLayoutComponent()).getMinimumSize());
            mainSplitterAdapter.addComponent(panel, previewAdapter, 0);
            setEditDef(previewAdapter);
            previewAdapter.addAdapterModelListener(this);
        }
        // Runs after setEditDef so the graph is built against the preview definition.
        createAdapterGraph();
        activateDefaultEditor();
        fn.exit();
    }

    /*
     *  Create the adapter graph, setting the root adapter of the graph as
     *  appropriate.
     */
    protected void createAdapterGraph()
    {
        Function fn = unit.entry(entryOf.Public, "createAdapterGraph()");
        MutablePBased def = (MutablePBased)getProperty("-4001");
        try
        {
            setCNPWindowName(def);
            // Any failure here, including a bad "-4001" definition, is only traced; the splitter
            // is then left without its second adapter.
            PresentationAdapter a = (PresentationAdapter)ObjectFactory.make(def);
            a.updateComponentFromState();
            a.registerComponentListeners();
            a.setSplittable(false);
            mainSplitterAdapter.addAdapter(a, 1);
            createAdapterGraph(a, def);
        }
        catch (Exception ex)
        {
            if (fn.isTracing(classOf.Error))
            {
                fn.print("EXCEPTION: " +
                        "UnknownException" + " --> " + "Error constructing root of Graph, Exception: "+ ex.toString());
                fn.print("EXCEPTION: " +
                        "Def to evaluate: " +  def.toString());
            }
        }
        fn.exit();
    }


    /*
     *  Create the common title bar
     */
    private JComponent createTitleBar(PresentationAdapter preview)
    {
        JPanel messageBar;
        messageBar = new JPanel(new BorderLayout());
        messageBar.add(mainSplitterAdapter.buildTitleBar(preview));
        return messageBar;
    }
    /*
     *  Create the preview adapter by cloning the client adapter.
     */
    private PresentationAdapter createPreviewAdapter()
    {
        Function fn = unit.entry(entryOf.Private, "createPreviewAdapter()");
        PresentationAdapter pa = null;
        try
        {
            Adapter client = getClientAdapter();
            if (client != null)
            {
                // Indicate the root adapter should be cloned.
                client.putProperty("-4064", Boolean.TRUE);

                // Get the clone.
                pa = (PresentationAdapter)client.cloneDeep();

                // In the preview, columns cannot be reordered.
                if (pa instanceof TableAdapter)
                {
					((TableAdapter)pa).setReorderingAllowed(false);
                }
                
				// Remove the "clone only root" flag.
                client.removeProperty("-4064");

                // Set the model to the edit model so that
                // any filtering is properly reflected
                if (pa != null)
                {
                    // Reference the "real" client from the presentation.
                    pa.putProperty("-4066", client);
                    // Presentation previews should NEVER be splittable.
                    pa.setSplittable(false);
                    // Requires that the model must be set before this is called.
                    pa.setModel(getEditModel());
					// Updating the component from the model causes the editmodel to be 
					// synchronized with the model request and results.
					pa.updateComponentFromModel();
					// Turn off the row cursor feature in the preview.
					pa.setRowCursorFeature(false);	
				}
            }
        }
        catch (Exception e)
        {
            if (fn.isTracing(classOf.Error))
            {
                fn.print("EXCEPTION: " +
                        "UnknownException" + " --> " + e);
                fn.print("EXCEPTION: " +
                        "Adapter to be cloned: " +
                        getClientAdapter().toString());
            }
        }
        return (PresentationAdapter)fn.exitFunction(pa);
    }


    //---------------------------------------------------------------
    // Helper methods
    //---------------------------------------------------------------

    /*
     *  Activate the default editor
     */
    private void activateDefaultEditor()
    {
        Function fn = unit.entry(entryOf.Public, "activateDefaultEditor()");
        EditAdapter ei = getDefaultEditor();
        if (ei != null)
        {
            ei.activate();
        }
        fn.exit();
    }

    public PresentationAdapter getPreviewAdapter()
    {
        // Reads splitter slot 0, which is filled only when activate built a preview; otherwise the
        // result depends on the splitter.
        return (PresentationAdapter)mainSplitterAdapter.getAdapter(0);
    }

    //---------------------------------------------------------------
    // Event handling.
    //---------------------------------------------------------------
    /*
     * This is a special form of OK -- it applies the edits.
     */
    public void editOk(EditEvent ae)
    {
        // OK here only applies the edits and leaves the editor open.
        super.editApply(ae);
    }

    /*
         *  Modifies the behaviour of the regular editClose to close all editors.
         */
    public void editClose(EditEvent ae)
    {
        // Close carries out the superclass OK behaviour, so edits are applied before closing.
        super.editOK(ae);
    }

    /*
         *  Modifies the behaviour of the regular apply to apply all values
         *  currently in the editor(s).
         */
    public void editApply(EditEvent ae)
    {
        Function fn = unit.entry(entryOf.Public, "editApply(EditEvent)");
        super.editApply(ae);
        // Update the preview node.
        Adapter a = getPreviewAdapter();
        if (a != null)
        {
            a.updateComponentFromModel();
        }
        fn.exit();
    }

    /**
     *  Tests the edits and refreshes the preview.
     */
    public void editTest(EditEvent ae)
    {
        Function fn = unit.entry(entryOf.Public, "editTest(EditEvent)");
        super.editTest(ae);
        // Update the preview node.
        Adapter a = getPreviewAdapter();
        if (a != null)
        {
            // Test refreshes both state and model, unlike apply, which refreshes only the model.
            a.updateComponentFromState();
            a.updateComponentFromModel();
        }
        fn.exit();
    }
    /*
     * Override this method because the client for this edit component
     * might be several levels above the client adapter.
     */
    protected void updateClientAdapter()
    {
        Function fn = unit.entry(entryOf.Private, "updateClientAdapter()");
        Adapter client = getClientAdapter();
        if (previewAdapter != null && client != null)
        {
            Context cClient = previewAdapter.getContext();
            Context cServer = client.getContext();
            if (cClient != null && cServer != null)
            {
                // If anything has changed, there is a workspace modification.
                if (FW_Utility.checkPBased(cClient, cServer))
                {
                    // Any difference between the preview and client contexts marks the current
                    // workspace as changed.
                    getNavigator().getCurrentWorkspace().
                    setWorkspaceChanged(true);
                }
                
                // If there are new filter conditions applied to this presentation
                // then we need to create a new context, so that a regular requery will
                // pick up the model request's modified where clause.
                PBasedRequest clientsPresRequest = cClient.getModelRequest();
                PBasedRequest serversPresRequest = cServer.getModelRequest();
                if (clientsPresRequest != null && serversPresRequest != null)
                {
                    // A new context is created only when the adapter allows it and the preview's
                    // model request differs from the client's, so a requery picks up the changed
                    // filter, or when the preview has a context of its own (the Query sheet ran
                    // the query again, changed or with another page size).
                    if (client.adapterAllowsNewContext() && (cClient != cServer ||
                            !clientsPresRequest.equals(serversPresRequest)))
                    {
                        ContextGroup cg = cServer.getContextGroup();
                        CNPAppContext acClient = client.getAppContext();

                        // Remove the client from the context it is currently
                        // in, and created a new context for it.
                        cServer.removeAdapter(client);
                        if (acClient != null)
                        {
                            acClient.bindObject(client);
                        }
                        Context newCtx = new Context(cg, client);
                        newCtx.setProperties(cClient.getProperties());

                        // Set up the new model request for our new context.
                        clientsPresRequest.setResult(null);
                        newCtx.setModelRequest(new PBasedRequest(clientsPresRequest, false));
                        // With more than one page, the model is restored from page 0.
                        if (clientsPresRequest.getTotalPages() > 1)
                        {
                            newCtx.restoreModel(0);
                        }
                        client.setContext(newCtx);
                        client.setModel(cClient.getModel());
                    }
                }
            }
        }
        // The superclass update runs last, after any switch to a new context.
        super.updateClientAdapter();
        fn.exit();
    }

    public Object getComponent()
    {
        return mainSplitterAdapter.getComponent();
    }
    public Object getLayoutComponent()
    {
        return mainSplitterAdapter.getLayoutComponent();
    }

    /*
     *  The model of the preview adapter has changed.
     */
    public void adapterModelChanged(AdapterEvent ae)
    {
        Function fn = unit.entry(entryOf.Public, "adapterModelChanged(AdapterEvent)");
        // Set the edit model to be the preview's model, THEN propogate.
        setEditModel(previewAdapter.getModel());
        resetEditAdapters();
        fn.exit();
    }

    /**
     * Method to cleanup the edit adapater
     */
    public void cleanup()
    {
        Function fn = unit.entry(entryOf.Public, "cleanup()");
        // The superclass cleans up first; the splitter and the preview listener are released
        // afterwards.
        super.cleanup();
        if (mainSplitterAdapter != null)
        {
            mainSplitterAdapter.cleanup();
            mainSplitterAdapter = null;
        }
        if (previewAdapter != null)
        {
            // The listener is removed before end() so the ended preview cannot call back into this
            // adapter.
            previewAdapter.removeAdapterModelListener(this);
            previewAdapter.end();
            previewAdapter = null;
        }
        fn.exit();
    }
}
