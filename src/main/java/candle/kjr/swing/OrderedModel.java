package candle.kjr.swing;

import candle.kjr.JR_Globals;

import com.objectspace.jgl.BinaryPredicate;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * A list model kept in order by a "less than" predicate (or in the order added, without one).
 * An element equal to one held is not added again unless duplicates are allowed. Changes are
 * shown once setChanged is called.
 */
public class OrderedModel extends AbstractListModel
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	private Vector elements = new Vector();
	private BinaryPredicate less;
	private boolean duplicates;

	public OrderedModel()
	{
	}

	public OrderedModel(BinaryPredicate less)
	{
		this(less, false);
	}

	public OrderedModel(BinaryPredicate less, boolean allowDuplicates)
	{
		this.less = less;
		duplicates = allowDuplicates;
	}

	/** Inserts o after every element not greater than it. */
	public void add(Object o)
	{
		// Duplicates are found by equals.
		if (!duplicates && elements.contains(o))
			return;
		int i = elements.size();
		// The scan from the end stops at the first element not greater than o, so equal elements
		// keep the order added; without a predicate o goes last.
		while (less != null && i > 0 && less.execute(o, elements.elementAt(i - 1)))
			i--;
		elements.insertElementAt(o, i);
	}

	/** Removes every element equal to o. */
	public void remove(Object o)
	{
		while (elements.removeElement(o))
			;
	}

	/** The element held that equals o, or null. */
	public Object find(Object o)
	{
		// Returns the held element, which may be a different object equal to o.
		int i = elements.indexOf(o);
		return i < 0 ? null : elements.elementAt(i);
	}

	public Object get(Object o)
	{
		return find(o);
	}

	public void clear()
	{
		elements.removeAllElements();
	}

	public Enumeration elements()
	{
		return elements.elements();
	}

	/** Tells the lists showing this model that its contents changed. */
	public void setChanged()
	{
		// The range runs to Integer.MAX_VALUE so every row is covered whatever the size.
		fireContentsChanged(this, 0, Integer.MAX_VALUE);
	}

	public int getSize()
	{
		return elements.size();
	}

	public Object getElementAt(int index)
	{
		return elements.elementAt(index);
	}
}
