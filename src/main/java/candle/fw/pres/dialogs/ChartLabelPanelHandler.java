/*
 * Edits the label of one pie slice, an entry in the state's slice list that is found by name
 * through ChartCategoryPanel.sliceIndex. afterPanelBuilt fetches the six controls from the built
 * panel by name and fills the combo boxes. setState and setSelectedItem must be called before the
 * update methods. Reading falls back to a default for each property when the slice has no entry.
 * Writing builds a fresh entry and a copy of the list, then stores both the list and the entry's
 * index.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PropertySet;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.pres.adapters.ChartUtility;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * Handler of the chart label panel: the label of a pie slice (its entry, named "-4627", in the
 * state's slice list "-4670"): shown ("-4657"), its font ("-4659" name, "-4660" size, "-4661"
 * style), text colour ("-4662") and background ("-4663"). Applying makes the slice's entry the
 * selected one ("-4658"), so the chart labels it.
 */
public class ChartLabelPanelHandler extends CPanelBaseHandler implements ChartConstants
{
	static Unit unit = new Unit("ChartLabelPanelHandler", "candle.fw.pres.dialogs", "1.0");
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Set by setState; while it is null, reading shows defaults and writing does nothing.
	 */
	private MutablePBased state;
	/**
	 * Name of the slice edited; writing does nothing while it is null.
	 */
	private String item;
	private JCheckBox showLabel, opaque;
	private JComboBox font, size, style, color;

	public void afterPanelBuilt()
	{
		super.afterPanelBuilt();
		CPanel p = tPanel();
		// The panel must define components with these names, or the casts and later calls fail.
		showLabel = (JCheckBox) p.getComponent("SHOW_LABEL");
		opaque = (JCheckBox) p.getComponent("OPAQUE");
		font = (JComboBox) p.getComponent("FONT");
		size = (JComboBox) p.getComponent("SIZE");
		style = (JComboBox) p.getComponent("STYLE");
		color = (JComboBox) p.getComponent("COLOR");
		for (int i = 0; i < fontNameList.length; i++)
			font.addItem(fontNameList[i]);
		// Font sizes run from 8 to 24 points, as Integers, so a stored Integer size selects its
		// item.
		for (int i = 8; i <= 24; i++)
			size.addItem(Integer.valueOf(i));
		for (int i = 0; i < fontStyleList.length; i++)
			style.addItem(fontStyleList[i].first);
		for (int i = 0; i < PlotChartDefaultColors.length; i++)
			color.addItem(PlotChartDefaultColors[i]);
		// Black is added after the defaults, and it is also the colour read when the slice has
		// none.
		color.addItem("0,0,0");
		color.setRenderer(new ChartUtility.ColorCellRenderer());
		color.setUI(new ChartUtility.ColorComboBoxUI());
	}

	public void setState(MutablePBased state)
	{
		this.state = state;
	}

	/** The name of the slice whose label is edited. */
	public void setSelectedItem(String item)
	{
		this.item = item;
	}

	private Vector slices()
	{
		Object o = state != null ? state.getProperty("-4670") : null;
		// A missing or non-Vector value gives an empty list, so callers need no null check.
		return o instanceof Vector ? (Vector) o : new Vector();
	}

	public void updateComponentFromState()
	{
		Function f = unit.entry(entryOf.Public, "updateComponentFromState()");
		Vector slices = slices();
		int i = ChartCategoryPanel.sliceIndex(slices, item);
		// A slice with no entry reads from an empty PropertySet, so every getProperty below
		// returns its default.
		PBased slice = i >= 0 ? (PBased) slices.get(i) : new PropertySet();
		showLabel.setSelected(Boolean.TRUE.equals(slice.getProperty("-4657", Boolean.FALSE)));
		font.setSelectedItem(slice.getProperty("-4659", "Dialog"));
		size.setSelectedItem(slice.getProperty("-4660", Integer.valueOf(10)));
		// The stored style is used as an index into fontStyleList; out of range falls back to 0.
		int s = ((Number) slice.getProperty("-4661", Integer.valueOf(1))).intValue();
		style.setSelectedIndex(s >= 0 && s < fontStyleList.length ? s : 0);
		String c = (String) slice.getProperty("-4662", "0,0,0");
		// A colour not in the list is added first so setSelectedItem can select it.
		if (((javax.swing.DefaultComboBoxModel) color.getModel()).getIndexOf(c) < 0)
			color.addItem(c);
		color.setSelectedItem(c);
		opaque.setSelected(Boolean.TRUE.equals(slice.getProperty("-4663", Boolean.FALSE)));
		f.exit();
	}

	/** Writes the slice's entry (made when it has none) and selects it. */
	public void updateStateFromComponent()
	{
		Function f = unit.entry(entryOf.Public, "updateStateFromComponent()");
		if (state != null && item != null)
		{
			// Works on a copy so the old Vector is not changed, and the state receives a new
			// object.
			Vector slices = new Vector(slices());
			int i = ChartCategoryPanel.sliceIndex(slices, item);
			PropertySet slice = new PropertySet();
			slice.putProperty("-4627", item);
			slice.putProperty("-4657", Boolean.valueOf(showLabel.isSelected()));
			slice.putProperty("-4659", font.getSelectedItem());
			slice.putProperty("-4660", size.getSelectedItem());
			// Math.max turns the -1 of an empty selection into the first style.
			slice.putProperty("-4661", ((Integer) fontStyleList[Math.max(0, style.getSelectedIndex())].second));
			slice.putProperty("-4662", color.getSelectedItem());
			slice.putProperty("-4663", Boolean.valueOf(opaque.isSelected()));
			if (i < 0)
				slices.add(slice);
			else
				slices.set(i, slice);
			state.putProperty("-4670", slices);
			// The entry's index: an appended slice in a list that held 3 gets 3.
			state.putProperty("-4658", Integer.valueOf(i < 0 ? slices.size() - 1 : i));
		}
		f.exit();
	}
}
