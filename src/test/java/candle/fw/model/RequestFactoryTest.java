/*
 * Checks how RequestFactory chooses an exemplar: registered exemplars are tried before the
 * default, and a type that no exemplar makes throws RequestNotSupportedException. The Exemplar
 * test double records the last request it executed, so the test can see which exemplar ran.
 * Registration is static, so every other test class that relies on it sets its own default first.
 */
package candle.fw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RequestFactoryTest {

	/** Makes requests of one request type only; records what it executes. */
	static class Exemplar implements RequestExemplar {
		final String type;
		PBasedRequest executed;

		Exemplar(String type) {
			this.type = type;
		}

		public PBasedRequest makeRequest(String requestType, int operation, String objectType, Object objectID, String criteria) {
			return makeRequest(requestType, operation, objectType, objectID, criteria, null);
		}

		public PBasedRequest makeRequest(String requestType, int operation, String objectType, Object objectID, String criteria, PBased constraints) {
			// A null type accepts every request type, which makes this a catch-all default; any
			// other type returns null on a mismatch, leaving the request to the next exemplar.
			if (type != null && !type.equals(requestType))
				return null;
			PBasedRequest r = new PBasedRequest(requestType, operation, objectType, objectID, this, criteria);
			r.addConstraints(constraints);
			return r;
		}

		public void executeRequest(PBasedRequest request, PBased context) throws RequestException {
			executed = request;
			// The result is the exemplar's own type string, which shows which exemplar executed
			// the request.
			request.setResult(type);
		}

		public void requestDestroyed(PBasedRequest request) {
		}

		public void requestCopied(PBasedRequest request) {
		}
	}

	@Test
	public void registeredExemplarBeforeDefaultAndNoneThrows() throws Exception {
		Exemplar events = new Exemplar("EVENT");
		RequestFactory.registerExemplar(events);
		// With the default cleared, only the EVENT exemplar remains, and no exemplar makes a
		// REPORT request.
		RequestFactory.registerDefaultExemplar(null);
		try {
			RequestFactory.makeRequest("REPORT", 0, "REPORT", "q");
			fail("no exemplar makes REPORT");
		} catch (RequestNotSupportedException expected) {
		}
		Exemplar all = new Exemplar(null);
		RequestFactory.registerDefaultExemplar(all);

		// The EVENT request goes to the registered exemplar, so the catch-all default never sees
		// it.
		PBasedRequest event = RequestFactory.makeRequest("EVENT", 5, "UNIVERSALMESSAGEEVENT", "");
		event.execute();
		assertSame(event, events.executed);
		assertNull(all.executed);

		PropertySet constraints = new PropertySet();
		constraints.putProperty("-1032", "aff");
		// The five-argument form passes the constraints on to the exemplar, which merges them into
		// the request; the object id stays as given.
		PBasedRequest report = RequestFactory.makeRequest("REPORT", 0, "REPORT", "q", constraints);
		report.execute();
		assertSame(report, all.executed);
		assertEquals("aff", report.getConstraint("-1032"));
		assertEquals("q", report.getObjectID());
	}
}
