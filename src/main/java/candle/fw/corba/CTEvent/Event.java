package candle.fw.corba.CTEvent;

import org.omg.CORBA.Any;

/**
 * IDL: struct Event { string id; string timeStamp; string type; string supplierId; string sourceId;
 * string text; string stateName; long severity; string extraType; AnySequence extra;
 * AnySequence extraMap; sequence<AnySequence> data; };
 */
public final class Event implements org.omg.CORBA.portable.IDLEntity {
	/**
	 * All fields start null, with severity 0. data holds one Any[] per element of
	 * sequence<AnySequence>.
	 */
	public String id = null;
	public String timeStamp = null;
	public String type = null;
	public String supplierId = null;
	public String sourceId = null;
	public String text = null;
	public String stateName = null;
	public int severity = 0;
	public String extraType = null;
	public Any[] extra = null;
	public Any[] extraMap = null;
	public Any[][] data = null;

	public Event() {
	}
}
