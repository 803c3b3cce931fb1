package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.FixedLengthTextArea;
import candle.kjr.swing.FixedLengthTextField;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public abstract class BaseNavigatorPropertiesDialog extends DialogAdapter {
	static String NameId = "NAME";
	static String DescriptionId = "DESCRIPTION";
	private static String propertyName = "-1022";
	private static String propertyDescription = "-1023";
	private static Unit unit = new Unit("BaseNavigatorPropertiesDialog",
					"candle.fw.pres.dialogs", "1.9");
	protected CPanel panel;
	protected Bundle bundle;
	protected ResourceBundle msgBundle;
	protected FixedLengthTextField nameField;
	protected FixedLengthTextArea descField;
	protected PanelDataPool panelDataPool;
	protected MutablePBased itemDescription; // Contain the data values for
												// this new item Description
	protected MutablePBased viewDescription; // Contain the data that shows on
												// the panel
	protected boolean dialogCanceled;
	protected Exception dialogException; // Exception through the execution of
											// the dialog
	protected boolean readOnly;
	private TextInputFieldListener textInputListener;
	private FocusListener promptListener;

	/**
	 * Constructor for the PropertiesDialog object.
	 * 
	 * @param parent
	 *            Container
	 * @param panelName
	 *            String
	 * @param title
	 *            String
	 * @param size
	 *            Dimension
	 * @param inputDescription
	 *            PBased
	 * @param updateDescription
	 *            PBased
	 * @param readOnly
	 *            boolean
	 */
	protected BaseNavigatorPropertiesDialog(Container parent, String panelName,
			String title, Dimension size, PBased inputDescription,
			PBased updateDescription, boolean readOnly) {
		// Button flags: read-only dialogs get no APPLY button
		super(parent, true, (readOnly == true) ? 9 : 11,
				(readOnly == true) ? false : true);
		Function function = unit
				.entry(entryOf.Public,
						"BaseNavigatorPropertiesDialog(Container,String,PBased,PBased,boolean)");
		this.bundle = KfwBundle.getBundle();
		this.msgBundle = ResourceBundle
				.getBundle("candle.fw.resources.KfwMessageBundle");
		this.itemDescription = (MutablePBased) inputDescription;
		this.viewDescription = (MutablePBased) updateDescription;
		this.readOnly = readOnly;
		setTitle(title);
		this.setResizable(true);

		// Get the panel itself

		panel = KfwBundle.getBundle().getPanel(panelName, false);
		// Without the panel none of the fields exist, so construction fails with
		// FailedOperationException instead of returning a half-built dialog.
		if (panel != null) {
			// Set up the name and description fields
			nameField = (FixedLengthTextField) panel.getComponent(NameId);
			nameField.setMaxLength(getMaxLength(propertyName));
			nameField.getDocument().putProperty("-1020", NameId);
			setAccessibilityInfo(nameField, ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle").getString("ACC_NAME_FIELD_LABEL"), ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle").getString("ACC_NAME_FIELD_LABEL"));
			descField = (FixedLengthTextArea) panel.getComponent(DescriptionId);
			descField.getDocument().putProperty("-1020", DescriptionId);
			descField.setColumns(40);
			descField.setRows(3);
			descField.setLineWrap(true);
			descField.setWrapStyleWord(true);
			descField.setMaxLength(getMaxLength(propertyDescription));
			setAccessibilityInfo(descField, ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle").getString("ACC_DESCRIPTION_FIELD_LABEL"), ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle").getString("ACC_DESCRIPTION_FIELD_LABEL"));
			// Associate the panel data pool to the panel
			panelDataPool = new PBasedPanelDataPool();
			// The subclass customizes the panel before the data pool is attached and before the
			// panel is added and packed.
			initPanel(panel);
			panel.setData(panelDataPool);
			// Construct the main panel in the dialog
			getClientPane().add(panel, BorderLayout.CENTER);
			// Packing comes before the explicit size below, so the given size (or 550x500) is the
			// one that is used.
			this.getWindow().pack();
			nameField.requestFocus();
			// Listeners are added after the fields and data pool are set up. Document edits from
			// then on drive the OK button state.
			registerComponentListeners();
			setStatus(" ");
			
			// Set up defaults for buttons
			if (readOnly) {
				// A read-only dialog has nothing to validate, so OK is enabled at once and both
				// fields are disabled.
				this.buttonPanel.setEnabled(1, true);
				this.nameField.setEnabled(false);
				this.descField.setEnabled(false);
			} else {
				// In an editable dialog, OK stays disabled until a document edit runs syncOK and
				// both fields are valid.
				this.buttonPanel.setEnabled(1, false);
			}
			this.buttonPanel.getButton(1).setDefaultCapable(
					true); // OK may become the default button once enabled
			JButton b = this.buttonPanel.getButton(2);
			if (b != null) {
				b.setDefaultCapable(true);
			}

			Window window = getWindow();
			if (size != null) {
				window.setSize(size);
			} else {
				window.setSize(new Dimension(550,500));
			}

			// Center the dialog
			Dimension d = dialog.getToolkit().getScreenSize();
			// The dialog is centered from its final size. On a 1920x1080 screen with a 550x500
			// window, it is placed at (685, 290).
			dialog.setLocation((d.width - window.getSize().width) / 2,
					(d.height - window.getSize().height) / 2);

			function.exit();
		} else {
			if (function.isTracing(classOf.Error)) {
				function.print("Error: Construction of Properties dialog has failed");
			}
			throw new FailedOperationException();
		}
	} // end constructor

	/**
	 * Return the data value of the given componentId
	 * 
	 * @param componentId
	 *            String
	 * @return Object
	 */
	Object getData(String componentId) {
		// A null id returns null without asking the data pool.
		if (componentId != null) {
			return panelDataPool.getCurrentValue(componentId);
		} else {
			return null;
		}
	}

	/**
	 * Return the minimum length of the name field or description field.
	 * 
	 * @param id
	 *            String
	 * @return int
	 */
	protected abstract int getMinLength(String id);

	/**
	 * Return the maximum length of the name field or description field.
	 * 
	 * @param id
	 *            String
	 * @return int
	 */
	protected abstract int getMaxLength(String id);

	/**
	 * Register customizable listeners to the GUI components on the main window
	 * and register listeners to each panel if specified
	 */
	public void registerComponentListeners() {
		Function function = unit.entry(entryOf.Public,
				"registerComponentListeners()");
		if (panel == null) {
			super.registerComponentListeners();
		} else {
			// The null checks make repeated calls add no duplicate listeners.
			// deregisterComponentListeners resets them so the listeners can be registered again.
			if (textInputListener == null) {
				textInputListener = new TextInputFieldListener();
				if (nameField != null) {
					nameField.getDocument().addDocumentListener(
							textInputListener);
				}
				if (descField != null) {
					descField.getDocument().addDocumentListener(
							textInputListener);
				}
			}
			// The prompt listener is added only when both fields exist, because it is attached to
			// both.
			if (promptListener == null && nameField != null && descField !=null) {
				promptListener = new FocusListener() {
					// Losing focus resets the status line to a blank, as the constructor does.
					public void focusLost(FocusEvent e) {
						if (panel != null) {
							setStatus(" ");
						}
					}

					// The prompt for the focused field is shown in the status line and also set as
					// its accessible description. Focus on any other component leaves both
					// unchanged.
					public void focusGained(FocusEvent e) {
						if (panel != null) {
							String promptText = null;
							Component comp = e.getComponent();

							if (comp == nameField) {
								promptText = getPropertiesNamePromptText();
								setStatus(promptText);
							} else if (e.getComponent() == descField) {
								promptText = getPropertiesDescPromptText();
								setStatus(promptText);
							}
							
							if (comp instanceof JComponent && promptText != null)  
							{ 
							  comp.getAccessibleContext().setAccessibleDescription(promptText); 
							}
						}
					}
				};
				nameField.addFocusListener(promptListener);
				descField.addFocusListener(promptListener);
			}
		}
		function.exit();
	}

	/**
	 * Return the initial focus component
	 * 
	 * @return Component
	 */
	protected Component getInitialFocusComponent() {
		return nameField;
	}

	/**
	 * Remove the all registered listeners for all the GUI components
	 */
	public void deregisterComponentListeners() {
		Function function = unit.entry(entryOf.Public,
				"deregisterComponentListeners()");
		if (panel != null) {
			if (textInputListener != null) {
				if (nameField != null) {
					nameField.getDocument().removeDocumentListener(
							textInputListener);
				}
				if (descField != null) {
					descField.getDocument().removeDocumentListener(
							textInputListener);
				}
				textInputListener = null;
			}
		}
		// Focus listeners are removed even when the panel is null, because cleanup may call this
		// after other state has changed.
		if (promptListener != null) {
			if (nameField != null) {
	            nameField.removeFocusListener(promptListener);
			}
			if (descField != null) {
	            descField.removeFocusListener(promptListener);
	        }
	        promptListener = null;
        }
		super.deregisterComponentListeners();
		function.exit();
	}

	/**
	 * Close the dialog window and set the cancel flag to true
	 * 
	 * @param ev
	 *            EditEvent
	 */
	public void editCancel(EditEvent ev) {
		Function function = unit.entry(entryOf.Public, "editCancel(EditEvent)");
		// The cancel flag is set before closing so that callers checking wasDialogCanceled after
		// the dialog closes see it.
		dialogCanceled = true;
		close();
		function.exit();
	}

	/**
	 * Return the cancel flag of the dialog
	 * 
	 * @return boolean
	 */
	public boolean wasDialogCanceled() {
		// A dialog whose panel is missing or already cleaned up reports itself as canceled.
		if (panel == null) {
			return true;
		}
		return dialogCanceled;
	}

	/**
	 * Return the exception occurred through the execution of the dialog
	 * 
	 * @return Exception
	 */
	public Exception getException() {
		return dialogException;
	}

	/**
	 * Enable or disable the OK button.
	 * 
	 * @param b
	 *            boolean
	 */
	void enableOK(boolean b) {
		buttonPanel.setEnabled(1, b);
	}

	/**
	 * Customize the panel. This method will be called during the panel's
	 * initialization.
	 * 
	 * @param panel
	 *            CPanel
	 * @return CPanel
	 */
	protected abstract CPanel initPanel(CPanel panel);

	/**
	 * Return the prompt text for the name field on the panel
	 * 
	 * @return String
	 */
	protected abstract String getPropertiesNamePromptText();

	/**
	 * Return the prompt text for the description field on the panel
	 * 
	 * @return String
	 */
	protected abstract String getPropertiesDescPromptText();

	/**
	 * Clean up the memory allocated before it is no longer being used
	 */
	public void cleanup() {
		Function function = unit.entry(entryOf.Public, "cleanup()");
		super.cleanup();
		// Listeners are removed before the fields are set to null below, since removing them needs
		// the field documents.
		if (this.textInputListener != null || this.promptListener != null) {
			deregisterComponentListeners();
		}
		if (panel != null) {
			panel.cleanup();
		}
		// After cleanup the dialog holds no panel, so wasDialogCanceled returns true from then on.
		panel = null;
		bundle = null;
		msgBundle = null;
		nameField = null;
		descField = null;
		panelDataPool = null;
		itemDescription = null;
		viewDescription = null;
		dialogException = null;
		function.exit();
	}

	/**
	 * Check the name field and the field owning the given document. If both
	 * are valid the OK button is enabled and made the default button;
	 * otherwise the second button, if present, becomes the default button.
	 * 
	 * @param d
	 *            Document
	 */
	protected void syncOK(Document d) {
		if (d != null) {
			boolean valid = isFieldValid(NameId);
			// The "-1020" property was put on each document in the constructor and maps it back to
			// its field id, so the edited field is checked along with the name. An edit in the
			// name field checks the name twice; OK needs both fields valid.
			valid &= isFieldValid((String) d
					.getProperty("-1020"));

			// Button 1 is OK. It is enabled and made the default only while the input is valid.
			// Otherwise button 2, if present, becomes the default, so Enter does not try to commit
			// invalid input.
			JButton ok = buttonPanel.getButton(1);
			ok.setEnabled(valid);

			if (valid) {
				dialog.getRootPane().setDefaultButton(ok);
			} else {
				ok = buttonPanel.getButton(2);
				if (ok != null) {
					dialog.getRootPane().setDefaultButton(ok);
				}
			}
		}
	}

	/**
	 * Return whether a field is valid or not
	 * 
	 * @param id
	 *            String
	 * @return boolean
	 */
	boolean isFieldValid(String id) {
		Function function = null;

		Document d = null;
		String propName = null;

		boolean result = false;
		// Any id other than NameId, including the description id, is checked against the
		// description field and its length limits.
		if (id.equals(BaseNavigatorPropertiesDialog.NameId)) {
			propName = "-1022";
			d = this.nameField.getDocument();
		} else {
			propName = "-1023";
			d = this.descField.getDocument();
		}
		if (d != null) {
			int length = d.getLength();
			// Both bounds are inclusive. With a minimum of 1 and a maximum of 32, an empty field
			// fails, and 1 to 32 characters pass the length check.
			if (length >= getMinLength(propName)
					&& length <= getMaxLength(propName)) {
				try {
					// A non-empty value must not start with whitespace
					boolean startsWithSpace = false;
					// An empty value has no first character to test. When the minimum length
					// allows zero, it counts as valid.
					if (length != 0) {
						String value = d.getText(0, 1);
						char c = value.charAt(0);

						startsWithSpace = Character.isWhitespace(c);
					}
					// Only the first character is tested. Leading whitespace makes the value
					// invalid, but trailing or inner whitespace does not.
					result = !startsWithSpace;
				} catch (Exception e) {
					if (function.isTracing(classOf.Error)) {
						function
								.print("EXCEPTION: Validating Value:"
										+ e.toString());
					}
				}
			}
		}
		return result;
	} // end isFieldValid

	/**
	 * Document listener for text input fields
	 * 
	 */
	class TextInputFieldListener implements DocumentListener {
		/**
		 * Evaluate the validity of the document
		 * 
		 * @param e
		 *            DocumentEvent
		 */
		public void insertUpdate(DocumentEvent e) {
			syncOK(e.getDocument());
		}

		/**
		 * Evaluate the validity of the document
		 * 
		 * @param e
		 *            DocumentEvent
		 */
		public void removeUpdate(DocumentEvent e) {
			syncOK(e.getDocument());
		}

		/**
		 * Attribute changes are ignored
		 * 
		 * @param e
		 *            DocumentEvent
		 */
		public void changedUpdate(DocumentEvent e) {
		}
	} // end TextInputFieldListener
}
