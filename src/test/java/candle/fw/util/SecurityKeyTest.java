package candle.fw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SecurityKeyTest {

	/** The logon key hands out protected forms that read back as the user id and password typed. */
	@Test
	public void logonCredentialsRoundTrip() {
		SecurityKeyMgr.addLogonSecurityKey("sysadmin", "pässwörd");
		SecurityKey key = SecurityKeyMgr.getLogonSecurityKey(false);
		// Index 1 hands out the protected form, not the plain text.
		assertNotEquals("pässwörd", key.getPassword(1));
		assertEquals("pässwörd", SecurityKey.unprotectString(key.getPassword(1)));
		// The no-argument form matches index 1, the protected one; index 0 gives the id as typed.
		assertEquals(key.getUserId(), key.getUserId(1));
		assertEquals("sysadmin", key.getUserId(0));
		// Passing true hands out the key and clears it, so the next read finds none.
		assertEquals(key, SecurityKeyMgr.getLogonSecurityKey(true));
		assertNull(SecurityKeyMgr.getLogonSecurityKey(false));
	}
}
