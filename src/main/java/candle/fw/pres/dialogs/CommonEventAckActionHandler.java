package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedTable;
import candle.fw.pres.adapters.cev.CommonEventUtil;
import candle.fw.resources.KfwBundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.Hashtable;

/**
 * Action handler for the acknowledge action on common event rows.
 */
public class CommonEventAckActionHandler extends CommonEventActionHandler {

//******************************************************************************
// CONSTANTS
//------------------------------------------------------------------------------
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
	public static final String CLASSNAME = CommonEventAckActionHandler.class.getName(); 

//******************************************************************************
// MEMBER VARIABLES
//------------------------------------------------------------------------------
	static Unit unit = null;
	static
	{			
		unit = new Unit ( CLASSNAME, "candle.fw.pres.dialogs", "1.3");
	}
	
	/**
	 * isEnabled - returns true if the action should be enabled
	 * This method returns false unless all the rows come from the same event repository,
	 * otherwise the superclass decides.
	 * @param custom - parms for isEnabled
	 * @param selectedRows - Any objects involved in this action
	 * @param actVISec - JPopupMenu section number
	 * @param actVIIndex - JPopupMenu Item number within actVISec
	 * @return boolean - true if the action should be enabled
	 */
	public boolean isEnabled(Hashtable custom, Object[] selectedRows, Object[] actVISec, int actVIIndex) {
		Function tr = unit.entry(entryOf.Public, "isEnabled(Hashtable,Object[],Object[],int)");
		// An empty selection leaves result true, so the superclass alone decides.
		boolean result = true;

		// all rows must share the same event repository
		Object previousEventRepository = null; 
		for (int i = 0; i < selectedRows.length; i++) {
			PBasedTable.Row row = (PBasedTable.Row) selectedRows[i]; 
			
			Object eventRepository = row.getProperty("EVENTREPOSITORY");
			if (tr.isTracing(classOf.Detail)) 
				tr.print("eventRepository=" + eventRepository);			
			if (i == 0) {
				previousEventRepository = eventRepository;
			} else if (previousEventRepository == null || !previousEventRepository.equals(eventRepository)) {
				result = false;
				break;
			}			
		} 
		
		if (result) {
			// The per-row rules are checked only after the shared-repository test passes.
			result = super.isEnabled(custom, selectedRows, actVISec, actVIIndex);
		}

		tr.exitFunction(result);
		return result;
	}

	/**
	 * isEnabled determines whether to enable the action based on the properties of the component.
	 * Only common event rows can be acknowledged.
	 * @param custom device settable disabled capability
	 * @param component the object the action applies to
	 * @param actVISec - Optional actionType, actVISection
	 * @return boolean - true if that action should be enabled
	 */
	public boolean isEnabled(Hashtable custom, Object component, Object[] actVISec) {
		Function tr = unit.entry(entryOf.Public, "isEnabled(Hashtable,Object,Object[])");
		boolean result = false;

		// actVISec must be non-null with at least one element, or this throws before any check.
		String action = (String) actVISec[0];
        
		if (CommonEventUtil.isCommonEventRow(component)) {
			PBasedTable.Row row = (PBasedTable.Row) component;
			String deltaStat = (String) ((PBasedTable.Row) component).getProperty("STATUS");
			
			if (tr.isTracing(classOf.Detail)) 
				tr.print("Common Event Viewer PBasedTable.Row, action=" + action + ", deltaStat=" + deltaStat);

			//Acknowledge enabled for TEC events with status Y or R and for OMNIBUS events
			if ((CommonEventUtil.isTECEvent(row) && ("Y".equals(deltaStat)|| "R".equals(deltaStat))) ||	CommonEventUtil.isOMNIBUSEvent(row)) {
					result = true;
			}
		}

		return tr.exitFunction(result);
	}
	
	/**
	 * Get the actual action name to be used on the remote server if the action is confirmed. 
	 * @return the actual action name to be used on the remote server if the action is confirmed. 
	 */
	protected String getActionNameUsedOnServer() {
		return "acknowledge"; 
	}
	
	/**
	 * getActionDisplayName can modify the action name displayed. The action name returned 
	 * should be localized string.
	 * 
	 * @param label the action name
	 * @param row the selected row
	 * @return the localized display name of the action.
	 */
	protected String getActionDisplayName(String label, PBasedTable.Row row) {
		String actionDisplayName = label;  // by default it is itself
			// Only the quick-acknowledge label is replaced by a localized name; any other label is
			// returned unchanged.
			if ("COMMONEVENT_QUICK_ACK".equals(label)) {
				actionDisplayName = KfwBundle.getBundle().getString("KFWcev009"); 
			} 
		
		return actionDisplayName;
	}

}
