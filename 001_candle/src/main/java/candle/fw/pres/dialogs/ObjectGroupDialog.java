package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.ObjectGroupManager;
import candle.fw.model.PBased;
import candle.fw.resources.KfwBundle;
import candle.kjr.swing.OrderedModel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.Container;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * The object groups of a group type (smallest form: the groups are listed, the named one
 * selected; nothing is changed or removed).
 */
public class ObjectGroupDialog
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("ObjectGroupDialog", "candle.fw.pres.dialogs", "1.0");

	public ObjectGroupDialog(Container owner, String type, String id, Pair selections)
	{
		this(owner, type, id, true, selections);
	}

	public ObjectGroupDialog(Container owner, String type, String id, boolean isGroup, Pair selections)
	{
		Function f = unit.entry(entryOf.Public, "ObjectGroupDialog(Container,String,String,boolean,Pair)");
		OrderedModel groups = new OrderedModel();
		ObjectGroupManager.addObjectGroupsForAffinity(null, type, type, null, false, groups, null);
		JList list = new JList(groups);
		for (int i = 0; i < groups.getSize(); i++)
			if (((PBased)groups.getElementAt(i)).getProperty("-1020").equals(id))
				list.setSelectedIndex(i);
		JOptionPane.showMessageDialog(owner, new JScrollPane(list), KfwBundle.getBundle().getString(type), JOptionPane.PLAIN_MESSAGE);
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
