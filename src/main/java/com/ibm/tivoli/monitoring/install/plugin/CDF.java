package com.ibm.tivoli.monitoring.install.plugin;

import com.ibm.tivoli.monitoring.install.utils.FileOperations;
import com.ibm.tivoli.monitoring.install.utils.GeneralUtil;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * This class is a representation of the CDF file contents for a plugin. The CDF
 * contents are loaded into a Properties object, the parts needed are then loaded
 * into storage. The Callpoint data for the specified type is also filled here;
 * all the other data portions are available in calls.
 */
public class CDF
{

  private static final String className = "CDF";

  private Properties props = null;

  private Properties envProps = new Properties();
  
  private Vector envList = new Vector();
  
  private String fileName = "";
  
  private Properties cdfProps = null;

  private String type = "";
  
  private String baseCDFDir = "";

  private Vector callpoints = new Vector();

  private String installOperation = ""; 
  private String vrmfExisting = "";
  private String binArch = "";

  private String compProdCode = "";
  private String compAppSupport = "";
  private String compDescNameKey = "";
  private String compVRMF = "";

  private String authProdCode = "";
  private String authDescNameKey = "";
  private String authVRMF = "";
  
  private String scratchDir = "";
  private String desiredPCs = "";
  
  private String categoryBy = "";
  private String categoryType = "";
  
  private String fullCompProdCode = "";

  /**
   * Loads the CDF data as a Properties object and uses it to fill the storage
   * variables
   * 
   * @param cdfFileName
   *            path of the CDF file
   * @param type
   *            the type (install or config) of the data to load for the plugin
   * @param cdfProps
   *            properties holding the install operation, existing VRMF and
   *            binary architecture per product code
   * @param desiredPCs
   *            comma separated list of the product codes wanted in this session
   * @param dynamicVars
   * @throws CDFFormatException
   * @throws CDFNotFoundException
   * @throws CDFMissingDataException
   * @throws CDFUnwantedFileException 
   */
  public CDF(String cdfFileName, String type, Properties cdfProps, String desiredPCs, DynamicVariables dynamicVars) throws CDFFormatException,
      CDFNotFoundException, CDFMissingDataException, CDFUnwantedFileException
  {

    Object[] parms = new Object[3];
    parms[0] = cdfFileName;
    parms[1] = type;
    parms[2] = cdfProps;
    RAS.entry(RASLevel.DEBUG_MID, parms);
    
    this.fileName = cdfFileName;
    
    // set values used for sorting
    setSortCategory();

    // the type is - install or config
    this.type = type;
    // getParent returns null when the path has no directory part.
    baseCDFDir = new File(cdfFileName).getParent();
    this.cdfProps = cdfProps;
    this.desiredPCs = desiredPCs;

    RAS.traceText(RASLevel.DEBUG_MAX, "this.baseCDFDir: " + baseCDFDir);
    RAS.traceText(RASLevel.DEBUG_MAX, "this.desiredPCs: " + this.desiredPCs);
    RAS.traceText(RASLevel.DEBUG_MAX, "categoryBy: " + categoryBy);
    RAS.traceText(RASLevel.DEBUG_MAX, "categoryType: " + categoryType);

    // load the CDF file
    loadCDF(cdfFileName);
    // parse the CDF piecework
    parseNCheckCDF();

    String pcINSTALL_OPERATION = "";
    String pcVRMF_NEW = "";
    String pcVRMF_EXISTING = "";
    String pcBIN_ARCH = "";
    
    // set the key needed to look up property values in the CDF parameter Properties object (sent in)
    pcINSTALL_OPERATION = this.fullCompProdCode + "." + "INSTALL_OPERATION";
    pcVRMF_NEW = this.fullCompProdCode + "." + "VRMF_NEW";
    pcVRMF_EXISTING = this.fullCompProdCode + "." + "VRMF_EXISTING";
    pcBIN_ARCH = this.fullCompProdCode + "." + "BIN_ARCH";

    RAS.traceText(RASLevel.DEBUG_MAX, "pcINSTALL_OPERATION: " + pcINSTALL_OPERATION);
    RAS.traceText(RASLevel.DEBUG_MAX, "pcVRMF_NEW: " + pcVRMF_NEW);
    RAS.traceText(RASLevel.DEBUG_MAX, "pcVRMF_EXISTING: " + pcVRMF_EXISTING);
    RAS.traceText(RASLevel.DEBUG_MAX, "pcBIN_ARCH: " + pcBIN_ARCH);
    
    // fullCompProdCode is only set by parseNCheckCDF, so these lookups must run after it. A
    // missing install operation or existing VRMF is kept as null; only a missing binary
    // architecture is rejected below.
    this.installOperation = this.cdfProps.getProperty(pcINSTALL_OPERATION);
    this.vrmfExisting = this.cdfProps.getProperty(pcVRMF_EXISTING);
    this.binArch = this.cdfProps.getProperty(pcBIN_ARCH);

    RAS.traceText(RASLevel.DEBUG_MAX, "this.installOperation: " + this.installOperation);
    RAS.traceText(RASLevel.DEBUG_MAX, "this.vrmfExisting: " + this.vrmfExisting);
    RAS.traceText(RASLevel.DEBUG_MAX, "this.binArch: " + this.binArch);
    
    if (this.binArch == null || this.binArch.equals("")) {
      throw new CDFMissingDataException("binArch is null - should be set"); 
    }
    
    RAS.exit(RASLevel.DEBUG_MID);
  }

  /**
   * Parses the CDF data in the Properties object. Reads the component data
   * (component.product_code, component.app_support, component.descriptive_name,
   * component.vrmf), checks that the product code is one of the desired ones,
   * reads and checks the author data (author.component.product_code,
   * author.component.descriptive_name, author.component.vrmf) and creates the
   * callpoints for the type.
   * 
   * @throws CDFMissingDataException
   * @throws CDFUnwantedFileException 
   */
  private void parseNCheckCDF() throws CDFMissingDataException, CDFUnwantedFileException
  {

    RAS.entry(RASLevel.DEBUG_MID);

    this.compProdCode = props.getProperty("component.product_code");
    this.compAppSupport = props.getProperty("component.app_support");
    this.compDescNameKey = props.getProperty("component.descriptive_name");
    this.compVRMF = props.getProperty("component.vrmf");

    RAS.traceText(RASLevel.DEBUG_MAX, "compProdCode: " + this.compProdCode);
    RAS.traceText(RASLevel.DEBUG_MAX, "compAppSupport: " + this.compAppSupport);
    RAS.traceText(RASLevel.DEBUG_MAX, "compDescNameKey: " + this.compDescNameKey);
    RAS.traceText(RASLevel.DEBUG_MAX, "compVRMF: " + this.compVRMF);
    
    if ((this.compProdCode == null) || this.compProdCode.equals("")) {
      throw new CDFMissingDataException("\"component.product_code=" + this.compProdCode + "\" is invalid");
    }

    //  check if this PC is one we want
    RAS.traceText(RASLevel.DEBUG_MAX, "Checking if the PC from this CDF matches the ones we want - desiredPCs: " + desiredPCs);
    
    String checkCompProdCode = this.compProdCode;
    if (GeneralUtil.isWindows()) {
      checkCompProdCode = this.compProdCode.toUpperCase();
    }
    // On Windows the short code is upper-cased before the search; this is a substring test on the
    // whole comma separated list, so a two-letter code matches anywhere in it, including inside a
    // longer entry.
    if (desiredPCs.indexOf(checkCompProdCode) > -1) {
      RAS.traceText(RASLevel.DEBUG_MAX, "We found one we want, keep it");
    } else {
      RAS.traceText(RASLevel.DEBUG_MAX, "\"component.product_code=" + this.compProdCode + "\" is not one we want during this session - desiredPCs:" + desiredPCs);
      throw new CDFUnwantedFileException("\"component.product_code=" + this.compProdCode + "\" is not one we want during this session");
    }

    
    // the component.app_support gives us the second part of the two-part PC code - we need the full PC when we look up entries for install op, vrmf_existing, bin_arch
    if ((this.compAppSupport != null) && !this.compAppSupport.equals("")) {
      
      String checkProdCode = this.compProdCode + this.compAppSupport;
      
      if (GeneralUtil.isWindows()) {
        // On Windows the full code is prefixed with "K" and upper-cased, so a product code "ab"
        // with app support "xyz" is looked up as "KABXYZ"; elsewhere it stays "abxyz".
        checkProdCode = "K" + checkProdCode.toUpperCase();
      }
      RAS.traceText(RASLevel.DEBUG_MAX, "full check code: " + checkProdCode);
      
      // let's check if the full pc is one we want
      if (desiredPCs.indexOf(checkProdCode) > -1) {
        RAS.traceText(RASLevel.DEBUG_MAX, "We found the app support code, keep it, fall through: " + checkProdCode);
        this.fullCompProdCode = checkProdCode;
      } else {
        throw new CDFUnwantedFileException("\"component.product_code=" + this.compProdCode + "\" is not one we want during this session");
      }
      
    } else {
      // without the app support piece, search the desired PCs list for an entry whose
      // product code part matches and use that entry as the fullCompProdCode
      Vector desiredPCsV = GeneralUtil.splitVector(44, desiredPCs);

      boolean foundCode = false;
      
      if (!GeneralUtil.isWindows()) {
        
        for (int i = 0; i < desiredPCsV.size(); i++) {
          String s = (String)desiredPCsV.elementAt(i);
          s = s.trim();
          // Assumes every entry has at least two characters; a shorter entry throws
          // StringIndexOutOfBoundsException. The first two characters are the product code part of
          // the entry.
          String firstTwo = s.substring(0, 2);
          // Entries ending in these suffixes are never taken as the full code on this path, even
          // when their first two characters match.
          if (s.endsWith("tpd") || s.endsWith("tps") || s.endsWith("tms") || s.endsWith("tpw")) {
            // skip it
            continue;
          }
          if (firstTwo.equalsIgnoreCase(compProdCode)) {
            foundCode = true;
            this.fullCompProdCode = s;
            RAS.traceText(RASLevel.DEBUG_MAX, "We found the agent code, keep it, fall through: " + this.fullCompProdCode);
            break;
          }
        }
      
      } else {
        // windows
        
        for (int i = 0; i < desiredPCsV.size(); i++) {
          String s = (String)desiredPCsV.elementAt(i);
          s = s.trim();
          // Windows entries carry a leading "K", so the product code part is characters 1 to 2;
          // for "KABXYZ" this gives "AB". Entries shorter than three characters throw.
          String firstTwo = s.substring(1, 3);
          // Entries with these suffixes are only accepted for the listed product codes and only as
          // the exact entries named below; for every other product code they are skipped.
          if (s.endsWith("WIXEW") || s.endsWith("WICNS") || s.endsWith("WICMS") || s.endsWith("WIXEB")) {
            // these entries are only taken for the CJ, CQ, MS, CW and IW product codes
            if (this.compProdCode.equalsIgnoreCase("CJ") || this.compProdCode.equalsIgnoreCase("CQ") || this.compProdCode.equalsIgnoreCase("MS") ||
                this.compProdCode.equalsIgnoreCase("CW") || this.compProdCode.equalsIgnoreCase("IW")) {
              if (firstTwo.equalsIgnoreCase(compProdCode) && (s.equalsIgnoreCase("KCJWIXEW") || s.equalsIgnoreCase("KCQWICNS") || s.equalsIgnoreCase("KMSWICMS") || s.equalsIgnoreCase("KCWWIXEB")|| s.equalsIgnoreCase("KIWWICNS"))) {
                foundCode = true;
                this.fullCompProdCode = s;
                RAS.traceText(RASLevel.DEBUG_MAX, "We found the agent code, keep it, fall through: " + this.fullCompProdCode);
                break;
              } else {
                continue;
              }
            }
            // skip win 
            continue;
          }
          if (firstTwo.equalsIgnoreCase(compProdCode)) {
            foundCode = true;
            this.fullCompProdCode = s;
            RAS.traceText(RASLevel.DEBUG_MAX, "We found the agent code, keep it, fall through: " + this.fullCompProdCode);
            break;
          }
        }
        
      }
      
      // Reaching here without a match means no desired entry belongs to this product code, so the
      // CDF is rejected just as an unwanted product code would be.
      if (!foundCode) {
        throw new CDFUnwantedFileException("\"component.product_code=" + this.compProdCode + "\" is not one we want during this session");
      }
      
    }


    // check a couple of needed data items and throw an Exception if not found
    if ((this.compDescNameKey == null) || this.compDescNameKey.equals("")) {
      throw new CDFMissingDataException("\"component.descriptive_name=" + this.compDescNameKey + "\" is invalid");
    }

    if ((this.compVRMF == null) || this.compVRMF.equals("")) {
      throw new CDFMissingDataException("\"component.vrmf=" + this.compVRMF + "\" is invalid");
    }

    this.authProdCode = props.getProperty("author.component.product_code");
    this.authDescNameKey = props.getProperty("author.component.descriptive_name");
    this.authVRMF = props.getProperty("author.component.vrmf");

    RAS.traceText(RASLevel.DEBUG_MAX, "authProdCode: " + this.authProdCode);
    RAS.traceText(RASLevel.DEBUG_MAX, "authDescNameKey: " + this.authDescNameKey);
    RAS.traceText(RASLevel.DEBUG_MAX, "authVRMF: " + this.authVRMF);

    // check author info
    if ((this.authProdCode == null) || this.authProdCode.equals("")) {
      throw new CDFMissingDataException("\"author.component.product_code=" + this.authProdCode + "\" is invalid");
    }

    if ((this.authDescNameKey == null) || this.authDescNameKey.equals("")) {
      throw new CDFMissingDataException("\"author.component.descriptive_name=" + this.authDescNameKey + "\" is invalid");
    }

    if ((this.authVRMF == null) || this.authVRMF.equals("")) {
      throw new CDFMissingDataException("\"author.component.vrmf=" + this.authVRMF + "\" is invalid");
    }

    // let's set the callpoints - based on the type passed in (install or config)
    // all callpoints are created and added to a Vector list
    RAS.traceText(RASLevel.DEBUG_MAX, "type: " + type);

    // The type must be exactly "install" or "config"; one Callpoint per configured location is
    // created, in list order, whether or not it is used.
    if (this.type.equals("install")) {
      for (int i = 0; i < Constants.CALLPOINT_INSTALL_LOCATION_LIST.length; i++) {
        Callpoint callpoint = new Callpoint(Constants.CALLPOINT_INSTALL_LOCATION_LIST[i], type, this.props);
        this.callpoints.add(callpoint);
      }
    } else if (this.type.equals("config")) {
      for (int i = 0; i < Constants.CALLPOINT_CONFIG_LOCATION_LIST.length; i++) {
        Callpoint callpoint = new Callpoint(Constants.CALLPOINT_CONFIG_LOCATION_LIST[i], type, this.props);
        this.callpoints.add(callpoint);
      }
    } else {
      PluginProcessing.errorExit(this, "parseNCheckCDF", "Install type is not install or config: " + this.type, 100);
    }
    
    RAS.exit(RASLevel.DEBUG_MID);
  }

  /**
   * Load the CDF contents as a Properties file for reading by the rest of the
   * CDF class
   * 
   * @param cdfFile
   * @throws CDFNotFoundException
   * @throws CDFFormatException
   */
  private void loadCDF(String cdfFile) throws CDFNotFoundException, CDFFormatException
  {

    RAS.entry(RASLevel.DEBUG_MID, cdfFile);

    File cdf = new File(cdfFile);

    // A missing file is reported separately from one that cannot be read or parsed; every read or
    // parse failure becomes CDFFormatException.
    if (cdf.exists()) {
      try {
        InputStream is = new FileInputStream(cdfFile);
        this.props = new Properties();
        // The stream is only closed on success; when load throws, the close is skipped.
        props.load(is);
        is.close();
      } catch (Exception e) {
        RAS.exception(e, "CDF parse problem - not a valid properties file");
        throw new CDFFormatException("CDF parse problem - not a valid properties file");
      }

    } else {
      throw new CDFNotFoundException("CDF not found");
    }

    RAS.exit(RASLevel.DEBUG_MID);
  }

  /**
   * Returns the specific enabled Callpoint for the location passed in from the
   * CDF used to create this CDF object
   * 
   * @param location
   * @return the Callpoint for the location if it is used, otherwise null
   */
  public Callpoint getEnabledLocation(String location)
  {
    Callpoint result = null;
    
    RAS.entry(RASLevel.DEBUG_MID, location);

    for (int i = 0; i < this.callpoints.size(); i++) {
      Callpoint temp = (Callpoint) this.callpoints.elementAt(i);
      // Only the first Callpoint with the given location is checked; if it is not used, the search
      // stops and null is returned even if a later one matches.
      if (location.equals(temp.getLocation())) {
        if (temp.isUsed()) {
          result = temp;
        }
        break;
      }
    }
    RAS.exit(RASLevel.DEBUG_MID, result);
    return result;
  }


  /**
   * The key-value pair is recorded twice: in envProps, where a repeated key replaces the earlier
   * value, and in envList, which keeps every call in order, duplicates included. A null value,
   * such as the existing VRMF of a fresh install, is passed on as empty.
   */
  public void setEnvProperty(String key, String value)
  {
    if (value == null) value = "";
    envProps.setProperty(key, value);
    envList.add(key + "=" + value);
  }

  /**
   * Order follows the Properties hash enumeration, not insertion order; use envListToArray when
   * order or repeated keys matter.
   */
  public String[] envPropsToArray()
  {
    RAS.entry(RASLevel.DEBUG_MID);

    String[] vars = new String[this.envProps.size()];
    int ii = 0;
    Enumeration enu = this.envProps.keys();
    String key = null;
    String value = null;
    while (enu.hasMoreElements()) {
      key = (String) enu.nextElement();
      value = this.envProps.getProperty(key);
      vars[ii] = key + "=" + value;
      ii++;
    }

    RAS.exit(RASLevel.DEBUG_MID);
    return vars;
  }
  
  /**
   * Returns each setEnvProperty call as "key=value" in call order, so a key set twice appears
   * twice.
   */
  public String[] envListToArray()
  {
    RAS.entry(RASLevel.DEBUG_MID);

    String[] vars = new String[this.envList.size()];
    for (int ii = 0; ii < this.envList.size(); ii++) {
      String value = (String)this.envList.elementAt(ii);
      vars[ii] = value;
    }

    RAS.exit(RASLevel.DEBUG_MID);
    return vars;
  }
  
  public void outputPropertiesFile(String fileName)
  {
    RAS.entry(RASLevel.DEBUG_MID, fileName);
    
    try {
      // Only envProps is written, so for a repeated key just its last value is stored.
      FileOutputStream os = new FileOutputStream(fileName);
      try {
        this.envProps.store(os, "");
      } finally {
        os.close();
      }
    } catch (FileNotFoundException e) {
      RAS.exception(e);
      PluginProcessing.errorExit(this, "outputPropertiesFile", "Could not output properties file to pass to callpoint executable: " + fileName, 100);
    } catch (IOException e) {
      RAS.exception(e);
      PluginProcessing.errorExit(this, "outputPropertiesFile", "Could not output properties file to pass to callpoint executable: " + fileName, 100);
    }
    
    RAS.exit(RASLevel.DEBUG_MID);
  }

  public void print(boolean fullInfo)
  {

    RAS.entry(RASLevel.DEBUG_MID, new Boolean(fullInfo));

    RAS.traceText(RASLevel.DEBUG_MAX, "CDF Info");

    RAS.traceText(RASLevel.DEBUG_MAX, "\tfileName: " + this.fileName);
    RAS.traceText(RASLevel.DEBUG_MAX, "\tprops size: " + this.props.size());
    RAS.traceText(RASLevel.DEBUG_MAX, "\ttype: " + this.type);
    RAS.traceText(RASLevel.DEBUG_MAX, "\tbaseCDFDir: " + this.baseCDFDir);
    
    
    RAS.traceText(RASLevel.DEBUG_MAX, "\tComponent info");
    RAS.traceText(RASLevel.DEBUG_MAX, "\t\tproduct code: " + this.compProdCode + " - desc name key: " + this.compDescNameKey + " - VRMF: " + this.compVRMF);

    RAS.traceText(RASLevel.DEBUG_MAX, "\tAuthor info");
    RAS.traceText(RASLevel.DEBUG_MAX, "\t\tproduct code: " + this.authProdCode + " - desc name key: " + this.authDescNameKey + " - VRMF: " + this.authVRMF);

    if (fullInfo) {
      RAS.traceText(RASLevel.DEBUG_MAX, "\tCallpoint info:");
      for (int ii = 0; ii < this.callpoints.size(); ii++) {
        Callpoint temp = (Callpoint) this.callpoints.elementAt(ii);
        temp.print();
      }
    }

    RAS.exit(RASLevel.DEBUG_MID);
  }

  /**
   * Splits the file name into a two-character product code slot and the text after the fourth
   * character up to the next underscore. For "ab_comp-ab_x.cdf" the first slot is "ab", the third
   * piece is "comp-ab", the part after "-" is "ab", so categoryBy is "comp". Names shorter than
   * four characters or with no later underscore throw StringIndexOutOfBoundsException.
   */
  private void setSortCategory() {
    RAS.entry(RASLevel.DEBUG_MID);
    
    String justFile = new File(this.fileName).getName();
    RAS.traceText(RASLevel.DEBUG_MAX, "fileName: " + this.fileName);
    RAS.traceText(RASLevel.DEBUG_MAX, "justFile: " + justFile);
    String firstPCSlot = justFile.substring(0, 2);
    String guessTheRest = justFile.substring(3, justFile.length());
    int index1 = guessTheRest.indexOf('_');
    RAS.traceText(RASLevel.DEBUG_MAX, "firstPC: " + firstPCSlot);
    RAS.traceText(RASLevel.DEBUG_MAX, "restFile: " + guessTheRest);
    RAS.traceText(RASLevel.DEBUG_MAX, "index1: " + index1);
    
    String thirdString = guessTheRest.substring(0, index1);
    RAS.traceText(RASLevel.DEBUG_MAX, "nextPiece: " + thirdString);
    if (thirdString.startsWith("install")) {
      this.categoryBy = "install";
      
    } else if (thirdString.startsWith("comp")) {
      // With no "-" the index is -1, so the whole third piece is compared with the first slot.
      int index2 = thirdString.indexOf('-');
      String thirdStringPC2 = thirdString.substring(index2+1, thirdString.length());
      RAS.traceText(RASLevel.DEBUG_MAX, "index2: " + index2);
      RAS.traceText(RASLevel.DEBUG_MAX, "lastPCPiece: " + thirdStringPC2);
      
      if (firstPCSlot.equals(thirdStringPC2)) {
        this.categoryBy = "comp";
      } else {
        this.categoryBy = "other";
      }
      
    } else {
      RAS.traceText(RASLevel.DEBUG_MAX, "Uh Oh - doesn't have [install] or [comp] in it");
    }

    if (Constants.basePiecePCs.contains(firstPCSlot)) {
      this.categoryType = "base";
    } else {
      this.categoryType = "other";
    }
    
    RAS.traceText(RASLevel.DEBUG_MAX, "categoryBy: " + this.categoryBy);
    RAS.traceText(RASLevel.DEBUG_MAX, "categoryType: " + this.categoryType);
    
    RAS.exit(RASLevel.DEBUG_MID);
    
  }
  
  public String getAuthDescNameKey()
  {
    return authDescNameKey;
  }

  public String getAuthProdCode()
  {
    return authProdCode;
  }

  public String getAuthVRMF()
  {
    return authVRMF;
  }

  public String getCompDescNameKey()
  {
    return compDescNameKey;
  }

  public String getCompProdCode()
  {
    return compProdCode;
  }

  public String getFullCompProdCode()
  {
    return fullCompProdCode;
  }

  public String getCompAppSupport()
  {
    return compAppSupport;
  }

  public String getCompVRMF()
  {
    return compVRMF;
  }

  public String getFileName()
  {
    return fileName;
  }
  
  public void setFileName(String fileName) {
    this.fileName = fileName;
  }
  
  public String getScratchDir()
  {
    return scratchDir;
  }
  /**
   * The directory used is the given one plus the component product code, so this must be called
   * after the CDF has been parsed; the directory is created here.
   */
  public void setScratchDir(String scratchDir)
  {
    this.scratchDir = scratchDir + File.separatorChar + this.compProdCode;
    FileOperations.mkDir(this.scratchDir);
  }

  public String getBaseCDFDir()
  {
    return baseCDFDir;
  }
  public Properties getEnvProps()
  {
    return envProps;
  }

  public String getBinArch()
  {
    return binArch;
  }
  public String getType()
  {
    return type;
  }
  public String getVrmfExisting()
  {
    return vrmfExisting;
  }

  public String getInstallOperation()
  {
    return installOperation;
  }

  public String getCategoryBy() {
    return categoryBy;
  }

  public String getCategoryType() {
    return categoryType;
  }

}
