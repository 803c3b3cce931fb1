package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.resources.KfwBundle;
import candle.fw.util.AffinityHelper;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.OrderedModel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.predicates.LessCollator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * Helper class for historical configuration object groups. It provides
 * methods that manipulate the model, by retrieving objects matching a given
 * query to add to the model
 */
public class ObjectGroupHelperForHistoricalConfig {

    public static final String copyright = 
	FW_Globals.IBMCopyright;

    // Trace unit and resource bundles
    private static Unit unit = null;
    private static final ResourceBundle msgBundle;
    private static final Bundle bundle;

    // CMS and global affinities
    private static final Affinity cmsAffinity;
    private static final Affinity globalAffinity;
    /**
     * Filled only with an empty table here; this class never reads or updates it.
     */
    private static Hashtable objectCountByAffinity;
    private static final LessCollator ignoreCase;

    /**
     * A prefix for group IDs; it is not used inside this class.
     */
    public static final String idPrefix = "HGRP_";

    static {
	// Initialize the Unit
	unit = new Unit("ObjectGroupHelperForHistoricalConfig",
			"candle.fw.pres.dialogs", "1.0");

	msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
	bundle = KfwBundle.getBundle();

	cmsAffinity = AffinityHelper.getCMSAffinity();
	globalAffinity = Affinity.globalAffinity();

	objectCountByAffinity = new Hashtable();

	// Sibling nodes added to a tree are ordered by DISPLAY_NAME, ignoring case.
	ignoreCase = new LessCollator(FW_Utility.makeIgnoreCaseCollator());

    }

    /*
     * Hierarchy and methods.
     * All Managed Objects
     *    -app1 
     *    -app2
     *    ....
     *    - One node per app.
     * Among application, order is set by Enumeration of Array returned by  security model.
     */

    // Method to add one node per application the current user may access,
    // below a node for the global affinity.
    public static void addObjectsForType(OrderedModel model, String type, 
	String subtype, Boolean removeIfEmpty, Object parentObject, PBasedModel parent) {

	Function fun = unit.entry(entryOf.Public,
				  "addObjectsForType(OrderedModel,String,String" +
				  "Boolean,Object,PBasedModel)");

	 // The global node is added as an edge when parentObject is a tree.
	 PBasedModel allApps =  createAppNode(Affinity.globalAffinity().toString(),false);
         if (parentObject instanceof PBasedTree)
         ((PBasedTree)parentObject).addEdge(parent, allApps, null, ignoreCase, PBasedGraph.TO_NODE, "DISPLAY_NAME");

	// Get the Array of applications for which the current user has
	// permissions
	Array allowedApps = User.GetAllowedApplications(UserManager.getCurrentUser());
	// Array of Pairs; the second element is the application affinity

	if (allowedApps.size() > 0)
	{ // there are applications for which the current user can 
	  // retrieve objects
         Enumeration appEnum = allowedApps.elements();
         // Nodes are added in the order the user's allowed applications are enumerated. Under a
         // tree, the collator on DISPLAY_NAME may decide the final order.
         while (appEnum.hasMoreElements())
         {
         // Each element is a Pair whose second item is the affinity string. createAppNode returns
         // null if that string cannot be parsed, and the null is still passed to the tree or
         // model.
         PBasedModel appNode = createAppNode((String)(((Pair)(appEnum.nextElement())).second),false);
          if (parentObject != null) {
                // Add the node to the appropriate object (tree or model)
             if (parentObject instanceof PBasedTree) {
                ((PBasedTree) parentObject).addEdge(parent, appNode, null, ignoreCase, 
                                       PBasedGraph.TO_NODE, "DISPLAY_NAME");
             } else if (parentObject instanceof OrderedModel) {
                ((OrderedModel) parentObject).add(appNode);
             }
          }
      }
    }

	fun.exit();
    }

    /**
     * Method to add the user's historical configuration objects for the given
     * affinity to an OrderedModel or PBasedTree based on the type of
     * parentObject passed in.
     * 
     * @param model
     *            model checked for objects already present, may be null
     * @param affinity
     *            Contains a Unit Affinity identifying an application
     * @param unused
     *            not used
     * @param display_type
     *            not used
     * @param removeIfEmpty
     *            if not null and parentObject is an OrderedModel, the parent
     *            node is removed from it
     * @param parentObject
     *            PBasedTree or OrderedModel receiving the objects
     * @param parent
     *            node that is the parent of objects being added to the model
     */
    public static void addObjectsForAffinity(OrderedModel model, String affinity,
            String unused, String display_type, Boolean removeIfEmpty,
            Object parentObject, PBasedModel parent) {

        Function fun = unit.entry(
                entryOf.Public,
                "addObjectsForAffinity(OrderedModel,String,String,"
                        + "String,Boolean,Object,PBasedModel)");
        PBasedRequest req = null;

        PBasedModel objectGroup = null;

        Array tempArray = new Array();

        try {
            // The request asks for SITUATION objects, and the listed properties are the ID
            // ("-1020") and the display name ("-1022").
            req = RequestFactory.makeRequest("SITUATION",
                    0, "", "");
            Array appSystemTypes = new Array();

            appSystemTypes.add("-1020");
            appSystemTypes.add("-1022");

            req.putConstraint("-2007",
                    appSystemTypes);

            // Restrict the retrieval to the given affinity
           if (affinity != null)
                req.putConstraint("-1032",
                    affinity);
            req.putConstraint("-2150",
                    Boolean.TRUE);

            // If execute throws, tempArray stays as the empty Array, so the loop below adds
            // nothing.
            req.execute();

            tempArray = (Array) req.getResult();

            // Use the ID as display name where no display name is set
            if (tempArray != null) {
                Enumeration en = tempArray.elements();
                while (en.hasMoreElements()) {
                    Object obj = en.nextElement();
                    if (!(obj instanceof MutablePBased)) {
                        continue;
                    }
                    MutablePBased kp = (MutablePBased) (obj);

                    // Only MutablePBased results get the fallback. Other entries keep no display
                    // name, and the loop below casts every element to PropertySet.
                    String id = (String)kp.getProperty("-1020");
                    String displaynm = (String)kp.getProperty("-1022");
                    if ((displaynm == null) || (displaynm.length() == 0)) {
                        kp.putProperty("-1022", id);
                        // This marker tells the loop below to build the node from the ID alone,
                        // without the three-argument constructor that takes a name.
                        kp.putProperty("ID_USED_FOR_NAME", new Boolean(true));
                        
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in building or running the request is only traced. tempArray then keeps
            // its value from before the failure: the empty Array, or the result already fetched.
            if (fun
                    .isTracing(classOf.Error)) {
                fun.print("*** Exception caught: " + e);
            }
        }

        if (tempArray != null) {
            for (int i = 0; i < tempArray.size(); i++) {
                PropertySet ps = (PropertySet) tempArray.at(i);
                if (ps != null) {

                    Affinity affinityValue = null;
                    try {
                        affinityValue = new Affinity(
                                (String) ps.getProperty("-1032"));
                    } catch (Exception e) { // Should not really catch - any resource

                    }

                    // The test runs once per object but depends only on the method arguments. A
                    // null affinity matches neither the CMS nor the global affinity.
                    boolean isCmsApp = cmsAffinity != null && cmsAffinity.toString().equals(affinity);
                    // An object whose "-1032" value could not be parsed counts as not zero, as
                    // for situations.
                    boolean isZeroAffinity = affinityValue != null && affinityValue.allSet(0);
                    boolean isGlobalAffinity = globalAffinity.toString()
                            .equals(affinity);

                    boolean exclude = ((Boolean) ps.getProperty(
                            "-17029",
                            Boolean.FALSE)).booleanValue();

                    // Objects with an all-zero affinity are shown only under the global node, and
                    // only when not flagged by "-17029". Objects with a non-zero affinity are
                    // shown under any non-global node. A flagged object is shown under the CMS
                    // node whatever its affinity.
                    if ((isGlobalAffinity && isZeroAffinity && !exclude) || 
		       (!isGlobalAffinity && !isZeroAffinity) ||
		       ( isCmsApp && exclude))
		      {
                        String resourceID = (String)(ps
                                .getProperty("-1020"));

                        Boolean idUsed = (Boolean) ps
                                .getProperty("ID_USED_FOR_NAME", new Boolean(false));

                 	   // When the ID served as the name, both the node ID and DISPLAY_NAME come
                 	   // from the resource ID.
                 	   if (idUsed.booleanValue())
                        {
                           objectGroup = new PBasedModel(resourceID, "HISTORICAL_CONFIG");
                           objectGroup.putProperty("DISPLAY_NAME",NamedAttributeHelper.resolveText(resourceID));
                           objectGroup.putProperty("-1032",affinity);
                        } else 
                        {
                           String name = (String) ps
                                .getProperty("-1022");
                     	   // A plain PropertySet without a "-1022" value falls back to the ID
                     	   // here, because the fill-in above covered only MutablePBased entries.
                     	   if (name == null)
                           name = resourceID;

                           objectGroup = new PBasedModel(resourceID, "HISTORICAL_CONFIG",name);
                           objectGroup.putProperty("DISPLAY_NAME",NamedAttributeHelper.resolveText(name));
                           objectGroup.putProperty("-1032",affinity);
                        }

                    // Only add if not already there
                        if (parentObject != null
                                && (model == null // Array, add always
                                   ||(model != null && model.find(objectGroup) == null))) {
                        // Add the node to the appropriate object (tree or
                        // model)
                           if (parentObject instanceof PBasedTree) { // edges not nodes
                            ((PBasedTree) parentObject).addEdge(parent, objectGroup, null, ignoreCase,
                                PBasedGraph.TO_NODE, "DISPLAY_NAME");
                           } else if (parentObject instanceof OrderedModel)//  Array
                            ((OrderedModel) parentObject).add(objectGroup);
                          }
                    }
                }
            }
        }

        // A tree keeps the parent node; an OrderedModel drops it
        if (removeIfEmpty != null && parent != null) {
            if (parentObject instanceof PBasedTree) {
                if (!(removeIfEmpty.booleanValue())
                        && ((PBasedTree) parentObject).childNodeCount(parent) <= 0) {
                    // node is left in place
                }
            } else if (parentObject instanceof OrderedModel) {
                ((OrderedModel) parentObject).remove(parent);
            }
        }

        fun.exit();
    }  //  end of   addObjectsForAffinity(OrderedModel ......
 

     // creates a node representing the application of the given affinity
	private static PBasedModel
        createAppNode(String affinity,boolean addGroupToName)
    {
        PBasedModel app = null;
        Function fun = unit.entry(entryOf.Public, "createAppNode(String, boolean)");

        if (affinity != null)
        {
            try
            {
                // The affinity string must parse. If it does not, the exception is traced and null
                // is returned.
                String appName = (new Affinity(affinity)).getApplicationName();
                StringBuffer appNameId = new StringBuffer().append(appName);
                // The suffix keeps the two node kinds for one application apart. An application
                // named "X" gets the ID "X_GROUP" or "X_OBJECT", and both use "X" as the name.
                if (addGroupToName)
                   {
                   appNameId.append("_GROUP");
                   app = new PBasedModel(appNameId.toString(),"AFFINITY_TYPE_NODE", appName);  
                   }   
                else
                  { 
                   appNameId.append("_OBJECT");
                   app = new PBasedModel(appNameId.toString(),"AFFINITY_TYPE_NODE", appName);  
                  }

               app.putProperty("OBJECT_GROUP_TYPE", "HISTORICAL_CONFIG");
               app.putProperty("ALLOW_NODE_ASSIGNMENT", Boolean.FALSE);
               app.putProperty("-3000", 
		"HISTORICAL_CONFIG");
               app.putProperty("-1032",affinity);
               app.putProperty("DISPLAY_NAME",NamedAttributeHelper.resolveText(appName));
	       // The int is autoboxed to an Integer property.
	       app.putProperty("-1048",-1);
            } 
	    catch (Exception e)
            {
                if (fun.isTracing(classOf.Detail))
                {
                    fun.print("Exception: couldnt createAppNode() in ObjectGroupHelperForHistoricalConfig");
                    fun.print(e, true);
                }
            }
        }

        return (PBasedModel) fun.exitFunction(app);
    }



    // Method to check validity of user objects; always valid
    public static boolean isValid(PBasedPanelDataPool pool) {

        // No check is made; every pool, including null, counts as valid.
        boolean valid = true;
        // Initialize the Function
        Function fun = unit.entry(entryOf.Public,
                "isValid(PBasedPanelDataPool)");

        return fun.exitFunction(valid);
    }

    /**
     * check to make sure Object Group name is valid
     * 
     * @param pool -
     *            DataPool to check for valid Object Groups names
     * 
     * @return Boolean indicating whether Object Groups names specified by pool
     *         is valid
     */
    public static boolean isValidName(PBasedPanelDataPool pool) {
        // Initialize the Function
        Function fun = unit.entry(entryOf.Public,
                "isValidName(PBasedPanelDataPool)");

        boolean valid = true;
        // IS_NEW defaults to false, so a duplicate-name check is made only for pools marked as
        // new.
        boolean isNew = pool != null && ((Boolean) pool.getProperty("IS_NEW",
                Boolean.FALSE)).booleanValue();
        PropertySet errorPS = null;

	if (pool != null)
	{
        String objectGroup = (String)(pool.getCurrentValue("-1022"));

        // An empty or missing name fails before any lookup is made.
        if ((objectGroup == null) || (objectGroup != null && objectGroup.length() < 1)) {
            valid = false;
            errorPS = new PropertySet();
            errorPS.putProperty("ERROR_TITLE",bundle.getString("OBJECT_GROUP_INVALID"));
            errorPS.putProperty("-2102",msgBundle.getString("OBJECT_GROUP_INVALID_NAME"));
        } else if (isNew) {
            ObjectGroup dup = null;
            try {
                // Any exception from the lookup is ignored and counts as no duplicate, so the name
                // is accepted.
                dup = ObjectGroupManager.getObjectGroup("ObjectGroupHelperForHistoricalConfig",
                        new ObjectGroup(objectGroup, "HISTORICAL_CONFIG"));
            } catch (Exception e) {
            }

            if (dup != null) {
                valid = false;
                errorPS = new PropertySet();
                errorPS.putProperty("ERROR_TITLE",bundle.getString("OBJECT_GROUP_INVALID"));
                errorPS.putProperty("-2102",msgBundle.getString("OBJECT_GROUP_DUP_NAME"));
            }

        }
     // The error set is stored in the pool only on failure. A valid name leaves any earlier error
     // value in place.
     if (!valid)
       pool.setInitialValue("-2101b", errorPS);

	}

        return fun.exitFunction(valid);
    }

    // Objects of this group are always reported as existing
    public static boolean objectsExist(String affinity) {

        // This method never checks the given affinity.
        boolean found = true;

        // Initialize the Function
        Function fun = unit.entry(entryOf.Public, "objectsExist(String)");

        return fun.exitFunction(found);
    }

    /**
     * A list of specific properties managed by this object group.
     */
    public static final String[] specificProperties = new String[] { "MEMBERS",
            "MEMBERS_OF", "DISTRIBUTIONS" };

}
