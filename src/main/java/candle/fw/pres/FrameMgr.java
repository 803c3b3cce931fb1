package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.FrameAdapter;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.util.Vector;

/**
 * Keeps the frames of the client: each FrameAdapter joins when it is built and leaves when it is
 * cleaned up. Only one manager may be made.
 */
public class FrameMgr {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("FrameMgr", "candle.fw.pres", "1.1");

	private static FrameMgr manager;
	/**
	 * Static and shared by all callers; each method below holds the class lock while touching it.
	 */
	private static final Vector frames = new Vector();

	/**
	 * Only the first construction succeeds; each later one throws.
	 */
	public FrameMgr() throws InstantiationException {
		if (manager != null)
			throw new InstantiationException("FrameMgr already instantiated");
		manager = this;
	}

	public static synchronized int getFrameCount() {
		return frames.size();
	}

	public static synchronized void addFrame(FrameAdapter frame) {
		Function f = unit.entry(entryOf.Public, "addFrame(FrameAdapter)");
		// A frame added twice is kept once, so one removeFrame drops it.
		if (!frames.contains(frame))
			frames.addElement(frame);
		f.exit();
	}

	public static synchronized void removeFrame(FrameAdapter frame) {
		frames.removeElement(frame);
	}
}
