package com.ibm.tivoli.monitoring.deployment.config.ui;

/** A configuration panel's provider that can't give what the panel needs. */
public class ProviderException extends Exception
{
	/**
	 * Raised by AgentConfigPanel when the provider gives no schema.
	 */
	public ProviderException(String message)
	{
		super(message);
	}
}
