package candle.kjr.swing;

import candle.kjr.JR_Globals;

import java.awt.Container;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * A dialog owned by the window holding a component; close hides and disposes it.
 */
public class BaseDialog extends JDialog
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public BaseDialog(Container parent, boolean modal)
	{
		super(owner(parent));
		setModal(modal);
		// Closing from the title bar also frees the dialog, as close does.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	private static Window owner(Container parent)
	{
		// A Window parent owns the dialog itself; otherwise its window ancestor does, or nothing
		// when parent is null.
		return parent instanceof Window ? (Window)parent : parent == null ? null : SwingUtilities.getWindowAncestor(parent);
	}

	/** Hides and disposes the dialog. */
	public void close(int result)
	{
		setVisible(false);
		dispose();
	}
}
