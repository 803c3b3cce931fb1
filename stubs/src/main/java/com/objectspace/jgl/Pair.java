// Stands in for the container library com.objectspace.jgl: two objects held together.
package com.objectspace.jgl;

import java.io.Serializable;
import java.util.Objects;

public class Pair implements Serializable {
	public Object first;
	public Object second;

	public Pair() {
	}

	public Pair(Object first, Object second) {
		this.first = first;
		this.second = second;
	}

	public boolean equals(Object o) {
		return o instanceof Pair && Objects.equals(first, ((Pair) o).first) && Objects.equals(second, ((Pair) o).second);
	}

	public int hashCode() {
		return Objects.hashCode(first) ^ Objects.hashCode(second);
	}

	public String toString() {
		return "Pair( " + first + ", " + second + " )";
	}
}
