// Stand-in for the topology viewer library: names a plug-in class and the string it is initialised with.
package com.ibm.ps.reuse.data;

public class RuCodePlugin {
	private final String className_;
	private final String init_;

	public RuCodePlugin(String className, String init) {
		className_ = className;
		init_ = init;
	}

	/** Reads the "class=name;" form that metadata defaults use. */
	public static RuCodePlugin parse(String spec) {
		String s = spec.trim();
		if (s.startsWith("class="))
			s = s.substring(6);
		return new RuCodePlugin(s.endsWith(";") ? s.substring(0, s.length() - 1) : s, "");
	}

	public String getClassName() {
		return className_;
	}

	public String getInit() {
		return init_;
	}
}
