package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.PropertySet;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The texts and icons of an action or adapter. A named group (its name under "-1020") takes them
 * from the bundles: the text of suffix key ("", "_S" short, "_L" long) is the entry name + key +
 * "_TEXT", the icon the image entry name + "_ICON" + key. Texts and icons set on the group take
 * precedence; a missing one is null.
 */
public class ResourceGroup extends PropertySet {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("ResourceGroup", "candle.fw.pres", "1.0");

	private static final long serialVersionUID = 1L;

	/** Id of the bundle holding the texts; null for the kfw bundle. */
	private String bundleId;

	public ResourceGroup() {
	}

	public ResourceGroup(String name) {
		this(name, null);
	}

	public ResourceGroup(String name, String bundleId) {
		if (name != null)
			putProperty("-1020", name);
		this.bundleId = bundleId;
	}

	public String getText() {
		return getText("");
	}

	public String getText(String key) {
		// A text set on the group wins. The bundle is read only when no text is set and the group
		// has a name.
		String text = (String) getProperty(key + "_TEXT");
		String name = (String) getProperty("-1020");
		if (text == null && name != null) {
			Bundle bundle = ResString.getBundle(bundleId);
			// With name "Save" and key "_S", the bundle key is "Save_S_TEXT".
			String textKey = name + key + "_TEXT";
			if (bundle.getObject(textKey) != null)
				text = bundle.getString(textKey);
		}
		return text;
	}

	public void setText(String text) {
		setText("", text);
	}

	public void setText(String key, String text) {
		set(key + "_TEXT", text);
	}

	public Icon getIcon() {
		return getIcon("");
	}

	public Icon getIcon(String key) {
		// Icons set on the group are stored under "_ICON" + key, the reverse of the text keys.
		// Bundle icons use the name as a prefix, for example "Save_ICON_S".
		Icon icon = (Icon) getProperty("_ICON" + key);
		String name = (String) getProperty("-1020");
		// Icons always come from the kfw image bundle, because bundleId applies only to texts.
		if (icon == null && name != null && KfwImageBundle.getBundle().getObject(name + "_ICON" + key) != null)
			icon = new ImageIcon(ResImage.getImage(name + "_ICON" + key));
		return icon;
	}

	public void setIcon(Icon icon) {
		setIcon("", icon);
	}

	public void setIcon(String key, Icon icon) {
		set("_ICON" + key, icon);
	}

	/** A copy with its own texts and icons. */
	public Object cloneDeep() {
		return ObjectCloneHelper.cloneDeep(this);
	}

	/**
	 * A null value removes the property, so the getters fall back to the bundle again.
	 */
	private void set(String property, Object value) {
		if (value == null)
			removeProperty(property);
		else
			putProperty(property, value);
	}
}
