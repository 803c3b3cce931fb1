package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.ExpressionHelper;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;

import com.objectspace.jgl.Sequence;

import java.util.Enumeration;

/**
 * The query chooser. Smallest form: the first or last function of a query's formula; the dialog
 * itself comes with the queries feature.
 */
public class QuerySelectionDialog {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/** The text of the formula's FIRST or LAST predicate, or null when it has none. */
	public static String extractFirstLastFunction(Sequence formula) {
		ExpressionDefinition def = ExpressionHelper.decomposeFormula(formula);
		for (Enumeration lists = def != null ? def.elements() : null; lists != null && lists.hasMoreElements();)
			for (Enumeration e = ((ExpressionList) lists.nextElement()).elements(); e.hasMoreElements();) {
				ExpressionPredicate p = (ExpressionPredicate) e.nextElement();
				if (p.function().equals("FIRST") || p.function().equals("LAST"))
					return p.formPredicate(true, true, false, true);
			}
		return null;
	}
}
