package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.InvalidObjException;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.ModelEvent;
import candle.fw.model.ObjectGroup;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.SituationHelper;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.DistributionHelper;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.Workspace;
import candle.fw.pres.WorkspaceActions;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.SituationFormula;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The situation editor: the situations in a tree by application (those of the navigator item it
 * was opened for, or all), and the selected one's formula, distribution, expert advice, action,
 * EIF and until panels, which edit a model of it. New situations are named in the create
 * situation dialog; Apply saves the selected one (SITUATION 1) and its own sound records; the tools start (7), stop (8) and
 * delete (2) it. While an editor is open the workspaces' situation editor tools are disabled.
 */
public class SituationPropertiesDialog extends BasePropertiesDialog
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("SituationPropertiesDialog", "candle.fw.pres.dialogs", "1.0");

	private static final Bundle bundle = KfwBundle.getBundle();
	private static final ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

	// the properties a situation is saved with
	private static final String[] SAVED = { "-1020", "-1021", "-1022", "-1023", "-1032", "-17001", "-17002", "-17003", "-17003a",
		"-17003b", "-17003d", "-17003f", "-17004", "-17005", "-17007a", "-17009", "-17010", "-17011", "-17012", "-17026", "-17027",
		"-17028", "-17029" };

	private static int instances = 0;
	private static final Vector tools = new Vector();
	private static BrowserAdapter attrDescArea;

	/** A situation the create situation dialog named: id, display name, description, affinity and type. */
	public static class SitInfo
	{
		public String id;
		public String displayName;
		public String sitDescription;
		public String affinity;
		public boolean correlated;
		public Object[] supportedStates;
	}

	/** A situation of the editor's tree. */
	public static class SelectedTreeNode extends PBasedModel
	{
		public SelectedTreeNode(String id, String displayName)
		{
			super(id, "SITUATION", displayName);
			putProperty("-1021A", "SITUATION");
		}
	}

	private final Workspace workspace;
	private final PBasedModel base;
	private PBasedModel navItem;
	private boolean standAlone;
	private boolean createAnother;
	private final Hashtable unsaved = new Hashtable();
	private final TreeAdapter tree;
	private Editor editor;
	private final PanelAdapter helper;
	private SelectedTreeNode current;
	private SelectedTreeNode initial;
	private PBasedModel original;
	private Hashtable nodes;
	private boolean counted = true;
	private PBasedModel initialSelection, initialSitModel;
	private boolean formulaOnly;

	public static SituationPropertiesDialog make(Container parent, PBasedModel base, Workspace workspace)
	{
		return make(parent, base, workspace, false);
	}

	/** An editor for the situation, or for the situations of the navigator item, base (or all: null). */
	public static SituationPropertiesDialog make(Container parent, PBasedModel base, Workspace workspace, boolean modal)
	{
		return new SituationPropertiesDialog(parent, base, workspace, modal);
	}

	/** An editor for the situations of the navigator item, showing sitModel (a situation not saved yet) as selection. */
	public static SituationPropertiesDialog make(Container parent, PBasedModel navItem, PBasedModel selection, PBasedModel sitModel,
		Workspace workspace, boolean modal)
	{
		SituationPropertiesDialog dialog = new SituationPropertiesDialog(parent, navItem, workspace, modal);
		dialog.setInitialSelection(selection);
		dialog.setInitialSitModel(sitModel);
		return dialog;
	}

	/** The situation (its "-1020") to select when shown, a new one if the server has none of that name. */
	public void setInitialSelection(PBasedModel selection)
	{
		initialSelection = selection;
	}

	/** The definition to show for the initial selection instead of the server's. */
	public void setInitialSitModel(PBasedModel sitModel)
	{
		initialSitModel = sitModel;
		formulaOnly = false;
	}

	/** Shows the situation it was opened for with the formula ("-17007a") of sitModel. */
	public void updateSituationFormula(PBasedModel sitModel)
	{
		initialSitModel = sitModel;
		formulaOnly = true;
	}

	public SituationPropertiesDialog(Container parent, PBasedModel base, Workspace workspace, boolean modal)
	{
		super(parent, modal, 15, false, TreeAdapter.make());
		Function f = unit.entry(entryOf.Public, "SituationPropertiesDialog(Container,PBasedModel,Workspace,boolean)");
		this.workspace = workspace;
		this.base = base;
		// A base of type SITUATION is the situation to select. Any other base is the navigator
		// item whose situations are listed.
		if (base != null && !"SITUATION".equals(base.getProperty("-1021")))
			navItem = base;
		// Each open editor is counted, and the workspaces' editor tools stay disabled while the
		// count is above 0.
		instances++;
		enableTools();
		tree = (TreeAdapter)getNavigatorAdapter();
		setTitle(navItem != null ? bundle.getString("SITPROP_TITLE_TEXT") + navItem.getProperty("-1022", navItem.getProperty("-1020"))
			: bundle.getString("SITPROP_TITLE_ALT_TEXT"));
		setResizable(true);
		JPanel bar = new JPanel(new GridLayout(0, 1));
		String[] texts = { "KFW0065", "KFW00692", "KFW0067", "KFW0069" };
		for (int i = 0; i < texts.length; i++)
		{
			final int tool = i;
			JButton button = new JButton(bundle.getString(texts[i]));
			button.setName(texts[i]);
			button.addActionListener(e -> tool(tool));
			bar.add(button);
		}
		((JPanel)tree.getLayoutComponent()).add(bar, BorderLayout.NORTH);
		putProperty("SituationPropertiesDialog", this);
		helper = createHelperPanel(bundle.getString("SITHELPER_TEXT"), bundle.getString("KFW0061"), null);
		setPresentationAdapter(helper, 1);
		f.exit();
	}

	/** Puts the editor on the Edit menu of the workspace windows. */
	public static void addTool()
	{
		ActionAdapter tool = new ActionAdapter(null, WorkspaceActions.Action.SITUATION_EDITOR, new ResourceGroup("KFWwfb010"));
		tool.setEnabled(true);
		tool.putValue("-19006", Boolean.TRUE);
		tool.putValue("-19008", Boolean.TRUE);
		tool.putValue("-11030", Integer.valueOf(bundle.getMnemonic("KFWs0009")));
		tool.putValue("-11040", bundle.getString("KFWs0009a"));
		WorkspaceActions.addAction(tool);
	}

	/** The editors open now. */
	public static int instanceCount()
	{
		return instances;
	}

	/** A window's situation editor tool, enabled while no editor is open. */
	public static void addToolAdapter(ActionAdapter action)
	{
		tools.addElement(action);
		// A tool added while an editor is open starts disabled.
		action.setEnabled(instances == 0);
	}

	public static void removeToolAdapter(ActionAdapter action)
	{
		tools.removeElement(action);
	}

	private static void enableTools()
	{
		for (Enumeration e = tools.elements(); e.hasMoreElements();)
			((ActionAdapter)e.nextElement()).setEnabled(instances == 0);
	}

	/** The browser that shows the description of an attribute of the formula. */
	public static BrowserAdapter getAttrDescArea()
	{
		// Created on first use and shared by every editor.
		if (attrDescArea == null)
		{
			attrDescArea = new BrowserAdapter(HelpManager.idToURL("kfw.dialog.situationeditor"));
			attrDescArea.updateComponentFromState();
		}
		return attrDescArea;
	}

	public static PBasedArray toPBasedArray(Array array)
	{
		return new PBasedArray(array);
	}

	/**
	 * The sound records ("-10600") the server keeps for the situation of the affinity -- its own and
	 * the global ones -- or null when they can't be had.
	 */
	public static Sequence requestSituationSound(String situation, String affinity)
	{
		try
		{
			PBasedRequest r = RequestFactory.makeRequest("SITUATION", 0, "", "");
			r.putConstraint("-2031", Integer.valueOf(2));
			if (situation != null)
				r.putConstraint("-1022", situation);
			if (affinity != null)
				r.putConstraint("-1032", affinity);
			r.execute();
			Object result = r.getResult();
			// A result that is not a PBased, or any failure of the request, gives null.
			return result instanceof PBased ? (Sequence)((PBased)result).getProperty("-10600") : null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** The EIF receivers (TECSERVER): id, name and description; null when the server has none. */
	public static PBasedTable GetTECServersList()
	{
		Function f = unit.entry(entryOf.Public, "GetTECServersList()");
		Object result = null;
		try
		{
			PBasedRequest request = RequestFactory.makeRequest("TECSERVER", 0, "", "");
			request.execute();
			result = request.getResult();
			request.cleanup();
		}
		catch (Exception e)
		{
			if (f.isTracing(classOf.Error))
				f.print("EXCEPTION: no EIF receivers: " + e);
		}
		// Any result that is not a table gives null.
		return (PBasedTable)f.exitFunction(result instanceof PBasedTable ? result : null);
	}

	/** Opened stand-alone (from an event or a chart rather than a navigator item): no state or sound to set. */
	public void setStandAlone(boolean standAlone)
	{
		this.standAlone = standAlone;
	}

	/** Naming a situation for the caller alone, which creates it: the type and application are fixed. */
	public void setCreateAnotherInProgress(boolean createAnother)
	{
		this.createAnother = createAnother;
	}

	/** Fills the tree with the situations, the one the editor was opened for to be selected. */
	public void init()
	{
		Function f = unit.entry(entryOf.Public, "init()");
		String rootText = bundle.getString("KFWc0087a");
		PBasedTree model = new PBasedTree();
		PBasedModel root = new PBasedModel("SITUATIONS", "ROOT", rootText);
		model.addNode(root);
		Array all = SituationHelper.GetSituationNames(null, true);
		initial = null;
		for (Enumeration e = all == null ? null : all.elements(); e != null && e.hasMoreElements();)
		{
			PBased sit = (PBased)e.nextElement();
			String id = (String)sit.getProperty("-1020"), affinity = (String)sit.getProperty("-1032", "");
			// Entries without an id are skipped. With a navigator item, only its own situations
			// are listed.
			if (id == null || id.length() == 0 || navItem != null && !belongs(sit))
				continue;
			SelectedTreeNode node = new SelectedTreeNode(id, (String)sit.getProperty("-1022", id));
			node.putProperty("-1032", affinity);
			model.addEdge(application(model, root, affinity), node, null);
			if (base != null && id.equals(base.getProperty("-1020")) || initialSelection != null && id.equals(initialSelection.getProperty("-1020")))
				initial = node;
		}
		// A selection the server does not have yet is added under its application, with the
		// affinity of sitModel, or the global one if sitModel has none.
		if (initial == null && initialSelection != null && initialSitModel != null)
		{
			String id = (String)initialSelection.getProperty("-1020");
			initial = new SelectedTreeNode(id, (String)initialSelection.getProperty("-1022", id));
			initial.putProperty("-1032", initialSitModel.getProperty("-1032", Affinity.globalAffinity().toString()));
			model.addEdge(application(model, root, (String)initial.getProperty("-1032")), initial, null);
		}
		if (initial != null && initialSitModel != null)
		{
			PBasedModel def = initialSitModel;
			// Only the formula comes from sitModel; every other property is the server's
			// definition.
			if (formulaOnly)
			{
				PBased saved = SituationHelper.GetSituationDefinition((String)initial.getProperty("-1020"));
				def = new PBasedModel((String)saved.getProperty("-1020"), "SITUATION", (String)saved.getProperty("-1022"));
				for (Enumeration e = saved.propertyNames(); e.hasMoreElements();)
				{
					String key = (String)e.nextElement();
					def.putProperty(key, saved.getProperty(key));
				}
				def.putProperty("-17007a", initialSitModel.getProperty("-17007a"));
			}
			// Kept as unsaved, so show() uses this definition and start and stop stay unavailable
			// for it.
			unsaved.put(initial, def);
		}
		setNavigatorModel(model);
		tree.expandAll();
		f.exit();
	}

	/** Shows the editor with the situation it was opened for selected. */
	public void run()
	{
		if (initial != null)
			tree.selectObject(initial, true);
		super.run();
	}

	// A situation of the navigator item: distributed to it, or of its application when distributed to none.
	private boolean belongs(PBased sit)
	{
		Object d = sit.getProperty("-17005");
		Array names = names(d instanceof Array ? (Array)d : null);
		// A distributed situation belongs only when the navigator item's name is in its
		// distribution. Its affinity is checked only when it is distributed to none.
		if (names.size() > 0)
			return names.contains(navItem.getProperty("-1020"));
		try
		{
			return new Affinity((String)sit.getProperty("-1032")).intersectsWith(new Affinity((String)navItem.getProperty("-1032")), 0);
		}
		catch (Exception e)
		{
			// An affinity that cannot be compared lists the situation anyway.
			return true;
		}
	}

	private static PBasedModel application(PBasedTree model, PBasedModel root, String affinity)
	{
		// Application nodes are matched by application name. The affinity of the first situation
		// found for an application becomes the node's affinity.
		String name = Affinity.getApplicationName(affinity);
		for (Enumeration e = model.childNodes(root); e != null && e.hasMoreElements();)
		{
			PBasedModel app = (PBasedModel)e.nextElement();
			if (name.equals(app.getProperty("-1022")))
				return app;
		}
		PBasedModel app = new PBasedModel(name, "-1028", name);
		app.putProperty("-1032", affinity);
		model.addEdge(root, app, null);
		return app;
	}

	/** The names of the systems and lists of a distribution. */
	private static Array names(Array distribution)
	{
		Array names = new Array();
		for (Enumeration e = distribution == null ? null : distribution.elements(); e != null && e.hasMoreElements();)
		{
			Object o = e.nextElement();
			names.add(o instanceof PBased ? ((PBased)o).getProperty("-1020") : o);
		}
		return names;
	}

	//=========================== the selected situation =====================

	public void modelSelected(ModelEvent event)
	{
		Function f = unit.entry(entryOf.Public, "modelSelected(ModelEvent)");
		PBased model = event.getModel();
		if (model != current && keepChanges())
			show(model instanceof SelectedTreeNode ? (SelectedTreeNode)model : null);
		else if (model != current)
			tree.selectObject(current, false);
		f.exit();
	}

	// Asks to apply the changes to the situation shown; false when the user cancels.
	private boolean keepChanges()
	{
		if (!changed())
			return true;
		int answer = JOptionPane.showConfirmDialog(getClientPane(), msgBundle.getString("FORMULA_CHANGED"),
			bundle.getString("SITPROP_TITLE_ALT_TEXT"), JOptionPane.YES_NO_CANCEL_OPTION);
		// Yes keeps the selection change only if the save succeeds. No drops the panel changes.
		// Cancel, or closing the question, keeps the current situation.
		return answer == JOptionPane.NO_OPTION || answer == JOptionPane.YES_OPTION && save();
	}

	// True when the panels hold other values than the situation had when shown.
	private boolean changed()
	{
		if (editor == null)
			return false;
		editor.updateStateFromComponent();
		PBasedModel now = saved(editor.getEditModel());
		for (int i = 0; i < SAVED.length; i++)
			if (!value(now.getProperty(SAVED[i])).equals(value(original.getProperty(SAVED[i]))))
				return true;
		return false;
	}

	// A value as compared: none, empty and false are alike.
	private static String value(Object v)
	{
		// Null, Boolean.FALSE, an empty Sequence and an empty string all compare as "". Without
		// this, a flag the panels set to false or an empty list they add would count as a change.
		return v == null || Boolean.FALSE.equals(v) || v instanceof Sequence && ((Sequence)v).size() == 0 ? "" : String.valueOf(v);
	}

	private void show(SelectedTreeNode node)
	{
		Function f = unit.entry(entryOf.Private, "show(SelectedTreeNode)");
		if (editor != null)
			editor.cleanup();
		editor = null;
		current = node;
		setStatus(" ");
		// An unsaved definition (new, or given by the caller) takes precedence over the server's.
		// Otherwise the cache entry is dropped first, so the definition is read from the server
		// again.
		PBased def = node == null ? null : (PBased)unsaved.get(node);
		if (node != null && def == null)
		{
			SituationHelper.RemoveFromCache((String)node.getProperty("-1020"));
			def = SituationHelper.GetSituationDefinition((String)node.getProperty("-1020"));
		}
		removePresentationAdapter(getPresentationAdapter(1));
		if (def != null)
		{
			editor = new Editor(prepare(def));
			// The original is taken after prepare() has filled the defaults, so those defaults
			// never count as a change of the user's.
			original = saved(editor.getEditModel());
			setEditAdapter(editor);
		}
		else
			setPresentationAdapter(helper, 1);
		layout(true);
		f.exit();
	}

	/** The edit model of a situation: its definition with what the panels need (a persistence count of 1 by default). */
	private PBasedModel prepare(PBased def)
	{
		String id = (String)def.getProperty("-1020");
		PBasedModel m = new PBasedModel(id, "SITUATION", (String)def.getProperty("-1022", id));
		for (Enumeration e = def.propertyNames(); e.hasMoreElements();)
		{
			String key = (String)e.nextElement();
			if (!key.equals("-1020") && !key.equals("-1021") && !key.equals("-1022"))
				m.putProperty(key, def.getProperty(key));
		}
		// A single permission decides whether both the situation and its action can be changed.
		boolean modify = UserManager.getCurrentUser().isPermitted("KFW/SITUATION/*/MODIFY");
		// Defaults fill only properties the definition lacks, and "-17026", the persistence count,
		// defaults to 1.
		Object[][] defaults = { { "-1023", "" }, { "-1032", Affinity.globalAffinity().toString() }, { "-17001", Integer.valueOf(900) },
			{ "-17002", Boolean.TRUE }, { "-17003", Integer.valueOf(90) }, { "-17007a", "" }, { "-17026", Integer.valueOf(1) } };
		for (int i = 0; i < defaults.length; i++)
			if (m.getProperty((String)defaults[i][0]) == null)
				m.putProperty((String)defaults[i][0], defaults[i][1]);
		m.putProperty("-1036", Boolean.valueOf(modify));
		m.putProperty("SituationPropertiesDialog.situationModifyAllowed", Boolean.valueOf(modify));
		m.putProperty("SituationPropertiesDialog.actionModifyAllowed", Boolean.valueOf(modify));
		// The stored names become panel entries, and saved() turns them back into names.
		m.putProperty("-17005", distribution((Array)def.getProperty("-17005")));
		m.putProperty("-17015", Boolean.TRUE);
		SituationFormula formula = new SituationFormula(id, (String)m.getProperty("-17007a"));
		if (formula.compileFormula())
		{
			m.putProperty("-17007b", formula);
			// Correlated when the compiled formula says so or the definition already did.
			m.putProperty("-17029", Boolean.valueOf(formula.isCorrelated() || Boolean.TRUE.equals(def.getProperty("-17029"))));
			if (formula.untilSIT().length() > 0)
				m.putProperty("-17020", formula.untilSIT());
			if (formula.untilTTL().length() > 0)
				m.putProperty("-17021", formula.untilTTL());
		}
		Sequence sounds = requestSituationSound(id, (String)m.getProperty("-1032"));
		if (sounds != null)
			m.putProperty("-10600", sounds);
		m.putProperty("-1029", Boolean.valueOf(standAlone));
		// The navigator item comes first, then the base, and otherwise an item marked as unknown.
		m.putProperty("-1000", navItem != null ? navItem : base != null ? base : unknownItem());
		m.putProperty("-17022", getWindow());
		if (workspace != null)
			m.putProperty("WORKSPACE", workspace);
		m.putProperty("PROGRESS_UPD_MDL", this);
		return m;
	}

	private static PBasedModel unknownItem()
	{
		PBasedModel item = new PBasedModel();
		item.putProperty("NAV_CTX_UNKNOWN", Boolean.TRUE);
		return item;
	}

	/** The distribution's entries as the distribution panel lists them: systems (with their affinity), and lists as object groups. */
	private Array distribution(Array stored)
	{
		// The managed system lists are read once per editor. A name found among them becomes a
		// system with its affinity; any other name becomes an object group.
		if (nodes == null)
		{
			nodes = new Hashtable();
			Array all = (Array)ManagedSystemListHelper.GetManagedSystemLists("-16601", null).getProperty("-1043");
			for (Enumeration e = all == null ? null : all.elements(); e != null && e.hasMoreElements();)
			{
				PBased node = (PBased)e.nextElement();
				nodes.put(node.getProperty("-1020"), node.getProperty("-1032", ""));
			}
		}
		Array list = new Array();
		for (Enumeration e = names(stored).elements(); e.hasMoreElements();)
		{
			String name = String.valueOf(e.nextElement());
			PBasedModel entry = nodes.containsKey(name) ? new PBasedModel(name, "MANAGED_SYSTEM", name) : new ObjectGroup(name, "MANAGED_SYSTEM", name);
			if (nodes.containsKey(name))
				entry.putProperty("-1032", nodes.get(name));
			entry.putProperty("IS_DIRECT", Boolean.TRUE);
			entry.putProperty("IS_INDIRECT", Boolean.FALSE);
			list.add(entry);
		}
		return list;
	}

	/** What is saved of an edit model: its situation properties, the distribution by name. */
	private static PBasedModel saved(PBasedModel m)
	{
		PBasedModel s = new PBasedModel(m.getProperty("-1020"), "SITUATION", (String)m.getProperty("-1022"));
		// Starts at 3 because SAVED begins with "-1020", "-1021" and "-1022", which the
		// constructor above already supplies.
		for (int i = 3; i < SAVED.length; i++)
			if (m.getProperty(SAVED[i]) != null)
				s.putProperty(SAVED[i], m.getProperty(SAVED[i]));
		// The distribution is kept as plain names, so changed() compares names rather than panel
		// entries, and the save request sends names.
		s.putProperty("-17005", names((Array)m.getProperty("-17005")));
		return s;
	}

	/** Keeps a value the panels loaded as the situation's own, so it counts as no change. */
	public void updateOriginalData(String key, Object value)
	{
		// A distribution is stored as names, the form saved() produces, so the two compare equal.
		if (original != null)
			original.putProperty(key, "-17005".equals(key) ? names((Array)value) : value);
	}

	/**
	 * Saves the situation shown: the panels are checked and give their values; a formula without
	 * conditions is refused; dependent situations are redistributed with the user's consent.
	 */
	private boolean save()
	{
		Function f = unit.entry(entryOf.Private, "save()");
		if (editor == null)
			return f.exitFunction(true);
		PBasedModel m = editor.getEditModel();
		try
		{
			// Any panel's InvalidObjException stops the save before values are copied; its message
			// is shown and the editor stays open.
			editor.validate();
		}
		catch (InvalidObjException e)
		{
			JOptionPane.showMessageDialog(getClientPane(), e.getMessage(), bundle.getString("SITPROP_TITLE_ALT_TEXT"), JOptionPane.ERROR_MESSAGE);
			return f.exitFunction(false);
		}
		editor.updateStateFromComponent();
		SituationFormula formula = m.getProperty("-17007b") instanceof SituationFormula ? (SituationFormula)m.getProperty("-17007b") : null;
		// A formula that did not compile in prepare() is missing here and is refused like one
		// without conditions.
		if (formula == null || formula.uniquePredicateCount() == 0)
		{
			JOptionPane.showMessageDialog(getClientPane(), msgBundle.getString("PANEL_ATOMIZE_NOCONDITION_MESSAGE"),
				bundle.getString("SITPROP_TITLE_ALT_TEXT"), JOptionPane.ERROR_MESSAGE);
			return f.exitFunction(false);
		}
		String until = (String)m.getProperty("-17020", ""), ttl = (String)m.getProperty("-17021", "");
		// The until flag is set when either an until situation or a time to live is given.
		formula.setHasUNTIL(until.length() > 0 || ttl.length() > 0);
		formula.setUntilSIT(until);
		formula.setUntilTTL(ttl);
		// The formula text is rebuilt so that it carries the until clauses set above.
		m.putProperty("-17007a", formula.formula());
		// Saving stops if the dependent situations' distributions are not coordinated (the user
		// declines, for example).
		if (!DistributionHelper.CoordinateDistributions(m, (javax.swing.JComponent)getClientPane()))
			return f.exitFunction(false);
		String id = (String)m.getProperty("-1020");
		try
		{
			PBasedRequest request = RequestFactory.makeRequest("SITUATION", 1, "", id);
			request.setObject(saved(m));
			request.execute();
			request.cleanup();
			// the situation's own sound records (not the global ones, "*") go as the global options send theirs
			Array sounds = new Array();
			for (Enumeration e = m.getProperty("-10600") instanceof Sequence ? ((Sequence)m.getProperty("-10600")).elements() : null; e != null && e.hasMoreElements();)
			{
				PropertySet record = (PropertySet)e.nextElement();
				if (!"*".equals(record.getProperty("-1022")))
					sounds.add(record);
			}
			if (sounds.size() > 0)
				GlobalSoundOptionsPanelHandler.saveGlobalSound(sounds);
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(getClientPane(), e.getMessage(), bundle.getString("SITPROP_TITLE_ALT_TEXT"), JOptionPane.ERROR_MESSAGE);
			return f.exitFunction(false);
		}
		// The cache entry is dropped so the next show reads the saved definition back. Removing it
		// from unsaved makes start and stop available for a situation that was just created.
		SituationHelper.RemoveFromCache(id);
		unsaved.remove(current);
		// Resetting the original makes changed() false until the user edits again.
		original = saved(m);
		setStatus(id);
		return f.exitFunction(true);
	}

	//=========================== tools ======================================

	private void tool(int tool)
	{
		Function f = unit.entry(entryOf.Private, "tool(int)");
		// The buttons, in order, are create (0), delete (1), start (2, request 7) and stop (3,
		// request 8). Start and stop apply only to situations the server already has, not to those
		// in unsaved.
		if (tool == 0)
			create();
		else if (current != null && tool == 1)
			delete();
		else if (current != null && !unsaved.containsKey(current))
		{
			try
			{
				PBasedRequest request = RequestFactory.makeRequest("SITUATION", tool == 2 ? 7 : 8, "", "");
				Array names = new Array(), on = new Array();
				names.add(current.getProperty("-1020"));
				if (navItem != null)
					on.add(navItem.getProperty("-1020"));
				request.putConstraint("-1053", names);
				// With no navigator item this list is empty.
				request.putConstraint("-17005", on);
				request.putConstraint("-1021A", "SITUATION");
				request.execute();
				setStatus(bundle.getString(tool == 2 ? "KFW0067" : "KFW0069") + ": " + current.getProperty("-1022"));
			}
			catch (Exception e)
			{
				setStatus(e.getMessage());
			}
		}
		f.exit();
	}

	/** Names a new situation and shows it, of the application selected (or of the navigator item). */
	private void create()
	{
		if (!keepChanges())
			return;
		// A situation or application node supplies its own affinity. The root has none, so the
		// navigator item's affinity or the global one is used instead.
		PBased at = tree.getCurrentSelectedTreePath() == null ? null : (PBased)tree.getCurrentSelectedTreePath().getLastPathComponent();
		String affinity = at != null && at.getProperty("-1032") != null ? (String)at.getProperty("-1032")
			: navItem != null && navItem.getProperty("-1032") != null ? (String)navItem.getProperty("-1032") : Affinity.globalAffinity().toString();
		PropertySet properties = new PropertySet();
		properties.putProperty("-1032", affinity);
		properties.putProperty("-1021", "SITUATION");
		SitInfo info = checkSituationName(null, affinity, properties, false);
		if (info == null)
			return;
		PBasedModel def = new PBasedModel(info.id, "SITUATION", info.displayName);
		def.putProperty("-1023", info.sitDescription);
		def.putProperty("-1032", info.affinity);
		def.putProperty("-17029", Boolean.valueOf(info.correlated));
		Array distribution = new Array();
		// A correlated situation starts with no distribution. Otherwise it is distributed to the
		// navigator item.
		if (navItem != null && !info.correlated)
			distribution.add(navItem.getProperty("-1020"));
		def.putProperty("-17005", distribution);
		PBasedTree model = (PBasedTree)getNavigatorModel();
		SelectedTreeNode node = new SelectedTreeNode(info.id, info.displayName);
		node.putProperty("-1032", info.affinity);
		model.addEdge(application(model, (PBasedModel)model.getRootNode(), info.affinity), node, null);
		unsaved.put(node, def);
		// Dropping the editor first means the selection below finds nothing changed. Otherwise,
		// after the user answered No, the changes still shown would be asked about a second time.
		show(null);
		setNavigatorModel(model);
		tree.expandAll();
		tree.selectObject(node, true);
	}

	private void delete()
	{
		String id = (String)current.getProperty("-1020");
		if (JOptionPane.showConfirmDialog(getClientPane(), current.getProperty("-1022"), bundle.getString("KFWc0698b"),
			JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		try
		{
			// A situation that was never saved is only dropped here. Only a situation the server
			// has gets the delete request.
			if (unsaved.remove(current) == null)
				RequestFactory.makeRequest("SITUATION", 2, "", id).execute();
		}
		catch (Exception e)
		{
			setStatus(e.getMessage());
			return;
		}
		SituationHelper.RemoveFromCache(id);
		PBasedTree model = (PBasedTree)getNavigatorModel();
		model.removeNode(current);
		// The deleted node was the one shown, so the panels are cleared.
		show(null);
		setNavigatorModel(model);
		tree.expandAll();
	}

	/**
	 * Asks the name, description, application and type of a new situation (the create situation
	 * dialog, offering the applications of affinity), until the name is new or the user cancels
	 * (null). With the correlated type the situation is of all applications.
	 */
	public SitInfo checkSituationName(String name, String affinity, PropertySet properties, boolean correlated)
	{
		Function f = unit.entry(entryOf.Public, "checkSituationName(String,String,PropertySet,boolean)");
		Array apps = new Array();
		for (Enumeration e = User.GetAllowedApplications(UserManager.getCurrentUser()).elements(); e.hasMoreElements();)
			apps.add(e.nextElement());
		SitInfo info = null;
		String description = (String)properties.getProperty("-1023", "");
		// The create situation dialog is shown again after a name is refused, and the description
		// entered so far is kept.
		while (info == null)
		{
			PBasedPanelDataPool pool = new PBasedPanelDataPool();
			pool.setInitialValue(CreateSitDialog.SIT_DESCRIPTION, description);
			pool.setInitialValue(CreateSitDialog.SIT_APPLICATION, affinity);
			pool.setInitialValue(CreateSitDialog.SIT_APPLICATIONS, apps);
			pool.setInitialValue(CreateSitDialog.SIT_CORRELATED, Boolean.valueOf(correlated));
			pool.setInitialValue("CreateAnother", Boolean.valueOf(createAnother));
			// The client pane is used as the dialog's parent only when it is on screen.
			CreateSitDialog dialog = new CreateSitDialog((Dialog)getWindow(), getClientPane().isShowing() ? getClientPane() : null, pool);
			dialog.run();
			boolean ok = dialog.okPressed();
			dialog.cleanup();
			if (!ok)
				break;
			String displayName = (String)pool.getCurrentValue(CreateSitDialog.SIT_NAME);
			description = (String)pool.getCurrentValue(CreateSitDialog.SIT_DESCRIPTION);
			if (exists(displayName))
			{
				JOptionPane.showMessageDialog((Dialog)getWindow(), msgBundle.getString("MSG_NAME_EXISTS"), bundle.getString("KFWc0081b"),
					JOptionPane.ERROR_MESSAGE);
				continue;
			}
			info = new SitInfo();
			info.displayName = displayName;
			info.id = newId(displayName);
			info.sitDescription = description;
			info.affinity = String.valueOf(pool.getCurrentValue(CreateSitDialog.SIT_APPLICATION));
			info.correlated = Boolean.TRUE.equals(pool.getCurrentValue(CreateSitDialog.SIT_CORRELATED));
		}
		return (SitInfo)f.exitFunction(info);
	}

	// A situation of this id or display name exists, or is being created.
	private boolean exists(String name)
	{
		Array all = SituationHelper.GetSituationNames(null, false);
		for (Enumeration e = all == null ? null : all.elements(); e != null && e.hasMoreElements();)
		{
			PBased sit = (PBased)e.nextElement();
			// Ids are matched ignoring case, display names exactly. Situations in unsaved are
			// matched by display name only.
			if (name.equalsIgnoreCase(String.valueOf(sit.getProperty("-1020"))) || name.equals(sit.getProperty("-1022")))
				return true;
		}
		for (Enumeration e = unsaved.keys(); e.hasMoreElements();)
			if (name.equals(((PBased)e.nextElement()).getProperty("-1022")))
				return true;
		return false;
	}

	/** A new situation's id from its display name: an object name of at most 31 characters that no situation has. */
	static String newId(String displayName)
	{
		// The id keeps only letters, digits and underscores, so "Disk Full!" becomes "Disk_Full_".
		// An id the object name check refuses gets an "S" prefix, and the result is cut to 31
		// characters.
		String id = displayName.trim().replaceAll("[^A-Za-z0-9_]", "_");
		if (!FW_Utility.validateObjectName(id))
			id = "S" + id;
		id = id.length() > 31 ? id.substring(0, 31) : id;
		// While a situation has this id, a number is appended, shortening the id so the total
		// stays at 31 or fewer. "Disk_Full_" gives "Disk_Full_1", and a 31-character id gives its
		// first 30 characters plus "1".
		for (int n = 1; SituationHelper.GetSituationDefinition(id) != null; n++)
			id = id.substring(0, Math.min(id.length(), 31 - String.valueOf(n).length())) + n;
		return id;
	}

	//=========================== buttons ====================================

	public void editApply(EditEvent event)
	{
		save();
	}

	public void editOK(EditEvent event)
	{
		// OK closes only after a successful save. Cancel closes without asking about changes.
		if (save()) {
			end();
			close();
		}
	}

	public void editCancel(EditEvent event)
	{
		end();
		close();
	}

	public void editHelp(EditEvent event)
	{
		HelpManager.loadTopic("kfw.dialog.situationeditor", null);
	}

	public void cleanup()
	{
		Function f = unit.entry(entryOf.Public, "cleanup()");
		if (editor != null)
		{
			editor.cleanup();
			editor = null;
		}
		super.cleanup();
		// The count drops only once, even if cleanup runs again.
		if (counted)
			instances--;
		counted = false;
		enableTools();
		f.exit();
	}

	//=========================== the panels =================================

	/** The panels of a situation, in tabs; the selected one is active, the status line shows its messages. */
	private class Editor extends EditAdapter implements PBasedModel.Listener
	{
		private final JTabbedPane tabs = new JTabbedPane();
		private final Vector panels = new Vector();
		private int shown = -1;

		Editor(PBasedModel model)
		{
			setClientAdapter(SituationPropertiesDialog.this);
			setEditModel(model);
			model.addPBasedListener(this);
			EditAdapter[] all = { new SituationConditionPanel(), new SituationDistributionPanel(), new SituationAdvicePanel(),
				new SituationActionPanel(), new SituationTECPanel(), new SituationUntilPanel() };
			for (int i = 0; i < all.length; i++)
			{
				all[i].setEditModel(model);
				all[i].setClientAdapter(SituationPropertiesDialog.this);
				all[i].putProperty("SituationPropertiesDialog", SituationPropertiesDialog.this);
				addEditAdapter(all[i]);
				panels.addElement(all[i]);
				tabs.addTab(all[i].createResourceGroup().getText(), (java.awt.Component)all[i].getComponent());
			}
			tabs.addChangeListener(e -> select(tabs.getSelectedIndex()));
			select(0);
		}

		// Activates the tab's panel; the formula panel must first be ready to be left.
		private void select(int index)
		{
			if (index == shown)
				return;
			// Leaving the formula tab is allowed only when its panel is ready. Otherwise the tab
			// goes back to 0, and the select(0) this triggers returns at once because shown is
			// already 0.
			if (shown == 0 && !((SituationConditionPanel)panels.elementAt(0)).readyToDeactivate())
			{
				tabs.setSelectedIndex(0);
				return;
			}
			shown = index;
			((EditAdapter)panels.elementAt(index)).activate();
		}

		public Object getComponent()
		{
			return tabs;
		}

		public void validate() throws InvalidObjException
		{
			for (Enumeration e = panels.elements(); e.hasMoreElements();)
				((EditAdapter)e.nextElement()).validate();
		}

		public void updateStateFromComponent()
		{
			for (Enumeration e = panels.elements(); e.hasMoreElements();)
				((EditAdapter)e.nextElement()).updateStateFromComponent();
		}

		public void propertyAdded(PBasedEvent event)
		{
			propertyChanged(event);
		}

		public void propertyChanged(PBasedEvent event)
		{
			// Only changes of "-17051" reach the status line, and an empty text is shown as " ".
			Object text = "-17051".equals(event.getProperty("-15030")) ? getEditModel().getProperty("-17051") : null;
			if (text != null)
				setStatus(text.toString().length() > 0 ? text.toString() : " ");
		}

		public void propertyRemoved(PBasedEvent event)
		{
		}

		public void cleanup()
		{
			// The listener goes before the panels are cleaned up, so their last changes no longer
			// reach the status line.
			getEditModel().removePBasedListener(this);
			for (Enumeration e = panels.elements(); e.hasMoreElements();)
				((EditAdapter)e.nextElement()).cleanup();
			panels.removeAllElements();
			super.cleanup();
		}
	}
}
