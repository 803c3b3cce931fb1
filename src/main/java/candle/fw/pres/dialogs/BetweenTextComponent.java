package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import javax.swing.JOptionPane;

/**
 * The field of a BETWEEN argument, "start,end,flag" (flag 1: the range excludes its ends); its
 * dialog shows and reads the values in the attribute's format.
 */
public class BetweenTextComponent extends FunctorTextComponent
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("BetweenTextComponent", "candle.fw.pres.dialogs", "1.0");

	private Attribute attribute;

	public BetweenTextComponent(Attribute attribute)
	{
		this.attribute = attribute;
	}

	public Attribute getAttribute()
	{
		return attribute;
	}

	public void popDialog()
	{
		Function f = unit.entry(entryOf.Public, "popDialog()");
		// The dialog starts from the current text and is owned by the frame that holds this field.
		BetweenDialog dialog = new BetweenDialog(JOptionPane.getFrameForComponent(this), getText(), this);
		dialog.showDialog(true);
		// The text changes only when OK was pressed. Any other close keeps the old value.
		if (dialog.okPressed())
			setText(dialog.getText());
		f.exit();
	}
}
