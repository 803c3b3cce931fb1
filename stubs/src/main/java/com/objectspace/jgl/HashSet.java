// Stands in for the container library com.objectspace.jgl: a set that hashes its elements and matches them by a BinaryPredicate.
package com.objectspace.jgl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;

public class HashSet implements Set, Cloneable, Serializable {
	final BinaryPredicate comparator;
	final boolean allowDups;
	LinkedHashMap<Integer, ArrayList> buckets = new LinkedHashMap<>();
	int size;

	/**
	 * The capacity and loadFactor arguments are ignored in this stub, whereas JGL's HashSet uses
	 * them to size and grow its hash table.
	 */
	public HashSet(BinaryPredicate comparator, boolean allowDups, int capacity, float loadFactor) {
		this.comparator = comparator;
		this.allowDups = allowDups;
	}

	ArrayList bucket(Object value) {
		return buckets.getOrDefault(value.hashCode(), new ArrayList());
	}

	ArrayList newBucket(Object value) {
		return buckets.computeIfAbsent(value.hashCode(), h -> new ArrayList());
	}

	int indexIn(ArrayList bucket, Object value) {
		for (int i = 0; i < bucket.size(); i++)
			if (comparator.execute(bucket.get(i), value))
				return i;
		return -1;
	}

	public Object get(Object value) {
		ArrayList b = bucket(value);
		int i = indexIn(b, value);
		return i < 0 ? null : b.get(i);
	}

	public Object add(Object value) {
		ArrayList b = newBucket(value);
		int i = allowDups ? -1 : indexIn(b, value);
		if (i >= 0)
			return b.get(i);
		b.add(value);
		size++;
		return null;
	}

	public Object put(Object value) {
		ArrayList b = newBucket(value);
		int i = indexIn(b, value);
		if (i >= 0)
			return b.set(i, value);
		b.add(value);
		size++;
		return null;
	}

	public int remove(Object value, int count) {
		ArrayList b = bucket(value);
		int n = 0;
		for (int i; n < count && (i = indexIn(b, value)) >= 0; n++)
			b.remove(i);
		if (b.isEmpty())
			buckets.remove(value.hashCode());
		size -= n;
		return n;
	}

	public HashSet union(HashSet other) {
		HashSet u = (HashSet) clone();
		for (Enumeration e = other.elements(); e.hasMoreElements(); )
			u.add(e.nextElement());
		return u;
	}

	ArrayList all() {
		ArrayList all = new ArrayList(size);
		for (ArrayList b : buckets.values())
			all.addAll(b);
		return all;
	}

	public Enumeration elements() {
		return start();
	}

	public ForwardIterator start() {
		return new Cursor(this, all(), 0);
	}

	public ForwardIterator finish() {
		return new Cursor(this, all(), size);
	}

	public int size() {
		return size;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public void clear() {
		buckets.clear();
		size = 0;
	}

	public Object clone() {
		HashSet copy = new HashSet(comparator, allowDups, 0, 0);
		for (ArrayList b : buckets.values())
			for (Object o : b)
				copy.newBucket(o).add(o);
		copy.size = size;
		return copy;
	}
}
