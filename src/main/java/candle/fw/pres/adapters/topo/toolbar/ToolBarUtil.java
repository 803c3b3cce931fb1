/*
 * Looks up toolbar components by component name to enable or toggle them, and locates the frame
 * that owns a topology adapter's component, which QuickFind uses as its popup menu's owner.
 */
package candle.fw.pres.adapters.topo.toolbar;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.TopologyAdapter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.SwingUtilities;

public class ToolBarUtil
{
   private static final String C = FW_Globals.IBMCopyright;

   public static final Component findByName(Container c, String name)
   {
      // Searches only the container's direct children and returns the first whose name equals
      // name, or null; unnamed children are skipped.
      Component rc = null;
      int count = c.getComponentCount();

      for (int i = 0; i < count; i++)
      {
         Component c2 = c.getComponent(i);
         String n2 = c2.getName();

         if ((n2 != null) && (n2.equals(name)))
         {
            rc = c2;
            break;
         }
      }

      return rc;
   }

   public static final Component findToolbarComponentByName(TopologyAdapter adapter, String name)
   {
      return findByName((Container) adapter.getToolBarAdapter().getComponent(), name);
   }

   public static void enableToolbarComponent(TopologyAdapter adapter, String name, boolean isEnabled)
   {
      // Does nothing when no toolbar component has that name.
      Component c = findToolbarComponentByName(adapter, name);
      if (c != null)
      {
         c.setEnabled(isEnabled);
      }
   }

   public static void toggleToolbarComponent(TopologyAdapter adapter, String name)
   {
      Component c = findToolbarComponentByName(adapter, name);
      if (c != null)
      {
         c.setEnabled(! c.isEnabled()) ;
      }
   }


   public static final Frame getFrame(TopologyAdapter adapter)
   {
      Component comp= (Component) adapter.getComponent();
      Frame rc = null;
      try
      {
         // Stays null when there is no Frame ancestor or when the lookup throws.
         rc = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, comp);
      }
      catch (Exception ex)
      {
         //ignore
      }
      return rc;
   }

}
