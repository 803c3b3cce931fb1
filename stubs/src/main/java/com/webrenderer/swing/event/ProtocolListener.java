// Stands in for the embedded browser's protocol listener: builds the page of a URL of its protocol.
package com.webrenderer.swing.event;

public interface ProtocolListener {
	void onOpen(ProtocolEvent e);
}
