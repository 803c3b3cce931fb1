// Stands in for the terminal emulator's send key event: the keys the user typed, text or a bracketed key name.
package com.ibm.eNetwork.beans.HOD.event;

import java.util.EventObject;

public class SendKeyEvent extends EventObject {
	private final Object keys;

	public SendKeyEvent(Object source, Object keys) {
		super(source);
		this.keys = keys;
	}

	public Object getKeys() {
		return keys;
	}
}
