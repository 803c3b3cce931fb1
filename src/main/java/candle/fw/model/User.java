package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.util.AffinityHelper;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.Pair;

import java.util.Enumeration;

/**
 * A user or, when the id starts with "*", a user group, as the server describes it: "-12000" id,
 * "-1022" name, "-2012" and "-2012a" permissions (own and from groups; a permission key
 * "REALM/OBJECTID/OBJECTNAME/PERMISSION" holds TRUE when granted), "-1032" allowed applications,
 * "-12107" and "-12107a" assigned navigator views, "-12109" members, "-12110" groups it is a
 * member of.
 */
public class User extends PBasedModel {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	public static final int KEY_PART_COUNT = 4;
	public static final int KEY_REALM_INDEX = 0;
	public static final int KEY_OBJECTID_INDEX = 1;
	public static final int KEY_OBJECTNAME_INDEX = 2;
	public static final int KEY_PERMISSION_INDEX = 3;
	public static final String KEY_SEPARATOR = "/";

	/** Permission every other permission on an object depends on. */
	private static final String VIEW = "VIEW";
	private static final String[] PERMISSIONS = { VIEW, "MODIFY", "CONFIGURE", "LAUNCH", "ATTACH", "START_STOP", "MANAGE", "ADMINMODE", "AUTHORMODE" };

	/**
	 * Transient, so a deserialised user has no member sets until getMembers rebuilds them.
	 */
	private transient boolean dirty;
	private transient OrderedSet members;
	private transient OrderedSet membersOf;

	public User(String userId) {
		super(userId, User.class.getName());
		putProperty("-12000", userId);
	}

	public User(String userId, String password) {
		this(userId);
		// A null password leaves "-12103" unset.
		if (password != null)
			putProperty("-12103", password);
	}

	public User(User source) {
		super(source, true);
	}

	/** An allowed application: display name and affinity. */
	public static class UserAppEntry extends Pair {
		public UserAppEntry(Object displayName, Object affinity) {
			super(displayName, affinity);
		}

		public String getAppMask() {
			return (String) second;
		}
	}

	/** The installed applications the user may see, as {@link UserAppEntry} elements. */
	public static Array GetAllowedApplications(User user) {
		Array result = new Array();
		Array installed = AffinityHelper.getInstalledApplicationMap();
		// A null user or a missing installed map gives an empty array, not null.
		if (user != null && installed != null) {
			for (Enumeration e = installed.elements(); e.hasMoreElements();) {
				Pair app = (Pair) e.nextElement();
				if (user.isApplicationAllowed((String) app.second))
					result.add(new UserAppEntry(app.first, app.second));
			}
		}
		return result;
	}

	//=========================== permission keys ============================

	public static String[] getKeyParts(String key) {
		String[] parts = new String[KEY_PART_COUNT];
		// The limit of 4 keeps any further separators in the last part, and missing parts become
		// "". For example, "R/O" gives {"R", "O", "", ""}.
		String[] split = key.split(KEY_SEPARATOR, KEY_PART_COUNT);
		for (int i = 0; i < KEY_PART_COUNT; i++)
			parts[i] = i < split.length ? split[i] : "";
		return parts;
	}

	public static String getFullKey(String[] keyParts) {
		// Together with getKeyParts this pads short keys: "R/O" comes back as "R/O//".
		return String.join(KEY_SEPARATOR, keyParts);
	}

	/** The permissions of the same object that depend on the given one. */
	public static Array getPermissionXRef(String permission) {
		Array result = new Array();
		String[] parts = getKeyParts(permission);
		if (VIEW.equals(parts[KEY_PERMISSION_INDEX])) {
			// Starts at 1 to skip VIEW itself, so a view key yields the other eight permissions
			// and any other key yields nothing.
			for (int i = 1; i < PERMISSIONS.length; i++) {
				parts[KEY_PERMISSION_INDEX] = PERMISSIONS[i];
				result.add(getFullKey(parts));
			}
		}
		return result;
	}

	/** The permissions the given one depends on: the view permission of its object. */
	public static Array getDependentXRef(String dependent) {
		Array result = new Array();
		String[] parts = getKeyParts(dependent);
		// A VIEW key depends on nothing and yields an empty array.
		if (!VIEW.equals(parts[KEY_PERMISSION_INDEX])) {
			parts[KEY_PERMISSION_INDEX] = VIEW;
			result.add(getFullKey(parts));
		}
		return result;
	}

	/** The identifiers a permission term names, blank separated; the "*" of any object is left out. */
	public static String translateTerm(String theTerm) {
		StringBuffer buf = new StringBuffer();
		String[] parts = getKeyParts(theTerm);
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() > 0 && !parts[i].equals("*"))
				buf.append(buf.length() > 0 ? " " : "").append(parts[i]);
		}
		return buf.toString();
	}

	//=========================== identity ===================================

	public String getUserId() {
		return (String) getProperty("-12000");
	}

	public void setUserId(String userId) {
		putProperty("-12000", userId);
	}

	public void setUserIdAsTyped(String userId) {
		putProperty("-12002", userId);
	}

	public String getName() {
		return (String) getProperty("-1022");
	}

	public void setName(String name) {
		putProperty("-1022", name);
	}

	public void setUniqueId(String id) {
		putProperty("-12003", id);
	}

	public void setDescription(String text) {
		putProperty("-1023", text);
	}

	public void setLastModUser(String userId) {
		putProperty("-1041", userId);
	}

	public void setLastModDate(String date) {
		putProperty("-1040", date);
	}

	public void setDirty(boolean isDirty) {
		dirty = isDirty;
	}

	//=========================== permissions ================================

	public void setPermissions(PropertySet permissions) {
		putProperty("-2012", permissions);
	}

	public void setGroupPermissions(PropertySet permissions) {
		putProperty("-2012a", permissions);
	}

	/** Granted by the user's own or a group's permissions, for the object named or for any ("*"). */
	public boolean isPermitted(String key) {
		String[] parts = getKeyParts(key);
		// parts is a fresh array, so key itself is unchanged. Own permissions are checked before
		// group ones, and the named object before "*".
		parts[KEY_OBJECTNAME_INDEX] = "*";
		String any = getFullKey(parts);
		return granted("-2012", key) || granted("-2012a", key) || granted("-2012", any) || granted("-2012a", any);
	}

	private boolean granted(String set, String key) {
		Object permissions = getProperty(set);
		// A set that is absent or not PBased grants nothing.
		Object value = permissions instanceof PBased ? ((PBased) permissions).getProperty(key) : null;
		// Only a missing value or Boolean.FALSE denies; any other value, of any type, grants.
		return value != null && !Boolean.FALSE.equals(value);
	}

	/** The affinities of the applications the user may see ("-1032"). */
	public Array getAllowedApplications() {
		Object apps = getProperty("-1032");
		// A single application may be stored as one value. It is wrapped in a new array, so
		// changes to that array are not kept.
		if (apps instanceof Array)
			return (Array) apps;
		Array result = new Array();
		if (apps != null)
			result.add(apps.toString());
		return result;
	}

	/** Allowed when the application or all applications (the global affinity) are allowed. */
	public boolean isApplicationAllowed(String affinity) {
		Array apps = getAllowedApplications();
		return apps.contains(affinity) || apps.contains(Affinity.globalAffinity().toString());
	}

	//=========================== views and members ==========================

	/** The user's own assigned navigator views; changes to it are saved by putUser. */
	public Array getAssignedUserViews() {
		Array views = (Array) getProperty("-12107");
		// Stored back when missing, so that changes to the returned array stay on the user.
		if (views == null)
			putProperty("-12107", views = new Array());
		return views;
	}

	/** The user's own assigned views followed by those assigned through groups. */
	public Array getAssignedViews() {
		Array views = new Array();
		Array lists[] = { getAssignedUserViews(), (Array) getProperty("-12107a") };
		for (int i = 0; i < lists.length; i++) {
			// A null group list is skipped. Views match on "-1020" and the first one kept wins, so
			// an own view hides a group view with the same id.
			for (Enumeration e = lists[i] == null ? null : lists[i].elements(); e != null && e.hasMoreElements();) {
				PBased view = (PBased) e.nextElement();
				boolean known = false;
				for (int j = 0; j < views.size() && !known; j++)
					known = ((PBased) views.at(j)).getProperty("-1020").equals(view.getProperty("-1020"));
				if (!known)
					views.add(view);
			}
		}
		return views;
	}

	public void setUserGraph(PBasedGraph graph) {
		putProperty("-12108", graph);
	}

	public String[] getMembersList() {
		return (String[]) getProperty("-12109");
	}

	public String[] getMembersOfList() {
		String[] list = (String[]) getProperty("-12110");
		// Never null, unlike getMembersList.
		return list != null ? list : new String[0];
	}

	/** Rebuilds the member set from the member list. */
	public void setMembers() {
		members = toSet(getMembersList());
	}

	/** Rebuilds the set of groups the user belongs to from its list. */
	public void setMembersOf() {
		membersOf = toSet(getMembersOfList());
	}

	/** The members, or with memberOf the groups the user belongs to. */
	public OrderedSet getMembers(boolean memberOf) {
		// Built once on first use. After the lists change, setMembers or setMembersOf must be
		// called, or the sets stay stale.
		if (memberOf && membersOf == null)
			setMembersOf();
		else if (!memberOf && members == null)
			setMembers();
		return memberOf ? membersOf : members;
	}

	private static OrderedSet toSet(String[] ids) {
		OrderedSet set = new OrderedSet();
		for (int i = 0; ids != null && i < ids.length; i++)
			set.add(ids[i]);
		return set;
	}

	/** The user's properties to send to the server; without the full details, no permissions nor graph. */
	public PropertySet toPropertySet(boolean fullDetails) {
		PropertySet ps = new PropertySet((PropertySet) getProperties(), false);
		if (!fullDetails) {
			ps.removeProperty("-2012");
			ps.removeProperty("-2012a");
			ps.removeProperty("-12108");
		}
		return ps;
	}
}
