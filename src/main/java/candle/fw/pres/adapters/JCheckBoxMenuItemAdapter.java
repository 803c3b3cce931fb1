package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

/**
 * A check box menu item driven by a toggle action: it fires the action, taking its enabled state,
 * and the listener made by createActionChangeListener keeps its check mark, enabled state and text
 * in step with the action.
 */
public class JCheckBoxMenuItemAdapter extends JCheckBoxMenuItem
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/** The item fires the action, and takes its enabled state as it is now. */
	public void addActionListener(ActionListener l)
	{
		super.addActionListener(l);
		// Only a listener that is an Action sets the enabled state, and only once here; later
		// changes come through the listener from createActionChangeListener.
		if (l instanceof Action)
			setEnabled(((Action)l).isEnabled());
	}

	/** A listener for the action's property changes that updates item. */
	public PropertyChangeListener createActionChangeListener(final JCheckBoxMenuItemAdapter item)
	{
		return new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				String name = e.getPropertyName();
				// A null or non-Boolean new value counts as false, for both the enabled and the
				// selected state.
				if (name.equals("enabled"))
					item.setEnabled(Boolean.TRUE.equals(e.getNewValue()));
				else if (name.equals(Action.NAME))
					item.setText((String)e.getNewValue());
				else if (name.equals("-4007"))		// the action's selected state
					item.setSelected(Boolean.TRUE.equals(e.getNewValue()));
			}
		};
	}
}
