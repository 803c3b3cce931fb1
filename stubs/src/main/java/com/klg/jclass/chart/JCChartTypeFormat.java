// Stand-in for the chart/gauge library: the format settings of one chart type.
package com.klg.jclass.chart;

public class JCChartTypeFormat {
}
