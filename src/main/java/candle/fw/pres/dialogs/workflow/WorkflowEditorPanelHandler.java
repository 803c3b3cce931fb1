/*
 * Keeps a table of the server's policies in step with the workflow documents opened from it, and
 * saves both back. Each row holds its own wfmBitSet in the cell read through getUndoIndex. That
 * same object keys _saved (the policy as last read or saved), _work (the copy being edited) and
 * _docs (the row's open document), and its bits mark what changed. The table model listener sets
 * bits on user edits, and a document's saveXML merges its workflow into _work. saveAllChanges
 * builds the policy to send from _work plus the row's cells, then resets the bits.
 * completePanelConstruction must run before setData, which fills the model it builds.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.AbstractCellEditor;
import candle.fw.pres.dialogs.DistributionPanelHandler;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import ilog.views.sdm.gui.IlvSDMDocumentController;
import ilog.views.sdm.gui.IlvSDMDocumentViewInterface;
import ilog.views.sdm.gui.IlvSDMFrameInterface;
import ilog.views.sdm.gui.IlvSDMGrapherView;
import ilog.views.sdm.gui.action.IlvSDMAction;
import ilog.views.sdm.gui.util.IlvSDMUtils;
import ilog.views.sdm.swing.IlvSDMUndoManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.io.ByteArrayInputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.IntConsumer;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;

/**
 * Handles the workflow editor's panel. Its table lists the server's policies, one a row, where the
 * user edits their settings, creates, deletes, starts and stops them, changes their distribution
 * and opens their workflows; each open workflow is a workflow document shown in a tab beside the
 * palette of activities, worked with the document controller's actions. Changes are kept per row
 * (its wfmBitSet) until saved to the server, which gets each policy with its activity definitions
 * and the XML of its workflow.
 */
public class WorkflowEditorPanelHandler extends CPanelBaseHandler
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
	static Unit unit = new Unit("WorkflowEditorPanelHandler", "candle.fw.pres.dialogs.workflow", "1.0");

	/** Keys of a policy: name, description, version, auto start, restart, save results, limit restarts, distributed, modified by and date. */
	static final String NAME = "16941", DESCRIPTION = "16945", VERSION = "16938", AUTO = "16931", RESTART = "16932", SAVE = "16933",
		LIMIT = "16934", DISTRIBUTED = "16946", MODIFIED_BY = "16943", MODIFIED = "16944";
	/**
	 * Column titles, read from the bundle in this order; the classes, editors and row values below
	 * use the same order: name, description, version, distribution, auto start, save results,
	 * correlation, limit restarts, restart, modified by, modified, open, and the bits.
	 */
	private static final String[] COLUMNS = {"KFWwf010", "KFWwf017", "KFWwf022", "KFWwf011", "KFWwf012", "KFWwf013", "KFWwf014",
		"KFWwf015", "KFWwf016", "KFWwf018", "KFWwf019", "KFWwf021", "KFWwf020"};
	/**
	 * Correlation codes as kept in a policy; index i pairs with the label of bundle key "KFWwf03"
	 * + i, so correlations()[i] is what is shown for CORRELATIONS[i].
	 */
	private static final String[] CORRELATIONS = {"*NONE", "*MSN", "*HOSTADDR", "*HOSTNAME", "*LAG"};

	private WorkflowEditorDialog _dialog;
	private IlvSDMDocumentController _controller;
	private WorkflowXMLConnector _connector;
	private JTable _table;
	private PolicyDetailsTableModel _model;
	private JTabbedPane _documents;
	private Workspace _ws;
	/**
	 * True while the handler fills cells itself, so the model listener does not count those as
	 * user changes.
	 */
	private boolean _loading;
	/**
	 * Both maps are keyed by a row's bits; a policy never saved to the server has a _work entry
	 * but no _saved entry.
	 */
	private final Map<wfmBitSet, PropertySet> _saved = new HashMap<>(), _work = new HashMap<>();
	private final Map<wfmBitSet, WorkflowDocument> _docs = new HashMap<>();

	public void afterPanelBuilt()
	{
		_table = (JTable)tPanel.getComponent("POLICIES");
		_documents = (JTabbedPane)tPanel.getComponent("DOCUMENTS");
		// Keeps the controller's active view on the selected workflow tab, so the controller works
		// on the workflow shown; the null check covers the moment the last tab is removed.
		_documents.addChangeListener(e -> {
			if (_documents.getSelectedComponent() != null)
				_controller.setActiveDocumentView((IlvSDMDocumentViewInterface)_documents.getSelectedComponent());
		});
		// Creating and deleting need modify permission, starting and stopping need start
		// permission, and refresh is always enabled.
		button("NEW", WorkflowEditorDialog.USER_CAN_MODIFY, this::newPolicy);
		button("DELETE", WorkflowEditorDialog.USER_CAN_MODIFY, this::deletePolicies);
		button("START", WorkflowEditorDialog.USER_CAN_START, () -> startStop(true));
		button("STOP", WorkflowEditorDialog.USER_CAN_START, () -> startStop(false));
		button("REFRESH", true, this::refresh);
	}

	private void button(String name, boolean enabled, Runnable action)
	{
		JButton b = (JButton)tPanel.getComponent(name);
		b.setEnabled(enabled);
		b.addActionListener(e -> action.run());
	}

	/** Adds the palette, the document actions and the policy table's columns, for the editor dialog. */
	public void completePanelConstruction(WorkflowEditorDialog dialog) throws Exception
	{
		_dialog = dialog;
		_controller = dialog.getDocumentController();
		// The connector marks a drop as in progress on the policy model while it lasts; the
		// finally clears the mark even when the drop fails, so later operations are not taken for
		// drops.
		_connector = new WorkflowXMLConnector(this)
		{
			public void dropObjects(ilog.views.sdm.IlvSDMModel model, java.util.List objects)
			{
				WorkflowPolicyModel policy = (WorkflowPolicyModel)((IlvSDMUndoManager.UndoSDMModel)model).getFilteredModel();
				policy.setOperationInProgress(WorkflowPolicyModel.DROP);
				try
				{
					super.dropObjects(model, objects);
				}
				finally
				{
					policy.setOperationInProgress(0);
				}
			}
		};
		WorkflowPalette palette = new WorkflowPalette(_controller, WorkflowEditorDialog.getCnpDocumentBase(), dialog);
		_controller.addActiveDocumentViewListener(palette);
		((JPanel)tPanel.getComponent("PALETTE")).add(palette);
		JPanel tools = (JPanel)tPanel.getComponent("TOOLS");
		// Only actions the controller has get a button; a name it does not know yields no button.
		for (String name : new String[] {"SaveXML", "Validate", "Close", "Undo", "Redo", "Cut", "Copy", "Paste", "Delete", "ZoomIn", "ZoomOut"})
		{
			IlvSDMAction action = _controller.getAction(name);
			if (action != null)
				tools.add(new JButton(action));
		}
		boolean modify = WorkflowEditorDialog.USER_CAN_MODIFY;
		Class[] classes = {PolicyNameString.class, String.class, VersionHandler.class, Boolean.class, Boolean.class, Boolean.class, String.class,
			Boolean.class, Boolean.class, String.class, String.class, String.class, wfmBitSet.class};
		// The distribution, open and undo cells use ActionEditor, so a click runs the handler's
		// method for the row instead of editing. Version, modified by and modified get no editor.
		TableCellEditor[] editors = {new StringCellEditor(), new StringCellEditor(), null, new ActionEditor(this::editDistribution), checkBox(),
			checkBox(), new DefaultCellEditor(new JComboBox(correlations())), checkBox(), checkBox(), null, null, new ActionEditor(this::openDocument),
			new ActionEditor(this::undo)};
		ColumnDescription[] columns = new ColumnDescription[COLUMNS.length];
		for (int i = 0; i < columns.length; i++)
			columns[i] = new ColumnDescription(WorkflowPolicyModel.bundle.getString(COLUMNS[i]), classes[i], modify || i == 11 ? editors[i] : null);
		_model = new PolicyDetailsTableModel(this, columns);
		_model.addTableModelListener(e -> {
			// Counts a change only when it comes from the user. It skips changes while loading,
			// whole-table or structure events (row or column below 0), the bits column, and values
			// equal to the saved ones. The column's bit is then set, and an open document's tab is
			// retitled, since the name may have changed.
			if (!_loading && e.getType() == TableModelEvent.UPDATE && e.getFirstRow() >= 0 && e.getColumn() >= 0 && e.getColumn() != _model.getUndoIndex()
				&& !unchanged(e.getFirstRow(), e.getColumn()))
			{
				bits(e.getFirstRow()).set(e.getColumn());
				if (_docs.get(bits(e.getFirstRow())) != null)
					_documents.setTitleAt(_documents.indexOfComponent((Component)_docs.get(bits(e.getFirstRow())).getMainDocumentView()), name(e.getFirstRow()));
				SwingUtilities.invokeLater(() -> _table.repaint());
			}
		});
		_table.setModel(_model);
		for (int i = 0; i < columns.length; i++)
			_table.getColumnModel().getColumn(i).setCellEditor(columns[i].getCellEditor());
		_table.setRowHeight(22);
	}

	private static DefaultCellEditor checkBox()
	{
		return new DefaultCellEditor(new JCheckBox());
	}

	private static String[] correlations()
	{
		String[] names = new String[CORRELATIONS.length];
		for (int i = 0; i < names.length; i++)
			names[i] = WorkflowPolicyModel.bundle.getString("KFWwf03" + i);
		return names;
	}

	/** Lists the policies of the pool's POLICY_LIST; its WORKSPACE is the one the editor was opened from. */
	public void setData(Object data)
	{
		PBasedPanelDataPool pool = (PBasedPanelDataPool)data;
		_ws = (Workspace)pool.getInitialValue("WORKSPACE");
		Array policies = (Array)pool.getInitialValue(WorkflowEditorDialog.POLICY_LIST);
		// Rows added while this is set are not marked by the listener.
		_loading = true;
		_model.setRowCount(0);
		_saved.clear();
		_work.clear();
		// A null list leaves the table empty.
		for (Enumeration e = policies == null ? null : policies.elements(); e != null && e.hasMoreElements();)
		{
			// _saved and _work get two separate property sets, so editing the work copy leaves the
			// saved one as it was. Rows read here get bits built with false, while newPolicy
			// builds them with true.
			PropertySet policy = copy((PropertySet)e.nextElement());
			wfmBitSet bits = new wfmBitSet(false);
			_saved.put(bits, policy);
			_work.put(bits, copy(policy));
			_model.addRow(row(policy, bits));
		}
		_loading = false;
	}

	/** Opens the workflow of the policy named, if it is listed, once the editor shows. */
	public void afterDialogVisible(String name, String version)
	{
		// Every row with the name is opened, later on the event thread, after the current event is
		// done.
		for (int r = 0; name != null && r < _model.getRowCount(); r++)
			if (name.equals(name(r)))
			{
				final int row = r;
				SwingUtilities.invokeLater(() -> {
					_table.setRowSelectionInterval(row, row);
					openDocument(row);
				});
			}
	}

	private Object[] row(PropertySet p, wfmBitSet bits)
	{
		// An unknown or missing mode gives index -1, which Math.max turns into 0, the first label;
		// "*HOSTNAME" gives 3 and shows the label of "KFWwf033".
		int corr = java.util.Arrays.asList(CORRELATIONS).indexOf(p.getProperty(WorkflowEditorDialog.POLICY_CORRELATION_MODE));
		Array dist = (Array)p.getProperty(WorkflowEditorDialog.POLICY_ASSIGNED_DISTRIBUTION);
		// The distribution cell is true only for a non-empty assigned list, and the flag cells
		// only for "*YES", so "*NO" or a missing value shows unchecked; the bits object goes in
		// the last cell.
		return new Object[] {new PolicyNameString((String)p.getProperty(NAME)), p.getProperty(DESCRIPTION, ""), new VersionHandler((String)p.getProperty(VERSION)),
			Boolean.valueOf(dist != null && !dist.isEmpty()), yes(p, AUTO), yes(p, SAVE), correlations()[Math.max(corr, 0)], yes(p, LIMIT), yes(p, RESTART),
			p.getProperty(MODIFIED_BY, ""), p.getProperty(MODIFIED, ""), WorkflowPolicyModel.bundle.getString("KFWwf1100_TEXT"), bits};
	}

	private static Boolean yes(PropertySet p, String key)
	{
		return Boolean.valueOf("*YES".equals(p.getProperty(key)));
	}

	private static PropertySet copy(PropertySet p)
	{
		PropertySet c = new PropertySet();
		c.addProperties(p);
		return c;
	}

	// Whether the cell holds the saved value: an edit ended with no change (a click on Open ends the edit a click on the row began).
	private boolean unchanged(int r, int c)
	{
		PropertySet saved = _saved.get(bits(r));
		// Compares string forms, since row() builds fresh objects: a box unchecked and checked
		// again compares "true" with "true" and is not marked. A row with no _saved entry never
		// counts as unchanged.
		return saved != null && String.valueOf(row(saved, bits(r))[c]).equals(String.valueOf(_model.getValueAt(r, c)));
	}

	private wfmBitSet bits(int row)
	{
		// The bits object in the row is the handle for everything else, and it stays with its row
		// when rows above it are removed.
		return (wfmBitSet)_model.getValueAt(row, _model.getUndoIndex());
	}

	private String name(int row)
	{
		return _model.getValueAt(row, _model.getNameIndex()).toString();
	}

	private int rowOf(wfmBitSet bits)
	{
		// Matches by identity, not by equal contents, since two rows with the same changes hold
		// equal sets; returns -1 once the row is gone.
		for (int r = 0; r < _model.getRowCount(); r++)
			if (bits(r) == bits)
				return r;
		return -1;
	}

	/** The policy of the row as it is to be saved. */
	private PropertySet policy(int r)
	{
		// Starts from the working copy, which holds what the table does not show (distribution
		// list, workflow), then writes the cells over it. Column 3 has a null key, so the
		// distribution cell is skipped and DISTRIBUTED is derived from the list below.
		PropertySet p = copy(_work.get(bits(r)));
		Object[] keys = {NAME, DESCRIPTION, VERSION, null, AUTO, SAVE, WorkflowEditorDialog.POLICY_CORRELATION_MODE, LIMIT, RESTART};
		for (int c = 0; c < keys.length; c++)
		{
			Object v = _model.getValueAt(r, c);
			if (keys[c] != null)
				p.putProperty((String)keys[c], v instanceof Boolean ? (Boolean.TRUE.equals(v) ? "*YES" : "*NO")
					: c == 6 ? CORRELATIONS[java.util.Arrays.asList(correlations()).indexOf(v)] : v.toString());
		}
		Array dist = (Array)p.getProperty(WorkflowEditorDialog.POLICY_ASSIGNED_DISTRIBUTION);
		p.putProperty(DISTRIBUTED, dist != null && !dist.isEmpty() ? "Y" : "N");
		// Each save stamps the current user and the present date and time in the default locale's
		// format.
		p.putProperty(MODIFIED_BY, UserManager.getCurrentUser().getUserId());
		p.putProperty(MODIFIED, DateFormat.getDateTimeInstance().format(new Date()));
		return p;
	}

	/** Whether no other row of the table has the policy name (lower case). */
	public static boolean nameIsUnique(PolicyDetailsTableModel model, String lowerName, int row)
	{
		// The given row is skipped, so renaming a policy to its own name passes, and -1 checks
		// every row. lowerName must already be lower case, since only the table's side is lowered
		// here.
		for (int r = 0; r < model.getRowCount(); r++)
			if (r != row && model.getValueAt(r, model.getNameIndex()).toString().toLowerCase().equals(lowerName))
				return false;
		return true;
	}

	/** Whether the editor can edit a policy of the version (a leading '?' marks it as not yet known). */
	public static boolean okToEdit(String version)
	{
		return new VersionHandler(version.startsWith("?") ? version.substring(1) : version).canEdit();
	}

	/** The version as shown. */
	public static String getVersionFromHandler(String version)
	{
		return new VersionHandler(version).toString();
	}

	public void setCursorBusy(boolean busy)
	{
		tPanel.setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	//============================== policies ==============================

	/** Adds a new policy with a name not used yet, whose name the user is then asked to edit. */
	private void newPolicy()
	{
		String name = "new_policy";
		// Counts up until the name is free: with new_policy and new_policy1 taken, it tries
		// new_policy1, then new_policy2, and keeps that.
		for (int n = 1; !nameIsUnique(_model, name, -1); n++)
			name = "new_policy" + n;
		PropertySet policy = new PropertySet();
		policy.putProperty(NAME, name);
		policy.putProperty(VERSION, WorkflowEditorDialog.WFE_VERSION.toString());
		policy.putProperty(AUTO, "*YES");
		// The name bit is set at once, so the row counts as unsaved even if the user keeps the
		// name; it gets a _saved entry only when saveAllChanges sends it.
		wfmBitSet bits = new wfmBitSet(true);
		bits.set(_model.getNameIndex());
		_work.put(bits, policy);
		_model.addRow(row(policy, bits));
		int r = _model.getRowCount() - 1;
		_table.setRowSelectionInterval(r, r);
		_table.editCellAt(r, _model.getNameIndex());
		_table.getEditorComponent().requestFocusInWindow();
	}

	private void deletePolicies()
	{
		java.util.List<wfmBitSet> selected = new java.util.ArrayList<>();
		// Bits are gathered first because each drop removes a row and shifts the indexes; rowOf
		// then finds each row again.
		for (int r : _table.getSelectedRows())
			selected.add(bits(r));
		for (wfmBitSet bits : selected)
		{
			String name = name(rowOf(bits));
			// A new policy is dropped without asking, as the server has none. Otherwise the delete
			// request is sent only after Yes, and the row goes only if the request succeeds.
			if (bits.isNewPolicy() || JOptionPane.showConfirmDialog(tPanel, name, WorkflowPolicyModel.bundle.getString("KFWwfdt00i"),
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION && request(WorkflowEditorDialog.POLICY_DELETE, name, null, "KFWwfdt00j"))
				drop(bits);
		}
	}

	/** Takes the row and its workflow document away. */
	private void drop(wfmBitSet bits)
	{
		// The row is found through its bits before it is removed; the map entries go after.
		closeDocument(bits);
		_model.removeRow(rowOf(bits));
		_saved.remove(bits);
		_work.remove(bits);
	}

	/** Sends the policy request (POLICY operation 1 of the object type) for the policy named; false, with the user told, when it fails. */
	private boolean request(String type, String name, PropertySet policy, String failure)
	{
		Function f = unit.entry(entryOf.Public, "request(String,String,PropertySet,String)");
		try
		{
			PBasedRequest r = RequestFactory.makeRequest(WorkflowEditorDialog.POLICY, 1, type, name);
			// The policy is null for a delete.
			r.setObject(policy);
			r.execute();
			return f.exitFunction(true);
		}
		catch (Exception e)
		{
			if (f.isTracing(classOf.Error))
				f.print("EXCEPTION: policy request " + type + " for " + name + ": " + e);
			// The dialog's title is the bundle text for the failure key followed by the policy
			// name.
			JOptionPane.showMessageDialog(tPanel, e.getMessage() == null ? e.toString() : e.getMessage(),
				WorkflowPolicyModel.bundle.getString(failure) + name, JOptionPane.ERROR_MESSAGE);
			return f.exitFunction(false);
		}
	}

	/** Starts or stops the saved policies selected on the managed systems of their distribution the user keeps checked. */
	private void startStop(boolean start)
	{
		Function f = unit.entry(entryOf.Public, "startStop(boolean)");
		Array names = new Array(), systems = new Array();
		for (int r : _table.getSelectedRows())
		{
			// Uses the distribution last saved, not unsaved edits in _work, and a new row has no
			// saved entry. A single row without a distribution stops the whole action with a
			// message, before any dialog opens.
			PropertySet saved = _saved.get(bits(r));
			Array dist = saved == null ? null : (Array)saved.getProperty(WorkflowEditorDialog.POLICY_ASSIGNED_DISTRIBUTION);
			if (dist == null || dist.isEmpty())
			{
				JOptionPane.showMessageDialog(tPanel, WorkflowPolicyModel.bundle.getString("KFWwfdt00t") + name(r),
					WorkflowPolicyModel.bundle.getString("KFWwfdt00m"), JOptionPane.ERROR_MESSAGE);
				f.exit();
				return;
			}
			names.add(name(r));
			// Systems from all rows are merged without duplicates, so rows on {A, B} and {B, C}
			// give A, B, C.
			for (Enumeration e = dist.elements(); e.hasMoreElements();)
			{
				Object s = e.nextElement();
				if (!systems.contains(s))
					systems.add(s);
			}
		}
		PBasedPanelDataPool pool = new PBasedPanelDataPool();
		pool.setInitialValue(WorkflowEditorDialog.POLICY_START, Boolean.valueOf(start));
		pool.setInitialValue(WorkflowEditorStartStopPolicyDialog.CMS_STARTSTOP_LIST, systems);
		try
		{
			// With no row selected nothing is sent; the finally still ends the trace entry.
			if (names.isEmpty())
				return;
			WorkflowEditorStartStopPolicyDialog d = new WorkflowEditorStartStopPolicyDialog((Container)_dialog.getComponent(), null, pool);
			d.setVisible(true);
			if (!d.okPressed())
				return;
			_dialog.setStatus(WorkflowPolicyModel.bundle.getString(start ? "KFWwfdt00k" : "KFWwfdt00l"));
			PropertySet parms = new PropertySet();
			// What is sent is the list the dialog leaves in the pool, which can hold fewer systems
			// than were offered.
			parms.putProperty(WorkflowEditorDialog.POLICY_CMS_DISTRIBUTION, pool.getCurrentValue(WorkflowEditorStartStopPolicyDialog.CMS_STARTSTOP_LIST));
			parms.putProperty(WorkflowEditorDialog.POLICY_LIST, names);
			WorkflowEditor.makeRequest(WorkflowEditorDialog.POLICY, 1, start ? WorkflowEditorDialog.POLICY_START : WorkflowEditorDialog.POLICY_STOP, parms);
			_dialog.setStatus(WorkflowPolicyModel.bundle.getString(start ? "KFWwfb004_TEXT" : "KFWwfb005_TEXT") + ": "
				+ String.join(", ", (java.util.List)java.util.Collections.list(names.elements())));
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(tPanel, e.toString(), WorkflowPolicyModel.bundle.getString("KFWwfdt00m"), JOptionPane.ERROR_MESSAGE);
		}
		finally
		{
			f.exit();
		}
	}

	/** Lists the server's policies again, when nothing is left unsaved. */
	private void refresh()
	{
		// A refresh would drop unsaved work, so it only reports this and stops.
		if (areDocumentsChanged())
		{
			_dialog.setStatus(WorkflowPolicyModel.bundle.getString("KFWwfmsg022"));
			return;
		}
		_dialog.setStatus(WorkflowPolicyModel.bundle.getString("KFWwfdt00n"));
		// Iterates over a copy, since closeDocument removes entries from _docs.
		for (wfmBitSet bits : new java.util.ArrayList<>(_docs.keySet()))
			closeDocument(bits);
		try
		{
			_dialog.updateClientFromModel();
			_dialog.setStatus(WorkflowPolicyModel.bundle.getString("KFWwfmsg00c"));
		}
		catch (Exception e)
		{
			_dialog.setStatus(e.toString());
		}
	}

	/** Edits the distribution of the row's policy in the distribution dialog. */
	private void editDistribution(int r)
	{
		wfmBitSet bits = bits(r);
		Array assigned = (Array)_work.get(bits).getProperty(WorkflowEditorDialog.POLICY_ASSIGNED_DISTRIBUTION);
		PBasedPanelDataPool pool = new PBasedPanelDataPool();
		// The dialog gets a copy of the list, so Cancel leaves the policy as it was.
		pool.setInitialValue(DistributionPanelHandler.ASSIGNED_LIST, assigned == null ? new Array() : new Array(assigned));
		pool.setInitialValue(DistributionPanelHandler.READ_ONLY, Boolean.valueOf(!WorkflowEditorDialog.USER_CAN_MODIFY));
		pool.setInitialValue("WORKSPACE", _ws);
		try
		{
			WorkflowEditorPolicyDistributionDialog d = new WorkflowEditorPolicyDistributionDialog((Container)_dialog.getComponent(), null, pool);
			d.setVisible(true);
			if (!d.okPressed())
				return;
			Array chosen = new Array();
			for (Enumeration e = ((Array)pool.getCurrentValue(DistributionPanelHandler.ASSIGNED_LIST)).elements(); e.hasMoreElements();)
				chosen.add(((Pair)e.nextElement()).first.toString());
			_work.get(bits).putProperty(WorkflowEditorDialog.POLICY_ASSIGNED_DISTRIBUTION, chosen);
			_model.setValueAt(Boolean.valueOf(!chosen.isEmpty()), rowOf(bits), _model.getDistIndex());
			// The bit is set here as well, because a changed list that stays non-empty leaves the
			// cell equal to the saved value, and the listener would not mark it.
			bits.set(_model.getDistIndex());
		}
		catch (Exception e)
		{
			_dialog.setStatus(e.toString());
		}
	}

	/** Puts the row back as it is on the server; a new one goes. */
	private void undo(int r)
	{
		wfmBitSet bits = bits(r);
		// A new policy has nothing on the server to go back to, so undo removes the row.
		if (bits.isNewPolicy())
		{
			drop(bits);
			return;
		}
		// The open document is closed without asking, dropping its edits, and the work copy
		// becomes a fresh copy of the saved one.
		closeDocument(bits);
		_work.put(bits, copy(_saved.get(bits)));
		// Cells are reset with _loading set, so the listener does not mark them; row() puts the
		// same bits object back, and it is cleared only afterwards.
		_loading = true;
		Object[] values = row(_saved.get(bits), bits);
		for (int c = 0; c < values.length; c++)
			_model.setValueAt(values[c], r, c);
		_loading = false;
		bits.clear();
		_table.repaint();
	}

	//============================== workflows ==============================

	/** Shows the workflow of the row's policy in a document tab: from its XML if it has one, else from its activity definitions. */
	private void openDocument(int r)
	{
		Function f = unit.entry(entryOf.Public, "openDocument(int)");
		final wfmBitSet bits = bits(r);
		// A row has at most one document, so an open one is just brought to the front.
		if (_docs.get(bits) != null)
		{
			_documents.setSelectedComponent((Component)_docs.get(bits).getMainDocumentView());
			f.exit();
			return;
		}
		WorkflowDocument doc = new WorkflowDocument(_controller, null)
		{
			public void saveXML()
			{
				super.saveXML();
				PropertySet recorded = model(this).takeRecordedChanges();
				// The recorded workflow is merged only while this document is still the row's, so
				// a closed or replaced document cannot change the policy; the WORKFLOW bit then
				// marks the row for saving.
				if (recorded != null && _docs.get(bits) == this)
				{
					// the recorded workflow replaces the one kept: a union keeps the properties of the set it is taken on
					_work.put(bits, recorded.addProperties(_work.get(bits)));
					bits.set(wfmBitSet.WORKFLOW);
					_table.repaint();
				}
			}
		};
		Array others = new Array();
		// The model is given the names of all the other rows.
		for (int i = 0; i < _model.getRowCount(); i++)
			if (i != r)
				others.add(name(i));
		WorkflowPolicyModel model = new WorkflowPolicyModel(doc, others);
		doc.getEngine().setXMLConnector(_connector);
		doc.getEngine().setModel(model);
		// Editable only with modify permission and a version the editor can edit.
		doc.setEditable(WorkflowEditorDialog.USER_CAN_MODIFY && ((VersionHandler)_model.getValueAt(r, _model.getVersionIndex())).canEdit());
		PropertySet policy = _work.get(bits);
		try
		{
			IlvSDMUtils.openCSS(_dialog.getDefaultStylesheet(), doc.getEngine(), getClass(), WorkflowEditorDialog.getCnpDocumentBase());
			if (policy.getProperty(WorkflowPolicyModel.XML) != null)
			{
				// Reading XML is marked as a paste on the model; the mark is cleared after the
				// try, on failure too.
				model.setOperationInProgress(WorkflowPolicyModel.PASTE);
				_connector.readXML(doc.getEngine().getModel(), new ByteArrayInputStream(((String)policy.getProperty(WorkflowPolicyModel.XML)).getBytes("UTF-8")));
			}
			else if (policy.getProperty(WorkflowPolicyModel.ACTIVITIES) != null)
				model.loadDefinition((Array)policy.getProperty(WorkflowPolicyModel.ACTIVITIES));
		}
		catch (Exception e)
		{
			// A failed read is reported in the status line, and the document still opens with
			// whatever was read.
			if (f.isTracing(classOf.Error))
				f.print("EXCEPTION: the workflow of " + name(r) + " can't be read: " + e);
			_dialog.setStatus(WorkflowPolicyModel.bundle.getString("WORKFLOW_ACTIVITY_DEF_ERROR") + ": " + e.getMessage());
		}
		model.setOperationInProgress(0);
		// Discarding the edits keeps the load itself from being undone.
		doc.getUndoManager().discardAllEdits();
		// Because the document is put in _docs only further down, the override's check fails on
		// this first save. Whatever it takes from the model is not merged, so opening a workflow
		// does not by itself mark the row.
		doc.saveXML();
		final IlvSDMGrapherView view = new IlvSDMGrapherView(doc);
		view.setFrame(new IlvSDMFrameInterface()
		{
			public IlvSDMDocumentViewInterface getDocumentView()
			{
				return view;
			}

			public void setClosed(boolean closed)
			{
				// The tab goes only when the document accepts the close, and the map entry only if
				// it still holds this document.
				if (closed && view.getDocument().acceptClose(this))
				{
					_documents.remove(view);
					if (_docs.get(bits) == view.getDocument())
						_docs.remove(bits);
				}
			}
		});
		_docs.put(bits, doc);
		_documents.addTab(name(r), view);
		_documents.setSelectedComponent(view);
		f.exit();
	}

	private static WorkflowPolicyModel model(WorkflowDocument doc)
	{
		// Relies on the engine's model being the undo wrapper around the WorkflowPolicyModel that
		// openDocument sets.
		return (WorkflowPolicyModel)((IlvSDMUndoManager.UndoSDMModel)doc.getEngine().getModel()).getFilteredModel();
	}

	/** Closes the row's workflow document, if open, dropping its changes. */
	private void closeDocument(wfmBitSet bits)
	{
		WorkflowDocument doc = _docs.remove(bits);
		if (doc != null)
		{
			// The document is not asked whether it may close.
			_documents.remove((Component)doc.getMainDocumentView());
			_controller.removeDocument(doc);
		}
	}

	/** Whether a policy or an open workflow has changes not saved to the server. */
	public boolean areDocumentsChanged()
	{
		for (Map.Entry<wfmBitSet, PropertySet> e : _work.entrySet())
			if (!e.getKey().isEmpty() || _docs.get(e.getKey()) != null && _docs.get(e.getKey()).isDocumentChanged())
				return true;
		return false;
	}

	/**
	 * Saves the changed policies to the server, with their open workflows saved first (and, with
	 * validate, validated); with ask the user confirms each. True when some policy could not be
	 * saved, the user having been told why.
	 */
	public boolean saveAllChanges(boolean validate, boolean ask)
	{
		Function f = unit.entry(entryOf.Public, "saveAllChanges(boolean,boolean)");
		boolean failed = false;
		try
		{
			// invokeAndWait cannot be called from the event thread, so this method must run on
			// another thread. Stopping the editor first commits a half-typed cell to the model,
			// and so to its bits.
			SwingUtilities.invokeAndWait(() -> {
				if (_table.getCellEditor() != null)
					_table.getCellEditor().stopCellEditing();
			});
			for (int r = _model.getRowCount() - 1; r >= 0; r--)
			{
				wfmBitSet bits = bits(r);
				WorkflowDocument doc = _docs.get(bits);
				// Validation runs only for open documents, and an error skips saving that row.
				String error = doc != null && validate ? WorkflowValidationAction.validate(model(doc)) : null;
				if (doc != null && error == null && doc.isDocumentChanged())
				{
					doc.saveXML();
					// A document still changed after saveXML could not be recorded, and that
					// counts as an error.
					error = doc.isDocumentChanged() ? WorkflowPolicyModel.bundle.getString("WORKFLOW_INCOMPLETE_DEF") : null;
				}
				if (error != null)
				{
					JOptionPane.showMessageDialog(tPanel, error, WorkflowPolicyModel.bundle.getString("KFWwfdt00h") + name(r), JOptionPane.ERROR_MESSAGE);
					failed = true;
				}
				else if (!bits.isEmpty() && (!ask || JOptionPane.showConfirmDialog(tPanel, name(r), WorkflowPolicyModel.bundle.getString("KFWwfdt00a"),
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION))
				{
					final PropertySet policy = policy(r);
					// New rows are added, and the others updated.
					if (request(bits.isNewPolicy() ? WorkflowEditorDialog.POLICY_ADD : WorkflowEditorDialog.POLICY_UPDATE, name(r), policy, "KFWwfdt00h"))
					{
						final int row = r;
						// After success, both _saved and _work take the sent policy, the bits are
						// cleared and the row is no longer new. The modified cells are filled with
						// _loading set, so they are not marked.
						SwingUtilities.invokeAndWait(() -> {
							_saved.put(bits, copy(policy));
							_work.put(bits, policy);
							bits.clear();
							bits.setNewPolicy(false);
							_loading = true;
							// With the thirteen columns given to the model, getColumnCount() - 4
							// is 9, the modified-by column.
							_model.setValueAt(policy.getProperty(MODIFIED_BY), row, _model.getColumnCount() - 4);
							_model.setValueAt(policy.getProperty(MODIFIED), row, _model.getDateIndex());
							_loading = false;
						});
					}
					else
						failed = true;
				}
			}
			_dialog.setStatus(WorkflowPolicyModel.bundle.getString(failed ? "KFWwfdt00h" : "KFWwfmsg00c"));
		}
		catch (Exception e)
		{
			if (f.isTracing(classOf.Error))
				f.print("EXCEPTION: saving the policies: " + e);
			// Any exception, including one from invokeAndWait, ends the loop and counts as a
			// failure.
			failed = true;
		}
		return f.exitFunction(failed);
	}

	/** A cell editor running an action on its row when the cell is clicked. */
	private static class ActionEditor extends AbstractCellEditor
	{
		private final IntConsumer _action;

		ActionEditor(IntConsumer action)
		{
			_action = action;
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, final int row, int col)
		{
			// The editor never really edits: invokeLater cancels the edit and then runs the action
			// for the row, after the table has installed the editor. The button returned, showing
			// the cell's value, is what the table shows in the meantime.
			setCellEditorValue(value);
			setRowCol(row, table.convertColumnIndexToModel(col));
			SwingUtilities.invokeLater(() -> {
				cancelCellEditing();
				_action.accept(row);
			});
			return new JButton(String.valueOf(value));
		}
	}
}
