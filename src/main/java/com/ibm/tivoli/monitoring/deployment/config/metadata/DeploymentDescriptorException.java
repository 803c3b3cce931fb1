package com.ibm.tivoli.monitoring.deployment.config.metadata;

/** An agent's deployment descriptor (its configuration schema) that can't be read. */
public class DeploymentDescriptorException extends Exception
{
	/**
	 * Only a message is carried; no cause is attached.
	 */
	public DeploymentDescriptorException(String message)
	{
		super(message);
	}
}
