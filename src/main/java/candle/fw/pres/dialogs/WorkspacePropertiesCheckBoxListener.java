package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.kjr.panel.CPanel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * Keeps the options of the workspace panel consistent: a workspace only selectable as the target of
 * a link (WS_LINKONLY_OPTION) is never offered by the navigator, so it can be neither the default of
 * the navigator item (WS_DEFAULT_OPTION) nor the home workspace (WS_HOME_OPTION); those are cleared
 * and disabled while it is checked.
 */
public class WorkspacePropertiesCheckBoxListener implements ItemListener
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("WorkspacePropertiesCheckBoxListener", "candle.fw.pres.dialogs", "1.0");

	private JCheckBox linkOnly, byDefault, home;

	public WorkspacePropertiesCheckBoxListener(CPanel panel)
	{
		Function f = unit.entry(entryOf.Public, "WorkspacePropertiesCheckBoxListener(CPanel)");
		linkOnly = (JCheckBox)panel.getComponent("WS_LINKONLY_OPTION");
		byDefault = (JCheckBox)panel.getComponent("WS_DEFAULT_OPTION");
		home = (JCheckBox)panel.getComponent("WS_HOME_OPTION");
		// Only the link-only box is listened to, so clearing or disabling the other two boxes
		// fires nothing back into this listener.
		linkOnly.addItemListener(this);
		f.exit();
	}

	public void itemStateChanged(ItemEvent e)
	{
		// The state is read from the checkbox rather than the event, so checking and unchecking
		// both take the same path.
		boolean free = !linkOnly.isSelected();
		JCheckBox[] options = { byDefault, home };
		for (int i = 0; i < options.length; i++)
		{
			if (!free)
				options[i].setSelected(false);
			// Unchecking link-only re-enables the two options but leaves them cleared; their
			// earlier checks are not restored.
			options[i].setEnabled(free);
		}
	}

	public void cleanup()
	{
		if (linkOnly != null)
			linkOnly.removeItemListener(this);
		// After the first call linkOnly is null, so a second call removes nothing.
		linkOnly = byDefault = home = null;
	}
}
