/*
 * Builds one settings tab as a vertical stack of option groups, making only the groups that the
 * init flags ask for. Every control writes straight into the state property set through put.
 * updateComponentFromState pushes the state back into the controls and raises updating while it
 * does, so put ignores the events those changes fire. The state is read from editDef's "-1029" in
 * init, so init must run before any update method. The duration is held on the slider in minutes,
 * mirrored in the hour and minute fields, and stored in the state as seconds.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.pres.adapters.ChartUtility;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.SwingConstants;

/**
 * The plot page of a chart: its kind (bar or stacking bar, area or stacking area: "-4201"), the
 * 3D effect ("-4202"), the refresh ("-2021" seconds) and duration ("-4247" seconds, set in hours
 * and minutes or on the slider; a time past the slider's bounds is brought back to them), what a
 * line chart plots (the first row's attributes or every row's: "-4250A"), and the overlays (their
 * dialog, from the chart's data).
 */
public class ChartInfoPanel extends TabbedSettingsPanel implements ChartConstants
{
	/**
	 * Trace unit; init opens an entry on it and closes it with exit before returning.
	 */
	static Unit unit = new Unit("ChartInfoPanel", "candle.fw.pres.dialogs", "1.0");
	private static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Items of the refresh box, in seconds; updateComponentFromState falls back to the middle one,
	 * 30, when the state has no "-2021".
	 */
	static final Integer[] REFRESH_SECONDS = { 10, 30, 60 };
	/**
	 * The slider's upper bound, 1440 minutes; its lower bound is 1.
	 */
	static final int MAX_DURATION_MINUTES = 24 * 60;

	private final Bundle bundle = KfwBundle.getBundle();
	private final JPanel base = new JPanel();
	private JRadioButton[] types, effects, plots;
	private JPanel refreshPanel, durationPanel;
	private JComboBox cboxRefresh;
	private JSlider slider;
	private JFormattedTextField txtHours, txtMinutes;
	private PBasedModel source;
	/**
	 * True only while updateComponentFromState sets the controls, so the listeners those settings
	 * fire cannot write back through put.
	 */
	private boolean updating;

	/**
	 * The page for a chart of kind type: variants offers its two kinds, effect the 3D effect, plot
	 * the refresh, duration and overlays; source is the data the overlays choose from.
	 */
	public void init(MutablePBased editDef, String type, boolean variants, boolean effect, boolean plot, PBasedModel source)
	{
		Function f = unit.entry(entryOf.Public, "init(MutablePBased,String,boolean,boolean,boolean,PBasedModel)");
		this.editDef = editDef;
		this.source = source;
		// put, select and the overlay dialog all work on this state, not on editDef itself.
		state = (MutablePBased) editDef.getProperty("-1029");
		setTitle(bundle.getString("KFWcp0101"));
		setTabPlacement(SwingConstants.BOTTOM);
		base.setLayout(new BoxLayout(base, BoxLayout.Y_AXIS));
		base.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		// A type matching neither pair makes no kind radios, which leaves types null; select then
		// skips it because its loop checks for null.
		boolean bar = BAR_CHART_STR.equals(type) || STACKBAR_CHART_STR.equals(type);
		boolean area = AREA_CHART_STR.equals(type) || STACKING_AREA_CHART_STR.equals(type);
		// Bar kinds store 0 or 1 under "-4201", area kinds 5 or 15, each value kept on its button
		// by radios.
		if (variants && (bar || area))
			types = radios(bar ? "KFWcp0218" : "KFWcp0218a", "-4201", bar ? new String[] { "BAR_TEXT", "STACKING_BAR_TEXT" }
				: new String[] { "AREA_TEXT", "STACKING_AREA_TEXT" }, bar ? new Object[] { 0, 1 } : new Object[] { 5, 15 });
		if (effect)
			effects = radios("KFWcp0130", "-4202", new String[] { "KFWcp0219", "KFWcp0219a" }, new Object[] { Boolean.FALSE, Boolean.TRUE });
		if (plot)
		{
			refreshPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			refreshPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("KFWcp0239")));
			// Area charts get a different label before the refresh box.
			refreshPanel.add(new JLabel(bundle.getString(area ? "KFWcp0403" : "KFWcp0242")));
			cboxRefresh = new JComboBox(REFRESH_SECONDS);
			cboxRefresh.setName("ChartInfoPanel.cboxRefresh");
			refreshPanel.add(cboxRefresh);
			refreshPanel.add(new JLabel(bundle.getString("KFWj139")));
			// Choosing an item stores its Integer seconds; put drops the write while updating or
			// when the state already holds that value.
			cboxRefresh.addActionListener(e -> put("-2021", cboxRefresh.getSelectedItem()));
			base.add(refreshPanel);
			durationPanel = durationPanel();
			base.add(durationPanel);
			// Only line charts get these radios, so for other kinds plots stays null and
			// select(plots, ...) does nothing.
			if (LINE_CHART_STR.equals(type))
				plots = radios("KFWcp0234", "-4250A", new String[] { "KFWcp0235", "KFWcp0237" }, new Object[] { Boolean.FALSE, Boolean.TRUE });
			JButton overlay = new JButton(bundle.getString("KFWz003207"));
			overlay.setName("ChartInfoPanel.btnOverlay");
			overlay.setToolTipText(bundle.getString("KFWz003207_S_TEXT"));
			// The dialog gets the state and the source data directly and takes its frame from this
			// panel.
			overlay.addActionListener(e -> new OverlayDialog(WindowAdapter.getFrame(this), state, source).run());
			JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p.add(overlay);
			base.add(p);
		}
		// The tab reuses the title set above.
		addTab(getTitle(), base);
		f.exit();
	}

	/** Radio buttons titled title, choosing the values of key. */
	private JRadioButton[] radios(String title, final String key, String[] texts, final Object[] values)
	{
		// A single column with as many rows as there are texts.
		JPanel p = new JPanel(new GridLayout(0, 1));
		p.setBorder(BorderFactory.createTitledBorder(bundle.getString(title)));
		ButtonGroup group = new ButtonGroup();
		JRadioButton[] buttons = new JRadioButton[texts.length];
		for (int i = 0; i < texts.length; i++)
		{
			final Object value = values[i];
			buttons[i] = new JRadioButton(bundle.getString(texts[i]));
			// Names follow key and index, for example "ChartInfoPanel.-4202.1" for the second
			// effect button.
			buttons[i].setName("ChartInfoPanel." + key + "." + i);
			// select compares this stored value with the state's, which is how the state picks the
			// button.
			buttons[i].putClientProperty(key, value);
			buttons[i].addActionListener(e -> put(key, value));
			group.add(buttons[i]);
			p.add(buttons[i]);
		}
		base.add(p);
		return buttons;
	}

	/**
	 * The slider starts at 60 minutes and the fields at 1 and 0, which agree until the state is
	 * loaded.
	 */
	private JPanel durationPanel()
	{
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p.setBorder(BorderFactory.createTitledBorder(bundle.getString("KFWcp0394")));
		slider = new JSlider(1, MAX_DURATION_MINUTES, 60);
		slider.setName("ChartInfoPanel.slider");
		slider.setToolTipText(bundle.getString("KFWcp0395"));
		txtHours = new JFormattedTextField(Integer.valueOf(1));
		txtHours.setColumns(3);
		txtHours.setName("ChartInfoPanel.txtHours");
		txtMinutes = new JFormattedTextField(Integer.valueOf(0));
		txtMinutes.setColumns(3);
		txtMinutes.setName("ChartInfoPanel.txtMinutes");
		// Value changes and Enter in either field go to this listener, built on the slider and
		// both fields.
		ChartUtility.DurationChangeListener l = new ChartUtility.DurationChangeListener(slider, txtHours, txtMinutes);
		for (JFormattedTextField t : new JFormattedTextField[] { txtHours, txtMinutes })
		{
			t.addPropertyChangeListener("value", l);
			t.addActionListener(l);
		}
		slider.addChangeListener(e -> {
			int minutes = slider.getValue();
			// The fields are rewritten only while neither has focus, so a field being typed in is
			// not overwritten as the slider moves.
			if (!txtHours.isFocusOwner() && !txtMinutes.isFocusOwner())
			{
				// For example, 135 minutes shows as 2 hours and 15 minutes.
				txtHours.setValue(Integer.valueOf(minutes / 60));
				txtMinutes.setValue(Integer.valueOf(minutes % 60));
			}
			// The tooltip shows h:mm with two-digit minutes, so 65 minutes reads "1:05".
			slider.setToolTipText(FixMessageFormat.format(bundle.getString("KFWcp0399") + "{0}", new Object[] { minutes / 60 + ":" + String.format("%02d", minutes % 60) }));
			// Stores the duration only once a drag ends, in seconds: 90 minutes stores 5400.
			if (!slider.getValueIsAdjusting())
				put("-4247", Integer.valueOf(minutes * 60));
		});
		p.add(slider);
		p.add(txtHours);
		p.add(new JLabel(":"));
		p.add(txtMinutes);
		return p;
	}

	private void put(String key, Object value)
	{
		// A null value, a missing state or a value equal to the stored one leaves the state
		// untouched, so choosing the same option again writes nothing.
		if (!updating && state != null && value != null && !value.equals(state.getProperty(key)))
			state.putProperty(key, value);
	}

	private void select(JRadioButton[] buttons, String key, Object dflt)
	{
		// A missing key takes dflt. Each button is selected only when its stored value equals it,
		// so a value no button holds leaves none selected.
		Object value = state.getProperty(key, dflt);
		for (int i = 0; buttons != null && i < buttons.length; i++)
			buttons[i].setSelected(buttons[i].getClientProperty(key).equals(value));
	}

	public void updateComponentFromState()
	{
		if (state == null)
			return;
		updating = true;
		select(types, "-4201", null);
		select(effects, "-4202", Boolean.FALSE);
		select(plots, "-4250A", Boolean.FALSE);
		if (cboxRefresh != null)
			cboxRefresh.setSelectedItem(state.getProperty("-2021", REFRESH_SECONDS[1]));
		if (slider != null)
			slider.setValue(((Number) state.getProperty("-4247", Integer.valueOf(3600))).intValue() / 60);
		updating = false;
	}

	public void updateStateFromComponent()
	{
		// Only the duration is written here; the other controls write as they change.
		if (slider != null)
			put("-4247", Integer.valueOf(slider.getValue() * 60));
	}

	public void enableRefreshPanel(boolean enable)
	{
		// refreshPanel is null when init made no plot groups, which enable allows.
		enable(refreshPanel, enable);
	}

	public void enableDurationPanel(boolean enable)
	{
		enable(durationPanel, enable);
	}

	private static void enable(JPanel p, boolean enable)
	{
		// Only the panel's direct children change, so its titled border stays as it is.
		if (p != null)
			for (java.awt.Component c : p.getComponents())
				c.setEnabled(enable);
	}
}
