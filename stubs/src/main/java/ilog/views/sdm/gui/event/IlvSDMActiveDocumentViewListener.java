// Stand-in for the diagram and graph-layout library: hears that another document view became the active one.
package ilog.views.sdm.gui.event;

import java.awt.AWTEvent;

public interface IlvSDMActiveDocumentViewListener {
	void activeDocumentViewChanged(AWTEvent event);
}
