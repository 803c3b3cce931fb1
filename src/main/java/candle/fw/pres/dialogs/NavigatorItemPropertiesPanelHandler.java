package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.kjr.trace.Unit;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * The name and description of a navigator item: an edit updates the properties dialog's data and
 * its OK button, which needs a valid name and a change.
 */
public class NavigatorItemPropertiesPanelHandler extends candle.kjr.panel.CPanelBaseHandler implements DocumentListener
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("NavigatorItemPropertiesPanelHandler", "candle.fw.pres.dialogs", "1.0");

	private NavigatorItemPropertiesDialog dialog;

	public void setDialog(NavigatorItemPropertiesDialog dialog)
	{
		this.dialog = dialog;
	}

	/**
	 * Runs once the panel's components exist. The same handler listens to both the name and the
	 * description documents, so an edit in either field re-checks the dialog's data and its OK
	 * button.
	 */
	public void afterPanelBuilt()
	{
		super.afterPanelBuilt();
		((JTextComponent)tPanel().getComponent(BaseNavigatorPropertiesDialog.NameId)).getDocument().addDocumentListener(this);
		((JTextComponent)tPanel().getComponent(BaseNavigatorPropertiesDialog.DescriptionId)).getDocument().addDocumentListener(this);
	}

	public void insertUpdate(DocumentEvent e)
	{
		changed();
	}

	public void removeUpdate(DocumentEvent e)
	{
		changed();
	}

	/**
	 * Attribute-only changes leave the text as it is, so they trigger no re-check.
	 */
	public void changedUpdate(DocumentEvent e)
	{
	}

	private void changed()
	{
		// Edits made before setDialog, or before the dialog has its data pool, are ignored.
		if (dialog != null && dialog.panelDataPool != null)
			dialog.assignedListModified(null);
	}
}
