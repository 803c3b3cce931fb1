package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.FixedLengthTextField;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Dialog shown when a navigator tree node has many children. It warns the
 * user about the number of children and lets the user enter the navigator
 * tree "pagesize" to use for expanding that node. An empty entry means no
 * limit. <BR>
 */

public class TreeMoreDialog extends DialogAdapter {
    private static final String IBMCopyright = FW_Globals.IBMCopyright;
    private static Unit unit = new Unit("TreeMoreDialog",
            "candle.fw.pres.dialogs", "1.11");

    private CPanel panel;
    private FixedLengthTextField limitField;

    /*-----------------------------------------------------------------------------
     * Function:    Method - TreeMoreDialog(Container, String)
     * Purpose:     Dialog used by Tree Panel Handler
     *-----------------------------------------------------------------------------
     */
    public TreeMoreDialog(Container parent, String name, int numChildren,
            int tempPageSize) {
        // The final false and the 11 go to DialogAdapter; their meaning is defined there.
        super(parent, true, 11, false);
        Function fcn = null;
        fcn = unit.entry(entryOf.Public,
                "TreeMoreDialog(Container,String)");

        panelDataPool = new PBasedPanelDataPool();

        setTitle(name);
        setResizable(true);

        panel = loadTreeMorePanel(numChildren, tempPageSize);
        if (panel != null) {
            getClientPane().add(panel, BorderLayout.CENTER);
            getWindow().pack();
            // pack computes the layout first, then the size is fixed at 300 by 250 before
            // centering uses it.
            dialog.setSize(300, 250);
            limitField.requestFocus();
            // Register Listeners
            registerComponentListeners();

            // center on screen
            Dimension d = dialog.getToolkit().getScreenSize();
            // Centering uses the window size set just above; negative coordinates result if the
            // dialog is larger than the screen.
            dialog.setLocation((d.width - getWindow().getSize().width) / 2,
                    (d.height - getWindow().getSize().height) / 2);
        } else {
            if (fcn.isTracing(classOf.Error)) {
                fcn.print("Error: Construction of Tree More dialog has failed");
            }
            throw new FailedOperationException();
        }
        fcn.exit();
    }

    /*-----------------------------------------------------------------------------
     * Function:    getInitialFocusComponent
     * Purpose:     the limit field gets the initial focus
     *
     * returns Component            the limit field
     *-----------------------------------------------------------------------------
     */
    protected Component getInitialFocusComponent() {
        return (limitField);
    }

    /*-----------------------------------------------------------------------------
     * Function:    editOK(EditEvent)
     * Purpose:     Called when the user presses the OK Button
     *              Validates the entered page size; shows a warning if it is
     *              invalid, otherwise stores it and closes the dialog.
     *-----------------------------------------------------------------------------
     */
    public void editOK(EditEvent e) {
        String s = null;
        int pgsize;
        Function fcn = null;
        fcn = unit.entry(entryOf.Public, "editOK(EditEvent)");
        // Set before validation, so okPressed reports true even if the input is rejected and the
        // user then cancels.
        _okPressed = true;

        panel.getData();
        // getData copies the field into the data pool first; without it the previous value would
        // be read.
        s = ((String) panelDataPool.getCurrentValue("cnp.navigator.branch.pagesize"))
                .trim();

        pgsize = validatePageSize(s);

        // Only a value that failed parsing or was zero is rejected; blank input has already become
        // Integer.MAX_VALUE, meaning no limit.
        if ((s != null) && (pgsize < 0)) {
            // issue warning
            JOptionPane.showMessageDialog(getWindow(),
                    msgBundle.getString("EXPANSION_CONSTRAINT_FORMAT_WARNING"),
                    bundle.getString("KFWtx1008"),
                    JOptionPane.ERROR_MESSAGE);

            limitField.setText("");
            limitField.requestFocus();
            // The field is cleared and refocused so the user can enter a new value without the
            // dialog closing.
            limitField.clearDisallowedChars();
        } else {
            _defaultPageSize = pgsize;
            // Accepted input closes through the cancel path, so cancelPressed also becomes true
            // after a successful OK.
            editCancel(e);
        }
        fcn.exit();
    }

    /*-----------------------------------------------------------------------------
     * Function:    TreeMoreDialog.setLocation
     * Purpose:     Lets caller set the position of this dialog
     * @param x     horizontal screen coordinate to place top left corner of dialog
     * @param y     vertical screen coordinate to place top left corner of dialog
     *-----------------------------------------------------------------------------
     */
    public void setLocation(int x, int y) {
        dialog.setLocation(x, y);
    }

    /*-----------------------------------------------------------------------------
     * Function:    validatePageSize(String)
     * Purpose:     Ensure that the value the user typed in the navigator
     *                  page tree option field is valid for the dialog
     *-----------------------------------------------------------------------------
     */
    public int validatePageSize(String s) {
        Function fcn = null;
        fcn = unit.entry(entryOf.Public, "validatePageSize(String)");
        int pgsize = -1;

        // Blank means unlimited and maps to Integer.MAX_VALUE; a non-number or zero returns -1,
        // which callers treat as invalid.
        if ((s != null) && (s.compareTo("") != 0)) {
            try // catch invalid input into dialog
            {
                // A negative number is taken as its absolute value, for example "-25" gives 25.
                pgsize = Math.abs(Integer.parseInt(s));
                if (pgsize == 0)
                    pgsize = -1;
            } catch (NumberFormatException nfe) {
            }
        } else
            pgsize = Integer.MAX_VALUE;

        return fcn.exitFunction(pgsize);
    }

    /*-----------------------------------------------------------------------------
     * Function:    okPressed()
     * Purpose:     get flag indicating whether the ok button was clicked
     *
     * Returns: boolean
     *-----------------------------------------------------------------------------
     */
    public boolean okPressed() {
        return _okPressed;
    }

    /*-----------------------------------------------------------------------------
     * Function:    cancelPressed()
     * Purpose:     get flag indicating whether cancel (or close) was clicked
     *
     * Returns: boolean
     *-----------------------------------------------------------------------------
     */
    public boolean cancelPressed() {
        return _cancelPressed;
    }

    /*-----------------------------------------------------------------------------
     * Function:    getPageSize
     * Purpose:     get the page size accepted by the dialog
     *-----------------------------------------------------------------------------
     */
    public int getPageSize() {
        return _defaultPageSize;
    }

    /*-----------------------------------------------------------------------------
     * Function:    editCancel(EditEvent)
     * Purpose:     Event handler for canceling this dialog
     *-----------------------------------------------------------------------------
     */
    public void editCancel(EditEvent ee) {
        Function fcn = null;
        fcn = unit.entry(entryOf.Public, "editCancel(EditEvent)");

        // any processing ...
        _cancelPressed = true;
        limitField.clearDisallowedChars();

        // standard ending
        end();
        close();
        fcn.exit();
    }

    /*-----------------------------------------------------------------------------
     * Function:    editHelp(EditEvent)
     * Purpose:     handle the help button
     *-----------------------------------------------------------------------------
     */
    public void editHelp(EditEvent ee) {
        Function fcn = null;
        fcn = unit.entry(entryOf.Public, "editHelp(EditEvent)");
        HelpManager.loadTopic("kfw.dialog.navigatorpaging", null);
        fcn.exit();
    }

    /*-----------------------------------------------------------------------------
     * Function:    cleanup()
     * Purpose:     clean up the resources allocated to this dialog
     *-----------------------------------------------------------------------------
     */
    public void cleanup() {
        super.cleanup();
        if (panel != null) {
            panel.cleanup();
        }
        panel = null;
        limitField = null;
        panelDataPool = null;

    }

    // ------------------------------PRIVATE------------------------------------
    /*-----------------------------------------------------------------------------
     * Function:    loadTreeMorePanel(int, int)
     * Purpose:     load the Tree More panel
     * @param numChildren number of children that are expandable beneath current node
     * @param warningLevel initial page size shown in the limit field
     * returns CPanel the panel loaded
     *-----------------------------------------------------------------------------
     */
    private CPanel loadTreeMorePanel(int numChildren, int warningLevel) {
        Function fcn = null;
        JLabel msgbox = null;
        StringBuffer buffer = null;
        fcn = unit.entry(entryOf.Private, "loadTreeMorePanel()");

        panel = KfwBundle.getBundle().getPanel("panels/treepanel.ser", false);

        if (panel != null) {
            // Get Data Components
            limitField = (FixedLengthTextField) panel.getComponent("LIMIT");
            msgbox = (JLabel) panel.getComponent("MessageBox");

            msgbox.setSize(200, 200);

            buffer = new StringBuffer();
            buffer.append("<html><body><p>");
            buffer.append(FixMessageFormat.format(
                            ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle")
                                    .getString("EXPANSION_WARNING"),
                            new Object[] { "" + numChildren }));
            buffer.append("</p></body></html>");

            msgbox.setText(buffer.toString());

            limitField.setMaxLength(TreeMoreDialog.MAX_LIMIT_LENGTH);
            limitField.setText(Integer.toString(warningLevel));
            // Letters, minus sign, dot and comma cannot be typed, which keeps the field to digits
            // for parsing.
            limitField.setDisallowedChars("-abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ.,");
            buttonPanel.setEnabled(1, true);

            JButton button = buttonPanel.getButton(1);
            dialog.getRootPane().setDefaultButton(button);

            panelDataPool = new PBasedPanelDataPool();
            // A non-positive initial page size is shown as an empty field, which on OK means no
            // limit.
            if (warningLevel > 0) {
                panelDataPool.setInitialValue("cnp.navigator.branch.pagesize",
                        String.valueOf(warningLevel));
            } else
                panelDataPool.setInitialValue("cnp.navigator.branch.pagesize",
                        "");
            panel.setData(panelDataPool);
        }
        return (CPanel) fcn.exitFunction(panel);
    }

    // ===============================================================================
    // Member variables
    // ===============================================================================

    private boolean _okPressed = false;
    private boolean _cancelPressed = false;
    private int _defaultPageSize = 10;
    private PBasedPanelDataPool panelDataPool;

    /**
     * Seven digits allow at most 9999999, which stays below Integer.MAX_VALUE so parseInt cannot
     * overflow.
     */
    public static final int MAX_LIMIT_LENGTH = 7;

    // ===============================================================================
    // Resources
    // ===============================================================================
    private Bundle bundle = KfwBundle.getBundle();
    private ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
}
