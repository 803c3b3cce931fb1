// Stands in for the applet browser bridge's JavaScript object: there is no browser page here, so no window is had.
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject {
	// null: no browser holds the applet
	public static JSObject getWindow(Applet applet) {
		// The browser bridge throws JSException when it cannot reach the window, but this stub
		// returns null.
		return null;
	}

	public abstract Object call(String methodName, Object[] args);
}
