package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.resources.KfwBundle;
import candle.fw.util.HistConfigParseException;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Handler for the filter tab of a collection: shows the collection's filter, kept in the compact
 * (SQL) form under "-17007a", as a situation formula, and turns the formula typed back into the
 * compact form, marking the collection FORMULA_IS_VALID and FORMULA_IS_TOO_LONG (longer than
 * HistConfigHelper.MAX_PDT_SIZE). The filter last saved is kept under "-17007d".
 */
public class HistConfigFilterPanelHandler extends CPanelBaseHandler
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("HistConfigFilterPanelHandler", "candle.fw.pres.dialogs", "1.0");

	private JTextArea formula;
	private JLabel capacity;
	private PBasedModel node;
	private String shown = "", shownCompact = "";

	public void afterPanelBuilt()
	{
		super.afterPanelBuilt();
		formula = (JTextArea)tPanel().getComponent("FORMULA");
		formula.setLineWrap(true);
		capacity = (JLabel)tPanel().getComponent("CAPACITY");
	}

	public void setData(Object data)
	{
		Function f = unit.entry(entryOf.Public, "setData(Object)");
		if (data instanceof PBasedPanelDataPool)
		{
			super.setData(data);
			node = (PBasedModel)((PBasedPanelDataPool)data).getProperty("NODE");
			shownCompact = (String)node.getProperty("-17007a", "");
			// Set only when missing, so "-17007d" keeps the filter as first loaded, and later
			// setData calls do not overwrite it.
			if (node.getProperty("-17007d") == null)
				node.putProperty("-17007d", shownCompact);
			try
			{
				shown = HistConfigHelper.getExpandedSyntax(group(), shownCompact);
			}
			catch (HistConfigParseException e)
			{
				if (f.isTracing(classOf.Error))
					f.print(e, true);
				// A filter that does not expand is shown in compact form, and getData keeps it as
				// it is if it is left unedited.
				shown = shownCompact;
			}
			formula.setText(shown);
			showCapacity(shownCompact);
		}
		f.exit();
	}

	/** Puts the compact form of the formula typed in the collection; one that does not parse leaves it. */
	public void getData()
	{
		Function f = unit.entry(entryOf.Public, "getData()");
		super.getData();
		String text = formula.getText().trim(), compact = shownCompact;
		boolean valid = true;
		// Text equal to the shown formula, ignoring outer spaces, is not parsed again and keeps
		// shownCompact.
		if (node != null && !text.equals(shown.trim()))
		{
			try
			{
				// Empty text clears the filter. Passing group() as the formula group rejects a
				// first attribute from another group with -14.
				compact = text.length() == 0 ? "" : HistConfigHelper.getCompactSyntax(group(), HistConfigHelper.beautifyExpandedSyntax(text), group());
			}
			catch (HistConfigParseException e)
			{
				valid = false;
				// The parse message replaces the capacity text, and "-17007a" keeps its old value.
				capacity.setText(e.getMessage());
			}
		}
		if (node != null)
		{
			node.putProperty("FORMULA_IS_VALID", Boolean.valueOf(valid));
			node.putProperty("FORMULA_IS_TOO_LONG", Boolean.valueOf(compact.length() > HistConfigHelper.MAX_PDT_SIZE));
			if (valid)
			{
				node.putProperty("-17007a", compact);
				showCapacity(compact);
			}
		}
		f.exit();
	}

	private String group()
	{
		return (String)node.getProperty("-16808", "");
	}

	private void showCapacity(String compact)
	{
		// Integer percentage, so 510 of 1020 characters shows 50%, and longer filters go past
		// 100%.
		capacity.setText(KfwBundle.getBundle().getString("HC2_F_FORM_CAP") + ": " + compact.length() * 100 / HistConfigHelper.MAX_PDT_SIZE + "%");
	}
}
