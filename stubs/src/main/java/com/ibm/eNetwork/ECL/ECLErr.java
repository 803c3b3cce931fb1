// Stands in for the terminal emulator's error: a call on the presentation space that cannot be done.
package com.ibm.eNetwork.ECL;

public class ECLErr extends Exception {
	public ECLErr(String message) {
		super(message);
	}
}
