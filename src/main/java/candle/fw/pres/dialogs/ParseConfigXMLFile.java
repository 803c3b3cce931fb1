package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.ibm.tivoli.monitoring.deployment.config.metadata.DeploymentDescriptorException;

/**
 * Reads an agent's deployment descriptor to tell which configuration panel it is written for: a
 * descriptor of "configVersion" 2 or later for the tree of sections, an earlier one for tabs.
 */
public class ParseConfigXMLFile
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("ParseConfigXMLFile", "candle.fw.pres.dialogs", "1.0");

	private boolean newVersion;

	public void parse(String productId, String version) throws AgentManagementHelper.SchemaNotFoundException, DeploymentDescriptorException
	{
		Function f = unit.entry(entryOf.Public, "parse(String,String)");
		String configVersion = AgentManagementHelper.loadDescriptor(productId, version).getAttribute("configVersion");
		try
		{
			// An empty attribute means an earlier descriptor (tabs) rather than an error. "2" or
			// "10" gives the tree; "1" gives tabs.
			newVersion = configVersion.length() > 0 && Integer.parseInt(configVersion) >= 2;
		}
		catch (NumberFormatException e)
		{
			// A failed parse leaves newVersion as the last successful parse left it (false before
			// any).
			throw new DeploymentDescriptorException("configVersion is not a number: " + configVersion);
		}
		f.exit();
	}

	public boolean isNewVersion()
	{
		return newVersion;
	}
}
