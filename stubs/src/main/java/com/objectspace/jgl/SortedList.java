// Stands in for the container library com.objectspace.jgl: a list kept in the order of a BinaryPredicate (the body of OrderedSet and OrderedMap).
package com.objectspace.jgl;

import java.io.Serializable;
import java.util.ArrayList;

abstract class SortedList implements Serializable {
	static final BinaryPredicate BY_HASH = (BinaryPredicate & Serializable) (a, b) -> a.hashCode() < b.hashCode();

	ArrayList list = new ArrayList();
	final BinaryPredicate comparator;
	final boolean allowDups;

	SortedList(BinaryPredicate comparator, boolean allowDups) {
		this.comparator = comparator == null ? BY_HASH : comparator;
		this.allowDups = allowDups;
	}

	abstract Object key(Object entry);

	// keys are equivalent when neither is before the other; this serves strict and non-strict predicates alike
	boolean before(Object a, Object b) {
		return comparator.execute(a, b) && !comparator.execute(b, a);
	}

	// index after the last entry whose key is not ordered after the key
	int upper(Object key) {
		int lo = 0, hi = list.size();
		while (lo < hi) {
			int mid = (lo + hi) >>> 1;
			if (before(key, key(list.get(mid))))
				hi = mid;
			else
				lo = mid + 1;
		}
		return lo;
	}

	// index of the first entry whose key is equivalent to the key, or -1
	int indexOf(Object key) {
		int i = upper(key);
		while (i > 0 && !before(key(list.get(i - 1)), key))
			i--;
		return i < list.size() && !before(key, key(list.get(i))) ? i : -1;
	}

	// inserts after the equivalents; without dups an equivalent entry is returned instead
	Object insert(Object entry) {
		int i = allowDups ? -1 : indexOf(key(entry));
		if (i >= 0)
			return list.get(i);
		list.add(upper(key(entry)), entry);
		return null;
	}

	int removeKey(Object key, int count) {
		int i = indexOf(key), n = 0;
		for (; i >= 0 && n < count && i < list.size() && !before(key, key(list.get(i))); n++)
			list.remove(i);
		return n;
	}

	public int size() {
		return list.size();
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public void clear() {
		list.clear();
	}
}
