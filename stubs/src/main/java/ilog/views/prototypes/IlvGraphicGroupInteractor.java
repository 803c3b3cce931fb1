// Stand-in for the diagram and graph-layout library: an interactor for the events of one graphic object; it handles none unless a subclass does.
package ilog.views.prototypes;

import ilog.views.IlvGraphic;
import ilog.views.IlvObjectInteractorContext;

import java.awt.AWTEvent;

public class IlvGraphicGroupInteractor {
	/** True when the event was handled. */
	public boolean processEvent(IlvGraphic object, AWTEvent event, IlvObjectInteractorContext context) {
		return false;
	}
}
