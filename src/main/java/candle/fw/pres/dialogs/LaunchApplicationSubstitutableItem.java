package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedModel;

/**
 * A value that can be put into a launched application's arguments: its key ("-1020", written into
 * the arguments as &amp;key), its display text ("-1022") and the image key of where it comes from
 * ("-3000").
 */
public class LaunchApplicationSubstitutableItem extends PBasedModel
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * The key is stored through the base model and the text and image as properties "-1022" and
	 * "-3000", which toString and the item lists read.
	 */
	public LaunchApplicationSubstitutableItem(String key, String text, String image)
	{
		super(key, "SUBSTITUTABLE_ITEM");
		putProperty("-1022", text);
		putProperty("-3000", image);
	}

	/** An attribute of a table view, keyed group.name and shown by its caption (else its name). */
	public LaunchApplicationSubstitutableItem(String group, String name, String caption, String image)
	{
		// A null caption falls back to the name; group "Disk" with name "Free" gives the key
		// "Disk.Free".
		this(group + "." + name, caption != null ? caption : name, image);
	}

	/** The display text, as the item lists show it. */
	public String toString()
	{
		return (String)getProperty("-1022");
	}
}
