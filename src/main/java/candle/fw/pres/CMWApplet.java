package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.kjr.trace.Unit;

import javax.swing.JApplet;

/**
 * The portal client's applet when it runs in a browser; its id is the one of the app context it
 * is bound to.
 */
public class CMWApplet extends JApplet {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("CMWApplet", "candle.fw.pres", "1.0");

	/** The applet id of this applet's app context, or 0 when it has none. */
	public int getAppletID() {
		// The cast picks the Applet form of findAppContext.
		CNPAppContext context = CNPAppContextMgr.findAppContext((java.applet.Applet) this);
		return context == null ? 0 : context.getAppletID();
	}
}
