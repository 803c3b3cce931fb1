/*
 * Offers three tasks as radio buttons in one ButtonGroup, matched to the model's task index by
 * position: create is 0, modify is 1, delete is 2. prepareFromModel disables the last two while
 * the model's workspace has no links, then selects the model's task. updateModel stores the index
 * of the selected button.
 */
package candle.fw.pres.wizards;

import candle.fw.FW_Globals;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The first page: create a new link, or modify or delete links of the workspace (offered while it
 * has some).
 */
public class LinkWizardTaskPage extends WizardPage {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private final Bundle bundle = KfwBundle.getBundle();
	private final JRadioButton[] tasks = new JRadioButton[3];

	public LinkWizardTaskPage(Wizard wizard) {
		super(wizard);
		setLayout(new BorderLayout(0, 8));
		JLabel text = new JLabel(bundle.getString("KFWlw_0002"));
		text.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
		add(text, BorderLayout.NORTH);
		JPanel choices = new JPanel(new GridLayout(0, 1, 0, 4));
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < tasks.length; i++) {
			// Keys are "KFWlw_000" + (i + 3): KFWlw_0003 to KFWlw_0005.
			tasks[i] = new JRadioButton(bundle.getString("KFWlw_000" + (i + 3)));
			group.add(tasks[i]);
			choices.add(tasks[i]);
		}
		add(choices, BorderLayout.CENTER);
	}

	public String getTitle(Object model) {
		return bundle.getString("KFWlw_0001");
	}

	public void prepareFromModel() {
		LinkWizardModel model = (LinkWizardModel) getWizard().getModel();
		// A null links list counts as none, the same as an empty one.
		boolean links = model.getWorkspace().getLinks() != null && !model.getWorkspace().getLinks().isEmpty();
		tasks[1].setEnabled(links);
		tasks[2].setEnabled(links);
		// The model's task indexes the array directly, so it must be 0 to 2. The ButtonGroup
		// clears the other buttons.
		tasks[model.getTask()].setSelected(true);
	}

	public void updateModel() {
		// With no button selected, the model's task stays as it was.
		for (int i = 0; i < tasks.length; i++)
			if (tasks[i].isSelected())
				((LinkWizardModel) getWizard().getModel()).setTask(i);
	}

	public void prepareFocus() {
		tasks[((LinkWizardModel) getWizard().getModel()).getTask()].requestFocus();
	}
}
