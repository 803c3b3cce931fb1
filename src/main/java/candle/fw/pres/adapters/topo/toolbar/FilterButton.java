package candle.fw.pres.adapters.topo.toolbar;

import candle.fw.FW_Globals;
import candle.fw.pres.ActionAdapter;

import javax.swing.ImageIcon;

/**
 * An {@link candle.fw.pres.ActionAdapter } that is used
 * with a {@link candle.fw.pres.adapters.topo.toolbar.FilterButtonGroup } to implement
 * a typical toolbar behavior for filters.  It is just configuration data for
 * the {@link candle.fw.pres.adapters.topo.toolbar.FilterButtonGroup }.
 */

public class FilterButton extends ActionAdapter
{
   private static final String C = FW_Globals.IBMCopyright;

   public FilterButton( String text, ImageIcon icon, long statusValue )
   {
      // The action carries only text, an icon and the status value; FilterButtonGroup turns it
      // into a toggle button on the toolbar.
      super( null, 10000, text, icon );
      statusValue_ = statusValue;
      return;
   }

   /**
    * For a threshold button this is the threshold value, for a status button it is the status
    * code; the group filters and persists on it.
    */
   public final long getStatusValue()
   {
      return statusValue_;
   }

   private long  statusValue_;

}//FilterButton
