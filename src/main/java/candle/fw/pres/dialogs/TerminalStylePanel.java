/*
 * Builds one tab that holds a label, titled by the adapter's "-1022" property, and fills the label
 * from the edit state's "-5203" property. updateStateFromComponent does nothing, so the state is
 * never written back from this panel.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.pres.Adapter;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** The terminal view's style page: names the view's terminal type ("-5203"); the terminal keeps its own look. */
public class TerminalStylePanel extends TabbedSettingsPanel
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private final JLabel type = new JLabel();

	public void init(MutablePBased def, Adapter adapter)
	{
		setEditDef(def);
		JPanel tab = new JPanel(new BorderLayout());
		tab.add(type, BorderLayout.NORTH);
		// A null adapter gives an empty tab title instead of a NullPointerException.
		addTab(String.valueOf(adapter == null ? "" : adapter.getProperty("-1022", "")), tab);
	}

	public void updateComponentFromState()
	{
		type.setText(state == null ? "" : String.valueOf(state.getProperty("-5203", "")));
	}

	public void updateStateFromComponent()
	{
	}
}
