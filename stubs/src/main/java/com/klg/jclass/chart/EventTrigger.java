// Stand-in for the chart/gauge library: maps a mouse modifier mask to a chart interaction (kept, not acted on).
package com.klg.jclass.chart;

public class EventTrigger {
	final int modifiers, action;

	public EventTrigger(int modifiers, int action) { this.modifiers = modifiers; this.action = action; }
}
