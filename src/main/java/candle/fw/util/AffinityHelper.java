package candle.fw.util;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.resources.KfwAffinityBundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.SList;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Helper class providing a collection of static methods used to perform a variety of operations
 * on Affinity Strings.
 */

public class AffinityHelper
{
     public static final String copyright = FW_Globals.IBMCopyright;
     
     private static Array           installedAppCodes        = null;
     private static Array           affinityData             = null;
     private static Hashtable       productCodeDict          = null;
     private static Hashtable       affinityDataDict         = null;
     private static Hashtable       affinityMapDict          = null;
     private static Affinity        allInstalledAppsAffinity = null;

     static Unit unit = null;

     static {
         unit = new Unit("AffinityHelper", "candle.fw.util", "1.35");
     }

    /** loads the installed application codes from the affinity data
      */   
    public static void loadInstalledApplicationCodes()
    {
        String           appCode   = null;
        Function         function  = unit.entry(entryOf.Public,"loadInstalledApplicationCodes()"); 
        // The list is built only once; later calls keep it even if the affinity data arrives
        // afterwards, so loadAffinityData must run before the first call to get any codes.
        if ( installedAppCodes == null )
        {
            // Assigned before the data check, so with no affinity data the list stays empty rather
            // than null and this method never fills it again.
            installedAppCodes = new Array();
            if ( affinityData != null )
            {
                Enumeration enumeration = affinityData.elements();
                while( enumeration.hasMoreElements() )
                {
                    appCode = (String)((PBased)enumeration.nextElement()).getProperty( "-21503" );
                    if ( appCode != null )
                    {
                        //Skip hidden applications and add the others only if not currently present
                        if ( !FW_Utility.hiddenApps.contains( appCode ) )
                        {
                            // The contains check tests the code as received, but the pushed value
                            // is lower-cased, so a code that differs only in case from a stored
                            // one can still be added twice.
                            if ( !installedAppCodes.contains( appCode ) )
                                installedAppCodes.pushBack( appCode.toLowerCase( Locale.ENGLISH ) );
                        }
                        else
                        {
                            if ( function.isTracing(classOf.Detail) )
                                function.print("Application code "+appCode+" bypassed.");
                        }
                    }
                }
   
                if ( function.isTracing(classOf.Detail) )
                    function.print("Installed Applications "+installedAppCodes);
            }
        }
        function.exit();
    }
    
    /** Attempts to load the affinity data from the server
      */

    public static void loadAffinityData()
    {
        PBasedRequest    request   = null;
        PBased           result    = null;

        Function         function  = unit.entry(entryOf.Public,"loadAffinityData()"); 
        // Loads at most once per run; a failed load resets the field to null, so only a failure
        // allows a later retry.
        if ( affinityData == null )
        {
            // An empty array is set first so a null result from the server leaves empty data
            // rather than null.
            affinityData = new Array();
            try
            {
                request = RequestFactory.makeRequest( "ATTRIBUTE_TYPE", 0 , "-1032", "" );
                request.execute();
                
                result = (PBased)request.getResult();
                if ( result != null )
                    affinityData = (Array)result.getProperty( "-21500" );

                if ( function.isTracing(classOf.Detail) )
                    function.print("AFFINITY DATA recieved from the server :   " +  affinityData);
            }
            catch ( Exception e )
            {
                // Null here, unlike the empty array above, tells every dictionary builder that the
                // data is not available.
                affinityData = null;
                if ( function.isTracing(classOf.Error) )
                    function.print("Error loading Affinity Data: "+e);
            }
        }
        function.exit();
    }

    /** Returns a map of installed application affinities and display names.
      * @return An array of pairs where Pair.first is the display name and Pair.second is the affinity string
      */

    public static Array getInstalledApplicationMap()
    {
        Array     result    = null;
        Function  function  = unit.entry(entryOf.Public,"getInstalledApplicationMap()"); 

        // The codes load lazily here, so this map reflects whatever affinity data existed at the
        // first load.
        loadInstalledApplicationCodes();
        if ( installedAppCodes != null )
            result = getApplicationMap( installedAppCodes );

        return (Array)function.exitFunction( result );
    }

    /** Returns a feature mask with a specific bit set to true
      * @param feature_offset The bit offset of the feature, represented by a one
      * @return A feature mask, Affinity, with the specificed bit set to true
      */ 
   
    public static Affinity getFeatureMask( int feature_offset )
    {
        Function  function  = unit.entry(entryOf.Public,"getFeatureMask(int)"); 
        return (Affinity)function.exitFunction( Affinity.getFeatureMask( feature_offset ) );
    }

    /** Converts a HEX affinity string into its Affinity equivalent
      * @param hexAffinity A hex String Affinity
      * @return An Affinity class object
      */ 
   
    public static Affinity getAffinityMask( String hexAffinity )
    {
        Function  function  = unit.entry(entryOf.Public,"getAffinityMask(String)"); 
        return (Affinity)function.exitFunction( Affinity.getAffinityMask( hexAffinity ) );
    }

    /** Returns the CMS Affinity object
      * @return The CMS Affinity
      */

    public static Affinity getCMSAffinity()
    {
        Function  function  = unit.entry(entryOf.Public,"getCMSAffinity()"); 
        return (Affinity)function.exitFunction( Affinity.getCMSAffinity() );
    }
    
    /** Returns the display String given a kjr bundle key, and a default string. If the kjr bundle key is null, then
      * it returns the default string given.
      * @param name The default string name.
      * @param displayKey The kjr bundle key
      * @param productId The product code, used for named attribute lookup
      * @param affinity The affinity string, used for named attribute lookup
      * @return The display text, or null if the display key and the name param are null
      */
    private static String resolveAffinityDisplayName( String name, String displayKey, String productId, String affinity )
    {
        String displayName = null;
        Function  function  = unit.entry(entryOf.Public,"resolveAffinityDisplayName(String, String, String, String)"); 
        // the "kfwa:" names below are looked up in the affinity bundle, registered here
        KfwAffinityBundle.getBundle();
        // With no bundle key the display name is the given name unchanged, possibly null.
        if ( displayKey != null )
        {
            displayName = BundleManager.getString( displayKey );
            // A missing, empty or unchanged bundle string falls back to the key formed from the
            // "kfwa:" prefix and the name.
            if ( displayName == null || displayName.length() == 0 || displayName.equals( name ) )
            {
                displayKey = "kfwa:"+name;
                displayName = BundleManager.getString( displayKey );
                // A bundle lookup that returns its own key is treated as not found, and the text
                // comes from the named attribute keyed by product and affinity, for example "abc:"
                // plus the affinity string.
                if ( displayName != null && displayName.equals( displayKey ) )
                    displayName = NamedAttributeHelper.resolveText( productId+":"+affinity );
            }
        }
        if ( displayName == null || displayName.length() == 0 )
            displayName = name;
        return (String)function.exitFunction( displayName );
    }

    /** Returns a list of affinity strings associated with a product code
      * @param productCode The product code
      * @return A collection of affinity strings, or null if no Affinities are associated with the product code
      */ 

    public static Array getAffinitiesForProduct( String productCode )
    {
        Function  function  = unit.entry(entryOf.Public,"getAffinitiesForProduct(String)"); 
        // Builds the dictionary on first use; with no affinity data it stays null and no
        // affinities are returned.
        if ( productCodeDict == null )
            createProductDict();
        if ( productCodeDict == null )
            return (Array)function.exitFunction( null );
        // Keys are stored lower-cased and trimmed, so the product code is normalized the same way;
        // a null code is not accepted.
        return (Array)function.exitFunction( (Array)productCodeDict.get( productCode.toLowerCase( Locale.ENGLISH ).trim() ) );
    }
    
    /** Returns a String containing the combined affinity mask for all the affinities for a product.
      * @param productCode The product code used to look up the affinities
      * @return The String containing the affinity hex string.
      */

    public static String getCombinedAffintyStringForProduct( String productCode )
    {
        Function  function  = unit.entry(entryOf.Public,"getCombinedAffinityStringForProduct(String)"); 
        return (String)function.exitFunction( getCombinedAffinityForProduct( productCode ).toString() );
    }

    /** Returns an Affinity containing the combined affinity mask for all the affinities for a product.
      * @param productCode The product code used to look up the affinities
      * @return An Affinity
      */
    
    public static Affinity getCombinedAffinityForProduct( String productCode )
    {
        
        Function  function  = unit.entry(entryOf.Public,"getCombinedAffinityForProduct()"); 
        // Starts empty, so a product with no affinities or only unparsable ones yields an empty
        // mask rather than null.
        Affinity     result         = new Affinity();
        Array        affinities     = getAffinitiesForProduct( productCode.toLowerCase( Locale.ENGLISH ) );
        Enumeration  enumeration    = null;
        String       affinityString = "";

        if ( affinities != null )
        {
            enumeration = affinities.elements();
            while ( enumeration.hasMoreElements() )
            {
                affinityString = (String)enumeration.nextElement();
                try
                {
                    // Each parsable affinity is ORed into the mask; a bad string is skipped so one
                    // entry cannot spoil the result.
                    result.or( new Affinity( affinityString ) );
                }
                catch ( Exception e )
                {
                if ( function.isTracing(classOf.Error) )
                    function.print("Could not convert: "+affinityString+" to an Affinity Object, skipping");
                }
            }
        }
    
        return (Affinity)function.exitFunction( result );
    }
    
    /** Returns a kjr Affinity representing the combined Affinity of all installed application codes.
      * Returns null in the event of native protocol failure. 
      */
    public static Affinity getCombinedAffinityForInstalledProducts()
    {
        Affinity     appCombinedAffinity    = null;
        String       appCode   = null;
        Function  function  = unit.entry(entryOf.Public,"getCombinedAffinityForInstalledProducts()"); 

        try
        {
            // The combined mask is cached; after a failure the cache is null again, so the next
            // call rebuilds it.
            if ( allInstalledAppsAffinity == null )
            {
                allInstalledAppsAffinity = new Affinity();
                if ( productCodeDict == null )
                    createProductDict();
                // createProductDict leaves the dictionary null when no data exists, which is
                // turned into a failure so the cache is cleared.
                if ( productCodeDict == null )
                    throw new Exception( "Product code dictionary failed to be created" );
                loadInstalledApplicationCodes();
                for ( int i = 0; i < installedAppCodes.size(); i++ )
                {
                    appCode = ((String)installedAppCodes.at( i )).toLowerCase( Locale.ENGLISH );
                    appCombinedAffinity = getCombinedAffinityForProduct( appCode );
                    allInstalledAppsAffinity.or( appCombinedAffinity );
                }
            }
        }
        catch ( Exception e )
        {
            allInstalledAppsAffinity = null;
            if ( function.isTracing(classOf.Error) )
                function.print( e, true );
        }

        if ( allInstalledAppsAffinity == null )
            return (Affinity)function.exitFunction( null );
        // A clone is returned so callers ORing into the result cannot change the cached mask.
        return (Affinity)function.exitFunction( (Affinity)allInstalledAppsAffinity.clone() );
    }

    /* Returns an array of Pairs with Pair.first = display name and Pair.second = affinity string,
     * for the applications that are installed and not hidden.
     */
    private static Array getApplicationMap( Array installedAppCodes )
    {
        String      affinityString  = null,
                    displayName     = null,
                    bundleKey       = null,
                    appCode         = null;
        Array       systemAppMap    = new Array();
        boolean     isInstalled = true;
        PBased      based           = null;
        Enumeration enumeration     = null;
        Function  function  = unit.entry(entryOf.Public,"getApplicationMap(Array)"); 

        if ( affinityData != null )
        {
            enumeration = affinityData.elements();
            while ( enumeration.hasMoreElements() )
            {
                isInstalled = true;
                based = (PBased)enumeration.nextElement();
                displayName = (String)based.getProperty( "-21504" );
                bundleKey = (String)based.getProperty( "-21508" );

                //check the number property first for the affinity string, if not found
                //then use the name property value
                affinityString = null;
                // The "-21502" property wins over "-21501" when both exist; the same rule is used
                // in createProductDict so both agree on the key.
                if ( based.containsProperty( "-21502" ) )
                    affinityString = (String)based.getProperty( "-21502" );
                else
                    affinityString = (String)based.getProperty( "-21501" );

                // A record without "-21503" has no code and fails here.
                appCode = ((String)based.getProperty( "-21503" )).toLowerCase(Locale.ENGLISH);

                //Localize only if the Affinity contains valid descriptors
                if ( displayName != null || bundleKey != null )
                    displayName = resolveAffinityDisplayName( displayName, bundleKey, appCode, affinityString );

                //Only include installed and unhidden application codes
                if ( installedAppCodes != null )
                    if ( !installedAppCodes.contains( appCode ) || FW_Utility.hiddenApps.contains( appCode ) || affinityString.equals( Affinity.globalAffinity().toString() ) )
                    {
                        isInstalled = false;
                        if ( function.isTracing(classOf.Detail) )
                            function.print("***   Application: "+affinityString+" ( "+appCode+" ), not installed or hidden");
                    }
                
                if ( isInstalled )
                {
                    try
                    {
                        // Normalizes the string when it parses; an unparsable one is kept as
                        // received.
                        affinityString = ( new Affinity( affinityString ) ).toString();
                    }
                    catch ( Exception e ){}
                    // A record with no display name and no bundle key is listed by its code.
                    systemAppMap.add( new Pair( new String(displayName != null ? displayName : (String)based.getProperty( "-21503" )), new String(affinityString) ) );
                }
            }
            //Map  = Pair( VisibleName, Affinity )
        }
        else
        {
            if ( function.isTracing(classOf.Error) )
                function.print("Affinity data is not Available");
        }
        if ( function.isTracing(classOf.Detail) )
            function.print("Installed application map is "+systemAppMap);
        return (Array)function.exitFunction( systemAppMap );
    }

    private static void createProductDict()
    {
        String affinityString = null,
            appCode         = null;
        PBased based        = null;
        Array  productData  = null;
        Enumeration enum1   = null,
                    enum2   = null;
            
        Function  function  = unit.entry(entryOf.Public,"createProductDict"); 
        // The dictionary is filled once; later changes to the affinity data are not picked up.
        if ( affinityData != null && productCodeDict == null)
        {
            productCodeDict = new Hashtable();
            enum1 = affinityData.elements();
            while ( enum1.hasMoreElements() )
            {
                based = (PBased)enum1.nextElement();
                appCode = ((String)based.getProperty( "-21503" )).toLowerCase(Locale.ENGLISH);

                //check the number property first for the affinity string, if not found
                //then use the name property value
                affinityString = null;
                if ( based.containsProperty( "-21502" ) )
                    affinityString = (String)based.getProperty( "-21502" );
                else
                    affinityString = (String)based.getProperty( "-21501" );

                productData = (Array)productCodeDict.get( appCode.trim() );
                if ( productData == null )
                    productData = new Array();

                try
                {
                    //normalize the affinity string
                    affinityString = Affinity.keyFromString( ( new Affinity( affinityString ) ).toString() ).trim();
                }
                catch ( Exception e){}

                // Several records with the same code collect in one list, so duplicates of an
                // affinity are kept.
                productData.add( affinityString );
                productCodeDict.put( appCode.trim(), productData );
            }
    
            if ( function.isTracing(classOf.Detail) )
            {
                enum1 = productCodeDict.keys();
                function.print( "There are "+productCodeDict.size()+" known Product Keys." );
                while ( enum1.hasMoreElements() )
                {
                    appCode = (String)enum1.nextElement();
                    productData = (Array)productCodeDict.get( appCode.trim() );
                    function.print( "   Product code ["+appCode+"] represents the following Affinities:" );
                    enum2 = productData.elements();
                    while ( enum2.hasMoreElements() )
                        function.print( "      " + enum2.nextElement().toString() );
                }
            }
        }
        else
        {
            if ( function.isTracing(classOf.Error) )
                function.print("Affinity data is not Available");
        }
        function.exit();
    }

    /**
     * Returns a hash map of Affinities with an associated symbol.
     * Map information is: key=symbol and value=affinity string
     *
     * @return hashtable containing key/value pairs of the affinities with symbol
     */
    public static Hashtable createAffinitySymbolDict()
    {
        PBased      based     = null;
        Hashtable   symbolMap = new Hashtable();
        String      symbol    = null;
        String      affinity  = null;

        Enumeration affinityEnum  = null;

        Function    function  = unit.entry(entryOf.Public,"createAffinitySymbolDict"); 

        // Unlike the other builders, this one does not load data and is rebuilt on every call.
        if ( affinityData != null )
        {
            //Enumerate over simple application codes to get affinity
            affinityEnum = affinityData.elements();
            while ( affinityEnum.hasMoreElements() )
            {
                based = (PBased)affinityEnum.nextElement();
                symbol = (String)based.getProperty( "-21506" );

                // append to the dictionary if the symbol is not null and not empty
                if ( symbol != null && symbol.trim().length() > 0 )
                {
                    affinity = (String) based.getProperty( "-21502" );
                    // Records without a symbol are skipped; a later record with the same trimmed
                    // symbol replaces an earlier one.
                    if ( affinity == null ) {
                        affinity = (String) based.getProperty( "-21501" );
                    }
                    if ( affinity != null )
                    {
                        affinity = Affinity.keyFromString( affinity );
                        symbolMap.put( symbol.trim(), affinity );
                        if ( function.isTracing(classOf.Detail) ) {
                            function.print( "   Symbol ["+symbol+"] represents the following affinity: " +
                                    affinity );
                        }
                    }
                }
            }
        }
        else
        {
            if ( function.isTracing(classOf.Error) )
                function.print("Affinity data is not Available");
        }
        return (Hashtable)function.exitFunction( symbolMap );
    }

    /**
     * returns a hash map for affinity data keys/values
     * @return Hashtable   key=affinity value, value=slist of affinity data
     *         slist->1 = app name
     *         slist->2 = display name
     *         slist->3 = members array
     *         slist->4 = secondary affinity
     *         slist->5 = symbol
     */
    public static Hashtable createAffinityDataDict()
    {
        PropertySet  based               = null;
        SList        dictData            = null;
        String[]     dataKeys            = null;
        String       affinity            = null;
        String       memberAffinity      = null;
        String       productName         = null;
        String       displayName         = null;
        String       displayKey          = null;
        // The secondary affinity and symbol default to empty strings so entries without "-21502"
        // store empties, not nulls.
        String       secondaryAffinity   = new String();
        String       symbol              = new String();
        Enumeration enum1                = null,
                    groupEnum            = null;
        Sequence    groupData            = null;
        int          i                   = 0;
        
        Function  function  = unit.entry(entryOf.Public,"createAffinityDataDict()"); 
        loadAffinityData();

        if ( affinityData != null && affinityDataDict == null )
        {
            affinityDataDict = new Hashtable();
            enum1 = affinityData.elements();
            while ( enum1.hasMoreElements() )
            {
                based = (PropertySet)enum1.nextElement();
                affinity = null;
                secondaryAffinity = new String();
                symbol = new String();
                groupData = null;

                // need to check for secondary affinity also - we need to add dictionary
                // entries for both. The dictionary data will be the same
                if ( based.containsProperty( "-21502" ) )
                {
                    affinity = (String) based.getProperty( "-21502" );
                    secondaryAffinity = (String) based.getProperty( "-21501" );
                    symbol = (String)based.getProperty( "-21506" );
                }
                else
                {
                    affinity = (String) based.getProperty( "-21501" );
                }
                productName = ((String)based.getProperty( "-21503" )).toLowerCase(Locale.ENGLISH);
                displayName = (String) based.getProperty( "-21504" );
                // Both values come from "-21504", so the display name doubles as the bundle key
                // here, unlike getApplicationMap which reads "-21508".
                displayKey = (String) based.getProperty( "-21504" );

                //Localize only if the Affinity contains valid descriptors
                if ( displayName != null || displayKey != null )
                    displayName = resolveAffinityDisplayName( displayName, displayKey, productName, affinity );

                // check for group affinities
                if ( based.containsProperty( "-21505" ) )
                    groupData = (Sequence)based.getProperty( "-21505" );
                
                
                if ( groupData != null )
                {
                    i = 0;
                    groupEnum = groupData.elements();
                    // The array is sized to the group so each member key fills one slot in order.
                    dataKeys = new String[groupData.size()];
                    while ( groupEnum.hasMoreElements() )
                    {
                        memberAffinity = (String)groupEnum.nextElement();
                        try
                        {
                            //normalize the affinity string
                            memberAffinity = ( new Affinity( memberAffinity ) ).toString();
                        }
                        catch ( Exception e ){}
                        dataKeys[i++] = Affinity.keyFromString( memberAffinity );
                    }
                }
                else
                    dataKeys = null;
    
                // The field order here is the contract for readers: product, display name, member
                // keys, secondary affinity, symbol.
                dictData = new SList();
                dictData.add( productName );                                    // product name
                dictData.add( displayName );                                    // display name
                dictData.add( dataKeys );                                       // group members, if a group
                dictData.add( secondaryAffinity );                              // secondary affinity
                dictData.add( symbol );                                         // symbol
                
                try
                {
                    //normalize the affinity string
                    affinity = ( new Affinity( affinity ) ).toString();
                }
                catch ( Exception e ){}
                affinity = Affinity.keyFromString( affinity ).trim();
                //add the data to the dictionary
                affinityDataDict.put( affinity, dictData );
                if ( function.isTracing(classOf.Detail) )
                {
                    function.print( " Affinity Data for affinity string " + affinity + " : ");
                    function.print( " Affinity symbol       : " + symbol + "." );
                    function.print( " Product Id            : " + productName + "." );
                    function.print( " Display Name          : " + displayName + "." );
                    function.print( " Affinity group members: " + dataKeys + "." );
                }

                if ( based.containsProperty( "-21502" ) )
                {
                    //Add secondary affinity to the dictionary
                    secondaryAffinity = Affinity.keyFromString( secondaryAffinity ).trim();
                    // The same list object is stored under both keys, so changing it through one
                    // key shows under the other.
                    affinityDataDict.put( secondaryAffinity, dictData );
                    if ( function.isTracing(classOf.Detail) )
                    {
                        function.print( " Affinity Data for affinity string " + secondaryAffinity + " : ");
                        function.print( " Affinity symbol       : " + symbol + "." );
                        function.print( " Product Id            : " + productName + "." );
                        function.print( " Display Name          : " + displayName + "." );
                        function.print( " Affinity group members: " + dataKeys + "." );
                    }
                }
            }
        }
        else
        {
            if ( function.isTracing(classOf.Error) )
                function.print("Affinity data is not Available");
        }
        return (Hashtable)function.exitFunction( affinityDataDict );
    }

    /**
     * Returns a hash map of Dynamic Affinities and Static Affinities.
     * Map information is: key=Dynamic Affinity and value=Static Affinity
     *
     * @return hashtable containing key/value pairs of the Dynamic 
     *         Affinity and the Static Affinity
     */
    public static Hashtable createAffinityMapDict()
    {
        PropertySet      based          = null;
        String      dynamicAffinity = null;
        String      staticAffinity  = null;

        Enumeration affinityEnum  = null;
        
        Function  function  = unit.entry(entryOf.Public,"createAffinityMapDict()"); 

        loadAffinityData();
        if ( affinityData != null && affinityMapDict == null )
        {
            affinityMapDict = new Hashtable();
            //Enumerate over simple application codes to get affinity
            affinityEnum = affinityData.elements();
            while ( affinityEnum.hasMoreElements() )
            {
                based = (PropertySet)affinityEnum.nextElement();
                dynamicAffinity = (String)based.getProperty( "-21501" );
                staticAffinity = (String)based.getProperty( "-21502" );
                // append to the dictionary if both affinities are not null
                if ( staticAffinity != null && staticAffinity.trim().length() > 0 &&
                        dynamicAffinity != null && dynamicAffinity.trim().length() > 0 )
                {
                    staticAffinity = Affinity.keyFromString( staticAffinity );
                    affinityMapDict.put( dynamicAffinity.trim(), staticAffinity );
                    if ( function.isTracing(classOf.Detail) ) {
                        function.print( "   Dynamic Affinity ["+ dynamicAffinity+"] is equivalent to static affinity: " +
                                staticAffinity );
                    }
                }
            }
        }
        else
        {
            if ( function.isTracing(classOf.Error) )
                function.print("Affinity data is not Available");
        }
        return (Hashtable)function.exitFunction( affinityMapDict );
    }
}
