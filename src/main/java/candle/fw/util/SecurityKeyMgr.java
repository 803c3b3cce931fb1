package candle.fw.util;

import candle.fw.FW_Globals;
import candle.kjr.trace.Unit;

/**
 * Keeps the security key of the user logged on, to log the user on again (re-authorize) without
 * asking.
 */
public class SecurityKeyMgr {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("SecurityKeyMgr", "candle.fw.util", "1.0");

	/**
	 * One key for the whole process, read and written only under the class lock.
	 */
	private static SecurityKey logonKey;

	/** Replaces the logon key by one for this user id and password (clear text). */
	public static synchronized void addLogonSecurityKey(String userId, String password) {
		SecurityKey key = new SecurityKey("logon", null, "CNPC");
		key.setUserId(userId);
		key.setPassword(password);
		// Assigned only once it is filled, so a reader never gets a key without its password.
		logonKey = key;
	}

	/** The logon key (null when nobody logged on); remove also forgets it. */
	public static synchronized SecurityKey getLogonSecurityKey(boolean remove) {
		SecurityKey key = logonKey;
		// Read and cleared under one lock, so two callers that remove can't both get the key.
		if (remove)
			logonKey = null;
		return key;
	}
}
