package candle.kjr.util;

import candle.kjr.JR_Globals;

import java.text.MessageFormat;

/**
 * MessageFormat for resource texts written for people: a lone apostrophe, as in "Don't" or
 * "{0}'s", is kept as text instead of starting a quoted part, while a doubled one ('') still
 * gives one apostrophe and '{' quoted '}' still gives a literal brace.
 */
public class FixMessageFormat {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public static String format(String pattern, Object[] args) {
		StringBuilder fixed = new StringBuilder(pattern.length() + 8);
		int n = pattern.length();
		for (int i = 0; i < n; i++) {
			char c = pattern.charAt(i);
			fixed.append(c);
			if (c != '\'')
				continue;
			// A doubled apostrophe is copied as it is, and MessageFormat reads it as one
			// apostrophe.
			if (i + 1 < n && pattern.charAt(i + 1) == '\'')
				fixed.append(pattern.charAt(++i));
			else if (i + 2 < n && (pattern.charAt(i + 1) == '{' || pattern.charAt(i + 1) == '}') && pattern.charAt(i + 2) == '\'')
				fixed.append(pattern, i + 1, (i += 2) + 1);
			else
				fixed.append('\'');
		}
		// With null args, placeholders such as {0} are printed as they are written.
		return new MessageFormat(fixed.toString()).format(args == null ? new Object[0] : args);
	}
}
