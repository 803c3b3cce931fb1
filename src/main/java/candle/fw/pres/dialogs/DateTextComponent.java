package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.PBasedPanelDataPool;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.Container;

import javax.swing.SwingUtilities;

/** The field of a DATE argument, a date and time; its dialog picks one from a calendar. */
public class DateTextComponent extends FunctorTextComponent
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("DateTextComponent", "candle.fw.pres.dialogs", "1.0");

	public void popDialog()
	{
		Function f = unit.entry(entryOf.Public, "popDialog()");
		PBasedPanelDataPool pool = new PBasedPanelDataPool();
		// the date panel reads its date in the short form
		String text = getText();
		// Text that cannot be read as a date is passed to the panel unchanged.
		try
		{
			text = FW_Utility.dFormatShort.format(FW_Utility.toDate(text));
		}
		catch (Exception e)
		{
		}
		pool.setInitialValue("DATE_SELECTED", text);
		DateDialog dialog = new DateDialog((Container) SwingUtilities.getRoot(this), this, pool);
		dialog.setVisible(true);
		// Only an accepted OK writes back. Otherwise the field keeps its original text, even when
		// the text was reformatted above.
		if (dialog.okPressed())
			setText((String) pool.getCurrentValue("DATE_SELECTED"));
		f.exit();
	}
}
