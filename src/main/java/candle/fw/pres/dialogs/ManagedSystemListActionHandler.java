/*
 * Decides whether a managed-system-list action named in parm[0] is enabled, and runs it by calling
 * the dialog stored under "DIALOG_CONTEXT". Both methods take the selected object from context key
 * "-4007". isEnabled checks that object's "-1021" type, and for some actions also its "-16605"
 * count or its "-1022" name. execute passes the object to the dialog method that matches the
 * action.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.pres.ActionHandlerAdapter;

import java.util.Hashtable;

public class ManagedSystemListActionHandler extends ActionHandlerAdapter
{
    private static final String IBMCopyright = FW_Globals.IBMCopyright;
    
    public boolean isEnabled(Hashtable context, Object comp, Object [] parm)
    {
    	ManagedSystemListDialog dlg = (ManagedSystemListDialog)context.get("DIALOG_CONTEXT");
    	String action = (String)parm[0];
    	boolean retVal = false;
        PBased ms = (PBased)context.get("-4007");
    	
    	// These defaults stand when no object is selected: with an empty type, only CREATE_NEW_MSL
    	// comes out enabled.
    	String nodetype = new String();
    	Number cntnodes = new Long(-1);
    	
        if (ms != null)
        {
        	nodetype = (String)ms.getProperty("-1021");
        	cntnodes = (Number)ms.getProperty("-16605");
        }
            
        // A ROOT type disables every action, whatever parm[0] names.
        if (nodetype.equals("ROOT") == true) {
        	retVal = false;
        }
        else {
        	if (action.equals("CREATE_NEW_MSL")) {
        		retVal = true;
        	}
        	else if (action.equals("CREATE_ANOTHER_MSL")) {
        		if (nodetype.equals("NODELIST")) {
        			// Only a count other than zero enables it; the default of -1 also counts as
        			// nonzero.
        			if (cntnodes.longValue() != 0)
        				retVal = true;
        		}
        	}
        	else if (action.equals("DELETE_MSL")) {
        		if (nodetype.equals("NODELIST")) {
        			String nodename = (String)ms.getProperty("-1022");
        			// Names starting with '*' are never deletable; "*X" stays disabled while "X"
        			// is enabled.
        			if (nodename.charAt(0) != '*')
        				retVal = true;
        		}
        	}
        }

        return retVal;
    }

    public void execute(Hashtable context, Object comp, Object [] parm)
    {
    	ManagedSystemListDialog dlg = (ManagedSystemListDialog)context.get("DIALOG_CONTEXT");
    	String action = (String)parm[0];
        PBased ms = (PBased)context.get("-4007");
        
        // With no selected object, or an action name not listed here, nothing happens.
        if (ms != null) {
        	if (action.equals("CREATE_NEW_MSL")) {
            	dlg.createNewMSL(ms);
            }
        	else if (action.equals("CREATE_ANOTHER_MSL")) {
            	dlg.createAnotherMSL(ms);
            }
        	else if (action.equals("DELETE_MSL")) {
        		dlg.deleteMSL(ms);
        	}
        }
    }
}
