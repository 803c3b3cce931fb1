/*
 * Shows a modal dialog where the user enters a name and options for saving the current workspace
 * as a new one. The constructor loads a serialized panel and binds it to a data pool seeded with
 * defaults. It also attaches a document listener to the name field, so OK (button 1) is enabled
 * only while the text starts with a non-whitespace character. On OK the trimmed name is checked
 * against the navigator's duplicates. A unique name leads to saveWorkspace, which builds a
 * PropertySet for the workspace; a duplicate shows an error and clears the field.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.kjr.JR_Utility;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.FixedLengthTextField;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class WorkspaceSaveDialog extends DialogAdapter {
	
	private static final String IBMCopyright = FW_Globals.IBMCopyright;
	/**
	 * Assigned by the static block at the end of the class; static initializers run in textual
	 * order at class initialization, so this null is replaced before any constructor or method
	 * runs.
	 */
	private static Unit unit=null;
	
	/**
	 * Creates the dialog for saving the given workspace under a new name.
	 */
	public WorkspaceSaveDialog(Container parent, String title, Workspace workspace) {
		super(parent, true, 11, true);
		Function f1=unit.entry(entryOf.Public,"WorkspaceSaveDialog(Container,String,Workspace)");
		
		this.workspace = workspace;
		setTitle(title);
		setResizable(true);
		
		// loadWorkspacePanel also assigns nameField, panelDataPool and checkBoxListener, so every
		// later step here depends on it running first; a null result leads to the
		// FailedOperationException below.
		panel = loadWorkspacePanel();
		if (panel != null) {
			getClientPane().add(panel, BorderLayout.CENTER);
			getWindow().pack();		
			nameField.requestFocus();
			// Registered only once the panel exists, so the nameField guard passes; OK is then
			// disabled because the name starts empty.
			registerComponentListeners();
			setStatus(" ");
			buttonPanel.setEnabled(1, false);

			Dimension screenSize = dialog.getToolkit().getScreenSize();
			// Centers the packed window: with a 1920x1080 screen and a 500x400 window the location
			// is (710, 340).
			dialog.setLocation((screenSize.width - getWindow().getSize().width) / 2, (screenSize.height - getWindow().getSize().height) / 2);
			f1.exit();
		}
		else {
			if (f1.isTracing(classOf.Error)) f1.print("Error: Construction of Workspace Save dialog has failed");
			throw new FailedOperationException();
		}
	}
	
	public void registerComponentListeners() {
		Function f2=unit.entry(entryOf.Public,"registerComponentListeners()");
		// Adding only while nameListener is null keeps repeated calls from attaching a second
		// listener, which would run syncOK twice per edit.
		if (panel != null && nameListener == null &&
			nameField != null) {
			super.registerComponentListeners();
			
			nameListener = new NameFieldListener();
			nameField.getDocument().addDocumentListener(nameListener);
		}
		f2.exit();
	}
	
	protected Component getInitialFocusComponent() {
		return nameField;
	}

	public void deregisterComponentListeners() {
		Function f3=unit.entry(entryOf.Public,"deregisterComponentListeners()");
		if (panel != null && nameListener != null &&	nameField != null) {
			
			nameField.getDocument().removeDocumentListener(nameListener);
			// Clearing the reference lets a later registerComponentListeners call attach a fresh
			// listener.
			nameListener = null;
		}
		f3.exit();
	}
	
	public boolean isOKPressed()  {
		Function f4=unit.entry(entryOf.Public,"isOKPressed()");
		// choice starts as CANCEL and becomes OK only in editOK after a successful save, so Cancel
		// or any other way of closing reports false.
		return f4.exitFunction(choice != CANCEL);
	}
	
	public void editOK(EditEvent e)    {
		Function f5=unit.entry(entryOf.Public,"editOK(EditEvent)");
		UIFeedbackMgr.setForegroundBusy((Component) getComponent(), true);
		// On success the window is not re-enabled because the dialog closes; the duplicate branch
		// re-enables it before asking for another name.
		JR_Utility.setEnabled(getWindow(), false);		
		setStatus(ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle").getString("WORKSPACE_SAVING_TEXT"));
			
		panel.getData();
		// The trimmed value under -1022 serves as the name; validateWSName and saveWorkspace read
		// the same key again.
		String name = ((String)panelDataPool.getCurrentValue("-1022")).trim();
		if(validateWSName(name)){
			saveWorkspace();
			UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false, true, false);
			choice = OK;
			close();
		}
		else{
			JOptionPane.showMessageDialog(getWindow(), msgBundle.getString("WORKSPACE_NAME_ALREADY_EXIST"), bundle.getString("KFWy0009d"), JOptionPane.ERROR_MESSAGE);
			UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false);
			JR_Utility.setEnabled(getWindow(), true);
			nameField.setText("");
			nameField.requestFocus();
		}
		f5.exit();
	}
	
	public boolean validateWSName(String name){
		Function f6=unit.entry(entryOf.Public,"validateWSName(String)");
		boolean valid=true;
		name.trim();
		String wsName = ((String)panelDataPool.getCurrentValue("-1022")).trim();
		// The name compared is read from the pool under -1022 and trimmed, so the panel data
		// fetched in editOK decides the result; valid turns false when the navigator reports a
		// duplicate.
		if(workspace.getNavigator().getNameDuplicate(wsName))
			valid=false;
		return f6.exitFunction(valid);	
	}
	
	public void editCancel(EditEvent e)    {
		Function f7=unit.entry(entryOf.Public,"editCancel(EditEvent)");
		end();
		close();
		f7.exit();
	}
	
	public void editHelp(EditEvent e) {
		Function f8=unit.entry(entryOf.Public,"editHelp(EditEvent)");
		HelpManager.loadTopic("kfw.dialog.workspaceproperties", null);
		f8.exit();
	}

	/** Saves the entered properties as a new workspace.
	 */
	private void saveWorkspace() {
		Function f9=unit.entry(entryOf.Private,"saveWorkspace()");
		
		//Add currently active workspace to history before switching to the new one.
		workspace.getNavigator().addToBackHistory();

		PropertySet prop = new PropertySet();
		String name = ((String)panelDataPool.getCurrentValue("-1022")).trim();
		// The text field already caps input at MAX_LENGTH_WS_NAME, and this cut applies the same
		// limit to the stored value: an 80-character name keeps its first 72 characters.
		if (name.length()>MAX_LENGTH_WS_NAME) name=name.substring(0,MAX_LENGTH_WS_NAME);
		prop.putProperty("-1022", name);
				
		String str = (String)panelDataPool.getCurrentValue("-1023");
		// A null value is stored as an empty string so the key is always present.
		if (str != null)
			prop.putProperty("-1023", str.trim());
		else 
			prop.putProperty("-1023", "");

		// Each of these checkbox values is copied only when true; an unchecked or missing value
		// leaves the key out.
		Boolean b = (Boolean)panelDataPool.getCurrentValue("-10101");
		if(b != null && b.booleanValue())
			prop.putProperty("-10101", true);

		b = (Boolean)panelDataPool.getCurrentValue("-10106");
		if(b != null && b.booleanValue())
			prop.putProperty("-10106", true);

		// Unlike the others, -1036 is always written and holds the inverse of its checkbox:
		// checked gives false, unchecked or null gives true.
		b = (Boolean)panelDataPool.getCurrentValue("-1036");
		if(b != null && b.booleanValue())
			prop.putProperty("-1036", false);
		else
			prop.putProperty("-1036", true);
			
		b = (Boolean)panelDataPool.getCurrentValue("-10107");
		if(b != null && b.booleanValue())
			prop.putProperty("-10107", true);

		b = (Boolean)panelDataPool.getCurrentValue("-1012");
		if(b != null && b.booleanValue())
			prop.putProperty("-1012", true);
			
		b = (Boolean)panelDataPool.getCurrentValue("-2069a");
		if(b != null && b.booleanValue())
			prop.putProperty("-2069a", true);
		
		workspace.saveAsNewWorkspace(prop, true);
		f9.exit();
	}
	
	public void cleanup() {
		super.cleanup();
		// The checkbox listener and the panel are cleaned up before their references are dropped,
		// after which they can no longer be reached.
		checkBoxListener.cleanup();
		if(panel != null) panel.cleanup();
		workspace = null;
		panel = null;
		nameField = null;
		nameListener = null;
		panelDataPool = null;
		checkBoxListener = null;
	}
		
	/**
	 * Synchronizes okButton's enabled state with the text in the nameField.
	 * okButton is disabled unless the text <b>begins</b> with a non-whitespace character.
	 */
	private void syncOK(Document doc) {
		boolean enable = false;
		// Only the first character counts: "  sales" keeps OK disabled while "sales " enables it;
		// an empty document or a getText failure leaves enable false.
		if (doc != null && doc.getLength() > 0) {
			try {
				String first = doc.getText(0, 1);
				if(!Character.isWhitespace(first.charAt(0)))
					enable = true;
			} catch (Exception exc) { }
		}
		buttonPanel.setEnabled(1, enable);
		nameField.requestFocus();
	}
	
	/**
	 * Load the Workspace properties panel.
	 * @return CPanel The properties panel.  If for any reason it cannot be loaded
	 *				then null is returned.
	 */
	private CPanel loadWorkspacePanel() {
		Function f15=unit.entry(entryOf.Private,"loadWorkspacePanel()");
	
		panel = KfwBundle.getBundle().getPanel("panels/workspacepanel.ser",false);
		if (panel != null) {

			// Get a reference to the nameField component
			nameField = (FixedLengthTextField)panel.getComponent("WS_NAME");
			nameField.setMaxLength(MAX_LENGTH_WS_NAME);
			
			// Initial values for the panel's data pool
			panelDataPool = new PBasedPanelDataPool();
			
			// Every key gets a typed default, so the String and Boolean casts in saveWorkspace
			// find those types even for untouched controls.
			panelDataPool.setInitialValue("-1022", "");
			panelDataPool.setInitialValue("-1023", "");
			panelDataPool.setInitialValue("-10101", new Boolean(false));
			panelDataPool.setInitialValue("-10106", new Boolean(false));
			panelDataPool.setInitialValue("-1036", new Boolean(false));
			panelDataPool.setInitialValue("-10107", new Boolean(false));
			panelDataPool.setInitialValue("-1012", new Boolean(false));
			panelDataPool.setInitialValue("-2069a", new Boolean(false));
			
			String mode = (String) workspace.getNavigator().getCurrentWorkspaceDef().getProperty("-1021", "");
			if (mode.equals("EVENT")) {
				// hide the home workspace option for event workspaces
				panel.getComponent("WS_HOME_OPTION").setVisible(false);
			}
						
			// Add a WorkspacePropertiesCheckBoxListener as the listener for the
			// checkboxes
			checkBoxListener = new WorkspacePropertiesCheckBoxListener(panel);
			// setData comes last so the panel is bound to a fully seeded pool, which editOK reads
			// after calling getData.
			panel.setData(panelDataPool);
		}
		return (CPanel) f15.exitFunction(panel);
	}

	private int OK = 0;
	private int CANCEL = 1;
	private int choice = CANCEL;
	private Workspace workspace;
	private CPanel panel;
	private FixedLengthTextField nameField;
	private NameFieldListener nameListener;
	private PanelDataPool panelDataPool;
	private WorkspacePropertiesCheckBoxListener checkBoxListener;
	/**
	 * Shared by the text field limit and the truncation in saveWorkspace.
	 */
	public static final int MAX_LENGTH_WS_NAME = 72;
	private Bundle bundle=KfwBundle.getBundle();
	private ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

	class NameFieldListener implements DocumentListener {
		public void insertUpdate(DocumentEvent e) {
			syncOK(e.getDocument());
		}
		public void removeUpdate(DocumentEvent e) {
			syncOK(e.getDocument());
		}
		public void changedUpdate(DocumentEvent e) {
			// Attribute changes are ignored.
		}
	}
	
	static { unit=new Unit("WorkspaceSaveDialog","candle.fw.pres.dialogs","1.16"); }
}
