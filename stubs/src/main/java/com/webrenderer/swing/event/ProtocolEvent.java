// Stands in for the embedded browser's protocol event: a registered protocol's listener streams the page of a URL into it.
package com.webrenderer.swing.event;

import java.io.ByteArrayOutputStream;
import java.util.EventObject;

public class ProtocolEvent extends EventObject {
	public static final int REQUEST_OK = 0;

	private final String url;
	private final ByteArrayOutputStream data = new ByteArrayOutputStream();
	private String contentType = "text/html";
	private int status = -1;

	public ProtocolEvent(Object source, String url) {
		super(source);
		this.url = url;
	}

	public String getURL() {
		return url;
	}

	public void onStartRequest(String contentType) {
		this.contentType = contentType;
	}

	public void onDataAvailable(byte[] bytes) {
		data.write(bytes, 0, bytes.length);
	}

	public void onStopRequest(int status) {
		this.status = status;
	}

	public String getContentType() {
		return contentType;
	}

	public byte[] getData() {
		return data.toByteArray();
	}

	public int getStatus() {
		return status;
	}
}
