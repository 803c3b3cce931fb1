/*
 * Shows the chart's series names in a list, with fields below for the selected series. Selecting a
 * series fills the fields through showSelected while updating is raised. Any field edit calls
 * apply, which builds a changed ChartSeries that copies the old one's other attributes and stores
 * a copied Vector under "-4220". updateComponentFromState rereads the state from editDef on every
 * call and rebuilds the list, keeping the selected index where it can.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.pres.adapters.ChartSeries;
import candle.fw.pres.adapters.ChartUtility;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The legend labels page: the chart's series (the state's ChartSeries, "-4220"), each with its
 * label text, colour and line width. Each change is written to the state as a new series list,
 * so the chart follows it.
 */
public class ChartLegendLabelPanel extends TabbedSettingsPanel implements ChartConstants
{
	/**
	 * Trace unit; the public methods open entries on it.
	 */
	static Unit unit = new Unit("ChartLegendLabelPanel", "candle.fw.pres.dialogs", "1.0");
	private static final String IBMCopyright = FW_Globals.IBMCopyright;

	private final Bundle bundle = KfwBundle.getBundle();
	private final JPanel basePane = new JPanel(new BorderLayout(4, 4));
	private final DefaultListModel seriesModel = new DefaultListModel();
	private final JList seriesList = new JList(seriesModel);
	private final JTextField txtLabel = new JTextField(20);
	private final JComboBox cboxColor = new JComboBox();
	/**
	 * Width items from chartStyleWidths; showSelected selects one by an Integer line width.
	 */
	private final JComboBox cboxWidth = new JComboBox(chartStyleWidths);
	private final JButton btnCustomColor = new JButton(bundle.getString("KFWcp0137"));
	/**
	 * The series last read from the state; apply replaces it with an edited copy.
	 */
	private Vector series = new Vector();
	/**
	 * Raised while the controls are filled, so their listeners do not call apply with half-set
	 * values.
	 */
	private boolean updating;

	public void init(MutablePBased editDef, String title)
	{
		init(editDef, title, null);
	}

	public void init(MutablePBased editDef, String title, PBasedModel model)
	{
		Function f = unit.entry(entryOf.Public, "init(MutablePBased,String,PBasedModel)");
		this.editDef = editDef;
		state = (MutablePBased) editDef.getProperty("-1029");
		setTitle(title);
		setTabPlacement(SwingConstants.BOTTOM);
		seriesList.setName("ChartLegendLabelPanel.seriesList");
		txtLabel.setName("ChartLegendLabelPanel.txtLabel");
		cboxColor.setName("ChartLegendLabelPanel.cboxColor");
		cboxWidth.setName("ChartLegendLabelPanel.cboxWidth");
		for (int i = 0; i < PlotChartDefaultColors.length; i++)
			cboxColor.addItem(PlotChartDefaultColors[i]);
		cboxColor.setRenderer(new ChartUtility.ColorCellRenderer());
		cboxColor.setUI(new ChartUtility.ColorComboBoxUI());
		// Waits until the selection settles before filling the fields.
		seriesList.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting())
				showSelected();
		});
		txtLabel.addActionListener(e -> apply());
		// Losing focus applies too, so typed text is kept without pressing Enter.
		txtLabel.addFocusListener(new java.awt.event.FocusAdapter()
		{
			public void focusLost(java.awt.event.FocusEvent e)
			{
				apply();
			}
		});
		cboxColor.addActionListener(e -> apply());
		cboxWidth.addActionListener(e -> apply());
		// The chooser opens on the current colour. A colour picked there is added if new, and
		// selecting it fires the combo's listener, which applies it.
		btnCustomColor.addActionListener(e -> {
			Color c = JColorChooser.showDialog(this, bundle.getString("KFWcp0139"), Colors.parseColor((String) cboxColor.getSelectedItem()));
			if (c != null)
			{
				String text = Colors.buildColorString(c);
				if (((javax.swing.DefaultComboBoxModel) cboxColor.getModel()).getIndexOf(text) < 0)
					cboxColor.addItem(text);
				cboxColor.setSelectedItem(text);
			}
		});
		JPanel style = new JPanel(new GridLayout(0, 2, 4, 4));
		style.setBorder(BorderFactory.createTitledBorder(bundle.getString("KFWz003207e")));
		style.add(new JLabel(bundle.getString("KFWcp0103")));
		style.add(txtLabel);
		style.add(new JLabel(bundle.getString("KFWz003207f")));
		style.add(cboxColor);
		style.add(new JLabel(""));
		style.add(btnCustomColor);
		style.add(new JLabel(bundle.getString("KFWz003207i")));
		style.add(cboxWidth);
		basePane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		basePane.add(new JScrollPane(seriesList), BorderLayout.CENTER);
		basePane.add(style, BorderLayout.SOUTH);
		addTab(title, basePane);
		f.exit();
	}

	/** The page's panel (the tab a legend page shows it in). */
	public JPanel getComponent()
	{
		return basePane;
	}

	/** Lists the state's series, keeping the one selected. */
	public void updateComponentFromState()
	{
		Function f = unit.entry(entryOf.Public, "updateComponentFromState()");
		// The state is fetched again because editDef may now hold a different one.
		if (editDef != null)
			state = (MutablePBased) editDef.getProperty("-1029");
		Object kept = state != null ? state.getProperty("-4220") : null;
		series = kept instanceof Vector ? (Vector) kept : new Vector();
		// Keeps the old index, at least 0, and clamps it below: index 4 with 3 series left becomes
		// 2.
		int selected = Math.max(0, seriesList.getSelectedIndex());
		updating = true;
		seriesModel.clear();
		for (Object o : series)
			seriesModel.addElement(((ChartSeries) o).getName());
		updating = false;
		if (!seriesModel.isEmpty())
			seriesList.setSelectedIndex(Math.min(selected, seriesModel.size() - 1));
		else
			showSelected();
		f.exit();
	}

	private void showSelected()
	{
		int i = seriesList.getSelectedIndex();
		// An index outside the series list counts as no selection.
		ChartSeries s = i >= 0 && i < series.size() ? (ChartSeries) series.get(i) : null;
		updating = true;
		txtLabel.setText(s == null || s.getLabel() == null ? "" : s.getLabel());
		if (s != null && s.getColor() != null && ((javax.swing.DefaultComboBoxModel) cboxColor.getModel()).getIndexOf(s.getColor()) < 0)
			cboxColor.addItem(s.getColor());
		cboxColor.setSelectedItem(s == null ? null : s.getColor());
		// Selected as an Integer to match the width items.
		cboxWidth.setSelectedItem(s == null ? null : Integer.valueOf(s.getLineWidth()));
		for (java.awt.Component c : new java.awt.Component[] { txtLabel, cboxColor, cboxWidth, btnCustomColor })
			c.setEnabled(s != null);
		updating = false;
	}

	/** Writes the selected series' label and style to the state (a new list, so the chart hears of it). */
	private void apply()
	{
		int i = seriesList.getSelectedIndex();
		// Skips writes made while the fields are being filled or when no series is selected.
		if (updating || state == null || i < 0 || i >= series.size())
			return;
		ChartSeries s = (ChartSeries) series.get(i);
		String label = txtLabel.getText().trim();
		String color = (String) cboxColor.getSelectedItem();
		// With no width selected, the series keeps its old width.
		int width = cboxWidth.getSelectedItem() == null ? s.getLineWidth() : ((Integer) cboxWidth.getSelectedItem()).intValue();
		// Nothing changed, so nothing is written; repeated focus loss or re-selection does not
		// store a new list.
		if (label.equals(s.getLabel()) && (color == null || color.equals(s.getColor())) && width == s.getLineWidth())
			return;
		// An empty label falls back to the series name, and no colour keeps the old one.
		ChartSeries changed = new ChartSeries(s.getDataViewIndex(), s.getName(), label.length() > 0 ? label : s.getName(),
			color != null ? color : s.getColor(), s.getLineColor());
		changed.setLineWidth(width);
		changed.setLinePattern(s.getLinePattern());
		changed.setSymbolShape(s.getSymbolShape());
		changed.setSymbolSize(s.getSymbolSize());
		changed.setFillPattern(s.getFillPattern());
		// A new Vector, so the state receives a different object than the one it held.
		series = new Vector(series);
		series.set(i, changed);
		state.putProperty("-4220", series);
	}

	public void updateStateFromComponent()
	{
		// Takes any pending edit, such as typed text not yet applied.
		apply();
	}
}
