/*
 * Edits one range per attribute of a gauge, keeping them in the state's list. init must run first:
 * it stores the state, fills the attribute box from a table model's columns and lays out the
 * labelled fields. Picking an attribute reloads the fields from that attribute's entry through
 * range(). updateStateFromComponent writes back by rebuilding the whole list around the selected
 * attribute.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The gauge's range tab: the range of an attribute's gauge, an entry of the state's list "-4450"
 * ("-4451" attribute, "-4452" name, "-4453" colour, "-4454" active, "-4455"/"-4456" from and to
 * values, "-4457"/"-4458" inner and outer extent in percent). Blank values take the attribute's
 * range off; values that are no numbers, or a from not below the to, are refused with a message
 * and the kept values shown again.
 */
public class RangePanel
{
	static Unit unit = new Unit("RangePanel", "candle.fw.pres.dialogs", "1.0");
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private final Bundle bundle = KfwBundle.getBundle();
	private final JPanel dataPanel = new JPanel(new BorderLayout());
	private final JComboBox attributes = new JComboBox();
	private final JTextField from = new JTextField(8), to = new JTextField(8);
	private final JComboBox color = new JComboBox(ChartConstants.StatisticalFunctionColors);
	private MutablePBased state;

	public void init(MutablePBased def, MutablePBased state, PBasedModel model)
	{
		this.state = state;
		// Only a PBasedTable model adds attributes; with any other model the box stays empty, and
		// updateStateFromComponent then returns without touching the state.
		for (int c = 0; model instanceof PBasedTable && c < ((PBasedTable) model).getColumnCount(); c++)
			attributes.addItem(((PBased) ((PBasedTable) model).getColumn(c)).getProperty("-1022"));
		// Registered after the fill, so the selection made by the first addItem reloads nothing.
		attributes.addActionListener(e -> updateComponentFromState());
		JPanel grid = new JPanel(new GridLayout(0, 2, 4, 4));
		// Each key is both the label's bundle key and the name of the field at the same index, so
		// the two arrays must stay the same length.
		String[] labels = { "KFWz001451", "START_TEXT", "STOP_TEXT", "KFWz001460" };
		java.awt.Component[] fields = { attributes, from, to, color };
		for (int i = 0; i < fields.length; i++)
		{
			fields[i].setName("RangePanel." + labels[i]);
			grid.add(new JLabel(bundle.getString(labels[i])));
			grid.add(fields[i]);
		}
		dataPanel.add(grid, BorderLayout.NORTH);
	}

	public JPanel getDataPanel()
	{
		return dataPanel;
	}

	/** The range of the selected attribute, or null. */
	private PropertySet range()
	{
		// The first entry whose attribute equals the selection wins; a missing list or no match
		// gives null.
		Sequence ranges = (Sequence) state.getProperty("-4450");
		for (int i = 0; ranges != null && i < ranges.size(); i++)
			if (((PBased) ranges.at(i)).getProperty("-4451").equals(attributes.getSelectedItem()))
				return (PropertySet) ranges.at(i);
		return null;
	}

	public void updateComponentFromState()
	{
		PropertySet r = range();
		from.setText(r == null ? "" : (String) r.getProperty("-4455"));
		to.setText(r == null ? "" : (String) r.getProperty("-4456"));
		// With no range the colour keeps whatever was picked last.
		if (r != null)
			color.setSelectedItem(r.getProperty("-4453"));
	}

	public void updateStateFromComponent()
	{
		Function f = unit.entry(entryOf.Public, "updateStateFromComponent()");
		if (attributes.getSelectedItem() == null)
		{
			f.exit();
			return;
		}
		// A new list of every entry except the old one, compared by identity, with any replacement
		// appended: entries A and B with B selected become A and a new B.
		Array ranges = new Array();
		PropertySet old = range();
		for (int i = 0; state.getProperty("-4450") instanceof Sequence && i < ((Sequence) state.getProperty("-4450")).size(); i++)
			if (((Sequence) state.getProperty("-4450")).at(i) != old)
				ranges.add(((Sequence) state.getProperty("-4450")).at(i));
		String low = from.getText().trim(), high = to.getText().trim();
		if (low.length() > 0 || high.length() > 0)
		{
			try
			{
				// A blank end also throws NumberFormatException, so from 5 with to blank is
				// refused, as are 10 to 5 and 5 to 5.
				if (Double.parseDouble(low) >= Double.parseDouble(high))
					throw new NumberFormatException();
			}
			catch (NumberFormatException e)
			{
				JOptionPane.showMessageDialog(WindowAdapter.getFrame(dataPanel), bundle.getString("KFWz001468"), bundle.getString("KFWz00151"),
					JOptionPane.ERROR_MESSAGE);
				updateComponentFromState(); // the kept values again: the apply that follows the check keeps them untold
				f.exit();
				return;
			}
			PropertySet r = new PropertySet();
			Object[] values = { attributes.getSelectedItem(), bundle.getString("KFWz00151"), color.getSelectedItem(), Boolean.TRUE, low, high,
				Integer.valueOf(70), Integer.valueOf(100) };
			// The key runs from -4451 for i = 0 to -4458 for i = 7, so the values must keep the
			// order of those keys; from and to are stored as the trimmed text, which
			// updateComponentFromState reads back as Strings.
			for (int i = 0; i < values.length; i++)
				r.putProperty("-44" + (51 + i), values[i]);
			ranges.add(r);
		}
		// Reached only past the checks; a refused entry leaves the state's list as it was.
		state.putProperty("-4450", ranges);
		f.exit();
	}
}
