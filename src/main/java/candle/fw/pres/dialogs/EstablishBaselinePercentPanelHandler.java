package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.swing.NumericTextField;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Handler for the Baseline Percentage panel.
 */
public class EstablishBaselinePercentPanelHandler extends CPanelBaseHandler
        implements DocumentListener {
    private static Unit unit = new Unit(
            "EstablishBaselinePercentPanelHandler", "candle.fw.pres.dialogs",
            "1.5");

    public static final String copyright = FW_Globals.IBMCopyright;

    public static final String VALUE_PERCENT_CHANGE = ".VALUE_PERCENT_CHANGE";

    private JPanel topPanel = null;

    // The modifier text field upon which the user should set the percentage
    private NumericTextField modifierTextField = new NumericTextField(
            0, -100, 100);

    // the modifier label, to display '+' or '-' depending upon the threshold
    // type
    private JLabel modifierLabel = null;

    // the text field that displays the initial threshold value
    private JTextField valueTextField = null;

    // The text field that displays the resulting modified threshold value based
    // upon the operator and what the user types in the modifier text field
    private JTextField resultTextField = null;

    /** Holds the original threshold value */
    private Number value;

    /**
     * Holds the threshold operator, '+' or '-', used to determine the math to
     * use to set the modified threshold value
     */
    private String operator;

    /** Holds the percent to modify the original threshold value */
    private Integer percent;

    /** Holds the 'Draw' button, used to send an action event to the chart. */
    private JButton drawButton;

    // /////////////////////
    // Service Invocations
    // /////////////////////

    /**
     * Implementation of CPanelBaseHandler method
     */
    public void afterPanelBuilt() {
        Function f = unit.entry(entryOf.Public, "afterPanelBuilt()");
        super.afterPanelBuilt();

        CPanel p = tPanel();

        // Components are looked up by name from the panel definition; a missing name leads to a
        // NullPointerException on first use.
        topPanel = (JPanel) p
                .getComponent("TOP_PANEL");
        modifierLabel = (JLabel) p
                .getComponent("MODIFIER_LABEL");
        // The declared modifier text field is a placeholder that is removed below and replaced by
        // the NumericTextField, which is bounded to -100 to 100 percent.
        JTextField junk = (JTextField) p
                .getComponent("MODIFIER_TEXTFIELD");
        resultTextField = (JTextField) p
                .getComponent("RESULT_TEXTFIELD");
        valueTextField = (JTextField) p
                .getComponent("VALUE_TEXTFIELD");

        // value text field and result text field should not be editable
        valueTextField.setEditable(false);
        resultTextField.setEditable(false);

        // Replace the text field with the custom NumericTextField
        topPanel.remove(junk);
        // The constraints to add the field
        GridBagConstraints gridBagConstraints = new GridBagConstraints(1, 1, 1,
                1, .5, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(4, 4, 4, 4), 0, 0);
        // The constraints place the field at grid column 1, row 1, with horizontal fill; they must
        // match the placeholder's slot to keep the layout.
        topPanel.add(modifierTextField, gridBagConstraints);

        f.exit();
    }

    /**
     * set the action command for the modifier text field. This is used so the
     * chart controller can receive only actions for that particular component.
     */
    public void setActionCommand(String s) {
        if (s != null) {
            // Without a suffix, the controller could not tell this field's actions apart from
            // those of other components sharing the same prefix.
            modifierTextField.setActionCommand(s
                    + EstablishBaselinePercentPanelHandler.VALUE_PERCENT_CHANGE);
        }
    }

    /**
     * Set up the data for this widget, this should be set up before the chart
     * is generated. Also register to listen for updates to the modifierTextfield
     */
    public void setData(Object initData) {
        Function f = unit.entry(entryOf.Public, "setData(Object)");

        if (initData instanceof PBasedPanelDataPool) {
            PBasedPanelDataPool dp = (PBasedPanelDataPool) initData;

            // get the operator and set the modifier label accordingly
            operator = (String) dp
                    .getInitialValue("-17018");
            // Any operator other than "+" (including "-") gets the second label; a null operator
            // leaves the label unchanged.
            if (operator != null) {
                if (operator.equals("+")) {
                    modifierLabel.setText(KfwBundle.getBundle().getString(
                            "KFWc2067"));
                    modifierLabel.setToolTipText(KfwBundle.getBundle()
                            .getString("KFWc2067"));
                } else {
                    modifierLabel.setText(KfwBundle.getBundle().getString(
                            "KFWc2068"));
                    modifierLabel.setToolTipText(KfwBundle.getBundle()
                            .getString("KFWc2068"));
                }
            }
            // get the threshold value, check to make sure it is a number and
            // initialize the textfields
            Object obj = dp
                    .getInitialValue("-15040");
            // Without a Number threshold, value stays null, and setResult then does nothing.
            if (obj instanceof Number) {
                value = (Number) obj;
                percent = new Integer(0);
                valueTextField.setText(value.toString());
                resultTextField.setText(value.toString());
                modifierTextField.setText(percent.toString());
            }
        }
        // register this handler as a listener for changed updates to the
        // modifierTextField
        registerComponentListeners();

        f.exit();
    }

    /**
     * Implements the getData method inherited from CPanelBaseHandler. Nothing
     * is collected from this panel.
     */
    public void getData() {
        Function f = unit.entry(entryOf.Public, "getData()");

        f.exit();
    }

    /**
     * Implements the cleanup method of CPanelBaseHandler
     */
    public void cleanup() {
        Function f = unit.entry(entryOf.Public, "cleanup()");
        super.cleanup();

        deregisterComponentListeners(); // make sure to dereg.
        // help gc
        valueTextField = null;
        modifierLabel = null;
        modifierTextField = null;
        resultTextField = null;
        topPanel = null;
        modifierTextField = null;
        modifierLabel = null;
        valueTextField = null;
        resultTextField = null;
        value = null;
        percent = null;
        drawButton = null;

        f.exit();
    }

    // fields changed listeners
    public void changedUpdate(DocumentEvent e) {
        setResult();
    }

    public void insertUpdate(DocumentEvent e) {
        setResult();
    }

    public void removeUpdate(DocumentEvent e) {
        setResult();
    }

    /**
     * Helper method to set the modification result.
     */
    void setResult() {
        // first check to if the threshold value is set to anything
        if (value == null) {
            return;
        }

        /* if we are here, the value field was set */

        // now check to see the textfield is set
        Integer mod = modifierTextField.getIntegerValue();
        // Empty or non-numeric modifier text yields null, and the previous result stays displayed.
        if (mod == null) {
            return;
        }

        // if we are here, the modifer field has a value set
        Number tempValue = null;
        // The result keeps the threshold's numeric type. Integer and Long results truncate toward
        // zero; for example, value 7 with mod 15 under "+" gives 7 + (int)1.05 = 8. Any operator
        // other than "-" adds.
        if (value instanceof Integer) {
            if ("-".equals(operator)) {
                tempValue = new Integer(
                        value.intValue()
                                - (int) ((value.intValue()) * ((mod.intValue()) * 0.01)));
            } else {
                tempValue = new Integer(
                        value.intValue()
                                + (int) ((value.intValue()) * ((mod.intValue()) * 0.01)));
            }
        } else if (value instanceof Long) {
            if ("-".equals(operator)) {
                tempValue = new Long(
                        value.longValue()
                                - (long) ((value.longValue()) * ((mod.intValue()) * 0.01)));
            } else {
                tempValue = new Long(
                        value.longValue()
                                + (long) ((value.longValue()) * ((mod.intValue()) * 0.01)));
            }
        } else if (value instanceof Float) {
            if ("-".equals(operator)) {
                tempValue = new Float(
                        value.floatValue()
                                - (float) ((value.floatValue()) * ((mod
                                        .intValue()) * 0.01)));
            } else {
                tempValue = new Float(
                        value.floatValue()
                                + (float) ((value.floatValue()) * ((mod
                                        .intValue()) * 0.01)));
            }
        } else if (value instanceof Double) {
            if ("-".equals(operator)) {
                tempValue = new Double(value.doubleValue()
                        - value.doubleValue() * ((mod.intValue()) * 0.01));
            } else {
                tempValue = new Double(value.doubleValue()
                        + value.doubleValue() * ((mod.intValue()) * 0.01));
            }
        }

        // If value is some other Number type, such as BigDecimal, tempValue stays null and this
        // line throws.
        resultTextField.setText(tempValue.toString());
        if (drawButton != null) {
            // The computed value travels to the controller inside the draw button's action
            // command, followed by the suffix.
            drawButton.setActionCommand(tempValue.toString()
                    + EstablishBaselinePercentPanelHandler.VALUE_PERCENT_CHANGE);
        }
    }

    // action listeners
    private void registerComponentListeners() {
        Function f = unit.entry(entryOf.Public, "registerComponentListeners");

        if (modifierTextField != null) {
            modifierTextField.getDocument().addDocumentListener(this);
        }

        f.exit();
    }

    private void deregisterComponentListeners() {
        Function f = unit.entry(entryOf.Public, "deregisterComponentListeners");

        if (modifierTextField != null) {
            modifierTextField.getDocument().removeDocumentListener(this);
        }

        f.exit();
    }

    /**
     * Sets the drawButton instance variable, to be used in the controller.
     */
    public void setDrawButton(JButton jb) {
        drawButton = jb;
    };
}
