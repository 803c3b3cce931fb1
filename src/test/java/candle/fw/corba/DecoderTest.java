/*
 * Checks that a PropertySet comes back from Encoder.objectToAny, a CDR codec's bytes and
 * Decoder.anyToObject with its strings, numbers, arrays, jgl Array, table, graph, empty
 * PBasedArray and a serialized User intact. A second test checks that a serialized object of a
 * class the encoder does not send fails with BAD_PARAM. Each test first initialises the ORB
 * through ORBHolder.
 */
package candle.fw.corba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.User;

import com.objectspace.jgl.Array;

import java.util.Enumeration;
import java.util.UUID;

import org.junit.Test;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactoryHelper;
import org.omg.IOP.ENCODING_CDR_ENCAPS;
import org.omg.IOP.Encoding;

public class DecoderTest {

	@Test
	public void encodedPropertySetSurvivesCodecBytes() throws Exception {
		// CDR encapsulation, version 1.2, from the ORB's CodecFactory, so the Any is turned into
		// bytes and read back rather than handed straight to the decoder.
		Codec codec = CodecFactoryHelper.narrow(ORBHolder.initORB(null).resolve_initial_references("CodecFactory"))
			.create_codec(new Encoding(ENCODING_CDR_ENCAPS.value, (byte) 1, (byte) 2));
		PBasedTable table = new PBasedTable(new Array(new Object[] { "NODE", "CPU" }));
		table.addRow(new Array(new Object[] { "Primary:ALPHA:NT", Integer.valueOf(12) }));
		table.addRow(new Array(new Object[] { "Primary:BRAVO:NT", Integer.valueOf(57) }));
		table.addRow(new Array()); // an empty row is not sent
		PBasedGraph graph = new PBasedGraph();
		graph.addNode("a");
		graph.addNode("b");
		graph.addEdge("a", "b", "a-b");
		PropertySet set = new PropertySet();
		set.putProperty("text", "Grüße");
		set.putProperty("long", Long.valueOf(7));
		set.putProperty("names", new String[] { "x", "é" });
		set.putProperty("list", new Array(new Object[] { "one", Double.valueOf(2.5) }));
		set.putProperty("table", table);
		set.putProperty("graph", graph);
		set.putProperty("row", new PBasedArray());
		set.putProperty("user", new Serialized(new User("sysadmin")));

		// The Any is encoded to bytes and decoded again before the Decoder rebuilds the objects.
		PropertySet back = (PropertySet) Decoder.anyToObject(codec.decode(codec.encode(Encoder.objectToAny(set))));

		assertEquals("Grüße", back.getProperty("text"));
		assertEquals(Long.valueOf(7), back.getProperty("long"));
		assertArrayEquals(new String[] { "x", "é" }, (String[]) back.getProperty("names"));
		assertEquals(set.getProperty("list"), back.getProperty("list"));
		PBasedTable t = (PBasedTable) back.getProperty("table");
		assertEquals(table.getColumns(), t.getColumns());
		// Of the three rows added, only the two non-empty ones come back.
		assertEquals(2, t.getRowCount());
		// A decoded row is a PBasedArray, so its container is compared with the jgl Array that was
		// added.
		assertEquals(table.getRow(1), ((PBasedArray) t.getRow(1)).getContainer());
		Enumeration nodes = ((PBasedGraph) back.getProperty("graph")).getNodes();
		assertEquals("a", nodes.nextElement());
		assertTrue(((PBasedGraph) back.getProperty("graph")).getEdges("a", "b").hasMoreElements());
		assertTrue(back.getProperty("row") instanceof PBasedArray);
		// The wrapped User comes back as the User itself, compared by equals.
		assertEquals(new User("sysadmin"), back.getProperty("user"));
	}

	@Test
	public void serializedObjectOfAClassTheEncoderDoesNotSendIsRefused() {
		ORBHolder.initORB(null);
		try {
			// No codec here: the Any goes straight from Encoder to Decoder.
			Decoder.anyToObject(Encoder.objectToAny(new Serialized(new UUID(1, 2))));
			fail("a serialized java.util.UUID was read");
		} catch (org.omg.CORBA.BAD_PARAM e) {
			// The decoder's BAD_PARAM carries the java.io.InvalidClassException that refused the
			// UUID class.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to read serialized object: java.io.InvalidClassException"));
		}
	}

	/** An object the encoder sends serialized ("-2051"). */
	static class Serialized extends PropertySet implements candle.fw.model.SerializablePBased {
		Serialized(Object o) {
			putProperty("-2051", o);
		}
	}
}
