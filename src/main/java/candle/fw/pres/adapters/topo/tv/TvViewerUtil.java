/*
 * Binds keystrokes to viewer commands. applyKeyboardAccelerators registers five accelerators: fit
 * to window, zoom in, zoom out, and layer commands for node labels and link labels. Each one goes
 * through kbdAccelerator, which reads the keystroke description from the topology adapter's
 * resource bundle. It then executes a keyboard-accelerator command that pairs that keystroke with
 * the target command on the given viewer.
 */
package candle.fw.pres.adapters.topo.tv;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.TopologyAdapter;

import com.ibm.ps.tv.api.ITvViewer;
import com.ibm.ps.tv.api.cmd.ATvCmd;
import com.ibm.ps.tv.api.cmd.TvGraphicFitToWindow;
import com.ibm.ps.tv.api.cmd.TvGraphicKeyboardAccelerator;
import com.ibm.ps.tv.api.cmd.TvGraphicLayer;
import com.ibm.ps.tv.api.cmd.TvGraphicZoomIn;
import com.ibm.ps.tv.api.cmd.TvGraphicZoomOut;

import javax.swing.KeyStroke;

public class TvViewerUtil {
   private static final String C = FW_Globals.IBMCopyright;

   //////////////////////////////////////////////////////////////////////////////////////

   private final static void kbdAccelerator(ITvViewer view, String keycode, ATvCmd cmd) {
      // The bundle entry holds a KeyStroke description string
      KeyStroke ks =
         KeyStroke.getKeyStroke(
            TopologyAdapter.getBundle().getString(keycode)
            );
      // Registration is itself a viewer command, so every keystroke and command pair passes
      // through the viewer's normal command path.
      view.executeCmd(new TvGraphicKeyboardAccelerator(ks, cmd));
   }

   //////////////////////////////////////////////////////////////////////////////////////

   public static final void applyKeyboardAccelerators(ITvViewer view) {
      kbdAccelerator(view, "KFWtvK01", new TvGraphicFitToWindow());
      kbdAccelerator(view, "KFWtvK02", new TvGraphicZoomIn());
      kbdAccelerator(view, "KFWtvK03", new TvGraphicZoomOut());
      kbdAccelerator(view, "KFWtvK04", new TvGraphicLayer(TvGraphicLayer.NODE_LABELS, -1));
      kbdAccelerator(view, "KFWtvK05", new TvGraphicLayer(TvGraphicLayer.LINK_LABELS, -1));
   }
   /* END: applyKeyboardAccelerators() */

   //////////////////////////////////////////////////////////////////////////////////////
}
