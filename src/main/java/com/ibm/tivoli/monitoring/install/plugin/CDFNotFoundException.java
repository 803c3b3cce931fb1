package com.ibm.tivoli.monitoring.install.plugin;

/** The CDF file does not exist. */
public class CDFNotFoundException extends Exception {
    /**
     * The message becomes the exception detail that getMessage returns.
     */
    public CDFNotFoundException(String message) {
        super(message);
    }
}
