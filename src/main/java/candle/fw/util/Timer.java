package candle.fw.util;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.Hashtable;

/**
 * Repeating timers known by handle (a positive number). Each time a timer's interval (seconds)
 * has passed, its target's timerExpired is called, on the event dispatch thread, with the timer's
 * user data. A suspended timer is kept until it is resumed or destroyed.
 */
public class Timer {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("Timer", "candle.fw.util", "1.0");

	private static final Hashtable timers = new Hashtable();
	private static long lastHandle;

	public static synchronized long makeTimer(final Timed target, long secs, final Object userData) {
		Function f = unit.entry(entryOf.Public, "makeTimer(Timed,long,Object)");
		// Seconds become milliseconds for the Swing timer, so 5 gives a delay of 5000.
		int delay = (int) (secs * 1000);
		// The Swing timer repeats by default and calls back on the event dispatch thread. It does
		// not run until startTimer is called.
		javax.swing.Timer timer = new javax.swing.Timer(delay, e -> target.timerExpired(userData));
		// Handles start at 1 and only count up, so a handle is never reused, even after
		// destroyTimer.
		long handle = ++lastHandle;
		timers.put(Long.valueOf(handle), timer);
		if (f.isTracing(classOf.Detail))
			f.print("Timer " + handle + " every " + secs + "s for " + target);
		return f.exitFunction(handle);
	}

	public static void startTimer(long handle) {
		timer(handle).start();
	}

	public static void setTimerInterval(long handle, long secs) {
		javax.swing.Timer timer = timer(handle);
		timer.setInitialDelay((int) (secs * 1000));
		timer.setDelay((int) (secs * 1000));
		if (timer.isRunning()) // the next expiry too is the new interval away
			timer.restart();
	}

	public static boolean isTimerActive(long handle) {
		return timer(handle).isRunning();
	}

	public static void suspendTimer(long handle) {
		timer(handle).stop();
	}

	public static void resumeTimer(long handle) {
		javax.swing.Timer timer = timer(handle);
		if (!timer.isRunning())
			timer.start();
	}

	public static void destroyTimer(long handle) {
		// Removing first makes every later use of this handle throw IllegalArgumentException. An
		// unknown handle is ignored here.
		javax.swing.Timer timer = (javax.swing.Timer) timers.remove(Long.valueOf(handle));
		if (timer != null)
			timer.stop();
	}

	/** The timer of handle; an unknown (or destroyed) handle throws IllegalArgumentException. */
	private static javax.swing.Timer timer(long handle) {
		javax.swing.Timer timer = (javax.swing.Timer) timers.get(Long.valueOf(handle));
		if (timer == null)
			throw new IllegalArgumentException("No timer " + handle);
		return timer;
	}
}
