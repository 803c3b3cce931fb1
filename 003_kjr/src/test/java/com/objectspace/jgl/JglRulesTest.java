package com.objectspace.jgl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.objectspace.jgl.adapters.ObjectArray;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.GreaterNumber;
import com.objectspace.jgl.predicates.LessEqualString;
import com.objectspace.jgl.predicates.LessString;
import java.util.Collections;
import java.util.Enumeration;
import org.junit.Test;

public class JglRulesTest {
	static String text(Enumeration e) {
		return Collections.list(e).toString();
	}

	@Test
	public void orderedSetKeepsPredicateOrderAndRejectsEquals() {
		OrderedSet set = new OrderedSet(new GreaterNumber());
		set.add(2);
		set.add(7);
		assertNull(set.add(5));
		assertEquals(7, set.add(7.0));
		assertEquals("[7, 5, 2]", text(set.elements()));
		assertEquals(5, set.find(5).get());
		assertEquals(true, set.find(4).atEnd());
	}

	@Test
	public void orderedMapOrdersKeysAndKeepsDuplicatesUnderNonStrictPredicate() {
		OrderedMap map = new OrderedMap(new LessEqualString(), true);
		map.add("b", "b1");
		map.add("a", "a1");
		map.add("b", "b2");
		assertEquals("[a, b, b]", text(map.keys()));
		assertEquals("[b1, b2]", text(map.values("b")));
		assertEquals("b1", map.get("b"));
		map.remove("b");
		assertEquals("[a1]", text(map.elements()));
	}

	@Test
	public void sortingOrdersByPredicateStablyAndWritesThroughAdapter() {
		String[] files = {"c", "a", "b"};
		Sorting.sort(new ObjectArray(files), new LessString());
		assertArrayEquals(new String[] {"a", "b", "c"}, files);
		Array pairs = new Array(new Object[] {new Pair(2, "x"), new Pair(1, "y"), new Pair(2, "z")});
		Sorting.sort(pairs, (p, q) -> (Integer) ((Pair) p).first < (Integer) ((Pair) q).first);
		assertEquals("Array[Pair( 1, y ), Pair( 2, x ), Pair( 2, z )]", pairs.toString());
	}
}
