/*
 * Serves image file paths, keyed by string ids, through the standard ResourceBundle lookup, and
 * separately hands out a lazily created Bundle for the kjr resource layer. The key-to-path pairs
 * sit in table methods whose names begin with "_fwiM". The first key lookup or key enumeration
 * runs loadMap, which finds those methods by reflection, invokes each one and merges its rows into
 * a single static HashMap that every instance shares. getKeys and handleGetObject test the map for
 * emptiness under its lock, so loading happens on first use and not when the class is initialised.
 * getBundle does not touch the map; it builds, registers and caches its Bundle once.
 */
package candle.fw.resources;

import candle.fw.FW_Globals;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.ImageLoader;
import candle.kjr.util.IntegerVersion;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Versioned;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Because this extends java.util.ResourceBundle, ResourceBundle.getObject and getString call
 * handleGetObject here. When it returns null, they fall back to a parent bundle or throw
 * MissingResourceException. The values handed out are relative path strings such as
 * "images/ac16_save_24.png", not loaded images. The class declares no instance fields, so every
 * instance reads the same map, the same cached Bundle and the same version object.
 */
public class KfwImageBundle extends ResourceBundle implements KfwIds, Versioned
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
	/**
	 * Revision string, public and not final, so other code may reassign it. The Unit built in the
	 * static block repeats the same literal instead of reading this field, so changing one does
	 * not change the other and both need editing together.
	 */
	public static String revisionNumber = "1.100.1.20";
	/**
	 * Id passed as the first constructor argument when getBundle creates the Bundle.
	 */
	private final static String BUNDLE_ID = "kfwi";
	/**
	 * Matches the package and class name declared in this file and is passed to the Bundle
	 * constructor in getBundle, so moving or renaming the class means editing this string as well.
	 */
	private final static String BUNDLE_NAME = "candle.fw.resources.KfwImageBundle";

  /**
   * Fixed version object behind the Versioned methods. It is built from 100, and getVersion and
   * compareVersion both delegate to it rather than to revisionNumber.
   */
  private final static IntegerVersion version = new IntegerVersion(100);

  /**
   * Path shared by several table rows, among them four KFWtvA..._ICON keys and the two
   * EIFSLOT_MENU_INSERT keys, so all of them resolve to the same file.
   */
  private final static String EMPTY_IMAGE = "images/empty.gif";
	
	/**
	 * Trace unit for this class, package-private and static. It is declared null here and assigned
	 * in the static block below, which runs during class initialisation before any constructor or
	 * static method, so the unit.entry calls in getBundle and loadMap find it set.
	 */
	static Unit unit = null;

	/**
	 * Cached Bundle, assigned by the first getBundle call and returned unchanged afterwards;
	 * nothing in this class resets it.
	 */
	private static Bundle bundle;
	/**
	 * Key-to-path table shared by all instances, and also the lock object for the load check. Only
	 * loadMap puts entries into it, and an empty map is the signal that the load has not yet
	 * stored anything.
	 */
	private static HashMap map;
	
	/**
	 * Runs once when the class is initialised, creating the trace unit and the empty map that the
	 * lazy load fills later.
	 */
	static 
	{
	    // Registers the class with the trace framework under its simple name, package and
	    // revision; each later unit.entry call returns the Function used for that call's tracing.
	    unit = new Unit("KfwImageBundle", "candle.fw.resources","1.100.1.20");
		// With an initial capacity of 199, HashMap rounds up to the next power of two, 256. At the
		// default load factor of 0.75 it resizes once more than 192 entries are stored, and the
		// table in _fwiM1 holds well over 192 rows, so the map grows during the first load.
		map = new HashMap(199);
	}

	/**
	 * Public no-argument constructor, the form ResourceBundle.getBundle uses when it instantiates
	 * a class-based bundle by name. It does no work because the map is static and filled lazily,
	 * so creating several instances does not reload the table.
	 */
	public KfwImageBundle()
	{
	}
	
	/**
	 * Returns the shared Bundle and creates it on the first call. The new Bundle gets the id
	 * "kfwi", this class's name and the locale BundleManager reports at that moment. An
	 * ImageLoader is then attached, and the Bundle is registered with BundleManager and
	 * SingletonManager. Later calls return the cached object, so it keeps the locale captured on
	 * the first call. The method is static and independent of the key map.
	 */
	public static final Bundle getBundle()
	{
		// Opens a trace entry for this call; the exitFunction call near the end closes it and
		// records the returned Bundle.
		final Function function = unit.entry(entryOf.Public, "getBundle()");
		// Creation runs only while the cached field is still null. Once the field is assigned,
		// this block is skipped and the same object is returned.
		if(bundle == null)
		{
			// The locale is read from BundleManager at creation time rather than supplied by the
			// caller.
			bundle = new Bundle(BUNDLE_ID,
					   BUNDLE_NAME,
					   BundleManager.getCurrentLocale());  
		   // The ImageLoader is attached before the Bundle is passed to BundleManager, so the
		   // Bundle already has its loader when it is registered.
		   bundle.addResourceLoader(new ImageLoader());
		  
			// Adds the new Bundle to BundleManager's bundles.
			BundleManager.addBundle(bundle);
			// Also hands the Bundle to SingletonManager. Both registrations sit inside the null
			// check, so each happens once for the cached object.
			SingletonManager.add(bundle);
		}
		 // Closes the trace entry, passing the Bundle as the traced result. It runs on both the
		 // creating path and the cached path.
		 function.exitFunction(bundle);
		 // Returns the cached Bundle, the same object on every call once it exists.
		 return bundle;
	}
	
	//  ------------------------- Versioned
  
  /**
   * Returns the version of the versioned object.
   * @return the version (as an Object)
   */
  
  public Object getVersion()
  {
    // Delegates to the static IntegerVersion built from 100, so every instance reports the same
    // value.
    return version.getVersion();
  }

  /**
   * Compares the given version with the version of this object.
   * 
   * @param version the version to check with
   * @return the same as String.compareTo()
   */
  
  public int compareVersion(Object version)
  {
    // The parameter named version hides the static field of the same name, so the field is reached
    // through the class name. An unqualified version here would mean the Object argument.
    return KfwImageBundle.version.compareVersion(version);
  }

  /**
   * Enumerates the keys of this bundle and loads the table first if needed. The returned
   * Enumeration wraps an iterator over the map's key set, so keys come out in HashMap order, not
   * in the order the table lists them.
   */
  public Enumeration getKeys() {
	  // Locking on the shared map turns the empty check and the load into one step, so two threads
	  // arriving together do not both run loadMap. handleGetObject takes the same lock for the
	  // same check.
	  synchronized( map ) {
		  // An empty map means nothing has been stored yet. If a load fails before storing any
		  // row, the map stays empty and the next call tries again. Once at least one row has been
		  // stored, the map is non-empty and no further load is attempted.
		  if( map.isEmpty() ) loadMap();
	  }
	  // Anonymous adapter from Iterator to the Enumeration type that ResourceBundle.getKeys must
	  // return.
	  return new Enumeration() 
	  {
		  // The iterator is taken from the map's key set when the Enumeration is built, which is
		  // after the load check above.
		  private Iterator mi = map.keySet().iterator();

		// Reports whether the wrapped iterator still has keys.
		public boolean hasMoreElements() {
			// Delegates directly; the adapter keeps no state of its own besides the iterator.
			return mi.hasNext();
		}

		// Hands out keys one at a time as Objects; each one is one of the String keys taken from a
		// table row.
		public Object nextElement() {
			// Past the last key, Iterator.next throws NoSuchElementException, the same exception
			// Enumeration callers expect from nextElement.
			return mi.next();
		}
	  };
  }

  /**
   * Lookup hook called by ResourceBundle.getObject. It loads the table on first use and then
   * returns the stored path for the key. For a key no table contains it returns null, so that
   * ResourceBundle can try a parent bundle or throw MissingResourceException. For example, "SAVE"
   * yields "images/ac16_save_24.png". Keys match exactly, including case and any spaces, so
   * "Critical" and "Critical_Event" are separate entries.
   */
  public Object handleGetObject(String key) {
	  // A null key is rejected with NullPointerException before any loading, as the ResourceBundle
	  // contract requires. HashMap alone would accept a null key and return null.
	  if( key == null )
		  throw new NullPointerException();
      // Same lock and empty check as getKeys, so whichever of the two methods is called first
      // triggers the load.
      synchronized( map ) {
          // The load runs while the lock is held, so a second caller waits here until the first
          // load has finished.
          if( map.isEmpty() ) loadMap();
      }
	  // Read after the lock is released. Entries are added only inside loadMap.
	  return map.get(key);
  }
  
  /**
   * Fills the shared map from every declared method whose name begins with "_fwiM". Each such
   * method is invoked on this instance with no arguments and must return an Object[][] whose rows
   * are {String key, value}. Rows are put in order, so within one table a later row for the same
   * key replaces an earlier one. Across tables the winner depends on the order getDeclaredMethods
   * reports, which that method does not fix. Any exception ends the whole load and is only traced.
   * Callers hold the map's lock, as getKeys and handleGetObject do.
   */
  private void loadMap() {
	    // Trace entry for the load. exitFunction at the end closes it after both normal completion
	    // and a caught exception, because the catch does not rethrow.
	    final Function function = unit.entry(entryOf.Public, "loadMap()");
	    // getDeclaredMethods on the runtime class lists the methods that class itself declares,
	    // private ones included, but none it inherits. If the instance were a subclass, the tables
	    // declared here would not be found.
	    final Method[] methods = this.getClass().getDeclaredMethods();
	    
	    // Prefix that marks a table method. Because the test is startsWith, _fwiM1, _fwiM2 and any
	    // other name beginning with this text all match. A matching method that takes parameters
	    // would fail in invoke and abort the rest of the load.
	    final String fwiRsrcMeth = "_fwiM";
	    
	    // A single try surrounds every table, so a failure in any table or row stops the outer
	    // loop and leaves later tables unread.
	    try {
	      // Rows returned by the table method currently being merged; column 0 is the key and
	      // column 1 the value.
	      Object[][] poObjs;
	      // Method under examination in the loop below.
	      Method method;
	      // Holds the duplicate-key warning text, built only when detail tracing is enabled.
	      String fwString;
	      
	      // Collect the entries of every table method named _fwiM1, _fwiM2, ...
	      for(int i = 0; i < methods.length; i++) {
	        // Methods are visited in the order getDeclaredMethods returns them.
	        method = methods[i];
	        // The prefix test skips every other method, including getKeys and loadMap itself, so
	        // only table methods are invoked.
	        if(method.getName().startsWith(fwiRsrcMeth)) {
	          // Passing (Object[])null supplies no arguments, which Method.invoke treats like an
	          // empty argument array. The result is cast to Object[][]. A table method returning
	          // another type causes ClassCastException, and one that throws arrives as
	          // InvocationTargetException; the catch below handles both.
	          poObjs = (Object[][])method.invoke(this, (Object[])null);

	          // Merge the table into the shared static map
	          for(int j = 0; j < poObjs.length; j++) {
	            // Column 0 is cast to String and column 1 is stored as is. HashMap.put returns the
	            // value previously held for the key, so a non-null result means the key was
	            // already present and the new value has replaced it. For example, if "SAVE"
	            // appeared in two rows, the second row's path would remain and the warning below
	            // would fire. A previous value of null is not detected this way. A row shorter
	            // than two elements throws ArrayIndexOutOfBoundsException, which ends the load.
	            if (map.put((String)poObjs[j][0], poObjs[j][1]) != null) {
	              // The warning is built and printed only when detail tracing is on. The
	              // replacement has already happened either way.
	              if (function.isTracing(classOf.Detail)) {
	                // Names the repeated key so the clashing rows can be found in the tables.
	                fwString = "WARNING:KfwImageBundle contains duplicate key:" + poObjs[j][0];
	                // Sends the warning through this call's trace Function.
	                function.print(fwString);
	              }
	            }
	          }
	        }
	      }
	    }
	    catch(Exception e) {
	      // Errors are reported only when error tracing is enabled. Otherwise the failure leaves
	      // no trace, and the method returns normally with whatever rows were stored before the
	      // exception.
	      if (function.isTracing(classOf.Error)) {
	        // Records the exception's string form first.
	        function.print("EXCEPTION: Failed to successfully load map: " + e.toString());
	        // Then passes the exception object itself to the trace Function.
	        function.print(e, true);
	      }          
	    }
	    // Reached after both normal completion and a caught exception. It passes null because the
	    // method returns nothing.
	    function.exitFunction(null);
	  }

  /**
   * Image table: returns a two-column array with one row per key and a relative image path string
   * as the value. Many keys come in families sharing a stem, such as FIND and FIND_ICON, or
   * KFWl005 with _ICON, _ICON_S and _ICON_L suffixes. Most members of a family point to one file,
   * while some variants, such as KFWl005_ICON_L or SPLIT_VERTICAL_ICON_L, point to another.
   * loadMap finds this method only by its "_fwiM" prefix, so renaming it to a name without the
   * prefix drops every entry. Further tables can be added as more methods with that prefix and the
   * same return type.
   */
  public Object[][] _fwiM1()
  {
    // Rows are merged in the order written, so if a key appears twice, the later row's path is the
    // one left after loading. The values are String literals or the EMPTY_IMAGE constant. loadMap
    // casts only the key column, so the value column is not type-checked at load time.
    final Object[][] result = 
    {
        { "UMC_ADAPTER", "images/ac16_messageconsole_24.png" },
        { "UMC_ADAPTER_ICON", "images/ac16_messageconsole_24.png" },
        { "UMC_ADAPTERFOLDER_ICON", "images/rs16_folder_24.png" },
        { "CHANNEL_ADAPTER_ICON", "images/ac16_script_24.png" },

        { "KFWhc020", "images/ac16_historicalcollection_24.png" },
        { "KFWhc020_ICON", "images/ac16_historicalcollection_24.png" },
        { "KFWhc020_ICON_S", "images/ac16_historicalcollection_24.png" },

        { "KFWwfb010", "images/ac16_situation_24.png" },
        { "KFWwfb010_ICON", "images/ac16_situation_24.png" },

        { "RES_HIST_NAV_MODE", "images/ac16_historicalnavmodelocked_24.png" },
        { "RES_HIST_NAV_MODE_ICON", "images/ac16_historicalnavmodelocked_24.png" },
        { "RES_HIST_NAV_MODE_ICON_S", "images/time_lock_9.gif" },
        { "ACT_ADJ_RANGE", "images/time_lock_20.gif" },

        { "RES_NON_HIST_NAV", "images/ac16_historicalnavmode_24.png" },
        { "RES_NON_HIST_NAV_ICON", "images/ac16_historicalnavmode_24.png" },
        { "RES_NON_HIST_NAV_ICON_S", "images/clock_10x10.gif" },

        { "KFWwfb000", "images/ac16_flow_24.png" },
        { "KFWwfb000_ICON", "images/ac16_flow_24.png" },
        { "KFWwfb000_ICON_S", "images/ac16_edit_24.png" },
        { "KFWwfb000_ICONKFWwfis001", "images/ac16_edit_24.png" },
        { "KFWwfb000_ICONKFWwfis002", "images/kg0485.gif" },
        { "KFWwfb000_ICONKFWwfis003", "images/dropdownarrow_13x12.gif" },

        { "KFWwfb004", "images/ac16_play_24.png" },
        { "KFWwfb004_ICON", "images/ac16_play_24.png" },
        { "KFWwfb004_ICON_S", "images/ac16_play_24.png" },

        { "KFWwfb005", "images/ac16_stop_24.png" },
        { "KFWwfb005_ICON", "images/ac16_stop_24.png" },
        { "KFWwfb005_ICON_S", "images/ac16_stop_24.png" },

        { "KFWwfb001", "images/ac16_new_24.png" },
        { "KFWwfb001_ICON", "images/ac16_new_24.png" },
        { "KFWwfb001_ICON_S", "images/ac16_new_24.png" },

        { "KFWwfb002", "images/ac16_copy_24.png" },
        { "KFWwfb002_ICON", "images/ac16_copy_24.png" },
        { "KFWwfb002_ICON_S", "images/ac16_copy_24.png" },

        { "KFWwfb003", "images/ac16_delete_24.png" },
        { "KFWwfb003_ICON", "images/ac16_delete_24.png" },
        { "KFWwfb003_ICON_S", "images/ac16_delete_24.png" },

        { "KFWwfb006", "images/ac16_refresh_24.png" },
        { "KFWwfb006_ICON", "images/ac16_refresh_24.png" },
        { "KFWwfb006_ICON_S", "images/ac16_refresh_24.png" },

        { "KFWwfb007", "images/ac16_validate_24.png" },

        { "KFWwf1100", "images/rs16_folderopen_24.png" },
        { "KFWwf1100_ICON", "images/rs16_folderopen_24.png" },
        { "KFWwf1100_ICON_S", "images/rs16_folderopen_24.png" },

        { "KFWwf1101", "images/ac16_edit_24.png" },
        { "KFWwf1101_ICON", "images/ac16_edit_24.png" },
        { "KFWwf1101_ICON_S", "images/ac16_edit_24.png" },

        { "KFWaa010", "images/ac16_user_24.png" },
        { "KFWaa010_ICON", "images/ac16_user_24.png" },
        { "KFWaa010_ICON_S", "images/ac16_user_24.png" },
        { "KFWaa010a2", "images/ac16_user_24.png" },
        { "KFWaa010a2_ICON", "images/ac16_user_24.png" },
        { "KFWaa010a2_ICON_S", "images/ac16_user_24.png" },

        { "KFW_DELMGSYS_IMAGE", "images/ac16_clear_24.png" },
        { "KFW_CREATEOL_IMAGE", "images/icon_anchorpencil.gif" },
        { "KFWwfb011", "images/rs16_folder_24.png" },
        { "KFWwfb011_ICON", "images/rs16_folder_24.png" },
        { "KFWwfb011_ICON_S", "images/rs16_folder_24.png" },
        { "KFWaa030", "images/ac16_query_24.png" },
        { "KFWaa030_ICON", "images/ac16_query_24.png" },
        { "KFWaa030_ICON_S", "images/ac16_query_24.png" },
	    { "KFWl005", "images/kg0103.gif" },
	    { "KFWl005_ICON", "images/kg0103.gif" },
	    { "KFWl005_ICON_S", "images/kg0103.gif" },
	    { "KFWl005_ICON_L", "images/kg0102.gif" },
	    { "KFWl007", "images/kg0103.gif" },
	    { "KFWl007_ICON", "images/kg0103.gif" },
	    { "KFWl007_ICON_S", "images/kg0103.gif" },
	    { "KFWl007_ICON_L", "images/kg0102.gif" },
	    { "KFWl009", "images/kg0101.gif" },
	    { "KFWl009_ICON", "images/kg0101.gif" },
	    { "KFWl009_ICON_S", "images/kg0101.gif" },
	    { "KFWl009_ICON_L", "images/kg0100.gif" },
	    { "KFWl011", "images/kg0101.gif" },
	    { "KFWl011_ICON", "images/kg0101.gif" },
	    { "KFWl011_ICON_S", "images/kg0101.gif" },
	    { "KFWl011_ICON_L", "images/kg0100.gif" },
	    { "KFWl013", "images/kg0101.gif" },
	    { "KFWl013_ICON", "images/kg0101.gif" },
	    { "KFWl013_ICON_S", "images/kg0101.gif" },
	    { "KFWl013_ICON_L", "images/kg0100.gif" },
	    { "KFWl015", "images/kg0101.gif" },
	    { "KFWl015_ICON", "images/kg0101.gif" },
	    { "KFWl015_ICON_S", "images/kg0101.gif" },
	    { "KFWl015_ICON_L", "images/kg0100.gif" },
	    { "KFWl017", "images/kg0101.gif" },
	    { "KFWl017_ICON", "images/kg0101.gif" },
	    { "KFWl017_ICON_S", "images/kg0101.gif" },
	    { "KFWl017_ICON_L", "images/kg0100.gif" },
	    { "KFWl019", "images/kg0101.gif" },
	    { "KFWl019_ICON", "images/kg0101.gif" },
	    { "KFWl019_ICON_S", "images/kg0101.gif" },
	    { "KFWl019_ICON_L", "images/kg0100.gif" },
	    { "KFWl021", "images/kg0101.gif" },
	    { "KFWl021_ICON", "images/kg0101.gif" },
	    { "KFWl021_ICON_S", "images/kg0101.gif" },
	    { "KFWl021_ICON_L", "images/kg0100.gif" },
	    { "KFWl023", "images/kg0101.gif" },
	    { "KFWl023_ICON", "images/kg0101.gif" },
	    { "KFWl023_ICON_S", "images/kg0101.gif" },
	    { "KFWl023_ICON_L", "images/kg0100.gif" },
	    { "KFWl025", "images/kg0101.gif" },
	    { "KFWl025_ICON", "images/kg0101.gif" },
	    { "KFWl025_ICON_S", "images/kg0101.gif" },
	    { "KFWl025_ICON_L", "images/kg0100.gif" },
	    { "KFWl027", "images/kg0101.gif" },
	    { "KFWl027_ICON", "images/kg0101.gif" },
	    { "KFWl027_ICON_S", "images/kg0101.gif" },
	    { "KFWl027_ICON_L", "images/kg0100.gif" },
	    { "KFWl029", "images/kg0101.gif" },
	    { "KFWl029_ICON", "images/kg0101.gif" },
	    { "KFWl029_ICON_S", "images/kg0101.gif" },
	    { "KFWl029_ICON_L", "images/kg0100.gif" },
	    { "KFWl031", "images/kg0101.gif" },
	    { "KFWl031_ICON", "images/kg0101.gif" },
	    { "KFWl031_ICON_S", "images/kg0101.gif" },
	    { "KFWl031_ICON_L", "images/kg0100.gif" },
	    { "KFWl033", "images/kg0101.gif" },
	    { "KFWl033_ICON", "images/kg0101.gif" },
	    { "KFWl033_ICON_S", "images/kg0101.gif" },
	    { "KFWl033_ICON_L", "images/kg0100.gif" },
	    { "KFWl035", "images/kg0101.gif" },
	    { "KFWl035_ICON", "images/kg0101.gif" },
	    { "KFWl035_ICON_S", "images/kg0101.gif" },
	    { "KFWl035_ICON_L", "images/kg0100.gif" },
	    { "KFWl037", "images/kg0101.gif" },
	    { "KFWl037_ICON", "images/kg0101.gif" },
	    { "KFWl037_ICON_S", "images/kg0101.gif" },
	    { "KFWl037_ICON_L", "images/kg0100.gif" },
	    { "KFWl039", "images/kg0101.gif" },
	    { "KFWl039_ICON", "images/kg0101.gif" },
	    { "KFWl039_ICON_S", "images/kg0101.gif" },
	    { "KFWl039_ICON_L", "images/kg0100.gif" },
	    { "KFWl041", "images/kg0101.gif" },
	    { "KFWl041_ICON", "images/kg0101.gif" },
	    { "KFWl041_ICON_S", "images/kg0101.gif" },
	    { "KFWl041_ICON_L", "images/kg0100.gif" },
	    { "KFWl044", "images/kg0101.gif" },
	    { "KFWl044_ICON", "images/kg0101.gif" },
	    { "KFWl044_ICON_S", "images/kg0101.gif" },
	    { "KFWl044_ICON_L", "images/kg0100.gif" },
	    { "TEST_COMMAND_IMAGE", "images/kg0039b.gif" },
        { "TRM106", "images/ac16_keyboard_24.png" },
        { "TRM108", "images/ac16_edit_24.png" },
        { "TRM110", "images/ac16_recordscript_24.png" },
        { "TRM112", "images/ac16_script_24.png" },
        { "TRM114", "images/ac16_connection_24.png" },
        { "TRM118", "images/ac16_stop_24.png" },
        { "TRM500", "images/kg0507.gif" },
        { "TRM120", "images/ac16_search_24.png" },

        { "KFW0011", "images/rs48_acknowledgesituation_24.png" },
        { "KFWc0079b", "images/ac16_select_24.png" },
        { "KFWc0079d", "images/ac16_edit_24.png" },
        { "KFWc0071", "images/ac16_hyperlink_24.png" },
        { "KFWc0079", "images/ac16_hyperlink_24.png" },
        { "KFW0062", "images/ac16_situation_24.png" },

        { "KFW0064", "images/ac16_edit_24.png" },
        { "KFW0064a", "images/ac16_closeevent_24.png" },
        { "KFW0064f", "images/ac16_notepad_24.png" },
        { "KFW0064b", "images/ac16_ackevent_24.png" },
        { "KFW0064d", "images/ac16_quickack_24.png" },
        { "KFW0064e", "images/ac16_remove_24.png" },
        { "KFW0064g", "images/ac16_notepad_24.png" },
        { "KFW0064i", "images/transferevent_20x20.gif" },
        { "KFW0064c", "images/ac16_delete_24.png" },

        { "KFW0066", "images/ac16_new_24.png" },
        { "KFW0066a", "images/ac16_new_24.png" },

        { "KFW0068", "images/ac16_play_24.png" },
        { "KFW00691", "images/ac16_stop_24.png" },
        { "KFW00693", "images/ac16_delete_24.png" },
        { "KFW00693a", "images/ac16_delete_24.png" },
        { "KFW00693c", "images/ac16_dissociate_24.png" },
        { "KFW00693e", "images/ac16_dissociate_24.png" },
        { "KFW00693g", "images/associate_16x16.gif" },

        { "KFW00699b", "images/ac16_formula_24.png" },
        { "KFWc2000a", "images/ac16_threshold_24.png" },
        { "KFWc2075", "images/ac16_copy_24.png" },
        { "KFWc2200", "images/ac16_modelhistoricalnavmode_24.png" },
        { "KFWc2233", "images/ac16_modelformula_24.png" },
        { "KFWc2210", "images/ac16_modelsituation_24.png" },
        { "KFWc0075", "images/ac16_remove_24.png" },
        { "KFWc0698a", "images/kg0049_mod.gif" },
        { "KFW00695", "images/kg0472.gif" },

        { "KFWc0077", "images/kg0503.gif" },
        { "KFWc0079e", "images/rs16_folder_24.png" },
        { "KFWc0079g", "images/ac16_new_24.png" },
        { "KFWc0079h", "images/ac16_copy_24.png" },
        { "KFWc0079i", "images/ac16_delete_24.png" },

        { "KFW008", "images/kg0106.gif" },
        { "KFW008a", "images/paperclip_16x16.gif" },
        { "KFW0081", "images/rs16_enterprise_24.png" },
        { "KFW0082", "images/rs16_folder_24.png" },
        { "KFW0083", "images/rs16_workstation_24.png" },
        { "KFWd045", "images/st16_critical_24.png" },
        { "KFW0084", "images/rs16_agent_24.png" },
        { "KFW0084a", "images/rs16_agent_24.png" },
        { "KFW0084b", "images/rs16_folder_24.png" },
        { "KFW0085", "images/rs16_node_24.png" },
        { "KFW007", "images/ac16_situation_24.png" },

        { "KFW0086", "images/rs16_folder_24.png" },
        { "KFW0087", "images/rs16_situationdistributed_24.png" },
        { "KFW0087a", "images/ac16_edit_24.png" },
        { "KFW0087b", "images/ac16_copy_24.png" },
        { "KFW0087c", "images/ac16_delete_24.png" },
        { "KFW0087d", "images/rs16_situationnotdistributed_24.png" },
        { "KFW0087e", "images/ac16_new_24.png" },
        { "KFW0087f", "images/ac16_filters_24.png" },

        { "KFW0088", "images/ac16_action_24.png" },
        { "KFW0089", "images/st9_ackevent_24.png" },
        { "KFW0089a", "images/st9_expired_24.png" },
        { "KFW0089b", "images/st9_resurfaced_24.png" },

        { "KFWd004", "images/rs16_folder_24.png" },
        { "KFWd001", "images/rs16_workstation_24.png" },
        { "KFWd002", "images/rs16_folder_24.png" },
        { "KFWd003", "images/kg0109.gif" },
        { "KFWd005", "images/rs16_folder_24.png" },
        { "KFWd009", "images/ac16_table_24.png" },
        { "KFWd050", "images/kg0472.gif" },
        { "KFWd006", "images/ac16_query_24.png" },
        { "KFWd008", "images/ac16_table_24.png" },
        { "KFW0121", "images/ac16_historicalnavmode_24.png" },
        { "KFW0122", "images/kg0517.gif" },
        { "KFWd010", "images/kg0569.gif" },
        { "KFWd011", "images/kg0570.gif" },
        { "KFWd012", "images/kg0571.gif" },
        { "KFWd013", "images/kg0573.gif" },
        { "KFWd014", "images/kg0574.gif" },
        { "KFWd015", "images/kg0575.gif" },
        { "KFWd016", "images/kg0576.gif" },
        { "KFWd017", "images/kg0577.gif" },
        { "KFWd018", "images/kg0578.gif" },
        { "KFWd019", "images/kg0579.gif" },
        { "KFWd020", "images/kg0580.gif" },
        { "KFWd021", "images/kg0581.gif" },
        { "KFWd022", "images/kg0582.gif" },
        { "KFWd023", "images/kg0583.gif" },
        { "KFWd024", "images/kg0584.gif" },
        { "KFWd025", "images/kg0586.gif" },
        { "KFWd026", "images/kg0587.gif" },
        { "KFWd027", "images/kg0588.gif" },
        { "KFWd028", "images/kg0621.gif" },
        { "KFWd029", "images/kg0625.gif" },
        { "KFWd030", "images/kg0623.gif" },
        { "KFWd031", "images/kg0624.gif" },
        { "KFWd032", "images/kg0622.gif" },
        { "KFWd033", "images/kg0626.gif" },
        { "KFWd034", "images/kg0619.gif" },
        { "KFWd035", "images/kg0620.gif" },
        { "KFWd036", "images/ac16_workspace_24.png" },
        { "KFWd037", "images/kg0634.gif" },
        { "KFWd038", "images/kg0635.gif" },

		{ "KFWd039", "images/ac16_critical_24.png" },
		{ "KFWd040", "images/ac16_warningMajor_24.png" },
		{ "KFWd041a", "images/ac16_fatal_24.png" },
		{ "KFWd041b", "images/ac16_warningminor_24.png" },
		{ "KFWd041c", "images/ac16_normal_24.png" },
		{ "KFWd041d", "images/ac16_unknown_24.png" },
		{ "KFWd041", "images/ac16_info_24.png" },
        { "KFWd042", "images/ac16_hyperlink_24.png" },
		{ "KFWd043", "images/kg0714a.gif" },
		{ "KFWd044", "images/ac16_refresh_24.png" },

		{ "KFWd051", "images/ac16_permissions_24.png" },
		{ "KFWd052", "images/ac16_navigator_24.png" },
		{ "KFWd053", "images/ac16_application_24.png" },

        { "KFWTMP01", "images/rs16_folder_24.png" },
        { "KFWTMP02", "images/kg0505.gif" },
        { "KFWTMP03", "images/kg0506.gif" },
        { "KFWTMP05", "images/kg0508.gif" },
        { "KFWTMP06", "images/kg0509.gif" },
        { "KFWTMP07", "images/kg0510.gif" },
        { "KFWTMP08", "images/kg0511.gif" },
        { "KFWTMP09", "images/kg0512.gif" },
		{ "KFWTMP04", "images/kg0513.gif" },

		{ "KFWTMP10", "images/st16_lock_24.png" },
		{ "KFWTMP11", "images/kg0515.gif" }, // Custom Scheduler button
		{ "KFWTMP12", "images/ac16_user_24.png" }, // Assign Login Credentials button
		{ "KFWTMP13", "images/kg0520.gif" }, // Runwhen button
		
        { "KFWi014", "images/ac16_workspace_24.png" },
		
		{ "KFWd046", "images/ac16_user_24.png" },
		{ "KFWd047", "images/ac16_copy_24.png" },
		{ "KFWd048", "images/ac16_user_24.png" },
		{ "KFWd049", "images/st48_processing_anim.gif" },
		{ "KFWd049a", "images/ac16_new_24.png" },
		{ "KFWd049b", "images/ac16_copy_24.png" },
		{ "KFWd049c", "images/ac16_delete_24.png" },
		{ "KFWd054", "images/ac16_new_24.png" },
		{ "KFWd055", "images/ac16_copy_24.png" },
		{ "KFWd056", "images/ac16_delete_24.png" },

		{ "KFWe001", "images/kg0803.gif" },
		{ "KFWe002", "images/kg0799.gif" },
		{ "KFWe003", "images/kg0801.gif" },
		{ "KFWe004", "images/kg0804.gif" },
		{ "KFWe005", "images/kg0815.gif" },
		{ "KFWe006", "images/kg0816.gif" },
		{ "KFWe007", "images/kg0811.gif" },
		{ "KFWe008", "images/kg0812.gif" },
		{ "KFWe009", "images/kg0813.gif" },
		{ "KFWe010", "images/kg0814.gif" },
		{ "KFWe050", "images/ac16_edit_24.png" },
		{ "KFWe051", "images/ac16_new_24.png" },
		{ "KFWe052", "images/ac16_delete_24.png" },
		{ "KFWe053", "images/ac16_addtreenode_24.png" },
		{ "KFWe054", "images/ac16_deletetreenode_24.png" },
		{ "KFWe055", "images/kg0848.gif" },
		{ "KFWd058", "images/separator_vert.gif" },
		{ "KFWd059", "images/separator_horz.gif" },
		{ "KFWz001500", "images/expand_28x11.gif" },
		{ "KFWz001501", "images/collapse_28x11.gif" },
		{ "KFWz001502", "images/expandchild_28x11.gif" },
		{ "KFWz001525", "images/kg0917.gif" },
		{ "KFWz001505", "images/ac16_expandlink_24.png" },
		{ "KFWz001506", "images/ac16_collapselink_24.png" },
		{ "KFWz001507", "images/ac16_expandchildlink_24.png" },
		{ "KFWd060", "images/st16_lock_24.png" },
		{ "KFWd061", "images/st16_unlock_24.png" },
		{ "ICON_EDIT_LABEL_IMAGE", "images/ac16_edit_24.png" },
		{ "KFWe056", "images/rs16_situationnotdistributed_24.png" },
		{ "KFWe061", "images/ac16_historicalcollectiondistributed_24.png" },
		{ "KFWe057", "images/ac16_new_24.png" },
		{ "KFWe058", "images/ac16_copy_24.png" },
		{ "KFWe059", "images/ac16_delete_24.png" },
		{ "KFWe060", "images/kg0065.gif" },
		{ "KFW00693k", "images/ac16_enable_24.png" },
		{ "KFW00693l", "images/ac16_disable_24.png" },
		{ "KFW00693m", "images/ac16_remove_24.png" },

		{ "KF_SA_002", "images/kg0797.gif" },
		{ "KF_SA_004", "images/kg0039.gif" },
		{ "KF_SA_005", "images/ac16_threshold_24.png" },
		{ "KF_SA_056", "images/ac16_table_24.png" },
		{ "KF_SA_057", "images/kg0530.gif" },
		{ "KF_SA_058", "images/ac16_search_24.png" },
		{ "KF_SA_059", "images/ac16_threshold_24.png" },
		{ "KF_SA_060", "images/st16_lock_24.png" },
		{ "KF_SA_061", "images/kg0908.gif" },
		{ "KF_SA_077", "images/ac16_next_24.png" },
		{ "KF_SA_078", "images/ac16_back_24.png" },
		{ "KF_SA_082", "images/kg0907.gif" },

		{ "Views_ICON", "images/rs16_folder_24.png" },
		{ "Links_ICON", "images/rs16_folder_24.png" },
		{ "Query", "images/ac16_query_24.png" },
		{ "Query_ICON", "images/ac16_query_24.png" },
		{ "FILTERS", "images/ac16_filters_24.png" },
		{ "FILTERS_ICON", "images/ac16_filters_24.png" },
		{ "THRESHOLDS", "images/ac16_threshold_24.png" },
		{ "THRESHOLDS_ICON", "images/ac16_threshold_24.png" },
		{ "STYLE_ICON", "images/ac16_style_24.png" },
		{ "CONFIG_ICON", "images/ac16_configure_24.png" },
		{ "BLANK", "images/kg0540.gif" },
		{ "BLANK_ICON", "images/kg0540.gif" },
		{ "RUNNER", "images/runningman_20x20.gif" },
		{ "RUNNER_ICON", "images/runningman_20x20.gif" },
		{ "TABLE", "images/ac16_table_24.png" },
		{ "TABLE_ICON", "images/ac16_table_24.png" },
		{ "TABLEFOLDER_ICON", "images/rs16_folder_24.png" },
		{ "TREE", "images/tree.gif" },
		{ "TREE_ICON", "images/tree.gif" },
		{ "TREEFOLDER_ICON", "images/rs16_folder_24.png" },
		{ "TREEOPEN", "images/rs16_folderopen_24.png" },
		{ "TREEOPEN_ICON", "images/rs16_folderopen_24.png" },
		{ "TREECLOSED", "images/rs16_folder_24.png" },
		{ "TREECLOSED_ICON", "images/rs16_folder_24.png" },
		{ "TREELEAF", "images/ac16_user_24.png" },
		{ "TREELEAF_ICON", "images/ac16_user_24.png" },
		{ "LIST", "images/kg0540.gif" },
		{ "LIST_ICON_L", "images/kg0540.gif" },
		{ "LIST_ICON", "images/kg0540.gif" },
		{ "LIST_ICON_DSBL", "images/kg0540.gif" },
		{ "LIST_ICON_ROLL", "images/kg0540.gif" },
		{ "LIST_ICON_PRESS", "images/kg0540.gif" },
		{ "LIST_ICON_SEL", "images/kg0540.gif" },
		{ "LIST_ICON_DSBL_SEL", "images/kg0540.gif" },
		{ "LIST_ICON_ROLL_SEL", "images/kg0540.gif" },
		{ "LISTFOLDER_ICON", "images/kg0540.gif" },
		{ "NEEDLE_GAUGE", "images/ac16_dial_24.png" },
		{ "NEEDLE_GAUGE_ICON", "images/ac16_dial_24.png" },
		{ "NEEDLE_GAUGEFOLDER_ICON", "images/rs16_folder_24.png" },
		{ "THERMOMETER", "images/ac16_gauge_24.png" },
		{ "THERMOMETER_ICON", "images/ac16_gauge_24.png" },
		{ "THERMOMETERFOLDER_ICON", "images/rs16_folder_24.png" },
		{ "CIRCULAR_GAUGE", "images/ac16_dial_24.png" },
		{ "CIRCULAR_GAUGE_ICON", "images/ac16_dial_24.png" },
		{ "CIRCULAR_GAUGEFOLDER_ICON", "images/rs16_folder_24.png" },
		{ "LINEAR_GAUGE", "images/ac16_gauge_24.png" },
		{ "LINEAR_GAUGE_ICON", "images/ac16_gauge_24.png" },
		{ "LINEAR_GAUGEFOLDER_ICON", "images/rs16_folder_24.png" },
		{ "PIE", "images/ac16_piechart_24.png" },
		{ "PIE_ICON", "images/ac16_piechart_24.png" },
		{ "PIEFOLDER_ICON", "images/rs16_folder_24.png" },
		{ "BAR", "images/ac16_barchart_24.png" },
		{ "BAR_ICON", "images/ac16_barchart_24.png" },
		{ "BARFOLDER_ICON", "images/rs16_folder_24.png" },
		{ "AREA", "images/ac16_areachart_24.png" },
		{ "AREA_ICON", "images/ac16_areachart_24.png" },
		{ "AREAFOLDER_ICON", "images/rs16_folder_24.png" },
		{ "PLOT", "images/ac16_linechart_24.png" },
		{ "PLOT_ICON", "images/ac16_linechart_24.png" },
		{ "PLOTFOLDER_ICON", "images/rs16_folder_24.png" },

		{ "KFWz003207t", "images/line_solid_100x20.gif" },
		{ "KFWz003207u", "images/line_longdash_100x20.gif" },
		{ "KFWz003207v", "images/line_shortdash_100x20.gif" },
		{ "KFWz003207w", "images/line_longshort_100x20.gif" },
		{ "KFWz003207x", "images/line_dashdot_100x20.gif" },
		{ "KFWz003207ii", "images/line_none_100x20.gif" },
		{ "KFWz003207y", "images/dot_12x12.gif" },
		{ "KFWz003207z", "images/box_12x12.gif" },
		{ "KFWz003207aa", "images/triangle_12x12.gif" },
		{ "KFWz003207bb", "images/diamond_12x12.gif" },
		{ "KFWz003207cc", "images/star_12x12.gif" },
		{ "KFWz003207dd", "images/vertline_12x12.gif" },
		{ "KFWz003207ee", "images/horzline_12x12.gif" },
		{ "KFWz003207ff", "images/cross_12x12.gif" },
		{ "KFWz003207gg", "images/circle_12x12.gif" },
		{ "KFWz003207hh", "images/square_12x12.gif" },
		{ "KFWcp0246", "images/fill_solid_100x20.gif" },
		{ "KFWcp0269", "images/fill_gradient_100x20.gif" },
		{ "KFWcp0247", "images/fill_per25_100x20.gif" },
		{ "KFWcp0248", "images/fill_per50_100x20.gif" },
		{ "KFWcp0249", "images/fill_per75_100x20.gif" },
		{ "KFWcp0250", "images/fill_horz_stripes_100x20.gif" },
		{ "KFWcp0251", "images/fill_vert_stripes_100x20.gif" },
		{ "KFWcp0252", "images/fill_stripe45_100x20.gif" },
		{ "KFWcp0253", "images/fill_stripe135_100x20.gif" },
		{ "KFWcp0254", "images/fill_diag_hatched_100x20.gif" },
		{ "KFWcp0255", "images/fill_cross_hatched_100x20.gif" },
		{ "KFWcp0256", "images/fill_none_100x20.gif" },

		{ "TEXTAREA", "images/ac16_notepad_24.png" },
		{ "TEXTAREA_ICON", "images/ac16_notepad_24.png" },
		{ "TEXTAREAFOLDER_ICON", "images/rs16_folder_24.png" },
		{ "MAP", "images/kg0042.gif" },
		{ "MAP_ICON", "images/kg0042.gif" },
		{ "MAPFOLDER_ICON", "images/graphicfolder_20x20.gif" },
		{ "LAVACONSOLE", "images/ac16_script_24.png" },
		{ "LAVACONSOLE_ICON", "images/ac16_script_24.png" },
		{ "LAVACONSOLEFOLDER_ICON", "images/rs16_folder_24.png" },
		{ "EVENTCONSOLE", "images/ac16_eventconsole_24.png" },
		{ "EVENTCONSOLE_ICON", "images/ac16_eventconsole_24.png" },
		{ "EVENTCONSOLEFOLDER_ICON", "images/rs16_folder_24.png" },
		{ "TERMINALEMULATOR", "images/ac16_terminal_24.png" },
		{ "TERMINALEMULATOR_ICON", "images/ac16_terminal_24.png" },
		{ "TERMINALEMULATORFOLDER_ICON", "images/rs16_folder_24.png" },
		{ "NAVIGATOR_ON_STATUSBAR", "images/ac16_navigator_24.png" },
		{ "NAVIGATOR", "images/ac16_navigator_24.png" },
		{ "NAVIGATOR_ICON", "images/ac16_navigator_24.png" },
		{ "NAVIGATORFOLDER_ICON", "images/rs16_folder_24.png" },
		{ "GRAPH", "images/ac16_graphic_24.png" },
		{ "GRAPH_ICON", "images/ac16_graphic_24.png" },
		{ "GRAPHFOLDER_ICON", "images/rs16_folder_24.png" },
		{ "BROWSER", "images/ac16_browser_24.png" },
		{ "BROWSER_ICON", "images/ac16_browser_24.png" },
		{ "BROWSERFOLDER_ICON", "images/rs16_folder_24.png" },
		{ "TAKEACTION", "images/ac16_action_24.png" },
		{ "TAKEACTION_ICON", "images/ac16_action_24.png" },
		{ "TAKEACTIONFOLDER_ICON", "images/rs16_folder_24.png" },
		{ "enterprise", "images/rs16_enterprise_24.png" },
		{ "ROOT", "images/rs16_enterprise_24.png" },
		{ "CNP_ICON", "images/kg0064b.gif" },
		{ "SVR_NOTRESPONDING_32x32", "images/st48_serverunavailable_24.png" },
		{ "SVR_NOTRESPONDING_20x20", "images/st16_serverunavailable_24.png" },
		{ "SVR_CONNECTED_32x32", "images/st48_serveravailable_24.png" },
		{ "SVR_CONNECTED_20x20", "images/st16_serveravailable_24.png" },
		{ "SSL_CONNECTION_ACTIVE_32x32", "images/st48_lock_24.png" },
		{ "SSL_CONNECTION_ACTIVE_20x20", "images/st16_lock_24.png" },
		{ "FOLDER", "images/rs16_folder_24.png" },
		{ "REPORT", "images/rs16_node_24.png" },
		{ "-16002", "images/rs16_node_24.png" },
		{ "NODE", "images/rs16_folder_24.png" },
		{ "AGENT", "images/rs16_agent_24.png" },
		{ "SUBAGENT", "images/rs16_agent_24.png" },
		{ "SYSTEMS", "images/rs16_workstation_24.png" },
		{ "AFFGROUP", "images/rs16_folder_24.png" },
		{ "SPLASH", "images/splash.jpg" },
		{ "LOGON", "images/logon.png" },
		{ "LOGON_BKG_IMAGE", "images/logon_bkg.png" },
		{ "TEP_IMAGE", "images/tep.png" },
		{ "FORMULAICON", "images/ac16_formula_24.png" },
		{ "EXPFORMULADISPLAY", "images/ac16_showformula_24.png" },
		{ "ADVANCEDDISPLAY", "images/ac16_filters_24.png" },
		{ "ASCEND_GLYPH", "images/ac9_sortup_24.png" },
		{ "DESCEND_GLYPH", "images/ac9_sortdown_24.png" },
		{ "NEW_WINDOW", "images/ac16_new_24.png" },
		{ "NEW_WINDOW_ICON", "images/ac16_new_24.png" },
		{ "SAVE", "images/ac16_save_24.png" },
		{ "SAVE_ICON", "images/ac16_save_24.png" },
		{ "PROPERTIES", "images/ac16_preferences_24.png" },
		{ "PROPERTIES_ICON", "images/ac16_preferences_24.png" },
		{ "PRINT", "images/ac16_print_24.png" },
		{ "PRINT_ICON", "images/ac16_print_24.png" },
		{ "PRINT_WORKSPACE", "images/ac16_print_24.png" },
		{ "PRINT_WORKSPACE_ICON", "images/ac16_print_24.png" },
		{ "PRINT_PREVIEW", "images/ac16_printpreview_24.png" },
		{ "PRINT_PREVIEW_ICON", "images/ac16_printpreview_24.png" },
		{ "LINKTO_ICON", "images/ac16_hyperlink_24.png" },
		{ "FIND", "images/ac16_search_24.png" },
		{ "FIND_ICON", "images/ac16_search_24.png" },
		{ "FIND_EXPAND_VIEW_LIST", "images/kg0057.gif" },
		{ "PREFERENCES", "images/kg0540.gif" },
		{ "PREFERENCES_ICON", "images/kg0540.gif" },
		{ "REFRESH", "images/ac16_refresh_24.png" },
		{ "REFRESH_ICON", "images/ac16_refresh_24.png" },
		{ "REFRESH_ICON_S", "images/ac16_refresh_24.png" },
		{ "RESUME", "images/ac16_play_24.png" },
		{ "RESUME_ICON", "images/ac16_play_24.png" },
		{ "PAUSE", "images/ac16_pause_24.png" },
		{ "PAUSE_ICON", "images/ac16_pause_24.png" },
		{ "30SECS", "images/ac16_rf30sec_24.png" },
		{ "30SECS_ICON", "images/ac16_rf30sec_24.png" },
		{ "60SECS", "images/ac16_rf60sec_24.png" },
		{ "60SECS_ICON", "images/ac16_rf60sec_24.png" },
		{ "300SECS", "images/ac16_rf5min_24.png" },
		{ "300SECS_ICON", "images/ac16_rf5min_24.png" },
		{ "900SECS", "images/ac16_rf15min_24.png" },
		{ "900SECS_ICON", "images/ac16_rf15min_24.png" },
		{ "3600SECS", "images/ac16_rf60min_24.png" },
		{ "3600SECS_ICON", "images/ac16_rf60min_24.png" },
		{ "ON_DEMAND", "images/ac16_refresh_24.png" },
		{ "ON_DEMAND_ICON", "images/ac16_refresh_24.png" },
		{ "RELOAD", "images/ac16_refresh_24.png" },
		{ "RELOAD_ICON", "images/ac16_refresh_24.png" },
		{ "STOP_REQUEST", "images/ac16_stop_24.png" },
		{ "STOP_REQUEST_ICON", "images/ac16_stop_24.png" },
		{ "STOP_REQUEST_ICON_S", "images/ac16_stop_24.png" },
		{ "MUTE_SOUND", "images/ac16_soundoff_24.png" },
		{ "MUTE_SOUND_ICON", "images/ac16_soundoff_24.png" },
		{ "MUTE_SOUND_ICON_S", "images/ac16_soundoff_24.png" },
		{ "SOUND_MUTED", "images/ac16_soundon_24.png" },
		{ "SOUND_MUTED_ICON", "images/ac16_soundon_24.png" },
		{ "SOUND_MUTED_ICON_S", "images/ac16_soundon_24.png" },
		{ "SHOW_NAVIGATOR", "images/ac16_navigator_24.png" },
		{ "SHOW_NAVIGATOR_ICON", "images/ac16_navigator_24.png" },
		{ "CONTENTS", "images/kg0039.gif" },
		{ "CONTENTS_ICON", "images/kg0039.gif" },
		{ "SPLIT_VERTICAL", "images/kg0114.gif" },
		{ "SPLIT_VERTICAL_ICON", "images/kg0114.gif" },
		{ "SPLIT_VERTICAL_ICON_L", "images/ac16_splitvert_24.png" },
		{ "SPLIT_HORIZONTAL", "images/kg0110.gif" },
		{ "SPLIT_HORIZONTAL_ICON", "images/kg0110.gif" },
		{ "SPLIT_HORIZONTAL_ICON_L", "images/ac16_splithorz_24.png" },
		{ "SPLIT_REMOVE", "images/kg0112.gif" },
		{ "SPLIT_REMOVE_ICON", "images/kg0112.gif" },
		{ "SPLIT_REMOVE_ICON_L", "images/ac16_removeview_24.png" },
		{ "EDIT_PROPERTIES", "images/kg0111.gif" },
		{ "EDIT_PROPERTIES_ICON", "images/kg0111.gif" },
		{ "SHOW_TOOLBAR", "images/tbShow.gif" },
		{ "HIDE_TOOLBAR", "images/tbHide.gif" },
		{ "FAV_ICON", "images/favicon.gif" },
		{ "CALENDAR", "images/ac16_calendar_24.png" },
		{ "CALENDAR_SET", "images/ac16_calendarset_24.png" },
		{ "CALENDAR_INLINE_SET", "images/ac16_calendarinlineset_24.png" },
		{ "CALENDAR_ERROR", "images/ac16_calendarerror_24.png" },
		{ "CALENDAR_NEW", "images/ac16_new_24.png" },
		{ "CALENDAR_ANOTHER", "images/ac16_copy_24.png" },
		{ "CALENDAR_MODIFY", "images/ac16_edit_24.png" },
		{ "CALENDAR_DELETE", "images/ac16_delete_24.png" },
		{ "GRAPH_ZOOM", "images/ac16_zoomin_24.png" },
		{ "GRAPH_UNZOOM", "images/ac16_zoomout_24.png" },
		{ "GRAPH_FILL", "images/ac16_fullscreen_24.png" },
		{ "GRAPH_IDENTITY", "images/ac16_1to1_24.png" },
		{ "GRAPH_REDO", "images/ac16_redo_24.png" },
		{ "GRAPH_UNDO", "images/ac16_undo_24.png" },
		{ "GRAPH_SELECT", "images/ac16_select_24.png" },
		{ "GRAPH_PAN", "images/ac16_pan_24.png" },
		{ "GRAPH_ZOOMSELECT", "images/ac16_zoomselection_24.png" },
		{ "GRAPH_RELOAD", "images/ac16_refresh_24.png" },
		{ "GRAPH_OVERVIEW", "images/ac16_topologyoverview_24.png" },
		{ "GRAPH_DELETE", "images/ac16_delete_24.png" },
		{ "GRAPH_SNAPSHOT", "images/ac16_snapshot_24.png" },
		{ "GRAPH_SHOWGRID", "images/ac16_grid_24.png" },
		{ "BARCHART_IMAGE", "images/barstyle_150x112.gif" },
		{ "LINECHART_IMAGE", "images/plotstyle_150x112.gif" },
		{ "PIECHART_IMAGE", "images/piestyle_150x112.gif" },
		{ "AREACHART_IMAGE", "images/areastyle_150x112.gif" },
		{ "SPEEDOMETER_IMAGE", "images/circulargaugestyle_150x112.gif" },
		{ "CIRCULAR_GAUGE_IMAGE", "images/circulargaugestyle_150x112.gif" },
		{ "GRID_IMAGE", "images/tablestyle_150x112.gif" },
		{ "THERMOMETER_IMAGE", "images/lineargaugestyle_150x112.gif" },
		{ "LINEAR_GAUGE_IMAGE", "images/lineargaugestyle_150x112.gif" },
		{ "MAPCHART_IMAGE", "images/graphicstyle_150x112.gif" },
		{ "GRAPHCHART_IMAGE", "images/graphicstyle_150x112.gif" },
		{ "TEXTAREA_IMAGE", "images/notepadstyle_150x112.gif" },
		{ "HOTLOG_IMAGE", "images/consolestyle_150x112.gif" },
		{ "EVENTCONSOLE_IMAGE", "images/consolestyle_150x112.gif" },
		{ "TERMINAL_IMAGEMAP", "images/kg0507.gif" },
		{ "FWD_LIST", "images/kg0503a.gif" },
		{ "FWD_ARROW", "images/ac16_next_24.png" },
		{ "FWD_ARROW_ICON", "images/ac16_next_24.png" },
		{ "FWD_ARROW_ICON_S", "images/ac16_next_24.png" },
		{ "BACK_LIST", "images/kg0503a.gif" },
		{ "BACK_ARROW", "images/ac16_back_24.png" },
		{ "BACK_ARROW_ICON", "images/ac16_back_24.png" },
		{ "BACK_ARROW_ICON_S", "images/ac16_back_24.png" },
		{ "HOME", "images/ac16_home_24.png" },
		{ "HOME_ICON", "images/ac16_home_24.png" },
		{ "HOME_ICON_S", "images/ac16_home_24.png" },
		{ "PAGE_UP_ARROW", "images/kg0502.gif" },
		{ "PAGE_DOWN_ARROW", "images/kg0503.gif" },

		{ "Critical", "images/st9_critical_24.png" },
		{ "Warning", "images/st9_warningmajor_24.png" },
		{ "Informational", "images/st9_info_24.png" },
		{ "UserDefined", "images/kg0607.gif" },
		{ "Fatal", "images/st9_fatal_24.png" },
		{ "Minor", "images/st9_warningminor_24.png" },
		{ "Harmless", "images/st9_normal_24.png" },
		{ "Unknown", "images/st9_unknown_24.png" },

		{ "FILTER_CRITICAL", "images/ac16_critical_24.png" },
		{ "FILTER_CRITICAL_ICON", "images/ac16_critical_24.png" },
		{ "FILTER_CRITICAL_ICON_S", "images/ac16_critical_24.png" },
		{ "FILTER_WARNING", "images/ac16_warningmajor_24.png" },
		{ "FILTER_WARNING_ICON", "images/ac16_warningmajor_24.png" },
		{ "FILTER_WARNING_ICON_S", "images/ac16_warningmajor_24.png" },
		{ "FILTER_INFO", "images/ac16_info_24.png" },
		{ "FILTER_INFO_ICON", "images/ac16_info_24.png" },
		{ "FILTER_INFO_ICON_S", "ac16_info_24.png" },
		{ "FILTER_FATAL", "images/ac16_fatal_24.png" },
		{ "FILTER_FATAL_ICON", "images/ac16_fatal_24.png" },
		{ "FILTER_FATAL_ICON_S", "images/ac16_fatal_24.png" },
		{ "FILTER_MINOR", "images/ac16_warningminor_24.png" },
		{ "FILTER_MINOR_ICON", "images/ac16_warningminor_24.png" },
		{ "FILTER_MINOR_ICON_S", "ac16_warningminor_24.png" },
		{ "FILTER_HARMLESS", "images/ac16_normal_24.png" },
		{ "FILTER_HARMLESS_ICON", "images/ac16_normal_24.png" },
		{ "FILTER_HARMLESS_ICON_S", "images/ac16_normal_24.png" },
		{ "FILTER_UNKNOWN", "images/ac16_unknown_24.png" },
		{ "FILTER_UNKNOWN_ICON", "images/ac16_unknown_24.png" },
		{ "FILTER_UNKNOWN_ICON_S", "images/ac16_unknown_24.png" },
		{ "FILTER_OPEN", "images/ac16_openevent_24.png" },
		{ "FILTER_OPEN_ICON", "images/ac16_openevent_24.png" },
		{ "FILTER_OPEN_ICON_S", "images/ac16_openevent_24.png" },
		{ "FILTER_STOPPED", "images/ac16_stop_24.png" },
		{ "FILTER_STOPPED_ICON", "images/ac16_stop_24.png" },
		{ "FILTER_STOPPED_ICON_S", "images/ac16_stop_24.png" },
		{ "FILTER_PROBLEM", "images/ac16_problem_24.png" },
		{ "FILTER_PROBLEM_ICON", "images/ac16_problem_24.png" },
		{ "FILTER_PROBLEM_ICON_S", "images/ac16_problem_24.png" },
		{ "FILTER_ACK", "images/ac16_ackEvent_24.png" },
		{ "FILTER_ACK_ICON", "images/ac16_ackEvent_24.png" },
		{ "FILTER_ACK_ICON_S", "images/ac16_ackEvent_24.png" },
		{ "FILTER_REOPEN", "images/st16_resurfaced_24.png" },
		{ "FILTER_REOPEN_ICON", "images/st16_resurfaced_24.png" },
		{ "FILTER_REOPEN_ICON_S", "images/st16_resurfaced_24.png" },
		{ "FILTER_EXPIRED", "images/st16_expired_24.png" },
		{ "FILTER_EXPIRED_ICON", "images/st16_expired_24.png" },
		{ "FILTER_EXPIRED_ICON_S", "images/st16_expired_24.png" },
		{ "FILTER_NONE", "images/kg0119b_mod.gif" },
		{ "FILTER_NONE_ICON", "images/kg0119b_mod.gif" },
		{ "FILTER_NONE_ICON_S", "images/kg0119b_mod.gif" },

		{ "CONSOLE_PAUSE", "images/ac16_pause_24.png" },
		{ "CONSOLE_PAUSE_ICON", "images/ac16_pause_24.png" },
		{ "CONSOLE_PAUSE_ICON_S", "images/ac16_pause_24.png" },
		{ "CONSOLE_RESUME", "images/ac16_play_24.png" },
		{ "CONSOLE_RESUME_ICON", "images/ac16_play_24.png" },
		{ "CONSOLE_RESUME_ICON_S", "images/ac16_play_24.png" },

		{ "Critical_Event", "images/st16_critical_24.png" },
		{ "Warning_Event", "images/st16_warningmajor_24.png" },
		{ "Informational_Event", "images/st16_info_24.png" },
		{ "Fatal_Event", "images/st16_fatal_24.png" },
		{ "Minor_Event", "images/st16_warningminor_24.png" },
		{ "Harmless_Event", "images/st16_normal_24.png" },
		{ "Unknown_Event", "images/st16_unknown_24.png" },
		{ "Acknowledged_Event", "images/st16_ackevent_24.png" },
		{ "Expired_Event", "images/st16_expired_24.png" },
		{ "Resurfaced_Event", "images/st16_resurfaced_24.png" },
		{ "UserDefined_Event", "images/kg0607_mod.gif" },

		{ "SITFOLDER", "images/rs16_folder_24.png" },
		{ "SITFOLDER_ICON", "images/rs16_folder_24.png" },
		{ "SITUATION", "images/ac16_situation_24.png" },
		{ "SITUATION_ICON", "images/ac16_situation_24.png" },
		{ "SITCONDITION", "images/ac16_formula_24.png" },
		{ "SITCONDITION_ICON", "images/ac16_formula_24.png" },
		{ "SITADVICE", "images/ac16_advice_24.png" },
		{ "SITADVICE_ICON", "images/ac16_advice_24.png" },
		{ "SITTEC", "images/tec_icon.gif" },
		{ "SITTEC_ICON", "images/tec_icon.gif" },
		{ "SITUNTIL", "images/ac16_until_24.png" },
		{ "SITUNTIL_ICON", "images/ac16_until_24.png" },
		{ "SITDISTRIBUTION", "images/rs16_workstation_24.png" },
		{ "SITDISTRIBUTION_ICON", "images/rs16_workstation_24.png" },
		{ "QUERYCREATE", "images/ac16_new_24.png" },
		{ "QUERYSELECT", "images/rs16_folder_24.png" },
		{ "QUERYBUTTON", "images/ac16_query_24.png" },
		{ "QUERYCREATEANOTHER ", "images/ac16_copy_24.png" },
		{ "QUERYDELETE", "images/ac16_delete_24.png" },
		{ "SOUND_FILE_ICON", "images/kg0906.gif" },
		{ "STYLE_FILE_ICON", "images/kg0907.gif" },
		{ "BACKGROUND_FILE_ICON", "images/kg0908.gif" },
		{ "MAP_FILE_ICON", "images/kg0909.gif" },
		{ "UP_ONE_LEVEL_ICON", "images/uponelevel_16x16.gif" },
		{ "DELETE", "images/ac16_delete_24.png" },
		{ "DELETE_ICON", "images/ac16_delete_24.png" },
		{ "CUT", "images/ac16_cut_24.png" },
		{ "CUT_ICON", "images/ac16_cut_24.png" },
		{ "COPY", "images/ac16_copytoclipboard_24.png" },
		{ "COPY_ICON", "images/ac16_copytoclipboard_24.png" },
		{ "PASTE", "images/ac16_paste_24.png" },
		{ "PASTE_ICON", "images/ac16_paste_24.png" },
		{ "INSERT", "images/ac16_insert_24.png" },
		{ "INSERT_ICON", "images/ac16_insert_24.png" },
		{ "CLEAR", "images/ac16_clear_24.png" },
		{ "CLEAR_ICON", "images/ac16_clear_24.png" },
		{ "START", "images/ac16_play_24.png" },
		{ "START_ICON", "images/ac16_play_24.png" },
		{ "STOP", "images/ac16_stop_24.png" },
		{ "STOP_ICON", "images/ac16_stop_24.png" },
		{ "EXPORT_TO_DISK_IMAGE", "images/ac16_export_24.png" },
		{ "Critical_Event_Button", "images/critical_20x20.gif" },
		{ "Critical_Event_Button_ICON", "images/critical_20x20.gif" },
		{ "Warning_Event_Button", "images/warning_20x20.gif" },
		{ "Warning_Event_Button_ICON", "images/warning_20x20.gif" },
		{ "Informational_Button", "images/informational_20x20.gif" },
		{ "Informational_Button_ICON", "images/informational_20x20.gif" },
		{ "Active Message Area", "images/critical_20x20.gif" },
		{ "Active Message Area_ICON", "images/critical_20x20.gif" },

		{ "_Y", "images/st16_openevent_24.png" },
		{ "_Y_ICON", "images/st16_openevent_24.png" },
		{ "_N", "images/st16_closedevent_24.png" },
		{ "_N_ICON", "images/st16_closedevent_24.png" },
		{ "_D", "images/st16_deletedevent_24.png" },
		{ "_D_ICON", "images/st16_deletedevent_24.png" },
		{ "_A", "images/st16_ackevent_24.png" },
		{ "_A_ICON", "images/st16_ackevent_24.png" },
		{ "A", "images/st16_ackevent_24.png" },
		{ "A_ICON", "images/st16_ackevent_24.png" },
		{ "_F", "images/st16_expired_24.png" },
		{ "_F_ICON", "images/st16_expired_24.png" },
		{ "F", "images/st16_expired_24.png" },
		{ "F_ICON", "images/st16_expired_24.png" },
		{ "_E", "images/st16_resurfaced_24.png" },
		{ "_E_ICON", "images/st16_resurfaced_24.png" },
		{ "E", "images/st16_resurfaced_24.png" },
		{ "E_ICON", "images/st16_resurfaced_24.png" },
		{ "_P", "images/ac16_stop_24.png" },
		{ "_P_ICON", "images/ac16_stop_24.png" },
		{ "P", "images/ac16_stop_24.png" },
		{ "P_ICON", "images/ac16_stop_24.png" },
		{ "_S", "images/ac16_play_24.png" },
		{ "_S_ICON", "images/ac16_play_24.png" },
		{ "X", "images/problem_20x20.gif" },
		{ "X_ICON", "images/problem_20x20.gif" },
		{ "_X", "images/problem_20x20.gif" },
		{ "_X_ICON", "images/problem_20x20.gif" },
		{ "L", "images/rs16_folder_24.png" },
		{ "L_ICON", "images/rs16_folder_24.png" },
		{ "_L", "images/rs16_folder_24.png" },
		{ "_L_ICON", "images/rs16_folder_24.png" },

		{ "VALUE", "images/ac10_value_24.png" },
		{ "VALUE_ICON_S", "images/ac10_value_24.png" },
		{ "VALUE_ICON_L", "images/ac10_value_24.png" },
		{ "MIN", "images/kg0097.gif" },
		{ "MIN_ICON", "images/kg0097.gif" },
		{ "MIN_ICON_S", "images/kg0097.gif" },
		{ "MIN_ICON_L", "images/kg0096.gif" },
		{ "MAX", "images/kg0095.gif" },
		{ "MAX_ICON", "images/kg0095.gif" },
		{ "MAX_ICON_S", "images/kg0095.gif" },
		{ "MAX_ICON_L", "images/kg0094.gif" },
		{ "AVG", "images/kg0090.gif" },
		{ "AVG_ICON", "images/kg0090.gif" },
		{ "AVG_ICON_S", "images/kg0090.gif" },
		{ "AVG_ICON_L", "images/kg0089.gif" },
		{ "SUM", "images/kg0105.gif" },
		{ "SUM_ICON", "images/kg0105.gif" },
		{ "SUM_ICON_S", "images/kg0105.gif" },
		{ "SUM_ICON_L", "images/kg0104.gif" },
		{ "COUNT", "images/kg0092.gif" },
		{ "COUNT_ICON", "images/kg0092.gif" },
		{ "COUNT_ICON_S", "images/kg0092.gif" },
		{ "COUNT_ICON_L", "images/kg0091.gif" },
		{ "SUBSTR", "images/kg0103.gif" },
		{ "SUBSTR_ICON", "images/kg0103.gif" },
		{ "SUBSTR_ICON_S", "images/kg0103.gif" },
		{ "SUBSTR_ICON_L", "images/kg0102.gif" },
		{ "Q", "images/kg0101.gif" },
		{ "Q_ICON", "images/kg0101.gif" },
		{ "Q_ICON_S", "images/kg0101.gif" },
		{ "Q_ICON_L", "images/kg0100.gif" },
		{ "SCAN", "images/kg0101.gif" },
		{ "SCAN_ICON", "images/kg0101.gif" },
		{ "SCAN_ICON_S", "images/kg0101.gif" },
		{ "SCAN_ICON_L", "images/kg0100.gif" },
		{ "REGEX", "images/kg0098.gif" },
		{ "REGEX_ICON", "images/kg0098.gif" },
		{ "REGEX_ICON_S", "images/kg0098.gif" },
		{ "REGEX_ICON_L", "images/kg0098.gif" },
		{ "TIME", "images/kg0107.gif" },
		{ "TIME_ICON", "images/kg0107.gif" },
		{ "TIME_ICON_S", "images/kg0107.gif" },
		{ "TIME_ICON_L", "images/kg0106.gif" },
		{ "DATE", "images/kg0218a.gif" },
		{ "DATE_ICON", "images/kg0218a.gif" },
		{ "DATE_ICON_S", "images/kg0218a.gif" },
		{ "DATE_ICON_L", "images/kg0218a.gif" },
		{ "BETWEEN", "images/kg0529.gif" },
		{ "BETWEEN_ICON", "images/kg0529.gif" },
		{ "BETWEEN_ICON_S", "images/kg0529.gif" },
		{ "BETWEEN_ICON_L", "images/kg0529b.gif" },
		{ "ISNULL", "images/isnull_20x20.gif" },
		{ "ISNULL_ICON", "images/isnull_20x20.gif" },
		{ "ISNULL_ICON_S", "images/isnull_20x20.gif" },
		{ "ISNULL_ICON_L", "images/isnull_20x20.gif" },
		{ "TIMESPAN", "images/ac16_rf15min_24.png" },
		{ "TIMESPAN_ICON", "images/ac16_rf15min_24.png" },
		{ "TIMESPAN_ICON_S", "images/ac16_rf15min_24.png" },
		{ "TIMESPAN_ICON_L", "images/ac16_rf15min_24.png" },
		{ "MISSING", "images/ac16_search_24.png" },
		{ "MISSING_ICON", "images/ac16_search_24.png" },
		{ "MISSING_ICON_S", "images/ac16_search_24.png" },
		{ "MISSING_ICON_L", "images/ac16_search_24.png" },
		{ "SIT", "images/ac16_situation_24.png" },
		{ "SIT_ICON", "images/ac16_situation_24.png" },
		{ "QUICK_EXPRESSION", "images/quickflag_20x20.gif" },
		{ "QUICK_EXPRESSION_ICON", "images/quickflag_20x20.gif" },
		{ "QUICK_EXPRESSION_ICON_S", "images/quickflag_20x20.gif" },
		{ "QUICK_EXPRESSION_ICON_L", "images/quickflag_20x20.gif" },
		{ "REM_QUICK_FLAG", "images/quickflag_20x20.gif" },
		{ "REM_QUICK_FLAG_ICON", "images/quickflag_20x20.gif" },
		{ "REM_QUICK_FLAG_ICON_S", "images/quickflag_20x20.gif" },
		{ "REM_QUICK_FLAG_ICON_L", "images/quickflag_20x20.gif" },

		{ "IMPACT_ARROW", "images/dropdownarrow_13x12.gif" },
		{ "KFWcl002", "images/ac16_launch_24.png" },
		{ "KFWcl018", "images/up.gif" },
		{ "KFWcl019", "images/down.gif" },

	    { "CHANGE", "images/kg1000.gif" },
	    { "CHANGE_ICON", "images/kg1000.gif" },
	    { "CHANGE_ICON_S", "images/kg1000.gif" },
	    { "CHANGE_ICON_L", "images/kg1001.gif" },
	    { "PCTCHANGE", "images/kg1002.gif" },
	    { "PCTCHANGE_ICON", "images/kg1002.gif" },
	    { "PCTCHANGE_ICON_S", "images/kg1002.gif" },
	    { "PCTCHANGE_ICON_L", "images/kg1003.gif" },
		
        { "KFWc0220", "images/checkmark_16x16.gif" },
        { "KFWc0220_ICON", "images/checkmark_16x16.gif" },

        { "KFWam_a002", "images/ac16_play_24.png" },
        { "KFWam_a006", "images/ac16_stop_24.png" },
        { "KFWam_a010", "images/st16_restart_24.png" },
        { "KFWam_a014", "images/ac16_configure_24.png" },
        { "KFWam_a018", "images/ac16_remove_24.png" },
        { "KFWam_a022", "images/ac16_add_24.png" },
        
        { "KFWam_g001", "images/process.gif" },
        { "KFWam_g002", "images/checkmark_16x16.gif" },

        { "KFWz0001", "images/checkmark_16x16.gif" },
        { "KFWz0002", "images/ac16_managepolicy_24.png" },
        { "KFWz0003", "images/ac16_managesituation_24.png" },
        { "KFWtv01", "images/ac16_hierarchical_24.png" },
        { "KFWtv01_ICON", "images/ac16_hierarchical_24.png" },
        { "KFWtv01FOLDER_ICON", "images/rs16_folder_24.png" },
        { "KFWtvI01", "images/status_green.gif" },
        { "KFWtvI02", "images/status_empty.gif" },
		{ "KFWtvA07_ICON", "images/ac16_fullscreen_24.png" },
		{ "KFWtvA03_ICON", EMPTY_IMAGE },
		{ "KFWtvA01_ICON", "images/ac16_hierarchical_24.png" },
		{ "KFWtvA04_ICON", "images/ac16_topologyoverview_24.png" },
		{ "KFWtvA09a_ICON", "images/ac16_next_24.png" },
		{ "KFWtvA09b_ICON", "images/ac16_back_24.png" },
		{ "KFWtvA05_ICON", EMPTY_IMAGE },
		{ "KFWtvA02_ICON", "images/ac16_table_24.png" },
		{ "KFWtvA06_ICON", EMPTY_IMAGE },
		{ "KFWtvA08_ICON", EMPTY_IMAGE },
		{ "KFWtvS01_ICON", "images/topo_topic_topology.gif" },
		{ "KFWtvS02_ICON", "images/topo_topic_node.gif" },
		{ "KFWtvS03_ICON", "images/topo_topic_link.gif" },
		{ "KFWtvS04_ICON", "images/topo_topic_connection.gif" },
		{ "KFWtvS05_ICON", "images/topo_topic_text.gif" },
		{ "KFWtvS06_ICON", "images/topo_topic_general.gif" },

		{ "KFWtvC02_ICON", "images/layout_32x32.gif" },
		{ "KFWtvC03_ICON", "images/mapping_32x32.gif" },

		{ "EARTH_IMAGE", "images/kg0064.gif" },
		{ "SUBSTITUTABLE_ITEM_IMAGE", "images/kg0485.gif" },

		// Launch page images
		{ "kFWD066", "images/hub_TEMS_48.gif" },
		{ "kFWD066_L", "images/hub_TEMS_48.gif" },
		{ "kFWD066_S", "images/hub_TEMS_48.gif" },
		{ "KFWd062", "images/remote_TEMS_48.gif" },
		{ "KFWd062_L", "images/remote_TEMS_48.gif" },
		{ "KFWd062_S", "images/remote_TEMS_48.gif" },
		{ "KFWd063_L", "images/TEPS_48.gif" },
		{ "KFWd063_S", "images/TEPS_48.gif" },
		{ "KFWd064", "images/rs16_agent_24.png" },
		{ "KFWd063", "images/TEPS_48.gif" },
        { "kFWD065", "images/warehouse_48x48.gif" },
        { "kFWD067", "images/summprun_48x48.gif" },

		{ "INFRASTRUCTURE_EXPAND_IMAGE", "images/plus.gif" },
		{ "INFRASTRUCTURE_COLLAPSE_IMAGE", "images/minus.gif" },
		{ "infra_toggle_computers_ICON", "images/box_20x20.gif" },

		{ "COMMONEVENTCONSOLE", "images/ac16_commonevent_24.png" },
		{ "COMMONEVENTCONSOLE_ICON", "images/ac16_commonevent_24.png" },
		{ "COMMONEVENTCONSOLEFOLDER_ICON", "images/rs16_folder_24.png" },

		{ "_R", "images/rs16_folder_24.png" },
		{ "_R_ICON", "images/rs16_folder_24.png" },
		{ "R", "images/rs16_folder_24.png" },
		{ "R_ICON", "images/rs16_folder_24.png" },

		{ "_Z", "images/unknownsituation_20x20.gif" },
		{ "_Z_ICON", "images/unknownsituation_20x20.gif" },
		{ "Z", "images/unknownsituation_20x20.gif" },
		{ "Z_ICON", "images/unknownsituation_20x20.gif" },

        { "KFWcev003", "images/ac16_eventconsole_24.png" },
        { "KFWcev005", "images/rs16_folder_24.png" },
        { "KFWcev007", "images/ac16_closeevent_24.png" },
        { "KFWcev010", "images/ac16_quickAck_24.png" },

        { "LAUNCH_CONN_STAT_ERROR", "images/ac16_connstaterror_24.png" },
        { "LAUNCH_CONN_STAT_ERROR_ICON", "images/ac16_connstaterror_24.png" },
        { "LAUNCH_CONN_STAT_ERROR_ICON_S", "images/ac16_connstaterror_24.png" },

        { "LAUNCH_CONN_STAT_NONE", "images/ac16_connstatnone_24.png" },
        { "LAUNCH_CONN_STAT_NONE_ICON", "images/ac16_connstatnone_24.png" },
        { "LAUNCH_CONN_STAT_NONE_ICON_S", "images/ac16_connstatnone_24.png" },

        { "LAUNCH_CONN_STAT_OPERATIONAL", "images/ac16_connstatoperational_24.png" },
        { "LAUNCH_CONN_STAT_OPERATIONAL_ICON", "images/ac16_connstatoperational_24.png" },
        { "LAUNCH_CONN_STAT_OPERATIONAL_ICON_S", "images/ac16_connstatoperational_24.png" },

        { "LAUNCH_CONN_STAT_INITIALIZING", "images/ac16_connstatinitializing_24.png" },
        { "LAUNCH_CONN_STAT_INITIALIZING_ICON", "images/ac16_connstatinitializing_24.png" },
        { "LAUNCH_CONN_STAT_INITIALIZING_ICON_S", "images/ac16_connstatinitializing_24.png" },

        { "LAUNCH_CONN_STAT_UNSTABLE", "images/ac16_connstatunstable_24.png" },
        { "LAUNCH_CONN_STAT_UNSTABLE_ICON", "images/ac16_connstatunstable_24.png" },
        { "LAUNCH_CONN_STAT_UNSTABLE_ICON_S", "images/ac16_connstatunstable_24.png" },

        { "LAUNCH_CONN_STAT_CONFIGERROR", "images/ac16_connstatnotoperational_24.png" },
        { "LAUNCH_CONN_STAT_CONFIGERROR_ICON", "images/ac16_connstatnotoperational_24.png" },
        { "LAUNCH_CONN_STAT_CONFIGERROR_ICON_S", "images/ac16_connstatnotoperational_24.png" },

        { "LAUNCH_CONN_STAT_NOTOPERATIONAL", "images/ac16_connstatnotoperational_24.png" },
        { "LAUNCH_CONN_STAT_NOTOPERATIONAL_ICON", "images/ac16_connstatnotoperational_24.png" },
        { "LAUNCH_CONN_STAT_NOTOPERATIONAL_ICON_S", "images/ac16_connstatnotoperational_24.png" },

        { "CONNSTAT_UNKNOWN", "images/ac16_connstaterror_24.png" },
        { "CONNSTAT_UNKNOWN_ICON", "images/ac16_connstaterror_24.png" },
        { "CONNSTAT_UNKNOWN_ICON_S", "images/ac16_connstaterror_24.png" },

        { "CONNSTAT_OPERATIONAL", "images/ac16_connstatoperational_24.png" },
        { "CONNSTAT_OPERATIONAL_ICON", "images/ac16_connstatoperational_24.png" },
        { "CONNSTAT_OPERATIONAL_ICON_S", "images/ac16_connstatoperational_24.png" },

        { "CONNSTAT_INITIALIZING", "images/ac16_connstatinitializing_24.png" },
        { "CONNSTAT_INITIALIZING_ICON", "images/ac16_connstatinitializing_24.png" },
        { "CONNSTAT_INITIALIZING_ICON_S", "images/ac16_connstatinitializing_24.png" },

        { "CONNSTAT_UNSTABLE", "images/ac16_connstatunstable_24.png" },
        { "CONNSTAT_UNSTABLE_ICON", "images/ac16_connstatunstable_24.png" },
        { "CONNSTAT_UNSTABLE_ICON_S", "images/ac16_connstatunstable_24.png" },

        { "CONNSTAT_CONFIGERROR", "images/ac16_connstatnotoperational_24.png" },
        { "CONNSTAT_CONFIGERROR_ICON", "images/ac16_connstatnotoperational_24.png" },
        { "CONNSTAT_CONFIGERROR_ICON_S", "images/ac16_connstatnotoperational_24.png" },

        { "CONNSTAT_NOTOPERATIONAL", "images/ac16_connstatnotoperational_24.png" },
        { "CONNSTAT_NOTOPERATIONAL_ICON", "images/ac16_connstatnotoperational_24.png" },
        { "CONNSTAT_NOTOPERATIONAL_ICON_S", "images/ac16_connstatnotoperational_24.png" },
		
		{ "KFWCERT000", "images/certDialog.gif" },
		
		{ "USER", "images/ac16_user_24.png" },
		{ "USERS", "images/ac16_user_24.png" },
		{ "USERGROUPS", "images/ac16_usergroup_24.png" },
		{ "USERGROUP", "images/ac16_usergroup_24.png" },
		{ "USERGROUP_SMALL", "images/groups_10x10.gif" },
		{ "GROUPS", "images/ac16_usergroup_24.png" },
        { "NEW_GROUP", "images/ac16_new_24.png" },
        { "ANOTHER_GROUP", "images/ac16_copy_24.png" },
        { "REMOVE_GROUP", "images/ac16_delete_24.png" },

        { "-1071", "images/rs16_folder_24.png" },
        { "-1070", "images/kg0065.gif" },
		{ "-1022", "images/ac16_notepad_24.png" },
		
		{ "MEMBERS_PANEL_IMAGE", "images/ac16_group_24.png" },
		{ "MEMBERS_OF_PANEL_IMAGE", "images/ac16_group_24.png" },
		{ "ADMINISTRATION", "images/administration_20x20.gif" },
		{ "ADMINISTRATION_ICON", "images/administration_20x20.gif" },

		{ "ADMINISTER_GROUPS", "images/ac16_allgroups_24.png" },
		{ "ADMINISTER_GROUPS_ICON", "images/ac16_allgroups_24.png" },
		{ "OBJECT_GROUP", "images/ac16_group_24.png" },
		{ "OBJECT_GROUP_ICON", "images/ac16_group_24.png" },
		{ "OBJECT_GROUP_ICON_S", "images/ac16_group_24.png" },
		{ "OBJECT_GROUP_ICON_L", "images/ac16_group_24.png" },
		{ "OBJECT_GROUPS", "images/ac16_group_24.png" },
		{ "SITUATIONS", "images/ac16_situation_24.png" },
		{ "DISTRIBUTIONS", "images/rs16_agent_24.png" },
		{ "SHOW_OBJECT_GROUPS", "images/ac16_group_24.png" },
        { "MANAGED_SYSTEM", "images/rs16_agent_24.png" },
        { "MANAGED_SYSTEM_ICON", "images/rs16_agent_24.png" },

        { "GROUP_SMALL", "images/groups_10x10.gif" },
        { "HISTORICAL_CONFIG", "images/ac16_historicalcollection_24.png" },
        { "HISTORICAL_CONFIG_ICON", "images/ac16_historicalcollection_24.png" },

        { "EIFSLOT_MENU_INSERT_ABOVE_I", EMPTY_IMAGE },
        { "EIFSLOT_MENU_INSERT_BELOW_I", EMPTY_IMAGE },
        { "EIFSLOT_MENU_DELETE_I", "images/ac16_delete_24.png" },

        { "WORKSPACE_GALLERY", "images/ac16_gallery_24.png" },
        { "WORKSPACE_GALLERY_ICON", "images/ac16_gallery_24.png" },
        { "WORKSPACE_GALLERY_THUMB_IMAGE", "images/gallery_thumb_bkg.png" },

        { "NAV_ITEM_ASSIGNMENT", "images/rs16_agent_24.png" },
        { "NAV_ITEM_ASSIGNMENT_ICON", "images/rs16_agent_24.png" },
        { "NAV_ITEM_ASSIGNMENT_ICON_S", "images/rs16_agent_24.png" },
        { "NAV_ITEM_ASSIGNMENT_ICON_L", "images/rs16_agent_24.png" },

        { "NAV_ITEM_MEMBERS", "images/ac16_group_24.png" },
        { "NAV_ITEM_MEMBERS_ICON", "images/ac16_group_24.png" },
        { "NAV_ITEM_MEMBERS_ICON_S", "images/ac16_group_24.png" },
        { "NAV_ITEM_MEMBERS_ICON_L", "images/ac16_group_24.png" },
        
        { "ASSIGNED_PROPERTIES", "images/ac16_preferences_24.png" },
        { "ASSIGNED_PROPERTIES_ICON", "images/ac16_preferences_24.png" },
        { "ASSIGNED_PROPERTIES_ICON_S", "images/ac16_preferences_24.png" },
        { "ASSIGNED_PROPERTIES_ICON_L", "images/ac16_preferences_24.png" },
        
        { "SHOW_NAVIGATOR_LIST", "images/ac16_navigator_24.png" },
        { "NAVIGATOR_LIST_ITEM", "images/ac16_navigator_24.png" },
    };
	
	// The array initializer runs on every call, so each call returns a new array. loadMap keeps
	// only the key and value references it puts into the map, not the array itself.
	return result;
  }
  
}


// EOF
