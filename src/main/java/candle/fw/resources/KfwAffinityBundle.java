/*
 * Serves a resource bundle whose key/value pairs are not in a properties file but are gathered by
 * reflection from any declared method whose name starts with "_fwiM" and returns rows of {key,
 * value}. The pairs go into one static HashMap that every instance shares. Either getKeys or
 * handleGetObject fills that map on first use, and both load it again only while it is still
 * empty. Separately, the static getBundle builds one shared Bundle for the current locale, gives
 * it an image loader, and registers it with BundleManager and SingletonManager. The version
 * reported through Versioned is a fixed IntegerVersion of 100.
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
 * The KFW affinity resource bundle implemented as a map.
 */
public class KfwAffinityBundle extends ResourceBundle 
                            implements KfwIds, Versioned
{
    //  Copyright of IBM
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    //  The revision level of this bundle
    public static String revisionNumber = "1.6";

    //  Internal fields
    private static final String BUNDLE_ID =
                            "kfwa";
    /**
     * This is this class's own fully qualified name; getBundle passes it to the Bundle constructor
     * together with BUNDLE_ID.
     */
    private static final String BUNDLE_NAME =
                            "candle.fw.resources.KfwAffinityBundle";

    // trace unit (component:subcomponent) for trace group/individual assignment
    static Unit unit = null;

    /**
     * getBundle and loadMap both call unit.entry, so unit must be non-null before either runs; a
     * static initializer runs during class initialization, before any static or instance method
     * can be called.
     */
    static
    {
     // The arguments are the class name, the package name and a revision string that matches
     // revisionNumber.
     unit = new Unit("KfwAffinityBundle", "candle.fw.resources", "1.6");
    }

    /**
     * Static and fixed, so every instance reports the same version, and getVersion and
     * compareVersion both delegate to it.
     */
    private static final IntegerVersion version =
                                            new IntegerVersion(100);

    //  Single version of the bundle to use throughout the JVM
    private static Bundle bundle = null;

    //  The global resource map
    private static HashMap map = new HashMap(199);

    /**
     * Default constructor
     */
    public KfwAffinityBundle()
    {
    }

    /**
     * Method to provide access to the single KFW affinity bundle.
     * 
     * @return the single KFW affinity Bundle
     */
    public final static Bundle getBundle()
    {
      // Opens a trace scope for this call; the exitFunction call before the return closes it, so
      // any new return path must also call exitFunction.
      Function        function =
      unit.entry(entryOf.Public, "getBundle()");
      //------------------------------
  
      if (bundle == null)
      {
        //  First request so just load the bundle
        bundle = new Bundle(BUNDLE_ID, BUNDLE_NAME,
                            BundleManager.getCurrentLocale());
  
        //  Add support for image loading...
        bundle.addResourceLoader(new ImageLoader());
  
        //  Register the bundle with the bundle manager
        BundleManager.addBundle(bundle);
  
        //  Keep handle to the bundle
        SingletonManager.add(bundle);
      }
  
      // Records the returned Bundle as the traced result of this call.
      function.exitFunction(bundle);
      // Once created, the same Bundle comes back on every later call, so the locale read from
      // BundleManager on the first call stays fixed even if the current locale changes later.
      return bundle;
    }

    /**
     * Returns the version of the current single instance
     */
    public Object getVersion()
    {
      // No per-instance state is involved; the value comes from the IntegerVersion built with 100.
      return version.getVersion();
    }

    /**
     * Comparison of the version of the current single instance against
     *   the passed version.
     * @param passed The version to compare the current version with.
     * @return the result of the comparison
     */
    public int compareVersion(Object passed)
    {
      // The meaning of the returned int is defined by IntegerVersion.compareVersion; this method
      // only forwards the argument.
      return version.compareVersion(passed);
    }

    /**
     * Return enumeration of keys contained in this resource bundle
     * 
     * @return Enumeration of keys
     */
    public Enumeration getKeys()
    {
        // The map is static, so the first instance to call this fills it for every instance. If
        // loading throws before any pair is added, or no "_fwiM" method exists, the map stays
        // empty and loading is tried again on the next call.
        if (map.isEmpty())
            loadMap();
    
        // Adapts the map's key-set iterator to the Enumeration that ResourceBundle requires. Only
        // keys from this map are listed, not keys from a parent bundle.
        return new Enumeration(){
            // The iterator is created once, when the enumeration is built. HashMap gives no
            // ordering, so keys come out in no particular order. The map changes only inside
            // loadMap, which runs only while the map is empty, so it does not change under a live
            // enumeration once it has been loaded.
            private Iterator mi = map.keySet().iterator();

            // Reports whether any keys remain in the key-set iterator.
            public boolean hasMoreElements(){return mi.hasNext();}
            // Past the last key, Iterator.next throws NoSuchElementException, which is what the
            // Enumeration contract expects.
            public Object nextElement(){return mi.next();}
        };
    }

    /**
     * Return the value associated with the given key.  Load
     * the resource map on first request.
     * 
     * @param key Key indicating resource to load
     * @return the Object associated with the key
     */
    public Object handleGetObject(String key)
    {
        // HashMap accepts a null key and would just return null, so this explicit check is what
        // makes a null key fail with NullPointerException, as the ResourceBundle contract
        // requires.
        if (key == null)
            throw new NullPointerException();

        // Same lazy load as in getKeys: whichever of the two methods is called first triggers the
        // load.
        if (map.isEmpty())
            loadMap();
    
        // Returns null for an unknown key, which lets ResourceBundle.getObject go on to a parent
        // bundle or throw MissingResourceException. With the rows below, each value equals its
        // key, so "Framework" returns "Framework".
        return map.get(key);
    }

    /**
     * Load resource data into map.  Allows resources in java source files to be
     * used rather than putting the resources in properties files.
     */
    private void loadMap()
    {
      // Opens a trace scope closed by exitFunction at the end. Because the catch below absorbs
      // every Exception, that exit call is reached whether or not loading fails.
      Function        f =
      unit.entry(entryOf.Public, "loadMap()");
      //-------------------------------------------
  
        Method m[] = getClass().getDeclaredMethods();
    
        // One try covers the whole loop, so an exception from any method or row stops all later
        // loading. Pairs already added stay in the map, which is then non-empty and is never
        // reloaded.
        try {
          // getDeclaredMethods lists the methods declared on the runtime class, in no fixed order.
          // So when two "_fwiM" methods supply the same key, which value ends up in the map
          // depends on that order.
          for(int i = 0; i < m.length; i++) {
            // Any method picked by this prefix must take no arguments and return Object[][].
            // Otherwise invoke or the cast throws, and the catch below stops the load.
            if(m[i].getName().startsWith("_fwiM")) {
              // Passing (Object[]) null as the argument array calls the method with no arguments.
              // A return value of any other type raises ClassCastException.
              Object o[][] =
                (Object[][])m[i].invoke(this, (Object[]) null);
    
              // Each row needs a String at index 0 (the key) and the value at index 1. A shorter
              // row throws ArrayIndexOutOfBoundsException. put returns the previous value, so a
              // non-null result means a repeated key whose later row has overwritten the earlier
              // one. That is only reported when Detail tracing is on, and a repeat whose earlier
              // value was null is never reported.
              for(int j = 0; j < o.length; j++)
                if(map.put((String)o[j][0], o[j][1]) != null && f.isTracing(classOf.Detail))
                  f.print(new StringBuffer().append("WARNING:KfwAffinityBundle contains duplicate key:").append(o[j][0]).toString());
            }
          }
        }
        catch(Exception e) {
          // When Error tracing is off, a failed load leaves no trace at all, and callers simply
          // get null for the keys that were not loaded.
          if (f.isTracing(classOf.Error))
          {
            // Writes a one-line summary of the failure before the exception itself is printed.
            f.print(new StringBuffer().append("EXCEPTION: Failed to successfully load map: ").append(e.toString()).toString());
            // Prints the caught exception through the trace function after the summary line.
            f.print(e,true);
          }
        }

      // Passes null because loadMap returns nothing.
      f.exitFunction( null);
    }

    /**
     * Found by loadMap through the "_fwiM" prefix. It must stay public, take no arguments and
     * return Object[][] to be picked up correctly.
     */
    public Object[][] _fwiM1()
    {
      // In every row, the value is the same string as the key, so this base bundle maps each name
      // to itself.
      Object o[][] = {
            {"All Managed Systems",  "All Managed Systems"},
            {"MVS Sysplex",  "MVS Sysplex"},
            {"i5/OS",  "i5/OS"},
            {"OMEGAVIEW",  "OMEGAVIEW"},
            {"CICSPlex",  "CICSPlex"},
            {"Novell Netware",  "Novell Netware"},
            {"MVS System",  "MVS System"},
            {"Solaris II",  "Solaris II"},
            {"MVS DB2",  "MVS DB2"},
            {"AIXSystem",  "AIXSystem"},
            {"IMS",  "IMS"},
            {"HP-UX System",  "HP-UX System"},
            {"Solaris I System",  "Solaris I System"},
            {"MQSERIES",  "MQSERIES"},
            {"Windows OS",  "Windows OS"},
            {"OMEGAMON for CICS",  "OMEGAMON for CICS"},
            {"OMEGAMON for DB2",  "OMEGAMON for DB2"},
            {"OMEGAMON for IMS",  "OMEGAMON for IMS"},
            {"OMEGAMON for MVS",  "OMEGAMON for MVS"},
            {"OMEGAMON for VTAM",  "OMEGAMON for VTAM"},
            {"OMEGAMON for OPR",  "OMEGAMON for OPR"},
            {"OMEGAMON for VM",  "OMEGAMON for VM"},
            {"OMEGAMON for SMS",  "OMEGAMON for SMS"},
            {"TEMS Monitor",  "TEMS Monitor"},
            {"OMEGACENTER Gateway",  "OMEGACENTER Gateway"},
            {"Hardware Management Console Alerts",  "Hardware Management Console Alerts"},
            {"Oracle",  "Oracle"},
            {"Sybase Server",  "Sybase Server"},
            {"AF/REMOTE Agent",  "AF/REMOTE Agent"},
            {"MVS Console Agent",  "MVS Console Agent"},
            {"Tivoli Enterprise Monitoring Server",  "Tivoli Enterprise Monitoring Server"},
            {"Ca-Unicenter Alerts",  "Ca-Unicenter Alerts"},
            {"TME 10 NetView for AIX",  "TME 10 NetView for AIX"},
            {"UNIX Logs",  "UNIX Logs"},
            {"WINDOWS NT Log Alerts",  "WINDOWS NT Log Alerts"},
            {"Informix Database System",  "Informix Database System"},
            {"Microsoft SQL Server",  "Microsoft SQL Server"},
            {"Tivoli Management Environment",  "Tivoli Management Environment"},
            {"Internet",  "Internet"},
            {"HP OpenView",  "HP OpenView"},
            {"MQSeries Configuration",  "MQSeries Configuration"},
            {"MQSeries Configuration Agent",  "MQSeries Configuration Agent"},
            {"Reflex Automation",  "Reflex Automation"},
            {"IRA Node",  "IRA Node"},
            {"MQ IRA Manager",  "MQ IRA Manager"},
            {"Operations Log",  "Operations Log"},
            {"MVS OpenEdition",  "MVS OpenEdition"},
            {"Remedy AR System",  "Remedy AR System"},
            {"Multi-Step Enablement",  "Multi-Step Enablement"},
            {"Universal Agent",  "Universal Agent"},
            {"Universal Data Provider",  "Universal Data Provider"},
            {"Attribute Synchronization",  "Attribute Synchronization"},
            {"HP OpenView IT/Operations",  "HP OpenView IT/Operations"},
            {"Agent System Command",  "Agent System Command"},
            {"Historical Collection",  "Historical Collection"},
            {"Microsoft Exchange Server",  "Microsoft Exchange Server"},
            {"Windows NT SNA Server",  "Windows NT SNA Server"},
            {"mySAP Agent",  "mySAP Agent"},
            {"mySAP",  "mySAP"},
            {"Peregrine",  "Peregrine"},
            {"LDAP Monitor",  "LDAP Monitor"},
            {"Roma Server",  "Roma Server"},
            {"Managed System List Expansion",  "Managed System List Expansion"},
            {"Web Browser Clients",  "Web Browser Clients"},
            {"Custom Application Clients",  "Custom Application Clients"},
            {"Generic Configuration",  "Generic Configuration"},
            {"Missing Task",  "Missing Task"},
            {"Z2",  "Z2"},
            {"MV SDMSESS for PLEX ZOOM",  "MV SDMSESS for PLEX ZOOM"},
            {"TME 10 Enterprise Console",  "TME 10 Enterprise Console"},
            {"Ticket Authority",  "Ticket Authority"},
            {"Alert Emitter for TME 10 NetView",  "Alert Emitter for TME 10 NetView"},
            {"Alert Emitter for HP OpenView",  "Alert Emitter for HP OpenView"},
            {"SNMP Gateway for NT",  "SNMP Gateway for NT"},
            {"URLs",  "URLs"},
            {"UNIX OS",  "UNIX OS"},
            {"Tuxedo",  "Tuxedo"},
            {"Agent TakeAction",  "Agent TakeAction"},
            {"Policy Microscope",  "Policy Microscope"},
            {"Hot Standby enabled CMS",  "Hot Standby enabled CMS"},
            {"End User Response Time",  "End User Response Time"},
            {"FirstNLastN",  "FirstNLastN"},
            {"Self Defining Agent",  "Self Defining Agent"},
            {"Framework",  "Framework"},
            {"Warehouse Proxy",  "Warehouse Proxy"},
            {"Universal Message Log",  "Universal Message Log"},
            {"DB2",  "DB2"},
            {"NW Server",  "NW Server"},
            {"Alert Emitter for HP OpenView/ITO",  "Alert Emitter for HP OpenView/ITO"},
            {"NW Agent",  "NW Agent"},
            {"QI Broker",  "QI Broker"},
            {"QI Agent",  "QI Agent"},
            {"Internet Server Availability Assessment Agent",  "Internet Server Availability Assessment Agent"},
            {"OS/390 Unix (USS)",  "OS/390 Unix (USS)"},
            {"CP IRA Manager",  "CP IRA Manager"},
            {"WebSphere Application Server Version 4",  "WebSphere Application Server Version 4"},
            {"WebSphere Application Server Agent",  "WebSphere Application Server Agent"},
            {"Linux OS",  "Linux OS"},
            {"Operational Support Network",  "Operational Support Network"},
            {"WebSphere Application Server OS/390",  "WebSphere Application Server OS/390"},
            {"MOFW Server",  "MOFW Server"},
            {"J2EE Server Version 4",  "J2EE Server Version 4"},
            {"IBM z900/s390 Series Monitor",  "IBM z900/s390 Series Monitor"},
            {"IBM Cryptographic Coprocessor",  "IBM Cryptographic Coprocessor"},
            {"Storage Subsystem",  "Storage Subsystem"},
            {"Mainframe Networks",  "Mainframe Networks"},
            {"TCP/IP",  "TCP/IP"},
            {"VTAM",  "VTAM"},
            {"NCP",  "NCP"},
            {"WAS Plug In Server",  "WAS Plug In Server"},
            {"UDB Agent",  "UDB Agent"},
            {"Windows Management",  "Windows Management"},
            {"The MVS Sysplex OS",  "The MVS Sysplex OS"},
            {"eBP LDAP Monitor",  "eBP LDAP Monitor"},
            {"eBP Client",  "eBP Client"},
            {"eBP Server",  "eBP Server"},
            {"eBP Application Manager",  "eBP Application Manager"},
            {"3270 Toolkit",  "3270 Toolkit"},
            {"MOM Agent",  "MOM Agent"},
            {"MOM Server",  "MOM Server"},
            {"Active Directory",  "Active Directory"},
            {"Queue-Sharing Group",  "Queue-Sharing Group"},
            {"WebSphere Application Server",  "WebSphere Application Server"},
            {"J2EE Server",  "J2EE Server"},
            {"CMS Nodelist Expansion",  "CMS Nodelist Expansion"},
            {"WebSphere Interchange Server",  "WebSphere Interchange Server"},
            {"WICS Agent",  "WICS Agent"},
            {"WebLogic Agent",  "WebLogic Agent"},
            {"WebLogic Server",  "WebLogic Server"},
            {"WebLogic Cluster",  "WebLogic Cluster"},
            {"WebLogic Domain",  "WebLogic Domain"},
            {"JSR77 Agent",  "JSR77 Agent"},
            {"JSR77 Server",  "JSR77 Server"},
            {"IBM Tivoli Monitoring 5.x Endpoint",  "IBM Tivoli Monitoring 5.x Endpoint"},
            {"IBM Tivoli Monitoring 5.x Endpoint Agent",  "IBM Tivoli Monitoring 5.x Endpoint Agent"},
            {"WebSphere Agent",  "WebSphere Agent"},
            {"WebSphere App Server",  "WebSphere App Server"},
            {"MS BizTalk Server",  "MS BizTalk Server"},
            {"MS Commerce Server",  "MS Commerce Server"},
            {"MS Content Manager",  "MS Content Manager"},
            {"MS ISA Server 2000",  "MS ISA Server 2000"},
            {"MS ISA Server 2004",  "MS ISA Server 2004"},
            {"MS Host Integration Server",  "MS Host Integration Server"},
            {"MS SharePoint Portal Server",  "MS SharePoint Portal Server"},
            {"MS UDDI Services",  "MS UDDI Services"},
            {"MS Project Server Agent",  "MS Project Server Agent"},
            {"MS Project Server",  "MS Project Server"},
            {"IBM Information Management",  "IBM Information Management"},
            {"Citrix",  "Citrix"},
            {"VMware ESX",  "VMware ESX"},
            {"Tivoli NetView Server",  "Tivoli NetView Server"},
            {"MS Virtual Server",  "MS Virtual Server"},
            {"Internationalization Enabled",  "Internationalization Enabled"},
            {"Distributed Monitoring Parity",  "Distributed Monitoring Parity"},
            {"Siebel",  "Siebel"},
            {"ITM 5 Historical Collection Agent",  "ITM 5 Historical Collection Agent"},
            {"Summarization and Pruning Agent",  "Summarization and Pruning Agent"},
            {"TMTP Historical Collection Agent",  "TMTP Historical Collection Agent"},
            {"Response Time Tracking",  "Response Time Tracking"},
            {"Business System Manager Common Agent",  "Business System Manager Common Agent"},
            {"z/VM Linux Systems",  "z/VM Linux Systems"},
            {"MS NET Framework",  "MS NET Framework"},
            {"Message Transactions",  "Message Transactions"},
            {"MS Cluster Server",  "MS Cluster Server"},
            {"IBM Director",  "IBM Director"},
            {"HACMP Cluster",  "HACMP Cluster"},
            {"z/OS Management Console",  "z/OS Management Console"},
            {"NetView for z/OS",  "NetView for z/OS"},
            {"NetView for z/OS Agent",  "NetView for z/OS Agent"},
            {"Services Management Agent",  "Services Management Agent"},
            {"Agent Management",  "Agent Management"},
            {"Services Management Agent Environment",  "Services Management Agent Environment"},
            {"Custom Nodelist",  "Custom Nodelist"},
            {"Tivoli Enterprise Console Server Agent",  "Tivoli Enterprise Console Server Agent"},
            {"64-bit Enabled Agent with Scale Support",  "64-bit Enabled Agent with Scale Support"},
            {"NetView Agent",  "NetView Agent"},
            {"NetView",  "NetView"},
            {"Lotus Domino",  "Lotus Domino"},
            {"MS BizTalk Server 2006",  "MS BizTalk Server 2006"},
            {"MS Host Integration Server 2004",  "MS Host Integration Server 2004"},
            {"ITM Connection Gateway",  "ITM Connection Gateway"},
            {"WebSphere Portal Server",  "WebSphere Portal Server"},
            {"WebSphere ESB",  "WebSphere ESB"},
            {"WebSphere Process Server",  "WebSphere Process Server"},
            {"Lotus Workplace Server",  "Lotus Workplace Server"},
            {"WebSphere App Server CE",  "WebSphere App Server CE"},
            {"J2EE Agent",  "J2EE Agent"},
            {"JBoss App Server",  "JBoss App Server"},
            {"NetWeaver Server",  "NetWeaver Server"},
            {"Tomcat Server",  "Tomcat Server"},
            {"Oracle App Server",  "Oracle App Server"},
            {"BEA WebLogic App Server",  "BEA WebLogic App Server"},
            {"J2SE Application",  "J2SE Application"},
            {"Web Server Agent",  "Web Server Agent"},
            {"Apache Web Server",  "Apache Web Server"},
            {"Sun Java System Web Server",  "Sun Java System Web Server"},
            {"Microsoft IIS Web Server",  "Microsoft IIS Web Server"},
            {"Tivoli Enterprise Console Data Warehouse Agent",  "Tivoli Enterprise Console Data Warehouse Agent"},
            {"Tivoli OMNIbus Server Agent",  "Tivoli OMNIbus Server Agent"},
            {"Tivoli OMNIbus Data Warehouse Agent",  "Tivoli OMNIbus Data Warehouse Agent"},
            {"Tivoli Modular Correlation Agent",  "Tivoli Modular Correlation Agent"},
            {"Active/Active Sites",  "Active/Active Sites"},
            {"System Automation for z/OS",  "System Automation for z/OS"},
            {"System Automation for z/OS Agent",  "System Automation for z/OS Agent"},
            {"Internet Service Monitors",  "Internet Service Monitors"},
            {"CICSTG",  "CICSTG"},
            {"Mainframe Networks Sysplex",  "Mainframe Networks Sysplex"},
            {"Active Event List",  "Active Event List"},
            {"DataPower Management Console",  "DataPower Management Console"},
            {"AIX Base",  "AIX Base"},
            {"HMC Base",  "HMC Base"},
            {"VIOS Base",  "VIOS Base"},
            {"CICSTG IRA Manager",  "CICSTG IRA Manager"},
            {"CEC Base",  "CEC Base"},
            {"WebSphere Application Servers for All Versions",  "WebSphere Application Servers for All Versions"},
            {"J2EE and MOFW and PlugIn Application Server",  "J2EE and MOFW and PlugIn Application Server"},
            {"J2EE and MOFW Application Server",  "J2EE and MOFW Application Server"},
            {"J2EE and PlugIn Application Server",  "J2EE and PlugIn Application Server"},
            {"WLS Server and Domain and Cluster",  "WLS Server and Domain and Cluster"},
            {"WLS Domain and Cluster",  "WLS Domain and Cluster"},
            {"Application Management Console",  "Application Management Console"},
            {"Applications",  "Applications"},
            {"Clients",  "Clients"},
            {"Internet Services",  "Internet Services"},
            {"Client Response Time",  "Client Response Time"},
            {"Web Response Time",  "Web Response Time"},
            {"Robotic Response Time",  "Robotic Response Time"},
            {"Performance Analyzer Warehouse Agent",  "Performance Analyzer Warehouse Agent"},
            {"CEI EIF Receiver Agent",  "CEI EIF Receiver Agent"},
            {"ClearCase",  "ClearCase"},
            {"AIX Premium",  "AIX Premium"},
            {"VIOS Premium",  "VIOS Premium"},
            {"Tivoli Network Manager IP",  "Tivoli Network Manager IP"},
            {"Tivoli Decision Support for z/OS",  "Tivoli Decision Support for z/OS"},
            {"EIF to WS-Notification Converter",  "EIF to WS-Notification Converter"},
            {"SI Bus Agent",  "SI Bus Agent"},
            {"SI Bus Local WebSphere Application Server",  "SI Bus Local WebSphere Application Server"},
            {"SI Bus z/OS WebSphere Application Server",  "SI Bus z/OS WebSphere Application Server"},
            {"SI Bus i5/OS WebSphere Application Server",  "SI Bus i5/OS WebSphere Application Server"},
            {"Monitoring for WS-II Replication",  "Monitoring for WS-II Replication"},
            {"Parma Nodelist Expansion",  "Parma Nodelist Expansion"},
            {"Catalog Management",  "Catalog Management"},
            {"DFSMShsm Audit",  "DFSMShsm Audit"},
            {"DFSMShsm Reporting",  "DFSMShsm Reporting"},
            {"Advanced Allocation Management",  "Advanced Allocation Management"},
            {"VMware VI Agent",  "VMware VI Agent"},
            {"VMware VI",  "VMware VI"},
            {"Tivoli Service Level Advisor",  "Tivoli Service Level Advisor"},
            {"Autonomous Agent",  "Autonomous Agent"},
            {"Agent Transport Conduit",  "Agent Transport Conduit"},
            {"Dynamic Threshold",  "Dynamic Threshold"},
      };
      // A new array is built on each call, but loadMap calls this only while the shared map is
      // empty.
      return( o);
    }

}
