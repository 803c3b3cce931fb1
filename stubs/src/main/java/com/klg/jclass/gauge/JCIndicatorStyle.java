// Stand-in for the chart/gauge library: the shape of a needle (kept; needles are drawn plainly).
package com.klg.jclass.gauge;

public class JCIndicatorStyle {
}
