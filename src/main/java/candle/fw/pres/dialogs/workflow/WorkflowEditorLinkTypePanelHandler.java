/*
 * Fills the link condition combo box from the pool's initial values and writes the user's choice
 * back as the pool's current value. afterPanelBuilt must run before setData, because setData uses
 * the box it finds. setData must run before getData, which needs the pool it keeps.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Unit;

import java.util.Enumeration;

import javax.swing.JComboBox;

/**
 * Handles the panel of the link condition dialog: the conditions the link's source activity offers
 * ("LinkTypeList", the conditions by their definition codes) and the one chosen ("LinkType").
 */
public class WorkflowEditorLinkTypePanelHandler extends CPanelBaseHandler
{
	private static final String IBMCopyright = FW_Globals.IBMCopyright;
	static Unit unit = new Unit("WorkflowEditorLinkTypePanelHandler", "candle.fw.pres.dialogs.workflow", "1.0");

	private PBasedPanelDataPool _pool;
	private JComboBox _types;

	public void afterPanelBuilt()
	{
		_types = (JComboBox)tPanel.getComponent("LINKTYPE");
	}

	public void completePanelInitialization(WorkflowEditorLinkTypeDialog dialog, boolean editable)
	{
		_types.setEnabled(editable);
	}

	public void setData(Object data)
	{
		_pool = (PBasedPanelDataPool)data;
		_types.removeAllItems();
		PropertySet types = (PropertySet)_pool.getInitialValue(WorkflowEditorLinkTypeDialog.LINKTYPELISTKEY);
		// The keys of the list set become the items, so the box offers the codes themselves, in
		// the order the set's enumeration gives.
		for (Enumeration e = types.propertyNames(); e.hasMoreElements();)
			_types.addItem(e.nextElement());
		// If the initial link type is not among the items, a non-editable box keeps the first item
		// added selected.
		_types.setSelectedItem(_pool.getInitialValue(WorkflowEditorLinkTypeDialog.LINKTYPEKEY));
	}

	public void getData()
	{
		_pool.setCurrentValue(WorkflowEditorLinkTypeDialog.LINKTYPEKEY, _types.getSelectedItem());
	}
}
