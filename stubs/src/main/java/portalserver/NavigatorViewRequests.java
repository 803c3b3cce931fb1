// Part of the portal server stand-in: the navigator views users build (custom topologies).
package portalserver;

import candle.fw.corba.Encoder;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.util.SecurityKey;

import com.objectspace.jgl.Array;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.omg.CORBA.Any;

/**
 * TOPOLOGY requests of the navigator views: "-1023" lists the seeded views (usage "-5008" 0, not
 * editable "-1036") and those created here (usage 1, 2...). A created view is a tree of items; its
 * sub-operations ("-2031"): 1 creates (op 10; op 1 updates the name and description), 2 removes
 * it, 3 adds an item (op 10, under "-5006") or updates one (op 1, "-17005" assigned managed systems,
 * "MEMBERS" managed system lists), 4 removes an item ("NODE" from parent "ATTACH"), 7 attaches the
 * branch "-5007" of view "-5001" under "-5006". Getting a view: "NODE" roots the tree there,
 * "-1049" keeps that many levels below the root; nodes carry their child count "-1048" and the
 * usages of the views holding them "-5009", the root the times it occurs "-5014"; with "-2017"
 * the item itself is answered. Object type "ITEM" gives an item (constraint ending in "-1020")
 * with its assigned systems' trees. Users get the seeded views assigned ("-12107") when they have
 * none. The navigator items' types get the actions of navigatorviews.txt.
 */
class NavigatorViewRequests {

	static class View {
		final PropertySet desc = new PropertySet();
		final Map<String, PropertySet> items = new HashMap<>();
		final Map<String, List<String>> kids = new HashMap<>();
		String root;
	}

	private final PortalServer.Handler topology, user;
	private final Map<String, View> views = new LinkedHashMap<>();
	private int created, made;

	NavigatorViewRequests(PortalServer server) {
		for (String[] f : PortalServer.records("navigatorviews.txt")) {
			if (f[0].equals("workspace")) {
				server.addWorkspaceRecord(f);
				continue;
			}
			PropertySet a = new PropertySet();
			String[] keys = { "-1020", "-1021", "-1022", "-3000" };
			for (int i = 0; i < keys.length; i++)
				a.putProperty(keys[i], f[i + 2]);
			Array args = new Array();
			args.add(f[6]);
			a.putProperty("-1027", args);
			server.addAction(f[1], a);
		}
		topology = server.handler("TOPOLOGY");
		user = server.handler("USER");
		server.handle("TOPOLOGY", this::topology);
		server.handle("USER", this::user);
	}

	private static Map<String, Any> request(String type, int op, String objectType, String id) {
		Map<String, Any> r = new HashMap<>();
		Object[] values = { type, Integer.valueOf(op), objectType, id };
		String[] keys = { "-2001", "-2030", "-2002", "-2003" };
		for (int i = 0; i < keys.length; i++)
			r.put(keys[i], Encoder.objectToAny(values[i]));
		return r;
	}

	private static Object unwrap(Object o) {
		return o instanceof PortalServer.Serialized ? ((PBased) o).getProperty("-2051") : o;
	}

	private static PortalServer.Failure failure(String text) {
		PortalServer.Failure f = new PortalServer.Failure(-109, text);
		f.props.putProperty("-2101a", Integer.valueOf(-103));
		return f;
	}

	//=========================== views ======================================

	/** The seeded views (usage 0, 1... in their order, not editable) followed by the created ones. */
	private synchronized Array viewList() throws PortalServer.Failure {
		Array list = new Array();
		Array seeded = (Array) topology.handle(request("TOPOLOGY", 0, "-1023", ""));
		for (int i = 0; i < seeded.size(); i++) {
			PropertySet v = new PropertySet((PropertySet) seeded.at(i));
			v.putProperty("-5008", Integer.valueOf(i));
			v.putProperty("-1036", Boolean.FALSE);
			list.add(v);
		}
		for (View v : views.values())
			list.add(new PropertySet(v.desc));
		return list;
	}

	private PBasedTree seededTree(PBased view) throws PortalServer.Failure {
		return (PBasedTree) unwrap(topology.handle(request("TOPOLOGY", 0, (String) view.getProperty("-5003"), (String) view.getProperty("-1020"))));
	}

	/** The usages of the views holding the node. */
	private Array usages(String id) throws PortalServer.Failure {
		Array found = new Array();
		for (Enumeration e = viewList().elements(); e.hasMoreElements();) {
			PBased v = (PBased) e.nextElement();
			View own = views.get(v.getProperty("-1020"));
			if (own != null ? own.items.containsKey(id) : find(seededTree(v), id) != null)
				found.add(v.getProperty("-5008"));
		}
		return found;
	}

	private static PBased find(PBasedTree tree, String id) {
		PropertySet key = new PropertySet();
		key.putProperty("-1020", id);
		return tree.findFirstNode(key);
	}

	private synchronized Object topology(Map<String, Any> r) throws PortalServer.Failure {
		int op = PortalServer.operation(r);
		String type = String.valueOf(PortalServer.get(r, "-2002")), id = PortalServer.id(r);
		Object sub = PortalServer.constraint(r, "-2031");
		View view = views.get(id);
		if (op == 0 && type.equals("-1023"))
			return viewList();
		if (op == 0 && type.equals("ITEM"))
			return item(r);
		if (sub == null && view == null)
			return op == 0 && PortalServer.constraint(r, "NODE") != null ? cut(r, id, null) : topology.handle(r);
		if (op == 10 && Integer.valueOf(1).equals(sub))
			return create((PBased) PortalServer.get(r, "$OBJECT$"));
		if (view == null)
			throw failure("No navigator view " + id + " to change");
		PBased object = (PBased) PortalServer.get(r, "$OBJECT$");
		switch (op * 100 + (sub == null ? 0 : ((Number) sub).intValue())) {
		case 0:
			return PortalServer.constraint(r, "-2017") != null ? described(view, (String) PortalServer.constraint(r, "NODE")) : cut(r, id, view);
		case 101:
			named(String.valueOf(object.getProperty("-1022")), id);
			view.desc.putProperty("-1022", object.getProperty("-1022"));
			view.desc.putProperty("-1023", object.getProperty("-1023", ""));
			view.items.get(view.root).putProperty("-1022", object.getProperty("-1022"));
			return null;
		case 202:
			views.remove(id);
			return null;
		case 1003:
			return addItem(view, (String) PortalServer.constraint(r, "-5006"), object);
		case 103:
			PropertySet item = view.items.get(object.getProperty("-1020"));
			if (item != null)
				assign(item, object);
			return null;
		case 204:
			removeItem(view, (String) PortalServer.constraint(r, "ATTACH"), (String) PortalServer.constraint(r, "NODE"));
			return null;
		case 107:
			attach(view, (String) PortalServer.constraint(r, "-5001"), (String) PortalServer.constraint(r, "-5006"),
				(String) PortalServer.constraint(r, "-5007"));
			return null;
		}
		throw failure("Operation " + op + "/" + sub + " not supported for navigator views");
	}

	/** A name no other view has (letter case aside). */
	private void named(String name, String except) throws PortalServer.Failure {
		for (Enumeration e = viewList().elements(); e.hasMoreElements();) {
			PBased v = (PBased) e.nextElement();
			if (name.equalsIgnoreCase(String.valueOf(v.getProperty("-1022"))) && !v.getProperty("-1020").equals(except)) {
				PortalServer.Failure f = failure("A navigator view named " + name + " exists");
				f.props.putProperty("-2101a", Integer.valueOf(-21001));
				throw f;
			}
		}
	}

	private Object create(PBased def) throws PortalServer.Failure {
		String name = String.valueOf(def.getProperty("-1022")).trim();
		if (name.length() == 0)
			throw failure("A navigator view needs a name");
		named(name, null);
		View v = new View();
		String id = "NAVVIEW" + ++created;
		Object[] values = { id, name, def.getProperty("-1023", ""), "STATEFUL", Integer.valueOf(viewList().size() - views.size() + made++),
			def.getProperty("-1036", Boolean.TRUE), v.root = id + "_ROOT" };
		String[] keys = { "-1020", "-1022", "-1023", "-5003", "-5008", "-1036", "-5004" };
		for (int i = 0; i < keys.length; i++)
			v.desc.putProperty(keys[i], values[i]);
		v.items.put(v.root, item(v.root, name, ""));
		views.put(id, v);
		PBasedTree tree = tree(v, v.root, 0);
		put(tree, v.desc);
		tree.putProperty("-1020", id);
		return new PortalServer.Serialized(tree);
	}

	/** Copies the properties (those with values) but the id and kind. */
	private static void put(PBasedModel to, PBased from) {
		for (Enumeration e = from.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			Object value = from.getProperty(key);
			if (value != null && !key.equals("-1020") && !key.equals("-1021"))
				to.putProperty(key, value);
		}
	}

	private static PropertySet item(String id, Object name, Object description) {
		PropertySet p = new PropertySet();
		Object[] values = { id, "NAVITEM", name, description, "kfw.NavigatorItem" };
		String[] keys = { "-1020", "-1021", "-1022", "-1023", "-1021A" };
		for (int i = 0; i < keys.length; i++)
			p.putProperty(keys[i], values[i]);
		return p;
	}

	//=========================== items ======================================

	private Object addItem(View v, String parent, PBased def) throws PortalServer.Failure {
		if (!v.items.containsKey(parent))
			throw failure("No navigator item " + parent);
		String name = String.valueOf(def.getProperty("-1022", "")).trim();
		if (name.length() == 0)
			throw failure("A navigator item needs a name");
		String id = v.desc.getProperty("-1020") + "_ITEM" + ++created;
		PropertySet item = item(id, name, def.getProperty("-1023", ""));
		assign(item, def);
		v.items.put(id, item);
		v.kids.computeIfAbsent(parent, k -> new ArrayList<>()).add(id);
		PBasedTree tree = new PBasedTree();
		PBasedModel p = node(v, parent);
		tree.addNode(p);
		tree.addEdge(p, node(v, id), null);
		return new PortalServer.Serialized(tree);
	}

	/** Takes the item's name, description, assigned systems ("-17005") and lists ("MEMBERS"), include flags. */
	private static void assign(PropertySet item, PBased def) {
		for (String key : new String[] { "-1022", "-1023", "-17005", "MEMBERS", "-1120", "-1121", "-1122" })
			if (def.getProperty(key) != null && !(key.equals("-1022") && def.getProperty(key).toString().trim().length() == 0))
				item.putProperty(key, def.getProperty(key));
	}

	private void removeItem(View v, String parent, String id) throws PortalServer.Failure {
		List<String> kids = v.kids.get(parent);
		if (kids == null || !kids.remove(id))
			throw failure("Navigator item " + id + " is not below " + parent);
		drop(v, id);
	}

	/** Drops the item and its branch from the view unless another parent still holds it. */
	private static void drop(View v, String id) {
		for (List<String> kids : v.kids.values())
			if (kids.contains(id))
				return;
		v.items.remove(id);
		for (String kid : v.kids.getOrDefault(id, new ArrayList<>()).toArray(new String[0])) {
			v.kids.get(id).remove(kid);
			drop(v, kid);
		}
		v.kids.remove(id);
	}

	/** Copies the branch of the source view under the node of the view. */
	private void attach(View v, String source, String to, String from) throws PortalServer.Failure {
		if (!v.items.containsKey(to))
			throw failure("No navigator item " + to);
		if (from.equals(to) || isBelow(v, from, to))
			throw failure("A navigator item cannot be attached below itself");
		if (v.kids.getOrDefault(to, new ArrayList<>()).contains(from))
			throw failure("The item is attached here already");
		View src = views.get(source);
		PBasedTree tree = null;
		for (Enumeration e = src != null ? null : viewList().elements(); e != null && e.hasMoreElements();) {
			PBased d = (PBased) e.nextElement();
			if (d.getProperty("-1020").equals(source))
				tree = seededTree(d);
		}
		if (src == null && (tree == null || find(tree, from) == null) || src != null && !src.items.containsKey(from))
			throw failure("No navigator item " + from + " in view " + source);
		copy(v, src, tree, from);
		v.kids.computeIfAbsent(to, k -> new ArrayList<>()).add(from);
	}

	private static boolean isBelow(View v, String top, String id) {
		for (String kid : v.kids.getOrDefault(top, new ArrayList<>()))
			if (kid.equals(id) || isBelow(v, kid, id))
				return true;
		return false;
	}

	private static void copy(View v, View src, PBasedTree tree, String id) {
		PropertySet item = new PropertySet();
		PBased n = src != null ? src.items.get(id) : find(tree, id);
		for (Enumeration e = n.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (!key.matches("-5001|-2400|-1048|-5009|-5014"))
				item.putProperty(key, n.getProperty(key));
		}
		v.items.putIfAbsent(id, item);
		List<String> kids = v.kids.computeIfAbsent(id, k -> new ArrayList<>());
		for (Enumeration e = src != null ? java.util.Collections.enumeration(src.kids.getOrDefault(id, new ArrayList<>())) : tree.childNodes(n);
			e != null && e.hasMoreElements();) {
			Object kid = e.nextElement();
			String kidId = kid instanceof PBased ? (String) ((PBased) kid).getProperty("-1020") : (String) kid;
			copy(v, src, tree, kidId);
			if (!kids.contains(kidId))
				kids.add(kidId);
		}
	}

	//=========================== trees ======================================

	private PBasedModel node(View v, String id) throws PortalServer.Failure {
		PropertySet p = v.items.get(id);
		PBasedModel n = new PBasedModel(id, (String) p.getProperty("-1021"), (String) p.getProperty("-1022"));
		put(n, p);
		n.putProperty("-1048", Integer.valueOf(v.kids.getOrDefault(id, new ArrayList<>()).size()));
		n.putProperty("-5009", usages(id));
		if (p.getProperty("MEMBERS") instanceof Array && ((Array) p.getProperty("MEMBERS")).size() > 0)
			n.putProperty("-1103", Boolean.TRUE);
		return n;
	}

	/** The view's tree from the node, levels below it (all when negative). */
	private PBasedTree tree(View v, String id, int levels) throws PortalServer.Failure {
		PBasedTree tree = new PBasedTree();
		PBasedModel root = node(v, id);
		tree.addNode(root);
		grow(v, tree, root, levels);
		return tree;
	}

	private void grow(View v, PBasedTree tree, PBasedModel parent, int levels) throws PortalServer.Failure {
		if (levels == 0)
			return;
		for (String kid : v.kids.getOrDefault(parent.getProperty("-1020"), new ArrayList<>())) {
			PBasedModel n = node(v, kid);
			tree.addEdge(parent, n, null);
			grow(v, tree, n, levels - 1);
		}
	}

	/** A view's tree as asked: rooted at "NODE", "-1049" levels deep; a seeded view's from its own tree. */
	private Object cut(Map<String, Any> r, String id, View v) throws PortalServer.Failure {
		String at = (String) PortalServer.constraint(r, "NODE");
		Object depth = PortalServer.constraint(r, "-1049");
		int levels = depth instanceof Number ? ((Number) depth).intValue() : -1;
		PBasedTree tree;
		if (v != null) {
			if (at != null && !v.items.containsKey(at))
				throw failure("No navigator item " + at + " in view " + id);
			tree = tree(v, at != null ? at : v.root, levels);
		} else {
			PBasedTree full = (PBasedTree) unwrap(topology.handle(r));
			PBased top = find(full, at);
			if (top == null)
				throw failure("No navigator item " + at + " in view " + id);
			tree = new PBasedTree();
			copyTree(full, tree, top, null, levels);
		}
		PBased root = (PBased) tree.getRootNode();
		int count = 0;
		for (Enumeration e = tree.nodes(); e.hasMoreElements();)
			if (root.getProperty("-1020").equals(((PBased) e.nextElement()).getProperty("-1020")))
				count++;
		((PBasedModel) root).putProperty("-5014", Integer.valueOf(count));
		tree.putProperty("-1020", id);
		return new PortalServer.Serialized(tree);
	}

	private void copyTree(PBasedTree from, PBasedTree to, PBased n, PBasedModel parent, int levels) throws PortalServer.Failure {
		PBasedModel c = new PBasedModel(n.getProperty("-1020"), (String) n.getProperty("-1021"), (String) n.getProperty("-1022"));
		put(c, n);
		c.putProperty("-1048", Integer.valueOf(from.childNodeCount(n)));
		c.putProperty("-5009", usages((String) n.getProperty("-1020")));
		if (parent == null)
			to.addNode(c);
		else
			to.addEdge(parent, c, null);
		for (Enumeration e = levels == 0 ? null : from.childNodes(n); e != null && e.hasMoreElements();)
			copyTree(from, to, (PBased) e.nextElement(), c, levels - 1);
	}

	/** The item as the item properties dialog reads it: its assigned systems ("-1043") and lists ("NODELIST"). */
	private Object described(View v, String id) throws PortalServer.Failure {
		PropertySet item = v.items.get(id);
		if (item == null)
			throw failure("No navigator item " + id);
		PropertySet d = new PropertySet(item);
		Array systems = new Array(), lists = new Array();
		Object assigned = item.getProperty("-17005");
		for (Object name : assigned instanceof String[] ? (String[]) assigned : new String[0]) {
			PropertySet s = new PropertySet();
			s.putProperty("-1020", name);
			(((String) name).startsWith("*") || !isSystem((String) name) ? lists : systems).add(s);
		}
		d.putProperty("-1043", systems);
		d.putProperty("NODELIST", lists);
		return d;
	}

	private boolean isSystem(String name) throws PortalServer.Failure {
		return usages(name).size() > 0 && ((Number) usages(name).at(0)).intValue() == 0;
	}

	/** An item with the trees of its assigned managed systems below it. */
	private Object item(Map<String, Any> r) throws PortalServer.Failure {
		PropertySet c = (PropertySet) PortalServer.get(r, "-2006");
		String id = null;
		for (Enumeration e = c == null ? null : c.propertyNames(); e != null && e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (key.endsWith("-1020"))
				id = String.valueOf(c.getProperty(key));
		}
		for (View v : views.values())
			if (v.items.containsKey(id)) {
				PBasedTree tree = new PBasedTree();
				PBasedModel root = node(v, id);
				tree.addNode(root);
				Object assigned = v.items.get(id).getProperty("-17005");
				for (Object name : assigned instanceof String[] ? (String[]) assigned : new String[0]) {
					Map<String, Any> q = request("TOPOLOGY", 0, "SYSTEM", "");
					PropertySet only = new PropertySet();
					only.putProperty("ManagedSystem:-1020", name);
					q.put("-2006", Encoder.objectToAny(only));
					PBasedTree sys = (PBasedTree) unwrap(topology.handle(q));
					copyTree(sys, tree, (PBased) sys.getRootNode(), root, -1);
				}
				return new PortalServer.Serialized(tree);
			}
		throw failure("No navigator item " + id);
	}

	//=========================== users and actions ==========================

	/**
	 * A user without assigned views gets the seeded ones; assigned views are given as they are now
	 * (the user's base node "-5004" kept), those no longer kept are dropped.
	 */
	private synchronized Object user(Map<String, Any> r) throws PortalServer.Failure {
		if (PortalServer.operation(r) == 0 && !PortalServer.id(r).equals("*"))
			for (String id : new String[] { PortalServer.id(r), clear(PortalServer.id(r)) })
				try {
					PBased u = (PBased) user.handle(request("USER", 0, "", id));
					Array assigned = new Array(), known = viewList(), had = (Array) u.getProperty("-12107");
					for (Enumeration e = had == null ? known.elements() : had.elements(); e.hasMoreElements();) {
						PBased a = (PBased) e.nextElement();
						for (int i = 0; i < known.size(); i++) {
							PropertySet current = (PropertySet) known.at(i);
							if (a.getProperty("-1020").equals(current.getProperty("-1020"))
								&& (had != null || Integer.valueOf(0).equals(current.getProperty("-5008")))) {
								current.putProperty("-5004", a.getProperty("-5004", current.getProperty("-5004")));
								assigned.add(current);
							}
						}
					}
					Map<String, Any> save = request("USER", 1, "USER", id);
					PropertySet c = new PropertySet(), given = new PropertySet();
					given.putProperty("-12107", assigned);
					c.putProperty("USER", given);
					save.put("-2006", Encoder.objectToAny(c));
					user.handle(save);
					break;
				} catch (PortalServer.Failure notKept) {
					// the logon dialog sends the user id in its protected form
				}
		return user.handle(r);
	}

	private static String clear(String id) {
		try {
			return SecurityKey.unprotectString(id);
		} catch (IllegalArgumentException e) {
			return id;
		}
	}
}
