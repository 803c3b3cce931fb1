/*
 * Keeps a list of named items in the state under key: the list shows their names, and the fields
 * below show the selected item's value, colour and shown flag. Every change goes through replace,
 * which stores a copied Vector, rebuilds the list from the state and selects again. shown records
 * which item the fields were filled from, so edits are written to that item even after the list
 * selection moves. Subclasses change key, texts, valueText and advanced.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.pres.adapters.ChartUtility;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;

/**
 * The chart thresholds page: named lines across the chart at a value of the value axis, each an
 * entry of the state's list "-4640" ("-4643" name, "-4642" value, "-4644" colour, "-4647" shown;
 * the advanced options add "-4646", an end value). A name must be new and not empty, a value a
 * number; else the page says so and keeps what was there.
 */
public class ChartThresholdPanel implements ChartConstants
{
	/**
	 * Trace unit; init opens its entry on it.
	 */
	static Unit unit = new Unit("ChartThresholdPanel", "candle.fw.pres.dialogs", "1.0");
	private static final String IBMCopyright = FW_Globals.IBMCopyright;

	protected final Bundle bundle = KfwBundle.getBundle();
	protected final JPanel dataPanel = new JPanel(new BorderLayout(4, 4));
	protected final DefaultListModel names = new DefaultListModel();
	protected final JList list = new JList(names);
	protected final JTextField txtValue = new JTextField(10);
	/**
	 * These colours also give new items their default colour.
	 */
	protected final JComboBox cboxColor = new JComboBox(StatisticalFunctionColors);
	protected final JCheckBox chkShow = new JCheckBox();
	/**
	 * def is kept for subclasses, whose advanced options read the chart from it.
	 */
	protected MutablePBased def, state;
	protected PBasedModel source;
	/** The state's key of the list, and the texts: list title, item, show, new prompt and title, invalid name, rename, delete. */
	protected String key = "-4640";
	protected String[] texts = { "KFWcp0310", "KFWcp0311", "KFWcp0321", "KFWcp0334", "KFWcp0336", "KFWcp0338", "KFWcp0340", "KFWcp0342" };
	/**
	 * Raised while the list or fields are being set, so their listeners neither save nor
	 * re-select.
	 */
	private boolean updating;
	/**
	 * Index the fields were last filled from; -1 means none.
	 */
	private int shown = -1;

	public void init(MutablePBased def, MutablePBased state, PBasedModel source)
	{
		Function f = unit.entry(entryOf.Public, "init(MutablePBased,MutablePBased,PBasedModel)");
		this.def = def;
		this.state = state;
		this.source = source;
		// Component names follow the class, so a subclass's list is named like
		// "ChartMarkerPanel.list".
		String name = getClass().getSimpleName();
		list.setName(name + ".list");
		txtValue.setName(name + ".txtValue");
		cboxColor.setName(name + ".cboxColor");
		chkShow.setName(name + ".chkShow");
		chkShow.setText(bundle.getString(texts[2]));
		cboxColor.setRenderer(new ChartUtility.ColorCellRenderer());
		cboxColor.setUI(new ChartUtility.ColorComboBoxUI());
		JPanel buttons = new JPanel(new GridLayout(0, 1, 2, 2));
		buttons.add(button(name + ".btnNew", "KFWl037_TEXT", e -> add()));
		buttons.add(button(name + ".btnRename", "KFWz003234", e -> rename()));
		buttons.add(button(name + ".btnDelete", "DELETE_TEXT", e -> delete()));
		buttons.add(button(name + ".btnAdvanced", "ADVANCED_TEXT", e -> advanced()));
		JPanel left = new JPanel(new BorderLayout(2, 2));
		left.setBorder(BorderFactory.createTitledBorder(bundle.getString(texts[0])));
		left.add(new JScrollPane(list), BorderLayout.CENTER);
		left.add(buttons, BorderLayout.EAST);
		JPanel item = new JPanel(new GridLayout(0, 2, 4, 4));
		item.setBorder(BorderFactory.createTitledBorder(bundle.getString(texts[1])));
		item.add(new JLabel(valueText()));
		item.add(txtValue);
		item.add(new JLabel(bundle.getString("KFWz003207f")));
		item.add(cboxColor);
		item.add(chkShow);
		dataPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		dataPanel.add(left, BorderLayout.CENTER);
		dataPanel.add(item, BorderLayout.SOUTH);
		// On a move, the old item's edits are saved first. That save can rebuild the list through
		// replace and reset the selection, so the new index is selected again with updating
		// raised.
		list.addListSelectionListener(e -> {
			int i = list.getSelectedIndex();
			if (!updating && i != shown)
			{
				updateStateFromComponent();
				updating = true;
				list.setSelectedIndex(i);
				updating = false;
			}
			showSelected();
		});
		txtValue.addActionListener(e -> updateStateFromComponent());
		cboxColor.addActionListener(e -> updateStateFromComponent());
		chkShow.addActionListener(e -> updateStateFromComponent());
		f.exit();
	}

	protected String valueText()
	{
		return bundle.getString("KFWcp0312");
	}

	private JButton button(String name, String text, java.awt.event.ActionListener l)
	{
		JButton b = new JButton(bundle.getString(text));
		b.setName(name);
		b.addActionListener(l);
		return b;
	}

	public JPanel getDataPanel()
	{
		return dataPanel;
	}

	/** Takes what is typed when the user goes to another tab. */
	public ChangeListener getPanelHandler()
	{
		// Any change event, such as a tab switch, saves the fields.
		return e -> updateStateFromComponent();
	}

	protected Vector items()
	{
		Object o = state != null ? state.getProperty(key) : null;
		return o instanceof Vector ? (Vector) o : new Vector();
	}

	protected PBased selected()
	{
		int i = list.getSelectedIndex();
		Vector items = items();
		return i >= 0 && i < items.size() ? (PBased) items.get(i) : null;
	}

	public void updateComponentFromState()
	{
		int i = list.getSelectedIndex();
		updating = true;
		names.clear();
		// The list shows each item's "-4643" name.
		for (Object o : items())
			names.addElement(((PBased) o).getProperty("-4643"));
		updating = false;
		if (!names.isEmpty())
			list.setSelectedIndex(Math.max(0, Math.min(i, names.size() - 1)));
		showSelected();
	}

	protected void showSelected()
	{
		PBased item = selected();
		// Recorded before the fields are set, so later edits go to this item.
		shown = list.getSelectedIndex();
		updating = true;
		txtValue.setText(item == null ? "" : valueOf(item));
		cboxColor.setSelectedItem(item == null ? null : item.getProperty("-4644"));
		// Missing "-4647" counts as shown; only an explicit FALSE clears the box.
		chkShow.setSelected(item != null && !Boolean.FALSE.equals(item.getProperty("-4647")));
		for (java.awt.Component c : new java.awt.Component[] { txtValue, cboxColor, chkShow })
			c.setEnabled(item != null);
		updating = false;
	}

	protected String valueOf(PBased item)
	{
		Object v = item.getProperty("-4642");
		return v == null ? "" : v.toString();
	}

	/** The value typed, for the item; null (and the user told) when it is no number. */
	protected PropertySet withValue(PBased item, String text)
	{
		PropertySet copy = copy(item);
		try
		{
			// The text is trimmed and parsed, so " 12.5 " gives 12.5.
			copy.putProperty("-4642", Double.valueOf(text.trim()));
			return copy;
		}
		catch (NumberFormatException e)
		{
			JOptionPane.showMessageDialog(dataPanel, bundle.getString("KFWcp0351"), bundle.getString(texts[1]), JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}

	/** Writes the value, colour and shown flag of the item the fields show. */
	public void updateStateFromComponent()
	{
		Vector items = items();
		// Uses shown rather than the current selection, which may already point at another item.
		PBased item = shown >= 0 && shown < items.size() ? (PBased) items.get(shown) : null;
		if (updating || item == null || state == null)
			return;
		// Nothing differs, so nothing is written; the colour is compared as a String, so no
		// selection compares as "null".
		if (txtValue.getText().equals(valueOf(item)) && String.valueOf(cboxColor.getSelectedItem()).equals(item.getProperty("-4644"))
			&& chkShow.isSelected() != Boolean.FALSE.equals(item.getProperty("-4647")))
			return;
		PropertySet changed = withValue(item, txtValue.getText());
		if (changed == null)
		{
			showSelected();
			return;
		}
		changed.putProperty("-4644", cboxColor.getSelectedItem());
		changed.putProperty("-4647", Boolean.valueOf(chkShow.isSelected()));
		replace(shown, changed);
	}

	private void replace(int i, PBased item)
	{
		Vector items = new Vector(items());
		// A null item deletes at i, and i equal to the size appends.
		if (item == null)
			items.remove(i);
		else if (i < items.size())
			items.set(i, item);
		else
			items.add(item);
		state.putProperty(key, items);
		updateComponentFromState();
		// Selects i clamped to the rebuilt list: deleting the last of 3 items selects index 1, and
		// an empty list gives -1, which clears the selection.
		list.setSelectedIndex(Math.min(i, names.size() - 1));
	}

	static PropertySet copy(PBased item)
	{
		PropertySet copy = new PropertySet();
		for (Enumeration e = item.propertyNames(); e.hasMoreElements();)
		{
			String k = (String) e.nextElement();
			copy.putProperty(k, item.getProperty(k));
		}
		return copy;
	}

	/** A name the user gives, new and not empty; null (the user told) if not. */
	private String askName(String prompt, String title, String old)
	{
		// The dialog opens with old as its text; a cancel returns null.
		String name = (String) JOptionPane.showInputDialog(dataPanel, bundle.getString(prompt), bundle.getString(title),
			JOptionPane.QUESTION_MESSAGE, null, null, old);
		if (name == null)
			return null;
		name = name.trim();
		// An empty name or another item's name is refused; keeping the same name on a rename is
		// allowed.
		if (name.length() == 0 || names.contains(name) && !name.equals(old))
		{
			JOptionPane.showMessageDialog(dataPanel, bundle.getString(texts[5]), bundle.getString(title), JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return name;
	}

	private void add()
	{
		String name = askName(texts[3], texts[4], "");
		if (name == null)
			return;
		PropertySet item = new PropertySet();
		item.putProperty("-4643", name);
		item.putProperty("-4642", Double.valueOf(0));
		// Colours cycle by count: with n colours, item n+1 takes the first again.
		item.putProperty("-4644", StatisticalFunctionColors[names.size() % StatisticalFunctionColors.length]);
		item.putProperty("-4647", Boolean.TRUE);
		// An index equal to the size makes replace append.
		replace(names.size(), item);
	}

	private void rename()
	{
		PBased item = selected();
		String name = item == null ? null : askName(texts[3], texts[6], (String) item.getProperty("-4643"));
		if (name == null)
			return;
		PropertySet changed = copy(item);
		changed.putProperty("-4643", name);
		// Replaces the item in place, so its index and other properties stay.
		replace(list.getSelectedIndex(), changed);
	}

	private void delete()
	{
		if (selected() != null)
			replace(list.getSelectedIndex(), null);
	}

	/** The advanced options of the selected item, in their dialog. */
	protected void advanced()
	{
		PBased item = selected();
		// Does nothing without a selection; the dialog is given the item's name and the whole
		// state.
		if (item != null)
			new ChartAdvancedOptionsDialog.ChartThresholdAdvancedOptionsDialog(WindowAdapter.getFrame(dataPanel), state,
				(String) item.getProperty("-4643")).run();
	}
}
