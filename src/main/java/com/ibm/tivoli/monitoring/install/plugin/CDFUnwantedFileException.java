package com.ibm.tivoli.monitoring.install.plugin;

/** The CDF belongs to a product not wanted in this session. */
public class CDFUnwantedFileException extends Exception {
    /**
     * The message becomes the exception detail that getMessage returns.
     */
    public CDFUnwantedFileException(String message) {
        super(message);
    }
}
