package com.ibm.tivoli.monitoring.install.plugin;

/** The CDF lacks a value it needs. */
public class CDFMissingDataException extends Exception {
    /**
     * The message becomes the exception detail that getMessage returns.
     */
    public CDFMissingDataException(String message) {
        super(message);
    }
}
