/*
 * Builds the category tab of a pie chart's settings: a chooser of the category column, a list of
 * slices taken from the state's series ("-4220"), and controls to explode the selected slice, set
 * the offset and open the label dialog. Listeners write each change into the chart state
 * (editDef's "-1029") at once. Changed filters and slice lists are put back as new objects, and
 * the stored ones are not changed. ChartAxisPanel also uses categoryChooser and selectCategory, so
 * both pages write and show the same filter key. updateComponentFromState rebuilds the slice list
 * with updating set, so the listeners write nothing while it runs.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.pres.adapters.ChartSeries;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * The category page of a pie chart: the column whose values label the pies, and the slices (the
 * chart's series): a slice is exploded while the state's slice list ("-4670") has an entry of its
 * name ("-4627"), by the offset "-4669"; the entry's chart label is set in the chart label dialog.
 */
public class ChartCategoryPanel extends TabbedSettingsPanel implements ChartConstants
{
	static Unit unit = new Unit("ChartCategoryPanel", "candle.fw.pres.dialogs", "1.0");
	private static final String IBMCopyright = FW_Globals.IBMCopyright;

	/** A category column to choose: its id, shown by its caption. */
	static class Category
	{
		final String id, caption;

		Category(String id, String caption)
		{
			this.id = id;
			this.caption = caption;
		}

		/**
		 * The combo box shows a category by its caption.
		 */
		public String toString()
		{
			return caption;
		}
	}

	private final Bundle bundle = KfwBundle.getBundle();
	private final DefaultListModel sliceModel = new DefaultListModel();
	private final JList sliceList = new JList(sliceModel);
	private final JCheckBox chkExplode = new JCheckBox(bundle.getString("KFWcp0401"));
	/**
	 * This starts at 10, the same default updateComponentFromState uses when "-4669" is missing,
	 * and allows 0 to 50 in steps of 1.
	 */
	private final JSpinner offset = new JSpinner(new SpinnerNumberModel(10, 0, 50, 1));
	private final JButton btnLabel = new JButton(bundle.getString("KFWcp0405") + "...");
	private JComboBox cboxCategory;
	private boolean updating;

	public void init(MutablePBased editDef, String title, PBasedModel model)
	{
		Function f = unit.entry(entryOf.Public, "init(MutablePBased,String,PBasedModel)");
		this.editDef = editDef;
		state = (MutablePBased) editDef.getProperty("-1029");
		setTitle(bundle.getString("KFWcp0113"));
		setTabPlacement(SwingConstants.BOTTOM);
		sliceList.setName("ChartCategoryPanel.sliceList");
		chkExplode.setName("ChartCategoryPanel.chkExplode");
		chkExplode.setToolTipText(bundle.getString("KFWcp0412"));
		offset.setName("ChartCategoryPanel.offset");
		offset.setToolTipText(bundle.getString("KFWcp0413"));
		btnLabel.setName("ChartCategoryPanel.btnLabel");
		btnLabel.setToolTipText(bundle.getString("KFWcp0410"));
		JPanel base = new JPanel(new BorderLayout(4, 4));
		base.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		if (model instanceof PBasedTable)
		{
			cboxCategory = categoryChooser((PBasedTable) model, state);
			JPanel category = new JPanel(new GridLayout(0, 1));
			category.add(new JLabel(bundle.getString("KFWcp0114")));
			category.add(cboxCategory);
			base.add(category, BorderLayout.NORTH);
		}
		base.add(new JScrollPane(sliceList), BorderLayout.CENTER);
		JPanel slice = new JPanel(new FlowLayout(FlowLayout.LEFT));
		slice.add(chkExplode);
		slice.add(new JLabel(bundle.getString("KFWcp0402")));
		slice.add(offset);
		slice.add(btnLabel);
		base.add(slice, BorderLayout.SOUTH);
		sliceList.addListSelectionListener(e -> showSelected());
		chkExplode.addActionListener(e -> explode(chkExplode.isSelected()));
		offset.addChangeListener(e -> {
			// The offset is written only for user changes; updateComponentFromState setting the
			// value is skipped by the flag.
			if (!updating)
				state.putProperty("-4669", (Integer) offset.getValue());
		});
		btnLabel.addActionListener(e -> {
			String slice1 = (String) sliceList.getSelectedValue();
			// The label button does nothing when no slice is selected.
			if (slice1 != null)
				new ChartLabelDialog(WindowAdapter.getFrame(this), state, slice1).run();
		});
		addTab(getTitle(), base);
		f.exit();
	}

	/** A chooser of the table's text and time columns as the category (or none), writing the filters' "-4052". */
	static JComboBox categoryChooser(PBasedTable table, final MutablePBased state)
	{
		final JComboBox box = new JComboBox();
		box.setName("ChartCategoryPanel.cboxCategory");
		// The first item has a null id and stands for "no category column".
		box.addItem(new Category(null, KfwBundle.getBundle().getString("KFWcp0120")));
		for (int i = 0; i < table.getColumnCount(); i++)
			if (table.getColumn(i) instanceof Attribute && !((Attribute) table.getColumn(i)).isSupportedType(new String[] { "java.lang.Number" }))
			{
				Attribute a = (Attribute) table.getColumn(i);
				box.addItem(new Category((String) a.getProperty("-1020"), String.valueOf(a.getProperty("-16009", a.getProperty("-1022")))));
			}
		// The selection is made before the listener is added, so setting up the chooser writes
		// nothing to the state.
		selectCategory(box, state);
		box.addActionListener(e -> {
			Category c = (Category) box.getSelectedItem();
			PBased filters = (PBased) state.getProperty("-4050");
			Object current = filters != null ? filters.getProperty("-4052") : null;
			// Choosing the category that is already set writes nothing; a null id matches an
			// absent "-4052".
			if (c == null || (c.id == null ? current == null : c.id.equals(current)))
				return;
			PropertySet copy = new PropertySet();
			// Every filter property is copied into a new PropertySet and only "-4052" is changed,
			// so the state gets a new filters object; with no filters, the copy starts empty.
			for (Enumeration n = filters != null ? filters.propertyNames() : null; n != null && n.hasMoreElements();)
			{
				String key = (String) n.nextElement();
				copy.putProperty(key, filters.getProperty(key));
			}
			if (c.id == null)
				copy.removeProperty("-4052");
			else
				copy.putProperty("-4052", c.id);
			state.putProperty("-4050", copy);
		});
		return box;
	}

	/** Selects the state's category column in the chooser. */
	static void selectCategory(JComboBox box, MutablePBased state)
	{
		PBased filters = (PBased) state.getProperty("-4050");
		Object id = filters != null ? filters.getProperty("-4052") : null;
		// There is no break, so the last matching item wins; when none matches, the selection is
		// left as it was.
		for (int i = 0; i < box.getItemCount(); i++)
			if (id == null ? ((Category) box.getItemAt(i)).id == null : id.equals(((Category) box.getItemAt(i)).id))
				box.setSelectedIndex(i);
	}

	/** The index in the slice list ("-4670") of the slice's entry, or -1. */
	static int sliceIndex(Vector slices, String name)
	{
		// A null name or a null list gives -1.
		for (int i = 0; slices != null && i < slices.size(); i++)
			if (name != null && name.equals(((PBased) slices.get(i)).getProperty("-4627")))
				return i;
		return -1;
	}

	private Vector slices()
	{
		Object o = state.getProperty("-4670");
		// A missing or non-Vector list gives a new empty Vector, which is not stored until explode
		// puts a list back.
		return o instanceof Vector ? (Vector) o : new Vector();
	}

	private void showSelected()
	{
		String name = (String) sliceList.getSelectedValue();
		updating = true;
		// The box is ticked when the slice has an entry in the list; with no slice selected it is
		// unticked and disabled.
		chkExplode.setSelected(sliceIndex(slices(), name) >= 0);
		chkExplode.setEnabled(name != null);
		btnLabel.setEnabled(name != null);
		updating = false;
	}

	/** Adds the selected slice's entry to the slice list, or takes it off. */
	private void explode(boolean exploded)
	{
		String name = (String) sliceList.getSelectedValue();
		// The updating check and the null check mean only a user's toggle on a selected slice
		// changes the list.
		if (updating || name == null)
			return;
		Vector slices = new Vector(slices());
		int i = sliceIndex(slices, name);
		// An entry is added only when it is missing and removed only when it is there, so a name
		// never gets two entries; the copied list is put back even when it did not change.
		if (exploded && i < 0)
		{
			PropertySet slice = new PropertySet();
			slice.putProperty("-4627", name);
			slices.add(slice);
		}
		else if (!exploded && i >= 0)
			slices.remove(i);
		state.putProperty("-4670", slices);
	}

	public void updateComponentFromState()
	{
		if (editDef != null)
			state = (MutablePBased) editDef.getProperty("-1029");
		updating = true;
		// The selected name is saved before clear() empties the list, so it can be selected again
		// afterwards.
		Object selected = sliceList.getSelectedValue();
		sliceModel.clear();
		Object series = state.getProperty("-4220");
		for (int i = 0; series instanceof Vector && i < ((Vector) series).size(); i++)
			sliceModel.addElement(((ChartSeries) ((Vector) series).get(i)).getName());
		// A missing offset shows the default of 10.
		offset.setValue(state.getProperty("-4669", Integer.valueOf(10)));
		if (cboxCategory != null)
			selectCategory(cboxCategory, state);
		updating = false;
		// This runs after updating is cleared, so selection listeners act normally; it selects the
		// earlier slice name, or the first slice when none was selected.
		sliceList.setSelectedValue(selected != null ? selected : sliceModel.isEmpty() ? null : sliceModel.get(0), true);
		// The controls are refreshed here even when no selection event follows.
		showSelected();
	}

	/**
	 * Left empty because every control on this page writes to the state as soon as it changes.
	 */
	public void updateStateFromComponent()
	{
	}
}
