// Stands in for the terminal emulator's presentation space event: the screen or its cursor changed.
package com.ibm.eNetwork.ECL.event;

import com.ibm.eNetwork.ECL.ECLPS;

import java.util.EventObject;

public class ECLPSEvent extends EventObject {
	private final int type;

	public ECLPSEvent(ECLPS source, int type) {
		super(source);
		this.type = type;
	}

	// the type the listener registered for
	public int GetType() {
		return type;
	}
}
