/*
 * Picks the exemplar that makes each request. Exemplars are kept in one static list in
 * registration order. makeRequest asks each in turn and stops at the first non-null answer. It
 * then falls back to the default exemplar, and throws RequestNotSupportedException when nothing
 * answers. Only exemplars registered before a call are asked.
 */
package candle.fw.model;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.Vector;

/**
 * Makes requests through the registered exemplars: the first one, in order of registration, that
 * supports the request makes it; the default exemplar makes what none of them supports.
 */
public final class RequestFactory {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("RequestFactory", "candle.fw.model", "1.1");

	private static final Vector exemplars = new Vector();
	private static RequestExemplar defaultExemplar;

	private RequestFactory() {
	}

	public static void registerExemplar(RequestExemplar exemplar) {
		// Null and an exemplar already in the list (by equals) are skipped, so each is asked at
		// most once.
		if (exemplar != null && !exemplars.contains(exemplar))
			exemplars.addElement(exemplar);
	}

	public static void registerDefaultExemplar(RequestExemplar exemplar) {
		// Replaces any earlier default; null leaves no fallback.
		defaultExemplar = exemplar;
	}

	public static PBasedRequest makeRequest(String requestType, int operation, String objectType, Object objectID)
		throws RequestNotSupportedException {
		return makeRequest(requestType, operation, objectType, objectID, null);
	}

	public static PBasedRequest makeRequest(String requestType, int operation, String objectType, Object objectID, PBased constraints)
		throws RequestNotSupportedException {
		Function f = unit.entry(entryOf.Public, "makeRequest(String,int,String,Object,PBased)");
		PBasedRequest request = null;
		// The loop runs over a copy, so registrations made meanwhile do not disturb it.
		Object[] list = exemplars.toArray();
		// The criteria argument is always null here.
		for (int i = 0; request == null && i < list.length; i++)
			request = ((RequestExemplar) list[i]).makeRequest(requestType, operation, objectType, objectID, null, constraints);
		if (request == null && defaultExemplar != null)
			request = defaultExemplar.makeRequest(requestType, operation, objectType, objectID, null, constraints);
		if (request == null) {
			if (f.isTracing(classOf.Error))
				f.print("No exemplar supports request " + requestType + " operation " + operation + " for " + objectType);
			throw new RequestNotSupportedException(requestType + " operation " + operation);
		}
		return (PBasedRequest) f.exitFunction(request);
	}
}
