// Stand-in for the topology viewer library: what a viewer tells its owner about the operator's doings; each method does nothing unless overridden.
package com.ibm.ps.tv.api;

import java.awt.event.MouseEvent;

public interface ITvViewerCallbacks {
	/** The operator asked for the context menu of the selected objects (an empty list on the background). */
	default void contextMenuRequested(TvViewerContentList selection, MouseEvent event) {
	}

	/** The operator double-clicked. */
	default void defaultActionRequested(TvViewerContentList selection, MouseEvent event) {
	}

	default void selectionChanged(TvViewerContentList selection) {
	}

	/** The viewer went from one mode ("graphic", "table") to another. */
	default void modeChanged(String mode, String oldMode) {
	}

	/** The tooltip of an object; its name unless overridden. */
	default String toolTipRequested(ITvDisplayableElementInfo dei) {
		return dei.getName();
	}
}
