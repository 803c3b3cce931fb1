package candle.fw.resources;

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

public class KfwBundle extends ResourceBundle implements KfwIds, Versioned
{
   public static String revisionNumber = "1.436.6.4";

   private static final IntegerVersion version = new IntegerVersion(100);
   private static boolean versionNumberDumped = false;

   static Unit unit;

   private static Bundle bundle;

   // Create a hash-table for keeping messages 
   private static HashMap map;

   /**
    * Returns the shared "kfw" bundle, creating and registering it on first use.
    */
   public static final Bundle getBundle()
   {
      Bundle result = null;
      // Every entry is paired with the exitFunction call below, which records the returned bundle.
      final Function function = unit.entry(entryOf.Public, "getBundle()");

      // The revision is printed once per class load, on the first call only.
      if (!versionNumberDumped)
      {
         versionNumberDumped = true;
         function.print("Version:  " + revisionNumber);
      }

      // The bundle is created once and registered with both managers; later calls reuse it, so a
      // locale change after that does not rebuild it.
      if (bundle == null) 
      {
         bundle = new Bundle("kfw", "candle.fw.resources.KfwBundle", BundleManager.getCurrentLocale());
         bundle.addResourceLoader(new PanelLoader());
         BundleManager.addBundle(bundle);
         SingletonManager.add(bundle);
      }
      function.exitFunction(bundle);
      return bundle;
   }

   public Object getVersion()
   {
      return version.getVersion();
   }

   public int compareVersion(final Object otherVersion)
   {
      return version.compareVersion(otherVersion);
   }

   public Enumeration getKeys()
   {
      // The map is filled lazily on first lookup, and a map that loaded no entries stays empty, so
      // reflection runs again on each later call.
      if (map.isEmpty())
         loadMap();
      return new Enumeration()
      {
         // The iterator is over the live key set, so changing the map while enumerating can fail
         // on the next call.
         private Iterator mi = map.keySet().iterator();

         // Enumeration methods override

         public boolean hasMoreElements()
         {
            return mi.hasNext();
         }

         public Object nextElement()
         {
            return mi.next();
         }
      };
   }

   public Object handleGetObject(String key)
   {
      // ResourceBundle requires a null key to fail with NullPointerException rather than return no
      // value.
      if (key == null) throw new NullPointerException();

      // Loading here as well as in getKeys means either entry point fills the table first.
      if (map.isEmpty())
         loadMap();
      return (Object) map.get(key);
   }

   // Fills the map from every declared "_fwM*" message table method, found by reflection
   private void loadMap()
   {
      final Function function = unit.entry(entryOf.Public, "loadMap()");
      // Only methods declared on the runtime class are scanned, so message tables inherited from a
      // superclass are never loaded.
      final Method[] methods = this.getClass().getDeclaredMethods();
       
      try
      {
         for (int i = 0; i< methods.length; i++)
         {
            final Method m = methods[i];
            final String methodn = m.getName();
            // Every declared method whose name starts with "_fwM" must take no arguments and
            // return Object[][] rows of {String key, text}; any other shape fails the cast or
            // invoke.
            if (methodn.startsWith("_fwM"))
            {
               // Each message table method returns Object[][] rows of {key, text}
               Object[][] keysValues = (Object[][])m.invoke(this, (Object[]) null);
               for (int j = 0; j < keysValues.length; j++)
               {
                  // put returns the replaced value, so a non-null result means an earlier table
                  // already used this key; the later table's text wins, and the warning prints
                  // only under Detail tracing.
                  if (map.put((String)keysValues[j][0], keysValues[j][1]) != null && function.isTracing(classOf.Detail))
                      // adding to map replaced an entry - duplicate key
                  {
                     function.print("WARNING:KfwBundle contains duplicate key:" + keysValues[j][0]);
                  }
               }
            }
         }
      }
      catch (Exception e)
      {
         if (function.isTracing(classOf.Error))
         {
            function.print("EXCEPTION: Failed to successfully load map: " + e.toString());
            function.print(e, true);
         }
      }

      function.exitFunction(null);
   }

   /**
    * Message table for chart modelling and situation threshold dialogs, read by loadMap through
    * its "_fwM" prefix.
    */
   public Object[][] _fwM3()
   {
      return (new Object[][]
      {
         {"KFWc2410",							"Reset the chart and Function table to their default state"},
         {"KFWc2411",									"^T"},
         {"KFWc2412",										"Recalculate the data displayed in the dialog"},
         {"KFWc2413",						"Create a new Situation using the thresholds displayed in the dialog"},
         {"KFWc2414",						"Update the existing Situation with thresholds displayed in the dialog"},
         {"KFWc2415",								"Create Situation..."},
         {"KFWc2416",								"Edit Situation..."},
         {"KFWc2417",									"Edit Override..."},
         {"KFWc2418",						"Charting is not available when modeling attribute values involving managed system groups"},
         {"KFWc2424",										"Charting is not available when modeling attribute values for multiple instances unless a key condition is specified in the selected override expression."},
         {"KFWc2425",		"Charting is not available when modeling attribute values involving multiple instances with no key condition in the override expression."},
         {"KFWc2426",		 "Charting is not available when modeling attribute values involving multiple instances with no key condition."},
         {"KFWc2419",  										"Recalculating..." },
         {"KFWc2420", 						"Show effective thresholds only" },
         {"KFWc2421", 	"If selected, when overrides exist only the situation's effective threshold is drawn in the chart." },
         {"KFWc2422",	"<html>Model Expression is disabled because this Situation is ineligible.<br>Situation definitions that have any these characteristics cannot be used for modeling:<br><li>Embedded situations, which also includes correlated situations<br><li>Situations with more than ten attributes in the formula<br><li>Situations with no numeric attributes in the formula<br><li>Situations with an attribute repeated in the formula (such as X &gt; 0 AND X &lt; 50)<br><li>Situations with group functions: count, sum, average, minimum, maximum</html>" },
         {"KFWc2423",  "Model Expression is disabled because Historical data is not available for the Attributes referenced by this Situation." },
         {"PROTECTED_MEMBERS",  " <Protected Members> " },
      });
   }
}
