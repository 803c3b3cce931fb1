// Stands in for the embedded browser's mouse event: the AWT mouse event of the page.
package com.webrenderer.swing.event;

import java.awt.Component;

public class MouseEvent extends java.awt.event.MouseEvent {
	public MouseEvent(java.awt.event.MouseEvent e) {
		super((Component) e.getSource(), e.getID(), e.getWhen(), e.getModifiersEx(), e.getX(), e.getY(), e.getClickCount(),
				e.isPopupTrigger(), e.getButton());
	}
}
