package candle.fw.model;

import candle.fw.FW_Globals;

import com.objectspace.jgl.UnaryPredicate;

import java.util.Enumeration;

/**
 * True for a PBased object holding every visible property of the pattern with an equal value.
 */
public class PBasedMatchPredicate implements UnaryPredicate {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private final PBased pattern;

	public PBasedMatchPredicate(PBased pattern) {
		if (pattern == null)
			throw new NullPointerException();
		this.pattern = pattern;
	}

	public boolean execute(Object o) {
		// Anything that is not PBased, null included, never matches.
		if (!(o instanceof PBased))
			return false;
		// An empty pattern matches every PBased object; a candidate lacking a pattern property
		// fails, since the pattern value is compared with its own equals.
		for (Enumeration e = pattern.propertyElements(); e.hasMoreElements();) {
			PropertyElement pe = (PropertyElement) e.nextElement();
			if (!pe.getValue().equals(((PBased) o).getProperty(pe.getName())))
				return false;
		}
		return true;
	}
}
