package candle.fw.model;

import candle.fw.FW_Globals;

import com.objectspace.jgl.BinaryPredicate;

/**
 * Captures the relevant data of a Tivoli Data (TWG Server) -  Call State event.
 */
public class StateEvent implements AbstractEvent
{
    /**
     * Held as a constant so the notice string is present in the class.
     */
    private static final String IBMCopyright = FW_Globals.IBMCopyright;
	
    /**
     * Represents the sequence number of this object in the event.  In general, this field should be used
     * as an index for the objectName field.  A purpose of this field is to differentiate between multiple
     * events that use the object ID of an entity that was deleted then re-created.  An example of this would
     * be a topology event where an object or entity was quiesced an subsequently re-created.  Also, an
     * object/entity can potentially by logged in a state event more than once within the same event.
     */
    public int objectSeqno;

    /**
     * Represents the object identification that this state refers to, either the first column of
     * a univeral table (FromAgents or FromZTSA) or first column of an ITM table, univ.managedsystem.
     */
    public String objectId;

    /**
     * Represents the object type that this state refers to, either "DATAAGENT", "ZTSA"
     * or "ITMAGENT".  These correspond directly to the agent states associated with
     * universal agents, ZTSA-V-Map servers and ITM agents.
     */
    public String objectType;

    /**
     * Represents a display name by which the object might qualified.  In the case of standard agent types such
     * as universal agents, ZTSA servers or ITM agents, the object name is the same as the object Id.  In the
     * case of situation events, the object name reflects event specific information.
     */
    public String objectName;

    /**
     * Represents the field name "STATENAME" and defines a column already found in the MappedEvent object (TWG
     * mapped events are limited to one column or field per state) as the column containing the source for the
     * derived event attribute <code>stateName</code>, which contains the current value of the TWG state.
     */
    public final static int STATE_STATE_NAME = 0;

    /**
     * Represents the field name "SEVERITY" and defines a column already found in the MappedEvent object (TWG
     * mapped events are limited to one column or field per state) as the column containing the source for the
     * derived event attribute <code>severity</code>, which contains the current value of the TWG state
     */
    public final static int STATE_SEVERITY = 1;

    /**
     * Int constant for use with the Col_Map object to identify the field name "OBJECTID" which refers
     * the first column in a universal FromAgents table or a specially formatted column in a universal
     */
    public final static int STATE_OBJECT_ID = 2;

    /**
     * Int constant for use with the Col_Map object to identify the field name "OBJECTTYPE" which refers
     * to the first column in the universal agent table represented by the mapped event configuration
     * record.
     */
    public final static int STATE_OBJECT_TYPE = 3;

    /**
     * Int constant for use with the Col_Map object to identify the field name "OBJECTNAME" which refers
     * to the first column in the universal agent table represented by the mapped event configuration
     * record.
     */
    public final static int STATE_OBJECT_NAME = 4;

    /**
     * Int constant for use with the Col_Map object to identify the field name "ACTION" which refers
     * to the second column in the universal agent table represented by the mapped event configuration
     * record.
     */
    public final static int STATE_ACTION = 5;

    /**
     * Int constant for use with the Col_Map object to identify the field name "ACKNOWLEDGED" which
     * refers to the third column in the universal agent table represented by the mapped event
     * configuration record.
     */
    public final static int STATE_ACKNOWLEDGED = 6;

    /**
     * Int constant for use with the Col_Map object to identify the field name "STATEACKNOWLEDGED" which
     * refers to the fourth column in the universal agent table represented by the mapped event
     * configuration record.
     */
    public final static int STATE_STATE_ACKNOWLEDGED = 7;

    /**
     * Int constant for use with the Col_Map object to identify the field name "OBJECTSEVERITY" which
     * refers to the fifth column in the universal agent table represented by the mapped event
     * configuration record.
     */
    public final static int STATE_STATE_SEVERITY = 8;

    /**
     * Int constant for use with the Col_Map object to identify the field name "OBJECTUUID" which refers to
     * the sixth column in the universal agent table represented by the mapped event configuration record.
     */
    public final static int STATE_OBJECT_UUID = 9;

    /**
     * Constant used to indicate that no action is to take place with this state change.
     */
    public final static int NO_ACTION = 0;

    /**
     * Constant used to indicate that an object is being added or defined to the TWG
     * state system and can optionally have a state associated.
     */
    public final static int STATE_ADDED = 1;

    /**
     * Constant used to indicate that an object is being deleted or removed from the TWG
     * state system and thus should by deleted from any dependent object (typically the
     * tree or hierarchy model.
     */
    public final static int STATE_REMOVED = 2;

    /**
     * Constant used to indicate that a specific state event - but not all state events for
     * the object - is being deleted or removed from the TWG state system and thus should
     * be removed from the list of states for the identified object.
     */
    public final static int EVENT_DELETED = 3;

    /**
     * Constant used to indicate that an object state is not acknoweldged in the TWG
     * state system.
     */
    public final static int NOT_ACKNOWLEDGED = 0;

    /**
     * Constant used to indicate that an object state is acknoweldged in the TWG
     * state system.
     */
    public final static int IS_ACKNOWLEDGED = 1;

    /**
     * Constant used to indicate that an object state is expired in the TWG
     * state system but nevertheless still acknoweldged.
     */
    public final static int IS_EXPIRED = 2;

    /**
     * Constant used to indicate that an object state items, or children of,
     * such that the item should recieve acknowledgment highlighting.
     */
    public final static int IS_RESURFACED = 3;

    /**
     * Represents the state name retrieved from the "stateName" field of the univ.twg_state
     * table resulting from the published state event in the TWG subsystem.  The state name
     * uniquely identifies a state definition and will map to a state definition stored in
     * the state register which is built by parsing the TWG state configuration files.
     */
    public String stateName;

    /**
     * Represents the severity retrieved from the "severity" field of the univ.twg_state
     * table resulting from the published state event in the TWG subsystem.  The severity
     * value is used to determine whether the event shoudl be included in a given filtering
     * scenario since the filtering severity value denotes a minimum severity level for
     * which a state should be included in the dispatching of state change events.
     */
    public Integer severity;

    /**
     * Represents the state operation retrieved from the "action" field of the univ.twg_state
     * table.  This represents the current operational aspect of the object of a state event,
     * e.g., whether an object is added, removed or updated.  The manner in which the state
     * event is handled in the client model extension is dependent on whether the state
     * identifies an object to be added to, removed from or updated in the client model.
     */
    public int operation;

    /**
     * Represents the acknowledged status of the object for which the state event applies.
     * In general, there could be zero, one or many states associated with a given object
     * id and object type; all states associated to an object would contain the same value
     * which is why this information is referenced at the StateEvent header level.
     */
    public int acknowledged;

    /**
     * Represents the acknowledged status of the state for which the state object applies.
     * In general, there could be zero, one or many states associated with a given object
     * id and object type; each state in the list of states received in the object has
     * this value and it is possible for some of the states to be ack and some not.  This
     * value only affects a single state.
     */
    public int stateAcknowledged;

    /**
     * Represents the object severity of the object to which the state event applies.  This
     * represents a global severity and the client model should retain knowledge of the
     * state severity and maintain the most severe state of any non-acknowledged state
     * and maintain this severity state along with the global most severe state for any
     * state for this object.  This allows clients which regard acknowledged as part of
     * the state or regard acknowledms as a viusal indicator only.  These approaches can
     * be mixed within a single application.
     */
    public Integer objectSeverity;

    /**
     * Represents the state event from which this StateEvent was derived.  Drilldown requests
     * which need to use the original table imbedded in the state event can access that table
     * and the mapped event used to derive the state change for this state object enbedded
     * in the original table.
     */
    public MappedEvent eventInfo;

	/**
	 * StateEvent.Sorter
	 * Comparison object to be used with JGL algorithms to sort a list of
	 * MappedEvents.  If the object is constructed without parmaeters, a
	 * default sorting sequence of descending sort is used.  A reference to
	 * one of the public static attributes of this class may be passed which
	 * determine the sort order of the result.  The two static sort orders
	 * available are:
	 * <p>
	 * <ul>
	 * <li><code>ASCENDING</code> - The sequence of sorted Comparable objects will result
     * in lowest numbers to highest numbers.</li>
	 * <li><code>DESCENDING</code> - The sequence of sorted Comparable objects will result
     * in highest numbers to lowest numbers.</li>
	 * </ul>
	 */
	public static class Sorter implements BinaryPredicate
	{
		/**
		 * The valid range check in setSortSequence relies on ASCENDING and DESCENDING being
		 * consecutive values.
		 */
		public static final int ASCENDING	= 1; //Lowest to highest
		public static final int DESCENDING  = 2; //Highest to lowest

		/**
		 * Default constructor which assumes a sort sequence of DESCENDING.
		 */
		public Sorter()
		{
			// With no argument the sorter orders by descending severity.
			this.sortSequence = DESCENDING;
		}

		/**
		 * Compares two MappedEvent objects for sequence  re: a list sorted
		 * in asccending or descending order.
		 */
		public boolean execute (Object x, Object y)
		{
			// Any null or non-MappedEvent argument compares as not less, so such elements keep no
			// defined order relative to the rest.
			boolean isLess = false;

			// Only non-null MappedEvent objects are compared.
			if ( x != null && x instanceof MappedEvent && y != null && y instanceof MappedEvent )
			{
				switch ( sortSequence )
				{
					case ASCENDING	:
										// A strict comparison keeps equal severities returning
										// false both ways, as an ordering predicate requires.
										isLess =
										((MappedEvent) x).severity < ((MappedEvent) y).severity;
										break;

					case DESCENDING :
										isLess =
										((MappedEvent) x).severity > ((MappedEvent) y).severity;
										break;
				}
			}

			return isLess;
		}

		/**
		 * Sets the sort sequence for the Sorter object using one of the two
		 * static attributes ASCENDING or DESCENDING.  Defaults to DESCENDING.
		 */
		public void setSortSequence (final int sortSequence)
		{
			// Only 1 or 2 are accepted; any other value, including 0 or a negative, falls back to
			// DESCENDING.
			if ( sortSequence >= ASCENDING && sortSequence <= DESCENDING )
			{
				this.sortSequence = sortSequence;
			}
			else
			{
				this.sortSequence = DESCENDING;
			}
		}

		private int sortSequence = DESCENDING;
	}
}
