package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ResourceBundle;

/** This class implements the dialog that hosts the overlay panel.
@version 1.2
*/
public class OverlayDialog extends DialogAdapter
{
	private static Unit unit = null;
	static {
		String name = "OverlayDialog";
		String pkg = "candle.fw.pres.dialogs";
		String version = "1.2";
		unit = new Unit(name, pkg, version);
	}

	private CPanel overlayPanel;
	private PBasedPanelDataPool thePool;
	private Container frame;
	private Bundle bundle;
	private ResourceBundle msgBundle;

	private MutablePBased state; // passed on to the overlay panel handler
	private PBasedModel model; // passed on to the overlay panel handler

/** Class constructor.
	@param fram A Container associated with this dialog.
	@param state An MutablePBased handed to the constructed panel handler.
	@param model A PBasedModel handed to the constructed panel handler.
*/
	public OverlayDialog(Container fram, MutablePBased state, PBasedModel model)
	{
		super(fram, true, 15, true);

		Function func = unit.entry(entryOf.Public,
									"OverlayDialog(Container, MutablePBased,PBasedModel)");
		this.bundle = KfwBundle.getBundle();
		this.msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

		frame = fram;
		this.state = state;
		this.model = model;

		setTitle(this.bundle.getString("KFWz003207c"));
		setResizable(true);
		setStatus(this.bundle.getString("KFWz003207d"));

		// loadOverlayPanel reads state and model, so they must be stored before this call; if the
		// panel cannot be loaded the dialog opens with an empty client pane.
		overlayPanel = loadOverlayPanel();
		if(overlayPanel != null)
			getClientPane().add(overlayPanel, BorderLayout.CENTER);

		/* Size and position the dialog. */
		Toolkit toolkit = dialog.getToolkit();
		Dimension dims = toolkit.getScreenSize();

		// The size is set before the location so that the centering below uses the final 460 by
		// 510 size; for example, on a 1280 by 1024 screen the dialog lands at 410, 257.
		dialog.setSize(460, 510);
	    dialog.setLocation((dims.width - getWindow().getSize().width)/2,
						   (dims.height - getWindow().getSize().height)/2);

		func.exit();
	}

	/** Handle behavior initialization.
	*/
	public void registerComponentListeners()
	{
		Function func = unit.entry(entryOf.Public,
									"registerComponentListeners()");

		func.exit();
	}

	/** Handle behavior termination.
	*/
	public void deregisterComponentListeners()
	{
		Function func = unit.entry(entryOf.Public,
									"deregisterComponentListeners()");

		func.exit();
	}

	/** Method that processes the OK button from the dialog.
		@param evt The EditEvent associated with the button.
	*/
	public void editOK(EditEvent evt)
	{
		Function func = unit.entry(entryOf.Public, "editOK(EditEvent)");
		// Cancel only closes the dialog, so OK applies the panel values first and then ends and
		// closes the dialog.
		if(editApply(evt, true))
		{
			editCancel(evt);
		}
		func.exit();
	}

	/** Method that processes the apply button from the dialog.
		@param evt The EditEvent associated with the button.
	*/
	public void editApply(EditEvent evt)
	{
		Function func = unit.entry(entryOf.Public, "editApply(EditEvent)");
		editApply(evt, true);
		func.exit();
	}

	/** Method that transfers the panel's values into the state.
		@param evt The EditEvent associated with the button.
		@param gcvUpdate A boolean flag; not used.
		@return Always <em>true</em>.
	*/
	public boolean editApply(EditEvent evt, boolean gcvUpdate)
	{
		Function func = unit.entry(entryOf.Public,
									"editApply(EditEvent, boolean)");

		boolean editApplySucceeded = true;
		// This assumes the panel was loaded; the constructor leaves overlayPanel null when it was
		// not.
		CPanelHandler handler = overlayPanel.getClassHandler();
		// Any other handler type is skipped, and the apply still reports success.
		if(handler instanceof OverlayPanelHandler)
		{   // Let the panel handler update the state from its component.
			((OverlayPanelHandler)handler).updateStateFromComponent();
		}

		return func.exitFunction(editApplySucceeded);
	}

	/** Method that processes the Cancel button from the dialog.
		@param evt The EditEvent associated with the button.
	*/
	public void editCancel(EditEvent evt)
	{
		Function func = unit.entry(entryOf.Public, "editCancel(EditEvent)");

		// end() runs before close(), the same order used by the other dialogs in this package.
		end();
		close();

		func.exit();
	}

	/** Method that processes the Help button from the dialog.
		@param evt The EditEvent associated with the button.
	*/
	public void editHelp(EditEvent evt)
	{
		Function func = unit.entry(entryOf.Public, "editHelp(EditEvent)");
		HelpManager .loadTopic("kfw.dialog.overlay", null);
		func.exit();
	}

/** Clean up any resources no longer needed.
 */
	public void cleanup()
	{
		// The panel is cleaned up after the superclass, and only then are the references dropped.
		super.cleanup();

		// Reclaim member objects if they are CleanupInterface implementer's
		if(overlayPanel != null)
			overlayPanel.cleanup();

		// Set instance data references to null
		overlayPanel = null;
		thePool = null;
		frame = null;
		bundle = null;
		msgBundle = null;
		state = null;
		model = null;
	}

	/** Load a CPanel for use when the dialog is shown.
		Side effect: Sets up content panel handler.
	*/
	private CPanel loadOverlayPanel()
	{
		Function func = unit.entry(entryOf.Private, "loadOverlayPanel()");

		String panelName = "panels/OverlayPanel.ser";
		// This also assigns the field as a side effect; the constructor stores the same object
		// again from the return value.
		overlayPanel = KfwBundle.getBundle().getPanel(panelName, false);
		// From the overlayPanel, we may need to connect the state we
		// received in the constructor to our panel handler.
		if(overlayPanel != null)
		{
			CPanelHandler handler = overlayPanel.getClassHandler();
			// The state, model and dialog are wired only when the handler is an
			// OverlayPanelHandler; any other handler gets nothing.
			if(handler instanceof OverlayPanelHandler)
			{
				((OverlayPanelHandler)handler).setState(state);
				((OverlayPanelHandler)handler).setModel(model);
				((OverlayPanelHandler)handler).setDialog(this);
				handler.setData(thePool);
			}
		}

		return (CPanel)func.exitFunction(overlayPanel);
	}
}
