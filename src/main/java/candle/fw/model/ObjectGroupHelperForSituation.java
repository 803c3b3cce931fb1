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
 * This class implements object group helper methods for Situations
 */
public class ObjectGroupHelperForSituation {

    public static final String copyright =
        FW_Globals.IBMCopyright;

    // Private variables
    private static Unit unit = null;
    /**
     * Two bundles are used: error titles come from the KFW bundle, and the error message text
     * comes from the message bundle.
     */
    private static final ResourceBundle msgBundle;
    private static final Bundle bundle;
    private static final Affinity cmsAffinity;
    private static final Affinity globalAffinity;
    private static Hashtable objectCountByAffinity;
    /**
     * This is the comparator passed to every addEdge call, so tree siblings are compared by
     * DISPLAY_NAME without regard to case.
     */
    private static final LessCollator ignoreCase;

    // Specified property names to be looked for in the case sensitive panel
    // data properties
    public static final String[] specificProperties =
    {
        "MEMBERS",
        "MEMBERS_OF",
        "DISTRIBUTIONS"
    };

    static
    {
        unit = new Unit("ObjectGroupHelperForSituation",
                                     "candle.fw.pres.dialogs", "1.0");

        msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
        bundle = KfwBundle.getBundle();
        cmsAffinity = AffinityHelper.getCMSAffinity();
        globalAffinity = Affinity.globalAffinity();
        objectCountByAffinity = new Hashtable();
        ignoreCase = new LessCollator(FW_Utility.makeIgnoreCaseCollator());
    }




    // --------------------------------------
    /**
     * Adds a node for the global affinity and a grouping node for each
     * application allowed for the current user to the given target under
     * the given parent node.
     *
     * @param model This parameter is unused
     * @param type This parameter is unused
     * @param typeName This parameter is unused
     * @param hierarchy This parameter is unused
     * @param target The target the nodes are added to.  Two types of
     *  targets are currently supported, OrderedModels or PBasedTrees
     * @param parentNode The tree node that the nodes are added under in a
     *  call to addEdge()
     * @return void
     *
     */
    public static void addObjectsForType(OrderedModel model,
            String type,
            String typeName,
            Boolean hierarchy,
            Object  target,
            PBasedModel parentNode)
    {
        Array names = null;
        Function f = unit.entry(entryOf.Public,
                "addObjectsForType(OrderedModel,String,String"
                + "Boolean,Object,PBasedModel)");

        // Create a node for the global affinity
        PBasedModel nextItem = createAppNode(  Affinity.globalAffinity().toString(), false);

        // The global node goes only to a PBasedTree and is never added to an OrderedModel. A null
        // target fails instanceof, so nothing is added.
        if (target instanceof PBasedTree)
            ((PBasedTree) target).addEdge(parentNode, nextItem, null,
                    ignoreCase,
                    PBasedGraph.TO_NODE,
                    "DISPLAY_NAME");

        // Loop through each allowed application, and add a grouping node
        // for each application
        Array appArray = User.GetAllowedApplications(UserManager.getCurrentUser());
        if (appArray.size() > 0)
        {
            for (Enumeration appEnum = appArray.elements();
                    appEnum.hasMoreElements(); )
            {
                // Each allowed application is a Pair whose second element is the affinity string
                // handed to createAppNode.
                Pair appNamePair = (Pair) (appEnum.nextElement());

                nextItem =  createAppNode(
                        (String) appNamePair.second, false);
                if (target != null)
                {
                    if (target instanceof PBasedTree)
                    {
                        ((PBasedTree) target).addEdge(parentNode, nextItem,
                                null, ignoreCase, PBasedGraph.TO_NODE, "DISPLAY_NAME");

                    }
                    else if (target instanceof OrderedModel)
                        ((OrderedModel) target).add(nextItem);
                }
            }
        }
        f.exit();
    }

    /**
     * Adds the situations for the given affinity to the given target
     * under the given parent node.
     *
     * @param model If non-null, situations that are already found in this
     *  model are not added
     * @param affinity The affinity string whose situations are added
     * @param typeName This parameter is unused
     * @param groupType This parameter is unused
     * @param hierarchy If non-null and the target is an OrderedModel, the
     *  parent is removed from the target
     * @param target The PBasedTree or OrderedModel the situations are
     *  added to
     * @param parent The tree node the situations are added under
     * @return void
     */
    public static void addObjectsForAffinity(OrderedModel model, String affinity,
            String typeName,
            String groupType,
            Boolean hierarchy,
            Object target,
            PBasedModel parent)
    {
        Array names = null;
        Function f = unit.entry(entryOf.Public,
                "addObjectsForAffinity(OrderedModel,String,String,"
                + "String,Boolean,Object,PBasedModel)");



        // Get the application name
        String appName = Affinity.getApplicationName(affinity);
        // Get the array of situations for the affinity
        Array arbArray
        = SituationHelper.GetSituationNames(affinity, false, null);

        // A null situation array adds nothing, but the hierarchy step below still runs.
        if (arbArray != null)
        {
            for (int i = 0; i < arbArray.size(); i++)
            {
                PropertySet arb = (PropertySet) arbArray.at(i);

                if (arb != null)
                {

                    // Affinity of the situation
                    Affinity hubTNode = null;

                    try
                    {
                        hubTNode =
                            new Affinity((String) arb.getProperty(
                                    "-1032"));
                    }
                    catch (Exception z)
                    {
                    }

                    // Check for CMS so it isnt treated as GLOBAL
                    boolean isCmsGroup = (cmsAffinity != null
                            && affinity.equals(cmsAffinity.toString()));

                    // True if the situation has the global affinity
                    boolean isGlobalGroup = hubTNode != null && hubTNode.allSet(0);

                    // This compares the requested affinity string, not the situation's own "-1032"
                    // value, against the global affinity.
                    boolean isGlobal = affinity.equals(
                            globalAffinity.toString());

                    // A situation without the "-17029" property counts as not hidden.
                    boolean hidden =
                        ((Boolean) arb.getProperty(
                                "-17029",
                                false));

                    // On the global affinity, only situations whose own affinity has bit 0 set and
                    // that are not hidden are listed. On any other affinity, only situations
                    // without bit 0 are listed. On the CMS affinity, hidden situations are listed
                    // as well, whatever their bit 0. For example, a visible situation with bit 0
                    // set is skipped when a non-global affinity is listed.
                    if ((isGlobal && isGlobalGroup && !hidden) ||
                            (( !isGlobal && !isGlobalGroup)
                             || (isCmsGroup && hidden)))
                    {

                        String primeName = (String) arb.getProperty(
                                "-1020");
                        Boolean idExists = (Boolean) arb.getProperty(
                                "ID_USED_FOR_NAME",
                                new Boolean(false));
                        // Use catalog Name in the Datafastore as the displayed Text
                        String catalogName = null;

                        PBasedModel arbItem;

                        // When the name is used as the id, the display text comes from primeName
                        // and no catalog name is passed. Otherwise the "-1022" catalog name is
                        // used, falling back to primeName. A missing ID_USED_FOR_NAME counts as
                        // false.
                        if (idExists)
                        {
                            arbItem
                            = new PBasedModel(primeName, "SITUATION");

                            arbItem.putProperty("DISPLAY_NAME",
                                    NamedAttributeHelper.resolveText(primeName));
                            // Both branches store the requested affinity under "-1032", not the
                            // situation's own, so the node records the group it was listed under.
                            arbItem.putProperty("-1032", affinity);
                        }
                        else
                        {
                            catalogName = (String) arb.getProperty(
                                    "-1022");
                            if (catalogName == null)
                            {
                                catalogName = primeName;
                            }

                            arbItem
                            = new PBasedModel(primeName, "SITUATION",
                                    catalogName);


                            arbItem.putProperty("DISPLAY_NAME",
                                    NamedAttributeHelper.resolveText(
                                            catalogName));
                            arbItem.putProperty("-1032", affinity);
                        }

                        // If there is a target and the item doesnt already
                        // exist in the model, then add it

                        if ((target != null) &&
                                (((model != null) &&
                                  (model.find(arbItem) == null)) ||
                                 (model == null)))
                        {
                            // A PBasedTree inserts the item under parent through addEdge, while an
                            // OrderedModel just appends it. Targets of any other type receive
                            // nothing.
                            if (target instanceof PBasedTree)
                                ((PBasedTree) target).addEdge(parent, arbItem, null,
                                        ignoreCase, PBasedGraph.TO_NODE, "DISPLAY_NAME");
                            else if (target instanceof OrderedModel)
                            {
                                ((OrderedModel) target).add(arbItem);
                            }
                        }

                    }
                }
            }
        }

        // For an OrderedModel target, parent is removed whenever hierarchy is non-null, whether it
        // is true or false.
        if (hierarchy != null)
        {
            if (parent != null)
            {
                if (target instanceof PBasedTree)
                {
                    if (!hierarchy &&
                            (((PBasedTree) target).childNodeCount(parent) <= 0))
                    {
                        parent = null;
                    }
                }
                else if (target instanceof OrderedModel)
                {
                    ((OrderedModel) target).remove(parent);
                }
            }
        }

        f.exit();
    }

    /**
     * Creates the grouping node for the given application affinity, or
     * returns null if the node could not be created.
     */
    private static PBasedModel createAppNode( String application, boolean addObjects)
    {

        PBasedModel retVal = null;

        Function f = unit.entry(entryOf.Public,
                "createAppNode(String, boolean)");
        // A null application returns null without any tracing.
        if (application != null)
        {
            try
            {
                Affinity anAffinity = new Affinity(application);
                String aName = anAffinity.getApplicationName();

                if (addObjects)
                {
                    // The suffix keeps the two kinds of node for one application apart. For an
                    // application named X, the ids are "X_GROUP" with addObjects set and
                    // "X_OBJECT" without it.
                    retVal = new PBasedModel(aName + "_GROUP", "AFFINITY_TYPE_NODE", aName);
                }
                else
                {
                    retVal = new PBasedModel(aName + "_OBJECT", "AFFINITY_TYPE_NODE", aName);
                }

                retVal.putProperty("OBJECT_GROUP_TYPE", "SITUATION");
                retVal.putProperty("ALLOW_NODE_ASSIGNMENT", Boolean.FALSE);
                retVal.putProperty("-3000", "SITUATIONS");
                retVal.putProperty("-1032", application);
                retVal.putProperty("DISPLAY_NAME", NamedAttributeHelper.resolveText( aName));
                retVal.putProperty("-1048", -1);
            }
            catch (Exception x)
            {
                if (f.isTracing(classOf.Detail))
                {
                    f.print("Exception: couldnt createAppNode() in ObjectGroupHelperForSituation");
                    f.print(x, true);
                }


            }
        }
        return (PBasedModel) f.exitFunction(retVal);
    }

    /**
     * Returns true; the given pool is not examined.
     *
     * @param modelPool The object group property pool
     * @return boolean Always true
     */
    public static boolean isValid(PBasedPanelDataPool modelPool)
    {
        Function f = unit.entry(entryOf.Public,
                "isValid(PBasedPanelDataPool)");

        boolean retVal = true;

        return (f.exitFunction(retVal));
    }

//------------------------------------------------------------------
    /**
     * Returns true if the object group name is valid, or false
     * otherwise.  If an error is detected, then a
     * PropertySet error property will be created, containing
     * information about the error such as the formatted title and
     * error message.
     *
     * @param modelPool The object group property pool that will be
     * validated
     * @return boolean True if the object group is valid, or false otherwise
     */
    public static boolean isValidName(PBasedPanelDataPool modelPool)
    {
        Function f = unit.entry(entryOf.Public,
                "isValidName(PBasedPanelDataPool)");
        boolean retVal = true;
        // A pool without IS_NEW counts as not new, so the duplicate check runs only when the pool
        // marks the dialog as new.
        boolean isNew = ((Boolean) modelPool.getProperty("IS_NEW", Boolean.FALSE)).booleanValue();

        PropertySet errorPropSet = null;
        String name = null;

        // Get the name
        if (modelPool != null)
        {
            name = (String) modelPool.getCurrentValue(
                    "-1022");
        }

        // NULL is invalid, otherwise name must be AT LEAST one character
        if ((name != null) && ((name == null) || (name.length() >= 1)))
        {
            // Check for duplicate name's on new dialogs only
            if (isNew)
            {
                ObjectGroup group = null;

                // The lookup probes with a SITUATION group of the same name. Any exception counts
                // as "no such group", so the name then passes.
                try
                {
                    group =
                        ObjectGroupManager.getObjectGroup(
                                "ObjectGroupHelperForSituation",
                                new ObjectGroup(
                                        name,
                                        "SITUATION"));
                }
                catch (Exception e)
                {
                }

                // An existing group with this name makes the new name a duplicate.
                if (group != null)
                {
                    retVal = false;
                    errorPropSet = new PropertySet();
                    errorPropSet.putProperty("ERROR_TITLE",
                            bundle.getString("OBJECT_GROUP_INVALID"));

                    errorPropSet.putProperty("-2102",
                            msgBundle.getString("OBJECT_GROUP_DUP_NAME"));
                }
            }
        }
        else
        {
            // This branch is reached for a null or empty name. For example, "" has length 0 and is
            // rejected here with the invalid-name message.
            retVal = false;
            errorPropSet = new PropertySet();
            errorPropSet.putProperty("ERROR_TITLE",
                    bundle.getString("OBJECT_GROUP_INVALID"));

            errorPropSet.putProperty("-2102",
                    msgBundle.getString("OBJECT_GROUP_INVALID_NAME"));
        }

        // The error set is written under "-2101b" only on failure. A valid name writes nothing to
        // the pool.
        if (!retVal)
        {
            modelPool.setInitialValue( "-2101b", errorPropSet);
        }
        return (f.exitFunction(retVal));
    }

    /**
     * The affinity is never examined, and the method always returns true.
     */
    public static boolean objectsExist(String affinity)
    {
        boolean retVal = true;
        Function f = unit.entry(entryOf.Public, "objectsExist(String)");




        return (f.exitFunction(retVal));
    }

}
