/*
 * Fills a list with one entry per attribute of each group the data pool names. It then pre-selects
 * the entries named in the pool's semicolon-separated selection, and getData writes the selection
 * back into the pool as one string. The list gets its own model in afterPanelBuilt, so
 * afterPanelBuilt must run before the other methods. getData writes into the pool that setData
 * kept, so setData must come first.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.PBasedPanelDataPool;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;

import java.awt.Component;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/**
 * Handles the panel of the attribute selection dialog: the attributes ("Group.Attribute") of the
 * groups given ("AttrGroups"), those chosen ("SelectedAttrs") separated by "; ".
 */
public class WorkflowEditorAttributeSelectionPanelHandler extends CPanelBaseHandler
{
	private static final String IBMCopyright = FW_Globals.IBMCopyright;
	static Unit unit = new Unit("WorkflowEditorAttributeSelectionPanelHandler", "candle.fw.pres.dialogs.workflow", "1.0");

	private PBasedPanelDataPool _pool;
	private JList _list;
	private final DefaultListModel _model = new DefaultListModel();

	public void afterPanelBuilt()
	{
		_list = (JList)tPanel.getComponent("ATTRIBUTES");
		// The list shows _model, which setData clears and refills on each call, so the entries
		// always come from the latest pool.
		_list.setModel(_model);
	}

	public void completePanelInitialization(WorkflowEditorAttributeSelectionDialog dialog, boolean editable)
	{
		_list.setEnabled(editable);
	}

	public void setData(Object data)
	{
		_pool = (PBasedPanelDataPool)data;
		_model.clear();
		Array groups = (Array)_pool.getInitialValue(WorkflowEditorAttributeSelectionDialog.ATTR_GROUPS);
		// A null group array leaves the list empty, because the null enumeration ends the loop at
		// once.
		for (Enumeration g = groups == null ? null : groups.elements(); g != null && g.hasMoreElements();)
		{
			String group = g.nextElement().toString();
			// Each entry is the group, a dot and the attribute's property -1022; for example,
			// group G with attribute A gives "G.A".
			Array attributes = Attribute.getAttributesInGroup(null, group);
			for (Enumeration a = attributes == null ? null : attributes.elements(); a != null && a.hasMoreElements();)
				_model.addElement(group + "." + ((Attribute)a.nextElement()).getProperty("-1022"));
		}
		String selected = (String)_pool.getInitialValue(WorkflowEditorAttributeSelectionDialog.SELECTED_ATTRS);
		// Splitting on ";" and trimming matches both the "; " that getData writes and a bare ";".
		// For "G.A; G.B", the pieces "G.A" and " G.B" trim to names that are selected if present.
		// Names no longer in the list, and the empty string from a null selection, are skipped.
		for (String s : (selected == null ? "" : selected).split(";"))
			if (_model.indexOf(s.trim()) >= 0)
				_list.addSelectionInterval(_model.indexOf(s.trim()), _model.indexOf(s.trim()));
	}

	public void getData()
	{
		StringBuilder selected = new StringBuilder();
		// Values come in list order joined by "; ", so choosing G.B and then G.A still stores
		// "G.A; G.B"; no selection stores the empty string.
		for (Object o : _list.getSelectedValuesList())
			selected.append(selected.length() > 0 ? "; " : "").append(o);
		_pool.setCurrentValue(WorkflowEditorAttributeSelectionDialog.SELECTED_ATTRS, selected.toString());
	}

	public Component getInitialFocusComponent()
	{
		return _list;
	}
}
