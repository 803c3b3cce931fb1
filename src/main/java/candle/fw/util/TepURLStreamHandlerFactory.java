/*
 * Creates URL stream handlers: for https it loads a JVM-specific handler class by reflection, and
 * for other protocols or on any failure it falls back to the superclass. The constructor builds an
 * SSL context whose one trust manager passes each server certificate to SecurityKey, together with
 * the domain last given to setCurrentDomain. The https handler is built with this factory passed
 * in, so it can reach getSocketFactory. That method returns null when no SSL context could be
 * obtained.
 */
package candle.fw.util;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.webrenderer.swing.applet.CustomStreamHandlerFactory;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLStreamHandler;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class TepURLStreamHandlerFactory extends CustomStreamHandlerFactory {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = null;

	static {
		unit = new Unit("TepURLStreamHandlerFactory", "candle.fw.util", "1.3");
	}

	private SSLContext ctx = null;

	/**
	 * Read by the trust manager during every server check, so it should be set before connecting;
	 * it stays null until setCurrentDomain is called.
	 */
	private URL currentDomain;

	public TepURLStreamHandlerFactory() {
		Function entry = unit.entry(entryOf.Public, "TepURLStreamHandlerFactory()");

		try {
			TrustManager[] ts = new TrustManager[] { new TepTrustManager() };
			ctx = SSLContext.getInstance("SSL");
			// Null key managers and a null random source make the context use the platform
			// defaults.
			ctx.init(null, ts, null);
		} catch (Exception e) {
			// A failure is only traced and construction still finishes, so ctx may be set but
			// uninitialised, or stay null.
			if (entry.isTracing(classOf.Error))
		        entry.print(("Exception: Could not setup trust manager, " + e.toString()));
		}

		entry.exit();
	}

	public void setCurrentDomain(URL domainURL) {
		currentDomain = domainURL;
	}

	class TepTrustManager implements X509TrustManager {

		public void checkClientTrusted(X509Certificate[] cert, String authType)
				throws java.security.cert.CertificateException {
			// Client certificates are always rejected.
			throw new java.security.cert.CertificateException();
		}

		public void checkServerTrusted(X509Certificate[] cert, String authType)
				throws CertificateException {
			// Only cert[0], the peer's own certificate, is checked, against the current domain.
			SecurityKey.acceptCertificate(cert[0], currentDomain);
		}

		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	}

	public SSLSocketFactory getSocketFactory() {
		if (ctx != null)
			return ctx.getSocketFactory();
		else
			return null;
	}

	public URLStreamHandler createURLStreamHandler(String protocol) {
		Function entry = unit.entry(entryOf.Public, "createURLStreamHandler(String)");
		URLStreamHandler handler = null;

		if (protocol.equalsIgnoreCase("https")) {
			String handlerName = null;

			// The IBM check runs first; if neither JVM matches, handlerName stays null and the
			// superclass handler is used.
			if (CNPGlobalAppContext.isIBMJVM()) {
				handlerName = ".IBMHttpsHandler";
			} else if (CNPGlobalAppContext.isSunJVM()) {
				handlerName = ".SunHttpsHandler";
			}

			if (handlerName != null) {
				try {
					String handlerClassName = "candle.fw.util" + handlerName;
					Class handlerClass = Class.forName(handlerClassName);
					// The handler class needs a public constructor taking this factory type;
					// class$ loads that type by name.
					Constructor ctor = handlerClass.getConstructor(new Class[] { class$("candle.fw.util.TepURLStreamHandlerFactory") })
						;
					handler = (URLStreamHandler) ctor
							.newInstance(new Object[] { this });
				} catch (Exception ex) {
					if (entry.isTracing(classOf.Error))
						entry
								.print(("EXCEPTION: Unable to create https Handler : " + ex.toString()));
				}
			}
		}

		// Reached for non-https protocols, unrecognised JVMs and reflection failures.
		if (handler == null)
			handler = super.createURLStreamHandler(protocol);

		if (entry.isTracing(classOf.Detail)) {
			entry.print(("URL stream handler requested for protocol: " + protocol));
			if (handler != null)
				entry.print(("URL stream handler being returned is of type: " + handler
						.getClass().getName()));
		}

		if ((handler == null) && (entry.isTracing(classOf.Error))) {
			entry.print(("Error: Unable to create URL stream handler for protocol: " + protocol));
		}
		return (URLStreamHandler) entry.exitFunction(handler);
	}

	// Loads a class by name; a missing class is reported as NoClassDefFoundError.
	static Class class$(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException x) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
		}
	}

}
