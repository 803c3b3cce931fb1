package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.AttributeValidator;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Picks attributes: the attribute groups on the left (those of a given list, one group, or all the
 * groups of the given items, else of the affinity's attributes), the attributes of the chosen group on the right. The
 * attributes offered are the given items, else the group's definitions for the affinity, less those
 * the validator refuses, of unsupported types, or informational (hidden for situations) unless
 * included. OK keeps the selection, Cancel gives none.
 */
public class AttributeSelectionDialog extends DialogAdapter implements ListSelectionListener
{
	static Unit unit = new Unit("AttributeSelectionDialog", "candle.fw.pres.dialogs", "1.0");
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private String affinity;
	private Array items;				// attributes given, or null
	private String restriction;			// the one group offered, or null
	private Array projection;			// the groups offered, or null
	private AttributeValidator validator;
	private String[] supportedTypes;
	private boolean includeInformational = false;
	private int numberSelectable = Integer.MAX_VALUE;
	private Vector selected;			// result, null until OK
	private Sequence preselected;
	private DefaultListModel groups = new DefaultListModel();
	private DefaultListModel attributes = new DefaultListModel();
	private JList groupList = new JList(groups);
	private JList attributeList = new JList(attributes);

	public AttributeSelectionDialog(Container owner, String affinity, String title)
	{
		this(owner, affinity, title, true);
	}

	public AttributeSelectionDialog(Container owner, String affinity, String title, boolean modal)
	{
		super(owner, modal, 11, false);
		Function f = unit.entry(entryOf.Public, "AttributeSelectionDialog(Container,String,String,boolean)");
		this.affinity = affinity;
		// A null title falls back to the bundle's default title.
		setTitle(title != null ? title : KfwBundle.getBundle().getString("KFWwfdt00c"));
		groupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		groupList.addListSelectionListener(this);
		DefaultListCellRenderer renderer = new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean sel, boolean focus)
			{
				return super.getListCellRendererComponent(list, label(value), index, sel, focus);
			}
		};
		// One renderer serves both lists, since label() handles group names, Pairs and attributes
		// alike.
		groupList.setCellRenderer(renderer);
		attributeList.setCellRenderer(renderer);
		attributeList.addListSelectionListener(this);
		JPanel lists = new JPanel(new GridLayout(1, 2, 5, 5));
		lists.add(new JScrollPane(groupList));
		lists.add(new JScrollPane(attributeList));
		getClientPane().add(lists, BorderLayout.CENTER);
		getWindow().setSize(500, 350);
		f.exit();
	}

	// A group is a name or a Pair (name, label); an attribute shows its caption or name.
	private static Object label(Object value)
	{
		if (value instanceof Pair)
			return ((Pair)value).second;
		if (value instanceof Attribute)
			return ((Attribute)value).getProperty("-16009", ((Attribute)value).getProperty("-1022"));
		return value;
	}

	private static Object name(Object group)
	{
		// A Pair's first element is the group name; any other value is its own name.
		return group instanceof Pair ? ((Pair)group).first : group;
	}

	public void setAttributeValidator(AttributeValidator validator)
	{
		this.validator = validator;
	}

	public void setIncludeInformational(boolean include)
	{
		includeInformational = include;
	}

	/** Only attributes whose values are of one of these classes (names) are offered. */
	public void setSupportedTypesList(String[] types)
	{
		supportedTypes = types;
	}

	public void setSingleSelectionMode()
	{
		attributeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	public void setNumberSelectable(int n)
	{
		numberSelectable = n;
	}

	public void setSelectedAttributes(Sequence attributes)
	{
		preselected = attributes;
	}

	/** The attributes to offer, in place of the groups' definitions. */
	public void setItemList(Array items)
	{
		this.items = items;
		// A list set through setGroupList takes precedence and is left as it is.
		if (projection == null)
			setGroups(false);
	}

	/** Offers only the groups of list (names or Pairs of name and label), the first one chosen. */
	public void setGroupList(Array list)
	{
		setGroupList(list, true);
	}

	/** As setGroupList(list); with choose false no group is chosen at first. */
	public void setGroupList(Array list, boolean choose)
	{
		projection = list;
		fill(list, choose);
	}

	/** Offers the group tag alone when no list of groups is given. */
	public void setGroupRestriction(String tag, boolean choose)
	{
		restriction = tag;
		// The restriction is kept even while a group list is set, and takes effect once
		// setGroups(false) drops that list.
		if (projection == null)
			fill(groupsOffered(), choose);
	}

	/**
	 * With useList false, no list of groups is kept: the group of the restriction is offered, else
	 * every group the given items (or, with none given, the affinity's attributes) belong to.
	 */
	public void setGroups(boolean useList)
	{
		// setGroups(true) changes nothing; the current list, if any, stays.
		if (!useList)
		{
			projection = null;
			fill(groupsOffered(), true);
		}
	}

	private Array groupsOffered()
	{
		Array names = new Array();
		if (restriction != null)
			names.add(restriction);
		// A restriction offers that group alone; otherwise groups come from the given items, else
		// from the catalog, which may be null.
		Array given = restriction != null ? null : items != null ? items : catalog();
		for (Enumeration e = given == null ? null : given.elements(); e != null && e.hasMoreElements();)
		{
			Object group = ((Attribute)e.nextElement()).getProperty("-16000");
			// Duplicates are dropped by equals and first appearance sets the order, so groups A,
			// B, A give A, B.
			if (!names.contains(group))
				names.add(group);
		}
		return names;
	}

	// The attributes of every group of the affinity, or null when the server has none.
	private Array catalog()
	{
		try
		{
			// A null group asks for every group; any exception yields null instead.
			return Attribute.getAttributesInGroup(affinity, null);
		}
		catch (Exception x)
		{
			return null;
		}
	}

	private void fill(Array list, boolean choose)
	{
		groups.clear();
		for (Enumeration e = list.elements(); e.hasMoreElements();)
			groups.addElement(e.nextElement());
		if (choose && groups.size() > 0)
			groupList.setSelectedIndex(0);
	}

	/** The group chosen: its attributes are listed and the preselected ones among them selected. */
	public void valueChanged(ListSelectionEvent e)
	{
		// Adjusting events are skipped, so the attribute list is rebuilt once per settled group
		// choice.
		if (e.getValueIsAdjusting())
			return;
		// Both lists share this listener; events from the attribute list only enforce the bound
		// and never rebuild the lists.
		if (e.getSource() == attributeList)
		{
			// a bounded selection keeps its first numberSelectable rows
			int[] rows = attributeList.getSelectedIndices();
			// With numberSelectable 2 and rows 1, 4 and 7 selected, row 7 is deselected; the event
			// this fires sees two rows and changes nothing.
			if (rows.length > numberSelectable)
				attributeList.removeSelectionInterval(rows[numberSelectable], rows[rows.length - 1]);
			return;
		}
		Function f = unit.entry(entryOf.Public, "valueChanged(ListSelectionEvent)");
		// Rebuilding drops any selection made under the previous group.
		attributes.clear();
		Object group = groupList.getSelectedValue();
		Array candidates = items;
		// Given items are never replaced by a lookup, though they are still filtered by group
		// below. With no items and no group chosen, nothing is listed.
		if (candidates == null && group != null)
		{
			try
			{
				// A group name that is not a String raises ClassCastException here, which the
				// catch below only traces.
				candidates = Attribute.getAttributesInGroup(affinity, (String)name(group));
			}
			catch (Exception x)
			{
				// A failed lookup is only traced; the attribute list stays empty for that group.
				if (f.isTracing(classOf.Error))
					f.print("No attributes in group " + name(group) + ": " + x);
			}
		}
		for (Enumeration a = candidates == null ? null : candidates.elements(); a != null && a.hasMoreElements();)
		{
			Attribute attribute = (Attribute)a.nextElement();
			// An attribute belongs to the chosen group when property -16000 or -16002 equals the
			// group's name; with no group chosen every candidate passes this test.
			if ((group == null || name(group).equals(attribute.getProperty("-16000"))
					|| name(group).equals(attribute.getProperty("-16002")))
				&& (includeInformational || attribute.isVisibleForSituations())
				&& (supportedTypes == null || attribute.isSupportedType(supportedTypes))
				&& (validator == null || validator.isValidAttribute(attribute)))
			{
				attributes.addElement(attribute);
				if (preselected != null && preselected.contains(attribute))
					attributeList.addSelectionInterval(attributes.size() - 1, attributes.size() - 1);
			}
		}
		f.exit();
	}

	public void editOK(EditEvent e)
	{
		// Only rows of the group shown at OK can be selected, and they come back in list order,
		// top to bottom.
		selected = new Vector();
		Object[] values = attributeList.getSelectedValues();
		for (int i = 0; i < values.length; i++)
			selected.addElement(values[i]);
		close();
	}

	public void editCancel(EditEvent e)
	{
		// Cancel clears the result, even after an earlier OK.
		selected = null;
		close();
	}

	/** The attributes chosen, or null when the dialog was cancelled. */
	public Vector getSelectedAttributes()
	{
		return selected;
	}

	public void cleanup()
	{
		// Both lists are detached from this listener before the base cleanup runs.
		groupList.removeListSelectionListener(this);
		attributeList.removeListSelectionListener(this);
		super.cleanup();
	}
}
