/*
 * Loads the situation names on a thread of its own and hands each to the event thread, which
 * updates the list, the matching _names and the dialog's progress. The list shows display names
 * while _names keeps the real name at the same index, and getData returns that. setData starts a
 * new loader, and stopPopulation or a later setData ends the old one after its current situation.
 * completePanelInitialization must run before setData, which uses the dialog.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.SituationHelper;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.Component;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

/**
 * Handles the panel of the situation list dialog: the server's situations, listed by their display
 * names as they are read (the dialog shows the progress), without the pure event ones (no
 * sampling interval, "-17001") when "FilterPureEventSits" asks so; the one chosen is "SituationName".
 */
public class WorkflowEditorSituationListPanelHandler extends CPanelBaseHandler
{
	private static final String IBMCopyright = FW_Globals.IBMCopyright;
	static Unit unit = new Unit("WorkflowEditorSituationListPanelHandler", "candle.fw.pres.dialogs.workflow", "1.0");

	private PBasedPanelDataPool _pool;
	private WorkflowEditorSituationListDialog _dialog;
	private JList _list;
	private final DefaultListModel _model = new DefaultListModel();
	private Array _names = new Array();
	/**
	 * Volatile so the loader sees a change made on the event thread; a loader goes on only while
	 * this field holds it.
	 */
	private volatile Thread _populator;

	public void afterPanelBuilt()
	{
		_list = (JList)tPanel.getComponent("SITUATIONS");
		_list.setModel(_model);
		_list.addListSelectionListener(e -> {
			// OK is enabled only while a situation is selected.
			if (_dialog.getOKButton() != null)
				_dialog.getOKButton().setEnabled(_list.getSelectedIndex() >= 0);
		});
	}

	public void completePanelInitialization(WorkflowEditorSituationListDialog dialog, boolean editable)
	{
		_dialog = dialog;
		_list.setEnabled(editable);
	}

	/** Lists the situations on a thread of its own, selecting the one named. */
	public void setData(Object data)
	{
		_pool = (PBasedPanelDataPool)data;
		final String chosen = (String)_pool.getInitialValue(WorkflowEditorSituationListDialog.SITUATIONNAMEKEY);
		final boolean filter = Boolean.TRUE.equals(_pool.getInitialValue(WorkflowEditorSituationListDialog.PUREEVENTFILTERKEY));
		// Both lists are emptied, and OK stays off until something is selected.
		_model.clear();
		_names = new Array();
		if (_dialog.getOKButton() != null)
			_dialog.getOKButton().setEnabled(false);
		_populator = new Thread("Situation list")
		{
			public void run()
			{
				Function f = unit.entry(entryOf.Public, "populate()");
				Array properties = new Array();
				properties.add("-1020");
				properties.add("-1022");
				properties.add("-17001");
				Array all = SituationHelper.GetSituationNames(null, false, properties);
				for (int i = 0; all != null && i < all.size() && _populator == this; i++)
				{
					PBased sit = (PBased)all.at(i);
					Object interval = sit.getProperty("-17001");
					// Progress is sent as (done, total), so the third of ten sends (3, 10).
					final Pair progress = new Pair(Integer.valueOf(i + 1), Integer.valueOf(all.size()));
					// Without a display name, the name itself is shown.
					final Object name = sit.getProperty("-1020"), shown = sit.getProperty("-1022", name);
					// Only a Number equal to 0 is filtered out; a missing or non-number interval
					// keeps the situation.
					final boolean listed = !(filter && interval instanceof Number && ((Number)interval).intValue() == 0);
					// Every list change happens on the event thread, which keeps _model and _names
					// in step.
					SwingUtilities.invokeLater(() -> {
						_dialog.putProperty(WorkflowEditorSituationListDialog.PROGRESS_BAR_UPD, progress);
						if (listed)
						{
							_names.add(name);
							_model.addElement(shown);
							if (name.equals(chosen))
								_list.setSelectedIndex(_model.size() - 1);
						}
					});
				}
				// Sent once the loop ends, whether it finished or was stopped.
				SwingUtilities.invokeLater(() -> _dialog.putProperty(WorkflowEditorSituationListDialog.PROGRESS_BAR_UPD, new Pair(Integer.valueOf(-1), Integer.valueOf(-1))));
				f.exit();
			}
		};
		_populator.start();
	}

	public void getData()
	{
		int i = _list.getSelectedIndex();
		// Nothing is returned without a selection; the exception tells the caller so.
		if (i < 0)
			throw new IllegalStateException("No situation chosen");
		_pool.setCurrentValue(WorkflowEditorSituationListDialog.SITUATIONNAMEKEY, _names.at(i));
	}

	public void stopPopulation()
	{
		_populator = null;
	}

	public Component getInitialFocusComponent()
	{
		return _list;
	}
}
