package com.ibm.tivoli.tep.topology;

import candle.fw.FW_Globals;
import candle.fw.model.PropertySet;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.TopologyBasedProduct;
import candle.fw.pres.adapters.topo.action.ActionFactory;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

/**
 * Helper class to add ITV context menu options to a desktop topology view.
 */

public class ContextMenu
{
    public static final String   copyright = FW_Globals.IBMCopyright;
    private static final Unit    unit      = new Unit(ContextMenu.class, "1.5");
    private final TopologyAdapter adapter_;
    private final MenuDefinition  popupDef_;
    private final ActionDispatcher dispatcher_;

    /**
     * Constructor.
     * @param theAdapter The adapter for the view that the context menu is associated with.
     * @param thePopupDef The context menu.
     * @param theDispatcher The action disptacher to run the actions added to the context menu.
     */
    public ContextMenu(TopologyAdapter theAdapter, MenuDefinition thePopupDef, ActionDispatcher theDispatcher)
    {
        Function func = unit.entry(entryOf.Public, "ContextMenu(TopologyAdapter,MenuDefinition,ActionDispatcher)");
        adapter_=theAdapter;
        popupDef_=thePopupDef;
        dispatcher_=theDispatcher;
        func.exit();
    }

    /**
     * Invoked to add context menu options for the canvas (i.e. background) of a topology view.
     */
    public void forBackground()
    {
        Function func = unit.entry(entryOf.Public, "forBackground()");
        Object propSet = null;

        // get the properties for this view and add options accordingly
        propSet = ((adapter_ != null) ? MetaDataFactory.getUIModel(adapter_) : new PropertySet());
        // Without an adapter an empty PropertySet gives null options, so nothing is added and
        // adapter_ is never used.
        PropertySet backgroundOptions = (PropertySet) ((PropertySet) propSet).getProperty("-22027");
        
        if (backgroundOptions != null)
        {
            // Graphic and table modes read separate option lists ("-22029" and "-22028"), so one
            // mode's options never show up in the other.
            if (adapter_.inGraphicMode())
            {
                Array graphicOptions = (Array)backgroundOptions.getProperty("-22029");
                String option = null;
                
                if (graphicOptions != null)
                {
                    for (int i=0; i < graphicOptions.size(); i++)
                    {
                        option = (String)graphicOptions.at(i);
                                                
                        // Options run in list order, so the configured order and separators decide
                        // the menu layout.
                        if (option.equals("overview"))
                            TopologyBasedProduct.addAction(ActionFactory.makeOverview(adapter_), popupDef_, dispatcher_);
                        else if (option.equals("fitToView"))
                            TopologyBasedProduct.addAction(ActionFactory.makeFitToWindow(adapter_), popupDef_, dispatcher_);
                        else if (option.equals("switchToTable"))
                            TopologyBasedProduct.addAction(ActionFactory.makeViewAsTable(adapter_), popupDef_, dispatcher_);
                        else if (option.equals("separator"))
                            popupDef_.addSeparator();
                        else if (Toolbar.supportedGraphicOptions.contains(option) == false)
                        {
                            if (func.isTracing(classOf.Error))
                                func.print("Menu option not found for graphic mode background context menu: " + option);
                        }
                    }
                }
            }
            else // table mode
            {
                Array tableOptions = (Array)backgroundOptions.getProperty("-22028");
                String option = null;
                
                if (tableOptions != null)
                {
                    for (int i=0; i < tableOptions.size(); i++)
                    {
                        option = (String)tableOptions.at(i);
                                                
                        if (option.equals("switchToGraph"))
                            TopologyBasedProduct.addAction(ActionFactory.makeViewAsGraphic(adapter_), popupDef_, dispatcher_);
                        else if (option.equals("separator"))
                            popupDef_.addSeparator();
                        else if (Toolbar.supportedTableOptions.contains(option) == false)
                        {
                            if (func.isTracing(classOf.Error))
                                func.print("Menu option not found for table mode background context menu: " + option);
                        }
                    }
                }
            }
        }

        func.exit();
    }

    /**
     * Invoked to add context menu options for an object (e.g. node or link) in a topology view.
     * @param ctx The context for the object.
     */
    public void forObject(TopologyAdapter.PopupContext ctx)
    {
        Function func = unit.entry(entryOf.Public, "forObject(TopologyAdapter.PopupContext)");
        
        // Zoom to selected is added only in graphic mode; table mode adds nothing for objects.
        if (ctx.inGraphicMode_)
        {
            TopologyBasedProduct.addAction(ActionFactory.makeZoomToSelected(adapter_), popupDef_, dispatcher_);
        }
        
        func.exit();
    }
}
