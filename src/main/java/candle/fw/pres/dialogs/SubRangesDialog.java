/*
 * Shows a modal dialog that hosts a sub-ranges panel, loaded from a serialized panel resource, and
 * connects that panel's handler to the caller's state, model and selected attribute. When the user
 * applies, the handler first checks the min/max values. If the check fails, an error box appears
 * and the dialog stays open; if it passes, the handler copies component values into the state. OK
 * closes the dialog only after a successful apply, Cancel ends and closes it, and cleanup releases
 * the panel and drops every reference the dialog holds.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.WindowAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class SubRangesDialog extends DialogAdapter
{
  // tracing
  private static Unit unit = null;
  static
  {
    unit = new Unit("SubRangesDialog", "candle.fw.pres.dialogs", "1.4");  //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * create pane and add designer components
   */

  //=============================================================================
  //= SubRanges Panel
  //=============================================================================
  public SubRangesDialog( Container parent,
                          MutablePBased state,
                          PBasedModel model,
                          String selectedAttr )
  {
    super( parent, true, 15, true );

    Function fn = unit.entry(entryOf.Public, "SubRangesDialog(Container, MutablePBased)");

    bundle   = KfwBundle.getBundle();
    msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

    // These fields must be set before loadSubRangesPanel runs, because that method passes state,
    // model and selectedAttr to the panel handler; setting them later would hand the handler
    // nulls.
    this.frame = parent;
    this.state = state;
    this.model = model;
    this.selectedAttr = selectedAttr;

    // The title and status text come from the framework bundle by key, so they follow that
    // bundle's locale.
    setTitle(bundle.getString("KFWz001450"));

    setResizable(true);

    setStatus(bundle.getString("KFWz001451"));

    // Load sub-ranges panel and add to dialog's clientPane
    subRangesPanel = loadSubRangesPanel();
    // If the panel resource cannot be loaded, the dialog is still built and shown, but with an
    // empty client pane.
    if (subRangesPanel != null)
    {
      getClientPane().add(subRangesPanel,BorderLayout.CENTER);
    }

    // Only traces entry and exit; no listeners are added.
    registerComponentListeners();

    // Set dialog location
    Dimension screenSize = dialog.getToolkit().getScreenSize();

    int diagWidth = 460;
    int diagHeight = 510;

    // The size is fixed before the location is computed, because centering reads the window's
    // current size.
    dialog.setSize(diagWidth, diagHeight);

    // Centers the window on the screen. If getWindow() is the dialog just sized, a 1920x1080
    // screen gives ((1920-460)/2, (1080-510)/2) = (730, 285).
    dialog.setLocation((screenSize.width - getWindow().getSize().width)/2, (screenSize.height - getWindow().getSize().height)/2);

    fn.exit();
  }
  //=============================================================================

  //=============================================================================
  /**
   * registerComponentListeners
   */
  //=============================================================================
  public void registerComponentListeners()
  {
    Function fn = unit.entry(entryOf.Public, "registerComponentListeners()");
    fn.exit();
  }
  //=============================================================================

  //=============================================================================
  /**
   * deregisterComponentListeners
   */
  //=============================================================================
  public void deregisterComponentListeners()
  {
    Function fn = unit.entry(entryOf.Public, "deregisterComponentListeners()");
    fn.exit();
  }
  //=============================================================================

  //=============================================================================
  /**
   * editOK
   */
  //=============================================================================
  public void editOK(EditEvent e)
  {
    Function fn = unit.entry(entryOf.Public, "editOK(EditEvent)");
    // editApply returns false when the min/max check fails, so the dialog stays open for
    // correction; it closes only on valid input.
    if (editApply(e,true))
      editCancel(e);

    fn.exit();
  }
  //=============================================================================

  //=============================================================================
  /**
   * editApply
   */
  //=============================================================================
  public void editApply(EditEvent e)
  {
    Function fn = unit.entry(entryOf.Public, "editApply(EditEvent)");
    // The result is discarded: on invalid input the error box has already been shown and the
    // dialog stays open either way.
    editApply(e, true);
    fn.exit();
  }
  //=============================================================================

  //=============================================================================
  public boolean editApply(EditEvent e, boolean UpdateModel)
  {
    Function fn = unit.entry(entryOf.Public, "editApply(EditEvent, boolean)");
    boolean isValidInput = true;
    CPanelHandler handler = subRangesPanel.getClassHandler();
    // With no handler there is nothing to validate, so the method reports the input as valid.
    if ( handler != null ) {
      // The handler is cast to SubRangesPanelHandler, so any panel loaded here must carry that
      // handler class.
      if ( !((SubRangesPanelHandler)handler).validateMinMaxValue() ) {
        JOptionPane.showMessageDialog(
          WindowAdapter.getFrame(subRangesPanel),
          msgBundle.getString("GAUGE_MIN_MAX_INVALID_MSG"),
          bundle.getString("KFWz001469"),
          JOptionPane.ERROR_MESSAGE);
        isValidInput = false;
      } else {
        ((SubRangesPanelHandler)handler).updateStateFromComponent();
      }
    }
    // Returns the validity flag through the tracer so the exit trace records it.
    return fn.exitFunction(isValidInput);
  }
  //=============================================================================

  //=============================================================================
  /**
   * editCancel
   */
  //=============================================================================
  public void editCancel(EditEvent e)
  {
    Function fn = unit.entry(entryOf.Public, "editCancel(EditEvent)");
    // end() runs before close(), the same order TakeActionDialog uses.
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
    Function fn = unit.entry(entryOf.Public, "editHelp(EditEvent)");
    HelpManager.loadTopic("kfw.dialog.subranges", null);//$NON-NLS-1$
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
    // The superclass cleanup runs first, then the panel's own cleanup. The fields are nulled
    // afterwards so the dialog keeps nothing alive once it is discarded.
    super.cleanup();
    if (subRangesPanel != null)
      subRangesPanel.cleanup();
    subRangesPanel  = null;
    thePool    = null;
    frame      = null;
    bundle     = null;
    msgBundle   = null;
    state      = null;
    model      = null;
  }
  //=============================================================================

  //=============================================================================
  /**
   * loadSubRangesPanel
   * Attempts to load the designer for the sub-ranges panel
   */
  //=============================================================================
  private CPanel loadSubRangesPanel()
  {
    Function fn = unit.entry(entryOf.Private, "loadSubRangesPanel()");

    // Assigns the field directly and also returns it. The constructor then stores the same
    // reference again.
    subRangesPanel = KfwBundle.getBundle().getPanel("panels/SubRangesPanel.ser",false);
    if (subRangesPanel != null)
    {
      // Handler setup happens only when the panel loads and carries a handler; otherwise the panel
      // is returned unwired.
      CPanelHandler handler = (CPanelHandler)subRangesPanel.getClassHandler();
      if (handler != null)
      {
        ((SubRangesPanelHandler)handler).setState(state);
        ((SubRangesPanelHandler)handler).setModel(model);
        ((SubRangesPanelHandler)handler).setAttrFromContext(selectedAttr);
        ((SubRangesPanelHandler)handler).setDialog(this);
        // All four setters run before setData, so the handler already knows its state, model,
        // attribute and dialog when the data pool arrives.
        handler.setData(thePool);
      }
    }

    return (CPanel)fn.exitFunction(subRangesPanel);
  }
  //=============================================================================

  //=============================================================================
  // fields
  //=============================================================================
  private Bundle bundle = null;
  /**
   * Source of the GAUGE_MIN_MAX_INVALID_MSG text shown when validation fails.
   */
  private ResourceBundle msgBundle = null;
  /**
   * Holds the loaded panel, which is also where editApply looks up the handler.
   */
  private CPanel subRangesPanel;
  private PBasedPanelDataPool thePool;
  private MutablePBased state = null;
  private PBasedModel model = null;
  private Container frame;
  /**
   * Passed to the handler as the attribute taken from the calling context.
   */
  private String selectedAttr = null;
  //=============================================================================
}
