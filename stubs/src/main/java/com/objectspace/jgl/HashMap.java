// Stands in for the container library com.objectspace.jgl: a map whose keys match by a BinaryPredicate (equals when none is given).
package com.objectspace.jgl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Objects;

/**
 * Keys are found by a linear scan with the comparator alone, with no hashing, unlike JGL's
 * HashMap, which hashes each key first.
 */
public class HashMap {
	final BinaryPredicate comparator;
	ArrayList<Pair> pairs = new ArrayList<>();

	public HashMap() {
		this(Objects::equals);
	}

	public HashMap(BinaryPredicate comparator) {
		this.comparator = comparator;
	}

	int find(Object key) {
		for (int i = 0; i < pairs.size(); i++)
			if (comparator.execute(pairs.get(i).first, key))
				return i;
		return -1;
	}

	public Object get(Object key) {
		int i = find(key);
		return i < 0 ? null : pairs.get(i).second;
	}

	public Object add(Object key, Object value) {
		int i = find(key);
		if (i >= 0)
			return pairs.get(i).second;
		pairs.add(new Pair(key, value));
		return null;
	}

	public Object put(Object key, Object value) {
		int i = find(key);
		if (i < 0)
			return add(key, value);
		Object old = pairs.get(i).second;
		pairs.get(i).second = value;
		return old;
	}

	public Object remove(Object key) {
		int i = find(key);
		return i < 0 ? null : pairs.remove(i).second;
	}

	public Enumeration values(Object key) {
		ArrayList out = new ArrayList();
		for (Pair p : pairs)
			if (comparator.execute(p.first, key))
				out.add(p.second);
		return Collections.enumeration(out);
	}

	public Enumeration keys(Object value) {
		ArrayList out = new ArrayList();
		for (Pair p : pairs)
			if (Objects.equals(p.second, value))
				out.add(p.first);
		return Collections.enumeration(out);
	}

	public void clear() {
		pairs.clear();
	}
}
