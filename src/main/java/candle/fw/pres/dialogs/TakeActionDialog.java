/*
 * Shows a dialog that embeds the Take Action adapter's layout component. The adapter is configured
 * here from a fresh model and the workspace found in the caller's table. Construction throws
 * FailedOperationException if adapter setup fails or yields no component, so callers never receive
 * a half-built dialog. OK and Cancel both just end and close the dialog. cleanup deregisters the
 * adapter's listeners, cleans up the adapter and drops references.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBasedModel;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.TakeActionAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Hashtable;

/**
 * This is the main dialog for the Take Action function.
 */
public class TakeActionDialog extends DialogAdapter
{
  //=============================================================================
  // tracing
  //=============================================================================
  private static Unit unit = null;
  static
  {
    unit = new Unit("TakeActionDialog", "candle.fw.pres.dialogs", "1.1"); //$NON-NLS-1$ //$NON-NLS-2$
  }
  //=============================================================================

  //=============================================================================
  // constructor
  //=============================================================================
  public TakeActionDialog(Container parent, String title, Hashtable tbl)
  {
    super(parent, true, 11, false);
    Function fn = unit.entry(entryOf.Public, "TakeActionDialog(Container,String,Hashtable)"); //$NON-NLS-1$

    // The table must hold a Workspace under "WORKSPACE". A missing key leaves the workspace null,
    // which is then passed to the adapter; a value of another type throws ClassCastException.
    workspace = (Workspace) tbl.get("WORKSPACE");

    setTitle(title);
    // The size is set before centering because the location is computed from the window's size. If
    // getWindow() is this dialog, a 1280x1024 screen gives ((1280-500)/2, (1024-450)/2) = (390,
    // 287).
    setSize(new Dimension(500,450));

    // Show a resizable dialog
    setResizable(true);

    // start up the Take Action panel
    Component panel = loadPanel();
    if (panel != null)
    {
      getClientPane().add(panel,BorderLayout.CENTER);

      // Set dialog location
      Dimension screenSize = dialog.getToolkit().getScreenSize();
      dialog.setLocation((screenSize.width - getWindow().getSize().width)/2, (screenSize.height - getWindow().getSize().height)/2);
      fn.exit();
    }
    else
    {
      if (fn.isTracing(classOf.Error))
      {
        fn.print("Error: Construction of Take Action dialog has failed");
      }
      // Reached only when the adapter returns no layout component. The error trace is printed
      // before the throw, and only when error tracing is on.
      throw new FailedOperationException();
    }
  }
  //=============================================================================

  //=============================================================================
  /**
   * editOK
   */
  //=============================================================================
  public void editOK(EditEvent e)
  {
    Function fn = unit.entry(entryOf.Public, "editOK(EditEvent)");   //$NON-NLS-1$
    // OK applies nothing of its own and behaves exactly like Cancel.
    editCancel(e);
    fn.exit();
  }
  //=============================================================================

  //=============================================================================
  /**
   * editCancel
   */
  //=============================================================================
  public void editCancel(EditEvent e)
  {
    Function fn = unit.entry(entryOf.Public, "editCancel(EditEvent)");   //$NON-NLS-1$
    end();
    close();

    fn.exit();
  }
  //=============================================================================

  //=============================================================================
  /**
   * editHelp
   */
  //=============================================================================
  public void editHelp(EditEvent e)
  {
    Function fn = unit.entry(entryOf.Public, "editHelp(EditEvent)");  //$NON-NLS-1$
    HelpManager.loadTopic("kfw.dialog.takeaction", null);    //$NON-NLS-1$
    fn.exit();
  }
  //=============================================================================

  //=============================================================================
  /**
   * cleanup
   */
  //=============================================================================
  public void cleanup()
  {
    super.cleanup();
    // The adapter is deregistered before cleanup, in the reverse order of loadPanel's initialize
    // and register.
    if (adapter != null) {
      adapter.deregisterComponentListeners();
      adapter.cleanup();
    }
    workspace = null;
    adapter   = null;
  }
  //=============================================================================

  //=============================================================================
  /**
   * loadPanel
   */
  //=============================================================================
  private Component loadPanel()
  {
    Function fn = unit.entry(entryOf.Private, "loadPanel()");  //$NON-NLS-1$

    // The adapter is stored in the field before setup begins, so cleanup can still reach it.
    adapter = new TakeActionAdapter();
    try
    {
      adapter.setWorkspace(workspace);
      adapter.setHeader(null);
      // Button index 1 of the inherited button panel is handed to the adapter as its send button.
      adapter.setSendButton(buttonPanel.getButton(1));
      // The model's properties, keyed by numeric-string ids, are filled in before initialize
      // receives the model.
      PBasedModel model = new PBasedModel("candle.fw.pres.adapters.TakeActionAdapter");
      model.putProperty("-1022","TakeAction");
      model.putProperty("-1021A","kfw.TakeActionAdapter");
      model.putProperty("-1029",new PBasedModel());
      adapter.initialize(model);
      adapter.setPopupEnabled(false);
      // Listeners are registered only after initialize; cleanup removes them again.
      adapter.registerComponentListeners();
    }
    catch (Exception e)
    {
      if (fn.isTracing(classOf.Error))
      {
        fn.print("Error: Initialization of TakeAction adapter has failed; EXCEPTION: "+e);//$NON-NLS-1$
      }
      // Any setup exception becomes a FailedOperationException. The original exception appears
      // only in the error trace.
      throw new FailedOperationException();
    }

    return (Component) fn.exitFunction((Component) adapter.getLayoutComponent());
  }
  //=============================================================================

  // instance variables
  private transient Bundle bundle = KfwBundle.getBundle();
  private transient Workspace workspace= null;
  private transient TakeActionAdapter adapter = null;
}
