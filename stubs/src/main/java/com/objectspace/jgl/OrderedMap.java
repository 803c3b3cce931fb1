// Stands in for the container library com.objectspace.jgl: a map kept in the key order of its BinaryPredicate.
package com.objectspace.jgl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Entries sit in a sorted ArrayList searched by bisection, so each insertion or removal shifts the
 * later entries, unlike JGL's tree-based OrderedMap.
 */
public class OrderedMap extends SortedList {
	public OrderedMap() {
		this(null, false);
	}

	public OrderedMap(BinaryPredicate comparator) {
		this(comparator, false);
	}

	public OrderedMap(BinaryPredicate comparator, boolean allowDups) {
		super(comparator, allowDups);
	}

	Object key(Object entry) {
		return ((Pair) entry).first;
	}

	public Object add(Object key, Object value) {
		Object held = insert(new Pair(key, value));
		return held == null ? null : ((Pair) held).second;
	}

	public Object put(Object key, Object value) {
		int i = indexOf(key);
		if (i < 0)
			return add(key, value);
		Pair p = (Pair) list.get(i);
		Object old = p.second;
		p.second = value;
		return old;
	}

	public Object get(Object key) {
		int i = indexOf(key);
		return i < 0 ? null : ((Pair) list.get(i)).second;
	}

	public Object remove(Object key) {
		Object value = get(key);
		removeKey(key, Integer.MAX_VALUE);
		return value;
	}

	public Enumeration keys() {
		return pick(null, true);
	}

	public Enumeration elements() {
		return pick(null, false);
	}

	public Enumeration values(Object key) {
		return pick(key, false);
	}

	// a snapshot, so the map may change while it is read
	Enumeration pick(Object key, boolean keys) {
		ArrayList out = new ArrayList();
		for (Object o : list) {
			Pair p = (Pair) o;
			if (key == null || !before(key, p.first) && !before(p.first, key))
				out.add(keys ? p.first : p.second);
		}
		return Collections.enumeration(out);
	}
}
