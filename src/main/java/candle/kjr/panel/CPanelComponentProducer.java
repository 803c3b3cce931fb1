package candle.kjr.panel;

import candle.kjr.JR_Globals;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Builds the Swing component for one kind of panel definition node. CPanelDialog keeps one per
 * window type; a producer added later under the same type stacks over this one through previous.
 * Container producers build their children through the dialog and add them with buildChildren.
 */
public abstract class CPanelComponentProducer implements Serializable
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	/** The window type this producer builds. */
	public String name;

	/** The producer this one stacked over, or null. */
	CPanelComponentProducer previous;

	public abstract JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel);

	/**
	 * Builds each child node, registers it in the panel by name (and field number), and adds it to
	 * parent. Returns parent.
	 */
	protected JComponent buildChildren(JComponent parent, CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		for (Enumeration e = node.getChildren().elements(); e.hasMoreElements();)
		{
			CPanelTreeNode child = (CPanelTreeNode)e.nextElement();
			// The child is built by the producer of its own window type, which may build that
			// child's children in turn.
			JComponent c = dialog.processWindow(child, okMenu, panel);
			c.setName(child.getName());
			if (child.getAttribute("tip") != null)
				c.setToolTipText(child.getAttribute("tip"));
			panel.addComponent(child.getName(), c);
			// A child with a field number but no name throws NullPointerException here, because
			// Hashtable rejects the null value.
			if (child.getFieldNumber() != null)
				panel.addFieldNumberReference(child.getFieldNumber(), child.getName());
			addChild(parent, c, child);
		}
		return parent;
	}

	/** Adds a built child to parent where the child's "at" attribute places it. */
	protected void addChild(JComponent parent, JComponent child, CPanelTreeNode node)
	{
		String at = node.getAttribute("at");
		// In a card layout, the child's name is its card name and "at" is ignored. Other
		// non-grid-bag layouts take "at" as the constraint, for example "North" in a BorderLayout.
		if (parent.getLayout() instanceof CardLayout)
			parent.add(child, node.getName());
		else if (parent.getLayout() instanceof GridBagLayout)
		{
			// "at" reads as x y width height weightx weighty. Missing numbers are 0, and width and
			// height are raised to at least 1. For example, "0 2 3 0 1 0" places the child at
			// column 0, row 2, spanning 3 columns and 1 row, and weightx 1 makes it fill
			// horizontally.
			int[] a = numbers(at, 6);
			GridBagConstraints gbc = new GridBagConstraints(a[0], a[1], Math.max(a[2], 1), Math.max(a[3], 1),
				a[4], a[5], GridBagConstraints.WEST, a[5] > 0 ? GridBagConstraints.BOTH
				: a[4] > 0 ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0);
			parent.add(child, gbc);
		}
		else
			parent.add(child, at);
	}

	/** The layout named by spec: border, grid ROWS COLS, gridbag, card, or flow (the default). */
	protected static LayoutManager layout(String spec)
	{
		// Only the exact lower-case words match. Anything else gives a left-aligned flow layout.
		String kind = spec == null ? "flow" : spec.trim();
		if (kind.equals("border"))
			return new BorderLayout(4, 4);
		if (kind.startsWith("grid "))
		{
			// "grid 3 2" gives 3 rows by 2 columns. "grid " leaves both at 0, and GridLayout then
			// throws IllegalArgumentException.
			int[] a = numbers(kind.substring(5), 2);
			return new GridLayout(a[0], a[1], 4, 4);
		}
		if (kind.equals("gridbag"))
			return new GridBagLayout();
		if (kind.equals("card"))
			return new CardLayout();
		return new FlowLayout(FlowLayout.LEFT);
	}

	/** The node's "items" attribute, split at '|'. */
	protected static Vector items(CPanelTreeNode node)
	{
		Vector v = new Vector();
		String s = node.getAttribute("items");
		// Empty tokens are skipped, so "a||b" gives a and b. A missing attribute gives an empty
		// vector.
		for (StringTokenizer t = new StringTokenizer(s == null ? "" : s, "|"); t.hasMoreTokens();)
			v.addElement(t.nextToken());
		return v;
	}

	private static int[] numbers(String s, int n)
	{
		// Tokens are separated by whitespace, and at most n are read. Missing tokens stay 0, and a
		// token that is not a number throws NumberFormatException.
		int[] a = new int[n];
		StringTokenizer t = new StringTokenizer(s == null ? "" : s);
		for (int i = 0; i < n && t.hasMoreTokens(); i++)
			a[i] = Integer.parseInt(t.nextToken());
		return a;
	}
}
