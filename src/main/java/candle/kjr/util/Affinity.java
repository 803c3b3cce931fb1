package candle.kjr.util;

import candle.kjr.JR_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The affinity of an object: the applications (systems) it belongs to, the versions and the
 * agent features it needs or has. Its string has 43 characters of 6 bits each, written with the
 * digits 0-9, A-Z, a-z, '*' and '#' (values 0 to 63): characters 0-31 are the systems (section
 * 0; systemLength()), 32-33 a 12-bit version field (section 1) and 34-42 the features (section
 * 2, feature n as in Feature.featuresList[n]). A system bit k is bit k%6 of character 31-k/6.
 * Names, product codes and symbols of applications come from the affinity data the framework
 * reads from the server (candle.fw.util.AffinityHelper). A text that is no affinity string is
 * looked up there as a dynamic affinity, which stands for a static one.
 */
public class Affinity implements Cloneable {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	static Unit unit = new Unit("Affinity", "candle.kjr.util", "1.0");

	/**
	 * A character's index here is its 6-bit value; the 64 characters cover 0 to 63.
	 */
	static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz*#";

	static final int LENGTH = 43;

	/** First and end character of each section. */
	private static final int[][] SECTIONS = { { 0, 32 }, { 32, 34 }, { 34, LENGTH } };

	/** The system bit of the monitoring server (CMS) application. */
	static final int CMS_SYSTEM = 0;

	private static final String HELPER = "candle.fw.util.AffinityHelper";

	private final int[] v = new int[LENGTH];

	private boolean dynamic;

	/** An empty affinity: no systems, versions or features. */
	public Affinity() {
	}

	public Affinity(Affinity a) {
		System.arraycopy(a.v, 0, v, 0, LENGTH);
		dynamic = a.dynamic;
	}

	/**
	 * Text that fails parse is looked up as a dynamic affinity; the static string found there is
	 * parsed instead and marks this affinity dynamic.
	 */
	public Affinity(String s) throws AffinityException {
		if (s == null)
			throw new AffinityException("null affinity");
		if (!parse(s.trim())) {
			Object stat = helperDict("createAffinityMapDict").get(s.trim());
			if (stat == null || !parse(stat.toString().trim()))
				throw new AffinityException("not an affinity: " + s);
			dynamic = true;
		}
	}

	/** The union of the affinities in an Array of affinity strings, Affinities or Pairs (name, affinity). */
	public Affinity(Array affinities) throws AffinityException {
		for (Enumeration e = affinities.elements(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (o instanceof Pair)
				o = ((Pair) o).second;
			// Elements other than String, Affinity or Pair throw ClassCastException; an empty
			// Array gives an empty affinity.
			or(o instanceof Affinity ? (Affinity) o : new Affinity((String) o));
		}
	}

	/**
	 * Fills v as it goes, so a failed parse leaves earlier characters set; only a successful parse
	 * overwrites all 43.
	 */
	private boolean parse(String s) {
		if (s.length() != LENGTH)
			return false;
		for (int i = 0; i < LENGTH; i++)
			if ((v[i] = DIGITS.indexOf(s.charAt(i))) < 0)
				return false;
		return true;
	}

	public static int systemLength() {
		return SECTIONS[0][1];
	}

	/** All systems, versions and features. */
	public static Affinity globalAffinity() {
		Affinity a = new Affinity();
		Arrays.fill(a.v, 63);
		return a;
	}

	/** The systems of the monitoring server application alone. */
	public static Affinity getCMSAffinity() {
		Affinity a = new Affinity();
		// Example: system 0 is bit 0 of character 31, so that character gets value 1.
		a.v[31 - CMS_SYSTEM / 6] = 1 << (CMS_SYSTEM % 6);
		return a;
	}

	/** An affinity with only feature feature_offset (an AFF_FEAT_ index of Feature) set. */
	public static Affinity getFeatureMask(int feature_offset) {
		Affinity a = new Affinity();
		// Each featuresList entry is read as a full 43-character affinity string.
		a.parse(Feature.featuresList[feature_offset]);
		return a;
	}

	/** The affinity whose 258 bits, last character's lowest bit first, are the hex number given. */
	public static Affinity getAffinityMask(String hexAffinity) {
		BigInteger n = new BigInteger(hexAffinity.trim(), 16);
		Affinity a = new Affinity();
		for (int i = 0; i < LENGTH; i++)
			a.v[LENGTH - 1 - i] = n.shiftRight(6 * i).intValue() & 63;
		return a;
	}

	/** The key under which the affinity data knows an affinity string: its systems part. */
	public static String keyFromString(String s) {
		// Null and strings shorter than 32 characters are returned unchanged.
		return s != null && s.length() >= systemLength() ? s.substring(0, systemLength()) : s;
	}

	public boolean isDynamic() {
		return dynamic;
	}

	public Affinity systems() {
		return part(0);
	}

	public Affinity versions() {
		return part(1);
	}

	private Affinity part(int section) {
		Affinity a = new Affinity();
		// Copies into the same positions, so the result is this affinity with every other section
		// cleared.
		System.arraycopy(v, SECTIONS[section][0], a.v, SECTIONS[section][0], SECTIONS[section][1] - SECTIONS[section][0]);
		return a;
	}

	private void fill(int section, int value) {
		Arrays.fill(v, SECTIONS[section][0], SECTIONS[section][1], value);
	}

	public void setAllSystems() {
		fill(0, 63);
	}

	public void clearAllSystems() {
		fill(0, 0);
	}

	public void setAllVersions() {
		fill(1, 63);
	}

	public void clearAllVersions() {
		fill(1, 0);
	}

	public void setAllFeatures() {
		fill(2, 63);
	}

	public void clearAllFeatures() {
		fill(2, 0);
	}

	public void clearAll(int section) {
		fill(section, 0);
	}

	/** Whether every system bit is set. */
	public boolean allSet() {
		return allSet(0);
	}

	public boolean allSet(int section) {
		for (int i = SECTIONS[section][0]; i < SECTIONS[section][1]; i++)
			if (v[i] != 63)
				return false;
		return true;
	}

	public boolean allClear(int section) {
		for (int i = SECTIONS[section][0]; i < SECTIONS[section][1]; i++)
			if (v[i] != 0)
				return false;
		return true;
	}

	/** The 12-bit version field: bit n-1 set for version n, 4095 for all versions. */
	public int getVersion() {
		// Example: characters "0" and "4" give 0 << 6 | 4 = 4, version 3.
		return v[32] << 6 | v[33];
	}

	public void setVersion(int version) {
		// Only the low 12 bits are kept.
		v[32] = version >> 6 & 63;
		v[33] = version & 63;
	}

	/** The lowest version the version field names (1 for all versions), 0 when it names none. */
	public int getVersionNumber() {
		int version = getVersion();
		return version == 0 ? 0 : Integer.numberOfTrailingZeros(version) + 1;
	}

	/** Sets the version field to version number alone. */
	public void setVersionNumber(int number) {
		// Numbers 1 to 12 fit the field: 1 gives 1, 12 gives 2048.
		setVersion(1 << (number - 1));
	}

	public boolean isFeatureSupported(int feature_offset) {
		// Compares only the feature section, so the mask's other sections don't count.
		return intersectsWith(getFeatureMask(feature_offset), 2);
	}

	/** Keeps only the bits also set in a; returns this affinity. */
	public Affinity and(Affinity a) {
		for (int i = 0; i < LENGTH; i++)
			v[i] &= a.v[i];
		return this;
	}

	/** Adds the bits set in a; returns this affinity. */
	public Affinity or(Affinity a) {
		for (int i = 0; i < LENGTH; i++)
			v[i] |= a.v[i];
		return this;
	}

	/** Whether this affinity and a share a system. */
	public boolean intersectsWith(Affinity a) {
		return intersectsWith(a, 0);
	}

	public boolean intersectsWith(Affinity a, int section) {
		for (int i = SECTIONS[section][0]; i < SECTIONS[section][1]; i++)
			if ((v[i] & a.v[i]) != 0)
				return true;
		return false;
	}

	/** Whether every system of this affinity is one of a. */
	public boolean properSetOf(Affinity a) {
		return properSetOf(a, 0);
	}

	/** Whether every bit of the section set here is set in a too. */
	public boolean properSetOf(Affinity a, int section) {
		// Equal sections also pass, and an all-clear section passes against any a.
		for (int i = SECTIONS[section][0]; i < SECTIONS[section][1]; i++)
			if ((v[i] & ~a.v[i]) != 0)
				return false;
		return true;
	}

	/** Whether every system of a is one of this affinity. */
	public boolean superSetOf(Affinity a) {
		return a.properSetOf(this, 0);
	}

	/** The display name of the application of this affinity's systems. */
	public String getApplicationName() {
		// Looked up by the systems part only, so versions and features don't change the name; with
		// no data, the 32 system characters are the name.
		Object name = data(toString(), 1);
		return name != null ? name.toString() : keyFromString(toString());
	}

	/** The product code (for example "knt") of the application, or null when unknown. */
	public String getApplicationId() {
		return (String) data(toString(), 0);
	}

	public static String getApplicationName(String affinity) {
		try {
			return new Affinity(affinity).getApplicationName();
		} catch (AffinityException e) {
			// Text that is neither an affinity nor a dynamic affinity serves as its own name.
			return affinity;
		}
	}

	public static String getApplicationId(String affinity) {
		try {
			return new Affinity(affinity).getApplicationId();
		} catch (AffinityException e) {
			return null;
		}
	}

	/** The symbol of the application of an affinity, or null when it has none. */
	public static String getAffinitySymbol(Affinity affinity) {
		Object symbol = data(affinity.toString(), 4);
		return symbol == null || symbol.toString().trim().length() == 0 ? null : symbol.toString().trim();
	}

	/** Field n (product, display name, members, secondary affinity, symbol) of an affinity's data. */
	private static Object data(String affinity, int n) {
		Object entry = helperDict("createAffinityDataDict").get(keyFromString(affinity));
		// An entry that is not a Sequence gives null.
		return entry instanceof Sequence ? ((Sequence) entry).at(n) : null;
	}

	/** A dictionary of the affinity data (empty while the framework or its data is missing). */
	private static Hashtable helperDict(String method) {
		Function f = unit.entry(entryOf.Private, "helperDict(String)");
		Object dict = null;
		try {
			// Exceptions and LinkageErrors alike give empty data instead of failing the caller.
			dict = Interpreter.invokeMethod(HELPER, method, new Object[0], new Class[0], null);
		} catch (Exception | LinkageError e) {
			if (f.isTracing(classOf.Error))
				f.print("No affinity data: " + e);
		}
		// Every call fetches the dictionary anew; nothing is cached here.
		return (Hashtable) f.exitFunction(dict instanceof Hashtable ? dict : new Hashtable());
	}

	/**
	 * The value array is copied, so changes to the clone don't reach this affinity.
	 */
	public Object clone() {
		return new Affinity(this);
	}

	public boolean equals(Object o) {
		// dynamic is not compared: a dynamic affinity equals the static one it stands for.
		return o instanceof Affinity && Arrays.equals(v, ((Affinity) o).v);
	}

	public int hashCode() {
		return Arrays.hashCode(v);
	}

	public String toString() {
		StringBuilder s = new StringBuilder(LENGTH);
		for (int i = 0; i < LENGTH; i++)
			s.append(DIGITS.charAt(v[i]));
		return s.toString();
	}
}
