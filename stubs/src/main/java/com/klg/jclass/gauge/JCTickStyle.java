// Stand-in for the chart/gauge library: the shape of tick marks (kept; ticks are drawn as plain lines).
package com.klg.jclass.gauge;

public class JCTickStyle {
}
