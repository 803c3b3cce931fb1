/*
 * Holds settings shared by assignment panel handlers: object type, model helper, property name,
 * several permission and display flags, and the owning dialog adapter. The fields are protected,
 * so subclasses read them directly. Each setter only stores its value. Only some fields have
 * getters: modifyPermitted, showAssignedButtons and dialog have none.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.pres.Adapter;
import candle.fw.pres.PresentationAdapter;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Unit;

/**
 * Base class handler for assignment panels.
 */
public class AssignmentPanelBaseHandler extends CPanelBaseHandler
{
	private static final String IBMCopyright = FW_Globals.IBMCopyright;
	private static Unit unit = null;
	static
	{
		unit = new Unit("AssignmentPanelBaseHandler", "candle.fw.pres.dialogs", "1.0");
	}

    protected String objectType = null;
    protected String modelHelper = null;
    protected String propertyName = null;
    /**
     * These flags stay false until the matching setter is called.
     */
    protected boolean allowsGroupAssignment = false;
    protected boolean allowsObjectAssignment = false;
    protected boolean hasAffinityNodes = false;
    protected boolean modifyPermitted = false;
    protected boolean showAssignedButtons = false;
    protected Adapter dialog = null;

    public void setObjectType(String type)
    {
        objectType = type;
    }

    public String getObjectType()
    {
    	return objectType;
    }
    
    public void setModelHelper(String helper)
    {
        modelHelper = helper;
    }

    public String getModelHelper()
    {
    	return modelHelper;
    }

    public void setPropertyName(String name)
    {
        propertyName = name;
    }

    public String getPropertyName()
    {
    	return propertyName;
    }
    
    public void setAllowsGroupAssignment(boolean value)
    {
        allowsGroupAssignment = value;
    }

    public boolean getAllowsGroupAssignment()
    {
    	return allowsGroupAssignment;
    }

    public void setAllowsObjectAssignment(boolean value)
    {
        allowsObjectAssignment = value;
    }

    public boolean getAllowsObjectAssignment()
    {
    	return allowsObjectAssignment;
    }

    public void setHasAffinityNodes(boolean value)
    {
    	hasAffinityNodes = value;
    }

    public boolean getHasAffinityNodes()
    {
    	return hasAffinityNodes;
    }
    
    /**
     * Takes a PresentationAdapter but stores it in an Adapter field. This compiles only because
     * PresentationAdapter is assignable to Adapter.
     */
    public void setDialog(PresentationAdapter adapter)
    {
    	dialog = adapter;
    }
    
    public void setModifyPermitted(boolean value)
    {
    	modifyPermitted = value;
    }

    /**
     * Although named like a query, this is the setter for the showAssignedButtons flag.
     */
    public void showAssignedButtons(boolean value)
    {
        showAssignedButtons = value;
    }
	
    /**
     * Empty hook that subclasses can override to react when their panel becomes active.
     */
    public void panelActivated()
    {
    	// does nothing
    }

    public void panelDeactivated()
    {
    	// does nothing
    }	

}
