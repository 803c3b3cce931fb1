package com.ibm.tivoli.monitoring.deployment.config.metadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The configuration schema of an agent, read from its deployment descriptor:
 *   <agent product="UL" version="06220000" configVersion="1" classpath="..." msgclass="...">
 *     <section name="LOGS" key="..." text="Log Files" archs="WINNT,...">
 *       <property name="KUL_LOG_DIR" key="..." text="Log directory" type="string" required="true" default="..."/>
 *     </section>
 *   </agent>
 * A text is its message key ("key", else the name), the message class of the agent and the text
 * given. A section without "archs" is for every architecture; a property's type is string,
 * number (a whole number) or password.
 */
public class Agent
{
	/**
	 * The allowed property types, compared case-sensitively. A property without a type is a
	 * string.
	 */
	private static final List TYPES = Arrays.asList(new String[] { "string", "number", "password" });

	private final String productCode;
	private final String classPath;
	private final List sections = new ArrayList();

	public Agent(Element root) throws DeploymentDescriptorException
	{
		// DOM getAttribute returns "" for a missing attribute, so a missing product and an empty
		// one are both rejected.
		if (!root.getTagName().equals("agent") || root.getAttribute("product").length() == 0)
			throw new DeploymentDescriptorException("Not an agent deployment descriptor: " + root.getTagName());
		productCode = root.getAttribute("product");
		// hasAttribute tells absent (null) from empty ("" is kept).
		classPath = root.hasAttribute("classpath") ? root.getAttribute("classpath") : null;
		// A missing msgclass gives "", which every label of the agent then carries.
		String msgClass = root.getAttribute("msgclass");
		// getElementsByTagName finds sections at any depth, in document order.
		NodeList s = root.getElementsByTagName("section");
		for (int i = 0; i < s.getLength(); i++)
			sections.add(new Section((Element) s.item(i), msgClass));
	}

	public String getProductCode()
	{
		return productCode;
	}

	/** The class path of the agent's message classes, or null. */
	public String getClassPath()
	{
		return classPath;
	}

	public List getSections()
	{
		return sections;
	}

	private static String name(Element e) throws DeploymentDescriptorException
	{
		// A missing name and an empty one are both rejected.
		if (e.getAttribute("name").length() == 0)
			throw new DeploymentDescriptorException("A " + e.getTagName() + " of the descriptor has no name");
		return e.getAttribute("name");
	}

	private static NLSText text(Element e, String msgClass) throws DeploymentDescriptorException
	{
		// A key attribute, even an empty one, is used as given; only its absence falls back to the
		// name. A missing text gives "".
		return new NLSText(e.hasAttribute("key") ? e.getAttribute("key") : name(e), msgClass, e.getAttribute("text"));
	}

	/** A section of the configuration: a page of properties. */
	public static class Section
	{
		private final String name;
		private final NLSText label;
		private final List archs;
		private final List properties = new ArrayList();

		Section(Element e, String msgClass) throws DeploymentDescriptorException
		{
			name = name(e);
			label = text(e, msgClass);
			// Splitting "" yields [""], so a section without archs matches every architecture.
			// "winnt, aix" gives [WINNT, AIX].
			archs = Arrays.asList(e.getAttribute("archs").toUpperCase().split("[, ]+"));
			NodeList p = e.getElementsByTagName("property");
			for (int i = 0; i < p.getLength(); i++)
				properties.add(new Property((Element) p.item(i), msgClass));
		}

		public String getName()
		{
			return name;
		}

		public NLSText getLabel()
		{
			return label;
		}

		/** Whether the section is for agents of the architecture (a host version such as WINNT). */
		public boolean isFor(String arch)
		{
			// Matching ignores case by upper-casing both sides. A null arch matches only sections
			// for every architecture.
			return archs.contains("") || arch != null && archs.contains(arch.toUpperCase());
		}

		public List getProperties()
		{
			return properties;
		}
	}

	/** A property of a section: an entry of the configuration. */
	public static class Property
	{
		private final String name;
		private final NLSText label;
		private final String type;
		private final boolean required;
		private final String defaultValue;

		Property(Element e, String msgClass) throws DeploymentDescriptorException
		{
			name = name(e);
			label = text(e, msgClass);
			// An unknown type, or one in other case such as "String", makes the descriptor
			// invalid.
			type = e.hasAttribute("type") ? e.getAttribute("type") : "string";
			if (!TYPES.contains(type))
				throw new DeploymentDescriptorException("Property " + name + " has an unknown type: " + type);
			// Only the exact text "true" makes the property required.
			required = e.getAttribute("required").equals("true");
			// "" when the descriptor gives no default.
			defaultValue = e.getAttribute("default");
		}

		public String getName()
		{
			return name;
		}

		public NLSText getLabel()
		{
			return label;
		}

		public String getType()
		{
			return type;
		}

		public boolean isRequired()
		{
			return required;
		}

		public String getDefaultValue()
		{
			return defaultValue;
		}
	}
}
