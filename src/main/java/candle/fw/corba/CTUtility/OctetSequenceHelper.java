/*
 * Marshals Java byte arrays to and from CORBA streams and Anys as a named alias of an IDL sequence
 * of octet. write sends the length and then the raw octets, and read rebuilds the array from them.
 * insert and extract build on that pair. The alias TypeCode is created lazily and cached.
 */
package candle.fw.corba.CTUtility;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/** IDL: typedef sequence<octet> OctetSequence; */
public abstract class OctetSequenceHelper {
	private static final String _id = "IDL:CTUtility/OctetSequence:1.0";
	private static TypeCode __typeCode = null;

	public static void insert(Any a, byte[] that) {
		OutputStream out = a.create_output_stream();
		a.type(type());
		write(out, that);
		// Copies the written bytes into the Any, typed by the alias, so extract can read them
		// back.
		a.read_value(out.create_input_stream(), type());
	}

	public static byte[] extract(Any a) {
		return read(a.create_input_stream());
	}

	public static synchronized TypeCode type() {
		if (__typeCode == null) {
			ORB orb = ORB.init();
			__typeCode = orb.create_alias_tc(id(), "OctetSequence",
				orb.create_sequence_tc(0, orb.get_primitive_tc(TCKind.tk_octet)));
		}
		return __typeCode;
	}

	public static String id() {
		return _id;
	}

	public static byte[] read(InputStream in) {
		// With a count of 4, exactly four octets are consumed after it.
		byte[] value = new byte[in.read_long()];
		in.read_octet_array(value, 0, value.length);
		return value;
	}

	public static void write(OutputStream out, byte[] value) {
		out.write_long(value.length);
		out.write_octet_array(value, 0, value.length);
	}
}
