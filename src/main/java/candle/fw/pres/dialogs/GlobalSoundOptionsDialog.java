package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 *  GlobalSoundOptionsDialog hosts the global sound options panel and applies
 *  its settings after the user confirms them.
 */

public class GlobalSoundOptionsDialog extends DialogAdapter {
	private static Unit unit=null;

	static {
		unit = new Unit ("GlobalSoundOptionsDialog",
				 "candle.fw.pres.dialogs",
				 "1.3");
	} /* static */

    // swing object
	private CPanel GlobalSoundOptionsPanel;

    private Container frame;
	private PBasedPanelDataPool thePool;

	/**
	 * Create component to host the Global sound options panel for Sound & Speech Synthesis.
	 *
	 * @param parent Container
	 * @param thePool PBasedPanelDataPool -- data for the panel
	 */
	public GlobalSoundOptionsDialog (Container parent, PBasedPanelDataPool thePool) {
		// Modal dialog; the arguments 15 and true are handed to DialogAdapter for its button
		// panel.
		super(parent, true, 15, true);
    	Function function = unit.entry( entryOf.Public, "GlobalSoundOptionsDialog(Container, PBasedPanelDataPool)");
		this.bundle = KfwBundle.getBundle();
		this.msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
		this.frame = parent;
		this.thePool = thePool;

		// initialize the dialog
		setTitle(bundle.getString("KFWz002001")+" - "+bundle.getString("KFWz002002"));

		setResizable(true);
		setStatus(bundle.getString("KFWz002009"));

		// Set up the client pane.
		GlobalSoundOptionsPanel = loadGlobalSoundOptionsPanel();

		// initialize the panel
		if(GlobalSoundOptionsPanel != null)
			getClientPane().add(GlobalSoundOptionsPanel, BorderLayout.CENTER);

		//add key listeners
		registerComponentListeners();

		Dimension screenSize = dialog.getToolkit().getScreenSize();
		// Pack before computing the centre so that the window size is known.
		getWindow().pack();
		dialog.setLocation( (screenSize.width - getWindow().getSize().width)/2,
							(screenSize.height - getWindow().getSize().height)/2);
		// buttons stay disabled until a valid sound file name is entered
		buttonPanel.setEnabled(1,false);
		buttonPanel.setEnabled(4,false);

		function.exit();
	} // end GlobalSoundOptionsDialog constructor

	/**
	 * Register component listeners for the dialog.
	 */

	public void registerComponentListeners() {
    	Function function = unit.entry(entryOf.Public, "registerComponentListeners()");
		// name is assigned while the panel loads, so this must run after
		// loadGlobalSoundOptionsPanel.
		if(name!= null) {
			myKeyListener = new MyKeyListener();
			name.addKeyListener(myKeyListener);
		}
		function.exit();
	}  //end registerComponentListeners

	/**
	 * We need to be able to remove ourselves from listeners.
	 *
	 */
	public void deregisterComponentListeners() {
    	Function function = unit.entry(entryOf.Public, "deregisterComponentListeners()");
		if( name != null){
			name.removeKeyListener(myKeyListener);
			myKeyListener = null;
		}
		// handle other dialog specific component listeners here. Don't deregister dialog adapter here!!!
		function.exit();
	}	//end deregisterComponentListeners

	/**
	 * syncButtons is called to determine when the Play and Enable
	 * buttons and the dialog buttons should be enabled or disabled.
	 */
	public void syncButtons(DocumentEvent e){
    	Function function = unit.entry(entryOf.Public, "syncButtons(DocumentEvent)");
		String soundFile = "";
		try{
		    // A failed read leaves soundFile as an empty string, and the buttons are then set from
		    // validating that empty string.
		    soundFile = e.getDocument().getText(0, e.getDocument().getLength());
		}
		catch(Exception ee){}

		// Play and Enable follow the validity of the sound file name
		boolean isValid = SoundRecordHelper.validateFileName(soundFile);

		play.setEnabled(isValid);
		enable.setEnabled(isValid );

		// At least one scope radio button must be selected before the settings can be applied.
		boolean applyTo = (allSit.isSelected() || allSitState.isSelected() ||
				allSitApp.isSelected() || allSitStateApp.isSelected());

		//Now Enable the dialog buttons if applicable
		buttonPanel.setEnabled(1,isValid && applyTo  );
		buttonPanel.setEnabled(4,isValid && applyTo );

		if (buttonPanel.getButton(1).isEnabled())
			buttonPanel.getButton(1).requestFocus();

		// isDirty is only ever set to true here, so Apply does nothing until a valid name and a
		// scope have both been given.
		if(isValid && applyTo  )
			isDirty = true;

		function.exit();
	}

	/**
	 * Done implementation. Do what apply does and then cancel
	 * @param editEvent EditEvent received.
	 * @see #editCancel
	 */
	public void editOK(EditEvent editEvent) {
    	Function function = unit.entry(entryOf.Public, "editOK(EditEvent)");
		// Cancel runs after apply even when the user answered No, so the dialog always closes.
		editApply(editEvent);
		editCancel(editEvent);
		function.exit();
	} // end editOk

	/**
	 * Apply implementation. Stores the panel data after the user confirms.
	 * @param editEvent EditEvent received.
	 */
	public void editApply(EditEvent editEvent) {
    	Function function = unit.entry(entryOf.Public, "editApply(EditEvent)");
		if (isDirty) {
		    // The busy indicator is cleared after the confirmation whatever the answer; only Yes
		    // stores the data and clears isDirty.
		    UIFeedbackMgr.setForegroundBusy((java.awt.Component)getComponent(), true);

			int answer = JOptionPane.showConfirmDialog(frame,
							msgBundle.getString("GLOBAL_OPTIONS_CONFIRMATION_TEXT"), bundle.getString("KFWz002003"),
								JOptionPane.YES_NO_OPTION);

			// is the answer yes?
			if (answer == JOptionPane.YES_OPTION)
			{
				GlobalSoundOptionsPanel.getData();
				isDirty = false;
			}
			UIFeedbackMgr.setForegroundBusy((java.awt.Component) getComponent(), false);
		}
		function.exit();
	}

	/**
	 * Cancel implementation. Ends and closes the dialog.
	 */
	public void editCancel(EditEvent editEvent) {
    	Function function = unit.entry(entryOf.Public, "editCancel(EditEvent)");
		end();
		close();
		function.exit();
	}

	/**
	 * editHelp method is called when context sensitive help is requested.
	 */
	public void editHelp( EditEvent editEvent ) {
    	Function function = unit.entry(entryOf.Public, "editHelp(EditEvent)");
		candle.kjr.help.HelpManager.loadTopic("kfw.dialog.sitsoundglobal", null);
		function.exit();
	}

	/**
	 * Clean up called upon exit from here.
	 */
	public void cleanup() {

		// The superclass releases its resources first; the field clearing that follows drops this
		// dialog's references to the panel and its controls.
		super.cleanup();

		if(GlobalSoundOptionsPanel != null)
			GlobalSoundOptionsPanel.cleanup();

		// set these to null
		GlobalSoundOptionsPanel = null;
		thePool = null;
		bundle = null;
		msgBundle = null;
		frame = null;
		name = null;
		play = null;
		enable = null;
		allSit = null;
		allSitState = null;
		allSitApp = null;
		allSitStateApp = null;
	}

	/**
	 * @return CPanel the CPanel that will be embeded in the dialog.
	 */
	private CPanel loadGlobalSoundOptionsPanel() {

	    	Function function = unit.entry(entryOf.Private, "loadOtherOptionsPanel()");
		// Assigns the field directly as well as returning the panel. When the panel is null, the
		// getComponent calls below throw NullPointerException.
		GlobalSoundOptionsPanel = KfwBundle.getBundle().getPanel("panels/GlobalSoundOptionsPanel.ser", false );
		if(GlobalSoundOptionsPanel != null)
			GlobalSoundOptionsPanel.setData(thePool);


		name = (JTextField)GlobalSoundOptionsPanel.getComponent("Global_Name");
		play = (JButton)GlobalSoundOptionsPanel.getComponent("Global_Play");
		enable = (JCheckBox)GlobalSoundOptionsPanel.getComponent("Global_Enable");
		allSit = (JRadioButton)GlobalSoundOptionsPanel.getComponent("ALL_SIT");
		allSitState = (JRadioButton)GlobalSoundOptionsPanel.getComponent("ALL_SIT_STATE");
		allSitApp = (JRadioButton)GlobalSoundOptionsPanel.getComponent("ALL_SIT_APP");
		allSitStateApp = (JRadioButton)GlobalSoundOptionsPanel.getComponent("ALL_SIT_STATE_APP");
		// Text inserts and removals re-check the buttons; changedUpdate reports only attribute
		// changes, so it is ignored.
		name.getDocument().addDocumentListener( new DocumentListener() {
				public void changedUpdate(DocumentEvent e) {}
				public void insertUpdate(DocumentEvent e)  {syncButtons(e);}
				public void removeUpdate(DocumentEvent e)  {syncButtons(e);}
			} );

		return ((CPanel)function.exitFunction(GlobalSoundOptionsPanel));
	}

	private Bundle bundle = null;
	private ResourceBundle msgBundle = null;
	private JTextField name = null;
	private JButton play = null;
	private JCheckBox enable = null;
	private boolean isDirty = false;
	private JRadioButton allSit = null;
	private JRadioButton allSitState = null;
	private JRadioButton allSitApp = null;
	private JRadioButton allSitStateApp = null;

	private MyKeyListener myKeyListener = null;
	// swallows the Enter key in the sound name field
	private class MyKeyListener extends KeyAdapter{
	public void keyPressed(KeyEvent e){
		switch(e.getKeyCode()){
			case KeyEvent.VK_ENTER:
                        	// Consuming Enter keeps the name field from triggering the dialog's
                        	// default button.
                        	e.consume();
                        	break;
			}
		}
	}
}
