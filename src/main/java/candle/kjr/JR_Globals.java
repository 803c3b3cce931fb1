package candle.kjr;

/**
 * Globals shared by every library class: the copyright constant that each class copies.
 */
public interface JR_Globals {
	/**
	 * This is a compile-time constant, so the classes that copy it must be recompiled when it
	 * changes.
	 */
	public static final String IBMCopyright = "Licensed Materials - Property of Example Vendor. (C) Copyright Example Vendor 1997, 2005. All Rights Reserved.";
}
