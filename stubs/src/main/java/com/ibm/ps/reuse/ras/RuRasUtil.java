// Stand-in for the topology viewer library: names for trace units.
package com.ibm.ps.reuse.ras;

public class RuRasUtil {
	public static String classOf(Class c) {
		return c.getSimpleName();
	}

	public static String packageOf(Class c) {
		return c.getPackage().getName();
	}
}
