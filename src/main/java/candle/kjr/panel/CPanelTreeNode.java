package candle.kjr.panel;

import candle.kjr.JR_Globals;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One node of a parsed panel definition: its window type (which picks the producer), its name,
 * its attributes as written in the definition, and its child nodes.
 */
public class CPanelTreeNode implements Serializable
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	private String windowType;
	private String name;
	/**
	 * Values as written; setting a key again replaces its earlier value. A null key or value
	 * throws NullPointerException, as Hashtable allows neither.
	 */
	private Hashtable attributes = new Hashtable();
	/**
	 * Handed out as is; the parser adds children to it directly.
	 */
	private Vector children = new Vector();

	public CPanelTreeNode(String windowType, String name)
	{
		this.windowType = windowType;
		this.name = name;
	}

	public String getWindowType()
	{
		return windowType;
	}

	public String getName()
	{
		return name;
	}

	/** The data pool key the component is bound to, or null. */
	public String getFieldNumber()
	{
		return getAttribute("field");
	}

	public String getAttribute(String key)
	{
		return (String)attributes.get(key);
	}

	/** Returns the attribute as a number, or def when it is absent. */
	public int getInt(String key, int def)
	{
		String s = getAttribute(key);
		// Surrounding spaces are ignored: " 20 " gives 20, while "abc" throws
		// NumberFormatException.
		return s == null ? def : Integer.parseInt(s.trim());
	}

	public void setAttribute(String key, String value)
	{
		attributes.put(key, value);
	}

	public Vector getChildren()
	{
		return children;
	}

	/**
	 * Prints the subtree to standard output, one line per node, indented two spaces per level.
	 */
	public void dump(int indent)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < indent; i++)
			sb.append("  ");
		System.out.println(sb + windowType + " " + name + " " + attributes);
		for (Enumeration e = children.elements(); e.hasMoreElements();)
			((CPanelTreeNode)e.nextElement()).dump(indent + 1);
	}
}
