/*
 * A modal dialog over the wizard that holds a text area and a row of five buttons labelled from
 * the bundle. actionPerformed tells the buttons apart by their index in buttons. Button 0 opens
 * the variable chooser and inserts the chosen symbol, 1 clears the text, and 2 evaluates it in the
 * link's context. Buttons 3 and 4 hide the dialog, and only 3 keeps the trimmed text for
 * getExpression.
 */
package candle.fw.pres.wizards;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PropertyContextPool;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Edits an expression of a link: symbols of the link's context are inserted from the variable
 * chooser ("$symbol$"), and Evaluate shows the value the expression has here and now.
 */
public class ExpressionEditor extends JDialog implements ActionListener {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private final Bundle bundle = KfwBundle.getBundle();
	private final LinkWizardModel model;
	private final JTextArea text = new JTextArea(6, 40);
	private final JButton[] buttons = new JButton[5];
	private String expression;

	public ExpressionEditor(Wizard wizard, LinkWizardModel model, String expression) {
		super(wizard, KfwBundle.getBundle().getString("KFWex_0001"), true);
		this.model = model;
		text.setText(expression);
		text.setLineWrap(true);
		getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
		JPanel row = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		String[] keys = { "KFWex_0002", "KFWex_0005", "KFWex_0006", "KFWex_0007", "KFWex_0008" };
		for (int i = 0; i < keys.length; i++) {
			buttons[i] = new JButton(bundle.getString(keys[i]));
			buttons[i].addActionListener(this);
			row.add(buttons[i]);
		}
		getContentPane().add(row, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(wizard);
	}

	/** Symbol..., Clear, Evaluate, OK, Cancel. */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttons[0]) {
			VariableChooser chooser = new VariableChooser(this, model);
			chooser.setVisible(true);
			chooser.dispose();
			// With no selection the text is untouched. Otherwise replaceSelection puts "$name$" at
			// the caret or over the selected text, the name being the chosen item's "-1020"
			// property.
			if (chooser.getSelection() != null)
				text.replaceSelection("$" + ((PBased) chooser.getSelection()).getProperty("-1020") + "$");
		} else if (e.getSource() == buttons[1])
			text.setText("");
		else if (e.getSource() == buttons[2]) {
			PropertyContextPool pool = model.getWorkspace().getModelContext();
			// The link's context is pushed onto the workspace pool only for the evaluation and
			// popped in finally, so the pool is restored even if evaluation throws.
			model.getLink().pushLinkContext(pool, true);
			try {
				LinkWizard.popupExpressionValue(this, text.getText(), pool);
			} finally {
				model.getLink().popLinkContext(pool);
			}
		} else {
			// Cancel leaves expression as it was: null unless an earlier OK set it.
			if (e.getSource() == buttons[3])
				expression = text.getText().trim();
			setVisible(false);
		}
	}

	/** The expression as OK left it; null when cancelled. */
	public String getExpression() {
		return expression;
	}
}
