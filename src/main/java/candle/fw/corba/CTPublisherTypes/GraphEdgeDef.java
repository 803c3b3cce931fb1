package candle.fw.corba.CTPublisherTypes;

import org.omg.CORBA.Any;

/**
 * IDL: struct GraphEdgeDef { long source; long target; any name; string typeName; any value; };
 * source and target are the indexes of the edge's nodes in the graph's node sequence.
 */
public final class GraphEdgeDef implements org.omg.CORBA.portable.IDLEntity {
	/**
	 * Index of the source node in the graph's node sequence. Decoder uses it directly as an array
	 * index, so it must be in range.
	 */
	public int source = 0;
	public int target = 0;
	public Any name = null;
	public String typeName = null;
	public Any value = null;

	public GraphEdgeDef(int _source, int _target, Any _name, String _typeName, Any _value) {
		source = _source;
		target = _target;
		name = _name;
		typeName = _typeName;
		value = _value;
	}
}
