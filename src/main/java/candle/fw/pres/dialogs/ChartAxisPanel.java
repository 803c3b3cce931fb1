/*
 * Builds one axis tab of the chart settings and keeps its controls in step with the chart state,
 * which is editDef's "-1029". init picks one of two arrays of nine keys, for the x or the y axis,
 * lays out the controls and adds listeners that write each change through put.
 * updateComponentFromState loads the state into the controls with updating set, so any listener it
 * triggers writes nothing. updateStateFromComponent writes only the title text, because every
 * other control has already written its change. init must run first, because it sets keys and
 * state.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.TextStyleChangeEvent;
import candle.kjr.swing.TextStyleChangeListener;
import candle.kjr.swing.TextStylePane;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.Font;
import java.awt.GridLayout;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The page of the category (x) or value (y) axis: shown or not, its title (shown, text, font),
 * the font of its tick labels and the grid; the category axis also chooses the category column of
 * the rows (the filters' "-4052"). Each change goes to the state at once.
 */
public class ChartAxisPanel extends TabbedSettingsPanel implements ChartConstants
{
	static Unit unit = new Unit("ChartAxisPanel", "candle.fw.pres.dialogs", "1.0");
	private static final String IBMCopyright = FW_Globals.IBMCopyright;

	private final Bundle bundle = KfwBundle.getBundle();
	/**
	 * The show-axis box gets its text in init, because that text includes the axis name.
	 */
	private final JCheckBox chkShowAxis = new JCheckBox(), chkShowTitle = new JCheckBox(bundle.getString("KFWcp0204")),
		chkGrid = new JCheckBox(bundle.getString("KFWcp0200"));
	private final JTextField txtTitle = new JTextField(24);
	private final TextStylePane titleStyle = new TextStylePane(new Font("Dialog", Font.PLAIN, 10), null, null, false, false, true),
		tickStyle = new TextStylePane(new Font("Dialog", Font.PLAIN, 9), null, null, false, false, true);
	private JComboBox cboxCategory;
	private String[] keys;
	/**
	 * This flag is true while updateComponentFromState fills the controls, and put then ignores
	 * every write.
	 */
	private boolean updating;

	/** The axis page for axis XAXIS_STR or YAXIS_STR; a model gives the category columns to choose from. */
	public void init(MutablePBased editDef, String axis, PBasedModel model)
	{
		Function f = unit.entry(entryOf.Public, "init(MutablePBased,String,PBasedModel)");
		this.editDef = editDef;
		state = (MutablePBased) editDef.getProperty("-1029");
		// Any value other than XAXIS_STR gives the y-axis keys and a page without a category
		// chooser.
		boolean x = XAXIS_STR.equals(axis);
		// shown, title shown, title text, title font (name, style, size), tick font (name, style, size)
		keys = x ? new String[] { "-4221", "-4223", "-4224", "-4225", "-4227", "-4226", "-4229", "-4231", "-4230" }
			: new String[] { "-4222", "-4233", "-4234", "-4235", "-4237", "-4236", "-4239", "-4241", "-4240" };
		String name = bundle.getString(x ? "KFWcp0111" : "KFWcp0112");
		setTitle(name);
		setTabPlacement(SwingConstants.BOTTOM);
		chkShowAxis.setText(bundle.getString("KFWcp0143") + name);
		chkShowAxis.setName("ChartAxisPanel.chkShowAxis");
		chkShowTitle.setName("ChartAxisPanel.chkShowTitle");
		txtTitle.setName("ChartAxisPanel.txtTitle");
		chkGrid.setName("ChartAxisPanel.chkGrid");
		titleStyle.setFontNameList(fontNameList);
		tickStyle.setFontNameList(fontNameList);
		JPanel base = new JPanel();
		base.setLayout(new BoxLayout(base, BoxLayout.Y_AXIS));
		base.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		JPanel options = new JPanel(new GridLayout(0, 1));
		options.setBorder(BorderFactory.createTitledBorder(bundle.getString("KFWcp0100")));
		options.add(chkShowAxis);
		options.add(chkGrid);
		base.add(options);
		JPanel title = new JPanel(new GridLayout(0, 1));
		title.setBorder(BorderFactory.createTitledBorder(bundle.getString("KFWcp0212")));
		title.add(chkShowTitle);
		title.add(txtTitle);
		title.add(titleStyle);
		base.add(title);
		JPanel ticks = new JPanel(new GridLayout(0, 1));
		ticks.setBorder(BorderFactory.createTitledBorder(bundle.getString("KFWcp0129")));
		ticks.add(tickStyle);
		base.add(ticks);
		// Only the x axis over a table model gets the category chooser, which is shared with the
		// pie category page.
		if (x && model instanceof PBasedTable)
		{
			cboxCategory = ChartCategoryPanel.categoryChooser((PBasedTable) model, state);
			JPanel category = new JPanel(new GridLayout(0, 1));
			category.setBorder(BorderFactory.createTitledBorder(bundle.getString("KFWcp0113")));
			category.add(new JLabel(bundle.getString("KFWcp0114")));
			category.add(cboxCategory);
			base.add(category);
		}
		chkShowAxis.addActionListener(e -> put(keys[0], Boolean.valueOf(chkShowAxis.isSelected())));
		chkShowTitle.addActionListener(e -> put(keys[1], Boolean.valueOf(chkShowTitle.isSelected())));
		// The grid key is the same for both axes, so each axis page shows and sets the same flag.
		chkGrid.addActionListener(e -> put("-4243", Boolean.valueOf(chkGrid.isSelected())));
		// The title is written both on Enter and when the field loses focus, so text that is typed
		// and then left is not lost.
		txtTitle.addActionListener(e -> put(keys[2], txtTitle.getText()));
		txtTitle.addFocusListener(new java.awt.event.FocusAdapter()
		{
			public void focusLost(java.awt.event.FocusEvent e)
			{
				put(keys[2], txtTitle.getText());
			}
		});
		// Index 3 covers keys 3 to 5 (title font) and index 6 covers keys 6 to 8 (tick font).
		titleStyle.addTextStyleChangeListener(new FontListener(3));
		tickStyle.addTextStyleChangeListener(new FontListener(6));
		addTab(name, base);
		f.exit();
	}

	/** Writes a font's name, style and size to the keys from index. */
	private class FontListener implements TextStyleChangeListener
	{
		private final int index;

		FontListener(int index)
		{
			this.index = index;
		}

		/**
		 * For example, Dialog bold 12 writes keys[3] = "Dialog", keys[4] = 1 and keys[5] = 12 on
		 * the title style.
		 */
		public void fontChanged(TextStyleChangeEvent e)
		{
			put(keys[index], e.font().getName());
			put(keys[index + 1], Integer.valueOf(e.font().getStyle()));
			put(keys[index + 2], Integer.valueOf(e.font().getSize()));
		}

		/**
		 * Colour changes are not stored for an axis.
		 */
		public void fgColorChanged(TextStyleChangeEvent e)
		{
		}

		public void bgColorChanged(TextStyleChangeEvent e)
		{
		}
	}

	private void put(String key, Object value)
	{
		// A value equal to the stored one is not written again. The value must not be null,
		// because equals is called on it.
		if (!updating && state != null && !value.equals(state.getProperty(key)))
			state.putProperty(key, value);
	}

	public void updateComponentFromState()
	{
		if (state == null)
			return;
		updating = true;
		// When a key is missing, the defaults are: axis shown, title hidden and grid off.
		chkShowAxis.setSelected(Boolean.TRUE.equals(state.getProperty(keys[0], Boolean.TRUE)));
		chkShowTitle.setSelected(Boolean.TRUE.equals(state.getProperty(keys[1], Boolean.FALSE)));
		txtTitle.setText((String) state.getProperty(keys[2], ""));
		chkGrid.setSelected(Boolean.TRUE.equals(state.getProperty("-4243", Boolean.FALSE)));
		// Missing font keys fall back to plain Dialog at 10 for the title and at 9 for the ticks,
		// the same as the panes' starting fonts.
		titleStyle.setFont(font(3, 10));
		tickStyle.setFont(font(6, 9));
		if (cboxCategory != null)
			ChartCategoryPanel.selectCategory(cboxCategory, state);
		updating = false;
	}

	private Font font(int index, int size)
	{
		// The default style 0 is Font.PLAIN.
		return new Font((String) state.getProperty(keys[index], "Dialog"), ((Number) state.getProperty(keys[index + 1], Integer.valueOf(0))).intValue(),
			((Number) state.getProperty(keys[index + 2], Integer.valueOf(size))).intValue());
	}

	public void updateStateFromComponent()
	{
		// This catches title text that was typed without Enter and has not yet lost focus.
		put(keys[2], txtTitle.getText());
	}
}
