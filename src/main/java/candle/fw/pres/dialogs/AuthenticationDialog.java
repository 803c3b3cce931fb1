package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResString;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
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
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Modal prompt for a user id and password. OK stays disabled until the user id starts with a
 * non-whitespace character.
 */
public class AuthenticationDialog extends DialogAdapter
{
	// The ids for loading and retrieving data
	static String UserId = "NAME";
	static String PasswordId = "PASSWORD";

	private static Unit unit = null;
	static
	{
		unit = new Unit("AuthenticationDialog", "candle.fw.pres.dialogs", "1.2");
	}

	/** component instances */
	protected CPanel panel;
	protected Bundle bundle;
	protected JTextComponent useridField;
	protected JPasswordField passwordField;

	/** The panel data source */
	protected PanelDataPool panelDataPool;
	
	/** Indication that dialog was cancelled. **/
	protected boolean dialogCanceled = false;
	
	/** Exception that occurred during operation **/
	protected Exception dialogException;

	/**
	 * Construct a common authentication dialog.
	 * 
	 * @param owner
	 *            The dialog's owner
	 * @param title
	 *            The title the dialog
	 * @param size
	 *            Dimension of the dialog
	 * @param location
	 *            Point location of the dialog
	 */
	public AuthenticationDialog(Container owner, String title, Dimension size, Point location)
	{
		// Construction throws FailedOperationException from initDialog if the panel cannot be
		// loaded.
		super(owner, true, 3, true);
		Function ukn = null;

		ukn = unit.entry(entryOf.Public, "AuthenticationDialog(Container,String,Dimension,Point)");

		initDialog(title, size, location);

		ukn.exit();
	}

	/**
	 * Construct a common authentication dialog.
	 * 
	 * @param owner
	 *            The dialog's owner
	 * @param title
	 *            The title the dialog
	 * @param size
	 *            Dimension of the dialog
	 * @param location
	 *            Point location of the dialog
	 */
	public AuthenticationDialog(Dialog owner, String title, Dimension size, Point location)
	{
		super(owner, true, 3, true);
		Function ukn = null;

		ukn = unit.entry(entryOf.Public, "AuthenticationDialog(Dialog,String,Dimension,Point)");

		initDialog(title, size, location);

		ukn.exit();
	}

	/**
	 * Returns the entered value for "NAME" or "PASSWORD"; a null id gives null.
	 */
	public Object getData(String id)
	{
		Object value = null;

		if (id != null)
		{
			value = panelDataPool.getCurrentValue(id);
		}

		return value;
	}

	public void registerComponentListeners()
	{
		Function ukn = null;

		ukn = unit.entry(entryOf.Public, "registerComponentListeners()");

		// Without a panel the superclass behavior is used; the null check on the listener stops a
		// second registration.
		if (panel == null)
		{
			super.registerComponentListeners();
		}
		else if (textInputListener == null)
		{
			textInputListener = new TextInputFieldListener();

			if (useridField != null)
			{
				useridField.getDocument().addDocumentListener(textInputListener);
			}

			if (passwordField != null)
			{
				passwordField.getDocument().addDocumentListener(textInputListener);
			}
		}

		ukn.exit();
	}

	protected Component getInitialFocusComponent()
	{
		// use the user id field
		return useridField;
	}

	public void deregisterComponentListeners()
	{
		Function ukn = null;

		ukn = unit.entry(entryOf.Public, "deregisterComponentListeners()");

		// Listeners are detached before the superclass step, and textInputListener is reset so
		// they can be registered again.
		if (panel != null)
		{
			// Remove DocumentListeners
			if (textInputListener != null)
			{
				if (useridField != null)
				{
					useridField.getDocument().removeDocumentListener(textInputListener);
				}

				if (passwordField != null)
				{
					passwordField.getDocument().removeDocumentListener(textInputListener);
				}

				textInputListener = null;
			}
		}

		super.deregisterComponentListeners();

		ukn.exit();
	}
	public void editOK(EditEvent e)
	{
		Function ukn = null;

		ukn = unit.entry(entryOf.Public, "editOK(EditEvent)");

		// get data
		panel.getData();

		// close dialog
		close();

		ukn.exit();
	}

	public void editCancel(EditEvent e)
	{
		Function ukn = null;

		ukn = unit.entry(entryOf.Public, "editCancel(EditEvent)");

		dialogCanceled = true;
		// close dialog
		close();

		ukn.exit();
	}

	/**
	 * Indication that the request was cancelled.
	 * 
	 * @return true, false
	 */
	public boolean wasDialogCanceled()
	{
	   // A dialog whose panel was never loaded, or that has been cleaned up, always counts as
	   // canceled.
	   if ( panel == null)
	   {
	   	return true;
	   }	 
		return dialogCanceled;
	}
	
	/**
	 * Return any exception that occurred while processing the request.
	 * 
	 * @return The exception that occurred
	 */
	public Exception getException()
	{
		return dialogException;
	}

	void enableOK(boolean enable)
	{
		// Id 1 is the OK button in this button panel; syncOK uses 2 for Cancel.
		buttonPanel.setEnabled(1, enable);
	}

	public void cleanup()
	{
		Function ukn = null;

		ukn = unit.entry(entryOf.Public, "cleanup()");

		super.cleanup();

		// Listeners come off the documents before the panel and fields are released.
		if(textInputListener != null)
		{
			deregisterComponentListeners();
		}

		if(panel != null)
		{
			panel.cleanup();
		}

		panel = null;
		bundle = null;
		panelDataPool = null;

		dialogException = null;

		ukn.exit();
	}

	private void initDialog(String title, Dimension size, Point location) throws FailedOperationException
	{
		Function ukn = null;

		ukn = unit.entry(entryOf.Private, "initDialog(String,Dimension,Point)");

		bundle = KfwBundle.getBundle();

		// Initialize the title of the dialog
		setTitle(title);

		// Set the dialog's resizable property
		setResizable(true);

		// Load the panel and data pool for the user id and password fields on
		// the panel
		panel = KfwBundle.getBundle().getPanel("panels/AuthenticationPanel.ser", false);
		if(panel != null)
		{
			// Get the user id and password fields
			useridField = (JTextComponent) panel.getComponent(UserId);
			// Tags each document with its field name so syncOK can tell which field fired.
			useridField.getDocument().putProperty("-1020", UserId);

			passwordField = (JPasswordField) panel.getComponent(PasswordId);
			passwordField.getDocument().putProperty("-1020", PasswordId);

			// Initialize the panel's data
			panelDataPool = new PBasedPanelDataPool();
			panel.setData(panelDataPool);

			// Add the panel to the client GUI
			getClientPane().add(panel, BorderLayout.CENTER);

			// Pack the client panel
			getWindow().pack();

			// set the initial focus
			useridField.requestFocus();

			// Keep track of changes and focus
			registerComponentListeners();

			// Provide some initial status
			setStatus(ResString.getString("PROMPT_USERID"));
		}
		else
		{
			if (ukn.isTracing(classOf.Error))
			{
				ukn.print("Error: Initialization of Authentication dialog has failed");
			}

			throw new FailedOperationException();
		}

		// OK is disabled at first, enable it when there's data
		buttonPanel.setEnabled(1, false);

		// Get the active window, probably a dialog
		Window wnd = getWindow();

		// Size the dialog window
		if(size != null)
		{
			wnd.setSize(size);
		}
		else
		{
			// Fallback size when the caller passes none.
			Dimension defaultSize = new Dimension(225, 183);
			wnd.setSize(defaultSize);
		}

		// Position the dialog window
		if(location != null)
		{
			dialog.setLocation(location.x, location.y);
		}
		else
		{
			// Default is the center screen
			Toolkit toolkit = dialog.getToolkit();
			Dimension wndSize = toolkit.getScreenSize();

			// Center the window
			dialog.setLocation((wndSize.width - wnd.getSize().width) / 2, (wndSize.height - wnd.getSize().height) / 2);
		}

		ukn.exit();
	}

	/**
	 * Runs on every edit. It enables OK or Cancel and briefly focuses it, then puts focus back on
	 * the field being edited.
	 */
	private void syncOK(Document doc)
	{
		// Determine if OK should be enabled
		boolean enabled = isUseridFieldValid();

		// Set the enabled state, should be a Document
		if(doc != null)
		{
			// Set the enabled state
			buttonPanel.setEnabled(1, enabled);

			// Request focus
			if(enabled)
			{
				// Request focus on the OK button
				buttonPanel.getButton(1).requestFocus();
			}
			else
			{
				// Use the cancel button
				JButton cancelButton = buttonPanel.getButton(2);
				if(cancelButton != null)
				{
					cancelButton.requestFocus();
				}
			}

			// Track the field with focus
			Object field = doc.getProperty("-1020");

			// Move focus to the responsible field
			if(field != null)
			{
				// Any other tag value is treated as the password field.
				if(field.equals(UserId))
				{
					// focus's on userid field
					useridField.requestFocus();
				}
				else
				{
					// focus's on password field
					passwordField.requestFocus();
				}
			}
		}
	}

	/**
	 * Valid only when the first character is not whitespace. Example: " bob" is invalid, "bob " is
	 * valid, and an empty field is invalid.
	 */
	boolean isUseridFieldValid()
	{
		boolean validity = false;

		if(useridField != null)
		{
			// Get the userid
			Document doc = useridField.getDocument();

			if(doc.getLength() > 0)
			{
				try
				{
					// Get the first character for the userid
					char chr = (doc.getText(0, 1)).charAt(0);

					// check for non-whitespace
					if(Character.isWhitespace(chr) == false)
					{
						validity = true;
					}
				}
				catch(Exception ex)
				{
					// do nothing
				}
			}
		}

		return validity;
	}

	/** Dialog Components */
	private TextInputFieldListener textInputListener;

	/**
	 * Setup and deal with changes in authentication text input fields.
	 */
	class TextInputFieldListener implements DocumentListener
	{
		public void insertUpdate(DocumentEvent e)
		{
			// Let's see if we need to enabled the OK button
			syncOK(e.getDocument());
		}
	
		public void removeUpdate(DocumentEvent e)
		{
			// Let's see if we need to enabled the OK button
			syncOK(e.getDocument());
		}	
		
		public void changedUpdate(DocumentEvent e)
		{
			// Do nothing...no changed events for plain text documents
			// All methods must be implemented because they are part of the interface...
		}
	}
}
