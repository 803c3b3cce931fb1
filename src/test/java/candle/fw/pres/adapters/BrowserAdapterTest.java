package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BrowserAdapterTest {
	/** Text shown in the browser keeps Latin-1 as it is; characters above 0xFF become character references. */
	@Test
	public void processTextWritesWideCharactersAsReferences() {
		// é (0xE9) stays as it is; 中 (0x4E2D) becomes &#x4e2d;.
		assertEquals("<b>Caf\u00e9 &#x4e2d;&#x6587;</b>", BrowserAdapter.processText("<b>Caf\u00e9 \u4e2d\u6587</b>"));
	}
}
