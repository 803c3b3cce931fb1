package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.resources.KfwBundle;
import candle.kjr.trace.Client;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * File > Trace Options...: shows the client's trace specification in use (kjr.trace: a comma list
 * of a global level or KEY=LEVELS) and applies the one the user gives at once; Cancel leaves it.
 */
public class TraceOptionsDialog
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("TraceOptionsDialog", "candle.fw.pres.dialogs", "1.0");

	public static void run(Component parent)
	{
		Function f = unit.entry(entryOf.Public, "run(Component)");
		// The prompt uses the property name as its message and is prefilled with the specification
		// in use. Cancel or closing the window returns null.
		Object spec = JOptionPane.showInputDialog(parent, Client.TRACE_PROP, KfwBundle.getBundle().getString("KFWr0008"),
			JOptionPane.PLAIN_MESSAGE, null, null, Client.getSpecification());
		// Any confirmed entry is applied, including an empty string.
		if (spec != null)
			Client.setSpecification((String) spec);
		f.exit();
	}
}
