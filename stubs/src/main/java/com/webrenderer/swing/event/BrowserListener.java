// Stands in for the embedded browser's browser listener: hears navigation, page, title and link changes.
package com.webrenderer.swing.event;

public interface BrowserListener {
	void onBeforeNavigate(BrowserEvent e);

	void onLoadIntercept(BrowserEvent e);

	void onNavigationCancelled(BrowserEvent e);

	void onURLChange(BrowserEvent e);

	void onTitleChange(BrowserEvent e);

	void onLinkChange(BrowserEvent e);

	void onContextMenu(BrowserEvent e);

	void onFavicon(BrowserEvent e);
}
