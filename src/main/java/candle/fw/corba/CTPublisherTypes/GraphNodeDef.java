package candle.fw.corba.CTPublisherTypes;

import org.omg.CORBA.Any;

/** IDL: struct GraphNodeDef { any name; string typeName; any value; }; */
public final class GraphNodeDef implements org.omg.CORBA.portable.IDLEntity {
	/**
	 * Field order matches the struct in GraphNodeSequenceHelper.type and its read and write order.
	 */
	public Any name = null;
	public String typeName = null;
	public Any value = null;

	public GraphNodeDef(Any _name, String _typeName, Any _value) {
		name = _name;
		typeName = _typeName;
		value = _value;
	}
}
