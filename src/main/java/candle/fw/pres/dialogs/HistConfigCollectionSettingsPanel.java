/*
 * Builds one edit page as a tab pane holding three panels loaded from the bundle: basic
 * collection, distribution and filter. The constructor lays everything out at once, and later
 * calls reuse those panels. The same edit model is pushed into all three tabs by
 * updateFromEditModel, and edits are pulled back from each by updateModelFromComponent. On
 * activation, a one-shot flag in the pool can bring the basic tab to the front. After that, the
 * owning edit adapter is told to flip its card.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.adapters.HistConfigEditAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class HistConfigCollectionSettingsPanel extends EditAdapter
{
  public static final String IBMCopyright = FW_Globals.IBMCopyright; // $NON-NLS-1$

  private static final Bundle bundle = KfwBundle.getBundle();

  static Unit unit = null;
  static
  {
        unit = new Unit( "HistConfigCollectionSettingsPanel", //$NON-NLS-T$
              "candle.fw.pres.dialogs", "1.6"); //$NON-NLS-T$ //$NON-NLS-V$
  }

  // HistConfigEditAdapter
  HistConfigEditAdapter   editAdapter;

  // Private member variables...
  JPanel                  basePane;
  JTabbedPane             tabbedPane;
  CPanel                  basicPanel;
  CPanel                  distPanel;
  CPanel                  filterPanel;

 /**
  * This is the basic constructor for the <code>HistConfigCollectionSettingsPanel</code>
  * class.
  */
  public HistConfigCollectionSettingsPanel(HistConfigEditAdapter editAdapter)
  {
    // Layout is built eagerly here, so tabbedPane and the three panels exist before activate or
    // the update methods touch them.
    Function function;

    function = unit.entry( entryOf.Public,
                           "HistConfigCollectionSettingsPanel(HistCOnfigEditAdapter)"); //$NON-NLS-T$

    // Save references...
    this.editAdapter = editAdapter;

    // Build the panel...
    doLayout();

    function.exit();
    return;
  }

  /*
   * Callback to tell this PropertyEditor that it has been activated, and
   * to perform the necessary layout and/or updates
   */
  public void activate()
  {
    // The first activation defers to the base class; every later activation refreshes all three
    // tabs from the current edit model instead.
    if (!isActive())
    {
      super.activate();
    }
    else
    {
      updateFromEditModel();
    }

    if (getEditModel() instanceof PBasedPanelDataPool)
    {
      PBasedPanelDataPool pool = (PBasedPanelDataPool)getEditModel();

      // A missing flag counts as true, so the first activation on a fresh pool selects the basic
      // tab. Writing false back means later activations keep whichever tab the user chose.
      boolean bringToTop = ((Boolean)pool.getProperty("BRING_BASIC_TO_TOP", new Boolean(true))).booleanValue(); // $NON-NLS-T$
      if (bringToTop)
      {
        pool.putProperty("BRING_BASIC_TO_TOP", new Boolean(false)); // $NON-NLS-T$
        tabbedPane.setSelectedComponent(basicPanel);
      }
    }

    editAdapter.flipCard(2);
  }

  public Component getComponent()
  {
    return basePane;
  }

  private void doLayout()
  {
    Function function;
    Object unused = null;
    int panelCount = 0;

    function = unit.entry( entryOf.Public,
                           "doLayout()"); //$NON-NLS-T$

    basePane = new JPanel(new BorderLayout());

    tabbedPane = new JTabbedPane();
    // A zero minimum size lets the enclosing layout shrink this pane as far as it needs.
    basePane.setMinimumSize(new Dimension());
    basePane.add(tabbedPane, BorderLayout.CENTER);

    basicPanel  = bundle.getPanel( "panels/HistConfigBasicCollectionPanel.ser", false); // $NON-NLS-T$
    distPanel   = bundle.getPanel( "panels/HistConfigDistributionPanel.ser", false);    // $NON-NLS-T$
    filterPanel = bundle.getPanel( "panels/HistConfigFilterPanel.ser",  false);         // $NON-NLS-T$

    // Tabs go in at consecutive indices 0, 1 and 2 through panelCount, and setTitleAt must use the
    // same index that was just passed to add.
    tabbedPane.add(basicPanel, panelCount);
    tabbedPane.setTitleAt(panelCount, bundle.getString("HC2_C_TAB")); // $NON-NLS-T$
    panelCount++;

    tabbedPane.add(distPanel, panelCount);
    tabbedPane.setTitleAt(panelCount, bundle.getString("HC2_D_TAB")); // $NON-NLS-T$
    panelCount++;

    tabbedPane.add(filterPanel, panelCount);
    tabbedPane.setTitleAt(panelCount, bundle.getString("HC2_F_TAB")); // $NON-NLS-T$

    function.exit();
    return;
  }
  
  public void updateFromEditModel()
  {
    // All three tabs receive the very same model object from getEditModel.
    basicPanel.setData(getEditModel());
    distPanel.setData(getEditModel());
    filterPanel.setData(getEditModel());
  }

  public void updateModelFromComponent()
  {
    basicPanel.getData();
    distPanel.getData();
    filterPanel.getData();
  }

  /*
   * Do some cleanup - help garbage collection keep memory to minimum
   */
  public void cleanup()
  {
    super.cleanup();
   
    editAdapter = null;

    // Each field is checked for null before use. The three panels are emptied and cleaned up but
    // stay referenced, while tabbedPane and basePane are also set to null.
    if (basicPanel != null)
    {
      basicPanel.removeAll();
      basicPanel.cleanup();
    }
    if (distPanel != null)
    {
      distPanel.removeAll();
      distPanel.cleanup();
    }
    if (filterPanel != null)
    {
      filterPanel.removeAll();
      filterPanel.cleanup();
    }
    if (tabbedPane != null)
    {
      tabbedPane.removeAll();
      tabbedPane = null;
    }
    if (basePane != null)
    {
      basePane.removeAll();
      basePane = null;
    }
  }
}
