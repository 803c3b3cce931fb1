/*
 * Builds a dialog around a serialized panel whose handler is a RangeValuesPanelHandler, used to
 * edit a minimum and maximum pair. The constructor stores the state, model and attribute name,
 * then loads the panel, which hands them to the handler and fills its components from the state.
 * OK and Apply both validate the pair through the handler and, when it is valid, write the
 * components back into the state. OK then closes, while an invalid pair shows an error box and
 * leaves the dialog open. Cancel ends and closes the dialog, and cleanup drops every held
 * reference.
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

public class RangeDialog extends DialogAdapter
{
  private static Unit unit = null;

  static
  {
    unit = new Unit("RangeDialog", "candle.fw.pres.dialogs", "1.5");
  }

  public RangeDialog(Container fr, MutablePBased st, PBasedModel mod, String selAttr)
  {
    super(fr, true, 15, true);

    Function FUNCTION = unit.entry(entryOf.Public, "RangeDialog(Container, MutablePBased, PBasedModel, String)");

    bundle = KfwBundle.getBundle();
    msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
    this.frame = fr;
    this.state = st;
    this.model = mod;
    selectedAttr = selAttr;

    setTitle(bundle.getString("KFWz001465"));
    setResizable(true);

    setStatus(" ");


    // Must run after the fields above are set, because loadRangePanel passes state, model and
    // selectedAttr to the panel handler; when the panel cannot be loaded, nothing is added to the
    // client pane.
    rangePanel = loadRangePanel();
    if (rangePanel != null)
      getClientPane().add(rangePanel, BorderLayout.CENTER);

    // Centres the window from its reported size: a 460 by 350 window on a 1280 by 1024 screen is
    // placed at (410, 337).
    Dimension screenSize = dialog.getToolkit().getScreenSize();
    dialog.setSize(460, 350);
    dialog.setLocation((screenSize.width - getWindow().getSize().width) / 2,
        (screenSize.height - getWindow().getSize().height) / 2);

    FUNCTION.exit();
  }

  public void editOK( EditEvent ev )
  {
    Function FUNCTION = unit.entry(entryOf.Public, "editOK(EditEvent)");

    // The dialog closes only when validation passed; a failed check leaves it open with the values
    // still editable.
    if( editApply( ev,true ))
      editCancel( ev );

    FUNCTION.exit();
  }

  public void editApply( EditEvent ev )
  {
    Function FUNCTION = unit.entry(entryOf.Public, "editApply(EditEvent)");

    // The result is dropped because the error box is already shown inside, and Apply keeps the
    // dialog open either way.
    editApply( ev, true );

    FUNCTION.exit();
  }

  public boolean editApply( EditEvent ev, boolean interactvie )
  {
    Function FUNCTION = unit.entry(entryOf.Public, "editApply(EditEvent, boolean)");

    boolean result = true;

    CPanelHandler panelHandler = rangePanel.getClassHandler();

    // Without a handler there is nothing to check, so the result stays true and the state is not
    // touched.
    if( panelHandler != null )
    {
      if (!((RangeValuesPanelHandler)panelHandler).validateMinMaxValue())
      {
        JOptionPane.showMessageDialog(WindowAdapter.getFrame(rangePanel),
          msgBundle.getString("GAUGE_MIN_MAX_INVALID_MSG"), bundle.getString("KFWz001468"),
          JOptionPane.ERROR_MESSAGE);
        result = false;
      }
      else
      {
        ((RangeValuesPanelHandler)panelHandler).updateStateFromComponent();
      }
    }

    return (boolean) FUNCTION.exitFunction(result);
  }

  public void editCancel( EditEvent ev )
  {
    Function FUNCTION = unit.entry(entryOf.Public, "editCancel(EditEvent)");

    end();
    close();

    FUNCTION.exit();
  }

  public void editHelp( EditEvent ev )
  {
    Function FUNCTION = unit.entry(entryOf.Public, "editHelp(EditEvent)");

    HelpManager.loadTopic("kfw.dialog.gaugerange", null);

    FUNCTION.exit();
  }

  public void cleanup()
  {
    super.cleanup();

    if (rangePanel != null)
      rangePanel.cleanup();

    rangePanel = null;
    thePool = null;
    frame = null;
    bundle = null;
    msgBundle = null;
    state = null;
    model = null;
    selectedAttr = null;
  }

  private CPanel loadRangePanel()
  {
    Function FUNCTION = unit.entry(entryOf.Private, "loadSubRangesPanel()");

    rangePanel = (CPanel)KfwBundle.getBundle().getPanel("panels/RangeValuesPanel.ser", false);

    if (rangePanel != null)
    {
      CPanelHandler panelHandler = rangePanel.getClassHandler();

      // Order matters here: state, model and attribute reach the handler before
      // updateComponentFromState reads them into the panel's components.
      if (panelHandler != null)
      {
        ((RangeValuesPanelHandler)panelHandler).setState(state);
        ((RangeValuesPanelHandler)panelHandler).setModel(model);
        ((RangeValuesPanelHandler)panelHandler).setAttrFromContext(selectedAttr);
        ((RangeValuesPanelHandler)panelHandler).updateComponentFromState();
        panelHandler.setData(thePool);
      }
    }
    return (CPanel) FUNCTION.exitFunction(rangePanel);
  }


  // Data
  private Bundle bundle = null;
  private ResourceBundle msgBundle = null;
  private CPanel rangePanel = null;
  private Container frame = null;
  private PBasedPanelDataPool thePool = null;
  private MutablePBased state = null;
  private PBasedModel model = null;
  private String selectedAttr = null;
}
