package candle.kjr.util;

import candle.kjr.JR_Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps hold of the single instances of the application (bundles, managers, dialogs), so they
 * stay reachable for the whole run until removed.
 */
public class SingletonManager {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	/**
	 * The references held here keep the singletons from being garbage-collected.
	 */
	private static final List singletons = new ArrayList();

	/** Adds a singleton once; adding the same object again does nothing. */
	public static synchronized void add(Object singleton) {
		// Sameness is decided by identity, not equals. Null is ignored.
		if (singleton != null && !contains(singleton))
			singletons.add(singleton);
	}

	public static synchronized void remove(Object singleton) {
		// Walking backwards lets remove(i) run without skipping the next entry.
		for (int i = singletons.size() - 1; i >= 0; i--)
			if (singletons.get(i) == singleton)
				singletons.remove(i);
	}

	static synchronized boolean contains(Object singleton) {
		for (Object o : singletons)
			if (o == singleton)
				return true;
		return false;
	}
}
