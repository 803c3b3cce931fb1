/*
 * Counts a node's children from the wrapped tree, except that a PBased node whose "-1048" property
 * is a negative Number reports exactly one child; isLeaf derives leaf status from that count.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTree;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

public class AssignmentTreeModelAdapter extends TreeModelAdapter
{
	static Unit unit = new Unit("AssignmentTreeModelAdapter","candle.fw.pres.adapters","1.0");
	public static final String copyright = FW_Globals.IBMCopyright;
	
	public AssignmentTreeModelAdapter(PBasedTree adaptee)
	{
		super(adaptee);
	}

	public int getChildCount(Object parent)
	{
		Function f = unit.entry(entryOf.NoTrace,"getChildCount(Object)");
		
		int count = tree.childNodeCount(parent);
		// a negative "-1048" property makes the node report exactly one child
 
		if (parent instanceof PBased)
		{
			Object pobj = ((PBased) parent).getProperty("-1048");
			// Example: a value of -1 on a node with 0 real children gives a count of 1, so isLeaf
			// returns false and the tree offers to expand the node.
			if (pobj != null && pobj instanceof Number && ((Number) pobj).intValue() < 0)
				count = 1;
		}
		return f.<Integer>exitFunction(count);
	}
	public boolean isLeaf(Object node)
	{
		if (getChildCount(node) == 0)
			return true;
		else
			return false;
	}
}
