package com.ibm.tivoli.monitoring.deployment.config;

/** How a Windows agent's service runs: as the local system account (whether it may interact with the desktop) or as an account. */
public class Win32StartupSection extends ConfigSection
{
	public Win32StartupSection(boolean interactWithDesktop)
	{
		super("_WIN32_STARTUP_");
		// Written as "1" or "0".
		getEntries().put("InteractWithDesktop", interactWithDesktop ? "1" : "0");
	}

	public Win32StartupSection(String username, String password)
	{
		// Same section name as the other constructor, so addSection lets either form replace the
		// other.
		super("_WIN32_STARTUP_");
		getEntries().put("Username", username);
		getEntries().put("Password", password);
	}
}
