package candle.fw;

import candle.kjr.BuildInfo;
import candle.kjr.JR_Globals;

/**
 *
 * Title:        FW_Globals
 * Description:  Common Globals Class
 *
 * This class maintains general purpose global information.
 *
 * Globals here are applicable to all applications that use this framework.
 * Impacted files should implement the applicable interface.
 */
public interface FW_Globals {
    /**
     * Compile-time constant, so classes that read it keep the inlined value until they are
     * recompiled.
     */
    public static final boolean IS_TRACING = true;

    public static final String CLIENT_VERSION = "CJ062203";
    /**
     * Computed when the interface initializes, so unlike the literal constants here it is not
     * inlined into implementing classes.
     */
    public static final String CLIENT_BUILD_LEVEL = BuildInfo.getBuildID();

    /** Java Certification Indicators for the supported JDK levels. */
		public static final boolean IS_JDK_1_3_1_SUPPORTED = true;
		public static final boolean IS_JDK_1_4_2_SUPPORTED = false;

    public static final String IBMCopyright = JR_Globals.IBMCopyright;

}
