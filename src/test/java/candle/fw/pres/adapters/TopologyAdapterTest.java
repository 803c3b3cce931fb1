/*
 * Puts several kinds of viewer property into a TopologyAdapter's state, then reads them back
 * through a second adapter given that same state. These are a colour, a font, an enum and a number
 * of an attribute group, a number and a boolean. In between, it requires the TV_VIEWER_PROPERTIES
 * entry to hold only String or nested PBased values, whatever type each property had.
 */
package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;

import com.ibm.ps.reuse.data.RuColor;
import com.ibm.ps.reuse.data.RuFont;
import com.ibm.ps.tv.api.TvViewerProperties;

import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;

import org.junit.Test;

/** The viewer properties a topology view keeps in its state, in a form a saved workspace can hold. */
public class TopologyAdapterTest {
	@Test
	public void viewerPropertiesKeptInTheStateComeBack() {
		TopologyAdapter a = new TopologyAdapter();
		a.setState(new PBasedModel());
		a.getState().putProperty("-5604", "kfw");
		TvViewerProperties vp = a.getStateViewerProperties();
		vp.setColor("bkg.color", new RuColor(Color.yellow));
		vp.setFont("f.text.node", new RuFont("Dialog", Font.BOLD, 14));
		vp.getAttributes("label.node").getEnum("wrap").setValue(2);
		vp.getAttributes("label.node").setNumber("width", 160);
		vp.setNumber("table.autoMode", -1);
		vp.setBoolean("locked", true);
		a.putStateViewerProperties(vp);
		PBased kept = (PBased) a.getState().getProperty("TV_VIEWER_PROPERTIES");
		for (Enumeration e = kept.propertyNames(); e.hasMoreElements();) {
			Object v = kept.getProperty((String) e.nextElement());
			// No Color, Font or number object is kept as it is; each value has become a String or
			// a nested PBased.
			assertTrue(v instanceof String || v instanceof PBased);
		}
		TopologyAdapter b = new TopologyAdapter();
		// b is given a's state and nothing else, so every value read back comes from what the
		// state holds.
		b.setState(a.getState());
		TvViewerProperties back = b.getStateViewerProperties();
		assertEquals(Color.yellow.getRGB(), back.getColor("bkg.color").getRGB());
		assertEquals(new Font("Dialog", Font.BOLD, 14), back.getFont("f.text.node"));
		assertEquals(2, back.getAttributes("label.node").getEnum("wrap").getValue());
		assertEquals(160, back.getAttributes("label.node").getNumber("width"), 0);
		// A negative number comes back unchanged.
		assertEquals(-1, back.getNumber("table.autoMode"), 0);
		assertTrue(back.getBoolean("locked"));
	}
}
