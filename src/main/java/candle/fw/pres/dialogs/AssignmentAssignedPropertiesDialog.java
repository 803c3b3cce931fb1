package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

/**
 * Modal dialog that shows the assigned-properties panel and copies its checkbox states back into
 * the caller's data pool on OK.
 */
public class AssignmentAssignedPropertiesDialog extends DialogAdapter implements KfwIds
{
	public static final String copyright = FW_Globals.IBMCopyright;
	private static Unit unit = null;
	static
	{
		unit = new Unit("AssignmentAssignedPropertiesDialog", "candle.fw.pres.dialogs", "1.0");
	}
	private boolean okPressed = false;

	/**
	 * Construct the assignment assigned properties dialog
	 */
	public AssignmentAssignedPropertiesDialog(Container owner, PBasedPanelDataPool panelDataPool)
	{
		super(owner, true, 0, false);

		Function ukn = null;

		ukn = unit.entry(entryOf.Public, "AssignmentAssignedPropertiesDialog(Container, PBasedPanelDataPool)");

		// Set up the OK, Cancel and Help buttons
		EditButtonPanel ebPanel = getButtonPanel();
		// Button ids handed to the button panel, in this order; the editOK, editCancel and
		// editHelp handlers below are what these buttons reach.
		Array buttonPanel = new Array();
		buttonPanel.add(new Integer(1));
		buttonPanel.add(new Integer(2));
		buttonPanel.add(new Integer(8));
		ebPanel.setButtonPanel(buttonPanel);

		// Initialize the title of the panel
		setTitle(bundle.getString("ASSIGNMENT_ASSIGNED_PROPERTIES"));

		// Add panel
		CPanel panel = bundle.getPanel("panels/AssignmentAssignedPropertiesPanel.ser", false);
		// When the serialized panel cannot be loaded the dialog still opens, empty, and handler
		// stays null.
		if(panel != null)
		{
			// When we get the panel component we also get a reference to the handler
			handler = (AssignmentAssignedPropertiesPanelHandler) panel.getClassHandler();
			// Provide the handler the model and configuration data
			handler.setData(panelDataPool);
			// Add the panel to the client GUI
			getClientPane().add(panel, BorderLayout.CENTER);
		}

		/** Set other dialog properties */

		// Set the dialog's resizable property
		setResizable(true);

		// Makes the dialog modal
		dialog.setModal(true);

		// Size the dialog.
		Dimension defaultSize = new Dimension(400, 200);
		// Centering below reads the size set here, so sizing has to come first.
		getWindow().setSize(defaultSize);

		// Center the window
		Dimension wndSize = dialog.getToolkit().getScreenSize();
		// Example: on a 1024x768 screen the 400x200 window lands at (312, 284).
		dialog.setLocation((wndSize.width - getWindow().getSize().width) / 2, (wndSize.height - getWindow().getSize().height) / 2);

		ukn.exit();
	}

	/**********  Edit events **********/
	public void editOK(EditEvent e)
	{
		Function ukn = null;
		ukn = unit.entry(entryOf.Public, "editOK(EditEvent)");
		
		// Pushes the checkbox states into the data pool before the dialog ends; this throws if the
		// panel failed to load and handler is null.
		handler.getData();
		end();

		ukn.exit();
	}

	public void editHelp(EditEvent e)
	{
		Function ukn = null;
		ukn = unit.entry(entryOf.Public, "editHelp(EditEvent)");
		
		// Help is shown without closing the dialog or touching the data pool.
		HelpManager.loadTopic("kfw.dialog.assignmentassignedproperties", null);

		ukn.exit();
	}

	public void editCancel(EditEvent e)
	{
		Function ukn = null;
		ukn = unit.entry(entryOf.Public, "editCancel(EditEvent)");
		
		// Ends the dialog without calling getData, so the pool keeps its earlier values.
		end();

		ukn.exit();
	}

	// Request focus for dialog on the checkbox
	protected Component getInitialFocusComponent()
	{
		// Focus is set through the handler; returning null leaves the adapter nothing of its own
		// to focus.
		if(handler != null)
		{
			handler.setFocus();
		}
		return null;
	}
	/**
	 * Declared after the constructor, but as a static it is initialized before any instance
	 * exists.
	 */
	private static final Bundle bundle = KfwBundle.getBundle();

	// Dialog performs a cleanup
	public void cleanup()
	{
		Function ukn = null;
		ukn = unit.entry(entryOf.Public, "cleanup()");
		
		super.cleanup();

		// Cleanup also closes the window, after the superclass has released its part.
		close();

		ukn.exit();
	}

	/** Dialog Components */
	private AssignmentAssignedPropertiesPanelHandler handler = null;
}
