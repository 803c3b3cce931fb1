// Stands in for the embedded browser's network listener: hears a document's load, request headers, answer and errors.
package com.webrenderer.swing.event;

public interface NetworkListener {
	void onDocumentLoad(NetworkEvent e);

	void onHTTPInterceptHeaders(NetworkEvent e);

	void onHTTPResponse(NetworkEvent e);

	void onProgressChange(NetworkEvent e);

	void onNetworkStatus(NetworkEvent e);

	void onNetworkError(NetworkEvent e);

	void onDocumentComplete(NetworkEvent e);
}
