package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.PBased;
import candle.fw.model.PropertySet;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The object group editor for a managed system group: its name and its member systems, picked
 * from the systems of its affinity. Opened on a group (by name) or, for a new one, on the
 * systems of an affinity; the dialog is modal and tells afterwards whether it saved a change and
 * which members it removed.
 */
public class ObjectGroupDialog extends DialogAdapter
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("ObjectGroupDialog", "candle.fw.pres.dialogs", "1.0");

	private static final Bundle bundle = KfwBundle.getBundle();

	private final JTextField name = new JTextField(24);
	private final JList systems;
	private final Array before;
	private String affinity;
	private boolean changes;

	/**
	 * Edits the group of the type named groupOrAffinity when it names a group (isGroup), else
	 * creates one, offering the systems of the affinity groupOrAffinity gives (all when none).
	 */
	public ObjectGroupDialog(Container parent, String type, String groupOrAffinity, boolean isGroup, Pair selections)
	{
		super(parent, true, 11, false);
		Function f = unit.entry(entryOf.Public, "ObjectGroupDialog(Container,String,String,boolean,Pair)");
		setTitle(bundle.getString("OBJECT_GROUP_EDITOR_TITLE"));
		PBased lists = ManagedSystemListHelper.GetManagedSystemLists("-16600", null);
		Array assigned = new Array();
		if (isGroup && groupOrAffinity != null)
		{
			name.setText(groupOrAffinity);
			name.setEditable(false);
			for (Enumeration e = ((Array)lists.getProperty("NODELIST", new Array())).elements(); e.hasMoreElements();)
			{
				PBased list = (PBased)e.nextElement();
				if (groupOrAffinity.equals(list.getProperty("-1020")))
				{
					affinity = (String)list.getProperty("-1032");
					for (Enumeration m = ((Array)list.getProperty("-1043", new Array())).elements(); m.hasMoreElements();)
						assigned.add(String.valueOf(m.nextElement()));
				}
			}
		}
		else
			affinity = groupOrAffinity;
		DefaultListModel offered = new DefaultListModel();
		for (Enumeration e = ((Array)lists.getProperty("-1043", new Array())).elements(); e.hasMoreElements();)
		{
			PBased node = (PBased)e.nextElement();
			if (affinity == null || shares(affinity, (String)node.getProperty("-1032")) || assigned.contains(node.getProperty("-1020")))
				offered.addElement(node.getProperty("-1020"));
		}
		systems = new JList(offered);
		for (int i = 0; i < offered.size(); i++)
			if (assigned.contains(offered.get(i)))
				systems.addSelectionInterval(i, i);
		before = new Array(assigned);
		JPanel identity = new JPanel(new GridLayout(0, 1));
		identity.setBorder(BorderFactory.createTitledBorder(bundle.getString("GROUP_IDENTITY")));
		identity.add(new JLabel(bundle.getString("GROUP_NAME_TEXT")));
		identity.add(name);
		JPanel list = new JPanel(new BorderLayout());
		list.setBorder(BorderFactory.createTitledBorder(bundle.getString("MEMBERS_TITLE")));
		list.add(new JScrollPane(systems), BorderLayout.CENTER);
		getClientPane().add(identity, BorderLayout.NORTH);
		getClientPane().add(list, BorderLayout.CENTER);
		getWindow().pack();
		getWindow().setLocationRelativeTo(parent);
		run();
		f.exit();
	}

	private static boolean shares(String a, String b)
	{
		try
		{
			return new Affinity(a).intersectsWith(new Affinity(b), 0);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** Saves the group: a valid name and at least one member, else the user is told and may go on. */
	public void editOK(EditEvent event)
	{
		Function f = unit.entry(entryOf.Public, "editOK(EditEvent)");
		String group = name.getText().trim();
		Object[] chosen = systems.getSelectedValues();
		if (!FW_Utility.validateObjectName(group, "_*:") || chosen.length == 0)
		{
			JOptionPane.showMessageDialog(getClientPane(), bundle.getString(chosen.length == 0 ? "OBJECT_GROUP_NO_MEMBERS" : "OBJECT_GROUP_INVALID"),
				bundle.getString("OBJECT_GROUP_EDITOR_TITLE"), JOptionPane.ERROR_MESSAGE);
			f.exit();
			return;
		}
		Array memberNames = new Array();
		Affinity of = new Affinity();
		for (int i = 0; i < chosen.length; i++)
		{
			memberNames.add(chosen[i]);
			Affinity a = ManagedSystemListHelper.NodeAffinity((String)chosen[i]);
			if (a != null)
				of.or(a);
		}
		PropertySet def = new PropertySet();
		def.putProperty("-1020", group);
		def.putProperty("-1022", group);
		def.putProperty("-1032", of.toString());
		def.putProperty("-1043", memberNames);
		changes = ManagedSystemListHelper.PutManagedSystemList(group, def);
		for (int i = before.size() - 1; i >= 0; i--)
			if (memberNames.contains(before.at(i)))
				before.remove(i);
		end();
		f.exit();
	}

	public void editCancel(EditEvent event)
	{
		before.clear();
		end();
	}

	/** Whether the dialog saved the group. */
	public boolean changesWereMade()
	{
		return changes;
	}

	/** The members taken out of the group: pairs of name and type "MANAGED_SYSTEM". */
	public Array getRemovedList()
	{
		Array removed = new Array();
		for (Enumeration e = changes ? before.elements() : null; e != null && e.hasMoreElements();)
			removed.add(new Pair(e.nextElement(), "MANAGED_SYSTEM"));
		return removed;
	}
}
