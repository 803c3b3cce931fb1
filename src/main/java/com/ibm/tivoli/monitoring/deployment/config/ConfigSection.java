package com.ibm.tivoli.monitoring.deployment.config;

import java.util.LinkedHashMap;
import java.util.Map;

/** A named section of an instance's configuration: its entries, name to value, in order. */
public class ConfigSection
{
	private final String name;
	/**
	 * Keeps insertion order, so ConfigWriter writes the entries in the order they were put.
	 */
	private final Map entries = new LinkedHashMap();

	public ConfigSection(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public Map getEntries()
	{
		return entries;
	}
}
