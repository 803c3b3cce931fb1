// Stands in for the terminal emulator's session: no host can be reached, so it is ready at once, and stops and starts again when told.
package com.ibm.eNetwork.ECL;

import java.util.function.IntConsumer;

public class ECLSession {
	private final ECLOIA oia;
	private final ECLPS ps;
	private volatile boolean started = true;

	// a screen of rows x cols; the OIA's changes go to the consumer
	public ECLSession(int rows, int cols, IntConsumer oiaChanged) {
		oia = new ECLOIA(oiaChanged);
		ps = new ECLPS(rows, cols, oia);
	}

	public ECLPS GetPS() {
		return ps;
	}

	public ECLOIA GetOIA() {
		return oia;
	}

	public boolean IsCommStarted() {
		return started;
	}

	public boolean IsCommReady() {
		return started;
	}

	// starts the stopped session again: the keyboard unlocks
	public void startCommunication() {
		if (!started) {
			started = true;
			oia.setStatusFlags(0);
		}
	}

	// ends the session: the keyboard locks and the screen's listeners hear the stop
	public void stopCommunication() {
		if (started) {
			started = false;
			oia.setStatusFlags(ECLOIA.LOCKED);
			ps.stopped();
		}
	}
}
