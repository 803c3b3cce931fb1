package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.WorkspaceActions;
import candle.fw.pres.adapters.GridCellComposite;
import candle.fw.pres.adapters.QueryTableAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The query chooser: the queries of the server ("REPORT" requests of object type "QUERY") under the
 * agents (categories) and attribute tables they read; creates, copies, deletes queries and sets a
 * query's advanced options. The chosen query's specification is the grid beside the tree
 * (QueryTableAdapter): its attributes the columns, a column unchecked in the first row left out, the
 * rows after it its predicates; OK, or choosing another query, saves them. OK leaves the chosen
 * query in getSelectedQuery().
 */
public class QuerySelectionDialog extends DialogAdapter {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
	static Unit unit = new Unit("QuerySelectionDialog", "candle.fw.pres.dialogs", "1.0");

	/** The action context's key of the dialog. */
	public static final String CONTEXT_DIALOG = "QUERY_SELECTION_DIALOG";
	/** The name ("-1022") of the data source that is the monitoring server itself. */
	static final String DEFAULT_DATA_SOURCE = "Primary_Default";
	/**
	 * Index i is the action of button i. Button 3 ("KFWc0098k") has no action and opens the
	 * advanced options.
	 */
	private static final String[] ACTIONS = { "CREATE_NEWQUERY", "CREATE_ANOTHERQUERY", "DELETE_QUERY" };

	/**
	 * Static: every construction's load() replaces it, and the nested tree, exists() and
	 * getTreeModel() all read it.
	 */
	private static PBasedTree treeModel;
	private final QueryTree tree = new QueryTree();
	private final JButton[] buttons = new JButton[4];
	private PBased chosen;
	private final QueryTableAdapter grid = (QueryTableAdapter) QueryTableAdapter.make();
	/** The grid's edit state: the grid leaves its checked columns ("-4057") and predicates ("-4051") in its "-4050". */
	private final PropertySet gridState = new PropertySet();
	/** The query whose specification the grid shows. */
	private PBasedModel shown;

	public QuerySelectionDialog(Container owner) {
		super(owner, true, 11, false);
		Function f = unit.entry(entryOf.Public, "QuerySelectionDialog(Container)");
		setTitle(KfwBundle.getBundle().getString("KFWc0098aa"));
		load();
		JPanel actions = new JPanel();
		String[] texts = { "KFWc0098a", "KFWc0098b", "KFWc0098c", "KFWc0098k" };
		for (int i = 0; i < buttons.length; i++) {
			final int n = i;
			buttons[i] = new JButton(KfwBundle.getBundle().getString(texts[i]));
			// n is a fixed copy of i for the listener.
			buttons[i].addActionListener(e -> {
				if (n < ACTIONS.length)
					new QueryActionHandler().execute(context(), target(), new Object[] { ACTIONS[n] });
				else
					editOptions();
			});
			actions.add(buttons[i]);
		}
		// Each selection change saves the shown query first, or returns the selection to it.
		tree.addTreeSelectionListener(e -> sync());
		EditAdapter gridEditor = new EditAdapter() {
			public Object getComponent() {
				return null;
			}
		};
		PropertySet gridDef = new PropertySet();
		// The grid writes its state into gridState because gridState is the "-1029" of its edit
		// definition.
		gridDef.putProperty("-1029", gridState);
		gridEditor.setEditDef(gridDef);
		grid.setEditAdapter(gridEditor);
		GridCellComposite specification = new GridCellComposite(grid, "SPECIFICATION", tree.getFont());
		specification.setButtons();
		getClientPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), specification), BorderLayout.CENTER);
		getClientPane().add(actions, BorderLayout.SOUTH);
		// With nothing selected yet, this shows an empty grid and sets the buttons' states.
		sync();
		getWindow().pack();
		f.exit();
	}

	/**
	 * Puts the query editor ("Query Editor...", Ctrl+Q) on the Edit menu and the tool bar of the
	 * workspace windows; WorkspaceActions offers it to users who may modify queries.
	 */
	public static void addTool() {
		Function f = unit.entry(entryOf.Public, "addTool()");
		ActionAdapter tool = new ActionAdapter(null, WorkspaceActions.Action.QUERY_MANAGEMENT, new ResourceGroup("KFWaa030"));
		tool.setEnabled(true);
		tool.putValue("-19006", Boolean.TRUE);
		tool.putValue("-19007", Boolean.TRUE);
		tool.putValue("-19008", Boolean.TRUE);
		tool.putValue("-11030", Integer.valueOf(KfwBundle.getBundle().getMnemonic("KFWs0007")));
		tool.putValue("-11040", KfwBundle.getBundle().getString("KFWx0013"));
		WorkspaceActions.addAction(tool);
		f.exit();
	}

	/** The query tree's nodes: agents ("-1021" AGENT), their tables ("-16002") and the queries. */
	public static PBasedTree getTreeModel() {
		return treeModel;
	}

	/** Whether the query reads the monitoring server itself (no data source chosen, or the default one). */
	public static boolean isDefaultDataSource(PBasedModel query) {
		PBased source = (PBased) query.getProperty("-2504");
		// A source without a name counts as the server itself, as does one named
		// DEFAULT_DATA_SOURCE.
		return source == null || source.getProperty("-1022") == null || DEFAULT_DATA_SOURCE.equals(source.getProperty("-1022"));
	}

	/** The query chosen with OK, else null. */
	public PBased getSelectedQuery() {
		return chosen;
	}

	public boolean isAllowedForCopying(PBased query) {
		return UserManager.getCurrentUser().isPermitted("KFW/QUERY/*/MODIFY");
	}

	/** The queries the server ships ("-2509" set) stay. */
	public boolean isAllowedForDeletion(PBased query) {
		// Also serves as the edit permission. show(), keep() and sync() treat a shipped query as
		// read only.
		return isAllowedForCopying(query) && !Boolean.TRUE.equals(query.getProperty("-2509"));
	}

	/** A new query of the table chosen (or of the chosen query's table). */
	public void createQuery() {
		PBased table = tree.getCursoredObject();
		PBasedModel query = new PBasedModel();
		PropertySet options = new PropertySet();
		// A table node gives its own id and a query gives its first table. With nothing chosen the
		// list is empty, and define() returns without a dialog.
		options.putProperty("-16002", tableOf(table));
		query.putProperty("-1039", options);
		define(query, table, "KFWc0098a");
	}

	/** A copy of the chosen query under a new name. */
	public void createAnotherQuery() {
		PBased from = tree.getCursoredObject();
		PBasedModel query = new PBasedModel();
		for (Enumeration e = from.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			query.putProperty(key, from.getProperty(key));
		}
		// The copy is not shipped, so it can be edited and deleted.
		query.removeProperty("-2509");
		PBased options = (PBased) from.getProperty("-1039");
		// The options get a set of their own. keep() replacing the copy's attributes or formula
		// then leaves the original's options as they were.
		PropertySet copy = new PropertySet();
		for (Enumeration e = options.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			copy.putProperty(key, options.getProperty(key));
		}
		query.putProperty("-1039", copy);
		define(query, from, "KFWc0098b");
	}

	public void deleteQuery() {
		PBased query = tree.getSelectedObject();
		// The node leaves the tree only when the user confirms and the server deletes it.
		if (JOptionPane.showConfirmDialog(tree, query.getProperty("-1022") + "?", KfwBundle.getBundle().getString("KFWc0094"),
			JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION || !send(2, query))
			return;
		// The grid is cleared first so no later keep() saves the deleted query.
		if (query == shown)
			show(null);
		treeModel.removeNode(query);
		tree.rebuild(null);
	}

	public void editOK(EditEvent e) {
		// A refused cell keeps the dialog open.
		if (!keep())
			return;
		PBased q = tree.getSelectedObject();
		// Choosing an agent or a table ends like Cancel, with null.
		chosen = q != null && "QUERY".equals(q.getProperty("-1021")) ? q : null;
		end();
		close();
	}

	public void editCancel(EditEvent e) {
		end();
		close();
	}

	/** The text of the formula's FIRST or LAST predicate, or null when it has none. */
	public static String extractFirstLastFunction(Sequence formula) {
		ExpressionDefinition def = ExpressionHelper.decomposeFormula(formula);
		for (Enumeration lists = def != null ? def.elements() : null; lists != null && lists.hasMoreElements();)
			for (Enumeration e = ((ExpressionList) lists.nextElement()).elements(); e.hasMoreElements();) {
				ExpressionPredicate p = (ExpressionPredicate) e.nextElement();
				if (p.function().equals("FIRST") || p.function().equals("LAST"))
					return p.formPredicate(true, true, false, true);
			}
		return null;
	}

	private Hashtable context() {
		Hashtable c = new Hashtable();
		c.put(CONTEXT_DIALOG, this);
		return c;
	}

	/** The actions' target: the tree when a node is chosen. */
	private Object target() {
		return tree.getSelectedObject() != null ? tree : null;
	}

	private void sync() {
		for (int i = 0; i < ACTIONS.length; i++)
			buttons[i].setEnabled(new QueryActionHandler().isEnabled(context(), target(), new Object[] { ACTIONS[i] }));
		PBased q = tree.getSelectedObject();
		boolean isQuery = q != null && "QUERY".equals(q.getProperty("-1021"));
		buttons[3].setEnabled(isQuery && isAllowedForDeletion(q));
		// keep() runs only when the selection moves off the shown query. If it fails, select()
		// restores the selection; the resulting sync finds q == shown and does nothing.
		if (q != shown && keep())
			show(isQuery ? (PBasedModel) q : null);
		else if (q != shown)
			tree.select(shown);
	}

	/**
	 * The grid of the query's specification: its attributes ("-16003"; all of its table's when it
	 * names none) the columns, a list of its formula (the grid's "-17013") a row, and an empty row
	 * for a new predicate. The queries the server ships are shown, not changed.
	 */
	private void show(PBasedModel query) {
		shown = query;
		// Drops any grid state left from the previous query.
		gridState.removeProperty("-4050");
		PBasedTable spec = new PBasedTable();
		spec.setColumns(new Array());
		if (query == null) {
			grid.setModel(spec);
			grid.updateComponentFromModel(spec);
			return;
		}
		MutablePBased options = (MutablePBased) query.getProperty("-1039");
		String table = (String) tableOf(query).at(0);
		// A query naming no attributes gets all of its table's attributes written into its own
		// options, so later shows and saves see them.
		if (options.getProperty("-16003") == null) {
			Array all = new Array();
			for (Enumeration e = Attribute.getAttributesInGroup(null, (String) query.getProperty("-1032"), table, true).elements(); e.hasMoreElements();)
				all.add(((PBased) e.nextElement()).getProperty("-1020"));
			options.putProperty("-16003", all);
		}
		spec.putProperty("-1039", options);
		spec.putProperty("-1032", query.getProperty("-1032"));
		spec.putProperty("-16002", table);
		// The grid can be edited only where the query could be deleted, that is, when it is not
		// shipped and the user is permitted.
		grid.setModel(spec, isAllowedForDeletion(query));
		ExpressionDefinition formula = (ExpressionDefinition) spec.getProperty("-17013");
		for (Enumeration lists = formula != null ? formula.elements() : null; lists != null && lists.hasMoreElements();) {
			PBasedArray row = emptyRow(spec);
			for (Enumeration e = ((ExpressionList) lists.nextElement()).elements(); e.hasMoreElements();) {
				ExpressionPredicate p = (ExpressionPredicate) e.nextElement();
				// Quotes are stripped so 'ATTR' finds column ATTR. A predicate of an attribute
				// with no column is dropped.
				com.objectspace.jgl.Pair column = spec.locateColumn(p.id().replace("'", ""));
				if (column != null)
					row.put(((Integer) column.second).intValue(), p);
			}
			spec.add(row);
		}
		// The trailing empty row is where a new predicate is typed.
		spec.add(emptyRow(spec));
		grid.updateComponentFromModel(spec);
	}

	private static PBasedArray emptyRow(PBasedTable spec) {
		PBasedArray row = new PBasedArray();
		for (int i = 0; i < spec.getColumnCount(); i++)
			row.add("");
		return row;
	}

	/**
	 * The grid's checked columns (with their column functions) become the shown query's attributes,
	 * its predicates the query's formula ("-17007"), and the query is saved. False when the grid
	 * refuses a cell (it marks the cell): the query stays chosen.
	 */
	private boolean keep() {
		// With no query shown, or a read-only one, there is nothing to save.
		if (shown == null || !isAllowedForDeletion(shown))
			return true;
		try {
			grid.validate();
		} catch (InvalidObjException e) {
			JOptionPane.showMessageDialog(tree, KfwBundle.getBundle().getString("HC2_F_FILTER_INVALID_MSG"), KfwBundle.getBundle().getString("KFWc0098s"),
				JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Removed first so the state read below is the grid's fresh one.
		gridState.removeProperty("-4050");
		grid.updateStateFromComponent();
		PBased state = (PBased) gridState.getProperty("-4050");
		String[] checked = (String[]) state.getProperty("-4057");
		Array attributes = new Array();
		for (int i = 0; i < checked.length; i++)
			attributes.add(grid.updateVisRowWithFunctions(checked[i]));
		MutablePBased options = (MutablePBased) shown.getProperty("-1039");
		options.putProperty("-16003", attributes);
		ExpressionDefinition predicates = (ExpressionDefinition) state.getProperty("-4051");
		// With no predicates, the formula is removed rather than left as before.
		if (predicates != null)
			options.putProperty("-17007", ExpressionHelper.createExpressionSet(predicates, false, false));
		else
			options.removeProperty("-17007");
		// Operation 1 saves the query. On failure the query stays chosen.
		return send(1, shown);
	}

	private static Array tableOf(PBased node) {
		Array tables = new Array();
		// Table nodes use their id; queries use the first entry of their options' "-16002".
		// Anything else gives an empty list.
		if (node != null && "-16002".equals(node.getProperty("-1021")))
			tables.add(node.getProperty("-1020"));
		else if (node != null && node.getProperty("-1039") != null && ((Sequence) ((PBased) node.getProperty("-1039")).getProperty("-16002")).size() > 0)
			tables.add(((Sequence) ((PBased) node.getProperty("-1039")).getProperty("-16002")).at(0));
		return tables;
	}

	/** Names the query in the create dialog (again while a query has its name or id), then saves it and shows it under its table. */
	private void define(PBasedModel query, PBased selected, String title) {
		if (tableOf(query).size() == 0)
			return;
		for (;;) {
			// Cleared each pass, so closing the create dialog without a name ends the loop without
			// saving.
			query.removeProperty("-1022");
			new CreateQueryDialog((Container) getComponent(), query, selected, KfwBundle.getBundle().getString(title)).setVisible(true);
			if (query.getProperty("-1022") == null)
				return;
			// Each non-word character becomes "_". For example, "CPU Busy %" gives "Q_CPU_Busy__",
			// and "A-B" and "A B" both give "Q_A_B" and collide.
			query.putProperty("-1020", "Q_" + query.getProperty("-1022").toString().replaceAll("\\W", "_"));
			if (!exists(query))
				break;
			JOptionPane.showMessageDialog(tree, ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle").getString("MSG_NAME_EXISTS"),
				KfwBundle.getBundle().getString(title), JOptionPane.ERROR_MESSAGE);
		}
		query.putProperty("-1021", "QUERY");
		// Operation 10 creates the query. Only after success is it hung under the table node of
		// its first table; without such a node it stays out of the tree.
		if (send(10, query)) {
			for (Enumeration e = treeModel.elements(); e.hasMoreElements();) {
				PBased n = (PBased) e.nextElement();
				if ("-16002".equals(n.getProperty("-1021")) && n.getProperty("-1020").equals(tableOf(query).at(0))) {
					treeModel.addEdge(n, query, null);
					break;
				}
			}
			tree.rebuild(query);
		}
	}

	/** Whether a query of the tree has the query's name or id. */
	private static boolean exists(PBased query) {
		for (Enumeration e = treeModel.elements(); e.hasMoreElements();) {
			PBased n = (PBased) e.nextElement();
			// A match on either the name or the id counts.
			if ("QUERY".equals(n.getProperty("-1021")) && (query.getProperty("-1022").equals(n.getProperty("-1022")) || query.getProperty("-1020").equals(n.getProperty("-1020"))))
				return true;
		}
		return false;
	}

	/** The advanced options of the chosen query, then the query saved. */
	private void editOptions() {
		PBased q = tree.getSelectedObject();
		PBasedModel query = q instanceof PBasedModel ? (PBasedModel) q : null;
		if (query != null) {
			new AdvancedQueryOptionsDialog((Container) getComponent(), query, KfwBundle.getBundle().getString("KFWc0098k")).setVisible(true);
			// Saved with whatever the options dialog left, with or without changes.
			send(1, query);
		}
	}

	private boolean send(int operation, PBased query) {
		try {
			// keep and editOptions pass 1, deleteQuery 2, define 10. Only 2 sends the id without
			// the query.
			RequestFactory.makeRequest("REPORT", operation, "QUERY", query.getProperty("-1020"), operation == 2 ? null : query).execute();
			return true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(tree, e.toString(), KfwBundle.getBundle().getString("KFWc0098s"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	private static Sequence ask(String type, String objectType) throws Exception {
		PBasedRequest r = RequestFactory.makeRequest(type, 0, objectType, "");
		r.execute();
		Object o = r.getResult();
		// The result is either the sequence itself or a PBased holding it under "-21500".
		return (Sequence) (o instanceof Sequence ? o : ((PBased) o).getProperty("-21500"));
	}

	/** The agents of the applications, their attribute tables (same affinity) and the tables' queries under "Queries". */
	private void load() {
		PBasedModel root = node("Queries", "Queries", KfwBundle.getBundle().getString("KFWc0098aa"), null);
		treeModel = new PBasedTree();
		treeModel.addNode(root);
		try {
			Hashtable agents = new Hashtable(), tables = new Hashtable();
			for (Enumeration e = ask("ATTRIBUTE_TYPE", "-1032").elements(); e.hasMoreElements();) {
				PBased a = (PBased) e.nextElement();
				// Entries whose "-21503" is "*ALL" are no agent.
				if (!"*ALL".equals(a.getProperty("-21503")))
					agents.put(a.getProperty("-21501"), node(a.getProperty("-21501"), "AGENT", a.getProperty("-21503"), a.getProperty("-21501")));
			}
			for (Enumeration e = ask("ATTRIBUTE_TYPE", "-16002").elements(); e.hasMoreElements();) {
				PBased d = (PBased) e.nextElement();
				PBased agent = (PBased) agents.get(d.getProperty("-16004"));
				// The first table of an id wins. An agent is hung under the root only with its
				// first table, so agents without tables stay out.
				if (agent != null && !tables.containsKey(d.getProperty("-16002"))) {
					if (!treeModel.containsNode(agent))
						treeModel.addEdge(root, agent, null);
					tables.put(d.getProperty("-16002"), node(d.getProperty("-16002"), "-16002", d.getProperty("-16000"), d.getProperty("-16004")));
					treeModel.addEdge(agent, tables.get(d.getProperty("-16002")), null);
				}
			}
			for (Enumeration e = ask("REPORT", "QUERY").elements(); e.hasMoreElements();) {
				PBased q = (PBased) e.nextElement();
				// Copied into a PBasedModel so show() and the save steps can cast and edit it.
				// Queries whose table is not in the tree stay out.
				PBasedModel m = new PBasedModel();
				for (Enumeration k = q.propertyNames(); k.hasMoreElements();) {
					String key = (String) k.nextElement();
					m.putProperty(key, q.getProperty(key));
				}
				if (tableOf(m).size() > 0 && tables.get(tableOf(m).at(0)) != null)
					treeModel.addEdge(tables.get(tableOf(m).at(0)), m, null);
			}
		} catch (Exception e) {
			// On any failure the tree keeps what was loaded so far. The window does not exist yet,
			// so the message has no owner.
			JOptionPane.showMessageDialog(null, e.toString(), KfwBundle.getBundle().getString("KFWc0098aa"), JOptionPane.ERROR_MESSAGE);
		}
		tree.rebuild(null);
	}

	private static PBasedModel node(Object id, String type, Object name, Object affinity) {
		PBasedModel m = new PBasedModel();
		m.putProperty("-1020", id);
		m.putProperty("-1021", type);
		m.putProperty("-1022", name);
		if (affinity != null)
			m.putProperty("-1032", affinity);
		return m;
	}

	/** The query tree's actions' target. */
	public static class QueryTreeAdapter {
		/** The node the user points at and the one selected. */
		public interface QueryMngmt {
			PBased getCursoredObject();

			PBased getSelectedObject();
		}
	}

	/** The tree of the dialog: agents, their tables (same affinity), the tables' queries. */
	static class QueryTree extends JTree implements QueryTreeAdapter.QueryMngmt {
		QueryTree() {
			// A placeholder until rebuild() sets the real model.
			super(new DefaultMutableTreeNode());
			setRootVisible(false);
		}

		public PBased getCursoredObject() {
			// The cursored node is always the selected one.
			return getSelectedObject();
		}

		public PBased getSelectedObject() {
			TreePath p = getSelectionPath();
			return p == null ? null : (PBased) ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject();
		}

		public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean focus) {
			Object o = ((DefaultMutableTreeNode) value).getUserObject();
			return o instanceof PBased ? String.valueOf(((PBased) o).getProperty("-1022")) : "";
		}

		void rebuild(PBased select) {
			DefaultMutableTreeNode root = branch(QuerySelectionDialog.treeModel.getRootNode());
			setModel(new DefaultTreeModel(root));
			// Expanding adds rows, and getRowCount() is read on each pass, so every level opens.
			for (int i = 0; i < getRowCount(); i++)
				expandRow(i);
			select(select);
		}

		void select(PBased node) {
			for (int i = 0; node != null && i < getRowCount(); i++)
				if (((DefaultMutableTreeNode) getPathForRow(i).getLastPathComponent()).getUserObject() == node)
					setSelectionRow(i);
		}

		private static DefaultMutableTreeNode branch(Object node) {
			DefaultMutableTreeNode n = new DefaultMutableTreeNode(node);
			// A null enumeration counts as no children.
			for (Enumeration e = QuerySelectionDialog.treeModel.childNodes(node); e != null && e.hasMoreElements();)
				n.add(branch(e.nextElement()));
			return n;
		}
	}
}
