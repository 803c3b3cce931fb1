package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

/**
 * The pull size panel (PullsizeDialog): the page size of a view's request, the pool's "-2508":
 * the default (none), all rows (-1) or a number of rows.
 */
public class PullsizePanelHandler extends CPanelBaseHandler {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("PullsizePanelHandler", "candle.fw.pres.dialogs", "1.0");

	private PBasedPanelDataPool pool;

	/** Shows the pool's pull size (its current value, else its initial one). */
	public void setData(Object data) {
		Function f = unit.entry(entryOf.Public, "setData(Object)");
		pool = (PBasedPanelDataPool) data;
		// The current value wins over the initial one. Without a pool, the panel shows the
		// default.
		Object size = pool == null ? null : pool.getCurrentValue("-2508");
		if (size == null && pool != null)
			size = pool.getInitialValue("-2508");
		// Anything but a number counts as 0, the default. For example, 50 selects ROWS and shows
		// "50"; -1 selects ALL with an empty field.
		int rows = size instanceof Number ? ((Number) size).intValue() : 0;
		button(rows > 0 ? "ROWS" : rows < 0 ? "ALL" : "DEFAULT").setSelected(true);
		field().setText(rows > 0 ? String.valueOf(rows) : "");
		f.exit();
	}

	/** True unless a number of rows is chosen that is no whole number above 0. */
	public boolean isValid() {
		// With ROWS chosen, "", "abc", "0" or "-5" fail. The other choices ignore the field.
		return !button("ROWS").isSelected() || rows() > 0;
	}

	/** Puts the chosen pull size into the pool (null for the default). */
	public void getData() {
		Function f = unit.entry(entryOf.Public, "getData()");
		if (pool != null)
			pool.setCurrentValue("-2508", button("ROWS").isSelected() ? new Integer(rows()) : button("ALL").isSelected() ? new Integer(-1) : null);
		f.exit();
	}

	private int rows() {
		try {
			// Trimmed so " 25 " reads as 25. Text that is not a number gives 0, which isValid
			// rejects.
			return Integer.parseInt(field().getText().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private AbstractButton button(String name) {
		return (AbstractButton) tPanel().getComponent(name);
	}

	private JTextField field() {
		return (JTextField) tPanel().getComponent("PULLSIZE");
	}
}
