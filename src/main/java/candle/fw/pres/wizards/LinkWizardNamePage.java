/*
 * Edits the link's name and description. prepareFromModel copies both from the LinkWizardModel
 * into two text fields, and updateModel writes them back trimmed. A document listener on the name
 * field calls updateButtonStates on every insert or removal, so Next stays enabled only while the
 * trimmed name is non-empty. validatePage compares the trimmed name, ignoring case, with the
 * resolved name property of every link in the model's workspace, and throws ValidationException on
 * a match. When the task is 1, it skips the link selected for modification.
 */
package candle.fw.pres.wizards;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.resources.KfwBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The link's name and description. Next waits for a name; a name another link of the workspace has
 * is refused.
 */
public class LinkWizardNamePage extends WizardPage {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private final Bundle bundle = KfwBundle.getBundle();
	private final JTextField name = new JTextField(30);
	private final JTextField description = new JTextField(30);

	public LinkWizardNamePage(Wizard wizard) {
		super(wizard);
		setLayout(new GridBagLayout());
		Wizard w = getWizard();
		Insets in = new Insets(4, 4, 4, 4);
		// The header label sits alone on row 0, and its insets differ from the shared ones used by
		// the rows below.
		add(new JLabel(bundle.getString("KFWlw_0018")), w.createGridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.NONE,
			GridBagConstraints.WEST, new Insets(0, 4, 12, 4)));
		add(new JLabel(bundle.getString("KFWlw_0019")), w.createGridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NONE,
			GridBagConstraints.WEST, in));
		add(name, w.createGridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, in));
		add(new JLabel(bundle.getString("KFWlw_0020")), w.createGridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NONE,
			GridBagConstraints.WEST, in));
		add(description, w.createGridBagConstraints(1, 2, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, in));
		// Insert and remove cover every text change. changedUpdate reports only attribute changes,
		// which leave the text as it is, so it needs no button update.
		name.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				updateButtonStates();
			}

			public void removeUpdate(DocumentEvent e) {
				updateButtonStates();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	public String getTitle(Object model) {
		return bundle.getString("KFWlw_0017");
	}

	public void prepareFromModel() {
		LinkWizardModel model = (LinkWizardModel) getWizard().getModel();
		name.setText(model.getName());
		description.setText(model.getDescription());
	}

	public void updateModel() {
		LinkWizardModel model = (LinkWizardModel) getWizard().getModel();
		// Both values are trimmed. updateButtonStates and validatePage trim the same way, so a
		// name made only of blanks is never stored and never passes.
		model.setName(name.getText().trim());
		model.setDescription(description.getText().trim());
	}

	public void updateButtonStates() {
		// A name of "   " trims to length 0 and keeps Next disabled. One character after trimming
		// enables it.
		getWizard().nextButton.setEnabled(name.getText().trim().length() > 0);
	}

	public void prepareFocus() {
		name.requestFocus();
	}

	/** Another link of the workspace (not the one being modified) may not have the name. */
	public void validatePage() throws ValidationException {
		LinkWizardModel model = (LinkWizardModel) getWizard().getModel();
		// With task 1 the first selected link is the one being edited, so it may keep its own
		// name. For any other task, modified is null and every link is compared.
		PBased modified = model.getTask() == 1 ? model.getSelectedLinks()[0] : null;
		PBasedList links = model.getWorkspace().getLinks();
		// A workspace with no links list gives a null enumeration, so the loop does not run and
		// the page passes.
		for (Enumeration e = links == null ? null : links.elements(); e != null && e.hasMoreElements();) {
			PBased link = (PBased) e.nextElement();
			// The link's property -2078 goes through NamedAttributeHelper.resolveText, and the
			// comparison ignores case: typing "Disk" when another link resolves to "DISK" throws.
			if (link != modified && name.getText().trim().equalsIgnoreCase(NamedAttributeHelper.resolveText((String) link.getProperty("-2078"))))
				throw new ValidationException(ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle").getString("MSG_NAME_EXISTS"));
		}
	}
}
