/*
 * Converts Java values into CORBA Any objects; objectToAny is the entry point and dispatches on
 * runtime type to primitive inserts, string and array sequence helpers, JGL containers and the
 * PBased family. PBased objects go through insert_PBased, which adds a TYPE_MARKER property naming
 * the model type and maps each property recursively back through objectToAny. The result is either
 * a flat Property sequence or, for containers, a list of per-element Property sequences. Tables
 * and graphs are first rebuilt into helper objects whose $COLUMNS$, $DATA$, $NODES$ and $EDGES$
 * properties carry their structure, and serializable objects are first compressed into a byte
 * holder. mapEvent applies the same conversion to each field of an event.
 */
package candle.fw.corba;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.corba.CTEvent.Event;
import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.CTProperty.PropertyHelper;
import candle.fw.corba.CTProperty.PropertySequenceHelper;
import candle.fw.corba.CTProperty.PropertySequenceListHelper;
import candle.fw.corba.CTPublisherTypes.GraphEdgeDef;
import candle.fw.corba.CTPublisherTypes.GraphEdgeSequenceHelper;
import candle.fw.corba.CTPublisherTypes.GraphNodeDef;
import candle.fw.corba.CTPublisherTypes.GraphNodeSequenceHelper;
import candle.fw.corba.CTUtility.AnySequenceHelper;
import candle.fw.corba.CTUtility.IntegerSequenceHelper;
import candle.fw.corba.CTUtility.JavaSerializedObjectHolder;
import candle.fw.corba.CTUtility.OctetSequenceHelper;
import candle.fw.corba.CTUtility.StringSequenceHelper;
import candle.fw.model.MappedEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedContainer;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.SerializablePBased;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Container;
import com.objectspace.jgl.Sequence;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;

/**
   Provides utilities for converting Java objects into CORBA.Any objects
   for distribution over a network.  Currently only supports the
   JGL API, PBased and CORBA primative objects.
*/
public final class Encoder {

	public static final String copyright =
			FW_Globals.IBMCopyright;
    /**
     * Trace unit shared by every method; each method opens its trace Function from it under its
     * own signature name.
     */
    static Unit unit = null;
	static {
		unit = new Unit("Encoder","candle.fw.corba","1.24");
	}

	/// PBased column/row marker
	private static final String TYPE_MARKER = "TYPE_MARKER";
	/// PBase*** and subclass data marker
	private static final String DATA = "$DATA$";
	/// PBasedTable columns marker
	private static final String COLUMNS = "$COLUMNS$";
	/// PBasedGraph nodes marker
	private static final String NODES = "$NODES$";
	/// PBasedGraph edges marker
	private static final String EDGES = "$EDGES$";

/**
   Returns a reference to the object if it is already of CORBA.Any type.
   <p>
   If the object can be converted to a CORBA.Any, this method does so
   and returns the result.  If not, a CORBA.BAD_PARAM object is thrown.
   <p>
   The following method parameter types are supported by this utility:
   <ul> <li>
   All CORBA primative object types <br>
   (Byte, Short, Integer, Long, Float, Double, Boolean, Char, String, Object)
   </li> <li>
   String[], int[] and byte[] arrays, and Object[] arrays of supported objects.
   </li> <li>
   All JGL API supported Sequence or Container subclasses containing CORBA
   primative objects or Objects that can be mapped to a sequence.
   </li> <li>
   PBased and SerializablePBased objects.
   </li> </ul>
   If appropriate, the objects are recursively mapped into sequences of
   sequences, or sequences of sequences of sequences to hold sequences of
   the allowed primative types.
*/
	public static Any objectToAny(final Object obj) throws org.omg.CORBA.BAD_PARAM {
		final Function function = unit.entry(entryOf.NoTrace,"objectToAny(Object)");
		Any anyObject=null;

		// Null is rejected with NullPointerException rather than BAD_PARAM, so callers catching
		// only BAD_PARAM see it propagate; the generic catch in insert_PBased does absorb it.
		if (obj == null) throw new NullPointerException();
		// An existing Any is returned as is, so property values that are already Any are not
		// wrapped a second time.
		if( obj instanceof org.omg.CORBA.Any) return (org.omg.CORBA.Any )obj;

		org.omg.CORBA.ORB orb = ORB.init();
		// The IDL widths follow the Java ones below: Long goes in as longlong (64-bit), Integer as
		// long (32-bit) and Byte as octet.
		anyObject = orb.create_any();

		// SerializablePBased is tested before PBased so an object that is both takes the
		// compressed serialized path; an Affinity is sent as its toString text through the String
		// branch.
		if (obj instanceof SerializablePBased) Encoder.insert_SerializablePBased((SerializablePBased)obj,anyObject);
		else if (obj instanceof PBased) Encoder.insert_PBased((PBased)obj,anyObject);
		else if (obj instanceof Affinity) return objectToAny(((Affinity)obj).toString());
		else if (obj instanceof String) {
			try {
				// The UTF-8 bytes are reread as ISO-8859-1 so each byte becomes one char that the
				// narrow CORBA string carries unchanged; for example é (U+00E9) becomes the two
				// chars 0xC3 0xA9, and the receiver must reverse this to get the text back.
				anyObject.insert_string(new String( ((String)obj).getBytes("UTF-8"),"ISO-8859-1" ));
			} catch (java.io.UnsupportedEncodingException uee) {
				if( function.isTracing( classOf.Error ) )
					function.print( "Unable to encode a String into a byte sequence: "+uee.toString() );
				throw new org.omg.CORBA.BAD_PARAM("Unable to convert Object argument to CORBA.Any type");
			}
		} else if (obj instanceof java.lang.Long) anyObject.insert_longlong(((java.lang.Long)obj).longValue());
		else if (obj instanceof java.lang.Short) anyObject.insert_short(((java.lang.Short)obj).shortValue());
		else if (obj instanceof java.lang.Integer) anyObject.insert_long(((java.lang.Integer)obj).intValue());
		else if (obj instanceof java.lang.Float) anyObject.insert_float(((java.lang.Float)obj).floatValue());
		else if (obj instanceof java.lang.Double) anyObject.insert_double(((java.lang.Double)obj).doubleValue());
		else if (obj instanceof java.lang.Boolean) anyObject.insert_boolean(((java.lang.Boolean)obj).booleanValue());
		else if (obj instanceof java.lang.Character) anyObject.insert_char(((java.lang.Character)obj).charValue());
		else if (obj instanceof java.lang.Byte) anyObject.insert_octet(((java.lang.Byte)obj).byteValue());
		else if (obj instanceof org.omg.CORBA.Object) anyObject.insert_Object((org.omg.CORBA.Object)obj);
		else if (obj instanceof String[]) {
			// String[] is tested before Object[] since every String[] is also an Object[]; each
			// element gets the same UTF-8 to ISO-8859-1 recoding as a single String, and a null
			// element throws inside the loop and is reported as BAD_PARAM.
			try {
				String [] stringArray = new String[((String [])obj).length];
				for (int i = 0;i<stringArray.length;i++) {
					stringArray[i]=new String( ((String [])obj)[i].getBytes("UTF-8"),"ISO-8859-1" );
				}
				StringSequenceHelper.insert(anyObject,stringArray);
			} catch (Throwable uee) {
				if( function.isTracing( classOf.Error ) ) {
					function.print(uee,true);
					function.print( "Unable to encode a String[] into a byte sequence:"+uee.toString() );
				}
				throw new org.omg.CORBA.BAD_PARAM("Unable to convert Object argument to CORBA.Any type");
			}
		} else if ( obj instanceof int[]) IntegerSequenceHelper.insert(anyObject,(int [])obj);
		else if ( obj instanceof byte[]) OctetSequenceHelper.insert(anyObject,(byte[])obj);
		else if (obj instanceof com.objectspace.jgl.Sequence) {
			// JGL Sequence and Container both end in the Container overload, giving one Any per
			// element in enumeration order; a failing element aborts the whole conversion with
			// BAD_PARAM.
			AnySequenceHelper.insert(anyObject,(Any[])mapElementsToSequence((com.objectspace.jgl.Sequence)obj));
		} else if (obj instanceof com.objectspace.jgl.Container){
			AnySequenceHelper.insert(anyObject,(Any[])mapElementsToSequence((com.objectspace.jgl.Container)obj));
		} else if (obj instanceof Object[]) insert_ObjectArray((Object[])obj, anyObject);
		else {
			// Anything not matched above, including arrays of other primitive types such as
			// long[], is refused.
			if( function.isTracing( classOf.Error ) ) {
				function.print("Unrecognized or unsupported object type: "+
					obj.getClass().getName()+obj.toString() );
			}
			throw new org.omg.CORBA.BAD_PARAM("Unable to convert Object argument to CORBA.Any type");
		}

		return (org.omg.CORBA.Any)function.exitFunction(anyObject);
	}

/**
   Inserts the SerializablePBased object into the Any obj as compressed
   serialized bytes, stored in the PBased property named -2051.
*/
public static void insert_SerializablePBased(SerializablePBased serPBase, Any anyObject)
		throws org.omg.CORBA.BAD_PARAM {
	final Function function = unit.entry(entryOf.NoTrace,"insert_SerializablePBased(PBased,Any)");
	Any serializedAnyObject = null;
		try {
			java.io.ObjectOutputStream objectOut = null;
			final java.io.ByteArrayOutputStream byteOut = new java.io.ByteArrayOutputStream();
			try {
				// Raw deflate (nowrap true) at best compression writes no zlib header or checksum,
				// so the reader must inflate with a nowrap Inflater; 4096 is the output buffer
				// size.
				final java.util.zip.DeflaterOutputStream dout = new java.util.zip.DeflaterOutputStream(
					byteOut,new java.util.zip.Deflater(java.util.zip.Deflater.BEST_COMPRESSION,true),4096);
					objectOut = new java.io.ObjectOutputStream(dout);

					// Because this method stores its result in -2051, a second call on the same
					// object serializes the Any left there by the first call rather than the
					// object itself.
					if ( ((PBased)serPBase).containsProperty("-2051") ) {     // serialize the existing -2051 property instead
						objectOut.writeObject(((PBased)serPBase).getProperty("-2051"));
					} else {
						objectOut.writeObject(serPBase);
					}

			} catch (Exception e) {
				throw e;
			} finally {
				// Closing the object stream also finishes the deflater, which writes its last
				// compressed block; byteOut is therefore read only after this finally block.
				if (objectOut != null) {
					try {
						objectOut.close();
					} catch (IOException ioe) {
						if( function.isTracing( classOf.Error ) )
							function.print(ioe.toString());
					}
					objectOut = null;
				}
			}
			final byte[] serializedArray = byteOut.toByteArray();
			if ( function.isTracing( classOf.Detail ) )
				function.print("Serialized object length: "+serializedArray.length);

			// The compressed bytes travel as a Streamable holder inside their own Any, which
			// becomes the -2051 property value.
			final JavaSerializedObjectHolder holder =
				new JavaSerializedObjectHolder( serializedArray);
			final org.omg.CORBA.ORB orb = ORB.init();
			serializedAnyObject = orb.create_any();
			serializedAnyObject.insert_Streamable( holder );

		} catch (Exception e) {
			// Any failure during serialization or compression becomes BAD_PARAM before the object
			// is changed, so a failed call leaves -2051 as it was.
			if (function.isTracing(classOf.Detail)) {
				function.print("EXCEPTION: Object serialization has failed, serialized object may be too large for file system");
				function.print("           "+e.toString());
				function.print(e,true);
			}
			throw new org.omg.CORBA.BAD_PARAM("Unable to convert SerializedPBased object argument to CORBA.Any type");
		}

	// The input object is modified in place: its -2051 property is replaced by the new Any, which
	// requires the object to be a MutablePBased.
	if( ((MutablePBased)serPBase).containsProperty("-2051") )
		((MutablePBased)serPBase).removeProperty("-2051");
	((MutablePBased)serPBase).putProperty("-2051",serializedAnyObject);

	// The properties are copied into a fresh PropertySet, so the result is a flat property
	// sequence marked PropertySet, with -2051 passed through untouched since its value is already
	// an Any.
	insert_PBased(new PropertySet().addProperties((PBased)serPBase),anyObject);
	function.exit();
}

/**
	Maps the properties of a PBased object into the given CORBA.Any.
	@param obj The PBased object to be converted to CORBA.Any
	@param anyObject The CORBA Any object receiving the properties mapped from PBased
*/
	public static void insert_PBased(PBased obj, Any anyObject) throws org.omg.CORBA.BAD_TYPECODE {
		final Function function = unit.entry(entryOf.NoTrace,"insert_PBased(PBased,Any)");
		// A graph is rebuilt into a new PBasedGraph whose properties include the node and edge
		// definitions, and that copy is encoded below in place of the original; tables take their
		// own path and return early, so they never reach the code after this block.
		if( obj instanceof PBasedGraph ) {
			final PBasedGraph CTGraph = new PBasedGraph();
			insert_PBasedGraph( (PBasedGraph)obj, CTGraph, anyObject );
			obj = CTGraph;
		} else if( obj instanceof PBasedTable ) {
			insert_PBasedTable( (PBasedTable)obj, anyObject );
			function.exit();
			return;
		}
		final Vector vect = new Vector();

// collect the mapped properties, starting with the type marker
		Object val = null;
		// makeTypeMarker returns null for a PBased that matches none of its types; the vector then
		// stays empty and the Any gets a zero-length Property sequence, so such an object's
		// properties are not sent.
		Property typeProp = makeTypeMarker( obj );
		if( typeProp != null )
			vect.addElement( typeProp );

		if (vect.size()==0) {
			if( function.isTracing( classOf.Detail ) )
				function.print("No properties found in PBased argument; returning zero length sequence");
			PropertySequenceHelper.insert(anyObject,new Property[0]);
			function.exit();
			return;
		}
// map all the properties
		final Enumeration keys = obj.propertyNames();
		String pname = null;
		boolean done = false;
		// The outer loop resumes the same enumeration after a failed property, so a value that
		// cannot be mapped is logged and skipped while the remaining properties are still
		// collected; done turns true once the enumeration is used up.
		while (!done) {
			try {
				while ( keys.hasMoreElements() ) {
					pname = (String) keys.nextElement();
					if ( function.isTracing( classOf.Detail ) )
						function.print("Property being mapped to CORBA.Any = "+pname);
					val = obj.getProperty(pname);
					// Values that are already Any are wrapped directly; other values are converted
					// recursively, which may re-enter insert_PBased for nested PBased values.
					if( val instanceof org.omg.CORBA.Any )
						vect.addElement(new Property(pname,(org.omg.CORBA.Any)val));
					else vect.addElement(new Property(pname,objectToAny(val)));
				}
			} catch (org.omg.CORBA.BAD_PARAM bp) {
				if (function.isTracing(classOf.Error))
					function.print("EXCEPTION: BAD_PARAM - Unable to map property: " + pname );
			} catch (Exception e) {
				if (function.isTracing(classOf.Error)) {
					function.print("EXCEPTION: Unknown exception. Unable to map property: " + pname );
					function.print("EXCEPTION: "+e);
				}
			e.printStackTrace();
			}
			done = !keys.hasMoreElements();
		}

		// Overloading is resolved on the declared type PBased, so this calls the dispatcher that
		// picks the table, graph or container variant at run time; it returns null for property
		// sets, models, graphs and any type it does not match.
		final Object container = mapElementsToSequence(obj);
		// With no element rows the Any holds the collected properties, type marker first.
		if( container == null ) {
			final Property[] arrayProp = new Property[vect.size()];
			for (int i = 0;i<arrayProp.length;i++)
				arrayProp[i]=(Property)vect.elementAt(i);

			PropertySequenceHelper.insert(anyObject,arrayProp);
		} else {
			final org.omg.CORBA.ORB orb = ORB.init();
			final org.omg.CORBA.Any contointThis = orb.create_any();
			// With element rows the Any holds only the list of per-element Property sequences; the
			// properties gathered above are written only on the null branch.
			PropertySequenceListHelper.insert(anyObject,(Property[][])container);
		}
		function.exit();
	}

	/** Function creates a marker to anotate what an CT Utility Any object
	    was before mapping. It should only be used for the unmapping of the
	    PBase*** and subclass object back to PBase*** and subclass objects.
	    @param obj The PBased Any object to be annotated/marked
	    @return Property A CT Utility Property object containing a marker for
                the type of the input object mapped to a CORBA.Any
	*/
	private static Property makeTypeMarker( PBased obj ) {
		Function function =
			unit.entry(entryOf.NoTrace,"makeTypeMarker(PBased)");

		Property out = null;
		// Types are tested in this order and the first match names the marker, so an object that
		// is an instance of several of these classes is marked with the earliest one.
		if( obj instanceof PropertySet ) {
			org.omg.CORBA.ORB orb = ORB.init();
			Any classMarker = orb.create_any();
			classMarker.insert_string( "PropertySet" );
			out = new Property(TYPE_MARKER, classMarker );
		} else if( obj instanceof PBasedList ) {
			org.omg.CORBA.ORB orb = ORB.init();
			Any classMarker = orb.create_any();
			classMarker.insert_string( "PBasedList" );
			out = new Property(TYPE_MARKER, classMarker );
		} else if( obj instanceof PBasedArray ) {
			org.omg.CORBA.ORB orb = ORB.init();
			Any classMarker = orb.create_any();
			classMarker.insert_string( "PBasedArray" );
			out = new Property(TYPE_MARKER, classMarker );
		} else if( obj instanceof PBasedTable ) {
			org.omg.CORBA.ORB orb = ORB.init();
			Any classMarker = orb.create_any();
			classMarker.insert_string( "PBasedTable" );
			out = new Property(TYPE_MARKER, classMarker );
		} else if( obj instanceof PBasedTree ) {
			org.omg.CORBA.ORB orb = ORB.init();
			Any classMarker = orb.create_any();
			classMarker.insert_string( "PBasedTree" );
			out = new Property(TYPE_MARKER, classMarker );
		} else if( obj instanceof PBasedGraph ) {
			org.omg.CORBA.ORB orb = ORB.init();
			Any classMarker = orb.create_any();
			classMarker.insert_string( "PBasedGraph" );
			out = new Property(TYPE_MARKER, classMarker );
		} else if( obj instanceof PBasedModel ) {
			org.omg.CORBA.ORB orb = ORB.init();
			Any classMarker = orb.create_any();
			classMarker.insert_string( "PBasedModel" );
			out = new Property(TYPE_MARKER, classMarker );
		}
		return (Property)function.exitFunction( out );
	}

	/** This method extracts the properties from the PBased object and
            maps them into an array of CORBA.Any objects
	    @param pB The PBased object to be converted to CORBA.Any[]
	    @return Any [] The CORBA Any array containing the properties
                           mapped from PBased
	*/
public static Any[] mapPBasedToAnySequence(PBased pB) throws org.omg.CORBA.BAD_TYPECODE {
	final Function function = unit.entry(entryOf.NoTrace,"mapPBasedToAnySequence(PBased)");
	if (pB==null) throw new java.lang.IllegalArgumentException();
	Any[] out;
	final Enumeration names;
	String pname=null;

	if (pB.propertyCount()==0) out = new Any[0];
	else {
		// The result is sized from propertyCount, so propertyNames must yield exactly that many
		// names; more would overrun the array and fewer would leave null slots.
		out = new Any[pB.propertyCount()];
		Any aProp = null;
		names = pB.propertyNames();

		int i = 0;
		while (names.hasMoreElements()) {
			pname=(String)names.nextElement();
			if ( function.isTracing( classOf.Detail ) )
				function.print("Property being mapped to CORBA.Any = "+pname);
			// Each entry is a Property record of name plus mapped value, packed into its own Any
			// through PropertyHelper; unlike insert_PBased, a value objectToAny cannot map is not
			// skipped, and BAD_PARAM fails the whole call.
			aProp = ORB.init().create_any();
			PropertyHelper.insert(aProp, new Property(pname,objectToAny(pB.getProperty(pname))));
			out[i] = aProp;
			i++;
		}
	}
	return (Any [])function.exitFunction(out);
}

/**
   This method extracts the properties from the PBased object and maps
   them into a CT Utility Property sequence.
   @param pB The PBased object to be converted to Property[]
   @return Property[] The CORBA Property array containing the
          properties mapped from PBased
*/
	public static Property[] mapPBasedToPropertySequence(PBased pB) throws org.omg.CORBA.BAD_TYPECODE {
		final Function function = unit.entry(entryOf.NoTrace,"mapPBasedToPropertySequence(PBased)");
		if (pB==null) throw new java.lang.IllegalArgumentException();
		Property[] out;
		Property prop;
		final Enumeration names;
		String pname=null;

		if (pB.propertyCount()==0) out = new Property[0];
		else {
			// Same traversal as mapPBasedToAnySequence, but the Property records are returned
			// directly; insert_PBasedTable uses it for its header and insert_PBasedContainer rows
			// use it per element.
			out = new Property[pB.propertyCount()];
			prop = null;
			names = pB.propertyNames();
			int i = 0;
			while (names.hasMoreElements()) {
				pname=(String)names.nextElement();
				if (function.isTracing( classOf.Detail ) )
					function.print("Property being mapped to property object = "+pname);
				prop = new Property(pname,objectToAny(pB.getProperty(pname)));
				out[i] = prop;
				i++;
			}
		}
		return (Property [])function.exitFunction(out);
	}

	/**
	 * Chooses the element mapping by runtime type: a Property[][] for containers, an Any[] for
	 * tables, and null when the object has no element rows to send.
	 */
	private static Object mapElementsToSequence(PBased obj) throws org.omg.CORBA.BAD_TYPECODE {
		final Function function = unit.entry(entryOf.NoTrace,"mapElementsToSequence_PBased(PBased)");
		Object out = null;
		if (obj instanceof PropertySet) {
			out = null;
		} else if (obj instanceof PBasedTable) {
			out = mapElementsToSequence( (PBasedTable)obj );
		} else if (obj instanceof PBasedGraph) {
			out = mapElementsToSequence( (PBasedGraph)obj );
		} else if (obj instanceof PBasedContainer) {
			out = mapElementsToSequence( (PBasedContainer)obj );
		} else if (obj instanceof PBasedModel) {
			out = null;
		}
		return function.exitFunction( out );
	}

	/**
	 * Returns null for an empty container, which makes insert_PBased fall back to a flat property
	 * sequence; otherwise one Property[] per element in enumeration order, so three elements whose
	 * second is a String give rows [props of first, empty, props of third].
	 */
	private static Object mapElementsToSequence( PBasedContainer obj ) throws org.omg.CORBA.BAD_TYPECODE {
		final Function function = unit.entry(entryOf.Public,"mapElementsToSequence(PBasedContainer)");
		Property anyArray[][] = null;
		if( obj.size() > 0 ) {
			// Rows that are not PBased are sent as empty Property sequences, so their index still
			// keeps its place in the array.
			anyArray = new Property[obj.size()][];
			int idx = 0;
			Enumeration elements = obj.elements();
			while( elements.hasMoreElements() ) {
				final Object element = elements.nextElement();
				if( element instanceof PBased )
					anyArray[idx] = mapPBasedToPropertySequence((PBased)element);
				else {
					if( function.isTracing( classOf.Error ) ) {
						function.print("PBasedContainer element not of PBased type; not being added to sequence");
						function.print( "Non-PBased element found: "+element.toString() );
					}
					anyArray[idx] = new Property[0];
				}
				idx++;
			}
		}
		return function.exitFunction(anyArray);
	}

	/**
	 * Routes a JGL Sequence to the Container version; the cast only selects that overload.
	 */
	private static Object mapElementsToSequence( Sequence col ) throws org.omg.CORBA.BAD_TYPECODE {
		final Function function = unit.entry(entryOf.Public,"mapElementsToSequence(Sequence)");
		return function.exitFunction(  mapElementsToSequence((Container)col) );
	}

	private static Object mapElementsToSequence( Container col ) throws org.omg.CORBA.BAD_TYPECODE {
		final Function function = unit.entry(entryOf.Public,"mapElementsToSequence(Container)");
		Any anyArray[] = null;
		// Unlike the PBasedContainer version this never returns null: an empty container yields a
		// zero-length Any array.
		anyArray = new Any[col.size()];
		if( col.size() > 0 )
			anyArray = (Any[])mapElementsToSequence( col, anyArray, 0 );

		return  function.exitFunction( anyArray );
	}

	/**
	 * Fills anyArray from offset onward with one Any per element; the caller must size the array
	 * to at least offset plus the element count, as insert_PBasedTable does by reserving slot 0
	 * for its header.
	 */
	private static Object mapElementsToSequence( Container col, Any anyArray[], int offset )
			throws org.omg.CORBA.BAD_TYPECODE {
		final Function function = unit.entry(entryOf.Public,"mapElementsToSequence(Container, Any[], int)");
		if( col.size() > 0 ) {
			int idx = offset;
			final Enumeration elements = col.elements();
			while( elements.hasMoreElements() ) {
				// A BAD_PARAM from any element propagates, leaving the array partly filled.
				anyArray[idx] = objectToAny(elements.nextElement());
				idx++;
			}
		}
		return  function.exitFunction( anyArray );
	}

	// Graphs are mapped through insert_PBasedGraph; no element sequence is produced here.
	private static Object mapElementsToSequence( PBasedGraph obj ){
		final Function function = unit.entry(entryOf.NoTrace,"mapElementsToSequence(PBasedGraph)");
		return function.exitFunction( null );
	}

	/**
	 * Used when a table reaches the PBased dispatcher: each row object becomes one Any, with no
	 * header slot.
	 */
	private static Object mapElementsToSequence( PBasedTable table ) {
		final Function function = unit.entry(entryOf.NoTrace,"mapElementsToSequence(PBasedTable)");
		return function.exitFunction( (Any[]) mapElementsToSequence((Container)table) );
	}

	private static Object mapElementsToSequence( PBasedSequence seq ) {
		final Function function = unit.entry(entryOf.NoTrace,"mapElementsToSequence(PBasedSequence)");
		return function.exitFunction( null );
	}

	public static void insert_ObjectArray(Object[] obj,Any anyObject) throws org.omg.CORBA.BAD_PARAM {
		final Function function = unit.entry(entryOf.NoTrace,"insert_ObjectArray(Object[],Any)");
		if (obj.length==0) {
			if (function.isTracing( classOf.Detail ))
				function.print("No objects found in Object[] argument; returning zero length any object");
			AnySequenceHelper.insert(anyObject,new Any[0]);
			function.exit();
			return;
		}

		final Vector vect=new Vector(obj.length);
		Any[] out;

// map all the objects
		Object temp=null;
		// Elements that objectToAny rejects with BAD_PARAM are logged and left out, so the output
		// can be shorter than the input and later elements shift down; for example [1, new
		// Object(), "a"] gives two Anys.
		for (int ii=0;ii<obj.length;ii++) {
			temp = obj[ii];
			try {
				vect.addElement(objectToAny(temp));
			} catch (org.omg.CORBA.BAD_PARAM bp) {
				if (function.isTracing(classOf.Error)) {
					function.print("No objectToAny map for element #"+ii+", class="+temp.getClass());
				}
			}
		}


		out = new Any[vect.size()];
		for (int ii=0;ii<vect.size();ii++) {
			out[ii] = (Any)vect.elementAt(ii);
		}

		AnySequenceHelper.insert(anyObject, out);
		function.exit();
		return;
	}

	/**
	    Copies the graph properties into CTGraph and stores the node and
	    edge definitions of the graph in its $NODES$ and $EDGES$ properties.
	*/
	public static void insert_PBasedGraph(PBasedGraph graph,PBasedGraph CTGraph,Any anyObject) {
		final Function function = unit.entry(entryOf.NoTrace,"insert_PBasedGraph(PBasedGraph,PBasedGraph,Any)");
		final PropertySet ps = (PropertySet)graph.getProperties();
		final PropertySet newProps = new PropertySet(ps,false);
		CTGraph.setProperties( newProps );
		final Vector nodeDefs = new Vector();
		final Vector edgeDefs = new Vector();
		Any any = null;
		final Enumeration nodes = graph.getNodes();
		// When getNodes returns null nothing more is added, so CTGraph then carries neither
		// $NODES$ nor $EDGES$.
		if( nodes == null ) {
			if( function.isTracing( classOf.Detail ) )
				function.print( "No nodes found in PBasedGraph argument" );
		}
		else {
			// Nodes are first copied into a list so each gets a fixed index; edge definitions
			// refer to nodes by these indices.
			final ArrayList nodeObjs = new ArrayList();
			Object nodeObj;
			while( nodes.hasMoreElements() )
				nodeObjs.add(nodes.nextElement());
			final int cnt = nodeObjs.size();
			GraphNodeDef nodeDef;
			Object nodeName;
			String nodeTypeName;
			for( int ii = 0; ii < cnt; ii++ ) {
				nodeObj = nodeObjs.get(ii);
				nodeName = null;
				nodeTypeName = null;
				// A PBased node supplies its name from property -1020 and its type from -1021,
				// with its identity hash code in hex and its class name as defaults; other nodes
				// always use the defaults.
				if( nodeObj instanceof PBased ) {
					nodeName = ((PBased)nodeObj).getProperty("-1020",Integer.toHexString(nodeObj.hashCode()));
					nodeTypeName = (String)((PBased)nodeObj).getProperty("-1021",nodeObj.getClass().getName());
				}
				else {
					nodeName = Integer.toHexString(nodeObj.hashCode());
					nodeTypeName = nodeObj.getClass().getName();
				}
				// The node value itself is encoded through objectToAny, so every node must be a
				// convertible type or BAD_PARAM ends the whole graph encoding.
				nodeDef = new GraphNodeDef( objectToAny(nodeName), nodeTypeName, objectToAny(nodeObj) );
				nodeDefs.addElement( nodeDef );

				// Every ordered pair of nodes, including a node paired with itself, is queried for
				// edges, so n nodes cost n times n getEdges calls; a null enumeration means no
				// edges for that pair.
				for( int jj = 0; jj < cnt; jj++ ) {
					final Enumeration edges = graph.getEdges(nodeObj,nodeObjs.get(jj));
					if( edges == null )
						continue;
					while( edges.hasMoreElements() ) {
						final Object edgeObj = edges.nextElement();
						Object edgeName = null;
						String edgeTypeName = null;
						if( edgeObj instanceof PBased ) {
							edgeName = ((PBased)edgeObj).getProperty("-1020",Integer.toHexString(edgeObj.hashCode()));
							edgeTypeName = (String)((PBased)edgeObj).getProperty("-1021",edgeObj.getClass().getName());
						}
						else {
							edgeName = Integer.toHexString(edgeObj.hashCode());
							edgeTypeName = edgeObj.getClass().getName();
						}
						// The definition carries index ii of the first node and jj of the second
						// node passed to getEdges: for nodes A and B with an edge returned by
						// getEdges(A,B), it holds 0 and 1.
						GraphEdgeDef edgeDef = new GraphEdgeDef(
							ii, jj, objectToAny(edgeName), edgeTypeName, objectToAny(edgeObj) );
						edgeDefs.addElement( edgeDef );
					}
				}
			}
			final GraphNodeDef[] nodeDefArray = new GraphNodeDef[nodeDefs.size()];
			for( int ii = 0; ii < nodeDefs.size(); ii++ )
				nodeDefArray[ii] = (GraphNodeDef)nodeDefs.elementAt(ii);
			final GraphEdgeDef[] edgeDefArray = new GraphEdgeDef[edgeDefs.size()];
			for( int ii = 0; ii < edgeDefs.size(); ii++ )
				edgeDefArray[ii] = (GraphEdgeDef)edgeDefs.elementAt(ii);

			// Both sequences are stored as Any property values, so insert_PBased later passes them
			// through without converting them again.
			any = ORB.init().create_any();
			GraphNodeSequenceHelper.insert( any, nodeDefArray );
			CTGraph.putProperty( NODES, any );

			any = ORB.init().create_any();
			GraphEdgeSequenceHelper.insert( any, edgeDefArray );
			CTGraph.putProperty( EDGES, any );
		}
		function.exit();
		return;
	}

/**	Maps a PBasedTable into a one dimensional sequence of Any.
    Any 0 holds the table properties, including the type marker and
    the $COLUMNS$ property.
    Any 1 through N (the table body) hold one PBasedArray per non-empty
    row, with the row cells stored in its $DATA$ property.
*/
	public static void insert_PBasedTable(PBasedTable obj,Any anyObject) {
		final Function function = unit.entry(entryOf.NoTrace,"insert_PBasedTable(PBasedTable,Any)");

		// The table is rebuilt as a new PBasedTable whose properties also hold the type marker and
		// the column definitions, and whose rows become PBasedArray objects.
		final PBasedTable container =
			new PBasedTable();
		final PropertySet ps = (PropertySet)obj.getProperties();
		final PropertySet newProps = new PropertySet(ps,false);
		container.setProperties( newProps );

		// Tables leave insert_PBased before makeTypeMarker runs, so the marker is added here as an
		// ordinary String property that reaches the header through objectToAny.
		container.putProperty( TYPE_MARKER, "PBasedTable" );
		// getColumns must return a type objectToAny supports, otherwise
		// mapPBasedToPropertySequence throws BAD_PARAM.
		container.putProperty( COLUMNS, obj.getColumns() );

		if( obj.getRowCount() > 0 ) {
			for( int ii = 0; ii < obj.getRowCount(); ii++ ) {
				final Sequence row = obj.getRow( ii );
				// Empty rows are dropped, so body positions no longer match source row numbers:
				// with rows of 2, 0 and 3 cells the body holds two arrays, for source rows 0 and
				// 2.
				if( row.size() > 0 ) {
					// The cells are copied into a JGL Array stored under $DATA$, which objectToAny
					// later sends as an Any sequence of cell values.
					final Array dataArray = new Array( row.size() );
					for( int jj = 0; jj < row.size(); jj++ )
						dataArray.put( jj, row.at( jj ));
					final PBasedArray dataPBA =
						new PBasedArray();
					dataPBA.putProperty( DATA, dataArray );
					container.add( dataPBA );
				}
			}
		}

		// The array has room for the header plus every non-empty row.
		Any[] anyArray = new Any[container.size() + 1];
		// The header is built from the rebuilt table's properties only, not from its rows.
		final Property[] headerArray = mapPBasedToPropertySequence( container );
		final Any anyHeader = ORB.init().create_any();
		PropertySequenceHelper.insert( anyHeader, headerArray );
		anyArray[0] = anyHeader;

		// Slots 1 onward get one Any per PBasedArray row, each encoded through objectToAny and
		// therefore insert_PBased.
		if( container.getRowCount() > 0 )
			anyArray = (Any[])mapElementsToSequence( container, anyArray, 1 );

		AnySequenceHelper.insert(anyObject,anyArray);
		function.exit();
		return;
	}

	/**
	 * Copies the sequence's properties into CTSeq and, when there are elements, adds a $DATA$
	 * property holding an Any[] with one entry per element.
	 */
	public static void insert_PBasedSequence(PBasedSequence obj,PBasedSequence CTSeq,Any anyObject) {
		final Function function = unit.entry(entryOf.NoTrace,"insert_PBasedSequence(PBasedSequence,PBasedSequence,Any)");
		final PropertySet ps = (PropertySet)obj.getProperties();
		final PropertySet newProps = new PropertySet(ps,false);
		CTSeq.setProperties( newProps );
		if( obj.size() > 0 )
			CTSeq.putProperty( DATA, mapElementsToSequence( (Sequence)obj ));
		function.exit();
		return;
	}

public static Event mapEvent(MappedEvent event) throws org.omg.CORBA.BAD_TYPECODE {
	final Function function = unit.entry(entryOf.NoTrace,"mapEvent(Event)");
	// Every Any inside the event comes from objectToAny, so an unsupported extra, map or data
	// value ends the call with BAD_PARAM.
	Event out = new Event();
	out.id = event.id;
	// A Date time stamp is converted to the CT format; without one, the precomputed CTtimeStamp is
	// sent.
	if( event.timeStamp == null )
		out.timeStamp = event.CTtimeStamp;
	    else out.timeStamp = FW_Utility.ctTimeStampFromDate(event.timeStamp,true);
	out.type = event.type;
	out.supplierId = event.supplierId;

	// Null strings become empty because CORBA string fields cannot hold null; the text is recoded
	// the same way as in objectToAny.
	try {
		out.sourceId = (event.sourceId==null) ? "" : new String( event.sourceId.getBytes("UTF-8"),"ISO-8859-1" );
		out.text=(event.text==null) ? "" : new String( event.text.getBytes("UTF-8"),"ISO-8859-1" );
	} catch (Throwable uee) {
		throw new RuntimeException("Encoding String code conversion error",uee );
	}

	out.stateName = event.stateName;
	out.severity = event.severity;
	out.extraType = event.extraType;
	// extraType gets the same null-to-empty rule.
	if (out.extraType==null) out.extraType="";
	// Extra values are sent only when extraType is non-empty, and extra must then be non-null;
	// with an empty extraType they are dropped and a zero-length array is sent.
	if (event.extraType!=null && event.extraType.length()>0 && event.extra.size()>0) {
		out.extra = new Any[event.extra.size()];
		for (int jj=0;jj<out.extra.length;jj++) {
			out.extra[jj] = objectToAny(event.extra.at(jj));
		}
	} else {
		out.extra = new Any[0];
	}

	// extraMap is optional: null or empty yields a zero-length array.
	if (event.extraMap != null && event.extraMap.size()>0) {
		out.extraMap = new Any[event.extraMap.size()];
		for (int jj=0;jj<out.extraMap.length;jj++) {
			out.extraMap[jj] = objectToAny(event.extraMap.at(jj));
		}
	} else {
		out.extraMap = new Any[0];
	}

	// The column count comes from the first row only, and data must be non-null; each row must
	// hold at least that many cells and extra cells are not sent, so rows of 3 and 4 cells give a
	// 2 by 3 array while no rows give a 0 by 0 array.
	int nRows = event.data.size();
	int nCols = 0;
	if (nRows>0) nCols = ((Sequence)event.data.at(0)).size();
	out.data = new Any[nRows][nCols];

	for (int ii=0;ii<nRows;ii++) {
		Sequence Str2 = (Sequence)event.data.at(ii);
		for (int i = 0; i < nCols; i++) {
			out.data[ii][i] = objectToAny( Str2.at(i) );
		}
	}
	return (Event)function.exitFunction(out);
}
}
