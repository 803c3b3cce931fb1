// Stands in for the embedded browser's network event: a request's URL, headers, HTTP answer or failure.
package com.webrenderer.swing.event;

import com.webrenderer.swing.MutableRequestHeaders;

import java.util.EventObject;

public class NetworkEvent extends EventObject {
	private final String url, statusText, responseHeaders;
	private final MutableRequestHeaders headers;
	private final int status, failure;

	public NetworkEvent(Object source, String url, MutableRequestHeaders headers, int status, String statusText,
			String responseHeaders, int failure) {
		super(source);
		this.url = url;
		this.headers = headers;
		this.status = status;
		this.statusText = statusText;
		this.responseHeaders = responseHeaders;
		this.failure = failure;
	}

	public String getURL() {
		return url;
	}

	public MutableRequestHeaders getMutableRequestHeaders() {
		return headers;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusText() {
		return statusText;
	}

	public String getResponseHeaders() {
		return responseHeaders;
	}

	// 1 DNS lookup failed, 2 connection failed, 4 timed out, 0 any other failure
	public int getFailure() {
		return failure;
	}
}
