/*
 * Collects the shared keys and codes for common event handling: column names for the event,
 * property and connector-status tables, integer codes for cache action, severity, event type and
 * connector status, and the single-letter codes held in the repository and status columns.
 * CommonEventUtil tests a row's EVENTREPOSITORY property against the repository letters and maps
 * severity names onto the SEVERITY_ numbers. The codes are plain values with no checking, so the
 * same letter can carry different meanings in different columns.
 */
package candle.fw.pres.adapters.cev;

import candle.fw.FW_Globals;

//-----------------------------------------------------------------------------------------

public interface CommonEventConstants
{
	/**
	 * Interface fields are implicitly public, static and final, so this one is public like the
	 * rest although it is not marked so.
	 */
	static final String copyright = FW_Globals.IBMCopyright;

	public final static String COMMONEVENT_FULLNAME = "COMMONEVENT_FULLNAME";
	public final static String COMMONEVENT_ITMNODE = "COMMONEVENT_ITMNODE";

	/**
	 * Column names of an event row; CommonEventUtil passes COLNAME_COMMONEVENT_EVENTREPOSITORY to
	 * PBasedTable.Row.getProperty, and names like these are what getColumnIndex and
	 * getColumnAttribute look up.
	 */
	public static final String COLNAME_COMMONEVENT_CONNECTORID = "CONNECTORID";
	public static final String COLNAME_COMMONEVENT_CONNECTORNAME = "CONNECTORNAME";
	public static final String COLNAME_COMMONEVENT_CONNECTORKEY = "CONNECTORKEY";
	public static final String COLNAME_COMMONEVENT_CACHEACTION = "CACHEACTION";
	public static final String COLNAME_COMMONEVENT_EVENTREPOSITORY = "EVENTREPOSITORY";
	public static final String COLNAME_COMMONEVENT_STATUS = "STATUS";
	public static final String COLNAME_COMMONEVENT_SEVERITY = "SEVERITY";
	public static final String COLNAME_COMMONEVENT_TIMECREATED = "TIMECREATED";
	public static final String COLNAME_COMMONEVENT_TIMEMODIFIED = "TIMEMODIFIED";
	public static final String COLNAME_COMMONEVENT_SOURCE = "SOURCE";
	public static final String COLNAME_COMMONEVENT_EVENTTYPE = "EVENTTYPE";
	public static final String COLNAME_COMMONEVENT_NAME = "NAME";
	public static final String COLNAME_COMMONEVENT_DISPLAYITEM = "DISPLAYITEM";
	public static final String COLNAME_COMMONEVENT_OWNER = "OWNER";
	public static final String COLNAME_COMMONEVENT_MESSAGE = "MESSAGE";
	public static final String COLNAME_COMMONEVENT_INCIDENTID = "INCIDENTID";
	public static final String COLNAME_COMMONEVENT_EXTRADATA = "EXTRADATA";
	/**
	 * The numbered extra-data columns run from 1 to NUMBER_EXTRADATA, which is 5.
	 */
	public static final String COLNAME_COMMONEVENT_EXTRADATA1 = "EXTRADATA1";
	public static final String COLNAME_COMMONEVENT_EXTRADATA2 = "EXTRADATA2";
	public static final String COLNAME_COMMONEVENT_EXTRADATA3 = "EXTRADATA3";
	public static final String COLNAME_COMMONEVENT_EXTRADATA4 = "EXTRADATA4";
	public static final String COLNAME_COMMONEVENT_EXTRADATA5 = "EXTRADATA5";

	public static final String COLNAME_COMMONEVENT_CHANNELID = "CHANNELID";
	public static final String COLNAME_COMMONEVENT_SHORTNAME = "SHORTNAME";

	// extra data count
	public static final int NUMBER_EXTRADATA = 5;

	// cache actions
	public static final int CACHEACTION_NONE = 0;
	/**
	 * Cache action codes are small consecutive integers, with 0 meaning no action.
	 */
	public static final int CACHEACTION_ADD = 1;
	public static final int CACHEACTION_UPDATE = 2;
	public static final int CACHEACTION_DELETE = 3;

	// event repository
	public static final String EVENTREPOSITORY_ITM = "I";
	/**
	 * Compared with equals against the EVENTREPOSITORY property by CommonEventUtil.isITMEvent,
	 * isTECEvent and isOMNIBUSEvent, so case and exact letter matter.
	 */
	public static final String EVENTREPOSITORY_TEC  = "T";
	public static final String EVENTREPOSITORY_OMNIBUS = "O";
	public static final String EVENTREPOSITORY_CEI = "C";
	public static final String EVENTREPOSITORY_FILE = "F";
	/**
	 * Shares the letter Z with STATUS_UNKNOWN, and CEI's C matches STATUS_CLOSING, so a letter
	 * must be read together with its column.
	 */
	public static final String EVENTREPOSITORY_UNKNOWN = "Z";

	// event status
	public static final String STATUS_OPENED = "Y";
	/**
	 * Each status letter in this group is distinct, so any one of them names exactly one status.
	 */
	public static final String STATUS_REOPENED = "E";
	public static final String STATUS_RESPONSE = "R";
	public static final String STATUS_PROBLEM = "X";
	public static final String STATUS_ACKING = "K";
	public static final String STATUS_ACK = "A";
	public static final String STATUS_CLOSING = "C";
	public static final String STATUS_CLOSED = "N";
	public static final String STATUS_DELETED = "D";
	public static final String STATUS_STARTED = "S";
	public static final String STATUS_STOPPED = "P";
	public static final String STATUS_UNKNOWN = "Z";

	// event severity
	public static final int SEVERITY_UNKNOWN = 0;
	/**
	 * The scale climbs in steps of 10 from 0 to 60; CommonEventUtil.getNormalizedSeverity returns
	 * these values for the names Unknown through Fatal and falls back to SEVERITY_UNKNOWN.
	 */
	public static final int SEVERITY_INFORMATIONAL = 10;
	public static final int SEVERITY_HARMLESS = 20;
	public static final int SEVERITY_WARNING = 30;
	public static final int SEVERITY_MINOR = 40;
	public static final int SEVERITY_CRITICAL = 50;
	public static final int SEVERITY_FATAL = 60;

	// event type
	public static final int EVENTTYPE_SAMPLED = 0;
	/**
	 * Event type codes are 0, 1 and 2.
	 */
	public static final int EVENTTYPE_PURE = 1;
	public static final int EVENTTYPE_HUB = 2;

	//----------- Common Event Properties Table ---------------------------------------------------

	// column property keys in Common Event Properties Table
	public static final String COLNAME_COMMONEVENTPROPS_PROPSKEY = "PROPSKEY";
	/**
	 * Key and value columns of the properties table, one row per property.
	 */
	public static final String COLNAME_COMMONEVENTPROPS_PROPSVALUE = "PROPSVALUE";

	//----------- Common Event Connector Status Table ---------------------------------------------

	//CommonEvent Connector Status columns
	public static final String COLNAME_COMMONEVENTCONNSTAT_STATUS = "CONNSTATSTATUS";
	/**
	 * Column names of the connector status table, kept apart from the event columns by the
	 * CONNSTAT prefix.
	 */
	public static final String COLNAME_COMMONEVENTCONNSTAT_TYPE = "CONNSTATTYPE";
	public static final String COLNAME_COMMONEVENTCONNSTAT_NAME = "CONNSTATNAME";

	//CommonEvent Connector Statuses
	public static final String SERVERCONNSTATUS_OK = "OK";
	/**
	 * String forms of a server connector's state, separate from the integer CONNSTATUS_ codes
	 * below.
	 */
	public static final String SERVERCONNSTATUS_INITIALIZING = "INIT";
	public static final String SERVERCONNSTATUS_UNSTABLE = "UNSTABLE";
	public static final String SERVERCONNSTATUS_CONFIGFATAL = "CONFIG_FATAL";
	public static final String SERVERCONNSTATUS_FATAL = "FATAL";
	public static final String SERVERCONNSTATUS_UNKNOWN = "UNKNOWN";
	public static final String SERVERCONNSTATUS_MISSING = "MISSING";
	public static final String SERVERCONNSTATUS_SYNCERROR = "SYNC_ERROR";

	/**
	 * The only negative code is -2; the others run 0, 1, then 10 to 50 in steps of 10.
	 */
	public static final int CONNSTATUS_ERROR = -2;
	public static final int CONNSTATUS_NONE = 0;
	public static final int CONNSTATUS_UNKNOWN = 1;
	public static final int CONNSTATUS_OPERATIONAL = 10;
	public static final int CONNSTATUS_INITIALIZING = 20;
	public static final int CONNSTATUS_UNSTABLE = 30;
	public static final int CONNSTATUS_CONFIGERROR = 40;
	public static final int CONNSTATUS_NOTOPERATIONAL = 50;

	//-------------------------------------------------------------------------------------
	public final static String PROP_LAUNCHCONNSTATDIALOG = "PROP_LAUNCHCONNSTATDIALOG";
	public final static String CEV_CONNSTATUS = "CEV_CONNSTATUS";
	public final static String CEV_ROWUID = "CEV_ROWUID";

	/**
	 * Three-character separator for connector keys, chosen long enough to be unlikely inside an
	 * ordinary id.
	 */
	public static final String CONNECTOR_KEY_SEPARATOR = "/!/";
	public static final String CONNECTOR_ID = "CONNECTOR_ID";

	/**
	 * Server result markers as plain strings, one for no error and three error kinds.
	 */
	public static final String SERVER_NO_ERROR = "NOERROR";
	public static final String SERVER_ERROR = "ERROR";
	public static final String SERVER_CONNECT_ERROR = "CONNERROR";
	public static final String SERVER_EVENT_ERROR = "EVENTERROR";

	//-------------------------------------------------------------------------------------
	public final static String CHANNEL_ALL_EVENTS = "_ALL";
	/**
	 * The two channel names begin with an underscore, unlike the non-ITM channel id CEV0.
	 */
	public final static String CHANNEL_ITM_EVENTS = "_ITM";
	public final static String CHANNEL_ID_NONITM = "CEV0";
}
