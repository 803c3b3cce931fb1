/*
 * Turns the node's '|'-separated items into a CheckBoxList with one unchecked box per item, in
 * order. Without an items attribute the list is empty.
 */
package candle.kjr.panel;

import candle.kjr.JR_Globals;
import candle.kjr.swing.CheckBoxList;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Builds a CheckBoxList with one unchecked box per entry of the node's items.
 */
public class CheckBoxListProducer extends CPanelComponentProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		Vector boxes = new Vector();
		// For items "a||b" this makes two boxes, labelled a and b, because the tokenizer skips
		// empty tokens.
		for (Enumeration e = items(node).elements(); e.hasMoreElements();)
			boxes.addElement(new JCheckBox((String)e.nextElement()));
		CheckBoxList list = new CheckBoxList();
		list.setListData(boxes);
		return list;
	}
}
