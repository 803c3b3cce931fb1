/*
 * Shows the managed systems beside a table with one row per predicate of the situation's formula,
 * where only the override value can be edited. Switching systems first keeps the shown system's
 * edits, then fills the rows from the next one's overrides, which are read from storage on its
 * first visit only. Overrides and schedules stay in memory, keyed by system name, until OK checks
 * every visited system and only then saves or removes each one.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.CalendarDefinition;
import candle.fw.model.CalendarHelper;
import candle.fw.model.InlineCalendarDefinition;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.model.SituationOverrideHelper;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResImage;
import candle.fw.resources.KfwBundle;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.SituationFormula;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The override formula editor of a situation: for each managed system that supports overrides,
 * the values its conditions compare with there instead of the formula's. The situation's context
 * gives "-1022" its name, "SITUATION" its display name, "-1001" its model (formula "-17007b" or
 * "-17007a") and "MANAGEDSYSTEMS" the systems. OK saves the overrides of each system
 * (OVERRIDE requests); a cleared value takes the formula's again. The schedule button assigns the
 * system's override a schedule (CalendarSelectionDialog), kept with it by the calendar's id "CALID".
 */
public class ExpressionEditorDialog extends DialogAdapter
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("ExpressionEditorDialog", "candle.fw.pres.dialogs", "1.0");

	private static final Bundle bundle = KfwBundle.getBundle();

	private final String situation;
	private final Array predicates = new Array();
	private final JList systems;
	private final DefaultTableModel values;
	private final Hashtable overrides = new Hashtable();
	private final Hashtable schedules = new Hashtable();
	private final JButton schedule = new JButton();
	private final JTable table;
	private String shown;

	public ExpressionEditorDialog(Container parent, Hashtable context)
	{
		super(parent, true, 11, false);
		Function f = unit.entry(entryOf.Public, "ExpressionEditorDialog(Container,Hashtable)");
		situation = (String)context.get("-1022");
		setTitle(bundle.getString("OVERRIDEEXPRESSIONS_TEXT") + " " + context.get("SITUATION"));
		PBased model = (PBased)context.get("-1001");
		// A formula object already held under "-17007b" is used as is; otherwise the text of
		// "-17007a" (empty when absent) is parsed for this situation.
		SituationFormula formula = model.getProperty("-17007b") instanceof SituationFormula ? (SituationFormula)model.getProperty("-17007b")
			: new SituationFormula(situation, (String)model.getProperty("-17007a", ""));
		// Predicates of all groups are flattened in order, so row i of the table always matches
		// predicates.at(i).
		for (Enumeration e = formula.formLogicArray().elements(); e.hasMoreElements();)
			for (Enumeration p = ((Array)e.nextElement()).elements(); p.hasMoreElements();)
				predicates.add(((PBased)p.nextElement()).getProperty("-1047"));
		java.util.Vector nodes = new java.util.Vector();
		for (Enumeration e = ((Array)context.get("MANAGEDSYSTEMS")).elements(); e.hasMoreElements();)
			nodes.addElement(((PBased)e.nextElement()).getProperty("-1020"));
		systems = new JList(nodes);
		values = new DefaultTableModel(new Object[] { bundle.getString("NAME_TEXT"), "", "", bundle.getString("OVERRIDEEXPRESSIONS_TEXT") }, 0)
		{
			public boolean isCellEditable(int row, int column)
			{
				// Only the override column (3) is editable; name, operator and formula value
				// (columns 0 to 2) come from the predicate.
				return column == 3;
			}
		};
		table = new JTable(values);
		systems.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting())
				show((String)systems.getSelectedValue());
		});
		getClientPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(systems), new JScrollPane(table)), BorderLayout.CENTER);
		schedule.addActionListener(e -> {
			// The button is enabled only while a system is shown, so schedules.get(shown) holds a
			// model here; the label is redrawn from it after the dialog returns.
			new CalendarSelectionDialog(getClientPane(), (PBasedModel)schedules.get(shown)).run();
			showSchedule();
		});
		getClientPane().add(schedule, BorderLayout.SOUTH);
		getWindow().setSize(640, 320);
		getWindow().setLocationRelativeTo(parent);
		// Selecting the first system fires the listener, which fills the table; with no systems
		// the list stays unselected and the table empty.
		systems.setSelectedIndex(0);
		f.exit();
	}

	private static String attribute(ExpressionPredicate p)
	{
		// Strips an optional leading "#" and quote and a trailing quote, e.g. "#'Disk.Free'"
		// becomes "Disk.Free", the form stored as an entry's "-1020".
		return p.attribute().replaceAll("^#?'?|'$", "");
	}

	// Shows the system's conditions with its override values, keeping those of the one shown before.
	private void show(String node)
	{
		// Must come before shown changes, or the previous system's edits would be stored under the
		// new one or lost when the rows are cleared.
		keep();
		shown = node;
		values.setRowCount(0);
		schedule.setEnabled(node != null);
		if (node == null)
			return;
		// Storage is read only on a system's first visit; later visits keep the in-memory edits,
		// including ones not yet saved.
		if (!overrides.containsKey(node))
		{
			PropertySet stored = SituationOverrideHelper.restoreSituationOverride(situation, node);
			overrides.put(node, stored != null && stored.getProperty("-17047") instanceof Array ? stored.getProperty("-17047") : new Array());
			PBasedModel assigned = new PBasedModel();
			// The model is cached even when empty, since showSchedule and editOK read it for every
			// visited system.
			CalendarDefinition calendar = stored == null ? null : calendar((String)stored.getProperty("CALID"));
			if (calendar != null)
				assigned.putProperty(CalendarActionHelper.CALENDAR_ENTRY_KEY, calendar);
			schedules.put(node, assigned);
		}
		showSchedule();
		Array set = (Array)overrides.get(node);
		for (int i = 0; i < predicates.size(); i++)
		{
			ExpressionPredicate p = (ExpressionPredicate)predicates.at(i);
			String value = "";
			// If several entries name the attribute, the last one wins, and every predicate on
			// that attribute shows the same value.
			for (Enumeration e = set.elements(); e.hasMoreElements();)
			{
				PBased o = (PBased)e.nextElement();
				if (attribute(p).equals(o.getProperty("-1020")))
					value = (String)o.getProperty("VALUE");
			}
			values.addRow(new Object[] { attribute(p), p.oper(), p.rawValue(), value });
		}
	}

	// The calendar of the id kept with an override: the host's, else the hourly schedule it names ("HH:MM-HH:MM").
	private static CalendarDefinition calendar(String id)
	{
		CalendarDefinition calendar = CalendarHelper.getCalendar(id);
		// E.g. "08:00-17:00", when it is not a known calendar id, gives an inline schedule from
		// "08:00" to "17:00"; an unknown id without a dash gives null, i.e. no schedule.
		int dash = id == null ? -1 : id.indexOf('-');
		return calendar != null || dash < 0 ? calendar : new InlineCalendarDefinition(id.substring(0, dash), id.substring(dash + 1));
	}

	// Tells the schedule assigned to the override of the system shown.
	private void showSchedule()
	{
		Object calendar = ((PBasedModel)schedules.get(shown)).getProperty(CalendarActionHelper.CALENDAR_ENTRY_KEY);
		String text = bundle.getString("CALENDAR_TEXT"), icon = "CALENDAR";
		// The inline check must come before the general one, since an InlineCalendarDefinition is
		// also a CalendarDefinition and would otherwise get the named label.
		if (calendar instanceof InlineCalendarDefinition)
		{
			String[] times = ((CalendarDefinition)calendar).getData().split("-");
			text = bundle.getString(((InlineCalendarDefinition)calendar).isOvernight() ? "CALENDAR_INLINE_OVERNIGHT_SET_TEXT" : "CALENDAR_INLINE_SET_TEXT", times[0], times[1]);
			icon = "CALENDAR_INLINE_SET";
		}
		else if (calendar instanceof CalendarDefinition)
		{
			text = bundle.getString("CALENDAR_SET_TEXT", ((CalendarDefinition)calendar).getName());
			icon = "CALENDAR_SET";
		}
		schedule.setText("<html>" + text.replace("\n", "<br>"));
		schedule.setIcon(new ImageIcon(ResImage.getImage(icon)));
	}

	// The override values of the system shown, as entries of attribute, operator and value.
	private void keep()
	{
		if (shown == null)
			return;
		// Ends an open cell edit so the text being typed reaches the model before it is read.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		Array set = new Array();
		for (int i = 0; i < values.getRowCount(); i++)
		{
			String value = String.valueOf(values.getValueAt(i, 3)).trim();
			// Blank cells and cells never set (String.valueOf(null) is "null") make no entry, so
			// clearing a value drops the override for that condition.
			if (value.length() == 0 || value.equals("null"))
				continue;
			PropertySet o = new PropertySet();
			o.putProperty("-1020", values.getValueAt(i, 0));
			o.putProperty("OP", values.getValueAt(i, 1));
			o.putProperty("VALUE", value);
			set.add(o);
		}
		overrides.put(shown, set);
	}

	/** Saves the overrides; a value that is no number for a numeric attribute is refused. */
	public void editOK(EditEvent event)
	{
		Function f = unit.entry(entryOf.Public, "editOK(EditEvent)");
		// Captures the edits of the system still shown, which no selection change has kept.
		keep();
		for (Enumeration n = overrides.keys(); n.hasMoreElements();)
			for (Enumeration e = ((Array)overrides.get(n.nextElement())).elements(); e.hasMoreElements();)
			{
				PBased o = (PBased)e.nextElement();
				Attribute a = Attribute.getAttribute((String)o.getProperty("-1020"));
				// Accepts e.g. "42" or "-3.5" but refuses "1e3", ".5" or "1,000"; a refusal leaves
				// the dialog open and, since checking ends before any save, stores nothing.
				if (a != null && a.isSupportedType(new String[] { "java.lang.Number" }) && !((String)o.getProperty("VALUE")).matches("-?\\d+(\\.\\d+)?"))
				{
					JOptionPane.showMessageDialog(getClientPane(), o.getProperty("-1020") + ": " + o.getProperty("VALUE"),
						bundle.getString("OVERRIDEEXPRESSIONS_TEXT"), JOptionPane.ERROR_MESSAGE);
					f.exit();
					return;
				}
			}
		for (Enumeration n = overrides.keys(); n.hasMoreElements();)
		{
			String node = (String)n.nextElement();
			Array set = (Array)overrides.get(node);
			// Only visited systems are in overrides, so the others keep whatever is stored; an
			// empty set removes the system's override.
			if (set.size() == 0)
				SituationOverrideHelper.removeSituationOverride(situation, node);
			else
			{
				PropertySet s = new PropertySet();
				s.putProperty("-17047", set);
				CalendarDefinition calendar = (CalendarDefinition)((PBasedModel)schedules.get(node)).getProperty(CalendarActionHelper.CALENDAR_ENTRY_KEY);
				if (calendar != null)
					s.putProperty("CALID", calendar.getId());
				SituationOverrideHelper.saveSituationOverride(situation, node, "MANAGED_SYSTEM", s);
			}
		}
		SituationOverrideHelper.enableSituationOverride(situation);
		end();
		close();
		f.exit();
	}

	public void editCancel(EditEvent event)
	{
		// Edits live only in overrides and schedules, so closing here stores none of them.
		end();
		close();
	}
}
