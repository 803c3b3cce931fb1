package candle.fw.model;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

/**
 * Event observer for situation events.
 */
public class SitEventObserver extends EventObserver
{
	/**
	 * In addition to the base constructor take a parameterless constructor is provided
	 */
	public SitEventObserver()
	{
        super();
	}

    /**
     * Constructor for an SitEventObserver.
     */
    public SitEventObserver(EventHandler eventHandler)
    {
        this(eventHandler, true);	
    }

    /**
     * Constructor for an SitEventObserver.  Takes a boolean option to override the default setting
	 * which retricts the visibility of any event information containing affinity values that the
     * current user is not allowed to see.
     */
    public SitEventObserver(EventHandler eventHandler, boolean applyAffinityFilter)
    {
		super(eventHandler, applyAffinityFilter);
    }

    /**
     * Specifies the type of table for which this event observer processes; this method is invoked by the 
     * event driver prior to dispatching an event in order to determine which event observer should be called 
     * to process an event.  The criteria which this method uses to determine the event type is to check for
     * a mapped event of type ISITSTSH 
     * 
     * @param table PBasedTable .
     * 
     * @return boolean True if table represents data for a situation event, false otherwise.
     */
    public boolean willProcess (PBasedTable table)
    {
		// Only the mapped event stored as the "-1025" table property decides the type; a table
		// without it is never processed.
		final Function f = unit.entry(entryOf.Private, "willProcess(PBasedTable)");
		boolean b = false;

		// Locate the MappedEvent object that corresponds to the type of SIT event being processed.
		// The MappedEvent, if located, is placed on the table object as a property.
		MappedEvent m = (MappedEvent)table.getProperty("-1025");

		if ( m != null &&
			 m.type.equals("ISITSTSH") )
		{
			b = true;
		}

		return f.exitFunction(b);
    }

    /**
     * Extension of the event observer within the Called Event Driver pattern.
     * The data for the Situation event is represented by the eventData parameter.  This
     * information is plain text around a pre-parsed Mapped Event object which describes
     * the structure of the data elements and how to map them into the data elements of
     * the Mapped Event when it is created.
     */
    public void dispatchEvents (PBasedTable eventData)
    {
		final Function f = unit.entry(entryOf.Private, "dispatchEvents(PBasedTable)");

		// The list of rows for which the application needs to be removed.
		final Array removeSet = new Array();

		// Filter out any rows whose event information contains affinity information for systems not in
		// an affinity that the current user is permitted to see.  Any row which contains affinity
		// information that the user is not permitted to see is removed from the table.
		for(int row=0; row<eventData.getRowCount(); row++)
		{
			// Locate the column of data that contains the affinity under which this event is recorded.
			final Pair affinityColumn = eventData.locateColumn("ISITSTSH.AFFINITY");

			// The column is looked up again for every row; when the table has no ISITSTSH.AFFINITY
			// column no row is ever removed.
			if ( affinityColumn != null )
			{
				// Retrieve the affinity text from the current row for the univeral.situation_event table.
				final String affinityText = (String) eventData.getCell(row, ((Number) affinityColumn.second).intValue());

				// Create affinity object from the affinity text.
				Affinity objectAffinity = null;
				// A null or unparsable affinity text leaves objectAffinity null, and such a row is
				// removed unless the user is allowed that application text.
				try { objectAffinity = new Affinity(affinityText); }

				// If an error occurs while creating the affinity object an error is written to the
				// log and the affinity is not regarded as the global affinity.
				catch (Exception e) { if ( f.isTracing(classOf.Error) ) f.print ("Error creating affinity object for : " + affinityText); }

				// If the user is not permitted to see this message records whose affinities are not contained
				// in the global affinity should be added to the list of rows to be removed.
				if ( !UserManager.getCurrentUser().isApplicationAllowed(affinityText) &&
					 ( objectAffinity == null ||
					   !objectAffinity.systems().equals(Affinity.globalAffinity().systems()) ) )
				{
					removeSet.add(new Integer(row));
				}
			}
		}

		// Rows that are to be removed due to affinity violations are not removed in the for loop above in order
		// to prevent messing up the indexes of the rows under consideration.  Instead, this loop below processes
		// the list of rows-to-be-deleted from last to first so deletions never affect rows already handled.
		for(int i=removeSet.size()-1; i>=0; i--)
		{
			// Remove the deleted row from the physical container based table.
			final int deleteThisRow = ((Integer) removeSet.at(i)).intValue();
			((Array) eventData.getContainer()).remove(deleteThisRow);
		}

		// If it is determined that the data is valid for processing, a SitEvent object is created
		// which will be dispatched by the event handler to the event listeners.  If the data is not
		// valid, no event is dispatched.  No error is thrown but a diagnostic trace is created for
		// this (probably unintended) outcome.
		if ( eventData.getRowCount() > 0 )
		{
			final SitEvent sitEvent = new SitEvent();
			sitEvent.eventData = eventData;

    	    // The null test comes after eventData has already been used, so it never guards this
    	    // method; dispatch depends on willProcess finding an ISITSTSH mapped event.
    	    if (eventData != null && willProcess(eventData) )
    	    {
				if ( f.isTracing(classOf.Detail) )
				{
					MappedEvent m = (MappedEvent) eventData.getProperty("-1025");
					f.print("Mapped Event being processed: ");
					f.print(m.toString());
				}

				// With long situation names enabled the full name column takes the place of the name column.
				if (SituationHelper.isSituationLongNameEnabled && sitEvent.eventData instanceof PBasedTable )
				{
					// The rebuilt table moves column 11 (FULLNAME) into position 1 and the short
					// name (column 1) into position 8, where the AFFINITY column sat; columns 9 to
					// 11 are dropped. The source table needs at least 12 columns.
					PBasedTable table = sitEvent.eventData;
					Array columnDefs = new Array();
					columnDefs.pushBack(table.getColumn(0));
					columnDefs.pushBack(table.getColumn(11));
					columnDefs.pushBack(table.getColumn(2));
					columnDefs.pushBack(table.getColumn(3));
					columnDefs.pushBack(table.getColumn(4));
					columnDefs.pushBack(table.getColumn(5));
					columnDefs.pushBack(table.getColumn(6));
					columnDefs.pushBack(table.getColumn(7));
					columnDefs.pushBack(table.getColumn(1));
										
					PBasedTable new_table = new PBasedTable();
					new_table.setColumns(columnDefs);
					
					//rearrange the table in the order as above 
					//Get the rowcount
					int rowcount = table.getRowCount();
					
					// Each row is copied cell by cell in the same order as columnDefs so the cells
					// line up with the new column definitions.
					for(int i = 0; i < rowcount; i++) {
						PBasedArray myrow = new  PBasedArray();
						myrow.insert(0, table.getCell(i, 0));
						myrow.insert(1, table.getCell(i, 11));
						myrow.insert(2, table.getCell(i, 2));
						myrow.insert(3, table.getCell(i, 3));
						myrow.insert(4, table.getCell(i, 4));
						myrow.insert(5, table.getCell(i, 5));
						myrow.insert(6, table.getCell(i, 6));
						myrow.insert(7, table.getCell(i, 7));
						myrow.insert(8, table.getCell(i, 1));
						new_table.addRow(myrow);
					}
					sitEvent.eventData = new_table;
				}

				// Only a table with at least one row left after affinity filtering reaches the
				// handler; an empty table produces neither an event nor a trace.
				eventHandler.processEvent(sitEvent);
    	    }
    	    else
    	    {
				if ( f.isTracing(classOf.Detail) )
				{
                    f.print("Error: Received event has no corresponding event information or is of wrong type; event being ignored");
                    f.print("Error: Received event: " + eventData.toString());
				}
    	    }
		}

		f.exit();
	}

	/**
	 * Column positions of the situation event row before any long-name rearrangement.
	 */
	public interface SitEventMap
	{
		int DELTASTAT						= 0;
		int NAME							= 1;
		int DISPLAY_ITEM					= 2;
		int NODE							= 3;
		int GLOBAL_TIMESTAMP				= 4;
		int LOCAL_TIMESTAMP					= 5;
		int THRUNODE						= 6;
		int TYPE							= 7;
		int AFFINITY						= 8;
		int SOUND_FILE						= 9;
		int UNUSED							= 10;
		int FULLNAME						= 11;
	}

	static Unit unit = new Unit("SitEventObserver", "candle.fw.model", "1.4");
}
