/*
 * Converts a sequence of graph edges to and from CDR streams and Anys. After a long count of
 * edges, each edge goes as source index, target index, name any, type name string and value any;
 * read, write and the struct members in type() keep that one order. The GraphEdgeDef struct
 * TypeCode is built here, inside the sequence alias.
 */
package candle.fw.corba.CTPublisherTypes;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/** IDL: typedef sequence<GraphEdgeDef> GraphEdgeSequence; */
public abstract class GraphEdgeSequenceHelper {
	private static final String _id = "IDL:CTPublisherTypes/GraphEdgeSequence:1.0";
	private static TypeCode __typeCode = null;

	public static void insert(Any a, GraphEdgeDef[] that) {
		OutputStream out = a.create_output_stream();
		a.type(type());
		write(out, that);
		a.read_value(out.create_input_stream(), type());
	}

	public static GraphEdgeDef[] extract(Any a) {
		return read(a.create_input_stream());
	}

	public static synchronized TypeCode type() {
		if (__typeCode == null) {
			ORB orb = ORB.init();
			TypeCode any = orb.get_primitive_tc(TCKind.tk_any);
			TypeCode index = orb.get_primitive_tc(TCKind.tk_long);
			// Member order must stay in step with read and write, since CDR carries no field names
			// and values are matched to members by position only.
			TypeCode def = orb.create_struct_tc("IDL:CTPublisherTypes/GraphEdgeDef:1.0", "GraphEdgeDef",
				new StructMember[] { new StructMember("source", index, null),
					new StructMember("target", index, null), new StructMember("name", any, null),
					new StructMember("typeName", orb.get_primitive_tc(TCKind.tk_string), null),
					new StructMember("value", any, null) });
			__typeCode = orb.create_alias_tc(id(), "GraphEdgeSequence", orb.create_sequence_tc(0, def));
		}
		return __typeCode;
	}

	public static String id() {
		return _id;
	}

	public static GraphEdgeDef[] read(InputStream in) {
		GraphEdgeDef[] value = new GraphEdgeDef[in.read_long()];
		for (int i = 0; i < value.length; i++)
			value[i] = new GraphEdgeDef(in.read_long(), in.read_long(), in.read_any(), in.read_string(),
				in.read_any());
		return value;
	}

	public static void write(OutputStream out, GraphEdgeDef[] value) {
		out.write_long(value.length);
		for (int i = 0; i < value.length; i++) {
			out.write_long(value[i].source);
			out.write_long(value[i].target);
			out.write_any(value[i].name);
			out.write_string(value[i].typeName);
			out.write_any(value[i].value);
		}
	}
}
