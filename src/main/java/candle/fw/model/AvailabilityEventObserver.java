package candle.fw.model;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

/**
 * Event observer for availability events: hands each row (OBJECTID, OBJECTTYPE, ACTION) of a table
 * of AVAILABILITYEVENT rows to its handler as an AvailabilityEvent.
 */
public class AvailabilityEventObserver extends EventObserver
{
	private static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("AvailabilityEventObserver", "candle.fw.model", "1.1");

	public AvailabilityEventObserver(EventHandler handler)
	{
		super(handler);
	}

	/** True for a table whose mapped event ("-1025") holds availability rows. */
	public boolean willProcess(PBasedTable table)
	{
		Function f = unit.entry(entryOf.Public, "willProcess(PBasedTable)");
		MappedEvent m = (MappedEvent) table.getProperty("-1025");
		return f.exitFunction(m != null && "AVAILABILITYEVENT".equals(m.type));
	}

	public void dispatchEvents(PBasedTable table)
	{
		Function f = unit.entry(entryOf.Public, "dispatchEvents(PBasedTable)");
		// The handler and willProcess are checked again before every row. If either stops holding,
		// dispatch ends at that row and the later rows are skipped.
		for (int row = 0; eventHandler != null && willProcess(table) && row < table.size(); row++) {
			AvailabilityEvent event = new AvailabilityEvent();
			event.objectId = (String) table.getCell(row, 0);
			event.objectType = (String) table.getCell(row, 1);
			// Column 2 must hold a Number. A null cell or any other type throws, which ends
			// dispatch for the remaining rows.
			event.objectAction = ((Number) table.getCell(row, 2)).intValue();
			eventHandler.processEvent(event);
		}
		f.exit();
	}
}
