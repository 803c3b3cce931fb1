package com.ibm.tivoli.monitoring.install.plugin;

/** The CDF file is not a readable properties file. */
public class CDFFormatException extends Exception {
    /**
     * The message becomes the exception detail that getMessage returns.
     */
    public CDFFormatException(String message) {
        super(message);
    }
}
