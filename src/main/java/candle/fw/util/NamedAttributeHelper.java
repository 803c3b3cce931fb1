package candle.fw.util;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Latin1DocumentFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * <b>NamedAttibuteHelper</b> is the class responsible for resolving
 * NLS message definition names into <b>Named Attributes</b>.
 */
public class NamedAttributeHelper {

	public static final String	copyright	= FW_Globals.IBMCopyright;

	final static Unit			unit		= new Unit("NamedAttributeHelper", "candle.fw.util", "1.7");

	/**
	 * the named attribute ids handled by this helper
	 */
	static private final String[]	naList	=
					{
							"-1023", // DESCRIPTION
							"-4210", // FOOTER_TEXT
							"-4205", // HEADER_TEXT
							"-1022", // NAME
							"-4224", // XAXIS_TITLE_TEXT
							"-4234"};// YAXIS_TITLE_TEXT

	/**
	 * Keys and values are the same id strings, so only key membership is meaningful.
	 */
	private static final Map		naExceptions;

	/** prefix separation character */
	private static final char		ID_SEP			= ':';

	/** standard prefixed id value */
	private static final String		ID_PREFIX		= "Kxx:";

	private static final int		ID_PREFIX_LENGTH;

	private static final int		ID_SEP_POS;

	static {
		// Filled once at class load and never changed afterwards, so isException lookups need no
		// locking.
		naExceptions = new HashMap();
		for (int i = 0; i < naList.length; i++) {
			naExceptions.put(naList[i], naList[i]);
		}
		ID_PREFIX_LENGTH = ID_PREFIX.length();
		// The separator is the last prefix character; with "Kxx:" the length is 4 and the
		// separator sits at index 3.
		ID_SEP_POS = ID_PREFIX_LENGTH - 1;
	}

	/**
	 * Matches only the exact id strings in naList, such as "-1022"; null or any other string gives
	 * false.
	 */
	public static final boolean isException(String name) {
		return naExceptions.containsKey(name);
	}

	public final static String getDESCRIPTION(PBased obj) {
		return getNamedAttribute(obj, "-1023", false, "getDESCRIPTION(PBased)");
	}

	public final static String getDESCRIPTION(PBased obj, String defaultValue) {
		String rc = getDESCRIPTION(obj);

		// Falls back only on null; an empty string is returned as is.
		return (rc == null) ? defaultValue : rc;
	}

	public final static String getFOOTER_TEXT(PBased obj) {
		return getNamedAttribute(obj, "-4210", false, "getFOOTER_TEXT(PBased)");
	}

	public final static String getFOOTER_TEXTorOverride(PBased obj) {
		return getNamedAttribute(obj, "-4210", true, "getFOOTER_TEXTorOverride(PBased)");
	}

	public final static String getFOOTER_TEXT(PBased obj, String defaultValue) {
		String rc = getFOOTER_TEXT(obj);

		return (rc == null) ? defaultValue : rc;
	}

	public final static String getHEADER_TEXT(PBased obj) {
		return getNamedAttribute(obj, "-4205", false, "getHEADER_TEXT(PBased)");
	}

	public final static String getHEADER_TEXTorOverride(PBased obj) {
		return getNamedAttribute(obj, "-4205", true, "getHEADER_TEXTorOverride(PBased)");
	}

	public final static String getNAME(PBased obj) {
		return getNamedAttribute(obj, "-1022", false, "getNAME(PBased)");
	}

	public final static String getNAME(PBased obj, String defaultValue) {
		String rc = getNAME(obj);

		return (rc == null) ? defaultValue : rc;
	}

	public final static String getNAMEorOverride(PBased obj) {
		return getNamedAttribute(obj, "-1022", true, "getNAMEorOverride(PBased)");
	}

	public final static String getXAXIS_TITLE_TEXT(PBased obj) {
		return getNamedAttribute(obj, "-4224", false, "getXAXIS_TITLE_TEXT(PBased)");
	}

	public final static String getXAXIS_TITLE_TEXTorOverride(PBased obj) {
		return getNamedAttribute(obj, "-4224", true, "getXAXIS_TITLE_TEXTorOverride(PBased)");
	}

	public final static String getYAXIS_TITLE_TEXT(PBased obj) {
		return getNamedAttribute(obj, "-4234", false, "getYAXIS_TITLE_TEXT(PBased)");
	}

	public final static String getYAXIS_TITLE_TEXTorOverride(PBased obj) {
		return getNamedAttribute(obj, "-4234", true, "getYAXIS_TITLE_TEXTorOverride(PBased)");
	}

	/**
	 * With override true the two-argument getProperty is used; the looked-up value is then passed
	 * through resolveText before it is returned.
	 */
	private final static String getNamedAttribute(PBased obj, String id, boolean override, String name) {
		Function function = unit.entry(entryOf.Public, name);
		String rc = null;

		if (override) {
			rc = (String) obj.getProperty(id, true);
		} else {
			rc = (String) obj.getProperty(id);
		}

		// check to see if the value needs to be resolved
		rc = NamedAttributeHelper.resolveText(rc);

		// The resolved text goes through exitFunction so the trace records the returned value.
		return (String) function.exitFunction(rc);
	}

	public final static String resolveText(String text) {
		Function function = unit.entry(entryOf.Public, "resolveText(String)");

		if (function.isTracing(classOf.Detail)) {
			function.print("text = " + text);
		}

		// text with non-Latin1 characters is taken as already resolved
		if (text != null && Latin1DocumentFilter.containsNonLatin1Chars(text) > -1) {
			// no need to do anything..
			if (function.isTracing(classOf.Detail)) {
				function.print("Text <" + text + "> is already resolved.");
			}
			return (String) function.exitFunction(text);
		}

		// make sure to pull off any parameters..
		String tmpText = null;
		if (text != null) {
			// Only the part before the first space is looked up first; a space at index 0 leaves
			// the whole text as the key.
			int space = text.indexOf(' ');
			// For "Kxx:ABC 5" the key becomes "Kxx:ABC" and " 5", with its leading space, is kept
			// aside to be appended again.
			if (space > 0) {
				tmpText = text.substring(space);
				text = text.substring(0, space);
			}
		}

		if (NamedAttributeHelper.containsID(text)) {
			String nText = BundleManager.getString(text);

			if ((nText != null) && (nText.length() > 0)) {
				text = nText;
			} else {

				// since we didn't find it, readd it to see if we get
				// other
				// possible results
				if (tmpText != null) {
					// If the short key finds nothing, the full original text is tried as the key,
					// and tmpText is cleared so the suffix is not appended twice.
					text += tmpText;
					tmpText = null;
					nText = BundleManager.getString(text);
					// If this second lookup also fails, text stays as the full original string.
					if ((nText != null) && (nText.length() > 0)) {
						text = nText;
					}
				}
			}
		}

		// paste the tmptext back in if it exists.
		if (tmpText != null) {
			// Reached only when the short key resolved, so the suffix follows the resolved
			// message.
			text += tmpText;
		}

		return (String) function.exitFunction(text);
	}

	public final static String resolveText(String text, Object[] params) {
		Function function = unit.entry(entryOf.Public, "resolveText(String, params)");

		// text with non-Latin1 characters is taken as already resolved
		if (text != null && Latin1DocumentFilter.containsNonLatin1Chars(text) > -1) {
			// no need to do anything..
			if (function.isTracing(classOf.Detail)) {
				function.print("Text <" + text + "> is already resolved.");
			}
			return (String) function.exitFunction(text);
		}

		if (NamedAttributeHelper.containsID(text)) {
			// Unlike the one-argument form, the text is not split at spaces; the whole string is
			// the key and params go to the bundle lookup.
			String nText = BundleManager.getString(text, params);

			if ((nText != null) && (nText.length() > 0)) {
				text = nText;
			}
		}

		return (String) function.exitFunction(text);
	}

	public static final boolean containsID(String text) {
		if (text != null) {
			// the > is to guarantee there is appended text
			if ((text.length() > ID_PREFIX_LENGTH) && (text.charAt(ID_SEP_POS) == ID_SEP)) {
				return true;
			}
		}
		return false;
	}

	public final static void putDESCRIPTION(MutablePBased obj, String value) {
		putNamedAttribute(obj, "-1023", value, "putDESCRIPTION(PBasedModel,String)");
	}

	public final static void putFOOTER_TEXT(MutablePBased obj, String value) {
		putNamedAttribute(obj, "-4210", value, "putFOOTER_TEXT(PBasedModel,String)");
	}

	public final static void putHEADER_TEXT(MutablePBased obj, String value) {
		putNamedAttribute(obj, "-4205", value, "putHEADER_TEXT(PBasedModel,String)");
	}

	public final static void putNAME(MutablePBased obj, String value) {
		putNamedAttribute(obj, "-1022", value, "putNAME(PBasedModel,String)");
	}

	public final static void putXAXIS_TITLE_TEXT(MutablePBased obj, String value) {
		putNamedAttribute(obj, "-4224", value, "putXAXIS_TITLE_TEXT(PBasedModel,String)");
	}

	public final static void putYAXIS_TITLE_TEXT(MutablePBased obj, String value) {
		putNamedAttribute(obj, "-4234", value, "putYAXIS_TITLE_TEXT(PBasedModel,String)");
	}

	private final static void putNamedAttribute(MutablePBased obj, String id, String value, String name) {
		Function function = unit.entry(entryOf.Public, name);

		// must determine if the text needs to be externalized
		// This is an issue only when the ID is input with the assumption that
		// it must be replaced with a namelable
		String oldValue = (String) obj.getProperty(id);
		// A stored id whose resolved text equals the new value is kept, so the property stays an
		// id instead of a fixed string.
		if (NamedAttributeHelper.containsID(oldValue)) {
			String oldTest = BundleManager.getString(oldValue);

			// only keep the original value if the new value is really a good
			// replacement
			// otherwise, keep the new.
			if (value.equals(oldTest)) {
				value = oldValue;
			}
		}

		obj.putProperty(id, value);

		function.exitFunction(value);

		return;
	}

}
