/*
 * Converts the Property struct to and from CDR streams and Anys, with its TypeCode built once on
 * demand. insert writes the struct to a stream made by the Any, then loads those bytes back into
 * the Any under this TypeCode; extract and read take the fields back in the same order, name then
 * value.
 */
package candle.fw.corba.CTProperty;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/** IDL: struct Property { string name; any value; }; */
public abstract class PropertyHelper {
	private static final String _id = "IDL:CTProperty/Property:1.0";
	private static TypeCode __typeCode = null;

	public static void insert(Any a, Property that) {
		OutputStream out = a.create_output_stream();
		a.type(type());
		write(out, that);
		a.read_value(out.create_input_stream(), type());
	}

	public static Property extract(Any a) {
		return read(a.create_input_stream());
	}

	/**
	 * Synchronized so that concurrent first callers share one TypeCode instead of each building
	 * their own.
	 */
	public static synchronized TypeCode type() {
		if (__typeCode == null) {
			ORB orb = ORB.init();
			__typeCode = orb.create_struct_tc(id(), "Property", new StructMember[] {
				new StructMember("name", orb.get_primitive_tc(TCKind.tk_string), null),
				new StructMember("value", orb.get_primitive_tc(TCKind.tk_any), null) });
		}
		return __typeCode;
	}

	public static String id() {
		return _id;
	}

	public static Property read(InputStream in) {
		return new Property(in.read_string(), in.read_any());
	}

	public static void write(OutputStream out, Property value) {
		out.write_string(value.name);
		out.write_any(value.value);
	}
}
