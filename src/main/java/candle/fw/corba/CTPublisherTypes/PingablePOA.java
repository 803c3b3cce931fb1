/*
 * Servant base naming the Pingable repository id as its only interface.
 */
package candle.fw.corba.CTPublisherTypes;

import org.omg.PortableServer.POA;

/** Skeleton of IDL: interface Pingable {}; */
public abstract class PingablePOA extends org.omg.PortableServer.Servant {
	private static final String[] __ids = { "IDL:CTPublisherTypes/Pingable:1.0" };

	public String[] _all_interfaces(POA poa, byte[] objectId) {
		// Cloned so that callers cannot change the shared array.
		return __ids.clone();
	}
}
