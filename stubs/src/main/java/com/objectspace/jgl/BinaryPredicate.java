// Stands in for the container library com.objectspace.jgl: a test of two objects (an ordering or an equality).
package com.objectspace.jgl;

public interface BinaryPredicate extends java.io.Serializable {
	boolean execute(Object first, Object second);
}
