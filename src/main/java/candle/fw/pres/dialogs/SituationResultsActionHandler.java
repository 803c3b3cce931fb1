/*
 * Enables and runs an action on one selected event row, opening the event results workspace for
 * that event. isEnabled allows it only when exactly one item is selected and that item is a common
 * event row or an event console row. execute reads the row's properties and takes the freeze flag
 * out of the shared context hashtable. It then either calls doExecute, which checks the required
 * names before asking WorkspaceLinkHelper to locate the workspace, or rebuilds an event from a
 * parent event and passes it to the navigator context. adjustAction separately swaps the action's
 * icon for the filter image of the row's severity threshold.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.MappedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.SituationHelper;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.Adapter;
import candle.fw.pres.Context;
import candle.fw.pres.EventFlyoverRow;
import candle.fw.pres.Navigator;
import candle.fw.pres.PushKeyedContext;
import candle.fw.pres.SGraphContext;
import candle.fw.pres.SeverityCell;
import candle.fw.pres.ThresholdMap;
import candle.fw.pres.WorkspaceLinkHelper;
import candle.fw.pres.adapters.EventConsoleAdapter;
import candle.fw.pres.adapters.cev.CommonEventUtil;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * Action handler that launches the event results workspace for a selected event row.
 */


public class SituationResultsActionHandler extends ActionHandlerAdapter
{
	public static final java.lang.String CLASSNAME = SituationResultsActionHandler.class.getName(); //CLASSNAME
	/**
	 * Set once in the static block below; every method opens and closes its trace Function through
	 * this unit.
	 */
	static Unit unit = null;
	static {
		unit = new Unit(CLASSNAME, "candle.fw.pres.dialogs","1.9");
                }
	
public static final String	IBMCopyright = 	FW_Globals.IBMCopyright; //IBMCOPYRIGHT

    /**
     * Determines if the action is enabled for the current selection and context.
     */
    public boolean isEnabled(Hashtable context, Object[] selection, Object[] sources, int nMenuType)
    {
		boolean ret = false;
		// An empty selection or one with several items leaves the action disabled.
		if (selection.length == 1)
			ret = isEnabled(context, selection[0], sources);	
		return ret;
    }
    
    /**
     * Determines if the action is enabled for the current selection and context.
     */
    public boolean isEnabled(Hashtable context, Object selection, Object[] sources)
    {
		boolean ret = false;
		if (CommonEventUtil.isCommonEventRow(selection) || EventConsoleAdapter.isEventConsoleRow(selection))
		{
			ret = true;
		}		
		return ret;
    }

    /**
     * Executes the action for the given selection, source, and context.
     */
    public void execute(Hashtable context, Object selection, Object[] sources)
    {
		Function f = unit.entry(entryOf.Public,"execute(Hashtable,Object,Object[]"); //FUNCTIONID
	    String situationName = null;
	    String uuid = null;
	    String displayItem = null;
	    String source = null;
		Adapter adapter = (Adapter)context.get("-4301");
		Context ctx = adapter.getContext();
		boolean hasParentFreezeFlag = false;
		// Reading the flag also removes it from the shared context, so it applies to this one
		// execution only.
		if(null != context.get("-2069a"))
		{
			hasParentFreezeFlag = true;
			context.remove("-2069a"); 
		}
		if (CommonEventUtil.isCommonEventRow(selection))
		{
			PBasedTable.Row row = (PBasedTable.Row)selection;
			// With long situation names enabled, SHORTNAME serves as the situation identifier;
			// otherwise NAME does.
			if (SituationHelper.isSituationLongNameEnabled)
			{		
				situationName = (String)row.getProperty("SHORTNAME");
			}
			else
			{
				situationName = (String)row.getProperty("NAME");
			}

			source = (String)row.getProperty("SOURCE");
			displayItem = (String)row.getProperty("DISPLAYITEM");
			String objectPath = (String)row.getProperty("-1020");
			// Keeps only the text after the last "/!/". For example, "a/!/b/!/X" finds the last
			// marker at index 5, and 5+3 = 8 yields "X". Without a marker, lastIndexOf gives -1,
			// and -1+3 = 2 drops the first two characters.
			objectPath = objectPath.substring(objectPath.lastIndexOf("/!/")+"/!/".length());
			// The trailing path segment is passed in the uuid position.
			doExecute(situationName, objectPath, source, displayItem, ctx.getNavigator(), hasParentFreezeFlag);
		}
		else if (EventConsoleAdapter.isEventConsoleRow(selection))
		{
					EventFlyoverRow row = (EventFlyoverRow)selection;
					situationName = (String)row.getProperty("-1020");
					uuid = (String)row.getProperty("-16508");
					source = (String)row.getProperty("ISITSTSH.ORIGINNODE");
					displayItem = (String)row.getProperty("-16503");
					Integer expandParent = (Integer)row.getProperty("EVENTCONSOLE_EXPANDPARENT");
					
					// Rows without an expand-parent marker launch directly; marked rows need a
					// parent event to rebuild from.
					if (expandParent == null)
					{
						doExecute(situationName, uuid, source, displayItem, ctx.getNavigator(), hasParentFreezeFlag);		
					}
					else
					{
						// Looks up the parent event by the row's four keys; a null result only
						// writes an error trace and nothing is launched.
						MappedEvent parentEvent = WorkspaceLinkHelper.LookupEventFor(situationName, uuid, source, displayItem);
						if (parentEvent != null)
						{
							// create a new event from the parent event, using this row's source and timestamps
							MappedEvent rowEvent = new MappedEvent();
							
							rowEvent.id = situationName;
							rowEvent.uuid = uuid;
							rowEvent.CTtimeStamp = (String)row.getProperty("ISITSTSH.LCLTMSTMP");
							// The local timestamp string is trimmed and converted to a Calendar,
							// and getTime turns it into the event's Date.
							rowEvent.timeStamp = FW_Utility.calendarFromCTTimeStamp(rowEvent.CTtimeStamp.trim(), true).getTime();
							rowEvent.type = parentEvent.type;
							rowEvent.supplierId = parentEvent.supplierId;
							rowEvent.sourceId = source;
							rowEvent.text = parentEvent.text;
							rowEvent.stateName = parentEvent.stateName;
							rowEvent.severity = parentEvent.severity;
							rowEvent.extraType = parentEvent.extraType;
							rowEvent.extraMap = parentEvent.extraMap;
							rowEvent.data = parentEvent.data;
							
							// copy the parent's extras, replacing the global and local timestamps with the row's
							Sequence parentExtras = parentEvent.extra;
							Sequence rowExtras = new Array();
				
							// Extras are positional. Slots 0-3 and 6-8 come from the parent, and
							// slots 4 and 5 take the row's global and local timestamps, so the
							// parent's sequence must hold at least nine entries.
							rowExtras.add(parentExtras.at(0));
							rowExtras.add(parentExtras.at(1));
							rowExtras.add(parentExtras.at(2));
							rowExtras.add(parentExtras.at(3));
							rowExtras.add(row.getProperty("ISITSTSH.GBLTMSTMP"));
							rowExtras.add(row.getProperty("ISITSTSH.LCLTMSTMP"));
							rowExtras.add(parentExtras.at(6));
							rowExtras.add(parentExtras.at(7));
							rowExtras.add(parentExtras.at(8));
							rowEvent.extra = rowExtras;
				
					
							// Casts the context to PushKeyedContext, so this branch requires the
							// adapter's context to be of that type.
							SGraphContext sgraphContext = ((PushKeyedContext)ctx).getNavigatorContext();
							if (f.isTracing(classOf.Detail)) f.print("Launching event results workspace with situation name = " + situationName + "; source = " + source + "; display item = " + displayItem + "; global timestamp = " + rowExtras.at(4) + "; local timestamp = " + rowExtras.at(5));
							
							if (hasParentFreezeFlag == true)
							{
								// This path does not pass through doExecute, so the freeze flag
								// travels on the row itself.
								row.putProperty("-2069a", Boolean.TRUE);
							}
							// Hands the row and the rebuilt event to the navigator context instead
							// of calling WorkspaceLinkHelper.
							sgraphContext.eventSelected(row, rowEvent);
						}
						else if (f.isTracing(classOf.Error)) f.print("Unable to find parent event; cannot launch event results workspace.");
					}
				}

				// Reached on every path, including a selection of neither row type, which does
				// nothing.
				f.exit();
	}
    
    /**
     * Launches the event results workspace for the given situation.
     */
	private void doExecute(String situationName, String uuid, String source, String displayItem, Navigator navigator, boolean hasParentFreezeFlag)
	{
		Function f = unit.entry(entryOf.Private,"doExecute(String, String, String, String, Navigator, boolean)");		
		// Only the situation name and the source are required; a null uuid or display item is
		// passed on as it is.
		if (situationName == null)
		{
			if (f.isTracing(classOf.Error)) f.print("Situation name is null; cannot launch event results workspace.");
			f.exit();				
			return;
		}
		if (source == null)
		{
			if (f.isTracing(classOf.Error)) f.print("Situation source is null; cannot launch event results workspace.");
			f.exit();				
			return;
		}
		if (f.isTracing(classOf.Detail)) f.print("Launching event results workspace with situation name = " + situationName + "; uuid = " + uuid  + "; source = " + source + "; display item = " + displayItem);
		int rc = WorkspaceLinkHelper.LocateEventResultsWorkspace(situationName, uuid, source, displayItem, navigator, hasParentFreezeFlag);		
		// A nonzero return code counts as failure but is only traced; the caller gets no exception
		// or status.
		if (rc != 0)
		{
			if (f.isTracing(classOf.Error)) f.print("Unable to launch event results workspace.");
		}
		f.exit();				
		
	}
    
    /**
     * Adjusts the default action icon. Overrides the default implementation.
     */
    public ActionAdapter adjustAction(Hashtable context, Object selection, Object[] sources, ActionAdapter action)
    {
		final String func = "adjustAction(Hashtable,object,object,ActionAdapter)";
		Function f = unit.entry(entryOf.Public,func); //FUNCTIONID

		Threshold threshold = null;
		if (CommonEventUtil.isCommonEventRow(selection))
		{
			Object obj = ((PBasedTable.Row)selection).getProperty("SEVERITY");
			// Only a SeverityCell yields a threshold; any other value leaves the default icon in
			// place.
			if (obj instanceof SeverityCell)
			{
				threshold = ((SeverityCell)obj).getThreshold();
			}
		}
		else if (EventConsoleAdapter.isEventConsoleRow(selection))
		{
			Integer severityObj = (Integer)((PBasedModel)selection).getProperty("-4275");
			if (severityObj != null	)
			{
				int severity = severityObj.intValue();
				// Negative severities are skipped, so no threshold is looked up for them.
				if (severity >= 0)
					threshold = ThresholdMap.getThreshold(severity);
			}
		}

		// The icon changes only when a threshold exists and supplies a non-null filter image.
		ImageIcon icon = (threshold != null)?threshold.filterImage():null;
		// adjust the default icon with the threshold's filter icon
		if (icon != null) 
		{
			action.setIcon(icon);
		}
		// Returns the same action object that was passed in, possibly with a new icon.
		return (ActionAdapter)f.exitFunction(action);
    }    
}
