package candle.fw.corba;

import candle.fw.FW_Globals;
import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.CTProperty.PropertySequenceHelper;
import candle.fw.corba.CTProperty.PropertySequenceListHelper;
import candle.fw.corba.CTPublisherTypes.GraphEdgeDef;
import candle.fw.corba.CTPublisherTypes.GraphEdgeSequenceHelper;
import candle.fw.corba.CTPublisherTypes.GraphNodeDef;
import candle.fw.corba.CTPublisherTypes.GraphNodeSequenceHelper;
import candle.fw.corba.CTUtility.AnySequenceHelper;
import candle.fw.corba.CTUtility.IntegerSequenceHelper;
import candle.fw.corba.CTUtility.OctetSequenceHelper;
import candle.fw.corba.CTUtility.StringSequenceHelper;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MappedEvent;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.omg.CORBA.Any;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.portable.InputStream;

/**
   The inverse of {@link Encoder}: turns the CORBA.Any objects it writes back into Java objects.
   A PBased comes back as the type its marker names (a PBasedModel as the class its "-1021"
   names when ObjectFactory can make it), a JGL sequence as an Array, a String from its UTF-8
   form, a serialized object (property "-2051") as itself when it holds only classes the client
   sends (see SERIALIZED), an event as a MappedEvent.
*/
public final class Decoder {

	public static final String copyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("Decoder", "candle.fw.corba", "1.0");

	private static final String TYPE_MARKER = "TYPE_MARKER", DATA = "$DATA$", COLUMNS = "$COLUMNS$",
		NODES = "$NODES$", EDGES = "$EDGES$", EVENT = "IDL:CTEvent/Event:1.0";

	/**
	 * The classes a serialized object may hold: the project's and the container library's, and the
	 * JDK classes their properties and states hold (wrappers, the lists and maps the containers keep,
	 * the serializable lambdas of their predicates, a gauge's tick label Font); any other is refused.
	 */
	private static final ObjectInputFilter SERIALIZED = ObjectInputFilter.Config.createFilter("candle.**;com.objectspace.jgl.**;"
		+ "java.lang.Object;java.lang.String;java.lang.Number;java.lang.Integer;java.lang.Long;java.lang.Short;java.lang.Byte;"
		+ "java.lang.Double;java.lang.Float;java.lang.Boolean;java.lang.Character;java.lang.invoke.SerializedLambda;"
		+ "java.util.ArrayList;java.util.Vector;java.util.HashMap;java.util.LinkedHashMap;java.util.Hashtable;java.util.Map$Entry;"
		+ "java.util.BitSet;java.util.Date;java.awt.Font;java.awt.font.TextAttribute;java.text.AttributedCharacterIterator$Attribute;!*");

	public static Object anyToObject(Any any) {
		Function f = unit.entry(entryOf.NoTrace, "anyToObject(Any)");
		switch (any.type().kind().value()) {
		case TCKind._tk_null: return f.exitFunction(null);
		case TCKind._tk_string: return f.exitFunction(string(any.extract_string()));
		case TCKind._tk_longlong: return f.exitFunction(Long.valueOf(any.extract_longlong()));
		case TCKind._tk_short: return f.exitFunction(Short.valueOf(any.extract_short()));
		case TCKind._tk_long: return f.exitFunction(Integer.valueOf(any.extract_long()));
		case TCKind._tk_float: return f.exitFunction(Float.valueOf(any.extract_float()));
		case TCKind._tk_double: return f.exitFunction(Double.valueOf(any.extract_double()));
		case TCKind._tk_boolean: return f.exitFunction(Boolean.valueOf(any.extract_boolean()));
		case TCKind._tk_char: return f.exitFunction(Character.valueOf(any.extract_char()));
		case TCKind._tk_octet: return f.exitFunction(Byte.valueOf(any.extract_octet()));
		case TCKind._tk_objref: return f.exitFunction(any.extract_Object());
		}
		String id = id(any);
		Object out;
		if (id.equals(PropertySequenceHelper.id()))
			out = pbased(PropertySequenceHelper.extract(any));
		else if (id.equals(AnySequenceHelper.id()))
			out = sequence(AnySequenceHelper.extract(any));
		else if (id.equals(PropertySequenceListHelper.id())) {
			Property[][] elements = PropertySequenceListHelper.extract(any);
			Array a = new Array();
			for (int i = 0; i < elements.length; i++)
				a.add(elements[i] != null ? properties(elements[i]) : null);
			out = a;
		} else if (id.equals(StringSequenceHelper.id())) {
			String[] s = StringSequenceHelper.extract(any);
			for (int i = 0; i < s.length; i++)
				s[i] = string(s[i]);
			out = s;
		} else if (id.equals(IntegerSequenceHelper.id()))
			out = IntegerSequenceHelper.extract(any);
		else if (id.equals(OctetSequenceHelper.id()))
			out = OctetSequenceHelper.extract(any);
		else if (id.equals(EVENT))
			out = event(any.create_input_stream());
		else if (id.startsWith("IDL:CTUtility/JavaSerializedObject"))
			out = deserialize(OctetSequenceHelper.read(any.create_input_stream()));
		else {
			if (f.isTracing(classOf.Error))
				f.print("Unsupported CORBA.Any type: " + id);
			throw new org.omg.CORBA.BAD_PARAM("Unable to convert CORBA.Any type " + id);
		}
		return f.exitFunction(out);
	}

	/** A sequence of Anys: a table when its header is one (see Encoder.insert_PBasedTable), else an Array. */
	private static Object sequence(Any[] anys) {
		Object header = anys.length > 0 ? anyToObject(anys[0]) : null;
		if (header instanceof PBasedTable && id(anys[0]).equals(PropertySequenceHelper.id())) {
			// each next Any is a row in $DATA$, kept as a PBasedArray; the slots of rows the encoder skipped stay null
			for (int i = 1; i < anys.length && anys[i] != null; i++)
				((PBasedTable) header).addRow(new PBasedArray((Array) ((PBasedSequence) anyToObject(anys[i])).getProperty(DATA)));
			return header;
		}
		Array a = new Array();
		for (int i = 0; i < anys.length; i++)
			a.add(i == 0 ? header : anyToObject(anys[i]));
		return a;
	}

	private static Object pbased(Property[] props) {
		String marker = null;
		for (int i = 0; i < props.length; i++)
			if (props[i].name.equals(TYPE_MARKER))
				marker = props[i].value.extract_string();
			else if (props[i].name.equals("-2051") && id(props[i].value).startsWith("IDL:CTUtility/JavaSerializedObject"))
				return deserialize(OctetSequenceHelper.read(props[i].value.create_input_stream()));
		PropertySet ps = properties(props);
		if (marker == null || marker.equals("PropertySet"))
			return ps;
		if (marker.equals("PBasedArray") || marker.equals("PBasedList")) {
			PBasedSequence s = marker.equals("PBasedList") ? (PBasedSequence) new PBasedList() : new PBasedArray();
			s.setProperties(ps);
			return s;
		}
		if (marker.equals("PBasedGraph"))
			return graph(ps);
		if (marker.equals("PBasedTable")) {
			PBasedTable table = new PBasedTable((Sequence) ps.getProperty(COLUMNS));
			ps.removeProperty(COLUMNS);
			table.setProperties(ps);
			return table;
		}
		try {
			Object made = ObjectFactory.make(ps);
			if (made != null)
				return made;
		} catch (InvalidObjException e) {
			// not a class ObjectFactory can make: a plain model holds the properties
		}
		PBasedModel m = new PBasedModel();
		m.setProperties(ps);
		return m;
	}

	private static PBasedGraph graph(PropertySet ps) {
		PBasedGraph g = new PBasedGraph();
		Any nodeAny = (Any) ps.getProperty(NODES), edgeAny = (Any) ps.getProperty(EDGES);
		ps.removeProperty(NODES);
		ps.removeProperty(EDGES);
		g.setProperties(ps);
		if (nodeAny != null) {
			GraphNodeDef[] nodeDefs = GraphNodeSequenceHelper.extract(nodeAny);
			Object[] nodes = new Object[nodeDefs.length];
			for (int i = 0; i < nodes.length; i++)
				g.addNode(nodes[i] = anyToObject(nodeDefs[i].value));
			GraphEdgeDef[] edges = GraphEdgeSequenceHelper.extract(edgeAny);
			for (int i = 0; i < edges.length; i++)
				g.addEdge(nodes[edges[i].source], nodes[edges[i].target], anyToObject(edges[i].value));
		}
		return g;
	}

	/** The properties decoded; the graph's node and edge sequences are kept as Anys. */
	private static PropertySet properties(Property[] props) {
		PropertySet ps = new PropertySet();
		for (int i = 0; i < props.length; i++) {
			String name = props[i].name;
			if (!name.equals(TYPE_MARKER))
				ps.putProperty(name, name.equals(NODES) || name.equals(EDGES) ? props[i].value : anyToObject(props[i].value));
		}
		return ps;
	}

	/** Reads an event as Encoder.mapEvent fills it (IDL struct CTEvent::Event). */
	private static MappedEvent event(InputStream in) {
		MappedEvent e = new MappedEvent();
		e.id = in.read_string();
		e.CTtimeStamp = in.read_string();
		e.type = in.read_string();
		e.supplierId = in.read_string();
		e.sourceId = string(in.read_string());
		e.text = string(in.read_string());
		e.stateName = in.read_string();
		e.severity = in.read_long();
		e.extraType = in.read_string();
		e.extra = decoded(AnySequenceHelper.read(in));
		e.extraMap = decoded(AnySequenceHelper.read(in));
		e.data = new Array();
		for (int rows = in.read_long(), i = 0; i < rows; i++)
			e.data.add(decoded(AnySequenceHelper.read(in)));
		return e;
	}

	private static Array decoded(Any[] anys) {
		Array a = new Array();
		for (int i = 0; i < anys.length; i++)
			a.add(anyToObject(anys[i]));
		return a;
	}

	private static String id(Any any) {
		try {
			return any.type().id();
		} catch (org.omg.CORBA.TypeCodePackage.BadKind e) {
			return "";
		}
	}

	/** Reverses the UTF-8-in-ISO-8859-1 form Encoder sends strings in. */
	private static String string(String s) {
		try {
			return new String(s.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new org.omg.CORBA.BAD_PARAM(e.toString());
		}
	}

	/** Inflates (raw deflate, as Encoder writes it) and reads the serialized object, of SERIALIZED's classes only. */
	private static Object deserialize(byte[] bytes) {
		try {
			ObjectInputStream in = new ObjectInputStream(new InflaterInputStream(new ByteArrayInputStream(bytes), new Inflater(true)));
			in.setObjectInputFilter(SERIALIZED);
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new org.omg.CORBA.BAD_PARAM("Unable to read serialized object: " + e);
		}
	}
}
