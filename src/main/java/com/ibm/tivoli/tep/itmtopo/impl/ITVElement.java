package com.ibm.tivoli.tep.itmtopo.impl;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.pres.CNPClientMgr;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.trace.Unit;

import com.ibm.ps.reuse.ras.RuRasUtil;
import com.ibm.ps.reuse.text.IRuDecode;
import com.ibm.ps.tv.api.TvListOfMetaData;
import com.ibm.ps.tv.api.TvNodeForRes;
import com.ibm.ps.tv.api.TvRes;
import com.ibm.ps.tv.api.TvResTypeList;
import com.ibm.ps.tv.api.TvViewerContentList;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A topology resource (agent, server, or synthesized computer) whose attributes live as strings in
 * the underlying TvRes under the keys below.
 */
public class ITVElement extends TvRes
{
    static public final String copyright = FW_Globals.IBMCopyright;

    //===========================================================================
    /** The instrumentation class unit. */
    private static final Unit unit = new Unit(RuRasUtil.classOf(ITVElement.class),
                                              RuRasUtil.packageOf(ITVElement.class), "1.17");
    //===========================================================================

    /** The type for the resource. */
    protected final static String TYPE = "ITV_TYPE";

    /** The parent for the resource. */
    protected final static String PARENT = "ITV_PARENT";

    /** The status for the resource. */
    protected final static String ONLINE_STATUS = "ITV_ONLINE_STATUS";

    /** The affinity for the agent. */
    protected final static String AFFINITY = "-1032";

    /** The computer for the agent. */
    protected final static String COMPUTERID = "ITV_COMPUTER";

    /** The product code for the agent. */
    protected final static String PRODUCT_CODE = "-1077";

    /** The management type for the resource. */
    protected final static String MANAGEMENT_TYPE = "ITV_MANAGEMENT_TYPE";

    /** The object type for the resource. */
    protected final static String OBJECT_TYPE = "-1021A";

    /** Information about the agent on the monitored system. */
    protected final static String NODE = "NODE";

    /** Information about the agent on the monitored system. */
    protected final static String VERSION = "-1024";

    /** Information about the agent on the monitored system. */
    protected final static String TIMESTAMP = "ITV_TIMESTAMP";

    /** Information about the agent on the monitored system. */
    protected final static String HOSTINFO = "ITV_HOSTINFO";

    /** Information about the agent on the monitored system. */
    protected final static String  IP_ADDRESS       = "-1070";

    /** The network address attribute. */
    protected final static  String  NETADDR         = "-1038";


    /**
     * Shared static SimpleDateFormat; SimpleDateFormat is not thread-safe, so concurrent
     * formatting through it can interfere.
     */
    static public final SimpleDateFormat dFormatShort = FW_Utility.getDateFormatter(DateFormat.MEDIUM);

    ////////////////////////////////////////////////////////////////////////////
    // statics.
    ////////////////////////////////////////////////////////////////////////////

    /** The resource attribute data in the form of TvListOfMetaData. */
    private static TvListOfMetaData metaData_ = DataFactory.listOfMetaData();

    /**
     * Cached HTML prefix for offline entries, built on first use in export.
     */
    private static String OFFLINE_IMG = null;

    /**
     * The constructor.
     *
     * @param resType  the resource type
     * @param tag      the tag
     * @param name     the global node name
     */
    private ITVElement(String resType, String tag, String name)
    {
        super(metaData_.getRes(), tag, name, resType, null);

        // default for all agents.
        setStatus(0L);  //default for now - will be set later (for the agents)

        // For agents the tag is also stored under NODE.
        if (IDefs.RT_N_CNP_AGENT.equalsIgnoreCase(resType))
        {
            this.setNode(tag);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Methods.
    ////////////////////////////////////////////////////////////////////////////

    /** Get the resource type reference tag. @return String type. */
    public String getResType() { return getResTypeRefTag(); }

    /** @return String The agent ID. */
    public String getID() { return getTag(); }

    /** @return String The agent type. For example, "V" for an agent. */
    public String getType() { return _getString(this.TYPE); }
    /** Set the resource type. @param String type. */
    public void setType(String type) { _setString(this.TYPE, type); }

    /** Get the agent version. */
    public String getVersion() { return _getString(this.VERSION); }
    /** Set the agent version. */
    public void setVersion(String version) { _setString(this.VERSION, version); }

    public Date getTimestamp() 
    { 
        Date d= getStatusTS();
        // The default timestamp marks "never set" and is reported as null.
        return (!IRuDecode.TIMESTAMP_DEFAULT.equals(d))?getStatusTS():null;
    }
    
    public String getTimestampLocalized()
    {
    	Date d= getStatusTS();
        // Same "never set" rule as getTimestamp, but as an empty string for display.
        return (!IRuDecode.TIMESTAMP_DEFAULT.equals(d))?dFormatShort.format(getStatusTS()):"";
    }

    /** Get the agent's parent. */
    public String getParent() { return _getString(this.PARENT); }
    /** Set the agent's parent. */
    public void setParent(String parent) { _setString(this.PARENT, parent); }

    /** Get the resource on-/offline status. */
    public String getOnlineStatus(boolean localized)
    {
        String status = convertStatusCodeToRaw(getStatus());

        if (localized)
        {
            status = Product.MY_BUNDLE.getString(Util.getOnlineStatusID(status));
        }

        return status;
    }

    public String convertStatusCodeToRaw(long code)
    {
        // Only status 90 means offline; every other code, including the default 0, reads as
        // online.
        return (code == 90L) ? "N" : "Y";
    }

    /** Set the resource on-/offline status. */
    public void setOnlineStatus(String status, Date timestamp) // for queries
    {
        // Any status other than exactly "Y" (including lower-case "y") is stored as offline 90; a
        // null status throws NullPointerException.
        long statusValue = status.equals("Y") ? 0L : 90L;
        setStatus(statusValue, timestamp);
    }

    /** Set the resource affinity. */
    public void setAffinity(String affinity) { _setString(this.AFFINITY, affinity); }

    public void setIPAddress(String ipaddress) 
    { 
    	_setString(this.IP_ADDRESS, ipaddress);
    	
        // Only a non-empty address becomes the location; a null or empty one clears the attribute
        // but leaves the location as it was.
        if (ipaddress!=null && ipaddress.length()>0)
            setLocation(ipaddress);

    }

    public void setComputerID(String computerid) { _setString(this.COMPUTERID, computerid); }
    /** Get the Agent's computer. */
    public String getComputerID() { return _getString(this.COMPUTERID); }

    /** Get the Agent's product code. */
    public String getProductCode() { return _getString(this.PRODUCT_CODE); }
    /** Set the Agent's product code. */
    public void setProductCode(String product_code)
    {
        _setString(this.PRODUCT_CODE, product_code); 
    }
    
    /** Set the Agent's management type. */
    public void setManagementType(String mgt_type) { _setString(this.MANAGEMENT_TYPE, mgt_type); }
    /** Get the Agent's management type. */
    public String getManagementType() { return _getString(this.MANAGEMENT_TYPE); }
    
    /** Set the Agent's object type. */
    public void setObjectType(String obj_type) { _setString(this.OBJECT_TYPE, obj_type); }

    public void setNode(String node) { _setString(this.NODE, node); }

    /**
     * Backbone elements are those whose management type is exactly a single space.
     */
    public boolean isBackboneElement() { return " ".equalsIgnoreCase(getManagementType()); }

    public boolean isOnline() { return ! "N".equalsIgnoreCase(getOnlineStatus(false)); }
    
    public boolean isTEMS()
    {
        String code = getProductCode();
        return ("EM".equalsIgnoreCase(code) || "SM".equalsIgnoreCase(code));
    }
    
    public boolean hasParent() 
    { 
        return (getParent().length()!=0);
    }
    
    public boolean isAgent()
    {
        // Type "V" marks an agent.
        return "V".equalsIgnoreCase(getType());
    }
    
    private boolean isAggregate_ = false;
    public boolean isAggregate()
    {
        return isAggregate_;
    }
    
    public void setAggregate(boolean b)
    {
        isAggregate_ = b;
    }
    
    private boolean isCollapsed_ = false;
    public boolean isCollapsed() { return isCollapsed_; }
    
    public void setCollapsed(boolean b)
    {
        isCollapsed_ = b;
    }
    
    private String _getString(String name)
    {
        // Missing attributes read as an empty string, never null.
        return (containsKey(name)) ? getString(name) : "";
    }

    private void _setString(String name, String value)
    {
        // Null or empty values remove the key so later reads fall back to "" in _getString.
        if (value == null || value.length() == 0)
        {
            // remove the entry if value is missing
            remove(name);
        }
        else
        {
            setString(name, value);
        }
    }

    //**********************************************************************
    // modify the view by adding this element and its connections
    // withComputers indicates if client is to add "grey computer" tags 
    // whether or not to build links to those those
    //**********************************************************************
    public void syncTopology(TvViewerContentList viewer, boolean withComputers, HashMap stat)
    {

        // add the element to the info model
        viewer.add(this);

        //====================================
        
        TvResTypeList rtl = DataFactory.getResTypeList();
        
        // The layout node reuses the resource ID as both its tag and name.
        TvNodeForRes node_for_res = new TvNodeForRes(metaData_.getNodeForRes(),
        										 getID(),
                                                 getID());
        
        // The layout group comes from the GROUP_LEVEL of this element's registered type; an
        // unregistered type makes findResType fail here.
        node_for_res.getLayoutAttributes().
            setGroup(rtl.findResType(getResType()).getString(DataFactory.GROUP_LEVEL));

        viewer.add(node_for_res);

        //====================================
       
        ITVElement comp = null;
        
        String computerId = getComputerID();
        
        if (withComputers)
        {
            // A computer node is created once per computer ID; if one is already in the view, comp
            // stays null and an agent is linked to the existing node below.
            if (computerId!=null && computerId.length()>0 && !viewer.getResList().contains(computerId+":N"))
            {
                // The ":N" suffix keeps the computer's tag separate from the agent tags.
                comp = new ITVElement(IDefs.RT_N_CNP_COMPUTER, computerId+":N", computerId);
                comp.setIPAddress(getLocation());
                
                viewer.add(comp); //add new computer to the info model
    
                TvNodeForRes node_for_comp_res = 
                    new TvNodeForRes(
                                    metaData_.getNodeForRes(),
                                    comp.getTag(),
                                    comp.getTag());
                
                // Uses COMPUTER_GROUP directly, which must match the computer type's GROUP_LEVEL
                // in DataFactory.
                node_for_comp_res.getLayoutAttributes().setGroup(DataFactory.COMPUTER_GROUP);
    
                viewer.add(node_for_comp_res);
            }
        }
        
        // When a new computer node was added for an agent, the chain is agent to computer to
        // parent.
        if (withComputers && isAgent() && comp!=null) // attach computer synthesized node to agent
        {
            // The agent links to its computer instead of straight to its parent.
            ITVModel.makeLink(viewer, metaData_.getLinkForRes(), 
                    IDefs.RT_L_CONN,this,comp.getTag(), stat);
            
            // attach computer node to the parent
            
            if (hasParent()) 
            {
                ITVModel.makeLink(viewer, metaData_.getLinkForRes(), 
                                   IDefs.RT_L_CONN, comp, this.getParent(), stat);
            }
        }
        
        else if (withComputers && isAgent() && computerId!=null && computerId.length()>0)
        {
            // The computer node is already in the view; link the agent to it.
            ITVModel.makeLink(viewer, metaData_.getLinkForRes(), 
                    IDefs.RT_L_CONN, this, computerId+":N", stat);
        }
        
        // attach agent node to TEMS node
        
        else if (hasParent()) 
        {
            // With no new computer node, the element links straight to its parent.
            ITVModel.makeLink(viewer, metaData_.getLinkForRes(), 
                               IDefs.RT_L_CONN, this, getParent(), stat);
        }
    }

    /**
     * The location argument becomes the node name in the constructor.
     */
    public static ITVElement factory(String type, String name, String location, String product)
    {
        ITVElement e =  new ITVElement(type, name, location);
        e.setProductCode(product);
        return e;
    }

    public void export(Map viewContextParam)
    {
        if (viewContextParam != null)
        {
            String leader = "";
            // Offline entries get the "Critical" image as a prefix to their status text.
            if (getOnlineStatus(false).equals("N"))
            {
                try
                {
                    if (OFFLINE_IMG == null) // compute it once
                    {
                        // If building the image fails, the cache stays null and the prefix stays
                        // empty; the next offline export tries again.
                        OFFLINE_IMG = new StringBuilder("<img src=\"").
                        append(
                            CNPClientMgr.getResourceBaseURL()).
                        append("candle/fw/resources").
                        append("/").
                        append(KfwImageBundle.getBundle().getString("Critical")).
                        append("\"> ").
                        toString();
                    }
                    leader = OFFLINE_IMG;
                }
                catch (Exception e) { /* eat it; default leader always an option */ }
             }
            viewContextParam.put("globalTimestamp", this.getTimestampLocalized());
            viewContextParam.put("online", leader+getOnlineStatus(true));
            viewContextParam.put("product", getProductCode());
            viewContextParam.put("version", getVersion());
            // Read without the "" fallback of _getString.
            viewContextParam.put("hostinfo",getString(ITVElement.HOSTINFO));
        }
    }

    public void setHostInfo(String s) 
    { _setString(this.HOSTINFO, s); }
    public String getHostInfo() 
    { return _getString(this.HOSTINFO); }

    public void setNetAddress(String s)
    { _setString(this.NETADDR, s); }
    public String getNetAddress()
    { return _getString(this.NETADDR); }


} // class ITVElement
