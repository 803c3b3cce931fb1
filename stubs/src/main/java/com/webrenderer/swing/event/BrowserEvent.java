// Stands in for the embedded browser's browser event: the page URL, its title, the link under the mouse; a listener may block a load.
package com.webrenderer.swing.event;

import java.awt.Image;
import java.util.EventObject;

public class BrowserEvent extends EventObject {
	private final String url, title, link;
	private boolean blocked;

	public BrowserEvent(Object source, String url, String title, String link) {
		super(source);
		this.url = url;
		this.title = title;
		this.link = link;
	}

	public String getURL() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public void blockLoad() {
		blocked = true;
	}

	public boolean isLoadBlocked() {
		return blocked;
	}

	// the Swing pane fetches no site icons
	public Image getFavicon() {
		return null;
	}
}
