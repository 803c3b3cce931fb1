package candle.fw.corba.CTProperty;

import org.omg.CORBA.Any;

/** IDL: struct Property { string name; any value; }; */
public final class Property implements org.omg.CORBA.portable.IDLEntity {
	public String name = null;
	public Any value = null;

	/**
	 * Keeps both references as given, without checking for null.
	 */
	public Property(String _name, Any _value) {
		name = _name;
		value = _value;
	}
}
