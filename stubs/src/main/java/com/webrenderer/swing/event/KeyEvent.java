// Stands in for the embedded browser's key event: the AWT key event of the page.
package com.webrenderer.swing.event;

import java.awt.Component;

public class KeyEvent extends java.awt.event.KeyEvent {
	public KeyEvent(java.awt.event.KeyEvent e) {
		super((Component) e.getSource(), e.getID(), e.getWhen(), e.getModifiersEx(), e.getKeyCode(), e.getKeyChar(),
				e.getKeyLocation());
	}
}
