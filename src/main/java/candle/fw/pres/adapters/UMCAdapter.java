package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.AdapterType;
import candle.fw.pres.AdapterTypeTable;
import candle.fw.pres.Context;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.UMCContext;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.DList;

import java.awt.Component;
import java.awt.Font;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * candle.fw.pres.adapters.UMCAdapter.java
 *
 *
 * Table adapter that displays the cached model of a UMC context.
 **/
 public class UMCAdapter extends TableAdapter {

    /***************************************************************************
    This object is used to separate the trace information into a logical unit
    (all the data related to the class) and for a state (generally entry, exit,
    error, or audit).
    ***************************************************************************/
    static Unit unit = new Unit("UMCAdapter", "candle.fw.pres.adapters", "1.24");

    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    public UMCAdapter() {
        Function function = unit.entry(entryOf.Public, "UMCAdapter()");

        // UMC tables do not persist sort or allow column reordering; quick filtering and
        // thresholding stay available.
        sortCanBePersisted(false);
        setReorderingAllowed(false);
        setColumnLockingSupported(false);  // can't lock columns in a UMC
        setQuickFilterable(true);
        setQuickThresholdable(true);

        this.setMultipleRowSelectionAllowed(false); 
        // Matches the single-row policy set just above.
        getTableComponent().getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );

        function.exit();
    }

    /**
     * Initialize the state of this Adapter from a PBased object
     *
     * @param state PBased object
     */
    public Object initialize(MutablePBased state) throws InvalidObjException {
        Function function = unit.entry(entryOf.Public, "initialize(MutablePBased)");

        if ( null != state )
           super.initialize( state );

        // By default set getUpdatesEnabled to false
        putProperty("-2103b", Boolean.FALSE);
        try {
            MutablePBased model = getState();
            model.putProperty("-4059F", Boolean.FALSE);
            Integer temp = (Integer)model.getProperty("-20001");
            // A saved row limit of 0 or null keeps the current maxRows (50 by default).
            if (temp != null && temp != 0)
                maxRows = temp;
        } catch (Exception e) {
        }
        return (Object)function.exitFunction(this);
    }


    private UMCContext ctx2 = null;
    private PBasedRequest rqst = null;
	/**
	 * Makes an instance of UMC context
	 *
	 * @param cg context group for which this table is being constructed
	 * @return context instance
	 */
	public Context makeContext(ContextGroup cg) {
		Function function = unit.entry(entryOf.Public, "makeContext");
		// An existing UMC context is reused; otherwise one already in the group is reused, and a
		// new one is created only when neither exists.
		if (ctx instanceof UMCContext)
			ctx2 = (UMCContext) ctx;
		else {

			ctx2 = null;

			for (Enumeration e = cg.contexts();e.hasMoreElements();) {

				Context c = (Context) e.nextElement();

				if (c instanceof UMCContext) {
					ctx2 = (UMCContext) c;
					break;
				}
			}
			
			if (ctx2 == null) {
				ctx2 = new UMCContext(cg,this);
				try {
					if (rqst == null) {
						rqst = ctx2.createModelRequest();
						// The pull size is made effectively unlimited, one below
						// Integer.MAX_VALUE; the row limit is applied through setMaxRows instead.
						rqst.setPullSize(Integer.MAX_VALUE - 1);	// set to max size
						ctx2.setModelRequest(rqst);
						setContext(ctx2);
					}
					// The busy indicator is always cleared in finally, even when the restore
					// throws.
					UIFeedbackMgr.setForegroundBusy((Component)getComponent(), true, true ,false);
					ctx2.restoreModel(0);
				} 
				catch (Exception e) {
					if (function.isTracing(classOf.Error)) {
						function.print("EXCEPTION: --> " + e.toString());
					}
				} 
				finally {
					UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, true ,false);
				}
			}
		}

		return (Context) function.exitFunction(ctx2);
	} 

    /**
     * Copy current PM attributes to the model.
     */
    public void updateComponentFromState() {
        Function function = unit.entry(entryOf.Public, "updateComponentFromState");

        if (ctx != null && ctx instanceof UMCContext) 
           ((UMCContext)ctx).setMaxRows(maxRows);
        super.updateComponentFromState();
        function.exit();
    }

    public void updateComponentFromModel() {
        Function function = unit.entry(entryOf.Public, "updateComponentFromModel()");
        updateComponentFromModel(null);
        function.exit();
     }
      
     /**
      * CSS styling is not supported by this adapter.
      */
     public boolean cssSupported() {
         return false;
     }
    public void updateComponentFromModel(PBasedModel model) {
        Function function = unit.entry(entryOf.Public, "updateComponentFromModel(PBased)");
        final PBasedModel modelCopy = model;
        // Swing components must be touched on the event thread; off it, the update is queued with
        // invokeLater.
        if (SwingUtilities.isEventDispatchThread()) runUpdateComponentFromModel(modelCopy);
        else 
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    runUpdateComponentFromModel(modelCopy);
                }
        });
        
        function.exit();
    }
    
    private void runUpdateComponentFromModel(PBasedModel modelPar) {
        Function function = unit.entry(entryOf.Public, "runUpdateComponentFromModel(PBasedModel)");
        
        Context ctxInternal = getContext();

        UMCContext umcContext;
        if (ctxInternal instanceof UMCContext) umcContext = (UMCContext) ctxInternal;
        else umcContext = null;

        if (umcContext != null) {
            maxRows = umcContext.getMaxRows();


            PBasedTable ptable = umcContext.getCacheModel();
            
            if (ptable != null) {
                // A fresh table with the same id, type and columns receives a filtered,
                // column-reordered copy, so the context's cache table itself is not changed by the
                // display.
                PBasedTable newModel = new PBasedTable(ptable.getProperty("-1020"), 
                        (String)ptable.getProperty("-1021"), ptable.getColumns(), new DList());
                newModel.copy((PBasedTable) reorderModelColumns((PBasedTable) filterModel(ptable)), true, true);
                
                // only update if not null
                if (newModel != null){
                    super.updateComponentFromModel(newModel);
                    // Columns are resized after each update so their widths fit the new data.
                    resizeColumns(0, -1,0,-1);
                }

            } else {
                if (function.isTracing(classOf.Error)) 
                    function.print("UMCContext Cache is null -- bypassing update request");
            }

            setWidthCalcForFirst(0);
        }

        function.exit();
    }
    
    /**
     * Copy the user-modifiable attributes from the model to the PM.
     */
    public void updateStateFromComponent() {
    }

    /**
     * Copy the content (and visual representation changes) to the model.
     */
    public void updateModelFromComponent() {
    }

    static Bundle resBundle = KfwBundle.getBundle();
    static Bundle imageBundle = KfwImageBundle.getBundle();
    static ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

    private int maxRows = 50;

    // Max rows menu actions
    private static final int MAX_ROWS_100 = 100;
    /**
     * Action ids, not row counts: 101 selects 500 rows and 102 selects 50; actionPerformed maps
     * them to 500 and 50.
     */
    private static final int MAX_ROWS_500 = 101;
    private static final int MAX_ROWS_50 = 102;

    /**
     * Defines the local popups that will surface SPECIFIC
     * to this type of component.  This method is called
     * when an adapter of this type is selected for
     * modification in author mode.
     *
     * @param md the menu definition for the quickpopup
     * @param dispatcher the centralized handler for action events
     *
     * @return whether the menu defintion contained anything
     */
    public boolean buildQuickPopup(MenuDefinition md, ActionDispatcher dispatcher, AdapterInputEvent event) {
        Function function = unit.entry(entryOf.Public, "buildQuickPopup");
        boolean ret = false;

		// The row-limit menu is offered only in author mode; the superclass menus are always added
		// after it.
		if (CNPGlobalAppContext.isAuthorModeEnabled()) {
			// Max Rows menu
			MenuDefinition maxRowsMenu = md.addMenu("EC_MAXROWS");

			ActionAdapter aAction = new ActionAdapter(dispatcher, MAX_ROWS_50,
					resBundle.getString("KFWn0003"));
			// Only the entry equal to the current limit is shown as selected; a stored limit
			// outside 50, 100 and 500 selects none.
			if (maxRows == 50)
				aAction.setSelected(true);
			maxRowsMenu.addSelectableAction(MAX_ROWS_50);
			dispatcher.addAction(aAction);

			aAction = new ActionAdapter(dispatcher, MAX_ROWS_100,
					resBundle.getString("KFWn0004"));
			if (maxRows == 100)
				aAction.setSelected(true);
			maxRowsMenu.addSelectableAction(MAX_ROWS_100);
			dispatcher.addAction(aAction);

			aAction = new ActionAdapter(dispatcher, MAX_ROWS_500,
					resBundle.getString("KFWn0005"));
			if (maxRows == 500)
				aAction.setSelected(true);
			maxRowsMenu.addSelectableAction(MAX_ROWS_500);
			dispatcher.addAction(aAction);
			ret = true;

		}

        // own menus first, then call super
        ret |= super.buildQuickPopup(md,dispatcher,event);

        return function.exitFunction(ret);
    }

   
    public void actionPerformed(ActionAdapterEvent event) {
        Function function = unit.entry(entryOf.Public, "actionPerformed");

        int action = event.getAction();
        MutablePBased state = getState();
        Workspace w = getWorkspace();
        switch (action) {
        // Each case applies the limit, stores it in the state under the same key that initialize
        // reads, and marks the workspace changed so it is saved.
        case MAX_ROWS_100: 
        	maxRows = 100;
        	_adjustRowLimit(maxRows);
        	state.putProperty("-20001", new Integer(100));
			setState(state);
			if(w != null)
				w.setWorkspaceChanged(true);
			break;
        case MAX_ROWS_500: 
        	maxRows = 500;
        	_adjustRowLimit(maxRows);
        	state.putProperty("-20001", new Integer(500));
			setState(state);
			if(w != null)
				w.setWorkspaceChanged(true);
			break;
        case MAX_ROWS_50: 
        	maxRows = 50;
        	_adjustRowLimit(maxRows);
        	state.putProperty("-20001", new Integer(50));
			setState(state);
			if(w != null)
				w.setWorkspaceChanged(true);
			break;        	
        default:
            super.actionPerformed(event);
        }
        function.exit();
    }
    
    /**
     * Casts ctx without checking; callers must have a UMC context set.
     */
    private void _adjustRowLimit(int maxrows) {
    	((UMCContext)ctx).setMaxRows(maxrows);
    	updateComponentFromModel();
    }
    
    /**
     *
     * @return the model used by this adaptor.  Overridden
     * to return the appropriate object for the context
     * we are working with.  We must do this because we
     * have specialized model handling for this adaptor type.
     */
    public PBasedModel getModel() {

        Context ctx = getContext();
        PBasedModel modelInternal = this.model;

        // With a UMC context the cache model replaces the adapter's own model, so callers see the
        // cached table.
        if (null != ctx && ctx instanceof UMCContext ) {
            modelInternal =  ((UMCContext)ctx).getCacheModel();
        }
        return modelInternal;
    }

    /**
     * Inquire about this Adapter's compatibility with the specified
     * Adapter's Context.  This adapter requires a UMC context.
     *
     * @return true if this Adapter is compatible with this context
     */
    public boolean isCompatibleWithContext(Adapter a) {
        Function function = unit.entry(entryOf.Public, "isCompatibleWithContext");
        boolean ret = false;

        if ((null != a) && (a.getContext() instanceof UMCContext))
            ret = true;

        return function.exitFunction(ret);
    }
    
    /**
     * Indicates if the first object dropped on this adapter will result
     * in attributes being dropped (along with the expected object).
     *
     * @return no
     */
    public boolean getAttributesOnFirstDrop() {
        return false;
    }

     /**
     * Cleans up the adapter.
     */
    public void cleanup() {
        Function function = unit.entry(entryOf.Public, "cleanup()");

        super.cleanup();

        function.exit();
    }

    /**
     * This method registers the UMCAdapter type with the
     * AdapterTypeTable
     */
    public static void registerAdapterType() {
        Function function = unit.entry(entryOf.Public, "registerAdapterType()");
        PBasedModel pBasedAxis = new PBasedModel("UMC_ADAPTER", "candle.fw.pres.AdapterType" , "UMC_ADAPTER"); 

        pBasedAxis.putProperty("-4000", "candle.fw.pres.adapters.UMCAdapter");
        pBasedAxis.putProperty("-1021A", "kfw.UMCAdapter");    
        pBasedAxis.putProperty("-1010", "PropertySet");
        pBasedAxis.putProperty("-1657", Boolean.FALSE);
        PropertySet rgInfo = new PropertySet();
        rgInfo.putProperty("-1020", "UMC_ADAPTER");
        rgInfo.putProperty("-1028", "FW");        
        pBasedAxis.putProperty("-1031", rgInfo);

        String[] adapterPanels = {
        "candle.fw.pres.dialogs.FilterPanel",
        "candle.fw.pres.dialogs.ThresholdPanel",
        "candle.fw.pres.dialogs.StylePanel"
    };
        pBasedAxis.putProperty("-4010" ,adapterPanels);
        
        PropertySet pBasedSlotMap = new PropertySet();
        pBasedSlotMap.putProperty("Header", "ChartTitlePanel");
        pBasedSlotMap.putProperty("Footer", "ChartTitlePanel");
        pBasedAxis.putProperty("-4245", pBasedSlotMap);
        pBasedAxis.putProperty("-4244", "GridImageMapPanel");
        pBasedAxis.putProperty("-4246","Header" );
        
        PBasedModel pBased = new PBasedModel("candle.fw.pres.adapters.UMCAdapter");
        pBased.putProperty("-1022",NamedAttributeHelper.resolveText("kfw:UMC_ADAPTER_TEXT"));
        pBased.putProperty("-1021A", "kfw.UMCAdapter");    
        // Ties this adapter type to the UMC context class, which isCompatibleWithContext also
        // requires.
        pBased.putProperty("-4067", "candle.fw.pres.UMCContext");
        pBased.putProperty("-2103", true);
        pBased.putProperty("-2103a", true);
        PBasedModel axBased = new PBasedModel();
        axBased.putProperty("-4201", 7);
        axBased.putProperty("-4203a", false);
        axBased.putProperty("-4204", false);
        axBased.putProperty("-4206", "Serif");
        axBased.putProperty("-4208", Font.BOLD);
        axBased.putProperty("-4207", 16);
        axBased.putProperty("-4209", false);
        axBased.putProperty("-4211", "Serif");
        axBased.putProperty("-4213", Font.PLAIN);
        axBased.putProperty("-4212", 14);
        // Same value as the request pull size, Integer.MAX_VALUE - 1.
        axBased.putProperty("-2508", 2147483646);
        pBased.putProperty("-1029", axBased);
        pBasedAxis.putProperty("-4060", pBased);

        try {
            // Registration failures are traced only; the adapter type is then absent from the
            // table.
            AdapterTypeTable.addAdapterType((AdapterType) ObjectFactory.make(pBasedAxis));
        } catch ( Exception e ) {
            if (function.isTracing(classOf.Error)) {
                function.print("EXCEPTION: UMCAdapter could not be registered");
                function.print(e,false);
            }
        }
        function.exit();
    }
}
