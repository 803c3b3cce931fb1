/*
 * Supplies display labels for monitoring tables, their columns and coded column values through the
 * standard ResourceBundle lookup. The label rows live in public methods whose names start with
 * "_oM", and each returns an array of {key, label} pairs. On the first getKeys or handleGetObject
 * call, loadMap finds those methods by reflection, invokes them and copies every pair into one
 * static HashMap that all instances then read. getBundle separately builds and registers one
 * shared Bundle for this class's name, and the version methods delegate to a fixed IntegerVersion.
 */
package candle.fw.resources;

import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.util.IntegerVersion;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Versioned;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Keys in the tables below take three shapes. "TABLE.<table>.OBJECT" labels a table,
 * "<table>.<column>" labels a column, and "<table>.<column>.ENUM.<value>" labels one stored value
 * of that column. For example, a DELTASTAT code of "Y" is looked up as
 * "ISITSTSH.DELTASTAT.ENUM.Y". Because the class implements Versioned, callers can compare
 * versions through getVersion and compareVersion.
 */
public class DocKibBundle extends ResourceBundle implements Versioned{
	/**
	 * Identifier handed to the Bundle built by getBundle; it is not one of the lookup keys held in
	 * the map.
	 */
	private static final String BUNDLE_ID = "dockib";
	/**
	 * It equals this class's fully qualified name, so moving or renaming the class leaves the two
	 * out of step unless this string is changed too.
	 */
	private static final String BUNDLE_NAME = "candle.fw.resources.DocKibBundle";
	/**
	 * Shared by every instance; getVersion and compareVersion both delegate to it, so the 100 here
	 * is the one place the bundle's version is set.
	 */
	private static final IntegerVersion version = new IntegerVersion(100);
	/**
	 * Stays null until the first getBundle call, which creates it; later calls reuse it.
	 */
	private static Bundle bundle;

	/*
	 *  Each method whose name starts with "_oM" contributes key/value pairs
	 *  that loadMap() collects by reflection.
	 */

							
	public Object[][] _oM1() {
		 
		// Month enums run 01 to 12, and day-of-week enums run 01 (Sunday) to 07 (Saturday). The
		// codes are two digits, so month 3 must be looked up as "LOCALTIME.MONTHNUM.ENUM.03". A
		// fresh array is built on each call, and in the shown code only loadMap calls it.
		return new Object[][] {
			 { "TABLE.LOCALTIME.OBJECT", "Local Time" },
			 { "LOCALTIME.SECONDS", "Seconds" },
			 { "LOCALTIME.MINUTES", "Minutes" },
			 { "LOCALTIME.HOURS", "Hours" },
			 { "LOCALTIME.DAYOFMONTH", "Day Of Month" },
			 { "LOCALTIME.MONTHNUM", "Month Of Year" },
			 { "LOCALTIME.MONTHNUM.ENUM.01", "January" },
			 { "LOCALTIME.MONTHNUM.ENUM.02", "February" },
			 { "LOCALTIME.MONTHNUM.ENUM.03", "March" },
			 { "LOCALTIME.MONTHNUM.ENUM.04", "April" },
			 { "LOCALTIME.MONTHNUM.ENUM.05", "May" },
			 { "LOCALTIME.MONTHNUM.ENUM.06", "June" },
			 { "LOCALTIME.MONTHNUM.ENUM.07", "July" },
			 { "LOCALTIME.MONTHNUM.ENUM.08", "August" },
			 { "LOCALTIME.MONTHNUM.ENUM.09", "September" },
			 { "LOCALTIME.MONTHNUM.ENUM.10", "October" },
			 { "LOCALTIME.MONTHNUM.ENUM.11", "November" },
			 { "LOCALTIME.MONTHNUM.ENUM.12", "December" },
			 { "LOCALTIME.DAYOFWEEK", "Day Of Week" },
			 { "LOCALTIME.DAYOFWEEK.ENUM.01", "Sunday" },
			 { "LOCALTIME.DAYOFWEEK.ENUM.02", "Monday" },
			 { "LOCALTIME.DAYOFWEEK.ENUM.03", "Tuesday" },
			 { "LOCALTIME.DAYOFWEEK.ENUM.04", "Wednesday" },
			 { "LOCALTIME.DAYOFWEEK.ENUM.05", "Thursday" },
			 { "LOCALTIME.DAYOFWEEK.ENUM.06", "Friday" },
			 { "LOCALTIME.DAYOFWEEK.ENUM.07", "Saturday" },
			 { "LOCALTIME.SYSTIME", "Timestamp" },
			 { "LOCALTIME.SYSD", "*" },
			 { "LOCALTIME.SYST", "Time" },
			 { "LOCALTIME.ORIGINNODE", "System Name" },
			 { "LOCALTIME.SYSTIME2", "*" },
			 { "LOCALTIME.SYSD2", "*" }
		};
							
	} // End: Resource Bundle Dockib perspective method #1
							
	/**
	 * Mirrors _oM1 row for row under the UTCTIME prefix; only the table label differs, so local
	 * and universal time columns read the same.
	 */
	public Object[][] _oM2() {
		 
		return new Object[][] {
			 { "TABLE.UTCTIME.OBJECT", "Universal Time" },
			 { "UTCTIME.SECONDS", "Seconds" },
			 { "UTCTIME.MINUTES", "Minutes" },
			 { "UTCTIME.HOURS", "Hours" },
			 { "UTCTIME.DAYOFMONTH", "Day Of Month" },
			 { "UTCTIME.MONTHNUM", "Month Of Year" },
			 { "UTCTIME.MONTHNUM.ENUM.01", "January" },
			 { "UTCTIME.MONTHNUM.ENUM.02", "February" },
			 { "UTCTIME.MONTHNUM.ENUM.03", "March" },
			 { "UTCTIME.MONTHNUM.ENUM.04", "April" },
			 { "UTCTIME.MONTHNUM.ENUM.05", "May" },
			 { "UTCTIME.MONTHNUM.ENUM.06", "June" },
			 { "UTCTIME.MONTHNUM.ENUM.07", "July" },
			 { "UTCTIME.MONTHNUM.ENUM.08", "August" },
			 { "UTCTIME.MONTHNUM.ENUM.09", "September" },
			 { "UTCTIME.MONTHNUM.ENUM.10", "October" },
			 { "UTCTIME.MONTHNUM.ENUM.11", "November" },
			 { "UTCTIME.MONTHNUM.ENUM.12", "December" },
			 { "UTCTIME.DAYOFWEEK", "Day Of Week" },
			 { "UTCTIME.DAYOFWEEK.ENUM.01", "Sunday" },
			 { "UTCTIME.DAYOFWEEK.ENUM.02", "Monday" },
			 { "UTCTIME.DAYOFWEEK.ENUM.03", "Tuesday" },
			 { "UTCTIME.DAYOFWEEK.ENUM.04", "Wednesday" },
			 { "UTCTIME.DAYOFWEEK.ENUM.05", "Thursday" },
			 { "UTCTIME.DAYOFWEEK.ENUM.06", "Friday" },
			 { "UTCTIME.DAYOFWEEK.ENUM.07", "Saturday" },
			 { "UTCTIME.SYSTIME", "Timestamp" },
			 { "UTCTIME.SYSD", "*" },
			 { "UTCTIME.SYST", "Time" },
			 { "UTCTIME.ORIGINNODE", "System Name" },
			 { "UTCTIME.SYSTIME2", "*" },
			 { "UTCTIME.SYSD2", "*" }
		};
							
	} // End: Resource Bundle Dockib perspective method #2
							
	/**
	 * Status codes are single letters, e.g. a stored DELTASTAT of "A" resolves through
	 * "ISITSTSH.DELTASTAT.ENUM.A" to "Acknowledged", while TYPE uses the digits 0 to 2. Several
	 * columns map to "*" rather than to readable text.
	 */
	public Object[][] _oM3() {
		 
		return new Object[][] {
			 { "TABLE.ISITSTSH.OBJECT", "Situation Status Current" },
			 { "ISITSTSH.DELTASTAT", "Status" },
			 { "ISITSTSH.DELTASTAT.ENUM.A", "Acknowledged" },
			 { "ISITSTSH.DELTASTAT.ENUM.D", "Deleted" },
			 { "ISITSTSH.DELTASTAT.ENUM.E", "Reopened" },
			 { "ISITSTSH.DELTASTAT.ENUM.F", "Expired" },
			 { "ISITSTSH.DELTASTAT.ENUM.N", "Closed" },
			 { "ISITSTSH.DELTASTAT.ENUM.P", "Stopped" },
			 { "ISITSTSH.DELTASTAT.ENUM.S", "Started" },
			 { "ISITSTSH.DELTASTAT.ENUM.X", "Problem" },
			 { "ISITSTSH.DELTASTAT.ENUM.Y", "Open" },
			 { "ISITSTSH.FULLNAME", "Name" },
			 { "ISITSTSH.SITNAME", "ID" },
			 { "ISITSTSH.ATOMIZE", "Display Item" },
			 { "ISITSTSH.ORIGINNODE", "Origin Node" },
			 { "ISITSTSH.GBLTMSTMP", "Global Timestamp" },
			 { "ISITSTSH.LCLTMSTMP", "Local Timestamp" },
			 { "ISITSTSH.NODE", "Node" },
			 { "ISITSTSH.TYPE", "Type" },
			 { "ISITSTSH.TYPE.ENUM.0", "Sampled" },
			 { "ISITSTSH.TYPE.ENUM.1", "Pure" },
			 { "ISITSTSH.TYPE.ENUM.2", "Hub" },
			 { "ISITSTSH.AFFINITY", "*" },
			 { "ISITSTSH.SOUNDFILE", "*" },
			 { "ISITSTSH.OWNER", "*" }
		};
							
	} // End: Resource Bundle Dockib perspective method #3
							
	/**
	 * Carries the same column and enum labels as _oM3 under the TSITSTSH prefix but without the
	 * AFFINITY, SOUNDFILE and OWNER rows, so handleGetObject returns null for those three under
	 * this prefix.
	 */
	public Object[][] _oM4() {
		 
		return new Object[][] {
			 { "TABLE.TSITSTSH.OBJECT", "Situation Status Log" },
			 { "TSITSTSH.DELTASTAT", "Status" },
			 { "TSITSTSH.DELTASTAT.ENUM.A", "Acknowledged" },
			 { "TSITSTSH.DELTASTAT.ENUM.D", "Deleted" },
			 { "TSITSTSH.DELTASTAT.ENUM.E", "Reopened" },
			 { "TSITSTSH.DELTASTAT.ENUM.F", "Expired" },
			 { "TSITSTSH.DELTASTAT.ENUM.N", "Closed" },
			 { "TSITSTSH.DELTASTAT.ENUM.P", "Stopped" },
			 { "TSITSTSH.DELTASTAT.ENUM.S", "Started" },
			 { "TSITSTSH.DELTASTAT.ENUM.X", "Problem" },
			 { "TSITSTSH.DELTASTAT.ENUM.Y", "Open" },
			 { "TSITSTSH.FULLNAME", "Name" },
			 { "TSITSTSH.SITNAME", "ID" },
			 { "TSITSTSH.ATOMIZE", "Display Item" },
			 { "TSITSTSH.ORIGINNODE", "Origin Node" },
			 { "TSITSTSH.GBLTMSTMP", "Global Timestamp" },
			 { "TSITSTSH.LCLTMSTMP", "Local Timestamp" },
			 { "TSITSTSH.NODE", "Node" },
			 { "TSITSTSH.TYPE", "Type" },
			 { "TSITSTSH.TYPE.ENUM.0", "Sampled" },
			 { "TSITSTSH.TYPE.ENUM.1", "Pure" },
			 { "TSITSTSH.TYPE.ENUM.2", "Hub" }
		};
							
	} // End: Resource Bundle Dockib perspective method #4
							
	/**
	 * Nine column rows and no enum values; each label is written out per column, not derived from
	 * the key, e.g. TYPE is labelled "Timestamp".
	 */
	public Object[][] _oM5() {
		 
		return new Object[][] {
			 { "TABLE.OPLOG.OBJECT", "Agent Operations Log" },
			 { "OPLOG.TYPE", "Timestamp" },
			 { "OPLOG.DATETIME", "Global Timestamp" },
			 { "OPLOG.HELPTEXT", "Help Text" },
			 { "OPLOG.ID", "Message Number" },
			 { "OPLOG.MSGTEXT", "Message Text" },
			 { "OPLOG.NODETYPE", "Managed Sys Type" },
			 { "OPLOG.ORIGINNODE", "Server Name" },
			 { "OPLOG.SEVERITY", "Message Severity" }
		};
							
	} // End: Resource Bundle Dockib perspective method #5
							
	/**
	 * Every column of this table maps to "*"; only the table label is readable text.
	 */
	public Object[][] _oM6() {
		 
		return new Object[][] {
			 { "TABLE.CCT.OBJECT", "CCT" },
			 { "CCT.KEY", "*" },
			 { "CCT.NAME", "*" },
			 { "CCT.AFFINITIES", "*" },
			 { "CCT.VERSION", "*" },
			 { "CCT.ICON", "*" },
			 { "CCT.TABLES", "*" },
			 { "CCT.SECURITY", "*" },
			 { "CCT.DESC", "*" },
			 { "CCT.CMD", "*" },
			 { "CCT.RESERVED", "*" }
		};
							
	} // End: Resource Bundle Dockib perspective method #6
							
	/**
	 * As in _oM6, all column labels are "*". The column key "CCT2TABS.OBJECT" does not collide
	 * with the table key "TABLE.CCT2TABS.OBJECT".
	 */
	public Object[][] _oM7() {
		 
		return new Object[][] {
			 { "TABLE.CCT2TABS.OBJECT", "CCT2TABS" },
			 { "CCT2TABS.NAME", "*" },
			 { "CCT2TABS.AFFINITIES", "*" },
			 { "CCT2TABS.CCTKEY", "*" },
			 { "CCT2TABS.VERSION", "*" },
			 { "CCT2TABS.OBJECT", "*" },
			 { "CCT2TABS.TYPE", "*" },
			 { "CCT2TABS.RESERVED", "*" }
		};
							
	} // End: Resource Bundle Dockib perspective method #7
							
	/**
	 * O4ONLINE has two enum rows, N and Y, whose labels themselves begin with "*". The ONLINE
	 * column is labelled "Reason", while O4ONLINE carries "Status".
	 */
	public Object[][] _oM8() {
		 
		return new Object[][] {
			 { "TABLE.INODESTS.OBJECT", "Managed System" },
			 { "INODESTS.GBLTMSTMP", "Timestamp" },
			 { "INODESTS.NODE", "Name" },
			 { "INODESTS.KEY", "*" },
			 { "INODESTS.ORIGINNODE", "Origin Node" },
			 { "INODESTS.NODETYPEX", "*" },
			 { "INODESTS.ONLINE", "Reason" },
			 { "INODESTS.O4ONLINE", "Status" },
			 { "INODESTS.O4ONLINE.ENUM.N", "*OFFLINE" },
			 { "INODESTS.O4ONLINE.ENUM.Y", "*ONLINE" },
			 { "INODESTS.PRODUCT", "Product" },
			 { "INODESTS.VERSION", "Version" },
			 { "INODESTS.NOCOL2", "*" },
			 { "INODESTS.EXPIRYTIME", "Expiry Time" },
			 { "INODESTS.NOCOL", "*" },
			 { "INODESTS.NODETYPE", "Type" },
			 { "INODESTS.AFFINITIES", "Affinities" },
			 { "INODESTS.THRUNODE", "Managing System" },
			 { "INODESTS.LOCFLAG", "*" },
			 { "INODESTS.HOSTINFO", "Host Info" },
			 { "INODESTS.HOSTLOC", "*" },
			 { "INODESTS.HOSTADDR", "Host Address" },
			 { "INODESTS.RESERVED", "*" }
		};
							
	} // End: Resource Bundle Dockib perspective method #8
							
	/**
	 * Eight column rows for the message table, with no enum values.
	 */
	public Object[][] _oM9() {
		 
		return new Object[][] {
			 { "TABLE.KRAMESG.OBJECT", "Universal Messages" },
			 { "KRAMESG.CATEGORY", "Category" },
			 { "KRAMESG.MESSAGE", "Message Text" },
			 { "KRAMESG.ORIGINNODE", "Originnode" },
			 { "KRAMESG.SEVERITY", "Message Severity" },
			 { "KRAMESG.SITNAME", "Situation Name" },
			 { "KRAMESG.TABLE", "*" },
			 { "KRAMESG.TIMESTAMP", "Timestamp" }
		};
							
	} // End: Resource Bundle Dockib perspective method #9
							
	public Object[][] _oM10() {
		 
		return new Object[][] {
			 { "TABLE.TEIBLOGT.OBJECT", "EIB Change Log" },
			 { "TEIBLOGT.TIMESTAMP", "Timestamp" },
			 { "TEIBLOGT.GBLTMSTMP", "Global Timestamp" },
			 { "TEIBLOGT.LSTUSRPRF", "Last User" },
			 { "TEIBLOGT.OBJNAME", "Object Name" },
			 { "TEIBLOGT.OPERATION", "Operation" },
			 { "TEIBLOGT.OPERATION.ENUM.A", "Add" },
			 { "TEIBLOGT.OPERATION.ENUM.C", "Change" },
			 { "TEIBLOGT.OPERATION.ENUM.D", "Delete" },
			 { "TEIBLOGT.OPERATION.ENUM.E", "Erase" },
			 { "TEIBLOGT.OPERATION.ENUM.I", "Insert" },
			 { "TEIBLOGT.OPERATION.ENUM.U", "Update" },
			 { "TEIBLOGT.ORIGINNODE", "Server Name" },
			 { "TEIBLOGT.PATHNAME", "Path Name" },
			 { "TEIBLOGT.TABLENAME", "Table Name" },
			 { "TEIBLOGT.TABLENAME.ENUM.5130", "IDDefPolicy" },
			 { "TEIBLOGT.TABLENAME.ENUM.5140", "IDDefSituation" },
			 { "TEIBLOGT.TABLENAME.ENUM.5513", "IDDefUser" },
			 { "TEIBLOGT.TABLENAME.ENUM.5519", "IDMObjTbl" },
			 { "TEIBLOGT.TABLENAME.ENUM.5521", "IDMObjTemplateTbl" },
			 { "TEIBLOGT.TABLENAME.ENUM.5529", "IDDefNodeList" },
			 { "TEIBLOGT.TABLENAME.ENUM.5535", "IDDefAccessList" },
			 { "TEIBLOGT.TABLENAME.ENUM.5543", "IDMObjAggregateTbl" },
			 { "TEIBLOGT.TABLENAME.ENUM.5572", "IDDefPersist" },
			 { "TEIBLOGT.TABLENAME.ENUM.5625", "IDRestartCommand" }
		};
							
	} // End: Resource Bundle Dockib perspective method #10
							
	/**
	 * Besides the TSITDESC column labels, this method holds ACTIVITY keys that do not share its
	 * prefix. Some of those keys contain a space or a leading "*", and lookup is an exact HashMap
	 * match, so callers must pass them with that same spacing and punctuation.
	 */
	public Object[][] _oM11() {
		 
		return new Object[][] {
			 { "TABLE.TSITDESC.OBJECT", "Situation Definition" },
			 { "TSITDESC.ADVISE", "Advice" },
			 { "TSITDESC.AFFINITIES", "Affinities" },
			 { "TSITDESC.ALERTLIST", "Alert List" },
			 { "TSITDESC.AUTOSOPT", "Auto SOPT" },
			 { "TSITDESC.AUTOSTART", "Auto Start" },
			 { "TSITDESC.CMD", "Command" },
			 { "TSITDESC.DESTNODE", "Destination Node" },
			 { "TSITDESC.EVENTATTR", "Event Attribute" },
			 { "TSITDESC.HUB", "HUB" },
			 { "TSITDESC.LOCFLAG", "Location Flag" },
			 { "TSITDESC.LSTCCSID", "Last CCSID" },
			 { "TSITDESC.LSTDATE", "Last Date" },
			 { "TSITDESC.LSTRELEASE", "Last Release" },
			 { "TSITDESC.LSTUSRPRF", "Last User" },
			 { "TSITDESC.NOCOL", "NOCOL" },
			 { "TSITDESC.NOTIFYARGS", "Notify Arguments" },
			 { "TSITDESC.NOTIFYOPTS", "Notify Options" },
			 { "TSITDESC.OBJECTLOCK", "Object Lock" },
			 { "TSITDESC.PDT", "Predicate" },
			 { "TSITDESC.PRNAMES", "Pr Names" },
			 { "TSITDESC.QIBCLASSID", "QIBCLASSID" },
			 { "TSITDESC.QIBSCOPE", "QIBSCOPE" },
			 { "TSITDESC.REEV_DAYS", "Interval Days" },
			 { "TSITDESC.REEV_TIME", "Interval Seconds" },
			 { "TSITDESC.REFLEXOK", "Reflex OK" },
			 { "TSITDESC.SENDMSGQ", "Send Message Q" },
			 { "TSITDESC.SITINFO", "Sit Info" },
			 { "TSITDESC.SITNAME", "Situation Name" },
			 { "TSITDESC.SOURCE", "Source" },
			 { "ACTIVITY.*WAIT_ON_SITUATION", "*WAIT ON SITUATION" },
			 { "TSITDESC.TEXT", "Description" },
			 { "ACTIVITY.CNP_CLIENT_PALETTE_TAB.General activities", "General activities" },
			 { "ACTIVITY.Evaluate_Situation", "Evaluate Situation" },
			 { "ACTIVITY.System_Command", "System Command" },
			 { "ACTIVITY.User_Choice", "User Choice" },
			 { "ACTIVITY.Wait", "Wait" },
			 { "ACTIVITY.Change_Policy", "Change Policy" },
			 { "ACTIVITY.Change_Situation", "Change Situation" },
			 { "ACTIVITY.Wait_For_Sit_Reset", "Wait For Sit Reset" },
			 { "ACTIVITY.CNP_CLIENT_PALETTE_TAB.Extensions", "Extensions" }
		};
							
	} // End: Resource Bundle Dockib perspective method #11
							
	/**
	 * Severity enum codes are numbers from 15 to 100 and are looked up as text, so a severity of
	 * 90 needs the key "KFWTSIT.EA_SEVERITY_TEP.ENUM.90". The rows are not in numeric order, which
	 * makes no difference once they are in the map.
	 */
	public Object[][] _oM12() {
		 
		return new Object[][] {
			 { "TABLE.KFWTSIT.OBJECT", "Situation State Events" },
			 { "KFWTSIT.EA_UID", "UID" },
			 { "KFWTSIT.EA_UUID", "UUID" },
			 { "KFWTSIT.EA_DELTASTAT", "Status" },
			 { "KFWTSIT.EA_DELTASTAT.ENUM.A", "Acknowledged" },
			 { "KFWTSIT.EA_DELTASTAT.ENUM.D", "Deleted" },
			 { "KFWTSIT.EA_DELTASTAT.ENUM.E", "Reopened" },
			 { "KFWTSIT.EA_DELTASTAT.ENUM.F", "Expired" },
			 { "KFWTSIT.EA_DELTASTAT.ENUM.N", "Closed" },
			 { "KFWTSIT.EA_DELTASTAT.ENUM.P", "Stopped" },
			 { "KFWTSIT.EA_DELTASTAT.ENUM.S", "Started" },
			 { "KFWTSIT.EA_DELTASTAT.ENUM.X", "Problem" },
			 { "KFWTSIT.EA_DELTASTAT.ENUM.Y", "Open" },
			 { "KFWTSIT.EA_NODE", "Node" },
			 { "KFWTSIT.EA_ATOMIZE", "Display Item" },
			 { "KFWTSIT.EA_ORIGINNODE", "Source" },
			 { "KFWTSIT.EA_GBLTMSTMP", "Opened" },
			 { "KFWTSIT.EA_LCLTMSTMP", "Local Timestamp" },
			 { "KFWTSIT.EA_LOCFLAG", "LocFlag" },
			 { "KFWTSIT.EA_SITNAME", "Situation Name" },
			 { "KFWTSIT.EA_TYPE", "Type" },
			 { "KFWTSIT.EA_TYPE.ENUM.0", "Sampled" },
			 { "KFWTSIT.EA_TYPE.ENUM.1", "Pure" },
			 { "KFWTSIT.EA_TYPE.ENUM.2", "Hub" },
			 { "KFWTSIT.EA_AFFINITIES", "Affinities" },
			 { "KFWTSIT.EA_OWNER", "Owner" },
			 { "KFWTSIT.EA_SEVERITY_TEP", "Severity" },
			 { "KFWTSIT.EA_SEVERITY_TEP.ENUM.100", "Fatal" },
			 { "KFWTSIT.EA_SEVERITY_TEP.ENUM.15", "Unknown" },
			 { "KFWTSIT.EA_SEVERITY_TEP.ENUM.25", "Informational" },
			 { "KFWTSIT.EA_SEVERITY_TEP.ENUM.27", "Harmless" },
			 { "KFWTSIT.EA_SEVERITY_TEP.ENUM.30", "Warning" },
			 { "KFWTSIT.EA_SEVERITY_TEP.ENUM.40", "Minor" },
			 { "KFWTSIT.EA_SEVERITY_TEP.ENUM.90", "Critical" },
			 { "KFWTSIT.EA_SEVERITY_TEC", "TEC Severity" },
			 { "KFWTSIT.EA_MOBJ", "MOBJ" },
			 { "KFWTSIT.EA_HUBCMS", "HUBCMS" },
			 { "KFWTSIT.EA_PATHNAME", "Pathname" },
			 { "KFWTSIT.EA_CLSTMSTMP", "Close Time" },
			 { "KFWTSIT.EA_TRANSOWNER", "Transfer Owner" },
			 { "KFWTSIT.EA_LUTMSTMP", "Last Update Time" },
			 { "KFWTSIT.EA_EXPINT", "Expiration Interval" },
			 { "KFWTSIT.EA_EXPTMSTMP", "Expiration Time" },
			 { "KFWTSIT.EA_CLSIND", "Close Indicator" },
			 { "KFWTSIT.EA_MISC", "Misc" },
			 { "KFWTSIT.EA_GROUPID", "Group ID" },
			 { "KFWTSIT.EA_REFID", "Reference ID" },
			 { "KFWTSIT.EA_IMPACT", "Impact" },
			 { "KFWTSIT.EA_FULLNAME", "Name" }
		};
							
	} // End: Resource Bundle Dockib perspective method #12
							
	/**
	 * Its DELTASTAT enum set differs from _oM3's: it holds L, N, X and Y, and X reads "Error" here
	 * instead of "Problem".
	 */
	public Object[][] _oM13() {
		 
		return new Object[][] {
			 { "TABLE.TSITSTSC.OBJECT", "Situation Status" },
			 { "TSITSTSC.TEXT", "Situation Status" },
			 { "TSITSTSC.DELTASTAT", "Status" },
			 { "TSITSTSC.DELTASTAT.ENUM.L", "Started" },
			 { "TSITSTSC.DELTASTAT.ENUM.N", "Closed" },
			 { "TSITSTSC.DELTASTAT.ENUM.X", "Error" },
			 { "TSITSTSC.DELTASTAT.ENUM.Y", "Open" },
			 { "TSITSTSC.SITNAME", "Name" },
			 { "TSITSTSC.ATOMIZE", "Display Item" },
			 { "TSITSTSC.ORIGINNODE", "Origin Node" },
			 { "TSITSTSC.LCLTMSTMP", "Local Timestamp" },
			 { "TSITSTSC.NODE", "Node" },
			 { "TSITSTSC.TYPE", "Type" },
			 { "TSITSTSC.TYPE.ENUM.0", "Sampled" },
			 { "TSITSTSC.TYPE.ENUM.1", "Pure" },
			 { "TSITSTSC.TYPE.ENUM.2", "Hub" },
			 { "TSITSTSC.TOTNUMBR", "Total Number" }
		};
							
	} // End: Resource Bundle Dockib perspective method #13
							
	/**
	 * Negative codes mark states. Both column-count columns use -1 and -2, and STATUS runs from 0
	 * down to -6, e.g. "TCATCHK.STATUS.ENUM.-5" is "Count Mismatch". Labels containing \n hold
	 * embedded line breaks.
	 */
	public Object[][] _oM14() {
		 
		return new Object[][] {
			 { "TABLE.TCATCHK.OBJECT", "Catalog Check" },
			 { "TCATCHK.TYPE", "Catalog Check" },
			 { "TCATCHK.ORIGINNODE", "Server Name" },
			 { "TCATCHK.APPL_NAME", "Catalog" },
			 { "TCATCHK.HUBSTAMP", "HUB\nTimestamp" },
			 { "TCATCHK.SRVSTAMP", "Server\nTimestamp" },
			 { "TCATCHK.HUBCLCNT", "HUB\nColumn\nCount" },
			 { "TCATCHK.HUBCLCNT.ENUM.-1", "Not Available" },
			 { "TCATCHK.HUBCLCNT.ENUM.-2", "Not Collected" },
			 { "TCATCHK.SRVCLCNT", "Server\nColumn\nCount" },
			 { "TCATCHK.SRVCLCNT.ENUM.-1", "Not Available" },
			 { "TCATCHK.SRVCLCNT.ENUM.-2", "Not Collected" },
			 { "TCATCHK.TIMESTAMP", "Timestamp" },
			 { "TCATCHK.STATUS", "Status" },
			 { "TCATCHK.STATUS.ENUM.-1", "Hub Newer" },
			 { "TCATCHK.STATUS.ENUM.-2", "RTEMS Newer" },
			 { "TCATCHK.STATUS.ENUM.-3", "Missing At Hub" },
			 { "TCATCHK.STATUS.ENUM.-4", "Missing At RTEMS" },
			 { "TCATCHK.STATUS.ENUM.-5", "Count Mismatch" },
			 { "TCATCHK.STATUS.ENUM.-6", "Timestamp Mismatch" },
			 { "TCATCHK.STATUS.ENUM.0", "OK" }
		};
							
	} // End: Resource Bundle Dockib perspective method #14
							
	/**
	 * Six rows; the STATUS key carries the table-wide heading text, and the NAME label is split
	 * over three lines by its \n characters.
	 */
	public Object[][] _oM15() {
		 
		return new Object[][] {
			 { "TABLE.TSYSVAR.OBJECT", "TEMS System Variable" },
			 { "TSYSVAR.STATUS", "TEMS System Variables" },
			 { "TSYSVAR.NAME", "System\nVariable\nName" },
			 { "TSYSVAR.ORIGINNODE", "Server Name" },
			 { "TSYSVAR.TIMESTAMP", "Timestamp" },
			 { "TSYSVAR.VALUE", "Value" }
		};
							
	} // End: Resource Bundle Dockib perspective method #15
							
	/**
	 * "TSYSINFO.VALUE" appears twice, and loadMap stores rows in array order. The later "Value"
	 * therefore replaces "TEMS System Information", so the first row has no lasting effect.
	 */
	public Object[][] _oM16() {
		 
		return new Object[][] {
			 { "TABLE.TSYSINFO.OBJECT", "TEMS System Info" },
			 { "TSYSINFO.VALUE", "TEMS System Information" },
			 { "TSYSINFO.NAME", "System\nAttribute" },
			 { "TSYSINFO.ORIGINNODE", "Server Name" },
			 { "TSYSINFO.TIMESTAMP", "Timestamp" },
			 { "TSYSINFO.VALUE", "Value" }
		};
							
	} // End: Resource Bundle Dockib perspective method #16
							
	/**
	 * ENTRTYPE codes run from -1 to 4, and the VALUE key repeats the table label text.
	 */
	public Object[][] _oM17() {
		 
		return new Object[][] {
			 { "TABLE.TLCLBRKR.OBJECT", "Local Location Broker" },
			 { "TLCLBRKR.VALUE", "Local Location Broker" },
			 { "TLCLBRKR.ENTRTYPE", "Entry\nType" },
			 { "TLCLBRKR.ENTRTYPE.ENUM.-1", "UNKNOWN" },
			 { "TLCLBRKR.ENTRTYPE.ENUM.0", "TEMS" },
			 { "TLCLBRKR.ENTRTYPE.ENUM.1", "HUB" },
			 { "TLCLBRKR.ENTRTYPE.ENUM.2", "EIB" },
			 { "TLCLBRKR.ENTRTYPE.ENUM.3", "WAREHOUSE" },
			 { "TLCLBRKR.ENTRTYPE.ENUM.4", "GLB" },
			 { "TLCLBRKR.PROTOCOL", "Protocol" },
			 { "TLCLBRKR.ADDRESS", "IP Address" },
			 { "TLCLBRKR.PORT", "Port\nNumber" },
			 { "TLCLBRKR.ORIGINNODE", "Server Name" },
			 { "TLCLBRKR.TIMESTAMP", "Timestamp" },
			 { "TLCLBRKR.ANNOT", "Annotation" }
		};
							
	} // End: Resource Bundle Dockib perspective method #17
							
	/**
	 * "TGBLBRKR.ANNOT" appears twice, so, as in _oM16, the later row wins and the stored label is
	 * "Annotation".
	 */
	public Object[][] _oM18() {
		 
		return new Object[][] {
			 { "TABLE.TGBLBRKR.OBJECT", "Global Location Broker" },
			 { "TGBLBRKR.ANNOT", "Global Location Broker" },
			 { "TGBLBRKR.ENTRTYPE", "Entry\nType" },
			 { "TGBLBRKR.ENTRTYPE.ENUM.-1", "UNKNOWN" },
			 { "TGBLBRKR.ENTRTYPE.ENUM.0", "TEMS" },
			 { "TGBLBRKR.ENTRTYPE.ENUM.1", "HUB" },
			 { "TGBLBRKR.ENTRTYPE.ENUM.2", "EIB" },
			 { "TGBLBRKR.ENTRTYPE.ENUM.3", "WAREHOUSE" },
			 { "TGBLBRKR.ENTRTYPE.ENUM.4", "GLB" },
			 { "TGBLBRKR.PROTOCOL", "Protocol" },
			 { "TGBLBRKR.ADDRESS", "IP Address" },
			 { "TGBLBRKR.PORT", "Port\nNumber" },
			 { "TGBLBRKR.ORIGINNODE", "Server Name" },
			 { "TGBLBRKR.TIMESTAMP", "Timestamp" },
			 { "TGBLBRKR.ANNOT", "Annotation" }
		};
							
	} // End: Resource Bundle Dockib perspective method #18
							
	/**
	 * Holds only table labels and no column rows. loadMap picks it up by its "_oM" prefix, not by
	 * its number, so the jump from 18 to 99 has no effect.
	 */
	public Object[][] _oM99() {
		 
		return new Object[][] {
			 { "TABLE.KDYDPLY.OBJECT", "Agent Deploy Package" },
			 { "TABLE.KDYDEPT.OBJECT", "Depot Inventory" },
			 { "TABLE.KAGREQT.OBJECT", "KDY Request" },
			 { "TABLE.KINAGT.OBJECT", "KDY Inventory Table" },
			 { "TABLE.KAGDYST.OBJECT", "KDY Status Table" },
			 { "TABLE.KDYDYST.OBJECT", "Deploy Status" },
			 { "TABLE.KDYEPRM.OBJECT", "KDY Execution parms" },
			 { "TABLE.KDYCPRM.OBJECT", "KDY Configuration parms" },
			 { "TABLE.KDYNOX.OBJECT", "No Execute" },
			 { "TABLE.TGROUP.OBJECT", "Group" },
			 { "TABLE.TGROUPI.OBJECT", "Group individual" },
			 { "TABLE.TDPLYMEMBR.OBJECT", "Deploy member" },
			 { "TABLE.TDPLYBUNDL.OBJECT", "Bundle member" },
			 { "TABLE.KDYDYSTSUM.OBJECT", "Deploy Summary" }
		};
							
	} // End: Resource Bundle Dockib perspective method #99


	/**
	 * Returns one shared Bundle for this class. The first call builds it with the locale
	 * BundleManager reports at that moment and registers it with BundleManager and
	 * SingletonManager. Every later call returns that same object, whatever the current locale is
	 * by then.
	 */
	public static final Bundle getBundle() {
		// Registration happens only inside this branch, so while the field stays set the bundle is
		// added to each manager once.
		if (bundle == null) {
			bundle = new Bundle(BUNDLE_ID, BUNDLE_NAME, BundleManager
					.getCurrentLocale());
			BundleManager.addBundle(bundle);
			SingletonManager.add(bundle);
		}
		return bundle;
	}

	/**
	 * Delegates to the shared IntegerVersion built with 100; the result is typed as Object, as the
	 * Versioned method is.
	 */
	public Object getVersion() {
		return version.getVersion();
	}

	/**
	 * Passes the argument straight to IntegerVersion.compareVersion, so how an argument of another
	 * type is treated is decided there.
	 */
	public int compareVersion(Object someVersion) {
		return version.compareVersion(someVersion);
	}

	/**
	 * Enumerates the keys of the static map, filling the map first if it is empty. Keys come back
	 * in HashMap order, not in the order the rows appear in the _oM methods.
	 */
	public Enumeration getKeys() {
		// An empty map means nothing has been loaded yet. Because the map is static, one load
		// serves every instance.
		if (map.isEmpty()) {
			loadMap();
		}
		// Adapts the map's key-set iterator to the Enumeration type that ResourceBundle.getKeys
		// returns; calling nextElement past the end throws NoSuchElementException from that
		// iterator.
		return new Enumeration() {
			private Iterator keyIterator = map.keySet().iterator();

			public boolean hasMoreElements() {
				return keyIterator.hasNext();
			}

			public Object nextElement() {
				return keyIterator.next();
			}
		};
	}

	/**
	 * ResourceBundle.getObject and getString call this method. Returning null for an unknown key
	 * lets ResourceBundle try a parent bundle or throw MissingResourceException.
	 */
	public Object handleGetObject(String key) {
		// ResourceBundle expects a NullPointerException for a null key; HashMap.get would
		// otherwise accept null and simply return null.
		if (key == null) {
			throw new NullPointerException();
		}
		// Runs the same lazy load as getKeys, so whichever of the two is called first fills the
		// map.
		if (map.isEmpty()) {
			loadMap();
		}
		// Matches the whole key exactly and case-sensitively, e.g. "UTCTIME.HOURS" returns
		// "Hours". Values come back as stored, so a "*" label is returned as "*".
		return map.get(key);
	}
	
	/**
	 * Fills the static map from every declared method whose name begins with "_oM".
	 * getDeclaredMethods lists methods in no particular order, but no key in the shown methods
	 * repeats across methods, so that order does not change the result.
	 */
	private void loadMap() {
		Method method;
	
		// getDeclaredMethods on the runtime class returns methods declared by that class itself,
		// public or private, but not inherited ones.
		Method[] methods = this.getClass().getDeclaredMethods();
		Object[][] entries = null;
		// For a method with no parameters, Method.invoke accepts a null argument array the same as
		// an empty one.
		Object[] noArgs = null;
		try {
			for (int i = 0; i < methods.length; i++) {
				method = methods[i];
				// Matches on the prefix only, so any method whose name starts with "_oM" is
				// invoked. Such a method must take no arguments and return Object[][] rows of
				// {String key, label}.
				if (method.getName().startsWith("_oM")) {
					// The cast throws ClassCastException if a matching method returns anything
					// other than Object[][].
					entries = (Object[][]) method.invoke(this, noArgs);
					for (int j = 0; j < entries.length; j++) {
						// Element 0 must be a String and element 1 is the label. A repeated key
						// overwrites the earlier value, and a row with fewer than two elements
						// throws ArrayIndexOutOfBoundsException.
						map.put((String) entries[j][0], entries[j][1]);
					}
				}
				
			}
			
		} catch (Exception e) {
			// Any exception from reflection, a cast or a row stops the whole loop and is only
			// printed. Rows stored before the failure stay in the map. If at least one row was
			// stored, the map is no longer empty, so later lookups do not retry the load.
			e.printStackTrace();
		}		
	}

	/**
	 * Static and shared by all instances. The value 43 is only the starting capacity; HashMap
	 * grows as the several hundred rows are added. The map is initialized when the class is
	 * initialized, so it exists before any instance can call loadMap.
	 */
	private static HashMap map = new HashMap(43);

} // End: Resource Bundle Dockib class definition
