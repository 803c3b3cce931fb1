/*
 * Holds the framework's naming constants: Java package names in dotted form, each paired with a
 * slash-separated _PATH form, plus resource folder locations and property file names. Fields
 * declared in an interface are implicitly public, static and final, so any class that implements
 * or references this interface sees them as constants.
 */
package candle.fw;

/**
 * Description:  package names for various application elements
 *
 */
public interface FW_Packages {

    /**
     * Takes its value from FW_Globals.IBMCopyright rather than holding its own text.
     */
    static final String copyright          = FW_Globals.IBMCopyright;

    /**
     * Each resource folder is RESOURCES_PATH plus one more segment, written with slashes and no
     * leading or trailing slash.
     */
    static final String STYLES_PATH        = "candle/fw/resources/styles";
    static final String MAPS_PATH          = "candle/fw/resources/maps";
    static final String ICONS_PATH         = "candle/fw/resources/icons";
    static final String HELP_RES_PATH      = "candle/fw/resources/help";
    static final String IMAGES_PATH        = "candle/fw/resources/images";
    static final String BACKGROUNDS_PATH   = "candle/fw/resources/backgrounds";
    /**
     * These hold bare file names with no directory part, so a caller has to join them to a folder
     * path.
     */
    static final String HELP_PROPERTIES_FILE = "help.properties";
    static final String NLS1_PROPERTIES_FILE = "nls1.properties";
    static final String CERT_JVM_PROPERTIES_FILE = "certifiedJavaVersions.properties";

    static final String SOUNDS_PATH        = "candle/fw/resources/sounds";
    /**
     * A single path segment, not a full path like the constants above it.
     */
    static final String USER_SUBPATH = "user";

    /**
     * Unlike the other paths, this one is a bare relative name without the candle prefix.
     */
    static final String WORKSPACE_SWITCHING_SCRIPTS_PATH = "test";

    /**
     * Each dotted name pairs with a _PATH constant that has every dot replaced by a slash, for
     * example candle.fw.util and candle/fw/util; a one-segment name such as candle is the same in
     * both forms.
     */
    static final String CANDLE  = "candle";
    static final String CANDLE_PATH  = "candle";
    static final String FW      = "candle.fw";
    static final String FW_PATH = "candle/fw";
    static final String UTIL           = "candle.fw.util";
    static final String UTIL_PATH      = "candle/fw/util";
    static final String PROPERTIES     = "candle.fw.properties";
    static final String PROPERTIES_PATH      = "candle/fw/properties";
    static final String MODEL          = "candle.fw.model";
    static final String MODEL_PATH     = "candle/fw/model";
    static final String FILTERS        = "candle.fw.model.filters";
    static final String FILTERS_PATH   = "candle/fw/model/filters";
    static final String FUNCTIONS      = "candle.fw.functions";
    static final String FUNCTIONS_PATH = "candle/fw/functions";
    static final String PRES           = "candle.fw.pres";
    static final String PRES_PATH      = "candle/fw/pres";
    static final String RESOURCES      = "candle.fw.resources";
    static final String RESOURCES_PATH = "candle/fw/resources";
    static final String STUBS          = "candle.fw.stubs";
    static final String STUBS_PATH     = "candle/fw/stubs";


    // Specific Package Names

    static final String ADAPTERS      = "candle.fw.pres.adapters";
    static final String ADAPTERS_PATH = "candle/fw/pres/adapters";
    static final String DIALOGS       = "candle.fw.pres.dialogs";
    static final String DIALOGS_PATH  = "candle/fw/pres/dialogs";
    static final String WIZARDS       = "candle.fw.pres.wizards";
    static final String WIZARDS_PATH  = "candle/fw/pres/wizards";
    static final String CORBA         = "candle.fw.corba";
    static final String CORBA_PATH    = "candle/fw/corba";
    /**
     * The mixed-case segments CTDataBus and CTEvent must match exactly in both the dotted and the
     * slash forms.
     */
    static final String DATABUS       = "candle.fw.corba.CTDataBus";
    static final String DATABUS_PATH  = "candle/fw/corba/CTDataBus";
    static final String EVENT         = "candle.fw.corba.CTEvent";
    static final String EVENT_PATH    = "candle/fw/corba/CTEvent";
    static final String HELP          = "candle.fw.help";
    static final String HELP_PATH     = "candle/fw/help";

    /**
     * Nests under DIALOGS, so its path is DIALOGS_PATH plus a workflow segment.
     */
    static final String WORKFLOW      = "candle.fw.pres.dialogs.workflow";
    static final String WORKFLOW_PATH = "candle/fw/pres/dialogs/workflow";

}
