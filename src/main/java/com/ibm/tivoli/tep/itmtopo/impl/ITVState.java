package com.ibm.tivoli.tep.itmtopo.impl;

import candle.fw.FW_Globals;

/**
 * What an infrastructure view shows, kept in its view context ("ITVState"): the focal point (the
 * monitoring server drilled into, null for the whole infrastructure) and the mode the user chose
 * (null for the view's own). Serializable, so that a copy of the context has its own.
 */
public class ITVState implements java.io.Serializable
{
    static public final String copyright = FW_Globals.IBMCopyright;

    String itvFocalPoint;
    String itvTopologyMode;

    /** Takes the focal point and mode of the other state. */
    public void saveState(ITVState other)
    {
        // Only the references are copied, and other must not be null. Two null fields mean the
        // whole infrastructure in the view's own mode.
        itvFocalPoint = other.itvFocalPoint;
        itvTopologyMode = other.itvTopologyMode;
    }
}
