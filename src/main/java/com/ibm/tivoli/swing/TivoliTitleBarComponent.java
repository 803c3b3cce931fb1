package com.ibm.tivoli.swing;

import java.awt.Color;

import javax.swing.JPanel;

/**
 * The title bar of a view: a panel shown highlighted while its view is the active one.
 */
public class TivoliTitleBarComponent extends JPanel {

	/**
	 * These colours are fixed and are not taken from UIManager.
	 */
	private static final Color ACTIVE = new Color(0xb8cfe5);
	private static final Color INACTIVE = new Color(0xebebeb);

	public TivoliTitleBarComponent() {
		// The bar starts inactive; only setActive changes the colour.
		setBackground(INACTIVE);
	}

	public void setActive(boolean active) {
		setBackground(active ? ACTIVE : INACTIVE);
	}
}
