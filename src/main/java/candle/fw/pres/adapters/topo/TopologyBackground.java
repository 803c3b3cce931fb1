/*
 * Represents the view background as a topology object with a placeholder unique ID. Its type is
 * the product's background type ID, stored under "-1021" and read back by getType.
 */
package candle.fw.pres.adapters.topo;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.TopologyAdapter;

public class TopologyBackground extends ATopologyObject
{
   private static final String IBM_COPYRIGHT = FW_Globals.IBMCopyright;

   public TopologyBackground(TopologyAdapter topo)
   {
      putProperty(topo.getUniqueIdProperty(), "-?-");
      putProperty("-1021", topo.getProduct()
            .getViewBackgroundTypeID(topo));
   }

   /*
    * (non-Javadoc)
    * 
    * @see candle.fw.pres.adapters.topo.TopologyObject#getType()
    */
   public final String getType()
   {
      return (String) getProperty("-1021");
   }
}
