package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.UserManager;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.TerminalEmulatorAdapter;
import candle.fw.pres.adapters.TerminalScript;
import candle.fw.pres.adapters.TerminalScriptMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.StatusBar;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Scripts panel for a terminal emulator session.
 */
public class TerminalScriptsPanel extends JPanel implements ActionListener, TerminalScript.RuntimeListener, TerminalConfigPanel.TerminalConfigPanelSupplier {
    private static final Bundle bundle = KfwBundle.getBundle();
    private static final Font TextFont = new Font("SansSerif", Font.PLAIN, 12);
    private static final Font ItalicTextFont = new Font("SansSerif", Font.ITALIC, 12);
    private static final Font BorderTitleFont = new Font("SansSerif", Font.PLAIN, 12);

    /**
     * Unit information.
     */
    static Unit unit =
            new Unit("TerminalScriptsPanel",
                     "candle.fw.pres.dialogs",
                     "1.10");

    /**
     * Unit copyright
     */
    private static final String IBMCopyright = FW_Globals.IBMCopyright;

    /**
     * Main components
     */
    private JPanel              clientPane;
    private JPanel              scriptNamesFrame;
    private JTextField          tfScriptName;
    private JScrollPane         spGlobalScripts;
    private JList               lbGlobalScripts;
    private JButton             btnRun;
    private JButton             btnStop;
    private JButton             btnRecord;
    private JButton             btnStopRecord;
    private JButton             btnOpen;
    private JButton             btnDelete;
    private JPanel              startupScriptFrame;
    private JComboBox           cbStartupScript;
    private StatusBar           statusBar;
    private JLabel              statusBarMessageArea;

    /**
     * Main variables
     */
    private String              statusBarMessageAreaText;
    private Object              statusBarHandle;
    private DefaultListModel    scripts;
    private String              scriptName;
    private TerminalScriptMgr   _adapter;

    private String currentTerminalType;
    private String currentStartupScript;

   	private String originalTerminalType = null;
	private String originalStartupScript = null;

 	class ScriptListObject {
 	    String name;
 	    boolean isGlobal;

 	    ScriptListObject(String name, boolean global)
 	    	{ isGlobal=global; this.name = name; }

 	    public String toString() { return name; }

 	    public boolean equals(Object obj) {
 			if (obj == this)
 			    return true;
 			if (obj instanceof ScriptListObject &&
 			    ((ScriptListObject) obj).name.equals(this.name))
 			    return true;
 			return false;
 	    	}

 	    //---------------------------------------------------------------------------
 	    //  Method:  isGlobal
 	    //
 	    //  Purpose: Determine if this is a global script.
 	    //
 	    //  Returns: True if global
 	    //---------------------------------------------------------------------------
 	    public boolean isGlobal() { return isGlobal; }
 	    }

	//-------------------------------------------------------------------------------------------------------------------
	//  Class:  ItalicListCellRenderer
	//
	//  Purpose: Variation on DefaultListCellRenderer to allow either italicized
	//           or normal text depending upon the value of the list object.
	//-------------------------------------------------------------------------------------------------------------------
	private class ItalicListCellRenderer extends DefaultListCellRenderer {

		//---------------------------------------------------------------------------------------------------------------
		//  Method:  getListCellRendererComponent
		//
		//  Purpose: Based upon the value passed, establish the text for display and whether
		//           it should be italicized or not.
		//---------------------------------------------------------------------------------------------------------------
		@Override // DefaultListCellRenderer
		public Component getListCellRendererComponent(JList list,
									 		          Object value,
													  int index,
													  boolean isSelected,
													  boolean cellHasFocus) {
	        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	        String label = value.toString();
	        setText(label);

	        // Names starting with a space are rendered in italics.
	        //
	        if (label.substring(0,1).equals(" ")) {
		        setFont(ItalicTextFont);
	        } else {
		        setFont(TextFont);
	        }
	        return (this);
	        }
		}

    //---------------------------------------------------------------------------
    //  Constructor:  TerminalScriptsPanel
    //
    //  Purpose: Create a Scripts panel to be utilized for editing and
    //           playback of scripts.
    //---------------------------------------------------------------------------
    public TerminalScriptsPanel(TerminalScriptMgr adapter) {

    	super(new BorderLayout());

        // Establish trace entry for this method.
        //
    	final Function function = unit.entry(entryOf.Public, "TerminalScriptsPanel");

    	// Initialize the adapter that will be utilized to interact with the
    	// script play and recorders and paint the panel.
    	//
    	_adapter = adapter;
    	// The terminal type is read before layoutClientPane, because the titled border text
    	// includes it.
    	currentTerminalType = _adapter.getActiveTerminalType();
    	originalTerminalType = currentTerminalType;
	    originalStartupScript = _adapter.getStartupScript();
        scripts = new DefaultListModel();
        layoutClientPane();
        // The list must be filled before refresh, so updateButtonState sees the current selection
        // and script set.
        updateComponentFromState();
        refresh();        
        displayMessage(" ");
        // The listener is registered last, so no script event reaches a half-built panel.
        _adapter.addScriptListener(this);

        // Establish trace exit for this method.
        //
        function.exit();
        }

    //-----------------------------------------------------------------------------
    //  ClientPane Initialization
    //-----------------------------------------------------------------------------
    private void layoutClientPane() {

        // Establish trace entry for this method.
        //
    	final Function function = unit.entry(entryOf.Public, "layoutClientPane");


        // Create the main ClientPane object.
        //
        clientPane = new JPanel(new GridBagLayout());
        clientPane.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));

        // Lay out the "Scripts" management panel
        //
        scriptNamesFrame = new JPanel(new GridLayout(1, 1));
        scriptNamesFrame.setBorder(BorderFactory.createTitledBorder(
                                                                    BorderFactory.createEtchedBorder(),
                                                                    bundle.getString("TRM201") + currentTerminalType,
                                                                    TitledBorder.LEFT,
                                                                    TitledBorder.DEFAULT_POSITION,
                                                                    BorderTitleFont,
                                                                    Colors.borderTextForeground()));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 0.5;
        constraints.weighty = 0;
    	ItalicListCellRenderer renderer = new ItalicListCellRenderer();
        lbGlobalScripts = new JList(scripts);
        lbGlobalScripts.setCellRenderer(renderer);
        spGlobalScripts = new JScrollPane(lbGlobalScripts);

        //--------------------------------------------------------------------------
        // Create a selection listener for the list displaying the scripts.
        //     1. Method "valueChanged" will be called whenever an item in the list
        //        is selected.
        //--------------------------------------------------------------------------
        lbGlobalScripts.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lbGlobalScripts.addListSelectionListener(
        	new ListSelectionListener() {

        		public void valueChanged(ListSelectionEvent e) {

        			// Update the script edit text field from the selected item, rendering it
        			// in italics if the name starts with a space.
					//
    				int index = lbGlobalScripts.getSelectedIndex();
	    			// An index of -1 means the selection was cleared, so the field is emptied.
	    			if (index >= 0) {
	    				ScriptListObject object = (ScriptListObject) scripts.getElementAt(index);
            			tfScriptName.setText(object.toString());
            			// This applies the same leading-space rule as the list renderer, and the
            			// same empty-text exception applies here as well.
            			if (tfScriptName.getText().substring(0,1).equals(" ")) {
            				tfScriptName.setFont(ItalicTextFont);
            			} else {
            				tfScriptName.setFont(TextFont);
            			}
	    			} else {
            			tfScriptName.setText("");
	    			}
	    			updateButtonState();
        			}
        		}
            	);

	    constraints.gridwidth = 2;
        scriptNamesFrame.add(spGlobalScripts, constraints);
	    constraints.gridx = GridBagConstraints.RELATIVE;
    	tfScriptName = new JTextField(10);
    	tfScriptName.addActionListener(this);
    	tfScriptName.requestFocus();
        btnRun = new JButton(bundle.getString("TRM202"));
        btnRun.setMnemonic(bundle.getMnemonic("TRM202"));
        btnRun.addActionListener(this);
        btnStop = new JButton(bundle.getString("TRM203"));
        btnStop.setMnemonic(bundle.getMnemonic("TRM203"));
        btnStop.addActionListener(this);
        btnRecord = new JButton(bundle.getString("TRM204"));
        btnRecord.setMnemonic(bundle.getMnemonic("TRM204"));
        btnRecord.addActionListener(this);
        btnStopRecord = new JButton(bundle.getString("TRM205"));
        btnStopRecord.setMnemonic(bundle.getMnemonic("TRM205"));
        btnStopRecord.addActionListener(this);
        btnOpen = new JButton(bundle.getString("TRM206"));
        btnOpen.setMnemonic(bundle.getMnemonic("TRM206"));
        btnOpen.addActionListener(this);
        btnDelete = new JButton(bundle.getString("TRM207"));
        btnDelete.setMnemonic(bundle.getMnemonic("TRM207"));
        btnDelete.addActionListener(this);

        // Create operation buttons panel.
        //
    	JPanel pnlOperationsPanel = new JPanel(new GridBagLayout());
    	GridBagConstraints gbcButton = new GridBagConstraints();
    	gbcButton.gridwidth = 1;
    	gbcButton.gridx = 0;
        gbcButton.gridy = GridBagConstraints.RELATIVE;
        gbcButton.fill = GridBagConstraints.BOTH;
        gbcButton.insets = new Insets(1, 3, 1, 3);
        gbcButton.weightx = 0.5;
        gbcButton.weighty = 0;
    	pnlOperationsPanel.add(tfScriptName, gbcButton);
    	pnlOperationsPanel.add(btnRun, gbcButton);
    	pnlOperationsPanel.add(btnStop, gbcButton);
    	pnlOperationsPanel.add(btnRecord, gbcButton);
    	pnlOperationsPanel.add(btnStopRecord, gbcButton);
    	pnlOperationsPanel.add(btnOpen, gbcButton);
    	pnlOperationsPanel.add(btnDelete, gbcButton);
    	// The operations panel spans 7 rows, one for the text field and one for each of the six
    	// buttons stacked beside the list.
    	constraints.gridheight = 7;
        scriptNamesFrame.add(pnlOperationsPanel, constraints);
        constraints.gridwidth = 1;
    	constraints.gridheight = 1;
    	constraints.gridx = 0;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = 1;
        startupScriptFrame = new JPanel(new GridLayout(1, 1));
        startupScriptFrame.setBorder(BorderFactory.createTitledBorder(
                                         BorderFactory.createEtchedBorder(),
                                         bundle.getString("TRM209"),
                                         TitledBorder.LEFT,
                                         TitledBorder.DEFAULT_POSITION,
                                         BorderTitleFont,
                                         Colors.borderTextForeground()));
        cbStartupScript = new JComboBox();
        cbStartupScript.addActionListener(this);
    	ItalicListCellRenderer cbRenderer = new ItalicListCellRenderer();
       	cbStartupScript.setRenderer(cbRenderer);
        startupScriptFrame.add(cbStartupScript);

        // Create the panel for the statusbar.
        //
        statusBar = new StatusBar();
    	statusBar.setBorder(BorderFactory.createEmptyBorder(4,0,2,0));
    	statusBarMessageAreaText = " ";
    	statusBarMessageArea = new JLabel(statusBarMessageAreaText);
    	statusBarHandle=statusBar.addComponent(statusBarMessageArea, 0);

        // Add the new components to the ClientPane to lay out the panel.
    	//
    	clientPane.add(scriptNamesFrame, constraints);
    	clientPane.add(statusBar, constraints);
    	// The startup-script frame sits in column 2 of row 0, to the right of the scripts frame,
    	// at its natural size plus 20 pixels of internal width.
    	constraints.gridx = 2;
        constraints.gridy = 0;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.ipadx = 20;
    	clientPane.add(startupScriptFrame, constraints);
    	// The preferred width is pinned to the minimum width so the panel does not grow wider than
    	// its contents need.
    	clientPane.setPreferredSize(new Dimension(clientPane.getMinimumSize().width,
                                                  clientPane.getPreferredSize().height));

    	// Add the ClientPane object to the user interface.
        //
        add(clientPane, BorderLayout.CENTER);

        // Establish trace exit for this method.
        //
        function.exit();
        }

    //---------------------------------------------------------------------------
    //  Method:  requestInitialFocus
    //
    //  Purpose: Give the script name field the initial focus.
    //---------------------------------------------------------------------------
    public void requestInitialFocus() { tfScriptName.requestFocus(); }

    //---------------------------------------------------------------------------
    //  Method:  updateButtonState
    //
    //  Purpose: Update possible states of all selectable buttons.
    //---------------------------------------------------------------------------
    public void updateButtonState() {

	    // Trace the entry into the method.
		//
		final Function function = unit.entry(entryOf.Public, "updateButtonState");

		// Grab the name of the selected script
		//
		int index;
		boolean immutable = false;
		// A script counts as immutable only when the adapter returns it and it reports itself
		// immutable. A name the adapter does not know leaves the buttons editable.
		if ((index = lbGlobalScripts.getSelectedIndex()) >= 0) {
			ScriptListObject object = (ScriptListObject) scripts.getElementAt(index);
			String name = object.toString();
			TerminalScript script = _adapter.getScript(name);
			if (script != null) {
				if (script.isImmutable())
					immutable = true;
				}
			}

        // Start with run enabled and stop disabled.
        //
        btnRun.setEnabled(true);
        btnStop.setEnabled(false);

        // Only allow recording if the user is authorized.
        //
		if (UserManager.getCurrentUser().isPermitted("KFW/TERMINAL_SCRIPT/*/MODIFY"))
        	btnRecord.setEnabled(true);
		else
			btnRecord.setEnabled(false);
        btnStopRecord.setEnabled(false);
        btnOpen.setEnabled(false);

        if (lbGlobalScripts.getSelectedIndex() < 0) {
            btnDelete.setEnabled(false);
            btnRun.setEnabled(false);
	        }
        else {
        	// Without MODIFY permission, Delete keeps whatever state it had before, because
        	// nothing disables it in this branch.
        	if (UserManager.getCurrentUser().isPermitted("KFW/TERMINAL_SCRIPT/*/MODIFY"))
        		if (immutable)
        			btnDelete.setEnabled(false);
        		else
        			btnDelete.setEnabled(true);
            btnRun.setEnabled(true);
	        }

        // Text typed in the field alone enables Open (with VIEW permission) and Delete (with
        // MODIFY permission and not immutable), even with no list selection.
        if (!tfScriptName.getText().equals("")) {
			if (UserManager.getCurrentUser().isPermitted("KFW/TERMINAL_SCRIPT/*/VIEW"))
            	btnOpen.setEnabled(true);
			if (!immutable)
	        	if (UserManager.getCurrentUser().isPermitted("KFW/TERMINAL_SCRIPT/*/MODIFY"))
                	btnDelete.setEnabled(true);
        }

        // Enable the Run and Record buttons accordingly.
        //
        if (_adapter.isPlayerActive()) {
            btnRun.setEnabled(false);
            btnStop.setEnabled(true);
            btnRecord.setEnabled(false);
            btnStopRecord.setEnabled(false);
        } else if (_adapter.isRecorderActive()) {
            btnRecord.setEnabled(false);
			if (UserManager.getCurrentUser().isPermitted("KFW/TERMINAL_SCRIPT/*/MODIFY"))
	            btnStopRecord.setEnabled(true);
            btnRun.setEnabled(false);
            btnStop.setEnabled(false);
        }

		// Be sure to trace the exit from this method.
		//
		function.exit();
		}

    //---------------------------------------------------------------------------
    //  Method:  renderComponent
    //
    //  Purpose: Instruct the component to paint itself.
    //---------------------------------------------------------------------------
    public void renderComponent() {

        // Establish trace entry for this method.
        //
    	final Function function = unit.entry(entryOf.Public, "renderComponent");

        // Perform necessary updates and indicate the component layout is invalid.
        //
        updateButtonState();
        revalidate();

        // Establish trace exit for this method.
        //
        function.exit();
        }

    //---------------------------------------------------------------------------
    //  Method:  validateFields
    //
    //  Purpose: Validate that fields in this interface are correct.
    //---------------------------------------------------------------------------
    public boolean validateFields() {

        // Establish trace entry for this method.
        //
    	final Function function = unit.entry(entryOf.Public, "validateFields");

        return (function.exitFunction (true));
        }

    //-------------------------------------------------------------------------------------------------------------------
    //  Method:  refresh
    //
    //  Purpose: Request that the component display again.  (e.g. like a 'repaint').
    //-------------------------------------------------------------------------------------------------------------------
    public void refresh() {

        // Establish trace entry for this method.
        //
    	final Function function = unit.entry(entryOf.Public, "refresh");

        renderComponent();

        // Establish trace exit for this method.
        //
        function.exit();
        }

    //---------------------------------------------------------------------------
    //  Method:  actionRun
    //
    //  Purpose: Use the adapter to run the specified script.
    //---------------------------------------------------------------------------
    public void actionRun() {

        // Establish trace entry for this method.
        //
    	final Function function = unit.entry(entryOf.Public, "actionRun");

	    // Obtain the script name from the selected field.
		//
    	scriptName = tfScriptName.getText();
	      	
      	if (!scriptName.equals("")) {

	      	// Use the adapter to run the specified script.
    		//
	      	if (!_adapter.startPlayer(scriptName))
    			displayMessage(bundle.getString("TRM210"));
    		}
    	else
    		displayMessage(bundle.getString("TRM211"));

        // Establish trace exit for this method.
        //
        function.exit();
        }

    //---------------------------------------------------------------------------
    //  Method:  actionStop
    //
    //  Purpose: Use the adapter to stop a script playback or record session.
    //---------------------------------------------------------------------------
    public void actionStop() {

        // Establish trace entry for this method.
        //
    	final Function function = unit.entry(entryOf.Public, "actionStop");

		// Use the adapter to stop the player or recorder.
        //
    	if (_adapter.isPlayerActive())
    		_adapter.stopPlayer();
		else if (_adapter.isRecorderActive())
			_adapter.stopRecorder();
		else
			displayMessage(bundle.getString("TRM212"));

        // Establish trace exit for this method.
        //
        function.exit();
        }

    //---------------------------------------------------------------------------
    //  Method:  actionRecord
    //
    //  Purpose: Use a TerminalScriptPrompt to record a script from the associated
    //           terminal.
    //---------------------------------------------------------------------------
    public void actionRecord() {

        // Establish trace entry for this method.
        //
    	final Function function = unit.entry(entryOf.Public, "actionRecord");

		// Use the adapter to start the recorder and prompt for the script attributes that
    	// are necessary before recording starts.
    	//
    	if (!_adapter.isRecorderActive()) {
        	// The prompt is given a null parent. Its run call is taken to return only after the
        	// user finishes, because its results are read right after it.
        	TerminalScriptPrompt prompt = new TerminalScriptPrompt(null,_adapter,bundle.getString("TRM300"));
        	prompt.run();
        	String name = prompt.getScriptName();
        	int timeout = prompt.getTimeout();
        	boolean inSubdir = prompt.getLocalScript();
        	boolean noEdit = prompt.getNoEdit();
        	prompt=null;

        	// A null name means the prompt was cancelled, and no recording is started.
        	if (name != null) {
        		scriptName = name;
	        	if (!_adapter.startRecorder(name,timeout,inSubdir,noEdit))
	        		displayMessage(bundle.getString("TRM213"));
        		}
    		}
		else
			displayMessage(bundle.getString("TRM215"));

        // Establish trace exit for this method.
        //
        function.exit();
        }

    //---------------------------------------------------------------------------
    //  Method:  actionStopRecord
    //
    //  Purpose: Use the adapter to stop the recording of a script.
    //---------------------------------------------------------------------------
    public void actionStopRecord() {

        // Establish trace entry for this method.
        //
    	final Function function = unit.entry(entryOf.Public, "actionStopRecord");

		// Use the adapter to stop the recorder.
		//
    	if (_adapter.isRecorderActive()) {
    		if (!_adapter.stopRecorder())
    			displayMessage(bundle.getString("TRM214"));
    		}
		else
			displayMessage(bundle.getString("TRM216"));

		// Reset the interface.
		//
		updateComponentFromState();
		refresh();

        // Establish trace exit for this method.
        //
        function.exit();
        }

    //---------------------------------------------------------------------------
    //  Method:  actionEdit
    //
    //  Purpose: Utilize the adapter to edit the specified script.
    //---------------------------------------------------------------------------
    public void actionEdit() {

        // Establish trace entry for this method.
        //
    	final Function function = unit.entry(entryOf.Public, "actionEdit");

    	// Obtain the script name from the selected field.
		//
		String name = tfScriptName.getText();


		//---------------------------------------------------------------------------------------------------------------
		// Create a TerminalScriptEditor so that the user may modify the script.
		//---------------------------------------------------------------------------------------------------------------
		TerminalScriptEditor dialog = new TerminalScriptEditor(name,_adapter);
		// The dialog is made modal so the list is rebuilt only after the user has finished
		// editing.
		dialog.setModal(true);
		dialog.run();

		// Reset the interface.
		//
		updateComponentFromState();
		refresh();

        // Establish trace exit for this method.
        //
        function.exit();
        }

    //---------------------------------------------------------------------------
    //  Method:  actionDelete
    //
    //  Purpose: Use the adapter to delete the specified script.
    //---------------------------------------------------------------------------
    public void actionDelete() {

        // Establish trace entry for this method.
        //
    	final Function function = unit.entry(entryOf.Public, "actionDelete");

    	// The name to delete comes from the text field, not from the selected list entry, so the
    	// two can differ if the user edited the field. A name typed with no list row selected is
    	// removed from the adapter as well.
    	String name = tfScriptName.getText();
    	int index = lbGlobalScripts.getSelectedIndex();
	    if (index >= 0) {
	    	ScriptListObject object = (ScriptListObject) scripts.getElementAt(index);
	    	scripts.removeElementAt(index);
	    	tfScriptName.setText("");
	    	// The field is already cleared just above, so this branch changes nothing.
	    	if (scripts.size() <= 0) {
	    		tfScriptName.setText("");
	    		}
	    	lbGlobalScripts.repaint();
	    	}
	    _adapter.removeScript(name);
	    // If this script was the startup script and is gone, remove it from being a
		//  startup script.
		//
		if (name.equals(currentStartupScript) && _adapter.getScript(name) == null) {
			_adapter.setStartupScript("");
			}

	    // Reset the interface.
		//
		updateComponentFromState();
		refresh();

        // Establish trace exit for this method.
        //
        function.exit();
        }

    //---------------------------------------------------------------------------
    //  Method:  actionPerformed
    //
    //  Purpose: Interact with the buttons and fields for terminal script editing.
    //---------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {

        // Establish trace entry for this method.
        //
    	final Function function = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");

        // Be sure to reset the message area to blank
        //
        displayMessage(" ");

    	// Perform the appropriate action.
    	//
        if (e.getSource() == btnRun)
            actionRun();
        else if (e.getSource() == btnStop)
            actionStop();
        else if (e.getSource() == btnRecord)
            actionRecord();
        else if (e.getSource() == btnStopRecord)
            actionStopRecord();
        else if (e.getSource() == btnDelete)
            actionDelete();
        else if (e.getSource() == btnOpen)
            actionEdit();
        else if (e.getSource() == tfScriptName && UserManager.getCurrentUser().isPermitted("KFW/TERMINAL_SCRIPT/*/VIEW"))
            actionEdit();
        else if (e.getSource() == cbStartupScript) {

        		// This skips startup-script changes that updateComponentFromState causes while it
        		// repopulates the combo box.
        		if (!_noUpdate) {

		            String script = (String) cbStartupScript.getSelectedItem();
		            // The localized "none" entry is stored as the empty string, the same value the
		            // adapter uses for no startup script.
		            if (script.equals(_none))
		            	script = "";
		            // currentStartupScript is re-read after setting, so later comparisons match
		            // whatever the adapter actually stored.
		            if (!currentStartupScript.equals(script)) {
		            	_adapter.setStartupScript(script);
		                currentStartupScript = _adapter.getStartupScript();
		                // If the startup script was changed, mark the
		                //  workspace as changed.
		                //
		                if (_adapter instanceof TerminalEmulatorAdapter) {
		                	// Only a TerminalEmulatorAdapter exposes a workspace to flag. Other
		                	// adapters change the startup script without marking anything changed.
		                	Workspace workspace = ((TerminalEmulatorAdapter)_adapter).getWorkspace();
		                	if (workspace != null)
		                		workspace.setWorkspaceChanged(true);
		                	}
		            	}

        			}
        	}
        

        // Update the button states as required.
        //
        updateButtonState();

        // Establish trace exit for this method.
        //
        function.exit();
        }

    //---------------------------------------------------------------------------
    //  Method:  updateTerminalType
    //---------------------------------------------------------------------------
    public void updateTerminalType(String terminalType, boolean clearStartup) {

        final Function function = unit.entry(entryOf.Public,"updateTerminalType (String, boolean)");

		currentTerminalType = terminalType;
		scriptNamesFrame.setBorder(BorderFactory.createTitledBorder(
                                       BorderFactory.createEtchedBorder(),
                                       bundle.getString("TRM201")+currentTerminalType,
									   TitledBorder.LEFT,
                                       TitledBorder.DEFAULT_POSITION,
                                       BorderTitleFont,
                                       Colors.borderTextForeground()));

        // Clear the startup script if requested.
        //
		if (clearStartup)
			_adapter.setStartupScript("");

		// Reset the interface.
		//
		updateComponentFromState();
		refresh();

		// Be sure to trace the exit from this method.
		//
		function.exit();
		}


    //-----------------------------------------------------------------------------
    //  Method:  updateComponentFromState
    //
    //  Purpose: Interact with the adapter to place any changed data back into the
    //           user interface components.
    //-----------------------------------------------------------------------------
    public void updateComponentFromState() {

        // Establish trace entry for this method.
        //
    	final Function function = unit.entry(entryOf.Public, "updateComponentFromState");

        // The model is emptied first, so every rebuild starts from the adapter's current set of
        // scripts.
        String name = tfScriptName.getText(); // read before emptying the list clears the field
        scripts.removeAllElements();

        // The sorted buffer is reset and sized from the configured property before it is filled.
        // It is emptied again after being copied into the list model.
        sortedArrayInitialization();
        for (Enumeration e=_adapter.scripts(); e.hasMoreElements();) {

        	// Grab a script name from the adapter.
        	//
        	String scriptName = (String)e.nextElement();
        	TerminalScript script = _adapter.getScript(scriptName);
        	
			// Store the name of the terminal scripts information.
			//
			String tsScriptName = "";
			String tsScriptTerminalType = "";
			
			if (script != null) {
				tsScriptName = script.getName();
				tsScriptTerminalType = script.getScriptTerminalType();
			}

        	// If there is a script type, then we can screen by terminal type.
        	//
        	if (function.isTracing(classOf.Detail))
        		function.print("Filter script names by Terminal Type " + 
				               "(currentTerminalType:" + currentTerminalType + ")" +
				               "(scriptName:" + scriptName + ")" +
				               "(tsScriptName:" + tsScriptName + ")" +
				               "(tsScriptTerminalType:" + tsScriptTerminalType + ")");

        	// A name is kept when it equals the script's own name, or when it equals that name
        	// with one leading character in front (for example " abc" for a script named "abc").
        	// The substring(1) call throws on an empty name. When script is null its name stays
        	// "", so only a one-character adapter name passes, and the next line would then
        	// dereference a null script.
        	if (scriptName.equals(tsScriptName) || tsScriptName.equals(scriptName.substring(1))) 
			{

        		// When script is null, the equality test above has only let a one-character name
        		// through, and that case reaches this call.
        		if (script.compatibleTerminalType(currentTerminalType))
        		{
                    // Insert in sorted order until sortedArrayMaximumCount is reached.
                    sortedArrayInsert(scriptName);

        		}
        		else if (function.isTracing(classOf.Detail))
        		{
        			function.print("Skip (scriptName:" + scriptName + ")");
        		}
        	}

		}

    	// Add the list of scripts gathered above; they are already in sorted
		// order, so a linear scan is enough.
		//
        ScriptListObject object = null;
		// The model is filled in buffer order, which is already sorted, so no further sorting is
		// needed.
		for (int i=0 ; i < sortedArrayCurrentCount ; i++) {
            object = new ScriptListObject(sortedArray[i], true);
        	scripts.addElement(object);
            if (function.isTracing(classOf.Detail))
                function.print("Add (scriptName:" + scriptName + ")");
        	}       

		// Clearing sets only the used slots to null and resets the count and the full flag,
		// leaving the buffer ready for the next rebuild.
		sortedArrayClear();

    	// If the user interface had an existing selection, preserve it.
    	//
		if (!name.equals("")) {
			Enumeration i = scripts.elements();
			while (i.hasMoreElements()) {
				ScriptListObject o = (ScriptListObject) i.nextElement();
				if (name.equals(o.name)) {
					lbGlobalScripts.setSelectedValue(o,true);
					break;
					}
				}
			}

    	// Add all scripts to the startup script list for selection.
    	//
		currentStartupScript = _adapter.getStartupScript();
		// _noUpdate is raised while the combo box is being emptied and refilled, because
		// removeAllItems and addItem fire action events. Without it, actionPerformed would treat
		// the repopulation as a user choice and write a startup script back to the adapter. The
		// flag is cleared before setSelectedItem, so that call and the later addItem calls still
		// reach actionPerformed. They only cause a write when the selection differs from
		// currentStartupScript.
		_noUpdate = true;
		if (cbStartupScript.getItemCount() > 0)
			cbStartupScript.removeAllItems();
		cbStartupScript.addItem(_none);
		_noUpdate = false;
		if (currentStartupScript.equals("")) {
			cbStartupScript.setSelectedItem(_none);
			}
        for (Enumeration e=scripts.elements(); e.hasMoreElements();) {
			name = ((ScriptListObject) e.nextElement()).toString();
        	cbStartupScript.addItem(name);
			// The startup script is selected only if it appears among the filtered names. If it
			// belongs to another terminal type or was dropped at capacity, the selection stays at
			// the first item added.
			if (currentStartupScript.equals(name))
				cbStartupScript.setSelectedItem(name);
        	}

        // Establish trace exit for this method.
        //
        function.exit();
        }

    //----------------------------------------------------------------------------------------------------------------------
    //  Method:  getStartupScript
    //
    //  Purpose: Return the name of the script which will be run when the terminal is started.
    //----------------------------------------------------------------------------------------------------------------------
    public String getStartupScript() {

        // A stored value equal to the "none" label is reported as no startup script, using "".
        return ((_none.equals(currentStartupScript)) ? "" : currentStartupScript);
    }

    //----------------------------------------------------------------------------------------------------------------------
    //  Method:  scriptStateEvent
    //----------------------------------------------------------------------------------------------------------------------
    public void scriptStateEvent(TerminalScript.StateEvent event) {

        final Function function = unit.entry(entryOf.Public, "scriptStateEvent");

    	int state = event.getState();

        if (function.isTracing(classOf.Detail))
        	function.print("(StateEvent:" + state + ")");

    	// Only state value 3 triggers a delayed full rebuild of the list. Every state change
    	// refreshes the button states.
    	if (state == 3)
    		deferredUpdate();
		updateButtonState();

        function.exit();
        }

    //----------------------------------------------------------------------------------------------------------------------
    //  Method:  scriptPromptEvent
    //----------------------------------------------------------------------------------------------------------------------
    public void scriptPromptEvent(TerminalScript.StateEvent event) {

        final Function function = unit.entry(entryOf.Public, "scriptPromptEvent");
        
        function.exit();
        }

    //----------------------------------------------------------------------------------------------------------------------
    //  Method:  scriptMsgEvent
    //----------------------------------------------------------------------------------------------------------------------
    public void scriptMsgEvent(TerminalScript.StateEvent event) {

        final Function function = unit.entry(entryOf.Public, "scriptMsgEvent");
        
        function.exit();
        }

    //----------------------------------------------------------------------------------------------------------------------
    //  Method:  deferredUpdate
    //
    //  Purpose: Update the interface from a separate thread after a short delay.
    //----------------------------------------------------------------------------------------------------------------------
    private void deferredUpdate() {

        // Establish trace entry for this method.
        //
    	final Function function = unit.entry(entryOf.Public, "deferredUpdate");
        
    	// A plain new thread waits 500 ms after the state event, then hands the rebuild to the event
    	// dispatch thread, which also runs the user's rebuilds and cleanup; a panel cleaned up by then
    	// is left alone. An interrupted sleep is ignored, and the update still runs.
    	new Thread() {

    			public void run() {
        			final Function function = unit.entry(entryOf.Public, "deferredThread.run");
    				try {
    					Thread.sleep(500);
    					}
    				catch (Exception e) {
    					}
    				SwingUtilities.invokeLater(new Runnable() {
    					public void run() {
    						if (_adapter != null) {
    							updateComponentFromState();
    							refresh();
    							}
    						}
    					});
		        	function.exit();
    				}

    			}.start();

        // Establish trace exit for this method.
        //
        function.exit();
        }

    //----------------------------------------------------------------------------------------------------------------------
    //  Method:  displayMessage
    //
    //  Purpose: Display any messages in the status bar.
    //----------------------------------------------------------------------------------------------------------------------
    private void displayMessage(String message) {

        // Establish trace entry for this method.
        //
    	final Function function = unit.entry(entryOf.Public, "displayMessage");

    	statusBarMessageArea.setText(message);

        // Establish trace exit for this method.
        //
        function.exit();
        }

    //---------------------------------------------------------------------------
    //  Method:  cleanup
    //
    //  Purpose: Manage reference pointers and deallocation cleanup work.
    //---------------------------------------------------------------------------
    public void cleanup() {

        // Establish trace entry for this method.
        //
    	final Function function = unit.entry(entryOf.Public, "cleanup");

    	setVisible(false);

    	if (btnRun != null) { btnRun.removeActionListener(this); btnRun = null; }
    	if (btnStop != null) { btnStop.removeActionListener(this); btnStop = null; }
    	if (btnRecord != null) { btnRecord.removeActionListener(this); btnRecord = null; }
    	if (btnStopRecord != null) { btnStopRecord.removeActionListener(this); btnStopRecord = null; }
    	if (btnOpen != null) { btnOpen.removeActionListener(this); btnOpen = null; }
    	if (btnDelete != null) { btnDelete.removeActionListener(this); btnDelete = null; }
    	if (tfScriptName != null) { tfScriptName.removeActionListener(this); tfScriptName = null; }
    	if (cbStartupScript != null) { cbStartupScript.removeActionListener(this); cbStartupScript = null; }
    	clientPane.remove(statusBar);
    	statusBar = null;
    	statusBarHandle = null;
    	statusBarMessageAreaText = null;

    	clientPane.remove(scriptNamesFrame);
    	scriptNamesFrame = null;

    	clientPane.remove(startupScriptFrame);
    	startupScriptFrame = null;

    	// The listener is removed before _adapter is nulled. Doing it in the other order would
    	// throw, and the adapter would keep a reference to this panel.
    	_adapter.removeScriptListener(this);
    	
    	scripts = null;
    	scriptName = null;
    	_adapter = null;
    	
        // Establish trace exit for this method.
        //
        function.exit();
        }

	/**
	 * These fields are initialized before the constructor body runs, so _none is available to
	 * updateComponentFromState during construction.
	 */
	private boolean _noUpdate = false;
	String _none = bundle.getString("TRM217");

	private int TERMINAL_SCRIPT_ENTRIES_MINIMUM = 0;
	private int TERMINAL_SCRIPT_ENTRIES_MAXIMUM = 1024;
	private int TERMINAL_SCRIPT_ENTRIES_DEFAULT = 256;

	private int sortedArrayMaximumCount;
    private String sortedArray[];
    private int sortedArrayCurrentCount;
    private int sortedArrayCurrentPtr;  
    private boolean sortedArrayIsFull;

    private void sortedArrayInitialization() {

        final Function function = unit.entry(entryOf.Public, "sortedArrayInitialization");

        String key = CNPGlobalAppContext.getProperty(bundle.getString("-5215"));

		/*
		|  Use the configured entry count if it was passed, clamped to the minimum and
		|  maximum. If parsing fails then use TERMINAL_SCRIPT_ENTRIES_DEFAULT.
   		*/
	    if (key != null)
	    { 
	        if (function.isTracing(classOf.Detail))
	        	function.print("(A) detected (/d:cnp.terminal.script.entries=" + key + ")");
   		    try {
	   		    // Integer.valueOf throws NumberFormatException on text such as "abc" or "", and
	   		    // the catch below then falls back to the default of 256. A value such as "5000" is
	   		    // clamped to 1024, and "-3" is clamped to 0.
	   		    sortedArrayMaximumCount = Integer.valueOf(key).intValue();
	   		    if (sortedArrayMaximumCount < TERMINAL_SCRIPT_ENTRIES_MINIMUM)
	   		        sortedArrayMaximumCount = TERMINAL_SCRIPT_ENTRIES_MINIMUM;
	   		    else if (sortedArrayMaximumCount > TERMINAL_SCRIPT_ENTRIES_MAXIMUM)
	   		        sortedArrayMaximumCount = TERMINAL_SCRIPT_ENTRIES_MAXIMUM;
		        }
		    catch (Exception e)
		    {
	        	if (function.isTracing(classOf.Detail))
		    	    function.print("(B) ignoring invalid (/d:cnp.terminal.script.entries:" + key + ")");
		        sortedArrayMaximumCount = TERMINAL_SCRIPT_ENTRIES_DEFAULT;
		    }
	    }
	    else
	    {	        	
	        sortedArrayMaximumCount = TERMINAL_SCRIPT_ENTRIES_DEFAULT;
	    }

        if (function.isTracing(classOf.Detail))
        	function.print("(C) using (sortedArrayMaximumCount:" + sortedArrayMaximumCount + ")");

	    // A new array is allocated on every refresh, so a changed property takes effect the next
	    // time the list is rebuilt.
	    sortedArray = new String[sortedArrayMaximumCount];
	    for (int i=0 ; i < sortedArray.length ; i++)
	    {
	        sortedArray[i] = null;
	    } 
	    sortedArrayCurrentCount = 0;
	    sortedArrayIsFull = false;

        function.exit();
    }

    private void sortedArrayInsert(String scriptName) {

        final Function function = unit.entry(entryOf.Public, "sortedArrayInsert");
        
        if (function.isTracing(classOf.Detail))
       		function.print("(A) processing (scriptName:" + scriptName + ")");

        boolean middle = false;
        
        // Once the capacity is reached, later names are dropped silently, even if they would sort
        // before entries already kept. With a maximum of 0 every name is dropped and the list
        // comes out empty.
        if (sortedArrayCurrentCount < sortedArrayMaximumCount)
        {      
            for (int ptr=0 ; ptr < sortedArrayCurrentCount ; ptr++)
            {
                // The comparison is String.compareTo, so the order is by UTF-16 code unit and
                // case-sensitive: "Zeta" sorts before "alpha", and " x" (leading space) sorts
                // before every letter. Equal names do not stop the loop, so a duplicate is placed
                // after its existing copy.
                if (scriptName.compareTo(sortedArray[ptr]) < 0)
                {
					int i;

                    /* shift existing content up one position */
                    i = sortedArrayCurrentCount - 1;
                    // Shifting runs from the top down so no entry is overwritten before it is
                    // copied. Writing to i+1 stays in bounds because the caller has already
                    // checked that sortedArrayCurrentCount < sortedArrayMaximumCount.
                    while (i >= ptr)
                    {
                        sortedArray[i+1] = sortedArray[i]; 
                        i--;
                    }

                    /* move new entry into empty slot */
                    sortedArray[ptr] = scriptName;
                    sortedArrayCurrentCount++; 

                    if (function.isTracing(classOf.Detail))
	                    function.print("(B) inserting to middle of sortedArray"); 

                    middle = true;

                    break;
                }
            }

            /* append new entry to end of list */
            if (!middle)
            {
                // When no larger name was found, the new name is the largest so far and goes into
                // the first free slot.
                sortedArray[sortedArrayCurrentCount] = scriptName;
                sortedArrayCurrentCount++;
                if (function.isTracing(classOf.Detail))
			        function.print("(C) appending to end of sortedArray");
            }
        }
        else
        {
        	// sortedArray is full: drop scriptName and set the flag
            sortedArrayIsFull = true;
            if (function.isTracing(classOf.Detail))
			    function.print("(D) sortedArray is full");
        }

        function.exit();
    }

    private void sortedArrayClear() {

        final Function function = unit.entry(entryOf.Public, "sortedArrayClear");

		int i;
		
		for (i=0 ; i < sortedArrayCurrentCount ; i++)
		{
			sortedArray[i] = null;
		}
		sortedArrayCurrentCount=0;
		sortedArrayIsFull = false;

        function.exit();
    }
    }
