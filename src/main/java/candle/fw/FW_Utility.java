package candle.fw;

import candle.fw.model.PBased;
import candle.fw.resources.KfwTimeFormatsBundle;

import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.ToolTipManager;

/**
 * Framework helpers: the server's timestamps ("CYYMMDDHHMMSSmmm", C the century after 1900),
 * the client's date formats, text measures and checks, and placement of popups.
 */
public final class FW_Utility {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/** The timestamp given for a missing or impossible date. */
	public static final String InvalidCTTime = "0000000000000000";

	/** Application codes never offered to the user. */
	public static final Vector hiddenApps = new Vector();

	/**
	 * SimpleDateFormat is not thread-safe and these instances are shared, so toDate parses with
	 * clones of them.
	 */
	public static final SimpleDateFormat dFormat = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
	public static final SimpleDateFormat dFormatShort = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
	public static final SimpleDateFormat dFormatShort_HHmm = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	public static final SimpleDateFormat dFormatHHmm = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT);
	/**
	 * The day of the week put in front of the locale's short date and medium time pattern.
	 */
	public static final SimpleDateFormat dFormatDOW = new SimpleDateFormat("EEE " + dFormatShort.toPattern());
	public static final SimpleDateFormat dFormatDOWYear = new SimpleDateFormat("EEE " + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT)).toPattern());

	private FW_Utility() {
	}

	//=========================== timestamps =================================

	public static String ctTimeStampFromDate(Date date) {
		return ctTimeStampFromDate(date, false);
	}

	/** The date as a timestamp, with its milliseconds or with "000" in their place. */
	public static String ctTimeStampFromDate(Date date, boolean withMillis) {
		if (date == null)
			return InvalidCTTime;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Only years 1900 to 2899 fit one century digit plus two year digits. For example, 2024
		// gives 124, written as "1" then "24".
		int year = c.get(Calendar.YEAR) - 1900;
		if (year < 0 || year > 999)
			return InvalidCTTime;
		// Example: 5 March 2024 14:07:09.123 gives "1240305140709123" with millis and
		// "1240305140709000" without. A year that fits always gives 16 digits.
		return String.format("%d%02d%02d%02d%02d%02d%02d%03d", year / 100, year % 100, c.get(Calendar.MONTH) + 1,
			c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND),
			withMillis ? c.get(Calendar.MILLISECOND) : 0);
	}

	public static String ctTimeStampFromCalendar(Calendar calendar) {
		return ctTimeStampFromDate(calendar.getTime(), true);
	}

	/** The calendar for a timestamp (milliseconds read when asked for), or null when it is none. */
	public static Calendar calendarFromCTTimeStamp(String timeStamp, boolean withMillis) {
		if (!isValidCtTimestamp(timeStamp))
			return null;
		// Century and year are read together as three digits, so "124" gives 2024. The calendar is
		// lenient, so a day the month lacks, such as 31 in April, rolls into the next month.
		Calendar c = new GregorianCalendar(1900 + Integer.parseInt(timeStamp.substring(0, 3)), num(timeStamp, 3) - 1,
			num(timeStamp, 5), num(timeStamp, 7), num(timeStamp, 9), num(timeStamp, 11));
		// A 13-digit stamp leaves the milliseconds at 0.
		if (withMillis && timeStamp.length() >= 16)
			c.set(Calendar.MILLISECOND, Integer.parseInt(timeStamp.substring(13, 16)));
		return c;
	}

	private static int num(String s, int at) {
		return Integer.parseInt(s.substring(at, at + 2));
	}

	/** Thirteen digits, or sixteen with the milliseconds, naming a real date and time. */
	public static boolean isValidCtTimestamp(String timeStamp) {
		// InvalidCTTime passes the length and digit checks but fails on month 00.
		if (timeStamp == null || (timeStamp.length() != 13 && timeStamp.length() != 16))
			return false;
		for (int i = 0; i < timeStamp.length(); i++)
			if (!Character.isDigit(timeStamp.charAt(i)))
				return false;
		// Digits 3-4 are the month, 5-6 the day, 7-8 the hour, 9-10 the minutes and 11-12 the
		// seconds.
		int month = num(timeStamp, 3), day = num(timeStamp, 5);
		return month >= 1 && month <= 12 && day >= 1 && day <= 31 && num(timeStamp, 7) < 24
			&& num(timeStamp, 9) < 60 && num(timeStamp, 11) < 60;
	}

	/** The timestamp in the pattern; "" when it is no timestamp, or with verbose the text itself. */
	public static String dateStringFromCTTime(String timeStamp, String pattern, boolean verbose) {
		Calendar c = calendarFromCTTimeStamp(timeStamp, true);
		if (c == null)
			return verbose && timeStamp != null ? timeStamp : "";
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	/** The timestamp as date and time in the given DateFormat style; "" when it is no timestamp. */
	public static String dateStringFromCTTime(String timeStamp, int style) {
		Calendar c = calendarFromCTTimeStamp(timeStamp, true);
		return c == null ? "" : DateFormat.getDateTimeInstance(style, style).format(c.getTime());
	}

	/** Reads a timestamp or a whole date in one of the client's formats (the date dialog's clock format among them). */
	public static Date toDate(String text) throws ParseException {
		Calendar c = calendarFromCTTimeStamp(text == null ? null : text.trim(), true);
		if (c != null)
			return c.getTime();
		// Order matters: the first format that reads the whole trimmed text wins.
		DateFormat[] formats = { dFormatShort, dFormat, dFormatShort_HHmm, new SimpleDateFormat(KfwTimeFormatsBundle.getBundle().getString("KFW0092")),
			DateFormat.getDateInstance(DateFormat.SHORT) };
		for (int i = 0; text != null && i < formats.length; i++) {
			ParsePosition pos = new ParsePosition(0);
			// Text left over after the date rejects that format.
			Date d = ((DateFormat) formats[i].clone()).parse(text.trim(), pos);
			if (d != null && pos.getIndex() == text.trim().length())
				return d;
		}
		// A null text also ends here.
		throw new ParseException("Unparseable date: " + text, 0);
	}

	public static Date toDate(String text, String pattern, boolean lenient) throws ParseException {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setLenient(lenient);
		return f.parse(text);
	}

	public static SimpleDateFormat getDateFormatter(int style) {
		return (SimpleDateFormat) DateFormat.getDateTimeInstance(style, style);
	}

	//=========================== text =======================================

	public static Collator makeIgnoreCaseCollator() {
		Collator c = Collator.getInstance();
		// SECONDARY strength ignores case differences but keeps accented letters apart.
		c.setStrength(Collator.SECONDARY);
		return c;
	}

	public static String removeControlCharacters(String text) {
		if (text == null)
			return null;
		StringBuffer buf = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++)
			if (!Character.isISOControl(text.charAt(i)))
				buf.append(text.charAt(i));
		return buf.toString();
	}

	public static int getUTF8ByteLength(String text) {
		return text == null ? 0 : text.getBytes(StandardCharsets.UTF_8).length;
	}

	/** The longest start of the text that takes at most maxBytes in UTF-8. */
	public static String getUTF8MaxString(String text, int maxBytes) {
		int end = 0, bytes = 0;
		while (end < text.length()) {
			// Steps by code point so a surrogate pair is never split. For example, "aé€" with
			// maxBytes 3 gives "aé" (1+2 bytes), because € needs 3 more. A null text throws.
			int next = text.offsetByCodePoints(end, 1);
			bytes += text.substring(end, next).getBytes(StandardCharsets.UTF_8).length;
			if (bytes > maxBytes)
				break;
			end = next;
		}
		return text.substring(0, end);
	}

	public static boolean validateObjectName(String name) {
		return validateObjectName(name, "_");
	}

	/** A letter followed by letters, digits and the given special characters. */
	public static boolean validateObjectName(String name, String specials) {
		if (name == null || name.length() == 0 || !Character.isLetter(name.charAt(0)))
			return false;
		for (int i = 1; i < name.length(); i++) {
			char ch = name.charAt(i);
			if (!Character.isLetterOrDigit(ch) && specials.indexOf(ch) < 0)
				return false;
		}
		return true;
	}

	/** Matches text against a pattern where "*" stands for any run of characters and "?" for one. */
	public static Boolean matchWildCard(String text, String pattern) {
		StringBuffer regex = new StringBuffer();
		for (int i = 0; i < pattern.length(); i++) {
			char ch = pattern.charAt(i);
			if (ch == '*')
				regex.append(".*");
			else if (ch == '?')
				regex.append('.');
			else
				regex.append(java.util.regex.Pattern.quote(String.valueOf(ch)));
		}
		// (?s) lets "*" and "?" match line breaks too, and the whole text must match. For example,
		// "a?c*" matches "abcde".
		return Boolean.valueOf(text.matches("(?s)" + regex));
	}

	/** Puts the text in single quotes when asked to and it is not quoted yet. */
	public static String quoteIfNeeded(String text, boolean needed) {
		// A lone "'" does not count as quoted and becomes "'''".
		if (!needed || text == null || (text.length() > 1 && text.startsWith("'") && text.endsWith("'")))
			return text;
		return "'" + text + "'";
	}

	public static String[] getFontStyleMap() {
		return new String[] { "Plain", "Bold", "Italic", "Bold Italic" };
	}

	//=========================== change checks ==============================

	/** True when the two differ in any property, nested ones compared the same way. */
	public static boolean checkPBased(PBased current, PBased initial) {
		// Both directions are checked, so a property present only in initial counts as a change.
		return differ(current.propertyNames(), current, initial) || differ(initial.propertyNames(), initial, current);
	}

	private static boolean differ(Enumeration names, PBased a, PBased b) {
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			Object x = a.getProperty(name), y = b.getProperty(name);
			// Nested PBased values and Sequences are compared recursively; everything else goes
			// through checkObject.
			if (x instanceof PBased && y instanceof PBased ? checkPBased((PBased) x, (PBased) y)
				: x instanceof Sequence && y instanceof Sequence ? checkSequence((Sequence) x, (Sequence) y) : checkObject(y, x))
				return true;
		}
		return false;
	}

	/** True when the sequences differ in size or in any element. */
	public static boolean checkSequence(Sequence current, Sequence initial) {
		if (current.size() != initial.size())
			return true;
		for (int i = 0; i < current.size(); i++) {
			Object x = current.at(i), y = initial.at(i);
			if (x instanceof PBased && y instanceof PBased ? checkPBased((PBased) x, (PBased) y) : checkObject(y, x))
				return true;
		}
		return false;
	}

	/** True when the values differ; values of different classes (an affinity's text and the Affinity) by their text. */
	public static boolean checkObject(Object initial, Object current) {
		// Values equal by deepEquals never differ. Otherwise a null, or two values of one class,
		// differ. Values of different classes differ only when their texts do, so the text "5" and
		// an object printing "5" count as equal.
		return !Objects.deepEquals(initial, current) && (initial == null || current == null
			|| initial.getClass() == current.getClass() || !initial.toString().equals(current.toString()));
	}

	//=========================== placement ==================================

	/** The point moved so that a window of the size shown there stays on the screen. */
	public static Point getSuitableLocation(Point p, Dimension size, Component invoker) {
		// Uses the invoker's screen, or else the usable area of the local desktop.
		Rectangle screen = invoker != null && invoker.getGraphicsConfiguration() != null
			? invoker.getGraphicsConfiguration().getBounds()
			: GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		Point q = new Point(p);
		// Shifts left and up to keep the far edges on screen, then clamps to the near edges. A
		// window larger than the screen ends up at its top-left corner.
		if (q.x + size.width > screen.x + screen.width)
			q.x = screen.x + screen.width - size.width;
		if (q.y + size.height > screen.y + screen.height)
			q.y = screen.y + screen.height - size.height;
		q.x = Math.max(q.x, screen.x);
		q.y = Math.max(q.y, screen.y);
		return q;
	}

	/** True when the point lies on the icon at the start of a label drawn in the bounds. */
	public static boolean pointOverLabelImage(JLabel label, Rectangle bounds, Point p) {
		Icon icon = label.getIcon();
		if (icon == null || bounds == null || !bounds.contains(p))
			return false;
		// Only the icon's width after the left inset counts; vertically only the bounds are
		// checked.
		return p.x < bounds.x + label.getInsets().left + icon.getIconWidth();
	}

	public static void initializeToolTipDefaults() {
		ToolTipManager m = ToolTipManager.sharedInstance();
		m.setEnabled(true);
		// Tooltips stay up for 60000 ms, one minute.
		m.setDismissDelay(60000);
	}
}
