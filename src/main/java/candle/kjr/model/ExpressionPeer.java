package candle.kjr.model;

import com.objectspace.jgl.Pair;

/**
 * An expression edited in a link panel, held in an internal form and shown in an external one.
 */
public interface ExpressionPeer
{
	/**
	 * Replaces the expression with the one given in internal form.
	 */
	public void setFromInternalString(String text);

	/** Returns the external text as first, with whatever the implementation pairs with it. */
	public Pair toExternalString();
}
