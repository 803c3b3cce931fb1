package candle.fw.util;

import candle.fw.FW_Globals;

import com.objectspace.jgl.Array;

/**
 * One expression list of a threshold definition that holds for a row: its id (the severity), its
 * place in the definition, the ids of its predicates, their text and whether it shows an icon.
 */
public class ThresholdResult {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	public int id;
	/**
	 * Position of the list among all lists of the definition, counting non-matching ones, so
	 * values can skip.
	 */
	public int index;
	public Array predicateIDS;
	public String predicates;
	public boolean iconBased;

	public String toString() {
		return "ThresholdResult " + id + "[" + index + "] " + predicateIDS + " " + predicates;
	}
}
