package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;

/**
 * The type of a kind of adapter, made by the ObjectFactory from its definition: "-1022" the type
 * name, "-4000" the adapter class, "-1010" the model format, "-1031" the resource id ("-1020").
 */
public class AdapterType extends PBasedModel {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Transient, so it is not serialized; a null value makes getResourceGroup build it again.
	 */
	private transient ResourceGroup resourceGroup;

	public String getAdapterType() {
		return (String) getProperty("-1022");
	}

	public String getModelFormat() {
		return (String) getProperty("-1010");
	}

	/** The definition the type was made from, with its layout and property map entries. */
	public PBased getAdapterTypeDef() {
		// The type is its own definition: the definition's entries are this model's properties.
		return this;
	}

	/** Texts and images of the type, from the resources named by its "-1031" id. */
	public ResourceGroup getResourceGroup() {
		if (resourceGroup == null) {
			Object res = getProperty("-1031");
			// When "-1031" is absent or not a PBased, the type name serves as the resource id.
			resourceGroup = new ResourceGroup(res instanceof PBased ? (String) ((PBased) res).getProperty("-1020") : getAdapterType());
		}
		return resourceGroup;
	}

	/** The group showing the type as a folder of its adapters. */
	public ResourceGroup getFolderResourceGroup() {
		// The same group as getResourceGroup here; it is not final, so it may be overridden.
		return getResourceGroup();
	}
}
