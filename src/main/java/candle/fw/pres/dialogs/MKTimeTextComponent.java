/*
 * Edits an MKTIME argument through MKTimeDialog. popDialog splits the field's text into comparand,
 * sign and delta, then seeds a new pool with them, the attributes on offer and the current
 * attribute. After setVisible returns, it rebuilds the text from the pool's current values only if
 * OK was pressed.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.resources.KfwBundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.Container;
import java.util.Enumeration;

import javax.swing.SwingUtilities;

/**
 * The field of an MKTIME argument: the time compared with, the sign and the delta, as
 * "#'Table.Attribute', '-', '5M'" (units D, H, M, S). Its dialog offers the current time and the
 * other time attributes of the predicate's columns (arguments), or, when only browsing
 * (ignoreContext), the current time alone.
 */
public class MKTimeTextComponent extends FunctorTextComponent
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("MKTimeTextComponent", "candle.fw.pres.dialogs", "1.0");

	private Sequence arguments;
	private Attribute attribute;
	private boolean ignoreContext;

	public MKTimeTextComponent(Sequence arguments, Attribute attribute, Boolean ignoreContext)
	{
		this.arguments = arguments;
		this.attribute = attribute;
		this.ignoreContext = ignoreContext.booleanValue();
	}

	public void popDialog()
	{
		Function f = unit.entry(entryOf.Public, "popDialog()");
		// These defaults (empty comparand, plus sign, empty delta) are used whenever the text does
		// not split into exactly three comma-separated parts.
		String[] parts = { "", "+", "" };
		String[] text = getText().split(",");
		// For "#'T.A', '-', '5M'" the parts are "#'T.A'", "-" and "5M": the comparand keeps its
		// quotes and the other two lose theirs. A comma inside the comparand makes more than three
		// parts and leaves all the defaults.
		for (int i = 0; text.length == 3 && i < 3; i++)
			parts[i] = i == 0 ? text[i].trim() : text[i].trim().replace("'", "");
		PBasedPanelDataPool pool = new PBasedPanelDataPool();
		pool.setInitialValue("MKTIME_COMPARAND", parts[0]);
		pool.setInitialValue("MKTIME_PLUS_OR_MINUS", parts[1]);
		// The last character is the unit and the rest the increment, so "5M" gives "5" and "M". An
		// empty delta gives "" and a null unit.
		int n = parts[2].length();
		pool.setInitialValue("MKTIME_UNIT_INCREMENT", n > 0 ? parts[2].substring(0, n - 1) : "");
		pool.setInitialValue("MKTIME_UNIT_TYPE", n > 0 ? parts[2].substring(n - 1) : null);
		Array list = new Array();
		list.add(KfwBundle.getBundle().getString("MK_CURRENT_TIME"));
		// A null enumeration ends the loop at once, so with no arguments or ignoreContext set,
		// only the current-time entry is offered.
		for (Enumeration e = arguments == null || ignoreContext ? null : arguments.elements(); e != null && e.hasMoreElements();)
		{
			Object a = e.nextElement();
			// Only Attribute arguments whose "-16005" property is a Number equal to 8 are added.
			if (a instanceof Attribute && ((Attribute) a).getProperty("-16005") instanceof Number
				&& ((Number) ((Attribute) a).getProperty("-16005")).longValue() == 8)
				list.add(a);
		}
		pool.setInitialValue("MKTIME_ATTRIBUTE_LIST", list);
		pool.setInitialValue("MKTIME_CURRENT_ATTRIBUTE", attribute);
		MKTimeDialog dialog = new MKTimeDialog((Container) SwingUtilities.getRoot(this), this, pool);
		dialog.setVisible(true);
		// Writes back in the same comparand, 'sign', 'delta' form that the split above reads, with
		// the increment trimmed. Cancelling leaves the text unchanged.
		if (dialog.okPressed())
			setText(pool.getCurrentValue("MKTIME_COMPARAND") + ", '" + pool.getCurrentValue("MKTIME_PLUS_OR_MINUS") + "', '"
				+ ((String) pool.getCurrentValue("MKTIME_UNIT_INCREMENT")).trim() + pool.getCurrentValue("MKTIME_UNIT_TYPE") + "'");
		f.exit();
	}
}
