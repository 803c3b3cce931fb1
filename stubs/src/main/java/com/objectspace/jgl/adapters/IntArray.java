// Stands in for the container library com.objectspace.jgl: a view of an int[].
package com.objectspace.jgl.adapters;

public class IntArray {
	final int[] array;

	public IntArray(int[] array) {
		this.array = array;
	}

	public int size() {
		return array.length;
	}

	public Object at(int index) {
		return array[index];
	}

	public int intAt(int index) {
		return array[index];
	}
}
