package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.swing.CheckBoxList;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/**
 * Handles the panel of the start/stop policy dialog: the managed systems the policies are
 * distributed to ("CMSList"), each checked; those left checked are the ones to start or stop them on.
 */
public class WorkflowEditorStartStopPolicyPanelHandler extends CPanelBaseHandler
{
	private static final String IBMCopyright = FW_Globals.IBMCopyright;
	static Unit unit = new Unit("WorkflowEditorStartStopPolicyPanelHandler", "candle.fw.pres.dialogs.workflow", "1.0");

	private PBasedPanelDataPool _pool;
	private CheckBoxList _systems;
	private final Vector _boxes = new Vector();

	public void afterPanelBuilt()
	{
		_systems = (CheckBoxList)tPanel.getComponent("SYSTEMS");
	}

	/**
	 * The handler needs nothing from the dialog, so this is empty.
	 */
	public void completePanelInitialization(WorkflowEditorStartStopPolicyDialog dialog)
	{
	}

	public void setData(Object data)
	{
		_pool = (PBasedPanelDataPool)data;
		// The handler belongs to the dialog's static panel and is shared. The boxes are cleared so
		// that no earlier dialog's systems remain.
		_boxes.clear();
		Array systems = (Array)_pool.getInitialValue(WorkflowEditorStartStopPolicyDialog.CMS_STARTSTOP_LIST);
		// A missing list gives an empty panel. Each entry's toString becomes a label, and every
		// box starts checked.
		for (Enumeration e = systems == null ? null : systems.elements(); e != null && e.hasMoreElements();)
			_boxes.add(new JCheckBox(e.nextElement().toString(), true));
		_systems.setListData(_boxes);
	}

	/** At least one system is to be checked; else the user is told and the dialog stays open. */
	public void getData()
	{
		Array chosen = new Array();
		for (Object box : _boxes)
			if (((JCheckBox)box).isSelected())
				chosen.add(((JCheckBox)box).getText());
		if (chosen.isEmpty())
		{
			JOptionPane.showMessageDialog(_systems, WorkflowPolicyModel.bundle.getString("KFWwfdt00t"),
				WorkflowPolicyModel.bundle.getString("KFWwfdt00m"), JOptionPane.ERROR_MESSAGE);
			throw new IllegalStateException("No system chosen");
		}
		// The pool receives the label strings of the checked boxes, not the original list entries.
		_pool.setCurrentValue(WorkflowEditorStartStopPolicyDialog.CMS_STARTSTOP_LIST, chosen);
	}
}
