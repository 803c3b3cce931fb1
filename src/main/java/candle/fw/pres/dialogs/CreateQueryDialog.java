/*
 * Shows a modal dialog for creating a query. It loads a serialized panel, seeds a data pool for
 * it, and keeps the OK button enabled only while the name field's text starts with a
 * non-whitespace character. On OK, the panel's values are pulled into the pool. They are then
 * copied into the query model under numeric property keys, together with the static data-source
 * and category state held by CreateQueryHandler, after which the dialog ends and closes. If the
 * panel cannot be loaded, the constructor throws FailedOperationException.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.kjr.JR_Utility;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class CreateQueryDialog extends DialogAdapter {

	private static Unit    unit = null;
	static {
	    unit = new Unit("CreateQueryDialog", "candle.fw.pres.dialogs", "1.3");
	}

	private CPanel		         panel;
	private JTextComponent		   nameField;
	private NameFieldListener	 nameListener;
	private PanelDataPool		   panelDataPool;	// Panel data is managed by a PanelDataPool
	private PBasedModel			   queryModel;
	/**
	 * Passed into the panel pool under "-4007" so the handler can preselect a category whose
	 * affinity overlaps this node's; it may be null.
	 */
	private PBased               selectedNode;

	/**
	 * The parameter <i>title</i> specifies the text to display as
	 * the dialog title.
	 */

	public CreateQueryDialog(Container parent, PBasedModel m, PBased n, String title) {
		
	    super(parent, true, 11, false);

		Function        function = unit.entry(entryOf.Public, "CreateQueryDialog(Container,String)");

		queryModel = m;
		selectedNode = n;
		
		setTitle(title);
		setResizable(false);

		// loadQueryPanel also assigns nameField and panelDataPool, so every step in this branch
		// depends on it returning a panel.
		if ((panel = loadQueryPanel()) != null) {
			getClientPane().add(panel, BorderLayout.CENTER);
			getWindow().pack();
			nameField.requestFocus();
			registerComponentListeners();
			// Index 1 is the same button syncOK toggles; it starts disabled so a dialog with no
			// typed name cannot be accepted until the document listener sees text.
			buttonPanel.setEnabled(1, false);
	
			// position the dialog to approx. center position
			Dimension screenSize = dialog.getToolkit().getScreenSize();
			// Centres the packed window, then shrinks its height by 200 while keeping the top-left
			// corner; for a 1024x768 screen and a 400x600 packed window the location is (312, 84)
			// and the final size 400x400.
			dialog.setLocation((screenSize.width -getWindow().getSize().width) /2, (screenSize.height -getWindow().getSize().height) /2);
			dialog.setSize(getWindow().getSize().width, getWindow().getSize().height -200);
		    function.exit();
		} else {
			if (function.isTracing(classOf.Error))
		        function.print("Error: Construction of Create Query dialog has failed");
			throw new FailedOperationException();
		}
	}
	
	protected Component getInitialFocusComponent() {
		
	    // Focus is requested through the panel handler here, and null is returned instead of a
	    // component.
	    setInitialFocus(CreateQueryHandler.QUERYNAME_FIELD);
		return null;
	}

	/**
	 * Set the field that should receive focus when the dialog opens.
	 *
	 * @param focus	The {@link CreateQueryHandler#QUERYNAME_FIELD}.
	 */
	
	private void setInitialFocus(int focus) {
		
	    // The handler comes from the panel; if none is set, focus is left unchanged.
	    CreateQueryHandler ch = (CreateQueryHandler) panel.getClassHandler();

		if (ch != null)
			ch.setFocus(focus);
	}

	public void registerComponentListeners() {

	    Function function = unit.entry(entryOf.Public, "registerComponentListeners()");

		if (panel != null) {
			// The null check on nameListener keeps repeated calls from attaching a second
			// listener; deregisterComponentListeners resets it so a later call can attach again.
			if (nameListener == null  &&  nameField != null) {
				nameListener = new NameFieldListener();
				nameField.getDocument().addDocumentListener(nameListener);
			}
		}
		function.exit();
	}
	
	public void deregisterComponentListeners() {
		
	    Function function = unit.entry(entryOf.Public, "deregisterComponentListeners()");

		if (panel != null) {
			if (nameListener != null  &&  nameField != null) {
				nameField.getDocument().removeDocumentListener(nameListener);
				nameListener = null;
			}
		}
		function.exit();
	}

	public void editOK(EditEvent e) {

	    Function function = unit.entry(entryOf.Public, "editOK(EditEvent)");

	    // The busy cursor and disabled window cover the copy from panel to model.
	    UIFeedbackMgr.setForegroundBusy((Component) getComponent(), true);
		JR_Utility.setEnabled(getWindow(), false);

		// Pulls the panel's current values into panelDataPool; the reads below depend on this
		// running first.
		panel.getData();

		queryModel.putProperty("-1022", panelDataPool.getCurrentValue("Name_Field"));
		
		String description = (String) panelDataPool.getCurrentValue("Description_Field");
		// A missing description is stored as an empty string, so "-1023" is set on every OK.
		if (description != null)
			queryModel.putProperty("-1023", description);
		else
			queryModel.putProperty("-1023", "");
		
        // Static state last filled by CreateQueryHandler.getData; it is null if that has not run
        // since the handler was last cleaned up.
        queryModel.putProperty("-2504", CreateQueryHandler.getSelectedDataSource());
        queryModel.putProperty("-2505", panelDataPool.getCurrentValue("SQL_Check_Box"));
               
		// use the selected category name to retrieve the associated affinity
		String affinity = CreateQueryHandler.lookUpAffinity((String) panelDataPool.getCurrentValue("Category_Chooser"));
		// lookUpAffinity maps a category name to the "-1020" value recorded when the list was
		// filled; a name added through the new-category button has no entry, so the chosen name
		// itself is stored.
		if (affinity != null) 
		    queryModel.putProperty("-1032", affinity);
		else
		    queryModel.putProperty("-1032", panelDataPool.getCurrentValue("Category_Chooser"));
		
		UIFeedbackMgr.setForegroundBusy((Component) getComponent(), false);

		// Reuses the cancel path to end and close the dialog once the model has been updated.
		editCancel(e);
		function.exit();
	}
	
	public void editCancel(EditEvent e) {
		
	    Function function = unit.entry(entryOf.Public, "editCancel(EditEvent)");
		end();
		close();
		function.exit();
	}

	public void editHelp(EditEvent e) {
		
	    Function function = unit.entry(entryOf.Public, "editHelp(EditEvent)");
		HelpManager.loadTopic("kfw.dialog.createquery", null);
		function.exit();
	}


	/*
	 * cleanup method for cleaning up panel data
	 */
	public void cleanup() {
		
	    // The base class is cleaned up before the panel, and fields are cleared afterwards so the
	    // dialog no longer holds the model or node.
	    super.cleanup();

		if (panel != null)
		    panel.cleanup();
		panel		      = null;
		
		nameField         = null;
		nameListener      = null;
		panelDataPool     = null;
		queryModel        = null;
		selectedNode      = null;
	}
	
	private void syncOK(Document d) {
		
	    boolean enable = false;

		// OK is enabled only for non-empty text whose first character is not whitespace: "abc" and
		// "a b" enable it, while " abc" and "" do not; if getText fails, the button is left
		// disabled.
		if (d != null  &&  d.getLength() > 0) {
			try {
				if ( ! Character.isWhitespace(d.getText(0,1).charAt(0)))
				    enable = true;
			}
			catch (Exception e) {}
		}
		buttonPanel.setEnabled(1, enable);
	}

	private CPanel loadQueryPanel() {

	    Function function = unit.entry(entryOf.Private, "loadQueryPanel()");

		final Bundle b   = KfwBundle.getBundle();

		// Returns null if the serialized panel cannot be loaded, which makes the constructor
		// throw.
		panel     = b.getPanel("panels/createquery.ser", false);

		if (panel != null) {
			// retrieve the end points from the panel
			nameField      = (JTextComponent) panel.getComponent("Name_Field");
			
			// create a pool to hold the values returned from the panel
			panelDataPool = new PBasedPanelDataPool();
			panelDataPool.setInitialValue("-1022", " ");
			
			panelDataPool.setInitialValue("-1023", " ");
			if (selectedNode != null) {
			    // this value is used to select the correct category from the list
			    panelDataPool.setInitialValue("-4007", selectedNode);
			}
			
			panel.setData(panelDataPool);
		}
		return (CPanel) function.exitFunction(panel);
	}


	class NameFieldListener implements DocumentListener {
		
		public void insertUpdate(DocumentEvent e) {
			syncOK(e.getDocument());
		}
		
		public void removeUpdate(DocumentEvent e) {
			syncOK(e.getDocument());
		}
		
		/**
		 * Attribute-only changes do not alter the text, so they need no OK check.
		 */
		public void changedUpdate(DocumentEvent e) {}
	}
}
