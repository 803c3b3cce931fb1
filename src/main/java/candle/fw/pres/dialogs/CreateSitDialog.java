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
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Modal dialog that hosts the create-situation panel; the result is reported through okPressed and
 * the data pool passed in by the caller.
 */
public class CreateSitDialog extends DialogAdapter implements KfwIds {

	static Unit    unit = null;
	static {
	    unit = new Unit("CreateSitDialog", "candle.fw.pres.dialogs", "1.10");
	}

	/** Constants for use as keys in the {@link PanelDataPool}  
	 *  associated with this panel.
	 */
	public static final String SIT_NAME = "SIT_NAME";
	public static final String SIT_DESCRIPTION = "SIT_DESCRIPTION";
	public static final String SIT_APPLICATIONS = "ALLOWED_APPS";
	/**
	 * This key shares the -1032 id that CreateQueryDialog uses for affinity.
	 */
	public static final String SIT_APPLICATION = "-1032";
	public static final String OK_BUTTON = "OK_BUTTON";
	public static final String CANCEL_BUTTON = "CANCEL_BUTTON";
	public static final String DIALOG_STANDALONE = "DIALOG_STANDALONE";
	public static final String SIT_CORRELATED = "SIT_CORRELATED";

	private final ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

	private Bundle bundle = null;
	private JPanel basePane = null;
	
	private CPanel panel = null;
	private PBased result=null; 	
	private boolean okPressed;
	private JButton okButton;
	private JButton cancelButton;
	private PBasedPanelDataPool pool = null;
	private Container frame;
	
	public CreateSitDialog(Dialog parent, Component snapshotParent, PBasedPanelDataPool pool){
		super(parent, true, 11, false);

		Function function = unit.entry(entryOf.Public, "CreateSitDialog(Container,String,PBasedTable)");
		bundle = KfwBundle.getBundle();		
		panel = bundle.getPanel("panels/createsitpanel.ser", false);
					
		this.pool = pool;
		okPressed = false;
		// get the standard OK and Cancel buttons
		EditButtonPanel standardButtons = getButtonPanel();		
		// Button 1 is OK and button 2 is Cancel; they are handed to the panel through the pool so
		// its handler can control them.
		okButton = standardButtons.getButton(1);		
		cancelButton = standardButtons.getButton(2);		

		Dimension screen = dialog.getToolkit().getScreenSize();
		setResizable(false);
		
		layoutClientPane();
		dialog.setTitle(bundle.getString("KFWc0081b"));
		dialog.setModal(true);
		getWindow().pack();
			
		// Always returns true, so end() is never called here.
		boolean updateAccepted =  updateClientFromModel();
		if (!updateAccepted) {
			end();
		}

		Point position = null;
		if (snapshotParent != null) {
			Rectangle bounds = snapshotParent.getBounds();
			int h = bounds.height;
			int w = bounds.width;
			position = new Point(snapshotParent.getLocationOnScreen());
			// With a parent, the dialog is offset by a tenth of the parent's size; for example, a
			// 500x300 parent at (100,100) gives (150,130).
			position.y += (h/10);
			position.x += (w/10);
		} else {
   			position = new Point((screen.width -getWindow().getSize().width) /2, (screen.height -getWindow().getSize().height) /2);
		}
		setSuitableLocation (position, null);
		
		function.exit();
	}

	/**
	 * Return the suggested job entry field.
	 *
	 * @return The initial component that should receive focus.
	 */

	protected Component getInitialFocusComponent() {
		
		// get the panel handler class
		CreateSitPanelHandler handler = (CreateSitPanelHandler) panel.getClassHandler();

		// Throws if the panel failed to load, since panel is then null.
		return handler.getInitialFocusComponent();
	}

	/** 
	 * layout the dialog's client area
	 */  
	private void layoutClientPane(){
		Function function = unit.entry(entryOf.Public, "layoutClientPane");
		
		if(panel!=null){			
			getClientPane().add(panel, BorderLayout.CENTER);
		}			
		function.exit();
	}		
	
	/**
	 * Invoked when the OK button is pressed.
	 * Pulls the data from the panel and ends the dialog.
	 */	
	public void editOK(EditEvent e){
	
		Function function = unit.entry(entryOf.Public, "editOK(EditEvent)");		
		
		// The flag is set before the data is read and the dialog ends, so callers that check
		// okPressed after the dialog returns see true.
		okPressed = true;
		updateModelFromClient();
		end();
		function.exit();
	}

	/**Invoked when the Cancel button is pressed.
	 * Clean up the dialog.
	 */
	public void editCancel(EditEvent e){
		
		Function function = unit.entry(entryOf.Public, "editCancel(EditEvent)");		
		okPressed = false;
		end();
		function.exit();
	}

	/**
	 * Set the correct help topic for this dialog.
     */
	public void editHelp(EditEvent e){
		
		Function function = unit.entry(entryOf.Public, "editHelp(EditEvent)");		
		HelpManager.loadTopic("kfw.dialog.createsit", null);
		function.exit();
	}
	
	/**
	 * @return Returns whether OK was pressed.
	 */
	public boolean okPressed() {
		
		Function function = unit.entry(entryOf.Public, "okPressed");		
		return function.exitFunction(okPressed);
	}	

	/**
	 * Fill the dialog panel with the appropriate data.
	 */
	public boolean updateClientFromModel(){

		Function function = unit.entry(entryOf.Public, "updateClientFromModel");
		
		// hand the buttons to the panel through the pool
		pool.setInitialValue(OK_BUTTON, okButton);
		pool.setInitialValue(CANCEL_BUTTON, cancelButton);
		
		// The pool is passed to the panel after the buttons are added, so the handler can find
		// them when it receives the data.
		panel.setData(pool); 
			
		return function.exitFunction( true); 
	}
	
	/**
	 * Update frame's data with values from panel.
	 */
	public void updateModelFromClient() {
	
		Function function = unit.entry(entryOf.Public, "updateModelFromClient");				
		
		panel.getData();
		
		function.exit();
	}
	
	/**
	 * cleanup method for cleaning up panel data.
	 */
	public void cleanup() {		
		
		Function function = unit.entry(entryOf.Public, "cleanup()");
		
		//clean up super object
		super.cleanup();
		
		if (panel != null) {
			panel.cleanup();
			panel = null;
		}
		if (basePane != null) {
			basePane.removeAll();
			basePane = null;
		}
		// close() runs after super.cleanup(), so it must not rely on state cleared by the base
		// class.
		close();

		pool = null;
		result = null;
		bundle = null;
		frame = null;
		okButton = null;
		cancelButton = null;
		
		function.exit();
	}
}
