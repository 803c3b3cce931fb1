/*
 * Builds baseline time spans with TimeSpanHelper and checks the predicate each span yields. That
 * predicate names a column under -17017 and holds a comma list under -17019; the first two fields
 * are start and end, and the later ones describe a relative span.
 */
package candle.fw.model;

import static org.junit.Assert.assertEquals;

import candle.fw.FW_Utility;

import com.objectspace.jgl.Sequence;

import java.util.Date;

import org.junit.Test;

/** The time spans a baseline is established over: the TIMESPAN value the baseline panel reads back. */
public class TimeSpanHelperTest {

	/**
	 * Reads only the span's first element, and asserts its column before returning the value.
	 */
	private static String value(Sequence span, String column) {
		PBased predicate = (PBased)span.elements().nextElement();
		assertEquals(column, predicate.getProperty("-17017"));
		return (String)predicate.getProperty("-17019");
	}

	@Test
	public void lastSpanCountsSecondsOfItsUnitAndKeepsTheUnit() {
		// Three units of unit 1 give 3 × 86400 = 259200 seconds, with the unit 1 kept in the fifth
		// field; the last-24-hours helper gives 86400 on #*.WRITETIME with 0 in that field.
		assertEquals(",,259200,0,1,0,0,0", value(TimeSpanHelper.getTimespan(3, 1, "#T.TIMESTAMP"), "#T.TIMESTAMP"));
		assertEquals(",,86400,0,0,0,0,0", value(TimeSpanHelper.getLast24HourTimespan(), "#*.WRITETIME"));
	}

	@Test
	public void customSpanGivesItsStartAndEnd() {
		Date start = new Date(1700000000000L), end = new Date(1700086400000L);
		// A custom span places start and end as ctTimeStamp strings in the first two fields and
		// zeros in the other six; here end is 86 400 000 ms after start.
		assertEquals(FW_Utility.ctTimeStampFromDate(start) + "," + FW_Utility.ctTimeStampFromDate(end) + ",0,0,0,0,0,0",
			value(TimeSpanHelper.getTimespan(start, end, "#*.WRITETIME"), "#*.WRITETIME"));
	}
}
