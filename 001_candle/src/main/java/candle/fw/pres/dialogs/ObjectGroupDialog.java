package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.ObjectGroup;
import candle.fw.model.ObjectGroupManager;
import candle.fw.resources.KfwBundle;
import candle.kjr.swing.OrderedModel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.Container;
import java.util.Enumeration;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The object groups of a group type (smallest form: the groups are shown, the named one
 * selected; nothing is changed or removed).
 */
public class ObjectGroupDialog
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("ObjectGroupDialog", "candle.fw.pres.dialogs", "1.0");

	public ObjectGroupDialog(Container parent, String groupType, String groupName, boolean isGroup, Pair selections)
	{
		Function f = unit.entry(entryOf.Public, "ObjectGroupDialog(Container,String,String,boolean,Pair)");
		OrderedModel groups = new OrderedModel(new AssignmentPanelHandler.ObjectPredicate());
		ObjectGroupManager.addObjectGroupsForAffinity(null, groupType, groupType, null, false, groups, null);
		JList list = new JList(groups);
		for (Enumeration e = groups.elements(); e.hasMoreElements();)
		{
			ObjectGroup g = (ObjectGroup)e.nextElement();
			if (g.getId().equals(groupName))
				list.setSelectedValue(g, true);
		}
		JOptionPane.showMessageDialog(parent == null ? null : SwingUtilities.getWindowAncestor(parent), new JScrollPane(list),
			KfwBundle.getBundle().getString(groupType), JOptionPane.PLAIN_MESSAGE);
		f.exit();
	}

	public boolean changesWereMade()
	{
		return false;
	}

	/** The groups removed, as pairs of name and group type. */
	public Array getRemovedList()
	{
		return new Array();
	}
}
