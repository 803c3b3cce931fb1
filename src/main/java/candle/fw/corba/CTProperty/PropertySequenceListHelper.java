/*
 * Carries a sequence of Property sequences: a long count of inner sequences, each then written and
 * read by PropertySequenceHelper with its own count. For example, two sequences of one and three
 * properties go as 2, then 1 and one property, then 3 and three properties. The TypeCode nests
 * PropertySequenceHelper's alias inside a new sequence alias.
 */
package candle.fw.corba.CTProperty;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/** IDL: typedef sequence<PropertySequence> PropertySequenceList; */
public abstract class PropertySequenceListHelper {
	private static final String _id = "IDL:CTProperty/PropertySequenceList:1.0";
	private static TypeCode __typeCode = null;

	public static void insert(Any a, Property[][] that) {
		OutputStream out = a.create_output_stream();
		a.type(type());
		write(out, that);
		a.read_value(out.create_input_stream(), type());
	}

	public static Property[][] extract(Any a) {
		return read(a.create_input_stream());
	}

	public static synchronized TypeCode type() {
		if (__typeCode == null) {
			ORB orb = ORB.init();
			__typeCode = orb.create_alias_tc(id(), "PropertySequenceList",
				orb.create_sequence_tc(0, PropertySequenceHelper.type()));
		}
		return __typeCode;
	}

	public static String id() {
		return _id;
	}

	public static Property[][] read(InputStream in) {
		// Only the outer dimension is allocated here; each row is the array that
		// PropertySequenceHelper.read returns.
		Property[][] value = new Property[in.read_long()][];
		for (int i = 0; i < value.length; i++)
			value[i] = PropertySequenceHelper.read(in);
		return value;
	}

	public static void write(OutputStream out, Property[][] value) {
		out.write_long(value.length);
		for (int i = 0; i < value.length; i++)
			PropertySequenceHelper.write(out, value[i]);
	}
}
