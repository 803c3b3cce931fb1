package candle.kjr.swing;

import candle.kjr.JR_Globals;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A status bar of slots in two groups, side 0 at the left and side 1 at the right. Each added
 * component is a slot, known by the handle addComponent returns; a slot added with fill takes the
 * width its side has to spare.
 */
public class StatusBar extends JPanel
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	/**
	 * Side 0 sits in the centre and takes the width left over; side 1 at the east gets only its
	 * preferred width.
	 */
	private Box[] sides = { Box.createHorizontalBox(), Box.createHorizontalBox() };
	private Hashtable slots = new Hashtable();
	private int next;

	public StatusBar()
	{
		super(new BorderLayout());
		add(sides[0], BorderLayout.CENTER);
		add(sides[1], BorderLayout.EAST);
	}

	public int addComponent(Component c, int side)
	{
		return addComponent(c, side, -1, false);
	}

	/** Adds c at index of its side (-1 for the end). */
	public int addComponent(Component c, int side, int index)
	{
		return addComponent(c, side, index, false);
	}

	public int addComponent(Component c, int side, int index, boolean fill)
	{
		if (fill)
			c.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		// side must be 0 or 1. An index of -1 stays -1, which Container.add takes as the end; a
		// larger index is clamped to the end.
		sides[side].add(c, Math.min(index, sides[side].getComponentCount()));
		// Handles start at 1 and only count up, so none is reused, even after cleanup.
		slots.put(Integer.valueOf(++next), c);
		revalidate();
		return next;
	}

	/** The handle of c on side, or null when it is not there. */
	public Object findComponent(Component c, int side)
	{
		if (c.getParent() != sides[side])
			return null;
		for (Enumeration e = slots.keys(); e.hasMoreElements();)
		{
			Object handle = e.nextElement();
			if (slots.get(handle) == c)
				return handle;
		}
		return null;
	}

	public void removeComponent(Object handle)
	{
		Component c = (Component)slots.remove(handle);
		if (c != null)
			remove(c, c.getParent());
	}

	public void removeComponent(Component c, int side)
	{
		Object handle = findComponent(c, side);
		if (handle != null)
			slots.remove(handle);
		// The component is taken off the side even when it has no handle.
		remove(c, sides[side]);
	}

	/**
	 * Sizes the slot: a zero width or height keeps the slot's own; fixed (1) also holds the slot at
	 * that size.
	 */
	public void setSlotSize(Object handle, Dimension size, int fixed)
	{
		Component c = (Component)slots.get(handle);
		if (!(c instanceof JComponent))
			return;
		Dimension d = c.getPreferredSize();
		// For example, a size of (0, 20) on a slot preferring (80, 16) gives (80, 20).
		d = new Dimension(size.width > 0 ? size.width : d.width, size.height > 0 ? size.height : d.height);
		((JComponent)c).setPreferredSize(d);
		if (fixed != 0)
		{
			((JComponent)c).setMinimumSize(d);
			((JComponent)c).setMaximumSize(d);
		}
		revalidate();
	}

	public void cleanup()
	{
		sides[0].removeAll();
		sides[1].removeAll();
		slots.clear();
	}

	private void remove(Component c, Container side)
	{
		if (side != null && c.getParent() == side)
			side.remove(c);
		revalidate();
		repaint();
	}
}
