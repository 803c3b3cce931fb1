package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The gauge's plot page: its scale tab (the type or orientation of the scale and its colour, "-4401"),
 * to which the style page adds the needle, tick and range tabs.
 */
public abstract class GaugeScalePanel extends TabbedSettingsPanel
{
	static Unit unit = new Unit("GaugeScalePanel", "candle.fw.pres.dialogs", "1.0");
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	protected Page page;

	/** Controls bound to keys of a state: each shows its key's value and sets it as it changes. */
	static class Page extends JPanel
	{
		static final Bundle bundle = KfwBundle.getBundle();
		private final MutablePBased state;
		private final List<Runnable> loads = new ArrayList<Runnable>();

		Page(MutablePBased state)
		{
			// Two columns and any number of rows, so each row call adds a label cell and then its
			// control cell.
			super(new GridLayout(0, 2, 4, 4));
			this.state = state;
		}

		private void row(String label, JComponent c, String key)
		{
			c.setName(key);
			add(new JLabel(bundle.getString(label)));
			add(c);
		}

		/** A choice of the texts of the keys; the state takes the key. */
		JComboBox choice(String label, String key, String... keys)
		{
			String[] texts = new String[keys.length];
			for (int i = 0; i < keys.length; i++)
				texts[i] = bundle.getString(keys[i]);
			JComboBox box = new JComboBox(texts);
			row(label, box, key);
			// Run on load, this selects the key equal to the state's value. A value matching no
			// key leaves the selection as it was. Selecting fires the action listener below, which
			// writes the same key back.
			loads.add(() -> {
				for (int i = 0; i < keys.length; i++)
					if (keys[i].equals(state.getProperty(key)))
						box.setSelectedIndex(i);
			});
			// The state gets the key, not the shown text, so changing the bundle texts does not
			// change stored values.
			box.addActionListener(e -> state.putProperty(key, keys[box.getSelectedIndex()]));
			return box;
		}

		JCheckBox check(String label, String key)
		{
			JCheckBox box = new JCheckBox();
			row(label, box, key);
			// A missing value shows as checked. Only Boolean.FALSE unchecks the box.
			loads.add(() -> box.setSelected(!Boolean.FALSE.equals(state.getProperty(key))));
			box.addActionListener(e -> state.putProperty(key, Boolean.valueOf(box.isSelected())));
			return box;
		}

		/** A colour "r,g,b" of the chart colours (the state's own first). */
		JComboBox color(String label, String key)
		{
			// Editable, so a colour not in the list can be typed. Its text is stored as typed.
			JComboBox box = new JComboBox(ChartConstants.StatisticalFunctionColors);
			box.setEditable(true);
			row(label, box, key);
			loads.add(() -> {
				// With no stored value the box keeps its first colour. Selecting fires the
				// listener below, which writes the value back in its String form.
				if (state.getProperty(key) != null)
					box.setSelectedItem(state.getProperty(key));
			});
			box.addActionListener(e -> state.putProperty(key, String.valueOf(box.getSelectedItem())));
			return box;
		}

		/** A number (a whole one if integer): one that isn't is left out of the state and shown red. */
		JTextField number(String label, String key, boolean integer)
		{
			JTextField field = new JTextField(6);
			row(label, field, key);
			// Setting the text fires the document listener, so the loaded value is parsed and
			// written straight back. A value that does not parse only turns the field red.
			loads.add(() -> field.setText(String.valueOf(state.getProperty(key, ""))));
			field.addActionListener(e -> {
				try
				{
					// Integer mode rejects "2.5": the field turns red and the state keeps its old
					// value. " 12 " is trimmed and stored as 12.
					state.putProperty(key, integer ? (Object) Integer.valueOf(field.getText().trim()) : Double.valueOf(field.getText().trim()));
					field.setForeground(java.awt.Color.black);
				}
				catch (NumberFormatException x)
				{
					field.setForeground(java.awt.Color.red);
				}
			});
			field.getDocument().addDocumentListener(new DocumentListener()
			{
				public void insertUpdate(DocumentEvent e)
				{
					// Every insertion or removal posts the action event, so the state follows each
					// keystroke, not only Enter.
					field.postActionEvent();
				}

				public void removeUpdate(DocumentEvent e)
				{
					field.postActionEvent();
				}

				// Attribute changes leave the text as it is, so there is nothing to parse.
				public void changedUpdate(DocumentEvent e)
				{
				}
			});
			return field;
		}

		void load()
		{
			// Loads run in the order the controls were added to the page.
			for (Runnable r : loads)
				r.run();
		}
	}

	/** Makes the scale tab: a choice of the keys for the state's key. */
	protected void init(MutablePBased def, MutablePBased state, String label, String key, String... keys)
	{
		setEditDef(def);
		setState(state);
		page = new Page(state);
		page.choice(label, key, keys);
		page.color("KFWz001313", "-4401");
		JPanel tab = new JPanel(new BorderLayout());
		tab.add(page, BorderLayout.NORTH);
		addTab(Page.bundle.getString("KFWz00131"), tab);
	}

	public abstract void init(MutablePBased def, MutablePBased state);

	public GaugeScalePanel getPanel()
	{
		return this;
	}

	public void updateComponentFromState()
	{
		// Before init has built a page there is nothing to load.
		if (page != null)
			page.load();
	}

	/** The controls set the state as they change. */
	public void updateStateFromComponent()
	{
	}
}
