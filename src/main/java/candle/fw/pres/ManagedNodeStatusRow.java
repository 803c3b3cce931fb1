package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedModel;
import candle.kjr.trace.Unit;

/**
 * A situation or policy of the table of a managed system's situations or policies: the target of
 * their actions, of object type "ManagedNodeStatusRow", with the row's values as properties.
 */
public class ManagedNodeStatusRow extends PBasedModel {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("ManagedNodeStatusRow", "candle.fw.pres", "1.0");

	public ManagedNodeStatusRow(String name) {
		super(name, ManagedNodeStatusRow.class.getName(), name);
	}

	/** The name of the situation or policy. */
	public String getName() {
		// Assumes "-1020" holds a String; a value of another type throws ClassCastException, and
		// an unset one gives null.
		return (String) getProperty("-1020");
	}
}
