// Stand-in for the chart/gauge library: makes the label component a tick shows at a value (null: the tick writes the value itself).
package com.klg.jclass.gauge;

import java.awt.Component;

public interface JCLabelGenerator {
	Component makeLabel(JCTick tick, double value);
}
