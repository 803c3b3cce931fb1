package com.ibm.tivoli.monitoring.install.utils;

/** Platform facts of the local host for the command runners. */
public class OSInfo {
    /**
     * Created eagerly, so every caller shares this one instance.
     */
    private static final OSInfo instance = new OSInfo();

    public static OSInfo getInstance() {
        return instance;
    }

    /**
     * Delegates on every call, with no cached result.
     */
    public boolean isWindows() {
        return GeneralUtil.isWindows();
    }
}
