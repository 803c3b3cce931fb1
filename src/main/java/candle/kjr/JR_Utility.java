package candle.kjr;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Pair;

import java.awt.Component;
import java.awt.Container;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

/**
 * Helpers shared by the library and the client: enabling whole component trees, text measures,
 * and the equality predicate of the containers.
 */
public class JR_Utility {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	/** Two objects are equal when both are null or the first equals the second. */
	public static final BinaryPredicate EqualTo = (first, second) -> first == null ? second == null : first.equals(second);

	/** Enables or disables a component and everything it contains. */
	public static void setEnabled(Component c, boolean enabled) {
		c.setEnabled(enabled);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				setEnabled(child, enabled);
	}

	/**
	 * The enabled ones of a component and everything it contains, as Pair(component, Boolean), to
	 * enable again: taken while an earlier gathering has them disabled it holds none, so gatherings
	 * that overlap restore what the first found.
	 */
	public static Array gatherComponentStates(Component c) {
		Array states = new Array();
		gather(c, states);
		return states;
	}

	private static void gather(Component c, Array states) {
		// Only enabled components are recorded, so a restore re-enables them and leaves the rest
		// as it finds them.
		if (c.isEnabled())
			states.pushBack(new Pair(c, Boolean.TRUE));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				gather(child, states);
	}

	/** Sets back the states gatherComponentStates took. */
	public static void restoreComponentStates(Array states) {
		// Each component gets back its stored state, which is always TRUE as gathered here.
		for (Enumeration e = states.elements(); e.hasMoreElements();) {
			Pair p = (Pair) e.nextElement();
			((Component) p.first).setEnabled(((Boolean) p.second).booleanValue());
		}
	}

	/** Asks the virtual machine to free unused memory now. */
	public static void gc() {
		// The virtual machine may ignore this request.
		System.gc();
	}

	public static int getUTF8ByteLength(String s) {
		// This is the length in UTF-8 bytes, not chars: "é" counts 2.
		return s.getBytes(StandardCharsets.UTF_8).length;
	}

	/** Whether the text holds a double-byte (CJK, Hangul, kana or full-width) character. */
	public static boolean detectDBCSChar(String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			Character.UnicodeScript script = Character.UnicodeScript.of(c);
			// FF01 to FF60 are the full-width forms of ASCII punctuation, digits and letters.
			if (Character.isIdeographic(c) || script == Character.UnicodeScript.HIRAGANA || script == Character.UnicodeScript.KATAKANA
					|| script == Character.UnicodeScript.HANGUL || (c >= '\uFF01' && c <= '\uFF60'))
				return true;
		}
		return false;
	}

	/** Whether the text has an arithmetic operator (+ - * /) with an operand on both sides, as in "A+B". */
	public static boolean isArithmeticExpression(String s) {
		String t = s.trim();
		// The first and last characters are skipped, so "-5" and "5-" are false while "A+B" and
		// "1e-5" are true.
		for (int i = 1; i < t.length() - 1; i++)
			if ("+-*/".indexOf(t.charAt(i)) >= 0)
				return true;
		return false;
	}
}
