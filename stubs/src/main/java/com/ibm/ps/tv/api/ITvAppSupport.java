// Stand-in for the topology viewer library: the application's texts and images, as the viewer asks for them.
package com.ibm.ps.tv.api;

import java.util.Locale;

import javax.swing.ImageIcon;

public interface ITvAppSupport {
	String getNlsText(Locale locale, String key);

	ImageIcon getBackground(String name);

	ImageIcon getResourceIcon(String name);
}
