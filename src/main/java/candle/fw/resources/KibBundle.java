/*
 * Serves a fixed table of English display texts for monitoring-server workspaces and views as a
 * Java ResourceBundle, keyed by the ids from KibIds. On the first getKeys or handleGetObject call,
 * loadMap finds the table methods by reflection, calls them and copies their rows into one static
 * map shared by every instance. Later lookups read only that map. The static getBundle builds and
 * registers a single framework Bundle for this class on its first call and returns that same
 * object on later calls.
 */
package candle.fw.resources;

import candle.fw.FW_Globals;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.IntegerVersion;
import candle.kjr.util.PanelLoader;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Versioned;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

public class KibBundle extends ResourceBundle implements KibIds,Versioned {

	public final static String IBMCopyright = FW_Globals.IBMCopyright;
	public static String revisionNumber = "1.0.0";
	/**
	 * BUNDLE_ID and BUNDLE_NAME are passed, with the current locale, to the Bundle built in
	 * getBundle; BUNDLE_NAME equals this class's own fully qualified name.
	 */
	private static final String BUNDLE_ID = "kib";
	private static final String BUNDLE_NAME = "candle.fw.resources.KibBundle";

	private static final IntegerVersion version = new IntegerVersion(100);

	private static boolean versionNumberDumped = false;

	/**
	 * The trace unit is created once, at class load, with this class's revisionNumber; every
	 * traced method opens its function entries from it.
	 */
	static Unit unit = null;

	static {
		unit = new Unit("KibBundle","candle.fw.resources",revisionNumber);
	}

	private static Bundle bundle = null;

	/**
	 * Shared by all instances and filled lazily by loadMap, so it is empty until the first getKeys
	 * or handleGetObject call. Keys are compared case-sensitively. The initial capacity of 199
	 * leaves room for the 49 rows of the current table.
	 */
	private static HashMap map = new HashMap(199);

	/**
	 * loadMap picks this method up only because its name starts with "_fwM". Each row must be
	 * {String key, text}, because loadMap casts element 0 to String. Within this table, a later
	 * row with the same key replaces an earlier one.
	 */
	public Object[][] _fwM1() {
		Object[][] rc = {
		{KIB1000, "Compare Enterprise Catalogs"},
		{KIB1001, "Compare the catalogs installed at every TEMS in the Enterprise."},
		{KIB1002, "Compare TEMS Catalogs"},
		{KIB1003, "Compare the catalogs of a particular TEMS to the Hub."},
		{KIB1004, "Global Location Broker Entries"},
		{KIB1006, "Local Location Broker Entries"},
		{KIB1008, "Situation Status Detail"},
		{KIB1010, "Situation Status Summary"},
		{KIB1012, "TEMS Process Information"},
		{KIB1014, "TEMS Server Configuration"},
		{KIB1016, "Tivoli Enterprise Monitoring Servers"},
		{KIB1050, "Installed Catalogs"},
		{KIB1052, "Installed Catalogs - Enterprise View"},
		{KIB1054, "Protocols"},
		{KIB1056, "Situation Status"},
		{KIB1058, "System Information"},
		{KIB1060, "Monitoring Servers"},
		{KIB1061, "Hub TEMS name is denoted by an icon."},
		{KIB1062, "Situation Status Summary"},
		{KIB1064, "Situation Status Detail"},
		{KIB1080, "Total Number"},
		{KIB1103, "Manage Tivoli Enterprise Monitoring Servers - Situation Status"},
		{KIB1104, "A summarized and detailed view of the situations that are running on a particular Tivoli Enterprise Monitoring Server."},
		{KIB1110, "Manage Tivoli Monitoring Servers - Configuration"},
		{KIB1111, "Manage Tivoli Enterprise Monitoring Servers - Hub Protocols"},
		{KIB1112, "Empty View"},
		{KIB1113, "Tivoli Enterprise Monitoring Servers"},
		{KIB1118, "Tivoli Enterprise Monitoring Server Topology"},
		{KIB1122, "Manage Tivoli Enterprise Monitoring Servers"},
		{KIB1123, "Topological view of all Tivoli Enterprise Monitoring Servers (TEMS) "
		+"in the Enterprise.  This is the central location from which all other TEMS "
		+"management workspaces can be accessed.  The acting Hub TEMS is "
		+"in the center of the topological view."},
		{KIB1141, "Installed Catalogs - Enterprise View"},
		{KIB1146, "Manage Tivoli Enterprise Monitoring Servers - Enterprise Catalogs"},
		{KIB1147, "Shows a comparison of the application catalogs that are installed on "
		+"every Tivoli Enterprise Monitoring Server (TEMS) in the enterprise "
		+"with the Hub TEMS."},
		{KIB1160, "Remote Server Catalogs"},
		{KIB1165, "Manage Tivoli Enterprise Monitoring Servers - Installed Catalogs"},
		{KIB1166, "Shows a comparison of the application catalogs that are installed"
		+" on a single Tivoli Enterprise Monitoring Server (TEMS) with "
		+"the Hub TEMS."},
		{KIB1179, "Process Information"},
		{KIB1184, "Server Configuration"},
		{KIB1189, "Manage Tivoli Enterprise Monitoring Servers - System Information"},
		{KIB1190, "Detailed information about the Tivoli Enterprise Monitoring Server "
		+"(TEMS)  process and system configuration."},
		{KIB1203, "Local Communications Protocol Entries"},
		{KIB1208, "Global Communications Protocol Entries"},
		{KIB1213, "Manage Tivoli Enterprise Monitoring Servers - Protocols"},
		{KIB1214, "Information about the Global and Local Location Broker "
		+"configuration for a Tivoli Enterprise Monitoring Server "
		+"(TEMS).  Global Location Broker information is only "
		+"available for the Hub TEMS."},
		{KIB1221, "Hub Protocols"},
		{KIB1222, "Application catalog missing at the Hub."},
		{KIB1223, "Hub application catalog is old."},
		{ KIB1224, "Application catalog missing or older at the remote."},
		{ KIB1225, "Identify Busy Tivoli Enterprise Monitoring Servers"}
		};
		return rc;
	}

	/**
	 * Builds the Bundle lazily and caches it in the static field, so repeated calls return the
	 * same object and register it only once.
	 */
	public static final Bundle getBundle() {
		Function f = unit.entry(entryOf.Public,"getBundle()");

		if(!versionNumberDumped) {
			// the version number is dumped once, on the first request
			versionNumberDumped = 	true;
			f.print("Version:  "+revisionNumber);
		}

		if(bundle == null) {
			// Resource loading gets a PanelLoader. The bundle is then registered with both the
			// bundle manager and the singleton manager, so other code can reach it through them.
			bundle = new Bundle(BUNDLE_ID,BUNDLE_NAME,BundleManager.getCurrentLocale());
			bundle.addResourceLoader(new PanelLoader());

			BundleManager.addBundle(bundle);

			SingletonManager.add(bundle);
		}

		f.exitFunction(bundle);
		return bundle;
	}

	public Object getVersion() {
		return version.getVersion();
	}

	public int compareVersion(Object otherVersion) {
		return version.compareVersion(otherVersion);
	}

	/**
	 * The returned Enumeration wraps an iterator over the live key set of the shared map, so it
	 * follows HashMap order, not table order.
	 */
	public Enumeration getKeys() {
		if(map.isEmpty()) loadMap();
		return new Enumeration() {
			private Iterator mi = map.keySet().iterator();
			public boolean hasMoreElements() { return mi.hasNext(); };
			public Object nextElement() { return mi.next(); };
		};
	}

	/**
	 * A null key throws, as ResourceBundle requires. An unknown key returns null, which makes
	 * ResourceBundle.getObject fall back to the parent bundle or throw MissingResourceException.
	 */
	public Object handleGetObject(String key) {
		if(key == null) throw new NullPointerException();
		if(map.isEmpty()) loadMap();
		return map.get(key);
	}

	private void loadMap() {
		Function f = unit.entry(entryOf.Public,"loadMap()");

		// getDeclaredMethods returns this class's own methods, not inherited ones, in no
		// guaranteed order. If a key appears in more than one table, which text wins therefore
		// depends on that order.
		Method[] m = this.getClass().getDeclaredMethods();
		try {
			for(int i=0; i<m.length; i++) {
				if(m[i].getName().startsWith("_fwM")) {
					// Passing null as the argument array calls the method with no arguments. A
					// matching method that does not return Object[][] raises ClassCastException
					// here.
					Object[][] value = (Object[][])m[i].invoke(this,(Object[])null);
					// map is case sensitive ... do not convert to uppercase...

					for(int j=0; j < value.length; j++) {
						// A non-null return from put means the key was already present; the new
						// text has replaced the old one.
						if(map.put((String)value[j][0],value[j][1])!=null) {
							// report duplicate keys in the resource tables
							if(f.isTracing(classOf.Detail)) {
								f.print("WARNING:KibBundle contains duplicate key:"+value[j][0]);
							}
						}
					}
				}
			}
		} catch(Exception e) {
			// Any exception ends the loop and is only traced. Rows already stored stay in the map,
			// and because the map is then non-empty, later calls do not reload it.
			if(f.isTracing(classOf.Error)) {
				f.print("EXCEPTION: Failed to successfully load map: "+e.toString());
				f.print(e,true);
			}
		}

		f.exitFunction(null);
	}
}
