/*
 * Binds the pool's APPLIESTO value to three radio buttons whose index in CHOICES is the scope
 * number. setData selects the button for the stored scope, and getData writes back the index of
 * the selected button.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import javax.swing.JRadioButton;

/**
 * The advanced options of a launch definition: what it applies to (APPLIESTO 0 global, 1 all items
 * of this type, 2 this item only).
 */
public class LaunchApplicationAdvancedPanelHandler extends CPanelBaseHandler {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("LaunchApplicationAdvancedPanelHandler", "candle.fw.pres.dialogs", "1.0");

	private static final String[] CHOICES = { "APPLIES_GLOBAL", "APPLIES_TYPE", "APPLIES_ITEM" };

	private PanelDataPool pool;

	public void setDialog(LaunchApplicationAdvancedDialog dialog) {
	}

	public void setData(Object data) {
		Function f = unit.entry(entryOf.Public, "setData(Object)");
		pool = (PanelDataPool) data;
		// A missing value selects the global choice (index 0).
		Integer scope = (Integer) pool.getCurrentValue("APPLIESTO");
		((JRadioButton) tPanel.getComponent(CHOICES[scope == null ? 0 : scope.intValue()])).setSelected(true);
		f.exit();
	}

	/**
	 * Valid only while some button is selected; chosen() returns -1 when none is.
	 */
	public boolean isValid() {
		return chosen() >= 0;
	}

	public void getData() {
		pool.setCurrentValue("APPLIESTO", new Integer(chosen()));
	}

	/**
	 * Returns the index of the first selected button, which is the scope number written to
	 * APPLIESTO.
	 */
	private int chosen() {
		for (int i = 0; i < CHOICES.length; i++)
			if (((JRadioButton) tPanel.getComponent(CHOICES[i])).isSelected())
				return i;
		return -1;
	}
}
