package candle.fw.pres.wizards;

import candle.fw.FW_Globals;

import javax.swing.JPanel;

/**
 * One page of a {@link Wizard}: it fills its controls from the wizard's model when shown and writes
 * them back when the user moves on; a page that can't be left throws from validatePage.
 */
public abstract class WizardPage extends JPanel {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private final Wizard wizard;

	public WizardPage(Wizard wizard) {
		this.wizard = wizard;
	}

	public Wizard getWizard() {
		return wizard;
	}

	public abstract String getTitle(Object model);

	public abstract void prepareFromModel();

	public abstract void updateModel();

	/** After the wizard's own, the page may set the buttons as its state asks. */
	public void updateButtonStates() {
	}

	public void prepareFocus() {
	}

	/** Throws when what the page holds can't be taken; the wizard then stays on the page. */
	public void validatePage() throws ValidationException {
	}

	public static class ValidationException extends Exception {
		public ValidationException(String message) {
			super(message);
		}
	}
}
