package com.ibm.tivoli.monitoring.deployment.config;

/** The user and group a UNIX agent runs as. */
public class UNIXStartupSection extends ConfigSection
{
	public UNIXStartupSection(String username, String groupName)
	{
		// Entries go in Username, then GroupName.
		super("_UNIX_STARTUP_");
		getEntries().put("Username", username);
		getEntries().put("GroupName", groupName);
	}
}
