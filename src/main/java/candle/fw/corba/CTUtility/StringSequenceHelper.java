/*
 * Marshals Java String arrays to and from CORBA streams and Anys as a named alias of an IDL
 * sequence of string. write sends a count, then each string on its own, in order. read reads them
 * back in the same order into a new array. The alias TypeCode is created on first use and cached.
 */
package candle.fw.corba.CTUtility;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/** IDL: typedef sequence<string> StringSequence; */
public abstract class StringSequenceHelper {
	private static final String _id = "IDL:CTUtility/StringSequence:1.0";
	private static TypeCode __typeCode = null;

	public static void insert(Any a, String[] that) {
		OutputStream out = a.create_output_stream();
		a.type(type());
		write(out, that);
		a.read_value(out.create_input_stream(), type());
	}

	public static String[] extract(Any a) {
		return read(a.create_input_stream());
	}

	public static synchronized TypeCode type() {
		if (__typeCode == null) {
			ORB orb = ORB.init();
			__typeCode = orb.create_alias_tc(id(), "StringSequence",
				orb.create_sequence_tc(0, orb.get_primitive_tc(TCKind.tk_string)));
		}
		return __typeCode;
	}

	public static String id() {
		return _id;
	}

	public static String[] read(InputStream in) {
		String[] value = new String[in.read_long()];
		for (int i = 0; i < value.length; i++)
			value[i] = in.read_string();
		return value;
	}

	public static void write(OutputStream out, String[] value) {
		out.write_long(value.length);
		// The count goes first so that read can size its array before any string arrives.
		for (int i = 0; i < value.length; i++)
			out.write_string(value[i]);
	}
}
