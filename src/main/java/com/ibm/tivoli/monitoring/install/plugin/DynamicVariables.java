/*
 * Holds the settings of one install plugin call (media, temp and session paths, registry key,
 * callpoint type and location, product lists and a silent value) and derives the session layout
 * from them. A caller stores the raw values through the setters and may call loadConfigProperties
 * to fill AGENTDIR and WIN_REG_KEY from a classpath resource. It then calls initialize, which
 * builds PLUGINS_ROOT, gets the session key from a key file in PROGRAM_TEMP_DIR, and creates the
 * session directory under PROGRAM_TEMP_LOG_DIR. The key file lets later callpoints of one install
 * or config run share a single key, and a config run that finds the install key file reuses that
 * key and sets umbrellaFlag. A static table, shared by all instances, maps short product codes to
 * full product entries.
 */
package com.ibm.tivoli.monitoring.install.plugin;

import com.ibm.tivoli.monitoring.install.utils.DateUtil;
import com.ibm.tivoli.monitoring.install.utils.FileOperations;
import com.ibm.tivoli.monitoring.install.utils.GeneralUtil;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class DynamicVariables 
{
	//account variables, this is for this class
	private static final String className = "DynamicVariables";
	
	//path variables
	private String INSTALL_MEDIA_ROOT = "";
	/**
	 * Derived by initialize as INSTALL_MEDIA_ROOT plus Constants.PLUGIN_PLUGINS_DIR, so a value
	 * stored before initialize is overwritten.
	 */
	private String PLUGINS_ROOT = "";
	private String CANDLEHOME = "";
	private String AGENTDIR = "";
	private String WIN_REG_KEY = "";
	private String CALLPOINT_LOCATION = "";
	/**
	 * Empty string, not null, marks an unset value. calculateAndStoreKey compares this field with
	 * "" and with "install" or "config", so a null stored through the setter would throw
	 * NullPointerException there.
	 */
	private String CALLPOINT_TYPE = "";
	private String COMP_ARCH = "";
	private String INSTALLED_PRODUCTS = "";
	private String AVAILABLE_PRODUCTS = "";
	private String SELECTED_PRODUCTS = "";
	private String UNINSTALL_PRODUCTS = "";
	private Properties argPCInfo = null;
	/**
	 * Set true only by calculateAndStoreKey, when a config callpoint finds the install key file;
	 * nothing in this class sets it back to false.
	 */
	private boolean umbrellaFlag = false;
	
	//temp directory values in order
	private String PROGRAM_TEMP_DIR = "";
	private String PROGRAM_TEMP_LOG_DIR = "";
	private String PROGRAM_TEMP_PLUGINS_DIR = "";
	/**
	 * Session key filled by initialize. It stays "" for the install cleanup location and for a
	 * later install callpoint whose key file is absent.
	 */
	private String KEY_DATE = "";
	private String KEY_DATE_DIR = "";
	/**
	 * Has no setter; only initialize assigns it, from KEY_DATE_DIR, CALLPOINT_TYPE and
	 * CALLPOINT_LOCATION.
	 */
	private String SESSION_DIR = "";
	private String TEMP_OVERRIDE_DIR = "";
	
	private String SILENT = "";
	
	/**
	 * Static, so every instance shares one table. fixProductCodes adds short code to full entry
	 * pairs, and nothing here removes them.
	 */
	private static Hashtable productCodeHash = new Hashtable();
	
	/**
	 * Writes each path, product and flag value to the trace at DEBUG_MAX, between entry and exit
	 * records; argPCInfo is not included.
	 */
	protected void displayVars ()
	{
		RAS.entry(RASLevel.DEBUG_MID);
		
		RAS.traceText(RASLevel.DEBUG_MAX, "Dynamic Values:");
		RAS.traceText(RASLevel.DEBUG_MAX, "\tCANDLEHOME:" + CANDLEHOME);
		RAS.traceText(RASLevel.DEBUG_MAX, "\tINSTALL_MEDIA_ROOT:" + INSTALL_MEDIA_ROOT);
		RAS.traceText(RASLevel.DEBUG_MAX, "\tPLUGINS_ROOT:" + PLUGINS_ROOT);
		RAS.traceText(RASLevel.DEBUG_MAX, "\tAGENTDIR:" + AGENTDIR);
		RAS.traceText(RASLevel.DEBUG_MAX, "\tWIN_REG_KEY:" + WIN_REG_KEY);
		RAS.traceText(RASLevel.DEBUG_MAX, "\tCALLPOINT_LOCATION:" + CALLPOINT_LOCATION);
		RAS.traceText(RASLevel.DEBUG_MAX, "\tCALLPOINT_TYPE:" + CALLPOINT_TYPE);
		RAS.traceText(RASLevel.DEBUG_MAX, "\tPROGRAM_TEMP_DIR:" + PROGRAM_TEMP_DIR);
		RAS.traceText(RASLevel.DEBUG_MAX, "\tPROGRAM_TEMP_LOG_DIR:" + PROGRAM_TEMP_LOG_DIR);
		RAS.traceText(RASLevel.DEBUG_MAX, "\tPROGRAM_TEMP_PLUGINS_DIR:" + PROGRAM_TEMP_PLUGINS_DIR);
		RAS.traceText(RASLevel.DEBUG_MAX, "\tKEY_DATE:" + KEY_DATE);
		RAS.traceText(RASLevel.DEBUG_MAX, "\tKEY_DATE_DIR:" + KEY_DATE_DIR);
		RAS.traceText(RASLevel.DEBUG_MAX, "\tSESSION_DIR:" + SESSION_DIR);
		RAS.traceText(RASLevel.DEBUG_MAX, "\tTEMP_OVERRIDE_DIR:" + TEMP_OVERRIDE_DIR);
		RAS.traceText(RASLevel.DEBUG_MAX, "\tCOMP_ARCH:" + COMP_ARCH);
		RAS.traceText(RASLevel.DEBUG_MAX, "\tINSTALLED_PRODUCTS:" + INSTALLED_PRODUCTS);
		RAS.traceText(RASLevel.DEBUG_MAX, "\tAVAILABLE_PRODUCTS:" + AVAILABLE_PRODUCTS);
		RAS.traceText(RASLevel.DEBUG_MAX, "\tSELECTED_PRODUCTS:" + SELECTED_PRODUCTS);
		RAS.traceText(RASLevel.DEBUG_MAX, "\tUNINSTALL_PRODUCTS:" + UNINSTALL_PRODUCTS);
		RAS.traceText(RASLevel.DEBUG_MAX, "\tumbrellaFlag:" + umbrellaFlag);
		RAS.traceText(RASLevel.DEBUG_MAX, "\tSILENT:" + SILENT);
		
	    RAS.exit(RASLevel.DEBUG_MID);
		return;
	}
	
	/**
	 * Loads the properties resource at path through this class's resource lookup and takes
	 * AGENTDIR and WIN_REG_KEY from it. If the resource is missing, getResourceAsStream returns
	 * null and load throws, so the catch sets the built-in defaults. A resource that loads but
	 * lacks a key leaves that field null.
	 */
	protected void loadConfigProperties (String path)
	{
		RAS.entry(RASLevel.DEBUG_MID, path);
		
		InputStream fileStream;
		Properties currentProps;
		
		fileStream = this.getClass().getResourceAsStream(path);
		currentProps = new Properties();
		
		try 
		{
			currentProps.load(fileStream);
			
			RAS.traceText(RASLevel.DEBUG_MAX, "Properties loaded from the jar");
			
			AGENTDIR = currentProps.getProperty("AGENTDIR");
			WIN_REG_KEY = currentProps.getProperty("WIN_REG_KEY");
		}
		catch (Exception e)
		{	
			RAS.traceText(RASLevel.DEBUG_MID, "Could not load properties from the jar");
			AGENTDIR = "TMAITM6";
			WIN_REG_KEY = "HKLM\\SOFTWARE\\CANDLE";
		}
		
		RAS.traceText(RASLevel.DEBUG_MAX, " property loaded - AGENTHOME: " + AGENTDIR);
		RAS.traceText(RASLevel.DEBUG_MAX, " property loaded - WIN_REG_KEY: " + WIN_REG_KEY);
		
		RAS.exit(RASLevel.DEBUG_MID);
		return;
	}
	
	/**
	 * Must run after INSTALL_MEDIA_ROOT, CALLPOINT_TYPE, CALLPOINT_LOCATION, PROGRAM_TEMP_DIR and
	 * PROGRAM_TEMP_LOG_DIR are set, because every derived path is built from them. For example,
	 * log dir /tmp/logs, key K, type install and location preconfirm give KEY_DATE_DIR /tmp/logs/K
	 * and SESSION_DIR /tmp/logs/K/install/preconfirm where the separator is /.
	 */
	protected void initialize ()
	{
		RAS.entry(RASLevel.DEBUG_MID);
		
		PLUGINS_ROOT = new StringBuffer().append(INSTALL_MEDIA_ROOT).append(File.separatorChar).append(Constants.PLUGIN_PLUGINS_DIR).toString();
		RAS.traceText(RASLevel.DEBUG_MIN,  "PLUGINS_ROOT: " + PLUGINS_ROOT);
		
		// we need the key date right away - without it we can't do sessions
		KEY_DATE = calculateAndStoreKey(CALLPOINT_LOCATION);
		RAS.traceText(RASLevel.DEBUG_MAX,  "KEY_DATE: "+ KEY_DATE);
		
		// With an empty key, as in install cleanup, this is the log dir followed by a bare
		// separator, and the session dir is built on that.
		KEY_DATE_DIR = new StringBuffer().append(PROGRAM_TEMP_LOG_DIR).append(File.separatorChar).append(KEY_DATE).toString();
		RAS.traceText(RASLevel.DEBUG_MAX,  "KEY_DATE_DIR: "+ KEY_DATE_DIR);
		
		SESSION_DIR = new StringBuffer().append(KEY_DATE_DIR).append(File.separatorChar).append(CALLPOINT_TYPE).append(File.separatorChar).append(CALLPOINT_LOCATION).toString();
		RAS.traceText(RASLevel.DEBUG_MIN,  "SESSION_DIR: "+ SESSION_DIR);
		
		//make that directory right away
		FileOperations.mkDir(SESSION_DIR);
		
		RAS.exit(RASLevel.DEBUG_MID);
		
		return;
	}
	
	//private utility methods
	private String calculateAndStoreKey (String location)
    {
        // Finds the session key for this callpoint in PROGRAM_TEMP_DIR/itm_inst_plugin-<type>.key,
        // whose KEYVALUE property holds it. The first callpoint of a run writes a fresh time-based
        // key: install preconfirm, or config preconfig or discovery when there is no install key.
        // Later callpoints read that key back, so all callpoints of one run share one
        // KEY_DATE_DIR. The result starts as "" and stays "" on any path that neither creates nor
        // reads a key.
        RAS.entry(RASLevel.DEBUG_MID, location);
        
        String key = "";
        String keyDate = "";
        Properties keyProps;
        // Key files live in PROGRAM_TEMP_DIR, which must already be set when this runs.
        String temp = PROGRAM_TEMP_DIR;
        String keyFile = "";
        File keyFileFile;
        
        // ensure CALLPOINT_TYPE is set
        if (CALLPOINT_TYPE.equals(""))
        {
            RAS.traceText(RASLevel.DEBUG_MAX, "The callpoint type is null - this should never happend");
            // Reported with code 100 through PluginProcessing.errorExit, as every bad-key case
            // below is.
            PluginProcessing.errorExit(this, "calculateAndStoreKey", "The callpoint type is null - this should never happend", 100);
        }
        
        //make the key filename
        keyFile = new StringBuffer().append(temp).append(File.separatorChar).append("itm_inst_plugin-").append(CALLPOINT_TYPE).append(".key").toString();
        RAS.traceText(RASLevel.DEBUG_MAX, "key file: "+keyFile);
        RAS.traceText(RASLevel.DEBUG_MAX, "CALLPOINT_TYPE: "+CALLPOINT_TYPE);
        RAS.traceText(RASLevel.DEBUG_MAX, "location: "+location);
        
        // assign key file to file object
        keyFileFile = new File(keyFile);
        
        //make a properties object for read/write
        keyProps = new Properties();
        
        if (CALLPOINT_TYPE.equals("install"))
        {
        	RAS.traceText(RASLevel.DEBUG_MAX, "CALLPOINT_TYPE = CALLPOINT_TYPE_INSTALL");
        	if (location.equals("preconfirm"))
        	{
        		RAS.traceText(RASLevel.DEBUG_MAX, "location = CALLPOINT_INSTALL_LOCATION_PRECONFIRM");
        		//first - try to delete the file just in case
        		keyFileFile.delete();
        		
        		// The leftover key file is deleted first. A new key is then built from the current
        		// time divided by 1000 and saved, so this run does not pick up a key from an
        		// earlier run.
        		keyDate = DateUtil.convertSecondsToDate(DateUtil.getCurrentTime()/1000,  true, 1);
        		RAS.traceText(RASLevel.DEBUG_MAX, "keyDate we just got: " + keyDate);
        	    
        		keyProps.setProperty("KEYVALUE", keyDate);
        		
        		GeneralUtil.saveProperties(keyFile, keyProps);
        		
        		key = keyDate;
        		RAS.traceText(RASLevel.DEBUG_MAX, "key: "+key);
        	}
        	else if (location.equals("cleanup"))
        	{
        		// Cleanup neither reads nor writes the key file, so the returned key is "" and
        		// initialize builds its directories from an empty key.
        		RAS.traceText(RASLevel.DEBUG_MAX, "we're in cleanup - just return from here and continue");
        	}
        	else
        	{
        		RAS.traceText(RASLevel.DEBUG_MAX, "else location is NOT CALLPOINT_INSTALL_LOCATION_PRECONFIRM");
        		// A later install callpoint reuses the preconfirm key. A missing file is only
        		// traced and leaves the key "", while a file with a missing or empty KEYVALUE goes
        		// to errorExit.
        		if (keyFileFile.exists() == true)
				{
        			RAS.traceText(RASLevel.DEBUG_MAX, "check file does exist: " + keyFile);
        			
        			//read in the properties file
        			keyProps = GeneralUtil.readProperties(keyFile);
        			
        			keyDate = keyProps.getProperty("KEYVALUE");
        			RAS.traceText(RASLevel.DEBUG_MAX, "key date we just read in: " + keyDate);

        			if ((keyDate == null) || (keyDate.equals("")))
        			{
        				RAS.traceText(RASLevel.DEBUG_MAX, "The key file is there:"+keyFile+" - but the key value is bad: " + keyDate);
        				PluginProcessing.errorExit(this, "calculateAndStoreKey", "The key file is there:"+keyFile+" - but the key value is bad: " + keyDate, 100);
        			}
        			else
        			{
        				key = keyDate;
        				RAS.traceText(RASLevel.DEBUG_MAX, "key date we just read in is good - keyDate: " + keyDate);
        			}
				}
        		else
        		{
        			RAS.traceText(RASLevel.DEBUG_MAX, "Install type - not preconfirm - keyfile is missing - it should be here");
        		}
        	}
        }
        else if (CALLPOINT_TYPE.equals("config"))
        {
        	//first we're going to check if the install key exists - if it does we're in an umbrella case
        	String installKeyFile = new StringBuffer().append(temp).append(File.separatorChar).append("itm_inst_plugin-install.key").toString();
        	// The install key file name is fixed whatever the current type is. When that file
        	// exists, this config run is inside an install run and shares its key, so both write
        	// under one KEY_DATE_DIR.
        	File installKeyFileFile = new File(installKeyFile);
        	
        	RAS.traceText(RASLevel.DEBUG_MAX, "CALLPOINT_TYPE is config - lets see first if we're under an umbrella installer case: " + installKeyFile);
        	
        	if (installKeyFileFile.exists() == true)
			{
        		RAS.traceText(RASLevel.DEBUG_MAX, "the install keyfile exists - we are under an umbrella install case - lets try and use that key");
        		umbrellaFlag = true;
         	   
        		keyProps = GeneralUtil.readProperties(installKeyFile);
         	   
        		keyDate = keyProps.getProperty("KEYVALUE");
        		if ((keyDate == null) || (keyDate.equals("")))
        		{
        			RAS.traceText(RASLevel.DEBUG_MAX, "The install key file is there:"+installKeyFile+" - but the key value is bad: " + keyDate);
        			PluginProcessing.errorExit(this, "calculateAndStoreKey", "The install key file is there:"+installKeyFile+" - but the key value is bad: " + keyDate, 100);
        		}
        		else 
        		{
        			RAS.traceText(RASLevel.DEBUG_MAX, "the install keyfile key is good - we'll use it");
        			key = keyDate;	 
        		}
        	   
        		RAS.traceText(RASLevel.DEBUG_MAX, "config-read key is: " + key);
			}
        	else 
			{
        		RAS.traceText(RASLevel.DEBUG_MAX, "the install keyfile doesn't exist, we'll assume we're in a config only case");
         	   
        		// Without an install key, preconfig or discovery starts a standalone config run
        		// and creates the config key file the same way preconfirm does for install.
        		if (location.equals("preconfig") || location.equals("discovery"))
        		{
        			RAS.traceText(RASLevel.DEBUG_MAX, "config location = CALLPOINT_INSTALL_LOCATION_PRECONFIG");
            		//first - try to delete the file just in case
            		keyFileFile.delete();
             		
            		keyDate = DateUtil.convertSecondsToDate(DateUtil.getCurrentTime()/1000,  true, 1);
            		RAS.traceText(RASLevel.DEBUG_MAX, "keyDate just created: " + keyDate);
            	    
            		keyProps.setProperty("KEYVALUE", keyDate);
            		
            		GeneralUtil.saveProperties(keyFile, keyProps);
            		
            		key = keyDate;
            		RAS.traceText(RASLevel.DEBUG_MAX, "key just set from keyDate: "+key);
        		}
        		else 
        		{
        			RAS.traceText(RASLevel.DEBUG_MAX, "config location is NOT CALLPOINT_INSTALL_LOCATION_PRECONFIG");
        			// Other config locations must find the config key file. Unlike the install
        			// branch, a missing file here goes to errorExit.
        			if (keyFileFile.exists() == true)
        			{	
        				keyProps = GeneralUtil.readProperties(keyFile);
                		keyDate = keyProps.getProperty("KEYVALUE");
                		if ((keyDate == null) || (keyDate.equals("")))
                			PluginProcessing.errorExit(this, "calculateAndStoreKey", "The key file is there:"+keyFile+" - but the key value is bad: " + keyDate, 100);
                		else
                		{
                			key = keyDate;
                    		RAS.traceText(RASLevel.DEBUG_MAX, "config type install - not umbrella - not preconfig - key file is is there and value is good");
                		}
        			}
        			else 
    				{
        				RAS.traceText(RASLevel.DEBUG_MAX, "config type install - not umbrella - not preconfig - install file doesn't exist - it should be during the config postconfig stage" + keyFile);
            			PluginProcessing.errorExit(this, "calculateAndStoreKey", "The key file is missing - it should be during the initial stage during config - exiting:" + keyFile, 100);
    				}
        			RAS.traceText(RASLevel.DEBUG_MAX, "config is postconfig location - key: " + key);
        		}
			}
        }
        else
        {
        	// Any type other than install or config ends here, including the empty type already
        	// reported above.
        	PluginProcessing.errorExit(this, "calculateAndStoreKey", "The callpoint type is bad or not set: " + CALLPOINT_TYPE, 100);
        }
        
        RAS.exit(RASLevel.DEBUG_MID, key);
        
        return key;
    }
	
	//public data access methods
	public String getCANDLEHOME() {
		return CANDLEHOME;
	}

	public void setCANDLEHOME(String cANDLEHOME) 
	{
		CANDLEHOME = cANDLEHOME;
	}

	public String getAGENTDIR() 
	{
		return AGENTDIR;
	}

	/**
	 * Assigns AGENTDIR, the same field that setAGENTDIR writes.
	 */
	public void setAGENTIR(String agentdir) {
		AGENTDIR = agentdir;
	}

	public String getINSTALL_MEDIA_ROOT() {
		return INSTALL_MEDIA_ROOT;
	}

	public void setINSTALL_MEDIA_ROOT(String iNSTALL_MEDIA_ROOT) {
		INSTALL_MEDIA_ROOT = iNSTALL_MEDIA_ROOT;
	}

	public String getWIN_REG_KEY() {
		return WIN_REG_KEY;
	}

	public void setWIN_REG_KEY(String wIN_REG_KEY) {
		WIN_REG_KEY = wIN_REG_KEY;
	}

	public String getCALLPOINT_LOCATION() {
		return CALLPOINT_LOCATION;
	}

	public void setCALLPOINT_LOCATION(String cALLPOINT_LOCATION) {
		CALLPOINT_LOCATION = cALLPOINT_LOCATION;
	}

	public String getPLUGINS_ROOT() {
		return PLUGINS_ROOT;
	}
	
	public String getCALLPOINT_TYPE ()
	{
		return CALLPOINT_TYPE;
	}
	
	public void setCALLPOINT_TYPE (String value)
	{
		CALLPOINT_TYPE = value;
	}

	/**
	 * initialize overwrites this field, so a value stored here lasts only if it is set after
	 * initialize.
	 */
	public void setPLUGINS_ROOT(String pLUGINS_ROOT) {
		PLUGINS_ROOT = pLUGINS_ROOT;
	}

	//temp directory access methods
	public String getPROGRAM_TEMP_DIR ()
	{
		return PROGRAM_TEMP_DIR;
	}
	
	public void setPROGRAM_TEMP_DIR (String value)
	{
		PROGRAM_TEMP_DIR = value;
	}
	
	public String getPROGRAM_TEMP_LOG_DIR() {
		return PROGRAM_TEMP_LOG_DIR;
	}

	public void setPROGRAM_TEMP_LOG_DIR(String pROGRAM_TEMP_LOG_DIR) {
		PROGRAM_TEMP_LOG_DIR = pROGRAM_TEMP_LOG_DIR;
	}

	public String getKEY_DATE() {
		return KEY_DATE;
	}

	/**
	 * initialize overwrites KEY_DATE, and KEY_DATE_DIR and SESSION_DIR are not rebuilt from a
	 * value stored here.
	 */
	public void setKEY_DATE(String key) {
		KEY_DATE = key;
	}

	public void setAGENTDIR(String agentdir) {
		AGENTDIR = agentdir;
	}

	public String getSESSION_DIR() {
		return SESSION_DIR;
	}

	public String getKEY_DATE_DIR() {
		return KEY_DATE_DIR;
	}

	public void setKEY_DATE_DIR(String kEY_DATE_DIR) {
		KEY_DATE_DIR = kEY_DATE_DIR;
	}

	public String getCOMP_ARCH() {
		return COMP_ARCH;
	}

	public void setCOMP_ARCH(String comp) {
		COMP_ARCH = comp;
	}

	public String getPROGRAM_TEMP_PLUGINS_DIR() {
		return PROGRAM_TEMP_PLUGINS_DIR;
	}

	public void setPROGRAM_TEMP_PLUGINS_DIR(String pROGRAM_TEMP_PLUGINS_DIR) {
		PROGRAM_TEMP_PLUGINS_DIR = pROGRAM_TEMP_PLUGINS_DIR;
	}

	public String getTEMP_OVERRIDE_DIR() {
		return TEMP_OVERRIDE_DIR;
	}

	public void setTEMP_OVERRIDE_DIR(String tEMP_OVERRIDE_DIR) {
		TEMP_OVERRIDE_DIR = tEMP_OVERRIDE_DIR;
	}

	public String getSILENT() {
		return SILENT;
	}

	public void setSILENT(String sILENT) {
		SILENT = sILENT;
	}

	public Properties getArgPCInfo() {
		return argPCInfo;
	}

	public void setArgPCInfo(Properties argPCInfo) {
		this.argPCInfo = argPCInfo;
	}

	public String getAVAILABLE_PRODUCTS() {
		return AVAILABLE_PRODUCTS;
	}

	public void setAVAILABLE_PRODUCTS(String available_products) {
		AVAILABLE_PRODUCTS = available_products;
	}

	public String getINSTALLED_PRODUCTS() {
		return INSTALLED_PRODUCTS;
	}

	public void setINSTALLED_PRODUCTS(String installed_products) {
		INSTALLED_PRODUCTS = installed_products;
	}

	public String getSELECTED_PRODUCTS() {
		return SELECTED_PRODUCTS;
	}

	/**
	 * Turns a comma-separated product list into a comma-separated list of short codes. Each short
	 * code is the trimmed entry, lowercased, keeping only characters 1 and 2, and productCodeHash
	 * maps it to the trimmed original. For example, " AKUX, BLZ3" yields "ku,lz" and maps ku to
	 * AKUX and lz to BLZ3. Each entry needs at least three characters and the list at least one
	 * entry, or substring throws StringIndexOutOfBoundsException.
	 */
	private static String fixProductCodes (String s)
	{
	    RAS.entry(RASLevel.DEBUG_MID, s);
	    
	    int x = 0;
	    String returnStr = "";
	    String tempStr = "";
	    Vector v = null;
	    
	    v = GeneralUtil.splitVector(',', s);
	    
	    for (x = 0; x < v.size(); x++)
	    {
	        tempStr = ((String) v.elementAt(x)).trim();
	        tempStr = tempStr.toLowerCase().substring(1, 3);
	        // A later entry with the same short code replaces the earlier mapping in the shared
	        // table.
	        productCodeHash.put(tempStr, ((String) v.elementAt(x)).trim());
	        returnStr = returnStr + tempStr + ",";
	    }
	    
	    // Drops the trailing comma that the loop appends after the last code.
	    returnStr = returnStr.substring(0, returnStr.length() - 1);
	    
	    RAS.exit(RASLevel.DEBUG_MID, returnStr);
	    
	    return returnStr;
	}
	
	public void setSELECTED_PRODUCTS(String selected_products) 
	{
		SELECTED_PRODUCTS = selected_products;
	}

	public String getUNINSTALL_PRODUCTS() {
		return UNINSTALL_PRODUCTS;
	}

	public void setUNINSTALL_PRODUCTS(String uninstall_products) {
		UNINSTALL_PRODUCTS = uninstall_products;
	}

	/**
	 * True only after initialize has run for a config callpoint that found the install key file.
	 */
	public boolean isUmbrellaFlag() {
		return umbrellaFlag;
	}

	/**
	 * Returns the shared table itself, so a caller's changes are seen by every instance.
	 */
	public static Hashtable getProductCodeHash() {
		return productCodeHash;
	}
}
