/*
 * Holds process-wide client state in static fields: whether the client runs in a browser or on the
 * desktop, the browser and JVM identity, the applet codebase, a hub time delta, mode flags and a
 * layered property lookup. make builds the single instance once and registers it with
 * SingletonManager, and its constructor resets the property tables and then reads mode settings
 * through getProperty. getProperty checks four sources in order: values stored with putProperty,
 * then applet parameters for a browser client or JVM system properties otherwise, then the
 * defaults table. Environment properties are fetched from the server by one request and cached,
 * and isFeatureSupported reads Boolean flags from that cache. cleanup clears the shared tables and
 * unregisters the instance, so a later make builds a fresh one.
 */
package candle.fw.util;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.RequestFactory;
import candle.fw.model.User;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SingletonManager;

import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import netscape.javascript.JSObject;

public class CNPGlobalAppContext {

    /**
     * Trace unit used by every traced method for entry and exit records; it is assigned in the
     * static block below.
     */
    static Unit unit = null;

    /** Redirect system.out Boolean */
    public static boolean systemOutEnabled = false;

    /** Candle IBM Automation Factory Mode Boolean */
    private static boolean CandleModeEnabled = false;
    /** Candle IBM Automation Factory Mode Apptag String */
    private static String CandleModeAppTag = "";

    /** Author Mode Enabled. True by default */
    private static boolean authorModeEnabled = true;

    /** Global application context string variable for browser type */
    private static String browserType = "";
    /** Global application context string variable for browser version */
    private static String browserVersion = "";
    /** Global application context string variable for java version */
    private static String javaVersion = System.getProperty("java.version");
    /** Global application context string variable for java Vendor */
    private static String javaVendor = System.getProperty("java.vendor");
    /** Copyright String */
    public static final String copyright = FW_Globals.IBMCopyright;
    /** Global application context object reference for URL codebase */
    private static URL codebase = null;
    
    static {
        // Runs when the class loads, so the unit exists before make or any other traced static
        // method is called.
        unit = new Unit("CNPGlobalAppContext","candle.fw.util","1.1.1.13");
    }
    /** 
     * Global application context singleton instance
     */
    private static CNPGlobalAppContext globalAppContext = null;

    /**
     * Starts true and is overwritten by the constructor and by setBrowserClient. It decides
     * whether getProperty reads applet parameters or system properties, and whether
     * setBrowserParameters does anything.
     */
    private static boolean browserClient = true;

    /**
     * hubDelta is meaningful only while validHubDelta is true; getHUBDelta throws otherwise.
     */
    private static int hubDelta = 0;
    private static long fullHubTime = 0;
    private static boolean validHubDelta = false;    
    private static String[] mainArgs = null;    
    /** Properties for the platform/environment */
    private static PBased environmentProperties = null;

    /**
     * Last source consulted by getProperty; it is replaced by an empty table in the constructor
     * and set to null by cleanup.
     */
    static private Properties defaults = new Properties();

    /**
     * JVM system properties, the second lookup source for desktop clients; the constructor reloads
     * them.
     */
    static private Properties process = System.getProperties();

    /**
     * First lookup source, written by putProperty and removeProperty, so a value put here
     * overrides applet parameters, system properties and defaults.
     */
    static private Properties environment = new Properties();
    
    /**
     * Global application context object reference creation
     */
    public static CNPGlobalAppContext make(boolean browserClient,String[] argv) {
        // Only the first call builds the instance. Later calls return it unchanged, so a different
        // browserClient flag passed later has no effect here; setBrowserClient changes the flag
        // directly.
        Function function = unit.entry(entryOf.Public, "make()");

        if (globalAppContext == null) {
            globalAppContext = new CNPGlobalAppContext(browserClient);
            // Registration is undone in cleanup, which also clears globalAppContext so the next
            // make builds a new instance.
            SingletonManager.add(globalAppContext);
        }

        return (CNPGlobalAppContext) function.exitFunction(globalAppContext);
    }

    private CNPGlobalAppContext(boolean browserClient) {
        Function function =
            unit.entry(entryOf.Public, "CNPGlobalAppContext()");

        // Set before setOperationModes runs, because getProperty uses this flag to pick applet
        // parameters or system properties.
        CNPGlobalAppContext.browserClient = browserClient;

        // Replacing the tables discards any value stored with putProperty before make ran.
        defaults = new Properties();

        environment = new Properties();
        try {
            // On SecurityException, process keeps the table it held before, and the error is only
            // traced.
            process = System.getProperties();
        }
        catch (SecurityException e) {
            if (function.isTracing(classOf.Error)) {
                function.print(
                    "EXCEPTION: Performing System.getProperties(): "
                        + e.toString());
            }
        }

        // A desktop client has no browser, so the browser type and version are cleared.
        if (! browserClient) {
            browserType = "";
            browserVersion = "";
        }
        // Must run after the tables and browserClient are set, since it reads both mode properties
        // through getProperty.
        setOperationModes();

        function.exit();
    }

    private static void setOperationModes( ) {
        Function function =
            unit.entry(entryOf.Public, "setOperationModes()");

        String stringValue = getProperty("cnp.candle.mode");
        if (stringValue != null) {
            // Candle mode is enabled only when the property equals this exact marker. Any other
            // value leaves the mode off and the app tag empty.
            if (stringValue.equals("$_KCJ_$")) {
                CandleModeEnabled = true;
                String tagValue =
                    getProperty("cnp.candle.mode.apptag");
                // If the tag property is absent, the app tag stays the empty string.
                if (tagValue != null)
                    CandleModeAppTag = tagValue;
            }
        }

        function.exit();
    }

    /**
     * Set the codebase and the browser type and version from the applet context
     */
    public static void setBrowserParameters(CNPAppContext appContext) {
        Function function =
            unit.entry(entryOf.Public, "setBrowserParameters()");

        // Desktop clients skip this block, so codebase stays null for them.
        if (browserClient) {

            Applet applet = appContext.getApplet();
            JSObject window = appContext.getWindow();

            // The codebase is stored before the JavaScript calls, so it is kept even if they fail.
            codebase = applet.getCodeBase();
        
            try
            {
            	// The JavaScript functions are called with no arguments.
            	String[] argv = new String[0];
                // Any exception is swallowed, including a missing function or a result that is not
                // a String. If the type call succeeds but the version call fails, the new type is
                // kept and the version keeps its previous value.
                browserType = 
                	(String) window.call("getBrowserType", argv);
                browserVersion = 
					(String) window.call("getBrowserVersion", argv);
            }
            catch(Exception browserTypeException)
            {
              // JavaScript function may not be available in this page
            }
        }

        function.exit();
    }



    /**
     * Throws until setHUBDelta(int) has been called, and again after the no-argument setHUBDelta
     * invalidates it.
     */
    public static final int getHUBDelta() throws IllegalStateException {
        if (validHubDelta) {
            return hubDelta;
        }

        else {
            throw new IllegalStateException("HUB Delta not known");
        }
    }

    public static final void setHUBDelta(int hubDelta) {
        CNPGlobalAppContext.hubDelta = hubDelta;
        validHubDelta = true;
    }

    /**
     * Only marks the delta unknown; the stored number is left as it was.
     */
    public static final void setHUBDelta() {
        validHubDelta = false;
    }

    public static final void setFullHubTime(long full) {
        fullHubTime = full;
    }

    public static long getFullHubTime() {
        return fullHubTime;
    }

    public static boolean isBrowserClient() {
        return browserClient;
    }

    public static boolean isDesktopClient() {
        return !browserClient;
    }

    /**
     * isGlobalAppContextInitialized
     *
     * @return true if the global application context has been created
     */
    public static boolean isGlobalAppContextInitialized() {
        return (globalAppContext != null);
    }


   /**
     * isCandleModeEnabled
     *
     * @return CandleModeEnabled
     */
    public static boolean isCandleModeEnabled( ) {
        return (CandleModeEnabled);
    }

   /**
     * getCandleModeAppTag
     *
     * @return CandleModeAppTag
     */
    public static String getCandleModeAppTag( ) {
        return ( CandleModeAppTag );
    }

  /**
     * isAuthorModeEnabled
     *
     * @return authorModeEnabled
     */
    public static boolean isAuthorModeEnabled( ) {
        return (authorModeEnabled);
    }
    
    /**
     * Sets author mode
     * @param enabled
     */
    public static void setAuthorModeEnabled ( boolean enabled ) {
        Function function =
            unit.entry(entryOf.Public, "setAuthorModeEnabled()");
        authorModeEnabled = enabled;
        if ( function.isTracing(classOf.Detail) ) {
            if ( authorModeEnabled ) {
                function.print("AUTHOR mode enabled");
            } else {
                function.print("AUTHOR mode disabled");
            }
        }
        function.exit();
    }

    public static String getBrowserType() {
        return (browserType);
    }

    public static String getBrowserVersion() {
        return (browserVersion);
    }
 
    public static String getJavaVersion() {
        return (javaVersion);
    }

    public static boolean isSunJVM() {
        // javaVendor is read once at class load, so this is a prefix test on that fixed value.
        return (javaVendor.startsWith("Sun"));
    }
    
    public static boolean isIBMJVM() {
        return (javaVendor.startsWith("IBM"));
    }
    
    public static URL getCodeBase() {
        return (codebase);
    }
	
    /**
     * Same as passing true, so the returned URL ends in "classes/".
     */
    public static URL getResourceBaseURL() throws MalformedURLException{
        return getResourceBaseURL(true);
    }
    
    /**
     * Get the resource base URL
     * @return the resource base URL, or null if not available
     */
    public static URL getResourceBaseURL(boolean find_classes) throws MalformedURLException {
        
        Function function = unit.entry(entryOf.Public, "getResourceBaseURL(boolean)");
        URL url = null;
        String baseURL = null;
        
        // Property "-10506" takes precedence over "-10507". Each check repeats the full
        // getProperty lookup through every source.
        if ( getProperty("-10506") != null ) {
    		baseURL = getProperty("-10506");
          }
        else if ( getProperty("-10507") != null ) {
          baseURL = getProperty("-10507");
        }
        else
        {
          if(function.isTracing(classOf.Detail))
            function.print("Warning: resourceBaseURL not available");
        }
        
        // A missing or empty base gives a null result instead of an exception.
        if ( (baseURL != null) && (baseURL.length() > 0) ) {
        
            if (getProperty("-10507") != null) {
                baseURL = baseURL.substring(0, baseURL.lastIndexOf("/") + 1);
            }
            if ( find_classes ) {
                // A base without a valid protocol makes new URL throw MalformedURLException, which
                // reaches the caller.
                url = new URL(baseURL + "classes/");
                function.print("Codebase: " + url.toString());
            }
            else {
                url = new URL(baseURL);
                function.print("BaseURL: " + url.toString());
            }
        }
        
        return (URL)function.exitFunction((Object) url);
    }

    /**
     * put the CNP Property into the environment properties
     */
    public static void putProperty(String name, String value) {
        Function function = unit.entry(entryOf.Public, "putProperty");

        // Properties is a Hashtable, so a null name or value throws NullPointerException.
        environment.put(name, value);

        if (function.isTracing(classOf.Detail)) {
            function.print(
                "Global property assigned. Name: "
                    + name
                    + "  Value: "
                    + value);
        }

        function.exit();
    }

    /**
     * remove the CNP Property from the environment properties
     */
    public static void removeProperty(String name) {
        Function function = unit.entry(entryOf.Public, "removeProperty");

        environment.remove(name);

        if (function.isTracing(classOf.Detail)) {
            function.print("Global property removed. Name: " + name);
        }

        function.exit();
    }
    /**
     * Retrieve CNP properties from the environment, the applet parameters
     * or process properties, and the defaults
     */
    public static String getProperty(String name) {
        Function function = unit.entry(entryOf.Public, "getProperty");

        // A null name is rejected at once instead of failing inside a table lookup.
        if (name == null) {
            throw new NullPointerException();
        }
        String val = null;

        // First look in environment
        if (val == null) {
            val = environment.getProperty(name);

            if (val != null) {
                if (function.isTracing(classOf.Detail)) {
                    function.print(
                        "Global property found in environment. Name: "
                            + name
                            + "  Value: "
                            + val);
                }
            }
        }

        // Next look in applet parameters
        if (val == null) {
            // For a browser client, applet parameters replace system properties as the second
            // source, and system properties are not read.
            if (browserClient) {
                try {
                    // An exception is traced and treated as "not found", so the lookup falls
                    // through to the defaults.
                    val = getAppletParameter(name);
                }
                catch (Exception e) {
                    if (function.isTracing(classOf.Error)) {
                        function.print(
                            "EXCEPTION: Security violation retrieving applet parameter: "
                                + name);
                    }
                }

                if (val != null) {
                    if (function.isTracing(classOf.Detail)) {
                        function.print(
                            "Global property found in applet parameters. Name: "
                                + name
                                + "  Value: "
                                + val);
                    }
                }
            }

            // Next look in process parameters
            else
                if (process != null) {
                try {

                    val = process.getProperty(name);
                }
                catch (Exception e) {
                    if (function.isTracing(classOf.Error)) {
                        function.print("Get Property Exception: " + e);
                    }
                }
                if (val != null) {
                    if (function.isTracing(classOf.Detail)) {
                        function.print(
                            "Global property found in process parameters. Name: "
                                + name
                                + "  Value: "
                                + val);
                    }
                }
            }

        }

        // Finally look in default parameters
        if (val == null) {
            // defaults is null after cleanup, so this check skips the last source.
            if (defaults != null) {
                val = defaults.getProperty(name);

                if (val != null) {
                    if (function.isTracing(classOf.Detail)) {
                        function.print(
                            "Global property found in default parameters. Name: "
                                + name
                                + "  Value: "
                                + val);
                    }
                }
            }
        }

        if (val == null) {
            if (function.isTracing(classOf.Detail)) {
                function.print("Global property not found. Name: " + name);
            }

        }
        return (String) function.exitFunction(val);
    }

    /**
     * getAppletParameter
     *
     * @param name
     */
    public static String getAppletParameter(String name) {
        Function function = unit.entry(entryOf.Public, "getAppletParameter");

        String val = null;
        // Prefers the applet from getSafeApplet and falls back to the first registered applet. If
        // neither exists, the result is null.
        Applet applet = CNPAppContextMgr.getSafeApplet();
        if (applet == null) { // try getting first applet in the list
            applet = CNPAppContextMgr.getFirstApplet();
        }

        if (applet == null) {
            if (function.isTracing(classOf.Detail)) {
                function.print(
                    "Applet not available to retrieve parameter. Name: "
                        + name);
            }
        }

        else {
            val = applet.getParameter(name);
            if (val != null) {
                if (function.isTracing(classOf.Detail)) {
                    function.print(
                        "Retrieved applet parameter. Name: "
                            + name
                            + " Value: "
                            + val);
                }

            }

            else {
                if (function.isTracing(classOf.Detail)) {
                    function.print(
                        "Applet parameter not defined or set to null. Name: "
                            + name);
                }
            }
        }
        return (String) function.exitFunction(val);
    }

    public static void setBrowserClient(boolean state) {
        browserClient = state;
    }

    public static void enableSystemOut(boolean val) {
        systemOutEnabled = val;
    }

    public static boolean systemOutEnabled() {
        return systemOutEnabled;
    }

    public static User getUser() {
        User user = null;
        // Checks the KFW_DATA system property directly, not through getProperty. When it is set,
        // the call always fails.
        if (System.getProperty("KFW_DATA") != null)
            throw new RuntimeException(
                "setLastModified() not supported without userId in sevrer.");

        else {
            try {
                // The static getCurrentUser method is found and called by reflection with no
                // arguments. Any Throwable, including a missing class or method, is wrapped in a
                // RuntimeException.
                Class clazz = Class.forName("candle.fw.model.UserManager");
                java.lang.reflect.Method method =
                    clazz.getMethod("getCurrentUser");
                user = (User) method.invoke(null);
            }
            catch (Throwable t) {
                throw new RuntimeException("failed to get current user", t);
            }

        }
        return user;
    }

    public static PBased getEnvironmentProperties() {
        Function function =
            unit.entry(entryOf.Public, "getEnvironmentProperties()");

        // Cached after the first successful fetch. A failed fetch leaves the field null, so the
        // next call sends the request again.
        if (environmentProperties == null) {
            try {
                // obtain environment props
                PBasedRequest pBasedRequest =
                    RequestFactory.makeRequest("USER", 0, "-1081", "");
                // Requests the USER object for key "-1081", and the returned object's "-1081"
                // property is taken as the environment properties.
                pBasedRequest.execute();

                // fishing out target object out of the result
                PBased envObject =
                    (PBased) ((PBased) pBasedRequest.getResult()).getProperty(
                        "-1081");

                environmentProperties = envObject;

                // cleanup
                if (pBasedRequest != null)
                    pBasedRequest.cleanup();

            }
            catch (Exception e) {
                if (function.isTracing(classOf.Error)) {
                    function.print(
                        "EXCEPTION: Unable to get Environment properties: "
                            + e.toString());
                }
            }
        }
        return (PBased) function.exitFunction(environmentProperties);
    }

    /**
     * This method checks if a given feature is supported by server. Each feature
     * has a string name assigned to it. The whole set of features with their string
     * names is part of the protocol agreed between client and server..<br>
     * <br>
     * If <i>featureName</i> is an empty string "" then of course it is unsupported:
     * server shall never try to define a feature with such name. <br> 
     *  
     * @param featureName
     * @return true if the environment properties mark the feature as supported
     */
    public static boolean isFeatureSupported( String featureName) {
        Function function =
            unit.entry(entryOf.Public, "isFeatureSupported(String)");
            
        boolean bFeatureSupported = false;
    
        // A null name returns false without fetching environment properties.
        if ( featureName != null ) {
            PBased envProperties = getEnvironmentProperties();
            if ( envProperties != null ) {
                Object _val = envProperties.getProperty(featureName);
                
                // Only a Boolean value counts. A missing property or a value of any other type
                // reports the feature as unsupported.
                if ( _val instanceof Boolean ) {
                    bFeatureSupported = ((Boolean)_val).booleanValue();
                }
            }
            if (function.isTracing(classOf.Detail)) {
                if ( bFeatureSupported ) {
                    function.print("Feature <"+featureName+"> is supported");
                }
                else {
                    function.print("Feature <"+featureName+"> is not supported");
                }
            }
        }
        return function.exitFunction(bFeatureSupported);
    }

    /**
     * Although this is an instance method, it clears static state shared by all callers; the next
     * make rebuilds the tables in the constructor.
     */
    public void cleanup() {
        Function function = unit.entry(entryOf.Public, "cleanup()");

        // codebase stays null until setBrowserParameters runs again for a browser client.
        codebase = null;
        defaults = null;
        environment = null;
        process = null;
        environmentProperties = null;

        if (globalAppContext != null) {
            SingletonManager.remove(globalAppContext);
            globalAppContext = null;
        }

        function.exit();
    }
}
