package candle.kjr.swing;

import candle.kjr.JR_Globals;

import javax.swing.JLabel;
import javax.swing.JToolTip;

/**
 * A JLabel whose tool tip wraps long text over several lines (a MultiLineToolTip).
 */
public class MultiLineToolTipJLabel extends JLabel
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public MultiLineToolTipJLabel()
	{
	}

	public MultiLineToolTipJLabel(String text)
	{
		super(text);
	}

	public JToolTip createToolTip()
	{
		JToolTip tip = new MultiLineToolTip();
		// setComponent ties the tip to this label, as JComponent.createToolTip does for its
		// default tip.
		tip.setComponent(this);
		return tip;
	}
}
