// Stands in for the embedded browser's request header: one name and value of an HTTP request.
package com.webrenderer.swing;

public class RequestHeader {
	final String name, value;

	RequestHeader(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
