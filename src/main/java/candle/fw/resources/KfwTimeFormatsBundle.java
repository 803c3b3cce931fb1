package candle.fw.resources;

import candle.fw.FW_Globals;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.util.IntegerVersion;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Versioned;

import java.util.ListResourceBundle;
import java.util.Locale;

/**
 * Defines the format to be used when displaying dates and times
 * 
 *  Sub ids:
 *    Every time format has an id, it looks like this: KFW009
 *    For each time format, the date/time pattern is the translatable string
 *    letters entered should be
 *    
 *    sub id    Date/Time Pattern Letter
 *    z        Time zone                           General time zone    Pacific Standard Time; PST; GMT-08:00
 *    Z        Time zone                           RFC 822 time zone    -0800
 *    E        Day in week                         Text            Tuesday; Tue
 *    D          Day in year                         Number               189
 *    F          Day of week in month                Number               2 (2nd Wed in July)
 *    w          Week in year                        Number               27
 *    W          Week in month                       Number               2
 *    a        Am/pm marker                        Text            PM
 *    k          Hour in day (1-24)                  Number               24
 *    K        Hour in am/pm (0-11)                    Number               0
 *    h          Hour in am/pm (1-12)                    Number               12
 *    H          Hour in day (0-23)                      Number               0 
 *    m        Minute in hour                      Number               30
 *    s        Second in minute                    Number               55
 *    S        Millisecond                         Number               978
 *    y        Year                                Number               1996; 96
 *    M        Month in year                       Text and Number      July; Jul; 07
 *    L          Month in year (standalone form)   Text and Number      July; Jul; 07
 *    d          Day in month                        Number               10
 *    '        Escape for text                         Delimiter            
 *    ''        (Single quote)                        Literal                 '
 */
public class KfwTimeFormatsBundle extends ListResourceBundle
                                  implements KfwIds, Versioned
{
    //  Copyright of IBM
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    //  The revision level of this bundle
    public static String revisionNumber = "1.12";

    //  Internal fields
    private static final String BUNDLE_ID =
                            "kfwt";
    /**
     * This is the base name used to create the shared Bundle. Locale variants such as the _en_UK
     * class use the same base name.
     */
    private static final String BUNDLE_NAME =
                            "candle.fw.resources.KfwTimeFormatsBundle";

    /**
     * This is fixed at 100, which is the same value the affinity bundle and the en_UK bundle use.
     */
    private static final IntegerVersion version =
                                            new IntegerVersion(100);


    //  Single version of the bundle to use throughout the JVM
    private static Bundle bundle = null;
    
    //  The format info
    private static final Object contents[][] =
    {
        { "KFW009", "EE, MM/dd/yyyy hh:mm a" },
        { "KFW0094", "EE, MM/dd/yyyy" },
        { "KFW0095", "EE, MM/dd" },
        { "KFW0091", "MM/dd/yyyy hh:mm a" },
        { "KFW0092", "MM/dd/yy HH:mm:ss" },
        { "KFW0096", "MM/dd/yy HH:mm" },
        { "KFW0097", "HH:mm" },
        { "KFW0098", "h:mm a" },
        { "KFW0093", "MM/dd/yy HH:mm:ss.SSS" },
        { "KFW010", "MM/dd HH:mm - " },
        { "KFW011", "MM/dd/yy HH:mm - " }
    };
    
    /**
     * Default constructor
     */
    public KfwTimeFormatsBundle()
    {
    }
    
    /**
     * Uses the locale current in BundleManager, but only when the bundle is first created. Later
     * calls return the same Bundle whatever the locale is then.
     */
    public final static Bundle getBundle()
    {
      // This has the same effect as getBundle(Locale) with the current locale.
      return getBundle(BundleManager.getCurrentLocale());
    }
    
    /**
     * Get the Time Formats bundle, loading if necessary.
     * 
     * @param l The locale used when the bundle is first loaded
     * @return Time Formats bundle
     */
    public final static Bundle getBundle(Locale l)
    {
      // The bundle is created only once. Any locale passed after the first call is ignored.
      if (bundle == null)
      {
        // The first locale decides which variant of this base name the Bundle is built for.
        bundle = new Bundle(BUNDLE_ID, BUNDLE_NAME,
                            l);
        
        //  Register the bundle with the bundle manager
        BundleManager.addBundle(bundle);
        
        //  Keep handle to the bundle
        SingletonManager.add(bundle);
      }
      
      // Every caller shares this single Bundle instance.
      return bundle;
    }

    /**
     * Return the set of contents
     * 
     * @return The contents as an Object array of an Object array
     *            containing a key/value pair
     */
    public Object[][] getContents()
    {
        // This returns the static array itself, and ListResourceBundle reads it once to build its
        // lookup table. A key missing from a locale variant is looked up in this base bundle
        // through the parent chain.
        return (contents);
    }
    
    /**
     * Returns the version of the current single instance
     */
    public Object getVersion()
    {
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
      return version.compareVersion(passed);
    }
}
