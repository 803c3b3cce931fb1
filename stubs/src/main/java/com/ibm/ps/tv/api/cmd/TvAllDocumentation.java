// Stand-in for the topology viewer library: its documentation tool; the stand-in carries no documentation.
package com.ibm.ps.tv.api.cmd;

public class TvAllDocumentation {
	public static void main(String[] args) {
		System.out.println("The topology viewer stand-in carries no command documentation.");
	}
}
