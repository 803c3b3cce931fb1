package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.pres.adapters.ChartConstants;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import javax.swing.JComboBox;

/**
 * Options panel for one baseline attribute: adds a fill pattern combo to the shared options and
 * fills it from the stored threshold and marker settings.
 */
public class EstablishBaselineAttrOptsPanelHandler extends EstablishBaselineOptsPanelHandler {
  private static Unit           unit = new Unit("EstablishBaselineAttrOptsPanelHandler", "candle.fw.pres.dialogs", "1.2");
  public static final String    copyright = FW_Globals.IBMCopyright;
  public static final String    FILL_PATTERN_ACTION = ".FILL_PATTERN_ACTION";
  protected JComboBox           patternComboBox = null;

  /**
   * Initializes the panel.
   */
  public void afterPanelBuilt() {
    Function f = unit.entry(entryOf.Public, "afterPanelBuilt()");

    super.afterPanelBuilt();
    patternComboBox = (JComboBox)tPanel().getComponent("Pattern_ComboBox");
    patternComboBox.setRenderer(fillPatternRenderer);
    // The combo holds indexes into the fill pattern image table, and the renderer draws the
    // matching image.
    for (int i = 0; i < ChartConstants.fillPatternImages.length; i++) {
      patternComboBox.addItem(i);
    }
    
    f.exit();
  }//afterPanelBuilt

  public void setData(Object data) {
    Function f = unit.entry(entryOf.Public, "setData(Object)");
    
    // Settings are loaded only when actionCommand is already set, because it is the key used to
    // find this attribute's threshold and marker entries.
    if (data instanceof EstablishBaselinePanelHandler) {
        handler = (EstablishBaselinePanelHandler)data;
        if (actionCommand != null) {
          //Verify if we have a threshold entry.
          int pos = EstablishBaselineHelper.find(actionCommand, handler.chartThresholds);
          if (pos >= 0) {
            //entry found, get the data for the threshold
            Object value = null;
            PBased threshData = (PBased)handler.chartThresholds.at(pos);
            //Set the data into the checkbox.
            value = threshData.getProperty("-4629", Boolean.FALSE);
            visibleInLegendCheckBox.setSelected(((Boolean)value).booleanValue());
            //Set data in pattern combo
            value = threshData.getProperty("-4637");
            // When no numeric pattern is stored, index 1 is selected by default.
            patternComboBox.setSelectedIndex(value instanceof Number ? ((Number)value).intValue() : 1);
            //Set data in color combo
            value = threshData.getProperty("-4638");
            if (value instanceof String) {
              setJComboBoxColor(colorComboBox, (String)value);
            }
          }
          //Verify if we have a marker entry.
          pos = EstablishBaselineHelper.find(actionCommand, handler.chartMarkers);
          if (pos >= 0) {
            //entry found, get the data for the marker
            Object value = null;
            PBased markerData = (PBased)handler.chartMarkers.at(pos);
            //Set the data into the checkbox.
            value = markerData.getProperty("-4657", Boolean.FALSE);
            showLabelCheckBox.setSelected(((Boolean)value).booleanValue());
          }
      }
      // Listeners are added after the fields are filled, so loading stored values does not fire
      // change events back into the handler.
      registerComponentListeners();
    }

    f.exit();
  }//setData

  /**
   * Remove any listeners.
   */
  public void cleanup() {
    Function f = unit.entry(entryOf.Public, "cleanup()");
    super.cleanup();
    deregisterComponentListeners();
    patternComboBox = null;
    f.exit();
  }//cleanup

  /**
   * Set the action command
   * @param cmd Action command string
   */
  public void setActionCommand(String cmd) {
    super.setActionCommand(cmd);
    if (cmd != null) {
      if (patternComboBox != null) {
        // The suffix lets the shared handler tell pattern and color changes apart for the same
        // attribute.
        patternComboBox.setActionCommand(cmd + FILL_PATTERN_ACTION);
      }
      if (colorComboBox != null) {
        colorComboBox.setActionCommand(cmd + ".FILL_COLOR_ACTION");
      }
    }
  }//setActionCommand

  /**
   * Add any listeners
   */
  protected void registerComponentListeners() {
    Function f = unit.entry(entryOf.Public, "registerComponentListeners");
    super.registerComponentListeners();
    // The pattern combo is wired only once a handler was passed to setData.
    if ((handler != null) && (patternComboBox != null)) {
      patternComboBox.addActionListener(handler);
    }
    f.exit();
  }//registerComponentListeners

  /**
   * Remove any listeners.
   */
  protected void deregisterComponentListeners() {
    Function f = unit.entry(entryOf.Public, "deregisterComponentListeners");
    super.deregisterComponentListeners();
    if ((handler != null) && (patternComboBox != null)) {
      patternComboBox.removeActionListener(handler);
    }
    f.exit();
  }//deregisterComponentListeners
}//EstablishBaselineAttrOptsPanelHandler
