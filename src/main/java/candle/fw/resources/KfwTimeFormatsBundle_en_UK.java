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
 * Defines the UK English formats to be used when displaying dates and times.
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
 *    d          Day in month                        Number               10
 *    '        Escape for text                         Delimiter            
 *    ''        (Single quote)                        Literal                 '
 */
public class KfwTimeFormatsBundle_en_UK extends ListResourceBundle 
                          implements KfwIds, Versioned
{
    //  Copyright of IBM
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    //  The revision level of this bundle
    public static String revisionNumber = "%I%";

    //  Internal fields
    private static final String BUNDLE_ID =
                            "kfwt";
    /**
     * This uses the base bundle's name, not this class's name. It is the same base name and id
     * "kfwt" that KfwTimeFormatsBundle registers.
     */
    private static final String BUNDLE_NAME =
                            "candle.fw.resources.KfwTimeFormatsBundle";

    /**
     * This is fixed at 100 and matches the base time-formats bundle.
     */
    private static final IntegerVersion version =
                                            new IntegerVersion(100);

    //  Single version of the bundle to use throughout the JVM
    private static Bundle bundle = null;
        
    //  The format info
    private static final Object contents[][] =
    {
        { "KFW009", "EE, dd/MM/yyyy HH:mm" },
        { "KFW0091", "dd/MM/yyyy HH:mm" },
        { "KFW0092", "dd/MM/yy HH:mm:ss" },
        { "KFW0093", "dd/MM/yy HH:mm:ss.SSS" },
        { "KFW010", "dd/MM HH:mm - " },
        { "KFW011", "dd/MM/yy HH:mm - " }
    };
    
    /**
     * Default constructor
     */
    public KfwTimeFormatsBundle_en_UK()
    {
    }
    
    /**
     * Locale is read from BundleManager only on the first call. After that the stored Bundle is
     * returned.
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
      // This class keeps its own static bundle, separate from the base class, so two Bundle
      // objects can be created for the same base name.
      if (bundle == null)
      {
        // The Bundle is built from the base name and the given locale, not from this class's name.
        bundle = new Bundle(BUNDLE_ID, BUNDLE_NAME,
                            l);
        
        //  Register the bundle with the bundle manager
        BundleManager.addBundle(bundle);
        
        //  Keep handle to the bundle
        SingletonManager.add(bundle);
      }
      
      // Callers of this class share this single instance.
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
        // Only six keys are listed here. Keys such as KFW0094 through KFW0098 come from the base
        // KfwTimeFormatsBundle as parent. Note also that KFW009 and KFW0091 use HH, the 24-hour
        // clock, for example "Tue, 10/07/1996 14:30".
        return (contents);
    }
    
    /**
     * Returns the version of the current single instance
     */
    public Object getVersion()
    {
      // The value comes from the shared static IntegerVersion.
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
      // The comparison is passed to the shared IntegerVersion.
      return version.compareVersion(passed);
    }
}
