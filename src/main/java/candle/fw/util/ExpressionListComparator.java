package candle.fw.util;

import candle.fw.FW_Globals;

import com.objectspace.jgl.BinaryPredicate;

/**
 * Orders expression lists by id, then sub id (a threshold definition's lists, one per severity).
 */
public class ExpressionListComparator implements BinaryPredicate {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private static final long serialVersionUID = 256 * 1024;

	public boolean execute(Object first, Object second) {
		ExpressionList a = (ExpressionList) first, b = (ExpressionList) second;
		// This is a strict less-than. Lists with equal id and sub id give false in both orders,
		// matching what equals treats as the same.
		return a.id() < b.id() || a.id() == b.id() && a.subid() < b.subid();
	}
}
