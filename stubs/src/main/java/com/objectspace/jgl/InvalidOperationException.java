// Stands in for the container library com.objectspace.jgl: an operation the container's state forbids.
package com.objectspace.jgl;

public class InvalidOperationException extends RuntimeException {
	public InvalidOperationException(String message) {
		super(message);
	}
}
