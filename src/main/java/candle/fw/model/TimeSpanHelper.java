package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.pres.adapters.RequestHelper;
import candle.fw.resources.KfwBundle;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.resource.Bundle;

import com.objectspace.jgl.Sequence;

import java.util.Date;

/** Values of time spans and durations as their fields show them. */
public class TimeSpanHelper
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/** The Integers 0 to 59 a duration's hour and minute fields show (a duration is at most 59 hours). */
	public static final Integer[] DURATION_INTEGERS = new Integer[60];

	static
	{
		// Index i holds the value i, so a field's number can index the array directly.
		for (int i = 0; i < DURATION_INTEGERS.length; i++)
			DURATION_INTEGERS[i] = Integer.valueOf(i);
	}

	/** The column a time span constrains by default: the recording time. */
	public static String getDefaultColumnItem()
	{
		return "WRITETIME";
	}

	/** Seconds of the units a "last" span counts in: hours, days, weeks, months (4 weeks), quarters, years (52 weeks). */
	public static final int[] UNITS = { 3600, 86400, 604800, 2419200, 7257600, 31449600 };

	/**
	 * Must stay above UNIT_LABELS: static fields initialise in text order, and a bundle declared
	 * later would still be null when the labels are read.
	 */
	private static final Bundle bundle = KfwBundle.getBundle();

	/** The names of UNITS. */
	public static final String[] UNIT_LABELS = { bundle.getString("KFWj135"), bundle.getString("KFWj133"),
		bundle.getString("KFWj0153"), bundle.getString("KFWj0152"), bundle.getString("KFWj0151"), bundle.getString("KFWj0150") };

	/** The history time column of any table, in the "#table.column" form. */
	public static String getDefaultColumnAttribute()
	{
		return "#*." + getDefaultColumnItem();
	}

	/** The time span of the last count units (index in UNITS) on column: "start,end,seconds,0,unit,0,0,0" with no start and end. */
	public static Sequence getTimespan(int count, int unit, String column)
	{
		// count times the unit's seconds is int arithmetic, so it wraps past 2147483647; 69 years
		// (unit 5) already does. For 24 hours (unit 0) the value is ",,86400,0,0,0,0,0".
		return timespan(column, ",," + count * UNITS[unit] + ",0," + unit + ",0,0,0");
	}

	/** The time span from start to end on column. */
	public static Sequence getTimespan(Date start, Date end, String column)
	{
		// Only start and end are set here; the seconds and unit fields stay 0.
		return timespan(column, FW_Utility.ctTimeStampFromDate(start) + "," + FW_Utility.ctTimeStampFromDate(end) + ",0,0,0,0,0,0");
	}

	/** The last 24 hours on the history time column. */
	public static Sequence getLast24HourTimespan()
	{
		return getTimespan(24, 0, getDefaultColumnAttribute());
	}

	/** The time span formula's column followed by the fields of its value, or null. */
	public static String[] getConstraintValue(Sequence formula)
	{
		return RequestHelper.getConstraintValue(formula);
	}

	private static Sequence timespan(String column, String value)
	{
		ExpressionDefinition definition = new ExpressionDefinition();
		ExpressionList list = new ExpressionList();
		// This single TIMESPAN predicate, joined with AND, is the whole expression.
		list.addPredicate(new ExpressionPredicate("TIMESPAN", column, "EQ", value, "AND"));
		definition.addExpression(list, "AND");
		return ExpressionHelper.createExpressionSet(definition, true, true);
	}
}
