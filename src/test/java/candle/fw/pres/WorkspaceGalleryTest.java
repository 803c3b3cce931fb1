/*
 * Checks that adding a thumb nail whose -1020 id is already in the gallery replaces the old one in
 * its slot, and that the new one takes over the old one's switching properties.
 */
package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import candle.fw.model.PropertySet;

import org.junit.Test;

/** A thumb nail the server sends replaces the gallery's own in its place, keeping what it switches to. */
public class WorkspaceGalleryTest {
	@Test
	public void replacedThumbNailKeepsPlaceAndSwitchingProperties() {
		WorkspaceGallery gallery = new WorkspaceGallery();
		PropertySet first = workspace("A"), second = workspace("B");
		gallery.addThumbNail(new ThumbNail(first));
		gallery.addThumbNail(new ThumbNail(second));
		ThumbNail sent = new ThumbNail(workspace("A"));
		// With its own switching properties cleared, the only way sent can end up holding first is
		// by taking it from the thumb nail it replaces.
		sent.setSwitchingProperties(null);
		gallery.addThumbNail(sent);
		assertEquals(2, gallery.size());
		// The replacement keeps the first slot rather than moving to the end.
		assertEquals("A", gallery.getIDList().at(0));
		assertSame(sent, gallery.getThumbNail("A"));
		assertSame(first, sent.getSwitchingProperties());
	}

	private static PropertySet workspace(String id) {
		PropertySet p = new PropertySet();
		p.putProperty("-1020", id);
		p.putProperty("-1022", "Workspace " + id);
		return p;
	}
}
