package candle.fw.model;

import candle.fw.FW_Globals;

/**
 * An operation whose end is reported to an {@link OperationObserver}.
 */
public interface Operation {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/** Detaches the observer, so no further completion is reported. */
	public void removeOperationObserver();
}
