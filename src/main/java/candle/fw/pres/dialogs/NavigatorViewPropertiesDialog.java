package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.EditEvent;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Container;

/**
 * This dialog will allow the user to change the navigator view properties
 */
public class NavigatorViewPropertiesDialog extends BaseNavigatorPropertiesDialog
{
    // navigator view name length limits
    private static int MIN_NAV_NAME_LENGTH = 1;
    /**
     * These limits are served through getMinLength and getMaxLength. Other keys get -1.
     */
    private static int MAX_NAV_NAME_LENGTH = 48;
    private static int MIN_NAV_DESCRIPTION_LENGTH = 0;
    private static int MAX_NAV_DESCRIPTION_LENGTH = 64;

    private static final Unit unit = new Unit("NavigatorViewPropertiesDialog", "candle.fw.pres.dialogs", "1.4");
    private static final String IBMCopyright = FW_Globals.IBMCopyright;
    boolean isReadOnly;


    /**
    *
    * @param parent
    * @param title
    * @param baseDesc
    */
    public NavigatorViewPropertiesDialog(Container parent, String title, PBased baseDesc, boolean readOnly)
    {
	super(parent, "panels/NavigatorViewPropertiesPanel.ser", title, null, null, baseDesc, readOnly);
	isReadOnly = readOnly;
    }

    /**
     * Handles the OK button for the Properties Panel
     *
     * @param event
     */
    public void editOK(EditEvent event)
    {
	Function function = unit.entry(entryOf.Public, "editOK(EditEvent)");

	// values from panel
	panel.getData(); // transfer from panel to pooled data

	// In read-only mode, or with no view description, OK just closes without saving.
	if (viewDescription != null && !isReadOnly)
	{
		// obtain and trim data
		String navName = (String) getData("-1022");
		String description = (String) getData("-1023");
		if(navName != null)
		{
			String newName = navName.trim();
			// A blank or whitespace-only name keeps the previous name rather than clearing it.
			if(newName.length() > 0)
			{
				viewDescription.putProperty("-1022", newName);
			}
		}
		// A null or blank description is stored as the empty string, so the property is always
		// present for saving.
		if(description != null)
		{
			String desc = description.trim();
			if(desc.length() > 0)
			{
				viewDescription.putProperty("-1023", desc);
			} else {
					viewDescription.putProperty("-1023", "");
			}
		} else {
				viewDescription.putProperty("-1023", "");
		}

		// save properties
		try
		{
			// A failed save records the exception, cancels the dialog and returns without calling
			// close.
			saveViewDescription();
		}
		catch (Exception e)
		{
			dialogException = e;
			editCancel(event);
			function.exit();
			return;
		}
	}

	// close panel
	close();
	function.exit();
    }

    /**
     * Handles the HELP button for the Properties Panel
     *
     * @param event
     */
    public void editHelp(EditEvent event)
    {
	Function function = unit.entry(entryOf.Public, "editHelp(EditEvent)");

	HelpManager.loadTopic("kfw.dialog.navigatorviewproperties", null);

	function.exit();
    }


    /**
     * Method to return the minimum Length for the value associated to the property key
     *
     * @param key - the resource key for the property value
     */
    protected int getMinLength(String key)
    {
	if(key.equals("-1022"))
	{
		return MIN_NAV_NAME_LENGTH;
	}
	else if(key.equals("-1023"))
	{
		return MIN_NAV_DESCRIPTION_LENGTH;
	}
	else
	{
		return -1;
	}
    }


    /**
     * Method to return the maximum Length for the value associated to the property key
     *
     * @param key - the resource key for the property value
     */
    protected int getMaxLength(String key)
    {
	if(key.equals("-1022"))
	{
		return MAX_NAV_NAME_LENGTH;
	}
	else if(key.equals("-1023"))
	{
		return MAX_NAV_DESCRIPTION_LENGTH;
	}
	else
	{
		return -1;
	}
    }

    /**
     * Method to return the prompt for the name field.
     *
     */
    protected String getPropertiesNamePromptText()
    {
	return msgBundle.getString("NAVIGATOR_VIEW_NAME_PROMPT");
    }

    /**
     * Method to return the prompt for the description field.
     *
     */
    protected String getPropertiesDescPromptText()
    {
	return msgBundle.getString("NAVIGATOR_VIEW_DESCRIPTION_PROMPT");
    }


    /**
     * Initializes the panel with the view's name and description.
     *
     * @param panel
     */
    protected CPanel initPanel(CPanel panel)
    {
	Function function = unit.entry(entryOf.Private, "initPanel(CPanel)");

	if (viewDescription != null)
	{
	    panelDataPool.setInitialValue("-1022", NamedAttributeHelper.getNAME(viewDescription));
	    panelDataPool.setInitialValue("-1023", NamedAttributeHelper.getDESCRIPTION(viewDescription));
	}

	NavigatorViewPropertiesPanelHandler panelHandler = (NavigatorViewPropertiesPanelHandler)panel.getClassHandler();
	panelHandler.setDialog(this);

	return (CPanel)function.exitFunction(panel);
    }


   /**
    * Internal method to communicate to server the update to view description
    */
   private void saveViewDescription()
   {

	Function function = unit.entry(entryOf.Private, "saveViewDescription()");

	if (function.isTracing(classOf.Detail))
	{
	    function.print("Navigator view properties being saved for navigator: " + viewDescription.getProperty("-1022"));
	    function.print("" + viewDescription);
	}

	// save view description to server
	PBasedRequest pReq = null;
	try
	{
	    pReq = RequestFactory.makeRequest(
		"TOPOLOGY",
		1,
		(String) viewDescription.getProperty("-5003"),
		viewDescription.getProperty("-1020"));

	    PropertySet set = new PropertySet();

	    set.putProperty("-1020", viewDescription.getProperty("-1020"));
	    set.putProperty("-1022", viewDescription.getProperty("-1022"));
	    set.putProperty("-1023", viewDescription.getProperty("-1023"));
	    set.putProperty("-5003", viewDescription.getProperty("-5003"));
		// Optional properties are copied only if present, so absent ones are not sent as null.
		if(viewDescription.containsProperty("-5004")) set.putProperty("-5004", viewDescription.getProperty("-5004"));
		if(viewDescription.containsProperty("-5008")) set.putProperty("-5008", viewDescription.getProperty("-5008"));
		if(viewDescription.containsProperty("-1036")) set.putProperty("-1036", viewDescription.getProperty("-1036"));
	    if(viewDescription.containsProperty("-1100")) set.putProperty("-1100", viewDescription.getProperty("-1100"));

	    pReq.setObject(set);

	    // The CREATE_TOPOLOGY constraint goes on an update request. Request type 1 is the one used
	    // for saving here.
	    pReq.putConstraint("-2031", NavigatorViewEditorPanelHandler.CREATE_TOPOLOGY.first);

	    pReq.execute();

	} catch (Exception e) {

	    if (function.isTracing(classOf.Error))
	    {
		function.print("EXCEPTION: Navigator view save description request unsuccessful: " + e.toString());
		if (pReq != null)
		{
		    function.print("EXCEPTION: Request Definition: " + pReq.toString());
		}
	    }
	    throw new FailedOperationException((String)NavigatorViewEditorPanelHandler.UPDATE_TOPOLOGY.second, e);
	}

	function.exit();


   }

}
