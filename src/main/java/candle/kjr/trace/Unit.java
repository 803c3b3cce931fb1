package candle.kjr.trace;

import candle.kjr.JR_Globals;

import java.util.HashMap;

/**
 * A traced source unit (class): its file name, component (package) and revision, and the
 * Functions registered in it by name.
 */
public class Unit {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public String file;

	public String comp;

	public String rev;

	/**
	 * Created by Function under the Function.class lock; maps a function name to its registered
	 * Function.
	 */
	HashMap _functions;

	public Unit(String file, String comp, String rev) {
		this.file = file;
		this.comp = comp;
		this.rev = rev;
	}

	public Unit(Class c, String rev) {
		// Simple class name as file and package name as comp, the two that unit and component
		// prefixes match.
		this(c.getSimpleName(), c.getPackageName(), rev);
	}

	/** Opens a Function of this unit and traces its entry. */
	public Function entry(entryOf etype, String fname) {
		return Function.entry(new Function(etype, fname, this));
	}
}
