package candle.kjr.swing.wizard.link;

import candle.kjr.JR_Globals;
import candle.kjr.swing.BaseDialog;

import java.awt.Container;

/**
 * The dialog that steps through the slides making a link.
 */
public class LinkWizard extends BaseDialog
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public LinkWizard(Container parent, boolean modal)
	{
		super(parent, modal);
	}
}
