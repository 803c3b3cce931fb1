/*
 * Unit tests of the property-based model classes: listener events of lists, models and tables,
 * table columns and copies, tree search and leaf bookkeeping, attribute formatting and validation,
 * and expression building. The Recorder turns each event it receives into a string, so that tests
 * can compare the sequence of events as text. Each test builds its own objects. Only the attribute
 * test changes shared state, the default locale, and it restores that in finally.
 */
package candle.fw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.UnaryPredicate;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import org.junit.Test;

public class ModelCoreTest {

	/** Records every event it gets as "kind key-or-value @context". */
	static class Recorder implements PBasedTable.Listener, PBasedModel.Listener {
		final Vector seen = new Vector();

		void record(String kind, PBasedEvent e) {
			// The key in -15030 is used when present, otherwise -15000. The tests expect a key
			// there for property events, such as k1, and the removed values for sequence events,
			// such as [x, x].
			Object what = e.getProperty("-15030") != null ? e.getProperty("-15030") : e.getProperty("-15000");
			seen.addElement(kind + " " + what + " @" + e.getContext());
		}

		public void elementAdded(PBasedEvent e) { record("added", e); }
		public void elementsAdded(PBasedEvent e) { record("addedAll", e); }
		public void elementRemoved(PBasedEvent e) { record("removed", e); }
		public void elementsRemoved(PBasedEvent e) { record("removedAll", e); }
		public void elementReplaced(PBasedEvent e) { record("replaced", e); }
		public void elementsReplaced(PBasedEvent e) { record("replacedAll", e); }
		public void columnAdded(PBasedEvent e) { record("column", e); }
		public void columnRemoved(PBasedEvent e) { record("columnRemoved", e); }
		public void cellReplaced(PBasedEvent e) { record("cell", e); }
		public void propertyAdded(PBasedEvent e) { record("property", e); }
		public void propertyChanged(PBasedEvent e) { record("changed", e); }
		public void propertyRemoved(PBasedEvent e) { record("gone", e); }
	}

	@Test
	public void removingAValueFromAWatchedSequenceRemovesEveryMatch() {
		PBasedList list = new PBasedList();
		Recorder r = new Recorder();
		list.addPBasedSequenceListener(r, "ctx");
		list.add("a");
		list.add("x");
		list.add("x");
		// Inserting at 3 puts b after the two x values, giving [a, x, x, b]. This is the fourth
		// event, at index 3.
		list.insert(3, "b");
		// Removing by value takes both matches in one call and returns the count 2, leaving [a,
		// b]. The removal is reported as a single removedAll event carrying both values.
		assertEquals(2, list.remove("x"));
		assertEquals(2, list.size());
		assertEquals("b", list.at(1));
		assertEquals("removedAll [x, x] @ctx", r.seen.lastElement());
		assertEquals("added b @ctx", r.seen.elementAt(3));
	}

	@Test
	public void listenersGetTheirContextAndOnlyTheEventsTheirFilterPasses() {
		PBasedModel m = new PBasedModel("id", "TYPE", "name");
		Recorder r = new Recorder();
		// The filter passes only events whose key is k1, so the k2 addition is never recorded.
		m.addPBasedListener(r, "ctx", new UnaryPredicate() {
			public boolean execute(Object e) {
				return "k1".equals(((PBasedEvent) e).getProperty("-15030"));
			}
		});
		m.putProperty("k1", "v");
		m.putProperty("k2", "v");
		// The change of k1 made while notification is suspended produces no event, even after
		// resuming. As a result the list holds only the addition and the removal.
		m.suspendListenerNotification();
		m.putProperty("k1", "w");
		m.resumeListenerNotification();
		m.removeProperty("k1");
		assertEquals("[property k1 @ctx, gone k1 @ctx]", r.seen.toString());
	}

	@Test
	public void tableColumnsCarryTheirCellsAndACopyHasItsOwnColumns() {
		PBasedTable t = new PBasedTable();
		// A new table has no column list at all: null, not an empty one.
		assertNull(t.getColumns());
		PBasedModel a = new PBasedModel("T.A", "candle.fw.model.Attribute", "A");
		PBasedModel b = new PBasedModel("T.B", "candle.fw.model.Attribute", "B");
		b.putProperty("-16003", "B");
		t.addColumn(a);
		Array row = new Array();
		row.add("a1");
		t.addRow(row);
		Recorder r = new Recorder();
		// The listener is added with no context, so its events show @null. It is added after the
		// first column and row, so only the later column and the cell change are recorded.
		t.addPBasedTableListener(r);
		t.addColumn(b);
		t.setCell(0, 1, "b1");
		assertEquals("[column " + b + " @null, cell b1 @null]", r.seen.toString());
		// Column B is found by the name set in -16003. The pair's second holds its index, 1.
		assertEquals(new Integer(1), t.locateColumn("B").second);
		// A Row view looks cells up by column id, here T.B.
		assertEquals("b1", new PBasedTable.Row(t, t.getRow(0)).getProperty("T.B"));

		// The copy made with false has its own column list. Removing a from it shifts b1 to column
		// 0 there, while the original keeps both columns.
		PBasedTable copy = new PBasedTable(t, false);
		copy.removeColumn(a);
		assertEquals(1, copy.getColumnCount());
		assertEquals("b1", copy.getCell(0, 0));
		assertEquals(2, t.getColumnCount());
		// clear empties the rows only; the columns stay.
		t.clear();
		assertEquals(0, t.getRowCount());
		assertEquals(2, t.getColumnCount());
	}

	@Test
	public void treeFindsEachMatchingNodeOnceAndWalksItsPath() {
		PBasedTree tree = PBasedTree.createDummyTree("Root", "ROOT");
		PBasedModel n1 = new PBasedModel("n1", "N", "n1"), n2 = new PBasedModel("n2", "N", "n2");
		tree.addEdge(tree.getRootNode(), n1, null);
		tree.addEdge(n1, n2, null);
		PropertySet pattern = new PropertySet();
		pattern.putProperty("-1021", "N");
		// The pattern value N matches n1 and n2 but not the root, and each match is counted once,
		// giving 2.
		int found = 0;
		for (Enumeration e = tree.find(pattern); e.hasMoreElements(); e.nextElement())
			found++;
		assertEquals(2, found);
		// The path runs root, n1, n2, so it holds three nodes.
		assertEquals(3, tree.getPathForNode(n2).length);
		// The id n1 is already taken, so the generated id gets the suffix _1.
		assertEquals("n1_1", tree.generateUniqueElementId("n1"));
	}

	@Test
	public void attributesFormatReadAndCheckTheirValues() throws Exception {
		Locale saved = Locale.getDefault();
		// The expected grouping comma and decimal point assume the US locale. The finally block
		// puts the previous default back for other tests.
		Locale.setDefault(Locale.US);
		try {
			PBasedModel def = new PBasedModel("T.SIZE", "candle.fw.model.Attribute", "Size");
			def.putProperty("-16005", new Long(2));
			def.putProperty("-16016", new Long(2));
			def.putProperty("-16014", new Double(10000));
			Attribute size = (Attribute) Attribute.make(def);
			// 123450 formats as 1,234.50, so the stored value carries two implied decimals.
			// unFormat reverses this and reads "12.50" as 12.5.
			assertEquals("1,234.50", size.format(new Long(123450), false));
			assertEquals(new Double(12.5), size.unFormat("12.50"));
			// Read with two implied decimals, the stored 10000 is 100.00, which lies between the
			// two entries: 99.99 passes and 100.01 throws InvalidObjException.
			assertTrue(size.validate("99.99"));
			try {
				size.validate("100.01");
				fail("out of range");
			} catch (InvalidObjException expected) {
			}

			PBasedModel kinds = new PBasedModel("T.KIND", "candle.fw.model.Attribute", "Kind");
			kinds.putProperty("-16005", new Long(4));
			PropertySet enums = new PropertySet();
			enums.putProperty("I", new Attribute.EnumPair("I", "Monitoring"));
			kinds.putProperty("-16015", enums);
			Attribute kind = (Attribute) Attribute.makeWithoutTranslate(kinds);
			assertEquals("Monitoring", kind.format("I", false));
			assertEquals("I", kind.unFormat("Monitoring"));
		} finally {
			Locale.setDefault(saved);
		}
	}

	/** An integer attribute with an enumeration takes a user's entry of an enumeration text, and its printf mask formats. */
	@Test
	public void enumeratedIntegerTakesItsTextAndPrintfMaskFormats() throws Exception {
		PBasedModel def = new PBasedModel("T.STATE", "candle.fw.model.Attribute", "State");
		def.putProperty("-16005", new Long(2));
		PropertySet enums = new PropertySet();
		enums.putProperty("1", new Attribute.EnumPair("1", "Running"));
		def.putProperty("-16015", enums);
		PropertySet printf = new PropertySet();
		printf.putProperty("-16018", "%i users");
		def.putProperty("-16008", printf);
		Attribute state = (Attribute) Attribute.makeWithoutTranslate(def);
		// "Running" is not a number, but it is accepted because it is the text of enum value 1.
		assertTrue(state.validate("Running"));
		// The %i insert of the mask in -16018 takes the value 7.
		assertEquals("7 users", state.applyPrintf(new Long(7), false, true));
	}

	/** A leaf that was replaced leaves the leaf set when it is removed. */
	@Test
	public void replacedLeafIsRemovedFromTheLeaves() {
		PBasedTree tree = new PBasedTree();
		PBasedModel root = new PBasedModel("a", "N", "a"), leaf = new PBasedModel("b", "N", "b");
		PBasedModel renamed = new PBasedModel("c", "N", "c");
		tree.addNode(root);
		tree.addEdge(root, leaf, null);
		// After the replacement, c stands where leaf b was. Removing it must drop it from the leaf
		// set, leaving only the root, which now has no children.
		tree.replaceNode(leaf, renamed);
		tree.removeNode(renamed, true);
		assertEquals(1, tree.leafNodeCount());
		assertEquals(root, tree.leafNodes().nextElement());
	}

	/** A predicate value with a connector keeps its last term. */
	@Test
	public void connectedValueKeepsItsLastTerm() {
		ExpressionDefinition definition = new ExpressionDefinition();
		ExpressionList list = new ExpressionList();
		list.addPredicate(new ExpressionPredicate("VALUE", "#T.COUNT", "EQ", "10 AND 20", "AND"));
		definition.addExpression(list, "AND");
		PBased predicate = (PBased) ExpressionHelper.createExpressionSet(definition, false, false).elements().nextElement();
		// The AND of the value becomes *AND followed by *VALUE, and both terms, 10 and 20, remain.
		assertEquals("10 *AND *VALUE 20", predicate.getProperty("-17019"));
	}
}
