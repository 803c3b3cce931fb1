// Stands in for the terminal emulator's OIA event: the new status flags of the operator information area.
package com.ibm.eNetwork.beans.HOD.event;

import java.util.EventObject;

public class OIAEvent extends EventObject {
	private final int newState;

	public OIAEvent(Object source, int newState) {
		super(source);
		this.newState = newState;
	}

	public int getNewState() {
		return newState;
	}
}
