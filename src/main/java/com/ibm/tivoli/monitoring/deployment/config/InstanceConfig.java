package com.ibm.tivoli.monitoring.deployment.config;

import java.util.ArrayList;
import java.util.List;

/** One instance of an agent's configuration: its name ("" for an agent of one instance) and its sections in order. */
public class InstanceConfig
{
	private final String name;
	private final List sections = new ArrayList();

	public InstanceConfig(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public List getSections()
	{
		return sections;
	}

	/** The section of the name, or null. */
	public ConfigSection getSection(String sectionName)
	{
		// Linear search; the first section whose name equals sectionName is returned.
		for (int i = 0; i < sections.size(); i++)
			if (((ConfigSection) sections.get(i)).getName().equals(sectionName))
				return (ConfigSection) sections.get(i);
		return null;
	}

	/** Adds the section, in place of one of the same name. */
	public void addSection(ConfigSection section)
	{
		// A replacement keeps the old section's position, so the order sections are written in
		// stays the same.
		ConfigSection old = getSection(section.getName());
		if (old != null)
			sections.set(sections.indexOf(old), section);
		else
			sections.add(section);
	}
}
