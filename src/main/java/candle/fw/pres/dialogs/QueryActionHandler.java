package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.pres.ActionHandlerAdapter;

import java.util.Hashtable;

/**
   The QueryActionHandler class is the handler for the
   query selection dialog's actions. It is known by
   action id.
 */
public class QueryActionHandler extends ActionHandlerAdapter
{
	private static final String IBMCopyright =  FW_Globals.IBMCopyright;

   /**
    *    Determines whether the action is currently enabled or not.
    */
	public boolean isEnabled(Hashtable context, Object target, Object[] parms)
	{
		boolean enabled = false;
		QuerySelectionDialog qdlg =
			(QuerySelectionDialog)context.get(
			QuerySelectionDialog.CONTEXT_DIALOG);
		String actionID = (String)parms[0];

		// -----------------------------------------------------------
		// SPECIAL CASE: Query tree's menu mgmt
		// -----------------------------------------------------------
		boolean clickedOnQuery = false;
		PBased cursoredObject = null;
		// Query-specific actions can be enabled only from the query tree's menu; for any other
		// target clickedOnQuery stays false.
		if(target instanceof QuerySelectionDialog.QueryTreeAdapter.QueryMngmt)
		{
			cursoredObject = ( ( QuerySelectionDialog.QueryTreeAdapter.QueryMngmt ) target ).getCursoredObject();

			Object type = cursoredObject.getProperty("-1021");

			// Agent nodes, the Queries node and the "-16002" type are containers, not queries.
			if(	type.equals("AGENT") ||
				type.equals("-16002") ||
				type.equals("Queries") )
			{
				clickedOnQuery = false;
			}
			else
			{
				clickedOnQuery = true;
			}

			PBased selectedObject = ((QuerySelectionDialog.QueryTreeAdapter.QueryMngmt)target).getSelectedObject();

			if(clickedOnQuery) // confirm grid refs consistent
			{
				// The action applies only when the cursored node is also the selected one, so the
				// right-click target and the selection cannot differ.
				clickedOnQuery = (selectedObject == cursoredObject);

			}

		}

		// ---------------------------
		// Apply query type defaults
		// ---------------------------
		if(actionID.equals("CREATE_NEWQUERY"))
		{
			enabled = true;
		}
		else if(clickedOnQuery && actionID.equals("CREATE_ANOTHERQUERY"))
		{
			enabled = qdlg.isAllowedForCopying(cursoredObject);
		}
		else if(clickedOnQuery && actionID.equals("DELETE_QUERY"))
		{
			enabled = qdlg.isAllowedForDeletion(cursoredObject);
		}

		return enabled;
	}

   /**
    *  Executes the relevant action associated with the given
	*     action id.
    */
	public void execute(Hashtable context, Object target, Object[] parms)
	{
		QuerySelectionDialog qdlg =
			(QuerySelectionDialog)context.get(
			QuerySelectionDialog.CONTEXT_DIALOG);
		String actionId = (String)parms[0];

		// ---------------------------
		// Create New Query processing
		// ---------------------------
		if(actionId.equals("CREATE_NEWQUERY"))
		{ qdlg.createQuery();	}
		// --------------------------------
		// Create Another Query processing
		// --------------------------------
		else if(actionId.equals("CREATE_ANOTHERQUERY"))
		{qdlg.createAnotherQuery();}
		// --------------------------
		// query deletion processing
		// --------------------------
		else if(actionId.equals("DELETE_QUERY"))
		{qdlg.deleteQuery();}
	}
}
