// Stands in for the embedded browser's key adapter: told of keys pressed on the page.
package com.webrenderer.swing.event;

public class KeyAdapter {
	public void onKeyDown(KeyEvent e) {
	}
}
