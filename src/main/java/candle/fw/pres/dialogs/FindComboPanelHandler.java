package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedArray;
import candle.fw.pres.PresentationAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Handler of the find dialog's panel for text: the text to find (offered from the view's previous
 * criteria), case, wrap and direction; Find searches the view from its selection, Find Next goes
 * on from the last match. A text not found is told in a message.
 */
public class FindComboPanelHandler extends CPanelBaseHandler {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("FindComboPanelHandler", "candle.fw.pres.dialogs", "1.0");

	private FindDialog dialog;
	private JComboBox text;
	private JTextComponent editor;
	private JCheckBox matchCase, wrap, backwards;

	public void afterPanelBuilt() {
		text = (JComboBox) tPanel.getComponent("FIND_TEXT");
		text.setEditable(true);
		// The editor's document is listened to, so typing counts as well as choosing an item from
		// the list.
		editor = (JTextComponent) text.getEditor().getEditorComponent();
		matchCase = (JCheckBox) tPanel.getComponent("MATCH_CASE");
		wrap = (JCheckBox) tPanel.getComponent("WRAP");
		backwards = (JCheckBox) tPanel.getComponent("BACKWARDS");
		editor.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				textChanged();
			}
			public void removeUpdate(DocumentEvent e) {
				textChanged();
			}
			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	/** The data is the find dialog: the view's previous criteria fill the list of texts. */
	public void setData(Object data) {
		dialog = (FindDialog) data;
		Array criteria = dialog.getAdapter().getPreviousCriteria();
		for (int i = 0; criteria != null && i < criteria.size(); i++)
			text.addItem(criteria.at(i));
	}

	/** A new text is searched with Find; none leaves both buttons off. */
	private void textChanged() {
		// Text set before setData, or after cleanup, changes no buttons.
		if (dialog == null)
			return;
		if (editor.getText().length() > 0)
			dialog.toggleFindButtons(dialog.getFindButton(), dialog.getFindNextButton(), false);
		else {
			dialog.getFindButton().setEnabled(false);
			dialog.getFindNextButton().setEnabled(false);
		}
	}

	/** Finds the text in the view (next: from the last match); the text goes first in the previous criteria. */
	public void doFind(boolean next) {
		Function f = unit.entry(entryOf.Public, "doFind(boolean)");
		String s = editor.getText();
		PresentationAdapter adapter = dialog.getAdapter();
		Array criteria = adapter.getPreviousCriteria();
		// The list is reordered only when the text is not already first; with no previous
		// criteria, neither list changes.
		if (criteria != null && !s.equals(criteria.size() > 0 ? criteria.at(0) : null)) {
			criteria.remove(s);
			criteria.pushFront(s);
			text.insertItemAt(s, 0);
			// Runs from the end down to 1, so removals never shift items not yet checked and the
			// new item at 0 stays. For example, [a, b] with "b" becomes [b, a, b], then [b, a].
			for (int i = text.getItemCount() - 1; i > 0; i--)
				if (s.equals(text.getItemAt(i)))
					text.removeItemAt(i);
			text.setSelectedIndex(0);
		}
		PBasedArray args = new PBasedArray();
		args.add(s);
		if (adapter.findObject(args, next, null, !backwards.isSelected(), matchCase.isSelected(), wrap.isSelected()))
			dialog.toggleFindButtons(dialog.getFindNextButton(), dialog.getFindButton(), false);
		else
			JOptionPane.showMessageDialog(tPanel, KfwBundle.getBundle().getString("KFWc1028e"),
				KfwBundle.getBundle().getString("KFWz003077a"), JOptionPane.INFORMATION_MESSAGE);
		f.exit();
	}

	/** Puts the input focus on the text to find, selected. */
	public void positionCursor() {
		editor.selectAll();
		editor.requestFocusInWindow();
	}

	public void cleanup() {
		// Drops the dialog, so later text changes are ignored.
		dialog = null;
		super.cleanup();
	}
}
