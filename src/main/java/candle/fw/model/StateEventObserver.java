package candle.fw.model;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.StringUtility;

import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.lang.reflect.Method;

/**
 * This object provides handling of TWG server - state store.  The generic
 * announcement of the state change is made through an implementation of the
 * EventHandler method.  When a valid state event is detected and
 * initial data is retrieved from the univ.twg_state table, a StateEvent object
 * containing all relevant information for the state change is dispatched.
 */
public class StateEventObserver extends EventObserver
{
    private static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * In addition to the base constructor take a parameterless constructor is provided
	 */
	public StateEventObserver()
	{ super(); unit.entry(entryOf.Public, "StateEventObserver()").exit(); }

    /**
     * Constructor which specifies the callback routine for this class.
     */
    public StateEventObserver(EventHandler listener)
    { this(listener, true); unit.entry(entryOf.Public, "StateEventObserver(EventHandler)").exit(); }

    /**
     * Constructor which specifies the callback routine for this class.  It also allows
     * the setting of the apply affinity filter flag.
     */
    public StateEventObserver(EventHandler listener, boolean applyAffinityFilter)
    { super(listener, applyAffinityFilter); unit.entry(entryOf.Public, "StateEventObserver(EventHandler,boolean)").exit(); }

    /**
     * Initialize this object to the state specified within the MutablePBased object.  This
     * allows the configuraiton of an AbstractEventObserver object whose consitutient parts
     * are constructed into a serialized, string form.
     */
	public Object initialize(MutablePBased state)
	{
		final Function f = unit.entry(entryOf.Public, "initialize(MutablePBased)");

    	final User user = getCurrentUser();
    	// A null user, meaning the user manager could not be found, skips the permission check
    	// entirely.
    	if ( user != null && !user.isPermitted("KFW/EVENT/*/VIEW") )
			throw new SecurityException("User not authorized for Status Display / View");

		super.initialize(state);

		return f.exitFunction(this);
	}

    /**
     * Set the state dispatch scoping filter to the specified object ID.  This has the effect
     * of setting the last row in a state event to be dispatched; note that the object id
     * which is specified to the scoping filter, if the state event is sorted in severe-to-minor
     * order, then the object id specified here will terminate the processing of the event
     * dispatch (presumably the last object), with preceeding object-states having already
     * been dispatched.
     *
     * The system administrator should set the value of this filter to an object Id corresponding
     * to either an educated estimate or a fact for which object id will always be first in the list
     * of state events.  In the latter case, this means that no state events will ever be dispatched.
     * This is highly not recommended for a case in which a fact cannot be determined because it
     * results in an inefficient processing of state events wherein the processing of events occurs
     * but state changes are never propagated into the application.
     */
	public void setDispatchScopingFilterId(String objectId)
	{
		final Function f = unit.entry(entryOf.Public, "setDispatchScopingFilterId(String)");

		// An empty or null id resets the filter rather than matching rows with an empty object id.
		if ( objectId == null || objectId.length() == 0 )
		     resetDispatchScopingFilterId();
        else this.dispatchScopingFilterId = objectId;

		if ( f.isTracing(classOf.Detail) && this.dispatchScopingFilterId != null )
			f.print("State event dispatch scoping filter set to object id: " + this.dispatchScopingFilterId);

		f.exit();
	}

    /**
     * Reset the state dispatch scoping filter.  This value will be set to null.
     */
	public void resetDispatchScopingFilterId()
	{
		final Function f = unit.entry(entryOf.Public, "resetDispatchScopingFilterId(String)");

		this.dispatchScopingFilterId = null;

		if ( f.isTracing(classOf.Detail) )
			f.print("State event dispatch scoping filter has been reset");

		f.exit();
	}

    /**
     * Set the state dispatch severity filter to the specified severity.  Rows whose object
     * severity and event severity both exceed this value are not dispatched.
     */
	public void setDispatchSeverityFilter(int severity)
	{
		final Function f = unit.entry(entryOf.Public, "setDispatchSeverityFilter(int)");

		// Any negative severity disables filtering; -1 is the disabled marker tested in
		// dispatchEvents.
		if ( severity < 0 )
		     resetDispatchSeverityFilter();
        else this.dispatchSeverityFilter = severity;

		if ( f.isTracing(classOf.Detail) && this.dispatchSeverityFilter > -1 )
			f.print("State event dispatch severity limit has been set to: " + this.dispatchSeverityFilter);

		f.exit();
	}

    /**
     * Reset the state dispatch severity filter.  This value will be set to -1.
     */
	public void resetDispatchSeverityFilter()
	{
		final Function f = unit.entry(entryOf.Public, "resetDispatchSeverityFilter()");

		this.dispatchSeverityFilter = -1;

		if ( f.isTracing(classOf.Detail) )
			f.print("State event dispatch severity filter has been reset");

		f.exit();
	}

    /**
     * Specifies the type of table for which this event observer processes; this method is invoked by the 
     * event driver prior to dispatching an event in order to determine which event observer should be called 
     * to process an event.  The criteria which this method uses to determine the event type is to check for
     * a mapped event by the name of STATEEVENT 
     * 
     * @param table PBasedTable .
     * 
     * @return boolean True if table represents data for a state event, false otherwise.
     */
    public boolean willProcess (PBasedTable table)
    {
		final Function f = unit.entry(entryOf.Private, "willProcess(PBasedTable)");
		boolean b = false;

		// Locate the MappedEvent object that corresponds to the type of state event being processed.
		// The MappedEvent, if located, is placed on the table object as a property.
		MappedEvent m = (MappedEvent)table.getProperty("-1025");

		if ( m != null &&
			 m.type.equals("STATEEVENT") )
		{
			b = true;
		}

		return f.exitFunction(b);
    }

    /**
     * Extension of the Called Event Driver pattern for dispatching state information.  The 
     * processes with specifying the application-specific code which determines whether or not 
     * the table is relevant for dispatching and what actually does the dispatching if appropriate.
     */
    public void dispatchEvents (final PBasedTable table)
    {
		final Function f = unit.entry(entryOf.Private, "dispatchEvents(PBasedTable)");

		// If it is determined that the table contains data that is valid for processing, a StateEvent object for each
		// row will be created and dispatched by the event handler to the event listeners.  If the data is not valid, no
		// event is created and dispatched.  No error is thrown but a diagnostic trace is created for this (probably
		// unintended) outcome.
	    if (willProcess(table))
	    {
			MappedEvent mappedEvent = (MappedEvent)table.getProperty("-1025");

			// Header and original tables come from the table's own mapped event here and may be
			// replaced by the first row's mapped event below.
			PBasedTable headerTable = mappedEvent.mapDataToTable();
			PBasedTable originalTable = mappedEvent.mapExtraToTable();

			if ( f.isTracing(classOf.Detail) )
			{
				f.print("Mapped Event being processed: ");
				f.print(mappedEvent.toString());
			}

			Integer highestEventSeverity = new Integer(-1);
			String  highestEventStateName = "";
			int 	highestEventOperation = StateEvent.NO_ACTION;
			int		highestEventAcknowledged = StateEvent.NOT_ACKNOWLEDGED;
			int		objectSeqno = 0;

			boolean isExpired = false;
			boolean isResurfaced = false;
			boolean isAcknowledged = false;
			boolean firstRow = true;

			// Note this routine processes all the rows of state data contained in the table which may apply to one or more
			// objects; a state event is dispatched for each row in order to allow the event processor to update object
			// state info at the object level, followed by one event-level state event.
			for ( int row=0; row<table.size(); row++ )
			{
				final Sequence sequence = table.getRow(row);

				// The dispatch scoping filter is used to eliminate unneccesary state information from being processed an
				// applied to the client application mode.  The filter object ID is compared to the incoming object ID value.
				if ( dispatchScopingFilterId != null &&
					 dispatchScopingFilterId.equals((String) sequence.at(StateEvent.STATE_OBJECT_ID)) )
				{
					if ( f.isTracing(classOf.Detail) )
					{
						f.print("State event sequence iteration terminated due to scoping filter match: " +
								dispatchScopingFilterId);
					}

					f.exit(); return;
				}

				// The dispatch severity filter is used to eliminate unneccesary state information from being processed an
				// applied to the client application mode.  The filter severity is compared to the incoming object severity.
				if ( dispatchSeverityFilter > -1 )
				{
					// The severity filter only drops a row when both object severity and event
					// severity exceed it. Example: filter 2, object 4, event 1 keeps the row and
					// lowers its object severity to 1.
					final int objectSeverity = ((Number) sequence.at(StateEvent.STATE_STATE_SEVERITY)).intValue();

					// If the object severity is greater than the severity filter value then the
					// event severity must in turn be used to provide filtering.
					if ( objectSeverity > dispatchSeverityFilter )
					{
						final int eventSeverity = ((Number) sequence.at(StateEvent.STATE_SEVERITY)).intValue();

						// If both the object and the event severity are > severity filter then skip this row,
						// otherwise set the object severity to the event severity.
						if ( eventSeverity > dispatchSeverityFilter )
						{
							if ( f.isTracing(classOf.Detail) )
							{
								f.print("State event bypassed due to object severity or event severity being > than severity filter");
								f.print("Object severity <" + objectSeverity + ">, event severity <" +
										 eventSeverity + ">, filter severity <" + dispatchSeverityFilter + ">");
							}

							continue; // continue on to next row ...
						}
						else
						{
							// The row sequence is changed in place, so the table itself carries
							// the lowered object severity afterwards.
							sequence.put(StateEvent.STATE_STATE_SEVERITY, sequence.at(StateEvent.STATE_SEVERITY));
						}
					}
				}

				// Some additional processing is performed on the first row of data that passes the filters: the mapped event
				// attached to the row is used, the affinity of the event is checked and its DELTASTAT value is read.
				if ( firstRow && sequence instanceof PBasedSequence )
				{
					final MappedEvent eventInfo = (MappedEvent) ((PBasedSequence) sequence).getProperty("-1025");

					if ( eventInfo != null )
					{
						mappedEvent = eventInfo;
						headerTable = mappedEvent.mapDataToTable();
						originalTable = mappedEvent.mapExtraToTable();
					}

					// Check whether the universal event table information recorded for this event has an Affinity
					// value corresponding to the ISITSTSH.AFFINITY native column and whether this level of access
					// is permitted.
			  		if ( originalTable != null )
	  		  		{
						final Pair affinityColumn = originalTable.locateColumn("ISITSTSH.AFFINITY");

						if ( affinityColumn != null )
						{
							// Retrieve the affinity text from the current row for the univeral.situation_event table.
							final String affinityText = (String) originalTable.getCell(0, ((Number) affinityColumn.second).intValue());

							// Create affinity object from the affinity text.
							Affinity objectAffinity = null;
							try { objectAffinity = new Affinity(affinityText); }

							// If an error occurs while creating the affinity object an error is written to the
							// log and the affinity is not regarded as the global affinity.
							catch (Exception e) { if ( f.isTracing(classOf.Error) ) f.print ("Error creating affinity object for: " + affinityText); }

			    			// Determine whether the object being reported on is restricted or denied to the current userId.
			    			// If the state event contains affinity information that is not permitted to the current userId
			    			// then none of the state event is dispatched.
							final User user = getCurrentUser();
					    	// An affinity denial returns before any row, including row 0, is
					    	// forwarded, so nothing of the event is dispatched.
					    	if ( user != null && !user.isApplicationAllowed(affinityText) &&
								 ( objectAffinity == null ||
								   !objectAffinity.systems().equals(Affinity.globalAffinity().systems()) ) )
			    			{
								if ( f.isTracing(classOf.Detail) )
									f.print ("Event with " + affinityText + " affinity is not allowed to be seen by this userId");

								f.exit();
								return;
			    			}
						}

						final Pair deltaColumn = originalTable.locateColumn("ISITSTSH.DELTASTAT");

						if ( deltaColumn != null )
						{
							mappedEvent.userArea = originalTable.getCell(0, ((Number) deltaColumn.second).intValue());

							// A DELTASTAT of "F", "E" or "D" adjusts the acknowledged status ("F", "E") or
							// forces the operation to EVENT_DELETED ("D") for the rows of this event.
							if ( mappedEvent.userArea instanceof String )
							{
								// Only the first matching letter sets its flag; the assignments
								// inside the conditions are the whole effect, and later tests are
								// skipped.
								if ( (isResurfaced = ((String)mappedEvent.userArea).equalsIgnoreCase("F")) == true )
                            		;

					    		else if ( (isAcknowledged = ((String)mappedEvent.userArea).equalsIgnoreCase("E")) == true )
									;

								else if ( (isExpired = ((String)mappedEvent.userArea).equalsIgnoreCase("D")) == true )
								{
									;
								}
							}
						}

						// Clearing the table stops a second pass from repeating these checks.
						originalTable = null;
					}
		    	}

				firstRow = false;

				// Get the action for this row of data in the result table.
				final int action = ((Number) sequence.at(StateEvent.STATE_ACTION)).intValue();

				// A deleted event overrides the action of the row.
				final int operation =
						isExpired ? StateEvent.EVENT_DELETED : action;

				// Rows without an action are quietly ignored.
				if ( operation != StateEvent.NO_ACTION )
				{
					final String objectId = (String) sequence.at(StateEvent.STATE_OBJECT_ID);
					final String objectType = (String) sequence.at(StateEvent.STATE_OBJECT_TYPE);

					// An object id or type that is null throws here rather than being skipped;
					// only empty strings are skipped.
					if ( objectId.length() > 0 && objectType.length() > 0 )
					{
						// Create the state event object for this row of data.
						final StateEvent stateEvent = new StateEvent();

				    	// Object seqno is simply the next row incrementor, object ids repeat within the
						// original management system in that multiple states may exist for the same item
						// of data but this object will be provided for each unique state.
										  stateEvent.objectSeqno	 = objectSeqno++;
						stateEvent.objectId			 = (String) sequence.at(StateEvent.STATE_OBJECT_ID);
						stateEvent.objectType		 = (String) sequence.at(StateEvent.STATE_OBJECT_TYPE);
						stateEvent.objectName		 = (String) sequence.at(StateEvent.STATE_OBJECT_NAME);
						stateEvent.stateName			 = (String) sequence.at(StateEvent.STATE_STATE_NAME);
						stateEvent.severity			 = new Integer (((Number) sequence.at(StateEvent.STATE_SEVERITY)).intValue());
						stateEvent.operation			 = operation;
						stateEvent.acknowledged		 = ((Number) sequence.at(StateEvent.STATE_ACKNOWLEDGED)).intValue();
						// Resurfaced ("F") maps to IS_EXPIRED and acknowledged ("E") maps to
						// IS_RESURFACED; stateAcknowledged below follows the same mapping.
						if (isResurfaced) {
 						    stateEvent.acknowledged = StateEvent.IS_EXPIRED;
						}
					    else if (isAcknowledged) {
					    	stateEvent.acknowledged = StateEvent.IS_RESURFACED;
					    }
						stateEvent.stateAcknowledged	 = ((Number) sequence.at(StateEvent.STATE_STATE_ACKNOWLEDGED)).intValue();
						stateEvent.stateAcknowledged	 = ( isResurfaced ? StateEvent.IS_EXPIRED : ( isAcknowledged ? StateEvent.IS_RESURFACED : stateEvent.stateAcknowledged ));
						stateEvent.objectSeverity	 = new Integer (((Number) sequence.at(StateEvent.STATE_STATE_SEVERITY)).intValue());
						stateEvent.eventInfo 		 = mappedEvent;

						// The first row of the event supplies the event-level state, severity, operation and
						// acknowledged status for the event-level state event dispatched after the loop.
						if ( row == 0 )
						{
							highestEventAcknowledged = stateEvent.acknowledged;
							highestEventSeverity = stateEvent.severity;
							highestEventStateName = stateEvent.stateName;
							highestEventOperation = operation;
						}

						forwardEvent(stateEvent);
					}
					else
					{
						if ( f.isTracing(classOf.Detail) )
						{
							f.print("State Event received has no Object Id and/or Object Type; event being ignored: ");
							f.print("--> Object Id    = " + 	sequence.at(StateEvent.STATE_OBJECT_ID));
							f.print("--> Object Type  = " + 	sequence.at(StateEvent.STATE_OBJECT_TYPE));
							f.print("--> Object Name  = " + 	sequence.at(StateEvent.STATE_OBJECT_NAME));
							f.print("--> State Name   = " +  sequence.at(StateEvent.STATE_STATE_NAME));
							f.print("--> Severity     = " + 	sequence.at(StateEvent.STATE_SEVERITY));
							f.print("--> Operation    = " +  sequence.at(StateEvent.STATE_ACTION));
							f.print("--> Acknowledged = " +  sequence.at(StateEvent.STATE_ACKNOWLEDGED));
							f.print("--> State Ack    = " +	sequence.at(StateEvent.STATE_STATE_ACKNOWLEDGED));
							f.print("--> Object State = " +  sequence.at(StateEvent.STATE_STATE_SEVERITY));
						}
					}
		    	}
			}

			// Generate an event-level event, which captures state information for the event, taken from the
			// first row of the table.
			final StateEvent stateEvent = new StateEvent();

			// Create the event ID for this event.  This is made up of the id of the mapped event, its source id
			// and the first object id of the header table.  Additionally, if present in the event, the UUID and
			// free-form text for this event are also included.

			final StringBuffer eventID = new StringBuffer();
			       String      objectId = null;

			if ( headerTable != null && headerTable.getRowCount() > 0 )
				objectId = (String) headerTable.getCell(0,StateEvent.STATE_OBJECT_ID);

			// Example id: mapped event id "S1", source "N1", object "A" with no uuid or text gives
			// "S1@N1@A"; an empty header table gives "S1@N1@null".
			eventID.append(mappedEvent.id);
			eventID.append('@');
			eventID.append(mappedEvent.sourceId);
			eventID.append('@');
			eventID.append(objectId);

			if ( mappedEvent.uuid != null)
			{
				eventID.append('@');
				eventID.append(mappedEvent.uuid);
			}

			if ( mappedEvent.text != null && mappedEvent.text.length() > 0 )
			{
				eventID.append('@');
				eventID.append(mappedEvent.text);
			}

			stateEvent.objectId			 = eventID.toString();
			stateEvent.objectType		 = "EVENT";
			stateEvent.objectName		 = mappedEvent.id;

			stateEvent.objectSeqno		 = objectSeqno++;
			stateEvent.stateName			 = highestEventStateName;
			stateEvent.objectSeverity	 = highestEventSeverity;
			stateEvent.severity			 = highestEventSeverity;
			stateEvent.operation			 = highestEventOperation;
			stateEvent.acknowledged		 = highestEventAcknowledged;
			stateEvent.stateAcknowledged	 = highestEventAcknowledged;
			stateEvent.eventInfo 		 = mappedEvent;

		    if ( f.isTracing(classOf.Detail) )
		    	f.print("Event ID: " + eventID.toString() + " HashCode: " + stateEvent.hashCode());

			// Call single private routine which eventually propagates the state info to the event handler.
			forwardEvent(stateEvent);
	    }
	    else
	    { 
			// The table is not a state event; only a diagnostic trace is written.
	    	if ( f.isTracing(classOf.Detail) )
	    	{
				f.print("Error: Received event has no corresponding event information or is of wrong type; event being ignored");
				f.print("Error: Received event: " + table.toString());
	    	}
	    }

	    f.exit();
	}

	/**
	 * Private routine which propagates the state of the identified object to the event handler.
	 * Exceptions thrown by the event handler are caught and a diagnostic log for the event is
	 * written.
	 */
	private void forwardEvent(final StateEvent stateEvent)
	{
		final Function f = unit.entry(entryOf.Private, "forwardEvent(StateEvent)");

		try
		{
			// Without an event handler the event is silently dropped.
			if ( eventHandler != null ) eventHandler.processEvent(stateEvent);
		}

		catch (Exception e)
		{
			if ( f.isTracing(classOf.Error) )
			{
				f.print("EXCEPTION: Error occurred while processing state event in handler");
				f.print("EXCEPTION: " + e.toString());
				f.print("EXCEPTION: State event being processed: ");
				f.print("           --> Object Id    = " + stateEvent.objectId);
				f.print("           --> Object Type  = " + stateEvent.objectType);
				f.print("           --> Object Name  = " + stateEvent.objectName);
				f.print("           --> State Name   = " + stateEvent.stateName);
				f.print("           --> Severity     = " + stateEvent.severity);
				f.print("           --> Operation    = " + stateEvent.operation);
				f.print("           --> Acknowledged = " + stateEvent.acknowledged);
				f.print("           --> State Ack    = " + stateEvent.stateAcknowledged);
				f.print("           --> Event info   = " + stateEvent.eventInfo);
			}
		}

		f.exit();
	}

    /**
     * Attempt to retrieve the current user through UserManager.getCurrentUser(), which is looked
     * up by reflection.  Returns null if that method is not available.
     */
	public static Class classUserManager = null;
    public static Method methodGetCurrentUser = null;

    private User getCurrentUser()
    {
		final Function f = unit.entry(entryOf.Private, "getCurrentUser()");

		User user = null;

    	if ( methodGetCurrentUser != null )
    	{
    		try
    		{
    			// A reflected call that fails is turned into a SecurityException so callers never
    			// continue with an unknown user.
    			user = (User) methodGetCurrentUser.invoke(null, (Object[]) null);
    		}

    		catch (Exception e)
    		{
				if ( f.isTracing(classOf.Error) )
					f.print(e, true);

    			throw new SecurityException("User authority could not be determined");
    		}
    	}

		// A null result means UserManager could not be loaded, and callers then skip their
		// permission checks.
		return (User) f.exitFunction(user);
    }

	/**
	 * Override to handle the CandleList requirement that event ID's be unique.
	 * The event id of the parent implementation is extended by the object ids of
	 * the rows of the mapped event's data table.
	 */
	protected int calculateEventId (final MappedEvent mappedEvent)
	{
		final Function f = unit.entry(entryOf.Public, "calculateEventId(MappedEvent)");

	    // Let the base class calculate it's basic event id.
		int eventID = super.calculateEventId(mappedEvent);
		
		final PBasedTable table = mappedEvent.mapDataToTable();

		if ( table != null )
		{
			int rowCount = table.getRowCount();

			if ( rowCount > 0 )
			{
				// Each row's object id is converted and summed into the base id, so the value can
				// overflow and wrap, and reordering rows gives the same id.
				for(int row=0; row<rowCount; row++)
					eventID += StringUtility.stringToInteger((String) table.getCell(row, StateEvent.STATE_OBJECT_ID));
			}
		}

		f.exitFunction(eventID);

		return eventID;
	}

	private Object dispatchScopingFilterId = null;
	private int	dispatchSeverityFilter = -1;

	/**
	 * Column positions of the mapped state rows; they match the STATE_ field constants of
	 * StateEvent.
	 */
	public interface StateEventMap
	{
		int STATENAME				= 0;
		int SEVERITY				= 1;
		int OBJECTID				= 2;
		int OBJECTTYPE				= 3;
		int OBJECTNAME				= 4;
		int ACTION  				= 5;
		int ACKNOWLEDGED			= 6;
		int STATE_ACKNOWLEDGED		= 7;
		int OBJECT_SEVERITY			= 8;
		int OBJECTUUID				= 9;
	}

	/**
	 * Failure to load UserManager leaves both reflection fields null, which disables all user
	 * checks in this class.
	 */
	static
	{
		{
			try
			{
				classUserManager = Class.forName("candle.fw.model.UserManager");
				methodGetCurrentUser = classUserManager.getMethod("getCurrentUser", (Class []) null);
			}

			catch (Exception e)
			{
				// Without UserManager no user checks are made.
			}
		}
	}

	static Unit unit = new Unit("StateEventObserver", "candle.fw.model", "1.8");
}
