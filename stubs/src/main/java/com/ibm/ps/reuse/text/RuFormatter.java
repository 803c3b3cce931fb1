// Stand-in for the topology viewer library: fills the {key} inserts of a template from a map.
package com.ibm.ps.reuse.text;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RuFormatter {
	private static final Pattern INSERT = Pattern.compile("\\{([^{}]+)\\}");
	private final String template_;

	public RuFormatter(String template) {
		template_ = template;
	}

	/** An insert without a value in the map becomes empty. */
	public String format(Map inserts) {
		Matcher m = INSERT.matcher(template_);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Object v = inserts.get(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? "" : v.toString()));
		}
		return m.appendTail(sb).toString();
	}
}
