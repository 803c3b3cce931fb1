// Stand-in for the diagram and graph-layout library: lets a manager view show the tooltips of its objects.
package ilog.views.swing;

import ilog.views.IlvManagerView;

import javax.swing.ToolTipManager;

public class IlvToolTipManager {
	public static void registerView(IlvManagerView view) {
		ToolTipManager.sharedInstance().registerComponent(view);
	}
}
