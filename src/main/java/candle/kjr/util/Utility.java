package candle.kjr.util;

import candle.kjr.JR_Globals;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Helpers for messages and for finding localized copies of documents.
 */
public class Utility {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	/** The symbol standing for the language folder in a document URL. */
	static final String LOCALE_SYMBOL = "$_LOCALE_$";

	public static void showWarning(String message) {
		// A null parent shows the dialog over a default frame. The title is the look and feel's
		// default message-dialog title.
		JOptionPane.showMessageDialog(null, message, UIManager.getString("OptionPane.messageDialogTitle"),
				JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * The folder below baseURL that holds file for locale: baseURL + "ll_CC/", else baseURL +
	 * "ll/", else (with useDefault) baseURL itself; null when none of them has the file.
	 */
	public static String getLocalizedBaseURL(String baseURL, String file, Locale locale, boolean useDefault)
			throws MalformedURLException {
		// Folders are tried in order: language and country, then language, then the base itself.
		// Null entries (no country, or useDefault false) are skipped.
		for (String folder : folders(locale, useDefault)) {
			String candidate = baseURL + folder;
			if (folder != null && exists(new URL(candidate + file)))
				return candidate;
		}
		return null;
	}

	/**
	 * The language folder name ("ll_CC" or "ll") of the current locale for which the document at
	 * url (holding $_LOCALE_$) exists, else "en" when that exists, else null.
	 */
	public static String URL_To_LanguagePackLocale(String url) {
		Locale l = Locale.getDefault();
		// Tried in order: full locale, language, "en". An empty name, such as a locale with no
		// language, is skipped.
		for (String name : new String[] { l.toString(), l.getLanguage(), "en" }) {
			try {
				if (name.length() > 0 && exists(new URL(url.replace(LOCALE_SYMBOL, name))))
					return name;
			} catch (MalformedURLException e) {
				// A malformed URL ends the search with null rather than trying the next name.
				return null;
			}
		}
		return null;
	}

	private static String[] folders(Locale l, boolean useDefault) {
		// Null when the locale has no country, so "en" yields only "en/".
		String full = l.getCountry().length() > 0 ? l.getLanguage() + "_" + l.getCountry() + "/" : null;
		return new String[] { full, l.getLanguage() + "/", useDefault ? "" : null };
	}

	private static boolean exists(URL url) {
		// A document exists when its stream opens. Any failure counts as missing, and the stream
		// is closed at once.
		try (InputStream in = url.openStream()) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
