// Stand-in for the chart/gauge library: the value range of a gauge scale.
package com.klg.jclass.gauge;

public interface JCScale {
	double getMin();
	double getMax();
}
