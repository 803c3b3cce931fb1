/*
 * Runs install plugin processing for one callpoint, driven by a properties file whose path is the
 * first argument. The flow is fixed: process sets up the temp directories and tracing, loads the
 * properties into the shared static dynVars, and optionally clears earlier extractions. It then
 * unpacks plugin jars, builds a CDFSet, runs each enabled callpoint for the listed products, and
 * writes and prints the results. Finally it copies media or logs under CANDLEHOME. When
 * CALLPOINT_LOCATION is "cleanup", only the key file and logs directory are removed. Every step
 * reads the static fields, so the calls must follow the order process uses, and several failures
 * end the JVM with System.exit.
 */
package com.ibm.tivoli.monitoring.install.plugin;

import com.ibm.tivoli.monitoring.install.utils.FileCopyUtil;
import com.ibm.tivoli.monitoring.install.utils.FileOperations;
import com.ibm.tivoli.monitoring.install.utils.GeneralUtil;
import com.ibm.tivoli.monitoring.install.utils.ZipUtil;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/**
 * All members are static and share the fields below, so one process run per JVM is the expected
 * use. Each private step assumes process has already created dynVars and that the earlier steps
 * have filled in the values it reads.
 */
public class PluginProcessing 
{
   /////////////////////////////////////////////////////////////////////////////
   //                             Class Fields                                //
   /////////////////////////////////////////////////////////////////////////////
   
   private final static String className = "PluginProcessing";
   
   /**
    * Created anew at the start of each process call. Until then it is null, so any private step
    * called outside process would fail on its first dynVars access.
    */
   private static DynamicVariables dynVars = null;
   /**
    * Replaced by loadCDFs. Both processCallpoints and processReturnStatus read it, so they only
    * work after loadCDFs has run in the same pass.
    */
   private static CDFSet cdfSet = null;

   // Set when tracing to std out has been requested
   private static boolean stdOutAsWell = false;
   /**
    * Turned on by preInitialize when the pause flag file exists, and read by pauseReadString.
    * Nothing shown here turns it back off.
    */
   private static boolean pauseStringFlag = false;
   /**
    * Set only when CALLPOINT_LOCATION is exactly "cleanup". process then skips extraction and
    * callpoint work and runs wrapUpFinal alone. Nothing shown here resets it.
    */
   private static boolean finalCallSet    = false;
   
   
   /////////////////////////////////////////////////////////////////////////////
   //                        private Class Methods                            //
   /////////////////////////////////////////////////////////////////////////////
   
   private static int preInitialize() {
      // Builds the temp directory tree in dynVars and starts RAS logging. It must run before
      // anything else, because dynVars already has to exist when TEMP_OVERRIDE_DIR is set.
      // Whenever it returns, it returns 0, because its one failure case ends the JVM instead.
      RAS.entry(com.ibm.tivoli.monitoring.install.utils.ras.RASLevel.DEBUG_MID);
      int rc = 0;
      String programTmpDir = "";
      // An empty or unset PLUGIN_TMP_OVERRIDE_DIR falls back to FileOperations.getTempDir. Example
      // on Unix: an override of "/opt/tmp" gives PROGRAM_TEMP_DIR "/opt/tmp/plugin_tmp" and
      // TEMP_OVERRIDE_DIR "/opt/tmp".
      String shortProgramTmpDir = System.getProperty("PLUGIN_TMP_OVERRIDE_DIR");
      if (shortProgramTmpDir == null || shortProgramTmpDir.equals("")) {
         // Get the tmp location
         programTmpDir = FileOperations.getTempDir("plugin_tmp");
      } else {
         programTmpDir = shortProgramTmpDir+File.separatorChar+"plugin_tmp";  // ...../plugin_tmp
         dynVars.setTEMP_OVERRIDE_DIR(shortProgramTmpDir);                   // .....
      }
      
      // If we didn't get a tmp location then this is bad and we're done
      if (programTmpDir == null || programTmpDir.equals("")) {
         // RAS.initLogging has not run yet at this point, so the reason reaches the user only on
         // stdout before the exit with status 100.
         System.out.println("Install plugin processing: An error has occurred - Reason: Could not get temporary directory");
         System.out.println("Install plugin processing: Exiting...");
         RAS.exit(RASLevel.DEBUG_MID, "Exiting by System.exit(100)");
         System.exit(100);
      } else {
         dynVars.setPROGRAM_TEMP_DIR(programTmpDir);    // ......./plugin_tmp
      }
      
      // Set the temp location for logs and create it
      String programTmpLogDir = programTmpDir+File.separatorChar+"logs";      // ......../logs
      // The logs directory is created before RAS.initLogging receives it, so the trace file has
      // somewhere to be written.
      FileOperations.mkDir(programTmpLogDir);
      dynVars.setPROGRAM_TEMP_LOG_DIR(programTmpLogDir);
      
      // Set the temp location for plugins and create it
      String programTmpPluginsDir = programTmpDir+File.separatorChar+"plugins";         // ......../plugins
      FileOperations.mkDir(programTmpPluginsDir);
      dynVars.setPROGRAM_TEMP_PLUGINS_DIR(programTmpPluginsDir);
      
      // If the System property is set for STD out tracing, turn it on
      String stdOutKey = "ITM_INSTALL_PLUGIN_TRACE_STDOUT";
      String stdOutLine = System.getProperty(stdOutKey);
      // Any non-empty value turns stdout tracing on, including a value such as "false".
      if (stdOutLine!= null && !stdOutLine.equals("")) {
         stdOutAsWell = true;
      }
      
      // If the flag file exists under the temp dir, turn on STD out tracing as well
      String tmpUserHomeDir = FileOperations.getTempDir();
      String stdOutFile = tmpUserHomeDir+File.separatorChar+"plugin_stdout_flag.file";
      File stdOut = new File(stdOutFile);
      if (stdOut.exists()) {
         stdOutAsWell = true;
      }
    
      // If the pause flag file exists under the temp dir, processing waits for the return key at each step
      // so a debugger can be attached and the code stepped through
      String pauseStringFile = tmpUserHomeDir+File.separatorChar+"plugin_pause_flag.file";
      File pauseStringF = new File(pauseStringFile);
      if (pauseStringF.exists()) {
         pauseStringFlag = true;
      }
      // This runs only after both stdout checks, so either the system property or the flag file
      // reaches the logging setup.
      RAS.initLogging(programTmpLogDir, stdOutAsWell);
      
      RAS.traceText(RASLevel.DEBUG_MAX, "stdOutFileCheck file: "+stdOutFile);
      RAS.traceText(RASLevel.DEBUG_MAX, "pauseFileCheck file: "+pauseStringFile);
      RAS.traceText(RASLevel.DEBUG_MAX, "stdOutAsWell check: "+stdOutAsWell);
      RAS.traceText(RASLevel.DEBUG_MAX, "pauseStringFlag check: "+pauseStringFlag);

      RAS.exit(RASLevel.DEBUG_MID, rc);
      return rc;
   }
   
   /**
    * Must run after checkAndSetParams, because cleanPreviousRuns decides what to do from
    * CALLPOINT_TYPE and CALLPOINT_LOCATION, which that method stores in dynVars.
    */
   private static void initialize() {
      RAS.entry(com.ibm.tivoli.monitoring.install.utils.ras.RASLevel.DEBUG_MID);

      dynVars.initialize();
      
      // -- Clean the plug dir if necessary --
      cleanPreviousRuns();

      RAS.exit(RASLevel.DEBUG_MID);
   }
   
   /**
    * Decides whether to empty PROGRAM_TEMP_PLUGINS_DIR before new jars are unpacked into it. Type
    * "install" with location "preconfirm" cleans, type "config" with location "preconfig" cleans
    * unless the umbrella flag is set, and type "uninstall" cleans at any location. Every other
    * pair leaves the directory alone. For example, type "config" at "postconfig" keeps its
    * contents.
    */
   private static void cleanPreviousRuns() 
   {
      RAS.entry(com.ibm.tivoli.monitoring.install.utils.ras.RASLevel.DEBUG_MID);
      
      File deleteContentsDir = null;
      boolean cleanupFlag = false;
      
      // checkAndSetParams exits the JVM when INSTALL_TYPE or CALLPOINT_LOCATION is missing or
      // empty. Both values are therefore non-null here, and the equals calls below cannot fail on
      // null.
      String callpointType = dynVars.getCALLPOINT_TYPE();
      String callpointLocation = dynVars.getCALLPOINT_LOCATION();
      
      RAS.traceText(RASLevel.DEBUG_MAX, "callpointType: "+callpointType);
      RAS.traceText(RASLevel.DEBUG_MAX, "callpointLocation: "+callpointLocation);
      
      RAS.traceText(RASLevel.DEBUG_MAX, "dynVars.getCALLPOINT_LOCATION: "+dynVars.getCALLPOINT_LOCATION());
      RAS.traceText(RASLevel.DEBUG_MAX, "dynVars.getPROGRAM_TEMP_PLUGINS_DIR: "+dynVars.getPROGRAM_TEMP_PLUGINS_DIR());
      
      // INSTALL
      if (callpointType.equals("install")) {
         RAS.traceText(RASLevel.DEBUG_MAX, "callpointType is install");
         if (dynVars.getCALLPOINT_LOCATION().equals("preconfirm")) {
            RAS.traceText(RASLevel.DEBUG_MAX, "callpoint location is preconfirm");
            RAS.traceText(RASLevel.DEBUG_MAX, "we need to clean out from previous run");
            cleanupFlag = true;
         }
         
      } 
      // CONFIG
      else if (callpointType.equals("config")) {
         RAS.traceText(RASLevel.DEBUG_MAX, "callpointType is config");
         if (dynVars.getCALLPOINT_LOCATION().equals("preconfig")) {
            RAS.traceText(RASLevel.DEBUG_MAX, "callpoint location is preconfig");
            if (! dynVars.isUmbrellaFlag()) {
               RAS.traceText(RASLevel.DEBUG_MAX, "we are NOT under an umbrella install");
               RAS.traceText(RASLevel.DEBUG_MAX, "we need to clean out from previous run");
               cleanupFlag = true;
            } else {
               RAS.traceText(RASLevel.DEBUG_MAX, "we ARE under an umbrella install - don't want to clean now");
            }
         }
      }
      // UNINSTALL
      else if (callpointType.equals("uninstall")) {
         RAS.traceText(RASLevel.DEBUG_MAX, "callpointType is uninstall");
         cleanupFlag = true;
      }
         
      if (cleanupFlag) {
         RAS.traceText(RASLevel.DEBUG_MAX, "OK, we need to clean out previous runs");
         deleteContentsDir = new File (dynVars.getPROGRAM_TEMP_PLUGINS_DIR());
         RAS.traceText(RASLevel.DEBUG_MAX, "Delete contents dir: "+deleteContentsDir.toString());
         // If the dir doesn't exist, its fine, don't sweat it - move on
         if (! deleteContentsDir.exists()) {
            RAS.traceText(RASLevel.DEBUG_MAX, "Delete contents dir doesn't exist - we won't try and delete files");
         } else { // Dir exists - so lets start deleting under it
            RAS.traceText(RASLevel.DEBUG_MAX, "Delete contents dir does exist - we will try and delete files");
            // A failure while deleting is only logged. Processing then continues with whatever
            // files remain in the plugins directory.
            try {
               FileCopyUtil.deleteFilesRecursive(deleteContentsDir);
            } catch (Exception anExp) {
               RAS.exception(anExp);
            }
         }
      } else {
         RAS.traceText(RASLevel.DEBUG_MAX, "We do NOT need to clean out previous runs");
      }
      
      RAS.exit(RASLevel.DEBUG_MID);
   }
   
   /**
    * Lists files under PLUGINS_ROOT through FileOperations.getRecurseiveFileList, using the single
    * pattern "e:.jar" and the flag false. Each entry whose string contains "plugin" in any letter
    * case is unpacked into PROGRAM_TEMP_PLUGINS_DIR. An empty list is only traced, and later steps
    * then find no CDFs.
    */
   private static void extractPlugins() 
   {
      RAS.entry(com.ibm.tivoli.monitoring.install.utils.ras.RASLevel.DEBUG_MID);
      
      Vector pluginsList = new Vector();
      
      Vector exclusionPatterns = new Vector();
      exclusionPatterns.add("e:.jar");
      
      String jarSearchDir = dynVars.getPLUGINS_ROOT();
      
      RAS.traceText(RASLevel.DEBUG_MAX, "PLUGIN_ROOT dir to get list of jar files from: "+jarSearchDir);
      pluginsList = FileOperations.getRecurseiveFileList(jarSearchDir, exclusionPatterns, false);
      
      RAS.traceText(RASLevel.DEBUG_MAX, "Size of jar list found under the plugs dir: "+pluginsList.size());
      if (pluginsList.size() == 0) {
         RAS.traceText(RASLevel.DEBUG_MAX, "No jars found at our search dir - that's OK, unless there are some that shoudl be there: "+jarSearchDir);
      }
    
      for (int i = 0; i < pluginsList.size(); i++) {
         String aJar = (String) pluginsList.elementAt(i);
         RAS.traceText(RASLevel.DEBUG_MAX, "Plugin jar file: "+aJar);
         // The whole entry string is tested, not just the file name. "/media/KOY_Plugin.jar"
         // matches because its lower-cased form contains "plugin", and a path that only has
         // "plugin" in a directory name also matches.
         if ( aJar.toLowerCase().indexOf("plugin") != -1 ) {
            RAS.traceText(RASLevel.DEBUG_MAX, "Including this file - its for this platform: "+aJar);
            RAS.traceText(RASLevel.DEBUG_MAX, "Uncompressing filename ["+aJar+"] to dir: "+dynVars.getPROGRAM_TEMP_PLUGINS_DIR());
            // Every matching jar is unpacked into the same shared directory. That directory is
            // what loadCDFs hands to CDFSet when it searches for CDF files.
            ZipUtil.extractZipFiles(dynVars.getPROGRAM_TEMP_PLUGINS_DIR(), aJar);
         } else {
            RAS.traceText(RASLevel.DEBUG_MAX, "Excluding this file - its for this platform: "+aJar);
         }
         RAS.traceText(RASLevel.DEBUG_MAX, "Extract complete for: "+aJar);
      }
      
      RAS.exit(RASLevel.DEBUG_MID);
   }
   
   // Method where we take all the CDFs and we load them into our own structures 
   private static void loadCDFs(boolean uninstall) {
      // process passes true when CALLPOINT_LOCATION equals "uninstall" in any case. The CDFSet
      // then receives UNINSTALL_PRODUCTS instead of SELECTED_PRODUCTS, together with the
      // per-product properties that checkAndSetParams stored through setArgPCInfo.
      RAS.entry(com.ibm.tivoli.monitoring.install.utils.ras.RASLevel.DEBUG_MID);

      // Here we create our CDFSet
      if (!uninstall) {
         cdfSet = new CDFSet(dynVars.getPROGRAM_TEMP_PLUGINS_DIR(), dynVars.getCALLPOINT_TYPE(),dynVars.getArgPCInfo(), dynVars.getSELECTED_PRODUCTS(), dynVars);
      } else {
        cdfSet = new CDFSet(dynVars.getPROGRAM_TEMP_PLUGINS_DIR(), dynVars.getCALLPOINT_TYPE(),dynVars.getArgPCInfo(), dynVars.getUNINSTALL_PRODUCTS(), dynVars); 
      }
      RAS.traceText(RASLevel.DEBUG_MAX, "CDFSet created - num CDFs found: "+cdfSet.getCDFs().size());
      // Finding no CDFs is not treated as an error. processCallpoints and processReturnStatus then
      // loop over an empty Vector and do nothing.
      if (cdfSet.getCDFs().size() == 0) {
         RAS.traceText(RASLevel.DEBUG_MAX, "No CDFs found or each CDF file had an exception/error while processing them");
      }
      
      cdfSet.print();
    
      RAS.exit(RASLevel.DEBUG_MID);
   }
   
   /**
    * For each CDF whose full component product code appears in the active product list, runs the
    * callpoint enabled for the current location through
    * PluginProcessingExecution.executeCallpoint. processReturnStatus later reads the attempted
    * flag, success flag, return code and result strings from the same Callpoint objects.
    */
   private static void processCallpoints() {
      RAS.entry(com.ibm.tivoli.monitoring.install.utils.ras.RASLevel.DEBUG_MID);
      
      Vector cdfs = cdfSet.getCDFs();
      CDF aCdf = null;
      
      RAS.traceText(RASLevel.DEBUG_MAX, "We retrieved a list of CDFs: "+cdfs.size());
    
      for (int i = 0; i < cdfs.size(); i++) 
      {
         aCdf = (CDF) cdfs.elementAt(i);
         
         RAS.traceText(RASLevel.DEBUG_MAX, "CDF filename: "+aCdf.getFileName());
         
         String prodCode = aCdf.getFullCompProdCode();
         String selectedPCs = "";
         // Uses the same case-insensitive "uninstall" test that process applies when it chooses
         // the list for loadCDFs, so the CDFs and the matching list come from the same product
         // set.
         if (!dynVars.getCALLPOINT_LOCATION().equalsIgnoreCase("uninstall")) {
            selectedPCs = dynVars.getSELECTED_PRODUCTS();
         } else {
            selectedPCs = dynVars.getUNINSTALL_PRODUCTS();
         }
         
         RAS.traceText(RASLevel.DEBUG_MAX, "Products which plugins will be processed : "+selectedPCs);
         
         // The code must equal one of the comma separated items. For example, the code "ko" does
         // not match a list of "koy,kux".
         if (isInProdList(prodCode, selectedPCs)) {
            RAS.traceText(RASLevel.DEBUG_MAX, "CompProdCode ["+prodCode+"] is in that selected list: "+selectedPCs+" - processing it");
            // A null result means this CDF has no enabled callpoint for the current location, so
            // nothing is run for it.
            Callpoint aCP = aCdf.getEnabledLocation(dynVars.getCALLPOINT_LOCATION());
            if (aCP != null) {
               // Log to a per-product file while the callpoint runs, then switch back
               RAS.changeLoggingMode(2);
               // The per-product log directory uses getCompProdCode, while the match above uses
               // getFullCompProdCode. If executeCallpoint throws, the exception leaves this loop
               // and reaches process, skipping the switch back to mode 1 and any remaining CDFs.
               RAS.setManualLogDir(dynVars.getSESSION_DIR() + File.separatorChar + aCdf.getCompProdCode());
               PluginProcessingExecution.executeCallpoint(aCdf, aCP, dynVars);
               RAS.changeLoggingMode(1);
            } else {
            RAS.traceText(RASLevel.DEBUG_MAX, "We retrieved a CP that DOESN'T match:");
            }
         } else {
            RAS.traceText(RASLevel.DEBUG_MAX, "CompProdCode ["+prodCode+"] is NOT in that selected list: "+selectedPCs+" - not processing it");
         }

      }
    
      RAS.exit(RASLevel.DEBUG_MID);
   }
   
   /**
    * Splits the list at character code 44, which is a comma, trims each piece and compares it
    * exactly and case-sensitively with prodCode, which is not trimmed. Example: prodCode "ko" with
    * list "koy, ux ,ko" gives pieces "koy", " ux " and "ko", and the third matches after trimming,
    * so the result is true.
    */
   private static boolean isInProdList(String prodCode, String prodList) {
      Vector items = GeneralUtil.splitVector(44, prodList);
      for (int i = 0; i < items.size(); i++) {
         if (((String) items.elementAt(i)).trim().equals(prodCode)) {
            return true;
         }
      }
      return false;
   }
   
   /**
    * Appends one block to the results file for each CDF whose callpoint was attempted, succeeded,
    * and returned at least one string. Each block holds the description key, a blank line,
    * "INST_COMP_PLUGIN_RETURN_CODE:" followed by the code, another blank line, and then the result
    * strings in order. All other CDFs are only traced.
    */
   private static void processReturnStatus() {
      RAS.entry(com.ibm.tivoli.monitoring.install.utils.ras.RASLevel.DEBUG_MID);
      
      Vector cdfs = cdfSet.getCDFs();
      CDF aCdf = null;
      Callpoint cp = null;
      
      String compProdCode = "";
      String authProdCode = "";
      String cdfLocation  = "";
      boolean executionAttempted;
      boolean executionSuccessful;
      Vector resultsVector;
      
      cp = null;   
      
      // Example: type "install" at location "postinstall" gives
      // "<PROGRAM_TEMP_LOG_DIR>/plugin_results_install-postinstall.out". displayReturnStatus
      // builds the same name, so the two expressions must stay identical.
      String returnFileName = dynVars.getPROGRAM_TEMP_LOG_DIR()+File.separatorChar+"plugin_results_"+dynVars.getCALLPOINT_TYPE()+"-"+dynVars.getCALLPOINT_LOCATION()+".out";
      RAS.traceText(RASLevel.DEBUG_MAX, "Results return file: "+returnFileName);

      for (int i = 0; i < cdfs.size(); i++) 
      {
         aCdf = (CDF) cdfs.elementAt(i);
    
         cp = aCdf.getEnabledLocation(dynVars.getCALLPOINT_LOCATION());
         
         compProdCode = aCdf.getCompProdCode();
         authProdCode = aCdf.getAuthProdCode();
         
         if (cp != null) {
            cdfLocation = cp.getLocation();
            
            RAS.traceText(RASLevel.DEBUG_MAX, "CP we retrived => compPC: "+compProdCode+" - authPC: "+authProdCode+" - cdLoc: "+cdfLocation);
            
            executionAttempted = cp.isExecutionAttempted();
            if (executionAttempted) 
            {
               RAS.traceText(RASLevel.DEBUG_MAX, "\tExecution was attempted: "+executionAttempted);
               
               executionSuccessful = cp.isExecutionSuccessful();
               String returnCode = cp.getReturnCode();
               resultsVector = cp.getExecutionResults();
               // Success with an empty result list writes nothing. Such a component therefore adds
               // no block and does not, on its own, cause the results banner to be printed.
               if (executionSuccessful && (resultsVector.size() > 0)) 
               {
                  RAS.traceText(RASLevel.DEBUG_MAX, "\tExecution was successful: "+executionSuccessful);
                  RAS.traceText(RASLevel.DEBUG_MAX, "\tReturn Code of plugin: "+returnCode);
                  RAS.traceText(RASLevel.DEBUG_MAX, "\tReturn strings: ");
                  
                  // Every write appends, so an earlier file with the same type and location keeps
                  // its old blocks. Only wrapUpFinal, which deletes the logs directory, removes
                  // it.
                  FileOperations.writeLineToFile(aCdf.getCompDescNameKey(), returnFileName, true);
                  FileOperations.writeLineToFile("", returnFileName, true);
                  FileOperations.writeLineToFile("INST_COMP_PLUGIN_RETURN_CODE:"+returnCode, returnFileName, true);
                  FileOperations.writeLineToFile("", returnFileName, true);
                  for (int j = 0; j < resultsVector.size(); j++) 
                  {
                     String aReturnString = (String) resultsVector.elementAt(j);
                     RAS.traceText(RASLevel.DEBUG_MAX, "\t\t"+j+": "+aReturnString);
                     FileOperations.writeLineToFile(aReturnString, returnFileName, true);
                  }

               } else {
                  RAS.traceText(RASLevel.DEBUG_MAX, "\tExecution was NOT successful: "+executionSuccessful);
               }
            } else {
               RAS.traceText(RASLevel.DEBUG_MAX, "\tExecution was NOT attempted: "+executionAttempted);
            }
         } else {
         RAS.traceText(RASLevel.DEBUG_MAX, "We retrieved a CP that DOESN'T match:");
         }

      }
      
      RAS.exit(RASLevel.DEBUG_MID);
   }
    
   /**
    * Prints the whole results file between banner lines, but only if processReturnStatus wrote at
    * least one block. When no block was written, the file may not exist and nothing is printed.
    */
   private static void displayReturnStatus() {
      RAS.entry(com.ibm.tivoli.monitoring.install.utils.ras.RASLevel.DEBUG_MID);
      
      // Check if the return file exists - if so, read it, then output it to std out
      String masterReturnFile = dynVars.getPROGRAM_TEMP_LOG_DIR()+File.separatorChar+"plugin_results_"+dynVars.getCALLPOINT_TYPE()+"-"+dynVars.getCALLPOINT_LOCATION()+".out";
      RAS.traceText(RASLevel.DEBUG_MAX, "masterReturnFile: ["+masterReturnFile+"]");
      
      File f = new File(masterReturnFile);
      if (f.exists()) 
      {
         String fileText = FileOperations.readFileToString(masterReturnFile);
         System.out.println("");System.out.println("");
         System.out.println("Install Plugin Processing ======================================================");
         System.out.println("");System.out.println("One or more components has some information for you to know:");System.out.println("");System.out.println(fileText);System.out.println("");System.out.println("");System.out.println("================================================================================");System.out.println("");System.out.println("");
      }
      
      RAS.exit(RASLevel.DEBUG_MID);
   }
   
   /**
    * Does two separate copies. At "postinstall" on non-Windows systems, the install media is
    * copied into CANDLEHOME/InstallITM. The temp logs directory goes to
    * CANDLEHOME/InstallITM/plugin/executionEvents/logs for "postconfig" with type "install", and
    * for "postconfig" or "discovery" with type "config" when the umbrella flag is off.
    */
   private static void wrapUp() {
      RAS.entry(com.ibm.tivoli.monitoring.install.utils.ras.RASLevel.DEBUG_MID);
      
      // Post-install needs to copy the files from the install media
      RAS.traceText(RASLevel.DEBUG_MAX, "CALLPOINT_LOCATION: "+dynVars.getCALLPOINT_LOCATION());
      if (dynVars.getCALLPOINT_LOCATION().equals("postinstall")) {
         RAS.traceText(RASLevel.DEBUG_MAX, "CALLPOINT_LOCATION is POSTINSTALL: "+dynVars.getCALLPOINT_LOCATION());
         // Copy files as needed
         String sourceDir = dynVars.getINSTALL_MEDIA_ROOT();
         String targetDir = dynVars.getCANDLEHOME()+File.separatorChar+"InstallITM"+File.separatorChar;
         
         File source = new File(sourceDir);
         File target = new File(targetDir);
         // The target is created before the existence test below. Whether the copy runs therefore
         // depends mainly on whether INSTALL_MEDIA_ROOT exists.
         FileOperations.mkDir(targetDir);
         RAS.traceText(RASLevel.DEBUG_MAX, "Will copy files from");
         RAS.traceText(RASLevel.DEBUG_MAX, "\tcopy sourceDir: "+sourceDir);
         RAS.traceText(RASLevel.DEBUG_MAX, "\tcopy targetDir: "+targetDir);
 
         if(!GeneralUtil.isWindows()) {
            RAS.traceText(RASLevel.DEBUG_MAX, "This is unix, we need to copy the plugin files from teh media up to the candlehome/InstallITM");
            if (source.exists() && target.exists()) {
               try {
                  RAS.traceText(RASLevel.DEBUG_MAX, "Target and dir exist - go ahead and copy");
                  // Copy failures are logged with their stack trace and processing goes on to the
                  // postconfig check, so a failed media copy does not stop the logs copy.
                  FileCopyUtil.copyFilesRecursive(source, target);
               } catch (Exception anExp) {
                  RAS.exception(anExp);
                  RAS.traceText(RASLevel.DEBUG_MAX, "Exception thrown from class we ran - message: "+anExp.getMessage());
                  String stackTrace = PluginProcessingExecution.stack2string(anExp);
                  RAS.traceText(RASLevel.DEBUG_MAX, "Exception thrown from class we ran - stack trace: "+stackTrace);
               } 
            } else {
                  RAS.traceText(RASLevel.DEBUG_MAX, "Either INSTALL_MEDIA_DIR doesn't exists, or CANDLEHOME/InstallITM doesn't exist - cannot copy");
            }
            RAS.traceText(RASLevel.DEBUG_MAX, "Done with the base install-postinstall copy");
         } else {
            RAS.traceText(RASLevel.DEBUG_MAX, "This is Windows, we don't need to copy files from the install media to the candlehome/InstallITM");
         }
      }  // end the postinstall copy
      
      // Post-config copy needs to happen in various scenarios
      boolean doCopy = false;
      if (dynVars.getCALLPOINT_LOCATION().equals("postconfig")) 
      {
         RAS.traceText(RASLevel.DEBUG_MAX, "we hit postconfig - now depending on other info, we need to copy files");
         
         String type = dynVars.getCALLPOINT_TYPE();
         RAS.traceText(RASLevel.DEBUG_MAX, "callpointType: "+type);   
         // INSTALL
         if (type.equals("install")) 
         {
            RAS.traceText(RASLevel.DEBUG_MAX, "callpointType=install");
            doCopy = true;
         } 
         // CONFIG
         else if (type.equals("config")) {
            // Under an umbrella install a config postconfig does not copy logs. Example: type
            // "config" at "postconfig" with the umbrella flag true leaves doCopy false.
            if (dynVars.isUmbrellaFlag()) {
               RAS.traceText(RASLevel.DEBUG_MAX, "callpointType=config & umbrellaFlag = true ===> no copy");
            } else {
               RAS.traceText(RASLevel.DEBUG_MAX, "callpointType=config & umbrellaFlag = false ===> copy");
               doCopy = true;
            }
         }
      }
      // A config discovery outside an umbrella install also copies the files
      if (dynVars.getCALLPOINT_LOCATION().equals("discovery") &&
          dynVars.getCALLPOINT_TYPE().equals("config") &&
          dynVars.isUmbrellaFlag() == false) 
       {
          RAS.traceText(RASLevel.DEBUG_MAX, "callpointType=discovery & umbrellaFlag = false ===> copy");
          doCopy = true;
          
        }
      
      if (doCopy) 
      {
         RAS.traceText(RASLevel.DEBUG_MAX, "copyFiles = true");
         RAS.traceText(RASLevel.DEBUG_MAX, "CALLPOINT_LOCATION is POSTCONFIG: "+dynVars.getCALLPOINT_LOCATION());
         String sourceDir = dynVars.getPROGRAM_TEMP_LOG_DIR();
         String targetDir = dynVars.getCANDLEHOME()+File.separatorChar+"InstallITM"+File.separatorChar+"plugin"+File.separatorChar+"executionEvents"+File.separatorChar+"logs";
         
         File source = new File(sourceDir);
         File target = new File(targetDir);
         FileOperations.mkDir(targetDir);
         
         RAS.traceText(RASLevel.DEBUG_MAX, "Will copy files from temp logs dir to CANDLEHOME dir");
         RAS.traceText(RASLevel.DEBUG_MAX, "\tsourceDir: "+sourceDir);
         RAS.traceText(RASLevel.DEBUG_MAX, "\ttargetDir: "+targetDir);
        
         RAS.traceText(RASLevel.DEBUG_MAX, "Copy save files first - NO MORE TRACING AFTER THIS LINE");
         // saveFiles copies the same logs into KEY_DATE_DIR before the recursive copy to
         // CANDLEHOME.
         saveFiles();
         try {
            FileCopyUtil.copyFilesRecursive(source, target);
         } catch (IOException anExp) {
            RAS.exception(anExp, "Unable to copy temp logs dir to CANDLEHOME");
            System.out.println("Unable to copy temp logs dir to CANDLEHOME");
         }
      }
      
      RAS.exit(RASLevel.DEBUG_MID);
   }
   
   /**
    * Runs instead of the normal flow when the location is "cleanup". It removes the key file named
    * after the callpoint type and then the temp logs directory. Example: type "install" gives
    * "<PROGRAM_TEMP_DIR>/itm_inst_plugin-install.key".
    */
   private static void wrapUpFinal() {
      RAS.entry(com.ibm.tivoli.monitoring.install.utils.ras.RASLevel.DEBUG_MID);
      
      //delete the keyfile and logs dir
      String callpointType = dynVars.getCALLPOINT_TYPE();
      String keyFileName = dynVars.getPROGRAM_TEMP_DIR()+File.separatorChar+"itm_inst_plugin-"+callpointType+".key";
      File keyFile = new File(keyFileName);
      if (keyFile.exists()) {
         // The boolean returned by delete is not checked, so a file that exists but cannot be
         // deleted produces no trace.
         keyFile.delete();
      } else {
         RAS.traceText(RASLevel.DEBUG_MAX, "Unable to delete plugin processing keyfile: "+keyFileName);
      }
      
      // delete the logs dir
      String logsDirName = dynVars.getPROGRAM_TEMP_LOG_DIR();
      File logsDir = new File(logsDirName);
      try {
         // This also removes the results file, so the next run for the same type and location
         // starts without old blocks.
         FileCopyUtil.deleteFilesRecursive(logsDir);
      } catch (IOException anExp) {
         RAS.exception(anExp, "Unable to copy temp logs dir to CANDLEHOME");
         System.out.println("Unable to copy temp logs dir to CANDLEHOME");
      }
      
      RAS.exit(RASLevel.DEBUG_MID);
   }
   
   /**
    * Copies each file found under the temp logs directory into KEY_DATE_DIR without its
    * subdirectory path. Files with the same name in different subdirectories overwrite one
    * another, and the last one in list order wins. With no files, the target directory is never
    * created.
    */
   private static void saveFiles() {
      RAS.entry(com.ibm.tivoli.monitoring.install.utils.ras.RASLevel.DEBUG_MID);
      
      String sourceDir = dynVars.getPROGRAM_TEMP_LOG_DIR();
      String targetDir = dynVars.getKEY_DATE_DIR();
      
      Vector files = FileOperations.getRecurseiveFileList(sourceDir, null, false);
      for (int i = 0; i < files.size(); i++) {
         String srcFile = (String) files.elementAt(i);
         File sourceFile = new File(srcFile);
         String justFileName = sourceFile.getName();
         String fullTargetFileName = targetDir+File.separatorChar+justFileName;
         File targetFile = new File(fullTargetFileName);
         FileOperations.mkDir(targetDir);
         try {
            // Each file is copied in its own try, so one failed copy is reported and the remaining
            // files are still attempted.
            FileCopyUtil.copyFiles(sourceFile, targetFile);
         } catch (IOException anExp) {
            RAS.exception(anExp, "Unable to copy temp files under %TEMP%/plugin_tmp/logs to keydate dir");
            System.out.println("Unable to copy temp files under %TEMP%/plugin_tmp/logs to keydate dir");
         }
      }
      
      RAS.exit(RASLevel.DEBUG_MID);
   }
   
   /**
    * args[0] must be the path of a properties file. If args is empty, loggingCheck stays null and
    * the required paramCheck exits with status 100 before args[0] is read. The method then
    * validates the fixed keys into dynVars and collects the per-product keys into a Properties
    * object for setArgPCInfo.
    */
   private static void checkAndSetParams(String []args) {
      RAS.entry(com.ibm.tivoli.monitoring.install.utils.ras.RASLevel.DEBUG_MID, args);
      
      boolean checkRc     = false;
      String aVal         = "";
      String loggingCheck = null;
      
      if (args.length > 0) {
         loggingCheck = args[0];
      }
      // verify the rest of the params and set all of them in dynamic variables
      checkRc = paramCheck(loggingCheck, true, "PARAM_FILE");
      String propFile = args[0];
      
      // WINDOWS SPECIFIC AFTER FIXING THE PROPERTIES FILE .... continue
      if (checkRc) 
      {
         File propsFile = new File(propFile);
         RAS.traceText(RASLevel.DEBUG_MAX, "param pass properties file : "+propFile);
         // On Windows, the file is first copied to a "-BAK" sibling and then rewritten with every
         // backslash changed to a forward slash, before the properties are read from it.
         fixWinPropFile(propFile);
         Properties props  = null;
         if (propsFile.exists()) {
            props = GeneralUtil.readProperties(propFile);
         } else {
            // errorExit ends the JVM, so props is always non-null when the getProperty calls below
            // run.
            errorExit(className, "checkAndSetParams", "Properties files are missing - this means some sort of packaging or install issue", 100);
         }
         
         // ITM_HOME, INSTALL_MEDIA_ROOT, INSTALL_TYPE, CALLPOINT_LOCATION and COMP_ARCH are
         // required, and a missing or empty value exits with status 100. The four product lists
         // and SILENT are optional and are stored only when non-empty.
         String itm_home = props.getProperty("ITM_HOME");
         String execution_location = props.getProperty("EXECUTION_LOCATION");
         String install_media_root = props.getProperty("INSTALL_MEDIA_ROOT");
         String install_type = props.getProperty("INSTALL_TYPE");
         String callpoint_location = props.getProperty("CALLPOINT_LOCATION");
         String comp_arch = props.getProperty("COMP_ARCH");
         String installed_prods = props.getProperty("INSTALLED_PRODUCTS");
         String available_prods = props.getProperty("AVAILABLE_PRODUCTS");
         String selected_prods = props.getProperty("SELECTED_PRODUCTS");
         String uninstall_prods = props.getProperty("UNINSTALL_PRODUCTS");
         String silent_flag = props.getProperty("SILENT");
         props.getProperty("FINALCALL");
         
         RAS.traceText(RASLevel.DEBUG_MAX, " properties loaded: "+props);
         RAS.traceText(RASLevel.DEBUG_MAX, " property loaded - ARG_ITM_HOME: "+itm_home);
         RAS.traceText(RASLevel.DEBUG_MAX, " property loaded - ARG_EXECUTION_LOCATION: "+execution_location);
         RAS.traceText(RASLevel.DEBUG_MAX, " property loaded - ARG_INSTALL_MEDIA_ROOT: "+install_media_root);
         RAS.traceText(RASLevel.DEBUG_MAX, " property loaded - ARG_INSTALL_TYPE: "+install_type);
         RAS.traceText(RASLevel.DEBUG_MAX, " property loaded - ARG_CALLPOINT_LOCATION: "+callpoint_location);
         RAS.traceText(RASLevel.DEBUG_MAX, " property loaded - ARG_COMP_ARCH: "+comp_arch);
         RAS.traceText(RASLevel.DEBUG_MAX, " property loaded - ARG_INSTALLED_PRODUCTS: "+installed_prods);
         RAS.traceText(RASLevel.DEBUG_MAX, " property loaded - ARG_AVAILABLE_PRODUCTS: "+available_prods);
         RAS.traceText(RASLevel.DEBUG_MAX, " property loaded - ARG_SELECTED_PRODUCTS: "+selected_prods);
         RAS.traceText(RASLevel.DEBUG_MAX, " property loaded - ARG_UNINSTALL_PRODUCTS: "+uninstall_prods);
         RAS.traceText(RASLevel.DEBUG_MAX, " property loaded - ARG_SILENT: "+silent_flag);
         
         // ITM_HOME
         aVal = itm_home;
         checkRc = paramCheck(aVal, true, "ITM_HOME");
         if (checkRc) {
            dynVars.setCANDLEHOME(aVal);
         }
         // INSTALL_MEDIA_ROOT
         aVal = install_media_root;
         checkRc = paramCheck(aVal, true, "INSTALL_MEDIA_ROOT");
         if (checkRc) {
            String installMediaRoot = aVal;
            // Make sure the media root ends up pointing at the InstallITM directory
            RAS.traceText(RASLevel.DEBUG_MAX, "Check that [InstallITM] is on the line: "+installMediaRoot);
            // The test looks anywhere in the path and ignores letter case. "/media/itm" becomes
            // "/media/itm/InstallITM", while "/media/installitm/unix" is kept unchanged because it
            // already contains the text.
            if (installMediaRoot.toLowerCase().indexOf("InstallITM".toLowerCase()) < 0) {
               RAS.traceText(RASLevel.DEBUG_MAX, "We did NOT find the [InstallITM] tag on the line - we need to add it");
               installMediaRoot = installMediaRoot+File.separatorChar+"InstallITM";
            }
            RAS.traceText(RASLevel.DEBUG_MAX, "Done checking that [InstallITM] is on the line: "+installMediaRoot);
            aVal = installMediaRoot;
            dynVars.setINSTALL_MEDIA_ROOT(aVal);
         }
         // INSTALL_TYPE
         aVal = install_type;
         checkRc = paramCheck(aVal, true, "INSTALL_TYPE");
         if (checkRc) {
            dynVars.setCALLPOINT_TYPE(aVal);
         }
         // CALLPOINT_LOCATION
         aVal = callpoint_location;
         checkRc = paramCheck(aVal, true, "CALLPOINT_LOCATION");
         if (checkRc) {
            dynVars.setCALLPOINT_LOCATION(aVal);
         }
         // callpoint_location cannot be null here, because the required check above would already
         // have exited. The comparison is case-sensitive, so "Cleanup" does not set the flag.
         if (callpoint_location.equals("cleanup")) {
            finalCallSet = true;
            RAS.traceText(RASLevel.DEBUG_MAX, "cleanup location flag is set: "+finalCallSet);
         }
         
         // COMP_ARCH
         aVal = comp_arch;
         checkRc = paramCheck(aVal, true, "COMP_ARCH");
         if (checkRc) {
            dynVars.setCOMP_ARCH(aVal);
         }
         // INSTALLED_PRODUCTS
         aVal = installed_prods;
         checkRc = paramCheck(aVal, false, "INSTALLED_PRODUCTS");
         if (checkRc) {
            dynVars.setINSTALLED_PRODUCTS(aVal);
         }
         // AVAILABLE_PRODUCTS
         aVal = available_prods;
         checkRc = paramCheck(aVal, false, "AVAILABLE_PRODUCTS");
         if (checkRc) {
            dynVars.setAVAILABLE_PRODUCTS(aVal);
         }
         // SELECTED_PRODUCTS
         aVal = selected_prods;
         checkRc = paramCheck(aVal, false, "SELECTED_PRODUCTS");
         if (checkRc) {
            dynVars.setSELECTED_PRODUCTS(aVal);
         }
         // UNINSTALL_PRODUCTS
         aVal = uninstall_prods;
         checkRc = paramCheck(aVal, false, "UNINSTALL_PRODUCTS");
         if (checkRc) {
            dynVars.setUNINSTALL_PRODUCTS(aVal);
         }
         // SILENT
         aVal = silent_flag;
         checkRc = paramCheck(aVal, false, "SILENT");
         if (checkRc) {
            dynVars.setSILENT(aVal);
         }
         
         RAS.traceText(RASLevel.DEBUG_MAX, "Done checking params, parse the passed products");
         
         // Builds the union of the selected, installed, available and uninstall lists, in that
         // order. Each item is normalised with prepPC, and empty items and duplicates are dropped.
         // Example on Unix: selected "KOY, ux" and installed "ux,ko" give ["koy", "ux", "ko"].
         Vector uniqProds = new Vector();
         Vector temp      = null;
         String prepedProd = "";
         String aItem      = "";
         
         RAS.traceText(RASLevel.DEBUG_MAX, "Parsing selected products...");
         temp = new Vector();
         if (selected_prods != null) {
            temp = GeneralUtil.splitVector(44, selected_prods);
         }
         for (int i = 0; i < temp.size(); i++) 
         {
            aItem = (String) temp.elementAt(i);
            RAS.traceText(RASLevel.DEBUG_MAX, "\tpiece: "+aItem);
            prepedProd = prepPC(aItem);
            RAS.traceText(RASLevel.DEBUG_MAX, "\tpiece: "+prepedProd);
            if ( !uniqProds.contains(prepedProd) && !prepedProd.equals("") ) {
               RAS.traceText(RASLevel.DEBUG_MAX, "\tuniq piece - keep: "+prepedProd);
               uniqProds.add(prepedProd);   
            }
         }
         
         RAS.traceText(RASLevel.DEBUG_MAX, "Parsing installed products...");
         temp = new Vector();
         if (installed_prods != null) {
            temp = GeneralUtil.splitVector(44, installed_prods);
         }
         for (int i = 0; i < temp.size(); i++) 
         {
            aItem = (String) temp.elementAt(i);
            RAS.traceText(RASLevel.DEBUG_MAX, "\tpiece: "+aItem);
            prepedProd = prepPC(aItem);
            RAS.traceText(RASLevel.DEBUG_MAX, "\tpiece: "+prepedProd);
            if ( !uniqProds.contains(prepedProd) && !prepedProd.equals("") ) {
               RAS.traceText(RASLevel.DEBUG_MAX, "\tuniq piece - keep: "+prepedProd);
               uniqProds.add(prepedProd);   
            }
         }
         
         RAS.traceText(RASLevel.DEBUG_MAX, "Parsing available products...");
         temp = new Vector();
         if (available_prods != null) {
            temp = GeneralUtil.splitVector(44, available_prods);
         }
         for (int i = 0; i < temp.size(); i++) 
         {
            aItem = (String) temp.elementAt(i);
            RAS.traceText(RASLevel.DEBUG_MAX, "\tpiece: "+aItem);
            prepedProd = prepPC(aItem);
            RAS.traceText(RASLevel.DEBUG_MAX, "\tpiece: "+prepedProd);
            if ( !uniqProds.contains(prepedProd) && !prepedProd.equals("") ) {
               RAS.traceText(RASLevel.DEBUG_MAX, "\tuniq piece - keep: "+prepedProd);
               uniqProds.add(prepedProd);   
            }
         }
         
         RAS.traceText(RASLevel.DEBUG_MAX, "Parsing uninstall products...");
         temp = new Vector();
         if (uninstall_prods != null) {
            temp = GeneralUtil.splitVector(44, uninstall_prods);
         }
         for (int i = 0; i < temp.size(); i++) 
         {
            aItem = (String) temp.elementAt(i);
            RAS.traceText(RASLevel.DEBUG_MAX, "\tpiece: "+aItem);
            prepedProd = prepPC(aItem);
            RAS.traceText(RASLevel.DEBUG_MAX, "\tpiece: "+prepedProd);
            if ( !uniqProds.contains(prepedProd) && !prepedProd.equals("") ) {
               RAS.traceText(RASLevel.DEBUG_MAX, "\tuniq piece - keep: "+prepedProd);
               uniqProds.add(prepedProd);   
            }
         }
         
         RAS.traceText(RASLevel.DEBUG_MAX, "Parse multiple PC info out of the properties we read in");
         RAS.traceText(RASLevel.DEBUG_MAX, "Props we are about to search: "+props.toString());
         // For each unique code, copies up to four keys from the properties file:
         // INSTALL_OPERATION, VRMF_NEW, VRMF_EXISTING and BIN_ARCH, each prefixed with the code
         // and a dot. Absent keys are left out. Because the code has passed through prepPC, on
         // Unix the file must use lower-case prefixes such as "koy.VRMF_NEW" for them to be found.
         Properties aProps = new Properties();
         String    aComp   = "";    // eg. koy
         for (int i = 0; i < uniqProds.size(); i++) 
         {
            aComp = (String) uniqProds.elementAt(i);
            // INSTALL_OPERATION
            String INSTALL_OPERATION = aComp+"."+"INSTALL_OPERATION";
            RAS.traceText(RASLevel.DEBUG_MAX, "pcINSTALL_OPERATION: "+INSTALL_OPERATION);
            String INSTALL_OPERATION_INFO = (String) props.get(INSTALL_OPERATION);
            RAS.traceText(RASLevel.DEBUG_MAX, "pcINSTALL_OPERATION_INFO: "+INSTALL_OPERATION_INFO);
            if (INSTALL_OPERATION_INFO != null) {
               aProps.setProperty(INSTALL_OPERATION, INSTALL_OPERATION_INFO);
            }
               
            // VRMF_NEW
            String VRMFnew = "";
            VRMFnew = aComp+"."+"VRMF_NEW";
            RAS.traceText(RASLevel.DEBUG_MAX, "pcVRMF_NEW: "+VRMFnew);
            String VRMFneWerror = (String) props.get(VRMFnew);
            RAS.traceText(RASLevel.DEBUG_MAX, "pcVRMF_NEW_INFO: "+VRMFneWerror);
            if (VRMFneWerror != null) {
               aProps.setProperty(VRMFnew, VRMFneWerror);
            }
            
            // VRMF_EXISTING
            String VRMFexisting = "";
            VRMFexisting = aComp+"."+"VRMF_EXISTING";
            RAS.traceText(RASLevel.DEBUG_MAX, "pcVRMF_EXISTING: "+VRMFexisting);
            String VRMFexisError = (String) props.get(VRMFexisting);
            RAS.traceText(RASLevel.DEBUG_MAX, "pcVRMF_EXISTING_INFO: "+VRMFexisError);
            if (VRMFexisError != null) {
               aProps.setProperty(VRMFexisting, VRMFexisError);
            }
            
            // BIN_ARCH
            String BIN_ARCH = "";
            BIN_ARCH = aComp+"."+"BIN_ARCH";
            RAS.traceText(RASLevel.DEBUG_MAX, "pcBIN_ARCH: "+BIN_ARCH);
            String BIN_ARCH_ERROR = (String) props.get(BIN_ARCH);
            RAS.traceText(RASLevel.DEBUG_MAX, "pcBIN_ARCH_INFO: "+BIN_ARCH_ERROR);
            if (BIN_ARCH_ERROR != null) {
               aProps.setProperty(BIN_ARCH, BIN_ARCH_ERROR);
            }
            
            
         }
         RAS.traceText(RASLevel.DEBUG_MAX, "Got all those values - going to set that to dynVars: "+aProps);
         // loadCDFs passes this object to CDFSet through getArgPCInfo.
         dynVars.setArgPCInfo(aProps);
         
         
      } // end of checkRc check
      
      RAS.exit(RASLevel.DEBUG_MID);
   }
   
   /**
    * On Windows the code is only trimmed; elsewhere it is also lower-cased. Example: " KOY "
    * becomes "KOY" on Windows and "koy" on other systems.
    */
   private static String prepPC(String s) {
      String mod = "";
  
      if (GeneralUtil.isWindows()) {
         mod = s.trim();
      } else {
         mod = s.toLowerCase().trim();
      }
      return mod;
   }
   
   /**
    * Returns true only for a non-null, non-empty value, so a value of spaces counts as set. A
    * missing required value prints the reason and exits with status 100, while a missing optional
    * value returns false so the caller skips storing it.
    */
   private static boolean paramCheck(String arg, boolean required, String printableText) {
      Object [] entryArgs = {arg, new Boolean(required), printableText};
      RAS.entry(com.ibm.tivoli.monitoring.install.utils.ras.RASLevel.DEBUG_MID, entryArgs);
      boolean argumentSet = false;
      
      RAS.traceText(RASLevel.DEBUG_MAX, "Checking argument ["+printableText+"]: "+arg);
      if (arg == null || arg.equals("")) {
         String textToDisplay = "The argument ["+printableText+"] is missing";
         RAS.traceText(RASLevel.DEBUG_MAX, "text to display: "+textToDisplay);
         if (required) {
            System.out.println("Install plugin processing: Argument ["+printableText+"] is NOT set: "+arg);
            System.out.println("The install must follow the proper mechanism for calling the install plugin processing code");
            System.out.println("Exiting...");
            RAS.traceText(RASLevel.DEBUG_MAX, "Install plugin processing: Argument ["+printableText+"] is NOT set: "+arg);
            RAS.traceText(RASLevel.DEBUG_MAX, "The install must follow the proper mechanism for calling the install plugin processing code");
            RAS.traceText(RASLevel.DEBUG_MAX, "Exiting...");
            RAS.exit(RASLevel.DEBUG_MID, "exiting by System.exit(100)");
            System.exit(100);
         } else {
            RAS.traceText(RASLevel.DEBUG_MAX, "Argument ["+printableText+"] is NOT set - but that's OK: "+arg);
         }
      } else {
         RAS.traceText(RASLevel.DEBUG_MAX, "Argument ["+printableText+"] is set: "+arg);
         argumentSet = true;
      }
      
      RAS.exit(RASLevel.DEBUG_MID, argumentSet);
      return argumentSet;
   }
    
   /**
    * Returns 0 once every step in the chosen path finishes. It returns -1 when any Exception or
    * other Throwable is caught and logged, which happens after the step that threw has stopped the
    * rest of the run. Steps that call System.exit end the JVM without returning here.
    */
   public static int process(String []args) {
      RAS.entry(com.ibm.tivoli.monitoring.install.utils.ras.RASLevel.DEBUG_MID, args);
      int result = -1;
      String resourceString = "";
      
      // preInitialize has not yet read the pause flag file at this point. This pause therefore
      // only waits if an earlier process call in the same JVM already set the flag.
      pauseReadString("Beginning process");
      
      try {
         // preInitialize calls dynVars setters, so the object must exist before that call.
         dynVars = new DynamicVariables();
         
         // Set up the temp directories and flags first
         int preInitReturnCode = preInitialize();
         pauseReadString("post preinitialize");
         if (preInitReturnCode != 0) {
            result = preInitReturnCode;
            return result;
         }
         
         RAS.traceText(RASLevel.DEBUG_MAX, "Beginning of plugin run - RAS.initLogging() called and finished - pre-Init ending - now continuing with process()");

         // Set the global vars and check them if necessary
         checkAndSetParams(args);
         pauseReadString("post checkAndSetParams");
         
         // Initialize some vars based on the ones we check and set
         initialize();
         pauseReadString("post initialize");

         // Load up properties for the plugin processing
         resourceString = "/com/ibm/tivoli/monitoring/install/plugin/plugin.properties";
         RAS.traceText(RASLevel.DEBUG_MAX, "resourceString: "+resourceString);
         // The configuration is read from a classpath resource only after the arguments are set,
         // and before the cleanup branch or any extraction.
         dynVars.loadConfigProperties(resourceString);
         pauseReadString("post loadConfigProps");
         // If we were called with the cleanup flag, we won't do the other stuff
         if(finalCallSet){
            RAS.traceText(RASLevel.DEBUG_MAX, "Calling wrapUpFinal");
            
            pauseReadString("pre wrap up - final");
            wrapUpFinal();
            pauseReadString("post wrap up - final");
         }
         else{
         // Set up plugins from the jar files which represent them
         extractPlugins();
         pauseReadString("post extractPlugins");

         Constants.displayVars();
         dynVars.displayVars();
         
         // From the plugins extracted, read out the CDF files so we know which
         // callpoint processing needs to be done and for which products
         if (dynVars.getCALLPOINT_LOCATION().equalsIgnoreCase("uninstall")) {
            loadCDFs(true);
         } else {
            loadCDFs(false);
         }
         // Process all the callpoints per install
         processCallpoints();
         pauseReadString("post process callpoints");
         
         processReturnStatus();
         displayReturnStatus();
         
         // Do any thing - like copy the files up to the candlehome dir
         pauseReadString("pre wrap up");
         wrapUp();
         pauseReadString("post wrap up");
         }
         
         result = 0;
      }
      catch (Exception anExp) {
         RAS.exception(anExp);
      } 
      catch (Throwable anExp2) {
         RAS.exception(anExp2);
      }
      
      RAS.exit(RASLevel.DEBUG_MID, result);
      return result;
   }
   
    
   /**
    * Same as the five-argument form with fromUninstall false, so the reason is also printed to
    * stdout before the exit.
    */
   protected static void errorExit(Object object, String methodName, String reason, int returnCode) {
      errorExit(object, methodName, reason, returnCode, false);
   }
   
   
   /**
    * Never returns. It traces the reason and exits with returnCode, printing the reason to stdout
    * only when fromUninstall is false. Example: returnCode 100 gives a trace line "exiting by
    * System.exit(100)" followed by exit status 100.
    */
   protected static void errorExit(Object object, String methodName, String reason, int returnCode, boolean fromUninstall) {
      Object[] entryArgs = {object, methodName, reason, new Integer(returnCode), new Boolean(fromUninstall)};
      RAS.entry(com.ibm.tivoli.monitoring.install.utils.ras.RASLevel.DEBUG_MID, entryArgs);
      
      if (!fromUninstall) {
         System.out.println("Install plugin processing: An error has occurred - Reason: "+reason);
         System.out.println("Install plugin processing: Exiting...");
      }
      RAS.traceText(RASLevel.DEBUG_MAX, "Install plugin processing: Keep in mind the next message may NOT be an error");
      RAS.traceText(RASLevel.DEBUG_MAX, "Install plugin processing: An error has occurred - Reason: "+reason);
      RAS.traceText(RASLevel.DEBUG_MAX, "Install plugin processing: Exiting...");
      
      RAS.exit(RASLevel.DEBUG_MID, "exiting by System.exit("+returnCode+")");
      System.exit(returnCode);
   }
  
   
   /**
    * Builds a target path under CANDLEHOME/InstallITM/plugin/executionEvents/logs/<SESSION_DIR>
    * for trace_install_plugin.trc and moves the trace file there with FileCopyUtil.move. A failed
    * move is only logged.
    */
   private static void moveTraceFile() {
      RAS.entry(com.ibm.tivoli.monitoring.install.utils.ras.RASLevel.DEBUG_MID);
      
      String traceFileName = "trace_install_plugin.trc";
      String traceInTmpDir = dynVars.getPROGRAM_TEMP_LOG_DIR()+traceFileName;
      String targetTraceDir = dynVars.getCANDLEHOME()+File.separatorChar+"InstallITM"+File.separatorChar+"plugin"+File.separatorChar+"executionEvents"+File.separatorChar+"logs"+File.separatorChar+dynVars.getSESSION_DIR()+File.separatorChar+traceFileName;
      
      File f = new File(traceInTmpDir);
      File nf = new File(targetTraceDir);
      
      FileOperations.mkDir(targetTraceDir);
      
      try {
         FileCopyUtil.move(f, nf);
      } catch (IOException anExp) {
         RAS.exception(anExp);
      }
    
      RAS.exit(RASLevel.DEBUG_MID);
   }
   
   /**
    * On systems other than Windows this returns at once and leaves the file untouched.
    */
   private static void fixWinPropFile(String file) {
      RAS.entry(com.ibm.tivoli.monitoring.install.utils.ras.RASLevel.DEBUG_MID, file);
      
      if (!GeneralUtil.isWindows()) {
         return;
      }
      
      try {
         FileCopyUtil.copyFiles(new File(file), new File(file+"-BAK"));
      } catch (Exception anExp) {
         // A failed backup is reported, but the rewrite below still runs, so the file can be
         // changed without a "-BAK" copy.
         RAS.exception(anExp);
         System.out.println("Problem fixing properties file");
      }
      
      String contents = FileOperations.readFileToString(file);
      contents = contents.replace('\\', '/');
      // The false argument replaces the file with the converted text; the same helper is called
      // with true elsewhere in this class to append.
      FileOperations.writeLineToFile(contents, file, false);
      
      RAS.exit(RASLevel.DEBUG_MID);
   }
   
   /**
    * Runs process once with the command-line arguments and then ends the JVM with status 0.
    */
   public static void main(String []mainArgs) 
   {
      RAS.entry(com.ibm.tivoli.monitoring.install.utils.ras.RASLevel.DEBUG_MID, mainArgs);
      
      int returnCode = 0;
      
      process(mainArgs);
      
      RAS.exit(RASLevel.DEBUG_MID, "exiting by System.exit("+returnCode+")");
      System.exit(returnCode);
   }
   

    /**
    * Deletes all files with the specified suffix in a directory
    * (does not delete subdirectories)
    */
    public static void deleteOnlyCertainFilesInDir(File theDir, String suffix) throws IOException {
       // Matches the suffix against the full path string with a case-sensitive endsWith: ".log"
       // deletes "a.log" but not "a.LOG". Subdirectories are skipped and not searched. A file that
       // cannot be deleted only prints a stack trace, and the loop moves on to the next entry.
       RAS.entry(RASLevel.DEBUG_MID, theDir, suffix);
       
       // get a listing of files
       String[] children = theDir.list();
       
       // loop over children
       for (int i = 0; i < children.length; i++) {
          File f = new File(theDir, children[i]);
          if (f.isDirectory()) {
             RAS.traceText(RASLevel.DEBUG_MAX, "this is a directory - skipping: "+f.toString());
          } else {
             if (f.toString().endsWith(suffix)) {
                RAS.traceText(RASLevel.DEBUG_MAX, "Deleting file: "+f.toString());
                boolean isDeleted = f.delete();
                if (!isDeleted) {
                   new IOException("Can not delete file: " + f.getName()).printStackTrace();
                }
             }
          }
       }
       RAS.exit(RASLevel.DEBUG_MID);
    }
   
   
   /**
    * Does nothing beyond entry and exit tracing unless pauseStringFlag is set. When it is set, it
    * prints the prompt and reads stdin one byte at a time until a newline or end of stream. An
    * IOException is logged and the read is retried.
    */
   public static void pauseReadString(String s) {
      RAS.entry(com.ibm.tivoli.monitoring.install.utils.ras.RASLevel.DEBUG_MID, s);
      String result = "";
      int data;
      if (pauseStringFlag) {
         System.out.println("*************** PLUGIN PROCESSING: PRESS RETURN KEY TO CONTINUE: "+s);
         while (true) {
            try {
               data = System.in.read();
               if (data < 0) {
                  break;
               }
               // With Windows line endings the carriage return is collected first, and the loop
               // still stops at the following newline.
               if ((char) data == '\n') {
                  break ;
               }
               result += ((char)data);
            } catch (IOException anExp) {
               RAS.exception(anExp);
               System.out.println("\n Caught Exception:  " + anExp);
               continue;
            }
         }
         System.out.println("*************** PLUGIN PROCESSING: KEY PRESSED, CONTINUING... ");
      }
      
      RAS.exit(RASLevel.DEBUG_MID);
      
   }
   
}
