// Stand-in for the topology viewer library: matches strings against a pattern with the DOS wildcards * and ?.
package com.ibm.ps.reuse.text;

import java.util.regex.Pattern;

public class RuWildCard {
	private String pattern_ = "";

	public void setPattern(String pattern) {
		pattern_ = pattern;
	}

	public boolean doesStringMatchPattern(String value, boolean ignoreCase) {
		if (value == null)
			return false;
		StringBuilder re = new StringBuilder();
		for (char c : pattern_.toCharArray())
			re.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
		return Pattern.compile(re.toString(), ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0).matcher(value).matches();
	}
}
