package candle.fw.util;

import java.awt.Container;

import netscape.javascript.JSObject;

/**
  * <p>Manages the globally accessible <code>CNPGlobalAppContext</code> object and
  * the group of <code>CNPAppContext</code> objects, one per bound <code>CNPApplet</code>.</p>
  *
  * <p><code>CNPAppContext</code>s can be found by applet ID, applet, window name,
  * root container, component, opener window name and searchable URL.
  * <code>AppContextBindable</code> objects can be bound to a safe or best available
  * <code>CNPAppContext</code>.</p>
  *
  * @version 1.4.2.5
  * @see CNPAppContext
  * @see CNPGlobalAppContext
  */

public class CNPAppContextMgr
{
   public static final String copyright = candle.fw.FW_Globals.IBMCopyright;
   /**
     * Character string that distinguishes the name of an unnamed CNP Window until one is assigned.
     */
   public static final String CNP_UNNAMED = "CNP_UNNAMED";
   static candle.kjr.trace.Unit unit = null;
   
   static
   {
      unit = new candle.kjr.trace.Unit("CNPAppContextMgr", "candle.fw.util", "1.4.2.5");
   }
   
   private static CNPAppContextMgr cnpAppContextMgr = null;
   private static CNPGlobalAppContext globalAppContext = null;
   private static java.util.Vector appContexts;
   private static CNPAppContext kjrAppContext = null;
   private static java.applet.Applet firstApplet = null;
   private static int cnpWindowCounter = 0;
   private static candle.kjr.JR_AppContext jrAppContext = null;
   private static int jsInitialDelay = 0;  //Millisecs to sleep before initial JSObject window acquisition
   private static int jsRetryDelay = 500;  //Millisecs to sleep for subsequent JSObject window acquisition tries
   private static int jsPostDelay = 0;     //Millisecs to sleep after JSObject window acquisition and before using it
   private static int jsTotalAttempts = 2; //Total number of JSObject window acquisition tries
   private static boolean legacyLifecycleEnabled = false;   //true if lifecycle is logged at appletplaceholder level
   /**
     * Initializes the instance of <code>CNPAppContextMgr</code> stored for the application.
     * @param applet the first <code>CNPApplet</code> in the application
     * @param browser <code>true</code> if the application is a browser
     * @param args the application's argument list
     */
   public static CNPAppContextMgr make(java.applet.Applet applet, boolean browser, String[] args)
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "make()");


      // Only the first call builds the manager. Later calls return the existing instance and
      // ignore their arguments.
      if (cnpAppContextMgr == null)
      {
         // Create and initialize the single instance of CNPAppContextMgr.
         cnpAppContextMgr = new CNPAppContextMgr(applet, browser);

         // Instantiate and initialize the globally accessible CNPGlobalAppContext instance.
         globalAppContext = CNPGlobalAppContext.make(browser, args);

         // Register the instance of CNPAppContextMgr with the SingletonManager.
         candle.kjr.util.SingletonManager.add(cnpAppContextMgr);

         // Do final initialization after placing instance in SingletonManager.
         cnpAppContextMgr.initialize(applet, browser);
      }

      return (CNPAppContextMgr)function.exitFunction(cnpAppContextMgr);
   }

   /**
     * Creates the single instance of <code>CNPAppContextMgr</code> and initializes
     * its member variables. It registers a new <code>JR_AppContext</code> with the
     * <code>SingletonManager</code>.
     * @param firstApplet the first <code>CNPApplet</code> in the application
     * @param browser <code>true</code> if the application is a browser
     */
   private CNPAppContextMgr(java.applet.Applet firstApplet, boolean browser)
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "CNPAppContextMgr()");


      // kjrAppContext, firstApplet and appContexts are static, so constructing the manager resets
      // shared state for the whole class.
      kjrAppContext = null;
      CNPAppContextMgr.firstApplet = firstApplet;
      appContexts = new java.util.Vector();
      // The vector starts empty; entries are added only by bindCNPAppContext.
      appContexts.setSize(0);
      jrAppContext = new candle.kjr.JR_AppContext();
      candle.kjr.util.SingletonManager.add(jrAppContext);
      // In a browser, JR_AppContext starts bound to the first applet; in an application it is
      // bound to no applet.
      if (browser)
      {
         // Bind JR_AppContext to the applet
         candle.kjr.JR_AppContext.setApplet(firstApplet);
      }
      else
      {
         // No applet for an application
         candle.kjr.JR_AppContext.setApplet(null);
      }

      function.exit();
   }

   /**
     * Finishes CNPAppContextManager intialization
     * @param applet the first <code>CNPApplet</code> in the application
     * @param browser <code>true</code> if the application is a browser
     */
   private void initialize(java.applet.Applet applet, boolean browser)
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "initialize()");

      // Get defaults
      int jsInitialDelay = CNPAppContextMgr.jsInitialDelay;
      int jsRetryDelay = CNPAppContextMgr.jsRetryDelay;
      int jsPostDelay = CNPAppContextMgr.jsPostDelay;
      int jsTotalAttempts = CNPAppContextMgr.jsTotalAttempts;

      // Get values from parameter list
      String str;
      str = CNPGlobalAppContext.getProperty("cnp.jsobject.initdelay");
      String jsInitialDelayStr = str;
      str = CNPGlobalAppContext.getProperty("cnp.jsobject.retrydelay");
      String jsRetryDelayStr = str;
      str = CNPGlobalAppContext.getProperty("cnp.jsobject.postdelay");
      String jsPostDelayStr = str;
      str = CNPGlobalAppContext.getProperty("cnp.jsobject.attempts");
      String jsTotalAttemptsStr = str;
      int i = 0;

      // Trace the parameter list strings
      if (function.isTracing(candle.kjr.trace.classOf.Detail))
      {
         function.print("JSOBJECT_INITIAL_DELAY parameter:  " + jsInitialDelayStr);
         function.print("JSOBJECT_RETRY_DELAY parameter:    " + jsRetryDelayStr);
         function.print("JSOBJECT_POST_DELAY parameter:     " + jsPostDelayStr);
         function.print("JSOBJECT_TOTAL_ATTEMPTS parameter: " + jsTotalAttemptsStr);
      }

      // Checking values because they could have been fatfingered in parameter list
      if ((jsInitialDelayStr != null) && (jsInitialDelayStr.length() > 0))
      {
         // Negative delays are clamped to 0, and a delay of 0 skips the sleep entirely.
         i = parseIntOrDefault(jsInitialDelayStr, jsInitialDelay);
         if (i < 0)
         {
            i = 0;
         }
         jsInitialDelay = i;
      }
      if ((jsRetryDelayStr != null) && (jsRetryDelayStr.length() > 0))
      {
         i = parseIntOrDefault(jsRetryDelayStr, jsRetryDelay);
         if (i < 0)
         {
            i = 0;
         }
         jsRetryDelay = i;
      }
      if ((jsPostDelayStr != null) && (jsPostDelayStr.length() > 0))
      {
         i = parseIntOrDefault(jsPostDelayStr, jsPostDelay);
         if (i < 0)
         {
            i = 0;
         }
         jsPostDelay = i;
      }
      if ((jsTotalAttemptsStr != null) && (jsTotalAttemptsStr.length() > 0))
      {
         // The attempt count is clamped to at least 1, so getJavaScriptWindow always makes at
         // least one try.
         i = parseIntOrDefault(jsTotalAttemptsStr, jsTotalAttempts);
         if (i < 1)
         {
            i = 1;
         }
         jsTotalAttempts = i;
      }

      // Assign the refined values to the static holders
      CNPAppContextMgr.jsInitialDelay = jsInitialDelay;
      CNPAppContextMgr.jsRetryDelay = jsRetryDelay;
      CNPAppContextMgr.jsPostDelay = jsPostDelay;
      CNPAppContextMgr.jsTotalAttempts = jsTotalAttempts;

      // Trace the refined values
      if (function.isTracing(candle.kjr.trace.classOf.Detail))
      {
         function.print("Initial delay before acquiring JavaScript window:      " + CNPAppContextMgr.jsInitialDelay + " ms");
         function.print("Retry delay if first window acquisition attempt fails: " + CNPAppContextMgr.jsRetryDelay + " ms");
         function.print("Post acquisition delay before using:                   " + CNPAppContextMgr.jsPostDelay + " ms");
         function.print("Total number of window acquisition attempts:           " + CNPAppContextMgr.jsTotalAttempts + " ms");
      }

      // Handle legacy_lifecycle parameter
      if (browser)
      {
         // Read the parameter and possibly enable legacy lifecycle logging
         String val = CNPGlobalAppContext.getProperty("legacy_lifecycle");

         // The check ignores case, so "true" and "TRUE" both enable legacy lifecycle logging; any
         // other value, or none, leaves it false.
         if ((val != null) && (val.equalsIgnoreCase("TRUE")))
         {
            legacyLifecycleEnabled = true;
         }

         // Trace the refined values
         if (function.isTracing(candle.kjr.trace.classOf.Detail))
         {
            function.print("legacy_lifecycle parameter is " + legacyLifecycleEnabled);
         }
      }

      function.exit();
   }

   /**
     * Parses a parameter value, keeping the default if it is not a number.
     */
   private static int parseIntOrDefault(String str, int dflt)
   {
      try
      {
         return Integer.parseInt(str);
      }
      catch (NumberFormatException e)
      {
         return dflt;
      }
   }

   /**
     * This method stores new <code>CNPAppContext</code> in a vector of all instances.
     * This method should be invoked when and only when an <code>CNPApplet</code> inits.
     * @param applet the <code>CNPApplet</code> to be added
     * @param appletID the ID of the <code>CNPApplet</code> to be added
     */
   public static CNPAppContext bindCNPAppContext(java.applet.Applet applet, int appletID)
     throws InstantiationException
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "bindCNPAppContext()");


      CNPAppContext appContext = null;
      JSObject jsObject = null;

      // In a browser client the applet's JavaScript window is required. Without it binding fails
      // with InstantiationException, and no context is created or added.
      if (CNPGlobalAppContext.isBrowserClient())
      {
         jsObject = getJavaScriptWindow(applet);

         if (jsObject == null)
         {
            if (function.isTracing(candle.kjr.trace.classOf.Error))
            {
               function.print("CNPAppContext binding failed for CNP Applet " + appletID + " due to JavaScript error");
            }
            if (CNPGlobalAppContext.systemOutEnabled())
            {
               System.out.println("JavaScript failure " + appletID);
            }
            throw new InstantiationException();
         }

         String candidateWindowName = getCNPWindowName(jsObject);

         // An existing context is reused only when the browser window already carries a name this
         // manager issued and a context with that name is still held. In every other case a new
         // context is made below.
         if (isCNPWindowName(candidateWindowName))
         {
            if (CNPGlobalAppContext.systemOutEnabled())
            {
               System.out.println("Found CNPWindowName " + candidateWindowName + " " + appletID);
            }

            appContext = findAppContext(candidateWindowName);

            if (appContext != null)
            {
               appContext.bindCNPApplet(applet, appletID, jsObject);
            }
         }
         else
         {
            if (CNPGlobalAppContext.systemOutEnabled())
            {
               if (candidateWindowName != null)
               {
                  System.out.println("*** Found bad CNPWindowName " + candidateWindowName + " " + appletID);
               }
               else
               {
                  // A null window name is expected for applet ID 1, so it is reported only for
                  // other applets.
                  if (appletID != 1)
                  {
                     System.out.println("*** Found null CNPWindowName  " + appletID);
                  }
               }
            }
         }
      }

      // appContext != null is true if this is a browser client and
      // the window name is valid (e.g., CNPWindow_12) and a CNPAppContext
      // already exists and is bound to this CNPApplet.

      if (appContext == null)
      {
         // A new context is added to the vector only after CNPAppContext.make succeeds. A failed
         // make leaves the vector unchanged.
         try
         {
            appContext = CNPAppContext.make(applet, appletID, jsObject);

            if (CNPGlobalAppContext.systemOutEnabled())
            {
               System.out.println("New CNPWindowName made: " + appContext.getWindowName());
            }
         }
         catch (InstantiationException ex)
         {
            // If constructor fails, throw exception out of this method too
            throw ex;
         }

         // Add the new, fully initialized CNPAppContext to the CNPAppContexts vector
         appContexts.addElement(appContext);

         if (function.isTracing(candle.kjr.trace.classOf.Detail))
         {
            int sz = appContexts.size();
            function.print("CNPAppContext for CNP Applet " + appletID + " added. CNPAppContext count: " + sz);
         }
      }

      // Always rebind JR_AppContext to the applet being bound.
      if (CNPGlobalAppContext.isBrowserClient())
      {
         candle.kjr.JR_AppContext.setApplet(applet);
         kjrAppContext = appContext;
      }
      else
      {
         candle.kjr.JR_AppContext.setApplet(null);
         kjrAppContext = null;
      }

      return (CNPAppContext)function.exitFunction(appContext);
   }

   /**
     * Detaches <code>CNPAppContext</code> from an <code>CNPApplet</code>.
     * This method does not destroy the <code>CNPAppContext</code>.
     * @param appContext the <code>CNPAppContext</code> to be removed
     */
   public static CNPAppContext detachCNPAppContext(CNPAppContext appContext)
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "detachCNPAppContext(CNPAppContext)");

      // A null context is traced and ignored, and null is returned.
      if (appContext == null)
      {
         if (function.isTracing(candle.kjr.trace.classOf.Error))
         {
            function.print("Input CNPAppContext null. No action");
         }
         return (CNPAppContext)function.exitFunction(null);
      }

      // The applet and ID are read before detachCNPApplet() is called.
      java.applet.Applet applet = appContext.getApplet();
      int appletID = appContext.getAppletID();
      if (function.isTracing(candle.kjr.trace.classOf.Detail))
      {
         function.print("Detaching CNPAppContext for CNP Applet: " + appletID);
      }

      // detach CNPAppContext and CNPApplet
      appContext.detachCNPApplet();

      // See if we must adjust the real firstApplet variable.
      if (applet == CNPAppContextMgr.firstApplet)
      {
         CNPAppContextMgr.firstApplet = null;
      }

      // After a detach, the KJR context moves to another attached context if one exists.
      CNPAppContext newAppContext = setKjrAppContext();


      return (CNPAppContext)function.exitFunction(newAppContext);
   }

   /**
     * This method causes the <code>KjrAppContext</code> to be one that references an
     * existing attached <code>CNPAppContext</code>, if possible. If no <code>CNPAppContexts</code>
     * exist that reference an attached <code>CNPApplet</code>, this method simply returns null.
     */
   public static CNPAppContext setKjrAppContext()
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "setKjrAppContext()");


      // The CNPAppContext that is returned from this call is "safe" to use in the sense
      // that it references an attached CNPApplet.
      CNPAppContext newAppContext = getSafeAppContext();

      // Outside a browser client nothing is rebound; the safe context, or null, is still returned.
      if (CNPGlobalAppContext.isBrowserClient())
      {
         if (newAppContext == null)
         {
            // There is not some attached CNPAppContext to use instead,

            CNPAppContext firstAppContext = getBestAvailableAppContext();
            if (firstAppContext == null)
            {
               // There aren't any CNPAppContexts
               if (function.isTracing(candle.kjr.trace.classOf.Detail))
               {
                  function.print("Error: No CNPAppContexts exist");
               }
            }
            else
            {
               java.applet.Applet cnpApplet = firstAppContext.getApplet();
               String windowName = firstAppContext.getWindowName();
               if (cnpApplet == null)
               {
                  // Only a nonsafe CNPAppContext is available
                  if (function.isTracing(candle.kjr.trace.classOf.Detail))
                  {
                     function.print("Warning: JR_AppContext using non-safe CNPAppContext for " + windowName);
                  }
               }
            }
         }
         else
         {
            // An attached CNPAppContext is the new KjrAppContext
            java.applet.Applet cnpApplet = newAppContext.getApplet();
            String windowName = newAppContext.getWindowName();

            if (cnpApplet == null)
            {
               if (function.isTracing(candle.kjr.trace.classOf.Error))
               {
                  function.print("Error: Safe CNPAppContext missing CNP Applet binding for" + windowName);
               }
            }
            else
            {
               if (function.isTracing(candle.kjr.trace.classOf.Detail))
               {
                  function.print("Setting JR_AppContext applet to CNP Applet for " + windowName);
               }
               kjrAppContext = newAppContext;
               candle.kjr.JR_AppContext.setApplet(cnpApplet);
            }
         }
      }

      return (CNPAppContext)function.exitFunction(newAppContext);
   }

   /**
     * This method allows a CNPAppContext to be named as the
     * current KJR AppContext.
     */
   public static void setKjrAppContext(CNPAppContext newAppContext)
   {
      // newAppContext must not be null, because its applet is read unconditionally.
      kjrAppContext = newAppContext;
      candle.kjr.JR_AppContext.setApplet(newAppContext.getApplet());
   }

   /**
     * Finds the <code>CNPAppContext</code> of an applet and detaches it from the applet.
     * @param applet the <code>CNPApplet</code> to be removed
     */
   public static boolean detachCNPAppContext(java.applet.Applet applet)
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "detachCNPAppContext(Applet)");


      // If no context holds this applet, the null result goes to the detach overload, which
      // ignores it; true is returned either way.
      CNPAppContext appContext = findAppContext(applet);

      detachCNPAppContext(appContext);

      return function.exitFunction(true);
   }

   /**
     * Destroys a single <code>CNPAppContext</code>
     * After applet destroy has succeeded, this method should be called to
     * remove the CNPAppContext and free up all of its resources.
     * @param appContext the <code>CNPAppContext</code> to be destroyed
     * @return <code>true</code> if no <code>CNPAppContext</code>s remain
     */
   public static boolean destroyCNPAppContext(CNPAppContext appContext)
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "destroyCNPAppContext");


      // A null argument returns false, the same result as "contexts remain".
      if (appContext == null)
      {
         if (function.isTracing(candle.kjr.trace.classOf.Error))
         {
            function.print("Input CNPAppContext null. No action");
         }
         return function.exitFunction(false);
      }

      if (function.isTracing(candle.kjr.trace.classOf.Detail))
      {
         function.print("Destroying CNPAppContext for CNP Applet: " + appContext.getAppletID());
      }

      // Must save getApplet value before detaching it
      java.applet.Applet applet = appContext.getApplet();

      // Just in case, detach all objects bound to the appContext
      appContext.detachObjects();

      // Must detach the context from the applet
      detachCNPAppContext(appContext);

      // Remove the CNPAppContext from CNPAppContexts
      appContexts.removeElement(appContext);
      boolean empty = appContexts.isEmpty();

      // The window name is reset only for a browser whose window is still open. CNP_UNNAMED is
      // never a valid CNP name, so a later bind in that window will not reuse this destroyed
      // context.
      if ((CNPGlobalAppContext.isBrowserClient()) && (applet != null) && (appContext.isWindowTerminated() == false))
      {
         setCNPWindowName(applet, CNP_UNNAMED);
      }

      // cleanup() runs last, after every step above that still reads from the context.
      appContext.cleanup();

      return function.exitFunction(empty);
   }

   /**
     * Destroys all <code>CNPAppContexts</code> in the vector, and clears it of all other instances.
     * This method should be invoked when the global <code>CNPAppContexts</code> instance dies.
     */
   public static void destroyCNPAppContexts()
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "destroyCNPAppContexts");

      if (appContexts.isEmpty() == false)
      {
         java.applet.Applet applet;
         java.util.Enumeration enumerator = appContexts.elements();
         while (enumerator.hasMoreElements())
         {
            CNPAppContext appContext = (CNPAppContext)enumerator.nextElement();
            // The applet is read before detaching, for the same reason as in destroyCNPAppContext.
            applet = appContext.getApplet();
            // Just in case, detach all objects bound to the appContext
            appContext.detachObjects();
            // Must detach the context from the applet
            detachCNPAppContext(appContext);

            if ((CNPGlobalAppContext.isBrowserClient()) && (applet != null) && (appContext.isWindowTerminated() == false))
            {
               setCNPWindowName(applet, CNP_UNNAMED);
            }

            appContext.cleanup();
         }
         // Elements are removed only after the enumeration finishes, so the vector is not changed
         // while it is being walked.
         appContexts.removeAllElements();
      }
      // Afterwards appContexts is null. getSafeAppContext, findAppContext(Applet) and
      // getAppContexts check for this and return null.
      appContexts = null;

      function.exit();
   }

   /**
     * This method iterates through the list of all <code>CNPAppContext</code>s, and returns the
     * first safe one.
     */
   public static CNPAppContext getSafeAppContext()
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "getSafeAppContext()");


      CNPAppContext appContext = null;

      // Returns the first context, in bind order, that reports itself safe; null if none does or
      // the contexts were destroyed.
      if ((appContexts != null) && appContexts.isEmpty() == false)
      {
         java.util.Enumeration enumerator = appContexts.elements();
         while (enumerator.hasMoreElements())
         {
            CNPAppContext temp = (CNPAppContext)enumerator.nextElement();
            if (temp.isSafeAppContext())
            {
               appContext = temp;
               break;
            }
         }
      }

      if (appContext == null)
      {
         if (function.isTracing(candle.kjr.trace.classOf.Detail))
         {
            function.print("Safe CNPAppContext not available. Returning null");
         }
      }
      else
      {
         if (function.isTracing(candle.kjr.trace.classOf.Detail))
         {
            function.print("Safe CNPAppContext found for " + appContext.getWindowName());
         }
      }

      return (CNPAppContext)function.exitFunction(appContext);
   }

   /**
     * This method returns the safest available CNPAppContext if possible.
     * If not it returns the first CNPAppContext. It returns null if no
     * CNPAppContexts are available.
     */
   public static CNPAppContext getBestAvailableAppContext()
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "getBestAvailableAppContext()");


      CNPAppContext appContext = null;

      if (appContexts.isEmpty() == false)
      {
         /* Attempt to find a "safe" appContext */
         appContext = getSafeAppContext();
         if (appContext == null)
         {
            if (function.isTracing(candle.kjr.trace.classOf.Detail))
            {
               function.print("Safe CNPAppContext not available. Continuing search for best available");
            }
            // When no context is safe, the oldest bound context is used even if it has no applet.
            appContext = (CNPAppContext)appContexts.firstElement();
         }
      }

      if (appContext == null)
      {
         if (function.isTracing(candle.kjr.trace.classOf.Detail))
         {
            function.print("No CNPAppContext available. returning null");
         }
      }
      else
      {
         if (function.isTracing(candle.kjr.trace.classOf.Detail))
         {
            function.print("Best available CNPAppContext is for " + appContext.getWindowName());
         }
      }

      return (CNPAppContext)function.exitFunction(appContext);
   }

   /**
     * Binds a safe <code>CNPAppContext</code> to an object.
     * @param kjrObject the <code>AppContextBindable</code> being bound
     */
   public static CNPAppContext bindSafeAppContext(AppContextBindable kjrObject)
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "bindSafeAppContext()");


      CNPAppContext safeAppContext = getSafeAppContext();

      if (safeAppContext == null)
      {
         if (function.isTracing(candle.kjr.trace.classOf.Detail))
         {
            function.print("Safe CNPAppContext not available. Binding not done");
         }
      }
      else
      {
         // The object is bound only when a safe context exists; otherwise nothing is bound and
         // null is returned.
         safeAppContext.bindObject(kjrObject);
         if (function.isTracing(candle.kjr.trace.classOf.Detail))
         {
            function.print("CNPAppContext for CNP Applet " + safeAppContext.getWindowName() + " bound");
         }
      }

      return (CNPAppContext)function.exitFunction(safeAppContext);
   }

   /**
     * Binds an <code>CNPAppContext</code>, possibly unsafe, to an <code>AppContextBindable</code>.
     * @param kjrObject the <code>AppContextBindable</code> being bound
     */
   public static CNPAppContext bindBestAvailableAppContext(AppContextBindable kjrObject)
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "bindSafeAppContext()");


      CNPAppContext bestAppContext = getBestAvailableAppContext();

      if (bestAppContext == null)
      {
         if (function.isTracing(candle.kjr.trace.classOf.Detail))
         {
            function.print("CNPAppContext not available. Binding not done");
         }
      }
      else
      {
         // Unlike bindSafeAppContext, this binds to a context that may have no attached applet.
         bestAppContext.bindObject(kjrObject);
         if (function.isTracing(candle.kjr.trace.classOf.Detail))
         {
            function.print("CNPAppContext for CNP Applet " + bestAppContext.getWindowName() + " bound");
         }
      }

      return (CNPAppContext)function.exitFunction(bestAppContext);
   }

   /**
     * Returns the safest available <code>CNPApplet</code>.  Picks the applet of a safe
     * CNPAppContext, or else the applet of the KJR AppContext if a safe one is not available.
     */
   public static java.applet.Applet getSafeApplet()
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "getSafeApplet()");
      java.applet.Applet applet = null;

      CNPAppContext appContext = getSafeAppContext();

      // The fallback order is: the applet of a safe context, then the applet of the KJR context,
      // then the applet currently set on JR_AppContext. The result may be null.
      if (appContext == null)
      {
         if (kjrAppContext == null)
         {
            /* No safe CNPAppContext found, fall back to the JR_AppContext applet. */
            applet = candle.kjr.JR_AppContext.getApplet();

            if (applet == null)
            {
               if (function.isTracing(candle.kjr.trace.classOf.Detail))
               {
                  function.print("No CNP Applet available. Returning null");
               }
            }
            else
            {
               if (function.isTracing(candle.kjr.trace.classOf.Detail))
               {
                  function.print("Safe CNP Applet not available. Using KJR applet");
               }
            }
         }
         else
         {
            // The KJR context may itself be detached, so the applet returned here can be null.
            applet = kjrAppContext.getApplet();
            if (function.isTracing(candle.kjr.trace.classOf.Detail))
            {
               function.print("Safe CNP Applet not available. Using KJR applet");
            }
         }
      }
      else
      {
         applet = appContext.getApplet();
         if (function.isTracing(candle.kjr.trace.classOf.Detail))
         {
            function.print("Safe CNP Applet " + appContext.getAppletID() + " returned");
         }
      }

      return (java.applet.Applet)function.exitFunction(applet);
   }

   /**
     * Returns the number of <code>CNPAppContext</code>s currently held.
     * @see CNPAppContext
     * @see java.applet.Applet
     */
   public static int getAppContextCount()
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "getAppContextCount()");


      int appContextCount = appContexts.size();

      if (function.isTracing(candle.kjr.trace.classOf.Error))
      {
         function.print("Number of CNPAppContexts currently held: " + appContextCount);
      }

      return function.exitFunction(appContextCount);
   }

   /**
     * Acquires the <code>JavaScript</code> window object of an applet, with retries.
     * The following properties control the acquisition:
     * <pre>
     * Property Name:	Default Value:	Description:
     * cnp.jsobject.initdelay	       0	Millisecs to sleep before initial JSObject window acquisition
     * cnp.jsobject.retrydelay	     500	Millisecs to sleep for subsequent JSObject window acquisition tries
     * cnp.jsobject.attempts	       2	Total JSObject window acquisition tries
     * </pre>
     * The algorithm is simple:
     * <ul>
     * <li>Sleep for cnp.jsobject.initdelay ms.</li>
     * <li>Try to acquire the JavaScript window.</li>
     * <li>if the window was acquired, then return it.</li>
     * <li>Sleep for cnp.jsobject.retrydelay ms if attempts remain, and try again.</li>
     * <li>Return the JavaScript window or null if it was not acquired.</li>
     * </ul>
     * @param applet the <code>CNPApplet</code>
     * @return a <code>JavaScript</code> window object for an <code>CNPApplet</code>, or <code>null</code>
     */
   public static JSObject getJavaScriptWindow(java.applet.Applet applet)
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "getJavaScriptWindow()");


      JSObject win = null;

      // Try to acquire the JavaScript window

      int i = 0;

      // First, sleep for initdelay ms
      if (jsInitialDelay == 0)
      {
         if (function.isTracing(candle.kjr.trace.classOf.Detail))
         {
            function.print("Initial delay before JavaScript window acquisition disabled");
         }
      }
      else
      {
         if (function.isTracing(candle.kjr.trace.classOf.Detail))
         {
            function.print("Waiting " + jsInitialDelay + " ms before attempting first acquisition");
         }
         try
         {
            // An interrupted sleep is ignored, and acquisition goes ahead early.
            java.lang.Thread.sleep(jsInitialDelay);
         }
         catch (Exception e)
         {}
      }
      // On a successful break, i holds the number of the attempt that succeeded, which the trace
      // below reports. With the defaults (initial delay 0, two attempts, 500 ms retry), the worst
      // case is one 500 ms sleep between the two tries.
      for (i = 1; i <= jsTotalAttempts; i++)
      {
         if (function.isTracing(candle.kjr.trace.classOf.Detail))
         {
            function.print("JavaScript window acquisition attempt " + i);
         }

         try
         {
            // Try to acquire the JavaScript window
            win = JSObject.getWindow(applet);
            if (win == null)
            {
               if (function.isTracing(candle.kjr.trace.classOf.Error))
               {
                  function.print("JavaScript window acquisition attempt " + i + " returned null window");
               }
            }
            else
            {
               // Window was acquired successfully.
               break;
            }
         }
         catch (Exception e)
         {
            if (function.isTracing(candle.kjr.trace.classOf.Error))
            {
               function.print("EXCEPTION: JavaScript window acquisition attempt " + i + " failed: " + e.toString());
            }
         }

         // Window was not acquired. Sleep for retrydelay ms, if there are any more attempts left
         if (i < jsTotalAttempts)
         {
            if (jsRetryDelay == 0)
            {
               if (function.isTracing(candle.kjr.trace.classOf.Detail))
               {
                  function.print("Retry delay before next JavaScript window acquisition attempt disabled");
               }
            }
            else
            {
               if (function.isTracing(candle.kjr.trace.classOf.Detail))
               {
                  function.print("Waiting " + jsRetryDelay + " ms before attempting next acquisition");
               }
               try
               {
                  java.lang.Thread.sleep(jsRetryDelay);
               }
               catch (Exception e)
               {}
            }
         }
      }

      if (win == null)
      {
         if (function.isTracing(candle.kjr.trace.classOf.Error))
         {
            function.print("All " + jsTotalAttempts + " JavaScript window acquisition attempts failed ");
         }
      }
      else
      {
         if (function.isTracing(candle.kjr.trace.classOf.Detail))
         {
            function.print("Acquisition of JavaScript window succeeded on attempt " + i);
         }
      }

      return (JSObject)function.exitFunction(win);
   }

   /**
     * Asks JavaScript for the name of the parent browser window, after sleeping
     * for cnp.jsobject.postdelay ms (default 0).
     * @param win the <code>JavaScript</code> window object for an <code>CNPApplet</code>.
     * @return the name given to an <code>CNPApplet</code>'s browser window.
     */
   public static String getCNPWindowName(JSObject win)
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "getCNPWindowName()");


      // Pause for postdelay ms

      if (jsPostDelay == 0)
      {
         if (function.isTracing(candle.kjr.trace.classOf.Detail))
         {
            function.print("Post delay after JavaScript window acquisition disabled");
         }
      }
      else
      {
         if (function.isTracing(candle.kjr.trace.classOf.Detail))
         {
            function.print("Waiting " + jsPostDelay + " ms before attempting JSObject window name retrieval");
         }
         try
         {
            java.lang.Thread.sleep(jsPostDelay);
         }
         catch (Exception e)
         {}
      }

      // The page's JavaScript function getParentWindowName is called with no arguments. Its result
      // may be null or empty, and the caller treats both as "not a CNP name".
      String windowName = (String)win.call("getParentWindowName", null);

      // The following if-else legs just trace extra info
      if (function.isTracing(candle.kjr.trace.classOf.Detail))
      {
         if (windowName == null)
         {
            function.print("CNP Window name is null");
         }
         else if (windowName.length() == 0)
         {
            function.print("CNP Window name is empty string");
         }
         else
         {
            function.print("CNP Window name: " + windowName);
         }
      }

      return (String)function.exitFunction(windowName);
   }

   /**
     * This API provides a common access point to set the name of the current browser window.  This
     * method is a convenience wrapper for a <code>JavaScript</code> window name object
     * @param applet the <code>CNPApplet</code> object
     * @param winName the <code>CNPWindow</code> to be set
     * @return <code>true</code> if the name is set
     */
   public static boolean setCNPWindowName(java.applet.Applet applet, String winName)
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "setCNPWindowName(applet,String)");


      // Convert applet input parameter to JSObject
      JSObject win = getJavaScriptWindow(applet);

      return function.exitFunction(setCNPWindowName(win, winName));
   }

   /**
     * This API provides a common access point to set the name of the current browser window.
     * @param win the <code>CNPApplet</code> window object
     * @param winName the <code>CNPWindow</code> to be set
     * @return <code>true</code> if the name is set
     */
   public static boolean setCNPWindowName(JSObject win, String winName)
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "setCNPWindowName(JSObject,String)");


      if (function.isTracing(candle.kjr.trace.classOf.Detail))
      {
         if (winName == null)
         {
            function.print("New CNP Window name is null");
         }
         else if (winName.length() == 0)
         {
            function.print("New CNP Window name is empty string");
         }
         else
         {
            function.print("New CNP Window name: " + winName);
         }
      }

      boolean setOK = false;

      // Outside a browser client, or with no window, nothing is set and false is returned.
      if (CNPGlobalAppContext.isBrowserClient())
      {
         if (win == null)
         {
            if (function.isTracing(candle.kjr.trace.classOf.Error))
            {
               function.print("JSWindow null. Window Name " + winName + " not set");
            }
         }
         else
         {
            try
            {
               // Set the name of the parent window through JavaScript
               win.call("setParentWindowName", new java.lang.String[]{winName});
               setOK = true;
            }
            catch (Exception e)
            {
               if (function.isTracing(candle.kjr.trace.classOf.Error))
               {
                  function.print("Exception setting Window Name: " + e.toString());
               }
            }
         }
      }

      return function.exitFunction(setOK);
   }

   /**
     * Determines if a window name is a CNP window name of the form CNPWindow_n,
     * where n is a number already handed out by <code>makeCNPWindowName()</code>.
     * @param windowName the window name to be tested
     * @return <code>true</code> is named, <code>false</code> if not named.
     */
   public static boolean isCNPWindowName(String windowName)
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "isCNPWindowName()");


      boolean winNameIsValid = false;
      int winNameLen = 0;
      if (windowName != null)
      {
         winNameLen = windowName.length();
      }
      if (winNameLen > 0)
      {
         int underpos = windowName.indexOf("_");
         // The underscore must be neither the first nor the last character, so both the prefix and
         // the number are non-empty.
         if ((underpos > 0) && (underpos < (winNameLen - 1)))
         {
            // windowName is at least 3 chars long and has an underscore like CNPWindow_77
            String windowNamePrefix = windowName.substring(0, underpos);
            // The prefix must match exactly. CNP_UNNAMED has the prefix "CNP", so it never passes
            // this test and a window reset to it is never matched by name.
            if (windowNamePrefix.equals("CNPWindow"))
            {
               // windowName could be a real CNP named window
               String windowNameSuffix = windowName.substring(underpos + 1);
               try
               {
                  // A suffix that is not a whole decimal number throws NumberFormatException,
                  // which the catch below absorbs, so the name is simply treated as invalid.
                  int startNumber = Integer.parseInt(windowNameSuffix);
                  // A name counts only if its number is one this manager has already handed out,
                  // from 1 to cnpWindowCounter. After cleanup() resets the counter to 0, every
                  // earlier name fails this test.
                  if ((startNumber > 0) && (startNumber <= cnpWindowCounter))
                  {
                     winNameIsValid = true;
                  }
               }
               catch (NumberFormatException e) {}
            }
         }
      }

      if (function.isTracing(candle.kjr.trace.classOf.Detail))
      {
         if (winNameIsValid)
         {
            function.print("Valid CNP Window name: " + windowName);
         }
         else
         {
            if (windowName == null)
            {
               function.print("Null CNP Window name");
            }
            else
            {
               function.print("Empty CNP Window name");
            }
         }
      }

      return function.exitFunction(winNameIsValid);
   }

   /**
     * This method is good for creating <code>CNPWindow</code> names that have
     * increasing numeric suffixes like CNPWindow_11, for example.
     * @return the unique name of the <code>CNPWindow</code>
     */
   public static String makeCNPWindowName()
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "makeCNPWindowName()");


      // Create a new window name in the following form:  CNPWindow_n
      // where n is the incremented window counter.
      String newCNPWinName = "CNPWindow" + "_" + String.valueOf(++cnpWindowCounter);

      if (function.isTracing(candle.kjr.trace.classOf.Detail))
      {
         function.print("New window name is " + newCNPWinName);
      }

      return (String)function.exitFunction(newCNPWinName);
   }

   /**
     * This function returns an <code>Enumeration</code> of all <code>CNPAppContext</code>s
     * in the CNP application.
     * @return the enumeration, or <code>null</code> if the contexts have been destroyed
     */
   public static java.util.Enumeration getAppContexts()
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "getAppContexts()");


      java.util.Enumeration appContextsEnum = null;

      if (appContexts != null)
      {
         appContextsEnum = appContexts.elements();
      }

      return (java.util.Enumeration)function.exitFunction(appContextsEnum);
   }

   /**
     * This function returns the <code>CNPApplet</code> used to initialize the
     * <code>CNPAppContextMgr</code>, or <code>null</code> if there is none or it
     * has been detached.
     * @return the first <code>CNPApplet</code>
     */
   public static java.applet.Applet getFirstApplet()
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "getFirstApplet()");

      return (java.applet.Applet)function.exitFunction(firstApplet);
   }

   /**
     * This function returns the best available, safe <code>CNPApplet</code>. If there
     * is no such <code>CNPApplet</code>, or this is a desktop client, this method
     * returns <code>null</code>.
     * @return the first, valid <code>CNPApplet</code>
     */
   public static java.applet.Applet getSafeAppletIfBrowserClient()
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "getSafeAppletIfBrowserClient()");


      java.applet.Applet soonest = null;

      // Desktop clients always get null here, even if applets are held.
      if (CNPGlobalAppContext.isDesktopClient())
      {
         if (function.isTracing(candle.kjr.trace.classOf.Detail))
         {
            function.print("Desktop client. Returning null");
         }
      }
      else
      {
         soonest = getSafeApplet();
      }

      return (java.applet.Applet)function.exitFunction(soonest);
   }

   /**
     * This function returns the <code>JavaScript</code> window object of the
     * safe <code>CNPApplet</code>.
     * @return the <code>JavaScript</code> window, or <code>null</code>
     */
   public static JSObject getSafeWindow()
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "getAnyWindow()");
      // Doing the try-catch here rids the need to do it in lots of other places.
      JSObject jswin = null;

      // This may sleep, for up to the configured delays, inside getJavaScriptWindow.
      java.applet.Applet iseApplet = getSafeApplet();
      CNPAppContext safeAppContext = getSafeAppContext();
      // -1 is used only in the trace message, when no safe context exists.
      int appletID = (safeAppContext == null) ? -1 : safeAppContext.getAppletID();

      if (iseApplet == null)
      {
         // No applet available
         if (function.isTracing(candle.kjr.trace.classOf.Detail))
         {
            function.print("Safe window not available");
         }
      }
      else
      {
         try
         {
            jswin = getJavaScriptWindow(iseApplet);
            if (function.isTracing(candle.kjr.trace.classOf.Detail))
            {
               function.print("Safe window for CNP Applet " + appletID + " returned");
            }
         }
         catch (Exception e)
         {
            if (function.isTracing(candle.kjr.trace.classOf.Error))
            {
               function.print("EXCEPTION: Obtaining JSWindow. " + e.toString());
            }
         }
      }

      return (JSObject)function.exitFunction(jswin);
   }

   /**
     * Iterates through the vector of <code>CNPAppContext</code> objects looking for one
     * with the given applet ID.
     * @param appletID the <code>CNPApplet</code> ID to be found
     * @return the matching <code>CNPAppContext</code>, or <code>null</code>
     * @see java.applet.Applet
     */
   public static CNPAppContext findAppContext(int appletID)
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "findAppContext(int)");


      CNPAppContext foundAppContext = null;

      if (appContexts.isEmpty() == false)
      {
         java.util.Enumeration enumerator = appContexts.elements();
         while (enumerator.hasMoreElements())
         {
            CNPAppContext temp = (CNPAppContext)enumerator.nextElement();
            if (temp.getAppletID() == appletID)
            {
               foundAppContext = temp;
               break;
            }
         }
      }

      if (function.isTracing(candle.kjr.trace.classOf.Detail))
      {
         if (foundAppContext != null)
         {
            function.print("CNP Applet " + appletID + " found");
         }
         else
         {
            function.print("CNP Applet " + appletID + " not found");
         }
      }

      return (CNPAppContext)function.exitFunction(foundAppContext);
   }

   /**
     * Iterates through the vector of <code>CNPAppContext</code> objects looking for one
     * bound to the given applet.
     * @param applet the <code>java.applet.Applet</code> to be found
     * @return the matching <code>CNPAppContext</code>, or <code>null</code>
     * @see java.applet.Applet
     */
   public static CNPAppContext findAppContext(java.applet.Applet applet)
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "findAppContext(String)");


      CNPAppContext foundAppContext = null;

      if ((appContexts != null) && (appContexts.isEmpty() == false))
      {
         java.util.Enumeration enumerator = appContexts.elements();
         while (enumerator.hasMoreElements())
         {
            CNPAppContext temp = (CNPAppContext)enumerator.nextElement();
            // The match is by identity, so only the same applet instance counts; a null applet
            // matches the first detached context.
            if (temp.getApplet() == applet)
            {
               foundAppContext = temp;
               break;
            }
         }
      }

      if (function.isTracing(candle.kjr.trace.classOf.Detail))
      {
         if (foundAppContext == null)
         {
            function.print("CNP Applet not found");
         }
         else
         {
            int appletID = foundAppContext.getAppletID();
            function.print("CNP Applet " + appletID + " found");
         }
      }

      return (CNPAppContext)function.exitFunction(foundAppContext);
   }

   /**
     * Iterates through the vector of <code>CNPAppContext</code> objects looking for one
     * with the given window name.
     * @param cnpWindowName the unique window name of the <code>CNPApplet</code> to find
     * @return the matching <code>CNPAppContext</code>, or <code>null</code>
     * @see java.applet.Applet
     */
   public static CNPAppContext findAppContext(String cnpWindowName)
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "findAppContext(String)");


      CNPAppContext foundAppContext = null;

      if ((cnpWindowName != null) && (cnpWindowName.length() != 0))
      {
         if (appContexts.isEmpty() == false)
         {
            java.util.Enumeration enumerator = appContexts.elements();
            while (enumerator.hasMoreElements())
            {
               CNPAppContext temp = (CNPAppContext)enumerator.nextElement();
               // The name match is exact and case-sensitive.
               if (temp.getWindowName().equals(cnpWindowName))
               {
                  foundAppContext = temp;
                  break;
               }
            }
         }

         if (function.isTracing(candle.kjr.trace.classOf.Detail))
         {
            if (foundAppContext != null)
            {
               function.print("CNP Applet " + cnpWindowName + " found");
            }
            else
            {
               function.print("CNP Applet " + cnpWindowName + " not found");
            }
         }
      }
      else
      {
         if (function.isTracing(candle.kjr.trace.classOf.Error))
         {
            function.print("Input CNP Window name is null or empty string");
         }
      }

      return (CNPAppContext)function.exitFunction(foundAppContext);
   }

   /**
     * Finds the <code>CNPAppContext</code> whose applet has the given root container.
     */
   public static CNPAppContext findAppContext(java.awt.Container container)
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "findAppContext(Container)");


      // A simple iteration and compare algorithm should yield
      // the right CNPAppContext.

      CNPAppContext foundAppContext = null;
      CNPAppContext temp = null;

      java.util.Enumeration enumerator;

      if (appContexts.isEmpty() == false)
      {
         enumerator = appContexts.elements();

         while (enumerator.hasMoreElements())
         {
            temp = (CNPAppContext)enumerator.nextElement();

            // Contexts with no applet are skipped, because they have no root to compare.
            if (temp.getApplet() == null)
            {
               if (function.isTracing(candle.kjr.trace.classOf.Detail))
               {
                  function.print("Error: CNPAppContext not bound to CNP Applet");
               }
               continue;
            }

            // The root of an applet is a Window or an Applet, both Containers.
            Container root = (Container)javax.swing.SwingUtilities.getRoot(temp.getApplet());

            // The match is by identity with the root of the applet's component tree.
            if (root == container)
            {
               foundAppContext = temp;
               break;
            }
         }
      }

      if (function.isTracing(candle.kjr.trace.classOf.Detail))
      {
         if (foundAppContext != null)
         {
            function.print("CNPAppContext for CNP Window " + foundAppContext.getWindowName() + " found");
         }
         else
         {
            function.print("CNPAppContext for CNP Window not found");
         }
      }

      return (CNPAppContext)function.exitFunction(foundAppContext);
   }

   /**
     * Finds the <code>CNPAppContext</code> whose applet contains the given component.
     */
   public static CNPAppContext findAppContextByComponent(java.awt.Component component)
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "findAppContextByComponent()");


      // Walk up the component's parents looking for an Applet.
      // If one is found, check that instance against all CNPAppContexts.

      CNPAppContext foundAppContext = null;
      CNPAppContext temp = null;

      if (component == null)
      {
         if (function.isTracing(candle.kjr.trace.classOf.Error))
         {
            function.print("Error: Input Component is null");
         }
      }
      else
      {
         java.awt.Component aComponent = component;
         java.util.Enumeration enumerator;

         if (appContexts.isEmpty())
         {
            if (function.isTracing(candle.kjr.trace.classOf.Detail))
            {
               function.print("No CNPAppContexts defined");
            }
         }
         else
         {
            // The walk starts at the component itself, so passing an applet matches that applet
            // directly. It stops at the nearest enclosing applet.
            while ((aComponent != null) && (!(aComponent instanceof java.applet.Applet)))
            {
               aComponent = aComponent.getParent();
               if (function.isTracing(candle.kjr.trace.classOf.Detail))
               {
                  if (aComponent != null)
                  {
                     function.print("Looking for Component Applet parent: " + aComponent.getClass().getName());
                  }
               }
            }

            if (aComponent != null)
            {
               enumerator = appContexts.elements();

               while (enumerator.hasMoreElements())
               {
                  temp = (CNPAppContext)enumerator.nextElement();
                  java.applet.Applet tempApplet = temp.getApplet();

                  if (tempApplet == null)
                  {
                     if (function.isTracing(candle.kjr.trace.classOf.Detail))
                     {
                        function.print("Error: CNPAppContext not bound to CNP Applet");
                     }
                     continue;
                  }

                  // The match is by identity; only the nearest enclosing applet is compared.
                  if (aComponent == tempApplet)
                  {
                     foundAppContext = temp;
                     break;
                  }
               }
            }
            else
            {
               if (function.isTracing(candle.kjr.trace.classOf.Detail))
               {
                  function.print("Component Applet parent not found");
               }
            }
         }
      }

      if (function.isTracing(candle.kjr.trace.classOf.Detail))
      {
         if (foundAppContext != null)
         {
            function.print("CNPAppContext for CNP Window " + foundAppContext.getWindowName() + " found");
         }
         else
         {
            function.print("CNPAppContext for CNP Window not found");
         }
      }

      return (CNPAppContext)function.exitFunction(foundAppContext);
   }

   /**
     * Returns another <code>CNPAppContext</code> with the same searchable URL as
     * the {@link candle.fw.util.CNPAppContext CNPAppContext} passed into this method.
     * If no such <code>CNPAppContext</code> exists, null is returned.
     */
   public static CNPAppContext findAppContextOpener(CNPAppContext appContext)
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "findAppContextOpener(CNPAppContext)");


      CNPAppContext openerAppContext = null;
      int openerAppletID = -1;
      String openerWindowName = null;

      String searchableURL = appContext.getSearchableURL();
      // Only the first context holding this URL is checked. If that is the argument itself, null
      // is returned even if a later context has the same URL.
      openerAppContext = findAppContextSearchableURL(searchableURL);

      if (openerAppContext == null)
      {
         if (function.isTracing(candle.kjr.trace.classOf.Detail))
         {
            function.print("CNPAppContext not found for searchable URL " + searchableURL);
         }
      }
      else
      {
         if (openerAppContext == appContext)
         {
            // CNPAppContext must be for another CNPAppContext (i.e. an opener)
            openerAppContext = null;
            if (function.isTracing(candle.kjr.trace.classOf.Detail))
            {
               function.print("Opener CNPAppContext not found for searchable URL " + searchableURL);
            }
         }
         else
         {
            // CNPAppContext is for another CNPAppContext (i.e. an opener)
            openerAppletID = openerAppContext.getAppletID();
            openerWindowName = openerAppContext.getWindowName();

            if (function.isTracing(candle.kjr.trace.classOf.Detail))
            {
               function.print("Opener CNP Window: " + openerWindowName + " Opener CNP Applet: " + openerAppletID);
               function.print("New CNP Window:    " + appContext.getWindowName() + " New CNP Applet: " + appContext.getAppletID());
               function.print("searchableURL:     " + searchableURL);
            }
         }
      }

      return (CNPAppContext)function.exitFunction(openerAppContext);
   }

   /**
     * Returns the <code>CNPAppContext</code> whose window opener name equals
     * the name passed into this method.  If no such <code>CNPAppContext</code>
     * exists, null is returned.
     */
   public static CNPAppContext findAppContextOpener(String windowOpenerName)
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "findAppContextOpener(String)");


      CNPAppContext openerAppContext = null;
      java.util.Enumeration enumerator;
      CNPAppContext currentAppContext;
      String currentWindowOpenerName;

      if (appContexts.isEmpty() == false)
      {
         enumerator = appContexts.elements();
         while (enumerator.hasMoreElements())
         {
            currentAppContext = (CNPAppContext)enumerator.nextElement();
            currentWindowOpenerName = currentAppContext.getWindowOpenerName();
            // Contexts without an opener name are skipped, so a null argument never matches.
            if (currentWindowOpenerName != null)
            {
               if (currentWindowOpenerName.equals(windowOpenerName))
               {
                  openerAppContext = currentAppContext;
                  break;
               }
            }
         }
      }

      if (function.isTracing(candle.kjr.trace.classOf.Detail))
      {
         if (openerAppContext != null)
         {
            function.print("CNP Opener Window " + windowOpenerName + " found");
         }
         else
         {
            function.print("CNP Opener Window " + windowOpenerName + " not found");
         }
      }

      return (CNPAppContext)function.exitFunction(openerAppContext);
   }

   /**
     * Returns an <code>CNPAppContext</code> associated with
     * the CNP Window searchableURL passed into this method.  If no <code>CNPAppContext</code>
     * exists that is associated with the searchableURL passed in null is returned.
     */
   public static CNPAppContext findAppContextSearchableURL(String searchableURL)
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "findAppContextSearchableURL()");


      CNPAppContext appContext = null;
      java.util.Enumeration searchAppContextsEnum = null;
      CNPAppContext searchAppContext;
      String searchableURL1;

      if (appContexts.isEmpty() == false)
      {
         searchAppContextsEnum = appContexts.elements();
         while (searchAppContextsEnum.hasMoreElements())
         {
            searchAppContext = (CNPAppContext)searchAppContextsEnum.nextElement();
            searchableURL1 = searchAppContext.getSearchableURL();
            // The comparison is exact and case-sensitive; the first match in bind order wins.
            if (searchableURL1 != null)
            {
               if (searchableURL1.equals(searchableURL))
               {
                  appContext = searchAppContext;
                  break;
               }
            }
         }
      }

      if (function.isTracing(candle.kjr.trace.classOf.Detail))
      {
         if (appContext != null)
         {
            function.print("Found searchableURL: " + searchableURL);
         }
         else
         {
            function.print("Did not find searchableURL: " + searchableURL);
         }
      }

      return (CNPAppContext)function.exitFunction(appContext);
   }

   /**
     * Returns an <code>CNPAppContext</code> with a window associated with
     * the CNP Window searchableURL passed into this method and ignores bookmark id.
     * If no <code>CNPAppContext</code> exists that is associated with the searchableURL passed in null is returned.
     */
   public static CNPAppContext findAppContextIgnoreBookmarkId(String searchableURL)
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "findAppContextIgnoreBookmarkId(String)");


      CNPAppContext appContext = null;
      java.util.Enumeration searchAppContextsEnum = null;
      CNPAppContext searchAppContext;
      String searchableURL1;
      String searchableURLStripped = searchableURL;
      int start = 0;
      int end = 0;

      // strip out search bookmark id
      start = searchableURL.indexOf("-10114");
      if (start > 0)
      {
         end = searchableURL.indexOf('&', start);
         // The stripped form drops the one character before the match and everything from the
         // match up to, but not including, the next '&'. For "v&b=-101145&y=2" the match starts at
         // 4 and the '&' is at 11, so the result is "v&b" + "&y=2" = "v&b&y=2".
         searchableURLStripped = searchableURL.substring(0, start - 1) + (end < 0 ? "" : searchableURL.substring(end));
      }

      if (appContexts.isEmpty() == false)
      {
         searchAppContextsEnum = appContexts.elements();
         while (searchAppContextsEnum.hasMoreElements())
         {
            searchAppContext = (CNPAppContext)searchAppContextsEnum.nextElement();
            searchableURL1 = searchAppContext.getSearchableURL();
            if (searchableURL1 != null)
            {
               // strip search bookmark id
               start = searchableURL1.indexOf("-10114");
               // Stored URLs are stripped the same way as the argument so that both sides compare
               // in the same form.
               if (start > 0)
               {
                  end = searchableURL1.indexOf('&', start);
                  searchableURL1 = searchableURL1.substring(0, start - 1) + (end < 0 ? "" : searchableURL1.substring(end));
               }
               if (searchableURL1.equals(searchableURLStripped))
               {
                  // Among contexts whose stripped URL matches, only one that has a window is
                  // returned; matches without a window are passed over.
                  if (searchAppContext.getWindow() != null)
                  {
                     appContext = searchAppContext;
                     break;
                  }
               }
            }
         }
      }

      if (function.isTracing(candle.kjr.trace.classOf.Detail))
      {
         if (appContext != null)
         {
            function.print("Found existing app context for searchableURL: " + searchableURLStripped);
         }
         else
         {
            function.print("Did not find an existing app context for searchableURL: " + searchableURLStripped);
         }
      }

      return (CNPAppContext)function.exitFunction(appContext);
   }

   /**
     * Returns the state of <code>legacyLifecycleEnabled</code>.
     * @return the state of <code>legacyLifecycleEnabled</code>
     */
   public static boolean isLegacyLifecycleEnabled()
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "isLegacyLifecycle()");


      if (function.isTracing(candle.kjr.trace.classOf.Detail))
      {
         function.print("legacyLifecycleEnabled is: " + legacyLifecycleEnabled);
      }

      return function.exitFunction(legacyLifecycleEnabled);
   }

   /**
     * Destroys all <code>CNPAppContext</code>s, cleans up the global app context
     * and removes the singleton from the <code>SingletonManager</code>.
     */
   public void cleanup()
   {
      Object unused = null;
      candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "cleanup()");


      // Contexts are destroyed first, while the global context still exists.
      destroyCNPAppContexts();

      if (globalAppContext != null)
      {
         globalAppContext.cleanup();
         globalAppContext = null;
      }

      jrAppContext = null;
      kjrAppContext = null;
      firstApplet = null;
      // Resetting the counter makes window names issued earlier fail isCNPWindowName, and
      // numbering restarts at CNPWindow_1.
      cnpWindowCounter = 0;

      // Remove the CNPAppContextMgr singleton.

      if (cnpAppContextMgr != null)
      {
         // After removal, the next make() call builds a fresh manager.
         candle.kjr.util.SingletonManager.remove(cnpAppContextMgr);
         cnpAppContextMgr = null;
      }

      function.exit();
   }

} // end CNPAppContextMgr
