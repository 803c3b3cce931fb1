// Stands in for the container library com.objectspace.jgl: a container that finds its stored equal of a value.
package com.objectspace.jgl;

public interface Set extends Container {
	Object get(Object value);
}
