// Stands in for the embedded browser's request headers: those of an HTTP request about to be sent, which listeners may change.
package com.webrenderer.swing;

import java.util.ArrayList;
import java.util.List;

public class MutableRequestHeaders {
	final List<RequestHeader> headers = new ArrayList<>();

	public RequestHeader getHeader(String name) {
		for (RequestHeader h : headers) {
			if (h.name.equalsIgnoreCase(name)) {
				return h;
			}
		}
		return null;
	}

	public void addHeader(String name, String value, boolean replace) {
		if (replace) {
			headers.removeIf(h -> h.name.equalsIgnoreCase(name));
		}
		headers.add(new RequestHeader(name, value));
	}
}
