package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedTable;
import candle.fw.model.SystemStateMgr;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.Adapter;
import candle.fw.pres.adapters.RequestHelper;
import candle.fw.pres.adapters.TableAdapter;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.Point;
import java.util.Hashtable;

import javax.swing.JComponent;

/**
 * Presents an action dialog that allows the user to specify the time range explicitly. 
 */
public class NewTimeRangeActionHandler extends ActionHandlerAdapter
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
	public static final String CLASSNAME = NewTimeRangeActionHandler.class.getName();
	static Unit unit = null;
	
	
	static {
		unit = new Unit(CLASSNAME, "candle.fw.pres.dialogs", "1.3");
	}


	/**
	 * Determines whether this action is currently enabled. 
	 */
    public boolean isEnabled(Hashtable properties, Object[] targets, Object[] subTargets, int dest)
    {
        boolean enabled = false;
        
        // The action is only enabled for a single target. An empty or multiple selection disables
        // it.
        if(targets.length == 1)
            enabled = isEnabled(properties, targets[0], subTargets);
        
        return enabled;
    }
    
	
	/**
	 * Determines whether this action is currently enabled. 
	 */
	public boolean isEnabled(Hashtable properties, Object target, Object[] subTargets)
	{
		Function function = unit.entry(entryOf.Public, "isEnabled(Hashtable,Object,Object[])");
		
		boolean enabled = false;
		
		// If the target is a table row...
		if(target instanceof PBasedTable.Row)
		{
			// And the session state is historical...
			if(SystemStateMgr.inHistoricalNavigationMode())
			{
				// Then we'll let it go through...
				enabled = true;
			}
		}
		return function.exitFunction(enabled);
	}
	

	/**
	 * Executes this action at the specified destination. 
	 */
	public void execute(Hashtable properties, Object target, Object[] subTargets)
	{
		Function function = unit.entry(entryOf.Public, "execute()");
		
		Adapter adapter = (Adapter)properties.get("-4301");
		
		if(adapter != null)
		{
			PBasedTable.Row row = (PBasedTable.Row)target;
			// A negative column means the table has no history time column, and nothing happens.
			int column = RequestHelper.findHistoryTimeColumn(row.getTable());
			
			if(column >= 0)
			{
				// The time cell is cast to a String when the dialog is created.
				Object time = ((PBasedArray)row.getObject()).at(column);
				
				JComponent targetComponent ;
			
			    if (adapter instanceof TableAdapter)
			    {
				TableAdapter tableAdapter = (TableAdapter) adapter;
				targetComponent = tableAdapter.getScrollPane();
			    }
			    else
			    {
				targetComponent = (JComponent) adapter.getComponent();
			    }
				
				Point screenLocation = targetComponent.getLocationOnScreen();
				
				NewTimeRangeDialog dialog = new NewTimeRangeDialog(targetComponent, screenLocation, (String)time);
				
				dialog.setVisible(true);
				
				// The time span is only adjusted, and the views asked again for it, when OK is pressed. cleanup
				// runs in either case.
				if(dialog.okPressed())
				{
					RequestHelper.adjustTimeSpan(dialog.getStartTime(), dialog.getEndTime());
					adapter.getWorkspace().refreshModels(0);
				}
				
				dialog.cleanup();
			}
		}
		
		function.exit();
	}

}
