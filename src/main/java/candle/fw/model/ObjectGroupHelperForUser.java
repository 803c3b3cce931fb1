package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.resources.KfwBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.OrderedModel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.predicates.LessCollator;

import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * This class implements object group helper methods for users and user
 * groups
 */
public class ObjectGroupHelperForUser
{
    public static final String copyright =
        FW_Globals.IBMCopyright;

    // Private variables
    private static Unit unit = null;
    private static final ResourceBundle msgBundle;
    private static final Bundle bundle;

    /**
     * This is the comparator passed to every addEdge call, so user nodes are compared by
     * DISPLAY_NAME without regard to case.
     */
    private static final LessCollator ignoreCase;


    // Specified property names to be looked for in the case sensitive panel
    // data properties
    public static final String[] specificProperties =
    {
        "MEMBERS",
        "MEMBERS_OF"
    };

    static
    {
        unit = new Unit("ObjectGroupHelperForUser",
                                     "candle.fw.model", "1.0");

        msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
        bundle = KfwBundle.getBundle();
        ignoreCase = new LessCollator(FW_Utility.makeIgnoreCaseCollator());
    }


    // --------------------------------------
    /**
     * Adds an object group for each user group to the given target under
     * the given parent node.
     *
     * @param model This parameter is unused
     * @param objectType This parameter is unused
     * @param hierarchy This parameter is unused
     * @param target The target the object groups are added to.  Two types
     *  of targets are currently supported, OrderedModels or PBasedTrees.
     *  Nothing is added if this value is NULL
     * @param parentNode The tree node that the object groups are added
     *  under in a call to addEdge()
     * @return void
     *
     */
    public static void addObjectGroupsForType(OrderedModel model,
            String objectType,
            Boolean hierarchy,
            Object  target,
            PBasedModel parentNode)
    {
        ObjectGroup nextItem = null;
        Array names = null;

        Function f = unit.entry(entryOf.Public,
                "addObjectGroupsForType(OrderedModel,String,"
                + "Boolean,Object,PBasedModel)");


        // A null target skips even fetching the user list.
        if (target != null)
        {
            // This lists user groups, whereas addObjectsForType lists individual users through
            // getUserArray.
            Array userArray = UserManager.getUserGroupArray();
            if (userArray.size() > 0)
            {
                for (Enumeration userEnum = userArray.elements();
                        userEnum.hasMoreElements(); )
                {
                    String nextName = ((User) userEnum.
                            nextElement()).getUserId();

                    // A user group becomes an ObjectGroup of type "OBJECT_GROUP" keyed by its user
                    // id. A plain user becomes a PBasedModel of type "USER".
                    nextItem = new ObjectGroup(nextName, "OBJECT_GROUP");

                    nextItem.putProperty("DISPLAY_NAME",
                            NamedAttributeHelper.resolveText(nextName));

                    if (target != null)
                    {
                        if (target instanceof PBasedTree)
                            ((PBasedTree) target).addEdge(parentNode, nextItem,
                                    null, ignoreCase, PBasedGraph.TO_NODE, "DISPLAY_NAME");
                        else if (target instanceof OrderedModel)
                            ((OrderedModel) target).add(nextItem);
                    }

                    // The trace line is printed after the item is added, and also when the target
                    // type matched neither branch.
                    if (f.isTracing(classOf.Detail))
                        f.print("Added item: " + nextItem);
                }
            }
        }
        f.exit();
    }
//------------------------------------------------------------------------
    /**
     * Adds users to the given tree or model under the given parent
     *
     * @param model This parameter is unused
     * @param type This parameter is unused
     * @param typeName This parameter is unused
     * @param hierarchy This parameter is unused
     * @param target The target the users are added to.  Two types of
     *  targets are currently supported, OrderedModels or PBasedTrees.
     *  Nothing is added if this value is NULL
     * @param parentNode The tree node that the users are added under in a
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
        PBasedModel nextItem = null;
        Array names = null;

        Function f = unit.entry(entryOf.Public,
                "addObjectsForType(OrderedModel,String,String,"
                + "Boolean,Object,PBasedModel)");


        if (target != null)
        {
            Array userArray = UserManager.getUserArray();
            if (userArray.size() > 0)
            {
                for (Enumeration userEnum = userArray.elements();
                        userEnum.hasMoreElements(); )
                {
                    String nextName = ((User) userEnum.
                            nextElement()).getUserId();

                    // The node id and the display text both come from the user id.
                    nextItem = new PBasedModel(nextName, "USER");

                    nextItem.putProperty("DISPLAY_NAME",
                            NamedAttributeHelper.resolveText(nextName));

                    if (target != null)
                    {
                        if (target instanceof PBasedTree)
                            ((PBasedTree) target).addEdge(parentNode, nextItem,
                                    null, ignoreCase, PBasedGraph.TO_NODE, "DISPLAY_NAME");
                        else if (target instanceof OrderedModel)
                            ((OrderedModel) target).add(nextItem);
                    }

                    if (f.isTracing(classOf.Detail))
                        f.print("Added item: " + nextItem);
                }
            }
        }
        f.exit();
    }

    /**
     * Returns an ObjectGroup based on the given group.  The members of
     * the user with the group's id will be added to the returned
     * ObjectGroup as a list of items.
     *
     * @param objectGroup The objectGroup to be based on
     * @param addCount Set to true if we want to generate the object count
     *   info
     * @return ObjectGroup The ObjectGroup that was created, or null if
     *   no user was found
     */
    public static ObjectGroup getObjectGroup(ObjectGroup objectGroup,
            Boolean addCount)
    {
        ObjectGroup newObjectGroup = null;
        String name = null;
        PropertySet propSet = null;
        Function f = unit.entry(entryOf.Public,
                "getObjectGroup(ObjectGroup,Boolean)");



        // objectGroup must be non-null, because its id is the key used to look up the user.
        name = objectGroup.getId();
        // Look up the name to see if it exists
        User user =
            UserManager.getUser(name,true, true);
        if (user != null)
        {

            // Create the new object group, using the stored name as
            // the name, if it exists
            String newName = (String) user.getProperty("-1022");
            // Without a "-1022" name, the id is used as the name. For example, a group with id
            // ADMINS and no "-1022" value gets its display text resolved from ADMINS.
            if (newName == null)
            {
                newName = name;
            }
            newObjectGroup = new ObjectGroup(name, "OBJECT_GROUP", newName);

            // The display name is the new name
            newObjectGroup.putProperty("DISPLAY_NAME",
                    NamedAttributeHelper.resolveText(newName));

            // Get the list of members
            OrderedSet members = (OrderedSet) user.getMembers(false);
            // MEMBERS is a fresh Array filled from the set, so changing the group's list later
            // leaves the set itself as it was. A null set gives an empty MEMBERS list.
            Array newMembers = new Array();
            if (members != null)
            {
                for (Enumeration memberEnum = members.elements();
                        memberEnum.hasMoreElements(); )
                {
                    newMembers.add( memberEnum.nextElement() );
                }
            }

            newObjectGroup.putProperty("MEMBERS", newMembers);

            // Generate the object count property
            if (addCount)
            {
                // The count is taken from the set, so it equals the size of MEMBERS. It is 0 when
                // the user has no member set.
                int mCount = 0;
                if (members != null)
                {
                    mCount = members.size();
                }

                // "-1048" is written only when addCount is true. Otherwise the property is left
                // absent.
                newObjectGroup.putProperty("-1048", mCount);
            }
        }


        return (ObjectGroup) f.exitFunction(newObjectGroup);
    }

}
