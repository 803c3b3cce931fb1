/*
 * Toolbar zoom slider for a viewer, named so ToolBarUtil can find it, half as wide as the base
 * slider, with height and insets taken from CommonUI.
 */
package candle.fw.pres.adapters.topo.toolbar;

import candle.fw.FW_Globals;

import com.ibm.ps.tv.api.ITvViewer;
import com.ibm.ps.tv.apputil.TvZoomSlider;

import java.awt.Dimension;
import java.awt.Insets;

public class ZoomSlider extends TvZoomSlider
{
   private static final String C = FW_Globals.IBMCopyright;

   public static final String NAME = ZoomSlider.class.getName();

   public ZoomSlider(ITvViewer viewer)
   {
      super(viewer, true, new TvZoomSlider.Home(viewer, false, false));
      setName(NAME);
      CommonUI.applyCommonAttributes(this);
   }

   public Dimension getPreferredSize()
   {
      Dimension rc = super.getPreferredSize();
      return new Dimension(rc.width/2, CommonUI.myH());
   }

   public Dimension getMaximumSize()
   {
      // Keeps the slider from stretching beyond its preferred size in the toolbar.
      return getPreferredSize();
   }

   public Insets getInsets()
   {
      return CommonUI.myInsets();
   }
}
