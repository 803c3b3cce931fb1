package candle.fw.util;

import candle.fw.FW_Globals;

import com.objectspace.jgl.UnaryPredicate;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates those elements of another enumeration that satisfy a predicate. The next match is
 * looked up ahead, so hasMoreElements answers truly even when the last elements do not match.
 */
public class ConditionalEnumerationFix implements Enumeration {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private final Enumeration source;
	private final UnaryPredicate condition;
	private Object next;
	private boolean found;

	public ConditionalEnumerationFix(Enumeration source, UnaryPredicate condition) {
		this.source = source;
		this.condition = condition;
	}

	public boolean hasMoreElements() {
		while (!found && source.hasMoreElements()) {
			next = source.nextElement();
			found = condition.execute(next);
		}
		return found;
	}

	public Object nextElement() {
		if (!hasMoreElements())
			throw new NoSuchElementException();
		found = false;
		return next;
	}
}
