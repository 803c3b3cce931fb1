package com.ibm.tivoli.monitoring.deployment.config.ui;

import com.ibm.tivoli.monitoring.deployment.config.AgentConfig;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Agent;
import com.ibm.tivoli.monitoring.deployment.config.metadata.NLSText;

/** What a configuration panel asks of the program that shows it. */
public interface AgentConfigPanelProvider
{
	/** A message saying why the value is not valid for the property, or null when it is. */
	String validateProperty(String parmName, String parmValue, String agentTypeCode);

	/** The configuration being edited, or null for a new one. */
	AgentConfig getAgentConfig();

	/**
	 * Must not be null: the panel then throws ProviderException.
	 */
	Agent getAgentSchema();

	/** The host version of the agent (e.g. WINNT): sections for other architectures are not shown. */
	String getArchitectureType();

	/**
	 * Turns a text into the string shown. It is used for labels, tab titles and the panel's own
	 * messages.
	 */
	String getSchemaText(NLSText msgInfo);

	boolean isDebugLoggingEnabled();

	void logDebug(String text);

	void logWarning(String text);
}
