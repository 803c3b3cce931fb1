/*
 * Supplies display labels for table, column and enumeration keys as a ResourceBundle, with the key
 * layout described in the class comment. The static getBundle builds one Bundle on its first call,
 * registers it with BundleManager and SingletonManager, and returns that same reference
 * afterwards. getKeys and handleGetObject fill a static map on first use: every declared method
 * whose name starts with "_oM" is invoked by reflection and each row it returns is copied in as
 * key and label. Because the map is static, all instances share one label table. Version queries
 * delegate to a fixed IntegerVersion.
 */
package candle.fw.resources;

import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.util.IntegerVersion;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Versioned;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * <p>A ResourceBundle that contains default names for Kcj
 * table and column list items. The keys are composed of the table name
 * followed by "." and the column name, optionally followed by ".ENUM." and
 * an enumeration value. Table names use the key "TABLE." followed by the
 * table name and ".OBJECT".</p>
 *
 * <p>The list items are provided by the methods whose names start with
 * "_oM"; they are collected by reflection on first use.</p>
 */
public class DocKcjBundle extends ResourceBundle
  implements Versioned
{
  /**
   * Identifier handed to the Bundle constructor; BUNDLE_NAME beside it names this class for the
   * same Bundle.
   */
  private static final String BUNDLE_ID = "dockcj";

  private static final String BUNDLE_NAME = "candle.fw.resources.DocKcjBundle";

  private static final IntegerVersion version = new IntegerVersion(100);

  /**
   * Stays null until the first getBundle call, which stores the one shared Bundle here.
   */
  private static Bundle bundle = null;

  /**
   * <p>Create and return a singleton of the default bundle.</p>
   * 
   * @return an instance of this bundle.
   */
  public static final Bundle getBundle()
  {
    // Only the first call constructs and registers; the locale is read from BundleManager at that
    // moment, so a later locale change does not rebuild the stored Bundle.
    if (bundle == null) {
      bundle = new Bundle(BUNDLE_ID,
          BUNDLE_NAME,
          BundleManager.getCurrentLocale());
      // Registration happens once, together with construction, so the manager never receives a
      // second Bundle from this method.
      BundleManager.addBundle(bundle);

      // Register as a singleton
      SingletonManager.add(bundle);
    }
    return bundle;
  }

  public Object getVersion()
  {
    // Returns the value held by the static IntegerVersion built with 100.
    return version.getVersion();
  }
  
  public int compareVersion(Object version)
  {
    // The parameter shadows the static field, so this.version is needed to reach the stored
    // IntegerVersion; the comparison itself is delegated to it.
    return this.version.compareVersion(version);
  }

  /**
   * The "_oM" prefix is what makes loadMap invoke this method; each row is {key, label}, and the
   * key must be a String because loadMap casts it.
   */
  public Object[][] _oM1()
  {
    Object[][] contents =
        new Object[][] {
        { "TABLE.UNIVERSALMESSAGEEVENT.OBJECT", "Universal Messages Event"},
        { "UNIVERSALMESSAGEEVENT.TIMESTAMP", "Timestamp"},
        { "UNIVERSALMESSAGEEVENT.MESSAGE", "Message Text"},
        { "UNIVERSALMESSAGEEVENT.SEVERITY", "Message Severity"},
        { "UNIVERSALMESSAGEEVENT.CATEGORY", "Category"},
        { "UNIVERSALMESSAGEEVENT.ORIGINNODE", "Originnode"},
        };
    return contents;
  }

  public Object[][] _oM2()
  {
    Object[][] contents =
        new Object[][] {
        { "TABLE.KFWLOGIN.OBJECT", "KFWLOGIN"},
        { "KFWLOGIN.TIMEON", "Time On"},
        { "KFWLOGIN.USERID", "User ID"},
        { "KFWLOGIN.IPADDR", "IP Address"},
        { "KFWLOGIN.IOR", "IOR"},
        };
    return contents;
  }

  public Object[][] _oM3()
  {
    Object[][] contents =
        new Object[][] {
        { "TABLE.KFWJRNLLOGIN.OBJECT", "KFWJRNLLOGIN"},
        { "KFWJRNLLOGIN.TIMEOFF", "Time Off"},
        { "KFWJRNLLOGIN.REASON", "Reason"},
        { "KFWJRNLLOGIN.TIMEON", "Time On"},
        { "KFWJRNLLOGIN.USERID", "User Id"},
        { "KFWJRNLLOGIN.IPADDR", "IP Address"},
        { "KFWJRNLLOGIN.IOR", "IOR"},
        };
    return contents;
  }

  /**
   * Enumeration keys append ".ENUM." and the raw column value to the column key; for example a
   * severity of 30 is looked up as "KFWTSIT.EA_SEVERITY_TEP.ENUM.30" and yields "Warning", so the
   * value text must match exactly.
   */
  public Object[][] _oM4()
  {
    Object[][] contents =
        new Object[][] {
        { "TABLE.KFWTSIT.OBJECT", "Situation State Events"},
        { "KFWTSIT.EA_UID", "UID"},
        { "KFWTSIT.EA_UUID", "UUID"},
        { "KFWTSIT.EA_DELTASTAT", "Status"},
        { "KFWTSIT.EA_DELTASTAT.ENUM.A", "Acknowledged"},
        { "KFWTSIT.EA_DELTASTAT.ENUM.D", "Deleted"},
        { "KFWTSIT.EA_DELTASTAT.ENUM.E", "Reopened"},
        { "KFWTSIT.EA_DELTASTAT.ENUM.F", "Expired"},
        { "KFWTSIT.EA_DELTASTAT.ENUM.N", "Closed"},
        { "KFWTSIT.EA_DELTASTAT.ENUM.P", "Stopped"},
        { "KFWTSIT.EA_DELTASTAT.ENUM.S", "Started"},
        { "KFWTSIT.EA_DELTASTAT.ENUM.X", "Problem"},
        { "KFWTSIT.EA_DELTASTAT.ENUM.Y", "Open"},
        { "KFWTSIT.EA_NODE", "Node"},
        { "KFWTSIT.EA_ATOMIZE", "Display Item"},
        { "KFWTSIT.EA_ORIGINNODE", "Source"},
        { "KFWTSIT.EA_GBLTMSTMP", "Opened"},
        { "KFWTSIT.EA_LCLTMSTMP", "Local Timestamp"},
        { "KFWTSIT.EA_LOCFLAG", "LocFlag"},
        { "KFWTSIT.EA_SITNAME", "Situation Name"},
        { "KFWTSIT.EA_TYPE", "Type"},
        { "KFWTSIT.EA_TYPE.ENUM.0", "Sampled"},
        { "KFWTSIT.EA_TYPE.ENUM.1", "Pure"},
        { "KFWTSIT.EA_TYPE.ENUM.2", "Hub"},
        { "KFWTSIT.EA_AFFINITIES", "Affinities"},
        { "KFWTSIT.EA_OWNER", "Owner"},
        { "KFWTSIT.EA_SEVERITY_TEP", "Severity"},
        { "KFWTSIT.EA_SEVERITY_TEP.ENUM.100", "Fatal"},
        { "KFWTSIT.EA_SEVERITY_TEP.ENUM.15", "Unknown"},
        { "KFWTSIT.EA_SEVERITY_TEP.ENUM.25", "Informational"},
        { "KFWTSIT.EA_SEVERITY_TEP.ENUM.27", "Harmless"},
        { "KFWTSIT.EA_SEVERITY_TEP.ENUM.30", "Warning"},
        { "KFWTSIT.EA_SEVERITY_TEP.ENUM.40", "Minor"},
        { "KFWTSIT.EA_SEVERITY_TEP.ENUM.90", "Critical"},
        { "KFWTSIT.EA_SEVERITY_TEC", "TEC Severity"},
        { "KFWTSIT.EA_MOBJ", "MOBJ"},
        { "KFWTSIT.EA_HUBCMS", "HUBCMS"},
        { "KFWTSIT.EA_PATHNAME", "Pathname"},
        { "KFWTSIT.EA_CLSTMSTMP", "Close Time"},
        { "KFWTSIT.EA_TRANSOWNER", "Transfer Owner"},
        { "KFWTSIT.EA_LUTMSTMP", "Last Update Time"},
        { "KFWTSIT.EA_EXPINT", "Expiration Interval"},
        { "KFWTSIT.EA_EXPTMSTMP", "Expiration Time"},
        { "KFWTSIT.EA_CLSIND", "Close Indicator"},
        { "KFWTSIT.EA_MISC", "Misc"},
        { "KFWTSIT.EA_GROUPID", "Group ID"},
        { "KFWTSIT.EA_REFID", "Reference ID"},
        { "KFWTSIT.EA_IMPACT", "Impact"},
        { "KFWTSIT.EA_FULLNAME", "Name"},
      };
    return contents;
  }

  /**
   * The same key layout holds here; for example a CACHEACTION value of 2 maps through
   * "COMMONEVENT.CACHEACTION.ENUM.2" to "Update".
   */
  public Object[][] _oM5()
  {
    Object[][] contents =
        new Object[][] {
        { "TABLE.COMMONEVENT.OBJECT", "Federated Event Sources"},
        { "COMMONEVENT.CONNECTORID", "Connector ID"},
        { "COMMONEVENT.CONNECTORNAME", "Connector Name"},
        { "COMMONEVENT.CONNECTORKEY", "Connector Key"},
        { "COMMONEVENT.CACHEACTION", "Cache Action"},
        { "COMMONEVENT.CACHEACTION.ENUM.0", "NoAction"},
        { "COMMONEVENT.CACHEACTION.ENUM.1", "Add"},
        { "COMMONEVENT.CACHEACTION.ENUM.2", "Update"},
        { "COMMONEVENT.CACHEACTION.ENUM.3", "Delete"},
        { "COMMONEVENT.EVENTREPOSITORY", "Repository"},
        { "COMMONEVENT.EVENTREPOSITORY.ENUM.C", "CEI"},
        { "COMMONEVENT.EVENTREPOSITORY.ENUM.F", "FILE"},
        { "COMMONEVENT.EVENTREPOSITORY.ENUM.I", "ITM"},
        { "COMMONEVENT.EVENTREPOSITORY.ENUM.O", "OMNIbus"},
        { "COMMONEVENT.EVENTREPOSITORY.ENUM.T", "TEC"},
        { "COMMONEVENT.EVENTREPOSITORY.ENUM.Z", "Unknown"},
        { "COMMONEVENT.STATUS", "Status"},
        { "COMMONEVENT.STATUS.ENUM.A", "Acknowledged"},
        { "COMMONEVENT.STATUS.ENUM.D", "Deleted"},
        { "COMMONEVENT.STATUS.ENUM.E", "Reopened"},
        { "COMMONEVENT.STATUS.ENUM.N", "Closed"},
        { "COMMONEVENT.STATUS.ENUM.P", "Stopped"},
        { "COMMONEVENT.STATUS.ENUM.R", "Response"},
        { "COMMONEVENT.STATUS.ENUM.S", "Started"},
        { "COMMONEVENT.STATUS.ENUM.X", "Problem"},
        { "COMMONEVENT.STATUS.ENUM.Y", "Opened"},
        { "COMMONEVENT.STATUS.ENUM.Z", "Unknown"},
        { "COMMONEVENT.SEVERITY", "Severity"},
        { "COMMONEVENT.SEVERITY.ENUM.0", "Unknown"},
        { "COMMONEVENT.SEVERITY.ENUM.10", "Informational"},
        { "COMMONEVENT.SEVERITY.ENUM.20", "Harmless"},
        { "COMMONEVENT.SEVERITY.ENUM.30", "Warning"},
        { "COMMONEVENT.SEVERITY.ENUM.40", "Minor"},
        { "COMMONEVENT.SEVERITY.ENUM.50", "Critical"},
        { "COMMONEVENT.SEVERITY.ENUM.60", "Fatal"},
        { "COMMONEVENT.TIMECREATED", "Time Created"},
        { "COMMONEVENT.TIMEMODIFIED", "Time Modified"},
        { "COMMONEVENT.SOURCE", "Source"},
        { "COMMONEVENT.EVENTTYPE", "Type"},
        { "COMMONEVENT.EVENTTYPE.ENUM.0", "Sampled"},
        { "COMMONEVENT.EVENTTYPE.ENUM.1", "Pure"},
        { "COMMONEVENT.EVENTTYPE.ENUM.2", "Hub"},
        { "COMMONEVENT.NAME", "Name"},
        { "COMMONEVENT.DISPLAYITEM", "Display Item"},
        { "COMMONEVENT.OWNER", "Owner"},
        { "COMMONEVENT.MESSAGE", "Message"},
        { "COMMONEVENT.INCIDENTID", "Incident ID"},
        { "COMMONEVENT.EXTRADATA1", "Extra Column 1"},
        { "COMMONEVENT.EXTRADATA2", "Extra Column 2"},
        { "COMMONEVENT.EXTRADATA3", "Extra Column 3"},
        { "COMMONEVENT.EXTRADATA4", "Extra Column 4"},
        { "COMMONEVENT.EXTRADATA5", "Extra Column 5"},
        { "COMMONEVENT.CHANNELID", "Channel ID"},
        { "COMMONEVENT.SHORTNAME", "Short Name"},
        };
    return contents;
  }

  /**
   * Returns the same labels as _oM7, with only the table prefix of each key differing, so both
   * tables show the same column names.
   */
  public Object[][] _oM6() {
    Object[][] contents =
        new Object[][] {
      { "TABLE.CLACTRMT.OBJECT", "CTCOMMAND" },
      { "CLACTRMT.ORIGINNODE", "Target Command Node" },
      { "CLACTRMT.RESULT", "Command Result Code" },
      { "CLACTRMT.MESSAGE", "Command Result Message" },
      { "CLACTRMT.ACTPRTY", "ACTPRTY" },
      { "CLACTRMT.ACTSECURE", "ACTSECURE" },
      };
    return contents;
  }

  public Object[][] _oM7() {
    Object[][] contents =
        new Object[][] {
      { "TABLE.CLACTLCL.OBJECT", "CTCOMMAND" },
      { "CLACTLCL.ORIGINNODE", "Target Command Node" },
      { "CLACTLCL.RESULT", "Command Result Code" },
      { "CLACTLCL.MESSAGE", "Command Result Message" },
      { "CLACTLCL.ACTPRTY", "ACTPRTY" },
      { "CLACTLCL.ACTSECURE", "ACTSECURE" },
      };
    return contents;
  }

  /**
   * <p>Return an enumeration of this bundle's keys.</p>
   * 
   * @return an Enumeration corresponding to this bundles keys.
   * 
   * @see java.util.ResourceBundle#getKeys()
   */
  public Enumeration getKeys()
  {
    // Loading is driven by map emptiness rather than a flag, so a load that put no rows is retried
    // on the next call.
    if (map.isEmpty()) loadMap(); // Defensive code

    // The anonymous Enumeration walks the map's live key set in HashMap order, which is not
    // sorted.
    return new Enumeration() {
      private Iterator mi = map.keySet().iterator();
      public boolean hasMoreElements() { return mi.hasNext(); }
      public Object nextElement() { return mi.next(); }
      };
  }
  
  /**
   * <p>Return the object associated with the key.</p>
   * 
   * @param key a key to be used..
   * 
   * @return an object associated with this bundle's keys.
   * 
   * @see java.util.ResourceBundle#handleGetObject(String)
   */
  public Object handleGetObject(String key)
  {
    // The ResourceBundle contract requires a NullPointerException for a null key, so this check
    // comes before any map access.
    if (key == null)
      throw new NullPointerException();

    // Also triggers the lazy load, so a lookup works even when getKeys was never called.
    if (map.isEmpty()) loadMap(); // Defensive code

    // Unknown keys yield null, which lets ResourceBundle.getObject try a parent bundle or throw
    // MissingResourceException.
    return map.get(key);
  }

  /**
   * Load up all the list items
   */
  private void loadMap()
  {
    // getDeclaredMethods returns only methods declared in this class, in no guaranteed order,
    // including getKeys and loadMap; the prefix test below filters these out.
    Method[] methods = getClass().getDeclaredMethods();
    try {
      for (int i = 0; i < methods.length; i++) {
        Method method = methods[i];
        if (method.getName().startsWith("_oM")) {
          // Passing a null argument array invokes the method with no arguments; the result is cast
          // to the row array each list method returns.
          Object[][] contents = (Object[][])method.invoke(this, (Object[])null);
          // Column 0 of each row becomes the key and column 1 the label; a key already present is
          // overwritten by the later put.
          for (int j = 0; j < contents.length; j++)
            map.put((String)contents[j][0], contents[j][1]);
        }
      }
    }
    catch (Exception ex)
    {
      // An exception ends the whole loop, so rows put before it stay in the map and the remaining
      // "_oM" methods are skipped; since the map is then non-empty, no later call reloads it.
      ex.printStackTrace();
    }
  }

  /**
   * Static and shared by every instance, created with an initial capacity of 43; it is filled only
   * through loadMap.
   */
  private static HashMap map = new HashMap(43);
}
