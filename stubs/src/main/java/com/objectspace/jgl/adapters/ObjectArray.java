// Stands in for the container library com.objectspace.jgl: an Array over an Object[] that reads and writes the array itself.
package com.objectspace.jgl.adapters;

import com.objectspace.jgl.Array;
import java.util.Arrays;

public class ObjectArray extends Array {
	public ObjectArray(Object[] array) {
		super(Arrays.asList(array));
	}
}
