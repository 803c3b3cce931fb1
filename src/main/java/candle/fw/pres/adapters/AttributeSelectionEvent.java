package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;

import java.util.EventObject;

/** An attribute column of a table was selected; the source is the table's adapter. */
public class AttributeSelectionEvent extends EventObject
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private final Attribute attribute;

	public AttributeSelectionEvent(Object adapter, Attribute attribute)
	{
		// EventObject rejects a null source with IllegalArgumentException, so the adapter must not
		// be null.
		super(adapter);
		this.attribute = attribute;
	}

	/** The attribute of the selected column, null when none is. */
	public Attribute getAttribute()
	{
		return attribute;
	}
}
