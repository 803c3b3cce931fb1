package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.MappedEvent;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPAppContext;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.UnaryPredicate;

import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Finds the navigator item and workspace a link or an event leads to and shows it.
 */
public final class WorkspaceLinkHelper {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("WorkspaceLinkHelper", "candle.fw.pres", "1.1");

	/** Target selection keys and the item property each is compared with. */
	private static final String[][] FILTERS = { { "object_id", "-1020" }, { "managed_system_name", "managed_system_name" },
		{ "hostname", "hostname" }, { "ip_address", "ip_address" }, { "smfid", "smfid" }, { "product_code", "product_code" } };

	private WorkspaceLinkHelper() {
	}

	/** The entry of the item's workspace group with the id (and group, when given); null when there is none. */
	public static PBased getWorkspaceDefToSwitchTo(Navigator nav, PBasedModel node, String group, String id) {
		PBased found = null;
		// The loop stops at the first matching entry, so later entries with the same id are never
		// returned.
		for (Enumeration e = nav.getWorkspaceGroup(node).elements(); found == null && e.hasMoreElements();) {
			PBased entry = (PBased) e.nextElement();
			// The group defaults to the one asked for, so an entry without "-1021" matches any
			// group.
			if (entry.getProperty("-1020").equals(id) && (group == null || group.equals(entry.getProperty("-1021", group))))
				found = entry;
		}
		return found;
	}

	/** Lets the user choose one of the items; answers whether one was chosen and the item with its path. */
	public static Pair ChooseTargetNode(Array nodes, PBasedTree tree, Context context, CNPAppContext appContext) {
		String[] names = new String[nodes.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = NamedAttributeHelper.getNAME((PBased) nodes.at(i));
		WindowAdapter frame = CNPClientMgr.getFrameAdapter(appContext);
		Object choice = JOptionPane.showInputDialog(frame == null ? null : (java.awt.Component) frame.getComponent(),
			KfwBundle.getBundle().getString("KFWg010"), KfwBundle.getBundle().getString("KFWa0001"), JOptionPane.QUESTION_MESSAGE,
			null, names, names.length > 0 ? names[0] : null);
		// A cancelled dialog returns null, which matches no name, so the answer is then FALSE with
		// an empty pair.
		for (int i = 0; i < names.length; i++)
			if (names[i] == choice)
				return new Pair(Boolean.TRUE, new Pair(nodes.at(i), tree.getPathForNode(nodes.at(i))));
		return new Pair(Boolean.FALSE, new Pair(null, null));
	}

	/**
	 * Shows the workspace the target selection names for the item it describes: the item of the
	 * navigator view ("navigator_id", else the current one) whose properties hold the selection's
	 * filters and whose type is the workspace type. Answers 0 when shown; unless quiet a missing
	 * target is told to the user.
	 */
	public static int LocateWorkspace(PropertySet selection, boolean quiet, CNPAppContext appContext) {
		Function f = unit.entry(entryOf.Public, "LocateWorkspace(PropertySet,boolean,CNPAppContext)");
		Navigator nav = CNPClientMgr.getNavigator(appContext);
		String viewId = (String) selection.getProperty("navigator_id");
		// The view is switched only when a "navigator_id" is given and differs from the current
		// view's "-1020".
		if (nav != null && viewId != null && (nav.getCurrentContext() == null || !viewId.equals(nav.getCurrentContext().getProperty("-1020"))))
			nav.switchNavigator(viewId, false);
		Context view = nav == null ? null : nav.getCurrentContext();
		final String type = (String) selection.getProperty("workspace_type");
		final PropertySet filters = new PropertySet();
		// Only keys present in the selection become filters, stored under the item property they
		// are compared with; "object_id" is compared with "-1020".
		for (int i = 0; i < FILTERS.length; i++)
			if (selection.getProperty(FILTERS[i][0]) != null)
				filters.putProperty(FILTERS[i][1], selection.getProperty(FILTERS[i][0]));
		Array nodes = view == null ? new Array() : find(view, new UnaryPredicate() {
			public boolean execute(Object node) {
				for (Enumeration e = filters.propertyNames(); e.hasMoreElements();) {
					String key = (String) e.nextElement();
					// String.valueOf turns a missing value into "null", and the comparison ignores
					// case. Every filter must match; with no filters only the type is checked.
					if (!String.valueOf(filters.getProperty(key)).equalsIgnoreCase(String.valueOf(((PBased) node).getProperty(key))))
						return false;
				}
				return type == null || type.equals(((PBased) node).getProperty("-1021A"));
			}
		});
		// A single match is used directly. With several, the user chooses, and a cancelled choice
		// leaves node null.
		PBasedModel node = nodes.size() == 1 ? (PBasedModel) nodes.at(0) : null;
		if (nodes.size() > 1) {
			Pair chosen = ChooseTargetNode(nodes, (PBasedTree) view.getModel(), view, appContext);
			node = (PBasedModel) ((Pair) chosen.second).first;
		}
		if (node == null) {
			// The message is shown only when nothing matched; a cancelled choice returns 1 without
			// one.
			if (!quiet && nodes.isEmpty())
				JOptionPane.showMessageDialog(null, ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle")
					.getString("MSG_LINK_TARGET_NOT_FOUND_TEXT"), KfwBundle.getBundle().getString("KFWa0001"), JOptionPane.ERROR_MESSAGE);
			return f.exitFunction(1);
		}
		String id = (String) view.getProperty("-1020");
		// The workspace type serves as the group the entry must match; def is null when no entry
		// has the "workspace_id".
		PBased def = getWorkspaceDefToSwitchTo(nav, node, type, (String) selection.getProperty("workspace_id"));
		if (Boolean.TRUE.equals(selection.getProperty("-2069a")))
			nav.openWorkspaceInNewWindow(def, node, id, (PropertyContextPool) selection.getProperty("LINK_CONTEXT"),
				Boolean.TRUE.equals(selection.getProperty("REUSE_WINDOW")));
		else
			nav.selectWorkspace(id, node, def, true, selection.getProperty("HISTORY_ELEMENT_ID") == null);
		return f.exitFunction(0);
	}

	/** The items of the view's tree the predicate holds for. */
	private static Array find(Context view, UnaryPredicate predicate) {
		Array found = new Array();
		if (view.getModel() instanceof PBasedTree) {
			PBasedTree tree = (PBasedTree) view.getModel();
			for (Enumeration e = tree.findNode(tree.getRootNode(), 2, predicate); e != null && e.hasMoreElements();)
				found.add(e.nextElement());
			// The root is tested on its own and put first unless the search already returned it,
			// so it appears once at most.
			if (tree.getRootNode() != null && predicate.execute(tree.getRootNode()) && found.count(tree.getRootNode()) == 0)
				found.pushFront(tree.getRootNode());
		}
		return found;
	}

	/** The situation's event from the source (and display item) that an item of the main navigator view holds. */
	public static MappedEvent LookupEventFor(final String situation, String uuid, String source, String displayItem) {
		Navigator nav = Workplace.getWorkplace() == null ? null : Workplace.getWorkplace().getNavigator();
		Context view = nav == null ? null : nav.getCurrentContext();
		if (!(view instanceof SGraphContext))
			return null;
		// This predicate accepts every item, so each item of the view is searched for the event.
		Array nodes = find(view, new UnaryPredicate() {
			public boolean execute(Object node) {
				return true;
			}
		});
		for (Enumeration e = nodes.elements(); e.hasMoreElements();) {
			MappedEvent event = ((SGraphContext) view).locateEventInNode((PBased) e.nextElement(), situation, source, displayItem);
			// The uuid counts as matching when either side lacks one; the first such event in item
			// order wins.
			if (event != null && (uuid == null || event.uuid == null || uuid.equals(event.uuid)))
				return event;
		}
		return null;
	}

	/**
	 * Shows the event results workspace (group "EVENT") for the situation's event from the source:
	 * answers 0 when shown, 1 when the event or its item is not found.
	 */
	public static int LocateEventResultsWorkspace(String situation, String uuid, String source, String displayItem, Navigator nav,
		boolean parentFrozen) {
		MappedEvent event = LookupEventFor(situation, uuid, source, displayItem);
		Context view = nav == null ? null : nav.getCurrentContext();
		// Also answers 1 when no navigator is given.
		if (event == null || view == null)
			return 1;
		// The item is built here, not looked up; it carries the event and its keys for the "EVENT"
		// workspace.
		PBasedModel model = new PBasedModel(situation, "EVENT", situation);
		model.putProperty("-1021A", "EVENT");
		model.putProperty("ISITSTSH.SITNAME", situation);
		model.putProperty("ISITSTSH.ORIGINNODE", source);
		model.putProperty("-16508", event.uuid);
		model.putProperty("-16503", displayItem);
		model.putProperty("EVENT", event);
		model.putProperty("EVENTCONSOLE_FREEZEPARENT", parentFrozen);
		nav.selectWorkspace((String) view.getProperty("-1020"), model, null, false, true);
		return 0;
	}
}
