package candle.kjr.swing;

import candle.kjr.JR_Globals;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * A modal list of the values a text component may take, from its DataHandler; the value picked
 * (by OK or a double click) is written into the text component as the handler formats it.
 */
public class EntryAssistDialog extends JDialog implements ActionListener
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	/** Offers the choices for a text component and formats the one picked. */
	public interface DataHandler
	{
		public Vector getChoices(JTextComponent text);

		public String formatValue(Object value);
	}

	private JTextComponent text;
	private DataHandler handler;
	private JList list;
	/**
	 * The button texts come from the look and feel, so they match option pane buttons.
	 */
	private JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));

	public EntryAssistDialog(Component parent, String title, JTextComponent text, DataHandler handler)
	{
		// Application modal: the dialog blocks input to the application's other windows until it
		// is disposed.
		super(SwingUtilities.getWindowAncestor(parent), title, ModalityType.APPLICATION_MODAL);
		this.text = text;
		this.handler = handler;
		// The choices are fetched once, when the dialog is built.
		list = new JList(handler.getChoices(text));
		list.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
					pick();
			}
		});
		JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
		ok.addActionListener(this);
		cancel.addActionListener(this);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Pressing Enter in the dialog acts as OK.
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(parent);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Any other source is the Cancel button, which closes the dialog without touching the
		// text.
		if (e.getSource() == ok)
			pick();
		else
			dispose();
	}

	private void pick()
	{
		// OK with nothing selected closes the dialog and leaves the text unchanged.
		if (list.getSelectedValue() != null)
			text.setText(handler.formatValue(list.getSelectedValue()));
		dispose();
	}
}
