/*
 * Wraps "MANAGEDSYSTEMS" requests built by RequestFactory to read hub info, query node and managed
 * system lists, fetch, save and remove a single list, and find a node's THRUNODE. The main list
 * query turns an affinity string, an object/type pair and paging values into request constraints.
 * When filtering is on, it passes each returned array through filterList, which keeps only entries
 * whose affinity matches the requested one by systems, features and version. filterList also
 * records each parseable node affinity in a static name-to-Affinity map guarded by _msLock.
 * NodeAffinity fills that map on first use, and put and remove keep it in step.
 */
package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.util.AffinityHelper;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.util.Enumeration;
import java.util.HashMap;

public class ManagedSystemListHelper
{
   public static final String IBMCopyright = FW_Globals.IBMCopyright;
   /**
    * Trace unit created once in the static block; most public methods open their Function from it
    * and return through exitFunction.
    */
   private static Unit unit = null;
   /**
    * Node name to Affinity cache, created lazily by addToCache; every read and write holds
    * _msLock.
    */
   private static HashMap msTOaff = null;
   /**
    * Set only by NodeAffinity after its first fill; initializeCache refills the map but leaves
    * this flag alone.
    */
   private static boolean msCacheFilled = false;

   /**
    * Systems mask compared against both the requested and each node's systems in filterList.
    */
   private final static Affinity CMS_AFFINITY_MASK = AffinityHelper.getCMSAffinity();
   /**
    * Feature mask ORed into the request affinity when its systems equal the CMS mask exactly.
    */
   private final static Affinity AFF_REFLEX_MASK = AffinityHelper.getFeatureMask(0);
   private static Object _msLock = new Object();

   static
   {
      unit = new Unit("ManagedSystemListHelper", "candle.fw.model", "1.39");
   }

   /**
    * Returns "" when GetHubInfo yields null, otherwise the HUB_ID property of the hub result.
    */
   public static String GetHubName()
   {
      Function function = unit.entry(entryOf.Public,"GetHubName");
      String hubName = "";
      PBased hubInfo = GetHubInfo();
      if (hubInfo!=null)
         hubName = (String)hubInfo.getProperty("HUB_ID");
      return (String)function.exitFunction(hubName);
   }

   /**
    * Runs a mode 0 query of type -16603 and returns its result, or null if building or executing
    * the request throws.
    */
   public static PBased GetHubInfo()
   {
      PBased retval = null;
      Function function = unit.entry(entryOf.Public,"GetHubInfo");
      try
      {
    	  PBasedRequest request = RequestFactory.makeRequest("MANAGEDSYSTEMS",
               0, "-16603",
               "");

         request.execute();
         retval = (PBased)request.getResult();
      }
      catch (Exception ex)
      {
         if (function.isTracing(classOf.Error))
            function.print("Request for HUB_INFO failed, exception: " + ex);
      }
      return (PBased)function.exitFunction(retval);
   }

   /**
    * Convenience overloads fill in the defaults the full method expects: filter true, no object
    * constraint, sibling count -1 (not sent) and no paging cursor.
    */
   public static PBased GetManagedSystemLists(String mslObjectType, String affinity)
   {
	   return (PBased)unit.entry(entryOf.Public,"GetManagedSystemLists(String,String)").
		         exitFunction(GetManagedSystemLists(mslObjectType,affinity,true,null,null,-1,null));
   }

   public static PBased GetManagedSystemLists(String mslObjectType, String affinity, boolean filter)
   {
      return (PBased)unit.entry(entryOf.Public,"GetManagedSystemLists(String,String,boolean)").
         exitFunction(GetManagedSystemLists(mslObjectType,affinity,filter,null,null,-1,null));
   }

   public static PBased GetManagedSystemLists(String mslObjectType, String affinity, boolean filter, Object objID, Pair typeID)
   {
      return (PBased)unit.entry(entryOf.Public,"GetManagedSystemLists(String,String,boolean,Object,Pair)").
         exitFunction(GetManagedSystemLists(mslObjectType,affinity,filter,objID,typeID,-1,null));
   }  // GetManagedSystemLists

   /**
    * Queries lists of type -16600, -16601 or -16602 and returns a new PropertySet holding NODELIST
    * and/or -1043 plus any paging values from the response; on a request failure it returns
    * whatever was gathered so far rather than null.
    */
   public static PBased GetManagedSystemLists(String mslObjectType,
                                              String affinity,
                                              boolean filter,
                                              Object objID,
                                              Pair typeID,
                                              int nodesSiblingCount,
                                              String nodesPagingCursor)
   {
      boolean bMslList;
      boolean bNodeList;
      PropertySet pset2;
      Array oarray;
      Array nodeset_unfiltered;
      PropertySet retval = new PropertySet();

      Function function = unit.entry(entryOf.Public,"GetManagedSystemLists(String,String,boolean,Object,Pair,int,String)");
      bNodeList = false;
      oarray = null;
      nodeset_unfiltered = null;
      // Argument checks run before the try, so these IllegalArgumentExceptions reach the caller
      // instead of being traced.
      if (mslObjectType==null || mslObjectType.length()==0)
         throw new IllegalArgumentException("type argument not found, it is requirred.");
      if(! (mslObjectType.equals("-16601") ||
              mslObjectType.equals("-16602") ||
              mslObjectType.equals("-16600")))
         throw new IllegalArgumentException("type argument invalid.");
      // Type -16600 sets both flags, -16602 only bNodeList (NODELIST is filtered) and -16601 only
      // bMslList (-1043 is filtered).
      bNodeList = mslObjectType.equals("-16602") ||
                  mslObjectType.equals("-16600");
      bMslList = mslObjectType.equals("-16601") ||
                 mslObjectType.equals("-16600");
      try
      {
PBasedRequest request = RequestFactory.makeRequest("MANAGEDSYSTEMS",
            0,mslObjectType,"");
         // Only the systems part of the parsed affinity goes into the constraint; feature and
         // version matching happens locally in filterList.
         if(affinity!=null && affinity.length() > 0)
            request.putConstraint("-1032",new Affinity(affinity).systems().toString());
         // The object constraint is sent only when both objID and typeID are present; the group
         // type goes with it only for OBJECT_GROUP.
         if(objID!=null && typeID!=null)
         {
            pset2 = new PropertySet();
            pset2.putProperty("-1020",objID);
            pset2.putProperty("-1021",typeID.first);
            if(typeID.first.equals("OBJECT_GROUP"))
               pset2.putProperty("OBJECT_GROUP_TYPE",typeID.second);
            request.putConstraint("-2008",pset2);
         }
         // -1 means no sibling count is sent, so the server's default applies.
         if(nodesSiblingCount != -1)
            request.putConstraint("-2110",new Integer(nodesSiblingCount));
         if(nodesPagingCursor!=null && nodesPagingCursor.length() > 0)
            request.putConstraint("-2111", nodesPagingCursor);
         request.execute();
         PBased pb2;
         pb2 = (PBased)request.getResult();
         if(pb2!=null)
         {
            oarray = (Array)pb2.getProperty("NODELIST");
            nodeset_unfiltered  = (Array)pb2.getProperty("-1043");
            if (function.isTracing(classOf.Detail))
               function.print("\nMSLs = " +
                  (oarray ==null ? 0 :oarray.size()) +
                  ", NODEs = " +
                  (nodeset_unfiltered ==null ? 0 :nodeset_unfiltered.size()) +
                  ", nodesSiblingCount = " +
                  pb2.getProperty("-2110",new Integer(-1)) +
                  ", nodesPagingCursor = " +
                  pb2.getProperty("-2111","Not set"));

            // With no affinity or filtering off, both arrays are returned unfiltered; the filter
            // branch below handles the other case.
            if( affinity==null || !filter )
            {
            	if (oarray !=null)
                  retval.putProperty("NODELIST", new Array(oarray));

               if (nodeset_unfiltered !=null)
                  retval.putProperty("-1043", new Array(nodeset_unfiltered));
            }

            // Send back the paging info, if it was received
            Integer intObj = (Integer)pb2.getProperty("-2110");
            if (intObj !=null)
               retval.putProperty("-2110",intObj);
            String strObj = (String)pb2.getProperty("-2111");
            if (strObj !=null)
               retval.putProperty("-2111",strObj);

         }

         if (pb2 != null && filter && affinity != null)
         {
       		 Array oarray_filtered = new Array();
       		 Affinity aff;
        	 aff = null;
        	 // If the affinity string fails to parse, aff stays null and filterList throws
        	 // NullPointerException, which the outer catch traces, leaving only paging info in
        	 // retval.
        	 try
        	 {
            	aff = new Affinity(affinity);
        	 }
        	 catch (Exception exception)
        	 { }

        	 if (bNodeList)
        	 {
        		 // A missing NODELIST still yields an empty array in retval, so callers asking for
        		 // nodes always find the key once the request succeeded.
        		 if(oarray == null)
        		 {
        			 oarray = new Array();
        			 retval.putProperty("NODELIST", oarray);
        		 }
        		 else
        		 {
        			 oarray_filtered = new Array();
        			 // Passing -16602 makes filterList treat each entry as an MSL, which skips the
        			 // feature and version tests and the version-1 default.
        			 filterList(aff,oarray.elements(), oarray_filtered, "-16602");
        			 retval.putProperty("NODELIST", oarray_filtered);
        		 }
        	 }
        	 if (bMslList)
        	 {
        		 if (nodeset_unfiltered == null)
        		 {
        			 nodeset_unfiltered = new Array();
        			 retval.putProperty("-1043", nodeset_unfiltered);
        		 }
        		 else
        		 {
        			 Enumeration nodesList = nodeset_unfiltered.elements();
        			 Array nodesListFiltered=new Array();
        			 filterList(aff,nodesList, nodesListFiltered, "-16601");
        			 retval.putProperty("-1043", nodesListFiltered);
        		 }
        	 } //if (bMslList)
         }

      }  // try
      catch(Exception exception1)
      {
         // Errors are only traced; execution falls through to the clears and retval is still
         // returned.
         if(function.isTracing(classOf.Error))
         {
            function.print("EXCEPTION: Retrieving Managed System Lists: type<" +
               mslObjectType + ">, affinity<" + affinity + ">");
            function.print("EXCEPTION: " + exception1.toString());
         }
      }
      // Empties the response arrays before returning; retval holds new Array objects or the
      // filtered arrays instead.
      if (oarray !=null)
         oarray.clear();
      if (nodeset_unfiltered !=null)
         nodeset_unfiltered.clear();

      return (PBased)function.exitFunction(retval);
   }  // GetManagedSystemLists

   /**
    * True when the name starts with '*'; an empty string throws StringIndexOutOfBoundsException
    * and null throws NullPointerException.
    */
   public static final boolean IsSystemMSL(String mslname)
   {
      return (mslname.charAt(0) == '*');
   }

   /**
    * Appends to nodesListFiltered each PropertySet from nodesList that passes the system, feature
    * and version tests against aff. It changes aff in place and caches every node whose affinity
    * parses, even ones later filtered out.
    */
   private static void filterList(Affinity aff, Enumeration nodesList, Array nodesListFiltered, String listName)
   {

      Function function = unit.entry(entryOf.Public,"_runNodes(Affinity,Enumeration,Array,String");
      boolean bNodeIsMSL;
      PropertySet pset;
      String nodename;
      int ostate;
      String nodeaffstr;
      Affinity nodeaff;
      int nodeversion;
      int reqversion;
      boolean nodesystem;
      boolean bAnyLOs;
      boolean bCMSPassThru;

      // Callers reach here through GetManagedSystemLists, whose outer catch absorbs this
      // exception.
      if(aff == null)
         throw new NullPointerException("MSL Affinity must be provided.");

      // A static request with no version bits is widened to all versions, so the version test
      // below compares against that widened number.
      if (!aff.isDynamic())
      {
         if (aff.allClear(1))
            aff.setAllVersions();
      }

      if (aff.systems().equals(CMS_AFFINITY_MASK))
      {
         aff.or(AFF_REFLEX_MASK);
      }
      // Example: reqversion 2 keeps a non-MSL node of version 3 and drops one of version 1.
      reqversion = aff.getVersionNumber();
      if (function.isTracing(classOf.Detail))
         function.print("Filter affinities based on current mask: " + aff + ", numerical version: " + reqversion);
      while (nodesList != null && nodesList.hasMoreElements())
      {
         pset = (PropertySet)nodesList.nextElement();
         nodename = (String)pset.getProperty("-1020");
         nodeaffstr = (String)pset.getProperty("-1032");
         // A missing -16605 state reads as -1, which fails the state check for -16604 lists.
         ostate = ((Integer)pset.getProperty("-16605", new Integer(-1))).intValue();

         // Only -16604 lists are limited by state; they keep entries whose state equals 3.
         if( listName.equals("-16604") &&
                 ostate != 3L)
         {
            continue;
         }

         bNodeIsMSL = listName.equals("-16602");
         nodeaff = null;
         // An unparseable or missing node affinity leaves nodeaff null, so the node is neither
         // cached nor added.
         try
         {
            nodeaff = new Affinity(nodeaffstr);
         }
         catch (Exception exception)
         {     }
         // nodes without version information count as version 1
         if (nodeaff != null && nodeaff.allClear(1) && !bNodeIsMSL)
            nodeaff.setVersionNumber(1);

         // Both flags depend only on aff; bit 0 lets every node past the system test and bit 2
         // lets every node past the feature test.
         bCMSPassThru = aff.allSet(0);
         bAnyLOs = aff.allSet(2);

         if (nodeaff != null)
         {
            nodeversion = nodeaff.getVersionNumber();
            nodesystem = nodeaff.systems().intersectsWith(CMS_AFFINITY_MASK);
            // Caching happens before any filtering, which is how createInitialCache fills msTOaff
            // with every parseable node.
            addToCache(nodename, nodeaff);
            if (function.isTracing(classOf.Detail))
               function.print("Node: " + nodename + ", is " + (bNodeIsMSL ? "an" : "not an") +
                  " MSL, affinity: " + nodeaff + ", numerical version: " + nodeversion);

            // skip nodes whose systems don't match the filter, unless every system passes or the node is a CMS
            if (!bCMSPassThru && !nodeaff.systems().properSetOf(aff.systems()) && !nodesystem)
            {
             	 continue;
            }
            if (function.isTracing(classOf.Detail))
               function.print("...passes system test, checking Features.");
            // Non-MSL nodes must satisfy aff.properSetOf(nodeaff, 2) unless the request sets bit
            // 2.
            if (bAnyLOs || bNodeIsMSL ||
                aff.properSetOf(nodeaff,2) )
            {
               if (function.isTracing(classOf.Detail))
                  function.print("...passes Features test, checking Versions (or isMSL: " +bNodeIsMSL + ").");
               // MSL entries skip the version comparison; others need nodeversion >= reqversion.
               if (bNodeIsMSL || (nodeversion >= reqversion))
               {
                  if (function.isTracing(classOf.Detail))
                     function.print("...passes Versions test (or isMSL: " +bNodeIsMSL + ")" +
                                   ", added to result set.");
                  nodesListFiltered.pushBack(pset);
               }
            }
         }
      }
      function.exit();
   }

 private static void addToCache(String nodename, Affinity nodeaff)
   {
      // Java monitors are reentrant, so this lock is also taken safely while NodeAffinity already
      // holds it during the initial fill.
      synchronized (_msLock)
      {
         if (msTOaff == null)
            msTOaff = new HashMap();
         msTOaff.put(nodename, nodeaff);
      }
   }

   private static void removeFromCache(String nodename)
   {
      synchronized (_msLock)
      {
         if (msTOaff != null)
            msTOaff.remove(nodename);
      }
   }

   /**
    * The first call runs a full filtered query under _msLock, so it may block on a server round
    * trip. It returns null for names that were never cached, or if that query failed.
    */
   public static Affinity NodeAffinity(String nodename)
   {
      Affinity retval;

      synchronized (_msLock)
      {
         // The flag is set even if the fill failed, so a failed first fill is not retried here.
         if (!msCacheFilled)
         {
            createInitialCache();
            msCacheFilled = true;
         }
         retval = (msTOaff == null) ? null : (Affinity)msTOaff.get(nodename);
      }
         return (retval);
   }

   /**
    * The global affinity is passed so that filterList runs and caches every node. If that fetch
    * fails, msTOaff may stay null, and NodeAffinity then returns null.
    */
   private static void createInitialCache()
   {
      // filtering all managed system lists fills the cache
      GetManagedSystemLists("-16600", Affinity.globalAffinity().toString());
   }


   /**
    * Queries type -16601 restricted to this one name and returns the THRUNODE of the first -1043
    * entry whose -1020 equals nodeName; returns "" when nothing matches or any step throws,
    * including a null result or missing -1043 array.
    */
   public static String getThruNode(String nodeName)
   {
      Array nodes;
      PBased request;
      PBasedRequest makeRequest;
      Array pb;
      String thruNode;
      Enumeration elem;
      PropertySet pb2;

      Function function = unit.entry(entryOf.Public,"GetThruNode(String)");
      request = null;
      makeRequest = null;
      pb = null;
      pb2 = null;
      thruNode = "";

      try
      {
         nodes = new Array();
         nodes.add(nodeName);

         makeRequest = RequestFactory.makeRequest("MANAGEDSYSTEMS",
            0,"-16601","");
         // nodes is an Array of node names.
         makeRequest.putConstraint("-17005",nodes);
         makeRequest.execute();
         request = (PBased)makeRequest.getResult();

         pb = (Array)request.getProperty("-1043");

         for(elem=pb.elements();elem.hasMoreElements(); )
         {
            pb2 = (PropertySet)elem.nextElement();
            if ( ((String)pb2.getProperty("-1020")).equals(nodeName))
            {
               thruNode = (String)pb2.getProperty("THRUNODE");
               break;
            }
         }
      }
      catch(Exception exception)
      {
         if(function.isTracing(classOf.Error))
         {
            function.print("EXCEPTION: Acquiring THRUNODE for " +
                          "ManagedSystem<" + nodeName + ">");
            function.print("EXCEPTION: " + exception.toString() );
         }
      }
      return (String) function.exitFunction(thruNode);
   }  // getThruNode

   /**
    * Overloads forward to the three-argument form with no constraint; OS parameters are requested
    * only where the boolean says so.
    */
   public static PBased GetManagedSystemList(String node)
   {
      return (PBased)unit.entry(entryOf.Public,"GetManagedSystemList(String)").
            exitFunction(GetManagedSystemList(node,null));
   }

   public static PBased GetManagedSystemList(String node, boolean bSelectOsParms)
   {
      return (PBased)unit.entry(entryOf.Public,"GetManagedSystemList(String,boolean)").
            exitFunction(GetManagedSystemList(node,null, bSelectOsParms));
   }

   public static PBased GetManagedSystemList(String node, String affinity)
   {
      return (PBased)unit.entry(entryOf.Public,"GetManagedSystemList(String,String)").
            exitFunction(GetManagedSystemList(node,null, false));
   }

   /**
    * Fetches one list of type -16604 by name and returns the raw result, or null when node is null
    * or the request throws.
    */
   public static PBased GetManagedSystemList(String node, String constraint, boolean bSelectOsParms)
   {
      Function function = unit.entry(entryOf.Public,"GetManagedSystemList(String,String,boolean)");
      PBased retval = null;
      boolean bDet = function.isTracing(classOf.Detail);
      if (bDet)
         function.print("Request ManagedSystemList for MSL: " + node);
      if (node!=null)
      {
         try
         {
            PBasedRequest request = RequestFactory.makeRequest("MANAGEDSYSTEMS",
                                      0,"-16604",node);
            // Empty constraint strings and a false OS-parameter flag are not sent at all.
            if (constraint!=null && constraint.length()>0)
               request.putConstraint("-21507",constraint);
            if (bSelectOsParms )
               request.putConstraint("-1131", new Boolean(bSelectOsParms));

            request.execute();
            retval = (PBased)request.getResult();

            if (bDet)
            {
               Array nodeSet = null;
               nodeSet = (Array)retval.getProperty("-1043");
               function.print("...NodeSet: " + nodeSet);
            }
         }
         catch (Exception ex)
         {
            if (bDet)
            {
               function.print("EXCEPTION: Restoring Managed System List: name<"+node+">");
               function.print("EXCEPTION: "+ex.toString());
            }
         }
      }
      return (PBased)function.exitFunction(retval);
   }

   /**
    * Saves propset under msList with request mode 1 and returns false if anything throws.
    */
   public static boolean PutManagedSystemList(String msList, PBased propset)
   {
      boolean retval = true;
      Function function = unit.entry(entryOf.Public,"PutManagedSystemList(String,PropertySet)");
      try
      {
         PBasedRequest request = RequestFactory.makeRequest("MANAGEDSYSTEMS",
            1,"-16604",msList);
         request.setObject(propset);
         request.execute();
         // The cache is updated only when it has no entry for msList, so an existing entry keeps
         // its old affinity. This call may first trigger the full initial cache fill.
         if (NodeAffinity(msList)==null)
         {
            // A missing -1032 becomes the string "null"; if parsing throws, affinity stays null
            // and nothing is cached.
            String affstr = String.valueOf(propset.getProperty("-1032"));
            Affinity affinity = null;
            try
            {
               affinity = new Affinity(affstr);
            }
            catch (Exception exception)
            {     }
            if (affinity!=null)
               addToCache(msList, affinity);
         }
      }
      catch (Exception ex)
      {
         retval = false;
         if (function.isTracing(classOf.Error))
         {
            function.print("EXCEPTION: Saving Managed System List: name<"+msList+">");
            function.print("EXCEPTION: "+ex.toString());
         }
      }
      return (boolean)function.exitFunction(retval);
   }

   /**
    * Deletes the named list with request mode 2 and returns false if the request throws.
    */
   public static boolean RemoveManagedSystemList(String msList)
   {
      boolean retval = true;
      Function function = unit.entry(entryOf.Public,"RemoveManagedSystemList(String)");
      try
      {
         PBasedRequest request = RequestFactory.makeRequest("MANAGEDSYSTEMS",
            2,"-16604",msList);
         request.execute();
         // The cache entry is dropped only after the delete request succeeds.
         removeFromCache(msList);
      }
      catch (Exception ex)
      {
         retval = false;
         if (function.isTracing(classOf.Error))
         {
            function.print("EXCEPTION: Removing Managed System List: name<"+msList+">");
            function.print("EXCEPTION: "+ex.toString());
         }
      }
      return (boolean)function.exitFunction(retval);
   }

   /**
    * Reruns the full filtered query under _msLock, adding or overwriting entries without clearing
    * stale ones or setting msCacheFilled.
    */
   public static void initializeCache()
   {
      synchronized (_msLock)
      {
         createInitialCache();
      }
   }


}  // class ManagedSystemListHelper
