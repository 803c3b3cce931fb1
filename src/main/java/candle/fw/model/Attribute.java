package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NoCaseString;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SingletonManager;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.Set;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * The definition of a column of a table (an attribute of an attribute group): id "-1020"
 * (TABLE.COLUMN), name "-1022", group "-16000", table "-16002", column "-16003", affinity
 * "-16004", type "-16005" (1 default, 2 integer, 4 string, 8 timestamp, 16 floating point),
 * length "-16006", printf "-16008" (mask "-16018"), radix "-16010", minimum and maximum
 * "-16013"/"-16014", enumeration "-16015" (internal value to text or EnumPair), scale "-16016"
 * (decimal places), options "-16016A", bundle "-16030", occurrence "-16034", hidden "-16026",
 * summarization prefix "-16053", caption "-16009".
 * Values of a row are internal: a Number is the unscaled integer, a timestamp the 16 digit
 * CT timestamp. format() turns them into text, unFormat() text back into values; a numeric
 * String given to format() is taken as already scaled.
 * Definitions come from the server by the request "ATTRIBUTE_TYPE": object type "-1020" with
 * an id or "group.name", or object type "-16000" with a group or table name (constraints
 * "-1028" application and "-1032" affinity); the result holds the definitions under "-21500".
 */
public class Attribute extends PBasedModel {
	public static final String copyright = FW_Globals.IBMCopyright;

	/** Prefix of an embedded situation's name in a formula. */
	public static final String SIT_ATTRIBUTE_PREFIX = "#";

	static Unit unit = new Unit("Attribute", "candle.fw.model", "1.1");

	/**
	 * Codes of the type property "-16005". An attribute with no numeric type counts as 1 (see
	 * type()).
	 */
	private static final long TIMESTAMP = 8, INTEGER = 2, FLOAT = 16;

	/**
	 * Caches with no expiry, keyed by id or "group.name" and by the group key. Both are registered
	 * with SingletonManager.
	 */
	private static final Hashtable byName = new Hashtable(), byGroup = new Hashtable();
	static {
		SingletonManager.add(byName);
		SingletonManager.add(byGroup);
	}

	private transient boolean strict;

	private static final long serialVersionUID = 262144L;

	public Attribute() {
	}

	/** The attribute of a definition; the two share the definition's property set. */
	public Attribute(PBased definition) {
		setProperties(definition.getProperties());
	}

	//=============================== catalog ================================
	/** The attribute with the id or the "group.name" given, or null when the server has none. */
	public static Attribute getAttribute(String name) {
		Attribute a = (Attribute) byName.get(name);
		if (a == null) {
			// Only a found attribute is cached, so an unknown name asks the server again on every
			// call. A failed request throws FailedOperationException.
			Array found = load("-1020", name, null, true);
			if (found.size() > 0)
				byName.put(name, a = (Attribute) found.front());
		}
		return a;
	}

	/** The attribute of a group whose name or column name is name, or null. */
	public static Attribute getAttribute(String affinity, String group, String name) {
		for (Enumeration e = getAttributesInGroup(affinity, group).elements(); e.hasMoreElements();) {
			Attribute a = (Attribute) e.nextElement();
			// name must not be null. The group's order decides, and the first match on name or
			// column name wins.
			if (name.equals(a.getProperty("-1022")) || name.equals(a.getProperty("-16003")))
				return a;
		}
		return null;
	}

	public static Array getAttributesInGroup(String affinity, String group) {
		return getAttributesInGroup(null, affinity, group, true);
	}

	public static Array getAttributesInGroup(String affinity, String group, boolean translate) {
		return getAttributesInGroup(null, affinity, group, translate);
	}

	/** The attributes of a group (or table) whose flag property is true; all of them for no flag. */
	public static Array getAttributesInGroup(String application, String affinity, String group, String flag) {
		Array all = getAttributesInGroup(application, affinity, group, true), flagged = new Array();
		for (Enumeration e = all.elements(); e.hasMoreElements();) {
			Attribute a = (Attribute) e.nextElement();
			if (flag == null || Boolean.TRUE.equals(a.getProperty(flag)))
				flagged.add(a);
		}
		return flagged;
	}

	/**
	 * The attributes of a group (or table) of an application and affinity, each null for any;
	 * translate gives them the captions and enumeration texts of their bundle.
	 * @return a new Array of the (shared) attributes
	 * @exception FailedOperationException when the server cannot be asked
	 */
	public static Array getAttributesInGroup(String application, String affinity, String group, boolean translate) {
		// A null part shows as "null": (null, "A", "G", true) gives "null|A|G|true".
		String key = application + "|" + affinity + "|" + group + "|" + translate;
		Array attrs = (Array) byGroup.get(key);
		if (attrs == null) {
			PropertySet constraints = new PropertySet(2);
			if (application != null)
				constraints.putProperty("-1028", application);
			if (affinity != null)
				constraints.putProperty("-1032", affinity);
			// Unlike getAttribute, an empty result is cached too.
			byGroup.put(key, attrs = load("-16000", group, constraints, translate));
		}
		// Callers get a copy of the cached Array and may change it freely. The Attribute objects
		// in it are shared, though.
		return new Array(attrs);
	}

	/** A set of attributes that finds its member of the same id. */
	public static Set createAttributeSet(Array attributes) {
		// SameId compares by id, matching hashCode, which also hashes the id.
		HashSet set = new HashSet(new SameId(), false, attributes.size() + 1, 0.75f);
		for (Enumeration e = attributes.elements(); e.hasMoreElements();)
			set.add(e.nextElement());
		return set;
	}

	/** ObjectFactory's maker: an attribute of the definition, with its bundle's texts. */
	public static Object make(Object definition) throws InvalidObjException {
		Attribute a = (Attribute) makeWithoutTranslate(definition);
		// Text ids are "doc" + bundle + ":" + table.column. Bundle "ABC", table "T", column "C"
		// gives "docabc:T.C", and enum value "1" gives "docabc:T.C.ENUM.1".
		String key = a.getProperty("-16002") + "." + a.getProperty("-16003");
		String caption = a.text(key);
		if (caption != null)
			a.putPropertyElement(new PropertyElement("-16009", caption));
		PropertySet enums = (PropertySet) a.getProperty("-16015");
		if (enums != null) {
			PropertySet texts = new PropertySet();
			for (Enumeration e = enums.propertyElements(); e.hasMoreElements();) {
				PropertyElement pe = (PropertyElement) e.nextElement();
				String text = a.text(key + ".ENUM." + pe.getName());
				// A value with no text in the bundle keeps its original entry.
				texts.putProperty(pe.getName(), text != null ? new EnumPair(pe.getName(), text) : pe.getValue());
			}
			a.putPropertyElement(new PropertyElement("-16015", texts));
		}
		return a;
	}

	/** An attribute holding a copy of the definition's properties, which must have an id. */
	public static Object makeWithoutTranslate(Object definition) throws InvalidObjException {
		PBased props = definition instanceof PBased ? ((PBased) definition).getProperties() : null;
		// Throws InvalidObjException -101 unless the properties are a PropertySet with an id.
		if (!(props instanceof PropertySet) || props.getProperty("-1020") == null)
			throw new InvalidObjException(-101, definition, "-1020");
		Attribute a = new Attribute();
		a.setProperties(new PropertySet((PropertySet) props, false));
		return a;
	}

	/** The caption of an attribute, or with a value the value's text. */
	public static String localizeValue(Attribute attribute, Object value) {
		if (value != null)
			return attribute.format(value, false);
		Object caption = attribute.getProperty("-16009", attribute.getProperty("-1022"));
		return caption != null ? caption.toString() : null; // already translated; a bare id may name an image too
	}

	//=============================== kind ===================================
	public boolean isEnumerated() {
		return getProperty("-16015") != null;
	}

	public boolean isPseuodoEnumerated() {
		return option("PSEUDOENUM") != null;
	}

	/** The internal values of the pseudo enumeration (option "PSEUDOENUM"), as NoCaseStrings. */
	public Vector getPseuodoEnumKeys() {
		return pseudoEnum(true);
	}

	/** The texts of the pseudo enumeration (NoCaseStrings), in the order of its keys. */
	public Vector getPseuodoEnumValues() {
		return pseudoEnum(false);
	}

	public boolean hasAtomize() {
		return option("ATOMIZE") != null;
	}

	public boolean isG11NEnabled() {
		return option("G11N") != null;
	}

	public boolean isPureEvent() {
		return option("PUREEVENT") != null;
	}

	public boolean isHistoricalTimestamp() {
		return option("HISTTIMESTAMP") != null;
	}

	public boolean isTimeColumn() {
		return type() == TIMESTAMP;
	}

	/** Whether the table has many rows per system (its occurrence starts with "M"). */
	public boolean isMultiRowTable() {
		// A missing occurrence reads as "null", so the table counts as single row.
		return String.valueOf(getProperty("-16034")).toUpperCase().startsWith("M");
	}

	public boolean isVisibleForSituations() {
		// Hidden only for Boolean.TRUE itself; the String "true" stays visible.
		return !Boolean.TRUE.equals(getProperty("-16026"));
	}

	/** Whether the column is a summarization ("-16053" prefix) of another one. */
	public boolean isSummarized() {
		Object prefix = getProperty("-16053");
		return prefix != null && prefix.toString().length() > 0;
	}

	public String getOriginalTableName() {
		return (String) getProperty("-16002");
	}

	/** The column summarized: the column name without its "prefix_". */
	public String getOriginalColumnName() {
		// The column must not be null. With prefix "AVG", "AVG_CPU" gives "CPU".
		String column = (String) getProperty("-16003"), prefix = getProperty("-16053") + "_";
		return column.startsWith(prefix) ? column.substring(prefix.length()) : column;
	}

	/** Whether the values' class is, or extends, one of the classes named (any class when none are named). */
	public boolean isSupportedType(String[] classNames) {
		if (classNames == null)
			return true;
		// Type 2 maps to Long and 16 to Double; every other type, timestamps too, maps to String.
		// Unknown class names are skipped.
		Class values = type() == INTEGER ? Long.class : type() == FLOAT ? Double.class : String.class;
		for (int i = 0; i < classNames.length; i++)
			try {
				if (Class.forName(classNames[i]).isAssignableFrom(values))
					return true;
			} catch (ClassNotFoundException x) {
			}
		return false;
	}

	/** From now on, values that do not fit the type are refused (format gives null). */
	public void enforceTypeAdherence() {
		strict = true;
	}

	/** The text of a cell's value from the resource named by option "CELLFLYOVERRESID", or null. */
	public String getCellFlyover(String value) {
		Object resid = option("CELLFLYOVERRESID");
		if (resid == null)
			return null;
		String key = resid + "." + value, text = KfwBundle.getBundle().getString(key);
		// The bundle hands back the key when it has no text, so that means none.
		return key.equals(text) ? null : text;
	}

	//=============================== values =================================
	public int getScale() {
		Object scale = getProperty("-16016");
		// A scale that is missing or not a Number counts as 0.
		return scale instanceof Number ? ((Number) scale).intValue() : 0;
	}

	/** An unscaled (internal) value scaled for display, or with toInternal the other way. */
	public Number applyScale(Number value, boolean toInternal) {
		int scale = getScale();
		if (scale == 0)
			return value;
		// With scale 2, 1234 displays as 12.34, and 12.34 goes back to 1234. With scale 0 the same
		// object is returned.
		double factor = Math.pow(10, scale);
		return toInternal ? (Number) new Long(Math.round(value.doubleValue() * factor)) : new Double(value.doubleValue() / factor);
	}

	/** A decimal text ("12.34") as the internal integer text ("1234" with scale 2). */
	public String applyScale(String value) {
		// Non-numeric text throws NumberFormatException. "12.34" gives "1234" at scale 2 but
		// "12.34" at scale 0.
		return applyScale(new Double(value.trim()), true).toString();
	}

	/** A value written in the radix "-16010", or with toInternal such a text read back. */
	public Object applyRadix(Object value, boolean toInternal) {
		// Radix 10 by default. With radix 16, 255 becomes "FF", and "ff" reads back as 255.
		Number radix = (Number) getProperty("-16010", new Integer(10));
		if (toInternal)
			return Long.valueOf(value.toString().trim(), radix.intValue());
		return Long.toString(((Number) value).longValue(), radix.intValue()).toUpperCase();
	}

	/** A value written in the radix "-16010", formatted by the printf mask. */
	public String applyPrintf(String value) {
		return applyPrintf((Long) applyRadix(value, true), false, true);
	}

	/**
	 * The value formatted by the printf mask ("-16018" of "-16008"), C length modifiers dropped.
	 * The flags are accepted for the callers' form; the mask alone decides the text.
	 */
	public String applyPrintf(Long value, boolean localized, boolean strict) {
		PBased printf = (PBased) getProperty("-16008");
		Object mask = printf != null ? printf.getProperty("-16018") : null;
		// "%ld" becomes "%d", and "%5lu" and "%i" become "%5d" and "%d". The mask's conversion
		// must take a Long, else String.format throws.
		return mask != null ? String.format(mask.toString().replaceAll("(%[-#+ 0,(\\d.]*)[lhL]+", "$1").replaceAll("(%[-#+ 0,(\\d.]*)[iu]", "$1d"), value)
			: value.toString();
	}

	/** The number of a decimal text (a user's entry), or with toInternal its internal value. */
	public Number toNumber(String text, boolean toInternal) {
		try {
			// Read in the default locale. Trailing text such as "12abc" makes this throw
			// NumberFormatException.
			Number n = parse(text, null);
			return toInternal ? applyScale(n, true) : n;
		} catch (ParseException x) {
			throw new NumberFormatException(text);
		}
	}

	/** A value's text as a number text: scaled, with or without grouping, localized or plain. */
	public String formatNumber(Object value, boolean grouping, boolean localized, boolean strict) {
		try {
			// A String is read in US form with "," as separator and then scaled down. At scale 2,
			// "1,234" gives "12.34".
			Number n = applyScale(value instanceof Number ? (Number) value : parse(value.toString(), ","), false);
			return numberFormat(localized ? Locale.getDefault() : Locale.US, grouping).format(n);
		} catch (ParseException x) {
			return strict || this.strict ? null : value.toString();
		}
	}

	public String format(Object value, boolean strict) {
		return format(value, strict, null, false, true, false, null);
	}

	/** settings: the language result being formatted; the attribute's own properties decide. */
	public String format(Object value, boolean strict, PBased settings) {
		return format(value, strict, settings, false, true, false, null);
	}

	/**
	 * The display text of an internal value: its enumeration text (when translating), a
	 * timestamp as a date, a number localized with the scale's decimals. A value that does not
	 * fit the type is given back as it is, or with strict (or after enforceTypeAdherence) as
	 * null. settings, quoted and force are accepted for the callers' form.
	 * @param groupSep grouping separator of a numeric text, which is then read in US form
	 */
	public String format(Object value, boolean strict, PBased settings, boolean quoted, boolean translate,
		boolean force, String groupSep) {
		Function f = unit.entry(entryOf.Public, "format(Object,boolean,PBased,boolean,boolean,boolean,String)");
		// value must not be null. The enumeration text comes first, then the timestamp, then the
		// number; any other type is returned as is.
		String text = value.toString(), result = text;
		PBased enums = (PBased) getProperty("-16015");
		Object enumText = enums != null && translate ? enums.getProperty(text) : null;
		if (enumText != null)
			result = enumText instanceof EnumPair ? ((EnumPair) enumText).getTranslated() : enumText.toString();
		else if (type() == TIMESTAMP) {
			if (FW_Utility.isValidCtTimestamp(text))
				result = FW_Utility.dFormatShort.format(FW_Utility.calendarFromCTTimeStamp(text, false).getTime());
			else if (strict || this.strict)
				result = null;
		} else if (type() == INTEGER || type() == FLOAT)
			try {
				// Only a Number is scaled down. A String is parsed as already scaled, in the
				// default locale when groupSep is null.
				Number n = value instanceof Number ? applyScale((Number) value, false) : parse(text, groupSep);
				result = numberFormat(Locale.getDefault(), true).format(n);
			} catch (ParseException x) {
				result = strict || this.strict ? null : text;
			}
		if (f.isTracing(classOf.Detail)) f.print(getProperty("-1020") + ": " + text + " -> " + result);
		return (String) f.exitFunction(result);
	}

	public Object unFormat(String text) {
		return unFormat(text, null, false, null);
	}

	public Object unFormat(String text, PBased settings) {
		return unFormat(text, settings, false, null);
	}

	/**
	 * The internal value of a display text: the enumeration value whose text it is, a date as a
	 * timestamp, a number (Long for an integer without scale, else Double, not scaled). A text
	 * that does not read is given back as it is. settings and force are accepted for the callers'
	 * form.
	 * @param groupSep grouping separator to drop; the number is then read in US form
	 */
	public Object unFormat(String text, PBased settings, boolean force, String groupSep) {
		PBased enums = (PBased) getProperty("-16015");
		// Matches a translated text or an internal name, and the first hit wins. This runs before
		// type parsing, so it takes priority.
		for (Enumeration e = enums != null ? enums.propertyElements() : null; e != null && e.hasMoreElements();) {
			PropertyElement pe = (PropertyElement) e.nextElement();
			Object v = pe.getValue();
			if (text.equals(v instanceof EnumPair ? ((EnumPair) v).getTranslated() : v.toString()) || text.equals(pe.getName()))
				return pe.getName();
		}
		try {
			if (type() == TIMESTAMP)
				return FW_Utility.isValidCtTimestamp(text.trim()) ? text.trim() : FW_Utility.ctTimeStampFromDate(FW_Utility.toDate(text));
			if (type() == INTEGER || type() == FLOAT) {
				Number n = parse(text, groupSep);
				// At scale 0 an integer "12" gives Long 12. At scale 2, "12.34" gives Double
				// 12.34, still unscaled.
				return type() == INTEGER && getScale() == 0 ? (Number) new Long(n.longValue()) : new Double(n.doubleValue());
			}
		} catch (ParseException x) {
		}
		return text;
	}

	/**
	 * Whether text is a valid value: a date or timestamp for a timestamp, a number within the
	 * minimum and maximum for a number, a text within the length for a string.
	 * @exception InvalidObjException when it is not
	 */
	public boolean validate(String text) throws InvalidObjException {
		Object value = unFormat(text);
		boolean valid = !isEnumerated() || ((PBased) getProperty("-16015")).containsProperty(value.toString());
		// For a timestamp this replaces the enumeration result.
		if (type() == TIMESTAMP)
			valid = FW_Utility.isValidCtTimestamp(value.toString());
		else if (type() == INTEGER || type() == FLOAT) {
			// This reads as (valid && isEnumerated()) || value instanceof Number. For a number,
			// only the range check below then counts.
			valid = valid && isEnumerated() || value instanceof Number;
			if (value instanceof Number) {
				// The bounds are internal units. At scale 2 with maximum 10000, "100.00" passes
				// and "100.01" fails.
				double d = applyScale((Number) value, true).doubleValue();
				Number min = (Number) getProperty("-16013"), max = (Number) getProperty("-16014");
				valid = (min == null || d >= min.doubleValue()) && (max == null || d <= max.doubleValue());
			}
		} else if (getProperty("-16006") instanceof Number)
			valid = valid && text.length() <= ((Number) getProperty("-16006")).intValue();
		if (!valid)
			throw new InvalidObjException(-103, text, (String) getProperty("-1020"));
		return true;
	}

	/** Attributes hash by their id, which may change (a lookup key is reused with new ids). */
	public int hashCode() {
		// An attribute without an id hashes as "null".
		return String.valueOf(getProperty("-1020")).hashCode();
	}

	//=============================== private ================================
	private long type() {
		Object type = getProperty("-16005");
		// Missing or non-numeric type counts as 1, the default.
		return type instanceof Number ? ((Number) type).longValue() : 1;
	}

	private Object option(String name) {
		PBased options = (PBased) getProperty("-16016A");
		return options != null ? options.getProperty(name) : null;
	}

	private Vector pseudoEnum(boolean keys) {
		Vector v = new Vector();
		PBased values = (PBased) option("PSEUDOENUM");
		for (Enumeration e = values != null ? values.propertyElements() : null; e != null && e.hasMoreElements();) {
			PropertyElement pe = (PropertyElement) e.nextElement();
			v.addElement(new NoCaseString(keys ? pe.getName() : String.valueOf(pe.getValue())));
		}
		return v;
	}

	/** The text of key in the documentation bundle "-16030" of the attribute, or null. */
	private String text(String key) {
		Object bundle = getProperty("-16030");
		if (bundle == null || bundle.toString().length() == 0)
			return null;
		// The bundle name is lowercased and loaded before the lookup, so "KNT" with key "T.C" asks
		// for "docknt:T.C".
		String appId = bundle.toString().toLowerCase(), id = "doc" + appId + ":" + key;
		BundleManager.loadApplicationBundle(appId);
		String text = BundleManager.getString(id);
		return text.equals(id) || text.equals(key) ? null : text;
	}

	private Number parse(String text, String groupSep) throws ParseException {
		// With groupSep ",", "1,234.5" becomes "1234.5" and is read in US form. Empty text parses
		// to null and throws.
		String s = groupSep != null ? text.trim().replace(groupSep, "") : text.trim();
		ParsePosition at = new ParsePosition(0);
		Number n = NumberFormat.getInstance(groupSep != null ? Locale.US : Locale.getDefault()).parse(s, at);
		// The whole text must be consumed, so "12abc" fails instead of reading 12.
		if (n == null || at.getIndex() != s.length())
			throw new ParseException(text, at.getIndex());
		return n;
	}

	/** Integers without scale show no decimals; others show the scale's decimals (and up to 6). */
	private NumberFormat numberFormat(Locale locale, boolean grouping) {
		NumberFormat nf = NumberFormat.getInstance(locale);
		nf.setGroupingUsed(grouping);
		nf.setMinimumFractionDigits(getScale());
		// An integer at scale 2 shows 12.3 as "12.30". A float at scale 0 shows up to 6 decimals.
		nf.setMaximumFractionDigits(type() == FLOAT ? Math.max(getScale(), 6) : getScale());
		return nf;
	}

	private static Array load(String objectType, Object id, PropertySet constraints, boolean translate) {
		Function f = unit.entry(entryOf.Private, "load(String,Object,PropertySet,boolean)");
		Array attrs = new Array();
		try {
			PBasedRequest request = RequestFactory.makeRequest("ATTRIBUTE_TYPE", 0, objectType, id, constraints);
			request.execute();
			Object result = request.getResult();
			// No "-21500" in the result gives an empty Array, not an error.
			Sequence definitions = result instanceof PBased ? (Sequence) ((PBased) result).getProperty("-21500") : null;
			for (Enumeration e = definitions != null ? definitions.elements() : null; e != null && e.hasMoreElements();) {
				Object d = e.nextElement();
				attrs.add(d instanceof Attribute ? d : translate ? make(d) : makeWithoutTranslate(d));
			}
		} catch (Exception x) {
			if (f.isTracing(classOf.Error)) f.print("EXCEPTION: attributes of " + objectType + " " + id + ": " + x);
			// Any exception fails the whole load, a bad single definition included, with the cause
			// kept.
			throw new FailedOperationException("Attribute request failed for " + id, x);
		}
		return (Array) f.exitFunction(attrs);
	}

	/** Matches two attributes of the same id. */
	private static final class SameId implements BinaryPredicate, Serializable {
		public boolean execute(Object first, Object second) {
			// The second id must be a String to match. Two attributes without ids never match.
			return String.valueOf(((PBased) first).getProperty("-1020")).equals(((PBased) second).getProperty("-1020"));
		}
	}

	/** The text of an enumeration value, which may be a resource id. */
	public static class EnumPair implements Serializable {
		private final String external;

		/**
		 * Only the resource id is kept. getTranslated looks it up again on every call.
		 */
		public EnumPair(String internal, String external) {
			this.external = external;
		}

		public String getTranslated() {
			return BundleManager.getString(external);
		}
	}
}
