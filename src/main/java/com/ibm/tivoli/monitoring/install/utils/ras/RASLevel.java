package com.ibm.tivoli.monitoring.install.utils.ras;

/** Trace levels, from the one always written to the most detailed. */
public enum RASLevel {
    /**
     * RAS compares levels by ordinal, so the order of these constants decides which levels are
     * written.
     */
    LOG_INFO, DEBUG_MIN, DEBUG_MID, DEBUG_MAX
}
