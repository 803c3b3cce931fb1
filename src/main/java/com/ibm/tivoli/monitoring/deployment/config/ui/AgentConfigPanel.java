/*
 * Builds one tab for each schema section that applies to the provider's architecture, with a label
 * and text field for each property. Each field is filled from the first configured instance, or
 * from the schema default when there is no stored value. Every field is recorded in fields, and
 * both validateInput and saveConfig walk that list in order. saveConfig returns a new AgentConfig
 * and copies each stored section before writing to it, so the ConfigSection objects of the
 * provider's configuration are never changed.
 */
package com.ibm.tivoli.monitoring.deployment.config.ui;

import com.ibm.tivoli.monitoring.deployment.config.AgentConfig;
import com.ibm.tivoli.monitoring.deployment.config.ConfigSection;
import com.ibm.tivoli.monitoring.deployment.config.InstanceConfig;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Agent;
import com.ibm.tivoli.monitoring.deployment.config.metadata.NLSText;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * The configuration of an agent's managed system as tabs, one a section of the agent's schema
 * (those for its architecture), a field a property. Mode 0 configures a new instance (the
 * schema's defaults), 1 the provider's configuration (its first instance).
 */
public class AgentConfigPanel extends JPanel
{
	/**
	 * Both texts go through provider.getSchemaText, with no message class, and MessageFormat puts
	 * the property's label in place of {0}.
	 */
	private static final NLSText REQUIRED = new NLSText("KIN_REQUIRED", null, "{0} is required.");
	private static final NLSText NOT_NUMBER = new NLSText("KIN_NOT_NUMBER", null, "{0} must be a whole number.");

	private final AgentConfigPanelProvider provider;
	private final Agent schema;
	private final AgentConfig config;
	/**
	 * Each entry is an Object[4] of Agent.Section, Agent.Property, JTextField and the tab's top
	 * panel, read back by index.
	 */
	private final JTabbedPane tabs = new JTabbedPane();
	/** Per field: the section, the property, the field and the page holding it. */
	private final List fields = new ArrayList();

	/** A value that is not valid and its field. */
	public static class ValidationException extends Exception
	{
		private final JComponent source;

		public ValidationException(String message, JComponent source)
		{
			super(message);
			this.source = source;
		}

		public JComponent getSource()
		{
			return source;
		}

		public void focusSource()
		{
			source.requestFocusInWindow();
		}
	}

	public AgentConfigPanel(AgentConfigPanelProvider provider, int mode) throws ProviderException
	{
		super(new BorderLayout());
		this.provider = provider;
		schema = provider.getAgentSchema();
		if (schema == null)
			throw new ProviderException("The provider has no configuration schema");
		// Any mode other than 1 leaves config null, so every field shows its schema default.
		config = mode == 1 ? provider.getAgentConfig() : null;
		// Only the first instance is read; saveConfig passes the others through unchanged.
		InstanceConfig instance = config == null || config.getInstances().isEmpty() ? null : (InstanceConfig) config.getInstances().get(0);
		for (Iterator s = schema.getSections().iterator(); s.hasNext();)
		{
			Agent.Section section = (Agent.Section) s.next();
			if (!section.isFor(provider.getArchitectureType()))
			{
				if (provider.isDebugLoggingEnabled())
					provider.logDebug("Section " + section.getName() + " is not for " + provider.getArchitectureType());
				continue;
			}
			// values is null when there is no instance or it lacks this section, which makes every
			// field of the section use its default.
			ConfigSection values = instance == null ? null : instance.getSection(section.getName());
			// page sits at the NORTH of top so its rows keep their height at the top of the tab;
			// top is the tab's component and is recorded per field for validateInput.
			JPanel page = new JPanel(new GridBagLayout()), top = new JPanel(new BorderLayout());
			int row = 0;
			for (Iterator p = section.getProperties().iterator(); p.hasNext(); row++)
			{
				Agent.Property property = (Agent.Property) p.next();
				Object value = values == null ? null : values.getEntries().get(property.getName());
				JTextField field = property.getType().equals("password") ? new JPasswordField() : new JTextField();
				field.setName(property.getName());
				// A stored value, even an empty one, wins over the default.
				field.setText(value != null ? value.toString() : property.getDefaultValue());
				page.add(new JLabel(provider.getSchemaText(property.getLabel())), new GridBagConstraints(0, row, 1, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
				// Weight x 1 with HORIZONTAL fill lets the field take the width the column-0 label
				// leaves.
				page.add(field, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(4, 0, 4, 4), 0, 0));
				fields.add(new Object[] { section, property, field, top });
			}
			if (values != null && provider.isDebugLoggingEnabled())
				provider.logDebug("Section " + section.getName() + " read: " + values.getEntries().keySet());
			top.add(page, BorderLayout.NORTH);
			tabs.addTab(provider.getSchemaText(section.getLabel()), top);
		}
		add(tabs, BorderLayout.CENTER);
	}

	public JTabbedPane getTabbedPane()
	{
		return tabs;
	}

	/** Each value in turn: a required one given, a number a whole number, and the provider's check; the first failing raises. */
	public void validateInput() throws ValidationException
	{
		for (Iterator i = fields.iterator(); i.hasNext();)
		{
			Object[] f = (Object[]) i.next();
			Agent.Property property = (Agent.Property) f[1];
			JTextField field = (JTextField) f[2];
			String value = field.getText(), label = provider.getSchemaText(property.getLabel()), error = null;
			// The value is trimmed, so "  " counts as empty. The number test accepts "-12" but
			// rejects "+3" or "1.5", and an empty optional number goes straight to the provider's
			// check.
			if (property.isRequired() && value.trim().length() == 0)
				error = MessageFormat.format(provider.getSchemaText(REQUIRED), new Object[] { label });
			else if (property.getType().equals("number") && value.trim().length() > 0 && !value.trim().matches("-?\\d+"))
				error = MessageFormat.format(provider.getSchemaText(NOT_NUMBER), new Object[] { label });
			else
				error = provider.validateProperty(property.getName(), value, schema.getProductCode());
			if (error != null)
			{
				// The tab is selected only while the page is still in tabs; once the pages have
				// been moved out, indexOfComponent gives -1 and the selection is skipped.
				if (tabs.indexOfComponent((JComponent) f[3]) >= 0)
					tabs.setSelectedComponent((JComponent) f[3]);
				throw new ValidationException(error, field);
			}
		}
	}

	/**
	 * The configuration of the fields: the first instance with the schema's sections as entered
	 * and its other sections as they were; the other instances as they were.
	 */
	public AgentConfig saveConfig()
	{
		AgentConfig saved = new AgentConfig();
		InstanceConfig old = config == null || config.getInstances().isEmpty() ? null : (InstanceConfig) config.getInstances().get(0);
		// A new configuration has no old instance and gets the name "".
		InstanceConfig instance = new InstanceConfig(old == null ? "" : old.getName());
		if (old != null)
			instance.getSections().addAll(old.getSections());
		for (Iterator i = fields.iterator(); i.hasNext();)
		{
			Object[] f = (Object[]) i.next();
			String name = ((Agent.Section) f[0]).getName();
			ConfigSection section = instance.getSection(name);
			// A section still shared with the old instance is copied, entries included, before the
			// first write. Later fields of the same section then find the copy, which is no longer
			// old's, and reuse it.
			if (section == null || old != null && section == old.getSection(name))
			{
				ConfigSection copy = new ConfigSection(name);
				if (section != null)
					copy.getEntries().putAll(section.getEntries());
				instance.addSection(section = copy);
			}
			JTextField field = (JTextField) f[2];
			// Passwords are stored as entered, while other text is trimmed, so " 8080 " is saved
			// as "8080".
			section.getEntries().put(((Agent.Property) f[1]).getName(), field instanceof JPasswordField
				? new String(((JPasswordField) field).getPassword()) : field.getText().trim());
		}
		saved.getInstances().add(instance);
		// Instances after the first keep the same objects as the provider's configuration.
		if (config != null && config.getInstances().size() > 1)
			saved.getInstances().addAll(config.getInstances().subList(1, config.getInstances().size()));
		return saved;
	}
}
