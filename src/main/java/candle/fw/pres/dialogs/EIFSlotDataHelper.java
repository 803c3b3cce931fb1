/*
 * Stores per-situation slot map definitions as XML in a database table through report requests,
 * and reads them back into an EventSlotDataMap. putSlotDefnition deletes the stored rows and then
 * calls putMappingForSituation, which builds the XML with generateSlotXML (a header, one body per
 * slot entry, then a closer) and inserts it in segments of at most 3998 characters.
 * getSlotOveridesForSituation selects the rows, joins their MAP column behind an XML prolog and
 * parses the result via makeSlotDataMap, processSlotNode and processEnumMap. createAnother copies
 * one situation's stored map under a second name.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.EIFSlotEntry;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Enumeration;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
  *  Helper class for dealing with data in the ZKFW.EVNTMAP table.
 */
public class EIFSlotDataHelper {
    public static final String IBMCopyright =
    FW_Globals.IBMCopyright;

    /**
     *   Class version unit.
     */
    private static Unit unit = null;

    /**
     * Request names passed to RequestFactory; each request is constrained by the situation name
     * under SITNAME_KEY.
     */
    private static final String SELECT_QUERY = "zkfw.EVNTMAP_SELECT";
    private static final String INSERT_QUERY = "zkfw.EVNTMAP_INSERT";
    private static final String DELETE_QUERY = "zkfw.EVNTMAP_DELETE";

    /**
     * Property keys for the constraints set on requests; COL_MAP is the column identifier searched
     * for when reading rows back.
     */
    private static final String SITNAME_KEY = "Sit~name";
    private static final String SEQUENCE_KEY = "Seg~seq";
    private static final String USER_KEY = "Lst~usr";
    private static final String TIME_KEY = "Lst~time";
    private static final String MAP_KEY = "Xml~map";
    private static final String COL_MAP = "MAP";

    /**
     * Segment size for splitting the XML. For example, a 9000-character statement is stored as
     * "0000" (characters 0-3997), "0001" (3998-7995) and "9999" (the last 1004 characters).
     */
    private static final int MAX_SEGMENT_SIZE = 3998;

    /**
     * In-memory form of one situation's map. slotList holds EIFSlotEntry objects, and isEmpty is
     * true only for the placeholder built when no usable stored rows exist. For writing, mapAll
     * and slotList must be non-null, because generateSlotHeader calls booleanValue and
     * generateSlotXML enumerates the list.
     */
    public static class EventSlotDataMap {
        public String sitName;
        public String className;
        public Boolean mapAll;
        public Array slotList;
        public boolean isEmpty;
    }

    static {
        // Built in the static initializer so that every method's unit.entry call has a unit before
        // any method can run.
        unit = new Unit("EIFSlotDataHelper", "candle.fw.pres.dialogs", "1.17");
    }

    /**
     *  Write slot definition to ZKFW.EVNTMAP_DELETE and
     *  ZKFW.EVNTMAP_INSERT database entity.
     * @param edm used to generate the definition (XML statement).
     * @return false when a segment could not be written; no map is then stored.
     */
    public static boolean putSlotDefnition(EventSlotDataMap edm) {
        Function function = null;

        // Each method opens a trace Function on entry and returns its result through exitFunction.
        // The delete below has to run first: inserts only add rows, and any rows left from an
        // older, longer map would be joined into the XML on the next read. The delete's result is
        // not checked, so the insert runs even if the delete failed.
        function = unit.entry( entryOf.Public, "putSlotDefinition(EIFSlotDataMap)" );

        //  Start by deleting existing map
        deleteMappingForSituation( edm.sitName );

        //  Then put the new one
        boolean bWorked = putMappingForSituation( edm );

        return (boolean) function.exitFunction(bWorked);
    }

    /**
     *  Write segmented XML grouping.
     * @param edm used as input (which generates XML statement).
     *
     **/
     private static boolean putMappingForSituation(EventSlotDataMap edm) {
        // The single PropertySet is reused for every segment insert. Only the sequence and map
        // properties change between passes, so all segments share one user id and one timestamp.
        Function function = null;
        PropertySet      ps = null;

        function = unit.entry( entryOf.Public, "putMappingForSituation(EIFSlotDataMap)" );
        //  Set up
        ps = new PropertySet();
        ps.putProperty( SITNAME_KEY, edm.sitName );
        ps.putProperty( USER_KEY, UserManager.getCurrentUser().getUserId() );
        ps.putProperty( TIME_KEY, FW_Utility.ctTimeStampFromCalendar(Calendar.getInstance()) );
        //  Generate slot map ( XML statement )
        String sXML = generateSlotXML( edm );
        //  Split up statement into segments to make it fit into buffer
        long segno = 0;
        // Cleared either after the final segment is queued or when an insert fails.
        boolean bnotfinished = true;
        boolean bWorked = true;
        StringBuffer sb = new StringBuffer(sXML);
        // Pads the running segment number to four digits, so 0 becomes "0000" and 12 becomes
        // "0012".
        DecimalFormat df = new DecimalFormat( "0000" );
        //  Until its all put
        while( bnotfinished ) {
            //  Remainder
            if ( sb.length() <= MAX_SEGMENT_SIZE ) {
                //  Last one will have segment number of 9999
                ps.putProperty( SEQUENCE_KEY, "9999" );
                // A map that fits in one segment is stored as a single "9999" row. The XML is
                // never empty, because it always carries the header and the closer.
                ps.putProperty( MAP_KEY,sb.toString() );
                bnotfinished = false;
            }
            //  Segment
            else  {
                // The first 3998 characters go into this segment and the rest is carried into a
                // new buffer for the next pass.
                ps.putProperty( SEQUENCE_KEY, df.format(segno++) );
                ps.putProperty( MAP_KEY, sb.substring(0,MAX_SEGMENT_SIZE) );
                sb = new StringBuffer(sb.substring(MAX_SEGMENT_SIZE));
            }
            //  Do the insert
            try {
                    // Each segment is sent as its own insert request with the current constraint
                    // set.
                    PBasedRequest     req = null;
                    req= RequestFactory.makeRequest("REPORT",
                                                    1,
                                                    "REPORT", INSERT_QUERY);
                    req.addConstraints(ps);
                    req.execute();
                } catch (Exception e) {
                    // Failures are written to the trace only when error tracing is on.
                    if (function.isTracing(classOf.Error)) {
                        function.print( "INSERT for situation: " +
                                        edm.sitName + ", failed");
                        function.print( "Exception: " + e );
                    }
                    //  Stop and remove the segments already written
                    bnotfinished = bWorked = false;
                    // Removes every stored row for the situation, including the segments already
                    // inserted in earlier passes, so no partial map is left behind.
                    deleteMappingForSituation( edm.sitName );
                }
        }  //  End while

        // Returns true only if every segment insert succeeded.
        return (boolean) function.exitFunction(bWorked);
    }

    /**
     *
     * Generate XML Statement.
     * @param edm used as input.
     *
     **/
    private static String generateSlotXML(EventSlotDataMap edm) {
        // Concatenates the header, one slot body for each entry in slotList in list order, and the
        // closing tag. No XML prolog is added here; the reader prepends one. Each list element
        // must be an EIFSlotEntry, or the cast throws.
        Function function = null;

        function = unit.entry( entryOf.Public, "generateSlotXML(EIFSlotDataMap)" );
        StringBuffer sb = new StringBuffer();
        sb.append( generateSlotHeader(edm.sitName,edm.className,edm.mapAll) );
        Enumeration e = edm.slotList.elements();
        EIFSlotEntry     se = null;
        while ( e.hasMoreElements() ) {
            se = (EIFSlotEntry)e.nextElement();
            sb.append(generateSlotBody(se));
        }
        sb.append(generateSlotCloser());

        return (String) function.exitFunction(sb.toString());
    }

    /**
     *  Escape characters that are special in XML attribute values.
     */
    private static String xmlEscape(String s) {
        // A null input returns null. StringBuffer then appends it as the text "null", so a null
        // name is written as name="null".
        if ( s == null )
            return null;
        // Replaces characters one at a time, so "A&B" becomes "A&amp;B". Apostrophes pass through
        // unchanged; every attribute this class writes is delimited by double quotes.
        StringBuffer sb = new StringBuffer();
        for ( int i = 0; i < s.length(); i++ ) {
            char c = s.charAt(i);
            switch ( c ) {
                case '&':  sb.append( "&amp;" ); break;
                case '<':  sb.append( "&lt;" ); break;
                case '>':  sb.append( "&gt;" ); break;
                case '"':  sb.append( "&quot;" ); break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     *
     * <situation name="WEBSPHERE_ST_GENERICJVM" mapAllAttributes="Y" >
     * <class name="KYNS_WEBSPHERE_JVM" />
     * ...
     * </situation>
     */
    private static String generateSlotHeader(String sitName, String sitClass,Boolean mapAll) {
        // Leaves the situation element open; generateSlotCloser closes it after the slot bodies.
        Function function = null;

        function = unit.entry( entryOf.Public, "generateSlotHeader(String,String,boolean)" );
        // With name "S1", class "C1" and mapAll true, the result is <situation name="S1"
        // mapAllAttributes="Y" ><class name="C1" />. When mapAll is false, the attribute is simply
        // omitted.
        StringBuffer sb = new StringBuffer( "<situation name=\"" );
        sb.append(xmlEscape(sitName)).append( "\" " );
        if ( mapAll.booleanValue() )
           sb.append( "mapAllAttributes=\"Y\"" );
        sb.append( " >" );
        StringBuffer sbt = new StringBuffer( "<class name=\"" );
        sbt.append(xmlEscape(sitClass)).append( "\" />" );
        // The two parts are traced separately before being joined, so the trace shows each tag on
        // its own line.
        if ( function.isTracing(classOf.Detail)) {
            function.print( "Slot Map Override Definition" );
            function.print( sb.toString() );
            function.print( sbt.toString() );
        }
        sb.append(sbt);
        return (String) function.exitFunction(sb.toString());
    }

    /**
     *
     * </situation>
     */
    private static String generateSlotCloser() {
        Function function = null;

        function = unit.entry( entryOf.Public, "generateSlotCloser()" );
        // The single closing tag matching the open situation element from generateSlotHeader.
        String sCloser = new String( "</situation>" );
        if ( function.isTracing(classOf.Detail)) {
            function.print( sCloser );
        }
        return (String) function.exitFunction(sCloser);
    }

    /**
     *
     * <slot slotName="WEBSPHERE_B_GENERICJVM_JVM_ID" >
     *    <literalString value="@APPL_EXECUTION_ID" />
     * </slot>
     *   or
     * <slot slotName="SITUATION_NAME" >
     *  <mappedAttribute name="STATUS" multiplier="10" timestamp="YYYYMMDD HHMMSS" >
     *      <mappedEnum enum="F" value="Four" />
     *      <mappedEnum enum="Five" value="F" />
     *  </mappedAttribute> or
     *   <mappedAttributeValue name="STATUS" multiplier="10" timestamp="YYYYMMDD HHMMSS" />
     * </slot>
     *
     */
    private static String generateSlotBody(EIFSlotEntry se) {
        // Builds one slot element. A literal value takes precedence: when literalValue is
        // non-empty, the mapped attribute, multiplier, time format and enumerations are not
        // written. literalValue, multiplier, timeFormat and enumerationMap must be non-null, since
        // each is dereferenced.
        Function function = null;
        StringBuffer sb2 = null;
        function = unit.entry( entryOf.Public, "generateSlotBody()" );
        StringBuffer sb = new StringBuffer( "<slot slotName=\"" );
        sb.append(xmlEscape(se.slotName)).append( "\" >" );
        if ( function.isTracing(classOf.Detail)) {
            function.print( sb.toString() );
        }
        if ( se.literalValue.length() > 0 ) {
            sb2 = new StringBuffer( "<literalString value=\"" );
            sb2.append(xmlEscape(se.literalValue)).append( "\" />" );
            if ( function.isTracing(classOf.Detail)) {
                function.print( sb2.toString() );
            }
            sb.append(sb2);
        }
        else {
            sb2 = new StringBuffer();
            // processEnum selects the element name here and again for the closing tag, so the
            // opening and closing tags always match.
            if ( se.processEnum )
                sb2.append( "<mappedAttribute name=\"" );
            else
                sb2.append( "<mappedAttributeValue name=\"" );
            sb2.append(xmlEscape(se.mappedAttribute)).append( "\" " );
            // The multiplier is tested after trimming, so a blank multiplier is dropped. slotType
            // is written only together with a multiplier, which matches processSlotNode, where
            // slotType is read only when a multiplier is present.
            if ( se.multiplier.trim().length() > 0 ) {
                sb2.append( "multiplier=\"" ).append(xmlEscape(se.multiplier)).append( "\" " );
                //  Add slot type
                if ( se.slotType == 2 ) {
                    sb2.append( "slotType=\"integer\" " );
                }
            }
            // Unlike the multiplier, the time format is not trimmed; any non-empty value is
            // written.
            if ( se.timeFormat.length() > 0 )
                sb2.append( "timestamp=\"" ).append(xmlEscape(se.timeFormat)).append( "\" " );
            // With no enumeration pairs the element is self-closed; otherwise the pairs become
            // child elements.
            if ( se.enumerationMap.size() == 0  ) {
                sb2.append( "/>" );
                if ( function.isTracing(classOf.Detail)) {
                    function.print( sb2.toString() );
                }
            }
            else {
                sb2.append( ">" );
                if ( function.isTracing(classOf.Detail)) {
                    function.print( sb2.toString() );
                }
                Enumeration enm = se.enumerationMap.elements();
                StringBuffer sb3 = null;
                while ( enm.hasMoreElements() ) {
                    // Each Pair maps first to the enum attribute and second to the value
                    // attribute. String.valueOf turns a null half into "null". On reading,
                    // processSlotNode collects these children only under mappedAttribute elements.
                    Pair p = (Pair)enm.nextElement();
                    sb3 = new StringBuffer( "<mappedEnum enum=\"" );
                    sb3.append(xmlEscape(String.valueOf(p.first))).append( "\" value=\"" );
                    sb3.append(xmlEscape(String.valueOf(p.second))).append( "\" />" );
                    if ( function.isTracing(classOf.Detail)) {
                        function.print( sb3.toString() );
                    }
                    sb2.append(sb3);
                }
                String s = null;
                if ( se.processEnum )
                    s = new String( "</mappedAttribute>" );
                else
                    s = new String( "</mappedAttributeValue>" );
                sb2.append(s);
                if ( function.isTracing(classOf.Detail)) {
                    function.print( s );
                }
            }
            sb.append(sb2);
        }
        sb.append( "</slot>" );  // Close off slot
        if ( function.isTracing(classOf.Detail)) {
            function.print( "</slot>" );
        }
        return (String) function.exitFunction(sb.toString());
    }

    /**
     * Only asks the user; nothing is deleted here. Returns true only for Yes, so No or closing the
     * dialog gives false.
     */
    public static boolean OKtoDeleteMap(Component cmp) {
        Bundle b = KfwBundle.getBundle();
        return ( JOptionPane.showConfirmDialog( cmp,
                                     b.getString("EIF_ASK_DELETE_TX"),
                                     b.getString("EIF_ASK_DELETE_TL"),
                                     JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION );
    }

    /**
     *
     * Do a select with the given parameters to determine if a mapping currently exists.
     *
     */
    public static boolean mapExists(String sitName) {
        // A failed select yields a null table and therefore false, the same as when no rows are
        // found.
        Function function = null;
        function = unit.entry( entryOf.Public, "mapExists(String)" );
        boolean bExists = false;
        PBasedTable tab = selectFromEventTable(sitName);
        if ( tab != null && tab.getRowCount() > 0 )
            bExists = true;
        return (boolean) function.exitFunction(bExists);
    }

    /**
     *
     * Delete Slot definition for the given situation name.
     *
     */
    public static boolean deleteMappingForSituation(String sitName) {
        // Returns true both when rows were deleted and when mapExists found nothing, including the
        // case where its select failed. Only an exception from the delete request gives false.
        Function function = null;
        function = unit.entry( entryOf.Public, "deleteMappingForSituation(String)" );
        boolean bSuccess = true;
        try {
            // Only try deleting if we know at least one exists
            if ( mapExists(sitName) ) {
                PBasedRequest             req = null;
                req= RequestFactory.makeRequest("REPORT",
                        1,
                        "REPORT", DELETE_QUERY);
                PropertySet ps = new PropertySet();
                ps.putProperty( SITNAME_KEY, sitName );
                req.addConstraints(ps);
                req.execute();
            }
        } catch (Exception e) {
            if (function.isTracing(classOf.Error)) {
                function.print( "DELETEMAP for situation: " +
                                sitName + ", failed");
                function.print( "Exception: " + e );
            }
            bSuccess = false;
        }
        return (boolean) function.exitFunction(bSuccess);
    }

    /**
     *
     * Return a EIFSlotDataMap structure populated with the slot data for the
     * asked-for situaton.
     *
     */
    public static EventSlotDataMap getSlotOveridesForSituation(String sitName) {
        // Returns a placeholder map with isEmpty set when no rows come back or the MAP column
        // cannot be found; otherwise it returns a parsed map. The parsed map has isEmpty false
        // even if parsing fails.
        Function function = null;
        function = unit.entry( entryOf.Public, "getSlotOverridesForSituation(String)" );

        PBasedTable tab = null;
        tab = selectFromEventTable(sitName);
        EventSlotDataMap edm = null;
        if ( tab == null || tab.getRowCount() <=  0 ) {
            // The placeholder has an empty class name, mapAll false and an empty slot list, so it
            // can be edited and then written as a new map.
            edm = new EventSlotDataMap();
            edm.sitName = sitName;
            edm.className = "";
            edm.mapAll = Boolean.FALSE;
            edm.slotList = new Array();
            edm.isEmpty = true;
            if ( function.isTracing(classOf.Detail)) {
                function.print( "No EIF Event Map entry for situation: " +
                                sitName     + " found, will create new one" );
            }
        }
        else if ( tab != null && tab.getRowCount() > 0  ) {
            // The prolog plus an empty internal DOCTYPE is prepended before the stored segments,
            // which hold only the situation element.
            StringBuffer sbXML =  new StringBuffer(
            "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
            sbXML.append("<!DOCTYPE situation [").append("]>");
            //  get rows
            int iRows = tab.getRowCount();
            PBased    ps   = null;
            if (iRows > 0) {
                // get property identifiers
                Sequence props = tab.getColumns();
                int     iPropSize = props.size();
                int     iCol      = -1;
                // Scans the column descriptors for the one whose "-1022" property equals COL_MAP
                // and stops at the first match.
                for (int i = 0; i < iPropSize; ++i) {
                    ps = (PBased) props.at(i);
                    String iPropID = (String) ps.getProperty("-1022");
                    if ( iPropID.equals( COL_MAP ) ) {
                        iCol = i;
                        break;
                    }
                }
                //  Cant find MAP'ing column here
                if ( iCol < 0 ) {
                    // Without a MAP column there is nothing to parse, so the same placeholder as
                    // for an empty result is returned.
                    edm = new EventSlotDataMap();
                    edm.sitName = sitName;
                    edm.className = "";
                    edm.mapAll = Boolean.FALSE;
                    edm.slotList = new Array();
                    edm.isEmpty = true;
                    if ( function.isTracing(classOf.Error)) {
                        function.print( "EIF Event Map entry for situation: " +
                                        sitName     + ", MAP column missing" );
                        return (EventSlotDataMap) function.exitFunction(edm);
                    }
                    return edm;
                }
                // Joins the stored segments in the order the rows are returned. The XML is only
                // reassembled correctly if that order is the segment order.
                for (int i = 0; i < iRows; ++i) {
                    sbXML.append( (String)tab.getRow(i).at(iCol) );
                }
            }
            edm = makeSlotDataMap(sitName,sbXML.toString());
        }  //  end null table
        return (EventSlotDataMap) function.exitFunction(edm);
    }
    /**
     *
     * Parse the slot map XML statement for the given situation.
     *
     */
    private static EventSlotDataMap makeSlotDataMap(String sitName,String slotdef) {
        Function function = null;
        function = unit.entry( entryOf.Public, "makeSlotDataMap(String,String)" );

        // The defaults are set before parsing, so a failed parse still returns a map with every
        // field filled in.
        EventSlotDataMap edm = new EventSlotDataMap();
        edm.sitName = sitName;
        edm.className = "";
        edm.mapAll = Boolean.FALSE;
        edm.slotList = new Array();
        edm.isEmpty = false;
        // The parser is neither validating nor namespace aware, so the empty DOCTYPE is accepted
        // without checking the document against it.
        DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
        fact.setNamespaceAware(false);
        fact.setValidating(false);
        Document doc = null;
        try {
            DocumentBuilder db = fact.newDocumentBuilder();
            // Warnings and recoverable errors are only traced. A fatal error is rethrown and ends
            // up in the catch below.
            db.setErrorHandler(new ParseErrorHandler());
            doc = db.parse(new InputSource(new StringReader(slotdef)));
            //  Situation top node
            Element topEl = (Element) doc.getElementsByTagName("situation").item(0);
            String s = topEl.getAttribute("mapAllAttributes");
            // The DOM returns an empty string for a missing attribute, which gives FALSE.
            edm.mapAll = ( s != null && s.equals("Y") ? Boolean.TRUE : Boolean.FALSE );
            NodeList nl = topEl.getChildNodes();
            Element el = null;
            String sNodeName = null;
            int iLen = nl.getLength();
            edm.slotList = new Array();
            for ( int i = 0; i < iLen; i++ ) {
                // Every child is cast to Element. This holds for XML written by generateSlotXML,
                // which puts no text between elements. A text node would throw ClassCastException
                // and end the parse in the catch below, keeping the slots read so far.
                el = (Element) nl.item(i);
                sNodeName = el.getNodeName();
                //  Situation Class
                if ( sNodeName.equals("class") )
                    edm.className = el.getAttribute("name");
                //  Each Slot rep's one DB row
                else if ( sNodeName.equals("slot") ) {
                    // The slot name is taken from the element itself, while processSlotNode fills
                    // in the rest of the entry from the children.
                    String sSlotName = el.getAttribute("slotName");
                    EIFSlotEntry se = processSlotNode(el);
                    if ( se != null ) {
                        se.slotName = sSlotName;
                        edm.slotList.add(se);
                    }
                }
            }
        }
        catch( Exception e) {
            if ( function.isTracing(classOf.Error)) {
                function.print( "DOM Parse failed for situation: " + sitName );
                function.print( "XML stmt: " + slotdef );
                function.print( "Exception: " + e );
            }
        }
        return (EventSlotDataMap) function.exitFunction(edm);
    }

    /**
    ** Build a slot entry from the children of a slot element.
    **
    */
    private static EIFSlotEntry processSlotNode(Element slotel) {
        Function function = null;

        function = unit.entry( entryOf.Public, "processSlotNode(Element)" );
        // A blank entry is created first, and its public fields are set as child elements are
        // found. A later child of the same kind overwrites an earlier one.
        EIFSlotEntry se = new EIFSlotEntry( "", "", false,
                                             new Array(), "", "", "", true, 0 );
        NodeList nl = slotel.getChildNodes();
        Element el = null;
        String sNodeName = null;
        int iLen = nl.getLength();
        for ( int i = 0; i < iLen; i++ ) {
            // Reset for each child, but assigned to the entry only when that child has a
            // multiplier. A multiplier without slotType="integer" gives 16, and one with it gives
            // 2.
            int slotType = 16;
            el = (Element) nl.item(i);
            sNodeName = el.getNodeName();
            //  Literal
            if ( sNodeName.equals("literalString") )
                se.literalValue = el.getAttribute("value");
            else if ( sNodeName.equals("mappedAttributeValue") ) {
                se.mappedAttribute = el.getAttribute("name");
                se.processEnum = false;
            }
            else if ( sNodeName.equals("mappedAttribute") ) {
                se.mappedAttribute = el.getAttribute("name");
                se.processEnum = true;
            }
            else {
                if ( function.isTracing(classOf.Detail)) {
                    StringBuffer sb2 = new StringBuffer( "Unexpected element: " );
                    sb2.append(sNodeName).append( " -- Ignored." );
                    function.print( sb2.toString() );
                }
                // Unknown children are skipped before their attributes are read.
                continue;
            }
            String multiplier = el.getAttribute("multiplier");
            String timeFormat = el.getAttribute("timestamp");
            if ( multiplier != null && multiplier.length() > 0 ) {
                se.multiplier = multiplier;
                //  Get slot type
                String  s = el.getAttribute("slotType");
                if ( s != null && s.equals( "integer" ) )
                   slotType = 2;
                else
                   slotType = 16;
                se.slotType = slotType;
            }
            if ( timeFormat != null && timeFormat.length() > 0 )
                se.timeFormat = timeFormat;
            // Enumerations are collected only for a mappedAttribute element; they are appended to
            // the entry's existing enumeration Array.
            if ( se.processEnum )
                processEnumMap(el,se.enumerationMap);
        }
        return (EIFSlotEntry) function.exitFunction(se);
    }

    /**
     * Appends one Pair(enum, value) for each mappedEnum child, in document order. Other children
     * are ignored, but each child must still be an Element for the cast.
     */
    private static void processEnumMap(Element parentEl,Array enumMap) {
        Function function = null;

        function = unit.entry( entryOf.Public, "processEnumMap(Element,Array" );
        NodeList nl = parentEl.getChildNodes();
        Element el = null;
        String sNodeName = null;
        int iLen = nl.getLength();
        for ( int i = 0; i < iLen; i++ ) {
            el = (Element) nl.item(i);
            sNodeName = el.getNodeName();
            if ( sNodeName.equals("mappedEnum") ) {
                String sEnum = el.getAttribute("enum");
                String sValue = el.getAttribute("value");
                enumMap.add(new Pair(sEnum,sValue));
            }
        }
        function.exit();
    }

    /**
     *
     * Do a select with the given parameters to do the fetch.
     *
     */
    private static PBasedTable selectFromEventTable(String sitName) {
        Function function = null;
        // Builds a select constrained by situation name. A failure is traced and yields a null
        // table, which callers treat as "no rows".
        function = unit.entry( entryOf.Public, "makeSlotDataMap(String,String)" );
        PBasedTable tab = null;
        try {
            PBasedRequest     req = null;
            req= RequestFactory.makeRequest("REPORT",
                                            0,
                                            "REPORT", SELECT_QUERY);
            PropertySet ps = new PropertySet();
            ps.putProperty( SITNAME_KEY, sitName );
            req.addConstraints(ps);
            // A pull size near the int maximum is meant to bring every stored segment back in one
            // result, so the join sees the whole map.
            req.setPullSize(Integer.MAX_VALUE-1);
            req.execute();
            tab  = (PBasedTable) req.getResult();
        } catch (Exception e) {
            if (function.isTracing(classOf.Error)) {
                function.print( "SELECT for situation: " +
                                sitName + ", failed");
                function.print( "Exception: " + e );
            }
        }
        return (PBasedTable) function.exitFunction(tab);
    }

    /**
     * Copies the map stored for sitName1 under sitName2. It returns false when the source has no
     * stored map. Rows already stored for sitName2 are not deleted first; if an insert fails,
     * putMappingForSituation removes all of sitName2's rows.
     */
    public static boolean createAnother(String sitName1,String sitName2) {
        Function function = null;
        function = unit.entry( entryOf.Public, "createAnother(String,String)" );
        boolean bWorked = false;
        EventSlotDataMap edm =  getSlotOveridesForSituation( sitName1 );
        if ( edm != null && !edm.isEmpty ) {
            edm.sitName = sitName2;
            bWorked = putMappingForSituation( edm );
        }
        return (boolean) function.exitFunction(bWorked);
    }

    /*
    ** Error handler for DOM parser
    */
    private static class ParseErrorHandler implements ErrorHandler {
        public ParseErrorHandler () {}
        public void warning (SAXParseException e) {
            Function function = null;
            function = unit.entry( entryOf.Public, "ParseErrorHandler.warning" );
            if (function.isTracing(classOf.Error)) {
                function.print( "[Warning] "+
                                getLocationString(e)+": "+
                                e.getMessage());
            }
            function.exit();
        }

        public void error (SAXParseException e) {
            Function function = null;
            function = unit.entry( entryOf.Public, "ParseErrorHandler.error" );
            if (function.isTracing(classOf.Error)) {
                function.print( "[Error] "+
                                getLocationString(e)+": "+
                                e.getMessage());
            }
            function.exit();
        }

        public void fatalError (SAXParseException e) throws SAXException {
            Function function = null;
            function = unit.entry( entryOf.Public, "ParseErrorHandler.fatal" );
            if (function.isTracing(classOf.Error)) {
                function.print( "[Fatal] "+
                                getLocationString(e)+": "+
                                e.getMessage());
            }
            // Rethrowing makes DocumentBuilder.parse throw, and the exception is handled in
            // makeSlotDataMap's catch.
            throw e;
        }

        private String getLocationString(SAXParseException ex) {
            StringBuffer str = new StringBuffer();

            String systemId = ex.getSystemId();
            if ( systemId != null) {
                int index = systemId.lastIndexOf('/');
                if ( index != -1 )
                    systemId = systemId.substring(index + 1);
                str.append(systemId);
            }
            str.append(':');
            str.append(ex.getLineNumber());
            str.append(':');
            str.append(ex.getColumnNumber());

            return str.toString();

        } // getLocationString(SAXParseException):String
    }
}
