package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.util.AffinityHelper;
import candle.fw.util.FailedOperationException;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * The interface to MCS.   
*/
public class MCSAttributeManager {
    public static final String IBMCopyright = FW_Globals.IBMCopyright;
    public static final String INVALID_GROUP = "*BADGRP";
    public static final String INVALID_APP = "################################00000000000";

    private static final String CMS_AFF_STR_SYSTEMS = AffinityHelper.getCMSAffinity().toString().substring( 0,
        Affinity.systemLength());

    static Unit unit = null;

    public static final String VALUE = "VALUE";
    public static final String ENUMVAL = "ENUMVAL";
    public static final String ENUMVAL_COUNT = "ENUMVAL_COUNT";
    public static final String TYPE = "TYPE";
    public static final String LENGTH = "LENGTH";
    public static final String MCSATTRIBUTE = "MCSAttribute";
    public static final String ATTRIBUTE_COUNT = "ATTRIBUTE_COUNT";
    public static final String ATTRIBUTE = "ATTRIBUTE";
    public static final String SOURCE_COUNT = "SOURCE COUNT";
    public static final String SOURCE = "SOURCE";
    public static final String PARENT_COUNT = "PARENT COUNT";
    public static final String PARENT = "PARENT";
    public static final String EVENT_CLASS_COUNT = "EVENT_CLASS_COUNT";
    public static final String EVENT_CLASS = "EVENT_CLASS";

    public static final String MCS_TYPE = "MCS_TYPE";

    private static final String MCS = "MCS";
    private static final String ENUMERATION = "ENUMERATION";
    private static final String METHODNAME = "methodname";
    private static final String ATTR_TAG = "<ATTR>";
    private static final String NAME_TAG = "<NAME>";
    private static final String TYPE_TAG = "<TYPE>";
    private static final String LENGTH_TAG = "<LENGTH>";
    private static final String EC_TAG = "<EC>";
    private static final String PARENT_TAG = "<PARENT>";
    private static final String SOURCE_TAG = "<SOURCE>";
    private static final String ENUM_TAG = "<ENUM>";
    private static final String ENUMVAL_TAG = "<ENUMVAL>";
    private static final String VALUE_TAG = "<VALUE>";
    private static final String NODE_TAG = "<NODE>";
    private static final String CHILDOF_TAG = "<CHILDOF";
    private static final String CLOSE_TAG = ">";
    private static final String END_ATTR_TAG = "</ATTR>";
    private static final String END_NAME_TAG = "</NAME>";
    private static final String END_TYPE_TAG = "</TYPE>";
    private static final String END_LENGTH_TAG = "</LENGTH>";
    private static final String END_EC_TAG = "</EC>";
    private static final String END_PARENT_TAG = "</PARENT>";
    private static final String END_SOURCE_TAG = "</SOURCE>";
    private static final String END_ENUM_TAG = "</ENUM>";
    private static final String END_ENUMVAL_TAG = "</ENUMVAL>";
    private static final String END_VALUE_TAG = "</VALUE>";
    private static final String END_NODE_TAG = "</NODE>";
    private static final String END_CHILDOF_TAG = "</CHILDOF";

    private static final String TYPE_STRING_STR = "String";
    private static final String TYPE_INTEGER_STR = "Integer";
    private static final String TYPE_FLOAT_STR = "Float";
    private static final String TYPE_ENUMERTATED_STR = "Enumerated";
    private static final String TYPE_LINTEGER_STR = "ListOfInteger";
    private static final String TYPE_LFLOAT_STR = "ListOfFloat";
    private static final String TYPE_LIST_OF_STR = "ListOf";
    private static final String TYPE_LIST_OF_STRING_STR = "ListOfString";
    private static final String TYPE_LIST_OF_ENUMERATED_STR = "ListOfEnumerated"; 

    static {
        unit = new Unit( "MCSAttributeManager", "candle.fw.model", "1.0");
    }

    /**
     * returns the event class hierarchy
     * @return PBasedTree
    */
    public static PBasedTree getEventClassTree() {

        Object kRetVal;
        Function function = unit.entry( entryOf.Public, 
                "getAttribute(String,String,String)");
        
        try {
            // Every public query builds the same MCS request. Only the methodname constraint, plus
            // any extra constraints, selects the operation. Any request or execute failure is
            // traced and rethrown as FailedOperationException with no detail.
            PBasedRequest req = RequestFactory.makeRequest( MCS, 3, MCS, "");

            req.putConstraint( METHODNAME, "getEventClassTree");
            req.execute();
            kRetVal = req.getResult();
        }
        catch ( Exception kEx) { 

            if ( function.isTracing( classOf.Error)) { 
                function.print( "EXCEPTION: " + kEx.toString()); 
            }

            throw new FailedOperationException(); 
        }
        
        PBasedTree events = new PBasedTree();

        //The model is passed in for recursion ops only.
        decodeECTree(( String) kRetVal, new PBasedModel(), events);

        function.exitFunction( events );

        return events;
     }

    /**
     * returns a map of all groups, keyed by group name
     * @return HashMap
    */
    public static HashMap getAllGroups() {

        Object kRetVal;

        Function function = unit.entry( entryOf.Public, "getAllGroups()");
        HashMap result = new HashMap();
        
        try {
            PBasedRequest req = 
                 RequestFactory.makeRequest( MCS, 3, MCS, "");

            req.putConstraint( METHODNAME, "getEventClassList");
            req.execute();
            kRetVal = req.getResult();
        }
        catch ( Exception kEx) { 

            if ( function.isTracing( classOf.Error)) { 
                function.print( "EXCEPTION: " + kEx.toString()); 
            }

            throw new FailedOperationException(); 
        }

        Array vect = ( Array) kRetVal;
        Array enums = getEnumerationList();

        for( int i = 0; i < vect.size(); i++) {
            // Groups are keyed by their -1022 name. If two classes decode to the same name, the
            // later one replaces the earlier.
            PBasedModel pbase = decodeEventClass( ( String) vect.at( i), enums);
            result.put( pbase.getProperty( "-1022"), pbase);
        }
        function.exitFunction( result);
        return result;
    }

    /**
     * This method returns an array of enumerated type data from MCS
     * @return           an Array of enumerated type data    
     */
    public static Array getEnumerationList() {    

        Function function = unit.entry( entryOf.Public, "getEnumerationList()");
        Array enums = new Array();
        
        Object kRetVal;
        
        try {
            PBasedRequest req = RequestFactory.makeRequest( MCS, 3, MCS, "");

            req.putConstraint( METHODNAME, "getEnumerationList");
            req.execute();
            kRetVal = req.getResult();
        }
        catch ( Exception kEx) { 

            if ( function.isTracing( classOf.Error)) { 
                function.print( "EXCEPTION: " + kEx.toString()); 
            }

            throw new FailedOperationException(); 
        }
        
        Array vect = ( Array) kRetVal;

        for ( int i = 0; i < vect.size(); i++) { 
            enums.add( decodeEnumeration(( String) vect.at( i)));
        }

        function.exitFunction( enums);
        return enums;
    }

    /**
     * This method returns a an enumerated type which is encoded in a model, MCS
     * @param enumName        the name of the enumerated type
     * @return                encoded model of the enumerated type 
     */
    public static PBased getEnumeration( String enumName) {    

        Function function = unit.entry( entryOf.Public, "getEnumeration(String)");

        // This check makes a second MCS request before the fetch. A null name returns null without
        // any exit trace.
        if ( enumName == null || !validateEnumeration( enumName)) { 
            return null;
        }

        Array enums = new Array();
        Object kRetVal;
        
        try {
            PBasedRequest req = 
                RequestFactory.makeRequest( MCS, 3, MCS, "");

            req.putConstraint( METHODNAME, "getEnumerationForOne");
            req.putConstraint( ENUMERATION, enumName);
            req.execute();
            kRetVal = req.getResult();
        }
        catch ( Exception kEx) { 

            if ( function.isTracing( classOf.Error)) { 
                function.print( "EXCEPTION: " + kEx.toString()); 
            }

            throw new FailedOperationException(); 
        }
        
        // The raw encoded string is what gets traced, not the decoded model that is returned.
        function.exitFunction(( String) kRetVal);
        return decodeEnumeration(( String) kRetVal);
    }    

    /**
     * This method checks whether the given enumerated type exists in MCS
     * @param enumType     the enumerated type
     * @return True if the specified enumerated type exists, False otherwise.
     */
    public static boolean validateEnumeration( String enumType) {    

        Function function = 
            unit.entry( entryOf.Public, "validateEnumerations(Array)");
        
        Object kRetVal;
        
        try {
            PBasedRequest req = 
                RequestFactory.makeRequest( MCS, 3, MCS, "");

            req.putConstraint( METHODNAME, "checkExistenceForEnumeration");
            req.putConstraint( ENUMERATION, enumType);
            req.execute();
            kRetVal = req.getResult();
        }
        catch ( Exception kEx) { 

            if ( function.isTracing( classOf.Error)) { 
                function.print( "EXCEPTION: " + kEx.toString()); 
            }

            throw new FailedOperationException(); 
        }

        // Only the exact string "TRUE" counts as found. Any other reply means false, and a null
        // reply throws NullPointerException.
        if(((String)kRetVal).equals( "TRUE" )) {
            function.exitFunction(true);
            return true;
        } else {
            function.exitFunction(false);
            return false;
        }
    }    

    /**
     * This method to returns a map of attribute names to attrbutes (hashtable)
     * for the given group name
     * @param groupName        the name of the group to retrieve
     * @return                 map of attributes in the given group
     */
    public static Hashtable getAttributesInGroup( String groupName) {    

        Function function = unit.entry( entryOf.Public, 
                                        "getAttributeInGroup(String)");
        Object kRetVal;

        Array names = new Array();
        names.add(groupName);

        // The array is built before the null check, so a null name is also passed through it. A
        // null return from validateGroups would throw here, not return null.
        if ( groupName == null || validateGroups( names).size() == 0) { 
            return null;
        }
        
        try {
            PBasedRequest req = 
                RequestFactory.makeRequest( MCS, 3, MCS, "");

            req.putConstraint( METHODNAME, "getAttributesForOne");
            req.putConstraint( EVENT_CLASS, groupName);
            req.execute();
            kRetVal = req.getResult();
        }
        catch ( Exception kEx) { 

            if ( function.isTracing( classOf.Error)) { 
                function.print( "EXCEPTION: " + kEx.toString()); 
            }

            throw new FailedOperationException(); 
        }
        
        Array vect = ( Array) kRetVal;

        Array enums = getEnumerationList();

        Hashtable table = new Hashtable();
        Attribute attr;

        for ( int i = 0; i < vect.size(); i++) {
            attr = buildAttribute(decodeAttribute(( String) vect.at(i)), enums);

            if (attr!=null) {
                // Attributes are keyed by name, so a duplicate name keeps the last one.
                table.put(attr.getProperty("-1022"), attr);
            }
        }
        function.exitFunction( table);
        return table;

    }

    /**
     * This method returns an array of the attributes shared by the given groups
     * @param groups     the array of group names
     * @return           null if failure
     */
    public static Array getIntersectionAttributesForGroups( Array groups) {

        Function function = 
            unit.entry( entryOf.Public,  "getIntersectionAttributesForGroups(Array)");
        Object kRetVal; 

        if ( groups == null || groups.size() == 0) { 
            return null;
        }  

        // Only names that MCS confirms are sent. The numbered constraints EVENT_CLASS0..n-1 must
        // agree with EVENT_CLASS_COUNT.
        groups = validateGroups( groups);

        if (groups.size() == 0) {
            return null;
        }

        try {
            PBasedRequest req = 
                RequestFactory.makeRequest( MCS, 3, MCS, "");

            req.putConstraint( METHODNAME, "getAttributesForASet");
            req.putConstraint( EVENT_CLASS_COUNT, "" + groups.size());
            
            //The multiple attributes have unique names to this model so
            //use non constant variable names to do so.
            for ( int i = 0; i < groups.size(); i++) { 
                req.putConstraint( EVENT_CLASS + i, groups.at( i));
            }

            req.execute();
            kRetVal = req.getResult();
        }
        catch ( Exception kEx) { 

            if ( function.isTracing( classOf.Error)) { 
                function.print( "EXCEPTION: " + kEx.toString()); 
            }

            throw new FailedOperationException(); 
        }
        
        Array vect = ( Array) kRetVal;
        Array enums = getEnumerationList();
        Array atts = new Array();

        for ( int i = 0; i < vect.size(); i++) {
            Attribute attr = buildAttribute( decodeAttribute(( String) vect.at( i)), enums);
            if ( attr != null ) atts.add( attr );
        }
         
        function.exitFunction( atts);        
        return atts;
    }

    /**
     * This method returns an array of strings children classes
     * @param group name
     * @return    an Array of strings of the child groups
     */
    public static Array getEventClassChildren( String group) {    

        Function function = 
            unit.entry( entryOf.Public, "getEventClassChildren(String)");
        Object kRetVal;

        if ( group == null) {return null; }

        try {
            PBasedRequest req = RequestFactory.makeRequest( MCS, 3,  MCS, "");

            req.putConstraint( METHODNAME, "getChildrenForOne");
            req.putConstraint( EVENT_CLASS, group);
            req.execute();
            kRetVal = req.getResult();
        }
        catch ( Exception kEx) { 

            if ( function.isTracing( classOf.Error)) { 
                function.print( "EXCEPTION: " + kEx.toString()); 
            }

            throw new FailedOperationException(); 
        }

        function.exitFunction( (Array)kRetVal );
        return (Array) kRetVal;
    }    

    /**
     * This method returns an array of strings children leaf classes
     * @param group name
     * @return    an Array of strings of the child groups
     */
    public static Array getEventClassLeafChildren( String group) {    

        Function function = 
            unit.entry( entryOf.Public, "getEventClassChildren(String)");
        Object kRetVal;

        if ( group == null) {return null; }

        try {
            PBasedRequest req = 
                RequestFactory.makeRequest( MCS, 3, MCS, "");

            req.putConstraint( METHODNAME, "getLeafChildrenForOne");
            req.putConstraint( EVENT_CLASS, group);
            req.execute();
            kRetVal = req.getResult();
        }
        catch ( Exception kEx) { 

            if ( function.isTracing( classOf.Error)) { 
                function.print( "EXCEPTION: " + kEx.toString()); 
            }

            throw new FailedOperationException(); 
        }

        function.exitFunction( (Array)kRetVal );
        return (Array) kRetVal;
    }
    
    /**
     * Validates an array of group names.
     * @param groups  the array of group names
     * @return        the array of group names that match a group name in MCS
     */
    public static Array validateGroups( Array groups) {    

        Function function = unit.entry( entryOf.Public, "validateGroups(Array)");
        
        Object kRetVal;

        // Returns null for empty input. Callers that call .size() on the result must not pass an
        // empty array.
        if ( groups == null || groups.size() == 0) {return null; }

        try {
            PBasedRequest req = 
                RequestFactory.makeRequest( MCS, 3, MCS, "");

            req.putConstraint( METHODNAME, "checkExistenceForClasses");
            req.putConstraint( EVENT_CLASS_COUNT, "" + groups.size());

            for ( int i = 0; i < groups.size(); i++) { 
                req.putConstraint( EVENT_CLASS + i, groups.at( i));
            }

            req.execute();
            kRetVal = req.getResult();
        }
        catch ( Exception kEx) { 

            if ( function.isTracing( classOf.Error)) { 
                function.print( "EXCEPTION: " + kEx.toString()); 
            }

            throw new FailedOperationException(); 
        }

        function.exitFunction( (Array)kRetVal );
        return (Array) kRetVal;
    }      
    
    /**
     * This method is similiar to getEventClass -- it returns a model for the
     * specified group.
     * @param groupName        the name of the requested group
     * @return                 encoded model of the group data          
     */
    public static PBasedModel getGroupData( String groupName) {

        Function function = unit.entry( entryOf.Public, "getGroupData(String)");
        Object kRetVal;
        Array names = new Array();
        names.add(groupName);

        // Costs two MCS requests, the validation and then the fetch.
        if ( groupName == null || validateGroups( names).size() == 0) {return null; }

        try {
            PBasedRequest req = 
                RequestFactory.makeRequest( MCS, 3, MCS, "");

            req.putConstraint( METHODNAME, "getEventClass");
            req.putConstraint( EVENT_CLASS, groupName);
            req.execute();
            kRetVal = req.getResult();
        }
        catch ( Exception kEx) { 

            if ( function.isTracing( classOf.Error)) { 
                function.print( "EXCEPTION: " + kEx.toString()); 
            }

            throw new FailedOperationException(); 
        }      

        if ( kRetVal == null ) { return null; }

        PBasedModel ec = decodeEventClass(( String) kRetVal, getEnumerationList());
        function.exitFunction( ec);
        return ec;
    }

    /**
     * This method returns a tree node model for the specified group, holding
     * the group name and its last source.
     * @param groupName        the name of the requested group
     * @return                 node model of the group          
     */
    public static PBasedModel getGroupNode( String groupName) {

        Function function = unit.entry( entryOf.Public, "getGroupNode(String)");
        
        // getGroupData can return null for an unknown group, and then null is returned here too.
        PBasedModel eventClass = getGroupData(groupName);

        if ( eventClass == null ) { return null; }

        String java_name = ( String)eventClass.getProperty( "-1022");

        int sources = ( ( Integer)eventClass.getProperty( SOURCE_COUNT)).intValue();
        // The last source is used. For example, SOURCE_COUNT=3 reads SOURCE2.
        String node_group_name = ( String)eventClass.getProperty( SOURCE + ( sources - 1));

        //Instantiate a new model.
        PBasedModel pb = new PBasedModel();

        //Add the new properties.
        pb.putProperty( "-1022", java_name );
        pb.putProperty( "-1020", java_name );
        pb.putProperty( "-1021", pb.getClass().getName() );
        pb.putProperty( "-1021A", "kfw.MCSNode" );
        pb.putProperty( "-3000", 
            "CHANNELADAPTER_ICON" );

        pb.putProperty( "-1029", "TEST");
        pb.putProperty( SOURCE, node_group_name);

        function.exitFunction( pb);
        return pb;
    }
    ////////////////////////////////////////////////////////////////////////////
    //Utility Methods
    private static void decodeECTree( String encoded, PBasedModel ec, PBasedTree imt) {    

        Function function = unit.entry( entryOf.Private, "decodeECTree(String,PBasedModel,PBasedTree)");

        // if encoded is null then this is the base of the tree,
        // return

        if ( encoded == null) { return; }

        // Assumes the string starts with <NODE> and ends with </NODE>. nodeData is everything
        // between them, including the <EC> block and any <CHILDOF...> sections. A string without
        // </NODE> makes lastIndexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException.
        String nodeData = encoded.substring( NODE_TAG.length(), encoded.lastIndexOf( END_NODE_TAG));
        
        // get event class data

        String ecData = encoded.substring( NODE_TAG.length() + EC_TAG.length(), encoded.indexOf( END_EC_TAG));
        
        // Properties that are in all event classes: name and source.

        String nodeGroupName = ecData.substring( ecData.indexOf( NAME_TAG) + NAME_TAG.length(), ecData.indexOf( END_NAME_TAG));
        // Only the first <SOURCE> inside the EC block is read. A class with several sources keeps
        // the first one here, while getGroupNode uses the last.
        String sourceMCS = ecData.substring( ecData.indexOf( SOURCE_TAG) + SOURCE_TAG.length(), ecData.indexOf( END_SOURCE_TAG));
   
        ec.putProperty( "-1022", nodeGroupName);
        ec.putProperty( "-1020", nodeGroupName);
        ec.putProperty( "-1021", ec.getClass().getName() );
        ec.putProperty( "-1021A", "kfw.MCSNode" );
        ec.putProperty( "-3000", 
            "CHANNELADAPTER_ICON" );
        ec.putProperty( "-1029", "TEST");
        ec.putProperty( SOURCE, sourceMCS);

        // The same class can be reached more than once, for example as a child of two parents.
        // Checking contains first keeps it to one node in the tree. Edges are still added for
        // every occurrence.
        if ( !imt.contains(ec)) {
            imt.addNode( ec );
        }

        // The child block is wrapped in tags that carry the parent's name, for example
        // <CHILDOFAlarm> ... </CHILDOFAlarm>. Only blocks belonging to this node are matched, so
        // nested grandchildren in other names' tags are not split here.
        String beginTag = CHILDOF_TAG + nodeGroupName + CLOSE_TAG;
        String endTag = END_CHILDOF_TAG + nodeGroupName + CLOSE_TAG;
        
        //If we can't find the tag then return.
        if ( nodeData.indexOf( beginTag) < 0) { return; }

        //Strip off the opener, holding child data.
        encoded = nodeData.substring( nodeData.indexOf( beginTag), nodeData.lastIndexOf( endTag) + endTag.length());

        //The children are fully encoded so send back to this method.
        while( encoded.length() > 0 ) {
            // Each pass takes the text between the first begin tag and the first end tag. This
            // assumes a child block never holds another <CHILDOF> block with this same name.
            String childEC = encoded.substring( encoded.indexOf( beginTag) + beginTag.length(), encoded.indexOf( endTag));

            //The child becomes a model.
            PBasedModel child = new PBasedModel();

            //Nested call fleshes up child.
            decodeECTree( childEC, child, imt);
            // The edge is added after the recursive call, so the child's node and its whole
            // subtree already exist in the tree when they are linked to this node.
            imt.addEdge( ec, child, null, null, null, null);

            //Truncate the encoded string to do the next child.
            encoded = encoded.substring( encoded.indexOf( endTag) + endTag.length());

        }

        // The early returns above leave without calling function.exit(). Only a node that has
        // child blocks reaches this exit trace.
        function.exit();
}

    /**
     * This private method returns the event class object from MCS encoded in
     * a  model
     * @param encodedGroup   the event class data
     * @param enums          an Array of the enumerations encoded in a model
     * @return               the event class encoded in a model
     */
    private static PBasedModel decodeEventClass( String encodedGroup, 
                                                 Array enums) {    
        Function function = unit.entry( entryOf.Private, "decodeEventClass(String, Array)");
        PBasedModel result = new PBasedModel();
        
        // extract event class data

        encodedGroup = encodedGroup.substring( EC_TAG.length(),
                    encodedGroup.lastIndexOf(END_EC_TAG));

        // The event class name

        String nodeGroupName = encodedGroup.substring( NAME_TAG.length(),
                    encodedGroup.indexOf( END_NAME_TAG));

        result.putProperty( "-1022", nodeGroupName);
        result.putProperty( "-1020", nodeGroupName);
        result.putProperty( "-1021", "MCSEventClass");

        // Parents

        String parent;
        boolean parentExists = false;
        int i = 0;

        // The test is > 0, not >= 0, so a <PARENT> tag at index 0 would not count. After the <EC>
        // prefix is stripped, the string begins with <NAME>, so parents always appear later.
        if ( encodedGroup.indexOf( PARENT_TAG) > 0) {    

            parentExists = true;
            // Takes everything from the end of the name to the end of the last </PARENT>, for
            // example <PARENT>A</PARENT><PARENT>B</PARENT>. The loop below consumes one pair per
            // pass, giving PARENT0=A, PARENT1=B and PARENT_COUNT=2.
            parent = encodedGroup.substring( encodedGroup.indexOf(
                END_NAME_TAG) + END_NAME_TAG.length(), encodedGroup.lastIndexOf(
                END_PARENT_TAG) + END_PARENT_TAG.length());

            while( parent.length() > 0) {    

                // Each step assumes the remaining text starts exactly with <PARENT>. Any text
                // between parent entries would be read as part of a name or cause an exception.
                result.putProperty( PARENT + i, parent.substring( PARENT_TAG.length(),
                            parent.indexOf( END_PARENT_TAG)));
            
                parent = parent.substring( parent.indexOf( END_PARENT_TAG) +
                            END_PARENT_TAG.length());
                i++; 
            }
        }

        // The count is stored as a boxed Integer. getGroupNode casts SOURCE_COUNT to Integer, and
        // setAttributeType does the same with ENUMVAL_COUNT, so counts must stay int.
        result.putProperty( PARENT_COUNT, i);
        
        // source

        String source;
        i = 0;
        boolean sourceExists = false;
        
        if ( encodedGroup.indexOf( SOURCE_TAG) > 0) {    

            sourceExists = true;
            
            // Sources follow the parents when there are any, and otherwise the name. The order
            // must be NAME, PARENT*, SOURCE*, ATTR*, or the offsets computed here are wrong.
            source = encodedGroup.substring( ( parentExists ? encodedGroup.lastIndexOf(
                END_PARENT_TAG) + END_PARENT_TAG.length() : encodedGroup.indexOf(
                END_NAME_TAG) + END_NAME_TAG.length()), encodedGroup.lastIndexOf(
                END_SOURCE_TAG) + END_SOURCE_TAG.length());

            while( source.length() > 0) {    

                result.putProperty( SOURCE + i, source.substring( SOURCE_TAG.length(),
                            source.indexOf( END_SOURCE_TAG)));
                source = source.substring( source.indexOf( END_SOURCE_TAG) +
                            END_SOURCE_TAG.length());
                i++; 
            }
        }

        // With no sources this is 0. getGroupNode then asks for SOURCE-1, which is absent.
        result.putProperty( SOURCE_COUNT, i);

        // Attribute data follows the last source when present, the last
        // parent when present, and the name as last resort.

        String attrData = encodedGroup.substring( ( sourceExists ? encodedGroup.lastIndexOf( 
            END_SOURCE_TAG) + END_SOURCE_TAG.length() : ( parentExists ? 
            encodedGroup.lastIndexOf( END_PARENT_TAG) + END_PARENT_TAG.length() : encodedGroup.indexOf( 
            END_NAME_TAG) + END_NAME_TAG.length())));

        // attributes are of the form <ATTR>...</ATTR>

        i = 0;

        if ( attrData.length() > 0) {    

            while( attrData.length() > 0) {    

                Attribute foo = buildAttribute( decodeAttribute( attrData.substring(
                            0, attrData.indexOf( END_ATTR_TAG) + END_ATTR_TAG.length())), enums);

                // Attributes are stored as ATTRIBUTE0, ATTRIBUTE1 and so on, and ATTRIBUTE_COUNT
                // says how many there are. Readers must index from 0 up to the count.
                result.putProperty( ATTRIBUTE + i, foo);
                attrData = attrData.substring( attrData.indexOf( END_ATTR_TAG) +
                            END_ATTR_TAG.length());
                i++; 
            }
        }

        result.putProperty( ATTRIBUTE_COUNT, i);
        function.exitFunction( result);
        return result;
    }
    
    /**
     * This private method decodes an encoded MCS attribute (name, type and
     * length) into a model
     */
    private static PBasedModel decodeAttribute( String attrData) {    
    
        Function function = unit.entry( entryOf.Private, "decodeAttribute(String)");
    
        // final MCSAttribute Model

        PBasedModel result = new PBasedModel();

        // The name offset skips <ATTR><NAME> together, so the block must open with exactly those
        // two tags, one after the other.
        String attrName = attrData.substring( ATTR_TAG.length() + NAME_TAG.length(),
                    attrData.indexOf( END_NAME_TAG));
    
        result.putProperty( "-1022", attrName);
        result.putProperty( "-1020", attrName);
        result.putProperty( "-1021", MCSATTRIBUTE);

        // TYPE

        result.putProperty( TYPE, attrData.substring( attrData.indexOf( END_NAME_TAG) +
                        END_NAME_TAG.length() + TYPE_TAG.length(), attrData.indexOf( END_TYPE_TAG)));

        // LENGTH

        result.putProperty( LENGTH, attrData.substring( attrData.indexOf( END_TYPE_TAG) +
                     END_TYPE_TAG.length() + LENGTH_TAG.length(),  attrData.indexOf( END_LENGTH_TAG)));

        function.exitFunction( result);
        return result;
    }

    /**
     * This private method builds an Attribute from a decoded MCS attribute
     * model.
     * @param eventClass The decoded attribute model.
     * @param enums An array of enumerations in the model if any.
     */
    private static Attribute buildAttribute( PBasedModel eventClass, Array enums) {    

        Function function = unit.entry( entryOf.Private, 
            "buildAttribute(PBasedModel, String, Array)");

        if ( eventClass == null ) { return null; }

        // Every attribute built here gets application "GRB" and the key "GRB.<name>", whatever
        // group or class it came from.
        String application = "GRB";
        String attrName = ( String)eventClass.getProperty( "-1022");
        String attributeKey = "GRB." + attrName;
        String attributeClass = ( String)eventClass.getProperty( "-1022");
        PBasedModel pbase = new PBasedModel( attributeKey, "candle.fw.model.Attribute", attributeClass);
        pbase.putProperty( "-16002", application);
        pbase.putProperty( "-16000", application);
        pbase.putProperty( "-16003", attrName);
    
        //The type is determined by locating the property model in an array.

        setAttributeType( pbase, eventClass, enums);
        Attribute att;

        try {
            // If the model is rejected, a bare Attribute is used instead, so the caller never gets
            // null for a non-null input. Only MCS_TYPE is set on that fallback.
            att = ( Attribute)Attribute.makeWithoutTranslate( pbase);
        } 
        catch (InvalidObjException ioe) {
            if ( function.isTracing( classOf.Error)) { 
                function.print( "EXCEPTION: " + ioe.toString()); 
            }

            att = new Attribute();
        }

        // The raw MCS type string is kept alongside the mapped type code, so list and enumerated
        // kinds can still be told apart. Many of them share the same code.
        att.putProperty( MCS_TYPE, eventClass.getProperty( TYPE));
        function.exitFunction( att);
        return att;
    }

    /**
     * This private method sets the type of the attribute based on the type from
     * the MCS model previously constructed.
     * @param pbase The core pbase attribute.
     * @param source The source of the attribute type.
     * @param enums An array of enumerations in the model if any.
     */
    private static void setAttributeType( PBasedModel pbase, PBasedModel source, 
                                          Array enums) {    

        Function function = unit.entry( entryOf.Private, 
            "setAttributeType(PBasedModel, PBasedModel, Array)");
    
        String type = ( String)source.getProperty( TYPE);
        // 128 is the default when LENGTH is missing or not a number. The parse failure is only
        // traced, not thrown.
        int length = 128;
        boolean localEnum  = true;

        try {
            length = Integer.parseInt(( String)source.getProperty( LENGTH));
        }
        catch ( NumberFormatException nfe) { 
            if ( function.isTracing( classOf.Error)) { 
                function.print( "EXCEPTION: " + nfe.toString()); 
            }
        }

        if ( type.equals( TYPE_STRING_STR) ) {
            pbase.putProperty( "-16005", 4L );
            pbase.putProperty( "-16006", length );
        }
        else if ( type.equals( TYPE_INTEGER_STR) ) {
            pbase.putProperty( "-16005", 2L );
            // Integer bounds are stored as Doubles, for example -2147483648.0 to 2147483647.0.
            pbase.putProperty( "-16013",  new Double(( double)Integer.MIN_VALUE) );
            pbase.putProperty( "-16014",  new Double(( double)Integer.MAX_VALUE) );
        }
        else if ( type.equals( TYPE_FLOAT_STR) ) {
            pbase.putProperty( "-16005", 16L );
            // The float range is symmetric, from -Float.MAX_VALUE to Float.MAX_VALUE.
            // Float.MIN_VALUE is the smallest positive value, so it is not the lower bound.
            pbase.putProperty( "-16013",  new Double(( double)-Float.MAX_VALUE) );
            pbase.putProperty( "-16014",  new Double(( double)Float.MAX_VALUE) );
        }
        else if ( type.equals( TYPE_ENUMERTATED_STR))  {
            pbase.putProperty( "-16005", 4L );
            pbase.putProperty( "-16006", length );
        }
        else if ( type.equals( TYPE_LINTEGER_STR))  {
            pbase.putProperty( "-16005", 4L );
            pbase.putProperty( "-16006", length );
        }
        else if ( type.equals( TYPE_LFLOAT_STR))  {
            pbase.putProperty( "-16005", 4L );
            pbase.putProperty( "-16006", length );
        }
        else if ( type.equals( TYPE_LIST_OF_STR))  {
            pbase.putProperty( "-16005", 4L );
            pbase.putProperty( "-16006", length );
        }
        else if ( type.equals( TYPE_LIST_OF_STRING_STR))  {
            pbase.putProperty( "-16005", 4L );
            pbase.putProperty( "-16006", length );
        }
        else if ( type.equals( TYPE_LIST_OF_ENUMERATED_STR))  {
            pbase.putProperty( "-16005", 4L );
            pbase.putProperty( "-16006", length );
        }
        else {
            //Anything else is just plan wrong. Try in a enum if one
            //exists otherwise leave this as an unrecognized type.
            if ( enums != null ) {
                // A type that is none of the built-in names is treated as the name of an
                // enumeration, and is looked up by comparing against each enumeration's -1022
                // name.
                for( int i = 0; i < enums.size(); i++) 
                {
                    PBasedModel pb1 = ( PBasedModel)enums.at( i);
    
                    // Does type match name of enumeration?
    
                    if ( type.equals( 
                        ( String)pb1.getProperty( "-1022")) ) {
                        // The count must be an Integer, as decodeEnumeration stores it. This loop
                        // assumes entries ENUMVAL0 through ENUMVAL(len-1) are all present.
                        int len = ( ( Integer)pb1.getProperty( ENUMVAL_COUNT)).intValue();
                        PropertySet pb2 = new PropertySet();

                        for( int h = 0; h < len; h++) {
                            PBasedModel pb3 = 
                                ( PBasedModel)pb1.getProperty( ENUMVAL + h );

                            String valString = ( String)pb3.getProperty( 
                                "-1022");

                            //This value is a name/value pair.
                            Attribute.EnumPair valPair = new Attribute.EnumPair( valString, valString);
                            PropertyElement pe = new PropertyElement( valString, valPair);
                            pb2.putPropertyElement( pe);
                        }

                        pbase.putProperty( "-16005", 4L );
                        pbase.putProperty( "-16006", length );
                        pbase.putProperty( "-16015", pb2);
                        localEnum = false; //Set this to false for next check
                        // Setting i to size ends the loop after the first match, so a duplicate
                        // enumeration name later in the array is ignored.
                        i = enums.size();
                    }
                }
            }

            if (localEnum) {
                // Type code 0 marks an unrecognised type when no matching enumeration is found, or
                // when enums is null.
                pbase.putProperty("-16005", 0L);
            }
        }
        function.exit();
    }

    /**
     * This private method builds a map of enumerated data provided by MCS
     * @param   encodedEnum  the enumerated data encoded in a string
     * @return               the enumerated type encoded in a model
     */
    private static PBasedModel decodeEnumeration( String encodedEnum) {    

        Function function = unit.entry( entryOf.Private, "decodeEnumeration(String)");
        PBasedModel result = new PBasedModel();
        
        // get the enumeration data

        encodedEnum = encodedEnum.substring( ENUM_TAG.length(), encodedEnum.lastIndexOf(
                    END_ENUM_TAG));

        // The enumeration name

        result.putProperty( "-1022", encodedEnum.substring( NAME_TAG.length(),
                    encodedEnum.indexOf( END_NAME_TAG)));

        // are there any values for this enumeration?

        if ( encodedEnum.indexOf( ENUMVAL_TAG) < 0) {    

            // An enumeration with no values still gets ENUMVAL_COUNT=0, so setAttributeType can
            // read the count without a null check.
            result.putProperty( ENUMVAL_COUNT, 0);
            function.exitFunction( result);
            return result;
        }

        String nv = encodedEnum.substring( encodedEnum.indexOf( END_NAME_TAG) +
                    END_NAME_TAG.length(), encodedEnum.lastIndexOf( END_ENUMVAL_TAG) +
                    END_ENUMVAL_TAG.length());

        int i = 0;
        
        //Enumerated processing: look through the values.

        while( nv.length() > 0) {    

            // Each value block is <ENUMVAL><NAME>n</NAME><VALUE>v</VALUE></ENUMVAL>. The tags are
            // searched for inside the block, so their order within it does not matter.
            String enumval = nv.substring( nv.indexOf( ENUMVAL_TAG),
                        nv.indexOf( END_ENUMVAL_TAG) + END_ENUMVAL_TAG.length());

            String enumName = enumval.substring( enumval.indexOf( NAME_TAG) +
                        NAME_TAG.length(), enumval.indexOf( END_NAME_TAG));

            String value = enumval.substring( enumval.indexOf( VALUE_TAG) + VALUE_TAG.length(),
                        enumval.indexOf( END_VALUE_TAG));
            
            // this enumeration data is encoded in a model

            PBasedModel nameVal = new PBasedModel();

            nameVal.putProperty( "-1022", enumName);
            // The value must be a decimal long. Any other text throws NumberFormatException out of
            // this method and out of the public callers, uncaught.
            nameVal.putProperty( VALUE, Long.parseLong( value));

            // the result model contains the enumeration name which contains
            // the values
            
            result.putProperty( ENUMVAL + i, nameVal);
            nv = nv.substring( nv.indexOf( END_ENUMVAL_TAG) + END_ENUMVAL_TAG.length());
            i++;
        }
        
        result.putProperty( ENUMVAL_COUNT, i);
        function.exitFunction( result);
        return result;
    }
}
