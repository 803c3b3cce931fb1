/*
 * Static helpers for common event tables and rows: recognising a common event row by its type
 * prefix, finding a column's Attribute or index in a PBasedTable, testing a row's EVENTREPOSITORY
 * property against the repository letters, mapping a severity name to its number, spreading JTable
 * column widths evenly over a scroll pane's viewport, and printing a timestamped line to
 * System.err. Each public helper except outputToSyserr opens a trace Function from the shared
 * Unit, and the value-returning ones return through function.exitFunction. All state is static:
 * the Unit and the severity name table, both filled in static blocks when the class loads.
 */
package candle.fw.pres.adapters.cev;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.PBasedTable;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Pair;

import java.util.Hashtable;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

//-----------------------------------------------------------------------------------------

public class CommonEventUtil
{
	public final static String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = null;

	static
	{
		unit = new Unit("CommonEventUtil", "candle.fw.pres.adapters.cev", "1.5");
	}

	/**
	 * Padding sources for addFixedLengthString; each must be at least as long as the widest field
	 * padded from it (12 and 3 for zeroes, 20 for blanks), or substring throws.
	 */
	private final static String BLANK_STRING = "                              ";
	private final static String ZEROES_STRING = "00000000000000000000";
	private final static int SECS_LENGTH = 12;
	private final static int MILLISECS_LENGTH = 3;
	private final static int THREAD_LENGTH = 20;

	/**
	 * Keys are exact, case-sensitive names mapped to the SEVERITY_ numbers; a Hashtable, so
	 * lookups are synchronized.
	 */
	private static Hashtable NormalizedSeverities = new Hashtable();

	static
	{
		NormalizedSeverities.put("Unknown", new Integer(CommonEventConstants.SEVERITY_UNKNOWN));
		NormalizedSeverities.put("Informational", new Integer(CommonEventConstants.SEVERITY_INFORMATIONAL));
		NormalizedSeverities.put("Harmless", new Integer(CommonEventConstants.SEVERITY_HARMLESS));
		NormalizedSeverities.put("Warning", new Integer(CommonEventConstants.SEVERITY_WARNING));
		NormalizedSeverities.put("Minor", new Integer(CommonEventConstants.SEVERITY_MINOR));
		NormalizedSeverities.put("Critical", new Integer(CommonEventConstants.SEVERITY_CRITICAL));
		NormalizedSeverities.put("Fatal", new Integer(CommonEventConstants.SEVERITY_FATAL));
	}

	//-------------------------------------------------------------------------------------
	public static boolean isCommonEventRow(Object o)
	{
		String ttsActiveList = null;
		ttsActiveList = null;
		Function function = unit.entry(entryOf.Public, "isCommonEventRow(Object)");
		boolean bResult = false;

		// Anything that is not a PBasedTable.Row, null included, gives false; a row qualifies when
		// its type begins with Federated_Event_Sources.
		if (o instanceof PBasedTable.Row)
		{
			PBasedTable.Row row = (PBasedTable.Row) o;
			String type = row.getType();
			if (null != type && type.startsWith("Federated_Event_Sources"))
				bResult = true;
		}
		return function.exitFunction(bResult);
	}

	//-------------------------------------------------------------------------------------
	public static Attribute getColumnAttribute(PBasedTable table, String columnName)
	{
		String ttsActiveList = null;
		ttsActiveList = null;
		Function function = unit.entry(entryOf.Public, "getColumnAttribute(PBasedTable,String)");
		// A null table, or a null pair from locateColumn, yields null; pair.first holds the
		// Attribute and pair.second its Integer index, which getColumnIndex reads.
		Pair pair = (null != table ? table.locateColumn(columnName) : null);
		Attribute attribute = (Attribute) (null != pair ? pair.first : null);
		return (Attribute) function.exitFunction(attribute);
	}

	//-------------------------------------------------------------------------------------
	public static int getColumnIndex(PBasedTable table, String columnName)
	{

		String ttsActiveList = null;
		ttsActiveList = null;
		Function function = unit.entry(entryOf.Public, "getColumnIndex(PBasedTable,String)");
		Pair pair = (null != table ? table.locateColumn(columnName) : null);
		Integer index = (Integer) (null != pair ? pair.second : null);
		// -1 when the table is null or no index came back, so callers must check before using it
		// as an index.
		return function.exitFunction(index != null ? index.intValue() : -1);
	}

	//-------------------------------------------------------------------------------------
	public static Attribute getColumnAttribute(PBasedTable table, int colIndex)
	{
		String ttsActiveList = null;
		ttsActiveList = null;
		Function function = unit.entry(entryOf.Public, "getColumnAttribute(PBasedTable,int)");
		// Looks the column up by position; a null table yields null.
		Attribute attribute = (Attribute) (null != table ? table.getColumn(colIndex) : null);
		return (Attribute) function.exitFunction(attribute);
	}

	//-------------------------------------------------------------------------------------
	public static boolean isITMEvent(PBasedTable.Row row)
	{
		String ttsActiveList = null;
		ttsActiveList = null;
		Function function = unit.entry(entryOf.Public, "isITMEvent(PBasedArray)");
		boolean bResult = false;

		// The row must not be null; calling equals on the constant means a missing, null property
		// gives false instead of throwing.
		Object eventrepository = row.getProperty(CommonEventConstants.COLNAME_COMMONEVENT_EVENTREPOSITORY);
		if (CommonEventConstants.EVENTREPOSITORY_ITM.equals(eventrepository))
		{
			bResult = true;
		}

		return function.exitFunction(bResult);
	}

	//-------------------------------------------------------------------------------------
	public static boolean isTECEvent(PBasedTable.Row row)
	{
		String ttsActiveList = null;
		ttsActiveList = null;
		Function function = unit.entry(entryOf.Public, "isTECEvent(PBasedArray)");
		boolean bResult = false;

		// Same test as isITMEvent, against the TEC letter T.
		Object eventrepository = row.getProperty(CommonEventConstants.COLNAME_COMMONEVENT_EVENTREPOSITORY);
		if (CommonEventConstants.EVENTREPOSITORY_TEC.equals(eventrepository))
		{
			bResult = true;
		}

		return function.exitFunction(bResult);
	}

	//-------------------------------------------------------------------------------------
	public static boolean isOMNIBUSEvent(PBasedTable.Row row)
	{
		String ttsActiveList = null;
		ttsActiveList = null;
		Function function = unit.entry(entryOf.Public, "isOMNIBUSEvent(PBasedArray)");
		boolean bResult = false;

		// Same test as isITMEvent, against the OMNIBUS letter O.
		Object eventrepository = row.getProperty(CommonEventConstants.COLNAME_COMMONEVENT_EVENTREPOSITORY);
		if (CommonEventConstants.EVENTREPOSITORY_OMNIBUS.equals(eventrepository))
		{
			bResult = true;
		}

		return function.exitFunction(bResult);
	}

	//-------------------------------------------------------------------------------------
	public static void outputToSyserr(String className, String methodName, String startString, String endString)
	{
		StringBuffer sb = new StringBuffer();

		long currentTimeMillis = System.currentTimeMillis();
		
		// Seconds since the epoch padded to 12 digits, then milliseconds to 3: at 5042 ms this
		// gives 000000000005.042.
		addFixedLengthString(sb, Long.toString(currentTimeMillis / 1000L), SECS_LENGTH, true);
		sb.append(".");
		addFixedLengthString(sb, Long.toString(currentTimeMillis % 1000L), MILLISECS_LENGTH, true);
		sb.append(": ");
		// The thread name is blank-padded on the left to 20 characters, or cut to its last 20.
		addFixedLengthString(sb, Thread.currentThread().getName(), THREAD_LENGTH, false);
		sb.append(": ");

	    if (null != className)
	    {	    
	    	// Only the part after the last dot is printed, so a.b.Foo gives Foo; a name without
	    	// dots is used whole.
	    	int index = className.lastIndexOf(".");
	    
	    	if (index >= 0)
	    		sb.append(className.substring(index+1));
	    	else
	    		sb.append(className);
	    	sb.append(": ");
	    }
		
		// Each null part is skipped together with its separator, and the line always ends with a
		// period.
		if (null != methodName)
			sb.append(methodName).append("(): ");

		if (null != startString)
			sb.append(startString).append(": ");

		if (null != endString)
			sb.append(endString);

		sb.append(".");
		
		System.err.println(sb.toString());
	}

	//-------------------------------------------------------------------------------------
	private static void addFixedLengthString(StringBuffer sb, String string, int length, boolean isNumber)
	{
		int sLen = null != string ? string.length() : 0;
		if (sLen < length)
		{
			if (isNumber)
				sb.append(ZEROES_STRING.substring(0, length-sLen));
			else
				sb.append(BLANK_STRING.substring(0, length-sLen));
			sb.append(string);
		}
		else if (sLen > length)
		{
			sb.append(string.substring(sLen - length));
		}
		else
		{
			sb.append(string);
		}
	}

	//-------------------------------------------------------------------------------------
	public static void setPrefColWidthsSame(JTable table, JScrollPane scrollPane)
	{

		String ttsActiveList = null;
		ttsActiveList = null;
		Function function = unit.entry(entryOf.Public, "setPrefColWidthsSame(JTable,JScrollPane)");

		// Nothing changes for a null table or scroll pane or a table without columns.
		if ((null != table) && (null != scrollPane) && (table.getColumnCount() > 0))
		{
			int viewportWidth = scrollPane.getViewport().getWidth();
			int numberOfCol = table.getColumnCount();
			int prefColWidth = 1;

			// The width is split evenly with the remainder dropped: 1000 px over 3 columns gives
			// 333 each. If the viewport is not wider than the column count, for example a width of
			// 0, widths are left alone and prefColWidth stays 1 for the trace line.
			if (viewportWidth > numberOfCol)
			{
				prefColWidth = viewportWidth/numberOfCol;

				for (int i=0; i<numberOfCol; i++)
				{
					TableColumn column = null;
					column = table.getColumnModel().getColumn(i);
					column.setPreferredWidth(prefColWidth);
				}
			}

			if (function.isTracing(classOf.Detail))
				function.print("viewportWidth="+viewportWidth+", numberOfCol="+numberOfCol+", prefColWidth="+prefColWidth);
		}

		function.exit();
	}

	//-------------------------------------------------------------------------------------
	public static int getNormalizedSeverity(String s)
	{
		String ttsActiveList = null;
		ttsActiveList = null;
		Function function = unit.entry(entryOf.Public, "getNormalizedSeverity(String)");
		// Null or unmatched names give SEVERITY_UNKNOWN (0); matching is exact, so "warning" gives
		// 0 while "Warning" gives 30.
		int retVal = new Integer(CommonEventConstants.SEVERITY_UNKNOWN).intValue();

		if (s != null)
		{
			Object obj = NormalizedSeverities.get(s);
			if (obj != null) 
			{
				retVal = ((Integer)obj).intValue();
			}
		}
		return function.exitFunction(retVal);
	}
}
