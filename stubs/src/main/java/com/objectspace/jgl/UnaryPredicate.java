// Stands in for the container library com.objectspace.jgl: a test of one object.
package com.objectspace.jgl;

public interface UnaryPredicate extends java.io.Serializable {
	boolean execute(Object value);
}
