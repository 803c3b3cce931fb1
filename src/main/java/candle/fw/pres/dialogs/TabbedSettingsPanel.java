/*
 * Abstract base for tabbed settings panels. The owner supplies an edit definition, a state and a
 * title, and subclasses must copy values between their components and that state in both
 * directions. Construction changes the shared look-and-feel default for tab insets. addTab hides
 * each newly added component and then re-applies the current selection. cleanup removes all tabs
 * and drops the edit definition and state.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.JTabbedPane;
import javax.swing.UIManager;

/**
 * Abstract class providing a template for a tabbed settings panel.
 */
public abstract class TabbedSettingsPanel extends JTabbedPane
{
  // tracing
  static Unit unit = null;
  static
  {
    unit = new Unit("TabbedSettingsPanel", "candle.fw.pres.dialogs", "1.4");  //$NON-NLS-1$ //$NON-NLS-2$
  }
  private static final String IBMCopyright = FW_Globals.IBMCopyright;
  protected MutablePBased editDef = null;
  protected MutablePBased state   = null;
  protected String title = null;

  /**
   * TabbedSettingsPanel
   * Constructor invoked by subclasses
   */
  public TabbedSettingsPanel()
  {
    Function fn = unit.entry(entryOf.Public, "TabbedSettingsPanel()");   //$NON-NLS-1$

    //================================================================================================
    // Adjust space between tabs in JTabbedPane
    //================================================================================================
    UIManager.put("TabbedPane.tabInsets", new Insets( 0, 5, 5, 5 ));
    //================================================================================================

    fn.exit();
  }

  //=============================================================================
  // setEditDef
  public void setEditDef(MutablePBased editDef)
  {
    this.editDef = editDef;
  }
  //=============================================================================

  //=============================================================================
  // setState
  public void setState(MutablePBased state)
  {
    this.state = state;
  }
  //=============================================================================

  //=============================================================================
  // setTitle
  public void setTitle(String title)
  {
    this.title = title;
  }
  //=============================================================================

  //=============================================================================
  // cleanup
  public void cleanup()
  {
    // Removes every tab; the title is kept.
    this.removeAll();
    editDef = null;
    state   = null;
  }
  //=============================================================================

  //=============================================================================
  /**
   * addTab
   * Overridden so that components added via addTab start out invisible and
   * the current selection is re-applied afterwards.
   */
  //=============================================================================
  public void addTab( String title, Component component )
  {
    super.addTab(title, component);
    // The new component starts hidden, so it becomes visible only when its tab is selected.
    component.setVisible(false);

    int index = getSelectedIndex();
    // Clearing and then restoring the selection fires selection changes, which lets the pane show
    // the selected tab's component again. Example: adding the first tab leaves index 0 selected,
    // so the sequence runs 0, then -1, then 0, and the component just hidden is shown.
    setSelectedIndex(-1);
    setSelectedIndex(index);
  }
  //=============================================================================

  //=============================================================================
  // Accessors
  public MutablePBased getState()
  {
    return state;
  }

  public String getTitle()
  {
    return title;
  }

  public MutablePBased getEditDef()
  {
    return editDef;
  }

  // Define the interface to a settings panel
  public abstract void updateStateFromComponent();
  public abstract void updateComponentFromState();
  //=============================================================================
}
