/*
 * Keeps one static registry of severity thresholds for the whole process. The static initializer
 * fills it with seven built-in severities and an empty placeholder, and user icon thresholds can
 * be added to it later. Lookups by id, name, severity number or background color all walk
 * thresholdElements, which returns the registry entries whose support-flag bits overlap a given
 * BitSet, and each lookup keeps the first match in set order. The default and unknown fallbacks
 * are separate static instances that are never added to the registry.
 * createThresholdsFromUserDefinedIcons adds entries once, and every later lookup sees them because
 * all share the same static list.
 */
package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.pres.dialogs.ResourceFileManager;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;
import candle.kjr.util.ImageLoader;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.OrderedSet;

import java.awt.Color;
import java.awt.Image;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Vector;

public class ThresholdMap {
   
    /**
     * Trace unit for the entry and exit calls below. It is created in the first static block, so
     * it exists before any method or the second static block runs.
     */
    static Unit unit = null;
   
    static
    {
        unit = new Unit("ThresholdMap", "candle.fw.pres", "1.29");
    }
   
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    /**
     * The registry. Its predicate decides iteration order, not the order of add calls. With the
     * false flag an entry the predicate judges equal to an existing one is refused, which is why
     * add can return non-null for a user icon. Field initializers run in textual order, so list
     * and imageBundle are ready before the second static block fills the list.
     */
    static OrderedSet list = new OrderedSet(new Threshold.ThresholdSeverityGreaterPredicate(), false);
    
    private static Bundle imageBundle = KfwImageBundle.getBundle();
   
    /**
     * Support-flag sets for the built-in entries, using the same bits 1, 2 and 3 that
     * getDefaultThreshold tests. EMPTY_STATE holds only bit 0, so only a filter containing bit 0,
     * such as fullSet, lets emptyThreshold through thresholdElements.
     */
    private static BitSet 
        SITUATION_THRESHOLD     = null,
        SITUATION_THRESHOLD_TEC = null,
        THRESHOLD_TEC           = null,
        EMPTY_STATE             = null;

    private static final Color
        COLOR_FATAL             = new Color(0,0,0),
        COLOR_CRITICAL          = new Color(255,0,0),
        COLOR_WARNING           = new Color(255,255,0),
        COLOR_MINOR             = new Color(255,153,0),
        COLOR_HARMLESS          = new Color(41,204,0),
        COLOR_UNKNOWN           = new Color(204,204,204),
        COLOR_INFORMATION       = new Color(102,204,255),
        COLOR_BRIGHT_FG         = new Color(255,255,255),
        COLOR_DARK_FG           = new Color(0,0,0);

    /**
     * Fallbacks returned by getDefaultThreshold, getThreshold(int,boolean) and getNullThreshold.
     * Only emptyThreshold is also added to list. Lookups that scan list return the list's own
     * Critical or Unknown entries, not these objects.
     */
    private static Threshold defSITthreshold    = null,
                             defTHRESHthreshold = null,
                             defTECthreshold    = null,
                             unknownThreshold   = null,
                             emptyThreshold     = null;
   
    /**
     * Empty comparison target for thresholdElements; it is only read, never set.
     */
    private static BitSet    clearSet           = new BitSet();
    /**
     * Filter with every bit set, used wherever "all thresholds" are wanted.
     */
    private static BitSet    fullSet            = null;
    
    /**
     * One-shot guard for createThresholdsFromUserDefinedIcons. It is public, so outside code can
     * read or reset it.
     */
    public static boolean userDefinedThresholdsLoaded = false;

    static
    {
        Image
            fImage = null,
            cImage = null,
            wImage = null,
            iImage = null,
            mImage = null,
            hImage = null,
            uImage = null;
        
        fullSet = new BitSet();
        // A new BitSet reports its initial capacity from size(), typically 64 bits, so bits 0 to
        // 63 are set. A support bit above that range would not match fullSet.
        for( int i = 0; i < fullSet.size(); i++ )
        {
            fullSet.set( i );
        }
        
        SITUATION_THRESHOLD = new BitSet();
        SITUATION_THRESHOLD.set(1);
        SITUATION_THRESHOLD.set(2);
   
        THRESHOLD_TEC = new BitSet();
        THRESHOLD_TEC.set(2);
        THRESHOLD_TEC.set(3);
   
        SITUATION_THRESHOLD_TEC = new BitSet();
        SITUATION_THRESHOLD_TEC.set(1);
        SITUATION_THRESHOLD_TEC.set(2);
        SITUATION_THRESHOLD_TEC.set(3);
   
        EMPTY_STATE = new BitSet();
        EMPTY_STATE.set(0);

        // Filter images that are passed as the last constructor argument of the matching built-in
        // severity below.
        cImage = imageBundle.getImage("FILTER_CRITICAL");
        fImage = imageBundle.getImage("FILTER_FATAL");
        hImage = imageBundle.getImage("FILTER_HARMLESS");
        iImage = imageBundle.getImage("FILTER_INFO");
        mImage = imageBundle.getImage("FILTER_MINOR");
        uImage = imageBundle.getImage("FILTER_UNKNOWN");
        wImage = imageBundle.getImage("FILTER_WARNING");
        
        defSITthreshold =
            new Threshold( "Critical",
                           ((String)ResString.getString("Critical")),
                           COLOR_CRITICAL,
                           COLOR_BRIGHT_FG,
                           90,
                           (ResImage.getImage("Critical")),
                           (imageBundle.getImage("KFWd039")),
                           (ResImage.getImage("Critical_Event")),
                           Threshold.SITUATIONS_SET,
                           cImage );

        // Same values as defSITthreshold except the support set, so callers filtering by a
        // different set get a distinct default object.
        defTHRESHthreshold =
            new Threshold( "Critical",
                           ((String)ResString.getString("Critical")),
                           COLOR_CRITICAL,
                           COLOR_BRIGHT_FG,
                           90,
                           (ResImage.getImage("Critical")),
                           (imageBundle.getImage("KFWd039")),
                           (ResImage.getImage("Critical_Event")),
                           Threshold.THRESHOLDS_SET,
                           cImage );

        // Built from the same arguments as unknownThreshold but kept as a separate object.
        defTECthreshold =
            new Threshold( "Unknown",
                           ((String)ResString.getString("Unknown")),
                           COLOR_UNKNOWN,
                           COLOR_DARK_FG,
                           15,
                           (ResImage.getImage("Unknown")),
                           (imageBundle.getImage("KFWd041d")),
                           (ResImage.getImage("Unknown_Event")),
                           Threshold.TEC_EVENTS_SET,
                           uImage );

        unknownThreshold = 
            new Threshold( "Unknown",
                           ((String)ResString.getString("Unknown")),
                           COLOR_UNKNOWN,
                           COLOR_DARK_FG,
                           15,
                           (ResImage.getImage("Unknown")),
                           (imageBundle.getImage("KFWd041d")),
                           (ResImage.getImage("Unknown_Event")),
                           Threshold.TEC_EVENTS_SET,
                           uImage );
        
        // Uses the shorter constructor, with no foreground color and no last image. It has a blank
        // id and name, severity 0 and only bit 0 in its support set.
        emptyThreshold = 
            new Threshold( " ",
                           " ",
                           Color.white,
                           0,
                           null,
                           null,
                           null,
                           EMPTY_STATE );

        // Each built-in severity carries SITUATION_THRESHOLD_TEC, bits 1 to 3, so any filter
        // containing one of those bits includes all seven.
        list.add(new Threshold( "Critical",
                                ((String)ResString.getString("Critical")),
                                COLOR_CRITICAL,
                                COLOR_BRIGHT_FG,
                                90,
                                ResImage.getImage("Critical"),
                                imageBundle.getImage("KFWd039"),
                                ResImage.getImage("Critical_Event"),
                                SITUATION_THRESHOLD_TEC,
                                cImage ));

        list.add(new Threshold( "Warning",
                                ((String)ResString.getString("Warning")),
                                COLOR_WARNING,
                                COLOR_DARK_FG,
                                30,
                                ResImage.getImage("Warning"),
                                imageBundle.getImage("KFWd040"),
                                ResImage.getImage("Warning_Event"),
                                SITUATION_THRESHOLD_TEC,
                                wImage));

        list.add(new Threshold( "Informational",
                                ((String)ResString.getString("Informational")),
                                COLOR_INFORMATION,
                                COLOR_DARK_FG,
                                25,
                                ResImage.getImage("Informational"),
                                imageBundle.getImage("KFWd041"),
                                ResImage.getImage("Informational_Event"),
                                SITUATION_THRESHOLD_TEC,
                                iImage));

        list.add(new Threshold( "Fatal",
                                ((String)ResString.getString("Fatal")),
                                COLOR_FATAL,
                                COLOR_BRIGHT_FG,
                                100,
                                ResImage.getImage("Fatal"),
                                imageBundle.getImage("KFWd041a"),
                                ResImage.getImage("Fatal_Event"),
                                SITUATION_THRESHOLD_TEC,
                                fImage));

        list.add(new Threshold( "Minor",
                                ((String)ResString.getString("Minor")),
                                COLOR_MINOR,
                                COLOR_DARK_FG,
                                40,
                                ResImage.getImage("Minor"),
                                imageBundle.getImage("KFWd041b"),
                                ResImage.getImage("Minor_Event"),
                                SITUATION_THRESHOLD_TEC,
                                mImage));

        list.add(new Threshold( "Harmless",
                                (String)ResString.getString("Harmless"),
                                COLOR_HARMLESS,
                                ThresholdMap.COLOR_DARK_FG,
                                27,
                                (ResImage.getImage("Harmless")),
                                (imageBundle.getImage("KFWd041c")),
                                (ResImage.getImage("Harmless_Event")),
                                SITUATION_THRESHOLD_TEC,
                                hImage));

        list.add(new Threshold( "Unknown",
                                ((String)ResString.getString("Unknown")),
                                COLOR_UNKNOWN,
                                COLOR_DARK_FG,
                                15,
                                (ResImage.getImage("Unknown")),
                                (imageBundle.getImage("KFWd041d")),
                                (ResImage.getImage("Unknown_Event")),
                                SITUATION_THRESHOLD_TEC,
                                uImage));

        // Because the placeholder is in list, full scans include it. getThreshold(" ") returns it,
        // and severity 0 matches it in getThreshold(int).
        list.add(emptyThreshold);
    }

    /**
     * All state is static; the constructor only records a trace entry.
     */
    public ThresholdMap() 
    {
        unit.entry( entryOf.Public, "ThresholdMap()" ).exit();
    }

    /**
     * Exact, case-sensitive id match over every entry, including user icons and the placeholder.
     * Returns the first match, or null when none matches or ident is null.
     */
    public static Threshold getThresholdForID( String ident )
    {
        Function function =
            unit.entry( entryOf.Public,
                        "getThresholdForID(String)" );
        
        Threshold threshold = null;

        for( Enumeration e = thresholdElements( fullSet );
             e.hasMoreElements(); )
        {
            Threshold next = (Threshold)e.nextElement();
            if( next.id().equals( ident ) )
            {
                threshold = next;
                break;
            }
        }
        
        return (Threshold)function.exitFunction( threshold );
    }
   
    /**
     * Case-insensitive. For each element the id is tested before the name, so the first element
     * matching either one wins; for example "critical" finds the Critical entry. No match, or a
     * null argument, returns null, because equalsIgnoreCase(null) is false.
     */
    public static Threshold getThreshold(String nameOrId)
    {
        Function function =
            unit.entry( entryOf.Public,
                        "getThreshold(String)" );
        boolean found = false;
        Enumeration e = thresholdElements( fullSet );
        Threshold threshold = null;
        while (e.hasMoreElements() && !found) 
        {
            Threshold next = (Threshold)e.nextElement();
            if ( next.id().equalsIgnoreCase(nameOrId) )
            {
                threshold = next;
                found = true;
            }
            else if ( next.name().equalsIgnoreCase(nameOrId) )
            {
                threshold = next;
                found = true;
            }
        }
        return (Threshold)function.exitFunction( threshold );
    }

    public static Threshold getDefaultThreshold() 
    {
        return getDefaultThreshold(Threshold.SITUATIONS_SET);
    }

    /**
     * Bit 1 beats bit 2, and bit 2 beats bit 3. For example THRESHOLD_TEC {2,3} yields
     * defTHRESHthreshold, and a set with none of bits 1 to 3 yields emptyThreshold.
     */
    public static Threshold getDefaultThreshold(BitSet supportSet) 
    {
        if( supportSet.get(1) )
        {
            return defSITthreshold;
        }
        if( supportSet.get(2) )
        {
            return defTHRESHthreshold;
        }
        if( supportSet.get(3) )
        {
            return defTECthreshold;
        }

        return emptyThreshold;
    }

    public static Threshold getNullThreshold() 
    {
        return emptyThreshold;
    }
   
    public static Enumeration thresholdElements() 
    {
        return thresholdElements(fullSet);
    }

    /**
     * Builds a fresh Vector snapshot on each call, so later adds to list do not disturb an
     * enumeration already handed out. The clone is required because and() changes its receiver in
     * place, and without it each threshold's own flag would be cut down. Example: a {1,2,3} flag
     * ANDed with THRESHOLD_TEC {2,3} gives {2,3}, which is not empty, so the entry is kept.
     * EMPTY_STATE {0} ANDed with it gives {}, so the entry is dropped.
     */
    public static Enumeration thresholdElements( BitSet supFlag )
    {
        Vector v = new Vector(list.size());
        for (Enumeration e1 = list.elements(); e1.hasMoreElements();)
        {
            Threshold tH = (Threshold)e1.nextElement();
            BitSet cloned = (BitSet)tH.getSuportFlag().clone();
            cloned.and(supFlag);
            if( !cloned.equals(clearSet) )
            {
                v.addElement(tH);
            }
        }
        return v.elements();
    }
   
    public static Enumeration thresholdKeys(int level) 
    {
        return thresholdKeys(level,Threshold.SITUATIONS_SET);
    }

    /**
     * The loop stops at the first entry below level, so it assumes list iterates from highest
     * severity down. If it does, level 30 over the built-ins yields the names for 100, 90, 40 and
     * 30 and stops at 27. An entry out of that order would cut off later matches.
     */
    public static Enumeration thresholdKeys(int level, BitSet supFlag) 
    {
        Function function =
            unit.entry( entryOf.Public,
                        "thresholdKeys(int)" );

        Enumeration elements = thresholdElements(supFlag);
        Vector keys = new Vector(list.size());
        while ( elements.hasMoreElements() )
        {
            Threshold top = (Threshold)elements.nextElement();
            if ( top.severityLevel().intValue() >= level )
                keys.addElement(top.name());
            else
                break;
        }
        return (Enumeration)function.exitFunction( keys.elements() );
    }
   
    /**
     * True when the set's find stops on an element instead of at the end.
     */
    public static boolean contains(Threshold tH) 
    {
        return !list.find(tH).atEnd();
    }

    public static boolean isEmpty() 
    {
        return list.isEmpty();
    }

    public static int size() 
    {
        return list.size();
    }
   
    public static Threshold getThreshold(int pSeverity) 
    {
        return getThreshold(pSeverity,true);
    }
   
    /**
     * Needs an exact severity match, taking the first in set order. For example 90 gives the
     * Critical entry. 50 gives unknownThreshold (severity 15) when unknownIfNotFound is true, and
     * null otherwise.
     */
    public static Threshold getThreshold(int pSeverity, boolean unknownIfNotFound) 
    {
        Function function =
            unit.entry( entryOf.Public,
                        "getThreshold(sev)" );

        Enumeration e1 = thresholdElements(fullSet);
        Threshold lThreshold = null;
       
        while (e1.hasMoreElements()) 
        {
            Threshold next = (Threshold)e1.nextElement();
            if (next.severityLevel().intValue() == pSeverity) 
            {
                lThreshold = next;
                break;
            }
        }
        if (lThreshold == null && unknownIfNotFound)
        {
            lThreshold = unknownThreshold;
        }

        return (Threshold)function.exitFunction( lThreshold );
    }
   
    /**
     * These Integer overloads call intValue(), so a null Integer throws NullPointerException.
     */
    public static Threshold getThreshold(Integer pSeverity)
    {
        return getThreshold(pSeverity.intValue(), true);
    }
   
    public static Threshold getThreshold(Integer pSeverity, boolean unknownIfNotFound) 
    {
        return getThreshold(pSeverity.intValue(), unknownIfNotFound);
    }
     
    /**
     * Returns the first entry whose background color is equal, with no unknown fallback, so no
     * match gives null. User icon entries all take Colors.tableBackground(), so at most the first
     * of them can be found by color.
     */
    public static Threshold getThreshold(Color pBackground) 
    {
        Enumeration e1 = thresholdElements(fullSet);
        Threshold lThreshold = null;
        while (e1.hasMoreElements()) {
            Threshold next = (Threshold)e1.nextElement();
            if (next.backgroundColor().equals(pBackground)) {
                lThreshold = next;
                break;
            }
        }
        return lThreshold;
    }
   
    /**
     * The Integer path falls back to unknownThreshold, while the String and Color paths return
     * null on no match. Null or any other type also returns null.
     */
    public static Threshold getThreshold(Object severity) 
    {
        Threshold temp = null;
        if (severity instanceof String)
        {        
            temp = getThreshold((String)severity);
        } 
        else if (severity instanceof Color)
        {
            temp = getThreshold((Color)severity);
        } 
        else if (severity instanceof Integer)
        {
            temp = getThreshold((Integer)severity);
        }
    
        return temp;
    }
   
    public static String getLongestName()
    {
        return getLongestName(fullSet);
    }
   
    /**
     * Only a strictly longer name replaces the current one, so among names of equal length the
     * first in set order wins. An empty filter result returns "".
     */
    public static String getLongestName(BitSet supFlag)
    {
        String lName = new String("");
        Enumeration e1 = thresholdElements(supFlag);
        while ( e1.hasMoreElements() )
        {
            Threshold t = (Threshold)e1.nextElement();
            if(t.name().length() > lName.length())
            {
                lName = t.name();
            }
        }
        return lName;
    }

    public static void createThresholdsFromUserDefinedIcons()
    {
        Function function =
                unit.entry(entryOf.Public,
                            "createThresholdsFromUserDefinedIcons");
        
        // The guard makes repeat calls cheap and stops the same icons from being offered to the
        // set twice.
        if (userDefinedThresholdsLoaded)
        {
            // Return immediately if already loaded
            function.exit();
            return;
        }
        
        ImageLoader loader = new ImageLoader();
        // Lists the GIF files under a path relative to the working directory, and later loads each
        // one through the loader using the package path.
        String packageName = "candle/fw/resources/icons/user",
               filePattern = "*.gif",
               searchPath = "classes/" + packageName;

        String [] filePatternA = {filePattern};
        Array files = ResourceFileManager.getFileList(filePatternA, searchPath, false);
        
        for (int i = 0; i < files.size(); i++)
        {
            String filename = (String)files.at(i);
            // Drops the last four characters, the ".gif" suffix required by the file pattern.
            String basename = filename.substring(0,(filename.length()-4));
            // idx walks left over the run of trailing digits and ends on the first non-digit, or
            // at -1 when the whole name is digits.
            int idx = basename.length()-1;
            
            // Look for severity index within filename - it should be the last characters
            // directly before the final period (.).  For example: 'Status#10.gif'
            while (idx >= 0)
            {
                char code = basename.charAt(idx);
                if (code > '9' || code < '0')
                    break;
                else
                    --idx;
            }
            
            // True only if at least one trailing digit was found. For "Status#10", length 9, idx
            // stops at 6 ('#'), and substring(7) gives severity 10. "Status" leaves idx at 5,
            // equal to length-1, so the file is skipped.
            if ( idx < (basename.length()-1) )
            {
                try
                {
                    // Can still fail when the digit run is longer than an int allows, such as
                    // "Icon99999999999"; the catch below traces and skips that file.
                    int embeddedSeverity = Integer.parseInt(basename.substring(idx+1));
                    String encodedFilename = null;

                    // Encode spaces and some special characters in the filename
                    StringBuffer encode = new StringBuffer();
                    // Each of the five listed characters becomes '%' plus its two hex digits. For
                    // example "Status#10.gif" becomes "Status%2310.gif", and a space becomes
                    // "%20".
                    int fnameLen = filename.length();
                    for (int c = 0; c < fnameLen; c++)
                    {
                        char ch = filename.charAt(c);
                        if (ch == ' ' || ch == '#' || ch == '%' || ch == ';' || ch == '?')
                        {
                            encode.append('%');
                            encode.append(Integer.toHexString(ch));
                        }
                        else
                        {
                            encode.append(ch);
                        }
                    }
                    encodedFilename = encode.toString();

                    Image tempImg = loader.getImage(packageName, encodedFilename);
                    
                    // A null image adds no threshold and prints no trace message.
                    if (tempImg != null)
                    {
                        // Scale to toolbar size if needed
                        Image toolbarImg = tempImg;
                        // Width 20 is already toolbar size. Any other width, including -1 when AWT
                        // does not yet know it, goes through imageForToolBar.
                        if (tempImg.getWidth(null) != 20)
                            toolbarImg = imageForToolBar(tempImg);
                        
                        // The basename serves as both id and name, so getThreshold("Status#10")
                        // finds it. The table colors and USER_DEFINED_SET separate it from the
                        // built-ins.
                        Threshold threshold = 
                            new Threshold( basename,
                                           basename,
                                           Colors.tableBackground(),
                                           Colors.tableText(),
                                           embeddedSeverity,
                                           tempImg,
                                           tempImg,
                                           tempImg,
                                           Threshold.USER_DEFINED_SET,
                                           toolbarImg );
                        // A non-null result means the set refused the entry as equal to one
                        // already present. That is only traced; the loop goes on.
                        if (list.add(threshold) != null)
                        {
                            if (function.isTracing(classOf.Error))
                            {
                                function.print("Unable to add threshold for icon: " + encodedFilename
                                        + ", duplicate severity found: " + embeddedSeverity);
                            }
                        }
                        else
                        {
                            if (function.isTracing(classOf.Detail))
                            {
                                function.print("Added threshold for icon: " + encodedFilename
                                        + ", with severity: " + embeddedSeverity);
                            }
                        }
                    }
                }
                catch (NumberFormatException nfe)
                {
                    // Only reached from the parseInt overflow case; the file is skipped.
                    if (function.isTracing(classOf.Error))
                    {
                        function.print("Skipping file - invalid embedded severity in filename: " + filename);
                    }
                }
            }
            else
            {
                if (function.isTracing(classOf.Detail))
                {
                    function.print("Skipping file - not a threshold icon: " + filename);
                }
            }
        }
        
        // Set even when no files were found or all were skipped, so later calls never rescan the
        // folder.
        userDefinedThresholdsLoaded = true;
        function.exit();
    }
    
    /**
     * Scales smoothly to a fixed 20 by 20 size whatever the source aspect ratio, so non-square
     * icons are stretched.
     */
    public static final Image imageForToolBar(Image tempImg)
    {
        return tempImg.getScaledInstance(20,20, Image.SCALE_SMOOTH);
    }
}
