package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

/**
 * A cell of a filter table's visibility row: whether the column is shown (selected) and whether
 * the user may change that (enabled).
 */
public class FilterState {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Both flags are fixed at construction. Changing either one needs a new FilterState.
	 */
	private final boolean selected;
	private final boolean enabled;

	public FilterState(boolean selected, boolean enabled) {
		this.selected = selected;
		this.enabled = enabled;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * booleanValue and toString report only the selection, so code that reads the cell as a
	 * Boolean never sees enabled.
	 */
	public boolean booleanValue() {
		return selected;
	}

	public String toString() {
		return String.valueOf(selected);
	}
}
