package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedModel;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * <code>ICEBrowserDialog</code> manages a browser within a dialog window.
 */
public class ICEBrowserDialog extends JDialog {

   /**
    * Trace unit for this class; each public method opens a Function on it and exits that Function
    * before returning.
    */
   static Unit unit = null;

   static {
      unit = new Unit("ICEBrowserDialog", "candle.fw.pres.adapters", "1.7");
   }

   static private final String IBMCopyright = FW_Globals.IBMCopyright;

   private BrowserAdapter browser;
   private ToolBarAdapter toolBar;
   private PBasedModel.Listener propertyListener;

   /**
    * Constructs a modal browser dialog using the supplied information.
    * 
    * @param title  The title to give the dialog window.
    * @param url    The URL used as the initial "home" location.
    */
   public ICEBrowserDialog(String title, String url) {
      this(title, url, false);
   }

   /**
    * Constructs a modal browser dialog using the supplied information.
    * 
    * @param title       The title to give the dialog window.
    * @param url         The URL used as the initial "home" location.
    * @param renderAsText  Render the URL as simple text with or without formatting.
    */
   public ICEBrowserDialog(String title, String url, boolean renderAsText) {
      // A null owner Frame leaves the dialog unowned, and true makes it modal, so showing it
      // blocks the caller until it is hidden or closed.
      super((Frame) null, title, true);

      Function fcn = unit.entry(entryOf.Public, "ICEBrowserDialog(String,String)");

      // Register window listener to check if window is being closed: the closed window is disposed.
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      // On closing, the browser's component listeners are deregistered before the browser is
      // ended. Once the window has been closed and disposed, this listener removes itself from it.
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent we) {
            browser.deregisterComponentListeners();
            browser.end();
         }

         public void windowClosed(WindowEvent we) {
            we.getWindow().removeWindowListener(this);
         }
      });

      // Create/initialize the browser
      if (browser == null) {
         // Any exception while building is traced and swallowed. The constructor still returns,
         // possibly with no browser content, toolbar or size set.
         try {
            browser = new BrowserAdapter(url);
            browser.setHomeURL(url);
            browser.registerComponentListeners();

            // Build dialog interface
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add((Component) browser.getComponent(), BorderLayout.CENTER);

            // Load URL
            if (renderAsText) {
               // Render as text
               browser.renderText(url);
               this.setTitle(title);
            } else {
               // Render as browser
               browser.updateComponentFromState();

               // The mini toolbar is added only in browser mode; text mode shows the content
               // alone.
               toolBar = browser.buildMiniToolBar();
               getContentPane().add((Component) toolBar.getComponent(), BorderLayout.NORTH);
            }

            // Center dialog on screen
            Toolkit tk = getToolkit();
            Dimension ss = tk.getScreenSize();
            // The dialog takes three quarters of each screen dimension and is centred. For
            // example, a 1920 by 1080 screen gives 1440 by 810 at 240, 135. The division runs
            // before the multiplication, so a dimension not divisible by 4 is rounded down first.
            setSize((ss.width / 4) * 3, (ss.height / 4) * 3);
            setLocation(((ss.width - getSize().width) / 2), ((ss.height - getSize().height) / 2));
         } catch (Exception ex) {
            fcn.print(ex, true);
         }
      }
      fcn.exit();
   }

   /**
    * Used to load the provided URL, reusing the window instead of creating new
    * ones.
    * 
    * @param url
    *            URL to load
    */
   public void gotoLocation(String url) {
      Function fcn = unit.entry(entryOf.Public, "gotoLocation()");

      browser.setHomeURL(url);
      browser.gotoLocation(url);
      fcn.exit();
   }

   /** 
    * Bring dialog to the front.
    * Handle case where dialog was explicitly visible=false, or closed (visible=false).
    */
   public void activate() {
      Function fcn = unit.entry(entryOf.Public, "activate()");

      // A dialog that is hidden or closed is shown again before it is raised; one already showing
      // is only brought to the front.
      if (isShowing() == false) {
         setVisible(true);
      }
      toFront();

      fcn.exit();
   }

   /**
    * Perform cleanup.
    */
   public void cleanup() {
      Function fcn = unit.entry(entryOf.Public, "cleanup()");

      // browser stays null when construction threw before it was assigned, so cleanup skips it.
      if (browser != null) {
         browser.cleanup();
      }
      fcn.exit();
   }
}
