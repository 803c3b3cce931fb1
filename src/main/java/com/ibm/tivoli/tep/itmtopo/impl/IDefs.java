package com.ibm.tivoli.tep.itmtopo.impl;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.topo.reuse.RuCnpFactory;
import candle.fw.resources.KfwImageBundle;

/**
 * This interface defines a set of constants or "manifest definitions".
 */
public interface IDefs
{
    //======================
    // String constants.
    //======================

    /** Copyright notice. */
    String copyright = FW_Globals.IBMCopyright;

    /** The package ID. */
    String PACKAGE_ID = "kfw";

    /** The bundle ID. */
    String BUNDLE_ID = PACKAGE_ID;

    /** The bundle ID of the image resources. */
    String IMAGE_BUNDLE_ID = KfwImageBundle.getBundle().getId();

    /** The background used on the topology views. */
    String TYPE_ID_BACKGROUND = RuCnpFactory.packageRef(PACKAGE_ID, "InfrastructureViewBackground");
    
    ////////////////////////////////////////////////////////////////////////////
    // String constant extended.
    ////////////////////////////////////////////////////////////////////////////

    //------
    // Link Types
    //------

    /** This is a 'manager-managed' link. */
    String RT_L_CONN = RuCnpFactory.packageRef(PACKAGE_ID, "ManagedByConnection");

    /** This is a 'hosted-on' link. */
    String RT_P_CONN = RuCnpFactory.packageRef(PACKAGE_ID, "HostedOnConnection");

    //------
    // Node Types
    //------

    /** The remote agent. */
    String RT_N_CNP_AGENT = RuCnpFactory.packageRef(PACKAGE_ID, "TEMA");
    
    /** The computer for an agent. */
    String RT_N_CNP_COMPUTER = "NODE";

    /** The remote TEMS agent. */
    String RT_N_CNP_CMS = RuCnpFactory.packageRef(PACKAGE_ID, "TEMS");

    /** The HUB. */
    String RT_N_CNP_HUB = RuCnpFactory.packageRef(PACKAGE_ID, "HUB");

    /** The remote CNP client. */
    String RT_N_CNP_CLIENT = RuCnpFactory.packageRef(PACKAGE_ID, "TEP");

    /** The TEP server. */
    String RT_N_CNP_CNPS = RuCnpFactory.packageRef(PACKAGE_ID, "TEPS");

    /** The warehouse proxy agent. */
    String RT_N_CNP_WAREHOUSE_PROXY = RuCnpFactory.packageRef(PACKAGE_ID, "WAREHPRX");

    /** The summary and pruning agent. */
    String RT_N_CNP_SUMM_PRUN = RuCnpFactory.packageRef(PACKAGE_ID, "SUMMPRUN");
}
