/*
 * Edit adapter for a terminal's properties: a tabbed pane, with tabs at the bottom, wrapped in a
 * scroll pane. It holds a connection tab and, depending on the connection settings, a scripts tab.
 * updateFromEditState must run first: it captures the edit state and lazily builds the panes that
 * the other methods use. updateStateFromComponent writes the connection values into that state
 * under numeric-string keys, but only when the connection pane's return code is true. validate
 * delegates to panes that can check themselves, and cleanup releases the panes and drops all
 * references.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.pres.adapters.TerminalScriptMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * The properties dialog for a terminal displays this window.
 */
public class TerminalConfigPanel extends EditAdapter implements ChartConstants, ActionListener
  {
    //=============================================================================
    // tracing
    //=============================================================================
    static Unit unit = null;

    static
      {
        unit = new Unit("TerminalConfigPanel", //$NON-NLS-1$
                        "candle.fw.pres.dialogs", //$NON-NLS-1$
                        "1.8");  //$NON-NLS-1$
      }
    //=============================================================================

    private static final String IBMCopyright = FW_Globals.IBMCopyright;

    //=======================================================================
    // resource bundle instances
    //=======================================================================
    static Bundle resBundle = KfwBundle.getBundle();
    /**
     * Both bundles are static, so they are fetched once when the class loads and shared by every
     * instance.
     */
    static Bundle imageBundle = KfwImageBundle.getBundle();

    // tabs  pane
    private JTabbedPane basePane;

    // scrolling
    private JScrollPane scrollPane;

    // The individual panes
    private TerminalScriptsPanel scriptMgrPane;
    private TerminalConnectionPanel connectionPane;
    private TerminalZoomConfigPanel zoomPane;

    // Internal state
    private PBasedModel def;
    /**
     * Set by updateFromEditState. updateStateFromComponent writes into it, so it has to run after
     * that method.
     */
    private PBasedModel state;

    //==============================================================================
    //==============================================================================
    public static TerminalConfigPanel make()
      {
        Function fn = unit.entry(entryOf.Public, "make");

        // Factory that just calls the public constructor, with trace entry and exit.
        return (TerminalConfigPanel)fn.exitFunction(new TerminalConfigPanel());
      }

    //==============================================================================
    //==============================================================================
    public TerminalConfigPanel() throws NullPointerException
      {
        Function fn = unit.entry(entryOf.Public, "TerminalConfigPanel");

        // Only the empty tab and scroll containers exist after construction; the panes are added
        // later, in updateFromEditState.
        init();

        fn.exit();
      }

    public void init()
      {
        Function fn = unit.entry(entryOf.Public, "init"); //$NON-NLS-1$

        //=========================================================================
        // Create the tabbed base pane inside a scroll pane
        //=========================================================================
        basePane = new JTabbedPane();
        basePane.setTabPlacement(JTabbedPane.BOTTOM);
        // The scroll pane wraps the tabs and is the component both getComponent and
        // getLayoutComponent return.
        scrollPane = new JScrollPane(basePane,
                                     JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                     JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        fn.exit();
      }

    //=============================================================================
    //=============================================================================
    public ResourceGroup createResourceGroup()
      {
        Function fn = unit.entry(entryOf.Public, "createResourceGroup"); //$NON-NLS-1$

        ResourceGroup group = new ResourceGroup("CONFIG");
        // The group is stored on this adapter under "-1031" and also returned to the caller.
        putProperty("-1031", group);

        return (ResourceGroup) fn.exitFunction(group);
      }

    /**
     * Builds the panes from the edit state and edit definition.
     */
    //=============================================================================
    //=============================================================================
    public void updateFromEditState()
      {
        Function fn = unit.entry(entryOf.Public, "updateFromEditState"); //$NON-NLS-1$

        //=========================================================================
        // Remember the edit state as this is where we get and put our data
        //=========================================================================
        state = (PBasedModel) getEditState();

        //=========================================================================
        // Create the panes
        //=========================================================================
        MutablePBased def = getEditDef();

        // Casts the edit definition to TerminalScriptMgr; the scripts pane is built from it.
        TerminalScriptMgr mgr = (TerminalScriptMgr) def;

        if (fn.isTracing(classOf.Detail))
          fn.print("mgr:" + mgr + ")");

        boolean bFetchValuesFromQuery = false;
        String terminalType = "";
        
        // Panes are created only once, so repeated calls do not add duplicate tabs.
        if (connectionPane == null)
          {
            connectionPane = new TerminalConnectionPanel(def);
            basePane.addTab(resBundle.getString("TRM011"),
                            new ImageIcon(imageBundle.getImage("TRM114")),
                            connectionPane,
                            null);
          }
        // Read after the pane is created, so it reflects the definition the pane was built from.
        terminalType = connectionPane.getTerminalType();
        if (connectionPane != null)
          bFetchValuesFromQuery = connectionPane.isFetchValuesFromQuery();
          
        // Show the scripts pane when fetching from the query or for
        // non-VT100 terminals
        if ((bFetchValuesFromQuery || terminalType.indexOf("VT100") < 0) && (scriptMgrPane == null))
          {
            scriptMgrPane = new TerminalScriptsPanel(mgr);
            basePane.addTab(resBundle.getString("TRM012"),
                            new ImageIcon(imageBundle.getImage("TRM112")),
                            scriptMgrPane,
                            null);
          }
        // The scripts pane passed here can be null when the tab was not created.
        connectionPane.saveReferenceToTerminalScriptsPanel(scriptMgrPane);
        fn.exit();
      }

    /**
     * Provides the external API to validate all fields on this dialog
     *
     * @throws InvalidObjException if a pane reports invalid data
     */
    //=============================================================================
    //=============================================================================
    public void validate() throws InvalidObjException
      {
        // If the connection and scripts pane exist and they are designated as
        // containing terminal configuration panels, then ask them to validate
        // themselves
        if ((connectionPane instanceof TerminalConfigPanelSupplier) &&
            !connectionPane.validateFields())
          throw new InvalidObjException("Invalid data in Connection Pane");

        if ((scriptMgrPane instanceof TerminalConfigPanelSupplier) &&
            !scriptMgrPane.validateFields())
          throw new InvalidObjException("Invalid data in Terminal Scripts Pane");
      }

    //=============================================================================
    //=============================================================================
    public Object getComponent()
      {
        Function fn = unit.entry(entryOf.Public, "getComponent");

        return fn.exitFunction(scrollPane);
      }

    //=============================================================================
    //=============================================================================
    public Object getLayoutComponent()
      {
        Function fn = unit.entry(entryOf.Public, "getLayoutComponent");

        return fn.exitFunction(scrollPane);
      }

    //=============================================================================
    //=============================================================================
    public void updateComponentFromState()
      {
        Function fn = unit.entry(entryOf.Public, "updateComponentFromState"); //$NON-NLS-1$

        fn.exit();
      }

    //=============================================================================
    //=============================================================================
    public void updateStateFromComponent()
      {
        Function fn = unit.entry(entryOf.Public, "updateStateFromComponent"); //$NON-NLS-1$

        // Write the values contained in connectionPane to the state only when
        // its return code is true
        if (connectionPane.getReturnCode())
          {
            String host = connectionPane.getHost();
            // Each value goes into the state under its own numeric-string key.
            state.putProperty("-5200", host);
            
            Integer port = connectionPane.getPort();
            state.putProperty("-5201", port);
            
            String terminalType = connectionPane.getTerminalType();
            state.putProperty("-5203", terminalType);
            
            Boolean fetchValuesFromQuery = connectionPane.isFetchValuesFromQuery();
            state.putProperty("-5221", fetchValuesFromQuery);
            
            Boolean autoConnect = connectionPane.getAutoConnect();
            state.putProperty("-5210", autoConnect);
            
            Integer autoDisconnect = connectionPane.getAutoDisconnect();
            state.putProperty("-5211", autoDisconnect);
            
            Long autoDisconnectTimeoutMinutes = connectionPane.getAutoDisconnectTimeoutMinutes();
            
            // The timeout is written last, after the auto-disconnect setting it belongs with.
            state.putProperty("-5213", autoDisconnectTimeoutMinutes);       
          }
       
        fn.exit();
      }
    
    /**
     * Only traces; the model argument is not read.
     */
    public void updateComponentFromModel(PBasedModel model)
      {
        Function fn = unit.entry(entryOf.Public, "updateComponentFromModel"); //$NON-NLS-1$

        fn.exit();
      }

    //=============================================================================
    //=============================================================================
    public void cleanup()
      {
        Function fn = unit.entry(entryOf.Public, "cleanup");

        // Superclass cleanup runs before the panes are released.
        super.cleanup();

        // A single try covers all three panes, so an exception skips the remaining pane cleanups
        // in this block but not the tab removal and nulling below.
        try
          {
            if (scriptMgrPane != null) scriptMgrPane.cleanup();
            if (connectionPane != null) connectionPane.cleanup();
            if (zoomPane != null) zoomPane.cleanup();
          }
        catch (Exception ex)
          {
            // ignored; continue cleaning up
          }

        // Checked because cleanup can run after an earlier cleanup has already nulled the fields.
        if (basePane != null)
          {
            basePane.removeAll();
            scrollPane.removeAll();
          }

        basePane = null;
        scriptMgrPane = null;
        connectionPane = null;
        zoomPane = null;

        def = null;
        state = null;
        scrollPane = null;

        fn.exit();
      }

    //===========================================================================
    //===========================================================================
    public void actionPerformed(ActionEvent event) throws NullPointerException
      {
        Function fn = unit.entry(entryOf.Public, "actionPerformed");

        // The busy indicator is set on the scroll pane and cleared within this same call. The
        // event source must be a Component, or the cast below throws.
        UIFeedbackMgr.setForegroundBusy((Component) getComponent(), true, true);

        String name = ((Component) event.getSource()).getName();

        UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false, true);
        fn.exit();
      }

    //============================================================================
    //============================================================================
    public void activate()
      {
        Function fn = unit.entry(entryOf.Public, "activate"); //$NON-NLS-1$

        // super.activate runs only when the adapter is not already active, so repeated calls
        // activate it once.
        if (!isActive())
          {
            super.activate();
          }

        fn.exit();
      }

    /**
     * Implemented by panes that can validate their own fields.
     */
    interface TerminalConfigPanelSupplier
      {
        public boolean validateFields();
      }
  }

//==============================================================================
// END OF CLASS
//==============================================================================
