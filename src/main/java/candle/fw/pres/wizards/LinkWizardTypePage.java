/*
 * Shows the three link types as radio buttons, each followed by an indented note, matched to the
 * model's type index by position in the order of the class comment. prepareFromModel selects the
 * model's type, and updateModel stores the selected index. LinkWizardTargetPage and
 * LinkWizardSummaryPage later read that index.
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
 * The link's type: absolute (the target item itself), relative (an item like the target, found
 * from where the link is followed) or dynamic (found by filters evaluated then).
 */
public class LinkWizardTypePage extends WizardPage {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private final Bundle bundle = KfwBundle.getBundle();
	private final JRadioButton[] types = new JRadioButton[3];

	public LinkWizardTypePage(Wizard wizard) {
		super(wizard);
		setLayout(new BorderLayout(0, 8));
		JLabel text = new JLabel(bundle.getString("KFWlw_0022"));
		text.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
		add(text, BorderLayout.NORTH);
		// A single column whose rows alternate between a button and its note.
		JPanel choices = new JPanel(new GridLayout(0, 1, 0, 2));
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < types.length; i++) {
			// For i from 0 to 2, the button keys are KFWlw_0023 to KFWlw_0025 and the note keys (i
			// + 6) are KFWlw_0026 to KFWlw_0028.
			types[i] = new JRadioButton(bundle.getString("KFWlw_002" + (i + 3)));
			group.add(types[i]);
			choices.add(types[i]);
			JLabel note = new JLabel(bundle.getString("KFWlw_002" + (i + 6)));
			// The left inset of 24 sets each note in under its button.
			note.setBorder(BorderFactory.createEmptyBorder(0, 24, 6, 0));
			choices.add(note);
		}
		add(choices, BorderLayout.CENTER);
	}

	public String getTitle(Object model) {
		return bundle.getString("KFWlw_0021");
	}

	public void prepareFromModel() {
		// The type indexes the array directly, so it must be 0 to 2.
		types[((LinkWizardModel) getWizard().getModel()).getType()].setSelected(true);
	}

	public void updateModel() {
		// With no button selected, the model's type stays as it was.
		for (int i = 0; i < types.length; i++)
			if (types[i].isSelected())
				((LinkWizardModel) getWizard().getModel()).setType(i);
	}
}
