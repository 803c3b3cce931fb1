package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ResourceGroupTest {

	/** A named group takes its texts from the bundle; texts set on it win, and a copy has its own. */
	@Test
	public void textsFromBundleAndOverrides() {
		ResourceGroup group = new ResourceGroup("BACK_ARROW");
		assertEquals("Backward", group.getText());
		// "_S" resolves to the same text; "_L" has none, so it gives null.
		assertEquals("Backward", group.getText("_S"));
		assertNull(group.getText("_L"));
		assertNotNull(group.getIcon());

		// The deep copy keeps its own texts: setting one on the copy leaves the group's unchanged.
		ResourceGroup copy = (ResourceGroup) group.cloneDeep();
		copy.setText("Back");
		assertEquals("Back", copy.getText());
		assertEquals("Backward", group.getText());
		assertNotSame(group, copy);
	}

	/** Texts resolve KEY_TEXT first, then the key; art that isn't shipped is a blank image. */
	@Test
	public void stringsAndMissingArt() {
		assertEquals("Cancel", ResString.getString("CANCEL"));
		assertEquals("History Collection Configuration", ResString.getString("HCONFIG_DLG_TITLE"));
		assertNotNull(ResImage.getImage("BACK_ARROW"));
	}
}
