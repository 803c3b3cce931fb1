package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.resources.KfwBundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.ibm.tivoli.monitoring.deployment.config.AgentConfig;
import com.ibm.tivoli.monitoring.deployment.config.ConfigSection;
import com.ibm.tivoli.monitoring.deployment.config.InstanceConfig;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Agent;
import com.ibm.tivoli.monitoring.deployment.config.metadata.DeploymentDescriptorException;
import com.objectspace.jgl.Array;

import java.io.StringReader;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * The agent deployment requests of agent management (REPORT queries of the monitoring server,
 * answering tables): a host's inventory (AgentDeployCommandQuery, COMMAND INVENTORY), the depot's
 * bundles and descriptors (AgentDeployDepotQuery), a managed system's configuration
 * (AgentDeployGetConfigCommandQuery, COMMAND GETCONFIG: a stream as ConfigWriter writes it), and
 * the texts of the deployment result messages (KdyMessageBundle; parameters separated by ';').
 */
public class AgentManagementHelper
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("AgentManagementHelper", "candle.fw.pres.dialogs", "1.0");

	private static ResourceBundle kdyMessages;

	/** The products installed on a host, current and back level. */
	public static class InventorySet
	{
		private final Array inventory = new Array(), backLevel = new Array();

		public Array inventory()
		{
			return inventory;
		}

		public Array back_level()
		{
			return backLevel;
		}
	}

	/** An agent whose configuration schema (deployment descriptor) the depot doesn't have. */
	public static class SchemaNotFoundException extends Exception
	{
	}

	/** A deployment command the monitoring server refused; the message tells why. */
	public static class AgentCommandException extends Exception
	{
		public AgentCommandException(String message)
		{
			super(message);
		}
	}

	/** The text of a deployment result message with its parameters; the id and parameters when the text is not known. */
	public static String lookupResultMessage(String msgId, String parms)
	{
		loadKdyMessageBundle();
		String p = parms == null ? "" : parms;
		// Parameters split on ';' fill {0}, {1}..., so "a;b" gives {0}=a and {1}=b. With null
		// parms there is one empty argument. When the text is unknown, or no bundle loaded, the
		// result is the id, a space and the raw parameters.
		return kdyMessages != null && msgId != null && kdyMessages.containsKey(msgId)
			? MessageFormat.format(kdyMessages.getString(msgId), (Object[]) p.split(";")) : msgId + " " + p;
	}

	/** Loads the texts of the deployment result messages, once. */
	public static synchronized void loadKdyMessageBundle()
	{
		Function f = unit.entry(entryOf.Public, "loadKdyMessageBundle()");
		try
		{
			// Synchronized, so two first callers load the bundle once. A missing bundle leaves
			// kdyMessages null, and each later call tries again.
			if (kdyMessages == null)
				kdyMessages = ResourceBundle.getBundle("candle.fw.resources.KdyMessageBundle");
		}
		catch (MissingResourceException e)
		{
			if (f.isTracing(classOf.Error))
				f.print("No deployment message texts: " + e);
		}
		f.exit();
	}

	/** A version as shown: 06220100 is 06.22.01.00. */
	public static String getDisplayableVersion(String version)
	{
		// Only exactly eight digits are split. Anything else, null included, comes back as given.
		return version != null && version.matches("\\d{8}")
			? version.substring(0, 2) + "." + version.substring(2, 4) + "." + version.substring(4, 6) + "." + version.substring(6) : version;
	}

	/**
	 * Rows of the host's inventory. BACKLEVEL "Y" puts a row in back level; any other value, or
	 * none, puts it in inventory. A null thruNode is sent as an empty THRUNODE.
	 */
	public static InventorySet loadSystemInventory(String thruNode, String osAgent) throws Exception
	{
		Function f = unit.entry(entryOf.Public, "loadSystemInventory(String,String)");
		PropertySet c = new PropertySet();
		c.putProperty("COMMAND", "INVENTORY");
		c.putProperty("NODEID", osAgent);
		c.putProperty("THRUNODE", thruNode == null ? "" : thruNode);
		Array rows = query("AgentDeployCommandQuery", c);
		InventorySet set = new InventorySet();
		for (int i = 0; i < rows.size(); i++)
		{
			PBased row = (PBased) rows.at(i);
			("Y".equals(row.getProperty("BACKLEVEL")) ? set.back_level() : set.inventory()).add(row);
		}
		return (InventorySet) f.exitFunction(set);
	}

	/** The depot's bundles for the host version: PRODUCT, VERSION, DESC, PREREQ, HOSTVERS, HOSTTYPE. */
	public static Array loadDepot(String thruNode, String hostVersion) throws Exception
	{
		PropertySet c = new PropertySet();
		c.putProperty("THRUNODE", thruNode == null ? "" : thruNode);
		c.putProperty("HOSTVERS", hostVersion);
		return query("AgentDeployDepotQuery", c);
	}

	/** The configuration of the managed system, read from the stream the server gives. */
	public static AgentConfig loadManagedSystemConfig(String node) throws Exception
	{
		Function f = unit.entry(entryOf.Public, "loadManagedSystemConfig(String)");
		PropertySet c = new PropertySet();
		c.putProperty("COMMAND", "GETCONFIG");
		c.putProperty("TARGETMSN", node);
		Array rows = query("AgentDeployGetConfigCommandQuery", c);
		PBased row = rows.isEmpty() ? null : (PBased) rows.at(0);
		// RETVAL is compared as text, so "0" and a numeric 0 both pass. A missing RETVAL reads
		// "null" and fails.
		if (row == null || !"0".equals(String.valueOf(row.getProperty("RETVAL"))))
			throw new AgentCommandException(row == null ? "No configuration of " + node
				: lookupResultMessage((String) row.getProperty("MSGID"), (String) row.getProperty("MSGPARMS")));
		AgentConfig config = new AgentConfig();
		InstanceConfig instance = null;
		ConfigSection section = null;
		// CONTEXT lines are KEY=VALUE. INSTANCE starts an instance, and SECTION starts a section
		// within the current instance. Other keys become entries of the current section. Lines
		// before any section, lines without '=' and lines starting with '=' are dropped.
		for (String line : String.valueOf(row.getProperty("CONTEXT")).split("\n"))
		{
			int eq = line.indexOf('=');
			// Split at the first '=' only, so "A=b=c" gives key A and value "b=c".
			String key = eq < 0 ? line : line.substring(0, eq), value = eq < 0 ? "" : line.substring(eq + 1);
			if (key.equals("INSTANCE"))
				config.getInstances().add(instance = new InstanceConfig(value));
			else if (key.equals("SECTION") && instance != null)
				instance.addSection(section = new ConfigSection(value));
			else if (eq > 0 && section != null)
			{
				StringBuilder v = new StringBuilder();
				// Unescapes the value: backslash-n becomes a newline, and a backslash before any
				// other character leaves that character. A trailing lone backslash is kept.
				for (int i = 0; i < value.length(); i++)
					v.append(value.charAt(i) == '\\' && i + 1 < value.length() ? (value.charAt(++i) == 'n' ? '\n' : value.charAt(i)) : value.charAt(i));
				section.getEntries().put(key, v.toString());
			}
		}
		return (AgentConfig) f.exitFunction(config);
	}

	public static Agent loadAgentSchema(String productId, String version) throws SchemaNotFoundException, DeploymentDescriptorException
	{
		return new Agent(loadDescriptor(productId, version));
	}

	/** The texts of the agent's configuration schema in the locale, from the agent's support files. */
	public static ResourceBundle loadAgentSchemaBundle(String productId, Locale locale)
	{
		// For product "UX" the base name is "kux_config".
		return ResourceBundle.getBundle("k" + productId.toLowerCase() + "_config", locale);
	}

	/** The root of the deployment descriptor of the product's version in the depot. */
	static Element loadDescriptor(String productId, String version) throws SchemaNotFoundException, DeploymentDescriptorException
	{
		Function f = unit.entry(entryOf.Public, "loadDescriptor(String,String)");
		PropertySet c = new PropertySet();
		c.putProperty("COMMAND", "GETDESCRIPTOR");
		c.putProperty("PRODUCT", productId);
		c.putProperty("VERSION", version);
		Array rows;
		try
		{
			// Any failure of the query is reported as a descriptor exception naming product and
			// version.
			rows = query("AgentDeployDepotQuery", c);
		}
		catch (Exception e)
		{
			throw new DeploymentDescriptorException(KfwBundle.getBundle().getString("KFWam_c024", productId + " " + version));
		}
		// No row means the depot lacks the descriptor, which is told apart from a failed query or
		// unreadable XML.
		if (rows.isEmpty())
			throw new SchemaNotFoundException();
		PBased row = (PBased) rows.at(0);
		try
		{
			return (Element) f.exitFunction(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader((String) row.getProperty("DESCRIPTOR")))).getDocumentElement());
		}
		catch (SAXParseException e)
		{
			// Names the descriptor, with the parse error's line and column.
			throw new DeploymentDescriptorException(KfwBundle.getBundle().getString("KFWam_c023") + "\n" + row.getProperty("NAME") + ": "
				+ KfwBundle.getBundle().getString("KFWam_c025", String.valueOf(e.getLineNumber()), String.valueOf(e.getColumnNumber()))
				+ ": " + e.getMessage());
		}
		catch (Exception e)
		{
			throw new DeploymentDescriptorException(KfwBundle.getBundle().getString("KFWam_c024", row.getProperty("NAME")));
		}
	}

	/** The rows of the query's answer, each a property set by column name. */
	private static Array query(String name, PropertySet constraints) throws Exception
	{
		// Each cell is stored under the column's "-1020" property. Null cells are left out, so a
		// missing property means an empty cell. A null result gives no rows.
		PBasedRequest request = RequestFactory.makeRequest("REPORT", 0, "REPORT", name);
		request.addConstraints(constraints);
		request.execute();
		PBasedTable table = (PBasedTable) request.getResult();
		Array rows = new Array();
		for (int r = 0; table != null && r < table.getRowCount(); r++)
		{
			PropertySet row = new PropertySet();
			for (int c = 0; c < table.getColumnCount(); c++)
				if (table.getCell(r, c) != null)
					row.putProperty((String) ((PBased) table.getColumn(c)).getProperty("-1020"), table.getCell(r, c));
			rows.add(row);
		}
		return rows;
	}
}
