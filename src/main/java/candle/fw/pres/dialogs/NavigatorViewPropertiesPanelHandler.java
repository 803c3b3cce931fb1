package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Unit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * The lock of a navigator view ("-1036" in the dialog's data: locked, the opposite of the view's
 * editable "-1036"); changing it lets the dialog's OK be pressed when the name is valid.
 */
public class NavigatorViewPropertiesPanelHandler extends CPanelBaseHandler implements ActionListener
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("NavigatorViewPropertiesPanelHandler", "candle.fw.pres.dialogs", "1.0");

	private NavigatorViewPropertiesDialog dialog;

	public void setDialog(NavigatorViewPropertiesDialog dialog)
	{
		this.dialog = dialog;
		JCheckBox lock = (JCheckBox)tPanel().getComponent("LOCK");
		// The box is ticked only when "-1036" is exactly Boolean.FALSE. A null description or a
		// missing property leaves it clear.
		lock.setSelected(dialog.viewDescription != null && Boolean.FALSE.equals(dialog.viewDescription.getProperty("-1036")));
		lock.setEnabled(!dialog.isReadOnly);
		// Each call to setDialog adds this handler again.
		lock.addActionListener(this);
	}

	public void actionPerformed(ActionEvent e)
	{
		// OK follows the name field only, so toggling the lock cannot enable OK for an invalid
		// name.
		dialog.enableOK(dialog.isFieldValid(BaseNavigatorPropertiesDialog.NameId));
	}
}
