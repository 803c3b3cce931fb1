// Stands in for the embedded browser's mouse adapter: told of mouse presses on the page.
package com.webrenderer.swing.event;

public class MouseAdapter {
	public void onMouseDown(MouseEvent e) {
	}
}
