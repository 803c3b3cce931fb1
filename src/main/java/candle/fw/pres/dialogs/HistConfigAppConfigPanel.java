package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.adapters.HistConfigEditAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Edit adapter for one history configuration card: wraps a serialized panel and, on activation,
 * loads the edit model into it and shows card 1 of the owning adapter.
 */
public class HistConfigAppConfigPanel extends EditAdapter
{
  public static final String IBMCopyright = FW_Globals.IBMCopyright; // $NON-NLS-1$

  private static final Bundle bundle = KfwBundle.getBundle();

  static Unit unit = null;
  static
  {
        unit = new Unit( "HistConfigAppConfigPanel", //$NON-NLS-T$
              "candle.fw.pres.dialogs", "1.2"); //$NON-NLS-T$ //$NON-NLS-V$
  }

  // HistConfigEditAdapter reference...
  HistConfigEditAdapter   editAdapter;

  // Private member variables...
  CPanel                  basePanel;
  JPanel                  basePane,
                          tablePanel;
  JScrollPane             scrollPane;
  JLabel                  msgArea;
  JTable                  appTable;

 /**
  * This is the basic constructor for the <code>HistConfigAppConfigPanel</code>
  * class.
  */
  public HistConfigAppConfigPanel(HistConfigEditAdapter editAdapter)
  {
    Function function;
    // Entry is traced but only the panel load follows; a missing resource leaves basePanel as
    // whatever getPanel returns, which activate and getComponent then use.
    function = unit.entry( entryOf.Public,
                           "HistConfigAppConfigPanel()"); //$NON-NLS-T$

    // Save references...
    this.editAdapter = editAdapter;

    // Create the panel..
    basePanel = bundle.getPanel( "panels/HistConfigAppConfigPanel.ser", false); //$NON-NLS-T$

    function.exit();
    return;
  }

  /*
   * Callback to tell this PropertyEditor that it has been activated, and
   * to perform the necessary layout and/or updates
   */
  public void activate()
  {
    // The first activation goes through the superclass; later activations only push the edit model
    // back into the panel.
    if (!isActive())
    {
      super.activate();
    }
    else
    {
      updateFromEditModel();
    }

    // Runs on every activation, after data is set, so the panel sees freshly loaded data.
    basePanel.afterDataLoaded();
    editAdapter.flipCard(1);
  }

  public Component getComponent()
  {
    return basePanel;
  }

  public void updateFromEditModel()
  {
    basePanel.setData(getEditModel());
  }

  public void updateModelFromComponent()
  {
    // The returned data is discarded; the panel itself writes into its model.
    basePanel.getData();
  }

  /*
   * Do some cleanup - help garbage collection keep memory to minimum
   */
  public void cleanup()
  {
    // After this, activate and getComponent would fail on the nulled references.
    super.cleanup();
    editAdapter = null;
    basePanel = null;
  }
}
