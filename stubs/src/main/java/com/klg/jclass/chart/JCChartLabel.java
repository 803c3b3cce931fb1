// Stand-in for the chart/gauge library: a component shown on the chart at a data coordinate (attach method 2) or data point (3).
package com.klg.jclass.chart;

import javax.swing.JComponent;

public class JCChartLabel {
	JComponent component;
	JCDataCoord dataCoord;
	JCDataIndex dataIndex;
	int anchor, attachMethod;

	public JComponent getComponent() { return component; }
	public void setComponent(JComponent c) { component = c; }
	public void setDataCoord(JCDataCoord c) { dataCoord = c; }
	public void setDataIndex(JCDataIndex i) { dataIndex = i; }
	public JCDataIndex getDataIndex() { return dataIndex; }
	public void setAnchor(int a) { anchor = a; }
	public void setAttachMethod(int m) { attachMethod = m; }
}
