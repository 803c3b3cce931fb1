package candle.kjr.swing;

import candle.kjr.JR_Globals;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * Adds entry assistance to a text component: a double click or Ctrl+Space opens an
 * EntryAssistDialog, titled by the prompt, offering the handler's choices. The prompt is also the
 * component's tool tip until clearAllTips.
 */
public class AssistedTextComponent extends MouseAdapter
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	private String prompt;
	private JTextComponent text;
	private EntryAssistDialog.DataHandler handler;
	private Component parent;

	/**
	 * Registers this object as the component's mouse listener and binds the assist key at
	 * construction.
	 */
	public AssistedTextComponent(String prompt, JTextComponent text, EntryAssistDialog.DataHandler handler, Component parent)
	{
		this.prompt = prompt;
		this.text = text;
		this.handler = handler;
		this.parent = parent;
		text.setToolTipText(prompt);
		text.addMouseListener(this);
		// getInputMap() is the focused map, so Ctrl+Space works only while the text component has
		// focus.
		text.getInputMap().put(KeyStroke.getKeyStroke("ctrl SPACE"), "entryAssist");
		text.getActionMap().put("entryAssist", new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				assist();
			}
		});
	}

	public void clearAllTips()
	{
		text.setToolTipText(null);
	}

	public void mouseClicked(MouseEvent e)
	{
		// Single clicks are left to the component, for example to place the caret.
		if (e.getClickCount() == 2)
			assist();
	}

	private void assist()
	{
		// With no parent given, the dialog is placed relative to the text component itself.
		new EntryAssistDialog(parent == null ? text : parent, prompt, text, handler).setVisible(true);
	}
}
