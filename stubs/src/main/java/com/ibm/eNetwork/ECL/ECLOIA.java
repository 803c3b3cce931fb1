// Stands in for the terminal emulator's operator information area: the status flags, whose bits 0x70000000 lock the keyboard.
package com.ibm.eNetwork.ECL;

import java.util.function.IntConsumer;

public class ECLOIA {
	static final int LOCKED = 0x40000000;

	private final IntConsumer changed;
	private int flags;

	ECLOIA(IntConsumer changed) {
		this.changed = changed;
	}

	public synchronized int GetStatusFlags() {
		return flags;
	}

	public synchronized boolean InputInhibited() {
		return (flags & 0x70000000) != 0;
	}

	// waits up to the time given for the keyboard to unlock; true when it is
	public synchronized boolean WaitForInput(int millis) {
		long end = System.currentTimeMillis() + millis;
		for (long left = millis; InputInhibited() && left > 0; left = end - System.currentTimeMillis()) {
			try {
				wait(left);
			} catch (InterruptedException e) {
				break;
			}
		}
		return !InputInhibited();
	}

	void setStatusFlags(int newFlags) {
		synchronized (this) {
			flags = newFlags;
			notifyAll();
		}
		changed.accept(newFlags);
	}
}
