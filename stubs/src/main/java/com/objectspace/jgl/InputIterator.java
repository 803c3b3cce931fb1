// Stands in for the container library com.objectspace.jgl: an iterator that reads.
package com.objectspace.jgl;

import java.util.Enumeration;

public interface InputIterator extends Enumeration {
}
