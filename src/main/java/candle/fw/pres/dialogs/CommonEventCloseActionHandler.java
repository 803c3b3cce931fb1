/*
 * Close action for event rows, built on the shared handler, which sends requests with the server
 * method "close". Multi-row enablement requires every selected row to share one EVENTREPOSITORY
 * value before the inherited check is consulted. Single-row enablement depends on the row's event
 * kind and its STATUS. For rows where isOMNIBUSEvent holds, adjustAction and getActionDisplayName
 * both use the KFWcev008 text, so the menu label and the error dialog title match.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedTable;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.adapters.cev.CommonEventUtil;
import candle.fw.resources.KfwBundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.Hashtable;

public class CommonEventCloseActionHandler extends CommonEventActionHandler
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	// unique ID for trace init()
	public static final String CLASSNAME = CommonEventCloseActionHandler.class.getName();
	static Unit unit = null;

	static
	{
		unit = new Unit(CommonEventCloseActionHandler.CLASSNAME, "candle.fw.pres.dialogs", "1.3");
	}
	
	/**
	 * Only the "COMMONEVENT_QUICK_CLOSE" action gets a localized title; any other action string is
	 * returned unchanged and used as the title.
	 */
	protected String getActionDisplayName(String action, PBasedTable.Row row)
	{
		String result = action;
		if ("COMMONEVENT_QUICK_CLOSE".equals(action))
		{
		    if (CommonEventUtil.isOMNIBUSEvent(row))
		    {
		        result = KfwBundle.getBundle().getString("KFWcev008");
		    }
		    else
		    {
		        result = KfwBundle.getBundle().getString("KFWcev006");
		    }
		}
		return result;
	}

    /**
     * Compares each row's repository with the first row's. Example: repositories A, A, B disable
     * the action at the third row; null, A disables it at the second row, because a null first
     * value never matches. A single row or an empty array skips all comparisons and leaves the
     * decision to super.isEnabled.
     */
    public boolean isEnabled(Hashtable context, Object[] subjects, Object[] extra, int selectionLength)
    {
        Function tFunction = null;
        tFunction = unit.entry(entryOf.Public, "isEnabled(Hashtable,Object[],Object[],int)");

        boolean isEnabled = true;
        
        Object repository = null;
        for (int i = 0; i < subjects.length; i++)
        {
            PBasedTable.Row row = (PBasedTable.Row) subjects[i];
            Object obj = row.getProperty("EVENTREPOSITORY");
            if (tFunction.isTracing(classOf.Detail))
            {
                tFunction.print("eventRepository="+obj);
            }
            
            boolean exitFor = false;
            if (i == 0)
            {
                repository = obj;
            }
            else
            {
                if (null == repository)
                {
                    isEnabled = false;
                    exitFor = true;
                }
                else
                {
                    if (!repository.equals(obj))
                    {
                        isEnabled = false;
                        exitFor = true;
                    }
                }
            }
            if (exitFor)
            {
                break;
            }
        }
        
        if (isEnabled)
        {
            isEnabled = super.isEnabled(context, subjects, extra, selectionLength);
        }
        
        tFunction.exitFunction(isEnabled);
        return isEnabled;
    }

    public boolean isEnabled(java.util.Hashtable context, Object subject, Object[] extra)
	{
        Function tFunction = null;
        tFunction = unit.entry(entryOf.Public, "isEnabled(Hashtable,Object,Object[])");

		// Stays false for rows that isCommonEventRow rejects, and for event rows that match
		// neither branch below.
		boolean bRet = false;
		
		String action = (String) extra[0];
		
		if (CommonEventUtil.isCommonEventRow(subject))
		{
		    PBasedTable.Row row = (PBasedTable.Row)subject;
			// this is a row from the Common Event Viewer
			String deltaStat = (String) row.getProperty("STATUS");
            if (tFunction.isTracing(classOf.Detail))
            {
                tFunction.print("Common Event Viewer PBasedTable.Row, action="+action+", deltaStat="+deltaStat);
            }

			// TEC events allow the Close action in three states: Y, A or R
			if (CommonEventUtil.isTECEvent(row) &&
				("Y".equals(deltaStat) || 
				"A".equals(deltaStat) || 
				"R".equals(deltaStat)))
			{
				bRet = true;
			}
            else if (CommonEventUtil.isOMNIBUSEvent(row))
            {
            	// These rows are enabled whatever their STATUS value.
            	bRet = true;
            }
		}

        tFunction.exitFunction(bRet);
		
		return bRet;
	}
	
    /**
     * Changes only the label, and only for event rows where isOMNIBUSEvent holds; the same
     * ActionAdapter is returned in every case.
     */
    public ActionAdapter adjustAction(java.util.Hashtable context, Object subject, Object[] extra, ActionAdapter action)
    {
        Function tFunction = null;
        tFunction = unit.entry(entryOf.Public, "adjustAction(Hashtable,object,object,ActionAdapter)");

        if (CommonEventUtil.isCommonEventRow(subject))
        {
            PBasedTable.Row row = (PBasedTable.Row) subject;

            if (tFunction.isTracing(classOf.Detail))
            {
                tFunction.print("instanceof PBasedTable.Row from Common Event Viewer with action="+action);
            }

            if (CommonEventUtil.isOMNIBUSEvent(row))
            {
                action.setText(KfwBundle.getBundle().getString("KFWcev008"));
            }
        }
        
        tFunction.exitFunction(action);
        return action;
    }

    /**
     * The base class sends this value as the "methodname" constraint of each request it builds.
     */
    protected String getActionNameUsedOnServer()
    {
        return "close";
    }
}
