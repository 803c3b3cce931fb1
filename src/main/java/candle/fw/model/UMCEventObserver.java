package candle.fw.model;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

/**
 * Event observer for universal message events: hands each table of KRAMESG rows to its handler
 * as a UMCEvent.
 */
public class UMCEventObserver extends EventObserver
{
	private static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("UMCEventObserver", "candle.fw.model", "1.1");

	public UMCEventObserver()
	{
		super();
	}

	/** True for a table whose mapped event ("-1025") holds universal message rows. */
	public boolean willProcess(PBasedTable table)
	{
		Function f = unit.entry(entryOf.Public, "willProcess(PBasedTable)");
		MappedEvent m = (MappedEvent) table.getProperty("-1025");
		// A missing "-1025" property, or one of another type, gives false.
		return f.exitFunction(m != null && UMCEvent.UMCTableId.equals(m.type));
	}

	public void dispatchEvents(PBasedTable table)
	{
		Function f = unit.entry(entryOf.Public, "dispatchEvents(PBasedTable)");
		// Without a handler nothing is dispatched, and willProcess is not even called.
		if (eventHandler != null && willProcess(table)) {
			UMCEvent event = new UMCEvent();
			event.eventData = table;
			eventHandler.processEvent(event);
		}
		f.exit();
	}
}
