package candle.fw.resources;

import static org.junit.Assert.assertEquals;

import java.util.ResourceBundle;
import org.junit.Test;

public class KfwBundleTest
{
    // One row from each _fwM table; a table that loadMap misses, or that is too big to compile,
    // fails here.
    @Test
    public void servesTheRowsOfEveryTable()
    {
        ResourceBundle b = new KfwBundle();
        // Each key comes from a different table, so a MissingResourceException from getString
        // points at the table that was not loaded.
        assertEquals("Situations", b.getString("CHANNEL_ADAPTER_SIT"));
        assertEquals("EIB Change Log", b.getString("KFW_6357_1_1000"));
        assertEquals(" <Protected Members> ", b.getString("PROTECTED_MEMBERS"));
        assertEquals("Advanced Filters", b.getString("KFWz303083"));
    }
}
