package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;

/**
 * The field editing the argument of a function in a predicate: typed, or set in the function's own
 * dialog, which a double click opens (popDialog).
 */
public abstract class FunctorTextComponent extends JTextField
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	public FunctorTextComponent()
	{
		addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Only a double click on an enabled field opens the dialog, so single clicks still
				// place the caret for typing.
				if (e.getClickCount() == 2 && isEnabled())
					popDialog();
			}
		});
	}

	/** Lets the user set the text in a dialog. */
	public abstract void popDialog();
}
