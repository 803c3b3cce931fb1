/*
 * Receives events from the framework and passes the table carried by each situation event to the
 * shared common event cache, which fans it out to listening contexts. Connector status arrays are
 * forwarded to the cache the same way. A null event or one of any other type is traced and
 * rejected with IllegalArgumentException. willProcess accepts every table, so the type check
 * happens only in processEvent, and queue depth updates are only traced.
 */
package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.AbstractEvent;
import candle.fw.model.CommonEventHandlerInterface;
import candle.fw.model.PBasedTable;
import candle.fw.model.SitEvent;
import candle.fw.pres.adapters.cev.CommonEventCache;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

/**
 * Common Event Handler
 */
public class CommonEventHandler implements CommonEventHandlerInterface {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static {
		unit = null;
		unit = new Unit("CommonEventHandler", "candle.fw.pres", "1.5");
	}

	static Unit unit;

	/**
	 * Never set to anything but null here, because setContext discards its argument.
	 */
	CommonEventContext context_ = null;

	public CommonEventHandler() {
		super();

		Function f = null;
		f = unit.entry(entryOf.Public, "CommonEventHandler()");

		f.exit();
	}

	public void processEvent(AbstractEvent event) {
		Function f = null;
		f = unit.entry(entryOf.Public, "processEvent(AbstractEvent)");

		// if CEV Event, then forward data to the cache,
		// otherwise reject the event

		if (event instanceof SitEvent) {
			// The event's data table is handed to the cache as-is, without a copy being made here.
			PBasedTable events = ((SitEvent) event).eventData;

			CommonEventCache.getSingleton().updateCevEvents(events);

			f.exit();
		} else {
			// A null event gets its own message, but both paths end in the same exception type.
			if (event == null) {
				if (f.isTracing(classOf.Error)) {
					f.print("Input Event is null.");
				}

				throw new IllegalArgumentException("Input Event is null");
			}

			if (f.isTracing(classOf.Error)) {
				f.print("Input Object is not SitEvent: "
						+ event.getClass().getName());
			}
			throw new IllegalArgumentException(
					"Input Object is not SitEvent: " + event.getClass().getName());
		}
	}

	public void setContext(Object context) {
		Function f = null;
		f = unit.entry(entryOf.Public, "setContext(Object)");

		// the given context is not used
		context_ = null;
		f.exit();
	}

	public void eventQueueUpdated(int queueDepth) {
		Function f = null;
		f = unit.entry(entryOf.Public, "eventQueueUpdated(int)");

		if (f.isTracing(classOf.Detail)) {
			f.print("Input QueueDepth: " + queueDepth + "  No action implemented");
		}

		f.exit();

	}

	public boolean willProcess(PBasedTable eventDataTable) {
		Function f = null;
		f = unit.entry(entryOf.Public, "willProcess(PBasedTable)");

		// do the work in the process call
		return f.exitFunction(true);

	}

	/**
	 * Forwards connector status updates to the common event cache.
	 */

	public void processConnectorStatus(Array cStatusEventDataTable) {
		Function f = null;
		f = unit.entry(entryOf.Public, "processConnectorStatus(Array)");

		// The status array is passed through unchanged; the cache then notifies connector
		// listeners such as CommonEventContext.
		CommonEventCache.getSingleton().updateCevConnectorStatus(
				cStatusEventDataTable);

		f.exit();
	}
}
