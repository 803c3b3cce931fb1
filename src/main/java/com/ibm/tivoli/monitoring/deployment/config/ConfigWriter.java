package com.ibm.tivoli.monitoring.deployment.config;

import java.util.Iterator;
import java.util.Map;

/**
 * Writes an agent configuration as the stream a deployment command carries, a line each:
 * "INSTANCE=name" opens an instance, "SECTION=name" a section of it, "key=value" an entry of
 * the section. In values a backslash is written "\\" and a line end "\n".
 */
public class ConfigWriter
{
	/**
	 * Appends to sb without clearing it. A config with no instances writes nothing.
	 */
	public void writeStream(StringBuffer sb, AgentConfig config)
	{
		for (Iterator i = config.getInstances().iterator(); i.hasNext();)
		{
			InstanceConfig instance = (InstanceConfig) i.next();
			sb.append("INSTANCE=").append(instance.getName()).append('\n');
			for (Iterator s = instance.getSections().iterator(); s.hasNext();)
			{
				ConfigSection section = (ConfigSection) s.next();
				sb.append("SECTION=").append(section.getName()).append('\n');
				for (Iterator e = section.getEntries().entrySet().iterator(); e.hasNext();)
				{
					Map.Entry entry = (Map.Entry) e.next();
					// Backslashes are escaped first, or the one added for a line end would be
					// doubled. For example, a, line end, b gives a\nb; a\b gives a\\b. A null
					// value writes "null". Keys and names are written as they are.
					String value = String.valueOf(entry.getValue()).replace("\\", "\\\\").replace("\n", "\\n");
					sb.append(entry.getKey()).append('=').append(value).append('\n');
				}
			}
		}
	}
}
