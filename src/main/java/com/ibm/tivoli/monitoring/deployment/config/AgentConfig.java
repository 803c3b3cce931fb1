package com.ibm.tivoli.monitoring.deployment.config;

import java.util.ArrayList;
import java.util.List;

/** The configuration of an agent's managed system: its instances (InstanceConfig), the first the one being configured. */
public class AgentConfig
{
	/**
	 * The live list: instances are added to it directly, and it is never null.
	 */
	private final List instances = new ArrayList();

	public List getInstances()
	{
		return instances;
	}
}
