/*
 * Connects three checkboxes to three Boolean entries of a PBasedPanelDataPool, keyed "-1120"
 * (branch), "-1121" (child) and "-1122" (host). afterPanelBuilt must run first, because it looks
 * up the checkbox fields that every later method uses. setData fills the checkboxes from the
 * pool's current values, and getData writes the checkbox states back as current values. The dialog
 * in this package calls setData when it is built and getData when OK is pressed.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import javax.swing.JCheckBox;

/**
 * This Class provides a class handler to the CPanel  The CPanel is an instance
 * of AssignmentAssignedPropertiesPanel representing the GUI layout for panel.  
 * The PBasedPanelDataPool provides the data source and results.
 */
public class AssignmentAssignedPropertiesPanelHandler extends CPanelBaseHandler
{
	private static final String IBMCopyright = FW_Globals.IBMCopyright;
	private static Unit unit = null;
	static
	{
		unit = new Unit("AssignmentAssignedPropertiesPanelHandler", "candle.fw.pres.dialogs", "1.0");
	}

    private CPanel panel = null;
    private JCheckBox checkIncludeBranch = null;
    private JCheckBox checkIncludeChild = null;
    private JCheckBox checkIncludeHost = null;
    
    // model associated with the panel
    private PBasedPanelDataPool dataPool = null;
    
	public void afterPanelBuilt()
    {
    	Function ukn = null;
    	ukn = unit.entry(entryOf.Public, "afterPanelBuilt()");
    	
		super.afterPanelBuilt();

		// obtain the panel and checkbox components
		panel = tPanel();
		// The names passed to getComponent must match the component names in the built panel
		// layout, or these fields receive the wrong component.
		checkIncludeBranch = (JCheckBox)panel.getComponent("CHECK_INCLUDE_BRANCH");
		checkIncludeChild = (JCheckBox)panel.getComponent("CHECK_INCLUDE_CHILD");
		checkIncludeHost = (JCheckBox)panel.getComponent("CHECK_INCLUDE_HOST");
		
		ukn.exit();
    }

	public void setData(Object data)
	{
		Function ukn = null;

		ukn = unit.entry(entryOf.Public, "setData(Object)");
		// Data that is not a PBasedPanelDataPool is ignored, but a pool stored by an earlier call
		// is still used below to fill the checkboxes again.
		if(data instanceof PBasedPanelDataPool)
		{
			// keep a reference as a PBasedPanelDataPool and invoke the parent's setData
			dataPool = (PBasedPanelDataPool) data;
			super.setData(data);
		}

		// setup the checkboxes from the data pool
		if(dataPool != null)
		{
			Object initialIncludeBranch = dataPool.getCurrentValue("-1120");
			Object initialIncludeChild = dataPool.getCurrentValue("-1121");
			Object initialIncludeHost = dataPool.getCurrentValue("-1122");
			
			/** Populate the Branch, child, and host checkboxes, falling back
			 * to the default values when no current value is set.
			 */
			if(initialIncludeBranch != null && initialIncludeBranch instanceof Boolean)
			{
				// A current value that is non-null but not a Boolean leaves this checkbox as it
				// was and takes no default.
				checkIncludeBranch.setSelected(((Boolean)initialIncludeBranch).booleanValue());
			}
			else if(initialIncludeBranch == null)
			{
				// When a current value is null, the default is applied. It is also stored as both
				// the initial and the current value so that the pool matches what the checkbox
				// shows. If the default is null, neither the checkbox nor the pool changes.
				Boolean defaultValue = (Boolean) dataPool.getDefaultValue("-1120");
				if(defaultValue != null && defaultValue instanceof Boolean)
				{
					checkIncludeBranch.setSelected(defaultValue.booleanValue());
					dataPool.setInitialValue("-1120", defaultValue);
					dataPool.setCurrentValue("-1120", defaultValue);
				}
			}
			if(initialIncludeChild != null && initialIncludeChild instanceof Boolean)
			{
				checkIncludeChild.setSelected(((Boolean)initialIncludeChild).booleanValue());;
			}
			else if(initialIncludeChild == null)
			{
				Boolean defaultValue = (Boolean) dataPool.getDefaultValue("-1121");
				if(defaultValue != null && defaultValue instanceof Boolean)
				{
					checkIncludeChild.setSelected(defaultValue.booleanValue());
					dataPool.setInitialValue("-1121", defaultValue);
					dataPool.setCurrentValue("-1121", defaultValue);
				}
			}
			if(initialIncludeHost != null && initialIncludeHost instanceof Boolean)
			{
				checkIncludeHost.setSelected(((Boolean)initialIncludeHost).booleanValue());;
			}
			else if(initialIncludeHost == null)
			{
				Boolean defaultValue = (Boolean) dataPool.getDefaultValue("-1122");
				if(defaultValue != null && defaultValue instanceof Boolean)
				{
					checkIncludeHost.setSelected(defaultValue.booleanValue());
					dataPool.setInitialValue("-1122", defaultValue);
					dataPool.setCurrentValue("-1122", defaultValue);
				}
			}
		}

		ukn.exit();
	}

	/**
	 * Overwrites all three current values whether or not the user changed them. For example, a
	 * branch box left ticked stores Boolean.TRUE under "-1120" again.
	 */
	public void getData()
	{
		Function ukn = null;
		ukn = unit.entry(entryOf.Public, "getData()");
		
		super.getData();
		if(dataPool != null)
		{
			dataPool.setCurrentValue("-1120", Boolean.valueOf(checkIncludeBranch.isSelected()));
			dataPool.setCurrentValue("-1121", Boolean.valueOf(checkIncludeChild.isSelected()));
			dataPool.setCurrentValue("-1122", Boolean.valueOf(checkIncludeHost.isSelected()));
		}
		
		ukn.exit();
	}

	public void setFocus()
	{
		// Guards the case where afterPanelBuilt has not yet set the field.
		if(checkIncludeBranch != null)
			checkIncludeBranch.requestFocus();
	}

}
