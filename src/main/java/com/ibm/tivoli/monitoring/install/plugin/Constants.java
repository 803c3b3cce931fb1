/*
 * Central table of string constants shared by the plugin installer code: directory and file names,
 * dotted property-key fragments, callpoint types and the stage names at which callpoints run,
 * INST_COMP property names, markers for plugin standard output, and a set of base product codes.
 * Most values are compile-time String constants, so other classes get inlined copies and changing
 * one here means recompiling its users. The values built from File.separatorChar, the arrays and
 * the Vector are instead set once when the class is initialised. displayVars writes most of these
 * values to the RAS trace at DEBUG_MAX.
 */
package com.ibm.tivoli.monitoring.install.plugin;

import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.File;
import java.util.Vector;

/**
 * Holds only static members and state; the single method reads the fields and changes nothing.
 */
public class Constants
{
  final static String className = "Constants";

  /**
   * Root directory name that the other plugin directory constants are built on, and also the value
   * of PLUGIN_JAR_HEADER, so renaming it changes both.
   */
  final static String PLUGIN_PLUGIN_DIR = "plugin";
  final static String PLUGIN_JAR_HEADER = PLUGIN_PLUGIN_DIR;

  /**
   * The four install-type values; the uninstall one has the same text as CALLPOINT_TYPE_UNINSTALL
   * and CALLPOINT_INSTALL_LOCATION_UNINSTALL, so String.equals cannot tell these apart.
   */
  final static String PC_INSTALL_TYPE_FRESH       = "fresh";
  final static String PC_INSTALL_TYPE_UPGRADE     = "upgrade";
  final static String PC_INSTALL_TYPE_MAINT       = "maintenance";
  final static String PC_INSTALL_TYPE_UNINSTALL   = "uninstall";

  final static String LOGCFG_FILE = "/com/ibm/tivoli/monitoring/install/utils/ras/plugin_ras.properties";


  /**
   * Every CDF key below is assembled from this separator, so changing it changes all of them,
   * while the INST_COMP keys further down are literal strings and stay as they are.
   */
  final static String CDF_CALLPOINT_SEP           = ".";
  /**
   * Gives "callpoint." as a key prefix, while USED, EXEC_TYPE and EXEC_NAME each start with the
   * separator, giving ".used", ".executable.type" and ".executable.name" as suffixes.
   */
  final static String CDF_CALLPOINT_STRING1       = "callpoint" + CDF_CALLPOINT_SEP;
  final static String CDF_CALLPOINT_USED          = CDF_CALLPOINT_SEP + "used";
  final static String CDF_CALLPOINT_EXEC_TYPE     = CDF_CALLPOINT_SEP + "executable" + CDF_CALLPOINT_SEP + "type";
  final static String CDF_CALLPOINT_EXEC_NAME     = CDF_CALLPOINT_SEP + "executable" + CDF_CALLPOINT_SEP + "name";

  /**
   * Keys with a "component." prefix, for example CDF_COMPONENT_PRODUCT_CODE is
   * "component.product_code".
   */
  final static String CDF_COMPONENT_PRODUCT_CODE  = "component" + CDF_CALLPOINT_SEP + "product_code";
  final static String CDF_COMPONENT_APP_SUPPORT   = "component" + CDF_CALLPOINT_SEP + "app_support";
  final static String CDF_COMPONENT_DESC_NAME     = "component" + CDF_CALLPOINT_SEP + "descriptive_name";
  final static String CDF_COMPONENT_VRMF          = "component" + CDF_CALLPOINT_SEP + "vrmf";

  /**
   * The same three key names under an "author." prefix, for example CDF_AUTH_VRMF is
   * "author.component.vrmf".
   */
  final static String CDF_AUTH_PRODUCT_CODE  = "author" + CDF_CALLPOINT_SEP + "component" + CDF_CALLPOINT_SEP + "product_code";
  final static String CDF_AUTH_DESC_NAME     = "author" + CDF_CALLPOINT_SEP + "component" + CDF_CALLPOINT_SEP + "descriptive_name";
  final static String CDF_AUTH_VRMF          = "author" + CDF_CALLPOINT_SEP + "component" + CDF_CALLPOINT_SEP + "vrmf";

  final static String CALLPOINT_TYPE_INSTALL  = "install";
  final static String CALLPOINT_TYPE_CONFIG   = "config";
  final static String CALLPOINT_TYPE_UNINSTALL = "uninstall";

  /**
   * File.separatorChar is not a compile-time constant, so these three paths are computed at class
   * initialisation for the running platform: "plugin/config" where the separator is '/',
   * "plugin\config" where it is '\'.
   */
  final static String PLUGIN_CONFIG_DIR   = PLUGIN_PLUGIN_DIR + File.separatorChar + "config";
  final static String PLUGIN_LOGS_DIR     = PLUGIN_PLUGIN_DIR + File.separatorChar + "logs";
  final static String PLUGIN_PLUGINS_DIR  = PLUGIN_PLUGIN_DIR + File.separatorChar  +"plugins";
  final static String PLUGIN_CONFIG_FILE  = "plugin.properties";
  /**
   * File extensions, each including its leading dot.
   */
  final static String CDF_FILE_EXT  = ".cdf";
  final static String JAR_FILE_EXT  = ".jar";

  //Files and directories
  final static String SCRATCH_DIR = "scratch";
  final static String CLASSES_DIR= "classes";
  final static String JLOG_JAR= "jlog.jar";
  final static String INSTALL_JAR= "install_common.jar";
  final static String FINAL_COPY_DIR= "InstallITM";
  

  //Directories
  final static String EXECUTION_DIR_JAVA = "java";
  /**
   * The binary directory is "bin" while the matching execution type is "binary", so a type value
   * cannot be used directly as the directory name for binaries; the java, batch and shell pairs do
   * have equal text.
   */
  final static String EXECUTION_DIR_BINARY = "bin";
  final static String EXECUTION_DIR_BATCH = "batch";
  final static String EXECUTION_DIR_SHELL = "shell";

  //Callpoint EXECUTION_TYPE
  final static String CALLPOINT_EXECUTION_TYPE_JAVA = "java";
  final static String CALLPOINT_EXECUTION_TYPE_BINARY = "binary";
  final static String CALLPOINT_EXECUTION_TYPE_BATCH = "batch";
  final static String CALLPOINT_EXECUTION_TYPE_SHELL = "shell";

  //CALLPOINT_INSTALL_LOCATION
  final static String CALLPOINT_INSTALL_LOCATION_DISCOVERY   = "discovery";
  final static String CALLPOINT_INSTALL_LOCATION_PRECONFIRM  = "preconfirm";
  final static String CALLPOINT_INSTALL_LOCATION_PREINSTALL  = "preinstall";
  final static String CALLPOINT_INSTALL_LOCATION_POSTINSTALL = "postinstall";
  final static String CALLPOINT_INSTALL_LOCATION_PRECONFIG   = "preconfig";
  final static String CALLPOINT_INSTALL_LOCATION_POSTCONFIG  = "postconfig";
  final static String CALLPOINT_INSTALL_LOCATION_UNINSTALL   = "uninstall";
  /**
   * The seven install stages in the order listed, discovery through uninstall; it is a mutable
   * array behind a final reference, so its elements can still be reassigned at run time.
   */
  final static String[] CALLPOINT_INSTALL_LOCATION_LIST      = {CALLPOINT_INSTALL_LOCATION_DISCOVERY,
                                                                CALLPOINT_INSTALL_LOCATION_PRECONFIRM,
                                                                CALLPOINT_INSTALL_LOCATION_PREINSTALL,
                                                                CALLPOINT_INSTALL_LOCATION_POSTINSTALL,
                                                                CALLPOINT_INSTALL_LOCATION_PRECONFIG,
                                                                CALLPOINT_INSTALL_LOCATION_POSTCONFIG,
                                                                CALLPOINT_INSTALL_LOCATION_UNINSTALL};

  /**
   * These three share their text with the install stage constants of the same names, so an equals
   * check matches either set.
   */
  final static String CALLPOINT_CONFIG_LOCATION_DISCOVERY    = "discovery";
  final static String CALLPOINT_CONFIG_LOCATION_PRECONFIG    = "preconfig";
  final static String CALLPOINT_CONFIG_LOCATION_POSTCONFIG   = "postconfig";

  /**
   * The config stages in order, discovery, preconfig, postconfig; a subset of the install list by
   * value.
   */
  final static String[] CALLPOINT_CONFIG_LOCATION_LIST = {CALLPOINT_CONFIG_LOCATION_DISCOVERY,
                                                          CALLPOINT_CONFIG_LOCATION_PRECONFIG,
                                                          CALLPOINT_CONFIG_LOCATION_POSTCONFIG};

  //INST_COMP.BASE_INFO
  final static String INST_COMP_BASE_INFO_CANDLEHOME        = "INST_COMP.BASE_INFO.CANDLEHOME";
  final static String INST_COMP_BASE_INFO_AGENTHOME         = "INST_COMP.BASE_INFO.AGENTHOME";
  final static String INST_COMP_BASE_INFO_WIN_REGKEY        = "INST_COMP.BASE_INFO.WIN.REGKEY";
  final static String INST_COMP_BASE_INFO_VRMF              = "INST_COMP.BASE_INFO.VRMF";
  final static String INST_COMP_BASE_INFO_EXISTING_VRMF     = "INST_COMP.BASE_INFO.EXISTING_VRMF";
  final static String INST_COMP_BASE_INFO_INSTALL_TYPE      = "INST_COMP.BASE_INFO.INSTALL_TYPE";

  /**
   * Call-point property names, written out in full as dotted literals like the other INST_COMP
   * keys.
   */
  final static String INST_COMP_CALL_POINT_INFO_NAME        = "INST_COMP.CALL_POINT_INFO.NAME";
  final static String INST_COMP_CALL_POINT_INFO_CDF         = "INST_COMP.CALL_POINT_INFO.CDF";

  //INST_COMP.COMPONENT_INFO
  final static String INST_COMP_COMPONENT_INFO_PRODUCT_CODE = "INST_COMP.COMPONENT_INFO.PRODUCT_CODE";
  final static String INST_COMP_COMPONENT_INFO_VRMF         = "INST_COMP.COMPONENT_INFO.VRMF";
  final static String INST_COMP_COMPONENT_INFO_EXISTING_VRMF= "INST_COMP.COMPONENT_INFO.EXISTING_VRMF";

  //INST_COMP.ENV_INFO
  final static String INST_COMP_ENV_INFO_SCRATCH_DIR        = "INST_COMP.ENV_INFO.SCRATCH_DIR";

  /**
   * The three derived markers below and STDOUT_RETURN_CODE all begin with this value, so changing
   * it changes every marker.
   */
  public final static String STDOUT_KEY_BEGIN                 = "INST_COMP";
  /**
   * Evaluates to "INST_COMP_PLUGIN_RETURN_CODE:", with the trailing colon part of the marker; this
   * and STDOUT_KEY_PLUGIN_KEY are public, while the start and end markers are only visible in this
   * package.
   */
  public final static String STDOUT_RETURN_CODE               = STDOUT_KEY_BEGIN + "_PLUGIN_RETURN_CODE:";
  final static String STDOUT_KEY_START                        = STDOUT_KEY_BEGIN + "_PLUGIN_START:";
  final static String STDOUT_KEY_END                          = STDOUT_KEY_BEGIN + "_PLUGIN_END:";
  public final static String STDOUT_KEY_PLUGIN_KEY            = STDOUT_KEY_BEGIN + "_PLUGIN_KEY:";

  //Product codes of the base pieces
  final static Vector basePiecePCs = new Vector();

  /**
   * Runs once when the class is initialised. The Vector field is declared above, so it already
   * exists when these adds run and holds ten two-letter entries in this order afterwards; the
   * reference is final but the contents remain open to change.
   */
  static
  {
    basePiecePCs.add("ui");
    basePiecePCs.add("cq");
    basePiecePCs.add("ms");
    basePiecePCs.add("gl");
    basePiecePCs.add("ax");
    basePiecePCs.add("ci");
    basePiecePCs.add("jr");
    basePiecePCs.add("sm");
    basePiecePCs.add("sh");
    basePiecePCs.add("ds");
  }

  /**
   * Each constant is traced as one line at DEBUG_MAX under a header line, with the name typed by
   * hand in the text, so a renamed field needs its text updated here too. Not every field is
   * listed; CDF_COMPONENT_APP_SUPPORT, STDOUT_RETURN_CODE, className and the base product codes
   * are absent.
   */
  protected static void displayVars()
  {
    RAS.traceText(RASLevel.DEBUG_MAX, "Constant Values:");
    RAS.traceText(RASLevel.DEBUG_MAX, "   PLUGIN_PLUGIN_DIR: " + PLUGIN_PLUGIN_DIR);
    RAS.traceText(RASLevel.DEBUG_MAX, "   PLUGIN_CONFIG_DIR: " + PLUGIN_CONFIG_DIR);
    RAS.traceText(RASLevel.DEBUG_MAX, "   PLUGIN_LOGS_DIR: " + PLUGIN_LOGS_DIR);
    RAS.traceText(RASLevel.DEBUG_MAX, "   PLUGIN_PLUGINS_DIR: " + PLUGIN_PLUGINS_DIR);
    RAS.traceText(RASLevel.DEBUG_MAX, "   PLUGIN_CONFIG_FILE: " + PLUGIN_CONFIG_FILE);
    RAS.traceText(RASLevel.DEBUG_MAX, "   CDF_FILE_EXT: " + CDF_FILE_EXT);
    RAS.traceText(RASLevel.DEBUG_MAX, "   JAR_FILE_EXT: " + JAR_FILE_EXT);
    RAS.traceText(RASLevel.DEBUG_MAX, "   SCRATCH_DIR: " + SCRATCH_DIR);
    RAS.traceText(RASLevel.DEBUG_MAX, "   JLOG_JAR: " + JLOG_JAR);
    RAS.traceText(RASLevel.DEBUG_MAX, "   INSTALL_JAR: " + INSTALL_JAR);

    RAS.traceText(RASLevel.DEBUG_MAX, "   EXECUTION_DIR_JAVA: " + EXECUTION_DIR_JAVA);
    RAS.traceText(RASLevel.DEBUG_MAX, "   EXECUTION_DIR_BINARY: " + EXECUTION_DIR_BINARY);
    RAS.traceText(RASLevel.DEBUG_MAX, "   EXECUTION_DIR_BATCH: " + EXECUTION_DIR_BATCH);
    RAS.traceText(RASLevel.DEBUG_MAX, "   EXECUTION_DIR_SHELL: " + EXECUTION_DIR_SHELL);
    RAS.traceText(RASLevel.DEBUG_MAX, "   EXECUTION_TYPE_JAVA: " + CALLPOINT_EXECUTION_TYPE_JAVA);
    RAS.traceText(RASLevel.DEBUG_MAX, "   EXECUTION_TYPE_BINARY: " + CALLPOINT_EXECUTION_TYPE_BINARY);
    RAS.traceText(RASLevel.DEBUG_MAX, "   EXECUTION_TYPE_BATCH: " + CALLPOINT_EXECUTION_TYPE_BATCH);
    RAS.traceText(RASLevel.DEBUG_MAX, "   EXECUTION_TYPE_SHELL: " + CALLPOINT_EXECUTION_TYPE_SHELL);

    RAS.traceText(RASLevel.DEBUG_MAX, "   CALLPOINT_INSTALL_LOCATION_DISCOVERY: " + CALLPOINT_INSTALL_LOCATION_DISCOVERY);
    RAS.traceText(RASLevel.DEBUG_MAX, "   CALLPOINT_INSTALL_LOCATION_PRECONFIRM: " + CALLPOINT_INSTALL_LOCATION_PRECONFIRM);
    RAS.traceText(RASLevel.DEBUG_MAX, "   CALLPOINT_INSTALL_LOCATION_PREINSTALL: " + CALLPOINT_INSTALL_LOCATION_PREINSTALL);
    RAS.traceText(RASLevel.DEBUG_MAX, "   CALLPOINT_INSTALL_LOCATION_POSTINSTALL: " + CALLPOINT_INSTALL_LOCATION_POSTINSTALL);
    RAS.traceText(RASLevel.DEBUG_MAX, "   CALLPOINT_INSTALL_LOCATION_PRECONFIG: " + CALLPOINT_INSTALL_LOCATION_PRECONFIG);
    RAS.traceText(RASLevel.DEBUG_MAX, "   CALLPOINT_INSTALL_LOCATION_POSTCONFIG: " + CALLPOINT_INSTALL_LOCATION_POSTCONFIG);
    RAS.traceText(RASLevel.DEBUG_MAX, "   CALLPOINT_INSTALL_LOCATION_UNINSTALL: " + CALLPOINT_INSTALL_LOCATION_UNINSTALL);
    // The list goes to the traceText overload that takes the array as a separate argument, since
    // joining an array onto a String with + would only give its type and hash code.
    RAS.traceText(RASLevel.DEBUG_MAX, "   CALLPOINT_INSTALL_LOCATION_LIST: ", CALLPOINT_INSTALL_LOCATION_LIST);

    RAS.traceText(RASLevel.DEBUG_MAX, "   CALLPOINT_CONFIG_LOCATION_DISCOVERY: " + CALLPOINT_CONFIG_LOCATION_DISCOVERY);
    RAS.traceText(RASLevel.DEBUG_MAX, "   CALLPOINT_CONFIG_LOCATION_PRECONFIG: " + CALLPOINT_CONFIG_LOCATION_PRECONFIG);
    RAS.traceText(RASLevel.DEBUG_MAX, "   CALLPOINT_CONFIG_LOCATION_POSTCONFIG: " + CALLPOINT_CONFIG_LOCATION_POSTCONFIG);

    // Same separate-argument form as the install list, for the three config stages.
    RAS.traceText(RASLevel.DEBUG_MAX, "   CALLPOINT_CONFIG_LOCATION_LIST: ", CALLPOINT_CONFIG_LOCATION_LIST);

    RAS.traceText(RASLevel.DEBUG_MAX, "   INST_COMP_BASE_INFO_CANDLEHOME: " + INST_COMP_BASE_INFO_CANDLEHOME);
    RAS.traceText(RASLevel.DEBUG_MAX, "   INST_COMP_BASE_INFO_AGENTHOME: " + INST_COMP_BASE_INFO_AGENTHOME);
    RAS.traceText(RASLevel.DEBUG_MAX, "   INST_COMP_BASE_INFO_WIN_REGKEY: " + INST_COMP_BASE_INFO_WIN_REGKEY);
    RAS.traceText(RASLevel.DEBUG_MAX, "   INST_COMP_BASE_INFO_VRMF: " + INST_COMP_BASE_INFO_VRMF);
    RAS.traceText(RASLevel.DEBUG_MAX, "   INST_COMP_BASE_INFO_EXISTING_VRMF: " + INST_COMP_BASE_INFO_EXISTING_VRMF);
    RAS.traceText(RASLevel.DEBUG_MAX, "   INST_COMP_BASE_INFO_INSTALL_TYPE: " + INST_COMP_BASE_INFO_INSTALL_TYPE);

    RAS.traceText(RASLevel.DEBUG_MAX, "   INST_COMP_CALL_POINT_INFO_NAME: " + INST_COMP_CALL_POINT_INFO_NAME);
    RAS.traceText(RASLevel.DEBUG_MAX, "   INST_COMP_CALL_POINT_INFO_CDF: " + INST_COMP_CALL_POINT_INFO_CDF);

    RAS.traceText(RASLevel.DEBUG_MAX, "   INST_COMP_COMPONENT_INFO_PRODUCT_CODE: " + INST_COMP_COMPONENT_INFO_PRODUCT_CODE);
    RAS.traceText(RASLevel.DEBUG_MAX, "   INST_COMP_COMPONENT_INFO_VRMF: " + INST_COMP_COMPONENT_INFO_VRMF);
    RAS.traceText(RASLevel.DEBUG_MAX, "   INST_COMP_COMPONENT_INFO_EXISTING_VRMF: " + INST_COMP_COMPONENT_INFO_EXISTING_VRMF);

    RAS.traceText(RASLevel.DEBUG_MAX, "   INST_COMP_ENV_INFO_SCRATCH_DIR: " + INST_COMP_ENV_INFO_SCRATCH_DIR);

    RAS.traceText(RASLevel.DEBUG_MAX, "   STDOUT_KEY_BEGIN: " + STDOUT_KEY_BEGIN);
    RAS.traceText(RASLevel.DEBUG_MAX, "   STDOUT_KEY_START: " + STDOUT_KEY_START);
    RAS.traceText(RASLevel.DEBUG_MAX, "   STDOUT_KEY_END: " + STDOUT_KEY_END);
    RAS.traceText(RASLevel.DEBUG_MAX, "   STDOUT_KEY_PLUGIN_KEY: " + STDOUT_KEY_PLUGIN_KEY);

    RAS.traceText(RASLevel.DEBUG_MAX, "   CDF_CALLPOINT_SEP: " + CDF_CALLPOINT_SEP);
    RAS.traceText(RASLevel.DEBUG_MAX, "   CDF_CALLPOINT_STRING1: " + CDF_CALLPOINT_STRING1);
    RAS.traceText(RASLevel.DEBUG_MAX, "   CDF_CALLPOINT_USED: " + CDF_CALLPOINT_USED);
    RAS.traceText(RASLevel.DEBUG_MAX, "   CDF_CALLPOINT_EXEC_TYPE: " + CDF_CALLPOINT_EXEC_TYPE);
    RAS.traceText(RASLevel.DEBUG_MAX, "   CDF_CALLPOINT_EXEC_NAME: " + CDF_CALLPOINT_EXEC_NAME);

    // Only three of the four component keys are traced here; the app_support key is not among
    // them.
    RAS.traceText(RASLevel.DEBUG_MAX, "   CDF_COMPONENT_PRODUCT_CODE: " + CDF_COMPONENT_PRODUCT_CODE);
    RAS.traceText(RASLevel.DEBUG_MAX, "   CDF_COMPONENT_DESC_NAME: " + CDF_COMPONENT_DESC_NAME);
    RAS.traceText(RASLevel.DEBUG_MAX, "   CDF_COMPONENT_VRMF: " + CDF_COMPONENT_VRMF);

    RAS.traceText(RASLevel.DEBUG_MAX, "   CDF_AUTH_PRODUCT_CODE: " + CDF_AUTH_PRODUCT_CODE);
    RAS.traceText(RASLevel.DEBUG_MAX, "   CDF_AUTH_DESC_NAME: " + CDF_AUTH_DESC_NAME);
    RAS.traceText(RASLevel.DEBUG_MAX, "   CDF_AUTH_VRMF: " + CDF_AUTH_VRMF);
    
    RAS.traceText(RASLevel.DEBUG_MAX, "   CALLPOINT_TYPE_INSTALL: " + CALLPOINT_TYPE_INSTALL);
    RAS.traceText(RASLevel.DEBUG_MAX, "   CALLPOINT_TYPE_CONFIG: " + CALLPOINT_TYPE_CONFIG);
    
    // Prints the same "plugin" text as PLUGIN_PLUGIN_DIR, because this constant is defined as that
    // one.
    RAS.traceText(RASLevel.DEBUG_MAX, "   PLUGIN_JAR_HEADER: " + PLUGIN_JAR_HEADER);

    RAS.traceText(RASLevel.DEBUG_MAX, "   PC_INSTALL_TYPE_FRESH: " + PC_INSTALL_TYPE_FRESH);
    RAS.traceText(RASLevel.DEBUG_MAX, "   PC_INSTALL_TYPE_UPGRADE: " + PC_INSTALL_TYPE_UPGRADE);
    RAS.traceText(RASLevel.DEBUG_MAX, "   PC_INSTALL_TYPE_MAINT: " + PC_INSTALL_TYPE_MAINT);
    RAS.traceText(RASLevel.DEBUG_MAX, "   PC_INSTALL_TYPE_UNINSTALL: " + PC_INSTALL_TYPE_UNINSTALL);
    
    // Shows the resource path text exactly as stored, including its leading slash.
    RAS.traceText(RASLevel.DEBUG_MAX, "   LOGCFG_FILE: " + LOGCFG_FILE);
    
    // These final entries come after the main groups, so the trace output does not follow the
    // order in which the fields are declared.
    RAS.traceText(RASLevel.DEBUG_MAX, "   CALLPOINT_TYPE_UNINSTALL: " + CALLPOINT_TYPE_UNINSTALL);
    
    RAS.traceText(RASLevel.DEBUG_MAX, "   CLASSES_DIR: " + CLASSES_DIR);
    // Ends the listing; JLOG_JAR and INSTALL_JAR appear near the top, but CLASSES_DIR and
    // FINAL_COPY_DIR are traced only here.
    RAS.traceText(RASLevel.DEBUG_MAX, "   FINAL_COPY_DIR: " + FINAL_COPY_DIR);
  }

}
