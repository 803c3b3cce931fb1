package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionGraphNode;
import candle.fw.model.OperationException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.RequestNotSupportedException;
import candle.fw.pres.ResString;
import candle.fw.resources.KfwBundle;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.FailedOperationException;
import candle.fw.util.HistConfigParseException;
import candle.fw.util.SituationFormula;
import candle.fw.util.parsers.histparser.HistFormulaParser;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.AffinityException;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * A helper class for the History Configuration panels.
 */
public class HistConfigHelper
{
    private static final String IBMCopyright = FW_Globals.IBMCopyright;

    // Constant data
    static Unit unit = null;

    static {
        unit = new Unit("HistConfigHelper","candle.fw.pres.dialogs","1.41");
    }

    // Context strings
    public static final String PRODUCT_LIST        = "Product_ComboBox";
    public static final String CMS_LIST            = "CMS_ComboBox";
    public static final String TABLE_LIST          = "ConfigTables_Table";
    public static final String WH_EN_HASH          = "Product_WH_EN_Hash";
    public static final String ALREADY_STARTED_TABLE = "AlreadyStarted";
    public static final String APP_TO_PROD = "APP_TO_PROD";
    public static final String HISTORY             = "HISTORY";

    // History configuration property IDs
    public static final String HISTORY_STH_UNLIMITED          = "-1";
    
    public static final String HISTORY_INIT_CLIENT            = "-16800";
    public static final String HISTORY_CMS_LIST               = "-16801";
    public static final String HISTORY_PRODUCT_LIST           = "-16802";
    public static final String HISTORY_PRODUCT_PROPERTIES     = "-16802a";
    public static final String HISTORY_TABLE_LIST             = "-16803";
    public static final String HISTORY_CMS_NAME               = "-16804";
    public static final String HISTORY_PRODUCT_NAME           = "-16805";
    public static final String HISTORY_PRODUCT_CODE           = "-16805a";
    public static final String HISTORY_PRODUCT_CODE_FULL      = "-16805b";
    public static final String HISTORY_PRODUCT_CONFIGURATION  = "-16807";
    public static final String HISTORY_TABLE_NAME             = "-16808";
    public static final String HISTORY_COLLECTION_LOCATION    = "-16809";
    public static final String HISTORY_COLLECTION_LOCATION_READ_ONLY = "-16809a";
    public static final String HISTORY_COLLECTION_INTERVAL    = "-16810";
    public static final String HISTORY_COLLECTION_INTERVAL_READ_ONLY = "-16810a";
    public static final String HISTORY_WH_INTERVAL            = "-16811";
    public static final String HISTORY_WH_INTERVAL_READ_ONLY  = "-16811a";
    public static final String HISTORY_OFF                    = "-16812";
    public static final String HISTORY_PRODUCT_UNCONFIGURATION = "-16813";
    public static final String HISTORY_START_COLLECTION       = "-16814";
    public static final String HISTORY_STOP_COLLECTION        = "-16815";
    public static final String HISTORY_OBJECT_NAME            = "-16816";
    public static final String HISTORY_TABLE_DEFAULT          = "-16817";
    public static final String HISTORY_STH_MAX                = "-16818";
    public static final String HISTORY_SERVER_VERSION         = "-16819";
    public static final String HISTORY_OBJECT_DISPLAY_NAME    = "-16820";
    public static final String HISTORY_AGGREGATION_LIST       = "-16821";
    public static final String HISTORY_AGGREGATION_ON         = "-16822";
    public static final String HISTORY_AGGREGATION_OFF        = "-16823";
    public static final String HISTORY_PRUNING_LIST           = "-16824";
    public static final String HISTORY_PRUNING_TYPE           = "-16825";
    public static final String HISTORY_PRUNING_INTERVAL       = "-16826";
    public static final String HISTORY_PRUNING_UNIT           = "-16827";
    public static final String HISTORY_PRUNING_YEARS          = "-16834";
    public static final String HISTORY_PRUNING_MONTHS         = "-16835";
    public static final String HISTORY_PRUNING_DAYS           = "-16836";
    public static final String HISTORY_PRUNING_ON             = "-16837";
    public static final String HISTORY_PRUNING_OFF            = "-16838";
    public static final String HISTORY_WH_ENABLED             = "-16839";
    
    public static final String HISTORY_COLLECTION_STARTED_HOW = "-16840";
    public static final String HISTORY_STARTED_BY_MSN         = "DIRECT";
    public static final String HISTORY_STARTED_BY_MSL         = "MSL";
    public static final String HISTORY_STARTED_BY_GROUP       = "GROUP";
    public static final String HISTORY_STARTED_BY_TEMS        = "TEMS";
    
    public static final String HISTORY_LOC_CMS                = "CMS";
    public static final String HISTORY_LOC_IRA                = "IRA";
    public final static    String HISTORY_DIST_NAME_MSL       = "MSL"; 
    public final static    String HISTORY_DIST_NAME_TEMS      = "TEMS";
    public final static    String HISTORY_DIST_NAME_TYPE      = "-16840";
    public static final String HISTORY_DEL_COLLECTION_SETTING = "-16841";
    public static final String HISTORY_DEL_SNP_SETTING        = "-16842";
    public static final String HISTORY_SAVE_COLLECTION_SETTING = "-16843";
    public static final String HISTORY_SAVE_SNP_SETTING       = "-16844";
    public static final String HISTORY_LIST_COLLECTIONS_BY_MS = "-16846";
    public static final String HISTORY_GET_COLLECTION_LIST    = "-16847";
    public static final String HISTORY_COLLECTION_LIST        = "-16848";
    public static final String HISTORY_LIST_TABLE_COLLECTIONS = "-16849";
    public static final String HISTORY_LIST_COLLECTIONS       = "-16850";
    public static final String HISTORY_COLLECTION_STARTED_BY  = "-16851";
    public static final String HISTORY_COLLECTION_STARTED_LIST  = "-16853";
    public static final String SPACE_LEFT_IN_PDT_TEMS         = "-16854";
    public static final String SPACE_LEFT_IN_PDT              = "-16855";

    
    // Miscellaneous constants
    public static final int MAX_SHORT_NAME_SIZE = 31;
    public static final int MAX_LONG_NAME_SIZE  = 256;
    public static final int MAX_DESCRIPTION_SIZE = 64;
    
    public static final String NEW_COLLECTION = "NEW_COLLECTION";
    public static final String IS_RUNNING     = "IS_RUNNING";
    public static final String SHORT_NODE_NAME = "SHORT_NODE_NAME";
    public static final String LONG_NODE_NAME = "LONG_NODE_NAME";
    public static final String NODE_DESCRIPTION = "NODE_DESCRIPTION";
    public static final String RUNNING_LIST = "RUNNING_LIST";
    public static final String COLLECTION_LOCATION_READ_ONLY_FORCE = "COLLECTION_LOCATION_READ_ONLY_FORCE";
    public static final String FORMULA_IS_VALID = "FORMULA_IS_VALID";
    public static final String FORMULA_IS_TOO_LONG = "FORMULA_IS_TOO_LONG";
    public static final String APPLICATION_NODES = "APPLICATION_NODES";
    public static final String APPLICATION_LISTS = "APPLICATION_LISTS";
    public static final String HIST_FORMULA_AFFINITY = "HIST_FORMULA_AFFINITY";
    
    public static final Integer 
        EXCEPTION_ERROR_CODE = new Integer(-109),
        HISTORY_INVALID_COLLECTION_LOCATION = new Integer(-50),
        HISTORY_INVALID_GROUP_MEMBERSHIP    = new Integer(-51),
        HISTORY_COLLECTION_START_CONFLICT   = new Integer(-52),
        HISTORY_DATABASE_ERROR              = new Integer(-53);
    
    // Regex's
    public static final String DFLT_COLLECTION_ID_REGEX = "([A-Z0-9]{3,8})?_([A-Z0-9_]{1,10})";  
    public static final String COLLECTION_ID_REGEX = "([A-Z0-9]{3,8})-([0-9A-F]){2,17}?_([A-Z0-9_]{1,10})";

    // Other Version Numbers
    public static final String HISTORY_STH_OPTION = "1.0.1";
    
    public static final int MAX_PDT_SIZE = 1020;
    
    // Private data members
    private static String HCServerVersion = new String ("1.0.0");
    
    // Methods
    /**
     * Executes the request to the server.
     * 
     * @param requestClass The request class to execute.
     * @param requestType  The type of request.
     * @param requestSpec  The specification string for the request.
     * @param data         Request data.  May be NULL.
     *                     
     * @return The return object from the request.
     * 
     * @exception RequestNotSupportedException Thrown if the request is not supported by the factory.
     * @exception OperationException Thrown if the implementation determines that this request cannot
     *                               be executed.
     */
    public static Object makeRequest(String requestClass, int requestType, String requestSpec, PropertySet data)
        throws RequestNotSupportedException, OperationException {
        Function function = unit.entry(entryOf.Public,"makeRequest()");
        PBasedRequest request = null;
        
        if (data == null)
            request = RequestFactory.makeRequest(requestClass, requestType, requestSpec, "");
        else
            request = RequestFactory.makeRequest(requestClass, requestType, requestSpec, "", data);
        
        request.execute();
        Object result = request.getResult();
        
        // Only type-0 requests must return a result. Any other type may return null to the caller.
        if (requestType == 0 && result == null)
            throw new java.lang.NullPointerException("HistoryConfiguration.makeRequest: NULL result returned for " + requestClass +
                                                     " request. Operation: " + requestType + ". Object Type:" + requestSpec);
        
        return function.exitFunction(result);
    }

    /**
     * Sets the History Configuration Server version number.
     * 
     * @param serverDataProvider An object that provides the configuration server version property.
     */
    public static void setHCServerVersion(PBased serverDataProvider) {
    	Function function = unit.entry(entryOf.Public, "setHCServerVersion()");
    	// An empty or missing server version falls back to "1.0.0", so serverSupports always has a
    	// version to compare against.
    	HCServerVersion = (String) serverDataProvider.getProperty(HISTORY_SERVER_VERSION);
    	
    	if ((HCServerVersion == null) || (HCServerVersion.length() < 1))
    		HCServerVersion = new String ("1.0.0");
    	
    	if (function.isTracing(classOf.Error))
    		function.print("History Configuration Version Number: " + HCServerVersion);
    	
    	function.exit();
    }
    
    /**
     * Does the current version of the History Configuration server support the given prerequisite?
     * 
     * @param prerequisite The version number to check against the current server.
     * 
     * @return flag indicating whether or not the current server supports the given prerequisite.
     */
    public static boolean serverSupports (String prerequisite) {
    	Function function = unit.entry(entryOf.Public,"serverSupports()");
    	int toks1, toks2;
    	boolean result = true;
    	
    	// Equal strings short-circuit without parsing. Non-numeric segments otherwise throw
    	// NumberFormatException.
    	if (HCServerVersion.equals(prerequisite)) {
    		if (function.isTracing(classOf.Error))
    			function.print("HCServerVersion matches prerequisite version: " + prerequisite);
    		
    		return function.exitFunction(result);
    	}
    	
    	StringTokenizer currentServerTokenizer = new StringTokenizer(HCServerVersion, ".");
    	StringTokenizer prerequisiteVersionTokenizer = new StringTokenizer(prerequisite, ".");
    	
        // Segments are compared numerically from the left until one differs. If one version runs
        // out first, the result stays true. For example, server "1.0" supports prerequisite
        // "1.0.1", and "1.10" supports "1.9".
        while ((currentServerTokenizer.hasMoreTokens() && prerequisiteVersionTokenizer.hasMoreTokens())) {
        	toks1 = Integer.parseInt(currentServerTokenizer.nextToken());
        	toks2 = Integer.parseInt(prerequisiteVersionTokenizer.nextToken());
        	
        	if (toks1 > toks2) {
        		result = true;
        		break;
        	} else if (toks1 < toks2) {
        		result = false;
        		break;
        	}
        }
        
        function.exitFunction(result);
        return result;
    }
    
    /**
     * Returns a collection ID formed from the specified prefix and attribute group.  If more that
     * one attribute exists for the specified attribute group prefix, only the first in the list
     * is used.
     * 
     * @param  prefix
     *            The prefix to use when naming the collection.  This name is prepended to the attribute group.
     * @param  attrGroup
     *            The attribute group to use when generating a collection ID.
     * @return A String value specifying the collection ID for the specified attribute group.  This value
     *         is NULL if no attribute exists for the attribute group.
     * 
     * @exception Exception If an error occurs looking for the related attributes.
     */
    public static String generateCollectionId(String prefix, String attrGroup) throws Exception {
        Function function = unit.entry(entryOf.Public,"generateCollectionId()");
        String collectionId = null;
        
        // Only null is checked here. An empty array makes at(0) fail inside the overload.
        Array array = Attribute.getAttributesInGroup(null, attrGroup);
        
        if (array == null) {
            if (function.isTracing(classOf.Error))
                function.print("Attribute object is null for attribute group: \"" + attrGroup + "\".  Returning null collection ID");
            return (String) function.exitFunction(collectionId);
        }
        
        // Only the first attribute in the group is used.
        collectionId = generateCollectionId(prefix, (Attribute)array.at(0));
        
        return (String) function.exitFunction(collectionId);
    }
    
    
    /**
     * Returns a collection ID formed from the specified prefix and the attribute group of the given
     * attribute.  The return value of this method is a String collection ID of the following format:
     * <p>
     * 
     * <code>
     * <br>&nbsp;&nbsp;&nbsp;&nbsp;  <i>UADVISOR_[prefix]_[attrGroup]</i>
     * </code><br>
     * <p>
     * If that name is already used by another collection, a generated unique part is inserted, giving
     * <i>UADVISOR_[prefix]-[unique]_[attrGroup]</i> within {@link #MAX_SHORT_NAME_SIZE} characters.
     * 
     * @param  prefix
     *            A String value specifying the prefix of the collection ID name.
     * @param  attribute
     *            The attribute to use when generating a collection ID.
     *            
     * @return A String value specifying the collection ID for the specified attribute.
     * @exception Exception If an error occurs trying to get data from the attribute.
     */
    public static String generateCollectionId(String prefix, Attribute attribute) throws Exception {
        Function function = unit.entry(entryOf.Public,"generateCollectionId(String, Attribute)");
        String prefixText = "UADVISOR_" + prefix + "-";
        int prefixSize = prefixText.length();
        String collectionId;

        // Unified Advisor Collection Short Name rule is delimited with an underscore
        String shortAttributeName = "_" + (String)attribute.getProperty("-16002");
        String fullCollectionShortNameText = "UADVISOR_" + prefix + shortAttributeName;
        int shortAttributeSize = shortAttributeName.length();
        
        // This asks the server, and a server failure counts as "not a duplicate", so the plain
        // name is used. When the name is taken, the random hex is cut so that the prefix plus the
        // unique part plus "_group" fits the short-name limit of 31. For example, prefix "KNT"
        // gives "UADVISOR_KNT-" (13), and a 10-character "_GROUPNAME" leaves 8 characters of hex.
        if (isDuplicateShortName(fullCollectionShortNameText)) {
        	// Generate a GUID based name and insert it after 'UADVISOR_' + prefix + '-'
        	int truncatedLen = MAX_SHORT_NAME_SIZE - (prefixSize + shortAttributeSize);
        	
        	StringBuffer propertyNameBuffer = new StringBuffer();
        	// One UUID half is up to 16 hex digits, so truncatedLen normally decides the length.
        	// Leading zeros are dropped by toHexString, so the hex can be shorter.
        	propertyNameBuffer.append(Long.toHexString(UUID.randomUUID().getMostSignificantBits()).toUpperCase());
        	String generatedUniqueName = prefixText + FW_Utility.getUTF8MaxString(propertyNameBuffer.toString(), truncatedLen);
        	collectionId = generatedUniqueName + shortAttributeName;
        } else {
        	collectionId = fullCollectionShortNameText;
        }

        return (String) function.exitFunction(collectionId);
    }
    

    /**
     * Adds the CMS list to the given pool.  If the required starting values do not exist, this method
     * throws an exception.
     * 
     * @param inputList A PBased object containing the CMS list to use in the given pool.
     * @param pool A panel data pool that is alive and well to recieve the list.
     * 
     * @exception NullPointerException Thrown if any required context strings, values, or parameters are NULL.
     * @exception IllegalArgumentException Thrown if any of the arguments are invalid.
     */
    public static void addCMSListToPool(PBased inputList, PBasedPanelDataPool pool) {
        Function function = unit.entry(entryOf.Public,"addCMSListToPool()");
        Sequence cmsList = (Sequence) inputList.getProperty(HISTORY_CMS_LIST);
        
        // The CMS and product lists must be non-empty. The table and collection lists below may be
        // empty but not null.
        if ((cmsList == null) || (cmsList.size() < 1))
            throw new java.lang.NullPointerException("EXCEPTION: addCMSListToPool: NULL or empty CMS list");
        
        // Add CMS list to pool.
        pool.setInitialValue(HistConfigHelper.CMS_LIST, _sequenceToStringArray(cmsList));
        
        function.exit();
    }
    
    /**
     * Adds the product list to the given pool.  If required starting values are not present this method
     * throws an exception.  It is expected that the given pool is in a alive and well state to receive 
     * the data.
     *
     * @param inputList A PBased object containing the product list to use in the given pool.
     * @param pool A panel data pool that is alive and well to recieve the list.
     * 
     * @exception NullPointerException Thrown if any required context strings, values, or parameters are NULL.
     * @exception IllegalArgumentException Thrown if any of the arguments are invalid.
     */
    public static void addProductListToPool(PBased inputList, PBasedPanelDataPool pool) {
        Function function = unit.entry(entryOf.Public,"addProductListToPool()");
        
        Sequence productList = (Sequence) inputList.getProperty(HISTORY_PRODUCT_LIST);
        
        if ((productList == null) || (productList.size() < 1))
            throw new java.lang.NullPointerException("EXCEPTION: addProductListToPool: NULL or empty Product list");
        
        // Add product list to pool.
        pool.setInitialValue(HistConfigHelper.PRODUCT_LIST, _sequenceToStringArray(productList));
        
        // Warehouse enablement and product codes for each product.
        Hashtable wh_en = new Hashtable();
        Hashtable appToProd = new Hashtable();
        Enumeration elements;
        
        Sequence products = (Sequence) inputList.getProperty(HISTORY_PRODUCT_PROPERTIES);
        
        // The message names addTableListToPool, but this check is on the product property list.
        if (products == null)
            throw new java.lang.NullPointerException("EXCEPTION: addTableListToPool: NULL Product Property Sequence list");
        
        elements = products.elements();
        
        while (elements.hasMoreElements()) {
            PBased product = (PBased) elements.nextElement();
            Object name = product.getProperty(HISTORY_PRODUCT_NAME);
            Object enabled = product.getProperty(HISTORY_WH_ENABLED);
            Object code = product.getProperty(HISTORY_PRODUCT_CODE);
            Object code_full = product.getProperty(HISTORY_PRODUCT_CODE_FULL);
            
            // Both maps are keyed by product name. A duplicate name keeps the last product's
            // values. Code and full code must be non-null, or toString throws.
            wh_en.put(name, enabled);
            String [] product_code = new String[2];
            product_code[0] = code.toString();
            product_code[1] = code_full.toString();
            // Each value holds the short product code at index 0 and the full code at index 1.
            // getDisplayName walks this array.
            appToProd.put(name.toString(), product_code);
        }
        
        // Add whether the product allows historical collection.
        pool.setInitialValue(HistConfigHelper.WH_EN_HASH, wh_en);
        
        // Add hash of application name to product codes.
        pool.putProperty(APP_TO_PROD, appToProd);
        
        function.exit();
    }

    /**
     * Adds the table list to the given pool.  If the required values do not exist, this method throws
     * an exception.
     * 
     * @param inputList A PBased object containing the table list to use in the given pool.
     * @param pool A panel data pool that is alive and well to receive the list.
     * 
     * @exception NullPointerException Thrown if any required context strings, values, or parameters are NULL.
     * @exception IllegalArgumentException Thrown if any of the arguments are invalid.
     */
    public static void addTableListToPool(PBased inputList, PBasedPanelDataPool pool) {
        Function function = unit.entry(entryOf.Public,"addTableListToPool()");
            
        Sequence tables = (Sequence) inputList.getProperty(HISTORY_TABLE_LIST);
            
        if (tables == null)
            throw new java.lang.NullPointerException("EXCEPTION: addTableListToPool: NULL Table list");
            
        // Add table list to pool.
        pool.setInitialValue(HistConfigHelper.TABLE_LIST, tables);
        
        function.exit();
    }

    /**
     * Adds the collection list to the given pool.  If the required values do not exist, this method throws
     * an exception.
     * 
     * @param inputList A PBased object containing the collection list to use in the given pool.
     * @param pool A panel data pool that is alive and well to receive the list.
     * 
     * @exception NullPointerException Thrown if any required context strings, values, or parameters are NULL.
     * @exception IllegalArgumentException Thrown if any of the arguments are invalid.
     */
    public static void addCollectionListToPool(PBased inputList, PBasedPanelDataPool pool) {
        Function function = unit.entry(entryOf.Public,"addCollectionListToPool()");
            
        Sequence collections = (Sequence) inputList.getProperty(HISTORY_COLLECTION_LIST);
            
        if (collections == null)
            throw new java.lang.NullPointerException("EXCEPTION: addCollectionListToPool: NULL Collection list");
            
        // Add collection list to pool.
        pool.setInitialValue(HISTORY_COLLECTION_LIST, collections);
        
        function.exit();
    }

    /**
     * Converts the given sequence object to a String array.
     * 
     * @param seq The sequence to convert.
     * 
     * @return The converted sequence.
     * 
     * @exception IllegalArgumentException Thrown if the sequence if NULL or all elements are NULL.
     */
    public static String [] _sequenceToStringArray(Sequence seq) {
        Function function = unit.entry(entryOf.Public,"_sequenceToStringArray()");
        
        if (seq == null)
            throw new java.lang.IllegalArgumentException("EXCEPTION: sequenceToStringArray: Input sequence is null");
        
        String [] elements = new String[seq.size()];
        String CurrentElement = null;
        
        Enumeration CurrentEnum = seq.elements();
        
        int i = 0;
        
        while (CurrentEnum.hasMoreElements()) {
            CurrentElement = (String) CurrentEnum.nextElement();
            
            // Null and empty elements are skipped. The result is compacted, so its length counts
            // only the kept strings. A non-String element throws ClassCastException.
            if ((CurrentElement == null) || (CurrentElement.length() <= 0))
                continue;
            
            elements[i++] = CurrentElement;
        }
        
        if (i < 1)
            throw new java.lang.IllegalArgumentException("EXCEPTION: sequenceToStringArray: All null or empty sequence elements");

        // When no elements were skipped, the working array is returned as it is, without a copy.
        if (i == seq.size())
            return (String[]) function.exitFunction(elements);
        else {
            String [] output = new String[i];
            System.arraycopy(elements, 0, output, 0, i);
            return (String[]) function.exitFunction(output);
        }
    }
    
    /**
     * Gets the display name for the object specified in the PBased argument.
     * 
     * @param  task   
     *            A PBased object of the formatted table the display name is retrieved for.
     * @param  productConfig
     *            The selected product configuration.  May be NULL.
     * @param  prodToWebMap
     *            Map of product names to their product codes.  May be NULL.
     *            
     * @return A String specifying the display name.  If a display name is not provided by the
     *         configuration server, this method looks up the table name in the bundle for each
     *         product code of the given product configuration, and if that fails, the object
     *         name is returned.
     */
    public static String getDisplayName(PBased task, String productConfig, Hashtable prodToWebMap) {
        Function function = unit.entry(entryOf.Public,"getDisplayName(PBased)");
        Object displayName = task.getProperty(HISTORY_OBJECT_DISPLAY_NAME);
        
        // If the history display name is NULL, we must loop thru the display name bundle entries 
        // looking for the correct name.
        
        if (displayName == null) {
            
            Object objectName = task.getProperty(HISTORY_TABLE_NAME);            
            if (objectName instanceof String && prodToWebMap != null){
            	String tableName = (String)objectName;

                if (productConfig != null)
                {
                	if(function.isTracing(classOf.Detail))
                		function.print("combobox config = '" + productConfig + "'");
                	Object appNames = prodToWebMap.get(productConfig);
                	
                	if (appNames instanceof String[]){
                		int i = 0;
                		String [] codes = (String[])appNames;
                		// Codes are tried in order, and the first non-empty bundle entry wins. For
                		// example, code "NT" and table "X" look up "docnt:TABLE.X.OBJECT".
                		while (i < codes.length && displayName == null){                		
			                StringBuffer nameBuff = new StringBuffer();
			                nameBuff.append("doc").append(codes[i++].toLowerCase()).append(":").append("TABLE.")
			                .append(tableName).append(".OBJECT");                
			                
			                String name = BundleManager.getString(nameBuff.toString());
			                
			                if (function.isTracing(classOf.Detail))
			                	function.print(nameBuff.toString() + " --> " + name);
			                
			                // the bundle manager gives the id back when it has no text for it
			                if (name != null && name.length() > 0 && !name.equals(nameBuff.toString()))
			                	displayName = name;
                		}
                	}
                }
            }

            // The display name has not been found, so the display name is the object name.
            if (displayName == null)
                displayName = task.getProperty(HISTORY_OBJECT_NAME);
        }
        
        return (String) function.exitFunction(displayName.toString());
    }
        
    /**
     * Allows programmer to determine whether a given collection definition is already distributed on the given PBased information.
     * 
     * @param collection A PBased object containing the information sought to verify collection distribution.
     * 
     * @return flag to indicate whether the given PBased collection definition is already distributed or not.
     */
    public static boolean isCollectionDistributed(PBased collection) {
        Function function = unit.entry(entryOf.Public,"isCollectionDistributed(PBased)");
        boolean distributed = true;
        // Any non-null CMS list, even an empty one, counts as distributed.
        Array systems = (Array) collection.getProperty(HISTORY_CMS_LIST);
        
        if (systems == null)
            distributed = false;
        
        return function.exitFunction(distributed);
    }
    
    /**
     * Gets the product data.  Table and collection infomration is gathered and 
     * inserted into the given pool.  Errors are not shown.
     * 
     * @param product The product to retrieve data.
     * @param pool    The place to insert the retrieved data.  Must not be NULL.
     * 
     * @exception NullPointerException Thrown if any arguments are NULL.
     * @return flag indicating if table data was successfully obtained.
     */
    public static boolean getProductData (String product, PBasedPanelDataPool pool) 
    {
        return getProductData(product, pool, false, null);
    }
    
    /**
     * Gets the product data.  Table and collection infomration is gathered and 
     * inserted into the given pool.
     * 
     * @param product The product to retrieve data.
     * @param pool    The place to insert the retrieved data.  Must not be NULL.
     * @param showError Allow error pop ups to be shown.
     * @param parentPanel The parent panel that the message dialog boxes will use to handle focus.
     *                    May be NULL.
     * 
     * @exception NullPointerException Thrown if any arguments are NULL.
     * @return flag indicating if table data was successfully obtained.
     */
    public static boolean getProductData (String product, PBasedPanelDataPool pool, boolean showError, JPanel parentPanel) {
        Function function = unit.entry(entryOf.Public, "getProductData(String,PBasedPanelDataPool,boolean, JPanel)");
        boolean successful = true;
        PBased pdc = null;
        
        // Previously loaded product.
        String crashedProduct = (String)pool.getProperty("-1077");
        if (crashedProduct == null)
            crashedProduct = "";

        // Issue query for table list for current product.
        try {
            PropertySet props = new PropertySet();
            Array searchItems = new Array();
            
            searchItems.add("-17005");
            props.putProperty("-2008", searchItems);
            props.putProperty(HISTORY_PRODUCT_NAME, product);
            // The collection list is requested even if the table request would fail. Both must
            // succeed before either is put into the pool, so the pool is never half updated.
            pdc = (PBased) makeRequest(HistConfigHelper.HISTORY, 
                                       0,
                                       HistConfigHelper.HISTORY_PRODUCT_CONFIGURATION,
                                       props);
            
            PropertySet props2 = new PropertySet();
            props2.putProperty(HISTORY_PRODUCT_NAME, product);
            props2.putProperty("-2008", searchItems);
            PBased pdcCollection = (PBased) makeRequest(HistConfigHelper.HISTORY,
                                                        0,
                                                        HistConfigHelper.HISTORY_GET_COLLECTION_LIST,
                                                        props2);
            
            HistConfigHelper.addTableListToPool(pdc, pool);
            HistConfigHelper.addCollectionListToPool(pdcCollection, pool);
            
            // Copying initial to current values after both lists are set makes the loaded data the
            // pool's working values.
            pool.setCurrentValuesFromInitial();
            pool.putProperty("-1077", product);
            if (function.isTracing(classOf.Detail))
                function.print("Product Data retrieved for: " + product);
        } catch (Exception e) {
            Bundle bundle = KfwBundle.getBundle();
            
            if (function.isTracing(classOf.Error)) {
                function.print("Exception caught retrieving configuiration data for product: " + product);
                function.print("Exception data: " + e);
            }
            
            // On a shown error, the table list is cleared and the product is still recorded, so
            // the pool no longer holds the previous product's tables. Silent failures leave the
            // pool unchanged.
            if (showError) {
                pool.setInitialValue(HistConfigHelper.TABLE_LIST, null);
                pool.setCurrentValuesFromInitial();
                
                pool.putProperty("-1077", product);
                
                JOptionPane.showMessageDialog(parentPanel,
                                              bundle.getString("HISTCONFIG_PLOADERR")+"\n"+e.getLocalizedMessage(),
                                              ResString.getString("HCONFIG_DLG_TITLE"),
                                              JOptionPane.ERROR_MESSAGE);
            }
            successful = false;
        }
        return function.exitFunction(successful);
    }

    /**
     * Allows the programmer to handle key events associated with a description field of a History
     * Configuration Tool panel.
     * <p>
     * 
     * This method prevents the user from exceeding the maximum UTF-8 number of bytes allowed for
     * a description provided by the user.
     * 
     * @param keyEvent The key event to handle.
     */
    public static void checkDescription(KeyEvent keyEvent) {
        Function function = unit.entry(entryOf.Public,"checkDescription(KeyEvent)");
        JTextComponent tfield = (JTextComponent)keyEvent.getComponent();
        String text = tfield.getText();
        
        // Delete and backspace are always allowed. Every other key is tested as if its character
        // were appended at the end, whatever the caret position, and is consumed if the text would
        // then exceed 64 UTF-8 bytes.
        if ((text != null) && (keyEvent.getKeyCode() != KeyEvent.VK_DELETE) && (keyEvent.getKeyCode() != KeyEvent.VK_BACK_SPACE)) {
            StringBuffer input = new StringBuffer(text);
            input.append(keyEvent.getKeyChar());
            
            int length = FW_Utility.getUTF8ByteLength(input.toString());
            if (length > MAX_DESCRIPTION_SIZE) {
                java.awt.Toolkit.getDefaultToolkit().beep();
                keyEvent.consume();
            }
        }
        
        function.exit();
    }

    /**
     * Allows the programmer to handle key events associated with a display name field of a History
     * Configuration Tool panel.
     * <p>
     * 
     * This method prevents the user from exceeding the maximum UTF-8 number of bytes allowed for
     * a descriptive display (or long) name provided by the user.
     * 
     * @param keyEvent The key event to handle.
     */
    public static void checkLongName(KeyEvent keyEvent) {
        Function function = unit.entry(entryOf.Public,"checkLongName(KeyEvent)");
        JTextComponent tfield = (JTextComponent)keyEvent.getComponent();
        String text = tfield.getText();
        
        // The same rule as checkDescription applies, with a 256-byte limit.
        if ((text != null) && (keyEvent.getKeyCode() != KeyEvent.VK_DELETE) && (keyEvent.getKeyCode() != KeyEvent.VK_BACK_SPACE)) {
            StringBuffer input = new StringBuffer(text);
            input.append(keyEvent.getKeyChar());
            
            int length = FW_Utility.getUTF8ByteLength(input.toString());
            if (length > MAX_LONG_NAME_SIZE) {
                java.awt.Toolkit.getDefaultToolkit().beep();
                keyEvent.consume();
            }
        }
        
        function.exit();
    }

    /**
     * This method determines whether the given long name already exists in the History
     * collection list.
     * <p>
     * 
     * @param  longName The proposed long name to check for duplication.
     * @param showError Allow error pop ups to be shown.
     * @param parentPanel The parent panel that the message dialog boxes will use to handle focus.
     *                    May be NULL, if showError = false.
     *                    
     * @return A Boolean <b>true</b> value indicates that the name is a duplicate.
     */
    public static boolean isDuplicateLongName(String longName, boolean showError, JPanel parentPanel) {
        return isDuplicateLongName(null, longName, showError, parentPanel);
    }

    /**
     * This method determines whether the given long name already exists in the History
     * collection list.
     * <p>
     * 
     * @param  currentName The long name that is currently associated with the collection
     *         specification attribute group.  May be NULL.
     * 
     * @param  longName The proposed long name to check for duplication.
     * @param showError Allow error pop ups to be shown.
     * @param parentPanel The parent panel that the message dialog boxes will use to handle focus.
     *                    May be NULL, if showError = false.
     *                    
     * @return A Boolean <b>true</b> value indicates that the name is a duplicate of a collection
     *         other than the current one.
     */
    public static boolean isDuplicateLongName(String currentName, String longName, boolean showError, JPanel parentPanel) {
        Function function = unit.entry(entryOf.Public,"isDuplicateLongName(String, String, boolean, JPanel)");
        boolean duplicate = false;

        ResourceBundle bundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
        
        // The server is queried because only it knows the collections of all agents.
        
        Array nameArray = new Array();
        PropertySet props = new PropertySet();
        
        nameArray.add(longName);
        
        // Collection IDs are also searched with the Advisor prefix.
        if (longName.matches(COLLECTION_ID_REGEX)  || longName.matches(DFLT_COLLECTION_ID_REGEX))
            nameArray.add("UADVISOR_" + longName);
       
        props.putProperty("-1053", nameArray);
        
        try {
            Array collectionList = (Array) makeRequest (HistConfigHelper.HISTORY, 
                                                        0,
                                                        HistConfigHelper.HISTORY_LIST_COLLECTIONS,
                                                        props);
            
            if (collectionList.size() > 0) {
                
                if (currentName != null) {
                    PropertySet colName = null;
                    
                    Enumeration elements = collectionList.elements();
                    
                    while (elements.hasMoreElements()) {
                        colName = (PropertySet)elements.nextElement();
                        String curValue = (String)colName.getProperty("-1020");
                        // Any match whose name differs from currentName counts as a duplicate. A
                        // match equal to currentName is the collection being edited and is
                        // ignored.
                        if (currentName.equals(curValue) == false) {
                            duplicate = true;
                            break;
                        }
                    }
                }
                else {
                    duplicate = true;
                }
            }
        } catch (Exception ex) {
            if (function.isTracing(classOf.Error))
                function.print(ex,true);
            
            duplicate = false;
        }
        
        if (duplicate && showError) {
            String args[] = { longName };
            String errMsg = FixMessageFormat.format(bundle.getString("PANEL_HC2_SAVE_COL_DUP_NAME_ERR_TEXT"),
                                                 args);
            
            JOptionPane.showMessageDialog(parentPanel, errMsg,
                    ResString.getString("PANEL_HC2_SAVECOL_ERR_TITLE"),
                    JOptionPane.ERROR_MESSAGE);
        }
        
        return function.exitFunction(duplicate);
    }

    /**
     * This method determines whether the given short name already exists in the History
     * collection list.
     * <p>
     * 
     * @param  shortName The proposed short name to check for duplication.
     *                    
     * @return A Boolean <b>true</b> value indicates that the name is a duplicate.
     */
    public static boolean isDuplicateShortName(String shortName) {
        Function function = unit.entry(entryOf.Public,"isDuplicateLongName(String)");
        boolean duplicate = false;

        // The server is queried because only it knows the collections of all agents.
        String [] attrGroups = new String[1];
        PropertySet props = new PropertySet();

        attrGroups[0] = shortName;
        // Unlike isDuplicateLongName, this sends a String[] under "-1053" rather than an Array,
        // and it searches only the exact name.
        props.putProperty("-1053", attrGroups);
        
        try {
            Array collectionname = (Array) makeRequest (HistConfigHelper.HISTORY, 
                                                        0,
                                                        HistConfigHelper.HISTORY_LIST_COLLECTIONS,
                                                        props);
            
            if (collectionname.size() > 0)
                duplicate = true;
        } catch (Exception ex) {
            if (function.isTracing(classOf.Error))
                function.print(ex,true);
            
            duplicate = false;
        }
        
        return function.exitFunction(duplicate);
    }
    
    /**
     * Returns a string representing the affinity of the given attribute group.
     * <p>
     * 
     * This is a convenience method for the call: <code>getAffinity(collectionName, true)</code>.
     * 
     * @param collectionName The attribute group to retrieve affinity from.
     * 
     * @return The formatted version of the affinity, or NULL if none was found.
     */
    public static String getAffinity(String collectionName) {
        return getAffinity(collectionName, true);
    }
    
    /**
     * Returns a string representing the affinity of the given attribute group.
     * 
     * If <code>excludeLowestNodeVersion</code> is <code>true</code>, the application affinity of the first
     * attribute is returned with all versions set.  Otherwise, the lowest version of the application
     * affinities of all attributes in the group is used.
     * 
     * @param collectionName The attribute group to retrieve affinity from.
     * @param excludeLowestNodeVersion Should all versions be set instead of using the lowest version?
     * 
     * @return The formatted version of the affinity, or NULL if none was found.
     */
    public static String getAffinity (String collectionName, boolean excludeLowestNodeVersion) {
        Function function = unit.entry(entryOf.Public,"getAffinity(String, boolean)");
        Array collections = Attribute.getAttributesInGroup(null, null, collectionName, "-16028");
        String affinity = null;
        String appCPMI = null;
        Affinity appAffinity = null;
        // 4095 acts as the "no version yet" ceiling, so any real version read replaces it.
        int lowestVersion = 4095;
        int currentVersion = 4095;
        
        if ((collections != null) && (collections.size() > 0)) {
            
            if (excludeLowestNodeVersion) {
                Attribute attr = (Attribute)collections.at(0);
                
                if (attr != null) {
                    appCPMI = (String)attr.getProperty("-16004");
                    affinity = appCPMI;
                    
                    try {
                        Affinity affin = new Affinity(appCPMI);
                        // The first attribute's affinity is used with every version enabled, and
                        // the other attributes are ignored.
                        affin.setAllVersions();
                        affinity = affin.toString();
                    } catch (AffinityException ex) {
                        function.print(ex, true);
                    }
                }
            } else {
                //  Application CPMI access
                for (int n = 0; n < collections.size(); n++) {
                    Attribute attr = (Attribute)collections.at(n);
                    
                    if (attr != null) {
                        appCPMI = (String)attr.getProperty("-16004");
                    
                        try {
                            appAffinity = new Affinity(appCPMI);
                            currentVersion = appAffinity.getVersion();
                            
                            if (currentVersion < lowestVersion)
                                lowestVersion = currentVersion;
                        } catch (AffinityException ex) {
                            function.print(ex, true);
                        }
                    }
                }
                
                // The features come from the last attribute that parsed, and the version is the
                // lowest across all of them. If no affinity parsed, the result stays null.
                if (appAffinity != null) {
                    appAffinity.setVersion(lowestVersion);
                    affinity = appAffinity.toString();
                }
            }
        }
        
        return (String) function.exitFunction(affinity);
    }

    /**
     * Returns a standard (compact) syntax for the given formula.
     * 
     * @param  attrGroup
     *            The attribute group for the situation.
     * @param  formula
     *            A formula.
     * @return The compact syntax representation of the given formula.
     * 
     * @exception HistConfigParseException If the parsing fails.
     */
    public static String getCompactSyntax(String attrGroup, String formula) throws HistConfigParseException {
        Function function = unit.entry(entryOf.Public,"getCompactSyntax(String, String)");
        return (String)function.exitFunction(getCompactSyntax(attrGroup, formula, null));
    }
    
    /**
     * Returns a standard (compact) syntax for the given formula.
     * 
     * @param  attrGroup
     *            The attribute group for the situation.
     * @param  formula
     *            A formula.
     * @param  formulaAttrGroup
     *            The attribute group associated with the formula.
     *            
     * @return The compact syntax representation of the given formula.
     * 
     * @exception HistConfigParseException If the parsing fails or the attribute group does not match that passed in.
     */
    public static String getCompactSyntax(String attrGroup, String formula, String formulaAttrGroup) 
        throws HistConfigParseException {
        
        Function function = unit.entry(entryOf.Public,"getCompactSyntax(String, String, String)");
        ExpressionPredicate predicate = null;
        String attrName = null;
        String function2 = null;
        String oper = null;
        String value = null;
        String columnName = null;
        Attribute attr = null;
        long tableType;
        String collatedAttrGroup = null;
        String collatedLeafName;
        Long tableFixedLengthTmp = null;
        Long tableLongScaleTmp = null;
        boolean isG11NEnabled;
        // Holds the output of compact syntax. The buffer is sized to the formula length only as a
        // starting capacity, so longer output simply grows it.
        StringBuffer sb = new StringBuffer(formula.length());
        // Attribute data type codes
        long SQL_TYPE_DATE               = 8;
        long SQL_DECIMAL                 = 2;
        long SQL_DOUBLE                  = 16;
        long SQL_VARCHAR                 =  4;
        String [] tmp = null;
        int strStart = 0, strEnd = 0;
        int strLen = 0;
        
        // Get the expression graph node array
        SituationFormula formulaObject = new SituationFormula(attrGroup, formula);
        int hasQuotes;
        
        // An empty formula returns an empty string before any parsing. The SituationFormula built
        // above is then never checked or compiled.
        if (formula.equals("")) {
            return "";
        }
        
        // preprocess
        if (formulaObject.checkFormula() == false) {
            HistConfigParseException e = new HistConfigParseException("Unknown Exception: formulaObject.checkFormula() failed.");
            e.setErrorCode(-3);
            e.setTokenValue("Unknown");
            e.setContext(formula);
            function.print(e, true);
            throw e;
        }
        
        formulaObject.compileFormula();
        Array elemArray = formulaObject.formLogicArray();
        
        if (elemArray.size() == 0) {
            HistConfigParseException e = new HistConfigParseException("Unknown Exception: Logic array is empty.  " + formulaObject.lastParserError());
            e.setErrorCode(-3);
            e.setTokenValue("Unknown");
            e.setContext(formula);
            function.print(e, true);
            throw e;
        }
        
        // put enclosing parentheses around everything
        sb.append("((");
        
        // go through the array rows and columns
        for (int row=0; row<elemArray.size(); row++) {
            sb.append("(");
            
            Array array = (Array)elemArray.at(row);
            
            for (int col=0; col<array.size(); col++) {
                ExpressionGraphNode node = (ExpressionGraphNode)array.at(col);
                
                predicate = (ExpressionPredicate)node.getProperty("-1047");
                attrName = predicate.attribute();
                // The attribute name is written with two leading characters and one trailing
                // character around the lookup name, and those are removed here. A name shorter
                // than three characters throws StringIndexOutOfBoundsException rather than
                // HistConfigParseException.
                String attrLookupName = attrName.substring(2, attrName.length()-1);
                
                try
                {
                    attr = Attribute.getAttribute(attrLookupName);
                }
                catch (FailedOperationException e)
                {
                    function.print(e, true);
                    HistConfigParseException excep = new HistConfigParseException(attrName + " is an invalid attribute.", e);
                    excep.setErrorCode(-7);
                    excep.setTokenValue(attrName);
                    excep.setContext(predicate.toString());
                    throw excep;
                }
                
                function2 = predicate.function();
                oper = predicate.oper();
                value = predicate.rawValue();
                columnName = (String)attr.getProperty("-16003");
                isG11NEnabled = attr.isG11NEnabled();
                
                // The first predicate fixes the attribute group for the whole formula. Every later
                // predicate must resolve to the same group, or error -4 is thrown. When
                // formulaAttrGroup is given, it is checked only against this first attribute, by
                // group or by leaf name.
                if (collatedAttrGroup == null) {
                    collatedAttrGroup = (String)attr.getProperty("-16002");
                    
                    // See if the passed in attribute group matches that of the formula.
                    if (formulaAttrGroup != null) {
                        collatedLeafName = (String)attr.getProperty("-16000");
                        
                        if (!(formulaAttrGroup.equals(collatedAttrGroup) || formulaAttrGroup.equals(collatedLeafName))) {
                            HistConfigParseException e = new HistConfigParseException("Invalid attribute group " + collatedAttrGroup + " detected. " + formulaAttrGroup + " was expected.");
                            e.setErrorCode(-14);
                            e.setTokenValue(collatedLeafName);
                            e.setAdditionalData(collatedAttrGroup);
                            e.setContext(predicate.toString());
                            function.print(e, true);
                            throw e;
                        }
                    }
                } else {
                    String currentCollatedAttrGroup = (String)attr.getProperty("-16002");
                    
                    if (!collatedAttrGroup.equals(currentCollatedAttrGroup)) {
                        HistConfigParseException e = new HistConfigParseException("Multiple attribute groups detected. (" + collatedAttrGroup + "-" + (String)attr.getProperty("-16002") + ")");
                        e.setErrorCode(-4);
                        e.setTokenValue(currentCollatedAttrGroup);
                        e.setContext(predicate.toString());
                        function.print(e, true);
                        throw e;
                    }
                }
                
                // The type, scale and fixed length are read from the left-hand attribute before
                // any "#" reference replaces attr. This way quoting and length checks follow the
                // column being compared, not the referenced attribute.
                tableType = ((Long)attr.getProperty("-16005", new Long(0))).longValue();
                tableLongScaleTmp = (Long)attr.getProperty("-16016", new Long(0));
                tableFixedLengthTmp = (Long)attr.getProperty("-16006", new Long(0));
                boolean wasHashed = false;
                
                // A value that starts with "#" names another attribute. All quotes and "#"
                // characters are removed, and the value becomes that attribute's -1020 property.
                // Because it is a column reference, it is never quoted, scaled or range checked.
                // Note that attr now points at the referenced attribute for the rest of this
                // predicate.
                if (value.startsWith("#") || value.startsWith("'#")) {
                    wasHashed = true;
                    value = value.replaceAll("'", "").replaceAll("#", "").trim();
                    
                    try {
                        attr = Attribute.getAttribute(value);
                        value = (String)attr.getProperty("-1020", value);
                    } catch (FailedOperationException e) {
                        function.print(e, true);
                        HistConfigParseException excep = new HistConfigParseException(value + " is an invalid attribute.", e);
                        excep.setErrorCode(-7);
                        excep.setTokenValue(value);
                        excep.setContext(predicate.toString());
                        throw excep;
                    }
                }
                
                // Remove enclosing spaces ONLY.  We are not allowed to remove
                // white spaces inside the value.
                if (value.startsWith(" ") || value.endsWith(" "))
                    value = value.trim();
                
                // Range checking and scaling apply only to literal numbers. Scaling runs after the
                // range check, so the check sees the value as typed, before scaling is applied.
                if (!wasHashed && (tableType == SQL_DECIMAL || tableType == SQL_DOUBLE)) {
                    checkRange(value, attr, predicate);
                    
                    if (tableLongScaleTmp.longValue() > 0)
                        value = attr.applyScale(value);
                }
                
                boolean alreadyQuoted = isAlreadyQuoted(value);
                hasQuotes = 0;
                
                // Types 4 and 8 are the string-like types. Their literals get single quotes unless
                // the user already supplied them.
                if (tableType == SQL_VARCHAR || tableType == SQL_TYPE_DATE)
                    hasQuotes = 1;
                
                if (function2.equals("VALUE")) {
                    // A plain comparison produces column, operator, optional N prefix, then the
                    // value. Date literals are converted to a time stamp before the quote and
                    // length checks.
                    if (!oper.equals("*IN")) {
                        sb.append(columnName);
                        sb.append(getCorrectOperator(oper));
                        
                        if (isG11NEnabled) {
                            sb.append("N");
                        }
                        
                        if (hasQuotes != 0 && alreadyQuoted == false && !wasHashed) {
                            sb.append("'");
                        }
                        
                        if (tableType == SQL_TYPE_DATE)
                            value = getTimeStampFromDate(value, predicate);
                        
                        hasExtraOrMissingQuotes(value, predicate);
                        checkLength(value, tableFixedLengthTmp, predicate, tableType);
                        
                        sb.append(value);
                        
                        if (hasQuotes != 0 && alreadyQuoted == false && !wasHashed) {
                            sb.append("'");
                        }
                    } else {
                        // A *IN value is assumed to be wrapped in one delimiter character at each
                        // end. Its inner text is split on commas into "col=v1 OR col=v2". Each
                        // element must already be quoted, or error -8 is thrown. Commas inside a
                        // quoted element are not respected by this split.
                        String listStr = value.substring(1,value.length()-1);
                        tmp = listStr.split(",");
                        sb.append("(");
                        
                        for (int i=0; i<tmp.length; i++) {
                            sb.append(columnName);
                            sb.append("=");
                            
                            if (isG11NEnabled) {
                                sb.append("N");
                            }
                            
                            if (isAlreadyQuoted(tmp[i])) {
                                hasExtraOrMissingQuotes(tmp[i], predicate);
                                checkLength(tmp[i], tableFixedLengthTmp, predicate, tableType);
                                sb.append(tmp[i]);
                                
                                if (i < tmp.length-1) {
                                    sb.append(" OR ");
                                }
                            } else {
                                HistConfigParseException e = new HistConfigParseException("Unquoted value detected in the list. (" + tmp[i] + ")");
                                e.setErrorCode(-8);
                                e.setTokenValue(tmp[i]);
                                e.setContext(predicate.toString());
                                function.print(e, true);
                                throw e;
                            }
                        }
                        
                        sb.append(")");
                    }
                } else if (function2.equals("STR")) {
                    sb.append("SUBSTR(");
                    sb.append(columnName);
                    sb.append(",");
                    
                    // A STR value has the form "start,text". The 1-based start is turned into
                    // 0-based, and the length is the text length without quotes. For example,
                    // "3,'AB'" against a 10-character column gives start 2, length 2 and strEnd 8,
                    // producing SUBSTR(col,2,2)='AB'. Only tmp[0] and tmp[1] are used, so a value
                    // with no comma throws ArrayIndexOutOfBoundsException.
                    tmp = value.split(",");
                    
                    try {
                        strStart = Integer.parseInt(tmp[0])-1;
                    } catch (Exception e) {
                        HistConfigParseException excep = new HistConfigParseException("Invalid integer value detected. (" + tmp[0] + ")", e);
                        excep.setErrorCode(-2);
                        excep.setTokenValue(tmp[0]);
                        excep.setContext(predicate.toString());
                        function.print(excep, true);
                        throw excep;
                    }
                    
                    strLen = tmp[1].length();
                    
                    if (isAlreadyQuoted(tmp[1]))
                        strLen -= 2;                    
                    
                    strEnd = tableFixedLengthTmp.intValue() - strLen;
                    
                    // The start must leave room for the whole text inside the fixed column length.
                    // Valid 1-based starts run from 1 to fixedLength - textLength + 1.
                    if (strStart < 0 || strStart > strEnd) {
                        HistConfigParseException e = new HistConfigParseException("Substring starting point of " + tmp[0] + " is out of range. The value should be between 1 and " + (strEnd+1) + ".");
                        e.setErrorCode(-9);
                        e.setTokenValue(tmp[0]);
                        e.setContext(predicate.toString());
                        e.setMinValue("1");
                        e.setMaxValue(Integer.toString(strEnd+1));
                        function.print(e, true);
                        throw e;
                    }
                    
                    sb.append(strStart);
                    sb.append(",");
                    
                    if (isAlreadyQuoted(tmp[1]))
                        sb.append(tmp[1].length()-2);
                    else
                        sb.append(tmp[1].length());
                    
                    sb.append(")");
                    sb.append(getCorrectOperator(oper));
                    
                    if (isG11NEnabled) {
                        sb.append("N");
                    }
                    
                    if (isAlreadyQuoted(tmp[1]) == false) {
                        sb.append("'");
                    }
                    
                    hasExtraOrMissingQuotes(tmp[1], predicate);
                    checkLength(tmp[1], tableFixedLengthTmp, predicate, tableType);
                    
                    sb.append(tmp[1]);
                    
                    if (isAlreadyQuoted(tmp[1]) == false) {
                        sb.append("'");
                    }
                } else if (function2.equals("SCAN")) {
                    sb.append("STRSCAN(");
                    sb.append(columnName);
                    sb.append(",");
                    
                    if (isG11NEnabled) {
                        sb.append("N");
                    }
                    
                    if (isAlreadyQuoted(value) == false) {
                        sb.append("'");
                    }
                    
                    hasExtraOrMissingQuotes(value, predicate);
                    checkLength(value, tableFixedLengthTmp, predicate, tableType);
                    
                    sb.append(value);
                    
                    if (isAlreadyQuoted(value) == false) {
                        sb.append("'");
                    }
                    
                    sb.append(")");
                    
                    // STRSCAN is emitted as a 1/0 test. "==" means the text was found, and any
                    // other operator means it was not found.
                    if (oper.equals("==")) {
                        sb.append("=1");
                    } else {
                        sb.append("=0");
                    }
                } else {
                    HistConfigParseException e = new HistConfigParseException("Unsupported function " + function2 + " detected in getCompactSyntax.");
                    e.setErrorCode(-2);
                    e.setTokenValue(function2);
                    e.setContext(predicate.toString());
                    function.print(e, true);
                    throw e;
                }
                
                // Predicates in a row are joined by AND, and rows are joined by OR. Each row is
                // wrapped in its own parentheses, and the whole result is wrapped in "((" and
                // "))". Note that OR is written with no spaces around it.
                if (col < array.size()-1) {
                    sb.append(" AND ");
                }
            } // end for col
            
            sb.append(")");
            
            if (row < elemArray.size()-1) {
                sb.append("OR");
            }
        } // end for row
        
        // enclosing parenthesis
        sb.append("))");
        
        String compactSyntax = sb.toString();
        
        // This only matches when no rows were appended. The empty logic array check above normally
        // prevents that from happening.
        if (compactSyntax.equals("(())"))
            compactSyntax = "";
        
        return (String) function.exitFunction(compactSyntax);
    }

    /**
     * Checks whether the value falls within its defined range.
     * 
     * @param value     The value to check.
     * @param attr      The Attribute the value came from.
     * @param predicate The predicate object for reference.
     * @throws HistConfigParseException Thrown if the value falls outside of its defined range.
     */
    private static void checkRange(String value, Attribute attr, ExpressionPredicate predicate) throws HistConfigParseException {
        Function function = unit.entry(entryOf.Public,"checkRange(String, Attribute, ExpressionPredicate)");
        
        boolean ret = false;
        boolean exceptionThrown = true;
        Double minimumAttribute = (Double)attr.getProperty("-16013");
        Double maximumAttribute = (Double)attr.getProperty("-16014");
        // A missing enumeration list defaults to an empty PropertySet, so every value is range
        // checked.
        PropertySet enumeratedEntries = (PropertySet)attr.getProperty("-16015", new PropertySet());
        
        // Enumerated values are not range checked.
        Enumeration elements = enumeratedEntries.propertyNames();
        Double number = null;
        
        // The value must parse as a number even when it turns out to be an enumerated name. A
        // non-numeric enumeration name therefore fails here with -2.
        try {
            number = new Double(value);
        } catch (NumberFormatException e) {
            HistConfigParseException excep = new HistConfigParseException("Invalid number value detected. (" + value + ")", e);
            excep.setErrorCode(-2);
            excep.setTokenValue(value);
            excep.setContext(predicate.toString());
            function.print(excep, true);
            throw excep;
        }
        
        // A value that exactly matches an enumerated entry name skips the min/max check. Despite
        // its name, exceptionThrown means "not enumerated, still to be range checked".
        while (elements != null && elements.hasMoreElements()) {
            Object enumValue = elements.nextElement();
            if (value.equals((String)enumValue)) {
                exceptionThrown = false;
                break;
            }
        }
        
        if (exceptionThrown) {
            // Each bound is optional. A null minimum or maximum leaves that side open. The
            // comparison unboxes the Doubles.
            if (minimumAttribute != null && number < minimumAttribute) {
                ret = true;
            }
            
            if (maximumAttribute != null && number > maximumAttribute) {
                ret = true;
            }
            
            if (ret) {
                HistConfigParseException e = new HistConfigParseException("The value " + value + " is outside the valid range which is " + minimumAttribute + " to " + maximumAttribute + ".");
                e.setErrorCode(-12);
                e.setTokenValue(value);
                e.setContext(predicate.toString());
                if (minimumAttribute != null)
                    e.setMinValue(minimumAttribute.toString());
                if (maximumAttribute != null)
                    e.setMaxValue(maximumAttribute.toString());
                function.print(e, true);
                throw e;
            }
        }
        function.exit();
    }

    /**
     * Checks the string length if the value specified is a string.
     * 
     * @param value     The value to check.
     * @param maxLength The maximum length the value can be.
     * @param predicate The predicate object for reference.
     * @param type      The type of field (used to determine what this field is).
     * 
     * @throws HistConfigParseException Thrown if the string is longer than its maximum length.
     */
    public static void checkLength(String value, Long maxLength, ExpressionPredicate predicate, long type) throws HistConfigParseException {
        Function function = unit.entry(entryOf.Public,"checkLength(String, Long, ExpressionPredicate)");
        
        // Only type 4 (VARCHAR) values are length checked. Surrounding quotes are not counted, so
        // 'ABC' passes for a maximum length of 3.
        if (type == 4) {
            int maxLen = maxLength.intValue();
            if (isAlreadyQuoted(value))
                maxLen += 2;
            if (value.length() > maxLen) {
                HistConfigParseException e = new HistConfigParseException("The value " + value + " has more characters than the " + maxLength.toString() + " allowed in this field.");
                e.setErrorCode(-13);
                e.setTokenValue(value);
                e.setContext(predicate.toString());
                e.setMaxValue(maxLength.toString());
                function.print(e, true);
                throw e;
            }
        }
        
        function.exit();
    }
    
    /**
     * Gets the time stamp from the date.
     * 
     * @param origValue The value to check and convert.
     * @param predicate The predicate object for reference.
     * @return The time stamp from the date.
     * @throws HistConfigParseException
     */
    public static String getTimeStampFromDate(String origValue, ExpressionPredicate predicate) throws HistConfigParseException {
        Function function = unit.entry(entryOf.Public,"getTimeStampFromDate(String, ExpressionPredicate)");
        String value = origValue;
        DateFormat format = null;
        String pattern = "MM/dd/yy HH:mm:ss";
        Date date = new Date();
        Date date2 = null;
        
        // Three formats are tried in order: the locale's default date-time format, then "MM/dd/yy
        // HH:mm:ss", then acceptance of origValue unchanged if it already reads as a time stamp.
        // Only when all three fail is error -5 thrown.
        try {
            // first try possibly locale-specific date formats
            format = DateFormat.getDateTimeInstance();
            date2 = format.parse(origValue);
            value = FW_Utility.ctTimeStampFromDate(date2);
        } catch (Exception e) {
            try {
                // then try default date format
                format = new SimpleDateFormat(pattern);
                date2 = format.parse(origValue);
                value = FW_Utility.ctTimeStampFromDate(date2);
            } catch (Exception e2) {
                // finally accept the value if it is already a valid time stamp
                if (FW_Utility.dateStringFromCTTime(origValue, pattern, false).equals("")) {
                    HistConfigParseException excep = new HistConfigParseException("Invalid date detected.  (" + origValue + ")", e2);
                    excep.setErrorCode(-5);
                    excep.setTokenValue(origValue);
                    excep.setContext(predicate.toString());
                    function.print(excep, true);
                    throw excep;
                }
            }
        }
        
        return (String)function.exitFunction(value);
    }

    /**
     * Gets the correct operator.
     * 
     * @param operator The operator to convert.
     * @return The correct operator.
     */
    public static String getCorrectOperator(String operator) {
        String retOper = operator;
        
        // "==" maps to "=" and "!=" maps to "<>". Any other operator passes through unchanged.
        if (operator.equals("==")) {
            retOper = "=";
        } 
        else if (operator.equals("!=")) {
            retOper = "<>";
        }
        
        return retOper;
    }

    /**
     * Determines whether a given value is already quoted.
     * 
     * @param value The value to check.  May be NULL.
     * @return A Boolean <b>true</b> means the value has quotes, while <b>false</b> means there are no quotes.
     */
    public static boolean isAlreadyQuoted(String value) {
        boolean isQuoted = false;
        
        if (value != null) { 
            // A single "'" counts as quoted, because it both starts and ends with a quote.
            isQuoted = (value.startsWith("'") && value.endsWith("'"));
        }
        
        return isQuoted;
    }

    /**
     * Checks for extra or missing quotes.
     *
     * @param value     The value to check.
     * @param predicate The predicate object for reference.
     * @return Always <b>false</b>; an exception is thrown if the check fails.
     * @throws HistConfigParseException
     */
    public static boolean hasExtraOrMissingQuotes(String value, ExpressionPredicate predicate) throws HistConfigParseException {
        Function function = unit.entry(entryOf.Public,"hasExtraOrMissingQuotes(String, ExpressionPredicate)");
        
        boolean ret = false;
        boolean wasQuoted = false;
        HistConfigParseException e = null;
        
        if (value != null) {
            // The outer pair of quotes is removed first. Any quote left inside then counts as an
            // extra quote (-10) if the value was wrapped, or a missing quote (-11) if it was not.
            // For example, 'AB'C' gives -10, and AB'C gives -11.
            if (isAlreadyQuoted(value)) {
                value = value.substring(1, value.length()-1);
                wasQuoted = true;
            }
            
            // A null value passes this check without error.
            if (value.indexOf('\'') != -1) {
                if (wasQuoted) {
                    e = new HistConfigParseException("Extra quotes detected in the value. (" + value + ")");
                    e.setErrorCode(-10);
                } else {
                    e = new HistConfigParseException("A quote is missing in the value. (" + value + ")");
                    e.setErrorCode(-11);
                }
                
                e.setTokenValue(value);
                e.setContext(predicate.toString());
                function.print(e, true);
                throw e;
            }
        }
        
        return function.exitFunction(ret);
    }

    /**
     * Gets the expanded syntax for the given formula.
     * 
     * @param  attributeGroup
     *            The attribute group for the situation.
     * @param  formula
     *            A formula.
     * @return The expanded syntax representation of the given formula.
     * 
     * @exception HistConfigParseException If the parsing fails.
     */
    public static String getExpandedSyntax(String attributeGroup, String formula) throws HistConfigParseException {
        Function function = unit.entry(entryOf.Public,"getExpandedSyntax(String, String)");
        
        String formulaExpanded = "";
        
        if (formula.length() > 0) {
            try {
                formulaExpanded = HistFormulaParser.parse(formula, attributeGroup);
            } catch (HistConfigParseException e) {
                throw e;
            } catch (Throwable e) {
                HistConfigParseException excep = new HistConfigParseException("Unknown Exception", e);
                excep.setErrorCode(-3);
                excep.setTokenValue("Unknown");
                excep.setContext(formula);
                function.print(excep, true);
                throw excep;
            }
        }
        
        return (String) function.exitFunction(formulaExpanded);
    }

    /**
     * Gets the Filter Affinity.
     * 
     * @param filterFormula            The filter formula.  May be NULL or empty.
     * @param attrGroup                The attribute group this filter pertains to.
     * @return                         An Affinity object of the filter.
     */
    public static Affinity getFilterAffinity(String filterFormula, String attrGroup)
    {
        Function function = unit.entry(entryOf.Public, "getFilterAffinity(String, String)");
        
        Affinity resultantAffinity = null;
        SituationFormula tempFormula = null;
        
        try 
        {
            // With no filter, the affinity is the lowest version across all attributes in the
            // group. With a filter, it is the first attribute's affinity with all versions set,
            // and the version is then replaced by the compiled filter's version below.
            if (filterFormula == null || filterFormula.equals(""))
                resultantAffinity = new Affinity(getAffinity(attrGroup, false));
            else
                resultantAffinity = new Affinity(getAffinity(attrGroup));
        } 
        catch (AffinityException e) 
        {
            function.print(e, true);
            // An unparsable group affinity falls back to a default Affinity, and the method does
            // not fail.
            resultantAffinity = new Affinity();
        }
        
        if (filterFormula != null && !filterFormula.equals("")) 
        {
            tempFormula = new SituationFormula("HistoryTemp", filterFormula);
            tempFormula.compileFormula();
            resultantAffinity.setVersion(tempFormula.getAffinity().getVersion());
        }
        
        return (Affinity)function.exitFunction(resultantAffinity);
    }
    
    /**
     * Gets the Distribution Affinity.  The version is the lowest version of the directly distributed
     * nodes found in the node list.
     * @param providedFilterAffinity The filter affinity to start from.
     * @param distribution           The distribution list.
     * @param nodeList               The list of nodes with their affinities.
     * @return The affinity of the distribution.
     */
    public static Affinity getDistributionAffinity(Affinity providedFilterAffinity, Array distribution, Array nodeList)
    {
        Function function = unit.entry(entryOf.Public, "getDistributionAffinity(Affinity, Array, Array)");
        
        // The result starts as a copy of the filter affinity with all versions set. Only a matched
        // direct node lowers it.
        Affinity resultantAffinity = new Affinity(providedFilterAffinity);
        Affinity affinityToUseForDeterminingVersion = null;
        Enumeration distributionEnumeration = distribution.elements();
        // This enumeration is restarted for each direct node, so every direct node is searched
        // for in the whole node list, whatever the node list order.
        Enumeration nodeListEnumeration = nodeList.elements();
        String nameOfNodeToFind = null;
        String nodeName = null;
        PropertySet objInNodeList = null;
        int currentVersion = 4095, lowestVersion = 4095;
        boolean systemMatched = false;
        
        resultantAffinity.setAllVersions();
        
        if (distribution.size() > 0)
        {
            while (distributionEnumeration.hasMoreElements())
            {
                HistConfigDistributionPanelHandler.ListObject distObj = (HistConfigDistributionPanelHandler.ListObject)distributionEnumeration.nextElement();
                nameOfNodeToFind = distObj.name();
                // Only direct node selections affect the version.
                if (distObj.isNode() && distObj.isDirect())
                {
                    nodeListEnumeration = nodeList.elements();
                    while (nodeListEnumeration.hasMoreElements())
                    {
                        objInNodeList = (PropertySet)nodeListEnumeration.nextElement();
                        nodeName = (String)objInNodeList.getProperty("-1020");
                        if (nameOfNodeToFind.equals(nodeName))
                        {
                            // We found the node to base the version on; break.
                            try
                            {
                                affinityToUseForDeterminingVersion = new Affinity((String)objInNodeList.getProperty("-1032"));
                                currentVersion = affinityToUseForDeterminingVersion.getVersion();
                                if (currentVersion < lowestVersion)
                                {
                                    lowestVersion = currentVersion;
                                    // systemMatched is set only when the version actually drops
                                    // below 4095. A node whose affinity version is 4095 leaves the
                                    // result at all versions.
                                    systemMatched = true;
                                }
                            }
                            catch (AffinityException e)
                            {
                                function.print(e, true);
                            }
                            break;
                        }
                    }
                }
            }
            
            if (systemMatched)
                resultantAffinity.setVersion(lowestVersion);
        }
        
        // If every feature bit is clear, all features are set, so the distribution never yields an
        // empty feature set.
        if (resultantAffinity.allClear(2))
            resultantAffinity.setAllFeatures();
        
        return (Affinity)function.exitFunction(resultantAffinity);
    }
    
    /**
     * Returns the formula in its formatted form after validating it.
     * 
     * @param formula The formula to format.
     * @return The formatted formula.
     * @throws HistConfigParseException Thrown if the formula yields an empty logic array.
     */
    public static String beautifyExpandedSyntax(String formula) throws HistConfigParseException {
        Function function = unit.entry(entryOf.Public, "beautifyExpandedSyntax(String)");
        SituationFormula formulaObject = new SituationFormula("HistoryTemp", formula);
        
        formulaObject.compileFormula();
        Array elemArray = formulaObject.formLogicArray();
        
        // An empty logic array means the compile failed. The last parser error is added to the
        // message as error -3.
        if (elemArray.size() == 0) {
            HistConfigParseException e = new HistConfigParseException("Unknown Exception: Logic array is empty.  " + formulaObject.lastParserError());
            e.setErrorCode(-3);
            e.setTokenValue("Unknown");
            e.setContext(formula);
            function.print(e, true);
            throw e;
        }
        return (String)function.exitFunction(formulaObject.formula());
    }
    
}
