/*
 * Wraps a byte array so that the CORBA stream calls can read and write it as an alias of an IDL
 * sequence of octet. The bytes go out as a count followed by the raw octets. _type hands back a
 * TypeCode that is built once and then shared.
 */
package candle.fw.corba.CTUtility;

import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/** Holder of IDL: typedef sequence<octet> JavaSerializedObject; (serialized Java object bytes) */
public final class JavaSerializedObjectHolder implements org.omg.CORBA.portable.Streamable {
	private static TypeCode __typeCode = null;
	/**
	 * _write requires this to be non-null, because it reads value.length.
	 */
	public byte[] value = null;

	public JavaSerializedObjectHolder(byte[] initialValue) {
		value = initialValue;
	}

	public void _read(InputStream in) {
		// Replaces value with a new array sized by the count in the stream, then fills it from the
		// octets that follow.
		value = new byte[in.read_long()];
		in.read_octet_array(value, 0, value.length);
	}

	public void _write(OutputStream out) {
		out.write_long(value.length);
		out.write_octet_array(value, 0, value.length);
	}

	public TypeCode _type() {
		return type();
	}

	private static synchronized TypeCode type() {
		if (__typeCode == null) {
			ORB orb = ORB.init();
			__typeCode = orb.create_alias_tc("IDL:CTUtility/JavaSerializedObject:1.0", "JavaSerializedObject",
				orb.create_sequence_tc(0, orb.get_primitive_tc(TCKind.tk_octet)));
		}
		return __typeCode;
	}
}
