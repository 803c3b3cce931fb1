package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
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

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Modal dialog for changing a user or a user group; isUser picks the help topic and is passed to
 * the panel handler.
 */
public class ModifyUserDialog
extends DialogAdapter implements KfwIds
{
	// Trace entry log stream
	static Unit unit = null;
	static {
		unit = new Unit("ModifyUserDialog", "candle.fw.pres.dialogs", "1.6");
	}
	
// Private Variables

    // The Bundle for translatable strings
    private Bundle bundle = null;

    private ResourceBundle msgBundle = null;

    // The sole child of our DialogAdapter context
	private JPanel basePane = null;

    // Our client UI
    private CPanel panel = null;

    // The result passed back to caller
    private PBased result = null;

    private boolean okPressed;
    private boolean isUser;

    // The data pool used to put and get data to and from the panel
    private PBasedPanelDataPool pool = null;

    private Container frame;

    
// Constructors
	// ModifyUserDialog constructor
	public ModifyUserDialog (final Container frame,
						Component comp,
						String titleKey,
						PBasedPanelDataPool pool,
						boolean isUser)
	{
		// The arguments' meaning rests on DialogAdapter.
		super (frame, true, 11, true);

		Function aFn = unit.entry(entryOf.Public, "ModifyUserDialog(Container,Component, String, PBasedPanelDataPool, boolean)");

		// Get the bundles
		bundle = KfwBundle.getBundle ();
		msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

		// Aquire our sole client component
		panel = bundle.getPanel("panels/modifyuserpanel.ser", false);

		this.pool = pool;

		// Initialize an flag that remembers why editOK was called
		this.okPressed = false;
		this.isUser = isUser;

		// Let's find out the screen size to intelligently place the dialog
		Dimension screenSize = dialog.getToolkit().getScreenSize ();

		// Set the dialogs title
		setTitle (titleKey);

		// Set the resizable value
		setResizable (false);

		// Layout our client pane
		layoutClientPane ();

		// Make the modal dialog...be modal
		dialog.setModal (true);

		// Update the contents of the dialog's client panel from the model
		boolean success = updateClientFromModel();
		// The handler gets isUser after setData has already run in updateClientFromModel.
		if (panel!= null) {
			ModifyUserPanelHandler cph = (ModifyUserPanelHandler) panel.getClassHandler();
			cph.setIsUser(isUser);
		}
		// updateClientFromModel always returns true, so end() is never reached here.
		if (!success) end();
		
		// Make sure the dialog is not too small/big
		getWindow().pack ();


		// Try to do a smarter centering of the dialog based on the parent
		if ( comp != null ) {
			// Use the parent for perspective
			Rectangle parentBounds = comp.getBounds();
			int parentdy = parentBounds.height;
			int parentdx = parentBounds.width;
			Point pt = new Point(comp.getLocationOnScreen());
			// The dialog is offset by a tenth of the parent's size; for a 500x300 parent that is
			// 50 right and 30 down.
			pt.x += parentdx/10;
			pt.y += parentdy/10;
			setSuitableLocation(pt, null);
		} else {
			// No parent to work with...just center on the screen
			Point pt = new Point( (screenSize.width-getWindow().getSize().width)/2,
								  (screenSize.height-getWindow().getSize().height)/2 );
			setSuitableLocation(pt, null);
		}

		ModifyUserPanelHandler cph = null;
		cph = (ModifyUserPanelHandler) panel.getClassHandler();
		if (cph != null)
		{
			cph.setDialog(this);
		}
		aFn.exit();
	}

   

	protected Component getInitialFocusComponent( )
	{
		// The panel handler takes focus itself, so null is returned.
		setInitialFocus(0);
		return null;
	}

	/**
	 *  Passes the initial focus request on to the panel handler
	 */
	private void setInitialFocus(int select)
	{
		ModifyUserPanelHandler cph = null;
		cph = (ModifyUserPanelHandler) panel.getClassHandler();
		if (cph != null)
		{
			cph.setFocus(select);
		}
	}

	protected void setIdFieldEnabled(boolean enable)
	{
		ModifyUserPanelHandler cph = null;
		cph = (ModifyUserPanelHandler) panel.getClassHandler();
		if (cph != null)
		{
			cph.setIdFieldEnabled(enable);
		}
	}

// Private Methods

	private void layoutClientPane( )
	{
		Function aFn = unit.entry(entryOf.Public, "layoutClientPane");
		if (panel != null)
			getClientPane ().add(panel, BorderLayout.CENTER);
		aFn.exit();
	}

// DialogListener Methods

	/**
	 *  We at this point replace the Property component's pool contents with the
	 *  new values.
	 */
	public void editOK (EditEvent ee)
	{ Function aFn = unit.entry(entryOf.Public, "editOK(EditEvent)");
			boolean valid = false;
			ModifyUserPanelHandler cph = (ModifyUserPanelHandler) panel.getClassHandler();
			// The dialog stays open on an invalid name; the pool is updated only after a valid OK.
			valid = cph.isValidDName();
			if (!valid) {
				JOptionPane.showMessageDialog(
					SwingUtilities.getRoot((Component)getComponent()),
					msgBundle.getString("INVALID_DN"),
					bundle.getString("KFWc1028g"),
					JOptionPane.ERROR_MESSAGE);
			}
			else {
				// Set before end() so that okPressed() reports true once the dialog has closed.
				this.okPressed = true;
				updateModelFromClient();
				end();
		}
		aFn.exit();
	}
	/**
	 *  Closes the dialog.
	 */
	public void editCancel (EditEvent ee)
	{
		Function aFn = unit.entry(entryOf.Public, "editCancel(EditEvent)");
		end();
		aFn.exit();
	}

	/**
	 *  Loads the help topic for a user or a user group.
	 */
	public void editHelp (EditEvent ee)
	{ Function aFn = unit.entry(entryOf.Public, "editHelp(EditEvent)");
		if (this.isUser)
			HelpManager.loadTopic("kfw.dialog.createuser", null);
		else
			HelpManager.loadTopic("kfw.dialog.createusergroup", null);
		aFn.exit();
	}

// DialogAdapter Overrides

	public boolean okPressed()
	{
		Function aFn = unit.entry(entryOf.Public, "okPressed");
		// Stays false after Cancel or any other close.
		return aFn.exitFunction(okPressed);
	}

    /**
     * Updates the dialog's client panel from the data pool.
     *
     * @return boolean flag indicating success
     */
    public boolean updateClientFromModel ()
    {
		Function aFn = unit.entry(entryOf.Public, "updateClientFromModel");

		// Send the model to the panel
		panel.setData(pool);

		return aFn.exitFunction(true );
    } // end updateClientFromModel



    public void updateModelFromClient()
    {
		Function aFn = unit.entry(entryOf.Public, "updateModelFromClient");

		// Get the data from the panel
		panel.getData();

		aFn.exit();
    } // end updateModelFromClient



    public void cleanup ()
    {
		Function aFn = unit.entry(entryOf.Public, "cleanup()");
    	super.cleanup();

		if(panel != null) {
			panel.cleanup();
			panel = null;
		}

		if(basePane != null) {
	    	basePane.removeAll();
	    	basePane = null;
		}

		// Closed after the panel cleanup; the pool and other references are cleared afterwards.
		this.close();

		pool = null;
		result = null;
		bundle = null;
		frame = null;

		aFn.exit ();
    } // end cleanup

}
