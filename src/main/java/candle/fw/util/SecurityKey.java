package candle.fw.util;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;

/**
 * A user id and password held in protected form, and the protection of the strings the client
 * and the portal server pass each other (logon credentials, single sign-on tokens, launch
 * arguments). The protected form is the Base64 encoding of the UTF-8 text: it keeps the text out
 * of plain sight in models, URLs and traces and survives any transport, but it is an encoding, not
 * encryption; whoever has the protected form can read the text.
 */
public class SecurityKey {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Traces acceptCertificate.
	 */
	static Unit unit = new Unit("SecurityKey", "candle.fw.util", "1.0");

	/** Forms of getUserId(int) and getPassword(int). */
	private static final int CLEAR = 0;

	private String userId;
	private String password;

	/**
	 * A key for a use (as "logon") of an application (as "CNPC") in a realm (null: the default).
	 * The encoding is the same for all keys, so these only name the key.
	 */
	public SecurityKey(String use, String realm, String application) {
	}

	/** Prepares the protection ahead of its first use; the encoding needs no preparation. */
	public static void pre_init() {
	}

	/**
	 * Sets up the protection context of a logon; the encoding needs none. Declares the failures a
	 * context got from the server could have.
	 */
	public static void init() throws IOException, CertificateException {
	}

	public void setUserId(String userId) {
		// Only the protected form is stored; null stays null. The clear text is decoded again on
		// each read.
		this.userId = protectString(userId);
	}

	/** The protected user id. */
	public String getUserId() {
		// The same as getUserId(1).
		return userId;
	}

	/** The user id: clear text for form 0, the protected form for any other (1). */
	public String getUserId(int form) {
		return form == CLEAR ? unprotectString(userId) : userId;
	}

	public void setPassword(String password) {
		this.password = protectString(password);
	}

	/** The password: clear text for form 0, the protected form for any other (1). */
	public String getPassword(int form) {
		return form == CLEAR ? unprotectString(password) : password;
	}

	public static String protectString(String text) {
		// Null passes through as null. Going through UTF-8 lets any character round-trip; "ab"
		// becomes "YWI=".
		return text == null ? null : Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** The text of a protected string; a string that isn't a protected form throws IllegalArgumentException. */
	public static String unprotectString(String text) {
		// Values stored by the setters always decode, so getUserId(0) and getPassword(0) don't
		// throw for them.
		return text == null ? null : new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
	}

	/**
	 * Lets the user accept (for this run or for good) or reject a server certificate for url, in
	 * the certificate dialog (found by name, as this package is below the dialogs). A rejected
	 * certificate, or one that can't be shown, throws CertificateException.
	 */
	public static void acceptCertificate(X509Certificate cert, URL url) throws CertificateException {
		Function f = unit.entry(entryOf.Public, "acceptCertificate(X509Certificate,URL)");
		try {
			// The dialog needs a public no-argument constructor and a public
			// acceptCertificate(X509Certificate, URL).
			Class<?> dialog = Class.forName("candle.fw.pres.dialogs.AcceptCertificateDialog");
			dialog.getMethod("acceptCertificate", X509Certificate.class, URL.class)
					.invoke(dialog.getConstructor().newInstance(), cert, url);
		} catch (InvocationTargetException e) {
			// A rejection thrown by the dialog reaches the caller as itself. Any other throwable,
			// an Error included, is wrapped.
			throw e.getCause() instanceof CertificateException ? (CertificateException) e.getCause()
					: new CertificateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			// A dialog class, method or constructor that can't be reached also counts as a
			// rejection.
			throw new CertificateException(e);
		} finally {
			// In finally so the trace entry is closed on every path.
			f.exit();
		}
	}
}
