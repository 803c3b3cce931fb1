package candle.fw.pres.wizards;

import candle.fw.FW_Globals;
import candle.fw.model.Link;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.pres.Workspace;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.util.Enumeration;

/**
 * What the {@link LinkWizard} gathers: the task (0 create, 1 modify, 2 delete), the link's name,
 * description, type (0 absolute, 1 relative, 2 dynamic: the target id's "SELECTION_MODE") and
 * target, the links chosen to modify or delete, and the link itself with its symbols and filters.
 * A new link keeps the source context of the workspace it is made in.
 */
public class LinkWizardModel {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("LinkWizardModel", "candle.fw.pres.wizards", "1.0");

	static final String[] MODES = { "ABSOLUTE", "RELATIVE", "DYNAMIC" };

	private final Workspace workspace;
	/**
	 * Starts at -1 so the constructor's setTask(0) is not skipped by the equality check and sets
	 * up every field.
	 */
	private int task = -1;
	private int type;
	private String name;
	private String description;
	private Link link;
	private PBased targetWorkspaceDef;
	private PBasedArray targetId;
	private boolean noTarget;
	private boolean checkAffinityVersion;
	private PBased[] selectedLinks;
	private PropertySet filterAssigns;

	/** The link's symbols while a chooser shows them. */
	PropertySet tmpSymbolAssigns;

	public LinkWizardModel(Workspace workspace) {
		this.workspace = workspace;
		setTask(0);
	}

	public Workspace getWorkspace() {
		return workspace;
	}

	public int getTask() {
		return task;
	}

	/** Another task starts afresh: a new link for create, none chosen for modify or delete. */
	public void setTask(int task) {
		// Choosing the current task again keeps everything gathered; only a change resets.
		if (task == this.task)
			return;
		Function f = unit.entry(entryOf.Public, "setTask(int)");
		this.task = task;
		selectedLinks = null;
		name = description = "";
		type = 0;
		link = new Link();
		PropertyContextPool pool = workspace.getModelContext();
		// Without a model context the new link has no saved source context.
		if (pool != null)
			link.saveSourceContext(pool);
		filterAssigns = new PropertySet();
		checkAffinityVersion = false;
		noTarget = false;
		// Must come after type is reset, because setTarget reads type for SELECTION_MODE.
		setTarget(null, new Object[0], null);
		f.exit();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
		// type must be 0 to 2 or MODES throws. Only a dynamic link may have no target, so any
		// other type clears noTarget.
		targetId.putProperty("SELECTION_MODE", MODES[type]);
		if (type != 2)
			noTarget = false;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Link getLink() {
		return link;
	}

	public PropertySet getSymbolAssigns() {
		// Null until something puts "SYMBOL_ASSIGNS" on the link.
		return (PropertySet) link.getProperty("SYMBOL_ASSIGNS");
	}

	public PBasedList getPropertyAssigns() {
		if (link.getProperty("PROPERTY_ASSIGNS") == null)
			link.putProperty("PROPERTY_ASSIGNS", new PBasedList());
		return (PBasedList) link.getProperty("PROPERTY_ASSIGNS");
	}

	public PropertySet getFilterAssigns() {
		return filterAssigns;
	}

	public void setFilterAssigns(PropertySet filterAssigns) {
		this.filterAssigns = filterAssigns;
	}

	public boolean hasNoTarget() {
		return noTarget;
	}

	/** A dynamic link may name no workspace: the target is then found by its filters alone. */
	public void setNoTarget(boolean noTarget) {
		this.noTarget = noTarget;
		// Turning noTarget off keeps the current, empty target until one is chosen.
		if (noTarget)
			setTarget(null, new Object[0], null);
	}

	public boolean checkAffinityVersion() {
		return checkAffinityVersion;
	}

	public void setCheckAffinityVersion(boolean check) {
		checkAffinityVersion = check;
	}

	public PBased getTargetWorkspaceDef() {
		return targetWorkspaceDef;
	}

	public PBasedArray getTargetId() {
		return targetId;
	}

	/**
	 * The target: the workspace of the navigator view's item at the end of the path. Each item of the
	 * path gives a field of the target id: its id ("-1020"), name and, under "-1045", its type and
	 * affinity, which a relative link matches.
	 */
	public void setTarget(String viewId, Object[] path, PBased workspaceDef) {
		// Each call builds a new array; a link already given the previous one keeps it.
		targetId = new PBasedArray();
		for (int i = 0; i < path.length; i++) {
			PBased node = (PBased) path[i];
			PropertySet field = new PropertySet(), data = new PropertySet();
			field.putProperty("-1020", node.getProperty("-1020"));
			field.putProperty("-1022", NamedAttributeHelper.getNAME(node));
			data.putProperty("-1021A", node.getProperty("-1021A"));
			// "-1032" is copied only when present, so findTargetAffinity sees null for items
			// without it.
			if (node.getProperty("-1032") != null)
				data.putProperty("-1032", node.getProperty("-1032"));
			field.putProperty("-1045", data);
			targetId.add(field);
		}
		if (viewId != null)
			targetId.putProperty("-5001", viewId);
		if (workspaceDef != null)
			targetId.putProperty("-10105", workspaceDef);
		targetId.putProperty("SELECTION_MODE", MODES[type]);
		targetWorkspaceDef = workspaceDef;
	}

	public PBased[] getSelectedLinks() {
		return selectedLinks;
	}

	/** The links to modify or delete; a link to modify gives the wizard its name, type and filters. */
	public void setSelectedLinks(PBased[] links) {
		selectedLinks = links;
		// For delete, or an empty selection, the links are only stored; a null array throws here.
		if (task != 1 || links.length == 0)
			return;
		PBased chosen = links[0];
		// A new Link and target id are built from the chosen entry's "-2081" link and set on each
		// other, and later edits go to these.
		link = new Link((Link) chosen.getProperty("-2081"), true);
		targetId = new PBasedArray((PBasedArray) link.getTargetId(), true);
		link.setTargetId(targetId);
		name = String.valueOf(chosen.getProperty("-2078", ""));
		description = String.valueOf(chosen.getProperty("-2072", ""));
		// Scans DYNAMIC, then RELATIVE, and stops at 0: "RELATIVE" gives 1, while a missing or
		// unknown SELECTION_MODE gives 0.
		for (type = MODES.length - 1; type > 0 && !MODES[type].equals(targetId.getProperty("SELECTION_MODE")); type--)
			;
		filterAssigns = new PropertySet();
		PBased filters = (PBased) targetId.getProperty("FILTER_ASSIGNS");
		// No "FILTER_ASSIGNS" leaves the set empty. Entries are copied one by one, so editing
		// filterAssigns leaves the target id's own set as it was until commit puts them back.
		for (Enumeration e = filters == null ? null : filters.propertyNames(); e != null && e.hasMoreElements();) {
			String key = (String) e.nextElement();
			filterAssigns.putProperty(key, filters.getProperty(key));
		}
		checkAffinityVersion = "Y".equals(chosen.getProperty("-2077"));
		// setTarget writes "-10105" only for a non-null workspace definition, so its absence means
		// the link was saved with no target.
		noTarget = targetId.getProperty("-10105") == null;
		targetWorkspaceDef = (PBased) targetId.getProperty("-10105");
	}
}
