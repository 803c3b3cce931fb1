package candle.fw.pres.dialogs;

import candle.fw.model.PropertySet;
import candle.fw.pres.Adapter;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.adapters.TableAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;

/**
 * FindDialog is the dialog used to search a table, a navigator tree or text.
 * The client pane panel is chosen by the type of the presentation adapter:
 *
 *        <table border="1">
 *        <tr><td><b>ADAPTER</b></td><td><b>LAYOUT FILE</b></td></tr>
 *        <tr><td>TableAdapter</td><td>panels/FindTablePanel.ser</td></tr>
 *        <tr><td>TreeAdapter</td><td>panels/NavigatorFindTablePanel.ser</td></tr>
 *        <tr><td>Any other adapter</td><td>panels/FindComboPanel.ser</td></tr>
 *        </table>
 * <p>Navigator dialogs get a "Switch To" button and are resizable; the
 * other dialogs get "Find" and "Find Next" buttons and are not resizable.
 * The find buttons call the panel handler's <code>doFind(boolean)</code>
 * method.
 *
 * @see candle.fw.pres.EditAdapter
 */

public class FindDialog extends DialogAdapter implements ActionListener {

	// JGL array of buttons and button codes for the button panel
	private Array mainPanelButtons = new Array();
	private PropertySet initialState = null;
	static Unit unit=null;
	private CPanel panel = null;
	private JButton buttonFind, buttonFindNext, buttonSwitchTo;
	private Method doFind;
	private CPanelBaseHandler panelHandler = null;
	private PresentationAdapter adapter = null;
	static final Bundle bundle;

	static {
		// unit initialization
		unit = new Unit ("FindDialog","candle.fw.pres.adapters","1.11");
		bundle = KfwBundle.getBundle();
	} /* static */

	/**
	* make creates a FindDialog for the given container and adapter.
	*
	* @param component	the component passed in
	* @param anAdapter	the TableAdapter/TreeAdapter/TextAdapter
	*
	* @return	FindDialog returns a dialog object for the user
	*/
	public static FindDialog make (Container component, Adapter anAdapter) {
    	// Dialog owners take the modal constructor and get a modal find dialog; any other
    	// container gets a non-modal one.
    	Function function = unit.entry(entryOf.Public, "make(Container,Adapter)");
 		FindDialog findDialog;
		if (component instanceof Dialog)
			findDialog = new FindDialog ((Dialog) component, anAdapter);
		else
			findDialog = new FindDialog (component, anAdapter);

		return (FindDialog) function.exitFunction(findDialog);
	} /* make */

	/**
	* make creates a FindDialog for the given container, adapter and initial state.
	*
	* @param component component passed in
	* @param anAdapter Adapter
	* @param properties PropertySet
	*
    * @return FindDialog returns a dialog object for the user
	*/
	public static FindDialog make (Container component, Adapter anAdapter,
			PropertySet properties) {
    	Function function = unit.entry(entryOf.Public, "make(Container,Adapter,PropertySet)");
    // Always builds a non-modal dialog, even when the component is a Dialog, so that the location
    // and size in the property set can be applied.
    return (FindDialog)function.exitFunction(new FindDialog(component, anAdapter, properties));
	} /* make */

	/**
	* Create a modal find dialog.
	*
	* @param frame	the frame component
	* @param anAdapter	the TableAdapter/TreeAdapter/TextAdapter
	*/
	public FindDialog (Dialog frame, Adapter anAdapter) {
		// The owner is a Dialog, so the find dialog is modal and blocks that owner while it is
		// open.
		super (frame, true, 0, false);
    	Function function = unit.entry(entryOf.Public, "FindDialog(Dialog,Adapter)");
		init(anAdapter, true);
		function.exit();
	} /* FindDialog (Frame, Adapter) */

	/** Non-modal call of FindDialog API.
	*
	* @param frame frame component.
	* @param anAdapter a view.
	*/
	public FindDialog (Container frame, Adapter anAdapter) {
		super (frame, false, 0, false);
    	Function function = unit.entry(entryOf.Public, "FindDialog(Container,Adapter)");
		init(anAdapter, false);
		function.exit();
	} /* FindDialog (Frame, Adapter) */

	/**
	* Non-modal find dialog with an initial location and size.
	*
	* @param frame		the frame component
	* @param anAdapter	the Adapter (TableAdapter/TreeAdapter/TextAdapter)
	* @param properties	PropertySet
	*
	*/
	public FindDialog (Container frame, Adapter anAdapter, PropertySet properties) {
		super (frame, false, 0, false);
    	Function function = unit.entry(entryOf.Public, "FindDialog(Container,Adapter,PropertySet)");
		// Must be set before init, because init reads initialState to place and size the window.
		initialState = properties;
		init(anAdapter, false);
		function.exit();
	} /* FindDialog (Frame, Adapter) */

	/**
	* init initializes the FindDialog
	*
    * @param anAdapter Adapter
    * @param modal boolean
	*/
	private void init (Adapter anAdapter, boolean modal) {
		 Function function = unit.entry(entryOf.Private, "init(Adapter,boolean)");
		// Throws ClassCastException when the adapter is not a PresentationAdapter.
		this.adapter = (PresentationAdapter) anAdapter;
		// Initialize the button panel
		EditButtonPanel buttonPanel;
		buttonPanel = getButtonPanel();

		// Navigator trees get only the hidden, disabled Switch To button; every other adapter gets
		// Find and Find Next, which start disabled until the panel handler enables them.
		if (!(this.adapter instanceof TreeAdapter)) {
			setupFindButton(null);
			buttonFindNext = new JButton (bundle.getString("KFWz003077c"));
			buttonFindNext.setMnemonic(bundle.getMnemonic("KFWz003077h"));
			buttonFindNext.setEnabled(false);
			buttonFindNext.setDefaultCapable(true);
			buttonFindNext.addActionListener(this);

			mainPanelButtons.add (buttonFind);
			mainPanelButtons.add (buttonFindNext);
		} else {
			buttonSwitchTo = new JButton (bundle.getString("KFWz003077m"));
			buttonSwitchTo.setMnemonic(bundle.getMnemonic("KFWz003077n"));
			buttonSwitchTo.setEnabled(false);
			buttonSwitchTo.setVisible(false);
			buttonSwitchTo.addActionListener(this);
			mainPanelButtons.add(buttonSwitchTo);
		}
		// After the buttons the array holds integer button codes for the standard dialog buttons;
		// setButtonPanel reads the whole array, so it must be filled first.
		mainPanelButtons.add ( new Integer (128));

		mainPanelButtons.add ( new Integer (8));
		buttonPanel.setButtonPanel (mainPanelButtons); // set the button panel

		// Initialize the dialog window title
		setTitle (bundle.getString("KFWz003077a"));
		// resizable dialog box for navigator, non-resizable for table/text
		if (this.adapter instanceof TreeAdapter)
		    setResizable(true);
		else
		    setResizable(false);

		// Must run before the handler lookup below, because it assigns panel; if the panel
		// resource failed to load, panel is null and the next statement throws.
		layoutClientPane();

		// Look up the doFind(boolean) method of the panel's handler
    	panelHandler = (CPanelBaseHandler)panel.getClassHandler();
		if (panelHandler != null) {
			try {
			      // Looked up by reflection because handlers share no interface for doFind. When
			      // the lookup fails doFind stays null, and the Find buttons then fail inside
			      // actionPerformed, where the exception is caught.
			      doFind = panelHandler.getClass().getMethod("doFind", new Class[] { Boolean.TYPE });
			} catch (NoSuchMethodException e) {
			// missing doFind method: set doFind to null instead
				doFind = null;
					if (function.isTracing(classOf.Error))
			    	function.print("Exception caught trying to locate doFind method: " + e);
			}
			// give focus to the root pane when the window is opened or activated
			if (! (panelHandler instanceof FindComboPanelHandler)) {
			    addWindowListener( new WindowAdapter()
     			{
         			public void windowActivated(WindowEvent e)
         			{
             			getRootPane().requestFocus();
         			}
     			    public void windowOpened(WindowEvent e)
                    {
                        getRootPane().requestFocus();
                    }
         			public void windowClosed(WindowEvent e)
         			{
             			// Listeners remove themselves on close so the closed window keeps no
             			// reference back to this dialog.
             			e.getWindow().removeWindowListener(this);
         			}

 				});
			}
		}
		// clean up when closing the dialog
		addWindowListener (new WindowAdapter()
			{
			public void windowClosing (WindowEvent e)
					{
				    // Unregisters this dialog from the adapter before cleanup sets adapter to
				    // null; in the other order this call would throw.
				    adapter.setFindDialog(null);
					cleanup();
					}
		    public void windowClosed(WindowEvent e)
		    		{
					e.getWindow().removeWindowListener(this);
		    		}
			});
		// Set the dialog modal state and update data from the model
		dialog.setModal (modal);
		// Pack after the panel has its data so the preferred size includes the panel content.
		updateClientFromModel();
		getWindow().pack();

		// Establish the initial location for the panel
		Point location = null;
		if (initialState != null) {
			location = (Point) initialState.getProperty ("LOCATION");
			Dimension size = (Dimension) initialState.getProperty ("SIZE");
			if (size != null) {
				// A saved size replaces the packed size, so the centring below uses that saved
				// size.
				dialog.setSize(size);
			}
		}

		// With no saved location the window is centred on the screen; e.g. a 1024x768 screen and a
		// 400x300 window give (312, 234).
		if (location == null) {
			Dimension screenSize = dialog.getToolkit().getScreenSize();
			location = new Point ((screenSize.width - getWindow().getSize().width)/2,
				(screenSize.height - getWindow().getSize().height)/2);
		}
		dialog.setLocation(location);
		function.exit();
	} /* init */

	/**
	 * Since we have different panels for different PresentationAdapters
	 * we layout a different panel for the FindDialog.
	 */
	private void layoutClientPane() {
    	Function function = unit.entry(entryOf.Public, "layoutClientPane()");

		String panelName;

		if (adapter instanceof TableAdapter) {
		    panelName = "panels/FindTablePanel.ser";
		} else if (adapter instanceof TreeAdapter) {
		    panelName = "panels/NavigatorFindTablePanel.ser";
		} else {
		    panelName = "panels/FindComboPanel.ser";
		}

		JPanel clientPane = getClientPane();
		panel = bundle.getPanel(panelName,false);

		// make sure we have a panel and client pane
		if (panel != null && clientPane != null)
	    	clientPane.add(panel, BorderLayout.CENTER);

		function.exit();
	}

	/**
	 * Call the position cursor method in the handler of the FindDialog.
	 */
	public void positionCursor() {
    	Function function = unit.entry(entryOf.Public, "positionCursor");

		// Only the combo panel handler supports cursor positioning; for the other handlers this
		// call does nothing.
		if (panelHandler instanceof FindComboPanelHandler)
		   ((FindComboPanelHandler)panelHandler).positionCursor();

		function.exit();
	}

	/**
	* actionPerformed handles the Find, Find Next and Switch To buttons.
	*
	* @param theEvent ActionEvent
	*/
	public void actionPerformed (ActionEvent theEvent) {
    	Function function = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");

		try {
		    Object target = theEvent.getSource();
		    // Find starts a new search with false, and Find Next continues from the last match
		    // with true.
		    if(target == buttonFind)
		        doFind.invoke(panelHandler, new Object [] { new Boolean(false) } );
		    else if (target == buttonFindNext)
		        doFind.invoke(panelHandler, new Object [] { new Boolean(true) } );
		    else if (target == buttonSwitchTo)
		        ((NavigatorFindTablePanelHandler)panelHandler).doSwitchTo();
		} catch (Exception e) {
    		if (function.isTracing(classOf.Error))
		    	function.print("Exception caught trying to invoke doFind: " + e);
		    e.printStackTrace();
		}

		function.exit();
	}

	/**
	 * editClose clears the registered find dialog and ends this dialog.
	 *
	 * @param editEvent EditEvent is passed by the editor.
	 *
	 */
	public void editClose (EditEvent editEvent) {
    	Function function = unit.entry(entryOf.Public, "editClose(EditEvent)");
	    adapter.setFindDialog(null);
		end();
		function.exit();
	} /* editClose */

	/**
	*	editCancel closes the dialog.
	* 	@param editEvent EditEvent is passed by the editor.
	* 	@see #editClose
	*/
	public void editCancel (EditEvent editEvent) {
    	Function function = unit.entry(entryOf.Public, "editCancel(EditEvent)");
		// Cancel and close act the same way: both unregister the dialog and end it.
		editClose (editEvent);
		function.exit();
	} /* editCancel */

	/**
	* editHelp loads the help topic that fits the adapter type.
	*
	* @param	editEvent	the EditEvent online help event
	*
	*/
	public void editHelp(EditEvent editEvent){
    	Function function = unit.entry(entryOf.Public, "editHelp(EditEvent)");
		if( adapter instanceof TableAdapter )
			candle.kjr.help.HelpManager.loadTopic("kfw.dialog.findtable", null);
		else if( adapter instanceof TreeAdapter )
			candle.kjr.help.HelpManager.loadTopic("kfw.dialog.findnav", null);
		else
			candle.kjr.help.HelpManager.loadTopic("kfw.dialog.findtext", null);
		// After loading the topic, the event is also passed to the edit adapter, if there is one.
		EditAdapter editAdapter = (EditAdapter)getEditAdapter(appContext);

		if(editAdapter != null)
			editAdapter.editHelp(editEvent);
		function.exit();
	} /* editHelp */

	/**
	 * Passes this dialog to the client pane panel as its data.
	 */
	public boolean updateClientFromModel() {
    	Function function = unit.entry(entryOf.Public, "updateClientFromModel");
		// update the client pane panel
		panel.setData(this);
		return (function.exitFunction(true));
	} /* updateClientFromModel */

	/**
	 * cleanup hides and closes the dialog and frees the buttons, the panel,
	 * the handler and the adapter references.
	 */
	public void cleanup() {
    	Function function = unit.entry(entryOf.Public, "cleanup()");
		setVisible(false);
	       	// Hide and close first, then drop the references; the later null assignments stop
	       	// stray button events from reaching a disposed handler.
	       	close();
		if (buttonFind != null) {
		    buttonFind.removeActionListener(this);
			buttonFind = null;
		}
		if (buttonFindNext != null) {
		    buttonFindNext.removeActionListener(this);
		    buttonFindNext = null;
		}
		if (buttonSwitchTo != null) {
			buttonSwitchTo.removeActionListener(this);
			buttonSwitchTo = null;
		}
		if (panel != null) {
			panel.cleanup();
			panel = null;
		}
		panelHandler = null;
		adapter = null;
		mainPanelButtons = null;
		doFind = null;
		initialState = null;
		// The superclass cleanup runs last so that this class can still use its fields while it
		// releases them.
		super.cleanup();
		function.exit();
	} /* cleanup */

	/**
	* getRootPane returns the root pane for the given dialog
	*
	* @return JRootPane
	* @see #toggleFindButtons(JButton, JButton, boolean)
	* @see #setupFindButton(JButton)
	*/
	public JRootPane getRootPane() {
	    return dialog.getRootPane();
	}

	/**
	 * Enables one button and makes it the default button, and disables
	 * the other one.
	 * @see #getRootPane()
	 * @see #setupFindButton(JButton)
	 */
	public void toggleFindButtons(JButton enable, JButton disable, boolean focus) {
	    enable.setEnabled(true);
	    // The enabled button becomes the default, so Enter triggers the search it represents.
	    getRootPane().setDefaultButton(enable);

	    if (disable != null)
		disable.setEnabled(false);

	    if (focus)
		enable.requestFocus();
	}

	/**
	 * This function does all the work to setup the default button.
	 * @see #getRootPane()
	 * @see #toggleFindButtons(JButton, JButton, boolean)
	 */
	public void setupFindButton(JButton find) {
	    // A null argument creates a new Find button; otherwise the button the caller supplies is
	    // reused. Either way it gets a mnemonic and a listener, starts disabled and becomes the
	    // default button.
	    if (find == null)
		buttonFind = new JButton (bundle.getString("KFWz003077a"));
	    else
		buttonFind = find;

	    buttonFind.setMnemonic(bundle.getMnemonic("KFWz003077g"));
	    buttonFind.setEnabled(false);
	    buttonFind.addActionListener(this);
	    dialog.getRootPane().setDefaultButton(buttonFind);
	}

	public JButton getFindButton() {
	    return buttonFind;
	}

	public JButton getFindNextButton() {
	    return buttonFindNext;
	}

	public JButton getSwitchToButton() {
		return buttonSwitchTo;
}

	public PresentationAdapter getAdapter() {
		return adapter;
	}

	public JDialog getDialogPanel() {
		// Casts the initial focus component, so this throws when that component is not a JDialog.
		return (JDialog) getInitialFocusComponent();
	}

	public PropertySet getInitialState() {
		return initialState;
	}

	public CPanelBaseHandler getPanelHandler() {
		return panelHandler;
	}
} // FindDialog
